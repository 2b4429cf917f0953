// Stand-in for a library object that reports whether it is active.
package unnamed;

public interface FlagHolder {
    boolean isActive();
}
