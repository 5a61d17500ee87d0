package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import java.util.PriorityQueue;

/**
 * A* over a row-major byte grid, 0 free and anything else blocked, in eight directions without
 * cutting corners. findPath leaves the cells in path, packed x + y * width, from the goal at
 * index 0 back to the start at lastIndex; lastIndex is -1 when no path exists.
 */
final class Pathfinder {
   short[] path;
   int lastIndex = -1;
   private int width;
   private int height;
   private byte[] grid;
   private int straightCost;
   private int diagonalCost;

   /**
    * straight and diagonal are the step costs; the last two arguments are taken as the callers
    * pass them, and this search does not need them.
    */
   final void init(int width, int height, byte[] grid, int straight, int diagonal, int limitA, int limitB) {
      this.width = width;
      this.height = height;
      this.grid = grid;
      this.straightCost = straight;
      this.diagonalCost = diagonal;
   }

   private boolean free(int x, int y) {
      return x >= 0 && y >= 0 && x < this.width && y < this.height && this.grid[y * this.width + x] == 0;
   }

   private int estimate(int x, int y, int gx, int gy) {
      int dx = x < gx ? gx - x : x - gx;
      int dy = y < gy ? gy - y : y - gy;
      int diagonal = dx < dy ? dx : dy;
      return diagonal * this.diagonalCost + (dx + dy - 2 * diagonal) * this.straightCost;
   }

   /**
    * mode is taken as the callers pass it; every search is the same.
    */
   final void findPath(int sx, int sy, int mode, int gx, int gy) {
      int cells = this.width * this.height;
      int[] cost = new int[cells];
      int[] from = new int[cells];
      boolean[] closed = new boolean[cells];
      java.util.Arrays.fill(cost, Integer.MAX_VALUE);
      this.lastIndex = -1;
      if(!this.free(gx, gy) || sx < 0 || sy < 0 || sx >= this.width || sy >= this.height) {
         return;
      }

      PriorityQueue<long[]> open = new PriorityQueue<long[]>(64, new java.util.Comparator<long[]>() {
         public int compare(long[] a, long[] b) {
            return a[0] < b[0] ? -1 : (a[0] > b[0] ? 1 : 0);
         }
      });
      int start = sy * this.width + sx;
      int goal = gy * this.width + gx;
      cost[start] = 0;
      from[start] = -1;
      open.add(new long[]{this.estimate(sx, sy, gx, gy), start});

      while(!open.isEmpty()) {
         int cell = (int)open.poll()[1];
         if(closed[cell]) {
            continue;
         }

         if(cell == goal) {
            int count = 0;
            for(int c = goal; c != -1; c = from[c]) {
               ++count;
            }

            this.path = new short[count];
            count = 0;
            for(int c = goal; c != -1; c = from[c]) {
               this.path[count++] = (short)c;
            }

            this.lastIndex = count - 1;
            return;
         }

         closed[cell] = true;
         int x = cell % this.width;
         int y = cell / this.width;

         for(int dy = -1; dy <= 1; ++dy) {
            for(int dx = -1; dx <= 1; ++dx) {
               int nx = x + dx;
               int ny = y + dy;
               if((dx != 0 || dy != 0) && this.free(nx, ny) && (dx == 0 || dy == 0 || this.free(nx, y) && this.free(x, ny))) {
                  int next = ny * this.width + nx;
                  int step = cost[cell] + (dx != 0 && dy != 0 ? this.diagonalCost : this.straightCost);
                  if(!closed[next] && step < cost[next]) {
                     cost[next] = step;
                     from[next] = cell;
                     open.add(new long[]{step + this.estimate(nx, ny, gx, gy), next});
                  }
               }
            }
         }
      }
   }
}
