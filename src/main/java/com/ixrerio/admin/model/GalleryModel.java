/*
 * Gallery image entry whose equals compares ids ignoring case, so "AB1" equals "ab1". It returns
 * false whenever either id is null or the other object is not a GalleryModel.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class GalleryModel {
    @SerializedName("id")
    public String id;

    @SerializedName("image")
    public String image;

    @SerializedName("status")
    public String status;

    @SerializedName("activeStatus")
    public boolean activeStatus;

    @Override
    public boolean equals(Object o) {
        if (o instanceof GalleryModel) {
            GalleryModel other = (GalleryModel) o;
            if (other.id != null && id != null) {
                return id.equalsIgnoreCase(other.id);
            }
        }

        return false;
    }

}
