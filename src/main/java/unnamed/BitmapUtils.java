/*
 * Turns images into packed 2-bit panel buffers. loadBitmap and loadBundledBitmap produce a Bitmap
 * from a bundled resource name, an http(s) URL, a file path or a content URI, and validateImage
 * checks type and size limits. convertBitmap scales a bitmap into the panel's orientation and
 * reduces it to palette indices, with optional error diffusion. transformBuffer flips the index
 * grid, and toDataUri renders it as a PNG preview. encodePanel rotates the grid to the panel's
 * native width and packs four pixels per byte, in the byte count computeBufferSize predicts; both
 * read the same resolveColorFlags flag, so they agree.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BitmapUtils {
    /**
     * MIME types validateImage accepts; any other type is rejected whatever the dimensions.
     */
    public static final Set SUPPORTED_MIME_TYPES = SetsKt.setOf(new String[]{"image/png", "image/jpeg", "image/webp"});

    // ARGB preview colors for the palette indices 0..3: black, white, yellow, red.
    public static final int[] PALETTE_ARGB = {
        0xFF1B1B1B,
        0xFFECEBE4,
        0xFFE6C229,
        0xFFC4232A,
    };

    /**
     * Returns palette indices on a grid whose orientation follows the source, not the order of the
     * buffer arguments; the exactPalette flag is true only when the fast path matched every pixel.
     */
    public static final DitheredImage convertBitmap(Bitmap source, int bufferWidth, int bufferHeight, DisplayPalette color, boolean dithering, boolean fit) {
        int[][] palette = color.colors;
        // The long and short panel sides are taken whatever the argument order. A source taller
        // than wide gets them swapped: a 296x128 buffer with a 600x800 source gives a 128x296
        // grid, while a square source stays landscape.
        int panelW = Math.max(bufferWidth, bufferHeight);
        int panelH = Math.min(bufferWidth, bufferHeight);
        boolean portrait = source.getHeight() > source.getWidth();
        int workW = portrait ? panelH : panelW;
        int workH = portrait ? panelW : panelH;
        int size = workW * workH;

        // Scale the source to cover or fit the panel, over a white background.
        int[] src = new int[size];
        // Equal sizes skip the canvas, so no resampling and no white fill happen then.
        if (source.getWidth() == workW && source.getHeight() == workH) {
            source.getPixels(src, 0, workW, 0, 0, workW, workH);
        } else {
            Bitmap resized = Bitmap.createBitmap(workW, workH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resized);
            canvas.drawColor(Color.WHITE);
            // Fit uses the smaller ratio, so the whole image shows with white margins; cover uses
            // the larger and crops. For a 296x128 grid and a 600x400 source, fit gives 0.32
            // (192x128, shifted 52 px right) and cover gives about 0.493 (296x197, shifted about
            // 35 px up).
            float scale = fit
                ? Math.min((float) workW / source.getWidth(), (float) workH / source.getHeight())
                : Math.max((float) workW / source.getWidth(), (float) workH / source.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Centres the scaled image; a negative offset on the cropped axis trims equally from
            // both sides.
            matrix.postTranslate(
                (workW - source.getWidth() * scale) * 0.5f,
                (workH - source.getHeight() * scale) * 0.5f);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(source, matrix, paint);
            resized.getPixels(src, 0, workW, 0, 0, workW, workH);
            // The temporary bitmap is released at once; only its pixels in src are kept.
            resized.recycle();
        }

        // Unpack to separate R/G/B channels, blending any transparency over white.
        int[] r = new int[size];
        int[] g = new int[size];
        int[] b = new int[size];
        for (int i = 0; i < size; i++) {
            int pixel = src[i];
            int a = (pixel >>> 24) & 0xFF;
            int red = (pixel >>> 16) & 0xFF;
            int green = (pixel >>> 8) & 0xFF;
            int blue = pixel & 0xFF;
            // Fully opaque pixels skip blending. For alpha 128 over pure black, 255 × 127/255 +
            // 0.5 gives 127.5, which truncates to 127.
            if (a < 0xFF) {
                float alpha = (float) a / (float) 0xFF;
                red = clampChannel((int) (red * alpha + (float) 0xFF * (1 - alpha) + 0.5f));
                green = clampChannel((int) (green * alpha + (float) 0xFF * (1 - alpha) + 0.5f));
                blue = clampChannel((int) (blue * alpha + (float) 0xFF * (1 - alpha) + 0.5f));
            }
            r[i] = red;
            g[i] = green;
            b[i] = blue;
        }

        // Fast path: every pixel is already a pure color the panel can show.
        // Emit those indices directly instead of matching them by RGB distance.
        byte[] identity = new byte[size];
        boolean exact = true;
        for (int i = 0; i < size; i++) {
            int idx;
            // Index mapping for exact colours: red maps to 2 on BWR_3COLOR and to 3 on
            // BWRY_4COLOR. Yellow and 0xFFC000 map to 2 only on BWRY_4COLOR. Any other colour drops to
            // the matching path below.
            switch ((r[i] << 16) | (g[i] << 8) | b[i]) {
                case 0x000000: idx = 0; break;
                case 0xFFFFFF: idx = 1; break;
                case 0xFF0000:
                    idx = color == DisplayPalette.BWR_3COLOR ? 2
                        : color == DisplayPalette.BWRY_4COLOR ? 3 : -1;
                    if (idx < 0) { exact = false; }
                    break;
                case 0xFFFF00:
                case 0xFFC000:
                    idx = color == DisplayPalette.BWRY_4COLOR ? 2 : -1;
                    if (idx < 0) { exact = false; }
                    break;
                default:
                    idx = -1;
                    exact = false;
                    break;
            }
            identity[i] = (byte) idx;
            // The scan stops at the first pixel without an exact index; the partly filled identity
            // array is then unused, and matching starts from the unpacked channels.
            if (!exact) { break; }
        }
        // transformBuffer carries this flag over to the buffers it makes.
        if (exact) { return new DitheredImage(workW, workH, identity, true); }

        // Map every pixel to its nearest palette entry.
        if (dithering) {
            // Error diffusion: the right, lower-left, lower and lower-right
            // neighbours each receive an eighth of the quantization error.
            byte[] out = new byte[size];
            // Pixels are visited row by row, left to right, so error only flows into pixels not
            // yet quantized; r, g and b are updated in place.
            for (int y = 0; y < workH; y++) {
                for (int x = 0; x < workW; x++) {
                    int i = y * workW + x;
                    int red = clampChannel(r[i]);
                    int green = clampChannel(g[i]);
                    int blue = clampChannel(b[i]);
                    int idx = nearestColorIndex(palette, red, green, blue);
                    out[i] = (byte) idx;
                    // The shift by 3 divides by eight, rounding toward negative infinity: a
                    // channel of 100 matched to an entry of 0 passes on 12, while a difference of
                    // -55 passes on -7. Four shares of one eighth carry half of each error in
                    // total.
                    int er = (red - palette[idx][0]) >> 3;
                    int eg = (green - palette[idx][1]) >> 3;
                    int eb = (blue - palette[idx][2]) >> 3;
                    // Positive differences below 8 round to 0, but any negative difference yields
                    // at least -1, so darker-than-matched pixels always spread some error.
                    if (er != 0 || eg != 0 || eb != 0) {
                        // The bounds checks keep edge pixels from writing past the grid; x > 0
                        // keeps the lower-left neighbour from landing on the last pixel of the
                        // current row.
                        if (x + 1 < workW) { addChannelError(r, er, g, eg, b, eb, i + 1); }
                        if (y + 1 < workH) {
                            if (x > 0) { addChannelError(r, er, g, eg, b, eb, i + workW - 1); }
                            addChannelError(r, er, g, eg, b, eb, i + workW);
                            if (x + 1 < workW) { addChannelError(r, er, g, eg, b, eb, i + workW + 1); }
                        }
                    }
                }
            }
            return new DitheredImage(workW, workH, out, false);
        }
        // Without dithering each pixel is matched on its own, so smooth gradients become flat
        // bands of one index.
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) nearestColorIndex(palette, r[i], g[i], b[i]);
        }
        return new DitheredImage(workW, workH, out, false);
    }

    // Add a quantization error to one pixel's channels, clamped.
    public static final void addChannelError(int[] r, int er, int[] g, int eg, int[] b, int eb, int at) {
        // Clamping after each addition keeps every stored channel in 0..255, even for a pixel that
        // collects error from several neighbours.
        r[at] = clampChannel(r[at] + er);
        g[at] = clampChannel(g[at] + eg);
        b[at] = clampChannel(b[at] + eb);
    }

    /**
     * Uses squared RGB distance; the strict < keeps the lowest index on ties, and an empty palette
     * returns 0. For (200, 200, 200) against entries (0, 0, 0) and (255, 255, 255), distances
     * 120000 and 9075 pick the second.
     */
    public static final int nearestColorIndex(int[][] palette, int r, int g, int b) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - palette[i][0];
            int dg = g - palette[i][1];
            int db = b - palette[i][2];
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    public static final int clampChannel(int value) {
        if (value < 0) { return 0; }
        if (value > 255) { return 255; }
        return value;
    }

    /**
     * Searches drawable, raw and then mipmap, and the first match wins. Throws
     * IllegalStateException when the resource exists but cannot be decoded.
     */
    public static final Bitmap loadBundledBitmap(ReactApplicationContext reactApplicationContext, String name) throws NfcError {
        Resources resources = reactApplicationContext.getResources();
        int id = 0;
        String[] folderArray = {"drawable", "raw", "mipmap"};
        for (String folder : folderArray) {
            id = resources.getIdentifier(name, folder, reactApplicationContext.getPackageName());
            if (id != 0) {
                break;
            }
        }
        // id stays 0 only when all three folders miss, since getIdentifier returns 0 for no match.
        if (id == 0) {
            throw new NfcError("IMAGE_LOAD_FAILED", "Bundled image not found: " + name);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 with inScaled off keeps the resource's stored pixel size instead of scaling it
        // to the screen density.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);
        if (bitmap == null) {
            Preconditions.fail("Cannot decode resource " + name);
        }
        return bitmap;
    }

    /**
     * Dispatches on the shape of source: plain names go to bundled resources, http and https are
     * streamed through BitmapFactory, and anything else becomes a file or content Uri. Failures
     * surface as NfcError with code IMAGE_LOAD_FAILED, and an NfcError raised inside passes
     * through unchanged.
     */
    public static final Bitmap loadBitmap(ReactApplicationContext reactApplicationContext, String source) {
        try {
            Uri uri;
            try {
                // Names without a scheme or a leading slash are bundled resources.
                if (!(StringsKt.contains(source, ":", false) || StringsKt.startsWith(source, "/", false))) {
                    return loadBundledBitmap(reactApplicationContext, source);
                }
                if (StringsKt.startsWith(source, "http://", false) || StringsKt.startsWith(source, "https://", false)) {
                    URL url = new URL(source);
                    InputStream stream = url.openStream();
                    Bitmap decoded;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inScaled = false;
                        decoded = BitmapFactory.decodeStream(stream, null, options);
                        if (decoded == null) {
                            throw new IllegalArgumentException("Cannot decode image");
                        }
                    } catch (Throwable throwable) {
                        // closeFinally closes the stream and attaches any close failure to the
                        // original throwable as suppressed, so the decode error is what
                        // propagates.
                        CloseableKt.closeFinally(stream, throwable);
                        throw throwable;
                    }
                    CloseableKt.closeFinally(stream, null);
                    return decoded;
                }
            } catch (NfcError e) {
                throw e;
            } catch (Exception e) {
                throw new NfcError("IMAGE_LOAD_FAILED", "Could not load image: " + e.getMessage(), e);
            }
            if (StringsKt.startsWith(source, "/", false)) {
                File file = new File(source);
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(source);
            }
            try {
                Bitmap bitmap;
                // API 28 and later decode through ImageDecoder; older versions use BitmapFactory
                // with the same ARGB_8888, unscaled options as the other paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source decoderSource;
                    if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                        String path = uri.getPath();
                        // A file Uri without a path part is turned into an
                        // IllegalArgumentException here, which the handler below wraps as
                        // NfcError.
                        if (path == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        decoderSource = ImageDecoder.createSource(new File(path));
                    } else {
                        decoderSource = ImageDecoder.createSource(reactApplicationContext.getContentResolver(), uri);
                    }
                    bitmap = ImageDecoder.decodeBitmap(decoderSource, new SizeLimitingHeaderListener(1));
                } else {
                    InputStream inputStream;
                    if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                        String path = uri.getPath();
                        if (path == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        inputStream = new FileInputStream(new File(path));
                    } else {
                        inputStream = reactApplicationContext.getContentResolver().openInputStream(uri);
                        if (inputStream == null) {
                            throw new IllegalArgumentException("Cannot open " + source);
                        }
                    }
                    Bitmap decoded;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inScaled = false;
                        decoded = BitmapFactory.decodeStream(inputStream, null, options);
                        if (decoded == null) {
                            throw new IllegalArgumentException("Cannot decode image");
                        }
                    } catch (Throwable throwable) {
                        CloseableKt.closeFinally(inputStream, throwable);
                        throw throwable;
                    }
                    inputStream.close();
                    bitmap = decoded;
                }
                return bitmap;
            } catch (Exception e) {
                if (e instanceof NfcError) {
                    throw e;
                }
                throw new NfcError("IMAGE_LOAD_FAILED", "Could not load image: " + e.getMessage(), e);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, including NfcError, without
            // declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the same instance when neither flag is set, otherwise a new buffer of equal size.
     * With both flags the two horizontal flips cancel, leaving a vertical flip: for width 4, x = 0
     * becomes 3 under rotation and 0 again under mirroring.
     */
    public static final DitheredImage transformBuffer(DitheredImage panelImage, boolean rotate180, boolean mirror) {
        if (!rotate180) {
            if (!mirror) {
                return panelImage;
            }
        }
        int width = panelImage.width;
        int height = panelImage.height;
        byte[] flipped = new byte[(width * height)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sourceX = x;
                int sourceY = y;
                if (rotate180) {
                    sourceX = (width - 1) - x;
                    sourceY = (height - 1) - y;
                }
                if (mirror) {
                    sourceX = (width - 1) - sourceX;
                }
                flipped[(y * width) + x] = panelImage.data[(sourceY * width) + sourceX];
            }
        }
        // Moving pixels does not change their indices, so exactPalette still holds.
        return new DitheredImage(width, height, flipped, panelImage.exactPalette);
    }

    /**
     * Maps each index through PALETTE_ARGB, enlarges the picture threefold and returns a base64
     * PNG data URI; a 296x128 buffer yields an 888x384 PNG.
     */
    public static final String toDataUri(DitheredImage panelImage, DisplayPalette panelColor) {
        int width = panelImage.width;
        int height = panelImage.height;
        int size = width * height;
        int[] pixels = new int[size];
        for (int i = 0; i < size; i++) {
            // Masks to 0..3 so each byte indexes the four preview colours. The three-colour
            // palette keeps red at index 2, which takes the red preview colour, not the yellow.
            int index = panelImage.data[i] & 3;
            pixels[i] = PALETTE_ARGB[panelColor == DisplayPalette.BWR_3COLOR && index == 2 ? 3 : index];
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // With filtering off, each panel pixel becomes a sharp 3x3 block rather than a blurred
        // one.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width * 3, height * 3, false);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // The identity check avoids recycling one object twice if createScaledBitmap hands back
        // its input.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }
        bitmap.recycle();
        return "data:image/png;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Only the first flag varies: it is true just for a 400x300 panel with BWRY_4COLOR, and
     * computeBufferSize and encodePanel read it to swap the roles of lines and columns. The other
     * two values are fixed.
     */
    public static final FlagTriple resolveColorFlags(int width, int height, DisplayPalette panelColor) {
        return new FlagTriple(width == 400 && height == 300 && panelColor == DisplayPalette.BWRY_4COLOR, true, false);
    }

    /**
     * Every failure raises the same message. The area is computed in long so width × height cannot
     * wrap around; 6000x5000 passes the side limit, but its 30,000,000 pixels exceed the area
     * limit.
     */
    public static final void validateImage(int width, int height, String mimeType) throws NfcError {
        if (!CollectionsKt.contains(SUPPORTED_MIME_TYPES, mimeType) || width <= 0 || height <= 0
                || Math.max(width, height) > 10 * 1000 || ((long) width) * ((long) height) > 25 * 1000 * 1000) {
            throw new NfcError("IMAGE_LOAD_FAILED", "Choose a PNG, JPEG or WebP up to 25 megapixels and 10,000 pixels on each side.");
        }
    }

    /**
     * Each line needs ceil(length / 4) bytes at 2 bits per pixel: 296x128 without transposing
     * gives 296 lines of 32 bytes, 9472 in all; 400x300 with BWRY_4COLOR gives 300 lines of 100
     * bytes, 30000. encodePanel allocates the same count for the same panel.
     */
    public static final int computeBufferSize(int width, int height, DisplayPalette panelColor) {
        boolean transpose = resolveColorFlags(width, height, panelColor).first;
        int lines = transpose ? height : width;
        int length = transpose ? width : height;
        return (length + 3) / 4 * lines;
    }

    /**
     * Accepts the image in either orientation and throws IllegalArgumentException when its sides
     * are not the panel's sides.
     */
    public static final byte[] encodePanel(DitheredImage panelImage, int panelWidth, int panelHeight, DisplayPalette panelColor) {
        if ((panelImage.width == panelWidth && panelImage.height == panelHeight) || (panelImage.width == panelHeight && panelImage.height == panelWidth)) {
            byte[] pixels;
            byte[] rotated;
            // An image whose width equals panelHeight is turned a quarter turn clockwise: source
            // (x, y) lands at column panelWidth - 1 - y, row x, so its top-left pixel becomes the
            // top-right.
            if (panelImage.width != panelWidth || panelImage.height != panelHeight) {
                rotated = new byte[(panelWidth * panelHeight)];
                for (int y = 0; y < panelImage.height; y++) {
                    for (int x = 0; x < panelImage.width; x++) {
                        rotated[(((panelWidth - 1) - y) + (x * panelWidth))] = panelImage.data[(x + (y * panelImage.width))];
                    }
                }
                pixels = rotated;
            } else {
                pixels = panelImage.data;
            }
            boolean transpose = resolveColorFlags(panelWidth, panelHeight, panelColor).first;
            int lpb = transpose ? panelHeight : panelWidth;
            int len = transpose ? panelWidth : panelHeight;
            int bpl = (len + 3) / 4;

            byte[] packedBytes = new byte[(lpb * bpl)];

            // Pack four 2-bit pixels per byte, starting from the last line; padding pixels are white.
            int bo = 0;
            // Without transposing, a line is one panel column: line panelWidth - 1 reads column 0,
            // so the leftmost column comes first, top row first within it. When transposed, a line
            // is a row, starting at row 0, read from the rightmost column leftward.
            for (int line = lpb - 1; -1 < line; line--) {
                for (int b = 0; b < bpl; b++) {
                    int packed = 0;
                    for (int bit = 0; bit < 4; bit++) {
                        // Shifting before the OR puts the first pixel in the top two bits, so
                        // indices 0, 1, 2, 3 pack to 0x1B.
                        packed <<= 2;
                        int pos = (b * 4) + bit;

                        packed |= (pos >= len) ? 1 : (pixels[((transpose ? ((panelHeight - 1) - line) : pos) * panelWidth) + ((panelWidth - 1) - (transpose ? pos : line))] & 3);

                    }
                    packedBytes[bo++] = (byte) packed;
                }
            }
            return packedBytes;
        }
        throw new IllegalArgumentException("Image " + panelImage.width + 'x' + panelImage.height + " does not match panel " + panelWidth + 'x' + panelHeight);
    }

    /**
     * The cast to T is erased, so the throwable is rethrown as it is with no throws clause; the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
