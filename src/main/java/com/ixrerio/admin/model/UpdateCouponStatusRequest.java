/*
 * Gson mapping used as the PUT body by both getUpdateCouponStatus and updateStatusExtednedOffer.
 * It carries both coupon_id and itemoffer_id, plus paging and date fields; unset ints go out as 0.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class UpdateCouponStatusRequest {
    @SerializedName("coupon_id")
    public int couponId;
    @SerializedName("status")
    public boolean status;
    @SerializedName("store_id")
    public int storeId;
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("page_number")
    public String page_number;
    @SerializedName("itemoffer_id")
    public int itemOfferId;
    @SerializedName("limit")
    public String limit;
}
