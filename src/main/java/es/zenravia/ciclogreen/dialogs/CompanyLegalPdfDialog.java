/*
 * Shows the company's legal warning full screen and lets the user accept it. Non-empty HTML from
 * the company's warnings is wrapped into a page and shown in the WebView. Otherwise a background
 * PdfLoadTask loads the PDF at the warning URL into the PDF view. Accepting sends a request
 * through RequestTask. On success the legal flag is set on the Company, which is then passed to
 * the application and to DataCache, and the dialog closes on success and on error alike. Styling
 * uses the company Style colours and a single regular font.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.download.PdfLoadTask;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.DataCache;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class CompanyLegalPdfDialog {

    /**
     * The dialog and its views are local to this call and captured by the listeners, so each call
     * builds an independent dialog.
     */
    public static void showLegalPdf(final BaseActivity activity, final Company company) {
        final Dialog dialog = DialogFactory.createFullScreenDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_companysaas_pdf_legal);

        final PDFView pdfView = (PDFView) dialog.findViewById(R.id.pdfview);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        final LinearLayout lyLoading = (LinearLayout) dialog.findViewById(R.id.ly_loading);
        final TextView tvLoading = (TextView) dialog.findViewById(R.id.tv_loading);
        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView tvInfo = (TextView) dialog.findViewById(R.id.tv_info);
        final ImageView ivTitle = (ImageView) dialog.findViewById(R.id.iv_title);
        final LinearLayout lyTitle = (LinearLayout) dialog.findViewById(R.id.ly_title);
        final Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        final Button btnAccept = (Button) dialog.findViewById(R.id.btn_accept_terms);

        String html = company.getWarnings().getWarningHtmlContent();
        // A null or empty HTML string falls back to the PDF: an empty string has length 0 and
        // takes the else branch.
        if (html != null && html.length() > 0) {
            pdfView.setVisibility(View.GONE);
            // The loading row is hidden directly here because no PdfLoadTask is started in this
            // branch.
            lyLoading.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The wrapped page is loaded from the string as text/html in UTF-8, with no base URL.
            webView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(html), "text/html", "UTF-8", null);

        } else {
            pdfView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            String urlPdf = company.getWarnings().getWarningPdf();

            PdfLoadTask pdfTask = new PdfLoadTask(activity, pdfView, lyLoading, "cicloPDF", urlPdf);
            // The PDF is fetched off the UI thread, and the dialog is shown at the end of this
            // method without waiting for it.
            AsyncTaskExecutor.execute(pdfTask);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing cancels without sending any request, so the legal flag is left
                // unchanged.
                dialog.cancel();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartListener startListener = new StartListener() {
                    @Override
                    public void start() {
                        // start() turns the activity's loading indicator on, and onFinished()
                        // turns it off again.
                        activity.showLoading(true);
                    }
                };
                ResultSource resultSource = new ResultSource() {
                    @Override
                    public Result fetch() {
                        Result result;
                        try {
                            // Any exception here becomes a Result with code -1 and the
                            // server-error text instead of escaping the background fetch.
                            result = CompanyApi.acceptLegalCompany();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            result = new Result(-1, activity.getString(R.string.ws_error_server));
                        }
                        return result;
                    }
                };
                ResultListener resultListener = new ResultListener() {
                    @Override
                    public void onSuccess(Result result) {
                        // The flag is set on the Company object that was passed in. That same
                        // object is then handed to the application and to DataCache, so both
                        // receive the accepted state.
                        company.getServices().setLegalAccepted(true);
                        CGApplication.getInstance().updateCompany(company);
                        DataCache.getInstance().saveCompany(company);
                        dialog.cancel();
                    }

                    @Override
                    public void onFinished() {
                        activity.showLoading(false);
                    }

                    @Override
                    public void onError(Result result) {
                        // On error the dialog still closes, but the legal flag is left as it was.
                        dialog.cancel();
                    }
                };

                AsyncTaskExecutor.execute(new RequestTask("COMPANY VALIDATE", activity, startListener, resultSource, resultListener));

            }
        });

        // The style's background colour tints the title bar and the accept button's text, and its
        // text colour tints the title icon and title text. Color.parseColor throws on a string it
        // cannot parse.
        Style style = CGApplication.getInstance().getStyle();
        int colorBgButton = Color.parseColor(style.getColorBackground());
        int colorPrimaryText = Color.parseColor(style.getColorText());
        ViewStyler.tintLayoutBackgrounds(colorBgButton, lyTitle);
        ViewStyler.tintImages(colorPrimaryText, ivTitle);
        ViewStyler.tintTexts(colorPrimaryText, tvTitle);
        btnAccept.setTextColor(colorBgButton);

        tvInfo.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        tvTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        tvLoading.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        btnClose.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        btnAccept.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        dialog.show();
    }

}
