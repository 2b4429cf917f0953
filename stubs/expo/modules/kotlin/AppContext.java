// Stand-in for the Expo modules core's AppContext: the one registry of the app's modules, whichever
// way their definitions were written, with the react context and current activity they see.
package expo.modules.kotlin;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.modules.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.LifecycleEvent;
import unnamed.ModuleSpec;

public final class AppContext {
    public final ReactContextRef reactContextRef;
    private final Map<String, ModuleSpec> modules = new LinkedHashMap<>();

    public AppContext(ReactApplicationContext reactContext) {
        this.reactContextRef = new ReactContextRef(reactContext);
    }

    public ReactApplicationContext getReactContext() {
        return reactContextRef.reactContext();
    }

    public Activity getCurrentActivity() {
        return reactContextRef.reactContext().getCurrentActivity();
    }

    public Activity currentActivity() {
        return getCurrentActivity();
    }

    /**
     * Binds the module to this context, builds its definition, registers it under its name
     * (destroying a module of the same name) and sends it MODULE_CREATE.
     */
    public ModuleSpec install(Module module) {
        module.setAppContext(this);
        ModuleSpec spec = module.definition();
        ModuleSpec previous;
        synchronized (this) {
            previous = modules.put(spec.name, spec);
        }
        if (previous != null) {
            previous.dispatch(LifecycleEvent.MODULE_DESTROY);
        }
        spec.dispatch(LifecycleEvent.MODULE_CREATE);
        return spec;
    }

    /** The registered module's definition, or null. */
    public synchronized ModuleSpec module(String name) {
        return modules.get(name);
    }

    /** Sends the event to every module in registration order; MODULE_DESTROY also unregisters them. */
    public void dispatch(LifecycleEvent event) {
        List<ModuleSpec> specs;
        synchronized (this) {
            specs = new ArrayList<>(modules.values());
            if (event == LifecycleEvent.MODULE_DESTROY) {
                modules.clear();
            }
        }
        for (ModuleSpec spec : specs) {
            spec.dispatch(event);
        }
    }

    public static final class ReactContextRef {
        private final ReactApplicationContext reactContext;

        ReactContextRef(ReactApplicationContext reactContext) {
            this.reactContext = reactContext;
        }

        public ReactApplicationContext reactContext() {
            return reactContext;
        }
    }
}
