/*
 * Turns a JSON array of activities into TrackedActivity objects, one per element, in array order.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para procesar el JSON de las actividades.
 */
public class ActivityParser {
    private static final String TAG = "b";

    public static List<TrackedActivity> parseActivities(JSONArray jsonArray)
    {
        List<TrackedActivity> items = new ArrayList<>();
        try
        {
            // An element that fails to parse stops the loop, and the activities built before it
            // are still returned; a null array gives an empty list.
            for (int i = 0; i < jsonArray.length() ; i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                TrackedActivity cgActivity = new TrackedActivity(json);
                items.add(cgActivity);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing List<CGActivity>: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }
}
