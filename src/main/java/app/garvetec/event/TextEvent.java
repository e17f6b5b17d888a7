/*
 * Sends a string as an encrypted frame whose body is its UTF-8 byte count followed by those bytes.
 */
package app.garvetec.event;

import app.garvetec.ClientInfo;
import java.util.logging.Logger;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TextEvent extends Event {

	public static final Logger LOG = Logger.getLogger("IetpTextEvent");
	
	public final String text;
	
	public TextEvent(String text) {
		super(TYPE_TEXT);
		this.text = text;
	}

	/**
	 * Needs info for the client id and key; a null info writes nothing.
	 */
	@Override
	public boolean send(OutputStream os, ClientInfo info) {
		if(info == null) {
			return false;
		}
		return sendFrame(os, encode(info.getClientId()), info.getKey(), true);
	}

	@Override
	public byte[] encode(int clientId) {
		// Null text returns null, so send returns false without writing.
		if(text == null) {
			return null;
		}

		// The length counts UTF-8 bytes, not characters: "é" is 2 bytes, giving a 19-byte frame.
		int length = 0;

		try {
			length = text.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int offset = 0;
		byte[] frame = new byte[HEADER_LENGTH + CHECK_LENGTH + 2 + length];
		
		offset = writeHeader(clientId, frame, offset, frame.length);
		frame[offset++] = (byte) ((length & 0xFF00) >> 8);
		frame[offset++] = (byte) (length & 0x00FF);
		byte[] data = null;
		try {
			data = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.arraycopy(data, 0, frame, offset, length);
		
		return frame;
	}

}
