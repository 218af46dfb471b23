/*
 * Drives a three-tab year/month/week selector inside a given view. bindViews stores the activity
 * and the Action, finds the three tab layouts and labels, styles them and attaches click handlers.
 * A tap stores the tab's index in selectedPeriod, restyles the tabs through updateTabs and then
 * runs the Action, which can read getSelectedPeriod or getStartDate to learn the new range.
 * selectedPeriod is the only state the methods share; it starts at 1, the month tab.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;

public class PeriodSelector {

    private BaseActivity activity;
    /**
     * Run after every tab tap. The handlers call it without a null check, so bindViews must
     * receive a non-null Action.
     */
    private Action listener;

    private LinearLayout leftLayout;
    private LinearLayout centerLayout;
    private LinearLayout rightLayout;
    private TextView leftLabel;
    private TextView centerLabel;
    private TextView rightLabel;

    //0 = year, 1 = month, 2 = week
    protected int selectedPeriod = 1;

    private BaseActivity getActivity() {
        return this.activity;
    }

    /**
     * Counts back from the current time by a fixed number of days, not by calendar units: 365 for
     * the year tab, 30 for month, 7 for week. For example, period 2 moves the calendar back 7
     * days, and then only the date is kept, as yyyy-MM-dd. Any other value of selectedPeriod
     * matches no case and yields today's date.
     */
    public String getStartDate() {

        final Calendar ago = Calendar.getInstance();

        //Calculate data for new period
        switch (this.selectedPeriod) {
            case 0:
                ago.add(Calendar.DAY_OF_YEAR, -365);
                break;
            case 1:
                ago.add(Calendar.DAY_OF_YEAR, -30);
                break;
            case 2:
                ago.add(Calendar.DAY_OF_YEAR, -7);
                break;
        }

        return DateUtils.formatMillis(ago.getTimeInMillis(), "yyyy-MM-dd");
    }

    public int getSelectedPeriod() {
        return this.selectedPeriod;
    }

    /**
     * Exactly one tab gets the selected style and the semibold font; the other two get the
     * deselected style and the regular font. A selectedPeriod outside 0–2 changes nothing.
     */
    public void updateTabs() {
        switch (this.selectedPeriod) {
            case 0:
                //Format left tab
                ViewStyler.selectTab(this.getActivity(), this.leftLayout, this.leftLabel);
                //Reset selection for other tabs
                ViewStyler.deselectTabs(this.getActivity(), new LinearLayout[] { this.centerLayout, this.rightLayout }, new TextView[] { this.centerLabel, this.rightLabel });

                //Fonts
                this.leftLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.getActivity()));
                this.centerLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));
                this.rightLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));

                break;
            case 1:
                //Format center tab
                ViewStyler.selectTab(this.getActivity(), this.centerLayout, this.centerLabel);
                //Reset selection for other tabs
                ViewStyler.deselectTabs(this.getActivity(), new LinearLayout[] { this.leftLayout, this.rightLayout }, new TextView[] { this.leftLabel, this.rightLabel });

                //Fonts
                this.leftLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));
                this.centerLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.getActivity()));
                this.rightLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));

                break;
            case 2:
                //Format right tab
                ViewStyler.selectTab(this.getActivity(), this.rightLayout, this.rightLabel);
                //Reset selection for other tabs
                ViewStyler.deselectTabs(this.getActivity(), new LinearLayout[] { this.centerLayout, this.leftLayout }, new TextView[] { this.centerLabel, this.leftLabel });

                //Fonts
                this.leftLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));
                this.centerLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));
                this.rightLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.getActivity()));

                break;
        }
    }

    /**
     * selectionFragment is the view that holds the tabs, so lookups go through it rather than the
     * activity. The views must be found before updateTabs and setClickListeners use them.
     */
    public void bindViews(BaseActivity activity, View selectionFragment, Action clickListener) {

        this.activity = activity;
        this.listener = clickListener;

        //Bind layouts
        this.leftLayout = selectionFragment.findViewById(R.id.ly_menu_top_left);
        this.centerLayout = selectionFragment.findViewById(R.id.ly_menu_top_center);
        this.rightLayout = selectionFragment.findViewById(R.id.ly_menu_top_right);

        //Bind labels
        this.leftLabel = selectionFragment.findViewById(R.id.lbl_menu_top_left);
        this.centerLabel = selectionFragment.findViewById(R.id.lbl_menu_top_center);
        this.rightLabel = selectionFragment.findViewById(R.id.lbl_menu_top_right);

        // updateTabs runs after applyBoldFonts and sets a typeface on all three labels when
        // selectedPeriod is 0, 1 or 2, so its fonts are the ones left in place.
        this.applyBoldFonts();
        this.updateTabs();
        this.setClickListeners();
    }

    void applyBoldFonts() {
        //Apply fonts
        this.leftLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getActivity()));
        this.centerLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getActivity()));
        this.rightLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getActivity()));
    }

    void setClickListeners() {
        this.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The state changes before the restyle and before the Action runs, so the Action
                // already sees the new period through getSelectedPeriod and getStartDate.
                selectedPeriod = 0;
                updateTabs();
                listener.perform();
            }
        });

        this.centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPeriod = 1;
                updateTabs();
                listener.perform();
            }
        });

        this.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPeriod = 2;
                updateTabs();
                listener.perform();
            }
        });
    }
}
