/*
 * Binds a list of StatisticsCyclesDetails to rows built from the shared modal split layout, one
 * row per entry in list order. onCreateViewHolder inflates the row, and the holder hides the two
 * columns this list does not use. onBindViewHolder then fills the icon, the text and the cycle
 * count for each position.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.statistics.StatisticsCyclesDetails;

import java.util.List;

/**
 * The cycles detail list: the entry's text and the cycles it gave, in the layout of the modal
 * split rows.
 */
public class CycleDetailsAdapter extends RecyclerView.Adapter<CycleDetailsAdapter.DetailViewHolder> {

    /**
     * Kept by reference, so changes to the caller's list show only after the caller notifies the
     * adapter.
     */
    private final List<StatisticsCyclesDetails> items;

    public CycleDetailsAdapter(Activity context, List<StatisticsCyclesDetails> items) {
        this.items = items;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_split_modal, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        StatisticsCyclesDetails item = items.get(position);
        // A null count shows as 0, so an entry without cycles reads "0 " followed by the cycles
        // string.
        int cycles = item.getCycles() != null ? item.getCycles() : 0;
        // A null type falls back to 0 for the icon lookup.
        holder.image.setImageDrawable(CycleLabels.getSportIcon(holder.itemView.getContext(), item.getType() != null ? item.getType() : 0));
        holder.text.setText(item.getText());
        holder.cycles.setText(cycles + " " + holder.itemView.getContext().getString(R.string.cycles));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;
        final TextView cycles;

        DetailViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            text = itemView.findViewById(R.id.tv_method);
            cycles = itemView.findViewById(R.id.tv_cycles);
            // These are hidden once, when the view is made, and bind never shows them again, so
            // recycled rows also stay without distance and activities.
            itemView.findViewById(R.id.tv_distance).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_activities).setVisibility(View.GONE);
        }
    }
}
