// Stand-in for the Expo modules core's lifecycle listener: the body a definition runs on one event.
package unnamed;

import kotlin.jvm.functions.Function0;

public final class LifecycleListener {
    public final Function0 body;

    public LifecycleListener(LifecycleEvent event, Function0 body) {
        this.body = body;
    }

    public void invoke() {
        body.invoke();
    }
}
