// Stand-in for React Native's ReactActivity: hosts the app's root view and forwards the activity's
// lifecycle and back presses to the app's ReactHost. With no script-side back handler, a back press
// takes the default handling.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.views.view.WindowUtilKt;

public class ReactActivity extends Activity {
    private ReactHost reactHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactHost = ReactHost.from(this);
        if (WindowUtilKt.isEdgeToEdgeFeatureFlagOn()) {
            WindowUtilKt.enableEdgeToEdge(getWindow());
        }
        setContentView(new FrameLayout(this));
        reactHost.onHostCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactHost.onHostResume(this);
    }

    @Override
    protected void onPause() {
        reactHost.onHostPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        reactHost.onHostDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
