/*
 * Gson field mapping for a reservation search whose keys match getSearchedReservation's query
 * names, apart from reservation_type, which only reservationForSingleDate sends.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class SearchReservationRequest {

    @SerializedName("booking_statusid")
    public int bookingStatusid;
    @SerializedName("booking_type")
    public String bookingType;
    @SerializedName("store_id")
    public int storeId;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("page_number")
    public String page_number;
    @SerializedName("limit")
    public String limit;
    @SerializedName("reservation_type")
    public String reservation_type;
    /**
     * A primitive, so it serializes as false when never set; it is never left out.
     */
    @SerializedName("isMonth")
    public boolean isMonth;

}
