/*
 * Carries the display settings for an animated toast. Two constructors fill the settings, and
 * writeToParcel flattens five of them in a fixed order.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an animated toast shows: title, second line, how long, its icon and its layout.
 */
public class AnimationsToastInfo implements Parcelable {
	public String title;
	public String content;
	public int duration;
	public int iconDrawableId;
	public int layoutId;
	public boolean showAfterUserGuide;
	public int position;

	public AnimationsToastInfo() {
	}

	/**
	 * This constructor leaves showAfterUserGuide false and position 0; set those fields directly
	 * when they are needed.
	 */
	public AnimationsToastInfo(String title, String content, int duration, int iconDrawableId, int layoutId) {
		this.title = title;
		this.content = content;
		this.duration = duration;
		this.iconDrawableId = iconDrawableId;
		this.layoutId = layoutId;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order is title, content, duration, icon id, layout id. Whatever reads this parcel must
	 * follow the same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(duration);
		dest.writeInt(iconDrawableId);
		dest.writeInt(layoutId);
	}

	public static final Creator<AnimationsToastInfo> CREATOR = new AnimationsToastInfoCreator();
}
