/*
 * Binds one Owner to a BaseHolder, fixed at construction.
 */
package unnamed;

public final class ContextHolder extends BaseHolder {
    public final Owner owner;

    public ContextHolder(Owner owner) {
        this.owner = owner;
    }
}
