package com.dortanex.host;

import com.dortanex.client.endpoint.proxies.ultrasimple.PurchasingProxy;
import com.dortanex.client.endpoint.proxies.ultrasimple.QuotingProxy;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;

import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.ws.Endpoint;

import org.apache.felix.framework.Felix;
import org.jboss.msc.service.ServiceActivator;
import org.jboss.msc.service.ServiceActivatorContextImpl;
import org.jboss.msc.service.ServiceContainer;
import org.jboss.msc.service.ServiceName;
import org.jboss.msc.service.ValueService;
import org.jboss.msc.value.ImmediateValue;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the application server with an OSGi subsystem that loads this jar. It starts a JBoss
 * MSC container and an Apache Felix framework, registers the Backend in the OSGi registry, runs the
 * jar's service activators, and publishes the two endpoints that Weld builds.
 */
public class Host {
    /**
     * Address under which both endpoints are published.
     */
    static final String BASE = "http://localhost:8080/";

    /**
     * The OSGi system bundle context, which the MSC service jbosgi.SystemContext holds.
     */
    static BundleContext context;

    /**
     * The Backend's registration under Quoting.
     */
    static ServiceRegistration<?> quoting;

    /**
     * The MSC container that runs the connector's invokers.
     */
    static ServiceContainer container;

    public static void main(String[] args) throws Exception {
        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache"));
        felix.start();
        context = felix.getBundleContext();
        Backend backend = new Backend();
        quoting = context.registerService(Quoting.class.getName(), backend, null);
        context.registerService(Purchasing.class.getName(), backend, null);

        container = ServiceContainer.Factory.create();
        container.addService(ServiceName.of("jbosgi").append("SystemContext"),
                new ValueService<>(new ImmediateValue<>(context))).install();
        for (ServiceActivator activator : ServiceLoader.load(ServiceActivator.class)) {
            activator.activate(new ServiceActivatorContextImpl(container, container));
        }
        container.awaitStability();

        WeldContainer weld = new Weld().initialize();
        Endpoint.publish(BASE + "quoting", weld.select(QuotingProxy.class).get());
        Endpoint.publish(BASE + "purchasing", weld.select(PurchasingProxy.class).get());
    }
}
