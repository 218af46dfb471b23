// Stands in for the REST server's company endpoints (CompanyApi): company list and locations, news, rankings,
// statistics, leaving a company and accepting its legal terms.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CompanyHandlers {

    static void register(StubServer s) {
        s.on("GET", "/dashboard/api/companyinfo/{id}", r -> toRegister(company(s, r.p(0))));
        s.on("GET", "/dashboard/api/companyinfo", r -> {
            String q = r.q("search", "").toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.all("companies", c -> c.optBoolean("is_active", true) && c.getString("name").toLowerCase().contains(q)))
                list.add(toRegister(c));
            StubServer.sort(list, c -> c.getString("name"), false);
            return StubServer.page(r, list);
        });

        s.on("GET", "/mobile/api/{company}/blog/", r -> {
            JSONObject c = memberCompany(s, r);
            List<JSONObject> news = new ArrayList<>();
            JSONObject highlighted = null;
            JSONArray all = c.optJSONArray("news");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                JSONObject v = StubServer.pick(n, "uuid", "title", "text", "image", "edited_at").put("name", n.getString("title"));
                if (n.optBoolean("highlighted") && highlighted == null) highlighted = v; else news.add(v);
            }
            StubServer.sort(news, n -> n.getString("edited_at"), true);
            JSONObject page = StubServer.page(r, news);
            if (highlighted != null) page.put("highlighted", highlighted);
            return page;
        });

        s.on("GET", "/mobile/api/company/{company}/ranking", r -> {
            JSONObject c = memberCompany(s, r), me = r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : members(s, c, null))
                rows.add(ActivityHandlers.row(s, u.getString("uuid"), UserHandlers.fullName(u), ActivityHandlers.ofUsers(s, Set.of(u.getString("uuid")), r.q("from_date", "")))
                        .put("image", u.optString("image")));
            ActivityHandlers.rank(rows, r.q("ordering", "-ciclos").replace("-", ""));
            return StubServer.page(r, rows).put("position", byUuid(rows, me.getString("uuid")));
        });

        s.on("GET", "/mobile/api/company/{company}/(ranking_group|ranking_subgroup)", r -> {
            JSONObject c = memberCompany(s, r), me = r.user();
            boolean groups = r.p(1).equals("ranking_group");
            List<JSONObject> rows = new ArrayList<>();
            String mine = null;
            for (JSONObject unit : units(c, groups)) {
                List<JSONObject> users = members(s, c, unit.getString("uuid"));
                Set<String> ids = new HashSet<>();
                for (JSONObject u : users) ids.add(u.getString("uuid"));
                if (ids.contains(me.getString("uuid"))) mine = unit.getString("uuid");
                rows.add(ActivityHandlers.row(s, unit.getString("uuid"), unit.getString("name"), ActivityHandlers.ofUsers(s, ids, r.q("from_date", ""))));
            }
            ActivityHandlers.rank(rows, r.q("ordering", "-ciclos").replace("-", ""));
            return StubServer.page(r, rows).put("position", byUuid(rows, mine));
        });

        s.on("GET", "/mobile/api/company/{company}/stadistics/", r -> {
            JSONObject c = memberCompany(s, r);
            Set<String> ids = ids(members(s, c, null));
            List<JSONObject> ch = s.all("challenges", x -> x.getString("company").equals(c.getString("uuid")));
            int finished = 0;
            for (JSONObject x : ch) if (x.getString("end").compareTo(java.time.LocalDate.now().toString()) < 0) finished++;
            return ActivityHandlers.statistics(s, ActivityHandlers.ofUsers(s, ids, r.q("from_date", "")), ids.size(),
                    new JSONObject().put("total", ch.size()).put("completed", finished));
        });

        s.on("GET", "/mobile/api/{company}/social/(group|subgroup)/{uuid}/", r -> {
            JSONObject c = memberCompany(s, r);
            JSONObject unit = null;
            for (JSONObject g : units(c, r.p(1).equals("group"))) if (g.getString("uuid").equals(r.p(2))) unit = g;
            if (unit == null) throw new StubServer.HttpError(404, new JSONObject().put("detail", "Not found."));
            Set<String> ids = ids(members(s, c, unit.getString("uuid")));
            return new JSONObject().put("data", ActivityHandlers.statistics(s, ActivityHandlers.ofUsers(s, ids, ""), ids.size(), null));
        });

        // Leaves the session company: the user's membership and subgroups in it are removed.
        s.on("POST", "/app/companies/unsubscribe", r -> {
            JSONObject u = r.user(), c = company(s, r.body.optString("companySaasId"));
            if (!StubServer.contains(u.optJSONArray("companies"), c.getString("uuid"))) return StubServer.envelope(-1, "Not a member");
            removeValue(u.getJSONArray("companies"), c.getString("uuid"));
            for (JSONObject unit : units(c, false)) removeValue(u.optJSONArray("subgroups"), unit.getString("uuid"));
            return StubServer.ok(null);
        });

        s.on("GET", "/dashboard/legal/{name}.pdf", r -> {
            JSONObject doc = s.get("legal_docs", "name", r.p(0));
            return pdf(doc.getString("title"), doc.getString("text"));
        });

        s.on("POST", "/app/companies/acceptLegalCompany", r -> {
            JSONObject u = r.user(), c = company(s, r.body.optString("companySaasId"));
            JSONObject legal = u.optJSONObject("accepted_legal");
            if (legal == null) u.put("accepted_legal", legal = new JSONObject());
            legal.put(c.getString("uuid"), c.optJSONObject("warnings") == null ? "" : c.getJSONObject("warnings").optString("warningPdfVersion"));
            return StubServer.ok(null);
        });
    }

    // ---- helpers ----

    /** A company by its id or its uuid, else 404. */
    static JSONObject company(StubServer s, String idOrUuid) throws Exception {
        JSONObject c = s.find("companies", "uuid", idOrUuid);
        return c != null ? c : s.get("companies", "id", idOrUuid);
    }

    /** The path's company (first parameter), which the caller must belong to. */
    static JSONObject memberCompany(StubServer s, StubServer.Req r) throws Exception {
        JSONObject c = company(s, r.p(0));
        if (!StubServer.contains(r.user().optJSONArray("companies"), c.getString("uuid")))
            throw new StubServer.HttpError(403, new JSONObject().put("detail", "You do not belong to this company."));
        return c;
    }

    /** The company's groups, or (groups false) all their subgroups. */
    static List<JSONObject> units(JSONObject c, boolean groups) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray gs = c.optJSONArray("groups");
        for (int i = 0; gs != null && i < gs.length(); i++) {
            JSONObject g = gs.getJSONObject(i);
            if (groups) out.add(g);
            else { JSONArray sub = g.optJSONArray("subgroups"); for (int j = 0; sub != null && j < sub.length(); j++) out.add(sub.getJSONObject(j)); }
        }
        return out;
    }

    /** The group holding the subgroup, or null. */
    static JSONObject groupOf(JSONObject c, String subgroup) throws Exception {
        for (JSONObject g : units(c, true)) if (g.optJSONArray("subgroups") != null && StubServer.contains(subUuids(g), subgroup)) return g;
        return null;
    }

    private static JSONArray subUuids(JSONObject g) throws Exception {
        JSONArray out = new JSONArray(), sub = g.getJSONArray("subgroups");
        for (int i = 0; i < sub.length(); i++) out.put(sub.getJSONObject(i).getString("uuid"));
        return out;
    }

    static JSONObject companyOfSubgroup(StubServer s, String subgroup) throws Exception {
        for (JSONObject c : s.all("companies", null)) if (groupOf(c, subgroup) != null) return c;
        return null;
    }

    /** The user's subgroup in the company, or null. */
    static JSONObject subgroupOf(JSONObject c, JSONObject u) throws Exception {
        for (JSONObject sub : units(c, false)) if (StubServer.contains(u.optJSONArray("subgroups"), sub.getString("uuid"))) return sub;
        return null;
    }

    /** Members of the company; with a unit uuid, only those in that group or subgroup. */
    static List<JSONObject> members(StubServer s, JSONObject c, String unit) throws Exception {
        return s.all("users", u -> {
            if (!StubServer.contains(u.optJSONArray("companies"), c.getString("uuid"))) return false;
            if (unit == null) return true;
            JSONObject sub = subgroupOf(c, u);
            return sub != null && (sub.getString("uuid").equals(unit) || groupOf(c, sub.getString("uuid")).getString("uuid").equals(unit));
        });
    }

    static Set<String> ids(List<JSONObject> users) throws Exception {
        Set<String> out = new HashSet<>();
        for (JSONObject u : users) out.add(u.getString("uuid"));
        return out;
    }

    static JSONObject byUuid(List<JSONObject> rows, String uuid) throws Exception {
        for (JSONObject o : rows) if (o.getString("uuid").equals(uuid)) return o;
        return new JSONObject();
    }

    static void removeValue(JSONArray a, String v) throws Exception {
        for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) if (v.equals(a.optString(i))) a.remove(i);
    }

    /** A one-page PDF with a title and a paragraph (lines of about 90 characters). */
    static byte[] pdf(String title, String text) {
        StringBuilder body = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + esc(title) + ") Tj /F1 11 Tf");
        for (String line : text.replaceAll("(.{1,90})(\\s+|$)", "$1\n").split("\n")) body.append(" 0 -18 Td (").append(esc(line)).append(") Tj");
        body.append(" ET");
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + body.length() + ">>\nstream\n" + body + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static String esc(String s) { return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"); }

    /** Company as the userinfo sends it, with the user's own group and subgroup first; a relative warningPdf becomes a link to this server. */
    static JSONObject view(JSONObject c, JSONObject u, String host) throws Exception {
        JSONObject v = StubServer.pick(c, "id", "uuid", "name", "image", "logo", "location", "activity_types", "services", "program_type",
                "default_program_type", "warnings", "style", "schedulesActivities", "grouping_level_challenge", "grouping_level_company",
                "main_app_section", "is_active");
        JSONObject w = v.optJSONObject("warnings");
        if (w != null && w.optString("warningPdf").startsWith("/") && host != null)
            v.put("warnings", new JSONObject(w.toString()).put("warningPdf", "http://" + host + w.getString("warningPdf")));
        JSONObject sub = subgroupOf(c, u);
        if (sub != null) {
            v.put("subgroups", new JSONArray().put(StubServer.pick(sub, "uuid", "name")));
            v.put("groups", new JSONArray().put(StubServer.pick(groupOf(c, sub.getString("uuid")), "uuid", "name")));
        }
        return v;
    }

    /** CompanyToRegister: a company as the picker and the locations screen read it. */
    static JSONObject toRegister(JSONObject c) throws Exception {
        JSONObject v = StubServer.pick(c, "id", "uuid", "name", "logo", "login_url", "require_email_validation", "style");
        JSONArray groups = new JSONArray();
        for (JSONObject g : units(c, true)) {
            JSONArray subs = new JSONArray();
            JSONArray sub = g.optJSONArray("subgroups");
            for (int i = 0; sub != null && i < sub.length(); i++) subs.put(StubServer.pick(sub.getJSONObject(i), "uuid", "name", "latitude", "longitude"));
            groups.put(StubServer.pick(g, "uuid", "name", "latitude", "longitude").put("subgroups", subs));
        }
        return v.put("groups", groups);
    }
}
