// Stands in for the app's own API server (its API, H5 and welfare hosts): a small HTTP server on the
// loopback address that answers the app's endpoints from catalog.json and keeps each visitor's state
// (wallet, unlocks, favourites, history, reservations, welfare tasks, orders) in memory while it runs.
// Every answer is wrapped as {"code":0,"msg":..,"body":..}; a refusal has a non-zero code and no body.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

public final class ApiStubServer {
    private static final Gson GSON = new Gson();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /** An MP4 file-type box only: enough bytes for a player stand-in to open. */
    private static final byte[] VIDEO = Base64.getDecoder().decode("AAAAGGZ0eXBpc29tAAACAGlzb21tcDQx");
    private static final int GOOGLE_PLAY = 36;
    private static final int PAYPAL = 45;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-stub");
        t.setDaemon(true);
        return t;
    });
    private final JsonObject cat;
    private final Map<String, JsonObject> series = new LinkedHashMap<>();
    private final Map<String, Visitor> visitors = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Map<String, String>> lastSeen = new HashMap<>();
    private int seq;

    /** What the server knows about one visitor, keyed by the account name the app sends as usr. */
    private static final class Visitor {
        final String name;
        final String token = UUID.randomUUID().toString().replace("-", "");
        int coins, bonus, rewards, vip;
        String email = "", pushToken = "";
        final Map<String, Set<Integer>> unlocked = new HashMap<>();
        final LinkedHashMap<String, Long> collected = new LinkedHashMap<>();
        final Set<String> favored = new HashSet<>();
        final LinkedHashMap<String, long[]> history = new LinkedHashMap<>(); // series -> {order, time}
        final LinkedHashMap<String, String> reserved = new LinkedHashMap<>(); // series -> reservation id
        final Map<String, int[]> tasks = new HashMap<>(); // task -> {progress, status 0 doing/1 done/2 drawn}
        final Map<String, JsonObject> orders = new LinkedHashMap<>();
        final Map<String, Integer> shown = new HashMap<>();

        Visitor(String name) {
            this.name = name;
        }
    }

    /** A refusal: answered with HTTP 200 and the wrapper's code and msg, as the app reads it. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ApiStubServer() throws IOException {
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/apiserver/catalog.json")) {
            if (in == null) throw new IOException("catalog /apiserver/catalog.json not on the class path");
            cat = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : cat.getAsJsonArray("series")) series.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static ApiStubServer start() {
        try {
            ApiStubServer s = new ApiStubServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The push token last uploaded for a visitor ("" when none), as a check for tests. */
    public synchronized String pushToken(String usr) {
        Visitor v = visitors.get(usr);
        return v == null ? "" : v.pushToken;
    }

    /** Publishes one of the catalogue's prepared positions ("drafts"), as the operator would: pos_list serves it first from now on. */
    public synchronized void publishPosition(String id) {
        JsonArray live = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("drafts")) if (str(e.getAsJsonObject(), "id").equals(id)) live.add(e);
        live.addAll(cat.getAsJsonArray("positions"));
        cat.add("positions", live);
    }

    /** Parameters and headers (names in lower case) of the last request to a path, or null; a check for tests. */
    public synchronized Map<String, String> lastRequest(String path) {
        return lastSeen.get(path);
    }

    /** Sets the variant the A/B config answers for a key. */
    public synchronized void abVariant(String key, String variant) {
        cat.getAsJsonObject("ab").addProperty(key, variant);
    }

    /** Serves the splash scenes' sources as AppLovin MAX app-open ads instead of AdMob (a test's switch). */
    public synchronized void maxSplash() {
        for (JsonElement e : cat.getAsJsonArray("ads"))
            for (JsonElement s : e.getAsJsonObject().getAsJsonObject("placement").getAsJsonArray("ad_sources"))
                if (str(s.getAsJsonObject(), "ad_type").equals("splash")) s.getAsJsonObject().addProperty("platform", "max");
    }

    /** A test's switch: the ad strategy also serves the welfare page's H5 ad scene (welfare_website_ad), one H5 page at {@code url} viewed {@code seconds} (0, none set). */
    public synchronized void websiteAd(String url, int seconds) {
        cat.getAsJsonArray("ads").add(o("scene", "welfare_website_ad", "placement", o("id", "p6", "scene", "welfare_website_ad",
                "ad_sources", arr(o("id", "s6", "platform", "H5", "ad_type", "H5", "web_url", url, "website_view_time", seconds)))));
    }

    /** A test's switch: app_init offers an upgrade of this type ("suggested" or "forced"), title, message and button text. */
    public synchronized void upgradeCheck(String type, String title, String message, String confirmText) {
        cat.getAsJsonObject("config").add("upgrade_check", o("type", type, "title", title, "message", message, "confirm_text", confirmText));
    }

    private boolean oldCashier;

    /** A test's switch: the cashier endpoints answer the old cashier (cashier_type "old_cashier") while on. */
    public synchronized void oldCashier(boolean on) {
        oldCashier = on;
    }

    private int vipPageSize;

    /** A test's switch: the VIP series list (vipcenter/more) answers pages of {@code size} series from now on, whatever size the app asks. */
    public synchronized void vipPageSize(int size) {
        vipPageSize = size;
    }

    /** A test's switch: a visitor's wallet holds {@code coins} coins and no bonus from now on (one who has spent most of them). */
    public synchronized void coins(String usr, int coins) {
        Visitor v = visitors.computeIfAbsent(usr, Visitor::new);
        v.coins = coins;
        v.bonus = 0;
    }

    /** A test's switch: a visitor's wallet answers this VIP status from now on (1 a member, 2 a membership that ran out). */
    public synchronized void vip(String usr, int status) {
        visitors.computeIfAbsent(usr, Visitor::new).vip = status;
    }

    /** The PayPal client metadata id sent with a visitor's orders, newest last, as a check for tests. */
    public synchronized List<String> orderCmids(String usr) {
        List<String> l = new ArrayList<>();
        Visitor v = visitors.get(usr);
        if (v != null) for (JsonObject order : v.orders.values()) l.add(str(order, "cmid"));
        return l;
    }

    private final Set<String> held = ConcurrentHashMap.newKeySet();

    /** A test's switch: while on, requests to a path wait unanswered, as over a slow network. */
    public void hold(String path, boolean on) {
        if (on) held.add(path); else held.remove(path);
    }

    public static void main(String[] args) {
        ApiStubServer s = start();
        System.out.println(s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (held.contains(path)) LockSupport.parkNanos(20_000_000);
            Map<String, String> p = params(ex);
            Map<String, String> seen = new HashMap<>(p);
            ex.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
            synchronized (this) {
                lastSeen.put(path, seen);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            if (path.startsWith("/cover/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.endsWith(".svg")) {
                send(ex, 200, "image/svg+xml", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\">"
                        + "<rect width=\"24\" height=\"24\" fill=\"#e33\"/></svg>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/video/")) {
                send(ex, video(path, p) ? 200 : 403, "video/mp4", VIDEO);
            } else if (path.endsWith(".html")) {
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                        + "</title></head><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject out = new JsonObject();
                try {
                    Object body;
                    synchronized (this) {
                        body = route(path, p, base);
                    }
                    if (body == null) {
                        send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    out.addProperty("code", 0);
                    out.addProperty("msg", "ok");
                    out.add("body", tree(body));
                } catch (Fail f) {
                    out.addProperty("code", f.code);
                    out.addProperty("msg", f.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** Query string and form or JSON body, merged; request signatures are not checked. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    private Object route(String path, Map<String, String> p, String base) {
        Visitor v = visitor(p);
        JsonObject cfg = cat.getAsJsonObject("config");
        return switch (path) {
            // start-up and settings
            case "/shorts/open/app_init" -> o("popup_rule_list", cfg.get("rating_scenes"), "sign_up_bonus_coins", num(cfg, "new_visitor_coins"),
                    "fb_login_switch", cfg.get("fb_login_switch"), "version_switch", false, "inapp_message_enable", 0, "firebase_upload_enable", false,
                    "upgrade_check", cfg.get("upgrade_check")); // the catalogue's upgrade prompt (type "suggested" or "forced"), none by default
            case "/shorts/open/pre_check" -> o("show_privacy_popup", cfg.get("show_privacy_popup"));
            case "/shorts/open/multi_language/display_language" -> o("languages", cat.get("languages"));
            case "/shorts/open/login_config" -> o("email_bind_bonus", num(cfg, "email_bind_bonus"), "user_name", v.name,
                    "has_email", v.email.isEmpty() ? 0 : 1, "limit_count", 0);
            case "/shorts/open/email_fill" -> {
                String email = p.getOrDefault("email", "");
                if (!email.contains("@")) throw new Fail(1, "invalid email");
                if (v.email.isEmpty()) v.bonus += num(cfg, "email_bind_bonus");
                v.email = email;
                yield o("has_email", 1);
            }
            case "/shorts/open/user/recovery_status" -> o("status", 0, "expire_time", 0, "vip_status", 0, "gift_day", 0);
            case "/user/open/ab/config" -> {
                JsonArray items = new JsonArray();
                for (String k : p.getOrDefault("ab_keys", "").split(",")) {
                    JsonElement variant = cat.getAsJsonObject("ab").get(k.trim());
                    if (variant != null) items.add(o("ab_key", k.trim(), "variant", variant));
                }
                yield o("items", items);
            }
            case "/user/open/get_visitor" -> {
                String device = p.getOrDefault("device_no", "");
                Visitor known = device.isEmpty() ? null : visitors.get(devices.get(device));
                yield account(known != null ? known : newVisitor(device));
            }
            case "/user/open/logoff" -> {
                visitors.remove(v.name);
                String device = null;
                for (Map.Entry<String, String> e : devices.entrySet()) if (e.getValue().equals(v.name)) device = e.getKey();
                yield account(newVisitor(device == null ? "" : device));
            }
            case "/push/open/token" -> {
                v.pushToken = p.getOrDefault("device_token", "");
                yield o("device_token", v.pushToken);
            }
            case "/actions/open/mine" -> o("feedback_count", 0);
            // home, feeds and lists
            case "/shorts/open/nav" -> o("list", cat.get("channels"));
            case "/shorts/open/frequency/list" -> {
                List<JsonObject> secs = new ArrayList<>();
                for (JsonElement e : cat.getAsJsonArray("sections")) {
                    if (str(e.getAsJsonObject(), "channel").equals(p.get("frequency_id"))) secs.add(e.getAsJsonObject());
                }
                int size = num(p, "page_size", 10), page = Math.max(1, num(p, "page_num", 1));
                JsonArray data = new JsonArray();
                for (JsonObject s : slice(secs, (page - 1) * size, size)) data.add(section(s, v, base));
                yield o("data", data, "page", pageInfo(page, size, secs.size()), "feed", "", "section_cursor", "", "cover_tag_conf", new JsonArray());
            }
            case "/shorts/open/section" -> {
                JsonObject sec = null;
                for (JsonElement e : cat.getAsJsonArray("sections")) {
                    if (str(e.getAsJsonObject(), "id").equals(p.get("section_id"))) sec = e.getAsJsonObject();
                }
                if (sec == null) throw new Fail(1, "no such section");
                List<JsonObject> all = ids(sec.getAsJsonArray("series"));
                int size = num(p, "page_size", 10), page = Math.max(1, num(p, "page_num", 1));
                yield o("page", pageInfo(page, size, all.size()), "short_plays", list(slice(all, (page - 1) * size, size), v, base));
            }
            case "/shorts/open/for_you" -> {
                List<JsonObject> all = byHot(series.values());
                int from = num(p, "feed", 0) % all.size(), next = (from + 3) % all.size();
                JsonArray plays = new JsonArray();
                for (JsonObject s : slice(all, from, 3)) plays.add(series(s, v, base, 1, num(s, "episodes")));
                yield o("data", arr(o("id", "for_you", "short_plays", plays)), "feed", String.valueOf(next), "section_cursor", "");
            }
            case "/shorts/open/category_channel/page", "/shorts/open/tag_aggregate/page" -> {
                String tag = p.containsKey("content_tag") ? p.get("content_tag") : p.get("tag");
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject s : series.values()) if ((tag == null || tag.isEmpty() || tags(s).contains(tag)) && !s.has("upcoming_days")) all.add(s);
                if ("hot".equals(p.get("sort_field"))) all = byHot(all);
                if ("new".equals(p.get("sort_field"))) all.sort(Comparator.comparing((JsonObject s) -> str(s, "id")).reversed());
                int from = num(p, "cursor", 0), size = num(p, "page_size", 20);
                boolean more = from + size < all.size();
                yield o("short_plays", list(slice(all, from, size), v, base), "title", tag == null ? "" : tag,
                        "next_cursor", more ? String.valueOf(from + size) : "", "has_more", more);
            }
            case "/shorts/open/vipcenter/more" -> {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject s : series.values()) if (s.has("vip") && s.get("vip").getAsBoolean()) all.add(s);
                int from = num(p, "cursor", 0), size = vipPageSize > 0 ? vipPageSize : num(p, "page_size", 10);
                boolean more = from + size < all.size();
                yield o("page", o("next_cursor", more ? String.valueOf(from + size) : "", "has_more", more),
                        "list", list(slice(all, from, size), v, base));
            }
            case "/shorts/open/short_play/episode_list" -> {
                JsonObject s = find(p.get("short_play_id"));
                yield series(s, v, base, num(p, "start_order", 1), num(p, "end_order", num(s, "episodes")));
            }
            // search
            case "/shorts/open/search/hot_search" -> {
                JsonArray words = new JsonArray();
                for (JsonObject s : slice(byHot(series.values()), 0, num(p, "limit", 5))) {
                    words.add(o("keyword", str(s, "name"), "short_play_id", Long.parseLong(str(s, "id"))));
                }
                yield o("hot_search_list", words);
            }
            case "/shorts/open/search/entry" -> o("recommend_plays", list(slice(byHot(series.values()), 0, 6), v, base));
            case "/shorts/open/search/suggest" -> o("suggestions", list(slice(search(p.get("keyword")), 0, 10), v, base));
            case "/shorts/open/search/result" -> {
                List<JsonObject> found = search(p.get("keyword"));
                int size = num(p, "page_size", 10), page = Math.max(1, num(p, "page_num", 1));
                JsonArray results = list(slice(found, (page - 1) * size, size), v, base);
                String kw = p.getOrDefault("keyword", "").toLowerCase();
                for (JsonElement e : results) {
                    int at = str(e.getAsJsonObject(), "short_play_name").toLowerCase().indexOf(kw);
                    if (at >= 0 && !kw.isEmpty()) e.getAsJsonObject().add("short_play_name_highlight", arr(o("start", at, "end", at + kw.length())));
                }
                yield o("page", pageInfo(page, size, found.size()), "results", results,
                        "guess_plays", found.isEmpty() ? list(slice(byHot(series.values()), 0, 3), v, base) : new JsonArray(), "is_code", false);
            }
            // favourites, collections, history, reservations
            case "/user/open/actions/collect" -> {
                String id = str(find(p.get("resource_id")), "id");
                v.collected.remove(id);
                v.collected.put(id, System.currentTimeMillis());
                yield o("collected", true);
            }
            case "/user/open/actions/collect/delete" -> o("collected", v.collected.remove(p.getOrDefault("resource_id", "")) == null);
            case "/user/open/short_play/collect/list/delete" -> {
                for (String id : p.getOrDefault("resource_ids", "").split(",")) v.collected.remove(id);
                yield o("collect_count", v.collected.size());
            }
            case "/user/open/actions/favor" -> {
                find(p.get("resource_id"));
                yield o("favored", v.favored.add(p.getOrDefault("action_resource_id", "")));
            }
            case "/user/open/actions/favor/delete" -> o("favored", !v.favored.remove(p.getOrDefault("action_resource_id", "")));
            case "/shorts/open/shelf/collection" -> {
                List<String> ids = newestFirst(v.collected.keySet());
                yield historyPage(ids, p.get("last_id"), num(p, "size", 20), v, base);
            }
            case "/user/open/view/history" -> historyPage(newestFirst(v.history.keySet()), p.get("last_id"), num(p, "page_size", 10), v, base);
            case "/user/open/view/batch_history" -> {
                JsonArray plays = new JsonArray();
                for (String id : slice(newestFirst(v.history.keySet()), 0, num(p, "page_size", 500))) {
                    long[] h = v.history.get(id);
                    plays.add(o("short_play_id", id, "episode_id", episodeId(id, (int) h[0]), "episode_order", h[0], "view_time", h[1]));
                }
                yield o("short_plays", plays);
            }
            case "/user/open/view/delete_history" -> {
                for (String id : p.getOrDefault("short_play_ids", "").split(",")) v.history.remove(id);
                yield o("count", v.history.size());
            }
            case "/actions/open/reservation/create" -> {
                String id = str(find(p.get("short_play_id")), "id");
                v.reserved.putIfAbsent(id, "r" + ++seq);
                yield o("reservation_id", v.reserved.get(id));
            }
            case "/actions/open/reservation/cancel" -> o("removed", v.reserved.remove(p.getOrDefault("short_play_id", "")) != null);
            case "/actions/open/reservation/delete" -> {
                for (String id : p.getOrDefault("short_play_ids", "").split(",")) v.reserved.remove(id);
                yield o("count", v.reserved.size());
            }
            case "/shorts/open/reservation/my_list" -> {
                List<String> ids = newestFirst(v.reserved.keySet());
                List<String> rids = new ArrayList<>();
                for (String id : ids) rids.add(v.reserved.get(id));
                int from = rids.indexOf(p.getOrDefault("last_id", "")) + 1, size = num(p, "page_size", 20);
                JsonArray items = new JsonArray();
                for (String id : slice(ids, from, size)) items.add(o("reservation_id", v.reserved.get(id), "short_play_info", series(series.get(id), v, base, 1, 0)));
                boolean more = from + size < ids.size();
                yield o("list", items, "last_id", items.isEmpty() ? "" : rids.get(from + items.size() - 1), "has_more", more);
            }
            // unlocking
            case "/shorts/open/short_play/unlock" -> {
                JsonObject s = find(p.get("short_play_id"));
                int from = num(p, "start_order", 1), to = Math.min(num(p, "end_order", from), num(s, "episodes")), cost = 0, status;
                for (int k = from; k <= to; k++) if (!open(s, v, k)) cost += num(s, "price");
                if (cost == 0) {
                    status = 2;
                } else if (cost > v.coins + v.bonus) {
                    status = 3;
                } else if (!"1".equals(p.get("buy"))) {
                    status = 1;
                } else {
                    int fromBonus = Math.min(v.bonus, cost);
                    v.bonus -= fromBonus;
                    v.coins -= cost - fromBonus;
                    for (int k = from; k <= to; k++) v.unlocked.computeIfAbsent(str(s, "id"), x -> new HashSet<>()).add(k);
                    status = 2;
                }
                yield o("buy_status", status, "start_buy_order", from, "end_buy_order", to, "target_coin", cost, "target_bonus", 0,
                        "wallet", o("coin_count", v.coins, "bonus_count", v.bonus), "target_ep_info", status == 2 ? episode(s, v, base, from) : null);
            }
            case "/shorts/open/short_play/ad_unlock" -> {
                JsonObject s = find(p.get("short_play_id"));
                int k = num(p, "episode_order", num(p, "start_order", 1));
                // The ad network's server-side reward callback is not modelled: the ad unlock itself reports the reward.
                if (!open(s, v, k)) {
                    v.unlocked.computeIfAbsent(str(s, "id"), x -> new HashSet<>()).add(k);
                }
                yield o("buy_status", 2, "start_buy_order", k, "end_buy_order", k, "target_coin", 0, "target_bonus", 0,
                        "wallet", o("coin_count", v.coins, "bonus_count", v.bonus), "target_ep_info", episode(s, v, base, k));
            }
            // welfare
            case "/welfare/open/ad/reward" -> {
                if (p.getOrDefault("strategy_id", "").isEmpty()) throw new Fail(1, "missing strategy_id");
                v.rewards++;
                yield o("type", "unlock", "unlock_episode_count", 1, "bonus_amount", 0, "bonus_expire_days", 0);
            }
            case "/welfare/open/task/list" -> {
                JsonArray mods = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    mods.add(o("task_id", str(t, "task_id"), "type", str(t, "type"), "sub_type", str(t, "sub_type"), "status", task(v, t)[1],
                            "gift_conf", arr(o("gift_type", str(t, "gift_type"), "count", num(t, "count")))));
                }
                yield o("new_module", mods);
            }
            case "/welfare/open/task/report" -> {
                JsonObject t = null;
                for (JsonElement e : cat.getAsJsonArray("tasks")) {
                    JsonObject c = e.getAsJsonObject();
                    if (str(c, "task_id").equals(p.get("task_id")) || str(c, "sub_type").equals(p.get("action_type"))) t = c;
                }
                if (t == null) throw new Fail(1, "no such task");
                int[] st = task(v, t);
                if (st[1] == 0 && ++st[0] >= num(t, "target")) st[1] = 1;
                yield o("task_id", str(t, "task_id"), "progress", st[0], "status", 0); // 0: report accepted (the app's reading); the task's own state is in the task list
            }
            case "/welfare/open/task/draw" -> {
                JsonObject t = null;
                for (JsonElement e : cat.getAsJsonArray("tasks")) if (str(e.getAsJsonObject(), "task_id").equals(p.get("task_id"))) t = e.getAsJsonObject();
                if (t == null) throw new Fail(1, "no such task");
                int[] st = task(v, t);
                if (st[1] != 1) throw new Fail(2, st[1] == 2 ? "reward already drawn" : "task not finished");
                st[1] = 2;
                if ("coin".equals(str(t, "gift_type"))) v.coins += num(t, "count"); else v.bonus += num(t, "count");
                yield o("coin_count", v.coins, "bonus_count", v.bonus);
            }
            case "/welfare/open/task/watch_task_status" -> {
                JsonObject t = null;
                for (JsonElement e : cat.getAsJsonArray("tasks")) if (str(e.getAsJsonObject(), "sub_type").equals("watch")) t = e.getAsJsonObject();
                if (t == null) yield o("has_task", false, "server_time", System.currentTimeMillis());
                int[] st = task(v, t);
                JsonObject sub = o("sub_task_id", str(t, "task_id") + "_1", "status", st[1], "target_progress", num(t, "target"));
                yield o("has_task", true, "task_id", str(t, "task_id"), "progress", st[0], "target_progress", num(t, "target"),
                        "has_reward", st[1] == 1, "current_sub_task", sub, "sub_tasks", arr(sub), "server_time", System.currentTimeMillis());
            }
            // operation and ads
            case "/shorts/open/marketing/pos_list" -> {
                JsonArray list = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("positions")) {
                    JsonObject pos = e.getAsJsonObject().deepCopy();
                    pos.addProperty("pic", base + str(pos, "pic")); // catalogue pictures are paths on this host
                    if (pos.has("series")) { // the series a position recommends, as the app reads them
                        JsonArray plays = new JsonArray();
                        for (JsonElement id : pos.getAsJsonArray("series")) {
                            JsonObject sr = series.get(id.getAsString());
                            plays.add(o("id", str(sr, "id"), "short_play_name", str(sr, "name"), "cover_url", base + "/cover/" + str(sr, "id") + ".png"));
                        }
                        pos.add("short_plays", plays);
                    }
                    list.add(pos);
                }
                yield o("position_list", list);
            }
            case "/actions/open/pos/report" -> o("pos_id", p.get("pos_id"), "show_count", v.shown.merge(p.getOrDefault("pos_id", ""), 1, Integer::sum));
            case "/shorts/open/marketing/ad_list_v2" -> o("config_list", cat.get("ads"));
            case "/shorts/open/marketing/ad_wall_list" -> o("ad_wall_list", new JsonArray());
            // trade
            case "/trade/open/account/wallet" -> o("coin_count", v.coins, "bonus_count", v.bonus, "vip_status", v.vip, "expire_time", 0,
                    "show_expire", 0, "time_millis", System.currentTimeMillis());
            case "/trade/open/activity/base_info" -> throw new Fail(1, "no such activity");
            case "/trade/open/cashier_list", "/trade/open/trial/cashier_list", "/trade/open/vip_center_new", "/trade/open/store/cashier" -> {
                JsonArray gears = gears(path.endsWith("vip_center_new") ? 2 : 1);
                JsonObject wallet = o("coin_count", v.coins, "bonus_count", v.bonus, "vip_status", v.vip);
                JsonArray plays = new JsonArray();
                JsonObject s = series.get(p.getOrDefault("short_play_id", ""));
                if (s != null) plays.add(o("id", str(s, "id"), "short_play_name", str(s, "name"), "cover_url", base + "/cover/" + str(s, "id") + ".png"));
                if (path.endsWith("vip_center_new")) for (JsonObject vip : byHot(series.values())) if (vip.has("vip") && vip.get("vip").getAsBoolean()) // the VIP dramas
                    plays.add(o("id", str(vip, "id"), "short_play_name", str(vip, "name"), "cover_url", base + "/cover/" + str(vip, "id") + ".png"));
                if (oldCashier) yield o("cashier_type", "old_cashier", "old_cashier", oldCashierList(gears, wallet, v));
                yield o("clause", "", "scheme_id", "default", "wallet", wallet, "short_play_list", plays,
                        "recharge_list", arr(o("recharge_type", GOOGLE_PLAY, "pay_method", "google_play", "gear_list", gears)),
                        "cashier_type", "new_cashier", "pay_methods", arr(o("name", "Google Play", "recharge_type", GOOGLE_PLAY),
                                o("name", "PayPal", "recharge_type", PAYPAL, "sign_status", 1, "account_name", v.name + "@paypal.test")), "gear_list", checkout(gears),
                        "recommend_gears", checkout(gears(3)), "retentions", cat.get("retentions")); // the page's retain offer (source type 3 in the catalogue)
            }
            case "/trade/open/cashier_recommend" -> o("recharge_list", arr(o("recharge_type", GOOGLE_PLAY, "pay_method", "google_play", "gear_list", gears(1))),
                    "extend", o("req_id", "q" + ++seq, "style_type", "default", "expire_seconds", 0));
            case "/trade/open/sku_list" -> {
                JsonArray skus = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("gears")) {
                    skus.add(o("product_id", str(e.getAsJsonObject(), "product_id"), "price", num(e.getAsJsonObject(), "real_price") / 100f));
                }
                yield o("list", skus);
            }
            case "/trade/open/gear_by_token" -> o("gear_info", gear(p.get("token")));
            case "/trade/open/payment/rate" -> {
                JsonElement rate = cat.getAsJsonObject("rates").get(p.getOrDefault("currency", ""));
                if (rate == null) throw new Fail(1, "unknown currency");
                yield o("rate", rate);
            }
            case "/trade/open/payment/submit_order" -> {
                JsonObject g = gear(p.get("gear_token"));
                String id = "o" + ++seq;
                v.orders.put(id, o("order_id", id, "product_id", str(g, "product_id"), "source_type", num(g, "source_type"), "paid", false,
                        "cmid", p.getOrDefault("cmid", ""))); // PayPal's client metadata id (Magnes) sent with a PayPal order
                boolean third = num(p, "recharge_type", GOOGLE_PLAY) != GOOGLE_PLAY; // a third-party order is paid on its pay page
                yield o("order_id", id, "recharge_type", num(p, "recharge_type", GOOGLE_PLAY), "command", third ? base + "/pay/" + id : "", "profile_id", v.name,
                        "order_code", third ? "pay" : "0", "order_err_msg", "");
            }
            case "/trade/open/payment/status" -> {
                JsonObject order = v.orders.get(p.getOrDefault("order_id", ""));
                if (order == null) throw new Fail(1, "no such order");
                boolean paid = order.get("paid").getAsBoolean();
                yield o("order_id", str(order, "order_id"), "order_status", paid ? 1 : 0, "success", paid ? 1 : 0,
                        "err_code", paid ? "" : "unpaid", "err_msg", paid ? "" : "no verified purchase", "source_type", num(order, "source_type"));
            }
            case "/trade/open/payment/notify" -> {
                String list = p.getOrDefault("pay_list", "");
                if (list.startsWith("%")) list = URLDecoder.decode(list, StandardCharsets.UTF_8);
                JsonArray pays = list.startsWith("[") ? JsonParser.parseString(list).getAsJsonArray() : new JsonArray();
                if (pays.isEmpty()) throw new Fail(1, "empty pay_list");
                for (JsonElement e : pays) {
                    if (!v.orders.containsKey(str(e.getAsJsonObject(), "order_id"))) throw new Fail(1, "no such order");
                }
                // No store service is reachable from here to verify a purchase token, so none
                // verifies and every order stays unpaid.
                throw new Fail(3, "purchase token not verified");
            }
            default -> null;
        };
    }

    // ---- state and shapes ----

    private Visitor visitor(Map<String, String> p) {
        String name = p.getOrDefault("usr", p.getOrDefault("user_name", p.getOrDefault("user_id", "")));
        return visitors.computeIfAbsent(name, Visitor::new);
    }

    private Visitor newVisitor(String device) {
        Visitor v = new Visitor("v" + (100000 + ++seq));
        v.coins = num(cat.getAsJsonObject("config"), "new_visitor_coins");
        visitors.put(v.name, v);
        if (!device.isEmpty()) devices.put(device, v.name);
        return v;
    }

    private static JsonObject account(Visitor v) {
        return o("user_name", v.name, "type", 1, "zyeid", v.token, "zysid", "", "nick", "Visitor " + v.name, "avatar", "");
    }

    private JsonObject find(String id) {
        JsonObject s = series.get(id == null ? "" : id);
        if (s == null) throw new Fail(1, "no such series: " + id);
        return s;
    }

    private static boolean open(JsonObject s, Visitor v, int order) {
        return order <= num(s, "free") || v.unlocked.getOrDefault(str(s, "id"), Set.of()).contains(order);
    }

    private static void watch(Visitor v, JsonObject s, int order) {
        v.history.remove(str(s, "id"));
        v.history.put(str(s, "id"), new long[]{order, System.currentTimeMillis()});
    }

    /** A play address is given only for an episode the visitor may watch; the player fetching its media counts as watching (listing episodes does not). */
    private boolean video(String path, Map<String, String> p) {
        String[] part = path.split("/"); // "", "video", series, "N.mp4"
        JsonObject s = part.length == 4 ? series.get(part[2]) : null;
        synchronized (this) {
            Visitor v = visitors.get(p.getOrDefault("usr", ""));
            int order = s == null ? 0 : num(Map.of("o", part[3].replace(".mp4", "")), "o", 0);
            if (v == null || order < 1 || !open(s, v, order)) return false;
            watch(v, s, order);
        }
        return true;
    }

    private static String episodeId(String seriesId, int order) {
        return seriesId + String.format("%03d", order);
    }

    private JsonObject episode(JsonObject s, Visitor v, String base, int order) {
        String id = str(s, "id"), eid = episodeId(id, order);
        boolean open = open(s, v, order);
        long[] h = v.history.get(id);
        int favors = 0;
        for (Visitor w : visitors.values()) if (w.favored.contains(eid)) favors++;
        return o("episode_id", eid, "episode_order", order, "episode_name", "EP " + order, "episode_cover", base + "/cover/" + id + ".png",
                "play_url", open ? base + "/video/" + id + "/" + order + ".mp4?usr=" + v.name : "", "play_format", "mp4",
                "duration", num(s, "duration") * 1000, "can_play", open ? 1 : 0, "episode_status", open ? 2 : 1, "price", num(s, "price"),
                "favor_count", favors, "favored", v.favored.contains(eid), "collected", v.collected.containsKey(id),
                "view_time", h != null && h[0] == order ? h[1] : 0, "played", h != null && h[0] > order);
    }

    /** One series as the app's list item; episodes from..to are listed when from <= to. */
    private JsonObject series(JsonObject s, Visitor v, String base, int from, int to) {
        String id = str(s, "id");
        int collects = 0, reserves = 0, views = 0, maxOpen = num(s, "free");
        for (Visitor w : visitors.values()) {
            if (w.collected.containsKey(id)) collects++;
            if (w.reserved.containsKey(id)) reserves++;
            if (w.history.containsKey(id)) views++;
        }
        for (int k : v.unlocked.getOrDefault(id, Set.of())) maxOpen = Math.max(maxOpen, k);
        JsonArray tags = new JsonArray();
        for (String t : tags(s)) tags.add(o("tag_local", t, "id", t));
        JsonObject r = o("id", id, "short_play_name", str(s, "name"), "introduction", str(s, "intro"), "lang", "en",
                "cover_url", base + "/cover/" + id + ".png", "compress_cover_url", base + "/cover/" + id + ".png",
                "current_count", num(s, "episodes"), "target_count", num(s, "episodes"), "base_price", num(s, "price"),
                "start_charge_point", num(s, "free") + 1, "online_status", 1, "complete_status", 2,
                "total_duration_s", num(s, "episodes") * num(s, "duration"), "content_tag", tags, "collect_count", collects,
                "collected", v.collected.containsKey(id), "view_count", num(s, "views") + views, "hot_score", num(s, "hot"),
                "max_unlocked", maxOpen, "vip_drama_flag", s.has("vip") && s.get("vip").getAsBoolean() ? 1 : 0,
                "reservation_info", o("is_reserved", v.reserved.containsKey(id), "reservation_count", reserves));
        if (s.has("upcoming_days")) { // not yet online: a countdown and a trailer clip
            r.addProperty("remaining_time_to_auth", num(s, "upcoming_days") * 86_400_000L);
            r.addProperty("launch_start_time", System.currentTimeMillis() + num(s, "upcoming_days") * 86_400_000L);
            r.add("movie_clips", arr(episode(s, v, base, 1)));
        }
        long[] h = v.history.get(id);
        if (h != null) {
            r.add("read_progress_episode", episode(s, v, base, (int) h[0]));
            r.addProperty("last_view_episode_id", episodeId(id, (int) h[0]));
        }
        if (from <= to) {
            JsonArray eps = new JsonArray();
            for (int k = Math.max(1, from); k <= Math.min(to, num(s, "episodes")); k++) eps.add(episode(s, v, base, k));
            r.add("episode_list", eps);
        }
        return r;
    }

    private JsonArray list(List<JsonObject> items, Visitor v, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject s : items) a.add(series(s, v, base, 1, 0));
        return a;
    }

    private JsonObject section(JsonObject sec, Visitor v, String base) {
        return o("id", str(sec, "id"), "type", 0, "name", str(sec, "title"), "title", str(sec, "title"),
                "component_type", str(sec, "component_type"), "is_display_title", 1, "more_url", str(sec, "more_url"),
                "short_plays", list(ids(sec.getAsJsonArray("series")), v, base), "items", sec.has("items") ? sec.get("items") : new JsonArray());
    }

    private JsonObject historyPage(List<String> ids, String lastId, int size, Visitor v, String base) {
        int from = lastId == null ? 0 : ids.indexOf(lastId) + 1;
        List<String> page = slice(ids, from, size);
        List<JsonObject> plays = new ArrayList<>();
        for (String id : page) plays.add(series.get(id));
        return o("short_plays", list(plays, v, base), "last_id", page.isEmpty() ? "" : page.get(page.size() - 1),
                "has_more", from + size < ids.size() ? 1 : 0, "collect_count", v.collected.size());
    }

    private static int[] task(Visitor v, JsonObject t) {
        return v.tasks.computeIfAbsent(str(t, "task_id"), k -> new int[2]);
    }

    private JsonArray gears(int sourceType) {
        JsonArray a = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("gears")) if (num(e.getAsJsonObject(), "source_type") == sourceType) a.add(e);
        return a;
    }

    // the new cashier's shape of a gear: one "gear" element with its pay way (1050 coins, 1060 subscription)
    private static JsonArray checkout(JsonArray gears) {
        JsonArray a = new JsonArray();
        for (JsonElement e : gears) {
            JsonObject g = e.getAsJsonObject();
            a.add(o("element_type", "gear", "gear_id", str(g, "pid"), "source_type", num(g, "source_type") == 2 ? 1060 : 1050, "base_cycle", num(g, "cycle"), "coin_amount", num(g, "coin_amount"),
                    "bonus_amount", num(g, "bonus_amount"), "pay_ways", arr(o("recharge_type", num(g, "recharge_type"), "product_id", str(g, "product_id"),
                            "real_price", num(g, "real_price"), "base_price", num(g, "base_price"), "gear_token", str(g, "gear_token")),
                            o("recharge_type", PAYPAL, "real_price", num(g, "real_price"), "base_price", num(g, "base_price"), "gear_token", str(g, "gear_token")))));
        }
        return a;
    }

    // the old cashier's shape: a gear list per pay way (Google Play with the page's retain gears; PayPal, auto-renewing), source types 1050/1060
    private JsonObject oldCashierList(JsonArray gears, JsonObject wallet, Visitor v) {
        JsonArray play = new JsonArray(), paypal = new JsonArray(), retain = new JsonArray();
        for (JsonElement e : gears) {
            play.add(oldGear(e, GOOGLE_PLAY));
            paypal.add(oldGear(e, PAYPAL));
        }
        JsonObject r = cat.getAsJsonArray("retentions").get(0).getAsJsonObject();
        for (JsonElement e : gears(3)) if (str(e.getAsJsonObject(), "pid").equals(str(r, "target_gear_id"))) {
            JsonObject g = oldGear(e, GOOGLE_PLAY);
            g.addProperty("source_gear_id", "no_click_target"); // offered on leaving with no gear clicked
            retain.add(g);
        }
        return o("clause", "", "scheme_id", "default", "wallet", wallet, "retain_strategy", o("id", "rs1", "trigger_count", 1, "count_down", num(r, "count_down")),
                "recharge_list", arr(o("recharge_type", GOOGLE_PLAY, "pay_method", "Google Play", "gear_list", play, "retain_strategy", retain),
                        o("recharge_type", PAYPAL, "pay_method", "PayPal", "account_name", v.name + "@paypal.test", "auto_pay", 1, "gear_list", paypal)));
    }

    private static JsonObject oldGear(JsonElement e, int rechargeType) {
        JsonObject g = e.getAsJsonObject().deepCopy();
        g.addProperty("source_type", num(g, "source_type") == 2 ? 1060 : 1050);
        g.addProperty("recharge_type", rechargeType);
        return g;
    }

    private JsonObject gear(String token) {
        for (JsonElement e : cat.getAsJsonArray("gears")) if (str(e.getAsJsonObject(), "gear_token").equals(token)) return e.getAsJsonObject();
        throw new Fail(1, "unknown gear token");
    }

    private List<JsonObject> search(String keyword) {
        String kw = keyword == null ? "" : keyword.trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        if (kw.isEmpty()) return found;
        for (JsonObject s : series.values()) {
            boolean tag = false;
            for (String t : tags(s)) tag |= t.toLowerCase().contains(kw);
            if (tag || str(s, "name").toLowerCase().contains(kw)) found.add(s);
        }
        return found;
    }

    private List<JsonObject> ids(JsonArray ids) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : ids) if (series.containsKey(e.getAsString())) l.add(series.get(e.getAsString()));
        return l;
    }

    private static List<String> tags(JsonObject s) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray("tags")) l.add(e.getAsString());
        return l;
    }

    private static List<JsonObject> byHot(Collection<JsonObject> c) {
        List<JsonObject> l = new ArrayList<>(c);
        l.removeIf(s -> s.has("upcoming_days")); // not yet online: found by search and reservations only
        l.sort(Comparator.comparingInt((JsonObject s) -> num(s, "hot")).reversed());
        return l;
    }

    private static List<String> newestFirst(Collection<String> keys) {
        List<String> l = new ArrayList<>(keys);
        java.util.Collections.reverse(l);
        return l;
    }

    private static JsonObject pageInfo(int page, int size, int total) {
        return o("page_num", page, "page_size", size, "total_record", total, "total_page", Math.max(1, (total + size - 1) / size),
                "has_more", page * size < total);
    }

    private static <T> List<T> slice(List<T> l, int from, int n) {
        int a = Math.max(0, Math.min(from, l.size()));
        return l.subList(a, Math.max(a, Math.min(l.size(), a + Math.max(0, n))));
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(p.get(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonElement tree(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : GSON.toJsonTree(v);
    }

    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
