/*
 * Paging request for extended offers. isActive has no SerializedName, so Gson uses the field name
 * itself as its key.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ExtendedListRequest {
    @SerializedName("store_id")
    public String storeId;

    @SerializedName("page_number")
    public String page_number;

    public boolean isActive;
}
