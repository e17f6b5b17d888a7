/*
 * Builds an unregistration frame with the registration layout but the unregister type: the
 * application id plain and XORed with the event's key. The frame is sent unencrypted under client
 * id -1.
 */
package app.garvetec.event;

import app.garvetec.ByteUtils;
import app.garvetec.ClientInfo;
import java.util.logging.Logger;

import java.io.OutputStream;

public class UnregisterEvent extends Event {
	public static final Logger LOG = Logger.getLogger("IetpUnregisterEvent");
	
	public final byte[] appId; // Application ID
	public final byte[] key; // key.
	
	public UnregisterEvent(byte[] appId, byte[] key) {
		super(Event.TYPE_UNREGISTER);
		this.appId = appId;
		this.key = key;
	}

	/**
	 * info is ignored; Requester later reads this event's key to decode the reply challenge.
	 */
	@Override
	public boolean send(OutputStream os, ClientInfo info) {
		return sendFrame(os, encode(-1), key, false);
	}
	
	@Override
	public byte[] encode(int clientId) {
		int length = appId.length;
		int offset = 0;
		byte[] frame = new byte[HEADER_LENGTH + CHECK_LENGTH + 2 + length + 2 + length];
		
		offset = writeHeader(clientId, frame, offset, frame.length);
		frame[offset++] = (byte) ((length & 0xFF00) >> 8);
		frame[offset++] = (byte) (length & 0x00FF);
		System.arraycopy(appId, 0, frame, offset, length);
		offset += length;
		frame[offset++] = (byte) ((length & 0xFF00) >> 8);  // encrypted id length
		frame[offset++] = (byte) (length & 0x00FF);  // encrypted id length
		// XORs a clone so appId stays unchanged; a 4-byte id makes a 15 + 2 + 4 + 2 + 4 = 27-byte
		// frame.
		byte[] encryptedId = appId.clone();
		ByteUtils.xorEncrypt(encryptedId, key, 0, length);
		System.arraycopy(encryptedId, 0, frame, offset, length);

		return frame;
	}
}
