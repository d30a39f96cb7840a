// Stand-in for the game-centre API servers (the biz, sys, log, notify, stat and check hosts of
// net/dns/ApiHost) that the request pipeline calls: a plain HTTP server on 127.0.0.1:18080
// (com.sun.net.httpserver) answering every path the operations of net/operation and the local pages call. Answers are
// computed from data.json (six games, categories, gifts, notices) and from what it has been sent
// while it runs (follows, bookings, gift codes, comments, check-ins, avatars); nothing is kept after stop().
// Bodies follow the app's rules: a request body gzipped and/or GameUtil.encrypt-ed is answered the
// same way. /files/<gameId>.apk serves an APK-like file with Content-Length and Range support.
package cn.brivovia.game9.standin;

import cn.brivovia.game9.biz.util.GameUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * JSON calls (/api/..., /combine) take the app's request body {client, data, page} and answer the
 * envelope {id, state{code, msg}, data, page}; /combine answers each item under its alias. The
 * older .html pages take query or form parameters and answer plain JSON.
 */
public final class ApiServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    static final int OK = 2000000;
    static final int BAD_REQUEST = 4000000;
    static final int NOT_FOUND = 4040001;
    static final int UNKNOWN_URI = 4040000;
    static final int ALREADY = 5000014;
    static final int NONE_LEFT = 5000015;

    /** For download tests: a status /files/ answers instead of the file (0: the file). */
    public static volatile int filesStatus;
    /** For download tests: milliseconds between the 4 KiB pieces of a /files/ body (0: all at once). */
    public static volatile int filesPace;

    private static HttpServer server;
    private static ExecutorService executor;
    private static JSONObject data;
    private static final Map<String, Integer> hits = new HashMap<String, Integer>();
    private static final Map<String, List<JSONObject>> uploads = new HashMap<String, List<JSONObject>>();

    private static final Map<Integer, Long> followed = new LinkedHashMap<Integer, Long>();
    private static final List<long[]> followOps = new ArrayList<long[]>();
    private static final Set<String> booked = new LinkedHashSet<String>();
    private static final Map<String, String> gotCodes = new LinkedHashMap<String, String>();
    private static final Map<String, Integer> codesGiven = new HashMap<String, Integer>();
    private static final List<String> shortUrls = new ArrayList<String>();
    private static final List<byte[]> avatars = new ArrayList<byte[]>();
    private static final JSONArray comments = new JSONArray();
    private static JSONObject user;

    private ApiServer() {
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Paging of one call: the requested page in, the page object of the reply out. */
    private static class Call {
        final JSONObject params;
        final JSONObject page;
        JSONObject outPage;

        Call(JSONObject params, JSONObject page) {
            this.params = params == null ? new JSONObject() : params;
            this.page = page;
        }

        JSONArray paged(JSONArray all) throws JSONException {
            int size = page == null ? 0 : page.optInt("size");
            int number = page == null ? 1 : Math.max(1, page.optInt("page", 1));
            if (size <= 0) {
                size = Math.max(1, all.length());
            }
            JSONArray result = new JSONArray();
            for (int i = (number - 1) * size; i < all.length() && i < number * size; i++) {
                result.put(all.get(i));
            }
            outPage = new JSONObject().put("page", number).put("size", size).put("total", all.length());
            return result;
        }
    }

    /** Starts the server (a second call while it runs does nothing); state starts empty. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            data = new JSONObject(new String(readAll(openData()), "UTF-8"));
            user = new JSONObject().put("userName", "玩家10001").put("customAvatar", "").put("level", 2)
                    .put("exp", 120).put("coin", 10).put("upoint", "0").put("checkIn", false).put("checkInDays", 0);
        } catch (JSONException e) {
            throw new IOException("bad data.json", e);
        }
        filesStatus = 0;
        filesPace = 0;
        hits.clear();
        uploads.clear();
        followed.clear();
        followOps.clear();
        booked.clear();
        gotCodes.clear();
        codesGiven.clear();
        shortUrls.clear();
        avatars.clear();
        while (comments.length() > 0) {
            comments.remove(0);
        }
        executor = Executors.newFixedThreadPool(4);
        // the port of a server stopped just before is freed a moment after stop() returns
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (java.net.BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                LockSupport.parkNanos(100000000L);
            }
        }
        server.createContext("/", ApiServer::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** How many requests reached the path since start(). */
    public static synchronized int hits(String path) {
        Integer count = hits.get(path);
        return count == null ? 0 : count;
    }

    /**
     * The parameters of each stat or log upload (uri "client.log.stat" / "client.log.debug") or
     * game report (its path) since start().
     */
    public static synchronized List<JSONObject> received(String uri) {
        List<JSONObject> list = uploads.get(uri);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    private static synchronized void keep(String uri, JSONObject params) {
        if (!uploads.containsKey(uri)) {
            uploads.put(uri, new ArrayList<JSONObject>());
        }
        uploads.get(uri).add(params);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in listening on " + BASE);
    }

    private static InputStream openData() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        if (in != null) {
            return in;
        }
        return new FileInputStream(new File(System.getProperty("standin.data", "stubs/cn/brivovia/game9/standin/data.json")));
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (ApiServer.class) {
            Integer count = hits.get(path);
            hits.put(path, count == null ? 1 : count + 1);
        }
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.startsWith("/s/")) {
                redirect(exchange, path.substring(3));
            } else if (path.equals("/")) {
                send(exchange, 200, "{\"status\":\"ok\"}".getBytes("UTF-8"), "application/json");
            } else if (path.endsWith(".html")) {
                Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
                params.putAll(query(new String(readAll(exchange.getRequestBody()), "UTF-8")));
                JSONObject reply = page(path, params);
                if (reply == null) {
                    send(exchange, 404, new byte[0], "text/plain");
                } else {
                    send(exchange, 200, reply.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
                }
            } else if (path.equals("/combine") || path.startsWith("/api/")) {
                api(exchange, path);
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    private static void api(HttpExchange exchange, String path) throws IOException, JSONException {
        byte[] raw = readAll(exchange.getRequestBody());
        boolean gzip = false;
        boolean encrypted = false;
        String text = null;
        if (isGzip(raw)) {
            text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(raw))), "UTF-8");
            gzip = true;
        } else if (isJson(raw)) {
            text = new String(raw, "UTF-8");
        } else {
            byte[] copy = raw.clone();
            int[] range = GameUtil.unscrambleBytes(copy);
            if (range[1] > 0) {
                byte[] plain = Arrays.copyOfRange(copy, range[0], range[0] + range[1]);
                encrypted = true;
                if (isGzip(plain)) {
                    plain = readAll(new GZIPInputStream(new ByteArrayInputStream(plain)));
                    gzip = true;
                }
                text = new String(plain, "UTF-8");
            }
        }
        if (text == null) {
            send(exchange, 400, new byte[0], "text/plain");
            return;
        }
        text = text.trim();
        JSONObject request = text.length() == 0 ? new JSONObject() : new JSONObject(text);
        JSONObject reply;
        if (path.equals("/combine")) {
            JSONArray items = request.optJSONArray("data");
            if (items == null || items.length() == 0) {
                reply = envelope(BAD_REQUEST, "no combine items", null, null);
            } else {
                JSONObject answers = new JSONObject();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    answers.put(item.optString("alias"), call(item.optString("uri"), item.optJSONObject("params"),
                            item.optJSONObject("page")));
                }
                reply = envelope(OK, "ok", answers, null);
            }
        } else {
            JSONObject params;
            if (!request.has("client")) {
                params = request;
            } else if (request.opt("data") instanceof JSONArray) {
                params = new JSONObject().put("list", request.get("data"));
            } else {
                params = request.optJSONObject("data");
            }
            reply = call(path.substring("/api/".length()), params, request.optJSONObject("page"));
        }
        if (request.has("id")) {
            reply.put("id", request.get("id"));
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        if (gzip) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(out);
            gos.close();
            out = bos.toByteArray();
        }
        if (encrypted) {
            out = GameUtil.encrypt(out);
        }
        send(exchange, 200, out, encrypted || gzip ? "binary/octet-stream" : "application/json; charset=UTF-8");
    }

    private static JSONObject call(String uri, JSONObject params, JSONObject page) throws JSONException {
        Call call = new Call(params, page);
        try {
            Object result;
            synchronized (ApiServer.class) {
                result = answer(uri, call);
            }
            return envelope(OK, "ok", result, call.outPage);
        } catch (Failure f) {
            return envelope(f.code, f.getMessage(), null, null);
        }
    }

    private static JSONObject envelope(int code, String msg, Object result, JSONObject page) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("state", new JSONObject().put("code", code).put("msg", msg));
        if (result != null) {
            reply.put("data", result);
        }
        if (page != null) {
            reply.put("page", page);
        }
        return reply;
    }

    // ------------------------------------------------------------------ JSON calls

    private static Object answer(String uri, Call call) throws JSONException, Failure {
        JSONObject p = call.params;
        long now = System.currentTimeMillis();
        switch (uri) {
            // home page, category and discovery pages
            case "layout.navigation.getNavigationInfo": {
                JSONArray list = new JSONArray();
                JSONArray names = data.getJSONArray("navigation");
                for (int i = 0; i < names.length(); i++) {
                    list.put(new JSONObject().put("name", names.getString(i)));
                }
                return new JSONObject().put("list", list);
            }
            case "op.ad.adm.getActivityAd":
            case "op.ad.adm.getTextPicList": {
                JSONArray adms = new JSONArray();
                JSONArray ads = data.getJSONArray("ads");
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    if (ad.getInt("type") == p.optInt("type")) {
                        adms.put(admJson(ad));
                    }
                }
                return new JSONObject().put("adpId", p.optInt("type")).put("adms", call.paged(adms));
            }
            case "op.ad.adm.getGameList":
            case "op.ad.adm.getEventGameList": {
                boolean events = uri.endsWith("EventGameList");
                JSONArray ids = data.getJSONObject(events ? "events" : "recommend").optJSONArray(p.optString("type"));
                JSONArray list = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject game = gameJson(findGame(ids.getInt(i)));
                    if (events) {
                        game.put("eventinfo", new JSONObject().put("type", "公测").put("title", "开服活动")
                                .put("beginTime", time(now + 86400000L * (i + 1))));
                    } else if (p.optBoolean("hasAdm") || "true".equals(p.optString("hasAdm"))) {
                        game.put("adm", new JSONObject().put("admId", p.optInt("type") * 100 + i)
                                .put("gameId", ids.getInt(i)).put("adWord", "推荐"));
                    }
                    list.put(game);
                }
                return new JSONObject().put("adpId", p.optInt("type")).put("list", call.paged(list));
            }
            case "article.collection.getNewsList":
                return new JSONObject().put("list", call.paged(data.getJSONArray("news")));
            case "game.categoryRank.getGameList": {
                // an empty cateTag (the "all" entry) takes every category
                String cateTag = p.optString("cateTag");
                List<JSONObject> games = new ArrayList<JSONObject>();
                for (JSONObject game : games()) {
                    if (contains(game.getJSONArray("tags"), p.optString("rankTag"))
                            && (cateTag.length() == 0 || cateTag.equals(categoryMark(game.getString("category"))))) {
                        games.add(game);
                    }
                }
                games.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
                JSONArray list = new JSONArray();
                for (JSONObject game : games) {
                    list.put(gameJson(game));
                }
                return new JSONObject().put("rankTag", p.optString("rankTag")).put("list", call.paged(list));
            }
            case "client.basic.getServerInfo":
                return new JSONObject().put("currTime", time(now));
            case "game.category.getInfo":
                return call.paged(data.getJSONArray("categories"));
            case "game.categoryRank.getTagList":
                return call.paged(data.getJSONArray("rankTags"));
            case "layout.discovery.getList": {
                JSONArray list = new JSONArray();
                JSONArray items = data.getJSONArray("discovery");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                    item.put("iconUrl", BASE + item.getString("iconUrl")).put("imageUrl", BASE + item.getString("imageUrl"));
                    list.put(item);
                }
                return new JSONObject().put("list", list);
            }

            // games
            case "game.basic.getGameInfos": {
                JSONObject infos = new JSONObject();
                JSONArray ids = p.optJSONArray("gameIds");
                long since = p.optLong("lastTime");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject game = findGameOrNull(ids.optInt(i));
                    if (game == null) {
                        continue;
                    }
                    int newGifts = giftsSince(game.getInt("id"), since);
                    if (game.getLong("modifyTime") > since || newGifts > 0) {
                        infos.put(String.valueOf(game.getInt("id")), new JSONObject().put("gameId", game.getInt("id"))
                                .put("hasIncrKa", newGifts > 0 ? 1 : 0).put("hasStrategy", 1)
                                .put("modifyTime", time(game.getLong("modifyTime"))));
                    }
                }
                return infos;
            }
            case "game.basic.getUpdatableApps": {
                JSONObject updates = new JSONObject();
                JSONArray list = p.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject installed = list.getJSONObject(i);
                    JSONObject game = findGameByPkg(installed.optString("pkgName"));
                    if (game != null && game.getInt("versionCode") > installed.optInt("versionCode")) {
                        updates.put(game.getString("pkg"), new JSONObject().put("gameId", game.getInt("id"))
                                .put("versionCode", game.getInt("versionCode")).put("versionName", game.getString("versionName"))
                                .put("fileSize", game.getInt("size")).put("downUrl", apkUrl(game)));
                    }
                }
                return updates;
            }
            case "game.basic.getGameIdForPkg": {
                JSONObject ids = new JSONObject();
                JSONArray list = p.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    String pkg = list.getJSONObject(i).optString("pkgName");
                    JSONObject game = findGameByPkg(pkg);
                    if (game != null) {
                        ids.put(pkg, new JSONObject().put("game_id", game.getInt("id")).put("game_name", game.getString("name")));
                    }
                }
                return ids.put("game_id_interval", 86400000L);
            }
            case "game.search.listByPkgName": {
                JSONArray list = new JSONArray();
                for (JSONObject game : games()) {
                    if (game.getString("pkg").equals(p.optString("pkgName"))) {
                        list.put(gameJson(game));
                    }
                }
                return new JSONObject().put("list", call.paged(list));
            }
            case "game.basic.getDetail":
                return new JSONArray().put(gameJson(findGame(p.optInt("gameId"))));
            case "game.forum.getInfo": {
                int id = findGame(p.optInt("gameId")).getInt("id");
                return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("gameId", id)
                        .put("boardUrl", BASE + "/forum/" + id)));
            }
            case "game.basic.getStatus": {
                int id = findGame(p.optInt("gameId")).getInt("id");
                return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("gameId", id)
                        .put("hasForum", 1).put("hasStrategy", 1).put("offFlag", 0)
                        .put("hasKa", giftsSince(id, 0) > 0 ? 1 : 0).put("hasIncrKa", 0)
                        .put("modifyTime", time(findGame(id).getLong("modifyTime")))));
            }
            case "game.database.getInfo":
                return new JSONObject().put("dataUrl", BASE + "/database/" + findGame(p.optInt("gameId")).getInt("id"));
            case "article.strategy": {
                JSONObject game = findGameByPkg(p.optString("apk"));
                if (game == null) {
                    throw new Failure(NOT_FOUND, "no game for " + p.optString("apk"));
                }
                JSONArray strategy = new JSONArray()
                        .put(new JSONObject().put("type", "新手入门").put("iconUrl", BASE + "/files/icon_" + game.getInt("id") + ".png"))
                        .put(new JSONObject().put("type", game.getString("category") + "进阶").put("iconUrl", ""));
                return new JSONObject().put("gameName", game.getString("name")).put("groupType", 1).put("strategy", strategy);
            }
            case "user.comment.addCommentScore": {
                int score = parseInt(p.optString("score"));
                if (score < 1 || score > 5) {
                    throw new Failure(BAD_REQUEST, "score must be 1 to 5");
                }
                findGame(parseInt(p.optString("gameId")));
                comments.put(new JSONObject(p.toString()).put("createTime", time(now)));
                return new JSONObject().put("commentId", comments.length());
            }
            case "game.comment.list": {
                JSONArray list = new JSONArray();
                for (int i = comments.length() - 1; i >= 0; i--) {
                    if (comments.getJSONObject(i).optString("gameId").equals(p.optString("gameId"))) {
                        list.put(comments.getJSONObject(i));
                    }
                }
                return new JSONObject().put("list", call.paged(list));
            }

            // follows
            case "user.follow.followGame":
            case "user.follow.unFollowGame": {
                boolean follow = uri.equals("user.follow.followGame");
                JSONArray ids = p.optJSONArray("gameIds");
                JSONArray results = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    int id = ids.optInt(i);
                    boolean known = findGameOrNull(id) != null;
                    if (known && follow) {
                        followed.put(id, now);
                    } else if (known) {
                        followed.remove(id);
                    }
                    if (known) {
                        followOps.add(new long[] { id, follow ? 1 : 0, now });
                    }
                    results.put(new JSONObject().put("gameId", id).put("isSuccess", known ? 1 : 0));
                }
                return results;
            }
            case "user.follow.getFollowList": {
                JSONArray list = new JSONArray();
                for (Integer id : followed.keySet()) {
                    list.put(followJson(findGame(id), 1));
                }
                return list;
            }
            case "user.follow.getFollowOperationList": {
                long since = p.optLong("lastTime", -1);
                Map<Long, Long> latest = new LinkedHashMap<Long, Long>();
                for (long[] op : followOps) {
                    if (op[2] > since) {
                        latest.remove(op[0]);
                        latest.put(op[0], op[1]);
                    }
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<Long, Long> op : latest.entrySet()) {
                    list.put(followJson(findGame(op.getKey().intValue()), op.getValue().intValue()));
                }
                return list;
            }
            case "game.msg.getFollowMsgList": {
                JSONArray list = new JSONArray();
                JSONArray gifts = data.getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    if (followed.containsKey(gift.getInt("gameId")) && (!p.has("typeId") || p.optInt("typeId") == 1)) {
                        list.put(new JSONObject().put("gameId", gift.getInt("gameId")).put("typeId", 1)
                                .put("title", gift.getString("title")).put("summary", "你关注的游戏有新礼包")
                                .put("targetLocation", "/gift.html?sceneId=" + gift.getString("sceneId")).put("displayTime", ""));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "game.msg.getNetGameInfoList": {
                JSONArray list = new JSONArray();
                JSONArray sent = p.optJSONArray("gameList");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    JSONObject item = sent.optJSONObject(i);
                    JSONObject game = item == null ? null : findGameByPkg(item.optString("pkgName", item.optString("packageName")));
                    if (game != null && contains(game.getJSONArray("tags"), "wyrb")) {
                        list.put(followJson(game, followed.containsKey(game.getInt("id")) ? 1 : 0));
                    }
                }
                return new JSONObject().put("list", list).put("currTime", now);
            }

            // gifts
            case "op.ka.basic.getIncrCount":
                return new JSONObject().put("incrCount", giftsSince(0, parseLong(p.optString("lastTime")))).put("currTime", now);
            case "op.ka.basic.listGot": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> got : gotCodes.entrySet()) {
                    JSONObject gift = findGift(got.getKey());
                    list.put(giftDetail(gift).put("exchangeValid", true)
                            .put("giftCode", new JSONObject().put("giftCode", got.getValue()).toString()));
                }
                return list;
            }
            case "op.ka.basic.listBooked": {
                JSONArray list = new JSONArray();
                for (String sceneId : booked) {
                    list.put(giftDetail(findGift(sceneId)).put("subscribeValid", true));
                }
                return list;
            }
            case "op.ka.basic.list": {
                List<JSONObject> gifts = new ArrayList<JSONObject>();
                JSONArray all = data.getJSONArray("gifts");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject gift = giftItem(all.getJSONObject(i));
                    if ((p.optInt("gameId") <= 0 || gift.getInt("gameId") == p.optInt("gameId"))
                            && (!"code".equals(p.optString("type")) || gift.getInt("remain") > 0)) {
                        gifts.add(gift);
                    }
                }
                if ("hot".equals(p.optString("type"))) {
                    gifts.sort((a, b) -> a.optInt("remain") - b.optInt("remain"));
                }
                return new JSONObject().put("list", call.paged(new JSONArray(gifts)));
            }
            case "op.ka.basic.getDetail": {
                JSONObject gift = findGift(p.optString("sceneId"));
                JSONObject game = findGame(gift.getInt("gameId"));
                return giftItem(gift).put("summary", game.getString("name") + ": " + game.getString("summary"));
            }
            case "game.search.list": {
                JSONArray list = new JSONArray();
                for (JSONObject game : search(p.optString("keyword"))) {
                    list.put(gameJson(game));
                }
                return new JSONObject().put("list", call.paged(list));
            }
            case "article.basic.getDetail": {
                JSONArray news = data.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    if (item.getInt("id") == p.optInt("id")) {
                        JSONObject game = findGame(item.getInt("gameId"));
                        return new JSONObject(item.toString()).put("content", game.getString("name") + ": " + game.getString("summary"));
                    }
                }
                throw new Failure(NOT_FOUND, "no article " + p.optString("id"));
            }
            case "forum.basic.list": {
                List<JSONObject> games = games();
                if (p.optInt("tab") == 2) {
                    games.sort((a, b) -> Long.compare(b.optLong("modifyTime"), a.optLong("modifyTime")));
                } else {
                    games.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
                }
                JSONArray list = new JSONArray();
                for (JSONObject game : games) {
                    if (p.optInt("tab") != 3 || giftsSince(game.getInt("id"), 0) > 0) {
                        list.put(new JSONObject().put("gameId", game.getInt("id")).put("title", game.getString("name"))
                                .put("summary", game.getString("category")).put("boardUrl", BASE + "/forum/" + game.getInt("id")));
                    }
                }
                return new JSONObject().put("list", call.paged(list));
            }
            case "op.activity.list": {
                JSONArray list = new JSONArray();
                if ("prize".equals(p.optString("type"))) {
                    JSONArray privileges = data.getJSONArray("privileges");
                    for (int i = 0; i < privileges.length(); i++) {
                        JSONObject privilege = privileges.getJSONObject(i);
                        list.put(new JSONObject().put("title", privilege.getString("privilegeName"))
                                .put("summary", "Lv" + privilege.getInt("level")));
                    }
                } else if ("score".equals(p.optString("type"))) {
                    list.put(new JSONObject().put("title", user.getString("userName")).put("summary", String.valueOf(user.getInt("coin"))));
                } else {
                    JSONObject events = data.getJSONObject("events");
                    Set<Integer> ids = new LinkedHashSet<Integer>();
                    for (java.util.Iterator<String> keys = events.keys(); keys.hasNext(); ) {
                        JSONArray typeIds = events.getJSONArray(keys.next());
                        for (int i = 0; i < typeIds.length(); i++) {
                            ids.add(typeIds.getInt(i));
                        }
                    }
                    for (Integer id : ids) {
                        JSONObject game = findGame(id);
                        list.put(new JSONObject().put("gameId", id).put("title", game.getString("name"))
                                .put("summary", game.getString("summary")));
                    }
                }
                return new JSONObject().put("list", call.paged(list));
            }
            case "op.ka.msg.bookedUpdateList": {
                JSONArray list = new JSONArray();
                for (String sceneId : booked) {
                    list.put(giftJson(findGift(sceneId)));
                }
                return new JSONObject().put("list", list);
            }
            case "op.ka.activity.get":
            case "op.ka.activity.dredge":
            case "op.ka.activity.register": {
                String sceneId = p.optString("sceneId");
                JSONObject gift = findGift(sceneId);
                if (gotCodes.containsKey(sceneId)) {
                    throw new Failure(ALREADY, "已领取过: " + gotCodes.get(sceneId));
                }
                int given = codesGiven.containsKey(sceneId) ? codesGiven.get(sceneId) : 0;
                if (given >= gift.getInt("codes")) {
                    throw new Failure(NONE_LEFT, "礼包已领完");
                }
                codesGiven.put(sceneId, given + 1);
                String code = "GC" + sceneId + "-" + (given + 1);
                gotCodes.put(sceneId, code);
                booked.remove(sceneId);
                return new JSONObject().put("giftInfo", giftJson(gift)).put("giftCode", code);
            }
            case "op.ka.activity.subscribe": {
                JSONObject gift = findGift(p.optString("sceneId"));
                booked.add(gift.getString("sceneId"));
                return new JSONObject().put("sceneId", p.optString("sceneId")).put("booked", true)
                        .put("getStartTime", gift.getLong("getStartTime")).put("preGetTime", 0)
                        .put("msg", new JSONObject().put("title", gift.getString("title")).put("body", findGame(gift.getInt("gameId")).getString("name")));
            }
            case "op.ka.activity.cancel": {
                for (String sceneId : p.optString("sceneIds").split(",")) {
                    booked.remove(sceneId.trim());
                }
                return new JSONObject().put("sceneIds", p.optString("sceneIds")).put("booked", false);
            }

            // client settings and reports
            case "client.basic.config.list":
                return new JSONObject().put("list", data.getJSONArray("config"));
            case "client.basic.getSplashList":
                return new JSONObject().put("list", new JSONArray());
            case "client.basic.getAboutInfo":
                return new JSONObject().put("list", data.getJSONArray("about"));
            case "client.basic.getShortUrl": {
                String url = p.optString("originalUrl");
                if (url.length() == 0) {
                    throw new Failure(BAD_REQUEST, "no url");
                }
                int index = shortUrls.indexOf(url);
                if (index < 0) {
                    shortUrls.add(url);
                    index = shortUrls.size() - 1;
                }
                return new JSONObject().put("list", new JSONArray().put(BASE + "/s/" + index));
            }
            case "user.privilege.getPrivilegeInfo": {
                JSONArray privileges = new JSONArray();
                JSONArray all = data.getJSONArray("privileges");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("level") <= p.optInt("level")) {
                        privileges.put(all.getJSONObject(i));
                    }
                }
                return new JSONObject().put("level", p.optInt("level")).put("levelName", "Lv" + p.optInt("level"))
                        .put("privileges", privileges);
            }
            case "notify.check":
            case "client.upload.applist":
            case "client.upload.info":
            case "client.upload.launchTime":
            case "client.log.debug":
            case "client.log.stat":
                keep(uri, p);
                return new JSONObject().put("received", hits("/api/" + uri));

            // user centre
            case "user.basic.getUserInfo":
                return new JSONObject().put("basic", new JSONObject().put("userName", user.getString("userName"))
                        .put("customAvatar", user.getString("customAvatar")));
            case "user.basic.getUserLevelInfo":
                return new JSONObject().put("level", user.getInt("level")).put("exp", user.getInt("exp"))
                        .put("levelName", "Lv" + user.getInt("level")).put("nextLevelExpMin", user.getInt("level") * 100)
                        .put("levelUpProgress", user.getInt("exp") % 100);
            case "user.basic.getUserMemberInfo":
                return new JSONObject().put("grade", 0).put("status", 0);
            case "user.account.getCoinInfo":
                return new JSONObject().put("coin", user.getInt("coin"));
            case "user.account.getUpointInfo":
                return new JSONObject().put("upoint", user.getString("upoint"));
            case "user.checkins.getStatus":
                return new JSONObject().put("checkIn", user.getBoolean("checkIn")).put("checkInDays", user.getInt("checkInDays"));
            case "user.checkins.checkIn": {
                if (user.getBoolean("checkIn")) {
                    throw new Failure(ALREADY, "今天已签到");
                }
                user.put("checkIn", true).put("checkInDays", user.getInt("checkInDays") + 1).put("coin", user.getInt("coin") + 5);
                return new JSONObject().put("rewardCoin", 5).put("nextRewardCoin", 5).put("checkInDays", user.getInt("checkInDays"));
            }
            case "user.task.stat":
                return new JSONObject().put("total", 3).put("incompleteCount", user.getBoolean("checkIn") ? 2 : 3);
            case "user.privilege.countUnGot":
                return new JSONObject().put("count", Math.max(0, data.getJSONArray("gifts").length() - gotCodes.size()));
            case "client.action.add":
                user.put("exp", user.getInt("exp") + 10);
                return new JSONObject();
            case "user.basic.updateAvatar": {
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(p.optString("avatar"));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                if (image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
                    throw new Failure(BAD_REQUEST, "头像不是JPEG图片");
                }
                avatars.add(image);
                user.put("customAvatar", BASE + "/files/avatar_" + (avatars.size() - 1) + ".jpg");
                return new JSONObject();
            }
            case "user.basic.updateUserName": {
                String name = p.optString("userName").trim();
                if (name.length() < 2 || name.length() > 16) {
                    throw new Failure(BAD_REQUEST, "昵称需为2到16个字");
                }
                user.put("userName", name);
                return new JSONObject();
            }
            default:
                throw new Failure(UNKNOWN_URI, "unknown uri " + uri);
        }
    }

    // ------------------------------------------------------------------ .html pages

    private static JSONObject page(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/upgrade.html": {
                JSONObject client = data.getJSONObject("client");
                if (client.getInt("versionCode") <= parseInt(q.get("vc"))) {
                    return new JSONObject();
                }
                return new JSONObject().put("url", BASE + "/files/client.apk").put("versionName", client.getString("versionName"))
                        .put("description", client.getString("description")).put("force", client.getBoolean("force"))
                        .put("size", client.getLong("size")).put("uploadTime", client.getString("uploadTime"));
            }
            case "/upgrade_templates.html": {
                int version = data.getJSONObject("template").getInt("version");
                boolean upgrade = version > parseInt(q.get("tv"));
                return new JSONObject().put("upgrade", upgrade).put("url", upgrade ? BASE + "/files/template_" + version + ".zip" : "");
            }
            case "/tpl/android/tclient/evolution/other/report.html":
                keep(path, new JSONObject(q));
                return new JSONObject().put("status", isEmpty(q.get("content")) ? "100001" : "000000");
            case "/tclient.html": {
                // the app's game-id callers send "|" already URL-encoded once
                String params = q.get("params") == null ? "" : q.get("params").replace("%7C", "|");
                if ("1".equals(q.get("key")) && params.startsWith("gid|")) {
                    JSONObject game = findGameOrNull(parseInt(params.substring(4)));
                    return game == null ? new JSONObject() : gameJson(game);
                }
                String keyword = "";
                for (String part : params.split("\\^")) {
                    if (part.startsWith("kwds|")) {
                        keyword = part.substring(5);
                    }
                }
                return new JSONObject().put("column_ary", new JSONArray().put(new JSONObject().put("total", search(keyword).size())));
            }
            case "/tclient/getdatapkginfo.html": {
                JSONArray packets = new JSONArray();
                // "root:name;" pairs: the folders found under the phone's data roots
                String paths = q.get("datapkgInstallPaths") == null ? "" : q.get("datapkgInstallPaths");
                for (String pair : paths.split(";")) {
                    int colon = pair.lastIndexOf(':');
                    JSONObject game = colon < 0 ? null : findGameByPkg(pair.substring(colon + 1));
                    if (game != null) {
                        packets.put(new JSONObject().put("gameId", game.getInt("id")).put("gameName", game.getString("name"))
                                .put("apkpkgId", game.getInt("id")).put("apkpkgName", game.getString("pkg"))
                                .put("datapkgInstallPath", pair.substring(0, colon))
                                .put("datapkgRootEntries", game.getString("pkg")).put("datapkgFileSize", game.getInt("size"))
                                .put("logoImagePath", BASE + "/files/icon_" + game.getInt("id") + ".png"));
                    }
                }
                return new JSONObject().put("datapkgApkpkgs", packets);
            }
            case "/tclient/splashupdate.html": {
                JSONObject splash = new JSONObject(data.getJSONObject("splash").toString());
                return splash.put("img_url", BASE + splash.getString("img_url")).put("background_url", BASE + splash.getString("background_url"));
            }
            case "/tclient/getnoticelist.html": {
                JSONArray list = new JSONArray();
                JSONArray notices = data.getJSONArray("notices");
                long now = System.currentTimeMillis();
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject notice = notices.getJSONObject(i);
                    if (notice.getLong("validEndTime") > now) {
                        list.put(notice);
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "/autocomplete.html": {
                List<JSONObject> found = search(q.get("keyword"));
                JSONArray list = new JSONArray();
                if (found.size() > 0) {
                    list.put(gameJson(found.get(0)));
                }
                for (JSONObject game : found) {
                    list.put(new JSONObject().put("gameid", game.getInt("id")).put("name", game.getString("name")));
                }
                return new JSONObject().put("list", list);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ data

    private static List<JSONObject> games() throws JSONException {
        List<JSONObject> games = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("games");
        for (int i = 0; i < all.length(); i++) {
            games.add(all.getJSONObject(i));
        }
        return games;
    }

    private static JSONObject findGameOrNull(int id) throws JSONException {
        for (JSONObject game : games()) {
            if (game.getInt("id") == id) {
                return game;
            }
        }
        return null;
    }

    private static JSONObject findGame(int id) throws JSONException, Failure {
        JSONObject game = findGameOrNull(id);
        if (game == null) {
            throw new Failure(NOT_FOUND, "no game " + id);
        }
        return game;
    }

    private static JSONObject findGameByPkg(String pkg) throws JSONException {
        for (JSONObject game : games()) {
            if (game.getString("pkg").equals(pkg)) {
                return game;
            }
        }
        return null;
    }

    /** Games whose name, summary or package contains the keyword, hottest first. */
    private static List<JSONObject> search(String keyword) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (isEmpty(keyword)) {
            return found;
        }
        String lower = keyword.toLowerCase();
        for (JSONObject game : games()) {
            if (game.getString("name").contains(keyword) || game.getString("summary").contains(keyword)
                    || game.getString("pkg").toLowerCase().contains(lower)) {
                found.add(game);
            }
        }
        found.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
        return found;
    }

    /** The mark of the category of this name ("" for none). */
    private static String categoryMark(String name) throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("name").equals(name)) {
                return categories.getJSONObject(i).getString("mark");
            }
        }
        return "";
    }

    private static JSONObject findGift(String sceneId) throws JSONException, Failure {
        JSONArray gifts = data.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).getString("sceneId").equals(sceneId)) {
                return gifts.getJSONObject(i);
            }
        }
        throw new Failure(NOT_FOUND, "no gift scene " + sceneId);
    }

    /** Gifts added after the time, of one game (gameId 0: of all games). */
    private static int giftsSince(int gameId, long since) throws JSONException {
        int count = 0;
        JSONArray gifts = data.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if ((gameId == 0 || gift.getInt("gameId") == gameId) && gift.getLong("addTime") > since) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject gameJson(JSONObject g) throws JSONException {
        int id = g.getInt("id");
        JSONObject game = new JSONObject().put("id", id).put("name", g.getString("name")).put("category", g.getString("category"))
                .put("logourl", BASE + "/files/icon_" + id + ".png").put("downtype", 1).put("description", g.getString("summary"))
                .put("avrgScore", g.getString("score")).put("hotValue", String.valueOf(g.getInt("hot"))).put("isFollowEnable", true);
        JSONObject gpkg = new JSONObject().put("id", id).put("packageName", g.getString("pkg"))
                .put("versionCode", g.getInt("versionCode")).put("orgVersionCode", g.getInt("versionCode"))
                .put("versionName", g.getString("versionName")).put("fileSize", g.getInt("size")).put("downUrl", apkUrl(g));
        if (g.has("dataPath")) {
            gpkg.put("dataPkgsField", new JSONArray().put(new JSONObject().put("id", 90000 + id)
                    .put("downUrl", BASE + "/files/data_" + id + ".zip").put("datapkgInstallPath", g.getString("dataPath"))
                    .put("fileSize", dataZip(g).length)));
        }
        return new JSONObject().put("game", game).put("gpkg", gpkg);
    }

    private static String apkUrl(JSONObject game) throws JSONException {
        return BASE + "/files/" + game.getInt("id") + ".apk";
    }

    private static JSONObject admJson(JSONObject ad) throws JSONException {
        JSONObject adm = new JSONObject(ad.toString());
        adm.remove("type");
        adm.put("imageUrl", ad.getString("imageUrl").length() == 0 ? "" : BASE + ad.getString("imageUrl"));
        adm.put("adpId", ad.getInt("type"));
        JSONObject game = findGameOrNull(ad.getInt("gameId"));
        if (game != null) {
            adm.put("gameName", game.getString("name"));
        }
        return adm;
    }

    private static JSONObject followJson(JSONObject game, int type) throws JSONException {
        return new JSONObject().put("gameId", game.getInt("id")).put("gameName", game.getString("name"))
                .put("packageName", game.getString("pkg")).put("logourl", BASE + "/files/icon_" + game.getInt("id") + ".png")
                .put("type", type);
    }

    private static JSONObject giftJson(JSONObject gift) throws JSONException {
        int given = codesGiven.containsKey(gift.getString("sceneId")) ? codesGiven.get(gift.getString("sceneId")) : 0;
        return new JSONObject().put("sceneId", gift.getString("sceneId")).put("gameId", gift.getInt("gameId"))
                .put("title", gift.getString("title")).put("remain", gift.getInt("codes") - given)
                .put("booked", booked.contains(gift.getString("sceneId")));
    }

    /** A gift as the gift pages list it. */
    private static JSONObject giftItem(JSONObject gift) throws JSONException {
        return giftJson(gift).put("name", gift.getString("title")).put("giftName", gift.getString("title"))
                .put("icon", BASE + "/files/icon_" + gift.getInt("gameId") + ".png");
    }

    /** A gift in the nested form of the booked and got lists: id, detail, getInfo and msg. */
    private static JSONObject giftDetail(JSONObject gift) throws JSONException, Failure {
        JSONObject game = findGame(gift.getInt("gameId"));
        JSONObject detail = new JSONObject().put("gameId", gift.getInt("gameId")).put("name", gift.getString("title"))
                .put("body", game.getString("summary")).put("icon", BASE + "/files/icon_" + gift.getInt("gameId") + ".png")
                .put("issueForm", 0).put("state", 0);
        JSONObject getInfo = new JSONObject().put("getStartTime", gift.getLong("getStartTime")).put("preGetTime", 0)
                .put("getStarttime", gift.getLong("getStartTime")).put("getEndtime", 0);
        return new JSONObject().put("id", Long.parseLong(gift.getString("sceneId"))).put("detail", detail).put("getInfo", getInfo)
                .put("msg", new JSONObject().put("title", gift.getString("title")).put("body", game.getString("name")));
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ files

    /**
     * "&lt;gameId&gt;.apk" (size from data.json) and other names (32 KiB; .png names a 1x1 image),
     * honouring "Range: bytes=from-[to]".
     */
    private static void serveFile(HttpExchange exchange, String name) throws IOException, JSONException {
        if (filesStatus != 0) {
            send(exchange, filesStatus, new byte[0], "text/plain");
            return;
        }
        byte[] file;
        if (name.startsWith("avatar_") && name.endsWith(".jpg")) {
            int index = parseInt(name.substring(7, name.length() - 4));
            synchronized (ApiServer.class) {
                file = index >= 0 && index < avatars.size() ? avatars.get(index) : null;
            }
            if (file == null) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            send(exchange, 200, file, "image/jpeg");
            return;
        } else if (name.endsWith(".png")) {
            file = png();
        } else if (name.startsWith("template_") && name.endsWith(".zip")) {
            file = templateZip(name.substring(9, name.length() - 4));
        } else if (name.startsWith("data_") && name.endsWith(".zip")) {
            JSONObject game = findGameOrNull(parseInt(name.substring(5, name.length() - 4)));
            if (game == null || !game.has("dataPath")) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            file = dataZip(game);
        } else {
            int length = 32768;
            if (name.endsWith(".apk") && !name.equals("client.apk")) {
                JSONObject game = findGameOrNull(parseInt(name.substring(0, name.length() - 4)));
                if (game == null) {
                    send(exchange, 404, new byte[0], "text/plain");
                    return;
                }
                length = game.getInt("size");
            }
            file = new byte[length];
            byte[] head = { 'P', 'K', 3, 4 };
            for (int i = 0; i < length; i++) {
                file[i] = i < head.length ? head[i] : (byte) (i * 31 + name.hashCode());
            }
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            long from = parseLong(bounds[0]);
            long to = bounds.length > 1 && bounds[1].length() > 0 ? Math.min(parseLong(bounds[1]), file.length - 1) : file.length - 1;
            if (from >= file.length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                send(exchange, 416, new byte[0], "application/octet-stream");
                return;
            }
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(file, (int) from, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            sendPaced(exchange, 206, part, "application/vnd.android.package-archive");
        } else {
            sendPaced(exchange, 200, file, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
        }
    }

    private static void redirect(HttpExchange exchange, String index) throws IOException {
        String target;
        synchronized (ApiServer.class) {
            int i = parseInt(index);
            target = i >= 0 && i < shortUrls.size() ? shortUrls.get(i) : null;
        }
        if (target == null) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            exchange.getResponseHeaders().set("Location", target);
            send(exchange, 302, new byte[0], "text/plain");
        }
    }

    /**
     * The page template archive: the app's html tree (src/main/html, or -Dstandin.html) with its
     * version entry set to the given version.
     */
    private static byte[] templateZip(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version"));
        zip.write(version.getBytes("US-ASCII"));
        zip.closeEntry();
        File root = new File(System.getProperty("standin.html", "src/main/html"));
        List<File> pending = new ArrayList<File>(Arrays.asList(root.exists() ? root.listFiles() : new File[0]));
        while (!pending.isEmpty()) {
            File f = pending.remove(0);
            String entry = f.getPath().substring(root.getPath().length() + 1).replace(File.separatorChar, '/');
            if (f.isDirectory()) {
                pending.addAll(Arrays.asList(f.listFiles()));
            } else if (!entry.equals("version")) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(readAll(new FileInputStream(f)));
                zip.closeEntry();
            }
        }
        zip.close();
        return out.toByteArray();
    }

    /** A game's data packet: its package's folder holding one main.&lt;versionCode&gt;.&lt;package&gt;.obb of 16 KiB. */
    private static byte[] dataZip(JSONObject game) throws JSONException {
        String pkg = game.getString("pkg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry(pkg + "/main." + game.getInt("versionCode") + "." + pkg + ".obb"));
            byte[] body = new byte[16384];
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) (i * 7);
            }
            zip.write(body);
            zip.closeEntry();
            zip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A 1x1 grey PNG. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(out, "IHDR", new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 8, 0, 0, 0, 0 });
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] { 0, (byte) 0xc0 });
        deflater.finish();
        byte[] buf = new byte[64];
        int len = deflater.deflate(buf);
        deflater.end();
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ------------------------------------------------------------------ helpers

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** send(), in 4 KiB pieces filesPace ms apart when filesPace is set. */
    private static void sendPaced(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        int pace = filesPace;
        if (pace <= 0) {
            send(exchange, status, body, type);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int i = 0; i < body.length; i += 4096) {
                out.write(body, i, Math.min(4096, body.length - i));
                out.flush();
                Thread.sleep(pace);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static boolean isGzip(byte[] bytes) {
        return bytes.length > 2 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b && bytes[2] == 8;
    }

    /** Whether the bytes are empty or a JSON object as they are (not encrypted). */
    private static boolean isJson(byte[] bytes) {
        try {
            String text = new String(bytes, "UTF-8").trim();
            return text.length() == 0 || new JSONObject(text) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
