package unnamed;

import com.facebook.soloader.SoLoader;

/**
 * The new-architecture entry point: loads React Native's defaults library through SoLoader, so
 * SoLoader must be initialized first.
 */
public final class NativeEntryPoint {
    public static void load() {
        SoLoader.loadLibrary("react_newarchdefaults");
    }
}
