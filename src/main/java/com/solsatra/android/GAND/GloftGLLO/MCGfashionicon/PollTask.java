/*
 * Calls PursuitMiniGame.tick once a second while PursuitMiniGame.running is true, ignoring
 * interrupts.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGfashionicon;

final class PollTask implements Runnable
{
	@Override
	public final void run()
	{
		while(PursuitMiniGame.running)
		{
			PursuitMiniGame.tick();
			try
			{
				Thread.sleep(1000L);
			}
			catch(Exception f)
			{
			}
		}
	}
}
