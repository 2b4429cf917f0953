package unnamed;

/**
 * The token's APDUs beyond GET INFO, VERIFY and the busy status read (those are in NfcEinkDisplay),
 * and its status words.
 */
public final class ApduCodes {
    /** IMAGE SERIAL: F0 D5 00 00 00 → [slot shown][image serial u32] 90 00. */
    public static final byte[] GET_IMAGE_SN = {(byte) 0xF0, (byte) 0xD5, 0x00, 0x00, 0x00};

    /** The trailing SW1 SW2 as one number (0x9000), or -1 when the response is shorter than two bytes. */
    public static int statusWord(byte[] response) {
        int n = response.length;
        return n < 2 ? -1 : (response[n - 2] & 0xFF) << 8 | response[n - 1] & 0xFF;
    }

    /** READ RECORD 00 B2 record 04 Le: the first {@code length} bytes of a 64-byte user data record. */
    public static byte[] readRecord(int record, int length) {
        return new byte[] {0x00, (byte) 0xB2, (byte) record, 0x04, (byte) length};
    }

    /** UPDATE RECORD 00 DC record 04 Lc data: writes a user data record. */
    public static byte[] writeRecord(int record, byte[] data) {
        byte[] apdu = new byte[5 + data.length];
        apdu[1] = (byte) 0xDC;
        apdu[2] = (byte) record;
        apdu[3] = 0x04;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    /**
     * REFRESH F0 D4 00 P2 02 [slot][power-on delay in 0.1 s]. P2 bit 0x80 asks for an answer at once
     * with the refresh going on (poll the busy status); without it the answer comes when the panel
     * is done. Bit 0x01 skips the screen detection. P1 0 keeps the panel's own colours (the legacy
     * engine sends its colour code there, with no data).
     */
    public static byte[] refreshCommand(int powerOnDelay100ms, int slot, boolean skipScreenDetect, boolean pollMode) {
        return new byte[] {(byte) 0xF0, (byte) 0xD4, 0x00, (byte) ((pollMode ? 0x80 : 0) | (skipScreenDetect ? 0x01 : 0)),
                0x02, (byte) slot, (byte) powerOnDelay100ms};
    }

    /** 68 C2: the field gives the token too little power for the step. */
    public static boolean isLowPower(int sw) {
        return sw == 0x68C2;
    }

    public static String describeStatus(int sw) {
        switch (sw) {
            case 0x9000: return "OK";
            case 0x6700: return "wrong length";
            case 0x6982: return "PIN not verified";
            case 0x6985: return "conditions not satisfied";
            case 0x6986: return "no screen detected";
            case 0x6A80: return "bad data";
            case 0x6A83: return "record not found";
            case 0x6A86: return "bad P1/P2";
            case 0x6D00: return "instruction not supported";
            case 0x6E00: return "class not supported";
            case 0x68C2: return "low power";
            case 0x68C6: return "screen detection failed";
            case 0x68CB: return "refresh timed out";
            case -1: return "no status word";
            default: return "unknown status";
        }
    }
}
