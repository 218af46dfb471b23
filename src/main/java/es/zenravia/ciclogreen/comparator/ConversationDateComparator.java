/*
 * Orders chats newest first by timestamp. Chats with no timestamp sort before any chat that has
 * one, and two such chats compare equal.
 */
package es.zenravia.ciclogreen.comparator;

import es.zenravia.ciclogreen.carpooling.Chat;

import java.util.Comparator;

public class ConversationDateComparator implements Comparator<Chat> {

    public int compare(Chat leftConversation, Chat rightConversation) {
        // Check conversation has message registered
        if (leftConversation.getTimestamp() == null) {
            return rightConversation.getTimestamp() == null ? 0 : -1;
        } else if (rightConversation.getTimestamp() == null) {
            return 1;
        }

        long leftDate = leftConversation.getTimestamp().getTime();
        long rightDate = rightConversation.getTimestamp().getTime();

        // With left 2000 and right 1000 this returns -1, so the newer chat sorts first. Comparing
        // avoids overflow from subtracting longs.
        return leftDate > rightDate ? -1 : (rightDate > leftDate) ? 1 : 0;
    }

}
