/*
 * Keeps every object of a scene as an Actor in one of five depth-sorted, doubly linked layers and
 * runs them through static helpers. createActor builds an actor from a level data row and inserts
 * it, and updateLogic creates its MediaLayerPlayer views. updateAllLayers calls update for
 * type-specific behaviour, updateFlaggedInLayer re-sorts actors that moved, and drawAllLayers
 * paints layers 0 to 4. The type field selects all behaviour, and state is an int array whose
 * fields mean different things per type. Type 15 reads keys, scans nearby actors for interaction
 * and moves tile by tile with corner sliding, while type 13 follows a target as the camera. Much
 * of the state is static and shared: the key-driven actor's facing, input state and speed, the
 * equipped-item slots and their quick-slot ring, score and gauge counters, and sprite-sheet tables
 * that initSpriteTables or resetArrays must allocate first.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.Graphics;
import app.ui.Image;

/**
 * Instances are the actors. The static members hold state the whole scene shares: the five layer
 * lists, the key-driven actor's facing, input state and speed, the equipped-item slots, the score
 * counters and the sprite-sheet tables. Every actor method reads and writes these same copies.
 */
final class Actor implements GameCallback {
   /**
    * Set to 2000 when a fire press in input state 0 reaches the end of the interaction scan
    * without acting, and set to -1 by resetInteractCooldown.
    */
   public static int interactCooldown;
   /**
    * One row per previewTypes row, each as long as that row; allocated by initPreviewTables.
    */
   static Image[][] animFrames;
   /**
    * Target value that updateScoreTrail moves scoreTrail towards. maxScore is the top of the range
    * updateScoreGauge maps onto the gauge, and resetScore puts it back to 100.
    */
   public static int score;
   public static int maxScore;
   /**
    * Pulse counter of the type 18 marker, kept between 0 and 150 frameDelta units. shakeUp tells
    * whether it is counting down or up, and draw turns it into a glow level from 55 to 255.
    */
   static int shakeTimer;
   /**
    * Cleared just before a type 4 or type 15 actor checks dirty tiles and paints. If it is still
    * false afterwards, the shadow is drawn and the dirty rectangle is stretched 16 pixels down to
    * cover it.
    */
   public static boolean occluded;
   /**
    * Set by canMove, while resolving, after it nudged or snapped the actor sideways around a
    * corner. Input state 2 treats a blocked probe with this set as already handled and keeps
    * running instead of recoiling.
    */
   static boolean blocked;
   /**
    * Number of filled rows in spriteRects; drawLayer resets it to 0 on each dirty-rect pass and
    * addSpriteRect appends to it.
    */
   static int spriteRectCount;
   /**
    * Fifteen item slots, -1 when empty, kept packed at the front by addEquipped and
    * removeEquipped. Ids below 100 are base items; ids of 100 and above are chapter items whose
    * bit is the id modulo 100.
    */
   public static int[] equippedIds;
   /**
    * Seven-entry ring built around slotCursor from equippedIds by rebuildQuickSlots; entry 0 is
    * the item under the cursor.
    */
   public static int[] quickSlotIds;
   /**
    * Key code, from getPressedKey, of the first press of a possible double tap; the next direction
    * press is compared with it to decide on running.
    */
   static int lastTouchX;
   /**
    * frameDelta units counted since the first tap, both while that direction is held in state 1
    * and while idle afterwards. A second tap of the same key while this is below 250 starts a run.
    */
   static int touchHold;
   /**
    * Time counted while walking in an unchanged facing; reset on turns and by most other input
    * states.
    */
   static int idleTicks;
   /**
    * Largest nearbyByType slot index seen in the last scan for any visible tracked actor, whether
    * or not that actor was close enough to be stored. The fire handler uses it to let a higher
    * slot take over from an actor that is not ahead.
    */
   static int nearbyMax;
   /**
    * Side chosen by canMove when pushing the actor around an obstacle: 1 and 2 move along y
    * (minus, plus), 3 and 4 along x (minus, plus), 0 means none. Later calls keep sliding the same
    * way, and input states 1 and 2 clear it when movement ends.
    */
   public static int cameraLock;
   /**
    * Ids of type 4 actors queued by createActor for resolvePendingSpawns, up to 50 entries. It is
    * null after resolving, so resetPendingSpawns has to allocate it again before the next
    * qualifying actor is created.
    */
   static int[] pendingSpawnIds;
   public static int lastValue;
   static int lastHitId;
   /**
    * true while shakeTimer counts down, false while it counts back up.
    */
   static boolean shakeUp;
   /**
    * Selects which half of each data row createActor reads for types 4 and 15, which half of
    * outfitSwaps applies, and whether item 100 is stored as 103.
    */
   static int variant;
   static int pendingCount;
   /**
    * Index in equippedIds of the item under the quick-slot cursor; the menu keys step it modulo
    * the item count.
    */
   public static int slotCursor;
   /**
    * Grows by frameDelta * 100 >> 10 per tickCycle call; above 60 it is cleared and the cursor may
    * step again.
    */
   public static int cycleTimer;
   /**
    * Set when the cursor steps forward, as prevQueued is when it steps back. While either is set,
    * further steps are ignored until tickCycle clears both.
    */
   public static boolean nextQueued;
   public static boolean cameraFrozen;
   /**
    * scoreDisplay climbs by 2 per updateScore call towards scoreGoal, and rankIndex picks the
    * threshold in rankThresholds that stops it.
    */
   public static int scoreGoal;
   public static int scoreDisplay;
   public static int rankIndex;
   /**
    * Smoothed copy of score; scoreBase is the bottom of the gauge range used by updateScoreGauge.
    */
   public static int scoreTrail;
   public static int scoreBase;
   /**
    * Set while no direction is pressed in input state 0, marking that a released tap may be
    * followed by a second one.
    */
   static boolean touchHeld;
   /**
    * Set during a movement step when a sideways key is held next to the heading. While true,
    * canMove does not pick an automatic side through cameraLock.
    */
   static boolean blockedThisTick;
   /**
    * Mutually exclusive outfit toggles flipped by chooseMove moves 4 and 5. toggleA also makes
    * every direction press run, and draw uses both to choose the palette.
    */
   static boolean toggleA;
   static boolean toggleB;
   public static boolean prevQueued;
   /**
    * 26x16 image reused by drawShadow for every actor; created on first use.
    */
   public static Image shadowImage;
   /**
    * During a scripted move, only the type 15 actor with this id takes input, unless focusId is
    * -2. A type 4 actor with this id sets arrived at its goal and is not stopped by the player in
    * its lane.
    */
   public static int focusId;
   static Image[][] tileImages;
   /**
    * Direction and action mask, from toPixelSize, of the key pressed this tick; keyMaskY is the
    * same for the key released. Both are 0 when there is no key.
    */
   static int keyMaskX;
   static int keyMaskY;
   /**
    * Sheets per sprite group, 21 after initSpriteTables. sheetLoaded marks groups some created
    * actor uses, and loadSpriteGroup fills the entries of marked groups.
    */
   static SpriteSheet[] spriteSheets = null;
   static boolean[] sheetLoaded = null;
   /**
    * Sheets of the 7 base groups used by types 4 and 15; baseSheetUsed marks which of the 55
    * palette entries a group needs.
    */
   static SpriteSheet[] baseSheets = null;
   static boolean[][] baseSheetUsed = null;
   /**
    * Sheets of the 14 preview groups drawn as overlays on types 4 and 15, with up to 8 used
    * entries each.
    */
   static SpriteSheet[] previewSheets = null;
   static boolean[][] previewSheetUsed = null;
   /**
    * Temporary second sheet per base group while loadViewFrames reads it; set back to null at the
    * end of that load.
    */
   static SpriteSheet[] overlaySheets = null;
   /**
    * Decremented by frameDelta on every type 15 update and held at 0.
    */
   static int cooldown = 0;
   /**
    * Time a same-direction key has been held in input state 3; above 150 the actor runs again.
    */
   static int holdTime = 0;
   static int prevInputState = 0;
   static int spareCounter = 0;
   /**
    * Set when a scripted walk (input state 6) or the focused type 4 actor reaches its goal tile.
    */
   static boolean arrived = false;
   /**
    * State that GameScreen's screens and minigames keep on Actor.
    */
   static int activeTouch, animFrame, animState, comboCount, cursorX, cursorY, defaultId, firstSlot, flashTimer;
   static int focusSlot, groupAction, groupSize, hideCount, homeX, homeY, inputMode, lastSelection, lastSpeakerId;
   static int menuDepth, pendingTarget, phase, playerGender, popupTimer, selectedIndex, startValue, targetIndex;
   static int textVariant, threshold, waitTimer, walkStartX, walkStartY, currentMode, previousMode, bannerPhase;
   static boolean attacking, hudRefreshFlag, needsRedraw, popupActive, reloadView;
   static boolean sceneFlag, slidingNext, slidingPrev, viewDirty, walking;
   static int[] min_depth;
   static int[][] pairMap;
   static SpriteSheet[] portraits;
   /**
    * Rows keyed by their first entry, a type. rowForType finds the row and indexInRow the column
    * of a value, and tileImages mirrors the shape with one image per cell.
    */
   static int[][] typeTable = {{6, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 20, 21, 43, 44, 45, 46, 47, 48, 48, 50, 51, 52,
         53, 56, 57, 58, 59}, {4, 0, 15, 4, 16, 23}, {5, 0, 10, 3}, {15, 17, 38, 4}, {7, 0}, {8, 0, 3, 5, 8},
         {11, 0, 1, 2, 3, 6}, {16, 0, 3, 4}, {10, 0, 1, 9}, {12, 1, 2, 3, 4, 5, 12}, {13, 0},
         {3, 0, 1, 3, 12, 38, 9, 20, 49, 30, 57, 2, 32, 22, 52, 54, 21, 14, 15, 51, 10, 35, 13}};
   /**
    * Same layout as typeTable; animFrames mirrors it.
    */
   static int[][] previewTypes = {{6, 7}};
   /**
    * Heads of five doubly linked lists kept in ascending sortKey order, so drawing from the head
    * paints lower keys first. The update, draw and lookup helpers all walk layers 0 to 4.
    */
   static Actor[] layerHeads = new Actor[5];
   /**
    * Screen rectangles [left, top, right, bottom] of sprites drawn in this dirty-rect pass, 500
    * rows; filled by addSpriteRect and counted by spriteRectCount.
    */
   static int[][] spriteRects = new int[500][4];
   /**
    * Allocated by createActor for a type 13 actor. clampCamera reads entry 1 as extra height added
    * above the zone, and entries 2 and 3 as width and height taken off the 240x320 view.
    */
   static int[] cameraMargins = null;
   /**
    * Movement state of the key-driven actor. 0 stands, 1 and 2 accelerate to the lower and higher
    * speed cap, 3 decelerates, 4 recoils after a bump, and 6 walks to a scripted tile.
    */
   static int inputState = 0;
   // direction masks: 1028 up, 2304 down, 4242 left, 8776 right
   static int facingDirection = 2304;
   /**
    * Facing recorded whenever a state other than 3 is applied, so during deceleration it keeps the
    * direction the slide started in.
    */
   static int lastFacingDirection = 0;
   /**
    * Current speed in the units applyState adds per call; 0 while standing.
    */
   static int moveSpeed = 0;
   /**
    * Distance in pixels that canMove probes ahead, and the offset used when snapping to a tile.
    */
   public static int moveStep = 6;
   /**
    * Path ids claimed by waiting type 4 actors in setAnimMode(4); an actor whose path id is listed
    * stays in mode 5 until the entry is cleared.
    */
   public static int[] slotIds = new int[]{-1, -1, -1, -1, -1};
   /**
    * Percentage applied to the movement distance and to the type 15 animation speed; input sets it
    * to 110 on each tick it runs.
    */
   public static int moveScale = 100;
   /**
    * Score at which each rank ends. Entry 19 (2000) is also the cap for scoreDisplay, and entry 20
    * (9999) is the last.
    */
   public static int[] rankThresholds = new int[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300,
         1400, 1500, 1600, 1700, 1800, 1900, 2000, 9999};
   /**
    * Pairs of {skin palette, outfit palette}. Rows 6 to 11 apply when variant is 0 and rows 0 to 5
    * otherwise; a skin without a row keeps its own palette.
    */
   public static int[][] outfitSwaps = new int[][]{{0, 41}, {11, 42}, {12, 43}, {13, 44}, {27, 45}, {47, 50}, {0, 45},
         {12, 46}, {13, 52}, {14, 53}, {27, 47}, {49, 54}};
   /**
    * Shared scratch rectangle [left, top, right, bottom] filled by frameBounds or animBounds and
    * then passed on, so two users may not hold it at once.
    */
   public static int[] rectScratch = new int[4];
   public static int[] boundsScratch = new int[4];
   /**
    * Nearby interactive actor per indexForType slot, found by the type 15 input scan; allocated
    * only for type 15.
    */
   public Actor[] nearbyByType;
   /**
    * Preview overlay of types 4 and 15; effectView is the icon a type 4 actor shows above its
    * head.
    */
   MediaLayerPlayer overlayView;
   MediaLayerPlayer effectView;
   /**
    * Neighbours in the layer list; changed only through insertInLayer and unlinkFromLayer.
    */
   Actor nextInLayer;
   /**
    * Speaker index and pending value of the dialogue portrait actors.
    */
   int cycleCount;
   int pendingValue;
   private Actor prevInLayer;
   /**
    * Main animation player; null until updateLogic or draw creates it, and set to null again by
    * releaseLayer.
    */
   MediaLayerPlayer view;
   /**
    * Position in the fixed-point units of GameCanvas.toFixed, converted with fromFixed for tiles
    * and screen. screenX and screenY hold pixels relative to the map layer offset.
    */
   int worldX;
   int screenX;
   int screenY;
   /**
    * Bit 1 asks updateFlaggedInLayer to re-sort the actor. Bit 4 tells a type 16 draw to paint
    * into the map layer instead of over dirty sprites.
    */
   int updateFlags;
   /**
    * Palette picked at random for type 100 actors.
    */
   int paletteIndex;
   /**
    * Camera bias in pixels, added back after clampCamera so the clamped view can be shifted.
    */
   public int biasX;
   public int biasY;
   /**
    * Sprite group of the actor, -1 when it has none; types 4 and 15 index baseSheets with it,
    * other types index spriteSheets.
    */
   int sheetIndex;
   /**
    * Animation started when the view is created.
    */
   int animId;
   /**
    * previewSheets group for the overlay; -1, or 14 and above, means none.
    */
   int previewIndex;
   int animCounter;
   /**
    * Top field of sortKey, so it orders actors within a layer before their position does;
    * handleCommand 25 sets it.
    */
   int hitPoints;
   int worldY;
   /**
    * 0 eases from the old camera position and 1 follows with fixed step sizes; setTarget sets 1.
    */
   private int cameraMode;
   /**
    * Per-type integer fields sized and filled by createActor; the same index means different
    * things for different types.
    */
   int[] state;
   /**
    * Id from the level data; -2 is reserved for GameScreen.carLogic in the lookups.
    */
   int id;
   /**
    * Hidden actors are skipped by draw and by the interaction scan, but update still runs for
    * them.
    */
   boolean hidden;
   /**
    * Remaining offset in pixels between where the camera was and where it should be; followCamera
    * shrinks it towards 0 each call.
    */
   private int cameraOffsetX;
   private int cameraOffsetY;
   private int cameraTimer;
   /**
    * Position at the previous update, compared to flag a re-sort when the actor moved.
    */
   private int lastWorldX;
   private int lastWorldY;
   /**
    * Fade level from 0 to 255 of type 100 actors while state[10] counts up.
    */
   private int alpha;
   /**
    * Selects creation, behaviour and drawing; -1 makes update unlink the actor.
    */
   int type;
   /**
    * Actor the camera follows.
    */
   public Actor targetActor = null;
   /**
    * Layer the actor is linked into; -1 when unlinked.
    */
   private int layerIndex = -1;

   /**
    * Builds a bitmask of the equipped items of one kind. Base ids (below 100) use their own value
    * as the bit number, and chapter ids use id % 100. Example: slots {3, 205, -1, ...} give 8 for
    * baseItems and 32 otherwise; equipFromMask rebuilds ids from such a mask.
    */
   public static int equippedMask(boolean baseItems) {
      int mask = 0;
      for (int i = 0; i < 15; i++) {
         mask = equippedIds[i] != -1 && (baseItems ? equippedIds[i] < 100 : equippedIds[i] >= 100)
               ? 1 << (baseItems ? equippedIds[i] : equippedIds[i] % 100) | mask : mask;
      }
      return mask;
   }

   /**
    * Calls update on every actor in the layer. The next link is read before update because a type
    * -1 actor unlinks itself there, which clears its nextInLayer, and a type 18 actor may move to
    * another layer.
    */
   static void clearLayer(int layer) {
      Actor next;
      for (Actor actor = layerHeads[layer]; actor != null; actor = next) {
         next = actor.nextInLayer;
         actor.update();
      }
   }

   /**
    * Returns the typeTable row whose first entry is type, or 0 when none matches, which is also
    * the row of type 6.
    */
   static int rowForType(int type) {
      for (int row = 0; row < typeTable.length; row++) {
         if (typeTable[row][0] == type) {
            return row;
         }
      }
      return 0;
   }

   /**
    * Creates the sheet of a group flagged in sheetLoaded that has none yet, and returns false.
    * Returns true when the group is not flagged or already has its sheet, so one call does at most
    * one load.
    */
   static boolean loadSpriteGroup(int group) {
      boolean done = false;
      if (sheetLoaded[group] && spriteSheets[group] == null) {
         int palette;
         // Group 6 takes its palette from the tileset variant and passes that palette as a one-bit
         // mask. Example: variant 2 loads with mask 4 and then selects palette 2.
         if (group == 6) {
            palette = GameScreen.tilesetVariant;
         } else {
            palette = 0;
         }
         spriteSheets[group] = GameScreen.createSprite(group, 1 << palette, true, true);
         spriteSheets[group].setPalette(palette);
      } else {
         done = true;
      }
      return done;
   }

   /**
    * Stops at the first entry flagged in baseSheetUsed and returns false. The group's first sheet
    * goes to baseSheets, and a later one goes to overlaySheets, sharing data with the base sheet.
    * Returns true only when the group uses no entry.
    */
   static boolean loadFrameGroup(int group) {
      for (int frame = 0; frame < 55; frame++) {
         if (!baseSheetUsed[group][frame]) {
            continue;
         }
         if (baseSheets[group] == null) {
            baseSheets[group] = new SpriteSheet();
            baseSheets[group] = GameScreen.createSprite(group, 1, false, false);
         } else {
            overlaySheets[group] = new SpriteSheet();
            overlaySheets[group] = GameScreen.createSprite(group, 1, false, false);
            overlaySheets[group].shareFrom(baseSheets[group]);
         }
         return false;
      }
      return true;
   }

   /**
    * Switches the key-driven movement state and updates the speed for it. The animation is
    * refreshed when the state changes, or when lastFacingDirection shares no bit with the current
    * facing, which happens after a turn.
    */
   static void applyState(int newState, Actor actor) {
      if (inputState != newState || (lastFacingDirection & facingDirection) == 0) {
         inputState = newState;
         // State 3 keeps the old lastFacingDirection; the movement code uses it to drift along the
         // old direction and to allow only one turn per slide.
         if (newState != 3) {
            lastFacingDirection = facingDirection;
         }
         if (actor.view != null) {
            updateView(actor.view);
         }
      }
      // Acceleration per call is toFixed(timeStep * 3) / 4900 for walking and braking, and five
      // instead of three for running. The run cap toFixed(14) / 70 is 14/9 of the walk cap
      // toFixed(9) / 70.
      int timeStep = GameCanvas.scaleTime(75, GameCanvas.frameDelta);
      int walkMax = GameCanvas.toFixed(9) / 70;
      int runMax = GameCanvas.toFixed(14) / 70;
      switch (inputState) {
         case 0:
            idleTicks = 0;
            moveSpeed = 0;
            break;
         case 1:
            moveSpeed += GameCanvas.toFixed(timeStep * 3) / 4900;
            if (moveSpeed > walkMax) {
               moveSpeed = walkMax;
            }
            break;
         case 2:
            idleTicks = 0;
            moveSpeed += GameCanvas.toFixed(timeStep * 5) / 4900;
            if (moveSpeed > runMax) {
               moveSpeed = runMax;
            }
            break;
         // States 3 and 4 brake towards 0 at the walking rate and stop there, so moveSpeed never
         // goes negative here; the movement code negates a copy of it for state 4.
         case 3:
         case 4:
            idleTicks = 0;
            moveSpeed -= GameCanvas.toFixed(timeStep * 3) / 4900;
            if (moveSpeed < 0) {
               moveSpeed = 0;
            }
            break;
         case 6:
            idleTicks = 0;
            moveSpeed = 0;
            break;
         default:
            break;
      }
   }

   /**
    * Re-links the actor only when its key is now out of order with a neighbour, so a move that
    * keeps the order costs two comparisons.
    */
   static void resortInLayer(Actor actor) {
      if (actor.nextInLayer != null && actor.sortKey() > actor.nextInLayer.sortKey()
            || actor.prevInLayer != null && actor.sortKey() < actor.prevInLayer.sortKey()) {
         int layer = actor.layerIndex;
         actor.unlinkFromLayer();
         insertInLayer(actor, layer);
      }
   }

