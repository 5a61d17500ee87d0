package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import java.lang.reflect.Array;

/**
 * Screen controller. Every field is static, so all state is shared across the whole program and
 * lives on between screen changes.
 */
public final class GameScreen extends GameCanvas implements GameCallback {
    public static SpriteSheet activeSheet;
    public static Actor activeLogic;
    public static CachingScriptRunner activeScript;
    public static Actor currentSprite;
    public static Actor entityD;
    public static SpriteSheet[] sprites;
    private static Actor[] enemies;
    private static Actor[] hudSprites;
    private static Actor[] bannerSprites;
    private static Actor[] bonusItems;
    public static Actor cursorSprite;
    public static Actor boss;
    public static Actor ballSprite;
    static Actor opponentObj;
    static MediaLayerPlayer backgroundPlayer;
    private static Actor[] cardSprites;
    private static Actor[] auxSprites;
    public static Actor goalSprite;
    public static int originX;
    public static int originY;
    public static int layerDepth;
    public static int tickCounter;
    public static int animTimer;
    public static int selectedIndex2;
    public static int listFirst;
    public static int scrollOffset;
    public static int itemCount;
    public static int visibleRows;
    public static int listLeft;
    public static int phase;
    public static int animFrame2;
    public static int fontStyle;
    public static int menuBase;
    public static int menuEntry;
    public static int menuMax;
    static int groupSize;
    static int firstSlot;
    static int groupAction;
    public static int menuCursor;
    public static int[] menuValues;
    public static int comboCount;
    public static boolean alive;
    static short[] textOffsets;
    public static int hitCountA;
    public static int comboCount2;
    public static int levelNo;
    public static int spawnTimerC;
    public static int cooldown;
    static int cameraFocusX;
    static int cameraFocusY;
    public static boolean overflowing;
    public static boolean levelStarted;
    public static boolean bonusAwarded;
    public static boolean bonusActive2;
    public static boolean bonusRound;
    public static boolean randomMode;
    static boolean actionLocked;
    public static int[] cursorPos;
    static int effectA;
    static int effectB;
    static int effectD;
    static int effectE;
    static int lastDistY;
    static int dragX;
    static int dragY;
    public static int hitCount2;
    public static int hits;
    public static int comboTimer;
    public static int fadeAlpha;
    public static short[] itemWidths;
    public static int bonusStep;
    public static int stageState;
    public static int enemyCount2;
    public static int stageTimer;
    public static int fillColor;
    public static int phase5;
    public static int phaseTime2;
    public static int selectedSlot;
    public static int activeEnemies;
    public static int holdCount;
    public static int laneIndex;
    public static int prevLane;
    public static int aimAngle;
    public static int colorR;
    public static int aimSpeed;
    public static int colorB;
    public static int columnCount;
    public static int linesPerPage;
    public static int menuMode2;
    public static int lastFocusIndex;
    public static int cursorX3;
    public static int barWidth;
    public static int barHeight;
    public static int hintStep;
    public static int promptX;
    public static int promptY;
    public static int currentStage;
    public static boolean hasBonus;
    public static boolean hasSave;
    public static String currentName;
    static int pendingTasks;
    public static int pageCount;
    public static int hitCount3;
    public static int killCount;
    public static int deathCount;
    public static int noneIndex;
    public static int layoutMode;
    public static boolean showBar;
    public static boolean endingDone;
    public static boolean busy;
    public static int maxLevel;
    public static boolean skipRequested;
    public static boolean bonusUnlocked2;
    public static short[] fontWidths;
    public static int menuState;
    public static int iconId;
    public static int lastIconId;
    public static boolean redrawNeeded;
    public static int menuIndex;
    public static int pendingAnim;
    public static int frameDelay;
    public static int finalStage;
    public static boolean sceneRunning;
    public static boolean confirmed;
    public static boolean dirtyFlag3;
    public static int barColor;
    public static int actionTimer;
    public static int fadeLevel;
    private static byte[] collisionMap;
    public static int cooldown2;
    public static String drawText;
    public static int autosaveSlot;
    private static boolean[] visitedFlags;
    /**
     * Allocated in state 25 as cellCount rows of three ints.
     */
    public static int[][] cellGrid;
    public static boolean sceneFinished;
    public static boolean blackFade;
    public static boolean busy2;
    public static int[] stageStepTable = {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};
    private static int[][] difficultyTable;
    private static int[][] frameTableB;
    public static int pendingX;
    public static int pendingY;
    public static boolean pendingFlag;
    public static int[] itemFlags;
    public static int[] itemState;
    public static MediaLayerPlayer[] screens;
    static boolean cinematicLooping;
    /**
     * Particle pool of 50 rows. Per row: 0 type, 1 subtype, 3-4 position, 5-6 previous position,
     * 7-8 velocity, 9 remaining life, 10 gravity, 11-12 target (-1 means none), 13 delay, 14 time
     * accumulator.
     */
    static int[][] animations;
    public static int[][] deck;
    public static int cellCount;
    static CachingScriptRunner[] dialogBoxes;
    static Actor battleTarget;
    static Actor carLogic;
    public static byte[] decodedBytes;
    public static int screenState;
    /**
     * Scratch rectangle that the sprite sheet fills as x, y, width, height.
     */
    public static int[] clipRect;

