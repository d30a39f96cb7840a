/*
 * Handles taps on the discovery list. It maps the tapped row to an entry, logs a stat, marks the
 * entry as clicked, and then opens its page. If the entry needs login and the user is not logged
 * in with the flag clear, a login is started first.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.module.message.EventType;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final DiscoveryFragment outter;

	ItemClickListener(DiscoveryFragment fragment) {
		this.outter = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// 列表头占用第一个位置
		if (position >= 1) {
			position--;
		}

		CatalogItem item = (CatalogItem) outter.mCatalogList.get(position);
		StatHelper.buildStatJson(null, "discovery", item.getSummary(), null, null, "" + position);

		outter.markItemClicked(item.getSummary());

		if (item.getName() != null) {

			// 需要登录的条目
			if (item.getState() == 1) {
				if (AccountComponent.getInstance().isLogined()
						&& !AccountComponent.getInstance().isFlagSet()) {
					outter.openPage(item);
				} else {
					LoginRequest loginRequest = new LoginRequest(1);
					loginRequest.setActionName(outter.app.getString(R.string.login));
					// The entry's loginWord text is passed as the request token.
					loginRequest.setToken(item.getExtraData());
					loginRequest.setPassword("floatview");
					StatInfo statInfo = new StatInfo();
					statInfo.extra1 = "fx_" + item.getSummary();
					loginRequest.setStatInfo(statInfo);
					StatManager.getInstance().addStat("btn_signindialog", "fx", "", "");
					AccountComponent.getInstance().pullLogin(new LoginCallback(this, loginRequest, item));
				}
			} else {
				outter.openPage(item);
			}
		}
		// Posted after every tap, whether or not a page was opened.
		outter.eventCenter.post(EventType.DISCOVERY_FLAG_SHOW_STATE, null);
	}

}
