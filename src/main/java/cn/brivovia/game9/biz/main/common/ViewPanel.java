/*
 * Base class for one content panel in the scroll container. Subclasses register ad views with
 * their GameEntry lists. After a layout with changed data, the panel notifies its listener, and
 * the container's visibility pass then pulls ad ranges through getAdverPositions, which keys them
 * by [start, end] in the PanelDataStore. That pass flips visibility for each range, calls
 * reportSelectedAd or onAdSelectionChanged, and drives dataLoadState, and each change of that
 * state also posts a VisibilityRunnable. A size restored from saved state is used by onMeasure
 * until the next layout.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.parcel.home.GameEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ViewPanel extends LinearLayout implements OnPageChangeListener
{
    public PanelScrollViewEnhance scrollViewParent;
    private ViewPanelSavedState savedState;

    // 是否可见
    private boolean panelVisible = false;

    public LayoutInflater inflater;

    public Context context;

    /**
     * Set from the data store's dirty flag on each layout, and cleared once getAdverPositions
     * runs.
     */
    private boolean adverPositionsPending = false;

    /**
     * Load state code from 0 to 5; panels in state 0 are loaded on attach, and state 3 empties the
     * data store.
     */
    private int dataLoadState = 0;

    private PanelDataStore dataStore;

    private OnDataChangedListener dataChangedListener;

    public ViewPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(getContext());
        dataStore = new PanelDataStore(this);
    }

    // 注册视图对应的广告列表
    public void putAdItems(View view, List adItems)
    {
        dataStore.putAdItems(view, adItems);
    }

    public void addAdItem(View view, GameEntry gameEntry)
    {
        dataStore.addAdItem(view, gameEntry);
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Dropping the restored size here means onMeasure uses the saved width and height only
        // until the first layout.
        savedState = null;

        super.onLayout(changed, l, t, r, b);

        // Put and add calls and clearAll mark the store dirty, and the flag is consumed here so
        // each change notifies the listener once.
        adverPositionsPending = dataStore.isDirty();

        if (adverPositionsPending)
        {
            dataStore.clearDirty();

            if (dataChangedListener != null)
            {
                dataChangedListener.onDataChanged();
            }
        }
    }

    /**
     * Sets the code first, then posts a VisibilityRunnable through ThreadPools. State 3 also
     * clears the ad items, keyed data and visibility flags and marks the store dirty, so the next
     * layout notifies the listener again.
     */
    public void updateDataLoadState(int state, boolean immediate)
    {
        dataLoadState = state;

        ThreadPools.post(new VisibilityRunnable(this, immediate, state));

        if (dataLoadState == 3)
        {
            // 如果已经被回收，就删除内存相关信息
            dataStore.clearAll();
        }
    }

    public int getDataLoadState()
    {
        return dataLoadState;
    }

    @SuppressWarnings("unchecked")
	public ArrayList getAdverPositions()
    {
        // -- 清空Keyed数据
        dataStore.clearKeyedItems();

        // Keyed entries were just cleared, so the first occurrence of each range in this pass is
        // new and goes into the result. A second ad with the same start and end joins that key
        // without adding another range.
        ArrayList collection = new ArrayList();
        Set viewKeySet = dataStore.getViewAdItems().keySet();

        for (Iterator iter = viewKeySet.iterator(); iter.hasNext();)
        {
            View view = (View) iter.next();

            // 计算视图中所有广告子视图在ScrollView中的偏移位置
            ArrayList positions = computeAdPositions(view);
            if (positions != null && positions.size() > 0)
            {
                collection.addAll(positions);
            }
        }

        adverPositionsPending = false;

        return collection;
    }

    public boolean isAdverPositionsPending()
    {
        return adverPositionsPending;
    }

    @SuppressWarnings("unchecked")
	private ArrayList computeAdPositions(View adView)
    {
        ArrayList positions = null;
        ArrayList collection = new ArrayList();
        List adItems = dataStore.getAdItems(adView);

        int adCount = adItems == null ? 0 : adItems.size();
        // Returns null, not an empty list, when the view has no ads or when their count does not
        // fit the view.
        if (adCount == 0) return positions;

        // 广告视图在在ScrollView中的偏移位置
        int startPos = adView.getTop();
        int endPos = adView.getBottom();

        if (adView instanceof AbsListView)
        {
            AbsListView listView = (AbsListView) adView;
            int childCount = listView.getChildCount();
            // Needs at least one ad per visible child, with ad i paired to child i. For example, a
            // list at top 200 with a child spanning 120 to 240 gives [320, 440].
            if (adCount < childCount) return positions;

            for (int i = 0; i < childCount; i++)
            {
                View threadsView = listView.getChildAt(i);
                int subStartPos = startPos + threadsView.getTop();
                int subEndPos = startPos + threadsView.getBottom();

                // 注册广告视图在ScrollView中的偏移位置
                boolean exist = registerAdItem(subStartPos, subEndPos, (GameEntry) adItems.get(i));
                if (!exist)
                {
                    collection.add(new Integer[] { subStartPos, subEndPos });
                }
            }
        }
        else if (adView instanceof SlideView)
        {
            SlideView slideView = (SlideView) adView;
            // A slide view needs exactly one ad per page.
            if (adCount != slideView.getDataCount()) return positions;

            // Set all items are not valid
            Iterator iter = adItems.iterator();
            while (iter.hasNext())
            {
                ((GameEntry) iter.next()).valid = false;
            }
            // Set first item is valid
            ((GameEntry) adItems.get(0)).valid = true;

            // 注册广告视图集合在ScrollView中的偏移位置
            slideView.setOnSwitchListener(this);
            boolean exist = registerAdItems(startPos, endPos, adItems);
            if (!exist)
            {
                // The whole slide area becomes one range holding every page's entry, and only the
                // valid entry is reported.
                collection.add(new Integer[] { startPos, endPos });
            }
        }
        else
        // 非列表/翻页视图，只有一个广告内容
        {
            // Any other view must carry exactly one ad.
            if (adCount != 1) return positions;

            // 注册广告视图在ScrollView中的偏移位置
            boolean exist = registerAdItem(startPos, endPos, (GameEntry) adItems.get(0));
            if (!exist)
            {
                collection.add(new Integer[] { startPos, endPos });
            }
        }

        positions = collection;

        return positions;
    }

    /**
     * 以listItemView为基准，注册一个广告
     *
     * @return - true if the area is already registered
     */
    private boolean registerAdItem(int listItemStartPos, int listItemEndPos, GameEntry item)
    {
        return dataStore.addKeyedItem(listItemStartPos, listItemEndPos, item);
    }

    /**
     * 以listItemView为基准，注册一个广告集合
     *
     * @return - true if the area is already registered
     */
    private boolean registerAdItems(int startPos, int endPos, List adItems)
    {
        return dataStore.addKeyedItems(startPos, endPos, adItems);
    }

    // 上报选中的广告
    public void reportSelectedAd(int startPos, int endPos, int scrollY)
    {
        // Looks up entries by the same start and end key used at registration, so for a slide view
        // only the current page's entry is reported.
        List adItems = dataStore.getKeyedAdItems(startPos, endPos);
        if (adItems != null && adItems.size() > 0)
        {
            Iterator iter = adItems.iterator();
            while (iter.hasNext())
            {
                GameEntry gameEntry = (GameEntry) iter.next();
                if (gameEntry.valid)
                {
                    StatHelper.sendStatFromGame(gameEntry.game);
                }
            }
        }
    }

    /**
     * 广告区域移出可见范围时回调
     */
    public void onAdSelectionChanged(int startPos, int endPos, int scrollY)
    {
        // reserved for override.
    }

    /**
     * 以listItemView为基准，保存广告列表视图显示状态
     */
    void setAdVisibility(int startPos, int endPos, boolean visible)
    {
        dataStore.setKeyedVisibility(startPos, endPos, visible);
    }

    /**
     * 以listItemView为基准，获取广告列表视图显示状态
     */
    boolean getAdVisibility(int startPos, int endPos)
    {
        return dataStore.isKeyedVisible(startPos, endPos);
    }

    /**
     * 广告单个切换事件监听器
     */
    @Override
    public void onPageChanged(SlideView slideView, int page)
    {
        List adItems = dataStore.getAdItems(slideView);

        int adCount = adItems == null ? 0 : adItems.size();
        // Ignores pages past the registered ads and page switches made while the slide area is not
        // marked visible. Otherwise it moves validity to the new page and reports that page.
        if (adCount <= page) return;

        // The key matches registration because computeAdPositions also uses the slide view's own
        // top and bottom.
        int startPos = slideView.getTop();
        int endPos = slideView.getBottom();
        boolean visible = dataStore.isKeyedVisible(startPos, endPos);
        if (!visible) return;

        for (int i = 0; i < adCount; i++)
        {
            boolean valid = i == page;
            GameEntry gameEntry = (GameEntry) adItems.get(i);
            gameEntry.valid = valid;

            if (valid)
            {
                StatHelper.sendStatFromGame(gameEntry.game);
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (savedState != null)
        {
            setMeasuredDimension(savedState.width, savedState.height);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 清空子视图内容
     */
    public abstract void clearData();

    /**
     * 释放面板时传入当前滚动偏移位置
     */
    public abstract void onScrollOffset(int scrollY);

    public void onPanelSizeChanged(int screenHeight)
    {
        // reserved for override.
    }

    public void onPanelOffsetChanged(int scrollY)
    {
        // reserved for override.
    }

    /**
     * 面板进入加载状态时回调，参数为当前滚动偏移位置
     */
    public abstract void onLoadStateChanged(int state);

    /**
     * 加载视图内容
     */
    public abstract void load();

    public abstract void recycle();

    void setPanelVisibility(boolean visible)
    {
        panelVisible = visible;

        // Clearing the ad flags means every ad in range is reported again the next time the panel
        // becomes visible.
        if (!panelVisible)
        {
            // 复位显示状态
            dataStore.clearVisibility();
        }
    }

    boolean isPanelVisible()
    {
        return panelVisible;
    }

    public void setScrollViewParent(PanelScrollViewEnhance scrollViewParent)
    {
        this.scrollViewParent = scrollViewParent;
    }

    public PanelScrollViewEnhance getScrollViewParent()
    {
        return scrollViewParent;
    }

    public void setOnDataChangedListener(OnDataChangedListener next)
    {
        dataChangedListener = next;
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();
        ViewPanelSavedState savedState = new ViewPanelSavedState(parcelable);

        // Only the measured size is saved, and onMeasure reuses it after a restore.
        savedState.width = getMeasuredWidth();
        savedState.height = getMeasuredHeight();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Throws ClassCastException if the state was not produced by onSaveInstanceState.
        savedState = (ViewPanelSavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());
    }
}
