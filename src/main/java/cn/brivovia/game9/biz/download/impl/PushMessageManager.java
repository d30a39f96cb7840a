/*
 * Keeps gift notification records in NetGameNotificationDao in step with the server and with
 * alarms. registerRequestListener sends a request whose finished callback, for type 3701, parses
 * the response in handleSyncData. Entries without a time are shown at once, flagged entries are
 * deleted, and timed ones are stored through refreshNotifications, which cancels the user's
 * alarms, inserts, then sets an alarm for each stored record. processPendingRecord takes one
 * stored record by id, shows it if it is recent and still matches, then deletes it. insertEntry
 * and insertEntries add records built from BookGiftInfo by toRecord.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.notification.NotificationPushUtil;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.NetGameNotificationDao;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PushMessageManager implements RequestListener{
    
    /**
     * Created lazily by getInstance with the application as context; the public constructor can
     * still make other instances.
     */
    private static PushMessageManager instance;
    
    /**
     * Looked up once at construction and may be null; handleSyncData checks for that, while
     * several other methods fetch the DAO afresh instead.
     */
    private NetGameNotificationDao dataModel;
    private Context context;
    
    public static PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager(BrivoViaClientApplication.getInstance());
        }
        return instance;
    }
    
    public PushMessageManager(Context context) {
        this.dataModel = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        this.context = context;
    }

    /**
     * 注册预约更新网络返回的listener
     */
    public void registerRequestListener(){
        try {
            // The response arrives later in onRequestFinished on this instance; a failure to send
            // is only logged.
            BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createBookedUpdateListRequest(), this);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }
    
    /**
     * 处理推迟过来的较长时间未显示的通知
     * @param recordId
     * @param preGetTime
     */
    public void processPendingRecord(int recordId, long preGetTime) {
        NetGameNotificationDao dbModel = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        NetGameNotificationInfo record = dbModel.getById(recordId);
        // The record is shown only when it has a title, belongs to no user (ucId 0) or to the
        // signed-in one, its stored time still equals preGetTime, and that time is at most
        // 172800000 ms (48 h) before now; later times also pass. Example: now 1,000,000,000,000
        // and time 999,900,000,000 is 100,000,000 ms earlier, so it is shown.
        long currentTime = System.currentTimeMillis();
        // 2 天以内数据立即显示
        if (!isEmptyRecord(record) && (record.ucId == 0 || record.ucId == BrivoViaClientApplication.getInstance().getAccountManager().getUcid())
                && preGetTime == record.getGiftTime 
                && currentTime - 172800000L <= record.getGiftTime) {
            Logger.debug("" + record.getGiftTime, new Object[0]);
            int notifyId = NotificationPushUtil.createNotifyId(record.gameId, record.alarmType, record.hashCode());
            NotificationPushUtil.showNotificationFromFields(3, record.url, record.title, record.content, record.dbId, notifyId, record.alarmType, record.targetId, record.gameId, null, 0, record.source);
            // 更新收藏夹的描述
            if (record.alarmType == 1) {
                InterestedGameManager.getInstance().updateGameSummary(record.gameId, record.content);
            }
            reportStat(record);
        }
        // Deleted whether or not it was shown, so a record id is acted on at most once here.
        dbModel.deleteById(recordId);
    }
    
    
    /**
     * 是否是一个空的记录
     * @param record
     * @return
     */
    public boolean isEmptyRecord(NetGameNotificationInfo record){
        // A null record or one with a null or empty title counts as empty, whatever its other
        // fields hold.
        return null == record || TextUtils.isEmpty(record.title);
    }
    
    /**
     * 上报发送统计
     * @param record
     */
    private void reportStat(NetGameNotificationInfo record) {
        // Types 0 and 1 both log the target id followed by a backtick; any other type logs
        // nothing.
        switch (record.alarmType) {
            case 0:
                StatManager.getInstance().addStat(record.targetId + "`");
                break;
            case 1:
                StatManager.getInstance().addStat(record.targetId + "`");
            default:
                break;
        }
    }
    
    @Override
    public void onRequestFinished(Request pRequest, Bundle pData)
    {
        // Only request type 3701 is processed; other types, and every error in onRequestError, are
        // ignored.
        switch (pRequest.getRequestType())
        {
            case 3701:
                handleSyncData(pData);
                break;
        }
    }
    
    @Override
    public void onRequestError(Request pRequest, Bundle pData, int statusCode, int errorType)
    {
        //do nothing
    }
    
    /**
     * 同步更新
     * 
     * @param pData
     */
    private void handleSyncData(Bundle pData) {
        if (pData == null) {
            return;
        }
        try {
            // The payload is a JSON string under the data key; each top-level key is a target id
            // and its value holds the game id, message, time and state.
            JSONObject response = new JSONObject(pData.getString("data"));
            if (response.names().length() <= 0) {
                return;
            }
            if (null == dataModel) {
                return;
            }
            List<NetGameNotificationInfo> pendingRecords = new ArrayList<NetGameNotificationInfo>();
            // Collects comma-terminated target ids of entries to delete, such as 11,15, .
            StringBuilder toRemove = IoUtils.newStringBuilder();
            JSONObject item = null;
            Iterator<String> keyIterator = response.keys();
            long currentTimeMills = System.currentTimeMillis();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                item = IoUtils.getJSONObject(response, key);
                NetGameNotificationInfo record = new NetGameNotificationInfo();
                // A non-numeric key throws here; the outer catch logs it, and the deletions and
                // inserts gathered so far are not applied.
                record.targetId = Long.parseLong(key);
                record.gameId = IoUtils.getInt(item, NetGameNotificationInfo.gameIdKey, 0);
                JSONObject msg = IoUtils.getJSONObject(item, NetGameNotificationInfo.msgKey);
                record.title = IoUtils.getString(msg, NetGameNotificationInfo.titleKey, "");
                record.content = IoUtils.getString(msg, NetGameNotificationInfo.bodyKey, "");
                record.getGiftTime = IoUtils.toLong(IoUtils.getString(item, NetGameNotificationInfo.preGetTimeKey, ""));
                // The state field becomes priority, which collectRecord uses to keep the entry (0)
                // or delete it (any other value).
                record.priority = IoUtils.getInt(item, NetGameNotificationInfo.stateKey, 0);
                record.alarmType = 0;
                // Synced records belong to the signed-in user, so processPendingRecord's ucId
                // check passes for them while that user stays signed in.
                record.ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
                record.url = buildDetailUrl(record.targetId, record.gameId);
                collectRecord(pendingRecords, toRemove, currentTimeMills, record);
            }
            if (!TextUtils.isEmpty(toRemove.toString())){
                // Drops the trailing comma, so 11,15, becomes 11,15 before those targets are
                // deleted for alarm type 0.
                String ids = toRemove.toString().substring(0, toRemove.toString().length() - 1);
                dataModel.deleteByTargetIds(ids, 0);
            }
            if (pendingRecords.size() > 0) {
                int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
                // Stored type-0 records of this user. removeAndReport removes matches from this
                // local list only and reports pending records not stored before, while every
                // pending record is still passed on for insertion.
                List<NetGameNotificationInfo> unfinishedList = dataModel.listByUcAndType(ucId, 0);
                removeAndReport(pendingRecords, unfinishedList, "");
                refreshNotifications(context, pendingRecords, dataModel, 0);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    /**
     * 收集记录
     * @param pendingRecords
     * @param toRemove
     * @param currentTimeMills
     * @param record
     */
    private void collectRecord(List<NetGameNotificationInfo> pendingRecords, StringBuilder toRemove, long currentTimeMills, NetGameNotificationInfo record) {
        // 1. 需要更新的记录 2. 无效的标记为删除
        if (record.priority == 0) {
            // 1. 没有预告时间，是实时通知
            if (record.getGiftTime == 0) {
                // Priority 0 with time 0 is a real-time entry: shown immediately and never stored,
                // so it gets no alarm.
                int notifyId = NotificationPushUtil.createNotifyId(record.gameId, record.alarmType, record.hashCode());
                NotificationPushUtil.showNotificationFromFields(3, record.url, record.title, record.content, record.dbId, notifyId, record.alarmType, record.targetId, record.gameId, null, 0, record.source);
            } else { // 2. 是预告，需要入库
                pendingRecords.add(record);
            }
        } else {
            // Any nonzero priority marks the entry for deletion, whatever its time. Example: keys
            // 11 (state 1), 12 (state 0, time 0) and 13 (state 0, time T) give 11, in toRemove, 12
            // shown now and 13 pending.
            toRemove.append(record.targetId).append(",");
        }
    }
    
    /**
     * 对比两组记录，从第二组中移除匹配项，并上报未匹配的记录
     * @param unfinishedList
     * @param localRecordList
     * @param source
     */
    public void removeAndReport(List<NetGameNotificationInfo> unfinishedList, List<NetGameNotificationInfo> localRecordList, String source) {
        // For each record of the first list, at most one record of the second list with the same
        // targetId is removed, because the inner loop stops at the first match; duplicates in the
        // second list survive.
        for (NetGameNotificationInfo unfinishedRecord : unfinishedList) {
            long giftId = unfinishedRecord.targetId;
            // found stays true only when no match exists, and only then is a stat reported.
            boolean found = true;
            for (Iterator<NetGameNotificationInfo> it = localRecordList.iterator(); it.hasNext();) {
                NetGameNotificationInfo record = it.next();
                if (record.targetId == giftId) {
                    found = false;
                    it.remove();
                    break;
                }
            }
            // Example: first list targets 5 and 7, second list 7: 7 is removed from the second
            // list and only 5 is reported, as noti_receive`source`5`.
            if (found) {
                // A non-empty source argument overrides each record's own source in the stat.
                if (!TextUtils.isEmpty(source)) {
                    StatManager.getInstance().addStat("noti_receive`" + source + "`" + giftId + "`");
                } else {
                    StatManager.getInstance().addStat("noti_receive`" + unfinishedRecord.source + "`" + giftId + "`");
                }
            }
        }
    }
    
    /**
     * 获取未读数量
     * @return 未读数量
     */
    public int getUnreadCount() {
        int count;
        NetGameNotificationDao db = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        // Returns 0 when no DAO is registered; otherwise the count is the value deleteAll returns.
        if (db == null) {
            count = 0;
        } else {
            count = db.deleteAll();
        }
        return count;
    }
    
    /**
     * 获取某一场景下的未读数量
     * @param sceneId
     * @return
     */
    public int getCountForScene(long sceneId) {
        int count = 0;
        NetGameNotificationDao db = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        // Without a DAO the count stays 0; otherwise it is the value deleteByTargetAndType returns
        // for alarm type 0.
        if (db != null) {
            count = db.deleteByTargetAndType(sceneId, 0);
        }
        return count;
    }

    /**
     * 插入一个奖励
     * @param gift
     * @return 插入成功返回true，否则返回false
     */
    public boolean insertEntry(BookGiftInfo gift) {
        if (gift == null) {
            return false;
        }
        NetGameNotificationDao db = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        if (db == null) {
            return false;
        }
        NetGameNotificationInfo record = toRecord(gift);
        boolean result = (db.insert(record) > 0);
        if (result) {
            // Read back by game, target, alarm type, time and title to get the dbId the insert
            // assigned, which the alarm needs; toRecord leaves dbId unset.
            NetGameNotificationInfo data = db.getByUniqueKey(record.gameId, record.targetId, record.alarmType, record.getGiftTime, record.title);
            NotificationPushUtil.setNotifyAlarm(BrivoViaClientApplication.getInstance(), data.getGiftTime, data.dbId);
        }
        return result;
    }
    
    /**
     * 批量插入奖励
     * @param gifts
     * @return
     */
    public boolean insertEntries(List<BookGiftInfo> gifts) {
        if (null == gifts || gifts.size() == 0){
            return false;
        }
        List<NetGameNotificationInfo> records = new ArrayList<NetGameNotificationInfo>(gifts.size());
        for (BookGiftInfo gift : gifts) {
            // Only gifts with sortOrder 0 become records; others are skipped without notice.
            if (gift.sortOrder == 0) {
                records.add(toRecord(gift));
            }
        }
        NetGameNotificationDao db = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        if (db == null) {
            return false;
        } else {
            // Runs even when no gift qualified, so the user's existing type-0 alarms are still
            // cancelled and set again, and true is returned.
            refreshNotifications(context, records, db, 0);
            return true;
        }
    }
    
    /**
     * 将实体转化成记录
     * @param gift
     * @return
     */
    public NetGameNotificationInfo toRecord(BookGiftInfo gift) {
        if (gift == null) {
            return null;
        }
        NetGameNotificationInfo record = new NetGameNotificationInfo();
        record.title = gift.title;
        record.content = gift.summary;
        record.gameId = gift.gameId;
        // Records built here are always alarm type 0 with an empty source.
        record.alarmType = 0;
        record.targetId = gift.giftId;
        record.url = buildDetailUrl(gift.giftId, gift.gameId);
        record.getGiftTime = gift.getGiftTime;
        record.ucId = gift.ucId;
        record.source = "";
        return record;
    }
    
    /**
     * 构造礼包详情的url
     * @param giftId
     * @param gameId
     * @return
     */
    private String buildDetailUrl(long giftId, int gameId) {
        StringBuilder urlBuilder = new StringBuilder();
        // Relative path; giftId 42 and gameId 7 give
        // /gift/detail.html?sceneId=42&gameId=7&pagetype=game_article.
        urlBuilder.append("/gift/detail.html");
        urlBuilder.append("?sceneId=").append(giftId);
        urlBuilder.append("&gameId=").append(gameId);
        urlBuilder.append("&pagetype=game_article");
        return urlBuilder.toString();
    }
    
    /**
     * 刷新同步数据
     */
    public void refreshNotifications(Context context, List<NetGameNotificationInfo> records,
            NetGameNotificationDao dao, int alarmType) {
        // 取消之前的通知定时设置
        int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
        List<NetGameNotificationInfo> previousRecords = dao.listByUcAndType(ucId, alarmType);
        for (NetGameNotificationInfo record : previousRecords) {
            NotificationPushUtil.cancelNotifyAlarm(context, record.dbId);
        }
        // 更新数据库
        dao.insertBatch(records);
        // 重新设置通知定时
        previousRecords = dao.listByUcAndType(BrivoViaClientApplication.getInstance().getAccountManager().getUcid(), alarmType);
        // Listed again after insertBatch because the records argument has no dbIds from toRecord
        // or handleSyncData; the stored copies do, and older records get their alarms back
        // alongside the new ones.
        for (NetGameNotificationInfo record : previousRecords) {
            NotificationPushUtil.setNotifyAlarm(context, record.getGiftTime, record.dbId);
        }
    }
    
    /**
     * 通知所有的记录
     */
    public void notifyAllRecords() {
        // queryList gets null for all three arguments, and each returned record gets an alarm at
        // its getGiftTime; dataModel must not be null here.
        List<NetGameNotificationInfo> records = dataModel.queryList(null, null, null);
        for (NetGameNotificationInfo record : records) {
            NotificationPushUtil.setNotifyAlarm(context, record.getGiftTime, record.dbId);
        }
    }
    
}
