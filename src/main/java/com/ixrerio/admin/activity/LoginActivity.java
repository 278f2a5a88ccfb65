/*
 * Shows the sign-in flow. onCreate inflates the login layout into the base activity's stub and
 * hides the toolbar. On a fresh start only, it puts LoginFragment into the container.
 */
package com.ixrerio.admin.activity;

import android.os.Bundle;
import android.view.View;

import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.LoginFragment;

/**
 * Hosts the sign-in screens (LoginFragment, then ForgotPasswordFragment on the back stack) in
 * R.id.container. The fragments draw their own title bar, so the shared toolbar is hidden.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        setListeners();
        bindData();
        // After a recreation the fragment manager restores the shown fragments itself.
        if (savedInstanceState == null) {
            replaceFragment(LoginFragment.newInstance(), R.id.container);
        }
    }

    @Override
    public void initializeViews() {
        activityViewStub.setLayoutResource(R.layout.activity_login);
        // The inflated layout supplies R.id.container, so it must exist before replaceFragment
        // runs.
        activityViewStub.inflate();
    }

    @Override
    public void bindData() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {

    }
}
