/*
 * Fills existing challenge views with text, icons, visibility, an image and a grid of transport
 * types. Each static method takes one challenge plus the views it should fill and keeps no state
 * of its own. Decisions based on dates go through DateUtils, comparing calendar days with the
 * current time. The company-dependent choices read the current company from the CGApplication
 * singleton. Callers invoke whichever binders their screen needs, in any order.
 */
package es.zenravia.ciclogreen.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.TransportMethodChallengeAdapter;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.model.company.ValidTransport;
import es.zenravia.ciclogreen.model.misc.IdFlag;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.views.widgets.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ChallengeViews {

    /**
     * Shows the winners label only when the end falls on a day before today, because passing false
     * makes an end date of today count as not passed. Otherwise standard clients see the ranking
     * label and every other company gets the layout hidden.
     */
    public static void showRankingLabel(Challenge challenge, Activity activity, LinearLayout layout, TextView label) {
        if (DateUtils.isBeforeNowOrToday(challenge.getEnd(), false)) {
            layout.setVisibility(View.VISIBLE);
            label.setText(activity.getResources().getString(R.string.winners));
        } else if (isStandardClient()) {
            layout.setVisibility(View.VISIBLE);
            label.setText(activity.getResources().getString(R.string.ranking));
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the type string against two known values, and any other value falls through to the
     * all-activities text and icon. getChallengeType() must not return null, since equals is
     * called on it.
     */
    public static void bindChallengeType(Challenge challenge, Activity activity, TextView label, ImageView icon) {
        if (challenge.getChallengeType().equals("go_to_work")) {
            icon.setImageResource(R.drawable.ic_activity_type_commuting);
            label.setText(activity.getResources().getString(R.string.challenge_type_go_to_work));
        } else if (challenge.getChallengeType().equals("demarkation")) {
            icon.setImageResource(R.drawable.ic_kilometers);
            label.setText(activity.getResources().getString(R.string.challenge_type_demarkation));
        } else {
            icon.setImageResource(R.drawable.ic_activity_type_leisure);
            label.setText(activity.getResources().getString(R.string.challenge_type_all_activities));
        }
    }

    /**
     * Both values are rounded to whole numbers before formatting, so a progress of 12.6 against a
     * target of 50 is shown as 13 and 50.
     */
    public static void bindChallengeValue(Challenge challenge, Activity activity, TextView label, ImageView iconView) {
        int target = challenge.getUnitsTarget();
        double progress = challenge.getUnitsTargetCompleted();

        // A units type of 0 selects the cycles wording; every other value selects kilometres.
        // getUnitsType() must not be null, because intValue() is called on it.
        if (challenge.getUnitsType().intValue() == 0) {
            iconView.setImageResource(R.drawable.ic_cicles);
            label.setText(activity.getResources().getString(
                    R.string.cycles_to_cycles_with_value,
                    NumberFormatter.formatDecimal(Math.round(progress), 0),
                    NumberFormatter.formatNumber(Math.round(target))));
        } else {
            iconView.setImageResource(R.drawable.ic_kilometers);
            label.setText(activity.getResources().getString(
                    R.string.km_to_km_with_value,
                    NumberFormatter.formatDecimal(Math.round(progress), 0),
                    NumberFormatter.formatNumber(Math.round(target))));
        }
    }

    public static void bindChallengeImage(Challenge challenge, Activity activity, ImageView image) {
        ImageLoader.loadDefaultChallengesImage(activity, image, challenge.getImage());
    }

    /**
     * The icon is the same in both cases; only the title changes with isTargetReached().
     */
    public static void bindOvercomeStatus(Challenge challenge, Activity activity, TextView titleView, ImageView statusIcon) {
        statusIcon.setImageResource(R.drawable.ic_menu_challenges);

        if (challenge.isTargetReached()) {
            titleView.setText(activity.getResources().getString(R.string.overcome));
        } else {
            titleView.setText(activity.getResources().getString(R.string.notovercome));
        }
    }

    /**
     * The first branch needs a start day before today (false excludes today) and an end day of
     * today or later (true includes today), and shows the time left until the end. If the start is
     * today or a later day, it shows the label counted from the start. Anything else is finished.
     * For example, a challenge that started yesterday and ends three days from now gets the
     * days-left label with 3.
     */
    public static void bindTimeLeft(Challenge challenge, Activity activity, TextView title) {
        if ((DateUtils.isBeforeNowOrToday(challenge.getStart(), false)) &&
                DateUtils.isAfterNowOrToday(challenge.getEnd(), true)) {
            title.setText(DateUtils.getTimeLeftLabel(challenge.getEnd(), activity));
        } else if (DateUtils.isAfterNowOrToday(challenge.getStart(), true)) {
            title.setText(DateUtils.getTimeElapsedLabel(challenge.getStart(), activity));
        } else {
            title.setText(activity.getResources().getString(R.string.finished));
        }
    }

    /**
     * Adds one IdFlag per transport the company enables, in the fixed order below, pairing a
     * transport id with its entry in the sport-flag array. The ids and array indices do not match
     * one for one (id 2 reads index 3, id 3 reads index 2), so each pair must be kept together
     * when editing. The array must have at least 13 entries.
     */
    public static void setupTypeGrid(BaseActivity activity, Challenge challenge, ExpandableHeightGridView grid) {
        boolean[] map = SportMath.getSportFlags(challenge.getValidActivityTypes());
        List<IdFlag> sports = new ArrayList<>();
        ValidTransport validTransports = CGApplication.getInstance().getCompany().getActivityTypes();

        if (validTransports.isCycling()) {
            sports.add(new IdFlag(Integer.valueOf(2), map[3]));
        }
        if (validTransports.isWalking()) {
            sports.add(new IdFlag(Integer.valueOf(0), map[0]));
        }
        if (validTransports.isRunning()) {
            sports.add(new IdFlag(Integer.valueOf(1), map[1]));
        }
        if (validTransports.isSkating()) {
            sports.add(new IdFlag(Integer.valueOf(3), map[2]));
        }
        if (validTransports.isBusRide()) {
            sports.add(new IdFlag(Integer.valueOf(10), map[4]));
        }
        if (validTransports.isTrainRide()) {
            sports.add(new IdFlag(Integer.valueOf(11), map[5]));
        }
        if (validTransports.isSubwayRide()) {
            sports.add(new IdFlag(Integer.valueOf(12), map[6]));
        }
        if (validTransports.isShareRide()) {
            sports.add(new IdFlag(Integer.valueOf(5), map[7]));
        }
        if (validTransports.isElectricScooter()) {
            sports.add(new IdFlag(Integer.valueOf(6), map[8]));
        }
        if (validTransports.isElectricBike()) {
            sports.add(new IdFlag(Integer.valueOf(7), map[9]));
        }
        if (validTransports.isElectricMotorcycle()) {
            sports.add(new IdFlag(Integer.valueOf(8), map[10]));
        }
        if (validTransports.isElectricCar()) {
            sports.add(new IdFlag(Integer.valueOf(9), map[11]));
        }
        if (validTransports.isHybridCar()) {
            sports.add(new IdFlag(Integer.valueOf(14), map[12]));
        }

        // The adapter's flag is true when the challenge starts today or on an earlier day.
        TransportMethodChallengeAdapter adapter = new TransportMethodChallengeAdapter(activity, sports, DateUtils.isBeforeNowOrToday(challenge.getStart(), true));
        grid.setAdapter(adapter);
        grid.setExpanded(true);
    }

    /**
     * Returns false only for the one company whose id equals this fixed value. getId() must not be
     * null.
     */
    public static boolean isStandardClient() {
        return !CGApplication.getInstance().getCompany().getId().equals("e0745a96-0169-4ac7-9fa0-edc1c1579940");
    }
}
