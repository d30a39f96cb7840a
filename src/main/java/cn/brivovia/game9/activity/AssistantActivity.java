/*
 * Shows a helper panel that slides in from the right over a dimmed background, downloads strategy
 * data for the game identified by the launch intent, and builds either a list of expandable groups
 * or image cards with level buttons. The slide-in animation's end starts the request,
 * onRequestFinished passes the result to bindStrategyResult, and that calls addListItems or
 * addImageItems, which both end with addCloseButton. Tapping a level button opens the article in
 * an AssistantDetailPage overlay. Which buttons were clicked, which groups were left open and the
 * last open article are kept in one SharedPreferences file and restored when the panel is built
 * again. The activity finishes on pause, so each opening starts from a fresh instance.
 */
package cn.brivovia.game9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.assistant.AssistantActionListener;
import cn.brivovia.game9.biz.assistant.AssistantDetailPage;
import cn.brivovia.game9.biz.base.ui.FixGridLayout;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.base.ui.LoadingView;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.base.ui.RefCountedBitmapDrawable;
import cn.brivovia.game9.biz.base.ui.SlidePanelLayout;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.GameLevel;
import cn.brivovia.game9.model.parcel.game.GameStrategy;
import cn.brivovia.game9.model.parcel.game.GameStrategyResult;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.gamemanager.biz.util.NativeUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家助手
 * 
 * 
 */
