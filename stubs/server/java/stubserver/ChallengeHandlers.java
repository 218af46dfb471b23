// Stands in for the REST server's challenge endpoints (ChallengeWs): lists, detail, prizes, rankings and statistics,
// all computed from the activities the company's members stored during each challenge.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ChallengeHandlers {

    static void register(StubServer s) {
        s.on("GET", "/mobile/api/challenges/", r -> list(s, r, false));
        s.on("GET", "/mobile/api/challenges/finished/", r -> list(s, r, true));
        s.on("GET", "/mobile/api/challenges/{uuid}/prizes", r -> {
            JSONArray out = new JSONArray(), prizes = visible(s, r).optJSONArray("prizes");
            for (int i = 0; prizes != null && i < prizes.length(); i++) out.put(StubServer.pick(prizes.getJSONObject(i), "uuid", "name", "image", "description"));
            return out;
        });
        s.on("GET", "/mobile/api/challenges/{uuid}/ranking", r -> {
            JSONObject ch = visible(s, r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : CompanyHandlers.members(s, company(s, ch), null))
                rows.add(ActivityHandlers.row(s, u.getString("uuid"), UserHandlers.fullName(u), valid(s, ch, Set.of(u.getString("uuid")))).put("image", u.optString("image")));
            ActivityHandlers.rank(rows, field(ch));
            return StubServer.page(r, rows).put("user_position", CompanyHandlers.byUuid(rows, r.user().getString("uuid")));
        });
        s.on("GET", "/mobile/api/challenges/{uuid}/(ranking_groups|ranking_subgroups)", r -> {
            JSONObject ch = visible(s, r), c = company(s, ch);
            List<JSONObject> rows = new ArrayList<>();
            String mine = null;
            for (JSONObject unit : CompanyHandlers.units(c, r.p(1).equals("ranking_groups"))) {
                Set<String> ids = CompanyHandlers.ids(CompanyHandlers.members(s, c, unit.getString("uuid")));
                if (ids.contains(r.user().getString("uuid"))) mine = unit.getString("uuid");
                rows.add(ActivityHandlers.row(s, unit.getString("uuid"), unit.getString("name"), valid(s, ch, ids)));
            }
            ActivityHandlers.rank(rows, field(ch));
            return StubServer.page(r, rows).put("user_position", CompanyHandlers.byUuid(rows, mine));
        });
        s.on("GET", "/mobile/api/challenges/{uuid}/stadistics/", r -> {
            JSONObject ch = visible(s, r);
            List<JSONObject> acts = valid(s, ch, null);
            Set<String> users = new HashSet<>();
            for (JSONObject a : acts) users.add(a.getString("user"));
            return ActivityHandlers.statistics(s, acts, users.size(), null);
        });
        s.on("GET", "/mobile/api/challenges/{uuid}", r -> view(s, visible(s, r)));
    }

    private static JSONObject list(StubServer s, StubServer.Req r, boolean finished) throws Exception {
        JSONObject u = r.user();
        String today = LocalDate.now().toString();
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> chs = s.all("challenges", c -> StubServer.contains(u.optJSONArray("companies"), c.getString("company"))
                && (c.getString("end").compareTo(today) < 0) == finished);
        StubServer.sort(chs, c -> c.getString(finished ? "end" : "start"), finished);
        for (JSONObject c : chs) out.add(view(s, c));
        return StubServer.page(r, out);
    }

    /** The path's challenge, if it belongs to one of the caller's companies. */
    private static JSONObject visible(StubServer s, StubServer.Req r) throws Exception {
        JSONObject ch = s.get("challenges", "uuid", r.p(0));
        if (!StubServer.contains(r.user().optJSONArray("companies"), ch.getString("company"))) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
        return ch;
    }

    private static JSONObject company(StubServer s, JSONObject ch) throws Exception { return s.get("companies", "uuid", ch.getString("company")); }

    private static String field(JSONObject ch) throws Exception { return "km".equals(ch.optString("units")) ? "kms" : "ciclos"; }

    /** Activities that count for the challenge: by its members (or the given users), in its period, of a valid type and kind. */
    static List<JSONObject> valid(StubServer s, JSONObject ch, Set<String> users) throws Exception {
        Set<String> ids = users != null ? users : CompanyHandlers.ids(CompanyHandlers.members(s, company(s, ch), null));
        JSONArray types = ch.optJSONArray("valid_activity_types");
        JSONObject area = ch.optJSONObject("delimited_area");
        return ActivityHandlers.of(s, a -> {
            String d = ActivityHandlers.day(a);
            if (!ids.contains(a.getString("user")) || d.compareTo(ch.getString("start")) < 0 || d.compareTo(ch.getString("end")) > 0) return false;
            if (types != null && types.length() > 0 && !StubServer.contains(types, a.optString("activity_type"))) return false;
            if ("go_to_work".equals(ch.optString("challenge_type")) && "leisure".equals(a.optString("travel_type"))) return false;
            return !"demarkation".equals(ch.optString("challenge_type")) || area == null || inside(a, area);
        });
    }

    /** Whether any route point of the activity ([lon, lat]) lies within the area's radius (metres). */
    private static boolean inside(JSONObject a, JSONObject area) throws Exception {
        JSONObject route = a.optJSONObject("route");
        JSONArray pts = route == null ? null : route.optJSONArray("coordinates");
        for (int i = 0; pts != null && i < pts.length(); i++) {
            double lon = pts.getJSONArray(i).getDouble(0), lat = pts.getJSONArray(i).getDouble(1);
            double dy = (lat - area.getDouble("latitude")) * 111320, dx = (lon - area.getDouble("longitude")) * 111320 * Math.cos(Math.toRadians(lat));
            if (Math.hypot(dx, dy) <= area.optDouble("radius", 1000)) return true;
        }
        return false;
    }

    /** Progress towards the target: metres for km challenges, else cycles. */
    static int progress(StubServer s, JSONObject ch) throws Exception {
        JSONObject t = ActivityHandlers.totals(s, valid(s, ch, null));
        return "km".equals(ch.optString("units")) ? (int) Math.round(t.getDouble("kms_exact") * 1000) : t.getInt("ciclos");
    }

    static JSONObject view(StubServer s, JSONObject ch) throws Exception {
        JSONObject v = StubServer.pick(ch, "uuid", "name", "image", "description", "units", "units_target", "start", "end",
                "number_of_prizes", "challenge_type", "delimited_area");
        List<JSONObject> acts = valid(s, ch, null);
        Set<String> users = new HashSet<>();
        for (JSONObject a : acts) users.add(a.getString("user"));
        v.put("units_target_completed", progress(s, ch)).put("participants", users.size());
        JSONArray types = new JSONArray(), ids = ch.optJSONArray("valid_activity_types");
        for (int i = 0; ids != null && i < ids.length(); i++)
            types.put(StubServer.pick(ActivityHandlers.type(s, ids.getString(i)), "uuid", "name", "value", "co2_value", "calories_value"));
        v.put("valid_activity_types", types);
        JSONArray winners = new JSONArray();
        if (ch.getString("end").compareTo(LocalDate.now().toString()) < 0) {
            List<JSONObject> rows = new ArrayList<>();
            for (String id : users) rows.add(ActivityHandlers.row(s, id, "", valid(s, ch, Set.of(id))));
            ActivityHandlers.rank(rows, field(ch));
            for (int i = 0; i < Math.min(ch.optInt("number_of_prizes"), rows.size()); i++)
                winners.put(UserHandlers.base(s.get("users", "uuid", rows.get(i).getString("uuid"))));
        }
        return v.put("winner_users", winners);
    }

    /** challenges_data for a user in a company: its challenges, and those whose target has been reached. */
    static JSONObject summary(StubServer s, JSONObject c, JSONObject u) throws Exception {
        List<JSONObject> chs = s.all("challenges", ch -> ch.getString("company").equals(c.getString("uuid")));
        int done = 0;
        for (JSONObject ch : chs) {
            int target = ch.optInt("units_target") * ("km".equals(ch.optString("units")) ? 1000 : 1);
            if (!valid(s, ch, Set.of(u.getString("uuid"))).isEmpty() && progress(s, ch) >= target) done++;
        }
        return new JSONObject().put("total", chs.size()).put("completed", done);
    }
}
