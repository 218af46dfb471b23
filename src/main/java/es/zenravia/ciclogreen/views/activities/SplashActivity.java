/*
 * Decides where the app goes on startup. With a stored user, it reads the push-notification extras
 * (a numeric "type" and an optional tag) and then fetches the server config in a background
 * request. When the config's Android version matches, it hands off to SessionNavigator, passing an
 * optional action that later routes to the notification's target screen. Otherwise it shows an
 * update dialog. Without a user, it takes an invite code from an https deep link and opens login.
 * Each routing helper starts one activity built from the extras, finishes the splash, and falls
 * back to MainActivity if anything throws.
 */
package es.zenravia.ciclogreen.views.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.api.VersionApi;
import es.zenravia.ciclogreen.notifications.FragmentIntentFactory;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Config;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the identifier handed to the RequestTask.
     */
    private final static String TAG = SplashActivity.class.getSimpleName();

    // Extras
    private Bundle extras;

    /*
      Type of notification received in the extras, -1 if none
     */
    private int notificationType = -1;

    //User Invitation code
    private String inviteCode = "";

    /**
     * Runs the version request and, on success, gates the rest of startup on the server config.
     * The activity and action pass through untouched to SessionNavigator, so the notification
     * routing runs only if that navigator performs the action.
     */
    private void checkVersion(final BaseActivity activity, final Action action) {

        // No work is needed before the request starts, so the start hook is left empty.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };

        ResultSource request = new ResultSource() {

            @Override
            public Result fetch() {
                // Turns any thrown exception into a Result with code -1 and a server-error
                // message, so the task always gets a Result back rather than an exception.
                Result result;
                try {
                    result = VersionApi.getVersion();
                    return result;
                } catch (Exception e) {
                    ErrorLogger.report(e);
                    result = new Result(-1, getString(R.string.ws_error_server));
                }
                return result;
            }

        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.debug("ciclogreen", "WebServiceTask onPostExecute: ");

                // response success
                Config version = (Config) result.getValue();
                // The config is stored on the application before the version check, so it is
                // available even when the update dialog is shown instead of continuing.
                CGApplication.getInstance().setConfig(version);

                // Only an exact string match with the hard-coded version lets startup continue.
                // Any other value, including a newer one, leads to the update dialog.
                if (version.getAndroidVersion().equals("0.2.0")) {
                    SessionNavigator.selectCompanyAndStart(activity, action);
                } else {
                    // The dialog's button opens the app's store page. The splash is not finished
                    // here, so the user stays on this screen after returning.
                    showActionDialog(getString(R.string.update_app_advice), getResources().getString(R.string.update_app_button), new OnActionListener() {

                        @Override
                        public void onAction() {
                            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=es.zenravia.ciclogreen"));
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Result result) {

                // on error go to main
                goToMain();

                AppLog.error("ciclogreen", "Server error code: " + result.getCode());
            }

            @Override
            public void onFinished() {
            }
        };

        // Bundles the empty start hook, the fetch and the callbacks into one RequestTask and hands
        // it to the executor.
        AsyncTaskExecutor.execute(new RequestTask(TAG, this, startListener, request, callback));
    }

    /*
      Notification service parse an open target page of notification
     */
    private void openNotificationTarget() {

        // Shared identifier read for the uuid-based targets. It defaults to an empty string when
        // the key is absent.
        String uuid = extras.getString("uuid", "");

        // Flag in order to indicate that we are accessing app by notification
        CGApplication.getInstance().fromNotification = true;

        // Maps the numeric type parsed in onCreate to a destination. Some types share a handler,
        // for example 19 and 21 both open "my trip". This method runs only through the action
        // built in onCreate, which exists only when a positive type was parsed from non-null
        // extras, so extras is never null here.
        switch (notificationType) {

            case 2: // challenge
                openChallengeNotification(uuid);
                break;
            case 3: // reward
                openRewardNotification(uuid);
                break;
            case 4: // playstore
                openPlayStore();
                break;
            // The url extra is read without a default, so a missing key passes null and
            // openCustomUrl then rejects it as invalid.
            case 5: // custom url
                openCustomUrl(extras.getString("url"));
                break;
            case 6: // go to fragment main target: challenge
                openMainFragmentNotification("FRAGMENT_MAIN_TYPE_CHALLENGE");
                break;
            case 7: // go to fragment main target: reward
                openMainFragmentNotification("FRAGMENT_MAIN_TYPE_REWARD");
                break;
            case 10: // redirect to groups tab main
                openFragmentInsideNotification("FRAGMENT_MAIN_TYPE_GROUPS");
                break;

            case 11:// company booking bikes
                openFragmentInsideNotification("FRAGMENT_TYPE_COMPANY_BOOKING_SUSTANAIBLE");
                break;
            case 12:// company  carsharing
                openFragmentInsideNotification("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
                break;
            case 13:// company blogs
                openFragmentInsideNotification("FRAGMENT_TYPE_COMPANY_BLOG");
                break;
            case 14:// profile
                openMainFragmentNotification("FRAGMENT_MAIN_TYPE_PROFILE");
                break;
            case 15:// user edition
                openFragmentInsideNotification("FRAGMENT_TYPE_USER_EDIT");
                break;
            case 16:// user badgets
                openFragmentInsideNotification("FRAGMENT_TYPE_USER_BADGES");
                break;
            case 17: // challenge ranking
                openChallengeRankingNotification(uuid);
                break;
            case 18: // chat
                // Chat needs several extras, so the whole bundle is passed rather than a single
                // uuid.
                openChatNotification(extras);
                break;
            case 19: // Carpooling near by
            case 21: // Carpooling fav
                openCarpoolingMyTripNotification(uuid, extras.getString("date", ""));
                break;
            // Types 20, 22 and 27 all open the matched-trip screen with the same uuid and date
            // extras.
            case 20: // Carpooling
            case 22: // Carpooling
            case 27: // Carpooling
                openCarpoolingNotification(uuid, extras.getString("date", ""));
                break;

            // For 23 the routine id goes first and the trip second, which matches the parameter
            // order of openCarpoolingTripNearBy.
            case 23: // Carpooling notification trip near by
                String date = extras.getString("date", "");
                String t = extras.getString("trip", "");
                openCarpoolingTripNearBy(extras.getString("routine", ""), t, date);
                break;

            // For 24 the order is reversed, with the trip first and the routine second, matching
            // openCarpoolingRoutineNearBy.
            case 24: // Carpooling notification routine near by
                String date2 = extras.getString("date", "");
                String r = extras.getString("routine", "");
                openCarpoolingRoutineNearBy(extras.getString("trip", ""), r, date2);
                break;

            case 25: // Carpooling notification my routine
            case 26: // Carpooling notification my routine fav
                openCarpoolingMyRoutineNotification(uuid, extras.getString("date", ""));
                break;

            // Unlisted types, for example 1, 8 or 9, do nothing here.
            default:
                break;
        }
    }

    private void goToMain() {

        // Finishing after the start removes the splash from the back stack, so Back does not
        // return to it.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    private void goToLogin() {

        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // The invite code goes to login even when it is empty. It can also be null when the deep
        // link has no "invite" parameter, because getQueryParameter returns null for an absent
        // key.
        intent.putExtra(".INTENT_EXTRA_INVITATION_FRIEND", inviteCode);
        startActivity(intent);
        finish();

    }

    // Challenge subtype notification
    private void openChallengeNotification(final String uuid) {

        try {

            AppLog.debug(TAG, "buildChallengeNotification: " + uuid);

            // FragmentIntentFactory builds the concrete intent from the uuid. Any exception it
            // throws falls into the catch, which opens MainActivity instead.
            startActivity(FragmentIntentFactory.buildChallengeIntent(this, uuid));

            finish();
        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush challenge: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Challenge Ranking subtype notification
    private void openChallengeRankingNotification(final String uuid) {

        try {

            AppLog.debug(TAG, "buildChallengeRankingNotification: " + uuid);

            startActivity(FragmentIntentFactory.buildChallengeRankingIntent(this, uuid));

            finish();
        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush challenge ranking: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open chat  from push notification
    private void openChatNotification(final Bundle b) {
        try {

            AppLog.debug(TAG, "Receiving notification chat ");
            // Each missing key maps to null rather than an empty string, so the uuid check below
            // can tell when it is absent.
            String uuid = b.containsKey("uuid") ? b.getString("uuid") : null;

            String msg = b.containsKey("msg") ? b.getString("msg") : null;
            String date = b.containsKey("date") ? b.getString("date", "") : null;

            // The chat screen is opened only when a uuid is present, and only then is the splash
            // finished.
            if (uuid != null) {

                startActivity(FragmentIntentFactory.buildChatIntent(this, uuid, msg, date));

                finish();
            }

        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush chat: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open to main fragment
    private void openMainFragmentNotification(String sectionType) {

        AppLog.debug(TAG, "*** buildGoToNotification: ");
        try {

            //go back to main
            Intent intent = new Intent(this, MainActivity.class);

            // The section to show travels under the fragment-type extra key. Cases 6, 7 and 14
            // each pass a different section constant.
            intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", sectionType);

            // Both flags are added before starting MainActivity. The same pair is used in
            // openFragmentInsideNotification.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush go to: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open to fragment inside FragmentInsideActivity (valid for groups)
    private void openFragmentInsideNotification(String fragmentType) {

        AppLog.debug(TAG, "*** buildGoToNotification: ");
        try {

            // Types 10, 11, 12, 13, 15 and 16 all come here, each choosing its screen only through
            // the fragment-type extra.
            Intent intent = new Intent(this, FragmentInsideActivity.class);

            intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush go to: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open play store
    private void openPlayStore() {
        try {

            // Opens the same store page as the update dialog, but from a push notification, and
            // finishes the splash afterwards.
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=es.zenravia.ciclogreen"));
            startActivity(intent);
            finish();

        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush to play store: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Reward subtype notification
    private void openRewardNotification(final String uuid) {

        AppLog.debug(TAG, "buildRewardNotification: ");
        try {

            startActivity(FragmentIntentFactory.buildRewardIntent(this, uuid));

            finish();
        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush reward: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Custom URL
    private void openCustomUrl(String url) {
        try {

            // URLUtil checks the url's form. An invalid url is only logged, and nothing else
            // happens.
            boolean valid = URLUtil.isValidUrl(url);

            if (!valid) {
                AppLog.error(TAG, " This is not a valid link: " + url);
            } else {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        } catch (ActivityNotFoundException e) {

            AppLog.error(TAG, " You don't have any browser to open web page" + url);

        } catch (Exception e) {

            //If any error to parse Push notification uuid, go to main

            AppLog.error(TAG, "Error parsing NotificationPush to custom url: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open notification for* Carpooling zone
    private void openCarpoolingNotification(final String uuid, final String dateNear) {

        try {
            AppLog.debug(TAG, "buildCarpoolingNotification near by: " + uuid);

            // The optional date extra is passed along with the uuid. It defaults to an empty
            // string in openNotificationTarget.
            startActivity(FragmentIntentFactory.buildMatchTripIntent(this, uuid, dateNear));

            finish();
        } catch (Exception e) {
            AppLog.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open notification for* Carpooling zone
    private void openCarpoolingMyRoutineNotification(final String uuid, final String dateNear) {

        try {
            AppLog.debug(TAG, "buildCarpoolingMyRoutineNotification: " + uuid);

            startActivity(FragmentIntentFactory.buildMyRoutineIntent(this, uuid, dateNear));

            finish();
        } catch (Exception e) {
            AppLog.error(TAG, "Error parsing NotificationPush carpooling mytrips: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open notification for* Carpooling zone
    private void openCarpoolingMyTripNotification(final String uuid, final String dateNear) {

        try {
            AppLog.debug(TAG, "buildCarpoolingMyTripNotification: " + uuid);

            startActivity(FragmentIntentFactory.buildMyTripIntent(this, uuid, dateNear));

            finish();
        } catch (Exception e) {
            AppLog.error(TAG, "Error parsing NotificationPush carpooling mytrips: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open notification for* Carpooling zone
    private void openCarpoolingRoutineNearBy(String trip, String routine, String date) {

        try {
            AppLog.debug(TAG, "buildCarpoolingNotificationRoutineNearBy near by: " + trip + ", r: " + routine);

            // The argument order is trip, then routine, then date, and it must match the factory's
            // parameter order. Case 24 supplies the values in this order.
            startActivity(FragmentIntentFactory.buildLinkedMatchRoutineIntent(this, trip, routine, date));

            finish();
        } catch (Exception e) {
            AppLog.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }

    // Open notification for* Carpooling zone
    private void openCarpoolingTripNearBy(String routine, String trip, String date) {

        try {
            AppLog.debug(TAG, "buildCarpoolingNotificationTripNearBy near by: " + routine + ", r: " + trip);

            // The argument order here is routine, then trip, which is the reverse of
            // openCarpoolingRoutineNearBy. Case 23 supplies the values to match.
            startActivity(FragmentIntentFactory.buildLinkedMatchTripIntent(this, routine, trip, date));

            finish();
        } catch (Exception e) {
            AppLog.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.report(e);
            goToMain();
        }
    }


    /**
     * A public entry point that only starts the version check. onCreate calls it with this
     * activity and the optional notification action.
     */
    public void launch(final BaseActivity activity, final Action action) {

        checkVersion(activity, action);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout is set first, so it is visible while the background version request
        // runs.
        setContentView(R.layout.activity_splash);

        // check if user exist
        if (CGApplication.getInstance().getUser() != null) {
            extras = getIntent().getExtras();

            if (extras != null) {

                // check if PUSH notification
                if (extras.containsKey("type")) {

                    try {

                        // The type arrives as a string. For example, "5" parses to 5 and later
                        // opens a custom url. A missing or non-numeric value throws, is reported,
                        // and leaves the type at -1.
                        notificationType = Integer.parseInt(extras.getString("type"));

                    } catch (Exception e) {
                        AppLog.error(TAG, "Error parsing notification");
                        ErrorLogger.report(e);
                    }
                }

                // Setting Firebase TAG
                if (extras.containsKey("firebase_tag")) {
                    String fbTag = extras.getString("firebase_tag");

                    // The tag is handed to the notification handler before launching, independent
                    // of whether a type was given.
                    CGApplication.getInstance().getNotifications().handleTag(fbTag);
                }
            }

            // Only a positive type creates an action. A type of 0, a negative type, or a failed
            // parse passes null, so startup continues without notification routing.
            launch(this, (notificationType > 0) ? new Action() {
                @Override
                public void perform() {
                    openNotificationTarget();
                }
            } : null);

        } else {

            // check if exist deferred deeplinking
            final Intent intent = getIntent();

            // The code is reset to empty, so login receives an empty string when there is no
            // matching deep link.
            inviteCode = "";
            if (intent != null) {

                Uri uri = intent.getData();
                // The code is taken only from an https link on the app's own fixed host. Any other
                // scheme or host leaves it empty.
                if (uri != null && "https".equals(uri.getScheme()) && "www.ciclogreen.com".equals(uri.getHost())) {
                    inviteCode = uri.getQueryParameter("invite");
                }

            }

            // Login opens whether or not an invite code was found.
            goToLogin();
        }
    }
}
