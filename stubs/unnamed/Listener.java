// Stand-in for a library item listener.
package unnamed;

public interface Listener {
    boolean isHandled(Item item);

    void onItemChanged(Item item, boolean changed);
}
