/*
 * Runs one request and reply per event on a new thread. The thread opens the channel, sends the
 * event, reads a length-prefixed reply, decrypts it when its type needs that, and passes data or a
 * Reply to an IetpResponse. sendAsync returns at once and calls back on that thread. request and
 * requestWithTimeout wait on a private BlockingResponse until the thread notifies it or the
 * timeout passes.
 */
package app.garvetec.request;

import app.garvetec.ByteUtils;
import java.util.logging.Logger;
import app.garvetec.event.Event;
import app.garvetec.event.RegisterEvent;
import app.garvetec.event.UnregisterEvent;

import com.belretra.ietp.exception.IetpTimeoutException;
import com.belretra.ietp.request.IetpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Requester {
	
	public static final Logger LOG = Logger.getLogger("IetpRequester");

	/**
	 * Nothing waits and nothing is notified; a null response means the result is dropped.
	 */
	public static void sendAsync(Channel2 channel, EventRequest request, IetpResponse response) {
		new RequestThread(channel, request, response, false).start();
	}
	
	/**
	 * A zero timeout waits with no limit; null means no data arrived.
	 */
	public static byte[] request(Channel2 channel, EventRequest request, Reply reply) {
		try {
			return requestWithTimeout(channel, request, reply, 0);
		} catch (IetpTimeoutException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * timeout is in milliseconds and is checked against elapsed nanoseconds, e.g. 500 ms against
	 * 500,000,000 ns. On interruption the flag is restored and whatever the response holds is
	 * returned.
	 */
	public static byte[] requestWithTimeout(Channel2 channel, EventRequest request, Reply reply, final long timeout) throws IetpTimeoutException {
		BlockingResponse response = new BlockingResponse();
		
		synchronized(response) {
			// started under the lock, so that its notify can't come before the wait
			new RequestThread(channel, request, response, true).start();
			try {
				if(timeout > 0) {
					long start = System.nanoTime();
					response.wait(timeout);
					long duration = System.nanoTime() - start;
					if(duration > timeout * 1000000) {
						throw new IetpTimeoutException("Resposne time out (" + timeout + ")");
					}
				} else {
					response.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		
		byte[] data = BlockingResponse.getData(response);
		// A reply code is copied only when no data came back.
		if(data == null && reply != null && BlockingResponse.getReply(response) != null) {
			reply.setCode(BlockingResponse.getReply(response).getCode());
		}
		
		return data;
	}
	
	private static class RequestThread extends Thread {
		private Channel2 channel;
		private EventRequest request;
		private IetpResponse response;
		private final boolean sync;
		
		public RequestThread(Channel2 channel, EventRequest request, IetpResponse response, boolean sync) {
			this.channel = channel;
			this.request = request;
			this.response = response;
			this.sync = sync;
		}
		
		/**
		 * The callback runs before the notify, so a waiter woken by it finds the fields already
		 * set.
		 */
		private void deliver(byte[] payload, Reply reply) {
			if(response != null) {
				response.onResponse(payload, reply);
				if(sync) {
					synchronized(response) {
						response.notifyAll();
					}
				}
			}
		}
		
		/**
		 * Loops because one read may return fewer bytes than asked; end of stream before the
		 * buffer fills gives false.
		 */
		private boolean readFully(InputStream is, byte[] buf) {
			int offset = 0;
			try {
				while(offset < buf.length) {
					int bytesRead = is.read(buf, offset, buf.length - offset);
					if(bytesRead < 0) {
						return false;
					}
					offset += bytesRead;
				}
			} catch (IOException e) {
				return false;
			}
			return true;
		}
		
		/**
		 * A reply is a 2-byte big-endian length, then a payload whose first byte is the type; an
		 * extended type carries its code in the second byte.
		 */
		public void handle(InputStream is) {
			byte[] lengthBuf = new byte[Event.LENGTH_FIELD_SIZE];
			if(readFully(is, lengthBuf) == false) {
				deliver(null, new Reply(Event.TYPE_FAILURE));
				return;
			}
			
			int length = ((lengthBuf[0] & 0xFF) << 8) | (lengthBuf[1] & 0xFF);
			byte[] payload = new byte[length];
			if(readFully(is, payload) == false || length == 0 || (payload[0] == Event.TYPE_EXTENDED && length < 2)) {
				deliver(null, new Reply(Event.TYPE_FAILURE));
				return;
			}
			
			// OK/failure replies and register/unregister replies arrive unencrypted.
			boolean decrypt = true;
			if(payload[0] == Event.TYPE_EXTENDED) {
				if(payload[1] == Event.TYPE_FAILURE || payload[1] == Event.TYPE_OK) {
					decrypt = false;
				}
			} else {
				if(payload[0] == Event.TYPE_REGISTER || payload[0] == Event.TYPE_UNREGISTER) {
					decrypt = false;
				}
			}
			
			// The type byte stays plain; decryption starts at byte 1 with the client's key.
			if(decrypt) {
				ByteUtils.xorEncrypt(payload, request.clientInfo.getKey(), 1, length - 1);
			}
			
			if(payload[0] == Event.TYPE_EXTENDED) {
				deliver(null, new Reply(payload[1]));
			} else if(payload[0] == Event.TYPE_KEY || payload[0] == Event.TYPE_TEXT) {
				deliver(null, new Reply());
			} else if(payload[0] == Event.TYPE_DATA && length >= 5) {
				byte clientId = payload[1];
				byte appId = payload[2];
				short dataLength = (short)(((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF));
				
				// The data layout is type, client id, app id, 2-byte length, data, so a 9-byte
				// payload must declare 4 data bytes.
				if(dataLength > 0 && dataLength == length - 5) {
					byte[] data = new byte[dataLength];
					System.arraycopy(payload, 5, data, 0, dataLength);
					deliver(data, null);
				} else {
					deliver(null, new Reply(Event.TYPE_FAILURE));
				}
			} else if((payload[0] == Event.TYPE_REGISTER || payload[0] == Event.TYPE_UNREGISTER) && length >= 7) {
				byte[] challenge = new byte[6];
				System.arraycopy(payload, 1, challenge, 0, 6);
				byte[] key = payload[0] == Event.TYPE_REGISTER ? ((RegisterEvent)request.event).key : ((UnregisterEvent)request.event).key;
				// When the first challenge byte is 0, its last 4 bytes are XORed with the event
				// key, with the key restarting at challenge byte 2.
				if(challenge[0] == 0) {
					ByteUtils.xorEncrypt(challenge, key, 2, 4);
				}
				deliver(challenge, null);
			} else {
				deliver(null, new Reply(Event.TYPE_FAILURE));
			}
		}
		
		@Override
		public void run() {
			channel.open();
			OutputStream os = channel.getOutputStream();
			if(os == null) {
				deliver(null, new Reply(Event.TYPE_FAILURE));
				channel.close();
				return;
			}
			InputStream is = channel.getInputStream();
			if(is == null) {
				deliver(null, new Reply(Event.TYPE_FAILURE));
				channel.close();
				return;
			}
			
			if(request.event.send(os, request.clientInfo)) {
				handle(is);
			} else {
				deliver(null, new Reply(Event.TYPE_FAILURE));
			}
			channel.close();
		}
	}

	/**
	 * Holds the last onResponse values for the waiting caller to read after it wakes.
	 */
	private static class BlockingResponse implements IetpResponse {
        private byte[] data;
        private Reply reply;

		@Override
		public void onResponse(byte[] data, Reply reply) {
			this.data = data;
			this.reply = reply;
		}
		
		public static byte[] getData(BlockingResponse response) {
			return response.data;
		}
		
		public static Reply getReply(BlockingResponse response) {
			return response.reply;
		}
	}
}