    /**
     * Tears down the outgoing state first, then sets up the incoming one. screenState is assigned
     * only at the end, so setup code still sees the previous state.
     */
    public static final void setState(int nextState) {
        // Remembers the state being left, unless the next state is 3 or the state is re-entered.
        if (nextState != 3 && screenState != nextState) {
            menuIndex = screenState;
        }
        busy = false;
        switch (screenState) {
            case 0:
                if (nextState == 0) {
                    // Home coordinates are whole pixels, so they are shifted into the fixed-point
                    // world coordinates.
                    carLogic.worldX = Actor.homeX << Config.fixedPointShift;
                    carLogic.worldY = Actor.homeY << Config.fixedPointShift;
                }
                if (autosaveSlot > 0) {
                    phase = 4;
                    animFrame2 = 15;
                    setNextScreen(4);
                }
                break;
            case 2:
            case 3:
                // The scene is closed and records are saved only once no timer, pending task or
                // active entry is left. Otherwise the flags stay as they are.
                if (actionTimer <= 0 &&
                        pendingTasks <= 0 && getActiveCount() == 0) {
                    sceneFinished = true;
                    sceneRunning = false;
                    busy2 = false;
                    bonusUnlocked2 = false;
                    applyOption();
                    saveRecords();
                }
                setPendingTarget(-2, -1, false);
                break;
            case 7:
                barColor = 0;
                showBar = false;
                resetTransition(0);
                menuMode2 = 0;
                if (Actor.score >= Actor.scoreLimit) {
                    currentSprite = null;
                    entityD = null;
                }
                break;
            case 9:
                screens[18] = null;
                screens[19] = null;
                break;
            case 20:
            case 25:
            case 26:
                screens[31] = null;
                deck = (int[][]) null;
                break;
            case 21:
                bonusItems = null;
                bannerSprites = null;
                hudSprites = null;
                boss = null;
                cursorSprite = null;
                ballSprite = null;
                visitedFlags = null;
                enemies = null;
                Actor.unloadResources(4);
                break;
            case 24:
                // All 20 card slots are unlinked without a null check, so each one must be
                // populated while this state runs. Aux slots may be empty.
                for (int idx = 0; idx < 20; idx++) {
                    cardSprites[idx].unlinkFromLayer();
                }
                cardSprites = null;
                for (int idx = 0; idx < 10; idx++) {
                    if (auxSprites[idx] != null) {
                        auxSprites[idx].unlinkFromLayer();
                    }
                }
                auxSprites = null;
                goalSprite.unlinkFromLayer();
                goalSprite = null;
                break;
            default:
                break;
        }
        switch (nextState) {
            case 0:
                setGameState(2);
                busy = false;
                break;
            case 1:
                setPendingTarget(-2, -1, false);
                // screenState still holds the state being left here.
                if (screenState == 2) {
                    confirmed = true;
                } else {
                    confirmed = false;
                }
                if (menuMode2 == 0) {
                    setVisible(24, false);
                    menuMode2 = 3;
                    if (activeLogic.effectView != null) {
                        activeLogic.effectView.setOrigin(-500, -500);
                    }
                }
                if (menuMode2 == 3 && activeLogic != null) {
                    screens[4].play(difficultyTable[menuMode2][activeLogic.getFacingValue()], 1);
                }
                sprites[2].setPalette(0);
                wrapText(sprites[2], currentName, promptY);
                // Any exception from line splitting is swallowed and setup goes on with whatever
                // itemWidths then holds.
                try {
                    GameCanvas.splitLines(SpriteSheet.wrapBuffer, itemWidths, Config.maxLineWidth);
                } catch (Exception e) {
                    new StringBuffer("TextWrap: ").append(e.toString());
                }
                // Rows that fit in 57 pixels. With line height 10 and spacing 2 this is 57 / 12 =
                // 4. The sum must stay at or below 57, or the next line divides by zero.
                linesPerPage = 57 / (sprites[2].getLineHeight() + sprites[2].getLineSpacing());
                // Ceiling division. Nine lines at 4 per page give 8 / 4 + 1 = 3 pages. A count of
                // 0 still gives 1 page, because -1 / 4 truncates to 0.
                pageCount = (itemWidths[0] - 1) / linesPerPage + 1;
                columnCount = 0;
                lastFocusIndex = -1;
                animTimer = 0;
                hintStep = 0;
                barWidth = 0;
                barHeight = 0;
                cursorX3 = 0;
                setGameState(3);
                break;
            case 2:
                setPendingTarget(-2, 5, false);
                setGameState(0);
                break;
            case 7:
                setTickState(1, true);
                menuMode2 = 3;
                screens[4].play(difficultyTable[menuMode2][carLogic.getFacingValue()], 1);
                Actor.resetScore();
                clearQueueSlots();
                barColor = 0;
                (activeScript = dialogBoxes[currentStage]).enterBlock(maxLevel);
                ScriptRunner runner = activeScript;
                int score = Actor.score;
                runner.values[0] = score;
                menuState = 3;
                levelStarted = true;
                bonusAwarded = false;
                hitCount3 = 0;
                killCount = 0;
                deathCount = 0;
                iconId = activeScript.getCachedValue(13, 0);
                noneIndex = activeScript.getCachedValue(1, Actor.defaultId);
                lastIconId = -1;
                currentSprite = carLogic;
                entityD = carLogic;
                int targetId = activeScript.getCachedValue(17, Actor.defaultId);
                // A target id that is negative or 99 leaves carLogic in both roles. An id equal to
                // noneIndex replaces currentSprite. Any other id replaces entityD.
                if (targetId >= 0 && targetId != 99 && targetId != noneIndex) {
                    entityD = Actor.getActorByScriptId(targetId);
                } else if (targetId >= 0 && targetId != 99) {
                    currentSprite = Actor.getActorByScriptId(targetId);
                }
                setGameState(4);
                break;
            case 8:
                layoutTitle(1);
                break;
            case 9:
                setGameState(0);
                setTickState(9, false);
                screens[18] = new MediaLayerPlayer(sprites[17], 120, 160);
                screens[18].play(0, 1);
                screens[19] = new MediaLayerPlayer(Actor.bodySheets[carLogic.animGroup], 120, 160);
                screens[19].play(40, 1);
                break;
            case 20:
                setGameState(0);
                randomMode = false;
                initLevel();
                break;
            case 21:
                setGameState(0);
                initStage();
                break;
            case 22:
                initResources();
                break;
            case 23:
                setGameState(0);
                prepareState23();
                break;
            case 24:
                setGameState(3);
                phase5 = 0;
                phaseTime2 = 0;
                selectedSlot = -1;
                activeEnemies = 0;
                holdCount = 0;
                comboCount = 0;
                aimAngle = 90;
                laneIndex = 0;
                prevLane = 0;
                colorB = frameTableB[laneIndex][0];
                colorR = frameTableB[laneIndex][1];
                aimSpeed = frameTableB[laneIndex][2];
                initSprites();
                hitCount2 = 0;
                hits = 0;
                comboTimer = 0;
                fadeAlpha = 0;
                auxSprites = new Actor[10];
                int[] initArgs = SpriteSheet.allocParams((int[]) null);
                initArgs[0] = 200;
                initArgs[1] = -100;
                initArgs[2] = 0;
                initArgs[3] = 0;
                goalSprite = Actor.createActor(1, initArgs);
                goalSprite.updateLogic();
                bonusStep = 0;
                if (skipRequested) {
                    bonusActive2 = true;
                    break;
                }
                bonusActive2 = false;
                break;
            case 25:
                setGameState(0);
                stageState = 0;
                setGameState(0);
                int[] dims = {cellCount, 3};
                // Same shape as new int[cellCount][3].
                cellGrid = (int[][]) Array.newInstance(int.class, dims);
                stageTimer = 1490;
                cursorPos = new int[2];
                // 0xFFFFFF, with all colour bits set.
                fillColor = 16777215;
                bonusRound = false;
                enemyCount2 = 0;
                comboCount = 0;
                setTickState(6, true);
                break;
            case 26:
                setGameState(0);
                randomMode = true;
                initLevel();
                break;
            case 27:
                pendingAnim = 0;
                tickCounter = 0;
                if (!dirtyFlag3) {
                    hasBonus = true;
                }
                hasSave = false;
                applyOption();
                blackFade = false;
                fadeLevel = -240;
                finalStage = 0;
                carLogic.screenX = 290;
                carLogic.screenY = 290;
                carLogic.view.setOrigin(carLogic.screenX, carLogic.screenY);
                carLogic.view.source.setFrameSet(carLogic.state[1]);
                screens[20].play(63, 1);
                endingDone = false;
                sprites[2].setPalette(0);
                sprites[2].setPalette(0);
                drawText = getString(99);
                // getAppProperty returns null when the descriptor has no MIDlet-Version attribute.
                drawText = formatString(drawText, GameCanvas.midlet.getAppProperty("MIDlet-Version"));
                fontWidths = wrapText(sprites[2], drawText, 220);
                sprites[2].setText(drawText);
                fontStyle = 288;
                setPendingTarget(-1, 5, false);
                resetTransition(0);
                setVisible(0, true);
                break;
            default:
                break;
        }
        // Reset for every transition, including ones that no case handles.
        frameDelay = 0;
        screenState = nextState;
        GameCanvas.refreshScreen();
    }

