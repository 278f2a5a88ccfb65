/*
 * Describes one menu item as Gson reads it, with its available sizes held as a nested list.
 * toString returns only the item name, so converting the object to a string shows no ids.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuItemsModel
{

    @SerializedName("item_id")
    public int itemId;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("offerSize")
    public int sizeId;

    @SerializedName("Size")
    public ArrayList<SizeModel> sizeModels;

    /**
     * price and isSelected have no annotation, so a default Gson maps them by their field names;
     * they stay 0.0 and false when the JSON lacks them.
     */
    public double price;
    public boolean isSelected;


    @Override
    public String toString() {
        return itemName;
    }

    /**
     * One size option of the item; toString returns only sizeName.
     */
    public class SizeModel
    {
        @SerializedName("size_id")
        public int sizeId;

        @SerializedName("size_name")
        public String sizeName;

        @Override
        public String toString() {
            return sizeName;
        }
    }
}
