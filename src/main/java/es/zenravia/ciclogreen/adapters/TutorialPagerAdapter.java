/*
 * Supplies tutorial pages to a pager, building each page fragment from its index alone.
 */
package es.zenravia.ciclogreen.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.tutorial.TutorialPageFragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The default is always replaced by the constructor's value.
     */
    private int pageCount = 6;

    public TutorialPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public BaseAppCompatFragment getItem(int position) {
        // A new fragment is built on every call, because this pager may destroy pages and ask for
        // them again.
        return TutorialPageFragment.newInstance(position);
    }
}