    // Marks the matching entry and shifts the following entries down by one.
    private static void removeSlot(int slot) {
        boolean removed = false;
        // Reads index k + 1, so both arrays need at least itemCount + 1 entries. If no entry
        // matches, nothing changes.
        for (int k = 0; k < itemCount; k++) {
            if (itemFlags[k] == slot) {
                itemFlags[k] |= 0x80000000;
                removed = true;
            }
            if (removed) {
                itemFlags[k] = itemFlags[k + 1];
                itemState[k] = itemState[k + 1];
            }
        }
        if (removed) {
            itemCount--;
            // Keeps the selection on the last visible row. With visibleRows 5 and selection 7,
            // scrollOffset becomes 3.
            if (selectedIndex2 > itemCount) {
                selectedIndex2 = 0;
            }
            if (selectedIndex2 > visibleRows - 1) {
                scrollOffset = selectedIndex2 - (visibleRows - 1);
            }
        }
    }

    private static void moveCursor(int itemId, int cursorX, int cursorY) {
        // A missing actor makes this a no-op.
        Actor item = Actor.getActor(itemId);
        if (item != null) {
            item.handleEvent(cursorX, cursorY);
        }
    }

    static void setDisplayTarget(int action, int targetId, int posX, int posY) {
        // -2 stands for carLogic's own id.
        int drawId = (targetId == -2) ? carLogic.id : targetId;
        layoutMode = 3;
        promptX = 6;
        promptY = 212;
        overflowing = false;
        drawPanel(103, action, drawId, posX, posY);
    }

