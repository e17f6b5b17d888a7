/*
 * Sends a key code as an encrypted 19-byte frame.
 */
package app.garvetec.event;

import app.garvetec.ClientInfo;
import java.util.logging.Logger;

import java.io.OutputStream;

public class KeyEvent2 extends Event {
	public static final Logger LOG = Logger.getLogger("IetpKeyEvent");
	
	public final int keyCode;
	
	public KeyEvent2(int keyCode) {
		super(TYPE_KEY);
		this.keyCode = keyCode;
	}
	
	/**
	 * Needs info for the client id and key; without it nothing is written.
	 */
	@Override
	public boolean send(OutputStream os, ClientInfo info) {
		if(info == null) {
			return false;
		}
		return sendFrame(os, encode(info.getClientId()), info.getKey(), true);
	}
	
	/**
	 * The body is the key code as 4 big-endian bytes, so the frame length is fixed at 19 and the
	 * header length field is 11.
	 */
	@Override
	public byte[] encode(int clientId) {
		int length = HEADER_LENGTH + CHECK_LENGTH + 4; // 4 for key code.
		byte[] frame = new byte[length];
		int offset = 0;
		
		offset = writeHeader(clientId, frame, offset, length);
		frame[offset++] = (byte) ((keyCode & 0xFF000000) >> 24);
		frame[offset++] = (byte) ((keyCode & 0x00FF0000) >> 16);
		frame[offset++] = (byte) ((keyCode & 0x0000FF00) >> 8);
		frame[offset] = (byte) (keyCode & 0x000000FF);
		return frame;
	}
}
