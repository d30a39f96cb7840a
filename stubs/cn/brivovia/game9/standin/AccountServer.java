// Stand-in for the account sign-in server that biz/account's ApiClient calls: a plain HTTP server on
// 127.0.0.1:18081 (com.sun.net.httpserver) answering the ten services from what it has been sent
// while it runs. Nothing is kept after stop(); no SMS is sent (smsCodeFor gives the issued code).
package cn.brivovia.game9.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

/**
 * Requests are {"service", "data", "client"} posted to /api; replies are {"code", "msg", "data"},
 * code 1 meaning success. Passwords arrive RSA-encrypted with the public key systemConfig sends.
 */
public class AccountServer {
    public static final int PORT = 18081;
    private static final int TIMEOUT_SECONDS = 3600;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByName = new HashMap<String, Account>();
    private final Map<Integer, Account> accountsByUcid = new HashMap<Integer, Account>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> ticketOwners = new HashMap<String, String>();
    private final Map<String, Set<String>> namesByDevice = new HashMap<String, Set<String>>();
    private HttpServer server;
    private KeyPair keyPair;
    private int nextUcid = 100000001;

    private static class Account {
        int ucid;
        String name;
        String password;
        String nickName;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public synchronized void start() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The SMS code last issued to the phone and not used yet, or null. */
    public synchronized String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            JSONObject data = request.optJSONObject("data");
            JSONObject client = request.optJSONObject("client");
            Object result = answer(request.optString("service"), data == null ? new JSONObject() : data,
                    client == null ? new JSONObject() : client);
            reply.put("code", 1).put("msg", "ok").put("data", result);
        } catch (Failure f) {
            put(reply, "code", f.code);
            put(reply, "msg", f.getMessage());
        } catch (JSONException e) {
            put(reply, "code", 10);
            put(reply, "msg", "请求参数错误");
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Object answer(String service, JSONObject data, JSONObject client) throws Failure, JSONException {
        switch (service) {
            case "config.systemConfig":
                return systemConfig();
            case "account.login":
                return login(data, client);
            case "account.ticketLogin":
                return ticketLogin(data);
            case "account.sendSmsCode":
                return sendSmsCode(data);
            case "account.smsCodeLogin":
                return smsCodeLogin(data);
            case "account.register":
                return register(data);
            case "account.changePassword":
                return changePassword(data);
            case "account.qqLogin":
                return qqLogin(data);
            case "account.ucidHistoryByDevice":
                return ucidHistoryByDevice(client);
            case "auth.getCaptcha":
                return new JSONObject().put("img", captchaImage());
            default:
                throw new Failure(10, "未知的服务 " + service);
        }
    }

    private JSONObject systemConfig() throws JSONException {
        JSONObject clientConfig = new JSONObject();
        clientConfig.put("securityKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        clientConfig.put("switch", new JSONArray().put(new JSONObject().put("disableSmsCode", 0).put("disableDeviceVerify", 0)));
        return new JSONObject().put("clientConfig", clientConfig).put("si", token());
    }

    private JSONObject login(JSONObject data, JSONObject client) throws Failure, JSONException {
        String name = data.optString("name");
        String password = decrypt(data.optString("password"));
        Account account = accountsByName.get(name);
        if (account == null || !account.password.equals(password)) {
            throw new Failure(101, "账号或密码错误");
        }
        String device = client.optString("device");
        if (!namesByDevice.containsKey(device)) {
            namesByDevice.put(device, new LinkedHashSet<String>());
        }
        namesByDevice.get(device).add(account.name);
        return session(account).put("isCheckCaptcha", 0);
    }

    private JSONObject ticketLogin(JSONObject data) throws Failure, JSONException {
        String mobile = data.optString("account");
        String ticket = data.optString("ticket");
        if (!mobile.equals(ticketOwners.get(ticket))) {
            throw new Failure(139, "登录凭证已失效，请用短信验证码登录");
        }
        return session(accountsByName.get(mobile));
    }

    private JSONObject sendSmsCode(JSONObject data) throws Failure, JSONException {
        String mobile = data.optString("mobile");
        if (!mobile.matches("\\d{11}")) {
            throw new Failure(10, "手机号码不正确");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject();
    }

    private JSONObject smsCodeLogin(JSONObject data) throws Failure, JSONException {
        String mobile = data.optString("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(data.optString("smsCode"))) {
            throw new Failure(137, "短信验证码错误");
        }
        smsCodes.remove(mobile);
        Account account = accountsByName.get(mobile);
        if (account == null) {
            account = newAccount(mobile, token());
        }
        String ticket = token();
        ticketOwners.put(ticket, mobile);
        return session(account).put("ticket", ticket);
    }

    private JSONObject register(JSONObject data) throws Failure, JSONException {
        String password = decrypt(data.optString("password"));
        if (password.length() < 6 || password.length() > 20) {
            throw new Failure(10, "密码要求6~20位之间");
        }
        String name = data.optString("name");
        if (name.length() > 0 && accountsByName.containsKey(name)) {
            throw new Failure(102, "账号已存在");
        }
        Account account = newAccount(name.length() > 0 ? name : null, password);
        String nickName = data.optString("nickName");
        if (nickName.length() > 0) {
            account.nickName = nickName;
        }
        return session(account).put("isCheckCaptcha", 0);
    }

    private JSONObject changePassword(JSONObject data) throws Failure, JSONException {
        Integer ucid = sessions.get(data.optString("sid"));
        if (ucid == null) {
            throw new Failure(11, "登录已失效，请重新登录");
        }
        Account account = accountsByUcid.get(ucid);
        if (!account.password.equals(decrypt(data.optString("password")))) {
            throw new Failure(101, "原密码错误");
        }
        account.password = decrypt(data.optString("newPassword"));
        return new JSONObject().put("sid", data.optString("sid")).put("timeout", TIMEOUT_SECONDS);
    }

    private JSONObject qqLogin(JSONObject data) throws Failure, JSONException {
        String owner = ticketOwners.get(data.optString("ticket"));
        if (owner == null) {
            String token = data.optString("token");
            if (token.length() == 0) {
                throw new Failure(140, "QQ登录凭证已失效");
            }
            owner = "qq:" + token;
        }
        Account account = accountsByName.get(owner);
        if (account == null) {
            account = newAccount(owner, token());
        }
        String ticket = token();
        ticketOwners.put(ticket, owner);
        return session(account).put("ticket", ticket);
    }

    private JSONObject ucidHistoryByDevice(JSONObject client) throws JSONException {
        JSONArray uids = new JSONArray();
        Set<String> names = namesByDevice.get(client.optString("device"));
        if (names != null) {
            for (String name : names) {
                uids.put(new JSONObject().put("ucid", name).put("password", ""));
            }
        }
        return new JSONObject().put("uids", uids);
    }

    /** A name of null makes the ucid the account's name. */
    private Account newAccount(String name, String password) {
        Account account = new Account();
        account.ucid = nextUcid++;
        account.name = name == null ? String.valueOf(account.ucid) : name;
        account.password = password;
        account.nickName = "用户" + account.ucid;
        accountsByName.put(account.name, account);
        accountsByUcid.put(account.ucid, account);
        return account;
    }

    private JSONObject session(Account account) throws JSONException {
        String sid = token();
        sessions.put(sid, account.ucid);
        return new JSONObject().put("ucid", account.ucid).put("sid", sid).put("timeout", TIMEOUT_SECONDS)
                .put("nickName", account.nickName);
    }

    /** A password that this run's key did not encrypt is refused with 133. */
    private String decrypt(String base64) throws Failure {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), "UTF-8");
        } catch (Exception e) {
            throw new Failure(133, "密码解密失败");
        }
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** A 60x20 grey PNG; this stand-in never asks for a captcha, so the picture carries no code. */
    private String captchaImage() {
        int width = 60;
        int height = 20;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(((x / 6 + y / 5) % 2 == 0) ? 0xc0 : 0x80);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 0, 0, 0, 0});
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
        writeInt(png, body.length);
        byte[] name = type.getBytes();
        png.write(name, 0, 4);
        png.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