   /**
    * Walks from the head past every actor with a smaller key and links the actor in front of the
    * first one whose key is equal or larger. Among equal keys the newest actor therefore comes
    * first and is drawn first.
    */
   static void insertInLayer(Actor actor, int layer) {
      actor.layerIndex = layer;
      Actor previous = null;
      Actor current;
      for (current = layerHeads[layer]; current != null && actor.sortKey() > current.sortKey(); current = current.nextInLayer) {
         previous = current;
      }
      actor.prevInLayer = previous;
      actor.nextInLayer = current;
      if (previous == null) {
         layerHeads[layer] = actor;
      } else {
         previous.nextInLayer = actor;
      }
      if (current != null) {
         current.prevInLayer = actor;
      }
   }

   // Renders the actor's frame into a cached image with magenta as the transparent colour.
   static void renderTileImage(Actor actor, int row, int column) {
      // Image size is the frame scaled by spriteScale / 16 plus a 2 pixel margin. Example:
      // spriteScale 24 and a 20x30 frame give a 32x47 image.
      int width = spriteSheets[actor.sheetIndex].getFrameWidth(actor.state[0]) * GameScreen.spriteScale / 16 + 2;
      int height = spriteSheets[actor.sheetIndex].getFrameHeight(actor.state[0]) * GameScreen.spriteScale / 16 + 2;
      tileImages[row][column] = Image.createImage(width, height);
      GameCanvas.setRenderTarget(tileImages[row][column]);
      GameCanvas.setColor(16711935);
      GameCanvas.fillRect(0, 0, width, height);
      // The frame is drawn shifted back by its scaled bounds origin, so its top-left corner lands
      // at (0, 0) of the image.
      actor.view.source.frameBounds(rectScratch, actor.state[0], 0, 0);
      int offsetX = rectScratch[0] * GameScreen.spriteScale >> 4;
      int offsetY = rectScratch[1] * GameScreen.spriteScale >> 4;
      SpriteSheet sheet = actor.view.source;
      Graphics graphics = GameCanvas.graphics;
      int frame = actor.state[0];
      int drawX = -offsetX;
      int drawY = -offsetY;
      // Effect 11 receives the scale as a percentage: spriteScale 16 gives 100, and 24 gives 150.
      int scale = GameScreen.spriteScale * 100 >> 4;
      if (Config.alphaSupported) {
         GameCanvas.beginEffect(11);
         GameCanvas.setEffectParam(11, 1, scale);
         sheet.drawFrame(graphics, frame, drawX, drawY, 0);
         GameCanvas.endEffect();
      } else {
         sheet.drawFrame(graphics, frame, drawX, drawY, 0);
      }
      int[] pixels = SpriteSheet.createBuffer(null);
      GameCanvas.getPixels(tileImages[row][column], pixels, width, 0, 0, width, height);
      // Without native alpha, pixels matching the mapped magenta or the mapped dark magenta are
      // reset to raw 16711935, the colour the background was filled with.
      int index = width * height;
      int magenta = GameCanvas.mapColor(16711935);
      int darkMagenta = GameCanvas.mapColor(8323199);
      if (!GLoftHUHS.nativeAlpha) {
         while (index > 0) {
            index--;
            if ((pixels[index] & 0xffffff) != magenta && (pixels[index] & 0xffffff) != darkMagenta) {
               continue;
            }
            pixels[index] = 16711935;
         }
      }
      GameCanvas.setRenderTarget(null);
      tileImages[row][column] = GameCanvas.createImage(pixels, width, height, true);
   }

   /**
    * Chooses the animation from facing and movement state and restarts it only if it differs.
    * Facing gives 0 for 1028, 1 for 2304, 2 for 4242 and 3 for 8776. The state adds 4 for states 1
    * and 6, 8 for 2, 16 for 3 and 12 for 4; example: state 2 facing 4242 plays 10, looping.
    */
   static void updateView(MediaLayerPlayer player) {
      int anim = 3;
      int loops = 1;
      if (inputState != 3) {
         lastFacingDirection = facingDirection;
      }
      switch (facingDirection) {
         case 1028:
            anim = 0;
            break;
         case 2304:
            anim = 1;
            break;
         case 4242:
            anim = 2;
            break;
         case 8776:
            break;
         default:
            anim = 0;
            break;
      }
      // Only state 4 keeps loops at 1, so the recoil plays once and input state 4 returns to 0
      // when it finishes; every other state loops.
      switch (inputState) {
         case 0:
            loops = -1;
            break;
         case 1:
         case 6:
            anim += 4;
            loops = -1;
            break;
         case 2:
            anim += 8;
            loops = -1;
            break;
         case 3:
            anim += 16;
            loops = -1;
            break;
         case 4:
            anim += 12;
            break;
         default:
            loops = -1;
            break;
      }
      // An animation index past the end of the sheet's animation table is skipped, and the old one
      // keeps playing; while the game is paused nothing is restarted.
      if (anim != player.sequence) {
         if (player.source != null) {
            SpriteSheet sheet = player.source;
            if (anim >= (sheet.animations != null ? sheet.animations.length : 0)) {
               return;
            }
         }
         if (!GameScreen.paused) {
            player.play(anim, loops);
         }
      }
   }

