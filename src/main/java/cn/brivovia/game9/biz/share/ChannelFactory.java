/*
 * Turns a channel key chosen in the share grid into a ShareAction and tags it with a short code
 * through setUrl; ShareItemClickListener later appends channel.getUrl() to its stat key. Only the
 * WeChat and QQ channels receive the screen-shot flag; every other channel is built from the
 * activity and content alone.
 */
package cn.brivovia.game9.biz.share;

import android.app.Activity;

import cn.brivovia.game9.biz.share3.GenericShare;
import cn.brivovia.game9.biz.share3.QQShare;
import cn.brivovia.game9.biz.share3.QQWeiboShare;
import cn.brivovia.game9.biz.share3.QzoneShare;
import cn.brivovia.game9.biz.share3.SinaShare;
import cn.brivovia.game9.biz.share3.SmsShare;
import cn.brivovia.game9.biz.share3.WeChatShare;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareParameter;

public class ChannelFactory {

	/**
	 * Keys are matched exactly and case-sensitively. Any unmatched key, including "more" and null,
	 * falls through to GenericShare with code "gd". For example, "wechat_timeline" with
	 * SCREEN_SHOT builds WeChatShare(context, content, true, true) tagged "pyq".
	 */
	public static ShareAction createChannel(Activity context, ShareParameter content, String iconIndex, ShareType type) {
		ShareAction channel = null;
		
		if ("wechat".equals(iconIndex)) {
			channel = new WeChatShare(context, content, false, type == ShareType.SCREEN_SHOT);
			channel.setUrl("wxhy");
		} else if ("wechat_timeline".equals(iconIndex)) {
			channel = new WeChatShare(context, content, true, type == ShareType.SCREEN_SHOT);
			channel.setUrl("pyq");
		} else if ("qq".equals(iconIndex)) {
			channel = new QQShare(context, content, type == ShareType.SCREEN_SHOT);
			channel.setUrl("qq");
		} else if ("qzone".equals(iconIndex)) {
			channel = new QzoneShare(context, content);
			channel.setUrl("qqkj");
		} else if ("qqweibo".equals(iconIndex)) {
			channel = new QQWeiboShare(context, content);
			channel.setUrl("txwb");
		} else if ("sina".equals(iconIndex)) {
			channel = new SinaShare(context, content);
			channel.setUrl("xlwb");
		} else if ("sms".equals(iconIndex)) {
			channel = new SmsShare(context, content);
			channel.setUrl("dx");
		} else {
			channel = new GenericShare(context, content);
			channel.setUrl("gd");
		}
		
		return channel;
	}

}
