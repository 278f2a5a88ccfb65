/*
 * Lets the user push back an order's time, either with a preset delay from a two-column grid or
 * with a date plus a time from a spinner. The host activity must implement DialogApiSuccessful,
 * and the arguments must hold an OrdersDetailModel under "conditional_param". onCreateView reads
 * that order, prefills the date field and spinner, wires the buttons and builds the grid. Update
 * sends one request through ApiInterface; on an accepted reply it closes the dialog and calls back
 * the host. A picked date takes precedence over a grid choice.
 */
package com.ixrerio.admin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.TimeRecyclerAdapter;
import com.ixrerio.admin.interfaces.DialogApiSuccessful;
import com.ixrerio.admin.interfaces.TimeSetListener;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.OrderDelayTimeRequestModel;
import com.ixrerio.admin.model.OrdersDetailModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.network.ApiInterface;
import com.ixrerio.admin.utils.Utility;

import dmax.dialog.SpotsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DelayTimeDialog extends DialogFragment implements TimeSetListener {

    private View viewRoot;
    private Spinner spinnerTime;
    private RecyclerView recyclerTime;
    private TimeRecyclerAdapter timeRecyclerAdapter;
    private LinearLayoutManager linearLayoutManager;
    private int width, height;
    private Point mPoint;
    /**
     * Read once from the arguments in initializeViews. Its order_id and store_id must be numeric
     * strings, because updateDelayTime parses them with Integer.parseInt.
     */
    private OrdersDetailModel ordersDetailModel;
    /**
     * Set only by onTimeSet. While it is null, the request carries the grid's preset delay instead
     * of a custom timestamp.
     */
    private Date selectedDate;
    private DialogApiSuccessful dialogApiSuccessful;
    /**
     * Its pattern comes from a string resource. It is used both to check the order's date and to
     * format the picked date for display and for the request.
     */
    private SimpleDateFormat simpleDateFormat;
    private SpotsDialog dialog;
    private ApiInterface apiService;
    private Utility utility;
    private EditText eTDate;

    public DelayTimeDialog() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.dialog_delay_time, container, false);
        // Order matters here. initializeViews assigns eTDate and the progress dialog that
        // setListeners and updateDelayTime use. bindData creates timeRecyclerAdapter, which every
        // Update click reads.
        initializeViews(viewRoot);
        setListeners();
        bindData();
        return viewRoot;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout parent = new RelativeLayout(getActivity());
        mPoint = Utility.getScreenPoint(getActivity());
        width = mPoint.x;
        height = mPoint.y;
        // The content root gets 90% of the reported height, so 2000 px gives 1800. The window
        // itself is the reported width minus 36 px (1080 gives 1044) and wraps its content's
        // height.
        int selectedHeight = (int) (height * 0.9f);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selectedHeight));
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(parent);
        builder.getWindow().setLayout(width - 36, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return builder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at attach time, rethrowing with the context's description, so a host without
            // the callback is caught before any request can be sent.
            dialogApiSuccessful = (DialogApiSuccessful) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement DialogApiSuccessful ");
        }
    }

    private void initializeViews(View view) {
        utility = new Utility(getContext());
        spinnerTime = view.findViewById(R.id.spinner_time);
        recyclerTime = view.findViewById(R.id.recycler_time);
        eTDate = view.findViewById(R.id.date);
        // Non-cancellable, so the user cannot dismiss the spinner while a request is in flight. It
        // is closed only in the network callbacks.
        dialog = new SpotsDialog(getContext(), R.style.Custom);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The caller must set arguments. With no arguments this call fails; with the key missing,
        // ordersDetailModel is null and the reads below fail.
        ordersDetailModel = (OrdersDetailModel) getArguments().getSerializable("conditional_param");
        apiService = ApiClient.createService(ApiInterface.class);
        simpleDateFormat = new SimpleDateFormat(getString(R.string.yyyy_mm_dd));
        // The order time is reformatted from "HH:mm:ss" to "hh:mm a" (in an English locale
        // "12:30:00" becomes "12:30 PM") and then matched, ignoring case, against the spinner
        // entries. With no match, the spinner keeps its default item.
        SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat shownTimeFormat = new SimpleDateFormat("hh:mm a");
        try {
            // Set before any parsing, so the raw date text stays visible even when the date or
            // time fails to parse and the spinner preset is skipped.
            eTDate.setText(ordersDetailModel.date);
            // selectedDate stays null until a date is picked, so a preset chosen in the grid is sent.
            simpleDateFormat.parse(ordersDetailModel.date);
            Date orderTime = serverTimeFormat.parse(ordersDetailModel.time);
            String shownTime = shownTimeFormat.format(orderTime);
            String[] spinnerTimes = getResources().getStringArray(R.array.spinner_time_list);
            for (int i = 0; i < spinnerTimes.length; i++) {
                if (spinnerTimes[i].equalsIgnoreCase(shownTime)) {
                    spinnerTime.setSelection(i);
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void bindData() {
        // Lays the presets out in two columns. The field's declared type, LinearLayoutManager, is
        // a superclass of GridLayoutManager.
        linearLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerTime.setLayoutManager(linearLayoutManager);
        recyclerTime.setHasFixedSize(true);
        ArrayList<String> timeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.time_list)));
        timeRecyclerAdapter = new TimeRecyclerAdapter(getContext(), timeList);
        recyclerTime.setAdapter(timeRecyclerAdapter);
    }

    private void setListeners() {
        viewRoot.findViewById(R.id.btn_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewRoot.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        viewRoot.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update needs at least a grid choice or a picked date. With neither, a toast asks
                // for a date and nothing is sent.
                if (timeRecyclerAdapter.getSelectedTime() == null && selectedDate == null)
                    Toast.makeText(getContext(), R.string.err_select_date, Toast.LENGTH_SHORT).show();
                else
                    updateDelayTime();
            }
        });
        eTDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
    }

    public void showDatePickerDialog() {
        // Passes this dialog as the TimeSetListener, along with the current selectedDate, which is
        // null before the first pick.
        DialogFragment newFragment = new DatePickerFragment(this, selectedDate);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onTimeSet(Calendar date) {
        Date selected_date = date.getTime();
        selectedDate = selected_date;
        // Replaces the order's original date text with the picked date in simpleDateFormat's
        // pattern.
        eTDate.setText(utility.changeDisplayDate(simpleDateFormat, selected_date));
    }

    private void updateDelayTime() {
        // The connectivity check comes first, so when offline no progress dialog is shown and no
        // request is built.
        if (!utility.isNetworkAvailable()) {
            Toast.makeText(getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        } else {
            OrderDelayTimeRequestModel order = new OrderDelayTimeRequestModel();
            order.order_id = Integer.parseInt(ordersDetailModel.order_id);
            order.store_id = Integer.parseInt(ordersDetailModel.store_id);
            boolean isCustomTimeUse;
            if (selectedDate != null) {
                isCustomTimeUse = true;
            } else {
                isCustomTimeUse = false;
            }
            // Custom mode sends the formatted date, a space and the spinner's item (for example
            // "<date> 12:30 PM") with isCustomTimeUse true. Otherwise only delayTime is set, and
            // the Update guard has already made sure it is non-null.
            if (isCustomTimeUse) {
                String dateString = utility.changeDisplayDate(simpleDateFormat, selectedDate);
                String time = (String) spinnerTime.getSelectedItem();
                order.customTimeStamp = (dateString + " " + time);
                order.isCustomTimeUse = true;
            } else {
                order.delayTime = timeRecyclerAdapter.getSelectedTime();
            }
            // Both tokens come from the logged-in user detail held by the UserData singleton and
            // are sent with the request body.
            Call<BaseResult> updateDelayCall = apiService.updateDelayOrderTime(order, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            dialog.show();
            updateDelayCall.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                    BaseResult baseResult = response.body();
                    // A null body, which Retrofit returns for non-success HTTP codes, is reported
                    // as a generic error, and the dialog stays open for another try.
                    if (baseResult == null) {
                        Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    } else if (baseResult.response == 401) {
                        utility.showAlertDialog(getContext());
                    } else {
                        Toast.makeText(getContext(), baseResult.message, Toast.LENGTH_SHORT).show();
                        // Only this branch closes the dialog and notifies the host, so the host
                        // hears back only after an accepted update.
                        dismiss();
                        dialogApiSuccessful.onApiSuccessful();
                    }
                    // Runs after every branch, so the progress spinner never stays up once a reply
                    // has arrived.
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onFailure(Call<BaseResult> call, Throwable t) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
