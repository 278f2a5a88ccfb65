/*
 * Names a store image by id together with a status flag; as a primitive boolean, status is always
 * sent, as false when unset.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class RemoveImageRequest {

    @SerializedName("store_id")
    public int storeId;

    @SerializedName("image_id")
    public int imageId;

    @SerializedName("status")
    public boolean status;
}
