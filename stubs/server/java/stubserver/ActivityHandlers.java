// Stands in for the REST server's activity endpoints (ActivityWs) and the statistics and rankings it computes
// from the stored activities (used by the user, company and challenge areas).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ActivityHandlers {

    static void register(StubServer s) {
        s.on("GET", "/mobile/api/activities/", r -> {
            JSONObject u = r.user();
            String since = r.q("created_at", "");
            List<JSONObject> acts = of(s, a -> a.getString("user").equals(u.getString("uuid")) && day(a).compareTo(since) >= 0);
            StubServer.sort(acts, a -> a.getString("created_at"), true);
            JSONObject t = totals(s, acts);
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject a : acts) views.add(view(s, a));
            return StubServer.page(r, views).put("saving_info", new JSONObject().put("total_activities", acts.size())
                    .put("ciclos", t.getInt("ciclos")).put("kms", t.getInt("kms"))
                    .put("co2_saving", (int) Math.round(t.getDouble("co2_saving"))).put("money_saving", (int) Math.round(t.getDouble("money_saving"))));
        });
        s.on("GET", "/mobile/api/activities/{uuid}/", r -> view(s, own(s, r)));
        s.on("POST", "/mobile/api/activities/", r -> new StubServer.Reply(201, view(s, create(s, r.user(), r.body, null))));
        s.on("POST", "/mobile/api/activities/share_ride/", r -> {
            JSONObject b = r.body;
            if (b.optString("qr_start").isEmpty() || b.optString("qr_end").isEmpty())
                return new StubServer.Reply(400, new JSONObject().put("error", "qr_start and qr_end are required"));
            b.put("activity_type", "d960d630-7034-49e4-98e6-cde8e643bdc5");
            JSONObject a = create(s, r.user(), b, null);
            a.put("driver", b.optBoolean("driver")).put("qr_start", b.optString("qr_start")).put("qr_end", b.optString("qr_end"));
            return new JSONObject().put("status", "OK").put("uuid", a.getString("uuid"));
        });
        s.on("POST", "/mobile/api/activities/multimodal/", r -> {
            JSONObject u = r.user();
            JSONArray kids = r.body.optJSONArray("child_activities");
            if (kids == null || kids.length() == 0) throw StubServer.bad("child_activities", "This field is required.");
            JSONObject parent = create(s, u, r.body, kids.getJSONObject(0).optString("activity_type"));
            JSONArray children = new JSONArray();
            for (int i = 0; i < kids.length(); i++) children.put(build(s, u, kids.getJSONObject(i), null));
            parent.put("child_activities", children);
            return new StubServer.Reply(201, view(s, parent));
        });
        s.on("PATCH", "/mobile/api/activities/{uuid}/", r -> {
            JSONObject a = own(s, r);
            JSONObject b = r.body;
            if (b.has("activity_type") && !b.getString("activity_type").equals(a.getString("activity_type"))) {
                if (claimedSince(s, a)) throw StubServer.bad("activity_type", "Cycles of this activity were already spent on a reward.");
                type(s, b.getString("activity_type"));
                a.put("activity_type", b.getString("activity_type"));
            }
            for (String k : new String[]{"ciclos", "co2", "euros_saving", "calories"}) if (b.has(k)) a.put(k, b.get(k));
            return view(s, a);
        });
    }

    private static JSONObject own(StubServer s, StubServer.Req r) throws Exception {
        JSONObject a = s.get("activities", "uuid", r.p(0));
        if (!a.getString("user").equals(r.user().getString("uuid"))) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
        return a;
    }

    private static JSONObject create(StubServer s, JSONObject u, JSONObject b, String type) throws Exception {
        return s.add("activities", build(s, u, b, type));
    }

    /** A stored activity from a request body (distance in metres, as the app sends it). */
    private static JSONObject build(StubServer s, JSONObject u, JSONObject b, String type) throws Exception {
        String t = type != null ? type : b.optString("activity_type");
        type(s, t);
        if (!b.has("created_at")) throw StubServer.bad("created_at", "This field is required.");
        JSONObject a = new JSONObject().put("uuid", StubServer.newUuid()).put("user", u.getString("uuid")).put("activity_type", t)
                .put("source", b.optString("source", "ciclogreen_app")).put("distance", (int) Math.round(b.optDouble("distance", 0)))
                .put("duration", b.optString("duration", "00:00:00")).put("ciclos", b.optInt("ciclos")).put("calories", b.optLong("calories"))
                .put("co2", b.optDouble("co2", 0)).put("euros_saving", b.optDouble("euros_saving", 0))
                .put("created_at", b.getString("created_at")).put("travel_type", b.optString("travel_type", "commute"))
                .put("is_automatic", b.optBoolean("is_automatic"));
        if (b.has("qr_start")) a.put("qr_start", b.get("qr_start")).put("qr_end", b.opt("qr_end"));
        if (b.optJSONObject("route") != null) a.put("route", b.getJSONObject("route"));
        return a;
    }

    static JSONObject type(StubServer s, String uuid) throws Exception {
        JSONObject t = s.find("activity_types", "uuid", uuid);
        if (t == null) throw StubServer.bad("activity_type", "Invalid activity type.");
        return t;
    }

    static JSONObject view(StubServer s, JSONObject a) throws Exception {
        JSONObject v = StubServer.pick(a, "uuid", "activity_type", "source", "distance", "duration", "ciclos", "calories",
                "created_at", "is_automatic", "travel_type", "route");
        v.put("user", new JSONObject().put("uuid", a.getString("user")));
        v.put("canChangeByReward", !claimedSince(s, a));
        JSONArray kids = a.optJSONArray("child_activities");
        if (kids != null) {
            JSONArray k = new JSONArray();
            for (int i = 0; i < kids.length(); i++) k.put(view(s, kids.getJSONObject(i)));
            v.put("child_activities", k);
        }
        return v;
    }

    /** An activity may change type only while its user has not spent cycles on a reward since it was made. */
    private static boolean claimedSince(StubServer s, JSONObject a) throws Exception {
        return !s.all("reward_codes", c -> c.getString("user").equals(a.getString("user"))
                && c.getString("claimed_at").compareTo(day(a)) >= 0).isEmpty();
    }

    // ---- stored activities, totals, statistics and rankings ----

    static String day(JSONObject a) throws Exception { return a.getString("created_at").substring(0, 10); }

    static List<JSONObject> of(StubServer s, StubServer.Filter keep) throws Exception { return s.all("activities", keep); }

    /** Activities of the given users made on or after since (yyyy-MM-dd, "" for all). */
    static List<JSONObject> ofUsers(StubServer s, Set<String> users, String since) throws Exception {
        return of(s, a -> users.contains(a.getString("user")) && day(a).compareTo(since == null ? "" : since) >= 0);
    }

    /** The legs of an activity: its children for a multimodal one, else itself. */
    private static List<JSONObject> legs(JSONObject a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray kids = a.optJSONArray("child_activities");
        if (kids != null && kids.length() > 0) for (int i = 0; i < kids.length(); i++) out.add(kids.getJSONObject(i));
        else out.add(a);
        return out;
    }

    static double km(JSONObject a) throws Exception { return a.optInt("distance") / 1000.0; }

    /** co2 (kg) saved by a leg: the type's factor (g per km) times its km. */
    static double co2(StubServer s, JSONObject leg) throws Exception {
        JSONObject t = s.find("activity_types", "uuid", leg.optString("activity_type"));
        return t == null ? 0 : km(leg) * t.optDouble("co2_value") / 1000;
    }

    static double money(StubServer s, JSONObject leg) throws Exception {
        return km(leg) * s.db.getJSONObject("config").optDouble("money_per_km", 0.19);
    }

    /** Sums of ciclos, kms (int), kms_exact, co2_saving, money_saving, calories over the activities. */
    static JSONObject totals(StubServer s, List<JSONObject> acts) throws Exception {
        int ciclos = 0; double m = 0, co2 = 0, money = 0, cal = 0;
        for (JSONObject a : acts) {
            ciclos += a.optInt("ciclos"); cal += a.optDouble("calories", 0);
            for (JSONObject l : legs(a)) { m += l.optInt("distance"); co2 += co2(s, l); money += money(s, l); }
        }
        return new JSONObject().put("ciclos", ciclos).put("kms", (int) (m / 1000)).put("kms_exact", round(m / 1000))
                .put("co2_saving", round(co2)).put("money_saving", round(money)).put("calories", round(cal));
    }

    static double round(double d) throws Exception { return Math.round(d * 100) / 100.0; }

    /** UserStatisticsInfo of a set of activities. */
    static JSONObject statistics(StubServer s, List<JSONObject> acts, int totalUsers, JSONObject challengesData) throws Exception {
        JSONObject t = totals(s, acts);
        JSONObject st = new JSONObject().put("ciclos", t.getInt("ciclos")).put("kms", t.getInt("kms"))
                .put("money_saving", t.getDouble("money_saving")).put("co2_saving", t.getDouble("co2_saving"))
                .put("calories", t.getDouble("calories")).put("total_activities", acts.size()).put("total_users", totalUsers);
        if (challengesData != null) st.put("challenges_data", challengesData);
        st.put("activites_by_type", byType(s, acts, "name"));
        st.put("cycles_by_type", byType(s, acts, "uuid"));
        JSONArray details = new JSONArray();
        JSONArray bt = st.getJSONArray("cycles_by_type");
        for (int i = 0; i < bt.length(); i++) {
            JSONObject row = bt.getJSONObject(i);
            details.put(new JSONObject().put("ciclos", row.getInt("ciclos")).put("type", row.getString("type"))
                    .put("text", type(s, row.getString("type")).getString("name")));
        }
        st.put("cycles_details", details);
        st.put("bar_chart", barChart(s, acts));
        return st;
    }

    /** Per activity type: ciclos, kms, total_activities; "type" is the type's name or uuid. */
    private static JSONArray byType(StubServer s, List<JSONObject> acts, String key) throws Exception {
        Map<String, double[]> m = new LinkedHashMap<>();
        for (JSONObject a : acts) {
            for (JSONObject l : legs(a)) {
                double[] v = m.computeIfAbsent(l.optString("activity_type"), k -> new double[3]);
                v[0] += l.optInt("ciclos");
                v[1] += km(l);
                v[2]++;
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, double[]> e : m.entrySet()) {
            JSONObject t = s.find("activity_types", "uuid", e.getKey());
            if (t == null) continue;
            out.put(new JSONObject().put("type", t.getString(key)).put("ciclos", (int) e.getValue()[0])
                    .put("kms", (int) e.getValue()[1]).put("total_activities", (int) e.getValue()[2]));
        }
        return out;
    }

    /** The last six months, each with its values and their percentage of the highest month. */
    private static JSONArray barChart(StubServer s, List<JSONObject> acts) throws Exception {
        String[] keys = {"kms", "ciclos", "total_activities", "money_saving", "co2_saving", "calories"};
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(5);
        double[][] v = new double[6][keys.length];
        for (int i = 0; i < 6; i++) {
            String from = first.plusMonths(i).toString(), to = first.plusMonths(i + 1).toString();
            List<JSONObject> month = new ArrayList<>();
            for (JSONObject a : acts) if (day(a).compareTo(from) >= 0 && day(a).compareTo(to) < 0) month.add(a);
            JSONObject t = totals(s, month);
            v[i] = new double[]{t.getDouble("kms_exact"), t.getInt("ciclos"), month.size(), t.getDouble("money_saving"), t.getDouble("co2_saving"), t.getDouble("calories")};
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < 6; i++) {
            JSONObject bar = new JSONObject().put("label", first.plusMonths(i).getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            for (int k = 0; k < keys.length; k++) {
                double max = 0;
                for (double[] row : v) max = Math.max(max, row[k]);
                bar.put(keys[k], new JSONObject().put("value", (int) Math.round(v[i][k])).put("percentage", max == 0 ? 0 : (int) Math.round(v[i][k] * 100 / max)));
            }
            out.put(bar);
        }
        return out;
    }

    /** Sorts rows (each with ciclos and kms) by field, highest first, and numbers their positions from 1. */
    static List<JSONObject> rank(List<JSONObject> rows, String field) throws Exception {
        String f = "kms".equals(field) ? "kms" : "ciclos";
        StubServer.sort(rows, o -> o.optString("name"), false);
        StubServer.sort(rows, o -> o.optDouble(f), true);
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("position", i + 1);
        return rows;
    }

    /** A ranking row (uuid, name, ciclos, kms) for a set of activities. */
    static JSONObject row(StubServer s, String uuid, String name, List<JSONObject> acts) throws Exception {
        JSONObject t = totals(s, acts);
        return new JSONObject().put("uuid", uuid).put("name", name).put("ciclos", t.getInt("ciclos")).put("kms", t.getDouble("kms_exact"));
    }
}
