/*
 * Mutable key and value strings with plain accessors; both start null.
 */
package cn.brivovia.game9.biz.account.login2;

public class AuthPair {
	private String key;
	private String value;

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
