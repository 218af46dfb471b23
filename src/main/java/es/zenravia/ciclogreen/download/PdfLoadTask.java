/*
 * Downloads a PDF twice on a worker thread, once into the app's documents folder and once into a
 * shared AppDocuments folder, and then shows the app-folder copy in an embedded PDFView. The
 * constructor fixes the URL, the file name and the views. onPreExecute hides the viewer and shows
 * the optional progress layout, and doInBackground builds both paths and downloads to each.
 * onPostExecute runs back on the UI thread: it registers the file in DataCache under its URL,
 * loads the viewer and swaps the visibilities back.
 */
package es.zenravia.ciclogreen.download;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.DataCache;

import java.io.File;

/**
 * Download a document in PDF format to internal and external storage and
 * load it in a PDF viewer.
 * 
 * 
 */

public class PdfLoadTask extends AsyncTask<String, Context, String> {

	private static String TAG = "PDFLegalDownloadAsynTask";
	private Activity activity;
	private PDFView pdfView;
	private LinearLayout progressLayout;
	private String fileName;
	private String url;

	public PdfLoadTask(Activity activity, PDFView pdfView, LinearLayout progressLayout, String fileName,
			String url) {
		this.activity = activity;
		this.pdfView = pdfView;
		this.progressLayout = progressLayout;
		this.fileName = fileName;
		this.url = url;
	}
	
	/**
	 * Leaves progressLayout null, which is why both UI callbacks check it before use.
	 */
	public PdfLoadTask(Activity activity, PDFView pdfView, String fileName, String url) {
		this.activity = activity;
		this.pdfView = pdfView;
		this.fileName = fileName;
		this.url = url;
	}

	/* Keep only the last name element, so the file stays in its folder. */
	private static String fileNameOnly(String fileName) {
		// For example "docs/terms.pdf" and "../terms.pdf" both become "terms.pdf", so a name
		// holding separators cannot place the file outside the chosen folder.
		return fileName == null ? null : new File(fileName).getName();
	}

	/* Get internal path to store pdf in device internal storage. */
	private String getInternalPath(String fileName) {
		File fileDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "");
		
		if (!fileDir.exists()) {
			Logger.debug(TAG, "*** Creamos directorio interno: "+fileDir.getPath());
			fileDir.mkdirs();
		}
		return fileDir.getPath() +"/"+fileNameOnly(fileName);
	}

	/* Get public path to store pdf in device external storage. */
	private String getPublicPath(String fileName) { 
		String path = "";
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, the path stays empty and no folder is created.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		    File root = Environment.getExternalStorageDirectory();
		    File fileDir = new File(root, "AppDocuments");    
			if (!fileDir.exists()) {
				Logger.debug(TAG, "*** Creamos directorio externo: "+fileDir.getPath());
		    	fileDir.mkdirs();
			}
			path = fileDir.getPath()+"/"+fileNameOnly(fileName);
		}
		return path;
	}

	@Override
	protected void onPreExecute() {
		if(progressLayout != null)
			this.progressLayout.setVisibility(View.VISIBLE);
		this.pdfView.setVisibility(View.GONE);
	}

	@Override
	protected String doInBackground(String... args) {
		// Download legal document to internal storage.
		String path_internal = getInternalPath(fileName);
		File file_internal = new File(path_internal);
		// The two downloads run one after the other and both fetch the same URL; only the internal
		// path is returned, so this task never displays the shared copy.
		FileDownloader.downloadToFile(url, file_internal);
		Logger.debug(TAG, "path_internal: "+path_internal);
		
		// Download legal document to external storage.
		String path_public = getPublicPath(fileName);
		File file_public = new File(path_public);
		FileDownloader.downloadToFile(url, file_public);	
		Logger.debug(TAG, "path_public: "+path_public);
		
		return path_internal;
	}

	@Override
	protected void onPostExecute(String path) {
		File file = new File(path);
		DataCache.getInstance().putFile(url, file);
		// The path is the internal copy that doInBackground returned; the viewer opens at the
		// first page, with a spacing of 5 between pages and a scroll handle tied to the activity.
		PDFView.Configurator configurator = pdfView.fromFile(file);
		configurator.defaultPage(0);
		configurator.scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(activity));
		configurator.spacing(5);
		configurator.load();
		if(progressLayout != null)
			this.progressLayout.setVisibility(View.GONE);
		this.pdfView.setVisibility(View.VISIBLE);
	}
}
