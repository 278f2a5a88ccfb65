/*
 * The Bookings JSON object is read as a map from string keys to string values, alongside the
 * fields from BaseResult.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ReservationCountResponse extends BaseResult implements Serializable {

    @SerializedName("Bookings")
    public Map<String, String> mReservationMap;

}
