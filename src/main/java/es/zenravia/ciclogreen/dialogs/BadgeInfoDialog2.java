/*
 * Shows a badge in a dialog with a pager, where the first page is the badge and each further page
 * is one of its levels, rendered by BadgePagerAdapter. The badge travels through the fragment
 * arguments and is read in onCreate, which also sets lastPosition. onCreateView binds the views,
 * styles them, wires the buttons and finally installs the pager. The arrow buttons and the page
 * change listener share currentPosition, and updatePosition keeps the arrows and the locked or
 * unlocked title in step with it. Share posts text about the badge after a confirmation, and close
 * dismisses the dialog.
 */
package es.zenravia.ciclogreen.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.badge.BadgeChecker;
import es.zenravia.ciclogreen.helpers.BadgeResources;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.badge.BadgeWithLevels;
import es.zenravia.ciclogreen.adapters.BadgePagerAdapter;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.views.components.WrapContentViewPager;

public class BadgeInfoDialog2 extends DialogFragment {

    private BadgeWithLevels badge;

    /**
     * Taken from CGApplication's currentActivity in onCreateView and used for the share
     * confirmation and for resources.
     */
    private BaseActivity activity;
    private LinearLayout headerLayout;
    private TextView titleView;
    private WrapContentViewPager pager;
    private PagerAdapter pagerAdapter;

    private LinearLayout leftButton;
    private ImageView leftIcon;
    private LinearLayout rightButton;
    private ImageView rightIcon;

    private LinearLayout shareButton;
    private LinearLayout closeButton;

    /**
     * lastPosition is the index of the last page, equal to the number of levels; currentPosition
     * is the page now shown. Both start on the first page.
     */
    private int lastPosition = 0;
    private int currentPosition = 0;

    public BadgeInfoDialog2() {
    }

    /**
     * Passes the badge through arguments so it survives the dialog being recreated.
     */
    public BadgeInfoDialog2(BadgeWithLevels badge) {
        Bundle args = new Bundle();
        args.putParcelable("badge", badge);
        setArguments(args);
    }

    /**
     * Page 0 is the badge and pages 1..n are its n levels, so lastPosition is n; with no levels
     * it stays 0 and the right arrow is hidden on the only page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.badge = getArguments().getParcelable("badge");

        if (this.badge.getLevels().size() > 0) {
            // Example: 3 levels give lastPosition 3, the last level page (index 3), so
            // the right arrow is hidden on page 3.
            lastPosition = this.badge.getLevels().size();
        }
    }

    /**
     * Called for the first page and from onPageSelected. It records the page, hides the left arrow
     * on page 0 and the right arrow on the last page, and sets the title from the completion state
     * of the badge or level shown. For example, with two levels page 2 shows only the left arrow,
     * and its title depends on getLevels().get(1).
     */
    private void updatePosition(int position) {
        currentPosition = position;

        if (position == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (currentPosition == lastPosition) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }

        // Page 0 is the badge itself, the following pages are its levels
        if (position == 0) {
            if (badge.isCompleted()) {
                titleView.setText(getResources().getString(R.string.badge_unlock));
            } else {
                titleView.setText(getResources().getString(R.string.badge_lock));
            }
        } else {
            if (badge.getLevels().get(position - 1).isCompleted()) {
                titleView.setText(getResources().getString(R.string.badge_unlock));
            } else {
                titleView.setText(getResources().getString(R.string.badge_lock));
            }
        }
    }

    private void applyColor() {
        int color = Color.parseColor(CGApplication.getInstance().getAppConfig().getMainColor());

        ViewStyler.tintLayoutBackgrounds(color, headerLayout);
        leftIcon.setColorFilter(color);
        rightIcon.setColorFilter(color);
    }

    private void bindViews(View vw) {
        headerLayout = vw.findViewById(R.id.ly_header);
        titleView = vw.findViewById(R.id.tv_title);
        pager = vw.findViewById(R.id.pager);
        leftButton = vw.findViewById(R.id.ly_left_button);
        leftIcon = vw.findViewById(R.id.iv_left_button);
        rightButton = vw.findViewById(R.id.ly_right_button);
        rightIcon = vw.findViewById(R.id.iv_right_button);
        shareButton = vw.findViewById(R.id.btn_share);
        closeButton = vw.findViewById(R.id.btn_close);
    }

    private void setupPager() {
        // The adapter gets the child fragment manager, which owns fragments nested inside this
        // dialog fragment.
        pagerAdapter = new BadgePagerAdapter(getChildFragmentManager(), badge);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and the arrow buttons' setCurrentItem calls both arrive here, so
                // currentPosition and the arrows stay in step however the page changes.
                updatePosition(position);
            }
        });

        // Sets the arrows and title for the first page, which is shown as soon as the adapter is
        // set.
        updatePosition(0);
    }

    private void applyFonts() {
        titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    private void setupListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing waits for the user to confirm through the activity's dialog. The text
                // always describes the badge itself, not the level page currently shown.
                activity.showConfirmDialog(
                        activity.getResources().getString(R.string.share_badge_previous),
                        activity.getResources().getString(R.string.share),
                        new OnActionListener() {
                            @Override
                            public void onAction() {
                                // The text has the share_badge string, the badge title, its
                                // description, a blank line and then two fixed tag lines, joined
                                // with the platform line separator.
                                StringBuilder builder =
                                        new StringBuilder(activity.getResources().getString(R.string.share_badge))
                                        .append(System.getProperty("line.separator")).append(BadgeResources.getBadgeTitle(activity, badge))
                                        .append(System.getProperty("line.separator")).append(BadgeResources.getBadgeDescription(activity, badge))
                                        .append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append("via @ExampleCycle")
                                        .append(System.getProperty("line.separator")).append("#ExampleCycle");

                                DrawableUtils.shareText(activity, activity.getResources().getString(R.string.share_subtitle_common), builder);
                            }
                        }
                );
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BadgeChecker.showDelayedDialog();
                dismiss();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps currentPosition at 0 or above. setCurrentItem then triggers
                // onPageSelected, which calls updatePosition with the same index.
                if (currentPosition > 0) {
                    currentPosition--;
                    pager.setCurrentItem(currentPosition);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button, capped at lastPosition.
                if (currentPosition < lastPosition) {
                    currentPosition++;
                    pager.setCurrentItem(currentPosition);
                }
            }
        });
    }

    /**
     * Any exception from creating or showing the dialog is printed and swallowed, so the caller
     * gets neither a dialog nor an error.
     */
    public static void showDialog(FragmentManager mfm, BadgeWithLevels badge) {
        try {
            BadgeInfoDialog2 infoFragment = new BadgeInfoDialog2(badge);
            infoFragment.show(mfm, "tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the dialog's title bar, which has to be requested before the dialog content is
        // set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vw = inflater.inflate(R.layout.dialog_badge_info_pager, container, false);
        activity = CGApplication.getInstance().currentActivity;

        // bindViews must come first because each later step uses its fields. setupPager comes last
        // because its first updatePosition call needs the title and arrow views.
        bindViews(vw);
        applyFonts();
        applyColor();
        setupListeners();
        setupPager();

        return vw;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window background is transparent, so only the inflated layout's own background
            // is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            if (getActivity() != null) {
                WindowManager windowManager = getActivity().getWindowManager();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    // The dialog spans the full width, is as tall as its content and sits
                    // centered. These attributes are applied only when both the window and the
                    // activity's window manager are available.
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.gravity = Gravity.CENTER;
                    attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(attrs);
                }
            }
        }
    }
}
