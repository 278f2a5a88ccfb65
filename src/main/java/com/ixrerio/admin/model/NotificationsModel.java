/*
 * Holds one store's notification and ordering settings as they travel in JSON. When a key is
 * absent, Gson leaves the primitive flags false and the ids 0, while the two delay strings stay
 * null.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationsModel implements Serializable
{

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("order_notification")
    public boolean orderNotification;

    /**
     * The field name differs from its key: the JSON show_in_notification is held in
     * reservationsNotification.
     */
    @SerializedName("show_in_notification")
    public boolean reservationsNotification;

    @SerializedName("add_alarm")
    public boolean addAlarm;

    @SerializedName("sound")
    public boolean sound;

    @SerializedName("badge_app")
    public boolean badgeApp;

    @SerializedName("alarm_time_id")
    public int alarm_time_id;

    /**
     * Both delay values are strings rather than numbers, so whatever format the server sends is
     * kept unparsed.
     */
    @SerializedName("pickup_delay")
    public String pickup_delay;

    @SerializedName("delivery_delay")
    public String delivery_delay;

    @SerializedName("online_order_allow")
    public boolean online_order_allow;

}
