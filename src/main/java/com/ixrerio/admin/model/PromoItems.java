/*
 * An id and item name pair, with the name read from key itemname.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class PromoItems
{

    @SerializedName("id")
    public String id;

    @SerializedName("itemname")
    public String itemName;
}
