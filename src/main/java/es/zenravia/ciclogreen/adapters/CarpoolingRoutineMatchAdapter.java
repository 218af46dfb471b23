package es.zenravia.ciclogreen.adapters;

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
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.helpers.CarpoolingSeatBinder;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingMatchesFragment;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Adaptador para usar un RecyclerView para mostrar las peticiones del smartmatching
 */
public class CarpoolingRoutineMatchAdapter extends RecyclerView.Adapter<CarpoolingRoutineMatchAdapter.CarpoolingRoutineMatchViewHolder> {

    /**
     * Elementos a mostrar en el RecyclerView
     */
    private List<CarPoolingReservation> matches;

    /**
     * Actividad principal
     */
    private BaseActivity activity;

    /**
     * Rutina de carpooling del usuario
     */
    private CarPooling routine;

    /**
     * Fragmento encargado de gestionar las acciones sobre las peticiones
     */
    private CarpoolingMatchesFragment actions;

    /**
     * Constructor de la clase
     *
     * @param activity Actividad principal
     * @param actions  Fragmento encargado de gestionar las acciones sobre las peticiones
     * @param routine  Rutina de carpooling del usuario
     * @param matches  Elementos a mostrar en el RecyclerView
     */
    public CarpoolingRoutineMatchAdapter(BaseActivity activity, CarpoolingMatchesFragment actions, CarPooling routine, List<CarPoolingReservation> matches) {
        this.activity = activity;
        this.actions = actions;
        this.routine = routine;
        this.matches = matches;
    }