    private static void addParticle(int type, int subtype, int x, int y, int velX, int velY, int lifeTicks, int gravity) {
        int slot = -1;
        // Scans all 50 rows and keeps the highest free one. When no row has life left at or below
        // 0, the particle is dropped without notice.
        for (int k = 0; k < 50; k++) {
            if (animations[k][9] <= 0) {
                slot = k;
            }
        }
        if (slot != -1) {
            int[] particle = animations[slot];
            particle[0] = type;
            particle[1] = subtype;
            particle[2] = 0;
            // Position and previous position start equal, so the first step has no stale delta.
            particle[3] = x << Config.fixedPointShift;
            particle[4] = y << Config.fixedPointShift;
            particle[5] = particle[3];
            particle[6] = particle[4];
            // Rates are divided by 1000 to match the per-step multiply by
            // GameConstants.frameDelayMs in updateParticles.
            particle[7] = fpDiv(velX << Config.fixedPointShift, 1000);
            particle[8] = fpDiv(velY << Config.fixedPointShift, 1000);
            particle[9] = lifeTicks;
            particle[10] = fpDiv(gravity << Config.fixedPointShift, 1000);
            // Target and delay both start as -1, so a new particle falls under gravity until a
            // target is set.
            particle[11] = -1;
            particle[12] = -1;
            particle[13] = -1;
            particle[14] = 0;
        }
    }

