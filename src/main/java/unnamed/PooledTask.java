/*
 * Runs one of several jobs, chosen by kind, on the object held in target and returns a long to the
 * do2 base. Kind 0 works on a k40 under its lock, kind 1 calls a js0 session, kind 2 scans a qg0
 * connection pool and closes its longest idle connection, and other kinds invoke an hn0. Only kind
 * 2 can return something other than -1: a nanosecond delay or 0.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Task whose work is selected by {@link #kind} and run on {@link #target}.
 */
public final class PooledTask extends do2 {
    public final int kind;
    public final Object target;

    /**
     * Shortcut for kind 1 with a js0 session as target.
     */
    public PooledTask(String str, js0 session) {
        super(str, true);
        this.kind = 1;
        this.target = session;
    }

    @Override // unnamed.do2
    public final long a() {
        int i = this.kind;
        if (i == 0) {
            k40 lock = (k40) this.target;
            synchronized (lock) {
                k40 store = (k40) this.target;
                // Runs only while r is set and s is not; a failing O() sets t but does not skip
                // the t()/M() step that follows.
                if (store.r && !store.s) {
                    try {
                        store.O();
                    } catch (IOException e) {
                        ((k40) this.target).t = true;
                    }
                    try {
                        if (((k40) this.target).t()) {
                            ((k40) this.target).M();
                            ((k40) this.target).o = 0;
                        }
                    } catch (IOException e) {
                        // If t() or M() throws, u is set and m is replaced by a z72 over a fresh
                        // hg.
                        k40 failedStore = (k40) this.target;
                        failedStore.u = true;
                        hg buffer = new hg();
                        failedStore.m = new z72(buffer);
                    }
                }
            }
        } else if (i == 1) {
            js0 session = (js0) this.target;
            try {
                // An IOException from t() is passed to the session's b() and not rethrown.
                session.D.t(2, 0, false);
            } catch (IOException e) {
                session.b(2, 2, e);
            }
        } else if (i == 2) {
            qg0 pool = (qg0) this.target;
            long nanoTime = System.nanoTime();
            i82 longestIdleConnection = null;
            long longestIdleNs = Long.MIN_VALUE;
            int inUseCount = 0;
            int idleCount = 0;
            for (i82 connection : (ConcurrentLinkedQueue<i82>) pool.d) {
                synchronized (connection) {
                    // b() above 0 counts the connection as in use; otherwise it is idle, measured
                    // from p.
                    if (pool.b(connection, nanoTime) > 0) {
                        inUseCount++;
                    } else {
                        idleCount++;
                        long idleNs = nanoTime - connection.p;
                        if (idleNs > longestIdleNs) {
                            longestIdleConnection = connection;
                            longestIdleNs = idleNs;
                        }
                    }
                }
            }
            long maxIdleNs = pool.a;
            // Nothing to evict yet: report how long until the next check is due.
            if (longestIdleNs < maxIdleNs && idleCount <= 5) {
                if (idleCount > 0) {
                    return maxIdleNs - longestIdleNs;
                }
                if (inUseCount > 0) {
                    return maxIdleNs;
                }
                return -1L;
            }
            // If o gained entries or p moved since the scan, nothing is evicted and 0 is returned.
            synchronized (longestIdleConnection) {
                if (!longestIdleConnection.o.isEmpty()) {
                    return 0L;
                }
                if (longestIdleConnection.p + longestIdleNs != nanoTime) {
                    return 0L;
                }
                longestIdleConnection.i = true;
                ((ConcurrentLinkedQueue) pool.d).remove(longestIdleConnection);
            }
            // The socket is closed outside the lock; an emptied queue triggers a() on pool.b.
            Socket socket = longestIdleConnection.c;
            Objects.requireNonNull(socket);
            gw2.e(socket);
            if (((ConcurrentLinkedQueue) pool.d).isEmpty()) {
                ((go2) pool.b).a();
            }
            return 0L;
        } else {
            ((hn0) this.target).invoke();
        }
        return -1L;
    }

    /**
     * obj must match the branch kind selects in a(): k40 for 0, js0 for 1, qg0 for 2, hn0
     * otherwise.
     */
    public PooledTask(int i, Object obj, String str) {
        super(str, true);
        this.kind = i;
        this.target = obj;
    }
}
