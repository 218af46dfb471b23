/*
 * Holds a company a user can register with, built either from a server JSON object or from a
 * Parcel when passed between Android components. The JSON constructor fills the scalar fields, a
 * nested Style and a list of SedeGroup objects, and each SedeGroup parses its own SedeSubgroup
 * list the same way. writeToParcel and the Parcel constructor must stay in lockstep, and the
 * groups are flattened through SedeGroup's own Parcelable code. equals and hashCode depend only on
 * uuid.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyToRegister implements Parcelable {
    //This is the object that contains the data of a company to register

    private static String TAG = CompanyToRegister.class.toString();
    private String uuid;
    private String name;
    private String logo;
    private Style style = null;
    /**
     * Defaults to an empty string, so callers get "" rather than null when login_url is absent or
     * fails the JsonHelper.hasNonNullKey check.
     */
    private String loginUrl = "";

    private boolean requireEmailValidation = false;
    /**
     * Non-null after every constructor: each one starts or rebuilds it as an ArrayList.
     */
    private List<SedeGroup> groups;

    public CompanyToRegister() {
        super();
        groups = new ArrayList<>();
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this object and in what
     * writeToParcel writes.
     */
    public List<SedeGroup> getGroups() {
        return groups;
    }

    public CompanyToRegister(JSONObject jsonObject) {

        groups = new ArrayList<>();

        // The whole parse sits in one try. A failure at any key stops the rest, keeps the fields
        // already set and leaves later ones at their defaults, because the exception is logged
        // rather than thrown.
        try {

            // Unlike the other keys, uuid is tested only with has(). A missing uuid becomes "-1",
            // so equality and hashing still have a value to compare.
            if (jsonObject.has("uuid")) {
                this.uuid = jsonObject.getString("uuid");
            } else {
                this.uuid = "-1";
            }

            if (JsonHelper.hasNonNullKey(jsonObject, "name"))
                this.name = jsonObject.getString("name");

            if (JsonHelper.hasNonNullKey(jsonObject, "logo"))
                this.logo = jsonObject.getString("logo");

            if (JsonHelper.hasNonNullKey(jsonObject, "login_url"))
                this.loginUrl = jsonObject.getString("login_url");

            if (JsonHelper.hasNonNullKey(jsonObject, "require_email_validation"))
                this.requireEmailValidation = jsonObject.getBoolean("require_email_validation");

            if (JsonHelper.hasNonNullKey(jsonObject, "style")) {
                this.style = new Style(jsonObject.getJSONObject("style"));
            }


            // Groups are collected in a local list and assigned only after the whole array parses.
            // If one element is not a JSON object, the field keeps the empty list created above
            // instead of a partial set.
            List<SedeGroup> groupList = new ArrayList<SedeGroup>();

            if (JsonHelper.hasNonNullKey(jsonObject, "groups")) {
                JSONArray arrayGroups = jsonObject.getJSONArray("groups");
                for (int i = 0; i < arrayGroups.length(); i++) {
                    JSONObject obj = arrayGroups.getJSONObject(i);
                    groupList.add(new SedeGroup(obj));
                }

                this.groups = groupList;
            }




        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGCompanySaasToRegister: " + ex.getMessage());
            ErrorLogger.logException(ex);
        }



    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CompanyToRegister))
            return false;
        CompanyToRegister oCGCompany = (CompanyToRegister) obj;

        // TextUtils.equals treats two null uuids as equal, so two objects from the default
        // constructor compare equal.
        return TextUtils.equals(this.uuid, oCGCompany.uuid);
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {

        // Hashes the same single field that equals compares, so equal objects get equal hash
        // codes.
        return this.uuid.hashCode();

    }


    public Style getStyle() {
        return style;
    }

    public boolean isRequireEmailValidation() {
        return requireEmailValidation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeParcelable(this.style, flags);
        dest.writeString(this.loginUrl);
        // Stored as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.requireEmailValidation ? (byte) 1 : (byte) 0);


        //The groups are written as a parcelable array
        SedeGroup[] entityArrays = new SedeGroup[0];
        // A null or empty list is written as a zero-length array, so the reader always finds an
        // array at this position.
        if (groups != null && groups.size() > 0) {
            entityArrays = new SedeGroup[groups.size()];
            for (int i = 0, l = groups.size(); i < l; i++) {
                entityArrays[i] = groups.get(i);
            }
        }
        dest.writeParcelableArray(entityArrays, flags);
    }


    /**
     * Reads must follow writeToParcel's order: uuid, name, logo, style, login address,
     * email-validation flag, then groups.
     */
    protected CompanyToRegister(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
        this.style = in.readParcelable(Style.class.getClassLoader());
        this.loginUrl = in.readString();
        this.requireEmailValidation = in.readByte() != 0;

        Parcelable[] array = in.readParcelableArray(SedeGroup.class.getClassLoader());
        this.groups = new ArrayList<>();
        // Each element is cast back to SedeGroup, since writeToParcel only puts SedeGroup objects
        // in the array.
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                this.groups.add((SedeGroup) array[i]);
            }
        }
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel, for example when a
     * CompanyToRegister travels inside an Intent or Bundle.
     */
    public static final Parcelable.Creator<CompanyToRegister> CREATOR = new Parcelable.Creator<CompanyToRegister>() {
        @Override
        public CompanyToRegister createFromParcel(Parcel source) {
            return new CompanyToRegister(source);
        }

        @Override
        public CompanyToRegister[] newArray(int size) {
            return new CompanyToRegister[size];
        }
    };


}
