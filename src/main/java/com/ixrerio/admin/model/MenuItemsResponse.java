/*
 * Reads the JSON array under the key Items as a list of MenuItemsModel, alongside the fields
 * inherited from BaseResult.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuItemsResponse extends BaseResult {

    @SerializedName("Items")
    public ArrayList<MenuItemsModel> menuItemsModels;

}
