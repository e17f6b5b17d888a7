/*
 * Pairs a total with a list of schedules; data starts null, so check it before iterating.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Schedule;

import java.util.ArrayList;

public class ScheduleListRes {

    public int total = 0;
    public ArrayList<Schedule> data = null;

    public ArrayList<Schedule> getData() {
        return data;
    }
}
