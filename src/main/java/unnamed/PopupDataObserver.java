/*
 * Relays adapter data events to a ListPopup: a change refreshes it only while its window shows,
 * and invalidation dismisses it.
 */
package unnamed;

import android.database.DataSetObserver;

public final class PopupDataObserver extends DataSetObserver {
    public final ListPopup popup;

    public PopupDataObserver(ListPopup popup) {
        this.popup = popup;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        ListPopup popup = this.popup;
        if (popup.window.isShowing()) {
            popup.refresh();
        }
    }

    @Override // android.database.DataSetObserver
    public final void onInvalidated() {
        // Dismisses whether or not the window is currently showing.
        this.popup.dismiss();
    }
}
