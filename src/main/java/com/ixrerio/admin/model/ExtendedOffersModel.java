/*
 * Item offer as returned by the server, tying a store to a category and an item for a date range
 * along with the users it was shared with. Both id and itemoffer_id are read separately. The usage
 * count is read as a String, while the unit counter is an int.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExtendedOffersModel implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("itemoffer_id")
    public int itemOfferId;

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("category_id")
    public int categoryId;

    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("item_id")
    public int itemId;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("item_used_count")
    public String itemUsedCount;

    @SerializedName("extended_detail")
    public String extended_detail;

    @SerializedName("unit_counter")
    public int unitCounter;

    @SerializedName("userlist")
    public ArrayList<UserList> userList;
}
