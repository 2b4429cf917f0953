/*
 * Runnable that updates a PopupOwner's drop-down list, chosen by an integer. Case 0 hides the list
 * selection and requests a layout. Any other value shows the popup again when the list has more
 * items than it currently shows.
 */
package unnamed;

import android.view.View;

public final class PopupUpdateTask implements Runnable {
    public final int which;
    public final PopupOwner popupOwner;

    public PopupUpdateTask(PopupOwner popupOwner, int which) {
        this.which = which;
        this.popupOwner = popupOwner;
    }

    @Override
    public final void run() {
        int which = this.which;
        PopupOwner popupOwner = this.popupOwner;
        // Only 0 selects the hide path; every other value takes the re-show path.
        switch (which) {
            case 0:
                DropDownList dropDownList = popupOwner.dropDownList;
                if (dropDownList != null) {
                    dropDownList.setListSelectionHidden(true);
                    dropDownList.requestLayout();
                }
                break;
            default:
                View view = popupOwner.dropDownList;
                // All conditions are needed, for example 20 items, 8 children and maxItemCount 10
                // shows it again. With 12 children it does not.
                if (view != null && view.isAttachedToWindow() && popupOwner.dropDownList.getCount() > popupOwner.dropDownList.getChildCount() && popupOwner.dropDownList.getChildCount() <= popupOwner.maxItemCount) {
                    // Sets input method mode 2 before show so the popup shows with that mode.
                    popupOwner.popup.setInputMethodMode(2);
                    popupOwner.show();
                }
                break;
        }
    }
}
