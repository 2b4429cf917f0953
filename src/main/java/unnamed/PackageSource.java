package unnamed;

import expo.modules.kotlin.modules.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One package of the app's package list: the module classes the host creates when it starts.
 */
public final class PackageSource {
    public final List<Class<? extends Module>> moduleClasses;

    @SafeVarargs
    public PackageSource(Class<? extends Module>... moduleClasses) {
        this.moduleClasses = Arrays.asList(moduleClasses);
    }

    /** The app's packages, from ModulePackages.lazyList. */
    @SuppressWarnings("unchecked")
    public static List<PackageSource> getAll() {
        return (List<PackageSource>) ModulePackages.lazyList.getValue();
    }

    /** No package of this app listens to the application's lifecycle, so the list is empty. */
    public List<Object> createLifecycleListeners() {
        return Collections.emptyList();
    }

    /** A new instance of each module class, in order. */
    public List<Module> createModules() {
        List<Module> modules = new ArrayList<>();
        for (Class<? extends Module> moduleClass : moduleClasses) {
            try {
                modules.add(moduleClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create module " + moduleClass.getName(), e);
            }
        }
        return modules;
    }
}
