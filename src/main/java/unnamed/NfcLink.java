package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * One class in two roles chosen by kind. Kind 22 is the APDU link the engines drive: it passes each
 * APDU to a transport link (first), counts the exchange into ExchangeMetrics (second) and, when an
 * APDU logger is given (third), logs command and response. Kind 21 is the content-info role that
 * MultiplexAdapter builds before API 25: content URI, clip description and link URI. A transport
 * call on kind 21 throws ClassCastException.
 */
public final class NfcLink implements LinkChannel {
    public final Object first;
    public final Object second;
    public final Object third;

    public NfcLink(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public LinkChannel transport() {
        return (LinkChannel) first;
    }

    /** An I/O failure is counted, logged and rethrown as it came. */
    @Override
    public byte[] transceive(byte[] command) {
        ExchangeMetrics metrics = (ExchangeMetrics) second;
        Function1<String, ?> logger = (Function1<String, ?>) third;
        long start = System.nanoTime();
        byte[] response;
        try {
            response = transport().transceive(command);
        } catch (Throwable failure) {
            metrics.apduFailures++;
            if (logger != null) logger.invoke("APDU " + HexUtils.toHex(command) + " \u2192 failed: " + failure.getMessage());
            throw failure;
        }
        long wireNanos = System.nanoTime() - start;
        metrics.recordApdu(command, response, wireNanos);
        if (logger != null) {
            logger.invoke(String.format("APDU %s \u2192 %s (%.1f ms)", HexUtils.toHex(command), HexUtils.toHex(response), wireNanos / 1e6));
        }
        return response;
    }

    @Override
    public boolean isConnected() {
        return transport().isConnected();
    }

    @Override
    public void connect() {
        transport().connect();
    }

    @Override
    public void close() {
        transport().close();
    }

    @Override
    public void setTimeout(int timeoutMs) {
        transport().setTimeout(timeoutMs);
    }

    @Override
    public int getMaxTransceiveLength() {
        return transport().getMaxTransceiveLength();
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return transport().isExtendedLengthApduSupported();
    }
}
