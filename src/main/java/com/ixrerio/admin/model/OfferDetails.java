/*
 * One size-specific line of an offer as Gson reads it; the key offered_id is read into the field
 * named id, and discountAmt arrives as a double.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfferDetails implements Serializable {
    @SerializedName("size_id")
    public int size_id;

    @SerializedName("size_name")
    public String size_name;

    @SerializedName("item_name")
    public String item_name;

    @SerializedName("item_id")
    public int item_id;

    @SerializedName("offered_id")
    public int id;

    @SerializedName("discountAmt")
    public double discountAmt;
}
