// Stand-in for Glide's GIF drawable: its state holds the frame loader whose decoder keeps the raw GIF bytes.
package unnamed;

import java.nio.ByteBuffer;

public final class AnimatedDrawable {
    public final State state;

    public AnimatedDrawable(ByteBuffer rawData) {
        state = new State(new FrameLoader(new Decoder(rawData)));
    }

    public static final class State {
        public final FrameLoader frameLoader;

        State(FrameLoader frameLoader) {
            this.frameLoader = frameLoader;
        }
    }

    public static final class FrameLoader {
        public final Decoder decoder;

        FrameLoader(Decoder decoder) {
            this.decoder = decoder;
        }
    }

    public static final class Decoder {
        public final ByteBuffer rawData;

        Decoder(ByteBuffer rawData) {
            this.rawData = rawData;
        }
    }
}
