/*
 * Turns an image into palette data for a multi-color e-ink panel and also implements a long list
 * of unrelated interface methods. The image path runs in order: loadImage fetches a Bitmap from a
 * resource name, an http(s) URL, a file path or a content URI; quantizeBitmap crops it to the
 * panel's orientation and maps every pixel to a palette index; transformImage optionally rotates
 * or mirrors the result; and packPanelData packs it into 2-bit panel bytes, while toPngDataUri
 * renders the same indices as a PNG preview. Those static helpers share no state beyond the fixed
 * preview color table. The instance methods mostly delegate to TypeSystemOps, and encode,
 * getReturnType and convertToNative switch on the final kind field chosen at construction.
 */
package unnamed;

import android.app.Activity;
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
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.events.EventDispatcher;

import expo.modules.kotlin.types.folly.FollyDynamicExtensionConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

/**
 * Every instance carries a kind code. The static image helpers ignore it, while encode,
 * getReturnType and convertToNative branch on it, so the preset TYPE_ instances differ only in
 * that number.
 */
public final class EinkImageProcessor implements TypeSystemOperations, EventDispatcher, DiagnosticSink, FlagHolder, QueryEvaluator, BundleSource, DensitySource, Listener, LifecycleHook, ResourceEncoder, RecoveryStrategy, ReturnValueConverter, DeclarationFilter, ScopeSink, LinkChannel {
    /**
     * Set once in a constructor and read only by the kind switches; any value a switch does not
     * list takes that switch's default branch.
     */
    public final int kind;
    public static EinkImageProcessor sInstance;
    public static HelperState sHelper;
    /**
     * Preset instances built during class initialisation, one per kind value; since kind is final,
     * their behavior never changes afterwards.
     */
    public static final EinkImageProcessor TYPE_1 = new EinkImageProcessor(1);
    public static final EinkImageProcessor TYPE_2 = new EinkImageProcessor(2);
    public static final EinkImageProcessor TYPE_3 = new EinkImageProcessor(3);
    /**
     * ARGB preview colors used only by toPngDataUri, indexed by the 2-bit palette index; a data
     * byte masked with 3 always lands in 0..3, so the array must keep exactly four entries.
     */
    public static final int[] PALETTE_COLORS = {-15000805, -1250332, -1654231, -3923158};
    public static final EinkImageProcessor TYPE_5 = new EinkImageProcessor(5);
    public static final EinkImageProcessor TYPE_6 = new EinkImageProcessor(6);
    public static final EinkImageProcessor TYPE_7 = new EinkImageProcessor(7);
    public static final EinkImageProcessor TYPE_8 = new EinkImageProcessor(8);
    public static final EinkImageProcessor TYPE_9 = new EinkImageProcessor(9);
    public static final EinkImageProcessor TYPE_10 = new EinkImageProcessor(10);
    public static final EinkImageProcessor TYPE_11 = new EinkImageProcessor(11);
    public static final EinkImageProcessor TYPE_12 = new EinkImageProcessor(12);
    public static final EinkImageProcessor TYPE_13 = new EinkImageProcessor(13);

    /**
     * The only constructor that takes kind from the caller; the Configuration and
     * Registry/Environment constructors ignore their arguments and fix kind at 26 and 27.
     */
    public EinkImageProcessor(int kind) {
        this.kind = kind;
    }

    public EinkImageProcessor(Configuration configuration) {
        this.kind = 26;
    }

    public EinkImageProcessor(Registry registry, Environment environment) {
        this.kind = 27;
    }

