/*
 * Renders the session's image at the width, height and palette the token reported and gives the
 * legacy engine only the data bytes of the first part of the render result; whether the image
 * cache is used follows the write options.
 */
package unnamed;

import expo.modules.ezsign.WriteOptions;

/** Gives the legacy engine the packed image for the panel it found. */
public final class LegacyImageSource implements ImageSource {
    public final PendingTransfer session;
    public final NfcTagModule module;
    public final WriteOptions options;

    public LegacyImageSource(PendingTransfer session, NfcTagModule module, WriteOptions options, int kind) {
        this.session = session;
        this.module = module;
        this.options = options;
    }

    @Override
    public Object invoke(PanelInfo panel) {
        return module.renderImage(session.imageUri, options, panel.width, panel.height, panel.palette, options.getUseCache()).getFirst().data;
    }
}
