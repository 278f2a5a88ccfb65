/*
 * A page of order summaries under the JSON key Order, plus count kept as the string sent, on top
 * of the BaseResult fields.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListResponse extends BaseResult implements Serializable
{

    @SerializedName("Order")
    public ArrayList<OrdersResponseModel> orderListResponses;

    @SerializedName("count")
    public String count;

}
