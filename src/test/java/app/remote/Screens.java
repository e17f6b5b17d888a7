package app.remote;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.constants.CacheCleaner;
import app.signup.MessageDialog;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test helper for screens against the backend stand-in (a BackendRule that also forgets the
 * channels the screens loaded): the main screen opened as the launcher leaves it (menus loaded),
 * waiting on the main looper for what a screen shows, and the text of the message dialog shown.
 */
public class Screens extends BackendRule {

    @Override
    protected void after() {
        ChannelManager.getInstance().clear();
        super.after();
    }

    /** NavigationActivity, started once the launcher's menu load is done. */
    public static NavigationActivity openMain() {
        return startMain().get();
    }

    /** The same, as its controller, for a test that closes it as the system would. */
    public static ActivityController<NavigationActivity> startMain() {
        BackendRule.Answer<Object> menus = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), menus);
        menus.ok();
        return Robolectric.buildActivity(NavigationActivity.class).setup();
    }

    /** The fragment of this type in the container, once its view is there. */
    public static <T extends Fragment> Callable<T> shown(FragmentManager fm, int containerId, Class<T> type) {
        return () -> {
            Fragment f = fm.findFragmentById(containerId);
            return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
        };
    }

    /** How long a test waits for what it awaits before it gives up: long enough for a loaded machine. */
    public static final long WAIT = 60000;

    /** What found gives once it gives something, the main looper run meanwhile (WAIT at most). */
    public static <T> T await(Callable<T> found) throws Exception {
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            T t = found.call();
            if (t != null) return t;
        }
        throw new AssertionError("not shown");
    }

    /** Once no call to the backend is on its way, for await. */
    public static Callable<Boolean> answered() {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) CacheCleaner.getRetrofitClient().getRetrofit().callFactory()).dispatcher();
        return () -> calls.runningCallsCount() == 0 ? true : null;
    }

    /** Lets a second pass a tap, as a user's next tap would (screens ignore double taps). */
    public static void pause() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The text of the message dialog shown in fm (its message and the line under its title), dismissed then. */
    public static String message(FragmentManager fm) throws Exception {
        DialogFragment shown = await(() -> (DialogFragment) fm.findFragmentByTag(MessageDialog.TAG));
        Dialog dialog = shown.getDialog();
        String text = (((TextView) dialog.findViewById(R.id.message)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.sub_message)).getText()).trim();
        shown.dismiss();
        ShadowLooper.idleMainLooper();
        return text;
    }
}
