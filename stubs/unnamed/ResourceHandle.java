// Stand-in for Glide's resource handle.
package unnamed;

public interface ResourceHandle {
    Object get();
}
