// Stand-in for React Native's ReactContext: the app's Android context as the host sees it, with the
// current activity and the channel that carries native events to the script side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    /** The script side's receiver of device events. */
    public interface EventListener {
        void onEvent(String eventName, Object data);
    }

    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile EventListener eventListener;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Delivers the event on the calling thread; with no script side listening it is dropped. */
    public void emitDeviceEvent(String eventName, Object data) {
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(eventName, data);
        }
    }
}
