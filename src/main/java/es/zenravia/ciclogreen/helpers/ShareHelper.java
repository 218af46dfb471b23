/*
 * Shares content from an activity to other apps through send intents. shareWithStoragePermission
 * appends a footer to the caller's text and asks for external-storage write permission. If it is
 * granted, the image is downloaded by a RequestTask, stored in the media store, and shared
 * together with the text; a refusal or a failed download shares only the text. shareBitmap saves a
 * bitmap through ShareImageHelper and opens a chooser carrying the image, the title and the
 * share_web string.
 */
package es.zenravia.ciclogreen.helpers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.net.URL;

public class ShareHelper {

    private static String TAG = "ShareUtils";

    public static void shareWithStoragePermission(final BaseActivity activity, final String imageUrl, final StringBuilder builder) {
        // The footer is appended to the caller's StringBuilder in place, so the same builder
        // passed twice carries the footer twice.
        builder.append(System.getProperty("line.separator"));
        builder.append(System.getProperty("line.separator"));
        builder.append("via @Ciclogreen");
        builder.append(System.getProperty("line.separator"));
        builder.append("#Ciclogreen");

        // The callback runs once the permission result is known; the request code and snackbar
        // message are handed to BaseActivity.requestPermission.
        activity.requestPermission(
                activity.findViewById(R.id.fragment_main_layout),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                102,
                R.string.message_no_storage_permission_snackbar, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {

                            StartListener startListener = new StartListener() {
                                @Override
                                public void start() {

                                }
                            };

                            ResultSource resultSource = new ResultSource() {
                                @Override
                                public Result fetch() {
                                    Exception e;
                                    try {
                                        Bitmap bitmap = BitmapFactory.decodeStream(
                                                    new URL(imageUrl).openConnection().getInputStream());
                                        // decodeStream returns null for data it cannot decode;
                                        // throwing turns that into the same logged failure as a
                                        // network error.
                                        if (bitmap == null) throw new IllegalStateException("Image could not be decoded");
                                        // Success carries code 100 with the bitmap; any failure is
                                        // logged and reported as code -1 with no value.
                                        return new Result(100, bitmap);
                                    } catch (Exception e2) {
                                        e = e2;
                                    }
                                    ErrorLogger.logException(e);
                                    return new Result(-1, null);
                                }
                            };

                            ResultListener resultListener = new ResultListener() {
                                @Override
                                public void onSuccess(Result result) {
                                    Bitmap bitmap = (Bitmap) result.getValue();
                                    // insertImage stores the bitmap in the device's image
                                    // collection with an empty title and returns a content URI
                                    // string, which is parsed for the share intent.
                                    Uri bitmapUri = Uri.parse(MediaStore.Images.Media.insertImage(
                                        activity.getContentResolver(), bitmap, "", null));
                                    DrawableUtils.shareTextAndImage(activity,
                                        activity.getResources().getString(R.string.share_subtitle_common), builder, bitmapUri);
                                }

                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onError(Result result) {
                                    // A failed download still shares the text, without an image.
                                    DrawableUtils.shareText(activity,
                                        activity.getResources().getString(R.string.share_subtitle_common), builder);
                                }
                            };
                            AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
                        } else {
                            // Without storage permission the image cannot be saved, so only the
                            // text is shared.
                            DrawableUtils.shareText(activity,
                                activity.getResources().getString(R.string.share_subtitle_common), builder);
                        }
                    }
                }
        );
    }

    public static void shareBitmap(BaseActivity activity, Bitmap bitmap, String title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        String filename = "shared_image_" + IdGenerator.generate(12);
        // ShareImageHelper receives the send intent as well, before its type and extras are set.
        Uri uri = ShareImageHelper.saveBitmapForShare(activity, sendIntent, bitmap, filename);
        // When saveBitmapForShare returns null nothing is shared and no chooser opens.
        if (uri != null) {
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // The text extra is the title followed by the share_web string on a new line.
            String shareInfo = title + System.getProperty("line.separator") + activity.getResources().getString(R.string.share_web);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_subtitle_common));

            Intent intent = Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share_choose_app_title));

            // Each app able to handle the chooser intent is granted read and write access to the
            // image URI, so whichever one the user picks can open it.
            for (ResolveInfo resInfo : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = resInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            activity.startActivity(intent);
        }
    }
}
