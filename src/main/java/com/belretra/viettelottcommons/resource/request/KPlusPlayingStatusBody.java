/*
 * Reports a playing status for a device as an id, a device uid and an integer status. The
 * constructor sets all three fields.
 */
package com.belretra.viettelottcommons.resource.request;

public class KPlusPlayingStatusBody {

    public String id;
    public String deviceUId;
    public int status;

    public KPlusPlayingStatusBody( String id,
                          String deviceUId,
                          int status
    ) {
        this.id = id;
        this.deviceUId = deviceUId;
        this.status = status;
    }

    
    public String getDeviceUId() {
        return deviceUId;
    }

    /**
     * Reads the field named id. The id field is reached through getLoginId and setLoginId, and no
     * getId or setId exists.
     */
    public String getLoginId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setDeviceUId(String deviceUId) {
        this.deviceUId = deviceUId;
    }

    public void setLoginId(String loginId) {
        this.id = loginId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
