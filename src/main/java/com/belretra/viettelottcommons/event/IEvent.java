package com.belretra.viettelottcommons.event;

import android.content.Intent;

/**
 * An event that LocalEventBus broadcasts as its intent.
 */
public interface IEvent {

    Intent getIntent();

    Class getEventClass();
}
