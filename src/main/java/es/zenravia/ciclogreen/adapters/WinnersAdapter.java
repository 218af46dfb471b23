/*
 * Lists challenge winners, one row per BaseUser with a name, an avatar and a separator, and opens
 * the tapped user's social profile. onCreateViewHolder records the Context of the row it inflates,
 * and onBindViewHolder passes that Context to bind for image loading. This relies on RecyclerView
 * creating a holder before it binds one. Each row hides its action button when it shows the
 * logged-in user, and the separator is hidden under the last row.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.List;

public class WinnersAdapter extends RecyclerView.Adapter<WinnersAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CircleImageView avatarView;
        private LinearLayout actionLayout;
        private LinearLayout separatorLayout;
        private BaseUser winner;
        /**
         * Used for fonts, names and navigation; image loading uses the context passed to bind
         * instead.
         */
        private Activity activity;

        public ViewHolder(View itemView, Activity activity) {

            super(itemView);

            // Obtener vistas
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_user);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.ly_action);
            separatorLayout = (LinearLayout) itemView.findViewById(R.id.ly_separator);

            // Assigned after the view lookups but before applyFonts, which needs it for the
            // application context.
            this.activity = activity;

            applyFonts();
            emptyHook();

            itemView.setOnClickListener(this);
        }

        /**
         * Aplicar fuentes oficiales
         */
        private void applyFonts() {

            // Nombre
            Typeface regularTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext());
            nameView.setTypeface(regularTypeface);
        }

        public void bind(Context context, BaseUser user, boolean lastElement) {

            // Kept so that onClick can copy fields from the winner in this row.
            this.winner = user;

            // Obtener nombre del usuario
            String name = DrawableUtils.getFullName(activity, user.getFirstName(), user.getLastName());
            name = DrawableUtils.formatName(name);
            nameView.setText(name);

            // Obtener imagen
            ImageLoader.loadDefaultUserImage(context, avatarView, user.getImage());

            emptyHook();

            // Si el usuario es el mismo, ocultaremos el botón de acción
            String myUserId = CGApplication.getInstance().getUser().getUuid();
            int actionStatus = user.getUuid().equals(myUserId) ? View.GONE : View.VISIBLE;
            actionLayout.setVisibility(actionStatus);

            // Hides the divider only under the final row, so the list does not end with a line.
            separatorLayout.setVisibility(lastElement ? View.GONE : View.VISIBLE);
        }

        /**
         * Sends a new BaseUser carrying only the uuid, first name and image, so the last name is
         * not passed to the social screen.
         */
        @Override
        public void onClick(View view) {

            // Mostrar detalle del usuario
            BaseUser user = new BaseUser();
            user.setUuid(winner.getUuid());
            user.setFirstName(winner.getFirstName());
            user.setImage(winner.getImage());
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_USER_SOCIAL");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", user);
            activity.startActivity(intent);
        }

        private void emptyHook() {

        }
    }

    private Activity activity;
    private List<BaseUser> winners;
    /**
     * Overwritten by each onCreateViewHolder and read by onBindViewHolder, so it is set once the
     * first row has been inflated.
     */
    private Context context;

    public WinnersAdapter(Activity activity, List<BaseUser> winners) {
        this.activity = activity;
        this.winners = winners;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        BaseUser winner = this.winners.get(position);
        // With three winners, only position 2 gets true, which hides its separator.
        boolean lastElement = position == (this.winners.size() - 1);
        holder.bind(context, winner, lastElement);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners, parent, false);
        // Stores the inflated view's context for later binds.
        this.context = view.getContext();

        return new ViewHolder(view, activity);
    }

    @Override
    public int getItemCount() {
        return this.winners.size();
    }
}
