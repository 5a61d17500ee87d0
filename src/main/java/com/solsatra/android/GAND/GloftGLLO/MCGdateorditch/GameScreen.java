package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import app.ui.ClassicControlManager;
import app.ui.GameScene;
import app.ui.Graphics;
import app.ui.Image;
import app.ui.Pack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * The game's main class: its static state, the loop that loads the room, then updates and draws
 * it into a 240x320 screen image, the dialogue box, the pad's keys, the data packs under the
 * assets' MCGdateorditch folder, and the helpers that GameActor and the dialogue engine call.
 */
class GameScreen implements Runnable {

    /**
     * Below 0 until GloftDoD2's first setup has run, and again after onDestroy.
     */
    static int errorCode = -1;
    static int flagCount;
    static byte[] configBytes;
    static byte[] slotValues;
    static Random random;
    /**
     * The game's view (an app.ui.GameScene that shows the screen image and takes the pad's keys);
     * non-null means the screen is handed to ClassicControlManager as the pending runnable.
     */
    static Object host;
    static int screenWidth;
    static int screenHeight;
    static Graphics graphics;

    /** Milliseconds since the last frame. Bit 0 of updateFlags means the world is active. */
    static int frameDelta, updateFlags;
    static int scriptCount, focusedActorId, lastItemId, revealedMask, blockTimer;
    static int shakeRange, shakeTimer, shakeX, shakeY;
    /** -1 means no hotspot is selected. */
    static int selectedHotspot = -1;
    static boolean autoWalk, scriptBlocked, itemCollected, blockFlag, altIdRange;
    static GameActor[] specialActors;
    static short[][] wallPolygons;
    static int wallPolygonCount;
    static String[] pathNames;
    static int[] pathCounts;

    /** Angles run from 0 to angleFull, a full turn of 360. */
    static int angleBase, angleQuarter = 90, angleHalf = 180, angleFull = 360;

    // GloftDoD2 restores the fields below to these start values after a destroy.
    static int actionCooldown, alternateTable, baseSeed, blockCount, cueValue, currentState,
            fadeTimer, flashCount, flashTimer, gameMode, gridY, menuState, pauseTarget,
            scrollOffset, scrollOffset2, selectedIndex, selectedOffset, tempBufferCount;
    static boolean busy, flashOn, paused, pendingAction;
    /** The room the player is in, an index of spriteList; -1 none. */
    static int hoveredIndex = -1;
    static Object activeObject;
    static String currentText;
    /** The text table, a line an id. */
    static String[] messageText;
    /** The text ids of the choices shown, or null. */
    static int[] optionIds;
    static Sprite body, iconSetB;
    /** The HUD sheet: the meter's arrows (menuItems 4 and 5) and the cues 21 to 24 of pauseTarget. */
    static Sprite hudSprite;
    static Widget[] menuItems;
    static GameActor[] spriteList;
    static int[][] cueMap;
    static short[][] tempBuffers;
    static GameActor bossObject;
    static Sprite[] sprites;

    /** The folder of this game's data under the app's assets. */
    static final String DATA = "MCGdateorditch";
    static Context context;
    /** The running instance; a loop of another instance ends. */
    private static GameScreen current;
    static Pack data;
    /** The 240x320 back buffer the frames are drawn in. */
    static Image screen;
    private static DiaCommandScript dialogue;
    /** The camera actor (type 13) and the triggers (types 53, 54, 55) of the room. */
    static GameActor camera;
    private static GameActor[] triggers;
    /** Game keys 1..19 by bit: held, pressed since the frame began, and pressed for this frame. */
    private static int keysHeld, keysPressed, framePressed;

    GameScreen(Context host, ClassicControlManager controls) {
        context = host;
        current = this;
        GameScreen.host = new GameScene() {
            private final Rect bounds = new Rect();

            /** The screen image scaled to the view. */
            @Override
            protected void onDraw(Canvas canvas) {
                if (screen != null) {
                    this.bounds.set(0, 0, this.getWidth(), this.getHeight());
                    synchronized (screen) {
                        canvas.drawBitmap(screen.bitmap, null, this.bounds, null);
                    }
                }
            }

            @Override
            public boolean onKeyEvent(KeyEvent event) {
                keyEvent(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN);
                return true;
            }
        };
        controls.setGameView((GameScene) GameScreen.host);
    }

