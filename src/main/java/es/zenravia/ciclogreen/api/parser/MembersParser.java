package es.zenravia.ciclogreen.api.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.group.GroupMember;

/**
 * Parse Members from JSON.
 */
public class MembersParser {
    private static final String TAG = "i";

    /**
     * Parse list of members from a jsonArray.
     *
     * @param members jsonArray with all members of one group.
     * @return list of group members.
     */
    public static List<GroupMember> parseMembers(JSONArray members) {
        int i = 0;

        // Initialize return list
        List<GroupMember> membersList = new ArrayList<GroupMember>();

        // An element that fails to parse ends the loop, so the list keeps the members parsed
        // before it and drops the rest. A null array lands here too and yields an empty list.
        try {
            for (i = 0; i < members.length(); i++) {
                JSONObject memberJSON = members.getJSONObject(i);
                GroupMember groupMember = new GroupMember(memberJSON);
                membersList.add(groupMember);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing Members " + e.getMessage());
            e.printStackTrace();
        }
        // Never null. It is empty when the array is empty or the first element fails.
        return membersList;
    }

}
