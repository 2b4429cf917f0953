// Stand-in for an EZ Sign NFC e-paper token (device): a simulated token for the launcher and tests.
package ezsign.sim;

import android.nfc.TagLostException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoDecompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;

/**
 * A token whose panel, slots and record area are given by the caller. Every answer is computed
 * from that state: the image bytes it received, the slot it shows, its busy timer, its records.
 *
 * <pre>
 * 00 D1 00 00 00              GET INFO: TLV A0 panel spec (00, mode 01, colour code, u16 width,
 *                             u16 height), C1 UID, D1 LZO flag, C0 COS version, D2 slot count,
 *                             D3 user data KB (u16), D4 delta support
 * 00 20 00 01 04 pin[4]       VERIFY; writes and refreshes need it (69 82)
 * F0 D2 slot idx FA data[250] raw packet idx, stored at idx * 250
 * F0 D3 slot last Lc blk frag data   LZO1X fragment; last = 1 ends block blk (2000 image bytes)
 * F0 D4 p1 flags [02 slot delay]   refresh slot (default 0), busy for refreshMs + delay * 100 ms;
 *                             flags 80 poll (answer at once, else answer when done), 01 skip
 *                             screen detect; p1 (legacy colour code) is not used
 * F0 DE 00 00 01              busy status: 01 busy, 00 idle
 * F0 D5 00 00 00              image serial: displayed slot, u32 serial (one per refresh)
 * 00 B2 rec 04 len            READ RECORD: len bytes of 64-byte record rec of the user data;
 *                             the display record is the last record
 * 00 DC rec 04 len data       UPDATE RECORD
 * </pre>
 */
