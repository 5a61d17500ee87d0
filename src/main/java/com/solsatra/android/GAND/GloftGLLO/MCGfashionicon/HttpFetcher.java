/*
 * Fetches the body of a URL as a string with a GET request on a background thread. start waits in
 * 50 ms steps until an earlier fetch clears busy, releases that fetch, resets the state, joins
 * host and path into the URL and starts run on a new thread. run reads the response into result
 * and gives up on a status other than 200, on an exception or when aborted is set. Its finally
 * block always calls release, which closes the streams and the connection and clears busy. Callers
 * poll busy, failed and result.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGfashionicon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.net.Connector;
import app.net.HttpConnection;

public final class HttpFetcher implements Runnable
{

	boolean busy;
	public boolean failed;

	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean active;
	private boolean aborted;

	private String url;
	public String result;
	private Thread worker;

	private boolean paused;

	private HttpConnection connection;
	private int responseCode;
    
	private HttpFetcher(boolean previousConnection)
	{
		this.active = true;
	}
	public HttpFetcher()
	{
		this(true);
	}

	public final synchronized void release()
	{
		// The aborted flag lets this body run only once per fetch. Both the finally block in run
		// and an outside caller may call release, but only the first call closes anything. start
		// clears aborted after its own release so the next fetch can be released again.
		if(aborted)
			return;

		aborted = true;
		if(connection != null)
		{
			if(inputStream != null)
			{try
			{
				synchronized(connection)
				{
					inputStream.close();
				}
			}
			catch(Exception f)
			{
			}}

			if(connection!= null)
			{try
			{
				synchronized(connection)
				{
					connection.close();
				}
			}
			catch(Exception f)
			{
			}}

			if(outputStream != null)
			{try
			{
				synchronized(outputStream)
				{
					outputStream.close();
				}
			}
			catch(Exception f)
			{
			}}


			outputStream = null;	
		}

		inputStream = null;
		connection = null;
		
		busy = false;

		worker = null;
	}
	
	public final void start(String hostAddress, String urlPath)
	{
		paused = false;
		// This wait lets a previous worker finish before its connection fields are released and
		// reset for the new request.
		while(busy)
		{try
		{
			synchronized(this)
			{
				wait(50L);
			}
		}
		catch(Exception f)
		{
		}}
		release();
		
		result = null;
		busy = true;
		aborted = false;
		url = new StringBuffer().append(hostAddress).append(urlPath).toString();
		failed = false;
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public final void run()
	{
		int writeB = 0;

		if(url == null)
		{
			release();
			failed = true;
			busy = false;

			return;
		}
		try
		{
			failed = false;
			if(aborted)
			{
				busy = false;
				return;
			}
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "close");
			responseCode = connection.getResponseCode();
			connection.getResponseMessage();
			connection.getDate();
			// Any status other than 200, including a redirect, counts as failure, and result stays
			// null.
			if(responseCode != 200)
			{
				release();
				failed = true;
				busy = false;
				return;
			}
			if(aborted)
			{
				busy = false;
				return;
			}
			
			synchronized(connection)
			{
				inputStream = connection.openInputStream();
				
				
			}
			Thread.yield();

			ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();

			byte[] buf = new byte[16];
			do
			{
				if(aborted)
				{
					busy = false;
					return;
				}
				// The stream is read in 16-byte chunks until read returns -1, and aborted is
				// checked between chunks so release can stop the download.
				writeB = inputStream.read(buf, 0, 16);
				if(writeB == -1)
					break;
				outputStream.write(buf, 0, writeB);
			} while(true);
			
			
			// toString decodes the collected bytes with the platform default charset.
			result = outputStream.toString();
			outputStream.toByteArray();
		}
		catch(Exception f)
		{
			failed = true;
			busy = false;

			return;
		}
		finally 
		{
			release();
		}
	}
}
