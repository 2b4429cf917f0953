package unnamed;

import java.util.Collections;

/**
 * The app's package list, built on first read. Its one package holds NfcTagModule, the module
 * registered as "EzSign".
 */
public final class ModulePackages {
    public static final LazyValue lazyList = new LazyValue(() -> Collections.singletonList(new PackageSource(NfcTagModule.class)));
}
