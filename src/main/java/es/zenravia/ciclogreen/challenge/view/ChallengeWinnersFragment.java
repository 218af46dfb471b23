/*
 * Shows a challenge's winners using the Challenge passed in the arguments; no network request is
 * made. fetchPage builds the list straight from the challenge's winner users, and initData sets
 * the toolbar title and picks the empty-state text from the number of prizes.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.WinnersAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.views.components.ScrollViewExt;

public class ChallengeWinnersFragment extends PaginatedListFragment {
    private TextView winnersLabel;
    private WinnersAdapter winnersAdapter;
    private Challenge challengeParam;

    /**
     * Stored under "challengeParameter", the key onCreateView reads back.
     */
    public static ChallengeWinnersFragment newInstance(Challenge item) {
        ChallengeWinnersFragment fragment = new ChallengeWinnersFragment();
        Bundle args = new Bundle();
        args.putParcelable("challengeParameter", item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The scroll view is looked up but not kept.
        ScrollViewExt scView = (ScrollViewExt) view.findViewById(R.id.sc_scrollview);

        winnersLabel = (TextView) view.findViewById(R.id.lbl_info);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        winnersLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();

        ToolbarController.setTitle(getResources().getString(R.string.winners), true);

        // The plural text is used only for more than one prize: 3 prizes give no_winners, while 1
        // or 0 give no_winner.
        int resId = challengeParam.getNumberOfPrizes().intValue() > 1 ? R.string.no_winners : R.string.no_winner;
        int drawableId = R.drawable.ic_menu_challenges;
        showEmptyState(resId, drawableId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_winners, container, false);

        challengeParam = getArguments().getParcelable("challengeParameter");

        // Without a challenge the activity is finished before setupViews runs, so none of the
        // views are bound.
        if (challengeParam == null) {
            activity.finish();
            return view;
        }

        // Setup and bind views
        setupViews(view);

        return view;
    }

    /**
     * The title is set again on every resume as well as in initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        ToolbarController.setTitle(getResources().getString(R.string.winners), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication app = CGApplication.getInstance();
        // The screen is reported to analytics on every start, not only the first one.
        app.getAnalytics().trackScreen("Retos_Ganadores");
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Each call builds a new adapter from the challenge's in-memory winner list, so repeated calls
     * show the same data; hasFixedSize is false.
     */
    @Override
    protected void fetchPage() {
        winnersAdapter = new WinnersAdapter(getActivity(), challengeParam.getWinnerUsers());
        recyclerView.setAdapter(winnersAdapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);

        winnersAdapter.notifyDataSetChanged();

        setContentVisible(winnersAdapter.getItemCount() == 0);
    }
}
