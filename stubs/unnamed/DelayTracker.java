// Stand-in for a library's tracker of a delay in milliseconds.
package unnamed;

public final class DelayTracker {
    public final long delayMs;

    public DelayTracker(long delayMs) {
        this.delayMs = delayMs;
    }
}
