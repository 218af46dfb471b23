// Stands in for the REST server's version, login and registration endpoints (VersionApi, AuthService, AuthService2,
// UserService.recoverPassword).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class AuthHandlers {

    static void register(StubServer s) {
        s.on("GET", "/mobile/api/version/", r -> StubServer.pick(s.db.getJSONObject("config"), "android_version"));

        s.on("POST", "/api/auth/login/", r -> new JSONObject().put("key", s.issueToken(checkCredentials(s, r.body))));

        // An existing user joins a company subgroup (with the company's validation code when it has one).
        s.on("POST", "/api/auth/register/subgroup", r -> {
            JSONObject u = checkCredentials(s, r.body);
            joinSubgroup(s, u, r.body.optString("subgroup"), r.body.optString("validation_code"));
            return new JSONObject().put("key", s.issueToken(u));
        });

        s.on("POST", "/api/auth/register/", r -> {
            JSONObject b = r.body;
            String email = b.optString("email").trim().toLowerCase();
            if (!email.contains("@")) throw StubServer.bad("email", "Enter a valid email address.");
            if (b.optString("password").length() < 4) throw StubServer.bad("password", "This password is too short.");
            if (s.find("users", "email", email) != null) throw StubServer.bad("email", "Ya existe un usuario con este email.");
            JSONObject u = new JSONObject().put("uuid", StubServer.newUuid()).put("id", s.nextId("users", "id"))
                    .put("email", email).put("password", b.getString("password"))
                    .put("first_name", b.optString("first_name")).put("last_name", "")
                    .put("acceptNewsletter", "yes".equals(b.optString("newsletter")) ? "yes" : "no")
                    .put("acceptLegal", b.optBoolean("terms") ? "yes" : "no")
                    .put("validate", "yes").put("invitationCode", Integer.toHexString(email.hashCode()).toUpperCase())
                    .put("invited_by", b.optString("invitationCode")).put("subgroups", new JSONArray()).put("companies", new JSONArray());
            joinSubgroup(s, u, b.optString("subgroup"), b.optString("validation_code"));
            s.add("users", u);
            removePending(s, email);
            return new StubServer.Reply(201, new JSONObject().put("key", s.issueToken(u)));
        });

        s.on("GET", "/dashboard/api/email/check_validation/", r -> validation(s, r.q("email", "")));

        // Sends the validation mail and answers the state before it; with no mailbox here the link counts as followed
        // once sent, so a later check finds the e-mail existing, unvalidated.
        s.on("POST", "/dashboard/api/email/email_validation/", r -> {
            String email = r.body.optString("email").trim().toLowerCase();
            s.get("companies", "uuid", r.body.optString("company"));
            JSONObject before = validation(s, email);
            if (s.find("users", "email", email) == null && !pending(s, email)) s.coll("pending_emails").put(email);
            return before;
        });

        s.on("POST", "/mobile/api/auth/legacy/", r -> {
            JSONObject u = s.find("users", "id", r.body.opt("user_id"));
            if (u == null || !u.getString("email").equalsIgnoreCase(r.body.optString("user_email")))
                throw StubServer.bad("non_field_errors", "Unknown user.");
            return new JSONObject().put("token", s.issueToken(u));
        });

        s.on("POST", "/mobile/api/passwordrecovery/", r -> {
            JSONObject u = s.find("users", "email", r.body.optString("email").trim().toLowerCase());
            if (u == null) throw StubServer.bad("email", "Unknown e-mail.");
            // Only adds an outbox record; no mail leaves this stub, though the reply says one was
            // sent.
            s.add("outbox", new JSONObject().put("to", u.getString("email")).put("subject", "Password recovery"));
            return new JSONObject().put("detail", "Password reset e-mail has been sent.");
        });
    }

    /** The user whose e-mail and password match, else a 400 like the server's. */
    static JSONObject checkCredentials(StubServer s, JSONObject body) throws Exception {
        JSONObject u = s.find("users", "email", body.optString("email").trim().toLowerCase());
        if (u == null || !u.getString("password").equals(body.optString("password")))
            throw StubServer.bad("non_field_errors", "Unable to log in with provided credentials.");
        return u;
    }

    /** Adds the subgroup (and its company) to the user, checking the company's validation code. */
    static void joinSubgroup(StubServer s, JSONObject u, String subgroupUuid, String code) throws Exception {
        if (subgroupUuid == null || subgroupUuid.isEmpty()) return;
        JSONObject company = CompanyHandlers.companyOfSubgroup(s, subgroupUuid);
        if (company == null) throw StubServer.bad("subgroup", "Invalid subgroup.");
        String need = company.optString("validation_code");
        if (!need.isEmpty() && !need.equalsIgnoreCase(code == null ? "" : code.trim()))
            throw StubServer.bad("validation_code", "Validation code is not valid.");
        JSONArray subs = u.optJSONArray("subgroups"), comps = u.optJSONArray("companies");
        if (subs == null) u.put("subgroups", subs = new JSONArray());
        if (comps == null) u.put("companies", comps = new JSONArray());
        if (!StubServer.contains(subs, subgroupUuid)) subs.put(subgroupUuid);
        if (!StubServer.contains(comps, company.getString("uuid"))) comps.put(company.getString("uuid"));
    }

    static JSONObject validation(StubServer s, String email) throws Exception {
        email = email.trim().toLowerCase();
        JSONObject u = s.find("users", "email", email);
        return new JSONObject().put("user_exists", u != null || pending(s, email)).put("email_validated", u != null);
    }

    static boolean pending(StubServer s, String email) throws Exception { return StubServer.contains(s.coll("pending_emails"), email); }

    static void removePending(StubServer s, String email) throws Exception {
        JSONArray a = s.coll("pending_emails");
        for (int i = a.length() - 1; i >= 0; i--) if (email.equals(a.optString(i))) a.remove(i);
    }
}
