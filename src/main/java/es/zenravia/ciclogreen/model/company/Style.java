/*
 * Carries the banner and colour strings that screens use for styling, with defaults from app
 * resources and overrides from server JSON. The JSON constructor first runs the no-argument
 * constructor, so any absent key keeps its resource default. A given background colour also sets a
 * faded variant of it. Several getters return the same fields under the names the screens use.
 * Only banner, background and text colour go through a Parcel or toJson; the faded colour goes
 * through neither.
 */
package es.zenravia.ciclogreen.model.company;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * A model class that represents a style (banner and colors) in the app
 */
public class Style implements Parcelable {

    public static final Creator<Style> CREATOR = new Creator<Style>() {
        @Override
        public Style createFromParcel(Parcel in) {
            return new Style(in);
        }

        @Override
        public Style[] newArray(int size) {
            return new Style[size];
        }
    };
    private static String logTag = Style.class.toString();
    private String banner;
    private String colorBackground;
    private String colorBackgroundFaded;
    private String colorText;

    /**
     * Reads defaults from the application instance, so CGApplication must be set up before any
     * Style is built this way; the banner starts empty.
     */
    @SuppressLint("ResourceType")
    public Style() {
        this.banner = "";
        this.colorBackground = CGApplication.getInstance().getResources().getString(R.color.base1);
        this.colorBackgroundFaded = CGApplication.getInstance().getResources().getString(R.color.base1Opacity);
        this.colorText = CGApplication.getInstance().getResources().getString(R.color.colorWhite);
    }

    /**
     * Reads in the write order of writeToParcel: banner, background, text. The Parcel constructor
     * does not call the no-argument constructor, so colorBackgroundFaded stays null after
     * unparcelling.
     */
    private void readFromParcel(Parcel in) {
        banner = in.readString();
        colorBackground = in.readString();
        colorText = in.readString();
    }

    public String getBanner() {
        return banner;
    }

    public String getColorBackground() {
        return colorBackground;
    }

    public String getColorBackgroundFaded() {
        return colorBackgroundFaded;
    }

    public String getColorText() {
        return colorText;
    }

    /**
     * Writes the banner under the key "logo", while the JSON constructor reads "banner"; the faded
     * colour is not included.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("logo", this.getBanner());
            json.put("color_text", this.getColorText());
            json.put("color_background", this.getColorBackground());
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGStyle to JSON: " + e.getMessage());
            ErrorLogger.report(e);
        }

        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(banner);
        dest.writeString(colorBackground);
        dest.writeString(colorText);
    }

    public Style(JSONObject jsonObject) {
        this();
        try {
            if (JsonHelper.hasNonNullKey(jsonObject, "banner"))
                this.banner = jsonObject.getString("banner");
            if (JsonHelper.hasNonNullKey(jsonObject, "color_text"))
                this.colorText = jsonObject.getString("color_text");
            // Example: "#1A2B3C" becomes "#301A2B3C", and "1A2B3C" gives the same result, since
            // replace strips every "#". When this key is absent, the faded colour keeps its
            // resource default.
            if (JsonHelper.hasNonNullKey(jsonObject, "color_background")) {
                this.colorBackground = jsonObject.getString("color_background");
                // Background color with a 0x30 alpha prefix
                this.colorBackgroundFaded = "#30" + this.colorBackground.replace("#", "");
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGStyle: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }

    public Style(Parcel in) {
        readFromParcel(in);
    }

    // The names the screens use for these colours
    public String getPrimaryColor() {
        return colorBackground;
    }

    public String getColorPrimary() {
        return colorBackground;
    }

    public String getMainColor() {
        return colorBackground;
    }

    public String getSecondaryColor() {
        // Falls back to the background colour when the faded value is null, which is the case for
        // a Style rebuilt from a Parcel.
        return colorBackgroundFaded != null ? colorBackgroundFaded : colorBackground;
    }

    public String getPrimaryFontColor() {
        return colorText;
    }

    public String getLogoUrl() {
        return banner;
    }
}
