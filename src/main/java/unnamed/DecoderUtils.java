package unnamed;

import android.graphics.ImageDecoder;

/** Decoder settings applied from SizeLimitingHeaderListener once the header is known. */
public final class DecoderUtils {
    private DecoderUtils() {
    }

    /** Software pixels, so the bitmap can be read with getPixels and drawn on a software canvas. */
    public static void configureDecoder(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    /** Keeps what was decoded of a truncated or partly corrupt image instead of failing. */
    public static void configureDecoderFallback(ImageDecoder decoder) {
        decoder.setOnPartialImageListener(e -> true);
    }
}
