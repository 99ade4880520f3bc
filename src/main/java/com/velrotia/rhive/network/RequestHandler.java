/*
 * Wraps HttpURLConnection for blocking calls: the public methods build a body (form fields or
 * JSON) and pass the method, content type and body to send, which opens the connection, writes any
 * body, reads the whole reply as UTF-8 and disconnects once a connection exists. No state is kept
 * between calls, so one instance can serve many.
 */
package com.velrotia.rhive.network;

import android.util.Log;

import com.velrotia.rhive.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous HTTP calls to the company server, made from background threads. Each returns the
 * reply's body as it is, that of an error reply too, and "" when the server can't be reached.
 */
public class RequestHandler {

    public RequestHandler() {
    }

    /** GET */
    public String performRequest(String url) {
        return send(url, "GET", null, null);
    }

    /** POST of form fields; a missing value is sent empty */
    public String performRequest(String url, HashMap<String, String> params) {
        // Joins key=value pairs with &, in the map's iteration order; for example {"q": "a b",
        // "x": null} gives q=a+b&x= (the order may differ), since URLEncoder turns a space into +
        // and a null value is sent empty.
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return send(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
    }

    /** A JSON body sent with the given method (POST or PUT) */
    public String performRequest(String url, JSONObject body, String method) {
        return send(url, method, "application/json; charset=UTF-8", body.toString());
    }

    public String performChangeRequest(String url, JSONObject body, String method) {
        return performRequest(url, body, method);
    }

    public String performDeleteRequest(String url) {
        return send(url, "DELETE", null, null);
    }

    private String send(String url, String method, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Statuses of 400 and up are read from the error stream, so the caller still gets the
            // server's error body; that stream can be null, which gives "".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e(Utils.LOG_TAG, method + " " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
