/*
 * Gallery reply: the BaseResult status plus a count and the image list read from galleryImages.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GalleryResponseModel extends BaseResult {

    @SerializedName("count")
    public int count;

    @SerializedName("galleryImages")
    public ArrayList<GalleryModel> galleryModels;
}
