/*
 * Turns one string extra in the launching intent into one full-screen fragment, placed in the
 * layout's content frame with the back arrow shown. onCreate reads
 * "ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", sets the app-wide current stage on the CGApplication
 * singleton, and builds the fragment from the intent's other extras before showFragment swaps it
 * in. onBackPressed checks the hosted fragment to choose among a discard dialog, plain finishing,
 * and relaunching a list screen. It also reads and clears CGApplication's returnToListOnBack flag.
 * onSelect sends bottom-navigation stage taps back to MainActivity as a main fragment type.
 */
package es.zenravia.ciclogreen.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Record;
import es.zenravia.ciclogreen.model.Route;
import es.zenravia.ciclogreen.model.Support;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.Chat;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.model.company.CompanySaasBlog;
import es.zenravia.ciclogreen.metrics.Metrics;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.fragments.LegalConditionsFragment;
import es.zenravia.ciclogreen.fragments.UnsubscribeFragment;
import es.zenravia.ciclogreen.fragments.WebViewFragment;
import es.zenravia.ciclogreen.activities.ui.ActivitiesSummaryFragment;
import es.zenravia.ciclogreen.activities.ui.ActivityResumeFragment;
import es.zenravia.ciclogreen.activities.ui.ActivitySummaryFragment;
import es.zenravia.ciclogreen.activities.ui.RemoteWorkResumeFragment;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.booking.fragments.BookingInfoFragment;
import es.zenravia.ciclogreen.booking.fragments.BookingReportFlawFragment;
import es.zenravia.ciclogreen.booking.fragments.BookingReserveInfoFragment;
import es.zenravia.ciclogreen.booking.fragments.BookingSearchFragment;
import es.zenravia.ciclogreen.booking.fragments.MyReservesFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddressInfoFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddressListFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingChatListFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingMapFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingMatchRoutineInfoFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingMatchesFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingNotificationsFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingRoutineInfoFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingRoutinesFragment;
import es.zenravia.ciclogreen.carpooling.ui.ChatInfoFragment;
import es.zenravia.ciclogreen.carpooling.ui.MatchTripInfoFragment;
import es.zenravia.ciclogreen.carpooling.ui.TripInfoFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengeInfoFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengePrizesFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengeRankingFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengeStatisticsFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengeWinnersFragment;
import es.zenravia.ciclogreen.company.CompanyNewsFragment;
import es.zenravia.ciclogreen.company.CompanyNewsInfoFragment;
import es.zenravia.ciclogreen.company.CompanyRankingGroupsFragment;
import es.zenravia.ciclogreen.company.CompanyRankingUsersFragment;
import es.zenravia.ciclogreen.company.CompanySocialFragment;
import es.zenravia.ciclogreen.company.CompanyStatisticsFragment;
import es.zenravia.ciclogreen.faq.FaqFragment;
import es.zenravia.ciclogreen.faq.FaqInfoFragment;
import es.zenravia.ciclogreen.group.chat.GroupChatFragment;
import es.zenravia.ciclogreen.group.chat.GroupEditFragment;
import es.zenravia.ciclogreen.group.chat.GroupInfoFragment;
import es.zenravia.ciclogreen.group.chat.GroupMembersFragment;
import es.zenravia.ciclogreen.reward.view.RewardCodeInfoFragment;
import es.zenravia.ciclogreen.reward.view.RewardCodeListFragment;
import es.zenravia.ciclogreen.reward.view.RewardInfoFragment;
import es.zenravia.ciclogreen.routeinfo.RouteAddFragment;
import es.zenravia.ciclogreen.routeinfo.RouteInfoFragment;
import es.zenravia.ciclogreen.support.SupportInfoFragment;
import es.zenravia.ciclogreen.support.SupportListFragment;
import es.zenravia.ciclogreen.tutorial.TutorialFragment;
import es.zenravia.ciclogreen.fragments.user.BadgesFragment;
import es.zenravia.ciclogreen.fragments.user.EditProfileFragment;
import es.zenravia.ciclogreen.fragments.user.SettingsFragment;
import es.zenravia.ciclogreen.fragments.user.UserStatisticsFragment;
import es.zenravia.ciclogreen.fragments.user.UserStatisticsFragment2;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

/**
 * A host activity for one screen, picked once when the activity is created. Any other stage means
 * going back to MainActivity through onSelect.
 */
public class FragmentInsideActivity extends AuthenticatedActivity {

