/*
 * Packs big-endian integer fields into protocol frames, XORs byte ranges with a repeating key, and
 * reads big-endian bytes back as unsigned values. writeEventHeader fills the 8-byte outer header,
 * and writeHeader fills the 7-byte block that follows it.
 */
package app.garvetec;

public class ByteUtils {
	public static final short BUFFER_SIZE = 256;
	
	/**
	 * Writes 7 bytes: the client id, a 16-bit stamp from the low 16 bits of the current
	 * milliseconds, and the type. A stamp equal to previousStamp is bumped by one, e.g. 0x1234
	 * becomes 0x1235, and the bumped value is returned.
	 */
	public static int writeHeader(int clientId, int previousStamp, byte[] out, int offset, byte type) {
		out[offset++] = (byte) ((clientId & 0xFF000000) >> 24);
		out[offset++] = (byte) ((clientId & 0x00FF0000) >> 16);
		out[offset++] = (byte) ((clientId & 0x0000FF00) >> 8 );
		out[offset++] = (byte) (clientId & 0x000000FF);
		long cur = System.currentTimeMillis();
		int secMs = (int)((cur >>> 8) & 0x00000000000000FFL);
		secMs = secMs << 8;
		secMs = secMs | (int)(cur & 0x00000000000000FFL);
		if(previousStamp == secMs) {
			secMs++;
		}
		out[offset++] = (byte)((secMs & 0xFF00) >> 8);
		out[offset++] = (byte) (secMs & 0x00FF);
		out[offset++] = type;
		return secMs;
	}

	/**
	 * Writes 8 bytes: the client id, the version, and the low 16 bits of length.
	 */
	public static void writeEventHeader(int clientId, short version, byte[] out, int offset, int length) {
		out[offset++] = (byte) ((clientId & 0xFF000000) >> 24);
		out[offset++] = (byte) ((clientId & 0x00FF0000) >> 16);
		out[offset++] = (byte) ((clientId & 0x0000FF00) >> 8 );
		out[offset++] = (byte) (clientId & 0x000000FF);
		out[offset++] = (byte)((version & 0xFF00) >> 8);
		out[offset++] = (byte) (version & 0x00FF);
		out[offset++] = (byte)((length & 0xFF00) >> 8);
		out[offset] = (byte) (length & 0x00FF);
	}
	
	/**
	 * Key bytes restart from index 0 at offset, so a 3-byte key covers offset, offset+1 and
	 * offset+2, then repeats. A null or empty key leaves b unchanged.
	 */
	public static void xorEncrypt(byte [] b,byte [] key,int offset ,int len ){ 
		if (key ==null || key.length ==0) return;
		
		for(int i = 0, j = 0; len > 0; i++, j++, offset++, len--) { 
			if(j >= key.length) {
				j=0;
			}
			b[offset] = (byte)(b[offset] ^ key[j]);
		}
	}
	
	/**
	 * XOR with the same key undoes itself.
	 */
	public static void xorDecrypt(byte [] b,byte [] key,int offset ,int len ){ 
		xorEncrypt(b, key, offset, len);
	}
	
	public static int readInt(byte[] bytes) {
		return readUnsigned(bytes, 0, 4);
	}
	
	public static short readShort(byte[] bytes) {
		if(bytes == null || bytes.length != 2) {
			throw new IllegalArgumentException();
		}
		short result = 0;
		for(int i = 0; i < 2; i++) {
			result += bytes[i] < 0 ? bytes[i] + 256 : (int) bytes[i];
			if(i < 1) {
				result <<= 8;
			}
		}
		return result;
	}
	
	/**
	 * Reads up to 4 bytes big-endian, so {0x01, 0xFF} gives 256 + 255 = 511. With 4 bytes, a top
	 * bit of 1 yields a negative int.
	 */
	public static int readUnsigned(byte[] bytes, int offset, int length) {
		if(bytes == null || bytes.length < offset || bytes.length < offset + length || length > 4) {
			throw new IllegalArgumentException();
		}
		
		int result = 0;
		for(int i = 0; i < length && i < 4; i++) {
			result += bytes[i + offset] < 0 ? bytes[i + offset] + 256 : (int) bytes[i + offset];
			if(i < length - 1 && i < 3) {
				result <<= 8;
			}
		}
		
		return result;
	}
}
