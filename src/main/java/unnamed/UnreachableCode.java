package unnamed;

import java.util.Iterator;

import kotlin.KotlinNothingValueException;

/**
 * Reading an element of a list typed as holding no values: the element is taken and the error
 * to throw is returned.
 */
public final class UnreachableCode {
    public static KotlinNothingValueException nextError(Iterator<?> iterator) {
        iterator.next();
        return new KotlinNothingValueException();
    }
}
