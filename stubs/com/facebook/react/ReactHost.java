// Stand-in for React Native's ReactHost: the app's host instance. It owns the react context, starts
// the modules of the app's package list in one Expo AppContext when an activity starts it, drives
// their lifecycle from the activity and logs the first-render marker.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.Module;

import java.util.List;

import kotlin.Lazy;
import unnamed.LifecycleEvent;
import unnamed.PackageSource;

public class ReactHost {
    public final ReactApplicationContext reactContext;
    private final List<PackageSource> packages;
    private AppContext appContext;

    public ReactHost(Context context, List<PackageSource> packages) {
        this.reactContext = new ReactApplicationContext(context);
        this.packages = packages;
    }

    /** The application's host, from its reactHost property (as ReactApplication.getReactHost()). */
    public static ReactHost from(Context context) {
        Object application = context.getApplicationContext();
        try {
            return (ReactHost) ((Lazy<?>) application.getClass().getMethod("getReactHost").invoke(application)).getValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The application has no reactHost", e);
        }
    }

    /** The running modules' context; the first call creates every package's modules (MODULE_CREATE). */
    public synchronized AppContext appContext() {
        if (appContext == null) {
            appContext = new AppContext(reactContext);
            for (PackageSource source : packages) {
                for (Module module : source.createModules()) {
                    appContext.install(module);
                }
            }
        }
        return appContext;
    }

    /** Starts the app for the activity; its first content appears once the main looper runs. */
    public void onHostCreate(Activity activity) {
        reactContext.setCurrentActivity(activity);
        appContext();
        new Handler(Looper.getMainLooper()).post(() -> ReactMarker.logMarker(ReactMarkerConstants.CONTENT_APPEARED));
    }

    public void onHostResume(Activity activity) {
        reactContext.setCurrentActivity(activity);
        appContext().dispatch(LifecycleEvent.ACTIVITY_ENTERS_FOREGROUND);
    }

    public void onHostPause(Activity activity) {
        AppContext context = appContext;
        if (context != null && reactContext.getCurrentActivity() == activity) {
            context.dispatch(LifecycleEvent.ACTIVITY_ENTERS_BACKGROUND);
        }
    }

    /** The current activity's end destroys the modules; the next activity starts new ones. */
    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() != activity) {
            return;
        }
        AppContext context;
        synchronized (this) {
            context = appContext;
            appContext = null;
        }
        if (context != null) {
            context.dispatch(LifecycleEvent.MODULE_DESTROY);
        }
        reactContext.setCurrentActivity(null);
    }
}
