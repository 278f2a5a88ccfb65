/*
 * Callback that hands back the chosen time as a Calendar.
 */
package com.ixrerio.admin.interfaces;

import java.util.Calendar;

public interface TimeSetListener {
    void onTimeSet(Calendar cal);
}
