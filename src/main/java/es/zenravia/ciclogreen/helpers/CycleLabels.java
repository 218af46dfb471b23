/*
 * Maps numeric codes and provider names to localized strings and drawables for display. Each
 * method switches on its input, starting from a default value that is returned unchanged when no
 * case matches. Sport ids 0 to 16 are shared by getSportIcon, getCyclesKmText and getSportName, so
 * a new sport needs a case in all three. Drawables come from DrawableUtils.getDrawable with a
 * resource id chosen by the switch.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;

/**
 * Module to load constants, labels and drawables.
 */
public class CycleLabels {

	/**
	 * Only sources 0 and 1 are known. Any other source returns the empty string rather than null.
	 */
	public static String getCyclesSourceLabel(Context context, int source) {
		String label = "";
		switch (source) {
			case 0:
				label = context.getString(R.string.cycles_by_complete_survey);
				break;
			case 1:
				label = context.getString(R.string.cycles_by_invite_a_friend);
				break;
		}

		return label;
	}

	/**
	 * Types other than 0 and 1 return the empty string.
	 */
	public static String getActivityTypeLabel(Context context, int type) {
		String label = "";
		switch (type) {
			case 0:
				label = context.getString(R.string.activities);
				break;
			case 1:
				label = context.getString(R.string.extras);
				break;
		}

		return label;
	}

	public static String getDoneLabel(Context context, int type) {
		// Unlike the other label lookups, an unknown type falls back to its own number as text.
		// For example, type 5 returns "5".
		String label = "" + type;
		switch (type) {
			case 0:
				label = context.getString(R.string.activities_done);
				break;
			case 1:
				label = context.getString(R.string.cycles_done);
				break;
		}

		return label;
	}

	public static Drawable getDoneIcon(Context context, int type) {
		// The default equals case 0, so an unknown type shows the same icon as type 0.
		int resource = R.drawable.ic_activities_done;
		switch (type) {
			case 0:
				resource = R.drawable.ic_activities_done;
				break;

			case 1:
				resource = R.drawable.ic_cicles;
				break;
		}

		return DrawableUtils.getDrawable(context, resource);
	}

	public static Drawable getSourceIcon(Context context, int source) {
		// An unknown source gets the same icon as source 0.
		int resource = R.drawable.ic_survey;
		switch (source) {
			case 0:
				resource = R.drawable.ic_survey;
				break;
			case 1:
				resource = R.drawable.ic_invite_friend;
				break;
		}

		return DrawableUtils.getDrawable(context, resource);
	}

	/**
	 * Get Drawable icon of a sport.
	 *
	 * @param context Current context.
	 * @param sportId Sport identifier.
	 * @return Sport icon.
	 */
	public static Drawable getSportIcon(Context context, int sportId) {
		// An unmatched id, including -1, shows the same icon as sport 2.
		int ressource = R.drawable.ic_sport_bike;
		switch (sportId) {
			case 0:
				ressource = R.drawable.ic_sport_walk;
				break;
			case 1:
				ressource = R.drawable.ic_sport_run;
				break;
			case 2:
				ressource = R.drawable.ic_sport_bike;
				break;
			case 3:
				ressource = R.drawable.ic_sport_roll;
				break;
			case 4:
				ressource = R.drawable.ic_sport_tracker;
				break;
			case 5:
				ressource = R.drawable.ic_sport_sharingcar;
				break;
			case 6:
				ressource = R.drawable.ic_sport_electric_skate;
				break;
			case 7:
				ressource = R.drawable.ic_sport_electric_bike;
				break;
			case 8:
				ressource = R.drawable.ic_sport_electric_moto;
				break;
			case 9:
				ressource = R.drawable.ic_sport_electric_car;
				break;
			case 10:
				ressource = R.drawable.ic_sport_bus;
				break;
			case 11:
				ressource = R.drawable.ic_sport_train;
				break;
			case 12:
				ressource = R.drawable.ic_sport_metro;
				break;
			case 13:
				ressource = R.drawable.ic_sport_remoteworker;
				break;
			case 14:
				ressource = R.drawable.ic_sport_hybrid;
				break;
			case 15:
				ressource = R.drawable.ic_sport_car;
				break;
			case 16:
				ressource = R.drawable.ic_sport_multifamily;
				break;
		}
		return DrawableUtils.getDrawable(context, ressource);
	}

