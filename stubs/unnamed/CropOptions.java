// Stand-in for the image cropper's options.
package unnamed;

public final class CropOptions {
    public int iconColor;
}
