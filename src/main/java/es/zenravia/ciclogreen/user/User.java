/*
 * Extends the base identity with profile, location, company style and consent fields. It parses
 * them from the server's JSON, writes them back to JSON, copies them field by field and passes
 * them through a Parcel. Parsing a JSON that carries "tokenApp" also stores that token on the
 * application, so building a User has a side effect. Boolean consents travel as yes/no strings
 * through YesNo in JSON and as 1/0 ints in a Parcel.
 */
package es.zenravia.ciclogreen.user;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.YesNo;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.company.Style;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseUser implements Parcelable {

	private static String tag = User.class.toString();

	// credenciales

	private String email;						// correo electrónico
	private int gender;							// sexo
	private long birthday; 						// nacimiento
	private String postalCode; 					// codigo postal
	/**
	 * acceptTrack keeps the raw string from the JSON instead of going through YesNo like the other
	 * consents, and starts as "FALSO".
	 */
	private String acceptTrack 			= "FALSO";

	// relaciones

	private int availableCiclos;			// ciclos disponibles
	private int city;							// codigo de la ciudad
	private int country;						// codigo del pais
	private int province;						// codigo de la provincia

	// empresa

	private Style style 				= null;

	// auxiliares

	private boolean acceptLegal;
	private boolean acceptNewsletter;
	private boolean validated;
	private boolean hasWorkedToday		= false;
	private String invitationCode;

	public User(){
		super();
	}

	/**
	 * Copy constructor
	 */
	public User(User user){
		// Base fields are copied through setters because they are private to BaseUser; style is
		// copied by reference, so both users share one Style object.
		super();

		this.setUuid(user.getUuid());
		this.setFirstName(user.getFirstName());
		this.setLastName(user.getLastName());
		this.setImage(user.getImage());

		this.email = user.getEmail();
		this.birthday = user.getBirthday();
		this.gender = user.getGender();
		this.postalCode = user.getPostalCode();
		this.country = user.getCountry();
		this.province = user.getProvince();
		this.city = user.getCity();
		this.style = user.getStyle();
		this.validated = user.isValidated();
		this.acceptLegal = user.isAcceptLegal();
		this.acceptTrack = user.getAcceptTrack();
		this.acceptNewsletter = user.isAcceptNewsletter();
		this.availableCiclos = user.getAvailableCiclos();
		this.invitationCode = user.getInvitationCode();
		this.hasWorkedToday = user.hasWorkedToday();
	}

	/**
	 * Base fields are parsed first by BaseUser; the rest shares one try, so an exception on one
	 * key is logged and leaves every key after it unread.
	 */
	public User(JSONObject json) {
		super(json);

		try {
			// credenciales
			if (JsonHelper.hasNonNullKey(json, "email")){
				this.email = json.getString("email");
			}

			if (JsonHelper.hasNonNullKey(json, "avilable_ciclos"))
				this.availableCiclos = json.getInt("avilable_ciclos");

			if(JsonHelper.hasNonNullKey(json, "birthday"))
				this.birthday = json.getLong("birthday");

			// Gender and location use -1 as unknown. Gender gets -1 when the key is missing or
			// null. Country, province and city also get -1 when the value cannot be read as an
			// int, e.g. {"country":"ES"} gives country = -1 while {"country":28} gives 28.
			if(JsonHelper.hasNonNullKey(json, "gender"))
				this.gender = json.getInt("gender");
			else
				this.gender = -1;

			if(JsonHelper.hasNonNullKey(json, "country"))
				try {
					this.country = json.getInt("country");
				} catch (JSONException e) {
					this.country = -1;
				}
			else
				this.country = -1;

			if(JsonHelper.hasNonNullKey(json, "province")) {
				try {
					this.province = json.getInt("province");
				} catch (JSONException e) {
					this.province = -1;
				}
			} else
				this.province = -1;

			if(JsonHelper.hasNonNullKey(json, "city")) {
				try {
					this.city = json.getInt("city");
				} catch (JSONException e) {
					this.city = -1;
				}
			} else
				this.city = -1;

			if(JsonHelper.hasNonNullKey(json, "postalCode"))
				this.postalCode = json.getString("postalCode");

			// empresa
			if(JsonHelper.hasNonNullKey(json, "style"))
				this.style = new Style(json.getJSONObject("style"));

			// The server key for the validated flag is "validate"; toJson writes the same key
			// back.
			if(JsonHelper.hasNonNullKey(json, "validate"))
				this.validated = YesNo.fromYesNo(json.getString("validate"));

			if(JsonHelper.hasNonNullKey(json, "acceptLegal"))
				this.acceptLegal = YesNo.fromYesNo(json.getString("acceptLegal"));

			if(JsonHelper.hasNonNullKey(json, "acceptTrack"))
				this.acceptTrack = json.getString("acceptTrack");

			if(JsonHelper.hasNonNullKey(json, "acceptNewsletter"))
				this.acceptNewsletter = YesNo.fromYesNo(json.getString("acceptNewsletter"));

			// The app-wide token is replaced whenever a parsed user carries tokenApp.
			if(JsonHelper.hasNonNullKey(json, "tokenApp")){
				CGApplication.getInstance().setToken(json.getString("tokenApp"));
			}

			if(JsonHelper.hasNonNullKey(json, "invitationCode"))
				this.invitationCode = json.getString("invitationCode");

			if(JsonHelper.hasNonNullKey(json, "hasWorkedToday")){

				// hasWorkedToday may come as a yes/no string or as a JSON boolean, so the value's
				// type picks the parser.
				if(json.get("hasWorkedToday") instanceof String){
					this.hasWorkedToday = YesNo.fromYesNo(json.getString("hasWorkedToday"));
				} else {
					this.hasWorkedToday = json.getBoolean("hasWorkedToday");
				}
			}

		} catch (Exception e) {

			Logger.error(tag, "Error parsing CGUser: " + e.getMessage());

			ErrorLogger.log(e);
		}
	}

	public long getBirthday(){
		return this.birthday;
	}

	public int getAvailableCiclos() {
		return this.availableCiclos;
	}

	public String getAcceptTrack() {
		return this.acceptTrack;
	}

	public boolean isAcceptNewsletter() {
		return this.acceptNewsletter;
	}

	public boolean isAcceptLegal() {
		return this.acceptLegal;
	}

	public final Style getStyle() {
		return this.style;
	}

	public int getProvince() {
		return this.province;
	}

	public String getPostalCode(){
		return this.postalCode;
	}

	public int getCountry() {
		return this.country;
	}

	public int getCity() {
		return this.city;
	}

	public int getGender() {
		return this.gender;
	}

	public String getInvitationCode(){
		return this.invitationCode;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public boolean isValidated() {
		return this.validated;
	}

	public boolean hasWorkedToday() {
		return this.hasWorkedToday;
	}

	/**
	 * True for both null and ""; the JSON constructor leaves the name empty when neither
	 * first_name nor name is present.
	 */
	public boolean isFirstNameEmpty() {
		return getFirstName() == null || getFirstName().isEmpty();
	}

	@Override
	public JSONObject toJson(){

		// Starts from the base JSON and adds the profile keys under the same names the JSON
		// constructor reads.
		JSONObject usuario = super.toJson();

		try{		
			usuario.put("email", this.getEmail());
			usuario.put("birthday", this.getBirthday());
			usuario.put("gender", this.getGender());
			usuario.put("country", this.getCountry());
			usuario.put("province", this.getProvince());
			usuario.put("city", this.getCity());
			usuario.put("postalCode", this.getPostalCode());
			// With Android's org.json, putting null removes the key, so a user without style,
			// email, postal code or invitation code omits those keys instead of writing null.
			usuario.put("style", this.getStyle() != null ? this.getStyle().toJson() : null);
			usuario.put("validate", YesNo.toYesNo(this.isValidated()));
			usuario.put("acceptLegal", YesNo.toYesNo(this.isAcceptLegal()));
			usuario.put("acceptTrack", this.getAcceptTrack());
			usuario.put("acceptNewsletter", YesNo.toYesNo(this.isAcceptNewsletter()));
			usuario.put("invitationCode", this.getInvitationCode());
			usuario.put("hasWorkedToday", this.hasWorkedToday());

		}catch(Exception e){
			Logger.error(tag, "Error parsing CGUser to JSON: " + e.getMessage());
			ErrorLogger.log(e);
		}

		return usuario;
	}


	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Uses the implicit BaseUser() constructor, then the overriding readFromParcel, so the base
	 * fields are read once, through super.readFromParcel.
	 */
	public User(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void readFromParcel(Parcel src) {
		// Base fields come first because BaseUser.writeToParcel writes them first; each read below
		// must match the write order in writeToParcel, e.g. availableCiclos sits after
		// acceptNewsletter in both.
		super.readFromParcel(src);

		// credenciales
		this.email 				= src.readString();
		this.birthday 			= src.readLong();
		this.gender 			= src.readInt();
		this.postalCode 		= src.readString();

		// relaciones
		this.country 			= src.readInt();
		this.province 			= src.readInt();
		this.city 				= src.readInt();

		// empresa
		this.style 				= (Style) src.readParcelable(Style.class.getClassLoader());

		// auxiliares
		this.validated 			= src.readInt() == 1;
		// Flags are ints compared with 1, matching the 1 or 0 that writeToParcel stores; any other
		// int reads as false.
		this.acceptLegal 		= src.readInt() == 1;
		this.acceptTrack 		= src.readString();
		this.acceptNewsletter 	= src.readInt() == 1;

		this.availableCiclos 	= src.readInt();
		this.invitationCode		= src.readString();
		this.hasWorkedToday		= src.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The subclass fields follow the four base strings; a null style goes through
		// writeParcelable and comes back null from readParcelable.
		super.writeToParcel(dest, flags);

		// credenciales
		dest.writeString(this.email);
		dest.writeLong(this.birthday);
		dest.writeInt(this.gender);
		dest.writeString(this.postalCode);

		// relaciones
		dest.writeInt(this.country);
		dest.writeInt(this.province);
		dest.writeInt(this.city);

		// empresa
		dest.writeParcelable(this.style, flags);

		// auxiliares
		dest.writeInt(this.validated ? 1 : 0);
		dest.writeInt(this.acceptLegal ? 1 : 0);
		dest.writeString(this.acceptTrack);
		dest.writeInt(this.acceptNewsletter ? 1 : 0);

		dest.writeInt(this.availableCiclos);
		dest.writeString(this.invitationCode);
		dest.writeInt(this.hasWorkedToday ? 1 : 0);
	}

	/* Remote work already recorded today */
	public boolean hasRemoteActivity() {
		// Reads the same flag as hasWorkedToday.
		return this.hasWorkedToday;
	}

    /** The platform the user's company runs the app as: "carpooling" or the activities. */
    public String getPlatformAlias() {
        // Not stored on the user: it is read from the application on each call, so every User
        // reports the same value.
        return CGApplication.getInstance().getAppMode();
    }
}
