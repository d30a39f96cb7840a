/*
 * Tracks tab bar state for the game detail fragment: the buttons shown, each tab's relative URL,
 * the current index and the ViewPager to keep in step. addTab shows one of the fragment's buttons
 * and registers it under the next sequential index. Selecting a tab by index or by tag goes
 * through performTabClick, which hides the keyboard and runs the shared TabClickListener on the
 * stored button.
 */
package cn.brivovia.game9.biz.webpage;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

class TabManager {
    final GameDetailFragment owner;

    private RelativeLayout tabContainer;
    ViewPager viewPager;
    private int tabCount;
    SparseArray tabViews; // tab序号 -> tab按钮
    private SparseArray tabUrls; // tab序号 -> url
    /**
     * Index of the selected tab; TabClickListener writes it after each switch.
     */
    int currentIndex;
    private View.OnClickListener tabClickListener;

    public TabManager(GameDetailFragment owner) {
        this.owner = owner;
        tabContainer = null;
        viewPager = null;
        tabCount = 0;
        tabViews = new SparseArray();
        tabUrls = new SparseArray();
        currentIndex = 0;
        tabClickListener = new TabClickListener(this);
    }

    /**
     * 按tag切换tab
     */
    public void selectTabByTag(String tabId) {
        for (int i = 0; i < owner.tabButtons.length; ++i) {
            if (tabId.equals(owner.tabButtons[i].getTag())) {
                performTabClick(i);
            }
        }
    }

    public void selectTab(int index) {
        // Selecting the current tab does nothing here, whereas a direct click on it reloads the
        // page.
        if (index != currentIndex) {
            performTabClick(index);
        }
    }

    public void performTabClick(int index) {
        View tabView = (View) tabViews.get(index);
        // An index with no registered button is ignored.
        if (tabView != null) {
            owner.hideKeyboard();
            tabClickListener.onClick(tabView);
        }
    }

    public void addTab(int index, String title, String label, String relativeUrl) {
        // 显示tab按钮，并更新tab描述信息
        owner.tabButtons[index].setVisibility(View.VISIBLE);
        owner.tabButtons[index].setText(label);

        // Only the first tab added starts out highlighted.
        if (tabCount == 0) {
            owner.tabButtons[index].setSelected(true);
        }

        owner.tabButtons[index].setTag(title);

        // Entries are keyed by the order of addTab calls, not by button index: adding buttons 2
        // and then 0 stores them as tabs 0 and 1.
        tabUrls.put(tabCount, relativeUrl);
        tabViews.put(tabCount++, owner.tabButtons[index]);
        refreshPager();
    }

    public void refreshPager() {
        if (viewPager != null) {
            final PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public String getTabUrl(int index) {
        // An index with no stored URL returns a fixed default address.
        return (String) tabUrls.get(index, "http://portal.example");
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }

    public void setTabContainer(RelativeLayout v) {
        tabContainer = v;
    }

    public int getTabCount() {
        // The count comes from the URL table, which grows by one with each addTab call.
        return tabUrls.size();
    }
}
