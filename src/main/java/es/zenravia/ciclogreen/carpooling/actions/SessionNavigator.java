/*
 * Routes the app after session checks. Each public method fetches user data on a background
 * RequestTask with a start hook that does nothing, then picks the next screen from the Result.
 * Errors from all three methods go through routeAfterFailure, which chooses login or main by code.
 * selectCompanyAndStart settles the session's company from the user info and, for an active
 * company, chains into refreshSession. refreshSession's success runs the given Action or opens the
 * main screen. The chosen company is kept on the shared CGApplication instance, and every screen
 * change here finishes the current activity.
 */
package es.zenravia.ciclogreen.carpooling.actions;

import android.content.Intent;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.api.sync.SessionHelper;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.GroupInvitationCodeActivity;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.MainActivity;
import es.zenravia.ciclogreen.views.activities.OffboardingActivity;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class SessionNavigator {
    private static final String TAG = "es.zenravia.ciclogreen.b.e.g";

    /**
     * Fetches user info. On success only the Action runs; with a null Action nothing happens and
     * the activity stays open.
     */
    public static void checkSession(final BaseActivity activity, final Action action) {
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                if (action != null) action.perform();
            }

            @Override
            public void onError(Result result) {
                routeAfterFailure(activity, result);
            }

            @Override
            public void onFinished() {
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.getUserInfo();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        runTask(activity, noOpListener(), source, listener);
    }

    /**
     * Fetches the user configuration. On success a non-null Action runs instead of the default
     * move to MainActivity.
     */
    public static void refreshSession(final BaseActivity activity, final Action action) {
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                if (action != null) {
                    action.perform();
                } else {
                    goToMain(activity);
                }
            }

            @Override
            public void onError(Result result) {
                routeAfterFailure(activity, result);
            }

            @Override
            public void onFinished() {
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.getUserConfig();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        runTask(activity, noOpListener(), source, listener);
    }

    /**
     * Fetches user info and reads its value as the user's list of companies. The current
     * application company is kept if List.contains finds it in that list; otherwise the first
     * entry is used. For example, if the stored company is missing from a list of two, the first
     * of the two is picked.
     */
    public static void selectCompanyAndStart(final BaseActivity activity, final Action action) {
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                List<Company> companyList = (List<Company>) result.getValue();
                if (!companyList.isEmpty()) {
                    Company companyToSelect = CGApplication.getInstance().getCompany();
                    if (companyToSelect == null || !companyList.contains(CGApplication.getInstance().getCompany())) {
                        companyToSelect = companyList.get(0);
                    }

                    // An active company is stored, the pending FCM token is sent, and
                    // refreshSession continues with the same Action. An inactive company switches
                    // the app into offboarding mode instead.
                    boolean isCompanyActive = companyToSelect.isActive();
                    if (isCompanyActive) {
                        CGApplication.getInstance().setCompany(companyToSelect);
                        SessionHelper.sendPendingFcmToken(activity);
                        refreshSession(activity, action);
                    } else {
                        CGApplication.getInstance().offboardingMode = true;
                        // The offboarding screens read the ended company's data, so it is kept as the session's company.
                        CGApplication.getInstance().setCompany(companyToSelect);
                        Intent intent = new Intent(activity, OffboardingActivity.class);
                        // CLEAR_TOP clears any activities above an existing offboarding screen,
                        // and finish removes the current one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                        // An empty list shows the no-company message, whose action sends the user
                        // to login.
                        showNoCompanyError(activity);
                }
            }

            @Override
            public void onError(Result result) {
                routeAfterFailure(activity, result);
            }

            @Override
            public void onFinished() {
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.getUserInfo();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        runTask(activity, noOpListener(), source, listener);
    }

    // codes -24 and -27 send the user back to login, any other error goes to the main screen
    private static void routeAfterFailure(BaseActivity activity, Result result) {
        if (result.getCode() == -24 || result.getCode() == -27) {
            goToLogin(activity);
        } else {
            goToMain(activity);
        }
    }

    /**
     * A start hook that does nothing, so these checks show no progress indicator.
     */
    private static StartListener noOpListener() {
        return new StartListener() {
            @Override
            public void start() {
            }
        };
    }

    private static void goToMain(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // A group join kept while logged out is resumed on top of the main screen
        String invitationGroupId = PreferencesUtils.getString(activity, "ciclogreen.pref_user_invitation_group");
        // The invitation screen is started after MainActivity so it opens above it. The stored
        // group id is passed as an extra and is not cleared here.
        if (invitationGroupId != null && !invitationGroupId.isEmpty())
            activity.startActivity(new Intent(activity, GroupInvitationCodeActivity.class).putExtra(".INTENT_EXTRA_INVITATION_GROUP_ID", invitationGroupId));
        activity.finish();
    }

    private static void goToLogin(BaseActivity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    /**
     * All three flows share this class's TAG and run their task through AsyncTaskExecutor.
     */
    private static void runTask(BaseActivity activity, StartListener startListener, ResultSource resultSource, ResultListener listener) {
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, listener));
    }

    /**
     * The user can only leave this message toward the login screen.
     */
    private static void showNoCompanyError(final BaseActivity activity) {
        activity.showInfo(activity.getResources().getString(R.string.err_msg_login_user_without_company), new OnActionListener() {
            @Override
            public void onAction() {
                goToLogin(activity);
            }
        });
    }
}
