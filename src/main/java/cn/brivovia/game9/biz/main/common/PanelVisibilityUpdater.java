/*
 * For each panel, on the container's task thread, decides whether the panel and its ad areas
 * overlap the viewport at the offset captured at construction. Panel bounds come from the areas
 * PanelAreasUpdater stored, while ad ranges are relative to the panel's top. Flags and load states
 * change in place, and work on the views is posted to the container's handler as panel tasks. For
 * each panel the order is: refresh ad ranges, decide panel visibility, update ad visibility, then
 * drive the load state.
 */
package cn.brivovia.game9.biz.main.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Detect current visible panel when scrolling.
 */
class PanelVisibilityUpdater implements Runnable {
    final PanelScrollContainer scrollView;

    /**
     * Read later by PanelLoadTask, so a load sees the same offset this pass used.
     */
    int scrollOffset;

    public PanelVisibilityUpdater(PanelScrollContainer scrollView, int scrollOffset) {
        this.scrollView = scrollView;
        this.scrollOffset = scrollOffset;
    }

    @SuppressWarnings("unchecked")
	public void run() {
        int[][] poss = scrollView.getPanelAreas();
        int posLen = poss == null ? 0 : poss.length;
        for (int i = 0; i < posLen; i++) {
            ViewPanel viewPanel = (ViewPanel) scrollView.getContainerView().getChildAt(i);
            // Ad ranges are recomputed only after the panel's layout marked its data dirty, and
            // getAdverPositions also clears that pending flag.
            if (viewPanel.isAdverPositionsPending()) {
                ArrayList collection = viewPanel.getAdverPositions();

                scrollView.setAdItems(i, collection);
            }

            // Converts the panel's container coordinates to viewport coordinates; for example,
            // area [1000, 1600] at offset 300 becomes [700, 1300].
            int startPos = poss[i][0] - scrollOffset;
            int endPos = poss[i][1] - scrollOffset;
            // 更新Panel可见性标志
            boolean panelVisible = updatePanelVisibility(startPos, endPos, viewPanel);

            // 更新广告切换item可见性状态，以及上报统计
            updateAdItems(startPos, endPos, viewPanel, i, panelVisible);

            // 根据数据加载状态及在容器中的可见性，启动Panel加载过程
            updatePanelState(viewPanel);
        }
    }

    private void updatePanelState(ViewPanel viewPanel) {
        int currentState = viewPanel.getDataLoadState();
        // Loading starts only while allowScroll is true. States 0, 3 and 5 move to 1 with a load
        // task, and state 4 moves to 2 with a clear task.
        if (scrollView.allowScroll && viewPanel.isPanelVisible()) {
            if (currentState == 0 || currentState == 3
                    || currentState == 5) {
                viewPanel.updateDataLoadState(1, false);

                scrollView.handler.post(new PanelLoadTask(this, viewPanel));
            } else if (currentState == 4) {
                viewPanel.updateDataLoadState(2, false);

                scrollView.handler.post(new PanelClearTask(this, viewPanel));
            }
        } else if (!viewPanel.isPanelVisible() && currentState == 1) {
            viewPanel.updateDataLoadState(3, false);

            scrollView.handler.post(new PanelScrollTask(this, viewPanel));
        }
    }

    private boolean updatePanelVisibility(int startPos, int endPos, ViewPanel viewPanel) {
        // Tests overlap with visibleRange using strict bounds; with range [0, 800], [700, 1300] is
        // visible but [800, 1000] is not.
        boolean panelVisible = (startPos < scrollView.visibleRange[1]
                && endPos > scrollView.visibleRange[0]);

        if (panelVisible && !viewPanel.isPanelVisible()) {
            viewPanel.setPanelVisibility(true);
            scrollView.handler.post(new PanelRefreshTask(this, viewPanel));
        } else if (!panelVisible && viewPanel.isPanelVisible()) {
            viewPanel.setPanelVisibility(false);
            scrollView.handler.post(new PanelShowTask(this, viewPanel));
        }

        return panelVisible;
    }

    @SuppressWarnings("unchecked")
    private void updateAdItems(int startPos, int endPos, ViewPanel viewPanel, int i,
            boolean panelVisible) {
        List adItems = scrollView.getAdItems(i);
        int adCount = adItems == null ? 0 : adItems.size();

        if (adCount != 0) {
            if (panelVisible) {
                Iterator iter = adItems.iterator();
                while (iter.hasNext()) {
                    Integer[] adPos = (Integer[]) iter.next();
                    boolean visible = (adPos[0].intValue() + startPos < scrollView.visibleRange[1] && adPos[1]
                            .intValue() + startPos > scrollView.visibleRange[0]);

                    boolean kept = viewPanel.getAdVisibility(adPos[0].intValue(), adPos[1].intValue());

                    // An ad is reported only when it changes from hidden to shown, so it counts
                    // once per appearance. For example, ad [100, 300] with panel start 700 spans
                    // 800 to 1000 and stays hidden in an 800-pixel viewport.
                    if (visible && !kept) {
                        viewPanel.setAdVisibility(adPos[0].intValue(), adPos[1].intValue(), true);
                        viewPanel.reportSelectedAd(adPos[0].intValue(), adPos[1].intValue(),
                                scrollOffset);
                    } else if (!visible && kept) {
                        viewPanel.setAdVisibility(adPos[0].intValue(), adPos[1].intValue(), false);
                        viewPanel.onAdSelectionChanged(adPos[0].intValue(), adPos[1].intValue(),
                                scrollOffset);
                    }
                }
            } else {
                Iterator iter = adItems.iterator();
                while (iter.hasNext()) {
                    Integer[] adPos = (Integer[]) iter.next();

                    boolean panelKept = viewPanel.getAdVisibility(adPos[0].intValue(), adPos[1]
                            .intValue());
                    if (panelKept) {
                        viewPanel.setAdVisibility(adPos[0].intValue(), adPos[1].intValue(), false);
                        viewPanel.onAdSelectionChanged(adPos[0].intValue(), adPos[1].intValue(),
                                scrollOffset);
                    }
                }
            }
        }
    }
}
