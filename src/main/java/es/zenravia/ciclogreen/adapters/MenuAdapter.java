/*
 * Fills a floating menu dialog with IntPair entries, each showing an icon from getFirst and a
 * label from getSecond, both resource ids. Tapping a row runs the entry's extra action and then
 * cancels the dialog. The separator below the last entry is hidden, and a new item_list_menu row
 * is inflated for every position.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.helpers.FontUtils;

import java.util.List;

/**
 * Adapter para los items del menu flotante
 */
public class MenuAdapter extends ArrayAdapter<IntPair> {

    private Context context;
    private List<IntPair> items;

    private Dialog dialog;

    public MenuAdapter(Context context, List<IntPair> items, Dialog dialog) {
        super(context, R.layout.item_selection, items);
        this.context = context;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.item_list_menu, parent, false);

        ImageView icon = (ImageView) rowView.findViewById(R.id.iv_icon);
        TextView name = (TextView) rowView.findViewById(R.id.lbl_name);
        LinearLayout separator = (LinearLayout) rowView.findViewById(R.id.ly_separator);

        final IntPair item = items.get(position);
        // Only the last entry hides its separator; e.g. with 2 entries, position 0 shows it and
        // position 1 hides it.
        if (position == items.size() - 1) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getExtra must be non-null for each entry; a null here throws a
                // NullPointerException before the dialog can close.
                item.getExtra().onAction();
                dialog.cancel();
            }
        });

        // getFirst must be a drawable resource id and getSecond a string resource id, or the
        // lookups throw Resources.NotFoundException.
        icon.setImageResource(item.getFirst());
        name.setText(context.getString(item.getSecond()));
        name.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));

        return rowView;
    }
}
