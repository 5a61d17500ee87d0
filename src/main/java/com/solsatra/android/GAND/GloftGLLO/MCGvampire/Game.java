package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.game.activity.BuildInfo;
import app.ui.ClassicControlManager;
import app.ui.Image;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The game: its loop, the level it loads from MCGvampire/level<n>, the dialogue scripts it runs
 * for events, its text, and the 240 x 320 screen image it draws the actors and the tile map into.
 * All state is static, as GloftVAMP's reset expects.
 */
final class Game implements Runnable {
   static Context context;
   /**
    * The back buffer the view shows.
    */
   static Image screen;
   static DiaCommandExecutor dialogue;
   static GameScreen view;
   private static String[] texts = new String[0];
   private static Paint textPaint;
   private static int fadeColor;
   /**
    * Milliseconds the dialogue ignores the keys for, so the press that started it does not also
    * advance it.
    */
   private static int inputDelay;
   /**
    * The texts of the answers the line shown offers (null for a line with one way on), and the
    * one picked.
    */
   private static int[] answers;
   private static int choice;
   /**
    * Rectangles invalidated for this frame (0) and the next (1).
    */
   private static ArrayList<int[]>[] dirtyRects = new ArrayList[] {new ArrayList<int[]>(), new ArrayList<int[]>()};

   // The actors the actors' code reads: the player, the camera actor that follows it, and the rest
   static Actor player;
   static Actor camera;
   static Actor mainActor;
   static Actor companion;
   static Actor carriedActor;
   static Actor activeMarker;
   static Actor pendingTarget;
   static Actor[] actors = new Actor[0];
   /**
    * Rooms the camera keeps to; this game's level has none.
    */
   static Actor[] areas = new Actor[0];
   static Sprite focusActor;
   static Pathfinder pathfinder;

   // Sprite sheets by slot, loaded as a level needs them, and the HUD players over them
   static Effect[] actorSprites;
   static Effect[] propSprites;
   static Effect[] overlaySprites;
   static Effect[] overlayEffects;
   static Effect[] commonSprites;
   static Effect[] effectSprites;
   static Effect[] spriteSets;
   static Effect[] sprites;
   static Sprite[] hudSprites;
   static boolean[] unitTypeUsed;
   static boolean[] unitClassUsed;
   static boolean[] objectTypeUsed;
   static boolean[] triggerFlags;

   // The level: its layer names ("" for none) and layer counts by level (0, and 37 that the
   // scripts' function 27 loads), collision grid and rooms
   static int currentLevel;
   static String[] levelNames = new String[38];
   static String[] mapNames = new String[38];
   static String[] levelOverlays = new String[38];
   static int[] layerCounts = new int[38];

   static {
      java.util.Arrays.fill(levelNames, "");
      java.util.Arrays.fill(mapNames, "");
      java.util.Arrays.fill(levelOverlays, "");
      java.util.Arrays.fill(layerCounts, 2);
   }
   /**
    * One byte a tile: 0 free, 1 wall, 2 taken by an actor.
    */
   static byte[] collisionMap;
   static int currentRoom = -1;
   static int fallbackRoom = -1;
   static int cameraTargetId = -1;
   static int stageId;
   static boolean pathfindingEnabled;
   static boolean guidedMode;

   // The view
   static int screenWidth = 240;
   static int screenHeight = 320;
   static boolean cameraLocked;
   static boolean cameraTracking;
   static int cameraMode;
   static int cameraOffsetX;
   static int cameraOffsetY;
   static int shakeTime;
   static int shakeAmount;
   static int shakeX;
   static int shakeY;
   static int scrollX;
   static int scrollY;
   static boolean layersHidden;

