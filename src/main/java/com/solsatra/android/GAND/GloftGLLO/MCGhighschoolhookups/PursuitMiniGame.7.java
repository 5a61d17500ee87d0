package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import java.io.InputStream;
import java.lang.reflect.Array;

public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
    public static SpriteSheet[] sprites;
    static int auxState;
    public static int selectedIndex2;
    public static int hintStage;
    public static int menuType;
    public static int cursorX;
    public static int animFrame2;
    public static int[] argValues;
    public static boolean active2;
    public static boolean backPressed;
    public static int selectedItem;
    public static byte[] cinematicFrameCounts;
    public static byte[] scriptData;
    static int[] knownIds;
    static int[] itemOffsets;
    static long[] scriptStack;
    static int[] recordOffsets;
    static int stackTop;
    static int[] pendingSpawns;
    public static boolean bonusActive3;
    static int pendingIndex;
    public static int currencyMode;
    public static boolean scriptRunning;
    public static boolean bonusUnlocked2;
    public static long elapsedTime;
    public static int savedIndex;
    public static int[][] itemData;
    public static int[][] altFrames;
    public static int[] accessoryBits;
    public static int inputLocked;
    public static int activeSlot;
    public static int pendingCue;
    public static boolean dirtyFlag2;
    static byte[] gameData;
    public static int chapterId;
    static byte[] dataBytes;
    public static int currentId;
    public static int tilesetVariant;
    public static int scriptId;
    public static boolean flagC;
    public static int autosaveSlot;
    public static int chapter;
    public static boolean busy2;
    public static int pendingX;
    public static int pendingY;
    private static int[] menuIds;
    private static int[] knownIds2;
    static int queueHead;
    static int queueTail;
    static Actor[] activeActors;
    static Actor[] enemySlots;
    static int dialogCount;
    static CachingScriptRunner[] dialogBoxes;
    static int[] dialogIndices;
    static Actor[] allSprites;
    static Actor carLogic;
    static int[][] scriptTables;
    static int actorCount;
    static int spriteCount;
    static int activeCount;
    static int pendingCapacity;
    public static String errorLog;
    private static String[] tilesetNames;
    private static String[] tilesetNamesB;

    private static void loadResources() {
        try {
            // Chunks are read only on the first call. dataStream is pointed at the resource file
            // for the reads and set back to the earlier stream afterwards.
            if (resourceChunks == null) {
                InputStream prevStream = dataStream;
                dataStream = openResource("/0");
                int count = readInt();
                resourceChunks = new byte[count][];
                for (int i = 0; i < count; i++) {
                    int len = readInt();
                    resourceChunks[i] = new byte[len];
                    readFully(resourceChunks[i], len);
                }
                try {
                    dataStream.close();
                } catch (Exception ignored) {
                }
                dataStream = prevStream;
            }

            MediaLayerPlayer.initTables();
            MediaLayerPlayer.setMasterVolume(100);
            // Only tracks 0..30 that are not yet loaded are read from "/5".
            for (int s = 0; s < 31; s++) {
                if (!MediaLayerPlayer.hasTrack(s)) {
                    MediaLayerPlayer.loadTrack("/5", s);
                }
            }
        } catch (Exception ex) {
            errorLog = new StringBuffer().append(errorLog).append(" ").append(ex).toString();
        }
    }

    private static void loadScene() {
        scriptId = -2;
        releasePackage();
        openPackage(tilesetNames[chapterId]);
        scriptData = readPackageEntry(0);

        resetQueue();
        dialogCount = 0;
        // Slot 0 of enemySlots and scriptTables[0] is kept for carLogic, which is assigned after
        // the fill pass, so counting starts at 1.
        actorCount = 1;
        spriteCount = 0;
        activeCount = 0;
        pendingCapacity = 0;

        // Counting pass. A record is an opcode byte, then an id, two more shorts and an argument
        // count, then that many shorts. A record with 3 arguments spans 1 + 6 + 2 + 3*2 = 15
        // bytes. Only records under scriptId chapter or 10 are counted.
        int pos = 0;
        while (pos < scriptData.length) {
            int scanType = scriptData[pos++] & 0xFF;
            // Type 1 carries currentId at offset 8, with a tileset variant after it. The variant
            // is kept only when autosaveSlot is not positive, or when bonusUnlocked2 is set and
            // altFrames[activeSlot][8] is -1. The first currentId seen becomes chapter when none
            // is set.
            if (scanType == 1) {
                pos += 8;
                currentId = readShort(scriptData, pos);
                pos += 2;
                if (chapter == -1) {
                    chapter = currentId;
                }

                if (autosaveSlot > 0 && (!bonusUnlocked2 || altFrames[activeSlot][8] != -1)) {
                    pos += 2;
                    continue;
                }
                tilesetVariant = readShort(scriptData, pos);
                pos += 2;
                continue;
            } else if (scanType == 21) {
                pos += 2;
                pos += 2;
                pos += 2;
                pos += 2;
                scriptId = readShort(scriptData, pos);
                pos += 2;
                if (scriptId == chapter) {
                    if (bonusActive3 && !busy2) {
                        pendingCue = -1;
                    } else {
                        pendingCue = readShort(scriptData, pos);
                    }
                }
                pos += 2;
                continue;
            }

            if (scanType == 101) {
                if (scriptId != chapter && scriptId != 10) {
                    // Step back onto the opcode byte, since both record readers start from it.
                    pos--;
                    pos = parseScriptRecords(scriptData, pos, null, false);
                } else {
                    pos--;
                    pos = skipRecord(scriptData, pos);
                }
            } else {
                pos += 6;
                int argc = readShort(scriptData, pos);
                pos += 2 + (argc << 1);

                if (scriptId == chapter || scriptId == 10) {
                    switch (scanType) {
                        case 4:
                        case 6:
                        case 16:
                        case 17:
                        case 25:
                        case 26:
                        case 51:
                            actorCount++;
                            break;
                        case 52:
                            spriteCount++;
                            break;
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                            activeCount++;
                            break;
                    }
                }
            }
        }

        // Still -1 means no type-1 record supplied a chapter.
        if (chapter == -1) {
            MiniGameBase.loadState = -1;
        }

        Actor.beginSpawnTracking();

        releasePackage();
        openPackage(tilesetNamesB[chapter]);
        // Cinematic records are counted too, because reset() later places them into the same
        // arrays.
        cinematicFrameCounts = readPackageEntry(0);

        flagC = true;
        pos = 0;
        byte[] cineBytes = cinematicFrameCounts;
        while (pos < cineBytes.length) {
            int cineOp = cineBytes[pos++] & 0xFF;
            if (cineOp == 101) {
                pos--;
                pos = skipRecord(cineBytes, pos);
                continue;
            }
            pos += 6;
            int argc = readShort(cineBytes, pos);
            pos += 2 + (argc << 1);

            switch (cineOp) {
                case 4:
                case 6:
                case 16:
                case 17:
                case 25:
                case 26:
                case 51:
                    actorCount++;
                    break;
                case 52:
                    spriteCount++;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    activeCount++;
                    break;
            }
        }

        allSprites = new Actor[spriteCount];
        flagC = false;

        // Fill pass. The arrays below are sized from the counters of both files. The counters then
        // go back to zero so the same records refill the arrays from the start.
        releasePackage();
        openPackage(tilesetNames[chapterId]);
        byte[] scriptBytes = scriptData;
        pos = 0;

        int[] opFields = SpriteSheet.obtainArgs((int[]) null);

        enemySlots = new Actor[actorCount];
        allSprites = new Actor[spriteCount];
        activeActors = new Actor[activeCount];
        dialogBoxes = new CachingScriptRunner[dialogCount];
        dialogIndices = new int[dialogCount];
        // Eight ints per pending entry, so a capacity of 3 gives 24.
        pendingSpawns = new int[pendingCapacity << 3];

        scriptTables = new int[3][];
        scriptTables[0] = new int[actorCount];
        scriptTables[1] = new int[activeCount];
        // Twenty spare slots beyond the queued count.
        scriptTables[2] = new int[queueHead + 20];
        itemOffsets = new int[activeCount];

        dataBytes = new byte[queueTail];
        recordOffsets = new int[queueHead];
        gameData = new byte[queueHead];
        knownIds = new int[queueHead];

        scriptStack = new long[10];
        stackTop = -1;
        // The queue is reset before the fill pass as well, so its indices restart.
        resetQueue();

        dialogCount = 0;
        actorCount = 1;
        spriteCount = 0;
        activeCount = 0;
        pendingCapacity = 0;

        while (pos < scriptBytes.length) {
            int opType = scriptBytes[pos++] & 0xFF;

            // Only the scope id is taken here; the cue short was handled in the counting pass and
            // is skipped.
            if (opType == 21) {
                int jumptizle = 8;
                pos += jumptizle;
                scriptId = readShort(scriptBytes, pos);
                pos += 2;
                pos += 2;
                continue;
            }

            if (opType == 101) {
                if (chapter != scriptId && scriptId != 10) {
                    pos--;
                    pos = parseScriptRecords(scriptBytes, pos, null, false);
                } else {
                    pos--;
                    pos = parseScriptRecords(scriptBytes, pos, scriptTables[2], true);
                }
                continue;
            }

            if (opType == 15) {
                // only the first matching record creates the player's actor; the rest are skipped
                if (scriptId == currentId && carLogic == null) {
                    int id = readShort(scriptBytes, pos);
                    pos += 2;
                    int p2 = readShort(scriptBytes, pos);
                    pos += 2;
                    int p3 = readShort(scriptBytes, pos);
                    pos += 2;
                    int argc = readShort(scriptBytes, pos);
                    pos += 2;
                    opFields[0] = opType;
                    opFields[1] = id;
                    opFields[2] = p2;
                    opFields[3] = p3;
                    for (int j = 0; j < argc; j++) {
                        opFields[j + 4] = readShort(scriptBytes, pos);
                        pos += 2;
                    }
                    carLogic = Actor.createPlayerActor(opFields);
                    continue;
                }
                pos += 6;
                int argc = readShort(scriptBytes, pos);
                pos += 2 + (argc << 1);
                continue;
            }

            if (scriptId != chapter && scriptId != 10) {
                pos += 6;
                int argc = readShort(scriptBytes, pos);
                pos += 2 + (argc << 1);
                continue;
            }

            int actorId = readShort(scriptBytes, pos);
            pos += 2;
            int p2 = readShort(scriptBytes, pos);
            pos += 2;
            int p3 = readShort(scriptBytes, pos);
            pos += 2;
            int argc = readShort(scriptBytes, pos);
            pos += 2;

            opFields[0] = opType;
            opFields[1] = actorId;
            opFields[2] = p2;
            opFields[3] = p3;

            for (int j = 0; j < argc; j++) {
                opFields[j + 4] = readShort(scriptBytes, pos);
                pos += 2;
            }

            switch (opType) {
                case 4:
                case 6:
                case 16:
                case 17:
                case 25:
                case 26:
                case 51:
                    enemySlots[actorCount] = Actor.createPlayerActor(opFields);
                    scriptTables[0][actorCount] = actorId;
                    actorCount++;
                    break;
                case 52:
                    allSprites[spriteCount] = Actor.createPlayerActor(opFields);
                    // When several sprites have state[10] equal to 1, the last one wins.
                    if (allSprites[spriteCount].state[10] == 1) {
                        pendingIndex = spriteCount;
                    }
                    spriteCount++;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    activeActors[activeCount] = Actor.createPlayerActor(opFields);
                    scriptTables[1][activeCount] = actorId;
                    itemOffsets[activeCount] = actorId;
                    activeCount++;
                    break;
                default:
                    Actor.createPlayerActor(opFields);
                    break;
            }

            knownIds = scriptTables[2];
        }

        // Relies on carLogic being set by an op-15 record for currentId; if it is null, reading
        // carLogic.id throws NullPointerException.
        enemySlots[0] = carLogic;
        scriptTables[0][0] = carLogic.id;
    }

    private static String getString(int i) {
        String str = MiniGameBase.getText(i);
        // Each accented capital is swapped for a single ASCII letter, so the length never changes
        // and strLen and p stay valid while str is rebuilt. Lower-case and other accented letters
        // pass through unchanged.
        int strLen = str.length();
        for (int p = 0; p < strLen; p++) {
            char ch = str.charAt(p);
            switch (ch) {
                case 0xC0: // À
                case 0xC2: // Â
                    str = new StringBuffer().append(str.substring(0, p)).append('A')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xC7: // Ç
                    str = new StringBuffer().append(str.substring(0, p)).append('C')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xC8: // È
                case 0xC9: // É
                case 0xCA: // Ê
                case 0xCB: // Ë
                    str = new StringBuffer().append(str.substring(0, p)).append('E')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xCE: // Î
                case 0xCF: // Ï
                    str = new StringBuffer().append(str.substring(0, p)).append('I')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xD4: // Ô
                    str = new StringBuffer().append(str.substring(0, p)).append('O')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
                case 0xD9: // Ù
                case 0xDB: // Û
                    str = new StringBuffer().append(str.substring(0, p)).append('U')
                            .append(str.substring(p + 1, strLen)).toString();
                    break;
            }
        }
        return str;
    }

    /**
     * Must run after loadScene, and at most once per load. It appends after the actorCount and
     * activeCount that loadScene left, relying on arrays sized for both files, and it nulls
     * scriptTables on exit.
     */
    private static void reset() {
        openPackage(tilesetNamesB[chapter]);
        flagC = true;
        int pos = 0;
        byte[] scriptBytes = readPackageEntry(0);
        cinematicFrameCounts = scriptBytes;

        int[] opFields = SpriteSheet.obtainArgs((int[]) null);
        // Only spriteCount restarts at zero here; actor and active-item indices keep counting from
        // where loadScene stopped.
        spriteCount = 0;

        while (pos < scriptBytes.length) {
            int opType = scriptBytes[pos++] & 0xFF;
            if (opType == 101) {
                pos--;
                pos = parseScriptRecords(scriptBytes, pos, scriptTables[2], true);
                continue;
            }

            int id = readShort(scriptBytes, pos);
            pos += 2;
            int p2 = readShort(scriptBytes, pos);
            pos += 2;
            int p3 = readShort(scriptBytes, pos);
            pos += 2;
            int argc = readShort(scriptBytes, pos);
            pos += 2;

            opFields[0] = opType;
            opFields[1] = id;
            opFields[2] = p2;
            opFields[3] = p3;

            for (int j = 0; j < argc; j++) {
                opFields[j + 4] = readShort(scriptBytes, pos);
                pos += 2;
            }

            // ids from this file are offset by 10000
            switch (opType) {
                case 4:
                case 6:
                case 16:
                case 17:
                case 25:
                case 26:
                case 51:
                    opFields[1] = id + 10000;
                    enemySlots[actorCount] = Actor.createPlayerActor(opFields);
                    scriptTables[0][actorCount] = id + 10000;
                    actorCount++;
                    break;
                case 52:
                    opFields[1] = id + 10000;
                    allSprites[spriteCount] = Actor.createPlayerActor(opFields);
                    if (allSprites[spriteCount].state[10] == 1) {
                        pendingIndex = spriteCount;
                    }
                    spriteCount++;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    opFields[1] = id + 10000;
                    activeActors[activeCount] = Actor.createPlayerActor(opFields);
                    scriptTables[1][activeCount] = id + 10000;
                    itemOffsets[activeCount] = id + 10000;
                    activeCount++;
                    break;
                default:
                    opFields[1] += 10000;
                    Actor.createPlayerActor(opFields);
                    break;
            }
        }

        // Runs after both files have filled the id tables, so queued jump blocks can be matched
        // against every id, including the 10000-offset ones. Each entry is a key byte, then a
        // length byte counting 16-bit arguments, then the arguments. A length of 3 makes the entry
        // 2 + 3*2 = 8 bytes.
        int[][] buf = scriptTables;
        for (int s = 0; s < queueHead; s++) {
            int jumpAddr = recordOffsets[s];
            int entryCount = gameData[s] & 0xFF;
            for (int ei = 0; ei < entryCount; ei++) {
                int actKey = dataBytes[jumpAddr] & 0xFF;
                switch (actKey) {
                    case 111:
                        setListIndex(jumpAddr, 0, buf[0]);
                        break;
                    case 112:
                        setListIndex(jumpAddr, 0, buf[1]);
                        setListIndex(jumpAddr, 1, buf[2]);
                    // Key 112 has no break, so it continues into 113 and hands argument 0 with
                    // buf[1] a second time.
                    case 113:
                        setListIndex(jumpAddr, 0, buf[1]);
                        break;
                    case 114:
                        setListIndex(jumpAddr, 0, buf[2]);
                        break;
                }
                jumpAddr += (dataBytes[jumpAddr + 1] & 0xFF) << 1;
                jumpAddr += 2;
            }
        }

        for (int t = 0; t < 3; t++) {
            scriptTables[t] = null;
        }
        scriptTables = null;
        flagC = false;
    }

    private static boolean checkActorDone(int actorId) {
        boolean done = false;
        // The id must resolve to an actor; a null result throws on actor.type.
        Actor actor = Actor.findActorById(actorId);
        int inputMode = MiniGameBase.getInputMode();
        setPendingTarget(-2, 5, false);
        // Type 15 actors take their target from state[5] and state[6]; all others use state[10]
        // and state[11].
        if (actor.type == 15) {
            if (inputMode == 18) {
                Actor car = carLogic;
                new StringBuffer("MOVEEEEE EEEETT!!! ").append(car.worldX).append("(")
                        .append(car.state[5] << FixedMath.shift).append(") ").append(car.worldY)
                        .append("(").append(car.state[6] << FixedMath.shift).append(") ");
                // Snap to the target, converted by the fixed-point shift; with a shift of 8, a
                // target of 10 becomes 2560.
                car.worldX = car.state[5] << FixedMath.shift;
                car.worldY = car.state[6] << FixedMath.shift;
            }

            // Returns true only once the animation has finished; until then the car is kept in
            // state 6.
            if (Actor.animationDone) {
                scriptRunning = false;
                Actor.applyState(0, carLogic);
                setPendingTarget(-2, -1, false);
                done = true;
            } else if (Actor.inputState != 6) {
                Actor.applyState(6, carLogic);
            }
        } else {
            if (inputMode == 18) {
                actor.worldX = actor.state[10] << FixedMath.shift;
                actor.worldY = actor.state[11] << FixedMath.shift;
            }

            if (Actor.animationDone) {
                scriptRunning = false;
                setPendingTarget(-2, -1, false);
                done = true;
            }
        }

        return done;
    }

    private static void drawCurrencyLabel() {
        // savedIndex is chapterId - 7; for example, chapterId 11 gives 4.
        savedIndex = (chapterId - 11) + 2 + 2;
        MiniGameBase.writeRecord(new StringBuffer("/").append(MiniGameBase.slotName(currencyMode)).toString(),
                savedIndex);
    }

    private static void initArrays() {
        // Both tables are created once and kept across calls; accessoryBits is recreated on every
        // call.
        if (itemData == null) {
            int[] arrayDims = new int[]{6, 9};
            itemData = (int[][]) Array.newInstance(int.class, arrayDims);
        }
        if (altFrames == null) {
            // Eleven columns; loadScene reads column 8 of the active slot, so activeSlot must stay
            // within 0..5.
            int[] arrayDims = new int[]{6, 11};
            altFrames = (int[][]) Array.newInstance(int.class, arrayDims);
        }
        accessoryBits = new int[6];
    }

    private static void drawTileBackdrop() {
        if (Actor.spriteSet != null) {
            // Variant 4 passes a different value to setSpriteField than every other variant; both
            // cases require spriteSet[6].
            switch (tilesetVariant) {
                case 4:
                    if (Actor.spriteSet[6] != null) {
                        setSpriteField(8550973);
                    }
                    break;
                default:
                    if (Actor.spriteSet[6] != null) {
                        setSpriteField(16574016);
                    }
                    break;
            }
        }
    }

    private static void drawSoftKeys() {
        if (sprites == null || sprites[3] == null) {
            return;
        }
        sprites[3].paintBackground(0);
        // -1 draws nothing; -2, -3, -4 and -6 draw icon frames from sprites[9]; any other value is
        // a text id. The left key is anchored at x 0 and the right at x 240, both on y 320.
        if (pendingX != -1) {
            switch (pendingX) {
                case -2:
                    sprites[9].paintFrame(MiniGameBase.graphics, 45, 0, 240 + 80, 0);
                    break;
                case -3:
                    sprites[9].paintFrame(MiniGameBase.graphics, 42, 0, 240 + 80, 0);
                    break;
                case -4:
                    sprites[9].paintFrame(MiniGameBase.graphics, 44, 0, 240 + 80, 0);
                    break;
                case -5:
                    // -5 leaves the left key empty.
                    break;
                case -6:
                    sprites[9].paintFrame(MiniGameBase.graphics, 43, 0, 240 + 80, 0);
                    break;
                default:
                    drawString(3, 0, formatLabel(getString(pendingX)), 3, 237 + 80, 36);
                    break;
            }
        }
        if (pendingY != -1) {
            switch (pendingY) {
                case -2:
                    sprites[9].paintFrame(MiniGameBase.graphics, 45, 240, 240 + 80, 1);
                    break;
                case -3:
                    sprites[9].paintFrame(MiniGameBase.graphics, 42, 240, 240 + 80, 1);
                    break;
                case -4:
                    sprites[9].paintFrame(MiniGameBase.graphics, 44, 240, 240 + 80, 1);
                    break;
                case -6:
                    sprites[9].paintFrame(MiniGameBase.graphics, 43, 240, 240 + 80, 1);
                    break;
                default:
                    drawString(3, 0, formatLabel(getString(pendingY)), 237, 237 + 80, 40);
                    break;
            }
        }
    }

    private static void onMenuEvent(int phase) {
        // Phases are tested with separate ifs: 0 sets up, 1 handles input, 2 paints.
        if (phase == 0) {
            fillArray(-1, menuIds, 5);

            if (cursorX == 8) {
                setPendingTarget(-4, -3, false);
            } else {
                setPendingTarget(-1, -3, false);
            }

            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }

        if (phase == 1) {
            // The back flag is cleared here so it acts only once.
            if (backPressed) {
                backPressed = false;
                dirtyFlag2 = true;
                setNextScreen(8);
            } else {
                clearMenu();
                int inputMode = MiniGameBase.getInputMode();
                // Modes 18, 5 and 11 take the highlighted slot; mode 19 only moves on when cursorX
                // is 8.
                if (inputMode != 18 && inputMode != 5 && inputMode != 11) {
                    if (inputMode == 19 && cursorX == 8) {
                        hintStage = 4;
                        animFrame2 = 8;
                    }
                } else {
                    // A newly picked slot is stored as -(slot + 1) so that slot 0 still reads as
                    // negative. For example, slot 2 becomes -3 and is decoded back to 2 below.
                    byte storedSlot = (byte) knownIds2[selectedIndex2];
                    // Picking the slot already in use from cursor 8 leaves currencyMode unchanged,
                    // so nothing is stored.
                    if (cursorX != 8 || storedSlot != currencyMode) {
                        currencyMode = -(storedSlot + 1);
                    }

                    if (cursorX == 8) {
                        hintStage = 4;
                        animFrame2 = cursorX;
                    } else {
                        hintStage = 4;
                        menuType = 1;
                        animFrame2 = 25;
                    }

                    // a negative value marks a newly chosen slot that still has to be stored
                    if (currencyMode < 0) {
                        int slot;
                        if (currencyMode < 0) {
                            slot = -currencyMode;
                        } else {
                            slot = currencyMode;
                        }

                        currencyMode = slot - 1;
                        // The option is applied before writing. A failed write is swallowed,
                        // leaving the new selection in memory only.
                        applyOption();

                        try {
                            prepareStorage();
                            String path = new StringBuffer("/").append(MiniGameBase.slotName(currencyMode)).toString();
                            createStore(path);
                            writeRecord(path, 1);
                            writeRecord(path, 2);
                            writeRecord(path, 3);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            advanceTurnTimer();
        }

        if (phase == 2) {
            dirtyFlag2 = true;
            sprites[9].paintFrame(MiniGameBase.graphics, 80, 0, 0, 0);
            if (!active2) {
                beginDialog(160);
                drawString(3, 0, formatLabel(getString(9)), 120, getCenterX() + 160, 3);
                MiniGameBase.setClip(23, getMenuCenterX() + 160, 195, getHeight());
                drawCursorRow(getCenterY() + 160);
                // Reset the clip to the full 240x320 screen after each clipped draw.
                MiniGameBase.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 160);
                MiniGameBase.setClip(0, 0, 240, 320);
            }
            dirtyFlag2 = false;
        }
    }
}
