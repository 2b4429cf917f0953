/*
 * Checks the NFC e-paper protocol layer directly, without a module call. This covers GET INFO
 * parsing into TagInfo and PanelInfo, status-word checks, APDU packet layout, the display record
 * codec and the optimized writer's recovery paths. Link wraps a SimulatedToken as a LinkChannel
 * and can swap in a canned GET INFO reply or fail a set number of image packets. Each Link.write
 * builds fresh metrics and a fresh NfcLink, so m reflects only the last write, while the token
 * keeps its shown image and record across writes. Test images are patterns rendered for a 296x128
 * four-colour panel.
 */
package ezsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import expo.modules.ezsign.WriteOptions;

import ezsign.sim.SimulatedToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.junit.Test;

import unnamed.*;

/** The token protocol rules: GET INFO, status words, packets, the display record, and the engine's recoveries. */
public class ProtocolTest {
  /**
   * A full GET INFO reply ending in status 9000; getInfoTlvs states what it parses to.
   */
  static final String INFO = "A00700013101280080C10704A1B2C3D4E5F6D10101C00101D20104D3020001D401019000";

  /**
   * Reads two hex digits per byte and ignores an odd trailing digit. The cast keeps the low 8
   * bits, so "FF" becomes -1.
   */
  static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static PanelInfo panel(String info) {
    // The callbacks do nothing; only the parser is used.
    return new NfcEinkDisplay(EinkImageProcessor.TYPE_3, s -> Unit.INSTANCE, (p, c, m) -> {}, null).parsePanelInfo(hex(info));
  }

  static EncodedImage image(String pattern) {
    // The pattern loads at 128x296 and renders for a 296x128 four-colour panel with a one-entry
    // cache.
    return NfcTagModule.RenderFactory.render(pattern, PatternLoader.loadPattern(128, 296, pattern), new WriteOptions(), 296, 128,
        DisplayPalette.BWRY_4COLOR, false, new ImageCache(1)).getFirst();
  }

  static WriteConfig config(int slot, RefreshMode record, boolean delta, boolean skipDetect, int fragment) {
    // Every test config varies only the slot, the record refresh mode, delta, skip-detect and the
    // fragment size; the other settings are fixed.
    return new WriteConfig("test", "optimized", PollMode.POLL, 1, skipDetect, 0L, 10L, 10_000L, true, fragment, false, slot, false,
        record, delta, false, false, true, 15_000L, 1_000L, 1, 250, false);
  }

  /** The optimized engine over a simulated token; image packets can be made to fail, GET INFO replaced. */
  static final class Link implements LinkChannel {
    final SimulatedToken token = new SimulatedToken(new byte[] {4, 1, 2, 3}, 296, 128, 4, 1, 4, true);
    final List<String> log = new ArrayList<>();
    /**
     * Counts down once per image packet (F0 D2 or F0 D3); while it is still positive, that packet
     * answers 6A80.
     */
    int failImagePackets;
    byte[] info;
    ExchangeMetrics m;

    public byte[] transceive(byte[] c) {
      // When info is set, any command whose second byte is D1 gets it instead of the token's
      // reply.
      if (info != null && c[1] == (byte) 0xD1) return info;
      // The post-decrement means failImagePackets = 1 fails only the first image packet, and later
      // packets pass once the count drops to zero or below.
      if (c[0] == (byte) 0xF0 && (c[1] == (byte) 0xD2 || c[1] == (byte) 0xD3) && failImagePackets-- > 0) return hex("6A80");
      try {
        return token.transceive(c);
      } catch (IOException e) {
        // The token's IOException is wrapped because this transceive declares no checked
        // exception.
        throw new UncheckedIOException(e);
      }
    }

    public boolean isConnected() { return token.isPresent(); }
    public void connect() {}
    public void close() {}

    WriteResult write(EncodedImage image, int slot, RefreshMode record, boolean delta, boolean skipDetect) {
      // Sets the token's simulated refresh time to 30 ms before every write.
      token.refreshMs = 30;
      m = new ExchangeMetrics("test", "optimized");
      // The provider ignores its argument and always returns the given image. The fragment size is
      // fixed at 250.
      return new NfcEpaperWriter(new NfcLink(this, m, null, 22), config(slot, record, delta, skipDetect, 250), m,
          s -> { log.add(s); return Unit.INSTANCE; }, (p, c, msg) -> {}, null, i -> {}).showImage(p -> image);
    }
  }

