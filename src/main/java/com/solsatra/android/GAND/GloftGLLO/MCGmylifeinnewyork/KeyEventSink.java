/*
 * Keeps entry indices in a doubly linked list sorted by position plus size, and maps slots to grid
 * cells packed one per short. The link arrays are static and shared: cinematicIds holds each
 * entry's previous entry and scriptOffsets its next, with -1 for none. head belongs to each
 * instance, so an entry can sit in only one list at a time.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

final class KeyEventSink {
   int head;
   int base;
   short[] packed;
   int keyCount;
   int bucketCount;
   int seed;
   int stride;
   int width;
   int mask;
   byte[] flagBytes;
   public static int capacity = 1000;
   public static int tableSize = 100;
   public static short[] textWidths;
   public static short[] positions;
   public static short[] sizes;
   public static short[] cinematicIds;
   public static short[] scriptOffsets;
   public static int growStep = 10;
   public static int[] offsets = new int[]{0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};

   public KeyEventSink() {
   }

   // Links the entry into the list, kept sorted by position + size.
   void insert(int entry) {
      if(this.head != -1) {
         short position = positions[entry];
         int end = sizes[entry] + position;
         int current = this.head;

         while(current != -1) {
            if(end < positions[current] + sizes[current]) {
               if(cinematicIds[current] == -1) {
                  this.head = entry;
               } else {
                  short previous = cinematicIds[current];
                  scriptOffsets[previous] = (short)entry;
               }

               cinematicIds[entry] = cinematicIds[current];
               scriptOffsets[entry] = (short)current;
               cinematicIds[current] = (short)entry;
               break;
            }

            if(scriptOffsets[current] == -1) {
               scriptOffsets[current] = (short)entry;
               cinematicIds[entry] = (short)current;
               break;
            }

            current = scriptOffsets[current];
         }

      } else {
         this.head = entry;
      }
   }

   void grow(int size) {
      short[] grown = new short[size];

      for(int i = 0; i < this.packed.length; ++i) {
         grown[i] = this.packed[i];
      }

      this.packed = null;
      this.packed = grown;
   }

   /**
    * Out-of-range entries are ignored. The neighbours are joined around the entry, and both of its
    * links are reset to -1.
    */
   void remove(int entry) {
      if(entry >= 0 && entry < scriptOffsets.length) {
         if(scriptOffsets[entry] != -1) {
            short next = scriptOffsets[entry];
            cinematicIds[next] = cinematicIds[entry];
         }

         if(this.head == entry) {
            this.head = scriptOffsets[entry];
         } else if(cinematicIds[entry] != -1) {
            short previous = cinematicIds[entry];
            scriptOffsets[previous] = scriptOffsets[entry];
         }

         cinematicIds[entry] = -1;
         scriptOffsets[entry] = -1;
      }

   }

   /**
    * Packs a cell as stride * row + column, which getColumn and getRow undo with % and /. With
    * stride 20, column 5 and row 2 pack to 45.
    */
   int index(int column, int row) {
      return this.stride * row + column;
   }

   /**
    * A slot past the end grows packed to slot + growStep entries. Their new values of 0 read back
    * as column 0, row 0. stride must be non-zero.
    */
   public final int getColumn(int slot) {
      if(slot >= this.packed.length) {
         this.grow(growStep + slot);
      }

      return this.packed[slot] % this.stride;
   }

   public final int getRow(int slot) {
      if(slot >= this.packed.length) {
         this.grow(growStep + slot);
      }

      return this.packed[slot] / this.stride;
   }
}
