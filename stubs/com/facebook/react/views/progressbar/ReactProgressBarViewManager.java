// Stand-in for React Native's progress bar view manager: its companion and the lock that
// serialises ProgressBar construction.
package com.facebook.react.views.progressbar;

public final class ReactProgressBarViewManager {
    public static final Object Companion = new Object();
    public static final Object progressBarCtorLock = new Object();
}
