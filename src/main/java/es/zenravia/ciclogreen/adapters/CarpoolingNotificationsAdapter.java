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
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * Adapter for a RecyclerView that shows carpooling notifications, from either the trip owner's
 * side or the routine owner's side.
 */
public class CarpoolingNotificationsAdapter extends RecyclerView.Adapter<CarpoolingNotificationsAdapter.CarpoolingNotificationViewHolder> {

    /**
     * Elementos a mostrar en el RecyclerView
     */
    private List<CarPoolingReservation> notifications;

    /**
     * Actividad principal
     */
    private BaseActivity activity;

    /**
     * Constructor de la clase
     *
     * @param activity Actividad principal
     * @param notifications  Notificaciones de carpooling a mostrar
     */
    public CarpoolingNotificationsAdapter(BaseActivity activity, List<CarPoolingReservation> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    /**
     * Pasa los datos necesarios a cada uno de los elementos del RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @param holder   Elemento del RecyclerView
     * @param position Posición del elemento en la lista
     */
    @Override
    public void onBindViewHolder(CarpoolingNotificationViewHolder holder, int position) {
        CarPoolingReservation item = notifications.get(position);
        holder.bind(item);
    }

    /**
     * Crea la vista de cada uno de los elementos del RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @param parent   Padre del elemento
     * @param viewType Tipo de vista
     * @return La vista del elemento
     */
    @Override
    public CarpoolingNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_user_notifications, parent, false);
        view.getContext();
        return new CarpoolingNotificationViewHolder(view, activity);
    }

    /**
     * Indica el número de elementos a mostrar en el RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @return Número de elementos a mostrar
     */
    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Contiene los elementos comunes a cada uno de los elementos del RecyclerView.
     * Se encarga de mostrar correctamente toda información del elemento.
     */
    public static class CarpoolingNotificationViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root layout of the row; it receives the click that opens the trip or routine.
         */
        private LinearLayout container;

        /**
         * Fotografía del usuario de la rutina
         */
        private CircleImageView avatar;

        /**
         * Nombre del usuario de la rutina
         */
        private TextView nameText;

        /**
         * Status message, shown as HTML when the request was approved or discarded.
         */
        private TextView messageText;

        /**
         * Shows the item's update value as it comes, without formatting.
         */
        private TextView dateText;

        /**
         * Elemento a mostrar en el RecyclerView
         */
        private CarPoolingReservation match;

        /**
         * Actividad principal
         */
        private BaseActivity activity;

        /**
         * Constructor de la clase
         *
         * @param itemView Vista a mostrar
         * @param activity Actividad principal
         */
        public CarpoolingNotificationViewHolder(View itemView, BaseActivity activity) {
            super(itemView);
            this.activity = activity;

            container = (LinearLayout) itemView.findViewById(R.id.ly_main);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            messageText = (TextView) itemView.findViewById(R.id.tv_message);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_ranking_user);

            applyFonts();
            applyIconTint();
            setClickListener();
        }

        /**
         * Left empty, so the constructor keeps the same step order as the other holders.
         */
        private void applyIconTint() {}

        private void applyFonts() {
            nameText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            messageText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            dateText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        /**
         * Al pulsar en la notificación se abre la información del viaje o de la rutina
         * correspondiente
         */
        private void setClickListener() {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same test as in bind: if the current user owns the trip, the trip is opened,
                    // otherwise the routine. Both ids must be non-null.
                    if (match.getTrip().getUser().getId().equals(CGApplication.getInstance().getCurrentUser().getId())) {
                        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO");
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", match.getTrip());
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", match.getDate());
                        activity.startActivity(intent);
                    } else {
                        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MY_ROUTINE_INFO");
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", match.getRoutine());
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", match.getDate());
                        activity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Almacena los datos del elemento y los muestra por la pantalla
         *
         * @param item    Datos del elemento
         */
        public void bind(CarPoolingReservation item) {
            match = item;

            // Converts a date in yyyy-MM-dd format to dd MMM yyyy for the messages. Only the date
            // part is read.
            String date = DateUtils.formatDate(DateUtils.parseWithFormat(item.getDate(), "yyyy-MM-dd"), "dd MMM yyyy");

            dateText.setText(item.getUpdatedAt());

            // Decides whose name and photo appear. The trip owner sees the routine's user, and
            // anyone else sees the trip's user.
            if (item.getTrip().getUser().getId().equals(CGApplication.getInstance().getCurrentUser().getId())) {
                BaseUser user = item.getRoutine().getUser();
                nameText.setText(DrawableUtils.capitalize(DrawableUtils.getUserFullName(activity, user.getFirstName(), "")));
                ImageLoader.loadDefaultUserImage(activity, avatar, user.getImage());

                if (item.isApproved()) {
                    // The status word is coloured with the company primary colour. It goes into
                    // the message as the first argument, with the date as the second.
                    String status = FontUtils.HtmlText.colorText(activity.getApplicationContext().getString(R.string.carpooling_notif_approved), CGApplication.getInstance().getStyle().getColorPrimary());
                    String formatedMessage = activity.getApplicationContext().getString(R.string.carpooling_notif_driver_offer_seats_passenger_case_responded,status, date);
                    FontUtils.HtmlText.setHtmlText(messageText, formatedMessage);
                } else if (item.isDiscarded()) {
                    // Integer.toHexString gives the ARGB value as hex digits with no leading '#';
                    // for example 0xFF333333 becomes "ff333333".
                    String status = FontUtils.HtmlText.colorText(activity.getApplicationContext().getString(R.string.carpooling_notif_canceled), Integer.toHexString(activity.getResources().getColor(R.color.textColorDark)));
                    String formatedMessage = activity.getApplicationContext().getString(R.string.carpooling_notif_driver_offer_seats_passenger_case_responded,status, date);
                    FontUtils.HtmlText.setHtmlText(messageText, formatedMessage);
                } else {
                    // A pending request has no coloured status, so plain text is enough.
                    messageText.setText(activity.getApplicationContext().getString(R.string.carpooling_notif_driver_offer_seats_passenger_case, date));
                }
            } else {
                BaseUser user = item.getTrip().getUser();
                nameText.setText(DrawableUtils.capitalize(DrawableUtils.getUserFullName(activity, user.getFirstName(), "")));
                ImageLoader.loadDefaultUserImage(activity, avatar, user.getImage());

                if (item.isApproved()) {
                    String status = FontUtils.HtmlText.colorText(activity.getApplicationContext().getString(R.string.carpooling_notif_approved), CGApplication.getInstance().getStyle().getColorPrimary());
                    String formatedMessage = activity.getApplicationContext().getString(R.string.carpooling_notif_driver_offer_seats_responded,status, date);
                    FontUtils.HtmlText.setHtmlText(messageText, formatedMessage);
                } else if (item.isDiscarded()) {
                    String status = FontUtils.HtmlText.colorText(activity.getApplicationContext().getString(R.string.carpooling_notif_canceled), Integer.toHexString(activity.getResources().getColor(R.color.textColorDark)));
                    String formatedMessage = activity.getApplicationContext().getString(R.string.carpooling_notif_driver_offer_seats_responded,status, date);
                    FontUtils.HtmlText.setHtmlText(messageText, formatedMessage);
                } else {
                    // The other side's pending message uses the non-responded string with the date
                    // only.
                    messageText.setText(activity.getApplicationContext().getString(R.string.carpooling_notif_driver_offer_seats, date));
                }
            }
        }
    }
}
