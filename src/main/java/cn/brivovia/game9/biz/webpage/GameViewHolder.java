/*
 * Holds the views of one recommended-game row; RecommendGamesAdapter fills it once per row and
 * sets it as the row's tag so a row click can reach its checkbox.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.game9.biz.base.ui.RecyclingImageView;

public class GameViewHolder {
    public CheckBox checkBox;
    public View bottomLine;
    public TextView descView;
    public RecyclingImageView icon;
    public TextView nameView;
    final RecommendPage owner;

    public GameViewHolder(RecommendPage owner) {
        this.owner = owner;
    }
}
