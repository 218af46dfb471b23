/*
 * Shows a paged list of rewards with the user's avatar and available cycle count, and lets the
 * user claim a reward. Each page comes from fetchPage, which runs RewardsService.getList(page) in
 * a RequestTask on AsyncTaskExecutor; a successful result goes to onRewardsLoaded, which grows the
 * rewards list and moves the paging state (page, hasMore, loading) that it shares with
 * InfiniteScrollFragment. The fragment passes itself to RewardAdapter, and onRewardRedeemed is the
 * entry point for a claim: after a claimability check and a confirm dialog, claimReward posts the
 * claim. On success it reloads the list from page 1, refreshes the cycle count and shows the
 * returned codes.
 */
package es.zenravia.ciclogreen.reward.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.RewardErrorHandler;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.user.User;
import es.zenravia.ciclogreen.api.RewardsService;
import es.zenravia.ciclogreen.adapters.RewardAdapter;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.dialogs.RewardCodeRedeemDialog;
import es.zenravia.ciclogreen.dialogs.RewardConfirmDialog;
import es.zenravia.ciclogreen.group.base.InfiniteScrollFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends InfiniteScrollFragment {
    private static final String TAG = RewardsFragment.class.getSimpleName();

    private RewardAdapter adapter;
    /**
     * Holds every reward loaded so far across pages; setupRewardsList and reloadRewards replace it
     * with a new empty list.
     */
    private List<Reward> rewards;

    private LinearLayout userInfoLayout;
    private LinearLayout userLayout;
    private TextView cyclesText;
    private ImageView cyclesIcon;
    private CircleImageView userAvatar;

    public RewardsFragment() {
        this.rewards = new ArrayList();
    }

    public static RewardsFragment newInstance() {
        RewardsFragment fragment = new RewardsFragment();
        return fragment;
    }

    /**
     * A non-empty page advances page, is appended and the whole list is handed to the adapter, so
     * page 2 with 10 items leaves page at 3 and the list 10 longer. A null or empty page only sets
     * hasMore to false. onPageLoaded receives the total item count in both cases.
     */
    private void onRewardsLoaded(List<Reward> newRewards) {
        if (newRewards != null && !newRewards.isEmpty()) {
            page++;
            rewards.addAll(newRewards);

            adapter.setRewards(rewards);
            adapter.notifyDataSetChanged();
        } else {
            hasMore = false;
        }

        onPageLoaded(adapter.getItemCount());

        // On a standard client with no rewards at all, the primary buttons are hidden.
        if (ChallengeViews.isStandardClient() && adapter.getItemCount() == 0) {
            primaryButtons.setButtonsVisibility(View.GONE);
        }
    }

    /**
     * OVERRIDE METHODS
     */
    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        // super runs first so recyclerView is ready before setupRewardsList attaches a new adapter
        // to it.
        setupRewardsList();
    }

    @Override
    public void resetPaging() {
        // A fresh list and adapter are in place before the base class resets its paging state.
        setupRewardsList();
        super.resetPaging();
    }

    /**
     * Nothing happens unless RewardErrorHandler.checkRewardClaimable returns true, and the claim
     * request is sent only from the confirm dialog's action.
     */
    public void onRewardRedeemed(final Reward reward) {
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
     * The adapter is emptied before the fetch so old items are not shown while page 1 loads again;
     * page and hasMore are reset so onRewardsLoaded starts counting from the first page.
     */
    public void reloadRewards() {
        adapter.setRewards(new ArrayList<Reward>());
        adapter.notifyDataSetChanged();
        rewards = new ArrayList<>();
        page = 1;
        hasMore = true;
        fetchPage();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws IllegalArgumentException if the style's background colour string
        // cannot be parsed.
        int backColor = Color.parseColor(CGApplication.getInstance().getStyle().getColorBackground());

        ViewStyler.tintImages(backColor, cyclesIcon);
        ViewStyler.applyWhiteFillWithStroke(backColor, activity, userLayout);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        userInfoLayout = (LinearLayout) view.findViewById(R.id.ly_user_info);
        userLayout = (LinearLayout) view.findViewById(R.id.ly_user);
        cyclesText = (TextView) view.findViewById(R.id.tv_cycles_availables);
        cyclesIcon = (ImageView) view.findViewById(R.id.iv_cycles);
        userAvatar = (CircleImageView) view.findViewById(R.id.iv_user);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        cyclesText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();

        primaryButtons.showMessage(R.string.no_rewards, R.drawable.ic_menu_rewards);
        activity.sectionNotice.setMessage(R.string.no_rewards_section_enable);

        BaseUser me = CGApplication.getInstance().getUser();
        // The avatar comes from the cached user straight away. The cycle count appears only once
        // the session check runs its action, which reads the user again at that moment.
        AvatarLoader.ImageLoader.loadDefaultUserImage(getContext(), userAvatar, me.getImage());
        SessionNavigator.checkSession(activity, new Action() {
            @Override
            public void perform() {
                User me = CGApplication.getInstance().getUser();
                showCycles(me.getAvailableCiclos());
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        topBarListener.setTitle(
                getResources().getString(R.string.menu_rewards), true);

        // The challenges shortcut in the top bar is added only when the settings flag is on.
        if (CGApplication.getInstance().getSettings().isChallenge()) {
            topBarListener.setRightButton(
                    R.drawable.ic_menu_challenges,
                    new Action() {
                        @Override
                        public void perform() {
                            ((MainActivity) activity).onSelect(Stage.CHALLENGES);
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        CGApplication.getInstance().getAnalytics().trackScreen("Recompensas");
    }

    /**
     * REQUEST AND RESPONSE
     */
    @Override
    protected void fetchPage() {
        StartListener listener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                // loading is set here and cleared in onFinished; it is the scroll base class's
                // flag for a request in flight.
                loading = true;
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception is logged and turned into a Result with code -1 and the server
                // error message, so the task always gets a Result instead of an exception.
                try {
                    return RewardsService.getList(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                return new Result(-1, getString(R.string.ws_error_server));
            }
        };

        ResultListener listener2 = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The result value is cast to a list of rewards without a check.
                List<Reward> rewardList = (List<Reward>) result.getValue();
                onRewardsLoaded(rewardList);
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
                loading = false;
            }

            // No message is shown for a failed page.
            @Override
            public void onError(Result result) {
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, listener, source, listener2));
    }

    private void claimReward(final Reward reward) {
        CGApplication.getInstance().getAnalytics().trackClaimReward();

        // Unlike fetchPage, this start listener does not touch the loading flag.
        StartListener listener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return RewardsService.claim(reward.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                return new Result(-1, getString(R.string.ws_error_server));
            }
        };

        ResultListener listener2 = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.Logger.debug(TAG, "onPostExecute Claim Reward: " + result);

                // On success the value is read as the RewardCodes for the claimed reward.
                final RewardCodes codes = (RewardCodes) result.getValue();

                // The list restarts from page 1, so it shows rewards as they stand after the
                // claim.
                reloadRewards();

                // The claim can change the user's cycles, so the count is read again through a
                // session check.
                SessionNavigator.checkSession(activity, new Action() {
                    @Override
                    public void perform() {
                        User me = CGApplication.getInstance().getUser();
                        showCycles(me.getAvailableCiclos());
                    }
                });

                // Shows the codes; its action opens the reward codes screen.
                new RewardCodeRedeemDialog(activity, codes, new OnActionListener() {
                    @Override
                    public void onAction() {
                        FragmentNavigator.startFragmentActivity(
                                activity, "FRAGMENT_TYPE_REWARD_CODES");
                    }
                });
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
            }

            @Override
            public void onError(Result result) {
                // Claim failures go to RewardErrorHandler together with the reward, so the message
                // can refer to it.
                RewardErrorHandler.showClaimError(activity, reward, result);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, listener, source, listener2));
    }


    /*
     * UTILS
     * */
    private void showCycles(Integer cycles) {
        // The user info block is made visible the first time a count is known. The number goes
        // through NumberFormatter before it is placed in the cycles string.
        userInfoLayout.setVisibility(View.VISIBLE);
        cyclesText.setText(getString(R.string.cycles_availables, NumberFormatter.format(cycles)));
    }

    /**
     * Builds a new list and adapter, binds them to the recycler view and sets up the paginator
     * with the skeleton item layout shown while pages load.
     */
    private void setupRewardsList() {
        rewards = new ArrayList<>();
        adapter = new RewardAdapter(getActivity(), rewards, this);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setupPaginator(adapter, R.layout.item_reward_skeleton);
    }
}
