/*
 * Holds a chat message's sender, text, timestamp and read state, either parsed from server JSON or
 * created with only a timestamp and flagged local. Equality and hashing use the uuid alone.
 */
package es.zenravia.ciclogreen.carpooling;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.user.BaseUser;

import org.json.JSONObject;

/**
 * A message in a carpooling chat.
 */
public class ChatMessage {

    private static String LOG_TAG = ChatMessage.class.toString();
    /**
     * Stays "-1" until the JSON or setUuid supplies a uuid, so any messages that never get one all
     * compare equal.
     */
    private String uuid = "-1";
    private BaseUser sender = new BaseUser();
    private long timestamp;
    private String text;
    private boolean read = false;
    /**
     * Set only by the timestamp constructor; messages parsed from JSON keep false.
     */
    private boolean local = false;

    public ChatMessage() {

    }

    /**
     * Marks the message local and stores the timestamp, leaving uuid "-1" and text null until the
     * setters fill them.
     */
    public ChatMessage(long timestamp) {
        local = true;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public BaseUser getSender() {
        return sender;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }

        ChatMessage chat = (ChatMessage) o;
        if (uuid.equals(chat.uuid)) {
            return true;
        }
        return false;
    }

    /**
     * Each key is read only when present and not null, and the timestamp is kept as the long
     * DateUtils.parseTimestamp returns. Any exception is logged and swallowed, keeping what was
     * read before it.
     */
    public ChatMessage(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                uuid = json.getString("uuid");
            }
            if (JsonHelper.hasNonNullKey(json, "sender")) {
                JSONObject oSender = json.getJSONObject("sender");
                sender = new BaseUser(oSender);
            }
            if (JsonHelper.hasNonNullKey(json, "text")) {
                text = json.getString("text");
            }
            if (JsonHelper.hasNonNullKey(json, "timestamp")) {
                timestamp = DateUtils.parseTimestamp(json.getString("timestamp"));
            }
            if (JsonHelper.hasNonNullKey(json, "is_read")) {
                read = json.getBoolean("is_read");
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "Error parsing CGChatMessage: " + ex.getMessage());
            ErrorLogger.log(ex);
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public void setRead(boolean read) {
        this.read = read;
    }


    public void setSender(BaseUser sender) {
        this.sender = sender;
    }
}
