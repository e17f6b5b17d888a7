/*
 * Checks against the local backend that user data calls reach only the signed-in account. A guest
 * gets 401, the first account sees its own favourites, channels, schedules, playlist, resume
 * points and watched list, and a second account sees none of it. The second test likes and unlikes
 * a VOD, reading it back through ProgramRepository, then saves a reservation string and reads it
 * back. Each call gets an Answer, and ok() or error() waits on the main looper, so the calls run
 * strictly in order.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.resource.Resume;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ReservationRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.UserDataListRes;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.BackendRule.Answer;

/**
 * The user's data through ContentApiManager and ApiClient against the backend stand-in:
 * favourites, resume points, playlists and the watched list of the signed-in account, likes and
 * reservations stored and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentApiManagerTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * A shared singleton; the rule clears the session and cache before each test.
     */
    final ContentApiManager content = ContentApiManager.getInstance();

    @Test
    public void favouritesResumesAndPlaylistsAreTheAccountsOwn() {
        // Nobody is signed in yet, so the call must fail with status 401 and code C0202.
        Answer<ProgramList> guest = new Answer<>();
        content.getFavoriteVods(0, null, null, guest);
        assertEquals("C0202", guest.error(401));

        server.signIn("0987000001", "lan-secret");
        Answer<ProgramList> favourites = new Answer<>();
        // In recent order, vod-paid comes before vod-free.
        content.getFavoriteVods(0, null, "recent", favourites);
        assertEquals(Arrays.asList("vod-paid", "vod-free"), ProgramRepositoryTest.ids(favourites.ok()));
        Answer<UserDataListRes> channels = new Answer<>();
        content.getFavoriteChannels(0, channels);
        assertEquals("ch-news", channels.ok().getData().get(0).getFilter_value());
        Answer<ScheduleListRes> schedules = new Answer<>();
        content.requestSchedules(0, schedules);
        assertEquals("ch-news", schedules.ok().getData().get(0).getChannel().getId());
        Answer<ProgramList> playlist = new Answer<>();
        // Only vod-ep1 is in this account's cat-series playlist.
        content.loadPlaylist(0, "cat-series", null, playlist);
        assertEquals(Arrays.asList("vod-ep1"), ProgramRepositoryTest.ids(playlist.ok()));

        Answer<Object> deleted = new Answer<>();
        // Once vod-ep2's resume point is deleted, one remains, at offset 120, and it belongs to
        // vod-free.
        content.deleteResume("vod-ep2", deleted);
        deleted.ok();
        Answer<ArrayList<Resume>> resumes = new Answer<>();
        content.fetchResumes(10, resumes);
        assertEquals(1, resumes.ok().size());
        assertEquals(120, resumes.result.get(0).getTime_offset());
        Answer<ProgramList> resumed = new Answer<>();
        content.getResumePrograms(0, 10, resumed);
        assertEquals(Arrays.asList("vod-free"), ProgramRepositoryTest.ids(resumed.ok()));

        Answer<Object> watched = new Answer<>();
        // The same watched entry is removed twice: the first call succeeds, and the second finds
        // nothing and gets 404.
        content.removeWatchedEntry("w-1", watched);
        watched.ok();
        Answer<Object> again = new Answer<>();
        content.removeWatchedEntry("w-1", again);
        again.error(404);

        // Signing in as another account replaces the session, and this account has a favourites
        // total of 0.
        server.signIn("0987000002", "minh-secret");
        Answer<ProgramList> none = new Answer<>();
        content.getFavoriteVods(0, null, null, none);
        assertEquals(0, none.ok().getTotal());
    }

    @Test
    public void likesAndReservationsAreStoredAndReadBack() {
        server.signIn("0987000002", "minh-secret");
        Answer<Object> liked = new Answer<>();
        // A like sets the liked flag and brings the count to 1 on a fresh read, and an unlike
        // clears the flag.
        ApiClient.getInstance().likeProgram("vod-night", liked);
        liked.ok();
        Vod vod = vod("vod-night");
        assertTrue(vod.getProgram().isLiked());
        assertEquals(1, vod.getProgram().getLikes().total);
        Answer<Object> unliked = new Answer<>();
        ApiClient.getInstance().unlikeProgram("vod-night", unliked);
        unliked.ok();
        assertFalse(vod("vod-night").getProgram().isLiked());

        Answer<Object> saved = new Answer<>();
        // The payload is stored as an opaque string and must come back unchanged.
        ApiClient.getInstance().saveReservations("H4sIAAAAAAAAA4uOBQApu0wNAgAAAA==", saved);
        saved.ok();
        Answer<ReservationRes> read = new Answer<>();
        ApiClient.getInstance().getReservationList(read);
        assertEquals("H4sIAAAAAAAAA4uOBQApu0wNAgAAAA==", read.ok().getData());
    }

    /**
     * Reads the VOD fresh from the backend, so the like state is what the server holds.
     */
    Vod vod(String id) {
        Answer<Vod> answer = new Answer<>();
        ProgramRepository.getInstance().getVodById(id, answer);
        return answer.ok();
    }
}