   // Game and interface state
   static int state;
   static int gameState;
   static int subState;
   static int overlayState;
   static int dialogState;
   static int sceneState;
   static int transitionState;
   static int endState;
   static int inputMode;
   static int menuState;
   static int gameMode;
   /**
    * Kind 12 actors choose targets only while this is set.
    */
   static int aiMode = 1;
   static int alertLevel;
   static int blockState;
   static int activeEventId = -1;
   static int selectedId;
   static int characterType;
   static int difficulty;
   static int playerStateTimer;
   static int controlledActorId;
   static int confineTimer;
   static int confineAreaId;
   static int questIndex;
   static int[][] questTable;
   static int selectedChoice = -1;
   static int selectedSlot = -1;
   /**
    * Ids of the targets the keys 2, 4, 6 and 8 pick, filled by addChoice.
    */
   static int[] slotTargets = {-1, -1, -1, -1};
   static int targetIndex = -1;
   static int nextScreen;
   static int frameCount;
   static int frameTick;
   static int scriptValue;
   static int[] scriptVars = new int[7];
   static int[] levelFlags = new int[64];
   static int battleActionType;
   static int battleActionOwner;
   static int countdownTotal;
   static int cacheX;
   static int partF;
   static int partH;
   static int pathLength;
   static int fadeType;
   static int fadeTimer;
   static int fadeProgress;
   static int promptFlag;
   static String labelText;
   static String inputText;
   static String dialogTag = "xxx";
   static String[] messageLines;
   static boolean paused;
   static boolean gamePaused;
   static boolean dialogOpen;
   static boolean dialogVisible;
   static boolean keyboardOpen;
   static boolean waiting;
   static boolean cutsceneSkipped;
   static boolean scripted;
   static boolean autoMove;
   static boolean playerBusy;
   static boolean moveFlag;
   static boolean animationsFrozen;
   static boolean screenLoaded;
   static boolean selectMode;
   static boolean promptVisible;
   static boolean refreshPending;
   static boolean hideFlagged;
   static boolean highlightEnabled;
   static boolean hudHidden;
   static boolean preDrawPass;
   static boolean trackDirtyRects;
   static boolean skipDialogs;
   static boolean battleActionPending;
   static boolean eventFlag;
   static boolean fadeIn;

   /**
    * The game for the host: its screen image, and its view shown with the pad.
    */
   Game(BuildInfo host, ClassicControlManager controls) {
      context = host;
      screen = Image.createImage(GameConfig.width, GameConfig.height);
      view = new GameScreen();
      controls.setGameView(view);
   }

