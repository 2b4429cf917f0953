/*
 * Tests the image pipeline from a loaded source to the packed panel bytes and compressed blocks.
 * The module-level tests go through call("preview") and call("prepare") and inspect the maps they
 * return, and the lower-level tests call EinkImageProcessor, BitmapUtils, RenderFactory and
 * LzoCodec directly. The helpers write PNGs into the app cache directory, build bitmaps in memory
 * and turn preview data URIs back into sets of colours. Because of those helpers, assertions
 * compare which palette colours appear, not exact pixels. The caching test depends on the module's
 * cache state, which clearImageCache resets.
 */
package ezsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import expo.modules.ezsign.WriteOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import unnamed.BitmapUtils;
import unnamed.DisplayPalette;
import unnamed.DitheredImage;
import unnamed.EinkImageProcessor;
import unnamed.EncodedImage;
import unnamed.ImageCache;
import unnamed.LzoCodec;
import unnamed.NfcTagModule;

public class ImageTest extends AppTest {
  /**
   * Opaque ARGB (0xAARRGGBB) black, white, red and yellow; quantizesExactNearestAndDithered shows
   * they map to indices 0, 1, 3 and 2 on the four-colour palette.
   */
  private static final int K = 0xFF000000, W = 0xFFFFFFFF, R = 0xFFFF0000, Y = 0xFFFFFF00;

