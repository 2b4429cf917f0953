/*
 * Supplies a new SupplierView over this object on each get, and wraps a list of suppliers that
 * must be non-empty at construction; equality, hashing and toString all come from that list.
 */
package unnamed;

import java.util.ArrayList;

public final class ListSupplier implements InstanceSupplier {
    public final ArrayList suppliers;

    public ListSupplier(ArrayList arrayList) {
        // An empty list is rejected here, so a new instance starts with at least one supplier.
        ArgumentChecks.checkArgument("List of suppliers is empty!", !arrayList.isEmpty());
        this.suppliers = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListSupplier)) {
            return false;
        }
        // Equal when the other object is a ListSupplier whose list CollectionUtils.areEqual
        // accepts.
        return CollectionUtils.areEqual(this.suppliers, ((ListSupplier) obj).suppliers);
    }

    @Override
    public final Object get() {
        return new SupplierView(this);
    }

    @Override
    public final int hashCode() {
        return this.suppliers.hashCode();
    }

    @Override
    public final String toString() {
        ToStringBuilder stringHelper = CollectionUtils.toStringHelper(this);
        stringHelper.add("list", this.suppliers);
        return stringHelper.toString();
    }
}
