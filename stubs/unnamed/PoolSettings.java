// Stand-in for a library's pool settings.
package unnamed;

public final class PoolSettings {
    public int size;
}
