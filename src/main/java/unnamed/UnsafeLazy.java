/*
 * Computes a value the first time getValue is called by running the stored initializer. It caches
 * the result in value, and later calls return that cached result.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

import kotlin.Lazy;

// Not thread-safe: the initializer runs without synchronization.
public final class UnsafeLazy implements Lazy, Serializable {
    public InitializerFunction initializer;
    public Object value;

    @Override
    public final Object getValue() {
        Object current = this.value;
        // value must start as the UNINITIALIZED marker and initializer must be set. Both fields
        // are public and are not set here.
        if (current == UninitializedMarker.UNINITIALIZED) {
            InitializerFunction initializer = this.initializer;
            Objects.requireNonNull(initializer);
            this.value = initializer.invoke();
            // Dropping the initializer leaves the cached value as the only source and releases
            // what the initializer held.
            this.initializer = null;
        }
        return this.value;
    }

    @Override
    public final String toString() {
        // toString reports state without forcing the initializer to run.
        if (value != UninitializedMarker.UNINITIALIZED) {
            return String.valueOf(getValue());
        } else {
            return "Lazy value not initialized yet.";
        }
    }

}
