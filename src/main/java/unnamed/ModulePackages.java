package unnamed;

import java.util.Collections;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The app's package list, built on first read. Its one package holds NfcTagModule, the module
 * registered as "EzSign".
 */
public final class ModulePackages {
    public static final Lazy<Object> lazyList = LazyKt.lazy(() -> Collections.singletonList(new PackageSource(NfcTagModule.class)));
}
