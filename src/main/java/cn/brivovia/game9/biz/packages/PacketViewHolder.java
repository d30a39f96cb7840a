/*
 * Holds one list row's child views and is stored in the row's tag, so PacketAdapter can rebind a
 * recycled row without looking the views up again.
 */
package cn.brivovia.game9.biz.packages;

import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.biz.base.ui.RecyclingImageView;

public class PacketViewHolder {
	public RecyclingImageView icon;
	public TextView nameView;
	public TextView gameView;
	public TextView sizeView;
	public TextView stateView;
	public Button deleteButton;

	final PacketManagerFragment fragment;

	public PacketViewHolder(PacketManagerFragment packetManagerFragment) {
		fragment = packetManagerFragment;
	}
}
