package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.PixelBuffer;

/**
 * A mini-game whose resources are loaded and released in numbered steps, one per call of runStep.
 * Phase 0 is the first load, phase 1 the level load, phase 2 the level teardown, phase 3 the level
 * reload and phase 4 the teardown before a reload. Most state is static, so only one instance's
 * data exists at a time.
 */
public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
    public static SpriteSheet activeItem;
    public static SpriteSheet characterSheetB;
    public static SpriteSheet leftIndicator;
    public static SpriteSheet portraitsB;
    public static Actor[] actorLayers;
    public static Actor[] crowdEntities;
    public static Actor[] crowdEntitiesB;
    public static Actor[] crowdEntitiesC;
    public static Actor activeLogic;
    public static Actor markerActor;
    public static Actor entityD;
    public static Actor effectActor;
    public static PixelBuffer[] imageSet;
    public static SpriteSheet[] sprites;
    public static SpriteSheet mainTileset;
    public static SpriteSheet overlayBank;
    public static Actor nextEntry;
    static MediaLayerPlayer mainView;
    public static PixelBuffer backdropImage;
    public static int selectedIndex;
    public static int selectedMode;
    static int paletteIndex;
    public static int turnCount;
    /**
     * Acts as the step count for the current sequence. When fontStyle reaches it, runStep requests
     * exit.
     */
    public static int frameIndex;
    /**
     * Set once the exit request for the current sequence has been sent. It blocks a second
     * request.
     */
    public static boolean exiting;
    static int[][] pathTable;
    public static int questIndex;
    public static int slotLimit;
    public static int scaleLevel;
    public static int spawnX;
    /**
     * Selects which staged sequence runStep executes (0 to 4). Other values run no step but still
     * advance fontStyle.
     */
    public static int phase;
    public static int spawnY;
    /**
     * Used as the step index within the current phase. It is incremented after every runStep call.
     */
    public static int fontStyle;
    public static int bufferSize;
    public static int messageIndex;
    public static int groupIndex;
    public static int animIndex;
    public static int seenIndex;
    public static boolean hudDirty;
    public static int healthPoints;
    public static int posY;
    public static int[] values;
    public static int modeMask;
    public static int secondaryMask;
    public static PixelBuffer overlayImage;
    public static PixelBuffer hudImage;
    public static short[] shorts;
    static int scriptPos;
    public static boolean introPending;
    /**
     * Spawn records of 8 ints each, consumed and nulled by step 3 of phases 1 and 3.
     */
    static int[] spawnPositions;
    public static boolean paused;
    public static int activeItem2;
    public static int menuMode2;
    public static int itemSpacing;
    public static int itemPadding;
    public static boolean hasSave;
    public static boolean busy2;
    static int repeatCount;
    public static boolean running;
    static int pendingScene;
    public static int[] flags2;
    public static boolean menuOpen;
    public static boolean actionLocked;
    public static boolean actionQueued;
    public static boolean eventRunning;
    public static int currencyMode;
    public static int gameSpeed;
    public static boolean scrolling;
    public static boolean dialogPending;
    public static int sampleSize;
    public static boolean cheatFlag;
    public static int soundSlot;
    public static int[][] itemData;
    public static int[][] altFrames;
    public static int[] slots;
    public static int[] tempSlots;
    public static boolean dualLayer;
    public static int randomSeed;
    public static boolean timerActive;
    public static boolean transitionActive;
    public static int levelIndex2;
    public static int messageCount;
    public static boolean showBoxOnEnter;
    public static int actionCount2;
    public static boolean uiEnabled;
    public static boolean uiLocked;
    public static int progressStep;
    public static int actionTimer;
    public static int chapterId;
    public static int tilesetVariant;
    static int[][] pairTable;
    public static String bannerText;
    public static boolean confirmHeld;
    public static boolean sceneLoaded;
    public static boolean readyToPlay;
    public static boolean waiting;
    public static int chapter;
    public static boolean autoMode;
    public static boolean keepPosition;
    public static int kind;
    public static MediaLayerPlayer[] screens;
    static int[][] animations;
    static int dialogCount;
    static CachingScriptRunner[] dialogBoxes;
    static int[] dialogIndices;
    static Actor battleTarget;
    static Actor carLogic;
    static Actor entityE;
    /**
     * Reset to the current step number at the start of each step. Exception text from that step is
     * appended after it.
     */
    public static String errorLog;
    public static int meetingIndex;
    public static int screenState;
    public static int pendingAction;
    public static short[] shortTable;
    private static int[][] itemTargets;
    public static final String[] packNames;
    private static int[] sheetIdsA;
    private static int[] sheetIdsB;
    private static String[] tilesetNames;
    private static String[] tilesetNamesB;
    public static final int[] layerKinds;
    private static String[] tilesetNamesC;

    // Runs one step of the staged load sequence: phase selects the sequence, fontStyle the step within it.
    private static void runStep() {
        // This single counter is shared by several cases: as a frame or slot loop index, and in
        // case 97 as the tileset mode. It stays 0 unless a case changes it.
        int index = 0;
        errorLog = new StringBuffer().append(fontStyle).append("").toString();
        try {
            if (phase == 0) {
                switch (fontStyle) {
                    case 0:
                        {
                            // The text pack path is "/" followed by whatever startViewport returns
                            // for currencyMode. Its parts 1 to 3 load here, and step 99 of phases
                            // 1 and 3 loads further parts from the same path.
                            String textPack = new StringBuffer().append("/").append(MiniGameBase.startViewport(currencyMode)).toString();
                            new StringBuffer("textPack: ").append(textPack);
                            MiniGameBase.openPack(textPack);
                            MiniGameBase.loadPart(textPack, 1);
                            MiniGameBase.loadPart(textPack, 2);
                            MiniGameBase.loadPart(textPack, 3);
                            break;
                        }
                    case 1:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/3");
                        break;
                    case 2:
                        // These three sheets must exist before step 3, which attaches one shared
                        // skip table to all of them.
                        sprites[1] = createSprite(1, 1, false, false);
                        sprites[2] = createSprite(2, 31, false, false);
                        sprites[3] = createSprite(3, 3, false, false);
                        break;
                    case 3:
                        {
                            // The same short array is passed to all three sheets, so a change to
                            // it through one sheet is seen by the others.
                            short[] skips = (short[]) MiniGameBase.readShorts(0);
                            sprites[1].setData(skips);
                            sprites[2].setData(skips);
                            sprites[3].setData(skips);
                            break;
                        }
                    case 4:
                        MiniGameBase.beginSection();
                        break;
                    case 5:
                        {
                            MiniGameBase.enterSection("/4");
                            // Two images come from the "/4" section before it is closed. Slot 0 is
                            // later dropped in phase 1 step 0, and slot 1 is kept.
                            byte[] imageBytes = MiniGameBase.readBytes(0);
                            imageSet[0] = PixelBuffer.fromBytes(imageBytes, 0, imageBytes.length);
                            imageBytes = MiniGameBase.readBytes(1);
                            imageSet[1] = PixelBuffer.fromBytes(imageBytes, 0, imageBytes.length);
                            MiniGameBase.beginSection();
                            break;
                        }
                    case 6:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/CHARACTERS");
                        // Only the sheet object is created here. Its frames are filled at step 10,
                        // which therefore must run after this step.
                        activeItem = createSprite(3, 1, false, false);
                        break;
                    case 7:
                        characterSheetB = createSprite(2, 1, false, false);
                        break;
                    case 8:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/PORTRAITS");
                        leftIndicator = createSprite(7, 1, false, false);
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/20");
                        // Frames 0 to 4 come from "/20" after the sheet was created from
                        // "/PORTRAITS". Frame 1 becomes the default.
                        for (; index < 5; index++) {
                            leftIndicator.setFrame(index, MiniGameBase.readBytes(index));
                        }
                        leftIndicator.setDefault(1);
                        break;
                    case 9:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/PORTRAITS");
                        portraitsB = createSprite(0, 1, false, false);
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/13");
                        for (; index < 5; index++) {
                            portraitsB.setFrame(index, MiniGameBase.readBytes(index));
                        }
                        portraitsB.setDefault(1);
                        break;
                    case 10:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection(packNames[3]);
                        // Only frames 0, 12, 13, 14, 27 and 49 are loaded, and 12 becomes the
                        // default. Step 11 loads the matching set for the other sheet with 11 as
                        // the default.
                        activeItem.setFrame(0, MiniGameBase.readBytes(0));
                        activeItem.setFrame(12, MiniGameBase.readBytes(12));
                        activeItem.setFrame(27, MiniGameBase.readBytes(27));
                        activeItem.setFrame(13, MiniGameBase.readBytes(13));
                        activeItem.setFrame(14, MiniGameBase.readBytes(14));
                        activeItem.setFrame(49, MiniGameBase.readBytes(49));
                        activeItem.setDefault(12);
                        break;
                    case 11:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection(packNames[2]);
                        characterSheetB.setFrame(0, MiniGameBase.readBytes(0));
                        characterSheetB.setFrame(11, MiniGameBase.readBytes(11));
                        characterSheetB.setFrame(27, MiniGameBase.readBytes(27));
                        characterSheetB.setFrame(12, MiniGameBase.readBytes(12));
                        characterSheetB.setFrame(13, MiniGameBase.readBytes(13));
                        characterSheetB.setFrame(47, MiniGameBase.readBytes(47));
                        characterSheetB.setDefault(11);
                        break;
                    case 12:
                        {
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection("/7");
                            // sprites[9] and sprites[16] are not assigned anywhere in this method.
                            // They must already hold sheets when this step builds screens from
                            // them.
                            sprites[17] = createSprite(33, 1, true, true);
                            sprites[19] = createSprite(42, 1, true, true);
                            sprites[23] = createSprite(45, 1, true, true);
                            sprites[34] = createSprite(39, 1, true, true);
                            // The anchor 120,160 is the midpoint of the 240 by 320 range used for
                            // crowd positions in step 101.
                            screens[7] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[8] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[6] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[0] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[11] = new MediaLayerPlayer(sprites[16], 120, 160);
                            // Screens 12 and 13 wrap the character sheets loaded in steps 6, 7, 10
                            // and 11, so this step must come after those steps.
                            screens[13] = new MediaLayerPlayer(activeItem, 0, 0);
                            screens[12] = new MediaLayerPlayer(characterSheetB, 0, 0);
                            screens[14] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[17] = new MediaLayerPlayer(leftIndicator, 120, 160);
                            screens[16] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[4] = new MediaLayerPlayer(sprites[9], 120, 160);
                            screens[9] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[23] = new MediaLayerPlayer(sprites[9], 0, 0);
                            screens[25] = new MediaLayerPlayer(sprites[23], 0, 0);
                            screens[25].play(0, -1);
                            screens[26] = new MediaLayerPlayer(sprites[34], 0, 0);
                            screens[27] = new MediaLayerPlayer(sprites[34], 0, 0);
                            screens[9].play(38, -1);
                            // The gradient image is 75 pixels wide and as tall as the frame count
                            // of sprites[2]. The buffer from createBuffer must therefore hold at
                            // least 75 * itemSpacing ints.
                            itemSpacing = sprites[2].getFrameCount();
                            itemPadding = sprites[2].getFrameHeight();
                            int[] pixels = SpriteSheet.createBuffer((int[]) null);
                            for (int row = 0; row < itemSpacing; row++) {
                                for (int col = 0; col < 75; col++) {
                                    // Every row is identical: white in the low 24 bits, with an
                                    // alpha that depends only on the column. Row r, column c is
                                    // stored at index r * 75 + c.
                                    pixels[row * 75 + col] = MiniGameBase.toAlpha(MiniGameBase.mapRange(col) / 75 * 255) << 24 | 0xffffff;
                                }
                            }
                            backdropImage = PixelBuffer.fromArgb(pixels, 75, itemSpacing, true);
                            break;
                        }
                    case 13:
                        // The shorts array is sized from FixedMath.slotCount before initTables and
                        // resetTimers run.
                        shorts = new short[FixedMath.slotCount];
                        initTables();
                        MiniGameBase.enterSection("/44");
                        resetTimers();
                        loadImage(MiniGameBase.readBytes(0));
                        MiniGameBase.beginSection();
                        break;
                    default:
                        break;
                }
            } else if (phase == 1) {
                switch (fontStyle) {
                    case 0:
                        // The character and portrait sheets and their two screens are released
                        // before the level's sheets load. Phase 2 steps 4 to 12 rebuild them.
                        activeItem = null;
                        leftIndicator = null;
                        screens[13] = null;
                        bannerText = null;
                        characterSheetB = null;
                        portraitsB = null;
                        screens[12] = null;
                        messageIndex = 0;
                        messageCount = 0;
                        Actor.clearAll();
                        modeMask = 0;
                        secondaryMask = 0;
                        resetTimers();
                        clearMessages();
                        MiniGameBase.releaseResources();
                        imageSet[0] = null;
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/7");
                        sprites[18] = createSprite(41, 1, true, true);
                        sprites[7] = createSprite(23, 1, true, true);
                        // The sheet id is derived from chapterId. For example, chapterId 16 gives
                        // 16 - 11 + 24 = 29, and chapterId 11 gives 24.
                        sprites[8] = createSprite(chapterId - 11 + 24, 1, true, true);
                        sprites[14] = createSprite(30, 1, true, true);
                        sprites[15] = createSprite(31, 1, false, false);
                        sprites[20] = createSprite(43, 1, false, false);
                        // The font is prepared from sprites[20], which is created on the line
                        // above.
                        prepareFont(sprites[20]);
                        break;
                    case 1:
                        // The assignments to chapter run in order of precedence, and the last one
                        // that applies wins. Without busy2 it starts at -1, then a meeting target
                        // overrides it, then a cheat entry in altFrames column 10 overrides both.
                        pendingScene = -1;
                        if (!busy2) {
                            chapter = -1;
                        }
                        if (meetingIndex != -1) {
                            chapter = itemTargets[meetingIndex][1];
                        }
                        if (meetingIndex != -1) {
                            // Only one bit is set, for the meeting index. For example,
                            // meetingIndex 3 gives modeMask 8.
                            modeMask = 1 << meetingIndex;
                        }
                        if (cheatFlag && altFrames[levelIndex2][10] != -1) {
                            chapter = altFrames[levelIndex2][10];
                        }
                        resetRound();
                        break;
                    case 2:
                        fillFlags(MiniGameBase.readBytes(1));
                        break;
                    case 3:
                        {
                            MiniGameBase.beginSection();
                            resolveEntityList();
                            if (chapterId == 16 && (chapter == 5 || chapter == 3)) {
                                // carLogic is dereferenced in this step, so it must be non-null
                                // after resolveEntityList.
                                Actor.knownFlags[carLogic.animGroup][selectedIndex] = true;
                                Actor.seenFlags[carLogic.seenGroup][selectedMode] = true;
                            }
                            if (meetingIndex != -1) {
                                carLogic.state[1] = selectedIndex;
                                carLogic.state[4] = selectedMode;
                            }
                            // spawnPositions holds records of 8 ints. Ints 0 to 3 are used for
                            // variant 0 and ints 4 to 7 for variant 1, and any other variant
                            // places nothing. The length must be a multiple of 8, or the last
                            // record reads past the end.
                            for (int pos = 0; pos < spawnPositions.length; pos += 8) {
                                if (Actor.variant == 0) {
                                    placeSprite(spawnPositions[pos], spawnPositions[pos + 1], spawnPositions[pos + 2], spawnPositions[pos + 3], true);
                                } else if (Actor.variant == 1) {
                                    placeSprite(spawnPositions[pos + 4], spawnPositions[pos + 5], spawnPositions[pos + 6], spawnPositions[pos + 7], true);
                                }
                            }
                            // The array is dropped after one pass, so running this step a second
                            // time without refilling it throws and gets logged by the catch below.
                            spawnPositions = null;
                            Actor.endSpawnTracking();
                            Actor.resetAll();
                            setupMenu(false, uiEnabled);
                            Actor.clearPlayerSlots();
                            tempSlots = null;
                            clearKeyHeld();
                            resetInput();
                            // Slots 2 and 3 of params are never written, so they keep Java's
                            // default of 0.
                            int[] params = new int[10];
                            params[0] = 18;
                            params[1] = -100;
                            params[4] = 0;
                            params[5] = -1;
                            params[6] = 0;
                            params[7] = 0;
                            entityE = Actor.spawn(2, params);
                            confirmHeld = false;
                            actionCount2 = 0;
                            actionLocked = false;
                            actionQueued = false;
                            dialogPending = false;
                            eventRunning = false;
                            waiting = false;
                            timerActive = false;
                            // Restoring from a save sets the position from the saved cursor,
                            // unless showBoxOnEnter is set. The slots are reinitialised unless
                            // keepPosition is set.
                            if (busy2) {
                                readSave();
                                if (!showBoxOnEnter) {
                                    carLogic.worldX = MiniGameBase.mapRange(Actor.cursorX);
                                    carLogic.worldY = MiniGameBase.mapRange(Actor.cursorY);
                                    if (!keepPosition) {
                                        initSlots();
                                    } else if (chapterId == 11 && progressStep >= 7) {
                                        carLogic.state[1] = selectedIndex;
                                        carLogic.state[4] = selectedMode;
                                    }
                                }
                                checkSlots();
                            }
                            // This runs after the save restore, so a cheat entry in altFrames
                            // overrides the restored position and progressStep. Columns 0 and 1
                            // hold the position and column 2 holds the step.
                            if (cheatFlag && altFrames != null) {
                                carLogic.worldX = MiniGameBase.mapRange(altFrames[levelIndex2][0]);
                                carLogic.worldY = MiniGameBase.mapRange(altFrames[levelIndex2][1]);
                                progressStep = altFrames[levelIndex2][2];
                            }
                            // Only layer 1 is walked. Types 15 and 4 mark their own animation and
                            // seen flags. seenGroup is bounded to 0 to 13, while animGroup only
                            // needs to be non-negative.
                            for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.next) {
                                if (actor.type == 15) {
                                    if (actor.animGroup >= 0) {
                                        Actor.knownFlags[actor.animGroup][actor.state[1]] = true;
                                    }
                                    if (actor.seenGroup >= 0 && actor.seenGroup < 14) {
                                        Actor.seenFlags[actor.seenGroup][actor.state[4]] = true;
                                    }
                                    int end = 6;
                                    int pair;
                                    // Variant 0 uses pairMap rows 6 to 11 and every other variant
                                    // uses rows 0 to 5. When the first index of a row is already
                                    // known, the second index is marked known too.
                                    if (Actor.variant == 0) {
                                        pair = 6;
                                        end = 12;
                                    } else {
                                        pair = 0;
                                    }
                                    for (; pair < end; pair++) {
                                        int idxA = Actor.pairMap[pair][0];
                                        int idxB = Actor.pairMap[pair][1];
                                        if (Actor.knownFlags[actor.animGroup][idxA]) {
                                            Actor.knownFlags[actor.animGroup][idxB] = true;
                                        }
                                    }
                                    // Slot five unlocks flag 26 of group 2 for variant 0 and flag
                                    // 25 for the other variants.
                                    if (Actor.hasSlotFive()) {
                                        if (Actor.variant == 0) {
                                            Actor.knownFlags[2][26] = true;
                                        } else {
                                            Actor.knownFlags[2][25] = true;
                                        }
                                    }
                                } else if (actor.type == 4) {
                                    if (actor.animGroup >= 0) {
                                        Actor.knownFlags[actor.animGroup][actor.state[1]] = true;
                                    }
                                    if (actor.seenGroup >= 0 && actor.seenGroup < 14) {
                                        Actor.seenFlags[actor.seenGroup][actor.state[4]] = true;
                                    }
                                }
                            }
                            break;
                        }
                    case 4:
                        loadScene();
                        break;
                    case 5:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/7");
                        // Step 5 opens "/7" and loads sprite group 0. Steps 6 to 25 continue in
                        // the default case.
                        Actor.loadSpriteGroup(fontStyle - 5);
                        break;
                    case 26:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/CHARACTERS");
                        Actor.loadFrameGroup(fontStyle - 26);
                        break;
                    case 33:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/PORTRAITS");
                        Actor.loadPreviewGroup(fontStyle - 33);
                        break;
                    case 47:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/8");
                        Actor.refreshSprite(fontStyle - 47);
                        break;
                    case 68:
                        Actor.loadViewFrames(fontStyle - 68);
                        break;
                    case 75:
                        Actor.loadPreviewFrames(fontStyle - 75);
                        break;
                    case 89:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/7");
                        toggleLayer(fontStyle - 89);
                        break;
                    case 97:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/TILESETS");
                        // index selects the tileset mode and bit. It is 3 (mask 8) for chapter 9
                        // at progressStep 11 or more, tilesetVariant for chapter 5 or 9, 1 for
                        // chapter 3 when chapterId is 16, and 0 (mask 1) otherwise.
                        if (chapter == 9 && progressStep >= 11) {
                            index = 3;
                        } else if (chapter == 5 || chapter == 9) {
                            index = tilesetVariant;
                        } else if (chapter == 3 && chapterId == 16) {
                            index = 1;
                        }
                        mainTileset = createSprite(sheetIdsA[chapter], 1 << index, true, false);
                        mainTileset.setMode(index);
                        // A second tile bank is created only when the chapter has two layers. Step
                        // 98 and the teardown loops rely on layerKinds[chapter] being either 1 or
                        // 2.
                        if (layerKinds[chapter] == 2) {
                            dualLayer = true;
                            overlayBank = createSprite(sheetIdsB[chapter], 1 << index, true, false);
                            overlayBank.setMode(index);
                        } else {
                            dualLayer = false;
                        }
                        break;
                    case 98:
                        {
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection(tilesetNames[chapter]);
                            MediaLayerPlayer.initBuffers();
                            // This step needs mainTileset from step 97, and overlayBank too when
                            // the chapter has two layers.
                            MediaLayerPlayer.initPrimaryLayer(MiniGameBase.readBytes(0), MiniGameBase.readBytes(1), MiniGameBase.readBytes(2), mainTileset);
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection(tilesetNamesB[chapter]);
                            setPalette(MiniGameBase.readBytes(1));
                            MiniGameBase.beginSection();
                            if (layerKinds[chapter] == 2) {
                                MiniGameBase.enterSection(tilesetNamesC[chapter]);
                                MediaLayerPlayer.initLayer(1, MiniGameBase.readBytes(0), MiniGameBase.readBytes(1), MiniGameBase.readBytes(2), overlayBank);
                                unpackNibbles(MiniGameBase.readBytes(3));
                                MiniGameBase.beginSection();
                            }
                            // The collision map is built after both layers are initialised.
                            buildCollisionMap();
                            int[] params = new int[5];
                            params[0] = 13;
                            params[1] = -199;
                            params[2] = 802;
                            params[3] = 274;
                            // This actor becomes battleTarget with hitPoints 0. params is reused
                            // for the second actor, so slot 4 is cleared explicitly.
                            Actor actor = Actor.buildActor(params);
                            actor.hitPoints = 0;
                            battleTarget = actor;
                            // findHitActor is called only on this first load. The phase 3 reload
                            // builds the same two actors without it.
                            findHitActor();
                            params[0] = 10;
                            params[1] = -100;
                            params[2] = 0;
                            params[3] = 0;
                            params[4] = 0;
                            Actor.buildActor(params);
                            break;
                        }
                    case 99:
                        {
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection("/DIA");
                            int[] indices = new int[dialogCount];
                            for (int dialog = 0; dialog < dialogCount; dialog++) {
                                dialogBoxes[dialog].load(dialogIndices[dialog]);
                                dialogBoxes[dialog].enterBlock(0);
                                // Each dialog's slot number is sampleSize divided by 2 to the
                                // power FixedMath.scaleShift, read after that dialog is loaded.
                                // For example, sampleSize 640 with scaleShift 8 gives slot 2.
                                indices[dialog] = sampleSize / (1 << FixedMath.scaleShift);
                            }
                            String textPack = new StringBuffer().append("/").append(MiniGameBase.startViewport(currencyMode)).toString();
                            for (; index < dialogCount; index++) {
                                // Text pack parts are loaded only for slots not already in use.
                                if (!MiniGameBase.isSlotUsed(indices[index])) {
                                    MiniGameBase.loadPart(textPack, indices[index]);
                                }
                            }
                            break;
                        }
                    case 100:
                        introPending = false;
                        sceneLoaded = false;
                        readyToPlay = true;
                        break;
                    case 101:
                        // randomSeed is drawn from randomRange(0, 20) anew on every level load.
                        randomSeed = MiniGameBase.randomRange(0, 20);
                        slots = new int[10];
                        resetSlots();
                        animations = new int[50][15];
                        flags2 = new int[5];
                        screens[2] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[3] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[10] = new MediaLayerPlayer(sprites[9], 120, 160);
                        screens[20] = new MediaLayerPlayer(sprites[9], 120, 255);
                        screens[21] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[22] = new MediaLayerPlayer(sprites[9], 0, 0);
                        screens[22].resetState();
                        if (Actor.variant == 0) {
                            screens[10].play(57, -1);
                        } else if (Actor.variant == 1) {
                            screens[10].play(53, -1);
                        }
                        // The crowd exists only for chapter 5 with tilesetVariant 1. It has 200,
                        // 100 and 30 actors, tagged in state[0] as groups 0, 1 and 2, placed at
                        // random inside 240 by 320.
                        if (tilesetVariant == 1 && chapter == 5) {
                            int[] aux = SpriteSheet.createBuffer((int[]) null);
                            aux[0] = 27;
                            crowdEntities = new Actor[200];
                            crowdEntitiesB = new Actor[100];
                            crowdEntitiesC = new Actor[30];
                            for (int crowd = 0; crowd < 200; crowd++) {
                                aux[1] = -100;
                                aux[2] = MiniGameBase.randomRange(1, 240);
                                aux[3] = MiniGameBase.randomRange(1, 320);
                                crowdEntities[crowd] = Actor.spawn(2, aux);
                                crowdEntities[crowd].updateLogic();
                                crowdEntities[crowd].state[0] = 0;
                                crowdEntities[crowd].state[1] = 1;
                            }
                            for (int crowd = 0; crowd < 100; crowd++) {
                                aux[1] = -100;
                                aux[2] = MiniGameBase.randomRange(1, 240);
                                aux[3] = MiniGameBase.randomRange(1, 320);
                                crowdEntitiesB[crowd] = Actor.spawn(2, aux);
                                crowdEntitiesB[crowd].updateLogic();
                                crowdEntitiesB[crowd].state[0] = 1;
                                crowdEntitiesB[crowd].state[1] = 1;
                            }
                            // The third crowd loop uses the shared index counter, which is still 0
                            // in this case.
                            for (; index < 30; index++) {
                                aux[1] = -100;
                                aux[2] = MiniGameBase.randomRange(1, 240);
                                aux[3] = MiniGameBase.randomRange(1, 320);
                                crowdEntitiesC[index] = Actor.spawn(2, aux);
                                crowdEntitiesC[index].updateLogic();
                                crowdEntitiesC[index].state[0] = 2;
                                crowdEntitiesC[index].state[1] = 1;
                            }
                        }
                        break;
                    case 102:
                        scrolling = false;
                        transitionActive = false;
                        paused = false;
                        menuOpen = false;
                        uiLocked = false;
                        running = false;
                        autoMode = false;
                        screenState = 0;
                        menuMode2 = 0;
                        repeatCount = 0;
                        Actor.hudRefreshFlag = false;
                        break;
                    case 103:
                        Actor.updateInput();
                        break;
                    case 104:
                        actionTimer = 0;
                        Actor.clearSlotIds();
                        pendingAction = -1;
                        break;
                    case 105:
                        for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.next) {
                            // A type 26 actor whose slot matches plays its state[3] animation
                            // through once when itemData column 8 is 1. Otherwise its type becomes
                            // -1, so checks for type 26 no longer match it.
                            if (actor.type == 26 && matchesSlot(actor.state[0], actor.state[1])) {
                                if (itemData[actor.state[0]][8] == 1) {
                                    actor.state[7] = 1;
                                    actor.animId = actor.state[3];
                                    actor.view.play(actor.animId, 1);
                                } else {
                                    actor.type = -1;
                                }
                            }
                        }
                        if (meetingIndex != -1) {
                            // A meeting moves the player to the target position stored in columns
                            // 2 and 3 of itemTargets.
                            carLogic.worldX = MiniGameBase.mapRange(itemTargets[meetingIndex][2]);
                            carLogic.worldY = MiniGameBase.mapRange(itemTargets[meetingIndex][3]);
                        }
                        break;
                    case 106:
                        resetActors();
                        // busy2 is cleared here, so the next phase 1 load skips the save restore
                        // in step 3.
                        busy2 = false;
                        resetEvents();
                        bannerText = null;
                        resetDisplay(true);
                        refreshSlots();
                        Actor.markPlayerSlots();
                        battleTarget.update();
                        gameSpeed = 4;
                        setGameState(0);
                        // hasSave is set and the banner updated only when uiEnabled is false.
                        if (!uiEnabled) {
                            hasSave = true;
                            updateBanner();
                        }
                        break;
                    default:
                        // These ranges cover the steps that come after each explicit
                        // section-opening case: 5, 26, 33, 47, 68, 75 and 89. They reuse the
                        // section that case opened and pass a zero-based group offset. For
                        // example, step 12 calls loadSpriteGroup(7) from the "/7" section opened
                        // at step 5. Step 96 and any step past it match no range, yet they still
                        // reach initPreviewTables below, as do all of these steps.
                        if (fontStyle > 5 && fontStyle < 26) {
                            Actor.loadSpriteGroup(fontStyle - 5);
                        } else if (fontStyle > 26 && fontStyle < 33) {
                            Actor.loadFrameGroup(fontStyle - 26);
                        } else if (fontStyle > 33 && fontStyle < 47) {
                            Actor.loadPreviewGroup(fontStyle - 33);
                        } else if (fontStyle > 47 && fontStyle < 68) {
                            Actor.refreshSprite(fontStyle - 47);
                        } else if (fontStyle > 68 && fontStyle < 75) {
                            Actor.loadViewFrames(fontStyle - 68);
                        } else if (fontStyle > 75 && fontStyle < 89) {
                            Actor.loadPreviewFrames(fontStyle - 75);
                        } else if (fontStyle > 89 && fontStyle < 96) {
                            toggleLayer(fontStyle - 89);
                        }
                        Actor.initPreviewTables();
                        break;
                }
            } else if (phase == 2) {
                switch (fontStyle) {
                    case 0:
                        carLogic = null;
                        pathTable = null;
                        animations = null;
                        flags2 = null;
                        crowdEntities = null;
                        crowdEntitiesB = null;
                        crowdEntitiesC = null;
                        slots = null;
                        markerActor = null;
                        entityD = null;
                        activeLogic = null;
                        effectActor = null;
                        Actor.pathNodes = null;
                        Actor.eventRoutes = null;
                        scriptPos = 0;
                        activeItem2 = -1;
                        Actor.clearScreen();
                        releaseSlots();
                        // Screens 0, 4 to 9, 11, 14, 16, 17 and 23 to 27 survive teardown. Every
                        // other index below 35 is cleared, including 12 and 13, which step 12
                        // recreates.
                        for (; index < 35; index++) {
                            switch (index) {
                                case 0:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 14:
                                case 16:
                                case 17:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                    break;
                                default:
                                    screens[index] = null;
                                    break;
                            }
                        }
                        break;
                    case 1:
                        modeMask = 0;
                        secondaryMask = 0;
                        sprites[32] = null;
                        sprites[33] = null;
                        sprites[30] = null;
                        sprites[31] = null;
                        sprites[34] = null;
                        sprites[35] = null;
                        overlayImage = null;
                        hudImage = null;
                        Actor.releaseSprites();
                        sprites[14] = null;
                        sprites[6] = null;
                        sprites[7] = null;
                        sprites[8] = null;
                        sprites[15] = null;
                        break;
                    case 2:
                        // chapter must still hold the level's value, because it bounds which
                        // layers are released.
                        for (; index < layerKinds[chapter]; index++) {
                            MediaLayerPlayer.releaseLayer(index);
                        }
                        break;
                    case 3:
                        dialogBoxes = null;
                        dialogIndices = null;
                        // Slots below 4 stay loaded across levels, and every used slot from 4 up
                        // to bankCount is unloaded.
                        for (int slot = 4; slot < FixedMath.bankCount; slot++) {
                            if (MiniGameBase.isSlotUsed(slot)) {
                                MiniGameBase.unloadSlot(slot);
                            }
                        }
                        break;
                    case 4:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/CHARACTERS");
                        // Steps 4 to 9 repeat phase 0 steps 6 to 11 to restore the sheets released
                        // in phase 1 step 0. Steps 10 and 11 do nothing.
                        activeItem = createSprite(3, 1, false, false);
                        break;
                    case 5:
                        characterSheetB = createSprite(2, 1, false, false);
                        break;
                    case 6:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/PORTRAITS");
                        leftIndicator = createSprite(7, 1, false, false);
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/20");
                        for (; index < 5; index++) {
                            leftIndicator.setFrame(index, MiniGameBase.readBytes(index));
                        }
                        leftIndicator.setDefault(1);
                        break;
                    case 7:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/PORTRAITS");
                        portraitsB = createSprite(0, 1, false, false);
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/13");
                        for (; index < 5; index++) {
                            portraitsB.setFrame(index, MiniGameBase.readBytes(index));
                        }
                        portraitsB.setDefault(1);
                        break;
                    case 8:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection(packNames[3]);
                        activeItem.setFrame(0, MiniGameBase.readBytes(0));
                        activeItem.setFrame(12, MiniGameBase.readBytes(12));
                        activeItem.setFrame(27, MiniGameBase.readBytes(27));
                        activeItem.setFrame(13, MiniGameBase.readBytes(13));
                        activeItem.setFrame(14, MiniGameBase.readBytes(14));
                        activeItem.setFrame(49, MiniGameBase.readBytes(49));
                        activeItem.setDefault(12);
                        break;
                    case 9:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection(packNames[2]);
                        characterSheetB.setFrame(0, MiniGameBase.readBytes(0));
                        characterSheetB.setFrame(11, MiniGameBase.readBytes(11));
                        characterSheetB.setFrame(27, MiniGameBase.readBytes(27));
                        characterSheetB.setFrame(12, MiniGameBase.readBytes(12));
                        characterSheetB.setFrame(13, MiniGameBase.readBytes(13));
                        characterSheetB.setFrame(47, MiniGameBase.readBytes(47));
                        characterSheetB.setDefault(11);
                        break;
                    case 12:
                        screens[13] = new MediaLayerPlayer(activeItem, 0, 0);
                        screens[12] = new MediaLayerPlayer(characterSheetB, 0, 0);
                        turnCount = 0;
                        // screens[15] is an alias of screen 13 for variant 0 and of screen 12 for
                        // variant 1, and stays unchanged for other variants. Phase 4 step 0 reads
                        // its sprite, so this step must run first.
                        if (Actor.variant == 0) {
                            screens[15] = screens[13];
                            break;
                        }
                        if (Actor.variant == 1) {
                            screens[15] = screens[12];
                        }
                        break;
                    default:
                        break;
                }
            } else if (phase == 3) {
                switch (fontStyle) {
                    case 0:
                        MiniGameBase.beginSection();
                        // The reload uses a different second argument (0) for sprites[8] than
                        // phase 1, and it creates the sheet only when showBoxOnEnter is set.
                        if (showBoxOnEnter) {
                            MiniGameBase.enterSection("/7");
                            sprites[8] = createSprite(chapterId - 11 + 24, 0, true, false);
                        }
                        eventRunning = false;
                        break;
                    case 1:
                        pendingScene = -1;
                        resetRound();
                        break;
                    case 2:
                        fillFlags(MiniGameBase.readBytes(1));
                        break;
                    case 3:
                        resolveEntityList();
                        for (int pos = 0; pos < spawnPositions.length; pos += 8) {
                            if (Actor.variant == 0) {
                                placeSprite(spawnPositions[pos], spawnPositions[pos + 1], spawnPositions[pos + 2], spawnPositions[pos + 3], true);
                            } else if (Actor.variant == 1) {
                                placeSprite(spawnPositions[pos + 4], spawnPositions[pos + 5], spawnPositions[pos + 6], spawnPositions[pos + 7], true);
                            }
                        }
                        spawnPositions = null;
                        // Without showBoxOnEnter, the selection saved in phase 4 step 0 is put
                        // back on carLogic.
                        if (!showBoxOnEnter) {
                            carLogic.state[1] = selectedIndex;
                            carLogic.state[4] = selectedMode;
                        }
                        for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.next) {
                            if (actor.type == 15) {
                                if (actor.animGroup >= 0) {
                                    Actor.knownFlags[actor.animGroup][actor.state[1]] = true;
                                }
                                if (actor.seenGroup >= 0 && actor.seenGroup < 14) {
                                    Actor.seenFlags[actor.seenGroup][actor.state[4]] = true;
                                }
                                int end = 6;
                                int pair;
                                if (Actor.variant == 0) {
                                    pair = 6;
                                    end = 12;
                                } else {
                                    pair = 0;
                                }
                                for (; pair < end; pair++) {
                                    int idxA = Actor.pairMap[pair][0];
                                    int idxB = Actor.pairMap[pair][1];
                                    if (Actor.knownFlags[actor.animGroup][idxA]) {
                                        Actor.knownFlags[actor.animGroup][idxB] = true;
                                    }
                                }
                                if (Actor.hasSlotFive()) {
                                    if (Actor.variant == 0) {
                                        Actor.knownFlags[2][26] = true;
                                    } else {
                                        Actor.knownFlags[2][25] = true;
                                    }
                                }
                            } else if (actor.type == 4) {
                                if (actor.animGroup >= 0) {
                                    Actor.knownFlags[actor.animGroup][actor.state[1]] = true;
                                }
                                if (actor.seenGroup >= 0 && actor.seenGroup < 14) {
                                    Actor.seenFlags[actor.seenGroup][actor.state[4]] = true;
                                }
                            }
                        }
                        Actor.endSpawnTracking();
                        break;
                    case 4:
                        if (showBoxOnEnter) {
                            // soundSlot is freed before loadScene, and only on the showBoxOnEnter
                            // path.
                            MiniGameBase.unloadSlot(soundSlot);
                            loadScene();
                        }
                        break;
                    case 5:
                        // prepareSprites runs once before sprite group 0. Groups 1 to 20 follow in
                        // the default case.
                        Actor.prepareSprites();
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/7");
                        Actor.loadSpriteGroup(fontStyle - 5);
                        break;
                    case 26:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/CHARACTERS");
                        Actor.loadFrameGroup(fontStyle - 26);
                        break;
                    case 33:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/PORTRAITS");
                        Actor.loadPreviewGroup(fontStyle - 33);
                        break;
                    case 47:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/8");
                        Actor.refreshSprite(fontStyle - 47);
                        break;
                    case 68:
                        Actor.loadViewFrames(fontStyle - 68);
                        break;
                    case 75:
                        Actor.loadPreviewFrames(fontStyle - 75);
                        break;
                    case 89:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/7");
                        toggleLayer(fontStyle - 89);
                        break;
                    case 97:
                        MiniGameBase.beginSection();
                        MiniGameBase.enterSection("/TILESETS");
                        // Unlike the phase 1 step 97, there is no branch on progressStep here. The
                        // mode comes only from chapter, tilesetVariant and chapterId.
                        if (chapter == 5 || chapter == 9) {
                            index = tilesetVariant;
                        } else if (chapter == 3 && chapterId == 16) {
                            index = 1;
                        }
                        mainTileset = createSprite(sheetIdsA[chapter], 1 << index, true, false);
                        mainTileset.setMode(index);
                        if (layerKinds[chapter] == 2) {
                            dualLayer = true;
                            overlayBank = createSprite(sheetIdsB[chapter], 1 << index, true, false);
                            overlayBank.setMode(index);
                        } else {
                            dualLayer = false;
                        }
                        break;
                    case 98:
                        {
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection(tilesetNames[chapter]);
                            MediaLayerPlayer.initBuffers();
                            MediaLayerPlayer.initPrimaryLayer(MiniGameBase.readBytes(0), MiniGameBase.readBytes(1), MiniGameBase.readBytes(2), mainTileset);
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection(tilesetNamesB[chapter]);
                            setPalette(MiniGameBase.readBytes(1));
                            MiniGameBase.beginSection();
                            if (layerKinds[chapter] == 2) {
                                MiniGameBase.enterSection(tilesetNamesC[chapter]);
                                MediaLayerPlayer.initLayer(1, MiniGameBase.readBytes(0), MiniGameBase.readBytes(1), MiniGameBase.readBytes(2), overlayBank);
                                unpackNibbles(MiniGameBase.readBytes(3));
                                MiniGameBase.beginSection();
                            }
                            buildCollisionMap();
                            int[] params = new int[5];
                            params[0] = 13;
                            params[1] = -199;
                            params[2] = 802;
                            params[3] = 274;
                            Actor actor = Actor.buildActor(params);
                            actor.hitPoints = 0;
                            battleTarget = actor;
                            params[0] = 10;
                            params[1] = -100;
                            params[2] = 0;
                            params[3] = 0;
                            params[4] = 0;
                            Actor.buildActor(params);
                            break;
                        }
                    case 99:
                        {
                            MiniGameBase.beginSection();
                            MiniGameBase.enterSection("/DIA");
                            String textPack = new StringBuffer().append("/").append(MiniGameBase.startViewport(currencyMode)).toString();
                            int[] indices = new int[dialogCount];
                            for (int dialog = 0; dialog < dialogCount; dialog++) {
                                dialogBoxes[dialog].load(dialogIndices[dialog]);
                                dialogBoxes[dialog].enterBlock(0);
                                indices[dialog] = sampleSize / (1 << FixedMath.scaleShift);
                            }
                            for (; index < dialogCount; index++) {
                                if (!MiniGameBase.isSlotUsed(indices[index])) {
                                    MiniGameBase.loadPart(textPack, indices[index]);
                                }
                            }
                            break;
                        }
                    case 100:
                        {
                            introPending = false;
                            int[] params = new int[10];
                            params[0] = 18;
                            params[1] = -100;
                            params[4] = 0;
                            params[5] = -1;
                            params[6] = 0;
                            params[7] = 0;
                            entityE = Actor.spawn(2, params);
                            menuOpen = false;
                            confirmHeld = false;
                            Actor.updateInput();
                            sceneLoaded = false;
                            readyToPlay = true;
                            break;
                        }
                    case 101:
                        randomSeed = MiniGameBase.randomRange(0, 20);
                        slots = new int[10];
                        resetSlots();
                        dialogPending = false;
                        // The crowd is rebuilt only when it was cleared. Phase 4 step 0 clears it,
                        // so a reload through phase 4 always rebuilds it.
                        if (crowdEntities == null && tilesetVariant == 1 && chapter == 5) {
                            int[] aux = SpriteSheet.createBuffer((int[]) null);
                            aux[0] = 27;
                            crowdEntities = new Actor[200];
                            crowdEntitiesB = new Actor[100];
                            crowdEntitiesC = new Actor[30];
                            for (int crowd = 0; crowd < 200; crowd++) {
                                aux[1] = -100;
                                aux[2] = MiniGameBase.randomRange(1, 240);
                                aux[3] = MiniGameBase.randomRange(1, 320);
                                crowdEntities[crowd] = Actor.spawn(2, aux);
                                crowdEntities[crowd].updateLogic();
                                crowdEntities[crowd].state[0] = 0;
                                crowdEntities[crowd].state[1] = 1;
                            }
                            for (int crowd = 0; crowd < 100; crowd++) {
                                aux[1] = -100;
                                aux[2] = MiniGameBase.randomRange(1, 240);
                                aux[3] = MiniGameBase.randomRange(1, 320);
                                crowdEntitiesB[crowd] = Actor.spawn(2, aux);
                                crowdEntitiesB[crowd].updateLogic();
                                crowdEntitiesB[crowd].state[0] = 1;
                                crowdEntitiesB[crowd].state[1] = 1;
                            }
                            for (; index < 30; index++) {
                                aux[1] = -100;
                                aux[2] = MiniGameBase.randomRange(1, 240);
                                aux[3] = MiniGameBase.randomRange(1, 320);
                                crowdEntitiesC[index] = Actor.spawn(2, aux);
                                crowdEntitiesC[index].updateLogic();
                                crowdEntitiesC[index].state[0] = 2;
                                crowdEntitiesC[index].state[1] = 1;
                            }
                        }
                        if (Actor.variant == 0) {
                            screens[10].play(57, -1);
                            break;
                        }
                        if (Actor.variant == 1) {
                            screens[10].play(53, -1);
                        }
                        break;
                    case 102:
                        // With showBoxOnEnter the state comes from the save. Otherwise the player
                        // is moved to the cursor position.
                        if (showBoxOnEnter) {
                            readSave();
                            break;
                        }
                        carLogic.worldX = MiniGameBase.mapRange(Actor.cursorX);
                        carLogic.worldY = MiniGameBase.mapRange(Actor.cursorY);
                        break;
                    case 103:
                        Actor.setTarget(0, carLogic);
                        menuMode2 = 0;
                        screenState = 0;
                        Actor.lastSelection = 0;
                        repeatCount = 0;
                        paused = false;
                        uiLocked = false;
                        autoMode = false;
                        scrolling = false;
                        resetInput();
                        checkSlots();
                        break;
                    case 104:
                        Actor.clearSlotIds();
                        Actor.hudRefreshFlag = false;
                        pendingAction = -1;
                        actionTimer = 0;
                        bannerText = null;
                        resetDisplay(true);
                        break;
                    case 105:
                        Actor.markPlayerSlots();
                        break;
                    case 106:
                        resetActors();
                        resetEvents();
                        refreshSlots();
                        battleTarget.update();
                        gameSpeed = 4;
                        running = false;
                        setGameState(0);
                        break;
                    default:
                        // Same range dispatch as the phase 1 default. Each explicit case 5, 26,
                        // 33, 47, 68, 75 and 89 opens the section, and the steps after it continue
                        // from that section without reopening it.
                        if (fontStyle > 5 && fontStyle < 26) {
                            Actor.loadSpriteGroup(fontStyle - 5);
                        } else if (fontStyle > 26 && fontStyle < 33) {
                            Actor.loadFrameGroup(fontStyle - 26);
                        } else if (fontStyle > 33 && fontStyle < 47) {
                            Actor.loadPreviewGroup(fontStyle - 33);
                        } else if (fontStyle > 47 && fontStyle < 68) {
                            Actor.refreshSprite(fontStyle - 47);
                        } else if (fontStyle > 68 && fontStyle < 75) {
                            Actor.loadViewFrames(fontStyle - 68);
                        } else if (fontStyle > 75 && fontStyle < 89) {
                            Actor.loadPreviewFrames(fontStyle - 75);
                        } else if (fontStyle > 89 && fontStyle < 96) {
                            toggleLayer(fontStyle - 89);
                        }
                        Actor.initPreviewTables();
                        break;
                }
            } else if (phase == 4) {
                switch (fontStyle) {
                    case 0:
                        // The selection is copied out of carLogic before carLogic is cleared, so
                        // that phase 3 step 3 can put it back. screens[15] must already have been
                        // assigned in phase 2 step 12.
                        selectedIndex = carLogic.state[1];
                        selectedMode = carLogic.state[4];
                        screens[15].getSprite().setDefault(selectedIndex);
                        carLogic = null;
                        crowdEntities = null;
                        crowdEntitiesB = null;
                        crowdEntitiesC = null;
                        slots = null;
                        activeLogic = null;
                        effectActor = null;
                        Actor.pathNodes = null;
                        Actor.eventRoutes = null;
                        turnCount = 0;
                        activeItem2 = -1;
                        scriptPos = 0;
                        break;
                    case 1:
                        Actor.clearScreen();
                        releaseSlots();
                        Actor.resetCamera();
                        modeMask = 0;
                        break;
                    case 2:
                        // chapter still holds the level's value at this point. The tile banks
                        // nulled below are recreated by phase 3 step 97.
                        for (; index < layerKinds[chapter]; index++) {
                            MediaLayerPlayer.releaseLayer(index);
                        }
                        mainTileset = null;
                        overlayBank = null;
                        break;
                    case 3:
                        // This hands off from the teardown sequence to the reload sequence.
                        // fontStyle is set to -1 because the increment at the end of this method
                        // turns it into 0, so the next call runs phase 3 step 0.
                        phase = 3;
                        fontStyle = -1;
                        setGameState(1);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception exception) {
            // Any exception from a step is swallowed here and appended to errorLog after the step
            // number written at the top. Loading then continues with the next step, which may find
            // fields this step never set.
            errorLog = new StringBuffer().append(errorLog).append(" ").append(exception).toString();
        }
        // The step counter advances after every call, even when the step threw, so a failed step
        // is skipped and never retried. Once fontStyle reaches frameIndex, requestExit(-1) is
        // issued, and the exiting flag keeps it from being issued again on later calls.
        if (!exiting && ++fontStyle >= frameIndex) {
            MiniGameBase.requestExit(-1);
            exiting = true;
        }
    }
}
