/*
 * Updates the fragment's empty state after a refresh found no downloads, but only while the
 * fragment is active.
 */
package cn.brivovia.game9.biz.download2;

class ShowEmptyTask implements Runnable {
    final RefreshTask loader;

    ShowEmptyTask(RefreshTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (this.loader.fragment.isActive())
            this.loader.fragment.updateEmptyState();
    }
}
