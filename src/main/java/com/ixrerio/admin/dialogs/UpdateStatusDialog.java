/*
 * Lets the user pick a new status for one order from a two-column grid and sends it to the server.
 * The order comes from the "conditional_param" argument, and onCreateView sets up the views, the
 * button listeners and the StatusRecyclerAdapter in that order. Pressing update with a status
 * chosen builds an OrderDetailRequest and enqueues a Retrofit call while a blocking progress
 * dialog shows. A successful reply closes this dialog and notifies the host activity through
 * DialogApiSuccessful, which onAttach requires the host to implement.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrerio.admin.R;
import com.ixrerio.admin.adapter.StatusRecyclerAdapter;
import com.ixrerio.admin.interfaces.DialogApiSuccessful;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.OrderDetailRequest;
import com.ixrerio.admin.model.OrdersDetailModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.network.ApiClient;
import com.ixrerio.admin.network.ApiInterface;
import com.ixrerio.admin.utils.Utility;

import dmax.dialog.SpotsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateStatusDialog extends DialogFragment {
    private int width, height;
    private Point mPoint;

    private OrdersDetailModel ordersDetailModel;

    private RecyclerView recyclerStatus;
    private View viewRoot;
    private LinearLayoutManager linearLayoutManager;
    private StatusRecyclerAdapter statusRecyclerAdapter;
    private Utility utility;
    private DialogApiSuccessful dialogApiSuccessful;
    private ApiInterface apiService;
    private SpotsDialog dialog;

    public UpdateStatusDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.dialog_update_status, container, false);
        // Must run before bindData, which reads the order that initializeViews loads from the
        // arguments.
        initializeViews(viewRoot);
        setListeners();
        bindData();
        return viewRoot;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout root = new RelativeLayout(getActivity());
        mPoint = Utility.getScreenPoint(getActivity());
        width = mPoint.x;
        height = mPoint.y;
        // Height is 90% of the screen height, truncated: a 1920-pixel screen gives 1728. It is
        // applied to the placeholder root's layout params.
        int dialogWindowHeight = (int) (height * 0.90f);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogWindowHeight));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        // The window is 36 pixels narrower than the screen (1080 gives 1044) and as tall as its
        // content.
        dialog.getWindow().setLayout(width - 36, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DialogApiSuccessful. A failed cast is rethrown with a message
        // naming the context, so attaching to any other activity fails at once.
        try {
            dialogApiSuccessful = (DialogApiSuccessful) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogApiSuccessful ");
        }
    }

    private void initializeViews(View viewRoot) {
        utility = new Utility (getContext());
        recyclerStatus = viewRoot.findViewById(R.id.recycler_status);
        // The arguments must hold an OrdersDetailModel under this key; bindData and
        // updateOrderStatus both read it.
        ordersDetailModel = ((OrdersDetailModel) getArguments().getSerializable("conditional_param"));

        dialog=new SpotsDialog(getContext(), R.style.Custom);
        // Back presses and outside taps cannot close the progress dialog, so it stays up until a
        // response or a failure hides it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        apiService = ApiClient.createService (ApiInterface.class);

    }

    private void bindData() {
        // GridLayoutManager extends LinearLayoutManager, which lets it fill this field; the 2 sets
        // two columns.
        linearLayoutManager = new GridLayoutManager (getContext(), 2);
        recyclerStatus.setLayoutManager(linearLayoutManager);
        recyclerStatus.setHasFixedSize(true);
        statusRecyclerAdapter = new StatusRecyclerAdapter(getContext(),ordersDetailModel.order_status,ordersDetailModel.OrderStatus);
        recyclerStatus.setAdapter(statusRecyclerAdapter);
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

                // Nothing is sent until the adapter reports a selection.
                if (statusRecyclerAdapter.getSelectedStatus() == null)
                    Toast.makeText(getContext(), R.string.select_status, Toast.LENGTH_SHORT).show();
                else
                    updateOrderStatus();
            }
        });

    }

    private void updateOrderStatus(){
        if (!utility.isNetworkAvailable()){
            Toast.makeText(getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        else {
            OrderDetailRequest orderDetailRequest = new OrderDetailRequest();
            // The ids arrive as strings and must be numeric, or parseInt throws before any request
            // is made.
            orderDetailRequest.order_id = Integer.parseInt (ordersDetailModel.order_id);
            orderDetailRequest.store_id = Integer.parseInt (ordersDetailModel.store_id);
            orderDetailRequest.order_status_id = Integer.parseInt (statusRecyclerAdapter.getSelectedStatus().id);
            Utility.printLogs ("UpdateStatusDialog",orderDetailRequest.toString());

            Call<BaseResult> updateStatusCall = apiService.updateOrderStatus(orderDetailRequest,UserData.getInstance().getUserDetail().token,UserData.getInstance().getUserDetail().AuthToken);

            // Shown just before enqueueing; both callbacks hide it again.
            dialog.show();

            updateStatusCall.enqueue (new Callback<BaseResult>() {
                @Override
                public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {


                    BaseResult baseResult = response.body();

                    // Retrofit gives a null body for a non-2xx HTTP reply or an empty one, so
                    // server errors land here too. This dialog stays open so the user can retry.
                    if (baseResult==null){
                        Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                    else if (baseResult.response==401){
                        utility.showAlertDialog (getContext());
                    }
                    else {
                        Toast.makeText(getContext(), baseResult.message, Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before the host is notified, so the host reacts
                        // while this dialog is already closing.
                        dismiss();
                        dialogApiSuccessful.onApiSuccessful();
                    }
                    // Runs after every branch above, so the progress dialog is hidden whatever the
                    // body held.
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<BaseResult> call, Throwable t) {
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText (getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
