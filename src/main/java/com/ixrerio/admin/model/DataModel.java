/*
 * Notification payload that can carry an Order object, a Reservation object, a notification_type
 * string and a message. Keys missing from the JSON leave their fields null.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataModel implements Serializable {

    @SerializedName("Order")
    public OrderNotificationModel orderNotificationModel;

    @SerializedName("Reservation")
    public ReservationBookingsModel reservationBookingsModel;

    @SerializedName("notification_type")
    public String notificationType;

    @SerializedName("message")
    public String message;
}
