/*
 * Read-only list of users passed in by the caller. initializeViews reuses the coupons layout and
 * reads both extras. bindData then shows either the empty message or a RecyclerView of
 * UserListAdapter rows, so initializeViews must run first.
 */
package com.ixrerio.admin.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.UserListAdapter;
import com.ixrerio.admin.model.UserList;
import com.ixrerio.admin.utils.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Lists the users who used a coupon or offer. The list comes in the "conditional_param" extra
 * (may be null) and the toolbar title in "extra_param"; nothing is loaded from the server.
 */
public class UsersListActivity extends BaseActivity {
    private View rootView;
    private RecyclerView recyclerView;
    private TextView txtNoRecord;
    /**
     * Null when the caller sent no list, and never changed after it is read.
     */
    private ArrayList<UserList> userLists;
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        setListeners();
        bindData();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initializeViews() {
        // The coupons layout already holds a list, an empty view, a refresh container and a retry
        // button. bindData turns the refresh container and the retry button off.
        activityViewStub.setLayoutResource(R.layout.fragment_coupons);
        rootView = activityViewStub.inflate();
        recyclerView = rootView.findViewById(R.id.recycler_deals);
        txtNoRecord = rootView.findViewById(R.id.txt_no_record_found);
        // The cast is unchecked, so the extra must really be an ArrayList of UserList.
        userLists = (ArrayList<UserList>) getIntent().getSerializableExtra("conditional_param");
        pageTitle = getIntent().getStringExtra("extra_param");
    }

    @Override
    public void bindData() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // A missing title extra leaves the title empty.
        txtToolBarTitle.setText(pageTitle);
        // The list is fixed, so there is nothing to refresh or retry.
        rootView.findViewById(R.id.swipe_refresh_layout).setEnabled(false);
        rootView.findViewById(R.id.btnRetry).setVisibility(View.GONE);
        // A null list and an empty list both take the empty-view branch, so no adapter is set.
        if (userLists == null || userLists.isEmpty()) {
            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            txtNoRecord.setText("No users found");
        } else {
            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            // The layout manager and the divider are set only when there are rows to show.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(new UserListAdapter(userLists));
        }
    }

    @Override
    public void setListeners() {
        toolbarTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen like the toolbar image does, and the event still reaches
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
