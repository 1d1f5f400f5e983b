package com.sylarel;

import java.io.IOException;
import java.net.Socket;

/**  Asynchronous socket 'connect'.
*/
class GetSocketThread extends Thread {
    String host;
    int port;
    Socket theSocket = null;
    /** Creates a low priority daemon thread that connects a socket to the
	 given host and port.
	@param host The host address.
	@param port The port being used to connect.
	*/
    GetSocketThread(String host,int port) {
	try {
	    setDaemon(true);
	} catch (SecurityException s) {}
	// Two steps above the minimum keeps the connect attempt behind normal work without starving
	// it.
	setPriority(Thread.MIN_PRIORITY+2);
	this.host=host;
	this.port=port;
    }
    /** Opens the socket connection.
	*/
    public void run() {
	// On any failure theSocket stays null, so a caller must treat a null from getSocket as a
	// failed connect.
	try {
	    theSocket = new Socket(host,port);
	} catch ( IOException io ) { // the socket was not successfully
	    // opened
	} catch ( Exception e ) {
	    
	}
    }
    /** Return the connected socket.
	@return Socket The current socket being used for the connection.
	*/
    Socket getSocket() {
	return theSocket;
    }
}
