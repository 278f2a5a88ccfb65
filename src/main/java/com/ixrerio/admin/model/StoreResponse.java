/*
 * Response wrapper that adds the store details, read from the store key, to BaseResult.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreResponse extends BaseResult implements Serializable {
    @SerializedName("store")
    public StoreResponseModel storeResponseModel;
}
