/*
 * Takes a group invitation id from an incoming https deep link or, failing that, from an intent
 * string extra, and acts on it depending on whether a user session exists. With a session,
 * JoinGroupTask calls GroupApi.joinGroup off the main thread. On success, or on the special code
 * -17, it opens the group info screen. On any other error it shows a message and returns to the
 * main screen. Without a session, the id is stored in preferences as a pending invitation and
 * login is started. With no usable id, an error dialog routes to main or login.
 */
package es.zenravia.ciclogreen.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.user.User;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * Activity that joins the user to a group from an invitation deep link or intent extra
 */
public class GroupInvitationCodeActivity extends BaseActivity {

    private static final String TAG = GroupInvitationCodeActivity.class.getSimpleName();
    /**
     * Snapshot of the application's current user, taken in handleInvitation and read again later
     * by the wrong-link dialog callback to choose the destination.
     */
    private User session;
    /**
     * Stays null when neither the link nor the extra supplies a non-empty id; read by
     * handleInvitation and by JoinGroupTask on its background thread.
     */
    private String invitationGroupId;

    /**
     * Classes management
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitationcode);

        // GET intent data
        Intent i = getIntent();
        if (i != null) {
            Uri data = i.getData();
            // Only https links to the one expected host count; any other scheme or host leaves the
            // id unset so the extra fallback below runs. Example: a link path ending in "/abc123"
            // yields "abc123" from getLastPathSegment.
            if (data != null && "https".equals(data.getScheme()) && "www.invite-links.example".equals(data.getHost())) {
                String id = data.getLastPathSegment();
                invitationGroupId = id;
            }
            // Not found in the link, check the intent extra
            if (invitationGroupId == null || invitationGroupId.length() == 0) {
                String invitationGroupIdExtra = getIntent().getStringExtra(".INTENT_EXTRA_INVITATION_GROUP_ID");
                // An empty extra is ignored, so the id stays null or empty and handleInvitation
                // takes the wrong-link branch.
                if (invitationGroupIdExtra != null && invitationGroupIdExtra.length() > 0) {
                    invitationGroupId = invitationGroupIdExtra;
                }
            }
        }

        handleInvitation();
    }

    private void handleInvitation() {

        // The session is read here rather than cached earlier, so the decision reflects the user
        // logged in at the moment the invitation is handled.
        session = CGApplication.getInstance().getUser();

        if (invitationGroupId != null && invitationGroupId.length() > 0) {

            if (session != null) {
                // if is logged in join to group
                JoinGroupTask mTask = new JoinGroupTask();
                AsyncTaskExecutor.execute(mTask);
            } else {
                // if not logged in, goto login
                PreferencesUtils.putValue(this, "ciclogreen.pref_user_invitation_group", invitationGroupId);
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing here keeps this activity out of the back stack behind the login
                // screen.
                finish();
            }
        } else {
            // The activity stays open until the user acts on the dialog; only then does it
            // navigate and finish.
            showMessage(getString(R.string.err_group_join_wrong_uri), new OnActionListener() {
                @Override
                public void onAction() {
                    if (session != null) {
                        // goto main
                        Intent intent = new Intent(GroupInvitationCodeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // goto login
                        Intent mainIntent = new Intent(GroupInvitationCodeActivity.this, LoginActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Use API
     */

    private class JoinGroupTask extends AsyncTask<Void, Object, Result> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result;

            try {
                // Any exception from the API call is logged and turned into a Result with code -1
                // and a server error message, so that failure path still reaches onPostExecute
                // with a non-null result.
                result = GroupApi.joinGroup(invitationGroupId);
            } catch (Exception e) {
                ErrorLogger.log(e);
                String message = getString(R.string.ws_error_server);
                result = new Result(-1, message);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // Exceptions while handling the result, such as a failing Group cast, are logged and
            // swallowed, leaving this activity open without navigating.
            try {

                // Clear pending group invitation
                PreferencesUtils.putValue(getApplicationContext(), "ciclogreen.pref_user_invitation_group", "");

                // Non-negative codes mean success and the value is cast to Group. Example: code 0
                // opens group info; code -1 from the catch above shows the error dialog. A null
                // result matches neither branch, so nothing navigates.
                if (result != null && result.getCode() >= 0) {
                    AppLog.debug(TAG, "onPostExecute JoinGroupTask: " + result);
                    Group group = (Group) result.getValue();
                     openGroupInfo(group);

                } else if (result != null) {
                    AppLog.error(TAG, "Server error code: " + result.getCode());
                    // for code -17 the group is opened anyway
                    if(result.getCode() != -17){
                        // After the user dismisses the error, the app always goes to the main
                        // screen, because this path only runs when a session existed.
                        showMessage(getString(R.string.err_group_join_wrong), new OnActionListener() {
                            @Override
                            public void onAction() {
                                Intent mainIntent = new Intent(GroupInvitationCodeActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }
                        });
                    }else {
                        Group group = (Group) result.getValue();
                        openGroupInfo(group);
                    }
                }


            } catch (Exception e) {
                AppLog.error(TAG, "Error JoinGroupTask: " + e.getMessage());
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Requires a non-null group, since getUuid is called on it before the intent is built. It
     * passes the group as an extra to the group info fragment screen and finishes, so back does
     * not return here.
     */
    private void openGroupInfo(Group group){
        AppLog.debug(TAG, "[onClick] CLICK on group with id=" + group.getUuid());
        Intent i = FragmentNavigator.createFragmentIntent(this, "FRAGMENT_TYPE_GROUP_INFO");
        i.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", group);
        startActivity(i);
        finish();
    }
}
