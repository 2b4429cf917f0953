// Stand-in for kotlin-stdlib's single() on a list.
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListUtil {
    public static Object single(List list) {
        return CollectionsKt.single(list);
    }
}
