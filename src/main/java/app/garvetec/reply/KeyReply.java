package app.garvetec.reply;

/**
 * The box's reply to a key request: whether it was accepted, the box's code and the session key that
 * encrypts the client's frames from then on.
 */
public class KeyReply {
    public final boolean success;
    public final byte code;
    public final int key;

    public KeyReply(boolean success, byte code, int key) {
        this.success = success;
        this.code = code;
        this.key = key;
    }
}
