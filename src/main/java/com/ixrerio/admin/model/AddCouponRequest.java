/*
 * Request body for adding a coupon, serialized by Gson using the snake_case keys below. The
 * discount is sent as a double and the type as an int, while dates, times and allow_time are sent
 * as plain strings.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class AddCouponRequest {
    /**
     * The Java field id is sent under the key coupon_id.
     */
    @SerializedName("coupon_id")
    public int id;

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("name")
    public String name;

    @SerializedName("discount")
    public double discount;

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

    @SerializedName("discount_type")
    public int discountType;

    @SerializedName("promotional_message")
    public String promotionalMessage;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("number_can_use")
    public int numberCanUse;

    /**
     * Defaults to an empty string instead of null, so Gson, which skips null fields by default,
     * still writes the days key.
     */
    @SerializedName("days")
    public String days = "";

    @SerializedName("image")
    public String image;

}
