/*
 * Shows challenge prizes as a list of image tiles, one item_prize_challenge row for each
 * ChallengePrize. Each bind stores the whole list and the row's index in the holder. Tapping the
 * tile opens the challenge prizes screen with that list and index as intent extras.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ImageUtils;
import es.zenravia.ciclogreen.helpers.LogUtils;
import es.zenravia.ciclogreen.model.challenge.ChallengePrize;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;

public class PrizeChallengeAdapter extends RecyclerView.Adapter<PrizeChallengeAdapter.PrizeChallengeViewHolder> {

    private BaseActivity activity;
    private ArrayList<ChallengePrize> challenges;

    public PrizeChallengeAdapter(BaseActivity activity, ArrayList<ChallengePrize> challenges) {
        this.activity = activity;
        this.challenges = challenges;
    }

    @Override
    public void onBindViewHolder(final PrizeChallengeViewHolder holder, final int position) {
        // The holder receives the list and the activity on each bind, because its constructor only
        // finds views.
        holder.bind(challenges, activity, position);
    }

    @Override
    public PrizeChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_prize_challenge, parent, false);
        return new PrizeChallengeViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return challenges.size();
    }


    static class PrizeChallengeViewHolder extends RecyclerView.ViewHolder {

        private BaseActivity activity;
        /**
         * Kept so that a click can forward every prize, not only the one shown in this row.
         */
        private ArrayList<ChallengePrize> challenges;
        private ChallengePrize challenge;
        /**
         * The adapter index at bind time, which becomes the position extra; for example, tapping
         * the third tile sends 2.
         */
        private int position;


        private LinearLayout mainLayout;
        private ImageView challengeImage;


        public PrizeChallengeViewHolder(View view) {
            super(view);
            mainLayout          = view.findViewById(R.id.ly_main);
            challengeImage      = view.findViewById(R.id.iv_image);
        }

        public void bind(ArrayList<ChallengePrize> challenges, BaseActivity activity, int position) {
            this.challenges     = challenges;
            this.challenge      = challenges.get(position);
            this.activity       = activity;
            this.position       = position;
            // Logs the image reference through the app logger before the image is loaded.
            LogUtils.Logger.debug("AAAAA", "displayChallengeImage: " + challenge.getImage());
            ImageUtils.ImageLoader.loadDefaultChallengesImage(activity,challengeImage,challenge.getImage());
            // Called on every bind and replaces the previous listener on mainLayout. The listener
            // reads the holder's fields, which bind has just updated.
            setupClickListener();
        }

        void setupClickListener() {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHALLENGE_PRIZES");

                    // The list goes under the item key and the index under the position key, so
                    // the receiving screen gets both in one intent.
                    intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenges);
                    intent.putExtra("ciclogreen.INTENT_EXTRA_CG_POSITION", position);

                    activity.startActivity(intent);

                }
            });
        }
    }
}
