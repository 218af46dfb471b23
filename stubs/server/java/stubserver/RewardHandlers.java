// Stands in for the REST server's reward endpoints (RewardsService): the rewards of the user's companies, the codes
// the user claimed, and claims that spend the user's cycles. The app's base-path prefix before "rewards/" may be
// empty, a company id/uuid (then only that company's rewards) or anything else.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class RewardHandlers {

    private static final String P = "/mobile/api/(?:(.*)/)?rewards";

    static void register(StubServer s) {
        s.on("GET", P + "/", r -> {
            JSONObject u = r.user();
            String today = LocalDate.now().toString();
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> list = s.all("rewards", w -> inScope(s, r, u, w) && w.getString("valid_until").compareTo(today) >= 0);
            StubServer.sort(list, w -> w.getInt("ciclos"), false);
            for (JSONObject w : list) out.add(view(s, w, u));
            return StubServer.page(r, out);
        });
        s.on("GET", P + "/claimed/", r -> {
            JSONObject u = r.user();
            List<JSONObject> codes = s.all("reward_codes", c -> c.getString("user").equals(u.getString("uuid")));
            StubServer.sort(codes, c -> c.getString("claimed_at"), true);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : codes) out.add(code(s, c, u));
            return StubServer.page(r, out);
        });
        s.on("GET", P + "/{reward}", r -> view(s, reward(s, r, 1), r.user()));
        s.on("POST", P + "/{reward}/claim/", r -> {
            JSONObject u = r.user(), w = reward(s, r, 1);
            String today = LocalDate.now().toString();
            if (today.compareTo(w.getString("active_from")) < 0 || today.compareTo(w.getString("valid_until")) > 0)
                return error("This reward is not active");
            if (unclaimed(w) <= 0) return error("No codes left for this reward");
            if (claims(s, w, u, "") >= w.optInt("posible_claims_per_users", 1)) return error("Maximum claims per user reached");
            if (annualLimitExceeded(s, w, u)) return error("User anual limit reached");
            if (UserHandlers.availableCiclos(s, u) < w.getInt("ciclos")) return error("Not enough cycles");
            JSONArray stock = w.getJSONArray("codes");
            JSONObject c = new JSONObject().put("uuid", StubServer.newUuid()).put("claim_code", stock.getString(0)).put("claimed_at", today)
                    .put("reward", w.getString("uuid")).put("user", u.getString("uuid")).put("ciclos", w.getInt("ciclos"));
            stock.remove(0);
            s.add("reward_codes", c);
            return new StubServer.Reply(201, code(s, c, u));
        });
    }

    private static JSONObject error(String msg) throws Exception {
        return new JSONObject().put("error", msg);
    }

    /** Whether the reward belongs to the user's companies (and to the path's company when the prefix names one). */
    private static boolean inScope(StubServer s, StubServer.Req r, JSONObject u, JSONObject w) throws Exception {
        if (!StubServer.contains(u.optJSONArray("companies"), w.getString("company"))) return false;
        String prefix = r.p(0);
        JSONObject c = prefix == null ? null : s.find("companies", "uuid", prefix);
        if (c == null && prefix != null) c = s.find("companies", "id", prefix);
        return c == null || c.getString("uuid").equals(w.getString("company"));
    }

    private static JSONObject reward(StubServer s, StubServer.Req r, int i) throws Exception {
        JSONObject w = s.find("rewards", "uuid", r.p(i));
        if (w == null) w = s.find("rewards", "id", r.p(i));
        if (w == null || !inScope(s, r, r.user(), w)) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
        return w;
    }

    private static int unclaimed(JSONObject w) throws Exception {
        return w.optJSONArray("codes") == null ? 0 : w.getJSONArray("codes").length();
    }

    /** The user's claims of the reward since the given day. */
    private static int claims(StubServer s, JSONObject w, JSONObject u, String since) throws Exception {
        return s.all("reward_codes", c -> c.getString("reward").equals(w.getString("uuid")) && c.getString("user").equals(u.getString("uuid"))
                && c.getString("claimed_at").compareTo(since) >= 0).size();
    }

    /** The company's yearly limit of cycles a user may spend on rewards, counting this reward. */
    private static boolean annualLimitExceeded(StubServer s, JSONObject w, JSONObject u) throws Exception {
        JSONObject c = s.get("companies", "uuid", w.getString("company"));
        int limit = c.optInt("annual_reward_ciclos_limit", Integer.MAX_VALUE), spent = 0;
        String since = LocalDate.now().withDayOfYear(1).toString();
        for (JSONObject code : s.all("reward_codes", k -> k.getString("user").equals(u.getString("uuid")) && k.getString("claimed_at").compareTo(since) >= 0)) {
            JSONObject other = s.find("rewards", "uuid", code.getString("reward"));
            if (other != null && other.getString("company").equals(c.getString("uuid"))) spent += code.optInt("ciclos");
        }
        return spent + w.getInt("ciclos") > limit;
    }

    static JSONObject view(StubServer s, JSONObject w, JSONObject u) throws Exception {
        return StubServer.pick(w, "id", "uuid", "name", "image", "ciclos", "clientMail", "description", "web_site", "active_from", "valid_until",
                "claim_instructions", "posible_claims_per_users", "shareLink")
                .put("user_claimed", claims(s, w, u, "")).put("unclaimed", unclaimed(w)).put("annualLimitExceeded", annualLimitExceeded(s, w, u));
    }

    static JSONObject code(StubServer s, JSONObject c, JSONObject u) throws Exception {
        return StubServer.pick(c, "uuid", "claim_code", "claimed_at").put("reward", view(s, s.get("rewards", "uuid", c.getString("reward")), u));
    }
}
