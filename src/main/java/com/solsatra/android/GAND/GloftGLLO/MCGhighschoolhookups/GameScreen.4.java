package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.ClassicControlManager;

public final class GameScreen extends GameCanvas implements GameCallback {

    public static Actor activeLogic;
    public static SpriteSheet[] sprites;
    static Actor[] activeSprites;
    static Actor[] activeSpriteOwners;
    public static Actor playerUnit;
    public static Actor lastSelected;
    static int cinematicCount;
    static int loadPhase;
    public static int screenState;
    public static int animTimer;
    public static int controlScheme;
    public static int[] itemIds;
    public static int selectedIndex2;
    public static int fixedPointShift;
    public static int itemCount;
    public static int hintStage;
    public static int menuType;
    public static int gameMode;
    public static int tickCounter;
    public static int phase;
    public static int animFrame2;
    public static boolean debugLogging;
    public static boolean cinematicRunning;
    static int groupSize;
    static int firstSlot;
    public static int actionCount;
    public static boolean finishing;
    public static boolean audioEnabled;
    public static int blinkTimer;
    public static int activeSlot;
    public static int minigameArg0;
    public static int minigameArg1;
    public static int minigameArg2;
    public static int paletteIndex;
    static short[] cinematicIds;
    static short[] frameOffsets;
    static boolean[] cinematicActive;
    static byte[] entryFrameCounts;
    static int[] entryKeys;
    static int[] frameSizes;
    static int[] frameDataOffsets;
    static int[] frameStarts;
    static int[] frameEnds;
    public static int barX;
    public static int barY;
    public static int barScale;
    public static boolean blocked;
    static boolean actionLocked;
    public static int[][] slotTable;
    static int[] frameSlots;
    static byte[] dataBlob;
    static byte[] entryTypes;
    public static int columnCount;
    public static int activeItem2;
    public static int menuMode2;
    public static int lastFocusIndex;
    public static int cursorX3;
    public static int barWidth;
    public static int barHeight;
    public static int hintStep;
    public static String currentName;
    static int headerStyle;
    public static int pageCount;
    public static boolean skipRequested;
    public static long elapsedTime;
    public static int[] accessoryBits;
    public static int inputLocked;
    public static boolean dirtyFlag2;
    public static int menuIndex;
    public static boolean confirmed;
    public static int actionTimer;
    static byte[] cinematicFlags;
    public static boolean loading;
    private static byte[] collisionMap;
    public static int armorBits;
    public static int[] stageStepTable = {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};
    private static int[] animIndexMap;
    private static int[] paletteColors;
    private static int[][] difficultyTable;
    public static int[] levelStarts;
    public static int[] itemFlags;
    public static int[] itemState;
    private static int[] initialSequence;
    private static int[] knownIds2;
    public static MediaLayerPlayer[] screens;
    public static int cellCount;
    static Actor battleTarget;
    static Actor cameraEntity;
    public static int selectedTarget;
    public static int pendingAction;
    public static boolean actionFlag;
    public static int returnMode;
    public static int[] clipRect;
    public static short[] shortBuffer;

    private static void beginDialog(int y) {
        screens[0].setOrigin(120, y);
        screens[0].paint();
    }

    private static void drawCursorRow(int y) {
        drawRect(120, y, 3, 1, 0, 23);
    }

    public static void maybeFlushLog(int duration) {
        if (debugLogging) {
            try {
                // Vibrates at most once per 200 ms of currentTime, and only while debugLogging is
                // set.
                if (GameCanvas.nextVibrateTime < GameCanvas.currentTime) {
                    ClassicControlManager.vibrate(duration);
                    GameCanvas.nextVibrateTime = GameCanvas.currentTime + 200L;
                }
            } catch (Exception e) {
                // vibration is optional
            }
        }
    }

