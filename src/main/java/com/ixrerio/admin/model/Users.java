/*
 * Gson mapping of one user entry, as listed by ShareCouponListResponse.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Users implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    /**
     * Not annotated, so it is read and written under its own field name; it stays false when the
     * JSON lacks it.
     */
    public boolean isChecked;
}
