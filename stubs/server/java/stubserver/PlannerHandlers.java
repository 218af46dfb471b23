// Stands in for the app host's remote-work and route-planner endpoints (RemoteWorkService, RoutePlannerService).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

final class PlannerHandlers {

    static void register(StubServer s) {
        // One remote-work day per user and day, with the commute distance it saved.
        s.on("POST", "/app/remotework/add", r -> {
            JSONObject u = r.user();
            int distance = r.body.optInt("distance", -1);
            if (distance < 0) return StubServer.envelope(-1, "distance is required");
            String today = LocalDate.now().toString();
            if (!s.all("remote_work", w -> w.getString("user").equals(u.getString("uuid")) && w.getString("date").equals(today)).isEmpty())
                return StubServer.envelope(-1, "Remote work already registered today");
            s.add("remote_work", new JSONObject().put("user", u.getString("uuid")).put("date", today).put("distance", distance)
                    .put("company", r.body.optString("companySaasId")));
            return StubServer.ok(null);
        });

        s.on("POST", "/app/routerplanner/add", r -> {
            JSONObject u = r.user(), b = r.body;
            if (b.optJSONObject("departure_point") == null || b.optJSONObject("arrival_point") == null)
                return StubServer.envelope(-1, "departure_point and arrival_point are required");
            JSONObject route = StubServer.pick(b, "method", "ciclos", "distance", "duration", "rythm", "co2", "eur", "departure_point", "arrival_point")
                    .put("uuid", s.nextId("routes", "uuid")).put("user", u.getString("uuid"))
                    .put("stops", points(b.optJSONArray("stops"))).put("track", points(b.optJSONArray("track")));
            s.add("routes", route);
            return StubServer.ok(view(route));
        });

        s.on("POST", "/app/routerplanner/remove", r -> {
            JSONObject u = r.user(), route = s.find("routes", "uuid", r.body.optString("itemId"));
            if (route == null || !route.getString("user").equals(u.getString("uuid"))) return StubServer.envelope(-1, "Unknown route");
            s.remove("routes", route);
            return StubServer.ok(null);
        });
    }

    /** Points sent with string coordinates, stored as numbers. */
    private static JSONArray points(JSONArray in) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject p = in.getJSONObject(i);
            out.put(new JSONObject().put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude")).put("address", p.optString("address")));
        }
        return out;
    }

    private static JSONObject view(JSONObject route) throws Exception {
        return StubServer.pick(route, "uuid", "method", "ciclos", "distance", "duration", "rythm", "co2", "eur", "departure_point", "arrival_point", "stops", "track");
    }
}
