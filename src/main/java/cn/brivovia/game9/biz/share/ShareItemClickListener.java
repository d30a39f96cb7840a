/*
 * Handles a tap in the share grid: it builds the channel for the tapped item, starts the share
 * with the dialog as callback, records a stat, and closes the dialog only when share() returns
 * true.
 */
package cn.brivovia.game9.biz.share;

import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.biz.stat.StatManager;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
	final ShareDialog dialog;

	ShareItemClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		ShareItemAdapter adapter = (ShareItemAdapter) adapterView.getAdapter();
		ShareItem item = adapter.getItemAt(position);
	
		// Stored on the dialog so that onShareSuccess can call share again on the same channel.
		dialog.channel = ChannelFactory.createChannel(
				dialog.getOwnerActivity(), dialog.content, item.url, item.type);
		boolean success = dialog.channel.share(dialog);
		
		// With "from" set to "activity" the prefix becomes "hd_fxqdtc_". For example, the WeChat
		// timeline item gives "hd_fxqdtc_pyq". Any other value, including "self", keeps
		// "all_fxqdtc-pyq".
		String url = "all_fxqdtc-" + dialog.channel.getUrl();
		
		if ("self".equals(dialog.content.getString("from"))) {
			url = "all_fxqdtc-" + dialog.channel.getUrl();
		}
		
		if ("activity".equals(dialog.content.getString("from"))) {
			url = "hd_fxqdtc_" + dialog.channel.getUrl();
		}
		
		StatInfo statInfo = dialog.content.getStatInfo();
		// When the content has no stat info, both extras are sent as empty strings.
		String extra2 = statInfo == null ? "" : statInfo.extra2;
		String extra3 = statInfo == null ? "" : statInfo.extra3;
		StatManager.getInstance().addStat("btn_sharechannel", url, extra2, extra3);
		if (success) {
			dialog.dismiss();
		}
	}
}
