/*
 * Models a group member: the user fields parsed by the superclass plus an administrator flag read
 * from JSON, with identity given by uuid and a display name built for screens.
 */
package es.zenravia.ciclogreen.group;

import android.app.Activity;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.user.BaseUser;

import org.json.JSONObject;

/**
 * A model class that represents a group member in the app
 */
public class GroupMember extends BaseUser {

    private static String logTag = GroupMember.class.toString();
    private boolean administrator;

    public GroupMember() {

    }

    @Override
    public boolean equals(Object other) {

        if (this == other) return true;
        if (!(other instanceof GroupMember)) return false;


        GroupMember that = (GroupMember) other;
        boolean result = true;

        // Two members whose uuids are both null are equal, and a null and a non-null uuid are not;
        // hashCode returns 0 for a null uuid to stay consistent with this.
        if (this.getUuid() != null) {
            result = this.getUuid().equals(that.getUuid());
        } else if (that.getUuid() != null) {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.getUuid() != null ? this.getUuid().hashCode() : 0;
    }

    /**
     * Joins first and last names with a space, using the anonymous string resource when the first
     * name is null or empty; first "A" with last "B" gives "A B", while an empty first name with
     * last "B" gives the anonymous text followed by " B".
     */
    public String getDisplayName(Activity activity) {
        String name = this.getFirstName();
        if (name == null || name.isEmpty()) {
            name = activity.getResources().getString(R.string.anonymous);
        }

        String lastname = getLastName();
        if (lastname != null && !lastname.isEmpty()) name += " " + lastname;

        return name;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public GroupMember(JSONObject jsonObject) {
        super(jsonObject);
        // If administrator holds a value getBoolean cannot convert, the error is logged and
        // reported and the flag stays false.
        try {
            if (JsonHelper.hasNonNullKey(jsonObject, "administrator"))
                this.administrator = jsonObject.getBoolean("administrator");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGGroupMember: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }
}