    /**
     * Pasa los datos necesarios a cada uno de los elementos del RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @param holder   Elemento del RecyclerView
     * @param position Posición del elemento en la lista
     */
    @Override
    public void onBindViewHolder(CarpoolingRoutineMatchViewHolder holder, int position) {
        CarPoolingReservation item = matches.get(position);
        // last is true only for the final position. For example, with 3 matches only position 2
        // gets true.
        holder.bind(item, routine, position == (matches.size() - 1));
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
    public CarpoolingRoutineMatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_routine_match, parent, false);
        view.getContext();
        // The holder receives the adapter's activity, not the parent's context, for fonts, images
        // and actions.
        return new CarpoolingRoutineMatchViewHolder(view, activity, actions);
    }

    /**
     * Indica el número de elementos a mostrar en el RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @return Número de elementos a mostrar
     */
    @Override
    public int getItemCount() {
        return matches.size();
    }

    /**
     * Contiene los elementos comunes a cada uno de los elementos del RecyclerView.
     * Se encarga de mostrar correctamente toda información del elemento.
     */
    static class CarpoolingRoutineMatchViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fotografía del usuario de la rutina
         */
        private ImageView userImage;

        /**
         * Icono que representa que el usuario de la rutina es conductor o acompañante
         */
        private ImageView typeIcon;

        /**
         * Nombre del usuario de la rutina
         */
        private TextView nameText;

        /**
         * Compañía del usuario de la rutina
         */
        private TextView companyText;

        /**
         * Layout donde se muestra el número de plazas del vehículo del usuario (solo en el caso de
         * conductores)
         */
        private LinearLayout seatsLayout;

        /**
         * Número de plazas del vehículo del usuario
         */
        private TextView seatsText;

        /**
         * Etiqueta "Desde" (texto fijo que indica la siguiente información)
         */
        private TextView departureLabel;

        /**
         * Municipio de salida del usuario
         */
        private TextView departureAddressText;

        /**
         * Etiqueta "Hasta" (texto fijo que indica la siguiente información)
         */
        private TextView destinyLabel;

        /**
         * Municipio de destino del usuario
         */
        private TextView destinyAddressText;

        /**
         * Etiqueta "Partida" (texto fijo que indica la siguiente información)
         */
        private TextView departureTimeLabel;

        /**
         * Hora de salida de la rutina
         */
        private TextView departureTimeText;

        /**
         * Layout que contiene las acciones que se puede realizar con la rutina
         */
        private LinearLayout actionLayout;

        /**
         * Etiqueta de la acción que se puede realizar con la rutina
         */
        private TextView actionLabel;

        /**
         * Rutina coincidente con la del usuario
         */
        private CarPooling matchRoutine;

        /**
         * Rutina del usuario
         */
        private CarPooling currentRoutine;

        /**
         * Día en el que se desea viajar
         */
        private Date departureDate;

        /**
         * Actividad principal
         */
        private BaseActivity activity;

        /**
         * Fragmento encargado de gestionar las acciones sobre las peticiones
         */
        private CarpoolingMatchesFragment actions;

        /**
         * Constructor de la clase
         *
         * @param itemView Vista a mostrar
         * @param activity Actividad principal
         * @param actions  Fragmento encargado de gestionar las acciones sobre las peticiones
         */
        public CarpoolingRoutineMatchViewHolder(View itemView, BaseActivity activity, CarpoolingMatchesFragment actions) {
            super(itemView);
            this.activity = activity;
            this.actions = actions;

            LinearLayout userContent = (LinearLayout) itemView.findViewById(R.id.ly_user_content);
            userImage = (ImageView) itemView.findViewById(R.id.iv_user);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            companyText = (TextView) itemView.findViewById(R.id.tv_company_name);
            seatsLayout = (LinearLayout) itemView.findViewById(R.id.ly_carseats);
            seatsText = (TextView) itemView.findViewById(R.id.tv_carseats);
            ImageView carseatsIcon = (ImageView) itemView.findViewById(R.id.iv_carseats);
            departureLabel = (TextView) itemView.findViewById(R.id.lbl_departure_address);
            departureAddressText = (TextView) itemView.findViewById(R.id.tv_departure_address);
            destinyLabel = (TextView) itemView.findViewById(R.id.lbl_destiny_address);
            destinyAddressText = (TextView) itemView.findViewById(R.id.tv_destiny_address);
            departureTimeLabel = (TextView) itemView.findViewById(R.id.lbl_departure_time);
            departureTimeText = (TextView) itemView.findViewById(R.id.tv_departure_time);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.ly_action);
            actionLabel = (TextView) itemView.findViewById(R.id.lbl_action);

            applyFonts();
            applyIconTint();
            // Fonts, tint and the click listener are set once per holder, since RecyclerView
            // reuses holders for other rows.
            setActionClick();
        }

        /**
         * Se encarga de estilizar las imágenes del elemento.
         * Aplica el color principal de la empresa a las imágenes.
         */
        private void applyIconTint() {
            // The style colour must be parseable by Color.parseColor, otherwise creating the
            // holder throws.
            int colorPrimary = Color.parseColor(CGApplication.getInstance().getStyle().getColorPrimary());

            ViewStyler.tintImages(colorPrimary, typeIcon);
        }

        private void applyFonts() {
            nameText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            companyText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            seatsText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            // Fixed labels use the regular font and their values use semibold.
            FontUtils.HtmlText.applyTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()), Arrays.asList(departureLabel, destinyLabel, departureTimeLabel));
            FontUtils.HtmlText.applyTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()), Arrays.asList(departureAddressText, destinyAddressText, departureTimeText));
        }

        /**
         * Al pulsar en la acción se valida y envía la petición de match
         */
        private void setActionClick() {
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fields at click time, so the click always acts on the item from
                    // the most recent bind.
                    CarpoolingActions.dispatchValidation(activity, currentRoutine, matchRoutine, departureDate, actions);
                }
            });
        }

        /**
         * Almacena los datos del elemento y los muestra por la pantalla
         *
         * @param item    Datos del elemento
         * @param routine Rutina de carpooling del usuario
         * @param last    Indica si el elemento es el último o no
         */
        public void bind(CarPoolingReservation item, CarPooling routine, boolean last) {
            // These fields are stored first because the click listener and the binders below read
            // them.
            this.currentRoutine = routine;
            this.matchRoutine = item.getRoutine();
            // The request date string is parsed here; the result is passed to both validation and
            // the seat action.
            this.departureDate = DateUtils.parseDate(item.getDate());

            // The matched routine and its user must be non-null, or binding throws.
            BaseUser user = matchRoutine.getUser();

            ImageLoader.loadDefaultUserImage(activity, userImage, user.getImage());
            nameText.setText(DrawableUtils.getUserFullName(activity, user.getFirstName(), user.getLastName()));

            // Binding is delegated to helpers, so every visible field is reset on each bind of a
            // recycled holder.
            CarpoolingViewBinder.bindUserTypeIcon(matchRoutine, typeIcon);
            CarpoolingViewBinder.bindRouteSummary(matchRoutine, departureTimeText);
            CarpoolingViewBinder.bindDistances(activity, matchRoutine, this.currentRoutine, departureAddressText, destinyAddressText);

            //Ocultamos la información de plazas disponibles
            seatsLayout.setVisibility(View.GONE);

            //Acciones que se puede realizar con la petición
            CarpoolingSeatBinder.bindSeatAction(activity, this.currentRoutine, matchRoutine, this.departureDate, actionLayout, actionLabel);
        }
    }
}
