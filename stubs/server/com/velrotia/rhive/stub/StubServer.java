/*
 * Stand-in for the company's REST server, which can't be had here: a small HTTP server on loopback
 * that does its work for every path the app calls. It keeps its state in memory, seeded from the
 * data files in stubs/data, checks credentials and tokens, stores what the app posts and shows it
 * in the lists. The routes of each area live in the *Routes classes beside this one.
 */
package com.velrotia.rhive.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A route's work: returns a JSONObject, JSONArray, String (an HTML page) or Reply. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A reply with its own status and content type. */
    public static class Reply {
        final int status;
        final String type;
        final String body;
        /** A binary body (a file under /uploads), sent in place of body when set. */
        byte[] bytes;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request as a route sees it. */
    public static class Call {
        public String method;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public String body = "";
        /** The signed-in employee, from the token in the query; null on open routes. */
        public JSONObject user;

        public JSONObject json() throws JSONException {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        public Map<String, String> form() {
            return parse(body);
        }
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean needsToken;
        final Route route;

        Entry(String method, Pattern pattern, List<String> names, boolean needsToken, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.needsToken = needsToken;
            this.route = route;
        }
    }

    /** Everything the server knows: the seed data, changed by the requests it serves. */
    public final JSONObject data = new JSONObject();
    /** token -> employee id */
    public final Map<String, String> tokens = new HashMap<>();
    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer http;
    private int nextId = 1000;

    public StubServer(int port) throws IOException, JSONException {
        File[] files = new File("stubs/data").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, seed.get(key));
            }
        }
        CoreRoutes.register(this);
        DocsRoutes.register(this);
        MoreRoutes.register(this);
        HrRoutes.register(this);
        TrainingRoutes.register(this);
        PoolRoutes.register(this);
        BadgeRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the app's Utils.baseURL is set to. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /** Adds a route; {name} in the template matches one path segment, read from call.path. */
    public void route(String method, String template, boolean needsToken, Route route) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        routes.add(new Entry(method, Pattern.compile(regex + "/?"), names, needsToken, route));
    }

    /** The array stored under key, made empty when the seed has none. */
    public JSONArray list(String key) throws JSONException {
        if (!data.has(key)) {
            data.put(key, new JSONArray());
        }
        return data.getJSONArray(key);
    }

    /** The first object of the array under key whose field equals value, or null. */
    public JSONObject find(String key, String field, String value) throws JSONException {
        JSONArray items = list(key);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (value != null && value.equals(item.optString(field, null))) {
                return item;
            }
        }
        return null;
    }

    public JSONObject employee(String id) throws JSONException {
        return find("users", "id", id);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.optString("id"));
        return token;
    }

    public static Reply status(int status, Object body) {
        return new Reply(status, "application/json", body.toString());
    }

    /** {"message": text} with the given status */
    public static Reply message(int status, String text) throws JSONException {
        return status(status, new JSONObject().put("message", text));
    }

    /** A small HTML page, for the paths that the app shows in a WebView. */
    public static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> parse(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", "Internal error: " + e);
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private synchronized Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        for (Entry entry : routes) {
            Matcher m = entry.pattern.matcher(path);
            if (!m.matches() || !(entry.method.equals(method) || "HEAD".equals(method) && "GET".equals(entry.method))) {
                continue;
            }
            Call call = new Call();
            call.method = method;
            for (int i = 0; i < entry.names.size(); i++) {
                call.path.put(entry.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            }
            call.query.putAll(parse(exchange.getRequestURI().getRawQuery()));
            call.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String employeeId = tokens.get(call.query.get("token"));
            call.user = employeeId == null ? null : employee(employeeId);
            if (entry.needsToken && call.user == null) {
                return message(401, "Invalid token");
            }
            Object result = entry.route.handle(call);
            if (result instanceof Reply) {
                return (Reply) result;
            }
            if (result instanceof String) {
                return new Reply(200, "text/html", (String) result);
            }
            return status(200, result);
        }
        return message(404, "Not found: " + method + " " + path);
    }

    /** Runs the server by itself: java ... StubServer [port] */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stub server at " + server.url());
    }
}
