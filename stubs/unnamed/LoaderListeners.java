// Stand-in for SoLoader's registered load listeners.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class LoaderListeners {
    public static final AtomicReference<LoadListener[]> listeners = new AtomicReference<>();
}
