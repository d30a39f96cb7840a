/*
 * Records each panel's top and bottom in the container as a [top, bottom] pair, indexed in the
 * same order as the container's children, and stores the array on the scroll container. It runs as
 * a queued task on the container's task thread.
 */
package cn.brivovia.game9.biz.main.common;

class PanelAreasUpdater implements Runnable {
    final PanelScrollContainer scrollView;

    final boolean firstLayout;

    PanelAreasUpdater(PanelScrollContainer scrollView, boolean firstLayout) {
        this.scrollView = scrollView;
        this.firstLayout = firstLayout;
    }

    public void run() {
        int childCount = scrollView.getContainerView().getChildCount();
        int[][] areas = new int[childCount][2];

        for (int i = 0; i < childCount; i++) {
            ViewPanel viewPanel = (ViewPanel) scrollView.getContainerView().getChildAt(i);
            areas[i][0] = viewPanel.getTop();
            areas[i][1] = viewPanel.getBottom();
        }

        scrollView.setPanelAreas(areas);

        // On the first layout it also queues a visibility pass, so panels load without waiting for
        // a scroll.
        if (firstLayout) {
            scrollView.postTask(new PanelVisibilityUpdater(scrollView, scrollView.scrollOffset));
        }
    }
}
