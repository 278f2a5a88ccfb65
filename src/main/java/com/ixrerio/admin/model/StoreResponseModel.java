/*
 * Gson mapping of one store's details. getStoreInfo returns it inside StoreResponse, and
 * updateStoreInfo sends it back as the body, so every field here round-trips through both calls.
 * UserData can also hold one instance. It is Serializable, so it can be passed as a serialized
 * object.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreResponseModel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("store_id")
    public int store_id;
    @SerializedName("merchant_id")
    public String merchantId;
    @SerializedName("store_logo")
    public String storeLogo;
    @SerializedName("store_name")
    public String storeName;
    @SerializedName("address")
    public String address;
    @SerializedName("city")
    public String city;
    @SerializedName("state")
    public String state;
    @SerializedName("zipcode")
    public String zipcode;
    @SerializedName("phone")
    public String phone;
    @SerializedName("notification_email")
    public String notificationEmail;
    /**
     * Both delays are kept as strings, exactly as the server's JSON gives them; nothing here
     * parses them.
     */
    @SerializedName("pick_up_delay")
    public String pickUpDelay;
    @SerializedName("delivery_delay")
    public String deliveryDelay;
    @SerializedName("display_fax")
    public String displayFax;
    /**
     * Primitive flags default to false when a key is missing from the response, and they are
     * always written on update.
     */
    @SerializedName("isConfigurationAllow")
    public boolean isConfigurationAllow;
    @SerializedName("isOrderAllow")
    public boolean isOrderAllow;
    @SerializedName("isReviewAllow")
    public boolean isReviewAllow;
    @SerializedName("isBookingAllow")
    public boolean isBookingAllow;
    @SerializedName("isPromotionAllow")
    public boolean isPromotionAllow;
    @SerializedName("isCouponAllow")
    public boolean isCouponAllow;
    @SerializedName("isItemOffersAllow")
    public boolean isItemOffersAllow;
}
