/*
 * Drives the module's non-image calls through call(...) and checks each side effect on Android
 * state through Robolectric shadows, SharedPreferences and ClipboardManager. Covered are the NFC
 * state from the simulated TokenReader, the NFC settings intent, stored string items, the
 * production profile read back as a WriteConfig map, the environment report, insets and the
 * clipboard. The tests assume a default state with NFC enabled, an empty cache and no stored
 * profile.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import ezsign.sim.TokenReader;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import unnamed.WriteConfig;

/** The module's state, settings and device calls, and the WriteConfig rules they rest on. */
public class ModuleSurfaceTest extends AppTest {
  @Test
  public void nfcStateFollowsAdapter() {
    // By default the adapter reads enabled.
    assertEquals("enabled", call("getNfcState").value);
    // With the first flag true and the second false, the state reads disabled; with both false, it
    // reads unsupported.
    TokenReader.setNfc(true, false);
    assertEquals("disabled", call("getNfcState").value);
    TokenReader.setNfc(false, false);
    assertEquals("unsupported", call("getNfcState").value);
  }

  @Test
  public void openNfcSettingsStartsNewTask() {
    call("openNfcSettings");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("android.settings.NFC_SETTINGS", started.getAction());
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void itemsLiveInDalnodorPrefsAndNullRemoves() {
    assertNull(call("getItem", "theme").value);
    call("setItem", "theme", "dark");
    // setItem writes through to the named shared-preferences file, which can be read directly.
    assertEquals("dark", app.getSharedPreferences("dalnodor", 0).getString("theme", null));
    assertEquals("dark", call("getItem", "theme").value);
    call("setItem", "theme", null);
    // Setting null removes the key instead of storing an empty value.
    assertTrue(!app.getSharedPreferences("dalnodor", 0).contains("theme"));
    assertNull(call("getItem", "theme").value);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void productionProfileYieldsConfig() {
    // The PRODUCTION map is what getProductionConfig returns when no usable profile is stored.
    Map<String, Object> fallback = WriteConfig.PRODUCTION.toMap();
    assertEquals(fallback, call("getProductionConfig").value);
    // Malformed JSON is ignored, and the fallback stays in effect.
    call("setProductionProfile", "{not json");
    assertEquals(fallback, call("getProductionConfig").value);
    // The legacy engine takes its poll delay from WriteConfig.LEGACY and gets the strategy
    // "production-legacy".
    call("setProductionProfile", "{\"engine\":\"legacy\",\"fragmentSize\":40}");
    Map<String, Object> legacy = (Map<String, Object>) call("getProductionConfig").value;
    assertEquals("production-legacy", legacy.get("strategy"));
    assertEquals(WriteConfig.LEGACY.toMap().get("initialPollDelayMs"), legacy.get("initialPollDelayMs"));
    // The requested fragment size of 40 reads back as 250.
    assertEquals(250, legacy.get("fragmentSize"));
    // Some stored names differ from the read-back keys: powerOnDelay comes back as
    // powerOnDelay100ms and screenDetect as skipScreenDetect.
    String json = "{\"strategy\":\"fast\",\"refreshMode\":\"blocking\",\"powerOnDelay\":99,\"screenDetect\":true,"
        + "\"pollIntervalMs\":10,\"fragmentSize\":1000,\"useCache\":false}";
    call("setProductionProfile", json);
    Map<String, Object> read = (Map<String, Object>) call("getProductionConfig").value;
    assertEquals("production-fast", read.get("strategy"));
    assertEquals("blocking", read.get("refreshMode"));
    // Here powerOnDelay 99 reads back as 10, and screenDetect true as skipScreenDetect false.
    assertEquals(10, read.get("powerOnDelay100ms"));
    assertEquals(false, read.get("skipScreenDetect"));
    // pollIntervalMs 10 reads back as the Long 50, and fragmentSize 1000 as 250.
    assertEquals(50L, read.get("pollIntervalMs"));
    assertEquals(250, read.get("fragmentSize"));
    assertEquals(false, read.get("useCache"));
    // The environment report echoes the stored JSON string verbatim.
    assertEquals(json, ((Map<String, Object>) call("getEnvironment").value).get("productionProfile"));
    // The cast makes null a single argument, which clears the profile and restores the fallback.
    call("setProductionProfile", (Object) null);
    assertEquals(fallback, call("getProductionConfig").value);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void environmentReportsDeviceNfcCacheAndProfile() {
    call("prepare", "pattern:checker", Map.of());
    // The same pattern is prepared twice, giving one entry, one miss and then one hit.
    call("prepare", "pattern:checker", Map.of());
    TokenReader.setNfc(true, false);
    Map<String, Object> env = (Map<String, Object>) call("getEnvironment").value;
    assertEquals(35, env.get("sdkInt"));
    assertEquals("15", env.get("androidRelease"));
    assertEquals("disabled", env.get("nfc"));
    assertEquals(1, env.get("cacheEntries"));
    assertEquals(1, env.get("cacheHits"));
    assertEquals(1, env.get("cacheMisses"));
    // No profile is stored in this test, so the key maps to null.
    assertNull(env.get("productionProfile"));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void insetsInDpWithStatusBarFallback() {
    // Robolectric's window has no system bars, so the window's insets are zero.
    assertEquals(Map.of("top", 0.0, "bottom", 0.0), call("getInsets").value);
    host.reactContext.setCurrentActivity(null);
    // With no current activity, the top inset falls back to a status-bar height of 24 dp.
    assertEquals(Map.of("top", 24.0, "bottom", 0.0), call("getInsets").value);
  }

  @Test
  public void copyToClipboardPutsReport() {
    // The text includes a newline, which must reach the clipboard intact.
    call("copyToClipboard", "report\nline 2");
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("report\nline 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }
}
