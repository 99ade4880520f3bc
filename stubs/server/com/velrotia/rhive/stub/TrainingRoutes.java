/*
 * Part of the company server's stand-in (see StubServer): the routes of one area of the app,
 * trainings (calendar, requests and their approval, history, the ongoing training's attendance and
 * survey) and the new joiner's tasks. Data: "trainings" (status upcoming, ongoing or completed,
 * "employees" they are assigned to), "trainingAttendees" (one request of an employee for a
 * training: no rStatus while pending; state attendance -> survey -> taken while it runs),
 * "newJoinerTasks" and "newJoiners" (each employee's tasks and their status).
 */
package com.velrotia.rhive.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TrainingRoutes {

    static void register(StubServer server) {
        server.route("GET", "/api/trainings-for-employee", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject t : objects(server.list("trainings"))) {
                if ("upcoming".equals(t.optString("status")) && assigned(t, call.user)) {
                    reply.put(copy(t, "_id", "fDate", "tDate", "title", "venue", "tBr", "tPr", "cat", "fTime", "tTime", "desc"));
                }
            }
            return reply;
        });

        server.route("POST", "/api/new-trainings/{id}/request", true, call -> {
            JSONObject t = server.find("trainings", "_id", call.path.get("id"));
            if (t == null || !"upcoming".equals(t.optString("status")) || !assigned(t, call.user)) {
                return StubServer.message(404, "Training not found");
            }
            for (JSONObject a : attendees(server, call.user)) {
                if (a.optString("training").equals(t.getString("_id")) && a.optBoolean("rStatus", true)) {
                    return StubServer.message(400, "You have already requested this training");
                }
            }
            JSONObject request = new JSONObject()
                    .put("_id", server.newId())
                    .put("training", t.getString("_id"))
                    .put("requester", call.user.getString("id"))
                    .put("rNote", call.json().optString("note"))
                    .put("rDate", LocalDate.now().format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)));
            server.list("trainingAttendees").put(request);
            return request;
        });

        // the requests of the employees whom the signed-in one supervises, still undecided
        server.route("GET", "/api/pending-trainings", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject a : objects(server.list("trainingAttendees"))) {
                JSONObject requester = server.employee(a.optString("requester"));
                if (!a.has("rStatus") && requester != null
                        && requester.optString("supervisorId").equals(call.user.getString("id"))) {
                    JSONObject t = server.find("trainings", "_id", a.optString("training"));
                    reply.put(request(a, t)
                            .put("requester", new JSONObject().put("name", requester.optString("name"))
                                    .put("_id", requester.optString("id")).put("empic", requester.optString("pic")))
                            .put("tr", t == null ? JSONObject.NULL : copy(t, "title", "tBr")));
                }
            }
            return reply;
        });

        server.route("GET", "/api/employee-training-requests", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject a : attendees(server, call.user)) {
                JSONObject t = server.find("trainings", "_id", a.optString("training"));
                JSONObject request = request(a, t)
                        .put("requester", new JSONObject().put("name", call.user.optString("name")).put("_id", call.user.optString("id")))
                        .put("tr", t == null ? JSONObject.NULL : copy(t, "title", "venue"))
                        .put("spNote", a.optString("spNote"));
                if (a.has("rStatus")) {
                    request.put("rStatus", a.getBoolean("rStatus"));
                }
                reply.put(request);
            }
            return reply;
        });

        server.route("PUT", "/api/training-attendees/{id}/approval", true, call -> {
            JSONObject a = server.find("trainingAttendees", "_id", call.path.get("id"));
            if (a == null) {
                return StubServer.message(404, "Request not found");
            }
            JSONObject requester = server.employee(a.optString("requester"));
            if (requester == null || !requester.optString("supervisorId").equals(call.user.getString("id"))) {
                return StubServer.message(403, "Only the requester's supervisor can decide this request");
            }
            JSONObject body = call.json();
            boolean approve = body.optBoolean("approve");
            String note = body.optString("note").trim();
            if (!approve && note.isEmpty()) {
                return StubServer.message(400, "A rejection needs a note");
            }
            a.put("rStatus", approve).put("spNote", note);
            if (approve) {
                a.put("state", "attendance");
            }
            return a;
        });

        // completed trainings that the employee was accepted for
        server.route("GET", "/api/employee-training-history", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject a : attendees(server, call.user)) {
                JSONObject t = server.find("trainings", "_id", a.optString("training"));
                if (t != null && a.optBoolean("rStatus") && "completed".equals(t.optString("status"))) {
                    reply.put(copy(t, "title", "venue", "fDate", "tDate", "cat", "brief"));
                }
            }
            return reply;
        });

        // the running training that the employee was accepted for; "null" when there is none
        server.route("GET", "/api/employee-ongoing-trainings", true, call -> {
            JSONObject a = ongoing(server, call.user, null);
            if (a == null) {
                return StubServer.status(200, JSONObject.NULL);
            }
            JSONObject t = server.find("trainings", "_id", a.getString("training"));
            return request(a, t)
                    .put("requester", new JSONObject().put("name", call.user.optString("name")).put("_id", call.user.optString("id")))
                    .put("tr", copy(t, "title", "venue", "_id", "desc", "afTime", "atTime"))
                    .put("state", a.optString("state", "attendance"));
        });

        // the attendance code shown at the training, scanned by the attendee
        server.route("POST", "/api/trainings/{id}/attendance", true, call -> {
            JSONObject a = ongoing(server, call.user, call.path.get("id"));
            if (a == null) {
                return StubServer.message(404, "You are not attending this training");
            }
            JSONObject t = server.find("trainings", "_id", a.getString("training"));
            if (!t.optString("code").equals(call.json().optString("code"))) {
                return StubServer.message(400, "This code is not for this training");
            }
            if (!"attendance".equals(a.optString("state", "attendance"))) {
                return StubServer.message(400, "Your attendance is already taken");
            }
            a.put("state", "survey");
            return new JSONObject().put("state", "survey");
        });

        server.route("GET", "/training-survey/{id}", true, call -> {
            JSONObject a = ongoing(server, call.user, call.path.get("id"));
            if (a == null) {
                return StubServer.page("Training survey", "<p>You are not attending this training.</p>");
            }
            String title = server.find("trainings", "_id", a.getString("training")).optString("title");
            if (!"survey".equals(a.optString("state"))) {
                return StubServer.page(title, "<p>" + ("taken".equals(a.optString("state"))
                        ? "Your survey is taken. Thank you." : "Give your attendance first.") + "</p>");
            }
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/training-survey/"
                    + StubServer.escape(call.path.get("id")) + "?token=" + StubServer.escape(call.query.get("token"))
                    + "\"><p>How useful was this training?</p>");
            for (int i = 1; i <= 5; i++) {
                form.append("<label><input type=\"radio\" name=\"rating\" value=\"").append(i).append("\">").append(i).append("</label> ");
            }
            form.append("<p><textarea name=\"comment\" rows=\"4\"></textarea></p><button type=\"submit\">Send</button></form>");
            return StubServer.page(title, form.toString());
        });

        server.route("POST", "/training-survey/{id}", true, call -> {
            JSONObject a = ongoing(server, call.user, call.path.get("id"));
            Map<String, String> form = call.form();
            if (a == null || !"survey".equals(a.optString("state")) || !form.containsKey("rating")) {
                return new StubServer.Reply(400, "text/html", StubServer.page("Training survey", "<p>Please give a rating.</p>"));
            }
            a.put("survey", new JSONObject().put("rating", form.get("rating")).put("comment", form.getOrDefault("comment", "")));
            a.put("state", "taken");
            return StubServer.page("Training survey", "<p>Thank you for your answers.</p>");
        });

        server.route("GET", "/api/new-joiner-task-list", true, call -> {
            JSONObject joiner = server.find("newJoiners", "employeeId", call.user.getString("id"));
            JSONArray assTask = new JSONArray();
            boolean all = joiner != null;
            for (JSONObject entry : joiner == null ? new ArrayList<JSONObject>() : objects(joiner.getJSONArray("assTask"))) {
                JSONObject task = server.find("newJoinerTasks", "_id", entry.optString("task"));
                assTask.put(new JSONObject().put("status", entry.optBoolean("status")).put("task", task == null ? JSONObject.NULL : task));
                all &= entry.optBoolean("status");
            }
            return new JSONObject().put("assTask", assTask).put("taskCom", all && assTask.length() > 0)
                    .put("badgeImage", joiner == null ? "" : joiner.optString("badgeImage"));
        });

        server.route("POST", "/api/new-joiner-task-save", true, call -> {
            JSONObject joiner = server.find("newJoiners", "employeeId", call.user.getString("id"));
            String taskId = call.form().getOrDefault("taskId", "");
            for (JSONObject entry : joiner == null ? new ArrayList<JSONObject>() : objects(joiner.getJSONArray("assTask"))) {
                if (entry.optString("task").equals(taskId)) {
                    entry.put("status", true);
                    return new JSONObject().put("task", taskId).put("status", true);
                }
            }
            return StubServer.message(404, "Task not found");
        });
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.opt(key));
        }
        return to;
    }

    private static boolean assigned(JSONObject training, JSONObject user) throws JSONException {
        JSONArray employees = training.optJSONArray("employees");
        for (int i = 0; employees != null && i < employees.length(); i++) {
            if (employees.getString(i).equals(user.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** The requests of this employee. */
    private static List<JSONObject> attendees(StubServer server, JSONObject user) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject a : objects(server.list("trainingAttendees"))) {
            if (a.optString("requester").equals(user.getString("id"))) {
                mine.add(a);
            }
        }
        return mine;
    }

    /** The employee's accepted request for an ongoing training (the given one, or any). */
    private static JSONObject ongoing(StubServer server, JSONObject user, String trainingId) throws JSONException {
        for (JSONObject a : attendees(server, user)) {
            JSONObject t = server.find("trainings", "_id", a.optString("training"));
            if (t != null && a.optBoolean("rStatus") && "ongoing".equals(t.optString("status"))
                    && (trainingId == null || trainingId.equals(t.getString("_id")))) {
                return a;
            }
        }
        return null;
    }

    /** The fields that every request reply carries. */
    private static JSONObject request(JSONObject a, JSONObject training) throws JSONException {
        return new JSONObject().put("_id", a.optString("_id")).put("rNote", a.optString("rNote"))
                .put("rDate", a.optString("rDate"))
                .put("fDate", training == null ? "" : training.optString("fDate"))
                .put("tDate", training == null ? "" : training.optString("tDate"));
    }
}
