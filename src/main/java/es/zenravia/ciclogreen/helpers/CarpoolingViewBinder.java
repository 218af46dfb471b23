/*
 * Stateless view binders for carpooling screens. Each method reads a CarPooling or
 * CarpoolingRoutine and writes text, visibility, tint or button style into the views it is given.
 * Strings and colours come from the activity's resources or from the application colour scheme.
 * Status styles follow a fixed order in which a selected day that is today or earlier disables the
 * control before any other state is checked. openTripDetails is the one method that navigates: it
 * starts a detail screen with the offer, its match and the date as extras.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Date;
import java.util.List;

public class CarpoolingViewBinder {

    public static void bindTripTitle(CarpoolingRoutine routine, TextView departureText, TextView arrivalText) {
        departureText.setText(routine.getDepartureText());
        arrivalText.setText(routine.getArrivalText());
    }

    public static void bindDistances(BaseActivity activity, CarpoolingRoutine routine, CarPooling carPooling,
                                     TextView departureDistance, TextView arrivalDistance) {
        // Both distances stay 0 when either object is null, and are then shown with one decimal.
        double km_departure = 0;
        double km_arrival = 0;

        if (routine != null && carPooling != null) {
            // getDistance takes the two latitudes first, then the two longitudes, plus two zeros;
            // the result is divided by 1000 for the kilometres label.
            km_departure = DrawableUtils.getDistance(
                routine.getDeparturePoint().getLatitude(), carPooling.getDeparturePoint().getLatitude(),
                routine.getDeparturePoint().getLongitude(), carPooling.getDeparturePoint().getLongitude(), 0, 0) / 1000;
            km_arrival = DrawableUtils.getDistance(
                routine.getArrivalPoint().getLatitude(), carPooling.getArrivalPoint().getLatitude(),
                routine.getArrivalPoint().getLongitude(), carPooling.getArrivalPoint().getLongitude(), 0, 0) / 1000;
        }

        // Distances over 1 km show no decimals and shorter ones show one, so 3.7 km is formatted
        // with 0 decimals and 0.45 km with 1; exactly 1 km still gets one decimal.
        int kmDepartureDecimals = km_departure > 1 ? 0 : 1;
        String kmDepartureFormatted = NumberFormatter.formatDecimals(km_departure, kmDepartureDecimals);
        // kilometers_away is a format string that takes the formatted number as its argument.
        departureDistance.setText(activity.getResources().getString(R.string.kilometers_away, kmDepartureFormatted));

        int kmArrivalDecimals = km_arrival > 1 ? 0 : 1;
        String kmArrivalFormatted = NumberFormatter.formatDecimals(km_arrival, kmArrivalDecimals);
        arrivalDistance.setText(activity.getResources().getString(R.string.kilometers_away, kmArrivalFormatted));
    }

    public static void bindOptionalText(CarPooling carPooling, TextView text) {
        // An empty company name removes the view with GONE, so it takes no space in the layout.
        if (carPooling.getCompany().isEmpty()) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(carPooling.getCompany());
        }
    }

    /**
     * Active means driver; any other state shows the passenger icon.
     */
    public static void bindUserTypeIcon(CarpoolingRoutine carPooling, ImageView userTypeIcon) {
        if (carPooling.isActive()) {
            userTypeIcon.setImageResource(R.drawable.ic_carpooling_driver);
        } else {
            userTypeIcon.setImageResource(R.drawable.ic_carpooling_passenger);
        }
    }

    public static void bindUserType(BaseActivity activity, CarPooling carPooling, ImageView userTypeIcon,
                                    TextView userType) {
        // A CarPooling is accepted by bindUserTypeIcon here, so it is usable as a
        // CarpoolingRoutine; the label repeats the same isActive test as the icon.
        bindUserTypeIcon(carPooling, userTypeIcon);
        if (carPooling.isActive()) {
            userType.setText(activity.getResources().getString(R.string.carpooling_usertype_driver_min));
        } else {
            userType.setText(activity.getResources().getString(R.string.carpooling_usertype_passenger_min));
        }
    }

    public static void bindPlacesCount(BaseActivity activity, CarPooling carPooling, TextView placesCount) {
        // While seats remain the count reads approved/total, e.g. 2 approved of 4 seats gives
        // "2/4"; otherwise the completed-trip text replaces it.
        if (carPooling.getAvailableSeats() > 0) {
            placesCount.setText(carPooling.getApprovedCount() + "/" + carPooling.getSeats());
        } else {
            placesCount.setText(activity.getResources().getString(R.string.carpooling_completed_trip));
        }
    }

    public static void bindSeatColors(BaseActivity activity, CarPooling carPooling, ImageView iconSeat, TextView placesCount) {
        // The primary colour is a string in the application colour scheme, parsed with
        // Color.parseColor, which throws on a malformed value.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor());
        // Only a count of exactly zero available seats takes the primary colour, highlighting a
        // full trip; every other count uses textColorLight.
        if (carPooling.getAvailableSeats() == 0) {
            ViewStyler.tintImages(primaryColor, iconSeat);
            ViewStyler.tintTexts(primaryColor, placesCount);
        } else {
            int textColorLight = activity.getResources().getColor(R.color.textColorLight);
            ViewStyler.tintImages(textColorLight, iconSeat);
            ViewStyler.tintTexts(textColorLight, placesCount);
        }
    }

    public static void bindPlacesReserve(BaseActivity activity, CarPooling carPooling, TextView placesReserve) {
        // Same rule as bindPlacesCount, with the title prefix, e.g. "<title>: 1/3".
        if (carPooling.getAvailableSeats() > 0) {
            placesReserve.setText(activity.getResources().getString(R.string.carpooling_places_reserve_title) + ": " + carPooling.getApprovedCount() + "/" + carPooling.getSeats());
        } else {
            placesReserve.setText(activity.getResources().getString(R.string.carpooling_completed_trip));
        }
    }

    public static void bindStateStyle(Context context, LinearLayout layout, TextView state, boolean active) {
        // Active state gets the theme-coloured box, inactive the white-stroked box.
        if (active) {
            ViewStyler.applyThemeBoxText(context, layout, state);
        } else {
            ViewStyler.applyWhiteStrokeBoxText(context, layout, state);
        }
    }

    public static void bindRouteSummary(CarpoolingRoutine routine, TextView routeSummary) {
        // Departure window start and end on one line separated by a dash;
        // bindRouteSummaryMultiline puts them on two lines.
        routeSummary.setText(routine.getDepartureTimeStart() + " - " + routine.getDepartureTimeEnd());
    }

    public static void bindRouteSummaryMultiline(CarpoolingRoutine routine, TextView routeSummary) {
        routeSummary.setText(routine.getDepartureTimeStart() + "\n" + routine.getDepartureTimeEnd());
    }

    public static void bindApprovedColor(BaseActivity activity, CarPooling carPooling, ImageView carPoolingMatchApproved) {
        int primaryColor = Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor());
        // Only whether getApprovedTrips returns null is checked; its content is not inspected.
        if (carPooling.getApprovedTrips() != null) {
            ViewStyler.tintImages(primaryColor, carPoolingMatchApproved);
        } else {
            ViewStyler.tintImages(activity.getResources().getColor(R.color.textColorLight), carPoolingMatchApproved);
        }
    }

    public static void bindMatchStatus(BaseActivity activity, CarPooling carPooling, Date date,
                                       LinearLayout carPoolingStatusLayout, TextView carPoolingStatusText) {
        // Style and label are decided separately: a past or current date disables the button, but
        // the text still reads approved or coincidences.
        if (DateUtils.isBeforeNowOrToday(date.getTime(), false)) {
            ViewStyler.applyDisabledButton(activity, carPoolingStatusLayout, carPoolingStatusText);
        } else if (carPooling.getApprovedTrips() != null) {
            ViewStyler.applySecondaryButton(activity, carPoolingStatusLayout, carPoolingStatusText);
        } else {
            ViewStyler.applyPrimaryButton(carPoolingStatusLayout, carPoolingStatusText);
        }

        if (carPooling.getApprovedTrips() != null) {
            carPoolingStatusText.setText(activity.getResources().getString(R.string.carpooling_approved_trip));
        } else {
            carPoolingStatusText.setText(activity.getResources().getString(R.string.carpooling_coincidences));
        }
    }

    public static void bindCompletedStatus(BaseActivity activity, CarPooling carPooling, Date date,
                                           LinearLayout carPoolingStatusLayout, TextView carPoolingStatusText) {
        // Mirrors bindMatchStatus, with isFull taking the place of approved trips for both the
        // style and the label.
        if (DateUtils.isBeforeNowOrToday(date.getTime(), false)) {
            ViewStyler.applyDisabledButton(activity, carPoolingStatusLayout, carPoolingStatusText);
        } else if (carPooling.isFull()) {
            ViewStyler.applySecondaryButton(activity, carPoolingStatusLayout, carPoolingStatusText);
        } else {
            ViewStyler.applyPrimaryButton(carPoolingStatusLayout, carPoolingStatusText);
        }

        if (carPooling.isFull()) {
            carPoolingStatusText.setText(activity.getResources().getString(R.string.carpooling_completed_trip));
        } else {
            carPoolingStatusText.setText(activity.getResources().getString(R.string.carpooling_coincidences));
        }
    }

    public static void bindPassengerAvatars(BaseActivity activity, CarPooling carPooling,
                                            RelativeLayout relativeLayout1, RelativeLayout relativeLayout2,
                                            RelativeLayout relativeLayout3, RelativeLayout relativeLayout4,
                                            CircleImageView avatar1, CircleImageView avatar2, CircleImageView avatar3,
                                            CircleImageView avatar4, ImageView iconAvatar1, ImageView iconAvatar2,
                                            ImageView iconAvatar3, ImageView iconAvatar4) {
        // Up to four approved reservations fill slots 1 to 4 in list order; any beyond the fourth
        // are not shown. Unused slots are INVISIBLE, keeping their space so the row does not
        // shift; for example two reservations show slots 1 and 2 and hide 3 and 4.
        List<CarPoolingReservation> reservations = carPooling.getApprovedReservations();
        if (reservations.isEmpty()) {
            relativeLayout1.setVisibility(View.INVISIBLE);
            relativeLayout2.setVisibility(View.INVISIBLE);
            relativeLayout3.setVisibility(View.INVISIBLE);
            relativeLayout4.setVisibility(View.INVISIBLE);
        } else {
            // Each avatar is the image of the user owning the reservation's routine, loaded
            // through ImageLoader's default-user loader.
            BaseUser user = reservations.get(0).getRoutine().getUser();
            relativeLayout1.setVisibility(View.VISIBLE);
            ImageLoader.loadDefaultUserImage(activity, avatar1, user.getImage());

            // Each later slot is shown only when the list is long enough to hold its index, and is
            // otherwise set INVISIBLE, so a slot made visible by an earlier call is hidden again.
            if (reservations.size() > 1) {
                user = reservations.get(1).getRoutine().getUser();
                relativeLayout2.setVisibility(View.VISIBLE);
                ImageLoader.loadDefaultUserImage(activity, avatar2, user.getImage());
            } else {
                relativeLayout2.setVisibility(View.INVISIBLE);
            }

            if (reservations.size() > 2) {
                user = reservations.get(2).getRoutine().getUser();
                relativeLayout3.setVisibility(View.VISIBLE);
                ImageLoader.loadDefaultUserImage(activity, avatar3, user.getImage());
            } else {
                relativeLayout3.setVisibility(View.INVISIBLE);
            }

            if (reservations.size() > 3) {
                user = reservations.get(3).getRoutine().getUser();
                relativeLayout4.setVisibility(View.VISIBLE);
                ImageLoader.loadDefaultUserImage(activity, avatar4, user.getImage());
            } else {
                relativeLayout4.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The car's two labels (model, then brand); an empty one is shown as "---" so the label never appears blank.
     */
    public static void bindAddressLabels(CarPooling carPooling, TextView addressLabel1, TextView addressLabel2) {
        // Both texts come from the offer's car: label 1 gets the departure address and label 2 the
        // arrival address.
        String departure = carPooling.getCar().getDepartureAddress().isEmpty() ? "---" : carPooling.getCar().getDepartureAddress();
        String arrival = carPooling.getCar().getArrivalAddress().isEmpty() ? "---" : carPooling.getCar().getArrivalAddress();
        addressLabel1.setText(departure);
        addressLabel2.setText(arrival);
    }

    /**
     * Needs a non-null matched offer; both offers are put into the intent as extras, so their type
     * must be storable as an intent extra.
     */
    public static void openTripDetails (BaseActivity activity, CarPooling carPooling, CarPooling matchedCarPooling, Date date) {
        // Whether the matched offer is active decides between the trip-info and routine-info
        // screens; both receive the same three extras.
        if (matchedCarPooling.isActive()) {
            Intent carpoolingMatchTripInfoIntent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MATCH_TRIP_INFO");
            carpoolingMatchTripInfoIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", carPooling);
            carpoolingMatchTripInfoIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_EXTRA", matchedCarPooling);
            // The date travels as a yyyy-MM-dd string rather than a Date, so the receiving screen
            // must parse it with that pattern.
            carpoolingMatchTripInfoIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatDate(date, "yyyy-MM-dd"));
            activity.startActivity(carpoolingMatchTripInfoIntent);
        } else {
            Intent carpoolingMatchRoutineInfoIntent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MATCH_ROUTINE_INFO");
            carpoolingMatchRoutineInfoIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", carPooling);
            carpoolingMatchRoutineInfoIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_EXTRA", matchedCarPooling);
            carpoolingMatchRoutineInfoIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatDate(date, "yyyy-MM-dd"));
            activity.startActivity(carpoolingMatchRoutineInfoIntent);
        }
    }
}
