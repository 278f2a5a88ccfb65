/*
 * Holds one promotional offer as Gson reads it: the item and size it covers, its date and time
 * window, its price, per-size details and a user list. Ids and flags are primitives, so missing
 * keys become 0 or false, while missing lists and strings stay null. Being Serializable, the offer
 * also needs UserList elements to be Serializable whenever that list holds any.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PromoOfferModel implements Serializable {
    /**
     * id and offer_id come from two separate keys, and both are kept.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("item_id")
    public int item_id;

    @SerializedName("item_name")
    public String item_name;

    @SerializedName("unit")
    public int unit;

    @SerializedName("offer_start_date")
    public String offer_start_date;

    @SerializedName("offer_end_date")
    public String offer_end_date;

    @SerializedName("offer_start_time")
    public String offer_start_time;

    @SerializedName("offer_end_time")
    public String offer_end_time;

    @SerializedName("is_active")
    public boolean is_active;

    @SerializedName("offer_id")
    public int offer_id;


    @SerializedName("OfferDetail")
    public ArrayList<OfferDetails> offerDetails;

    @SerializedName("size_id")
    public int size_id;

    @SerializedName("size_name")
    public String size_name;

    @SerializedName("offerprice")
    public double offerprice;

    @SerializedName("userlist")
    public ArrayList<UserList> userList;



    /**
     * The usage count arrives as a string from key offer_used_count.
     */
    @SerializedName("offer_used_count")
    public String offerUsedCount;

    @SerializedName("is_fixed_price")
    public boolean is_fixed_price;

    @SerializedName("description")
    public String description;

    /**
     * Two separate image strings, read from keys offerImage and image.
     */
    @SerializedName("offerImage")
    public String offerImage;

    @SerializedName("image")
    public String image;

    @SerializedName("is_time")
    public boolean is_time;



}
