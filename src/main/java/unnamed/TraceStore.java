package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.io.FilesKt;

/**
 * Write traces, one JSON object per line, in the app's files directory. Every file access
 * synchronizes on the store, as clearTraces does.
 */
public final class TraceStore {
    public final File traceFile;

    public TraceStore(Context context) {
        this.traceFile = new File(context.getFilesDir(), "nfc-traces.jsonl");
    }

    // Appends the record as one line and returns the JSON that was saved.
    public final synchronized String appendJson(Map record) throws IOException {
        String json = new JSONObject(record).toString();
        // JSONObject.toString gives null for values JSON cannot hold (NaN, infinity).
        if (json == null) {
            throw new IOException("Trace is not valid JSON");
        }
        FilesKt.appendText(this.traceFile, json + "\n", StandardCharsets.UTF_8);
        return json;
    }

    // Stored lines in the order written; a missing file gives an empty list.
    public final synchronized List<String> readNonBlankLines() {
        ArrayList<String> lines = new ArrayList<>();
        if (this.traceFile.exists()) {
            for (String line : FilesKt.readLines(this.traceFile, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    public final synchronized boolean clearTraces() {
        if (this.traceFile.exists()) {
            this.traceFile.delete();
        }
        return true;
    }

    // Average of a numeric field over the stored traces of one engine, or null when none has it.
    // Lines that do not parse and non-numeric values are skipped.
    public static Double metricFor(TraceStore store, String field, String engine) {
        double sum = 0.0;
        int count = 0;
        for (String line : store.readNonBlankLines()) {
            try {
                JSONObject trace = new JSONObject(line);
                if (!engine.equals(trace.optString("engine")) || trace.isNull(field)) {
                    continue;
                }
                double value = trace.getDouble(field);
                if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                    sum += value;
                    count++;
                }
            } catch (Exception ignored) {
                // corrupt line or value
            }
        }
        return count == 0 ? null : Double.valueOf(sum / count);
    }

    // The recorded safe-remove time of optimized writes; the first status poll is planned 2.5 s
    // ahead of it.
    public static Double estimatedPollStartMs(TraceStore store) {
        return metricFor(store, "safeRemoveMs", "optimized");
    }
}
