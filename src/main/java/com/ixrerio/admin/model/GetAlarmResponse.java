/*
 * Reply carrying the alarm list under the capitalised key Alarm.
 */
package com.ixrerio.admin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAlarmResponse extends BaseResult {
    @SerializedName("Alarm")
    public ArrayList<AlarmModel> alarmModels;
}
