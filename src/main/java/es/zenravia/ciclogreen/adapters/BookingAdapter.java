/*
 * Shows a list of BookingAsset items in a RecyclerView. Each item_booking row displays the asset's
 * name, tariff text, action area and image. The adapter gives every holder the activity, the
 * BookingSearchFragment and the actionsEnabled flag when the holder is created, so all rows of one
 * adapter share the same action mode. Tapping a row opens the booking info screen with the asset
 * as an intent extra, while tapping the action area calls back into the fragment.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.BookingViewHelper;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ImageUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.booking.fragments.BookingSearchFragment;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {

    private BaseActivity activity;
    private List<BookingAsset> bookings;
    private BookingSearchFragment listener;

    /**
     * Passed to each holder as its requested flag. It decides which fragment method the action
     * area calls and is given to BookingViewHelper when a row is bound.
     */
    private boolean actionsEnabled = false;

    public BookingAdapter(BaseActivity activity, List<BookingAsset> bookings, BookingSearchFragment listener, boolean actionsEnabled) {
        this.activity = activity;
        this.bookings = bookings;
        this.listener = listener;
        this.actionsEnabled = actionsEnabled;
    }

    @Override
    public void onBindViewHolder(final BookingViewHolder holder, final int position) {
        // Holders are recycled, so bind resets every per-item view: it stores the asset and
        // redraws the text, action area, image and colour.
        holder.bind(bookings.get(position));
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_booking, parent, false);
        Context context = view.getContext();
        return new BookingViewHolder(view, activity, listener, actionsEnabled);
    }

    public void setBookings(List<BookingAsset> moves) {
        // Only replaces the reference that getItemCount and onBindViewHolder read from.
        this.bookings = moves;
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    static class BookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BookingAsset booking;

        private BaseActivity activity;
        private BookingSearchFragment listener;

        private TextView nameView, daysView, daysLabel, actionLabel;
        private ImageView image;
        private LinearLayout actionLayout;

        /**
         * Copied from the adapter's actionsEnabled. When false the action area opens booking
         * details, and when true it calls reserveBooking.
         */
        private boolean requested = false;

        public BookingViewHolder(View view, BaseActivity activity, BookingSearchFragment listener, boolean requested) {
            super(view);

            this.activity = activity;
            this.listener = listener;
            this.requested = requested;

            // Componentes principales
            nameView = view.findViewById(R.id.tv_name);
            daysView = view.findViewById(R.id.tv_days);
            daysLabel = view.findViewById(R.id.lbl_days);
            actionLayout = view.findViewById(R.id.ly_action);
            actionLabel = view.findViewById(R.id.lbl_action);
            // The label text is set once here, and bind later passes requested to
            // BookingViewHelper together with this same label.
            actionLabel.setText(activity.getResources().getString(R.string.carpooling_place_request));

            image = view.findViewById(R.id.iv_image);

            // Aplicación de colores, fuentes y acciones
            applyStatusColor();
            setupActionClick();
            applyFonts();

            view.setOnClickListener(this);
        }

        private void applyStatusColor() {
            // Aplicar color principal
            int primaryColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());
            ViewStyler.tintTexts(primaryColor, daysLabel);
        }

        private void applyFonts() {
            nameView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            daysLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            daysView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        }

        private void setupActionClick() {
            // The listener reads the booking field at click time, not at setup time, so it always
            // acts on the asset from the most recent bind.
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acción en función del estado
                    if (!requested)
                        listener.openBookingDetails(booking);
                    else
                        listener.reserveBooking(booking);
                }
            });
        }

        public void bind(BookingAsset booking) {
            this.booking = booking;

            BookingViewHelper.setTariffLabels(booking, activity, nameView, daysView);
            BookingViewHelper.setBookingAction(activity, actionLayout, actionLabel, requested);

            ImageUtils.ImageLoader.loadDefaultBookingImage(activity, image, this.booking.getImage());

            // Applied again on every bind, after the helper calls, so the primary tint on the days
            // label is the last colour set for the recycled row.
            applyStatusColor();
        }

        @Override
        public void onClick(View v) {
            // The whole asset goes into the intent under the shared item key that the other list
            // adapters here also use.
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_BOOKING_INFO");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", booking);

            activity.startActivity(intent);
        }
    }
}
