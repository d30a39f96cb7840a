/*
 * Checks rules of the request layer under Robolectric with the client application. The first test
 * covers which reply codes NetResponse counts as success. The second checks that a combine request
 * without usable items ends in a DataException. The third checks when GetGameIdOperation puts a
 * game id into its Bundle, and the last that BrivoViaRequestService maps each RequestFactory
 * request type to the expected Operation class. Small helpers build the reply JSON text and the
 * requests, so each test only states its inputs and expected results.
 */
package cn.brivovia.game9.net.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.CombineRequest;
import cn.brivovia.game9.model.pojo.CombineRequestInfo;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.service.BrivoViaRequestService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rules of the request layer: reply success codes, combine request checks, the single-match game
 * id rule and the request type table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrivoViaClientApplication.class)
public class NetRulesTest {

    /**
     * Builds a reply with the given state code and a fixed msg; a null data leaves the data key
     * out entirely, which is how the empty case below is made. For example reply(200, "{}") gives
     * {"state":{"code":200,"msg":"m"},"data":{}}.
     */
    private static String reply(int code, String data) {
        return "{\"state\":{\"code\":" + code + ",\"msg\":\"m\"}" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    @Test
    public void onlyTheSuccessCodesWithDataCountAsSuccess() {
        // Each of these three codes, paired with a data object, must count as success.
        for (int code : new int[] { 200, 2000000, 2000001 }) {
            assertTrue(new NetResponse(reply(code, "{}")).isSuccess());
        }
        // A success code with no data key fails isSuccess but passes isSuccessOrEmpty, which
        // separates an empty result from code 5000014 below, where both checks are false.
        NetResponse empty = new NetResponse(reply(2000000, null));
        assertFalse(empty.isSuccess());
        assertTrue(empty.isSuccessOrEmpty());
        NetResponse refused = new NetResponse(reply(5000014, "{}"));
        assertFalse(refused.isSuccess());
        assertFalse(refused.isSuccessOrEmpty());
        // A state object without a code makes getCode return -1.
        assertEquals(-1, new NetResponse("{\"state\":{},\"data\":1}").getCode());

        // Text that is not JSON yields no parsed json and no data and fails both success checks,
        // and the constructor does not throw, since the test goes on past it.
        NetResponse bad = new NetResponse("<html>not json</html>");
        assertNull(bad.getJson());
        assertNull(bad.getData());
        assertFalse(bad.isSuccess());
        assertFalse(bad.isSuccessOrEmpty());
    }

    /**
     * Builds a request of type 10012 at path /combine; the item list is put under
     * server_request_info only when given, so null yields a request with no such key at all.
     */
    private static Request combine(CombineRequestInfo info) {
        Request request = new Request(10012);
        request.setRequestPath("/combine");
        if (info != null) {
            request.put("server_request_info", info);
        }
        return request;
    }

    /**
     * Passes only if UserCenterInfoOperation throws DataException; returning normally or throwing
     * any other exception fails the test, so a crash while parsing does not count as a refusal.
     */
    private static void assertRefused(Request request) {
        try {
            new UserCenterInfoOperation().execute(RuntimeEnvironment.getApplication(), request);
            fail("combine request sent");
        } catch (DataException expected) {
            // refused before any network call
        } catch (Exception other) {
            fail("expected a data error, got " + other);
        }
    }

    @Test
    public void combineRequestsWithoutValidItemsAreRefused() {
        // Three refusals in turn: no info at all, an info whose list is empty, and a single item
        // whose requestParams is not valid JSON even though its alias and URI are set.
        assertRefused(combine(null));
        CombineRequestInfo empty = new CombineRequestInfo();
        empty.combineRequestInfos = new ArrayList();
        assertRefused(combine(empty));
        CombineRequest item = new CombineRequest();
        item.requestAlias = "0";
        item.requestURI = "user.basic.getUserInfo";
        item.requestParams = "{not json";
        CombineRequestInfo badParams = new CombineRequestInfo();
        badParams.combineRequestInfos = new ArrayList();
        badParams.combineRequestInfos.add(item);
        assertRefused(combine(badParams));
    }

    /**
     * Builds a success reply whose data.list holds items game objects with ids 1001, 1002 and so
     * on, plus page.total unless total is negative, and returns what
     * GetGameIdOperation.parseResponse makes of it. For example gameIdReply(1, 1) gives the list
     * [{"game":{"id":1001}}] with page {"total":1}.
     */
    private static Bundle gameIdReply(int total, int items) {
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < items; i++) {
            // The comma goes before every item but the first, which keeps the array valid for any
            // count, zero included.
            list.append(i == 0 ? "" : ",").append("{\"game\":{\"id\":").append(1001 + i).append("}}");
        }
        String json = "{\"state\":{\"code\":2000000},\"data\":{\"list\":" + list + "]}"
                + (total < 0 ? "" : ",\"page\":{\"total\":" + total + "}") + "}";
        return new GetGameIdOperation().parseResponse(new NetResponse(json));
    }

