/*
 * Body for uploadImages: a list of image strings and the target store_id.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UploadPhotosRequest {
    @SerializedName("images")
    public ArrayList<String> images;
    @SerializedName("store_id")
    public int store_id;
}
