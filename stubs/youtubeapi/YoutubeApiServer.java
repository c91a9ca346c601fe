// Stand-in for the YouTube Data API v3 and its search suggestions: an HTTP server on 127.0.0.1
// answering exactly the requests that YoutubeApiProvider and SuggestionsRestClient make, computed
// from youtube-data.json beside this file. The bearer token names the account; ratings are kept
// per account; thumbnails are small images made from the video id. start() points the app at it
// through the system properties weartube.youtube.root and weartube.suggestions.url.
package youtubeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class YoutubeApiServer {
    private static YoutubeApiServer running;

    private final HttpServer server;
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> accountsByToken = new HashMap<>();
    /** account name -> video id -> "like", "dislike" or "none" */
    private final Map<String, Map<String, String>> ratings = new HashMap<>();
    private final long now = System.currentTimeMillis();

    /** Starts the server once and points the app at it. */
    public static synchronized YoutubeApiServer start() throws IOException {
        if (running == null) {
            running = new YoutubeApiServer(Paths.get("stubs/youtubeapi/youtube-data.json").toString());
            String root = "http://127.0.0.1:" + running.server.getAddress().getPort() + "/";
            System.setProperty("weartube.youtube.root", root);
            System.setProperty("weartube.suggestions.url", root + "suggest");
        }
        return running;
    }

    private YoutubeApiServer(String dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            for (JSONObject channel : list(data.getJSONArray("channels"))) {
                channels.put(channel.getString("id"), channel);
            }
            for (JSONObject video : list(data.getJSONArray("videos"))) {
                videos.put(video.getString("id"), video);
            }
            for (JSONObject account : list(data.getJSONArray("accounts"))) {
                accountsByToken.put(account.getString("token"), account);
                Map<String, String> rated = new HashMap<>();
                for (int i = 0; i < account.getJSONArray("likes").length(); i++) {
                    rated.put(account.getJSONArray("likes").getString(i), "like");
                }
                ratings.put(account.getString("name"), rated);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                // Any failure while answering becomes a 500 here, including a missing parameter or
                // an unknown id. The YouTube Data API reports such bad requests as 400 or 404
                // errors.
                send(exchange, 500, "application/json", ("{\"error\":{\"code\":500,\"message\":\"" + e + "\"}}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // A token that names no account counts as no token, so only requests for the user's own
        // data get a 401. The YouTube Data API answers 401 to any request that carries an invalid
        // bearer token.
        JSONObject account = authorization == null ? null : accountsByToken.get(authorization.replace("Bearer ", ""));
        if (path.startsWith("/thumbnails/")) {
            send(exchange, 200, "image/png", thumbnail(path.substring("/thumbnails/".length())));
            return;
        }
        if (path.equals("/suggest")) {
            send(exchange, 200, "application/json", suggest(query.get("query")).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String resource = path.replace("/youtube/v3/", "");
        boolean mine = "true".equals(query.get("mine")) || "true".equals(query.get("home")) || resource.startsWith("videos/");
        if (mine && account == null) {
            send(exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<JSONObject> items = new ArrayList<>();
        switch (resource) {
            case "videos":
                for (JSONObject video : videos.values()) {
                    if ("mostPopular".equals(query.get("chart")) ? video.getBoolean("popular") : Arrays.asList(query.get("id").split(",")).contains(video.getString("id"))) {
                        items.add(new JSONObject().put("kind", "youtube#video").put("id", video.getString("id")).put("snippet", snippet(video)));
                    }
                }
                break;
            case "search":
                for (JSONObject video : videos.values()) {
                    // Search keeps only the videos whose title and description hold every word of
                    // q, or, for relatedToVideoId, the other videos of the same channel, in the
                    // order of the data file. The YouTube Data API ranks its search results by
                    // relevance.
                    if (query.containsKey("relatedToVideoId") ? related(video, query.get("relatedToVideoId")) : matches(video, query.get("q"))) {
                        items.add(new JSONObject().put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id"))).put("snippet", snippet(video)));
                    }
                }
                break;
            case "subscriptions":
                List<JSONObject> subscribed = new ArrayList<>();
                for (int i = 0; i < account.getJSONArray("subscriptions").length(); i++) {
                    subscribed.add(channels.get(account.getJSONArray("subscriptions").getString(i)));
                }
                if ("alphabetical".equals(query.get("order"))) {
                    subscribed.sort(Comparator.comparing(channel -> channel.optString("title")));
                }
                for (JSONObject channel : subscribed) {
                    items.add(new JSONObject().put("snippet", new JSONObject().put("title", channel.getString("title"))
                            .put("resourceId", new JSONObject().put("kind", "youtube#channel").put("channelId", channel.getString("id")))));
                }
                break;
            case "channels":
                JSONObject playlists = new JSONObject();
                String channelId = query.get("id");
                if (channelId == null) {
                    playlists.put("likes", "LL" + account.getString("name")).put("watchHistory", "HL" + account.getString("name"));
                } else if (channels.containsKey(channelId)) {
                    playlists.put("uploads", "UU" + channelId);
                }
                if (playlists.length() > 0) {
                    items.add(new JSONObject().put("id", channelId == null ? "mine" : channelId).put("contentDetails", new JSONObject().put("relatedPlaylists", playlists)));
                }
                break;
            case "playlistItems":
                for (String videoId : playlist(query.get("playlistId"))) {
                    items.add(new JSONObject().put("snippet", snippet(videos.get(videoId))).put("contentDetails", new JSONObject().put("videoId", videoId)));
                }
                break;
            case "activities":
                for (JSONObject activity : list(account.getJSONArray("home"))) {
                    String type = activity.getString("type");
                    String videoId = activity.getString("videoId");
                    JSONObject details = "upload".equals(type) ? new JSONObject().put("videoId", videoId)
                            : new JSONObject().put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", videoId));
                    items.add(new JSONObject().put("snippet", snippet(videos.get(videoId)).put("type", type)).put("contentDetails", new JSONObject().put(type, details)));
                }
                break;
            case "videos/rate":
                ratings.get(account.getString("name")).put(query.get("id"), query.get("rating"));
                send(exchange, 204, null, null);
                return;
            case "videos/getRating":
                String rating = ratings.get(account.getString("name")).get(query.get("id"));
                items.add(new JSONObject().put("videoId", query.get("id")).put("rating", rating == null ? "none" : rating));
                break;
            default:
                send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", page(items, query).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page that maxResults and pageToken ask for, with the token of the next one. */
    private static JSONObject page(List<JSONObject> items, Map<String, String> query) throws JSONException {
        // Page tokens here are "page" followed by a start index, so a token in any other form
        // throws and gives a 500. The YouTube Data API's tokens are opaque, and it rejects a bad
        // one with a 400.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken").substring("page".length())) : 0;
        int end = Math.min(items.size(), start + (query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5));
        JSONObject page = new JSONObject().put("items", new JSONArray(items.subList(Math.min(start, end), end)))
                .put("pageInfo", new JSONObject().put("totalResults", items.size()));
        if (end < items.size()) {
            page.put("nextPageToken", "page" + end);
        }
        return page;
    }

    private List<String> playlist(String playlistId) throws JSONException {
        List<String> ids = new ArrayList<>();
        if (playlistId.startsWith("UU")) {
            for (JSONObject video : videos.values()) {
                if (video.getString("channelId").equals(playlistId.substring(2))) {
                    ids.add(video.getString("id"));
                }
            }
            ids.sort(Comparator.comparingInt(id -> videos.get(id).optInt("hoursAgo")));
        } else if (playlistId.startsWith("LL")) {
            for (Map.Entry<String, String> rating : ratings.get(playlistId.substring(2)).entrySet()) {
                if ("like".equals(rating.getValue())) {
                    ids.add(rating.getKey());
                }
            }
            ids.sort(null);
        } else if (playlistId.startsWith("HL")) {
            for (JSONObject account : accountsByToken.values()) {
                if (account.getString("name").equals(playlistId.substring(2))) {
                    for (int i = 0; i < account.getJSONArray("history").length(); i++) {
                        ids.add(account.getJSONArray("history").getString(i));
                    }
                }
            }
        }
        return ids;
    }

    /** Every word of the query is a word of the title or the description. */
    private static boolean matches(JSONObject video, String q) throws JSONException {
        List<String> words = words(video.getString("title") + " " + video.getString("description"));
        for (String word : words(q)) {
            if (!words.contains(word)) {
                return false;
            }
        }
        return !words(q).isEmpty();
    }

    private boolean related(JSONObject video, String relatedToVideoId) throws JSONException {
        JSONObject to = videos.get(relatedToVideoId);
        return to != null && !video.getString("id").equals(relatedToVideoId) && video.getString("channelId").equals(to.getString("channelId"));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}']+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** OpenSearch suggestions: the titles that start with the query, or have a word that does. */
    private JSONArray suggest(String q) throws JSONException {
        String prefix = q.toLowerCase(Locale.US).trim();
        JSONArray suggestions = new JSONArray();
        for (JSONObject video : videos.values()) {
            String title = video.getString("title").toLowerCase(Locale.US);
            if (!prefix.isEmpty() && (title.startsWith(prefix) || title.contains(" " + prefix))) {
                suggestions.put(title);
            }
        }
        return new JSONArray().put(q).put(suggestions);
    }

    private JSONObject snippet(JSONObject video) throws JSONException {
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        String thumbnail = System.getProperty("weartube.youtube.root") + "thumbnails/" + video.getString("id") + ".png";
        JSONObject channel = channels.get(video.getString("channelId"));
        return new JSONObject().put("title", video.getString("title")).put("description", video.getString("description"))
                .put("channelId", channel.getString("id")).put("channelTitle", channel.getString("title"))
                .put("publishedAt", rfc3339.format(new Date(now - video.getLong("hoursAgo") * 60 * 60 * 1000)))
                .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", thumbnail)));
    }

    /** A 32x18 PNG in one colour that the video id picks. */
    private static byte[] thumbnail(String name) throws IOException {
        // YouTube's medium thumbnail is 320 by 180 pixels, ten times each side of this one.
        int color = name.hashCode();
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 18; y++) {
            rows.write(0);
            for (int x = 0; x < 32; x++) {
                rows.write(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        new DataOutputStream(header).write(new byte[]{0, 0, 0, 32, 0, 0, 0, 18, 8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application") ? "; charset=UTF-8" : ""));
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
