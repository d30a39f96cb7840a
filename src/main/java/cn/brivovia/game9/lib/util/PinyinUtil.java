/*
 * Turns Chinese text into pinyin with one shared pinyin4j output format, set once in the static
 * block to lowercase without tone marks. toPinyin maps each char to the first reading it gets
 * back, so a character with several readings always gets the first one, and it keeps any char with
 * no reading as it is. getInitial runs toPinyin on one char at a time and upper-cases the first
 * letter, so "王a" gives "WA", and empty or null text gives "#".
 */
package cn.brivovia.game9.lib.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names, for sorting and indexing lists by letter.
 */
public class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** Each Chinese character becomes its pinyin; other characters stay. */
	public static String toPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/** The text's sort key: the first letter of each Chinese character's pinyin, other characters upper-cased. */
	public static String getInitial(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : (text == null ? "" : text).toCharArray()) {
			String pinyin = toPinyin(String.valueOf(c));
			// pinyin is never empty here, because toPinyin returns the char itself when it finds
			// no reading.
			sb.append(Character.toUpperCase(pinyin.isEmpty() ? c : pinyin.charAt(0)));
		}
		return sb.length() == 0 ? "#" : sb.toString();
	}
}
