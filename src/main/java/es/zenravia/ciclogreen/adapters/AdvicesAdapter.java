/*
 * Shows carpooling reservations as notification rows, each with the other party's name, avatar and
 * a status message. The adapter inflates one row layout per holder and hands each reservation to
 * the holder's bind. The holder keeps that reservation in a field, so the row click, wired once in
 * the constructor, opens details for whichever reservation is bound when the tap happens. Both
 * bind and the click decide the viewer's role the same way: if the trip's user id equals the
 * current user's id, the viewer is the driver; otherwise the viewer is a passenger.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class AdvicesAdapter extends RecyclerView.Adapter<AdvicesAdapter.CarpoolingNotificationViewHolder> {
    private BaseActivity activity;
    private List<CarPoolingReservation> notifications;

    /**
     * The list is kept by reference, so changes the caller makes to it show up in getItemCount and
     * onBindViewHolder.
     */
    public AdvicesAdapter(BaseActivity activity, List<CarPoolingReservation> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    @Override
    public CarpoolingNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent lets the row's layout params resolve against the RecyclerView, and
        // false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_user_notifications, parent, false);
        return new CarpoolingNotificationViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(CarpoolingNotificationViewHolder holder, int position) {
        // RecyclerView only asks for positions from 0 to getItemCount() - 1, so get never runs
        // past the list.
        holder.bind(notifications.get(position));
    }

    /**
     * Only the reference is swapped. Rows already on screen keep their old content until the
     * adapter is notified and rebinds them.
     */
    public void setNotifications(List<CarPoolingReservation> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        // A null list throws a NullPointerException here, because size() is called on it directly.
        return notifications.size();
    }


    /**
     * Holds the views of one notification row and the reservation last bound to it. A recycled
     * holder is rebound with a new reservation rather than rebuilt.
     */
    public static class CarpoolingNotificationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private TextView nameView;
        private TextView messageView;
        private TextView dateView;
        private CircleImageView avatarView;
        /**
         * Set by bind and read by the click listener, so a tap always acts on the reservation
         * currently shown.
         */
        private CarPoolingReservation notification;
        private BaseActivity activity;

        public CarpoolingNotificationViewHolder(View itemView, BaseActivity activity) {
            super(itemView);
            this.activity = activity;
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.ly_main);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.messageView = (TextView) itemView.findViewById(R.id.tv_message);
            this.dateView = (TextView) itemView.findViewById(R.id.tv_date);
            this.avatarView = (CircleImageView) itemView.findViewById(R.id.iv_ranking_user);

            // These helpers use the view fields, so they must run after the findViewById lookups
            // above.
            applyFonts();
            setupPlaceholder();
            setupClickListener();
        }


        private void applyFonts() {
            this.nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
            this.messageView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
            this.dateView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
        }

        private void setupPlaceholder() {
        }

        private void setupClickListener() {
            this.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Same driver test as in bind: the driver opens the trip details, and a
                    // passenger opens the details of their own routine.
                    if (notification.getTrip().getUser().getId().equals(CGApplication.getInstance().getCurrentUser().getId())) {
                        intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO");
                        // Both branches send the reservation date, so the detail screen knows
                        // which occurrence was tapped.
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", notification.getTrip());
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", notification.getDate());
                        activity.startActivity(intent);
                    } else {
                        intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MY_ROUTINE_INFO");
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", notification.getRoutine());
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", notification.getDate());
                        activity.startActivity(intent);
                    }
                }
            });
        }

        public void bind(CarPoolingReservation notification) {
            this.notification = notification;

            String strDate = this.notification.getDate();
            // Parses the reservation's yyyy-MM-dd date and reformats it as day, short month name
            // and year. The result is only used inside the message strings below.
            String date = DateUtils.formatDate(DateUtils.parseWithFormat(strDate, "yyyy-MM-dd"), "dd MMM yyyy");

            // The date line shows the updated-at value exactly as received, not the reformatted
            // reservation date.
            this.dateView.setText(this.notification.getUpdatedAt());

            // The current user is the driver of the trip: show the passenger
            if (notification.getTrip().getUser().getId().equals(CGApplication.getInstance().getCurrentUser().getId())) {
                // The viewer is the driver, so the row shows the passenger, who is the owner of
                // the routine.
                BaseUser u = this.notification.getRoutine().getUser();
                // A missing first name falls back to "" through getTextOrDefault before
                // formatDisplayName formats it.
                this.nameView.setText(DrawableUtils.formatDisplayName(DrawableUtils.getTextOrDefault(this.activity, u.getFirstName(), "")));
                ImageLoader.loadDefaultUserImage(activity, this.avatarView, u.getImage());

                // Discarded is tested before approved, so a reservation flagged both ways shows
                // the canceled wording.
                if (notification.isDiscarded()) {
                    // getColor returns an ARGB int, and toHexString turns it into hex digits with
                    // alpha first and no '#', for example 0xFF336699 becomes "ff336699".
                    String coloredText = HtmlText.colorText(this.activity.getApplicationContext().getString(R.string.carpooling_notif_canceled), Integer.toHexString(this.activity.getResources().getColor(R.color.textColorDark)));
                    String text = this.activity.getApplicationContext().getString(R.string.carpooling_notif_driver_passenger_was_responded, coloredText, date);
                    HtmlText.setHtmlText(this.messageView, text);
                } else if (notification.isApproved()) {
                    // The approved word is colored with the scheme's primary color string instead
                    // of the dark text color.
                    String coloredText = HtmlText.colorText(this.activity.getApplicationContext().getString(R.string.carpooling_notif_approved), CGApplication.getInstance().getColorScheme().getPrimaryColor());
                    String text = this.activity.getApplicationContext().getString(R.string.carpooling_notif_driver_passenger_was_responded, coloredText, date);
                    HtmlText.setHtmlText(this.messageView, text);
                } else {
                    // Pending needs no colored word, so plain setText is used instead of HTML.
                    this.messageView.setText(this.activity.getApplicationContext().getString(R.string.carpooling_notif_driver_passenger_is_pending, date));
                }
            } else {
                // The viewer is a passenger, so the row shows the trip's driver.
                BaseUser u = this.notification.getTrip().getUser();
                this.nameView.setText(DrawableUtils.formatDisplayName(DrawableUtils.getTextOrDefault(this.activity, u.getFirstName(), "")));
                ImageLoader.loadDefaultUserImage(activity, this.avatarView, u.getImage());

                if (notification.isDiscarded()) {
                    // The passenger side says "rejected" where the driver side said "canceled",
                    // and it uses the passenger-facing message template.
                    String coloredText = HtmlText.colorText(this.activity.getApplicationContext().getString(R.string.carpooling_notif_rejected), Integer.toHexString(this.activity.getResources().getColor(R.color.textColorDark)));

                    String text = this.activity.getApplicationContext().getString(R.string.carpooling_notif_passenger_driver_has_responded, coloredText, date);
                    HtmlText.setHtmlText(this.messageView, text);
                } else if (notification.isApproved()) {
                    String coloredText = HtmlText.colorText(this.activity.getApplicationContext().getString(R.string.carpooling_notif_approved), CGApplication.getInstance().getColorScheme().getPrimaryColor());
                    String text = this.activity.getApplicationContext().getString(R.string.carpooling_notif_passenger_driver_has_responded, coloredText, date);
                    HtmlText.setHtmlText(this.messageView, text);
                } else {
                    this.messageView.setText(this.activity.getApplicationContext().getString(R.string.carpooling_notif_passenger_driver_is_pending, date));
                }
            }
        }
    }
}
