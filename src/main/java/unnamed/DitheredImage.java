package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A picture reduced to palette indices, one byte per pixel in row order. exactPalette is true when
 * every pixel already was a palette colour (or the picture was generated from indices).
 */
public final class DitheredImage {
    public final int width;
    public final int height;
    public final byte[] data;
    public final boolean exactPalette;
    /** The PNG data-URI preview, made on first use so it stays out of render timings. */
    public final Lazy<String> preview;

    public DitheredImage(int width, int height, byte[] data, boolean exactPalette) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.exactPalette = exactPalette;
        this.preview = LazyKt.lazy(() -> EinkImageProcessor.toPngDataUri(this));
    }
}
