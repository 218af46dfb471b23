/*
 * Starts the camera or the gallery through activity-result launchers, then stores the chosen
 * picture for upload. For the camera, permission is asked first, then a temporary file and its
 * content Uri are made. The listener learns that Uri before the camera opens, so the caller holds
 * it when the result comes back. After a result, saveImageToCache decodes the picture, shows it
 * and writes a PNG copy whose path showImage can later display.
 */
package es.zenravia.ciclogreen.helpers;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * Picks a picture from the camera or the gallery and keeps a copy in the app's cache for upload.
 */
public class ImagePicker {

    /**
     * Request code passed with the permission request so its answer can be told apart.
     */
    private static final int REQUEST_CAMERA = 103;

    /**
     * Asks for the camera permission, tells the listener the Uri the picture will be written to and
     * starts the camera with the launcher.
     */
    public static void requestCameraImage(final BaseActivity activity, final ImageResultListener listener, int layoutId,
                                          final String name, final ActivityResultLauncher<Intent> launcher, Uri uri) {
        activity.requestPermission(activity.findViewById(layoutId), Manifest.permission.CAMERA, REQUEST_CAMERA,
                R.string.message_no_camera_permission_snackbar, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // When permission is refused, nothing is created or launched.
                        if (!granted) {
                            return;
                        }
                        try {
                            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            // createTempFile adds a unique part between prefix and suffix, so
                            // repeated shots do not overwrite each other. The prefix must be at
                            // least three characters, so name needs at least two.
                            File file = File.createTempFile(name + "_", ".jpg", dir);
                            // The authority must match the FileProvider declared for the app, or
                            // getUriForFile throws and the error is only logged.
                            Uri output = FileProvider.getUriForFile(activity, "es.zenravia.ciclogreen.provider", file);
                            // The listener hears the Uri before launch, so it can read the file
                            // when the camera result arrives.
                            listener.onImageReady(output);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                            // These grants let the camera app write the picture into this app's
                            // file through the content Uri.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            launcher.launch(intent);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
    }

    public static void requestGalleryImage(BaseActivity activity, ActivityResultLauncher<Intent> launcher) {
        // ACTION_PICK on the external images collection, with an image type, lists only pictures.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        launcher.launch(intent);
    }

    /**
     * Decodes the picture at the Uri, shows it in the view and writes it as PNG into the cache
     * folder; returns the file's path.
     */
    public static String saveImageToCache(BaseActivity activity, ImageView imageView, Uri uri, String name) throws IOException {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(uri);
        // The same name always maps to the same file, so a new picture replaces the previous one.
        File file = new File(activity.getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
        imageView.setImageBitmap(bitmap);
        return file.getAbsolutePath();
    }

    /* Shows a local file path or a remote image URL */
    public static void showImage(BaseActivity activity, ImageView imageView, String image) {
        // A value starting with a slash is treated as a local path, such as the one
        // saveImageToCache returns; anything else, null included, goes to the loader.
        if (image != null && image.startsWith("/")) {
            imageView.setImageURI(Uri.fromFile(new File(image)));
        } else {
            ImageLoader.loadDefaultUserImage(activity, imageView, image);
        }
    }
}
