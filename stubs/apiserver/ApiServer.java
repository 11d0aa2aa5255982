// Stand-in for the app's API server (in-process, for runs and tests on this machine).
package apiserver;

import com.alibaba.fastjson.*;
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.*;

public class ApiServer {
    private static final String BASE = com.priraro.parser.manager.ApiManager.BASE_URL, DIR = "stubs/apiserver/", UTF_8 = "UTF-8";
    private static final ForkJoinPool POOL = new ForkJoinPool(); // daemon threads (the server's too)
    private static ApiServer instance;

    private record Order(String user, JSONObject goods, String channel) {}

    private final JSONObject data = JSON.parseObject(Files.readString(Path.of(DIR + "data.json")).replace("$BASE/", BASE));
    private final Map<String, Long> vipEnd = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Mac mac = Mac.getInstance("HmacSHA256");
    private final HttpServer server;

    public static synchronized ApiServer start() {
        return instance != null ? instance : (instance = POOL.submit(ApiServer::new).join());
    }

    /** Tests only: stops the server; the next start() starts a fresh one. */
    public static synchronized void stop() {
        instance.server.stop(0);
        instance = null;
    }

    private ApiServer() throws Exception {
        mac.init(KeyGenerator.getInstance("HmacSHA256").generateKey());
        var rsa = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        data.getJSONObject("alipay").put("privateKey", Base64.getEncoder().encodeToString(rsa.getEncoded()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BASE).getPort()), 0);
        server.setExecutor(POOL);
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring(1), text = new String(ex.getRequestBody().readAllBytes());
        var p = new HashMap<String, String>();
        for (var kv : (ex.getRequestURI().getRawQuery() + "&" + text).split("&")) {
            p.put(kv.split("=")[0], URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        }
        String no = p.get("orderNo"), type = "application/json; charset=utf-8";
        var o = orders.get(no);
        byte[] out = {};
        if (path.matches("files/\\w+\\.\\w+") && Files.exists(Path.of(DIR + path))) {
            type = URLConnection.guessContentTypeFromName(path);
            out = Files.readAllBytes(Path.of(DIR + path));
        } else if (path.equals("pay") && o != null) {
            type = "text/html; charset=utf-8";
            out = (no + " ¥" + o.goods().get("price") + (paid.contains(no) ? " 已" : " 未") + "支付").getBytes(UTF_8);
        } else if (!path.matches("files/.*|pay")) {
            JSONObject reply = new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok");
            try {
                reply.put("data", route(path, p, no, o));
            } catch (IllegalStateException e) {
                reply.fluentPut("code", 1).put("msg", e.getMessage());
            }
            out = reply.toJSONString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, Map<String, String> p, String no, Order o) {
        String user = p.getOrDefault("account", ""), type = p.get("type"), channel = p.get("channel");
        JSONObject acc = data.getJSONObject("accounts").getJSONObject(user), wx = data.getJSONObject("wechat");
        return switch (path) {
            case "goods" -> new TreeMap<>(data.getJSONObject("goods")).values();
            case "paymodes" -> goods(p) != null ? data.get("payModes") : null;
            case "config/alipay", "config/wechat" -> data.get(path.substring(7));
            case "order" -> {
                var g = goods(p);
                check(acc != null || vipEnd.containsKey(user), "用户不存在");
                check(!(type + channel).contains("faka"), "支付方式无效");
                String id = "VIP" + System.nanoTime(), name = g.getString("name");
                orders.put(id, new Order(user, g, channel));
                yield !type.equals(channel) ? Map.of("payUrl", BASE + "pay?orderNo=" + id) : Base64.getEncoder().encodeToString(
                        JSON.toJSONBytes(Map.of("tradeOrder", id, "tradePrice", g.get("price"), "tradeTitle", name, "tradeBody", name + " VIP会员")));
            }
            case "login" -> {
                check("2".equals(type) || "1".equals(type) && acc != null
                        && Set.of("", acc.get("password")).contains(p.getOrDefault("password", "")), "账号或密码错误");
                long end = vipEnd.merge(user, 0L, Math::max);
                String date = end == 0 ? "未开通" : String.format("%tF", end);
                yield Map.of("account", user, "loginType", Integer.valueOf(type), "avatar", BASE + "files/avatar.png",
                        "nickname", acc != null ? acc.get("nickname") : "游客" + user.replaceAll(".*(?=.{4})", ""),
                        "vip", Map.of("endTime", end, "vipLevel", Long.signum(end), "endDate", date));
            }
            case "wechat/prepay" -> {
                check(o != null && o.channel().equals("wechat") && !paid.contains(no), "订单不存在");
                String nonce = Long.toHexString(new Random().nextLong()), ts = "" + System.currentTimeMillis() / 1000;
                String sign = "appid=" + wx.get("appId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                        + wx.get("partnerId") + "&prepayid=wx" + no + "&timestamp=" + ts;
                yield Map.of("prepayId", "wx" + no, "nonceStr", nonce, "timeStamp", ts,
                        "sign", HexFormat.of().formatHex(mac.doFinal(sign.getBytes())));
            }
            default -> throw new IllegalStateException(path.equals("activate") ? "激活码无效" : "接口不存在");
        };
    }

    /** Tests only: pays the order, extending its buyer's VIP. */
    public synchronized void markPaid(String orderNo) {
        var o = Optional.ofNullable(orders.get(orderNo)).orElseThrow(IllegalArgumentException::new);
        var g = o.goods();
        long days = g.getIntValue("days") + new Random().nextInt(g.getIntValue("minDays"), g.getIntValue("maxDays") + 1);
        paid.add(orderNo);
        vipEnd.put(o.user(), Math.max(System.currentTimeMillis(), vipEnd.getOrDefault(o.user(), 0L)) + days * 86_400_000L);
    }

    private JSONObject goods(Map<String, String> p) {
        var g = data.getJSONObject("goods").getJSONObject(p.get("goodsId"));
        check(g != null, "商品不存在");
        return g;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new IllegalStateException(msg);
        }
    }
}
