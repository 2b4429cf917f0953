/*
 * Holds the ValueProvider given at construction, returns it from getSource, and reports itself as
 * never cancellable.
 */
package unnamed;

public final class SourceWrapper implements ValueHolder {
    public final ValueProvider source;

    public SourceWrapper(ValueProvider source) {
        this.source = source;
    }

    @Override
    public final boolean isCancellable() {
        return false;
    }

    @Override 
    public final ValueProvider getSource() {
        return this.source;
    }
}