    private static void placeSprite(int layerId, int actorId, int sourceId, int frameId, boolean isPersistent) {
        Actor sprite = Actor.getActor(layerId);
        if (sprite != null) {
            // Persistent calls only raise the flags and leave the view untouched. Actor types
            // other than 4 and 15 are ignored.
            if (isPersistent) {
                Actor.bodyFlags[sprite.animGroup][actorId] = true;
                if (frameId != -1) {
                    Actor.effectFlags[sourceId][frameId] = true;
                }
            } else if (sprite.type == 4) {
                sprite.state[1] = actorId;
                sprite.effectIndex = sourceId;
                if (frameId >= 0) {
                    sprite.state[4] = frameId;
                    sprite.effectView.setSource(Actor.effectSheets[sourceId]);
                    sprite.effectView.source.setFrameSet(frameId);
                    sprite.effectView.play(0, -1);
                }
            } else {
                if (sprite.type == 15) {
                    sprite.state[1] = actorId;
                    sprite.effectIndex = sourceId;
                    if (Actor.reloadView) {
                        sprite.view.setSource(Actor.bodySheets[sprite.animGroup]);
                        Actor.updateView(sprite.view);
                        Actor.applyState(0, sprite);
                    }
                    // Both view flags are cleared on every type-15 call, whether or not a reload
                    // happened.
                    Actor.viewDirty = false;
                    Actor.reloadView = false;
                    if (frameId >= 0) {
                        sprite.state[4] = frameId;
                        sprite.effectView.setSource(Actor.effectSheets[sourceId]);
                        sprite.effectView.source.setFrameSet(frameId);
                        sprite.effectView.play(0, -1);
                    }
                }
            }
        }
    }

    /**
     * pendingX receives the second argument and pendingY the first.
     */
    private static void setPendingTarget(int offsetX, int offsetY, boolean ignoreChecks) {
        pendingX = offsetY;
        pendingY = offsetX;
        pendingFlag = ignoreChecks;
    }

    // Fills palette 1 with the colour-inverted entries of palette 0.
    private static void clearFont(SpriteSheet fnt) {
        // The palettes are prepared before either one is read.
        fnt.preparePalettes();
        int[] source = (int[]) fnt.getPalette(0);
        int[] target = (int[]) fnt.getPalette(1);
        int len = fnt.paletteLength;
        while (len > 0) {
            len--;
            // XOR with 0xFFFFFF flips only the RGB bits, so the top byte of each entry is kept.
            target[len] = source[len] ^ 16777215;
        }
    }

    static void clearCollisionTile(Actor actor) {
        if (actor == null) {
            return;
        }
        switch (actor.type) {
            case 6:
                actor.view.source.getFrameRect(actor.state[0], clipRect);
                break;
            case 16:
                // A frame with no modules has no rectangle, so nothing is cleared.
                if (actor.view.source.getModuleCount(actor.state[0]) > 0) {
                    actor.view.source.getModuleRect(actor.state[0], clipRect, 0);
                    break;
                }
                return;
            case 17:
            case 25:
                actor.view.source.getModuleRect(actor.view.getFrameIndex(), clipRect, 0);
                break;
            default:
                return;
        }
        int x1 = clipRect[0];
        int y1 = clipRect[1];
        int x2 = clipRect[0] + clipRect[2];
        int y2 = clipRect[1] + clipRect[3];
        // An empty rectangle clears nothing.
        if (clipRect[2] <= 0 || clipRect[3] <= 0) {
            return;
        }
        // World coordinates are fixed point and tiles are 16 pixels. A rectangle from x 92 to 132
        // covers tile columns 5 to 8 inclusive.
        int tx1 = (x1 + GameCanvas.fixedToInt(actor.worldX)) / 16;
        int ty1 = (y1 + GameCanvas.fixedToInt(actor.worldY)) / 16;
        int tx2 = (x2 + GameCanvas.fixedToInt(actor.worldX)) / 16;
        int ty2 = (y2 + GameCanvas.fixedToInt(actor.worldY)) / 16;
        for (int dx = 0; dx < tx2 - tx1 + 1; dx++) {
            for (int dy = 0; dy < ty2 - ty1 + 1; dy++) {
                // Tiles outside the layer grid are skipped.
                if (tx1 + dx >= 0 && ty1 + dy >= 0 && tx1 + dx < MediaLayerPlayer.getTileCols() &&
                        ty1 + dy < MediaLayerPlayer.getTileRows()) {
                    int index = tx1 + dx + MediaLayerPlayer.getTileCols() * (ty1 + dy);
                    // Clears only bit 0x4 of each covered tile and keeps its other bits.
                    collisionMap[index] = (byte) (collisionMap[index] & 0xFFFFFFFB);
                }
            }
        }
    }

