// Stand-in for the Expo modules core's module base (decompiled name): the app context a module is
// installed in, its definition and the events it sends to the script.
package unnamed;

import expo.modules.kotlin.AppContext;

import java.util.Map;

public abstract class NativeModuleBase {
    private volatile AppContext appContext;

    public abstract ModuleSpec definition();

    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }

    public AppContext appContext() {
        AppContext context = appContext;
        if (context == null) {
            throw new IllegalStateException("The module wasn't created! You can't access the app context.");
        }
        return context;
    }

    /** Hands the event to the script side through the react context. */
    public void sendEvent(String name, Map<String, ?> body) {
        appContext().getReactContext().emitDeviceEvent(name, ResultConverters.toJs(body));
    }
}
