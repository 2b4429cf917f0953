/*
 * Boots the real MainActivity under Robolectric, with simulated NFC tokens, and gives subclasses a
 * small harness. They can start or call a module function by name, wait while the main looper is
 * pumped, present a token to the reader and read back the events the React context sent. JUnit
 * makes a new instance for each test, so each test gets a fresh activity and event list, and the
 * token registry is emptied first. The activity is torn down after each test.
 */
package ezsign;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalnodor.tap.MainActivity;
import com.facebook.react.ReactHost;

import expo.modules.kotlin.Promise;

import ezsign.sim.ShadowTokenIsoDep;
import ezsign.sim.SimulatedToken;
import ezsign.sim.TokenReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ModuleSpec;

/** The app started as a phone starts it, with its registered "EzSign" module and the events it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTokenIsoDep.class)
public abstract class AppTest {
  protected Application app;
  protected ActivityController<MainActivity> activity;
  protected ReactHost host;
  protected ModuleSpec module;
  protected final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void startApp() {
    // Tokens registered by an earlier test would still be in the registry the reader draws from,
    // so it is emptied before the app starts.
    ShadowTokenIsoDep.TOKENS.clear();
    app = RuntimeEnvironment.getApplication();
    // NFC is reported as supported and enabled before the activity is built, so the app sees a
    // working reader from launch.
    TokenReader.setNfc(true, true);
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    host = ReactHost.from(app);
    // Every emitted event is recorded as a name and body pair from whatever thread sends it, which
    // is why the list is synchronized.
    host.reactContext.setEventListener((name, body) -> events.add(new Object[] {name, body}));
    module = host.appContext().module("EzSign");
    assertNotNull(module);
  }

  @After
  public void stopApp() {
    activity.pause().stop().destroy();
  }

  /** A call's outcome: the value, or the error code and message. */
  public static final class Call implements Promise {
    /**
     * Volatile because await reads it without the lock while another thread may settle the call.
     */
    public volatile boolean settled;
    public Object value;
    public String code;
    public String message;

    /**
     * Only the first settle counts, so a later resolve or reject cannot overwrite a result or an
     * error message.
     */
    public synchronized void resolve(Object v) {
      if (!settled) { value = v; settled = true; }
    }

    public synchronized void reject(String c, String m, Throwable cause) {
      if (!settled) { code = c; message = m; settled = true; }
    }
  }

  /** Starts a call of either kind; args are script values (a JSON object is given as a Map). */
  protected Call start(String function, Object... args) {
    Call call = new Call();
    // The arguments reach the module as one JSONArray. idle then runs the main-thread work the
    // call posted before the still-unsettled call is returned.
    module.call(function, new JSONArray(java.util.Arrays.asList(args)), call);
    idle();
    return call;
  }

  /** Calls and waits for the outcome. */
  protected Call call(String function, Object... args) {
    return await(start(function, args), 60_000);
  }

  protected Call await(Call call, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    // Work the module posts to the main looper runs only when idle pumps it, so the loop pumps
    // every 5 ms. The last idle flushes events sent alongside the result.
    while (!call.settled && System.currentTimeMillis() < end) {
      idle();
      try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    idle();
    if (!call.settled) throw new AssertionError("call did not settle");
    return call;
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A four-colour 296x128 token that refreshes quickly. */
  protected static SimulatedToken token(String uidHex) {
    byte[] uid = new byte[uidHex.length() / 2];
    // Two hex digits make one byte, so "04C0FFEE000001" gives seven bytes: 0x04, 0xC0, 0xFF, 0xEE,
    // 0x00, 0x00, 0x01.
    for (int i = 0; i < uid.length; i++) uid[i] = (byte) Integer.parseInt(uidHex.substring(2 * i, 2 * i + 2), 16);
    SimulatedToken token = new SimulatedToken(uid, 296, 128, 4, 1, 4, true);
    token.refreshMs = 300;
    return token;
  }

  protected static void present(SimulatedToken token) {
    TokenReader.present(TokenReader.tagFor(token));
    idle();
  }

  /** The bodies of the events sent under a name, in order. */
  @SuppressWarnings("unchecked")
  protected List<Map<String, Object>> events(String name) {
    List<Map<String, Object>> out = new ArrayList<>();
    // A synchronized list must be locked by hand while it is iterated, or an event added from
    // another thread during the loop can throw ConcurrentModificationException.
    synchronized (events) {
      for (Object[] e : events) if (e[0].equals(name)) out.add((Map<String, Object>) e[1]);
    }
    return out;
  }
}
