/*
 * Binds the stream-based client to a TCP socket: disconnect closes the socket once, and reconnect
 * installs the streams of a new socket.
 */
package app.garvetec;

import java.io.IOException;
import java.net.Socket;

public class SocketClient extends IetpClient {
	
	public Socket socket;
	
	public SocketClient(Socket socket, ClientInfo info) throws IOException {
		super(socket.getInputStream(), socket.getOutputStream(), info);
		this.socket = socket;
	}

	@Override
	public void disconnect() {
		if (this.socket == null) {
			return;
		}
		try {
			this.socket.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		this.socket = null;
	}
	
	public void reconnect(Socket socket) throws IOException {
		this.disconnect();
		this.setStreamPair(new StreamPair(
				socket.getInputStream(), socket.getOutputStream()));
		// Set after setStreamPair, because releasing the old pair calls disconnect, which would
		// otherwise close this new socket.
		this.socket = socket;
	}
}
