/*
 * Request body for a delete call, identifying the store plus a coupon_id and an itemoffer_id.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class CouponDeleteRequest {
    @SerializedName("store_id")
    public int storeId;

    @SerializedName("coupon_id")
    public int couponId;

    @SerializedName("itemoffer_id")
    public int itemofferId;
}