    /**
     * The type string read from the intent in onCreate. It stays null when the extra is absent.
     * onSelect declares its own local of the same name, so it never reads this field.
     */
    private String fragmentType;

    /**
     * Every exit path in onBackPressed goes through this one method.
     */
    private void finishScreen() {
        finish();
    }

    /**
     * Writes the stage onto the CGApplication singleton, not onto this activity. The value lasts
     * after this activity finishes and is seen by anything else that reads currentStage.
     */
    private void setPageType(Stage stage) {
        CGApplication.getInstance().currentStage = stage;
    }

    /**
     * Chooses the stage for carpooling screens from the app mode. In "carpooling" mode it is
     * SECOND. In any other mode it is FIRST. The same screen therefore shows under a different
     * stage depending on the mode.
     */
    private void setPageTypeFromMode() {
        if (CGApplication.getInstance().getAppMode().equals("carpooling"))
            CGApplication.getInstance().currentStage = Stage.SECOND;
        else
            CGApplication.getInstance().currentStage = Stage.FIRST;
    }

    /**
     * Replaces whatever sits in R.id.content_frame and records the new fragment as
     * currentFragment, which onBackPressed checks later.
     */
    private void showFragment(Fragment fragment) {
        fragment.getClass().getSimpleName();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        // commitAllowingStateLoss does not throw if the activity has already saved its state. The
        // price is that the transaction may be lost if that saved state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // The cast requires every fragment passed in to extend BaseFragment. Any other Fragment
        // throws ClassCastException here, after the transaction has already been committed.
        this.currentFragment = (BaseFragment) fragment;
    }

