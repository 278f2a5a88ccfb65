/*
 * Lists orders in rows showing customer name, order number, price, status, placed date and time,
 * and a pickup or delivery time. Each row is styled by its read, pre-order and pending state. Rows
 * come from ordersResponseModelsFilter, which starts as the caller's list and is replaced by
 * whatever ReferenceFilter publishes. A caller sets orderType and orderStatus, then runs the
 * filter with a search text. The filter matches the text against order id and name and the two
 * fields against each order, and after a non-empty search clears both fields. Row taps go to the
 * RecyclerGesture with the holder, position and model.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerio.admin.R;
import com.ixrerio.admin.interfaces.RecyclerGesture;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OrdersListAdapter extends RecyclerView.Adapter<OrdersListAdapter.MyViewHolder> implements Filterable {


    private ReferenceFilter referenceFilter;
    /**
     * These are substrings matched against each order's order_type and OrderStatus in the next
     * filtering pass with a non-empty constraint. An empty string means no restriction on that
     * field. Both are reset to empty after such a pass.
     */
    public String orderType = "";
    public String orderStatus = "";

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtUserName, txtId, txtDate, txtTime, txtPrice, txtStatus, txtOrderType, txtTimeText;
        LinearLayout topLayout;
        ImageView unread_dot;
        public MyViewHolder(View view) {
            super(view);
            txtUserName = view.findViewById(R.id.txt_user_name);
            txtId = view.findViewById(R.id.txt_order_id);
            unread_dot = view.findViewById(R.id.unread_dot);
            txtDate = view.findViewById(R.id.txt_order_date);
            txtTime = view.findViewById(R.id.txt_order_time);
            txtTimeText = view.findViewById(R.id.txt_order_time_text);
            txtOrderType = view.findViewById(R.id.txt_order_type);
            txtPrice = view.findViewById(R.id.txt_order_price);
            txtStatus = view.findViewById(R.id.txt_order_status);
            topLayout = view.findViewById(R.id.top_layout_order_list);
        }
    }

    RecyclerGesture recyclerGesture;
    ArrayList<OrdersResponseModel> ordersResponseModels;
    Context context;
    /**
     * simpleDateFormat parses the time strings and simpleDateFormatShow formats them for display.
     * simpleDateFormatServer and simpleDateFormatPlaced parse the date and order_placed strings
     * with the same resource pattern. simpleDateFormatDateShow formats both dates.
     */
    SimpleDateFormat simpleDateFormat, simpleDateFormatShow,simpleDateFormatDateShow,
            simpleDateFormatServer,simpleDateFormatPlaced;
    /**
     * Holds the rows currently shown. It is the same list object as ordersResponseModels until a
     * filter publishes its result.
     */
    ArrayList<OrdersResponseModel> ordersResponseModelsFilter;

    public OrdersListAdapter(Context context, ArrayList<OrdersResponseModel> ordersResponseModels, RecyclerGesture recyclerGesture) {
        this.context = context;
        this.ordersResponseModels = ordersResponseModels;
        this.recyclerGesture = recyclerGesture;
        simpleDateFormat = new SimpleDateFormat(context.getString(R.string.HH_mm_ss));
        simpleDateFormatShow = new SimpleDateFormat(context.getString(R.string.hh_mm_a));
        ordersResponseModelsFilter = ordersResponseModels;
        simpleDateFormatServer = new SimpleDateFormat(context.getString(R.string.yyyy_mm_dd));
        simpleDateFormatDateShow = new SimpleDateFormat(context.getString(R.string.mm_dd_yyyy));
        simpleDateFormatPlaced = new SimpleDateFormat(context.getString(R.string.yyyy_mm_dd));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_order_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are read from the shown list, so position is an index into the filtered rows, not
        // into the full list.
        final OrdersResponseModel ordersResponseModel = ordersResponseModelsFilter.get(position);
        // Selection, order-type visibility and the time and its label are reset on every bind
        // because holders are reused. Only Pending rows set selected again below.
        holder.topLayout.setSelected(false);
        holder.txtOrderType.setVisibility(View.GONE);
        holder.txtTimeText.setText("Pickup Time");
        holder.txtTime.setText("");
        // A null is_read counts as "0". Only "1" (any case) shows the dot and bolds the name,
        // number, price and both time views; any other value hides the dot and sets them to
        // normal.
        String is_read = ordersResponseModel.is_read != null ? ordersResponseModel.is_read : "0";
        if(is_read.equalsIgnoreCase("1")){
            holder.unread_dot.setVisibility(View.VISIBLE);
            holder.txtUserName.setTypeface(null, Typeface.BOLD);
            holder.txtId.setTypeface(null, Typeface.BOLD);
            holder.txtPrice.setTypeface(null, Typeface.BOLD);
            holder.txtTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.txtTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }else
        {
            holder.unread_dot.setVisibility(View.GONE);
            holder.txtUserName.setTypeface(null, Typeface.NORMAL);
            holder.txtId.setTypeface(null, Typeface.NORMAL);
            holder.txtPrice.setTypeface(null, Typeface.NORMAL);
            holder.txtTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.txtTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        holder.txtStatus.setText(ordersResponseModel.OrderStatus);
        holder.txtPrice.setText(ordersResponseModel.total_amount);
        holder.txtOrderType.setText("[Order Type]: "+ ordersResponseModel.order_type);
        // This runs after the read-state block, so the pre-order flag alone decides whether the
        // time label and time view are bold, overriding what is_read set.
        String isPreOrder = "0";
        if(ordersResponseModel.is_pre_order != null)
            isPreOrder = ordersResponseModel.is_pre_order;
        if(isPreOrder.equalsIgnoreCase("1")){
            holder.txtTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.txtTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            holder.txtTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.txtTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        }
        // The date and order_placed strings are parsed first. If any parse in this block fails,
        // every later step in it is skipped, so txtTime stays as reset above and txtDate keeps
        // whatever it held before.
        try {
            Date date = simpleDateFormatServer.parse(ordersResponseModel.date);
            Date placedDate = simpleDateFormatPlaced.parse(ordersResponseModel.order_placed);
            // A null order_type becomes a single space so the equalsIgnoreCase calls below cannot
            // throw. This changes the model itself (the filter does the same). If an earlier parse
            // fails, the field stays null.
            if(ordersResponseModel.order_type == null){
                ordersResponseModel.order_type = " ";
            }
            // Only the clock fields of the parsed time are used; the date shown beside it comes
            // from the separately parsed date.
            Date orderTime = simpleDateFormat.parse(ordersResponseModel.time);

            String shownTime = simpleDateFormatShow.format(orderTime);

            // With bypass_date_time "1", the shown time is the order time plus the store's
            // pickUpDelay for pickup or take-away, or plus deliveryDelay for delivery, both read
            // from the UserData singleton. Other types get no delay. For example, 13:05:00 with a
            // delay of "20" is shown as 13:25 in the display pattern. A delay that is not an
            // integer throws NumberFormatException, which this catch does not handle.
            if("1".equalsIgnoreCase(ordersResponseModel.bypass_date_time)){

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(orderTime);
                if(ordersResponseModel.order_type.equalsIgnoreCase(context.getString(R.string.pickup))
                   || ordersResponseModel.order_type.equalsIgnoreCase(context.getString(R.string.take_away))){
                    calendar.add(Calendar.MINUTE, Integer.parseInt(UserData.getInstance().getStoreResponseModel().pickUpDelay));
                }else if(ordersResponseModel.order_type.equalsIgnoreCase(context.getString(R.string.delivery))){
                    calendar.add(Calendar.MINUTE, Integer.parseInt(UserData.getInstance().getStoreResponseModel().deliveryDelay));
                }

                shownTime = simpleDateFormatShow.format(calendar.getTime());
            }
            // Only pickup, take-away and delivery rows write txtTime, and only delivery relabels
            // txtTimeText.
            if(ordersResponseModel.order_type.equalsIgnoreCase(context.getString(R.string.pickup))
               || ordersResponseModel.order_type.equalsIgnoreCase(context.getString(R.string.take_away))) {
                holder.txtTime.setText(simpleDateFormatDateShow.format(date) + " " + shownTime);
            }else if(ordersResponseModel.order_type.equalsIgnoreCase(context.getString(R.string.delivery))){
                holder.txtTimeText.setText(context.getString(R.string.delivery_time));
                holder.txtTime.setText(simpleDateFormatDateShow.format(date) + " " + shownTime);
            }
            // placed_time is parsed with the same pattern as time and shown after the placed date
            // in txtDate.
            Date placed_time = simpleDateFormat.parse(ordersResponseModel.placed_time);

            String placed = simpleDateFormatShow.format(placed_time);
            holder.txtDate.setText(simpleDateFormatDateShow.format(placedDate)  + " " + placed);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.txtId.setText(ordersResponseModel.order_number);
        holder.txtUserName.setText(ordersResponseModel.name_on_bell);
        // Only an exact, case-insensitive "Pending" selects the row and gets the first status
        // background and text colour; every other status gets the other pair. A null OrderStatus
        // throws here.
        if (ordersResponseModel.OrderStatus.equalsIgnoreCase("Pending")) {
            holder.topLayout.setSelected(true);
            holder.txtStatus.setBackgroundResource(R.drawable.curved_border_light_gray_white_bg);
            holder.txtStatus.setTextColor(ContextCompat.getColor(context, R.color.black));

        } else {
            holder.txtStatus.setTextColor(ContextCompat.getColor(context, R.color.order_status_727272));
            holder.txtStatus.setBackgroundResource(R.drawable.curved_border_light_gray_gray_bg);

        }

        // The listener captures this bind's holder, position and model and passes all three to
        // recyclerGesture.onRecyclerItemClick.
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerGesture.onRecyclerItemClick(holder,position,ordersResponseModel);
            }
        });


    }

    @Override
    public int getItemCount() {
        return ordersResponseModelsFilter.size();
    }


    @Override
    public Filter getFilter() {
        // One ReferenceFilter is created on first request and reused; the type and status it reads
        // live in the adapter's fields.
        if (referenceFilter == null) {
            referenceFilter = new ReferenceFilter();
        }
        return referenceFilter;
    }


    private class ReferenceFilter extends Filter {

        /**
         * Filter runs this on a worker thread and hands the result to publishResults on the main
         * thread. Matching always walks the full ordersResponseModels, so each pass starts from
         * all orders, not from the previous result.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                // The search text is trimmed and upper-cased, so " 12ab " becomes "12AB".
                // name_on_bell is upper-cased before matching, but order_id is matched as it
                // stands.
                String filterPattern = constraint.toString().trim().toUpperCase();
                ArrayList<OrdersResponseModel> filteredOrders = new ArrayList<>();
                for (final OrdersResponseModel order : ordersResponseModels) {
                    // As in binding, a null order_type becomes a single space, so contains cannot throw.
                    if (order.order_type == null) order.order_type = " ";
                    // A constraint of only spaces trims to empty here, so only the type and status
                    // fields filter the orders.
                    if(filterPattern.equalsIgnoreCase("")){
                        // With non-null fields there are four cases. If both are empty every order
                        // is kept. If only orderStatus is set, OrderStatus must contain it; if
                        // only orderType is set, order_type must contain it; if both are set, both
                        // must match. All tests are case-sensitive substring checks.
                        if( orderStatus != null && orderStatus.equalsIgnoreCase("") || orderType != null &&orderType.equalsIgnoreCase("")){

                            if( orderType != null &&orderType.equalsIgnoreCase("") && orderStatus != null && orderStatus.equalsIgnoreCase("")){
                                filteredOrders.add(order);
                            }else if(orderType != null &&orderType.equalsIgnoreCase("")){
                                if( order.OrderStatus.contains(orderStatus)){
                                    filteredOrders.add(order);
                                }
                                //filter with order status
                            }else if( orderStatus != null && orderStatus.equalsIgnoreCase("")){
                                if(order.order_type.contains(orderType)){
                                    filteredOrders.add(order);
                                }
                                // filter with order type
                            }
                        }
                       else {
                            if( order.OrderStatus.contains(orderStatus)
                                    && order.order_type.contains(orderType)){
                                filteredOrders.add(order);
                            }
                            // filter with order type and order status
                        }
                    }else {
                        // These are the same four cases, each also requiring order_id or the
                        // upper-cased name_on_bell to contain the pattern. For example, pattern
                        // "12" with orderStatus "Pending" and orderType "" keeps an order whose
                        // order_id is "1012" and whose OrderStatus is "Pending".
                        if( orderStatus != null && orderStatus.equalsIgnoreCase("") || orderType != null &&orderType.equalsIgnoreCase("")){

                            if( orderType != null &&orderType.equalsIgnoreCase("") && orderStatus != null && orderStatus.equalsIgnoreCase("")){
                                if(order.order_id.contains(filterPattern)
                                        || order.name_on_bell.toUpperCase().contains(filterPattern)){
                                    filteredOrders.add(order);
                                }
                            }else if(orderType != null &&orderType.equalsIgnoreCase("")){
                                if((order.order_id.contains(filterPattern)
                                        || order.name_on_bell.toUpperCase().contains(filterPattern))&&
                                        order.OrderStatus.contains(orderStatus)){
                                    filteredOrders.add(order);
                                }
                                //filter with order status
                            }else if( orderStatus != null && orderStatus.equalsIgnoreCase("")){
                                if((order.order_id.contains(filterPattern)
                                        || order.name_on_bell.toUpperCase().contains(filterPattern)) &&
                                        order.order_type.contains(orderType)){
                                    filteredOrders.add(order);
                                }
                                // filter with order type
                            }
                        }
                        else {
                            if((order.order_id.contains(filterPattern)
                                    || order.name_on_bell.toUpperCase().contains(filterPattern)) &&
                                    order.OrderStatus.contains(orderStatus)
                                    && order.order_type.contains(orderType)){

                                filteredOrders.add(order);
                            }
                            // filter with order type and order status
                        }

                    }
                }
                results.values = filteredOrders;
                results.count = filteredOrders.size();

                // Both fields are cleared after every filtering pass with a non-empty constraint,
                // so a caller sets them again before each such pass. An empty or null constraint
                // leaves them untouched.
                orderStatus=""; orderType="";

            } else {
                // An empty or null constraint publishes the full list object itself, ignoring
                // orderType and orderStatus.
                results.values = ordersResponseModels;
                results.count = ordersResponseModels.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced by the result, either a new filtered list or the full
            // list object, and every row is redrawn.
            ordersResponseModelsFilter = (ArrayList<OrdersResponseModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
