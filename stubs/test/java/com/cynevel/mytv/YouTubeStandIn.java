// Stand-in for the YouTube Data API v3 (search, playlistItems, videos): a 127.0.0.1 server that https URLs are routed to.
package com.cynevel.mytv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class YouTubeStandIn {

    public static int port;
    Map<String, JSONObject> videos = new LinkedHashMap<>();
    // Deleted playlists and videos: a gone playlist answers 404, a gone video is left out of videos answers.
    public Set<String> gone = ConcurrentHashMap.newKeySet();
    // Playlists answer half a second late, so channel answers arrive first.
    public boolean slowPlaylists;
    HttpServer server;

    public YouTubeStandIn(boolean empty) throws Exception {
        JSONArray all = new JSONArray(empty ? "[]" : new String(getClass().getResourceAsStream("/youtube_videos.json").readAllBytes(), "UTF-8"));
        for (int i = 0; i < all.length(); i++) {
            videos.put(all.getJSONObject(i).getString("id"), all.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/youtube/v3/", ex -> {
            try {
                answer(ex);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
    }

    static {
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http://127.0.0.1:" + port + url.getFile()).openConnection();
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    void answer(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String pair : ex.getRequestURI().getQuery().split("&")) {
            q.put(pair.replaceFirst("=.*", ""), pair.replaceFirst("[^=]*=?", ""));
        }
        String path = ex.getRequestURI().getPath();
        JSONArray items = new JSONArray();
        JSONObject out = new JSONObject().put("items", items);
        // Any non-empty key passes here, whereas the real API also rejects invalid keys with 403.
        int code = q.getOrDefault("key", "").isEmpty() ? 403 : gone.contains(q.getOrDefault("playlistId", "")) ? 404 : 200;
        if (code != 200) {
            out = new JSONObject().put("error", new JSONObject().put("code", code).put("message", code == 403 ? "API key missing" : "Playlist not found"));
        } else if (path.endsWith("/videos")) {
            for (String id : q.get("id").split(",")) {
                if (videos.containsKey(id) && !gone.contains(id)) {
                    // Only id and contentDetails.duration are returned, far less than the real API
                    // gives for the requested parts.
                    items.put(new JSONObject().put("id", id).put("contentDetails", new JSONObject().put("duration", videos.get(id).get("duration"))));
                }
            }
        } else {
            boolean playlist = path.endsWith("/playlistItems");
            if (playlist && slowPlaylists) {
                Thread.sleep(500);
            }
            String list = q.get(playlist ? "playlistId" : "channelId");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : videos.values()) {
                if (v.optString(playlist ? "playlist" : "channel").equals(list)) {
                    found.add(v);
                }
            }
            // Only order=date is honoured; any other order keeps file order, not the real API's
            // relevance ranking.
            if ("date".equals(q.get("order"))) {
                found.sort((a, b) -> b.optString("publishedAt").compareTo(a.optString("publishedAt")));
            }
            // Page tokens are plain offsets, e.g. "5" after the first five items, whereas the real
            // API issues opaque tokens.
            int from = Integer.parseInt("0" + q.getOrDefault("pageToken", ""));
            int to = Math.min(found.size(), from + Integer.parseInt(q.getOrDefault("maxResults", "5")));
            for (JSONObject v : found.subList(from, to)) {
                JSONObject id = new JSONObject().put("videoId", v.get("id"));
                JSONObject snippet = new JSONObject().put("title", v.get("title")).put("publishedAt", v.get("publishedAt"))
                        .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", v.get("thumbnail"))));
                JSONObject item = new JSONObject().put("snippet", snippet);
                if (playlist) {
                    snippet.put("resourceId", id);
                } else {
                    item.put("id", id);
                }
                items.put(item);
            }
            if (to < found.size()) {
                out.put("nextPageToken", "" + to);
            }
        }
        byte[] body = out.toString().getBytes("UTF-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