	/**
	 * The String switch matches exactly and is case-sensitive, and a null provider throws
	 * NullPointerException. The initial value is always overwritten, because the default branch
	 * also assigns resource.
	 */
	public static Drawable getProviderLogo(Context context, String provider, boolean whiteText) {
		int resource = R.drawable.logo_unknown_dark;

		switch (provider) {
			case "fitbit":
				resource = R.drawable.logo_fitbit;
				break;
			case "runkeeper":
				resource = R.drawable.logo_runkeeper;
				break;
			case "strava":
				resource = R.drawable.logo_strava;
				break;
			case "moves":
				resource = R.drawable.logo_moves;
				break;
			case "runtastic":
				resource = R.drawable.logo_runtastic;
				break;
			case "ciclogreen_app":
				// whiteText only matters for ciclogreen_app and unknown providers, which choose a
				// light or dark variant. The named third-party providers always use one logo.
				if (whiteText) {
					resource = R.drawable.ic_cicles_white;
				}
				else {
					resource = R.drawable.ic_cicles;
				}
				break;
			default:
				if (whiteText) {
					resource = R.drawable.logo_unknown_light;
				}
				else {
					resource = R.drawable.logo_unknown_dark;
				}
				break;
		}

		return DrawableUtils.getDrawable(context, resource);
	}

	/**
	 * The numbers are format arguments for the string resources: cycles_km takes one and
	 * cycles_km_both takes two. For example, sport 5 fills cycles_km_both with 1 and 4. The cases
	 * are not in numeric order, so check the whole switch before adding an id. Unknown ids return
	 * "".
	 */
	public static String getCyclesKmText(Context context, int sportId) {
		String answer = "";
		switch (sportId) {
			case 1:
				answer = context.getString(R.string.cycles_km, 3);
				break;
			case 2:
				answer = context.getString(R.string.cycles_km, 2);
				break;
			case 3:
				answer = context.getString(R.string.cycles_km, 3);
				break;
			case 4:
				answer = context.getString(R.string.cycles_km, 4);
				break;
			case 5:
				answer = context.getString(R.string.cycles_km_both, 1, 4);
				break;
			case 6:
				answer = context.getString(R.string.cycles_km, 1);
				break;
			case 7:
				answer = context.getString(R.string.cycles_km, 1);
				break;
			case 8:
				answer = context.getString(R.string.cycles_km_both, 1, 3);
				break;
			case 9:
				answer = context.getString(R.string.cycles_km_both, 1, 5);
				break;
			case 10:
				answer = context.getString(R.string.cycles_km_both, 1, 2);
				break;
			case 11:
				answer = context.getString(R.string.cycles_km_both, 1, 2);
				break;
			case 12:
				answer = context.getString(R.string.cycles_km_both, 1, 2);
				break;
			case 13:
				answer = context.getString(R.string.cycles_km, 1);
				break;
			case 14:
				answer = context.getString(R.string.cycles_km_both, 1, 6);
				break;
			case 0:
				answer = context.getString(R.string.cycles_km, 4);
				break;
			case 16:
				answer = context.getString(R.string.cycles_km_both, 1, 4);
				break;
			case 15:
				// Sport 15 skips the format strings and prefixes "0 " to the plain cycles string.
				answer = "0 " + context.getResources().getString(R.string.cycles);
				break;
		}

		return answer;
	}

	/**
	 * Ids outside 0 to 16 return the empty string.
	 */
	public static String getSportName(Context context, int sportId) {
		String answer = "";
		switch (sportId) {
			case 0:
				answer = context.getString(R.string.walk);
				break;
			case 1:
				answer = context.getString(R.string.run);
				break;
			case 2:
				answer = context.getString(R.string.cycling);
				break;
			case 3:
				answer = context.getString(R.string.skate);
				break;
			case 4:
				answer = context.getString(R.string.tracker);
				break;
			case 5:
				answer = context.getString(R.string.sharingcar);
				break;
			case 6:
				answer = context.getString(R.string.electric_scooter);
				break;
			case 7:
				answer = context.getString(R.string.electric_bike);
				break;
			case 8:
				answer = context.getString(R.string.electric_moto);
				break;
			case 9:
				answer = context.getString(R.string.electric_car);
				break;
			case 10:
				answer = context.getString(R.string.bus);
				break;
			case 11:
				answer = context.getString(R.string.train);
				break;
			case 12:
				answer = context.getString(R.string.metro);
				break;
			case 13:
				answer = context.getString(R.string.remotework);
				break;
			case 14:
				answer = context.getString(R.string.hybrid);
				break;
			case 15:
				answer = context.getString(R.string.car);
				break;
			case 16:
				answer = context.getString(R.string.multifamily);
				break;
		}

		return answer;
	}

	/**
	 * One flag sets both the icon and the text, so the two views always show the same activity
	 * type.
	 */
	public static void setActivityTypeView(Context context, boolean isCommuting, ImageView icon, TextView text) {
		if (isCommuting) {
			icon.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.ic_activity_type_commuting));
			text.setText(context.getString(R.string.activity_type_commuting));
		}
		else {
			icon.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.ic_activity_type_leisure));
			text.setText(context.getString(R.string.activity_type_leisure));
		}
	}

}
