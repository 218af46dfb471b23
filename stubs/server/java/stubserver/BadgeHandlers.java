// Stands in for the app host's badge endpoints (BadgeWs): badges and their levels are computed from the user's
// stored data (profile, activities, challenges, groups, invitations, events such as rating the app).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class BadgeHandlers {

    static void register(StubServer s) {
        s.on("POST", "/app/badge/list/lastWon", r -> {
            List<JSONObject> won = won(s, r.user());
            StubServer.sort(won, b -> b.getLong("date"), true);
            return StubServer.ok(new JSONArray(won.subList(0, Math.min(5, won.size()))));
        });
        s.on("POST", "/app/badge/list/all", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : s.all("badges", null)) out.put(badge(s, r.user(), b));
            return StubServer.ok(out);
        });
        // Records the event of a badge of that type (e.g. 2 rating the app), then returns the badges with levels won since the last check.
        s.on("POST", "/app/badge/check", r -> {
            JSONObject u = r.user();
            int type = Integer.parseInt(r.body.optString("itemId", "-1"));
            JSONArray announced = state(s, u).getJSONArray("announced"), out = new JSONArray();
            JSONObject def = s.find("badges", "type", type);
            if (def != null && "event".equals(def.optString("metric")) && !StubServer.contains(events(u), type)) events(u).put(type);
            for (JSONObject b : s.all("badges", null)) {
                JSONObject v = badge(s, u, b);
                boolean fresh = false;
                JSONArray levels = v.getJSONArray("levels");
                for (int i = 0; i < levels.length(); i++) {
                    JSONObject l = levels.getJSONObject(i);
                    if (l.getBoolean("completed") && !StubServer.contains(announced, l.getInt("uuid"))) { announced.put(l.getInt("uuid")); fresh = true; }
                }
                if (fresh) out.put(v);
            }
            return StubServer.ok(out);
        });
    }

    private static JSONArray events(JSONObject u) throws Exception {
        if (u.optJSONArray("events") == null) u.put("events", new JSONArray());
        return u.getJSONArray("events");
    }

    /** The user's badge record: first-completion dates per level and the levels already announced (those won before the first look). */
    private static JSONObject state(StubServer s, JSONObject u) throws Exception {
        JSONObject st = u.optJSONObject("badge_state");
        if (st == null) {
            u.put("badge_state", st = new JSONObject().put("dates", new JSONObject()).put("announced", new JSONArray()));
            for (JSONObject b : s.all("badges", null)) {
                JSONArray levels = badge(s, u, b).getJSONArray("levels");
                for (int i = 0; i < levels.length(); i++) if (levels.getJSONObject(i).getBoolean("completed")) st.getJSONArray("announced").put(levels.getJSONObject(i).getInt("uuid"));
            }
        }
        return st;
    }

    /** The value the badge measures for the user. */
    private static double value(StubServer s, JSONObject u, JSONObject b, int toReach) throws Exception {
        String id = u.getString("uuid");
        switch (b.getString("metric")) {
            case "profile":
                return u.optString("first_name").isEmpty() || u.optString("last_name").isEmpty() || u.optString("image").isEmpty() ? 0 : 1;
            case "invited":
                return s.all("users", o -> !u.optString("invitationCode").isEmpty() && u.optString("invitationCode").equals(o.optString("invited_by"))).size();
            case "event":
                return StubServer.contains(u.optJSONArray("events"), b.getInt("type")) ? 1 : 0;
            case "groups_created":
                return s.all("groups", g -> id.equals(g.optString("creator"))).size();
            case "challenges": {
                int n = 0;
                for (JSONObject c : s.all("companies", c -> StubServer.contains(u.optJSONArray("companies"), c.getString("uuid"))))
                    n += ChallengeHandlers.summary(s, c, u).getInt("completed");
                return n;
            }
            case "frequency": {
                int days = toReach <= 7 ? 7 : toReach <= 48 ? 30 : 365;
                return ActivityHandlers.ofUsers(s, Set.of(id), java.time.LocalDate.now().minusDays(days - 1).toString()).size();
            }
            default: {
                JSONObject t = ActivityHandlers.totals(s, ActivityHandlers.ofUsers(s, Set.of(id), ""));
                return t.getDouble(b.getString("metric"));
            }
        }
    }

    /** BadgeWithLevels for the user: each level with its progress; the badge itself shows the next level to reach. */
    static JSONObject badge(StubServer s, JSONObject u, JSONObject b) throws Exception {
        JSONObject dates = u.optJSONObject("badge_state") == null ? new JSONObject() : u.getJSONObject("badge_state").getJSONObject("dates");
        JSONArray defs = b.optJSONArray("levels"), levels = new JSONArray();
        if (defs == null) defs = new JSONArray().put(new JSONObject().put("valueToReach", 1));
        JSONObject next = null, last = null;
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            int toReach = d.getInt("valueToReach"), uuid = b.getInt("uuid") * 100 + i + 1;
            double v = value(s, u, b, toReach);
            boolean done = v >= toReach;
            if (done && !dates.has(String.valueOf(uuid))) dates.put(String.valueOf(uuid), System.currentTimeMillis() / 1000);
            JSONObject l = new JSONObject().put("uuid", uuid).put("type", b.getInt("type")).put("title", d.optString("title", b.getString("title")))
                    .put("description", b.getString("description")).put("image", d.optString("image", b.optString("image")))
                    .put("valueToReach", toReach).put("valueReached", (int) Math.min(v, toReach))
                    .put("percentage", Math.min(100.0, Math.floor(v * 100 / toReach))).put("completed", done)
                    .put("date", dates.optInt(String.valueOf(uuid)));
            levels.put(l);
            if (done) last = l; else if (next == null) next = l;
        }
        JSONObject head = next != null ? next : last;
        return StubServer.pick(head, "type", "valueToReach", "valueReached", "percentage", "date").put("uuid", b.getInt("uuid"))
                .put("title", b.getString("title")).put("description", b.getString("description")).put("image", b.optString("image"))
                .put("completed", next == null).put("levels", levels);
    }

    /** Every level the user has completed, as BadgeCommon. */
    static List<JSONObject> won(StubServer s, JSONObject u) throws Exception {
        state(s, u);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.all("badges", null)) {
            JSONArray levels = badge(s, u, b).getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) if (levels.getJSONObject(i).getBoolean("completed")) out.add(levels.getJSONObject(i));
        }
        return out;
    }
}
