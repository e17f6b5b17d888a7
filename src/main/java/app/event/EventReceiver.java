/*
 * Base receiver that uses the "event" extra as the lookup key, casts the Serializable stored under
 * that key to T, and hands it to onEvent.
 */
package app.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class EventReceiver<T> extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        T data;
        data = (T) intent.getSerializableExtra(intent.getStringExtra("event"));
        onEvent(data);
    }

    public abstract void onEvent(T data);

}
