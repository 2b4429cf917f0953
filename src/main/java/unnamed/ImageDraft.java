package unnamed;

import android.graphics.Bitmap;

/**
 * The picture EzSignModule's prepare decoded for a custom-image write, kept with the source it came
 * from. startWrite with customImage takes it only for the same source; clearCustomDraft drops it.
 */
public final class ImageDraft {
    public final String source;
    public final Bitmap image;

    public ImageDraft(String source, Bitmap image) {
        this.source = source;
        this.image = image;
    }
}
