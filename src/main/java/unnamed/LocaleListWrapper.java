/*
 * Value wrapper around an Android LocaleList whose equality, hash and text all come from the
 * wrapped list.
 */
package unnamed;

import android.os.LocaleList;

public final class LocaleListWrapper {


    public final LocaleList locales;

    public LocaleListWrapper(final LocaleList list) {
        this.locales = list;
    }

    @Override
    public final boolean equals(final Object o) {
        // Only another LocaleListWrapper may be passed here: any other type throws
        // ClassCastException and null throws NullPointerException.
        return this.locales.equals(((LocaleListWrapper)o).locales);
    }

    @Override
    public final int hashCode() {
        return this.locales.hashCode();
    }

    @Override
    public final String toString() {
        return this.locales.toString();
    }
}
