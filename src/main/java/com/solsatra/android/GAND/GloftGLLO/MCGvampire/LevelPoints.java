/*
 * Shares one constant table of seven integer pairs through an interface field.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

interface LevelPoints {
   int[][] POINTS = new int[][]{{30, 70}, {35, 110}, {170, 90}, {110, 120}, {25, 160}, {105, 190}, {185, 190}};
}
