/*
 * Checks that launching the app with nobody signed in ends the splash screen and opens the sign-in
 * form, and that the form names the first empty field. Unlike the other tests it does not extend
 * AppTest; the @Before method starts from SplashActivity and hands each test the LoginActivity it
 * started.
 */
package com.ixrerio.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the sign-in form when nobody is signed in, and the form checks its fields. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private LoginActivity login;

    @Before
    public void start() {
        // Animations are paused before any activity is created.
        AppDriver.pauseAnimations();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes itself as soon as it has started the next screen.
        assertTrue(splash.isFinishing());
        login = AppDriver.next(splash);
    }

    @Test
    public void splashOpensTheSignInForm() {
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        for (int id : new int[]{R.id.store_url, R.id.email_edit, R.id.password_edit, R.id.checkbox_remember_me,
                R.id.txt_forgot_password, R.id.btn_login}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void signInWithAnEmptyFieldShowsItsMessage() {
        login.findViewById(R.id.btn_login).performClick();
        // With every field empty, the email message comes first.
        assertEquals(login.getString(R.string.enter_email), AppDriver.snackbar(login));

        ((android.widget.EditText) login.findViewById(R.id.email_edit)).setText("owner@ixrerio.test");
        ((android.widget.EditText) login.findViewById(R.id.store_url)).setText("localhost:1");
        login.findViewById(R.id.btn_login).performClick();
        // Once email and store URL are filled, the message moves on to the password.
        assertEquals(login.getString(R.string.enter_password), AppDriver.snackbar(login));
    }
}
