package app.garvetec.reply;

/**
 * The box's reply to an authentication request: whether it was accepted, the box's code and the value
 * it returned (the client id it gives this app).
 */
public class CommandReply {
    public final boolean success;
    public final byte code;
    public final int value;

    public CommandReply(boolean success, byte code, int value) {
        this.success = success;
        this.code = code;
        this.value = value;
    }
}
