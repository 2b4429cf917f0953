// Stand-in for a library's pool of a processor for an owner.
package unnamed;

public final class PooledProcessor {
    public final PoolOwner owner;
    public final PoolSettings settings;
    public final EinkImageProcessor processor;

    public PooledProcessor(PoolOwner owner, PoolSettings settings, EinkImageProcessor processor) {
        this.owner = owner;
        this.settings = settings;
        this.processor = processor;
    }
}
