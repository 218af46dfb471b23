// Stands in for the app host's remote-work and route-planner endpoints (RemoteWorkService, RoutePlannerService) and for
// the directions service that DirectionsApi asks (the directions.url setting points it here).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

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

        // A route straight through origin, waypoints ("lat,lng|lat,lng") and destination: one leg a stretch, its length
        // on the sphere and its time at the mode's usual speed.
        s.on("GET", "/maps/api/directions/json", r -> {
            List<double[]> points = new ArrayList<>();
            // Only parts of the form lat,lng become points, so place names, which the public
            // directions service would geocode, are dropped here, and an origin or destination
            // given only as an address ends in INVALID_REQUEST.
            for (String p : (r.q("origin", "") + "|" + r.q("waypoints", "") + "|" + r.q("destination", "")).split("\\|")) {
                String[] ll = p.split(",");
                if (ll.length == 2) points.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            }
            if (r.q("origin", null) == null || r.q("destination", null) == null || points.size() < 2)
                return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
            String mode = r.q("mode", "driving");
            // Only walking and cycling change the speed, so the public service's bicycling and
            // transit modes get the driving speed here. Each leg is a straight great-circle
            // stretch with only a value for distance and duration, where the public service
            // follows roads and also gives text fields.
            double speed = mode.equals("walking") ? 1.4 : mode.equals("cycling") ? 4.2 : 11.1;
            JSONArray legs = new JSONArray();
            for (int i = 1; i < points.size(); i++) {
                long metres = Math.round(metres(points.get(i - 1), points.get(i)));
                legs.put(new JSONObject().put("distance", new JSONObject().put("value", metres))
                        .put("duration", new JSONObject().put("value", Math.round(metres / speed))));
            }
            JSONObject route = new JSONObject().put("legs", legs).put("overview_polyline", new JSONObject().put("points", polyline(points)));
            return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
        });
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The encoded polyline format of the directions answer: each coordinate's change in 1e-5 degrees, 5 bits a character. */
    private static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) out.append((char) ((0x20 | (v & 0x1f)) + 63));
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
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
