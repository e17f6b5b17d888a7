/*
 * Wraps a string payload as an event that packs itself into a broadcast Intent. The Intent's
 * action is this class's name, and an "event" extra carries the same name, which is also the key
 * the object is stored under, so EventReceiver can read it back.
 */
package app.event;

import android.content.Intent;
import android.os.Bundle;

import com.belretra.viettelottcommons.event.IEvent;

import java.io.Serializable;

@SuppressWarnings("unused")
public class EventMessage implements IEvent, Serializable {


    public String payload = null;

    public EventMessage(){

    }

    public void setPayload(String string){
        payload = string;
    }


    @Override
    public Intent getIntent() {
        Intent intent = new Intent(EventMessage.class.getName());

        Bundle b = new Bundle();
        b.putString("event", EventMessage.class.getName());
        // The whole object goes in as a Serializable extra, so payload must stay serializable.
        b.putSerializable(EventMessage.class.getName(), this);
        intent.putExtras(b);

        return intent;
    }

    @Override
    public Class getEventClass() {
        return null;
    }
}
