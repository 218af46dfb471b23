/*
 * Shows the details of one reward code the user has already claimed. A RewardCodes item arrives in
 * the fragment arguments under "itemParameter", is read in onCreateView and is bound to the views
 * by bindReward when loadData runs. bindViews fills the view fields, and initTypefaces and
 * applyStyles set fonts and theme tinting on them. bindReward then writes the reward's name,
 * cycles, per-user limit, claim date, remaining units, the claim code and the optional HTML
 * description and instructions. The view fields stay null until bindViews has run, so the styling
 * and binding methods depend on it having run first.
 */
package es.zenravia.ciclogreen.reward.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.RewardViewHelper;
import es.zenravia.ciclogreen.helpers.ValueFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.ui.listeners.LinkOpener;

/**
 * A read-only screen: no request is made here, and every value shown comes from the parcelled
 * claim.
 */
public class RewardCodeInfoFragment  extends LoggedBaseFragment {

    /**
     * The claim on screen. onCreateView sets it once from the arguments and nothing replaces it,
     * so loadData always binds the same item.
     */
    private RewardCodes rewardCode;

    private TextView titleText;
    private TextView cyclesText;
    private TextView unitsText;
    private TextView codeByPersonText;
    private TextView dateText;
    private TextView webText;
    private ImageView image;
    private ImageView cyclesIcon;
    private ImageView unitsIcon;
    private ImageView dateIcon;
    private ImageView codeByPersonIcon;
    private ImageView webIcon;
    private LinearLayout codeLayout;
    private ImageView codeIcon;
    private TextView codeText;
    private WebView descriptionWebView;
    private WebView detailsWebView;
    private LinearLayout descriptionLayout;
    private LinearLayout detailsLayout;
    private LinearLayout detailsBackground;
    private TextView detailsLabel;
    private TextView descriptionLabel;
    LinearLayout webLayout;

    /**
     * Reward-level data (name, cycles, limit, unclaimed count, description, instructions, website,
     * image) comes from claim.getReward(). The claim date and the code come from the claim itself.
     */
    private void bindReward(RewardCodes claim){
        final Reward reward = claim.getReward();
        titleText.setText(reward.getName());
        cyclesText.setText(NumberFormatter.formatNumber(reward.getCycles()));

        int possibleClaims = reward.getPossibleClaimsPerUser();
        // A per-user limit of 1 or more is shown as a counted string. For example, 3 formats the
        // counted resource with 3 as its argument. A limit of 0 or any negative value is treated
        // as no limit and shows the unlimited text.
        if(possibleClaims >=1 ){
            codeByPersonText.setText(getResources().getString(R.string.reward_code_by_person, possibleClaims));
        }else{
            codeByPersonText.setText(getResources().getString(R.string.reward_code_by_person_ilimited));
        }

        // The claim time is taken as milliseconds and rendered as a two-digit day and month with a
        // four-digit year, separated by slashes.
        dateText.setText(DateUtils.formatMillis(claim.getClaimedAt(), "dd/MM/yyyy"));
        unitsText.setText(ValueFormatter.formatValue(getActivity(), reward.getUnclaimed()));

        codeText.setText(claim.getClaimCode());

        // A null description and an empty one are both treated as absent, which hides the whole
        // description block and its label rather than leaving an empty web view.
        if(reward.getDescription() == null || reward.getDescription().length() == 0){
            descriptionLayout.setVisibility(View.GONE);
        }else{
            descriptionLayout.setVisibility(View.VISIBLE);
            // The HTML is wrapped into a full page before loading; it is loaded inline as text with
            // no base URL.
            descriptionWebView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(reward.getDescription()), "text/html", "UTF-8", null);
        }

