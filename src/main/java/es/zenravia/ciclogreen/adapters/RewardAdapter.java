package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.reward.view.RewardsFragment;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.RewardViewHelper;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

import java.util.List;

/**
 * Adapter class for {@link RecyclerView} that shows the reward list.
 */
public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {
    /**
     * The fragment is given to the holders so the claim button can report which reward was
     * redeemed.
     */
    private Activity activity;
    private List<Reward> rewards;
    private RewardsFragment listener;

    public RewardAdapter(Activity activity, List<Reward> rewards, RewardsFragment listener) {
        this.activity = activity;
        this.rewards = rewards;
        this.listener = listener;
    }

    /**
     * Method to display data
     * @param holder viewHolder that encapsulates the view
     * @param position position of the item in the array of data items
     */
    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        // Set the last row in list for remove the separator
        boolean isLastRow = (position == rewards.size()-1);
        holder.bind(rewards.get(position), isLastRow);
    }

    /**
     * It indicates that the RecyclerView needs a new view for an element. The ViewHolder stores
     * a view that will be linked to an data item in the method "onBindView".
     * @param parent view that will be parent item
     * @param viewType integer value to identify the type of view, if there are several view types available in the RecyclerView
     * @return the new viewHolder
     */
    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutIdForListItem = R.layout.item_reward;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutIdForListItem, parent, false);
        return new RewardViewHolder(view, activity, listener);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter afterwards.
     */
    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    /**
     * Each row shows one reward, and its style depends on whether the reward is already active.
     */
    static class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // ViewHolder members
        private Activity activity;
        private RewardsFragment listener;
        private Reward reward;

        // layout views
        private TextView titleView, cyclesView, actionLabel, extraInfoView;
        private ImageView imageView, darkImageView;

        private LinearLayout actionLayout, extraInfoLayout;
        private ImageView cyclesIcon;

        /**
         * Class constructor that accept the view to be used as viewHolder
         * @param routeView the view of viewHolder
         * @param activity activity that hosts the list
         * @param listener fragment notified when a reward is claimed
         */
        public RewardViewHolder(View routeView, Activity activity, RewardsFragment listener) {
            // Unlike the other holders, fonts are applied on each bind here and not in the
            // constructor.
            super(routeView);

            this.activity = activity;
            this.listener = listener;

            // Get layout views
            this.titleView = routeView.findViewById(R.id.tv_title);
            this.cyclesView = routeView.findViewById(R.id.tv_cycles);

            this.actionLayout = routeView.findViewById(R.id.ly_action);
            this.actionLabel = routeView.findViewById(R.id.lbl_action);
            // The label is set to claim once here, and setRewardStatus or setRewardButtonState may
            // change it again on each bind.
            actionLabel.setText(activity.getResources().getString(R.string.claim));

            this.extraInfoLayout = routeView.findViewById(R.id.ly_extra_info);
            this.extraInfoView = routeView.findViewById(R.id.tv_extra_info);

            this.imageView = routeView.findViewById(R.id.iv_image);
            this.darkImageView = routeView.findViewById(R.id.iv_image_dark);

            this.cyclesIcon = routeView.findViewById(R.id.iv_cycles);

            // Configure listener
            routeView.setOnClickListener(this);
        }


        /**
         * Method to bind the reward name, cycles required, claim action and image
         */
        private void bindTitleAndCycles() {
            titleView.setText(reward.getName()); //Name
            int cycles = reward.getCycles();
            // The value is already an int, so the round call does not change it.
            cyclesView.setText(NumberFormatter.formatNumber(Math.round(cycles)));

            // A new listener is attached on every bind; it reads the reward field, which holds the
            // current bind.
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRewardRedeemed(reward);
                }
            });

            // Load the reward image
            RewardViewHelper.loadRewardImage(reward, activity, imageView);

            // Darken the image while the reward is not active yet
            boolean isFuture = (DateUtils.isAfterNowOrToday(reward.getActiveFrom(), false)) ? true : false;
            darkImageView.setVisibility(isFuture ? View.VISIBLE : View.GONE);
        }

        /**
         * Method to apply custom styles based on whether the reward is active or not
         */
        private void applyStateStyle() {
            // This uses the same date check as the dark overlay, so the button, tint and extra
            // info stay in step with the image.
            if (DateUtils.isAfterNowOrToday(reward.getActiveFrom(), false)) {
                ViewStyler.tintImages(activity.getResources().getColor(R.color.textColorLight), cyclesIcon);
                RewardViewHelper.setRewardButtonState(activity, actionLayout, actionLabel, true);
                extraInfoLayout.setVisibility(View.VISIBLE);
                RewardViewHelper.setRewardDateText(reward, activity, extraInfoView);
            } else {
                int primaryColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
                ViewStyler.tintImages(primaryColor, cyclesIcon);
                RewardViewHelper.setRewardStatus(reward, activity, actionLayout, actionLabel);
                extraInfoLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Method that applies the style (font) to the elements of the view
         */
        private void applyFonts() {
            // Apply fonts
            titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
            cyclesView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        }

        /**
         * Method to set the data in the views (title, info block, etc)
         * @param data item value to be shown
         * @param isLastPosition flag that indicates if the current row is the last on the list
         */
        public void bind(Reward data, boolean isLastPosition) {
            // The reward has to be assigned before the helper methods run, because they all read
            // this field.
            this.reward = data; // Get data item

            bindTitleAndCycles(); // Title and cycles views

            applyFonts();

            applyStateStyle();
        }

        @Override
        public void onClick(View view) {
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_REWARD_INFO");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", this.reward);
            activity.startActivity(intent);
        }
    }
}
