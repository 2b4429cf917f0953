/*
 * Lazily yields the type argument at position index of target, with kind choosing how target is
 * read. Kind 0 casts it to ReflectType and returns the projection at that position. Every other
 * kind treats it as a LazyType and returns that argument's type.
 */
package unnamed;

public final class DeferredTypeArgument implements Thunk {
    public final int kind;
    public final Object target;
    public final int index;

    public DeferredTypeArgument(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Object projection = ((ReflectType) this.target).getArguments().get(this.index);
                // getClass() works as a null check here: a null element throws
                // NullPointerException before the cast.
                projection.getClass();
                return (TypeProjection) projection;
            }
            default: {
                LazyType lazyType = (LazyType) this.target;
                // The type is computed on first access and cached afterwards.
                if (lazyType.cached == null) {
                    lazyType.cached = (TypeModel) lazyType.initializer.invoke();
                }
                TypeModel type = lazyType.cached;
                // Throws NullPointerException if the initializer produced null.
                type.getClass();
                TypeModel argument = ((TypeArgument) type.typeArguments().get(this.index)).type;
                // When the argument carries no type, illegalState reports it; if that call
                // returns, null is the result.
                if (argument == null) {
                    CoroutineErrors.illegalState("Type argument is missing");
                    argument = null;
                }
                return argument;
            }
        }
    }
}
