/*
 * Builds threads in one of two styles chosen by kind. Kind 0 makes an unnamed thread at minimum
 * priority. Any other kind makes a daemon thread named "example-sfx", which does not keep the JVM
 * running.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            default:
                Thread thread2 = new Thread(runnable, "example-sfx");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
