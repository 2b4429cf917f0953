// Stand-in for the Expo modules core's Module: a module with the app context it is installed in,
// its definition (built from a ModuleDefinition { } block or a builder) and the events it sends to
// the script.
package expo.modules.kotlin.modules;

import expo.modules.kotlin.AppContext;

import java.util.Map;

import unnamed.ModuleSpec;
import unnamed.ResultConverters;

public abstract class Module {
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

    public AppContext getAppContext() {
        return appContext();
    }

    /** Hands the event to the script side through the react context. */
    public void sendEvent(String name, Map<String, ?> body) {
        appContext().getReactContext().emitDeviceEvent(name, ResultConverters.toJs(body));
    }
}
