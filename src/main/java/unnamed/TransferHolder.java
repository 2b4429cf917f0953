package unnamed;

/**
 * Holds the session performWrite claims, shared with the prepare tasks and the discovery callback.
 * It is filled under the module lock before any of them runs.
 */
public final class TransferHolder {
    public volatile PendingTransfer pending;
}
