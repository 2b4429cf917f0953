package unnamed;

/**
 * Hex formatting of APDUs and replies for the log.
 */
public final class HexUtils {
    /** Upper-case hex digits, two per byte, no separators. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
