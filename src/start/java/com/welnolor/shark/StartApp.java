/*
 * Runs the whole app under Robolectric from its launcher activity and records every screen it
 * reaches. Each screen is saved as a PNG plus a text file listing its visible non-empty texts.
 * launch builds an activity from an intent, settles the main thread and takes a shot. start clicks
 * the login button, launches every activity that the app queues after that, and then clicks each
 * bottom tab of the last screen, shooting each page. mShots numbers the files in the order the
 * screens were visited.
 */
package com.welnolor.shark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric against the backend stand-in. It launches the
 * manifest's launcher activity, logs in through the WeChat stand-in, launches each activity the
 * app starts, and writes a PNG and the visible texts of every screen it reaches to target/start.
 * It plays the host's part (launching, idling the main thread) and nothing more.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends BackendTestBase {

    /**
     * Relative to the process working directory.
     */
    private final File mOut = new File("target/start");
    /**
     * Incremented before each use, so the first file is numbered 01 and the names sort in visiting
     * order.
     */
    private int mShots;

    @Test
    public void start() throws Exception {
        mOut.mkdirs();
        // Resolves the activity that the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = launch(launch);
        login.findViewById(R.id.login_wechat_btn).performClick();
        settle();
        Activity screen = null;
        Intent next;
        // Launching an activity can queue further starts, so the loop keeps draining the
        // application's queue until it is empty. The variable screen ends up holding the last
        // activity launched.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            screen = launch(next);
        }
        // If nothing was started after login, or the screen has no bottomBar, tabs is null and the
        // tab loop does not run.
        AlphaTabsIndicator tabs = screen == null ? null : (AlphaTabsIndicator) screen.findViewById(R.id.bottomBar);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle();
            // For example, the second tab of a home screen reached as shot 5 is written as
            // "06-HomeActivity-page1".
            shoot(screen, "page" + i);
        }
        System.out.println("start: " + mShots + " screens written to " + mOut.getAbsolutePath());
    }

    private Activity launch(Intent intent) throws Exception {
        // asSubclass throws if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        shoot(activity, "");
        return activity;
    }

    /** Lets the requests answer: runs the main thread for a while. */
    private void settle() throws Exception {
        // Runs for 1.5 s of wall time. Each round advances the looper clock by 50 ms and then
        // sleeps 50 ms so that background threads can answer. This gives at most 30 rounds, or
        // about 1.5 s of looper time.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void shoot(Activity activity, String suffix) throws Exception {
        // With mShots at 1 and an empty suffix, the result is "02-HomeActivity"; a non-empty
        // suffix is appended after a dash.
        String name = String.format("%02d-%s%s", ++mShots, activity.getClass().getSimpleName(),
                suffix.isEmpty() ? "" : "-" + suffix);
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream(new File(mOut, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        PrintWriter texts = new PrintWriter(new File(mOut, name + ".txt"), "UTF-8");
        writeTexts(root, texts);
        texts.close();
    }

    private void writeTexts(View view, PrintWriter out) {
        // isShown is false when this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Writes texts in depth-first order, one per line, and only for a TextView that has text
        // and some part inside the visible area.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
