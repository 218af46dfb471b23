/*
 * Maps a BadgeCommon to what a badge screen shows: a localized title and description, an unlocked
 * icon, a locked icon, a background gradient and an equivalence text. Five of the six methods
 * switch on badge.getType() and, for tiered types, compare badge.getValueToReach() to pick a
 * string or drawable resource ID from R. Title and description start from the badge's own text and
 * keep it for unlisted type codes, while the icon methods fall back to a generic unlock or lock
 * drawable. The methods share no state and can be called in any order, so a new type code or tier
 * has to be added to each switch separately to get its own text and art.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;

/**
 * Badge type codes: 0 complete profile, 1 invite friend, 2 rate app, 5 share on social media,
 * 13 challenges overcome, 15 distance, 18 cycles, 20 CO2, 25 challenge top position,
 * 26 group created, 29 consecutive daily activity, 30 usage frequency.
 */
public class BadgeResources {
    /**
     * Returns the badge name. Every listed type replaces the model's title with a localized
     * string, some formatted through Context.getString with the target as the argument; unlisted
     * codes such as 3 keep badge.getTitle().
     */
    public static String getBadgeTitle(Context context, BadgeCommon badge) {
        // Default kept when no case matches; if the model's title is null, an unlisted type
        // returns null.
        String title = badge.getTitle();

        // Each case ends in break so exactly one resource wins; without a break the next case's
        // assignment would run too and replace the title.
        switch (badge.getType()) {
            // Types 0, 1, 2, 5 and 26 get fixed strings that ignore getValueToReach().
            case 0:
                title = context.getString(R.string.badge_complete_profile);
                break;
            case 1:
                title = context.getString(R.string.badge_invite_friend);
                break;
            case 2:
                title = context.getString(R.string.badge_rate_app);
                break;
            case 5:
                title = context.getString(R.string.badge_activity_share_social_media);
                break;
            case 26:
                title = context.getString(R.string.badge_group_create);
                break;
            // Usage frequency has three wordings chosen by the target: up to 7 the weekly text, 8
            // to 48 the monthly text, above 48 the yearly text.
            case 30:
                // For example a target of 3 gives the weekly title with 3, 16 gives the monthly
                // title with 16 / 4 = 4, and 58 gives the yearly title.
                if (badge.getValueToReach() <= 7) {
                    title = context.getString(R.string.badge_frecuency_usage_week, badge.getValueToReach());
                } else if (badge.getValueToReach() <= 48) {
                    // Only the title divides by 4; getBadgeDescription passes the undivided target
                    // to its monthly text, so a target of 12 shows 3 here and 12 there.
                    title = context.getString(R.string.badge_frecuency_usage_month, badge.getValueToReach() / 4);
                } else {
                    // The yearly string takes no format argument, so the target does not appear in
                    // the title.
                    title = context.getString(R.string.badge_frecuency_usage_year);
                }
                break;
            // The target goes straight into the text; a target of 5 is formatted into
            // badge_activity_daily as 5.
            case 29:
                title = context.getString(R.string.badge_activity_daily, badge.getValueToReach());
                break;
            case 13:
                // Exactly 1 picks the singular string with a literal 1; every other value,
                // including 0, goes to the plural string with the target itself.
                if (badge.getValueToReach() == 1) {
                    title = context.getString(R.string.badge_challenge_overcome, 1);
                } else {
                    title = context.getString(R.string.badge_challenges_overcome, badge.getValueToReach());
                }
                break;
            // One fixed title for every target; only the description tells a target of 1 from
            // larger ones.
            case 25:
                title = context.getString(R.string.badge_challenge_top_postion);
                break;
            // Cycles, distance and CO2 pass the target through NumberFormatter.formatNumber before
            // it is inserted, unlike types 29, 30 and 13, which insert the raw value.
            case 18:
                title = context.getString(R.string.badge_cycles, NumberFormatter.formatNumber(badge.getValueToReach()));
                break;
            case 15:
                title = context.getString(R.string.badge_distance, NumberFormatter.formatNumber(badge.getValueToReach()));
                break;
            case 20:
                title = context.getString(R.string.badge_co2, NumberFormatter.formatNumber(badge.getValueToReach()));
                break;
        }
        // Unlisted type codes return the model's title unchanged.
        return title;
    }

