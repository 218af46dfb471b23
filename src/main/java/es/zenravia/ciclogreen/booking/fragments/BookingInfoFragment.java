/*
 * Shows one bookable resource's tariff, days, picture and HTML description, and starts a booking
 * from its action button. onCreateView reads the asset that newInstance stored in the arguments.
 * It then runs the base setupViews chain: bind views, typefaces, listeners and initData, which
 * fills the views through bindData. Styles are applied later, when the base onStart calls
 * loadData. As a BookingListener, onBookingChanged hands the chosen asset and dates to
 * BookingTasks.bookSession, and onBooking opens the reservation detail screen with the resulting
 * BookingDate.
 */
package es.zenravia.ciclogreen.booking.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.BookingViewHelper;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.actions.BookingTasks;
import es.zenravia.ciclogreen.booking.calendar.BookingHelper;
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragmento de informacion sobre recursos.
 */
public class BookingInfoFragment extends LoggedBaseFragment implements BookingListener {
    /**
     * Resource being shown, set in onCreateView from the "idParameter" argument; a null value
     * finishes the activity before setupViews, so the view code never sees it unset.
     */
    private BookingAsset bookingParam;
    private TextView lblTitle;
    private TextView lblDescription;
    private TextView lblDays;
    private TextView lblDaysHeader;
    private ImageView image;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    private WebView webView;

    /**
     * Stored booking range and individual dates read by the action button; while both dates are
     * null and the list is empty, a tap opens the date picker instead of submitting.
     */
    private Date fromDate = null;
    private Date toDate = null;
    private List<Date> selectedDates = new ArrayList<>();

    public static BookingInfoFragment newInstance(BookingAsset booking) {

        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView; passing the asset through the arguments
        // lets it be read again if the fragment is recreated.
        bundle.putParcelable("idParameter", booking);

        BookingInfoFragment fragment = new BookingInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds data to the rest of the views.
     */
    private void bindData() {
        BookingViewHelper.setTariffLabels(bookingParam, activity, lblTitle, lblDays);
        BookingViewHelper.setBookingAction(activity, actionLayout, actionLabel, true);

        // With a null base URL the wrapped description loads as a standalone page, so relative
        // links inside it have nothing to resolve against.
        webView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(this.bookingParam.getDescription()), "text/html", "UTF-8", null);

        ImageLoader.loadDefaultBookingImage(activity, image, bookingParam.getImage());

        // Keeps the progress view hidden; initData also hides it just before calling this method.
        activity.progressView.setVisibility(View.GONE);
        // An empty description hides the title label as well as the description header; any text
        // of length 1 or more shows both again, so a later bind restores them.
        if(bookingParam.getDescription().length()== 0){
            lblTitle.setVisibility(View.GONE);
            lblDescription.setVisibility(View.GONE);
        }else{
            lblTitle.setVisibility(View.VISIBLE);
            lblDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // parseColor throws IllegalArgumentException if the style's primary colour is not a valid
        // colour string such as "#RRGGBB"; this runs through loadData on every start.
        int color = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
        ViewStyler.tintTexts(color, lblDaysHeader);
        ViewStyler.tintTexts(color, lblDescription);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        this.lblTitle = view.findViewById(R.id.tv_title);
        this.lblDays = view.findViewById(R.id.tv_days);
        this.lblDaysHeader = view.findViewById(R.id.lbl_days);
        this.actionLayout = view.findViewById(R.id.ly_action);
        this.actionLabel = view.findViewById(R.id.lbl_action);
        this.actionLabel.setText(getResources().getString(R.string.booking));
        this.image = view.findViewById(R.id.iv_image);
        this.webView = view.findViewById(R.id.webView);
        this.lblDescription = view.findViewById(R.id.lbl_description);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        this.lblTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        this.lblDaysHeader.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        this.lblDays.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        this.actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        this.lblDescription.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        activity.progressView.setVisibility(View.GONE);

        bindData();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticatedActivity base = activity;
                BookingInfoFragment booking = BookingInfoFragment.this;
                // A null selectedDates counts as empty, so the picker opens only when no range and
                // no individual dates are stored; any single stored value sends the booking
                // straight to submitBooking.
                boolean allNull = fromDate == null && toDate == null && (selectedDates == null || selectedDates.isEmpty());

                if (allNull) {
                    BookingHelper.showDatePicker(base, booking, booking, bookingParam);
                } else {
                    BookingHelper.submitBooking(base, booking, booking, bookingParam, fromDate, toDate, selectedDates);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_info, container, false);

        // Relies on arguments being set, as newInstance does; a missing asset finishes the host
        // activity and returns the bare layout without setupViews, so the bound views stay null.
        bookingParam = getArguments().getParcelable("idParameter");

        if (bookingParam == null) {
            activity.finish();
            return rootView;
        }

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because BaseFragment.onStop clears the title and actions
        // whenever the fragment stops.
        topBarListener.showTitle(getResources().getString(R.string.menu_booking_sustanaible), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication cg = CGApplication.getInstance();
        cg.getAnalytics().logScreen("Booking_Resumen");
    }

    @Override
    public void onBooking(BookingDate result, Date start, Date end, List<Date> dates) {
        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_BOOKING_RESERVE_INFO");
        // The extra key and fragment type string must match what the opened screen reads; only the
        // BookingDate result is forwarded, not start, end or dates.
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", result);
        startActivity(intent);
    }

    @Override
    public void onBookingChanged(BookingAsset asset, Date start, Date end, List<Date> dates) {
        // Passes the received asset and dates unchanged, with this fragment in both of its
        // argument positions, as the BookingHelper calls in initListeners do.
        BookingTasks.bookSession(activity, this, this, asset, start, end, dates);
    }

    @Override
    public void loadData() {
        super.loadData();
    }
}
