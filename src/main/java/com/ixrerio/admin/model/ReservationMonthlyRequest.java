/*
 * Carries the same store, date range and paging fields as the booking list request, but has no
 * order_type field, so that key is never sent.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ReservationMonthlyRequest {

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
}
