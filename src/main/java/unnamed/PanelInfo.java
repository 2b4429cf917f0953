package unnamed;

/**
 * The panel a token reported in GET INFO, or the assumed 296×128 four-colour one when GET INFO could
 * not be read. Width is the longer side.
 */
public final class PanelInfo {
    public final int width;
    public final int height;
    public final DisplayPalette palette;
    /** The colour code byte of tag A0 (the mode for mode-0x07 panels), -1 when assumed. */
    public final int colorCode;
    /** Tag D1: the token takes LZO-compressed image blocks. */
    public final boolean compressed;
    public final String uid;
    /** The whole GET INFO response in hex. */
    public final String rawInfo;
    public final boolean assumedPanel;

    public PanelInfo(int width, int height, DisplayPalette palette, int colorCode, boolean compressed, String uid,
            String rawInfo, boolean assumedPanel) {
        this.width = width;
        this.height = height;
        this.palette = palette;
        this.colorCode = colorCode;
        this.compressed = compressed;
        this.uid = uid;
        this.rawInfo = rawInfo;
        this.assumedPanel = assumedPanel;
    }

    /** For example "296×128 four-colour". */
    public String describe() {
        String colours = palette == DisplayPalette.BW_2COLOR ? "two" : palette == DisplayPalette.BWR_3COLOR ? "three" : "four";
        return width + "\u00D7" + height + " " + colours + "-colour";
    }
}
