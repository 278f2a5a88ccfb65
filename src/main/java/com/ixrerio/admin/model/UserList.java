/*
 * Gson mapping of one usage row: an item, a user, a description and a date, with counts held as
 * text.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserList implements Serializable {
	@SerializedName("itemName")
	public String itemName;
	@SerializedName("usedCount")
	public String usedCount;
	@SerializedName("userName")
	public String userName;
	@SerializedName("decription")
	public String decription;
	@SerializedName("userID")
	public String userID;
	@SerializedName("email")
	public String email;
	@SerializedName("date")
	public String date;
	/**
	 * These two fields have no annotation, so Gson's naming policy decides their keys; by default
	 * that policy uses the field names unchanged.
	 */
	public String extendedCount;
	public String offerCount;
}
