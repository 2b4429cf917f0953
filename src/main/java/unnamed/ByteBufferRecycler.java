/*
 * Supplies ByteBuffers from one shared static pool; isValid accepts any ByteBuffer and fails only
 * through its cast on other types.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferRecycler implements BufferCodec {
    public static final ObjectPool bufferPool = new ObjectPool(1);

    @Override
    public final boolean isValid(Object obj) {
        ByteBuffer buffer = (ByteBuffer) obj;
        return true;
    }

    @Override
    public final Object acquire() {
        return (ByteBuffer) bufferPool.get();
    }
}
