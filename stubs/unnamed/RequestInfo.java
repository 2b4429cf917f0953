// Stand-in for a library type that MultiplexAdapter only passes on; no member is called.
package unnamed;

public interface RequestInfo {
}
