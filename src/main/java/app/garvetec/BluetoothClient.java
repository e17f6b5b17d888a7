/*
 * Binds the stream-based client to a Bluetooth socket, so closing the connection closes the socket
 * and reconnecting installs the streams of a new socket.
 */
package app.garvetec;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public class BluetoothClient extends IetpClient {
	
	public BluetoothSocket socket;
	
	public BluetoothClient(BluetoothSocket socket, ClientInfo info) 
			throws IOException {
		
		super(socket.getInputStream(), socket.getOutputStream(), info);
		this.socket = socket;
	}
	
	@Override
	public void disconnect() {
		if (this.socket != null) {
			try {
				this.socket.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			this.socket = null;
		}
	}
	
	public void reconnect(BluetoothSocket socket) throws IOException {
		this.disconnect();
		this.setStreamPair(new StreamPair(
				socket.getInputStream(), socket.getOutputStream()));
		// Assigned only after setStreamPair, because releasing the old pair calls disconnect; if
		// this were set earlier, that call would close the new socket.
		this.socket = socket;
	}
}
