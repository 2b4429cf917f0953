package unnamed;

/** A panel size and palette from the known-panel table of GET INFO. */
public final class PanelDims {
    public final Integer width;
    public final Integer height;
    public final DisplayPalette palette;

    public PanelDims(Integer width, Integer height, DisplayPalette palette) {
        this.width = width;
        this.height = height;
        this.palette = palette;
    }
}
