/*
 * Runs the module's write, probe, prepare and cancel calls against simulated tokens and checks
 * results, status messages, trace records and what each token holds. Writes present the token
 * right after starting and wait up to 40 s. A finished image is checked by comparing the SHA-256
 * that prepare reports for a source with the hash of the image the token shows. Other tests cover
 * refusals, cancelling, skipping an identical image, a lost token, and slots with delta transfer,
 * cached tag info and a blocking refresh.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ezsign.sim.SimulatedToken;
import ezsign.sim.TokenReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The write, probe and cancel jobs of the registered module, against simulated tokens. */
public class WriteTest extends AppTest {
  /** A fast optimized write: no adaptive first-poll wait. */
  private static Map<String, Object> opt(Object... kv) {
    // Map.of is immutable, so the defaults are copied into a HashMap before the overrides are put.
    Map<String, Object> m = new HashMap<>(Map.of("engine", "optimized", "adaptivePoll", false, "initialPollDelayMs", 20));
    // Arguments are key, value pairs that replace defaults of the same key; an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  private Call write(SimulatedToken t, String source, Map<String, Object> options) {
    Call c = start("startWrite", source, options);
    present(t);
    return await(c, 40_000);
  }

  /** The SHA-256 prepare reports for the packed image of a source. */
  private String prepared(String source) {
    return (String) ((Map<?, ?>) call("prepare", source, Map.of()).value).get("sha256");
  }

  private List<String> messages(String event) {
    return events(event).stream().map(e -> (String) e.get("message")).toList();
  }

  private String lastStatus() {
    List<String> s = messages("onStatus");
    // With no status emitted yet, get(-1) throws.
    return s.get(s.size() - 1);
  }

  /** The n-th trace record; it is stored after the call settles. */
  private JSONObject trace(int n) throws Exception {
    // Polls every 10 ms for up to 5 s; if the trace has not arrived, get(n - 1) throws.
    for (long end = System.currentTimeMillis() + 5000; events("onTrace").size() < n && System.currentTimeMillis() < end; Thread.sleep(10)) idle();
    return new JSONObject((String) events("onTrace").get(n - 1).get("json"));
  }

  @Test
  public void legacyWriteLeavesThePackedImage() {
    SimulatedToken t = token("04B0000000000001");
    Call w = write(t, "pattern:bars", Map.of("engine", "legacy"));
    // The code must be null; the call's message is shown if it is not.
    assertNull(w.message, w.code);
    assertEquals("legacy", ((Map<?, ?>) w.value).get("engine"));
    assertEquals("Token updated!", lastStatus());
    assertEquals(prepared("pattern:bars"), SimulatedToken.sha256(t.shownImage()));
  }

  @Test
  public void optimizedWriteLeavesThePackedImage() throws Exception {
    SimulatedToken t = token("04B0000000000002");
    Call w = write(t, "pattern:checker", opt());
    assertNull(w.message, w.code);
    Map<?, ?> r = (Map<?, ?>) w.value;
    assertEquals("optimized", r.get("engine"));
    assertEquals("296×128 four-colour", r.get("panel"));
    assertEquals("Token updated!", lastStatus());
    assertEquals(prepared("pattern:checker"), SimulatedToken.sha256(t.shownImage()));
    assertEquals("success", trace(1).getString("outcome"));
  }

  @Test
  public void probeReturnsTheTokenDetails() {
    SimulatedToken t = token("04B0000000000003");
    Call p = start("probe");
    present(t);
    Map<?, ?> r = (Map<?, ?>) await(p, 20_000).value;
    assertEquals("04B0000000000003", r.get("uid"));
    assertEquals("296×128 four-colour", r.get("panel"));
    assertEquals(4, ((Map<?, ?>) r.get("tag")).get("slots"));
    assertEquals(0, r.get("displayedSlot"));
    assertEquals("9000", r.get("pinSw"));
    assertEquals(Map.of("none", true), r.get("displayRecord"));
    assertEquals("455A", r.get("historicalBytes"));
    assertEquals("Token inspected", lastStatus());
  }

  @Test
  public void skipIdenticalSkipsTheSecondWrite() {
    SimulatedToken t = token("04B0000000000004");
    assertNull(write(t, "pattern:stripes", opt("displayRecord", "skipIdentical")).code);
    Call again = write(t, "pattern:stripes", opt("displayRecord", "skipIdentical"));
    assertEquals(true, ((Map<?, ?>) again.value).get("skippedIdentical"));
    assertEquals("match", ((Map<?, ?>) again.value).get("displayRecord"));
    assertTrue(messages("onStatus").contains("Token already shows this art"));
    // imageSerial stays 1, so the second call did not write the image.
    assertEquals(1, t.holdings().get("imageSerial"));
  }

