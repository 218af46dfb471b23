/*
 * Lists the options of a filter dialog. Tapping one reports the chosen IntPair to a ResultListener
 * and then cancels the dialog. Each row shows the option's getSecond string resource in the
 * regular Poppins font. The separator is hidden under the last row, and a new item_list row is
 * inflated on every call.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.listeners.ResultListener;
import es.zenravia.ciclogreen.helpers.FontUtils;

import java.util.List;

/**
 * Adapter para las opciones de un dialogo de filtro
 * **/
public class FilterAdapter extends ArrayAdapter<IntPair> {

    private Context context;
    private List<IntPair> items;
    private ResultListener listener;

    private Dialog dialog;

    public FilterAdapter(Context context, List<IntPair> items, ResultListener listener, Dialog dialog) {
        super(context, R.layout.item_selection, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.item_list, parent, false);

        TextView label = (TextView) rowView.findViewById(R.id.lbl_item);
        LinearLayout separator = (LinearLayout) rowView.findViewById(R.id.ly_separator);

        final IntPair item = items.get(position);
        // Only the final row hides its divider; e.g. with 3 options, positions 0 and 1 show it and
        // position 2 hides it.
        if (position == items.size() - 1) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is delivered before the dialog is cancelled, so the listener runs
                // while the dialog is still showing.
                listener.onResult(item);
                dialog.cancel();
            }
        });

        // getSecond must be a string resource id; getString throws Resources.NotFoundException for
        // an unknown id.
        label.setText(context.getString(item.getSecond()));
        label.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));
        return rowView;
    }
}
