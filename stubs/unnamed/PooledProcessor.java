// Stand-in for a library's pool of a processor for an owner; nothing here reads its parts back.
package unnamed;

public final class PooledProcessor {
    public PooledProcessor(PoolOwner owner, PoolSettings settings, EinkImageProcessor processor) {
    }
}
