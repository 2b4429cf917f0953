// Stand-in for a library's byte-array pool: hands out buffers and takes them back for reuse.
package unnamed;

import java.util.ArrayDeque;

public final class BufferPool {
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    /** A returned buffer of at least size bytes, or a new one. */
    public synchronized byte[] get(int size) {
        byte[] buffer = free.peek();
        return buffer != null && buffer.length >= size ? free.pop() : new byte[size];
    }

    public synchronized void put(byte[] buffer) {
        free.push(buffer);
    }
}
