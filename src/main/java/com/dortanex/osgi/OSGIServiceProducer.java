package com.dortanex.osgi;

import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;
import javax.enterprise.inject.Produces;

/**
 * Reads the connector's static fields at each call, so the result depends on whether that invoker
 * has started.
 */
@ApplicationScoped
@Alternative
public class OSGIServiceProducer {

    @Produces
    public Quoting getQuoting() {
        return OSGIServiceConnector.quoting;
    }

    @Produces
    public Purchasing getPurchasing() {
        return OSGIServiceConnector.purchasing;
    }


}
