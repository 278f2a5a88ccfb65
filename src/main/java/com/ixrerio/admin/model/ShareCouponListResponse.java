/*
 * Response for getShareCouponList: a page of Users under the Users key, plus a count held as text.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShareCouponListResponse extends BaseResult implements Serializable {
    @SerializedName("Users")
    public List<Users> mUsersList;
    @SerializedName("count")
    public String count;
}