  /**
   * Fills pixels in row-major order, cycling through colors by linear index. With width 300 and K,
   * W, pixel x,y gets colour (y*300+x) % 2, which is the parity of x because 300 is even, so the
   * columns alternate. The file is written into the cache directory and replaces any earlier file
   * of that name.
   */
  private File png(String name, int width, int height, int... colors) throws Exception {
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    for (int i = 0; i < width * height; i++) b.setPixel(i % width, i / width, colors[i % colors.length]);
    File f = new File(app.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    return f;
  }

  /**
   * createBitmap reads colors row-major and needs at least width*height entries.
   */
  private static Bitmap bitmap(int width, int height, int... colors) {
    return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
  }

  /** Decodes a preview data URI, checks its size and returns the set of its colours. */
  private static Set<Integer> colours(Object uri, int width, int height) {
    // Strips the fixed PNG data-URI prefix before decoding; a non-String uri fails with
    // ClassCastException.
    byte[] png = Base64.decode(((String) uri).substring("data:image/png;base64,".length()), 0);
    Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
    // Compared as a "WxH" string so that a failure shows both dimensions at once.
    assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
    int[] px = new int[width * height];
    b.getPixels(px, 0, width, 0, 0, width, height);
    Set<Integer> out = new HashSet<>();
    for (int p : px) out.add(p);
    return out;
  }

  /**
   * Maps palette indices to the colours EinkImageProcessor paints in previews, giving the expected
   * colour set for colours().
   */
  private static Set<Integer> preview(int... indices) {
    Set<Integer> out = new HashSet<>();
    for (int i : indices) out.add(EinkImageProcessor.PALETTE_COLORS[i]);
    return out;
  }

  @Test
  @SuppressWarnings("unchecked")
  public void previewOfPictureAndPattern() throws Exception {
    // A landscape gradient: quantized at 296x128, shown 3x in the four preview colours.
    int[] grad = new int[300 * 200];
    // Red rises with x from 0 at x=0 to 255 at x=299, and green rises with y from 0 to 255 at
    // y=199. Blue stays 0x80, so almost no pixel is a palette colour.
    for (int i = 0; i < grad.length; i++) grad[i] = 0xFF000080 | (i % 300 * 255 / 299) << 16 | (i / 300 * 255 / 199) << 8;
    Map<String, Object> p = (Map<String, Object>) call("preview", png("g.png", 300, 200, grad).getPath(), Map.of("dither", true)).value;
    // The 300x200 landscape source comes back as 296x128 and not exact, and the source size is
    // reported separately.
    assertEquals(Arrays.asList(296, 128, false, 300, 200),
        Arrays.asList(p.get("width"), p.get("height"), p.get("exactPalette"), p.get("sourceWidth"), p.get("sourceHeight")));
    // The preview is 3× the quantized size (888x384), and dithering the gradient uses all four
    // palette colours.
    assertEquals(preview(0, 1, 2, 3), colours(p.get("uri"), 888, 384));
    // A portrait red picture is exact; a file URI loads the same way.
    p = (Map<String, Object>) call("preview", "file://" + png("r.png", 100, 200, R).getPath(), Map.of()).value;
    assertEquals(true, p.get("exactPalette"));
    assertEquals(preview(3), colours(p.get("uri"), 384, 888));
    // Pattern sources need no file; the border pattern uses only white (1) and red (3).
    p = (Map<String, Object>) call("preview", "pattern:border", Map.of()).value;
    assertEquals(true, p.get("exactPalette"));
    assertEquals(preview(1, 3), colours(p.get("uri"), 384, 888));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void prepareCachesUntilCleared() throws Exception {
    // K and W alternate per pixel, so with an even width the columns alternate.
    String src = png("c.png", 300, 200, K, W).getPath();
    Map<String, Object> first = (Map<String, Object>) call("prepare", src, Map.of()).value;
    assertEquals(false, first.get("cached"));
    // The key joins the source and the options with "|", and ends with the target size and the
    // palette name.
    assertEquals(src + "|rfalse|mfalse|dtrue|296x128|BWRY_4COLOR", first.get("key"));
    // At 2 bits per pixel, 296*128 = 37888 pixels pack four to a byte into 9472 bytes. In
    // 2000-byte blocks that is ceil(9472/2000) = 5 blocks.
    assertEquals(9472, first.get("rawBytes"));
    assertEquals(5, first.get("blocks"));
    // Only checks that the preview decodes at 888x384; the colour set is discarded.
    colours(first.get("preview"), 888, 384);
    assertEquals(true, ((Map<String, Object>) call("prepare", src, Map.of()).value).get("cached"));
    // Changing mirror changes the key, so the same source misses.
    assertEquals(false, ((Map<String, Object>) call("prepare", src, Map.of("mirror", true)).value).get("cached"));
    call("clearImageCache");
    Map<String, Object> env = (Map<String, Object>) call("getEnvironment").value;
    // Clearing resets the entry count and the hit and miss counters, not just the entries.
    assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(env.get("cacheEntries"), env.get("cacheHits"), env.get("cacheMisses")));
    // After the clear, the key that hit before misses again.
    assertEquals(false, ((Map<String, Object>) call("prepare", src, Map.of()).value).get("cached"));
  }

  @Test
  public void badSourcesFailToLoad() throws Exception {
    // One message covers both an unaccepted format and an oversized picture.
    String limits = "Choose a PNG, JPEG or WebP up to 25 megapixels and 10,000 pixels on each side.";
    File gif = new File(app.getCacheDir(), "a.gif");
    // Writes the decoded bytes as is under a .gif name, giving a file in a format the loader
    // rejects.
    java.nio.file.Files.write(gif.toPath(), Base64.decode("R0lGODlhAQABAIAAAP8AAAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==", 0));
    // Pairs of source and expected message. A bare name is looked up as a bundled resource,
    // sfx_tap exists but is not an image, and an unknown pattern lists the known ones. The
    // 10,001-pixel-wide PNG exceeds the per-side limit.
    String[][] cases = {
        {"/no/such.png", "Could not load image: /no/such.png (No such file or directory)"},
        {gif.getPath(), limits},
        {png("wide.png", 10_001, 1, W).getPath(), limits},
        {"no_such_picture", "Bundled image not found: no_such_picture"},
        {"sfx_tap", "Could not load image: Cannot decode resource sfx_tap"},
        {"pattern:nope", "Unknown pattern: nope (known: white, black, checker, stripes, bars, border)"},
    };
    for (String[] c : cases) {
      // Both entry points share the loader, so each case must fail identically in both.
      for (String fn : new String[] {"preview", "prepare"}) {
        Call r = call(fn, c[0], Map.of());
        // c[0] is the assertion message, so a failure names the source that caused it.
        assertEquals(c[0], "IMAGE_LOAD_FAILED " + c[1], r.code + " " + r.message);
      }
    }
  }

  @Test
  public void quantizesExactNearestAndDithered() {
    // Exact colours map by palette: red is 3 on four colours, 2 on three.
    DitheredImage q = EinkImageProcessor.quantizeBitmap(bitmap(4, 1, K, W, Y, R), 4, 1, DisplayPalette.BWRY_4COLOR, true);
    assertTrue(q.exactPalette);
    assertArrayEquals(new byte[] {0, 1, 2, 3}, q.data);
    // On the three-colour palette, red is index 2, directly after black and white.
    DitheredImage bwr = EinkImageProcessor.quantizeBitmap(bitmap(3, 1, K, W, R), 3, 1, DisplayPalette.BWR_3COLOR, false);
    assertArrayEquals(new byte[] {0, 1, 2}, bwr.data);
    // The three-colour preview shows its red as red, not yellow.
    assertEquals(preview(0, 1, 3), colours(BitmapUtils.toDataUri(bwr, DisplayPalette.BWR_3COLOR), 9, 3));
    // Other colours go to the nearest; a portrait picture keeps its orientation.
    q = EinkImageProcessor.quantizeBitmap(bitmap(1, 4, 0xFF303030, 0xFFD0D0D0, 0xFFF0E010, 0xFFC01010), 4, 1, DisplayPalette.BWRY_4COLOR, false);
    assertEquals("1x4 false", q.width + "x" + q.height + " " + q.exactPalette);
    assertArrayEquals(new byte[] {0, 1, 2, 3}, q.data);
    // Mid grey is all white undithered; dithering (an eighth of the error to each of four
    // neighbours) mixes black into it.
    int[] grey = new int[64];
    Arrays.fill(grey, 0xFF808080);
    // Subtracting 1 leaves all zeros, so every undithered pixel is index 1 (white). 0x80 = 128 is
    // 127 from 255 but 128 from 0.
    assertArrayEquals(new byte[64], subtract(EinkImageProcessor.quantizeBitmap(bitmap(8, 8, grey), 8, 8, DisplayPalette.BW_2COLOR, false).data, 1));
    byte[] d = EinkImageProcessor.quantizeBitmap(bitmap(8, 8, grey), 8, 8, DisplayPalette.BW_2COLOR, true).data;
    int black = 0;
    for (byte b : d) black += b == 0 ? 1 : 0;
    // 34 of the 64 dithered pixels are black.
    assertEquals(34, black);
  }

  /**
   * Subtracts v from each byte; the cast wraps results outside the byte range.
   */
  private static byte[] subtract(byte[] data, int v) {
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] - v);
    return out;
  }

  @Test
  public void transformsRotateAndMirror() {
    // Rows are [0,1,2] and [3,0,1].
    DitheredImage img = new DitheredImage(3, 2, new byte[] {0, 1, 2, 3, 0, 1}, true);
    // With neither flag set, the same instance comes back, not a copy.
    assertSame(img, EinkImageProcessor.transformImage(img, false, false));
    // The first flag alone reverses the whole array, a 180° turn: [0,1,2,3,0,1] becomes
    // [1,0,3,2,1,0].
    assertArrayEquals(new byte[] {1, 0, 3, 2, 1, 0}, EinkImageProcessor.transformImage(img, true, false).data);
    // The second flag alone reverses each row: [0,1,2] becomes [2,1,0] and [3,0,1] becomes
    // [1,0,3].
    assertArrayEquals(new byte[] {2, 1, 0, 1, 0, 3}, EinkImageProcessor.transformImage(img, false, true).data);
    // Both flags together swap the row order, which is a vertical flip.
    assertArrayEquals(new byte[] {3, 0, 1, 0, 1, 2}, EinkImageProcessor.transformImage(img, true, true).data);
  }

  @Test
  public void packsTwoBitPanelBytes() {
    // 3x5 panel: one line per column from x = 0, pixels from y = 0 in bits 7-6 down, padded with 1.
    byte[] px = new byte[15];
    // Column x=0 is 3 on every row.
    for (int y = 0; y < 5; y++) px[y * 3] = 3;
    // The top-left pixel is then set to 2, so column 0 reads 2,3,3,3,3.
    px[0] = 2;
    // Column 0 packs as 10 11 11 11 = 0xBF, then 11 01 01 01 = 0xD5 after the padding. Columns 1
    // and 2 pack as 0x00 and 0x15. Five pixels need 10 bits, rounded up to two bytes per column.
    assertArrayEquals(new byte[] {(byte) 0xBF, (byte) 0xD5, 0x00, 0x15, 0x00, 0x15},
        EinkImageProcessor.packPanelData(new DitheredImage(3, 5, px, true), 3, 5, DisplayPalette.BWRY_4COLOR));
    // A 5x3 picture is turned clockwise: its top-left lands top-right (line x = 2).
    byte[] turned = new byte[15];
    turned[0] = 2;
    // The turned top-left pixel is the first pixel of line x = 2: 10 00 00 00 = 0x80, followed by
    // the padded 0x15.
    assertArrayEquals(new byte[] {0x00, 0x15, 0x00, 0x15, (byte) 0x80, 0x15},
        EinkImageProcessor.packPanelData(new DitheredImage(5, 3, turned, true), 3, 5, DisplayPalette.BWRY_4COLOR));
    // 400x300 four colours: rows from the top, each read right to left.
    byte[] big = new byte[400 * 300];
    big[0] = 2;
    big[399] = 3;
    byte[] packed = EinkImageProcessor.packPanelData(new DitheredImage(400, 300, big, true), 400, 300, DisplayPalette.BWRY_4COLOR);
    // 400*300 pixels at four per byte is 30000 bytes, and each row takes 100 bytes.
    assertEquals(30000, packed.length);
    // packed[0] = 0xC0 (11 000000) starts with the top-right pixel 3. packed[99], the last byte of
    // the first row, is 0x02 (00 00 00 10) and ends with the top-left pixel 2. With %02x a Byte
    // argument prints as unsigned, so 0xC0 shows as "c0".
    assertEquals("c0 02", String.format("%02x %02x", packed[0], packed[99]));
  }

  @Test
  public void rendersSelfCheckedBlocks() {
    DitheredImage img = unnamed.PatternLoader.loadPattern(128, 296, "pattern:checker");
    EncodedImage e = NfcTagModule.RenderFactory.render("k", img, new WriteOptions(), 296, 128, DisplayPalette.BWRY_4COLOR, false, new ImageCache(1)).getFirst();
    ByteArrayOutputStream back = new ByteArrayOutputStream();
    for (int i = 0; i < e.blocks.size(); i++) {
      // Each block decompresses to 2000 bytes except the last: 9472 = 4*2000 + 1472. The exact
      // output size is passed to decompress.
      int size = Math.min(2000, e.data.length - 2000 * i);
      back.write(LzoCodec.decompress(e.blocks.get(i), size), 0, size);
    }
    assertEquals(5, e.blocks.size());
    // The decompressed blocks, concatenated, must reproduce the raw data exactly.
    assertArrayEquals(e.data, back.toByteArray());
  }
}
