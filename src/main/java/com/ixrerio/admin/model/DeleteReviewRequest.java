/*
 * Request body identifying one review of a store to delete.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class DeleteReviewRequest {
    @SerializedName("store_id")
    public int storeId;

    @SerializedName("review_id")
    public int reviewId;
}
