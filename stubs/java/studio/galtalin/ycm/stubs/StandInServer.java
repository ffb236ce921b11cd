// A small local stand-in, for runs and tests, for the three outside services the app uses (the YouTube Data API v3, the channel web page, the search-suggestion service), serving from a data file on 127.0.0.1.
package studio.galtalin.ycm.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";

    private final JsonObject data;
    private final Gson gson = new Gson();
    private int port;

    /** Thrown inside a handler to answer with the API's error form. */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final String domain;
        final String reason;

        ApiError(int code, String domain, String reason, String message) {
            super(message);
            this.code = code;
            this.domain = domain;
            this.reason = reason;
        }

        static ApiError bad(String reason, String message) {
            return new ApiError(400, "youtube.parameter", reason, message);
        }
    }

    public StandInServer(File dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
    }

    public int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/youtube/v3/")) {
                try {
                    send(ex, 200, JSON, gson.toJson(api(path.substring("/youtube/v3/".length()), q)));
                } catch (ApiError e) {
                    send(ex, e.code, JSON, gson.toJson(errorBody(e)));
                }
            } else if (path.startsWith("/channel/") && path.length() > "/channel/".length()) {
                send(ex, 200, HTML, channelPage());
            } else if (path.equals("/complete/search")) {
                send(ex, 200, JSON, suggestions(q.getOrDefault("q", "")));
            } else {
                send(ex, 404, JSON, gson.toJson(errorBody(new ApiError(404, "global", "notFound", "Not Found"))));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String resource, Map<String, String> q) throws ApiError {
        String key = q.get("key");
        if (key == null || key.isEmpty() || contains(data.getAsJsonArray("spentKeys"), key)) {
            throw new ApiError(403, "usageLimits", "dailyLimitExceeded",
                    "Daily Limit Exceeded. The quota will be reset at midnight Pacific Time (PT).");
        }
        // Every resource here comes with all the fields built below, and the part parameter is
        // never read. The YouTube Data API instead requires part and returns only the parts it
        // names.
        switch (resource) {
            case "search": return search(q);
            case "channels": return channels(q);
            case "videos": return videos(q);
            case "commentThreads": return commentThreads(q);
            default: throw new ApiError(404, "global", "notFound", "Not Found");
        }
    }

    // ---- API resources ----

    private JsonObject search(Map<String, String> q) {
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String channelId = q.get("channelId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : list("videos")) {
            if (channelId != null && !channelId.equals(str(v, "channelId"))) continue;
            if (!text.isEmpty() && !matches(v, text)) continue;
            found.add(v);
        }
        // Any order other than date and viewCount, relevance included, keeps the data file's
        // sequence, whereas the API ranks by relevance.
        String order = q.getOrDefault("order", "relevance");
        if (order.equals("date")) {
            found.sort(Comparator.comparingLong(v -> v.get("ageHours").getAsLong()));
        } else if (order.equals("viewCount")) {
            found.sort(Comparator.comparingLong((JsonObject v) -> Long.parseLong(str(v, "viewCount"))).reversed());
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject v : found) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", str(v, "id"));
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            items.add(item);
        }
        return page("youtube#searchListResponse", items, q, 5);
    }

    private JsonObject channels(Map<String, String> q) {
        List<JsonObject> items = new ArrayList<>();
        if (q.containsKey("forUsername")) {
            JsonObject c = find("channels", "username", q.get("forUsername"));
            if (c != null) items.add(channelItem(c));
        } else {
            for (String id : q.getOrDefault("id", "").split(",")) {
                JsonObject c = find("channels", "id", id.trim());
                if (c != null) items.add(channelItem(c));
            }
        }
        return page("youtube#channelListResponse", items, q, 5);
    }

    private JsonObject videos(Map<String, String> q) throws ApiError {
        List<JsonObject> items = new ArrayList<>();
        if (!"mostPopular".equals(q.get("chart"))) {
            for (String id : q.getOrDefault("id", "").split(",")) {
                JsonObject v = find("videos", "id", id.trim());
                if (v != null) items.add(videoItem(v));
            }
        } else {
            String region = q.getOrDefault("regionCode", "US").toUpperCase(Locale.ROOT);
            JsonArray ids = data.getAsJsonObject("mostPopular").getAsJsonArray(region);
            if (ids == null) {
                throw ApiError.bad("invalidRegionCode", "The regionCode parameter specifies an invalid region code.");
            }
            for (JsonElement id : ids) {
                JsonObject v = find("videos", "id", id.getAsString());
                if (v != null) items.add(videoItem(v));
            }
        }
        return page("youtube#videoListResponse", items, q, 5);
    }

    private JsonObject commentThreads(Map<String, String> q) throws ApiError {
        String videoId = q.getOrDefault("videoId", "");
        if (contains(data.getAsJsonArray("commentsDisabled"), videoId)) {
            throw new ApiError(403, "youtube.commentThread", "commentsDisabled",
                    "The video identified by the videoId parameter has disabled comments.");
        }
        List<JsonObject> items = new ArrayList<>();
        JsonArray threads = data.getAsJsonObject("comments").getAsJsonArray(videoId);
        if (threads != null) {
            for (JsonElement e : threads) {
                JsonObject t = e.getAsJsonObject();
                JsonArray replies = t.has("replies") ? t.getAsJsonArray("replies") : new JsonArray();
                JsonObject sn = new JsonObject();
                sn.add("topLevelComment", comment(t));
                sn.addProperty("totalReplyCount", replies.size());
                JsonObject item = resource("youtube#commentThread", str(t, "id"), sn, null);
                if (replies.size() > 0) {
                    JsonArray comments = new JsonArray();
                    for (JsonElement r : replies) comments.add(comment(r.getAsJsonObject()));
                    JsonObject rep = new JsonObject();
                    rep.add("comments", comments);
                    item.add("replies", rep);
                }
                items.add(item);
            }
        }
        return page("youtube#commentThreadListResponse", items, q, 20);
    }

    // ---- item builders ----

    private JsonObject channelItem(JsonObject c) {
        JsonObject sn = new JsonObject();
        sn.addProperty("title", str(c, "title"));
        sn.addProperty("publishedAt", str(c, "publishedAt"));
        sn.add("thumbnails", thumbnails(str(c, "thumbnail")));
        int videoCount = 0;
        for (JsonObject v : list("videos")) {
            if (str(c, "id").equals(str(v, "channelId"))) videoCount++;
        }
        JsonObject st = new JsonObject();
        st.addProperty("viewCount", str(c, "viewCount"));
        st.addProperty("commentCount", str(c, "commentCount"));
        st.addProperty("subscriberCount", str(c, "subscriberCount"));
        st.addProperty("videoCount", String.valueOf(videoCount));
        return resource("youtube#channel", str(c, "id"), sn, st);
    }

    private JsonObject videoItem(JsonObject v) {
        String id = str(v, "id");
        JsonObject sn = new JsonObject();
        sn.addProperty("publishedAt", ago(v));
        sn.addProperty("channelId", str(v, "channelId"));
        sn.addProperty("title", str(v, "title"));
        sn.add("thumbnails", thumbnails(str(v, "thumbnail")));
        if (v.has("tags") && v.getAsJsonArray("tags").size() > 0) sn.add("tags", v.getAsJsonArray("tags"));
        sn.addProperty("categoryId", str(v, "categoryId"));
        int comments = 0;
        JsonArray threads = data.getAsJsonObject("comments").getAsJsonArray(id);
        if (threads != null) {
            for (JsonElement t : threads) {
                JsonObject o = t.getAsJsonObject();
                comments += 1 + (o.has("replies") ? o.getAsJsonArray("replies").size() : 0);
            }
        }
        JsonObject st = new JsonObject();
        st.addProperty("viewCount", str(v, "viewCount"));
        st.addProperty("likeCount", str(v, "likeCount"));
        st.addProperty("dislikeCount", str(v, "dislikeCount"));
        st.addProperty("commentCount", String.valueOf(comments));
        return resource("youtube#video", id, sn, st);
    }

    private JsonObject comment(JsonObject c) {
        JsonObject sn = new JsonObject();
        sn.addProperty("authorDisplayName", str(c, "author"));
        sn.addProperty("authorProfileImageUrl", absolute(str(c, "avatar")));
        sn.addProperty("textDisplay", str(c, "text"));
        sn.addProperty("textOriginal", str(c, "text"));
        sn.addProperty("publishedAt", ago(c));
        return resource("youtube#comment", str(c, "id"), sn, null);
    }

    /** One API resource: kind, id and snippet, and statistics where given. */
    private static JsonObject resource(String kind, String id, JsonObject snippet, JsonObject statistics) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.addProperty("id", id);
        item.add("snippet", snippet);
        if (statistics != null) item.add("statistics", statistics);
        return item;
    }

    private JsonObject thumbnails(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", absolute(url));
        JsonObject t = new JsonObject();
        t.add("default", o);
        return t;
    }

    /** Slices items by maxResults / pageToken (the token is the offset) and wraps them in a list response. */
    private JsonObject page(String kind, List<JsonObject> items, Map<String, String> q, int defaultMax) {
        // maxResults has no upper limit here, whereas the API refuses more than 50 per page (100
        // for comment threads).
        int max = Integer.parseInt(q.getOrDefault("maxResults", String.valueOf(defaultMax)));
        int offset = Math.min(items.size(), Integer.parseInt(q.getOrDefault("pageToken", "0")));
        int end = Math.min(items.size(), offset + max);
        JsonObject out = new JsonObject();
        out.addProperty("kind", kind);
        if (end < items.size()) out.addProperty("nextPageToken", String.valueOf(end));
        if (offset > 0) out.addProperty("prevPageToken", String.valueOf(Math.max(0, offset - max)));
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", items.size());
        info.addProperty("resultsPerPage", max);
        out.add("pageInfo", info);
        JsonArray arr = new JsonArray();
        for (JsonObject o : items.subList(offset, end)) arr.add(o);
        out.add("items", arr);
        return out;
    }

    private static JsonObject errorBody(ApiError e) {
        JsonObject one = new JsonObject();
        one.addProperty("domain", e.domain);
        one.addProperty("reason", e.reason);
        one.addProperty("message", e.getMessage());
        JsonArray errors = new JsonArray();
        errors.add(one);
        JsonObject err = new JsonObject();
        err.addProperty("code", e.code);
        err.addProperty("message", e.getMessage());
        err.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", err);
        return body;
    }

    // ---- channel page and suggestions ----

    /** The app reads the page only for channels the API no longer finds, so it always carries the removal alert. */
    private String channelPage() {
        return "<!DOCTYPE html><html><head><title>YouTube</title></head><body>"
                + "<div class=\"yt-alert-message\"><div class=\"yt-alert-content\">"
                + html(str(data, "alert")) + "</div></div></body></html>";
    }

    private String suggestions(String query) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("suggestions")) {
            if (e.getAsString().toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT))) list.add(e);
        }
        JsonArray answer = new JsonArray();
        answer.add(query);
        answer.add(list);
        String text = gson.toJson(answer);
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (ch < 0x80) sb.append(ch);
            else sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }

    // ---- helpers ----

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String name, String field, String value) {
        for (JsonObject o : list(name)) {
            if (value != null && value.equals(str(o, field))) return o;
        }
        return null;
    }

    private static boolean matches(JsonObject v, String text) {
        if (str(v, "title").toLowerCase(Locale.ROOT).contains(text)) return true;
        if (v.has("tags")) {
            for (JsonElement t : v.getAsJsonArray("tags")) {
                if (t.getAsString().toLowerCase(Locale.ROOT).contains(text)) return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonArray arr, String s) {
        if (arr == null) return false;
        for (JsonElement e : arr) if (e.getAsString().equals(s)) return true;
        return false;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** publishedAt computed as now minus the entry's ageHours. */
    private static String ago(JsonObject o) {
        return RFC3339.format(Instant.now().minusSeconds(o.get("ageHours").getAsLong() * 3600));
    }

    private String absolute(String url) {
        return url.isEmpty() || url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl() + url;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : Arrays.asList(raw.split("&"))) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
