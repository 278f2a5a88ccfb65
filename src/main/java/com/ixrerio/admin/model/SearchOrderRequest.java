/*
 * Gson field mapping for an order search whose JSON keys match, one for one, the query names that
 * getSearchedOrders sends. Unset int fields serialize as 0, and preOrder as false. Paging values
 * are carried as text.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class SearchOrderRequest {
    @SerializedName("order_statusid")
    public int orderStatusId;
    @SerializedName("order_type")
    public String orderType;
    @SerializedName("store_id")
    public int storeId;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("page_number")
    public String page_number;
    @SerializedName("limit")
    public String limit;
    @SerializedName("preorder")
    public boolean preOrder;
}
