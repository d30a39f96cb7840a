/*
 * Shows the user's followed games in a list and lets the user unfollow one game or several.
 * LoadFollowDataTask loads the data on the thread pool: it fills interestedGames under LOCK and
 * posts a UI task that refreshes the adapter. If a follow sync is running, loading waits for the
 * SYNC_FOLLOW_COMPLETE message. Edit mode is the selectionManager's multi-choice flag:
 * toggleEditMode flips it, and updateEditUi redraws the edit panel, the select-all label and the
 * unfollow count from it. Unfollow requests pass through a confirm dialog to UnfollowAllTask or
 * UnfollowGameTask. Each of these stops listening for INTERESTED_GAME_DATA_DELETE until its
 * success task adds the listener back.
 */
package cn.brivovia.game9.biz.interested;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.ListSelector;
import cn.brivovia.game9.biz.base.ui.ListViewSelector;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class InterestedGameFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener, UpgradeChecker, MessageListener {

	/**
	 * Guards interestedGames while the loading and unfollow tasks in this package replace or trim
	 * it.
	 */
	static final Object LOCK = new Object();

	View loadingView;
	View emptyNotice;

	ListView listView;

	InterestedGameAdapter adapter;

	/**
	 * List of followed games, handed to the adapter in initViews; loading and unfollow tasks
	 * change it and then post a UI task that refreshes the list.
	 */
	List interestedGames = new ArrayList();

	/**
	 * Tracks the checked rows of listView; its multi-choice flag is what the whole package treats
	 * as edit mode.
	 */
	ListSelector selectionManager = null;

	private Button selectAllButton;

	private View editView;

	private View editPanel;

	private Button cancelFollowButton;

	private MessageBox confirmDialog;

	private SpinningDialog progressDialog;

	private View normalView;
	
	Button editButton;

	private Resources resources;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are inflated and wired only while rootView is null, so later calls reuse the
		// existing hierarchy and listeners.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.more_my_instrested_game_page, container, false);
			// Must be set before initViews, because initHeader reads the edit label from it.
			resources = app.getResources();
			progressDialog = new SpinningDialog(getActivity());

			initViews();
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Listens for follow-list deletes, follow-list inserts and the end of a follow sync;
	 * unregisterEvents removes the same three listeners.
	 */
	@Override
	protected void registerEvents() {
		super.registerEvents();
		eventCenter.addListener(EventType.INTERESTED_GAME_DATA_DELETE, this);
		eventCenter.addListener(EventType.INTERESTED_GAME_DATA_INSERT, this);
		eventCenter.addListener(EventType.SYNC_FOLLOW_COMPLETE, this);
	}

	@Override
	protected void unregisterEvents() {
		super.unregisterEvents();
		eventCenter.removeListener(EventType.INTERESTED_GAME_DATA_DELETE, this);
		eventCenter.removeListener(EventType.INTERESTED_GAME_DATA_INSERT, this);
		eventCenter.removeListener(EventType.SYNC_FOLLOW_COMPLETE, this);
	}
	
	// ////////////////////////////////////////////////////////
	// Scroll to Top
	// ////////////////////////////////////////////////////////

	@Override
	public void scrollToTop() {
		super.scrollToTop();
		// Jumps to the first row only when canUpgrade reports that the list has scrolled down by
		// more than 5 pixels.
		if (canUpgrade()) {
			listView.setSelection(0);
		}
	}

	/**
	 * Finds and wires every view, builds the adapter over interestedGames and a single-choice
	 * selector, then starts loading; resources and rootView must already be set.
	 */
	private void initViews() {
		initHeader();

		findView(R.id.btnBack).setOnClickListener(this);
		findView(R.id.tvHeaderBarTitle).setOnClickListener(this);

		loadingView = findView(R.id.loading);
		
		selectAllButton = (Button) findView(R.id.btnSelectAll2);
		selectAllButton.setOnClickListener(new  SelectAllClickListener(this));
		
		emptyNotice = findView(R.id.tvEmptyListNotice3);
		listView = (ListView) findView(R.id.lvInterestGame);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
        
		adapter = new InterestedGameAdapter(this);
        adapter.setGames(interestedGames);

		listView.setAdapter(adapter);

		selectionManager = new ListViewSelector(listView);
		// Edit mode starts off; setEditMode compares requests against this flag.
		selectionManager.setMultiChoice(false);

		editView = findView(R.id.interestEditView);
		editPanel = findView(R.id.rlInterestGameEditPanel);
		cancelFollowButton = (Button) findView(R.id.btnCancelFollow);
		cancelFollowButton.setOnClickListener(this);

		// Loading comes last because the load tasks use adapter, listView, emptyNotice and
		// editButton, all of which are set above.
		checkFollowSync();
	}

	private void initHeader() {
		normalView = findView(R.id.myInterestNormalView);
		
		TextView title = (TextView) findView(R.id.tvHeaderBarTitle);
		title.setOnClickListener(this);
		title.setText("我的关注");

		findView(R.id.btnHeaderBarBack).setOnClickListener(this);
		
		// The header's btnSelectAll view serves as the edit button here; EditClickListener opens
		// edit mode from it.
		editButton = (Button) findView(R.id.btnSelectAll);		
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(resources.getText(R.string.edit));
		editButton.setOnClickListener(new EditClickListener(this));
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(resources.getText(R.string.edit));
	}

	/**
	 * While a follow sync is flagged as running, only the spinner is shown and onMessage loads the
	 * data on SYNC_FOLLOW_COMPLETE; otherwise loading starts now.
	 */
	private void checkFollowSync() {
		if (app.getRequestManager().getBoolean("isSyncingFollow", false)) {
			Logger.info("Follow# getting follow data, please wait....");
			loadingView.setVisibility(View.VISIBLE);
		} else {
			Logger.info("Follow# not sync follow data");
			loadFollowData();
		}
	}

	/**
	 * Hides the spinner and the empty notice, then reads the follow list off the UI thread;
	 * LoadFollowDataDoneTask decides afterwards whether the empty notice is shown.
	 */
	private void loadFollowData() {

		loadingView.setVisibility(View.GONE);
		emptyNotice.setVisibility(View.GONE);

		ThreadPools.runOnPool(new LoadFollowDataTask(this));
	}

	/**
	 * Shows a spinner with the given text that the user cannot cancel, creating the dialog if
	 * needed.
	 */
	void showProgress(String message) {

		if (progressDialog == null) {
			progressDialog = new SpinningDialog(getActivity());
		}

		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		// Any exception thrown while showing the dialog is logged rather than passed on, so the
		// calling task keeps running.
		try {
			progressDialog.showIfHidden();
		} catch (Exception e) {
			Logger.error("Interest#WindowManager$BadTokenException is occur# exception:" + e);
		}

	}

	/**
	 * Does nothing when there is no dialog or it is not showing, so the done and fail tasks can
	 * call it without checking first.
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismissIfShowing();
		}
	}

	// ////////////////////////////////////////////////
	// /
	// / Click Actions
	// /
	// ////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;
			
		case R.id.tvHeaderBarTitle:
			scrollToTop();
			break;

		// The edit-view back buttons leave edit mode and keep the page open.
		case R.id.btnEditFavoriteBack:
			setEditMode(false);
			break;

		case R.id.btnBack:
			setEditMode(false);
			break;

		// A null game tells UnfollowConfirmCallback to unfollow all checked rows.
		case R.id.btnCancelFollow:
			showUnfollowConfirm((InterestedGame) null);
			break;

		case R.id.btnItemDelete: {
			// A row's delete button carries its game in the view tag; a button with no tag is
			// ignored.
			InterestedGame game = (InterestedGame) v.getTag();
			if (game != null) {
				showUnfollowConfirm(game);
			}
		}
			break;
		}
	}

	/**
	 * Reuses one dialog but attaches a new callback on each call, so each request captures its own
	 * game, or null for the checked rows. The callback acts only on the second button.
	 */
	private void showUnfollowConfirm(InterestedGame unfollow) {
		if (confirmDialog == null) {
			confirmDialog = new MessageBox(getActivity());
		}

		confirmDialog.setTitle("取消关注");
		confirmDialog.setPositiveText("关闭");
		confirmDialog.setNegativeText("确定");

		String message = app.getString(R.string.unfollow_comfirm_notice);
		confirmDialog.setMessage(message);
		confirmDialog.setListener(new UnfollowConfirmCallback(this, unfollow));
		confirmDialog.showDialog(true, false);
	}

	// ////////////////////////////////////////////////////////
	// *
	// * Unfollow Action
	// *
	// ///////////////////////////////////////////////////////

	final void unfollowAll() {
		// While this listener is removed, INTERESTED_GAME_DATA_DELETE messages do not reach
		// onMessage; UnfollowAllSuccessTask adds it back.
		eventCenter.removeListener(EventType.INTERESTED_GAME_DATA_DELETE, this);
		ThreadPools.runOnPool(new UnfollowAllTask(this));
	}

	/**
	 * Removes the delete listener in the same way as unfollowAll; UnfollowGameSuccessTask adds it
	 * back.
	 */
	void unfollowGame(InterestedGame game) {
		eventCenter.removeListener(EventType.INTERESTED_GAME_DATA_DELETE, this);
		ThreadPools.runOnPool(new UnfollowGameTask(this, game));
	}

	// ////////////////////////////////////////////////
	// /
	// / Edit mode
	// /
	// ////////////////////////////////////////////////

	final void exitEditMode() {

		// Hides the panel and shows the normal header even when edit mode was already off, because
		// setEditMode skips updateEditUi in that case.
		setEditMode(false);
		hideEditPanel();
		normalView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when the requested mode is already active, so callers can ask for a mode
	 * without checking first.
	 */
	public void setEditMode(boolean enable) {
		if (enable != selectionManager.isMultiChoice()) {
			toggleEditMode();
		}
	}

	public void toggleEditMode() {
		boolean oldState = selectionManager.isMultiChoice();
		// Leaving edit mode clears every check first, so entering edit mode again starts with
		// nothing selected.
		if (oldState) {
			selectionManager.setAllChecked(false);
		}

		boolean newState = !oldState;
		selectionManager.setMultiChoice(newState);

		updateEditUi();
	}

	/**
	 * Redraws the edit controls from the selector state alone, so any code that changes the checks
	 * can call it afterwards.
	 */
	public void updateEditUi() {
		if (selectionManager.isMultiChoice()) {
			showEditPanel();

			int checkedCount;

			if (selectionManager.isAllChecked()) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}

			checkedCount = selectionManager.getCheckedCount();
			// For example, 3 checked rows give the label 取消关注(3) and an enabled button; 0 checked
			// rows give the plain label and a disabled button.
			if (checkedCount > 0) {
				cancelFollowButton.setText("取消关注" + "(" + checkedCount + ")");
				cancelFollowButton.setEnabled(true);
			} else {
				cancelFollowButton.setText("取消关注");
				cancelFollowButton.setEnabled(false);
			}

			// config status
			normalView.setVisibility(View.GONE);
		} else {
			hideEditPanel();

			normalView.setVisibility(View.VISIBLE);
		}
	}

	private void showEditPanel() {
		// The show animation plays only when editView was hidden, so repeated calls while editing
		// do not replay it.
		boolean justShow = editView.getVisibility() != View.VISIBLE;
		editView.setVisibility(View.VISIBLE);

		if (justShow) {
			editPanel.startAnimation(IoUtils.createShowAnimation());
		}

		editPanel.setVisibility(View.VISIBLE);
	}

	private void hideEditPanel() {
		editPanel.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
	}

	/**
	 * In edit mode, Back leaves edit mode and consumes the press; otherwise it posts
	 * SLIDING_MENU_REBOUND and returns false.
	 */
	@Override
	public boolean onBackPressed() {
		boolean consumed = false;
		if (selectionManager.isMultiChoice()) {
			setEditMode(false);
			consumed = true;
		} else {
			eventCenter.post(EventType.SLIDING_MENU_REBOUND, null, 3);
		}
		
		return consumed;
	}

	// ////////////////////////////////////////////////
	// /
	// / other
	// /
	// ////////////////////////////////////////////////

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// In edit mode a tap only refreshes the edit controls from the current checks.
		if (selectionManager.isMultiChoice()) {
			updateEditUi();
		} else {
			InterestedGame game = adapter.getGame(position);
			if (game != null) {
				String url = "file://" + app.getHtmlDirPath() + "/game/detail.html?gameId=" + game.gameId;
				String fullUrl = app.getUrlMapping().resolve(url);
				ActivityLauncher.launchSubActivityWithExtra(getActivity(), 1006, "url", fullUrl);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// A long press outside edit mode enters it with the pressed row checked; inside edit mode
		// it flips that row's check. Returning true consumes the long press.
		if (!selectionManager.isMultiChoice()) {
			setEditMode(true);
			listView.setItemChecked(position, true);
			updateEditUi();
		} else {
			listView.setItemChecked(position, !listView.isItemChecked(position));
			updateEditUi();
		}

		return true;
	}

	@Override
	public void onMessage(Message2 msg) {
		switch (msg.type) {

			// RemoveInterestedTask applies deletes off the UI thread, using the list carried in
			// the payload.
			case INTERESTED_GAME_DATA_DELETE: {
				List r = (List) msg.payload;
				ThreadPools.runOnPool(new RemoveInterestedTask(this, r));
			}
				break;
	
			case INTERESTED_GAME_DATA_INSERT: {
				// Reads the current account's follows, appends them to the list when there are
				// any, then posts a panel refresh.
				String uid = "" + BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
				List r = InterestedGameManager.getInstance().getInterestedGames(uid);
				if (r.size() > 0) {
					interestedGames.addAll(r);
				}
				ThreadPools.post(new RefreshPanelTask(this));
			}
				break;
			
			case SYNC_FOLLOW_COMPLETE:
				Logger.info("Follow# sync follow data complete, start to load data...");
				loadFollowData();
				break;
		}
	}

	/**
	 * Estimates the scroll offset as the first visible position times the top row's height, minus
	 * that row's top. For example, position 2, height 100 and top -30 give 230, which is above 5.
	 * An empty list returns false.
	 */
	@Override
	public boolean canUpgrade() {
		boolean canScrollUp = false;
		View topChild = null;
		int itemHeight = 0;
		if (listView.getChildCount() != 0) {
			topChild = listView.getChildAt(0);
			itemHeight = topChild.getHeight();
			canScrollUp = listView.getFirstVisiblePosition() * itemHeight - topChild.getTop() > 5;
		}
		
		return canScrollUp;
	}

}
