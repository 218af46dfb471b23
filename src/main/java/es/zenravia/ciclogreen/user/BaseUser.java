/*
 * Holds the four identity fields that users share (uuid, first and last name, image) and moves
 * them between a JSON object, a Parcel and a User. Subclasses extend both the JSON and Parcel
 * forms by first delegating to these methods and then appending their own fields.
 */
package es.zenravia.ciclogreen.user;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONObject;

/**
 * Class used as a parser for base user's info
 */
public class BaseUser implements Parcelable {
	
	private static String tag = User.class.toString();

	/**
	 * Every string starts empty, so fields absent from the JSON stay "" rather than null.
	 */
	private String uuid 		= "";		// id
	private String firstName 	= "";		// nombre
	private String lastName 	= "";		// apellidos
	private String image 		= ""; 		// foto de perfil
	
	public BaseUser(){}
	
	public BaseUser(User user){
		this.uuid = user.getUuid();
		this.firstName = user.getFirstName();
		this.lastName = user.getLastName();
		this.image = user.getImage();
	}
	
	/**
	 * Parsing stops at the first exception, which is logged; fields already read keep their values
	 * and the rest keep their empty defaults.
	 */
	public BaseUser(JSONObject json){
		try{
			if (json.has("uuid"))
				this.uuid = json.getString("uuid");
			else
				this.uuid = "";

			if(JsonHelper.hasNonNullKey(json, "first_name"))
				this.firstName = json.getString("first_name");
				
			// si no hay nombre de pila, se usa "name"
			if((this.firstName == null || this.firstName.isEmpty()) && JsonHelper.hasNonNullKey(json, "name"))
				this.firstName = json.getString("name");
			
			if(JsonHelper.hasNonNullKey(json, "last_name"))
				this.lastName = json.getString("last_name");
			if(JsonHelper.hasNonNullKey(json, "image"))
				this.image = json.getString("image");
			
		} catch(Exception e){
			Logger.error(tag, "Error parsing CGUser: " + e.getMessage());
			ErrorLogger.log(e);
		}
	}
	
	public String getUuid() {
		return this.uuid;
	}

	public String getImage() {
		return this.image;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}
	

	public JSONObject toJson(){

		JSONObject usuario = new JSONObject();

		try {

			usuario.put("uuid", this.getUuid());
			usuario.put("first_name", this.getFirstName());
			usuario.put("last_name", this.getLastName());
			usuario.put("image", this.getImage());

		} catch (Exception e) {
			Logger.error(tag, "Error parsing CGUser to JSON: " + e.getMessage());
			ErrorLogger.log(e);
		}

		return usuario;
	}
	
	public static final Parcelable.Creator<BaseUser> CREATOR = new Parcelable.Creator<BaseUser>() {
		public BaseUser createFromParcel(Parcel in) {
			return new BaseUser(in);
		}

		public BaseUser[] newArray(int size) {
			return new BaseUser[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public BaseUser(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads uuid, first name, last name and image in exactly the order writeToParcel writes them;
	 * a subclass that reads more must call this first.
	 */
	public void readFromParcel(Parcel src) {
		this.uuid 				= src.readString();
		this.firstName 			= src.readString();
		this.lastName 			= src.readString();
		this.image 				= src.readString();

	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in readFromParcel; changing one without the other
		// shifts every field after it.
		dest.writeString(this.uuid);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.image);

	}


	/**
	 * getId and getName are aliases that read uuid and firstName, and setName writes firstName.
	 */
	public String getId() {
		return this.uuid;
	}

	public String getName() {
		return this.firstName;
	}

	public void setName(String name) {
		this.firstName = name;
	}
}
