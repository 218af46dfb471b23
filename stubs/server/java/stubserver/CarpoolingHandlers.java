// Stands in for the carpooling endpoints (CarpoolingWs, CarpoolingWs2, TripService, ReservationService,
// PrereservationService): saved addresses, passengers' routines and drivers' trips by day, matching the two by
// place, time and day, seat requests (reservations) a driver accepts or refuses and seat offers (prereservations)
// a passenger accepts or refuses; an accepted seat counts against the trip's seats on that day.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class CarpoolingHandlers {

    static final String[] WEEK = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    /** Farthest distance, in km, between two departures or two arrivals that still match. */
    static final double NEAR_KM = 2.5;
    static final String DAY = "/mobile/api/carpooling/(\\d+)/(\\d+)/(\\d+)/";

    static void register(StubServer s) {
        // ---- saved addresses ----
        s.on("GET", "/mobile/api/carpooling/addresses/", r -> {
            JSONObject u = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : s.all("addresses", a -> a.getString("user").equals(u.getString("uuid"))))
                out.add(StubServer.pick(a, "uuid", "name", "icon", "address", "location"));
            return StubServer.page(r, out);
        });
        s.on("POST", "/mobile/api/carpooling/addresses/", r -> {
            JSONObject a = address(r.body, new JSONObject().put("uuid", StubServer.newUuid()).put("user", r.user().getString("uuid")));
            s.add("addresses", a);
            return new StubServer.Reply(201, StubServer.pick(a, "uuid", "name", "icon", "address", "location"));
        });
        s.on("PUT", "/mobile/api/carpooling/addresses/{uuid}/", r ->
                StubServer.pick(address(r.body, own(s, "addresses", r.p(0), r.user())), "uuid", "name", "icon", "address", "location"));
        s.on("DELETE", "/mobile/api/carpooling/addresses/{uuid}/", r -> {
            s.remove("addresses", own(s, "addresses", r.p(0), r.user()));
            return null;
        });

        // ---- routines (passengers) and trips (drivers) ----
        for (String kind : new String[]{"routines", "trips"}) {
            boolean trip = kind.equals("trips");
            s.on("POST", "/mobile/api/carpooling/" + kind + "/", r -> {
                JSONObject u = r.user();
                JSONObject o = fill(s, u, r.body, new JSONObject().put("uuid", StubServer.newUuid()).put("user", u.getString("uuid"))
                        .put("start_date", LocalDate.now().toString()), trip);
                s.add(kind, o);
                return new StubServer.Reply(201, view(s, o, trip, o.optString("trip_date", LocalDate.now().toString()), true));
            });
            // Edits, or ends the routine/trip when the body carries an end_date.
            s.on("PUT", "/mobile/api/carpooling/" + kind + "/{uuid}/", r -> {
                JSONObject u = r.user(), cur = own(s, kind, r.p(0), u), o = fill(s, u, r.body, new JSONObject(cur.toString()), trip);
                s.remove(kind, cur);
                s.add(kind, o);
                return view(s, o, trip, o.optString("trip_date", LocalDate.now().toString()), true);
            });
            // One with seats accepted from today on is not deleted (the app then ends it with a PUT).
            s.on("DELETE", "/mobile/api/carpooling/" + kind + "/{uuid}/", r -> {
                JSONObject o = own(s, kind, r.p(0), r.user());
                String key = trip ? "trip" : "routine", today = LocalDate.now().toString();
                for (String c : new String[]{"reservations", "prereservations"})
                    if (!s.all(c, x -> x.getString(key).equals(o.getString("uuid")) && x.getBoolean("approved") && x.getString("date").compareTo(today) >= 0).isEmpty())
                        throw StubServer.bad("non_field_errors", "It has accepted seats; end it instead.");
                for (String c : new String[]{"reservations", "prereservations"})
                    for (JSONObject x : s.all(c, x -> x.getString(key).equals(o.getString("uuid")))) s.remove(c, x);
                s.remove(kind, o);
                return null;
            });
            // The day's routines/trips, filtered by owner as the app asks.
            s.on("GET", DAY + kind + "/", r -> {
                LocalDate d = day(r);
                String owner = r.q(trip ? "publisher__uuid" : "user__uuid", r.user().getString("uuid"));
                List<JSONObject> of = s.all(kind, o -> o.getString("user").equals(owner) && activeOn(o, d));
                StubServer.sort(of, o -> o.getString("departure_time_start"), false);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject o : of) out.add(view(s, o, trip, d.toString(), true));
                return StubServer.page(r, out);
            });
            s.on("GET", DAY + kind + "/{uuid}/", r -> {
                r.user();
                return view(s, s.get(kind, "uuid", r.p(3)), trip, day(r).toString(), true);
            });
            // Matching: the other side's entries of other users of the same company on that day, departing and
            // arriving near, with overlapping departure windows. A bare array, paged.
            s.on("GET", DAY + kind + "/{uuid}/" + (trip ? "search_routines/" : "search_trips/"), r -> {
                JSONObject u = r.user(), o = own(s, kind, r.p(3), u);
                LocalDate d = day(r);
                List<JSONObject> found = s.all(trip ? "routines" : "trips", x -> matches(o, x, d));
                StubServer.sort(found, x -> km(o.getJSONObject("departure_point"), x.getJSONObject("departure_point")), false);
                int from = Math.min(found.size(), (r.page() - 1) * StubServer.PAGE_SIZE);
                JSONArray out = new JSONArray();
                for (JSONObject x : found.subList(from, Math.min(found.size(), from + StubServer.PAGE_SIZE))) out.put(view(s, x, !trip, d.toString(), true));
                return out;
            });
        }

        // ---- seat requests: a passenger's routine asks a trip for a seat on a day; the driver accepts or refuses ----
        s.on("POST", "/mobile/api/carpooling/trips/{uuid}/reserve/", r -> {
            JSONObject u = r.user(), t = s.get("trips", "uuid", r.p(0)), ro = own(s, "routines", r.body.optString("routine"), u);
            String d = date(r.body.optString("date"));
            check(s, t, ro, d);
            if (!s.all("reservations", x -> same(x, t, ro, d)).isEmpty()) throw StubServer.bad("non_field_errors", "A seat was already requested for that day.");
            return new StubServer.Reply(201, seat(s, s.add("reservations", seatOf(t, ro, d, false)), true));
        });
        s.on("GET", "/mobile/api/carpooling/reservations", r -> list(s, r, "reservations"));
        s.on("POST", "/mobile/api/carpooling/reservations/{uuid}/approve/", r -> {
            JSONObject x = party(s, r, "reservations", "trip");
            if (!x.getBoolean("approved")) {
                check(s, s.get("trips", "uuid", x.getString("trip")), s.get("routines", "uuid", x.getString("routine")), x.getString("date"));
                x.put("approved", true).put("discarted", false).put("updated_at", now());
            }
            return seat(s, x, true);
        });
        s.on("POST", "/mobile/api/carpooling/reservations/{uuid}/discard/", r ->
                seat(s, party(s, r, "reservations", "trip").put("approved", false).put("discarted", true).put("updated_at", now()), true));
        s.on("DELETE", "/mobile/api/carpooling/reservations/{uuid}/", r -> {
            JSONObject x = party(s, r, "reservations", null);
            s.remove("reservations", x);
            for (JSONObject p : s.all("prereservations", p -> x.getString("uuid").equals(p.optString("reservation")))) s.remove("prereservations", p);
            return null;
        });

        // ---- seat offers: a driver's trip offers a routine a seat on the path's day; the passenger accepts or refuses ----
        s.on("POST", DAY + "routines/{uuid}/prereserve/", r -> {
            JSONObject u = r.user(), ro = s.get("routines", "uuid", r.p(3)), t = own(s, "trips", r.body.optString("trip"), u);
            String d = day(r).toString();
            check(s, t, ro, d);
            if (!s.all("prereservations", x -> same(x, t, ro, d)).isEmpty() || !s.all("reservations", x -> same(x, t, ro, d)).isEmpty())
                throw StubServer.bad("non_field_errors", "A seat was already offered or requested for that day.");
            return new StubServer.Reply(201, seat(s, s.add("prereservations", seatOf(t, ro, d, false)), true));
        });
        s.on("GET", "/mobile/api/carpooling/prereservations/", r -> list(s, r, "prereservations"));
        // Accepting an offer books the seat.
        s.on("POST", "/mobile/api/carpooling/prereservations/{uuid}/approve/", r -> {
            JSONObject x = party(s, r, "prereservations", "routine");
            if (!x.getBoolean("approved")) {
                JSONObject t = s.get("trips", "uuid", x.getString("trip")), ro = s.get("routines", "uuid", x.getString("routine"));
                check(s, t, ro, x.getString("date"));
                JSONObject res = s.add("reservations", seatOf(t, ro, x.getString("date"), true));
                x.put("approved", true).put("discarted", false).put("updated_at", now()).put("reservation", res.getString("uuid"));
            }
            return seat(s, x, true);
        });
        s.on("POST", "/mobile/api/carpooling/prereservations/{uuid}/discard/", r -> {
            JSONObject x = party(s, r, "prereservations", "routine");
            dropBooked(s, x);
            return seat(s, x.put("approved", false).put("discarted", true).put("updated_at", now()), true);
        });
        s.on("DELETE", "/mobile/api/carpooling/prereservations/{uuid}/", r -> {
            JSONObject x = party(s, r, "prereservations", null);
            dropBooked(s, x);
            s.remove("prereservations", x);
            return null;
        });
    }

    // ---- helpers ----

    static String now() { return LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")); }

    /** The user's own item of the collection, else 404. */
    private static JSONObject own(StubServer s, String coll, String uuid, JSONObject u) throws Exception {
        JSONObject o = s.get(coll, "uuid", uuid);
        if (!o.getString("user").equals(u.getString("uuid"))) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
        return o;
    }

    private static LocalDate day(StubServer.Req r) throws Exception {
        try { return LocalDate.of(Integer.parseInt(r.p(0)), Integer.parseInt(r.p(1)), Integer.parseInt(r.p(2))); }
        catch (RuntimeException e) { throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found.")); }
    }

    private static String date(String v) throws Exception {
        try { return LocalDate.parse(v).toString(); } catch (RuntimeException e) { throw StubServer.bad("date", "Enter a valid date."); }
    }

    /** A GeoJSON point {coordinates: [lat, lng]}, sent as an object or as its text. */
    private static JSONObject point(JSONObject b, String key) throws Exception {
        Object v = b.opt(key);
        try {
            JSONObject p = v instanceof JSONObject ? (JSONObject) v : new JSONObject(String.valueOf(v));
            JSONArray c = p.getJSONArray("coordinates");
            return new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(c.getDouble(0)).put(c.getDouble(1)));
        } catch (Exception e) { throw StubServer.bad(key, "Enter a valid point."); }
    }

    private static JSONObject address(JSONObject b, JSONObject a) throws Exception {
        String name = b.has("name") ? b.getString("name").trim() : a.optString("name");
        if (name.isEmpty()) throw StubServer.bad("name", "This field may not be blank.");
        a.put("location", b.has("location") || !a.has("location") ? point(b, "location") : a.getJSONObject("location")).put("name", name);
        for (String k : new String[]{"icon", "address"}) if (b.has(k)) a.put(k, b.getString(k));
        return a;
    }

    private static String text(JSONObject b, String k) throws Exception { return b.isNull(k) ? "" : b.optString(k).trim(); }

    /** Copies the routine/trip fields of the body onto o and checks the result. */
    private static JSONObject fill(StubServer s, JSONObject u, JSONObject b, JSONObject o, boolean trip) throws Exception {
        for (String k : new String[]{"departure_point", "arrival_point"}) if (b.has(k) || !o.has(k)) o.put(k, point(b, k));
        for (String k : new String[]{"departure_text", "arrival_text", "departure_time_start", "departure_time_end", "description", "car_brand", "car_model"})
            if (b.has(k) && !b.isNull(k) && (trip || !k.startsWith("car_") && !k.equals("description"))) o.put(k, text(b, k));
        for (String k : new String[]{"departure_time_start", "departure_time_end"}) {
            try { LocalTime.parse(o.getString(k)); } catch (Exception e) { throw StubServer.bad(k, "Enter a valid time."); }
        }
        if (LocalTime.parse(o.getString("departure_time_start")).isAfter(LocalTime.parse(o.getString("departure_time_end"))))
            throw StubServer.bad("departure_time_end", "The window ends before it starts.");
        if (!text(b, "end_date").isEmpty()) o.put("end_date", date(text(b, "end_date")));
        String type = b.has("trip_type") ? text(b, "trip_type") : o.optString("trip_type", "recurrent");
        if (type.equals("one_time")) {
            String d = !text(b, "specific_date").isEmpty() ? text(b, "specific_date") : !text(b, "trip_date").isEmpty() ? text(b, "trip_date") : o.optString("trip_date");
            if (d.isEmpty()) throw StubServer.bad("specific_date", "A one-time trip needs its date.");
            o.put("trip_date", date(d)).put("days_of_the_week", new JSONArray());
        } else if (type.equals("recurrent")) {
            JSONArray days = b.has("days_of_the_week") ? b.getJSONArray("days_of_the_week") : o.optJSONArray("days_of_the_week");
            if (days == null || days.length() == 0) throw StubServer.bad("days_of_the_week", "Choose at least one day.");
            for (int i = 0; i < days.length(); i++) if (!StubServer.contains(new JSONArray(WEEK), days.get(i))) throw StubServer.bad("days_of_the_week", "Unknown day.");
            o.remove("trip_date");
            o.put("days_of_the_week", days);
        } else throw StubServer.bad("trip_type", "Unknown trip type.");
        o.put("trip_type", type);
        String company = b.isNull("company") ? o.optString("company", u.getJSONArray("companies").optString(0)) : b.getString("company");
        if (!StubServer.contains(u.optJSONArray("companies"), company)) throw StubServer.bad("company", "Invalid company.");
        o.put("company", company);
        if (trip) {
            for (String k : new String[]{"ciclos", "co2", "saving", "distance"}) if (b.has(k) && !b.isNull(k)) o.put(k, b.getDouble(k));
            if (b.has("seats")) o.put("seats", b.optInt("seats"));
            if (o.optInt("seats") < 1) throw StubServer.bad("seats", "At least one seat.");
            if (o.optString("car_brand").isEmpty()) o.put("car_brand", "---");
            if (o.optString("car_model").isEmpty()) o.put("car_model", "---");
        }
        return o;
    }

    /** Whether the routine/trip runs on the day. */
    static boolean activeOn(JSONObject o, LocalDate d) throws Exception {
        String day = d.toString(), end = o.optString("end_date");
        if (!end.isEmpty() && day.compareTo(end) > 0) return false;
        if (o.has("trip_date")) return o.getString("trip_date").equals(day);
        return day.compareTo(o.getString("start_date")) >= 0 && StubServer.contains(o.getJSONArray("days_of_the_week"), WEEK[d.getDayOfWeek().getValue() - 1]);
    }

    static double km(JSONObject p, JSONObject q) throws Exception {
        double la1 = Math.toRadians(p.getJSONArray("coordinates").getDouble(0)), la2 = Math.toRadians(q.getJSONArray("coordinates").getDouble(0));
        double dla = la2 - la1, dlo = Math.toRadians(q.getJSONArray("coordinates").getDouble(1) - p.getJSONArray("coordinates").getDouble(1));
        double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static boolean matches(JSONObject o, JSONObject x, LocalDate d) throws Exception {
        return !x.getString("user").equals(o.getString("user")) && x.getString("company").equals(o.getString("company")) && activeOn(x, d)
                && km(o.getJSONObject("departure_point"), x.getJSONObject("departure_point")) <= NEAR_KM
                && km(o.getJSONObject("arrival_point"), x.getJSONObject("arrival_point")) <= NEAR_KM
                && !LocalTime.parse(o.getString("departure_time_start")).isAfter(LocalTime.parse(x.getString("departure_time_end")))
                && !LocalTime.parse(x.getString("departure_time_start")).isAfter(LocalTime.parse(o.getString("departure_time_end")));
    }

    private static JSONObject person(StubServer s, String uuid, String company) throws Exception {
        JSONObject u = s.get("users", "uuid", uuid), c = s.find("companies", "uuid", company);
        return UserHandlers.base(u).put("company", c == null ? "" : c.getString("name"));
    }

    /** A routine or trip as the app reads it on the day; deep adds its seats of that day. */
    static JSONObject view(StubServer s, JSONObject o, boolean trip, String date, boolean deep) throws Exception {
        JSONObject v = StubServer.pick(o, "uuid", "departure_point", "departure_text", "departure_time_start", "departure_time_end", "arrival_point",
                "arrival_text", "trip_date", "end_date", "days_of_the_week", "description", "ciclos", "saving", "co2", "seats", "car_brand", "car_model");
        v.put(trip ? "publisher" : "user", person(s, o.getString("user"), o.getString("company")));
        if (!deep) return v;
        String key = trip ? "trip" : "routine";
        // Both sides carry their seat requests of the day: the trip's passengers, the routine's own request.
        v.put("reservations", seats(s, s.all("reservations", x -> x.getString(key).equals(o.getString("uuid")) && x.getString("date").equals(date))));
        if (!trip) {
            v.put("prereservations", seats(s, s.all("prereservations", x -> x.getString(key).equals(o.getString("uuid")) && x.getString("date").equals(date))));
            JSONObject booked = booked(s, o.getString("uuid"), date);
            if (booked != null) v.put("approved_trips", view(s, s.get("trips", "uuid", booked.getString("trip")), true, date, false));
        }
        return v;
    }

    private static JSONArray seats(StubServer s, List<JSONObject> xs) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject x : xs) a.put(seat(s, x, false));
        return a;
    }

    /** A reservation or prereservation with its routine and trip. */
    static JSONObject seat(StubServer s, JSONObject x, boolean deep) throws Exception {
        String d = x.getString("date");
        return StubServer.pick(x, "uuid", "approved", "discarted", "date", "updated_at")
                .put("routine", view(s, s.get("routines", "uuid", x.getString("routine")), false, d, deep))
                .put("trip", view(s, s.get("trips", "uuid", x.getString("trip")), true, d, deep))
                .put("routine_approved", booked(s, x.getString("routine"), d) != null);
    }

    private static JSONObject seatOf(JSONObject t, JSONObject ro, String d, boolean approved) throws Exception {
        String now = now();
        return new JSONObject().put("uuid", StubServer.newUuid()).put("trip", t.getString("uuid")).put("routine", ro.getString("uuid")).put("date", d)
                .put("approved", approved).put("discarted", false).put("created_at", now).put("updated_at", now);
    }

    private static boolean same(JSONObject x, JSONObject t, JSONObject ro, String d) throws Exception {
        return x.getString("trip").equals(t.getString("uuid")) && x.getString("routine").equals(ro.getString("uuid")) && x.getString("date").equals(d);
    }

    /** The routine's accepted seat on the day, if any. */
    private static JSONObject booked(StubServer s, String routine, String d) throws Exception {
        List<JSONObject> l = s.all("reservations", x -> x.getString("routine").equals(routine) && x.getString("date").equals(d) && x.getBoolean("approved"));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Refuses a seat between the trip and the routine on the day unless both run, they are of two people and the trip has room. */
    private static void check(StubServer s, JSONObject t, JSONObject ro, String d) throws Exception {
        LocalDate day = LocalDate.parse(d);
        if (t.getString("user").equals(ro.getString("user"))) throw StubServer.bad("non_field_errors", "The trip and the routine are of the same person.");
        if (day.isBefore(LocalDate.now()) || !activeOn(t, day) || !activeOn(ro, day)) throw StubServer.bad("non_field_errors", "The trip or the routine does not run that day.");
        if (booked(s, ro.getString("uuid"), d) != null) throw StubServer.bad("non_field_errors", "The passenger already has a seat that day.");
        if (s.all("reservations", x -> x.getString("trip").equals(t.getString("uuid")) && x.getString("date").equals(d) && x.getBoolean("approved")).size() >= t.getInt("seats"))
            throw StubServer.bad("non_field_errors", "The trip is full.");
    }

    /** The seat record by uuid, if the user is its driver or passenger (or the given side when side is set). */
    private static JSONObject party(StubServer s, StubServer.Req r, String coll, String side) throws Exception {
        JSONObject u = r.user(), x = s.get(coll, "uuid", r.p(0));
        String driver = s.get("trips", "uuid", x.getString("trip")).getString("user"), passenger = s.get("routines", "uuid", x.getString("routine")).getString("user");
        boolean ok = side == null ? u.getString("uuid").equals(driver) || u.getString("uuid").equals(passenger) : u.getString("uuid").equals(side.equals("trip") ? driver : passenger);
        if (!ok) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
        return x;
    }

    /** Frees the seat an accepted offer booked. */
    private static void dropBooked(StubServer s, JSONObject p) throws Exception {
        JSONObject res = p.has("reservation") ? s.find("reservations", "uuid", p.getString("reservation")) : null;
        if (res != null) s.remove("reservations", res);
        p.remove("reservation");
    }

    /** The user's reservations or prereservations, as driver or passenger, newest first. */
    private static JSONObject list(StubServer s, StubServer.Req r, String coll) throws Exception {
        String me = r.user().getString("uuid");
        List<JSONObject> mine = s.all(coll, x -> me.equals(s.get("trips", "uuid", x.getString("trip")).getString("user"))
                || me.equals(s.get("routines", "uuid", x.getString("routine")).getString("user")));
        StubServer.sort(mine, x -> x.getString("created_at"), !r.q("ordering", "-created_at").equals("created_at"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : mine) out.add(seat(s, x, true));
        return StubServer.page(r, out);
    }
}