   /**
    * Runs a frame about every 40 ms while the engine is set up (MathUtil.initState 0 or more).
    */
   public final void run() {
      long last = System.currentTimeMillis();
      while (MathUtil.initState >= 0) {
         long now = System.currentTimeMillis();
         MathUtil.frameTime = (int)Math.min(now - last, 100);
         last = now;
         frame();
         view.postInvalidate();
         try {
            Thread.sleep(40);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * The resume hook: the loop advances again.
    */
   final void update() {
      MathUtil.paused = false;
   }

   /**
    * One frame: the level is loaded first, then the actors and the dialogue move on and the
    * screen is drawn. Nothing happens while the engine is paused.
    */
   static void frame() {
      if (MathUtil.paused) {
         return;
      }
      if (player == null) {
         load(currentLevel);
      }
      Actor.updateAll();
      // the left soft key's release toggles the select mode
      if (!dialogOpen && Actor.tryTrigger(player)) {
         Actor.toggleSelect(player);
      }
      Actor.updateCooldowns();
      for (int i = 0; i < actors.length; i++) {
         Actor.runTrigger(actors[i]);
      }
      Actor.updateSpeed();
      Actor.updateGauge();
      // the grace time after a blow runs out
      Actor.actionPoints -= Math.min(Actor.actionPoints, MathUtil.frameTime);
      Actor.flushFlagged();
      if (dialogOpen) {
         updateDialog();
      }
      hudSprites[28].update(MathUtil.frameTime);
      hudSprites[26].update(MathUtil.frameTime);
      // the view shows the screen between frames, never half drawn
      synchronized (screen) {
         MathUtil.graphics = screen.getGraphics();
         MathUtil.setClip(0, 0, screenWidth, screenHeight);
         // the rectangles drawn over are collected afresh each frame
         Actor.frameCounter = 0;
         Actor.drawAll();
         hudSprites[26].draw();
         drawMeters();
         // the hit flash shows while its animation plays
         if (!hudSprites[28].isAnimDone()) {
            hudSprites[28].draw();
         }
         if (fadeType != 0) {
            MathUtil.setColor(fadeColor);
            MathUtil.fillRect(MathUtil.graphics, 0, 0, screenWidth, screenHeight);
            // a fade steps a frame at a time from its timer to clear (fading in) or full (fading
            // out) over 24 frames, and then ends
            fadeTimer += fadeIn ? -1 : 1;
            setFade(255 * fadeTimer / 24, fadeColor >> 16 & 0xFF, fadeColor >> 8 & 0xFF, fadeColor & 0xFF);
            fadeType = fadeTimer <= 0 || fadeTimer >= 24 ? 0 : fadeType;
         }
         if (dialogOpen) {
            drawDialog();
         }
      }
      dirtyRects[0] = dirtyRects[1];
      dirtyRects[1] = new ArrayList<int[]>();
      frameCount++;
      frameTick++;
      MathUtil.endFrame();
   }

   /**
    * Game key (1..17) of a J2ME key code from the pad: the arrows and fire, the digits 1..9 as
    * 7..15, 0 to run and the left soft key to select; 0 for the others.
    */
   static int gameKey(int keyCode) {
      if (keyCode <= -1 && keyCode >= -5) {
         return -keyCode;
      }
      if (keyCode >= '1' && keyCode <= '9') {
         return keyCode - '1' + 7;
      }
      return keyCode == '0' ? 16 : keyCode == -6 ? 17 : 0;
   }

   /**
    * Builds level n from MCGvampire/level<n>: a line "width height" in tiles, that many rows of
    * tiles ('#' wall, '.' floor), then one actor record a line: its list, then the ints of the
    * record (kind, id, x, y, ...) as Actor.createEntity reads them. Kind 20 records link the actor
    * in their first field to the route in their second.
    */
   static void load(int n) {
      currentLevel = n;
      // a level starts with no alert raised
      resetAlert();
      Actor.unload();
      Actor.clearPool();
      Actor.resetStatics();
      Actor.initSlotOwners3();
      Actor.lookupTable = new int[] {-1, -1, -1, -1, -1, -1};
      Actor.cooldowns = new int[6];
      unitTypeUsed = new boolean[7];
      unitClassUsed = new boolean[10];
      objectTypeUsed = new boolean[28];
      ArrayList<Actor> created = new ArrayList<Actor>();
      ArrayList<int[]> links = new ArrayList<int[]>();
      ArrayList<int[]> shooters = new ArrayList<int[]>();
      try {
         BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("MCGvampire/level" + n), "UTF-8"));
         String[] size = in.readLine().trim().split("\\s+");
         Sprite.mapWidth = Integer.parseInt(size[0]);
         Sprite.mapHeight = Integer.parseInt(size[1]);
         Sprite.layers[0] = new byte[Sprite.mapWidth * Sprite.mapHeight];
         collisionMap = new byte[Sprite.layers[0].length];
         for (int y = 0; y < Sprite.mapHeight; y++) {
            String row = in.readLine();
            for (int x = 0; x < Sprite.mapWidth; x++) {
               boolean wall = row.charAt(x) == '#';
               Sprite.layers[0][y * Sprite.mapWidth + x] = (byte)(wall ? 1 : row.charAt(x) == '=' ? 2 : 0);
               collisionMap[y * Sprite.mapWidth + x] = (byte)(wall ? 1 : 0);
            }
         }
         for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().length() == 0) {
               continue;
            }
            String[] words = line.trim().split("\\s+");
            int[] record = new int[words.length - 1];
            for (int i = 0; i < record.length; i++) {
               record[i] = Integer.parseInt(words[i + 1]);
            }
            Actor actor = Actor.createEntity(Integer.parseInt(words[0]), record);
            Actor.initByKind(actor);
            created.add(actor);
            if (actor.kind == 1) {
               player = mainActor = actor;
            } else if (actor.kind == -13) {
               camera = actor;
            } else if (actor.kind == 20) {
               links.add(actor.stats);
            } else if (actor.kind == 58) {
               shooters.add(actor.stats);
            }
         }
         in.close();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      actors = created.toArray(new Actor[created.size()]);
      pathfindingEnabled = collisionMap != null;
      Actor.resetSpeedState();
      actorSprites = loadSheets("actor", 7, unitTypeUsed);
      propSprites = loadSheets("prop", 28, objectTypeUsed);
      overlaySprites = loadSheets("overlay", 10, null);
      commonSprites = loadSheets("common", 24, null);
      sprites = loadSheets("sprites", 3, null);
      effectSprites = loadSheets("effect", 18, null);
      spriteSets = loadSheets("set", 17, null);
      hudSprites = new Sprite[30];
      for (int i = 0; i < hudSprites.length; i++) {
         hudSprites[i] = new Sprite(Effect.load("hud" + i), 0, 0);
      }
      // the select button sits over the left soft key
      hudSprites[26].setPosition(12, screenHeight);
      hudSprites[26].setAnimation(24, 1);
      Sprite.tileSet = Effect.load("tiles");
      questTable = readQuests();
      Actor.initEntities();
      // kind 58 records arm a kind 10 actor's shots (after initEntities has cleared them)
      for (int i = 0; i < shooters.size(); i++) {
         int[] s = shooters.get(i);
         Actor.setProjectileData(s[0], s[1], s[2], s[3], s[4], s[5]);
      }
      for (int i = 0; i < links.size(); i++) {
         Actor.linkEntities(links.get(i)[0], links.get(i)[1]);
      }
      dialogue = new DiaCommandExecutor();
      dialogue.load(n);
      texts = readTexts(LanguageCodes.languagePaths[0]);
      state = 14;
   }

