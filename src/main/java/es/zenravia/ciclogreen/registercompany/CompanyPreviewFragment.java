/*
 * Previews one company and offers register, log in or cancel. newInstance stores the company and
 * email as arguments, and onCreateView reads them back; a missing company finishes the host
 * activity before any view is set up. applyStyles takes the company's background color for the
 * bottom bar and register label and loads its banner, or clears the tint and loads its logo when
 * the company has no style. Register and log in each open the login activity with the company and
 * email attached, differing only in the fragment type string.
 */
package es.zenravia.ciclogreen.registercompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.listeners.SettingsListener;

public class CompanyPreviewFragment extends BaseAppCompatFragment {

    /**
     * Read from the arguments in onCreateView; applyStyles and both buttons require it to be
     * non-null.
     */
    private CompanyToRegister company;
    /**
     * Overwritten in onCreateView with the value newInstance stored, which may be null.
     */
    private String email = "";

    private LinearLayout cancelLayout;
    private TextView cancelLabel;
    private LinearLayout registerButton;
    private LinearLayout loginButton;
    private TextView registerLabel;
    private TextView loginLabel;
    private LinearLayout bottomLayout;

    private ImageView logoView;

    protected SettingsListener topBarListener;

    public CompanyPreviewFragment() {
    }

    /**
     * The key "itemParaneter" must stay identical to the one read in onCreateView.
     */
    public static CompanyPreviewFragment newInstance(CompanyToRegister company, String email) {
        CompanyPreviewFragment fragment = new CompanyPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("itemParaneter", company);
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // The background color string goes through Color.parseColor, which throws
        // IllegalArgumentException for an unparseable value.
        if (this.company.getStyle() != null) {
            int color = Color.parseColor(this.company.getStyle().getColorBackground());
            ViewStyler.tintLayoutBackgrounds(color, bottomLayout);
            ViewStyler.tintTexts(color, registerLabel);

            ImageLoader.loadDefaultCompanyImage(activity, logoView, this.company.getStyle().getBanner());
        } else {
            // Without a style, any earlier color filter on the bottom bar is removed;
            // getBackground must not return null here.
            bottomLayout.getBackground().setColorFilter(null);
            ImageLoader.loadDefaultCompanyImage(activity, logoView, this.company.getLogo());

        }

        // The cancel label is white in both branches.
        ViewStyler.tintTexts(getResources().getColor(R.color.colorWhite), cancelLabel);
    }

    @Override
    public void bindViews(View view) {
        cancelLayout = (LinearLayout) view.findViewById(R.id.ly_cancel);
        cancelLabel = (TextView) view.findViewById(R.id.lbl_cancel);
        registerButton = (LinearLayout) view.findViewById(R.id.btn_register);
        loginButton = (LinearLayout) view.findViewById(R.id.btn_go_to_login);
        registerLabel = (TextView) view.findViewById(R.id.lbl_register);
        loginLabel = (TextView) view.findViewById(R.id.lbl_go_to_login);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ly_bottom);
        logoView = (ImageView) view.findViewById(R.id.iv_logo);
    }

    @Override
    public void initTypefaces() {
        cancelLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        loginLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        registerLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initListeners() {

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the company login screen carrying the same company and email this preview
                // received.
                Intent intent = FragmentNavigator.createLoginIntent(activity, "FRAGMENT_TYPE_COMPANY_LOGIN");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", company);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves exactly like the system back action.
                activity.onBackPressed();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens in-app registration with the company and email.
                Intent intent = FragmentNavigator.createLoginIntent(activity, "FRAGMENT_TYPE_COMPANY_REGISTER");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", company);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_company_preview, container, false);


        // getArguments must be non-null, so the fragment has to be created through newInstance.
        this.company = getArguments().getParcelable("itemParaneter");
        this.email = getArguments().getString("email");
        // The view is returned without setupViews, so no listeners or styles are applied while the
        // activity finishes.
        if (this.company == null) {
            this.activity.finish();
            return view;
        }

        this.setupViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement SettingsListener, or attaching throws.
        if (!(context instanceof SettingsListener))
            throw new RuntimeException(context.toString() + " must be attached to ActivityLoginTopBarListener");

        topBarListener = (SettingsListener)context;
    }


    @Override
    public void onDestroy() {
        if ( this.activity != null && this.activity.getSupportActionBar() != null)
            this.activity.getSupportActionBar().hide();

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the top bar while this screen is showing.
        topBarListener.onToggled(false);
    }
}
