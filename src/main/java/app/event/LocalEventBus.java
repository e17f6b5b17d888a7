/*
 * Process-local event bus over LocalBroadcastManager. A receiver registers with an event class's
 * name as its IntentFilter action, and send broadcasts whatever Intent the event builds. A
 * receiver therefore gets an event only when that Intent's action equals the class name it
 * registered with.
 */
package app.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.event.IEvent;

public class LocalEventBus {

    public static LocalEventBus instance;
    public static Context appContext;

    public LocalBroadcastManager broadcastManager = null;

    public LocalEventBus(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Creates the shared instance lazily. Only the context from the first call is stored and used;
     * contexts passed on later calls are ignored.
     */
    public static LocalEventBus getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new LocalEventBus(context);
        }

        return instance;
    }

    public void register(Class eventClass, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter(eventClass.getName());
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Takes the same receiver object that was passed to register.
     */
    public void unregister(BroadcastReceiver receiver) {
        broadcastManager.unregisterReceiver(receiver);
    }

    public void send(IEvent event) {
        Intent intent = event.getIntent();
        broadcastManager.sendBroadcast(intent);
    }


}
