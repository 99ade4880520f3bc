/*
 * Part of the company server's stand-in (see StubServer): the car pool. Offered rides live in
 * "pools" (_id, creatorId, sl = from, el = to, seat, dt = start time, deleted), each with its seat
 * requests (_id, empId, status pending/accepted/denied, ack, time). An employee offers one ride at
 * a time; a ride is available while its accepted requests leave a seat free.
 */
package com.velrotia.rhive.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class PoolRoutes {

    static void register(StubServer server) {
        // Every offered ride, as the ride list shows it.
        server.route("GET", "/api/car-poolings", true, call -> {
            JSONArray rides = new JSONArray();
            for (JSONObject pool : pools(server)) {
                rides.put(ride(server, pool).put("availability", available(pool)));
            }
            return rides;
        });

        server.route("POST", "/api/car-poolings", true, call -> {
            JSONObject body = call.json();
            String me = call.user.getString("id");
            int seats;
            try {
                seats = Integer.parseInt(body.optString("seat").trim());
            } catch (NumberFormatException e) {
                seats = 0;
            }
            if (body.optString("sl").trim().isEmpty() || body.optString("el").trim().isEmpty()
                    || body.optString("dt").trim().isEmpty()) {
                return StubServer.message(400, "From, to and start time are required");
            }
            if (seats < 1) {
                return StubServer.message(400, "Capacity has to be at least 1");
            }
            if (own(server, me) != null) {
                return StubServer.message(400, "You already offer a ride. Delete it to offer another");
            }
            JSONObject pool = new JSONObject()
                    .put("_id", server.newId())
                    .put("creatorId", me)
                    .put("sl", body.getString("sl").trim())
                    .put("el", body.getString("el").trim())
                    .put("seat", String.valueOf(seats))
                    .put("dt", body.getString("dt").trim())
                    .put("requests", new JSONArray());
            server.list("pools").put(pool);
            return new JSONObject().put("_id", pool.getString("_id"));
        });

        // Asks for a seat in a ride.
        server.route("POST", "/api/car-poolings/{id}/request", true, call -> {
            JSONObject pool = pool(server, call.path.get("id"));
            String me = call.user.getString("id");
            if (pool == null) {
                return StubServer.message(404, "This ride is no longer offered");
            }
            if (me.equals(pool.getString("creatorId"))) {
                return StubServer.message(400, "You cannot ask for a seat in your own ride");
            }
            JSONArray requests = pool.getJSONArray("requests");
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                if (me.equals(request.getString("empId")) && !"denied".equals(request.getString("status"))) {
                    return StubServer.message(400, "You have already asked for a seat in this ride");
                }
            }
            if (!available(pool)) {
                return StubServer.message(400, "This ride has no seats left");
            }
            JSONObject request = new JSONObject()
                    .put("_id", server.newId())
                    .put("empId", me)
                    .put("status", "pending")
                    .put("ack", false)
                    .put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
            requests.put(request);
            return new JSONObject().put("_id", request.getString("_id")).put("status", "pending");
        });

        // The seats this employee asked for, in every ride still offered, with their answers.
        server.route("GET", "/api/my-pooling-requests", true, call -> {
            JSONArray mine = new JSONArray();
            for (JSONObject pool : pools(server)) {
                JSONArray requests = pool.getJSONArray("requests");
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    if (request.getString("empId").equals(call.user.getString("id"))) {
                        mine.put(ride(server, pool).put("reqId", request.getString("_id"))
                                .put("status", request.getString("status")).put("ack", request.getBoolean("ack")));
                    }
                }
            }
            return mine;
        });

        // This employee's rides with the riders accepted in them.
        server.route("GET", "/api/pooler-accepted-requests", true, call -> {
            JSONArray rides = new JSONArray();
            for (JSONObject pool : pools(server)) {
                if (!pool.getString("creatorId").equals(call.user.getString("id"))) {
                    continue;
                }
                JSONArray accepted = new JSONArray();
                for (JSONObject request : requests(pool, "accepted")) {
                    JSONObject emp = server.employee(request.getString("empId"));
                    accepted.put(new JSONObject().put("_id", request.getString("_id")).put("ack", request.getBoolean("ack"))
                            .put("emp", new JSONObject().put("name", emp.optString("name"))
                                    .put("designation", emp.optString("designation")).put("empic", emp.optString("pic"))));
                }
                rides.put(new JSONObject().put("_id", pool.getString("_id")).put("sl", pool.getString("sl"))
                        .put("el", pool.getString("el")).put("dt", pool.getString("dt")).put("requests", accepted));
            }
            return rides;
        });

        // The ride this employee offers, with the seat requests still waiting for an answer.
        server.route("GET", "/api/my-car-pooling", true, call -> {
            JSONObject pool = own(server, call.user.getString("id"));
            if (pool == null) {
                return StubServer.message(404, "You have not offered a ride yet");
            }
            JSONArray waiting = new JSONArray();
            for (JSONObject request : requests(pool, "pending")) {
                JSONObject emp = server.employee(request.getString("empId"));
                waiting.put(new JSONObject()
                        .put("poolId", pool.getString("_id"))
                        .put("reqId", request.getString("_id"))
                        .put("name", emp.optString("name"))
                        .put("designation", emp.optString("designation"))
                        .put("reqTime", request.optString("time"))
                        .put("source", pool.getString("sl"))
                        .put("dest", pool.getString("el"))
                        .put("reqPic", emp.optString("pic").isEmpty() ? "" : server.url() + "/uploads/pp/" + emp.optString("pic")));
            }
            return new JSONObject().put("_id", pool.getString("_id")).put("sl", pool.getString("sl"))
                    .put("el", pool.getString("el")).put("seat", pool.getString("seat")).put("dt", pool.getString("dt"))
                    .put("requests", waiting);
        });

        // The ride's owner accepts ({"status":true}) or denies a seat request.
        server.route("PUT", "/api/car-poolings/{id}/request/{reqId}/approval", true, call -> {
            JSONObject pool = pool(server, call.path.get("id"));
            JSONObject request = pool == null ? null : request(pool, call.path.get("reqId"));
            Object status = call.json().opt("status");
            if (request == null) {
                return StubServer.message(404, "No such request");
            }
            if (!pool.getString("creatorId").equals(call.user.getString("id"))) {
                return StubServer.message(403, "Only the ride's owner can answer its requests");
            }
            if (!(status instanceof Boolean)) {
                return StubServer.message(400, "status must be true or false");
            }
            if ((Boolean) status && !"accepted".equals(request.getString("status")) && !available(pool)) {
                return StubServer.message(400, "This ride has no seats left");
            }
            request.put("status", (Boolean) status ? "accepted" : "denied");
            return new JSONObject().put("_id", request.getString("_id")).put("status", request.getString("status"));
        });

        // The rider confirms a ride that was accepted.
        server.route("PUT", "/api/car-poolings/{id}/request/{reqId}/acknowledge", true, call -> {
            JSONObject pool = pool(server, call.path.get("id"));
            JSONObject request = pool == null ? null : request(pool, call.path.get("reqId"));
            if (request == null) {
                return StubServer.message(404, "No such request");
            }
            if (!request.getString("empId").equals(call.user.getString("id"))) {
                return StubServer.message(403, "Only the rider can acknowledge this ride");
            }
            if (!"accepted".equals(request.getString("status"))) {
                return StubServer.message(400, "Only an accepted ride can be acknowledged");
            }
            request.put("ack", true);
            return new JSONObject().put("_id", request.getString("_id")).put("ack", true);
        });

        // The owner withdraws the ride, with a note for its riders.
        server.route("DELETE", "/api/car-poolings/{id}", true, call -> {
            JSONObject pool = pool(server, call.path.get("id"));
            String note = call.query.getOrDefault("message", "").trim();
            if (pool == null) {
                return StubServer.message(404, "This ride is no longer offered");
            }
            if (!pool.getString("creatorId").equals(call.user.getString("id"))) {
                return StubServer.message(403, "Only the ride's owner can delete it");
            }
            if (note.isEmpty()) {
                return StubServer.message(400, "A note is required");
            }
            pool.put("deleted", true).put("note", note);
            return new JSONObject().put("_id", pool.getString("_id")).put("deleted", true);
        });
    }

    /** The rides still offered. */
    private static List<JSONObject> pools(StubServer server) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray pools = server.list("pools");
        for (int i = 0; i < pools.length(); i++) {
            if (!pools.getJSONObject(i).optBoolean("deleted")) {
                found.add(pools.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject pool(StubServer server, String id) throws Exception {
        for (JSONObject pool : pools(server)) {
            if (pool.getString("_id").equals(id)) {
                return pool;
            }
        }
        return null;
    }

    /** The ride this employee offers, or null. */
    private static JSONObject own(StubServer server, String employeeId) throws Exception {
        for (JSONObject pool : pools(server)) {
            if (pool.getString("creatorId").equals(employeeId)) {
                return pool;
            }
        }
        return null;
    }

    private static JSONObject request(JSONObject pool, String id) throws Exception {
        JSONArray requests = pool.getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("_id").equals(id)) {
                return requests.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> requests(JSONObject pool, String status) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray requests = pool.getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("status").equals(status)) {
                found.add(requests.getJSONObject(i));
            }
        }
        return found;
    }

    private static boolean available(JSONObject pool) throws Exception {
        return requests(pool, "accepted").size() < Integer.parseInt(pool.getString("seat"));
    }

    /** A ride with its driver, in the form the ride screens read. */
    private static JSONObject ride(StubServer server, JSONObject pool) throws Exception {
        JSONObject creator = server.employee(pool.getString("creatorId"));
        return new JSONObject()
                .put("_id", pool.getString("_id"))
                .put("sl", pool.getString("sl"))
                .put("el", pool.getString("el"))
                .put("dt", pool.getString("dt"))
                .put("mobile", creator.optString("phone"))
                .put("designation", creator.optString("designation"))
                .put("creator", new JSONObject().put("name", creator.optString("name")).put("empic", creator.optString("pic")));
    }
}
