/*
 * Reply to an order-detail call: the object under JSON key Order becomes an OrdersDetailModel.
 * toString delegates to that model's own full listing.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderDetailsResponseModel extends BaseResult implements Serializable
{

    @SerializedName("Order")
    public OrdersDetailModel ordersDetailModel;

    @Override
    public String toString() {
        return "OrderDetailsResponseModel{" +
                "ordersDetailModel=" + ordersDetailModel +
                '}';
    }
}
