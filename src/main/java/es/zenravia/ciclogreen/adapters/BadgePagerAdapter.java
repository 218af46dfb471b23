package es.zenravia.ciclogreen.adapters;

import androidx.fragment.app.FragmentManager;

import es.zenravia.ciclogreen.model.badge.BadgeWithLevels;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.dialogs.BadgeContentFragment;

/**
 * Adapter para el viewpager de insignias en el que se muestran los diferentes niveles de una categoria de insignia
 * **/
public class BadgePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * Always overwritten in the constructor.
     */
    private int count = 6;
    private BadgeWithLevels category;

    public BadgePagerAdapter(FragmentManager fm, BadgeWithLevels category) {
        super(fm);
        this.category = category;
        // One page per level plus one extra. For example, 3 levels give 4 pages, positions 0 to 3.
        this.count = category.getLevels().size()+1;
    }

    // Number of pages
    @Override
    public int getCount() {
        return count;
    }

    // Page fragment for the given position
    @Override
    public BaseAppCompatFragment getItem(int position) {
        // Each call builds a new fragment from the whole category and the page position.
        return BadgeContentFragment.newInstance(category, position);
    }
}
