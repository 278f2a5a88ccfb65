/*
 * Request body naming a store and a type string for the dashboard call.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class DashboardRequestModel {

    @SerializedName("store_id")
    public int store_id;

    @SerializedName("type")
    public String type;

}
