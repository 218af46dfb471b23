// Stands in for the REST server's user and profile endpoints (UserService): user info, config, profile and push
// token updates, profile image, statistics, another user's social profile, account removal.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

final class UserHandlers {

    static void register(StubServer s) {
        s.on("GET", "/dashboard/api/userinfo/", r -> {
            JSONObject u = r.user();
            JSONObject v = view(s, u).put("tokenApp", r.authHeader.substring(6).trim());
            JSONArray companies = new JSONArray();
            for (JSONObject c : s.all("companies", c -> StubServer.contains(u.optJSONArray("companies"), c.getString("uuid"))))
                companies.put(CompanyHandlers.view(c, u, r.host));
            return v.put("companies", companies);
        });

        s.on("GET", "/mobile/api/user/config", r -> new JSONObject().put("subgroups_ids", subgroups(r.user())));

        // Push token registration, or a profile update (e-mail, names, password, subgroup).
        s.on("PATCH", "/mobile/api/user/", r -> {
            JSONObject u = r.user(), b = r.body;
            if (b.has("firebase_token")) {
                u.put("firebase_token", b.getString("firebase_token"));
                if (b.optJSONObject("user_devices_info") != null) u.put("user_devices_info", b.getJSONObject("user_devices_info"));
            }
            if (b.has("email")) {
                String email = b.getString("email").trim().toLowerCase();
                JSONObject other = s.find("users", "email", email);
                if (!email.contains("@")) throw StubServer.bad("email", "Enter a valid email address.");
                if (other != null && other != u) throw StubServer.bad("email", "Ya existe un usuario con este email.");
                u.put("email", email);
            }
            if (b.has("first_name")) u.put("first_name", b.getString("first_name"));
            if (b.has("last_name")) u.put("last_name", b.getString("last_name"));
            if (!b.optString("password").isEmpty()) u.put("password", b.getString("password"));
            JSONArray subs = b.optJSONArray("subgroups_ids");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                JSONObject c = CompanyHandlers.companyOfSubgroup(s, subs.getString(i));
                if (c == null || !StubServer.contains(u.optJSONArray("companies"), c.getString("uuid"))) throw StubServer.bad("subgroups_ids", "Invalid subgroup.");
                JSONObject old = CompanyHandlers.subgroupOf(c, u);
                if (old != null) CompanyHandlers.removeValue(u.getJSONArray("subgroups"), old.getString("uuid"));
                u.getJSONArray("subgroups").put(subs.getString(i));
            }
            return view(s, u).put("subgroups_ids", subgroups(u));
        });

        s.on("PUT", "/mobile/api/user/image/", r -> {
            JSONObject u = r.user();
            byte[] img = r.files.get("image");
            if (img == null || img.length == 0) throw StubServer.bad("image", "No file was submitted.");
            if (img.length > 5 * 1024 * 1024) return new StubServer.Reply(413, new JSONObject().put("detail", "413 Request Entity Too Large"));
            String path = "users/" + u.getString("uuid") + "-" + System.currentTimeMillis() + ".png";
            s.images.put(path, img);
            u.put("image", path);
            return new JSONObject().put("image", path);
        });

        s.on("GET", "/mobile/api/user/stadistics/", r -> {
            JSONObject u = r.user(), c = CompanyHandlers.company(s, r.q("company", ""));
            return ActivityHandlers.statistics(s, ActivityHandlers.ofUsers(s, Set.of(u.getString("uuid")), r.q("created_at", "")), 1,
                    ChallengeHandlers.summary(s, c, u));
        });

        s.on("GET", "/mobile/api/{company}/social/user/{user}/", r -> {
            JSONObject c = CompanyHandlers.memberCompany(s, r);
            JSONObject other = s.find("users", "uuid", r.p(1));
            if (other == null) other = s.get("users", "id", r.p(1));
            if (!StubServer.contains(other.optJSONArray("companies"), c.getString("uuid"))) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
            JSONObject data = ActivityHandlers.statistics(s, ActivityHandlers.ofUsers(s, Set.of(other.getString("uuid")), ""), 1, ChallengeHandlers.summary(s, c, other));
            return new JSONObject().put("saas", CompanyHandlers.view(c, other, r.host)).put("data", data).put("badges", new JSONArray(BadgeHandlers.won(s, other)));
        });

        // Removes the account: the user, its tokens and its group memberships.
        s.on("POST", "/app/users/unsubscribe", r -> {
            JSONObject u = r.user(), b = r.body;
            s.add("unsubscriptions", StubServer.pick(b, "reason", "competition", "future", "improvements", "workmobility").put("user", u.getString("uuid")).put("date", LocalDate.now().toString()));
            String id = u.getString("uuid");
            s.tokens.values().removeIf(id::equals);
            for (JSONObject g : s.all("groups", null)) {
                org.json.JSONArray ms = g.getJSONArray("members");
                for (int i = ms.length() - 1; i >= 0; i--) if (ms.getJSONObject(i).getString("user").equals(id)) ms.remove(i);
            }
            s.remove("users", u);
            return StubServer.ok(null);
        });
    }

    static JSONArray subgroups(JSONObject u) throws Exception {
        return u.optJSONArray("subgroups") == null ? new JSONArray() : u.getJSONArray("subgroups");
    }

    static String fullName(JSONObject u) throws Exception {
        return (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    /** BaseUser fields. */
    static JSONObject base(JSONObject u) throws Exception {
        return StubServer.pick(u, "uuid", "first_name", "last_name", "image");
    }

    /** Cycles earned by the user's activities less those spent on rewards. */
    static int availableCiclos(StubServer s, JSONObject u) throws Exception {
        int earned = ActivityHandlers.totals(s, ActivityHandlers.ofUsers(s, Set.of(u.getString("uuid")), "")).getInt("ciclos");
        int spent = 0;
        for (JSONObject c : s.all("reward_codes", c -> c.getString("user").equals(u.getString("uuid")))) spent += c.optInt("ciclos");
        return earned - spent;
    }

    /** User as the userinfo sends it. */
    static JSONObject view(StubServer s, JSONObject u) throws Exception {
        JSONObject v = StubServer.pick(u, "id", "uuid", "first_name", "last_name", "image", "email", "birthday", "gender", "country", "province",
                "city", "postalCode", "validate", "acceptLegal", "acceptNewsletter", "acceptTrack", "invitationCode");
        v.put("avilable_ciclos", availableCiclos(s, u));
        List<JSONObject> today = s.all("remote_work", w -> w.getString("user").equals(u.getString("uuid")) && w.getString("date").equals(LocalDate.now().toString()));
        return v.put("hasWorkedToday", !today.isEmpty());
    }
}
