/*
 * Installs EzSignModule in the host in place of the registered module, with a gyroscope added to
 * the sensor manager, and drives it through its script functions. The tests cover custom-image
 * drafts, the render and tag caches, write history that sets poll timing, NFC state, small utility
 * calls, tilt event throttling, and how the reader callback sorts tags, cancels and hands the
 * reader to a probe. The helpers write a small red PNG, seed the trace file with one history line
 * and collect onLog messages.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import expo.modules.ezsign.WriteOptions;

import ezsign.sim.SimulatedToken;
import ezsign.sim.TokenReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.EzSignModule;
import unnamed.WriteConfig;

/** The module's other version, installed in the host in place of the main one: where it differs. */
public class EzSignModuleTest extends AppTest {
  private EzSignModule ez;
  private SensorManager sensors;

  @Before
  public void installEzSign() {
    sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    // Robolectric's sensor manager has no gyroscope until one is added; the tilt test looks it up
    // with getDefaultSensor.
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    ez = new EzSignModule();
    // From here on, start and call go to this instance instead of the one the app registered.
    module = host.appContext().install(ez);
  }

  private File picture() throws Exception {
    File f = new File(app.getFilesDir(), "pic.png");
    // The picture is 300x200 and opaque red; the preview test expects these width and height
    // values back.
    Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    b.eraseColor(0xFFFF0000);
    try (FileOutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  private void history(String line) throws Exception {
    // Files.writeString replaces the file, so the history holds only this line and
    // TraceStore.metricFor averages over it alone.
    Files.writeString(ez.timingStore().traceFile.toPath(), line + "\n");
  }

  private List<String> logs() {
    return events("onLog").stream().map(e -> (String) e.get("message")).toList();
  }

  @Test
  public void customImageWritesTheDraftWithoutCachingAndHidesTheSource() throws Exception {
    File f = picture();
    String src = f.getAbsolutePath();
    history("{\"engine\":\"optimized\",\"safeRemoveMs\":2600}"); // first poll after 100 ms
    assertEquals(true, ((Map<?, ?>) call("prepare", src, Map.of()).value).get("prepared"));
    // Once the source file is gone, the write can only succeed from the draft that prepare made.
    assertTrue(f.delete()); // only the draft can be written now
    // useCache, displayRecord and slot are all requested here, yet the assertions below show that
    // a custom-image write drops them.
    Call write = start("startWrite", src, Map.of("customImage", true, "useCache", true, "displayRecord", "track", "slot", 2));
    SimulatedToken token = token("04C0FFEE000001");
    present(token);
    await(write, 60_000);
    assertEquals(null, write.code);
    // The result reports the display record as off, the token still shows slot 0 with an all-zero
    // record, and the render cache stays empty despite useCache.
    assertEquals("off", ((Map<?, ?>) write.value).get("displayRecord"));
    Map<String, Object> held = token.holdings();
    assertEquals(9472, held.get("imageSize"));
    assertEquals(0, held.get("shownSlot"));
    assertTrue(((String) held.get("record")).matches("0+"));
    assertTrue(ez.getRenderCache().entries.isEmpty());

    // The trace is stored after the promise settles.
    for (long end = System.currentTimeMillis() + 5000; events("onTrace").isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) idle();
    List<?> traces = (List<?>) call("getTraces").value;
    String json = (String) traces.get(traces.size() - 1);
    // The stored trace must not contain the picture's file name, so the photo's path stays out of
    // the history.
    assertFalse(json.contains("pic.png"));
    JSONObject trace = new JSONObject(json);
    assertEquals("Custom Image", trace.getString("label"));
    assertEquals("photo", trace.getString("source"));
    assertFalse(trace.getJSONObject("extra").has("image"));
    JSONObject config = trace.getJSONObject("config");
    assertFalse(config.getBoolean("useCache") || config.getBoolean("deltaTransfer"));
    assertEquals("off", config.getString("displayRecord"));
    assertEquals(true, call("clearTraces").value);
    assertTrue(((List<?>) call("getTraces").value).isEmpty());
  }

  @Test
  public void customImageRefusedWithoutAMatchingDraft() throws Exception {
    String src = picture().getAbsolutePath();
    call("prepare", src, Map.of());
    // The source differs from the prepared draft by one trailing character, so the write is
    // refused with the re-choose message.
    Call other = call("startWrite", src + "x", Map.of("customImage", true));
    assertEquals("IMAGE_LOAD_FAILED", other.code);
    assertEquals("Choose your image again to prepare it for writing.", other.message);
    // Clearing with a source that does not match leaves the draft in place; clearing with the
    // matching source removes it, and the next custom write fails.
    call("clearCustomDraft", src + "x");
    assertEquals(src, ez.getCustomDraft().source);
    call("clearCustomDraft", src);
    assertEquals("IMAGE_LOAD_FAILED", call("startWrite", src, Map.of("customImage", true)).code);
  }

  @Test
  public void plainWriteFillsBothCachesThatClearImageCacheEmpties() throws Exception {
    String src = picture().getAbsolutePath();
    // Adaptive polling is off, so the fixed 50 ms first poll is used. cacheTagInfo stores the
    // token's GET INFO response under its UID hex string.
    Call write = start("startWrite", src, Map.of("engine", "optimized", "adaptivePoll", false, "initialPollDelayMs", 50, "cacheTagInfo", true));
    present(token("04C0FFEE000002"));
    assertEquals(null, await(write, 60_000).code);
    assertEquals(1, ez.getRenderCache().entries.size());
    assertTrue(ez.getTagCache().containsKey("04C0FFEE000002"));
    // clearImageCache empties both the rendered-image cache and the tag-info cache.
    assertEquals(true, call("clearImageCache").value);
    assertTrue(ez.getRenderCache().entries.isEmpty() && ez.getTagCache().isEmpty());
  }

  @Test
  public void historyRaisesExpectedRefreshUpTo40Seconds() throws Exception {
    // With this history, physicalRefreshMs 52300 is capped at 40000 for expectedRefreshMs.
    // safeRemoveMs 9800, less the 2.5 s lead, gives a first poll at 7300 ms.
    history("{\"engine\":\"optimized\",\"physicalRefreshMs\":52300,\"safeRemoveMs\":9800}");
    WriteConfig adjusted = ez.adjustConfig(WriteConfig.PRODUCTION, new WriteOptions());
    assertEquals(40_000L, adjusted.expectedRefreshMs);
    assertEquals(7_300L, adjusted.initialPollDelayMs);
  }

  @Test
  public void nfcStateAsSupportedAndEnabled() {
    assertEquals(Map.of("supported", true, "enabled", true), call("getNfcState").value);
    // setNfc takes supported, then enabled, and getNfcState reports them back under those keys.
    TokenReader.setNfc(true, false);
    assertEquals(Map.of("supported", true, "enabled", false), call("getNfcState").value);
    TokenReader.setNfc(false, false);
    assertEquals(Map.of("supported", false, "enabled", false), call("getNfcState").value);
  }

  @Test
  public void simpleFunctionsInTheirOwnForms() throws Exception {
    call("playSound", "tap", 0.4);
    assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
    call("copyToClipboard", "report");
    assertEquals("EzSign", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getDescription().getLabel());
    assertEquals(Map.of("top", 0, "bottom", 0), call("getInsets").value);
    assertEquals(Map.of("device", "robolectric robolectric", "android", 35, "engineVersion", "2026.11-lab1"), call("getEnvironment").value);
    assertEquals(true, call("openNfcSettings").value);
    assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    assertEquals(Map.of("width", 300, "height", 200, "rotate180", false, "mirror", true),
        call("preview", picture().getAbsolutePath(), Map.of("mirror", true)).value);
  }

  @Test
  public void tiltSentAtMostEvery100ms() {
    call("setTiltEnabled", true);
    Sensor gyro = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    // Samples come 0, 50 and 100 ms after the 1 s mark. The first only sets the clock and is sent
    // because no tilt was sent yet. At 50 ms only 50 ms have passed and flipped is unchanged, so
    // nothing is sent. At 100 ms the 100 ms gap is reached, making two events.
    for (int ms : new int[] {0, 50, 100}) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
          .setValues(new float[] {0.1f, 0f, 0f}).setTimestamp(1_000_000_000L + ms * 1_000_000L).build());
    }
    assertEquals(2, events("onTilt").size());
    call("setTiltEnabled", false);
    // Turning tilt off unregisters the listener from the sensor manager.
    assertFalse(shadowOf(sensors).hasListener(ez.getTiltListener()));
  }