   // Returns true when the probe points in the given direction hit a blocked tile; may nudge the actor around corners.
   private static boolean canMove(Actor actor, int direction, boolean withSpeed, boolean resolve) {
      boolean hit = false;
      // The probe distance starts at moveStep pixels and is negated in state 4, so the probe looks
      // behind. With withSpeed it also adds the distance the current speed covers this frame.
      int reach = moveStep;
      switch (inputState) {
         case 4:
            reach = -reach;
            break;
         default:
            break;
      }
      int pixelX = GameCanvas.fromFixed(actor.worldX);
      int pixelY = GameCanvas.fromFixed(actor.worldY);
      if (resolve) {
         blocked = false;
      }
      if (withSpeed) {
         reach += GameCanvas.fromFixed(GameCanvas.scaleTime(75, GameCanvas.frameDelta) * moveSpeed);
      }
      int spread;
      // Vertical headings (any bit of 0xd04) probe reach pixels above or reach - 1 below, and the
      // final test also checks spread pixels to each side.
      if ((direction & 0xd04) != 0) {
         spread = moveStep - GameCanvas.fromFixed(Config.nudgeStep);
         if ((direction & 0x404) != 0) {
            pixelY -= reach;
         } else {
            reach--;
            pixelY += reach;
         }
         // When resolving, if the right corner probe is blocked but a left one is free, the actor
         // is nudged left by Config.nudgeStep. If the tile 12 pixels left on carLogic's row is
         // blocked too, worldX is snapped to scaleUp of its tile index plus moveStep instead, and
         // blocked is set.
         if (resolve) {
            if (GameScreen.isBlocked(GameScreen.toTileIndex(moveStep + pixelX), GameScreen.toTileIndex(pixelY))
                  && (!GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - 12), GameScreen.toTileIndex(pixelY))
                  || !GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - spread), GameScreen.toTileIndex(pixelY)))) {
               if (!GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - 12),
                     GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldY)))) {
                  actor.worldX -= Config.nudgeStep;
                  pixelX = GameCanvas.fromFixed(actor.worldX);
               } else {
                  actor.worldX = GameCanvas.toFixed(GameScreen.scaleUp(GameScreen.toTileIndex(pixelX)) + moveStep);
                  spread = 0;
               }
               blocked = true;
            } else if (GameScreen.isBlocked(GameScreen.toTileIndex(pixelX + 12), GameScreen.toTileIndex(pixelY))
                  && GameScreen.isBlocked(GameScreen.toTileIndex(pixelX + spread), GameScreen.toTileIndex(pixelY))
                  || !GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - moveStep), GameScreen.toTileIndex(pixelY))) {
               // Neither corner case applies. If the left probe is blocked and no sideways key
               // slid the actor this tick, the side kept in cameraLock is reused (3 nudges left, 4
               // right) when the tile probeOffset away on that side is free.
               if (GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - moveStep), GameScreen.toTileIndex(pixelY))
                     && !blockedThisTick) {
                  if (cameraLock == 3 && !GameScreen.isBlocked(
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX - Config.probeOffset)),
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY)))) {
                     actor.worldX -= Config.nudgeStep;
                  } else if (cameraLock == 4 && !GameScreen.isBlocked(
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX + Config.probeOffset)),
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY)))) {
                     actor.worldX += Config.nudgeStep;
                  } else if (GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX)) > MediaLayerPlayer.getTileCols() >> 1
                        && !GameScreen.isBlocked(
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX - Config.probeOffset)),
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY)))) {
                     // No side kept yet: an actor in the right half of the map (tile column above
                     // half of getTileCols) tries left first, and every actor then tries right. If
                     // both are blocked, cameraLock goes back to 0.
                     cameraLock = 3;
                     actor.worldX -= Config.nudgeStep;
                  } else if (!GameScreen.isBlocked(
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX + Config.probeOffset)),
                        GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY)))) {
                     cameraLock = 4;
                     actor.worldX += Config.nudgeStep;
                  } else {
                     cameraLock = 0;
                  }
                  pixelX = GameCanvas.fromFixed(actor.worldX);
               }
            } else {
               // Mirror of the first case: the left corner is blocked and the right one free, so
               // the actor is nudged right or snapped, and blocked is set.
               if (!GameScreen.isBlocked(GameScreen.toTileIndex(pixelX + 12),
                     GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldY)))) {
                  actor.worldX += Config.nudgeStep;
                  pixelX = GameCanvas.fromFixed(actor.worldX);
               } else {
                  actor.worldX = GameCanvas.toFixed(GameScreen.scaleUp(GameScreen.toTileIndex(pixelX)) + moveStep);
                  spread = 0;
               }
               blocked = true;
            }
         }
      } else if ((direction & 0x32da) != 0) {
         // Horizontal headings probe reach - 1 pixels to the right or reach to the left. The
         // spread is zeroed on every path of this branch, so the final test probes a single point.
         if ((direction & 0x2248) != 0) {
            reach--;
            pixelX += reach;
         } else {
            pixelX -= reach;
         }
         if (resolve) {
            // Resolving mirrors the vertical case on the y axis. It probes 8 pixels above and
            // moves worldY by Config.nudgeStep, or snaps it past the tile; cameraLock 1 and 2 keep
            // the chosen side.
            if (GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY))
                  && (!GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY - 8))
                  || !GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY)))) {
               if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldX)),
                     GameScreen.toTileIndex(pixelY - 8))) {
                  actor.worldY -= Config.nudgeStep;
                  pixelY = GameCanvas.fromFixed(actor.worldY);
               } else {
                  actor.worldY = GameCanvas.toFixed(GameScreen.scaleUp(GameScreen.toTileIndex(pixelY)) + moveStep) + 1;
               }
               blocked = true;
               spread = 0;
            } else if ((!GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY))
                  || !GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY)))
                  && GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY - moveStep))) {
               if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldX)),
                     GameScreen.toTileIndex(pixelY + 12))) {
                  actor.worldY += Config.nudgeStep;
                  pixelY = GameCanvas.fromFixed(actor.worldY);
               } else {
                  actor.worldY = GameCanvas.toFixed(GameScreen.scaleUp(GameScreen.toTileIndex(pixelY)) + moveStep);
               }
               blocked = true;
               spread = 0;
            } else if (GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY - moveStep))
                  && !blockedThisTick) {
               if (cameraLock == 1 && !GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX)),
                     GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY - Config.probeOffset)))) {
                  actor.worldY -= Config.nudgeStep;
               } else if (cameraLock == 2 && !GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX)),
                     GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY + Config.probeOffset)))) {
                  actor.worldY += Config.nudgeStep;
               } else if (GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY)) > MediaLayerPlayer.getTileRows() >> 1
                     && !GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX)),
                     GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY - Config.probeOffset)))) {
                  cameraLock = 1;
                  actor.worldY -= Config.nudgeStep;
               } else if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldX)),
                     GameScreen.toTileIndex(GameCanvas.fromFixed(actor.worldY + Config.probeOffset)))) {
                  cameraLock = 2;
                  actor.worldY += Config.nudgeStep;
               } else {
                  cameraLock = 0;
               }
               pixelY = GameCanvas.fromFixed(actor.worldY);
               spread = 0;
            } else {
               spread = 0;
            }
         } else {
            spread = 0;
         }
      } else {
         spread = 0;
      }
      // True when the probe tile, or the tile spread pixels to either side, is blocked. Nudges
      // above may already have moved worldX or worldY even when this returns false.
      return GameScreen.isBlocked(GameScreen.toTileIndex(pixelX), GameScreen.toTileIndex(pixelY))
            || GameScreen.isBlocked(GameScreen.toTileIndex(pixelX + spread), GameScreen.toTileIndex(pixelY))
            || GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - spread), GameScreen.toTileIndex(pixelY))
            || GameScreen.isBlocked(GameScreen.toTileIndex(pixelX + spread), GameScreen.toTileIndex(pixelY))
            || GameScreen.isBlocked(GameScreen.toTileIndex(pixelX - spread), GameScreen.toTileIndex(pixelY)) ? true : hit;
   }

   // Whether the first actor lies ahead of the second in the current facing direction.
   public static final boolean isAhead(Actor first, Actor second) {
      // true when second lies further along the current facing than first. Example: facing 1028
      // needs first.worldY > second.worldY, so isAhead(carLogic, npc) holds for an npc with a
      // smaller y. Any other facing value gives false.
      boolean ahead = true;
      switch (facingDirection) {
         case 1028:
            if (first.worldY <= second.worldY) {
               ahead = false;
            }
            break;
         case 2304:
            if (first.worldY >= second.worldY) {
               ahead = false;
            }
            break;
         case 4242:
            if (first.worldX <= second.worldX) {
               ahead = false;
            }
            break;
         case 8776:
            if (first.worldX >= second.worldX) {
               ahead = false;
            }
            break;
         default:
            ahead = false;
            break;
      }
      return ahead;
   }

   /**
    * Linear search of one layer by id; -2 returns GameScreen.carLogic whatever the layer.
    */
   static Actor findInLayer(int actorId, int layer) {
      Actor actor;
      if (actorId != -2) {
         for (actor = layerHeads[layer]; actor != null; actor = actor.nextInLayer) {
            if (actor.id == actorId) {
               return actor;
            }
         }
         return null;
      }
      actor = GameScreen.carLogic;
      return actor;
   }

   /**
    * Returns bit number bit of GameScreen.flagBits as 0 or 1. Example: flagBits 10 (binary 1010)
    * gives 1 for bit 3 and 0 for bit 2.
    */
   public static int storyFlag(int bit) {
      return GameScreen.flagBits >> bit & 1;
   }

   // Maps a key code to its direction/action mask.
   private static int toPixelSize(int key) {
      int mask;
      // Movement keys map onto bits of the facing masks: 1 and 8 give 1024 (in 1028), 2 and 14
      // give 2048 (in 2304), 3 and 10 give 4096 (in 4242), and 4 and 12 give 8192 (in 8776). Keys
      // 7 and 13 fall in the 4242 mask, and 9 and 15 in the 8776 mask. Keys 5, 6, 11 and 16 to 19
      // give bits outside 0x3fde and never steer.
      switch (key) {
         case 1:
         case 8:
            mask = 1024;
            break;
         case 2:
         case 14:
            mask = 2048;
            break;
         case 3:
         case 10:
            mask = 4096;
            break;
         case 4:
         case 12:
            mask = 8192;
            break;
         case 5:
            mask = 16384;
            break;
         case 6:
            mask = 1;
            break;
         case 7:
            mask = 2;
            break;
         case 9:
            mask = 8;
            break;
         case 11:
            mask = 32;
            break;
         case 13:
            mask = 128;
            break;
         case 15:
            mask = 512;
            break;
         case 16:
            mask = 262144;
            break;
         case 17:
            mask = 524288;
            break;
         case 18:
            mask = 65536;
            break;
         case 19:
            mask = 32768;
            break;
         default:
            mask = 0;
            break;
      }
      return mask;
   }

   /**
    * Slot in nearbyByType for an interactive type, or -1 for any other; typeForIndex is its
    * inverse. Example: type 55 uses slot 0 and type 6 uses slot 7.
    */
   private static int indexForType(int type) {
      int index;
      switch (type) {
         case 4:
            index = 3;
            break;
         case 6:
            index = 7;
            break;
         case 16:
            index = 5;
            break;
         case 17:
            index = 4;
            break;
         case 22:
            index = 1;
            break;
         case 26:
            index = 2;
            break;
         case 55:
            index = 0;
            break;
         case 56:
            index = 6;
            break;
         default:
            index = -1;
            break;
      }
      return index;
   }

   /**
    * If any of the group's 8 entries is flagged and no sheet exists yet, loads the sheet from
    * GameCanvas.readBytes(group) and returns false; otherwise returns true.
    */
   static boolean loadPreviewGroup(int group) {
      boolean done = false;
      for (int frame = 0; frame < 8; frame++) {
         if (previewSheetUsed[group][frame] && previewSheets[group] == null) {
            previewSheets[group] = new SpriteSheet();
            previewSheets[group].load(GameCanvas.readBytes(group));
            return done;
         }
      }
      done = true;
      return done;
   }

   /**
    * Inverse of indexForType. The fire handler walks slots 0 to 7 in this order, so types 55, 22,
    * 26 and 4 are checked before 17, 16, 56 and 6.
    */
   public static final int typeForIndex(int index) {
      int type;
      switch (index) {
         case 0:
            type = 55;
            break;
         case 1:
            type = 22;
            break;
         case 2:
            type = 26;
            break;
         case 3:
            type = 4;
            break;
         case 4:
            type = 17;
            break;
         case 5:
            type = 16;
            break;
         case 6:
            type = 56;
            break;
         case 7:
            type = 6;
            break;
         default:
            type = -1;
            break;
      }
      return type;
   }

   /**
    * For groups below 21 that have a sheet, loads palette data 0 and 1 from entries 2 * group and
    * 2 * group + 1 and selects palette 0. Example: group 3 reads entries 6 and 7.
    */
   static void applySheetPalettes(int group) {
      if (spriteSheets[group] != null && group < 21) {
         spriteSheets[group].setPaletteData(0, GameCanvas.readBytes((group << 1) + 0));
         spriteSheets[group].setPaletteData(1, GameCanvas.readBytes((group << 1) + 1));
         spriteSheets[group].setPalette(0);
      }
   }

   /**
    * Re-sorts every actor whose update flag bit 1 is set, then clears the bit. The next link is
    * read first because re-sorting unlinks the actor; an actor moved further down the list is met
    * again but is no longer flagged.
    */
   static void updateFlaggedInLayer(int layer) {
      Actor next;
      for (Actor actor = layerHeads[layer]; actor != null; actor = next) {
         next = actor.nextInLayer;
         if ((actor.updateFlags & 1) != 0) {
            resortInLayer(actor);
            actor.updateFlags &= ~1;
         }
      }
   }

   /**
    * Stores item in the first empty slot, or moves the cursor to it if it is already equipped,
    * then rebuilds the quick slots. With variant 0, item 100 is stored as 103. When all 15 slots
    * hold other items, nothing changes.
    */
   public static void addEquipped(int item) {
      if (item == 100 && variant == 0) {
         item = 103;
      }
      int slot = 0;
      // Relies on packed slots: the scan ends at the first negative entry.
      while (equippedIds[slot] >= 0) {
         if (equippedIds[slot] == item) {
            slotCursor = slot;
            rebuildQuickSlots();
            return;
         }
         if (++slot >= 15) {
            return;
         }
      }
      equippedIds[slot] = item;
      slotCursor = slot;
      rebuildQuickSlots();
   }

   /**
    * Removes item by shifting later slots one place left and clearing the last. Example: {4, 7, 9,
    * -1, ...} without 7 becomes {4, 9, -1, ...}. If the item is absent, slot ends at 15 and no
    * entry changes, but the cursor still returns to 0 and the ring is rebuilt.
    */
   public static void removeEquipped(int item) {
      if (item == 100 && variant == 0) {
         item = 103;
      }
      int slot;
      for (slot = 0; slot < 15 && equippedIds[slot] != item; slot++) {
      }
      for (; slot < 14; slot++) {
         equippedIds[slot] = equippedIds[slot + 1];
      }
      if (slot < 15) {
         equippedIds[slot] = -1;
      }
      slotCursor = 0;
      rebuildQuickSlots();
   }

   /**
    * Clears the transition flag and records the scene to change to.
    */
   static void setNextScene(int scene) {
      GameScreen.transitionPending = false;
      GameScreen.nextScene = scene;
   }

   /**
    * Plays anim looping on the main view.
    */
   private void sendAnim(int anim) {
      view.play(anim, -1);
   }

   /**
    * Enters one of the five modes of a type 2 actor and records it in state[1]. Fields: state[0]
    * height, state[2] direction 0 to 3, state[3] and state[4] ground speed, state[5] climb speed,
    * state[6] starting distance, and state[7] the id of the targeted type 7 actor.
    */
   private void setMode(int mode) {
      switch (mode) {
         case 0:
            playSound(0);
            state[3] = 0;
            state[4] = 0;
            state[5] = 0;
            break;
         case 1:
            playSound(1);
            break;
         // Counts the type 7 actors in layer 1 other than the current target and picks one at
         // random. With none, the method returns before state[1] is written, so the mode stays as
         // it was.
         case 2: {
            Actor other = layerHeads[1];
            int count = 0;
            while (other != null) {
               if (other.type == 7 && other.id != state[7]) {
                  count++;
                  other = other.nextInLayer;
                  continue;
               }
               other = other.nextInLayer;
            }
            if (count == 0) {
               return;
            }
            int pick = GameCanvas.randomRange(0, count);
            Actor target = layerHeads[1];
            int index = 0;
            while (target != null) {
               if (target.type != 7 || target.id == state[7]) {
                  target = target.nextInLayer;
                  continue;
               }
               if (pick == index) {
                  break;
               }
               index++;
               target = target.nextInLayer;
            }
            state[7] = target.id;
            // Direction is the target's quadrant: right and below is 3, right and above 1, left
            // and below 2, left and above 0. Equal coordinates count as left or above.
            if (target.worldX > worldX) {
               if (target.worldY > worldY) {
                  state[2] = 3;
               } else {
                  state[2] = 1;
               }
            } else if (target.worldY > worldY) {
               state[2] = 2;
            } else {
               state[2] = 0;
            }
            playSound(2);
            state[3] = 0;
            state[4] = 0;
            state[5] = 0;
            break;
         }
         // Splits a speed of 200 between the axes in proportion to the offsets. Example: dx 30 and
         // dy -10 give total 40, state[3] 150 and state[4] -50. state[6] keeps the starting
         // distance for the climb test in updateAi.
         case 3: {
            Actor target = findActorById(state[7]);
            if (target != null) {
               int dy = target.worldY - worldY;
               int dx = target.worldX - worldX;
               int total = (dy < 0 ? -dy : dy) + (dx < 0 ? -dx : dx);
               state[6] = approxDistance(worldX, worldY, target.worldX, target.worldY);
               state[3] = dx * 200 / total;
               state[4] = dy * 200 / total;
            }
            playSound(3);
            break;
         }
         // Landing: the height drops to 0 and all speeds stop.
         case 4:
            state[0] = 0;
            playSound(4);
            state[3] = 0;
            state[4] = 0;
            state[5] = 0;
            break;
         default:
            break;
      }
      state[1] = mode;
   }

   /**
    * Plays animation base + state[2], one per direction. The bases are 72, 90, 78, 82 and 86 for
    * modes 0 to 4, and only mode 3 loops. Example: mode 3 with direction 2 plays 84, looping.
    */
   private void playSound(int mode) {
      int loops = 1;
      int base = 0;
      int direction = state[2];
      switch (mode) {
         case 0:
            base = 72;
            break;
         case 1:
            base = 90;
            break;
         case 2:
            base = 78;
            break;
         case 3:
            base = 82;
            loops = -1;
            break;
         case 4:
            base = 86;
            break;
         default:
            break;
      }
      view.play(base + direction, loops);
   }

   /**
    * Draws one layer in list order. With dirty rectangles, spriteRectCount restarts at 0, and a
    * first pass renders the map layers at each type 10 actor and paints type 16 actors with
    * state[6] 0 into the layer, with update flag 4 set around that draw. The second pass draws
    * every actor, again rendering the map layers at each type 10 actor.
    */
   static void drawLayer(int layer) {
      Actor actor = layerHeads[layer];
      if (GameScreen.dirtyRects) {
         spriteRectCount = 0;
         for (; actor != null; actor = actor.nextInLayer) {
            if (actor.type == 10) {
               for (int i = 0; i < GameScreen.layerKinds[GameScreen.chapter]; i++) {
                  MediaLayerPlayer.renderLayer(i);
               }
            }
            if (actor.type == 16 && actor.state[6] == 0) {
               actor.updateFlags |= 4;
               actor.draw();
               actor.updateFlags &= ~4;
            }
         }
      }
      for (Actor current = layerHeads[layer]; current != null; current = current.nextInLayer) {
         if (current.type == 10) {
            for (int i = 0; i < GameScreen.layerKinds[GameScreen.chapter]; i++) {
               MediaLayerPlayer.renderLayer(i);
            }
         }
         current.draw();
      }
      // After layer 1, each zone in GameScreen.allSprites other than pendingIndex, whose state[10]
      // is 0 and which does not contain carLogic, is covered with a translucent rectangle. In low
      // detail this is skipped for some game modes, for screen states 7 and 8, and for menu 163.
      if (layer == 1) {
         if (Config.lowDetail) {
            int menu = GameScreen.currentMenu();
            if (GameScreen.gameMode == 21 || GameScreen.gameMode == 12 || GameScreen.gameMode == 13 || GameScreen.gameMode == 14
                  || GameScreen.gameMode == 25 || GameScreen.gameMode == 24 || GameScreen.screenState == 7
                  || GameScreen.screenState == 8 || menu == 163) {
               return;
            }
         }
         // darken every zone the player is not standing in
         GameCanvas.setColor(-2144851936);
         for (int i = 0; i < GameScreen.allSprites.length; i++) {
            if (i != GameScreen.pendingIndex && GameScreen.allSprites[i].state[10] == 0 && (GameScreen.carLogic.worldX <= GameScreen.allSprites[i].worldX
                  || GameScreen.carLogic.worldX >= GameScreen.allSprites[i].worldX + GameCanvas.toFixed(GameScreen.allSprites[i].state[0])
                  || GameScreen.carLogic.worldY <= GameScreen.allSprites[i].worldY
                  || GameScreen.carLogic.worldY >= GameScreen.allSprites[i].worldY + GameCanvas.toFixed(GameScreen.allSprites[i].state[1]))) {
               // The shaded box is the zone's pixel position plus offset state[6], state[7], with
               // size state[8] by state[9], in screen space; the containment test uses size
               // state[0] by state[1] instead.
               int left = GameCanvas.fromFixed(GameScreen.allSprites[i].worldX) + GameScreen.allSprites[i].state[6] - MediaLayerPlayer.getOffsetX();
               int top = GameCanvas.fromFixed(GameScreen.allSprites[i].worldY) + GameScreen.allSprites[i].state[7] - MediaLayerPlayer.getOffsetY();
               int width = GameScreen.allSprites[i].state[8];
               int height = GameScreen.allSprites[i].state[9];
               int right = left + width;
               int bottom = top + height;
               // Boxes wholly outside the 240x320 screen are skipped and the rest are clipped.
               // Example: left -10 with width 50 becomes left 0 with width 40.
               if (width + left >= 0 && left <= 240 && top + height >= 0 && top <= 320) {
                  if (left < 0) {
                     left = 0;
                  }
                  if (240 < right) {
                     right = 240;
                  }
                  if (top < 0) {
                     top = 0;
                  }
                  if (320 < bottom) {
                     bottom = 320;
                  }
                  int clippedWidth = right - left;
                  int clippedHeight = bottom - top;
                  GameCanvas.fillTranslucentRect(GameCanvas.graphics, left, top, clippedWidth, clippedHeight);
               }
            }
         }
      }
   }

   /**
    * Uses a move or item, normally the front of the quick-slot ring. The type 55 actor in slot 0
    * can refuse it: state[5] names a message when state[1] demands a different move, and state[2]
    * a message when the move is the one in state[1].
    */
   private static void chooseMove(Actor player, int move) {
      int doorSlot = indexForType(55);
      Actor door = player.nearbyByType[doorSlot];
      if (door != null) {
         if (door.state[5] > 0 && door.state[1] > 0 && door.state[1] != move) {
            GameScreen.drawPanel(116, door.state[5], -1, -1, -1);
            return;
         }
         if (door.state[2] > 0 && door.state[1] == move) {
            GameScreen.drawPanel(116, door.state[2], -1, -1, -1);
            return;
         }
      }
      int dialog;
      // The dialog id is 3 * (move % 100) plus a base chosen by move / 100. Example: move 203
      // gives 9 + 815 = 824. Java truncates towards zero, so move -1 gives 782.
      switch (move / 100) {
         case 0:
            dialog = move % 100 * 3 + 785;
            break;
         case 1:
            dialog = move % 100 * 3 + 803;
            break;
         case 2:
            dialog = move % 100 * 3 + 815;
            break;
         case 3:
            dialog = move % 100 * 3 + 821;
            break;
         case 4:
            dialog = move % 100 * 3 + 833;
            break;
         case 5:
            dialog = move % 100 * 3 + 845;
            break;
         case 6:
            dialog = move % 100 * 3 + 863;
            break;
         default:
            dialog = 0;
            break;
      }
      // Move 0 shows dialog 4742 in chapter 6 of chapter id 16, and triggers event 21 everywhere
      // else.
      if (move == 0 && GameScreen.chapterId == 16 && GameScreen.chapter == 6) {
         dialog = 4742;
      }
      if (move == 0 && (GameScreen.chapterId != 16 || GameScreen.chapter != 6)) {
         GameScreen.triggerEvent(21, false);
      } else if (move == 2) {
         // Move 2 with a type 4 actor in range switches that actor to mode 6 and plays animation
         // 91 when facing 1028 or 4242, 92 otherwise. Without such an actor it shows the dialog.
         int npcSlot = indexForType(4);
         Actor npc = player.nearbyByType[npcSlot];
         if (npc != null) {
            npc.setAnimMode(6);
            applyState(0, player);
            if (facingDirection != 1028 && facingDirection != 4242) {
               player.view.play(92, 1);
            } else {
               player.view.play(91, 1);
            }
         } else {
            GameScreen.setDisplayTarget(dialog, player.id, 0, 0);
            applyState(0, player);
         }
      } else if (move == 4) {
         // Move 4 flips toggleA, clears toggleB, closes the menu and restores the actor's own base
         // sheet. Move 5 flips toggleB, clears toggleA and swaps between baseSheets[2] and the
         // actor's own sheet.
         toggleA = !toggleA;
         toggleB = false;
         GameScreen.menuOpen = false;
         player.view.setSource(baseSheets[player.sheetIndex]);
         updateView(player.view);
         applyState(0, player);
      } else if (move == 5) {
         toggleB = !toggleB;
         toggleA = false;
         GameScreen.menuOpen = false;
         if (toggleB) {
            player.view.setSource(baseSheets[2]);
         } else {
            player.view.setSource(baseSheets[player.sheetIndex]);
         }
         updateView(player.view);
         applyState(0, player);
      } else {
         GameScreen.setDisplayTarget(dialog, player.id, 0, 0);
         applyState(0, player);
      }
   }

   // Turns the player towards the target actor.
   private static void chooseMove(Actor player, Actor target) {
      // Vertical offsets win: a target with a smaller y turns the actor to 1028 before x is
      // considered. At the same spot, the facing stays as it was.
      if (player.worldY > target.worldY) {
         facingDirection = 1028;
      } else if (player.worldX > target.worldX) {
         facingDirection = 4242;
      } else if (player.worldY < target.worldY) {
         facingDirection = 2304;
      } else if (player.worldX < target.worldX) {
         facingDirection = 8776;
      }
      updateView(player.view);
   }

   /**
    * Since addEquipped and removeEquipped keep items packed, the first free index is also the item
    * count; rebuildQuickSlots and the menu keys use it as the ring size.
    */
   public static int firstFreeSlot() {
      // Slots 0–14 are checked; when all of them are used the result is 15.
      for (int slot = 0; slot < 15; slot++) {
         if (equippedIds[slot] == -1) {
            return slot;
         }
      }
      return 15;
   }

   /**
    * Allocates the tables for 21 sprite groups, 7 base groups of 55 entries and 14 preview groups
    * of 8 entries; the load and flag helpers index them without null checks.
    */
   static void initSpriteTables() {
      spriteSheets = new SpriteSheet[21];
      sheetLoaded = new boolean[21];
      baseSheets = new SpriteSheet[7];
      overlaySheets = new SpriteSheet[7];
      baseSheetUsed = new boolean[7][55];
      previewSheets = new SpriteSheet[14];
      previewSheetUsed = new boolean[14][8];
   }

   /**
    * Runs update on layers 0 to 4 in order.
    */
   static void updateAllLayers() {
      for (int layer = 0; layer < 5; layer++) {
         clearLayer(layer);
      }
   }

   /**
    * Draws layers 0 to 4 in order, so higher layers cover lower ones.
    */
   static void drawAllLayers() {
      for (int layer = 0; layer < 5; layer++) {
         drawLayer(layer);
      }
   }

   /**
    * Unlinks every actor of all five layers and drops their views.
    */
   static void releaseAllLayers() {
      for (int layer = 0; layer < 5; layer++) {
         releaseLayer(layer);
      }
   }

   /**
    * Calls updateLogic on each linked actor of layers 0 to 4; it creates most views from the sheet
    * tables as they stand at that moment.
    */
   static void initAllActors() {
      for (int layer = 0; layer < 5; layer++) {
         for (Actor actor = layerHeads[layer]; actor != null; actor = actor.nextInLayer) {
            actor.updateLogic();
         }
      }
   }

   /**
    * Allocates and empties 15 item slots and 7 quick slots; the other item helpers assume these
    * arrays exist.
    */
   public static void resetEquipped() {
      equippedIds = new int[15];
      quickSlotIds = new int[7];
      for (int i = 0; i < 15; i++) {
         equippedIds[i] = -1;
      }
      for (int i = 0; i < 7; i++) {
         quickSlotIds[i] = -1;
      }
   }

   /**
    * Throttles quick-slot stepping. Example: frameDelta 50 adds 5000 >> 10 = 4 per call, so the
    * 16th call passes 60, rebuilds the ring and accepts the next cursor step.
    */
   public static void tickCycle() {
      if ((cycleTimer += GameCanvas.frameDelta * 100 >> 10) > 60) {
         cycleTimer = 0;
         rebuildQuickSlots();
         prevQueued = false;
         nextQueued = false;
      }
   }

   /**
    * Moves the shown score towards its goal while score display is active: not on menus 152 or
    * 155, not in screen state 9, and with scoreEnabled set.
    */
   public static void updateScore() {
      int menu = GameScreen.currentMenu();
      if (menu != 152 && menu != 155 && GameScreen.screenState != 9 && GameScreen.scoreEnabled) {
         if (GameScreen.scoreChanged) {
            GameScreen.scoreChanged = false;
            GameScreen.dispatchAction(17);
            GameScreen.refreshHud();
         }
         // The shown score rises by 2 per call and never passes rankThresholds[19] (2000), which
         // then also becomes the goal; while it rises, gaugeTimer is held at 400.
         if (scoreDisplay < scoreGoal) {
            if ((scoreDisplay += 2) > rankThresholds[19]) {
               scoreDisplay = rankThresholds[19];
               scoreGoal = rankThresholds[19];
            }
            GameScreen.gaugeTimer = 400;
         }
         if (scoreDisplay > scoreGoal) {
            scoreDisplay = scoreGoal;
         }
         // Reaching the threshold of the current rank pins the shown score there and shows warning
         // 9. Example: rankIndex 2 stops the count at 300. rankIndex is not changed here.
         if (scoreDisplay >= rankThresholds[rankIndex] && rankIndex < 20) {
            scoreDisplay = rankThresholds[rankIndex];
            GameScreen.showWarning(9);
         }
      }
   }

   /**
    * Starts a new gauge range from 0 to 100 with an empty trail.
    */
   public static void resetScore() {
      score = 0;
      scoreTrail = 0;
      maxScore = 100;
      scoreBase = 0;
   }

   /**
    * Drops the head actor's views and unlinks it until the layer is empty; unlinking the head
    * moves layerHeads to the next actor.
    */
   static void releaseLayer(int layer) {
      while (layerHeads[layer] != null) {
         layerHeads[layer].view = null;
         layerHeads[layer].overlayView = null;
         layerHeads[layer].effectView = null;
         layerHeads[layer].unlinkFromLayer();
      }
      layerHeads[layer] = null;
   }

   /**
    * Resets the key-driven actor to face 4242 and stand. lastFacingDirection -4243 equals ~4242,
    * so it shares no bit with the facing, and applyState refreshes the animation even when
    * inputState is already 0.
    */
   static void initPlayer(Actor player) {
      facingDirection = 4242;
      lastFacingDirection = -4243;
      applyState(0, player);
   }

   /**
    * Clips rect [left, top, right, bottom] to the 240x320 screen and appends it; a rect wholly
    * outside is dropped. Example: {-5, 10, 30, 400} is stored as {0, 10, 30, 320}.
    */
   static void addSpriteRect(int[] rect) {
      if (rect[0] <= 240 && rect[2] >= 0 && rect[1] <= 320 && rect[3] >= 0) {
         if (rect[0] < 0) {
            rect[0] = 0;
         }
         if (rect[2] > 240) {
            rect[2] = 240;
         }
         if (rect[1] < 0) {
            rect[1] = 0;
         }
         if (rect[3] > 320) {
            rect[3] = 320;
         }
         for (int i = 0; i < 4; i++) {
            spriteRects[spriteRectCount][i] = rect[i];
         }
         spriteRectCount++;
      }
   }

   /**
    * Moves a type 201 actor. state[6] is elapsed time, advanced by at most 500 per call, and
    * state[7] is the duration. While state[10] is 1, the position in state[0], state[1] is the
    * start (state[2], state[3]) plus state[4] times progress on x, and a curve on y.
    */
   private void updateDrop() {
      int delta = GameCanvas.frameDelta;
      int step = delta > 500 ? 500 : delta;
      state[6] += step;
      if (state[6] > state[7]) {
         state[6] = state[7];
      }
      if (state[10] == 1) {
         // Progress as a fixed-point fraction. Example: 250 of 1000 gives a quarter of toFixed(1).
         state[8] = GameCanvas.toFixed(state[6]) / state[7];
         int offsetX = state[4] * state[8];
         int offsetY = GameScreen.scaleSpeed(Input.dropCurve, state[6]);
         state[0] = offsetX + state[2];
         state[1] = offsetY + state[3];
         // At the end, the position snaps to the start plus the full offset (state[4], state[5])
         // and the flight stops. The timer then restarts with duration 800 for the fade that draw
         // applies.
         if (state[6] == state[7]) {
            state[0] = state[2] + GameCanvas.toFixed(state[4]);
            state[1] = state[3] + GameCanvas.toFixed(state[5]);
            state[10] = 0;
            state[9] = 1;
            state[6] = 0;
            state[7] = 800;
            view.play(2, 1);
         }
      }
   }

   /**
    * true when no slot holds an item; with packed slots this matches equippedIds[0] < 0.
    */
   public static boolean noSlotsUsed() {
      for (int i = 0; i < 15; i++) {
         if (equippedIds[i] >= 0) {
            return false;
         }
      }
      return true;
   }

   /**
    * Per-update behaviour of a type 2 actor: it reacts to nearby type 4 and 15 actors, advances
    * its mode, then moves by its speeds and keeps its height between 0 and 200 pixels.
    */
   private void updateAi() {
      // While on screen and not already flying, a type 4 or 15 actor within 35 pixels makes it
      // pick a target and take off in the same call.
      if (isOnScreen()) {
         switch (state[1]) {
            case 2:
            case 3:
               break;
            default:
               for (Actor other = layerHeads[1]; other != null; other = other.nextInLayer) {
                  if ((other.type == 4 || other.type == 15)
                        && approxDistance(worldX, worldY, other.worldX, other.worldY) < GameCanvas.toFixed(35)) {
                     setMode(2);
                     setMode(3);
                     break;
                  }
               }
               break;
         }
      }
      // Mode 0 rolls a number when its animation ends: under 25 it takes off, under 50 it hops,
      // and otherwise it plays the standing animation again.
      switch (state[1]) {
         case 0:
            if (view.isFinished()) {
               int roll = GameCanvas.randomRange(0, 100);
               if (roll < 25) {
                  setMode(2);
                  break;
               }
               if (roll < 50) {
                  setMode(1);
                  break;
               }
               playSound(0);
            }
            break;
         case 1:
            // After a hop, it takes off a quarter of the time. Otherwise it reverses both axes (0
            // with 3, 1 with 2) and hops back.
            if (view.isFinished()) {
               if (GameCanvas.randomRange(0, 100) < 25) {
                  setMode(2);
                  break;
               }
               switch (state[2]) {
                  case 0:
                     state[2] = 3;
                     break;
                  case 1:
                     state[2] = 2;
                     break;
                  case 2:
                     state[2] = 1;
                     break;
                  case 3:
                     state[2] = 0;
                     break;
                  default:
                     break;
               }
               setMode(1);
               break;
            }
            // Movement happens only on hop frames below 12 that are not multiples of 3. Directions
            // 2 and 3 move down at 80 and 0 and 1 up at 80; directions 1 and 3 move right at 80,
            // and 0 and 2 left at 45.
            if (view.frame < 12 && view.frame % 3 != 0) {
               if (state[2] != 0 && state[2] != 1) {
                  state[4] = 80;
               } else {
                  state[4] = -80;
               }
               if (state[2] != 0 && state[2] != 2) {
                  state[3] = 80;
                  break;
               }
               state[3] = -45;
               break;
            }
            state[4] = 0;
            state[3] = 0;
            break;
         case 2:
            if (view.isFinished()) {
               setMode(3);
            }
            break;
         case 3: {
            Actor target = findActorById(state[7]);
            if (target != null) {
               // Climbs at 50 while farther than half the starting distance and sinks at 50 after,
               // so the height peaks midway; within 20 pixels of the target it lands.
               if (approxDistance(worldX, worldY, target.worldX, target.worldY) > state[6] >> 1) {
                  state[5] = 50;
               } else {
                  state[5] = -50;
               }
            }
            Actor landing = findActorById(state[7]);
            if (landing != null && approxDistance(worldX, worldY, landing.worldX, landing.worldY) < GameCanvas.toFixed(20)) {
               setMode(4);
            }
            break;
         }
         case 4:
            if (view.isFinished()) {
               setMode(0);
            }
            break;
         default:
            break;
      }
      // Speeds are pixels per 1024 frameDelta units, since each adds frameDelta * toFixed(speed)
      // >> 10. Example: speed 200 with frameDelta 512 adds toFixed(100).
      worldX += GameCanvas.frameDelta * GameCanvas.toFixed(state[3]) >> 10;
      worldY += GameCanvas.frameDelta * GameCanvas.toFixed(state[4]) >> 10;
      state[0] += GameCanvas.frameDelta * GameCanvas.toFixed(state[5]) >> 10;
      if (state[0] > GameCanvas.toFixed(200)) {
         state[0] = GameCanvas.toFixed(200);
      } else if (state[0] < 0) {
         state[0] = 0;
      }
   }

   /**
    * Visibility test used to cull drawing. Types 56, 27 and 102 always pass. Any other type needs
    * a view with a sheet and a screen position within 165 pixels of the screen.
    */
   private boolean isOnScreen() {
      boolean visible = true;
      if (type != 56 && type != 27 && type != 102) {
         if (view != null && view.source != null) {
            if (screenY + 165 >= 0 && screenY - 165 <= GameScreen.screenHeight && screenX + 165 >= 0
                  && screenX - 165 <= GameScreen.screenWidth) {
               if (type == 16) {
                  view.source.frameBounds(rectScratch, state[0], screenX, screenY - state[4]);
               } else {
                  // Past that rough test, types other than 16 and 18 pass at once. Type 16 uses
                  // its frame bounds raised by state[4], and type 18 a 54-pixel square; the box
                  // must reach within 16 pixels of the screen.
                  if (type != 18) {
                     return visible;
                  }
                  rectScratch[0] = screenX - 27;
                  rectScratch[1] = screenY - 27;
                  rectScratch[2] = screenX + 27;
                  rectScratch[3] = screenY + 27;
               }
               if (rectScratch[3] < -16 || rectScratch[1] > GameScreen.screenHeight + 16 || rectScratch[2] < -16
                     || rectScratch[0] > GameScreen.screenWidth + 16) {
                  visible = false;
               }
            } else {
               visible = false;
            }
         } else {
            visible = false;
         }
      }
      return visible;
   }

   /**
    * Drops every sheet table; initSpriteTables or resetArrays has to run before the load helpers
    * index them again.
    */
   static void releaseTables() {
      spriteSheets = null;
      sheetLoaded = null;
      baseSheets = null;
      baseSheetUsed = null;
      previewSheets = null;
      previewSheetUsed = null;
      overlaySheets = null;
   }

   /**
    * Frees the sprite sheets of groups no actor flagged, and always group 6, so the next
    * loadSpriteGroup rebuilds group 6 with the current tileset variant palette.
    */
   static void releaseUnusedTables() {
      for (int group = 0; group < 21; group++) {
         if (!sheetLoaded[group] || group == 6) {
            spriteSheets[group] = null;
         }
      }
   }

   /**
    * Shapes tileImages like typeTable and animFrames like previewTypes, with one null image per
    * cell; renderTileImage fills tileImages cells.
    */
   public static void initPreviewTables() {
      tileImages = new Image[typeTable.length][];
      for (int row = 0; row < typeTable.length; row++) {
         tileImages[row] = new Image[typeTable[row].length];
      }
      animFrames = new Image[previewTypes.length][];
      for (int row = 0; row < previewTypes.length; row++) {
         animFrames[row] = new Image[previewTypes[row].length];
      }
   }

   // Draw order key: depth first, then tile row, then column.
   private int sortKey() {
      // Example: depth 100 at pixel (30, 50) gives 104857600 + 51200 + 30 = 104908830, and an
      // actor of larger depth sorts after it.
      return (hitPoints << 20) + (GameCanvas.fromFixed(worldY) << 10) + GameCanvas.fromFixed(worldX);
   }

   /**
    * Moves scoreTrail towards score by frameDelta * 40 >> 10 per call without passing it. Example:
    * frameDelta 64 moves it by 2.
    */
   public static void updateScoreTrail() {
      if (scoreTrail < score) {
         if ((scoreTrail += GameCanvas.frameDelta * 40 >> 10) > score) {
            scoreTrail = score;
         }
      } else if (scoreTrail > score && (scoreTrail -= GameCanvas.frameDelta * 40 >> 10) < score) {
         scoreTrail = score;
      }
   }

   /**
    * While the trail is below scoreBase, the gauge drains by frameDelta * 75 >> 10 and hides at 0.
    * Otherwise it shows and rises at that rate up to a target that spans 50 to 100 as scoreTrail
    * goes from scoreBase to maxScore.
    */
   public static void updateScoreGauge() {
      if (scoreTrail < scoreBase) {
         if (GameScreen.gaugeVisible && (GameScreen.gaugeLevel -= GameCanvas.frameDelta * 75 >> 10) < 0) {
            GameScreen.gaugeLevel = 0;
            GameScreen.gaugeVisible = false;
         }
      } else {
         GameScreen.gaugeVisible = true;
         // Example: scoreBase 0, maxScore 100 and scoreTrail 40 give 40 * 100 / 100 = 40, halved
         // to 20, plus 50 = 70. max(1, ...) keeps the divisor positive when the range is empty.
         int target = ((scoreTrail - scoreBase) * 100 / GameCanvas.max(1, maxScore - scoreBase) >> 1) + 50;
         if ((GameScreen.gaugeLevel += GameCanvas.frameDelta * 75 >> 10) > target) {
            GameScreen.gaugeLevel = target;
         }
      }
   }

   /**
    * Allocates the 50-entry queue if needed and empties it; createActor appends qualifying type 4
    * ids to it.
    */
   public static void resetPendingSpawns() {
      if (pendingSpawnIds == null) {
         pendingSpawnIds = new int[50];
      }
      for (int i = 0; i < 50; i++) {
         pendingSpawnIds[i] = 0;
      }
      pendingCount = 0;
   }

   /**
    * Marks a random share of the queued type 4 actors with state[18] = 1. It makes one try per
    * five queued ids (12 ids give 2 tries), for as long as an eligible actor remains. A pick that
    * is not type 4, or is already marked, does not use up its try.
    */
   public static void resolvePendingSpawns() {
      int rounds = pendingCount / 5;
      int eligible = 0;
      for (int j = 0; j < pendingCount; j++) {
         Actor candidate = findActorById(pendingSpawnIds[j]);
         if (candidate != null && candidate.type == 4 && candidate.state[18] != 1) {
            eligible++;
         }
      }
      for (int i = 0; i < rounds && eligible > 0; i++) {
         int pick = GameCanvas.randomRange(0, pendingCount);
         Actor actor = findActorById(pendingSpawnIds[pick]);
         if (actor.type != 4) {
            i--;
         } else if (actor.state[18] == 1) {
            i--;
         } else {
            // A pick is marked only when the id in its state[18] names a type 3 or 5 actor or is
            // known to GameScreen; otherwise the try is used up without a change.
            Actor linked = findActorById(actor.state[18]);
            if (linked != null && (linked.type == 3 || linked.type == 5) || GameScreen.isKnownId(actor.state[18])) {
               actor.state[18] = 1;
               eligible--;
            }
         }
      }
      // The queue is dropped, so resetPendingSpawns must allocate it again before more type 4
      // actors are queued.
      pendingSpawnIds = null;
      pendingCount = 0;
   }

   public static void resetInteractCooldown() {
      interactCooldown = -1;
   }

   /**
    * Sets state[23] = 1 on each type 4 actor listed in GameScreen.activeNpcs, skipping 0 entries;
    * its update then shows effect animation 69.
    */
   public static void markWatchedActors() {
      for (int i = 0; i < 5; i++) {
         if (GameScreen.activeNpcs[i] != 0) {
            Actor actor = findActorById(GameScreen.activeNpcs[i]);
            if (actor != null && actor.type == 4) {
               actor.state[23] = 1;
            }
         }
      }
   }

   public static void clearWatchList() {
      for (int i = 0; i < 5; i++) {
         GameScreen.activeNpcs[i] = -1;
      }
   }

   /**
    * Needs cameraMargins, which only creating a type 13 actor allocates.
    */
   public static void resetCameraMargins() {
      cameraMargins[0] = 0;
      cameraMargins[1] = 0;
      cameraMargins[2] = 0;
      cameraMargins[3] = 0;
   }

   /**
    * Frees every path claim held in slotIds.
    */
   public static final void clearSlotIds() {
      for (int i = 0; i < 5; i++) {
         slotIds[i] = -1;
      }
   }

   // Fills the quick slot ring around the current cursor position.
   private static void rebuildQuickSlots() {
      for (int i = 0; i < 7; i++) {
         quickSlotIds[i] = -1;
      }
      int count = firstFreeSlot();
      if (count != 0) {
         quickSlotIds[0] = equippedIds[slotCursor];
         if (count != 1) {
            quickSlotIds[1] = equippedIds[(slotCursor + 1) % count];
            if (count != 2) {
               quickSlotIds[6] = equippedIds[(slotCursor + (count - 1)) % count];
               if (count != 3) {
                  quickSlotIds[2] = equippedIds[(slotCursor + 2) % count];
                  if (count != 4) {
                     quickSlotIds[5] = equippedIds[(slotCursor + (count - 2)) % count];
                     if (count != 5) {
                        quickSlotIds[3] = equippedIds[(slotCursor + 3) % count];
                        if (count != 6) {
                           quickSlotIds[4] = equippedIds[(slotCursor + (count - 3)) % count];
                        }
                     }
                  }
               }
            }
         }
      }
   }

   // Keeps the camera inside the active zone.
   private void clampCamera() {
      // The condition also rewrites GameScreen.pendingIndex. If the current zone's state[10] is 0,
      // activeZone becomes fallbackZone before the test against -1. cameraMargins must already
      // exist, and only a type 13 actor allocates it.
      if (GameScreen.pendingIndex != -1 && (GameScreen.allSprites[GameScreen.pendingIndex].state[10] != 0
            || (GameScreen.pendingIndex = GameScreen.fallbackZone) != -1)) {
         int left = GameCanvas.fromFixed(GameScreen.allSprites[GameScreen.pendingIndex].worldX) + GameScreen.allSprites[GameScreen.pendingIndex].state[2];
         int top = GameCanvas.fromFixed(GameScreen.allSprites[GameScreen.pendingIndex].worldY) + GameScreen.allSprites[GameScreen.pendingIndex].state[3]
               - cameraMargins[1];
         int zoneWidth = GameScreen.allSprites[GameScreen.pendingIndex].state[0];
         int zoneHeight = GameScreen.allSprites[GameScreen.pendingIndex].state[1] + cameraMargins[1];
         int viewWidth = 240 - cameraMargins[2];
         int viewHeight = 320 - cameraMargins[3];
         if (viewHeight >= zoneHeight) {
            worldY = GameCanvas.toFixed(top + (zoneHeight - viewHeight >> 1));
         } else if (worldY < GameCanvas.toFixed(top)) {
            worldY = GameCanvas.toFixed(top);
         } else if (worldY + GameCanvas.toFixed(viewHeight) > GameCanvas.toFixed(top + zoneHeight)) {
            worldY = GameCanvas.toFixed(top + zoneHeight - viewHeight);
         }
         if (viewWidth >= zoneWidth) {
            worldX = GameCanvas.toFixed(left + (zoneWidth - viewWidth >> 1));
         } else if (worldX < GameCanvas.toFixed(left)) {
            worldX = GameCanvas.toFixed(left);
         } else if (worldX + GameCanvas.toFixed(viewWidth) > GameCanvas.toFixed(left + zoneWidth)) {
            worldX = GameCanvas.toFixed(left + zoneWidth - viewWidth);
         }
      }
   }

   private void checkAlignment() {
      int tileX = GameScreen.toTileIndex(GameCanvas.fromFixed(worldX));
      int tileY = GameScreen.toTileIndex(GameCanvas.fromFixed(worldY));
      int playerX = GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldX));
      int playerY = GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldY));
      int goalX = GameScreen.toTileIndex(state[10]);
      int goalY = GameScreen.toTileIndex(state[11]);
      if (tileX != goalX
            ? goalX < tileX ? (playerY - tileY < 0 ? -(playerY - tileY) : playerY - tileY) >= 2 || playerX >= tileX || tileX - playerX > 2
            : (playerY - tileY < 0 ? -(playerY - tileY) : playerY - tileY) >= 2 || playerX <= tileX || playerX - tileX > 2
            : goalY < tileY ? (playerX - tileX < 0 ? -(playerX - tileX) : playerX - tileX) >= 2 || playerY >= tileY || tileY - playerY > 2
            : (playerX - tileX < 0 ? -(playerX - tileX) : playerX - tileX) >= 2 || playerY <= tileY || playerY - tileY > 2) {
         setAnimMode(1);
         for (int i = 0; i < 5; i++) {
            if (slotIds[i] == state[15]) {
               slotIds[i] = -1;
            }
         }
      }
   }

   private void sendFacing() {
      int anim = 0;
      switch (facingDirection) {
         case 1028:
            anim = 1;
            break;
         case 4242:
            anim = 3;
            break;
         case 8776:
            anim = 2;
            break;
         default:
            break;
      }
      view.play(anim, -1);
   }

   private void drawShadow() {
      int mask = 0;
      int useImage;
      switch (GameScreen.chapter) {
         case 3:
            if (GameScreen.chapterId == 16) {
               useImage = 0;
               break;
            }
         default:
            useImage = 1;
            break;
         case 5:
         case 9:
            useImage = 0;
            break;
      }
      if (useImage != 0 && type != 2) {
         if (shadowImage == null) {
            shadowImage = Image.createImage(26, 16);
         }
         int palette = view.getPalette();
         view.setPalette(1);
         GameCanvas.setRenderTarget(shadowImage);
         GameCanvas.setColor(16711935);
         GameCanvas.fillRect(0, 0, 26, 16);
         view.setOrigin(13, 0);
         view.paint();
         int[] pixels = SpriteSheet.createBuffer(null);
         GameCanvas.getPixels(shadowImage, pixels, 26, 0, 0, 26, 16);
         int magenta = GameCanvas.mapColor(16711935);
         int index = 416;
         // fade the shadow in row by row
         while (index > 0) {
            index--;
            if ((pixels[index] & 0xffffff) == magenta) {
               pixels[index] = 16711935;
            } else {
               pixels[index] &= mask;
            }
            if (index % 26 == 0) {
               mask = (mask >> 24) + 8 << 24 | 0xffffff;
            }
         }
         GameCanvas.setRenderTarget(null);
         view.setPalette(palette);
         GameCanvas.drawRgb(GameCanvas.graphics, pixels, 26, screenX - 13, screenY - 2, 26, 16, true);
      } else if (type != 4 || view.sequence != 61 && view.sequence != 62) {
         GameScreen.sprites[10].drawFrame(GameCanvas.graphics, 1, screenX, screenY - 7, 0);
      }
   }

   private void updateAnimState() {
      if (state[9] == 0) {
         if (state[10] >= 0) {
            state[10] += GameCanvas.frameDelta;
            alpha = GameCanvas.fromFixed(GameCanvas.toFixed(state[10]) / 100 * 255);
         }
         if (state[10] >= 100 && id != -102 && id != -103) {
            view.setSource(GameScreen.sprites[30]);
            alpha = 0;
            state[10] = -1;
            view.play(8, 1);
         } else if (state[10] >= 3500 && id == -102) {
            state[10] = -1;
         } else if (state[10] >= 0 && id == -103) {
            if (view.sequence != 3) {
               view.play(3, 1);
            } else if (view.isFinished()) {
               state[10] = -1;
            }
         } else if (state[10] == -1 && id != -101) {
            state[9] = -1;
         }
      } else if (state[2] == 0) {
         int step = GameCanvas.toFixed(GameCanvas.frameDelta) / (id < 100 ? 200 : 300) * 26;
         if (step > (state[3] - worldX < 0 ? -(state[3] - worldX) : state[3] - worldX)) {
            worldX = state[3];
         } else {
            worldX = (state[3] - worldX < 0 ? -1 : 1) * step + worldX;
         }
         if (step > (state[4] - worldY < 0 ? -(state[4] - worldY) : state[4] - worldY)) {
            worldY = state[4];
         } else {
            worldY = (state[4] - worldY < 0 ? -1 : 1) * step + worldY;
         }
         if (worldX == state[3] && worldY == state[4]) {
            state[2] = 1;
         }
         if (id == -103 && state[2] == 1) {
            state[9] = -1;
            state[9] = 0;
         }
      } else if (state[1] == 2) {
         SpriteSheet.createBuffer(null);
         state[6] -= GameCanvas.frameDelta;
         if (state[6] <= 0) {
            state[6] = GameCanvas.randomRange(2000, 4500);
            if (GameScreen.state == 4) {
               GameScreen.setActiveState(this);
            }
         }
      }
   }

   private void growHealth() {
      int duration = state[0] == 0 ? 3000 : 1600;
      int length = state[0] == 0 ? 6 : 8;
      worldY = GameCanvas.toFixed(GameCanvas.frameDelta) / duration * 320 + worldY;
      if (GameCanvas.fromFixed(worldY) - length > 320) {
         worldX = GameCanvas.toFixed(GameCanvas.randomRange(1, 240));
         worldY = GameCanvas.toFixed(GameCanvas.randomRange(-30, -1));
      }
   }

   static void notifyDeath(Actor actor) {
      if (actor != null) {
         switch (actor.type) {
            case 53:
               if (actor != null) {
                  actor.state[4] = 1;
               }
               break;
            case 54:
               if (actor != null) {
                  actor.state[4] = -1;
               }
               break;
            case 56:
               if (actor != null) {
                  actor.state[9] = 1;
               }
               break;
            default:
               break;
         }
      }
   }

   static void resetArrays() {
      sheetLoaded = new boolean[21];
      if (baseSheets == null) {
         baseSheets = new SpriteSheet[7];
      }
      baseSheetUsed = new boolean[7][55];
      previewSheets = new SpriteSheet[14];
      previewSheetUsed = new boolean[14][8];
   }

   private boolean checkFlagChanged() {
      boolean changed = false;
      if (state[21] != -1) {
         int expected = state[22];
         int bit = state[21];
         if (expected != (GameScreen.flagBits >> bit & 1)) {
            state[17] = 1;
            changed = true;
         }
      }
      return changed;
   }

   private boolean isInSlots() {
      if (state[15] != -1) {
         for (int i = 0; i < 5; i++) {
            if (slotIds[i] == state[15]) {
               return true;
            }
         }
         return false;
      }
      return false;
   }

   private boolean isNearPlayer() {
      boolean near;
      if ((worldX - GameScreen.carLogic.worldX < 0 ? -(worldX - GameScreen.carLogic.worldX) : worldX - GameScreen.carLogic.worldX)
            > GameCanvas.toFixed(30)) {
         near = false;
      } else {
         if (worldY > GameScreen.carLogic.worldY) {
            if (worldY - GameScreen.carLogic.worldY > GameCanvas.toFixed(40)) {
               return false;
            }
         } else if (GameScreen.carLogic.worldY - worldY > GameCanvas.toFixed(45)) {
            return false;
         }
         near = true;
      }
      return near;
   }

   // Octagonal distance approximation.
   public static int approxDistance(int x1, int y1, int x2, int y2) {
      int distance = 0;
      int dx = x1 - x2;
      int dy = y1 - y2;
      if (dx < 0) {
         dx = -dx;
      }
      if (dy < 0) {
         dy = -dy;
      }
      if (dy >= dx) {
         if (dy != 0) {
            distance = (dx * dx * 110 / dy >> 8) + dy;
         }
      } else if (dx != 0) {
         distance = (dy * dy * 110 / dx >> 8) + dx;
      }
      return distance;
   }

   static boolean loadViewFrames(int group) {
      boolean done = false;
      if (baseSheets[group] != null) {
         if (overlaySheets[group] == null) {
            baseSheets[group].beginLoad();
         } else {
            overlaySheets[group].beginLoad();
         }
         GameCanvas.beginSection();
         GameCanvas.enterSection(GameScreen.packNames[group]);
         for (int frame = 0; frame < GameScreen.packIcons[group]; frame++) {
            if (baseSheetUsed[group][frame]) {
               if (overlaySheets[group] == null) {
                  baseSheets[group].setPaletteData(frame, GameCanvas.readBytes(frame));
               } else {
                  baseSheets[group].setPaletteData(frame, GameCanvas.readBytes(frame));
                  overlaySheets[group].setPaletteData(frame, GameCanvas.readBytes(frame));
               }
               if (overlaySheets[group] == null) {
                  baseSheets[group].setPalette(frame);
                  baseSheets[group].buildCache();
               } else {
                  overlaySheets[group].setPalette(frame);
                  overlaySheets[group].buildCache();
               }
            }
         }
         if (overlaySheets[group] == null) {
            baseSheets[group].finishFrames();
            baseSheets[group].finishModules();
            baseSheets[group].finishAnims();
         } else {
            overlaySheets[group].finishFrames();
            overlaySheets[group].finishModules();
            overlaySheets[group].finishAnims();
            baseSheets[group].shareFrom(overlaySheets[group]);
         }
         if (overlaySheets[group] != null) {
            overlaySheets[group].releaseData();
         }
         baseSheets[group].releaseData();
         overlaySheets[group] = null;
      } else {
         done = true;
      }
      return done;
   }

   static boolean loadPreviewFrames(int group) {
      boolean done = false;
      if (previewSheets[group] != null) {
         GameCanvas.beginSection();
         GameCanvas.enterSection(GameScreen.portraitNames[group]);
         for (int frame = 0; frame < GameScreen.portraitCounts[group]; frame++) {
            if (previewSheetUsed[group][frame]) {
               previewSheets[group].setPaletteData(frame, GameCanvas.readBytes(frame));
            }
         }
         GameScreen.applyFont(previewSheets[group]);
         previewSheets[group].buildCache(0, 1, false);
      } else {
         done = true;
      }
      return done;
   }

   static Actor findActorById(int actorId) {
      Actor actor;
      if (actorId != -2) {
         for (int layer = 0; layer < 5; layer++) {
            actor = findInLayer(actorId, layer);
            if (actor != null) {
               return actor;
            }
         }
         return null;
      }
      actor = GameScreen.carLogic;
      return actor;
   }

   static Actor findActorByState(int value) {
      for (Actor actor = layerHeads[1]; actor != null; actor = actor.nextInLayer) {
         if (actor.type == 4 && actor.state[2] == value) {
            return actor;
         }
      }
      return null;
   }

   static int indexInRow(int row, int value) {
      for (int column = 1; column < typeTable[row].length; column++) {
         if (typeTable[row][column] == value) {
            return column;
         }
      }
      return 0;
   }

   public static Actor createActor(int layer, int[] data) {
      int flags = 0;
      Actor actor = new Actor();
      actor.type = data[0];
      actor.id = data[1];
      actor.worldX = GameCanvas.toFixed(data[2]);
      actor.worldY = GameCanvas.toFixed(data[3]);
      actor.sheetIndex = -1;
      actor.previewIndex = -1;
      switch (actor.type) {
         case 1:
         case 21:
            break;
         case 2:
            actor.hitPoints = 100;
            actor.state = new int[8];
            actor.state[7] = data[4];
            break;
         case 3:
            actor.state = new int[13];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.state[4] = data[8];
            actor.state[5] = data[9];
            actor.state[6] = data[10];
            actor.state[7] = data[11];
            actor.state[8] = data[12];
            actor.state[9] = data[13];
            actor.state[10] = data[14];
            actor.state[11] = data[15];
            actor.state[12] = data[16];
            break;
         case 4:
            actor.state = new int[27];
            actor.state[13] = 0;
            if (variant == 0 && data[6] != -1) {
               actor.state[1] = data[6];
               actor.state[2] = data[7];
               actor.state[3] = data[8];
               actor.state[0] = data[5];
               actor.state[4] = data[24];
               actor.sheetIndex = data[4];
            } else if (variant == 1 && data[11] != -1) {
               actor.state[1] = data[11];
               actor.state[2] = data[12];
               actor.state[3] = data[13];
               actor.state[0] = data[10];
               actor.state[4] = data[25];
               actor.sheetIndex = data[9];
            }
            actor.state[24] = data[22];
            actor.state[5] = data[19];
            actor.state[6] = data[14];
            actor.state[7] = data[15];
            actor.state[8] = data[16];
            actor.state[15] = data[17];
            actor.state[17] = data[18];
            actor.animId = actor.state[0];
            actor.previewIndex = actor.state[2];
            actor.state[18] = 0;
            if (actor.state[24] == 1) {
               actor.state[18] = 1;
            }
            actor.state[12] = actor.state[0] % 4;
            actor.hitPoints = 100;
            actor.animCounter = 0;
            actor.hidden = false;
            actor.state[20] = -1;
            actor.state[21] = data[20];
            actor.state[22] = data[21];
            actor.state[25] = data[23] - 1;
            if (actor.state[25] >= 0) {
               if (GameScreen.isFlagSet(4, actor.state[25])) {
                  actor.hidden = true;
               } else {
                  actor.state[17] = 1;
               }
            }
            if (actor.state[25] < 0 && actor.state[7] > 0) {
               int actorId = actor.id;
               if (pendingCount < 50) {
                  pendingSpawnIds[pendingCount++] = actorId;
               }
            }
            break;
         case 5:
            actor.state = new int[6];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.state[4] = data[8];
            actor.state[5] = data[9];
            break;
         case 6:
            actor.hitPoints = 100;
            actor.sheetIndex = data[4];
            actor.hidden = false;
            actor.state = new int[7];
            actor.state[0] = data[5];
            actor.state[1] = data[6];
            actor.state[2] = data[7];
            actor.state[3] = data[8];
            actor.state[4] = data[9];
            actor.state[5] = 0;
            actor.animId = actor.state[1];
            break;
         case 7:
            actor.state = new int[2];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            break;
         case 10:
            actor.hitPoints = 0;
            for (int i = 0; i < GameScreen.layerKinds[GameScreen.chapter]; i++) {
               MediaLayerPlayer.setOffset(i, GameCanvas.fromFixed(actor.worldX), GameCanvas.fromFixed(actor.worldY));
            }
            break;
         case 13:
            actor.hitPoints = 100;
            cameraMargins = new int[4];
            actor.setTarget(GameScreen.carLogic);
            break;
         case 15:
            actor.state = new int[7];
            actor.hitPoints = 100;
            actor.animId = 0;
            actor.animCounter = 0;
            actor.hidden = false;
            if (variant == 0) {
               actor.state[1] = data[5];
               actor.state[2] = data[6];
               actor.state[3] = data[7];
               actor.state[4] = data[8];
               actor.sheetIndex = data[4];
            } else if (variant == 1) {
               actor.state[1] = data[10];
               actor.state[2] = data[11];
               actor.state[3] = data[12];
               actor.state[4] = data[13];
               actor.sheetIndex = data[9];
            }
            actor.previewIndex = actor.state[2];
            actor.nearbyByType = new Actor[8];
            break;
         case 16:
            actor.sheetIndex = data[5];
            actor.hitPoints = data[8];
            actor.hidden = data[4] == 0;
            actor.state = new int[7];
            actor.state[0] = data[6];
            actor.state[1] = data[7];
            actor.state[2] = (actor.id > 10000 ? 10000 : 0) + data[9];
            actor.state[3] = data[10];
            actor.state[4] = data[11];
            actor.state[5] = data[12];
            actor.state[6] = data[14];
            if (actor.hitPoints > 100) {
               actor.state[6] = 1;
            }
            actor.worldY += GameCanvas.toFixed(actor.state[4]);
            if (actor.sheetIndex == 8 && actor.state[0] == 6 && variant == 0) {
               actor.state[0] = 39;
            }
            break;
         case 17:
            actor.hitPoints = data[8];
            actor.sheetIndex = data[5];
            actor.animId = data[6];
            actor.hidden = data[4] == 0;
            actor.state = new int[7];
            actor.state[0] = data[7];
            actor.state[2] = (actor.id > 10000 ? 10000 : 0) + data[10];
            actor.state[3] = data[11];
            actor.state[1] = data[9] + 10000;
            actor.state[4] = data[12];
            actor.state[5] = -1;
            actor.worldY += GameCanvas.toFixed(actor.state[4]);
            break;
         case 18:
            actor.hitPoints = 100;
            actor.state = new int[6];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.hidden = false;
            shakeTimer = 150;
            shakeUp = true;
            break;
         case 19:
            actor.state = new int[2];
            actor.state[1] = data[5];
            actor.state[0] = data[4];
            break;
         case 20:
            actor.state = new int[17];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.state[4] = data[8];
            actor.state[5] = data[9];
            actor.state[6] = data[10];
            actor.state[7] = data[11];
            actor.state[8] = data[12];
            actor.state[9] = data[13];
            actor.state[10] = data[14];
            actor.state[11] = data[15];
            actor.state[12] = data[16];
            actor.state[13] = data[17];
            actor.state[14] = data[18];
            actor.state[15] = data[19];
            actor.state[16] = data[20];
            break;
         case 22:
            actor.sheetIndex = data[4];
            actor.hitPoints = 100;
            actor.state = new int[7];
            actor.state[0] = data[5];
            if (data[6] == 1) {
               flags = 1;
            }
            if (data[7] == 1) {
               flags |= 4;
            }
            if (data[8] == 1) {
               flags |= 8;
            }
            if (data[9] == 1) {
               flags |= 0x20;
            }
            if (data[10] == 1) {
               flags |= 0x40;
            }
            actor.state[1] = flags;
            break;
         case 23:
            actor.state = new int[1];
            actor.state[0] = data[4];
            actor.hitPoints = 1000;
            break;
         case 24:
            actor.state = new int[3];
            actor.state[0] = data[4];
            actor.state[1] = 0;
            actor.state[2] = data[5];
            actor.hitPoints = 100;
            break;
         case 25:
            actor.hitPoints = 100;
            actor.sheetIndex = 14;
            actor.animId = 4;
            actor.hidden = false;
            break;
         case 26:
            actor.hitPoints = data[11];
            actor.sheetIndex = data[5];
            actor.animId = data[8];
            actor.hidden = data[4] == 0;
            actor.state = new int[8];
            actor.state[0] = data[6];
            actor.state[1] = data[7] - 1;
            actor.state[2] = data[8];
            actor.state[3] = data[9];
            actor.state[4] = data[10];
            actor.state[5] = data[12];
            actor.state[6] = data[13];
            if (GameScreen.isFlagSet(actor.state[0], actor.state[1])) {
               if (GameScreen.itemData[actor.state[0]][8] == 1) {
                  actor.state[7] = 1;
                  actor.animId = actor.state[3];
                  break;
               }
               actor.type = -1;
               actor.hidden = true;
            }
            break;
         case 27:
            actor.hitPoints = 99;
            actor.state = new int[5];
            break;
         case 51:
            actor.state = new int[2];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.hidden = false;
            actor.hitPoints = 100;
            break;
         case 52:
            actor.state = new int[11];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.state[4] = data[8];
            actor.state[5] = data[9];
            actor.state[6] = data[10];
            actor.state[7] = data[11];
            actor.state[8] = data[12];
            actor.state[9] = data[13];
            actor.state[10] = data[14];
            break;
         case 53:
            actor.state = new int[5];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            break;
         case 54:
            actor.state = new int[5];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            break;
         case 55:
            actor.state = new int[6];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.state[4] = data[8];
            actor.state[5] = data[9];
            break;
         case 56:
            actor.state = new int[10];
            actor.state[0] = data[4];
            actor.state[1] = data[5];
            actor.state[2] = data[6];
            actor.state[3] = data[7];
            actor.state[4] = data[8];
            actor.state[5] = data[9];
            actor.state[6] = data[10];
            actor.state[7] = data[11];
            actor.state[8] = data[12];
            break;
         case 100:
            actor.hitPoints = 100;
            actor.state = new int[11];
            break;
         case 101:
            actor.hitPoints = 99;
            actor.state = new int[5];
            break;
         case 102:
            actor.hitPoints = 0;
            actor.state = new int[2];
            break;
         case 200:
            actor.hitPoints = 99;
            break;
         case 201:
            actor.hitPoints = 100;
            actor.state = new int[12];
            break;
         default:
            actor.type = -1;
            break;
      }
      if (actor.sheetIndex >= 0 && actor.type != 15 && actor.type != 4 && actor.sheetIndex < 21) {
         sheetLoaded[actor.sheetIndex] = true;
      }
      actor.updateFlags |= 1;
      insertInLayer(actor, layer);
      return actor;
   }

   static void triggerCollision(Actor actor) {
      if (actor != null && (!GameScreen.cutsceneActive || actor.id == 10201 || actor.id == 10202 || actor.id == 10203
            || actor.id == 10204 || actor.id == 10299 || actor.id == 10300 || GameScreen.chapterId == 11 && actor.id == 283
            || GameScreen.chapterId == 12 && actor.id == 701 || GameScreen.chapterId == 13 && actor.id == 701
            || GameScreen.chapterId == 15 && actor.id == 711) && GameScreen.screenState != 2) {
         switch (actor.type) {
            case 53:
            case 56:
               if (actor != null && GameScreen.pendingValue == 0
                     && (actor.type == 53 && actor.state[0] == 1 || actor.type == 56 && actor.state[0] == 1)) {
                  int width;
                  int height;
                  int armed;
                  if (actor.type == 56) {
                     width = actor.state[1];
                     height = actor.state[2];
                     armed = actor.state[9];
                  } else {
                     width = actor.state[1];
                     height = actor.state[2];
                     armed = actor.state[4];
                  }
                  int playerX = GameCanvas.fromFixed(GameScreen.carLogic.worldX);
                  int playerY = GameCanvas.fromFixed(GameScreen.carLogic.worldY);
                  int left = GameCanvas.fromFixed(actor.worldX);
                  int top = GameCanvas.fromFixed(actor.worldY);
                  boolean inside = playerY >= top && height + top > playerY && playerX >= left && width + left > playerX;
                  if (armed == 1 && inside) {
                     if (actor.type == 56) {
                        if (actor.state[3] == -1) {
                           actor.state[3] = GameScreen.chapter;
                        }
                        GameScreen.changeScreen(actor.state[3], actor.state[4], actor.state[5], -1, 0, 0);
                     } else if (actor.state[3] >= 0) {
                        GameScreen.drawPanel(116, actor.state[3], -1, -1, -1);
                     }
                  }
                  if (actor.type == 56) {
                     actor.state[9] = !inside ? 1 : 0;
                     break;
                  }
                  actor.state[4] = !inside ? 1 : 0;
               }
               break;
            case 54:
               if (actor != null && actor.state[0] == 1 && actor.state[4] >= 0) {
                  actor.state[4] -= GameCanvas.frameDelta;
                  if (actor.state[4] <= 0) {
                     actor.state[4] = -1;
                     actor.state[0] = 0;
                     if (actor.state[2] >= 0) {
                        GameScreen.drawPanel(116, actor.state[2], -1, -1, -1);
                     }
                  }
               }
               break;
            default:
               break;
         }
      }
   }

   static void setHitFlag(Actor actor) {
      if (actor != null) {
         actor.state[0] = 1;
         actor.state[4] = actor.state[1] * 1000;
      }
   }

   public static void equipFromMask(int mask, boolean baseItems) {
      for (int bit = 0; bit < 30; bit++) {
         if ((mask >> bit & 1) == 1) {
            addEquipped(baseItems ? bit : (GameScreen.chapterId - 11 + 1) * 100 + bit);
         }
      }
   }

   public static boolean hasItemFive() {
      boolean found = false;
      for (int i = 0; i < 15; i++) {
         if (equippedIds[i] == 5) {
            found = true;
            break;
         }
      }
      return found;
   }

   static void setActorState(int actorId, int newState) {
      Actor actor = findActorById(actorId);
      if (actor != null) {
         applyState(newState, actor);
      }
   }

   /**
    * Type -1 actors leave their layer on the next update.
    */
   static void removeById(int actorId) {
      Actor actor = findActorById(actorId);
      if (actor != null) {
         actor.type = -1;
      }
   }

   static void spawnById(int actorId) {
      Actor actor = findActorById(actorId);
      if (actor != null) {
         actor.hidden = false;
      }
   }

   static void setShake(int amplitude, int frames) {
      GameScreen.shakeAmplitude = amplitude;
      GameScreen.shakeFrames = frames;
   }

   public static Actor createInMainLayer(int[] data) {
      return createActor(1, data);
   }

   public final void setAnimMode(int mode) {
      if (state[9] != mode) {
         switch (mode) {
            case 0:
               sendAnim(state[12] + 0);
               break;
            case 3:
               if (state[15] > 0) {
                  Actor path = findInLayer(state[15], 1);
                  state[16] = path.state[state[14] * 4 + 3];
                  view.play(path.state[state[14] * 4 + 2], -1);
               }
               break;
            case 4:
               for (int i = 0; i < 5; i++) {
                  if (slotIds[i] == -1) {
                     slotIds[i] = state[15];
                     break;
                  }
               }
               sendAnim(state[12] + 0);
               break;
            case 5:
               sendAnim(state[12] + 0);
               break;
            case 6:
               view.setSource(GameScreen.sprites[20]);
               view.play(0, 5);
               break;
            default:
               break;
         }
         state[26] = state[9];
         state[9] = mode;
      }
   }

   public final void setTarget(Actor target) {
      if (target != null) {
         targetActor = target;
         cameraMode = 1;
      }
   }

   public final void updateLogic() {
      int defaultAnim = 5;
      computeScreenPos();
      switch (type) {
         case 2: {
            if (view == null) {
               view = new MediaLayerPlayer(spriteSheets[7], screenX, screenY);
               view.play(75, 1);
            }
            Actor source = findActorById(state[7]);
            if (source != null && source.type == 7) {
               state[1] = source.state[1];
               state[0] = source.state[0];
               worldX = source.worldX + GameCanvas.toFixed(GameCanvas.randomRange(-25, 25));
               worldY = source.worldY + GameCanvas.toFixed(GameCanvas.randomRange(-25, 25));
            }
            state[2] = GameCanvas.randomRange(0, 4);
            state[3] = 0;
            state[4] = 0;
            state[5] = 0;
            setMode(0);
            playSound(0);
            break;
         }
         case 4:
            if (view == null) {
               view = new MediaLayerPlayer(baseSheets[sheetIndex], screenX, screenY);
               view.play(animId, -1);
            }
            if (overlayView == null && previewIndex >= 0 && previewIndex < 14) {
               overlayView = new MediaLayerPlayer(previewSheets[previewIndex], 0, 0);
               overlayView.source.setPalette(state[4]);
               overlayView.play(0, -1);
            }
            if (state[15] != -1 && state[14] == 0) {
               GameScreen.drawPanel(122, id, state[15], -1, -1);
            }
            break;
         case 6:
            state[5] = 0;
            state[6] = 0;
            if (view == null) {
               view = new MediaLayerPlayer(spriteSheets[sheetIndex], screenX, screenY);
               view.play(animId, 1);
               view.clampFrame(view.getFrameCount() - 1);
            }
            GameScreen.markTouchedRegion(this);
            break;
         case 15:
            if (view == null) {
               view = new MediaLayerPlayer(baseSheets[sheetIndex], screenX, screenY);
               view.play(animId, -1);
            }
            if (overlayView == null && previewIndex >= 0 && previewIndex < 14) {
               overlayView = new MediaLayerPlayer(previewSheets[previewIndex], 0, 0);
               overlayView.source.setPalette(state[4]);
               overlayView.play(0, -1);
            }
            applyState(0, this);
            toggleA = false;
            toggleB = false;
            if (GameScreen.selectedIndex != state[1] && GameScreen.chapterId == 16 && (GameScreen.chapter == 5 || GameScreen.chapter == 3)) {
               state[1] = GameScreen.selectedIndex;
               state[4] = GameScreen.selectedMode;
            }
            break;
         case 16:
            if (view == null) {
               if (spriteSheets[sheetIndex] == null) {
                  break;
               }
               view = new MediaLayerPlayer(spriteSheets[sheetIndex], screenX, screenY);
            }
            if (state[5] == 1) {
               hidden = true;
            }
            if (!hidden) {
               GameScreen.markTouchedRegion(this);
            }
            break;
         case 17:
            if (view == null) {
               if (spriteSheets[sheetIndex] == null) {
                  break;
               }
               if (state[5] != -1) {
                  animId = state[5];
               }
               view = new MediaLayerPlayer(spriteSheets[sheetIndex], screenX, screenY);
               view.play(animId, -1);
            }
            GameScreen.markTouchedRegion(this);
            break;
         case 18:
            if (view == null) {
               view = new MediaLayerPlayer(GameScreen.sprites[9], 0, 0);
            }
            break;
         case 22:
            if (view == null) {
               view = new MediaLayerPlayer(spriteSheets[sheetIndex], screenX, screenY);
            }
            GameScreen.markTouchedRegion(this);
            break;
         case 24:
            if (state[0] == 0 && view == null) {
               view = new MediaLayerPlayer(spriteSheets[8], screenX, screenY);
               animId = state[2] == 14 ? 7 : defaultAnim;
               view.play(animId, -1);
            }
            break;
         case 25:
            if (view == null) {
               view = new MediaLayerPlayer(spriteSheets[sheetIndex], screenX, screenY);
               view.play(animId, -1);
            }
            GameScreen.markTouchedRegion(this);
            GameScreen.musicActor = this;
            break;
         case 26:
            if (view == null) {
               view = new MediaLayerPlayer(spriteSheets[sheetIndex], screenX, screenY);
               view.play(animId, -1);
            }
            break;
         case 27:
            state[2] = worldX;
            state[3] = worldY;
            break;
         case 51:
            if (view == null) {
               view = new MediaLayerPlayer(GameScreen.sprites[6], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
            }
            break;
         case 53:
            state[4] = 1;
            break;
         case 100:
            if (view == null) {
               if (id == -101) {
                  view = new MediaLayerPlayer(GameScreen.sprites[30], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
                  view.play(5, -1);
                  break;
               }
               if (id == -102) {
                  view = new MediaLayerPlayer(GameScreen.sprites[30], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
                  view.play(1, -1);
                  paletteIndex = GameCanvas.randomRange(0, 4);
                  break;
               }
               if (id == -103) {
                  view = new MediaLayerPlayer(GameScreen.sprites[30], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
                  view.play(2, -1);
                  break;
               }
               view = new MediaLayerPlayer(GameScreen.sprites[31], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
               view.play(GameCanvas.randomRange(0, 4), -1);
               paletteIndex = GameCanvas.randomRange(0, 4);
               alpha = 0;
            }
            break;
         case 101:
            if (view == null) {
               if (state[2] == 1) {
                  view = new MediaLayerPlayer(GameScreen.sprites[30], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
                  view.play(7, -1);
                  break;
               }
               view = new MediaLayerPlayer(GameScreen.sprites[31], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
               view.play(4, -1);
            }
            break;
         case 200:
            if (view == null) {
               view = new MediaLayerPlayer(GameScreen.sprites[35], 0, 0);
               view.play(0, -1);
            }
            break;
         case 201:
            if (view == null) {
               view = new MediaLayerPlayer(GameScreen.sprites[35], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
               view.play(1, -1);
            }
            break;
         default:
            break;
      }
   }

   final void unlinkFromLayer() {
      if (prevInLayer != null) {
         prevInLayer.nextInLayer = nextInLayer;
      } else {
         layerHeads[layerIndex] = nextInLayer;
      }
      if (nextInLayer != null) {
         nextInLayer.prevInLayer = prevInLayer;
      }
      layerIndex = -1;
      nextInLayer = null;
      prevInLayer = null;
   }

   final void update() {
      if (view != null) {
         if (type == 15) {
            view.advance(GameCanvas.frameDelta * moveScale / 100);
         } else if (type != 100 || state[9] != -1) {
            view.advance(GameCanvas.frameDelta);
         }
      }
      if ((lastWorldX != worldX || lastWorldY != worldY) && type != 27 && type != 102) {
         updateFlags |= 1;
      }
      lastWorldX = worldX;
      lastWorldY = worldY;
      behavior: switch (type) {
         case -1:
            unlinkFromLayer();
            break;
         case 2:
            updateAi();
            break;
         case 4:
            if (GameScreen.screenState == 0) {
               GameScreen.setMapFlag(this, 1);
            }
            if (GameScreen.screenState != 1 || GameScreen.speakerId != id) {
               switch (state[9]) {
                  case 0:
                     if (state[13] == 1 && approxDistance(worldX, worldY, GameScreen.carLogic.worldX, GameScreen.carLogic.worldY)
                           > GameCanvas.toFixed(45)) {
                        view.play(state[0], -1);
                        state[13] = 0;
                     }
                     break;
                  case 1:
                  case 2: {
                     int tileX = GameScreen.toTileIndex(GameCanvas.fromFixed(worldX));
                     int tileY = GameScreen.toTileIndex(GameCanvas.fromFixed(worldY));
                     int playerX = GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldX));
                     int playerY = GameScreen.toTileIndex(GameCanvas.fromFixed(GameScreen.carLogic.worldY));
                     int goalX = GameScreen.toTileIndex(state[10]);
                     int goalY = GameScreen.toTileIndex(state[11]);
                     if (isInSlots()) {
                        setAnimMode(5);
                        break;
                     }
                     if (tileX == goalX && tileY == goalY) {
                        if (GameScreen.scriptedMove && id == focusId) {
                           arrived = true;
                        }
                        if (state[15] > 0) {
                           if (findInLayer(state[15], 1) == null) {
                              setAnimMode(0);
                           } else {
                              setAnimMode(3);
                           }
                           break;
                        }
                        setAnimMode(0);
                        if (GameScreen.screenState == 23 && state[19] == 101) {
                           view.play(GameScreen.lifeSpacingTable[GameCanvas.randomRange(0, 8)], -1);
                        }
                        break;
                     }
                     int step = -1;
                     if (state[9] == 1) {
                        step = GameCanvas.frameDelta * 75 >> 10;
                     } else if (state[9] == 2) {
                        step = GameCanvas.frameDelta * 150 >> 10;
                     }
                     GameScreen.setMapFlag(this, 1);
                     updateFlags |= 1;
                     if (tileX != goalX) {
                        if (goalX < tileX) {
                           if ((playerY - tileY < 0 ? -(playerY - tileY) : playerY - tileY) < 2 && playerX < tileX && tileX - playerX <= 2
                                 && (!GameScreen.scriptedMove || focusId != id)) {
                              setAnimMode(4);
                              break;
                           }
                           worldX -= GameCanvas.toFixed(step);
                           state[12] = 2;
                        } else {
                           if ((playerY - tileY < 0 ? -(playerY - tileY) : playerY - tileY) < 2 && playerX > tileX && playerX - tileX <= 2
                                 && (!GameScreen.scriptedMove || focusId != id)) {
                              setAnimMode(4);
                              break;
                           }
                           worldX += GameCanvas.toFixed(step);
                           state[12] = 3;
                        }
                     } else if (goalY < tileY) {
                        if ((playerX - tileX < 0 ? -(playerX - tileX) : playerX - tileX) < 2 && playerY < tileY && tileY - playerY <= 2
                              && (!GameScreen.scriptedMove || focusId != id)) {
                           setAnimMode(4);
                           break;
                        }
                        worldY -= GameCanvas.toFixed(step);
                        state[12] = 0;
                     } else {
                        if ((playerX - tileX < 0 ? -(playerX - tileX) : playerX - tileX) < 2 && playerY > tileY && playerY - tileY <= 2
                              && (!GameScreen.scriptedMove || focusId != id)) {
                           setAnimMode(4);
                           break;
                        }
                        worldY += GameCanvas.toFixed(step);
                        state[12] = 1;
                     }
                     if (state[9] == 1 && view.getSequence() != state[12] + 4) {
                        sendAnim(state[12] + 4);
                        break;
                     }
                     if (state[9] == 2 && view.getSequence() != state[12] + 8) {
                        sendAnim(state[12] + 8);
                     }
                     break;
                  }
                  case 3:
                     if (state[16] <= 0) {
                        state[16] = 0;
                        Actor path = findInLayer(state[15], 1);
                        state[14]++;
                        if (path == null || state[14] >= 4 || path.state[state[14] * 4 + 0] < 0) {
                           if (path == null || path.state[16] == 0) {
                              setAnimMode(0);
                              break;
                           }
                           state[14] = 0;
                        }
                        state[10] = path.state[state[14] * 4 + 0];
                        state[11] = path.state[state[14] * 4 + 1];
                        setAnimMode(1);
                     }
                     state[16] -= GameCanvas.frameDelta;
                     break;
                  case 4:
                     checkAlignment();
                     break;
                  case 5:
                     if (!isInSlots()) {
                        setAnimMode(1);
                     }
                     break;
                  case 6:
                     if (view.isFinished()) {
                        view.setSource(baseSheets[sheetIndex]);
                        view.getSource().setPalette(state[1]);
                        if (state[26] != 1 && state[26] != 2) {
                           setAnimMode(state[26]);
                           break;
                        }
                        setAnimMode(4);
                     }
                     break;
                  default:
                     break;
               }
            }
            if (GameScreen.screenState == 0 && !hidden) {
               GameScreen.setMapFlag(this, 0);
            }
            if (state[23] == 1) {
               if (effectView == null) {
                  effectView = new MediaLayerPlayer(GameScreen.sprites[9], 0, 0);
                  effectView.play(69, -1);
               }
               effectView.advance(GameCanvas.frameDelta);
               break;
            }
            if (checkFlagChanged()) {
               if (effectView == null) {
                  effectView = new MediaLayerPlayer(GameScreen.sprites[9], 0, 0);
                  effectView.play(71, -1);
               }
               effectView.advance(GameCanvas.frameDelta);
               break;
            }
            if (state[18] == 1) {
               if (effectView == null) {
                  effectView = new MediaLayerPlayer(GameScreen.sprites[9], 0, 0);
                  effectView.play(70, -1);
               }
               effectView.advance(GameCanvas.frameDelta);
               break;
            }
            if (state[25] >= 0 && !GameScreen.isFlagSet(4, state[25])) {
               if (effectView == null) {
                  effectView = new MediaLayerPlayer(GameScreen.sprites[9], 0, 0);
                  effectView.play(69, -1);
               }
               effectView.advance(GameCanvas.frameDelta);
               break;
            }
            effectView = null;
            break;
         case 6:
            switch (state[5]) {
               case 0:
                  if (!GameScreen.cutsceneActive && isNearPlayer() && rankIndex >= state[4] && state[2] != 1) {
                     startChase();
                  }
                  break;
               case 1:
                  if (state[6] == 0 && !isNearPlayer()) {
                     startFlee();
                  }
                  break;
               case 2:
                  if (view.isFinished()) {
                     GameScreen.dispatchAction(15);
                     state[5] = 0;
                     GameScreen.markTouchedRegion(this);
                  }
                  break;
               default:
                  break;
            }
            break;
         case 15: {
            cooldown = (cooldown -= GameCanvas.frameDelta) > 0 ? cooldown : 0;
            // Input runs only when all of these hold: not paused; screenState 0, or screenState 22
            // while its walk to the throwing spot runs (phase3 1); no lock unless a scripted move
            // is on; no pending value. During a scripted move it runs only for the focus actor, or
            // when focusId is -2.
            if (!GameScreen.paused && (GameScreen.screenState == 0 || GameScreen.screenState == 22 && GameScreen.phase3 == 1)
                  && (GameScreen.lockCount == 0 || GameScreen.scriptedMove) && GameScreen.pendingValue == 0
                  && (!GameScreen.scriptedMove || focusId == id || focusId == -2)) {
               if (!GameScreen.cutsceneActive) {
                  nearbyMax = 0;
                  for (int i = 0; i < 8; i++) {
                     nearbyByType[i] = null;
                  }
                  // collect the nearest interactive actor of each kind
                  Actor other = layerHeads[1];
                  while (other != null) {
                     int slot = indexForType(other.type);
                     if (slot >= 0 && !other.hidden) {
                        switch (other.type) {
                           case 4: {
                              if (other.id == 10159 && GameScreen.bonusUnlocked && GameScreen.bonusPending
                                    || other.state[5] <= 0 && other.state[6] <= 0) {
                                 break;
                              }
                              int dx = worldX - other.worldX < 0 ? -(worldX - other.worldX) : worldX - other.worldX;
                              int dy = worldY - other.worldY < 0 ? -(worldY - other.worldY) : worldY - other.worldY;
                              if (dx <= GameCanvas.toFixed(45) && dy <= GameCanvas.toFixed(45) && isAhead(GameScreen.carLogic, other)) {
                                 int distance = approxDistance(worldX, worldY, other.worldX, other.worldY);
                                 if (nearbyByType[slot] == null
                                       || approxDistance(worldX, worldY, nearbyByType[slot].worldX, nearbyByType[slot].worldY) >= distance) {
                                    nearbyByType[slot] = other;
                                 }
                              }
                              break;
                           }
                           case 6:
                              if (other.isNearPlayer() && (other.state[2] != 0 || other.state[4] > rankIndex)) {
                                 nearbyByType[slot] = other;
                              }
                              break;
                           case 16: {
                              if (other.state[3] <= 0 && (other.state[2] <= 0 && other.id < 10000
                                    || other.state[2] <= 10000 && other.id >= 10000)) {
                                 break;
                              }
                              int distance = approxDistance(worldX, worldY, other.worldX, other.worldY);
                              if (distance <= GameCanvas.toFixed(45) && (other.sheetIndex != 12 || worldY >= other.worldY)
                                    && (nearbyByType[slot] == null
                                    || approxDistance(worldX, worldY, nearbyByType[slot].worldX, nearbyByType[slot].worldY) >= distance)) {
                                 nearbyByType[slot] = other;
                              }
                              break;
                           }
                           case 17:
                              if (other.state[3] <= 0 && (other.state[2] <= 0 && other.id < 10000
                                    || other.state[2] <= 10000 && other.id >= 10000)
                                    || approxDistance(worldX, worldY, other.worldX, other.worldY) > GameCanvas.toFixed(45)) {
                                 break;
                              }
                              nearbyByType[slot] = other;
                              break;
                           case 22:
                              if ((worldX - other.worldX < 0 ? -(worldX - other.worldX) : worldX - other.worldX) <= GameCanvas.toFixed(60)
                                    && (worldY - other.worldY < 0 ? -(worldY - other.worldY) : worldY - other.worldY) <= GameCanvas.toFixed(60)) {
                                 nearbyByType[slot] = other;
                              }
                              break;
                           case 26:
                              if (other.state[7] != 1 && approxDistance(worldX, worldY, other.worldX, other.worldY) <= GameCanvas.toFixed(45)) {
                                 nearbyByType[slot] = other;
                              }
                              break;
                           case 55:
                              if (other.state[0] != 0) {
                                 int left = GameCanvas.fromFixed(other.worldX);
                                 int top = GameCanvas.fromFixed(other.worldY);
                                 int right = other.state[3] + left;
                                 int bottom = other.state[4] + top;
                                 if (GameCanvas.fromFixed(worldY) >= top && bottom > GameCanvas.fromFixed(worldY)
                                       && GameCanvas.fromFixed(worldX) >= left && right > GameCanvas.fromFixed(worldX)) {
                                    nearbyByType[slot] = other;
                                 }
                              }
                              break;
                           case 56:
                              if (other.worldX - GameScreen.carLogic.worldX <= GameCanvas.toFixed(40)
                                    && GameScreen.carLogic.worldX - (other.worldX + GameCanvas.toFixed(other.state[1])) <= GameCanvas.toFixed(40)
                                    && other.worldY - GameScreen.carLogic.worldY <= GameCanvas.toFixed(60)
                                    && GameScreen.carLogic.worldY - (other.worldY + GameCanvas.toFixed(other.state[2])) <= GameCanvas.toFixed(60)
                                    && (other.type != 56 || other.state[3] != -1)) {
                                 nearbyByType[slot] = other;
                              }
                              break;
                           default:
                              break;
                        }
                        if (nearbyMax < slot) {
                           nearbyMax = slot;
                        }
                        other = other.nextInLayer;
                        continue;
                     }
                     other = other.nextInLayer;
                  }
               }
               moveScale = 110;
               MediaLayerPlayer player = view;
               if (GameCanvas.getPressedKey() != -1) {
                  keyMaskX = toPixelSize(GameCanvas.getPressedKey());
               } else {
                  keyMaskX = 0;
               }
               if (GameCanvas.releasedKey() != -1) {
                  keyMaskY = toPixelSize(GameCanvas.releasedKey());
               } else {
                  keyMaskY = 0;
               }
               int direction = keyMaskX & 0x3fde;
               if ((facingDirection & direction) != 0) {
                  direction &= facingDirection;
               } else if ((direction & 0x404) != 0) {
                  direction = 1028;
               } else if ((direction & 0x900) != 0) {
                  direction = 2304;
               } else if ((direction & 0x1092) != 0) {
                  direction = 4242;
               } else if ((direction & 0x2248) != 0) {
                  direction = 8776;
               }
               input: switch (inputState) {
                  case 0:
                     if (GameScreen.menuOpen) {
                        if (!noSlotsUsed() && !prevQueued && !nextQueued) {
                           if (!GameCanvas.isKeyPressed(3) && !GameCanvas.isKeyPressed(10)) {
                              if (!GameCanvas.isKeyPressed(4) && !GameCanvas.isKeyPressed(12)) {
                                 if (!GameCanvas.wasReleased(5) && !GameCanvas.wasReleased(11)) {
                                    if (!GameCanvas.isKeyPressed(1) && !GameCanvas.isKeyPressed(2) && !GameCanvas.isKeyPressed(8)
                                          && !GameCanvas.isKeyPressed(14) && !GameCanvas.isKeyPressed(7) && !GameCanvas.isKeyPressed(9)
                                          && !GameCanvas.isKeyPressed(13) && !GameCanvas.isKeyPressed(15)) {
                                       if ((keyMaskY & 0x8000) == 0 && (keyMaskY & 0x10000) == 0) {
                                          break;
                                       }
                                       GameScreen.menuOpen = false;
                                       break;
                                    }
                                    GameScreen.menuOpen = false;
                                    GameCanvas.clearKeys();
                                    break;
                                 }
                                 chooseMove(this, quickSlotIds[0]);
                                 GameCanvas.clearKeys();
                                 break;
                              }
                              if (!noSlotsUsed() && !prevQueued && !nextQueued) {
                                 int count = firstFreeSlot();
                                 if (count >= 2) {
                                    slotCursor = (slotCursor + 1) % count;
                                    nextQueued = true;
                                 }
                              }
                              break;
                           }
                           if (!noSlotsUsed() && !prevQueued && !nextQueued) {
                              int count = firstFreeSlot();
                              if (count >= 2) {
                                 slotCursor = (slotCursor + count - 1) % count;
                                 prevQueued = true;
                              }
                           }
                        }
                        break;
                     }
                     if (direction != 0) {
                        if ((facingDirection & direction) == 0) {
                           facingDirection = direction;
                        }
                        int run;
                        if (toggleA) {
                           run = 1;
                        } else if (touchHeld && lastTouchX == GameCanvas.getPressedKey()) {
                           touchHeld = false;
                           if (touchHold < 250) {
                              touchHold = 0;
                              run = 1;
                           } else {
                              touchHold = 0;
                              run = 0;
                           }
                        } else {
                           touchHold = 0;
                           lastTouchX = GameCanvas.getPressedKey();
                           touchHeld = false;
                           run = 0;
                        }
                        if (run != 0) {
                           applyState(2, this);
                           break;
                        }
                        applyState(1, this);
                        break;
                     }
                     if (!GameCanvas.wasReleased(5) && !GameCanvas.wasReleased(11)) {
                        if ((keyMaskY & 0x10000) != 0 && !noSlotsUsed()) {
                           rebuildQuickSlots();
                           GameScreen.menuOpen = true;
                           break;
                        }
                        touchHeld = true;
                        touchHold += GameCanvas.frameDelta;
                        break;
                     }
                     if (!GameScreen.cutsceneActive) {
                        for (int slot = 0; slot < 8; slot++) {
                           if (nearbyByType[slot] != null) {
                              int kind = typeForIndex(slot);
                              Actor target = nearbyByType[slot];
                              if (target.type == 26 && target.state[7] == 1) {
                                 kind = -1;
                              }
                              switch (kind) {
                                 case 4:
                                    if (slot < nearbyMax && typeForIndex(nearbyMax) != 56 && !isAhead(this, target)) {
                                       break;
                                    }
                                    if (target.state[9] != 6) {
                                       chooseMove(this, target);
                                       if (target.state[6] > 0) {
                                          target.state[13] = 1;
                                          target.sendFacing();
                                          lastHitId = target.id;
                                          int dialog = target.state[6];
                                          if (target.state[25] >= 0) {
                                             if (GameScreen.isFlagSet(4, target.state[25])) {
                                                dialog = target.state[7];
                                             } else {
                                                target.state[17] = 0;
                                                GameScreen.unlockItem(target);
                                             }
                                          }
                                          GameScreen.drawPanel(116, target.state[18] == 1 ? target.state[7] : dialog, -1, -1, -1);
                                       } else if (target.state[5] > 0) {
                                          target.state[13] = 1;
                                          target.sendFacing();
                                          GameScreen.drawPanel(103, target.state[5], target.id, -1, -1);
                                       }
                                    }
                                    break input;
                                 case 6:
                                    if (target.state[2] != 1 && target.state[4] <= rankIndex) {
                                       break input;
                                    }
                                    chooseMove(this, target);
                                    GameScreen.setNpcActive(target.state[3], 1);
                                    GameScreen.drawPanel(103, target.state[3], id, -1, -1);
                                    break input;
                                 case 16:
                                    if (slot < nearbyMax && typeForIndex(nearbyMax) != 56 && !isAhead(this, target)) {
                                       break;
                                    }
                                    chooseMove(this, target);
                                    if (target.state[2] > 0 && target.id < 10000 || target.state[2] > 10000 && target.id >= 10000) {
                                       GameScreen.drawPanel(116, target.state[2], -1, -1, -1);
                                       break input;
                                    }
                                    if (target.state[3] > 0) {
                                       GameScreen.drawPanel(103, target.state[3], id, -1, -1);
                                    }
                                    break input;
                                 case 17:
                                    if (slot < nearbyMax && typeForIndex(nearbyMax) != 56 && !isAhead(this, target)) {
                                       break;
                                    }
                                    chooseMove(this, target);
                                    if (target.state[2] > 0 && target.id < 10000 || target.state[2] > 10000 && target.id >= 10000) {
                                       GameScreen.drawPanel(116, target.state[2], -1, -1, -1);
                                       break input;
                                    }
                                    if (target.state[3] > 0) {
                                       GameScreen.drawPanel(103, target.state[3], id, -1, -1);
                                    }
                                    break input;
                                 case 26:
                                    GameScreen.unlockItem(target);
                                    break input;
                                 case 55:
                                    chooseMove(this, -1);
                                    break input;
                                 default:
                                    break;
                              }
                           }
                        }
                        interactCooldown = 2000;
                     }
                     break;
                  case 1:
                     if (direction == 0) {
                        idleTicks = 0;
                        cameraLock = 0;
                        applyState(0, this);
                        break;
                     }
                     if ((facingDirection & direction) == 0) {
                        facingDirection = direction;
                        idleTicks = 0;
                     } else {
                        touchHold += GameCanvas.frameDelta;
                        idleTicks += GameCanvas.frameDelta;
                     }
                     if (idleTicks >= 100) {
                        applyState(1, this);
                        break;
                     }
                     applyState(1, this);
                     break;
                  case 2:
                     if (canMove(this, facingDirection, true, true) && !blocked) {
                        GameScreen.dispatchAction(23);
                        applyState(4, this);
                        break;
                     }
                     if ((direction & facingDirection) != 0) {
                        applyState(2, this);
                        break;
                     }
                     cameraLock = 0;
                     applyState(3, this);
                     holdTime = 0;
                     break;
                  case 3:
                     idleTicks = 0;
                     if (direction != 0 && (facingDirection & lastFacingDirection) != 0) {
                        if ((facingDirection & direction) == 0) {
                           if (((facingDirection | direction) ^ 0xd04) != 0 && ((facingDirection | direction) ^ 0x32da) != 0) {
                              facingDirection = direction;
                              break;
                           }
                        } else if ((direction & facingDirection) != 0) {
                           if (holdTime > 150) {
                              applyState(2, this);
                              holdTime = 0;
                              break;
                           }
                           holdTime += GameCanvas.frameDelta;
                        }
                     } else if ((direction & facingDirection) != 0) {
                        if (holdTime > 150) {
                           applyState(2, this);
                           holdTime = 0;
                           break;
                        }
                        holdTime += GameCanvas.frameDelta;
                     }
                     applyState(3, this);
                     if (moveSpeed == 0) {
                        applyState(0, this);
                     }
                     break;
                  case 4: {
                     int sequence = player.getSequence();
                     if (sequence != 12 && sequence != 13 && sequence != 14 && sequence != 15) {
                        applyState(0, this);
                     }
                     if (player.isFinished()) {
                        applyState(0, this);
                        break;
                     }
                     applyState(4, this);
                     break;
                  }
                  case 6: {
                     int tileX = GameScreen.toTileIndex(GameCanvas.fromFixed(worldX));
                     int tileY = GameScreen.toTileIndex(GameCanvas.fromFixed(worldY));
                     int goalX = GameScreen.toTileIndex(state[5]);
                     int goalY = GameScreen.toTileIndex(state[6]);
                     boolean reached;
                     if (tileX == goalX && tileY == goalY) {
                        applyState(0, this);
                        arrived = true;
                        reached = true;
                     } else {
                        int step = GameCanvas.scaleTime(75, GameCanvas.frameDelta) * 75 >> 10;
                        if (tileX != goalX) {
                           if (goalX < tileX) {
                              worldX -= GameCanvas.toFixed(step);
                              facingDirection = 4242;
                           } else {
                              worldX += GameCanvas.toFixed(step);
                              facingDirection = 8776;
                           }
                        } else if (goalY < tileY) {
                           worldY -= GameCanvas.toFixed(step);
                           facingDirection = 1028;
                        } else {
                           worldY += GameCanvas.toFixed(step);
                           facingDirection = 2304;
                        }
                        updateView(view);
                        reached = false;
                     }
                     if (!reached) {
                        break;
                     }
                     break behavior;
                  }
                  default:
                     break;
               }
               int speed = moveSpeed;
               int heading = facingDirection;
               switch (inputState) {
                  case 4:
                     speed = -speed;
                     break;
                  default:
                     break;
               }
               int timeStep = GameCanvas.scaleTime(75, GameCanvas.frameDelta);
               int scaledSpeed = inputState == 3 && (facingDirection & lastFacingDirection) == 0 ? speed >> 1 : speed;
               blockedThisTick = false;
               int remaining = scaledSpeed * timeStep * moveScale / 100;
               boolean firstStep = true;
               // advance in steps of at most 8 pixels, sliding around corners
               while (remaining > 0) {
                  int snapX = 0;
                  int pixelX = GameCanvas.fromFixed(worldX);
                  int pixelY = GameCanvas.fromFixed(worldY);
                  int step;
                  if (remaining > GameCanvas.toFixed(8)) {
                     step = GameCanvas.toFixed(8);
                  } else {
                     step = remaining;
                  }
                  int slide = step * 71 / 100;
                  int snapY;
                  switch (heading) {
                     case 1028:
                        if (!GameCanvas.isKeyHeld(7) && !GameCanvas.isKeyHeld(3) && !GameCanvas.isKeyHeld(10)) {
                           if (!GameCanvas.isKeyHeld(9) && !GameCanvas.isKeyHeld(4) && !GameCanvas.isKeyHeld(12)) {
                              worldY -= step;
                              pixelY = GameScreen.scaleUp(GameScreen.toTileIndex(pixelY)) + moveStep + 1;
                              snapY = 1;
                              break;
                           }
                           blockedThisTick = true;
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY - (GameCanvas.toFixed(moveStep) + slide))))) {
                              worldY -= slide;
                           }
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX + (GameCanvas.toFixed(moveStep) + slide))),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                              worldX = slide + worldX;
                              snapY = 0;
                              break;
                           }
                           snapY = 0;
                           break;
                        }
                        blockedThisTick = true;
                        if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                              GameScreen.toTileIndex(GameCanvas.fromFixed(worldY - (GameCanvas.toFixed(moveStep) + slide))))) {
                           worldY -= slide;
                        }
                        if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX - (GameCanvas.toFixed(moveStep) + slide))),
                              GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                           worldX -= slide;
                           snapY = 0;
                           break;
                        }
                        snapY = 0;
                        break;
                     case 2304:
                        if (!GameCanvas.isKeyHeld(15) && !GameCanvas.isKeyHeld(4) && !GameCanvas.isKeyHeld(12)) {
                           if (!GameCanvas.isKeyHeld(13) && !GameCanvas.isKeyHeld(3) && !GameCanvas.isKeyHeld(10)) {
                              worldY += step;
                              pixelY = GameScreen.scaleUp(GameScreen.toTileIndex(pixelY)) + moveStep + 1;
                              snapY = 1;
                              break;
                           }
                           blockedThisTick = true;
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY + (GameCanvas.toFixed(moveStep) + slide))))) {
                              worldY += slide;
                           }
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX - (GameCanvas.toFixed(moveStep) + slide))),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                              worldX -= slide;
                              snapY = 0;
                              break;
                           }
                           snapY = 0;
                           break;
                        }
                        blockedThisTick = true;
                        if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                              GameScreen.toTileIndex(GameCanvas.fromFixed(worldY + (GameCanvas.toFixed(moveStep) + slide))))) {
                           worldY += slide;
                        }
                        if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX + (GameCanvas.toFixed(moveStep) + slide))),
                              GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                           worldX = slide + worldX;
                           snapY = 0;
                           break;
                        }
                        snapY = 0;
                        break;
                     case 4242:
                        if (!GameCanvas.isKeyHeld(7) && !GameCanvas.isKeyHeld(1) && !GameCanvas.isKeyHeld(8)) {
                           if (!GameCanvas.isKeyHeld(13) && !GameCanvas.isKeyHeld(2) && !GameCanvas.isKeyHeld(14)) {
                              worldX -= step;
                              snapX = 1;
                           } else {
                              blockedThisTick = true;
                              if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                                    GameScreen.toTileIndex(GameCanvas.fromFixed(worldY + (GameCanvas.toFixed(moveStep) + slide))))) {
                                 worldY += slide;
                              }
                              if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX - (GameCanvas.toFixed(moveStep) + slide))),
                                    GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                                 worldX -= slide;
                              }
                           }
                        } else {
                           blockedThisTick = true;
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY - (GameCanvas.toFixed(moveStep) + slide))))) {
                              worldY -= slide;
                           }
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX - (GameCanvas.toFixed(moveStep) + slide))),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                              worldX -= slide;
                           }
                        }
                        if ((facingDirection & 0xd04) == 0) {
                           pixelX = GameScreen.scaleUp(GameScreen.toTileIndex(pixelX)) + moveStep + 1;
                           snapY = 0;
                           break;
                        }
                        snapY = 0;
                        break;
                     case 8776:
                        if (!GameCanvas.isKeyHeld(9) && !GameCanvas.isKeyHeld(1) && !GameCanvas.isKeyHeld(8)) {
                           if (!GameCanvas.isKeyHeld(15) && !GameCanvas.isKeyHeld(2) && !GameCanvas.isKeyHeld(14)) {
                              worldX += step;
                              snapX = 1;
                           } else {
                              blockedThisTick = true;
                              if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                                    GameScreen.toTileIndex(GameCanvas.fromFixed(worldY + (GameCanvas.toFixed(moveStep) + slide))))) {
                                 worldY += slide;
                              }
                              if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX + (GameCanvas.toFixed(moveStep) + slide))),
                                    GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                                 worldX = slide + worldX;
                              }
                           }
                        } else {
                           blockedThisTick = true;
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX)),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY - (GameCanvas.toFixed(moveStep) + slide))))) {
                              worldY -= slide;
                           }
                           if (!GameScreen.isBlocked(GameScreen.toTileIndex(GameCanvas.fromFixed(worldX + (GameCanvas.toFixed(moveStep) + slide))),
                                 GameScreen.toTileIndex(GameCanvas.fromFixed(worldY)))) {
                              worldX = slide + worldX;
                           }
                        }
                        if ((facingDirection & 0xd04) == 0) {
                           pixelX = GameScreen.scaleUp(GameScreen.toTileIndex(pixelX)) + moveStep + 1;
                           snapY = 0;
                           break;
                        }
                        snapY = 0;
                        break;
                     default:
                        snapY = 0;
                        break;
                  }
                  if (inputState == 3) {
                     int savedX = worldX;
                     int savedY = worldY;
                     switch (heading) {
                        case 1028:
                        case 2304:
                           if ((lastFacingDirection & 0x2248) != 0) {
                              worldX += step;
                           }
                           if ((lastFacingDirection & 0x1092) != 0) {
                              worldX -= step;
                           }
                           break;
                        case 4242:
                        case 8776:
                           if ((lastFacingDirection & 0x404) != 0) {
                              worldY -= step;
                           }
                           if ((lastFacingDirection & 0x900) != 0) {
                              worldY += step;
                           }
                           break;
                        default:
                           break;
                     }
                     int lastDirection = lastFacingDirection;
                     int reach = moveStep;
                     int spreadX = 0;
                     int spreadY = 0;
                     int probeX = GameCanvas.fromFixed(worldX);
                     int probeY = GameCanvas.fromFixed(worldY);
                     if ((lastDirection & 0xd04) != 0) {
                        spreadX = moveStep - GameCanvas.fromFixed(Config.nudgeStep);
                        if ((lastDirection & 0x404) != 0) {
                           probeY -= reach;
                        } else {
                           probeY += reach - 1;
                        }
                     } else if ((lastDirection & 0x32da) != 0) {
                        spreadY = moveStep - GameCanvas.fromFixed(Config.nudgeStep);
                        if ((lastDirection & 0x2248) != 0) {
                           probeX += reach - 1;
                        } else {
                           probeX -= reach;
                        }
                     }
                     if (GameScreen.isBlocked(GameScreen.toTileIndex(probeX), GameScreen.toTileIndex(probeY))
                           || GameScreen.isBlocked(GameScreen.toTileIndex(probeX + spreadX), GameScreen.toTileIndex(probeY + spreadY))
                           || GameScreen.isBlocked(GameScreen.toTileIndex(probeX - spreadX), GameScreen.toTileIndex(probeY - spreadY))
                           || GameScreen.isBlocked(GameScreen.toTileIndex(probeX + spreadX), GameScreen.toTileIndex(probeY - spreadY))
                           || GameScreen.isBlocked(GameScreen.toTileIndex(probeX - spreadX), GameScreen.toTileIndex(probeY - spreadY))) {
                        worldX = savedX;
                        worldY = savedY;
                     }
                  }
                  if (canMove(this, heading, false, firstStep)) {
                     if (snapX != 0) {
                        worldX = GameCanvas.toFixed(pixelX);
                     }
                     if (snapY != 0) {
                        worldY = GameCanvas.toFixed(pixelY);
                     }
                     break;
                  }
                  remaining -= step;
                  firstStep = false;
               }
            }
            break;
         }
         case 16:
            if (state[5] == 1 && approxDistance(worldX, worldY, GameScreen.carLogic.worldX, GameScreen.carLogic.worldY)
                  <= GameCanvas.toFixed(30)) {
               hidden = false;
               state[5] = 0;
            }
            break;
         case 17:
            state[5] = animId;
            break;
         case 18:
            if (GameScreen.screenState != 0) {
               hidden = true;
            } else if (GameScreen.activeIndex < 0) {
               hidden = true;
            } else if (GameScreen.commandQueue[GameScreen.activeIndex][5] == 1) {
               hidden = true;
            } else {
               hidden = false;
            }
            if (GameScreen.followTarget) {
               hidden = false;
            }
            if (!hidden) {
               if ((screenX - GameScreen.carLogic.screenX < 0 ? -(screenX - GameScreen.carLogic.screenX) : screenX - GameScreen.carLogic.screenX) < 40
                     && (screenY - GameScreen.carLogic.screenY < 0 ? -(screenY - GameScreen.carLogic.screenY) : screenY - GameScreen.carLogic.screenY) < 40) {
                  if (shakeUp) {
                     if ((shakeTimer -= GameCanvas.frameDelta) < 0) {
                        shakeTimer = 0;
                        shakeUp = false;
                     }
                  } else if ((shakeTimer += GameCanvas.frameDelta) > 150) {
                     shakeTimer = 150;
                     shakeUp = true;
                  }
               } else {
                  shakeTimer = 150;
                  shakeUp = true;
               }
               if (!GameScreen.followTarget) {
                  for (int i = 0; i < 5; i++) {
                     int column = 2;
                     if (i > 0) {
                        column = (i - 1) * 3 + 6;
                     }
                     if (GameScreen.commandQueue[GameScreen.activeIndex][column] >= 0) {
                        worldX = GameCanvas.toFixed(GameScreen.commandQueue[GameScreen.activeIndex][(i << 1) + 18]);
                        worldY = GameCanvas.toFixed(GameScreen.commandQueue[GameScreen.activeIndex][(i << 1) + 18 + 1]);
                        break;
                     }
                  }
               } else {
                  worldX = GameScreen.targetX;
                  worldY = GameScreen.targetY;
               }
               computeScreenPos();
               if (isOnScreen()) {
                  view.play(28, -1);
                  if (layerIndex != 1) {
                     unlinkFromLayer();
                     insertInLayer(this, 1);
                  }
               } else if (GameScreen.carLogic != null) {
                  // off-screen: show an edge arrow pointing towards the target
                  if (screenX > 10 && screenX < 230) {
                     if (screenY < GameScreen.carLogic.screenY) {
                        view.play(29, -1);
                     } else {
                        view.play(33, -1);
                     }
                  } else if (screenY > 40 && screenY < 300) {
                     if (screenX > GameScreen.carLogic.screenX) {
                        view.play(31, -1);
                     } else {
                        view.play(35, -1);
                     }
                  } else if (screenX > GameScreen.carLogic.screenX) {
                     if (screenY < GameScreen.carLogic.screenY) {
                        view.play(30, -1);
                     } else {
                        view.play(32, -1);
                     }
                  } else if (screenY < GameScreen.carLogic.screenY) {
                     view.play(36, -1);
                  } else {
                     view.play(34, -1);
                  }
                  if (screenX < 10) {
                     screenX = 10;
                  } else if (screenX > 230) {
                     screenX = 230;
                  }
                  if (screenY < 40) {
                     screenY = 40;
                  } else if (screenY > 300) {
                     screenY = 300;
                  }
                  if (screenX < 53 && screenY > 268) {
                     screenY = 268;
                  }
                  if (layerIndex != 2) {
                     unlinkFromLayer();
                     insertInLayer(this, 2);
                  }
               }
               view.setOrigin(screenX, screenY);
            }
            break;
         case 27: {
            int period = 16000;
            if (state[0] == 1) {
               period = 12000;
            } else if (state[0] == 2) {
               period = 8000;
            }
            state[4] = (GameCanvas.frameDelta < 200 ? GameCanvas.frameDelta : 200) + GameCanvas.randomRange(0, 200) + state[4];
            worldX = GameCanvas.toFixed(state[4]) / period * 240 + state[2];
            worldY = state[3] + GameCanvas.toFixed(state[4]) / 10000 * 320;
            if (GameCanvas.fromFixed(worldY) - 3 <= 320 && GameCanvas.fromFixed(worldX) - 3 <= 240) {
               break;
            }
            if (GameCanvas.randomRange(0, 2) == 0) {
               worldX = GameCanvas.toFixed(GameCanvas.randomRange(1, 240));
               worldY = GameCanvas.toFixed(GameCanvas.randomRange(-30, -1));
            } else {
               worldX = GameCanvas.toFixed(GameCanvas.randomRange(-30, -1));
               worldY = GameCanvas.toFixed(GameCanvas.randomRange(1, 320));
            }
            state[2] = worldX;
            state[3] = worldY;
            state[4] = 0;
            break;
         }
         case 56:
            if (state[0] == 1) {
               triggerCollision(this);
            }
            break;
         case 100:
            updateAnimState();
            break;
         case 101:
            worldX += GameCanvas.scaleByAngle(GameCanvas.toFixed(GameCanvas.frameDelta) / state[4], state[0]);
            worldY += GameCanvas.scaleByAngle(GameCanvas.toFixed(GameCanvas.frameDelta) / state[4], state[1]);
            if (state[2] == 0 && worldY > GameCanvas.toFixed(330) || state[2] == 1 && worldY < GameCanvas.toFixed(-10)) {
               state[3] = 0;
            }
            break;
         case 102:
            growHealth();
            break;
         case 201:
            updateDrop();
            break;
         default:
            break;
      }
   }

   public final void draw() {
      boolean outsideZone = true;
      if (type != 52 && type != 13 && type != 55 && type != 53 && type != 54 && type != 5 && type != 3 && type != 20
            && type != 1 && type != -1 && (type != 24 || state[0] == 0) && type != 23) {
         if (type != 18) {
            computeScreenPos();
         }
         if ((type == 10 || type == 18 || type == 100 || isOnScreen()) && !hidden) {
            switch (type) {
               case 2:
                  if (view != null) {
                     view.setOrigin(screenX, screenY - GameCanvas.fromFixed(state[0]));
                     view.paint();
                     if (state[0] > 0 && state[0] < GameCanvas.toFixed(125)) {
                        int level = GameCanvas.max(1, 85 - (GameCanvas.fromFixed(state[0]) * 75 / 85 + 10));
                        GameCanvas.beginEffect(11);
                        GameCanvas.setEffectParam(11, 1, level);
                        drawShadow();
                        GameCanvas.endEffect();
                     }
                     if (GameScreen.dirtyRects) {
                        view.source.animBounds(rectScratch, view.sequence, view.frame, screenX, screenY);
                        addSpriteRect(rectScratch);
                     }
                  }
                  break;
               case 4:
                  if ((GameScreen.focusLock == -1 && (GameScreen.screenState != 24 || worldY <= GameScreen.carLogic.worldY) || id <= 0)
                        && view != null) {
                     if (state[9] != 6) {
                        view.source.setPalette(state[1]);
                     } else {
                        view.source.setPalette(view.frame);
                     }
                     view.setOrigin(screenX, screenY);
                     view.source.animBounds(rectScratch, view.sequence, view.frame, screenX, screenY);
                     rectScratch[3]--;
                     occluded = false;
                     GameScreen.markTileDirty(rectScratch, false);
                     view.paint();
                     if (!occluded) {
                        if (view.sequence != 82) {
                           drawShadow();
                        }
                        rectScratch[3] += 16;
                     }
                     if (GameScreen.markTileDirty(rectScratch, false) || GameScreen.markTileDirty(rectScratch, true)) {
                        rectScratch[0] -= 15;
                        rectScratch[1] -= 15;
                        rectScratch[2] += 15;
                        rectScratch[3] += 15;
                     }
                     if (GameScreen.dirtyRects) {
                        addSpriteRect(rectScratch);
                     }
                     if (state[18] != 1 && !checkFlagChanged() && state[23] != 1 && state[25] < 0 || GameScreen.hideOverlays
                           || effectView == null || this == GameScreen.activeLogic) {
                        break;
                     }
                     effectView.setOrigin(screenX, screenY - 75);
                     effectView.paint();
                  }
                  break;
               case 6:
                  if (view != null) {
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  break;
               case 10:
                  if (GameScreen.layerKinds[GameScreen.chapter] == 1) {
                     MediaLayerPlayer.drawLayerAt(GameCanvas.graphics, 0);
                     break;
                  }
                  if (GameScreen.layerKinds[GameScreen.chapter] == 2) {
                     if (!GameScreen.dirtyRects) {
                        MediaLayerPlayer.drawLayerAt(null, 0);
                     }
                     MediaLayerPlayer.drawLayerAt(GameCanvas.graphics, 1);
                  }
                  break;
               case 15:
                  if (view == null) {
                     view = new MediaLayerPlayer(baseSheets[sheetIndex], screenX, screenY);
                     updateView(view);
                     applyState(0, this);
                  }
                  if (view != null) {
                     int skin = state[1];
                     int palette;
                     if (toggleA) {
                        int index;
                        int end;
                        if (variant == 0) {
                           index = 6;
                           end = 12;
                        } else {
                           end = 6;
                           index = 0;
                        }
                        while (true) {
                           if (index >= end) {
                              palette = skin;
                              break;
                           }
                           int from = outfitSwaps[index][0];
                           palette = outfitSwaps[index][1];
                           if (from == skin) {
                              break;
                           }
                           index++;
                        }
                     } else {
                        palette = toggleB ? variant == 0 ? 26 : 25 : skin;
                     }
                     view.source.setPalette(palette);
                     view.setOrigin(screenX, screenY);
                     view.source.animBounds(rectScratch, view.sequence, view.frame, screenX, screenY);
                     rectScratch[3]--;
                     occluded = false;
                     GameScreen.markTileDirty(rectScratch, false);
                     view.paint();
                     if (!occluded) {
                        drawShadow();
                        rectScratch[3] += 16;
                     }
                     boolean overlapBelow = GameScreen.markTileDirty(rectScratch, false);
                     if (GameScreen.markTileDirty(rectScratch, true) || overlapBelow) {
                        rectScratch[0] -= 21;
                        rectScratch[1] -= 21;
                        rectScratch[2] += 21;
                        rectScratch[3] += 21;
                     }
                     if (GameScreen.dirtyRects) {
                        addSpriteRect(rectScratch);
                     }
                  }
                  break;
               case 16:
                  if (GameScreen.dirtyRects && state[6] == 0) {
                     if ((updateFlags & 4) != 0) {
                        view.source.setPalette(0);
                        MediaLayerPlayer.drawSprites(view.source, state[0], GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY) - state[4]);
                     } else {
                        view.source.frameBounds(rectScratch, state[0], screenX, screenY - state[4]);
                        rectScratch[0]--;
                        for (int i = 0; i < spriteRectCount; i++) {
                           if (GameCanvas.rectsIntersect(spriteRects[i], rectScratch)) {
                              GameCanvas.graphics.setClip(spriteRects[i][0], spriteRects[i][1], spriteRects[i][2] - spriteRects[i][0],
                                    spriteRects[i][3] - spriteRects[i][1]);
                              view.source.setPalette(1);
                              view.source.drawFrame(GameCanvas.graphics, state[0], screenX, screenY - state[4], 0);
                              GameCanvas.graphics.setClip(0, 0, 240, 320);
                           }
                        }
                     }
                  } else if (view != null) {
                     view.source.setPalette(0);
                     view.source.drawFrame(GameCanvas.graphics, state[0], screenX, screenY - state[4], 0);
                  }
                  if (GameScreen.dirtyRects && state[6] == 1) {
                     view.source.frameBounds(rectScratch, state[0], screenX, screenY);
                     addSpriteRect(rectScratch);
                  }
                  break;
               case 17:
                  if (state[1] != 0 && state[1] != 10000) {
                     Actor zone = findActorById(state[1]);
                     if (zone != null && zone.type == 52) {
                        if (GameScreen.carLogic.worldX >= zone.worldX && GameScreen.carLogic.worldX <= zone.worldX + GameCanvas.toFixed(zone.state[0])
                              && GameScreen.carLogic.worldY >= zone.worldY) {
                           int playerY = GameScreen.carLogic.worldY;
                           int zoneTop = zone.worldY;
                           if (playerY <= GameCanvas.toFixed(zone.state[1]) + zoneTop) {
                              outsideZone = false;
                           }
                        }
                     } else {
                        outsideZone = false;
                     }
                     if (outsideZone) {
                        break;
                     }
                  }
                  if (view != null) {
                     view.source.setPalette(0);
                     view.setOrigin(screenX, screenY - state[4]);
                     view.paint();
                  }
                  break;
               case 18:
                  if (!GameScreen.hideOverlays && view != null && GameScreen.hintLevel > 1) {
                     if ((screenX - GameScreen.carLogic.screenX < 0 ? -(screenX - GameScreen.carLogic.screenX) : screenX - GameScreen.carLogic.screenX) < 40
                           && (screenY - GameScreen.carLogic.screenY < 0 ? -(screenY - GameScreen.carLogic.screenY) : screenY - GameScreen.carLogic.screenY) < 40) {
                        int level = GameCanvas.fromFixed(GameCanvas.ratio(shakeTimer, 150) * 200) + 55;
                        GameCanvas.beginEffect(10);
                        GameCanvas.setEffectParam(10, 1, level);
                     }
                     view.paint();
                     GameCanvas.endEffect();
                  }
                  break;
               case 22:
                  if (view != null) {
                     view.source.drawFrame(GameCanvas.graphics, state[0], screenX, screenY, 0);
                  }
                  break;
               case 24:
                  if (state[0] == 0 && (GameScreen.screenState != 22 || this != GameScreen.opponentObj
                        || GameScreen.phase3 != 4 && (GameScreen.phase3 != 3 || !GameScreen.itemVisible)) && view != null) {
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  break;
               case 25:
                  if (view != null) {
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  break;
               case 26:
                  if (view != null) {
                     view.setOrigin(screenX, screenY - state[5]);
                     view.paint();
                     if (GameScreen.dirtyRects) {
                        view.source.animBounds(rectScratch, view.sequence, view.frame, screenX, screenY);
                        addSpriteRect(rectScratch);
                     }
                  }
                  break;
               case 27:
                  if (state[0] == 0) {
                     GameCanvas.setColor(16777215);
                     GameCanvas.fillRect(screenX, screenY, 1, 1);
                     break;
                  }
                  if (state[0] == 1) {
                     GameCanvas.setColor(16777215);
                     GameCanvas.fillRect(screenX - 1, screenY - 1, 2, 2);
                     break;
                  }
                  if (state[0] == 2) {
                     GameCanvas.setColor(16777215);
                     GameCanvas.fillRect(screenX - 2, screenY - 2, 4, 4);
                  }
                  break;
               case 51:
                  if (state[0] == 1) {
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  break;
               case 100:
                  if (view != null) {
                     view.setOrigin(screenX, screenY);
                     int palette = view.getPalette();
                     if (id != -101 && id != -102 && id != -103) {
                        view.source.setPalette(paletteIndex);
                        if (state[9] == 0 && state[10] >= 0) {
                           view.source.blendPalette(alpha, paletteIndex, -1, paletteIndex + 4, true);
                           view.source.setPalette(paletteIndex + 4);
                        }
                     } else if (id == -102) {
                        if (state[9] == 0 && state[10] >= 0) {
                           if (GameScreen.flashPhaseA == 1) {
                              view.setPalette(7);
                           } else if (GameScreen.flashPhaseA == 2) {
                              view.setPalette(1);
                           } else if (GameScreen.flashPhaseA == 3) {
                              view.setPalette(4);
                           }
                           GameScreen.flashPhaseA = (GameScreen.flashPhaseA + 1) % 4;
                        }
                     } else if (id == -101) {
                        if (GameScreen.flashing) {
                           if (GameScreen.flashPhaseB == 1) {
                              view.setPalette(7);
                           } else if (GameScreen.flashPhaseB == 2) {
                              view.setPalette(1);
                           } else if (GameScreen.flashPhaseB == 3) {
                              view.setPalette(4);
                           }
                           GameScreen.flashPhaseB = (GameScreen.flashPhaseB + 1) % 4;
                        } else if (GameScreen.blinkCount > 0 && (System.currentTimeMillis() & 0x100L) != 0L) {
                           break;
                        }
                     }
                     view.paint();
                     view.setPalette(palette);
                  }
                  break;
               case 101:
                  if (view != null) {
                     if (id != -101 && id != -102) {
                        view.source.setPalette(paletteIndex);
                     }
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  break;
               case 102:
                  if (state[0] == 0) {
                     GameCanvas.drawStreak(screenX, screenY, 1, 6, 8421504, 1051441, 16);
                     break;
                  }
                  if (state[0] == 1) {
                     GameCanvas.drawStreak(screenX, screenY, 2, 8, 12632256, 1051441, 16);
                  }
                  break;
               case 200:
                  if (view != null) {
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  break;
               case 201:
                  if (state[10] == 0) {
                     int level = GameCanvas.fromFixed(GameCanvas.ratio(800 - state[6], 800) * 255);
                     GameCanvas.beginEffect(10);
                     GameCanvas.setEffectParam(10, 1, level);
                  } else {
                     int top = GameCanvas.fromFixed(GameScreen.carLogic.worldY - GameCanvas.toFixed(-310)) - MediaLayerPlayer.getOffsetY() - 80;
                     int shadowY = top + GameCanvas.fromFixed((GameScreen.carLogic.screenY + state[5] - top) * state[8]);
                     GameScreen.sprites[10].drawFrame(GameCanvas.graphics, 1, screenX, shadowY, 0);
                  }
                  if (view != null) {
                     view.setOrigin(screenX, screenY);
                     view.paint();
                  }
                  GameCanvas.endEffect();
                  break;
               default:
                  break;
            }
         }
      }
   }

   final void computeScreenPos() {
      if (type != 27 && type != 100 && type != 101 && type != 102) {
         if (type == 201) {
            screenX = GameCanvas.fromFixed(state[0]) - MediaLayerPlayer.getOffsetX();
            screenY = GameCanvas.fromFixed(state[1]) - MediaLayerPlayer.getOffsetY();
         } else {
            screenX = GameCanvas.fromFixed(worldX) - MediaLayerPlayer.getOffsetX();
            screenY = GameCanvas.fromFixed(worldY) - MediaLayerPlayer.getOffsetY();
         }
      } else {
         screenX = GameCanvas.fromFixed(worldX);
         screenY = GameCanvas.fromFixed(worldY);
      }
   }

   public final int getFacingValue() {
      return type == 15 ? state[3] : state[3];
   }

   public final void followCamera() {
      int layer = 0;
      if (!cameraFrozen) {
         if (targetActor != null) {
            if (GameScreen.screenState == 2) {
               if (!GameScreen.freeCamera && targetActor.id == -1) {
                  worldX = targetActor.worldX - GameCanvas.toFixed(120);
                  worldY = targetActor.worldY - GameCanvas.toFixed(160);
               } else {
                  worldX = targetActor.worldX - GameCanvas.toFixed(120);
                  worldY = targetActor.worldY - GameCanvas.toFixed(160);
                  if (targetActor.id == GameScreen.carLogic.id) {
                     worldY -= GameCanvas.toFixed(40);
                  }
               }
               if (worldX >= 0 && worldY >= 0) {
                  for (; layer < GameScreen.layerKinds[GameScreen.chapter]; layer++) {
                     if (!GameScreen.layersLocked) {
                        MediaLayerPlayer.setOffset(layer, GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
                     }
                  }
               }
               return;
            }
            int previousX = GameCanvas.fromFixed(worldX) + (cameraOffsetX + biasX);
            int previousY = GameCanvas.fromFixed(worldY) + (cameraOffsetY + biasY);
            worldX = targetActor.worldX - GameCanvas.toFixed(120);
            worldY = targetActor.worldY - GameCanvas.toFixed(160);
            if (targetActor == GameScreen.carLogic) {
               worldY -= GameCanvas.toFixed(40);
            }
            worldX -= GameCanvas.toFixed(biasX);
            worldY -= GameCanvas.toFixed(biasY);
            clampCamera();
            worldX += GameCanvas.toFixed(biasX);
            worldY += GameCanvas.toFixed(biasY);
            int delta = GameCanvas.frameDelta;
            int stepY;
            int stepX;
            switch (cameraMode) {
               case 0: {
                  cameraOffsetX = GameCanvas.fromFixed(worldX) - previousX + cameraOffsetX;
                  cameraOffsetY += GameCanvas.fromFixed(worldY) - previousY;
                  if (cameraTimer >= 0 && cameraTimer < 0) {
                     int span;
                     if (0 - cameraTimer > 0) {
                        span = 0 - cameraTimer;
                     } else {
                        span = 1;
                     }
                     stepX = GameCanvas.stepSize(0 - GameCanvas.fromFixed(worldX) + biasX) * delta / span;
                     stepY = GameCanvas.stepSize(0 - GameCanvas.fromFixed(worldY) + biasY) * delta / span;
                  } else {
                     stepX = GameCanvas.stepSize(cameraOffsetX);
                     stepY = GameCanvas.stepSize(cameraOffsetY);
                  }
                  cameraTimer = delta + cameraTimer;
                  if (cameraOffsetX == 0 && cameraOffsetY == 0 || cameraTimer >= 0) {
                     cameraMode = 1;
                  }
                  break;
               }
               case 1:
                  stepX = delta * 5 / 70;
                  stepY = delta * 6 / 70;
                  break;
               default:
                  stepY = 0;
                  stepX = 0;
                  break;
            }
            if (cameraOffsetY > 0) {
               cameraOffsetY = cameraOffsetY - stepY > 0 ? cameraOffsetY - stepY : 0;
            }
            if (cameraOffsetY < 0) {
               cameraOffsetY = cameraOffsetY + stepY < 0 ? stepY + cameraOffsetY : 0;
            }
            if (cameraOffsetX > 0) {
               cameraOffsetX = cameraOffsetX - stepX > 0 ? cameraOffsetX - stepX : 0;
            }
            if (cameraOffsetX < 0) {
               cameraOffsetX = cameraOffsetX + stepX < 0 ? cameraOffsetX + stepX : 0;
            }
            worldX -= GameCanvas.toFixed(cameraOffsetX + biasX);
            worldY -= GameCanvas.toFixed(cameraOffsetY + biasY);
            if (GameScreen.shakeFrames > 0) {
               GameScreen.shakeFrames--;
               GameScreen.shakeX = GameCanvas.toFixed(GameCanvas.randomRange(0, GameScreen.shakeAmplitude << 1) - GameScreen.shakeAmplitude);
               GameScreen.shakeY = GameCanvas.toFixed(GameCanvas.randomRange(0, GameScreen.shakeAmplitude << 1) - GameScreen.shakeAmplitude);
            } else {
               GameScreen.shakeX = 0;
               GameScreen.shakeY = 0;
            }
            worldX += GameScreen.shakeX;
            worldY += GameScreen.shakeY;
            if (cameraMode == 1) {
               clampCamera();
            }
            if (worldX < 0) {
               worldX = 0;
            }
            if (worldX + GameCanvas.toFixed(240) > GameCanvas.toFixed(MediaLayerPlayer.getPixelWidth())) {
               worldX = GameCanvas.toFixed(MediaLayerPlayer.getPixelWidth() - 240);
            }
            if (worldY < 0) {
               worldY = 0;
            }
            if (worldY + GameCanvas.toFixed(320) > GameCanvas.toFixed(MediaLayerPlayer.getPixelHeight())) {
               worldY = GameCanvas.toFixed(MediaLayerPlayer.getPixelHeight() - 320);
            }
         }
         for (; layer < GameScreen.layerKinds[GameScreen.chapter]; layer++) {
            try {
               if (!GameScreen.layersLocked) {
                  MediaLayerPlayer.setOffset(layer, GameCanvas.fromFixed(worldX), GameCanvas.fromFixed(worldY));
               }
            } catch (Exception error) {
               GameScreen.errorLog = GameScreen.errorLog + " " + error;
            }
         }
      }
   }

   public final void showReply() {
      int index = 1;
      int choice = 0;
      if (state[0] != 0) {
         int answer;
         switch (state[0]) {
            case 0:
               answer = GameCanvas.randomRange(0, 100);
               break;
            case 1:
               answer = GameScreen.playerChoice;
               break;
            case 2:
               answer = variant;
               break;
            case 3:
               answer = GameScreen.answers[0];
               break;
            case 4:
               answer = GameScreen.answers[1];
               break;
            case 5:
               answer = GameScreen.answers[2];
               break;
            case 6:
               answer = GameScreen.answers[3];
               break;
            case 7:
               answer = GameScreen.answers[4];
               break;
            case 8:
               answer = GameScreen.answers[5];
               break;
            case 9:
               answer = GameScreen.answers[6];
               break;
            case 10:
               answer = 0;
               break;
            case 11:
               answer = GameScreen.answers[7];
               break;
            case 12:
               answer = GameScreen.answers[8];
               break;
            case 13:
               answer = GameScreen.answers[9];
               break;
            case 14:
               answer = GameScreen.answers[10];
               break;
            case 15:
               answer = GameScreen.answers[11];
               break;
            case 16:
               answer = GameScreen.answers[12];
               break;
            case 17:
               answer = GameScreen.answers[13];
               break;
            case 18:
               answer = GameScreen.answers[14];
               break;
            case 19:
               answer = GameScreen.chapterId - 11 + 1;
               break;
            case 20:
               answer = 0;
               break;
            case 21:
               answer = GameScreen.answers[15];
               break;
            case 22:
               answer = GameScreen.answers[16];
               break;
            default:
               answer = 0;
               break;
         }
         // fall back to the nearest lower answer that has a reply
         while (answer >= 0) {
            if (state[answer + 1] == 0) {
               answer--;
               continue;
            }
            if (GameScreen.chapterId != 15 || id != 675 || !GameScreen.cutsceneActive) {
               choice = answer;
            }
            choice++;
            GameScreen.drawPanel(116, state[choice], -1, -1, -1);
            return;
         }
         return;
      }
      int count = 0;
      for (; index < 13 && state[index] != 0; index++) {
         count++;
      }
      int pick = GameCanvas.randomRange(0, count);
      if (GameScreen.activeLogic != null && GameScreen.activeLogic.type == 4) {
         pick = GameScreen.activeLogic.id % count;
      }
      pick++;
      GameScreen.drawPanel(116, state[pick], -1, -1, -1);
   }

   public final void startChase() {
      GameScreen.dispatchAction(16);
      state[5] = 1;
      view.play(state[0], 1);
      GameScreen.registerTrigger(this);
   }

   public final void startFlee() {
      state[5] = 2;
      view.play(state[1], 1);
   }

   public final boolean overlaps(Actor other) {
      boolean hit;
      if (view != null && other.view != null) {
         int x = view.originX;
         int y = view.originY;
         int anim = view.sequence;
         int frame = view.frame;
         int frameId = view.source.getFrameIndex(anim, frame);
         int halfWidth = view.source.getFrameWidth(frameId) >> 1;
         int halfHeight = view.source.getFrameHeight(frameId) >> 1;
         int otherX = other.view.originX;
         int otherY = other.view.originY;
         int otherAnim = other.view.sequence;
         int otherFrame = other.view.frame;
         int otherFrameId = other.view.source.getFrameIndex(otherAnim, otherFrame);
         int otherHalfWidth = other.view.source.getFrameWidth(otherFrameId) >> 1;
         int otherHalfHeight = other.view.source.getFrameHeight(otherFrameId) >> 1;
         hit = GameCanvas.boxesIntersect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight,
               otherX - otherHalfWidth, otherY - otherHalfHeight, otherX + otherHalfWidth, otherY + otherHalfHeight);
      } else {
         hit = false;
      }
      return hit;
   }

   final void handleCommand(int command, int depth) {
      switch (command) {
         case 20:
            hidden = false;
            break;
         case 21:
            hidden = true;
            GameScreen.registerTrigger(this);
            break;
         case 24:
            type = -1;
            break;
         case 25:
            hitPoints = depth;
            updateFlags |= 1;
            break;
         default:
            break;
      }
   }

   // Reset by the host after a destroy; nothing else reads them.
   static Object spriteList, visibleFlags, linkedNodes, cachedImage, bufferPool, overlayImage,
         pathNodes, animData, frameCache, frameImages, eventBuffer, nameText, pathX, pathY;
   static int prevState, nextState, stateTimer, frame, frameTimer, animCount, animSpeed, eventCount,
         posX, speed, velocityX, velocityY, targetX, targetY, direction, facing, layer, maxLayer, w, x,
         y, pathIndex, pathStep, opacity, emotion, points, bonusPoints, penalty, timer, tick, mood;
   static boolean animLooping, animDone, actorsLoaded, moving, visible, selected, talking,
         pathActive, pathLoop, dirty;
   static int[][] animSequences, animPairs, eventQueue, frameMapping;
   static Actor[] actors;
   static int[] attachmentIds, levelThresholds, stats, statDeltas;
}
