package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

public final class PursuitMiniGame extends GameCanvas implements GameCallback {
    public static SpriteSheet[] sprites;
    public static int animTimer;
    public static int itemCount;
    public static boolean closing;
    public static int animState;
    public static int phase;
    public static int animFrame2;
    public static boolean forceIntroAnim;
    public static int posY;
    public static boolean overflowing;
    public static boolean bonusRound;
    static long[] scriptStack;
    static int[] recordOffsets;
    public static short[] itemWidths;
    public static int enemyCount2;
    static int stackTop;
    static int scriptPos;
    public static boolean paused;
    public static int linesPerPage;
    public static int menuMode2;
    public static int lastFocusIndex;
    public static int displayOffset;
    public static int promptX;
    public static int promptY;
    public static int drawY;
    public static int easeTimer;
    static int scriptLimit;
    public static String currentName;
    static int repeatCount;
    public static boolean skipUpdate;
    public static boolean flagN;
    static int headerStyle;
    public static int contentWidth;
    public static boolean finished;
    public static int layoutMode;
    public static int alignMode;
    public static int heightFirst;
    public static int altStripWidth;
    public static int idleTimer2;
    public static boolean flagC;
    public static boolean hudRefreshFlag;
    public static boolean bonusUnlocked2;
    public static int flagBits;
    public static int[] slotIds;
    public static boolean flagTm;
    public static boolean flagTr;
    public static int bonusCount2;
    public static int levelIndex2;
    public static int pendingEventCount;
    static byte[] gameData;
    public static boolean flagUU;
    public static boolean confirmed;
    public static boolean dirtyFlag3;
    public static boolean flagUi;
    public static int coinTotal;
    public static int actionTimer;
    public static int chapterId;
    static byte[] dataBytes;
    public static int pendingAnim;
    public static int cooldown2;
    public static int bonusX;
    public static int autosaveSlot;
    public static int savedBonus;
    public static int[][] cellGrid;
    public static boolean flagYK;
    public static boolean flagYO;
    public static int current_chapter;
    public static boolean busy2;
    public static int depth;
    public static int[] itemFlags;
    public static MediaLayerPlayer[] screens;
    public static int cellCount;
    static int queueHead;
    static int queueTail;
    static Actor[] activeActors;
    static Actor[] enemySlots;
    static Actor battleTarget;
    static Actor[] allSprites;
    static int hitIndex;
    static Actor carLogic;
    public static int cursorFrame;
    public static int screenState;
    private static int[] levelThresholds;

    static void changeScreen(int chapter, int animState, int phase,
            int chapterId, int autosaveSlot, int bonusX) {
        Actor.animState = animState;
        Actor.phase = phase;
        flagUU = false;
        busy2 = false;
        bonusUnlocked2 = false;

        // A dirty state with a pending chapter or autosave goes to screen 4 at phase 2 and skips
        // every reset below.
        if ((dirtyFlag3) && (chapterId != -1 || autosaveSlot > 0)) {
            PursuitMiniGame.phase = 2;
            animFrame2 = 6;
            setNextScreen(4);
        } else if (chapterId != -1) {
            Actor.clearPlayerSlots();
            PursuitMiniGame.skipUpdate = true;
            if (chapter != -1)
                current_chapter = chapter;
            PursuitMiniGame.chapterId = chapterId;
            bonusCount2++;
            clearKeyHeld();
            initSlots2();
            coinTotal = 0;
            savedBonus = 0;

            flagUU = true;
            busy2 = true;
            setDirty(false);

            Actor.resetState();
            Actor.addEquipped(0);

            // Only one extra item is equipped, with bit 0x01 taking precedence over 0x2000 and
            // 0x2000 over 0x08.
            if ((flagBits & 0x01) == 1) {
                Actor.addEquipped(4);
            } else if ((flagBits & 0x2000) == 8192) {
                Actor.addEquipped(5);
            } else if ((flagBits & 0x08) == 8) {
                Actor.addEquipped(2);
            }

            applyOption();
            PursuitMiniGame.phase = 4;
            animFrame2 = 15;
            setNextScreen(4);
        } else if (autosaveSlot > 0) {
            bonusCount2++;
            Actor.clearPlayerSlots();
            setDirty(true);
            busy2 = true;
            bonusUnlocked2 = true;
            PursuitMiniGame.autosaveSlot = autosaveSlot;
            PursuitMiniGame.bonusX = bonusX;
            skipUpdate = true;
            initSlots2();
            PursuitMiniGame.screenState = 0;
            setState(0);
            flagN = true;
            current_chapter = chapter;
            // This branch is reached with the chapterId argument at -1, so the switch reads the
            // stored chapterId. Ids 11-15 map to levels 0-4, and any other id leaves levelIndex2
            // unchanged.
            switch (PursuitMiniGame.chapterId) {
            case 11:
                PursuitMiniGame.levelIndex2 = 0;
                break;
            case 12:
                PursuitMiniGame.levelIndex2 = 1;
                break;
            case 13:
                PursuitMiniGame.levelIndex2 = 2;
                break;
            case 14:
                PursuitMiniGame.levelIndex2 = 3;
                break;
            case 15:
                PursuitMiniGame.levelIndex2 = 4;
                break;
            default:
                break;
            }
            applyOption();

        } else if (current_chapter != chapter) {
            busy2 = true;
            skipUpdate = true;
            current_chapter = chapter;
            flagN = true;
            PursuitMiniGame.phase = 4;
            animFrame2 = 15;
            applyOption();
            setNextScreen(4);
        } else if (current_chapter == chapter) {
            setLayerPos(0, 6);
        }
    }

