// Stand-in for the Expo modules core's module definition builder: collects a module's name,
// events, functions and lifecycle listeners into a ModuleSpec.
package unnamed;

import expo.modules.kotlin.modules.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleSpecBuilder {
    public final Module module;
    public String name;
    private final List<String> events = new ArrayList<>();
    private final Map<String, SyncFunction> syncFunctions = new LinkedHashMap<>();
    private final Map<String, FunctionSpec> asyncFunctions = new LinkedHashMap<>();
    private final Map<LifecycleEvent, LifecycleListener> lifecycleListeners = new EnumMap<>(LifecycleEvent.class);
    private final TypeConversions converters = new TypeConversions();

    public ModuleSpecBuilder(Module module) {
        this.module = module;
    }

    public void events(String... names) {
        Collections.addAll(events, names);
    }

    public TypeConversions converters() {
        return converters;
    }

    public Map<String, SyncFunction> syncFunctions() {
        return syncFunctions;
    }

    public Map<String, FunctionSpec> asyncFunctions() {
        return asyncFunctions;
    }

    public Map<LifecycleEvent, LifecycleListener> lifecycleListeners() {
        return lifecycleListeners;
    }

    /** A definition without a name is named after the module's class. */
    public ModuleSpec build() {
        return new ModuleSpec(name != null ? name : module.getClass().getSimpleName(), module, events, syncFunctions, asyncFunctions, lifecycleListeners);
    }
}
