package com.solsatra.android.wrapper;

/**
 * Focus filter of the screens and the game view.
 */
public final class FocusHelper
{
	/**
	 * The focus flag that the screen acts on: the window's own.
	 */
	public static boolean adjustFocus(boolean hasFocus)
	{
		return hasFocus;
	}
}
