/*
 * Turns a ranking sort index into two things: the field name the web service sorts by, and the
 * localized name of that measure. Any index outside 0 to 5 falls back to the cycles entry in both.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import es.zenravia.ciclogreen.R;

/**
 * Ranking sort options: 0 cycles, 1 kilometres, 2 CO2, 3 activities, 4 calories, 5 euros saved.
 */
public class ChallengeFormatter {

    /**
     * Indexed by the sort value, so this order must stay in step with the cases of getKpiName.
     */
    private static final String[] API_FIELDS = {"ciclos", "kms", "co2", "total_activities", "calories", "money_saving"};

    public static String toApiSort(int sort) {
        // An out-of-range index such as -1 or 6 gives the first field, which matches the default
        // case of getKpiName.
        return sort >= 0 && sort < API_FIELDS.length ? API_FIELDS[sort] : API_FIELDS[0];
    }

    public static String getDefaultFilter(int sort) {
        return toApiSort(sort);
    }

    /**
     * Every label method of this class ends here, so a new sort option needs a case here and an
     * entry in API_FIELDS.
     */
    public static String getKpiName(Context context, int sort) {
        switch (sort) {
            case 1: return context.getString(R.string.kilometers);
            case 2: return context.getString(R.string.co2);
            case 3: return context.getString(R.string.activities);
            case 4: return context.getString(R.string.calories);
            case 5: return context.getString(R.string.euros_saved);
            default: return context.getString(R.string.cycles);
        }
    }

    public static String getSortLabel(Context context, int sort) {
        return getKpiName(context, sort);
    }

    public static String formatSortLabel(Context context, int sort) {
        return getKpiName(context, sort);
    }
}
