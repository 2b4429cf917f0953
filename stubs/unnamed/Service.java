// Stand-in for a disk cache built from its settings, store, limits, callbacks and executor; nothing
// here reads its parts back.
package unnamed;

import java.util.concurrent.ExecutorService;

public final class Service {
    public Service(ServiceSettings settings, Object store, ServiceLimits limits, Object listener, Object logger, ExecutorService executor) {
    }
}