    private static void addDefaultEntries() {
        for (int i = 0; i < cellCount; i++) {
            int j = 258;
            // Bit 0x100 of the clock flips every 256 ms and drives the blinking frames. Blinking
            // stops while paused.
            if (bonusRound && ((System.currentTimeMillis() & 0x100) != 0)) {
                if (!paused) {
                    j = 259;
                }
            }

            int k = 0;
            int l = 0;
            // Cell states: 0 is unplaced, 1 is placed and 2 is conflicting. Any other state is not
            // drawn.
            switch (cellGrid[i][0]) {
            default:
                continue;
            case 2:
                // State 2 deliberately falls through to case 1 to share the board position, and
                // its blink frame 257 overrides the bonus frame.
                if ((System.currentTimeMillis() & 0x100) != 0)
                    if (!paused) {
                        j = 257;
                    }
            case 1:
                // The board is 186 pixels wide, split into cellCount squares and centred in each.
                // For example, 8 cells give 23-pixel squares, and column 0 lands at x 27 + 11 =
                // 38.
                k = (cellGrid[i][1] * (186 / cellCount) + 27 + (186 / cellCount >> 1));
                l = (cellGrid[i][2] * (186 / cellCount) + 85 + (186 / cellCount >> 1));
                break;
            case 0:
                // Unplaced cells are lined up in a row at y 56, 18 pixels apart.
                k = (80 + 18 * i);
                l = 56;
                break;
            }
            sprites[9].drawSprite(graphics, j, k, l, 0);
        }
    }

    private static void addMenuEntry(int itemId) {
        for (int i1 = 0; i1 < itemCount; i1++)
            if (itemFlags[i1] == itemId)
                itemFlags[i1] = (itemFlags[i1] | 0x20000000);
    }

    // Marks every pair of cells sharing a row, column or diagonal as conflicting.
    private static void checkCellMatch() {
        for (int i = 0; i < cellCount; i++) {
            if (cellGrid[i][0] == 0) {
                continue;
            }
            // Every placed cell is first reset to 1 so that conflicts from earlier checks do not
            // persist.
            cellGrid[i][0] = 1;
        }

        for (int i = 0; i < cellCount - 1; i++) {
            if (cellGrid[i][0] == 0) {
                continue;
            }
            for (int j = i + 1; j < cellCount; j++) {
                if (cellGrid[j][0] == 0) {
                    continue;
                }

                // Cells conflict on the same column [1], the same row [2], the same sum
                // (anti-diagonal) or the same difference (diagonal). For example, (1,2) and (3,4)
                // both have difference -1.
                boolean flag = (cellGrid[i][1] == cellGrid[j][1]
                        || cellGrid[i][2] == cellGrid[j][2]
                        || cellGrid[j][2] + cellGrid[j][1] == cellGrid[i][2]
                                + cellGrid[i][1] || cellGrid[j][1]
                        - cellGrid[j][2] == cellGrid[i][1] - cellGrid[i][2]);

                if (flag) {
                    cellGrid[j][0] = 2;
                    cellGrid[i][0] = 2;
                }
            }

        }

        int count = 0;
        for (int i = 0; i < cellCount; i++)
            if (cellGrid[i][0] == 1)
                count++;
        // Success requires every cell placed and free of conflicts. With cellCount 0 the counts
        // are equal and the bonus is also set.
        if (count == cellCount) {
            bonusRound = true;
            enemyCount2 = 3000;
        }

    }

