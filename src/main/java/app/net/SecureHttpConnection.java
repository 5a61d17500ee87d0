/*
 * Installs a process-wide default TLS socket factory and hostname verifier, then opens a
 * URLConnection for the URL and exposes it through HttpConnection. A typed HttpsURLConnection
 * reference is kept only when the scheme yields one. Without it, the request method and close do
 * nothing, and the status and message report 200 and "OK", as in PlainHttpConnection.
 */
package app.net;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class SecureHttpConnection implements HttpConnection{

	/** URLConnection for https */
	private URLConnection urlConnection;
	
	/** Secured Url Connection */
	private HttpsURLConnection httpsConnection;
	
	private boolean sslEnabled = false;
	
	public SecureHttpConnection(String url,int type)throws IOException{
		TrustManager[] trustManagers = new TrustManager[]{new SslTrustManager()};
		  
		try {
			// Below API level 16 a TLS context built with the trust manager array is installed;
			// from 16 on TlsSocketFactory is installed instead, and it initialises its own context
			// without this array.
			if (Build.VERSION.SDK_INT < 16) {
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, trustManagers, new SecureRandom());			
	            // setDefaultSSLSocketFactory is static, so it affects every HttpsURLConnection
	            // created later in the process, and each construction installs it again.
	            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
			}else{	           
	            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
			}

		} catch (Exception e) {
			// Any failure in this setup is printed, and construction continues with whatever
			// default factory was already in place.
			e.printStackTrace();
		}

		// Default ssl hostnameverifier
		HttpsURLConnection.setDefaultHostnameVerifier(new SslHostnameVerifier());

		urlConnection = new URL(url).openConnection(); 
		if (urlConnection instanceof HttpsURLConnection) {
			httpsConnection = (HttpsURLConnection) urlConnection;
		}
		
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		
	}
	
	public final void close(){
		if (httpsConnection != null) httpsConnection.disconnect();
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
		if (httpsConnection != null) return httpsConnection.getResponseCode();
		else return 200;
		
	}

	public final String getResponseMessage()throws IOException{
		if (httpsConnection != null) return httpsConnection.getResponseMessage();
		else return "OK";
	}

	public final InputStream openInputStream()throws IOException{
		return urlConnection.getInputStream();
	}

	public final OutputStream openOutputStream()throws IOException{
		return urlConnection.getOutputStream();
	}

	public final void setRequestMethod(String method)throws ProtocolException{
		if (httpsConnection != null) httpsConnection.setRequestMethod(method);
	}

	public final void setRequestProperty(String key, String value){
		urlConnection.setRequestProperty(key, value);
	}
}
