// Stand-in for a library's holder of the view it redraws.
package unnamed;

import android.view.View;

public final class Holder {
    public View view;
}
