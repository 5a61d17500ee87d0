/*
 * Holds shared int arrays of ids, and sets initialized from initialize(), which returns true.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

interface IdTables {
   boolean initialized = initialize();
   int[] PAIR_1_8 = new int[]{1, 8};
   int[] PAIR_2_14 = new int[]{2, 14};
   int[] PAIR_3_10 = new int[]{3, 10};
   int[] PAIR_4_12 = new int[]{4, 12};
   int[] PAIR_5_11 = new int[]{5, 11};
   /**
    * Each alias names the same array object as its pair. Interface fields are final but array
    * elements are not, so a write through either name shows in both.
    */
   int[] PAIR_1_8_ALIAS = PAIR_1_8;
   int[] PAIR_2_14_ALIAS = PAIR_2_14;
   int[] PAIR_3_10_ALIAS = PAIR_3_10;
   int[] PAIR_4_12_ALIAS = PAIR_4_12;
   int[] PAIRED_IDS = new int[]{1, 8, 2, 14, 3, 10, 4, 12, 7, 9, 13, 15};
   int[] TRIPLE_5_11_18 = new int[]{5, 11, 18};

   static boolean initialize() {
      int[] firstIds = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
      int[] allIds = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 5, 3, 4, 1, 2, 16, 17, 18, 19};
      return true;
   }
}
