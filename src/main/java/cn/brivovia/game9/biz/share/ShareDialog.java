/*
 * Shows a grid of share channels for a copy of the given content and acts as the callback for the
 * chosen channel. The grid is built from the flex parameter "list", followed by fixed SMS and
 * "more" entries. ShareItemClickListener creates the channel, stores it in the channel field, and
 * calls share(this). The callbacks are crossed: onAccept goes to onShareFailure, which does
 * nothing, while onReject goes to onShareSuccess, which calls share again on the stored channel.
 */
package cn.brivovia.game9.biz.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShareDialog extends Dialog implements View.OnClickListener, ShareCallback {

	ShareParameter content;

	ShareAction channel;

	/**
	 * Works on the result of content.clone(), or on the same object when cloning is refused, and
	 * adopts the context as owner activity only when it is an Activity. The click listener reads
	 * both content and the owner activity.
	 */
	public ShareDialog(Context context, ShareParameter content) {
		super(context);

		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		try {
			this.content = (ShareParameter) content.clone();
		} catch (CloneNotSupportedException e) {
			Logger.log("Share# clone not support");
			this.content = content;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws; that is why
		// this call comes between super.onCreate and the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.share_dialog);

		initViews();
	}

	@Override
	public void onAccept(Object result) {
		onShareFailure((ShareParameter) result);
	}

	@Override
	public void onReject(Object result) {
		onShareSuccess((ShareParameter) result);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private GridView gridView;

	private void initViews() {
		gridView = (GridView) findViewById(R.id.share_gridView);

		gridView.setAdapter(new ShareItemAdapter(getContext(), buildShareItems()));
		gridView.setOnItemClickListener(new ShareItemClickListener(this));

		findViewById(R.id.account_dialog_close).setOnClickListener(this);

	}

	/**
	 * Relies on platform_list holding titles in a fixed order: index 0 wechat_timeline, 1 wechat,
	 * 2 sina, 3 qqweibo, 4 qzone, 5 qq, 6 sms, and "more" last. The array needs at least seven
	 * entries. The flex parameter "list" must be a JSONArray, because a null would fail at
	 * length().
	 */
	private ArrayList buildShareItems() {
		String[] originTitles = getContext().getResources().getStringArray(R.array.platform_list);
		JSONArray iconIndexs = (JSONArray) ShareParameter.getFlexParam("list");
		int size = iconIndexs.length();
		ArrayList<Integer> shareIconResIds = new ArrayList<Integer>();
		ArrayList<String> iconNames = new ArrayList<String>();
		ArrayList<String> iconTitles = new ArrayList<String>();

		// Keys match ignoring case but are stored in lower case, which is the exact form
		// ChannelFactory compares against. Unknown keys are skipped and duplicates yield duplicate
		// cells. For example, ["QQ","sina","foo"] gives qq, sina, sms, more.
		for (int i = 0; i < size; i++) {
			String iconIndex = iconIndexs.optString(i);
			if ("wechat_timeline".equalsIgnoreCase(iconIndex)) {
				shareIconResIds.add(R.drawable.share_friends_selector);
				iconNames.add("wechat_timeline");
				iconTitles.add(originTitles[0]);
			} else if ("wechat".equalsIgnoreCase(iconIndex)) {
				shareIconResIds.add(R.drawable.share_wechat_selector);
				iconNames.add("wechat");
				iconTitles.add(originTitles[1]);
			} else if ("sina".equalsIgnoreCase(iconIndex)) {
				shareIconResIds.add(R.drawable.share_sina_selector);
				iconNames.add("sina");
				iconTitles.add(originTitles[2]);
			} else if ("qqweibo".equalsIgnoreCase(iconIndex)) {
				shareIconResIds.add(R.drawable.share_qqweibo_selector);
				iconNames.add("qqweibo");
				iconTitles.add(originTitles[3]);
			} else if ("qzone".equalsIgnoreCase(iconIndex)) {
				shareIconResIds.add(R.drawable.share_qzone_selector);
				iconNames.add("qzone");
				iconTitles.add(originTitles[4]);
			} else if ("qq".equalsIgnoreCase(iconIndex)) {
				shareIconResIds.add(R.drawable.share_qq_selector);
				iconNames.add("qq");
				iconTitles.add(originTitles[5]);
			}
		}

		shareIconResIds.add(R.drawable.share_sms_selector);
		iconNames.add("sms");
		iconTitles.add(originTitles[6]);

		shareIconResIds.add(R.drawable.share_more_selector);
		iconNames.add("more");
		iconTitles.add(originTitles[originTitles.length - 1]);

		// Each branch above adds to all three lists together, so they stay the same length and one
		// index pairs icon, key and title.
		int[] iconIds = new int[shareIconResIds.size()];
		String[] iconNamesArray = new String[iconNames.size()];
		String[] iconTitlesArray = new String[iconTitles.size()];
		for (int i = 0; i < shareIconResIds.size(); i++) {
			iconIds[i] = shareIconResIds.get(i);
		}
		iconNames.toArray(iconNamesArray);
		iconTitles.toArray(iconTitlesArray);

		ArrayList<ShareItem> t = new ArrayList<ShareItem>();
		for (int i = 0; i < iconTitlesArray.length; i++) {
			ShareItem item = new ShareItem();
			item.title = iconTitlesArray[i];
			item.iconRes = iconIds[i];
			item.url = iconNamesArray[i];
			// Every grid item is GAME, so the WeChat and QQ channels are always created without
			// the screen-shot flag.
			item.type = ShareType.GAME;
			t.add(item);
		}

		return t;
	}

	public void onShareFailure(ShareParameter result) {
	}

	public void onShareSuccess(ShareParameter result) {
		if (channel != null) {
			channel.share(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.account_dialog_close:
			this.dismiss();
			break;
		}
	}

}
