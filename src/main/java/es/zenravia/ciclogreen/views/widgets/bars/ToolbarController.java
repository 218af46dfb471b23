/*
 * Builds the tab bar in code, inserts it into the activity's view tree at construction and colours
 * the tab of the application's current stage. Taps are forwarded to the activity's onSelect only
 * while enabled. The controller never changes the current stage itself, so the owner must call
 * refresh after the stage changes for the marking to follow. setEnabled dims the bar and blocks
 * taps, while setActive shows or hides it.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

/**
 * The tab bar at the bottom of the screens with a session: one tab per stage; a tap hands the stage
 * to the activity, the tab of the current stage is marked.
 */
public class ToolbarController {

    /**
     * STAGES and LABELS are parallel arrays: tab i shows LABELS[i] and selects STAGES[i]. Both
     * must keep the same length and order.
     */
    private static final Stage[] STAGES = {Stage.FIRST, Stage.SECOND, Stage.THIRD, Stage.CHALLENGES, Stage.REWARDS, Stage.FIFTH};
    private static final int[] LABELS = {R.string.tab_company, R.string.tab_activities, R.string.tab_record,
            R.string.tab_challenges, R.string.tab_rewards, R.string.tab_profile};

    private final AuthenticatedActivity activity;
    private final LinearLayout bar;
    private final TextView[] tabs = new TextView[STAGES.length];
    /**
     * Checked on each tap instead of disabling the views, so a disabled bar still receives touches
     * but ignores them.
     */
    private boolean enabled = true;

    public ToolbarController(AuthenticatedActivity activity) {
        this.activity = activity;
        bar = new LinearLayout(activity);
        bar.setId(R.id.ly_tab_bar);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < STAGES.length; i++) {
            // Copied into a final local so each listener captures its own stage.
            final Stage stage = STAGES[i];
            TextView tab = new TextView(activity);
            tab.setText(LABELS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at tap time, so setEnabled takes effect without rebuilding
                    // the listeners.
                    if (enabled) ToolbarController.this.activity.onSelect(stage);
                }
            });
            // Width 0 with weight 1 splits the bar into six equal tabs.
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        // attach looks up R.id.content_frame, so the controller must be created after the activity
        // has set its content view.
        attach();
        refresh();
    }

    /** Below the content when the layout stacks its views, else over the bottom of the window. */
    private void attach() {
        // If content_frame is missing, parent is null and the overlay branch is taken.
        View content = activity.findViewById(R.id.content_frame);
        ViewGroup parent = content != null ? (ViewGroup) content.getParent() : null;
        // Only a vertical LinearLayout parent stacks the bar after the content. Any other parent
        // gets the bar laid over the window's bottom edge, where it can cover the lowest part of
        // the content.
        if (parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL) {
            parent.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void refresh() {
        Stage current = CGApplication.getInstance().currentStage;
        int primary;
        try {
            // Parsed on every refresh. Any failure, such as a missing style or a malformed colour
            // string, falls back to black.
            primary = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
        } catch (Exception e) {
            primary = Color.BLACK;
        }
        for (int i = 0; i < STAGES.length; i++) {
            // Only the current stage's tab gets the primary colour and all others are grey. A
            // current stage that is not in STAGES leaves every tab grey.
            tabs[i].setTextColor(STAGES[i] == current ? primary : Color.GRAY);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Half opacity only shows the state; taps are blocked by the flag.
        bar.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setActive(boolean active) {
        bar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as setActive.
     */
    public void setVisible(boolean visible) {
        setActive(visible);
    }
}
