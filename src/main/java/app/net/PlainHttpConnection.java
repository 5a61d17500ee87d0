/*
 * Wraps a URLConnection opened from a URL string and exposes it through HttpConnection. When the
 * opened connection is an HttpURLConnection, a typed reference is kept for the request method,
 * status and disconnect. For any other scheme those calls fall back to a no-op, a status of 200
 * and the message "OK". Headers, date and streams always go to the plain URLConnection.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public final class PlainHttpConnection implements HttpConnection{

	/** URLConnection for plain http */
	private URLConnection urlConnection;
	
	/** Connection for http */
	private HttpURLConnection httpConnection;
	
	public PlainHttpConnection(String url,int type)throws IOException{
		urlConnection = new URL(url).openConnection(); 
		if (urlConnection instanceof HttpURLConnection) {
			httpConnection = (HttpURLConnection) urlConnection;
			httpConnection.setRequestMethod("GET");
		}
		// Both directions are enabled so callers can read the response and also write a request
		// body through openOutputStream.
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
	}
	
	public final void close(){
		if (httpConnection != null) httpConnection.disconnect();
	}
	
	public final long getDate(){
		return urlConnection.getDate();
	}

	public final String getHeaderField(String key){
		return urlConnection.getHeaderField(key);
	}
	
	public final int getHeaderFieldInt(String key, int defaultValue){
		return urlConnection.getHeaderFieldInt(key, defaultValue);		
	}

	public final int getResponseCode()throws IOException{
		if (httpConnection != null) return httpConnection.getResponseCode();
		else return 200;
		
	}

	public final String getResponseMessage()throws IOException{
		if (httpConnection != null) return httpConnection.getResponseMessage();
		else return "OK";
	}

	public final InputStream openInputStream()throws IOException{
		// getInputStream connects if not yet connected, so the method and request properties must
		// be set before this call.
		return urlConnection.getInputStream();
	}

	public final OutputStream openOutputStream()throws IOException{
		return urlConnection.getOutputStream();
	}

	public final void setRequestMethod(String method)throws ProtocolException{
		if (httpConnection != null) httpConnection.setRequestMethod(method);
	}

	public final void setRequestProperty(String key, String value){
		urlConnection.setRequestProperty(key, value);
	}	
}
