// Stands in for the asset (bike) booking endpoints (BookingWs), all under the current user's uuid: the company's assets
// with the days they are taken, booking a range or a list of days, cancel, give back and flaw reports.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

final class BookingHandlers {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        // Assets of the user's companies; with both dates, only those free on every day between them.
        s.on("GET", "/mobile/api/{u}/assets/availablity/", r -> {
            JSONObject u = self(r);
            String from = r.q("from_date", null), until = r.q("until_date", null);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : s.all("assets", a -> StubServer.contains(u.optJSONArray("companies"), a.getString("company")))) {
                if (from != null && until != null && !Collections.disjoint(taken(s, a), days(day("from_date", from), day("until_date", until)))) continue;
                out.add(asset(s, a));
            }
            return StubServer.page(r, out);
        });

        s.on("GET", "/mobile/api/{u}/booking/", r -> {
            JSONObject u = self(r);
            List<JSONObject> mine = s.all("bookings", b -> b.getString("user").equals(u.getString("uuid")));
            StubServer.sort(mine, b -> b.getString("start_date"), true);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : mine) out.add(view(s, b));
            return StubServer.page(r, out);
        });

        s.on("POST", "/mobile/api/{u}/booking/", r -> {
            JSONObject u = self(r), b = r.body;
            JSONObject a = s.find("assets", "uuid", b.optString("asset"));
            if (a == null || !StubServer.contains(u.optJSONArray("companies"), a.getString("company"))) throw StubServer.bad("asset", "Invalid asset.");
            List<String> days;
            if (!b.optString("dates").isEmpty()) {
                Set<String> set = new TreeSet<>();
                for (String d : b.getString("dates").split(",")) if (!d.trim().isEmpty()) set.add(day("dates", d.trim()).toString());
                days = new ArrayList<>(set);
            } else if (b.has("start_date") && b.has("return_date")) {
                days = days(day("start_date", b.getString("start_date")), day("return_date", b.getString("return_date")));
            } else throw StubServer.bad("non_field_errors", "Choose the days to book.");
            if (days.isEmpty() || days.get(0).compareTo(LocalDate.now().toString()) < 0)
                throw StubServer.bad("non_field_errors", "Bookings start today or later.");
            int max = a.optInt("max_days_allowed");
            if (max > 0 && days.size() > max) throw StubServer.bad("non_field_errors", "At most " + max + " days can be booked.");
            for (JSONObject o : s.all("bookings", o -> o.getString("user").equals(u.getString("uuid")) && active(o)))
                if (!Collections.disjoint(days(o), days)) return new StubServer.Reply(400, new JSONObject().put("uuid", "A booking of yours on these days already exists."));
            if (!Collections.disjoint(taken(s, a), days)) throw StubServer.bad("non_field_errors", "The asset is not available on the chosen days.");
            JSONObject bk = new JSONObject().put("uuid", StubServer.newUuid()).put("user", u.getString("uuid")).put("asset", a.getString("uuid"))
                    .put("start_date", days.get(0)).put("return_date", days.get(days.size() - 1)).put("confirmation_code", code())
                    .put("status", "active").put("userReport", "");
            if (!b.optString("dates").isEmpty()) bk.put("dates", new JSONArray(days));
            s.add("bookings", bk);
            return new StubServer.Reply(201, view(s, bk));
        });

        s.on("GET", "/mobile/api/{u}/booking/{booking}/", r -> view(s, own(s, r)));

        // Cancelling is for bookings that have not begun.
        s.on("DELETE", "/mobile/api/{u}/booking/{booking}/", r -> {
            JSONObject b = own(s, r);
            if (!active(b) || b.getString("start_date").compareTo(LocalDate.now().toString()) < 0)
                throw StubServer.bad("non_field_errors", "Only bookings that have not begun can be cancelled.");
            b.put("status", "cancel");
            return null;
        });

        // Giving back ends a booking in progress today, freeing its remaining days.
        s.on("POST", "/mobile/api/{u}/booking/{booking}/return_asset/", r -> {
            JSONObject b = own(s, r);
            String today = LocalDate.now().toString();
            if (!active(b) || b.getString("start_date").compareTo(today) > 0)
                throw StubServer.bad("non_field_errors", "Only a booking in progress can be given back.");
            b.put("status", "giveback").put("return_date", today);
            if (b.has("dates")) {
                JSONArray kept = new JSONArray();
                for (String d : days(b)) if (d.compareTo(today) <= 0) kept.put(d);
                b.put("dates", kept);
            }
            return view(s, b);
        });

        // The path names the asset: the report goes to the user's latest booking of it.
        s.on("POST", "/mobile/api/{u}/booking/{asset}/report/", r -> {
            JSONObject u = self(r);
            String text = r.body.optString("report").trim();
            if (text.isEmpty()) throw StubServer.bad("report", "This field may not be blank.");
            List<JSONObject> of = s.all("bookings", b -> b.getString("user").equals(u.getString("uuid")) && b.getString("asset").equals(r.p(1))
                    && b.getString("start_date").compareTo(LocalDate.now().toString()) <= 0 && !b.getString("status").equals("cancel"));
            if (of.isEmpty()) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
            StubServer.sort(of, b -> b.getString("start_date"), true);
            return view(s, of.get(0).put("userReport", text));
        });
    }

    private static JSONObject self(StubServer.Req r) throws Exception {
        JSONObject u = r.user();
        if (!u.getString("uuid").equals(r.p(0))) throw new StubServer.HttpError(403, new JSONObject().put("detail", "You do not have permission to perform this action."));
        return u;
    }

    private static JSONObject own(StubServer s, StubServer.Req r) throws Exception {
        JSONObject u = self(r), b = s.get("bookings", "uuid", r.p(1));
        if (!b.getString("user").equals(u.getString("uuid"))) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
        return b;
    }

    private static LocalDate day(String key, String v) throws Exception {
        try { return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v); }
        catch (RuntimeException e) { throw StubServer.bad(key, "Enter a valid date."); }
    }

    /** The days from first to last, both included. */
    private static List<String> days(LocalDate first, LocalDate last) {
        List<String> out = new ArrayList<>();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) out.add(d.toString());
        return out;
    }

    private static List<String> days(JSONObject b) throws Exception {
        if (!b.has("dates")) return days(LocalDate.parse(b.getString("start_date")), LocalDate.parse(b.getString("return_date")));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < b.getJSONArray("dates").length(); i++) out.add(b.getJSONArray("dates").getString(i));
        return out;
    }

    private static boolean active(JSONObject b) throws Exception {
        return b.getString("status").equals("active") && b.getString("return_date").compareTo(LocalDate.now().toString()) >= 0;
    }

    /** Days from today on when the asset is blocked or booked. */
    private static Set<String> taken(StubServer s, JSONObject a) throws Exception {
        Set<String> out = new TreeSet<>();
        String today = LocalDate.now().toString();
        JSONArray blocked = a.optJSONArray("blocked");
        for (int i = 0; blocked != null && i < blocked.length(); i++) out.add(blocked.getString(i));
        for (JSONObject b : s.all("bookings", b -> b.getString("asset").equals(a.getString("uuid")) && active(b))) out.addAll(days(b));
        out.removeIf(d -> d.compareTo(today) < 0);
        return out;
    }

    private static String code() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        return sb.toString();
    }

    private static JSONObject asset(StubServer s, JSONObject a) throws Exception {
        return StubServer.pick(a, "uuid", "name", "image", "description", "return_instructions", "max_days_allowed").put("unavailable", new JSONArray(taken(s, a)));
    }

    private static JSONObject view(StubServer s, JSONObject b) throws Exception {
        JSONObject v = StubServer.pick(b, "uuid", "start_date", "return_date", "confirmation_code", "status", "userReport");
        if (b.getString("status").equals("active") && !active(b)) v.put("status", "finished");
        return v.put("asset", asset(s, s.get("assets", "uuid", b.getString("asset"))));
    }
}
