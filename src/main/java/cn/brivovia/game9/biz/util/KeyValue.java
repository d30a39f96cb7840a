/*
 * Mutable pair of two public String fields, name and value.
 */
package cn.brivovia.game9.biz.util;

public class KeyValue {
	public String name;
	public String value;
}
