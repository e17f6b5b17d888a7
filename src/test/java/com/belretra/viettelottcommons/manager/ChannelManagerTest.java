/*
 * Loads channels and schedules through the ChannelManager singleton, then asks ApiClient directly
 * for one channel's day of schedules, with every request answered by a fresh BackendRule for each
 * test. The first test clears the manager before loading because its channel list and genre map
 * outlive a single test.
 */
package com.belretra.viettelottcommons.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.ApiClient;
import app.remote.BackendRule;
import app.remote.BackendRule.Answer;

/**
 * Channels and their schedules through ChannelManager and ApiClient against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelManagerTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void channelsAreGroupedByGenreAndEachHasItsScheduleOnAir() {
        ChannelManager manager = ChannelManager.getInstance();
        manager.clear();
        Answer<ChannelRes> channels = new Answer<>();
        manager.loadChannels(channels);
        // Three channels come back and are listed with ch-news first and ch-sport last, and the
        // genres map holds two channels under news.
        assertEquals(3, channels.ok().getTotal());
        ArrayList<ChannelProduct> list = manager.getChannelList();
        assertEquals("ch-news", list.get(0).getChannel().getId());
        assertEquals("ch-sport", list.get(2).getChannel().getId());
        assertEquals(2, manager.genres.get("news").size());

        Answer<ScheduleListRes> live = new Answer<>();
        manager.loadSchedules(live);
        assertEquals(3, live.ok().getData().size());
        long now = System.currentTimeMillis();
        Schedule onNews = manager.getCurrentSchedule("ch-news");
        // The window of the current schedule is half-open: the start is inclusive and the end is
        // exclusive.
        assertTrue(onNews.getStart() <= now && now < onNews.getEnd());
    }

    @Test
    public void aChannelsDayOfSchedulesComesInOrderAndAnUnknownChannelIsNotFound() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // start is today's local midnight, because every field below the hour was zeroed above.
        long start = day.getTimeInMillis();
        Answer<ScheduleListRes> schedules = new Answer<>();
        // The window ends 1 ms before the next midnight (86400000 ms is one day), so it covers
        // exactly that one day.
        ApiClient.getInstance().getSchedules("ch-news", start, start + 86400000L - 1, 50, schedules);
        ArrayList<Schedule> list = schedules.ok().getData();
        assertEquals(4, list.size());
        assertEquals(start, list.get(0).getStart());
        // Each schedule starts exactly where the previous one ends, so the day has no gaps or
        // overlaps.
        for (int i = 1; i < list.size(); i++) {
            assertEquals(list.get(i - 1).getEnd(), list.get(i).getStart());
        }

        Answer<ScheduleListRes> unknown = new Answer<>();
        ApiClient.getInstance().getSchedules("ch-none", start, start + 1000, 50, unknown);
        // An unknown channel id gets a 404 rather than an empty list.
        unknown.error(404);
    }
}
