/*
 * Holds one picked-up gift with its code, validity window and display data. The full constructor
 * copies its arguments and then derives giftCodes from isTransfer and the raw giftCode text
 * through buildGiftCodes. The no-argument constructor leaves giftCodes null.
 */
package cn.brivovia.game9.model.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.brivovia.game9.module.log.Logger;

public class MyGiftInfo {
	
	public int dbId;
	public long giftId;
	public int gameId;
	public String packageName;
	public String giftCode;
	public int pickupType;
	public int isTransfer;
	public int isMulti;
	public String title;
	public String summary;
	public String iconUrl;
	public String iconDestPath;
	
	/**
	 * This default of 1 survives only with the no-argument constructor; the full constructor
	 * overwrites it.
	 */
	public int expireCd = 1;
	
	public List giftCodes;
	
	public long validTimeBegin;
	public long validTimeEnd;
	
	public int ucId;
	public long timestamp;
	
	public MyGiftInfo() {}

	public MyGiftInfo(int dbId, long giftId, int gameId, String packageName,
			String giftCode, int pickupType, int isTransfer, int isMulti,
			String title, String summary, String iconUrl, String iconDestPath,
			int expireCd, long validTimeBegin, long validTimeEnd) {
		
		this.dbId = dbId;
		this.giftId = giftId;
		this.gameId = gameId;
		this.packageName = packageName;
		this.giftCode = giftCode;
		this.pickupType = pickupType;
		this.isTransfer = isTransfer;
		this.isMulti = isMulti;
		this.title = title;
		this.summary = summary;
		this.iconUrl = iconUrl;
		this.iconDestPath = iconDestPath;
		this.expireCd = expireCd;
		this.validTimeBegin = validTimeBegin;
		this.validTimeEnd = validTimeEnd;
		
		giftCodes = buildGiftCodes(isTransfer, giftCode);
	}

	@Override
	public String toString() {
		return "MyGiftInfo [_id=" + dbId + ", giftId=" + giftId + ", gameId="
				+ gameId + ", packageName=" + packageName + ", giftCode="
				+ giftCode + ", pickupType=" + pickupType + ", isTransfer="
				+ isTransfer + ", isMulti=" + isMulti + ", title=" + title
				+ ", summary=" + summary + ", iconUrl=" + iconUrl
				+ ", iconDestPath=" + iconDestPath + ", expirecd=" + expireCd 
				+ ", validTimeBegin=" + validTimeBegin + ", validTimeEnd=" + validTimeEnd
				+ ",ucId=" + ucId + ",timestamp=" + timestamp + "]";
	}
	
	/**
	 * Always returns a non-null list. A transfer gift (isTransfer 1) gets one entry with an empty
	 * property and code. Otherwise giftCode is parsed as JSON: "property" is split on commas and
	 * "code" on tab characters, and entries pair the two by index, so "A,B" with "x<tab>y" gives
	 * (A,x) and (B,y).
	 */
	private static List buildGiftCodes(int isTransfer, String giftCode) {

		List giftCodes = new ArrayList(0);

		if (isTransfer == 1) {
			giftCodes.add(new GiftCodeEntry("", ""));
		} else if (!TextUtils.isEmpty(giftCode)) {
			try {
				JSONObject giftJn = new JSONObject(giftCode);
				String strProperty = giftJn.getString("property");
				String strCode = giftJn.getString("code");

				String[] arrProperty = strProperty.split("\\,");
				String[] arrCode = strCode.split("\\\t");

				// A count mismatch, such as two properties and three codes, adds nothing and
				// leaves the list empty.
				if (arrProperty != null && arrCode != null
						&& arrProperty.length == arrCode.length) {
					int len = arrProperty.length;
					for (int j = 0; j < len; j++) {
						giftCodes.add(new GiftCodeEntry(arrProperty[j], arrCode[j]));
					}
				}
			} catch (Exception e) {
				// Bad JSON or a missing key throws before any entry is added, so the empty list is
				// returned after logging.
				Logger.error(e);
			}
		}

		return giftCodes;
	}
}