    private static void flagObjectIndex(int objectIndex) {
        for (int index = 0; index < itemCount; index++) {
            // Only the slot at objectIndex is marked. An index outside 0..itemCount-1 changes
            // nothing.
            if (index != objectIndex)
                continue;
            itemFlags[index] = (itemFlags[index] | 0x20000000);
        }

    }

    private static void setSpriteField(int value) {
        (new StringBuffer())
                .append("Attempting module access on an invalid sprite index: ")
                .append(6);

        Actor.sprites[6].fieldValues[73] = value;
    }

    private static void resetQueue() {
        queueHead = 0;
        queueTail = 0;
    }

    // Each stack entry packs the script position, repeat count and limit.
    private static void popScript() {
        // Frames whose repeat count is 0 are popped and skipped, so execution resumes at the first
        // enclosing block that still has commands. The loop also stops once stackTop drops to -1.
        while (stackTop >= 0 && repeatCount == 0) {
            // Bits 63-32 hold the position, bits 31-16 the repeat count and bits 15-0 the limit.
            // For example, 0x0000004000030010 gives pos 64, repeat 3 and limit 16. Both lower
            // fields are unsigned 16-bit values.
            scriptPos = (int) (scriptStack[stackTop] >> 32);
            repeatCount = (int) ((scriptStack[stackTop] >> 16) & 0xFFFF);
            scriptLimit = (int) ((scriptStack[stackTop] >> 0) & 0xFFFF);
            stackTop--;
        }
    }

    private static void resetSlots() {
        for (int i = 0; i < 10; i++) {
            // -1 marks an empty slot. slotIds must hold at least 10 entries.
            slotIds[i] = -1;
        }

    }

    private static void releaseArrays() {
        // After this, tickActors, runScript and findHitActor would dereference null until the
        // arrays are assigned again.
        enemySlots = null;
        allSprites = null;
        activeActors = null;
        battleTarget = null;
        dataBytes = null;
        recordOffsets = null;
        gameData = null;
        scriptStack = null;
    }

    private static void tickActors() {
        // Resetting headerStyle to 0 puts runScript into idle mode.
        headerStyle = 0;
        for (int i = 0; i < activeActors.length; i++)
            Actor.markSlots(activeActors[i]);

    }

