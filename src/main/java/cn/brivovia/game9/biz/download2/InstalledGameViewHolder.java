/*
 * Holds the views of one row in MyGamesFragment's game list, along with the owning fragment, so a
 * reused row can be bound again without looking its views up.
 */
package cn.brivovia.game9.biz.download2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;

/**
 * 我的游戏列表一行的视图。position 随复用的行重新绑定而变。
 */
class InstalledGameViewHolder {
    /**
     * Fixed for the holder's lifetime; every row holder created by a fragment points back to that
     * fragment.
     */
    final MyGamesFragment owner;
    /**
     * Must be set again on every bind; because rows are reused, a stale value would point at
     * another game.
     */
    int position;
    View itemView;
    RecyclingImageView icon;
    TextView nameText;
    RecyclingImageView stateIcon;
    ListViewItemButton actionButton;
    View expandable;
    TextView playTimesText;
    TextView wifiText;
    TextView gprsText;
    ImageView wifiIcon;
    ImageView gprsIcon;
    View networkLayout;
    View emptyView;
    View newIcon;
    /** 行上的礼包角标 */
    ImageView giftIndicator;
    /** 行上"更多"的新内容角标 */
    ImageView moreMark;
    /** 展开菜单中攻略、礼包按钮上的新内容标记 */
    ImageView strategyMark;
    ImageView giftMark;
    /**
     * Entry views of the row's expanded menu. Detail, gift, strategy and forum each also have an
     * icon and label view below; launchExtra has none.
     */
    View launchDetail;
    View launchGift;
    View launchStrategies;
    View launchForum;
    View launchExtra;
    View detailIcon;
    View detailLabel;
    View giftIcon;
    View giftLabel;
    View strategyIcon;
    View strategyLabel;
    View forumIcon;
    View forumLabel;

    InstalledGameViewHolder(MyGamesFragment owner) {
        this.owner = owner;
    }
}
