package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import app.ui.Graphics;
import app.ui.Image;
import app.ui.Pack;
import java.util.Random;

/**
 * Engine statics shared by the game: lifecycle state, fixed point with 8 fraction bits, frame
 * time, random numbers, the game keys 1..17, reads from the dialogue pack entry opened by seek, and
 * drawing into graphics with an ARGB colour and alpha effects.
 * Keys: 1 up, 2 down, 3 left, 4 right, 5 fire, 7..15 the keypad digits 1..9, 16 run, 17 select.
 */
class MathUtil {
   /**
    * Below 0 until GloftVAMP's first start sets it to 0; release makes it negative again, and the
    * game loop runs only while it is 0 or more.
    */
   static int initState = -1;
   static int screenWidth;
   static int screenHeight;
   static byte[] bufferA;
   static byte[] bufferB;
   static int bufferSize;
   static Random random;
   /**
    * Set by onPause and cleared by the game when it resumes.
    */
   static boolean paused;
   static Object worker;
   /**
    * Milliseconds the last frame took.
    */
   static int frameTime;
   /**
    * The pack of dialogue scripts, MCGvampire/DIA, one entry per level.
    */
   static Pack stream;
   /**
    * Where the game draws: the screen image's graphics, or an effect's layer between beginEffect
    * and endEffect.
    */
   static Graphics graphics;
   private static int color = 0xFF000000;
   private static Graphics effectTarget;
   private static Image effectLayer;
   private static int effectAlpha = 255;
   private static int keysDown;
   private static int keysPressed;
   private static int keysReleased;
   private static int pendingPressed;
   private static int pendingReleased;
   private static int keysLatched;
   private static int heldKey = -1;
   private static int pressedKey = -1;

   /**
    * Engine pause hook: the loop stops advancing and held keys are dropped.
    */
   static void update() {
      paused = true;
      keysDown = keysLatched = 0;
      heldKey = -1;
   }

   /**
    * Stops the loop and frees what the engine holds, so the next start sets it up again.
    */
   static void release() {
      initState = -1;
      keysDown = keysPressed = keysReleased = keysLatched = pendingPressed = pendingReleased = 0;
      heldKey = pressedKey = -1;
      stream = null;
      bufferA = bufferB = null;
   }

   static int toFixed(int n) {
      return n << 8;
   }

   static int fromFixed(int n) {
      return n >> 8;
   }

   static int add(int a, int b) {
      return a + b;
   }

   static int sub(int a, int b) {
      return a - b;
   }

   static int mul(int a, int b) {
      return (int)((long)a * b >> 8);
   }

   static int div(int a, int b) {
      return (int)(((long)a << 8) / b);
   }

   static int square(int a) {
      return mul(a, a);
   }

   static int abs(int a) {
      return a < 0 ? -a : a;
   }

   static int max(int a, int b) {
      return a > b ? a : b;
   }

   /**
    * p per 100 ms for a span of t ms: 75 over a 100 ms frame gives 75.
    */
   static int scaleByTime(int p, int t) {
      return p * t / 100;
   }

   /**
    * An integer in [a, b); a when the range is empty.
    */
   static int random(int a, int b) {
      return b > a ? a + random.nextInt(b - a) : a;
   }

   /**
    * Takes a game key's change from the pad, on any thread; a press or release shows as an edge
    * from the next frame on, so none falls between a frame's reads and its end.
    */
   static synchronized void setKey(int key, boolean down) {
      int bit = 1 << key;
      if (down) {
         if ((keysDown & bit) == 0) {
            pendingPressed |= bit;
            pressedKey = key;
         }
         keysDown |= bit;
         heldKey = key;
      } else {
         keysDown &= ~bit;
         pendingReleased |= bit;
         if (heldKey == key) {
            heldKey = keysDown == 0 ? -1 : 31 - Integer.numberOfLeadingZeros(keysDown);
         }
      }
   }

   /**
    * Ends a frame's input: the edges taken since show for the next frame, and keys down before
    * them count as held from an earlier frame.
    */
   static synchronized void endFrame() {
      keysLatched = keysDown & ~pendingPressed;
      keysPressed = pendingPressed;
      keysReleased = pendingReleased;
      pendingPressed = pendingReleased = 0;
   }

   static boolean isKeyDown(int key) {
      return (keysDown & 1 << key) != 0;
   }

   static boolean isKeyPressed(int key) {
      return (keysPressed & 1 << key) != 0;
   }

   static boolean isKeyReleased(int key) {
      return (keysReleased & 1 << key) != 0;
   }

   /**
    * True while the key is held from an earlier frame, not on the frame it goes down.
    */
   static boolean isFlagSet(int key) {
      return (keysLatched & keysDown & 1 << key) != 0;
   }

   /**
    * The key pressed last while it is held, else another held key; -1 when none is down.
    */
   static int currentKey() {
      return heldKey;
   }

   static int lastPressedKey() {
      return pressedKey;
   }

   /**
    * The next reads start at the dialogue pack's entry resId.
    */
   static void seek(int resId) {
      try {
         if (stream == null) {
            stream = Pack.open(Game.context, "MCGvampire/DIA");
         }
      } catch (java.io.IOException e) {
         throw new RuntimeException(e);
      }
      stream.seek(resId);
   }

   static int readByte() {
      return stream.readByte();
   }

   static int readShort() {
      return stream.readShort();
   }

   static int readInt() {
      return stream.readInt();
   }

   static void setClip(int x, int y, int w, int h) {
      graphics.setClip(x, y, w, h);
   }

   /**
    * 0xAARRGGBB, for fillRect.
    */
   static void setColor(int argb) {
      color = argb;
   }

   /**
    * Fills with the colour, blended by its alpha.
    */
   static void fillRect(Graphics g, int x, int y, int w, int h) {
      if (w <= 0 || h <= 0) {
         return;
      }
      if (color >>> 24 == 0xFF) {
         g.setColor(color);
         g.fillRect(x, y, w, h);
      } else {
         int[] pixels = new int[w * h];
         java.util.Arrays.fill(pixels, color);
         g.drawRGB(pixels, 0, w, x, y, w, h, true);
      }
   }

   /**
    * What is drawn until endEffect goes to a clear layer, which endEffect lays over the screen
    * with the alpha that setEffect gave (slot 10 cross-fades, slot 11 shadows).
    */
   static void beginEffect(int id) {
      endEffects();
      effectLayer = Image.createImage(screenWidth, screenHeight);
      effectLayer.bitmap.eraseColor(0);
      effectTarget = graphics;
      graphics = effectLayer.getGraphics();
      effectAlpha = 255;
   }

   static void setEffect(int id, int mode, int alpha) {
      effectAlpha = alpha;
   }

   static void endEffect(int id) {
      endEffects();
   }

   static void endEffects() {
      if (effectLayer != null) {
         int[] pixels = new int[screenWidth * screenHeight];
         effectLayer.getRGB(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
         for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] >>> 24) * effectAlpha / 255 << 24 | pixels[i] & 0xFFFFFF;
         }
         graphics = effectTarget;
         effectLayer = null;
         graphics.drawRGB(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
      }
   }

   /**
    * Rectangles are left, top, right, bottom; touching edges do not count.
    */
   static boolean intersects(int[] a, int[] b) {
      return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
   }

   static void copy(int[] src, int[] dst, int n) {
      System.arraycopy(src, 0, dst, 0, n);
   }
}
