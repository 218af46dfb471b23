/*
 * Shows a first, read-only view of the company's legal warning that leads into the acceptance
 * dialog. It chooses between HTML in a WebView and a PDF loaded by PdfLoadTask in the same way as
 * CompanyLegalPdfDialog.showLegalPdf, but offers only close and next. Next cancels this dialog and
 * calls showLegalPdf, which builds a new dialog and loads the content again. Accepting happens
 * only in that second dialog.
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
import es.zenravia.ciclogreen.download.PdfLoadTask;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class CompanyLegalPreviewDialog {

    public static void showLegalPdfPreview(final BaseActivity activity, final Company company) {
        final Dialog dialog = DialogFactory.createFullScreenDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_companysaas_pdf_legal_previo);

        final PDFView pdfView = (PDFView) dialog.findViewById(R.id.pdfview);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        final LinearLayout lyLoading = (LinearLayout) dialog.findViewById(R.id.ly_loading);
        final TextView tvLoading = (TextView) dialog.findViewById(R.id.tv_loading);
        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        final ImageView ivTitle = (ImageView) dialog.findViewById(R.id.iv_title);
        final LinearLayout lyTitle = (LinearLayout) dialog.findViewById(R.id.ly_title);
        final Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        final Button btnNext = (Button) dialog.findViewById(R.id.btn_next);

        String html = company.getWarnings().getWarningHtmlContent();
        // Null or empty HTML means the PDF path. The loading row is hidden here only for HTML,
        // since no PdfLoadTask runs in that case.
        if (html != null && html.length() > 0) {
            pdfView.setVisibility(View.GONE);
            lyLoading.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(html), "text/html", "UTF-8", null);

        } else {
            pdfView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            String urlPdf = company.getWarnings().getWarningPdf();

            PdfLoadTask pdfTask = new PdfLoadTask(activity, pdfView, lyLoading, "cicloPDF", urlPdf);
            AsyncTaskExecutor.execute(pdfTask);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close ends the flow here, and the acceptance dialog is never opened.
                dialog.cancel();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is cancelled before the acceptance dialog is built, so the
                // acceptance dialog replaces it on screen.
                dialog.cancel();
                CompanyLegalPdfDialog.showLegalPdf(activity, company);
            }
        });

        // Colours are set directly on the views here rather than through ViewStyler. The next
        // button parses the same background string again, so it gets the same value as
        // colorBgButton.
        Style style = CGApplication.getInstance().getStyle();
        int colorBgButton = Color.parseColor(style.getColorBackground());
        int colorPrimaryText = Color.parseColor(style.getColorText());
        lyTitle.setBackgroundColor(colorBgButton);
        tvTitle.setTextColor(colorPrimaryText);
        ivTitle.setColorFilter(colorPrimaryText);

        btnNext.setTextColor(Color.parseColor(style.getColorBackground()));

        tvTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        tvLoading.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        btnClose.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        btnNext.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        dialog.show();
    }

}
