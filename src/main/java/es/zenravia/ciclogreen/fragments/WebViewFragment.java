/*
 * Shows one web page whose URL comes from the fragment arguments, with JavaScript enabled, a
 * progress bar, back-key history navigation and an error panel with a retry button. onCreate reads
 * the URL, onCreateView configures the WebView and its two clients, and the first onResume after
 * each view creation loads the URL; later resumes only resume the WebView. errorMessage is shared
 * by the error callback, onPageFinished and the retry button, and while it is non-empty
 * onPageFinished does not make the WebView visible.
 */
package es.zenravia.ciclogreen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.NetworkUtils;

public class WebViewFragment extends LoggedBaseFragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String PARAM_URL = "param_url";

    private String url;
    private WebView webView;
    private View errorView;
    /**
     * The URL is loaded only on the first resume after the view is created. Later resumes just
     * resume the existing WebView page.
     */
    private boolean firstLoad = true;
    /**
     * An empty value means no error. onReceivedError stores the failing URL here and the retry
     * button clears it.
     */
    private String errorMessage = "";

    public WebViewFragment() {
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(PARAM_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        webView = view.findViewById(R.id.webView);
        // Reset for every new view, so the recreated WebView loads the URL again on its next
        // resume.
        firstLoad = true;
        errorView = view.findViewById(R.id.viewError);

        Button retry = view.findViewById(R.id.btnRetry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing errorMessage before reloading lets onPageFinished make the WebView
                // visible again when the reload completes.
                errorMessage = "";
                webView.reload();
                errorView.setVisibility(View.GONE);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);

        webView.setOnKeyListener(new View.OnKeyListener()  {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)  {
                // Consumes only the key-up of a back press, and only when the WebView has history
                // to go back to. In every other case it returns false, so the back press is
                // handled as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        // Bind progress
        final TextView progressBarTextView = (TextView) view.findViewById(R.id.tV1);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pB1);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again whenever a load reports under 100 while the bar is hidden,
                // and hides it at exactly 100. For example, a report of 30 makes the bar and label
                // visible at 30, and a report of 100 sets full progress and then hides both.
                if(progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBarTextView.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if(progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    progressBarTextView.setVisibility(ProgressBar.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if ("".equals(errorMessage)) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Context context = CGApplication.getInstance();
                if(!NetworkUtils.isConnected(context)) {
                    webView.setVisibility(View.GONE);

                    errorMessage = failingUrl;
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

        CGApplication.getInstance().trackScreen("Retos");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Calls WebView.onPause directly and then again through reflection on the same public
        // method. Any exception is passed to ErrorLogger rather than propagating out of onPause.
        try {
            webView.onPause();
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch(Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(firstLoad) {
            webView.loadUrl(url);
            firstLoad = false;
        } else {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the firstLoad flag under the key firstLoad and writes the WebView's history into
        // the same bundle.
        outState.putBoolean("firstLoad", firstLoad);
        webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackEvent("Blog");
    }

    @Override
    public void loadData() {
    }
}
