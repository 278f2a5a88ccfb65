/*
 * Gson field mapping for a paged user-list query by date range. Its keys match the query names of
 * getShareCouponList.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ShareCouponListRequest {
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("page_number")
    public String pageNumber;
    @SerializedName("limit")
    public String limit;
    @SerializedName("store_id")
    public int storeId;
}
