/*
 * Builds, shows and returns the app's modal message dialogs: an untitled message (plain or HTML)
 * with an optional cancel button, a titled message, an error notice, and a titled message with
 * formatted text. Each method inflates a layout through DialogFactory and finds its views by the
 * shared ids tv_message, lbl_action, ly_action, lbl_cancel and ly_cancel. It then fills and styles
 * those views and wires button clicks that run the caller's listener before dismissing.
 * showFormattedMessageDialog reuses showTitleDialog and only rewrites the message afterwards, so
 * it relies on the same tv_message id in the titled layout. The returned Dialog lets callers
 * dismiss or inspect it later.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

public class AppMessageDialogs {

    /**
     * Shows a message dialog without a title. A null sAction or sCancel falls back to the accept
     * or cancel string resource, and html chooses Html.fromHtml over plain text. Either listener
     * may be null, in which case its button only dismisses. Unlike the titled variants,
     * dialog.show() is not wrapped in a try block here, so an exception from it reaches the
     * caller.
     */
    public static Dialog showMessageDialog(BaseActivity activity, final OnActionListener listener, final OnActionListener listener_cancel, String sMessage, String sAction, String sCancel, boolean show_cancel, boolean html) {

        final Dialog dialog = DialogFactory.createDialog(activity, -1, -2, R.layout.dialog_app_message_no_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        TextView lbl_cancel = (TextView) dialog.findViewById(R.id.lbl_cancel);
        LinearLayout ly_cancel = (LinearLayout) dialog.findViewById(R.id.ly_cancel);
        TextView lbl_action = (TextView) dialog.findViewById(R.id.lbl_action);
        LinearLayout ly_action = (LinearLayout) dialog.findViewById(R.id.ly_action);

        // GONE removes the cancel row from the layout, so the action button is the only choice
        // left. The cancel listener is still attached below but has no visible view to receive
        // clicks.
        if (!show_cancel) {
            ly_cancel.setVisibility(View.GONE);
        }

        tv_message.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        lbl_action.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        lbl_cancel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        if (html) {
            tv_message.setText(Html.fromHtml(sMessage));
        }
        else {
            tv_message.setText(sMessage);
        }

        if (sAction != null) {
            lbl_action.setText(sAction);
        }
        else {
            lbl_action.setText(activity.getResources().getString(R.string.accept));
        }

        if (sCancel != null) {
            lbl_cancel.setText(sCancel);
        }
        else {
            lbl_cancel.setText(activity.getResources().getString(R.string.cancel_s));
        }

        // The listener runs before dismiss, so it sees the dialog still open. If it throws,
        // dismiss is skipped and the dialog stays on screen.
        ly_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction();
                }
                dialog.dismiss();
            }
        });

        ly_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener_cancel != null) {
                    listener_cancel.onAction();
                }
                dialog.dismiss();
            }
        });

        // Styling is applied after the texts and listeners are set and before show, so the primary
        // look is in place on first display.
        ViewStyler.applyPrimaryButton(ly_action, lbl_action);

        dialog.show();

        return dialog;
    }

    /**
     * Titled variant with one listener, for the action button. Cancel only dismisses and has no
     * callback. Its label keeps the text the layout gives it, because no setText is made on it. A
     * null sAction falls back to the accept string.
     */
    public static Dialog showTitleDialog(BaseActivity activity, final OnActionListener listener, String sTitle, String sMessage, String sAction, boolean show_cancel) {

        final Dialog dialog = DialogFactory.createDialog(activity, -1, -2, R.layout.dialog_app_message_title);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        TextView lbl_cancel = (TextView) dialog.findViewById(R.id.lbl_cancel);
        LinearLayout ly_cancel = (LinearLayout) dialog.findViewById(R.id.ly_cancel);
        TextView lbl_action = (TextView) dialog.findViewById(R.id.lbl_action);
        LinearLayout ly_action = (LinearLayout) dialog.findViewById(R.id.ly_action);

        if (!show_cancel) {
            ly_cancel.setVisibility(View.GONE);
        }

        tv_title.setText(sTitle);
        tv_message.setText(sMessage);

        if (sAction != null) {
            lbl_action.setText(sAction);
        }
        else {
            lbl_action.setText(activity.getResources().getString(R.string.accept));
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

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        ly_cancel.setOnClickListener(clickListener);

        tv_title.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        tv_message.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        lbl_action.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        lbl_cancel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        ViewStyler.applyPrimaryButton(ly_action, lbl_action);

        // If showing fails, the exception is logged rather than thrown. The Dialog is still
        // returned even though it is not on screen, so callers get a non-null value either way.
        try {
            dialog.show();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return dialog;
    }

    /**
     * Single-button error notice. The cancel row is always hidden, and the action button reads the
     * accept string and only dismisses. There is no callback, so callers that must react to the
     * close have to use the returned Dialog.
     */
    public static Dialog showErrorDialog(BaseActivity activity, String sTitle, String sMessage) {

        final Dialog dialog = DialogFactory.createDialog(activity, -1, -2, R.layout.dialog_app_message_title_error);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        TextView lbl_cancel = (TextView) dialog.findViewById(R.id.lbl_cancel);
        LinearLayout ly_cancel = (LinearLayout) dialog.findViewById(R.id.ly_cancel);
        TextView lbl_action = (TextView) dialog.findViewById(R.id.lbl_action);
        LinearLayout ly_action = (LinearLayout) dialog.findViewById(R.id.ly_action);

        ly_cancel.setVisibility(View.GONE);

        tv_title.setText(sTitle);
        tv_message.setText(sMessage);

        lbl_action.setText(activity.getResources().getString(R.string.accept));

        ly_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        ly_cancel.setOnClickListener(clickListener);

        tv_title.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        tv_message.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        lbl_action.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        lbl_cancel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));


        try {
            dialog.show();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return dialog;
    }

    /**
     * Delegates to showTitleDialog, which has already shown the dialog, then replaces the message
     * text through HtmlText.setHtmlText. The plain setText made inside showTitleDialog is
     * therefore overwritten after display. A show failure logged inside showTitleDialog still
     * returns a Dialog on which tv_message can be looked up.
     */
    public static Dialog showFormattedMessageDialog(BaseActivity activity, final OnActionListener listener, String sTitle, String sMessage, String sAction, boolean show_cancel) {

        Dialog dialog = showTitleDialog(activity, listener, sTitle, sMessage, sAction, show_cancel);

        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        HtmlText.setHtmlText(tv_message, sMessage);

        return dialog;
    }
}
