// Stand-in for a support library's helper bound to an EditText.
package unnamed;

import android.widget.EditText;

public final class EditTextHelper {
    public final EditText view;
    public final int kind;

    public EditTextHelper(EditText view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
