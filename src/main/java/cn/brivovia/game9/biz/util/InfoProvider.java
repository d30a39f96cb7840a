/*
 * findInfoById returns null for every id, so callers must handle null.
 */
package cn.brivovia.game9.biz.util;

public class InfoProvider {
	public static KeyValue findInfoById(int id) {

		return null;
	}
}
