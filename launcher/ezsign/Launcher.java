// The start: plays a script of steps against the app as a phone would, under Robolectric (the
// Android host on these machines). See README for the step forms.
package ezsign;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.dalnodor.tap.MainActivity;
import com.facebook.react.ReactHost;

import expo.modules.kotlin.Promise;

import ezsign.sim.ShadowTokenIsoDep;
import ezsign.sim.SimulatedToken;
import ezsign.sim.TokenReader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import unnamed.EzSignModule;
import unnamed.ModuleSpec;

/**
 * The looper is paused, so posted main-thread work runs only when idle() is called; settle and
 * onMain call it for that reason. The IsoDep shadow sends the app's ISO-DEP exchanges to tokens
 * registered by UID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTokenIsoDep.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {
  /**
   * Module calls whose promise has not yet settled; settle may stop early once this drops to zero.
   */
  private final AtomicInteger pending = new AtomicInteger();
  /**
   * When the last line was printed; settle treats quietMs without output as the end of a step.
   */
  private final AtomicLong lastOutput = new AtomicLong(System.currentTimeMillis());
  /**
   * Keyed by upper-case UID hex, so a later token step with the same UID in any case reuses the
   * token and its state, and holds reads from it.
   */
  private final Map<String, SimulatedToken> tokens = new HashMap<>();
  /**
   * Gyro event timestamp in nanoseconds; each gyro step adds dtMs × 1,000,000, e.g. the default 20
   * ms adds 20,000,000.
   */
  private long gyroClock = 1_000_000_000L;

  @Test
  public void run() throws Exception {
    String script = System.getProperty("launcher.script");
    if (script == null) throw new IllegalArgumentException("Give the script with -Dlauncher.script=<file>");
    Context app = RuntimeEnvironment.getApplication();
    // NFC is made present and on before the activity is set up, so the app sees an enabled adapter
    // from the start.
    TokenReader.setNfc(true, true);
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    ShadowSensorManager shadowSensors = shadowOf(sensors);
    // The gyroscope is registered here so getDefaultSensor in the gyro step returns it.
    shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    ReactHost host = ReactHost.from(app);
    // Every event the module emits is printed as a JSON line with its body.
    host.reactContext.setEventListener((event, body) -> print(obj("event", event, "body", JSONObject.wrap(body))));
    ModuleSpec module = host.appContext().module("EzSign");
    print(obj("started", app.getClass().getName(), "module", module.name,
        "sync", new JSONArray(module.syncFunctions.keySet()), "async", new JSONArray(module.asyncFunctions.keySet()),
        "events", new JSONArray(module.events)));
    // quietMs 0 switches off the early exit, so the looper runs for the full 300 ms after
    // start-up.
    settle(300, 0);

    int n = 0;
    // Each non-blank line not starting with # is one JSON step; the first key matched in the order
    // below decides its kind.
    for (String line : Files.readAllLines(Paths.get(script))) {
      if (line.isBlank() || line.trim().startsWith("#")) continue;
      JSONObject step = new JSONObject(line);
      // Only parsed steps are counted, so ids skip comment lines; final so the promise can capture
      // it.
      final int id = ++n;
      long waitMs = step.optLong("waitMs", 400);
      if (step.has("call")) {
        String name = step.getString("call");
        Object args = step.has("args") ? step.getJSONArray("args") : new JSONArray();
        // Counted before the call, so a promise that settles during call still balances the
        // counter.
        pending.incrementAndGet();
        module.call(name, args, new Promise() {
          // Only the first resolve or reject prints and decrements; later ones are ignored, so
          // pending cannot go below its true count.
          boolean settled;
          public void resolve(Object value) { done(obj("step", id, "call", name, "result", JSONObject.wrap(value))); }
          public void reject(String code, String message, Throwable cause) {
            done(obj("step", id, "call", name, "error", obj("code", code, "message", message)));
          }
          private synchronized void done(JSONObject out) {
            if (settled) return;
            settled = true;
            pending.decrementAndGet();
            print(out);
          }
        });
      } else if (step.has("token")) {
        JSONObject t = step.getJSONObject("token");
        String uid = t.getString("uid").toUpperCase();
        SimulatedToken token = tokens.get(uid);
        // Made on first use with defaults 296×128, 4 colours, cos 1, 4 slots and compression on;
        // later steps for the same UID ignore these fields.
        if (token == null) {
          token = new SimulatedToken(unhex(uid), t.optInt("width", 296), t.optInt("height", 128), t.optInt("colors", 4),
              t.optInt("cos", 1), t.optInt("slots", 4), t.optBoolean("compression", true));
          tokens.put(uid, token);
        }
        // refreshMs keeps its previous value when the step leaves it out.
        token.refreshMs = t.optLong("refreshMs", token.refreshMs);
        token.putBack();
        if (t.has("takeAwayAfter")) token.takeAwayAfter(t.getInt("takeAwayAfter"));
        SimulatedToken presented = token;
        // tagFor registers the token in ShadowTokenIsoDep.TOKENS before the tap, so the app's
        // IsoDep calls reach it.
        onMain(() -> TokenReader.present(TokenReader.tagFor(presented)));
        // A tap waits up to 60 s by default; settle still ends earlier once calls settle or output
        // goes quiet.
        waitMs = step.optLong("waitMs", 60_000);
      } else if (step.has("plainTag")) {
        byte[] uid = unhex(step.getString("plainTag"));
        onMain(() -> TokenReader.present(TokenReader.tagWithoutIsoDep(uid)));
      } else if (step.has("nfc")) {
        String state = step.getString("nfc");
        // "absent" gives no adapter, "on" a present and enabled one, any other value, such as
        // "off", a present but disabled one.
        TokenReader.setNfc(!state.equals("absent"), state.equals("on"));
        print(obj("step", id, "nfc", state));
      } else if (step.has("gyro")) {
        JSONArray v = step.getJSONArray("gyro");
        gyroClock += step.optLong("dtMs", 20) * 1_000_000L;
        Sensor gyro = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
            .setValues(new float[] {(float) v.getDouble(0), (float) v.getDouble(1), (float) v.getDouble(2)})
            .setTimestamp(gyroClock).build());
        // With no waitMs the gyro step waits 0 ms: settle skips its loop and only idles the looper
        // once.
        waitMs = step.optLong("waitMs", 0);
      } else if (step.has("back")) {
        controller.get().onBackPressed();
        print(obj("step", id, "back", obj("finishing", controller.get().isFinishing())));
      } else if (step.has("app")) {
        // Any value other than "background" restarts and resumes the activity.
        if (step.getString("app").equals("background")) controller.pause().stop(); else controller.restart().resume();
        print(obj("step", id, "app", step.getString("app")));
      } else if (step.has("holds")) {
        SimulatedToken token = tokens.get(step.getString("holds").toUpperCase());
        // Prints null for a UID no token step has used.
        print(obj("step", id, "holds", token == null ? JSONObject.NULL : new JSONObject(token.holdings())));
      } else if (step.has("module")) {
        // The module's other version, installed in the host's own context in place of the main one,
        // so that the activity's lifecycle reaches it and the main module no longer claims the reader.
        module = host.appContext().install(new EzSignModule());
        print(obj("step", id, "module", step.getString("module")));
      } else if (step.has("wait")) {
        waitMs = step.getLong("wait");
      }
      // With the default quietMs of 4000 a step ends as soon as no call is pending or nothing was
      // printed for 4 s.
      settle(waitMs, step.optLong("quietMs", 4000));
    }
    // After the last step, up to 60 s more for outstanding calls.
    settle(60_000, 4000);
  }

  /** Runs the main looper until every call has settled or waitMs passed (or nothing was printed for quietMs). */
  private void settle(long waitMs, long quietMs) throws InterruptedException {
    long end = System.currentTimeMillis() + waitMs;
    // quietMs 0 or less turns the loop into a plain timed wait.
    boolean untilSettled = quietMs > 0;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (untilSettled && (pending.get() == 0 || System.currentTimeMillis() - lastOutput.get() > quietMs)) break;
      // The short sleep lets module threads run and settle promises between idles.
      Thread.sleep(10);
    }
    // A last idle runs work posted during the final sleep, and it is the only idle when waitMs is
    // 0.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void onMain(Runnable r) {
    r.run();
    // Idling at once lets the callbacks the tap posted run before the step goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static JSONObject obj(Object... kv) {
    try {
      JSONObject o = new JSONObject();
      // kv alternates String keys and values; the checked JSONException is rethrown unchecked so
      // callers inside lambdas need no throws.
      for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
      return o;
    } catch (org.json.JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Synchronized so lines from promise callbacks and the event listener never interleave; the
   * flush makes each line visible at once.
   */
  private synchronized void print(JSONObject line) {
    lastOutput.set(System.currentTimeMillis());
    System.out.println(line);
    System.out.flush();
  }

  private static byte[] unhex(String s) {
    byte[] b = new byte[s.length() / 2];
    // Two hex digits per byte, e.g. "04A1" gives {0x04, (byte) 0xA1}; an odd last digit is dropped
    // and a non-hex pair throws NumberFormatException.
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }
}
