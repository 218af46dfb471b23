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
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.RewardViewHelper;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

import java.util.List;

/**
 * Adapter class for {@link RecyclerView} that shows the reward codes list.
 */
public class RewardCodeAdapter extends RecyclerView.Adapter<RewardCodeAdapter.RewardCodeViewHolder> {
    /**
     * The activity is shared by all holders for fonts, image loading and starting the detail
     * screen.
     */
    private Activity activity;
    private List<RewardCodes> codes;

    public RewardCodeAdapter(Activity activity, List<RewardCodes> codes) {
        this.activity = activity;
        this.codes = codes;
    }

    /**
     * Method to display data
     * @param holder viewHolder that encapsulates the view
     * @param position position of the item in the array of data items
     */
    @Override
    public void onBindViewHolder(RewardCodeViewHolder holder, int position) {
        // Set the last row in list for remove the separator
        boolean isLastRow = (position == codes.size()-1);
        // The last row flag comes from the list size, so the separator under the final code is
        // hidden.
        holder.bind(codes.get(position), isLastRow);
    }

    /**
     * It indicates that the RecyclerView needs a new view for an element. The ViewHolder stores
     * a view that will be linked to an data item in the method "onBindView".
     * @param parent view that will be parent item
     * @param viewType integer value to identify the type of view, if there are several view types available in the RecyclerView
     * @return the new viewHolder
     */
    @Override
    public RewardCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutIdForListItem = R.layout.item_rewardcode;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutIdForListItem, parent, false);
        return new RewardCodeViewHolder(view, activity);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter afterwards.
     */
    public void setCodes(List<RewardCodes> codes) {
        this.codes = codes;
    }

    /**
     * Each row binds one claimed reward code, and tapping it opens the code details.
     */
    static class RewardCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // ViewHolder members
        private Activity activity;
        private RewardCodes code;

        // layout views - reward title, claim code and claim date
        private TextView titleView, codeView, dateView;
        private ImageView imageView, dateIcon, codeIcon;

        private LinearLayout separatorLayout;

        /**
         * Class constructor that accept the view to be used as viewHolder
         * @param codeView the view of viewHolder
         * @param activity activity that hosts the list
         */
        public RewardCodeViewHolder(View codeView, Activity activity) {
            super(codeView);
            this.activity = activity;

            // layout views
            this.titleView = codeView.findViewById(R.id.tv_title);
            this.codeView = codeView.findViewById(R.id.tv_code);
            this.dateView = codeView.findViewById(R.id.tv_date);
            this.codeIcon = codeView.findViewById(R.id.iv_code);
            this.dateIcon = codeView.findViewById(R.id.iv_date);
            this.imageView = codeView.findViewById(R.id.iv_image);
            this.separatorLayout = codeView.findViewById(R.id.ly_separator);

            applyFonts(); // Apply texts styles
            applyColors(); // Apply colors styles

            codeView.setOnClickListener(this);
        }

        /**
         * Method that applies the style (colors) to the elements of the view
         */
        private void applyColors() {
            // The return value of this call is not used; the tint colour comes from the style on
            // the next line.
            CGApplication.getInstance().getColorPrimary();
            int primaryColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
            ViewStyler.tintImages(primaryColor, dateIcon, codeIcon);
            // The field codeView is the claim code TextView, while the constructor parameter of
            // the same name is the row view.
            ViewStyler.tintTexts(primaryColor, codeView);
        }

        /**
         * Method that applies the style (font) to the elements of the view
         */
        private void applyFonts() {
            // Apply fonts
            this.codeView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
            this.titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
            this.dateView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        /**
         * Method to set the data in the views
         * @param code item value to be shown
         * @param isLastPosition flag that indicates if the current row is the last on the list (in order to remove the separator)
         */
        public void bind(RewardCodes code, boolean isLastPosition) {
            this.code = code; // Get data item

            this.titleView.setText(this.code.getReward().getName());
            this.codeView.setText(this.code.getClaimCode());

            // A claim time of zero or below counts as not claimed, and the text is cleared so a
            // recycled row drops the old date.
            if (this.code.getClaimedAt() > 0) {
                String dateStr = NumberFormatter.formatTimestamp(this.code.getClaimedAt());
                this.dateView.setText(dateStr);
            } else {
                this.dateView.setText("");
            }

            // Load the reward image
            RewardViewHelper.loadRewardImage(this.code.getReward(), activity, imageView);

            // Hide separator if this is the last position
            int visibility = View.VISIBLE;
            if (isLastPosition) {
                visibility = View.GONE;
            }
            separatorLayout.setVisibility(visibility);
        }

        @Override
        public void onClick(View view) {
            Intent intent = FragmentNavigator.createFragmentIntent(this.activity, "FRAGMENT_TYPE_REWARD_CODE_INFO");
            // The bound code object is passed to the detail fragment as the item extra.
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", this.code);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }
}
