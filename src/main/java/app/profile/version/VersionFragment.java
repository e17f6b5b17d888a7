/*
 * Shows the version screen: the installed version name with build suffixes, an optional app bar,
 * and a QA block with a fixed build string shown only while SplashActivity.isLaunching is set. It
 * also has a device UUID row that repeated taps on the logo reveal. Views are bound in initViews
 * from onActivityCreated, using the rootView inflated in onCreateView. The back button leaves
 * through the activity, and the update button opens the app's store page. isLatestVersion compares
 * the installed version with a remotely configured one, segment by segment.
 */
package app.profile.version;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.remote.PlatformConfig;
import app.log.Logger;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

public class VersionFragment extends ProfileBaseFragment implements View.OnClickListener{
    public static final String SIMPLE_NAME = VersionFragment.class.getSimpleName();
    public static final String CLASS_NAME = VersionFragment.class.getName();
    public final String buildVersion = "2016-09-05-000";

    public View rootView;
    public ImageView logoView;
    public TextView settingVersionText;

    /**
     * Read only in updateAppBar during onActivityCreated, so it must be set before then to take
     * effect.
     */
    public boolean showAppBar;

    /**
     * tapCount and lastTapTime carry the logo tap run between clicks.
     */
    public int tapCount;
    public long lastTapTime;
    public TextView deviceUuidText;
    public TextView deviceUuidTitle;
    public LinearLayout deviceUuidLayout;

    private void initViews(View currentView) {
        updateAppBar(currentView);

        TextView currentVersionText = currentView.findViewById(R.id.currentVersionTxt);
        deviceUuidText = currentView.findViewById(R.id.deviceUUID);
        deviceUuidTitle = currentView.findViewById(R.id.deviceUUIDTitle);
        deviceUuidLayout = currentView.findViewById(R.id.layoutDeviceUUID);
        logoView = currentView.findViewById(R.id.icon_logo);

        currentView.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);

        String deviceUuidStr = AppConfig.deviceUuid;
        Logger.createDefault().debug("deviceUUIDStr: " + deviceUuidStr);
        deviceUuidText.setText(deviceUuidStr);

        currentVersionText.setText(getVersionText());

        Button updateButton = currentView.findViewById(R.id.btnUpdate);
        final LinearLayout qaLayout = currentView.findViewById(R.id.qaVersion);
        TextView playerVersion = currentView.findViewById(R.id.playerVersion);
        if (SplashActivity.isLaunching) {
            qaLayout.setVisibility(View.VISIBLE);
            playerVersion.setText(buildVersion);
        } else {
            qaLayout.setVisibility(View.GONE);
        }

        updateButton.setText(getString(R.string.btnUpdate));
        updateButton.setEnabled(true);

        updateButton.setOnClickListener(this);

        // Reveals the device UUID after several quick taps on the logo
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the UUID row is visible, further taps do nothing.
                if (deviceUuidLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                long now = System.currentTimeMillis();
                // lastTapTime changes only on a reset, so the 2000 ms window counts from the first
                // tap of a run. Example: taps at 0, 300, 600, 900 and 1200 ms reset the run, then
                // raise the count to 1, 2 and 3, and the fifth tap shows the row. A tap at 2500 ms
                // would start a new run with the count back at 0.
                if (now - lastTapTime > 2000) {
                    lastTapTime = now;
                    tapCount = 0;
                } else {
                    if (tapCount < 3) {
                        tapCount++;
                    } else {
                        deviceUuidLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private String getVersionText() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Suffixes are appended in order. Example: "1.2" with player logging on in a
        // non-production build becomes "1.2 Player _ Log" followed by the test-build suffix.
        String version = pInfo.versionName;
        if (AltiPlayer.logEnabled) {
            version = version + " " + "Player" + " _ " + "Log";
        }

        if (!AppConfig.isProduction) {
            version = version + ": " + "Testbed - 2nd SA";
        }

        return version;
    }

    public void setShowAppBar(boolean value) {
        this.showAppBar = value;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews(rootView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_channel_activity) {
            getActivity().onBackPressed();
            return;
        }
        // Only the back button and the update button use this listener, so any other click here
        // comes from the update button and opens the store details page for this package.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_version, container, false);
        // A clickable root consumes touches so they do not reach views behind this fragment.
        rootView.setOnClickListener(new View.OnClickListener() { // do nothing
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }

    /**
     * Check Is Latest Version
     */
    public boolean isLatestVersion() {
        MainApp app = (MainApp) getActivity().getApplication();
        boolean isLatest = true;
        // The remote value under this key is the version to compare against; a failed package
        // lookup leaves the result true.
        String lastVersion = PlatformConfig.getInstance().getValue("ott.version.android.phone");
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            String versionString[] = lastVersion.split("\\.");
            String currentVersionString[] = pInfo.versionName.split("\\.");
            // Compares up to the shorter segment count, and the first unequal segment decides.
            // Example: remote "1.4.2" against installed "1.3.9" gives 4 > 3 and returns false.
            // Remote "1.2" against installed "1.2.1" has equal shared segments and returns true. A
            // non-numeric segment throws NumberFormatException, which is not caught here.
            for (int i = 0; i < (versionString.length < currentVersionString.length ? versionString.length
                    : currentVersionString.length); i++) {
                if (Integer.parseInt(versionString[i]) > Integer.parseInt(currentVersionString[i])) {
                    return false;
                } else if (Integer.parseInt(versionString[i]) < Integer.parseInt(currentVersionString[i])) {
                    return true;
                } else
                    continue;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isLatest;
    }

    private void updateAppBar(View currentView) {
        if (showAppBar) {
            // The title view is only looked up when the bar is shown.
            currentView.findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
            settingVersionText = currentView.findViewById(R.id.txtMyContentActivity);
            settingVersionText.setText(getResources().getString(R.string.msgSettingVersion));
        } else {
            currentView.findViewById(R.id.appbar_layout).setVisibility(View.GONE);
        }
    }
}
