/*
 * Stores a version as an int array, exposing its first three entries as major, minor and patch (-1
 * where CollectionUtils.getOrNull yields null) and later entries as the trailing list. isAtLeast,
 * equals, hashCode and toString read those fields, and all are final so subclasses only supply the
 * type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class BinaryVersion {
    public final int[] components;
    public final int major;
    public final int minor;
    public final int patch;
    public final List trailing;

    public BinaryVersion(int... components) {
        this.components = components;
        this.major = ((Integer) CollectionUtils.getOrNull(components, 0) != null ? (Integer) CollectionUtils.getOrNull(components, 0) : -1);
        this.minor = ((Integer) CollectionUtils.getOrNull(components, 1) != null ? (Integer) CollectionUtils.getOrNull(components, 1) : -1);
        this.patch = ((Integer) CollectionUtils.getOrNull(components, 2) != null ? (Integer) CollectionUtils.getOrNull(components, 2) : -1);

        List list;
        if (components.length > 3) {
            // Rejects arrays longer than 1024; the check runs only once there are more than three
            // components.
            if (components.length > 1024) {
                throw new IllegalArgumentException("BinaryVersion with length more than 1024 are not supported. Provided length "
                        + components.length + ".");
            }
            list = ListUtils.toList(new SlicedSequence(new PrimitiveArrayIterator(components), 3, components.length));
        } else {
            // Three or fewer components share EmptyListHolder.INSTANCE as trailing.
            list = EmptyListHolder.INSTANCE;
        }
        this.trailing = list;
    }

    /**
     * Compares major, then minor, then patch; e.g. 1.5.0 against (1, 4, 9) returns true at the
     * minor step.
     */
    public final boolean isAtLeast(int major, int minor, int patch) {
        if (this.major > major) return true;
        if (this.major < major) return false;
        if (this.minor > minor) return true;
        if (this.minor < minor) return false;
        return this.patch >= patch;
    }

    @Override
    public final boolean equals(Object other) {
        // Matching on getClass means instances of different subclasses are never equal, even with
        // identical numbers.
        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        } else {
            BinaryVersion version = (BinaryVersion) other;
            return this.major == version.major && this.minor == version.minor &&
            this.patch == version.patch && ValueUtils.equal(this.trailing, version.trailing);
        }
    }

    @Override
    public final int hashCode() {
        int underlying = this.major * 31 + this.minor + this.major;
        int withPatch = underlying * 31 + this.patch + underlying;
        return this.trailing.hashCode() + withPatch * 31 + withPatch;
    }

    @Override
    public final String toString() {
        ArrayList list = new ArrayList();
        for (int component : this.components) {
            // Printing stops at the first -1, so {1, -1, 3} prints "1", and an array starting with
            // -1 prints "unknown".
            if (component == -1) {
                break;
            }
            list.add(Integer.valueOf(component));
        }

        // 62: mask of the arguments left at their defaults
        return list.isEmpty() ? "unknown" : ListUtils.joinToString(list, ".", null, null, null, 62);
    }
}
