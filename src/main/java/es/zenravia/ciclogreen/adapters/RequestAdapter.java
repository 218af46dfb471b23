/*
 * Reuses OfferAdapter's holder, its bind and its message, accept and refuse handlers, and changes
 * only the row layout that gets inflated.
 */
package es.zenravia.ciclogreen.adapters;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * The refused seat requests of one of my routines, shown with the rows of OfferAdapter in the
 * layout of discarded requests.
 */
public class RequestAdapter extends OfferAdapter {

    public RequestAdapter(BaseActivity activity, CompletionListener listener, List<CarPoolingReservation> items) {
        super(activity, listener, items);
    }

    @Override
    protected int getLayout() {
        // This layout must hold every id that OfferViewHolder looks up, since the holder uses them
        // without checks.
        return R.layout.item_carpooling_user_request_deleted;
    }
}
