// Stand-in for a React Native library's host view: reports its size changes to a SizeCallback.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class HostView extends FrameLayout {
    public SizeCallback sizeCallback;

    public HostView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (sizeCallback != null) {
            sizeCallback.updateSize(width, height);
        }
    }
}
