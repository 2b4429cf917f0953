package com.dalnodor.tap

import android.os.Build
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.ReactMarker
import unnamed.BaseReactActivity
import unnamed.ContentPreDrawListener
import unnamed.SplashKeepCondition
import unnamed.SplashScreenInstaller
import unnamed.SplashScreenInstaller31
import unnamed.SplashScreenState

/**
 * On SDK 30 and below, back moves the task behind others instead of finishing this activity.
 */
class MainActivity : BaseReactActivity() {

  /**
   * On SDK 30 and below, move the task to the back instead of running the
   * default back handling; fall back to it if the task can't be moved.
   */
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // With false, the task moves only if this activity is its root; otherwise the default back
      // handling runs.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }

    super.invokeDefaultOnBackPressed()
  }

  /**
   * Installs the splash screen, registers the listeners that follow the first
   * render, sets the keep-on-screen condition and then starts React Native
   * without restoring saved state.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    // Reading the flag makes sure the splash screen state is initialized.
    SplashScreenState.keepOnScreen
    val splashScreen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      SplashScreenInstaller31(this)
    } else {
      SplashScreenInstaller(this)
    }

    // Installed before super.onCreate, so the splash is in place before React Native starts.
    splashScreen.install()

    ReactMarker.addListener(SplashScreenState.markerListener)
    val content: View = findViewById(android.R.id.content)!!
    content.viewTreeObserver.addOnPreDrawListener(ContentPreDrawListener(content))

    splashScreen.setKeepOnScreenCondition(SplashKeepCondition())
    // Null is passed even when a saved Bundle exists.
    super.onCreate(null)
  }
}
