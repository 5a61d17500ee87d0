package com.solsatra.android.wrapper;

/**
 * One entry of GameConfig: a game of the carousel (the class name of its host activity, null for
 * a game that has none in this app) or a game screen size.
 */
public final class GameEntry
{
	public String hostClass;
	public int width, height;
	public boolean scaled;

	public GameEntry(String hostClass)
	{
		this.hostClass = hostClass;
	}

	public void setSize(int width, int height, boolean scaled)
	{
		this.width = width;
		this.height = height;
		this.scaled = scaled;
	}
}
