/*
 * Backs AutoCompleteWord.CREATOR, which SearchAutoCompleteData also uses to read its word list.
 * createFromParcel and newArray forward to helpers that call the Parcel constructor or allocate an
 * AutoCompleteWord array.
 */
package cn.brivovia.game9.model.parcel.search;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoCompleteWordCreator implements Parcelable.Creator {
    @Override
    public AutoCompleteWord createFromParcel(Parcel in) {
        return createAutoCompleteWord(in);
    }

    @Override
    public AutoCompleteWord[] newArray(int n) {
        return createAutoCompleteWordArray(n);
    }

    public AutoCompleteWord createAutoCompleteWord(Parcel in) {
        return new AutoCompleteWord(in);
    }

    public AutoCompleteWord[] createAutoCompleteWordArray(int n) {
        return new AutoCompleteWord[n];
    }
}
