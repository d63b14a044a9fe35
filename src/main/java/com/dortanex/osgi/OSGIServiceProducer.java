/*
 * Provides CDI producer methods that hand out Quoting and Purchasing implementations backed by
 * OSGIServiceConnector's invokers. Because the class is marked @Alternative, these beans are used
 * only where that alternative is enabled.
 */
package com.dortanex.osgi;

import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;

import java.util.Optional;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;
import javax.enterprise.inject.Produces;

/**
 * Its delegates read the connector's static fields at each call, so they reach an invoker that
 * starts later.
 */
@ApplicationScoped
@Alternative
public class OSGIServiceProducer {

    @Produces
    public Quoting getQuoting() {
        // If the connector's field is null, the lambda throws IllegalStateException. Otherwise the
        // request goes to the invoker, which throws the same exception when no OSGi service is
        // registered.
        return request -> Optional.ofNullable(OSGIServiceConnector.quoting)
                .orElseThrow(() -> new IllegalStateException("Quoting service is currently not available"))
                .getQuotes(request);
    }

    @Produces
    public Purchasing getPurchasing() {
        return request -> Optional.ofNullable(OSGIServiceConnector.purchasing)
                .orElseThrow(() -> new IllegalStateException("Purchasing service is currently not available"))
                .purchaseQuotes(request);
    }


}
