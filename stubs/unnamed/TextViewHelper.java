// Stand-in for a support library's helper bound to a TextView; nothing here reads the view back.
package unnamed;

import android.widget.TextView;

public final class TextViewHelper {
    public TextViewHelper(TextView view) {
    }
}
