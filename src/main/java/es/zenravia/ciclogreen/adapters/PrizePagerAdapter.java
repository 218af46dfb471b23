/*
 * Supplies a pager with one ChallengePrizePageFragment per ChallengePrize, in list order.
 * FragmentStatePagerAdapter may destroy offscreen pages and request them again, so getItem builds
 * a new fragment from the list entry on each call.
 */
package es.zenravia.ciclogreen.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import es.zenravia.ciclogreen.model.challenge.ChallengePrize;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengePrizePageFragment;

import java.util.List;

public class PrizePagerAdapter extends FragmentStatePagerAdapter {

    private List<ChallengePrize> challenges;

    public PrizePagerAdapter(FragmentManager fragmentManager, List<ChallengePrize> challenges) {
        super(fragmentManager);
        this.challenges = challenges;
    }

    @Override
    public int getCount() {
        return this.challenges.size();
    }

    @Override
    public BaseAppCompatFragment getItem(int i) {
        ChallengePrize challenge = this.challenges.get(i);
        // The index must be below getCount, which is the list size.
        return ChallengePrizePageFragment.newInstance(challenge);
    }
}
