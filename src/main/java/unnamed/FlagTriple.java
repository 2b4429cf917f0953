package unnamed;

/**
 * Three flags returned together; only the first is read: the row-wise (transposed) layout flag
 * of BitmapUtils.resolveColorFlags (the other two are constant).
 */
public final class FlagTriple {
    public final Boolean first;

    public FlagTriple(Boolean first, Boolean second, Boolean third) {
        this.first = first;
    }
}
