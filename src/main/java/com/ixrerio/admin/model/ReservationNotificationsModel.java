/*
 * Payload of a booking notification, kept Serializable: the booking id and the special request,
 * both strings.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReservationNotificationsModel implements Serializable
{
    @SerializedName("booking_id")
    public String booking_id;

    @SerializedName("special_request")
    public String special_request;

}
