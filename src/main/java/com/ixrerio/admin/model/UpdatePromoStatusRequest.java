/*
 * Body for updatePromoStatus, naming the store and offer and the boolean status to set.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class UpdatePromoStatusRequest {
    @SerializedName("store_id")
    public int storeId;
    @SerializedName("offer_id")
    public int offerId;
    @SerializedName("status")
    public boolean status;
}
