/*
 * Coupon as returned by the server, including the users it was shared with under userlist. Unlike
 * AddCouponRequest, this class reads number_can_use, discount, discount_type and used_count as
 * Strings, so callers must parse them before doing arithmetic. The days and coupon_detail fields
 * are read as raw strings.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponsModel implements Serializable {
    @SerializedName("userlist")
    public ArrayList<UserList> userList;

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("coupon_code")
    public String couponCode;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("allow_time")
    public String allowTime;

    @SerializedName("number_can_use")
    public String numberCanUse;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("used_count")
    public String usedCount;

    @SerializedName("discount")
    public String discount;

    @SerializedName("discount_type")
    public String discountType;

    @SerializedName("image")
    public String image;

    @SerializedName("days")
    public String days;

    @SerializedName("coupon_detail")
    public String couponDetail;
}
