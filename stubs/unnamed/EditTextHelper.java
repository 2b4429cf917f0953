// Stand-in for a support library's helper bound to an EditText; nothing here reads its parts back.
package unnamed;

import android.widget.EditText;

public final class EditTextHelper {
    public EditTextHelper(EditText view, int kind) {
    }
}
