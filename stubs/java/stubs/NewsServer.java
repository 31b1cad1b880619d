// Stand-in for the news server (the publisher's API) and the app-management server, for tests and
// the start: serves the endpoints that app.news.NewsApiClient and app.helper.GestionAppApi call,
// from stubs/news-data.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/** Paths carry the device id, then the app code, as NewsApiClient fills them. Binds 127.0.0.1; API answers are JSON with HTTP 200 (errors too); /page/{id} and /amp/{id} are HTML. State is in memory. */
public class NewsServer {
    private static final int ARTICLE_PAGE = 4, GROUP_PAGE = 10;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> articles = new LinkedHashMap<>(); // newest first
    private final Map<String, JsonObject> groups = new HashMap<>();
    private final Map<String, JsonObject> feeds = new HashMap<>();
    private final Set<String> flags = new HashSet<>(); // "SAVED|device|article", "GROUP|device|group", "FLUX_NOTIF|device|feed"
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Boolean> notifs = new HashMap<>();

    private NewsServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray("articles").forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(Comparator.comparingDouble(NewsServer::hours));
        list.forEach(a -> articles.put(str(a, "ID"), a));
        for (JsonElement g : data.getAsJsonArray("groups")) {
            groups.put(str(g.getAsJsonObject(), "ID"), g.getAsJsonObject());
            g.getAsJsonObject().getAsJsonArray("FLUX").forEach(f -> feeds.put(str(f.getAsJsonObject(), "ID"), f.getAsJsonObject()));
        }
    }

    /** Starts a server on the given port (0 = any free port). */
    public static NewsServer start(int port) {
        try {
            Path file = Path.of(System.getProperty("stubs.news.data", "stubs/news-data.json"));
            JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            NewsServer server = new NewsServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Views recorded by article/add_vue for this article. */
    public synchronized int views(String articleId) {
        return views.getOrDefault(articleId, 0);
    }

    /** Last push id registered with user/config/gcm for this device, or null. */
    public synchronized String pushToken(String deviceId) {
        return tokens.get(deviceId);
    }

    /** Last value sent with user/set_notif by this device for this app; true when never set. */
    public synchronized boolean notificationsOn(String deviceId, String appCode) {
        return notifs.getOrDefault(deviceId + "|" + appCode, true);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "text/html; charset=utf-8", body;
        int status = 200;
        String[] p = path.split("/", -1);
        try {
            if (path.startsWith("/api/")) {
                type = "application/json; charset=utf-8";
                body = api(path.substring(5).split("/", -1), form(ex));
            } else if (p.length == 4 && path.startsWith("/gestion/param/")) {
                type = "application/json; charset=utf-8";
                body = data.get("gestion").toString();
            } else if (p.length == 3 && (p[1].equals("page") || p[1].equals("amp")) && articles.containsKey(p[2])) {
                body = p[1].equals("page") ? page(articles.get(p[2])) : amp(articles.get(p[2]));
            } else {
                status = 404;
                body = "<!doctype html><title>Not found</title><p>Not found</p>";
            }
        } catch (RuntimeException e) {
            body = error("Bad request: " + e, 400);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string and form-encoded body, merged. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + text).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** p is the path after /api/, split on '/'. */
    private synchronized String api(String[] p, Map<String, String> q) {
        int n = p.length;
        switch (p[0] + "/" + (n > 1 ? p[1] : "")) {
            case "articles/list":
                if (n == 6) return articleList(p[2], p[5], q);
                break;
            case "articles/save_article":
            case "articles/unsave_article":
                if (n == 5) return save(p[2], p[4], p[1].startsWith("save"));
                break;
            case "group/list":
                if (n == 6) return groupList(p[2], p[5], q);
                break;
            case "param/get":
                if (n == 3) return data.get("param").toString();
                break;
            case "user/set_config":
                if (n == 7) return setConfig(p[2], p[4], p[5], p[6].equals("1"));
                break;
            case "user/set_notif":
                if (n == 5) {
                    notifs.put(p[2] + "|" + p[3], p[4].equals("1"));
                    return "{}";
                }
                break;
            case "user/config":
                if (n == 4 && p[2].equals("gcm")) {
                    tokens.put(p[3], q.get("gcm_register_id"));
                    return "{}";
                }
                break;
            case "article/add_vue":
                if (n == 3) {
                    if (!articles.containsKey(p[2])) return error("Unknown article " + p[2], 2);
                    views.merge(p[2], 1, Integer::sum);
                    return "{}";
                }
                break;
            default:
        }
        return error("Unknown endpoint", 404);
    }

    private String articleList(String user, String pageText, Map<String, String> q) {
        String lang = q.getOrDefault("langue", "").split("_")[0];
        String id = q.get("idArticle");
        if (id != null) {
            JsonObject a = articles.get(id);
            return a == null ? error("Unknown article " + id, 2) : article(a, user, lang).toString();
        }
        String feed = q.getOrDefault("idFlux", ""), search = lower(q.getOrDefault("search", ""));
        if (!feed.isEmpty() && !feeds.containsKey(feed)) return error("Unknown feed " + feed, 3);
        String max = q.getOrDefault("hoursMax", "");
        double hoursMax = max.isEmpty() ? 0 : Double.parseDouble(max);
        boolean onlySaved = "1".equals(q.get("onlySavedArticles"));
        int skip = (Math.max(1, Integer.parseInt(pageText)) - 1) * ARTICLE_PAGE;
        JsonArray out = new JsonArray();
        for (JsonObject a : articles.values()) {
            JsonObject o = article(a, user, "1".equals(q.get("doTrad")) ? lang : "");
            if (onlySaved && !o.get("SAVED").getAsBoolean()
                    || hoursMax > 0 && hours(a) > hoursMax
                    || !feed.isEmpty() && !feed.equals(str(a, "FLUX"))
                    || !lower(str(o, "TITRE") + "\n" + str(o, "DESCRIPTION")).contains(search)) continue;
            if (skip-- <= 0 && out.size() < ARTICLE_PAGE) out.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("ARTICLES", out);
        return answer.toString();
    }

    /** The article as the app reads it, translated into lang when the data holds that translation. */
    private JsonObject article(JsonObject a, String user, String lang) {
        JsonObject o = new JsonObject();
        String id = str(a, "ID");
        for (String k : new String[] {"ID", "TITRE", "DESCRIPTION", "IMAGE", "SOURCE", "LANGUE_BASE"}) o.addProperty(k, str(a, k));
        JsonObject trad = a.has("TRAD") ? a.getAsJsonObject("TRAD").getAsJsonObject(lang) : null;
        if (trad != null) {
            o.addProperty("TITRE", str(trad, "TITRE"));
            o.addProperty("DESCRIPTION", str(trad, "DESCRIPTION"));
        }
        o.addProperty("LIEN", baseUrl() + "/page/" + id);
        o.addProperty("SAVED", flags.contains("SAVED|" + user + "|" + id));
        JsonObject age = new JsonObject();
        age.addProperty("SECONDES", Math.round(hours(a) * 3600));
        o.add("DATE_COUNTDOWN", age);
        return o;
    }

    private String save(String user, String id, boolean on) {
        if (!articles.containsKey(id)) return error("Unknown article " + id, 2);
        flag("SAVED|" + user + "|" + id, on);
        long count = flags.stream().filter(k -> k.startsWith("SAVED|" + user + "|")).count();
        JsonObject answer = new JsonObject();
        answer.addProperty("NB_SAVED", String.valueOf(count));
        return answer.toString();
    }

    private String groupList(String user, String pageText, Map<String, String> q) {
        String search = lower(q.getOrDefault("search", ""));
        int skip = (Math.max(1, Integer.parseInt(pageText)) - 1) * GROUP_PAGE;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            if (!lower(str(g, "LIBELLE")).contains(search) || skip-- > 0 || out.size() >= GROUP_PAGE) continue;
            g.addProperty("FOLLOWED", flags.contains("GROUP|" + user + "|" + str(g, "ID")));
            for (JsonElement f : g.getAsJsonArray("FLUX")) {
                f.getAsJsonObject().addProperty("NOTIF", flags.contains("FLUX_NOTIF|" + user + "|" + str(f.getAsJsonObject(), "ID")));
            }
            out.add(g);
        }
        JsonObject answer = new JsonObject();
        answer.add("GROUPS", out);
        return answer.toString();
    }

    private String setConfig(String user, String name, String value, boolean on) {
        Map<String, JsonObject> known = name.equals("GROUP") ? groups : name.equals("FLUX_NOTIF") ? feeds : null;
        if (known == null) return error("Unknown setting " + name, 4);
        if (!known.containsKey(value)) return error("Unknown id " + value, 2);
        flag(name + "|" + user + "|" + value, on);
        return "{}";
    }

    private void flag(String key, boolean on) {
        if (on) flags.add(key);
        else flags.remove(key);
    }

    private static String page(JsonObject a) {
        String amp = str(a, "AMP"), quote = a.has("AMP_QUOTE") ? str(a, "AMP_QUOTE") : "\"";
        String link = amp.isEmpty() ? "" : "<link rel=" + quote + "amphtml" + quote + " href=" + quote + esc(amp) + quote + ">\n";
        return "<!doctype html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(str(a, "TITRE")) + "</title>\n" + link
                + "</head><body><h1>" + esc(str(a, "TITRE")) + "</h1><p>" + esc(str(a, "DESCRIPTION")) + "</p></body></html>\n";
    }

    private static String amp(JsonObject a) {
        return "<!doctype html>\n<html amp><head><meta charset=\"utf-8\"><title>" + esc(str(a, "TITRE")) + "</title>\n"
                + "<link rel=\"canonical\" href=\"/page/" + esc(str(a, "ID")) + "\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + esc(str(a, "TITRE")) + "</h1><p>"
                + esc(str(a, "DESCRIPTION")) + "</p></body></html>\n";
    }

    private static String error(String message, int code) {
        JsonObject e = new JsonObject();
        e.addProperty("ERROR", true);
        e.addProperty("ERROR_MESSAGE", message);
        e.addProperty("ERROR_CODE", code);
        return e.toString();
    }

    private static double hours(JsonObject a) {
        return a.get("HOURS").getAsDouble();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
