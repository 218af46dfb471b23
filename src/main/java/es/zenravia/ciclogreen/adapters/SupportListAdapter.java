/*
 * Lists support entries as text rows; tapping a row opens the support info screen with that entry
 * passed as the item extra. Each holder is its own click listener, registered once on the whole
 * row, and uses the entry stored by bind. The adapter tells bind whether a row is the last one, so
 * the separator is hidden under the final row only.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Support;

import java.util.List;

public class SupportListAdapter extends RecyclerView.Adapter<SupportListAdapter.SupportItemViewHolder> {
    private Activity activity;
    private List<Support> items;

    public SupportListAdapter(Activity activity, List<Support> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public SupportItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new SupportItemViewHolder(view, this.activity);
    }

    @Override
    public void onBindViewHolder(SupportItemViewHolder holder, int position) {
        // For three items, only position 2 gets true, so only that row drops its separator.
        holder.bind(this.items.get(position), position == this.items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Only the reference changes. Visible rows refresh only after the adapter is notified.
     */
    public void setItems(List<Support> items) {
        this.items = items;
    }


    static class SupportItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Activity activity;
        private TextView labelView;
        private LinearLayout separatorView;

        private Support item;

        public SupportItemViewHolder(View itemView, Activity activity) {
            super(itemView);

            this.activity = activity;

            this.labelView = (TextView) itemView.findViewById(R.id.lbl_item);
            this.separatorView = (LinearLayout) itemView.findViewById(R.id.ly_separator);

            applyFont();

            // The whole row is the tap target, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        private void applyFont() {
            this.labelView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
        }

        public void bind(Support item, boolean last) {
            this.item = item;

            this.labelView.setText(this.item.getText());
            // Visibility is set in both directions because a recycled last row can later be bound
            // to a middle position.
            this.separatorView.setVisibility(last ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            Intent intent = FragmentNavigator.createFragmentIntent(this.activity, "FRAGMENT_TYPE_SUPPORT_INFO");
            // The entry bound most recently is sent, so a recycled row opens the item it currently
            // shows.
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", this.item);
            this.activity.startActivity(intent);
        }
    }
}
