package unnamed;

/**
 * Use of the display record on the token: OFF ignores it, TRACK writes it after each image,
 * SKIP_IDENTICAL also skips the write when the record shows the same image.
 */
public enum RefreshMode {
    OFF,
    TRACK,
    SKIP_IDENTICAL
}
