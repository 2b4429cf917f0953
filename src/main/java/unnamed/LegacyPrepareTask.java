package unnamed;

/**
 * The legacy engine's pre-render: as CachePrepareTask, with the session's options, when those options
 * use the cache (where the legacy tap looks).
 */
public final class LegacyPrepareTask implements Runnable {
    public final TransferHolder holder;
    public final NfcTagModule module;
    public final String imageUri;

    public LegacyPrepareTask(TransferHolder holder, NfcTagModule module, String imageUri, int kind) {
        this.holder = holder;
        this.module = module;
        this.imageUri = imageUri;
    }

    @Override
    public void run() {
        PendingTransfer session = holder.pending;
        if (session != null && session.options.getUseCache()) CachePrepareTask.prerender(module, holder, imageUri, session.options);
    }
}
