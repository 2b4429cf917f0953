// Stand-in for a React Native library's size callback of a view.
package unnamed;

public interface SizeCallback {
    void updateSize(int width, int height);
}
