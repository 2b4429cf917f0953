// Stand-in for a library's buffered stream whose buffer comes from a BufferPool and goes back to it
// on close.
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class RecyclableInputStream extends BufferedInputStream {
    private final BufferPool pool;

    public RecyclableInputStream(InputStream in, BufferPool pool) {
        super(in, 1);
        this.pool = pool;
        buf = pool.get(64 * 1024);
    }

    /** Limits the mark to what the buffer already holds, so reading on does not grow it. */
    public synchronized void fixMarkLimit() {
        marklimit = buf.length;
    }

    /** Rewinds to the mark; a lost mark fails as UncheckedIOException. */
    @Override
    public synchronized void reset() {
        try {
            super.reset();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        byte[] buffer = buf;
        super.close();
        if (buffer != null) {
            pool.put(buffer);
        }
    }
}
