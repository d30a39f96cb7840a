/*
 * Adapter for the package list: it reads PacketItem rows from a list shared with the fragment and
 * fills recycled row views through PacketViewHolder. Delete buttons route to the fragment's
 * onClick with the row position as their tag. The status badge comes from the installation state
 * and the packet database.
 */
package cn.brivovia.game9.biz.packages;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

class PacketAdapter extends BaseAdapter {

    final PacketManagerFragment fragment;
    /**
     * This is the fragment's packetItems object when one is passed, so the fragment's removals
     * show here.
     */
    List items;

    public PacketAdapter(PacketManagerFragment packetfragment, List list) {
        super();
        fragment = packetfragment;
        if (list == null) {
            items = new ArrayList();
        } else {
            items = list;
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so ids shift when a row is removed.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PacketViewHolder holder = null;
        // Rows are inflated only when no view can be reused; the holder is kept in the view's tag
        // so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.packet_manager_listview_item, null);
            holder = new PacketViewHolder(fragment);
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvPacketName);
            holder.gameView = (TextView) convertView.findViewById(R.id.tvGameName);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tvPacketSize);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvAppState);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btnItemDelete);
            // The fragment itself handles the click and reads the position from the button's tag.
            holder.deleteButton.setOnClickListener(fragment);
            convertView.setTag(holder);
        } else {
            holder = (PacketViewHolder) convertView.getTag();
        }

        holder.nameView.setText(((PacketItem) items.get(position)).packet.datapkgRootEntries);
        holder.gameView.setText((new StringBuilder()).append("游戏 : ").append(((PacketItem) items.get(position)).packet.gameName).toString());
        holder.sizeView.setText((new StringBuilder()).append("占用空间 : ").append(FileUtils.formatSize(((PacketItem) items.get(position)).packet.datapkgFileSize)).toString());

        // 判断游戏是否已经删除
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws for an app that is not installed; that is caught and leaves
            // packageInfo null, which selects the uninstalled branch.
            packageInfo = fragment.app.getPackageManager().getPackageInfo(((PacketItem) items.get(position)).packet.apkpkgName, 0);
        } catch (Exception e) {
            Logger.error(e);
        }
        // An installed game shows its own launcher icon and the red caution badge.
        if (packageInfo != null) {
            holder.icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(fragment.app.getPackageManager()));
            holder.stateView.setText(" 谨慎删除 ");
            holder.stateView.setTextColor(Color.WHITE);
            holder.stateView.setBackgroundResource(R.drawable.textview_bg_color_red);
        } else {
            Bitmap iconBitmap = null;
            if (((PacketItem) items.get(position)).icon != null) {
                iconBitmap = ((PacketItem) items.get(position)).icon;
            } else {
                iconBitmap = ((BitmapDrawable) fragment.resources.getDrawable(R.drawable.default_icon_9u)).getBitmap();
            }
            // Either bitmap source is redrawn with corner radius 10 at iconSize by iconSize.
            iconBitmap = BitmapUtils.createRoundCornerBitmap(iconBitmap, 10.0F, fragment.iconSize, fragment.iconSize, false);
            holder.icon.setImageBitmap(iconBitmap);
            holder.stateView.setTextColor(Color.WHITE);
            Packet p = fragment.packetService.findPacket(((PacketItem) items.get(position)).packet.apkpkgName);
            // Without a database record the package is marked deletable in green; with one it
            // still gets the red caution badge.
            if (p == null) {
                holder.stateView.setText(" 可删除 ");
                holder.stateView.setBackgroundResource(R.drawable.textview_bg_color_green);
            } else {
                holder.stateView.setText(" 谨慎删除 ");
                holder.stateView.setBackgroundResource(R.drawable.textview_bg_color_red);
            }
        }

        // Set on every bind because a recycled row would otherwise keep its earlier position.
        holder.deleteButton.setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * Empties the shared list as well, then drops the reference.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

}