    /**
     * Lazily creates the shared instance with kind 0 on the first call; synchronized so two
     * threads racing on the first call cannot each create one.
     */
    public static synchronized EinkImageProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new EinkImageProcessor(0);
        }
        return sInstance;
    }

    public static String toPngDataUri(DitheredImage ditheredImage) {
        int width = ditheredImage.width;
        int height = ditheredImage.height;
        // The data array is read row-major with one index per pixel, so it must hold at least
        // width*height bytes.
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        for (int i = 0; i < pixelCount; ++i) {
            // Masking with 3 keeps the low two bits, so any stored byte, even a negative one,
            // selects one of the four preview colors.
            int colorIndex = ditheredImage.data[i] & 3;
            pixels[i] = PALETTE_COLORS[colorIndex];
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Upscale 3x without filtering so the preview keeps hard pixel edges
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width * 3, height * 3, false);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // createScaledBitmap can return its source bitmap when no resize is needed, so the scaled
        // copy is recycled only when it is a separate object, avoiding a second recycle of the
        // same bitmap.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }
        bitmap.recycle();
        byte[] pngBytes = byteArrayOutputStream.toByteArray();
        // NO_WRAP keeps the Base64 text on one line, as a data URI requires; a 10x5 image yields a
        // 30x15 PNG here.
        return "data:image/png;base64," + Base64.encodeToString(pngBytes, Base64.NO_WRAP);
    }

    public static Bitmap loadImage(ReactApplicationContext reactApplicationContext, String source) throws NfcError {
        try {
            // A source with no colon and no leading slash is taken as a bundled resource name,
            // e.g. "logo"; absolute paths and anything with a scheme fall through to the checks
            // below.
            if (!StringsKt.contains(source, ":", false) && !StringsKt.startsWith(source, "/", false)) {
                return EinkImageProcessor.loadBundledImage(reactApplicationContext, source);
            }
            // http and https sources are streamed with URL.openStream and decoded in one pass;
            // other schemes leave this try block and are handled as URIs further down.
            if (StringsKt.startsWith(source, "http://", false) || StringsKt.startsWith(source, "https://", false)) {
                InputStream inputStream = new URL(source).openStream();
                Bitmap bitmap;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // inScaled false stops BitmapFactory from applying density scaling, so the
                    // bitmap keeps the source's own pixel size for quantizeBitmap.
                    options.inScaled = false;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    if (bitmap == null) {
                        throw new IllegalArgumentException("Cannot decode image");
                    }
                } catch (Throwable throwable) {
                    // On any failure the stream is closed through CloseableKt.closeFinally with the
                    // failure passed in, then rethrown so the outer catch can wrap it.
                    CloseableKt.closeFinally(inputStream, throwable);
                    throw throwable;
                }
                CloseableKt.closeFinally(inputStream, null);
                return bitmap;
            }
        } catch (NfcError nfcError) {
            throw nfcError;
        } catch (Exception exception) {
            String message = "Could not load image: " + exception.getMessage();
            throw new NfcError("IMAGE_LOAD_FAILED", message, exception);
        }
        // A leading slash means a plain filesystem path, turned into a file URI; anything else,
        // such as a file or content URI string, is parsed as given.
        Uri uri = StringsKt.startsWith(source, "/", false) ? Uri.fromFile(new File(source)) : Uri.parse(source);
        try {
            // From API 28 ImageDecoder is used, reading file URIs straight from their path and
            // other URIs through the content resolver; the validating SizeLimitingHeaderListener
            // is passed as the decoder's header listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source decoderSource;
                if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                    String path = uri.getPath();
                    if (path == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    decoderSource = ImageDecoder.createSource(new File(path));
                } else {
                    decoderSource = ImageDecoder.createSource(reactApplicationContext.getContentResolver(), uri);
                }
                return ImageDecoder.decodeBitmap(decoderSource, new SizeLimitingHeaderListener(0));
            }
            // Older releases fall back to BitmapFactory on a stream opened the same two ways.
            InputStream inputStream;
            if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                String path = uri.getPath();
                if (path == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                File file = new File(path);
                inputStream = new FileInputStream(file);
            } else {
                inputStream = reactApplicationContext.getContentResolver().openInputStream(uri);
                // openInputStream can return null, which is reported with the source text in the
                // message.
                if (inputStream == null) {
                    throw new IllegalArgumentException("Cannot open ".concat(source));
                }
            }
            Bitmap bitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap == null) {
                    throw new IllegalArgumentException("Cannot decode image");
                }
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(inputStream, throwable);
                throw throwable;
            }
            // Closed here only on success; the failure path already closed the stream before
            // rethrowing.
            inputStream.close();
            return bitmap;
        } catch (NfcError nfcError) {
            throw nfcError;
        } catch (Exception exception) {
            String message = "Could not load image: " + exception.getMessage();
            throw new NfcError("IMAGE_LOAD_FAILED", message, exception);
        }
    }

    public static Bitmap loadBundledImage(ReactApplicationContext reactApplicationContext, String name) throws NfcError {
        Resources resources = reactApplicationContext.getResources();
        // Types are searched in this order and the first that has the name wins, so a drawable
        // shadows a raw or mipmap resource of the same name.
        String[] resourceTypes = new String[]{"drawable", "raw", "mipmap"};
        for (int i = 0; i < 3; ++i) {
            int identifier = resources.getIdentifier(name, resourceTypes[i], reactApplicationContext.getPackageName());
            // getIdentifier returns 0 when no resource of that name and type exists, so the loop
            // moves on to the next type.
            if (identifier != 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, identifier, options);
                if (bitmap != null) {
                    return bitmap;
                }
                // A resource that exists but cannot be decoded goes to Preconditions.fail rather
                // than trying the next type.
                Preconditions.fail("Cannot decode resource " + name);
                return null;
            }
        }
        // Reached only when none of the three resource types contains the name.
        throw new NfcError("IMAGE_LOAD_FAILED", "Bundled image not found: " + name);
    }

    public static BorderStyle parseBorderStyle(String value) {
        // Lowercasing with Locale.ROOT makes "DOTTED" match on every device locale; unrecognised
        // values return null, and a null value throws NullPointerException on this line.
        String lowerCase = value.toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "solid":
                return BorderStyle.SOLID;
            case "dotted":
                return BorderStyle.DOTTED;
            case "dashed":
                return BorderStyle.DASHED;
            default:
                return null;
        }
    }

    /**
     * Deletes text around the cursor, widening the range so that any {@link EditSpan} it touches is
     * removed as a whole. Returns false when nothing was deleted.
     */
    public static boolean handleDeleteSurroundingText(EditableInputConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        // Acts only on a non-null editable with non-negative lengths and a collapsed cursor where
        // the selection start equals the end; a selected range or no selection returns false with
        // the text untouched.
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);
            if (start != -1 && end != -1 && start == end) {
                int deleteEnd;
                if (inCodePoints) {
                    // Step back over code points; a surrogate pair counts as one
                    int remainingBefore = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    scanBackward: {
                        // A cursor outside the text skips the scan and leaves start at -1, which
                        // makes the method return false.
                        if (start >= 0 && textLength >= start && remainingBefore >= 0) {
                            malformedBefore: while (true) {
                                boolean inPair = false;
                                while (true) {
                                    if (remainingBefore == 0) {
                                        break scanBackward;
                                    }
                                    // Running off the front of the text between code points clamps
                                    // start to 0, but running off it halfway through a surrogate
                                    // pair counts as malformed.
                                    if (--start < 0) {
                                        if (inPair) {
                                            break malformedBefore;
                                        }
                                        start = 0;
                                        break scanBackward;
                                    }
                                    // Example: in "ab😀" with the cursor at 4 and one code point
                                    // requested, index 3 is a low surrogate and sets inPair, index
                                    // 2 is the matching high surrogate, and start ends at 2 so
                                    // both chars go.
                                    char current = editable.charAt(start);
                                    if (inPair) {
                                        if (!Character.isHighSurrogate(current)) {
                                            break malformedBefore;
                                        }
                                        remainingBefore--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(current)) {
                                        remainingBefore--;
                                        continue;
                                    }
                                    // A high surrogate met first while moving backward has no low
                                    // half after it inside the scan, so the text is treated as
                                    // malformed.
                                    if (Character.isHighSurrogate(current)) {
                                        break malformedBefore;
                                    }
                                    inPair = true;
                                }
                            }
                        }
                        // Reached only through a malformed break or the failed bounds check; a
                        // normal finish jumps past this assignment.
                        start = -1;
                    }
                    // Step forward over code points; a surrogate pair counts as one
                    int remainingAfter = Math.max(afterLength, 0);
                    deleteEnd = editable.length();
                    scanForward: {
                        if (end >= 0 && deleteEnd >= end && remainingAfter >= 0) {
                            malformedAfter: while (true) {
                                boolean inPair = false;
                                while (true) {
                                    // All requested code points have been consumed, so the
                                    // deletion stops at the current end.
                                    if (remainingAfter == 0) {
                                        deleteEnd = end;
                                        break scanForward;
                                    }
                                    // Reaching the end of the text leaves deleteEnd at the text
                                    // length, unless a high surrogate is still waiting for its low
                                    // half.
                                    if (end >= deleteEnd) {
                                        if (inPair) {
                                            break malformedAfter;
                                        }
                                        break scanForward;
                                    }
                                    char current = editable.charAt(end);
                                    if (inPair) {
                                        if (!Character.isLowSurrogate(current)) {
                                            break malformedAfter;
                                        }
                                        remainingAfter--;
                                        end++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(current)) {
                                        remainingAfter--;
                                        end++;
                                        continue;
                                    }
                                    // A low surrogate met first while moving forward has no high
                                    // half before it within the scan, so the scan fails.
                                    if (Character.isLowSurrogate(current)) {
                                        break malformedAfter;
                                    }
                                    end++;
                                    inPair = true;
                                }
                            }
                        }
                        // Like the backward scan, only a malformed break or a failed bounds check
                        // reaches this.
                        deleteEnd = -1;
                    }
                    // A malformed surrogate on either side cancels the whole deletion.
                    if (start == -1 || deleteEnd == -1) {
                        return false;
                    }
                } else {
                    // In char mode the range is only clamped, e.g. cursor 3 with before 5 and
                    // after 2 in a 4-char text gives start 0 and deleteEnd 4.
                    start = Math.max(start - beforeLength, 0);
                    deleteEnd = Math.min(end + afterLength, editable.length());
                }
                // Deletion happens only when at least one EditSpan overlaps the range; with none,
                // nothing is removed and false is returned.
                EditSpan[] spans = editable.getSpans(start, deleteEnd, EditSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EditSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // The range grows to cover each span completely, so a span touched at one
                        // edge is removed whole instead of being split.
                        start = Math.min(spanStart, start);
                        deleteEnd = Math.max(spanEnd, deleteEnd);
                    }
                    // The widened bounds are clamped to the text once more before deleting.
                    int from = Math.max(start, 0);
                    int to = Math.min(deleteEnd, editable.length());
                    // The delete is bracketed by beginBatchEdit and endBatchEdit on the connection
                    // so it forms a single batch.
                    connection.beginBatchEdit();
                    editable.delete(from, to);
                    connection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scales the bitmap to fill the panel and maps every pixel to a palette index. Images that
     * already use only palette colors are converted exactly; others go through nearest-color
     * matching, optionally with error diffusion.
     */
    public static DitheredImage quantizeBitmap(Bitmap bitmap, int panelWidth, int panelHeight, DisplayPalette displayPalette, boolean dither) {
        // Each palette row is read as red, green and blue from its first three entries; the
        // indices written to the result point into this array.
        int[][] colors = displayPalette.colors;
        // The panel size is reoriented to suit the bitmap. A taller-than-wide bitmap gets the
        // short side as width, and any other bitmap (square included) gets the long side, so for a
        // 400x300 panel a 600x800 photo is processed at 300x400.
        int longSide = Math.max(panelWidth, panelHeight);
        int shortSide = Math.min(panelWidth, panelHeight);
        boolean portrait = bitmap.getHeight() > bitmap.getWidth();
        int width = portrait ? shortSide : longSide;
        int height = portrait ? longSide : shortSide;
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        // A bitmap already at the target size is read directly and skips resampling.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            // The canvas starts opaque white, so any transparency in the source shows white after
            // drawing.
            canvas.drawColor(Color.WHITE);
            float targetWidth = width;
            float scaleX = targetWidth / bitmap.getWidth();
            float targetHeight = height;
            // Taking the larger ratio makes the image cover the whole target and crops the
            // overflow equally from both sides. Example: 1000x600 into 400x300 gives ratios 0.4
            // and 0.5, so the scale is 0.5, the result is 500x300, and it is shifted left by 50.
            float scale = Math.max(scaleX, targetHeight / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((targetWidth - bitmap.getWidth() * scale) * 0.5f, (targetHeight - bitmap.getHeight() * scale) * 0.5f);
            Paint paint = new Paint();
            // Filtering and anti-aliasing smooth the resampled pixels before their colors are
            // matched.
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, matrix, paint);
            scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            scaledBitmap.recycle();
        }
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            int argb = pixels[i];
            int alpha = argb >>> 24 & 0xFF;
            int red = argb >>> 16 & 0xFF;
            int green = argb >>> 8 & 0xFF;
            int blue = argb & 0xFF;
            // Translucent pixels are blended over white. With alpha 128 and red 0, opacity is
            // about 0.502 and background is 127, so red becomes 127 after the +0.5 rounding.
            if (alpha < 255) {
                // Blend translucent pixels over white
                float opacity = alpha / 255.0f;
                float background = (1.0f - opacity) * 255.0f;
                reds[i] = EinkImageProcessor.clampChannel((int) (red * opacity + background + 0.5f));
                greens[i] = EinkImageProcessor.clampChannel((int) (green * opacity + background + 0.5f));
                blues[i] = EinkImageProcessor.clampChannel((int) (blue * opacity + background + 0.5f));
            } else {
                reds[i] = red;
                greens[i] = green;
                blues[i] = blue;
            }
        }
        // This first pass checks whether every pixel is already an exact palette color; the first
        // other color sets exactData to null and stops, sending the image to the matching path
        // below.
        byte[] exactData = new byte[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            int rgb = reds[i] << 16 | greens[i] << 8 | blues[i];
            int colorIndex;
            // Exact mapping: 0x000000 gives index 0 and 0xFFFFFF gives 1. 0xFF0000 gives 2 for
            // BWR_3COLOR and 3 for BWRY_4COLOR. 0xFFC000 or 0xFFFF00 give 2, but only
            // for BWRY_4COLOR.
            if (rgb != 0) {
                if (rgb != 0xFF0000) {
                    if (rgb != 0xFFC000 && rgb != 0xFFFF00) {
                        if (rgb != 0xFFFFFF) {
                            exactData = null;
                            break;
                        }
                        colorIndex = 1;
                    } else {
                        if (displayPalette != DisplayPalette.BWRY_4COLOR) {
                            exactData = null;
                            break;
                        }
                        colorIndex = 2;
                    }
                } else {
                    if (displayPalette == DisplayPalette.BWR_3COLOR) {
                        colorIndex = 2;
                    } else {
                        if (displayPalette != DisplayPalette.BWRY_4COLOR) {
                            exactData = null;
                            break;
                        }
                        colorIndex = 3;
                    }
                }
            } else {
                colorIndex = 0;
            }
            exactData[i] = (byte) colorIndex;
        }
        if (exactData != null) {
            // The exact result is built with the flag true and the matched result below with
            // false; transformImage copies this flag unchanged.
            return new DitheredImage(width, height, exactData, true);
        }
        byte[] data;
        // Error diffusion walks pixels in row order and pushes one eighth of each pixel's error to
        // its right, lower-left, lower and lower-right neighbours. The channel arrays are changed
        // in place, so later pixels are matched on their adjusted values.
        if (dither) {
            data = new byte[pixelCount];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    int red = EinkImageProcessor.clampChannel(reds[index]);
                    int green = EinkImageProcessor.clampChannel(greens[index]);
                    int blue = EinkImageProcessor.clampChannel(blues[index]);
                    int nearest = EinkImageProcessor.nearestPaletteIndex(colors, red, green, blue);
                    data[index] = (byte) nearest;
                    int[] chosen = colors[nearest];
                    // The shift is arithmetic and floors the result: red 200 matched to 255 gives
                    // -55 >> 3 = -7, while an error of +55 gives 6.
                    int redError = red - chosen[0] >> 3;
                    int greenError = green - chosen[1] >> 3;
                    int blueError = blue - chosen[2] >> 3;
                    // A zero error in all three channels skips the neighbour updates.
                    if (redError != 0 || greenError != 0 || blueError != 0) {
                        int nextX = x + 1;
                        // Each neighbour is updated only if it lies inside the image, so pixels on
                        // the right, left and bottom edges drop the share that would fall outside.
                        if (nextX < width) {
                            EinkImageProcessor.diffuseError(reds, redError, greens, greenError, blues, blueError, index + 1);
                        }
                        int nextY = y + 1;
                        if (nextY < height) {
                            int previousX = x - 1;
                            if (previousX >= 0) {
                                EinkImageProcessor.diffuseError(reds, redError, greens, greenError, blues, blueError, nextY * width + previousX);
                            }
                            int nextRow = nextY * width;
                            EinkImageProcessor.diffuseError(reds, redError, greens, greenError, blues, blueError, nextRow + x);
                            if (nextX < width) {
                                EinkImageProcessor.diffuseError(reds, redError, greens, greenError, blues, blueError, nextRow + nextX);
                            }
                        }
                    }
                }
            }
        } else {
            data = new byte[pixelCount];
            for (int i = 0; i < pixelCount; i++) {
                // Without dithering, each pixel maps independently to its nearest palette color.
                data[i] = (byte) EinkImageProcessor.nearestPaletteIndex(colors, reds[i], greens[i], blues[i]);
            }
        }
        return new DitheredImage(width, height, data, false);
    }

    /**
     * Uses squared RGB distance with no square root. The strict less-than keeps the lowest index
     * on ties, an empty palette returns 0, and the largest possible sum, 3*255*255 = 195075, fits
     * easily in an int.
     */
    public static int nearestPaletteIndex(int[][] colors, int red, int green, int blue) {
        int count = colors.length;
        int bestDistance = Integer.MAX_VALUE;
        int bestIndex = 0;
        for (int i = 0; i < count; ++i) {
            int[] color = colors[i];
            int redDelta = red - color[0];
            int greenDelta = green - color[1];
            int blueDelta = blue - color[2];
            int distance = blueDelta * blueDelta + (greenDelta * greenDelta + redDelta * redDelta);
            if (distance < bestDistance) {
                bestIndex = i;
                bestDistance = distance;
            }
        }
        return bestIndex;
    }

    /**
     * Adds the error to one pixel's three channels and clamps each to 0..255, so repeated
     * diffusion cannot push a channel outside byte range.
     */
    public static final void diffuseError(int[] reds, int redError, int[] greens, int greenError, int[] blues, int blueError, int index) {
        reds[index] = EinkImageProcessor.clampChannel(reds[index] + redError);
        greens[index] = EinkImageProcessor.clampChannel(greens[index] + greenError);
        blues[index] = EinkImageProcessor.clampChannel(blues[index] + blueError);
    }

    public static int clampChannel(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > 255) {
            value = 255;
        }
        return value;
    }

    public static DitheredImage transformImage(DitheredImage ditheredImage, boolean rotate180, boolean mirror) {
        // With neither flag set, the same instance is returned rather than a copy.
        if (!rotate180 && !mirror) {
            return ditheredImage;
        }
        int width = ditheredImage.width;
        int height = ditheredImage.height;
        // Width and height stay the same; only the pixel positions move.
        byte[] data = new byte[width * height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int sourceX = x;
                int sourceY = y;
                // rotate180 reads from the diagonally opposite pixel, and mirror then flips the
                // column again, so both flags together give a vertical flip. With width 4, x 0
                // maps to column 3 after rotation and back to 0 after mirroring.
                if (rotate180) {
                    sourceX = width - 1 - x;
                    sourceY = height - 1 - y;
                }
                if (mirror) {
                    sourceX = width - 1 - sourceX;
                }
                data[y * width + x] = ditheredImage.data[sourceY * width + sourceX];
            }
        }
        return new DitheredImage(width, height, data, ditheredImage.exactPalette);
    }

    /**
     * Packs the image into the panel's buffer layout: four 2-bit pixels per byte, rows from the
     * last one up, with short rows padded with index 1.
     */
    public static byte[] packPanelData(DitheredImage ditheredImage, int panelWidth, int panelHeight, DisplayPalette displayPalette) {
        byte[] data = ditheredImage.data;
        int width = ditheredImage.width;
        int height = ditheredImage.height;
        // The image must match the panel in one orientation or the other: for a 400x300 panel,
        // both 400x300 and 300x400 pass, and anything else throws.
        if ((width != panelWidth || height != panelHeight) && (width != panelHeight || height != panelWidth)) {
            String message = new StringBuilder("Image ").append(width).append("x").append(height).append(" does not match panel ").append(panelWidth).append("x").append(panelHeight).toString();
            throw new IllegalArgumentException(message);
        }
        if (width != panelWidth || height != panelHeight) {
            // Rotate a transposed image onto the panel orientation
            byte[] rotated = new byte[panelWidth * panelHeight];
            // A swapped-orientation image is turned clockwise. Source pixel (x, y) lands at row x,
            // column panelWidth-1-y, so its top-left corner becomes the panel's top-right.
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    rotated[x * panelWidth + (panelWidth - 1 - y)] = data[y * width + x];
                }
            }
            data = rotated;
        }
        // Only a 400x300 BWRY_4COLOR panel is emitted row by row; every other panel is emitted
        // column by column, each output line holding one panel column.
        boolean transposed = panelWidth == 400 && panelHeight == 300 && displayPalette == DisplayPalette.BWRY_4COLOR;
        int rows = transposed ? panelHeight : panelWidth;
        int columns = transposed ? panelWidth : panelHeight;
        // Rounds up to whole bytes: 300 columns need 75 bytes per line, while 301 would need 76
        // with three padding pixels. A 400x300 panel packs to 30000 bytes in either layout.
        int bytesPerRow = (columns + 3) / 4;
        byte[] packed = new byte[rows * bytesPerRow];
        int offset = 0;
        // Output lines run from the last index down. Combined with the index arithmetic below, the
        // default layout emits panel columns from x = 0 rightward, each listing rows from y = 0.
        // The row-wise layout emits rows from y = 0 downward, each read from right to left.
        for (int row = rows - 1; -1 < row; row--) {
            for (int group = 0; group < bytesPerRow; group++, offset++) {
                int packedByte = 0;
                for (int slot = 0; slot < 4; slot++) {
                    // Shifting before each OR leaves slot 0 in the top two bits, so pixels 0..3
                    // occupy bits 7-6, 5-4, 3-2 and 1-0.
                    int shifted = packedByte << 2;
                    int column = group * 4 + slot;
                    int colorIndex;
                    if (column >= columns) {
                        // Positions past the end of a line are padded with index 1, which is the
                        // index the exact conversion gives pure white.
                        colorIndex = 1;
                    } else {
                        int sourceRow;
                        int sourceColumn;
                        if (transposed) {
                            sourceColumn = column;
                            sourceRow = panelHeight - 1 - row;
                        } else {
                            sourceColumn = row;
                            sourceRow = column;
                        }
                        // Masking with 3 keeps each value to two bits so it cannot spill into the
                        // neighbouring slot.
                        colorIndex = data[sourceRow * panelWidth + (panelWidth - 1 - sourceColumn)] & 3;
                    }
                    packedByte = shifted | colorIndex;
                }
                packed[offset] = (byte) packedByte;
            }
        }
        return packed;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public ArgumentListRef asArgumentList(SimpleTypeRef type) {
        return TypeSystemOps.asArgumentList(type);
    }

    @Override
    public TypeParameterRef getParameter(TypeConstructorRef constructor, int index) {
        return TypeSystemOps.getParameter(constructor, index);
    }

    @Override
    public TypeArgumentsView typeArgumentsOf(SimpleTypeRef type) {
        return TypeSystemOps.typeArgumentsOf(this, type);
    }

    @Override
    public TypeArgumentRef projectionOf(CapturedConstructor constructor) {
        return TypeSystemOps.projectionOf(constructor);
    }

    @Override
    public UnwrappedTypeRef createFlexibleType(PlainType lowerBound, PlainType upperBound) {
        return TypeSystemOps.createFlexibleType(this, lowerBound, upperBound);
    }

    @Override
    public boolean isDenotable(TypeConstructorRef constructor) {
        return TypeSystemOps.isDenotable(constructor);
    }

    @Override
    public TypeRef makeNotNull(TypeRef type) {
        return TypeSystemOps.makeNotNull(this, type);
    }

    @Override
    public boolean areEqualConstructors(TypeConstructorRef first, TypeConstructorRef second) {
        return TypeSystemOps.areEqualConstructors(first, second);
    }

    /**
     * Every item is reported as unhandled; onItemChanged likewise ignores changes.
     */
    @Override
    public boolean isHandled(Item item) {
        return false;
    }

    @Override
    public boolean isNotNullClassType(SimpleTypeRef type) {
        // True only when the constructor is a class constructor and the simple type itself is not
        // nullable.
        return TypeSystemOps.isClassConstructor(typeConstructorOf(type)) && !TypeSystemOps.isNullableSimple(type);
    }

    @Override
    public Set possibleTypes(SimpleTypeRef type) {
        return TypeSystemOps.possibleTypes(this, type);
    }

    @Override
    public boolean isCapturedType(SimpleTypeRef type) {
        ConcreteType simpleType = TypeSystemOps.asSimpleType(type);
        // True when the type has a simple form that, after dropping any definitely-not-null
        // wrapper, converts to a captured type; a type without a simple form gives false.
        return (simpleType != null ? TypeSystemOps.asCapturedType(this, unwrapNotNull(simpleType)) : null) != null;
    }

    @Override
    public boolean hasDenotableConstructor(SimpleTypeRef type) {
        return TypeSystemOps.isDenotable(TypeSystemOps.typeConstructor(type));
    }

    @Override
    public boolean hasFlexibleNullability(UnwrappedTypeRef type) {
        // True when a flexible type's bounds differ in marked nullability; a non-flexible type
        // compares its own simple form on both sides.
        return TypeSystemOps.isMarkedNullable(lowerBoundIfFlexible(type)) != TypeSystemOps.isMarkedNullable(upperBoundIfFlexible(type));
    }

    @Override
    public TypeArgumentRef getArgumentOrNull(SimpleTypeRef type, int index) {
        // Out-of-range indices, negatives included, return null instead of reaching getArgument.
        if (index >= 0 && index < TypeSystemOps.argumentCount(type)) {
            return TypeSystemOps.getArgument(type, index);
        }
        return null;
    }

    @Override
    public boolean isPlaceholderType(TypeRef type) {
        return type instanceof PlaceholderType;
    }

    @Override
    public ConcreteType lowerBound(FlexibleTypeRef type) {
        return TypeSystemOps.lowerBound(type);
    }

    /**
     * Each call creates its own single-thread executor for the new DiskCache; settings and limits
     * are assembled from the matching config fields.
     */
    public DiskCache createDiskCache(DiskCacheConfig config) {
        DiskCacheSettings settings = new DiskCacheSettings(config.name, config.version, config.directory, config.logger);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        DiskCacheLimits limits = new DiskCacheLimits(config.maxSize, config.minSize, config.timeout);
        return new DiskCache(settings, config.store, limits, config.listener, config.logger, executorService);
    }

    @Override
    public void validateSimpleType(SimpleTypeRef type) {
        TypeSystemOps.validateSimpleType(type);
    }

    @Override
    public boolean isStarProjection(TypeArgumentRef argument) {
        return TypeSystemOps.isStarProjection(argument);
    }

    @Override
    public ConcreteType upperBound(FlexibleTypeRef type) {
        return TypeSystemOps.upperBound(type);
    }

    public void loadLibraryWithRecovery(int flags, String path) {
        LoadListener[] listeners = LoaderListeners.listeners.get();
        if (listeners != null && listeners.length > 0) {
            LoadListener listener = listeners[0];
            throw null;
        }
        try {
            System.load(path);
        } finally {
            LoadListener[] currentListeners = LoaderListeners.listeners.get();
            if (currentListeners != null && currentListeners.length > 0) {
                LoadListener listener = currentListeners[0];
                throw null;
            }
        }
    }

    @Override
    public FlexibleTypeRef asFlexibleType(TypeRef type) {
        return TypeSystemOps.asFlexibleType(type);
    }

    @Override
    public ConcreteType lowerBoundIfFlexible(TypeRef type) {
        // Prefers the lower bound of a flexible type; any other type, or a flexible type whose
        // lower bound is null, falls back to its simple form, which may itself be null.
        FlexibleTypeRef flexibleType = TypeSystemOps.asFlexibleType(type);
        if (flexibleType != null) {
            ConcreteType lowerBound = TypeSystemOps.lowerBound(flexibleType);
            if (lowerBound != null) {
                return lowerBound;
            }
        }
        return TypeSystemOps.asSimpleType(type);
    }

    /**
     * Returns a nullable form for simple types and the type unchanged otherwise, including when
     * withNullability returns null.
     */
    public TypeRef makeNullableIfSimple(TypeRef type) {
        ConcreteType simpleType = TypeSystemOps.asSimpleType(type);
        if (simpleType != null) {
            ConcreteType nullableType = TypeSystemOps.withNullability(simpleType, true);
            if (nullableType != null) {
                return nullableType;
            }
        }
        return type;
    }

    @Override
    public UnwrappedTypeRef capturedLowerType(CapturedTypeRef type) {
        return TypeSystemOps.capturedLowerType(type);
    }

    @Override
    public TypeConstructorImpl typeConstructorOf(TypeRef type) {
        // Takes the constructor of the simple form, or of the lower bound when the type has no
        // simple form.
        ConcreteType simpleType = TypeSystemOps.asSimpleType(type);
        return TypeSystemOps.typeConstructor(simpleType == null ? lowerBoundIfFlexible(type) : simpleType);
    }

    public TypeCheckState newTypeCheckState() {
        // Each call creates a new TypeCheckState bound to this instance.
        return TypeCheckStates.create(false, this, null, 24);
    }

    @Override
    public Collection supertypes(TypeConstructorRef constructor) {
        return TypeSystemOps.supertypes(constructor);
    }

    public PlainType unwrapNotNull(SimpleTypeRef type) {
        // Strips a definitely-not-null wrapper when one is present; otherwise the type is cast to
        // PlainType, which throws ClassCastException for any other kind of type.
        NotNullTypeWrapper wrapper = TypeSystemOps.asNotNullType(type);
        if (wrapper != null) {
            ConcreteType original = wrapper.original;
            if (original != null) {
                return original;
            }
        }
        return (PlainType) type;
    }

    @Override
    public boolean isIntersection(TypeConstructorRef constructor) {
        return TypeSystemOps.isIntersection(constructor);
    }

    @Override
    public ConcreteType lowerBoundOf(FlexibleTypeRef type) {
        return TypeSystemOps.lowerBound(type);
    }

    @Override
    public TypeConstructorImpl simpleTypeConstructor(SimpleTypeRef type) {
        return TypeSystemOps.typeConstructor(type);
    }

    @Override
    public CapturedConstructorRef capturedConstructorOf(CapturedTypeRef type) {
        return TypeSystemOps.capturedConstructorOf(type);
    }

    @Override
    public boolean isDefinitelyNotNull(TypeRef type) {
        ConcreteType simpleType = TypeSystemOps.asSimpleType(type);
        // True only for simple types wrapped as definitely-not-null.
        return (simpleType != null ? TypeSystemOps.asNotNullType(simpleType) : null) != null;
    }

    @Override
    public boolean isIntegerLiteralConstructor(TypeConstructorRef constructor) {
        return TypeSystemOps.isIntegerLiteral(constructor);
    }

    @Override
    public UnwrappedTypeRef unwrap(TypeRef type) {
        return TypeSystemOps.unwrap(type);
    }

    @Override
    public ConcreteType toConcreteType(SimpleTypeRef type) {
        return TypeSystemOps.toConcreteType(type);
    }

    @Override
    public void onItemChanged(Item item, boolean changed) {
    }

    @Override
    public ConcreteType asSimpleType(TypeRef type) {
        return TypeSystemOps.asSimpleType(type);
    }

    @Override
    public boolean encode(Object data, File file, EncodeOptions options) {
        // Kind 16 writes a ByteBuffer to the file as is. Every other kind treats data as a handle
        // to an AnimatedDrawable and writes a read-only view of its decoder's raw data, which
        // leaves the original buffer's position alone. An IOException is logged only when that
        // tag's level is enabled, and the method returns false.
        switch (kind) {
            case 16: {
                ByteBuffer buffer = (ByteBuffer) data;
                boolean written;
                try {
                    BufferFiles.writeToFile(buffer, file);
                    written = true;
                } catch (IOException e) {
                    if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                        Log.d("ByteBufferEncoder", "Failed to write data", e);
                    }
                    written = false;
                }
                return written;
            }
            default: {
                AnimatedDrawable drawable = (AnimatedDrawable) ((ResourceHandle) data).get();
                boolean written;
                try {
                    BufferFiles.writeToFile(drawable.state.frameLoader.decoder.rawData.asReadOnlyBuffer(), file);
                    written = true;
                } catch (IOException e) {
                    if (Log.isLoggable("GifEncoder", Log.WARN)) {
                        Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
                    }
                    written = false;
                }
                return written;
            }
        }
    }

    @Override
    public boolean recoverMissingLibraries(UnsatisfiedLinkError error, LoaderPath[] loaderPaths) {
        // Only SoLoaderLinkError starts recovery; any other link error returns false at once.
        if (!(error instanceof SoLoaderLinkError)) {
            return false;
        }
        Log.e("SoLoader", "Checking /data/data missing libraries.");
        boolean recovered = false;
        for (LoaderPath loaderPath : loaderPaths) {
            // Backup paths are skipped. In each unpacking path, the first library missing from its
            // so directory triggers prepare(2) and ends that path's scan.
            if (loaderPath instanceof UnpackingLoaderPath && !(loaderPath instanceof BackupLoaderPath)) {
                UnpackingLoaderPath unpackingPath = (UnpackingLoaderPath) loaderPath;
                try {
                    for (LibraryEntry entry : unpackingPath.getLibraries()) {
                        String libraryName = entry.name;
                        File file = new File(unpackingPath.soDirectory, libraryName);
                        if (!file.exists()) {
                            file = null;
                        }
                        if (file == null) {
                            Log.e("SoLoader", "Missing " + entry.name + " from " + unpackingPath.getName() + ", will force prepare.");
                            unpackingPath.prepare(2);
                            recovered = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception aborts the whole recovery with false, even after an earlier
                    // path was already re-prepared.
                    Log.e("SoLoader", "Encountered an exception while recovering from /data/data failure ", e);
                    return false;
                }
            }
        }
        // True when at least one path was re-prepared.
        if (recovered) {
            Log.e("SoLoader", "Successfully recovered from /data/data disk failure.");
            return true;
        }
        Log.e("SoLoader", "No libraries missing from unpacking so paths while recovering /data/data failure");
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public void connect() {
        // Thrown through sneakyThrow, so the checked IOException escapes a method with no throws
        // clause; transceive below fails the same way, and isConnected reports false.
        throw sneakyThrow(new IOException("no link"));
    }

    @Override
    public UnwrappedTypeRef argumentType(TypeArgumentRef argument) {
        return TypeSystemOps.argumentType(this, argument);
    }

    @Override
    public CapturedTypeRef asCapturedSimpleType(SimpleTypeRef type) {
        return TypeSystemOps.asCapturedType(this, unwrapNotNull(type));
    }

    @Override
    public void validateTypeArguments(SimpleTypeRef type) {
        TypeSystemOps.validateTypeArguments(type);
    }

    @Override
    public boolean isAnyConstructor(TypeConstructorRef constructor) {
        return TypeSystemOps.isAnyConstructor(constructor);
    }

    @Override
    public int parameterCount(TypeConstructorRef constructor) {
        return TypeSystemOps.parameterCount(constructor);
    }

    @Override
    public void onEvent(EventArgument eventArgument) {
    }

    @Override
    public boolean dependsOnConstructor(TypeParameterRef parameter, TypeConstructorRef constructor) {
        return TypeSystemOps.dependsOnConstructor(parameter, constructor);
    }

    @Override
    public byte[] transceive(byte[] command) {
        throw sneakyThrow(new IOException("no link"));
    }

    @Override
    public ReturnKind getReturnType() {
        // Kind 5 maps to STRING, kind 6 to MAP, and every other kind to UNKNOWN; convertToNative
        // branches on the same two kinds.
        switch (kind) {
            case 5:
                return ReturnKind.STRING;
            case 6:
                return ReturnKind.MAP;
            default:
                return ReturnKind.UNKNOWN;
        }
    }

    @Override
    public float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public ConcreteType simpleTypeOf(TypeHolder holder) {
        return TypeSystemOps.asSimpleType(holder);
    }

    @Override
    public int argumentCountOf(TypeRef type) {
        return TypeSystemOps.argumentCount(type);
    }

    @Override
    public boolean isCapturedNotNull(CapturedTypeRef type) {
        return TypeSystemOps.isCapturedNotNull(type);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isCapturedTypeImpl(CapturedTypeRef type) {
        return type instanceof CapturedTypeImpl;
    }

    @Override
    public boolean isClassTypeConstructor(TypeConstructorRef constructor) {
        return TypeSystemOps.isClassConstructor(constructor);
    }

    @Override
    public ConcreteType upperBoundIfFlexible(TypeRef type) {
        FlexibleTypeRef flexibleType = TypeSystemOps.asFlexibleType(type);
        if (flexibleType != null) {
            ConcreteType upperBound = TypeSystemOps.upperBound(flexibleType);
            if (upperBound != null) {
                return upperBound;
            }
        }
        return TypeSystemOps.asSimpleType(type);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isSingleClassifierType(SimpleTypeRef type) {
        return TypeSystemOps.isSingleClassifierType(type);
    }

    @Override
    public boolean isDefinitelyNotNullSimple(SimpleTypeRef type) {
        return TypeSystemOps.asNotNullType(type) != null;
    }

    @Override
    public void dispatchEvent(JsEvent jsEvent) {
        // The event is only logged by name and never delivered.
        ReactLogger.warn("BlackHoleEventDispatcher", "Trying to emit event to JS, but the React instance isn't ready. Event: " + jsEvent.getEventName());
    }

    @Override
    public List collectEntries(EntryOwner owner) {
        // Always returns the shared empty list; storeEntries ignores whatever it is given.
        return CollectionsKt.emptyList();
    }

    @Override
    public int argumentListSize(ArgumentListRef argumentList) {
        // Simple types report their own argument count and ArgumentList instances their size. Any
        // other input goes to TypeErrors.failWithType with its class name, and 0 is returned if
        // that call comes back.
        if (argumentList instanceof SimpleTypeRef) {
            return TypeSystemOps.argumentCount((TypeRef) argumentList);
        }
        if (argumentList instanceof ArgumentList) {
            return ((ArgumentList) argumentList).size();
        }
        StringBuilder builder = new StringBuilder("unknown type argument list type: ").append(argumentList);
        Class listClass = argumentList.getClass();
        TypeErrors.failWithType(builder, Reflection.getOrCreateKotlinClass(listClass).toString());
        return 0;
    }

    @Override
    public TypeArgumentRef argumentAt(ArgumentListRef argumentList, int index) {
        // PlainType inputs index their arguments directly and ArgumentList instances by list
        // position; other inputs go to TypeErrors.failWithType and yield null if that call
        // returns.
        if (argumentList instanceof PlainType) {
            return TypeSystemOps.getArgument((TypeRef) argumentList, index);
        }
        if (argumentList instanceof ArgumentList) {
            return ((ArgumentList) argumentList).get(index);
        }
        StringBuilder builder = new StringBuilder("unknown type argument list type: ").append(argumentList);
        Class listClass = argumentList.getClass();
        TypeErrors.failWithType(builder, Reflection.getOrCreateKotlinClass(listClass).toString());
        return null;
    }

    @Override
    public ConcreteType makeNotNullable(SimpleTypeRef type) {
        return TypeSystemOps.withNullability(type, false);
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public ConcreteType makeNullable(SimpleTypeRef type) {
        return TypeSystemOps.withNullability(type, true);
    }

    @Override
    public boolean isCommonFinalClassConstructor(TypeConstructorRef constructor) {
        return TypeSystemOps.isCommonFinalClass(constructor);
    }

    @Override
    public void inspectFlexible(TypeRef type) {
        TypeSystemOps.asFlexibleType(type);
    }

    @Override
    public VarianceKind varianceOf(TypeArgumentRef argument) {
        return TypeSystemOps.varianceOf(argument);
    }

    @Override
    public boolean isNothingConstructor(TypeConstructorRef constructor) {
        return TypeSystemOps.isNothingConstructor(constructor);
    }

    @Override
    public void storeEntries(EntryOwner owner, List entries) {
    }

    @Override
    public Object convertToNative(Object object) {
        // Kind 5 passes a byte array to FollyDynamicExtensionConverter.INSTANCE.put and passes
        // null through. Kind 6 accepts only null and calls Preconditions.throwUnsupported for
        // anything else. Other kinds return the object unchanged.
        switch (kind) {
            case 5: {
                byte[] bytes = (byte[]) object;
                return bytes != null ? FollyDynamicExtensionConverter.INSTANCE.put(bytes) : null;
            }
            case 6:
                if (object != null) {
                    Preconditions.throwUnsupported();
                }
                return null;
            default:
                return object;
        }
    }

    @Override
    public Outcome evaluate(Query query) {
        return Outcomes.DEFAULT;
    }

    @Override
    public CaptureMode captureModeOf(CapturedTypeRef type) {
        return TypeSystemOps.captureModeOf(type);
    }

    @Override
    public TypeArgumentRef argumentOf(TypeRef type, int index) {
        return TypeSystemOps.getArgument(type, index);
    }

    @Override
    public UnwrappedTypeRef intersectTypes(ArrayList types) {
        // An empty list goes to Preconditions.throwIllegalArgument, a single type is returned as
        // is, and longer lists are intersected.
        int size = types.size();
        if (size != 0) {
            if (size != 1) {
                ArrayList lowerBounds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(types, 10));
                boolean hasErrorType = false;
                boolean hasFlexibleType = false;
                // Collects each type's lower bound, a simple type being its own, while noting
                // error types and flexible types; a type that is neither simple nor flexible ends
                // in TypeErrors.unexpectedType.
                for (UnwrappedTypeRef type : (ArrayList<UnwrappedTypeRef>) types) {
                    hasErrorType = hasErrorType || ErrorTypes.isError(type);
                    ConcreteType lowerBound;
                    if (type instanceof ConcreteType) {
                        lowerBound = (ConcreteType) type;
                    } else {
                        if (!(type instanceof FlexibleTypeRef)) {
                            TypeErrors.unexpectedType();
                            return null;
                        }
                        lowerBound = ((FlexibleTypeRef) type).lowerBound;
                        hasFlexibleType = true;
                    }
                    lowerBounds.add(lowerBound);
                }
                // Any error type among the inputs makes the result an intersection-of-error-types
                // type carrying the list's text.
                if (hasErrorType) {
                    String[] arguments = {types.toString()};
                    return ErrorTypeFactory.createErrorType(ErrorKind.INTERSECTION_OF_ERROR_TYPES, arguments);
                }
                TypeIntersector intersector = TypeIntersector.DEFAULT;
                // Without flexible members, one intersection of the types themselves is enough.
                // Otherwise the result is flexible, bounded by the intersection of the lower
                // bounds and that of the upper bounds.
                if (!hasFlexibleType) {
                    return intersector.intersect(lowerBounds);
                }
                ArrayList upperBounds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(types, 10));
                for (UnwrappedTypeRef type : (ArrayList<UnwrappedTypeRef>) types) {
                    upperBounds.add(TypeConversions.upperIfFlexible(type));
                }
                return TypeConversions.flexibleType(intersector.intersect(lowerBounds), intersector.intersect(upperBounds));
            }
            return (UnwrappedTypeRef) CollectionsKt.single(types);
        }
        Preconditions.throwIllegalArgument("Expected some types");
        return null;
    }

    @Override
    public boolean acceptsMember(ClassDescriptorRef owner, MemberDescriptorRef member) {
        // Members carrying the AnnotationNames.MARKER annotation are rejected.
        return !member.getAnnotations().hasAnnotation(AnnotationNames.MARKER);
    }

    @Override
    public DynamicTypeRef asDynamicType(TypeRef type) {
        return TypeSystemOps.asDynamicType(type);
    }

    @Override
    public boolean isIntegerLiteralType(SimpleTypeRef type) {
        return TypeSystemOps.isIntegerLiteral(TypeSystemOps.typeConstructor(type));
    }

    @Override
    public ConcreteType upperBoundOf(FlexibleTypeRef type) {
        return TypeSystemOps.upperBound(type);
    }

    @Override
    public boolean hasDifferentBoundConstructors(TypeRef type) {
        // True when a type's lower and upper bound constructors differ; a non-flexible type
        // compares its simple form with itself.
        return !Intrinsics.areEqual(TypeSystemOps.typeConstructor(lowerBoundIfFlexible(type)), TypeSystemOps.typeConstructor(upperBoundIfFlexible(type)));
    }

    @Override
    public VarianceKind parameterVariance(TypeParameterRef parameter) {
        ProjectionVariance variance = parameter.getVariance();
        return TypeConversions.toVarianceKind(variance);
    }

    @Override
    public CapturedTypeRef asCapturedType(ConcreteType type) {
        return TypeSystemOps.asCapturedType(this, type);
    }

    @Override
    public int getEncodeStrategy(EncodeOptions options) {
        return 1;
    }

    @Override
    public boolean isMarkedNullable(TypeRef type) {
        return TypeSystemOps.isMarkedNullable(type);
    }

    @Override
    public boolean haveSameConstructor(SimpleTypeRef first, SimpleTypeRef second) {
        return TypeSystemOps.haveSameConstructor(first, second);
    }

    @Override
    public void recordConstructor(SimpleTypeRef type, TypeConstructorRef constructor) {
    }

    // Throws a checked exception from a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the method end.
        throw (T) thrown;
    }
}
