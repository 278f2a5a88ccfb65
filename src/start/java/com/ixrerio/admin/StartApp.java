/*
 * Runs the app end to end in one JVM: a StubServer on localhost, then SplashActivity under
 * Robolectric with paused choreographer frames and native graphics, so the window can be drawn
 * into a bitmap. follow gives the main looper time until each screen finishes and builds whatever
 * activity it started, recursively, returning the first screen that starts nothing. When
 * start.signin is set and that lands on LoginActivity, the form is filled with the server's
 * address and those credentials and followed on again. The final screen's shown texts are printed
 * and its decor view saved as a PNG.
 */
package com.ixrerio.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerio.admin.activity.LoginActivity;
import com.ixrerio.admin.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.server.StubServer;

/**
 * The app's start here: starts the server stand-in on localhost (port -Dstub.port, default 8443),
 * then the launcher activity under Robolectric, follows the activities it opens (signing in first
 * with -Dstart.signin=email:password), reports the screen it reaches and saves it as
 * target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger returns 8443 when the property is absent or not a number.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 8443));
        System.out.println("Server stand-in: type localhost:" + server.port() + " as the store url");
        AppDriver.pauseAnimations();
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String signIn = System.getProperty("start.signin");
        // The email is the part of start.signin before the first colon and the password the part
        // between it and any next colon.
        if (signIn != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.store_url)).setText("localhost:" + server.port());
            ((EditText) screen.findViewById(R.id.email_edit)).setText(signIn.split(":")[0]);
            ((EditText) screen.findViewById(R.id.password_edit)).setText(signIn.split(":")[1]);
            screen.findViewById(R.id.btn_login).performClick();
            // The login screen finishes only after the server answers, so this waits for that
            // reply; waitFor fails after 15 s.
            AppDriver.waitFor(screen::isFinishing);
            screen = follow(screen);
        }
        // One more second of frames lets the last screen's replies and layout land before it is
        // read.
        AppDriver.run(java.time.Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        visibleTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getName() + " - " + screen.getTitle() + "\nTexts:" + texts);
        // The bitmap takes the decor view's laid-out size, and drawing real pixels relies on the
        // class's native graphics mode.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        server.stop();
    }

    /** Follows the activities that each screen opens once its answers from the server are in. */
    private static Activity follow(Activity screen) throws Exception {
        // At most 100 rounds of 50 ms looper time and 20 ms of real sleep, so replies from other
        // threads can reach the looper; stops early once the screen finishes.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            AppDriver.run(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A screen that started nothing is returned as it is, including one that never finished
        // within the rounds above.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? screen : follow(Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void visibleTexts(View view, StringBuilder texts) {
        // isShown is false when any ancestor is hidden too, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field with a hint prints the hint in brackets; otherwise the text is
            // printed, even when empty.
            texts.append("\n  ").append(text.getText().length() > 0 || text.getHint() == null ? text.getText() : "[" + text.getHint() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
