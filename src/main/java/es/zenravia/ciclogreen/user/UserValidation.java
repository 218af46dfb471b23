/*
 * Holds two flags from a validation response, whether the user exists and whether their email is
 * validated, read from "user_exists" and "email_validated".
 */
package es.zenravia.ciclogreen.user;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONObject;

/**
 * Class for parsing UserValidation entities
 */
public class UserValidation {
	
	private static String tag = UserValidation.class.toString();

	private boolean userExists;
	private boolean emailValidated;
	
	public UserValidation(){}
	
	/**
	 * A missing or null key leaves its flag false; a value that getBoolean cannot read stops
	 * parsing, so that flag and any later one stay false.
	 */
	public UserValidation(JSONObject json){
		try{
			if(JsonHelper.hasNonNullKey(json, "user_exists"))
				this.userExists = json.getBoolean("user_exists");
			if(JsonHelper.hasNonNullKey(json, "email_validated"))
				this.emailValidated = json.getBoolean("email_validated");
			
		} catch(Exception e){
			Logger.error(tag, "Error parsing CGUserValidation: " + e.getMessage());
			ErrorLogger.log(e);
		}
	}
	
	public boolean isEmailValidated() {
		return this.emailValidated;
	}
	
	public boolean isUserExists() {
		return this.userExists;
	}

	
}
