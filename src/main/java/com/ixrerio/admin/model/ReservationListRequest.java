/*
 * Paged booking query for one store over a date range; the page number and limit are strings, and
 * order_type is sent as well.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ReservationListRequest {

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("end_date")
    public String end_date;

    @SerializedName("page_number")
    public String pageNumber;

    @SerializedName("limit")
    public String limit;

    @SerializedName("order_type")
    public String order_type;
}
