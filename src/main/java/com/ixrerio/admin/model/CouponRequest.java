/*
 * Request body for listing coupons for a store, with a date range, page number, limit and isActive
 * filter. Paging and filter values are all sent as strings.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class CouponRequest {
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

    @SerializedName("isActive")
    public String isActive;
}
