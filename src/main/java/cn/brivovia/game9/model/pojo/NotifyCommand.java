/*
 * Command to run after a delay, carrying a name, the delay and a map of extra values. It crosses
 * process boundaries as a Parcelable, writing and reading its three fields in the same order.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NotifyCommand implements Parcelable{
	public static final String KEY_EXT = "ext";
	public static final String KEY_CMD = "cmd";
	public static final String KEY_EXEC_DELAY = "execDelay";

	private String cmd;
	private int execDelay;
	private HashMap ext;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getExecDelay() {
		return execDelay;
	}

	public void setExecDelay(int execDelay) {
		this.execDelay = execDelay;
	}

	public HashMap getExt() {
		return ext;
	}

	public void setExt(HashMap ext) {
		this.ext = ext;
	}

	public NotifyCommand(String cmd, int execDelay, HashMap ext) {
		super();
		this.cmd = cmd;
		this.execDelay = execDelay;
		this.ext = ext;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cmd);
		dest.writeInt(execDelay);
		// Values in ext must be types a Parcel can write, or writeMap throws.
		dest.writeMap(ext);
	}

	NotifyCommand(Parcel in){
		// Reads back in the order writeToParcel used: cmd, execDelay, then the map.
		cmd = in.readString();
		execDelay = in.readInt();
		ext = in.readHashMap(Map.class.getClassLoader());
	}

	public static final Parcelable.Creator CREATOR = new NotifyCommandCreator();

	@Override
	public int hashCode() {
		// Combines the three fields with multiplier 31, treating a null cmd or ext as 0. For
		// example, cmd null, execDelay 5 and ext null give (31*31+5)*31 = 29946.
		int prime = 31;
		int tmp = prime + (cmd == null ? 0 : cmd.hashCode());
		tmp = (prime * tmp) + execDelay;
		tmp = (prime * tmp) + (ext == null ? 0 : ext.hashCode());
		return tmp;
	}
	
}
