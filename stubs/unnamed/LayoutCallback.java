// Stand-in for a React Native library callback type that ViewSizeEmitter implements; no member is called.
package unnamed;

public interface LayoutCallback {
}
