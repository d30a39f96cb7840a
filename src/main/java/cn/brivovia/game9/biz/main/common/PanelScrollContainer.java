/*
 * ScrollView whose content child, main_container, holds ViewPanel instances that are loaded,
 * cleared and reported on as they scroll into or out of view. Layout and scroll events queue
 * PanelAreasUpdater and PanelVisibilityUpdater jobs on a SerialTaskThread that is started on first
 * use. Those jobs read the panel areas and ad ranges through the synchronized accessors here, and
 * post view work back through the handler. Touch interception leaves horizontal swipes to the
 * children and pauses loading during vertical drags until message 1001 arrives.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.thread.SerialTaskThread;
import cn.brivovia.game9.module.log.Logger;

import java.util.List;

/**
 * 加强版ScrollView。
 * 加入对自身可见子视图管理，拦截部分滚动事件。
 */
public class PanelScrollContainer extends ScrollView implements OnDataChangedListener
{
    /**
     * Last measured height of the content child, where 0 means there has been no layout yet or
     * resetPanels forced a recompute.
     */
    private int containerHeight;

    private int viewportHeight;

    private ViewGroup containerView;

    private SerialTaskThread taskQueueThread;

    // Panel areas, each element is [top, bottom].
    private int[][] panelAreas;

    // Ad positions ([start, end]) of each panel, keyed by panel index.
    private SparseArray adArr;

    private float downX;

    private float downY;

    /**
     * Gates panel loading in PanelVisibilityUpdater; it is cleared when a drag is classified as
     * vertical and set again by message 1001.
     */
    boolean allowScroll = true;

    /**
     * Goes from NONE to DOWN, then to HORIZONTAL or VERTICAL once a move passes 10 pixels.
     */
    private int touchState = NONE;

    private final static int NONE = 0;

    private final static int DOWN = 1;

    private final static int HORIZONTAL = 0x40;

    private final static int VERTICAL = 0x20;

    private boolean updating = false;

    private boolean pending = false;

    Handler handler = new ScrollHandler(this);

    // Current visible extent(start,end) of the scrolling view instance.
    int[] visibleRange = new int[] { 0, 0 };

    // scroll offset relative to the parent container
    int scrollOffset = 0;

