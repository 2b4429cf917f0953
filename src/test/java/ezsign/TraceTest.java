/*
 * Checks the trace records written for optimized writes and the write config derived from stored
 * traces. The write helper starts a write, presents a simulated token and waits for the next
 * onTrace event, returning its JSON. getTraces and clearTraces are checked against what two writes
 * left. The adaptive tests read expectedRefreshMs and initialPollDelayMs from a trace or from the
 * live session, with history taken from nfc-traces.jsonl in the app's files directory.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import unnamed.NfcTagModule;
import unnamed.WriteConfig;

public class TraceTest extends AppTest {
  /**
   * QUICK turns adaptive polling off with a 50 ms first poll; ADAPTIVE sets only the engine, and
   * the tests below show that the derived config then applies.
   */
  private static final Map<String, Object> QUICK = Map.of("engine", "optimized", "adaptivePoll", false, "initialPollDelayMs", 50);
  private static final Map<String, Object> ADAPTIVE = Map.of("engine", "optimized");

  /** Writes to a quick token and returns the trace sent for it. */
  private JSONObject write(String source, Map<String, Object> options) throws Exception {
    // Counting the traces first makes index n the trace of this write.
    int n = events("onTrace").size();
    Call w = start("startWrite", source, options);
    present(token("04A1B2C3D4E5F6"));
    assertNull(await(w, 60_000).message);
    // The trace can come after the call settles, so this polls up to 500 times at 10 ms, about 5
    // s; if none arrives, get(n) throws.
    for (int i = 0; i < 500 && events("onTrace").size() == n; i++) { idle(); Thread.sleep(10); }
    return new JSONObject((String) events("onTrace").get(n).get("json"));
  }

  private static String names(JSONArray stages) throws Exception {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < stages.length(); i++) out.append(stages.getJSONObject(i).getString("name")).append(' ');
    return out.toString().trim();
  }

  @SuppressWarnings("unchecked")
  @Test
  public void writesAreTracedListedAndCleared() throws Exception {
    write("pattern:checker", QUICK);
    write("pattern:stripes", QUICK);
    List<String> lines = (List<String>) call("getTraces").value;
    assertEquals(2, lines.size());
    for (int i = 0; i < 2; i++) {
      JSONObject t = new JSONObject(lines.get(i));
      assertEquals(i == 0 ? "pattern:checker" : "pattern:stripes", t.getString("label"));
      assertEquals("connect getInfo prepare auth transfer refreshCommand close", names(t.getJSONArray("stages")));
      JSONObject milestones = t.getJSONObject("milestones");
      assertTrue(milestones.has("refreshCommandSent") && milestones.has("refreshComplete") && milestones.has("end"));
      assertTrue(t.getInt("apduCount") > 5 && t.getInt("pollCount") > 0 && t.getLong("txBytes") > 0);
    }
    // The token refreshes in 300 ms: the measured refresh clamps up to 1000, and the first poll
    // 2.5 s before a safe-remove time under a second is at once.
    JSONObject config = write("pattern:bars", ADAPTIVE).getJSONObject("config");
    assertEquals(1000, config.getLong("expectedRefreshMs"));
    assertEquals(0, config.getLong("initialPollDelayMs"));
    assertEquals(true, call("clearTraces").value);
    assertEquals(List.of(), call("getTraces").value);
  }

  @Test
  public void configTakesAveragesOfStoredTracesPastCorruptLines() throws Exception {
    File file = new File(app.getFilesDir(), "nfc-traces.jsonl");
    // Two usable optimized lines, a truncated line, a legacy line and a blank line.
    Files.writeString(file.toPath(), String.join("\n",
        "{\"engine\":\"optimized\",\"physicalRefreshMs\":3000,\"safeRemoveMs\":2800}",
        "{\"engine\":\"optimized\",\"physicalRefr",
        "{\"engine\":\"legacy\",\"physicalRefreshMs\":9000,\"safeRemoveMs\":9000}",
        "",
        "{\"engine\":\"optimized\",\"physicalRefreshMs\":4000,\"safeRemoveMs\":3200}") + "\n");
    JSONObject config = write("pattern:bars", ADAPTIVE).getJSONObject("config");
    // Only the optimized lines count: (3000 + 4000) / 2 = 3500, with the legacy 9000 and the bad
    // lines left out.
    assertEquals(3500, config.getLong("expectedRefreshMs"));
    // Their safe-remove average is (2800 + 3200) / 2 = 3000, and 2.5 s before it gives 500.
    assertEquals(500, config.getLong("initialPollDelayMs"));
  }

  @Test
  public void withoutHistoryTheFirstPollWaitsTwelveSeconds() {
    Call w = start("startWrite", "pattern:bars", ADAPTIVE);
    // The config is read from the active session before any token is presented; the write is then
    // cancelled and awaited so it ends.
    WriteConfig config = ((NfcTagModule) module.module).activeSession.config;
    assertEquals(18_000, config.expectedRefreshMs);
    assertEquals(12_000, config.initialPollDelayMs);
    call("cancelWrite");
    await(w, 5_000);
  }
}
