/*
 * Holds the login reply that Gson fills from JSON, on top of whatever BaseResult declares: the
 * user's profile, two token strings, three notification flags and the nested store object. Because
 * the class implements Serializable, Java serialization also writes storeResponseModel, which must
 * itself be Serializable whenever it is non-null.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResult extends BaseResult implements Serializable
{

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("lname")
    public String lname;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("country_code_id")
    public String country_code_id;


    @SerializedName("dateOfBirth")
    public String dateOfBirth;

    @SerializedName("token")
    public String token;

    @SerializedName("AuthToken")
    public String AuthToken;

    /**
     * The JSON key is_newsletter is read into is_news_check, and a missing key leaves the
     * primitive false; the two flags below behave the same way.
     */
    @SerializedName("is_newsletter")
    public boolean is_news_check;

    @SerializedName("is_smsnotification")
    public boolean is_sms_check;

    @SerializedName("is_emailnotification")
    public boolean is_email_check;

    @SerializedName("store")
    public StoreResponseModel storeResponseModel;

}