public class AssistantActivity extends Activity implements
		AssistantActionListener, RequestListener {

	/**
	 * Set equal to imageWidth in onCreate; also used as the list grid width and as the close
	 * button width.
	 */
	private int itemWidth;// 游戏攻略图片的宽度
	private int itemHeight;// 游戏攻略图片的高度

	private String detailUrl;// 攻略文章的地址
	/**
	 * Read from the launch intent's "pkgName" extra; it is sent with the strategy request, stored
	 * as the value in both persisted maps, and appended to article URLs.
	 */
	String articleId; // 当前游戏攻略的id
	/**
	 * Keys are level article ids as strings and values are articleId; a key present here makes
	 * createLevelButtons draw that button in the clicked style.
	 */
	JSONObject clickedObj;// 保存已点击过的攻略文章id对应的Map

	FrameLayout menuView;
	// 新闻详情
	AssistantDetailPage detailPanel;

	private Resources resources;

	/**
	 * Used as the divisor for every cell width and row count; createLevelButtons assumes it is
	 * non-zero.
	 */
	private int columnCount = 2; // 游戏等级区按扭每行显示的个数
	private int buttonWidth;
	private int buttonHeight;

	private int topMargin; // 顶部工具条的高度

	private String cacheDir;// 保存游戏攻略图片的路径
	private SharedPreferences prefs;
	/**
	 * Keys are group type texts; addListItems opens a group at once, without animation, when its
	 * text is a key here.
	 */
	private JSONObject openMenuObj;

	private LayoutInflater inflater;
	private Animation animIn;
	private Animation animOut;

	private View contentScrollView;// 内容ScrollView
	private int itemMargin;// item区域的左边距
	private int buttonPadding;
	private int gridWidth;

	private MessageBox confirmDialog;

	/**
	 * Three colour sets used in turn by setupGridRow, chosen by row index modulo 3.
	 */
	private int bgColor1, bgColor2, bgColor3;
	private int buttonSelector1, buttonSelector2, buttonSelector3;
	int buttonClickedSelector;
	private ColorStateList textColor1, textColor2, textColor3;
	ColorStateList textColorClicked;
	/**
	 * Assigned here but not read anywhere in this class.
	 */
	private String pendingArticle = "";
	private int imageWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("");

		resources = getResources();

		// init all the colors
		bgColor1 = resources.getColor(R.color.assistant_bg_color_1);
		bgColor2 = resources.getColor(R.color.assistant_bg_color_2);
		bgColor3 = resources.getColor(R.color.assistant_bg_color_3);
		buttonSelector1 = R.drawable.assistant_button_selector_1;
		buttonSelector2 = R.drawable.assistant_button_selector_2;
		buttonSelector3 = R.drawable.assistant_button_selector_3;
		buttonClickedSelector = R.drawable.assistant_button_clicked_selector;
		textColor1 = resources
				.getColorStateList(R.color.assistant_button_text_color_selector_1);
		textColor2 = resources
				.getColorStateList(R.color.assistant_button_text_color_selector_2);
		textColor3 = resources
				.getColorStateList(R.color.assistant_button_text_color_selector_3);
		textColorClicked = resources
				.getColorStateList(R.color.assistant_button_text_color_selector_clicked);

		// Applied as the top margin of the content scroll view so the content starts below the
		// header bar.
		topMargin = resources
				.getDimensionPixelOffset(R.dimen.top_bar_assistant_height);
		// 助手的数据都存在这个文件里面
		prefs = getSharedPreferences("BrivoViaClient_assistant", Context.MODE_PRIVATE);
		// The stored state must be loaded before any items are built, because createLevelButtons,
		// addListItems and addCloseButton all read it.
		clickedObj = loadClickedMap();
		openMenuObj = loadOpenMenuMap();
		detailUrl = loadOpenDetailUrl();
		articleId = getIntent().getStringExtra("pkgName");

		inflater = LayoutInflater.from(this);
		// Both animations are shared by the panel slide and the detail overlay, and each use
		// replaces its listener. After showOrHideDetail(true, true), for example, the end of
		// animIn calls showOrHideDetail and no longer calls requestStrategy.
		animIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		animOut = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
		animIn.setDuration(animDuration);
		animOut.setDuration(animDuration);

		// Inflated without a parent; it is attached further down with addContentView on top of the
		// dim background view.
		menuView = (FrameLayout) inflater.inflate(
				R.layout.assistant_layout_menu, null);

		netErrorLayout = (LinearLayout) menuView
				.findViewById(R.id.llNetWorkUnavailableNotice);
		// Registering a listener makes the error layout clickable, so taps on it are consumed even
		// though the handler does nothing.
		netErrorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		loadingView = (LoadingView) menuView.findViewById(R.id.loadingView);

		// 重新加载按钮
		Button btnReload = (Button) netErrorLayout
				.findViewById(R.id.btnReload);
		// Retry runs the same flow as the first load: the loading view shows again and a new
		// request is sent.
		btnReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestStrategy();
			}
		});

		itemMargin = (int) resources
				.getDimensionPixelOffset(R.dimen.assistant_item_margin_left);
		buttonWidth = resources
				.getDimensionPixelOffset(R.dimen.assistant_llbtn_width);

		// Kept only for the narrow-screen width check further down; the orientation check asks the
		// window manager separately.
		Display display = getWindowManager().getDefaultDisplay();
		if (IoUtils.isLandscape(getWindowManager())) {
			imageWidth = resources
					.getDimensionPixelOffset(R.dimen.assistant_img_width_landspace);
			landscape = true;
		} else {
			imageWidth = resources
					.getDimensionPixelOffset(R.dimen.assistant_img_width_protrait);
			landscape = false;
		}
		// The image grid width is the image width plus the side button column, for example 200 +
		// 80 = 280.
		itemWidth = imageWidth;
		gridWidth = itemWidth + buttonWidth;
		buttonHeight = resources
				.getDimensionPixelOffset(R.dimen.assistant_listview_item_btn_height);

		buttonPadding = resources
				.getDimensionPixelOffset(R.dimen.assistant_listview_item_btn_padding);
		itemHeight = resources
				.getDimensionPixelOffset(R.dimen.assistant_item_height);

		// Downloaded icons are cached under an "assistant" folder in the game storage directory;
		// mkdirs creates any missing parent folders.
		cacheDir = GameUtil.getStorageDir(this).getAbsolutePath()+ "/assistant/";
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// This full-screen view acts as the dim backdrop; the 35 percent transparent colour is
		// applied only above API level 10, and a tap on it slides the panel out.
		View view = new View(this);
		if (Build.VERSION.SDK_INT > 10) {
			view.setBackgroundColor(resources.getColor(R.color.transparent_35));
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideOutMenu();
			}
		});

		setContentView(view);

		RelativeLayout topLayout = (RelativeLayout) menuView
				.findViewById(R.id.top_bar_linearlayout);
		View header = topLayout;
		header.findViewById(R.id.btnHeaderBarBack).setVisibility(View.GONE);
		((TextView) menuView.findViewById(R.id.tvHeaderBarTitle))
				.setText(R.string.assistant_text);
		Button btn = (Button) menuView.findViewById(R.id.hideBtn);
		btn.setText(resources.getText(R.string.assistant_hide_btn_text));
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideOutMenu();
			}
		});
		btn = (Button) menuView.findViewById(R.id.goBtn);
		btn.setVisibility(View.VISIBLE);
		btn.setText(resources.getText(R.string.assistant_go_btn_text));
		// Starts the main activity as a new launcher-style task and then slides this panel out.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssistantActivity.this,
						MainActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				slideOutMenu();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Panel width is the image, the button column and a margin on each side. For example 200 +
		// 80 + 2*10 = 300; on a display 340 px wide or less one margin is taken off, giving 290,
		// and it is used as the left margin instead.
		int size = imageWidth + buttonWidth + itemMargin * 2;
		if (display.getWidth() <= 340) {
			int margin = resources
					.getDimensionPixelOffset(R.dimen.assistant_item_margin_left);
			size -= margin;
			params.width = size;
			params.leftMargin = margin;
		} else {
			params.width = size;
		}
		params.gravity = Gravity.TOP | Gravity.RIGHT; // top right

		// Added above the backdrop view and pinned to the top right, so the panel hugs the right
		// edge.
		addContentView(menuView, params);
		contentScrollView = menuView.findViewById(R.id.contentScrollView);
		FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentScrollView
				.getLayoutParams();
		// The params object is changed in place; the later layout pass picks up the new top
		// margin.
		contentParams.topMargin = topMargin;
		// The data load waits until the slide-in ends, so the animation is not slowed by view
		// building.
		animIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				requestStrategy();
			}
		});
		menuView.setAnimation(animIn);
	}

	/**
	 * 是否是横屏.
	 */
	private boolean landscape = false;

	/**
	 * Back closes the article overlay and forgets its saved URL when the overlay is visible,
	 * otherwise it slides out the whole panel. Either way the key is consumed by returning true.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 攻略文章详情是否显示
			if (detailPanel != null
					&& detailPanel.getRootView().getVisibility() == View.VISIBLE) {
				showOrHideDetail(false, true);
				clearOpenDetailUrl();
			} else {
				slideOutMenu();
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	private LinearLayout netErrorLayout;
	private LoadingView loadingView;
	private int animDuration = 200;

	/**
	 * Plays the slide-out on the panel and finishes the activity only when the animation ends.
	 */
	final void slideOutMenu() {// 退出
		Animation anim = animOut;
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		menuView.startAnimation(anim);

	}

	/**
	 * With animation, runs the in or out animation and calls itself again without animation when
	 * it ends. Hiding removes the overlay view and sets detailPanel to null, so the next
	 * showArticle builds a new page.
	 */
	private void showOrHideDetail(boolean show, boolean animated) {
		if (animated) {
			Animation animation = show ? animIn : animOut;
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showOrHideDetail(show, false);
				}
			});
			detailPanel.getRootView().startAnimation(animation);
		} else {
			if (show) {
				detailPanel.getRootView().setVisibility(View.VISIBLE);
			} else {
				detailPanel.getRootView().setVisibility(View.GONE);
				detailPanel.onPageHidden();
				menuView.removeView(detailPanel.getRootView());
				detailPanel = null;
			}

		}
	}

	/**
	 * A null result or groupType -1 shows the network error layout. Type 1 builds list groups and
	 * type 0 builds image cards. Any other type still hides loading and shows the scroll view,
	 * which then has no items in it.
	 */
	private void bindStrategyResult(GameStrategyResult strategyResult) {
		if (strategyResult == null || strategyResult.groupType == -1) {
			loadingView.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
			return;
		}
		// 1为列表形式攻略 0为图片攻略
		if (strategyResult.groupType == 1) {
			addListItems(strategyResult.strategy);
		} else if (strategyResult.groupType == 0) {
			addImageItems(strategyResult.strategy);
		}
		loadingView.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
		contentScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		Logger.debug("");
		super.onStop();

	}

	@Override
	protected void onPause() {
		Logger.debug("");
		super.onPause();
		// The activity finishes whenever it leaves the foreground, so the panel never comes back
		// from the background; its state lives only in the preferences.
		finish();

	}

	@Override
	protected void onDestroy() {
		Logger.debug("");
		super.onDestroy();
	}

	/**
	 * 后台获取游戏解密数据
	 * 
	 */
	final void requestStrategy() {
		// Switches to the loading state first, so any earlier content or error is hidden while the
		// request runs.
		loadingView.setVisibility(View.VISIBLE);
		netErrorLayout.setVisibility(View.GONE);
		contentScrollView.setVisibility(View.GONE);

		// Without a network the error layout is shown right away, but the request below is still
		// sent, and its result can replace the error layout when it arrives.
		if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
			// network unavailable ,show unavailable's alert.
			loadingView.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
			contentScrollView.setVisibility(View.GONE);
		}

		// The result arrives through onRequestFinished on this activity, which is passed as the
		// listener.
		BrivoViaClientApplication
				.getInstance()
				.getRequestSender()
				.execute(RequestFactory
						.createStrategyArticleRequest(articleId), this);

	}

	private void loadIcon(String url, ImageView ivIcon, View defaultView) {
		String fileName = url.substring(url.lastIndexOf('/'));
		Logger.debug("" + fileName);
		File imgFile = new File(cacheDir + "/" + fileName);
		// A cached file is decoded and shown at once and the placeholder view is hidden. Otherwise
		// a pooled runnable receives the URL, the target file and both views.
		if (imgFile.exists()) {
			ivIcon.setBackgroundDrawable(createIconDrawable(
					imgFile.getAbsolutePath(), fileName));
			ivIcon.setVisibility(View.VISIBLE);
			if (defaultView != null) {
				defaultView.setVisibility(View.GONE);
			}
		} else {
			// 开线程去加载
			AssistantImageLoadRunnable imageLoadRunnable = new AssistantImageLoadRunnable(
					AssistantActivity.this, url, imgFile, fileName, ivIcon,
					defaultView);
			ThreadPools.runOnPool(imageLoadRunnable);
		}
	}

	/**
	 * Returns null for a null path, a missing file or a failed decode. Otherwise it returns a
	 * ref-counted drawable of a bitmap sampled down to about imageWidth by itemHeight.
	 */
	BitmapDrawable createIconDrawable(String imagePath, String fileName) {
		if (imagePath == null) {
			return null;
		}

		if (!NativeUtil.fileExists(imagePath)) {
			return null;

		}
		BitmapDrawable drawable = null;
		Bitmap imageBitmap = BitmapUtils.decodeSampledBitmapFromFile(imagePath, imageWidth, itemHeight);
		if (imageBitmap == null) {
			return drawable;
		}
		drawable = new RefCountedBitmapDrawable(resources, imageBitmap);
		return drawable;
	}

	/**
	 * Image mode: each strategy gets a full-width icon in the imgLl layout and a grid of level
	 * buttons in otherView. The buttons use the third colour set.
	 */
	private void addImageItems(ArrayList<GameStrategy> gameStrategies) {
		if (gameStrategies == null) {
			gameStrategies = new ArrayList<GameStrategy>(0);
		}

		int rightLayoutWidth = gridWidth;

		// Cell width takes out a padding on both outer edges and between columns. For example
		// gridWidth 280 and padding 10 give (280 - 30) / 2 = 125.
		int width = (rightLayoutWidth - (columnCount + 1) * buttonPadding)
				/ columnCount;
		LinearLayout otherView = (LinearLayout) findViewById(R.id.otherView);
		LinearLayout.LayoutParams otherParams = (LinearLayout.LayoutParams) otherView
				.getLayoutParams();
		otherParams.leftMargin = itemMargin;
		otherParams.rightMargin = itemMargin;
		int gridLayoutWidth  = gridWidth;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.imgLl);
		int count = gameStrategies.size();
		for (int i = 0; i < count; i++) {
			GameStrategy gameStrategy = gameStrategies.get(i);

			FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			iconParams.bottomMargin = itemMargin; // bottom
			RecyclingImageView ivIcon = new RecyclingImageView(this);
			linearLayout.addView(ivIcon, iconParams);
			// Strategies without an icon URL still get an empty image view, so the layout keeps
			// one card per strategy.
			if (!TextUtils.isEmpty(gameStrategy.iconUrl)) {
				String url = gameStrategy.iconUrl;
				loadIcon(url, ivIcon, null);
			}

			FixGridLayout gridLayout = new FixGridLayout(this);
			gridLayout.setmCellHeight(buttonHeight);
			gridLayout.setmCellWidth(width);
			gridLayout.setPadding(buttonPadding);
			gridLayout.setColumns(columnCount);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					gridLayoutWidth, LayoutParams.MATCH_PARENT);
			// With no level list the grid keeps MATCH_PARENT height; otherwise its height is the
			// computed row total.
			if (gameStrategy.level != null) {
				int gridHeight = createLevelButtons(gameStrategy.level,
						gridLayout, width, buttonSelector3, textColor3);
				layoutParams.height = gridHeight;

			}

			otherView.addView(gridLayout, layoutParams);
		}
		addCloseButton(otherView);
	}

	/**
	 * List mode: each strategy becomes an inflated row wrapped in a SlidePanelLayout, with this
	 * activity as its callback, and the close button is added after the last row.
	 */
	private void addListItems(ArrayList<GameStrategy> gameStrateges) {
		if (gameStrateges == null) {
			gameStrateges = new ArrayList<GameStrategy>(0);
		}
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.otherView);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearLayout
				.getLayoutParams();
		linearParams.leftMargin = itemMargin;
		linearParams.rightMargin = itemMargin;
		// The slide panel is twice the image width plus the button column, for example 2*200 + 80
		// = 480.
		int slidePanelWidth = imageWidth * 2 + buttonWidth;
		int count = gameStrateges.size();
		for (int i = 0; i < count; i++) {
			GameStrategy gameStrategy = gameStrateges.get(i);
			// load item layout
			LinearLayout item;
			// The layout depends on the orientation chosen once in onCreate.
			if (landscape) {
				item = (LinearLayout) inflater.inflate(
						R.layout.assistant_listview_item_landspace, null);
			} else {
				item = (LinearLayout) inflater.inflate(
						R.layout.assistant_listview_item, null);
			}

			RecyclingImageView ivIcon = (RecyclingImageView) item
					.findViewById(R.id.ivIcon);
			View defaultImgView = item.findViewById(R.id.defultImgView);
			if (!TextUtils.isEmpty(gameStrategy.iconUrl)) {
				String url = gameStrategy.iconUrl;
				loadIcon(url, ivIcon, defaultImgView);
			}

			LinearLayout llBtn = (LinearLayout) item.findViewById(R.id.llBtn);

			TextView tvText = (TextView) item.findViewById(R.id.tvText);
			String text = "";
			if (!TextUtils.isEmpty(gameStrategy.type)) {
				text = gameStrategy.type;
				tvText.setText(text);
			}

			FixGridLayout gridLayout = (FixGridLayout) item
					.findViewById(R.id.menuView);
			ArrayList<GameLevel> gameLevels = null;
			if (gameStrategy.level != null) {
				gameLevels = gameStrategy.level;
			}
			int gridHeight = setupGridRow(llBtn, gridLayout, gameLevels, i);

			SlidePanelLayout slidePanelLayout = new SlidePanelLayout(this,
					llBtn, item.findViewById(R.id.ivIcon),
					item.findViewById(R.id.menuView),
					(CheckBox) item.findViewById(R.id.checkbox_help),
					slidePanelWidth, itemHeight, itemWidth,  gridHeight,  text);
			slidePanelLayout.setCallback(this);
			linearLayout.addView(slidePanelLayout);
			slidePanelLayout.addItemView(item);
			// Groups saved as open are opened through the normal click path, with animation turned
			// off so they appear already expanded.
			if (openMenuObj.has(text)) {
				slidePanelLayout.setNeedAnimation(false);
				slidePanelLayout.onClick(slidePanelLayout);
			}
		}
		addCloseButton(linearLayout);
	}

	/**
	 * Picks the colour set from the row index, so rows 0, 3, 6 use set 1, rows 1, 4 use set 2 and
	 * rows 2, 5 use set 3. It then colours the side button area and lays out the level grid with
	 * the matching button style.
	 */
	private int setupGridRow(LinearLayout llBtn, FixGridLayout gridLayout,
			ArrayList<GameLevel> gameLevels, int i) {
		int resId = bgColor3;
		int buttonResId = buttonSelector3;
		ColorStateList textColor = textColor3;
		if (i % 3 == 0) {
			resId = bgColor1;
			buttonResId = buttonSelector1;
			textColor = textColor1;
		} else if (i % 3 == 1) {
			resId = bgColor2;
			buttonResId = buttonSelector2;
			textColor = textColor2;
		}
		llBtn.setBackgroundColor(resId);
		return layoutLevelGrid(gridLayout, gameLevels, buttonResId, textColor);
	}

	/**
	 * Adds a close button that asks for confirmation and a tips line below it to the end of the
	 * given container.
	 */
	private void addCloseButton(LinearLayout listView) {
		int btnMarginTop = resources
				.getDimensionPixelOffset(R.dimen.assistant_btn_margin_top);
		Button closeButton = new Button(this);

		closeButton.setBackgroundDrawable(resources
				.getDrawable(R.drawable.main_btn_bg_white_selector));
		closeButton.setText(resources
				.getText(R.string.assistant_close_btn_text));
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		listView.addView(closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showCloseConfirm();
			}
		});
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeButton
				.getLayoutParams();
		layoutParams.topMargin = btnMarginTop;
		layoutParams.width = itemWidth;
		layoutParams.gravity = Gravity.CENTER;
		closeButton.setLayoutParams(layoutParams);

		TextView tipsView = new TextView(this);
		tipsView.setText(resources
				.getText(R.string.assistant_close_tips_text));
		tipsView.setGravity(Gravity.CENTER);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		listView.addView(tipsView);
		LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) tipsView
				.getLayoutParams();
		tipsParams.bottomMargin = btnMarginTop;
		tipsView.setLayoutParams(tipsParams);

		// Runs last in both build paths, so a saved article is reopened without animation on top
		// of the freshly built items.
		if (detailUrl != null && !"".equals(detailUrl)) {
			showArticle(detailUrl, false);
		}
	}

	/**
	 * 生成某个等级下面的button的结构
	 */

	private int layoutLevelGrid(FixGridLayout gridLayout,
			ArrayList<GameLevel> gameLevels, int resId,
			ColorStateList textColor) {
		// Unlike the image grid, only inner gaps are subtracted here, for example (200 - 2*10) / 2
		// = 90. The grid is then forced to itemWidth and its cell size, padding and column count
		// are set before buttons are added.
		int width = (itemWidth - columnCount * buttonPadding) / columnCount;
		ViewGroup.LayoutParams layoutParams = gridLayout.getLayoutParams();
		layoutParams.width = itemWidth;
		gridLayout.setLayoutParams(layoutParams);

		gridLayout.setmCellHeight(buttonHeight);
		gridLayout.setmCellWidth(width);
		gridLayout.setPadding(buttonPadding);
		gridLayout.setColumns(columnCount);
		int gridHeight = createLevelButtons(gameLevels, gridLayout, width,
				resId, textColor);
		// The result is never less than itemHeight; for example an empty level list gives 0 rows,
		// which is raised to itemHeight.
		if (gridHeight < itemHeight) {
			gridHeight = itemHeight;
		}
		return gridHeight;
	}

	/**
	 * Creates one single-line, ellipsized button per level, tagged with its article id as a
	 * string. Each button is styled as clicked when that id is in clickedObj, otherwise with the
	 * given selector and text colour. The method returns the height the grid needs.
	 */
	private int createLevelButtons(ArrayList<GameLevel> gameLevels,
			FixGridLayout gridLayout, int width, int resId,
			ColorStateList textColor) {
		if (gameLevels == null) {
			gameLevels = new ArrayList<GameLevel>(0);
		}
		int buttonCount = gameLevels.size();
		ListViewItemButton[] levelButtons = new ListViewItemButton[buttonCount];

		for (int j = 0; j < buttonCount; j++) {

			GameLevel gameLevel = gameLevels.get(j);

			String key = String.valueOf(gameLevel.article);

			levelButtons[j] = new ListViewItemButton(this, null);
			// Already-clicked articles keep their clicked look across openings because clickedObj
			// is loaded from preferences.
			if (clickedObj.has(key)) {
				levelButtons[j].setBackgroundResource(buttonClickedSelector);
				levelButtons[j].setTextColor(textColorClicked);
			} else {
				levelButtons[j].setBackgroundResource(resId);
				levelButtons[j].setTextColor(textColor);
			}
			levelButtons[j].setFocusable(false);
			levelButtons[j].setId(1008611 + j);

			levelButtons[j].setText(gameLevel.name);
			levelButtons[j].setTag(key);

			levelButtons[j].setEllipsize(TruncateAt.END);
			levelButtons[j].setSingleLine();

			levelButtons[j].setHeight(buttonHeight);
			levelButtons[j].setWidth(width);
			gridLayout.addView(levelButtons[j]);

		}
		// On a tap the click is saved first, then the article opens with animation, then the
		// button switches to the clicked style.
		for (ListViewItemButton levelButton : levelButtons) {
			levelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String key = (String) v.getTag();
					markClicked(key);
					showArticle(key, true);
					v.setBackgroundResource(buttonClickedSelector);
					((ListViewItemButton) v).setTextColor(textColorClicked);
				}
			});
		}
		// Rows are the button count divided by columnCount, rounded up, each taking one padding
		// plus one button height. For example 5 buttons, 2 columns, padding 10 and height 40 give
		// 3 * 50 = 150.
		int gridHeight = 0;
		if (buttonCount % columnCount == 0) {
			gridHeight = buttonPadding * (buttonCount / columnCount)
					+ buttonHeight * (buttonCount / columnCount);
		} else {
			gridHeight = buttonPadding * (buttonCount / columnCount + 1)
					+ buttonHeight * (buttonCount / columnCount + 1);
		}
		return gridHeight;
	}

	/**
	 * 加载攻略文章
	 * 
	 * @param url 详情
	 * @param removeParent：是否使用动画
	 */
	void showArticle(String url, boolean removeParent) {
		// The raw article id is saved before the full URL is built, so the id, not the built URL,
		// is what addCloseButton later passes back here.
		detailUrl = url;
		saveOpenDetailUrl(detailUrl);
		// Appends fixed query parameters, and a2 is the id joined directly to articleId. For
		// example id "123" and articleId "g" give
		// "123&action=detail_news&a1=glzs&a2=123g&from=client".
		String  articleUrl = url +"&"+"action"+ "=" +"detail_news"
				+"&"+"a1"+ "=" +"glzs" +"&"+"a2"+ "=" +url + "" + articleId +"&"+"from"+ "=" +"client";
		
		if (!articleUrl.startsWith("http://")) {
			String htmlDir = BrivoViaClientApplication.getInstance().getHtmlDirPath();
			articleUrl = "" + htmlDir + "/article/detail.html" + "?" + "id" + "=" + articleUrl;
		}
		Logger.debug(""+ articleUrl);
		// The overlay page is created and attached once and then reused for later articles until
		// it is hidden.
		if (detailPanel == null) {// 显示详情

			detailPanel = new AssistantDetailPage();
			detailPanel.setListener(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.RIGHT;
			menuView.addView(detailPanel.getRootView(), layoutParams);
			FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams) detailPanel
					.getRootView().getLayoutParams());
			layoutParams2.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.width = (int) (imageWidth + buttonWidth + itemMargin *2);
			detailPanel.getRootView().setLayoutParams(layoutParams2);
		}

		detailPanel.loadUrl(articleUrl);
		showOrHideDetail(true, removeParent);
	}

	/**
	 * One dialog is created lazily and reused, and its texts and listener are set again each time
	 * it is shown.
	 */
	final void showCloseConfirm() {
		if (confirmDialog == null) {
			confirmDialog = new MessageBox(this);
		}
		confirmDialog.setTitle("");
		confirmDialog.setPositiveText("");
		confirmDialog.setNegativeText("");

		confirmDialog
				.setMessage("\u786e\u5b9a\u5173\u95ed\uff1f%n\u53ef\u5728\u5ba2\u6237\u7aef\uff0d\u8bbe\u7f6e\u4e2d\u518d\u6b21\u5f00\u542f\u3002");
		// Handling of the user's choice is left to AssistantStatCallback, which receives this
		// activity.
		confirmDialog.setListener(new AssistantStatCallback(this));
		confirmDialog.showDialog(true, false);

	}

	@Override
	public void onHideClick() {
		slideOutMenu();
	}

	/**
	 * The detail page's own back button behaves like the Back key, but does nothing when no
	 * overlay is visible.
	 */
	@Override
	public void onBackClick() {
		if (detailPanel != null
				&& detailPanel.getRootView().getVisibility() == View.VISIBLE) {
			showOrHideDetail(false, true);
			clearOpenDetailUrl();
		}
	}

	private static String KEY_PREFIX = "assistant_key_prefix=";
	private static String KEY_CLICKED_OBJ = "assistant_clicked_obj";
	private static String KEY_OPEN_MENU_OBJ = "assistant_open_menu_obj";
	private static String KEY_OPEN_DETAIL_OBJ = "assistant_open_detail_obj";

	/**
	 * @return 已点击过的攻略文章 id 对应的 map，其中 key 为文章 id
	 */
	private JSONObject loadClickedMap() {
		// Returns the stored clicked map. A missing entry, an empty string or malformed JSON gives
		// a new empty object, so callers never get null.
		String jsonStr = prefs.getString(KEY_CLICKED_OBJ, "");
		JSONObject obj = null;
		try {
			if (jsonStr != null && !"".equals(jsonStr)) {
				obj = new JSONObject(jsonStr);
			}
		} catch (JSONException e) {
			Logger.error("" + e);
			obj = null;
		}

		if (obj == null) {
			obj = new JSONObject();
		}

		return obj;
	}

	/**
	 * 点过的按钮保存起来
	 */
	final void markClicked(String key) {
		// Records the article id with the current articleId and writes the whole map back
		// synchronously with commit. A JSON error is only logged.
		try {
			clickedObj.put(key, articleId);
			prefs.edit().putString(KEY_CLICKED_OBJ, clickedObj.toString()).commit();
		} catch (JSONException e) {
			Logger.error("" + e);
		}
	}

	/**
	 * Same loading rule as loadClickedMap, applied to the set of open groups.
	 */
	private JSONObject loadOpenMenuMap() {
		String jsonStr = prefs.getString(KEY_OPEN_MENU_OBJ, "");
		JSONObject obj = null;
		try {
			if (jsonStr != null && !"".equals(jsonStr)) {
				obj = new JSONObject(jsonStr);
			}
		} catch (JSONException e) {
			Logger.error("" + e);
			obj = null;
		}

		if (obj == null) {
			obj = new JSONObject();
		}

		return obj;
	}

	/**
	 * Records the given key as an open group and saves the map, so addListItems reopens that group
	 * next time.
	 */
	@Override
	public void onHideWithUrl(String url) {
		try {
			openMenuObj.put(url, articleId);
			prefs.edit().putString(KEY_OPEN_MENU_OBJ, openMenuObj.toString()).commit();
		} catch (JSONException e) {
			Logger.error("" + e);
		}
	}

	/**
	 * Removes the key if present and always rewrites the stored map.
	 */
	@Override
	public void onBackWithUrl(String url) {
		if (openMenuObj.has(url)) {
			openMenuObj.remove(url);
		}
		prefs.edit().putString(KEY_OPEN_MENU_OBJ, openMenuObj.toString()).commit();
	}

	/**
	 * Returns an empty string when nothing is stored, which addCloseButton treats as no article to
	 * reopen.
	 */
	private String loadOpenDetailUrl() {
		return prefs.getString(KEY_OPEN_DETAIL_OBJ, "");
	}

	public void saveOpenDetailUrl(String url) {
		prefs.edit().putString(KEY_OPEN_DETAIL_OBJ, url).commit();
	}

	public void clearOpenDetailUrl() {
		prefs.edit().putString(KEY_OPEN_DETAIL_OBJ, "").commit();
	}

	/**
	 * Only request type 2401 is handled; results of any other type are ignored.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		case 2401:
			GameStrategyResult strategyResult = resultData
					.getParcelable("data");
			bindStrategyResult(strategyResult);
			break;
		}
	}

	/**
	 * Left empty, so a failed request leaves the loading view as requestStrategy set it.
	 */
	@Override
	public void onRequestError(Request request, Bundle resultData,
			int progress, int total) {

	}
}
