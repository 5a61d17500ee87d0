package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.canvas.Graphics;

public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
   public static SpriteSheet currentSheet;
   public static SpriteSheet[] sprites;
   public static int rangeStart;
   public static int rangeEnd;
   public static int pendingAction;
   public static boolean closing;
   public static int previousMode;
   public static int gameMode;
   public static int nextScreen;
   public static int stateFrames;
   public static boolean entering;
   public static int stateTime;
   public static int savedFrame;
   public static boolean active2;
   public static boolean backPressed;
   public static int clearDelay;
   public static int direction;
   public static boolean dirtyFlag2;
   public static String drawText;
   public static int targetY;
   public static int targetX;
   public static boolean targetEnabled;
   public static MediaLayerPlayer[] screens;

   @Override
   public final void update2() {
      // Switch to the queued screen
      if (closing) {
         dispatchMessage(3);
         closing = false;
         entering = true;
         previousMode = gameMode;
         gameMode = nextScreen;
         nextScreen = -1;
      }
   
      if (entering) {
         entering = false;
         stateFrames = 0;
         dispatchMessage(0);
         stateTime = 0;
      }
   
      if (active2) {
         if (direction == 0) {
            int key = MiniGameBase.getKey();
            if (key == 18 || key == 5 || key == 11) {
               pendingAction = 3;
               backPressed = true;
            }
         }
   
         advanceTurnTimer();
         // advanceTurnTimer can clear active2, and then the end is handled in this frame.
         if (!active2) {
            MiniGameBase.refresh();
            dispatchMessage(1);
         }
      } else {
         if (sprites != null) {
            if (sprites[2] != null) {
               sprites[2].paused = false;
            }
   
            if (sprites[1] != null) {
               sprites[1].paused = false;
            }
         }
   
         dispatchMessage(1);
      }
   
      stateFrames++;
      stateTime += MiniGameBase.frameDelta;
      MediaLayerPlayer.startPumping();
      if (MediaLayerPlayer.getPlayerState() != -1) {
         MediaLayerPlayer.getDuration2();
         MediaLayerPlayer.getPosition();
         MediaLayerPlayer.isPlaying(0);
      }
   
   }

   @Override
   final void render2() {
      // Starts at 2 so the breaks array has room for the leading -1 and the trailing length as
      // well as one entry per newline.
      int lineCount = 2;
      if (active2) {
         if (dirtyFlag2 || MiniGameBase.forceRedraw) {
            dispatchMessage(2);
            screens[0].paint();
            int frame = screens[0].frame;
            int maxFrame = screens[0].getFrameCount() - 1;
            int frameId = screens[0].source.frameIndexFor(screens[0].sequence, frame);
            int size = screens[0].source.frameWidth(frameId);
            int offset = screens[0].source.frameX(frameId);
            // With a negative direction the reveal runs backwards and the band shrinks.
            if (direction < 0) {
               frame = maxFrame - frame;
            }
   
            // A single-frame animation would divide by zero, so it is treated as fully revealed.
            if (maxFrame == 0) {
               maxFrame = 1;
               frame = 1;
            }
   
            // Clip to the part of the frame that matches the current progress
            int visible = frame * size / maxFrame;
            // The visible band is centred in the frame. For example, size 200, frame 5 and
            // maxFrame 10 give visible 100, placed at offset + 160 + 50.
            MiniGameBase.setViewport(0, offset + 160 + (size - visible >> 1), 240, visible);
            sprites[3].setState(0);
            SpriteSheet font = sprites[3];
            Graphics g = MiniGameBase.graphics;
            String text = drawText;
            int length = text.length();
   
            for (int i = 0; i < length; i++) {
               if (text.charAt(i) == '\n') {
                  lineCount++;
               }
            }
   
            // Positions of the line breaks, with -1 before the first line and the length after the last
            int[] breaks = new int[lineCount];
            breaks[0] = -1;
            int lines = 0;
   
            for (int i = 0; i < length; i++) {
               if (text.charAt(i) == '\n') {
                  lines++;
                  breaks[lines] = i;
               }
            }
   
            int count = lines + 1;
            breaks[count] = length;
            int lineHeight = font.getHeight() + font.getSpacing();
            // Centres the block of lines on y 190. For example, 3 lines of height 20 give top 170,
            // so the lines sit at 170, 190 and 210.
            int top = 190 - ((count - 1) * lineHeight >> 1);
   
            for (int line = 0; line < count; line++) {
               // Limits drawLine to the characters between this break and the next.
               SpriteSheet.scrollIndex = breaks[line] + 1;
               SpriteSheet.scrollOffset = breaks[line + 1];
               font.drawLine(g, text, 120, line * lineHeight + top, 3, false);
            }
   
            SpriteSheet.scrollIndex = -1;
            SpriteSheet.scrollOffset = -1;
            MiniGameBase.setViewport(0, 0, 240, 320);
            drawFooter(getCenterX() + 160);
            int savedY = targetY;
            int savedX = targetX;
            boolean savedEnabled = targetEnabled;
            // The clear runs with a fixed target, then the saved target is put back.
            setPendingTarget(-1, -3, true);
            clearDisplay();
            setPendingTarget(savedX, savedY, savedEnabled);
            // Redrawn again only when the flag is set or a redraw is forced.
            dirtyFlag2 = false;
         }
      } else {
         dispatchMessage(2);
         if (clearDelay <= 0) {
            clearDisplay();
         }
      }
   
   }
}
