/*
 * Opens a list of addresses for the user to pick from and returns the dialog, which is already
 * showing. The adapter receives the activity, the list, the selection listener and the dialog
 * itself. Tapping the offset area cancels the dialog.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.AddressSelectionAdapter;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.listeners.RideSelectListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class FilterListDialog {

    /**
     * The returned Dialog lets the caller close it later. The list goes to the adapter as given,
     * with no filtering in this method.
     */
    public static Dialog showFilterDialog(final BaseActivity activity, RideSelectListener listener, List<AddressLocation> sAddressList) {
        final Dialog dialog = DialogFactory.createDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_list_selector_filter);

        RelativeLayout offset = (RelativeLayout) dialog.findViewById(R.id.offset);
        ListView listview = (ListView) dialog.findViewById(R.id.listview);
        AddressSelectionAdapter dataAdapter = new AddressSelectionAdapter(activity, sAddressList, listener, dialog);
        listview.setAdapter(dataAdapter);

        // The offset area around the list acts as a tap-outside-to-close zone.
        offset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();

        return dialog;
    }

}
