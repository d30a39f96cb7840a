package cn.brivovia.game9.biz.packages;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.Packet;

/**
 * Carries the item, its database record (null if none) and the row position tag to DeleteTask and
 * the tasks that follow it.
 */
class DeleteConfirmListener implements MessageBoxListener {

	final PacketManagerFragment fragment;

	final PacketItem item;

	final Packet packet;

	final Object tag;

	DeleteConfirmListener(PacketManagerFragment packetmanagerfragment, PacketItem packetitem,
			Packet packet1, Object obj) {
		fragment = packetmanagerfragment;
		item = packetitem;
		packet = packet1;
		tag = obj;
	}

	/**
	 * The first button ("取消") takes no action here.
	 */
	public void onFirstButtonClick(boolean ischecked) {
	}

	/**
	 * The second button ("确定") confirms: the spinner shows and deletion runs on a pool thread.
	 */
	public void onSecondButtonClick(boolean ischecked) {
		String title = "删除中...";
		fragment.showLoadingDialog(title);
		ThreadPools.runOnPool(new DeleteTask(this));
	}
}
