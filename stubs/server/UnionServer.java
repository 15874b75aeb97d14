// Stand-in for the union account/payment server and the publisher server (one sign-in and
// billing service): a small local HTTP server that answers every path the SDK posts to, with
// {"ret":1,"data":{...}} or {"ret":0,"msg":"..."}. Ids, codes, tokens and orders are made from
// each request; its public fields are the service's settings.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UnionServer {
    /** Whether the privacy agreement is shown, and its texts. */
    public volatile boolean showAgreement = true;
    /** Whether orders are paid through the channel (true) or on the H5 pay page. */
    public volatile boolean purchase = true;
    /** 1 asks logged-in users for a contact number. */
    public volatile int contactConfig = 1;
    /** The notice published to logged-in users; null for none. */
    public volatile JSONObject notice;

    private final String appKey;
    private final HttpServer http;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final List<String[]> received = new ArrayList<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private final Random random = new Random();

    public UnionServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies posted to a path, oldest first. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                try {
                    bodies.add(new JSONObject(request[1]));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return bodies;
    }

    /** The code last sent by SMS to this phone. */
    public String verifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(new String[]{path, body});
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            String error = request.has("sign") && !sign(request).equals(request.getString("sign")) ? "sign error" : null;
            JSONObject data = error == null ? answer(path, request) : null;
            if (data == null) {
                answer.put("ret", 0).put("msg", error != null ? error : failure(path));
            } else {
                answer.put("ret", 1).put("data", data);
            }
        } catch (JSONException e) {
            try {
                answer.put("ret", 0).put("msg", "bad request: " + e.getMessage());
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The data for a request, or null when it is refused (see failure). */
    private JSONObject answer(String path, JSONObject r) throws JSONException {
        String user = tokens.get(r.optString("access_token"));
        switch (path) {
            case "/api/v1/user/activate":
                return new JSONObject().put("clientid", r.optString("clientid"));
            case "/api/v1/user/login":
                if (r.optString("open_id").isEmpty() || r.optString("token").isEmpty()) {
                    return null;
                }
                String code = UUID.randomUUID().toString();
                codes.put(code, r.getString("open_id"));
                return new JSONObject().put("code", code);
            case "/api/v1/agent/login": {
                String openId = codes.remove(r.optString("code"));
                if (openId == null) {
                    return null;
                }
                String userId = "u" + md5(openId).substring(0, 10);
                String token = UUID.randomUUID().toString();
                tokens.put(token, userId);
                return new JSONObject().put("user_id", userId).put("user_name", "zk_" + userId)
                        .put("access_token", token).put("cp_userID", r.optString("game_id") + "_" + userId)
                        .put("cp_sessionID", UUID.randomUUID().toString());
            }
            case "/api/v1/agent/login_without_code": {
                String userId = "u" + md5(r.optJSONObject("channel_data").toString()).substring(0, 10);
                return new JSONObject().put("cp_userID", r.optString("game_id") + "_" + userId)
                        .put("cp_sessionID", UUID.randomUUID().toString());
            }
            case "/api/v1/agent/order": {
                if (r.optInt("total_fee") <= 0) {
                    return null;
                }
                String orderNo = "ZK" + r.optString("time") + orderCount.incrementAndGet();
                orders.put(orderNo, r);
                return new JSONObject().put("order_no", orderNo).put("callback_url", "https://api.example/api/v1/agent/notify/" + orderNo);
            }
            case "/api/v1/agent/init":
            case "/api/v1/agent/role":
            case "/api/v1/agent/enter_login_server":
            case "/api/v1/agent/enter_game_server":
                return new JSONObject().put("game_id", r.optString("game_id"));
            case "/api/v1/agreement/get":
                return new JSONObject().put("show", showAgreement).put("main_title", "用户协议与隐私政策")
                        .put("main_content", "请阅读并同意<b>用户协议</b>与<b>隐私政策</b>。")
                        .put("agree_button", "同意").put("disagree_button", "不同意")
                        .put("confirm_content", "不同意将无法进入游戏。").put("review_button", "再次查看")
                        .put("exit_button", "退出游戏");
            case "/api/v1/user/verify_code":
                if (!r.optString("phone").matches("1\\d{10}")) {
                    return null;
                }
                verifyCodes.put(r.getString("phone"), String.format("%06d", random.nextInt(1000000)));
                return new JSONObject().put("phone", r.getString("phone"));
            case "/api/v1/user/contact_config":
                return user == null ? null : new JSONObject().put("show", contactConfig);
            case "/api/v1/user/contact":
                boolean verified = user != null && r.optString("verify_code").equals(verifyCodes.get(r.optString("contact_number")));
                return verified ? new JSONObject().put("user_id", user) : null;
            case "/api/v1/pay/is_purchase":
                return user == null ? null : new JSONObject().put("is_purchase", purchase);
            case "/api/v1/pay/order": {
                JSONObject order = r.optJSONObject("order");
                if (user == null || order == null || !orders.containsKey(order.optString("out_trade_no"))) {
                    return null;
                }
                String zkOrderNo = "V" + order.getString("out_trade_no");
                return new JSONObject().put("zk_orderno", zkOrderNo)
                        .put("signature", md5(zkOrderNo + order.optString("total_charge") + appKey));
            }
            case "/api/v1/notice/config":
                return user == null ? null : notice == null ? new JSONObject() : new JSONObject(notice.toString());
            default:
                return null;
        }
    }

    private String failure(String path) {
        switch (path) {
            case "/api/v1/agent/login":
                return "登录凭证无效";
            case "/api/v1/agent/order":
                return "订单金额无效";
            case "/api/v1/pay/order":
                return "订单不存在";
            case "/api/v1/user/verify_code":
                return "手机号无效";
            case "/api/v1/user/contact":
                return "验证码错误";
            case "/api/v1/user/login":
                return "vivo 账号无效";
            default:
                return path.startsWith("/api/") ? "请先登录" : "no such path " + path;
        }
    }

    /** The SDK's rule: MD5 of the plain fields but sign, sorted by key, then key=APPKEY. */
    private String sign(JSONObject request) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(iterable(request))) {
            Object value = request.get(key);
            if (!key.equals("sign") && !(value instanceof JSONObject) && !(value instanceof org.json.JSONArray)) {
                text.append(key).append('=').append(value).append('&');
            }
        }
        return md5(text.append("key=").append(appKey).toString());
    }

    private static List<String> iterable(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
