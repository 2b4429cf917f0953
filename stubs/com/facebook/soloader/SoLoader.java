// Stand-in for SoLoader. There are no native libraries on this host: loading records the (mapped)
// library as loaded, after the same checks.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SoLoader {
    private static volatile ExternalSoMapping externalSoMapping;
    private static volatile Context applicationContext;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static void setExternalSoMapping(ExternalSoMapping mapping) {
        externalSoMapping = mapping;
    }

    /** flags: SoLoader init options; the host has none to apply. */
    public static void init(Context context, int flags) throws IOException {
        if (context == null) {
            throw new IOException("SoLoader.init() needs a context");
        }
        applicationContext = context.getApplicationContext();
    }

    /** True when the library is loaded now, false when it already was. */
    public static boolean loadLibrary(String name) {
        if (applicationContext == null) {
            throw new IllegalStateException("SoLoader.init() not yet called");
        }
        ExternalSoMapping mapping = externalSoMapping;
        return loaded.add(mapping != null ? mapping.mapLibName(name) : name);
    }
}
