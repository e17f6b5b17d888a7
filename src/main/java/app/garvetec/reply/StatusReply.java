package app.garvetec.reply;

/**
 * The box's reply to a status query: whether the module is available, and the status (ACK_OK, or
 * STATUS_DENIED when access is refused).
 */
public class StatusReply {
    public final boolean success;
    public final byte status;

    public StatusReply(boolean success, byte status) {
        this.success = success;
        this.status = status;
    }
}
