/*
 * Lists confirmed carpooling passengers, one row per reservation, showing the routine owner's name
 * and avatar, with buttons to message that user or cancel. The adapter passes its activity and
 * completion listener to every holder it creates. Each holder wires its buttons once in the
 * constructor and reads the reservation stored by bind at click time, so recycled rows act on the
 * reservation they currently show. Cancelling goes through CarpoolingActions.acceptPassenger with
 * the flag true, and the adapter's listener is forwarded to that call.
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
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class CarpoolingConfirmedAdapter extends RecyclerView.Adapter<CarpoolingConfirmedAdapter.CarpoolingConfirmedViewHolder> {
    private BaseActivity activity;
    private CompletionListener listener;
    private List<CarPoolingReservation> items;

    /**
     * One listener is shared by every row, so any row's cancel action reports to the same place.
     */
    public CarpoolingConfirmedAdapter(BaseActivity activity, CompletionListener completionListener, List<CarPoolingReservation> items) {
        this.activity = activity;
        this.listener = completionListener;
        this.items = items;
    }

    @Override
    public CarpoolingConfirmedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_user_confirmed, parent, false);
        return new CarpoolingConfirmedViewHolder(view, activity, listener);
    }

    @Override
    public void onBindViewHolder(CarpoolingConfirmedViewHolder holder, int position) {
        // The position is bounded by getItemCount, which reads the same list.
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Row holder for one confirmed reservation. Its click handlers depend on item having been set
     * by bind before any tap.
     */
    public static class CarpoolingConfirmedViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout messageLayout, cancelLayout;
        private TextView nameView;
        private ImageView messageIcon;
        private CircleImageView avatarView;

        private CarPoolingReservation item;
        private BaseActivity activity;
        private CompletionListener listener;

        public CarpoolingConfirmedViewHolder(View itemView, BaseActivity activity, CompletionListener completionListener) {
            super(itemView);

            this.activity = activity;
            this.listener = completionListener;

            LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.ly_main);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.messageLayout = (LinearLayout) itemView.findViewById(R.id.ly_message);
            this.cancelLayout = (LinearLayout) itemView.findViewById(R.id.ly_cancel);
            this.messageIcon = (ImageView) itemView.findViewById(R.id.iv_message);
            this.avatarView = (CircleImageView) itemView.findViewById(R.id.iv_ranking_user);

            // Font, tint and listeners all use view fields, so they must run after the lookups
            // above.
            applyNameFont();
            tintMessageIcon();
            setupClickListeners();
        }

        private void tintMessageIcon() {
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on any other format, so the scheme's primary color must be
            // in one of those forms.
            ViewStyler.tintImages(Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor()), this.messageIcon);
        }

        private void applyNameFont() {
            this.nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
        }

        private void setupClickListeners() {
            this.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                    // The chat opens with the routine's owner, the same user whose name and avatar
                    // the row shows.
                    intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item.getRoutine().getUser());
                    activity.startActivity(intent);
                }
            });

            this.cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel is the acceptPassenger call with the flag set to true, and the result
                    // goes back through the shared listener.
                    CarpoolingActions.acceptPassenger(activity, item, true, listener);
                }
            });
        }

        public void bind(CarPoolingReservation item) {
            this.item = item;

            // Name and avatar are reset on every bind, so a recycled row never keeps the previous
            // user's data.
            BaseUser u = this.item.getRoutine().getUser();
            this.nameView.setText(DrawableUtils.formatDisplayName(DrawableUtils.getTextOrDefault(this.activity, u.getFirstName(), "")));
            ImageLoader.loadDefaultUserImage(activity, this.avatarView, u.getImage());
        }
    }
}
