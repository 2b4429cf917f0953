package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A picture packed for one panel: the raw 2-bit panel bytes and the same bytes cut into blocks of
 * at most 2000 bytes, each LZO-compressed. The digest (SHA-256 of the raw bytes) and the CRC32 of
 * each compressed block are computed on first use; the optimized engine compares them with the
 * record the token holds.
 */
public final class EncodedImage {
    public final String key;
    public final int width;
    public final int height;
    public final DisplayPalette palette;
    public final byte[] data;
    public final ArrayList<byte[]> blocks;
    public final Lazy<String> preview;
    public final double renderMs;
    public final Lazy<byte[]> digest;
    public final Lazy<int[]> blockCrcs;

    public EncodedImage(String key, int width, int height, DisplayPalette palette, byte[] data, List<byte[]> blocks, Lazy<String> preview, double renderMs) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.palette = palette;
        this.data = data;
        this.blocks = new ArrayList<>(blocks);
        this.preview = preview;
        this.renderMs = renderMs;
        this.digest = LazyKt.lazy(() -> {
            try {
                return MessageDigest.getInstance("SHA-256").digest(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        this.blockCrcs = LazyKt.lazy(() -> {
            int[] crcs = new int[this.blocks.size()];
            for (int i = 0; i < crcs.length; i++) {
                CRC32 crc = new CRC32();
                crc.update(this.blocks.get(i));
                crcs[i] = (int) crc.getValue();
            }
            return crcs;
        });
    }

    /** True when the image was packed for the panel's size and palette. */
    public boolean matches(PanelInfo panel) {
        return width == panel.width && height == panel.height && palette == panel.palette;
    }

    /** Compressed size: the bytes of all blocks together. */
    public int payloadSize() {
        int size = 0;
        for (byte[] block : blocks) {
            size += block.length;
        }
        return size;
    }

    /** The figures a write trace records; no preview. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("key", key);
        map.put("width", width);
        map.put("height", height);
        map.put("palette", palette.name());
        map.put("rawBytes", data.length);
        map.put("blocks", blocks.size());
        map.put("compressedBytes", payloadSize());
        map.put("renderMs", renderMs);
        return map;
    }

    /** What prepare returns: the figures, the raw bytes' SHA-256 and the PNG data-URI preview. */
    public Map<String, Object> asMap() {
        Map<String, Object> map = toMap();
        map.put("sha256", HexUtils.toHex(digest.getValue()));
        map.put("preview", preview.getValue());
        return map;
    }
}
