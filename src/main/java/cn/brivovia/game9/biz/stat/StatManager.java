/*
 * Lines from any thread collect in a lock-free queue until send() drains it and writes at most two
 * provider rows, one per priority. send(int) reads the rows of one type back, joins their text,
 * and uploads it together with their ids. When that request succeeds, onRequestFinished deletes
 * exactly the ids the request carried. Rows are never removed on error, so they are retried on the
 * next send(int). There is one instance, created on first use with the application as its context.
 */
package cn.brivovia.game9.biz.stat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.StatResolver;
import cn.brivovia.game9.model.pojo.ChunkInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Records stat lines ("action`a1`a2`a3..."). Lines wait in memory, each send() stores them as rows
 * of the provider's stat table (actions listed in StatTypeRegistry at priority 2, the rest at 1),
 * and send(type) uploads the rows of that priority (1 = all) as request 5401. Rows are deleted
 * only when the upload succeeds.
 */
public class StatManager extends StatTask implements RequestListener {
    /**
     * Both priorities double as the sendType of send(int); since querying 1 returns every row, a
     * type-1 upload carries the high rows too.
     */
    private static final int PRIORITY_NORMAL = 1;
    private static final int PRIORITY_HIGH = 2;
    /**
     * Rows are encoded and decoded with this one charset, so non-ASCII stat text round-trips
     * through the provider unchanged.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static StatManager sInstance = null;

    /**
     * addStat may run on any thread while send() drains; a line added during draining is either
     * polled in this round or stays for the next.
     */
    private final ConcurrentLinkedQueue<String> pendingLines = new ConcurrentLinkedQueue<String>();

    /**
     * The class lock makes racing first calls share a single instance.
     */
    public static synchronized StatManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatManager(BrivoViaClientApplication.getInstance());
        }
        return sInstance;
    }

    private StatManager(Context context) {
        super(context);
    }

    /**
     * Null fields become empty, e.g. ("a", "b", null, null) gives "a`b``".
     */
    public void addStat(String action, String a1, String a2, String a3) {
        StringBuilder sb = new StringBuilder();
        sb.append(action == null ? "" : action);
        sb.append('`').append(a1 == null ? "" : a1);
        sb.append('`').append(a2 == null ? "" : a2);
        sb.append('`').append(a3 == null ? "" : a3);
        addStat(sb.toString());
    }

    public void addStat(String line) {
        // Null and "" are dropped here, so no empty line ever becomes part of a row.
        if (!TextUtils.isEmpty(line)) {
            pendingLines.add(line);
        }
    }

    @Override
    protected void send() {
        // Returning early keeps a round with nothing queued from touching the provider at all.
        if (pendingLines.isEmpty())
            return;
        StringBuilder high = new StringBuilder();
        StringBuilder normal = new StringBuilder();
        String line;
        // poll removes each line as it is taken, so a line can never be stored in two rows.
        while ((line = pendingLines.poll()) != null) {
            int end = line.indexOf('`');
            // The action is the text before the first backtick, or the whole line when there is
            // none; e.g. "login`x``" gives "login".
            String action = end < 0 ? line : line.substring(0, end);
            StringBuilder target = StatTypeRegistry.isKnownAction(action) ? high : normal;
            // The separator goes only between lines, so "a`1``" and "b`2``" become "a`1``\nb`2``"
            // with no leading or trailing newline.
            if (target.length() > 0)
                target.append('\n');
            target.append(line);
        }
        // saveToDb skips an empty builder, so a round holding only normal lines stores just one
        // row.
        saveToDb(high, PRIORITY_HIGH);
        saveToDb(normal, PRIORITY_NORMAL);
    }

    private void saveToDb(StringBuilder lines, int priority) {
        if (lines.length() > 0) {
            StatResolver resolver = ServiceLocator.get(StatResolver.class);
            resolver.insertStat(new ChunkInfo(0, lines.toString().getBytes(UTF8), priority, System.currentTimeMillis()));
        }
    }

    /**
     * Sends the stored rows of sendType as one request: their lines joined by '\n' and their ids
     * as "(3,7,9)".
     */
    @Override
    protected void send(int sendType) {
        StatResolver resolver = ServiceLocator.get(StatResolver.class);
        List<ChunkInfo> rows = resolver.queryStatsByPriority(sendType);
        // A null or empty result sends no request, which also keeps the ids builder below from
        // being left as "(".
        if (rows == null || rows.isEmpty())
            return;
        StringBuilder data = new StringBuilder();
        StringBuilder ids = new StringBuilder("(");
        for (ChunkInfo row : rows) {
            if (data.length() > 0)
                data.append('\n');
            // Rows are joined with '\n' just as lines are inside a row, so the upload is one stat
            // per line whichever row it came from.
            data.append(new String(row.data, UTF8));
            ids.append(row.index).append(',');
        }
        // Each id is followed by a comma and the last comma becomes ')': ids 3, 7, 9 build
        // "(3,7,9," and then "(3,7,9)".
        ids.setCharAt(ids.length() - 1, ')');
        // Passing this as the listener routes the outcome to onRequestFinished or onRequestError.
        BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createStatLogRequest(data.toString(), ids.toString()), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        if (request.getRequestType() == 5401) {
            // The ids are read back from the finished request, so only the rows that were actually
            // sent are deleted, even if new rows were stored during the upload.
            String ids = request.getString("business_stat_ids");
            StatResolver resolver = ServiceLocator.get(StatResolver.class);
            Logger.debug("%s stat rows %s: %s deleted", "Stat#", ids, resolver.deleteStats(ids));
        }
    }

    /**
     * Failed uploads keep their rows for the next round.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
    }
}
