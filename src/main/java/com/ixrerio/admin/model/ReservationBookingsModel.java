/*
 * One table booking as Gson reads it, with every field a string except the isReplied flag. equals
 * treats two bookings as the same when their ids match ignoring case, so list lookups find an
 * updated copy of a booking.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReservationBookingsModel implements Serializable{
    @SerializedName("booking_id")
     public String bookingId;

    @SerializedName("name")
     public String name;

    @SerializedName("email")
     public String email;

    @SerializedName("number_person")
     public String numberPerson;

    @SerializedName("date")
     public String date;

    @SerializedName("time")
     public String time;

    @SerializedName("placed_date")
     public String placedDate;

    @SerializedName("placed_time")
     public String placedTime;

    @SerializedName("special_request")
     public String specialRequest;

    @SerializedName("admin_comment")
     public String adminComment;

    @SerializedName("booking_status")
     public String bookingStatus;

    @SerializedName("is_replied")
     public boolean isReplied;


    /**
     * Anything that is not a ReservationBookingsModel, null included, is unequal. This bookingId
     * must be non-null or the call throws NullPointerException, while a null bookingId on the
     * other side gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReservationBookingsModel)) {
            return false;
        }
        ReservationBookingsModel other = (ReservationBookingsModel) obj;
        return bookingId.equalsIgnoreCase(other.bookingId);
    }
}
