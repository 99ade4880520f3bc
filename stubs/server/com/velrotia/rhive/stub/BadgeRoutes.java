/*
 * Part of the company server's stand-in (see StubServer): the reward badges. Categories of badges
 * live in "rewardBadges", every badge given to an employee in "badgeAwards" (employeeId, bType =
 * category title, badge = badge title); the leaderboard ranks employees by the points of their
 * awards.
 */
package com.velrotia.rhive.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BadgeRoutes {

    static void register(StubServer server) {
        // The category titles, which are the badge types.
        server.route("GET", "/api/reward-badges", true, call -> {
            JSONArray types = new JSONArray();
            JSONArray cats = server.list("rewardBadges");
            for (int i = 0; i < cats.length(); i++) {
                types.put(cats.getJSONObject(i).getString("title"));
            }
            return types;
        });

        server.route("GET", "/api/permitted-reward-badges", true, call -> server.list("rewardBadges"));

        server.route("GET", "/api/employees-suggestion", true, call -> {
            String filter = call.query.getOrDefault("filterEmployee", "").trim().toLowerCase();
            JSONArray result = new JSONArray();
            JSONArray users = server.list("users");
            for (int i = 0; i < users.length() && !filter.isEmpty(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.optString("name").toLowerCase().contains(filter)) {
                    result.put(new JSONObject()
                            .put("employeeName", user.optString("name"))
                            .put("empic", user.optString("pic"))
                            .put("designation", user.optString("designation"))
                            .put("department", user.optString("department"))
                            .put("employeeId", user.getString("id")));
                }
            }
            return new JSONObject().put("result", result);
        });

        server.route("POST", "/api/assign-badge", true, call -> {
            Map<String, String> form = call.form();
            JSONObject employee = server.employee(form.get("employeeId"));
            if (employee == null) {
                return StubServer.message(404, "no such employee");
            }
            if (badge(server, form.get("bType"), form.get("badge")) == null) {
                return StubServer.message(400, "no such badge in this category");
            }
            server.list("badgeAwards").put(new JSONObject()
                    .put("id", server.newId())
                    .put("employeeId", employee.getString("id"))
                    .put("assignedBy", call.user.getString("id"))
                    .put("bType", form.get("bType"))
                    .put("badge", form.get("badge")));
            return new StubServer.Reply(200, "text/plain", "OK");
        });

        server.route("GET", "/api/my-badge-history", true, call -> {
            JSONArray badges = new JSONArray();
            for (JSONObject award : awards(server, call.user.getString("id"), "")) {
                JSONObject badge = badge(server, award.getString("bType"), award.getString("badge"));
                badges.put(new JSONObject()
                        .put("badge", award.getString("badge"))
                        .put("badgeImage", badge.optString("icon"))
                        .put("point", badge.optInt("point"))
                        .put("desc", badge.optString("desc"))
                        .put("bType", award.getString("bType")));
            }
            return new JSONObject().put("badges", badges);
        });

        // Employees holding badges of the type ("" = any), by their points, highest first.
        server.route("GET", "/api/employee-reward-badges", true, call -> {
            String type = call.query.getOrDefault("badgeType", "");
            List<JSONObject> leaders = new ArrayList<>();
            JSONArray users = server.list("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                JSONArray held = new JSONArray();
                int points = 0;
                for (JSONObject award : awards(server, user.getString("id"), type)) {
                    points += badge(server, award.getString("bType"), award.getString("badge")).optInt("point");
                    held.put(new JSONObject().put("badge", award.getString("badge")).put("bType", award.getString("bType")));
                }
                if (held.length() > 0) {
                    leaders.add(new JSONObject().put("name", user.optString("name")).put("empic", user.optString("pic"))
                            .put("badges", held).put("points", points));
                }
            }
            leaders.sort((a, b) -> b.optInt("points") - a.optInt("points"));
            JSONArray ranked = new JSONArray();
            for (int i = 0; i < leaders.size(); i++) {
                ranked.put(leaders.get(i).put("rank", i + 1));
            }
            return ranked;
        });
    }

    /** The badge titled name in the category titled type, or null. */
    private static JSONObject badge(StubServer server, String type, String name) throws Exception {
        JSONObject cat = server.find("rewardBadges", "title", type);
        if (cat == null || name == null) {
            return null;
        }
        JSONArray badges = cat.getJSONArray("badges");
        for (int i = 0; i < badges.length(); i++) {
            if (name.equals(badges.getJSONObject(i).optString("title"))) {
                return badges.getJSONObject(i);
            }
        }
        return null;
    }

    /** The awards given to the employee, of the type or of any type when it is "". */
    private static List<JSONObject> awards(StubServer server, String employeeId, String type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray awards = server.list("badgeAwards");
        for (int i = 0; i < awards.length(); i++) {
            JSONObject award = awards.getJSONObject(i);
            if (award.getString("employeeId").equals(employeeId) && (type.isEmpty() || type.equals(award.getString("bType")))) {
                found.add(award);
            }
        }
        return found;
    }
}
