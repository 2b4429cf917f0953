// Stand-in for Glide's GIF drawable: its state holds the frame loader whose decoder keeps the raw GIF bytes.
package unnamed;

import java.nio.ByteBuffer;

public final class AnimatedDrawable {
    public State state;

    public static final class State {
        public FrameLoader frameLoader;
    }

    public static final class FrameLoader {
        public Decoder decoder;
    }

    public static final class Decoder {
        public ByteBuffer rawData;
    }
}
