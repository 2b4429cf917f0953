/*
 * Sets decoder options once an image header has been read. Variant 0 validates the size and MIME
 * type, rejects animated images and subsamples large ones. Any other variant only applies the two
 * DecoderUtils configurations.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class SizeLimitingHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int variant;

    public SizeLimitingHeaderListener(int variant) {
        this.variant = variant;
    }

    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source)
            throws NfcError {
        if (this.variant != 0) {
            imageDecoder.getClass();
            imageInfo.getClass();
            source.getClass();
            DecoderUtils.configureDecoder(imageDecoder);
            DecoderUtils.configureDecoderFallback(imageDecoder);
            return;
        }
        imageDecoder.getClass();
        imageInfo.getClass();
        source.getClass();
        BitmapUtils.validateImage(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight(), imageInfo.getMimeType());
        // Animated images fail with an IMAGE_LOAD_FAILED error before any decoder options are set.
        if (imageInfo.isAnimated()) {
            throw new NfcError("IMAGE_LOAD_FAILED", "Choose a still image.");
        }
        DecoderUtils.configureDecoder(imageDecoder);
        // Downsample large images based on their longer side.
        int sampleSize = Math.max(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight()) / 1500;
        // This uses integer division: a 4000 x 3000 image gives 4000 / 1500 = 2, while a longer
        // side under 3000 yields 0 or 1 and keeps full size.
        if (sampleSize > 1) {
            imageDecoder.setTargetSampleSize(sampleSize);
        }
    }
}
