// Stand-in for a library's loader that reads through a stream-rewinding adapter; nothing here reads
// the adapter back.
package unnamed;

public final class StreamLoader implements Loader {
    public StreamLoader(MultiplexAdapter source) {
    }
}
