/*
 * Shows a two-page download manager: page 0 holds the download list and page 1 the upgradable
 * games. The pages are switched by two radio-button tabs, a swipeable ViewPager and a sliding
 * indicator under the tabs. The page fragments come from the activity's dialog manager through
 * getTabFragment, which TabPagerAdapter calls. Tab labels show counts from event-center messages:
 * the upgrade count comes from the message payload and the download count from DownloadRecordDao.
 * Each time the fragment is shown, onShown picks the starting tab from its arguments and calls
 * selectTab, which moves the pager, the checked tab and the indicator together.
 */
package cn.brivovia.game9.biz.download2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.BaseStartupActivity;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, MessageListener {
    private RadioButton downloadTab;
    /**
     * Starts at -1 and is overwritten only when a MY_GAMES_DOWNLOAD_APP_COUNT message reads the
     * count from DownloadRecordDao.
     */
    private int downloadCount;
    /**
     * Each of the two tabs spans half the screen width, so the indicator's left margin moves in
     * steps of this value.
     */
    private int halfScreenWidth;
    /**
     * Gap that centres the indicator inside one half. Example: a 1080 px screen and a 200 px
     * indicator give half 540 and margin (540 - 200) / 2 = 170, so the indicator sits at 170 on
     * tab 0 and at 710 on tab 1.
     */
    private int indicatorMargin;
    private View topNavIndicator;
    private ViewPager viewPager;
    private RadioButton upgradeTab;
    private boolean userSwiped;
    private int tipColor;

    public DownloadTabsFragment() {
        super();
        this.userSwiped = false;
        this.downloadCount = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and set-up run only while rootView is null, so the views, listeners and pager
        // adapter are created once and reused on later calls.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.download_upgrade_page, null);
            this.tipColor = this.getResources().getColor(R.color.top_nav_tips_num_color);
            this.initIndicator();
            this.initViewPager();
            this.initTabs();
            this.findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            TextView title = (TextView) this.findView(R.id.tvHeaderBarTitle);
            title.setText(this.getResources().getString(R.string.download_manager));
            title.setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        // Each listener added here is removed in unregisterEvents, so the two lists must be kept
        // matching.
        this.eventCenter.addListener(EventType.UPDATE_UPGRADE_APP_COUNT, this);
        this.eventCenter.addListener(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, this);
        this.eventCenter.addListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        this.eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        this.eventCenter.removeListener(EventType.UPDATE_UPGRADE_APP_COUNT, this);
        this.eventCenter.removeListener(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, this);
        this.eventCenter.removeListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        this.eventCenter.removeListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
    }

    @Override
    public void onMessage(Message2 msg) {
        // Only the two count messages change anything; every other type returns without action.
        switch (msg.type) {
            case UPDATE_UPGRADE_APP_COUNT:
                // The payload is cast to Integer, so whoever posts this message must send an
                // Integer count.
                int count = ((Integer) msg.payload).intValue();
                setUpgradeCount(count);
                return;
            case MY_GAMES_DOWNLOAD_APP_COUNT:
                // The payload of this message is not read; the count shown is queried fresh from
                // DownloadRecordDao.
                DownloadRecordDao dao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
                this.downloadCount = dao.getDownloadCount();
                setDownloadCount(this.downloadCount);
                return;
            default:
                return;
        }
    }

    private void setUpgradeCount(int count) {
        String tab = this.getString(R.string.mygame_nav_top_item_name_3);
        // A count of zero or below shows the bare label. Example: a count of 3 gives the label
        // followed by "(3)", coloured with tipColor from character index 4 to the end of the text.
        if (count > 0) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tab + "(" + count + ")");
            stringBuilder.setSpan(new ForegroundColorSpan(this.tipColor), 4, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.upgradeTab.setText(stringBuilder);
        } else {
            this.upgradeTab.setText(tab);
        }
    }

    /**
     * Works the same way as setUpgradeCount, but on the download tab's label.
     */
    private void setDownloadCount(int count) {
        String tab = this.getString(R.string.mygame_nav_top_item_name_2);
        if (count > 0) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tab + "(" + count + ")");
            stringBuilder.setSpan(new ForegroundColorSpan(this.tipColor), 4, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.downloadTab.setText(stringBuilder);
        } else {
            this.downloadTab.setText(tab);
        }
    }

    private void initTabs() {
        this.downloadTab = (RadioButton) this.findView(R.id.rbDownloadGames);
        this.downloadTab.setOnClickListener(this);
        this.upgradeTab = (RadioButton) this.findView(R.id.rbUpgradableGames);
        this.upgradeTab.setOnClickListener(this);
    }

    private void initViewPager() {
        this.viewPager = (ViewPager) this.findView(R.id.viewPager);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setAdapter(new TabPagerAdapter(this, this.getChildFragmentManager()));
    }

    // Page ids of the download tab and the upgrade tab
    Fragment getTabFragment(int position) {
        // Any position other than 0 or 1 returns null; TabPagerAdapter reports two pages, so only
        // these two positions are requested.
        Fragment fragment = null;
        BaseStartupActivity activity = (BaseStartupActivity) this.getActivity();
        switch (position) {
            case 0:
                fragment = activity.getDialogManager().getFragment(1053, true);
                break;
            case 1:
                fragment = activity.getDialogManager().getFragment(1054, true);
                break;
        }
        return fragment;
    }

    private void initIndicator() {
        this.topNavIndicator = this.findView(R.id.topNavIndicator);
        this.halfScreenWidth = this.getResources().getDisplayMetrics().widthPixels / 2;
        int indicatorWidth = this.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_2_tab_item);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.topNavIndicator.getLayoutParams();
        this.indicatorMargin = (this.halfScreenWidth - indicatorWidth) / 2;
        lp.leftMargin = this.indicatorMargin;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.topNavIndicator.getLayoutParams();
        // Slides the indicator with the swipe: it takes the base position for the page and adds
        // the offset fraction of 2 * margin + the indicator width. That sum equals halfScreenWidth
        // when the view's width matches the dimension. Example: with half 540, margin 170 and
        // width 200, position 0 at offset 0.5 gives 170 + 540 * 0.5 = 440.
        lp.leftMargin = this.halfScreenWidth * position + this.indicatorMargin + (int) (((float) (this.indicatorMargin * 2 + this.topNavIndicator.getWidth())) * offset);
        // Margin changes take effect only after a new layout pass.
        this.topNavIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            StatManager.getInstance().addStat("");
            this.userSwiped = true;
        } else if (position == 1) {
            StatManager.getInstance().addStat("");
            this.userSwiped = true;
            DownloadManagerFragment downloadFragment = (DownloadManagerFragment) this.getTabFragment(0);
            downloadFragment.refresh();
            this.app.getRequestSender().execute(RequestFactory.createEmptyRequest1003(), null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE, so the checked tab is synced once a swipe has
        // settled rather than on every frame.
        if (state == 0) {
            syncTabChecked();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                this.goBack();
                return;
            case R.id.tvHeaderBarTitle:
                // Tapping the title acts on the current page through scrollToTop.
                this.scrollToTop();
                return;
            case R.id.rbDownloadGames:
                this.viewPager.setCurrentItem(0);
                return;
            case R.id.rbUpgradableGames:
                this.viewPager.setCurrentItem(1);
                return;
            default:
                return;
        }
    }

    public void selectTab(int index) {
        // The checked tab and the indicator are also set directly here, so they match the page
        // even without the scroll callbacks.
        this.viewPager.setCurrentItem(index);
        this.syncTabChecked();
        this.moveIndicator(index);
    }

    private void syncTabChecked() {
        switch (this.viewPager.getCurrentItem()) {
            case 0:
                // setChecked is called only when the tab is not already checked.
                if (!this.downloadTab.isChecked()) {
                    this.downloadTab.setChecked(true);
                }
                break;
            case 1:
                if (!this.upgradeTab.isChecked()) {
                    this.upgradeTab.setChecked(true);
                }
                break;
        }
    }

    private void moveIndicator(int index) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.topNavIndicator.getLayoutParams();
        lp.leftMargin = this.halfScreenWidth * index + this.indicatorMargin;
        this.topNavIndicator.requestLayout();
    }

    @Override
    public void scrollToTop() {
        int currIndex = this.viewPager.getCurrentItem();
        // On the download page this refreshes the list instead of scrolling; the casts expect
        // getTabFragment to return these two fragment classes.
        if (currIndex == 0) {
            ((DownloadManagerFragment) this.getTabFragment(0)).refresh();
        } else if (currIndex == 1) {
            ((UpgradableGamesFragment) this.getTabFragment(1)).scrollToTop();
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // If no argument matches, the download page (0) is selected each time the fragment is
        // shown.
        int tabIndex = 0;
        Bundle args = this.getArguments();
        // Arguments are checked in the order args_tab_index, h5Params, url, and only the first one
        // present is used.
        if (args.containsKey("args_tab_index")) {
            tabIndex = this.getArguments().getInt("args_tab_index");
        } else if (args.containsKey("h5Params")) {
            String h5Params = args.getString("h5Params");
            if (h5Params != null) {
                try {
                    JSONObject params = new JSONObject(h5Params);
                    // The JSON tabIndex is 1-based and defaults to 1. Example: {"tabIndex":2}
                    // gives page 1, and a missing key gives page 0.
                    tabIndex = IoUtils.getInt(params, "tabIndex", 1) - 1;
                } catch (JSONException e) {
                    // Malformed JSON is logged and the default page 0 is kept.
                    Logger.warn(e);
                }
            }
        } else if (args.containsKey("url")) {
            String url = args.getString("url");
            tabIndex = GameUtil.getTabIndex(url);
        }

        // An index outside 0..1, such as a negative result from GameUtil.getTabIndex, leaves the
        // current page unchanged.
        if (tabIndex >= 0 && tabIndex < 2) {
            selectTab(tabIndex);
        }
    }
}
