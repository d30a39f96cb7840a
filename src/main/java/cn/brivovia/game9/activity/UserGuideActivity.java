/*
 * Launch screen that picks one of three displays and then hands off to MainActivity: a first-run
 * or version-change splash, promotional pages (images or local HTML) in a ViewPager, or a default
 * splash image. onCreate reads the decision flags once and picks a branch; later callbacks
 * (clicks, page swipes, back, new intents) all go through enterMainSafely or startMainActivity.
 * The entered flag stops a second hand-off. Handler message 102 is the auto-scroll timer: it is
 * restarted on every touch and in onRestart, and removed on stop or hand-off. pageViews must be
 * filled before an adapter is attached, because the page callbacks index into it.
 */
package cn.brivovia.game9.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.scroller.FixedSpeedScroller;
import cn.brivovia.game9.biz.slidingmenu.SlideShowPageIndicator;
import cn.brivovia.game9.biz.splash.GuidePageInfo;
import cn.brivovia.game9.biz.splash.SplashManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.NavigationBarUtils;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.biz.util.PageUrlBuilder;
import cn.brivovia.game9.biz.util.ShortcutUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;
import cn.brivovia.game9.module.log.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - 用户引导页，第一次安装应用或升级到新版本时会有引导页出现
 * - logo的位置根据屏幕高度比例计算得来
 */
public class UserGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnTouchListener, MessageListener {

    /**
     * Lower bound in ms that ensureMinSplashDuration pads the elapsed time up to before
     * MainActivity is started.
     */
    private static final int SPLASH_DELAY_MIN_DURATION = 300;
    /**
     * Delay in ms after which enterMainSafely runs UserGuideRecycleRunnable, so it fires 5 seconds
     * after a hand-off begins.
     */
    private static final int SPLASH_DELAY_MAX_DURATION = 5000;

    /**
     * Splash container; its background receives the tiled image and its touches go to
     * UserGuideConsumeTouchListener.
     */
    View splashView;
    private ImageView splashImage;

    private FrameLayout enterLayout;

    Button enterHomeButton;

    BrivoViaClientApplication application;

    /**
     * Application message pump; this activity adds its two listeners in onCreate and onResume and
     * removes them in onPause and onDestroy.
     */
    private MessagePump eventCenter;

    /** 进入MainActivity标志位，如果为true，不能进入MainActivity **/
    boolean entered = false;

    /** 判断是否需要显示引导页，新安装、升级覆盖安装，以及config配置中开关有效时，有引导页 **/
    boolean needUserGuide = false;

    /** 判断是否需要显示海报，如果存在海报，为true，否则为false **/
    boolean hasPromoteSplash = false;

    /** 是否显示全屏闪屏 **/
    boolean promoteSplashFullScreen = false;

    /**
     * Copied from SplashManager.isPullUpStartUp(); when true onCreate skips both the guide and
     * promote branches and shows the default splash.
     */
    boolean splashShown = false;

    /** 是否是从MainActivity回来的，如果是，为true，否则为false **/
    boolean fromMainActivity = false;

    /**
     * Raw display size read in onCreate, passed as the decode target size for image pages in
     * addSplashPage.
     */
    private int screenWidth;
    private int screenHeight;

    /** 各个投放页面 **/
    List<View> pageViews;

    /** ViewPager 最外层框架布局，主要有ViewPager组件 **/
    View userGuideFrame;

    /**
     * Null until showGuidePages or showFullGuideImage assigns it; startMainActivity checks for
     * null before reading the current page.
     */
    CustomViewPager viewPager;
    private SlideShowPageIndicator pageIndicator;

    /**
     * Last value from onPageScrollStateChanged; per ViewPager constants 1 is dragging and 2 is
     * settling.
     */
    private int scrollState;

    /**
     * Built in onCreate as the app files directory plus "/html".
     */
    private String htmlPath;

    /**
     * True only when the promote branch runs and SplashManager.isClick() returns true; with
     * needUserGuide it gates entering by tap or by swiping past the last page.
     */
    private boolean promoteSplashAllowed = false;

    /**
     * -10000 marks "no start position"; ACTION_UP resets to it, and a MOVE that finds it takes its
     * own x as the start.
     */
    private float touchStartX = -10000;

    /** 每个广告页停留时长（毫秒） **/
    int autoScrollDelay = 0;

