// Stand-in for the image picker's crop screen.
package expo.modules.imagepicker;

import android.app.Activity;

import unnamed.CropOptions;

public class ExpoCropImageActivity extends Activity {
    /** The primary colour that menu icons are tinted with. */
    public int primaryColor;
    public CropOptions cropImageOptions;
}
