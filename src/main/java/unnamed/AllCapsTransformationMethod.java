/*
 * Upper-cases displayed text with the stored locale and leaves focus changes unhandled.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod implements TransformationMethod {
    public Locale locale;

    @Override // android.text.method.TransformationMethod
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    @Override // android.text.method.TransformationMethod
    public final CharSequence getTransformation(CharSequence source, View view) {
        // A null source gives null; otherwise the text is flattened with toString first, so any
        // styling spans in the source do not carry over to the upper-cased result.
        return source != null ? source.toString().toUpperCase(this.locale) : null;
    }
}
