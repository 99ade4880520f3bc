/*
 * Part of the company server's stand-in (see StubServer): the More tab's routes: change password,
 * news feeds, forums and groups, and surveys.
 */
package com.velrotia.rhive.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;

class MoreRoutes {

    static void register(StubServer server) {
        server.route("POST", "/auth/change-password", true, call -> {
            JSONObject body = call.json();
            String next = body.optString("newPassword");
            if (!call.user.optString("password").equals(body.optString("currentPassword"))) {
                return refusal("Current password is incorrect");
            }
            if (next.length() < 8) {
                return refusal("Password must be at least 8 characters long");
            }
            if (!next.equals(body.optString("verifyPassword"))) {
                return refusal("Passwords do not match");
            }
            call.user.put("password", next);
            return new JSONObject().put("status", 200).put("message", "Password changed successfully");
        });

        server.route("GET", "/api/news-feeds/{source}", true, call -> {
            JSONArray items = new JSONArray();
            JSONArray news = server.list("news");
            for (int i = 0; i < news.length(); i++) {
                if (news.getJSONObject(i).optString("source").equalsIgnoreCase(call.path.get("source"))) {
                    items.put(news.getJSONObject(i));
                }
            }
            return items;
        });

        server.route("GET", "/api/my-forums", true, call -> mine(server.list("forums"), call.user));
        server.route("GET", "/api/my-groups", true, call -> mine(server.list("groups"), call.user));
        server.route("GET", "/api/forums/{id}", true, call -> one(server.list("forums"), call));
        server.route("GET", "/api/groups/{id}", true, call -> one(server.list("groups"), call));
        server.route("POST", "/api/groups", true, call -> {
            JSONObject body = call.json();
            if (body.optString("title").isEmpty()) {
                return StubServer.message(400, "A group needs a title");
            }
            JSONObject group = new JSONObject()
                    .put("_id", server.newId())
                    .put("title", body.optString("title"))
                    .put("description", body.optString("description"))
                    .put("created", LocalDate.now().toString())
                    .put("owner", call.user.getString("id"))
                    .put("members", new JSONArray().put(call.user.getString("id")))
                    .put("posts", new JSONArray());
            server.list("groups").put(group);
            return group;
        });

        server.route("GET", "/api/active-surveys", true, call -> {
            JSONArray active = new JSONArray();
            JSONArray surveys = server.list("surveys");
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject survey = surveys.getJSONObject(i);
                if (isActive(survey, call)) {
                    active.put(new JSONObject().put("_id", survey.getString("_id")).put("title", survey.getString("title"))
                            .put("startDate", survey.getString("startDate")).put("endDate", survey.getString("endDate")));
                }
            }
            return active;
        });
        server.route("GET", "/survey/{id}", true, call -> {
            JSONObject survey = server.find("surveys", "_id", call.path.get("id"));
            if (survey == null || !isActive(survey, call)) {
                return StubServer.page("Survey closed", "<p>This survey is not open.</p>");
            }
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/survey/" + StubServer.escape(survey.getString("_id"))
                    + "?token=" + StubServer.escape(call.query.get("token")) + "\">");
            JSONArray questions = survey.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                form.append("<p>").append(StubServer.escape(questions.getString(i))).append("</p><input name=\"q").append(i).append("\">");
            }
            return StubServer.page(survey.getString("title"), form.append("<p><button>Send</button></p></form>").toString());
        });
        server.route("POST", "/survey/{id}", true, call -> {
            JSONObject survey = server.find("surveys", "_id", call.path.get("id"));
            if (survey == null || !isActive(survey, call)) {
                return StubServer.page("Survey closed", "<p>This survey is not open.</p>");
            }
            JSONObject answers = new JSONObject().put("employeeId", call.user.getString("id"));
            for (Map.Entry<String, String> answer : call.form().entrySet()) {
                answers.put(answer.getKey(), answer.getValue());
            }
            if (!survey.has("answers")) {
                survey.put("answers", new JSONArray());
            }
            survey.getJSONArray("answers").put(answers);
            return StubServer.page("Thank you", "<p>Your answers were recorded.</p>");
        });
    }

    private static StubServer.Reply refusal(String message) throws JSONException {
        return StubServer.status(400, new JSONObject().put("status", 400).put("message", message));
    }

    /** The forums or groups that the employee is a member of. */
    private static JSONArray mine(JSONArray all, JSONObject user) throws JSONException {
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (isMember(all.getJSONObject(i), user)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** One forum or group with its posts, for its members only. */
    private static Object one(JSONArray all, StubServer.Call call) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getString("_id").equals(call.path.get("id")) && isMember(item, call.user)) {
                return item;
            }
        }
        return StubServer.message(404, "No such forum or group");
    }

    private static boolean isMember(JSONObject item, JSONObject user) throws JSONException {
        JSONArray members = item.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(user.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** Open on the caller's day: timezoneOffset is minutes behind UTC, as the app sends it (-360 is UTC+6). */
    private static boolean isActive(JSONObject survey, StubServer.Call call) throws JSONException {
        int offset = Integer.parseInt(call.query.getOrDefault("timezoneOffset", "0"));
        String today = ZonedDateTime.now(ZoneOffset.ofTotalSeconds(-offset * 60)).toLocalDate().toString();
        return survey.getString("startDate").compareTo(today) <= 0 && today.compareTo(survey.getString("endDate")) <= 0;
    }
}
