/*
 * Shows the about screen: a header with a title and version line, plus a list of AboutItem rows
 * drawn by AboutListAdapter. The rows come from a JSON array cached in shared preferences when one
 * is there, or else from five built-in rows read from string resources. Both loaders build the
 * adapter, attach it to listView and resize the list to fit its rows. Tapping a row that has a url
 * opens that url with an ACTION_VIEW intent. Rows without a url ignore taps, and the header back
 * button calls goBack.
 */
package cn.brivovia.game9.biz.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.CustomListView;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.dns.ApiHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private CustomListView listView;
	private AboutListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and wired only while rootView is null, so initViews runs once and
		// later calls reuse the existing view tree.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.notification_view, container, false);
			initViews();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;

		default:
			break;
		}
	}

	private void initViews() {
		// The back button is looked up inside the top bar layout rather than the whole root view.
		RelativeLayout layout = (RelativeLayout) findView(R.id.top_bar_linearlayout);
		layout.findViewById(R.id.btnHeaderBarBack)
				.setOnClickListener(this);
		this.findView(R.id.about_layout)
				.setOnClickListener(this);

		((TextView) findView(R.id.tvHeaderBarTitle))
				.setText("\u5173\u4e8e");
		((TextView) findView(R.id.notification_text))
				.setText("v"
						+ PackageUtil
								.getVersionName(app)
						+ " Build "
						+ app.getString(R.string.build));
		listView = (CustomListView) findView(
				R.id.about_listview);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		
		// Only debug builds make the title view visible and fill it with the default API host.
		if(Logger.isDebug()) {
			TextView host = (TextView)findView(R.id.notification_title);
			host.setVisibility(View.VISIBLE);
			host.setText(ApiHost.getInstance().getDefaultHost());
		}
		// This has to run after listView is assigned, because both loaders call setAdapter on it.
		loadAboutData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns null when the adapter's list is empty, so the null check covers that
		// case as well as a null entry.
		AboutItem item = (AboutItem) adapter.getItem(position);
		if (item != null && !TextUtils.isEmpty(item.url)) {
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is added because the view intent targets an outside app.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri _uri = Uri.parse(item.url);
			mIntent.setData(_uri);
			try {
				startActivity(mIntent);
			} catch (ActivityNotFoundException ex) {
				Logger.warn(ex);
			}
		}
	}

	private void loadAboutData() {
		SharedPreferences prefs = app.getPrefs();
		String cacheData = prefs.getString(
				"prefs_key_about_data_list", null);
		// A missing key and an empty cached string both fall back to the built-in rows.
		if (!TextUtils.isEmpty(cacheData)) {
			parseAboutData(cacheData);
		} else {
			loadDefaultData();
		}
	}

	/**
	 * Each array element becomes one AboutItem in array order. If the array is empty, no adapter
	 * is set and the list stays blank, with no fallback to the defaults. A JSONException skips
	 * setting the adapter and only prints the stack trace.
	 */
	private void parseAboutData(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				AboutItem item = new AboutItem();
				JSONObject jo = IoUtils.getJSONObject(array, i);
				item.content = IoUtils.getString(jo, "content");
				item.groupId = IoUtils.getString(jo, "groupId");
				item.name = IoUtils.getString(jo, "name");
				item.url = IoUtils.getString(jo, "url");
				list.add(item);
			}
			if (list.size() > 0) {
				adapter = new AboutListAdapter(getActivity(), list);
				listView.setAdapter(adapter);
				// Called after setAdapter so the height is measured from the new rows.
				listView.setListViewHeightBasedOnChildren();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The first three rows have content but no url, so they render as plain text in group "1". The
	 * last two have a url, so they render with a button and open on tap in group "2". List order
	 * matters, because the adapter shows a group header only on the first row of each group.
	 */
	private void loadDefaultData() {
		List list = new ArrayList();
		AboutItem tel = new AboutItem();
		tel.name = getResources().getString(R.string.about_label_tel);
		tel.content = getResources().getString(R.string.about_tel_default_value);
		tel.groupId = "1";

		AboutItem weixin = new AboutItem();
		weixin.name = getResources().getString(R.string.about_label_weixin);
		weixin.content = getResources().getString(R.string.about_weixin_default_value);
		weixin.groupId = "1";

		AboutItem qqgroup = new AboutItem();
		qqgroup.name = getResources().getString(R.string.about_label_qqgroup);
		qqgroup.content = getResources().getString(
				R.string.about_qqgroup_default_value);
		qqgroup.groupId = "1";

		AboutItem follow9game = new AboutItem();
		follow9game.name = getResources().getString(
				R.string.about_label_follow_9game);
		follow9game.groupId = "2";
		follow9game.url = getResources().getString(
				R.string.about_9game_default_url);

		AboutItem _9gameweibo = new AboutItem();
		_9gameweibo.name = getResources().getString(
				R.string.about_label_follow_9game_weibo);
		_9gameweibo.groupId = "2";
		_9gameweibo.url = getResources().getString(
				R.string.about_9game_weibo_default_value);

		list.add(tel);
		list.add(weixin);
		list.add(qqgroup);
		list.add(follow9game);
		list.add(_9gameweibo);

		adapter = new AboutListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setListViewHeightBasedOnChildren();
	}

}