    /**
     * Builds the longer explanatory text for the same type codes as getBadgeTitle, starting from
     * badge.getDescription() so that unlisted types keep the model's text.
     */
    public static String getBadgeDescription(Context context, BadgeCommon badge) {
        String description = badge.getDescription();

        switch (badge.getType()) {
            case 0:
                description = context.getString(R.string.badge_complete_profile_desc);
                break;
            case 1:
                description = context.getString(R.string.badge_invite_friend_desc);
                break;
            case 2:
                description = context.getString(R.string.badge_rate_app_desc);
                break;
            case 5:
                description = context.getString(R.string.badge_activity_share_social_media_desc);
                break;
            case 26:
                description = context.getString(R.string.badge_group_create_desc);
                break;
            // Uses the same 7 and 48 thresholds as the title, so a badge's title and description
            // always land in the same weekly, monthly or yearly tier.
            case 30:
                if (badge.getValueToReach() <= 7) {
                    description = context.getString(R.string.badge_frecuency_usage_week_desc, badge.getValueToReach());
                } else if (badge.getValueToReach() <= 48) {
                    // The monthly description receives the target as is; for a target of 20 the
                    // title shows 5 and this text shows 20.
                    description = context.getString(R.string.badge_frecuency_usage_month_desc, badge.getValueToReach());
                } else {
                    // Like the yearly title, this string takes no argument.
                    description = context.getString(R.string.badge_frecuency_usage_year_desc);
                }
                break;
            case 29:
                description = context.getString(R.string.badge_activity_daily_desc, badge.getValueToReach());
                break;
            case 13:
                // Here any target below 2 counts as singular, so 0 and 1 both use
                // badge_challenge_overcome_desc with the value, while the title treats only
                // exactly 1 as singular.
                if (badge.getValueToReach() < 2) {
                    description = context.getString(R.string.badge_challenge_overcome_desc, badge.getValueToReach());
                } else {
                    description = context.getString(R.string.badge_challenge_overcomes_desc, badge.getValueToReach());
                }
                break;
            case 25:
                // A target below 2 uses a text with no number; 2 or more formats the target into
                // the plural string, for example 3 into badge_challenges_top_postion_desc.
                if (badge.getValueToReach() < 2) {
                    description = context.getString(R.string.badge_challenge_top_postion_desc);
                } else {
                    description = context.getString(R.string.badge_challenges_top_postion_desc, badge.getValueToReach());
                }
                break;
            case 18:
                // Same NumberFormatter formatting as the matching titles, so title and description
                // show the target in the same form.
                description = context.getString(R.string.badge_cycles_desc, NumberFormatter.formatNumber(badge.getValueToReach()));
                break;
            case 15:
                description = context.getString(R.string.badge_distance_desc, NumberFormatter.formatNumber(badge.getValueToReach()));
                break;
            case 20:
                description = context.getString(R.string.badge_co2_desc, NumberFormatter.formatNumber(badge.getValueToReach()));
                break;
        }
        // Unlisted type codes return badge.getDescription() unchanged.
        return description;
    }

