/*
 * Shows one row per StatisticsCycles entry: the transport icon and name looked up from its type,
 * the cycles earned and the number of activities. Rows reuse the modal split layout; the holder
 * hides the distance column and bind fills the other four views. Null numbers from the item count
 * as 0 throughout.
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
import es.zenravia.ciclogreen.statistics.StatisticsCycles;

import java.util.List;

/**
 * Cycles earned by transport type, one row per type, in the layout of the modal split rows.
 */
public class CyclesSplitAdapter extends RecyclerView.Adapter<CyclesSplitAdapter.CyclesViewHolder> {

    private final List<StatisticsCycles> items;

    public CyclesSplitAdapter(Activity context, List<StatisticsCycles> items) {
        this.items = items;
    }

    @Override
    public CyclesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CyclesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_split_modal, parent, false));
    }

    @Override
    public void onBindViewHolder(CyclesViewHolder holder, int position) {
        StatisticsCycles item = items.get(position);
        // The same type value picks both the icon and the name, so a null type shows the entry for
        // type 0 in both.
        int type = item.getType() != null ? item.getType() : 0;
        int cycles = item.getCycles() != null ? item.getCycles() : 0;
        int activities = item.getTotalActivities() != null ? item.getTotalActivities() : 0;
        holder.image.setImageDrawable(CycleLabels.getSportIcon(holder.itemView.getContext(), type));
        holder.method.setText(CycleLabels.getSportName(holder.itemView.getContext(), type));
        holder.cycles.setText(cycles + " " + holder.itemView.getContext().getString(R.string.cycles));
        // Counts below 2 take R.string.activity and 2 and up take R.string.activities: 0 and 1 use
        // the singular, and 3 becomes "3 " plus the plural string.
        holder.activities.setText(activities + " " + holder.itemView.getContext().getString(activities < 2 ? R.string.activity : R.string.activities));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CyclesViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView method;
        final TextView cycles;
        final TextView activities;

        CyclesViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            method = itemView.findViewById(R.id.tv_method);
            cycles = itemView.findViewById(R.id.tv_cycles);
            activities = itemView.findViewById(R.id.tv_activities);
            // Only distance is hidden here, unlike in the details list, because these rows fill
            // the activities column.
            itemView.findViewById(R.id.tv_distance).setVisibility(View.GONE);
        }
    }
}
