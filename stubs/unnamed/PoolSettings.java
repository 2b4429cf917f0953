// Stand-in for a library's pool settings.
package unnamed;

public final class PoolSettings {
    public final int size;

    public PoolSettings(int size) {
        this.size = size;
    }
}
