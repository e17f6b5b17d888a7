/*
 * Implements the client side of a framed binary protocol over one input/output stream pair.
 * Outgoing packets are byte arrays with a ByteUtils header at offset 0, a type header at
 * HEADER_LENGTH and fields from offset 15; sendPacket writes them, most after encoding everything
 * past the header with the client key. setStreamPair owns the connection: each pair gets a fresh
 * ResponseBuffer, pending map and ReaderThread, and the reader starts an EventDispatcher that
 * calls the listener away from the reading thread. Request methods lock the ResponseBuffer, send,
 * and wait until the reader stores a reply and notifies, the timeout passes or a failure wakes
 * them, while sendAsync files a context under a message id that the reader hands back with the
 * matching data.
 */
package app.garvetec;

import app.garvetec.reply.CommandReply;
import app.garvetec.reply.KeyReply;
import app.garvetec.reply.StatusReply;

import com.belretra.ietp.IetpClientListener;
import com.belretra.ietp.exception.IetpTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class IetpClient {
	public static final Logger LOG = Logger.getLogger("IetpClient");
	
    /**
     * Same value as CMD_RESET, so an incoming frame with this type byte is dropped by the reader.
     */
    public static final byte TYPE_CONFIG							    = 0x04; // 0000 0100
    /**
     * Same value as CMD_SYNC (0x05), so authentication replies arrive through the reader's
     * CMD_SYNC branch, and as type 0x05 they skip client-key decoding.
     */
    public static final byte TYPE_AUTH                                  = 0x05; // 0000 0101
    /**
     * Reported by queryStatus when module 1 gets an answer that is not OK.
     */
    public static final byte STATUS_DENIED                              = 0x7F; // 0111 1111
    
    /**
     * Bytes taken by the leading header from encodeInt; the type header is written at this offset,
     * and payload encoding in sendPacket starts here.
     */
    public static final int HEADER_LENGTH                               = 0x08;
    /**
     * Same value as CMD_CLOSE, so the two-byte status reply is delivered by the reader's CMD_CLOSE
     * branch.
     */
    public static final int TYPE_STATUS                                 = 0x07; 
    /**
     * Size of a big-endian length field, as used for the second request copy in sendRequest and
     * for the data length in sendAsync.
     */
    public static final int LENGTH_FIELD_SIZE                           = 0x02;
    
//  Acknowledgement type
    public static final byte ACK_OK                                     = 0x00; // 0000 0000
    /**
     * Also the status the reader reports when a read fails; it wakes any waiting request.
     */
    public static final byte ACK_FAILED                                 = 0x01; // 0000 0001
    
//  Command types    
    public static final byte CMD_ACK                                    = 0x02; // 0000 0010
    public static final byte CMD_NAK                                    = 0x03; // 0000 0011
    public static final byte CMD_RESET                                  = 0x04; // 0000 0100
    public static final byte CMD_SYNC                                   = 0x05; // 0000 0101
    public static final byte CMD_ID                                     = 0x06; // 0000 0110
    public static final byte CMD_CLOSE                                  = 0x07; // 0000 0111

//  States
    public static final byte MODE_IDLE                                  = 0x00; // 0000 0000
    public static final byte MODE_PAIR                                  = 0x01; // 0000 0001
    public static final byte MODE_ACTIVE                                = 0x02; // 0000 0010
    public static final byte MODE_RESERVED                              = 0x03; // 0000 0011

//  Roles    
    public static final byte ROLE_CLIENT                                = 0x01; // 0000 0001
    public static final byte ROLE_SERVER                                = 0x00; // 0000 0000

//  Versions
    public static final short PROTOCOL_VERSION                          = 0x0001;

//  File Protocol
    public static final byte OP_OPEN									= 0x00;
    public static final byte OP_READ									= 0x01;
    public static final byte OP_WRITE									= 0x02;
    public static final byte OP_SEEK								    = 0x03;
    public static final byte OP_SYNC									= 0x04;
    public static final byte OP_FLUSH									= 0x05;
    public static final byte OP_CHECK									= 0x06;
    public static final byte OP_CANCEL									= 0x07;

//  Message Protocol
    public static final byte TYPE_SEND_MSG						        = 0x40; // 0100 0000
    /**
     * The reader matches incoming frames of this type to pending contexts by message id.
     */
    public static final byte TYPE_SEND_DATA						        = 0x41; // 0100 0001
    /**
     * Frames of this type carry a status code in their second byte, and the reader forwards
     * selected codes to the listener.
     */
    public static final byte TYPE_ERROR								    = 0x3F; // 0011 1111

    public static final byte SUBTYPE_1							        = 0x01; // 0000   0001
    public static final byte SUBTYPE_2							        = 0x02; // 0000   0010
    public static final byte SUBTYPE_3							        = 0x03; // 0000   0011
    	
    /**
     * Single-slot reply holder and the monitor that request methods wait on; it is replaced with
     * each new stream pair, so its lock is per connection.
     */
    public ResponseBuffer responses;
    /**
     * Thread reading the input of the current pair; null while no pair is installed.
     */
    public ReaderThread reader;
    public ClientInfo clientInfo;
    /**
     * Current connection; releaseConnection acts only on the pair still stored here.
     */
    public StreamPair streams;
    /**
     * Output stream of the current pair; sendPacket fails while it is null.
     */
    public OutputStream output;
    /**
     * Maps a message id, as its decimal string, to the context given to sendAsync. It is shared
     * with the reader and guarded by its own monitor.
     */
    public HashMap pending;
    /**
     * Threaded through every encodeByte call: ByteUtils.writeHeader returns the value to use next
     * time.
     */
    public int lastStamp = 0;
    /**
     * Last id used by sendAsync; it cycles through 1 to 32766.
     */
    public short messageId = 0;
    
    /**
     * Zero or less means request methods wait without a limit.
     */
    public long timeoutMillis = 0;
    /**
     * Kept so that a reader created by setStreamPair starts with the current listener.
     */
    public IetpClientListener listener;
	
    /**
     * Constructor for using input and output streams.
     * 
     * @param in    The InputStream to read
     *              to receive response from a remote host.
     * @param out   The OutputStream to write 
     *              to make a request to a remote host.
     * @param info  The ClientInfo object that   
     *              contains client information.
     */
	public IetpClient(InputStream in, OutputStream out, ClientInfo info) {
		// Streams are installed before the client info, so the reader thread starts with no info
		// and receives it from setClientInfo on the next line.
		this.setStreamPair(new StreamPair(in, out));
		this.setClientInfo(info);
	}
	
    /**
     * encodeByte
     * encoding one byte data
     */
    private void encodeByte(int id, byte[] out, int offset, byte b) {
        // Writes a header carrying the id and stamp. The stamp returned by ByteUtils replaces
        // lastStamp, so each header call sees the stamp left by the previous one.
        this.lastStamp = ByteUtils.writeHeader(id, this.lastStamp, out, offset, b);
    }
    
    /**
     * Writes the leading header at offset with the id, PROTOCOL_VERSION and i; callers pass the
     * payload length, which is the packet length minus HEADER_LENGTH.
     */
    private void encodeInt(int id, byte[] out, int offset, int i) {
        ByteUtils.writeEventHeader(id, PROTOCOL_VERSION, out, offset, i);
    }
    
    /**
     * writeWithClientId
     * set client ID
     */
    private void writeWithClientId(byte[] out, int offset, byte b) {
        // Reads the id from clientInfo, so a null clientInfo throws here; sendConfig,
        // sendSessionId and queryStatus check for it first.
        this.encodeByte(this.clientInfo.getClientId(), out, offset, b);
    }
    
    /**
     * writeWithClientId
     * set client ID
     */
    private void writeWithClientId(byte[] out, int offset, int i) {
        this.encodeInt(this.clientInfo.getClientId(), out, offset, i);
    }
    
    /**
     * Transforms length bytes of b from offset in place through ByteUtils.xorDecrypt; a null array
     * or key leaves b unchanged.
     */
    private void encryptBytes(byte[] b, byte[] key, int offset, int length) {
        if (b != null && key != null) {
            ByteUtils.xorDecrypt(b, key, offset, length);
        }
    }
    
    /**
     * Encoding is applied to pack itself before the write, so the caller's array holds the encoded
     * bytes afterwards; only bytes from HEADER_LENGTH on are touched. Returns false when no output
     * is installed or when writing or flushing throws.
     */
    private boolean sendPacket(byte[] pack, boolean encrypt) {
        if (this.output == null) {
            return false;
        }
        
        if (encrypt) {
            this.encryptPayload(pack, HEADER_LENGTH, pack.length - HEADER_LENGTH);
        }
        try {
            this.output.write(pack);
            this.output.flush();
        } catch (IOException ioe) {
            return false;
        }
        return true;
    }
    
    /**
     * sendRequest
     * sends an authentication or key request and waits for the reply
     * 
     * @param request
     * @param key
     * @param reqType
     * @return A byte[] that contains received data.
     * @throws IetpTimeoutException 
     */
    private byte[] sendRequest(byte[] request, byte[] key, byte reqType) throws IetpTimeoutException {
        // Returns null without sending when input is missing or no stream pair has yet created a
        // ResponseBuffer.
        if (request == null || request.length == 0 
                || key == null || key.length == 0) {
            return null;
        }

        if (this.responses == null) {
            return null;
        }
        
        byte[] data = null;
        int requestLength = request.length;

        // header, length-prefixed plain request, then length-prefixed encrypted request
        int len =  HEADER_LENGTH + 9 + requestLength + LENGTH_FIELD_SIZE + requestLength;
        // For a 4-byte request the packet is 8 + 9 + 4 + 2 + 4 = 27 bytes, and the leading header
        // is given 19, the length after the header.
        byte[] pack = new byte[len];
        
        // Both headers carry the id 0xFFFFFFFF rather than the client id, and with encrypt false
        // below, clientInfo is never read by this method.
        this.encodeInt(0xFFFFFFFF, pack, 0, len - HEADER_LENGTH);
        this.encodeByte(0xFFFFFFFF, pack, HEADER_LENGTH, reqType);
        
        // Request length big-endian in bytes 15 and 16; 300 (0x012C) gives 0x01, 0x2C. Only the
        // low 16 bits fit.
        pack[15] = (byte) ((requestLength & 0xFF00) >> 8);
        pack[16] = (byte) (requestLength & 0xFF);
        
        int offset = HEADER_LENGTH + 9;
        
        // The plain request follows at 17, then its length again, then a copy transformed with the
        // caller's key.
        System.arraycopy(request, 0, pack, offset, requestLength);
        offset = offset + requestLength;
        pack[offset++] = (byte) ((requestLength & 0xFF00) >> 8);
        pack[offset++] = (byte) (requestLength & 0xFF);
        
        // Cloned so that the transform leaves the caller's request array as it was.
        byte[] encrypted = request.clone();
        this.encryptBytes(encrypted, key, 0, requestLength);
        System.arraycopy(encrypted, 0, pack, offset, requestLength);
        
        // Holding the buffer's lock from clearing to wait means the reader, which needs the same
        // lock to store a reply, cannot deliver before this thread waits. Clearing first discards
        // any earlier reply.
        synchronized (this.responses) {
            this.responses.setData(null);
            // Sent with encrypt false, so the client key changes no part of pack.
            if (this.sendPacket(pack, false)) {
                try {
                    if (this.timeoutMillis > 0) {
                        long now = System.nanoTime();
                        // Wakes on a stored reply, on the reader's failure signal or shutdown, or
                        // when time runs out. Only elapsed time past the limit counts as a
                        // timeout; 500 ms is compared as 500,000,000 ns.
                        this.responses.wait(this.timeoutMillis);
                        if ((System.nanoTime() - now) > 1000000L * this.timeoutMillis) {
                            throw new IetpTimeoutException("Response time out (" + this.timeoutMillis + ")");
                        }
                    } else {
                        this.responses.wait();
                    }
                    
                    // Null when the wake-up came from a failure or shutdown rather than a reply.
                    data = this.responses.getData();
                } catch (InterruptedException interrupt) {
                    interrupt.printStackTrace();
                    // Restores the interrupt flag; the method then returns null.
                    Thread.currentThread().interrupt();
                }
            }
            return data;
        }
    }
    
    /**
     * releaseConnection
     * releasing a connection
     * 
     * @param pair 
     * 		  The StreamPair object which maintains input and output streams.
     */
    private void releaseConnection(StreamPair pair) {
        // A pair other than the current one is ignored, so releasing a replaced connection later
        // cannot tear down its successor. The reader is stopped before the streams close. Closing
        // goes through StreamPair.close, which calls this object's disconnect, including a
        // subclass override that closes a socket.
        synchronized (this) {
            if (this.streams != pair) {
                return;
            }
            
            if (this.reader != null) {
                this.reader.shutdown();
                this.reader = null;
            }
            
            if (this.output != null) {
                this.output = null;
            }
            
            if (this.streams != null) {
                this.streams.close();
                this.streams = null;
            }            
        }
    }
    
    /**
     * Skipped when no client info or a zero key length is set; sendPacket uses it on everything
     * after the header.
     */
    private void encryptPayload(byte[] b, int offset, int length) {
        if (this.clientInfo == null) {
            return;
        }
        
        if (this.clientInfo.getKeyLength() == 0) {
            return;
        }
        
        this.encryptBytes(b, this.clientInfo.getKey(), offset, length);
    }
    
    
    /**
     * Applies ByteUtils.xorEncrypt in place to length bytes from offset; used on reply fields with
     * the key the caller passed to the request.
     */
    private void decryptBytes(byte[] b, byte[] key, int offset, int length) {
        if (b != null && key != null) {
            ByteUtils.xorEncrypt(b, key, offset, length);
        }
    }
    
    
    private void decryptPayload(byte[] b, int offset, int length) {
        if (this.clientInfo == null) {
            return;
        }
        
        if (this.clientInfo.getKeyLength() == 0) {
            return;
        }
        
        this.decryptBytes(b, this.clientInfo.getKey(), offset, length);
    }
    
    /**
     * Sends a TYPE_AUTH request and expects a 6-byte reply: a status byte, a byte passed through,
     * and a big-endian int in bytes 2 to 5, decoded with key only when the status is ACK_OK.
     * Returns null when there is no reply or the reply has any other length.
     */
    public CommandReply requestAuthentication(byte[] request, byte[] key) throws IetpTimeoutException {
        byte[] value = sendRequest(request, key, TYPE_AUTH);
        CommandReply reply = null;
        if (value != null && value.length == 6) {
            boolean success = value[0] == ACK_OK;
            if (success) {
                decryptBytes(value, key, 2, 4);
            }
            // Each byte is shifted and then masked so that sign extension cannot spread: bytes
            // 0x00 0x00 0x01 0x80 give 384 rather than a negative value.
            reply = new CommandReply(success, value[1],
                    (value[2] << 24 & 0xFF000000)
                    | (value[3] << 16 & 0xFF0000)
                    | (value[4] << 8 & 0xFF00)
                    | (value[5] & 0xFF));
        }
        return reply;
    }
    
    /**
     * Sends a 16-byte encoded status query for module and waits for the two-byte reply delivered
     * by the reader's CMD_CLOSE branch.
     */
    public StatusReply queryStatus(byte module) throws IetpTimeoutException {
        if (this.clientInfo == null) {
            throw new NullPointerException("client information must be set");
        }
        
        byte[] pack = new byte[16];
        // Payload length 8 (16 minus HEADER_LENGTH); the module byte sits at 15.
        this.writeWithClientId(pack, 0, 8);
        this.writeWithClientId(pack, HEADER_LENGTH, (byte) TYPE_STATUS);
        pack[15] = module;
        
        StatusReply reply = null;

        // Same lock, clear, send and wait sequence as sendRequest, so a reply cannot arrive before
        // the wait.
        synchronized (this.responses) {
            this.responses.setData(null);
            if (this.sendPacket(pack, true)) {
                try {
                    if (this.timeoutMillis > 0) {
                        long now = System.nanoTime();
                        this.responses.wait(this.timeoutMillis);
                        if ((System.nanoTime() - now) > 1000000L * this.timeoutMillis) {
                            throw new IetpTimeoutException("Response time out (" + this.timeoutMillis + ")");
                        }
                    } else {
                        this.responses.wait();
                    }                    
                    
                    byte[] data = this.responses.getData();
                    // Only a two-byte answer yields a reply. A non-OK answer reports STATUS_DENIED
                    // for module 1 and a failure with ACK_OK for every other module; a missing
                    // answer or one of another size returns null.
                    if (data != null && data.length == 2) {
                        if (data[0] == ACK_OK) {
                            reply = new StatusReply(true, ACK_OK);
                        } else {
                            if (module == 1) {
                                reply = new StatusReply(false, STATUS_DENIED);
                            } else {
                                reply = new StatusReply(false, ACK_OK);
                            }
                        }
                    }
                } catch (InterruptedException interrupt) {
                    interrupt.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            return reply;
        } 
    } 
	
	/**
	 * Closes and drops both streams of the current pair but leaves the pair installed; close
	 * errors are printed and ignored. Also reached through StreamPair.close during
	 * releaseConnection.
	 */
	public void disconnect() {
		if (streams == null) {
        	return;
        }
        if (streams.getInput() != null) {
            try {
                streams.getInput().close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            streams.input = null;
        }
        if (streams.getOutput() != null) {
            try {
                streams.getOutput().close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            streams.output = null;
        }
	}
	
	/**
	 * Builds a 21-byte config packet with payload length 13: connSup at 15, sendAck at 16, and
	 * handshakeTo at 17 and 18 and sess_kaToNo at 19 and 20, both big-endian, so 0x1234 gives
	 * 0x12, 0x34. The send result is not reported.
	 */
	public void sendConfig(byte connSup, byte sendAck, short handshakeTo, short sess_kaToNo) {
        if (this.clientInfo == null) {
            throw new NullPointerException("client information must be set");
        }
        
        byte[] pack = new byte[21];
        this.writeWithClientId(pack, 0, 13);
        this.writeWithClientId(pack, HEADER_LENGTH, TYPE_CONFIG);
        pack[15] = connSup;
        
        pack[16] = sendAck;
        pack[17] = (byte) ((handshakeTo & 0xFF00) >> 8);
        pack[18] = (byte) (handshakeTo & 0xFF);
        
        pack[19] = (byte) ((sess_kaToNo & 0xFF00) >> 8);
        pack[20] = (byte) (sess_kaToNo & 0xFF);
        
        this.sendPacket(pack, true);
    }
	
    /**
     * Sends the session id big-endian in bytes 15 to 18 of a 19-byte packet typed CMD_NAK, so
     * 0x01020304 becomes 01 02 03 04. The arithmetic shift on the top byte is harmless because the
     * cast keeps only the low eight bits.
     */
    public void sendSessionId(final int sessionId) {
        if (this.clientInfo == null) {
            throw new NullPointerException("client information must be set");
        }
        
        byte[] pack = new byte[19];
        this.writeWithClientId(pack, 0, 11);
        this.writeWithClientId(pack, HEADER_LENGTH, CMD_NAK);
        int id = sessionId;
        pack[15] = (byte) ((sessionId & 0xFF000000) >> 24);
        pack[16] = (byte) ((sessionId & 0xFF0000) >> 16);
        pack[17] = (byte) ((id & 0xFF00) >> 8);
        pack[18] = (byte) (id & 0xFF);
        
        this.sendPacket(pack, true);
    }
	
    /**
     * Read by each request when it starts waiting; zero waits indefinitely.
     */
    public void setTimeout(long millis) {
        this.timeoutMillis = millis;
    }
    
	/**
	 * Locked on this so that a swap and a release cannot interleave. The old pair is released
	 * first. A non-null pair then gets a fresh pending map, ResponseBuffer and running
	 * ReaderThread, so contexts and replies do not carry over between connections. A null pair
	 * just leaves the client unconnected.
	 */
	public void setStreamPair(StreamPair pair) {
		synchronized(this) {
            this.releaseConnection(this.streams);
            
            if (pair != null) {
                this.output = pair.getOutput();
                this.pending = new HashMap();
                this.responses = new ResponseBuffer();
                this.reader = new ReaderThread(pair, this.clientInfo, this.pending, 
                                               this.responses, this.listener);
                this.reader.start();
            }
            this.streams = pair;
        }
	}
	
    /**
     * The reader keeps its own reference, so it is updated here too.
     */
    public void setClientInfo(ClientInfo info) {
        this.clientInfo = info;
        if (this.reader != null) {
            this.reader.setClientInfo(info);
        }
    }
	
    /**
     * Forwarded to the reader, which accepts it only while running.
     */
    public void setListener(IetpClientListener listener) {
        this.listener = listener;
        if (this.reader != null) {
            this.reader.setListener(listener);
        }
    }  
	
	public void setStreams(InputStream in, OutputStream out) {
		this.setStreamPair(new StreamPair(in, out));
	}
	
    /**
     * The length counts UTF-8 bytes, not characters: "héllo" has 6 bytes, so the packet is 23. The
     * length goes big-endian into 15 and 16 and the text from 17, then everything past the header
     * is encoded.
     */
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        
        int length = 0;
        
        try {
            length = message.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int len = HEADER_LENGTH + 9 + length;
        byte[] pack = new byte[len];
        this.writeWithClientId(pack, 0, len - HEADER_LENGTH);
        this.writeWithClientId(pack, HEADER_LENGTH, TYPE_SEND_MSG);
        pack[15] = (byte) ((length & 0xFF00) >> 8);
        pack[16] = (byte) (length & 0xFF);
        byte[] messageBytes = null;
        try {
            messageBytes = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(messageBytes, 0, pack, 17, length);
       
        this.sendPacket(pack, true);
    }
	
    /**
     * Rejects empty data and data over 32767 bytes, so the length fits in bytes 17 and 18.
     */
    public void sendAsync(byte[] data, Object context) {
        if (data == null || data.length == 0) {
            return;
        }
        
        if (data.length > 32767) {
            return;
        }
        
        // Ids run from 1 to 32766: after 32766 the increment reaches 32767, which is replaced by
        // 1.
        ++this.messageId;
        
        if (this.messageId == 32767) {
            this.messageId = 1;
        }
        
        int dataLength = data.length;
        // TYPE_SEND_DATA & 0x3F is 1, so len is 19 plus the data length. For 10 bytes that is 29,
        // with payload length 21, the id at 15 and 16, the length at 17 and 18 and the data from
        // 19.
        int len =  (TYPE_SEND_DATA & 0x3F) + 16 + LENGTH_FIELD_SIZE + dataLength;
        byte[] pack = new byte[len];
        
        this.writeWithClientId(pack, 0, len - HEADER_LENGTH);
        this.writeWithClientId(pack, HEADER_LENGTH, TYPE_SEND_DATA);
        
        pack[15] = (byte) ((this.messageId & 0xFF00) >> 8);
        pack[16] = (byte) (this.messageId & 0xFF);
        pack[17] = (byte) ((dataLength & 0xFF00) >> 8);
        pack[18] = (byte) (dataLength & 0xFF);

        System.arraycopy(data, 0, pack, 19, dataLength);
        
        // The context is stored before sending so that a reply arriving at once still finds it; a
        // failed send removes it again.
        String key = String.valueOf(this.messageId);
        synchronized (this.pending) {
            this.pending.put(key, context);
        }
        if (!this.sendPacket(pack, true)) {
            synchronized (this.pending) {
                this.pending.remove(key);
            }
        }
    }
	
    /**
     * Like requestAuthentication but typed CMD_ID; the reader stores a CMD_ID reply through its
     * CMD_SYNC/CMD_ID branch without client-key decoding.
     */
    public KeyReply requestKey(byte[] request, byte[] key) throws IetpTimeoutException {
        byte[] value = sendRequest(request, key, CMD_ID);
        KeyReply reply = null;
        if (value != null && value.length == 6) {
            boolean success = value[0] == ACK_OK;
            if (success) {
                decryptBytes(value, key, 2, 4);
            }
            reply = new KeyReply(success, value[1],
                    (value[2] << 24 & 0xFF000000)
                    | (value[3] << 16 & 0xFF0000)
                    | (value[4] << 8 & 0xFF00)
                    | (value[5] & 0xFF));
        }
        return reply;
    }
    
    /**
     * Releases whatever pair is still current when the object is collected, which also stops its
     * reader.
     */
    @Override
    public void finalize() throws Throwable {
        releaseConnection(streams);
        
        super.finalize();
    }
    
    /**
     * EventDispatcher
	 * thread that delivers queued events to the listener
     */
    public class EventDispatcher extends Thread {
        /**
         * Queue of EventTask objects; its monitor guards the queue and running, and run waits on
         * it.
         */
        public final ArrayList tasks = new ArrayList();
        /**
         * Once false, enqueue drops new tasks.
         */
        public boolean running = true;
        
        /**
         * Stops at once: queued tasks are discarded and the waiting thread is woken.
         */
        public void shutdown() {
            synchronized (tasks) {
                this.running = false;
                this.tasks.clear();
                this.tasks.notifyAll();
            }
        }

        /**
         * Ends the thread once the events already queued have been delivered.
         */
        public void finish() {
            // Unlike shutdown, the queue is kept, and the loop condition in run keeps the thread
            // going until it is empty.
            synchronized (tasks) {
                this.running = false;
                this.tasks.notifyAll();
            }
        }

        /**
         * Null tasks and tasks arriving after shutdown or finish are ignored.
         */
        public void enqueue(EventTask task) {
            if (task == null) {
                return;
            }
            synchronized (this.tasks) {
                if (this.running) {
                    this.tasks.add(task);
                    this.tasks.notifyAll();
                }
            }
        }
        
        /**
         * Waits only while the queue is empty and running is set, then takes one task under the
         * lock and dispatches it outside, so a slow listener does not block enqueue. An interrupt
         * clears running, and the tasks still queued are then delivered.
         */
        @Override
        public void run() {
            while(this.running || !this.tasks.isEmpty()) {
            	EventTask task = null;
            	synchronized (this.tasks) {
                    if (this.tasks.isEmpty() && this.running) {
                        try {
                            this.tasks.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!this.tasks.isEmpty()) {
                        task = (EventTask) this.tasks.remove(0);
                    }
                }
				if (task != null) {
					task.dispatch();
				}

                if (super.isInterrupted()) {
                    this.running = false;
                }
            }
        }
    }
    
    /**
     * One event for the listener: the status constructor makes a KIND_STATUS task, the
     * context-and-data constructor makes a KIND_DATA task, and dispatch calls the matching
     * listener.a overload. A null listener drops the event.
     */
    public class EventTask {
    	public static final int KIND_STATUS                                = 0x00;
        public static final int KIND_DATA                                  = 0x01;
        
        public int kind;
        public byte[] data;
        public byte status;
        public Object context;
        public IetpClientListener listener = null;
        
        public EventTask(IetpClientListener listener,
                                     byte status) {
            this.listener = listener;
            this.status = status;
            this.kind = KIND_STATUS;
        }
        
        public EventTask(IetpClientListener listener,
                                     Object context, byte[] data) {
            this.listener = listener;
            this.context = context;
            this.data = data;
            this.kind = KIND_DATA;
        }
        public void dispatch() {
            if (this.listener != null) {
                switch(this.kind) {
                case KIND_STATUS:
                    this.listener.a(this.status);
                    break;
                case KIND_DATA:
                    this.listener.a(this.context, this.data);
                    break;
                }
            }
        }
    }
    
    /**
     * ResponseBuffer
     * holds the latest reply for a waiting request and serves as its lock
     */
   public final class ResponseBuffer {
        /**
         * Set to null before each request is sent and to the reply by the reader; the object
         * itself is the monitor that both sides use.
         */
        public byte[] data;
        
        private void setData(byte[] reply) {
            data = reply;
        }
        
        private byte[] getData() {
            return data;
        }
    }

   /**
    * Input and output of one connection; releaseConnection compares by identity to decide whether
    * a release is still current.
    */
   public final class StreamPair {
	   public InputStream input;
	   public OutputStream output;
	   
	   public StreamPair(InputStream in, OutputStream out) {
		   this.input = in;
		   this.output = out;
	   }
	   public InputStream getInput() {
		   return this.input;
	   }
	   public OutputStream getOutput() {
		   return this.output;
	   }
	   
	   /**
	    * Delegates to the enclosing client's disconnect, so a subclass override runs here too.
	    */
	   public void close() {
		   IetpClient.this.disconnect();
	   }
	   
   }
	/**
	 * ReaderThread
	 * reads packets from the input stream and dispatches replies and events
	 */
	public class ReaderThread extends Thread {

		/**
		 * Pair this reader was made for; the input stream is taken from it.
		 */
		public final StreamPair streams;
		/**
		 * Started in the constructor and set to null once stopped, after which new events are
		 * dropped.
		 */
		public EventDispatcher dispatcher;
        public ResponseBuffer responses;
        public HashMap pending;
        public InputStream input;
        public ClientInfo clientInfo;
        public IetpClientListener listener;
        /**
         * Cleared by shutdown or by a failed read; checked before each frame.
         */
        public boolean running;

        public ReaderThread(StreamPair pair, ClientInfo info,
                                 HashMap pending, ResponseBuffer responses, 
                                  IetpClientListener listener) {
            // The dispatcher thread starts here, before setStreamPair starts the reader itself.
            this.streams = pair;
            this.clientInfo = info;
            this.pending = pending;
            this.responses = responses;
            this.listener = listener;
            
            if (this.streams != null) {
                this.input = this.streams.getInput();
            }
            this.dispatcher = new EventDispatcher();
            this.dispatcher.start();
            
            this.running = true;
        }
        
        /**
         * ACK_FAILED first wakes any request waiting on the buffer, which then returns null. Every
         * status is then queued for the listener if one is set.
         */
        private void dispatchStatus(byte status) {
            if (status == ACK_FAILED) {
                synchronized (this.responses) {
                    this.responses.notifyAll();
                }
            }
            synchronized(this) {
                if (this.listener == null || this.dispatcher == null) {
                    return;
                }
                dispatcher.enqueue(new EventTask(listener, status));
            }
        }
        
        /**
         * The context is removed from pending under its own monitor, so the context for an id is
         * delivered once; an unknown id gives a null context.
         */
        private void dispatchData(short id, byte[] data) {
            synchronized(this) {
                if (this.listener == null || this.dispatcher == null) {
                    return;
                }
                String key = String.valueOf(id);
                Object context;
                synchronized (this.pending) {
                    context = this.pending.remove(key);
                }
                dispatcher.enqueue(new EventTask(listener, context, data));
            }
        }

        /**
         * Keeps reading until b is full; end of stream or an exception gives false. An empty array
         * counts as full at once.
         */
        private boolean readFully(byte[] b) {
            int size = 0;
            try { 
                while (size < b.length) {
                    int n = this.input.read(b, size, b.length - size);
                    if (n < 0) {
                        break;
                    }
                    size += n;
                }
            } catch (IOException e) {
                // a failed read counts as a short read
            }
            return size == b.length;
        }
        
        /**
         * Only the first call acts. It drops the listener, stops the dispatcher and discards its
         * queue, wakes waiting requests and interrupts this thread.
         */
        public synchronized void shutdown() {
            if (this.running == false) {
                return;
            }
            this.running = false;
            this.listener = null;
            
            if (this.dispatcher != null) {
                this.dispatcher.shutdown();
                this.dispatcher.interrupt();
                this.dispatcher = null; 
            }
            
            synchronized(this.responses) {
                this.responses.notifyAll();
            }
            this.interrupt();         
        }
        
        public void setClientInfo(ClientInfo info) {
            this.clientInfo = info;
        }
        
        /**
         * Ignored after shutdown, so a stopped reader does not pick up a listener again.
         */
        public synchronized void setListener(IetpClientListener listener) {
            if (this.running) {
                this.listener = listener;
            }
        }
        
        /**
         * Reads each frame as a two-byte length followed by that many bytes, the first of which is
         * the type. A frame that cannot be read in full ends the loop with an ACK_FAILED status.
         */
        @Override
        public void run() {
            byte[] b = null;
            boolean bEncrypted = false;
            int length;
            short id;
            
            while (this.running) {
                b = new byte[2];

                if (this.readFully(b)) {
                    // get the data length
                    length = ByteUtils.readUnsigned(b, 0, 2);
                    b = new byte[length];
                    if (this.readFully(b)) {
                        // Empty frames and error frames shorter than two bytes are skipped.
                        if (length == 0 || (b[0] == TYPE_ERROR && length < 2)) {
                            continue;
                        }
                        
                        if (b[0] == TYPE_ERROR) {
                            // Type 0x3F frames are decoded unless the status byte is ACK_FAILED or
                            // CMD_ACK. Other frames are decoded unless typed TYPE_AUTH or CMD_ID,
                            // whose reply fields the request method decodes with its own key.
                            bEncrypted = (b[1] != ACK_FAILED && b[1] != CMD_ACK) ? true : false;
                        } else {
                            bEncrypted = (b[0] != TYPE_AUTH && b[0] != CMD_ID) ? true : false;
                        }
                        
                        if (bEncrypted) {
                            if (this.clientInfo != null) {
                                // Decoding starts at index 1, so the type byte stays as read.
                                // Without client info the frame passes undecoded.
                                ByteUtils.xorEncrypt(b, this.clientInfo.getKey(), 1, length - 1);
                            }
                        }

                        if (b[0] == TYPE_ERROR) {
                            // Only these four statuses reach the listener; ACK_FAILED also wakes a
                            // waiting request.
                            if (b[1] == ACK_FAILED || b[1] == CMD_ACK || b[1] == CMD_NAK || b[1] == CMD_SYNC) {
                                this.dispatchStatus(b[1]);
                            }
                        } else if (b[0] == CMD_NAK || b[0] == TYPE_SEND_MSG || b[0] == CMD_RESET) {
                        } else if (b[0] == TYPE_SEND_DATA && length >= 5) {
                            // Frame layout: id at 1 and 2, data length at 3 and 4, data from 5.
                            id = (short) ByteUtils.readUnsigned(b, 1, 2);
                            
                            int dataLength = ByteUtils.readUnsigned(b, 3, 2);
                            
                            // The declared length must match the frame exactly, so a 15-byte frame
                            // must declare 10; otherwise the frame is dropped.
                            if (dataLength > 0 && dataLength == length - 5) {
                                byte[] payload = new byte[dataLength];
                                System.arraycopy(b, 5, payload, 0, dataLength);
                                dispatchData(id, payload);
                            }
                        } else if ((b[0] == CMD_SYNC || b[0] == CMD_ID) && length >= 7) {
                            // Bytes 1 to 6 become the 6-byte reply that requestAuthentication and
                            // requestKey expect; anything beyond them is ignored.
                            byte[] reply = new byte[6];
                            System.arraycopy(b, 1, reply, 0, 6);
                            
                            synchronized(this.responses) {
                                this.responses.setData(reply);
                                this.responses.notifyAll();
                            }
                        } else if (b[0] == CMD_CLOSE && length >= 3) {
                            // Bytes 1 and 2 become the two-byte reply that queryStatus expects.
                            byte[] reply = new byte[2];
                            System.arraycopy(b, 1, reply, 0, 2);
                            
                            synchronized(this.responses) {
                                this.responses.setData(reply);
                                this.responses.notifyAll();
                            }
                        } else {
                            byte header = b[0];
                        }
                        continue;
                    }
                }

                // Reached only when a read fell short.
                this.dispatchStatus(ACK_FAILED);

                running = false;
                break;
            }   
                     
            synchronized (this) {
                // The loop ended by itself: the ACK_FAILED queued above still reaches the listener
                // before the dispatcher thread ends.
                if (this.dispatcher != null) {
                    this.dispatcher.finish();
                    this.dispatcher = null;
                }
            }
            this.shutdown();
        }
    }    
}
