/*
 * Rebuilds InstalledGameInfo objects from a Parcel, with the interface methods delegating to the
 * typed helpers. The reader fills a new object in the fixed sequence the values were written,
 * starting with a nested NewGamePkgInfo parcelable and then the package, install-time and version
 * fields.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class InstalledGameInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readInstalledGameInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newInstalledGameInfoArray(size);
    }

    public InstalledGameInfo readInstalledGameInfo(Parcel input) {
        InstalledGameInfo object = new InstalledGameInfo();
        // The class loader lets readParcelable instantiate the nested type. This read must stay
        // first to match the writing side.
        object.newGamePkgInfo = input.readParcelable(InstalledGameInfo.class.getClassLoader());
        object.gameId = input.readInt();
        object.gameName = input.readString();
        object.channelId = input.readString();
        object.packageName = input.readString();
        object.sourceDir = input.readString();
        object.publicSourceDir = input.readString();
        object.firstInstallTime = input.readLong();
        object.lastUpdateTime = input.readLong();
        object.versionCode = input.readInt();
        object.versionName = input.readString();
        object.flags = input.readInt();

        return object;
    }

    public InstalledGameInfo[] newInstalledGameInfoArray(int size) {
        return new InstalledGameInfo[size];
    }
}
