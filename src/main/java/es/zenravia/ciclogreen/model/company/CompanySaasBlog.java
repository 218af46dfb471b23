/*
 * Holds one blog entry with a title, text, image, edit time and visibility flag, parsed from JSON
 * or a Parcel on top of the inherited fields. The Parcel constructor reads the fields back in the
 * order writeToParcel wrote them.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.CommonItem;

import org.json.JSONObject;

import static es.zenravia.ciclogreen.api.parser.JsonHelper.hasNonNullKey;

public class CompanySaasBlog extends CommonItem implements Parcelable {

    private static String tag = CompanySaasBlog.class.toString();

    private String title;
    private String text;
    private String image;
    /**
     * Stays 0 when "edited_at" is absent or its parsing fails.
     */
    private long editedAt;
    /**
     * Not read from JSON and without a setter, so it changes from true only when a parcel carries
     * 0 for it.
     */
    private boolean visible=true;

    //Constructor methods
    public CompanySaasBlog(){}

    public CompanySaasBlog(JSONObject json) {
        super(json);

        try {

            if(hasNonNullKey(json,"title"))
                title =json.getString("title");
            if(hasNonNullKey(json,"text"))
                text =json.getString("text");
            if(hasNonNullKey(json,"image"))
                image =json.getString("image");

            // The string is parsed with the day-only pattern yyyy-MM-dd, and getTime() of the
            // result is stored. A string that doesn't fit throws into the catch block, leaving
            // editedAt at 0.
            if(hasNonNullKey(json,"edited_at"))
                this.editedAt= DateUtils.parseWithFormat(json.getString("edited_at"),"yyyy-MM-dd").getTime();

        } catch (Exception e) {

            // Failures are logged and reported, not thrown; title, text and image keep whatever
            // was set before the error.
            AppLog.error(tag, "Error parsing CGCompanySaasBlog: "+e.getMessage());
            ErrorLogger.log(e);
        }

    }

    //Methods part
    @Override
    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public long getEditedAt() {
        return editedAt;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The parent's fields come first; the Parcel constructor reads them first through super.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.image);
        dest.writeLong(this.editedAt);
        // The boolean is sent as 1 or 0, and the reader takes only 1 as true.
        dest.writeInt(this.visible ? 1 : 0);
    }

    protected CompanySaasBlog(Parcel in) {
        super(in);

        // Read order must match writeToParcel: parent fields, title, text, image, editedAt, visible.
        this.title = in.readString();
        this.text = in.readString();
        this.image = in.readString();
        this.editedAt = in.readLong();
        this.visible = in.readInt() == 1;
    }

    public static final Creator<CompanySaasBlog> CREATOR = new Creator<CompanySaasBlog>() {

        @Override
        public CompanySaasBlog createFromParcel(Parcel in) {

            return new CompanySaasBlog(in);
        }

        @Override
        public CompanySaasBlog[] newArray(int size) {

            return new CompanySaasBlog[size];
        }
    };

}
