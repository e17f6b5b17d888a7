/*
 * Transport that a request thread opens, writes the event to, reads the reply from, then closes.
 */
package app.garvetec.request;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Channel2 {
	
	public abstract void open();
	
	public abstract void close();
	
	public abstract InputStream getInputStream();
	
	public abstract OutputStream getOutputStream();
}
