/*
 * Keeps the 20 most recent events in one shared bounded queue, dropping the oldest entries to make
 * room for new ones.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

public final class RecentEventLog {
    public static final RecentEventLog instance = new RecentEventLog();

    public static final boolean ENABLED = true;
    public final ArrayBlockingQueue queue = new ArrayBlockingQueue(20);

    // Makes room by dropping the oldest entries, giving up after five attempts.
    public final void log(LogEvent e) {
        if (!ENABLED) return;

        int attempts = 5;
        while (true) {
            ArrayBlockingQueue queue = this.queue;
            // offer fails only while the queue is full; each failure removes the oldest entry and
            // tries again. If other threads keep refilling the queue, the event is given up after
            // five removals.
            if (queue.offer(e) || attempts <= 0) {
                return;
            }
            queue.poll();
            attempts--;
        }
    }

    @Override
    public final String toString() {
        // Lists the events oldest first, in queue order.
        return this.queue.toString();
    }
}
