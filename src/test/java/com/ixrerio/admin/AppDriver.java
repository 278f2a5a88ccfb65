/*
 * Static helpers that advance Robolectric's main looper in 16 ms frames while network replies come
 * in on other threads, so waits alternate short real sleeps with looper time. pauseAnimations must
 * be called before any activity is built; after it, main-thread work runs only as run, waitFor,
 * settle or snackbar move the clock on. The remaining helpers act as the user or the system would,
 * tapping dialog buttons, pulling to refresh, turning the phone, then give the looper time so the
 * resulting callbacks run before the test reads the screen.
 */
package com.ixrerio.admin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric the way the system would: starts activities and waits for replies. */
public final class AppDriver {

    /**
     * Length of one frame in milliseconds, about sixty frames a second.
     */
    private static final long FRAME = 16;

    private AppDriver() {
    }

    /**
     * Call before the first activity: SpotsDialog animates for ever on a running choreographer. Paused,
     * frames (and the layout passes that hold back other messages) run only as the clock is moved on,
     * one frame a step.
     */
    public static void pauseAnimations() {
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the main looper's clock on by the given time, a frame at a time. */
    public static void run(Duration time) {
        // Rounds up to whole frames: 50 ms runs four frames (at 0, 16, 32 and 48), 64 ms of looper
        // time in all, and 0 ms runs none.
        for (long ms = 0; ms < time.toMillis(); ms += FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
        }
    }

    /** Moves the main looper on, where Retrofit delivers replies, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The 15 s limit is on the wall clock, because replies arrive on real threads, not on
        // looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // One frame always runs before the first check, even when the condition already holds.
            run(Duration.ofMillis(FRAME));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives reply threads time to post to the looper between frames.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets replies still on their way (screens often ask twice) arrive and run, for a third of a second. */
    public static void settle() {
        // Ten rounds of 30 ms sleep and one frame: about 300 ms of real time and 160 ms of looper
        // time.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run(Duration.ofMillis(FRAME));
        }
    }

    /** The text of the newest snackbar the activity shows, or null, once replies on their way have come and an older one has made way. */
    public static String snackbar(Activity activity) {
        settle();
        // A further second of looper time, in frames, before the view tree is read.
        run(Duration.ofSeconds(1));
        return newestSnackbar(activity.getWindow().getDecorView());
    }

    private static String newestSnackbar(View view) {
        // Searched depth first; a match in a later child replaces an earlier one, so the last
        // snackbar text in tree order is returned.
        String found = view.getId() == android.support.design.R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inChild = newestSnackbar(((ViewGroup) view).getChildAt(i));
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    /** Taps a button of the newest dialog (AlertDialog.BUTTON_POSITIVE, ...) and lets its listener run. */
    public static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // 100 ms rounds up to seven frames, enough for the click listener's posted work to run.
        run(Duration.ofMillis(100));
    }

    /** Pulls the list down, as the user's swipe does: the layout's refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // Reads the layout's private mListener field by reflection; a missing field fails the
            // test with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Set before onRefresh so the listener finds the layout already refreshing, as after a
            // real pull.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Turns the phone: the activity's state is saved, it is destroyed and a new one restores that state, as
     * on a configuration change (Robolectric's own recreate() needs a drawn window, which paused frames hold back).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> turn(ActivityController<T> controller) {
        android.os.Bundle state = new android.os.Bundle();
        // Same order as a configuration change: pause, save state into the bundle, stop, destroy;
        // then a new instance of the same class and intent is built and given that bundle.
        controller.pause().saveInstanceState(state).stop().destroy();
        return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent()).setup(state);
    }

    /** Creates, starts and resumes the activity that the given one asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
        // the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            // Unchecked cast: if T does not match the started class, the ClassCastException
            // appears where the caller uses the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
