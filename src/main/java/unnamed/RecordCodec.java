package unnamed;

import java.util.Arrays;

/** Reads and writes the fields of the 64-byte display record (see RecordKey). */
public final class RecordCodec {
    /** The record in these bytes, or null when they hold none (no magic, another version, cut short). */
    public static RecordKey parseRecord(byte[] data) {
        if (data.length < 32 || data[4] != 2) return null;
        for (int i = 0; i < 4; i++) {
            if (data[i] != RecordKey.HEADER[i]) return null;
        }
        int count = data[6] & 0xFF;
        if (count > 8 || data.length < 32 + 4 * count) return null;
        int[] crcs = new int[count];
        for (int i = 0; i < count; i++) crcs[i] = getInt(data, 32 + 4 * i);
        return new RecordKey(data[5] & 0xFF, Arrays.copyOfRange(data, 8, 24), getInt(data, 24) & 0xFFFFFFFFL, crcs);
    }

    public static void putInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) data[offset + i] = (byte) (value >>> (24 - 8 * i));
    }

    public static int getInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }
}
