/*
 * Parcelable that pairs a list of strings with a list of ParcelItem. writeToParcel writes labels
 * and then entries, and the Parcel constructor reads them back in that same order, which the two
 * methods must keep in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelableNameList implements Parcelable {


    public static final Parcelable.Creator<ParcelableNameList> CREATOR;
    public final /* ArrayList<String> */ ArrayList labels;
    /** The wrapped item list. */
    public final /* ArrayList<ParcelItem> */ ArrayList entries;


    static {
        // Android rebuilds instances from a Parcel through this CREATOR.
        CREATOR = (Parcelable.Creator) new ParcelCreator(3);
    }

    public ParcelableNameList(final Parcel parcel) {
        this.labels = parcel.createStringArrayList();
        // Reads with ParcelItem.CREATOR to match writeTypedList on the write side.
        this.entries = parcel.createTypedArrayList(ParcelItem.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeStringList(this.labels);
        parcel.writeTypedList(this.entries);
    }
}
