package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** Shortens a tag technology class name for the log: "android.nfc.tech.IsoDep" gives "IsoDep". */
public final class TechShortName implements Function1<String, CharSequence> {
    public TechShortName(int kind) {
    }

    @Override
    public CharSequence invoke(String tech) {
        return StringsKt.substringAfterLast(tech, '.', tech);
    }
}
