/*
 * Downloads a PDF named by a record's title from the URL in its detail, keeping one copy in the
 * app's documents folder and one in a shared AppDocuments folder, and then hands the app-folder
 * copy to another app for viewing. doInBackground builds both paths and downloads on a worker
 * thread. onPostExecute runs on the UI thread and passes the internal path to openPdf, which turns
 * it into a Uri through getPdfUri and starts a view intent with it. When the file is missing or no
 * app can show it, the user gets at most a short toast and the task ends.
 */
package es.zenravia.ciclogreen.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Record;

import java.io.File;

/**
 * Download a document in PDF format to internal and external storage and
 * open it with an external PDF viewer app.
 * 
 * 
 */

public class PdfOpenTask extends AsyncTask<String, Context, String> {

	private static String TAG = "PDFLegalDownloadAsynTask";
	private Activity activity;
	private String fileName;
	private String url;

	/**
	 * The title and detail are read once here, so later changes to the record do not affect this
	 * task.
	 */
	public PdfOpenTask(Activity activity, Record record) {
		this.activity = activity;
		this.fileName = record.getTitle();
		this.url = record.getDetail();
	}

	/* Keep only the last name element, so the file stays in its folder. */
	private static String fileNameOnly(String fileName) {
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
	
	/* Open a pdf with an external PDF viewer app */
	private void openPdf(String path){
		Uri pdfUri = getPdfUri(path);
		// A null Uri means the file was not found or the provider refused it, and getPdfUri has
		// already logged that case.
		if(pdfUri == null)
			return;
		try{
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(pdfUri, "application/pdf");
			// NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it,
			// and the read grant lets the viewer open a content Uri it would otherwise have no
			// permission for.
			pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(pdfIntent);
		}catch(ActivityNotFoundException e){
			e.getStackTrace();
			Logger.error(TAG, "Error al abrir documento pdf: "+path+", error:"+e.getMessage());
			Toast.makeText(activity, activity.getString(R.string.pdf_no_app_can_read), Toast.LENGTH_SHORT).show();
		}
	}
	
	private Uri getPdfUri(String path){
		Uri pdfUri = null;
		File pdfFile = new File(path);
		if(pdfFile.exists()){ 
			try {
				// From Android 7 (N) on, file Uris may not be passed to other apps, so a content
				// Uri from the FileProvider with this authority is used; older versions get a
				// plain file Uri.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					pdfUri = FileProvider.getUriForFile(activity,"es.zenravia.ciclogreen.provider",pdfFile);
				else
					pdfUri = Uri.fromFile(pdfFile);
				Logger.debug(TAG, "*** accediendo a PDF en ruta: "+path);
			}
			catch (Exception e) {
				// getUriForFile throws, for example, when the file lies outside the paths the
				// provider is configured to share.
				e.printStackTrace();
				Logger.error(TAG, "Error al abrir documento pdf: "+e.getMessage());
				Toast.makeText(activity, activity.getString(R.string.pdf_no_app_can_read), Toast.LENGTH_SHORT).show();
			}
		}else{
			Logger.error(TAG, "No existe documento");
		}
		return pdfUri;
	}

	

	@Override
	protected void onPreExecute() {
		// Nothing to do
	}

	@Override
	protected String doInBackground(String... args) {
		// Download legal document to internal storage.
		String path_internal = getInternalPath(fileName);
		File file_internal = new File(path_internal);
		FileDownloader.downloadToFile(url, file_internal);
		Logger.debug(TAG, "path_internal: "+path_internal);
		
		// Download legal document to external storage.
		String path_public = getPublicPath(fileName);
		File file_public = new File(path_public);
		FileDownloader.downloadToFile(url, file_public);
		Logger.debug(TAG, "path_public: "+path_public);
		
		// Only the internal path is opened; the shared copy is written but not returned.
		return path_internal;
	}

	@Override
	protected void onPostExecute(String path) {
		openPdf(path);
	}
}