    /** 标志页面是否已停止 **/
    boolean stopped = false;

    /**
     * Receives message 102, which this class only posts (autoScrollDelay ms after a touch or
     * restart) and removes.
     */
    Handler scrollHandler = new UserGuideHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar on the decor view before any content is set.
        NavigationBarUtils.hideNavigationBar(getWindow().getDecorView());

        application = (BrivoViaClientApplication) getApplication();
        eventCenter = application.getEventCenter();
        // When MainActivity is already running, this instance only closes: finish is posted to the
        // pool, listeners are registered to pair with onPause and onDestroy, and all layout work
        // is skipped, which leaves splashView and splashImage null.
        if (MainActivity.activityRunning) {
            ThreadPools.runOnPool(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            registerListeners();
            return;
        }
        setContentView(R.layout.user_guide);

        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // Scales design pixels to this screen; e.g. 2270 px tall gives 2.0, so later offsets
        // double.
        layoutScale = screenHeight / 1135f;

        userGuideFrame = findViewById(R.id.user_guide_frame);
        pageIndicator = (SlideShowPageIndicator) findViewById(R.id.pageIndicator);
        // Converts 6 dp to pixels for the indicator spacing; at density 3 this is 18 px.
        pageIndicator.setMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));

        enterHomeButton = (Button) findViewById(R.id.enter_home_buttom);
        enterLayout = (FrameLayout) findViewById(R.id.enter_layout);
        splashView = findViewById(R.id.splash);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        // setLayerType exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            splashImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        splashView.setOnTouchListener(new UserGuideConsumeTouchListener(this));

        enterHomeButton.setOnClickListener(new UserGuideSkipClickListener(this));

        // Relies on enterLayout and pageIndicator found above and on layoutScale set earlier, so
        // it must stay after them.
        adjustLayout();

        htmlPath = getFilesDir().getAbsolutePath() + "/" + "html";

        needUserGuide = shouldShowUserGuide();
        hasPromoteSplash = SplashManager.shouldShowSplash();
        splashShown = SplashManager.isPullUpStartUp();
        fromMainActivity = getIntent().getBooleanExtra("bundle_key_from_main_activity", false);

        Logger.log("Splash# mHasPromoteSplash=" + hasPromoteSplash);

        // A first install or version change shows the splash with no skip button; otherwise a
        // promote splash runs if present; otherwise the default splash. splashShown or arriving
        // from MainActivity always forces the last branch.
        if (needUserGuide && !splashShown && !fromMainActivity) {
            loadSplashImage();
            splashView.setVisibility(View.VISIBLE);
            enterHomeButton.setVisibility(View.GONE);
        } else if (hasPromoteSplash && !splashShown && !fromMainActivity) {
            promoteSplashAllowed = SplashManager.isClick();

            // getPaceTimes is multiplied into ms; e.g. 3 gives 3000 ms per page, while 0 keeps
            // auto-scroll off because onTouch, onRestart and onStop all test for a value above 0.
            autoScrollDelay = SplashManager.getPaceTimes() * 1000;
            promoteSplashFullScreen = SplashManager.isShowStartUp();
            // Full-screen mode reuses the splash image; otherwise the pages are built right away
            // and the splash is hidden.
            if (promoteSplashFullScreen) {
                loadSplashImage();
                enterHomeButton.setVisibility(View.GONE);
                splashView.setVisibility(View.VISIBLE);
            } else {
                splashView.setVisibility(View.GONE);
                enterHomeButton.setVisibility(View.GONE);
                showGuidePages();
            }
        } else {
            enterHomeButton.setVisibility(View.GONE);
            loadSplashImage();
            splashView.setVisibility(View.VISIBLE);
        }

        // The rest of startup runs on the pool with the saved state, so onCreate returns before it
        // completes.
        ThreadPools.runOnPool(new UserGuideStartupRunnable(this, savedInstanceState));

        // Posts ShortcutSetupRunnable 2000 ms later, not tied to the splash display.
        scheduleSplashTimeout();

        registerListeners();
    }

    private void registerListeners() {
        eventCenter.addListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        eventCenter.addListener(EventType.MAIN_ACTIVITY_CREATED, this);
    }

    private void unregisterListeners() {
        eventCenter.removeListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        eventCenter.removeListener(EventType.MAIN_ACTIVITY_CREATED, this);
    }

    /**
     * 根据最后一次push时间，必要时发送强制push广播
     **/
    final void sendForcePushBroadcast() {
        // Default 0 is used when no push time has been stored yet.
        long lastTime = application.getPrefs().getLong(
                "notifications_push_last_time", 0);
        // Returns early unless IoUtils reports the stored time as more than a day old.
        if (!IoUtils.isOlderThanOneDay(lastTime)) {
            return;
        }

        Logger.log("UserGuide#broadcastForNotificationPushService NOTIFICATION_FORCE_PUSH_TYPE");

        Intent forcePushIntent = new Intent();
        // setPackage restricts delivery of the broadcast to receivers in this app's own package.
        forcePushIntent
                .setAction("cn.brivovia.game9.notifications.push.force")
                .setPackage(application.getPackageName());
        application.sendBroadcast(forcePushIntent);
    }

    private void scheduleSplashTimeout() {
        ThreadPools.postDelayed(2000L,
                new ShortcutSetupRunnable(this));
    }

    final void updateLauncherShortcuts() {
        // Counts existing shortcuts by label; each shortcut is added only when its count is 0, so
        // a shortcut already found is not added again.
        int count = ShortcutUtils.countShortcuts(this, getString(R.string.launch_name),
                this.getPackageName());
        int count2 = ShortcutUtils.countShortcuts(this, getString(R.string.mygame_name),
                this.getPackageName());
        if (count == 0)
            ShortcutUtils.addGuideShortcut(this, getString(R.string.launch_name),
                    R.drawable.icon);
        if (count2 == 0)
            ShortcutUtils.addLauncherShortcut(this,
                    getResources().getString(R.string.mygame_name),
                    R.drawable.icon_mygame);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new launch intent while this activity lives goes straight to MainActivity with that
        // intent's extras and no guide stat.
        this.startMainActivity(intent, false);
    }

    final void hideSplash() {
        splashView.setVisibility(View.GONE);
    }


    private void clearSplashImages() {
        // Null checks are needed because the early return in onCreate leaves these views
        // unassigned.
        if (splashView != null) {
            splashView.setBackgroundDrawable(null);
        }
        if (splashImage != null) {
            Logger.log("UserGuide#mSplashImage.setImageDrawable(null)");
            splashImage.setImageDrawable(null);
        }
    }

    final void enterMainAfterDelay() {
        // startTime is taken right before the check, so elapsed time is near 0 and the caller's
        // thread sleeps close to the full 300 ms.
        long startTime = System.currentTimeMillis();
        ensureMinSplashDuration(startTime);

        startMainActivity(null, true);
    }

    private void ensureMinSplashDuration(long startTime) {
        // Sleeps the remainder up to 300 ms, e.g. 120 ms elapsed gives a 180 ms sleep; an
        // interrupt is logged and the method returns.
        long workingDuration = (int) (System.currentTimeMillis() - startTime);
        int slept = (int) workingDuration;
        if (slept < SPLASH_DELAY_MIN_DURATION) {
            try {
                Thread.sleep(SPLASH_DELAY_MIN_DURATION - slept);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void loadSplashImage() {
        boolean show = false;
        SharedPreferences pref = application.getPrefs();
        long effective = pref.getLong("pref_splash_img_start_time", 0l);
        long expire = pref.getLong("pref_splash_img_expire_time", 0l);

        long now = System.currentTimeMillis();
        // The image is shown only when now lies in [start, expire); with both defaults at 0,
        // expire > now fails and nothing loads.
        if (effective <= now && expire > now) {
            String imagePath = pref.getString("pref_splash_img_path", null);
            String imageBgPath = pref.getString("pref_splash_img_bg_path", null);

            // Both the foreground and the background path must be stored; either one missing
            // leaves the layout's own content.
            if (imagePath != null && imageBgPath != null) {
                try {
                    InputStream imageIs = new FileInputStream(imagePath);
                    InputStream imageBgIs = new FileInputStream(imageBgPath);
                    showSplashBitmaps(imageIs, imageBgIs);
                    show = true;
                    FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) splashImage.getLayoutParams();
                    // Clears the layout's top margin so the loaded image sits at the top of the
                    // splash.
                    lParam.topMargin = 0;
                    ((FrameLayout) splashView).updateViewLayout(splashImage, lParam);
                } catch (Exception e) {
                    Logger.logError(e);
                } catch (Throwable t) {
                    Logger.logError(t);
                }
            }
        }
    }

    private void showSplashBitmaps(InputStream imageIs, InputStream imageBgIs) {
        // The background bitmap is tiled in both directions, so a small pattern fills the whole
        // splash.
        Bitmap splashBgBitmap = BitmapFactory.decodeStream(imageBgIs);

        BitmapDrawable splashBgDrawable = new BitmapDrawable(splashBgBitmap);

        splashBgDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);

        splashView.setBackgroundDrawable(splashBgDrawable);
        Rect rect = new Rect();
        // The visible window frame, excluding system bars, is the crop target for the foreground
        // image.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        Bitmap bitmap = BitmapFactory.decodeStream(imageIs);
        bitmap = BitmapUtils.cropBitmap(rect, bitmap, true, true);
        // Only a live, non-null result is set, so a failed crop leaves the previous drawable.
        if (bitmap != null && !bitmap.isRecycled()) {
            splashImage.setImageBitmap(bitmap);
        }

        // Both streams are closed after decoding, whether or not the bitmap was used.
        cn.brivovia.game9.lib.io.IoUtils.closeQuietly(imageIs);
        cn.brivovia.game9.lib.io.IoUtils.closeQuietly(imageBgIs);
    }

    /**
     * 显示引导页的实现
     */
    final void showGuidePages() {
        // 设置引导页的框架为可见
        userGuideFrame.setVisibility(View.VISIBLE);

        // 设置ViewPager监听事件
        viewPager = (CustomViewPager) userGuideFrame.findViewById(R.id.viewPager);

        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);
        // Runs after viewPager is assigned, since the reflection writes into that instance.
        replaceViewPagerScroller();

        pageViews = new ArrayList();

        addPromoteSplashPages();

        // The first page's show stat is recorded here; later pages record theirs in
        // onPageSelected.
        if (pageViews.size() > 0) {
            if (((View) pageViews.get(0)).getTag() != null) {
                GuidePageInfo tag = (GuidePageInfo) ((View) pageViews.get(0)).getTag();
                StatManager.getInstance().addStat("btn_show", "sp_" + tag.id, "", "");
            }

            // Indicator and skip button only make sense with several pages; a single page hides
            // the button.
            if (pageViews.size() > 1) {
                pageIndicator.setItemCount(pageViews.size());
                enterHomeButton.setVisibility(View.VISIBLE);
            } else {
                enterHomeButton.setVisibility(View.GONE);
            }
            // With no pages, neither the flag nor an adapter is set, so the pager stays empty.
            pagesReady = true;
            viewPager.setAdapter(new UserGuidePagerAdapter(this));
        }
    }

    /**
     * 全屏图功能
     */
    final void showFullGuideImage(){
        userGuideFrame.setVisibility(View.VISIBLE);
        viewPager = (CustomViewPager) userGuideFrame.findViewById(R.id.viewPager);
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);
        replaceViewPagerScroller();

        LayoutInflater inf = getLayoutInflater();
        pageViews = new ArrayList();

        View loginPageView = null;

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Bitmap bitmap = null;
        try {
            // Decoded at a 640x1096 target, then cropped to the visible frame; any failure leaves
            // bitmap null and adds no page.
            bitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.user_guide_full, 640, 1096);
            bitmap = BitmapUtils.cropBitmap(rect, bitmap, false, true);
        } catch (Exception e) {
            Logger.logError(e);
            bitmap = null;
        }

        if (bitmap != null) {
            loginPageView = inf.inflate(R.layout.splash_item, null);


            ((ImageView)loginPageView.findViewById(R.id.image)).setImageBitmap(bitmap);
            ((ImageView)loginPageView.findViewById(R.id.image)).setOnClickListener(this);
            ((Button)loginPageView.findViewById(R.id.btn_enter_home)).setVisibility(View.VISIBLE);
            ((Button)loginPageView.findViewById(R.id.btn_enter_home)).setOnClickListener(this);
            pageViews.add(loginPageView);
        }
        // Reads pageViews.get(0); when no page was added, the resulting exception is caught and
        // logged inside.
        adjustEnterButtonLayout();
        enterHomeButton.setVisibility(View.GONE);


        // Unlike showGuidePages, the adapter is attached even when pageViews is empty.
        pagesReady = true;
        viewPager.setAdapter(new UserGuidePagerAdapter(this));
    }

    private void addPromoteSplashPages() {
        List<GuidePageInfo> advertisements = SplashManager.getPromoteList();
        // Caps how many image pages are added.
        int amount = SplashManager.getShowNum();
        if (advertisements != null && amount > 0) {
            LayoutInflater inflater = getLayoutInflater();
            List<GuidePageInfo> htmlSplashList = new ArrayList<GuidePageInfo>();

            int addedSplashCount = 0;
            boolean hasImageSplash = false;

            // Shuffles only when there are more entries than the cap, e.g. 5 entries with a cap of
            // 2 give 2 random image pages, while 2 entries with a cap of 3 keep their order.
            if (advertisements.size() > amount) {
                Collections.shuffle(advertisements);
            }

            for (GuidePageInfo splashInfo : advertisements) {
                if (splashInfo.type == 2) {
                    htmlSplashList.add(splashInfo);
                } else if (splashInfo.type == 1) {
                    if (addedSplashCount < amount) {
                        addSplashPage(inflater, splashInfo);
                        // Counts attempts, so an image entry that addSplashPage skips for a null
                        // localPath still uses up a slot.
                        addedSplashCount++;
                        hasImageSplash = true;
                    } else {
                        // Entries over the cap still mark that an image exists, which blocks the
                        // HTML fallback below.
                        hasImageSplash = true;
                    }
                }
            }

            // One random HTML page is added only when the list has no type-1 entry at all.
            if (!hasImageSplash && htmlSplashList.size() > 0) {
                // there was no any image splash displayed, so randomly
                // select one from available HTML splash
                Collections.shuffle(htmlSplashList);
                addSplashPage(inflater, htmlSplashList.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
            case R.id.btn_enter_home:
                // entered blocks a second hand-off from repeated taps; taps do nothing unless the
                // guide is showing or the promote splash allows clicks.
                if (!entered) {
                    if (needUserGuide || promoteSplashAllowed) {
                        StatManager.getInstance().addStat("btn_enterninegame", "yhyd_all", "", "");
                        enterMainSafely(null, true);
                    }
                }
                break;
        }
    }

    /**
     * 启动页滑动中的具体操作。
     * 启动页滑动结束的时候如果已经是最后一页了，则需要隐藏进入按钮
     */
    @Override
    public void onPageSelected(int position) {
        // The skip button is hidden on the last page, e.g. with 3 pages it disappears at position
        // 2.
        if (position == pageViews.size() - 1) {
            enterHomeButton.setVisibility(View.GONE);
        } else {
            enterHomeButton.setVisibility(View.VISIBLE);
        }

        Object tag = ((View) pageViews.get(position)).getTag();
        if (tag != null) {
            GuidePageInfo splashInfo = (GuidePageInfo) tag;
            StatManager.getInstance().addStat("btn_show", "sp_" + splashInfo.id, "", "");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Swiping further while dragging on the last page enters MainActivity, but only when
        // SplashManager.getStatus() returns 1; onTouch updates that status from the finger
        // direction.
        if (scrollState == 1 && position == pageViews.size() - 1 && !entered && (needUserGuide || promoteSplashAllowed)) {
            if (1 == SplashManager.getStatus()) {
                Object tag = ((View) pageViews.get(position)).getTag();
                if (tag != null) {
                    GuidePageInfo splashInfo = (GuidePageInfo) tag;
                    StatManager.getInstance().addStat("btn_slide", "sp_" + splashInfo.id, "", "");
                }
                enterMainSafely(null, true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // The indicator follows the pager once a swipe starts settling (state 2), not during the
        // drag.
        if (scrollState == 2) {
            pageIndicator.setCurrentItem(viewPager.getCurrentItem());
        }
    }

    /**
     * 替换ViewPager的Scroller
     */
    public void replaceViewPagerScroller() {
        try {
            // Replaces ViewPager's private mScroller field with a FixedSpeedScroller; on failure
            // the trace is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            FixedSpeedScroller fs = new FixedSpeedScroller(viewPager.getContext(), new DecelerateInterpolator());
            field.set(viewPager, fs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Any touch restarts the auto-scroll timer, so pages do not advance while the user
            // interacts.
            if (autoScrollDelay > 0) {
                scrollHandler.removeMessages(102);
                scrollHandler.sendEmptyMessageDelayed(102, autoScrollDelay);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = event.getRawX();
                    SplashManager.setStatusIdle();
                    break;
                case MotionEvent.ACTION_UP:
                    touchStartX = -10000;
                    SplashManager.setStatusIdle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (-10000 == touchStartX) {
                        touchStartX = event.getRawX();
                    }
                    // Finger moving right sets failed, moving left sets ready, no change sets
                    // idle; e.g. start 500 and current 420 gives -80, so ready.
                    if (event.getRawX() - touchStartX > 0) {
                        SplashManager.setStatusFailed();
                    } else if (event.getRawX() - touchStartX < 0) {
                        SplashManager.setStatusReady();
                    } else {
                        SplashManager.setStatusIdle();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Returning false lets the ViewPager still handle the event for swiping.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts ExitAppRunnable on a thread named "KillMainProcess" and finishes this
        // activity, then still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.killMainProcess();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从引导页进入MainActivity，并关闭引导页
     */
    private void startMainActivity(Intent sourceIntent, boolean recordGuideStat) {
        // Refuses with a toast while the application reports it is not initialized, leaving this
        // screen open.
        if (!application.isInitialized()) {
            application.showToast("初始化未完成，请稍后再试");
            return;
        }
        if (recordGuideStat && viewPager != null) {
            // 0 means the user was on the last page, 1 otherwise; e.g. 3 pages on position 2 gives
            // 0.
            int flag = viewPager.getCurrentItem() + 1 == pageViews.size() ? 0 : 1;
            StatManager.getInstance().addStat("guide`" + flag + "``");
        }
        Intent intent = new Intent(UserGuideActivity.this, MainActivity.class);

        if (sourceIntent == null) {
            sourceIntent = getIntent();
        }

        // Extras are copied only when the source was not relaunched from recents, so old extras
        // are not replayed.
        if ((sourceIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            intent.putExtras(sourceIntent);
        }

        startActivity(intent);
        // entered is set before finish so later clicks or swipes see the hand-off as done.
        entered = true;
        finish();
    }

    final void enterMainSafely(Intent intent, boolean recordGuideStat) {
        if (!application.isInitialized()) {
            application.showToast("初始化未完成，请稍后再试");
        } else {
            // Cancels auto-scroll, then posts UserGuideRecycleRunnable 5 s out before the
            // hand-off.
            scrollHandler.removeMessages(102);

            ThreadPools.postDelayed(SPLASH_DELAY_MAX_DURATION, new UserGuideRecycleRunnable(this));

            startMainActivity(intent, recordGuideStat);
        }
    }

    @Override
    public void onMessage(Message2 msg) {
        switch (msg.type) {
            case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:
                // The payload is expected to be a JSONObject; only its optional "isDisable" key is
                // read.
                JSONObject content = (JSONObject) msg.payload;
                if (content.has("isDisable")) {
                    try {
                        boolean isDisable = content.getBoolean("isDisable");
                        // Uses viewPager, which is assigned only once a page builder has run.
                        viewPager.setForceDisableTouchScroll(isDisable);
                        Logger.log("H5Page#" + "MainGameDetailPage" + " is forceDisabledTouchScroll:" + isDisable);
                    } catch (JSONException e) {
                        Logger.warn(e);
                    }
                }
                break;
            case MAIN_ACTIVITY_CREATED:
                // Another route that created MainActivity closes this screen.
                finish();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Images are cleared after the superclass teardown, and the listeners are removed last.
        clearSplashImages();
        unregisterListeners();
    }

    protected void onResume() {
        // Listeners are active only while in the foreground; onPause removes them again.
        registerListeners();
        super.onResume();
    }

    protected void onPause() {
        unregisterListeners();
        super.onPause();
    }

    protected void onRestart() {
        // Restarts the timer that onStop removed, using the same per-page delay.
        if (autoScrollDelay > 0) {
            scrollHandler.sendEmptyMessageDelayed(102, autoScrollDelay);
        }
        this.stopped = false;
        super.onRestart();
    }

    protected void onStop() {
        //开始搜索页面广告位关键词获取的请求
        Logger.log("开始搜索页面广告位关键词获取的请求");
        if (application != null) {
            // requestConfig is called on every stop, not only the first one.
            application.requestConfig();
        }
        this.stopped = true;
        if (autoScrollDelay > 0) {
            scrollHandler.removeMessages(102);
        }
        super.onStop();
    }

    /**
     * 判断是否显示引导页
     */
    private boolean shouldShowUserGuide() {
        // The resource flag switches the guide off entirely; when it is on, the stored last
        // version decides.
        boolean hasUserGuide = getResources().getBoolean(R.bool.has_user_guide);
        if (hasUserGuide) {
            // 判断版本号决定是否显示进入引导页
            String versionName = PackageUtil.getVersionName(this);
            String lastName = application.getPrefs().getString(
                    "prefs_key_last_launch_version_name", null);
            // No stored version (first install) shows the guide; a different version shows it; an
            // equal version, or a null current version with a stored one, does not.
            if (lastName == null) {
                hasUserGuide = true;
            } else if (versionName != null
                    && versionName.compareTo(lastName) != 0) {
                hasUserGuide = true;
            } else {
                hasUserGuide = false;
            }
        }
        return hasUserGuide;
    }

    /**
     * Set true just before an adapter is attached in either page builder.
     */
    private boolean pagesReady = false;

    /**
     * Screen height divided by 1135, assigned in onCreate; it multiplies the fixed design offsets
     * in the two adjust methods.
     */
    private float layoutScale;

    /**
     * Splash消失效果
     */
    final void fadeOutSplash() {
        // Fades the splash image from opaque to transparent over 500 ms; UserGuideFadeOutListener
        // handles the end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new UserGuideFadeOutListener(this));
        splashImage.startAnimation(alphaAnimation);
    }

    final void openGuidePage(GuidePageInfo splashInfo) {
        String url = splashInfo.clickUrl;
        if (!application.isInitialized()) {
            application.showToast("初始化未完成，请稍后再试");
        } else {
            scrollHandler.removeMessages(102);
            Logger.log("%s click type = %s, click url = %s",
                    "Splash#",
                    splashInfo.clickType,
                    url);

            // An empty URL just enters MainActivity, except for click type 4, which builds its URL
            // from gameId.
            if (TextUtils.isEmpty(url) && splashInfo.clickType != 4) {
                enterMainSafely(null, true);
            } else {
                switch (splashInfo.clickType) {
                    case 2:
                        StatManager.getInstance().addStat("detail_remote", "sp_" + splashInfo.id, "", "");
                        // Type 2 opens a fragment with the remote URL and closes this screen
                        // without starting MainActivity here.
                        NavigationUtil.jumpToFragment(1008, url);
                        finish();
                        break;
                    case 3:
                        DeviceUtils.showToast(splashInfo.name+"已经开始下载");
                        StatManager.getInstance().addStat("btn_downapk", "sp_" + splashInfo.id, "", "");
                        // Type 3 starts a download and then enters MainActivity normally.
                        SplashManager.openDownloadUrl(this, url);
                        enterMainSafely(null, true);
                        break;
                    case 1:
                        // Ensures a leading slash, e.g. "a/b.html" becomes "/a/b.html" before it
                        // is appended to the HTML root and resolved by the URL mapping.
                        if (!url.startsWith("/")) {
                            url = "/" + url;
                        }
                        String indexUrl = NavigationUtil.getHtmlRootUrl(UserGuideActivity.this) + url;

                        NavigationUtil.jumpToUrl(application.getUrlMapping().resolve(indexUrl));
                        finish();
                        break;
                    case 4:
                        int gameId = splashInfo.gameId;
                        String rawUrl = "/game/detail.html";
                        // Type 4 opens the game detail page built from gameId with the splash id
                        // as its source; other click types fall through with no action.
                        String urlGenerated = PageUrlBuilder.buildChannelUrl(rawUrl,
                                "game_detail",
                                "detail_game",
                                "sp_" + splashInfo.id,
                                String.valueOf(gameId),
                                "",
                                String.valueOf(gameId),
                                null,
                                "download");
                        NavigationUtil.jumpToFragment(1006, urlGenerated);
                        finish();
                        break;
                }
            }
        }
    }

    public void addSplashPage(LayoutInflater inflater, GuidePageInfo splashInfo) {
        // Only entries with a local file become pages; type 1 is an image and type 2 is local
        // HTML.
        if (splashInfo.type == 1 && splashInfo.localPath != null) {
            View splashItem = inflater.inflate(R.layout.user_guide_items, null);
            ImageView imageView = (ImageView) splashItem.findViewById(R.id.image);
            Logger.log("Splash# splashInfo.localPath=" + splashInfo.localPath);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            try {
                // Decoded at roughly screen size; a decode failure is logged and the page is left
                // out.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(splashInfo.localPath, screenWidth, screenHeight);
                imageView.setImageBitmap(bitmap);

                splashItem.setTag(splashInfo);
                // The tag is set on both the page and its image, so page callbacks and the click
                // listener can each reach the entry.
                imageView.setTag(splashInfo);
                imageView.setOnClickListener(new UserGuidePageClickListener(this));
                pageViews.add(splashItem);

            } catch (Exception e) {
                Logger.logError(e);
            }
        } else if (splashInfo.type == 2 && splashInfo.localPath != null) {
            BrowserTab browserTab = new BrowserTab(this);
            Logger.log("Splash# splashInfo.localPath=file://" + splashInfo.localPath);
            String url = splashInfo.url;
            String[] urlParts = url.split("\\?");
            String queryPart = "";
            if (urlParts.length == 2 && !TextUtils.isEmpty(urlParts[1])) {
                queryPart = "?" + urlParts[1] + "&a1=" + "sp_" + splashInfo.id;
            } else {
                queryPart = "?a1=" + "sp_" + splashInfo.id;
            }

            browserTab.loadUrl("file://" + splashInfo.localPath + queryPart);
            browserTab.setTag(splashInfo);

            // Touches on the web page go to UserGuideTouchListener instead of this activity's
            // onTouch.
            browserTab.setOnTouchListener(new UserGuideTouchListener(this));
            browserTab.setWebViewClient(new UserGuideWebViewClient(this));
            pageViews.add(browserTab);
        }
    }

    @Override
    public void onBackPressed() {
        // Back enters MainActivity instead of leaving the app.
        this.enterMainSafely(null, true);
    }

    /**
     * 根据屏幕高度比例调整logo与页面指示器的位置
     */
    public void adjustLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) enterLayout.findViewById(R.id.logo).getLayoutParams();
        // Design offsets scale with screen height; at a scale of 2.0 the logo sits 152 px from the
        // bottom and the indicator starts 1700 px from the top.
        layoutParams.bottomMargin = (int) (76 * layoutScale);
        enterLayout.updateViewLayout(enterLayout.findViewById(R.id.logo), layoutParams);

        LinearLayout.LayoutParams pageindicatorLayoutParams = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
        pageindicatorLayoutParams.topMargin = (int) (850 * layoutScale);
        LinearLayout pageIndicatorParentLayout = (LinearLayout) this.findViewById(R.id.pageIndicatorParentLayout);
        pageIndicatorParentLayout.updateViewLayout(pageIndicator, pageindicatorLayoutParams);
    }

    /**
     * 调整进入首页的按钮布局
     * 不同的高度，就得设置其距离top的值，比例布层
     */
    public void adjustEnterButtonLayout() {
        try {
            // Only the first page is adjusted; it must be a FrameLayout, and a cast or index
            // failure is logged.
            for (int i = 0; i < 1; i++) {
                FrameLayout v = (FrameLayout) pageViews.get(i);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.findViewById(R.id.btn_enter_home).getLayoutParams();

                // At a scale of 1.0 (1135 px tall) the enter button sits 780 px from the top.
                layoutParams.topMargin = (int) (780 * layoutScale);
                v.updateViewLayout(v.findViewById(R.id.btn_enter_home), layoutParams);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * 直接杀主进程
     */
    private void killMainProcess() {
        // The exit work runs on its own thread while this activity finishes right away.
        new Thread(new ExitAppRunnable(this), "KillMainProcess").start();
        finish();
    }

    /**
     * 取消自动滚动
     */
    public void cancelAutoScroll() {
        // Only the pending message 102 is removed; a later touch posts it again if autoScrollDelay
        // is above 0.
        scrollHandler.removeMessages(102);
    }
}
