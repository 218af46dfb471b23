/*
 * Shows a RecyclerView list of integer sport type codes, each row with an icon and a name looked
 * up through CycleLabels. The adapter inflates item_sport_type rows and hands each code to a
 * holder. Each holder sets its font and tints its icon once, when it is created, using the
 * application style's background colour. On every bind it swaps in the icon and name for the code.
 * The showTitle flag, fixed at construction, shows or hides the name label on every row.
 */
package es.zenravia.ciclogreen.adapters;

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
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;

import java.util.List;

/**
 * Adapter para el listado de tipos de deporte
 */
public class ActivityPointsAdapter extends RecyclerView.Adapter<ActivityPointsAdapter.SportTypeHolder> {
    /**
     * Sport type codes; each one is passed to CycleLabels to resolve an icon and a name, and the
     * list size is the row count.
     */
    private List<Integer> sportTypes;
    /**
     * Set from the inflated view on each onCreateViewHolder call and handed to the new holder for
     * fonts and drawables.
     */
    private Context context;

    /**
     * Stays true with the one-argument constructor; false makes every label GONE, so it takes no
     * space in the row.
     */
    private boolean showTitle = true;

    public ActivityPointsAdapter(List<Integer> sportTypes) {
        this.sportTypes = sportTypes;
    }

    public ActivityPointsAdapter(List<Integer> sportTypes, boolean showTitle) {
        this.sportTypes = sportTypes;
        this.showTitle = showTitle;
    }

    @Override
    public void onBindViewHolder(SportTypeHolder holder, int position) {
        Integer item = sportTypes.get(position);
        holder.bind(item, showTitle);
    }

    @Override
    public SportTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_type, parent, false);
        context = view.getContext();
        return new SportTypeHolder(view, context);
    }

    @Override
    public int getItemCount() {
        return sportTypes.size();
    }

    static class SportTypeHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView icon;

        private Context context;

        public SportTypeHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            label = (TextView) itemView.findViewById(R.id.tv_method);
            icon = (ImageView) itemView.findViewById(R.id.iv_method);

            // Font and tint are applied once per holder, not per bind, because neither depends on
            // the item; a style change after creation does not reach holders that already exist.
            applyFont();
            applyIconTint();

        }

        private void applyIconTint() {
            Style appStyle = CGApplication.getInstance().getStyle();
            // Color.parseColor throws IllegalArgumentException if the style's background colour
            // string is not a recognised colour format, which would fail holder creation.
            ViewStyler.tintImages(Color.parseColor(appStyle.getColorBackground()), icon);
        }

        private void applyFont() {
            label.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));
        }

        public void bind(Integer item, boolean showTitle) {
            icon.setImageDrawable(CycleLabels.getSportIcon(context, item));
            label.setText(CycleLabels.getSportName(context, item));
            // Visibility is set on every bind in both directions, because a recycled holder keeps
            // whatever state its previous item left.
            label.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }
}
