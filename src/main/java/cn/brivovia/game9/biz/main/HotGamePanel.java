/*
 * Drives the home page's hot-game block: a SlideView carousel of ad images above a GridView of at
 * most four games, both filled from the HotGame held in hotGame. onLoadStateChanged hands work to
 * HotGameRefresh. refreshContent turns hotGame into ad and game entries, passing image URLs to
 * HotGameKeywordUpdater and game entries to HotGameListUpdater through ThreadPools.post, while
 * gameMap keeps the current download entries keyed by id and package name. Download and package
 * events subscribed in registerEvents are forwarded to HotGameUpdateTask. Taps on the header, grid
 * and carousel switch pages and send stat fields, and recycle cancels image loads and drops both
 * the IndexPage and event-center registrations.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.main.common.OnTapListener;
import cn.brivovia.game9.biz.main.common.SlideView;
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.main.gamelist.GameListAdapter;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Adm;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.home.GameEntry;
import cn.brivovia.game9.model.parcel.home.HotGame;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessagePump;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotGamePanel extends ViewPanel implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener, OnTapListener,
        cn.brivovia.game9.module.message.MessageListener {
    /**
     * Source data for both the carousel (hotGamePics.adms) and the grid (games); every check below
     * treats a null hotGame as having no content.
     */
    HotGame hotGame;
    /**
     * 广告列表
     */
    private List adItems;
    /**
     * Read in onItemClick to find the stat for a clicked cell; when it is null or shorter than the
     * position, the click is reported with a null stat.
     */
    List gameItems;
    /**
     * Download entries of the games last shown, keyed by GameUtil.joinIdAndText(gameId,
     * packageName); loadGames replaces the whole map on each run, so entries from an earlier list
     * do not linger.
     */
    Map gameMap = new HashMap();
    GridView gameGrid;
    SlideView slideView;
    private View headerLayout;
    GameListAdapter gameAdapter;

    public HotGamePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this panel first, because userInit looks the child views up
        // with findViewById.
        this.inflater.inflate(R.layout.home_page_game_grid_pannel_slide, this);
        userInit();
    }

    private void userInit() {
        this.gameGrid = (GridView) findViewById(R.id.gameGrid);
        this.gameGrid.setOnItemClickListener(this);
        this.slideView = (SlideView) findViewById(R.id.slide_view);
        this.slideView.setmOnImageClickListner(this);
        this.headerLayout = findViewById(R.id.headerLayout);
        GameViewUtils.bindHeader(this.headerLayout, getResources().getString(R.string.editor_recommend), null,
                null, null);
        this.headerLayout.setOnClickListener(this);
        // The adapter starts with createItemList(4) items, the same count loadGames caps the grid
        // at; real entries replace them through setDataList.
        this.gameAdapter = new GameListAdapter(GameViewUtils.createItemList(4), this.inflater, this.context);
        this.gameGrid.setAdapter(this.gameAdapter);
    }

    /**
     * Subscribes this panel to download, package, follow, upgrade-list and sliding-menu events;
     * recycle removes it from all of them again with removeListenerFromAll.
     */
    final void registerEvents() {
        MessagePump eventCenter = BrivoViaClientApplication.getInstance().getEventCenter();
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.addListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_STOP, this);
        eventCenter.addListener(EventType.FOLLOW_STATE_CHANGE, this);
        eventCenter.addListener(EventType.HAS_UPGRADE_APP_LIST, this);
        eventCenter.addListener(EventType.SLIDING_MENU_IS_CLOSED, this);
    }

    @Override
    public void load() {
    }

    @Override
    public void onPanelOffsetChanged(int offset) {
        // Resumes the carousel's auto-slide whenever the panel offset changes; a size change stops
        // it, and a closed sliding menu restarts it in onMessage(Message2).
        this.slideView.startAutoSlide();
    }

    @Override
    public void onPanelSizeChanged(int state) {
        this.slideView.stopAutoSlide();
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public void onLoadStateChanged(int state) {
        // The state value is not inspected: every load-state change schedules a HotGameRefresh
        // through the thread pool.
        ThreadPools.runOnPool(new HotGameRefresh(this));
    }

    @Override
    public void recycle() {
        this.slideView.cancelImageLoads();
        // Drops both registrations this panel holds: the IndexPage hot-game message and every
        // event-center listener added in registerEvents.
        IndexPage.getInstance().unregister(MainMessage.MESSAGE_HOT_GAME, this);
        BrivoViaClientApplication.getInstance().getEventCenter().removeListenerFromAll(this);
    }

    @Override
    public boolean onMessage(Message message) {
        // Handler messages are accepted without being read.
        return true;
    }

    final boolean hasContent() {
        // True only when hotGame exists and has at least one ad or at least one game.
        return (this.hotGame != null) && (hasAds() || hasGames());
    }

    private boolean hasGames() {
        return (this.hotGame != null) && (this.hotGame.games != null) && (this.hotGame.games.size() > 0);
    }

    private boolean hasAds() {
        // Walks the chain hotGame, hotGamePics, adms so that a response missing any level counts
        // as having no ads instead of throwing.
        return (this.hotGame != null) && (this.hotGame.hotGamePics != null) && (this.hotGame.hotGamePics.adms != null)
                && (this.hotGame.hotGamePics.adms.size() > 0);
    }

    final void refreshContent() {
        // Ads and games are loaded independently, so a response carrying only one of them still
        // fills that part.
        if (hasAds()) {
            loadAds();
        }
        if (hasGames()) {
            loadGames();
        }
    }

    private void loadAds() {
        List adms = this.hotGame.hotGamePics.adms;
        int length = adms.size();
        String[] imgUrls = new String[length];
        // imgUrls keeps one slot per adm, but adItems only gets entries for non-null adms; e.g.
        // adms [a, null, b] gives imgUrls [a.url, null, b.url] and two ad items, so the two line
        // up index for index only when no adm is null.
        this.adItems = new ArrayList(length);

        for (int i = 0; i < length; i++) {
            Adm adm = (Adm) adms.get(i);
            if (adm != null) {
                imgUrls[i] = adm.imageUrl;
                // Each ad is wrapped with the "ad_show" event and "sy" source for stat reporting.
                AdStatInfo stat = AdStatInfo.createFromAdm(adm, "ad_show", "sy");
                this.adItems.add(GameEntry.wrap(stat));
            }
        }
        putAdItems(this.slideView, this.adItems);

        // Image URLs go to HotGameKeywordUpdater only after the ad items have been handed to
        // putAdItems.
        ThreadPools.post(new HotGameKeywordUpdater(this, imgUrls));
    }

    private void loadGames() {
        int length = hotGame.games.size();
        if (length > 0) {
            // The grid shows at most four games: a list of 7 is cut to indexes 0 to 3, and null
            // games among those four are skipped, so fewer than four cells can result.
            int size = 4;
            if (length > size) {
                length = size;
            }

            List gameRefs = new ArrayList(length);
            ArrayList gameEntries = new ArrayList(length);
            gameMap = new HashMap();

            for (int i = 0; i < length; i++) {
                Game game = (Game) this.hotGame.games.get(i);
                if (game != null) {
                    AdStatInfo stat = AdStatInfo.createFromGame(game, "ad_show", "sy");
                    gameEntries.add(GameEntry.wrap(stat));

                    // Two GameEntry types meet here: the home-model one wraps the stat for
                    // HotGameListUpdater, while the download-item one, built from the same game
                    // and stat, feeds the adapter and gameMap.
                    cn.brivovia.game9.biz.download.item.GameEntry gameRef = cn.brivovia.game9.biz.download.item.GameEntry.fromGameStat(game, stat);
                    DownloadActionHelper.prepare(gameRef);
                    gameMap.put(GameUtil.joinIdAndText(game.getGameId(), game.getPackageName()), gameRef);
                    gameRefs.add(gameRef);
                }
            }

            // Each entry is prepared singly as it is built, then the whole list goes to prepareAll
            // before the adapter receives it.
            DownloadActionHelper.prepareAll(gameRefs);
            this.gameAdapter.setDataList(gameRefs);
            this.gameAdapter.setStatPage("sy_rmyx");
            this.gameAdapter.setStatParams("index", "sy_rmyx", 3);
            ThreadPools.post(new HotGameListUpdater(this, gameEntries));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headerLayout:
                // The header opens the recommend collection in the "common" tab and logs a
                // get-more stat; its stat position is always "1".
                GameUtil.switchToTabPage("common", 0, "/collection/recommend.html", null);
                StatManager.getInstance().addStat("btn_getmore`sy_rmyx``");
                StatHelper.sendStatFields("index", "rmyx", null, null, "1");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The clicked game is taken from hotGame.games by grid position, not from the adapter;
        // positions beyond the list, or a null game, are ignored.
        if (hasGames() && hotGame != null) {
            if ((hotGame.games != null) && (hotGame.games.size() > position)) {
                Game game = (Game) hotGame.games.get(position);
                if (game != null) {
                    AdStatInfo stat = null;
                    // The stat comes from gameItems at the same position when that list is long
                    // enough; otherwise stat stays null and is still passed to the reporting
                    // calls.
                    if ((this.gameItems != null) && (this.gameItems.size() > position)) {
                        GameEntry item = (GameEntry) this.gameItems.get(position);
                        stat = item.game;
                    }
                    GameViewUtils.reportGameClick("game_detail", game.getGameId(), game.getGameName(), "sy", "rmyx", stat);
                    StatHelper.sendStatFromGameNamed(stat, "ad_click");
                    // Grid stats are sent with position plus 3, so the first grid cell reports
                    // "3".
                    StatHelper.sendStatFields("index", "rmyx", game.getGameIdStr(), null, String.valueOf(position + 3));
                }
            }
        }
    }

    @Override
    public void onMessage(Message2 msg) {
        EventType eventType = msg.type;
        switch (eventType) {
            // Only the sliding-menu-closed event is handled inline; every other event type and its
            // payload go to HotGameUpdateTask on the thread pool.
            case SLIDING_MENU_IS_CLOSED:
                this.slideView.startAutoSlide();
                break;
            default:
                Object object = msg.payload;
                ThreadPools.runOnPool(new HotGameUpdateTask(this, eventType, object));
        }
    }

    @Override
    public void clearData() {
        if (this.gameAdapter != null) {
            // Nothing is discarded: clearData only asks the adapter to redraw its current cells.
            this.gameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTap() {
        // The carousel's current slide picks the ad; e.g. slide 2 reads adms.get(2) and
        // adItems.get(2) and reports position "3".
        int curPosition = this.slideView.getCurrentPosition();
        try {
            if (hasAds()) {
                Adm adm = (Adm) this.hotGame.hotGamePics.adms.get(curPosition);
                String url = adm.url;
                // An ad without a URL does nothing on tap, and no stat is sent.
                if (!TextUtils.isEmpty(url)) {
                    String refer = StatHelper.buildStatUrl(url, "sy", "rmyx", adm.adpId, adm.admId);
                    GameUtil.switchToPage((String) null, (JSONObject) null, refer);
                    StatHelper.sendStatFromGameNamed(((GameEntry) this.adItems.get(curPosition)).game, "ad_click");
                    StatHelper.sendStatFields("index", "rmyxjdt", null, null, String.valueOf(curPosition + 1));
                }
            }
        } catch (IndexOutOfBoundsException ie) {
            // An index past the end of adms or adItems, such as when a null adm left adItems
            // shorter, is logged and the tap is dropped.
            Logger.error(ie);
        }
    }

}
