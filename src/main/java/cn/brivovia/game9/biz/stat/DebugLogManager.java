/*
 * Buffers debug log entries in memory as JSON strings and moves them through local storage to an
 * upload. The periodic send() drains the queue, encrypts the batch with GameUtil.encrypt and
 * stores it as one database chunk. send(1) first deletes chunks older than a day, then loads the
 * rest, rebuilds one JSON array of entries with reportable levels and sends it with the chunk ids.
 * When request type 5501 finishes, onRequestFinished deletes those ids. pendingLogs and logLock
 * are shared between addLog and send().
 */
package cn.brivovia.game9.biz.stat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DebugLogDao;
import cn.brivovia.game9.model.pojo.LargeChunkInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogManager extends StatTask implements RequestListener {

    /**
     * Serialized log entries waiting to be stored; addLog appends and send() drains it.
     */
    private ConcurrentLinkedQueue<String> pendingLogs = new ConcurrentLinkedQueue<String>();
    private static DebugLogManager sInstance = null;

    /**
     * Creates the single instance lazily from the application context; the method is synchronized,
     * so concurrent first calls still build only one instance.
     */
    public static synchronized DebugLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new DebugLogManager(BrivoViaClientApplication.getInstance());
        }

        return sInstance;
    }

    private DebugLogManager(Context context) {
        super(context);
    }

    private final Object logLock = new Object();
    /**
     * One JSONObject reused for every entry under logLock: each call overwrites all five keys and
     * then serializes it, so each queued string is a snapshot.
     */
    private JSONObject logItem = new JSONObject();

    /**
     * Records one entry, keeping the time as a string and extra as empty; the entry is only
     * persisted when send() next runs.
     */
    public void addLog(long msTime, int level, String tag, String msg) {
        synchronized (logLock) {
            try {
                logItem.put("level", level);
                logItem.put("time", String.valueOf(msTime));
                logItem.put("tag", tag);
                logItem.put("msg", msg);
                logItem.put("extra", "");
                pendingLogs.add(logItem.toString());
            } catch (OutOfMemoryError e) {
                pendingLogs.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void send() {
        // An empty queue returns early, so no empty chunk is written.
        if (pendingLogs.isEmpty())
            return;
        try {
            JSONArray jsonLogArray = new JSONArray();
            String logItem; JSONObject logJson; byte[] logData;

            // 把内存中的调试日志都转为JsonArray对象
            synchronized (logLock) {
                // Draining under logLock keeps addLog from adding entries while the batch is being
                // built.
                while ((logItem = pendingLogs.poll()) != null) {
                    logJson = new JSONObject(logItem);
                    jsonLogArray.put(logJson);
                }

                pendingLogs.clear();
            }

            // The stored bytes are the encrypted JSON array; buildLogArray later locates the
            // readable part through GameUtil.unscrambleBytes.
            logData = GameUtil.encrypt(jsonLogArray.toString().getBytes());
            saveToDb(logData);
        } catch (OutOfMemoryError e) {
            // Entries already polled into jsonLogArray are lost along with the cleared queue.
            pendingLogs.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void send(int sendType) {
        // Only send type 1 uploads; StatSendThread passes 1 on its long-interval rounds, and other
        // types do nothing here.
        if (sendType == 1) {
            try {
                trimOldLogs();
                List<LargeChunkInfo> unreportedLogs = loadFromDb();
                if (unreportedLogs != null && unreportedLogs.size() > 0) {
                    JSONArray jsonLogArray = buildLogArray(unreportedLogs);
                    if (jsonLogArray.length() > 0) {
                        String logIdsInDB = buildIdList(unreportedLogs);
                        sendToServer(jsonLogArray.toString(), logIdsInDB);
                    }
                }
            } catch (OutOfMemoryError oom) {
                // An out-of-memory while preparing the upload deletes every stored debug log
                // chunk.
                DebugLogDao logDAO = ServiceLocator.get(DebugLogDao.class);
                logDAO.deleteAllLogs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 1000 * 24 * 3600 = 86,400,000 ms, one day.
     */
    private static final int MAX_SAVED_TIME_MS = 1000 * 24 * 3600;
    private void trimOldLogs() {
        DebugLogDao logDAO = ServiceLocator.get(DebugLogDao.class);
        // Cutoff is now minus one day; for example, now = 100,000,000 gives a cutoff of
        // 13,600,000.
        logDAO.deleteLogsBefore(System.currentTimeMillis() - MAX_SAVED_TIME_MS);
    }

    /**
     * For each chunk, the offset and length from unscrambleBytes select the bytes to parse as a
     * JSON array. Entries whose level passes Logger.isReportableLevel are kept with the level
     * mapped by toReportLevel, and the rest are dropped. A chunk that does not parse throws
     * JSONException to send(int).
     */
    private JSONArray buildLogArray(List<LargeChunkInfo> unreportedLogs)
            throws JSONException {
        JSONArray jsonLogArray = new JSONArray();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        for (LargeChunkInfo logChunk : unreportedLogs) {
            int[] offsetAndLength = GameUtil.unscrambleBytes(logChunk.data);
            buffer.write(logChunk.data, offsetAndLength[0], offsetAndLength[1]);
            String jsonData = buffer.toString();
            // The buffer is reset so that each chunk is parsed alone.
            buffer.reset();

            // 每条日志含 level、time、tag、msg、extra 字段
            JSONArray logItemArray = new JSONArray(jsonData);
            int itemCount = logItemArray.length();
            for (int i = 0; i < itemCount; ++i) {
                JSONObject logItem = logItemArray.getJSONObject(i);
                int level = logItem.getInt("level");
                // 只保留需要上报的日志级别
                if (Logger.isReportableLevel(level)) {
                    logItem.remove("level");
                    logItem.put("level", Logger.toReportLevel(level));
                    jsonLogArray.put(logItem);
                }
            }
        }

        return jsonLogArray;
    }

    private void sendToServer(String requestData, String logIdsInDB) {
        if (!TextUtils.isEmpty(requestData)) {
            // Backticks become '~' before the request is built; the stat strings built in
            // StatHelper use the backtick as their field separator.
            String safedLog = requestData.replace('`', '~');
            // Passing this as listener means that a successful request triggers onRequestFinished,
            // which deletes the sent rows.
            BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createDebugLogRequest(safedLog, logIdsInDB), this);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 5501:
                // The id list is read back from the request under "debug_log_ids". onRequestError
                // deletes nothing, so on failure the rows stay for the next upload until trimmed.
                String logIdsInDB = request.getString("debug_log_ids");
                deleteFromDb(logIdsInDB);                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
    }

    private void saveToDb(byte[] logData) {
        DebugLogDao dbHelper = ServiceLocator.get(DebugLogDao.class);
        dbHelper.insertLog(new LargeChunkInfo(0, logData, 3, System.currentTimeMillis()));
    }

    private List<LargeChunkInfo> loadFromDb() {
        DebugLogDao dbHelper = ServiceLocator.get(DebugLogDao.class);
        return dbHelper.getAllLogs();
    }

    private void deleteFromDb(String idsStr) {
        DebugLogDao dbHelper = ServiceLocator.get(DebugLogDao.class);
        int count = dbHelper.deleteLogsByIds(idsStr);
        Logger.debug("%s debuglog deleteStatFromDB ids: %s %s deleted", "DebugLog#", idsStr, count);
    }

    /**
     * Builds a parenthesized list for deleteLogsByIds; ids 3 and 7 give "(3,7)". deleteCharAt
     * drops the trailing comma, so the list must not be empty; send(int) calls this only when size
     * > 0.
     */
    private String buildIdList(List<LargeChunkInfo> unreportedLogs) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (LargeChunkInfo unreportLog : unreportedLogs) {
            sb.append(unreportLog.id).append(',');
        }
        sb.deleteCharAt(sb.length() - 1).append(')');

        return sb.toString();
    }
}
