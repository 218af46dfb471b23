/*
 * Shows one challenge's details: title, participants, value, time left, type, collected-type grid,
 * header image, HTML description, prizes, and buttons leading to its statistics, ranking and
 * winners screens. The fragment is created with either a Challenge object or only its id;
 * onCreateView reads whichever argument was given and finishes the activity if neither is present.
 * loadData fills the views straight from a passed Challenge, or fetches it by id in the background
 * and fills them on success. Prizes are fetched once per fragment instance from onStart using
 * challengeId and shown in a horizontal list that is hidden when empty. Button visibility and tint
 * depend on whether the challenge has started or ended.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ChallengeWs;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ValueFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.adapters.PrizeChallengeAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.listeners.ChallengeShareClickListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.ExpandableHeightGridView;

import java.util.ArrayList;

public class ChallengeInfoFragment extends LoggedBaseFragment {

    /**
     * Tag handed to RequestTask for both background requests.
     */
    private static final String TAG = ChallengeInfoFragment.class.getSimpleName();

    /**
     * Set from the arguments or by loadChallenge on success; null until then, which applyStyles
     * checks for.
     */
    private Challenge challenge;
    /**
     * Id used by both web-service calls; read from the arguments or, when a Challenge was passed,
     * replaced with its uuid in loadData.
     */
    private String challengeId;

    private ImageView headerImage;
    private TextView titleLabel;
    private TextView cyclesLabel;
    private TextView partakersLabel;
    private TextView dateLabel;
    private TextView challengeTypeLabel;

    private ImageView cyclesIcon;
    private ImageView partakersIcon;
    private ImageView dateIcon;
    private ImageView challengeTypeIcon;

    private ExpandableHeightGridView collectedGrid;

    private LinearLayout statisticsButton;
    private ImageView statisticsIcon;
    private LinearLayout statisticsBackground;

    private LinearLayout rankingButton;
    private ImageView rankingIcon;
    private LinearLayout rankingBackground;

    private LinearLayout winnersButton;
    private ImageView winnersIcon;
    private LinearLayout winnersBackground;

    private WebView descriptionWebView;
    private TextView descriptionLabel;

    private LinearLayout prizesContainer;
    private TextView prizesLabel;
    private RecyclerView prizesList;
    /**
     * Guards loadPrizes so the request runs only on the first onStart, not on every return to the
     * screen.
     */
    private boolean loadStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_challenge_info, container, false);

        Bundle arguments = getArguments();
        // Keys must match those written by newInstance and newInstanceForId; a missing key yields
        // null.
        challengeId = arguments.getString("idParameter", null);
        challenge = arguments.getParcelable("itemParaneter");

        // With neither an id nor an object there is nothing to show, so the host activity is
        // finished and setupViews is skipped; the inflated view is still returned.
        if (challengeId == null && challenge == null){
            activity.finish();
        }else{
            setupViews(view);
        }

        return view;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        titleLabel = view.findViewById(R.id.tv_title);
        cyclesLabel = view.findViewById(R.id.tv_cycles);
        partakersLabel = view.findViewById(R.id.tv_partakers);
        dateLabel = view.findViewById(R.id.tv_date);
        challengeTypeLabel = view.findViewById(R.id.tv_challenge_type);

        headerImage = view.findViewById(R.id.iv_image);
        cyclesIcon = view.findViewById(R.id.iv_cycles);
        partakersIcon = view.findViewById(R.id.iv_partakers);
        dateIcon = view.findViewById(R.id.iv_date);
        challengeTypeIcon = view.findViewById(R.id.iv_challenge_type);

        collectedGrid = view.findViewById(R.id.gv_collected);

        statisticsButton = view.findViewById(R.id.ly_statistics);
        statisticsIcon = view.findViewById(R.id.iv_statistics);
        statisticsBackground = view.findViewById(R.id.bg_statistics);

        rankingButton = view.findViewById(R.id.ly_ranking);
        rankingIcon = view.findViewById(R.id.iv_ranking);
        rankingBackground = view.findViewById(R.id.bg_ranking);

        winnersButton = view.findViewById(R.id.ly_winners);
        winnersIcon = view.findViewById(R.id.iv_winners);
        winnersBackground = view.findViewById(R.id.bg_winners);

        descriptionWebView = view.findViewById(R.id.webView);
        descriptionLabel = view.findViewById(R.id.lbl_description);

        prizesContainer = view.findViewById(R.id.ly_prizes);
        prizesLabel = view.findViewById(R.id.lbl_prizes);
        prizesList = view.findViewById(R.id.rv_prizes);
    }

    @Override
    public void initTypefaces(){
        super.initTypefaces();

        titleLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getContext()));
        cyclesLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getContext()));
        partakersLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getContext()));
        dateLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getContext()));
        challengeTypeLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getContext()));
        descriptionLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getContext()));
        prizesLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        setProgressVisible(false);
        // The title is set here and again in onResume, so it is put back whenever the screen
        // returns to the front.
        topBarListener.setTitle(
                getResources().getString(R.string.menu_challenges),
                true
        );
        // Share button in the top bar; shareChallenge passes the current challenge field, whatever
        // it holds at click time.
        topBarListener.setRightButton(R.drawable.ic_share, new Action() {
            @Override
            public void perform() {
                ChallengeInfoFragment.this.shareChallenge();
            }
        });

        // The prize list scrolls sideways; showPrizes only attaches the adapter, relying on this
        // manager.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        prizesList.setLayoutManager(layoutManager);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three buttons opens a screen by type name and passes the challenge
                // field under the same extra key, so a click before loading finishes passes null.
                Intent intent = FragmentNavigator.createFragmentIntent(activity,
                        "FRAGMENT_TYPE_CHALLENGE_STATISTICS");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenge);
                startActivity(intent);
            }
        });

        rankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FragmentNavigator.createFragmentIntent(activity,
                        "FRAGMENT_TYPE_CHALLENGE_RANKING");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenge);
                startActivity(intent);
            }
        });

        winnersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FragmentNavigator.createFragmentIntent(activity,
                        "FRAGMENT_TYPE_CHALLENGE_WINNERS");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", challenge);
                startActivity(intent);
            }
        });
    }

    /**
     * Requires challenge to be non-null; called from loadData with a passed challenge or from the
     * fetch callback after assignment.
     */
    private void fillViews(){
        titleLabel.setText(challenge.getName());
        partakersLabel.setText(ValueFormatter.formatNumber(getActivity(), challenge.getParticipants()));

        ChallengeViews.bindChallengeValue(challenge, activity, cyclesLabel, cyclesIcon);
        ChallengeViews.bindTimeLeft(challenge, activity, dateLabel);

        // Three phases by date: ended shows winners, running hides winners, not yet started hides
        // all three buttons; ranking shows only for standard clients in the first two phases, and
        // statistics keeps its layout visibility unless the challenge has not started.
        if (DateUtils.isBeforeNowOrToday(challenge.getEnd(), false)) {
            winnersButton.setVisibility(View.VISIBLE);

            rankingButton.setVisibility(
                    ChallengeViews.isStandardClient()
                            ? View.VISIBLE
                            : View.GONE
            );
        }
        else if (DateUtils.isBeforeNowOrToday(challenge.getStart(), true)) {
            winnersButton.setVisibility(View.GONE);

            rankingButton.setVisibility(
                    ChallengeViews.isStandardClient()
                            ? View.VISIBLE
                            : View.GONE
            );
        }
        else {
            statisticsButton.setVisibility(View.GONE);
            winnersButton.setVisibility(View.GONE);
            rankingButton.setVisibility(View.GONE);
        }

        // Type, collected-type grid and header image are delegated to ChallengeViews with the same
        // challenge and activity.
        ChallengeViews.bindChallengeType(challenge, activity, challengeTypeLabel, challengeTypeIcon);
        ChallengeViews.setupTypeGrid(activity, challenge, collectedGrid);
        ChallengeViews.bindChallengeImage(challenge, activity, headerImage);
        Logger.debug("AAAAA", "*****************");
        Logger.debug("AAAAA", challenge.getDescription());
        Logger.debug("AAAAA", HtmlText.wrapInHtmlPage(challenge.getDescription()));
        // The description is wrapped into a full HTML page and loaded as UTF-8 HTML with no base
        // URL.
        descriptionWebView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(challenge.getDescription()),
                "text/html", "UTF-8", null);

        // Styles run after challenge is set, so the started check in applyStyles sees the loaded
        // dates.
        applyStyles();

        // Called last, once every view has its data.
        setProgressVisible(true);
    }

    @Override
    public void loadData() {
        super.loadData();

        // A passed object is used as is and its uuid becomes challengeId; otherwise the challenge
        // is fetched by the id from the arguments.
        if (challenge != null){
            challengeId = challenge.getUuid();
            fillViews();
        }else{
            loadChallenge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(
                getResources().getString(R.string.menu_challenges),
                true
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen view is reported on every start, not only the first.
        CGApplication.getInstance().getAnalytics().trackScreen("Retos_Resumen");

        // Called on every start but sends its request once, because of loadStarted; it reads
        // challengeId at that moment.
        loadPrizes();
    }

    private void loadChallenge(){
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
            }
        };
        // fetch turns any exception into a Result with code -1 and the server error text, so a
        // failure reaches the listener as a Result instead of escaping fetch.
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ChallengeWs.getChallenge(challengeId);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The value is cast to Challenge; the views are filled only after this assignment.
                challenge = (Challenge) result.getValue();
                fillViews();
            }

            @Override
            public void onFinished() {
                // Hides the loading indicator that start showed; this hook is separate from
                // onSuccess and onError.
                activity.showLoading(false);
            }

            @Override
            public void onError(Result result) {
                // Only the result code is passed to showWsError; the message in the Result is not
                // used here.
                activity.showWsError(result.getCode(), null);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }

    private void loadPrizes() {
        if (loadStarted) {
            return;
        }

        // Set before the request is sent, so another onStart while it is still loading starts
        // nothing.
        loadStarted = true;
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ChallengeWs.getPrizes(challengeId);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Unchecked cast: the prizes call is expected to place a list of CommonItem in the
                // result.
                ArrayList<CommonItem> prizeList = (ArrayList<CommonItem>) result.getValue();
                showPrizes(prizeList);
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
            }

            @Override
            public void onError(Result result) {
                activity.showWsError(result.getCode(), null);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }

    private void showPrizes(ArrayList<CommonItem> prizes) {
        // A non-empty list gets a fresh adapter and a visible container; an empty one hides the
        // whole prizes section.
        if (!prizes.isEmpty()) {
            prizesContainer.setVisibility(View.VISIBLE);
            PrizeChallengeAdapter adapter = new PrizeChallengeAdapter(activity, (ArrayList) prizes);
            prizesList.setAdapter(adapter);
        } else {
            prizesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // The company style supplies the accent color; white is the content color of the buttons
        // in both branches.
        Style style = CGApplication.getInstance().getStyle();
        int contentColor = this.getResources().getColor(R.color.colorWhite);
        int colorPrimary = Color.parseColor(style.getColorBackground());
        int colorPrimaryDark = this.getResources().getColor(R.color.base1);
        int colorTextLight = this.getResources().getColor(R.color.textColorLight);

        // Accent color only once the challenge has started, by the same check fillViews uses;
        // before loading (challenge null) or before the start date, icons and buttons use the
        // light text color.
        if (challenge != null && DateUtils.isBeforeNowOrToday(challenge.getStart(), true)) {
            ViewStyler.tintImages(colorPrimary,
                    cyclesIcon, partakersIcon, dateIcon, challengeTypeIcon);
            ViewStyler.tintLayoutsAndIcon(colorPrimary, contentColor,
                    statisticsButton, statisticsBackground, statisticsIcon);
            ViewStyler.tintLayoutsAndIcon(colorPrimary, contentColor,
                    rankingButton, rankingBackground, rankingIcon);
            ViewStyler.tintLayoutsAndIcon(colorPrimary, contentColor,
                    winnersButton, winnersBackground, winnersIcon);
        } else {
            ViewStyler.tintImages(colorTextLight,
                    cyclesIcon, partakersIcon, dateIcon, challengeTypeIcon);
            ViewStyler.tintLayoutsAndIcon(colorTextLight, contentColor,
                    statisticsButton, statisticsBackground, statisticsIcon);
            ViewStyler.tintLayoutsAndIcon(colorTextLight, contentColor,
                    rankingButton, rankingBackground, rankingIcon);
            ViewStyler.tintLayoutsAndIcon(colorTextLight, contentColor,
                    winnersButton, winnersBackground, winnersIcon);
        }
    }

    /**
     * Shares the Challenge
     */
    private void shareChallenge(){
        ChallengeShareClickListener.shareChallenge(this.activity, challenge);
    }

    /**
     * Builds a fragment that shows the given challenge without a fetch; the key matches the one
     * read in onCreateView.
     */
    public static ChallengeInfoFragment newInstance(Challenge challenge){
        ChallengeInfoFragment instance = new ChallengeInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("itemParaneter", challenge);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Builds a fragment that must fetch the challenge by id; only idParameter is set, so loadData
     * goes to loadChallenge.
     */
    public static ChallengeInfoFragment newInstanceForId(String challengeId){
        ChallengeInfoFragment instance = new ChallengeInfoFragment();

        Bundle args = new Bundle();
        args.putString("idParameter", challengeId);
        instance.setArguments(args);

        return instance;
    }
}
