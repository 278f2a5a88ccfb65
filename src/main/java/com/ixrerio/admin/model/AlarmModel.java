/*
 * Alarm entry from the server; toString returns only alarmTime, so anything that prints the object
 * shows that string.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

public class AlarmModel {

    @SerializedName("id")
    public int id;

    @SerializedName("alarm_time")
    public String alarmTime;

    @Override
    public String toString() {
        return alarmTime;
    }
}
