/*
 * Sends a block of raw data as an encrypted frame.
 */
package app.garvetec.event;

import app.garvetec.ClientInfo;
import java.util.logging.Logger;

import java.io.OutputStream;

public class DataEvent extends Event {
	
	public static final Logger LOG = Logger.getLogger("IetpDataEvent");
	
	/**
	 * Not copied, so changes to the array show up in the next encode.
	 */
	public final byte[] data;
	
	public DataEvent(byte[] data) {
		super(TYPE_DATA);
		this.data = data;
	}
	
	@Override
	public boolean send(OutputStream os, ClientInfo info) {
		if(info == null) {
			return false;
		}
		return sendFrame(os, encode(info.getClientId()), info.getKey(), true);
	}

	/**
	 * The body is a zero application id (2 bytes), the data length (2 bytes) and the data, so 10
	 * data bytes give a 29-byte frame. Null or empty data returns null, which makes send return
	 * false.
	 */
	@Override
	public byte[] encode(int clientId) {
		if(data == null || data.length == 0) {
			return null;
		}

		int length = data.length + HEADER_LENGTH + CHECK_LENGTH + 2 + 2; // 2 for application id, 2 for payload length. 
		int dataLength = data.length;
		byte[] frame = new byte[length];
		int offset = 0;
		
		offset = writeHeader(clientId, frame, offset, length);
		frame[offset++] = 0;
		frame[offset++] = 0;  // Application Id
		frame[offset++] = (byte) ((dataLength & 0xFF00) >> 8);
		frame[offset++] = (byte) (dataLength & 0x00FF);
		System.arraycopy(data, 0, frame, offset, dataLength);
		return frame;
	}
}
