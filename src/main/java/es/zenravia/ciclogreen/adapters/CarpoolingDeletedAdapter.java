/*
 * Lists carpooling requests as rows showing the routine owner's name and avatar, with three
 * actions: message, approve and cancel. The adapter hands its activity and completion listener to
 * each holder. The holder wires all three buttons once and reads the reservation stored by bind
 * when tapped. Approve and cancel both call CarpoolingActions.acceptPassenger on that reservation,
 * with the flag false for approve and true for cancel, and pass the shared listener so the host
 * can react to the result.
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

public class CarpoolingDeletedAdapter extends RecyclerView.Adapter<CarpoolingDeletedAdapter.CarpoolingDeletedViewHolder> {
    private BaseActivity activity;
    private CompletionListener listener;
    private List<CarPoolingReservation> items;

    /**
     * The listener and the list are kept as given, and every holder created later receives the
     * same listener.
     */
    public CarpoolingDeletedAdapter(BaseActivity activity, CompletionListener completionListener, List<CarPoolingReservation> items) {
        this.activity = activity;
        this.listener = completionListener;
        this.items = items;
    }

    @Override
    public CarpoolingDeletedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so layout params resolve, and false leaves attaching the row to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_user_request_deleted, parent, false);
        return new CarpoolingDeletedViewHolder(view, activity, listener);
    }

    @Override
    public void onBindViewHolder(CarpoolingDeletedViewHolder holder, int position) {
        // The position comes from RecyclerView and stays below getItemCount, which reads this same
        // list.
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds one request row's views and the reservation last bound to it, which all three click
     * handlers read.
     */
    public static class CarpoolingDeletedViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout messageLayout, approveLayout, cancelLayout;
        private ImageView messageIcon, approveIcon;
        private TextView nameView;
        private CircleImageView avatarView;
        private CarPoolingReservation item;
        private BaseActivity activity;
        private CompletionListener listener;

        public CarpoolingDeletedViewHolder(View itemView, BaseActivity activity, CompletionListener completionListener) {
            super(itemView);

            this.activity = activity;
            this.listener = completionListener;

            LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.ly_main);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.messageLayout = (LinearLayout) itemView.findViewById(R.id.ly_message);
            this.approveLayout = (LinearLayout) itemView.findViewById(R.id.ly_approve);
            this.cancelLayout = (LinearLayout) itemView.findViewById(R.id.ly_cancel);
            this.messageIcon = (ImageView) itemView.findViewById(R.id.iv_message);
            this.approveIcon = (ImageView) itemView.findViewById(R.id.iv_approve);
            this.avatarView = (CircleImageView) itemView.findViewById(R.id.iv_ranking_user);

            // The lookups above must finish first, because these helpers use the view fields.
            applyNameFont();
            applyIconTints();
            setupClickListeners();
        }

        private void applyIconTints() {
            // The primary color string goes through Color.parseColor, which throws if it is not
            // "#RRGGBB" or "#AARRGGBB".
            ViewStyler.tintImages(Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor()), this.messageIcon);
            // The approve button gets the primary circle style on both its layout and icon, while
            // the message icon is only tinted.
            ViewStyler.applyCirclePrimaryIcon(this.approveLayout, this.approveIcon);
        }

        private void applyNameFont() {
            this.nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
        }

        private void setupClickListeners() {
            this.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                    // The chat target is the routine's owner, matching the user named in the row.
                    intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item.getRoutine().getUser());
                    activity.startActivity(intent);
                }
            });

            this.approveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Approve uses the flag false. The call is otherwise identical to cancel
                    // below.
                    CarpoolingActions.acceptPassenger(activity, item, false, listener);
                }
            });

            this.cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel uses the flag true on the same reservation and listener.
                    CarpoolingActions.acceptPassenger(activity, item, true, listener);
                }
            });
        }

        public void bind(CarPoolingReservation item) {
            this.item = item;

            // The name, with "" as the fallback for a missing first name, and the avatar are
            // rewritten on every bind, so recycled rows show the current user.
            BaseUser u = this.item.getRoutine().getUser();
            this.nameView.setText(DrawableUtils.formatDisplayName(DrawableUtils.getTextOrDefault(this.activity, u.getFirstName(), "")));
            ImageLoader.loadDefaultUserImage(activity, this.avatarView, u.getImage());
        }
    }
}
