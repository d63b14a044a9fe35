/*
 * Bridges JBoss MSC and the OSGi service registry so that code outside OSGi can call the Quoting
 * and Purchasing services registered there. activate installs two MSC services, each depending on
 * the jbosgi system bundle context. Once that dependency is met, the container injects the
 * BundleContext and calls start, which publishes the invoker in a static field; stop clears that
 * field again. OSGIServiceProducer's delegates read those fields, and each invoker call looks up
 * the current OSGi registration by interface name, forwards the request and releases the
 * reference.
 */
package com.dortanex.osgi;

import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseRequest;
import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseResponse;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.InvalidRequest;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesResponse;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.IllogicalRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;

import java.util.logging.Logger;

import org.jboss.msc.service.AbstractService;
import org.jboss.msc.service.ServiceActivator;
import org.jboss.msc.service.ServiceActivatorContext;
import org.jboss.msc.service.ServiceBuilder;
import org.jboss.msc.service.ServiceController;
import org.jboss.msc.service.ServiceName;
import org.jboss.msc.service.ServiceRegistryException;
import org.jboss.msc.service.ServiceTarget;
import org.jboss.msc.service.StartContext;
import org.jboss.msc.service.StartException;
import org.jboss.msc.service.StopContext;
import org.jboss.msc.value.InjectedValue;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class OSGIServiceConnector implements ServiceActivator {
    /**
     * Null until QuotingInvoker.start runs, and null again after stop; read on every call by the
     * Quoting produced in OSGIServiceProducer.
     */
    static Quoting quoting;
    /**
     * Same lifecycle as quoting, but set and cleared by PurchasingInvoker.
     */
    static Purchasing purchasing;
    private static final Logger logger = Logger.getLogger(OSGIServiceConnector.class.getName());

    @Override
    public void activate(final ServiceActivatorContext context) throws ServiceRegistryException {
        logger.info("Activating OSGIServiceConnector");
        final ServiceTarget serviceTarget = context.getServiceTarget();

        // Each service starts on its own once the system bundle context is available, so one may
        // be ready before the other.
        QuotingInvoker.addService(serviceTarget);
        PurchasingInvoker.addService(serviceTarget);

    }

    /**
     * Name of the MSC service that provides the system BundleContext; both invokers declare it as
     * a dependency, so neither starts without it.
     */
    private static final ServiceName SYSTEM_BUNDLE_CONTEXT = ServiceName.of("jbosgi").append("SystemContext");


    private static class QuotingInvoker extends AbstractService<Void> implements Quoting {

        public static void addService(ServiceTarget serviceTarget) {
            final QuotingInvoker invokerService = new QuotingInvoker();
            final ServiceName serviceName = ServiceName.of("Quoting");
            final ServiceBuilder<?> serviceBuilder = serviceTarget.addService(serviceName, invokerService);
            // The injector target is this instance's field, which the field initializer has
            // already created during construction, so the container fills it with the
            // BundleContext before start is called.
            serviceBuilder.addDependency(SYSTEM_BUNDLE_CONTEXT, BundleContext.class, invokerService.injectedBundleContext);
            // ACTIVE mode makes the container start the service as soon as its dependency is up,
            // without waiting for a demand.
            serviceBuilder.setInitialMode(ServiceController.Mode.ACTIVE);
            serviceBuilder.install();
        }

        @Override
        public void start(StartContext context) throws StartException {
            logger.fine("Quoting proxy ready");
            // Because the invoker is published only here, the producer's delegates see it only
            // after the BundleContext has been injected.
            quoting = this;
        }

        @Override
        public void stop(StopContext context) {
            quoting = null;
        }

        private InjectedValue<BundleContext> injectedBundleContext = new InjectedValue<BundleContext>();


        @Override
        public GetQuotesResponse getQuotes(GetQuotesRequest getQuotesRequest) throws IllogicalRequest, com.dortanex.clients.ultrasimple._1_0.quote.service.soap.InvalidRequest {
            BundleContext bundleContext = injectedBundleContext.getValue();
            // The reference is looked up on each call rather than cached, so a Quoting that is
            // registered, replaced or removed in OSGi after start is picked up by the next
            // request.
            ServiceReference reference = bundleContext.getServiceReference(Quoting.class.getName());
            if (reference != null) {
                try {
                    Quoting service = (Quoting) bundleContext.getService(reference);
                    if (service != null) {
                        return service.getQuotes(getQuotesRequest);
                    }
                } finally {
                    // Runs even when the call throws or getService returned null, releasing the
                    // use that getService recorded on the reference.
                    bundleContext.ungetService(reference);
                }
            }
            // Reached when nothing is registered under the Quoting interface name, or it left.
            throw new IllegalStateException("Quoting service is currently not available");
        }
    }

    private static class PurchasingInvoker extends AbstractService<Void> implements Purchasing {

        public static void addService(ServiceTarget serviceTarget) {
            final PurchasingInvoker invokerService = new PurchasingInvoker();
            final ServiceName serviceName = ServiceName.of("Purchasing");
            final ServiceBuilder<?> serviceBuilder = serviceTarget.addService(serviceName, invokerService);
            serviceBuilder.addDependency(SYSTEM_BUNDLE_CONTEXT, BundleContext.class, invokerService.injectedBundleContext);
            serviceBuilder.setInitialMode(ServiceController.Mode.ACTIVE);
            serviceBuilder.install();
        }

        @Override
        public void start(StartContext context) throws StartException {
            logger.fine("Purchasing proxy ready");
            purchasing = this;
        }

        @Override
        public void stop(StopContext context) {
            purchasing = null;
        }

        private InjectedValue<BundleContext> injectedBundleContext = new InjectedValue<BundleContext>();


        @Override
        public PurchaseResponse purchaseQuotes(PurchaseRequest purchaseRequest) throws InvalidRequest {
            // Uses the same lookup, forward and release steps as QuotingInvoker.getQuotes, applied
            // to Purchasing.
            BundleContext bundleContext = injectedBundleContext.getValue();
            ServiceReference reference = bundleContext.getServiceReference(Purchasing.class.getName());
            if (reference != null) {
                try {
                    Purchasing service = (Purchasing) bundleContext.getService(reference);
                    if (service != null) {
                        return service.purchaseQuotes(purchaseRequest);
                    }
                } finally {
                    bundleContext.ungetService(reference);
                }
            }
            // Reached when nothing is registered under the Purchasing interface name, or it left.
            throw new IllegalStateException("Purchasing service is currently not available");
        }
    }

}
