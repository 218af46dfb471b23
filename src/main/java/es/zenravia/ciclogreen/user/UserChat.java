/*
 * Parses a chat participant's identity from JSON through BaseUser; failures in its own parsing are
 * logged and leave the base fields already set.
 */
package es.zenravia.ciclogreen.user;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.CommonItem;

import org.json.JSONObject;

public class UserChat extends BaseUser {
	
	private static String tag = UserChat.class.toString();
	
	public UserChat(JSONObject json) {
		super(json);
		
		try{
			
			if(JsonHelper.hasNonNullKey(json, "company_info"))
				new CommonItem(json.getJSONObject("company_info"));
				
		} catch(Exception e){
			Logger.error(tag, "Error parsing CGUserChat: " + e.getMessage());
			ErrorLogger.log(e);
		}
	}
}
