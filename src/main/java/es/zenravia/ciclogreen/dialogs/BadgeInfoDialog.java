/*
 * Shows a badge's details in a dialog styled with the app's current Style colours, and lets the
 * user share a completed badge. Whether the badge is completed picks the title string, the icon
 * variant and whether the share button can be seen. BadgeResources supplies the background,
 * description and equivalence text. Share clicks go to BadgeShareClickListener, which asks for
 * confirmation before BadgeShareAction builds and sends the shared text.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.badge.BadgeChecker;
import es.zenravia.ciclogreen.helpers.BadgeResources;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class BadgeInfoDialog {

    public BadgeInfoDialog(final BaseActivity activity, final BadgeCommon badge) {

        final Dialog dialog = DialogFactory.createDialog(activity, -1, -1, R.layout.dialog_badge_info);

        LinearLayout ly_background = (LinearLayout) dialog.findViewById(R.id.ly_background);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_date = (TextView) dialog.findViewById(R.id.tv_date);
        TextView tv_description = (TextView) dialog.findViewById(R.id.tv_description);
        TextView tv_equivalence = (TextView) dialog.findViewById(R.id.tv_equivalenza);
        ImageView iv_image = (ImageView) dialog.findViewById(R.id.iv_image);
        LinearLayout ly_share = (LinearLayout) dialog.findViewById(R.id.ly_share);
        TextView lbl_share = (TextView) dialog.findViewById(R.id.lbl_share);
        LinearLayout btn_close = (LinearLayout) dialog.findViewById(R.id.btn_close);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);

        Style style = CGApplication.getInstance().getStyle();
        int background_color = Color.parseColor(style.getColorBackground());
        int badge_color = Color.parseColor(style.getColorText());

        // The texts, share background and close icon take the text colour. The share label takes
        // the background colour so it stays readable on the share button it sits on.
        ViewStyler.tintTexts(badge_color, tv_title, tv_date, tv_description, tv_equivalence);
        ViewStyler.tintLayoutBackgrounds(badge_color, ly_share);
        ViewStyler.tintImages(badge_color, iv_close);
        ViewStyler.tintTexts(background_color, lbl_share);

        tv_title.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
        tv_date.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        tv_description.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
        tv_equivalence.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        lbl_share.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));

        ly_share.setOnClickListener(new BadgeShareClickListener(this, activity, badge));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delayed dialog is requested before dismiss, and only from this button. Other
                // ways of closing the dialog do not call it.
                BadgeChecker.showDelayedDialog();
                dialog.dismiss();
            }
        });

        if (badge.isCompleted()) {
            tv_title.setText(activity.getResources().getText(R.string.badge_unlock));
        }
        else {
            tv_title.setText(activity.getResources().getText(R.string.badge_lock));
        }

        ly_background.setBackgroundResource(BadgeResources.getBadgeBackground(activity, badge));
        iv_image.setImageResource(badge.isCompleted() ? BadgeResources.getBadgeIcon(activity, badge) : BadgeResources.getBadgeLockedIcon(activity, badge));
        // The stored date is in seconds. Multiplying by the long 1000L keeps the product in long
        // range: for example, 1,500,000,000 becomes 1,500,000,000,000 ms, far past the int limit
        // of 2,147,483,647.
        tv_date.setText(DateUtils.formatMillis(badge.getDate() * 1000L, "dd MMM yyyy"));
        tv_description.setText(BadgeResources.getBadgeDescription(activity, badge));
        tv_equivalence.setText(BadgeResources.getBadgeEquivalenceText(activity, badge));

        if (badge.isCompleted()) {
            ly_share.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the share button's space, so a locked badge's
            // layout lines up with an unlocked one.
            ly_share.setVisibility(View.INVISIBLE);
        }

        dialog.show();
    }

}