  @Test
  public void tokenTakenAwayGivesTagLost() {
    SimulatedToken t = token("04B0000000000005");
    t.takeAwayAfter(5);
    assertEquals("TAG_LOST", write(t, "pattern:white", opt()).code);
    assertTrue(lastStatus().startsWith("Lost contact with the token"));
  }

  @Test
  public void cancelRejectsTheWrite() {
    Call w = start("startWrite", "pattern:white", opt());
    assertEquals(true, call("cancelWrite").value);
    // Cancelling before any token is presented rejects the pending write with CANCELLED.
    assertEquals("CANCELLED", await(w, 5000).code);
    assertFalse(events("onStatus").stream().anyMatch(e -> "error".equals(e.get("phase"))));
  }

  @Test
  public void refusals() {
    // Each refusal comes back from the call itself: no NFC, then NFC off, then no current
    // activity.
    TokenReader.setNfc(false, false);
    assertEquals("NFC_UNSUPPORTED", call("startWrite", "pattern:white", opt()).code);
    TokenReader.setNfc(true, false);
    assertEquals("NFC_DISABLED", call("startWrite", "pattern:white", opt()).code);
    TokenReader.setNfc(true, true);
    host.reactContext.setCurrentActivity(null);
    assertEquals("NO_ACTIVITY", call("startWrite", "pattern:white", opt()).code);
    // The activity is put back so the writes below can run.
    host.reactContext.setCurrentActivity(activity.get());

    SimulatedToken just = token("04B00000000000AA"), t = token("04B0000000000006");
    t.refreshMs = 1000;
    // The rejected UID is lower case while the token's is upper case, yet that token is still
    // refused, so the match ignores case.
    Call w = start("startWrite", "pattern:white", opt("rejectUid", "04b00000000000aa"));
    assertEquals("BUSY", call("startWrite", "pattern:white", opt()).code);
    present(just);
    present(just);
    // Presenting the rejected token twice gives its status only once.
    assertEquals(1, messages("onStatus").stream().filter(m -> m.startsWith("That token was just written")).count());
    TokenReader.present(TokenReader.tagWithoutIsoDep(new byte[] {4, 1, 2, 3}));
    idle();
    assertEquals("That tag isn't an EZ Sign e-paper token. Try again.", lastStatus());
    present(t);
    present(t);
    // The second present of t comes while its write is under way and is only logged.
    assertTrue(messages("onLog").contains("Ignoring tag (no pending write or already transferring)"));
    assertNull(await(w, 20_000).code);
    assertEquals(1, t.holdings().get("imageSerial"));
    // The rejected token received no APDUs at all.
    assertEquals(0, just.holdings().get("apdus"));
  }

  @Test
  public void slotsDeltaCachedInfoAndBlockingRefresh() throws Exception {
    SimulatedToken t = token("04B0000000000007");
    assertNull(write(t, "pattern:black", opt("slot", 1, "deltaTransfer", true, "cacheTagInfo", true)).code);
    Call w = write(t, "pattern:bars", opt("slot", 1, "deltaTransfer", true, "cacheTagInfo", true, "refreshMode", "blocking"));
    assertNull(w.message, w.code);
    // The second write's trace records, in its extra section, that cached tag info was used, the
    // delta blocks sent and the blocking refresh's confirm.
    JSONObject extra = trace(2).getJSONObject("extra");
    assertTrue(extra.getBoolean("getInfoCached"));
    assertEquals("[0,1,2,3]", extra.get("deltaBlocks").toString());
    assertEquals("009000", extra.getString("blockingConfirm"));
    assertEquals(prepared("pattern:bars"), SimulatedToken.sha256(t.shownImage()));
    // The token now shows slot 1.
    assertEquals(1, t.holdings().get("shownSlot"));
    // Only a refresh of slot 0: nothing sent, slot 1 kept.
    assertNull(write(t, "", opt("slotRefreshOnly", true)).code);
    assertEquals(0, t.holdings().get("shownSlot"));
    // imageSerial reaches 3 after the two transfers and the refresh-only call.
    assertEquals(3, t.holdings().get("imageSerial"));
    // Slot 1 still holds the bars image after slot 0 is shown.
    assertEquals(prepared("pattern:bars"), SimulatedToken.sha256(t.slotImage(1)));
  }
}
