package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import java.lang.reflect.Array;

public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
    static int loadPhase;
    public static int scrollX;
    public static int scrollY;
    public static int pendingValue;
    public static int hintStage;
    static int activeIndex;
    public static int selectedIndex2;
    public static int groupId;
    public static boolean active;
    public static int menuState;
    public static int menuMode2;
    public static int cycleCount;
    public static int inputLocked;
    static int[][] commandQueue;
    public static int[] argValues;
    public static int bonusLevel;
    public static MediaLayerPlayer[] screens;
    public static SpriteSheet[] sprites;
    public static CachingScriptRunner activeScript;
    public static SpriteSheet overlayBank;
    public static int mapRows;
    public static SpriteSheet mainTileset;
    public static int mapCols;
    public static int chapter;
    public static boolean levelStarted;
    public static long elapsedTime;
    public static Actor targetSprite;
    public static Actor currentSprite;
    public static Actor[] entityLists;
    public static int killCount;
    public static int deathCount;
    public static int hitCount3;
    public static boolean bonusAwarded;
    public static boolean dirtyFlag2;
    private static int[] keyState;
    public static boolean tutorialSkipped;
    public static int lastIconId;
    public static int noneIndex;
    public static int animFrame2;
    public static int iconId;
    static int[][] animations;
    public static int[] flags2;
    static CachingScriptRunner[] dialogBoxes;
    public static int sampleSize;
    public static int sampleStep;
    public static int currencyMode;
    public static int[] avgColors;
    public static int[] filteredColors;
    public static int cursorX;
    public static int maxScroll;
    public static boolean tutorialMode;
    static Actor[] allSprites;
    public static boolean mapOpen;
    public static boolean clampX;
    public static boolean clampY;
    public static boolean dualLayer;
    public static int[] itemCounts;
    static Actor carLogic;
    public static boolean hintDisabled;
    public static int[] stageStepTable = {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};
    private static int[][] difficultyTable;
    public static int currentType;
    public static int conversationState;
    public static final String[] portraitNames;
    public static final int[] portraitCounts;

    private static void runStage(int phase) {
        if (phase == 0) {
            if (tutorialMode) {
                setPendingTarget(-2, -1, false);
            } else {
                setPendingTarget(-4, -1, false);
            }
            dirtyFlag2 = true;
            mapCols = MediaLayerPlayer.getTileCols();
            mapRows = MediaLayerPlayer.getTileRows();
            for (int i = 0; i < allSprites.length; i++) {
                if (allSprites[i].state[10] == 1) {
                    // Sprites with state[10] == 1 shrink the map to their extent; the extent is in
                    // pixels and is divided by 16 to get tiles.
                    mapCols = Math.min(mapCols, allSprites[i].state[8] / 16);
                    mapRows = Math.min(mapRows, allSprites[i].state[9] / 16);
                }
            }
            // 208x185 is the map view clipped at (17, 57). A map smaller than the view on an axis
            // is held at scroll 0 on that axis and centred in phase 2.
            if (mapRows * sampleStep < 185) {
                scrollY = 0;
                clampY = true;
            } else {
                // The starting offset comes from carLogic's world position. The clamps after it
                // keep scrollY within 0 to mapRows·sampleStep − 185.
                scrollY = (toPixels(carLogic.worldY) - 160) / 16;
                clampY = false;
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
            // This upper bound is negative when the map is smaller than the view, so scroll is
            // reset to 0 afterwards.
            if (scrollY > (mapRows * sampleStep) - 185) {
                scrollY = (mapRows * sampleStep) - 185;
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
            if (mapCols * sampleStep < 208) {
                scrollX = 0;
                clampX = true;
            } else {
                clampX = false;
                scrollX = (toPixels(carLogic.worldX) + 120) / 16;
                if (scrollX < 0) {
                    scrollX = 0;
                }
            }
            if (scrollX > (mapCols * sampleStep) - 208) {
                scrollX = (mapCols * sampleStep) - 208;
                if (scrollX < 0) {
                    scrollX = 0;
                }
            }
        }
        if (phase == 1) {
            if (tutorialMode) {
                // In the tutorial each step sets the view from tutorialTable, and key input does
                // not scroll.
                scrollX = tutorialTable[bonusLevel][0];
                scrollY = tutorialTable[bonusLevel][1];
            }
            int jKeyCode = getKeyCode();
            int jKeyAction = getKeyAction();
            if (tutorialMode) {
                dirtyFlag2 = true;
                // Keys 11 and 5 advance the tutorial. At step 12, key 19 also advances it instead
                // of skipping.
                if (jKeyCode != 11 && jKeyCode != 5 && (bonusLevel != 12 || getKeyCode() != 19)) {
                    // Key 19 or a held pointer skips the tutorial, except at step 12.
                    if (jKeyCode == 19 || (pointerHeld && bonusLevel != 12)) {
                        tutorialSkipped = true;
                        setNextScreen(12);
                    }
                } else {
                    bonusLevel++;
                    // Advancing past step 12 ends the tutorial, and the step stays at 12.
                    if (bonusLevel > 12) {
                        bonusLevel = 12;
                        resetTimer();
                        setNextScreen(15);
                        mapOpen = false;
                    } else {
                        if (bonusLevel == 12) {
                            setPendingTarget(-4, -1, false);
                        } else if (bonusLevel == 9 && hintDisabled) {
                            bonusLevel += 3;
                            setPendingTarget(-4, -1, false);
                        }
                    }
                }
            } else {
                if (jKeyAction == 12 || jKeyAction == 4) {
                    // Scroll speed is frameDelta·175/1024 pixels: frameDelta 50 moves 8750 >> 10 =
                    // 8 pixels. Only one direction applies per frame.
                    scrollX += (frameDelta * 175) >> 10;
                    if (scrollX > (mapCols * sampleStep) - 208) {
                        scrollX = (mapCols * sampleStep) - 208;
                    }
                } else if (jKeyAction == 10 || jKeyAction == 3) {
                    scrollX -= (frameDelta * 175) >> 10;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                } else if (jKeyAction == 14 || jKeyAction == 2) {
                    scrollY += (frameDelta * 175) >> 10;
                    if (scrollY > (mapRows * sampleStep) - 185) {
                        scrollY = (mapRows * sampleStep) - 185;
                    }
                } else if (jKeyAction == 8 || jKeyAction == 1) {
                    scrollY -= (frameDelta * 175) >> 10;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }
                // Applied after movement so an axis that fits inside the view never scrolls.
                if (clampX) {
                    scrollX = 0;
                }
                if (clampY) {
                    scrollY = 0;
                }
                if (jKeyCode == 19 || jKeyCode == 18) {
                    setNextScreen(15);
                    mapOpen = false;
                }
            }
            // Advanced every frame so the active-queue markers drawn in phase 2 animate.
            screens[21].advance(frameDelta);
        }
        if (phase == 2) {
            // The screen is cleared only when a redraw was requested or the pointer is down.
            // dirtyFlag2 is reset at the end of this phase.
            if (dirtyFlag2 || pointerHeld) {
                updateAndDraw2();
                setClip(Integer.MIN_VALUE);
                clearRect(graphics, 0, 0, 240, 320);
            }
            // center the map inside the 208x185 view when it is smaller than the view
            int i4;
            if (clampX) {
                i4 = ((208 - (mapCols * sampleStep)) >> 1) + 17;
            } else {
                i4 = 17;
            }
            int i5;
            if (clampY) {
                i5 = ((185 - (mapRows * sampleStep)) >> 1) + 57;
            } else {
                i5 = 57;
            }
            setClipRect(17, 57, 208, 185);
            sprites[3].drawText(graphics, localize(getString(785)), 120, i5 - 20, 17);
            graphics.setColor(0);
            fillRect(17, 57, 208, 185);
            int i6 = -1;
            int tileRows = scrollY / sampleStep;
            if (scrollY / sampleStep < 0) {
                tileRows = 0;
            }
            // The visible band runs one tile past the view height while scrolling, so a partly
            // shown tile is still drawn, and it never goes past mapRows. With sampleStep 8 and
            // scrollY 20, rows 2 to 25 are drawn, since the exclusive end is 2 + 23 + 1 = 26.
            int min = (scrollY / sampleStep) + (185 / sampleStep);
            if (min + (clampY ? 0 : 1) < mapRows) {
                min = (scrollY / sampleStep) + (185 / sampleStep) + (clampY ? 0 : 1);
            } else {
                min = mapRows;
            }
            int tileCols = scrollX / sampleStep;
            if (scrollX / sampleStep < 0) {
                tileCols = 0;
            }
            int min2 = (scrollX / sampleStep) + (208 / sampleStep);
            if (min2 + (clampX ? 0 : 1) < mapCols) {
                min2 = (scrollX / sampleStep) + (208 / sampleStep) + (clampX ? 0 : 1);
            } else {
                min2 = mapCols;
            }
            // ground layer: draws runs of same-colored tiles as one rectangle
            for (int i7 = tileRows; i7 < min; i7++) {
                // i8 holds the colour of the open run and i9 its first column. A run is filled
                // only when the colour changes.
                int i8 = -1;
                int i9 = tileCols;
                for (int i10 = tileCols; i10 < min2; i10++) {
                    int altAt = MediaLayerPlayer.sampleAt(0, i10, i7);
                    // Codes of 255 and above have no ground tile and are drawn as tile 0.
                    if (altAt >= 255) {
                        altAt = 0;
                    }
                    i6 = avgColors[mainTileset.tileIndex(altAt)];
                    if (i8 == -1) {
                        i8 = i6;
                    } else if (i6 != i8) {
                        graphics.setColor(i8);
                        fillRect((i9 * sampleStep) + i4 - scrollX, (i7 * sampleStep) + i5 - scrollY, (i10 - i9) * sampleStep, sampleStep);
                        i9 = i10;
                        i8 = i6;
                    }
                }
                // Flushes the run that is still open at the end of the row.
                if (i6 == i8) {
                    graphics.setColor(i8);
                    fillRect((i9 * sampleStep) + i4 - scrollX, (i7 * sampleStep) + i5 - scrollY, (min2 - i9) * sampleStep, sampleStep);
                }
            }
            if (dualLayer) {
                int tileRows2 = scrollY / sampleStep;
                if (scrollY / sampleStep < 0) {
                    tileRows2 = 0;
                }
                int min3 = (scrollY / sampleStep) + (185 / sampleStep);
                if (min3 + (clampY ? 0 : 1) < mapRows) {
                    min3 = (scrollY / sampleStep) + (185 / sampleStep) + (clampY ? 0 : 1);
                } else {
                    min3 = mapRows;
                }
                int tileCols2 = scrollX / sampleStep;
                if (scrollX / sampleStep < 0) {
                    tileCols2 = 0;
                }
                int min4 = (scrollX / sampleStep) + (208 / sampleStep);
                if (min4 + (clampX ? 0 : 1) < mapCols) {
                    min4 = (scrollX / sampleStep) + (208 / sampleStep) + (clampX ? 0 : 1);
                } else {
                    min4 = mapCols;
                }
                for (int i11 = tileRows2; i11 < min3; i11++) {
                    for (int i12 = tileCols2; i12 < min4; i12++) {
                        int altAt2 = MediaLayerPlayer.sampleAt(1, i12, i11);
                        // On the overlay, codes of 255 and above and colours of -1 are not drawn,
                        // so the ground shows through.
                        if (altAt2 < 255) {
                            int tileIndex = filteredColors[overlayBank.tileIndex(altAt2)];
                            if (tileIndex != (-1)) {
                                graphics.setColor(tileIndex);
                                fillRect((sampleStep * i12) + i4 - scrollX, (sampleStep * i11) + i5 - scrollY, sampleStep, sampleStep);
                            }
                        }
                    }
                }
            }
            for (Actor actor = Actor.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                // Only actors that are not hidden and lie inside the map's pixel area are
                // considered, at 16 pixels per tile.
                if (actor.worldX >= 0 && actor.worldY >= 0 && toPixels(actor.worldX) <= MediaLayerPlayer.getTileCols() << 4 && toPixels(actor.worldY) <= MediaLayerPlayer.getTileRows() << 4 && !actor.hidden) {
                    // Item-count gates: id 10271 is hidden once itemCounts[11] is above 0, and id
                    // 10270 once it is above 1.
                    if ((actor.id != 10271 || itemCounts[11] <= 0) && (actor.id != 10270 || itemCounts[11] <= 1)) {
                        boolean z2 = false;
                        search:
                        if (actor.type == 16) {
                            for (int i13 = 0; i13 < Actor.actorTables.length; i13++) {
                                if (actor.animGroup == Actor.actorTables[i13][0]) {
                                    for (int i14 = 1; i14 < Actor.actorTables[i13].length; i14++) {
                                        if (actor.state[0] == Actor.actorTables[i13][i14]) {
                                            if (GLoftHUHS.debugFlag) {
                                                if (Actor.tileImages[i13][i14] == null && (i14 != 1 || i14 != 2 || i14 != 3 || i14 != 4)) {
                                                    Actor.renderPreview(actor, i13, i14);
                                                }
                                            } else if (Actor.tileImages[i13][i14] == null) {
                                                Actor.renderPreview(actor, i13, i14);
                                            }
                                            z2 = true;
                                            break search;
                                        }
                                    }
                                }
                            }
                        } else if (actor.type == 17) {
                            // Type 17 actors match on animGroup and animId and need no tile image.
                            for (int i15 = 0; i15 < Actor.animTables.length; i15++) {
                                if (actor.animGroup == Actor.animTables[i15][0]) {
                                    for (int i16 = 1; i16 < Actor.animTables[i15].length; i16++) {
                                        if (actor.animId == Actor.animTables[i15][i16]) {
                                            z2 = true;
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                        boolean z;
                        if (z2) {
                            // Matched actors are drawn inside layer 11. The third playSound
                            // argument is the map scale as a percentage of 16, so sampleStep 8
                            // gives 50.
                            startLayer(11);
                            playSound(11, 1, (sampleStep * 100) / 16);
                            z = true;
                        } else {
                            // Unmatched actors are drawn only when they are of type 4, 15 or 23;
                            // all others are skipped.
                            if (actor.type != 4 && actor.type != 15 && actor.type != 23) {
                                continue;
                            }
                            z = false;
                        }
                        // World pixels scale by sampleStep / 16 onto the minimap. With sampleStep
                        // 8, worldX 320 maps to 160 before the view offset and scroll are applied.
                        int i17 = i4 + ((toPixels(actor.worldX) * sampleStep) >> 4);
                        int i18 = i5 + ((toPixels(actor.worldY) * sampleStep) >> 4);
                        if (actor.type == 15) {
                            sprites[9].drawFrame(graphics, 70, i17 - scrollX, i18 - scrollY, 0);
                        } else if (actor.type == 4) {
                            // A type 4 marker needs state[17] == 1 and hints enabled; in the
                            // tutorial it also needs a step past 9.
                            if (actor.state[17] == 1 && !hintDisabled && (!tutorialMode || bonusLevel > 9)) {
                                sprites[9].drawFrame(graphics, 68, i17 - scrollX, i18 - scrollY, 0);
                            }
                        } else if (actor.type == 23) {
                            if (!tutorialMode) {
                                drawString(3, 1, localize(getString(actor.state[0])), i17 - scrollX, i18 - scrollY, 3);
                            }
                        } else if (z) {
                            if (actor.type == 17) {
                                actor.view.setOrigin(i17 - scrollX, i18 - scrollY);
                                actor.view.paint();
                            } else if (actor.type == 16) {
                                int indexOfOption = Actor.indexOfOption(actor.animGroup);
                                int frameOffset = Actor.frameOffset(indexOfOption, actor.state[0]);
                                int[] iArr = {0, 0, 0, 0};
                                actor.view.source.getFrameBounds(iArr, actor.state[0], 0, 0);
                                graphics.drawImage(Actor.tileImages[indexOfOption][frameOffset], i17 - scrollX + iArr[0], iArr[1] + (i18 - scrollY), 20);
                            }
                            // Only types 16 and 17 can set z, and those types never take the
                            // branches for 15, 4 or 23. So this endLayer always closes the
                            // startLayer(11) opened when z2 was set.
                            endLayer(11);
                        }
                    }
                }
            }
            if (!hintDisabled) {
                for (int i19 = 0; i19 < 3; i19++) {
                    // Queues other than the active one use a static frame and are drawn only when
                    // their first entry is positive.
                    if (i19 != activeIndex && commandQueue[i19][0] > 0) {
                        // Each queue has five slots. Slot 0 keeps its status at index 2 and slots
                        // 1 to 4 at 6, 9, 12 and 15. A slot's minimap x and y are at 18 + 2·slot
                        // and the index after it, so slot 3 uses status 12 and coordinates 24 and
                        // 25. A negative status marks an empty slot.
                        for (int i20 = 0; i20 < 5; i20++) {
                            int i21 = 2;
                            if (i20 > 0) {
                                i21 = ((i20 - 1) * 3) + 6;
                            }
                            if (commandQueue[i19][i21] >= 0) {
                                int[] iArr2 = commandQueue[i19];
                                int i22 = 18 + (i20 << 1);
                                int i23 = i4 + ((iArr2[i22] * sampleStep) >> 4);
                                int[] iArr3 = commandQueue[i19];
                                int i24 = 18 + (i20 << 1) + 1;
                                int i25 = i5 + ((iArr3[i24] * sampleStep) >> 4);
                                sprites[9].drawFrame(graphics, 62, i23 - scrollX, i25 - scrollY, 0);
                            }
                        }
                    }
                }
                // The active queue uses the animated screens[21], which phase 1 advances every
                // frame. In the tutorial it appears only after step 8.
                if (activeIndex >= 0 && (!tutorialMode || bonusLevel > 8)) {
                    for (int i26 = 0; i26 < 5; i26++) {
                        int i27 = 2;
                        if (i26 > 0) {
                            i27 = ((i26 - 1) * 3) + 6;
                        }
                        if (commandQueue[activeIndex][i27] >= 0) {
                            int[] iArr4 = commandQueue[activeIndex];
                            int i28 = 18 + (i26 << 1);
                            int i29 = i4 + ((iArr4[i28] * sampleStep) >> 4);
                            int[] iArr5 = commandQueue[activeIndex];
                            int i30 = 18 + (i26 << 1) + 1;
                            int i31 = i5 + ((iArr5[i30] * sampleStep) >> 4);
                            screens[21].setOrigin(i29 - scrollX, i31 - scrollY);
                            screens[21].paint();
                        }
                    }
                }
            }
            // The full-screen clip is restored so the frame and texts outside the map view can be
            // drawn.
            setClipRect(0, 0, 240, 320);
            sprites[9].drawFrame(graphics, 67, 120, 160, 0);
            drawString(3, 0, localize(getString(chapter + 1108)), 120, 263, 3);
            if (!tutorialMode) {
                // An edge arrow appears only when more map lies beyond that edge. It uses the same
                // bounds as the scroll clamps.
                if (scrollX > 0) {
                    sprites[9].drawFrameAlt(graphics, 35, 0, 20, 160);
                }
                if (scrollX < (mapCols * sampleStep) - 208) {
                    sprites[9].drawFrameAlt(graphics, 31, 0, 220, 160);
                }
                if (scrollY > 0) {
                    sprites[9].drawFrameAlt(graphics, 29, 0, 120, 60);
                }
                if (scrollY < (mapRows * sampleStep) - 185) {
                    sprites[9].drawFrameAlt(graphics, 33, 0, 120, 238);
                }
            }
            dirtyFlag2 = false;
            if (tutorialMode) {
                showTutorialText(bonusLevel + 1024, tutorialTable[bonusLevel][2], tutorialTable[bonusLevel][3], tutorialTable[bonusLevel][4] == 1, tutorialTable[bonusLevel][5] == 1, tutorialTable[bonusLevel][6]);
                // Bit 256 of the millisecond clock flips every 256 ms, so the prompt alternates
                // between two frames.
                sprites[9].drawFrame(graphics, (System.currentTimeMillis() & 256) != 0 ? 40 : 41, 228, 276, 0);
            }
        }
        if (phase == 4) {
            exitScreen();
        }
    }

    private static void runIntro(int phase) {
        if (phase == 0) {
            setPendingTarget(-4, -3, false);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
            beginLoad();
            openResource("/PORTRAITS");
            // All 14 sheets must exist before the next loop adds frames to them.
            Actor.portraits = new SpriteSheet[14];
            for (int i = 0; i < 14; i++) {
                Actor.portraits[i] = new SpriteSheet();
                Actor.portraits[i].setImage(loadImageAt(i));
            }
            for (int i2 = 0; i2 < 14; i2++) {
                // Each portrait's frames come from its own resource, so beginLoad and openResource
                // must run before its loadImageAt calls.
                beginLoad();
                openResource(portraitNames[i2]);
                for (int i3 = 0; i3 < portraitCounts[i2]; i3++) {
                    Actor.portraits[i2].addFrame(i3, loadImageAt(i3));
                }
                applyFont(Actor.portraits[i2]);
                Actor.portraits[i2].setPlayback(0, 1, false);
            }
            beginLoad();
            openResource("/DIA");
            dialogBoxes = new CachingScriptRunner[26];
            argValues = new int[26];
            int[] iArr = new int[26];
            for (int i4 = 0; i4 < 26; i4++) {
                dialogBoxes[i4] = new CachingScriptRunner();
                dialogBoxes[i4].load(i4);
                dialogBoxes[i4].enterBlock(0);
                iArr[i4] = sampleSize / (1 << FixedMath.maxScroll);
                argValues[i4] = sampleSize;
            }
            setItemList(-1, argValues, 5, 1);
            String stringBuffer = new StringBuffer().append("/").append(getDialogName(currencyMode)).toString();
            for (int i5 = 0; i5 < 26; i5++) {
                // A record is written only when it does not already exist, so existing records are
                // kept.
                if (!recordExists(iArr[i5])) {
                    writeRecord(stringBuffer, iArr[i5]);
                }
            }
            entityLists = new Actor[14];
            for (int i6 = 0; i6 < 14; i6++) {
                entityLists[i6] = new Actor();
                entityLists[i6].animGroup = i6;
                entityLists[i6].cycleCount = i6;
                entityLists[i6].pendingValue = 0;
                // The side being played starts as type 15 at x 0 with 7 state slots: index 7 when
                // Actor.animFrame2 is 0, index 0 when it is 1. Every other portrait is type 4 at x
                // 240 with 27 slots.
                if ((i6 == 7 && Actor.animFrame2 == 0) || (i6 == 0 && Actor.animFrame2 == 1)) {
                    entityLists[i6].player = new MediaLayerPlayer(Actor.portraits[i6], 0, 160);
                    entityLists[i6].type = 15;
                    entityLists[i6].state = new int[7];
                    entityLists[i6].state[4] = 0;
                } else {
                    entityLists[i6].player = new MediaLayerPlayer(Actor.portraits[i6], 240, 160);
                    entityLists[i6].type = 4;
                    entityLists[i6].state = new int[27];
                    entityLists[i6].state[4] = 0;
                }
            }
            beginLoad();
            openResource("/7");
            sprites[14] = createSprite(30, 1, true, true);
            sprites[15] = createSprite(31, 1, true, true);
            animations = (int[][]) Array.newInstance((Class<?>) Integer.TYPE, new int[]{50, 15});
            flags2 = new int[5];
            finishLoad();
            Actor.animFrame2 = 0;
            active = false;
            setGameState(0);
        }
        if (phase == 3) {
            // Phase 3 drops the references that phase 0 filled.
            Actor.portraits = null;
            animations = null;
            flags2 = null;
            dialogBoxes = null;
            argValues = null;
            entityLists = null;
        }
        if (phase == 1) {
            // clearMenu runs every frame while no conversation is open.
            if (!active) {
                clearMenu();
            }
            int jKeyCode = getKeyCode();
            if (jKeyCode == 18 || jKeyCode == 5 || jKeyCode == 11) {
                if (!active) {
                    // The chosen side becomes type 15 on the left and the other type 4 on the
                    // right, matching the layout built in phase 0.
                    if (Actor.animFrame2 == 0) {
                        currentSprite = entityLists[7];
                        targetSprite = entityLists[7];
                        entityLists[7].type = 15;
                        entityLists[7].player.originX = 0;
                        entityLists[0].type = 4;
                        entityLists[0].player.originX = 240;
                    } else if (Actor.animFrame2 == 1) {
                        currentSprite = entityLists[0];
                        targetSprite = entityLists[0];
                        entityLists[0].type = 15;
                        entityLists[0].player.originX = 0;
                        entityLists[7].type = 4;
                        entityLists[7].player.originX = 240;
                    }
                    conversationState = 7;
                    menuMode2 = 3;
                    screens[4].play(difficultyTable[menuMode2][1], 1);
                    active = true;
                    setPendingTarget(-4, -1, false);
                    Actor.resetScore();
                    clearQueueSlots();
                    activeScript = dialogBoxes[selectedIndex2];
                    activeScript.enterBlock(0);
                    activeScript.cachedValues[0] = 0;
                    menuState = 3;
                    levelStarted = true;
                    bonusAwarded = false;
                    killCount = 0;
                    deathCount = 0;
                    hitCount3 = 0;
                    iconId = activeScript.getCachedValue(13, 0);
                    noneIndex = activeScript.getCachedValue(1, Actor.animFrame2);
                    lastIconId = -1;
                    int cachedValue = activeScript.getCachedValue(17, Actor.animFrame2);
                    // Negative values and 99 leave both sprites on the played side. Any other
                    // value sets the target, unless it equals noneIndex, in which case it sets the
                    // current sprite.
                    if (cachedValue >= 0 && cachedValue != 99 && cachedValue != noneIndex) {
                        targetSprite = entityLists[cachedValue];
                    } else if (cachedValue >= 0 && cachedValue != 99) {
                        currentSprite = entityLists[cachedValue];
                    }
                    setGameState(5);
                }
            } else if (jKeyCode == 19) {
                // While a conversation is open, key 19 returns to the list. On the list it sets
                // hintStage and animFrame2 instead.
                if (active) {
                    active = false;
                    setPendingTarget(-4, -3, false);
                    setGameState(0);
                } else {
                    hintStage = 4;
                    animFrame2 = 6;
                }
            } else if (jKeyCode == 13 && !active) {
                // Switching to side 1 requires bit 31 of keyState[1] to be clear; switching back
                // to 0 is always allowed.
                if (Actor.animFrame2 == 0 && (keyState[1] & 0x80000000) != Integer.MIN_VALUE) {
                    Actor.animFrame2 = 1;
                } else if (Actor.animFrame2 == 1) {
                    Actor.animFrame2 = 0;
                }
            }
            if (active) {
                setLevelSlot(1);
                updateMenu();
                Actor.tickScoreUp();
            }
            updateGame();
            advanceTurnTimer();
        }
        if (phase == 2) {
            dirtyFlag2 = true;
            sprites[9].drawFrame(graphics, 80, 0, 0, 0);
            if (active) {
                drawMenu();
                drawGame();
            } else {
                drawString(3, 0, new StringBuffer().append("Playing as ").append(Actor.animFrame2 == 0 ? formatMessage(getString(570)) : formatMessage(getString(563))).toString(), 120, 40, 33);
                drawString(3, 0, "Press 7 to change", 120, 40, 17);
                beginDialog(160);
                drawString(3, 0, "Conversations", 120, getCenterX() + 160, 3);
                setClipRect(23, getMenuCenterX() + 160, 195, getHeight());
                drawCursorRow(getCenterY() + 160);
            }
            setClipRect(0, 0, 240, 320);
            dirtyFlag2 = false;
        }
    }

    private static int computeAngle(int i, int i2) {
        int pixels = toPixels(getElement(timeTable, i));
        // 90000 is 300 squared and 300 is subtracted from the root below, so i0 ends up as
        // sqrt(300² + 4·pixels·i2) − 300; the two minus signs cancel into a plus.
        int i5 = 90000 - (pixels << 2) * -i2;
        // integer square root of i5 through the lookup table
        int i0;
        // Each branch shifts i5 right by an even amount 2k so the table index lands in 0..255,
        // then shifts the entry k places the other way, because sqrt(x) equals sqrt(x >> 2k) << k.
        // For 90000 the index is 90000 >> 10 = 87 and the entry is doubled.
        if (i5 >= 65536) {
            if (i5 >= 16777216) {
                if (i5 >= 268435456) {
                    i0 = i5 >= 1073741824 ? sinTable[i5 >> 24] << 8 : sinTable[i5 >> 22] << 7;
                } else if (i5 >= 67108864) {
                    i0 = sinTable[i5 >> 20] << 6;
                } else {
                    i0 = sinTable[i5 >> 18] << 5;
                }
            } else if (i5 >= 1048576) {
                if (i5 >= 4194304) {
                    i0 = sinTable[i5 >> 16] << 4;
                } else {
                    i0 = sinTable[i5 >> 14] << 3;
                }
            } else if (i5 >= 262144) {
                i0 = sinTable[i5 >> 12] << 2;
            } else {
                i0 = sinTable[i5 >> 10] << 1;
            }
        } else if (i5 >= 256) {
            if (i5 >= 4096) {
                if (i5 >= 16384) {
                    i0 = sinTable[i5 >> 8];
                } else {
                    i0 = sinTable[i5 >> 6] >> 1;
                }
            } else if (i5 >= 1024) {
                i0 = sinTable[i5 >> 4] >> 2;
            } else {
                i0 = sinTable[i5 >> 2] >> 3;
            }
        } else if (i5 >= 0) {
            i0 = sinTable[i5] >> 4;
        } else {
            // A negative i5 has no root and yields 0, so i0 becomes -300.
            i0 = 0;
        }
        i0 -= 300;
        // With i4 = 2·pixels, the ratio i0 / i4 has the form (sqrt(b² + 4ac) − b) / 2a with b =
        // 300, a = pixels and c = i2.
        int i4 = pixels << 1;
        // Both arguments are shifted by FixedMath.fractionBits so atan2 gets them in the same
        // fixed-point scale; the result is multiplied by 1000 before toPixels.
        return toPixels(atan2(i0 << FixedMath.fractionBits, i4 << FixedMath.fractionBits) * 1000);
    }

}
