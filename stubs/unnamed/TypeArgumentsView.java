// Stand-in for the Kotlin compiler's list view of a simple type's arguments.
package unnamed;

import java.util.AbstractList;

public final class TypeArgumentsView extends AbstractList<TypeArgumentRef> {
    private final TypeSystemOperations ops;
    private final SimpleTypeRef type;

    public TypeArgumentsView(TypeSystemOperations ops, SimpleTypeRef type) {
        this.ops = ops;
        this.type = type;
    }

    @Override
    public TypeArgumentRef get(int index) {
        return ops.argumentOf(type, index);
    }

    @Override
    public int size() {
        return ops.argumentCountOf(type);
    }
}
