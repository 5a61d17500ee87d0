package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Screen handlers are called with a state code: 0 resets and saves the menu values, 1 handles
 * input, 2 draws, 3 restores the saved values and 4 leaves the screen.
 */
public final class GameScreen extends GameCanvas implements GameCallback {
    public static int menuMode;
    public static SpriteSheet[] sprites;
    static int[][] commandQueue;
    public static int[] itemIds;
    public static int selectedIndex2;
    public static int itemCount;
    public static int hintStage;
    public static int menuType;
    public static int animFrame2;
    public static int fontStyle;
    public static int pendingValue;
    public static int flags;
    public static int bufferHeight;
    public static int savedPendingValue;
    public static boolean menuStateRestored;
    public static int savedFlags;
    public static int savedBufferHeight;
    public static boolean backPressed;
    public static boolean dirtyFlag;
    public static boolean paused;
    static int activeIndex;
    public static int equippedCount;
    public static long elapsedTime;
    public static short[] fontWidths;
    public static int flagBits;
    public static int[] accessoryBits;
    public static boolean altExitEnabled;
    public static boolean confirmPending2;
    public static int inputLocked;
    public static boolean dirtyFlag2;
    public static int bonusLevel;
    public static String drawText;
    public static int armorBits;
    public static int lastKey;
    public static int[] levelStarts;
    public static int[] itemFlags;
    public static int[] itemState;
    private static int[] mainList;
    private static int[] defaultList;
    private static int[] weaponList;
    private static int[] armorList;
    private static int[] accessoryList;
    private static int[] consumableList;

