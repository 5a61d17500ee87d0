/*
 * Timer task that closes the shared FixedMath connection unless FixedMath.failed is set, marking
 * FixedMath busy first and swallowing any close error.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGfashionicon;

import java.util.TimerTask;

final class ConnectionCloseTask extends TimerTask
{
	
	@Override
	public final void run()
	{
		if(FixedMath.failed)
			return;
		try
		{
			FixedMath.busy = true;
			FixedMath.connection.close();
		}
		catch(Exception f)
		{
			new StringBuffer("PaySMS.buy: Failed to close connection in timer. Exception: ").append(f.toString());
		}
	}
}
