package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnection implements StreamTransport{

	private Socket socket;
	
	// prefix://hostname:port
	public SocketConnection(String url)throws IOException{
		int offset1 = url.indexOf("://")+3;
		int offset2 = url.lastIndexOf(":")+1;
		String hostName = url.substring(offset1,offset2-1);
		int port = Integer.parseInt(url.substring(offset2));
		
		socket = new Socket(hostName, port);
	}
	
	public final void close() throws IOException {	
		socket.close();
	}

	public final InputStream openInputStream() throws IOException {		
		return socket.getInputStream();
	}

	public final OutputStream openOutputStream() throws IOException {	
		return socket.getOutputStream();
	}
	
}
