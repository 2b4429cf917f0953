// Stand-in for a library's data rewinder: gives the data back from its start.
package unnamed;

public interface StreamRewinder {
    Object get();
}
