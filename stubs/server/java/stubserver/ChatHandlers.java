// Stands in for the carpooling chat endpoints (ChatWs): conversations between two users, named by the other user's uuid.
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatHandlers {

    static void register(StubServer s) {
        // One row per person the user has written with: the last message and how many of theirs are unread.
        s.on("GET", "/mobile/api/chat/", r -> {
            String me = r.user().getString("uuid");
            List<JSONObject> msgs = s.all("chat_messages", m -> m.getString("sender").equals(me) || m.getString("receiver").equals(me));
            StubServer.sort(msgs, m -> m.getString("timestamp"), true);
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject m : msgs) {
                String other = m.getString("sender").equals(me) ? m.getString("receiver") : m.getString("sender");
                JSONObject row = rows.get(other);
                if (row == null) rows.put(other, row = new JSONObject().put("user", UserHandlers.base(s.get("users", "uuid", other)))
                        .put("text", m.getString("text")).put("timestamp", m.getString("timestamp")).put("unread_messages", 0));
                if (m.getString("receiver").equals(me) && !m.getBoolean("is_read")) row.put("unread_messages", row.getInt("unread_messages") + 1);
            }
            return StubServer.page(r, new ArrayList<>(rows.values()));
        });
        s.on("GET", "/mobile/api/chat/profile/{uuid}", r -> {
            r.user();
            JSONObject u = s.get("users", "uuid", r.p(0)), c = s.find("companies", "uuid", u.getJSONArray("companies").optString(0));
            JSONObject v = UserHandlers.base(u);
            if (c != null) v.put("company_info", StubServer.pick(c, "uuid", "name", "image"));
            return v;
        });
        // The conversation with the user, newest first.
        s.on("GET", "/mobile/api/chat/{uuid}", r -> {
            String me = r.user().getString("uuid"), other = s.get("users", "uuid", r.p(0)).getString("uuid");
            List<JSONObject> msgs = between(s, me, other);
            StubServer.sort(msgs, m -> m.getString("timestamp"), true);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : msgs) out.add(StubServer.pick(m, "uuid", "text", "timestamp", "is_read").put("sender", UserHandlers.base(s.get("users", "uuid", m.getString("sender")))));
            return StubServer.page(r, out);
        });
        s.on("POST", "/mobile/api/chat/{uuid}", r -> {
            JSONObject u = r.user(), other = s.get("users", "uuid", r.p(0));
            String text = r.body.optString("text").trim();
            if (text.isEmpty()) throw StubServer.bad("text", "This field may not be blank.");
            if (other.getString("uuid").equals(u.getString("uuid"))) throw StubServer.bad("non_field_errors", "You cannot write to yourself.");
            JSONObject m = s.add("chat_messages", new JSONObject().put("uuid", StubServer.newUuid()).put("sender", u.getString("uuid"))
                    .put("receiver", other.getString("uuid")).put("text", text).put("timestamp", CarpoolingHandlers.now()).put("is_read", false));
            return new StubServer.Reply(201, StubServer.pick(m, "uuid", "text", "timestamp", "is_read").put("sender", UserHandlers.base(u)));
        });
        s.on("GET", "/mobile/api/chat/{uuid}/set_read/", r -> {
            String me = r.user().getString("uuid"), other = s.get("users", "uuid", r.p(0)).getString("uuid");
            int n = 0;
            for (JSONObject m : between(s, me, other)) if (m.getString("receiver").equals(me) && !m.getBoolean("is_read")) { m.put("is_read", true); n++; }
            return new JSONObject().put("status", "ok").put("updated", n);
        });
    }

    private static List<JSONObject> between(StubServer s, String a, String b) throws Exception {
        return s.all("chat_messages", m -> m.getString("sender").equals(a) && m.getString("receiver").equals(b)
                || m.getString("sender").equals(b) && m.getString("receiver").equals(a));
    }
}
