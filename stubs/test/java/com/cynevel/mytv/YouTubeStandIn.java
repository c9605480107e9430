// Stand-in for the YouTube Data API v3 (search, playlistItems, videos): a 127.0.0.1 server that https URLs are routed to.
package com.cynevel.mytv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.*;
import java.util.*;

public class YouTubeStandIn {

    public static int port;
    Map<String, JSONObject> videos = new LinkedHashMap<>();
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
        int code = q.getOrDefault("key", "").isEmpty() ? 403 : 200;
        if (code == 403) {
            out = new JSONObject().put("error", new JSONObject().put("code", code).put("message", "API key missing"));
        } else if (path.endsWith("/videos")) {
            for (String id : q.get("id").split(",")) {
                if (videos.containsKey(id)) {
                    items.put(new JSONObject().put("contentDetails", new JSONObject().put("duration", videos.get(id).get("duration"))));
                }
            }
        } else {
            boolean playlist = path.endsWith("/playlistItems");
            String list = q.get(playlist ? "playlistId" : "channelId");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : videos.values()) {
                if (v.optString(playlist ? "playlist" : "channel").equals(list)) {
                    found.add(v);
                }
            }
            if ("date".equals(q.get("order"))) {
                found.sort((a, b) -> b.optString("publishedAt").compareTo(a.optString("publishedAt")));
            }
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