    // Splits every byte into its high and low nibble.
    private static void clearBuffer(byte[] src) {
        // Output is twice the input length, high nibble first: 0xA7 becomes 10 then 7.
        decodedBytes = new byte[src.length << 1];
        int dstIdx = 0;
        for (int i = 0; i < src.length; i++) {
            decodedBytes[dstIdx++] = (byte) (src[i] >> 4 & 0xF);
            decodedBytes[dstIdx++] = (byte) (src[i] & 0xF);
        }
    }

    private static void processInputGroup() {
        boolean success = true;
        // Key 18 during a looping cinematic ends the group at once, without running any step.
        if (cinematicLooping && GameCanvas.isKeyPressed(18)) {
            resetGame();
            isFlagSet(groupAction, false);
        } else {
            // A step can set redrawNeeded to suppress the layer-0 update below.
            redrawNeeded = false;
            if (busy) {
                while (true) {
                    boolean allDone = true;
                    for (int i = 0; i < groupSize; i++) {
                        if (!runScriptStep(firstSlot + i)) {
                            allDone = false;
                        }
                    }
                    if (!allDone && busy) {
                        // On screen state 2 the group is rerun within the same call until every
                        // step reports done or busy is cleared.
                        if (busy && screenState == 2 && !allDone) {
                            continue;
                        }
                        break;
                    }
                    success = allDone;
                    break;
                }
            } else {
                for (int i = 0; i < groupSize; i++) {
                    // &= does not short-circuit, so every slot advances even after an earlier one
                    // reports unfinished.
                    success &= runScriptStep(firstSlot + i);
                }
            }
            if (!redrawNeeded) {
                Actor.updateAllLayer0();
            }
            if (success) {
                resetGame();
            }
        }
    }

