/*
 * Seven language path prefixes, each a slash and a two-letter code.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

interface LanguageCodes
{
	public static final String [] languagePaths =
	{
		"/EN",
        "/DE",
        "/FR",
        "/IT",
        "/ES",
        "/BR",
        "/PT"
	};
}
