// Stands in for the REST server's support/feedback endpoints (FeedbackService): messages with an optional image.
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class SupportHandlers {

    static void register(StubServer s) {
        // JSON {text}, or multipart with a "text" field and an "image" file.
        s.on("POST", "/mobile/api/feedback/", r -> {
            JSONObject u = r.user();
            String text = r.body.optString("text").trim();
            if (text.isEmpty()) throw StubServer.bad("text", "This field may not be blank.");
            JSONObject f = new JSONObject().put("uuid", StubServer.newUuid()).put("user", u.getString("uuid")).put("text", text)
                    .put("created_at", java.time.Instant.now().toString());
            byte[] img = r.files.get("image");
            if (img != null && img.length > 5 * 1024 * 1024) return new StubServer.Reply(413, new JSONObject().put("detail", "413 Request Entity Too Large"));
            if (img != null && img.length > 0) {
                String path = "feedback/" + f.getString("uuid") + ".png";
                s.images.put(path, img);
                f.put("image", path);
            }
            s.add("feedback", f);
            return new StubServer.Reply(201, StubServer.pick(f, "uuid", "text", "image"));
        });
        s.on("GET", "/mobile/api/feedback/", r -> {
            JSONObject u = r.user();
            List<JSONObject> mine = s.all("feedback", f -> f.getString("user").equals(u.getString("uuid")));
            StubServer.sort(mine, f -> f.getString("created_at"), true);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : mine) out.add(StubServer.pick(f, "uuid", "text", "image"));
            return StubServer.page(r, out);
        });
    }
}
