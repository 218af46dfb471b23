/*
 * Builds one circular icon per transport-method id. The circle's style depends on the id's flag
 * and on the adapter's highlight mode. Tapping a circle opens an info dialog with that method's
 * name and the text from CycleLabels.getCyclesKmText.
 */
package es.zenravia.ciclogreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.misc.IdFlag;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TransportMethodChallengeAdapter extends ArrayAdapter {
    List<IdFlag> items = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;
    boolean highlighted;

    public TransportMethodChallengeAdapter(BaseActivity activity, List<IdFlag> items, boolean highlightOption) {
        // The superclass gets only the layout and no list, so getCount below reads items directly
        // instead of relying on ArrayAdapter's own storage.
        super(activity, R.layout.item_transport_method_challenge);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

        this.items = items;
        this.highlighted = highlightOption;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        // A non-null itemView is a recycled row and is restyled below rather than inflated again.
        if (itemView == null) {
            itemView = this.inflater.inflate(R.layout.item_transport_method_challenge, parent, false);
        }

        final IdFlag id = this.items.get(position);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        LinearLayout bgLayout = (LinearLayout) itemView.findViewById(R.id.bg_image);
        imageView.setImageDrawable(CycleLabels.getSportIcon(activity, id.getValue()));

        // The style is chosen this way: highlighted and flagged gives the primary circle, not
        // highlighted and flagged gives the secondary circle, and unflagged gives the grey circle
        // in both modes.
        if (this.highlighted) {
            if (id.isFlag()) {
                ViewStyler.applyCirclePrimaryIcon(bgLayout, imageView);
            } else {
                ViewStyler.applyCircleGreyIcon(this.getContext(), bgLayout, imageView);
            }
        } else {
            if (id.isFlag()) {
                ViewStyler.applySecondaryCircle(this.getContext(), bgLayout, imageView);
            } else {
                ViewStyler.applyCircleGreyIcon(this.getContext(), bgLayout, imageView);
            }
        }

        // A new listener replaces any earlier one on a recycled row and captures this position's
        // id, so the dialog matches the icon shown.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showInfoDialog(CycleLabels.getSportName(activity, id.getValue()),
                        CycleLabels.getCyclesKmText(activity, id.getValue()));
            }
        });

        return itemView;
    }
}
