/*
 * Shows a list of carpooling routines as cards, one per CarPooling entry, and sends taps on each
 * card back to a CarpoolingRoutinesFragment. The adapter holds the list together with an activity,
 * the fragment and a date, and passes the last three to every ViewHolder it creates. Each
 * ViewHolder looks up its views and applies fonts, colors and click listeners once, at creation.
 * After that, bind fills the card for whichever routine the holder currently shows. The click
 * handlers read the routine field that bind last stored, so a tap acts on the routine the card is
 * displaying, even after RecyclerView recycles the holder.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingRoutinesFragment;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CarpoolingTripAdapter extends RecyclerView.Adapter<CarpoolingTripAdapter.ViewHolder> {

    /* ViewHolder para el adaptador */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView departureAddressView;
        private TextView destinyAddressView;
        private TextView departureTimeLabel;
        private TextView departureTimeView;
        private TextView carseatsView;
        private TextView actionLabel;
        private ImageView typeIcon;
        private ImageView carseatsIcon;
        private ImageView driverIcon;
        private ImageView relatedType1Icon;
        private ImageView relatedType2Icon;
        private LinearLayout contentLayout;
        private LinearLayout driverLayout;
        private LinearLayout carseatsLayout;
        private LinearLayout moreLayout;
        private LinearLayout actionLayout;
        private LinearLayout relatedLayout;
        private LinearLayout relatedType1Layout;
        private LinearLayout relatedType2Layout;
        private BaseActivity activity;
        /**
         * Receives the open, search and options requests fired by the card's click listeners.
         */
        private CarpoolingRoutinesFragment callback;
        /**
         * The routine currently shown. It stays null until the first bind and is replaced on every
         * rebind, and all three listeners read it at click time.
         */
        private CarPooling routine;
        /**
         * Passed unchanged to bindCompletedStatus and bindMatchStatus along with the routine when
         * the action button is configured.
         */
        private Date date;

        /**
         * The views must be looked up before applyFonts, applyColors and setListeners run, because
         * those three dereference the view fields. Calling them earlier would throw a
         * NullPointerException.
         */
        public ViewHolder(View itemView, BaseActivity activity, CarpoolingRoutinesFragment callback, Date date) {

            super(itemView);

            this.callback = callback;
            this.activity = activity;
            this.date = date;

            // Obtener referencias sobre los elementos de la vista
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ly_user_content);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            departureAddressView = (TextView) itemView.findViewById(R.id.tv_departure_address);
            destinyAddressView = (TextView) itemView.findViewById(R.id.tv_destiny_address);
            departureTimeLabel = (TextView) itemView.findViewById(R.id.lbl_departure_time);
            departureTimeView = (TextView) itemView.findViewById(R.id.tv_departure_time);
            relatedLayout = (LinearLayout) itemView.findViewById(R.id.ly_user_related);
            RelativeLayout relatedType1 = (RelativeLayout) itemView.findViewById(R.id.rl_user_related_1);
            RelativeLayout relatedType2 = (RelativeLayout) itemView.findViewById(R.id.rl_user_related_2);
            RelativeLayout relatedMore = (RelativeLayout) itemView.findViewById(R.id.rl_user_related_more);
            CircleImageView related1 = (CircleImageView) itemView.findViewById(R.id.iv_user_related_1);
            CircleImageView related2 = (CircleImageView) itemView.findViewById(R.id.iv_user_related_2);
            relatedType1Layout = (LinearLayout) itemView.findViewById(R.id.bg_user_related_1_type);
            relatedType2Layout = (LinearLayout) itemView.findViewById(R.id.bg_user_related_2_type);
            relatedType1Icon = (ImageView) itemView.findViewById(R.id.iv_user_related_1_type);
            relatedType2Icon = (ImageView) itemView.findViewById(R.id.iv_user_related_2_type);
            TextView relatedMoreLabel = (TextView) itemView.findViewById(R.id.tv_user_related_more);
            carseatsLayout = (LinearLayout) itemView.findViewById(R.id.ly_carseats);
            carseatsView = (TextView) itemView.findViewById(R.id.tv_carseats);
            carseatsIcon = (ImageView) itemView.findViewById(R.id.iv_carseats);
            driverLayout = (LinearLayout) itemView.findViewById(R.id.ly_driver);
            driverIcon = (ImageView) itemView.findViewById(R.id.iv_driver);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ly_more);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.ly_action);
            actionLabel = (TextView) itemView.findViewById(R.id.lbl_action);

            // Aplicar fuentes
            applyFonts();

            // Aplicar colores
            applyColors();

            // Escuchar eventos
            setListeners();
        }

        /**
         * Color.parseColor is called with the configured primary color string each time a holder
         * is built. It throws IllegalArgumentException if that string is not a color format it
         * recognizes.
         */
        private void applyColors() {

            int primaryColor = Color.parseColor(CGApplication.getInstance().getConfiguration().getPrimaryColor());
            ViewStyler.tintImages(primaryColor, typeIcon);
            ViewStyler.tintTexts(primaryColor, typeView);
            // The two related-user type badges get the secondary circle style, independent of the
            // routine being shown.
            ViewStyler.applySecondaryCircle(activity, relatedType1Layout, relatedType1Icon);
            ViewStyler.applySecondaryCircle(activity, relatedType2Layout, relatedType2Icon);
        }

        private void applyFonts() {

            // Every typeface is requested from TypefaceCache by asset path. The semibold face is
            // asked for several times with the same path.
            Typeface mediumTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext());
            typeView.setTypeface(mediumTypeface);
            // The semibold face is applied through HtmlText to the departure address, destination
            // address and departure time views as a group.
            HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()), Arrays.asList(departureAddressView, destinyAddressView, departureTimeView));
            Typeface regularTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext());
            departureTimeLabel.setTypeface(regularTypeface);
            actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        }

        /**
         * Each listener is attached once per holder and reads the routine field when tapped, so it
         * follows whatever bind assigned last. This relies on bind having run before any tap.
         */
        private void setListeners() {

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.openRoutine(routine);
                }
            });

            actionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The action button chooses between opening and searching. For a driver, a
                    // full routine opens and one with free seats searches. For a passenger, an
                    // existing reservation opens and a missing one searches. For example, a
                    // passenger with no reservation yet is sent to searchRoutine.
                    if (routine.isDriver()) {

                        if (routine.isFull()) {
                            callback.openRoutine(routine);
                        } else {
                            callback.searchRoutine(routine);
                        }
                    } else {

                        if (routine.getReservation() != null) {
                            callback.openRoutine(routine);
                        } else {
                            callback.searchRoutine(routine);
                        }

                    }
                }
            });

            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.showRoutineOptions(routine);
                }
            });
        }

        /**
         * Actualizar la vista con los datos del viaje compartido
         *
         * @param routine Viaje regular en coche compartido
         */
        public void bind(CarPooling routine) {

            // Stored first because the click listeners set up in the constructor read this field
            // rather than the parameter.
            this.routine = routine;

            // Configurar tipo de viaje
            CarpoolingViewBinder.bindUserType(activity, routine, typeIcon, typeView);

            // Configurar origen y destino
            CarpoolingViewBinder.bindTripTitle(routine, departureAddressView, destinyAddressView);

            // Configurar hora de salida
            CarpoolingViewBinder.bindRouteSummary(routine, departureTimeView);

            // Configurar fondo y borde de la vista completa
            int whiteColor = activity.getResources().getColor(R.color.colorWhite);
            // Uses white for both the stroke and the fill of the whole card.
            ViewStyler.applyStrokeAndFillLayouts(whiteColor, whiteColor, activity, contentLayout);

            // Configurar plazas y usuarios relacionados
            if (routine.isDriver()) {

                // Mostrar u ocultar vistas
                driverLayout.setVisibility(View.GONE);
                carseatsLayout.setVisibility(View.VISIBLE);
                relatedLayout.setVisibility(View.GONE);

                // Configuración de plazas
                CarpoolingViewBinder.bindPlacesCount(activity, routine, carseatsView);
                CarpoolingViewBinder.bindSeatColors(activity, routine, carseatsIcon, carseatsView);
                // this.routine refers to the same object as the parameter here, because it was
                // assigned at the start of bind.
                CarpoolingViewBinder.bindCompletedStatus(activity, this.routine, date, actionLayout, actionLabel);
            } else {

                // Mostrar u ocultar vistas
                driverLayout.setVisibility(View.VISIBLE);
                carseatsLayout.setVisibility(View.GONE);
                relatedLayout.setVisibility(View.GONE);

                // Configuración del conductor
                CarpoolingViewBinder.bindApprovedColor(activity, routine, driverIcon);
                // The passenger branch sets the driver icon's approval color and then the match
                // status, which drives the action label.
                CarpoolingViewBinder.bindMatchStatus(activity, this.routine, date, actionLayout, actionLabel);
            }
        }
    }

    private BaseActivity activity;
    /**
     * Shared with every ViewHolder created by this adapter.
     */
    private CarpoolingRoutinesFragment callback;
    private List<CarPooling> routines;
    /**
     * Shared with every holder and used when binding the action button's status.
     */
    private Date date;

    /**
     * Constructor
     *
     * @param activity Actividad
     * @param callback Callback a invocar
     * @param routines Lista con los viajes regulares
     */
    public CarpoolingTripAdapter(BaseActivity activity, CarpoolingRoutinesFragment callback, List<CarPooling> routines, Date date) {
        // The list is stored by reference, so the caller and the adapter see the same list.
        this.activity = activity;
        this.routines = routines;
        this.date = date;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The position indexes directly into the current list, which must still hold that many
        // entries.
        holder.bind(routines.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpooling_routine, parent, false);
        Context context = view.getContext();

        // The same activity, callback and date instances go to every holder. Changing them later
        // on the adapter does not reach holders that already exist.
        return new ViewHolder(view, activity, callback, date);
    }

    @Override
    public int getItemCount() {
        // The count comes from the current list, so a null list throws here.
        return this.routines.size();
    }

    /**
     * Actualizar la lista con los viajes regulares
     *
     * @param routines Lista con los viajes compartidos
     */
    public void setRoutines(List<CarPooling> routines) {

        // Only swaps the reference. RecyclerView redraws nothing until one of the adapter's notify
        // methods is called.
        this.routines = routines;
    }
}
