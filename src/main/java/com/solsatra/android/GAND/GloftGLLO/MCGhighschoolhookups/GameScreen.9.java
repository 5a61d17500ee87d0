package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.GraphicsContext;

/**
 * Nearly all state is static, so every instance shares it.
 */
public final class GameScreen extends GameCanvas implements GameCallback {
    public static SpriteSheet activeSprite;
    public static int cursorFrame;
    public static SpriteSheet[] uiSprites;
    static Actor[] scriptActors;
    static int scriptGroupCount;
    static int[][] trackedSlots;
    public static int[] menuList;
    public static int menuSelection;
    public static int menuMarked;
    public static int menuScroll;
    public static int menuItemCount;
    public static int menuVisibleRows;
    public static int menuTransition;
    public static int menuItemHeight;
    public static int menuCellX;
    public static int menuCellY;
    public static boolean menuLocked;
    public static int menuId;
    public static int frameCounter;
    public static int cursorX;
    public static int cursorY;
    public static int cursorLayer;
    public static int messageTimer;
    public static int rewardTimer;
    public static int panelX;
    public static int panelElapsed;
    public static int panelPage;
    public static boolean revealAll;
    public static int timerElapsed;
    public static int timerLimit;
    public static int[] stateValues;
    public static boolean hintsEnabled;
    public static String lineText;
    public static int timerStep;
    static short[] groupIds;
    static short[] scriptOffsets;
    static boolean[] scriptActive;
    static byte[] groupSizes;
    static int[] scriptTarget;
    static int[] scriptTrigger;
    static int[] scriptPosition;
    static int[] scriptEnd;
    static int[] scriptTimer;
    public static boolean textAnswers;
    public static int answerSelection;
    public static int questionIndex;
    static int[] scriptCounter;
    static int[] slotStates;
    static int[] slotValues;
    static byte[] scriptData;
    static int[] eventIds;
    static byte[] scriptTypes;
    static int[] eventValues;
    static int idleAnimation;
    public static String questionText;
    static int activeEventValue;
    public static boolean panelOpen;
    static int activeEventIndex;
    static int activeEventFlags;
    static int trackedCount;
    static int trackedSelection;
    public static boolean transitionPending;
    public static int progressLevel;
    public static int[] flagWords;
    /**
     * Ten entries, with -1 marking a free entry. Entries are filled from index 0.
     */
    public static int[] eventQueue;
    public static int menuDelay;
    public static int pendingAmount;
    static byte[] eventFlags;
    public static int currentEpisode;
    static byte[] scriptFlags;
    private static byte[] collisionMap;
    public static int selectedFrame;
    public static int[][] slotTable;
    public static int highlightFrame;
    public static int plainFrame;
    public static boolean eventWaiting;
    private static String[] operatorSymbols;
    private static int[][] hintTable;
    /**
     * The low 28 bits are a string id. Bits 31 and 29 are flags that change the palette and icon
     * frame in drawMenu.
     */
    public static int[] menuItems;
    private static int[] numberedMenu;
    public static Entity[] sceneObjects;
    public static int[][] questions;
    public static final int[] lifeSpacingTable;
    public static int slotCount;
    static int blockCount;
    static int commandDataSize;
    static int dialogCount;
    static Actor actorRoot;
    static Actor player;
    static int choiceCount;
    public static int pendingId;
    public static int[] activeNpcs;
    public static short[] savedPalette;

