/*
 * Summary row for one order in a list, read by Gson with every field as a string. Identity rests
 * on the order id alone: equals compares order_id ignoring case, so two rows for the same order
 * match even when their other fields differ. List operations such as contains, indexOf or remove
 * therefore find a refreshed copy of the same order.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrdersResponseModel implements Serializable
{

    @SerializedName("order_id")
    public String order_id;

    @SerializedName("order_number")
    public String order_number;

    @SerializedName("OrderStatus")
    public String OrderStatus;

    @SerializedName("order_type")
    public String order_type;

    @SerializedName("address")
    public String address;

    @SerializedName("time")
    public String time;

    @SerializedName("date")
    public String date;

    @SerializedName("total_amount")
    public String total_amount;

    @SerializedName("store_id")
    public String store_id;

    @SerializedName("store_name")
    public String store_name;

    /**
     * The key placed_date is read into order_placed.
     */
    @SerializedName("placed_date")
    public String order_placed;

    @SerializedName("is_read")
    public String is_read;

    @SerializedName("pickup_date")
    public String pickup_date;

    @SerializedName("is_pre_order")
    public String is_pre_order;

    @SerializedName("name_on_bell")
    public String name_on_bell;

    @SerializedName("city")
    public String city;

    @SerializedName("placed_time")
    public String placed_time;

    @SerializedName("bypass_date_time")
    public String bypass_date_time;




    /**
     * Anything that is not an OrdersResponseModel, null included, gives false. This object's
     * order_id must be non-null or the call throws NullPointerException, while a null
     * other.order_id just gives false. Example: ids A12 and a12 are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrdersResponseModel)) {
            return false;
        }
        OrdersResponseModel other = (OrdersResponseModel) obj;
        return order_id.equalsIgnoreCase(other.order_id);
    }
}
