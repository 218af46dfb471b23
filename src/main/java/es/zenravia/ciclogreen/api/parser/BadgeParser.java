/*
 * Turns JSON arrays into badge lists, plain badges through parseBadges and badges with levels
 * through parseEarnedBadges, each keeping array order.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.model.badge.BadgeWithLevels;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para procesar JSON de las insignias.
 */
public class BadgeParser {
    private static final String TAG = "c";

    /**
     * At the first element that fails, the error is logged and the badges built so far are
     * returned, e.g. a failure at index 2 yields two badges; a null array yields an empty list.
     */
    public static List<BadgeCommon> parseBadges(JSONArray jsonArray)
    {
        List<BadgeCommon> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                BadgeCommon cgBadge = new BadgeCommon(json);
                items.add(cgBadge);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGBadge list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Follows the same partial-result rule as parseBadges, but each element becomes a
     * BadgeWithLevels.
     */
    public static List<BadgeWithLevels> parseEarnedBadges(JSONArray jsonArray)
    {
        List<BadgeWithLevels> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                BadgeWithLevels cgBadge = new BadgeWithLevels(json);
                items.add(cgBadge);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGBadge list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

}
