package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/**
 * Writes a packed image to an NFC e-ink token over ISO-DEP APDUs. It reads the panel info,
 * authenticates, transfers the image (LZO-compressed or in raw packets) and waits for the
 * display refresh.
 */
public final class NfcEinkDisplay {
  // ---- ISO7816 APDU framing ----
  /** GET INFO: CLA=0x00 INS=0xD1 P1=0x00 P2=0x00 Le=0x00 → response TLV describing the attached panel. */
    public static final byte[] getInfoCommand = {
      /* 00 */ (byte) 0x00,
      /* D1 */ (byte) 0xD1,
      /* 00 */ (byte) 0x00,
      /* 00 */ (byte) 0x00,
      /* 00 */ (byte) 0x00
    };

  /** VERIFY: CLA=0x00 INS=0x20 P1=0x00 P2=0x01 Lc=0x04, followed by the 4-byte PIN. */
     public static final byte[] verifyCommand = new byte[] {
                     (byte) 0x00,                // CLA
                     (byte) 0x20,                // INS VERIFY
                     (byte) 0x00,                // P1
                     (byte) 0x01,                // P2
                     (byte) 0x04,                // Lc = 4
                     (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00   // PIN placeholder
    };

  /** CHECK DISPLAY STATUS: CLA=0xF0 INS=0xDE P1=0x00 P2=0x00 Le=0x01 → {@code [0x00]} once refresh is done. */
    public static final byte[] refreshStatusCommand = {
      /* F0 */ (byte) 0xF0,
      /* DE */ (byte) 0xDE,
      /* 00 */ (byte) 0x00,
      /* 00 */ (byte) 0x00,
      /* 01 */ (byte) 0x01
    };

  /** SW1 values recognised as status words; any of them other than {@code 90 00} is an error. */
  public static final Set<Integer> knownSw1 = SetsKt.setOf(new Integer[] {
      0x90, 0x62, 0x64, 0x65, 0x67, 0x68, 0x69, 0x6A, 0x6C
  });

  public final LinkChannel link;
  public final Function1<String, Unit> logger;
  public final ProgressSink progressSink;
  public final ExchangeMetrics metrics; // optional

  public NfcEinkDisplay(LinkChannel link, Function1<String, Unit> logger, ProgressSink progressSink, ExchangeMetrics metrics) {
    this.link = link;
    this.logger = logger;
    this.progressSink = progressSink;
    this.metrics = metrics;
  }
  /**
   * Holds the highest percent reported so far in this draw; drawImage resets it when it starts.
   */
  public int lastProgress = 0;

  /**
   * Accepts either orientation. For example, 400×600 matches an expected 600×400.
   */
  public static final boolean matchesDimensions(int actualWidth, int actualHeight, int expectedWidth, int expectedHeight) {
    return actualWidth == expectedWidth && actualHeight == expectedHeight
        || actualWidth == expectedHeight && actualHeight == expectedWidth;
  }

  /** Throws if the trailing SW1 SW2 of an APDU response is a known status word other than {@code 90 00}. */
  public static void checkStatus(byte[] response, String step) throws NfcError {
    // Responses shorter than two bytes carry no status word and are passed without a check.
    if (response.length < 2) return;
    int sw1 = response[response.length - 2] & 0xFF;
    int sw2 = response[response.length - 1] & 0xFF;
    // An SW1 outside the set never throws, whatever SW2 is. 6A 82 throws, and so does 90 01.
    if (knownSw1.contains(sw1) && !(sw1 == 0x90 && sw2 == 0x00)) {
      throw new NfcError("APDU_ERROR", String.format(
          "%s failed (SW=%02X%02X)", step, sw1, sw2));
    }
  }

  public final PanelInfo drawImage(ImageSource imageProducer) throws NfcError {
    try {
    lastProgress = 0;
    reportProgress("connecting", 1, "Connecting to token\u2026");
    // Reconnect from scratch if the link is already open.
    if (link.isConnected()) {
      // Close errors are ignored so that a stale session cannot block the fresh connect below.
      try { link.close(); } catch (Exception ignored) {}
    }
    link.connect();
    link.setTimeout(50_000);
    if (metrics != null) metrics.markMilestone("connected");
    logger.invoke("ISO-DEP connected (maxTransceive=" + link.getMaxTransceiveLength()
        + ", extended=" + link.isExtendedLengthApduSupported() + ")");

    // ---- GET INFO ----
    byte[] panelInfoResponse = transceive(getInfoCommand);
    logger.invoke("GET INFO \u2190 " + HexUtils.toHex(panelInfoResponse));
    PanelInfo panel;
    try {
      // A bad status word raised by checkStatus inside parsePanelInfo is also caught here. It
      // falls back to the default panel instead of aborting.
      panel = parsePanelInfo(panelInfoResponse);
    } catch (NfcError e) {
      // Fall back to a default 296×128 four-colour panel.
      logger.invoke("Could not interpret GET INFO (" + e.getMessage()
          + "); assuming 2.9\" 296\u00D7128 four-colour");
      panel = new PanelInfo(296, 128, DisplayPalette.BWRY_4COLOR,
          -1, true, "UNKNOWN", HexUtils.toHex(panelInfoResponse), true);
    }
    logger.invoke(String.format("Panel: " + panel.describe()
        + " (uid=" + panel.uid
        + ", color=0x%02X, lzo=" + panel.compressed + ")",
          panel.colorCode & 0xFF));
    reportProgress("connecting", 2, "Found " + panel.describe());

    if (metrics != null) metrics.beginStage("prepare");
    // The producer receives the resolved panel so it can pack for that size and palette.
    byte[] imageBytes = (byte[]) imageProducer.invoke(panel);
    if (metrics != null) metrics.endStage("prepare");
    if (metrics != null) metrics.imageRawBytes = imageBytes.length;

    // 400×300 four-colour panels expect the packed size with width and height swapped.
    boolean swapped = panel.width == 400 && panel.height == 300 && panel.palette == DisplayPalette.BWRY_4COLOR;
    int rowPixels = swapped ? panel.height : panel.width;
    // Four pixels per byte along one axis: ceil(rows / 4) × rowPixels. For 296×128 that is 32 ×
    // 296 = 9472 bytes. For swapped 400×300 it is 100 × 300 = 30000 bytes.
    int expectedLength = ((swapped ? panel.width : panel.height) + 3) / 4 * rowPixels;
    if (imageBytes.length != expectedLength) {
      throw new NfcError("IMAGE_SIZE", "Packed image is " + imageBytes.length + " bytes, panel expects " + expectedLength);
    }
    logger.invoke("Packed " + imageBytes.length + " bytes for " + panel.width + "\u00D7" + panel.height);

    // Multi-colour runs leave more of the bar for the longer refresh wait. Auth is at 3, transfer
    // runs 4..14, refresh starts at 15. Two-colour runs use 8, 12..44 and 45.
    boolean multiColour = panel.palette != DisplayPalette.BW_2COLOR;
    int authPercent = multiColour ? 3 : 8;
    int baseProgressPercent = multiColour ? 4 : 12;
    int transferSpan = multiColour ? 10 : 32;
    final int refreshPercent = baseProgressPercent + transferSpan + 1;

    // ---- VERIFY (auth) ----
    reportProgress("writing", authPercent, "Authenticating\u2026");
    final byte[] verifyResponse = transceive(verifyCommand);
    logger.invoke("VERIFY \u2190 " + HexUtils.toHex(verifyResponse));
    // A rejected VERIFY aborts before any image data is sent.
    checkStatus(verifyResponse, "Authentication");

    // ---- send the image ----
    reportProgress("writing", baseProgressPercent, "Sending image\u2026");
    if (metrics != null) metrics.imageMode = true;
    if (metrics != null) metrics.beginStage("transfer");
    if (panel.compressed) sendCompressed(imageBytes, baseProgressPercent, transferSpan);
    else         sendUncompressed(imageBytes, baseProgressPercent, transferSpan);
    if (metrics != null) metrics.endStage("transfer");
    if (metrics != null) metrics.imageMode = false;

    // ---- kick off the refresh ----
    reportProgress("refreshing", refreshPercent, "Refreshing display \u2014 keep holding\u2026");
    // P1 is the palette's own colour code, not the colour code read from GET INFO.
    byte[] displayRefreshCommand = { (byte) 0xF0, (byte) 0xD4, (byte) panel.palette.colorCode,
          (byte) 0x80, (byte) 0x00
    };
    if (metrics != null) metrics.markMilestone("refreshCommandSent");
    byte[] displayRefreshResponse = transceive(displayRefreshCommand);
    logger.invoke("REFRESH " + HexUtils.toHex(displayRefreshCommand) + " \u2190 " + HexUtils.toHex(displayRefreshResponse));
    checkStatus(displayRefreshResponse, "Refresh");

    // ---- wait for completion ----
    waitForRefresh(multiColour ? 15_000L : 2_000L, multiColour ? 24_000L : 3_500L, multiColour ? 30_000L : 28_000L, refreshPercent);
    reportProgress("done", 100, "Done!");
    return panel;
    } catch (NfcError e) {
      // NfcError passes through unchanged so its code is kept.
      throw e;
    } catch (Exception ex) {
      if (ex instanceof IOException) {
        throw new NfcError("TAG_LOST", "Lost contact with the token ("
            + (ex.getMessage() == null ? "I/O error" : ex.getMessage())
            + "). Hold the phone still against it and try again.", ex);
      }
      // Any other exception, including an interrupt during the refresh wait, becomes
      // PROTOCOL_ERROR with the original as cause.
      throw new NfcError("PROTOCOL_ERROR",
          "Unexpected error: " + (ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage()), ex);
    }
  }

    /**
     * Interprets the TLV GET INFO response and returns the panel's geometry/capabilities.
     *
     * <p>Tag {@code 0xA0} carries the mode, the colour code and two {@code u16be} dimensions,
     * {@code 0xC1} the UID, {@code 0xD1} the compression flag; tag {@code 0xE0} turns off the
     * mode 0x07 handling and the known-panel table.
     */
    public final PanelInfo parsePanelInfo(byte[] response) throws NfcError {
      // An error status word throws here, before any TLV parsing.
      checkStatus(response, "GET INFO");
      // Strip a trailing SW1 SW2 so the TLV walk gets only the payload bytes.
      byte[] body = response;
      // The last two bytes are dropped only when SW1 is a recognised status byte. Otherwise the
      // whole response is walked as TLV.
      if (response.length >= 2 && knownSw1.contains((int) response[response.length - 2] & 0xFF)) {
        body = ArraysKt.copyOfRange(response, 0, response.length - 2);
      }
      if (body.length == 0) throw new NfcError("UNSUPPORTED_TAG", "GET INFO returned no data");

      int raw0, raw1, colorCode = -1;
      boolean compressed = true;
      // raw keeps the full response, status word included.
      String uid = "UNKNOWN", raw = HexUtils.toHex(response);
      byte[] spec0 = null;
      int splitFlag = 0;
      raw0 = raw1 = -1;

      // TLV walk
      int i = 0;
      // One-byte tag and one-byte length, so values hold 0..255 bytes. A cut-off header or value
      // throws, and unknown tags are skipped.
      while (i < body.length) {
        if (i + 2 > body.length) throw new NfcError("UNSUPPORTED_TAG", "Corrupt TLV at offset " + i);
        int tag = body[i++] & 0xFF;
        int len = body[i++] & 0xFF;
        if (i + len > body.length) throw new NfcError("UNSUPPORTED_TAG",
            String.format("TLV overflow (tag=0x%02X)", tag));
        byte[] value = ArraysKt.copyOfRange(body, i, i + len);
        i += len;
        switch (tag) {
          case 0xA0:
            if (value.length != 7) throw new NfcError("UNSUPPORTED_TAG",
                "Tag A0 has length " + value.length + ", expected 7");
            // Byte 0 is unused and byte 1 is the mode. Bytes 3-4 give raw1 and bytes 5-6 give
            // raw0. For example, 01 28 00 80 gives raw1=296 and raw0=128. A repeated A0 overwrites
            // the earlier one.
            colorCode = value[2] & 0xFF;
            raw1 = ((value[3] & 0xFF) << 8) | (value[4] & 0xFF);
            raw0 = ((value[5] & 0xFF) << 8) | (value[6] & 0xFF);
            spec0 = value;
            break;
          case 0xC1:
            uid = HexUtils.toHex(value);
            break;
          case 0xD1:
            if (value.length == 0) {
              // Empty value leaves the default.
            } else if ((value[0] & 0xFF) == 0) {
              compressed = false; // 0 → no compression
            } else {
              compressed = true;
            }
            break;
          case 0xE0:
            splitFlag = 1;
            break;
          default:
            break;
        }
      }

      // raw0 is set only together with spec0, so passing this check guarantees spec0 is non-null
      // below. Zero dimensions are rejected as well.
      if (raw0 <= 0 || raw1 <= 0 || colorCode < 0) {
        throw new NfcError("UNSUPPORTED_TAG",
            "No screen spec in GET INFO (" + raw0 + "x" + raw1 + ")");
      }

      // Mode 0x07 without tag E0: the first dimension is halved and the panel is four-colour.
      int mode = spec0[1] & 0xFF;
      DisplayPalette fallbackColour = DisplayPalette.BWRY_4COLOR;
      if (mode == 0x07 && splitFlag == 0) {
        int w = raw0, h = raw1;
        // raw1 is halved and the larger side becomes the width. For example, raw0=296 and raw1=256
        // give 296×128. The mode, not the colour code, fills the PanelInfo colour-code slot.
        int pw = Math.max(w, h / 2);
        int ph = Math.min(w, h / 2);
        logger.invoke("GET INFO: nfc-eink style A0 (mode 0x07) \u2192 " + pw + "\u00D7" + ph
            + " four-colour");
        return new PanelInfo(pw, ph, fallbackColour, mode, compressed, uid, raw, false);
      }

      PanelDims dims = null;

      // Known panels reporting colour code 0x20 map to fixed four-colour sizes.
    do {
        if (colorCode == 0x20 && splitFlag == 0) {
          if (matchesDimensions(raw0, raw1, 600, 400)) {
          dims = new PanelDims(400, 300, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 400, 200)) {
          dims = new PanelDims(200, 200, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 256, 296)) {
          dims = new PanelDims(296, 128, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 336, 384)) {
          dims = new PanelDims(384, 168, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 336, 400)) {
          dims = new PanelDims(400, 168, fallbackColour);
          break;
        }
        if (raw0 == 250 && (raw1 == 244 || raw1 == 248 || raw1 == 256)
            || raw1 == 250 && (raw0 == 244 || raw0 == 248 || raw0 == 256)) {
          dims = new PanelDims(250, 122, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 304, 296)) {
          dims = new PanelDims(296, 152, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 368, 360)) {
          dims = new PanelDims(360, 184, fallbackColour);
          break;
        }
        if (matchesDimensions(raw0, raw1, 480, 416)) {
          dims = new PanelDims(416, 240, fallbackColour);
          break;
        }
      }} while (false);
      // Colour code 0x20 with a size not listed above ends up two-colour at the raw size. Any
      // listed size gives four-colour instead.
      if (dims == null) {
        // Generic: infer palette from colour code.
      switch (colorCode & 0xFF) {
          case 0x31: fallbackColour = DisplayPalette.BWRY_4COLOR; break;
          case 0x30: fallbackColour = DisplayPalette.BWR_3COLOR; break;
          case 0x20: fallbackColour = DisplayPalette.BW_2COLOR; break;
          default:
            throw new NfcError("UNSUPPORTED_TAG",
            String.format("Unsupported panel colour code 0x%02X", colorCode));
        }
        dims = new PanelDims(raw0, raw1, fallbackColour);
      }

      int pw = ((Number) dims.width).intValue();
      int ph = ((Number) dims.height).intValue();
      fallbackColour = (DisplayPalette) dims.palette;
      // Orientation is normalised so that width ≥ height. The 600×400 entry therefore yields the
      // 400×300 panel that drawImage swaps.
      return new PanelInfo(Math.max(pw, ph), Math.min(pw, ph), fallbackColour,
          colorCode, compressed, uid, raw, false);
    }

  public final void reportProgress(String stage, int percent, String message) {
    // Progress never goes backwards.
    int p = Math.max(lastProgress, RangesKt.coerceIn(percent, 0, 100));
    lastProgress = p;
    progressSink.report(stage, p, message);
  }

  // ---- image transfer ----

  /**
   * Sends {@code imageBytes} in 2000-byte blocks. Each block is LZO-compressed, checked by
   * decompressing it again, and written in fragments of up to 250 bytes; a mismatch aborts with
   * COMPRESSION_ERROR.
   */
  public final void sendCompressed(byte[] imageBytes, int baseProgressPercent, int progressStageSpanThisPass) throws NfcError {
    final int blockSize = 0x7D0;
    final int maxApdu = 250;
    // Blocks are compressed independently. For example, 9472 bytes gives 5 blocks, the last one
    // 1472 bytes.
    int blocks = (imageBytes.length + blockSize - 1) / blockSize;
    for (int bi = 0; bi < blocks; bi++) {
      byte[] block = ArraysKt.copyOfRange(imageBytes, bi * blockSize,
          Math.min(bi * blockSize + blockSize, imageBytes.length));
      byte[] blockHead = LzoCodec.compress(block);
      // Cheap self-check: decompress our own frame and byte-compare with the input.
      byte[] frameData = null;
      // A decompression exception counts as a mismatch.
      try { frameData = LzoCodec.decompress(blockHead, block.length); } catch (Exception ignored) {}
      if (frameData == null || !Arrays.equals(frameData, block)) {
        throw new NfcError("COMPRESSION_ERROR", "LZO self-check failed on block " + (bi + 1));
      }

      // block-data APDUs
      int totalChunks = (blockHead.length + maxApdu - 1) / maxApdu;
      for (int ci = 0; ci < totalChunks; ci++) {
        int bo = ci * maxApdu;
        int bl = Math.min(bo + maxApdu, blockHead.length);
        // APDU body = [blockIdx:1][chunkIdx:1][data...]; P2 marks the last chunk
        byte[] apdu = new byte[7 + (bl - bo)];
        apdu[0] = (byte) 0xF0;
        apdu[1] = (byte) 0xD3;
        apdu[2] = (byte) 0x00;
        // P2=1 only on the final fragment of each block.
        apdu[3] = (byte) (bl == blockHead.length ? 1 : 0);
        // At most 2 + 250 = 252, so Lc fits in one byte.
        apdu[4] = (byte)((2 + (bl - bo)) & 0xFF);     // Lc: blockIdx + chunkIdx + data
        apdu[5] = (byte)( bi & 0xFF);
        apdu[6] = (byte)( ci & 0xFF);
        System.arraycopy(blockHead, bo, apdu, 7, bl - bo);
        byte[] response = transceive(apdu);
        checkStatus(response, "Write block " + (bi + 1) + "/" + blocks);
      }
      logger.invoke("Block " + (bi + 1) + "/" + blocks + ": " + block.length + " \u2192 "
          + blockHead.length + " bytes in " + totalChunks + " fragment(s)");

      // Integer scaling makes the last block land exactly on base + span.
      int pct = baseProgressPercent + ((bi + 1) * progressStageSpanThisPass / blocks);
      reportProgress("writing", pct, "Sending image (" + (bi + 1) + "/" + blocks + ")\u2026");
    }
  }

  /**
   * Sends {@code imageBytes} without compression as 255-byte APDUs carrying 250 data bytes each; a
   * short last packet is padded with 0x01.
   */
  public final void sendUncompressed(byte[] imageBytes, int baseProgressPercent, int progressStageSpanThisPass) throws NfcError {
    final int packet = 250;
    int total = (imageBytes.length + packet - 1) / packet;
    for (int i = 0; i < total; i++) {
      int bo = i * packet;
      int bl = Math.min(bo + packet, imageBytes.length);
      // Always 255 bytes: a 5-byte header plus 250 data bytes, whatever the data length.
      byte[] apdu = new byte[255];
      // The whole body is pre-filled with 0x01 and the data is copied over its start. For example,
      // 9472 bytes gives 38 packets, the last with 222 data bytes and 28 padding bytes.
      if (bl - bo < packet) {
        for (int p = 5; p < 255; p++) {
          apdu[p] = 1;
        }
      }
      // Header
      apdu[0] = (byte) 0xF0;
      apdu[1] = (byte) 0xD2;
      apdu[2] = (byte) 0x00;
      apdu[3] = (byte)( i        & 0xFF);        // packet index
      // (byte)-6 is 0xFA, which is 250.
      apdu[4] = (byte)(-6);            // Lc = 250
      System.arraycopy(imageBytes, bo, apdu, 5, bl - bo);
      byte[] r = transceive(apdu);
      checkStatus(r, "Write packet " + (i + 1) + "/" + total);
      int pct = baseProgressPercent + ((i + 1) * progressStageSpanThisPass / total);
      reportProgress("writing", pct, "Sending image (" + (i + 1) + "/" + total + ")\u2026");
    }
    logger.invoke("Sent " + total + " uncompressed packets");
  }

  // ---- transport ----

  /** Sends one APDU over the link and returns the response. */
  public final byte[] transceive(byte[] command) {
    if (!link.isConnected()) {
      Preconditions.fail("NFC link is not connected");
      return null;
    }
    return link.transceive(command);
  }

  public final void waitForRefresh(long quietMs, long expectedMs, long timeoutMs,
        int progressBaseline) throws NfcError, InterruptedException {
    long t0 = System.currentTimeMillis();
    // At least 1 so the progress span is never zero. A baseline of 15 leaves 84.
    int remaining = Math.max(1, 99 - progressBaseline);
    // Phase 1: wait without polling; progress is scaled against expectedMs.
    while (System.currentTimeMillis() - t0 < quietMs) {
      if (!link.isConnected()) {
        throw new NfcError("TAG_LOST", "Token lost power during refresh. Hold the phone still and try again.");
      }
      long elapsedMs = System.currentTimeMillis() - t0;
      double elapsed = elapsedMs;
      // Scaled against expectedMs, not quietMs, so the first phase ends part-way. For
      // multi-colour that is 15 + (int)(84 × 0.625) = 67. Progress stays ≤ 99 until "done".
      double fraction = RangesKt.coerceIn(elapsed / expectedMs, 0.0, 1.0);
      int pct = RangesKt.coerceIn(
          progressBaseline + (int)(remaining * fraction), progressBaseline, 99);
      reportProgress("refreshing", pct,
          String.format("Refreshing display (%.0fs) \u2014 keep holding\u2026", elapsed / 1000));
      long tSleep = System.nanoTime();
      // Sleep at most 250 ms, never past quietMs, and at least 1 ms.
      Thread.sleep(Math.min(250L, Math.max(1L, quietMs - elapsedMs)));
      if (metrics != null) metrics.sleepNanos += System.nanoTime() - tSleep;
    }
    // Phase 2: poll the refresh status via F0 DE until it reports 0x00.
    while (System.currentTimeMillis() - t0 < timeoutMs) {
      if (!link.isConnected()) {
        throw new NfcError("TAG_LOST", "Token lost power during refresh. Hold the phone still and try again.");
      }
      long tr = System.nanoTime();
      byte[] r = transceive(refreshStatusCommand);
      if (metrics != null) {
        metrics.pollCount++;
        metrics.pollWireNanos += System.nanoTime() - tr;
      }
      // Only the first response byte is read; any status word after it is not checked.
      if (r.length == 0) {
        throw new NfcError("APDU_ERROR", "Empty refresh status response");
      }
      int statusByte = r[0] & 0xFF;
      if (statusByte == 0) {
        // 0x00 → refresh complete.
        if (metrics != null) metrics.markMilestone("refreshComplete");
        logger.invoke("Refresh complete after " + (System.currentTimeMillis() - t0) + " ms");
        return;
      }
      // Still refreshing; report interpolated progress and back off.
      double elapsed = System.currentTimeMillis() - t0;
      int pct = RangesKt.coerceIn(progressBaseline + (int)(remaining
            * RangesKt.coerceIn(elapsed / expectedMs, 0.0, 1.0)), progressBaseline, 99);
      reportProgress("refreshing", pct,
          String.format("Refreshing display (%.0fs) \u2014 keep holding\u2026", elapsed / 1000));
      long tSleep = System.nanoTime();
      Thread.sleep(500);
      if (metrics != null) metrics.sleepNanos += System.nanoTime() - tSleep;
    }
    throw new NfcError("REFRESH_TIMEOUT",
        "Display didn't confirm refresh within " + (timeoutMs / 1000) + "s");
  }
}