    public PanelScrollContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
	protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Panels still in load state 0 are loaded as soon as the container is attached.
        int childCount = getContainerView().getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            ViewPanel panel = (ViewPanel) getContainerView().getChildAt(i);
            int dataLoadState = panel.getDataLoadState();
            if (dataLoadState == 0)
            {
                panel.load();
            }
        }
    }

    public PanelScrollContainer(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void resetPanels(boolean shouldRecycle)
    {
        Logger.log(shouldRecycle + "", new Object[0]);

        if (updating) return;
        updating = true;

        // Recycling also drops the stored ad ranges and returns to the top, so later passes start
        // from offset 0.
        if (shouldRecycle)
        {
            clearAdItems();
            scrollOffset = 0;
            smoothScrollTo(0, 0);
        }

        int childCount = getContainerView().getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            ViewPanel viewPanel = (ViewPanel) getContainerView().getChildAt(i);
            int state = viewPanel.getDataLoadState();
            // Panels in state 0 are skipped, and moving a panel to 3 also empties its data store.
            if (state != 0)
            {
                viewPanel.updateDataLoadState(shouldRecycle ? 3 : 4, false); // 强制进入回收/脏标识
            }

            viewPanel.setPanelVisibility(false);
            viewPanel.setOnDataChangedListener(this);
        }

        // Zeroing the height makes onContainerMeasured treat the current size as new and queue a
        // first-layout areas pass, as long as the content has a nonzero measured height.
        containerHeight = 0;
        onContainerMeasured(); // 刷新当前可见项，启动异步加载任务线程

        updating = false;
    }

    /**
     * Wakes the task thread and drops the reference, so the next postTask starts a new one. It
     * then hands each panel the final scroll offset before unhooking it.
     */
    public void releasePanels(boolean shouldRecycle)
    {
        if (taskQueueThread != null)
        {
            taskQueueThread.wakeUp();
            taskQueueThread = null;
        }

        int childCount = getContainerView().getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            ViewPanel viewPanel = (ViewPanel) getContainerView().getChildAt(i);

            viewPanel.onScrollOffset(scrollOffset);

            viewPanel.setOnDataChangedListener(null);
            viewPanel.setPanelVisibility(false);

            if (shouldRecycle)
            {
                viewPanel.recycle();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // 激活滚动事件连续性屏蔽逻辑
        handler.removeMessages(1001);
        // Message 1001 is held back while each scroll step moves more than 6 pixels away from the
        // top and bottom. It fires 10 ms after a slower step or after reaching an edge.
        if (Math.abs(t - oldt) > 6 && t < containerHeight - viewportHeight
                && t != 0)
        {
            // Do nothing.
        }
        else
        {
            // 延时等待
            handler.sendEmptyMessageDelayed(1001, 10L);
        }

        // 滚动偏移量变化超过阈值才启动测算过程
        if (Math.abs(t - scrollOffset) > 100)
        {
            // Visibility passes run only after the offset moves more than 100 pixels from the last
            // recorded one; for example, a move from 0 to 120 runs a pass, but a move from 0 to 80
            // does not.
            scrollOffset = t;
            postTask(new PanelVisibilityUpdater(this, scrollOffset));
        }
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        onContainerMeasured();
    }

    private void onContainerMeasured()
    {
        // True only before the first measured layout, so PanelAreasUpdater also queues the first
        // visibility pass.
        boolean initialized = containerHeight == 0;

        int newHeight = getContainerView().getMeasuredHeight();
        if (newHeight != containerHeight)
        {
            containerHeight = newHeight;
            viewportHeight = getMeasuredHeight();
            visibleRange[0] = 0;
            visibleRange[1] = viewportHeight;

            postTask(new PanelAreasUpdater(this, initialized));
        }
    }

    public ViewGroup getContainerView()
    {
        if (containerView == null)
        {
            containerView = (ViewGroup) findViewById(R.id.main_container);
        }

        return containerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt)
    {
        boolean canScrollX = false;
        boolean result = false;
        try
        {
            float x = evt.getX();
            float y = evt.getY();

            switch (evt.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchState = DOWN;
                break;

            case MotionEvent.ACTION_MOVE:
                // Intercept or not as soon as.
                if (touchState == DOWN)
                {
                    // Direction is decided only while the state is still DOWN, so the first move
                    // past the threshold fixes it for the rest of the gesture. For example, dx 15
                    // and dy 4 is horizontal, while dx 5 and dy 5 stays undecided.
                    canScrollX = true;
                }

                if (canScrollX)
                {
                    int dx = (int) (x - downX);
                    int dy = (int) (y - downY);
                    int absDx = Math.abs(dx);
                    int absDy = Math.abs(dy);
                    if (absDx > 10 || absDy > 10)
                    {
                        if (absDx > absDy)
                        {
                            touchState = HORIZONTAL;
                        }
                        else
                        {
                            touchState = VERTICAL;
                            allowScroll = false;
                        }
                    }
                }

                break;

            default:
                break;
            }

            // Horizontal gestures are never intercepted, so children can take them, and anything
            // else follows ScrollView; an exception is logged and returns false.
            result = touchState != HORIZONTAL ? super.onInterceptTouchEvent(evt)
                    : false;
        }
        catch (Exception ex)
        {
            Logger.error(ex);
        }

        return result;
    }

    public synchronized void setAdArr(SparseArray adArr)
    {
        this.adArr = adArr;
    }

    /**
     * Stores the ranges for one panel index as produced by ViewPanel.getAdverPositions; these
     * accessors are synchronized because both the task thread and the UI thread use them.
     */
    public synchronized void setAdItems(int positionIndex, List adItems)
    {
        if (adArr == null) adArr = new SparseArray();
        if (adArr != null) adArr.put(positionIndex, adItems);
    }

    @SuppressWarnings("unchecked")
	public synchronized List getAdItems(int positionIndex)
    {
        if (adArr != null) return (List) adArr.get(positionIndex);
        else return null;
    }

    private synchronized void clearAdItems()
    {
        if (adArr != null) adArr.clear();
        adArr = null;
    }

    public synchronized void setPanelAreas(int[][] panelAreas)
    {
        this.panelAreas = panelAreas;
    }

    public synchronized SparseArray getAdArr()
    {
        return adArr;
    }

    public synchronized int[][] getPanelAreas()
    {
        return panelAreas;
    }

    @Override
    public void onDataChanged()
    {
        // Called when a panel's layout finds new ad data, and queues a visibility pass at the
        // current offset.
        postTask(new PanelVisibilityUpdater(this, scrollOffset));
    }

    // 在后台任务线程中串行执行
    void postTask(Runnable action)
    {
        // Created on first use, and again after releasePanels has dropped it.
        if (taskQueueThread == null)
        {
            taskQueueThread = new SerialTaskThread();
            taskQueueThread.start();
        }
        taskQueueThread.enqueue(action);
    }
}
