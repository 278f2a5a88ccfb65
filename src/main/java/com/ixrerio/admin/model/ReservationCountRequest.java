/*
 * Asks for the booking counts of one store for the month given as a string.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ReservationCountRequest {

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("month")
    public String month;
}
