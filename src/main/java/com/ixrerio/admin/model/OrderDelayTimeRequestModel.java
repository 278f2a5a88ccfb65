/*
 * Request body that sets a delay on one order in a store, with an optional custom timestamp.
 * toString prints every field for logging.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class OrderDelayTimeRequestModel {

    @SerializedName("store_id")
    public int store_id;

    @SerializedName("order_id")
    public int order_id;

    @SerializedName("delayTime")
    public String delayTime;

    /**
     * Starts false, so a request sends false unless a caller sets it; a customTimeStamp left null
     * is then omitted by a default Gson, which skips null fields.
     */
    @SerializedName("isCustomTimeUse")
    public boolean isCustomTimeUse =false;

    @SerializedName("customTimeStamp")
    public String customTimeStamp;

    @Override
    public String toString() {
        return "OrderDelayTimeRequestModel{" +
                "store_id=" + store_id +
                ", order_id=" + order_id +
                ", delayTime='" + delayTime + '\'' +
                ", isCustomTimeUse=" + isCustomTimeUse +
                ", customTimeStamp='" + customTimeStamp + '\'' +
                '}';
    }
}