public final class SimulatedToken {
  public static final int BLOCK = 2000, PACKET = 250, RECORD = 64;
  private static final LzoDecompressor LZO =
      LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, null);

  public final byte[] uid;
  public final int width, height, colours, cosVersion, slots;
  public final boolean compression;
  /** User data area: whole KB of 64-byte records. */
  public byte[] userData = new byte[1024];
  public boolean deltaSupported = true, screenDetectFails, extendedLength;
  public long refreshMs = 3000;
  public int maxTransceive = 261, timeoutMs = 5000;
  public byte[] pin = new byte[4], historicalBytes = {0x45, 0x5A};

  private final Map<Integer, byte[]> images = new HashMap<>();
  private byte[] shown = new byte[0];
  private int shownSlot, serial, apdus, lostAfter = -1, block = -1, nextFrag;
  private long busyUntil;
  private boolean verified;
  private volatile boolean present = true;
  private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();

  /** colours: 2, 3 or 4 (black/white, + red, + yellow). */
  public SimulatedToken(byte[] uid, int width, int height, int colours, int cosVersion, int slots, boolean compression) {
    this.uid = uid;
    this.width = width;
    this.height = height;
    this.colours = colours;
    this.cosVersion = cosVersion;
    this.slots = slots;
    this.compression = compression;
  }

  /** Packed image size: four pixels per byte across the short side. 296x128 gives 9472. */
  public int imageSize() {
    return (Math.min(width, height) + 3) / 4 * Math.max(width, height);
  }

  public String uidHex() { return hex(uid); }
  public boolean isPresent() { return present; }
  /** Takes the token out of the field now; the next exchange throws TagLostException. */
  public void takeAway() { present = false; }
  /** Lets n more APDUs through, then the token is gone. */
  public synchronized void takeAwayAfter(int n) { lostAfter = n; }
  public synchronized void putBack() { present = true; lostAfter = -1; }
  public synchronized boolean isBusy() { return System.nanoTime() < busyUntil; }

  public synchronized void connect() throws TagLostException {
    if (!present) throw new TagLostException("Tag was lost.");
    verified = false;
  }

  public synchronized byte[] transceive(byte[] a) throws IOException {
    if (present && lostAfter == 0) present = false;
    if (!present) {
      verified = false;
      block = -1;
      throw new TagLostException("Tag was lost.");
    }
    if (lostAfter > 0) lostAfter--;
    apdus++;
    if (a.length < 5) return sw(0x6700);
    int cla = a[0] & 0xFF, ins = a[1] & 0xFF, p1 = a[2] & 0xFF, p2 = a[3] & 0xFF, lc = a[4] & 0xFF;
    if (cla == 0x00 && ins == 0xD1) return ok(info());
    if (cla == 0x00 && ins == 0x20) {
      if (lc != 4 || a.length != 9) return sw(0x6700);
      verified = Arrays.equals(Arrays.copyOfRange(a, 5, 9), pin);
      return sw(verified ? 0x9000 : 0x6300);
    }
    if (cla == 0x00 && ins == 0xB2) {
      int off = p1 * RECORD, len = lc == 0 ? RECORD : lc;
      if (off + len > userData.length) return sw(0x6A83);
      return ok(Arrays.copyOfRange(userData, off, off + len));
    }
    if (cla == 0xF0 && ins == 0xDE) return ok(new byte[] {(byte) (isBusy() ? 1 : 0)});
    if (cla == 0xF0 && ins == 0xD5) {
      return ok(new byte[] {(byte) shownSlot, (byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial});
    }
    boolean write = cla == 0x00 && ins == 0xDC || cla == 0xF0 && ins >= 0xD2 && ins <= 0xD4;
    if (!write) return sw(cla == 0x00 || cla == 0xF0 ? 0x6D00 : 0x6E00);
    if (!verified) return sw(0x6982);
    if (ins == 0xDC) {
      if (a.length != 5 + lc || lc > RECORD) return sw(0x6700);
      if (p1 * RECORD + RECORD > userData.length) return sw(0x6A83);
      System.arraycopy(a, 5, userData, p1 * RECORD, lc);
      return sw(0x9000);
    }
    int slot = ins == 0xD4 ? (a.length > 5 ? a[5] & 0xFF : 0) : p1;
    if (slot >= slots) return sw(0x6A86);
    byte[] image = images.computeIfAbsent(slot, s -> new byte[imageSize()]);
    if (ins == 0xD2) {
      if (lc != PACKET || a.length != 5 + PACKET) return sw(0x6700);
      int off = p2 * PACKET;
      if (off >= image.length) return sw(0x6A84);
      System.arraycopy(a, 5, image, off, Math.min(PACKET, image.length - off));
      return sw(0x9000);
    }
    if (ins == 0xD3) return fragment(a, image, p2 == 1, lc);
    long delayMs = a.length > 6 ? (a[6] & 0xFF) * 100L : 0;
    return refresh(image, slot, (p2 & 0x80) != 0, (p2 & 0x01) != 0, refreshMs + delayMs);
  }

  /** Collects the fragments of one LZO block; the last one decompresses it into the slot's image. */
  private byte[] fragment(byte[] a, byte[] image, boolean last, int lc) {
    if (!compression) return sw(0x6D00);
    if (a.length != 5 + lc || lc < 3) return sw(0x6700);
    int blk = a[5] & 0xFF, frag = a[6] & 0xFF;
    if (frag == 0) {
      fragments.reset();
      block = blk;
      nextFrag = 0;
    }
    if (blk != block || frag != nextFrag) {
      block = -1;
      return sw(0x6A80);
    }
    nextFrag++;
    fragments.write(a, 7, lc - 2);
    if (!last) return sw(0x9000);
    block = -1;
    byte[] in = fragments.toByteArray(), out = new byte[BLOCK];
    lzo_uintp n = new lzo_uintp(BLOCK);
    int rc;
    try {
      rc = LZO.decompress(in, 0, in.length, out, 0, n);
    } catch (RuntimeException e) {
      rc = -1;
    }
    if (rc != 0) return sw(0x6A80);
    if (blk * BLOCK + n.value > image.length) return sw(0x6A84);
    System.arraycopy(out, 0, image, blk * BLOCK, n.value);
    return sw(0x9000);
  }

  /** Shows the slot's image and stays busy for ms; a blocking refresh answers when done. */
  private byte[] refresh(byte[] image, int slot, boolean poll, boolean skipDetect, long ms) throws IOException {
    if (screenDetectFails && !skipDetect) return sw(0x68C6);
    shown = image.clone();
    shownSlot = slot;
    serial++;
    busyUntil = System.nanoTime() + ms * 1_000_000L;
    if (poll) return sw(0x9000);
    try {
      long end = System.currentTimeMillis() + Math.min(ms, timeoutMs);
      while (present && System.currentTimeMillis() < end) Thread.sleep(20);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    if (!present) throw new TagLostException("Tag was lost.");
    if (ms > timeoutMs) throw new IOException("Transceive failed");
    return sw(0x9000);
  }

  private byte[] info() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int colour = colours == 2 ? 0x20 : colours == 3 ? 0x30 : 0x31, kb = userData.length / 1024;
    tlv(b, 0xA0, 0, 1, colour, width >> 8, width, height >> 8, height);
    b.write(0xC1);
    b.write(uid.length);
    b.write(uid, 0, uid.length);
    tlv(b, 0xD1, compression ? 1 : 0);
    tlv(b, 0xC0, cosVersion);
    tlv(b, 0xD2, slots);
    tlv(b, 0xD3, kb >> 8, kb);
    tlv(b, 0xD4, deltaSupported ? 1 : 0);
    return b.toByteArray();
  }

  private static void tlv(ByteArrayOutputStream b, int tag, int... value) {
    b.write(tag);
    b.write(value.length);
    for (int v : value) b.write(v);
  }

  private static byte[] ok(byte[] data) {
    byte[] r = Arrays.copyOf(data, data.length + 2);
    r[data.length] = (byte) 0x90;
    return r;
  }

  private static byte[] sw(int sw) { return new byte[] {(byte) (sw >> 8), (byte) sw}; }

  /** The image the panel shows (the slot's bytes at the last refresh). */
  public synchronized byte[] shownImage() { return shown.clone(); }
  /** The image bytes received into a slot so far, or null. */
  public synchronized byte[] slotImage(int slot) { byte[] i = images.get(slot); return i == null ? null : i.clone(); }
  /** The 64-byte display record: the last record of the user data (record numbers are one byte). */
  public synchronized byte[] record() {
    int off = Math.min(userData.length / RECORD - 1, 255) * RECORD;
    return Arrays.copyOfRange(userData, off, off + RECORD);
  }

  /** What the token holds, for the launcher to print. */
  public synchronized Map<String, Object> holdings() {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("uid", uidHex());
    m.put("shownSlot", shownSlot);
    m.put("imageSerial", serial);
    m.put("imageSize", shown.length);
    m.put("imageSha256", sha256(shown));
    m.put("record", hex(record()));
    m.put("apdus", apdus);
    m.put("present", present);
    return m;
  }

  public static String sha256(byte[] data) {
    try {
      return hex(MessageDigest.getInstance("SHA-256").digest(data));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static String hex(byte[] data) {
    StringBuilder s = new StringBuilder();
    for (byte x : data) s.append(String.format("%02X", x));
    return s.toString();
  }
}
