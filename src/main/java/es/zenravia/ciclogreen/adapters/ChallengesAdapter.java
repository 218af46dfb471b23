/*
 * Shows challenges as cards with a title, the time left, a progress or result line, an image and a
 * ranking button. Unlike a holder that styles itself once, this one sets text, colors, listeners
 * and fonts inside bind. Each of those steps depends on the challenge's start or end date, or on
 * whether its target was reached, so they must be redone for every challenge shown. Tapping the
 * card opens the challenge info screen. The ranking button opens the winners screen once the end
 * check passes, and the ranking screen otherwise. Each destination receives the Challenge under
 * the same item extra key.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that can display challenges.
 */
public class ChallengesAdapter extends RecyclerView.Adapter<ChallengesAdapter.ViewHolder> {

    /* ViewHolder para el adaptador */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView imageView, cyclesIcon, imageDarkView;
        private TextView dateView;
        private LinearLayout actionLayout;
        private TextView actionLabel, cyclesView;
        /**
         * Set by bind and read by every styling step and by both click handlers.
         */
        private Challenge challenge;
        private BaseActivity activity;

        /**
         * The constructor only looks up views, sets the label text and registers the holder itself
         * as the card click listener. Everything that depends on a challenge waits for bind.
         */
        public ViewHolder(View itemView, BaseActivity activity) {

            super(itemView);

            this.activity = activity;

            // Obtener referencias sobre los elementos de la vista
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.ly_action);
            actionLabel = (TextView) itemView.findViewById(R.id.lbl_action);
            actionLabel.setText(activity.getResources().getString(R.string.ranking));
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            imageDarkView = (ImageView) itemView.findViewById(R.id.iv_image_dark);
            cyclesIcon = (ImageView) itemView.findViewById(R.id.iv_cycles);
            cyclesView = (TextView) itemView.findViewById(R.id.tv_cycles);

            //Escuchar clicks
            itemView.setOnClickListener(this);
        }

        /**
         * When the end check passes or the target is reached, the value line shows the overcome
         * status; otherwise it shows the challenge's current value. For example, a challenge whose
         * end has passed without reaching its target still takes the overcome branch.
         */
        private void bindContent() {

            titleView.setText(challenge.getName());
            ChallengeViews.bindTimeLeft(challenge, activity, dateView);
            ChallengeViews.showRankingLabel(challenge,activity, actionLayout, actionLabel);
            if (DateUtils.isBeforeNowOrToday(challenge.getEnd(), false) || challenge.isTargetReached()) {
                ChallengeViews.bindOvercomeStatus(challenge, activity, cyclesView, cyclesIcon);
            } else {
                ChallengeViews.bindChallengeValue(challenge, activity, cyclesView, cyclesIcon);
            }
            ChallengeViews.bindChallengeImage(challenge, activity, imageView);
        }

        /**
         * When isBeforeNowOrToday accepts the start date, the card keeps normal colors, no dark
         * overlay and a conditional ranking button. Otherwise everything is greyed with the light
         * text color, the dark overlay is shown and the button is hidden.
         */
        private void applyColors() {

            int primaryColor = Color.parseColor(CGApplication.getInstance().getConfiguration().getPrimaryColor());
            int textColorLight = activity.getResources().getColor(R.color.textColorLight);
            int textColorDark = activity.getResources().getColor(R.color.textColorDark);
            if (DateUtils.isBeforeNowOrToday(challenge.getStart(), true)) {

                ViewStyler.tintImages(primaryColor, cyclesIcon);

                ViewStyler.tintTexts(primaryColor, dateView);
                ViewStyler.tintTexts(textColorDark, titleView);
                ViewStyler.tintTexts(textColorLight, cyclesView);

                imageDarkView.setVisibility(View.GONE);

                // This end check is repeated in the button's listener, so the button stays visible
                // exactly when it opens the winners screen, for every client.
                boolean isChallengeFinished = DateUtils.isBeforeNowOrToday(challenge.getEnd(), false);

                if (isChallengeFinished) {
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    // Before the end, the button shows only when ChallengeViews.isStandardClient
                    // returns true.
                    actionLayout.setVisibility(ChallengeViews.isStandardClient() ? View.VISIBLE : View.GONE);
                }
            } else {


                ViewStyler.tintImages(textColorLight, cyclesIcon);

                ViewStyler.tintTexts(textColorLight, cyclesView, dateView, titleView);

                imageDarkView.setVisibility(View.VISIBLE);

                actionLayout.setVisibility(View.GONE);
            }
        }



        /**
         * The cycles line is bold under the same condition that picks the overcome branch in
         * bindContent, so the two conditions must be changed together.
         */
        private void applyFonts() {

            Typeface boldTypeface = TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext());
            titleView.setTypeface(boldTypeface);
            Typeface regularTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext());
            dateView.setTypeface(regularTypeface);
            actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
            if (DateUtils.isBeforeNowOrToday(challenge.getEnd(), false) || challenge.isTargetReached()) {
                cyclesView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
            } else {
                cyclesView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            }

        }

        /**
         * Runs on every bind; setOnClickListener replaces the previous listener, so the button
         * never holds more than one.
         */
        private void setListeners() {

            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses false as the second argument, the same end check used by bindContent
                    // and applyColors.
                    if (DateUtils.isBeforeNowOrToday(challenge.getEnd(), false)) {

                        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHALLENGE_WINNERS");
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenge);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHALLENGE_RANKING");
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenge);
                        activity.startActivity(intent);
                    }

                }
            });

        }

        /**
         * The challenge is stored before the four steps because each one reads the field.
         * applyColors runs after bindContent, so its visibility for the action button overrides
         * anything showRankingLabel set.
         */
        public void bind(Challenge challenge, boolean lastElement) {

            this.challenge = challenge;
            bindContent();
            applyColors();
            setListeners();
            applyFonts();

        }

        @Override
        public void onClick(View v) {
            // Logs the challenge uuid under the class tag before navigating.
            AppLog.debug(TAG, "[onClick] CLICK on challenge with id=" + challenge.getUuid());

            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHALLENGE_INFO");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenge);
            activity.startActivity(intent);
        }
    }

    private static final String TAG = "x";
    private BaseActivity activity;
    private List<Challenge> challenges;

    /**
     * Constructor
     *
     * @param activity   Actividad
     * @param challenges Lista con los retos
     */
    public ChallengesAdapter(BaseActivity activity, List<Challenge> challenges) {
        this.activity = activity;
        this.challenges = challenges;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The flag is true only for the final index; an empty list never reaches this method.
        holder.bind(challenges.get(position), position == challenges.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge, parent, false);
        Context context = view.getContext();

        // The holder is created with the adapter's activity rather than the parent's context.
        return new ViewHolder(view, this.activity);
    }

    @Override
    public int getItemCount() {

        // Throws if the challenge list is null.
        return this.challenges.size();
    }

    /**
     * Actualizar la lista con los retos
     *
     * @param challenges Lista con los retos
     */
    public void setChallenges(List<Challenge> challenges) {

        // Replaces the list reference only. The caller must notify the adapter for RecyclerView to
        // redraw.
        this.challenges = challenges;
    }
}
