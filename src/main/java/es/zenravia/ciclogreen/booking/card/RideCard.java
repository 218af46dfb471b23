/*
 * Binds one carpool ride into a card layout and routes taps on it to the matching carpool action.
 * initViews must run first: it keeps the activity, listener, passenger entry and date, looks up
 * every view, sets fonts and the type icon tint, and attaches click handlers that read the fields
 * at tap time. show or showWithChat then binds a ride; for an active ride it also fetches a fresh
 * copy for the date and binds again when that copy arrives. hide marks the card unbound so such
 * late results are dropped. chatEnabled, together with whether the ride is active, picks both the
 * action button's look and what tapping it does.
 */
package es.zenravia.ciclogreen.booking.card;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolSeatActions;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.helpers.CarpoolingSeatBinder;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.RoutineSeatBinder;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.listeners.RouteSelectListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Arrays;
import java.util.Date;

public class RideCard {

    private BaseActivity activity;
    private CompletionListener listener;
    /**
     * True between showWithChat and hide; a ride fetch that finishes while this is false is
     * ignored.
     */
    public boolean bound = false;


    /**
     * The passenger's own carpool entry from initViews, passed along with ride to the binders and
     * actions.
     */
    private CarPooling user;
    /**
     * The ride currently displayed; replaced when a fetched copy arrives.
     */
    public CarPooling ride;
    private Date date;

    private LinearLayout userLayout;
    private ImageView userImage;
    private TextView nameText;
    private TextView companyText;
    private ImageView typeImage;

    private LinearLayout carSeatsLayout;
    private TextView carSeatsText;

    private TextView departureAddressText;
    private TextView destinyAddressText;

    private TextView departureLabel;
    private TextView destinyLabel;
    private TextView departureTimeLabel;

    private TextView departureTimeText;
    private LinearLayout actionLayout;
    private TextView actionText;
    /**
     * Set on each show call; it only has an effect while the ride is active.
     */
    boolean chatEnabled = false;

    /**
     * Needs initViews to have run and ride to be set. The three branches mirror the click handler:
     * active with chat shows a send message button, active without chat gets the routine seat
     * action, and inactive hides the seat count and gets the carpool seat action.
     */
    private void bindRide(){
        BaseUser rideUser = this.ride.getUser();
        ImageLoader.loadDefaultUserImage(this.activity, this.userImage, rideUser.getImage());
        String fullName = DrawableUtils.formatFullName(this.activity, rideUser.getFirstName(), rideUser.getLastName());
        this.nameText.setText(fullName);
        CarpoolingViewBinder.bindUserTypeIcon(this.ride, this.typeImage);
        CarpoolingViewBinder.bindOptionalText(this.ride, this.companyText);
        CarpoolingViewBinder.bindRouteSummary(this.ride, this.departureTimeText);
        CarpoolingViewBinder.bindDistances(this.activity, this.user, this.ride, this.departureAddressText, this.destinyAddressText);
        if (this.ride.isActive()) {
            this.carSeatsLayout.setVisibility(View.VISIBLE);
            CarpoolingViewBinder.bindPlacesCount(this.activity, this.ride, this.carSeatsText);

            if(chatEnabled){
                ViewStyler.applySecondaryButton(this.activity, this.actionLayout, this.actionText);
                this.actionText.setText(activity.getResources().getString(R.string.send_message));
            }else {
                RoutineSeatBinder.bindSeatAction(this.activity, this.ride, this.user, this.date, this.actionLayout, this.actionText);
            }
        } else {

            this.carSeatsLayout.setVisibility(View.GONE);
            CarpoolingSeatBinder.bindSeatAction(this.activity, this.user, this.ride, this.date, this.actionLayout, this.actionText);
        }
    }

