/*
 * Converts JSON arrays into carpooling chats and chat messages, stopping at the first element that
 * throws and returning what was built before it.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.carpooling.Chat;
import es.zenravia.ciclogreen.carpooling.ChatMessage;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para el proceso de JSON referente al chat de carpooling y los mensajes.
 */
public class ChatParser {
    private static final String TAG = "g";

    public static List<Chat> parseChats(JSONArray jsonArray)
    {
        List<Chat> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                Chat cgChat = new Chat(json);
                // Chats whose timestamp is null are dropped, so the list can be shorter than the
                // array without any error.
                if(cgChat.getTimestamp() != null)
                    items.add(cgChat);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGChat list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    public static List<ChatMessage> parseMessages(JSONArray jsonArray)
    {
        List<ChatMessage> items = new ArrayList<>();
        try
        {
            // Se recorre el JSON en orden inverso
            for(int i = jsonArray.length()-1; i >= 0; i--)
            {
                // Reading from the last index down reverses the array, e.g. messages [a, b, c]
                // come back as [c, b, a]; a failure at some index keeps only the messages from
                // higher indexes.
                JSONObject json = jsonArray.getJSONObject(i);
                ChatMessage cgMessage = new ChatMessage(json);
                items.add(cgMessage);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGChatMessage list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }
}
