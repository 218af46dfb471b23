/*
 * Builds a company's settings from a JSON object: its group and subgroup, logo, area, valid
 * transports, enabled services, warnings, style, schedules, grouping levels, main section and
 * active flag. The parsed services object also receives the program types and the default program
 * type, so it gathers the feature flags in one place. Many getters return the same services,
 * transport or grouping fields under other names. The parcel carries only the logo, group,
 * subgroup, style, area, transports, services and active flag; the other fields keep their initial
 * values when a company is rebuilt from a parcel. Equality is by uuid.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.DelimitedArea;
import es.zenravia.ciclogreen.model.Schedule;
import es.zenravia.ciclogreen.carpooling.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static es.zenravia.ciclogreen.api.parser.JsonHelper.hasNonNullKey;

public class Company extends CommonItem  implements Parcelable {

    private static String tag = Company.class.toString();


    /**
     * The raw JSON passed to the constructor, returned by getJson; it is null for the no-argument
     * and Parcel constructors.
     */
    private JSONObject json=null;

    /**
     * Only the first element of the JSON "groups" and "subgroups" arrays is kept.
     */
    private CommonItem groups =null;
    private CommonItem subgroup =null;

    private Style style =null;

    /**
     * These start as empty, non-null objects, so getters return an object even when the JSON lacks
     * "activity_types" or "services".
     */
    private ValidTransport activityTypes =new ValidTransport();
    private CompanySaasConfig services=new CompanySaasConfig();

    private String mainAppSection="";

    private String logo;
    private DelimitedArea delimitedArea;
    /**
     * Defaults to true, so a company counts as active unless "is_active" says otherwise.
     */
    private boolean active =true;

    private List<Schedule> schedules=new ArrayList<>();

    private Warning warnings =new Warning();

    private String groupingLevelChallenge;
    private String groupingLevelCompany;

    /**
     * Never read from JSON or a parcel; it changes only through setIndex and is 0 otherwise.
     */
    private int index=0;


    public Company(){}

    public Company(JSONObject json) {
        super(json);

        this.json=json;
        try {

            // An empty array leaves the field null. The first element is cast to JSONObject, and a
            // non-object there throws into the catch block.
            if(hasNonNullKey(json,"groups") && json.getJSONArray("groups").length()>0)
                groups =new CommonItem((JSONObject) json.getJSONArray("groups").get(0));

            if(hasNonNullKey(json,"subgroups") && json.getJSONArray("subgroups").length()>0)
                subgroup =new CommonItem((JSONObject) json.getJSONArray("subgroups").get(0));

            if(hasNonNullKey(json,"logo"))
                logo =json.getString("logo");

            if(hasNonNullKey(json,"delimited_area"))
                delimitedArea =new DelimitedArea(json.getJSONObject("delimited_area"));

            // Without a delimited area, build one from the company location
            if(delimitedArea==null && hasNonNullKey(json,"location")) {

                GeoPoint location=new GeoPoint(json.getJSONObject("location"));
                delimitedArea =new DelimitedArea();
                delimitedArea.setLatitude(location.getLatitude());
                delimitedArea.setLongitude(location.getLongitude());
            }


            // The array is handed to ValidTransport, replacing the empty default.
            if(hasNonNullKey(json,"activity_types"))
                activityTypes =new ValidTransport(json.getJSONArray("activity_types"));

            // This must run before the program_type and default_program_type steps: a new
            // CompanySaasConfig here would drop the flags they set on the earlier default object.
            if(hasNonNullKey(json,"services"))
                services=new CompanySaasConfig(json.getJSONArray("services"));

            // Adds the challenge and rewards flags to the services object built above, without
            // clearing its other flags.
            if(hasNonNullKey(json,"program_type"))
                services.loadProgramType(json.getJSONArray("program_type"));

            if(hasNonNullKey(json,"default_program_type"))
                services.setDefaultProgramType(json.getString("default_program_type"));

            if(hasNonNullKey(json,"warnings"))
                warnings =new Warning(json.getJSONObject("warnings"));

            if(hasNonNullKey(json,"style"))
                style =new Style(json.getJSONObject("style"));

            if(hasNonNullKey(json,"schedulesActivities")) {

                JSONArray j_array=json.getJSONArray("schedulesActivities");
                int len=j_array.length();
                for (int i=0;i<len;i++)
                    schedules.add(new Schedule(j_array.getJSONObject(i)));
            }

            if(hasNonNullKey(json,"grouping_level_challenge"))
                groupingLevelChallenge=json.getString("grouping_level_challenge");

            if(hasNonNullKey(json,"grouping_level_company"))
                groupingLevelCompany=json.getString("grouping_level_company");

            if(hasNonNullKey(json,"main_app_section"))
                mainAppSection=json.getString("main_app_section");

            if(hasNonNullKey(json,"validation_code")) {

                json.getString("validation_code");
            }

            // A missing key leaves the default true.
            if(hasNonNullKey(json,"is_active"))
                active=json.getBoolean("is_active");

        } catch (Exception e) {

            // Parsing errors are logged and reported, not thrown; fields set before the failure
            // keep their values, and later ones keep their defaults.
            AppLog.error(tag, "Error parsing CGCompany: "+e.getMessage());
            ErrorLogger.log(e);
        }
    }

    public CompanySaasConfig getServices() {
        return services;
    }

    public String getGroupingLevelChallenge() {
        return groupingLevelChallenge;
    }

    public String getGroupingLevelCompany() {
        return groupingLevelCompany;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getMainAppSection() {
        return mainAppSection;
    }

    // Warning text for a detected activity type; types without a warning give ""
    public String getWarning(int type) {

        // Known codes map to one warning each: 0 walk, 1 run, 2 cycling, 3 skate, 5 shared car, 6
        // electric skate, 10 public transport. For example, code 4 matches none of these and falls
        // through.
        if(warnings!=null) {

            if (type == 0)
                return warnings.getWarningWalk();

            if (type == 1)
                return warnings.getWarningRun();

            if (type == 2)
                return warnings.getWarningCycling();

            if (type == 3)
                return warnings.getWarningSkate();

            if (type == 5)
                return warnings.getWarningSharingCar();

            if (type == 6)
                return warnings.getWarningElectricSkate();

            if (type == 10)
                return warnings.getWarningPublicTransport();
        }

        return "";
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public Style getStyle() {
        return style;
    }

    public CommonItem getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(CommonItem subgroup) {
        this.subgroup = subgroup;
    }

    public ValidTransport getActivityTypes() {
        return activityTypes;
    }

    public Warning getWarnings() {

        return warnings;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        // instanceof also accepts subclasses, and equality then rests only on the uuid.
        if (!(obj instanceof Company)) return false;

        Company company = (Company) obj;

        return getUuid().equals(company.getUuid());
    }

    @Override
    public int hashCode() {

        return getUuid().hashCode();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The parent's part goes first; the Parcel constructor restores it before the company
        // fields.
        super.writeToParcel(dest, flags);

        // The seven values written here, then the active flag, are the whole company part of the
        // parcel, and the Parcel constructor reads them in this order.
        dest.writeString(this.logo);
        dest.writeParcelable(this.groups, flags);
        dest.writeParcelable(this.subgroup, flags);
        dest.writeParcelable(this.style, flags);
        dest.writeParcelable(this.delimitedArea, flags);
        dest.writeParcelable(this.activityTypes, flags);
        dest.writeParcelable(this.services, flags);

        // The boolean is sent as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.active ? 1 : 0);
    }

    protected Company(Parcel in) {

        // Parent state is restored first, matching the order writeToParcel uses.
        readFromParcel(in);

        this.logo = in.readString();
        this.groups = in.readParcelable(CommonItem.class.getClassLoader());
        this.subgroup = in.readParcelable(CommonItem.class.getClassLoader());
        this.style = in.readParcelable(Style.class.getClassLoader());
        this.delimitedArea = in.readParcelable(DelimitedArea.class.getClassLoader());
        this.activityTypes =in.readParcelable(ValidTransport.class.getClassLoader());
        this.services =in.readParcelable(CompanySaasConfig.class.getClassLoader());
        this.active = in.readInt() == 1;
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {

        @Override
        public Company createFromParcel(Parcel in) {

            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {

            return new Company[size];
        }
    };

    /**
     * getSettings, getSaasConfig, getCompanyConfig and getCustomTransportSettings return the same
     * services instance, so a change made through one is seen through all of them.
     */
    public CompanySaasConfig getSettings() {
        return services;
    }

    public CompanySaasConfig getSaasConfig() {
        return services;
    }

    @Override
    public CompanySaasConfig getCompanyConfig() {
        return services;
    }

    /* The custom transport method (remote work) setting */
    public CompanySaasConfig getCustomTransportSettings() {
        return services;
    }

    /**
     * Returns the same ValidTransport instance as getActivityTypes.
     */
    public ValidTransport getSportSettings() {
        return activityTypes;
    }

    /**
     * getRankingType and getGroupType return the grouping levels read from
     * "grouping_level_challenge" and "grouping_level_company".
     */
    public String getRankingType() {
        return groupingLevelChallenge;
    }

    public String getGroupType() {
        return groupingLevelCompany;
    }

    /**
     * getType and getProgramType both return the value from "main_app_section", which is "" when
     * that key is absent.
     */
    public String getType() {
        return mainAppSection;
    }

    public String getProgramType() {
        return mainAppSection;
    }
}
