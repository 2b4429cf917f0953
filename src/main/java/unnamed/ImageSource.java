package unnamed;

/**
 * Gives the image for the panel the token reported: the packed bytes for the legacy engine, an
 * EncodedImage for the optimized one.
 */
public interface ImageSource {
    Object invoke(PanelInfo panel);
}
