/*
 * Shows one reward in detail and lets the user claim it. Either the full reward arrives parcelled
 * under "itemParameter" and is bound straight away, or only its id arrives under "IdParameter" and
 * fetchReward loads the reward before bindReward and applyStyles run. Tapping the action row calls
 * confirmClaim, which checks that the reward can be claimed and asks the user to confirm.
 * claimReward then sends the claim; on success it fetches the reward again, checks the session,
 * and opens a dialog with the obtained code that leads to the codes screen. The reward field is
 * the shared state: bindReward sets it, and the styling, share and claim actions all read it.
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
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.api.RewardsService;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.RewardErrorHandler;
import es.zenravia.ciclogreen.helpers.RewardViewHelper;
import es.zenravia.ciclogreen.helpers.ValueFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.dialogs.RewardCodeRedeemDialog;
import es.zenravia.ciclogreen.dialogs.RewardConfirmDialog;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.ui.listeners.LinkOpener;
import es.zenravia.ciclogreen.listeners.RewardShareClickListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

public class RewardInfoFragment extends LoggedBaseFragment {

    // Tagged with the base fragment's name
    private static final String TAG = LoggedBaseFragment.class.getSimpleName();

    /**
     * The reward on screen. On the id route it stays null until a fetch succeeds and bindReward
     * stores it.
     */
    private Reward reward;
    /**
     * The server id that fetchReward loads. onCreateView sets it from the id argument or from the
     * parcelled reward's uuid, so a refresh works on both routes.
     */
    private String rewardId;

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
    LinearLayout webLayout;
    LinearLayout actionLayout;
    TextView actionLabel;

    private WebView descriptionWebView;
    private LinearLayout descriptionLayout;
    private TextView descriptionLabel;

    /**
     * On success the reward is bound first and the view restyled after, because applyStyles reads
     * the reward field that bindReward has just set.
     */
    private void fetchReward() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
            }
        };

        ResultSource fetchSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Exceptions become a Result with code -1 and the server error text, so a failure
                // reaches the listener as a Result.
                try {
                    return RewardsService.get(rewardId);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                Reward reward = (Reward) result.getValue();
                bindReward(reward);
                applyStyles();
            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
            }
        };

        RequestTask fetchTask = new RequestTask(TAG, activity, startListener, fetchSource, resultListener);
        AsyncTaskExecutor.execute(fetchTask);
    }

    /**
     * The route with a full reward: no request is made when the screen loads.
     */
    public static RewardInfoFragment newInstance(Reward reward){
        RewardInfoFragment fragment = new RewardInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("itemParameter", reward);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The route with only an id: the reward is fetched when loadData runs.
     */
    public static RewardInfoFragment newInstanceForId(String id){
        RewardInfoFragment fragment = new RewardInfoFragment();

        Bundle args = new Bundle();
        args.putString("IdParameter", id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Unlike the code screen, the date row is filled by RewardViewHelper from the reward and not
     * from a claim time. The action row's state is set by setRewardStatus, again from the reward.
     */
    private void bindReward(Reward reward){
        this.reward = reward;
        titleText.setText(reward.getName());
        cyclesText.setText(NumberFormatter.formatNumber(reward.getCycles()));

        int possibleClaims = reward.getPossibleClaimsPerUser();
        // A limit of 1 or more shows the counted string; for example, 2 formats the counted
        // resource with 2. A limit of 0 or below shows the unlimited text.
        if(possibleClaims >=1 ){
            codeByPersonText.setText(getResources().getString(R.string.reward_code_by_person, possibleClaims));
        }else{
            codeByPersonText.setText(getResources().getString(R.string.reward_code_by_person_ilimited));
        }

        RewardViewHelper.setRewardDateText(reward, activity, dateText);

        unitsText.setText(ValueFormatter.formatValue(getActivity(), reward.getUnclaimed()));

        RewardViewHelper.setRewardStatus(this.reward, activity, actionLayout, actionLabel);

        if(reward.getDescription() == null || reward.getDescription().length() == 0){
            descriptionLayout.setVisibility(View.GONE);
        }else{
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionWebView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(reward.getDescription()), "text/html", "UTF-8", null);
        }

        RewardViewHelper.loadRewardImage(this.reward, activity, image);

        // A missing website removes the row with GONE, and any other value sets it back to
        // VISIBLE, so rebinding after a refresh brings the row back if a website is now present.
        if(reward.getWebSite() == null || reward.getWebSite().length() == 0){
            webLayout.setVisibility(View.GONE);
        }else{
            webLayout.setVisibility(View.VISIBLE);
        }

        // Each bind replaces the click listener. It records a tracker event before opening the
        // site of the reward captured here.
        webLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGApplication.getInstance().getTracker().trackEvent("company_link_reward");
                LinkOpener.open(getContext(), reward.getWebSite());
            }
        });

        activity.loadingView.setVisibility(View.GONE);
    }

    /**
     * The tracker call comes before the request is sent, so it happens whatever the claim's
     * outcome.
     */
    private void claimReward(final Reward reward) {
        CGApplication.getInstance().getTracker().trackRewardClaim();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
            }
        };

        ResultSource claimSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Claims by the reward's uuid. Exceptions become a Result with code -1 and the
                    // server error text.
                    return RewardsService.claim(reward.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.debug(TAG, "onPostExecute Claim Reward: " + result);
                // A successful claim carries the RewardCodes with the obtained code, which is
                // passed to the redeem dialog below.
                final RewardCodes rewardCodes = (RewardCodes) result.getValue();

                // Reload the reward and session, then show the obtained code
                refreshReward();

                SessionNavigator.checkSession(activity, null);

                // The dialog instance is not stored. Its action opens the activity for the reward
                // codes screen.
                new RewardCodeRedeemDialog(activity, rewardCodes, new OnActionListener() {
                    @Override
                    public void onAction() {
                        FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_REWARD_CODES");
                    }
                });
            }

            @Override
            public void onError(Result result) {
                // A failure is handed to RewardErrorHandler together with the reward, which shows
                // the claim error.
                RewardErrorHandler.showClaimError(activity, reward, result);
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
            }
        };

        RequestTask claimTask = new RequestTask(TAG, activity, startListener, claimSource, resultListener);
        AsyncTaskExecutor.execute(claimTask);
    }

    /**
     * Two gates stand before any request: checkRewardClaimable must return true, and the user must
     * then confirm in RewardConfirmDialog. Only that dialog's action calls claimReward.
     */
    public void confirmClaim(final Reward reward) {
        if (RewardErrorHandler.checkRewardClaimable(activity, reward)) {
            new RewardConfirmDialog(activity, reward, new OnActionListener() {
                @Override
                public void onAction() {
                    claimReward(reward);
                }
            });
        }
    }

    /**
     * Shares whichever reward is stored in the field when the action runs.
     */
    void shareReward(){
        RewardShareClickListener.shareReward(activity, reward);
    }

    /**
     * Always fetches again by rewardId, even when the screen started from a parcelled reward.
     */
    public void refreshReward(){
        fetchReward();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Rewards that are not active yet use the light text color instead of the theme color
        if(DateUtils.isAfterNowOrToday(reward.getActiveFrom(), false)){
            int disabledColor = getResources().getColor(R.color.textColorLight);

            ViewStyler.tintImages(disabledColor, cyclesIcon, codeByPersonIcon,
                    dateIcon, unitsIcon, webIcon);

            ViewStyler.tintTexts(disabledColor, webText);

            ViewStyler.tintLayoutBackgrounds(disabledColor, actionLayout);

        }else{
            // The theme color is parsed from the application's primary color string.
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise.
            int themeColor = Color.parseColor(CGApplication.getInstance().getColorPrimary());

            ViewStyler.tintImages(themeColor, cyclesIcon, codeByPersonIcon,
                    dateIcon, unitsIcon, webIcon);

            ViewStyler.tintTexts(themeColor, webText);

            ViewStyler.tintLayoutBackgrounds(themeColor, actionLayout);
        }
    }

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
        actionLayout = rootView.findViewById(R.id.ly_action);
        actionLabel = rootView.findViewById(R.id.lbl_action);
        // The action label starts with the claim text. setRewardStatus in bindReward later
        // receives this label together with its layout.
        actionLabel.setText(getResources().getString(R.string.claim_reward));

        image = rootView.findViewById(R.id.iv_image);
        cyclesIcon = rootView.findViewById(R.id.iv_cicles);
        dateIcon = rootView.findViewById(R.id.iv_date);
        unitsIcon = rootView.findViewById(R.id.iv_units);
        codeByPersonIcon = rootView.findViewById(R.id.iv_code_by_person);
        webIcon = rootView.findViewById(R.id.iv_web);
        descriptionWebView = rootView.findViewById(R.id.webView);
        descriptionLayout = rootView.findViewById(R.id.ly_description);
        descriptionLabel = rootView.findViewById(R.id.lbl_description);

    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        titleText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        cyclesText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        unitsText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        codeByPersonText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        dateText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        webText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        actionLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
        descriptionLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        activity.loadingView.setVisibility(View.GONE);
        topBarListener.setTitle(getResources().getString(R.string.menu_rewards), true);

        // Adds a share button to the top bar, which shares the current reward through shareReward.
        topBarListener.addAction(R.drawable.ic_share, new Action() {
            @Override
            public void perform() {
                shareReward();
            }
        });
    }

    @Override
    public void initListeners(){
        super.initListeners();

        // The listener reads the reward field at click time, so on the id route it uses the
        // fetched reward once that reward is bound.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClaim(reward);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward_info, container, false);
        this.rewardId = getArguments().getString("IdParameter");
        this.reward = getArguments().getParcelable("itemParameter");
        // When both arguments are present, the parcelled reward wins and its uuid overwrites the
        // passed id. With neither, the host activity is finished and setupViews is skipped.
        if (rewardId != null || reward != null) {
            if (reward != null) {
                rewardId = reward.getUuid();
            }
        } else {
            activity.finish();
            return rootView;
        }

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

        CGApplication.getInstance().getTracker().trackScreen("Recompensas_Resumen");
    }

    @Override
    public void loadData(){
        // A passed-in reward is bound and styled directly without a network call; only the id
        // route goes to the server, and is styled once the reward has been fetched.
        if (reward != null) {
            super.loadData();
            bindReward(reward);
        } else {
            fetchReward();
        }
    }
}
