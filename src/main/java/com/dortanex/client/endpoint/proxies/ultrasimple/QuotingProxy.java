/*
 * Exposes quoting as a SOAP web service running as a stateless EJB; each getQuotes call is passed
 * unchanged to an injected Quoting, and IllogicalRequest, InvalidRequest or runtime exceptions
 * from it propagate to the SOAP caller.
 */
package com.dortanex.client.endpoint.proxies.ultrasimple;

import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesResponse;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.IllogicalRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.InvalidRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(
        portName = "QuotingSOAP",
        serviceName = "QuotingService",
        targetNamespace = "http://dortanex.com/clients/ultrasimple/1.0/quote/service/soap",
        endpointInterface = "com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting",
        name = "ultrasimple-1.0-quoting")
@Stateless(name = "QuotingProxy")
public class QuotingProxy implements Quoting {
    /**
     * If this resolves to the Quoting produced by OSGIServiceProducer, calls fail with
     * IllegalStateException until the OSGi-side invoker has started.
     */
    @Inject
    Quoting delegate;

    /**
     * Public no-argument constructor, which the EJB container uses to create bean instances.
     */
    public QuotingProxy() {
    }

    @Override
    @WebMethod
    public GetQuotesResponse getQuotes(@WebParam(partName = "getQuotesRequest", name = "getQuotesRequest", targetNamespace = "http://dortanex.com/clients/ultrasimple/1.0/quote") GetQuotesRequest getQuotesRequest) throws IllogicalRequest, InvalidRequest {
        return delegate.getQuotes(getQuotesRequest);
    }
}