    private static void drawMenu(int x, int y, int anchor, int style, int colors, int lineHeight) {
        int shadowPass = 0;
        if ((style & 1) == 1) {
            menuCellX = sceneObjects[11].column;
            menuCellY = sceneObjects[11].row;
            selectedFrame = sceneObjects[11].sprite.frameIndex(menuCellX, menuCellY);
            highlightFrame = sceneObjects[11].sprite.frameIndex(3, menuCellY);
            plainFrame = sceneObjects[11].sprite.frameIndex(0, 0);
        }
        if ((style & 2) != 0) {
            shadowPass = 1;
        }
        if ((anchor & 2) == 2) {
            int shownRows;
            if (menuItemCount < menuVisibleRows) {
                shownRows = menuItemCount;
            } else {
                shownRows = menuVisibleRows;
            }
            shownRows--;
            // Centers the visible rows on y by moving up half a line per extra row. For example, 5
            // rows with lineHeight 20 move up 4 * 10 = 40.
            y -= shownRows * (lineHeight >> 1);
        }
        int drawX = x;
        int drawY = y;
        for (int row = 0; row < (menuItemCount < menuVisibleRows ? menuItemCount : menuVisibleRows); row++) {
            // Java % keeps the sign, so a negative menuScroll gives a negative item and that row
            // is left blank. With zero items the loop never runs, so the modulo never sees zero.
            int item = (menuScroll + row) % menuItemCount;
            // The palette follows the absolute position rather than the row, so colors move with
            // their items when the list scrolls.
            int paletteIndex = (menuScroll + row) % 5;
            if ((style & 1) == 1) {
                sceneObjects[11].sprite.setPalette(paletteIndex);
            }
            if ((style & 8) == 8) {
                drawX = x;
            }
            if (item >= 0) {
                String s;
                if (menuList != null) {
                    s = getString(menuItems[item] & 0xfffffff);
                } else {
                    s = new StringBuffer().append(getString(0)).append(" ").append(item + 1).toString();
                }
                // In the numbered menu, "%i" is replaced by the 1-based item number, or the number
                // is appended when the text has no "%i". For example, "Slot %i" for item 2 becomes
                // "Slot 3".
                if (menuList != null && menuList == numberedMenu) {
                    int indexOf = s.indexOf("%i");
                    if (indexOf < 0) {
                        s = new StringBuffer().append(s).append(" ").append(item + 1).toString();
                    } else {
                        StringBuffer buffer = new StringBuffer().append(s.substring(0, indexOf)).append(item + 1);
                        indexOf += 2;
                        s = buffer.append(s.substring(indexOf, s.length())).toString();
                    }
                }
                if ((menuItems[item] & 0xfffffff) == 86 && menuId == 6) {
                    s = "Conversations";
                }
                if ((style & 0x80) == 128) {
                    s = formatTitle(s);
                }
                if ((style & 0x40) != 64) {
                    s = formatLabel(s);
                }
                uiSprites[2].measureLine(s);
                // lastWidth reports the most recent measurement, so nothing may measure text
                // between here and the icon placement below.
                int textWidth = SpriteSheet.lastWidth();
                if ((menuItems[item] & 0x80000000) == Integer.MIN_VALUE) {
                    if ((style & 2) == 2) {
                        uiSprites[2].setPalette(shadowPass != 0 ? 8 : 2);
                    } else if ((0xf0000 & colors) != 0) {
                        // Each palette override is a 4-bit field in colors holding palette + 1,
                        // with 0 meaning the default. Bits 12-15 serve items with bit 29, bits
                        // 16-19 items with bit 31, bits 20-23 unselected rows and bits 24-27 the
                        // selected row. For example, colors 0x03000000 gives the selected row
                        // palette 2.
                        uiSprites[2].setPalette((0xf0000 & colors) / 65536 - 1);
                    } else {
                        uiSprites[2].setPalette(2);
                    }
                } else if (menuScroll + row == menuSelection) {
                    if ((style & 2) == 2) {
                        uiSprites[2].setPalette(shadowPass != 0 ? 6 : 7);
                    } else if ((menuItems[item] & 0x20000000) == 536870912) {
                        if ((0xf000 & colors) != 0) {
                            uiSprites[2].setPalette((0xf000 & colors) / 4096 - 1);
                        } else {
                            uiSprites[2].setPalette(2);
                        }
                    } else if ((0xf000000 & colors) != 0) {
                        uiSprites[2].setPalette((0xf000000 & colors) / 16777216 - 1);
                    } else {
                        uiSprites[2].setPalette(0);
                    }
                } else if ((style & 2) == 2) {
                    uiSprites[2].setPalette(shadowPass != 0 ? 8 : 9);
                } else if ((menuItems[item] & 0x20000000) == 536870912) {
                    if ((0xf000 & colors) != 0) {
                        uiSprites[2].setPalette((0xf000 & colors) / 4096 - 1);
                    } else {
                        uiSprites[2].setPalette(2);
                    }
                } else if ((0xf00000 & colors) != 0) {
                    uiSprites[2].setPalette((0xf00000 & colors) / 1048576 - 1);
                } else {
                    uiSprites[2].setPalette(1);
                }
                if ((anchor & 0x10) == 16) {
                    // Background frames and icons are drawn half an item lower, and the offset is
                    // undone before the text is drawn.
                    drawY += menuItemHeight >> 1;
                }
                SpriteSheet sheet;
                GraphicsContext target;
                int frame;
                if ((menuItems[item] & 0x80000000) == Integer.MIN_VALUE) {
                    if ((style & 1) == 1) {
                        sceneObjects[11].sprite.paintFrame(GameCanvas.graphics, plainFrame, drawX, drawY, 0);
                    }
                    if ((style & 8) == 8) {
                        if ((anchor & 1) == 1) {
                            uiSprites[9].paintFrame(GameCanvas.graphics, 11, drawX - (textWidth >> 1) - 10, drawY, 0);
                        } else if ((anchor & 4) == 4) {
                            drawX += 5;
                            sheet = uiSprites[9];
                            target = GameCanvas.graphics;
                            frame = 11;
                            sheet.paintFrame(target, frame, drawX, drawY, 0);
                            drawX += 10;
                        }
                    }
                } else if (menuScroll + row == menuSelection) {
                    if ((style & 1) == 1) {
                        sceneObjects[11].sprite.paintFrame(GameCanvas.graphics, selectedFrame, drawX, drawY, 0);
                        sceneObjects[11].sprite.paintFrame(GameCanvas.graphics, paletteIndex + 3, drawX, drawY, 0);
                    }
                    if ((style & 4) == 4) {
                        uiSprites[9].paintFrame(GameCanvas.graphics, (cursorFrame << 1) + 216, drawX, drawY, 0);
                    }
                    if ((style & 0x10) == 16) {
                        uiSprites[9].paintFrame(GameCanvas.graphics, menuItemCount > 1 ? (cursorFrame << 1) + 216 : 214, 120, drawY, 0);
                    }
                    if ((style & 8) == 8) {
                        if ((anchor & 1) == 1) {
                            uiSprites[9].paintFrame(GameCanvas.graphics, (menuItems[item] & 0x20000000) == 536870912 ? 11 : 10, drawX - (textWidth >> 1) - 10, drawY, 0);
                        } else if ((anchor & 4) == 4) {
                            drawX += 5;
                            uiSprites[9].paintFrame(GameCanvas.graphics, (menuItems[item] & 0x20000000) == 536870912 ? 11 : 10, drawX, drawY, 0);
                            drawX += 10;
                        }
                    }
                } else {
                    if ((style & 1) == 1) {
                        sceneObjects[11].sprite.paintFrame(GameCanvas.graphics, menuScroll + row == menuMarked ? highlightFrame : plainFrame, drawX, drawY, 0);
                    }
                    if ((style & 8) == 8) {
                        if ((anchor & 1) == 1) {
                            uiSprites[9].paintFrame(GameCanvas.graphics, (menuItems[item] & 0x20000000) == 536870912 ? 11 : 10, drawX - (textWidth >> 1) - 10, drawY, 0);
                        } else if ((anchor & 4) == 4) {
                            drawX += 5;
                            sheet = uiSprites[9];
                            target = GameCanvas.graphics;
                            frame = (menuItems[item] & 0x20000000) == 536870912 ? 11 : 10;
                            sheet.paintFrame(target, frame, drawX, drawY, 0);
                            drawX += 10;
                        }
                    }
                }
                if ((anchor & 0x10) == 16) {
                    drawY -= menuItemHeight >> 1;
                }
                // The shadow pass draws the text one pixel right and one pixel down.
                uiSprites[2].drawString(GameCanvas.graphics, s, drawX + (shadowPass != 0 ? 1 : 0), drawY + (shadowPass != 0 ? 1 : 0), anchor);
            }
            // With a shadow style each row is drawn twice: first offset as shadow, then in place
            if (shadowPass != 0) {
                shadowPass = 0;
                // Stepping row back replays the same row in place after its offset shadow copy.
                // drawY only advances on the in-place pass.
                row--;
            } else {
                if ((style & 2) == 2) {
                    // Re-arm the shadow pass so the next row also starts with its offset copy.
                    shadowPass = 1;
                }
                drawY += lineHeight;
            }
        }
        int lastRowY = drawY - lineHeight;
        GameCanvas.setClip(0, 0, 240, 320);
        // Scroll arrows appear only when the list overflows the window and no transition, delay or
        // lock is active. Style bit 0x20 suppresses them.
        if ((style & 0x20) != 32 && menuItemCount > menuVisibleRows && menuTransition == 0 && menuDelay == 0 && !menuLocked) {
            if (menuScroll > 0) {
                // The arrow animation advances every 4 frames and cycles through 4 frames.
                sceneObjects[14].sprite.paintAnimFrame(GameCanvas.graphics, 39, (frameCounter >> 2) % 4, drawX, y - 10);
            }
            if (menuItemCount - menuScroll > menuVisibleRows) {
                sceneObjects[14].sprite.paintAnimFrame(GameCanvas.graphics, 38, (frameCounter >> 2) % 4, drawX, lastRowY + 10);
            }
        }
    }

