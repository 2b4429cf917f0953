package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import ezsign.sim.TokenReader;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import unnamed.PollMode;
import unnamed.RefreshMode;
import unnamed.WriteConfig;

/** The module's state, settings and device calls, and the WriteConfig rules they rest on. */
public class ModuleSurfaceTest extends AppTest {
  @Test
  public void nfcStateFollowsAdapter() {
    assertEquals("enabled", call("getNfcState").value);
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
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void itemsLiveInDalnodorPrefsAndNullRemoves() {
    assertNull(call("getItem", "theme").value);
    call("setItem", "theme", "dark");
    assertEquals("dark", app.getSharedPreferences("dalnodor", 0).getString("theme", null));
    assertEquals("dark", call("getItem", "theme").value);
    call("setItem", "theme", null);
    assertTrue(!app.getSharedPreferences("dalnodor", 0).contains("theme"));
    assertNull(call("getItem", "theme").value);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void productionProfileYieldsConfig() {
    Map<String, Object> fallback = WriteConfig.PRODUCTION.toMap();
    assertEquals(fallback, call("getProductionConfig").value);
    call("setProductionProfile", "{not json");
    assertEquals(fallback, call("getProductionConfig").value);
    call("setProductionProfile", "{\"engine\":\"legacy\",\"fragmentSize\":40}");
    Map<String, Object> legacy = (Map<String, Object>) call("getProductionConfig").value;
    assertEquals("production-legacy", legacy.get("strategy"));
    assertEquals(WriteConfig.LEGACY.toMap().get("initialPollDelayMs"), legacy.get("initialPollDelayMs"));
    assertEquals(250, legacy.get("fragmentSize"));
    String json = "{\"strategy\":\"fast\",\"refreshMode\":\"blocking\",\"powerOnDelay\":99,\"screenDetect\":true,"
        + "\"pollIntervalMs\":10,\"fragmentSize\":1000,\"useCache\":false}";
    call("setProductionProfile", json);
    Map<String, Object> read = (Map<String, Object>) call("getProductionConfig").value;
    assertEquals("production-fast", read.get("strategy"));
    assertEquals("blocking", read.get("refreshMode"));
    assertEquals(10, read.get("powerOnDelay100ms"));
    assertEquals(false, read.get("skipScreenDetect"));
    assertEquals(50L, read.get("pollIntervalMs"));
    assertEquals(250, read.get("fragmentSize"));
    assertEquals(false, read.get("useCache"));
    assertEquals(json, ((Map<String, Object>) call("getEnvironment").value).get("productionProfile"));
    call("setProductionProfile", (Object) null);
    assertEquals(fallback, call("getProductionConfig").value);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void environmentReportsDeviceNfcCacheAndProfile() {
    call("prepare", "pattern:checker", Map.of());
    call("prepare", "pattern:checker", Map.of());
    TokenReader.setNfc(true, false);
    Map<String, Object> env = (Map<String, Object>) call("getEnvironment").value;
    assertEquals(35, env.get("sdkInt"));
    assertEquals("15", env.get("androidRelease"));
    assertEquals("disabled", env.get("nfc"));
    assertEquals(1, env.get("cacheEntries"));
    assertEquals(1, env.get("cacheHits"));
    assertEquals(1, env.get("cacheMisses"));
    assertNull(env.get("productionProfile"));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void insetsInDpWithStatusBarFallback() {
    // Robolectric's window has no system bars, so the window's insets are zero.
    assertEquals(Map.of("top", 0.0, "bottom", 0.0), call("getInsets").value);
    host.reactContext.setCurrentActivity(null);
    assertEquals(Map.of("top", 24.0, "bottom", 0.0), call("getInsets").value);
  }

  @Test
  public void copyToClipboardPutsReport() {
    call("copyToClipboard", "report\nline 2");
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("report\nline 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void maskConstructorTakesDefaultsForSetBits() {
    WriteConfig defaults = new WriteConfig("optimized", "optimized", PollMode.POLL, 5, true, 0L, 100L, 40000L, true,
        250, true, 0, false, RefreshMode.OFF, false, false, true, true, 15000L, 18000L, 1, 250, false);
    assertEquals(defaults, new WriteConfig(null, null, null, 0, false, 0L, 0L, 0L, false, 0, false, 0, false, null,
        false, false, false, false, 0L, 0, false, 0x7FFFFF));
    // With no bits set every argument is kept, save the idle fallback and retries.
    WriteConfig given = new WriteConfig("s", "legacy", PollMode.BLOCKING, 3, false, 7L, 8L, 9L, false, 64, false, 2,
        true, RefreshMode.TRACK, true, true, false, false, 20000L, 11, true, 0);
    assertEquals(new WriteConfig("s", "legacy", PollMode.BLOCKING, 3, false, 7L, 8L, 9L, false, 64, false, 2, true,
        RefreshMode.TRACK, true, true, false, false, 15000L, 20000L, 1, 11, true), given);
    // copy: a set bit keeps the config's value, a clear one takes the argument.
    WriteConfig copied = WriteConfig.copy(given, "t", 4, 1L, 2L, 3L, 40, 5, 6L, 7L, 0, 60, 0x80208);
    assertEquals(new WriteConfig("t", "legacy", PollMode.BLOCKING, 3, false, 1L, 2L, 3L, false, 64, false, 5, true,
        RefreshMode.TRACK, true, true, false, false, 6L, 20000L, 0, 60, true), copied);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void clampedBoundsNumbersAndToMapIgnoresLocale() {
    String[] keys = {"powerOnDelay100ms", "initialPollDelayMs", "pollIntervalMs", "refreshTimeoutMs", "fragmentSize",
        "slot", "idleFallbackMs", "expectedRefreshMs", "transferRetries", "presenceCheckDelayMs"};
    Object[] lows = {1, 0L, 50L, 10000L, 32, 0, 1000L, 1000L, 0, 50};
    Object[] highs = {10, 20000L, 2000L, 60000L, 250, 127, 30000L, 60000L, 2, 2000};
    Locale before = Locale.getDefault();
    Locale.setDefault(new Locale("tr", "TR"));
    try {
      WriteConfig low = new WriteConfig("s", "optimized", PollMode.BLOCKING, 0, false, -1L, 0L, 0L, false, 0, false, -1,
          true, RefreshMode.SKIP_IDENTICAL, true, true, false, false, 0L, 0L, -1, 0, true).clamped();
      WriteConfig high = new WriteConfig("s", "optimized", PollMode.BLOCKING, 99, false, 99999L, 99999L, 999999L, false,
          999, false, 999, true, RefreshMode.SKIP_IDENTICAL, true, true, false, false, 99999L, 99999L, 9, 9999, true)
          .clamped();
      Map<String, Object> lowMap = low.toMap();
      Map<String, Object> highMap = high.toMap();
      for (int i = 0; i < keys.length; i++) {
        assertEquals(keys[i], lows[i], lowMap.get(keys[i]));
        assertEquals(keys[i], highs[i], highMap.get(keys[i]));
      }
      assertEquals("s", lowMap.get("strategy"));
      assertEquals("blocking", lowMap.get("refreshMode"));
      assertEquals("skip_identical", lowMap.get("displayRecord"));
      assertEquals(true, lowMap.get("logApdus"));
      assertEquals(65000, high.getPollTimeout());
    } finally {
      Locale.setDefault(before);
    }
  }
}
