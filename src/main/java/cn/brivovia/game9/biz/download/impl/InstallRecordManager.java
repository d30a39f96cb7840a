/*
 * Keeps local gift records and their reminder alarms in step. saveRecord inserts a BookGiftInfo
 * through GiftDao and writes the returned id back into it. When that id is not negative, it turns
 * the gift into a NetGameNotification row through PushMessageManager, reads the row back to get
 * its database id, and schedules an alarm with that id. queryDownloadCount deletes a gift by gift
 * id and can also drop its reminder rows. The last two methods work on MyGiftDao instead. Each DAO
 * is fetched from ServiceLocator on every call, so the singleton holds no state of its own.
 */
package cn.brivovia.game9.biz.download.impl;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.notification.NotificationPushUtil;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.GiftDao;
import cn.brivovia.game9.model.db.MyGiftDao;
import cn.brivovia.game9.model.db.NetGameNotificationDao;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.model.pojo.MyGiftInfo;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;

public class InstallRecordManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static InstallRecordManager instance = null;

    /**
     * The class lock is held only while the instance is constructed.
     */
    public static InstallRecordManager getInstance() {
        if (instance == null) {
            synchronized (InstallRecordManager.class) {
                instance = new InstallRecordManager();
            }
        }
        return instance;
    }

    private InstallRecordManager() {

    }

    /**
     * 保存礼包，返回插入的id
     */
    public int saveRecord(BookGiftInfo info) {
        // Returned unchanged when info is null, so callers see -1 both for null input and for a
        // failed insert.
        int i = -1;
        if (info != null) {
            GiftDao giftDao = (GiftDao) ServiceLocator.get(GiftDao.class);
            // insertGift returns a long that is narrowed to int here; the same value becomes the
            // gift's id and the return value.
            i = (int) giftDao.insertGift(info);
            // Written back even when negative, so a failed insert leaves info.id at that negative
            // value.
            info.id = i;
            if (i >= 0) {
                // 插入一份到NetGameNotification表里
                NetGameNotificationDao netDao = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
                NetGameNotificationInfo entity = PushMessageManager.getInstance().toRecord(info);
                netDao.insert(entity);
                // 找到刚刚插入的数据的主键
                entity = netDao.getByUniqueKey(entity.gameId, entity.targetId, entity.alarmType, entity.getGiftTime, entity.title);
                // The alarm is set for getGiftTime and carries dbId, which ties it to this
                // notification row.
                NotificationPushUtil.setNotifyAlarm(BrivoViaClientApplication.getInstance(), entity.getGiftTime, entity.dbId);
            }
        }
        return i;
    }

    /**
     * 根据礼包ID查询本地记录是否存在，如果存在则删除该记录，同时返回删除的数量
     */
    public int queryAndResetDownloadCount(long giftId) {
        return queryDownloadCount(giftId, true);
    }

    /**
     * 根据礼包ID查询本地记录是否存在，如果存在则删除该记录，同时返回删除的数量
     * 
     * @param giftId 礼包id
     * @param bResetRemindFlag 是否同时删除提醒记录
     */
    public int queryDownloadCount(long giftId, boolean bResetRemindFlag) {
        GiftDao giftDao = (GiftDao) ServiceLocator.get(GiftDao.class);
        // Returns 0 without touching reminder rows when no local gift has this id.
        if (giftDao.getGiftByGiftId(giftId) != null) {
            int result = giftDao.deleteGiftByGiftId(giftId);
            if (result > 0) {
                // Reminder rows are removed only after at least one gift row was actually deleted.
                if (bResetRemindFlag) {
                    NetGameNotificationDao netDao = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
                    // Deletes reminder rows whose target is this gift id and whose type is 0.
                    netDao.deleteByTargetAndType(giftId, 0);
                }

            }
            return result;
        }
        return 0;
    }

    /**
     * 保存礼包记录
     */
    public int saveDownloadTask(MyGiftInfo info) {
        MyGiftDao download = (MyGiftDao) ServiceLocator.get(MyGiftDao.class);
        return (int) download.insertGift(info);
    }

    /**
     * 根据gameId删除礼包记录
     */
    public int countTasks(long gameId) {
        MyGiftDao download = (MyGiftDao) ServiceLocator.get(MyGiftDao.class);
        // Returns the number of rows deleteGift removed for this gameId.
        return download.deleteGift(gameId);
    }

}
