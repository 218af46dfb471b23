package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;

/**
 * Helper for level progress bars.
 */
public class LevelProgress {

	/**
	 * Transform abstract points to levels and text.
	 *
	 * @param context    Current Context.
	 * @param points     Points.
	 * @param levelImage ImageView.
	 * @param levelText  TextView.
	 * @param tvLevelLeft TextView.
	 * @return Progress percentage within the current level.
	 */
	public static double applyLevelProgress(Context context, double points, ImageView levelImage, TextView levelText,
											TextView tvLevelLeft) {

		// Calculate progress & set level.
		double progress = 0.0;
		double progressTarget = 0.0;
		String levelTitle = "";
		// Thresholds are 99, 499, 2999 and 14999 points. Each band is measured from the previous
		// bound. For example, 1750 points gives 100*(1750-499)/2500, about 50.0 on level 2.
		if (points <= 99) {
			// Progress up to level 0.
			progress = 100 * (points) / 99;
			progressTarget = 100;
			levelTitle = context.getString(R.string.level_0);
			levelImage.setImageResource(R.drawable.ic_level_0);
		}
		else if (points <= 499) {
			// Progress up to level 1.
			progress = 100 * (points - 99) / 400;
			progressTarget = 500;
			levelTitle = context.getString(R.string.level_1);
			levelImage.setImageResource(R.drawable.ic_level_1);
		}
		else if (points <= 2999) {
			// Progress up to level 2.
			progress = 100 * (points - 499) / 2500;
			progressTarget = 3000;
			levelTitle = context.getString(R.string.level_2);
			levelImage.setImageResource(R.drawable.ic_level_2);
		}
		else if (points <= 14999) {
			// Progress up to level 3.
			progress = 100 * (points - 2999) / 12000;
			progressTarget = 15000;
			levelTitle = context.getString(R.string.level_3);
			levelImage.setImageResource(R.drawable.ic_level_3);
		}
		else {
			// Progress up to level 4.
			progress = 100 * (points) / 15000;
			// Level 4 has no next target. The leftover text is hidden, although it is still filled
			// with a zero target below.
			progressTarget = 0;
			levelTitle = context.getString(R.string.level_4);
			tvLevelLeft.setVisibility(View.GONE);
			levelImage.setImageResource(R.drawable.ic_level_4);
		}

		// Set texts.
		tvLevelLeft.setText(context.getString(
				R.string.level_format_leftover,
				NumberFormatter.formatNumber((int) points),
				NumberFormatter.formatNumber((int) progressTarget),
				context.getString(R.string.cycles)
		));

		levelText.setText(levelTitle);

		return progress;
	}

}