    /** Loads the room, then updates and draws a frame every 50 ms while not paused. */
    @Override
    public void run() {
        loadLevel();
        long last = System.currentTimeMillis();
        while (current == this && errorCode >= 0) {
            long now = System.currentTimeMillis();
            if (!paused) {
                frameDelta = (int) Math.min(now - last, 100);
                synchronized (screen) {
                    update();
                    paint();
                }
                ((GameScene) host).postInvalidate();
            }
            last = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void resumeGame() {
        paused = false;
    }

    /** The pause hook: the loop stops updating until resumeGame. */
    static void ensureLoaded() {
        paused = true;
    }

    static Object getStatTable() {
        return messageText;
    }

    /** Drops the text table; it is read again when a line is shown. */
    static void resetCache() {
        messageText = null;
    }

    /**
     * Builds the room from the pack "/ROOM": section 0 the tile layer, 1 the walls (a count byte;
     * per wall a count byte and that many shorts, x and y of each corner in clockwise order), 2
     * the actors (a count byte; per actor a column count byte and that many ints, GameActor's
     * record). Sprites come from "/SPR" (0..19 the world's, 20 the highlight, 21 the marker, 22
     * and 23 the two character sets), "/FX" (effects) and "/CHR" (the characters' image colours),
     * the dialogue from section 0 of "/DIA".
     */
    static void loadLevel() {
        GameActor.clearAllLists(true);
        bossObject = null;
        tempBufferCount = 0;
        screen = Image.createImage(screenWidth, screenHeight);
        graphics = screen.getGraphics();
        GameActor.allocateTables();
        GameActor.resetCandidates();
        GameActor.resetCollected();
        GameActor.resetRotation();
        openResource("/ROOM");
        openSection(0);
        Widget.loadLayer(0);
        openSection(1);
        wallPolygonCount = readByte();
        wallPolygons = new short[wallPolygonCount][];
        cueMap = new int[wallPolygonCount][2];
        for (int i = 0; i < wallPolygonCount; i++) {
            wallPolygons[i] = new short[readByte()];
            for (int j = 0; j < wallPolygons[i].length; j++) {
                wallPolygons[i][j] = (short) readShort();
            }
            cueMap[i][1] = 1;
        }
        openSection(2);
        GameActor[] actors = new GameActor[readByte()];
        int rooms = 0;
        int triggerCount = 0;
        tempBuffers = new short[actors.length][];
        for (int i = 0; i < actors.length; i++) {
            int[] record = new int[readByte()];
            for (int j = 0; j < record.length; j++) {
                record[j] = readInt();
            }
            actors[i] = GameActor.create(record);
            rooms += actors[i].type == 3 ? 1 : 0;
            triggerCount += actors[i].type >= 53 ? 1 : 0;
        }
        GameActor.pickCandidates();
        spriteList = new GameActor[rooms];
        triggers = new GameActor[triggerCount];
        for (int i = actors.length - 1; i >= 0; i--) {
            if (actors[i].type == 3) {
                spriteList[--rooms] = actors[i];
            } else if (actors[i].type >= 53) {
                triggers[--triggerCount] = actors[i];
            } else if (actors[i].type == 13) {
                camera = actors[i];
            }
        }
        openResource("/SPR");
        for (int i = 0; i < 20; i++) {
            GameActor.loadSprite(i);
        }
        sprites = new Sprite[12];
        sprites[5] = createSprite(20, 0, false, false);
        sprites[11] = createSprite(21, 0, false, false);
        iconSetB = createSprite(22, 0, false, false);
        body = createSprite(23, 0, false, false);
        hudSprite = createSprite(24, 0, false, false);
        menuItems = new Widget[6];
        menuItems[4] = new Widget(hudSprite, 12, 10);
        menuItems[5] = new Widget(hudSprite, 228, 10);
        openResource("/FX");
        for (int i = 0; i < 8; i++) {
            if (GameActor.effectUsed[i]) {
                GameActor.loadEffect(i);
            }
        }
        pathNames = new String[] {null, null, null, null, null, null, null, null, "/CHR", "/CHR"};
        pathCounts = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
        for (int i = 8; i < 10; i++) {
            GameActor.ensureUiSprite(i);
            GameActor.reloadSprites(i);
        }
        for (int i = 0; i < triggers.length; i++) {
            GameActor.attachShadow(triggers[i]);
        }
        GameActor.ensureAllSprites();
        dialogue = new DiaCommandScript();
        openResource("/DIA");
        dialogue.load(0);
        closeData();
        hoveredIndex = 0;
        updateFlags = 1;
        currentState = 0;
    }

    /** One frame: the dialogue's keys, the actors, the triggers, the camera and the room. */
    static void update() {
        synchronized (GameScreen.class) {
            framePressed = keysPressed;
            keysPressed = 0;
        }
        if (currentState == 1) {
            if (optionIds != null && (isNegativeFlag(1) || isNegativeFlag(8))) {
                selectedIndex = (selectedIndex + optionIds.length - 1) % optionIds.length;
            } else if (optionIds != null && (isNegativeFlag(2) || isNegativeFlag(14))) {
                selectedIndex = (selectedIndex + 1) % optionIds.length;
            } else if (isNegativeFlag(5) || isNegativeFlag(11)) {
                if (optionIds != null) {
                    dialogue.enterChild(selectedIndex);
                    showLine();
                } else if (dialogue.advance()) {
                    showLine();
                } else {
                    currentState = 0;
                    framePressed = 0;
                }
            }
        }
        GameActor.updateActors();
        for (int i = 0; i < triggers.length; i++) {
            GameActor.updateTrigger(triggers[i]);
        }
        camera.updateMovement();
        for (int i = 0; i < spriteList.length; i++) {
            GameActor room = spriteList[i];
            int x = roundToUnit(bossObject.fixedX - room.fixedX) - room.params[2];
            int y = roundToUnit(bossObject.fixedY - room.fixedY) - room.params[3];
            if (x >= 0 && x < room.params[0] && y >= 0 && y < room.params[1]) {
                hoveredIndex = i;
            }
        }
        // A change of the meter by dialogue command 6 starts its arrow and shows its cue for
        // fadeTimer ms.
        if (fadeTimer == 600) {
            menuItems[pauseTarget > 22 ? 5 : 4].setAnim(pauseTarget > 22 ? 30 : 32, 1);
        }
        fadeTimer = Math.max(fadeTimer - frameDelta, 0);
        menuItems[4].scale(frameDelta);
        menuItems[5].scale(frameDelta);
        GameActor.updateRotation();
    }

    /** Draws the room, the triggers' shadows and the dialogue box into the screen image. */
    static void paint() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GameActor.drawLists();
        for (int i = 0; i < triggers.length; i++) {
            GameActor.updateSwitch(triggers[i]);
        }
        // The date meter, rotation of rotationMax, between its falling and its rising arrow.
        graphics.setColor(0x402030);
        graphics.fillRect(24, 6, 192, 8);
        graphics.setColor(0xE04080);
        graphics.fillRect(24, 6, 192 * GameActor.rotation / GameActor.rotationMax, 8);
        menuItems[4].updateSprite();
        menuItems[5].updateSprite();
        if (fadeTimer > 0) {
            hudSprite.drawFrame(graphics, hudSprite.getFrame(pauseTarget, 0), 120, 20, 0, 0, 0);
        }
        if (currentState == 1) {
            Canvas canvas = new Canvas(screen.bitmap);
            Paint paint = new Paint();
            paint.setColor(0xE0102040);
            canvas.drawRect(4, 200, screenWidth - 4, screenHeight - 4, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(12);
            paint.setAntiAlias(true);
            int y = drawText(canvas, paint, currentText, 216);
            for (int i = 0; optionIds != null && i < optionIds.length; i++) {
                paint.setColor(i == selectedIndex ? 0xFFFFE060 : 0xFFB0B0B0);
                y = drawText(canvas, paint, (i == selectedIndex ? "> " : "  ") + line(optionIds[i]), y + 4);
            }
        }
    }

    /** Word-wrapped lines from y on; returns the y below them. */
    private static int drawText(Canvas canvas, Paint paint, String text, int y) {
        String row = "";
        String[] words = text.split(" ");
        for (int i = 0; i <= words.length; i++) {
            if (i == words.length || paint.measureText(row + " " + words[i]) > screenWidth - 24) {
                canvas.drawText(row, 12, y, paint);
                y += 15;
                row = i < words.length ? words[i] : "";
            } else {
                row = row.length() == 0 ? words[i] : row + " " + words[i];
            }
        }
        return y;
    }

    /** The line of the current dialogue node, and its choices when it offers them. */
    private static void showLine() {
        currentText = line(dialogue.getSlotValue(17, 0));
        optionIds = dialogue.childCount() > 0 ? dialogue.collectChildValues(16) : null;
        selectedIndex = 0;
    }

    /** Line id of the text table, the asset text.txt, one line an id. */
    static String line(int id) {
        if (messageText == null) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        context.getAssets().open(DATA + "/text.txt"), "UTF-8"));
                ArrayList lines = new ArrayList();
                for (String text; (text = in.readLine()) != null; ) {
                    lines.add(text);
                }
                in.close();
                messageText = (String[]) lines.toArray(new String[lines.size()]);
            } catch (IOException e) {
                messageText = new String[0];
            }
        }
        return id >= 0 && id < messageText.length ? messageText[id] : "";
    }

    /**
     * 116 starts the dialogue at link a, or, while one shows, goes on with link a where it ends;
     * 103 starts it at link a facing actor b; 120 sends NPC a along its path actor b, from the
     * first waypoint.
     */
    static void runScriptOp(int op, int a, int b, int c, int d) {
        switch (op) {
            case 103:
                focusedActorId = b;
                startDialogue(a);
                break;
            case 116:
                if (currentState == 1) {
                    dialogue.activeIndex = a;
                    break;
                }
                focusedActorId = GameActor.lastInteractedId;
                startDialogue(a);
                break;
            case 120:
                GameActor npc = GameActor.findById(a);
                GameActor path = GameActor.findById(b);
                if (npc != null && path != null) {
                    npc.params[14] = 0;
                    npc.params[10] = path.params[0];
                    npc.params[11] = path.params[1];
                    npc.setState(1);
                }
                break;
            default:
                break;
        }
    }

    private static void startDialogue(int link) {
        dialogue.seekNode(link);
        if (dialogue.advance()) {
            currentState = 1;
            showLine();
        }
    }

    /** 1 while a dialogue line shows. */
    static int messageCount() {
        return currentState == 1 ? 1 : 0;
    }

    /** The game key for a key code of the pad: digits 0..9 are 6..15, * 16, # 17, soft keys 18 and 19. */
    static int gameKey(int code) {
        switch (code) {
            case 42:
                return 16;
            case 35:
                return 17;
            case -6:
                return 18;
            case -7:
                return 19;
            default:
                return code >= 48 && code <= 57 ? code - 42 : 0;
        }
    }

    static synchronized void keyEvent(int code, boolean down) {
        int bit = 1 << gameKey(code);
        if (down) {
            keysHeld |= bit;
            keysPressed |= bit;
        } else {
            keysHeld &= ~bit;
        }
    }

    static boolean isKeyHeld(int key) {
        return (keysHeld & 1 << key) != 0;
    }

    /** Whether the key went down for this frame; -1 is no key. */
    static boolean isNegativeFlag(int key) {
        return key > 0 && (framePressed & 1 << key) != 0;
    }

    static void openResource(String name) {
        try {
            data = Pack.open(context, DATA + name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void closeData() {
        data = null;
    }

    static void openSection(int id) {
        data.seek(id);
    }

    static int readByte() {
        return data.readByte();
    }

    static int readShort() {
        return data.readShort();
    }

    static int readInt() {
        return data.readInt();
    }

    /** Sprite idx of the open pack. */
    static Sprite createSprite(int idx, int page, boolean unused1, boolean unused2) {
        Sprite sprite = new Sprite();
        sprite.load(imageName(idx));
        sprite.setFrame(page);
        return sprite;
    }

    /** The name of entry idx of the open pack. */
    static String imageName(int idx) {
        return String.valueOf(idx);
    }

    /** An effect follows its character, so it gets the same dimmed page. */
    static void registerEffect(Sprite sprite) {
        sprite.configure(0, 0xFF000000, 204, false, true);
    }

    /** A prop's widget starts the prop's animation. */
    static void registerActor(GameActor actor) {
        actor.spriteWidget.setAnim(actor.animation, -1);
    }

    static void hideObject(int id, int unused) {
        GameActor actor = GameActor.findById(id);
        if (actor != null) {
            actor.inactive = true;
        }
    }

    static void playEffect(int id) {
        Widget.soundCommand(id);
    }

    static void setScroll(int left, int right) {
        scrollOffset = left;
        scrollOffset2 = right;
    }

    static void flushCache(int time) {
        flashTimer = time;
    }

    private static int clipColor;

    static void setClipColor(int argb) {
        clipColor = argb;
    }

    /** Fills the rectangle with setClipColor's ARGB, blended. */
    static void drawTiles(int x, int y, int w, int h) {
        int[] row = new int[w];
        java.util.Arrays.fill(row, clipColor);
        graphics.drawRGB(row, 0, 0, x, y, w, h, true);
    }

    static void setTargetImage(Image image) {
        graphics = image.getGraphics();
    }

    static void flushGraphics(Graphics saved) {
        graphics = saved;
    }

    static void fillRegion(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFF00FF);
        g.fillRect(x, y, w, h);
    }

    static void blitRegion(Graphics g, int x, int y, int w, int h) {
        fillRegion(g, x, y, w, h);
    }

    static void drawImageRegion(Image image, int[] out, int offset, int scan, int x, int y, int w, int h) {
        image.getRGB(out, offset, scan, x, y, w, h);
    }

    static void drawPixels(Graphics g, int[] argb, int offset, int scan, int x, int y, int w, int h,
            boolean alpha, int unused) {
        g.drawRGB(argb, offset, scan, x, y, w, h, alpha);
    }

    static int clipX(Graphics g) {
        return g.getClipX();
    }

    static int clipY(Graphics g) {
        return g.getClipY();
    }

    static int clipW(Graphics g) {
        return g.getClipWidth();
    }

    static int clipH(Graphics g) {
        return g.getClipHeight();
    }

    /** 24.8 fixed point to whole units. */
    static int roundToUnit(int value) {
        return value >> 8;
    }

    /** a / b in 24.8 fixed point; 1 / 3 gives 85. */
    static int divideFixed(int a, int b) {
        return (a << 8) / b;
    }

    static int sqrt(int value) {
        return (int) Math.sqrt(value);
    }

    /** The direction of (dx, dy) in 0..angleFull, 0 along +x and angleQuarter along +y. */
    static int angle(int dx, int dy) {
        int a = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        return a < 0 ? a + angleFull : a;
    }

    /** The cosine times 256. */
    static int cosine(int angle) {
        return (int) Math.round(Math.cos(Math.toRadians(angle)) * 256);
    }

    /** A value in lo..hi-1; lo when the range is empty. */
    static int randomInRange(int lo, int hi) {
        return hi > lo ? lo + random.nextInt(hi - lo) : lo;
    }

    /** Whether two {left, top, right, bottom} rectangles overlap. */
    static boolean intersects(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    // Reset by GloftDoD2 after a destroy; nothing else reads them.
    static int achievementFlags, activeVar, actorFlags, actorGroup, actorType, alertThreshold,
            allowScore, animOffset, animPhase, animState, animVariant, animationStep, bannerId,
            blinkTimer, blockStart, bonus, bonusBase, bonusCap, bonusCount, bonusDelay,
            bonusDuration, bonusIndex, bonusLimit, bonusLimitHigh, bonusLimitLow, bonusPhase,
            bonusStep, bonusTimer, bonusTimer2, bonusTimer3, bonusTimer4, bonusTimer5,
            cameraOffsetX, cameraOffsetY, cameraPhase, cardCount, cardIndex, catchRange, centerX,
            centerY, centerY2, chargeRate, cinOffset, cinPosX, cinPosY, cinTimer, cinematicCount,
            collectedMask, comboA, comboB, comboC, comboTimer, cooldown, cooldownA, countA,
            counterD, cueDelay, cueEnd, cueStart, cueStep, cueTimer, cueTrackId, currentChar,
            currentLabel, currentLevel, currentMap, currentSlot, currentSlot2, cursorIndex,
            cursorState, dataSize, defaultChoice, defaultCommand, defaultHeight, defaultWidth,
            dialogState, difficulty, difficulty2, distance, doneMask, drawCount, drawIndex,
            dynamicCount, elapsedTime, entityCount, entryCount, entryType, extraPw, fadeLevel,
            fadeStep, flagBits, flagCounter, flagR, flagT, focusCol, focusRow, focusX, forcedState,
            forcedTileset, frameCount, frameCounter, frameTicks, gameState, gaugeStep, gaugeY,
            glowCols, glowRows, heatLevel, highlightIndex, hitCount, hudOffset, hudPhase,
            hudStartY, hudTimer, inputLength, itemCount, itemIndex, keyLayout, keyState, labelId,
            laneCount, lastBest, lastEntry, lastHit, lastResult, lastScore, lastSelectedIndex,
            lastTrack, leftAlpha, leftOffsetX, leftOffsetY, levelNumber, lineHeight, listVisible,
            maxSpeed, menuHeight, menuIndex, menuState2, menuWidth, messageArg, meterB, meterDelta,
            meterMax, meterRoll, minDelay, minigameArg1, minigameArg2, minigameArg3, minigameArg4,
            minigameId, moneyTotal, moveDirection, nextEventTimer, nextMode, opsRemaining,
            pageCount, pageIndex, panFrom, panTarget, panX, panelTop, panelX, panelY, parameterA,
            parameterB, pauseTimer, pendingKeyA, pendingMessageId, pendingState, phase, phaseTime,
            portraitFrame, portraitIndex, previousState, progress, resetFlag, retryIndex,
            rightAlpha, rightOffsetX, rightOffsetY, rowStartX, savedBonusCount, savedBonusLimit,
            savedGaugeStep, savedGaugeX, savedGaugeY, savedHudX, savedHudY, savedLaneCount,
            savedMusicA, savedMusicB, savedSound, savedSpawnX, savedSpawnY, savedTimerMs,
            scoreAccumulator, scoreC, scoreGoal, scoreValue, screenY, scriptMode, scriptPos,
            scrollLimit, scrollPos, scrollTarget, scrollTimer, selectedIndex2, selectedLane,
            slotCounter, soundCueA, soundCueB, spareRE, spareRF, spawnInterval, spawnSpeed,
            spawnTimer, stageCount, stateElapsed, stateFlags, stateTicks, stateTimer, staticCount,
            subTimer, targetSpeed, timeLeft, timeLeft2, titleId, totalEntries, totalFrames,
            totalWidth, unlockedMask;
    static boolean actionPressed, active, activeVarFlag, actorToggled, altControl, attackHeld,
            attackQueued, autoFireLatched, backPressed, bgLoaded, bonusMode, bonusMode2, bossAlive,
            bounceEnabled, busyA, cacheEnabled, canAttack, canPause, canResume, cheatEnabled,
            clipEnabled, colorKeyed, compactMode, confirmFlag, cueQueued, cutsceneFlag,
            dataMissing, defaultsApplied, deviceK800, deviceNotTm506, deviceSpecialCase,
            deviceTm506, dialogPending, exitRequested, finished, firstUnlocked, flagOf, flagOg,
            flagOi, flagOj, flagRc, flagSg, flagW, flipped, gameRunning, hardMode, hasChanges,
            hasPendingItem, hasSaveData, hasSound, hiResMode, hintFlag, inCutscene, inCutscene2,
            inMatch, isDanger, isDiving, isJumping, isLeaping, isPlural, isRetreating, needsRedraw,
            needsRedraw2, overflow, pendingCutscene, restoring, spawnPending, stepDone, symbolMode,
            toggleFlag;
    static Object activeIds, activePlayer, activeSlots, activeWidget, actorList, actorParams,
            animSprites, animTable, backgroundImage, backgroundImages, backgroundItem,
            backgroundSprite, backgroundTile, barSprite, blockSizes, bonusCounts, buttonSprite,
            bytecode, callStack, cardSprites, cellValues, codeBuffer, configTable, coordsX,
            coordsY, counterTable, cueList, currentCounts, currentEntity, currentText2,
            currentText3, cursorSprite, enemySprites, entities, entityFlags, entryActors,
            entryCounts, entryFlags, entryFlags2, entryIds2, entryOffsets, entryOffsets2,
            entryRefA, entryRefB, entryRefC, entryRefD, entryRefE, entryTargets, entryTypes,
            entryValues, feedbackText, firstItem, focusActor, foregroundTile, frameSprite,
            gameObjects, glowBitmapA, glowBitmapB, goalSprite, grid, inputText, ints,
            itemIds, itemValues, labelOffsets, laneAlerts, laneCharge, laneFrame, laneRow,
            laneTable, levelData, lock, order, pageName, playerName, playerSprites, scores,
            slotIds, spriteAnimFrames, spriteFrames, spriteIds, spriteTiles, textWidths;
    static int[] cursorHistory, eventList, offsetTable;
    static long elapsedTime2;
    static short[] shortTable;
    static Object actors;
}
