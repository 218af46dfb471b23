/*
 * Click handler that opens the record's detail value as a link, through DrawableUtils.openLink, in
 * the stored activity.
 */
package es.zenravia.ciclogreen.listeners;

import android.app.Dialog;
import android.view.View;

import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.model.Record;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class ItemActionClickListener implements View.OnClickListener {

    private BaseActivity activity;

    private Record item;

    public ItemActionClickListener(Dialog dialog, BaseActivity activity, Record item) {
        this.activity = activity;

        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The detail is read at click time, so the value the record holds when clicked is the one
        // that gets opened.
        DrawableUtils.openLink(activity, item.getDetail());
    }
}
