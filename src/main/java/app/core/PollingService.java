package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The started service NavigationActivity holds (startPollingService, stopped in onDestroy). The
 * code gives it no polling of its own to do, so it only keeps the started state until stopped and
 * is not restarted by the system.
 */
public class PollingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
