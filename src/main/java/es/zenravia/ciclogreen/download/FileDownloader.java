package es.zenravia.ciclogreen.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class for downloading a file from an URL to a local file
 * 
 */
public class FileDownloader {

	public static void downloadToFile(String url, File file){
		FileOutputStream fileOutputStream = null;
		try {
			// Errors are only printed; callers get no signal, and the target file may be missing,
			// but a partly written file is deleted.
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.connect();

			InputStream inputStream = c.getInputStream();
			fileOutputStream = new FileOutputStream(file);
			int len1 = 0;
			// The returned length is discarded.
			c.getContentLength();
			// Copies in 1 MB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024 * 1024];
			while ((len1 = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len1);
			}
			// The input stream and connection are never closed here.
			fileOutputStream.close();
			fileOutputStream = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				file.delete();
			}
		}
	}
}
