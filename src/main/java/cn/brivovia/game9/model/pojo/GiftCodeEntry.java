/*
 * Pairs one gift code with the property label it belongs to.
 */
package cn.brivovia.game9.model.pojo;

public class GiftCodeEntry {
	
	public String property;
	public String code;
	
	public GiftCodeEntry(String property, String code) {
		this.property = property;
		this.code = code;
	}
}
