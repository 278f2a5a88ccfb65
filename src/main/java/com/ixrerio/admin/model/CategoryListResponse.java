/*
 * Reply carrying the category list under the capitalised key Category, along with the BaseResult
 * status.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryListResponse extends BaseResult {

    @SerializedName("Category")
    public ArrayList<CategoryModel> categoryList;
}
