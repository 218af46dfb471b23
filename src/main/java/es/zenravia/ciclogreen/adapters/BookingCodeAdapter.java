/*
 * Lists the user's BookingDate reservations; each row shows the asset name, date, code, image and
 * an action icon. BookingHelper.bookingState maps each booking to a number, and the values 1, 2
 * and 3 drive both the colours chosen in applyStatusColors and which MyReservesFragment method the
 * action area calls: cancel for 1, delete for 2 and the reserve dialog for 3. The adapter also
 * tells each row whether it is the last, so the separator below it can be hidden. Tapping
 * elsewhere on a row opens the reserve info screen with the booking attached.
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
import es.zenravia.ciclogreen.booking.calendar.BookingHelper;
import es.zenravia.ciclogreen.helpers.BookingViewHelper;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ImageUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.booking.fragments.MyReservesFragment;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class BookingCodeAdapter extends RecyclerView.Adapter<BookingCodeAdapter.BookingCodeViewHolder> {

    private BaseActivity activity;
    private List<BookingDate> bookings;
    private MyReservesFragment listener;

    public BookingCodeAdapter(BaseActivity activity, List<BookingDate> bookings, MyReservesFragment listener) {
        this.activity = activity;
        this.bookings = bookings;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final BookingCodeViewHolder holder, final int position) {
        // The last flag is true only for the final index. With three bookings, position 2 hides
        // its separator while positions 0 and 1 show it.
        holder.bind(bookings.get(position), (position == bookings.size() - 1));
    }

    @Override
    public BookingCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_booking_code, parent, false);
        Context context = view.getContext();
        return new BookingCodeViewHolder(view, activity, listener);
    }

    public void setBookings(List<BookingDate> moves) {
        // Only swaps the list reference read by getItemCount and onBindViewHolder.
        this.bookings = moves;
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    static class BookingCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BookingDate booking;

        private BaseActivity activity;
        private MyReservesFragment listener;

        private TextView nameView, dateView, codeView, codeLabelView;
        private ImageView image, dateIcon;
        /**
         * separatorLayout is toggled on each bind from the last flag, and wrongMessageLayout is
         * hidden by every state handled in applyStatusColors.
         */
        private LinearLayout codeLayout, actionLayout, wrongMessageLayout, separatorLayout;

        private ImageView actionIcon;
        private TextView wrongMessageLabel;

        public BookingCodeViewHolder(View view, BaseActivity activity, MyReservesFragment listener) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            dateView = view.findViewById(R.id.tv_date);
            codeView = view.findViewById(R.id.tv_code);
            codeLabelView = view.findViewById(R.id.lbl_code);

            image = view.findViewById(R.id.iv_image);
            dateIcon = view.findViewById(R.id.iv_date);

            codeLayout = view.findViewById(R.id.ly_code);
            actionLayout = view.findViewById(R.id.ly_action);
            actionIcon = view.findViewById(R.id.iv_action);

            wrongMessageLayout = view.findViewById(R.id.ly_wrong_message);
            wrongMessageLabel = view.findViewById(R.id.lbl_wrong_message);

            this.activity = activity;
            this.listener = listener;

            separatorLayout = view.findViewById(R.id.ly_separator);

            setupActionClick();
            applyFonts();

            view.setOnClickListener(this);
        }

        /**
         * Reads the state from the bound booking, so it runs only after bind has stored it. A
         * state value other than 1, 2 or 3 leaves these views as they are.
         */
        private void applyStatusColors() {

            int primaryColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());

            switch (BookingHelper.bookingState(booking)) {
                // State 3 uses the app's configured primary colour for the date icon and the code
                // text.
                case 3:
                    wrongMessageLayout.setVisibility(View.GONE);

                    // Texto y fecha
                    ViewStyler.tintImages(primaryColor, dateIcon);
                    ViewStyler.tintTexts(primaryColor, codeView);

                    break;
                case 2:
                    wrongMessageLayout.setVisibility(View.GONE);

                    // Texto y fecha
                    int textDateColor = activity.getResources().getColor(R.color.textColorLight);
                    ViewStyler.tintImages(textDateColor, dateIcon);
                    ViewStyler.tintTexts(textDateColor, codeView);
                    break;
                case 1:
                    // State 1 uses the dark text colour resource.
                    int textColor = activity.getResources().getColor(R.color.textColorDark);

                    ViewStyler.tintTexts(textColor, codeView);
                    ViewStyler.tintImages(textColor, dateIcon);

                    wrongMessageLayout.setVisibility(View.GONE);
                    break;
            }
        }

        private void applyFonts() {
            nameView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
            dateView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            codeView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));

            codeLabelView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            wrongMessageLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        private void setupActionClick() {
            // The state is looked up on each click, so the action matches the booking currently
            // bound to this recycled holder.
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acción en función del estado
                    switch (BookingHelper.bookingState(booking)) {
                        case 1:
                            listener.confirmCancelBooking(booking);
                            break;
                        case 2:
                            listener.confirmDeleteBooking(booking);
                            break;
                        case 3:
                            // Unlike the other two states, this passes only the booking's asset to
                            // the fragment, not the whole BookingDate.
                            listener.showReserveDialog(booking.getAsset());
                            break;
                    }
                }
            });
        }

        public void bind(BookingDate booking, boolean last) {
            this.booking = booking;
            // booking is set first because bookingState reads it inside applyStatusColors.
            applyStatusColors();

            BookingViewHelper.setBookingDetails(this.booking, this.activity, nameView, codeView, dateView);
            // wrongMessageLabel is filled here from the booking status, while its container's
            // visibility is set by applyStatusColors.
            BookingViewHelper.setBookingStatusText(this.booking, this.activity, codeLayout, wrongMessageLabel);
            BookingViewHelper.setBookingIcon(this.booking, this.activity, actionLayout, actionIcon);

            // The image comes from the booking's asset, the same asset that state 3 hands to the
            // reserve dialog.
            ImageUtils.ImageLoader.loadDefaultBookingImage(activity, image, this.booking.getAsset().getImage());
            // GONE rather than INVISIBLE, so the last row reserves no space for a divider.
            separatorLayout.setVisibility(last ? View.GONE : View.VISIBLE);

            // Runs once more after the helper calls, so the state-based tints are the last ones
            // applied to the code text and date icon.
            applyStatusColors();
        }

        @Override
        public void onClick(View v) {
            // Uses a different fragment type from the BookingAdapter rows and sends the
            // BookingDate rather than an asset.
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_BOOKING_RESERVE_INFO");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", booking);

            activity.startActivity(intent);
        }
    }
}
