/*
 * Holds the fields every server item shares, and moves them between JSON, parcels and callers. The
 * JSON constructor fills each field only when its key is present and not null. The parcel
 * constructor reads the fields back in the fixed order writeToParcel writes them. getId prefers
 * the id and falls back to the uuid, so items that carry only a uuid still give an id.
 */
package es.zenravia.ciclogreen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;

/**
 * Base of the server's items: uuid, name and image from the JSON keys "uuid", "name" and
 * "image" (and "id" when the server sends one besides the uuid).
 */
public class CommonItem implements Parcelable {

    private String id;
    private String uuid;
    private String name;
    private String image;

    public CommonItem() {
    }

    public CommonItem(String uuid) {
        this.uuid = uuid;
    }

    public CommonItem(JSONObject json) {
        try {
            // Fields are read in order, so a failure on one key leaves that field and the later
            // ones null; the error is logged and the object is still built.
            if (JsonHelper.hasNonNullKey(json, "id"))
                this.id = json.getString("id");
            if (JsonHelper.hasNonNullKey(json, "uuid"))
                this.uuid = json.getString("uuid");
            if (JsonHelper.hasNonNullKey(json, "name"))
                this.name = json.getString("name");
            if (JsonHelper.hasNonNullKey(json, "image"))
                this.image = json.getString("image");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Used by CREATOR to rebuild an item from a parcel.
     */
    protected CommonItem(Parcel in) {
        readFromParcel(in);
    }

    /* The server id, or the uuid when the server sends none */
    public String getId() {
        // An item with only a uuid returns that uuid; when both are present, the id wins.
        return id != null ? id : uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return getImage();
    }

    public void setImage(String image) {
        this.image = image;
    }

    /* The company settings of an item that is a company; none for other items */
    public es.zenravia.ciclogreen.model.company.CompanySaasConfig getCompanyConfig() {
        // This base class always returns null, so callers must handle that case.
        return null;
    }

    /**
     * Order must match writeToParcel: id, uuid, name, image.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        uuid = in.readString();
        name = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields can be written, and readString reads them back as null.
        dest.writeString(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    public static final Parcelable.Creator<CommonItem> CREATOR = new Parcelable.Creator<CommonItem>() {
        @Override
        public CommonItem createFromParcel(Parcel in) {
            // Always builds a plain CommonItem, so anything read through this creator comes back
            // as the base type with only the four shared fields.
            return new CommonItem(in);
        }

        @Override
        public CommonItem[] newArray(int size) {
            return new CommonItem[size];
        }
    };
}
