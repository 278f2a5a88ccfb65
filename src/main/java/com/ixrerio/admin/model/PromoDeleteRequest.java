/*
 * Names the offer to delete by offer id within a store; both ids go out as JSON numbers.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class PromoDeleteRequest {

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("offer_id")
    public int offerId;
}
