package unnamed;

/**
 * A link to a token that carries APDUs: the IsoDep transport (MultiplexAdapter kind 19), the
 * counted APDU link over it (NfcLink kind 22), or a link with no token behind it
 * (EinkImageProcessor), which keeps the defaults below. I/O failures leave transceive and connect
 * as IOException, undeclared.
 */
public interface LinkChannel {
    byte[] transceive(byte[] command);

    boolean isConnected();

    void connect();

    void close();

    default void setTimeout(int timeoutMs) {
    }

    default int getMaxTransceiveLength() {
        return 0;
    }

    default boolean isExtendedLengthApduSupported() {
        return false;
    }
}
