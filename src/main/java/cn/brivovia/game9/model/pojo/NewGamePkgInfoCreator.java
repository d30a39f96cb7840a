/*
 * Rebuilds NewGamePkgInfo objects from a Parcel. It reads plain fields in their written sequence
 * and turns one string back into a JSONObject, with the interface methods delegating to the typed
 * helpers.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.game9.module.log.Logger;

final class NewGamePkgInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readNewGamePkgInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newNewGamePkgInfoArray(size);
    }

    public NewGamePkgInfo readNewGamePkgInfo(Parcel input) {
        NewGamePkgInfo object = new NewGamePkgInfo();
        object.pkgName = input.readString();
        object.versionName = input.readString();
        object.description = input.readString();
        object.fileLength = input.readLong();
        object.gameId = input.readInt();
        // For invalid JSON the error is logged and newGameJson stays unset. The string has already
        // been consumed, so fileLengthAll below is still read from the right position.
        try {
            object.newGameJson = new JSONObject(input.readString());
        } catch (JSONException e) {
            Logger.error(e);
        }
        object.fileLengthAll = input.readLong();
        return object;
    }

    public NewGamePkgInfo[] newNewGamePkgInfoArray(int size) {
        return new NewGamePkgInfo[size];
    }
}