  @Test
  public void getInfoTlvs() {
    // The full reply yields every field; parseTagInfo reads the same bytes that panel() parses.
    assertEquals(Map.of("cosVersion", 1, "slots", 4, "userDataKb", 1, "recordSlot", 15, "deltaSupported", true),
        TagInfoKt.parseTagInfo(hex(INFO)).toMap());
    PanelInfo p = panel(INFO);
    // describe() writes the dimensions with the × sign.
    assertEquals("296×128 four-colour", p.describe());
    assertTrue(p.compressed);
    assertEquals("04A1B2C3D4E5F6", p.uid);
    // This reply gives an uncompressed panel.
    assertFalse(panel("A00700013001280080D101009000").compressed);
    // Mode 07: the second dimension is halved.
    assertEquals("296×128 four-colour", panel("A00700073101000128" + "9000").describe());
    assertEquals((Integer) 255, new TagInfo(1, 4, 20, true).recordSlot());

    // Malformed: a cut-off TLV keeps what came before it; an error status carries nothing.
    TagInfo cut = TagInfoKt.parseTagInfo(hex("C00102D202049000"));
    assertEquals((Integer) 2, cut.cosVersion);
    assertNull(cut.slots);
    // A panel reply cut mid-field throws UNSUPPORTED_TAG, and an error status alone throws
    // APDU_ERROR.
    assertEquals("UNSUPPORTED_TAG", assertThrows(NfcError.class, () -> panel("A00700013101289000")).code);
    assertEquals("APDU_ERROR", assertThrows(NfcError.class, () -> panel("6A82")).code);
    // parseTagInfo does not throw on an error status; it returns a TagInfo with its fields null.
    assertNull(TagInfoKt.parseTagInfo(hex("6A82")).cosVersion);
    // The engine goes on with an assumed 296x128 four-colour panel.
    Link l = new Link();
    // The truncated reply is returned for GET INFO, so the writer cannot parse a panel from it.
    l.info = hex("A00700013101289000");
    EncodedImage white = image("pattern:white");
    assertTrue(l.write(white, 0, RefreshMode.OFF, false, true).panel.assumedPanel);
    // Even with the assumed panel, the token ends up showing exactly the rendered data.
    assertArrayEquals(white.data, l.token.shownImage());
  }

  @Test
  public void statusWords() {
    // The status word is the last two bytes: 0x90, 0x00 gives 0x9000.
    assertEquals(0x9000, ApduCodes.statusWord(hex("019000")));
    // Fewer than two bytes gives -1.
    assertEquals(-1, ApduCodes.statusWord(new byte[] {1}));
    NfcEpaperWriter.checkSw(hex("9000"), "x");
    // 68C2 maps to LOW_POWER.
    assertEquals("LOW_POWER", assertThrows(NfcError.class, () -> NfcEpaperWriter.checkSw(hex("68C2"), "x")).code);
    NfcError e = assertThrows(NfcError.class, () -> NfcEpaperWriter.checkSw(hex("6A80"), "Image packet 1/5"));
    assertEquals("APDU_ERROR", e.code);
    // The message has the form "<label> failed (SW=XXXX: reason)".
    assertEquals("Image packet 1/5 failed (SW=6A80: bad data)", e.getMessage());
    // The legacy check: a known SW1 other than 90 00 throws, an unknown SW1 passes.
    assertThrows(NfcError.class, () -> NfcEinkDisplay.checkStatus(hex("9001"), "x"));
    NfcEinkDisplay.checkStatus(hex("1234"), "x");
  }

