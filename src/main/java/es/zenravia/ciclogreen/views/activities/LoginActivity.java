/*
 * Hosts the login and company registration screens in one content frame, choosing the first
 * fragment from intent extras. A friend invitation code extra takes precedence: it is saved to
 * preferences and, only when no user exists, the company list is shown. Otherwise a fragment type
 * extra selects one of the registration fragments, falling back to LoginFragment. The
 * SettingsListener callbacks drive the BackToolbar's title, separator and top bar visibility. Back
 * closes the whole activity instead of popping fragments, and the toolbar home item also clears
 * the session.
 */
package es.zenravia.ciclogreen.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.listeners.SettingsListener;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.registercompany.CompanyListFragment;
import es.zenravia.ciclogreen.registercompany.CompanyPreviewFragment;
import es.zenravia.ciclogreen.registercompany.CompanyValidationEmailFragment;
import es.zenravia.ciclogreen.registercompany.LoginFragment;
import es.zenravia.ciclogreen.registercompany.RegisterCompanyFragment;
import es.zenravia.ciclogreen.registercompany.RegisterCompanyFragment2;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.views.widgets.bars.BackToolbar;

public class LoginActivity extends BaseActivity implements SettingsListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Widgets
     */
    BackToolbar loginWidgets = new BackToolbar();

    /**
     * Helpers
     */
    public void initWidgets(){
        // Binds toolbar views from this activity's layout, so it must run after setContentView;
        // onCreate calls it after both setContentView and super.onCreate.
        loginWidgets.bindViews(this);
        loginWidgets.applyLightTheme();
    }

    /**
     * Fragment management
     */
    public void showFragment(Fragment fragment){

        // The tag is the fragment's simple class name, so two instances of one fragment class
        // share the same tag and back stack entry name.
        String newTag = fragment.getClass().getSimpleName();
        // The name of the current top entry is only logged; it has no effect on the transaction
        // below.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName();
            AppLog.debug(TAG, "*** TAG: " + tag);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, newTag);
        ft.addToBackStack(newTag);
        // Allowing state loss lets the replace go through even after state was saved, at the cost
        // of the change being dropped if the activity is later restored.
        ft.commitAllowingStateLoss();

    }

    /**
     * Settings Listener
     */
    @Override
    public void onTextChanged(String newText) {
        loginWidgets.setTitle(newText);
        // Every title change also shows the separator; nothing in this activity hides it again.
        loginWidgets.setTitleSeparatorVisible(true);
    }

    @Override
    public void onToggled(boolean newState) {
        loginWidgets.setTopBarVisible(newState);
    }

    /**
     * Activity Management
     */
    @Override
    public void onBackPressed() {
        // Back stack entries are ignored: back from any fragment closes the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        initWidgets();

        Intent i = getIntent();

        if(i != null) {
            String invitationCode = i.getStringExtra(".INTENT_EXTRA_INVITATION_FRIEND");
            // When a code is present and a user already exists, this branch shows no fragment at
            // all.
            if(invitationCode != null && !invitationCode.isEmpty()){
                PreferencesUtils.putValue(this, "ciclogreen_invitation_code", invitationCode);

                if(CGApplication.getInstance().getUser() == null) {
                    showFragment(CompanyListFragment.newInstance());
                }
            }else{
                String fragmentType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE");
                BaseAppCompatFragment fragment = null;
                if(fragmentType!=null) {
                    // The item and email extras are read for every type and may be null; the
                    // register list case ignores both.
                    CompanyToRegister companyToRegister = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                    String inviteEmail = getIntent().getStringExtra("email");
                    switch (fragmentType) {
                        case "FRAGMENT_TYPE_REGISTER_VALIDATION_EMAIL":
                            fragment = CompanyValidationEmailFragment.newInstance(companyToRegister);
                            break;
                        case "FRAGMENT_TYPE_COMPANY_REGISTER":
                            fragment = RegisterCompanyFragment2.newInstance(companyToRegister, inviteEmail);
                            break;
                        case "FRAGMENT_TYPE_COMPANY_PREVIEW":
                            fragment = CompanyPreviewFragment.newInstance(companyToRegister, inviteEmail);
                            break;
                        case "FRAGMENT_TYPE_REGISTER_LIST":
                            fragment = CompanyListFragment.newInstance();
                            break;
                        case "FRAGMENT_TYPE_COMPANY_LOGIN":
                            fragment = RegisterCompanyFragment.newInstance(companyToRegister, inviteEmail);
                            break;
                    }
                }
                // A missing or unrecognised fragment type falls back to the login fragment.
                if(fragment == null) {
                    showFragment(LoginFragment.newInstance());
                } else {
                    showFragment(fragment);
                }
            }

        }else{
            // With no intent at all, the login fragment is shown.
            showFragment(LoginFragment.newInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // finish does not stop this method, so the session is cleared after finish is
                // requested, and returning true consumes the home click.
                onBackPressed();
                CGApplication.getInstance().clearSession();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
