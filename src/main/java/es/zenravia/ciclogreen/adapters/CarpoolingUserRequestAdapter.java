/*
 * Lists seat requests on a carpooling trip, one row per CarPoolingReservation, showing the
 * passenger's name and avatar. Each row has buttons to message the passenger, approve the request
 * or cancel it. The adapter hands its activity and CompletionListener to each ViewHolder. The
 * holder wires its listeners once, and bind stores the request those listeners read when tapped.
 * The approve and cancel buttons both call CarpoolingActions.acceptPassenger with the same
 * listener, passing false and true respectively as the flag.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class CarpoolingUserRequestAdapter extends RecyclerView.Adapter<CarpoolingUserRequestAdapter.ViewHolder> {

    /* ViewHolder para el adaptador */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout messageLayout;
        private LinearLayout approveLayout;
        private LinearLayout cancelLayout;
        private ImageView messageIcon;
        private TextView nameView;
        private CircleImageView avatarView;
        private ImageView approveIcon;
        private BaseActivity activity;
        /**
         * Forwarded to CarpoolingActions.acceptPassenger from both the approve tap and the cancel
         * tap.
         */
        private CompletionListener callback;
        /**
         * Set by bind and read by all three listeners at click time, so it always matches the row
         * on screen.
         */
        private CarPoolingReservation request;

        /**
         * Activity must be assigned before applyFonts, which uses it to reach the application
         * context. The views must be found before any of the three setup calls.
         */
        public ViewHolder(View itemView, BaseActivity activity, CompletionListener callback) {

            super(itemView);

            this.activity = activity;
            this.callback = callback;

            // Obtener referencias sobre los elementos de la vista
            LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.ly_main);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.ly_message);
            approveLayout = (LinearLayout) itemView.findViewById(R.id.ly_approve);
            cancelLayout = (LinearLayout) itemView.findViewById(R.id.ly_cancel);
            messageIcon = (ImageView) itemView.findViewById(R.id.iv_message);
            approveIcon = (ImageView) itemView.findViewById(R.id.iv_approve);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_ranking_user);

            // Aplicar fuentes
            applyFonts();

            // Aplicar colores
            applyColors();

            // Escuchar eventos
            setListeners();
        }

        private void applyColors() {

            // Throws IllegalArgumentException if the configured primary color string cannot be
            // parsed.
            int primaryColor = Color.parseColor(CGApplication.getInstance().getConfiguration().getPrimaryColor());
            ViewStyler.tintImages(primaryColor, messageIcon);
            // The approve button is styled as a primary-colored circle around its icon, while the
            // message icon is only tinted.
            ViewStyler.applyCirclePrimaryIcon(approveLayout, approveIcon);
        }

        private void applyFonts() {

            Typeface mediumTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext());
            nameView.setTypeface(mediumTypeface);
        }

        private void setListeners() {

            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the chat screen for the passenger's user, passed under the shared item
                    // extra key. This needs bind to have set request beforehand.
                    Intent messageIntent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                    messageIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", request.getPassenger().getUser());
                    activity.startActivity(messageIntent);
                }
            });

            approveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Approving passes false as the flag to acceptPassenger.
                    CarpoolingActions.acceptPassenger(activity, request, false, callback);
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling goes through the same action as approving, only with the flag set
                    // to true.
                    CarpoolingActions.acceptPassenger(activity, request, true, callback);
                }
            });
        }

        /**
         * Actualizar la vista con los datos del usuario
         *
         * @param request Petición de plaza en coche compartido
         */
        public void bind(CarPoolingReservation request) {

            this.request = request;
            // Reaches the user through the passenger, so a request without a passenger or user
            // fails here.
            BaseUser user = request.getPassenger().getUser();

            // Configurar nombre del usuario
            String name = DrawableUtils.formatName(DrawableUtils.getFullName(activity, user.getName(), ""));
            nameView.setText(name);


            // Obtener imagen de perfil del usuario
            ImageLoader.loadDefaultUserImage(activity, avatarView, user.getImage());
        }
    }

    private BaseActivity activity;
    private CompletionListener callback;
    private List<CarPoolingReservation> requests;

    /**
     * Constructor
     *
     * @param activity Actividad
     * @param callback Callback a implementar
     * @param requests Lista con las solicitudes
     */
    public CarpoolingUserRequestAdapter(BaseActivity activity, CompletionListener callback, List<CarPoolingReservation> requests) {
        this.activity = activity;
        this.callback = callback;
        // Stored by reference; changes the caller makes to this list are visible to getItemCount
        // and onBindViewHolder.
        this.requests = requests;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The position indexes directly into the request list.
        holder.bind(requests.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_user_request, parent, false);
        Context context = view.getContext();

        // Every holder shares the adapter's activity and listener.
        return new ViewHolder(view, activity, callback);
    }

    @Override
    public int getItemCount() {
        // Throws if the request list is null.
        return this.requests.size();
    }
}