   /**
    * The sheets prefix0, prefix1 ... of the slots the level marked used (all when used is null),
    * null where the game has no such sheet.
    */
   private static Effect[] loadSheets(String prefix, int count, boolean[] used) {
      Effect[] sheets = new Effect[count];
      for (int i = 0; i < count; i++) {
         if (used == null || used[i]) {
            sheets[i] = Effect.load(prefix + i);
         }
      }
      return sheets;
   }

   /**
    * The text of a language folder (e.g. /EN): lines "id=text", UTF-8.
    */
   private static String[] readTexts(String folder) {
      ArrayList<String> lines = new ArrayList<String>();
      try {
         BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("MCGvampire" + folder), "UTF-8"));
         for (String line; (line = in.readLine()) != null; ) {
            int split = line.indexOf('=');
            if (split > 0) {
               int id = Integer.parseInt(line.substring(0, split).trim());
               while (lines.size() <= id) {
                  lines.add("");
               }
               lines.set(id, line.substring(split + 1));
            }
         }
         in.close();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      return lines.toArray(new String[lines.size()]);
   }

   static String getText(int id) {
      return id >= 0 && id < texts.length ? texts[id] : "";
   }

   static String getString(int id) {
      return getText(id);
   }

   static String getName(int id) {
      return getText(id);
   }

   // Events: each runs the block of the level's dialogue script with its id
   static void startEvent(int id) {
      if (id <= 0) {
         return;
      }
      dialogue.selectBlock(id);
      dialogue.advance();
      dialogOpen = true;
      dialogState = 1;
      consumeInput(80);
      if (dialogue.current == null || !dialogue.current.enabled) {
         closeDialog();
      }
      showAnswers();
   }

   static void startEventFor(int id, int ownerId) {
      startEvent(id);
   }

   static void triggerEvent(int id) {
      startEvent(id);
   }

   static void runEvent(int id) {
      startEvent(id);
   }

   static void setAction(int id) {
      startEvent(id);
   }

   static void startDialog(int id) {
      startEvent(id);
   }

   static void enterZone(int event, int a, int b, int c) {
      startEvent(event);
   }

   static void openShop(int event, int a, int b, int c) {
      startEvent(event);
   }

   static void performAction(int id) {
      startEvent(id);
   }

   /**
    * An event id made of a command and its argument.
    */
   static int makeCommand(int group, int command, int argument, boolean now) {
      return group << 16 | command + argument;
   }

   /**
    * Keys are ignored for ms milliseconds.
    */
   static void consumeInput(int ms) {
      inputDelay = ms;
   }

   /**
    * Fire ends a text entry and goes on to the answer picked, or to the first child of the node
    * shown, or closes the dialogue on a node with no children (or when a script loaded another
    * level). Up and down pick an answer. In a text entry (script function 10) up and down turn
    * the last letter through A to Z, right adds a letter and left takes the last one away.
    */
   private static void updateDialog() {
      if (inputDelay > 0) {
         inputDelay -= MathUtil.frameTime;
      } else if (MathUtil.isKeyPressed(5) || MathUtil.isKeyPressed(11)) {
         keyboardOpen = waiting = false;
         if (!dialogue.enterChild(choice)) {
            closeDialog();
            return;
         }
         dialogue.advance();
         if (dialogue.current == null || !dialogue.current.enabled) {
            closeDialog();
         }
         showAnswers();
      } else {
         // up is game key 1 or 8 (the pad's 2), down 2 or 14 (the pad's 8), as the walk reads them
         boolean up = MathUtil.isKeyPressed(1) || MathUtil.isKeyPressed(8);
         boolean down = MathUtil.isKeyPressed(2) || MathUtil.isKeyPressed(14);
         int last = keyboardOpen ? inputText.length() - 1 : 0;
         if (!keyboardOpen) {
            choice = answers == null ? 0 : (choice + (down ? 1 : 0) + (up ? answers.length - 1 : 0)) % answers.length;
         } else if (MathUtil.isKeyPressed(4) || MathUtil.isKeyPressed(12) || last < 0 && (up || down)) {
            inputText += "A";
         } else if ((MathUtil.isKeyPressed(3) || MathUtil.isKeyPressed(10)) && last >= 0) {
            inputText = inputText.substring(0, last);
         } else if (up || down) {
            inputText = inputText.substring(0, last) + (char)('A' + (inputText.charAt(last) - 'A' + (up ? 1 : 25)) % 26);
         }
      }
   }

   /**
    * The answers of the line shown, their texts (function 4) from its children when it has two
    * or more; the first is picked.
    */
   private static void showAnswers() {
      answers = dialogue.getChildCount() > 1 ? dialogue.collectSlotValues(4) : null;
      choice = 0;
   }

   private static void closeDialog() {
      dialogOpen = false;
      dialogState = 0;
   }

   /**
    * The line the script shows (its function 4), with the text typed in standing for dialogTag.
    */
   static String dialogLine() {
      String line = getText(dialogue.getLastValue());
      return inputText == null ? line : line.replace(dialogTag, inputText);
   }

   /**
    * The line in a box, and below it a box for each answer, the picked one marked, or for the
    * text being typed.
    */
   private static void drawDialog() {
      int lineHeight = commonSprites[23].getHeight();
      drawTextBox(23, 4, dialogLine(), 120, 230, 33, 220, lineHeight);
      for (int i = 0; answers != null && i < answers.length; i++) {
         drawTextBox(23, 4, (i == choice ? "> " : "  ") + getText(answers[i]), 120, 230 + (i + 1) * (lineHeight + 8), 33, 220, lineHeight);
      }
      if (keyboardOpen) {
         drawTextBox(23, 4, inputText, 120, 230 + lineHeight + 8, 33, 220, lineHeight);
      }
   }

   // Text: palette 0 is the dark outline colour, the others the light text colour
   static void drawString(int font, int palette, String s, int x, int y, int anchor) {
      if (textPaint == null) {
         textPaint = new Paint();
         textPaint.setAntiAlias(true);
         textPaint.setTextSize(commonSprites[font].getHeight() - 2);
      }
      textPaint.setColor(palette == 0 ? 0xFF000000 : 0xFFFFFFFF);
      textPaint.setTextAlign((anchor & 1) != 0 ? Paint.Align.CENTER : (anchor & 8) != 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
      new Canvas(screen.bitmap).drawText(s, x, y - textPaint.ascent(), textPaint);
   }

   /**
    * A speech line over an actor: "\^" marks are dropped and "\n" breaks the line; the last
    * line sits at y.
    */
   static void drawString(String s, int x, int y, boolean wrap, boolean box, int font, int palette, boolean shadow) {
      String[] lines = s.replace("\\^", "").split("\n");
      int lineHeight = commonSprites[23].getHeight();
      for (int i = 0; i < lines.length; i++) {
         drawString(23, 4, lines[i], x, y - (lines.length - i) * lineHeight, 1);
      }
   }

   /**
    * The text wrapped to width in a dark box centred on x whose bottom is y.
    */
   static void drawTextBox(int font, int palette, String s, int x, int y, int anchor, int width, int lineHeight) {
      drawString(font, palette, "", 0, 0, 0);
      ArrayList<String> lines = new ArrayList<String>();
      String line = "";
      String[] words = s.split(" ");
      for (int i = 0; i < words.length; i++) {
         String longer = line.length() == 0 ? words[i] : line + " " + words[i];
         if (textPaint.measureText(longer) > width - 8 && line.length() > 0) {
            lines.add(line);
            line = words[i];
         } else {
            line = longer;
         }
      }
      lines.add(line);
      int top = y - lines.size() * lineHeight - 8;
      MathUtil.setColor(0xC0000020);
      MathUtil.fillRect(MathUtil.graphics, x - width / 2, top, width, y - top);
      for (int i = 0; i < lines.size(); i++) {
         drawString(font, palette, lines.get(i), x - width / 2 + 4, top + 4 + i * lineHeight, 0);
      }
      int[] rect = {x - width / 2, top, x + width / 2, y};
      invalidateRect(rect, false);
   }

   /**
    * An NPC's icon (frame type of the common sheet 0).
    */
   static void drawIndicator(int type, int x, int y, int dx, int dy) {
      if (commonSprites[0] != null) {
         commonSprites[0].paintFrame(MathUtil.graphics, type, x, y, 0);
      }
   }

   /**
    * The scene under the tile map: a black screen.
    */
   static void drawScene() {
      MathUtil.setColor(0xFF000000);
      MathUtil.fillRect(MathUtil.graphics, 0, 0, screenWidth, screenHeight);
   }

   /**
    * Whether the rectangle meets one invalidated for this frame (false) or the next (true);
    * Actor.hitDetected tells the same.
    */
   static boolean hitTest(int[] rect, boolean next) {
      ArrayList<int[]> rects = dirtyRects[next ? 1 : 0];
      for (int i = 0; i < rects.size(); i++) {
         if (MathUtil.intersects(rects.get(i), rect)) {
            Actor.hitDetected = true;
            return true;
         }
      }
      return false;
   }

   /**
    * Whether a rectangle invalidated for this frame holds the whole rectangle.
    */
   static boolean isCovered(int[] rect) {
      ArrayList<int[]> rects = dirtyRects[0];
      for (int i = 0; i < rects.size(); i++) {
         int[] r = rects.get(i);
         if (r[0] <= rect[0] && r[1] <= rect[1] && r[2] >= rect[2] && r[3] >= rect[3]) {
            return true;
         }
      }
      return false;
   }

   static void invalidateRect(int[] rect, boolean next) {
      dirtyRects[next ? 1 : 0].add(rect.clone());
   }

   // The map in 16 px tiles
   static int toTile(int px) {
      return px >> 4;
   }

   static int tileToPixel(int tile) {
      return tile << 4;
   }

   static boolean isInsideMap(int tx, int ty) {
      return tx >= 0 && ty >= 0 && tx < Sprite.mapWidth && ty < Sprite.mapHeight;
   }

   /**
    * A wall, or outside the map.
    */
   static boolean isSolid(int tx, int ty) {
      return !isInsideMap(tx, ty) || collisionMap[ty * Sprite.mapWidth + tx] == 1;
   }

   /**
    * A wall or a tile an actor stands on.
    */
   static boolean isBlocked(int tx, int ty) {
      return !isInsideMap(tx, ty) || collisionMap[ty * Sprite.mapWidth + tx] != 0;
   }

   /**
    * Tiles that move the player on by themselves (stairs): '=' in the level's map.
    */
   static boolean isTriggerTile(int tx, int ty) {
      return isInsideMap(tx, ty) && Sprite.layers[0][ty * Sprite.mapWidth + tx] == 2;
   }

   /**
    * The two meters as bars over the top of the screen: stageIndex followed by currentSpeed
    * (0..enemyCount), and gauge2 (0..100).
    */
   private static void drawMeters() {
      MathUtil.setColor(0xFF402020);
      MathUtil.fillRect(MathUtil.graphics, 4, 4, 100, 4);
      MathUtil.fillRect(MathUtil.graphics, 136, 4, 100, 4);
      MathUtil.setColor(0xFFE03030);
      MathUtil.fillRect(MathUtil.graphics, 4, 4, Actor.currentSpeed * 100 / Math.max(1, Actor.enemyCount), 4);
      MathUtil.setColor(0xFF30C0E0);
      MathUtil.fillRect(MathUtil.graphics, 136, 4, Actor.gauge2, 4);
   }

   /**
    * The quest arrow's table, MCGvampire/quests: a quest a line, its columns as ints.
    */
   private static int[][] readQuests() {
      ArrayList<int[]> rows = new ArrayList<int[]>();
      try {
         BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("MCGvampire/quests"), "UTF-8"));
         for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            int[] row = new int[words.length];
            for (int i = 0; i < row.length; i++) {
               row[i] = Integer.parseInt(words[i]);
            }
            rows.add(row);
         }
         in.close();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      return rows.toArray(new int[rows.size()][]);
   }

   /**
    * 1 takes the actor's tile off the grid, 0 marks it taken again.
    */
   static void markOccupancy(Actor actor, int off) {
      int tx = toTile(MathUtil.fromFixed(actor.posX));
      int ty = toTile(MathUtil.fromFixed(actor.posY));
      if (isInsideMap(tx, ty)) {
         int cell = ty * Sprite.mapWidth + tx;
         if (off == 1 && collisionMap[cell] == 2) {
            collisionMap[cell] = 0;
         } else if (off == 0 && collisionMap[cell] == 0) {
            collisionMap[cell] = 2;
         }
      }
   }

   static void setOnMap(Actor actor, boolean on) {
      markOccupancy(actor, on ? 0 : 1);
   }

   /**
    * A shown prop takes its tile.
    */
   static void registerActor(Actor actor) {
      markOccupancy(actor, 0);
   }

   /**
    * The point permille thousandths of the way from (x0, y0) to (x1, y1).
    */
   static void interpolate(int[] out, int x0, int y0, int x1, int y1, int permille) {
      out[0] = x0 + (x1 - x0) * permille / 1000;
      out[1] = y0 + (y1 - y0) * permille / 1000;
   }

   // Choices of targets: the keys 2, 4, 6 and 8 pick slots 0 to 3
   static void addChoice(int id) {
      if (selectedChoice < slotTargets.length - 1) {
         slotTargets[++selectedChoice] = id;
      }
   }

   /**
    * The slot of the target with the id, or -1.
    */
   static int targetIndex(int ownerId) {
      for (int i = 0; i <= selectedChoice && i < slotTargets.length; i++) {
         if (slotTargets[i] == ownerId) {
            return i;
         }
      }
      return -1;
   }

   static void resetAlert() {
      alertLevel = 0;
      Actor.alerted = false;
   }

   /**
    * The HUD is drawn afresh every frame, so there is nothing kept to refresh.
    */
   static void refreshHud() {
   }

   static void setMoveState(int state) {
      Actor.setPlayerState(state, player);
   }

   /**
    * The colour laid over the screen while fadeType is set: alpha, red, green, blue.
    */
   static void setFade(int alpha, int red, int green, int blue) {
      fadeColor = alpha << 24 | red << 16 | green << 8 | blue;
   }

   static void playSound(int id) {
      Sprite.setSound(id);
   }

   static void releaseHandle(int id) {
      Sprite.stopSound(id);
   }

   // Reset by the host after a destroy; nothing else reads them.
   static int counterA, counterB, counterC, valueT, valueW, indexX, indexY, valueZ, valueB, valueK,
         valueL, valueM, timestamp, valueQ, valueR, valueS, valueBigT, indexU, offsetV, offsetW, sizeX,
         sizeY, curZ, cursorMode, cursorX, cursorY, selection, menuLevel, valueMA, valueMB, valueMD,
         bonusE, modeE, valueMG, valueMH, valueMI, valueML, valueMM, countL, countM, colorN, timeO, posP,
         valueMP, valueMQ, valueMR, indexT, valueMS, indexV, valueMX, valueMY, valueNb, valueNc, valueNd,
         valueNg, valueNu, valueNv, valueNx, valueNy, valueNB, valueND, valueNE, valueNF, valueNG,
         valueNH, valueNI, valueNJ, valueNK, valueNL, valueNM, valueNN, valueNO, valueNP, valueNQ,
         valueNR, valueNS, valueNT, valueNX, valueNY, valueNZ, valueOa, valueOl, valueOm, valueOn,
         valueOo, valueOp, valueOq, valueOr, valueOs, valueOt, valueOu, valueOv, valueOw, valueOx,
         valueOy, valueOz, valueOA, valueOB, valueOC, valueOD, valueOE, valueOF, valueOG, valueOH,
         valueOI, valueOJ, valueOK, valueOL, valueOM, valueON, valueOO, valueOP, valueOQ, valueOR,
         valueOS, valuePk, valuePl, valuePm, valuePn, valuePo, valuePp, valuePq, valuePr, valuePs,
         valuePt, valuePu, valuePv, valuePw, valuePx, valuePy, valuePz, valuePA, valuePB, valuePC,
         valuePO, valuePP, valuePQ, valuePR, valuePS, valuePT, valuePV, valueQa, valueQd, valueQf,
         valueQh, valueQi, valueQm, valueQn, valueQo, valueQp, valueQq, valueQr, valueQs, valueQt,
         valueQu, valueQv, valueQw, valueQR, valueQx, valueQy, valueQz, valueQA, valueQB, valueQC,
         valueQD, valueQE, valueQF, valueQL, valueQM, valueQN, valueQO, valueQP, valueQQ, valueQS,
         valueQT, valueQU, valueQV, valueQW, valueQX, valueQY, valueRf, valueRk, valueRo, valueRp,
         valueRq, valueRr, valueRs, valueRt, valueRu, valueRv, valueRw, valueRx, valueRy, valueRD,
         valueRE, valueRF, valueRJ, valueRK, valueRL, valueRM, valueRN, valueRO, valueRP, valueRQ,
         indexRR, valueRS, valueRT, valueRU, valueRV, valueRY, valueRZ, valueSp, valueSu, valueSv,
         valueSw, valueSB, valueSC, valueSH, indexSI, valueSJ, valueSK, valueSL, valueSM, valueSO,
         valueSP, valueSQ, valueSR, valueSS, valueSU, valueSW, valueSX, valueSY, valueSZ, valueTa,
         valueTg, valueTh, valueTi, valueTj, valueTk, valueTp, valueTq, indexTt, indexTu, valueTv,
         valueTx, valueTA, valueTC, valueTE, valueUc, valueUf, indexUg, valueUn, indexUD, indexUE,
         indexUF, indexUH, timestampUd, timestampUl, valueUT, valueVF, indexVI, valueVJ, valueWC,
         valueWD, valueWE, valueWF, valueWG, valueWH, valueWI, valueWK, valueWL, valueWM, valueLA,
         valueLE, valueUk, valueUm, valueUp, valueUq;
   static boolean flagD, flagMe, flagMi, flagMu, flagMv, flagMy, flagMz, flagMF, flagMJ, flagMK,
         flagMN, flagMT, flagMU, flagMV, flagMW, flagMZ, flagNa, flagNw, flagNU, flagNV, flagOc, flagOd,
         flagOe, flagOf, flagOg, flagOh, flagOi, flagOj, flagOT, flagOU, flagOV, flagOW, flagOX, flagOY,
         flagOZ, flagPa, flagQZ, flagRa, flagRb, flagRc, flagRl, flagRm, flagRn, flagRB, flagRW, flagSa,
         flagSb, flagSc, flagSd, flagSe, flagSf, flagSg, flagSi, flagSm, flagSn, flagSD, flagSE, flagSF,
         flagSG, flagSN, flagST, flagTe, flagTl, flagTm, flagTn, flagTo, flagTr, flagTs, flagTw, flagTy,
         flagUb, flagVE, flagVH, flagUe, flagUi, flagYu, flagUU, flagYx, flagYD, flagYE, flagYK, flagYL,
         flagYO, flagYW, flagYY, flagYZ, flagZa, flagZe, flagZf, flagZg, flagZh, flagZi, flagZj, flagZk,
         flagZl, flagZr, flagZw;
   static String text, textSo, textTD, textUI, textVn;
   static Object bufferSy, bufferQb, arrayN, objMC, dataNf, objMf, objNe, objNl, objNh, objNm, objWp,
         objMh, objPI, objPM, arrayNk, arrayNn, arrayNo, arrayNp, arrayNq, objIY, objIZ, objNC, objQJ,
         objJa, objNr, objPD, objQG, objJb, objJc, objJd, objJe, objJf, objRg, objNW, arrayOk,
         blockedGrid, auxData, objVl, objVg, objJg, objJh, objJi, objUr, objPG, objPH, objPJ, objUs,
         objPN, objJj, objJk, objJl, objPK, objJm, objJn, objJo, objSV, objJp, objVG, objPL, objQH,
         objTZ, objQI, objUa, objVm, objDC, objSk, objJq, objJr, objJs, objJt, objJu, objJv, objWq,
         objWt, objWu, objVo, objVp, objVq, objWN, objWw, objQk, objRd, objJw, objLI, objRe, objTJ,
         objRz, objUL, objUV, objJx, objJy, objJz, objJA, objJB, objTG, objTK;
   static int[] arrayP, arrayO, presetTable, arrayPE, arrayPF, arrayPX, arrayRA, arraySt;
   static boolean[] enabledNj, arrayYa;
   static String[][] arrayTL;
   static int[][] arrayQl;
}
