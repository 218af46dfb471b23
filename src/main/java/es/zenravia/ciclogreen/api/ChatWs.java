/*
 * Talks to the chat endpoints of the mobile API: it lists conversations and their messages page by
 * page, loads a chat partner's profile, posts a message and marks a conversation as read. Each
 * method starts from a Result with code -1 and Result.unknownError(), logs any exception under
 * logTag and returns the Result as it stood. The list calls copy the PagedResponse code and set a
 * value only when that code is zero or more.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.ChatMessage;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.user.UserChat;
import es.zenravia.ciclogreen.api.parser.ChatParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatWs {
    private static final String logTag = "k";

    /**
     * Returns a page of the user's conversations parsed by ChatParser.parseChats. For example,
     * page 3 requests chat/?page=3.
     */
    public static Result getChatList(int page) {
        Result result = new Result(-1, Result.unknownError());

        try{
            String apiMethod = "chat/?page=" + page;
            String jsonResponse = ApiClient.getMobileApi(apiMethod);
            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            if(paged.getCode() >= 0) {
                JSONArray array = (JSONArray) paged.getResults();
                result.setValue(ChatParser.parseChats(array));
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getList: " + e.getMessage());
        }

        return result;
    }

    public static Result getChatMessages(String uuid, int page) {

        Result result = new Result(-1, Result.unknownError());

        try{
            // Unlike the list call, there is no slash before the query, so uuid u1 and page 1 give
            // chat/u1?page=1. This is the same chat/<uuid> path that sendMessage posts to.
            String apiMethod = "chat/" + uuid + "?page=" + page;
            String jsonResponse = ApiClient.getMobileApi(apiMethod);
            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            if(paged.getCode() >= 0) {
                JSONArray array = (JSONArray) paged.getResults();
                result.setValue(ChatParser.parseMessages(array));
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getListMessage: " + e.getMessage());
        }

        return result;
    }

    /**
     * Builds a UserChat from the profile object at chat/profile/<uuid> and returns it with code 0.
     */
    public static Result getChatUserProfile(String uuid) {
        Result result = new Result(-1, Result.unknownError());

        try {
            String apiMethod = "chat/profile/" + uuid;

            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            UserChat chatUser = new UserChat(json);

            result.setCode(0);
            result.setValue(chatUser);
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws retrieveUser for chat: " + e.getMessage());
        }
        return result;
    }

    /**
     * Posts the text under the key text to chat/<uuid> and returns the created ChatMessage.
     */
    public static Result sendMessage(String uuid, String message) {
        Result result = new Result(-1, Result.unknownError());

        try {
            String apiMethod = "chat/" + uuid;

            HashMap params = new HashMap();
            params.put("text", message);

            String jsonResponse = ApiClient.postMobileApi(apiMethod, params);

            JSONObject object = new JSONObject(jsonResponse);
            // A non-null uuid in the reply is what marks success. Without it the Result keeps code
            // -1.
            if(JsonHelper.hasNonNullKey(object, "uuid")) {

                ChatMessage msg = new ChatMessage(object);
                // The sender is filled with a BaseUser made from the app's current user, who just
                // sent the message.
                msg.setSender(new BaseUser(CGApplication.getInstance().getUser()));
                result.setValue(msg);
                result.setCode(0);
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws send: " + e.getMessage());
        }

        return result;
    }

    /**
     * Marks a conversation's messages as read with a GET to chat/<uuid>/set_read/.
     */
    public static Result setMessagesRead(String uuid) {
        Result result = new Result(-1, Result.unknownError());

        try {
            String apiMethod = "chat/" + uuid + "/set_read/";
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject object = new JSONObject(jsonResponse);
            // Any non-null status key counts as success, whatever its value. The Result then
            // carries code 0 with the integer 100 as its value.
            if(JsonHelper.hasNonNullKey(object, "status")) {
                result.setCode(0);
                result.setValue(100);
            }
        } catch(Exception e) {
            Logger.error(logTag, "Error ws update read: " + e.getMessage());
        }

        return result;
    }

}
