package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import account.fragment.AccountFragment;
import app.catchup.schedule.CatchupFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.home.ui.AuthenFlowFragment;
import app.home.ui.HomeAutoPlayFragment;
import app.home.ui.MenuVodTabFragment;
import app.remote.Screens;
import app.ui.browse.notify.NotifyFragment;

/**
 * The main screen's shell, as a user taps it: a tab tapped over the TV tab's player closes the
 * player, also once it has stopped or while its stream opens, and over a guest's channel list and
 * sign-in screen; a tab opens after a Films More row; an account page whose account answers once
 * the main screen has closed builds nothing; Back closes the sign-in screen; the bottom bar is
 * there after the notifications and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Rule
    public Screens rule = new Screens();
    NavigationActivity activity;

    @Test
    public void aTabTappedOverTheTvPlayerClosesIt() throws Exception {
        rule.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.await(() -> ChannelManager.getInstance().getCurrentChannel());
        for (String tab : new String[] {"Films", "Home"}) {
            tap("TV");
            playing(fm);
            tap(tab);
            Screens.await(() -> fm.findFragmentById(R.id.overlayFrame) == null ? true : null);
        }
        Screens.await(Screens.shown(fm, R.id.contentsFrame, HomeAutoPlayFragment.class));
        // back from Films to Home: the bar marks Home by its colours, Films keeps no indicator
        tap("Films");
        Screens.await(Screens.shown(fm, R.id.contentsFrame, MenuVodTabFragment.class));
        Screens.pause();
        activity.onBackPressed();
        Screens.await(Screens.shown(fm, R.id.contentsFrame, HomeAutoPlayFragment.class));
        assertEquals(0, activity.bottomTabs.getTabSelectedIndicator().getBounds().height());
    }

    @Test
    public void aTabTappedOverAStoppedOrOpeningTvPlayerClosesIt() throws Exception {
        rule.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.await(() -> ChannelManager.getInstance().getCurrentChannel());
        // stopped once, as its stream's end, a trial's end or the K+ check stop it
        tap("TV");
        playing(fm).stopPlayback();
        tap("Films");
        Screens.await(() -> fm.findFragmentById(R.id.overlayFrame) == null ? true : null);
        // still opening its stream: the prepare, done only after the tap, finds no surface and
        // stops the source it opened
        tap("TV");
        PlayBackFragment player = playing(fm);
        tap("Home");
        player.getVideoPlayback().setOnCompleteListener(null);
        Screens.await(() -> fm.findFragmentById(R.id.overlayFrame) == null ? true : null);
    }

    /** The TV tab's player, once News 24's stream is given. */
    PlayBackFragment playing(FragmentManager fm) throws Exception {
        ChannelPlaybackFragment tv = Screens.await(Screens.shown(fm, R.id.overlayFrame, ChannelPlaybackFragment.class));
        return Screens.await(() -> tv.playbackFragment != null && tv.playbackFragment.getPlaybackUrl() != null ? tv.playbackFragment : null);
    }

    @Test
    public void backClosesAGuestsSignInScreen() throws Exception {
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        tap("Account");
        Screens.await(Screens.shown(fm, R.id.authenFrame, AuthenFlowFragment.class));
        Screens.pause();
        activity.onBackPressed();
        Screens.await(() -> fm.findFragmentById(R.id.authenFrame) == null ? true : null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTabOpensOverAGuestsChannelListAndSignInScreen() throws Exception {
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        // once the channels have come
        Screens.await(() -> ChannelManager.getInstance().getCurrentChannel());
        tap("TV");
        Screens.await(Screens.shown(fm, R.id.overlayFrame, ChannelPlaybackFragment.class));
        tap("Films");
        Screens.await(() -> fm.findFragmentById(R.id.overlayFrame) == null ? true : null);
        tap("Account");
        Screens.await(Screens.shown(fm, R.id.authenFrame, AuthenFlowFragment.class));
        tap("Home");
        Screens.await(() -> fm.findFragmentById(R.id.authenFrame) == null ? true : null);
        Screens.await(Screens.shown(fm, R.id.contentsFrame, HomeAutoPlayFragment.class));
    }

    @Test
    public void aTabOpensAfterTheFilmsMoreCatchUpRow() throws Exception {
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        View catchUp = HomeBrowseTest.filmsMoreRowTitle(activity, "menu-catchup");
        Screens.pause();
        catchUp.performClick();
        Screens.await(Screens.shown(fm, R.id.contentsFrame, CatchupFragment.class));
        tap("Home");
        Screens.await(Screens.shown(fm, R.id.contentsFrame, HomeAutoPlayFragment.class));
    }

    @Test
    public void anAccountAnsweredAfterTheMainScreenClosedBuildsNoPage() throws Exception {
        rule.signIn("0987000001", "lan-secret");
        ActivityController<NavigationActivity> screen = Screens.startMain();
        activity = screen.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        View account = HomeBrowseTest.filmsMoreRowTitle(activity, "menu-account");
        Screens.await(Screens.answered());
        // the account's answer comes once the system has closed the main screen
        CountDownLatch closed = new CountDownLatch(1);
        rule.answerAfter("/api1/users/me", closed);
        Screens.pause();
        account.performClick();
        AccountFragment page = Screens.await(Screens.shown(fm, R.id.contentsFrame, AccountFragment.class));
        screen.pause().stop().destroy();
        closed.countDown();
        Screens.await(Screens.answered());
        Screens.pause();
        assertNull(page.viewPager);
    }

    @Test
    public void theBottomBarIsThereAfterTheNotificationsAndTheProfile() throws Exception {
        rule.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.pause();
        activity.findViewById(R.id.layoutNotify).performClick();
        Screens.await(Screens.shown(fm, R.id.frameNotifyFragment, NotifyFragment.class));
        back(R.id.frameNotifyFragment);
        assertEquals(View.VISIBLE, activity.bottomTabs.getVisibility());

        Screens.pause();
        activity.findViewById(R.id.btnMyContent).performClick();
        Screens.await(() -> activity.getProfileFragment());
        back(R.id.frame_setting_functions);
        back(R.id.profileFragment);
        assertEquals(View.VISIBLE, activity.bottomTabs.getVisibility());
    }

    /** Taps the bottom bar's tab of that name, a second after the last tap. */
    void tap(String name) {
        Screens.pause();
        NavigationVodTest.tab(activity.bottomTabs, name).view.performClick();
    }

    /** Presses Back until the frame is empty. */
    void back(int frame) throws Exception {
        Screens.await(() -> {
            if (activity.getSupportFragmentManager().findFragmentById(frame) == null) return true;
            Screens.pause();
            activity.onBackPressed();
            return null;
        });
    }
}
