/*
 * Reply listing the stores under stores, each parsed as a StoreResponseModel, along with the
 * BaseResult status.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationResponseModel extends BaseResult implements Serializable {

    @SerializedName("stores")
    public ArrayList<StoreResponseModel> storeResponseModels;

}
