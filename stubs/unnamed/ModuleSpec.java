// Stand-in for the Expo modules core's module definition data: what the host calls a module by
// function name through, and where it delivers the module's lifecycle events.
package unnamed;

import expo.modules.kotlin.Promise;
import expo.modules.kotlin.modules.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModuleSpec {
    public final String name;
    public final Module module;
    public final List<String> events;
    public final Map<String, SyncFunction> syncFunctions;
    public final Map<String, FunctionSpec> asyncFunctions;
    private final Map<LifecycleEvent, LifecycleListener> lifecycleListeners;

    public ModuleSpec(String name, Module module, List<String> events, Map<String, SyncFunction> syncFunctions,
                      Map<String, FunctionSpec> asyncFunctions, Map<LifecycleEvent, LifecycleListener> lifecycleListeners) {
        this.name = name;
        this.module = module;
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
        this.syncFunctions = Collections.unmodifiableMap(new LinkedHashMap<>(syncFunctions));
        this.asyncFunctions = Collections.unmodifiableMap(new LinkedHashMap<>(asyncFunctions));
        this.lifecycleListeners = new EnumMap<>(lifecycleListeners);
    }

    /**
     * Calls a sync function on this thread and returns its script-form result. args: an Object[],
     * a List or a JSONArray of script values (JSON objects become records or maps).
     */
    public Object callSync(String function, Object args) {
        SyncFunction spec = syncFunctions.get(function);
        if (spec == null) {
            throw new IllegalArgumentException("Module " + name + " has no sync function " + function);
        }
        return spec.call(toArray(args));
    }

    /** Calls an async function; its queue runs the body and the promise is settled once. */
    public void callAsync(String function, Object args, Promise promise) {
        FunctionSpec spec = asyncFunctions.get(function);
        if (spec == null) {
            promise.reject("ERR_FUNCTION_NOT_FOUND", "Module " + name + " has no async function " + function, null);
            return;
        }
        ((AsyncFunctionSpec) spec).call(toArray(args), promise);
    }

    /** Calls a function of either kind; a sync one settles the promise before returning. */
    public void call(String function, Object args, Promise promise) {
        if (!syncFunctions.containsKey(function)) {
            callAsync(function, args, promise);
            return;
        }
        Object result;
        try {
            result = callSync(function, args);
        } catch (RuntimeException error) {
            promise.reject(FunctionSpec.codeOf(error), error.getMessage(), error);
            return;
        }
        promise.resolve(result);
    }

    public void dispatch(LifecycleEvent event) {
        LifecycleListener listener = lifecycleListeners.get(event);
        if (listener != null) {
            listener.invoke();
        }
    }

    private static Object[] toArray(Object args) {
        Object plain = TypeConversions.plain(args);
        if (plain == null) {
            return new Object[0];
        }
        if (plain instanceof List) {
            return ((List<?>) plain).toArray();
        }
        return (Object[]) plain;
    }
}
