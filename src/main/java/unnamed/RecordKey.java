package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The display record a write leaves in the token's user data: which slot holds which image (digest
 * prefix), when it was written and the CRC of each compressed block. Layout (64 bytes, big-endian):
 * 0..3 "EZDR", 4 version 2, 5 slot, 6 CRC count (0..8), 8..23 digest prefix, 24..27 seconds,
 * 32.. the CRCs.
 */
public final class RecordKey {
    /** Magic and version area copied to the front of every record. */
    public static final byte[] HEADER = Arrays.copyOf("EZDR".getBytes(StandardCharsets.US_ASCII), 12);
    /** Written before a transfer; without the magic it reads back as no record. */
    public static final byte[] INVALIDATE = new byte[64];

    public final Integer slot;
    public final byte[] hash;
    public final long writtenAt;
    public final int[] blocks;

    public RecordKey(Integer slot, byte[] hash, long writtenAt, int[] blocks) {
        this.slot = slot;
        this.hash = hash;
        this.writtenAt = writtenAt;
        this.blocks = blocks;
    }

    /** True when the record is for this slot and holds the first 16 bytes of this digest. */
    public boolean matches(int slot, byte[] digest) {
        return this.slot == slot && Arrays.equals(hash, Arrays.copyOf(digest, 16));
    }

    /**
     * The indexes of the blocks whose CRC differs from the record, or null when the record cannot
     * tell (another slot, no CRCs stored, or another block count).
     */
    public ArrayList<Integer> diff(int[] crcs, int slot) {
        if (this.slot != slot || blocks.length == 0 || blocks.length != crcs.length) return null;
        ArrayList<Integer> changed = new ArrayList<>();
        for (int i = 0; i < crcs.length; i++) {
            if (crcs[i] != blocks[i]) changed.add(i);
        }
        return changed;
    }
}