  @Test
  public void packetBuilding() {
    EncodedImage img = image("pattern:bars");
    // Slot 2 and 32-byte fragments; only the config is used here, so the other constructor
    // arguments are null.
    NfcEpaperWriter w = new NfcEpaperWriter(null, config(2, RefreshMode.OFF, false, true, 32), null, null, null, null, null);
    List<byte[]> p = NfcEpaperWriter.buildApduPackets(true, img, w, new DeltaState(), null);
    int i = 0;
    for (int b = 0; b < img.blocks.size(); b++) {
      ByteArrayOutputStream got = new ByteArrayOutputStream();
      for (int f = 0; ; f++) {
        byte[] a = p.get(i++);
        // Each compressed packet starts F0 D3 followed by the slot.
        assertArrayEquals(hex("F0D302"), Arrays.copyOf(a, 3));
        // Byte 4 is the length of everything after the 5-byte header.
        assertEquals(a.length - 5, a[4]);
        // Bytes 5 and 6 hold the block and fragment indices, and the payload starts at byte 7.
        assertEquals(b, a[5]);
        assertEquals(f, a[6]);
        assertTrue(a.length - 7 <= 32);
        got.write(a, 7, a.length - 7);
        // Byte 3 is 1 on a block's last fragment and 0 on the others.
        if (a[3] == 1) break;
        assertEquals(0, a[3]);
      }
      // A block's fragment payloads, concatenated, give back that block.
      assertArrayEquals(img.blocks.get(b), got.toByteArray());
    }
    // The loop used every packet, so nothing extra was built.
    assertEquals(p.size(), i);

    DeltaState delta = new DeltaState();
    delta.active = true;
    // With delta active and a list of blocks, only the listed blocks 1 and 3 are sent.
    for (byte[] a : NfcEpaperWriter.buildApduPackets(true, img, w, delta, List.of(1, 3))) assertTrue(a[5] == 1 || a[5] == 3);

    List<byte[]> raw = NfcEpaperWriter.buildApduPackets(false, img, w, new DeltaState(), null);
    // Uncompressed packets carry 250 bytes each: ceil(9472/250) = 38 packets.
    assertEquals(38, raw.size());
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    for (int k = 0; k < raw.size(); k++) {
      byte[] a = raw.get(k);
      assertEquals(255, a.length);
      // The header is F0 D2, slot 2, the packet index, then 0xFA (250).
      assertArrayEquals(new byte[] {(byte) 0xF0, (byte) 0xD2, 2, (byte) k, (byte) 0xFA}, Arrays.copyOf(a, 5));
      data.write(a, 5, 250);
    }
    byte[] sent = data.toByteArray();
    assertArrayEquals(img.data, Arrays.copyOf(sent, 9472));
    // The 38*250 = 9500 bytes sent exceed the data by 28, and that tail is padded with 1.
    for (int k = 9472; k < sent.length; k++) assertEquals(1, sent[k]);
  }

  @Test
  public void displayRecordRoundTripAndDiff() {
    Link l = new Link();
    EncodedImage img = image("pattern:bars");
    // TRACK mode writes a display record to the token.
    assertEquals("written", l.write(img, 2, RefreshMode.TRACK, false, true).displayRecord);
    RecordKey r = RecordCodec.parseRecord(l.token.record());
    // The record matches only on both the slot and the image digest.
    assertTrue(r.matches(2, img.digest.getValue()));
    assertFalse(r.matches(1, img.digest.getValue()));
    int[] crcs = img.blockCrcs.getValue().clone();
    assertArrayEquals(crcs, r.blocks);
    // diff lists the indices of blocks whose CRC changed: none at first, then [3] after bumping
    // block 3.
    assertEquals(List.of(), r.diff(crcs, 2));
    crcs[3]++;
    assertEquals(List.of(3), r.diff(crcs, 2));
    // diff gives null for a different slot, or for a different block count (4 instead of 5).
    assertNull(r.diff(crcs, 1));
    assertNull(r.diff(new int[4], 2));
    // The INVALIDATE record parses as no record.
    assertNull(RecordCodec.parseRecord(RecordKey.INVALIDATE));
    byte[] tooMany = l.token.record();
    tooMany[6] = 9;
    // After byte 6 is changed, the record is rejected.
    assertNull(RecordCodec.parseRecord(tooMany));
  }

  @Test
  public void deltaFallbackAndTransferRetries() {
    Link l = new Link();
    // Stores a TRACK record for slot 1, which the next write can diff against.
    l.write(image("pattern:black"), 1, RefreshMode.TRACK, false, true);
    EncodedImage bars = image("pattern:bars");
    l.failImagePackets = 1;
    // Delta is requested and the first image packet fails, so the writer falls back to a full LZO
    // transfer and the image still arrives.
    l.write(bars, 1, RefreshMode.OFF, true, true);
    assertEquals("lzo (delta fallback)", l.m.extra.get("transferMode"));
    assertArrayEquals(bars.data, l.token.shownImage());

    EncodedImage border = image("pattern:border");
    l.failImagePackets = 1;
    l.write(border, 0, RefreshMode.OFF, false, true);
    // One failed packet on a normal transfer costs one retry and still succeeds.
    assertEquals(1, l.m.retries);
    assertArrayEquals(border.data, l.token.shownImage());
    l.failImagePackets = 2;
    // Two failed packets exceed that, and the write throws APDU_ERROR.
    assertEquals("APDU_ERROR", assertThrows(NfcError.class, () -> l.write(bars, 0, RefreshMode.OFF, false, true)).code);
  }

  @Test
  public void screenDetectFailureRetriedWithDetectionSkipped() {
    Link l = new Link();
    l.token.screenDetectFails = true;
    // Screen detection is not skipped here, so the simulated 68C6 failure is hit.
    l.write(image("pattern:white"), 0, RefreshMode.OFF, false, false);
    assertEquals(1, l.m.retries);
    assertTrue(l.log.contains("Screen detection failed (SW=68C6); retrying with detection skipped"));
    // After the retry, imageSerial reads 1.
    assertEquals(1, l.token.holdings().get("imageSerial"));
  }
}
