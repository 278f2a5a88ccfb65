/*
 * Review query for one store: date range, paging, keyword and a review_rating filter, all strings
 * except the store id; a default Gson skips any string left null.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class ReviewSearchRequest {

    @SerializedName("store_id")
    public int store_id;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("end_date")
    public String end_date;

    @SerializedName("page_number")
    public String page_number;

    @SerializedName("limit")
    public String limit;

    @SerializedName("keyword")
    public String keyword;

    @SerializedName("review_rating")
    public String review_rating;
}
