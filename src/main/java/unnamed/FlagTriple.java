package unnamed;

/**
 * Three flags returned together; BitmapUtils.resolveColorFlags puts the row-wise (transposed)
 * layout flag first.
 */
public final class FlagTriple {
    public final Boolean first;
    public final Boolean second;
    public final Boolean third;

    public FlagTriple(Boolean first, Boolean second, Boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
