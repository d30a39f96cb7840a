/*
 * Runnable that makes the adapter of the UnfollowGameTask's fragment redraw its rows.
 */
package cn.brivovia.game9.biz.interested;

class InterestedNotifyTask implements Runnable {
    final UnfollowGameTask owner;

    InterestedNotifyTask(UnfollowGameTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.adapter.notifyDataSetChanged();
    }
}
