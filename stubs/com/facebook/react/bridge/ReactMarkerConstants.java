// Stand-in for React Native's ReactMarkerConstants: the start-up markers the host logs.
package com.facebook.react.bridge;

public enum ReactMarkerConstants {
    /** The app's first content has been rendered. */
    CONTENT_APPEARED
}
