/*
 * Holds one customer review as Gson reads it: rating, comment, author, item, store and order, with
 * attached images as a list of strings. Every scalar is a string, the rating included, so sorting
 * or averaging needs parsing first. toString lists every field, and equals defines identity by
 * review id alone.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewResponseModel implements Serializable {

    @SerializedName("review_id")
    public String reviewId;

    @SerializedName("review_rating")
    public String reviewRating;

    @SerializedName("review_comment")
    public String reviewComment;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("item_name")
    public String itemName;

    @SerializedName("created")
    public String created;

    @SerializedName("store_id")
    public String storeId;

    @SerializedName("store_name")
    public String storeName;

    /**
     * The image list from key image: null when the key is absent, empty when the JSON array is
     * empty.
     */
    @SerializedName("image")
    public ArrayList<String> images;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("order_number")
    public String orderNumber;

    @Override
    public String toString() {
        return "ReviewResponseModel{" +
                "reviewId='" + reviewId + '\'' +
                ", reviewRating='" + reviewRating + '\'' +
                ", reviewComment='" + reviewComment + '\'' +
                ", userName='" + userName + '\'' +
                ", itemName='" + itemName + '\'' +
                ", created='" + created + '\'' +
                ", storeId='" + storeId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", images=" + images +
                ", orderId='" + orderId + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                '}';
    }

    /**
     * Anything that is not a ReviewResponseModel, null included, is unequal; otherwise ids are
     * compared ignoring case, so R7 and r7 match. A null reviewId on this object throws
     * NullPointerException, while a null on the other side gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReviewResponseModel)) {
            return false;
        }
        ReviewResponseModel reviewResponseModel = (ReviewResponseModel) obj;
        return reviewId.equalsIgnoreCase(reviewResponseModel.reviewId);
    }
}
