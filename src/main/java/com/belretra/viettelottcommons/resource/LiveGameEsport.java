/*
 * Holds a live esport entry's service id, link and active flag.
 */
package com.belretra.viettelottcommons.resource;

public class LiveGameEsport {
	public String serviceID = null;
	public String link = null;
	public String active = null;

	public String getLink() {
		return link;
	}

	public String getServiceID() {
		return serviceID;
	}

	/**
	 * True only when active, trimmed, equals exactly "on".
	 */
	public boolean isActive() {
		return active != null && active.trim().equals("on");
	}
}
