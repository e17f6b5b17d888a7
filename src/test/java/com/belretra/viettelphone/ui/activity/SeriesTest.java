package com.belretra.viettelphone.ui.activity;

import static com.belretra.viettelphone.ui.activity.NavigationVodTest.await;
import static com.belretra.viettelphone.ui.activity.NavigationVodTest.find;
import static com.belretra.viettelphone.ui.activity.NavigationVodTest.idle;
import static com.belretra.viettelphone.ui.activity.NavigationVodTest.playing;
import static com.belretra.viettelphone.ui.activity.NavigationVodTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.dialog.SeriesExitFragment;
import com.belretra.viettelphone.playback.fragment.component.EpisodeBarFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.playback2.VodPlaybackFragment;
import app.player.playback.VodControllerFragment;
import app.remote.BackendRule;

/**
 * A series from the Films tab's Series tab: its episodes, an episode tapped in the list plays, and
 * at its end the next-episode countdown plays the next one; the player's episode bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    @Rule
    public BackendRule rule = new BackendRule();

    @Test
    public void anEpisodeTappedPlaysAndItsEndCountsDownToTheNext() throws Exception {
        NavigationActivity activity = series("Harbour Lights 2");
        VodPlaybackFragment page = await(() -> (VodPlaybackFragment) find(activity, VodPlaybackFragment.class));
        NavigationVodTest.<View>await(() -> page.getView().findViewById(R.id.layoutEpisodeHeader)).performClick();
        EpisodeSeriesFragment episodes = await(() -> {
            Fragment f = find(activity, EpisodeSeriesFragment.class);
            return f != null && f.isVisible() && texts(f.getView()).contains("Harbour Lights 2") ? (EpisodeSeriesFragment) f : null;
        });
        playing(activity);

        // the first episode's row
        RecyclerView list = episodes.getView().findViewById(R.id.recycle_episode);
        list.scrollToPosition(0);
        idle(0);
        assertTrue(texts(list).contains("Harbour Lights 1"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PlayBackFragment player = await(() -> {
            PlayBackFragment p = playing(activity);
            return p.getVodInfo().getId().equals("vod-ep1") ? p : null;
        });
        // at the episode's end the countdown runs out and the next episode plays
        await(() -> {
            idle(1000);
            return player.isPlaying() && player.getVodInfo().getId().equals("vod-ep2") ? true : null;
        });
        SeriesExitFragment countdown = player.seriesExitFragment;
        // it was shown and counted down (from 5 s)
        assertEquals(View.VISIBLE, countdown.rootView.getVisibility());
        assertTrue(countdown.countdownText.getText().toString().matches("[0-4]"));
    }

    /** The player's episode bar (its button shows in landscape): an episode tapped there plays. */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeThePlayersEpisodeBarPlaysTheEpisodeTapped() throws Exception {
        PlayBackFragment player = playing(series("Harbour Lights 1"));
        episodeBar(player).itemView.performClick();
        await(() -> {
            idle(100);
            return player.isPlaying() && player.getVodInfo().getId().equals("vod-ep2") ? true : null;
        });
    }

    /** A heart in the player's episode bar adds the episode to the favourites, a second tap removes it; the heart shows which. */
    @Test
    @Config(qualifiers = "land")
    public void theEpisodeBarsHeartAddsAndRemovesTheFavourite() throws Exception {
        RecyclerView list = (RecyclerView) episodeBar(playing(series("Harbour Lights 1"))).itemView.getParent();
        assertEquals(R.drawable.icon_playlist, heartIcon(list));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imvFav).performClick();
        await(() -> favourites().contains("vod-ep2") && heartIcon(list) == R.drawable.icon_playlist_f ? true : null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imvFav).performClick();
        await(() -> favourites().equals("[\"vod-free\",\"vod-paid\"]") && heartIcon(list) == R.drawable.icon_playlist ? true : null);
    }

    /** The image the second episode's heart shows, once the list is laid out. */
    static int heartIcon(RecyclerView list) {
        idle(0);
        ImageView heart = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imvFav);
        return Shadows.shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    String favourites() {
        return rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("favorite_vods").toString();
    }

    /** The player's episode bar opened from its button (shown in landscape): the second episode's row. */
    static RecyclerView.ViewHolder episodeBar(PlayBackFragment player) throws Exception {
        VodControllerFragment controller = player.getVodController();
        View button = await(() -> controller.titleBarFragment != null && controller.titleBarFragment.episodeListButton != null
                ? controller.titleBarFragment.episodeListButton : null);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        EpisodeBarFragment bar = await(() -> controller.episodeBarFragment.isAdded() && controller.episodeBarFragment.getView() != null
                ? controller.episodeBarFragment : null);
        RecyclerView list = bar.getView().findViewById(R.id.list);
        idle(600);
        list.scrollToPosition(1);
        idle(0);
        assertTrue(texts(list).contains("Harbour Lights 2"));
        return list.findViewHolderForAdapterPosition(1);
    }

    /** The main screen signed in, the Films tab's Series tab, the episode of that title tapped. */
    NavigationActivity series(String title) throws Exception {
        // the episodes play 60 s, the ads 5 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("/vod-") ? 60000 : 5000, 0));
        NavigationVodTest films = new NavigationVodTest();
        NavigationActivity activity = films.activity = NavigationVodTest.open(rule, true);
        NavigationVodTest.giveSurfaces(activity);
        NavigationVodTest.tap(films.filmsTab("Series"), title);
        return activity;
    }
}