    private static void addMenuItem(int bit) {
        int count = 0;
        // Bits outside 0..31 are ignored; bit 31 makes armorBits negative, which the count still
        // handles.
        if (bit < 0 || bit >= 32) {
            return;
        }
        armorBits |= (1 << bit);
        for (int i = 0; i < 32; i++) {
            if (((armorBits >> i) & 1) == 1) {
                count++;
            }
        }
        // Fires only when the count is exactly 12, including when an already set bit is added
        // again at 12. A 13th bit does not fire.
        if (count == 12) {
            showWarning(12);
        }
    }

    private static void drawFooter(int y) {
        sprites[9].drawFrame(GameCanvas.graphics, 78, -32, y, 0);
        sprites[10].drawFrameTransformed(GameCanvas.graphics, 4, -32, y, 0, 0, 0);
    }

    private static void resetTransition(int step) {
        if (audioEnabled) {
            MediaLayerPlayer.stopTrack(step);
        }
        // Only step 0 also drops the pending action.
        if (step == 0) {
            actionFlag = false;
            pendingAction = -1;
        }
    }

    private static void setLevelSlot(int slot) {
        loading = false;
        // The branches are exclusive and checked in this order, so mode 3 and mode 1 transitions
        // take priority over key handling.
        if (menuMode2 == 3 && screens[4].isFinished()) {
            menuMode2 = 2;
            screens[4].play(difficultyTable[menuMode2][slot], 1);
        } else if (menuMode2 == 1 && screens[4].sequence != difficultyTable[menuMode2][slot]) {
            screens[4].play(difficultyTable[menuMode2][slot], 1);
        } else if (menuMode2 == 1 && screens[4].isFinished()) {
            menuMode2 = 0;
            currentName = null;
            activeItem2 = -1;
            activeLogic = null;
            if (returnMode == 1) {
                setState(menuIndex);
                confirmed = false;
            }
        } else if (returnMode == 1 && (headerStyle != 1 || confirmed)) {
            if (menuMode2 == 2) {
                updateScroll();
            }
            if ((GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) && !blocked) {
                // The first press only lifts animTimer to lastFocusIndex. A later press moves to
                // the next page, or finishes on the last one.
                if (animTimer < lastFocusIndex) {
                    animTimer = lastFocusIndex;
                } else if (columnCount != pageCount - 1) {
                    columnCount++;
                    lastFocusIndex = -1;
                    animTimer = 0;
                    hintStep = 0;
                    barWidth = 0;
                    barHeight = 0;
                    cursorX3 = 0;
                } else {
                    if (menuMode2 == 2) {
                        menuMode2 = 1;
                        setEventFlag(24, false);
                    }
                    if (gameMode == 15) {
                        int last = firstSlot + groupSize - 1;
                        int[] records;
                        // Reads the last entry of the current group: a little-endian 16-bit value,
                        // a length byte n, then n one-byte records. Any mismatch leaves records
                        // null and nothing happens.
                        if (frameDataOffsets == null || last == -1 || frameDataOffsets[last] == -1) {
                            records = null;
                        } else {
                            short count = (short) (((dataBlob[frameDataOffsets[last] + 1] & 255) << 8) | (dataBlob[frameDataOffsets[last]] & 255));
                            // The stored value must equal entryKeys[last] + 1, otherwise the
                            // records are ignored.
                            if ((entryKeys[last] + 1) != count) {
                                records = null;
                            } else {
                                int pos = frameDataOffsets[last] + 2;
                                int n = dataBlob[pos] & 255;
                                pos++;
                                // n comes from one unsigned byte, 0..255; zero yields no records.
                                if (n <= 0) {
                                    records = null;
                                } else {
                                    records = new int[n];
                                    for (int j = 0; j < n; j++) {
                                        records[j] = dataBlob[pos] & 255;
                                        pos++;
                                    }
                                }
                            }
                        }
                        if (records != null) {
                            int k = 0;
                            while (k < records.length) {
                                if (records[k] == 60) {
                                    loading = true;
                                    currentName = null;
                                    activeItem2 = -1;
                                    activeLogic = null;
                                    setState(menuIndex);
                                    confirmed = false;
                                    menuMode2 = 2;
                                    break;
                                } else {
                                    k++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every call whatever branch was taken, so screen 4 keeps animating.
        screens[4].advance(GameCanvas.frameDelta);
    }

    private static void clearActiveSprite(int slot) {
        cinematicActive[slot] = false;
        Actor sprite = activeSprites[slot];
        if (sprite != null) {
            // The event goes to the actor before its slot is emptied; the active flag is already
            // cleared.
            sprite.handleEvent(23, -1);
        }
        activeSprites[slot] = null;
        activeSpriteOwners[slot] = null;
    }

    private static void startCinematic(int index) {
        actionTimer++;
        new StringBuffer("Set Game State to Cinematic ").append(actionTimer);
        // The game state is left unchanged while actionLocked is set, but the group is still
        // reset.
        if (!actionLocked) {
            setState(2);
        }
        int start = 0;
        // A group starts after the frames of all earlier cinematics. Counts {3,2,4} with index 2
        // give firstSlot 5 and groupSize 4, so slots 5..8.
        for (int i = 0; i < index; i++) {
            start += entryFrameCounts[i];
        }
        firstSlot = start;
        groupSize = entryFrameCounts[index];
        for (int i = 0; i < groupSize; i++) {
            setCinematicEntry(firstSlot + i, false);
        }
    }

    private static void setGameState(int state) {
        screenState = state;
        // State 0 is the only one that skips the bar and blink setup below.
        if (screenState == 0) {
            if (battleTarget != null) {
                Actor.resetPendingSlots();
            }
            Actor.resetSelection();
            playerUnit = null;
            lastSelected = null;
            actionCount = 0;
            if (cameraEntity != null) {
                cameraEntity.hidden = true;
            }
        } else if (screenState == 1) {
            Actor.resetSelection();
            cinematicRunning = finishing = false;
            playerUnit = null;
            lastSelected = null;
            paletteIndex = actionCount = 0;
            switch (phase) {
                case 1:
                case 3:
                case 4:
                    screens[0].play(8 + stageStepTable[gameMode], 1);
                    break;
                default:
                    break;
            }
        } else if (screenState == 2) {
            // cameraEntity is dereferenced here and in states 3 and 4 without a check, so it must
            // be set before entering them.
            Actor.resetPendingSlots();
            screens[5].setOrigin(120, 160);
            screens[6].setOrigin(120, 160);
            screens[3].setOrigin(120, 160);
            paletteIndex = 1;
            finishing = cinematicRunning = false;
            cameraEntity.hidden = false;
        } else if (screenState == 3) {
            Actor.resetSelection();
            Actor.resetPendingSlots();
            screens[5].setOrigin(120, 160);
            screens[6].setOrigin(120, 160);
            actionCount = 0;
            paletteIndex = 1;
            finishing = cinematicRunning = false;
            cameraEntity.hidden = true;
        } else if (screenState == 4) {
            Actor.resetPendingSlots();
            screens[7].setOrigin(120, 160);
            screens[8].setOrigin(120, 160);
            Actor.resetSelection();
            playerUnit = null;
            lastSelected = null;
            actionCount = 0;
            paletteIndex = 2;
            cinematicRunning = false;
            finishing = true;
            cameraEntity.hidden = true;
        } else if (screenState == 5) {
            screens[7].setOrigin(120, 160);
            screens[8].setOrigin(120, 160);
            playerUnit = null;
            lastSelected = null;
            actionCount = 0;
            paletteIndex = 2;
            cinematicRunning = false;
            finishing = true;
        }
        // paletteColors rows are 23 ints wide; paletteIndex 2 reads indices 46, 47 and 48. States
        // above 5 still read with the current paletteIndex.
        if (screenState != 0) {
            barX = paletteColors[paletteIndex * 23];
            barY = paletteColors[paletteIndex * 23 + 1];
            barScale = paletteColors[paletteIndex * 23 + 2];
            blinkTimer = GameCanvas.randomRange(3000, 5000);
        }
    }

    private static void resetSlot(int slot) {
        // A null table or a slot outside 0..7 is ignored. initSlot does no such check, so its
        // callers must pass a valid slot.
        if (slotTable == null || slot < 0 || slot >= 8) {
            return;
        }
        slotTable[slot][3] = 0;
        slotTable[slot][0] = -1;
        slotTable[slot][1] = -1;
        slotTable[slot][2] = -1;
        slotTable[slot][4] = -1;
        slotTable[slot][5] = 0;
    }

    private static String formatText(SpriteSheet font, String text, int maxWidth) {
        // Null and empty text are returned unchanged.
        if (text == null || text.equals("")) {
            return text;
        }
        int tagStart = text.indexOf("\\[");
        int limit = font.getSpaceWidth() << EngineConfig.fixedShift;
        short[] breaks = wrapText(font, text, maxWidth);
        // shift the line breaks to account for inline sprite tags of the form [group|n|item]
        if (tagStart != -1 && limit > 0) {
            int line = 0;
            // breaks[0] holds the line count. The end of line n is at n*3+1 or n*2+1, depending on
            // EngineConfig.lineBreakTriples.
            while (line < breaks[0]) {
                int tagEnd;
                short cut;
                if (EngineConfig.lineBreakTriples) {
                    cut = breaks[(line * 3) + 1];
                } else {
                    cut = breaks[(line << 1) + 1];
                }
                while (tagStart != -1 && tagStart < cut) {
                    int firstBar, secondBar;
                    firstBar = text.indexOf('|', tagStart + 2);
                    secondBar = text.indexOf('|', firstBar + 1);
                    tagEnd = text.indexOf(']', secondBar + 1);
                    // tagStart + 2 skips the backslash and the bracket.
                    int groupIndex = Integer.parseInt(text.substring(tagStart + 2, firstBar));
                    // The middle field is parsed but not used; a non-numeric value there still
                    // throws NumberFormatException.
                    Integer.parseInt(text.substring(firstBar + 1, secondBar));
                    int itemIndex = Integer.parseInt(text.substring(secondBar + 1, tagEnd));
                    int frame = sprites[animIndexMap[groupIndex]].getModuleIndex(itemIndex, 0);
                    int advance = GameCanvas.fixedToInt(GameCanvas.fixedDiv(
                            sprites[animIndexMap[groupIndex]].getModuleWidth(frame) << EngineConfig.fixedShift, limit));
                    for (int later = line; later < breaks[0]; later++) {
                        if (EngineConfig.lineBreakTriples) {
                            breaks[(later * 3) + 1] -= advance;
                            breaks[(later * 3) + 1] += ((tagEnd - tagStart) + 1);
                        } else {
                            breaks[(later << 1) + 1] -= advance;
                            breaks[(later << 1) + 1] += ((tagEnd - tagStart) + 1);
                        }
                    }

                    tagStart = text.indexOf("\\[", tagEnd + 1);
                    if (EngineConfig.lineBreakTriples) {
                        cut = breaks[(line * 3) + 1];
                    } else {
                        cut = breaks[(line << 1) + 1];
                    }
                }
                line++;
            }
        }

        String result = "";
        int pos = 0;
        int line = 0;
        while (true) {
            if (line >= breaks[0]) {
                break;
            }
            // A newline is inserted between lines unless the next segment already starts with one.
            // At the end of the text one is still added.
            if (pos != 0 && (pos >= text.length() || text.charAt(pos) != '\n')) {
                result = new StringBuffer(result).append('\n').toString();
            }
            if (EngineConfig.lineBreakTriples) {
                result = new StringBuffer(result).append(text.substring(pos, breaks[(line * 3) + 1])).toString();
                pos = breaks[(line * 3) + 1];
            } else {
                result = new StringBuffer(result).append(text.substring(pos, breaks[(line << 1) + 1])).toString();
                pos = breaks[(line << 1) + 1];
            }
            line++;
        }
        return result;
    }

    private static void setScreenBounds(int id, int arg0, int arg1, int arg2, int count) {
        activeSlot = id;
        minigameArg0 = arg0;
        minigameArg1 = arg1;
        minigameArg2 = arg2;
        // Cleared first so a stale skip from an earlier call never carries over.
        skipRequested = false;
        switch (activeSlot) {
            case 0:
                // For ids 0, 1 and 6, no selected target routes through setLayerPos; otherwise the
                // state is set directly to 20 + id.
                if (selectedTarget == -1) {
                    setLayerPos(20, 8);
                    break;
                } else {
                    setState(20);
                    break;
                }
            case 1:
                if (selectedTarget == -1) {
                    setLayerPos(21, 4);
                    break;
                } else {
                    setState(21);
                    break;
                }
            case 2:
                setState(22);
                break;
            case 3:
                // A count of 1 or any negative count requests a skip.
                if (count == 1 || count < 0) {
                    skipRequested = true;
                }
                setState(23);
                break;
            case 4:
                if (count == 1 || count < 0) {
                    skipRequested = true;
                }
                setState(24);
                break;
            case 5:
                // Zero or negative counts fall back to 6 cells.
                if (count <= 0) {
                    cellCount = 6;
                } else {
                    cellCount = count;
                }
                setState(25);
                break;
            case 6:
                if (selectedTarget == -1) {
                    setLayerPos(26, 8);
                    break;
                } else {
                    setState(26);
                    break;
                }
            // An unknown id only stores the arguments; the state is not changed.
            default:
                new StringBuffer("INVALID MINIGAME ID: ").append(id);
                break;
        }
    }

    private static void initSlot(int slot, int x, int y, int spriteId, boolean centered) {
        slotTable[slot][3] = 3;
        slotTable[slot][0] = x;
        slotTable[slot][1] = y;
        slotTable[slot][2] = spriteId;
        sprites[2].setText(getString(spriteId + 1109 - 1));
        // Column 4 is the label width plus 8, and x moves right by half of it. A 52px label gives
        // 60, and x rises by 30.
        slotTable[slot][4] = SpriteSheet.getTextWidth() + 8;
        slotTable[slot][5] = 0;
        slotTable[slot][0] += slotTable[slot][4] >> 1;
        if (centered) {
            // Centered slots sit 40 pixels higher.
            slotTable[slot][1] -= 40;
        }
    }

    private static void fillArray(int index, int[] ids, int rowHeight) {
        // itemIds holds the passed array itself, not a copy. itemFlags and itemState must have at
        // least ids.length entries.
        itemIds = ids;
        itemCount = ids.length;
        controlScheme = 1;
        for (int n = 0; n < itemCount; n++) {
            itemFlags[n] = ids[n];
            itemState[n] = -1;
        }
        setRowHeight(index, rowHeight);
    }

    public static final void applyFont(SpriteSheet font) {
        font.clonePalette();
        int[] pixels = (int[]) font.getPalette(0);
        int[] dest = (int[]) font.getPalette(1);
        // Palette 1 is overwritten only when display flag 16 is set; otherwise it keeps whatever
        // clonePalette left there.
        if ((EngineConfig.displayFlags & 16) != 0) {
            for (int i = 0; i < pixels.length; i++) {
                // Plain average of the three channels, alpha kept. Example: 0xFF336699 gives
                // (51+102+153)/3 = 102, so 0xFF666666.
                int gray = (((pixels[i] >> 16) & 0xFF) + ((pixels[i] >> 8) & 0xFF) + (pixels[i] & 0xFF)) / 3 & 0xFF;
                dest[i] = ((pixels[i] & 0xFF000000) | (gray << 16) | (gray << 8) | gray);
            }
        }
    }

    private static void setFormattedText(SpriteSheet font, String text) {
        font.setText(padTextToWidth(font, text));
    }

    static void markTouchedRegion(Actor actor) {
        if (actor == null) {
            return;
        }
        // Only types 6, 22 and 25, type 16 with state[1] set and type 17 with state[0] set mark
        // tiles; all others return.
        if (!(actor.type == 16 && actor.state[1] != 0) && !(actor.type == 17 && actor.state[0] != 0) && !(actor.type == 6) && !(actor.type == 25) && !(actor.type == 22)) {
            return;
        }

        switch (actor.type) {
            case 6:
                actor.view.source.getModuleBounds(actor.state[0], clipRect);
                break;
            case 16:
                // A type-16 frame with no modules has no bounds, so the actor marks nothing.
                if (actor.view.source.getModuleCount(actor.state[0]) > 0) {
                    actor.view.source.getFrameBounds(actor.state[0], clipRect, 0);
                } else {
                    return;
                }
                break;
            case 17:
            case 25:
                actor.view.source.getFrameBounds(actor.view.getFrameIndex(), clipRect, 0);
                break;
            case 22:
                actor.view.source.getFrameBounds(actor.state[0], clipRect, 0);
                break;
            default:
                break;
        }

        int left = clipRect[0];
        int top = clipRect[1];
        int right = clipRect[0] + clipRect[2];
        int bottom = clipRect[1] + clipRect[3];
        // clipRect is a shared scratch array. Zero or negative width or height skips marking.
        if (clipRect[2] <= 0 || clipRect[3] <= 0) {
            return;
        }
        // mark every 16x16 tile covered by the actor's bounds
        int tx0 = (left + GameCanvas.fixedToInt(actor.worldX)) / 16;
        int ty0 = (GameCanvas.fixedToInt(actor.worldY) + top) / 16;
        int tx1 = (GameCanvas.fixedToInt(actor.worldX) + right) / 16;
        int ty1 = (GameCanvas.fixedToInt(actor.worldY) + bottom) / 16;
        for (int dx = 0; dx < (tx1 - tx0) + 1; dx++) {
            for (int dy = 0; dy < (ty1 - ty0) + 1; dy++) {
                // Tiles outside the map are skipped. Only bit 4 is set; other bits in the map are
                // kept.
                if (tx0 + dx >= 0 && ty0 + dy >= 0 && tx0 + dx < MediaLayerPlayer.getTileCols()) {
                    if (ty0 + dy < MediaLayerPlayer.getTileRows()) {
                        int idx = tx0 + dx + (MediaLayerPlayer.getTileCols() * (ty0 + dy));
                        collisionMap[idx] |= 4;
                    }
                }

            }
        }
    }

    /**
     * Parses the cinematic blob. Layout: a count byte, then per cinematic a little-endian 16-bit
     * id and a frame-count byte, then every entry in order. Offsets are held in shorts, so entry
     * positions must stay below 32768.
     */
    private static void loadFrameTable(byte[] data) {
        loadPhase = 0;
        cinematicIds = new short[cinematicCount = data[0] & 255];
        entryFrameCounts = new byte[cinematicCount];
        int pos = 1;
        for (int i = 0; i < cinematicCount; i++) {
            cinematicIds[i] = (short) (((data[pos + 1] & 255) << 8) | (data[pos] & 255));
            pos += 2;
            short countPos = (short) pos;
            pos = (short) (countPos + 1);
            // Counts are read as signed bytes, so each must be 0..127 or the totals and array
            // sizes go negative.
            entryFrameCounts[i] = data[countPos];
            loadPhase += entryFrameCounts[i];
        }
        frameOffsets = new short[loadPhase + 1];
        cinematicActive = new boolean[loadPhase];
        entryKeys = new int[loadPhase];
        entryTypes = new byte[loadPhase];
        cinematicFlags = new byte[loadPhase];
        frameSizes = new int[loadPhase];
        frameDataOffsets = new int[loadPhase];
        frameStarts = new int[loadPhase];
        frameEnds = new int[loadPhase];
        frameSlots = new int[loadPhase];
        activeSprites = new Actor[loadPhase];
        activeSpriteOwners = new Actor[loadPhase];
        dataBlob = data;
        int idx = 0;
        for (int i = 0; i < cinematicCount; i++) {
            int j = 0;
            while (j < entryFrameCounts[i]) {
                frameOffsets[idx] = (short) pos;
                byte type = data[pos];
                entryTypes[idx] = type;
                cinematicFlags[idx] = data[pos + 1];
                pos += 2;
                int cursor = (short) pos;
                if (type == 2 || type == 3) {
                    cursor = (short) (cursor + 2);
                }
                // Each entry is a type byte and a flags byte; types 2 and 3 carry two more bytes.
                // Then comes a little-endian command count. Each command is two bytes, an
                // argument-count byte and then its arguments.
                short commandCount = (short) (((data[cursor + 1] & 255) << 8) | (data[cursor] & 255));
                cursor += 2;
                pos = (short) cursor;
                for (int k = 0; k < commandCount; k++) {
                    short argCountPos = (short) (pos + 2);
                    byte argCount = data[argCountPos];
                    int a = 0;
                    pos = (short) (argCountPos + 1);
                    // skip each argument's payload, whose size depends on its opcode
                    while (a < argCount) {
                        int next = (short) (pos + 1);
                        // An opcode not listed here has no payload, so only its opcode byte is
                        // skipped.
                        switch (data[pos]) {
                            case 22:
                            case 42:
                                next = (short) (next + 1);
                                break;
                            case 32:
                            case 37:
                            case 62:
                            case 64:
                                next = (short) (next + 2);
                                break;
                            case 11:
                            case 12:
                            case 21:
                            case 23:
                            case 24:
                            case 31:
                            case 34:
                            case 38:
                            case 41:
                            case 43:
                            case 44:
                            case 50:
                                next = (short) (next + 4);
                                break;
                            case 13:
                                next = (short) (next + 5);
                                break;
                            case 35:
                            case 39:
                            case 60:
                            case 61:
                            case 65:
                            case 66:
                                next = (short) (next + 6);
                                break;
                            case 36:
                            case 63:
                                next = (short) (next + 8);
                                break;
                            default:
                                break;
                        }
                        a++;
                        pos = next;
                    }
                }
                j++;
                idx++;
            }
        }
        // Sentinel holding the end position, so entry i spans frameOffsets[i] up to frameOffsets[i
        // + 1] for every i, including the last.
        frameOffsets[loadPhase] = (short) pos;
    }

    private static boolean clearFlagById(int id) {
        boolean found = false;
        for (int i = 0; i < cinematicCount; i++) {
            if (cinematicIds[i] == id) {
                int base = 0;
                // Same group offset as startCinematic. Only the first cinematic with a matching id
                // is affected.
                for (int k = 0; k < i; k++) {
                    base += entryFrameCounts[k];
                }
                for (int j = 0; j < entryFrameCounts[i]; j++) {
                    // Clears only the value-2 flag bit and keeps the others.
                    cinematicFlags[base + j] = (byte) (cinematicFlags[base + j] & ~2);
                }
                found = true;
                break;
            }
        }
        return found;
    }

    private static void handleScreenEvent(int event) {
        // The events are tested independently, but only one value can match per call.
        if (event == 0) {
            fillArray(-1, initialSequence, 9);
            removeSlot(85);
            removeSlot(9);
            fixedPointShift = selectedIndex2;
            setPendingTarget(-4, -3, false);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (event == 3) {
            levelStarts[2] = selectedIndex2;
        }
        if (event == 1) {
            int key;
            clearMenu();
            key = GameCanvas.getLastKey();
            if (key == 18 || key == 5 || key == 11) {
                // The mask keeps the low 28 bits, so the top four flag bits never affect the
                // comparison.
                if ((itemFlags[selectedIndex2] & 268435455) == 29) {
                    hintStage = 4;
                    animFrame2 = 14;
                    menuType = 1;
                } else if ((itemFlags[selectedIndex2] & 268435455) == 86) {
                    hintStage = 4;
                    animFrame2 = 14;
                    menuType = 2;
                } else if ((itemFlags[selectedIndex2] & 268435455) == 205) {
                    hintStage = 4;
                    animFrame2 = 14;
                    menuType = 4;
                }
            } else if (key == 19) {
                hintStage = 4;
                animFrame2 = 12;
            }
            advanceTurnTimer();
        }
        if (event == 2) {
            dirtyFlag2 = true;
            updateAndDraw2();
            // Draws a full-screen overlay. The clip is restored to the whole 240x320 screen after
            // each clipped step so later drawing is not cut off.
            GameCanvas.setColor(-2144851936);
            GameCanvas.fillRect(GameCanvas.graphics, 0, 0, 240, 320);
            beginDialog(160);
            drawString(3, 0, prepareText(getString(68)), 120, getDialogOffset() + 160, 3);
            GameCanvas.setClip(23, getClipOffset() + 160, 195, getClipHeight());
            drawCursorRow(getCursorOffset() + 160);
            GameCanvas.setClip(0, 0, 240, 320);
            drawFooter(getDialogOffset() + 160);
            GameCanvas.setClip(0, 0, 240, 320);
            dirtyFlag2 = false;
        }
        if (event == 4) {
            exitScreen();
        }
    }

    private static int indexOfId(int id) {
        // Returns the first match, or -1 if the id is absent.
        for (int i = 0; i < knownIds2.length; i++) {
            if (knownIds2[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // packs hue (9 bits), saturation (8 bits) and value (8 bits) into one int
    private static int rgbToHsv(int rgb) {
        int r = ((rgb >> 16) & 255) << EngineConfig.fixedShift;
        int g = ((rgb >> 8) & 255) << EngineConfig.fixedShift;
        int b = (rgb & 255) << EngineConfig.fixedShift;

        int max;
        int min;
        // When r equals g the else branch runs, which is still correct because both hold the same
        // value.
        if (r > g) {
            max = Math.max(r, b);
            min = Math.min(g, b);
        } else {
            max = Math.max(g, b);
            min = Math.min(r, b);
        }
        int delta = max - min;
        int h;
        int s;
        // Black gives s 0. Any gray gives delta 0 and s 0, so h is set to 0 without dividing by
        // delta.
        if (max == 0) {
            s = 0;
        } else {
            s = GameCanvas.fixedDiv(delta, max);
        }
        if (s == 0) {
            h = 0;
        } else {
            if (r == max) {
                h = GameCanvas.fixedDiv(GameCanvas.fixedMul(GameCallback.HUE_STEP, g - b), delta);
            } else if (g == max) {
                h = GameCallback.HUE_OFFSET_GREEN + GameCanvas.fixedDiv(GameCanvas.fixedMul(GameCallback.HUE_STEP, b - r), delta);
            } else {
                h = GameCallback.HUE_OFFSET_BLUE + GameCanvas.fixedDiv(GameCanvas.fixedMul(GameCallback.HUE_STEP, r - g), delta);
            }
            if (h < 0) {
                h += GameCallback.HUE_FULL_CIRCLE;
            } else if (h > GameCallback.HUE_FULL_CIRCLE) {
                h -= GameCallback.HUE_FULL_CIRCLE;
            }
        }
        h = GameCanvas.fixedToInt(h);
        // Rounding can reach 360, which is folded back to 0 so the hue fits 0..359.
        if (h == 360) {
            h = 0;
        }
        s = GameCanvas.fixedToInt(GameCanvas.fixedMul(s, GameCallback.SATURATION_SCALE));
        return ((h & 0x1ff) << 16) | ((s & 0xff) << 8) | (GameCanvas.fixedToInt(max) & 0xff);
    }

    private static int countBits(int index) {
        int count = 0;
        // Counts set bits, giving 0..32.
        for (int bit = 0; bit < 32; bit++) {
            if (((accessoryBits[index] >> bit) & 1) == 1) {
                count++;
            }
        }
        return count;
    }
}
