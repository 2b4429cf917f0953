package unnamed;

/**
 * The progress sink of a display built only to read GET INFO (kind 0): nothing is being written,
 * so there is no progress to show and reports are dropped.
 */
public final class ProgressReporter implements ProgressSink {
    public ProgressReporter(int kind) {
    }

    @Override
    public void report(String phase, int percent, String message) {
    }
}
