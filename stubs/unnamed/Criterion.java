// Stand-in for a library value that ViewEventHandler compares for equality; no member is called.
package unnamed;

public interface Criterion {
}
