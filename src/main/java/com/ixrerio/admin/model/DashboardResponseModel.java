/*
 * Dashboard reply: the BaseResult status plus today's counts, pending counts, feature flags,
 * notifications, currency and timestamps.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DashboardResponseModel extends BaseResult implements Serializable {
    /**
     * The Java name differs from the JSON key todaybookingRequest.
     */
    @SerializedName("todaybookingRequest")
    public int bookingRequest;

    @SerializedName("isReviewAllow")
    public boolean isReviewAllow;

    @SerializedName("isItemOffersAllow")
    public boolean isItemOffersAllow;

    @SerializedName("isOrderAllow")
    public boolean isOrderAllow;

    @SerializedName("Notifications")
    public NotificationsModel Notifications;

    @SerializedName("time_stamp")
    public String time_stamp;

    /**
     * Reads todayOrders, despite the Java name totalOrders.
     */
    @SerializedName("todayOrders")
    public int totalOrders;

    @SerializedName("preOrder")
    public int preOrder;

    @SerializedName("pendingBookings")
    public int pendingBookings;

    @SerializedName("pendingOrder")
    public int pendingOrder;

    @SerializedName("currency")
    public String currency;

    @SerializedName("isCouponAllow")
    public boolean isCouponAllow;

    @SerializedName("isBookingAllow")
    public boolean isBookingAllow;

    @SerializedName("isPromotionAllow")
    public boolean isPromotionAllow;

    @SerializedName("unreadorder")
    public boolean unreadorder;

    /**
     * The same permission flag StoreInfoFragment reads from the cached store model before allowing
     * updates.
     */
    @SerializedName("isConfigurationAllow")
    public boolean isConfigurationAllow;

    @SerializedName("current_date")
    public String currentDate;

}