    /**
     * Returns the drawable resource ID of the badge's unlocked art. Tiered types have one drawable
     * per known target, matched with exact equality; any other target, or any unlisted type,
     * yields the generic ic_badge_unlock.
     */
    public static int getBadgeIcon(Context context, BadgeCommon badge) {
        switch (badge.getType()) {
            // The fixed-text achievement types share one icon; type 25 below returns the same
            // drawable from its own case.
            case 0:
            case 1:
            case 2:
            case 5:
            case 26:
                return R.drawable.ic_badge_achievement;

            case 30:
                // Frequency art exists only for targets 2 to 6 (week_2 to week_6), multiples of 4
                // from 8 to 40 (month_N for a target of 4N, the same divide by 4 as the title) and
                // 58 (year_1).
                if (badge.getValueToReach() == 2) {
                    return R.drawable.ic_badge_frecuency_usage_week_2;
                } else if (badge.getValueToReach() == 3) {
                    return R.drawable.ic_badge_frecuency_usage_week_3;
                } else if (badge.getValueToReach() == 4) {
                    return R.drawable.ic_badge_frecuency_usage_week_4;
                } else if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_frecuency_usage_week_5;
                } else if (badge.getValueToReach() == 6) {
                    return R.drawable.ic_badge_frecuency_usage_week_6;
                } else if (badge.getValueToReach() == 8) {
                    return R.drawable.ic_badge_frecuency_usage_month_2;
                } else if (badge.getValueToReach() == 12) {
                    return R.drawable.ic_badge_frecuency_usage_month_3;
                } else if (badge.getValueToReach() == 16) {
                    return R.drawable.ic_badge_frecuency_usage_month_4;
                } else if (badge.getValueToReach() == 20) {
                    return R.drawable.ic_badge_frecuency_usage_month_5;
                } else if (badge.getValueToReach() == 24) {
                    return R.drawable.ic_badge_frecuency_usage_month_6;
                } else if (badge.getValueToReach() == 28) {
                    return R.drawable.ic_badge_frecuency_usage_month_7;
                } else if (badge.getValueToReach() == 32) {
                    return R.drawable.ic_badge_frecuency_usage_month_8;
                } else if (badge.getValueToReach() == 36) {
                    return R.drawable.ic_badge_frecuency_usage_month_9;
                } else if (badge.getValueToReach() == 40) {
                    return R.drawable.ic_badge_frecuency_usage_month_10;
                } else if (badge.getValueToReach() == 58) {
                    return R.drawable.ic_badge_frecuency_usage_year_1;
                }
                // Reached by frequency targets without their own drawable; 7 gets the weekly title
                // but this icon, and 44 gets the monthly title with 11 but this icon too.
                return R.drawable.ic_badge_unlock;

            case 29:
                // Consecutive-activity art covers targets 2 through 7; a target of 1, or 8 and
                // above, falls back to ic_badge_unlock.
                if (badge.getValueToReach() == 2) {
                    return R.drawable.ic_badge_activities_consecutive_2;
                } else if (badge.getValueToReach() == 3) {
                    return R.drawable.ic_badge_activities_consecutive_3;
                } else if (badge.getValueToReach() == 4) {
                    return R.drawable.ic_badge_activities_consecutive_4;
                } else if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_activities_consecutive_5;
                } else if (badge.getValueToReach() == 6) {
                    return R.drawable.ic_badge_activities_consecutive_6;
                } else if (badge.getValueToReach() == 7) {
                    return R.drawable.ic_badge_activities_consecutive_7;
                }
                return R.drawable.ic_badge_unlock;

