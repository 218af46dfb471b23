/*
 * Shows a list of CarPooling rides, each bound to a RideCard that lives in its row's view holder.
 * The card is wired once per inflated view with the activity, the listener, my own CarPooling and
 * the date. Every later bind only passes it the ride at that position. The holder's constructor
 * reads these adapter fields, so they stay fixed for the adapter's life while the list itself can
 * be swapped.
 */
package es.zenravia.ciclogreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.booking.card.RideCard;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Date;
import java.util.List;

/**
 * The rides that match my trip or routine on a date, each shown as a RideCard with its seat
 * action; a finished action calls the listener back.
 */
public class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.RideViewHolder> {

    public static class RideViewHolder extends RecyclerView.ViewHolder {
        /**
         * There is one card per holder, and recycling reuses it with the next ride.
         */
        private final RideCard card = new RideCard();

        public RideViewHolder(View itemView, BaseActivity activity, CompletionListener listener, CarPooling mine, Date date) {
            super(itemView);
            card.initViews(activity, listener, mine, date, itemView);
        }
    }

    private final BaseActivity activity;
    private final CompletionListener listener;
    private final CarPooling carpooling;
    private final Date date;
    private List<CarPooling> items;

    public MatchesAdapter(BaseActivity activity, CompletionListener listener, CarPooling carpooling, Date date, List<CarPooling> items) {
        this.activity = activity;
        this.listener = listener;
        this.carpooling = carpooling;
        this.date = date;
        this.items = items;
    }

    /**
     * This only replaces the reference; the caller must notify the adapter for the rows on screen
     * to change.
     */
    public void setItems(List<CarPooling> items) {
        this.items = items;
    }

    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carpool_ride_card, parent, false);
        return new RideViewHolder(view, activity, listener, carpooling, date);
    }

    @Override
    public void onBindViewHolder(RideViewHolder holder, int position) {
        holder.card.show(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
