// Stand-in for code.util.Adinfo, the ad record of an injected ad SDK (not the app's own): a plain holder.
package code.util;

import java.io.Serializable;

public class Adinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private String url;
	private String flag;
	private boolean apk;
	private byte[] imgbyte;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isApk() {
		return apk;
	}

	public byte[] getImgbyte() {
		return imgbyte;
	}
}
