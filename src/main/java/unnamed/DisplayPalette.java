package unnamed;

/**
 * The colour sets a panel can show. The exact-colour paths map pure red to index 2 on BWR_3COLOR
 * and to index 3 on BWRY_4COLOR. Each row of {@code colors} is the
 * red, green and blue the panel shows for that palette index; colorCode is the code GET INFO
 * reports for the palette and the refresh command sends back.
 */
public enum DisplayPalette {
    BW_2COLOR(0x20, new int[][]{{0, 0, 0}, {255, 255, 255}}),
    BWR_3COLOR(0x30, new int[][]{{0, 0, 0}, {255, 255, 255}, {255, 0, 0}}),
    BWRY_4COLOR(0x31, new int[][]{{0, 0, 0}, {255, 255, 255}, {255, 255, 0}, {255, 0, 0}});

    public final int colorCode;
    public final int[][] colors;

    DisplayPalette(int colorCode, int[][] colors) {
        this.colorCode = colorCode;
        this.colors = colors;
    }
}
