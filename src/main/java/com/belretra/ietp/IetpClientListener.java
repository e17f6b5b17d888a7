package com.belretra.ietp;

/**
 * Receives what IetpClient's reader hands on from its dispatcher thread: a connection status (ACK_FAILED
 * when the link is lost or the box reports a failure, CMD_ACK when it acknowledges) and the data replies
 * of sendAsync, with the context that was given for that message.
 */
public interface IetpClientListener {

    void a(byte status);

    void a(Object context, byte[] data);
}
