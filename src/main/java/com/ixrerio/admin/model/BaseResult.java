/*
 * Status fields shared by reply models. StoreInfoFragment treats response 1 as success and
 * otherwise shows message to the user.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResult implements Serializable {

    @SerializedName("response")
    public int response;

    @SerializedName("message")
    public String message;
}
