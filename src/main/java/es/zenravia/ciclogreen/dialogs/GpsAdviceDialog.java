/*
 * Shows a titled advice dialog built from string resource ids. It has an optional instructions
 * block, a next button that runs the caller's listener, and a back label that only closes it.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

public class GpsAdviceDialog {

    /**
     * titleID and messageID must be valid string resources, since both are looked up
     * unconditionally. An adviceID of 0 means no instructions. The listener runs only from the
     * action button, before dismiss, and may be null.
     */
    public static Dialog showGpsAdviceDialog(final BaseActivity activity, final int titleID, final int messageID, final int adviceID, final OnActionListener listener) {

        final Dialog dialog = DialogFactory.createDialog(activity, -1, -1, R.layout.dialog_advice_gps_background_use_title);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        LinearLayout ly_instructions = (LinearLayout) dialog.findViewById(R.id.ly_instructions);
        TextView lbl_instructions = (TextView) dialog.findViewById(R.id.lbl_instructions);
        TextView lbl_instructions_message = (TextView) dialog.findViewById(R.id.lbl_instructions_message);
        TextView lbl_back = (TextView) dialog.findViewById(R.id.lbl_back);
        LinearLayout ly_action = (LinearLayout) dialog.findViewById(R.id.ly_action);
        TextView lbl_action = (TextView) dialog.findViewById(R.id.lbl_action);

        lbl_action.setText(activity.getResources().getString(R.string.next));

        tv_title.setText(activity.getResources().getString(titleID));
        tv_message.setText(activity.getResources().getString(messageID));

        // Zero is never a valid Android resource id, so it serves as the no-advice flag. GONE
        // removes the block so the layout closes up around it.
        if (adviceID != 0) {
            ly_instructions.setVisibility(View.VISIBLE);
            lbl_instructions_message.setText(activity.getResources().getString(adviceID));
        }
        else {
            ly_instructions.setVisibility(View.GONE);
        }

        ly_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction();
                }
                dialog.dismiss();
            }
        });

        // Back is wired on the label itself and closes without calling the listener. Through the
        // callback, the caller cannot tell it apart from any other dismissal.
        lbl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_title.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        tv_message.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        lbl_instructions.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        lbl_instructions_message.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        lbl_back.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        lbl_action.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));

        int color = Color.parseColor(CGApplication.getInstance().getStyle().getColorBackground());

        ViewStyler.applyPrimaryButton(ly_action, lbl_action);
        // The instructions background uses the Style background colour parsed just above.
        ViewStyler.tintLayoutBackgrounds(color, ly_instructions);

        // A failing show is logged and the Dialog is still returned, so callers always get a
        // non-null value.
        try {
            dialog.show();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return dialog;
    }

}
