/*
 * Backs SearchAutoCompleteData.CREATOR. createFromParcel passes the Parcel to the package-private
 * constructor, which reads the game and then the word list, and newArray allocates a
 * SearchAutoCompleteData array of size n.
 */
package cn.brivovia.game9.model.parcel.search;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchAutoCompleteDataCreator implements Parcelable.Creator {
    @Override
    public SearchAutoCompleteData createFromParcel(Parcel in) {
        return createSearchAutoCompleteData(in);
    }

    @Override
    public SearchAutoCompleteData[] newArray(int n) {
        return createSearchAutoCompleteDataArray(n);
    }

    public SearchAutoCompleteData createSearchAutoCompleteData(Parcel in) {
        return new SearchAutoCompleteData(in);
    }

    public SearchAutoCompleteData[] createSearchAutoCompleteDataArray(int n) {
        return new SearchAutoCompleteData[n];
    }
}
