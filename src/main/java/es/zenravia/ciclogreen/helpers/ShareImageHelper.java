/*
 * Writes a bitmap to a JPEG file and returns a Uri that a share intent can carry to another app.
 * From Lollipop on, the file goes into the app-specific pictures directory and is exposed through
 * FileProvider, with read and write grants to every activity that resolves the intent. Older
 * versions write to a folder on shared external storage and return a file Uri. Any exception is
 * caught and logged, and the method then returns null.
 */
package es.zenravia.ciclogreen.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class ShareImageHelper {

	/**
	 * The intent must already have its action and type set before this call, since they decide
	 * which activities get the grant. Send the intent only afterwards, because read permission is
	 * added to its flags here.
	 */
	public static Uri saveBitmapForShare(Activity activity, Intent intent, Bitmap bitmap, String prefix) {
        Uri uri = null;
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				File file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				// The prefix plus the current millis forms the file name, and createTempFile adds
				// its own unique characters after it.
				file = File.createTempFile(prefix + "_" + Calendar.getInstance().getTimeInMillis(), ".jpg", file);

				compressBitmapToFile(bitmap, file);

                uri = FileProvider.getUriForFile(activity,"es.zenravia.ciclogreen.provider",
						file);

				// grant permissions for share uri
				List<ResolveInfo> lri = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				// Each package that can handle the intent gets an explicit grant, because a
				// content Uri is not readable by other apps by default.
				for (ResolveInfo resolveInfo : lri)
					activity.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			else
			{
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath() + File.separator + "Cyclapp/temp" + File.separator);
				dir.mkdirs();

				String pathFile = dir + File.separator + prefix + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                File file = new File(pathFile);

                compressBitmapToFile(bitmap, file);
                uri = Uri.fromFile(file);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return uri;
	}
	
	/**
	 * Writes at JPEG quality 90. A failed write is only logged, so the caller may receive a Uri
	 * for an empty or partial file. The stream is flushed and closed in finally whenever it was
	 * opened.
	 */
	private static void compressBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outputStream != null) {
                try
                {
                    outputStream.flush();
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
