// Stand-in for a library's loader that reads through a stream-rewinding adapter.
package unnamed;

public final class StreamLoader implements Loader {
    public final MultiplexAdapter source;

    public StreamLoader(MultiplexAdapter source) {
        this.source = source;
    }
}
