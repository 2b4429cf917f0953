/*
 * Called by the optimized engine with the panel that GET INFO found, it renders the session's
 * image at that panel's width, height and palette, using the session's options and the config's
 * cache setting.
 */
package unnamed;

import expo.modules.ezsign.WriteOptions;

import kotlin.Pair;

/** Gives the optimized engine the encoded image for the panel it found, and notes a cache hit. */
public final class OptimizedImageSource implements ImageSource {
    public final NfcTagModule module;
    public final PendingTransfer session;
    public final WriteOptions options;
    public final WriteConfig config;
    public final ExchangeMetrics metrics;

    public OptimizedImageSource(NfcTagModule module, PendingTransfer session, WriteOptions options, WriteConfig config, ExchangeMetrics metrics) {
        this.module = module;
        this.session = session;
        this.options = options;
        this.config = config;
        this.metrics = metrics;
    }

    @Override
    public Object invoke(PanelInfo panel) {
        Pair<EncodedImage, Boolean> rendered = module.renderImage(session.imageUri, options, panel.width, panel.height, panel.palette, config.useCache);
        // The pair's second element is stored under imageCached in the metrics, and only the
        // encoded image is returned.
        metrics.extra.put("imageCached", rendered.getSecond());
        return rendered.getFirst();
    }
}
