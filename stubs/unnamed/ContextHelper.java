// Stand-in for a library's helper bound to a context; nothing here reads its parts back.
package unnamed;

import android.content.Context;

public final class ContextHelper {
    public ContextHelper(Context context, int kind) {
    }
}