  @Test
  public void readerCallbackSortsTagsAndCancelRejects() {
    activity.pause().resume(); // foreground claims the idle reader
    present(token("04C0FFEE000003"));
    // With no write pending, a presented tag is only logged and otherwise ignored.
    assertTrue(logs().contains("Ignoring tag (no pending write or already transferring)"));
    // rejectUid makes this UID count as just written, so tapping it yields the lift-and-tap-next
    // status instead of a write.
    Call write = start("startWrite", "pattern:checker", Map.of("engine", "legacy", "rejectUid", "04C0FFEE000003"));
    present(token("04C0FFEE000003"));
    // A tag without IsoDep is turned away with the not-an-EZ-Sign-token status.
    TokenReader.present(TokenReader.tagWithoutIsoDep(new byte[] {4, 1, 2, 3}));
    idle();
    List<String> statuses = events("onStatus").stream().map(e -> (String) e.get("message")).toList();
    assertTrue(statuses.contains("That token was just written. Lift the phone and tap the next token."));
    assertTrue(statuses.contains("That tag isn't an EZ Sign e-paper token. Try again."));
    call("cancelWrite");
    // cancelWrite rejects the pending write promptly; the 1 s wait would fail otherwise.
    assertEquals("Write cancelled", await(write, 1000).message);
    Call probe = start("probe");
    activity.pause().stop().restart().resume(); // the waiting probe gets its reader back
    present(token("04C0FFEE000003"));
    // The probe resolves with the UID of the tag presented after the activity resumes.
    assertEquals("04C0FFEE000003", ((Map<?, ?>) await(probe, 10_000).value).get("uid"));
  }
}
