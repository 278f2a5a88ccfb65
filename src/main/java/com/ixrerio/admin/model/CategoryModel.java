/*
 * Category with its menu items, read by Gson from keys spelled catgory_id and catgory_name. Both
 * toString methods return only the name, so printing a category or item shows its display text.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryModel {

    @SerializedName("catgory_id")
    public int catgoryId;

    @SerializedName("catgory_name")
    public String catgoryName;

    @SerializedName("item")
    public ArrayList<MenuItem> menuItems;

    @Override
    public String toString() {
        return catgoryName;
    }

    /**
     * Non-static inner class holding one item's id and name.
     */
    public class MenuItem {

        @SerializedName("item_id")
        public int itemId;

        @SerializedName("item_name")
        public String itemName;

        @Override
        public String toString() {
            return itemName;
        }
    }
}
