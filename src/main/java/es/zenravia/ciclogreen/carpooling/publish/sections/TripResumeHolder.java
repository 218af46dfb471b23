/*
 * Fills and drives the summary screen at the end of the carpool publishing form. bindViews looks
 * up every view, stores the presenter and activity, and shows the signed-in user's name and photo.
 * applyTheme, applyTypefaces and setClickListeners use those fields, so they must run after it.
 * showResume draws a CarPooling trip: a trip date above zero shows one concrete date and hides the
 * weekday row, a zero date shows the weekday pills, and the car, seats, description and end-date
 * rows appear only when the trip has them. Edit buttons either send the presenter back to an
 * earlier FormStep or open a one-day CalendarDialog that writes the pick into presenter.parameter
 * and the text on screen; confirm hands off to presenter.saveTrip.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.bookingcalendar.CalendarDialog;
import es.zenravia.ciclogreen.bookingcalendar.DateValidator;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;
import es.zenravia.ciclogreen.bookingcalendar.CalendarSelectionListener;
import es.zenravia.ciclogreen.bookingcalendar.CalendarPickerView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TripResumeHolder {

    // Main
    private CircleImageView userImage;
    private TextView nameText;
    private ImageView userTypeIcon;
    private TextView userTypeLabel;

    // Week Days
    LinearLayout weekDaysLayout;
    /**
     * showResume maps these in order: 1 is Monday through 7 is Sunday, and the same numbering
     * applies to the day labels.
     */
    LinearLayout dayLayout1;
    LinearLayout dayLayout2;
    LinearLayout dayLayout3;
    LinearLayout dayLayout4;
    LinearLayout dayLayout5;
    LinearLayout dayLayout6;
    LinearLayout dayLayout7;
    TextView dayLabel1;
    TextView dayLabel2;
    TextView dayLabel3;
    TextView dayLabel4;
    TextView dayLabel5;
    TextView dayLabel6;
    TextView dayLabel7;

    /**
     * Shown only when the trip's end date is above zero; endDateText holds the date in dd/MM/yyyy
     * form.
     */
    private LinearLayout endDateLayout;
    private TextView endDateText;
    private TextView endDateLabel;

    // Date
    LinearLayout concreteDateLayout;
    /**
     * concreteDateLayout and weekDaysLayout are switched as a pair in showResume, so only one of
     * them is visible for a given trip.
     */
    ImageView dateIcon;
    TextView dateText;

    // Departure address
    private TextView departureAddressText;

    // Destiny address
    private TextView destinyAddressText;

    // Departure time
    private TextView departureTimeLabel;
    private TextView departureTimeText;

    // Car seats
    private TextView carSeatsLabel;
    private TextView carSeatsText;

    // Description
    private TextView descriptionLabel;
    private TextView descriptionText;

    // Car
    private LinearLayout carInfoLayout;
    private ImageView carInfoImage;
    private TextView carInfoTitleText;
    private TextView carInfoColorText;

    /**
     * carSeatsLayout, carInfoLayout and descriptionLayout are shown or hidden together according
     * to the trip's hasDetails flag.
     */
    private LinearLayout carSeatsLayout;

    private LinearLayout descriptionLayout;

    // Edit buttons
    private LinearLayout departureAddressEditButton;
    /**
     * Each edit button has an icon that applyTheme tints with the configured primary color.
     */
    private ImageView departureAddressEditIcon;
    private LinearLayout destinyAddressEditButton;
    private ImageView destinyAddressEditIcon;
    private LinearLayout departureTimeEditButton;
    private ImageView departureTimeEditIcon;
    private LinearLayout carInfoEditButton;
    private ImageView carInfoEditIcon;
    private LinearLayout carSeatsEditButton;
    private ImageView carSeatsEditIcon;
    private LinearLayout weekEditButton;
    private ImageView weekEditIcon;
    private LinearLayout endDateEditButton;
    private ImageView endDateEditIcon;
    private LinearLayout descriptionEditButton;
    private ImageView descriptionEditIcon;

    // Confirmation button
    private LinearLayout confirmButton;
    private TextView confirmLabel;

    /**
     * Both stay null until bindViews sets them; every listener and showResume dereferences them.
     */
    AuthenticatedActivity activity;
    CarpoolingAddFragment presenter;

    /**
     * Color.parseColor throws IllegalArgumentException if the configured primary color string is
     * not a color it can parse. The icons get that color, while the confirm button takes the
     * primary button style from ViewStyler.
     */
    public void applyTheme() {
        int color = Color.parseColor(CGApplication.getInstance().getColorConfig().getPrimaryColor());
        ViewStyler.applyPrimaryButton(confirmButton, confirmLabel);
        ViewStyler.tintImages(color, userTypeIcon);
        ViewStyler.tintImages(color, dateIcon);
        ViewStyler.tintImages(color, carInfoImage);
        ViewStyler.tintImages(color, weekEditIcon, destinyAddressEditIcon, departureAddressEditIcon,
                departureTimeEditIcon, carInfoEditIcon, carSeatsEditIcon, descriptionEditIcon, endDateEditIcon);
    }

    public void bindViews(final View rootView, final CarpoolingAddFragment presenter, AuthenticatedActivity activity) {
        this.presenter = presenter;
        this.activity = activity;

        userImage = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_user);
        nameText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_name);
        userTypeIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_user_type);
        userTypeLabel = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_resume_user_type);
        weekDaysLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_week_days);
        dayLayout1 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_1);
        dayLayout2 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_2);
        dayLayout3 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_3);
        dayLayout4 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_4);
        dayLayout5 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_5);
        dayLayout6 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_6);
        dayLayout7 = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_day_7);
        dayLabel1 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_1);
        dayLabel2 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_2);
        dayLabel3 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_3);
        dayLabel4 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_4);
        dayLabel5 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_5);
        dayLabel6 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_6);
        dayLabel7 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_day_7);

        endDateLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_resume_end_date);
        endDateText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_end_date);
        endDateLabel = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_resume_end_date);

        concreteDateLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_concrete_date);
        dateIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_date);
        dateText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_date);

        departureAddressText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_departure_address);
        destinyAddressText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_destiny_address);
        departureTimeLabel = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_resume_departure_time);
        departureTimeText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_departure_time);
        carSeatsLabel = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_resume_carseats);
        carSeatsText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_carseats);
        descriptionLabel = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_resume_description);
        descriptionText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_description);

        departureAddressEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_departure_address_edit);
        destinyAddressEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_destiny_address_edit);
        departureTimeEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_departure_time_edit);
        carInfoEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_carsinfo_edit);
        carSeatsEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_carseats_edit);
        weekEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_week_edit);
        endDateEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_end_date_edit);
        descriptionEditButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_description_edit);

        departureAddressEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_departure_address_edit);
        destinyAddressEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_address_destiny_edit);
        departureTimeEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_departure_time_edit);
        carInfoEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_carsinfo_edit);
        carSeatsEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_carseats_edit);
        weekEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_week_edit);
        endDateEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_end_date_edit);
        descriptionEditIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_description_edit);

        carInfoImage = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_resume_carinfo);
        carInfoTitleText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_carinfo_title);
        carInfoColorText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_resume_carinfo_color);
        carInfoLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_resume_carsinfo);
        carSeatsLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_resume_carseats);
        descriptionLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_resume_description);
        carInfoLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_resume_carsinfo);
        endDateLayout = rootView.findViewById(es.zenravia.ciclogreen.R.id.ly_resume_end_date);
        confirmButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_resume_confirm_trip);
        confirmLabel = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_resume_confirm_trip);

        // The user is read from the application singleton and dereferenced straight away, so a
        // signed-in user must exist before this screen is bound.
        BaseUser myUser = CGApplication.getInstance().getUser();
        String name = DrawableUtils.formatName(activity, myUser.getFirstName(), myUser.getLastName());
        nameText.setText(name);
        ImageLoader.loadDefaultUserImage(activity, userImage, myUser.getImage());
    }

    /**
     * Uses bold for the confirm label and semibold for the name, day labels, date and values; the
     * field captions, addresses, car color and end-date caption are set in regular.
     */
    public void applyTypefaces() {
        confirmLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
        nameText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));

        List<TextView> semiboldTextViews = Arrays.asList(dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7, dateText);
        TypefaceCache.applyTypeface(semiboldTextViews, TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        List<TextView> regularTextViews = Arrays.asList(departureTimeLabel, carSeatsLabel, descriptionLabel, departureAddressText,
                destinyAddressText, carInfoColorText, endDateLabel);
        TypefaceCache.applyTypeface(regularTextViews, TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        List<TextView> regularSemiboldTextViews = Arrays.asList(userTypeLabel, departureTimeText, carSeatsText,
                descriptionText, carInfoTitleText, endDateText);
        TypefaceCache.applyTypeface(regularSemiboldTextViews, TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
    }

    public void setClickListeners() {
        // Saving is left wholly to the presenter; this holder does no checks before it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.saveTrip();
            }
        });

        weekEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trip with a concrete date is edited in a calendar; a routine goes back to the week step
                if (presenter.parameter.getTripDate() > 0) {
                    // Single-day mode with both validators returning true, so the dialog itself
                    // rejects no date.
                    final CalendarDialog dialog = new CalendarDialog(activity, CalendarPickerView.SelectionMode.SINGLE, false, new DateValidator() {
                        @Override
                        public boolean validateRange(Calendar from, Calendar to, TextView errorTV) {
                            return true;
                        }

                        @Override
                        public boolean validateMultiple(List<Calendar> multipleDates, TextView errorTV) {
                            return true;
                        }
                    });
                    dialog.setLabels(activity.getString(R.string.carpooling_calendar_title_publish), activity.getResources().getString(R.string.select_date));
                    // Only the range callback does anything. The chosen day is read from from and
                    // to is ignored; cancelling or a multi-select leaves the stored date as it
                    // was.
                    dialog.setCallback(new CalendarSelectionListener() {

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onRangeSelected(Calendar from, Calendar to) {
                            dialog.dismiss();
                            // Updates the shared parameter and the visible date text directly,
                            // without calling showResume again. The text uses the dd/MM/yyyy
                            // pattern.
                            presenter.parameter.setTripDate(from.getTimeInMillis());
                            dateText.setText(DateUtils.formatMillis(from.getTimeInMillis(), "dd/MM/yyyy"));
                        }

                        @Override
                        public void onMultipleSelected(List<Calendar> selectedDates) {
                        }
                    });
                    // Opens the calendar on the date already stored, so the user starts from the
                    // current choice.
                    if (presenter.parameter.getTripDate() > 0L) {
                        dialog.setDateFromMillis(presenter.parameter.getTripDate());
                    }
                    dialog.show();
                } else {
                    // A routine has no single date, so the user goes back to the weekday step to
                    // change its days.
                    presenter.showStep(FormStep.WEEK);
                }
            }
        });

        endDateEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-day, accept-all dialog as the trip-date edit, but the pick becomes
                // the end date.
                final CalendarDialog dialog = new CalendarDialog(activity, CalendarPickerView.SelectionMode.SINGLE, false, new DateValidator() {
                    @Override
                    public boolean validateRange(Calendar from, Calendar to, TextView errorTV) {
                        return true;
                    }

                    @Override
                    public boolean validateMultiple(List<Calendar> multipleDates, TextView errorTV) {
                        return true;
                    }
                });
                // The title depends on hasDetails: one string when the parameter has details and
                // another when it does not.
                dialog.setLabels(activity.getString(presenter.parameter.hasDetails() ?
                        R.string.carpooling_end_date_trip_calendar_title_publish
                        : R.string.carpooling_end_date_routine_calendar_title_publish),
                        activity.getResources().getString(R.string.select_date));
                dialog.setCallback(new CalendarSelectionListener() {

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onRangeSelected(Calendar from, Calendar to) {
                        dialog.dismiss();
                        // Stores the day in milliseconds and shows it as dd/MM/yyyy; the rest of
                        // the summary is left as it is.
                        presenter.parameter.setEndDate(from.getTimeInMillis());
                        endDateText.setText(DateUtils.formatDate(from.getTime(), "dd/MM/yyyy"));
                    }

                    @Override
                    public void onMultipleSelected(List<Calendar> selectedDates) {
                    }
                });

                // A stored end date of 0 means none is set, so nothing is preselected.
                if (presenter.parameter.getEndDate() > 0L) {
                    dialog.setDateFromMillis(presenter.parameter.getEndDate());
                }
                dialog.show();
            }
        });

        // The address, time, seats and description edit buttons do no editing here; each one asks
        // the presenter to show one earlier FormStep.
        departureAddressEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showStep(FormStep.DEPARTURE_PLACE);
            }
        });

        destinyAddressEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showStep(FormStep.DESTINY_PLACE);
            }
        });

        departureTimeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showStep(FormStep.DEPARTURE_TIME);
            }
        });

        // Car info edits open the DESCRIPTION step, the same step as the description edit button
        // below.
        carInfoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showStep(FormStep.DESCRIPTION);
            }
        });

        carSeatsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showStep(FormStep.SEATS);
            }
        });

        descriptionEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showStep(FormStep.DESCRIPTION);
            }
        });
    }

    /**
     * Draws the given trip, not presenter.parameter, so dates picked through the edit dialogs show
     * only in the text they set until this runs again. isFromEdit changes only the confirm label.
     */
    public void showResume(CarPooling trip, boolean isFromEdit) {

        // User type, addresses and departure time are drawn by CarpoolingViewBinder from the trip.
        CarpoolingViewBinder.bindUserType(activity, trip, userTypeIcon, userTypeLabel);

        CarpoolingViewBinder.bindTripTitle(trip,
                departureAddressText,
                destinyAddressText);

        CarpoolingViewBinder.bindRouteSummary(trip, departureTimeText);

        // A trip date above zero marks a one-off journey. Zero or less marks a weekly routine,
        // which shows the weekday pills instead.
        if (trip.getTripDate() > 0) {
            weekDaysLayout.setVisibility(View.GONE);
            concreteDateLayout.setVisibility(View.VISIBLE);
            dateText.setText(DateUtils.formatMillis(trip.getTripDate(), "dd/MM/yyyy"));
        } else {
            weekDaysLayout.setVisibility(View.VISIBLE);
            concreteDateLayout.setVisibility(View.GONE);

            // Each pill is styled by its day's flag. For example, a routine on Monday and Friday
            // styles pills 1 and 5 as selected and the other five as not.
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout1, dayLabel1, trip.isMonday());
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout2, dayLabel2, trip.isTuesday());
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout3, dayLabel3, trip.isWednesday());
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout4, dayLabel4, trip.isThursday());
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout5, dayLabel5, trip.isFriday());
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout6, dayLabel6, trip.isSaturday());
            CarpoolingViewBinder.bindStateStyle(activity, dayLayout7, dayLabel7, trip.isSunday());
        }
        // When hasDetails is false, the car, seats and description rows are hidden and their old
        // text is left as it was.
        if (trip.hasDetails()) {
            carInfoLayout.setVisibility(View.VISIBLE);
            carSeatsLayout.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);

            // Joining with "" turns the count into text, so setText gets a string rather than a
            // number that could be read as a resource id.
            carSeatsText.setText("" + trip.getSeats());
            // Calls isEmpty directly, so the description must not be null; an empty one is shown
            // as "---".
            descriptionText.setText(trip.getDescription().isEmpty() ? "---" : trip.getDescription());

            // getCar and its title and color must not be null. Empty values show "---", so a car
            // with no color reads "---" on the color line.
            carInfoTitleText.setText(trip.getCar().getTitle().isEmpty() ? "---" : trip.getCar().getTitle());
            carInfoColorText.setText(trip.getCar().getColor().isEmpty() ? "---" : trip.getCar().getColor());
        } else {
            carInfoLayout.setVisibility(View.GONE);
            carSeatsLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }
        // Zero means no end date, so the row is hidden; otherwise the date is shown as dd/MM/yyyy.
        if (trip.getEndDate() > 0) {
            endDateLayout.setVisibility(View.VISIBLE);
            endDateText.setText(DateUtils.formatMillis(trip.getEndDate(), "dd/MM/yyyy"));
        } else {
            endDateLayout.setVisibility(View.GONE);
        }
        // When editing, the label reads update. Otherwise it depends on the date: for example,
        // isFromEdit false with trip date 0 shows the confirm-routine text, and a date above zero
        // shows confirm-journey.
        if (isFromEdit)
            confirmLabel.setText(activity.getResources().getString(R.string.update));
        else
            confirmLabel.setText(trip.getTripDate() > 0 ? activity.getResources().getString(R.string.carpooling_confirm_journey) :
                    activity.getResources().getString(R.string.carpooling_confirm_routine));
    }
}
