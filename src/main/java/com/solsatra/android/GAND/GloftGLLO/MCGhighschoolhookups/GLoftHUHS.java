/*
 * Starts and stops the game through the startGame and stopGame hooks it overrides from BuildInfo,
 * keeping a single static GameScreen loop. stopGame releases GameCanvas resources, drops the loop
 * and sets resetPending. The next startGame then puts many statics of Actor, DiaCondition,
 * CachingScriptRunner and GameScreen back to fixed start values before building a new loop. The
 * first start in a process skips that reset and uses the fields' declared values. After the loop
 * is built, a setup guarded by GameCanvas.initPhase seeds the shared Random, may prepare save
 * buffers, and either queues the loop on ClassicControlManager or runs it on a new thread.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.game.activity.BuildInfo;
import app.ui.ClassicControlManager;
import java.util.Random;

/**
 * Its state is static, so every instance of this class shares it: an instance created after
 * another was stopped still sees the same gameLoop and resetPending. Only startGame, resumeGame
 * and stopGame are overridden here, and nothing in this class calls them itself.
 */
public class GLoftHUHS extends BuildInfo {

    /**
     * Non-null from the moment startGame builds a loop until stopGame clears it. startGame tests
     * this field first, so it alone decides whether a start does anything; a non-null value makes
     * startGame skip both the reset and the setup.
     */
    private static GameScreen gameLoop;
    /**
     * Set by every stopGame call, whether or not a loop existed, and cleared by the next startGame
     * that finds no loop. It starts false, so the first start in a process skips the reset block.
     */
    private static boolean resetPending = false;

    public static boolean debugFlag = false;
    /**
     * Colours read back from an image are the ones drawn (Android's ARGB bitmaps), so Actor needs
     * no colour-key repair.
     */
    public static boolean nativeAlpha = true;

