/*
 * Orders chat messages by timestamp ascending, oldest first. Equal timestamps return 0, so a
 * stable sort keeps their order.
 */
package es.zenravia.ciclogreen.comparator;

import es.zenravia.ciclogreen.carpooling.ChatMessage;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator<ChatMessage> {

    public int compare(ChatMessage leftMessage, ChatMessage rightMessage) {
        long leftTime = leftMessage.getTimestamp();
        long rightTime = rightMessage.getTimestamp();

        return leftTime > rightTime ? 1 : (rightTime > leftTime) ? -1 : 0;
    }

}
