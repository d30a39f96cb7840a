package cn.brivovia.game9.biz.download2;

/**
 * Per-item state shared between the upgrade list adapter and its host.
 */
class ChildExtra {
    final UpgradableGamesFragment owner;

    // When set, the item's divider is hidden in the upgrade group.
    boolean hideDivider;

    byte type;

    ChildExtra(UpgradableGamesFragment owner, byte type) {
        this.owner = owner;
        this.hideDivider = false;
        this.type = type;
    }
}
