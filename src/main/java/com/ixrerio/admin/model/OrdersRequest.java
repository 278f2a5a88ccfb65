/*
 * Filter for an order list: the store id as a number, then the date range, page_number, limit and
 * order_type as strings, each sent under its snake_case key.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class OrdersRequest {

    @SerializedName("store_id")
    public int store_id;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("end_date")
    public String end_date;

    @SerializedName("page_number")
    public String page_number;

    @SerializedName("limit")
    public String limit;

    @SerializedName("order_type")
    public String order_type;
}
