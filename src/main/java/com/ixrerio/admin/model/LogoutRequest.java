/*
 * Logout request body: the store id as a JSON number and the device token as a string.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("device_token")
    public String deviceToken;

}
