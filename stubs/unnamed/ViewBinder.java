// Stand-in for a library's binder of a value to a view.
package unnamed;

import android.view.View;

public interface ViewBinder {
    void bind(View view, Object value, Object extra);
}