    /**
     * Resets the statics when a stop came before, then builds the loop and runs the one-time
     * GameCanvas setup. All of it is skipped while a loop already exists.
     */
    @Override
    public final void startGame() {
        // A second startGame without a stop in between falls straight through: no reset, no new
        // loop and no setup. The existing GameScreen and any thread running it are left untouched.
        if (gameLoop == null) {
            if (resetPending) {
                // Cleared before the work begins, so each stop leads to at most one reset. If an
                // exception ends the reset early, the catch below absorbs it with the flag already
                // false, so a later start without another stop does not try again.
                resetPending = false;
                // Any Exception thrown while assigning is caught below. Fields assigned before the
                // throw keep their new values, the rest keep the last run's values, and startGame
                // still goes on to construct a GameScreen.
                try {
                    // Dropping these references lets the last run's objects be garbage-collected
                    // once nothing else holds them. Each of these Actor fields then stays null
                    // until other code fills it again, so anything that reads one before that
                    // point gets null.
                    Actor.spriteList = null;
                    Actor.visibleFlags = null;
                    Actor.linkedNodes = null;
                    Actor.cachedImage = null;
                    Actor.bufferPool = null;
                    Actor.overlayImage = null;
                    Actor.pathNodes = null;
                    // prevState, nextState, stateTimer, frame and frameTimer all go to 0 together,
                    // so none of them carries a count from the last run into the next.
                    Actor.prevState = 0;
                    Actor.nextState = 0;
                    Actor.stateTimer = 0;
                    Actor.frame = 0;
                    Actor.frameTimer = 0;
                        Actor.animData = null;
                    Actor.animCount = 0;
                    Actor.animLooping = false;
                    Actor.animSpeed = 0;
                    Actor.animDone = false;
                    Actor.spriteSheets = null;
                    Actor.sheetLoaded = null;
                    Actor.baseSheets = null;
                    Actor.baseSheetUsed = null;
                    Actor.previewSheets = null;
                    Actor.previewSheetUsed = null;
                    Actor.overlaySheets = null;
                    // A new array is built from the literal on each reset, so anything the last
                    // run wrote into the old table's rows is gone. typeTable below gets an
                    // identical literal as its own array: writing into one never changes the
                    // other, and editing either literal here changes only that table.
                    Actor.animSequences = new int[][]{{6, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 20, 21, 43, 44, 45, 46, 47, 48, 48, 50, 51, 52, 53, 56, 57, 58, 59}, {4, 0, 15, 4, 16, 23}, {5, 0, 10, 3}, {15, 17, 38, 4}, {7, 0}, {8, 0, 3, 5, 8}, {11, 0, 1, 2, 3, 6}, {16, 0, 3, 4}, {10, 0, 1, 9}, {12, 1, 2, 3, 4, 5, 12}, {13, 0}, {3, 0, 1, 3, 12, 38, 9, 20, 49, 30, 57, 2, 32, 22, 52, 54, 21, 14, 15, 51, 10, 35, 13}};
                    // A one-row table holding a single pair; previewTypes below is built from the
                    // same literal as a separate array.
                    Actor.animPairs = new int[][]{{6, 7}};
                        Actor.frameCache = null;
                        Actor.frameImages = null;
                    Actor.typeTable = new int[][]{{6, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 20, 21, 43, 44, 45, 46, 47, 48, 48, 50, 51, 52, 53, 56, 57, 58, 59}, {4, 0, 15, 4, 16, 23}, {5, 0, 10, 3}, {15, 17, 38, 4}, {7, 0}, {8, 0, 3, 5, 8}, {11, 0, 1, 2, 3, 6}, {16, 0, 3, 4}, {10, 0, 1, 9}, {12, 1, 2, 3, 4, 5, 12}, {13, 0}, {3, 0, 1, 3, 12, 38, 9, 20, 49, 30, 57, 2, 32, 22, 52, 54, 21, 14, 15, 51, 10, 35, 13}};
                    Actor.previewTypes = new int[][]{{6, 7}};
                    // Five empty slots, each null until other code stores an Actor there;
                    // actorsLoaded is set back to false just after.
                    Actor.actors = new Actor[5];
                    Actor.actorsLoaded = false;
                    // Fresh storage of 500 rows of 4 ints, all 0, with eventCount back at 0, so no
                    // entry queued by the last run is left to be read. eventBuffer is dropped
                    // alongside it.
                    Actor.eventQueue = new int[500][4];
                    Actor.eventCount = 0;
                    Actor.eventBuffer = null;
                    Actor.posX = 0;
                    // One of several non-zero start values: speed 2304 here, maxLayer 6 and
                    // opacity 100 below. These apply only to runs after a stop. The first run in a
                    Actor.layerHeads = new Actor[5];
                    // A new zero-filled table of 500 rectangles with 4 ints each.
                    Actor.spriteRects = new int[500][4];
                    // One of several non-zero start values: facingDirection 2304 here, moveStep 6
                    // and moveScale 100 below. These apply only to runs after a stop. The first run in a
                    // process takes the field declarations instead, so both must match for every
                    // run to start alike.
                    Actor.speed = 2304;
                    // Velocity and target coordinates restart at 0, and the movement and display
                    // flags below go back to false.
                    Actor.velocityX = 0;
                    Actor.velocityY = 0;
                    Actor.targetX = 0;
                    Actor.targetY = 0;
                    Actor.direction = 0;
                    Actor.facing = 0;
                    Actor.moving = false;
                    Actor.visible = false;
                    Actor.selected = false;
                    Actor.talking = false;
                    Actor.facingDirection = 2304;
                    Actor.walking = false;
                    Actor.layer = 0;
                    Actor.maxLayer = 6;
                    Actor.moveStep = 6;
                    // Filled with -1 rather than left at Java's default of 0, so all five entries
                    // start at -1. slotIds below is rebuilt the same way as a separate array.
                    Actor.attachmentIds = new int[]{-1, -1, -1, -1, -1};
                    Actor.w = 0;
                        Actor.nameText = null;
                    Actor.x = 0;
                    Actor.y = 0;
                        // pathX and pathY become null, pathIndex and pathStep go to 0 and both
                        // path flags go false, so the next run starts with no path rather than the
                        // one from the last run.
                        Actor.pathX = null;
                        Actor.pathY = null;
                    Actor.pathIndex = 0;
                    Actor.pathActive = false;
                    Actor.pathLoop = false;
                    Actor.pathStep = 0;
                    Actor.opacity = 100;
                    Actor.emotion = 0;
                    // points, bonusPoints, penalty and scoreDisplay all restart at 0, so a new
                    // run's totals include nothing earned before the stop.
                    Actor.points = 0;
                    Actor.bonusPoints = 0;
                    Actor.penalty = 0;
                    Actor.slotIds = new int[]{-1, -1, -1, -1, -1};
                    Actor.moveScale = 100;
                    Actor.scoreDisplay = 0;
                    // Twenty-one ascending values: 100 to 2000 in steps of 100, then 9999.
                    // rankThresholds below is an identical literal in a separate array, so each
                    // can be changed at run time without touching the other.
                    Actor.levelThresholds = new int[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000, 9999};
                    // Twelve pairs whose first values repeat (0, 12, 13 and 27 each appear twice),
                    // so the rows are not unique by first value. outfitSwaps below is built from
                    // the same literal as its own array.
                    Actor.frameMapping = new int[][]{{0, 41}, {11, 42}, {12, 43}, {13, 44}, {27, 45}, {47, 50}, {0, 45}, {12, 46}, {13, 52}, {14, 53}, {27, 47}, {49, 54}};
                    Actor.timer = 0;
                    Actor.tick = 0;
                    Actor.rankThresholds = new int[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000, 9999};
                    Actor.outfitSwaps = new int[][]{{0, 41}, {11, 42}, {12, 43}, {13, 44}, {27, 45}, {47, 50}, {0, 45}, {12, 46}, {13, 52}, {14, 53}, {27, 47}, {49, 54}};
                    Actor.variant = 0;
                    Actor.mood = 0;
                    // stats and statDeltas are new four-int arrays of zeros, as are rectScratch
                    // and boundsScratch below, so no values from the last run survive in them.
                    Actor.stats = new int[4];
                    Actor.statDeltas = new int[4];
                    Actor.dirty = false;
                    Actor.rectScratch = new int[4];
                    Actor.boundsScratch = new int[4];
                    // The statics GameScreen keeps on Actor start over as declared.
                    Actor.activeTouch = 0;
                    Actor.animFrame = 0;
                    Actor.animState = 0;
                    Actor.comboCount = 0;
                    Actor.cursorX = 0;
                    Actor.cursorY = 0;
                    Actor.defaultId = 0;
                    Actor.firstSlot = 0;
                    Actor.flashTimer = 0;
                    Actor.focusSlot = 0;
                    Actor.groupAction = 0;
                    Actor.groupSize = 0;
                    Actor.hideCount = 0;
                    Actor.homeX = 0;
                    Actor.homeY = 0;
                    Actor.inputMode = 0;
                    Actor.lastSelection = 0;
                    Actor.lastSpeakerId = 0;
                    Actor.menuDepth = 0;
                    Actor.pendingTarget = 0;
                    Actor.phase = 0;
                    Actor.playerGender = 0;
                    Actor.popupTimer = 0;
                    Actor.selectedIndex = 0;
                    Actor.startValue = 0;
                    Actor.targetIndex = 0;
                    Actor.textVariant = 0;
                    Actor.threshold = 0;
                    Actor.waitTimer = 0;
                    Actor.walkStartX = 0;
                    Actor.walkStartY = 0;
                    Actor.currentMode = 0;
                    Actor.previousMode = 0;
                    Actor.bannerPhase = 0;
                    Actor.arrived = false;
                    Actor.attacking = false;
                    Actor.hudRefreshFlag = false;
                    Actor.needsRedraw = false;
                    Actor.popupActive = false;
                    Actor.reloadView = false;
                    Actor.sceneFlag = false;
                    Actor.slidingNext = false;
                    Actor.slidingPrev = false;
                    Actor.viewDirty = false;
                    // min_depth, pairMap and portraits are the last Actor fields dropped; they
                    // stay null until other code sets them.
                    Actor.min_depth = null;
                    Actor.pairMap = null;
                    Actor.portraits = null;
                    // DiaCondition.result and the CachingScriptRunner counters maxSeen, minSeen,
                    // activeId, depth and callCount all go to 0, so maxSeen and minSeen start
                    // equal at 0 rather than at the last run's extremes.
                    DiaCondition.result = 0;
                    CachingScriptRunner.maxSeen = 0;
                    CachingScriptRunner.minSeen = 0;
                    CachingScriptRunner.activeId = 0;
                    CachingScriptRunner.depth = 0;
                    CachingScriptRunner.callCount = 0;
                    // GameScreen statics follow. This is the longest part of the reset. It
                    // finishes before the new GameScreen is constructed below, so the constructor
                    // only ever sees reset values.
                    // The world state Actor keeps on GameScreen starts over as declared.
                    GameScreen.spriteScale = 16;
                    // Several GameScreen fields restart at -1 rather than 0: fallbackZone and
                    // focusLock here, and later pendingX, pendingY, pendingIndex, pendingAction2,
                    // selectedTarget and speakerId. spriteScale just above restarts at 16.
                    GameScreen.fallbackZone = -1;
                    GameScreen.focusLock = -1;
                    GameScreen.blinkCount = 0;
                    GameScreen.flashPhaseA = 0;
                    GameScreen.flashPhaseB = 0;
                    GameScreen.gaugeLevel = 0;
                    GameScreen.gaugeTimer = 0;
                    GameScreen.hintLevel = 0;
                    GameScreen.lockCount = 0;
                    GameScreen.playerChoice = 0;
                    GameScreen.shakeAmplitude = 0;
                    GameScreen.shakeFrames = 0;
                    GameScreen.cutsceneActive = false;
                    GameScreen.dirtyRects = false;
                    GameScreen.flashing = false;
                    GameScreen.followTarget = false;
                    GameScreen.freeCamera = false;
                    GameScreen.gaugeVisible = false;
                    GameScreen.hideOverlays = false;
                    GameScreen.itemVisible = false;
                    GameScreen.layersLocked = false;
                    GameScreen.scoreChanged = false;
                    GameScreen.scoreEnabled = false;
                    GameScreen.scriptedMove = false;
                    GameScreen.menuReset = false;
                    // A new zeroed array of 17 ints replaces whatever the last run stored there.
                    GameScreen.answers = new int[17];
                    GameScreen.musicActor = null;
                    GameScreen.cursorX = 0;
                    GameScreen.gameMode = 0;
                    GameScreen.nextScreen = 0;
                    GameScreen.closing = false;
                    GameScreen.entering = false;
                    GameScreen.animFrame = 0;
                    GameScreen.animState = 0;
                    // Twenty-six entries, each 0, 3 or 6, rebuilt from the literal so changes made
                    // at run time do not carry over.
                    GameScreen.stageStepTable = new int[]{0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};
                    GameScreen.phase = 0;
                    GameScreen.animFrame2 = 0;
                    GameScreen.fontStyle = 0;
                    GameScreen.flashTimer = 0;
                    GameScreen.pendingTransition = false;
                    GameScreen.fadeEnabled = false;
                        GameScreen.tileGrid = null;
                        GameScreen.tileFlags = null;
                    GameScreen.pendingX = -1;
                    GameScreen.pendingY = -1;
                    GameScreen.pendingFlag = false;
                    // A new array of nine zeroed ints.
                    GameScreen.levelStarts = new int[9];
                    // Whether or not itemIds held an array, it ends null; the same holds for each
                    // of the guarded clears that follow.
                    if (GameScreen.itemIds != null) {
                        GameScreen.itemIds = null;
                    }
                    // itemFlags and itemState are rebuilt as separate 30-int arrays of zeros, so
                    // indexes 0 to 29 can be read right after the reset, whereas itemIds just
                    // above is null.
                    GameScreen.itemFlags = new int[30];
                    GameScreen.itemState = new int[30];
                    GameScreen.controlScheme = 0;
                    GameScreen.selectedIndex2 = 0;
                    GameScreen.fixedPointShift = 0;
                    GameScreen.scrollOffset = 0;
                    GameScreen.itemCount = 0;
                    GameScreen.visibleRows = 0;
                    GameScreen.hintStage = 0;
                    GameScreen.menuType = 0;
                    if (GameScreen.activeItem != null) {
                        GameScreen.activeItem = null;
                    }
                    if (GameScreen.characterSheetB != null) {
                        GameScreen.characterSheetB = null;
                    }
                    if (GameScreen.leftIndicator != null) {
                        GameScreen.leftIndicator = null;
                    }
                    if (GameScreen.portraitsB != null) {
                        GameScreen.portraitsB = null;
                    }
                    GameScreen.active = false;
                    if (GameScreen.argValues != null) {
                        GameScreen.argValues = null;
                    }
                    if (GameScreen.entityLists != null) {
                        GameScreen.entityLists = null;
                    }
                    GameScreen.menuHeight = 0;
                    GameScreen.menuWidth = 0;
                    GameScreen.menuDepth = 0;
                    GameScreen.iconSelected = 0;
                    GameScreen.iconHover = 0;
                    GameScreen.iconNormal = 0;
                    GameScreen.active2 = false;
                    GameScreen.backPressed = false;
                    GameScreen.dirtyFlag = false;
                    GameScreen.lastKey = 0;
                    if (GameScreen.titleText != null) {
                        GameScreen.titleText = null;
                    }
                    GameScreen.lastSpriteType = 0;
                    GameScreen.mapIndex = 0;
                    if (GameScreen.stateVars != null) {
                        GameScreen.stateVars = null;
                    }
                    if (GameScreen.tileBuffer != null) {
                        GameScreen.tileBuffer = null;
                    }
                    if (GameScreen.gridTile != null) {
                        GameScreen.gridTile = null;
                    }
                    if (GameScreen.borderTile != null) {
                        GameScreen.borderTile = null;
                    }
                    if (GameScreen.cachedSave != null) {
                        GameScreen.cachedSave = null;
                    }
                    GameScreen.animFrame3 = 0;
                    GameScreen.audioEnabled = false;
                    GameScreen.debugLogging = false;
                    GameScreen.screens = null;
                    GameScreen.fadeTimer = 0;
                    GameScreen.menuMode = 0;
                    GameScreen.idA = 0;
                    GameScreen.pendingValue = 0;
                    GameScreen.flags = 0;
                    GameScreen.bufferHeight = 0;
                    GameScreen.listOffset = 0;
                    GameScreen.listSize = 0;
                    GameScreen.hudRefreshFlag = false;
                    GameScreen.selectedIndex = 0;
                    GameScreen.currentMode = 0;
                    if (GameScreen.crowdEntities != null) {
                        GameScreen.crowdEntities = null;
                    }
                    if (GameScreen.crowdEntitiesB != null) {
                        GameScreen.crowdEntitiesB = null;
                    }
                    if (GameScreen.crowdEntitiesC != null) {
                        GameScreen.crowdEntitiesC = null;
                    }
                    GameScreen.cursorY = 0;
                    GameScreen.cinematicCount = 0;
                    if (GameScreen.cinematicIds != null) {
                        GameScreen.cinematicIds = null;
                    }
                    if (GameScreen.entryFrameCounts != null) {
                        GameScreen.entryFrameCounts = null;
                    }
                    GameScreen.loadPhase = 0;
                    if (GameScreen.frameOffsets != null) {
                        GameScreen.frameOffsets = null;
                    }
                    if (GameScreen.dataBlob != null) {
                        GameScreen.dataBlob = null;
                    }
                    if (GameScreen.cinematicActive != null) {
                        GameScreen.cinematicActive = null;
                    }
                    if (GameScreen.entryKeys != null) {
                        GameScreen.entryKeys = null;
                    }
                    if (GameScreen.entryTypes != null) {
                        GameScreen.entryTypes = null;
                    }
                    if (GameScreen.cinematicFlags != null) {
                        GameScreen.cinematicFlags = null;
                    }
                    if (GameScreen.frameSizes != null) {
                        GameScreen.frameSizes = null;
                    }
                    if (GameScreen.frameDataOffsets != null) {
                        GameScreen.frameDataOffsets = null;
                    }
                    if (GameScreen.frameStarts != null) {
                        GameScreen.frameStarts = null;
                    }
                    if (GameScreen.frameEnds != null) {
                        GameScreen.frameEnds = null;
                    }
                    if (GameScreen.frameSlots != null) {
                        GameScreen.frameSlots = null;
                    }
                    if (GameScreen.activeSprites != null) {
                        GameScreen.activeSprites = null;
                    }
                    if (GameScreen.activeSpriteOwners != null) {
                        GameScreen.activeSpriteOwners = null;
                    }
                    GameScreen.groupSize = 0;
                    GameScreen.firstSlot = 0;
                    GameScreen.cinematicLooping = false;
                    GameScreen.groupAction = 0;
                    GameScreen.tickCounter = 0;
                    if (GameScreen.playerUnit != null) {
                        GameScreen.playerUnit = null;
                    }
                    if (GameScreen.lastSelected != null) {
                        GameScreen.lastSelected = null;
                    }
                    GameScreen.actionCount = 0;
                    if (GameScreen.message != null) {
                        GameScreen.message = null;
                    }
                    GameScreen.animTimer = 0;
                    GameScreen.bannerPhase = 0;
                    GameScreen.bannerTimer = 0;
                    GameScreen.bannerX = 0;
                    GameScreen.bannerStart = 0;
                    GameScreen.paletteIndex = 0;
                    GameScreen.barValue = 0;
                    GameScreen.progressMax = 0;
                    GameScreen.barX = 0;
                    GameScreen.barY = 0;
                    GameScreen.barScale = 0;
                    GameScreen.blinkTimer = 0;
                    GameScreen.cinematicRunning = false;
                    GameScreen.finishing = false;
                    if (GameScreen.backgroundImage != null) {
                        GameScreen.backgroundImage = null;
                    }
                    GameScreen.panelPos = 0;
                    GameScreen.phaseTime = 0;
                    GameScreen.panelSpeed = 0;
                    GameScreen.panelTarget = 0;
                    if (GameScreen.slotTable != null) {
                        GameScreen.slotTable = null;
                    }
                    GameScreen.pendingList = null;
                    GameScreen.activeSlot = 0;
                    GameScreen.minigameArg0 = 0;
                    GameScreen.minigameArg1 = 0;
                    GameScreen.minigameArg2 = 0;
                    GameScreen.collectedMask = 0;
                    GameScreen.comboCount = 0;
                    GameScreen.flagMask = 0;
                    GameScreen.layerActive = 0;
                    GameScreen.moves = 0;
                    GameScreen.pickCount = 0;
                    GameScreen.elapsedMs = 0;
                    GameScreen.gaugeValue = 0;
                    GameScreen.phase2 = 0;
                    GameScreen.scoreValue = 0;
                    GameScreen.pickA = 0;
                    GameScreen.pickB = 0;
                    GameScreen.pickType = 0;
                    GameScreen.selectedSub = 0;
                    GameScreen.selectedPage = 0;
                    GameScreen.levelIndex = 0;
                    GameScreen.bonusCount = 0;
                    GameScreen.listCount = 0;
                    GameScreen.magicSeed = 0;
                    GameScreen.choice = 0;
                    if (GameScreen.label != null) {
                        GameScreen.label = null;
                    }
                    if (GameScreen.rankText != null) {
                        GameScreen.rankText = null;
                    }
                    GameScreen.confirmPending = false;
                    GameScreen.bonusActive = false;
                    GameScreen.deck = null;
                    GameScreen.state = 0;
                    GameScreen.lastInput = 0;
                    GameScreen.fireCooldown = 0;
                    GameScreen.shotCooldown = 0;
                    GameScreen.powerLevel = 0;
                    GameScreen.formationIndex = 0;
                    GameScreen.lives = 0;
                    GameScreen.shotCount = 0;
                    GameScreen.bossDelay = 0;
                    GameScreen.enemyCount = 0;
                    GameScreen.shotPending = false;
                        GameScreen.shotImages = null;
                        GameScreen.enemyImages = null;
                        GameScreen.explosionImages = null;
                    GameScreen.retryChosen = false;
                    GameScreen.restarted = false;
                    GameScreen.phase3 = 0;
                    GameScreen.bestTimeMs = 0;
                    GameScreen.hitCountA = 0;
                    GameScreen.hitCountB = 0;
                    GameScreen.hitCountC = 0;
                    GameScreen.hitCountD = 0;
                    GameScreen.hitCountE = 0;
                    GameScreen.hitCountF = 0;
                    GameScreen.bonusStage = false;
                    GameScreen.stageCleared = false;
                    GameScreen.comboCount2 = 0;
                    GameScreen.levelNo = 0;
                    GameScreen.levelFailed = false;
                    GameScreen.spawnTimerB = 0;
                    GameScreen.spawnTimerC = 0;
                    GameScreen.spawnTimerD = 0;
                    GameScreen.cooldown = 0;
                    GameScreen.cameraFocusX = 0;
                    GameScreen.cameraFocusY = 0;
                    GameScreen.clampX = false;
                    GameScreen.clampY = false;
                    GameScreen.effectA = 0;
                    GameScreen.effectB = 0;
                    GameScreen.effectC = 0;
                    GameScreen.effectD = 0;
                    GameScreen.effectE = 0;
                    if (GameScreen.opponentObj != null) {
                        GameScreen.opponentObj = null;
                    }
                    GameScreen.dragX = 0;
                    GameScreen.dragY = 0;
                    if (GameScreen.glowPixels != null) {
                        GameScreen.glowPixels = null;
                    }
                    if (GameScreen.glowImages != null) {
                        GameScreen.glowImages = null;
                    }
                        GameScreen.enemyEntities = null;
                    if (GameScreen.cellStates != null) {
                        GameScreen.cellStates = null;
                    }
                    if (GameScreen.cellCounters != null) {
                        GameScreen.cellCounters = null;
                    }
                    if (GameScreen.trackX != null) {
                        GameScreen.trackX = null;
                    }
                    GameScreen.cycleTimer = 0;
                    GameScreen.lastCell = 0;
                    GameScreen.flashTimer2 = 0;
                    GameScreen.stunTimer = 0;
                    GameScreen.pickedEntry = 0;
                    GameScreen.spawnWait = 0;
                    GameScreen.eventTimer = 0;
                    GameScreen.energy = 0;
                    GameScreen.countdownA = 0;
                    GameScreen.spawnTimer = 0;
                    GameScreen.phase4 = 0;
                    GameScreen.fadeAmount = 0;
                    GameScreen.cursorX2 = 0;
                    GameScreen.cursorY2 = 0;
                    GameScreen.labelX = 0;
                    GameScreen.streakCount = 0;
                    GameScreen.hitCount = 0;
                    GameScreen.bestStreak = 0;
                    GameScreen.scoreTarget = 0;
                    GameScreen.scoreBonus = 0;
                    GameScreen.timeBonus = 0;
                    GameScreen.finalScore = 0;
                    GameScreen.screenShake = false;
                    GameScreen.gameOver = false;
                    GameScreen.whiteFlash = 0;
                    if (GameScreen.recordOffsets != null) {
                        GameScreen.recordOffsets = null;
                    }
                    GameScreen.recordCount = 0;
                    GameScreen.recordsLoaded = false;
                    GameScreen.recordIndex = 0;
                        GameScreen.recordNames = null;
                    GameScreen.puzzleX = 0;
                    GameScreen.puzzleY = 0;
                    GameScreen.puzzleWidth = 0;
                    GameScreen.puzzleHeight = 0;
                    GameScreen.puzzleState = 0;
                    GameScreen.puzzleTimer = 0;
                    GameScreen.puzzleMoves = 0;
                    GameScreen.puzzleScore = 0;
                    GameScreen.tileSize = 0;
                    GameScreen.tileCols = 0;
                    GameScreen.tileRows = 0;
                    GameScreen.emptyCol = 0;
                    GameScreen.emptyRow = 0;
                    GameScreen.swapFrom = 0;
                    GameScreen.swapTo = 0;
                    GameScreen.swapTimer = 0;
                    GameScreen.hintCol = 0;
                    GameScreen.hintRow = 0;
                    GameScreen.hintTimer = 0;
                        GameScreen.stageData = null;
                    GameScreen.stageLoaded = false;
                    GameScreen.stageState = 0;
                    GameScreen.stageTimer = 0;
                    GameScreen.stageScroll = 0;
                    GameScreen.stageCounter = 0;
                    GameScreen.stageDelta = 0;
                    GameScreen.enemyCount2 = 0;
                    GameScreen.stageLimit = 0;
                    // cellCount restarts at 6 while cellGrid below is set to null, so the count is
                    // non-zero before any grid exists.
                    GameScreen.cellCount = 6;
                    if (GameScreen.cellGrid != null) {
                        GameScreen.cellGrid = null;
                    }
                    GameScreen.nextState = 0;
                    if (GameScreen.cursorPos != null) {
                        GameScreen.cursorPos = null;
                    }
                    GameScreen.fillColor = 0;
                    GameScreen.randomMode = false;
                    GameScreen.actionLocked = false;
                    if (GameScreen.dataBytes != null) {
                        GameScreen.dataBytes = null;
                    }
                    if (GameScreen.knownIds != null) {
                        GameScreen.knownIds = null;
                    }
                        GameScreen.keyBuffer = null;
                    // keyFlags is cleared only inside this test: when recordData is already null,
                    // keyFlags keeps whatever array the last run left in it.
                    if (GameScreen.recordData != null) {
                        GameScreen.recordData = null;
                        GameScreen.keyFlags = null;
                    }
                    if (GameScreen.scriptStack != null) {
                        GameScreen.scriptStack = null;
                    }
                    GameScreen.stackTop = 0;
                    GameScreen.queueHead = 0;
                    GameScreen.queueTail = 0;
                    GameScreen.scriptPos = 0;
                    GameScreen.scriptChoice = 0;
                    GameScreen.barWidth = 0;
                    if (GameScreen.pendingSpawns != null) {
                        GameScreen.pendingSpawns = null;
                    }
                    GameScreen.introPlaying = false;
                    GameScreen.introImage = null;
                    GameScreen.introFrames = null;
                    GameScreen.introTimer = 0;
                    GameScreen.introText = null;
                    GameScreen.introLines = null;
                    GameScreen.pendingSpawnIds = null;
                    GameScreen.animations = null;
                    GameScreen.pendingIndex = -1;
                    GameScreen.pickResult = 0;
                    GameScreen.levelInfo = null;
                    GameScreen.currentLevel = 0;
                    GameScreen.lastIdx = 0;
                    GameScreen.randomSeed = 0;
                    GameScreen.cellGrid2 = null;
                    GameScreen.slotGrid = null;
                    GameScreen.elapsedTime = 0;
                    GameScreen.lastRandom = 0;
                    GameScreen.listStart = 0;
                    GameScreen.listEnd = 0;
                    GameScreen.lastIndex = 0;
                    GameScreen.holdTime = 0;
                    GameScreen.holdLimit = 0;
                    GameScreen.stepTimer = 0;
                    GameScreen.sampleRate = 0;
                    GameScreen.pendingMode = 0;
                    GameScreen.blinkTimer2 = 0;
                    GameScreen.slideOffset = 0;
                    GameScreen.slideTime = 0;
                    GameScreen.pressCount = 0;
                    GameScreen.delayTicks = 0;
                    GameScreen.timeoutTicks = 0;
                    GameScreen.tabIndex = 0;
                    GameScreen.frameCount = 0;
                    GameScreen.difficulty = 0;
                    GameScreen.selectedFlag = 0;
                    GameScreen.countA = 0;
                    GameScreen.sizeSum = 0;
                    GameScreen.pickedValue = 0;
                    GameScreen.showAll = false;
                        GameScreen.statusText = null;
                    if (GameScreen.statValues != null) {
                        GameScreen.statValues = null;
                    }
                        GameScreen.npcOn = null;
                    GameScreen.menuOpen = false;
                    GameScreen.paused = false;
                        GameScreen.stateTimers = null;
                    GameScreen.countB = 0;
                    GameScreen.countC = 0;
                    GameScreen.activeCount = 0;
                    GameScreen.blockState = 0;
                    GameScreen.pendingId = 0;
                    GameScreen.layoutIndex = 0;
                    GameScreen.layoutState = 0;
                    GameScreen.lifetimeA = 0;
                    GameScreen.lifetimeB = 0;
                    GameScreen.bannerTimer2 = 0;
                    GameScreen.bannerY = 0;
                    GameScreen.bonusX = 0;
                    GameScreen.autosaveSlot = 0;
                    GameScreen.savedBonus = 0;
                    GameScreen.clearedFlag = false;
                    GameScreen.fadeDone = false;
                    GameScreen.worldDirty = false;
                        GameScreen.slotCategory = null;
                        GameScreen.slotFlags = null;
                        GameScreen.scriptBytes = null;
                        GameScreen.typeTable = null;
                        GameScreen.keyAux = null;
                    if (GameScreen.mainTileset != null) {
                        GameScreen.mainTileset = null;
                    }
                    GameScreen.scrollX = 0;
                    GameScreen.scrollY = 0;
                    GameScreen.armorBits = 0;
                    GameScreen.bonusLevel = 0;
                    GameScreen.lastTick = 0;
                    if (GameScreen.overlayBank != null) {
                        GameScreen.overlayBank = null;
                    }
                    if (GameScreen.dataShorts != null) {
                        GameScreen.dataShorts = null;
                    }
                    GameScreen.eventInProgress = false;
                    GameScreen.flashToggle = false;
                    GameScreen.labelOffset = 0;
                    GameScreen.cooldown2 = 0;
                    // textLimit restarts at 37, one of the few non-zero start values in this
                    // group.
                    GameScreen.textLimit = 37;
                    GameScreen.hintDisabled = false;
                    GameScreen.finalStage = 0;
                    GameScreen.loading = false;
                    GameScreen.fadeLevel = 0;
                    GameScreen.confirmPending2 = false;
                    GameScreen.inputLocked = 0;
                    if (GameScreen.itemData != null) {
                        GameScreen.itemData = null;
                    }
                    GameScreen.redrawNeeded = false;
                    GameScreen.pendingCue = 0;
                    GameScreen.dirtyFlag2 = false;
                    GameScreen.dualLayer = false;
                    // A one-character string rather than null, so scoreText is never null just
                    // after a reset.
                    GameScreen.scoreText = "0";
                    if (GameScreen.footer != null) {
                        GameScreen.footer = null;
                    }
                    GameScreen.menuVisible = false;
                    GameScreen.tipShown = false;
                    GameScreen.soundEnabled = false;
                    GameScreen.vibrationEnabled = false;
                    GameScreen.musicEnabled = false;
                    GameScreen.menuIndex = 0;
                    GameScreen.rowTop = 0;
                    GameScreen.bonusRound = false;
                    GameScreen.frameDelay = 0;
                    GameScreen.bonusCount2 = 0;
                    GameScreen.levelIndex2 = 0;
                    GameScreen.pendingAnim = 0;
                    GameScreen.flagBits = 0;
                    GameScreen.introStep = 0;
                    GameScreen.drawText = null;
                    GameScreen.bannerText = null;
                    GameScreen.selectedTarget = -1;
                    // cursorVisible starts true and cursorFrame below starts at 100, unlike the
                    // neighbouring flags and counters, which start false or 0.
                    GameScreen.cursorVisible = true;
                    if (GameScreen.accessoryBits != null) {
                        GameScreen.accessoryBits = null;
                    }
                    if (GameScreen.slotIds != null) {
                        GameScreen.slotIds = null;
                    }
                    GameScreen.hintShown = false;
                    GameScreen.tutorialShown = false;
                    GameScreen.rewardShown = false;
                    GameScreen.cursorFrame = 100;
                    GameScreen.menuLocked = false;
                    GameScreen.pendingAction = 0;
                    if (GameScreen.itemCounts != null) {
                        GameScreen.itemCounts = null;
                    }
                    GameScreen.itemCursor = 0;
                    // A long field, hence the L suffix on its zero.
                    GameScreen.lastTimestamp = 0L;
                        GameScreen.shortBuf = null;
                        GameScreen.inputKeys = null;
                        GameScreen.bitFlags = null;
                        GameScreen.freeSlots = null;
                    GameScreen.shuffleDone = false;
                    GameScreen.shuffleCount = 0;
                        GameScreen.entityFlags = null;
                    GameScreen.slotOffset = 0;
                    GameScreen.slotCursor = 0;
                    GameScreen.slotTotal = 0;
                    GameScreen.pendingAction2 = -1;
                    GameScreen.swapActive = false;
                    GameScreen.swapDone = false;
                        GameScreen.portraitImage = null;
                        GameScreen.portraitFrames = null;
                    GameScreen.portraitShown = false;
                    GameScreen.portraitFading = false;
                    GameScreen.portraitX = 0;
                    GameScreen.portraitY = 0;
                    GameScreen.messageShown = false;
                    GameScreen.messageTimer = 0;
                    GameScreen.waitInput = false;
                    GameScreen.skipRequested = false;
                    GameScreen.skipTimer = 0;
                    GameScreen.textSpeed = 0;
                    GameScreen.speakerId = -1;
                    GameScreen.choiceCount = 0;
                    GameScreen.choiceIndex = 0;
                    GameScreen.choiceTimer = 0;
                    GameScreen.choiceResult = 0;
                    GameScreen.choiceActive = false;
                    GameScreen.moodValue = 0;
                    GameScreen.moodChanged = false;
                    GameScreen.relationValue = 0;
                    GameScreen.relationTarget = 0;
                    GameScreen.relationStep = 0;
                    GameScreen.relationTimer = 0;
                    GameScreen.relationMax = 0;
                    GameScreen.eventPending = false;
                    GameScreen.eventShown = false;
                    GameScreen.eventDone = false;
                    GameScreen.eventId = 0;
                    GameScreen.eventStep = 0;
                    GameScreen.eventTimer2 = 0;
                    GameScreen.eventX = 0;
                    GameScreen.eventY = 0;
                        GameScreen.eventData = null;
                    GameScreen.eventSkipped = false;
                    GameScreen.eventResult = 0;
                    // The screen size restarts at 240 wide and 320 high; anything that reads
                    // screenWidth or screenHeight before other code changes them gets these
                    // values.
                    GameScreen.screenWidth = 240;
                    GameScreen.screenHeight = 320;
                    GameScreen.touchX = 0;
                    GameScreen.touchY = 0;
                    GameScreen.touchState = 0;
                    GameScreen.touchDown = false;
                    GameScreen.touchReleased = false;
                    // clipRect is a new four-int array of zeros, and clipEnabled goes false with
                    // it.
                    GameScreen.clipRect = new int[4];
                    GameScreen.clipEnabled = false;
                    GameScreen.softKeysVisible = false;
                    GameScreen.softKeyLeft = 0;
                    GameScreen.softKeyRight = 0;
                    GameScreen.keyRepeat = 0;
                    GameScreen.keyHold = 0;
                    GameScreen.keyHeld = false;
                    GameScreen.keyCode = 0;
                    GameScreen.pointerPressed = false;
                    GameScreen.pointerDragged = false;
                    GameScreen.pointerReleased = false;
                    GameScreen.pointerMoved = false;
                    GameScreen.pointerCanceled = false;
                    GameScreen.pointerX = 0;
                    GameScreen.pointerY = 0;
                    GameScreen.dragStartX = 0;
                    GameScreen.dragStartY = 0;
                    GameScreen.dragDeltaX = 0;
                    GameScreen.dragDeltaY = 0;
                    GameScreen.dragTime = 0;
                    GameScreen.scrollUp = false;
                    GameScreen.scrollDown = false;
                    GameScreen.scrollLeft = false;
                    GameScreen.scrollRight = false;
                    GameScreen.scrollLocked = false;
                        GameScreen.scrollData = null;
                    GameScreen.scrollPos = 0;
                    GameScreen.scrollMax = 0;
                    GameScreen.scrollEnded = false;
                    GameScreen.scrollSpeed = 0;
                    // A new array of five zeroed ints.
                    GameScreen.rankTable = new int[5];
                    // Sized from FixedMath.shortBufferSize as it stands when the reset runs.
                    // Sized from Config.shortBufferSize as it stands when the reset runs.
                    GameScreen.shortBuffer = new short[Config.shortBufferSize];
                } catch (Exception exc) {
                    new StringBuffer("#--------Exception reset: ").append(exc);
                }
            }

            // Built whether or not the reset finished, from this object and the control manager
            // obtained for it. Assigning gameLoop here makes every later startGame a no-op until
            // stopGame clears it again.
            gameLoop = new GameScreen(this,
                    ClassicControlManager.obtain(this));

            // gs and gameLoop refer to the same object; the steps below use gs.
            GameScreen gs = gameLoop;
            // The setup runs only while GameCanvas.initPhase is negative, and it sets initPhase to
            // 0 below. Nothing in this class makes it negative again, so after a stop and restart
            // the block is skipped unless other code has reset initPhase. In that case the new
            // GameScreen is neither queued on ClassicControlManager nor started on a thread here.
            if (GameCanvas.initPhase < 0) {
                // Copies the selection position from Config before the loop is queued or started.
                GameCanvas.selectionX = Config.selectionX;
                GameCanvas.selectionY = Config.selectionY;
                // Two separate arrays of GameCanvas.saveSize bytes each, replacing any earlier
                // ones. When Config.useSaveBuffers is false, saveDataA and saveDataB are left as
                // they are.
                if (Config.useSaveBuffers) {
                    GameCanvas.saveDataA = new byte[GameCanvas.saveSize];
                    GameCanvas.saveDataB = new byte[GameCanvas.saveSize];
                }
                // The seed is the current time in milliseconds, so two setups even a millisecond
                // apart get different sequences. An existing Random is reused: setSeed puts it in
                // the same state as new Random(seed), so with seed 1000 either branch yields the
                // same first nextInt().
                long seed = System.currentTimeMillis();
                if (GameCanvas.rng == null) {
                    GameCanvas.rng = new Random(seed);
                } else {
                    GameCanvas.rng.setSeed(seed);
                }
                // Written before the thread is started, and Thread.start makes this write visible
                // to the new thread, so the loop never sees initPhase still negative.
                GameCanvas.initPhase = 0;
                // With direct start, the loop is only queued on ClassicControlManager, and only
                // when GameCanvas.pendingScene is non-null. When pendingScene is null, nothing in
                // this method runs the loop.
                if (Config.useDirectStart) {
                    if (GameCanvas.pendingScene != null) {
                        ClassicControlManager.setPendingRunnable(gs);
                    }
                } else {
                    // Otherwise the loop runs on a new thread that is started but not kept;
                    // stopGame later clears gameLoop without touching this thread.
                    new Thread(gs).start();
                }
            }
        }
    }

    /**
     * Resuming changes nothing here: the loop, if any, and every static keep their values, and
     * neither the reset nor the setup runs.
     */
    @Override
    public final void resumeGame() {}

    @Override
    public final void stopGame() {
        // Set first and unconditionally, so even a stop with no loop makes the next start reset
        // the statics.
        resetPending = true;
        if (gameLoop != null) {
            // Resources are released while gameLoop still refers to the loop, before the reference
            // is dropped. A second stopGame in a row finds gameLoop null and only sets
            // resetPending again.
            GameCanvas.releaseResources();
            // With gameLoop null, the next startGame builds a fresh GameScreen instead of
            // returning at once.
            gameLoop = null;
        }
    }
}
