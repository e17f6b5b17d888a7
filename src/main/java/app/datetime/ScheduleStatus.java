package app.datetime;

import com.belretra.viettelottcommons.resource.Schedule;

import app.support.ServerClock;

/**
 * Where a schedule stands against the server clock: 0 while it is on air, 1 once it has ended (a
 * past programme, offered as catch-up), 2 before it starts.
 */
public class ScheduleStatus {

    public static final int ON_AIR = 0;
    public static final int PAST = 1;
    public static final int FUTURE = 2;

    public static int getStatus(Schedule schedule) {
        return getStatus(schedule, ServerClock.getInstance().currentServerMillis());
    }

    public static int getStatus(Schedule schedule, long now) {
        if (now < schedule.getStart()) return FUTURE;
        if (now < schedule.getEnd()) return ON_AIR;
        return PAST;
    }
}