    private static void showHint(int index, boolean seen) {
        // Does nothing when hints are off or the index is -1.
        if (hintsEnabled && index != -1) {
            Entity.showHint(hintTable[index][0], index, !seen ? 1 : 0, hintTable[index][1]);
        }
    }

    private static void updateProgress(boolean bonus) {
        int previous = GameScreen.progressLevel;
        switch (currentEpisode) {
            case 11:
                GameScreen.progressLevel = 1;
                break;
            case 12:
                GameScreen.progressLevel = bonus ? 4 : 3;
                break;
            case 13:
                GameScreen.progressLevel = bonus ? 6 : 5;
                break;
            case 14:
                GameScreen.progressLevel = bonus ? 8 : 7;
                break;
            case 15:
                GameScreen.progressLevel = bonus ? 10 : 9;
                break;
            case 16:
                GameScreen.progressLevel = 11;
                break;
            case 17:
                GameScreen.progressLevel = 2;
                break;
            default:
                break;
        }
        // progressLevel never decreases, and episodes outside 11-17 leave it unchanged.
        if (GameScreen.progressLevel < previous) {
            GameScreen.progressLevel = previous;
        }
    }

    private static int findFreeSlot() {
        int index;
        // A slot is free when its first field is 0. Returns -1 when none is free.
        for (index = 0; index < slotCount; index++) {
            if (slotTable[index][0] == 0) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    private static int findFreeQueueIndex() {
        int index;
        for (index = 0; index < 10; index++) {
            if (eventQueue[index] == -1) {
                return index;
            }
        }
        // When all 10 entries are in use the result is 10, not -1, so callers must test against
        // the queue length.
        index = 10;
        return index;
    }

    /**
     * Takes the newest entry, the one just before the first -1, so the queue behaves as a stack.
     * This assumes entries are packed from index 0, because a gap ends the scan early. An empty
     * queue returns -1, and a full one returns entry 9.
     */
    private static int popEvent() {
        int event;
        for (int index = 0; index < 9; index++) {
            if (eventQueue[index + 1] == -1) {
                event = eventQueue[index];
                eventQueue[index] = -1;
                return event;
            }
        }
        event = eventQueue[9];
        eventQueue[9] = -1;
        return event;
    }

    // Returns the y of the selected answer in the low byte and the y of the flagged answer above it
    private static int drawQuestion() {
        questionText = new StringBuffer().append(questionIndex + 1).append(")").toString();
        drawText(3, 0, questionText, 52, 95, 10);
        if (textAnswers) {
            questionText = wrapText(uiSprites[2], getString(questions[questionIndex][1] * 5 + 1295), 153);
            drawText(2, 0, questionText, 140, 95, 3);
        } else {
            // The non-text form joins four fields as operand, operator, operand, then "= " and the
            // result, each taken from the low 20 bits. For example, fields 3, 0, 4 and 7 give "3 "
            // + operatorSymbols[0] + " 4 = 7".
            questionText = "";
            for (int i = 0; i < 4; i++) {
                if (i == 3) {
                    questionText = new StringBuffer().append(questionText).append("= ").toString();
                }
                // A field with its top bit set is shown as "??" unless revealAll is on.
                if ((questions[questionIndex][i] & 0x80000000) != 0 && !revealAll) {
                    questionText = new StringBuffer().append(questionText).append("??").toString();
                } else if (i == 1) {
                    questionText = new StringBuffer().append(questionText).append(operatorSymbols[questions[questionIndex][i] & 0xfffff]).toString();
                } else {
                    questionText = new StringBuffer().append(questionText).append(questions[questionIndex][i] & 0xfffff).toString();
                }
                if (i != 3) {
                    questionText = new StringBuffer().append(questionText).append(" ").toString();
                }
            }
            drawText(33, 0, questionText, 130, 103, 3);
        }
        int result = 0;
        for (int answer = 0; answer < 4; answer++) {
            if (textAnswers) {
                lineText = new StringBuffer().append(getString(questions[questionIndex][answer + 4] & 0xfffff)).toString();
                // Bit 23 of an answer selects icon frame 10 and text style 1; otherwise frame 11
                // and style 0 are used.
                if ((questions[questionIndex][answer + 4] & 0x800000) != 0) {
                    uiSprites[9].paintFrame(GameCanvas.graphics, 10, 130, (answer << 4) + 143, 0);
                    drawText(3, 1, lineText, 140, (answer << 4) + 143, 6);
                } else {
                    uiSprites[9].paintFrame(GameCanvas.graphics, 11, 130, (answer << 4) + 143, 0);
                    drawText(3, 0, lineText, 140, (answer << 4) + 143, 6);
                }
            } else {
                lineText = new StringBuffer().append(questions[questionIndex][answer + 4] & 0xfffff).toString();
                if ((questions[questionIndex][answer + 4] & 0x800000) != 0) {
                    uiSprites[9].paintFrame(GameCanvas.graphics, 10, 130, (answer << 4) + 143, 0);
                    drawText(3, 1, lineText, 140, (answer << 4) + 143, 6);
                } else {
                    uiSprites[9].paintFrame(GameCanvas.graphics, 11, 130, (answer << 4) + 143, 0);
                    drawText(3, 0, lineText, 140, (answer << 4) + 143, 6);
                }
            }
            if (answer == answerSelection) {
                result = (answer << 4) + 143 | result;
            }
            if ((questions[questionIndex][answer + 4] & 0x8000000) != 0) {
                result |= (answer << 4) + 143 << 8;
            }
        }
        return result;
    }

    private static String getSelectedItemName() {
        return formatTitle(menuList != null ? getString(menuItems[menuSelection] & 0xfffffff)
                : new StringBuffer().append(getString(0)).append(" ").append(menuSelection + 1).toString());
    }

    /**
     * States 0 and 2 copy slotValues[9]. Applying them to slot 9 itself yields 0, since the value
     * was just cleared.
     */
    private static void setSlotState(int slot, int state) {
        slotStates[slot] = state;
        slotValues[slot] = 0;
        if (state == 0 || state == 2) {
            slotValues[slot] = slotValues[9];
        }
    }

    private static void resetTimer(boolean shortTimer) {
        timerElapsed = 0;
        timerLimit = shortTimer ? 4500 : 20000;
        timerStep = 120;
    }

    private static boolean triggerEvent(int eventId, boolean now) {
        int slot = 0;
        int index = 0;
        while (index < eventIds.length) {
            if (eventId != eventIds[index]) {
                index++;
                continue;
            }
            // When queued, the event goes into the first free of 10 entries. The method still
            // returns true when the id is known and the queue is full.
            if (!now) {
                for (; slot < 10; slot++) {
                    if (eventQueue[slot] == -1) {
                        eventQueue[slot] = eventId;
                        break;
                    }
                }
            } else {
                eventWaiting = false;
                // The index, value and flags are set before startEvent is called.
                activeEventIndex = index;
                activeEventValue = eventValues[index];
                activeEventFlags = eventFlags[index] & 0xff;
                startEvent();
            }
            slot = 1;
            break;
        }
        return slot != 0;
    }

    /**
     * Consumes commands with opcodes 101 and above and stops at the first opcode below 101,
     * returning its position. Opcode 101 has two extra header bytes, a length byte and a body of
     * that many bytes. Any other opcode has a length byte followed by that many 16-bit words. For
     * example, opcode 129 with length 3 spans 8 bytes and adds 8 to commandDataSize. The counters
     * accumulate across calls and are not reset here.
     */
    private static int countScriptCommands(byte[] data, int pos) {
        int scanning = 1;
        while (scanning != 0 && pos < data.length) {
            int opcode = data[pos] & 0xff;
            int next = pos + 1;
            if (opcode < 101) {
                scanning = 0;
                pos = next - 1;
                continue;
            }
            if (opcode == 101) {
                next += 2;
            }
            int length = data[next] & 0xff;
            next++;
            switch (opcode) {
                case 101:
                    blockCount++;
                    pos = next + length;
                    continue;
                case 129:
                    choiceCount++;
                    break;
                case 154:
                    dialogCount++;
                    break;
                default:
                    break;
            }
            commandDataSize += (length << 1) + 2;
            pos = next + (length << 1);
        }
        return pos;
    }

    private static void releaseTrackedSlot(int id, int slot) {
        if (trackedCount > 0) {
            // A slot of -1 means the slot is looked up by id among the 3 entries. Nothing changes
            // when no slots are tracked or the id is absent.
            if (slot == -1) {
                for (int index = 0; index < 3; index++) {
                    if (trackedSlots[index][0] == id) {
                        slot = index;
                        break;
                    }
                }
            }
            if (slot != -1) {
                trackedCount--;
                trackedSlots[slot][0] = -1;
                if (trackedSelection == slot) {
                    trackedSelection = -1;
                }
            }
        }
    }

    private static void playIdleAnimation(boolean random) {
        int animation;
        if (random) {
            // Redraws until the choice differs from the current animation, so the table range must
            // hold at least two distinct values.
            do {
                animation = lifeSpacingTable[GameCanvas.random(0, 8)];
            } while (animation == idleAnimation);
        } else {
            animation = 33;
        }
        idleAnimation = animation;
        player.animator.play(idleAnimation, -1);
    }

    private static void startScript(int index, boolean flag) {
        resetScript(index);
        scriptActive[index] = true;
        scriptTarget[index] = -1;
        scriptTrigger[index] = -1;
        // A script ends where the next one begins, so scriptOffsets needs an entry at index + 1.
        scriptEnd[index] = scriptOffsets[index + 1];
        scriptTimer[index] = 0;
        scriptCounter[index] = 0;
        // Skips a two-byte header. Two more bytes are skipped after the type-specific data below.
        int pos = scriptOffsets[index] + 2;
        switch (scriptTypes[index]) {
            case 1:
                {
                    Actor actor = new Actor();
                    actor.parentId = -1;
                    actorRoot.add(actor);
                    break;
                }
            case 2:
                {
                    // The actor id is stored little-endian. For example, bytes 0x34, 0x12 give
                    // 0x1234.
                    short actorId = (short) ((scriptData[pos + 1] & 0xff) << 8 | scriptData[pos] & 0xff);
                    pos += 2;
                    Actor actor = Actor.findById(actorId);
                    if (actor != null) {
                        scriptActors[index] = actor;
                        if (actor.type == 4) {
                            setActorMode(actor, 1);
                        }
                    }
                    break;
                }
            default:
                break;
        }
        pos += 2;
        scriptPosition[index] = pos;
        if (flag) {
            scriptFlags[index] |= 2;
        } else {
            scriptFlags[index] &= ~2;
        }
    }

    static final boolean isFlagSet(int word, int bit) {
        return (flagWords[word] >> bit & 1) == 1;
    }

    private static boolean updateInfoPanel(boolean preview) {
        boolean closed = false;
        if (!preview) {
            sceneObjects[19].update(GameCanvas.frameDelta);
        }
        if (panelX != 125) {
            // The offset grows with total elapsed time over an 800-unit run scaled to 250. The
            // clamps below land the panel exactly on 125 or 375.
            int step = GameCanvas.fromFixed(((panelElapsed += GameCanvas.frameDelta) << Settings.fixedShift) / 800 * 250);
            if (panelX < 125) {
                panelX = step + panelX;
                if (panelElapsed > 800 || panelX > 125) {
                    panelX = 125;
                }
            } else if (panelX > 125) {
                panelX = step + panelX;
                if (panelElapsed > 800 || panelX > 375) {
                    panelX = 375;
                }
            }
        }
        if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11)) {
            if (panelX == 125) {
                // Nudging off 125 is what starts the slide out, because 125 is the resting value
                // that skips the animation.
                panelX = 126;
                panelElapsed = 0;
            } else if (panelX == 375 && ++panelPage >= 2) {
                if (!preview) {
                    sceneObjects[19] = null;
                }
                panelOpen = false;
                closed = true;
            }
        }
        return closed;
    }

