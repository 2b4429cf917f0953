// Stand-in for a library's flush callback.
package unnamed;

public interface FlushTarget {
    void flush();
}
