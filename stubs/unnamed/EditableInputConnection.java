// Stand-in for a text input connection whose batch edits pass to the connection it wraps.
package unnamed;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class EditableInputConnection extends InputConnectionWrapper {
    public EditableInputConnection(InputConnection target) {
        super(target, false);
    }
}
