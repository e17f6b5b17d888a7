/*
 * Schedules a one-shot wake-up broadcast to OnmeAlarmReceiver through AlarmManager, using one
 * lazily created shared scheduler.
 */
package app.menu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belretra.viettelphone.OnmeAlarmReceiver;

public class AlarmScheduler {
  private static AlarmScheduler instance;

  public static AlarmScheduler getInstance() {
    if (instance == null) {
      instance = new AlarmScheduler();
    }
    return instance;
  }

  /**
   * The PendingIntent uses a fixed request code with FLAG_UPDATE_CURRENT, so every call reuses the
   * same PendingIntent, and setting it again replaces any alarm still pending for it.
   */
  public void scheduleAlarm(long firstTime, Context context) {
    // Construct an intent that will execute the AlarmReceiver
    Intent intent = new Intent(context, OnmeAlarmReceiver.class);
    intent.setAction("MainActivityKey.ALARM_RECEIVE");

    // Create a PendingIntent to be triggered when the alarm goes off
    final PendingIntent pIntent = PendingIntent.getBroadcast(context, 234324243,
        intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    long millisecond = 4000;
    // The trigger time is the current wall-clock time plus 4000 ms. For example, a call at epoch
    // 1,000,000 ms fires at 1,004,000 ms.
    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisecond, pIntent);
    Log.i("RepeatingAlarmFragment", "Alarm set.");
  }
}
