/*
 * Shows one page of a badge's detail pager: page 0 describes the badge itself and page k describes
 * its level k, taken from the badge's level list. newInstance stores the badge and page index in
 * the arguments, and onCreateView reads them back before setting up the views. initData then fills
 * the title and description and picks the lock or unlock icon. The name label is tinted with the
 * app's configured main color.
 */
package es.zenravia.ciclogreen.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.BadgeResources;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.model.badge.BadgeWithLevels;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;

public class BadgeContentFragment extends BaseAppCompatFragment {

    private BadgeWithLevels badge;

    private ImageView iconView;
    private TextView nameView;
    private TextView descriptionView;

    /**
     * Page index in the pager: 0 is the badge, n of 1 or more is level n - 1 in getLevels(), and
     * -1 when the argument is missing.
     */
    int position;

    public BadgeContentFragment() {}

    /**
     * The badge and index go into the arguments rather than fields, so they come back when the
     * system recreates the fragment.
     */
    public static BadgeContentFragment newInstance(BadgeWithLevels badge, int position) {
        BadgeContentFragment fragment = new BadgeContentFragment();
        Bundle args = new Bundle();
        args.putParcelable("badge", badge);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void applyStyles() {
        // Color.parseColor throws IllegalArgumentException if the configured main color is not a
        // valid color string.
        int accentColor = Color.parseColor(CGApplication.getInstance().getAppConfig().getMainColor());

        ViewStyler.tintTexts(accentColor, nameView);
    }

    @Override
    public void bindViews(View view) {
        iconView = view.findViewById(R.id.iv_image);
        nameView = view.findViewById(R.id.lbl_name);
        descriptionView = view.findViewById(R.id.lbl_description);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        descriptionView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        updateIcon();

        if (position == 0) {
            nameView.setText(BadgeResources.getBadgeTitle(getContext(), badge));
            descriptionView.setText(BadgeResources.getBadgeDescription(getContext(), badge));
        } else {
            // Pages are shifted by one because page 0 is the badge itself; for example position 2
            // shows getLevels().get(1), the second level.
            BadgeCommon currentBadge = badge.getLevels().get(position - 1);

            nameView.setText(BadgeResources.getBadgeTitle(getContext(), currentBadge));
            descriptionView.setText(BadgeResources.getBadgeDescription(getContext(), currentBadge));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.dialog_badge_content_pager, container, false);

        // Both values must be read before setupViews so that badge and position are already set
        // when the views are set up.
        badge = getArguments().getParcelable("badge");
        position = getArguments().getInt("position", -1);

        setupViews(rootView);

        return rootView;
    }

    public void updateIcon() {
        boolean isCompleted;

        if (position == 0) {
            isCompleted = badge.isCompleted();
        } else {
            isCompleted = badge.getLevels().get(position - 1).isCompleted();
        }

        // Badges with levels use the levels lock icon, and a numbered unlock icon chosen by page;
        // for example page 1 with its first level completed shows ic_badge_unlock_2. Only pages 0
        // to 2 have a numbered icon.
        if (badge.getLevels().size() > 0) {
            if (!isCompleted) {
                iconView.setImageResource(R.drawable.ic_badge_lock_levels);
            } else {
                if (position == 0) {
                    iconView.setImageResource(R.drawable.ic_badge_unlock_1);
                } else if (position == 1) {
                    iconView.setImageResource(R.drawable.ic_badge_unlock_2);
                } else if (position == 2) {
                    iconView.setImageResource(R.drawable.ic_badge_unlock_3);
                }
            }
        } else {
            // Without levels the icon depends only on isCompleted: the plain unlock or the plain
            // lock icon.
            if (isCompleted) {
                iconView.setImageResource(R.drawable.ic_badge_unlock);
            } else {
                iconView.setImageResource(R.drawable.ic_badge_lock);
            }
        }
    }
}
