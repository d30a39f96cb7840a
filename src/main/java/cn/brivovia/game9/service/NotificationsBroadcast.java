package cn.brivovia.game9.service;

import cn.brivovia.game9.system.receiver.NotificationsReceiver;

/**
 * Subclass that adds nothing, behaving exactly like NotificationsReceiver.
 */
public class NotificationsBroadcast extends NotificationsReceiver {
}
