/*
 * Adds a NotificationsModel, read from the Notifications key, to the fields inherited from
 * BaseResult.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class SettingResponseModel extends BaseResult {
    @SerializedName("Notifications")
    public NotificationsModel notifications;
}
