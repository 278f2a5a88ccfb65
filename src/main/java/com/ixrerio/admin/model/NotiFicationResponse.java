/*
 * Serializable envelope whose only content is the object under the JSON key data, read into a
 * DataModel.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotiFicationResponse implements Serializable {

    @SerializedName("data")
    public DataModel dataModel;
}
