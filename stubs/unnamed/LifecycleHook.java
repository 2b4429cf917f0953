// Stand-in for a library status-change callback.
package unnamed;

public interface LifecycleHook {
    void onStatusChanged(int status);
}
