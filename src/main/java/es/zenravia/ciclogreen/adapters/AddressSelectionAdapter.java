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
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.listeners.RideSelectListener;
import es.zenravia.ciclogreen.helpers.AddressIconUtils;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

import java.util.List;

/**
 * Adapter for the list of the address selection dialog.
 * Selecting a row notifies the listener and closes the dialog.
 */
public class AddressSelectionAdapter extends ArrayAdapter<AddressLocation> {
    /**
     * The lists are held directly, together with the dialog, so that picking a row can close it.
     */
    private Context context;
    private List<AddressLocation> addresses;
    private RideSelectListener listener;
    private Dialog dialog;

    public AddressSelectionAdapter(Context context, List<AddressLocation> addresses, RideSelectListener listener, Dialog dialog) {
        super(context, R.layout.item_selection, addresses);
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
        this.dialog = dialog;
    }

    /**
     * Method to display data
     * @param position position of the item in the array of data items
     * @param convertView view with current layout to be shown
     * @param parent parent view of current view
     * @return view with data assigned
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_carpooling_address, parent, false);

        // Layout view
        ImageView iconView = rowView.findViewById(R.id.iv_icon);
        TextView nameView = rowView.findViewById(R.id.tv_name);
        TextView addressView = rowView.findViewById(R.id.tv_address);
        LinearLayout addAddressLayout = rowView.findViewById(R.id.ly_add_address);

        LinearLayout deleteLayout = rowView.findViewById(R.id.btn_delete);
        LinearLayout editLayout = rowView.findViewById(R.id.btn_edit);

        // The add, delete and edit controls of the shared address layout are hidden, because this
        // row is only for selection.
        addAddressLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);

        // Get address data
        AddressLocation address = this.addresses.get(position);

        LinearLayout separatorLayout = rowView.findViewById(R.id.ly_separator);

        // Set the last row in list for remove the separator
        if (position == this.addresses.size() - 1) {
            separatorLayout.setVisibility(View.GONE);
        } else {
            separatorLayout.setVisibility(View.VISIBLE);
        }

        // Configuration click listener
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first and the dialog is cancelled after it, so the
                // selection is reported before the dialog closes.
                listener.onSelected(address);
                dialog.cancel();
            }
        });

        nameView.setText(address.getName());
        addressView.setText(address.getAddress());

        // Set icon
        int icon = AddressIconUtils.getAddressIcon(address.getIcon());
        iconView.setImageResource(icon);

        // Apply fonts
        nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", context));
        addressView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));

        return rowView;
    }
}
