// Stand-in for a library's tracker of a delay in milliseconds; nothing here reads the delay back.
package unnamed;

public final class DelayTracker {
    public DelayTracker(long delayMs) {
    }
}
