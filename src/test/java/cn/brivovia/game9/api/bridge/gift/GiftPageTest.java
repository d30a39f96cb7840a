/*
 * Drives the gift page end to end through PageHost. setUp starts ApiServer and the app, opens the
 * page by name with GameUtil.switchToPage and finds its BrowserTab. Each test then makes bridge
 * calls on that tab and reads the JSON replies. PageHost.callAndWait waits for the reply with the
 * given callback id, so every call in a test uses a distinct id. Stored results are then checked
 * in the GiftDao and MyGiftDao that ServiceLocator hands out, and ApiServer is stopped after every
 * test so the next setUp starts it fresh.
 */
package cn.brivovia.game9.api.bridge.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.db.GiftDao;
import cn.brivovia.game9.model.db.MyGiftDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The gift pages (GiftPage, SubActivity 1029, as GameUtil.switchToPage("gift") opens it): the list
 * from the stand-in, a gift code, booking and unbooking, redeeming and the user's gifts, through
 * the bridge's gift handlers, kept in the local database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class GiftPageTest {
    private BrivoViaClientApplication app;
    private BrowserTab page;

    @Before
    public void setUp() throws Exception {
        // Runs before ApiServer and the app start, so that what PageHost records afterwards
        // belongs to this test alone.
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
        GameUtil.switchToPage("gift", null, null);
        Activity window = PageHost.openStarted();
        // Bridge calls need the tab itself, so it is located in the view tree of the activity
        // PageHost saw start.
        page = PageHost.findTab(window.getWindow().getDecorView());
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void giftsAreListedGotBookedUnbookedRedeemedAndShownAsMine() throws Exception {
        // The first URL the tab loaded must be the gift template page, or the bridge calls below
        // would go to the wrong page.
        assertTrue(PageHost.loaded(page).get(0).endsWith("/html/gift-1.html"));
        // Callback id 1 with type "center" fetches the list; the tests use entry 0 for getting,
        // entry 3 for booking, entry 2 for redeeming and entry 1 for registering.
        JSONArray list = PageHost.api(page, "/api/op.ka.basic.list", new JSONObject().put("type", "center"), 1)
                .getJSONObject("data").getJSONArray("list");
        assertEquals(4, list.length());
        JSONObject first = list.getJSONObject(0);
        JSONObject later = list.getJSONObject(3);
        assertEquals("星海远征新手礼包", first.getString("name"));

        // a gift code, kept on this device while nobody is logged in
        JSONObject got = gift("getGift", first, 2);
        assertTrue(got.getBoolean("result"));
        // The reply nests data twice: the outer object is the handler's reply and the inner one
        // carries giftCode, here built from sceneId 501.
        assertEquals("GC501-1", got.getJSONObject("data").getJSONObject("data").getString("giftCode"));
        // readGiftInfo answers from what was kept on the device, so finding the code there shows
        // getGift stored it and did not only return it.
        assertTrue(PageHost.call(page, "readGiftInfo", new JSONObject().put("sceneId", "501")).contains("GC501-1"));

        // booking the gift that opens later, then unbooking it; the page hears of the change
        PageHost.call(page, "registerEvent", new JSONObject().put("type", "gift_state_changed"));
        assertTrue(gift("subscribeGift", later, 3).getBoolean("result"));
        // The event is delivered asynchronously, so it is polled for rather than asserted at once.
        Requests.await("the gift event", () -> !PageHost.events(page, "gift_state_changed").isEmpty());
        GiftDao booked = ServiceLocator.get(GiftDao.class);
        // The single booked row is entry 3 of the list, whose giftId is 504.
        assertEquals(504, ((BookGiftInfo) booked.getAllGifts().get(0)).giftId);
        JSONArray bookings = PageHost.callAndWait(page, "getSubscribeInfos", new JSONObject(), 4).getJSONArray("data");
        assertEquals(1, bookings.length());
        assertEquals("504", bookings.getJSONObject(0).getString("giftId"));
        assertTrue(gift("unsubscribeGift", later, 5).getBoolean("result"));
        assertEquals(0, booked.getAllGifts().size());
        assertEquals(0, PageHost.callAndWait(page, "getSubscribeInfos", new JSONObject(), 6).getJSONArray("data").length());

        // redeeming another gift
        JSONObject redeemed = gift("dredgeGift", list.getJSONObject(2), 7);
        assertEquals("GC503-1", redeemed.getJSONObject("data").getJSONObject("data").getString("giftCode"));

        // the user's gifts: the stand-in's list merged with the ones kept here, each once
        JSONArray mine = PageHost.callAndWait(page, "getMyGiftInfos", new JSONObject(), 8).getJSONArray("data");
        assertEquals(2, mine.length());
        assertEquals("GC501-1", mine.getJSONObject(0).getJSONObject("giftCode").getString("giftCode"));
        assertEquals("GC503-1", mine.getJSONObject(1).getJSONObject("giftCode").getString("giftCode"));
        assertEquals(2, ((MyGiftDao) ServiceLocator.get(MyGiftDao.class)).getAllGifts().size());

        // registering for a gift with what the user typed in
        JSONObject registered = gift("registerGift", list.getJSONObject(1).put("userInput", "13800000000"), 9);
        assertEquals("GC502-1", registered.getJSONObject("data").getJSONObject("data").getString("giftCode"));
    }

    @Test
    public void refusedGiftCallsCarryTheServersMessageAndKeepNothing() throws Exception {
        // The gift is built by hand, without a list call; sceneId, gameId and name are all the
        // handler gets.
        JSONObject first = new JSONObject().put("sceneId", "501").put("gameId", 1001).put("name", "星海远征新手礼包");
        assertTrue(gift("getGift", first, 1).getBoolean("result"));
        // A second getGift for scene 501 is refused; msg passes on the server's text, which names
        // the code already taken, and data.code holds the server's code.
        JSONObject again = gift("getGift", first, 2);
        assertEquals(false, again.getBoolean("result"));
        assertEquals("已领取过: GC501-1", again.getString("msg"));
        assertEquals("5000014", again.getJSONObject("data").getString("code"));
        // Redeeming a gift that was already taken is also refused, and MyGiftDao still holds only
        // the first row.
        assertEquals(false, gift("dredgeGift", first, 3).getBoolean("result"));
        assertEquals(1, ((MyGiftDao) ServiceLocator.get(MyGiftDao.class)).getAllGifts().size());

        // An unknown scene is refused with the server's message, and no booking row is written.
        JSONObject unknown = gift("subscribeGift", new JSONObject().put("sceneId", "999").put("gameId", 1001), 4);
        assertEquals(false, unknown.getBoolean("result"));
        assertEquals("no gift scene 999", unknown.getString("msg"));
        assertEquals(0, ((GiftDao) ServiceLocator.get(GiftDao.class)).getAllGifts().size());
    }

    @Test
    public void aGiftSearchIsPolledUntilItsAnswerCame() throws Exception {
        // Before any search the result reports status 0.
        assertEquals(0, new JSONObject(PageHost.call(page, "getSearchResult", null)).getInt("status"));
        // The request body goes as a JSON string, holding a gameId filter of 1004 and paging of
        // page 1, size 5.
        PageHost.call(page, "searchGift", new JSONObject().put("url", "/api/op.ka.basic.list")
                .put("data", new JSONObject().put("data", new JSONObject().put("gameId", 1004)).put("page", new JSONObject().put("page", 1).put("size", 5)).toString()));
        // A one-element array lets the lambda hand the parsed reply out to the asserts below.
        JSONObject[] answer = new JSONObject[1];
        Requests.await("the search", () -> {
            try {
                answer[0] = new JSONObject(PageHost.call(page, "getSearchResult", null));
                // Status 1 means the search is still running, so polling stops on any other value;
                // the checked JSON exception is wrapped because the condition cannot throw it.
                return answer[0].getInt("status") != 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Status 2 is the answered state; gameId 1004 matches one gift, scene 503.
        assertEquals(2, answer[0].getInt("status"));
        JSONArray found = answer[0].getJSONObject("result").getJSONObject("data").getJSONArray("list");
        assertEquals(1, found.length());
        assertEquals("503", found.getJSONObject(0).getString("sceneId"));
    }

    /**
     * Every gift handler takes the gift under giftInfo together with a statInfo object, sent empty
     * here.
     */
    private JSONObject gift(String method, JSONObject gift, int callbackId) throws Exception {
        return PageHost.callAndWait(page, method, new JSONObject().put("giftInfo", gift).put("statInfo", new JSONObject()), callbackId);
    }
}