    // ==========================================
    // UPDATE LOGIC
    // ==========================================
    private static void updateState(int state) {
        // Input starts locked and the timer at zero, so a key still held on entry is not taken as
        // a menu choice.
        if (state == 0) {
            levelStarts[5] = 0;
            fillArray(-1, defaultList, 9);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
            confirmPending2 = false;
            // keep the current values so state 3 can restore them
            savedPendingValue = pendingValue;
            savedFlags = flags;
            savedBufferHeight = bufferHeight;
            menuMode = 0;
            setPendingTarget(-4, -3, false);
        }
        // State 3 relies on state 0 having stored the saved values first; without it they keep
        // whatever an earlier visit left.
        if (state == 3) {
            pendingValue = savedPendingValue;
            flags = savedFlags;
            bufferHeight = savedBufferHeight;
            menuStateRestored = true;
            levelStarts[4] = selectedIndex2;
        }
        if (state == 1) {
            if (backPressed) {
                backPressed = false;
                elapsedTime = 0L;
                inputLocked = 1;
                if (lastKey == 97) {
                }
            }
            else {
                // Any of keys 3, 10, 4 or 12 goes back to the main list, but not from the main
                // list itself, during a confirmation or while hintStage is nonzero.
                if ((GameCanvas.isKeyDown(3) || GameCanvas.isKeyDown(10) || GameCanvas.isKeyDown(4) || GameCanvas.isKeyDown(12)) && itemIds != mainList && !confirmPending2 && hintStage == 0) {
                    setItemList(5, mainList, 9, 0);
                    inputLocked = 0;
                    elapsedTime = 0L;
                    dirtyFlag2 = true;
                }
                if (confirmPending2) {
                }
                else {
                    clearMenu();
                }
                // On the main list the selected row becomes menuMode. Modes 0 to 4 rebuild their
                // list and return, so the key handling below runs only on a submenu, during a
                // confirmation, or for a selection above 4.
                if (itemIds == mainList && !confirmPending2) {
                    levelStarts[5] = selectedIndex2;
                    // Every mode except 2 sets target -1, and mode 0 then replaces it with -3.
                    // Mode 2 sets its target from the item flags further down.
                    if ((menuMode = selectedIndex2) != 2) {
                        setPendingTarget(-4, -1, false);
                    }
                    if (menuMode == 0) {
                        setPendingTarget(-4, -3, false);
                    }
                    if (menuMode == 0) {
                        fillArray(-1, defaultList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        return;
                    }
                    if (menuMode == 1) {
                        fillArray(-1, weaponList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        int weaponId = -1;
                        int slot = 0;
                        // Each weapon entry stays only if some equipped id maps onto it. Matched
                        // ids fill itemState from slot 0 in list order, so a slot number equals a
                        // weaponList index only while no earlier entry was removed.
                        for (int entry = 0; entry < weaponList.length; entry++) {
                            boolean foundEquipment = false;
                            // find an equipped item whose id maps onto this list entry
                            for (int k = 0; k < 15; k++) {
                                // A negative id ends the equipped list, so at most the first 15
                                // ids are read.
                                if (Actor.equippedIds[k] < 0) {
                                    break;
                                }
                                weaponId = Actor.equippedIds[k];
                                // The hundreds digit picks the base and the rest steps by 3. For
                                // example, id 205 gives 5 * 3 + 815 = 830. Hundreds digits above 6
                                // never match.
                                switch (weaponId / 100) {
                                    case 0:
                                        if (weaponId % 100 * 3 + 785 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 1:
                                        if (weaponId % 100 * 3 + 803 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 2:
                                        if (weaponId % 100 * 3 + 815 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 3:
                                        if (weaponId % 100 * 3 + 821 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 4:
                                        if (weaponId % 100 * 3 + 833 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 5:
                                        if (weaponId % 100 * 3 + 845 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    case 6:
                                        if (weaponId % 100 * 3 + 863 == weaponList[entry]) {
                                            foundEquipment = true;
                                        }
                                    break;
                                    default:
                                    break;
                                }
                                // Stopping here leaves weaponId holding the matched id that is
                                // stored below.
                                if (foundEquipment) {
                                    break;
                                }
                            }
                            if (!foundEquipment) {
                                removeSlot(weaponList[entry]);
                            }
                            else {
                                itemState[slot] = weaponId;
                                new StringBuffer("Adding itemID: ").append(weaponId).append(" to slot ").append(slot);
                                slot++;
                            }
                        }
                        return;
                    }
                    if (menuMode == 2) {
                        fillArray(-1, armorList, 6);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        for (int entry = 0; entry < armorList.length; entry++) {
                            // Entry 7 is removed when Actor.animFrame is 0 and entry 0 when it is
                            // 1. The armorBits test is separate and still runs for that entry.
                            if ((Actor.animFrame == 0 && entry == 7) || (Actor.animFrame == 1 && entry == 0)) {
                                removeSlot(armorList[entry]);
                            }
                            if (((armorBits >> entry) & 1) == 0) {
                                addMenuEntry(armorList[entry]);
                            }
                        }
                        return;
                    }
                    if (menuMode == 3) {
                        fillArray(-1, accessoryList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        for (int entry = 0; entry < accessoryList.length; entry++) {
                            // A clear bit in accessoryBits[0] marks that entry through
                            // flagObjectIndex. A set bit leaves it alone.
                            if (((accessoryBits[0] >> entry) & 1) != 1) {
                                flagObjectIndex(entry);
                            }
                        }
                        return;
                    }
                    if (menuMode == 4) {
                        fillArray(-1, consumableList, 5);
                        inputLocked = 0;
                        elapsedTime = 0L;
                        dirtyFlag2 = true;
                        // equippedCount is rebuilt from zero on each visit, so it counts only the
                        // set bits of flagBits within the list length. The draw step reads it for
                        // the progress bar.
                        equippedCount = 0;
                        for (int entry = 0; entry < consumableList.length; entry++) {
                            if (((flagBits >> entry) & 1) == 0) {
                                addMenuEntry(consumableList[entry]);
                            } else {
                                equippedCount++;
                            }
                        }
                        return;
                    }
                } else {
                    if (!confirmPending2) {
                        advanceTurnTimer();
                    }
                }
                int key = GameCanvas.getKeyPressed();
                // Keys 18, 5 and 11 act on the selected row. In mode 2 the first press opens a
                // confirmation, but not for rows with bit 29 (536870912) set.
                if (key == 18 || key == 5 || key == 11) {
                    if (menuMode == 2) {
                        if (!confirmPending2 && (itemFlags[selectedIndex2] & 536870912) != 536870912) {
                            confirmPending2 = true;
                            openMenu(-1, -1, true);
                            return;
                        }

                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 95) {
                        // This branch runs when the low 28 bits of the row flags (mask 268435455)
                        // equal 95. Higher bits such as bit 29 never affect these id tests. Screen
                        // 21 is used only with altExitEnabled and bonusLevel of at least 2, and it
                        // is prepared before being set as next.
                        if (altExitEnabled && bonusLevel >= 2) {
                            GameCanvas.prepareSpecialScreen();
                            setNextScreen(21);
                        }
                        else {
                            setNextScreen(15);
                        }
                        paused = false;
                    }

                    else if ((itemFlags[selectedIndex2] & 268435455) == 68) {
                        // Ids 68, 69, 60 and 73 all set hintStage 4, which also blocks the return
                        // to the main list above. They differ only in animFrame2 and menuType.
                        hintStage = 4;
                        animFrame2 = 13;
                        dirtyFlag = true;
                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 69) {
                        hintStage = 4;
                        animFrame2 = 24;
                        dirtyFlag = true;
                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 60) {
                        hintStage = 4;
                        animFrame2 = 25;
                        menuType = 4;
                        dirtyFlag = true;
                    }
                    else if ((itemFlags[selectedIndex2] & 268435455) == 73) {
                        hintStage = 4;
                        animFrame2 = 25;
                        menuType = 3;
                        dirtyFlag = true;
                    }
                }
                else if (key == 19) {
                    // Key 19 first cancels a pending confirmation. Only a second press leaves the
                    // screen.
                    if (confirmPending2) {
                        confirmPending2 = false;
                        setPendingTarget(-4, -3, false);
                    }
                    else {
                        if (altExitEnabled && bonusLevel >= 2) {
                            GameCanvas.prepareSpecialScreen();
                            setNextScreen(21);
                        }
                        else {
                            setNextScreen(15);
                        }
                        paused = false;
                    }
                }
                // In mode 2 the dialog is polled every frame until it reports done. Without a
                // dialog, the target follows bit 29 of the selected row.
                if (menuMode == 2) {
                    if (confirmPending2) {
                        if (handleConfirmDialog(true)) {
                            confirmPending2 = false;
                        }
                    } else if ((itemFlags[selectedIndex2] & 536870912) == 536870912) {
                        setPendingTarget(-4, -1, false);
                    } else {
                        setPendingTarget(-4, -3, false);
                    }
                }
            }
        }
        if (state == 2) {
            // dirtyFlag2 is raised around the background draw and then lowered. Mode 2 raises it
            // again while it shows the dialog or the blinking frame.
            dirtyFlag2 = true;
            updateAndDraw2();
            GameCanvas.setOverlayColor(-2144851936);
            GameCanvas.fillOverlay(GameCanvas.graphics, 0, 0, 240, 320);
            // Frame and title follow the mode. For example, mode 3 draws frame 221 with title
            // string 1222.
            sprites[9].drawFrame(GameCanvas.graphics, 215 + (menuMode << 1), 120, 160, 0);
            drawString(3, 0, formatTitle(formatMessage(getString(1219 + menuMode))), 25, 60, 6);
            dirtyFlag2 = false;
            switch (menuMode) {
                case 0: {
                    String colatout;
                    // The active command is listed first at y 80. The loop skips it, so a valid
                    // activeIndex leaves two more lines and a negative one leaves three.
                    if (activeIndex >= 0) {
                        colatout = new StringBuffer("- ").append(formatMessage(getLocalizedText(commandQueue[activeIndex][0]))).toString();
                    }
                    else {
                        colatout = "-";
                    }
                    colatout = formatText(sprites[2], colatout, 170);
                    // Each line is drawn once shifted by one pixel right and down, then at its
                    // position. Styles 8 and 9 are used for a real entry, 6 and 7 for "-".
                    drawString(2, (activeIndex >= 0) ? 8 : 6, colatout, 36, 81, 20);
                    drawString(2, (activeIndex >= 0) ? 9 : 7, colatout, 35, 80, 20);
                    setFormattedText(sprites[2], colatout);
                    int lineY = SpriteSheet.getLineHeight() + 4 + 80;
                    for (int i4 = 0; i4 < 3; i4++) {
                        if (i4 == activeIndex) {
                            continue;
                        }
                        String desc;
                        int entryIndex;
                        // Queue entries with a first value of zero or below show as "-".
                        if (commandQueue[i4][0] > 0) {
                            desc = new StringBuffer("- ").append(formatMessage(getLocalizedText(commandQueue[i4][0]))).toString();
                            entryIndex = i4;
                        }
                        else {
                            desc = "-";
                            entryIndex = -1;
                        }
                        colatout = formatText(sprites[2], desc, 170);
                        drawString(2, (entryIndex >= 0) ? 8 : 6, colatout, 36, lineY + 1, 20);
                        drawString(2, (entryIndex >= 0) ? 9 : 7, colatout, 35, lineY, 20);
                        setFormattedText(sprites[2], colatout);
                        // Lines are spaced by the font line height plus 4 pixels.
                        lineY += 4 + SpriteSheet.getLineHeight();
                    }
                    drawRect(120, 259, 3, 6, 0, 14);
                    break;
                }
                case 1: {
                    drawRect(20, 86, 20, 248, 89128960, 23);
                    if (itemCount > 0) {
                        drawString(1, 4, formatText(sprites[1], formatMessage(getString(1 + getLevelScore())), 195), 16, 245, 20);
                        // A negative itemState means no icon. For example, 105 draws frame 5 of
                        // sheet 8.
                        if (itemState[selectedIndex2] >= 0) {
                            // ids below 100 come from sheet 7, the others from sheet 8
                            int sheet = ((itemState[selectedIndex2] < 100) ? 7 : 8);
                            int frame = itemState[selectedIndex2] % 100;
                            sprites[sheet].drawFrame(GameCanvas.graphics, frame, 198, 214, 0);
                        }
                    }
                    break;
                }
                case 3: {
                    drawRect(20, 137, 6, 120, 89141248, 23);
                    if ((itemFlags[selectedIndex2] & 536870912) != 536870912) {
                        drawString(1, 4, formatText(sprites[1], formatMessage(getString(933 + selectedIndex2)), 208), 16, 235, 20);
                    }
                    break;
                }
                case 4: {
                    drawRect(20, 137, 6, 248, 89141248, 23);
                    String colatout;
                    if ((itemFlags[selectedIndex2] & 536870912) != 536870912) {
                        // Each row owns two strings. For example, row 3 uses string 1231.
                        colatout = formatText(sprites[1], formatMessage(getString(1225 + (selectedIndex2 << 1))), 208);
                    }
                    else {
                        colatout = getString(1266);
                    }
                    drawString(1, 4, colatout, 16, 217, 20);
                    // progress bar scaled to 21 entries
                    int barWidth = GameCanvas.fromFixed(GameCanvas.fixedDiv(equippedCount, 21) * 167);
                    GameCanvas.graphics.setColor(5832817);
                    // The outline starts one pixel above and left of the fill, so a full bar of
                    // 167 fits inside width 168. For example, 7 counted entries fill about 55
                    // pixels.
                    GameCanvas.drawRectOutline(17, 284, 168, 8);
                    GameCanvas.graphics.setColor(12575743);
                    GameCanvas.fillRectangle(18, 285, barWidth, 7);
                    break;
                }
                case 2: {
                    if (confirmPending2) {
                        setLayerEnabled(getLevelScore() - 563, true);
                        dirtyFlag2 = true;
                        break;
                    }
                    drawRect(20, 154, 6, 248, 89141248, 23);
                    if ((itemFlags[selectedIndex2] & 536870912) == 536870912) {
                        String colatout = getString(1715);
                        drawString(1, 4, formatText(sprites[1], colatout, 195), 20, 260, 20);
                    }
                    else {
                        String colatout;
                        String colatout2 = getString(1717).trim();
                        // "%n" marks where the inserted text goes
                        int i1 = colatout2.indexOf("%n");
                        if (i1 < 0) {
                            // Without a "%n" marker, the inserted text goes before the whole
                            // template.
                            colatout = new StringBuffer().append(getString(1716)).append(" ").append(formatMessage(getSubstitutionText())).append(getString(1717).trim()).toString();
                        }
                        else {
                            // i1 + 2 skips both marker characters. For example, template "A%nB"
                            // yields string 1716, a space, "A", the text, then "B".
                            colatout = new StringBuffer().append(getString(1716)).append(" ").append(colatout2.substring(0, i1)).append(formatMessage(getSubstitutionText())).append(colatout2.substring(i1 + 2, colatout2.length())).toString();
                        }
                        colatout = formatText(sprites[1], colatout, 195);
                        drawString(1, 4, colatout, 20, 260, 20);
                        int frame = 41;
                        // Bit 8 of the clock flips every 256 ms, so frames 40 and 41 alternate.
                        // dirtyFlag2 stays raised to keep redrawing.
                        if ((System.currentTimeMillis() & 256L) != 0L) {
                            frame = 40;
                        }
                        sprites[9].drawFrame(GameCanvas.graphics, frame, 220, 295, 0);
                        dirtyFlag2 = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (state == 4) {
            exitScreen();
        }
    }

    private static void updateVersionScreen(int state) {
        if (state == 0) {
            setPendingTarget(-4, -1, false);
            sprites[2].setPalette(0);
            drawText = getString(99);
            sprites[2].setPalette(0);
            // The version comes from the MIDlet-Version application property and is placed into
            // string 99.
            drawText = GameCanvas.formatWithArg(drawText, GameCanvas.midlet.getAppProperty("MIDlet-Version"));
            fontWidths = wrapText(sprites[2], drawText, 124);
            sprites[2].prepareText(drawText);
            // fontStyle is the text's vertical offset. It starts at 288 and moves up as it
            // decreases.
            fontStyle = 288;
        }
        if (state == 1) {
            int key = GameCanvas.getKeyHeld();
            int scrollStep;
            if (key == 19) {
                setNextScreen(6);
                setVisible(14, false);
                scrollStep = 2;
            }

            else {
                // scroll faster, backwards or at the normal speed depending on the key
                scrollStep = (key == 5 || key == 11 || key == 14 || key == 2) ? 4 : ((key == 8 || key == 1) ? -2 : 2);
            }
            // Most keys move the text up 2 pixels a frame. Keys 5, 11, 14 and 2 move it up 4, and
            // keys 8 and 1 move it down 2.
            fontStyle -= scrollStep;
            sprites[2].prepareText(drawText);
            // Once the text is a line height above the top, it restarts at 320, the bottom of the
            // 320-pixel screen.
            if (fontStyle < -SpriteSheet.getLineHeight()) {
                fontStyle = 320;
            }
        }
        if (state == 2) {
            sprites[2].setPalette(0);
            sprites[24].drawFrame(GameCanvas.graphics, 0, 120, 160, 0);
            sprites[2].drawWrappedText(GameCanvas.graphics, drawText, fontWidths, fontStyle);
        }
        if (state == 4) {
            exitScreen();
        }
    }
}
