/*
 * Mutable pair of two public object fields, with toString printing both values under the labels o1
 * and o2.
 */
package cn.brivovia.game9.module.message;

public class MessageData {

	public Object first;
	
	public Object second;
	
	public MessageData(Object o1, Object o2) {
		this.first = o1;
		this.second = o2;
	}
	
	public MessageData() {
		
	}

	@Override
	public String toString() {
		return "MessageData2 [o1=" + first + ", o2=" + second + "]";
	}
}
