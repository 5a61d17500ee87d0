/*
 * Shared drawing constants for implementing classes: two ratios computed once through
 * GameScreen.divideFixed when the interface loads, a set of sizes mostly built as multiples of
 * 1024, a table of twenty offset values, and eight placeholder strings.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

interface DrawConstants
{
	public static final int modeA = GameScreen.divideFixed(2, 3);
	public static final int modeB = GameScreen.divideFixed(1, 3);
	public static final int sizeE = 15 * 1024;
	public static final int sizeF = 30 * 1024;
	public static final int sizeG = 60 * 1024;
	public static final int sizeH = 64 * 1020;
	public static final int sizeI = 90 * 1024;
	public static final int[] offsets =
	{
		0,-5376,1536,-2560,4864,-2048,2560,512,3328,4352,0,2816,-3328,4352,-2560,512,-4864,-2048,
		-1536,-2560,
	};
	public static final int sizeK = 64;
	public static final int sizeL = 256;
	public static final int sizeM = 128;
	public static final String[] placeholders =
	{
		"","","","","","","",""
	};
}
