package unnamed;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoConstraint;
import org.anarres.lzo.LzoDecompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.LzoTransformer;
import org.anarres.lzo.lzo_uintp;

import java.util.Arrays;

/**
 * LZO1X for the image blocks sent to the token (F0 D3 fragments), through lzo-core.
 */
public final class LzoCodec {
    /** Compresses one block with LZO1X-1 and returns exactly the compressed bytes. */
    public static byte[] compress(byte[] block) {
        LzoCompressor compressor = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
        byte[] out = new byte[block.length + compressor.getCompressionOverhead(block.length)];
        lzo_uintp outLength = new lzo_uintp();
        int code = compressor.compress(block, 0, block.length, out, 0, outLength);
        if (code != LzoTransformer.LZO_E_OK) {
            throw new NfcError("COMPRESSION_ERROR", "LZO compression failed: " + compressor.toErrorString(code));
        }
        return Arrays.copyOf(out, outLength.value);
    }

    /**
     * Decompresses one LZO1X block that must give exactly {@code length} bytes. The bounds-checked
     * decompressor is used, so corrupt input fails with COMPRESSION_ERROR instead of overrunning.
     */
    public static byte[] decompress(byte[] data, int length) {
        LzoDecompressor decompressor = LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, LzoConstraint.SAFETY);
        byte[] out = new byte[length];
        lzo_uintp outLength = new lzo_uintp(length);
        int code = decompressor.decompress(data, 0, data.length, out, 0, outLength);
        if (code != LzoTransformer.LZO_E_OK || outLength.value != length) {
            throw new NfcError("COMPRESSION_ERROR", "LZO block gives " + outLength.value + " of " + length
                    + " bytes (" + decompressor.toErrorString(code) + ")");
        }
        return out;
    }
}