    private static void queueReward(int pendingId, int pendingAmount) {
        // Only one reward is held at a time. A zero amount, or a reward arriving while another is
        // pending, is dropped. The parameters shadow the statics, hence the class qualifier.
        if (pendingAmount != 0 && GameScreen.pendingId == -1) {
            GameScreen.pendingId = pendingId;
            GameScreen.pendingAmount = pendingAmount;
            rewardTimer = 0;
        }
    }

    private static void startTransition(int target, int x, int y, int mode) {
        queueCommand(115, target, x, y, mode);
        transitionPending = true;
        Actor.walking = false;
        Actor.pendingTarget = target;
    }

    private static void drawInfoPanel(int id, boolean direct) {
        Actor actor;
        if (!direct) {
            actor = Actor.findById(id);
        } else {
            actor = null;
        }
        GameCanvas.setFillColor(-2144851936);
        GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
        int halfLine = uiSprites[2].getLineHeight() >> 1;
        if (!direct) {
            // Non-direct ids name an actor and are replaced by its character index. Direct ids are
            // already character indexes and have no actor.
            id = actor.characterIndex;
        }
        if (id == 13) {
            id--;
        }
        uiSprites[9].paintFrame(GameCanvas.graphics, 248, 120, 160, 0);
        if (!direct) {
            sceneObjects[19].sprite.setAnimation(actor.params[1]);
            sceneObjects[19].paint();
        }
        drawText(3, 0, formatLabel(getString(id * 7 + 1128).replace(' ', '\n')), 31, 52, 6);
        int lineY = 90;
        for (int line = 0; line < 7; line++) {
            if ((panelPage != 0 || line > 0 && line <= 3) && (panelPage != 1 || line >= 4 && line <= 6)) {
                String title = getString(line + 1121);
                uiSprites[2].measureText(title);
                drawText(2, 4, title, 125, lineY, 17);
                uiSprites[9].paintFrame(GameCanvas.graphics, 74, Math.max(35, 125 - (SpriteSheet.lastWidth() >> 1) - 20), lineY + halfLine - 3, 0);
                uiSprites[9].paintFrame(GameCanvas.graphics, 74, Math.min(212, (SpriteSheet.lastWidth() >> 1) + 125 + 20), lineY + halfLine - 3, 0);
                int bodyY = lineY + 14;
                String body = getString(line + 1128 + id * 7);
                try {
                    // The palette is saved and restored around the body text so that setPalette(4)
                    // does not carry over to later drawing.
                    GameCanvas.copyPalette(SpriteSheet.palette, GameScreen.savedPalette, Settings.paletteSize);
                } catch (Exception ignored) {}
                short[] lineBreaks = computeLineBreaks(uiSprites[2], body, 164);
                uiSprites[2].setPalette(4);
                drawLines(uiSprites[2], GameCanvas.graphics, body, lineBreaks, 125, bodyY);
                try {
                    GameCanvas.copyPalette(GameScreen.savedPalette, SpriteSheet.palette, Settings.paletteSize);
                } catch (Exception ignored) {}
                String wrapped = wrapText(uiSprites[2], body, 164);
                uiSprites[2].measureText(wrapped);
                // The body height is rounded down to a multiple of 14, plus one 14-pixel line. For
                // example, 30 becomes 42.
                lineY = bodyY + (SpriteSheet.lastHeight() / 14 * 14 + 14);
            }
        }
        // Bit 8 of the clock toggles the frame every 256 ms.
        uiSprites[9].paintFrame(GameCanvas.graphics, (System.currentTimeMillis() & 0x100L) != 0L ? 40 : 41, 218, 284, 0);
        // The portrait needs an actor, so direct mode skips it.
        if (panelX < 375 && !direct) {
            uiSprites[9].paintFrame(GameCanvas.graphics, 212, panelX, 160, 0);
            drawText(3, 0, formatLabel(formatTitle(getString(id + 563))), panelX, 244, 3);
            GameCanvas.graphics.setColor(0);
            GameCanvas.fillRect(panelX - 74, 95, 150, 134);
            GameCanvas.setClip(panelX - 74, 95, 150, 134);
            int flip = Actor.playerGender == 1 && id == 0 ? 1 : 0;
            int frameWidth = actor.portrait.sprite.frameWidth(0);
            int frameOffset = actor.portrait.sprite.frameOffsetX(0);
            actor.portrait.sprite.paintFrame(GameCanvas.graphics, 0, panelX - ((frameWidth >> 1) + frameOffset), 227, flip);
            GameCanvas.setClip(0, 0, 240, 320);
        }
    }