    private static boolean updateParticles() {
        boolean animStop = false;
        // Returns true while paused or when any particle was live at the start of the call.
        if (GameCanvas.paused) {
            animStop = true;
        } else {
            animStop = false;
            for (int i = 0; i < 50; i++) {
                int[] particle = animations[i];
                if (particle[9] <= 0) {
                    continue;
                }
                // The frame delta is capped at 250 so a long stall cannot queue many catch-up
                // steps.
                if (GameCanvas.frameDelta > 250) {
                    particle[14] += 250;
                } else {
                    particle[14] += GameCanvas.frameDelta;
                }
                // Fixed time step: the accumulator is consumed in chunks of
                // GameConstants.frameDelayMs, and life is counted in the same units.
                while (particle[14] >= GameConstants.frameDelayMs) {
                    particle[14] -= GameConstants.frameDelayMs;
                    if (particle[9] > 0) {
                        particle[9] -= GameConstants.frameDelayMs;
                    }
                    particle[5] = particle[3];
                    particle[6] = particle[4];
                    int dx = particle[11] - particle[3];
                    int dy = particle[12] - particle[4];
                    int dx2 = particle[11] - particle[5];
                    int dy2 = particle[12] - particle[6];
                    // + binds tighter than >>, so the rounding term is added before the
                    // fixed-point shift.
                    long squared = (long) dx * dx + (long) dy * dy + GameCanvas.fixedRound >> Config.fixedPointShift;
                    int dist;
                    // fixed-point square root of the squared distance
                    sqrt: {
                        // 0 and fixed-point 1 are their own square roots and skip the loops.
                        if (squared != 0L && squared != GameCanvas.fixedOne) {
                            // Values too large for the int path use a bit-by-bit root on the long
                            // value.
                            if (squared >= 2147483647L) {
                                int shift = 30 - Config.fixedPointShift;
                                dist = 0;
                                int bit = 1073741824;
                                while (true) {
                                    long trial = (long) (dist + dist + bit) << shift;
                                    if (squared >= trial) {
                                        dist += bit;
                                        squared -= trial;
                                    }
                                    bit >>= 1;
                                    int nextShift = shift - 1;
                                    if (shift < 0) {
                                        break sqrt;
                                    }
                                    shift = nextShift;
                                }
                            }
                            dist = (int) squared;
                            if (dist != 0 && dist != GameCanvas.fixedOne) {
                                int odd;
                                if ((Config.fixedPointShift & 1) == 0) {
                                    odd = 0;
                                } else {
                                    odd = 1;
                                }
                                long rem = dist;
                                long root = 0L;
                                for (long step = 1 << 30 - odd; step >= 256L; step >>= 1) {
                                    long trial = root + step;
                                    if (rem >= trial) {
                                        rem -= trial;
                                        root = trial + step;
                                    }
                                    rem <<= 1;
                                }
                                dist = (int) (root >> 16 - (Config.fixedPointShift >> 1) - odd);
                            }
                        } else {
                            dist = (int) squared;
                        }
                    }
                    if (particle[11] != -1 && particle[13] <= 0) {
                        // A particle within GameConstants.timeoutTicks of its target dies by
                        // taking life -1.
                        if (dist > GameConstants.timeoutTicks) {
                            int ax = fpDiv(dx2 - dx, dx2);
                            if (ax < 0) {
                                ax = -ax;
                            }
                            int dx3 = fpDiv(GameCanvas.fpMul(dx, ax), 1000);
                            int ay = fpDiv(dy2 - dy, dy2);
                            if (ay < 0) {
                                ay = -ay;
                            }
                            int dy3 = fpDiv(GameCanvas.fpMul(dy, ay), 1000);
                            particle[7] = dx3 + particle[7];
                            particle[8] = dy3 + particle[8];
                        } else {
                            particle[9] = -1;
                        }
                    } else {
                        particle[13] -= GameConstants.frameDelayMs;
                        // Once the delay runs out, a targeted particle's velocity is set to one
                        // thousandth of the remaining distance. Untargeted particles get gravity
                        // instead.
                        if (particle[11] != -1 && particle[13] <= 0) {
                            particle[7] = fpDiv(dx2, 1000);
                            particle[8] = fpDiv(dy2, 1000);
                        } else {
                            particle[8] += GameCanvas.fpMul(particle[10], GameConstants.frameDelayMs);
                        }
                    }
                    particle[3] += GameCanvas.fpMul(particle[7], GameConstants.frameDelayMs);
                    particle[4] += GameCanvas.fpMul(particle[8], GameConstants.frameDelayMs);
                }
                animStop = true;
            }
        }
        return animStop;
    }

    private static void tickActionTimer() {
        actionTimer--;
        // The timer is clamped at zero. From then on every call repeats the layer update and,
        // unless actionLocked is set, the switch to state 0.
        if (actionTimer <= 0) {
            actionTimer = 0;
            Actor.updateAllLayer0();
            if (actionTimer <= 0 && !actionLocked) {
                setState(0);
                // A battle target with no target id is aimed at carLogic.
                if (battleTarget.targetActor.id == -1) {
                    battleTarget.setTarget(carLogic);
                }
            }
        }
    }

