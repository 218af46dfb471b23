/*
 * Holds a user, a text, a timestamp and an unread-message count, filled from a server JSON object
 * or rebuilt from a parcel. Two chats are equal when their users share a uuid.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Chat implements Parcelable {

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
    private static String LOG_TAG = Chat.class.toString();
    private Date timestamp;
    /**
     * Boxed, but each constructor gives it a value, so writeToParcel can unbox it.
     */
    private Integer unreadMessages = 0;
    private BaseUser user;
    private String text;

    public Chat() {
        unreadMessages = 0;
        user = new BaseUser();
        text = "";
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public BaseUser getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Chat)) {
            return false;
        }

        Chat chat = (Chat) o;
        // Equality follows the user's uuid, so two chats with the same user are equal whatever
        // their text or count.
        if (user.getUuid().equals(chat.user.getUuid())) {
            return true;
        }
        return false;
    }
    @Override
    public int hashCode() {
        return user.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor: count, then user, then text.
        dest.writeInt(unreadMessages);
        dest.writeParcelable(user, flags);
        dest.writeString(text);
    }


    /**
     * Unlike the no-argument constructor, this leaves text null when the JSON has no text key. A
     * parse error is logged and swallowed, and the fields read before it are kept.
     */
    public Chat(JSONObject json) {
        unreadMessages = 0;
        user = new BaseUser();
        try {
            if (JsonHelper.hasNonNullKey(json, "unread_messages")) {
                unreadMessages = json.getInt("unread_messages");
            }
            if (JsonHelper.hasNonNullKey(json, "user")) {
                JSONObject oUser = json.getJSONObject("user");
                user = new BaseUser(oUser);
            }
            if (JsonHelper.hasNonNullKey(json, "text")) {
                text = json.getString("text");
            }
            if (JsonHelper.hasNonNullKey(json, "timestamp")) {
                // The parsed value is taken as milliseconds and turned into a Date through a
                // Calendar.
                long val = DateUtils.parseTimestamp(json.getString("timestamp"));
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(val);
                timestamp = cal.getTime();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "Error parsing CGChat: " + ex.getMessage());
            ErrorLogger.log(ex);
        }
    }

    protected Chat(Parcel in) {
        unreadMessages = in.readInt();
        user = in.readParcelable(BaseUser.class.getClassLoader());
        text = in.readString();
    }
}
