/*
 * Binds a list of InterestedGame objects to the rows of the fragment's list, showing each game's
 * icon, name and summary. Rows are inflated once and then reused through a view holder kept in the
 * row's tag. Each bind shows either a checkbox or a delete button, depending on whether the
 * fragment's list view is in multiple-choice mode. The delete button's click goes to the fragment,
 * which can read the bound game from the button's tag.
 */
package cn.brivovia.game9.biz.interested;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class InterestedGameAdapter extends BaseAdapter {
    final InterestedGameFragment panel;
    /**
     * Raw list whose elements are cast to InterestedGame on access; setGames replaces this
     * reference.
     */
    List games = new ArrayList();

    InterestedGameAdapter(InterestedGameFragment panel) {
        super();
        this.panel = panel;
    }

    @Override
    public Object getItem(int position) {
        return this.getGame(position);
    }

    public void setGames(List games) {
        this.games = games;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing after setGames(null).
        return this.games == null?0:this.games.size();
    }

    public InterestedGame getGame(int position) {
        return (InterestedGame)this.games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterestedGameViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(this.panel.getContext()).inflate(R.layout.more_my_interested_game_list_item, (ViewGroup)null);
            holder = new InterestedGameViewHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            holder.button = (Button)convertView.findViewById(R.id.btnItemDelete);
            holder.icon = (RecyclingImageView)convertView.findViewById(R.id.ivAppIcon);
            holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.subtitleView = (TextView)convertView.findViewById(R.id.tvBookGiftSummary);
            convertView.setTag(holder);
            // The fragment is registered as the button's listener only when a row is first
            // inflated; recycled rows keep that listener.
            holder.button.setOnClickListener(this.panel);
        } else {
            holder = (InterestedGameViewHolder)convertView.getTag();
        }

        if(this.isMultiSelectMode()) {
            holder.button.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
        }

        InterestedGame game = this.getGame(position);
        ImageLoader.loadImage(holder.icon, game.logourl, R.drawable.default_icon_9u);
        holder.titleView.setText(game.gameName);
        holder.subtitleView.setText(game.summary);
        // The button is re-tagged on every bind because a recycled row's button would otherwise
        // still carry the game of the row it showed before.
        holder.button.setTag(this.getGame(position));
        return convertView;
    }

    // Choice mode 2 is ListView.CHOICE_MODE_MULTIPLE
    private boolean isMultiSelectMode() {
        return this.panel.listView.getChoiceMode() == 2;
    }
}
