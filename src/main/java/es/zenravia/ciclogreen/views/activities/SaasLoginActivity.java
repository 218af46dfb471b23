/*
 * Runs a web sign-in page in a WebView and turns the JSON the page prints into an app session.
 * onCreate clears history, form data, cache and cookies, enables JavaScript, and exposes
 * HtmlJsBridge to the page as HtmlViewer; onResume loads startUrl once. When a page whose host
 * matches startUrl finishes, onPageFinished injects a script that passes the whole HTML to
 * showHTML. That method pulls out the first brace-delimited JSON object and then shows an error,
 * logs in by id and email through performLogin, or stores a token and moves on.
 */
package es.zenravia.ciclogreen.views.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.AuthService2;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.dialogs.AppMessageDialogs;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ErrorMessages;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SaasLoginActivity extends BaseActivity {
    private static final String logTag = SaasLoginActivity.class.getSimpleName();
    private WebView webView;
    private View errorView;
    /**
     * Read from the intent in onCreate; if the extra is absent it becomes null and isTrustedUrl
     * rejects every page.
     */
    private String startUrl = "";
    /**
     * True until onResume loads startUrl for the first time; after that a resume only resumes the
     * WebView.
     */
    private boolean firstLoad = true;

    /**
     * Created while the activity is constructed on the main thread, so tasks posted from showHTML
     * run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Exposed to page scripts as window.HtmlViewer; it keeps the activity so the login steps run
     * against it.
     */
    class HtmlJsBridge {
        private SaasLoginActivity activity;

        HtmlJsBridge(SaasLoginActivity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showHTML(final String html) {
            // JavascriptInterface methods are called on a WebView background thread, so parsing
            // and every WebView access are posted to handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checks the page shown when the posted task runs, not when the script was
                    // injected; a page on another host is ignored.
                    if (!isTrustedUrl(webView.getUrl())) {
                        return;
                    }
                    // Takes the text between the first '{' and the next '}': for a body holding
                    // {"id":5,"email":"x"} the first split yields "id":5,"email":"x"}..., the
                    // second yields "id":5,"email":"x", and the braces are put back below. Nested
                    // objects are therefore cut at their first closing brace.
                    String[] split = html.split("\\{");
                    if (split.length > 1) {
                        split = split[1].split("\\}");
                        if (split.length > 1) {
                            String jsonString = split[0];
                            try {
                                jsonString = "{" + jsonString + "}";
                                JSONObject json = new JSONObject(jsonString);
                                // A missing or null error key counts as 0, meaning no error.
                                Integer error = 0;
                                if (JsonHelper.hasNonNullKey(json, "error")) {
                                    error = json.getInt("error");
                                }
                                // A non-zero code shows a dialog whose text is looked up from that
                                // code, then goBack returns the WebView to the previous page.
                                if (error != 0) {
                                    AppMessageDialogs.showTitleDialog(
                                            SaasLoginActivity.this,
                                            null,
                                            getResources().getString(R.string.dialog_error_woua_title),
                                            ErrorMessages.getErrorMessage(getApplicationContext(), error, null),
                                            null, false);
                                    webView.goBack();
                                } else {
                                    Integer id = 0;
                                    if (JsonHelper.hasNonNullKey(json, "id")) {
                                        id = json.getInt("id");
                                    }
                                    String email = "";
                                    if (JsonHelper.hasNonNullKey(json, "email")) {
                                        email = json.getString("email");
                                    }
                                    String token = "";
                                    if (JsonHelper.hasNonNullKey(json, "token")) {
                                        token = json.getString("token");
                                    }
                                    // id with email takes priority over a token; the WebView is
                                    // hidden so the page cannot be used again while the login
                                    // request runs.
                                    if (id > 0 && email.length() > 0) {
                                        webView.setVisibility(View.GONE);
                                        if (activity != null) {
                                            final Integer idCopy = id;
                                            final String emailCopy = email;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.performLogin(idCopy, emailCopy);
                                                }
                                            });
                                        }
                                    } else {
                                        // si hay token, se logueará y se llevará al inicio
                                        if (token.length() > 0) {
                                            webView.setVisibility(View.GONE);
                                            // logueamos
                                            CGApplication.getInstance().setToken(token);
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SessionNavigator.selectCompanyAndStart(activity, null);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException jsex) {
                                // Malformed JSON is only printed; the page stays as it is.
                                jsex.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares hosts only, ignoring letter case; scheme, port and path are never compared, and a
     * startUrl without a host rejects everything.
     */
    private boolean isTrustedUrl(String url) {
        if (url == null || startUrl == null) {
            return false;
        }
        String host = Uri.parse(startUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Builds three callbacks for a RequestTask run through AsyncTaskExecutor; the start callback
     * does nothing.
     */
    private void performLogin(final Integer id, final String email) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Any exception becomes a Result with code -1 and the server error text
                    // instead of escaping the task.
                    return AuthService2.loginSaas(id, email);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Success leads to the same company selection and start as the token path in
                // showHTML.
                SessionNavigator.selectCompanyAndStart(SaasLoginActivity.this, null);
            }

            @Override
            public void onError(Result result) {
                // On failure the dialog's back button finishes this activity, leaving the web page
                // behind.
                showMessageDialog(getString(R.string.ws_error_authentication_failed), getResources().getString(R.string.back), new OnActionListener() {
                    @Override
                    public void onAction() {
                        finish();
                    }
                });
            }

            @Override
            public void onFinished() {
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(logTag, this, startListener, resultSource, resultListener));
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_saas_register);
        // Super
        super.onCreate(savedInstanceState);


        // The key, leading dot included, must match the one the caller used exactly.
        startUrl = getIntent().getStringExtra(".INTENT_EXTRA_WEB_VIEW_URL");

        // Main layout
        RelativeLayout ly_content = findViewById(R.id.ly_content);

        webView = (WebView) findViewById(R.id.webView);
        errorView = findViewById(R.id.viewError);
        Button btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry reloads the current page and hides the error view.
                webView.reload();
                errorView.setVisibility(View.GONE);
            }
        });

        // History, form data, cache and cookies are all cleared so each sign-in starts without
        // leftovers from an earlier session.
        webView.clearHistory();

        // Este método elimina todos los datos de formulario completados
        // y guardados en el historial del WebView.
        webView.clearFormData();

        // Este método borra la caché de WebView de su RAM o disco.
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the injected javascript: URL and the bridge; DOM storage is
        // turned on for the page itself.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through web history on key release; returning false lets the activity
                // handle back once no history remains.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        final TextView label = findViewById(R.id.tV1);
        final ProgressBar progressBar = findViewById(R.id.pB1);

        // The name must match window.HtmlViewer in the script injected by onPageFinished.
        webView.addJavascriptInterface(new HtmlJsBridge(this), "HtmlViewer");

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar and label appear when a load is under way below 100 and disappear when
                // progress reaches 100.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    label.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    label.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isTrustedUrl(url)) {
                    return;
                }
                // innerHTML leaves out the html tag itself, so the script wraps it again; the
                // trailing text also keeps the closing-brace split in showHTML from dropping its
                // second part.
                webView.loadUrl("javascript:window.HtmlViewer.showHTML" +
                        "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppLog.debug(logTag, "url with error: " + errorCode + ", failingUrl: " + failingUrl);

                // The error view replaces the page only when the device is offline; other load
                // errors leave the page showing.
                if (!NetworkUtils.isConnected(CGApplication.getInstance())) {
                    // show error view
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the WebView, then calls the same onPause again through reflection; a failure
            // in either is logged, not thrown.
            webView.onPause();
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            // startUrl is loaded on the first resume, after onCreate has set up the client, bridge
            // and settings.
            webView.loadUrl(startUrl);
            firstLoad = false;
        } else {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores firstLoad and the WebView's history state in the same bundle.
        bundle.putBoolean("firstLoad", this.firstLoad);
        webView.saveState(bundle);
    }


}
