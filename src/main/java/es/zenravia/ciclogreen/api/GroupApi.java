/*
 * Calls the group endpoints of the app API. Each static method adds its fields to
 * RequestParams.getBaseParams(), POSTs them with ApiClient.postAppRequest and runs the reply
 * through JsonHelper.parseResult. The parsed code is copied into the returned Result. When that
 * code is zero or more, the parsed value becomes a Group, a ChatMessage, ranking entries or
 * members; otherwise the parsed error value is passed on as is. Exceptions are logged and
 * swallowed; one thrown before the code is copied leaves code -1 and the unknown-error value.
 * Groups are addressed by an identifier sent as itemId, except in joinGroup, which sends a share
 * link.
 */
package es.zenravia.ciclogreen.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.api.parser.MembersParser;
import es.zenravia.ciclogreen.api.parser.RankingParser;
import es.zenravia.ciclogreen.carpooling.ChatMessage;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi {
    private static final String TAG = "o";

    /**
     * Creates a group from the name, description and image of the given Group and returns the
     * server's copy as a new Group.
     */
    public static Result addGroup(Group group) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/add";

            // Fields are put after the base entries, so a base key with the same name would be
            // replaced by HashMap.put.
            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("name", group.getName());
            params.put("description", group.getDescription());
            params.put("image", group.getImage());

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                // On success the cast assumes a JSON object value; any other type throws
                // ClassCastException, which is caught below after the code has already been
                // copied.
                JSONObject detail = (JSONObject) parsed.getValue();
                Group getgroup = new Group(detail);
                result.setValue(getgroup);
            }
            else {
                // On failure the parsed error value is handed to the caller unchanged.
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws addGroup: " + ex.getMessage());
        }
        return result;
    }

    /**
     * itemId gets String.valueOf(uuid), which resolves to valueOf(Object), so a null uuid is sent
     * as the text "null" instead of failing locally.
     */
    public static Result getGroup(String uuid) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/get";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uuid));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONObject detail = (JSONObject) parsed.getValue();
                Group getgroup = new Group(detail);
                result.setValue(getgroup);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getInfo: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Fetches the group's member list starting at 0; the JSON array returned on success goes
     * through MembersParser.parseMembers.
     */
    public static Result getGroupMembers(String uin) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/list/get/members";

            HashMap params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uin));
            params.put("start", 0);
            params.put("maxResults", String.valueOf(1));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONArray detail = (JSONArray) parsed.getValue();
                result.setValue(MembersParser.parseMembers(detail));
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getList: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Same request shape as getGroupMembers, but with a caller-supplied start, and the array is
     * parsed into ranking entries by RankingParser.parseRankings.
     */
    public static Result getGroupRankingList(String uin, int start) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/list/get/ranking";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uin));
            params.put("start", String.valueOf(start));
            params.put("maxResults", String.valueOf(1));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONArray detail = (JSONArray) parsed.getValue();
                result.setValue(RankingParser.parseRankings(detail));
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getList: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Reads the group's messages; on success the value is a List of ChatMessage.
     */
    public static Result getGroupMessages(String uin, int start) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/list/get/messages";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uin));
            // start is the page of messages, oldest first.
            params.put("start", String.valueOf(start));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONArray detail = (JSONArray) parsed.getValue();
                List<ChatMessage> messages = new ArrayList<>();
                // One ChatMessage is built per array element, keeping the order the server sent,
                // and a bad element throws and ends in the catch.
                for (int i = 0; i < detail.length(); i++) messages.add(new ChatMessage(detail.getJSONObject(i)));
                result.setValue(messages);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getMessages: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Posts text to the group and returns the stored message as a ChatMessage built from the
     * server's reply.
     */
    public static Result sendGroupMessage(String uin, String text) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/add/message";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uin));
            params.put("text", text);

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONObject detail = (JSONObject) parsed.getValue();
                result.setValue(new ChatMessage(detail));
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws sendMessage: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Returns the caller's ranking position inside one group as a RankingUserDetail built from the
     * reply object.
     */
    public static Result getGroupRankingPosition(String uin) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/get/ranking/position";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uin));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONObject detail = (JSONObject) parsed.getValue();
                RankingUserDetail ranking = new RankingUserDetail(detail);
                result.setValue(ranking);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getRankingPosition: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Joins by share link rather than by identifier; the link goes through String.valueOf, so a
     * null link is sent as "null".
     */
    public static Result joinGroup(String shareLink) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/join";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("shareLink", String.valueOf(shareLink));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONObject detail = (JSONObject) parsed.getValue();
                Group group = new Group(detail);
                result.setValue(group);
            }
            else if (result.getCode()==-17){
                // error -17 still carries the group data
                JSONObject detail = (JSONObject) parsed.getValue();
                // The code stays -17 in the Result, so the caller receives a Group together with
                // that negative code and must test for -17 to tell it from other errors.
                Group group = new Group(detail);
                result.setValue(group);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws join: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Leaves the group; success gives the fixed Integer 100 as its value, matching the convention
     * in CompanyApi.updateUser.
     */
    public static Result leaveGroup(String uuid) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/unjoin";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(uuid));

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if (parsed.getCode()>=0){
                result.setValue(100);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws claim: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Sends the group's uuid as itemId with the same three fields addGroup sends, and on success
     * returns the server's updated Group.
     */
    public static Result updateGroup(Group group) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "groups/update";

            HashMap<String, String> params = RequestParams.getBaseParams();
            params.put("itemId", String.valueOf(group.getUuid()));
            params.put("name", group.getName());
            params.put("description", group.getDescription());
            params.put("image", group.getImage());

            String response = ApiClient.postAppRequest(endPoint, params);
            JSONObject baseJson = new JSONObject(response);
            Result parsed = JsonHelper.parseResult(baseJson);
            result.setCode(parsed.getCode());
            if(parsed.getCode()>=0){
                JSONObject detail = (JSONObject) parsed.getValue();
                Group getgroup = new Group(detail);
                result.setValue(getgroup);
            }
            else {
                result.setValue(parsed.getValue());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws addGroup: " + ex.getMessage());
        }
        return result;
    }
}