        if(reward.getClaimInstructions() == null || reward.getClaimInstructions().length() == 0){
            detailsLayout.setVisibility(View.GONE);
        }else{
            detailsLayout.setVisibility(View.VISIBLE);
            // Claim instructions follow the same rule as the description: if they are missing or
            // empty, the details block is hidden; otherwise the text is wrapped and loaded inline.
            detailsWebView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(reward.getClaimInstructions()), "text/html", "UTF-8", null);
        }

        RewardViewHelper.loadRewardImage(reward, activity, image);

        // Keep the row's space but hide it when there is no website
        if(reward.getWebSite() == null || reward.getWebSite().length() == 0){
            webLayout.setVisibility(View.INVISIBLE);
        }

        // The listener is attached whether or not a website exists, and it opens the site of the
        // reward captured above.
        webLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(getContext(), reward.getWebSite());
            }
        });

        // The loading view stays hidden after binding, matching the GONE set in initData.
        activity.loadingView.setVisibility(View.GONE);
    }

    /**
     * Parcels the claim under "itemParameter", the key that onCreateView reads back. The two keys
     * must stay identical, or the screen finishes as soon as it is created.
     */
    public static RewardCodeInfoFragment newInstance(RewardCodes reward){
        RewardCodeInfoFragment fragment = new RewardCodeInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("itemParameter", reward);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // The primary color is held by the application as a string and parsed each time styles are
        // applied. Color.parseColor throws IllegalArgumentException for a string it does not
        // recognise.
        int themeColor = Color.parseColor(CGApplication.getInstance().getColorPrimary());

        ViewStyler.tintImages(themeColor, cyclesIcon, codeByPersonIcon,
                dateIcon, unitsIcon, webIcon);

        ViewStyler.tintTexts(themeColor, webText, codeText);

        // The instructions background and the code box both get the themed stroke box, and the
        // code icon is tinted separately below with the same color.
        ViewStyler.applyThemeStrokeBox(getContext(), detailsBackground);
        ViewStyler.applyThemeStrokeBox(getContext(), codeLayout);

        ViewStyler.tintImages(themeColor, codeIcon);
    }

    /**
     * Only caches view references. Every id must exist in fragment_reward_code_info, because the
     * later methods use these fields without null checks.
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        titleText = rootView.findViewById(R.id.tv_title);
        cyclesText = rootView.findViewById(R.id.tv_cicles);
        dateText = rootView.findViewById(R.id.tv_date);
        unitsText = rootView.findViewById(R.id.tv_units);
        codeByPersonText = rootView.findViewById(R.id.tv_code_by_person);
        webText = rootView.findViewById(R.id.tv_web);
        webLayout = rootView.findViewById(R.id.ly_web);
        codeLayout = rootView.findViewById(R.id.ly_code);
        codeIcon = rootView.findViewById(R.id.iv_code);
        codeText = rootView.findViewById(R.id.tv_code);

        image = rootView.findViewById(R.id.iv_image);
        cyclesIcon = rootView.findViewById(R.id.iv_cicles);
        dateIcon = rootView.findViewById(R.id.iv_date);
        unitsIcon = rootView.findViewById(R.id.iv_units);
        codeByPersonIcon = rootView.findViewById(R.id.iv_code_by_person);
        webIcon = rootView.findViewById(R.id.iv_web);
        descriptionWebView = rootView.findViewById(R.id.webView);
        detailsWebView = rootView.findViewById(R.id.webViewDetails);
        descriptionLayout = rootView.findViewById(R.id.ly_description);
        detailsLayout = rootView.findViewById(R.id.ly_details);
        detailsBackground = rootView.findViewById(R.id.ly_details_background);
        detailsLabel = rootView.findViewById(R.id.lbl_details);
        descriptionLabel = rootView.findViewById(R.id.lbl_description);

    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // The title, section labels, website link and code use the bold face; the number, units,
        // limit and date rows use the regular face.
        titleText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        cyclesText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        unitsText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        codeByPersonText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        dateText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        webText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        codeText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        descriptionLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        detailsLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        topBarListener.setTitle(getResources().getString(R.string.menu_my_rewardcodes), true);
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward_code_info, container, false);

        // If no claim was passed, the host activity is finished and the bare inflated layout is
        // returned without setupViews, so no view is bound or filled.
        this.rewardCode = getArguments().getParcelable("itemParameter");
        if (rewardCode == null) {
            activity.finish();
            return rootView;
        }

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        CGApplication.getInstance().getTracker().trackScreen("MisRecompensas_Resumen");
    }

    @Override
    public void loadData() {
        // Calls the base loadData and then binds the stored claim, with no fetch.
        super.loadData();
        bindReward(rewardCode);
    }
}
