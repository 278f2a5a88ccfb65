/*
 * Payload of a new-order notification, kept Serializable. Every field is text, the ids included,
 * so store_id and order_id must be parsed before any numeric use.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderNotificationModel implements Serializable {

    @SerializedName("store_id")
    public String store_id;

    @SerializedName("order_id")
    public String order_id;

    @SerializedName("order_message")
    public String order_message;

    @SerializedName("customer_name")
    public String customer_name;

    @SerializedName("order_type")
    public String order_type;

    @SerializedName("Order_timing")
    public String Order_timing;
}
