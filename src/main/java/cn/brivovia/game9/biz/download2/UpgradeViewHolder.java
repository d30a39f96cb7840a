/*
 * Caches the child views of one upgrade row so recycled rows skip repeated lookups; the adapter
 * fills it on inflation and rebinds it each time.
 */
package cn.brivovia.game9.biz.download2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UpgradeViewHolder {

    ImageView icon;

    TextView name;

    TextView curVersion;

    TextView newVersion;

    TextView fileLength;

    Button upgradeButton;

    TextView titleNow;

    TextView titleNew;

    ImageView divider;

    /**
     * Child position within its group, set by the adapter on every bind.
     */
    int position;

    /**
     * The row view this holder currently backs.
     */
    View itemView;

    TextView interval;

    TextView updating;

    final UpgradableGamesFragment owner;

    public UpgradeViewHolder(UpgradableGamesFragment owner) {
        this.owner = owner;
    }
}
