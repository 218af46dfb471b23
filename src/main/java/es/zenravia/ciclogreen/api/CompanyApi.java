/*
 * Wraps the company-scoped web service calls. Each static method builds an endpoint path, mostly
 * from the current company's id read through CGApplication. It fetches that path through
 * ApiClient, using GET on the mobile API or the dashboard, or POST for app requests. It then
 * parses the JSON into model objects and packs them into a Result. Every method starts from a
 * Result with code -1 and Result.unknownError() as its value and logs and swallows every
 * exception, so a request or parse failure before a code is set comes back as that default. Paged
 * endpoints copy PagedResponse's status into the code and fill the value only when the status is
 * zero or more.
 */
package es.zenravia.ciclogreen.api;

import java.net.URLEncoder;
import java.util.ArrayList;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.CompanyParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.api.parser.RankingParser;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanySaasBlog;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.model.company.SocialStatistics;
import es.zenravia.ciclogreen.ranking.Ranking;
import es.zenravia.ciclogreen.ranking.RankingResponse;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyApi {
    /**
     * Tag passed to Logger.error by every method in this class.
     */
    private static final String TAG = "l";

    /**
     * Fetches one page of the company blog from a path relative to the mobile API that starts with
     * the company id; for example, company id 7 and page 2 give "7/blog/?page=2".
     */
    public static Result getBlog(int page){
        Result result = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getCompany().getId() + "/blog/?page="+page;
            String response = ApiClient.getMobileApi(url);
            JSONObject responseJson = new JSONObject(response);
            PagedResponse item = new PagedResponse(responseJson);
            result.setCode(item.getStatus());
            // A negative status leaves the value at the unknown-error default while the code
            // carries that status.
            if(item.getStatus()>=0){
                // The cast assumes the paged results are a JSON array; any other type throws
                // ClassCastException, which ends in the catch below.
                JSONArray jsonArray = (JSONArray)item.getResults();
                // [0] news list, [1] highlighted entry (may stay null)
                Object[] values = new Object[2];
                values[0] = CompanyParser.parseNews(jsonArray);
                // The highlighted entry is read only when the key is present and not JSON null, so
                // a page without a highlight still succeeds.
                if (JsonHelper.hasNonNullKey(responseJson, "highlighted")){
                    JSONObject highlighted = responseJson.getJSONObject("highlighted");
                    values[1] = new CompanySaasBlog(highlighted);
                }
                result.setValue(values);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getBlog: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Reads the current company's detail from the dashboard rather than the mobile API and parses
     * the whole body as one CompanyToRegister.
     */
    public static Result getCompanyLocations() {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endpoint = "api/companyinfo/" + CGApplication.getInstance().getCompany().getId();
            String response = ApiClient.getDashboard(endpoint);
            JSONObject responseJson = new JSONObject(response);
            CompanyToRegister detail = new CompanyToRegister(responseJson);
            // No status field is checked here: any body that parses is reported with code 0.
            result.setCode(0);
            result.setValue(detail);
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getList sedes: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Unlike the other calls in this class, this one does not read the current company; it pages
     * through the dashboard's company list.
     */
    public static Result getCompaniesToRegister(int page, String searchText) {
        Result result = new Result(-1, Result.unknownError());
        try {
            // For example, page 3 with search "bici verde" gives
            // "api/companyinfo?page=3&search=bici+verde", because URLEncoder turns the space into
            // "+".
            String endpoint = "api/companyinfo?page="+page;
            // The search text is URL-encoded and appended only when non-empty; a null searchText
            // throws and ends up as the -1 result.
            if (searchText.length()>0)endpoint = endpoint+"&search="+URLEncoder.encode(searchText, "UTF-8");
            String response = ApiClient.getDashboard(endpoint);
            JSONObject responseJson = new JSONObject(response);
            PagedResponse item = new PagedResponse(responseJson);
            result.setCode(item.getStatus());
            if(item.getStatus()>=0){
                JSONArray jsonArray = (JSONArray)item.getResults();
                java.util.List<CompanyToRegister> list = CompanyParser.parseCompaniesToRegister(jsonArray);
                result.setValue(list);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getListToRegister: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Builds the per-user ranking of the current company. rankingFilter is prefixed with "-" in
     * the ordering parameter; for example, "km" becomes "ordering=-km".
     */
    public static Result getRanking(int page, String date, String rankingFilter) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endpoint = "company/" + CGApplication.getInstance().getCompany().getId() + "/ranking?page="+page+"&ordering=-"+rankingFilter;
            // from_date is added only for a non-empty date, and the date is appended without
            // encoding; a null date throws and yields the -1 result.
            if (!date.isEmpty())endpoint = endpoint+"&from_date="+date;
            String response = ApiClient.getMobileApi(endpoint);
            JSONObject responseJson = new JSONObject(response);
            PagedResponse item = new PagedResponse(responseJson);
            result.setCode(item.getStatus());
            if(item.getStatus()>=0){
                JSONArray jsonArray = (JSONArray)item.getResults();
                RankingResponse ranking = new RankingResponse();
                ranking.setUsers(RankingParser.parseRankings(jsonArray));
                // The caller's own entry comes from the top-level "position" object, outside the
                // paged results, and getJSONObject throws if that key is absent.
                ranking.setUser(RankingParser.parseRanking(responseJson.getJSONObject("position")));
                result.setValue(ranking);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getRanking: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Group-level counterpart of getRanking with two differences: from_date is always sent, even
     * when empty, and entries are parsed with parseRankingGroups into a Ranking whose position is
     * a RankingUser, rather than into a RankingResponse.
     */
    public static Result getRankingCompany(int page, String date, String rankingFilter) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String typeGroup;
            // Only the exact string "groups" picks the group endpoint; any other group type,
            // including an empty one, falls to ranking_subgroup, and a null type throws.
            if (CGApplication.getInstance().getCompany().getGroupType().equals("groups")){
                typeGroup = "ranking_group";
            }
            else {
                typeGroup = "ranking_subgroup";
            }
            // With company id 7, group type "groups", page 1, an empty date and filter "co2", the
            // path is "company/7/ranking_group?page=1&from_date=&ordering=-co2".
            String endpoint = "company/" + CGApplication.getInstance().getCompany().getId() + "/" + typeGroup + "?page="+page+"&from_date="+date+"&ordering=-"+rankingFilter;
            String response = ApiClient.getMobileApi(endpoint);
            JSONObject responseJson = new JSONObject(response);
            PagedResponse item = new PagedResponse(responseJson);
            result.setCode(item.getStatus());
            if(item.getStatus()>=0){
                JSONArray jsonArray = (JSONArray)item.getResults();
                Ranking ranking = new Ranking();
                ranking.setUsers(RankingParser.parseRankingGroups(jsonArray));
                ranking.setUser(new RankingUser(responseJson.getJSONObject("position")));
                result.setValue(ranking);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getRankingCompany: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Fetches social statistics for one group or subgroup by uuid, choosing the path segment with
     * the same "groups" test as getRankingCompany.
     */
    public static Result getGroupStatistics(String uuid) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String typeGroup;
            if (CGApplication.getInstance().getCompany().getGroupType().equals("groups")){
                typeGroup = "/social/group/";
            }
            else {
                typeGroup = "/social/subgroup/";
            }
            // The path is relative to the mobile API; for example, company 7, type "groups" and
            // uuid abc give "7/social/group/abc/".
            String response = ApiClient.getMobileApi(CGApplication.getInstance().getCompany().getId() + typeGroup+uuid+"/");
            JSONObject responseJson = new JSONObject(response);
            // Without a non-null "data" object the code stays -1 and the value keeps the
            // unknown-error default, even though the request itself returned.
            if(JsonHelper.hasNonNullKey(responseJson, "data")){
                result.setCode(0);
                result.setValue(new SocialStatistics(responseJson.getJSONObject("data")));
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getStatistic: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Company-wide statistics. A non-empty date becomes the only query parameter, "?from_date="
     * followed by the date as given.
     */
    public static Result getStatistics(String date) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endpoint = "company/" + CGApplication.getInstance().getCompany().getId() + "/stadistics/";
            if (!date.isEmpty())endpoint = endpoint+"?from_date="+date;
            String response = ApiClient.getMobileApi(endpoint);
            JSONObject responseJson = new JSONObject(response);
            // As in getCompanyLocations, code 0 means only that the body parsed into
            // UserStatisticsInfo.
            result.setCode(0);
            result.setValue(new UserStatisticsInfo(responseJson));
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getStatistic: " + ex.getMessage());
        }
        return result;
    }

    /**
     * POSTs the company request params to companies/unsubscribe, and the code
     * JsonHelper.parseResult reads from the reply is passed through unchanged.
     */
    public static Result updateUser() {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endpoint = "companies/unsubscribe";
            String response = ApiClient.postAppRequest(endpoint, RequestParams.getCompanyParams());
            Result parsed = JsonHelper.parseResult(new JSONObject(response));
            result.setCode(parsed.getCode());
            // On success the value is the fixed Integer 100 instead of the server payload; on
            // failure it is the parsed error value.
            if (parsed.getCode()>=0){
                result.setValue(100);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws updateUser: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Same request and result shape as updateUser, sent to companies/acceptLegalCompany.
     */
    public static Result acceptLegalCompany() {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endpoint = "companies/acceptLegalCompany";
            String response = ApiClient.postAppRequest(endpoint, RequestParams.getCompanyParams());
            Result parsed = JsonHelper.parseResult(new JSONObject(response));
            result.setCode(parsed.getCode());
            if (parsed.getCode()>=0){
                result.setValue(100);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws userAcceptLegalCompany: " + ex.getMessage());
        }
        return result;
    }
}
