package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalnodor.tap.MainActivity;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import unnamed.LifecycleEvent;
import unnamed.NfcTagModule;
import unnamed.SplashScreenState;
import unnamed.StableFeatureFlags;

/** Start-up, back and the module's lifecycle as the activity moves. */
public class StartupTest extends AppTest {
  /** The application sets up first (its flags reach the activity); the splash stays until the first render marker. */
  @Test
  public void appThenActivityAndSplashHeldUntilFirstRender() {
    assertTrue(ReactNativeFeatureFlagsCxxInterop.provider instanceof StableFeatureFlags);
    assertEquals(Color.TRANSPARENT, activity.get().getWindow().getStatusBarColor());
    SplashScreenState.keepOnScreen = true;
    ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
    ViewGroup decor = (ViewGroup) next.get().getWindow().getDecorView();
    View content = next.get().findViewById(android.R.id.content);
    int withSplash = decor.getChildCount();
    assertTrue("frames held", content.getViewTreeObserver().dispatchOnPreDraw());
    idle();
    assertFalse(SplashScreenState.keepOnScreen);
    assertFalse("frames drawn", content.getViewTreeObserver().dispatchOnPreDraw());
    assertEquals(withSplash - 1, decor.getChildCount());
  }

  /** SDK 35: back takes the default handling, which finishes the activity. */
  @Test
  public void backFinishesActivity() {
    activity.get().onBackPressed();
    assertTrue(activity.get().isFinishing());
  }

  /** Foreground claims the idle reader, or gives a waiting write its reader back; background releases it; destroy stops the module. */
  @Test
  public void lifecycleClaimsAndReleasesReader() {
    ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
    assertTrue(nfc.isInReaderMode());
    activity.pause().stop();
    assertFalse(nfc.isInReaderMode());
    activity.restart().resume();
    assertTrue(nfc.isInReaderMode());

    Call probe = start("probe");
    host.appContext().dispatch(LifecycleEvent.ACTIVITY_ENTERS_FOREGROUND);
    activity.pause().stop().restart().resume(); // the waiting probe gets its reader back
    present(token("04A1B2C3D4E5F6"));
    assertNull(await(probe, 20_000).code);

    NfcTagModule m = (NfcTagModule) module.module;
    activity.pause().stop().destroy();
    assertTrue(m.executor.isShutdown());
    activity = Robolectric.buildActivity(MainActivity.class).setup();
  }
}
