/*
 * Pairs an event with the client info whose id and key encode it and decrypt its reply.
 */
package app.garvetec.request;

import app.garvetec.ClientInfo;
import app.garvetec.event.Event;

public class EventRequest {
	public final ClientInfo clientInfo;
	public final Event event;

    public EventRequest(ClientInfo info, Event event) {
        this.clientInfo = info;
        this.event = event;
    }
}
