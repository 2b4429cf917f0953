/*
 * Ignores both arguments of create and always returns a new PlaceholderResult built from null,
 * true and 2.
 */
package unnamed;

public final class PlaceholderSource extends SourceBase {
    public PlaceholderSource(String name, SourceOptions sourceOptions) {
        super(name, sourceOptions);
    }

    @Override // unnamed.SourceBase
    public final PlaceholderResult create(String name, Object value) {
        return new PlaceholderResult(null, true, 2);
    }
}
