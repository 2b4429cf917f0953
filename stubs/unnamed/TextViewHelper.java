// Stand-in for a support library's helper bound to a TextView.
package unnamed;

import android.widget.TextView;

public final class TextViewHelper {
    public final TextView view;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
