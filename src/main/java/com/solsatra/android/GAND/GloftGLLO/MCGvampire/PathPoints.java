/*
 * Shares one constant table of three integer pairs through an interface field.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

interface PathPoints {
   int[][] WAYPOINTS = new int[][]{{120, 290}, {35, 290}, {195, 300}};
}