    /**
     * Runs the camera or hop move in up to five stages, 0 to 4, and returns true when it is
     * finished or skipped.
     */
    private static boolean updateZoomCamera() {
        int midX = cameraFocusX;
        int midY = cameraFocusY;
        // Each stage halves both spans. Stage 0 uses 400 and 2000, stage 2 uses 100 and 500. The
        // ratio stays at 1/5, so effectD is always effectE / 5.
        int div = 400 >> spawnTimerC;
        int maxDiv = 2000 >> spawnTimerC;
        effectD = effectE * div / maxDiv;
        // Linear step from the focus toward the effect point. effectD / div reaches 1 once effectE
        // reaches maxDiv.
        int midX2 = midX + (effectA - midX) * effectD / div;
        int midY2 = midY + (effectB - midY) * effectD / div;
        // + binds before >>, so stage 0 gives 400 >> 1 = 200.
        int midR = 400 >> spawnTimerC + 1;
        lastDistY = midY2;
        if (spawnTimerC < 3) {
            int dh = midR - effectD;
            // Subtracts midR² minus (midR - effectD)², a parabola that peaks when effectD equals
            // midR and is applied only in stages 0 to 2.
            midY2 -= GameCanvas.fixedToInt(midR * midR - (midR - effectD) * dh);
        }
        if (spawnTimerC == 0) {
            if (effectD > 200) {
                alive = true;
            }
            if (effectD > 345) {
                if (comboCount2 == 2) {
                    opponentObj.view.play((opponentObj.state[2] == 14) ? 6 : 4, 1);
                    carLogic.view.play(hitCountA + 0, -1);
                    cameraFocusY = lastDistY;
                    cameraFocusX = midX2;
                    effectB = lastDistY;
                    effectA = midX2;
                } else {
                    carLogic.view.play(hitCountA + 0, -1);
                }
                // Only acts while cooldown has run out, so levelNo gains 3 at most once per
                // cooldown of 2300.
                if (comboCount2 == 2 && cooldown <= 0) {
                    clearQueueSlots();
                    cooldown = 2300;
                    levelNo += 3;
                    setVisible(28, false);
                }
            }
        }
        // Codes 99, 98 and 97 in comboCount2 trigger a single bounce each, and are then replaced
        // by 0 or 1 so they cannot fire again.
        if (spawnTimerC == 0 && effectD > 340 && comboCount2 == 99) {
            int lastZoomX = cameraFocusX;
            int lastZoomY = cameraFocusY;
            cameraFocusX = effectA - (effectA - cameraFocusX >> 3);
            cameraFocusY = effectB - (effectB - cameraFocusY >> 3);
            effectB = lastZoomY + effectB >> 1;
            effectA = lastZoomX + effectA >> 1;
            effectE = maxDiv - effectE + 20;
            comboCount2 = 0;
        } else if (spawnTimerC == 0 && comboCount2 == 98 && (
                opponentObj.worldX < carLogic.worldX && midX2 < opponentObj.screenX - 10 || opponentObj.worldX > carLogic.worldX && midX2 > opponentObj.screenX + 10)) {
            // Mirrors focus and target around the opponent. The recursive call sees comboCount2 as
            // 1, so it recurses only once.
            cameraFocusX = opponentObj.screenX - (cameraFocusX - opponentObj.screenX);
            effectA = opponentObj.screenX - (effectA - opponentObj.screenX);
            comboCount2 = 1;
            effectE -= GameCanvas.frameDelta << 1;
            updateZoomCamera();
            return false;
        } else if (spawnTimerC == 0 && comboCount2 == 97 && (
                opponentObj.worldX < carLogic.worldX && midX2 < opponentObj.screenX - 5 || opponentObj.worldX > carLogic.worldX && midX2 > opponentObj.screenX + 5)) {
            int tmpX = cameraFocusX;
            midY = effectB;
            int tmpX2 = effectA;
            effectB = opponentObj.screenY - (cameraFocusY - opponentObj.screenY);
            cameraFocusY = opponentObj.screenY - (midY - opponentObj.screenY);
            cameraFocusX = tmpX2;
            effectA = tmpX;
            effectE = maxDiv - effectE;
            comboCount2 = 1;
            return false;
        } else {
            dragX = midX2;
            dragY = midY2;
            effectE += GameCanvas.frameDelta;
        }
        // Ending a stage pushes the target out by half of the remaining span and restarts progress
        // from the last drawn point. Stage 4 ending finishes the move.
        if (effectE >= maxDiv) {
            if (spawnTimerC >= 4) {
                return true;
            }
            spawnTimerC++;
            effectB += effectB - cameraFocusY >> 1;
            effectA += effectA - cameraFocusX >> 1;
            cameraFocusX = dragX;
            cameraFocusY = dragY;
            effectD = 0;
            effectE = 0;
        }
        // Keys 11 and 5 skip the rest, but only after the first stage.
        if ((GameCanvas.getLastKey() == 11 || GameCanvas.getLastKey() == 5) && spawnTimerC > 0) {
            cooldown2 = 0;
            return true;
        }
        return false;
    }
}
