/*
 * Launches the app from its splash screen and walks through the activities it starts, up to ten of
 * them. For each screen it prints the visible texts to the console and writes a 1080×1920 PNG
 * under target/screens. The next activity comes from the intents recorded on the current one, so
 * the walk stops as soon as a screen starts nothing. The server is stopped in finally, even when a
 * step throws.
 */
package es.zenravia.ciclogreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.annotation.GraphicsMode;

import es.zenravia.ciclogreen.views.activities.SplashActivity;
import stubserver.StubServer;

/**
 * Not a test: the app's start under Robolectric, its host here. Starts the stand-in server, launches SplashActivity
 * the way the launcher does, follows each activity that the app itself starts, prints each screen's visible texts
 * and writes a PNG of it under target/screens/. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            AppHost.bindServices();
            // An ACTION_MAIN intent with the LAUNCHER category, so code that inspects the starting
            // intent sees a launch from the home screen.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            // At most ten screens, so activities that keep starting each other still end the run.
            for (int screen = 1; activity != null && screen <= 10; screen++) {
                AppHost.settle();
                show(screen, activity);
                // Follows one started intent per screen. The previous activity is left as it is,
                // neither finished nor destroyed.
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = next == null ? null
                        : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    public static void show(int screen, Activity activity) throws Exception {
        // The decor view spans the whole window, so the texts and the image include views added
        // outside the content layout, such as the tab bar overlay.
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Names sort in visit order: screen 3 on LoginActivity gives "03-LoginActivity".
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        System.out.println("== " + name + ": " + texts);

        // Forces a fixed 1080×1920 pixel measure and layout before drawing, so every view has
        // bounds and every PNG has the same size as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens if it does not exist yet.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality argument has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. Texts are collected depth-first, each parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