            case 13:
                // Challenge art exists for 1, 5, 10, 15, 20 and 30; a target such as 2 or 25 shows
                // the generic unlock icon.
                if (badge.getValueToReach() == 1) {
                    return R.drawable.ic_badge_challenges_overcome_1;
                } else if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_challenges_overcome_5;
                } else if (badge.getValueToReach() == 10) {
                    return R.drawable.ic_badge_challenges_overcome_10;
                } else if (badge.getValueToReach() == 15) {
                    return R.drawable.ic_badge_challenges_overcome_15;
                } else if (badge.getValueToReach() == 20) {
                    return R.drawable.ic_badge_challenges_overcome_20;
                } else if (badge.getValueToReach() == 30) {
                    return R.drawable.ic_badge_challenges_overcome_30;
                }
                return R.drawable.ic_badge_unlock;

            case 25:
                // Type 25 has no tiers, so every target shares the achievement icon.
                return R.drawable.ic_badge_achievement;

            case 20:
                // CO2 tiers are 1, 10, 25, 50, 75, 100, 250, 500 and 1000; comparisons are exact,
                // so a target of 30 does not round to the nearest tier but reaches
                // ic_badge_unlock.
                if (badge.getValueToReach() == 1) {
                    return R.drawable.ic_badge_co2_1;
                } else if (badge.getValueToReach() == 10) {
                    return R.drawable.ic_badge_co2_10;
                } else if (badge.getValueToReach() == 25) {
                    return R.drawable.ic_badge_co2_25;
                } else if (badge.getValueToReach() == 50) {
                    return R.drawable.ic_badge_co2_50;
                } else if (badge.getValueToReach() == 75) {
                    return R.drawable.ic_badge_co2_75;
                } else if (badge.getValueToReach() == 100) {
                    return R.drawable.ic_badge_co2_100;
                } else if (badge.getValueToReach() == 250) {
                    return R.drawable.ic_badge_co2_250;
                } else if (badge.getValueToReach() == 500) {
                    return R.drawable.ic_badge_co2_500;
                } else if (badge.getValueToReach() == 1000) {
                    return R.drawable.ic_badge_co2_1000;
                }
                return R.drawable.ic_badge_unlock;

            case 15:
                // Distance tiers run from 5 to 5000; an unmatched target such as 2000 falls back
                // to ic_badge_unlock.
                if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_kms_5;
                } else if (badge.getValueToReach() == 50) {
                    return R.drawable.ic_badge_kms_50;
                } else if (badge.getValueToReach() == 100) {
                    return R.drawable.ic_badge_kms_100;
                } else if (badge.getValueToReach() == 250) {
                    return R.drawable.ic_badge_kms_250;
                } else if (badge.getValueToReach() == 500) {
                    return R.drawable.ic_badge_kms_500;
                } else if (badge.getValueToReach() == 1000) {
                    return R.drawable.ic_badge_kms_1000;
                } else if (badge.getValueToReach() == 1500) {
                    return R.drawable.ic_badge_kms_1500;
                } else if (badge.getValueToReach() == 3000) {
                    return R.drawable.ic_badge_kms_3000;
                } else if (badge.getValueToReach() == 5000) {
                    return R.drawable.ic_badge_kms_5000;
                }
                return R.drawable.ic_badge_unlock;

            case 18:
                // Cycle tiers run from 10 to 20000; a target between two tiers, such as 50, shows
                // the generic icon.
                if (badge.getValueToReach() == 10) {
                    return R.drawable.ic_badge_cycles_10;
                } else if (badge.getValueToReach() == 100) {
                    return R.drawable.ic_badge_cycles_100;
                } else if (badge.getValueToReach() == 250) {
                    return R.drawable.ic_badge_cycles_250;
                } else if (badge.getValueToReach() == 500) {
                    return R.drawable.ic_badge_cycles_500;
                } else if (badge.getValueToReach() == 1000) {
                    return R.drawable.ic_badge_cycles_1000;
                } else if (badge.getValueToReach() == 2500) {
                    return R.drawable.ic_badge_cycles_2500;
                } else if (badge.getValueToReach() == 5000) {
                    return R.drawable.ic_badge_cycles_5000;
                } else if (badge.getValueToReach() == 10000) {
                    return R.drawable.ic_badge_cycles_10000;
                } else if (badge.getValueToReach() == 20000) {
                    return R.drawable.ic_badge_cycles_20000;
                }
                return R.drawable.ic_badge_unlock;
        }
        // Unlisted type codes land here, on the same generic icon that unmatched tiers use.
        return R.drawable.ic_badge_unlock;
    }

    /**
     * Locked counterpart of getBadgeIcon: the same type groups and target ladders, each result
     * being the drawable with a _lock suffix, and ic_badge_lock as the fallback. A tier added to
     * only one of the two methods makes that tier's locked and unlocked art come from different
     * branches, one specific and one generic.
     */
    public static int getBadgeLockedIcon(Context context, BadgeCommon badge) {
        switch (badge.getType()) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 26:
                return R.drawable.ic_badge_achievement_lock;

            case 30:
                // Same frequency tiers as the unlocked icons: 2 to 6, 8 to 40 in steps of 4, and
                // 58.
                if (badge.getValueToReach() == 2) {
                    return R.drawable.ic_badge_frecuency_usage_week_2_lock;
                } else if (badge.getValueToReach() == 3) {
                    return R.drawable.ic_badge_frecuency_usage_week_3_lock;
                } else if (badge.getValueToReach() == 4) {
                    return R.drawable.ic_badge_frecuency_usage_week_4_lock;
                } else if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_frecuency_usage_week_5_lock;
                } else if (badge.getValueToReach() == 6) {
                    return R.drawable.ic_badge_frecuency_usage_week_6_lock;
                } else if (badge.getValueToReach() == 8) {
                    return R.drawable.ic_badge_frecuency_usage_month_2_lock;
                } else if (badge.getValueToReach() == 12) {
                    return R.drawable.ic_badge_frecuency_usage_month_3_lock;
                } else if (badge.getValueToReach() == 16) {
                    return R.drawable.ic_badge_frecuency_usage_month_4_lock;
                } else if (badge.getValueToReach() == 20) {
                    return R.drawable.ic_badge_frecuency_usage_month_5_lock;
                } else if (badge.getValueToReach() == 24) {
                    return R.drawable.ic_badge_frecuency_usage_month_6_lock;
                } else if (badge.getValueToReach() == 28) {
                    return R.drawable.ic_badge_frecuency_usage_month_7_lock;
                } else if (badge.getValueToReach() == 32) {
                    return R.drawable.ic_badge_frecuency_usage_month_8_lock;
                } else if (badge.getValueToReach() == 36) {
                    return R.drawable.ic_badge_frecuency_usage_month_9_lock;
                } else if (badge.getValueToReach() == 40) {
                    return R.drawable.ic_badge_frecuency_usage_month_10_lock;
                } else if (badge.getValueToReach() == 58) {
                    return R.drawable.ic_badge_frecuency_usage_year_1_lock;
                }
                // Unmatched frequency targets such as 1 or 7 get the generic lock drawable.
                return R.drawable.ic_badge_lock;

            case 29:
                // Consecutive-activity locked art covers 2 through 7, as in getBadgeIcon.
                if (badge.getValueToReach() == 2) {
                    return R.drawable.ic_badge_activities_consecutive_2_lock;
                } else if (badge.getValueToReach() == 3) {
                    return R.drawable.ic_badge_activities_consecutive_3_lock;
                } else if (badge.getValueToReach() == 4) {
                    return R.drawable.ic_badge_activities_consecutive_4_lock;
                } else if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_activities_consecutive_5_lock;
                } else if (badge.getValueToReach() == 6) {
                    return R.drawable.ic_badge_activities_consecutive_6_lock;
                } else if (badge.getValueToReach() == 7) {
                    return R.drawable.ic_badge_activities_consecutive_7_lock;
                }
                return R.drawable.ic_badge_lock;

            case 13:
                // Challenge locked art for 1, 5, 10, 15, 20 and 30.
                if (badge.getValueToReach() == 1) {
                    return R.drawable.ic_badge_challenges_overcome_1_lock;
                } else if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_challenges_overcome_5_lock;
                } else if (badge.getValueToReach() == 10) {
                    return R.drawable.ic_badge_challenges_overcome_10_lock;
                } else if (badge.getValueToReach() == 15) {
                    return R.drawable.ic_badge_challenges_overcome_15_lock;
                } else if (badge.getValueToReach() == 20) {
                    return R.drawable.ic_badge_challenges_overcome_20_lock;
                } else if (badge.getValueToReach() == 30) {
                    return R.drawable.ic_badge_challenges_overcome_30_lock;
                }
                return R.drawable.ic_badge_lock;

            case 25:
                // Type 25 uses the shared achievement lock for every target.
                return R.drawable.ic_badge_achievement_lock;

            case 20:
                // CO2 locked tiers match the unlocked ones exactly, 1 up to 1000.
                if (badge.getValueToReach() == 1) {
                    return R.drawable.ic_badge_co2_1_lock;
                } else if (badge.getValueToReach() == 10) {
                    return R.drawable.ic_badge_co2_10_lock;
                } else if (badge.getValueToReach() == 25) {
                    return R.drawable.ic_badge_co2_25_lock;
                } else if (badge.getValueToReach() == 50) {
                    return R.drawable.ic_badge_co2_50_lock;
                } else if (badge.getValueToReach() == 75) {
                    return R.drawable.ic_badge_co2_75_lock;
                } else if (badge.getValueToReach() == 100) {
                    return R.drawable.ic_badge_co2_100_lock;
                } else if (badge.getValueToReach() == 250) {
                    return R.drawable.ic_badge_co2_250_lock;
                } else if (badge.getValueToReach() == 500) {
                    return R.drawable.ic_badge_co2_500_lock;
                } else if (badge.getValueToReach() == 1000) {
                    return R.drawable.ic_badge_co2_1000_lock;
                }
                return R.drawable.ic_badge_lock;

            case 15:
                // Distance locked tiers match getBadgeIcon, 5 up to 5000.
                if (badge.getValueToReach() == 5) {
                    return R.drawable.ic_badge_kms_5_lock;
                } else if (badge.getValueToReach() == 50) {
                    return R.drawable.ic_badge_kms_50_lock;
                } else if (badge.getValueToReach() == 100) {
                    return R.drawable.ic_badge_kms_100_lock;
                } else if (badge.getValueToReach() == 250) {
                    return R.drawable.ic_badge_kms_250_lock;
                } else if (badge.getValueToReach() == 500) {
                    return R.drawable.ic_badge_kms_500_lock;
                } else if (badge.getValueToReach() == 1000) {
                    return R.drawable.ic_badge_kms_1000_lock;
                } else if (badge.getValueToReach() == 1500) {
                    return R.drawable.ic_badge_kms_1500_lock;
                } else if (badge.getValueToReach() == 3000) {
                    return R.drawable.ic_badge_kms_3000_lock;
                } else if (badge.getValueToReach() == 5000) {
                    return R.drawable.ic_badge_kms_5000_lock;
                }
                return R.drawable.ic_badge_lock;

            case 18:
                // Cycle locked tiers match getBadgeIcon, 10 up to 20000.
                if (badge.getValueToReach() == 10) {
                    return R.drawable.ic_badge_cycles_10_lock;
                } else if (badge.getValueToReach() == 100) {
                    return R.drawable.ic_badge_cycles_100_lock;
                } else if (badge.getValueToReach() == 250) {
                    return R.drawable.ic_badge_cycles_250_lock;
                } else if (badge.getValueToReach() == 500) {
                    return R.drawable.ic_badge_cycles_500_lock;
                } else if (badge.getValueToReach() == 1000) {
                    return R.drawable.ic_badge_cycles_1000_lock;
                } else if (badge.getValueToReach() == 2500) {
                    return R.drawable.ic_badge_cycles_2500_lock;
                } else if (badge.getValueToReach() == 5000) {
                    return R.drawable.ic_badge_cycles_5000_lock;
                } else if (badge.getValueToReach() == 10000) {
                    return R.drawable.ic_badge_cycles_10000_lock;
                } else if (badge.getValueToReach() == 20000) {
                    return R.drawable.ic_badge_cycles_20000_lock;
                }
                return R.drawable.ic_badge_lock;
        }
        // Unlisted type codes get the generic lock drawable.
        return R.drawable.ic_badge_lock;
    }

    /**
     * Picks the gradient drawn behind a badge. It depends only on the type, never on the target,
     * so all tiers of a type share one gradient.
     */
    public static int getBadgeBackground(Context context, BadgeCommon badge) {
        switch (badge.getType()) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 26:
            // Type 25 joins the achievement group here, consistent with the icon methods, which
            // give it the achievement drawable from a case of its own.
            case 25:
                return R.drawable.bg_badge_achievement_gradient;

            case 30:
                return R.drawable.bg_badge_frecuency_usage_gradient;

            case 29:
                return R.drawable.bg_badge_activities_consecutives_gradient;

            case 13:
                return R.drawable.bg_badge_challenge_overcome_gradient;

            case 20:
                return R.drawable.bg_badge_co2_gradient;

            case 15:
                return R.drawable.bg_badge_kms_gradient;

            case 18:
                return R.drawable.bg_badge_cycles_gradient;
        }
        // Type codes outside these cases get the ic_badge_lock drawable as their background
        // instead of a gradient.
        return R.drawable.ic_badge_lock;
    }

    /**
     * Formats badge.getEquivalence() into the badge_equivalenza string. Unlike the other methods
     * it does not look at the type, so every badge gets the same wording around its own
     * equivalence value.
     */
    public static String getBadgeEquivalenceText(Context context, BadgeCommon badge) {
        String result = badge.getDescription();
        result = context.getString(R.string.badge_equivalenza, badge.getEquivalence());
        return result;
    }
}
