/*
 * Holds a game category's group tag, mark and name. An instance is built from JSON by parse or
 * from a parcel, and is written back as three strings in the same order the Parcel constructor
 * reads them. Instances are ordered by group tag.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 游戏分类信息的封装
 * 
 */
public class CategoryInfo implements Parcelable, Comparable<CategoryInfo> {

	// 分组tag
	public String groupTag;
	public String mark;
	public String name;

	public CategoryInfo(String groupTag, String mark, String name) {
		this.groupTag = groupTag;
		this.mark = mark;
		this.name = name;
	}

	public CategoryInfo() {

	}

	/**
	 * Uses optString, so missing keys become empty strings rather than null; jsonObj itself must
	 * not be null.
	 */
	public static CategoryInfo parse(JSONObject jsonObj) {
		CategoryInfo obj = new CategoryInfo();

		obj.groupTag = jsonObj.optString("groupTag");
		obj.mark = jsonObj.optString("mark");
		obj.name = jsonObj.optString("name");

		return obj;
	}

	/**
	 * <p>
	 * groupTag=x,mark=y,name=z
	 * </p>
	 */
	@Override
	public String toString() {
		String groupTagValue = "groupTag=" + groupTag + ",";
		String markValue = "mark=" + mark + ",";
		String nameValue = "name=" + name;

		return groupTagValue + markValue + nameValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupTag);
		dest.writeString(mark);
		dest.writeString(name);
	}

	public static final Creator<CategoryInfo> CREATOR = new CategoryInfoCreator();

	CategoryInfo(Parcel in) {
		groupTag = in.readString();
		mark = in.readString();
		name = in.readString();
	}

	/**
	 * Orders by groupTag hash codes, not alphabetically. Distinct tags with equal hashes compare
	 * as 0, and both groupTag values must be non-null.
	 */
	@Override
	public int compareTo(CategoryInfo another) {
		if (groupTag.hashCode() > another.groupTag.hashCode()) {
			return 1;
		} else if (groupTag.hashCode() < another.groupTag.hashCode()) {
			return -1;
		}

		return 0;
	}

}
