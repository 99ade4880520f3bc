/*
 * Part of the company server's stand-in (see StubServer): the routes of one area of the app, the HR
 * requests: leave and overtime (an employee's requests and their approval by his supervisor), the
 * timing (productivity) page, the PMS sheet with its mid-term review and its review pages, and the
 * reimbursement claims. Data: "leaveRequests", "otRequests" (overtime kept in seconds, as the app
 * sends it, and shown in hours), "attendance", "pmsSheets", "midReviews" (one review of an
 * employee's sheet, "reviewerId" gives it), "reviewCycle" and "reimbursements".
 */
package com.velrotia.rhive.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class HrRoutes {

    static void register(StubServer server) {
        // leave
        server.route("GET", "/api/leave-requests", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject r : own(server.list("leaveRequests"), call.user)) {
                reply.put(copy(r, "_id", "created", "currentStatus", "dayDiff", "leaveType", "startDate", "endDate", "note", "rejectNote"));
            }
            return reply;
        });
        server.route("POST", "/api/leave-requests", true, call -> {
            JSONObject body = call.json();
            String type = body.optString("leaveType");
            if (!contains(server.data.getJSONObject("settings").optJSONArray("leaveTypes"), type)) {
                return StubServer.message(400, "Unknown leave type");
            }
            LocalDate start, end;
            try {
                start = LocalDate.parse(body.optString("startDate"));
                end = LocalDate.parse(body.optString("endDate"));
            } catch (DateTimeParseException e) {
                return StubServer.message(400, "Start and end dates are required");
            }
            if (end.isBefore(start)) {
                return StubServer.message(400, "The end date is before the start date");
            }
            if (server.employee(call.user.optString("supervisorId")) == null) {
                return StubServer.message(400, "There is no one to approve your request");
            }
            JSONObject request = newRequest(server, call.user, body.optString("note"))
                    .put("leaveType", type)
                    .put("startDate", start.toString())
                    .put("endDate", end.toString())
                    .put("dayDiff", ChronoUnit.DAYS.between(start, end) + 1);
            server.list("leaveRequests").put(request);
            return request;
        });
        server.route("GET", "/api/pending-leave-requests", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject r : waiting(server, server.list("leaveRequests"), call.user)) {
                reply.put(incoming(server, r).put("dayDiff", r.opt("dayDiff")).put("leaveType", r.optString("leaveType")));
            }
            return reply;
        });
        server.route("PUT", "/api/leaves/{id}", true, call -> decide(server, "leaveRequests", call));

        // overtime
        server.route("GET", "/api/ot-requests", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject r : own(server.list("otRequests"), call.user)) {
                reply.put(copy(r, "_id", "created", "requestedDate", "currentStatus", "rejectNote")
                        .put("totalOtTime", hours(r)));
            }
            return reply;
        });
        server.route("POST", "/api/ot-requests", true, call -> {
            if (call.user.optString("carBand").matches("[A-D]")) {
                return StubServer.message(403, "Sorry, you are not eligible for an overtime request");
            }
            JSONObject body = call.json();
            LocalDate date;
            try {
                date = LocalDate.parse(body.optString("requestedDate"));
            } catch (DateTimeParseException e) {
                return StubServer.message(400, "The date is required");
            }
            double seconds;
            try {
                seconds = Double.parseDouble(body.optString("totalOtTime"));
            } catch (NumberFormatException e) {
                seconds = 0;
            }
            if (seconds <= 0) {
                return StubServer.message(400, "There is no overtime beyond 8.5 hours in this request");
            }
            if (server.employee(call.user.optString("supervisorId")) == null) {
                return StubServer.message(400, "There is no one to approve your request");
            }
            JSONObject request = newRequest(server, call.user, body.optString("note"))
                    .put("requestedDate", date.toString())
                    .put("startTime", body.optString("startTime"))
                    .put("endTime", body.optString("endTime"))
                    .put("totalOtSeconds", seconds);
            server.list("otRequests").put(request);
            return request;
        });
        server.route("GET", "/api/pending-ot-requests", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject r : waiting(server, server.list("otRequests"), call.user)) {
                reply.put(incoming(server, r).put("requestedDate", r.optString("requestedDate"))
                        .put("totalOtTime", hours(r)).put("employeeId", r.optString("employeeId")));
            }
            return reply;
        });
        server.route("PUT", "/api/ots/{id}", true, call -> decide(server, "otRequests", call));

        // timing: the employee's attendance, with the hours of each day
        server.route("GET", "/productivity", true, call -> {
            StringBuilder rows = new StringBuilder();
            for (JSONObject a : own(server.list("attendance"), call.user)) {
                long minutes = ChronoUnit.MINUTES.between(java.time.LocalTime.parse(a.getString("inTime")),
                        java.time.LocalTime.parse(a.getString("outTime")));
                rows.append("<tr><td>").append(StubServer.escape(a.getString("date"))).append("</td><td>")
                        .append(a.getString("inTime")).append("</td><td>").append(a.getString("outTime"))
                        .append("</td><td>").append(minutes / 60).append("h ").append(minutes % 60).append("m</td></tr>");
            }
            String body = rows.length() == 0 ? "<p>No attendance recorded.</p>"
                    : "<table><tr><th>Date</th><th>In</th><th>Out</th><th>Hours</th></tr>" + rows + "</table>";
            return StubServer.page("Timing of " + call.user.optString("name"), body);
        });

        // PMS: the sheet, or the mid-term review of it when there is one (under "reviews")
        server.route("GET", "/api/pms-and-developments", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject sheet : own(server.list("pmsSheets"), call.user)) {
                reply.put(new JSONObject(sheet.toString()));
            }
            List<JSONObject> reviews = own(server.list("midReviews"), call.user);
            if (reply.length() > 0 && !reviews.isEmpty()) {
                reply.getJSONObject(0).put("reviews", new JSONArray(reviews));
            }
            return reply;
        });
        // allowed: the employee's own review is open; overallAllowed: he has a review to see or give
        server.route("GET", "/api/pms-and-developments/is-review-allowed", true, call -> {
            List<JSONObject> mine = own(server.list("midReviews"), call.user);
            boolean allowed = !mine.isEmpty();
            JSONObject reply = new JSONObject()
                    .put("allowed", allowed)
                    .put("overallAllowed", allowed || !reviewing(server, call.user).isEmpty())
                    .put("empId", call.user.getString("id"))
                    .put("tdate", server.data.getJSONObject("reviewCycle").optString("endDate"));
            if (allowed) {
                reply.put("_id", mine.get(0).getString("_id"));
            }
            return reply;
        });
        server.route("GET", "/api/pms-and-developments/reviewers", true, call -> {
            JSONArray reply = new JSONArray();
            for (JSONObject r : reviewing(server, call.user)) {
                JSONObject employee = server.employee(r.optString("employeeId"));
                reply.put(new JSONObject().put("reviewId", r.getString("_id")).put("_id", r.getString("_id"))
                        .put("employeeId", r.optString("employeeId"))
                        .put("name", employee == null ? "" : employee.optString("name"))
                        .put("empic", employee == null ? "" : employee.optString("pic")));
            }
            return reply;
        });
        server.route("GET", "/my-performance", true, call -> {
            JSONObject review = server.find("midReviews", "_id", call.query.get("reviewId"));
            if (review == null || !review.optString("employeeId").equals(call.user.getString("id"))) {
                return StubServer.message(404, "Review not found");
            }
            return reviewPage(server, review, "My mid-term review");
        });
        server.route("GET", "/individual-performance/{employeeId}", true, call -> {
            JSONObject review = server.find("midReviews", "_id", call.query.get("reviewId"));
            if (review == null || !review.optString("employeeId").equals(call.path.get("employeeId"))
                    || !review.optString("reviewerId").equals(call.user.getString("id"))) {
                return StubServer.message(404, "Review not found");
            }
            JSONObject employee = server.employee(review.optString("employeeId"));
            return reviewPage(server, review, "Mid-term review of " + (employee == null ? "" : employee.optString("name")));
        });

        // reimbursement claims, bands A-D
        server.route("POST", "/api/reimbursements", true, call -> {
            if (!call.user.optString("carBand").matches("[A-D]")) {
                return StubServer.message(403, "Sorry, you are not eligible for this option");
            }
            JSONArray items = call.json().optJSONArray("items");
            if (items == null || items.length() == 0) {
                return StubServer.message(400, "No items to claim");
            }
            JSONArray known = server.data.getJSONObject("settings").optJSONArray("reimbursementItems");
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (!contains(known, item.optString("item"))) {
                    return StubServer.message(400, "Unknown item: " + item.optString("item"));
                }
                BigDecimal amount;
                try {
                    amount = new BigDecimal(item.optString("amount"));
                } catch (NumberFormatException e) {
                    return StubServer.message(400, "Invalid amount for " + item.optString("item"));
                }
                if (amount.signum() <= 0) {
                    return StubServer.message(400, "Invalid amount for " + item.optString("item"));
                }
                total = total.add(amount);
            }
            JSONObject claim = newRequest(server, call.user, "").put("items", items).put("total", total.toPlainString());
            claim.remove("note");
            server.list("reimbursements").put(claim);
            return claim;
        });
    }

    /** A new pending request of the employee, dated today. */
    private static JSONObject newRequest(StubServer server, JSONObject user, String note) throws JSONException {
        return new JSONObject()
                .put("_id", server.newId())
                .put("employeeId", user.getString("id"))
                .put("created", LocalDate.now().format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)))
                .put("note", note)
                .put("currentStatus", "pending");
    }

    /** An approval or rejection by the requester's supervisor: {"accept": "accepted"|"denied", "rejectNote"}. */
    private static Object decide(StubServer server, String key, StubServer.Call call) throws JSONException {
        JSONObject r = server.find(key, "_id", call.path.get("id"));
        if (r == null) {
            return StubServer.message(404, "Request not found");
        }
        if (!approver(server, r, call.user)) {
            return StubServer.message(403, "Only the requester's supervisor can decide this request");
        }
        if (!"pending".equals(r.optString("currentStatus"))) {
            return StubServer.message(400, "This request has already been decided");
        }
        JSONObject body = call.json();
        String accept = body.optString("accept");
        String note = body.optString("rejectNote").trim();
        if ("denied".equals(accept)) {
            if (note.isEmpty()) {
                return StubServer.message(400, "A rejection needs a note");
            }
            r.put("rejectNote", note);
        } else if (!"accepted".equals(accept)) {
            return StubServer.message(400, "accept must be accepted or denied");
        }
        r.put("currentStatus", accept);
        return r;
    }

    private static boolean approver(StubServer server, JSONObject request, JSONObject user) throws JSONException {
        JSONObject requester = server.employee(request.optString("employeeId"));
        return requester != null && requester.optString("supervisorId").equals(user.getString("id"));
    }

    /** The requests still pending whose requester the signed-in employee supervises. */
    private static List<JSONObject> waiting(StubServer server, JSONArray requests, JSONObject user) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : objects(requests)) {
            if ("pending".equals(r.optString("currentStatus")) && approver(server, r, user)) {
                found.add(r);
            }
        }
        return found;
    }

    /** What an approver's list shows of a request: who sent it, when, and its note. */
    private static JSONObject incoming(StubServer server, JSONObject r) throws JSONException {
        JSONObject requester = server.employee(r.optString("employeeId"));
        return new JSONObject().put("_id", r.getString("_id")).put("created", r.optString("created"))
                .put("note", r.optString("note"))
                .put("employeeName", requester == null ? "" : requester.optString("name"))
                .put("empic", requester == null ? "" : requester.optString("pic"));
    }

    /** The overtime in hours, as the lists show it, e.g. 2.25 for 8100 seconds. */
    private static String hours(JSONObject r) {
        return BigDecimal.valueOf(r.optDouble("totalOtSeconds", 0) / 3600).stripTrailingZeros().toPlainString();
    }

    private static List<JSONObject> reviewing(StubServer server, JSONObject user) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : objects(server.list("midReviews"))) {
            if (r.optString("reviewerId").equals(user.getString("id"))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The review's items with the employee's and the supervisor's ratings and comments. */
    private static String reviewPage(StubServer server, JSONObject review, String title) throws JSONException {
        StringBuilder body = new StringBuilder("<p>Ends on " + StubServer.escape(
                server.data.getJSONObject("reviewCycle").optString("endDate")) + "</p>");
        for (String section : new String[]{"firstItem", "secondItem", "thirdItem"}) {
            JSONObject s = review.optJSONObject(section);
            if (s == null) {
                continue;
            }
            body.append("<h2>").append(StubServer.escape(s.optString("heading"))).append("</h2>");
            for (int i = 1; i <= 7; i++) {
                JSONObject item = s.optJSONObject("item" + i);
                if (item == null) {
                    continue;
                }
                JSONObject mine = item.optJSONObject("employeeMidReview");
                JSONObject sup = item.optJSONObject("supervisorMidReview");
                body.append("<h3>").append(StubServer.escape(item.optString("title"))).append("</h3><p>Target ")
                        .append(StubServer.escape(item.optString("target"))).append("</p><p>Self: ")
                        .append(StubServer.escape(mine == null ? "" : mine.optString("rating") + " " + mine.optString("comment")))
                        .append("</p><p>Supervisor: ")
                        .append(StubServer.escape(sup == null ? "" : sup.optString("rating") + " " + sup.optString("comment")))
                        .append("</p>");
            }
        }
        return StubServer.page(title, body.toString());
    }

    private static List<JSONObject> own(JSONArray items, JSONObject user) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : objects(items)) {
            if (item.optString("employeeId").equals(user.getString("id"))) {
                found.add(item);
            }
        }
        return found;
    }

    private static List<JSONObject> objects(JSONArray items) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
