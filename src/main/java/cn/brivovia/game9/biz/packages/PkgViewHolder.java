/*
 * Caches one row's views so PkgListAdapter can rebind recycled views without looking them up
 * again. Index rows fill only indexView and item rows fill the rest; position is rewritten on
 * every item-row bind.
 */
package cn.brivovia.game9.biz.packages;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.game9.biz.base.ui.RecyclingImageView;

public class PkgViewHolder {

    public RecyclingImageView icon;
    public TextView nameView;
    public TextView indexView;
    public TextView pkgInfoView;
    public CheckBox checkBox;
    public View expandView;
    public Button actionButton;
    /**
     * Set from the entry's fileSize in getView and read by the long-click handler.
     */
    public long timestamp;
    public int position;
    final InstalledPkgsFragment owner;

    public PkgViewHolder(InstalledPkgsFragment mainmorePkgsPage) {
        owner = mainmorePkgsPage;
    }
}
