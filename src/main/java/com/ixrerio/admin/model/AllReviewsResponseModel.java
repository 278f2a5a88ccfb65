/*
 * Review list reply: it inherits response and message from BaseResult and adds the review entries
 * and a count. toString joins both for logging.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AllReviewsResponseModel extends BaseResult implements Serializable {
    @SerializedName("review")
    public ArrayList<ReviewResponseModel> reviewResponseModels;

    @SerializedName("count")
    public int count;

    @Override
    public String toString() {
        return "AllReviewsResponseModel{" + "reviewResponseModels=" + reviewResponseModels + ", count=" + count + '}';
    }
}
