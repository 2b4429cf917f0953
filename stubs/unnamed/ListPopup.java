// Stand-in for a support library's list popup window.
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public class ListPopup {
    public final PopupWindow window;

    public ListPopup(View content) {
        this.window = new PopupWindow(content, -2, -2);
    }

    /** Lays the list out again for changed data and updates the shown window. */
    public void refresh() {
        window.getContentView().requestLayout();
        window.update();
    }

    public void dismiss() {
        window.dismiss();
    }
}
