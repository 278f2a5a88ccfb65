/*
 * Base for end-to-end tests: each test gets its own StubServer, with animations paused before and
 * replies settled and the server stopped after. The helpers follow the path a user takes: launch
 * goes from SplashActivity to the sign-in screen, signIn fills the form and follows to the next
 * activity, and dashboard, ownerDashboard and chooseStore go on through the store choice until
 * HomeFragment has loaded. holdReplies blocks one call's replies on a latch, so a test can act
 * while a request is pending and then let it answer.
 */
package com.ixrerio.admin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.activity.LoginActivity;
import com.ixrerio.admin.activity.SplashActivity;
import com.ixrerio.admin.fragments.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/** A test of the app from its start, against a fresh server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Seeded accounts: the owner manages two stores, the other one store. */
    protected static final String OWNER = "owner@ixrerio.test", OWNER_PASSWORD = "secret11";
    protected static final String SOLO = "solo@ixrerio.test", SOLO_PASSWORD = "secret12";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; server.port() gives the chosen one, which
        // submitSignIn puts into the store url.
        server = StubServer.start(0);
        AppDriver.pauseAnimations();
    }

    @After
    public void stopServer() {
        // Replies still on their way land in this test, not in the next one.
        AppDriver.settle();
        server.stop();
    }

    /**
     * The call's replies wait until the returned latch is counted down (10 s at most), then answer as given: a
     * reply that comes after the screen has changed.
     */
    protected CountDownLatch holdReplies(String call, StubServer.Handler answer) {
        CountDownLatch release = new CountDownLatch(1);
        // Replaces this call's handler: the reply waits for release or 10 s, whichever comes
        // first, and await's timeout result is ignored, so the answer is given either way.
        server.on(call, request -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return answer.handle(request);
        });
        return release;
    }

    /** The launcher, followed to the screen it opens. */
    protected <T extends Activity> T launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must finish during setup, otherwise no started activity is queued and next
        // fails.
        assertTrue(splash.isFinishing());
        // T is unchecked: the caller names the type of the screen the splash opens.
        return AppDriver.next(splash);
    }

    /** Fills the sign-in form with the stand-in's address and taps Sign In. */
    protected void submitSignIn(LoginActivity login, String email, String password) {
        // The store url is the loopback host and the port the server bound.
        submitSignIn(login, "localhost:" + server.port(), email, password);
    }

    /** Fills the sign-in form with this store url and taps Sign In. */
    protected void submitSignIn(LoginActivity login, String storeUrl, String email, String password) {
        ((EditText) login.findViewById(R.id.store_url)).setText(storeUrl);
        ((EditText) login.findViewById(R.id.email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs in from the start and waits for the activity that the sign-in opens. */
    protected <T extends Activity> T signIn(String email, String password) {
        LoginActivity login = launch();
        submitSignIn(login, email, password);
        // The login screen finishes only once the server has answered the sign-in.
        AppDriver.waitFor(login::isFinishing);
        return AppDriver.next(login);
    }

    /** Signs in with the one-store account: its store is chosen at once and Home has loaded. */
    protected DashboardActivity dashboard() {
        Activity choose = signIn(SOLO, SOLO_PASSWORD);
        // With a single store, the chooser finishes by itself once its store list has arrived.
        AppDriver.waitFor(choose::isFinishing);
        DashboardActivity dashboard = AppDriver.next(choose);
        HomeFragment home = (HomeFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // Home counts as loaded once its dialog is no longer showing.
        AppDriver.waitFor(() -> !home.dialog.isShowing());
        return dashboard;
    }

    /** Signs in as the two-store owner, chooses the store at this place of the list (0: store 1) and waits for Home. */
    protected DashboardActivity ownerDashboard(int place) {
        return chooseStore(signIn(OWNER, OWNER_PASSWORD), place);
    }

    /** Chooses the store at this place of ChooseLocationActivity's list and waits for Home. */
    protected DashboardActivity chooseStore(Activity choose, int place) {
        android.support.v7.widget.RecyclerView stores = choose.findViewById(R.id.location_recycler_view);
        // The row exists only after the store list reply has arrived and the RecyclerView has laid
        // it out.
        AppDriver.waitFor(() -> stores.findViewHolderForAdapterPosition(place) != null);
        stores.findViewHolderForAdapterPosition(place).itemView.performClick();
        // Taps the row first, then the select button, as a user would.
        choose.findViewById(R.id.btn_select_location).performClick();
        DashboardActivity dashboard = AppDriver.next(choose);
        // Waits until the container holds a resumed HomeFragment whose dialog is hidden; checking
        // earlier could find no fragment yet or a dialog not yet shown.
        AppDriver.waitFor(() -> {
            android.support.v4.app.Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container);
            return home instanceof com.ixrerio.admin.fragments.HomeFragment && home.isResumed()
                    && !((com.ixrerio.admin.fragments.HomeFragment) home).dialog.isShowing();
        });
        return dashboard;
    }
}
