/*
 * Carries a deep link Uri together with a request id, an address string and an integer check
 * point, all readable and replaceable through getters and setters. The three key constants append
 * the class's string form to a fixed prefix.
 */
package app.model;

import android.net.Uri;

public class DeepLinkState {
    /**
     * String.valueOf on the Class yields "class app.model.DeepLinkState", so this key reads
     * "PARAM_REQUEST_IDclass app.model.DeepLinkState" and differs from the bare prefix.
     */
    public static final String REQUEST_ID_KEY = "PARAM_REQUEST_ID" + String.valueOf(DeepLinkState.class);
    public static final String GLB_ADDRESS_KEY = "PARAM_GLB_ADDRESS" + String.valueOf(DeepLinkState.class);
    public static final String CHECK_POINT_KEY = "PARAM_CHECK_POINT" + String.valueOf(DeepLinkState.class);

    public Uri uri = null;
    public String requestId = null;
    public String glbAddress = null;
    public int checkPoint = 0;

    public DeepLinkState(Uri uri, String requestId, String glbAddress, int checkPoint) {
        this.uri = uri;
        this.requestId = requestId;
        this.glbAddress = glbAddress;
        this.checkPoint = checkPoint;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setGlbAddress(String glbAddress) {
        this.glbAddress = glbAddress;
    }

    public String getGlbAddress() {
        return glbAddress;
    }

    public int getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }
}
