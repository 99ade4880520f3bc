/*
 * Part of the company server's stand-in (see StubServer): announcements, CR publications, key
 * contacts, the product shelf, the biz section pages and the uploaded files (stubs/data/uploads).
 */
package com.velrotia.rhive.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DocsRoutes {

    static void register(StubServer server) {
        // Newest first; only published ones, and with a sender name only that sender's.
        server.route("GET", "/api/published-announcements", true, call -> announcements(server, null));
        server.route("GET", "/api/published-announcements/{name}", true,
                call -> announcements(server, call.path.get("name")));

        server.route("GET", "/api/m/cr-publications", true, call -> {
            JSONArray result = new JSONArray();
            JSONArray publications = server.list("crPublications");
            for (int i = 0; i < publications.length(); i++) {
                JSONObject publication = publications.getJSONObject(i);
                result.put(new JSONObject().put("_id", publication.getString("_id")).put("title", publication.optString("title")));
            }
            return result;
        });
        // A publication's issues grouped by year, newest year first.
        server.route("GET", "/api/m/cr-publications/{id}", true, call -> {
            JSONObject publication = server.find("crPublications", "_id", call.path.get("id"));
            if (publication == null) {
                return StubServer.message(404, "No such publication");
            }
            Map<String, JSONArray> years = new LinkedHashMap<>();
            for (JSONObject issue : sorted(publication.getJSONArray("issues"), "year")) {
                JSONObject shown = new JSONObject(issue.toString());
                shown.remove("year");
                years.computeIfAbsent(issue.optString("year"), y -> new JSONArray()).put(shown);
            }
            JSONArray result = new JSONArray();
            for (Map.Entry<String, JSONArray> year : years.entrySet()) {
                result.put(new JSONObject().put("year", year.getKey()).put("issues", year.getValue()));
            }
            return result;
        });

        // Key contacts grouped by their group; a contact without one goes under a null _id.
        server.route("GET", "/api/mobile-contacts", true, call -> {
            Map<Object, JSONArray> groups = new LinkedHashMap<>();
            JSONArray contacts = server.list("keyContacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = new JSONObject(contacts.getJSONObject(i).toString());
                Object group = contact.has("group") ? contact.remove("group") : JSONObject.NULL;
                groups.computeIfAbsent(group, g -> new JSONArray()).put(contact);
            }
            JSONArray result = new JSONArray();
            for (Map.Entry<Object, JSONArray> group : groups.entrySet()) {
                result.put(new JSONObject().put("_id", group.getKey()).put("subgroup", group.getValue()));
            }
            return result;
        });

        // Products grouped by category; "pm" (an employee id) becomes the product manager's card.
        server.route("GET", "/api/products", true, call -> {
            Map<String, JSONArray> categories = new LinkedHashMap<>();
            JSONArray products = server.list("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = new JSONObject(products.getJSONObject(i).toString());
                String category = (String) product.remove("category");
                JSONObject manager = product.has("pm") ? server.employee(product.getString("pm")) : null;
                product.remove("pm");
                if (manager != null) {
                    product.put("pm", new JSONObject().put("name", manager.optString("name"))
                            .put("email", manager.optString("email")).put("empic", manager.optString("pic"))
                            .put("mobile", manager.optString("phone")));
                }
                categories.computeIfAbsent(category, c -> new JSONArray()).put(product);
            }
            JSONArray result = new JSONArray();
            for (Map.Entry<String, JSONArray> category : categories.entrySet()) {
                result.put(new JSONObject().put("productCategory", category.getKey()).put("items", category.getValue()));
            }
            return result;
        });

        // The web page of a biz section: its title and entries.
        server.route("GET", "/biz/{page}", true, call -> {
            JSONObject page = server.find("bizPages", "page", call.path.get("page"));
            if (page == null) {
                return StubServer.status(404, StubServer.page("Not found", ""));
            }
            StringBuilder body = new StringBuilder("<ul>");
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                body.append("<li>").append(StubServer.escape(items.getString(i))).append("</li>");
            }
            return StubServer.page(page.getString("title"), body.append("</ul>").toString());
        });

        // Uploaded files: pictures, and profile pictures under pp/.
        server.route("GET", "/uploads/{file}", false, call -> upload(call.path.get("file")));
        server.route("GET", "/uploads/pp/{file}", false, call -> upload("pp/" + call.path.get("file")));
    }

    static JSONArray announcements(StubServer server, String sender) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject announcement : sorted(server.list("announcements"), "created")) {
            if (announcement.optBoolean("published")
                    && (sender == null || sender.equals(announcement.getJSONObject("announcementFrom").optString("title")))) {
                result.put(announcement);
            }
        }
        return result;
    }

    /** The objects of the array, sorted by the field, greatest first. */
    static List<JSONObject> sorted(JSONArray array, String field) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        items.sort((a, b) -> b.optString(field).compareTo(a.optString(field)));
        return items;
    }

    static StubServer.Reply upload(String name) throws Exception {
        File file = new File("stubs/data/uploads", name);
        if (name.contains("..") || !file.isFile()) {
            return StubServer.message(404, "No such file");
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        StubServer.Reply reply = new StubServer.Reply(200, type, "");
        reply.bytes = Files.readAllBytes(file.toPath());
        return reply;
    }
}
