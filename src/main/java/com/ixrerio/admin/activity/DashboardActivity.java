/*
 * Dashboard screen that, after the drawer parent's onCreate, inflates its own layout into
 * activityViewStub. Its initializeViews, bindData and setListeners hooks do nothing.
 */
package com.ixrerio.admin.activity;

import android.os.Bundle;

import com.ixrerio.admin.R;

public class DashboardActivity extends DrawerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityViewStub.setLayoutResource(R.layout.activity_dashboard);
        activityViewStub.inflate();
    }

    @Override
    public void initializeViews() {

    }

    @Override
    public void bindData() {

    }

    @Override
    public void setListeners() {

    }
}
