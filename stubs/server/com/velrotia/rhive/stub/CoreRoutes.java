/* Part of the company server's stand-in (see StubServer): sign-in and the step counts. */
package com.velrotia.rhive.stub;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

class CoreRoutes {

    static void register(StubServer server) {
        server.route("POST", "/auth/signin-ad", false, call -> {
            Map<String, String> form = call.form();
            String username = form.getOrDefault("username", "").trim();
            JSONObject user = server.find("users", "username", username);
            if (user == null) {
                user = server.find("users", "email", username);
            }
            if (user == null || !user.optString("password").equals(form.get("password"))) {
                return StubServer.message(401, "Invalid username or password");
            }
            user.put("deviceType", form.getOrDefault("deviceType", ""));
            user.put("deviceId", form.getOrDefault("deviceId", ""));
            JSONObject shown = new JSONObject()
                    .put("id", user.getString("id"))
                    .put("name", user.optString("name"))
                    .put("carBand", user.optString("carBand"))
                    .put("designation", user.optString("designation"))
                    .put("designationId", user.optString("designationId"))
                    .put("settings", server.data.getJSONObject("settings"));
            return new JSONObject().put("token", server.newToken(user)).put("user", shown);
        });
        // the day's step count of the signed-in employee, kept by day
        server.route("PUT", "/api/update-my-foot-counts", true, call -> {
            long steps = call.json().getLong("footCounts");
            server.list("footCounts").put(new JSONObject().put("employeeId", call.user.getString("id"))
                    .put("date", LocalDate.now().toString()).put("footCounts", steps));
            return new StubServer.Reply(200, "text/plain", "OK");
        });
        server.route("GET", "/terms", false, call -> StubServer.page("Terms & conditions",
                "<p>" + StubServer.escape(server.data.getString("terms")) + "</p>"));
    }
}
