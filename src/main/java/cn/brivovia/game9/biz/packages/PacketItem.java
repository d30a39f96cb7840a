/*
 * Holder for one packet row: the Packet, its icon bitmap, a sort priority and a state value, all
 * fixed when the object is built.
 */
package cn.brivovia.game9.biz.packages;

import android.graphics.Bitmap;

import cn.brivovia.game9.model.pojo.Packet;

/**
 * 数据包列表的一行。priority 小的排在前面；state 为1时数据库中有该数据包的记录。
 */
class PacketItem {
    final Packet packet;
    final Bitmap icon;
    final int priority;
    final int state;

    PacketItem(Packet packet, Bitmap icon, int priority, int state) {
        this.packet = packet;
        this.icon = icon;
        this.priority = priority;
        this.state = state;
    }
}
