/*
 * Request body for sharing a coupon with users. The user_id list starts empty, so it is serialized
 * as an empty array when no ids are added.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CouponShareRequest {
    @SerializedName("store_id")
    public int storeId;

    @SerializedName("coupon_id")
    public int couponId;

    @SerializedName("user_id")
    public List<Integer> userIdList = new ArrayList<>();
}
