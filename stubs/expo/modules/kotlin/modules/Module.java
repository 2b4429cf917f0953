// Stand-in for the Expo modules core's Module: a module with its app context, built from a
// ModuleDefinition { } block.
package expo.modules.kotlin.modules;

import expo.modules.kotlin.AppContext;
import unnamed.NativeModuleBase;

public abstract class Module extends NativeModuleBase {
    public AppContext getAppContext() {
        return appContext();
    }
}
