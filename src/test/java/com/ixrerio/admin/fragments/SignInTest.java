/*
 * Drives LoginActivity and its fragments through sign-in, remember-me and forgot-password flows
 * against the server field from AppTest. launch, submitSignIn and the SOLO credentials come from
 * AppTest; success is read from the form finishing, and AppDriver.next follows the activity it
 * started, from sign-in through location choice to the dashboard. Failures are read from snackbar
 * text the server supplies.
 */
package com.ixrerio.admin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ixrerio.admin.AppDriver;
import com.ixrerio.admin.AppTest;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.ChooseLocationActivity;
import com.ixrerio.admin.activity.DashboardActivity;
import com.ixrerio.admin.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sign-in and forgot password against the server stand-in. */
public class SignInTest extends AppTest {

    @Test
    public void signInWelcomesAndOpensTheDashboardOnHome() {
        LoginActivity login = launch();
        // A keyboard's suggestion leaves a space after the store url.
        submitSignIn(login, "localhost:" + server.port() + " ", SOLO, SOLO_PASSWORD);
        // The form finishes only on a successful sign-in, so finishing marks success.
        AppDriver.waitFor(login::isFinishing);
        assertEquals("Welcome Sam Cole", AppDriver.snackbar(login));
        // Sign-in leads to location choice, which in turn finishes and opens the dashboard.
        ChooseLocationActivity choose = AppDriver.next(login);
        AppDriver.waitFor(choose::isFinishing);
        DashboardActivity dashboard = AppDriver.next(choose);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof HomeFragment);
        assertEquals(dashboard.getString(R.string.home), dashboard.pageTitle);
    }

    @Test
    public void turningThePhoneWhileSigningInKeepsTheForm() {
        // Built through a controller so the form can be turned while its request is open.
        ActivityController<LoginActivity> form = Robolectric.buildActivity(LoginActivity.class).setup();
        submitSignIn(form.get(), SOLO, SOLO_PASSWORD);
        // The reply comes to the form that was turned away.
        LoginActivity turned = AppDriver.turn(form).get();
        AppDriver.settle();
        // The reply reaches the old instance, so the recreated form must not finish.
        assertFalse(turned.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = launch();
        submitSignIn(login, SOLO, "wrong");
        // Polled, because the refusal's snackbar comes only after the server replies.
        AppDriver.waitFor(() -> "Invalid email or password.".equals(AppDriver.snackbar(login)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberMeFillsTheEmailNextTime() {
        LoginActivity login = launch();
        ((CheckBox) login.findViewById(R.id.checkbox_remember_me)).setChecked(true);
        submitSignIn(login, SOLO, SOLO_PASSWORD);
        AppDriver.waitFor(login::isFinishing);

        // A brand-new form, run through its whole lifecycle, must restore the saved email and the
        // checked box.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SOLO, ((EditText) again.findViewById(R.id.email_edit)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_remember_me)).isChecked());
    }

    @Test
    public void forgotPasswordShowsTheServersMessageAndReturnsToSignIn() {
        // A fresh install: the store url is only typed on the sign-in form.
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.store_url)).setText("localhost:" + server.port());
        login.findViewById(R.id.txt_forgot_password).performClick();
        AppDriver.run(java.time.Duration.ofMillis(100));
        // The forgot link swaps the container's fragment for ForgotPasswordFragment.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ForgotPasswordFragment);

        login.findViewById(R.id.btn_submit).performClick();
        // Read at once without waiting: an empty email is refused on the device with the
        // enter_email string.
        assertEquals(login.getString(R.string.enter_email), AppDriver.snackbar(login));

        ((EditText) login.findViewById(R.id.email_edit)).setText("nobody@ixrerio.test");
        login.findViewById(R.id.btn_submit).performClick();
        // An unknown email reaches the server, whose message is shown.
        AppDriver.waitFor(() -> "No account is registered with this email.".equals(AppDriver.snackbar(login)));

        ((EditText) login.findViewById(R.id.email_edit)).setText(SOLO);
        login.findViewById(R.id.btn_submit).performClick();
        // A known email succeeds and the container returns to LoginFragment.
        AppDriver.waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }
}
