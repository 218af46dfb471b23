/*
 * Lists seat reservations as rows with the driver's name and avatar and three buttons: message,
 * accept and refuse. Each view holder wires its buttons once, when its view is inflated. The click
 * handlers read the reservation stored by the latest bind, so a recycled row always acts on the
 * reservation it currently shows. The row layout comes from getLayout, which subclasses override
 * to change the row while keeping the same holder and actions.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolSeatActions;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * Drivers' seat offers on one of my routines, one row per prereservation with the driver, a
 * message button and accept and refuse buttons answered through CarpoolSeatActions.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final CircleImageView avatarView;
        private final BaseActivity activity;
        /**
         * Set by bind and read by all three click handlers, so it is always the reservation of the
         * position this holder shows now.
         */
        private CarPoolingReservation offer;

        public OfferViewHolder(View itemView, final BaseActivity activity, final CompletionListener listener) {
            super(itemView);
            this.activity = activity;
            // Every id looked up here must exist in the inflated layout, subclass layouts
            // included, because the results are used without null checks.
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_ranking_user);
            LinearLayout messageLayout = (LinearLayout) itemView.findViewById(R.id.ly_message);
            LinearLayout approveLayout = (LinearLayout) itemView.findViewById(R.id.ly_approve);
            LinearLayout cancelLayout = (LinearLayout) itemView.findViewById(R.id.ly_cancel);
            ImageView messageIcon = (ImageView) itemView.findViewById(R.id.iv_message);
            ImageView approveIcon = (ImageView) itemView.findViewById(R.id.iv_approve);

            // The font is loaded by its asset path each time a holder is made.
            nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            // The primary color comes as a string from the app's color scheme and is parsed here;
            // Color.parseColor throws IllegalArgumentException on a string it cannot read.
            ViewStyler.tintImages(Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor()), messageIcon);
            ViewStyler.applyCirclePrimaryIcon(approveLayout, approveIcon);

            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat screen with the driver of the bound reservation's trip passed
                    // as the other user.
                    Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                    intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", offer.getTrip().getUser());
                    activity.startActivity(intent);
                }
            });
            // respondToOffer's flag is true to refuse and false to accept
            approveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepts the bound offer, handing the adapter's listener on to
                    // respondToOffer.
                    CarpoolSeatActions.respondToOffer(activity, offer, false, listener);
                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refuses the bound offer with the same listener.
                    CarpoolSeatActions.respondToOffer(activity, offer, true, listener);
                }
            });
        }

        public void bind(CarPoolingReservation offer) {
            this.offer = offer;
            BaseUser driver = offer.getTrip().getUser();
            // The first name passes through getTextOrDefault with "" as its fallback, then through
            // formatDisplayName.
            nameView.setText(DrawableUtils.formatDisplayName(DrawableUtils.getTextOrDefault(activity, driver.getFirstName(), "")));
            ImageLoader.loadDefaultUserImage(activity, avatarView, driver.getImage());
        }
    }

    private final BaseActivity activity;
    private final CompletionListener listener;
    private final List<CarPoolingReservation> items;

    public OfferAdapter(BaseActivity activity, CompletionListener listener, List<CarPoolingReservation> items) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
    }

    /**
     * RequestAdapter overrides this, and the layout returned must carry every id the holder looks
     * up.
     */
    protected int getLayout() {
        return R.layout.item_carpooling_user_request;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        // Every holder gets the same activity and listener, so all rows report to one listener.
        return new OfferViewHolder(view, activity, listener);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
