/*
 * Picks out an order by store, order and status id, all sent as JSON numbers; an int left unset
 * goes out as 0 instead of being omitted. toString prints all three.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class OrderDetailRequest {
    @SerializedName("store_id")
    public int store_id;

    @SerializedName("order_id")
    public int order_id;

    @SerializedName("order_status_id")
    public int order_status_id;

    @Override
    public String toString() {
        return "OrderDetailRequest{" +
                "store_id=" + store_id +
                ", order_id=" + order_id +
                ", order_status_id=" + order_status_id +
                '}';
    }
}
