/*
 * Changes one booking's status in a store; the ids go out as JSON numbers, and a default Gson
 * leaves out any of the three strings that is null.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ReservationUpdateRequest {

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("booking_id")
    public int bookingId;

    @SerializedName("booking_status_id")
    public int bookingStatusId;

    @SerializedName("special_request")
    public String specialRequest;

    @SerializedName("admin_comment")
    public String adminComment;

    @SerializedName("email")
    public String email;


}
