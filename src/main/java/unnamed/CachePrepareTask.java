package unnamed;

import expo.modules.ezsign.WriteOptions;

/**
 * Renders the picture of an optimized write into the image cache while the user brings the token,
 * for the 296×128 four-colour panel, as prepare() does. A session already finished is skipped; a
 * failure is only logged, since the write renders again at the tap and reports it there.
 */
public final class CachePrepareTask implements Runnable {
    public final NfcTagModule module;
    public final WriteOptions options;
    public final TransferHolder holder;
    public final String imageUri;

    public CachePrepareTask(int kind, NfcTagModule module, WriteOptions options, TransferHolder holder, String imageUri) {
        this.module = module;
        this.options = options;
        this.holder = holder;
        this.imageUri = imageUri;
    }

    @Override
    public void run() {
        prerender(module, holder, imageUri, options);
    }

    public static void prerender(NfcTagModule module, TransferHolder holder, String imageUri, WriteOptions options) {
        PendingTransfer session = holder.pending;
        if (session == null || session.done) return;
        try {
            module.renderImage(imageUri, options, 296, 128, DisplayPalette.BWRY_4COLOR, true);
        } catch (Exception e) {
            module.log("Pre-render failed: " + e.getMessage());
        }
    }
}
