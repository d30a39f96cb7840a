/*
 * Exercises the app's local storage on an empty database. Each test writes records through the DAO
 * or manager the app uses, reads them back, and checks which fields round-trip and which rows
 * survive updates, duplicates and deletes. setUp clears the Requests state and the held
 * InterestedGameManager and PushMessageManager instances, then registers BrivoViaProvider, so
 * every test reaches a fresh store through ServiceLocator. fetch and Outcome turn an asynchronous
 * request into a returned response string for the cache test.
 */
package cn.brivovia.game9.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InstallRecordManager;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.impl.PushMessageManager;
import cn.brivovia.game9.biz.favorite.FavoriteChecker;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.model.pojo.ChunkInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.GameItem;
import cn.brivovia.game9.model.pojo.GameNotifyInfo;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.model.pojo.LargeChunkInfo;
import cn.brivovia.game9.model.pojo.MyGiftInfo;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.model.pojo.UpdateInfo;
import cn.brivovia.game9.module.cache.CacheEntry;
import cn.brivovia.game9.net.request.BrivoViaRequestManager;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.system.provider.BrivoViaProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Local storage on a fresh install: each DAO group stores and reads back its records the way the
 * app calls it, plus the SQL rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        // These are cleared so that getInstance builds new managers against this test's database
        // instead of reusing ones from an earlier test.
        Requests.clear(InterestedGameManager.class, "sInstance");
        Requests.clear(PushMessageManager.class, "instance");
        // The provider has to be registered under this authority before StatResolver and any other
        // code going through it is used.
        Robolectric.setupContentProvider(BrivoViaProvider.class, "cn.brivovia.game9.privider");
    }

    @Test
    public void bookmarksAndFavouritesComeBackWithTheirFields() {
        // The constructor's arguments come back as title, iconUrl, packageName, url and summary,
        // as the assertions below show.
        StatItem page = new StatItem("Star Voyage", "1001", "Star Voyage game", "http://127.0.0.1/a.html", "logo.png");
        assertFalse(FavoriteChecker.isFavorite(page.url));
        // Marking a favourite stores it as a game bookmark, which is where getGameBookmarks finds
        // it.
        GameUtil.toggleFavorite(page, true);
        assertTrue(FavoriteChecker.isFavorite(page.url));

        BookmarkDao dao = ServiceLocator.get(BookmarkDao.class);
        assertTrue(dao.insertBookmark("Plain", "http://127.0.0.1/plain.html") > 0);
        List games = dao.getGameBookmarks();
        assertEquals(1, games.size());
        StatItem stored = (StatItem) games.get(0);
        assertEquals("Star Voyage", stored.title);
        assertEquals("1001", stored.iconUrl);
        assertEquals("Star Voyage game", stored.packageName);
        assertEquals(page.url, stored.url);
        assertEquals("logo.png", stored.summary);
        // dateTime is set on the stored row even though the constructor was given none.
        assertNotNull(stored.dateTime);
        List plain = dao.getBookmarks();
        assertEquals(1, plain.size());
        // A plain bookmark's url is read back into summary.
        assertEquals("http://127.0.0.1/plain.html", ((GameItem) plain.get(0)).summary);
        // the url is unique: adding it again stores nothing
        assertTrue(dao.insertBookmark("Again", "http://127.0.0.1/plain.html") <= 0);

        // Unmarking removes only the game bookmark, and the plain one stays.
        GameUtil.toggleFavorite(page, false);
        assertFalse(FavoriteChecker.isFavorite(page.url));
        assertEquals(1, dao.getBookmarks().size());
        assertEquals(0, dao.getGameBookmarks().size());
    }

    /**
     * Records a request's result. An error stores the empty bundle so the wait in fetch still
     * ends, and fetch then returns null.
     */
    private static class Outcome implements RequestListener {
        Bundle bundle;

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            bundle = resultData;
        }

        @Override
        public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
            bundle = Bundle.EMPTY;
        }
    }

    /**
     * Sends the request through the application's request sender and blocks until Outcome holds a
     * bundle, then returns that bundle's response string.
     */
    private static String fetch(Request request) throws Exception {
        final Outcome outcome = new Outcome();
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, outcome);
        Requests.await("the reply", () -> outcome.bundle != null);
        return outcome.bundle.getString("response");
    }

    @Test
    public void pageCacheOutlivesTheMemoryCacheAndExpiredRowsGo() throws Exception {
        String path = "/api/game.search.listByPkgName";
        String url = ApiServer.BASE + path;
        String data = "{\"pkgName\":\"cn.example.blockgarden\"}";
        ApiServer.start();
        try {
            // Server hits are counted from this point, so only this test's requests matter.
            int before = ApiServer.hits(path);
            String first = fetch(RequestFactory.createUrlRequest(url, data, "{}", "", 600));
            assertTrue(first.contains("cn.example.blockgarden"));
            // a new process: the memory cache is gone, the cache table is not
            Requests.clear(BrivoViaRequestManager.class, "cache");
            // The same request, sent again after the memory cache is cleared, returns the same
            // body while the server has seen only the first one: before + 1 hits.
            assertEquals(first, fetch(RequestFactory.createUrlRequest(url, data, "{}", "", 600)));
            assertEquals(before + 1, ApiServer.hits(path));
        } finally {
            ApiServer.stop();
        }

        CacheDao cache = ServiceLocator.get(CacheDao.class);
        // Expiry times are in seconds, which matches the cutoff arithmetic below.
        long now = System.currentTimeMillis() / 1000;
        cache.putCache("old", "a", now - 300);
        cache.putCache("recent", "b", now - 100);
        cache.putCache("fresh", "c", now + 100);
        // Putting the same key again replaces its value, so 'fresh' reads back 'd'.
        cache.putCache("fresh", "d", now + 100);
        assertEquals("d", cache.getCache("fresh").value);
        // the cutoff is now minus the given seconds
        assertEquals(1, cache.deleteExpiredCache(200));
        assertNull(cache.getCache("old"));
        CacheEntry recent = cache.getCache("recent");
        assertEquals(now - 100, recent.expireTime);
        // A cutoff of 0 is now itself, which 'recent' has passed and 'fresh', at now + 100, has
        // not.
        assertEquals(1, cache.deleteExpiredCache(0));
        assertNull(cache.getCache("recent"));
        assertNotNull(cache.getCache("fresh"));
    }

    /**
     * Carries a comment in UpdateInfo's fields: versionCode holds the game id, fileName the text,
     * state the rating, and fileSize the time that decides which comment is oldest.
     */
    private static UpdateInfo comment(int gameId, String text, int rating, long time) {
        UpdateInfo info = new UpdateInfo();
        info.versionCode = gameId;
        info.fileName = text;
        info.state = rating;
        info.fileSize = time;
        return info;
    }

    @Test
    public void commentsKeepOnePerGameAndTheOldestGoesPast99() {
        CommentDao dao = ServiceLocator.get(CommentDao.class);
        dao.saveComment(comment(1001, "good", 4, 5000L));
        // A second comment for the same game replaces the first instead of adding a row.
        dao.saveComment(comment(1001, "better", 5, 6000L));
        UpdateInfo latest = dao.getLatestComment(1001);
        assertEquals(1001, latest.versionCode);
        assertEquals("better", latest.fileName);
        assertEquals(5, latest.state);
        assertEquals(6000L, latest.fileSize);
        assertNull(dao.getLatestComment(1002));

        // Games 2000 to 2098 add 99 rows to game 1001's single row, which makes 100.
        for (int game = 2000; game < 2099; game++) {
            dao.saveComment(comment(game, "c" + game, 3, 10000L + game));
        }
        // 100 rows now; the next save first drops the one with the oldest time
        dao.saveComment(comment(3000, "new", 1, 20000L));
        // Game 1001's comment, at time 6000, was the oldest, so it is the one that was dropped.
        assertNull(dao.getLatestComment(1001));
        assertEquals("c2000", dao.getLatestComment(2000).fileName);
        assertEquals("new", dao.getLatestComment(3000).fileName);
    }

    private static InterestedGame followed(int gameId, int ucId, String summary) {
        return new InterestedGame(0, gameId, "cn.example.g" + gameId, "Game " + gameId, summary, "icon", "", ucId);
    }

    @Test
    public void followedGamesArePerUserAndRemovedById() {
        // All four games added next belong to user 0, except game 9, which belongs to user 42.
        InterestedGameManager manager = InterestedGameManager.getInstance();
        manager.addInterestedGames(new ArrayList(Arrays.asList(followed(3, 0, "three"), followed(5, 0, ""),
                followed(7, 0, "seven"), followed(9, 42, "nine"))), false);

        assertTrue(manager.isFollowed(3));
        assertFalse(manager.isFollowed(9));
        Map state = manager.getFollowStateMap(new int[] { 3, 5, 6, 9 });
        // Three keys from four ids, with 6 absent, means game 9 has an entry in the map even
        // though isFollowed(9) is false.
        assertEquals(3, state.size());
        assertFalse(state.containsKey(6));

        List mine = manager.getInterestedGames("0");
        assertEquals(3, mine.size());
        // Games come back newest first, and 7 was the last of user 0's games to be added.
        InterestedGame newest = (InterestedGame) mine.get(0);
        assertEquals(7, newest.gameId);
        assertEquals("cn.example.g7", newest.packageName);
        assertEquals("Game 7", newest.gameName);
        assertEquals("seven", newest.summary);
        assertEquals("icon", newest.logourl);
        String noSummary = RuntimeEnvironment.getApplication().getString(cn.brivovia.game9.R.string.interested_game_no_summary);
        // Game 5 was saved with an empty summary, which reads back as the
        // interested_game_no_summary string.
        assertEquals(noSummary, ((InterestedGame) mine.get(1)).summary);

        // Only 3 and 5 belong to user 0, so this call leaves 9 alone, and the next call removes it
        // under user 42.
        assertEquals(2, manager.deleteInterestedGamesByIds("0", new String[] { "3", "5", "9" }));
        assertEquals(1, manager.deleteInterestedGame("42", "9"));
        assertEquals(Arrays.asList(7), gameIds(manager.getAllInterestedGames()));
    }

    private static List<Integer> gameIds(List games) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object game : games) {
            ids.add(((InterestedGame) game).gameId);
        }
        return ids;
    }

    private static MyGiftInfo got(long giftId, int pickupType, String code) {
        return new MyGiftInfo(0, giftId, 1001, "cn.example.g1001", code, pickupType, 0, 0, "Gift " + giftId,
                "sum", "icon", "", 1, 100L, 200L);
    }

    @Test
    public void bookedGiftsGetAReminderAndReceivedGiftsComeBack() {
        // The booking time is one hour ahead, so the reminder alarm lies in the future.
        long at = System.currentTimeMillis() + 3600000L;
        InstallRecordManager records = InstallRecordManager.getInstance();
        BookGiftInfo booked = new BookGiftInfo(0, 501L, 1001, "cn.example.g1001", "Starter pack", "coins", "icon", "", 1, at);
        // Saving a booked gift also stores a type 0 reminder for its gift id and schedules an
        // alarm at the booked time.
        assertTrue(records.saveRecord(booked) > 0);

        BookGiftInfo stored = ServiceLocator.get(GiftDao.class).getGiftByGiftId(501L);
        assertEquals(booked.id, stored.id);
        assertEquals(1001, stored.gameId);
        assertEquals("cn.example.g1001", stored.packageName);
        assertEquals("Starter pack", stored.title);
        assertEquals("coins", stored.summary);
        assertEquals(at, stored.getGiftTime);
        NetGameNotificationInfo reminder = ServiceLocator.get(NetGameNotificationDao.class).getByTargetAndType(501L, 0);
        assertEquals("coins", reminder.content);
        // The reminder's content is the gift summary, and its url carries the gift id as sceneId.
        assertTrue(reminder.url.contains("sceneId=501"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.triggerAtTime == at));

        // Reading the booking back returns 1 and removes both the gift row and its reminder.
        assertEquals(1, records.queryAndResetDownloadCount(501L));
        assertNull(ServiceLocator.get(GiftDao.class).getGiftByGiftId(501L));
        assertNull(ServiceLocator.get(NetGameNotificationDao.class).getByTargetAndType(501L, 0));

        records.saveDownloadTask(got(601L, 1, "CODE-A"));
        records.saveDownloadTask(got(602L, 2, "CODE-B"));
        MyGiftInfo gift = ServiceLocator.get(MyGiftDao.class).getGiftByGiftId(601L);
        assertEquals("CODE-A", gift.giftCode);
        assertEquals(1, gift.pickupType);
        assertEquals("Gift 601", gift.title);
        assertEquals(100L, gift.validTimeBegin);
        assertEquals(200L, gift.validTimeEnd);
        // only gifts picked up by code (type 1) are replaced
        assertEquals(1, records.countTasks(601L));
        assertEquals(0, records.countTasks(602L));
        // The gift with pickup type 2 leaves no row at all, so one gift is stored.
        assertEquals(1, ServiceLocator.get(MyGiftDao.class).getAllGifts().size());
    }

    private static NetGameNotificationInfo netNotice(long targetId, String title) {
        NetGameNotificationInfo info = new NetGameNotificationInfo();
        info.gameId = 1001;
        info.targetId = targetId;
        info.alarmType = 6;
        info.title = title;
        info.getGiftTime = 7000L;
        info.ucId = 42;
        return info;
    }

    @Test
    public void noticesAreStoredOncePerCodeAndNetGameNoticesPerKey() {
        NotificationDao notices = ServiceLocator.get(NotificationDao.class);
        // The url goes to versionName, the first time string to iconUrl and the second long to
        // updateTime, as the reads below show.
        notices.insertIgnore(new GameNotifyInfo(401, 2, "first", "body", 0L, "http://127.0.0.1/n", 0, 1L, 2L, "08:00:00", "09:00:00"));
        // This has the same code 401, so insertIgnore keeps the first row and the title stays
        // 'first'.
        notices.insertIgnore(new GameNotifyInfo(401, 2, "second", "body", 0L, "", 0, 1L, 2L, "", ""));
        notices.insertIgnore(new GameNotifyInfo(402, 1, "other", "body", 0L, "", 0, 0L, 0L, "", ""));
        GameNotifyInfo stored = notices.getByCode(401);
        assertEquals("first", stored.title);
        assertEquals("http://127.0.0.1/n", stored.versionName);
        assertEquals("08:00:00", stored.iconUrl);
        assertEquals(2L, stored.updateTime);
        notices.updateStatusByCode(401, 1);
        // After the update, status 1 matches only 401, and a null type matches any type. With
        // status 0 only 402, which has type 1, remains.
        assertEquals(1, notices.queryByStatusAndType(1, null).size());
        assertEquals(1, notices.queryByStatusAndType(0, 1).size());
        assertEquals(0, notices.queryByStatusAndType(0, 2).size());

        NetGameNotificationDao dao = ServiceLocator.get(NetGameNotificationDao.class);
        // The repeated target 34 with the same fields is stored once, which leaves three rows for
        // user 42 and type 6.
        dao.insertBatch(Arrays.asList(netNotice(12, "a"), netNotice(34, "b"), netNotice(34, "b"), netNotice(56, null)));
        assertEquals(3, dao.listByUcAndType(42, 6).size());
        // Target 56's row, saved with a null title, is found with an empty last key part, and its
        // unset content and typeId read back as empty strings.
        NetGameNotificationInfo empty = dao.getByUniqueKey(1001, 56, 6, 7000L, "");
        assertEquals("", empty.content);
        assertEquals("", empty.typeId);
        assertEquals(0, dao.deleteByTargetIds(" 12, ,34", 6));
        // The id list may hold spaces and empty entries. Targets 12 and 34 are removed, leaving
        // only 56 for game 1001.
        assertEquals(1, dao.listByGameAndType(1001, 6).size());
    }

    @Test
    public void dataPacketsTrafficAndIgnoredUpgradesComeBack() {
        PacketDatabase packets = ServiceLocator.get(PacketDatabase.class);
        packets.saveCachedPacket(new Packet(7, 1001, "cn.example.g1001", "Game", "main.obb", "/sdcard/obb/", "logo", 4096));
        // Saving packet id 7 again replaces its row, so the later size of 8192 is kept.
        packets.saveCachedPacket(new Packet(7, 1001, "cn.example.g1001", "Game", "main.obb", "/sdcard/obb/", "logo", 8192));
        List cached = packets.listCachedPackets();
        assertEquals(1, cached.size());
        Packet packet = (Packet) cached.get(0);
        assertEquals("main.obb", packet.datapkgRootEntries);
        assertEquals("/sdcard/obb/", packet.datapkgInstallPath);
        assertEquals(8192, packet.datapkgFileSize);
        packets.savePacket(packet);
        // Deleting by id 8 matches nothing, while id 7 with the package removes the row that
        // savePacket wrote.
        assertEquals(0, packets.deletePacket(8, "cn.example.g1001"));
        assertEquals(1, packets.deletePacket(7, "cn.example.g1001"));

        NetworkMonitorAppDao traffic = ServiceLocator.get(NetworkMonitorAppDao.class);
        traffic.insert(new NetworkMonitorApp("cn.example.a", 10, 20, 100, 200));
        traffic.insert(new NetworkMonitorApp("cn.example.b", 1, 2, 300, 400));
        // A second insert for cn.example.a replaces its first row, so two apps remain and a reads
        // back 15 and 25.
        traffic.insert(new NetworkMonitorApp("cn.example.a", 15, 25, 100, 500));
        List apps = traffic.queryAll();
        assertEquals(2, apps.size());
        NetworkMonitorApp latest = (NetworkMonitorApp) apps.get(0);
        assertEquals("cn.example.a", latest.pkgName);
        assertEquals(15, latest.wifi);
        assertEquals(25, latest.gprs);
        assertTrue(traffic.deleteByPkg("cn.example.b"));
        // deleteByPkg reports whether a row was removed: true the first time, then false.
        assertFalse(traffic.deleteByPkg("cn.example.b"));

        IgnoreUpgradeDao ignored = ServiceLocator.get(IgnoreUpgradeDao.class);
        ignored.addIgnoredUpgrade("cn.example.a");
        ignored.addIgnoredUpgrade("cn.example.b");
        // Ignored upgrades come back newest first.
        assertEquals(Arrays.asList("cn.example.b", "cn.example.a"), ignored.getIgnoredUpgrades());
        assertEquals(1, ignored.removeIgnoredUpgrade("cn.example.b"));
    }

    private static DownloadRecord record(int gameId, int type, int state, long done, long length) {
        DownloadRecord record = new DownloadRecord();
        record.gameId = gameId;
        record.pkgName = "cn.example.g" + gameId;
        record.appName = "Game " + gameId;
        record.versionName = "1.2";
        record.versionCode = 12;
        record.appUrl = "http://127.0.0.1:18080/apk/" + gameId + ".apk";
        record.type = type;
        record.downloadState = state;
        record.errorState = DownloadRecord.ERROR_STATE_NO_ERROR;
        record.downloadedBytes = done;
        record.fileLength = length;
        return record;
    }

    @Test
    public void downloadRecordsTrackStateAndProgress() {
        DownloadRecordDao dao = ServiceLocator.get(DownloadRecordDao.class);
        // Game 1001 has an app record and a packet record that share its package name, and game
        // 1002 has one completed app record.
        dao.insertRecord(record(1001, DownloadRecord.APP_TYPE, DownloadRecord.STATE_DOWNLOADING, 100, 1000));
        dao.insertRecord(record(1001, DownloadRecord.PACKET_TYPE, DownloadRecord.STATE_INIT, 0, 500));
        dao.insertRecord(record(1002, DownloadRecord.APP_TYPE, DownloadRecord.STATE_COMPLETE, 800, 800));

        // queryRecord by game and package returns the app record, whose fileLength is 1000, and
        // not the packet record.
        DownloadRecord app = dao.queryRecord(1001, "cn.example.g1001");
        assertEquals("Game 1001", app.appName);
        assertEquals("http://127.0.0.1:18080/apk/1001.apk", app.appUrl);
        assertEquals(12, app.versionCode);
        assertEquals(1000, app.fileLength);
        assertEquals(1, dao.getDownloadCount());
        assertEquals(DownloadRecord.STATE_INIT, dao.getInstallState(1001, "cn.example.g1001"));
        assertEquals(2, dao.getRecordsByGameIds(new int[] { 1001, 1002, 1003 }).size());

        // The -1 length leaves fileLength at 1000, while downloadedBytes becomes 600.
        dao.updateGameState(1001, "cn.example.g1001", 600, -1, DownloadRecord.STATE_DOWNLOADING);
        assertEquals(600, dao.queryRecord(1001, "cn.example.g1001").downloadedBytes);
        assertEquals(1000, dao.queryRecord(1001, "cn.example.g1001").fileLength);
        // 1500 is the 1000-byte app plus the 500-byte packet, the fileLength of both of the game's
        // records added together.
        assertEquals(1500, dao.queryGameProgress(1001, "cn.example.g1001").optLong("downloadLength"));
        // The downloading app and the init packet both count as running, and resetRunningTasks
        // pauses both of them.
        assertEquals(2, dao.getDownloadingRecords().size());
        assertEquals(2, dao.resetRunningTasks());
        assertEquals(DownloadRecord.STATE_PAUSE, dao.queryRecord(1001, "cn.example.g1001").downloadState);

        // Both of game 1001's records are deleted, which leaves game 1002's record.
        assertEquals(2, dao.deleteGameRecords(1001, "cn.example.g1001"));
        assertNull(dao.queryRecord(1001, "cn.example.g1001"));
        assertEquals(1, dao.loadRecords().size());
    }

    @Test
    public void statsAndDebugLogsGoThroughTheProviderAndComeBackByPriority() {
        StatResolver stats = ServiceLocator.get(StatResolver.class);
        stats.insertStat(new ChunkInfo(0, "low".getBytes(StandardCharsets.UTF_8), 1, 1000L));
        stats.insertStat(new ChunkInfo(0, "high".getBytes(StandardCharsets.UTF_8), 2, 2000L));
        // Priority 1 returns both rows while priority 2 returns one, so the query keeps rows of at
        // least the given priority.
        assertEquals(2, stats.queryStatsByPriority(1).size());
        List high = stats.queryStatsByPriority(2);
        assertEquals(1, high.size());
        ChunkInfo row = (ChunkInfo) high.get(0);
        assertEquals("high", new String(row.data, StandardCharsets.UTF_8));
        assertEquals(2000L, row.offset);
        // deleteStats, like deleteLogsByIds, takes the ids as a parenthesised list in text, here a
        // single id.
        assertEquals(1, stats.deleteStats("(" + row.index + ")"));
        assertEquals(0, stats.queryStatsByPriority(2).size());

        DebugLogDao logs = ServiceLocator.get(DebugLogDao.class);
        long now = System.currentTimeMillis();
        // This log is two days old, one day before the cutoff used below.
        logs.insertLog(new LargeChunkInfo(0, new byte[] { 1, 2 }, 3, now - 2 * 86400000L));
        logs.insertLog(new LargeChunkInfo(0, new byte[] { 3, 4 }, 3, now));
        assertEquals(2, logs.getAllLogs().size());
        // The cutoff is one day ago, so only the two-day-old log is deleted.
        assertEquals(1, logs.deleteLogsBefore(now - 86400000L));
        LargeChunkInfo kept = (LargeChunkInfo) logs.getAllLogs().get(0);
        assertEquals(now, kept.offset);
        // The constructor's third argument, 3, reads back as size, and the data bytes survive:
        // data[1] is 4.
        assertEquals(3, kept.size);
        assertEquals(4, kept.data[1]);
        assertEquals(1, logs.deleteLogsByIds("(" + kept.id + ")"));
        assertTrue(logs.getAllLogs().isEmpty());
    }
}
