/*
 * Holds a client id and its key bytes, which the protocol client reads when building headers and
 * encoding payloads. setCredentials validates the key and keeps keyLength in step with it.
 */
package app.garvetec;

public class ClientInfo {
	
    public int clientId;
    public byte[] key;
    public int keyLength;
    
    /**
     * Constructor for maintaining information about the client.
     * 
     * @param clientId The client Id.
     * @param key A byte array of client Key
     */
    public ClientInfo(int clientId, byte[] key) {
    	this.setCredentials(clientId, key);
    }
    
    public byte keyByteAt(int offset) {
    	return this.key[offset];
    }
    
    public int getClientId() {
    	return this.clientId;
    }
    
    /**
     * Rejects null and empty keys. The caller's array is kept by reference, so later changes to it
     * show through getKey and keyByteAt.
     */
    public void setCredentials(int clientId, byte[] key) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        
        if (key.length == 0) {
            throw new IllegalArgumentException("key length must be greater than 0");
        }
        
        this.clientId = clientId;
        this.key = key;
        this.keyLength = key.length;
    }
    
    public byte[] getKey() {
    	return this.key;
    }
    
    public int getKeyLength() {
    	return this.keyLength;
    }
    
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("client id = ");
    	sb.append(this.clientId);
    	sb.append(" , key = { ");
    	if (this.key != null) {
    		for (int i = 0; i < this.key.length; i++) {
    			sb.append("0x");
    			// Masking with 0xFF stops sign extension, so byte 0xFF prints as "ff" and not
    			// "ffffffff"; a key {0x0A, 0xFF} prints as { 0xa 0xff }.
    			sb.append(Integer.toHexString(this.key[i] & 0xFF)).append(" ");
    		} 
    	} else {
    		sb.append(" null ");
    	}
    	sb.append("}");
    	return sb.toString();
    }
}
