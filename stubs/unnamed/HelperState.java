// Stand-in for a library's shared helper state.
package unnamed;

public final class HelperState {
}
