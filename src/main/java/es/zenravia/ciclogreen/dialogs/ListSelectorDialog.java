/*
 * Shows a bare list of IntPair choices through FilterAdapter and returns the dialog. The adapter
 * receives both the ResultListener and the dialog, so how a selection is handled depends on the
 * adapter. A tap on the offset area around the list cancels the dialog.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.adapters.FilterAdapter;
import es.zenravia.ciclogreen.listeners.ResultListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class ListSelectorDialog {
	
	public static Dialog showListSelector(BaseActivity activity, ResultListener callback, List<IntPair> choices) {
		Dialog dialog = DialogFactory.createDialog(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.layout.dialog_list_selector_filter);

		RelativeLayout offset = (RelativeLayout)dialog.findViewById(R.id.offset);
		ListView list = (ListView)dialog.findViewById(R.id.listview);
		
		list.setAdapter(new FilterAdapter(activity, choices, callback, dialog));
		offset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This path invokes nothing on the callback directly; it only cancels the dialog.
				dialog.cancel();
			}
		});
		dialog.show();
		return dialog;
	}
}
