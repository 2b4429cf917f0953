// Stand-in for kotlin-stdlib's getValue of a lazy delegated property.
package unnamed;

import kotlin.Lazy;

public final class CoroutineUtil {
    public static Object getLazyValue(Lazy lazy, Object property) {
        return lazy.getValue();
    }
}
