package unnamed;

/** Receives write progress: the phase, a percent from 0 to 100 and a message for the user. */
public interface ProgressSink {
    void report(String phase, int percent, String message);
}
