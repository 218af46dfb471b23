/*
 * Holds per-mode warning texts and document references for a company. Each value is copied from a
 * same-named JSON key into a string field, which stays null when the key is absent. The class is
 * not Parcelable and has no setters, so the JSON constructor is the only way to fill it.
 */
package es.zenravia.ciclogreen.model.company;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONObject;

public class Warning {
    //This object contain the warnings of a given transport type

    private static String TAG = Warning.class.toString();
    private String warningWalk;
    private String warningRun;
    private String warningCycling;
    private String warningSkate;
    private String warningElectricSkate;
    private String warningPublicTransport;
    private String warningSharingCar;
    private String warningPdf;
    private String warningHtmlContent;

    /**
     * Every field stays null, so callers must handle null from each getter.
     */
    public Warning() {

    }

    public String getWarningCycling() {
        return warningCycling;
    }

    public String getWarningElectricSkate() {
        return warningElectricSkate;
    }

    public String getWarningHtmlContent() {
        return warningHtmlContent;
    }

    public String getWarningPdf() {
        return warningPdf;
    }

    public String getWarningPublicTransport() {
        return warningPublicTransport;
    }

    public String getWarningRun() {
        return warningRun;
    }


    public String getWarningSharingCar() {
        return warningSharingCar;
    }

    public String getWarningSkate() {
        return warningSkate;
    }

    public String getWarningWalk() {
        return warningWalk;
    }


    public Warning(JSONObject jsonObject) {

        // All keys are read inside one try in the order written. An exception at one key is logged
        // and leaves that field and every later one null.
        try {
            // Each field is set only when its key passes JsonHelper.hasNonNullKey; otherwise it
            // keeps its null default.
            if (JsonHelper.hasNonNullKey(jsonObject, "warningWalk"))
                this.warningWalk = jsonObject.getString("warningWalk");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningRun"))
                this.warningRun = jsonObject.getString("warningRun");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningCycling"))
                this.warningCycling = jsonObject.getString("warningCycling");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningSkate"))
                this.warningSkate = jsonObject.getString("warningSkate");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningElectricSkate"))
                this.warningElectricSkate = jsonObject.getString("warningElectricSkate");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningPublicTransport"))
                this.warningPublicTransport = jsonObject.getString("warningPublicTransport");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningSharingCar"))
                this.warningSharingCar = jsonObject.getString("warningSharingCar");


            if (JsonHelper.hasNonNullKey(jsonObject, "warningPdf"))
                this.warningPdf = jsonObject.getString("warningPdf");

            if (JsonHelper.hasNonNullKey(jsonObject, "warningPdfVersion"))
                jsonObject.getString("warningPdfVersion");


            // Read last, so a failure at any earlier key leaves this field null as well.
            if (JsonHelper.hasNonNullKey(jsonObject, "warningHtmlContent"))
                this.warningHtmlContent = jsonObject.getString("warningHtmlContent");


        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGCompanySaasWarning: " + ex.getMessage());
            ErrorLogger.logException(ex);
        }

    }

}
