/*
 * A page of bookings from key Bookings and a count string, on top of BaseResult; the list is null
 * when the key is absent.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReservationResponse extends BaseResult implements Serializable {

    @SerializedName("Bookings")
    public List<ReservationBookingsModel> mBookingses;

    @SerializedName("count")
    public String count;

}
