/*
 * Shows a titled list of IntPair menu choices through MenuAdapter and returns the dialog, so the
 * caller can keep a reference to it or close it. The adapter is also given the dialog. The single
 * button is relabelled "back" and dismisses the dialog, and a tap on the surrounding offset area
 * cancels it.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.adapters.MenuAdapter;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class ListMenuSelectorDialog {
	
	public static Dialog showListMenu(BaseActivity activity, String title, List<IntPair> choices) {
		Dialog dialog = DialogFactory.createDialog(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.layout.dialog_list_menu_selector);

		RelativeLayout offset = (RelativeLayout)dialog.findViewById(R.id.offset);
		ListView list = (ListView)dialog.findViewById(R.id.listview);
		
		TextView tv_title = (TextView)dialog.findViewById(R.id.tv_title);
		// A null title hides the title view entirely; an empty string still leaves the view
		// visible, showing an empty line.
		if (title == null) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}
		
		LinearLayout success = (LinearLayout)dialog.findViewById(R.id.btn_success);
		TextView success_button = (TextView)dialog.findViewById(R.id.lbl_success);
		// The success-style button is reused as a plain "back" button, so the dialog itself
		// returns no choice.
		success_button.setText(activity.getResources().getString(R.string.back));
		
		tv_title.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
		success_button.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
		ViewStyler.applyPrimaryButton(success, success_button);
		
		success.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() here does not fire an OnCancelListener; the cancel() on the offset
				// area below does.
				dialog.dismiss();
			}
		});
		
		list.setAdapter(new MenuAdapter(activity, choices, dialog));
		offset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		return dialog;
	}

}
