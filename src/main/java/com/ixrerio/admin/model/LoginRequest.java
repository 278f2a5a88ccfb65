/*
 * Holds the login form that Gson turns into JSON, writing each field under the snake_case key in
 * its annotation. toString prints every field in quotes, and a null field prints as null.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

    @SerializedName("device_type")
    public String deviceType;

    @SerializedName("device_token")
    public String deviceToken;

    /**
     * The Java name storeurl differs from its JSON key store_url, so renaming the field does not
     * change what is sent.
     */
    @SerializedName("store_url")
    public String storeurl;

    @Override
    public String toString() {
        return "LoginRequest{" +
                "email:'" + email + '\'' +
                ", password:'" + password + '\'' +
                ", deviceType:'" + deviceType + '\'' +
                ", deviceToken:'" + deviceToken + '\'' +
                ", storeurl:'" + storeurl + '\'' +
                '}';
    }
}
