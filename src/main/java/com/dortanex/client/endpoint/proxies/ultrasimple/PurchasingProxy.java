/*
 * Exposes purchasing as a SOAP web service running as a stateless EJB, and answers each request by
 * passing it unchanged to an injected Purchasing. Any InvalidRequest or runtime exception from
 * that delegate reaches the SOAP caller as is.
 */
package com.dortanex.client.endpoint.proxies.ultrasimple;

import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseRequest;
import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseResponse;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.InvalidRequest;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(
        portName = "PurchasingSOAP",
        serviceName = "PurchasingService",
        targetNamespace = "http://dortanex.com/clients/ultrasimple/1.0/purchase/service/soap",
        endpointInterface = "com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing",
        name = "ultrasimple-1.0-purchasing")
@Stateless(name = "PurchasingProxy")
public class PurchasingProxy implements Purchasing {
    /**
     * Supplied by CDI; whichever Purchasing bean resolves here does all the work, so the
     * endpoint's behaviour follows that bean.
     */
    @Inject
    Purchasing delegate;

    public PurchasingProxy() {
    }

    @Override
    @WebMethod
    public PurchaseResponse purchaseQuotes(@WebParam(partName = "purchaseRequest", name = "purchaseRequest", targetNamespace = "http://dortanex.com/clients/ultrasimple/1.0/purchase") PurchaseRequest purchaseRequest) throws InvalidRequest {
        return delegate.purchaseQuotes(purchaseRequest);
    }
}
