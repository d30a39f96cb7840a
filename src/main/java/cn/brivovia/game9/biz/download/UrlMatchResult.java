/*
 * Pairs a URL kind code, valid only from 1 to 6 with 0 meaning unset, with the captured parameter,
 * which may be null.
 */
package cn.brivovia.game9.biz.download;

public class UrlMatchResult {
	public int type = 0;
	public String param = null;
	
	public UrlMatchResult() {
	}

	/**
	 * 判断匹配结果是否有效（类型在1到6之间）。
	 * @param result 待判断的匹配结果
	 * @return 是否有效
	 */
	public static boolean isValid(UrlMatchResult result) {
		if ((result == null) || (result.type <= 0) || (result.type > 6)) {
			return false;
		} else {
			return true;
		}
	}
}
