/*
 * Starts GameServer on the port of BuildConfig.ORIGIN and launches MainActivity in a 640×360dp
 * landscape configuration with native graphics. It then steps the main looper until the game page
 * loads or an alert appears. Along the way it prints each new toast, then the texts of every shown
 * dialog and the loaded page URL. Last, it writes a PNG of the activity window with the dialogs
 * drawn over it.
 */
package net.dorteria.sh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import local.sanguo.client.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/**
 * The start (README): the stand-in server on the origin's port, and MainActivity as Robolectric, its host here, launches it.
 * Prints what the app shows and saves the screen to target/start.png. Run by name only: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launcher {
    @Test
    public void start() throws Exception {
        // Unlike GameHarness, no proxy is installed here; the server is bound to the origin's own
        // port instead.
        GameServer server = GameServer.start(URI.create(BuildConfig.ORIGIN).getPort());
        try {
            System.out.println("stand-in server: " + server.origin());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Toast toast = null;
            // At most 100 rounds of 100 ms looper time plus 50 ms real sleep, about 5 s of wall
            // time. The real sleep lets work on other threads, such as the server's replies, move
            // on.
            for (int i = 0; i < 100; i++) {
                // Compared by identity, so each toast is printed once even when two toasts carry
                // the same text.
                if (ShadowToast.getLatestToast() != toast) {
                    toast = ShadowToast.getLatestToast();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                // The first eleven rounds (i up to 10) always run, which gives start-up time
                // before a loaded URL or an alert ends the wait.
                if (i > 10 && (shadowOf(activity.webView).getLastLoadedUrl() != null || ShadowAlertDialog.getLatestAlertDialog() != null)) break;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            screen.draw(canvas);
            // Dialogs have their own windows, so each one still showing is drawn separately over a
            // 0x66-alpha black wash, centred. For a 1280 px screen and an 800 px dialog the x
            // offset is (1280 − 800) / 2 = 240.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                View window = dialog.getWindow().getDecorView();
                System.out.println("dialog: " + texts(window, new StringBuilder()));
                canvas.drawColor(0x66000000);
                // save and restore undo the translate, so the next dialog is centred from the
                // origin again rather than from the last offset.
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            System.out.println("game page: " + shadowOf(activity.webView).getLastLoadedUrl());
            // The relative path resolves against the working directory, so the target directory
            // must already exist there.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and appends the text of each shown, non-empty TextView, with " |
     * " between texts, e.g. "登录 | 注册". It returns the same builder it was given.
     */
    static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
