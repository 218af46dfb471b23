/*
 * Shows a rate-the-app prompt with three choices and records the user's answer in preferences.
 * "No" and "Yes" both store false under the rate-us flag. "Maybe later" stores the current time in
 * milliseconds under a separate key. "Yes" also opens the app's store page through an ACTION_VIEW
 * intent and calls BadgeChecker. When show() is called with onlyIfEnabled, it returns early once
 * the flag is false, so those callers never see the prompt again after "No" or "Yes".
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.badge.BadgeChecker;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;

public class RateUsDialog {

	/**
	 * Stores the current time as epoch milliseconds. This class only writes the value; it never
	 * reads it.
	 */
	private static void remindRateUsLater(Activity activity) {
		PreferencesUtils.putValue(
				activity,
				"ciclogreen.pref_timer_rateus_later",
				Calendar.getInstance().getTimeInMillis());
	}
	
	/**
	 * Writes false to the same flag that isRateUsEnabled reads, which suppresses later calls made
	 * with onlyIfEnabled.
	 */
	private static void disableRateUs(Activity activity) {
		PreferencesUtils.putValue(
				activity,
				"ciclogreen_user_rateus",
				Boolean.FALSE);
	}
	
	private static void clearRateUsPrompt (Activity activity) {
		PreferencesUtils.putValue(
				activity,
				"ciclogreen_user_rateus",
				Boolean.FALSE);
	}

	/**
	 * Reads the flag through getBoolean2 with a default of true, so a user who has never answered
	 * counts as enabled.
	 */
	private static boolean isRateUsEnabled(BaseActivity activity) {
		return PreferencesUtils
				.getBoolean2(activity, "ciclogreen_user_rateus", true);
	}

	public static void show(final BaseActivity activity, boolean onlyIfEnabled) {
		// With onlyIfEnabled false, the prompt is shown whatever the stored flag says.
		if (onlyIfEnabled && !isRateUsEnabled(activity)) return;
		
		final Dialog dialog = DialogFactory.createCustomDialog(activity, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, R.layout.dialog_rate_us);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		TextView tv_no = (TextView) dialog.findViewById(R.id.tv_rateus_no);
		TextView tv_maybe_later = (TextView) dialog.findViewById(R.id.tv_rateus_maybelater);
		TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_rateus_yes);

		LinearLayout ll_no = (LinearLayout) dialog.findViewById(R.id.ly_rateus_no);
		LinearLayout ll_maybe_later = (LinearLayout) dialog.findViewById(R.id.ly_rateus_maybelater);
		LinearLayout ll_yes = (LinearLayout) dialog.findViewById(R.id.ly_rateus_yes);

		ll_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableRateUs(activity);
				dialog.cancel();
			}
		});

		ll_maybe_later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remindRateUsLater(activity);
				dialog.cancel();
			}
		});

		ll_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set to false before the store page opens, so the prompt stays
				// suppressed even if leaving the app interrupts the rest of this handler.
				clearRateUsPrompt(activity);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=es.zenravia.ciclogreen"));
				// The system picks the handler for this URI. startActivity throws
				// ActivityNotFoundException if no installed app can handle it.
				activity.startActivity(intent);
				BadgeChecker.checkBadge(activity, 2);
				dialog.cancel();
			}
		});

		tv_title.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		tv_message.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		tv_no.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		tv_maybe_later.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		tv_yes.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		
		// Only the title and the "yes" label take the primary colour; the other texts keep their
		// layout colours.
		ViewStyler.tintTexts(Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor()), tv_title, tv_yes);

		dialog.show();
	}
}
