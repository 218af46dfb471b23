package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;

import java.util.List;

/**
 * Adaptador para usar un RecyclerView para mostrar el desglose de actividad por modalidad
 */
public class SplitModalAdapter extends RecyclerView.Adapter<SplitModalAdapter.SplitViewHolder> {

    /**
     * Lista de datos a mostrar
     */
    private List<UserStatisticsModalSplit> items;

    /**
     * Contexto de la aplicación
     */
    private Context context;

    /**
     * Constructor de la clase
     *
     * @param context Contexto de la aplicación
     * @param items   Lista de datos a mostrar
     */
    public SplitModalAdapter(Activity context, List<UserStatisticsModalSplit> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Pasa los datos necesarios a cada uno de los elementos del RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @param holder   Elemento del RecyclerView
     * @param position Posición del elemento en la lista
     */
    @Override
    public void onBindViewHolder(SplitViewHolder holder, int position) {
        // RecyclerView only asks for positions in 0..getItemCount()-1. The list must not change
        // without a matching notify call.
        UserStatisticsModalSplit item = items.get(position);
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
    public SplitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_split_modal, parent, false);
        // Replaces the constructor's context with the inflated view's context, so holders use the
        // context of the RecyclerView's parent.
        context = view.getContext();
        return new SplitViewHolder(view, context);
    }

    /**
     * Indica el número de elementos a mostrar en el RecyclerView.
     * Método predefinido de los RecyclerView.
     *
     * @return Número de elementos a mostrar
     */
    @Override
    public int getItemCount() {
        // Reads the list live, so any change to it must be followed by a notify call.
        return items.size();
    }

    /**
     * Contiene los elementos comunes a cada uno de los elementos del RecyclerView.
     * Se encarga de mostrar correctamente toda información del elemento.
     */
    static class SplitViewHolder extends RecyclerView.ViewHolder {

        /**
         * Modalidad
         */
        private final TextView methodText;

        /**
         * Kilómetros realizados
         */
        private final TextView distanceText;

        /**
         * Número de actividades realizadas
         */
        private final TextView activitiesText;

        /**
         * Ciclos obtenidos
         */
        private final TextView cyclesText;

        /**
         * Icono de la modalidad a la que pertenece la actividad
         */
        private final ImageView imageView;

        /**
         * Elemento a mostrar en el RecyclerView
         */
        private UserStatisticsModalSplit item;

        /**
         * Contexto de la aplicación
         */
        private Context context;

        /**
         * Constructor de la clase
         *
         * @param itemView Vista a mostrar
         * @param context  Contexto de la aplicación
         */
        public SplitViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            methodText = (TextView) itemView.findViewById(R.id.tv_method);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            activitiesText = (TextView) itemView.findViewById(R.id.tv_activities);
            cyclesText = (TextView) itemView.findViewById(R.id.tv_cycles);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            // Fonts and tint are applied once per holder, because holders are reused. bind only
            // sets the content.
            applyFonts();
            applyIconTint();
        }

        /**
         * Se encarga de estilizar las imágenes del elemento.
         * Aplica el color principal de la empresa a las imágenes.
         */
        private void applyIconTint() {
            CGApplication.getInstance().getCompany();
            // The style colour must be a string Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB. Anything else throws IllegalArgumentException while the holder is being
            // built.
            int colorPrimary = Color.parseColor(CGApplication.getInstance().getStyle().getColorPrimary());
            ViewStyler.tintImages(colorPrimary, imageView);
        }

        private void applyFonts() {
            // Method names and distances use semibold; activity and cycle counts use regular.
            methodText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", context));
            distanceText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", context));
            activitiesText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));
            cyclesText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));
        }

        /**
         * Almacena los datos del elemento y los muestra por la pantalla
         *
         * @param item Datos del elemento
         */
        public void bind(UserStatisticsModalSplit item) {
            // Every text and the icon are set on each bind, so a recycled holder keeps nothing
            // from its previous item.
            this.item = item;
            imageView.setImageDrawable(CycleLabels.getSportIcon(context, item.getType()));
            methodText.setText(CycleLabels.getSportName(context, this.item.getType()));
            distanceText.setText(NumberFormatter.formatNumber(this.item.getKms()) + " " + context.getString(R.string.km_unit));
            cyclesText.setText(NumberFormatter.formatNumber(this.item.getCycles()) + " " + context.getString(R.string.cycles));
            // Counts below 2 take the singular label, so 0 and 1 read "activity" and 2 or more
            // read "activities".
            activitiesText.setText(NumberFormatter.formatNumber(this.item.getTotalActivities()) + " " + (this.item.getTotalActivities() < 2 ?
                    context.getString(R.string.activity) :
                    context.getString(R.string.activities)
            ));
        }
    }
}
