package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** Shortens a tag technology class name for the log (kind 7): "android.nfc.tech.IsoDep" gives "IsoDep". */
public final class SortStep implements Function1<String, CharSequence> {
    public SortStep(int kind) {
    }

    @Override
    public CharSequence invoke(String tech) {
        return StringsKt.substringAfterLast(tech, '.', tech);
    }
}