    /**
     * Same as the base behaviour, but also shows the up arrow. Every screen hosted here is a child
     * screen. The null check covers a layout or theme without an action bar.
     */
    @Override
    public void showContentView() {
        super.showContentView();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Maps a tapped stage to the main fragment type that MainActivity should open. For example,
     * SECOND in "carpooling" mode gives "FRAGMENT_TYPE_COMPANY_SHARING_CAR", and in any other mode
     * gives "FRAGMENT_MAIN_TYPE_HISTORICAL". Any stage not listed leaves the string empty.
     */
    @Override
    public void onSelect(Stage stage) {
        String fragmentType = "";
        switch (stage) {
            case FIRST:
                fragmentType = "FRAGMENT_MAIN_TYPE_COMPANY";
                break;
            case SECOND:
                fragmentType = CGApplication.getInstance().getAppMode().equals("carpooling") ? "FRAGMENT_TYPE_COMPANY_SHARING_CAR" : "FRAGMENT_MAIN_TYPE_HISTORICAL";
                break;
            case THIRD:
                fragmentType = "FRAGMENT_MAIN_TYPE_REGISTER_ACTIVITY";
                break;
            case CHALLENGES:
                fragmentType = "FRAGMENT_MAIN_TYPE_CHALLENGE";
                break;
            case REWARDS:
                fragmentType = "FRAGMENT_MAIN_TYPE_REWARD";
                break;
            case FIFTH:
                fragmentType = "FRAGMENT_MAIN_TYPE_PROFILE";
                break;
        }
        // This activity is not finished here, so it stays on the back stack under the newly
        // started MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
        startActivity(intent);
    }

    /**
     * Back handling depends on which fragment is hosted. The backDisabled flag is only checked for
     * the remote-work screen and for the final catch-all branch. The chat, chat-list, routines and
     * match-trip branches always leave this activity.
     */
    @Override
    public void onBackPressed() {

        getSupportFragmentManager();
        BaseFragment fragment = this.currentFragment;

        // A remote-work summary with unsaved data keeps the activity open and shows a discard
        // dialog instead. Only when nothing is unsaved does it fall through to the normal exit,
        // which backDisabled can still block.
        if (fragment instanceof RemoteWorkResumeFragment) {
            RemoteWorkResumeFragment remoteWorkResumeFragment = (RemoteWorkResumeFragment) fragment;
            if (remoteWorkResumeFragment.isUnsaved()) {
                remoteWorkResumeFragment.showDiscardDialog();
            } else if (!backDisabled)
                finishScreen();
        } else if (fragment instanceof ChatInfoFragment) {
            // returnToListOnBack is set elsewhere and used once here. It is cleared before the
            // chat list is opened, so backing out of a later chat screen just finishes it instead
            // of opening the list again.
            if (!CGApplication.getInstance().returnToListOnBack)
                finishScreen();
            else {
                CGApplication.getInstance().returnToListOnBack = false;
                // Opens the chat list in a new instance of this activity and then finishes this
                // one. Back from that list then goes to MainActivity, as the next branch shows.
                FragmentNavigator.startFragmentActivity(this, "FRAGMENT_TYPE_CHATS");
                finishScreen();
            }
        } else if (fragment instanceof CarpoolingChatListFragment) {
            // Leaving the chat list always goes to the company main screen in MainActivity rather
            // than to whatever screen was under this activity.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", "FRAGMENT_MAIN_TYPE_COMPANY");
            startActivity(intent);
            finishScreen();
        } else if (fragment instanceof CarpoolingRoutinesFragment) {
            // Same exit as the chat list. This is also what the routines screen reopened by the
            // match-trip branch does on back.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", "FRAGMENT_MAIN_TYPE_COMPANY");
            startActivity(intent);
            finishScreen();
        } else if (fragment instanceof MatchTripInfoFragment) {
            // Uses the same one-time returnToListOnBack rule as the chat screen, but the list it
            // returns to is "FRAGMENT_TYPE_COMPANY_SHARING_CAR". onCreate hosts
            // CarpoolingRoutinesFragment for that type.
            if (!CGApplication.getInstance().returnToListOnBack)
                finishScreen();
            else {
                CGApplication.getInstance().returnToListOnBack = false;
                FragmentNavigator.startFragmentActivity(this, "FRAGMENT_TYPE_COMPANY_SHARING_CAR");
                finishScreen();
            }
        } else if (!backDisabled)
            finishScreen();
    }

    /**
     * The whole screen choice happens here and only once. Nothing later replaces the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout holding R.id.content_frame is set before super.onCreate runs, so it already
        // exists during the base class's creation step.
        setContentView(R.layout.activity_fragment);
        super.onCreate(savedInstanceState);

        AppLog.debug("FragmentInsideActivity", "onCreate");

        Fragment newFragment = null;


        // Every branch below compares against this one extra. Most branches then read their data
        // from "ciclogreen.INTENT_EXTRA_CG_ITEM" and cast it to whatever type that screen expects.
        this.fragmentType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE");

        AppLog.debug("FragmentInsideActivity", "fragmentType: " + this.fragmentType);

        // A missing or empty type, or one matching no branch, leaves newFragment null. The
        // activity then stays open with an empty frame and no call to showContentView.
        if (fragmentType != null && !fragmentType.isEmpty()) {
            // Profile screens set stage FIFTH before building their fragment. The stage is written
            // whether or not the fragment's data extras are present.
            if (this.fragmentType.equals("FRAGMENT_TYPE_USER_UNSUBSCRIBE")) {
                setPageType(Stage.FIFTH);
                newFragment = UnsubscribeFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_SOCIAL")) {
                setPageType(Stage.FIFTH);
                // The casts on getParcelableExtra only check the type when the object is non-null.
                // A missing extra reaches the fragment factory as null.
                newFragment = UserStatisticsFragment.newInstance((BaseUser) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_SETTINGS")) {
                setPageType(Stage.FIFTH);
                newFragment = SettingsFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_BADGES")) {
                setPageType(Stage.FIFTH);
                newFragment = BadgesFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_STATISTICS")) {
                setPageType(Stage.FIFTH);
                newFragment = UserStatisticsFragment2.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_EDIT")) {
                setPageType(Stage.FIFTH);
                newFragment = EditProfileFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITIES")) {
                setPageType(Stage.FIFTH);
                newFragment = ActivitySummaryFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITY")) {
                newFragment = ActivityResumeFragment.newInstance((TrackedActivity) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITY_REMOTE")) {
                // The unsaved flag defaults to false when the caller leaves it out. onBackPressed
                // later asks the fragment whether it is unsaved.
                newFragment = RemoteWorkResumeFragment.newInstance((TrackedActivity) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"), getIntent().getBooleanExtra("ciclogreen.INTENT_EXTRA_ACTIVITY_UNSAVED", false));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITY_SUMMARY")) {
                newFragment = ActivitiesSummaryFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_STATISTICS")) {
                setPageType(Stage.FIRST);
                newFragment = CompanyStatisticsFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_RANKING_USERS")) {
                setPageType(Stage.FIRST);
                newFragment = CompanyRankingUsersFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_RANKING_GROUPS")) {
                setPageType(Stage.FIRST);
                newFragment = CompanyRankingGroupsFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_SHARING_CAR")) {
                // The sharing-car entry shows the routines list, not a car-sharing fragment as the
                // type name suggests. onBackPressed's match-trip branch reopens this same type.
                setPageType(Stage.FIRST);
                newFragment = CarpoolingRoutinesFragment.newInstance(true);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_BOOKING_SUSTANAIBLE")) {
                setPageType(Stage.FIRST);
                newFragment = BookingSearchFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_SOCIAL")) {
                // The company social, blog and blog-item types do not set a stage either.
                newFragment = CompanySocialFragment.newInstance((BaseUser) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_BLOG")) {
                newFragment = CompanyNewsFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_COMPANY_BLOG_ITEM")) {
                newFragment = CompanyNewsInfoFragment.newInstance((CompanySaasBlog) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_REWARD_INFO")) {
                setPageType(Stage.REWARDS);
                String rewardId = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                Reward reward = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                if (reward != null)
                    newFragment = RewardInfoFragment.newInstance(reward);
                else
                    newFragment = RewardInfoFragment.newInstanceForId(rewardId);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_REWARD_CODES")) {
                setPageType(Stage.REWARDS);
                newFragment = RewardCodeListFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_REWARD_CODE_INFO")) {
                setPageType(Stage.REWARDS);
                newFragment = RewardCodeInfoFragment.newInstance((RewardCodes) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHALLENGE_INFO")) {
                setPageType(Stage.CHALLENGES);
                String challengeId = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                Challenge challenge = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                if (challenge != null)
                    newFragment = ChallengeInfoFragment.newInstance(challenge);
                else
                    newFragment = ChallengeInfoFragment.newInstanceForId(challengeId);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHALLENGE_RANKING")) {
                setPageType(Stage.CHALLENGES);
                String challengeId = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                Challenge challenge = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                if (challenge != null)
                    newFragment = ChallengeRankingFragment.newInstance(challenge);
                else
                    newFragment = ChallengeRankingFragment.newInstanceForId(challengeId);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHALLENGE_WINNERS")) {
                setPageType(Stage.CHALLENGES);
                newFragment = ChallengeWinnersFragment.newInstance((Challenge) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHALLENGE_PRIZES")) {
                setPageType(Stage.CHALLENGES);
                // The prizes screen takes a whole parcelable list plus a start position. The
                // position defaults to 0, the first element, when the caller omits it.
                newFragment = ChallengePrizesFragment.newInstance(getIntent().getParcelableArrayListExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"), getIntent().getIntExtra("ciclogreen.INTENT_EXTRA_CG_POSITION", 0));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHALLENGE_STATISTICS")) {
                setPageType(Stage.CHALLENGES);
                newFragment = ChallengeStatisticsFragment.newInstance((Challenge) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_GROUP_INFO")) {
                newFragment = GroupInfoFragment.newInstance((Group) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_GROUP_MEMBERS")) {
                newFragment = GroupMembersFragment.newInstance((Group) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_GROUP_EDIT")) {
                newFragment = GroupEditFragment.newInstance((Group) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_GROUP_ADD")) {
                newFragment = GroupEditFragment.newInstanceForCreate();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_GROUP_CHAT")) {
                newFragment = GroupChatFragment.newInstance((Group) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_ADD_TRIP")) {
                // Each carpooling and chat type takes its stage from the app mode rather than from
                // a fixed value.
                setPageTypeFromMode();
                newFragment = CarpoolingAddFragment.newInstance((CarPooling) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_MATCH_TRIP_INFO")) {
                setPageTypeFromMode();
                // In the match branches, "ciclogreen.INTENT_EXTRA_CG_ITEM_ID" carries the type and
                // "ciclogreen.INTENT_EXTRA_CG_ITEM_ID_2" carries the id. The id-only factory takes
                // them as (id, type, date), the reverse of the extra order.
                String tripType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                String tripId = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID_2");
                CarPooling myTrip = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                CarPooling matchTrip = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_EXTRA");
                String startDate = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_DATE");
                // Only myTrip decides the path. If myTrip is present but matchTrip is missing, the
                // object path is still used with a null match trip.
                if (myTrip != null)
                    newFragment = MatchTripInfoFragment.newInstance(myTrip, matchTrip, startDate);
                else
                    newFragment = MatchTripInfoFragment.newInstanceForIds(tripId, tripType, startDate);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_MATCH_ROUTINE_INFO")) {
                setPageTypeFromMode();
                String routineType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                String routineId = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID_2");
                CarPooling myRoutine = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                CarPooling matchRoutine = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_EXTRA");
                String startDate = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_DATE");
                if (myRoutine != null)
                    newFragment = CarpoolingMatchRoutineInfoFragment.newInstance(myRoutine, matchRoutine, startDate);
                else
                    newFragment = CarpoolingMatchRoutineInfoFragment.newInstanceForIds(routineId, routineType, startDate);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_MAP")) {
                setPageTypeFromMode();
                newFragment = CarpoolingMapFragment.newInstance(getIntent().getParcelableArrayListExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_MATCH")) {
                setPageTypeFromMode();
                newFragment = CarpoolingMatchesFragment.newInstance((CarPooling) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"), getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_DATE"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_MY_ROUTINE_INFO")) {
                // In the single routine and trip branches, only the
                // "ciclogreen.INTENT_EXTRA_CG_ITEM_ID" string reaches the id-only factory.
                // "ciclogreen.INTENT_EXTRA_CG_ITEM_ID_2" is not read here.
                setPageTypeFromMode();
                String routineType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                CarPooling routine = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                String startDate = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_DATE");
                if (routine != null)
                    newFragment = CarpoolingRoutineInfoFragment.newInstance(routine, startDate);
                else
                    newFragment = CarpoolingRoutineInfoFragment.newInstanceForId(routineType, startDate);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO")) {
                setPageTypeFromMode();
                String tripType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID");
                CarPooling trip = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                String startDate = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_DATE");
                if (trip != null)
                    newFragment = TripInfoFragment.newInstance(trip, startDate);
                else
                    newFragment = TripInfoFragment.newInstanceForId(tripType, startDate);
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_ADDRESS")) {
                setPageTypeFromMode();
                newFragment = CarpoolingAddressListFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_ADDRESS_INFO")) {
                setPageTypeFromMode();
                newFragment = CarpoolingAddressInfoFragment.newInstance((AddressLocation) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CARPOOLING_NOTIFICATIONS")) {
                setPageTypeFromMode();
                newFragment = CarpoolingNotificationsFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHATS")) {
                // The chat list hosted here always leads back to MainActivity when the user
                // presses back.
                setPageTypeFromMode();
                newFragment = CarpoolingChatListFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_CHAT_MESSAGE")) {
                // A chat screen needs three extras: a user, a Chat under its own key, and an id
                // string. Missing extras are passed as null.
                setPageTypeFromMode();
                newFragment = ChatInfoFragment.newInstance((BaseUser) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"),
                        (Chat) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_CHAT"),
                        getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_ROUTE_INFO")) {
                // Route, booking, support and FAQ screens leave the stage unchanged and take at
                // most one parcelable.
                newFragment = RouteInfoFragment.newInstance((Route) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_ROUTE_ADD")) {
                newFragment = RouteAddFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_BOOKING_MY_BOOKING")) {
                newFragment = MyReservesFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_BOOKING_INFO")) {
                newFragment = BookingInfoFragment.newInstance((BookingAsset) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_BOOKING_RESERVE_INFO")) {
                newFragment = BookingReserveInfoFragment.newInstance((BookingDate) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_BOOKING_REPORT_FAWL")) {
                newFragment = BookingReportFlawFragment.newInstance((BookingDate) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_LEGAL_CONDITIONS")) {
                // This key lacks the "ciclogreen" prefix used everywhere else. A caller using the
                // prefixed form passes null to the legal-conditions fragment.
                newFragment = LegalConditionsFragment.newInstance((Record) getIntent().getParcelableExtra(".INTENT_EXTRA_LEGAL_CONDITION"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_TUTORIAL")) {
                newFragment = TutorialFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_SUPPORT")) {
                newFragment = SupportListFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_SUPPORT_INFO")) {
                newFragment = SupportInfoFragment.newInstance((Support) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_WEB_VIEW")) {
                // The web-view URL also uses an unprefixed key, so the caller must match it
                // exactly.
                newFragment = WebViewFragment.newInstance(getIntent().getStringExtra(".INTENT_EXTRA_WEB_VIEW_URL"));
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_FAQ")) {
                newFragment = FaqFragment.newInstance();
            } else if (this.fragmentType.equals("FRAGMENT_TYPE_FAQ_INFO")) {
                newFragment = FaqInfoFragment.newInstance((Metrics) getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM"));
            }
        }

        // Logs null when no branch matched, which is the only trace an unknown type leaves.
        AppLog.debug("FragmentInsideActivity", "fragment: " + newFragment);

        // The fragment is committed first and the content view shown after. When nothing was
        // built, both steps are skipped.
        if (newFragment != null) {
            showFragment(newFragment);
            showContentView();
        }
    }
}
