/*
 * Runs both SOAP endpoints end to end: start() calls Host.main once for the whole class, and every
 * test then reuses the same static clients and the same running Host. The tests share Host's
 * static state. One test unregisters the quoting service and must put it back in Host.quoting.
 * Another stops the MSC service "Quoting" and must reactivate it, or later tests would see a
 * broken host.
 */
package com.dortanex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortanex.client.endpoint.proxies.ultrasimple.QuotingProxy;
import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseRequest;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.PurchasingService;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesResponse;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.IllogicalRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.InvalidRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.QuotingService;

import java.math.BigDecimal;
import java.net.URL;

import javax.xml.ws.soap.SOAPFaultException;

import org.jboss.msc.service.ServiceController;
import org.jboss.msc.service.ServiceName;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls both endpoints over HTTP with the generated clients, the program started by the Host.
 */
public class EndpointsTest {
    /**
     * Client of the quoting endpoint.
     */
    private static Quoting quoting;

    /**
     * Client of the purchasing endpoint.
     */
    private static Purchasing purchasing;

    @BeforeClass
    public static void start() throws Exception {
        Host.main(new String[0]);
        // Each client reads its WSDL from the live endpoint, so the two clients can be built only
        // after Host.main has returned.
        quoting = new QuotingService(new URL(Host.BASE + "quoting?wsdl")).getQuotingSOAP();
        purchasing = new PurchasingService(new URL(Host.BASE + "purchasing?wsdl")).getPurchasingSOAP();
    }

    private static GetQuotesResponse.Quote quote(Quoting client, String product, int quantity)
            throws Exception {
        GetQuotesRequest request = new GetQuotesRequest();
        request.setProduct(product);
        request.setQuantity(quantity);
        // Only the first quote is checked; an empty quote list would make get(0) throw
        // IndexOutOfBoundsException.
        return client.getQuotes(request).getQuote().get(0);
    }

    @Test
    public void quotesArePricedFromQuantityAndFaultsArriveTyped() throws Exception {
        // Expected price is the quantity times 2.50, so 3 units give 7.50.
        assertEquals(new BigDecimal("7.50"), quote(quoting, "bolt", 3).getPrice());
        // Generated clients turn the SOAP fault detail into the declared exception types: a zero
        // quantity should give IllogicalRequest, and an empty product should give InvalidRequest.
        assertThrows(IllogicalRequest.class, () -> quote(quoting, "bolt", 0));
        assertThrows(InvalidRequest.class, () -> quote(quoting, "", 1));
    }

    @Test
    public void purchaseTotalsEarlierQuotesAndRejectsUnknownOnes() throws Exception {
        PurchaseRequest request = new PurchaseRequest();
        request.getQuoteId().add(quote(quoting, "bolt", 2).getId());
        request.getQuoteId().add(quote(quoting, "nut", 4).getId());
        // 2 bolts give 5.00 and 4 nuts give 10.00, for a total of 15.00.
        assertEquals(new BigDecimal("15.00"), purchasing.purchaseQuotes(request).getTotal());
        request.getQuoteId().add("unknown");
        // The purchasing InvalidRequest is a different class from the quoting one imported above,
        // hence the full name; one unknown id is expected to fail the whole purchase.
        assertThrows(com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.InvalidRequest.class,
                () -> purchasing.purchaseQuotes(request));
    }

    @Test
    public void eachCallLooksUpTheRegisteredService() throws Exception {
        // The backend object is fetched before unregistering so that the same instance, with its
        // remembered quotes, can be registered again.
        Object backend = Host.context.getService(Host.quoting.getReference());
        Host.quoting.unregister();
        try {
            // Without a registered service the endpoint answers with a plain SOAP fault, not a
            // typed one.
            SOAPFaultException fault = assertThrows(SOAPFaultException.class, () -> quote(quoting, "bolt", 1));
            assertEquals("Quoting service is currently not available", fault.getFault().getFaultString());
        } finally {
            // The new registration replaces Host.quoting, so later code that unregisters uses a
            // live registration.
            Host.quoting = Host.context.registerService(Quoting.class.getName(), backend, null);
        }
        // Succeeding again without republishing shows that the service is looked up on each call.
        assertEquals(new BigDecimal("2.50"), quote(quoting, "bolt", 1).getPrice());
    }

    @Test
    public void aProxyMadeWhileTheInvokerIsStoppedServesOnceItStarts() throws Exception {
        ServiceController<?> invoker = Host.container.getRequiredService(ServiceName.of("Quoting"));
        invoker.setMode(ServiceController.Mode.NEVER);
        // Waiting for stability ensures the invoker has actually stopped before the proxy is
        // created.
        Host.container.awaitStability();
        Quoting proxy = WeldContainer.current().select(QuotingProxy.class).get();
        invoker.setMode(ServiceController.Mode.ACTIVE);
        Host.container.awaitStability();
        // The proxy was built while the invoker was down, so this call passes only if the invoker
        // is resolved when the call is made.
        assertEquals(new BigDecimal("2.50"), quote(proxy, "bolt", 1).getPrice());
    }
}