    static boolean isBlocked(int x, int y) {
        boolean blocked = true;
        // Positions outside the map, and row or column 0, count as blocked. The map is row-major,
        // and a cell blocks when any of its low 3 bits is set.
        if (x > 0 && x < Entity.mapWidth() && y > 0 && y < Entity.mapHeight()) {
            if (x < Entity.mapWidth() && x >= 0 && y < Entity.mapHeight() && y >= 0) {
                int cell = Entity.mapWidth() * y + x;
                if ((collisionMap[cell] & 7) == 0) {
                    blocked = false;
                }
            } else {
                blocked = false;
            }
        }
        return blocked;
    }

    private static void setNpcActive(int npcId, int mode) {
        int index = 0;
        while (index < 5) {
            // Mode 1 stores the id in the first free of 5 entries without checking for duplicates
            // and does nothing when all are full. Mode 0 clears every entry holding the id. Other
            // modes change nothing.
            if (activeNpcs[index] != -1 || mode != 1) {
                if (activeNpcs[index] == npcId && mode == 0) {
                    activeNpcs[index] = -1;
                    Actor actor = Actor.findById(npcId);
                    if (actor != null && actor.type == 4) {
                        actor.params[23] = 0;
                    }
                }
                index++;
                continue;
            }
            activeNpcs[index] = npcId;
            Actor actor = Actor.findById(npcId);
            new StringBuffer("npcTurnOn: ").append(actor);
            if (actor != null && actor.type == 4) {
                actor.params[23] = 1;
            }
            break;
        }
    }

    private static void startScriptGroup(int groupId, boolean flag) {
        int offset = 0;
        int group = 0;
        while (group < scriptGroupCount) {
            if (groupIds[group] != groupId) {
                group++;
                continue;
            }
            int first = 0;
            for (int previous = 0; previous < group; previous++) {
                first += groupSizes[previous];
            }
            for (; offset < groupSizes[group]; offset++) {
                // Groups are stored back to back, so a group's first script is the sum of the
                // earlier group sizes. For example, sizes 3 and 2 put the third group at index 5.
                // An unknown id starts nothing.
                startScript(first + offset, flag);
            }
            break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        setState(5);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setState(4);
    }
}
