/*
 * Drives a list of recommended games with a checkbox per row, reading the games from the owning
 * RecommendPage's recommendData. A parallel list of Boolean check states, one per game and all
 * true at start, sets the row count and records the selection. A row click toggles that row's
 * checkbox and stores the new state. It then recomputes the checked count and total package size,
 * pushes both to the page's mark text, and enables the download button only when the count is
 * non-zero. The game list and the state list must stay the same length, which addGame keeps by
 * appending to both.
 */
package cn.brivovia.game9.biz.webpage;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.module.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class RecommendGamesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final RecommendPage owner;
    /**
     * Check flag for each game, matched by index into recommendData.games; getCount uses its size,
     * so it decides how many rows show.
     */
    private List checkedStates;

    RecommendGamesAdapter(RecommendPage owner) {
        this.owner = owner;
        // With no data the list stays empty, giving zero rows.
        if (owner.recommendData == null || owner.recommendData.games == null) {
            this.checkedStates = new ArrayList();
            return;
        }
        int len = owner.recommendData.games.size();
        this.checkedStates = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            this.checkedStates.add(Boolean.valueOf(true));
        }
    }

    /**
     * Appends an empty Game together with a true flag so both lists keep the same length;
     * recommendData.games must be non-null.
     */
    public void addGame() {
        this.owner.recommendData.games.add(new Game());
        this.checkedStates.add(Boolean.valueOf(true));
    }

    public int getCount() {
        return this.checkedStates.size();
    }

    public Object getItem(int position) {
        return this.owner.recommendData.games.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    final List getCheckedStates() {
        return this.checkedStates;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the margin changes
        // below always start from the layout's own values and never accumulate.
        View convertView2 = LayoutInflater.from(this.owner.getActivity()).inflate(R.layout.recommend_games_item, null);
        GameViewHolder holder = new GameViewHolder(this.owner);
        holder.icon = (RecyclingImageView) convertView2.findViewById(R.id.ivGameIcon);
        holder.nameView = (TextView) convertView2.findViewById(R.id.tvGameName);
        holder.descView = (TextView) convertView2.findViewById(R.id.tvDesc);
        holder.bottomLine = convertView2.findViewById(R.id.bottom_line);
        holder.checkBox = (CheckBox) convertView2.findViewById(R.id.mCheckbox);
        convertView2.setTag(holder);
        // Only rows 0 to 5 keep a divider. In each group of three, the first column widens its
        // left margin and the third its right by lineMargin: position 3 gives 3 % 3 = 0 and a left
        // inset, position 5 gives 2 and a right inset, and position 4 is unchanged.
        if (position > 5) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.bottomLine.getLayoutParams();
            if (position % 3 == 0) {
                lp.setMargins(lp.leftMargin + this.owner.lineMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                holder.bottomLine.setLayoutParams(lp);
            } else if (position % 3 == 2) {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin + this.owner.lineMargin, lp.bottomMargin);
                holder.bottomLine.setLayoutParams(lp);
            }
        }
        if (!(this.owner.recommendData == null || this.owner.recommendData.games == null)) {
            Game game = (Game) this.owner.recommendData.games.get(position);
            // A null game, or one without gbase, becomes a blank cell with icon, texts and
            // checkbox hidden.
            if (game == null || game.gbase == null) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.descView.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.nameView.setText(game.gbase.name);
                holder.descView.setText(buildDescription(game));
                // default_icon_9u is passed as the fallback image.
                ImageLoader.loadImage(holder.icon, game.gbase.logourl, R.drawable.default_icon_9u);
            }
        }
        return convertView2;
    }

    /**
     * Null observers are ignored rather than passed to the base class.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The holder comes from the tag set in getView.
        GameViewHolder holder = (GameViewHolder) view.getTag();
        holder.checkBox.toggle();
        // The checkbox's state after the toggle becomes the stored flag for this index.
        this.checkedStates.set(i, Boolean.valueOf(holder.checkBox.isChecked()));
        int count = countChecked();
        this.owner.showMarkText(count, computeCheckedFileSize());
        if (count == 0) {
            this.owner.downloadButton.setEnabled(false);
        } else {
            this.owner.downloadButton.setEnabled(true);
        }
    }

    /**
     * Counts true flags, then subtracts the page's paddingCount; for example, 7 true flags with
     * paddingCount 1 yields 6.
     */
    final int countChecked() {
        int count = 0;
        for (Boolean checked : (List<Boolean>) this.checkedStates) {
            if (checked.booleanValue()) {
                count++;
            }
        }
        return count - this.owner.paddingCount;
    }

    /**
     * Sums gpkg.fileSize over checked games that have a package, skips those without one, and also
     * stores the sum in the page's totalSize.
     */
    final long computeCheckedFileSize() {
        if (this.owner.recommendData == null || this.owner.recommendData.games == null) {
            // Returns early here, leaving owner.totalSize unchanged.
            return 0;
        }
        long totalSize = 0;
        if (this.owner.recommendData.games != null) {
            int len = this.owner.recommendData.games.size();
            // Indexes checkedStates by game position, so it relies on the two lists having equal
            // length.
            for (int i = 0; i < len; i++) {
                if (((Boolean) this.checkedStates.get(i)).booleanValue()) {
                    Game game = (Game) this.owner.recommendData.games.get(i);
                    if (game.gpkg != null) {
                        totalSize += game.gpkg.fileSize;
                    }
                }
            }
        }
        this.owner.totalSize = totalSize;
        return totalSize;
    }

    /**
     * Non-simple games get a fixed label and simple ones their category, each followed by a bar;
     * the formatted package size is appended only when gpkg exists.
     */
    private String buildDescription(Game g) {
        String text;
        if (!g.gbase.issimple) {
            text = "公测 | ";
        } else {
            text = g.gbase.category + " | ";
        }
        if (g.gpkg != null) {
            return text + FileUtils.formatSize(g.getGameFileSize());
        }
        return text;
    }
}
