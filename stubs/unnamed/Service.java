// Stand-in for a disk cache built from its settings, store, limits, callbacks and executor.
package unnamed;

import java.util.concurrent.ExecutorService;

public final class Service {
    public final ServiceSettings settings;
    public final Object store;
    public final ServiceLimits limits;
    public final Object listener;
    public final Object logger;
    public final ExecutorService executor;

    public Service(ServiceSettings settings, Object store, ServiceLimits limits, Object listener, Object logger, ExecutorService executor) {
        this.settings = settings;
        this.store = store;
        this.limits = limits;
        this.listener = listener;
        this.logger = logger;
        this.executor = executor;
    }
}
