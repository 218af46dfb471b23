package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.company.Style;

import java.util.List;

/**
 * Paleta donde se pueden seleccionar las diferentes modalidades en las que se puede participar
 */
public class SportSelectorAdapter extends ArrayAdapter<Integer> {

    /**
     * Contexto de la aplicación
     */
    private Context context;

    /**
     * Lista de modalidades disponibles
     */
    private List<Integer> sports;

    //Color principal de la empresa, usado para resaltar el elemento seleccionado
    int selectedColor;

    /**
     * Constructor de la clase
     *
     * @param context Contexto de la aplicación
     * @param sports  Lista de modalidades a mostrar
     */
    public SportSelectorAdapter(Context context, List<Integer> sports) {
        // R.layout.item_selection is passed to ArrayAdapter, but getView below inflates
        // item_sport.
        super(context, R.layout.item_selection, sports);
        this.context = context;
        this.sports = sports;
        Style style = CGApplication.getInstance().getStyle();
        CGApplication.getInstance().getCompany();
        // The colour is read once, so the adapter keeps the colour that was current when it was
        // created.
        selectedColor = Color.parseColor(style.getColorPrimary());
    }

    /**
     * Obtiene la posición de cada una de las modalidades
     *
     * @param sport Modalidad
     * @return Posición de la modalidad
     */
    private int positionOf(int sport) {
        // Returns sports.size() when the sport is absent; for example, with 3 sports a missing one
        // gives 3.
        int position = 0;
        for (Integer value : sports) {
            if (value == sport) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Obtiene la vista de cada elemento de la paleta
     *
     * @param position Posición del elemento en la paleta
     * @param convertView Vista del elemento
     * @param parent Padre del elemento
     * @return La vista del elemento
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so no state carries over from a recycled view.
        View sportView = inflater.inflate(R.layout.item_sport, parent, false);

        int lastSport = PreferencesUtils.getInt(context, "ciclogreen_last_sport_method", 5);

        LinearLayout itemContainer = (LinearLayout) sportView.findViewById(R.id.sport_item_container);
        ImageView sportImage = (ImageView) sportView.findViewById(R.id.iv_method);
        TextView sportText = (TextView) sportView.findViewById(R.id.tv_method);
        TextView cyclesInfoText = (TextView) sportView.findViewById(R.id.tv_cycles_info);
        LinearLayout separator = (LinearLayout) sportView.findViewById(R.id.ly_separator);

        int sport = sports.get(position);
        int lastSportPosition = positionOf(lastSport);
        // The separator is hidden after the last row and on the row just above the selected one.
        // With the selection at 2, row 1 hides it. With the selection at 0 the target is -1, so no
        // extra row hides it.
        if (position != sports.size() - 1 && position != lastSportPosition - 1) {
            separator.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
        }

        sportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the chosen sport, then redraws every row so the highlight and separators
                // are recomputed.
                PreferencesUtils.putValue(context, "ciclogreen_last_sport_method", sport);
                notifyDataSetChanged();
            }
        });

        sportImage.setImageDrawable(CycleLabels.getSportIcon(context, sport));
        sportText.setText(CycleLabels.getSportName(context, sport));
        cyclesInfoText.setText(CycleLabels.getCyclesKmText(context, sport));

        sportText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));
        cyclesInfoText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));

        // The selected row shows white text and icon on a background tinted with the primary
        // colour. The other rows get a primary-tinted icon.
        if (lastSport == sport) {
            int lightColor = context.getResources().getColor(R.color.colorWhite);
            sportText.setTextColor(lightColor);
            cyclesInfoText.setTextColor(lightColor);
            ViewStyler.tintImages(lightColor, sportImage);
            itemContainer.setBackgroundResource(R.drawable.square_base1);
            ViewStyler.tintLayoutBackgrounds(selectedColor, itemContainer);
        } else {
            ViewStyler.tintImages(selectedColor, sportImage);
            itemContainer.setBackgroundResource(R.drawable.generic_item_selector);
            sportText.setTextColor(context.getResources().getColor(R.color.textColorLight));
        }

        return sportView;
    }
}
