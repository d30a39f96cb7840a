/*
 * Holds the fields of one hfp request and renders them two ways: toString gives a compact field
 * dump with short labels, and describe turns pageType and action into readable "page-->action"
 * text.
 */
package cn.brivovia.game9.biz.pullup;

public class HfpInfo
{
	public int gameId;
	public int pageType;
	public int action;
	public String path;
	public String hash;

	@Override
	public String toString() {
		return "HfpInfo{" +
				"g=" + gameId +
				", b=" + pageType +
				", m=" + action +
				", p='" + path + '\'' +
				", hash='" + hash + '\'' +
				'}';
	}
	
	public String describe(){
		StringBuffer buffer = new StringBuffer();
		// 入口页面
		switch (this.pageType){
		case 12:
			buffer.append("game detail page");
			break;
		case 14:
			// Page 14 is split by action, so pageType 14 with action 12 reads "gift list
			// page-->follow" and any other action reads as gift detail.
			if(action == 12)
				buffer.append("gift list page");
			else
				buffer.append("gift detail page");
			break;
		case 13:
			buffer.append("article detail page");
			break;
		}
		
		// Unknown codes append nothing, so pageType 99 with action 11 gives "-->view".
		buffer.append("-->");
		// 事件类型
		switch (this.action){
		case 12:
			buffer.append("follow");
			break;
		case 11:
			buffer.append("view");
			break;
		case 14:
			buffer.append("get");
			break;
		case 15:
			buffer.append("subcribe");
			break;
		case 13:
			buffer.append("donwload");
			break;
		}
		return buffer.toString();
	}
}