    @Test
    public void aGameIdIsGivenOnlyForASingleMatch() {
        // With a total of 1 and one list item, both count 1 and gameId 1001 are present.
        Bundle single = gameIdReply(1, 1);
        assertEquals(1, single.getInt("count"));
        assertEquals(1001, single.getInt("gameId"));
        Bundle two = gameIdReply(2, 2);
        assertEquals(2, two.getInt("count"));
        assertFalse(two.containsKey("gameId"));
        // A total of 1 with two list items still gives no gameId, so the total alone does not
        // decide it.
        assertFalse(gameIdReply(1, 2).containsKey("gameId"));
        // Without a page block neither count nor gameId is put into the Bundle.
        Bundle noPage = gameIdReply(-1, 1);
        assertFalse(noPage.containsKey("count"));
        assertFalse(noPage.containsKey("gameId"));
    }

    /**
     * Asks a new BrivoViaRequestService for the operation of the request's type and checks its
     * class; the failure message names the type and the operation that was built, so a wrong
     * mapping shows what ran instead.
     */
    private static void assertRuns(Request request, Class<? extends Operation> operation) {
        Operation actual = new BrivoViaRequestService().createOperation(request.getRequestType());
        assertTrue(request.getRequestType() + " runs " + actual, operation.isInstance(actual));
    }

    @Test
    public void eachRequestTypeRunsTheOperationOfItsKeys() {
        // Each line pairs a RequestFactory builder with the Operation class expected for its type;
        // assertRuns reads only the request type, so the argument values just need to produce a
        // request.
        assertRuns(RequestFactory.createGameIdRequest("[]", GameIdParams.RESULT_FULL), GameIdParams.class);
        assertRuns(RequestFactory.createUpdatableAppsRequest("[]"), UpdatableAppsOperation.class);
        assertRuns(RequestFactory.createUpgradeRequest("35", "1"), ClientUpgradeOperation.class);
        assertRuns(RequestFactory.createNoticeListRequest("{}"), NoticeListOperation.class);
        assertRuns(RequestFactory.createSplashUpdateRequest("d"), SplashUpdateParams.class);
        assertRuns(RequestFactory.createAddCommentScoreRequest("1001", "5", "ok", "1.0", "1"), CommentResultCodes.class);
        assertRuns(RequestFactory.createReportRequest("c", "e", "m"), SubmitReportOperation.class);
        assertRuns(RequestFactory.createEvolutionReportRequest("1", "n", "v", "c", "m", "t", "u", "tel", "e"),
                SubmitReportOperation.class);
        assertRuns(RequestFactory.createAutocompleteRequest("k"), AutocompleteParams.class);
        assertRuns(RequestFactory.createUpgradeTemplatesRequest("1"), HtmlTemplateOperation.class);
        assertRuns(RequestFactory.createTClientRequest("1", "gid|1001"), GameRequestKeys.class);
        assertRuns(RequestFactory.createStrategyArticleRequest("a.b"), StrategyArticleOperation.class);
        assertRuns(RequestFactory.createDataPkgInfoRequest("/p"), DataPackageOperation.class);
        assertRuns(RequestFactory.createNetGameInfoListRequest("[]", 1, 0L, "i", "m", 35, "wifi"),
                UploadGameListOperation.class);
        assertRuns(RequestFactory.createDredgeRequest("501"), SceneInfoOperation.class);
        assertRuns(RequestFactory.createRegisterRequest("501", "u", "i"), RegisterGiftOperation.class);
        assertRuns(RequestFactory.createSubscribeRequest("501", "i"), GetGiftOperation.class);
        assertRuns(RequestFactory.createCancelActivityRequest("501", "i"), SceneDataOperation.class);
        assertRuns(RequestFactory.createStatLogRequest("l", "(1)"), StatLogOperation.class);
        assertRuns(RequestFactory.createCombineDefaultRequest(), CategoryRankOperation.class);
        assertRuns(RequestFactory.createSixthPathRequest("http://127.0.0.1:18080"), SendGetOperation.class);
        assertRuns(RequestFactory.createShortUrlRequest("http://a"), ShortUrlOperation.class);
        assertRuns(RequestFactory.createFollowGameRequest("1"), FollowGameOperation.class);
        assertRuns(RequestFactory.createUnfollowGameRequest("1"), UnFollowGameOperation.class);
        assertRuns(RequestFactory.createCombineGidRequest("1001"), GameDetailOperation.class);
        assertRuns(RequestFactory.createNotifyCheckRequest("u", 1, "p"), ReportClientInfoOperation.class);
        assertRuns(RequestFactory.createAppListUploadRequest("[]"), UploadDataOperation.class);
        assertRuns(RequestFactory.createUploadInfoRequest("i", "b", 1), ReportDeviceInfoOperation.class);
        assertRuns(RequestFactory.createLaunchTimeRequest(1L), ReportLaunchOperation.class);
        assertRuns(RequestFactory.createSessionRequest("sid", 60), SessionTimeoutOperation.class);
        assertRuns(RequestFactory.createCombineCachedRequest(), HomePageOperation.class);
        assertRuns(RequestFactory.createSerialCombineRequest(), CheckInOperation.class);
        assertRuns(RequestFactory.createCombineFilterRequest("a.png"), UploadAvatarOperation.class);
        assertRuns(RequestFactory.createCombineGroupRequest("name"), UpdateUserNameOperation.class);
        assertRuns(RequestFactory.createCombineTimedRequest(1L), DiscoveryOperation.class);
        assertRuns(RequestFactory.createAboutInfoRequest(), AboutInfoOperation.class);
    }
}
