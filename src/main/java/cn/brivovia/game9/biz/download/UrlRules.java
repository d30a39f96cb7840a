/*
 * Holds six lists of compiled regular expressions, one per URL kind, that UrlDirectManager matches
 * URLs against. fromJsonString reads a JSON object whose keys detail, news, download, gift,
 * special and giftList each hold an array of regex strings; an absent key leaves that list null.
 * toString writes detail, news, download, gift and special back as arrays of pattern source
 * strings.
 */
package cn.brivovia.game9.biz.download;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.brivovia.game9.module.log.Logger;

public class UrlRules {
	public List<Pattern> detailPatterns;
	public List<Pattern> newsPatterns;
	public List<Pattern> downloadPatterns;
	public List<Pattern> giftPatterns;
	public List<Pattern> giftListPatterns;
	public List<Pattern> specialPatterns;
	
	/**
	 * 构建规则类。
	 */
	public UrlRules() {
		detailPatterns = null;
		newsPatterns = null;
		downloadPatterns = null;
		giftPatterns = null;
		giftListPatterns = null;
		specialPatterns = null;
	}

	@Override
	public String toString() {
		String str = null;
		try {
			JSONObject o = new JSONObject();
			o.put("detail", toJsonArray(detailPatterns));
			o.put("news", toJsonArray(newsPatterns));
			o.put("download", toJsonArray(downloadPatterns));
			o.put("gift", toJsonArray(giftPatterns));
			o.put("special", toJsonArray(specialPatterns));
			str = o.toString();
		} catch (Exception e) {
			Logger.error(e);
		}
		return (str != null) ? str : super.toString();
	}
	
	/**
	 * A null or empty list gives null, and JSONObject.put with a null value leaves the key out of
	 * toString.
	 */
	private final JSONArray toJsonArray(List<Pattern> list) {
		JSONArray array = null;
		if (list == null || list.size() == 0) {
			return null;
		}
		try {
			array = new JSONArray();
			for (Pattern p : list) {
				array.put(p.pattern());
			}
		} catch (Exception e) {
			Logger.error(e);
			array = null;
		}
		return array;
	}
	
	/**
	 * Returns null for a null string or text that is not a JSON object.
	 */
	public static UrlRules fromJsonString(String str) {
		UrlRules r = null;
		try {
			if (str != null) {
				JSONObject o = new JSONObject(str);
				r = UrlRules.fromJsonObject(o);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return r;
	}
	
	/**
	 * Builds the rules from the pattern arrays of a JSONObject.
	 * @param o JSON object holding the pattern arrays
	 * @return the rules, or null on error
	 */
	public static UrlRules fromJsonObject(JSONObject o) {
		UrlRules r = null;
		try {
			r = new UrlRules();
			// A present key whose value is not an array makes getJSONArray throw, which discards
			// the whole result; a null object does the same.
			if (o.has("detail")) {
				r.detailPatterns = UrlRules.toPatternList(o.getJSONArray("detail"));
			}
			if (o.has("news")) {
				r.newsPatterns = UrlRules.toPatternList(o.getJSONArray("news"));
			}
			if (o.has("download")) {
				r.downloadPatterns = UrlRules.toPatternList(o.getJSONArray("download"));
			}
			if (o.has("gift")) {
				r.giftPatterns = UrlRules.toPatternList(o.getJSONArray("gift"));
			}
			if (o.has("special")) {
				r.specialPatterns = UrlRules.toPatternList(o.getJSONArray("special"));
			}
			if (o.has("giftList")) {
				r.giftListPatterns = UrlRules.toPatternList(o.getJSONArray("giftList"));
			}
		} catch (Exception e) {
			Logger.error(e);
			r = null;
		}
		return r;
	}

	/**
	 * Load regular expressions from the positions of JSONArray.
	 * @param a array of regular expression strings
	 * @return the compiled patterns, or null on error
	 */
	private static List<Pattern> toPatternList(JSONArray a) {
		// One element that getString rejects or that fails to compile aborts the loop before the
		// copy, so the whole list comes back null; that URL kind then matches nothing while the
		// other lists still load.
		ArrayList<Pattern> list = null;
		try {
			List<Pattern> l = new ArrayList<Pattern>(8);
			final int length = a.length();
			for (int i = 0; i < length; ++i) {
				final String plain = a.getString(i);
				Pattern p = Pattern.compile(plain);
				l.add(p);
			}
			list = new ArrayList<Pattern>(l); // compaction from list.
		} catch (Exception e) {
			Logger.error(e);
		}
		return list;
	}
}
