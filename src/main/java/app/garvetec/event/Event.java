/*
 * Base for protocol frames: each subclass's encode builds an 8-byte outer header, a 7-byte check
 * block and its own body. send hands the frame to sendFrame, which may XOR everything after the
 * outer header with a key before writing it.
 */
package app.garvetec.event;

import app.garvetec.ByteUtils;
import app.garvetec.ClientInfo;
import java.util.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Event {

	public static final short VERSION = 1;

	public static final byte TYPE_NONE            = 0x00;
	public static final byte TYPE_FAILURE         = 0x01;
	public static final byte TYPE_OK              = 0x02;
	public static final byte TYPE_KEY             = 0x03;
	public static final byte TYPE_RESERVED_4      = 0x04;
	public static final byte TYPE_REGISTER        = 0x05;
	public static final byte TYPE_UNREGISTER      = 0x06;
	public static final byte TYPE_RESERVED_7      = 0x07;
	public static final byte TYPE_TEXT            = 0x40;
	public static final byte TYPE_DATA            = 0x41;
	public static final byte TYPE_EXTENDED        = 0x3F;

	public static final int HEADER_LENGTH = 8;
	public static final int CHECK_LENGTH = 7;

	public static final int LENGTH_FIELD_SIZE = 2;

	public static final Logger LOG = Logger.getLogger("IetpEvent");

	public final byte type;

	public Event(byte type) {
		this.type = type;
	}

	/**
	 * The outer length counts only the bytes after the outer header, so a 19-byte frame stores 11.
	 * The check block uses previous stamp 0, and the method returns where the body starts, offset
	 * + 15.
	 */
	public int writeHeader(int clientId, byte[] frame, int offset, int length) {
		ByteUtils.writeEventHeader(clientId, Event.VERSION, frame, offset, length - HEADER_LENGTH);
		ByteUtils.writeHeader(clientId, 0, frame, offset + HEADER_LENGTH, type);
		return offset + HEADER_LENGTH + CHECK_LENGTH;
	}
	
	public abstract boolean send(OutputStream os, ClientInfo info);
	
	/**
	 * Encrypts the frame in place and leaves the outer header readable. Returns false on a null
	 * stream, a null or empty frame, or a write failure.
	 */
	public boolean sendFrame(OutputStream os, byte[] frame, byte[] challenge, boolean doEncrypt) {
		if(os == null) {
			return false;
		}

		if(frame == null || frame.length == 0) {
			return false;
		}

		if(doEncrypt) {
			ByteUtils.xorDecrypt(frame, challenge, HEADER_LENGTH, frame.length - HEADER_LENGTH);
		}

		try {
			os.write(frame);
			os.flush();
		} catch(IOException e) {
			return false;
		}
		return true;
	}
	
	public abstract byte[] encode(int clientId);
}