    private void setClickListeners() {
        this.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarpoolingViewBinder.openTripDetails(activity, user, ride, date);
            }
        });
        this.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must stay in step with the branches in bindRide so a tap does what the button
                // text says.
                if(chatEnabled && ride.isActive()){
                    Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                    // The chat screen receives the ride owner's user, not the ride itself.
                    intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", ride.getUser());
                    activity.startActivity(intent);
                }else {
                    if (ride.isActive()) {
                        CarpoolSeatActions.handleTripSeatAction(activity, ride, user, date, listener);
                    } else {
                        CarpoolingActions.dispatchValidation(activity, user, ride, date, listener);
                    }
                }
            }
        });
    }

    /**
     * The check runs when the result arrives, so a result that comes after hide, or after another
     * show with a different item, is discarded. The comparison is by reference. After the first
     * result replaces ride, any further callback for the same item no longer matches and is also
     * dropped.
     */
    private void loadRide(final CarPooling item) {
        RouteSelectListener listener = new RouteSelectListener() {
            @Override
            public void onSelected(CarPooling route) {
                if (!bound || ride != item) {
                    return;
                }
                ride = route;
                bindRide();
            }
        };
        // Here listener is the local route listener, which shadows the card's CompletionListener
        // field.
        CarpoolingActions.fetchByDate(this.activity, item, this.date, listener);
    }

    /**
     * Only the user section is hidden; the other views keep their content until the next show.
     */
    public void hide() {
        this.bound = false;
        this.userLayout.setVisibility(View.GONE);
    }

    void tintTypeImage() {
        // Color.parseColor throws IllegalArgumentException if the configured main color string
        // cannot be parsed.
        String destination_color = CGApplication.getInstance().getAppColors().getMainColor();
        ViewStyler.tintImages(Color.parseColor(destination_color), this.typeImage);
    }

    public void initViews(final BaseActivity activity, final CompletionListener listener, CarPooling passenger, Date date, View view) {
        this.activity = activity;
        this.listener = listener;
        this.user = passenger;
        this.date = date;


        // user
        this.userLayout = (LinearLayout) view.findViewById(R.id.ly_user_content_ci);
        this.userImage = (ImageView) view.findViewById(R.id.iv_user_ci);
        this.nameText = (TextView) view.findViewById(R.id.tv_name_ci);
        this.companyText = (TextView) view.findViewById(R.id.tv_company_name_ci);
        this.typeImage = (ImageView) view.findViewById(R.id.iv_type_ci);
        // ride
        this.carSeatsLayout = (LinearLayout) view.findViewById(R.id.ly_carseats_ci);
        this.carSeatsText = (TextView) view.findViewById(R.id.tv_carseats_ci);

        this.departureLabel = (TextView) view.findViewById(R.id.lbl_departure_address_ci);
        this.departureAddressText = (TextView) view.findViewById(R.id.tv_departure_address_ci);
        this.destinyLabel = (TextView) view.findViewById(R.id.lbl_destiny_address_ci);
        this.destinyAddressText = (TextView) view.findViewById(R.id.tv_destiny_address_ci);
        this.departureTimeLabel = (TextView) view.findViewById(R.id.lbl_departure_time_ci);
        this.departureTimeText = (TextView) view.findViewById(R.id.tv_departure_time_ci);
        this.actionLayout = (LinearLayout) view.findViewById(R.id.ly_action_ci);
        this.actionText = (TextView) view.findViewById(R.id.lbl_action_ci);

        // These run only after every view is found because each touches the views; the click
        // handlers also read the fields set above.
        applyFonts();
        tintTypeImage();
        setClickListeners();
    }

    void applyFonts() {

        this.nameText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
        this.companyText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
        this.carSeatsText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
        this.actionText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()), Arrays.asList(this.departureLabel, this.destinyLabel, this.departureTimeLabel));
        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()), Arrays.asList(this.departureAddressText, this.destinyAddressText, this.departureTimeText));
    }

    public void show(CarPooling item) {
        this.showWithChat(item, false);
    }

    /**
     * bound and ride are set before bindRide and the fetch so the fetch callback's check matches
     * this item. Inactive rides are shown as given, with no fetch.
     */
    public void showWithChat(CarPooling item, boolean chatEnabled) {
        this.bound = true;
        this.ride = item;
        this.chatEnabled = chatEnabled;
        bindRide();
        if (this.ride.isActive()) {
            loadRide(item);
        }
        this.userLayout.setVisibility(View.VISIBLE);
    }
}