    private static void runScript() {
        switch (headerStyle) {
        case 0:
            // Idle mode does its work only when no commands remain. The idle countdown is frozen
            // on screens 6, 9, 20, 21 and 25-27.
            if (repeatCount <= 0) {
                for (int j = 0; j < activeActors.length; j++)
                    Actor.triggerCollision(activeActors[j]);

                switch (PursuitMiniGame.screenState) {
                default:
                    if ((idleTimer2 -= frameTime) <= 0) {
                        // levelThresholds is indexed by current_chapter, so the chapter must be
                        // within that array. The countdown restarts at 40000 frameTime units.
                        setTickState(levelThresholds[current_chapter], false);
                        idleTimer2 = 40000;
                    }
                    break;
                case 6:
                case 9:
                case 20:
                case 21:
                case 25:
                case 26:
                case 27:
                    break;
                }
            }
            break;
        case 1:
            // While screenState is 9 the script is held and no command runs.
            if (PursuitMiniGame.screenState != 9) {
                boolean flag3 = false;
                // The opcode byte is masked to read it as unsigned 150-167. The result flag3 tells
                // whether the current command has finished this frame.
                switch (dataBytes[scriptPos] & 0xFF) {
                case 150:
                    Actor actor = Actor.findActorById(readShort(dataBytes,
                            (scriptPos + 2)));
                    // A missing actor or view keeps this command waiting, so it completes only
                    // when that actor's view finishes.
                    if (actor != null && actor.view != null) {
                        if (actor.view.isFinished()) {
                            flagYK = false;
                            flag3 = true;
                        } else {
                            flag3 = false;
                        }
                    } else {
                        flag3 = false;
                    }
                    break;
                case 151:

                    flag3 = processKeyAction(
                            readShort(dataBytes, scriptPos + 2 + 2),
                            readShort(dataBytes, scriptPos + 2 + 8));
                    break;
                case 152:

                    if (Actor.pendingCount > 0) {
                        addParticle(9, 49, 120, 430, GameCanvas.randomRange(-20,
                                20), GameCanvas.randomRange(-70, 0), 2000, 20);
                    }

                    updateParticles();
                    // The cursor gains frameTime * 100 / 1024 per frame, capped at 100. For
                    // example, a frameTime of 64 adds 6.
                    cursorFrame = cursorFrame + ((frameTime * 100) >> 10);

                    if (cursorFrame > 100) {
                        cursorFrame = 100;
                    }

                    // The sequence is sampled before any replay or advance, so the confirm check
                    // uses the sequence shown at the start of this frame.
                    int k = screens[0].sequence;
                    if (forceIntroAnim) {
                        screens[0].play(13, 1);
                        screens[0].setOrigin(120, 112);
                    }
                    screens[0].advance(frameTime);
                    // The confirm key ends this command only after sequence 13 has finished
                    // playing and no pending items remain.
                    if ((GameCanvas.isKeyHeld(5) || GameCanvas
                            .isKeyHeld(11))
                            && (k == 13 && screens[0].isFinished())) {
                        if (Actor.pendingCount <= 0) {
                            flagTr = false;
                            hudRefreshFlag = false;
                            clearQueueSlots();
                            flag3 = true;
                            break;
                        }
                    }
                    flag3 = false;
                    break;
                case 153:

                    // Completes unless the screen is 2, or the screen is 1 with confirmed set.
                    flag3 = (PursuitMiniGame.screenState != 2)
                            && (PursuitMiniGame.screenState != 1 || !confirmed);
                    break;
                case 154:

                    flag3 = (PursuitMiniGame.screenState != 7) && !finished;
                    break;
                case 155:
                    flag3 = checkTurnEnd(readShort(dataBytes,
                            (scriptPos + 2 + 2)));
                    break;
                case 156:
                    flag3 = isBusy();
                    break;
                case 157:
                    flag3 = isSlotReady(readShort(dataBytes, (scriptPos + 2)));
                    break;
                case 158:
                    flag3 = processKeyAction(
                            readShort(dataBytes, (scriptPos + 2)),
                            readShort(dataBytes, (scriptPos + 2 + 6)));
                    break;
                case 159:
                    flag3 = processKeyAction(
                            readShort(dataBytes, (scriptPos + 2)),
                            readShort(dataBytes, (scriptPos + 2 + 6)));
                    break;

                // Two-choice prompt, run as layoutMode 0 (build the text), 1 (choose and scroll)
                // and 2 (wait). Arguments are read from scriptPos + 4 onward.
                case 160:
                    short arg = readShort(dataBytes, scriptPos + 2 + 2);
                    short arg2 = readShort(dataBytes, scriptPos + 2 + 4);
                    short arg7 = readShort(dataBytes, scriptPos + 2 + 6);
                    short arg3 = readShort(dataBytes, scriptPos + 2 + 8);
                    short arg4 = readShort(dataBytes, scriptPos + 2 + 10);
                    short arg5 = readShort(dataBytes, scriptPos + 2 + 12);
                    short arg6 = readShort(dataBytes, scriptPos + 2 + 14);
                    short arg8 = readShort(dataBytes, scriptPos + 2 + 16);
                    short arg9 = readShort(dataBytes, scriptPos + 2 + 18);

                    switch (layoutMode) {
                    default:
                        break;

                    case 0:

                        if (processKeyAction(-1, -1) || menuMode2 == 1) {

                            String strItem1 = formatText(sprites[2],
                                    formatMessage(getString(arg)), 195);
                            String strItem2 = formatText(sprites[2],
                                    formatMessage(getString(arg2)), 195);

                            setFormattedText(sprites[2], strItem1);
                            heightFirst = SpriteSheet.measureHeight();

                            setFormattedText(sprites[2], strItem2);
                            altStripWidth = SpriteSheet.measureHeight();

                            menuMode2 = 2;
                            layoutMode = 1;

                            currentName = new StringBuffer().append(
                                    getString(arg)).append("\n").append(
                                    getString(arg2)).toString();

                            currentName = formatMessage(currentName);
                            promptX = 23;
                            promptY = 195;
                            displayOffset = drawY = 246;

                            contentWidth = heightFirst + altStripWidth;

                            // The text window runs from y 246 to 303, which is 57 pixels. Taller
                            // text scrolls; shorter text is centred. For example, a height of 37
                            // gives displayOffset 246 + 10 = 256.
                            if ((drawY + contentWidth) > 303) {
                                overflowing = true;
                            } else {
                                overflowing = false;
                                displayOffset += ((57 - contentWidth) >> 1);
                            }
                            drawPanel(103, -2, carLogic.id, -1, -1);
                            maybeFlushLog(300);
                        }
                        break;

                    case 1:

                        if (GameCanvas.isKeyHeld(5)
                                || GameCanvas.isKeyHeld(11)) {

                            // A confirm press while the text is still being revealed only finishes
                            // the reveal; the choice is taken on a later press.
                            if (animTimer < lastFocusIndex) {

                                animTimer = lastFocusIndex;
                                break;
                            }

                            // The extra panel is drawn only when the 1-based selected option
                            // equals arg7.
                            if (alignMode + 1 == arg7) {
                                drawPanel(120, arg3, -1, -1, -1);
                            }

                            // When the second option is selected, its argument pair (arg8, arg9)
                            // replaces the first option's pair (arg5, arg6).
                            if (alignMode != 0) {
                                arg6 = arg9;
                                arg5 = arg8;
                            }

                            layoutMode = 2;
                            promptX = 6;
                            promptY = 212;
                            overflowing = false;

                            drawPanel(103, arg5, arg4, arg6, -1);
                        } else {
                            if (GameCanvas.isKeyHeld(1)
                                    || GameCanvas.isKeyHeld(8)) {

                                if (animTimer < lastFocusIndex) {
                                    animTimer = lastFocusIndex;
                                } else {
                                    alignMode = 0;
                                    if (overflowing) {
                                        // Choosing the first option scrolls the text down by the
                                        // first option's height, never past the top position 246.
                                        drawY += heightFirst;
                                        easeTimer = 0;

                                        if (drawY > 246) {
                                            drawY = 246;
                                        }
                                    }
                                }
                            } else if (GameCanvas.isKeyHeld(2)
                                    || GameCanvas.isKeyHeld(14)) {

                                if (animTimer < lastFocusIndex) {
                                    animTimer = lastFocusIndex;
                                } else {
                                    alignMode = 1;
                                    if (overflowing) {
                                        // Choosing the second option scrolls up by its height, but
                                        // the text bottom is never pulled above 303. For example,
                                        // with drawY 246, height 90 and a second option 50 tall,
                                        // drawY becomes 196 and is then raised by 17 to 213.
                                        drawY -= altStripWidth;
                                        easeTimer = 0;
                                        if ((drawY + contentWidth) < 303) {
                                            drawY += ((303 - (drawY + contentWidth)));
                                        }
                                    }
                                }
                            } else if (menuMode2 == 2) {
                                promptX = 23;
                                promptY = 195;
                                updateScroll();
                            }
                        }

                        // Once the reveal is complete, animTimer is parked at 9999999 so the input
                        // checks above treat the text as fully shown.
                        if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                            animTimer = 9999999;
                            linesPerPage = itemWidths[0];
                        }

                        if (overflowing) {
                            screens[9].advance(frameTime);
                            if (displayOffset != drawY) {
                                easeTimer += frameTime;

                                if (easeTimer > 1000) {
                                    easeTimer = 1000;
                                }

                                // Easing: j5 is easeTimer / 1000 as a fixed-point fraction, and
                                // the step is that fraction of the remaining distance, so the
                                // scroll speeds up over the first 1000 of easeTimer. A step that
                                // rounds to 0 becomes 1 pixel toward the target, and a step that
                                // crosses the target snaps onto it.
                                int i3 = (drawY - displayOffset) >= 0 ? 1 : -1;
                                int j5 = (easeTimer << Config.fixedPointShift)
                                        / 1000;
                                int l6 = GameCanvas.toPixelSize(j5
                                        * (drawY - displayOffset));
                                displayOffset += l6 == 0 ? i3 : l6;
                                int k7 = (drawY - displayOffset) >= 0 ? 1 : -1;

                                if (k7 != i3)
                                    displayOffset = drawY;
                            }
                        }
                        break;

                    case 2:

                        if (processKeyAction(-1, -1)) {
                            flag3 = true;
                        }
                        break;
                    }
                    break;
                case 161:
                    if (GameCanvas.currentKey() == 11
                            || GameCanvas.currentKey() == 5
                            || (pendingAnim == 0 && GameCanvas.currentKey() == 18)) {
                        pendingAnim++;
                    }

                    // Confirm presses are counted. The first sets flagTr, the second switches to
                    // screen 21 and the twelfth ends the command. Key 18 counts only as the first
                    // press.
                    if (pendingAnim >= 12) {
                        setNextScreen(15);
                        flagTm = false;
                        flagTr = false;
                        flag3 = true;
                    } else {
                        if (pendingAnim == 1)
                            flagTr = true;
                        if (pendingAnim == 2) {
                            GameCanvas.flushInput();
                            setNextScreen(21);
                        }
                    }
                    break;
                case 162:
                    flagYO = true;
                    // flagYO is set on every frame this command waits. It completes when the group
                    // is complete and cooldown2 has run out.
                    flag3 = (Actor.groupSize == Actor.firstSlot)
                            && (cooldown2 <= 0);
                    break;

                case 163:
                    flag3 = isWaitingForInput(false);
                    break;

                case 164:
                    short arg10 = readShort(dataBytes, scriptPos + 2 + 2);
                    short arg11 = readShort(dataBytes, scriptPos + 2 + 4);
                    short arg12 = readShort(dataBytes, scriptPos + 2 + 6);
                    short arg13 = readShort(dataBytes, scriptPos + 2 + 8);

                    switch (layoutMode) {
                    default:
                        break;

                    case 0:

                        if (processKeyAction(-1, -1) || menuMode2 == 1) {

                            String strItem1 = formatText(sprites[2],
                                    formatMessage(getString(arg10)), 195);
                            String strItem2 = formatText(sprites[2],
                                    formatMessage(getString(arg11)), 195);

                            setFormattedText(sprites[2], strItem1);
                            heightFirst = SpriteSheet.measureHeight();

                            setFormattedText(sprites[2], strItem2);
                            altStripWidth = SpriteSheet.measureHeight();

                            menuMode2 = 2;
                            layoutMode = 1;

                            currentName = new StringBuffer().append(
                                    getString(arg10)).append("\n").append(
                                    getString(arg11)).toString();

                            currentName = formatMessage(currentName);
                            promptX = 23;
                            promptY = 195;
                            displayOffset = drawY = 246;

                            contentWidth = heightFirst + altStripWidth;

                            if ((drawY + contentWidth) > 303) {
                                overflowing = true;
                            } else {
                                overflowing = false;
                                displayOffset += (57 - contentWidth) >> 1;
                            }
                            drawPanel(103, -2, carLogic.id, -1, -1);
                            maybeFlushLog(300);
                        }
                        break;

                    case 1:

                        if ((GameCanvas.isKeyHeld(5))
                                || (GameCanvas.isKeyHeld(11))) {

                            // Confirming picks arg12 or arg13 according to the highlighted option,
                            // shows it in panel 116, and completes the command in the same frame.
                            if (animTimer >= lastFocusIndex) {
                                int dialog = 0;
                                if (alignMode == 0) {
                                    dialog = arg12;
                                } else {
                                    dialog = arg13;
                                }

                                layoutMode = 2;
                                drawPanel(116, dialog, -1, -1, -1);
                                setState(0);
                                flag3 = true;
                                break;
                            }
                            animTimer = lastFocusIndex;
                        } else if (GameCanvas.isKeyHeld(1)
                                || GameCanvas.isKeyHeld(8)) {

                            if (animTimer < lastFocusIndex) {
                                animTimer = lastFocusIndex;
                            } else {
                                alignMode = 0;
                                if (overflowing) {
                                    drawY += heightFirst;
                                    easeTimer = 0;

                                    if (drawY > 246) {
                                        drawY = 246;
                                    }
                                }
                            }
                        } else if (GameCanvas.isKeyHeld(2)
                                || GameCanvas.isKeyHeld(14)) {

                            if (animTimer < lastFocusIndex) {
                                animTimer = lastFocusIndex;
                            } else {
                                alignMode = 1;
                                if (overflowing) {
                                    drawY -= altStripWidth;
                                    easeTimer = 0;
                                    if ((drawY + contentWidth) < 303) {
                                        drawY += (303 - (drawY + contentWidth));
                                    }
                                }
                            }
                        } else if (menuMode2 == 2) {
                            promptX = 23;
                            promptY = 195;
                            updateScroll();
                        }

                        if (animTimer >= lastFocusIndex && lastFocusIndex >= 0) {
                            animTimer = 9999999;
                            linesPerPage = itemWidths[0];
                        }

                        if (overflowing) {
                            screens[9].advance(frameTime);
                            if (displayOffset != drawY) {
                                easeTimer += frameTime;

                                if (easeTimer > 1000) {
                                    easeTimer = 1000;
                                }

                                // Same easing as opcode 160: a growing fraction of the remaining
                                // distance, at least 1 pixel per frame, snapping to drawY on
                                // overshoot.
                                int i8 = (drawY - displayOffset) >= 0 ? 1 : -1;
                                int l8 = (easeTimer << Config.fixedPointShift)
                                        / 1000;
                                int i9 = GameCanvas
                                        .toPixelSize(l8
                                                * (drawY - displayOffset));
                                displayOffset += i9 == 0 ? i8 : i9;
                                int j9 = (drawY - displayOffset) >= 0 ? 1 : -1;

                                if (j9 != i8)
                                    displayOffset = drawY;
                            }
                        }
                        break;

                    case 2:
                        flag3 = true;
                        break;
                    }
                    break;
                case 165:
                    short arg14 = readShort(dataBytes, scriptPos + 2);
                    short arg15 = readShort(dataBytes, scriptPos + 2 + 2);
                    short arg16 = readShort(dataBytes, scriptPos + 2 + 4);
                    short arg17 = readShort(dataBytes, scriptPos + 2 + 6);
                    Actor actor1 = Actor.findActorById(arg14);
                    // Positions are compared in whole pixels, and the command completes only once
                    // both axes match exactly.
                    if (arg15 == GameCanvas.toPixelSize(actor1.worldX)
                            && arg16 == GameCanvas.toPixelSize(actor1.worldY)) {
                        markTouchedRegion(actor1);
                        flagC = false;
                        Actor.targetIndex = -1;
                        flag3 = true;
                        break;
                    }
                    // The speed arg17 is split between the axes by Manhattan distance, so |vx| +
                    // |vy| equals arg17. For example, with dx 30, dy -10 and speed 80, vx is 60
                    // and vy is -20.
                    int l3 = (arg17 * ((arg15 << Config.fixedPointShift) - actor1.worldX))
                            / (((arg15 << Config.fixedPointShift) - actor1.worldX < 0 ? -((arg15 << Config.fixedPointShift) - actor1.worldX)
                                    : ((arg15 << Config.fixedPointShift) - actor1.worldX))
                                    + (((arg16 << Config.fixedPointShift) - actor1.worldY) < 0 ? -((arg16 << Config.fixedPointShift) - actor1.worldY)
                                            : ((arg16 << Config.fixedPointShift) - actor1.worldY)));
                    int k4 = (arg17 * ((arg16 << Config.fixedPointShift) - actor1.worldY))
                            / (((arg15 << Config.fixedPointShift) - actor1.worldX < 0 ? -((arg15 << Config.fixedPointShift) - actor1.worldX)
                                    : ((arg15 << Config.fixedPointShift) - actor1.worldX))
                                    + (((arg16 << Config.fixedPointShift) - actor1.worldY) < 0 ? -((arg16 << Config.fixedPointShift) - actor1.worldY)
                                            : ((arg16 << Config.fixedPointShift) - actor1.worldY)));
                    // The per-frame movement is the velocity scaled by frameTime / 1024.
                    actor1.worldX += (l3 << Config.fixedPointShift) * frameTime >> 10;
                    actor1.worldY += (k4 << Config.fixedPointShift) * frameTime >> 10;

                    int diffX = (GameCanvas.toPixelSize(actor1.worldX) - arg15);
                    diffX = diffX < 0 ? -diffX : diffX;
                    int diffY = GameCanvas.toPixelSize(actor1.worldY) - arg16;
                    diffY = diffY < 0 ? -diffY : diffY;
                    // Each axis snaps onto the target once it is within 8 pixels, so the
                    // pixel-equality check above succeeds on a later frame and completes the move.
                    if (diffX < 8) {
                        actor1.worldX = (arg15 << Config.fixedPointShift);
                    }
                    if (diffY < 8) {
                        actor1.worldY = (arg16 << Config.fixedPointShift);
                    }
                    flag3 = false;
                    break;
                case 166:
                    flag3 = !flagUi;
                    break;
                case 167:
                    if (screens[26] != null && screens[27] != null)

                    {
                        if (screens[26].isFinished()) {
                            int x = GameCanvas.randomRange(30, 210);
                            int y = GameCanvas.randomRange(50, 270);
                            screens[26].setOrigin(x, y);
                            screens[26].play(17, 1);
                        }
                        if (screens[27].isFinished()) {
                            int x = GameCanvas.randomRange(5, 235);
                            int y = GameCanvas.randomRange(15, 305);
                            screens[27].setOrigin(x, y);

                            screens[27].play(17, 1);
                        }

                        screens[26].advance(frameTime);
                        screens[27].advance(frameTime);
                    }

                    // Screen 18 moves from sequence 3 to looping sequence 4, waits for a confirm
                    // key, then plays 5 and completes when 5 finishes. Any other sequence keeps
                    // the command waiting.
                    if (screens[18].sequence == 3) {
                        screens[18].advance(frameTime);
                        if (screens[18].isFinished()) {
                            screens[18].play(4, -1);
                        }
                    } else if (screens[18].sequence == 4) {
                        screens[18].advance(frameTime);
                        if (GameCanvas.isKeyHeld(5)
                                || GameCanvas.isKeyHeld(11)) {
                            screens[18].play(5, 1);
                        }
                    } else if (screens[18].sequence == 5) {
                        screens[18].advance(frameTime);
                        if (screens[18].isFinished()) {
                            flag3 = true;
                            break;
                        }
                    }

                    flag3 = false;
                    break;
                // Unknown opcodes complete at once and are effectively skipped.
                default:
                    flag3 = true;
                    break;
                }
                if (flag3) {
                    // Input is flushed before the next command runs, so the key press that ended
                    // this command cannot also satisfy the next one.
                    GameCanvas.flushInput();
                    // repeatCount is the number of commands left in the current block. While some
                    // remain, the script moves to the next command; otherwise it resumes the
                    // enclosing block saved on scriptStack.
                    if (--repeatCount > 0) {
                        // Commands are laid out as an opcode byte, an argument-count byte, then
                        // that many 16-bit arguments, so the step is 2 + 2*count bytes. For
                        // example, a count of 4 advances scriptPos by 10.
                        scriptPos += 2 + (dataBytes[(scriptPos + 1)] << 1);
                        refreshFlags();
                    } else if (PursuitMiniGame.stackTop >= 0) {
                        popScript();
                        refreshFlags();
                    } else {
                        headerStyle = 0;

                        // With the stack empty the script stops. The option is applied and records
                        // are saved only when nothing else is running: no pending animation, no
                        // closing, no queued events, no active entries and no action timer left.
                        if (animFrame2 == -1 && !closing && pendingEventCount == 0
                                && countActive() == 0) {
                            if (actionTimer <= 0) {
                                flagYO = true;
                                flagUU = false;
                                busy2 = false;
                                bonusUnlocked2 = false;
                                applyOption();
                                saveRecords();
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    private static void findHitActor() {
        hitIndex = -1;
        for (int i = 0; i < allSprites.length; i++) {
            int xPixel = GameCanvas.toPixelSize(allSprites[i].worldX);
            // state[0] and state[1] are used as the box width and height from the sprite's pixel
            // position. The edges are inclusive.
            int x2Pixel = allSprites[i].state[0] + xPixel;
            int yPixel = GameCanvas.toPixelSize(allSprites[i].worldY);
            int y2Pixel = allSprites[i].state[1] + yPixel;
            // Without a target actor nothing can be hit, and hitIndex stays -1.
            if (battleTarget.targetActor == null)
                continue;

            int aX = GameCanvas.toPixelSize(battleTarget.targetActor.worldX);
            int aY = GameCanvas.toPixelSize(battleTarget.targetActor.worldY);

            boolean flag = aY >= yPixel && y2Pixel >= aY && aX >= xPixel
                    && x2Pixel >= aX;
            if (!(flag))
                continue;
            // The first sprite in array order whose box contains the target wins.
            hitIndex = i;
            return;
        }

    }
}
