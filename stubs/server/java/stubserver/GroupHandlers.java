// Stands in for the app host's user-group endpoints (GroupApi): create, read, update, join by share link, leave,
// members, the ranking of members computed from their activities since the group began, and the group's chat.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class GroupHandlers {

    static void register(StubServer s) {
        s.on("POST", "/app/groups/add", r -> {
            JSONObject u = r.user(), b = r.body;
            if (b.optString("name").trim().isEmpty()) return StubServer.envelope(-1, "The group needs a name");
            long now = System.currentTimeMillis();
            JSONObject g = new JSONObject().put("uuid", StubServer.newUuid()).put("name", b.getString("name").trim())
                    .put("description", b.optString("description")).put("image", b.optString("image")).put("initDate", now)
                    .put("creator", u.getString("uuid")).put("shareLink", Long.toString(now, 36) + Integer.toString(s.coll("groups").length(), 36))
                    .put("members", new JSONArray().put(new JSONObject().put("user", u.getString("uuid")).put("administrator", true).put("joinDate", now)))
                    .put("messages", new JSONArray());
            s.add("groups", g);
            return StubServer.ok(view(s, g, u));
        });
        s.on("POST", "/app/groups/get", r -> StubServer.ok(view(s, group(s, r), r.user())));
        s.on("POST", "/app/groups/update", r -> {
            JSONObject u = r.user(), g = group(s, r), m = member(g, u);
            if (m == null || !m.getBoolean("administrator")) return StubServer.envelope(-18, "Only administrators can edit the group");
            if (r.body.has("name") && !r.body.getString("name").trim().isEmpty()) g.put("name", r.body.getString("name").trim());
            if (r.body.has("description")) g.put("description", r.body.getString("description"));
            if (r.body.has("image")) g.put("image", r.body.getString("image"));
            return StubServer.ok(view(s, g, u));
        });
        s.on("POST", "/app/groups/join", r -> {
            JSONObject u = r.user(), g = s.find("groups", "shareLink", r.body.optString("shareLink"));
            if (g == null) return StubServer.envelope(-16, "Unknown invitation link");
            if (member(g, u) != null) return StubServer.envelope(-17, view(s, g, u));
            g.getJSONArray("members").put(new JSONObject().put("user", u.getString("uuid")).put("administrator", false).put("joinDate", System.currentTimeMillis()));
            return StubServer.ok(view(s, g, u));
        });
        // Leaving: the last administrator hands over to the longest-standing member; an empty group is deleted.
        s.on("POST", "/app/groups/unjoin", r -> {
            JSONObject u = r.user(), g = group(s, r), m = member(g, u);
            if (m == null) return StubServer.envelope(-1, "Not a member");
            JSONArray ms = g.getJSONArray("members");
            for (int i = 0; i < ms.length(); i++) if (ms.get(i) == m) { ms.remove(i); break; }
            if (ms.length() == 0) s.remove("groups", g);
            else if (m.getBoolean("administrator")) {
                boolean admin = false;
                for (int i = 0; i < ms.length(); i++) admin |= ms.getJSONObject(i).getBoolean("administrator");
                if (!admin) ms.getJSONObject(0).put("administrator", true);
            }
            return StubServer.ok(null);
        });
        s.on("POST", "/app/groups/list/get/members", r -> {
            JSONObject g = group(s, r);
            JSONArray ms = g.getJSONArray("members");
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < ms.length(); i++) {
                JSONObject u = s.find("users", "uuid", ms.getJSONObject(i).getString("user"));
                if (u != null) out.add(UserHandlers.base(u).put("administrator", ms.getJSONObject(i).getBoolean("administrator")));
            }
            StubServer.sort(out, o -> o.optString("first_name"), false);
            return StubServer.ok(slice(r, out));
        });
        s.on("POST", "/app/groups/list/get/ranking", r -> StubServer.ok(slice(r, ranking(s, group(s, r)))));
        s.on("POST", "/app/groups/get/ranking/position", r -> {
            JSONObject g = group(s, r), u = r.user();
            if (member(g, u) == null) return StubServer.envelope(-1, "Not a member");
            return StubServer.ok(CompanyHandlers.byUuid(ranking(s, g), u.getString("uuid")));
        });
        // The group's chat, for its members only: pages of messages oldest first; a sent message goes last.
        s.on("POST", "/app/groups/list/get/messages", r -> {
            JSONObject g = group(s, r);
            if (member(g, r.user()) == null) return StubServer.envelope(-1, "Not a member");
            JSONArray ms = g.getJSONArray("messages");
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < ms.length(); i++) out.add(message(s, ms.getJSONObject(i)));
            return StubServer.ok(slice(r, out));
        });
        s.on("POST", "/app/groups/add/message", r -> {
            JSONObject u = r.user(), g = group(s, r);
            if (member(g, u) == null) return StubServer.envelope(-1, "Not a member");
            JSONObject m = new JSONObject().put("uuid", StubServer.newUuid()).put("sender", u.getString("uuid"))
                    .put("text", r.body.optString("text")).put("timestamp", CarpoolingHandlers.now());
            g.getJSONArray("messages").put(m);
            return StubServer.ok(message(s, m));
        });
    }

    private static JSONObject message(StubServer s, JSONObject m) throws Exception {
        return StubServer.pick(m, "uuid", "text", "timestamp").put("sender", UserHandlers.base(s.get("users", "uuid", m.getString("sender"))));
    }

    private static JSONObject group(StubServer s, StubServer.Req r) throws Exception {
        r.user();
        JSONObject g = s.find("groups", "uuid", r.body.optString("itemId"));
        if (g == null) throw new StubServer.HttpError(200, StubServer.envelope(-16, "Unknown group"));
        return g;
    }

    private static JSONObject member(JSONObject g, JSONObject u) throws Exception {
        JSONArray ms = g.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) if (ms.getJSONObject(i).getString("user").equals(u.getString("uuid"))) return ms.getJSONObject(i);
        return null;
    }

    /** "start" is the 1-based page of PAGE_SIZE rows; 0 or less gives every row. */
    private static JSONArray slice(StubServer.Req r, List<JSONObject> rows) {
        int start = r.body.optInt("start", 0);
        if (start <= 0) return new JSONArray(rows);
        int from = Math.min(rows.size(), (start - 1) * StubServer.PAGE_SIZE);
        return new JSONArray(rows.subList(from, Math.min(rows.size(), from + StubServer.PAGE_SIZE)));
    }

    private static String since(JSONObject g) throws Exception {
        return Instant.ofEpochMilli(g.getLong("initDate")).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** Members ranked by cycles earned since the group began. */
    private static List<JSONObject> ranking(StubServer s, JSONObject g) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray ms = g.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject u = s.find("users", "uuid", ms.getJSONObject(i).getString("user"));
            if (u != null) rows.add(ActivityHandlers.row(s, u.getString("uuid"), UserHandlers.fullName(u), ActivityHandlers.ofUsers(s, Set.of(u.getString("uuid")), since(g)))
                    .put("image", u.optString("image")));
        }
        return ActivityHandlers.rank(rows, "ciclos");
    }

    static JSONObject view(StubServer s, JSONObject g, JSONObject u) throws Exception {
        JSONObject v = StubServer.pick(g, "uuid", "name", "description", "image", "initDate", "shareLink");
        List<JSONObject> rows = ranking(s, g);
        JSONObject t = ActivityHandlers.totals(s, ActivityHandlers.ofUsers(s, CompanyHandlers.ids(s.all("users", o -> {
            for (JSONObject row : rows) if (row.getString("uuid").equals(o.getString("uuid"))) return true;
            return false;
        })), since(g)));
        int activities = 0;
        for (JSONObject row : rows) activities += ActivityHandlers.ofUsers(s, Set.of(row.getString("uuid")), since(g)).size();
        v.put("ciclos", t.getInt("ciclos")).put("distance", t.getInt("kms")).put("co2", (int) Math.round(t.getDouble("co2_saving")))
                .put("euros", t.getDouble("money_saving")).put("calories", t.getDouble("calories")).put("activities", activities)
                .put("participants", g.getJSONArray("members").length());
        JSONObject m = member(g, u);
        v.put("administrator", m != null && m.getBoolean("administrator"));
        if (m != null) v.put("joinDate", m.getLong("joinDate")).put("userRankingPosition", CompanyHandlers.byUuid(rows, u.getString("uuid")).optInt("position"));
        return v;
    }
}
