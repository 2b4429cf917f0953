// Stand-in for React Native's feature-flag interop: holds the flag provider the app chose.
package com.facebook.react.internal.featureflags;

public final class ReactNativeFeatureFlagsCxxInterop {
    public static volatile Object provider;

    public static void override(Object newProvider) {
        provider = newProvider;
    }
}
