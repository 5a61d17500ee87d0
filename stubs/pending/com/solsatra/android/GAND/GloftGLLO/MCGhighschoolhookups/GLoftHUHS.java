package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Temporary build stand-in for the game's host class, which is not in the build yet: it holds only
 * the flag that SelectGameActivity sets. Delete this folder (stubs/pending) and its source root in
 * pom.xml when the package MCGhighschoolhookups enters the build.
 */
public class GLoftHUHS
{
	public static boolean debugFlag = false;
}
