package app.garvetec.request;

/**
 * The box's answer to an event: the code of an extended reply (Event.TYPE_FAILURE or Event.TYPE_OK),
 * TYPE_FAILURE when the exchange failed, or no code (0) when the box acknowledged a key or text.
 */
public class Reply {
    public byte code;

    public Reply() {
    }

    public Reply(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }
}
