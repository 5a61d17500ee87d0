/*
 * Holds mutable settings as public static fields with literal starting values, and has no methods.
 * They cover a 240 by 320 screen size, a few limits and scores, and many numbered flags and
 * values. No field is final, so every read sees the latest value written from anywhere in this
 * package.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

/**
 * Every flagN field here starts true. Only the int fields carry distinct starting values.
 */
final class FixedMath {
   /**
    * This is the same 240 by 320 size that Config starts with. The two classes keep separate
    * copies, so changing one does not change the other.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static int maxValue = 50000;
   /**
    * 5242880 is 5 * 1024 * 1024, five mebibytes.
    */
   public static int maxBytes = 5242880;
   public static boolean flag1 = true;
   public static boolean flag2 = true;
   public static int value1 = 25;
   public static boolean flag3 = true;
   public static int value2 = 1;
   public static boolean flag4 = true;
   public static boolean flag5 = true;
   public static boolean flag6 = true;
   public static int value3 = 64;
   public static boolean flag7 = true;
   /**
    * value4 to value10 take each of the values -1 through -7 once. They follow the same order as
    * Config's block of value3, value4, value5, leftSoftKey, rightSoftKey, value6 and value7.
    */
   public static int value4 = -6;
   public static int value5 = -7;
   public static int value6 = -5;
   public static int value7 = -1;
   public static int value8 = -2;
   public static int value9 = -3;
   public static int value10 = -4;
   public static boolean flag8 = true;
   /**
    * value11 and value12 both start at 8, the same as Config's scrollIndex and scrollOffset.
    */
   public static int value11 = 8;
   public static int value12 = 8;
   public static boolean flag9 = true;
   public static boolean flag10 = true;
   public static boolean flag11 = true;
   public static int value13 = 32;
   public static int value14 = 10;
   public static boolean flag12 = true;
   public static int value15 = 5;
   public static boolean flag13 = true;
   public static boolean flag14 = true;
   public static boolean flag15 = true;
   public static boolean flag16 = true;
   public static boolean flag17 = true;
   public static boolean flag18 = true;
   public static boolean flag19 = true;
   public static int value16 = 7;
   /**
    * 256 equals 1 << 8.
    */
   public static int value17 = 256;
   public static boolean flag20 = true;
   /**
    * value18 and the later value23 both start at -1, a value outside the range of any zero-based
    * index.
    */
   public static int value18 = -1;
   public static boolean flag21 = true;
   public static int value19 = 4;
   public static boolean flag22 = true;
   public static boolean flag23 = true;
   public static int value20 = 30;
   public static boolean flag24 = true;
   public static int value21 = 25;
   public static boolean flag25 = true;
   public static int value22 = 155;
   public static int maxScore = 20000;
   public static int value23 = -1;
   public static boolean flag26 = true;
   public static boolean flag27 = true;
   public static boolean flag28 = true;
   public static boolean flag29 = true;
   public static boolean flag30 = true;
   public static boolean flag31 = true;
   public static boolean flag32 = true;
   public static boolean flag33 = true;
   public static boolean flag34 = true;
   public static boolean flag35 = true;
   public static boolean flag36 = true;
   public static int value24 = 16;
   public static boolean flag37 = true;
   public static boolean flag38 = true;
   public static boolean flag39 = true;
   public static boolean flag40 = true;
   public static boolean flag41 = true;
   public static boolean flag42 = true;
   public static boolean flag43 = true;
   public static boolean flag44 = true;
   public static boolean flag45 = true;
   public static boolean flag46 = true;
   public static boolean flag47 = true;
   public static boolean flag48 = true;
   public static boolean flag49 = true;
   public static boolean flag50 = true;
   public static boolean flag51 = true;
   public static boolean flag52 = true;
   public static boolean flag53 = true;
   public static boolean flag54 = true;
   public static boolean flag55 = true;
   public static boolean flag56 = true;
   public static boolean flag57 = true;
   public static boolean flag58 = true;
   public static boolean flag59 = true;
   public static boolean flag60 = true;
   public static boolean flag61 = true;
   public static boolean flag62 = true;
   public static boolean flag63 = true;
   public static boolean flag64 = true;
   public static boolean flag65 = true;
   public static boolean flag66 = true;
   public static int savedScore = 100;
   public static boolean flag67 = true;
   public static boolean flag68 = true;
   public static boolean flag69 = true;
   public static boolean flag70 = true;
   public static boolean flag71 = true;
   public static boolean flag72 = true;
}
