/*
 * Builds and immediately shows a dialog that lists three legal texts, each with a button that
 * opens more detail. The texts come from the first three Record entries of the application's
 * getGroups() list, and each entry's getRank() value is used as a string resource id. Each "more
 * info" button gets an ItemActionClickListener that holds the dialog, the activity and that
 * button's Record, while the close layout cancels the dialog. All the work happens in the
 * constructor, and the only state kept afterwards is the dialog, so that close() can reach it.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Record;
import es.zenravia.ciclogreen.listeners.ItemActionClickListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * Dialog utilizado para mostrar las condiciones legales de la aplicación.
 */
public class LegalConditionsDialog {
	/**
	 * Kept as a field because the close listener runs after the constructor has returned and must
	 * cancel this same dialog.
	 */
	private Dialog dialog;

	/**
	 * Crea y muestra un dialogo con las condiciones legales.
	 * 
	 * @param activity
	 *            BaseActivity.
	 */
	public LegalConditionsDialog(final BaseActivity activity) {
		dialog = DialogFactory.createDialog(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.layout.dialog_legal_conditions);

		TextView title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView legalGeneral = (TextView) dialog.findViewById(R.id.tv_legal_general);
		TextView legalPrivacyPolicy = (TextView) dialog.findViewById(R.id.tv_legal_privacy_policy);
		TextView legalCookiesPolicy = (TextView) dialog.findViewById(R.id.tv_legal_cookies_policy);

		ImageView legalIcon = (ImageView) dialog.findViewById(R.id.iv_legal_general);
		ImageView privacyIcon = (ImageView) dialog.findViewById(R.id.iv_legal_privacy_policy);
		ImageView cookiesIcon = (ImageView) dialog.findViewById(R.id.iv_legal_cookies_policy);

		Button legalGeneralButton = (Button) dialog.findViewById(R.id.btn_legal_general_more_info);
		Button legalPrivacyButton = (Button) dialog.findViewById(R.id.btn_legal_privacy_policy_more_info);
		Button legalCookiesButton = (Button) dialog.findViewById(R.id.btn_legal_cookies_policy_more_info);

		LinearLayout close = (LinearLayout) dialog.findViewById(R.id.btn_close);
		ImageView closeIcon = (ImageView) dialog.findViewById(R.id.iv_close);

		// Positions 0, 1 and 2 map to the general, privacy and cookies sections. The list must
		// hold at least three records, or get() throws IndexOutOfBoundsException before the dialog
		// is shown.
		Record legalRecord = CGApplication.getInstance().getGroups().get(0);
		Record privacyRecord = CGApplication.getInstance().getGroups().get(1);
		Record cookiesRecord = CGApplication.getInstance().getGroups().get(2);

		// getRank() is passed to getString as a resource id, so each of these Records must carry a
		// valid string resource id there; otherwise Resources.NotFoundException is thrown.
		legalGeneral.setText(activity.getApplicationContext().getString(legalRecord.getRank()));
		legalPrivacyPolicy.setText(activity.getApplicationContext().getString(privacyRecord.getRank()));
		legalCookiesPolicy.setText(activity.getApplicationContext().getString(cookiesRecord.getRank()));

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});

		// The listener receives the same Record that supplied the label text above, so the text
		// and the button's action always belong to the same entry. It also receives the dialog, so
		// it can act on it.
		legalGeneralButton.setOnClickListener(new ItemActionClickListener(dialog, activity, legalRecord));
		legalPrivacyButton.setOnClickListener(new ItemActionClickListener(dialog, activity, privacyRecord));
		legalCookiesButton.setOnClickListener(new ItemActionClickListener(dialog, activity, cookiesRecord));

		title.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		legalGeneral.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		legalCookiesPolicy.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		legalPrivacyPolicy.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

		legalGeneralButton.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		legalPrivacyButton.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		legalCookiesButton.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		
		// The primary colour is stored in the app style as a string. Color.parseColor throws
		// IllegalArgumentException if the string is not a recognised colour such as "#RRGGBB".
		ViewStyler.tintButtonText(Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor()),
				legalGeneralButton, legalPrivacyButton, legalCookiesButton);

		// Shown only after the texts, listeners, fonts and tint have been set.
		dialog.show();
	}

	/**
	 * Lógica de cierre del dialogo.
	 */
	private void close() {
		// cancel() rather than dismiss() also fires any OnCancelListener registered on the dialog
		// before it closes.
		dialog.cancel();
	}

}
