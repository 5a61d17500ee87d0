package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.GameImage;

/**
 * All state is static and shared by every screen. Each run*Screen method uses the same steps: 0
 * setup, 1 input, 2 draw, 4 exit.
 */
public final class PursuitMiniGame extends GameCanvas implements GameEventListener
{
    public static SpriteSheet activeItem;
    public static SpriteSheet characterSheetB;
    public static GameImage[] imageSet;
    public static SpriteSheet[] sprites;
    public static int selectedIndex;
    public static int selectedIndex2;
    public static int fixedPointShift;
    public static int hintStage;
    public static int menuType;
    public static boolean closing;
    public static int cursorX;
    public static int nextScreen;
    public static int animFrame;
    public static int phase;
    public static int animFrame2;
    public static int fontStyle;
    public static boolean debugLogging;
    public static boolean active2;
    public static boolean backPressed;
    public static String titleText;
    public static boolean audioEnabled;
    public static int collectedMask;
    public static boolean hasSave;
    public static boolean flagN;
    static int headerStyle;
    public static int hitCount3;
    public static boolean finished;
    public static int killCount;
    public static int deathCount;
    public static boolean freshStart;
    public static boolean bonusUnlocked2;
    public static String playerName;
    public static long elapsedTime;
    public static int characterId;
    public static boolean hintDisabled;
    public static int bonusCount2;
    public static int inputLocked;
    public static boolean dirtyFlag2;
    public static int pendingAnim;
    public static boolean sessionFlag;
    public static boolean dirtyFlag3;
    public static int chapterId;
    public static String drawText;
    public static boolean busy2;
    public static int lastKey;
    public static int[] stageStepTable = {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};
    private static int[] pointOffsets;
    public static int[] levelStarts;
    public static int[] itemFlags;
    private static int[] menuLabels;
    private static int[] menuCommandsC;
    private static int[] mapPositions;
    public static MediaLayerPlayer[] screens;
    static Actor currentActor;
    public static int selectedTarget;
    public static int pendingEvents;
    private static int[][] itemTargets;

    /**
     * Driven by step: 0 sets up, 1 handles input, 2 draws, 4 tears down; other steps do nothing.
     * Only characters whose collectedMask bit is still clear are listed.
     */
    private static void runCharacterScreen(int step) {
        if (step == 0) {
            setItemList(-1, menuLabels, 5, 1);
            setPendingTarget(-4, -3, false);
            // Bit n of collectedMask pairs with a string id: bit 0 with 187, bit 1 with 189, bit 2
            // with 188, bits 3 to 6 with 190 to 193. Step 1 maps these ids back to the same bit
            // number as selectedTarget, so both lists must change together.
            if ((collectedMask & 1) != 1) {
                addMenuEntry(187);
            }
            if ((collectedMask & 2) != 2) {
                addMenuEntry(189);
            }
            if ((collectedMask & 4) != 4) {
                addMenuEntry(188);
            }
            if ((collectedMask & 8) != 8) {
                addMenuEntry(190);
            }
            if ((collectedMask & 0x10) != 0x10) {
                addMenuEntry(191);
            }
            if ((collectedMask & 0x20) != 0x20) {
                addMenuEntry(192);
            }
            if ((collectedMask & 0x40) != 0x40) {
                addMenuEntry(193);
            }
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
            // chapterId becomes 11 for player type 0 on index 12, player type 1 on index 11, or
            // any other player type; otherwise 13.
            if (((Actor.playerType == 0) && (selectedIndex != 12)) || ((Actor.playerType == 1) && (selectedIndex != 11))) {
                chapterId = 13;
            } else {
                chapterId = 11;
            }
            setupMenu(true, dirtyFlag3);
        }
        if (step == 1) {
            clearMenu();

            // Entries with 0x20000000 set ignore the select keys and get the -1 soft-key target
            // instead of -3.
            if ((( itemFlags[selectedIndex2] & 0x20000000) != 0x20000000)) {
                setPendingTarget(-4, -3, false);
            } else {
                setPendingTarget(-4, -1, false);
            }

            int key = GameCanvas.getPressedKey();

            // 18, 5 and 11 are the select keys in every screen here; 19 is back.
            if ((itemFlags[selectedIndex2] & 0x20000000) != 0x20000000 && (key == 18 || key == 5 || key == 11)) {
                chapterId = itemTargets[selectedIndex2][0];
                selectedTarget = selectedIndex2;

                // Only the low 28 bits hold the entry code. If the code matches none of these,
                // selectedTarget keeps the list position selectedIndex2.
                if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbb) {
                    selectedTarget = 0;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbd) {
                    selectedTarget = 1;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbc) {
                    selectedTarget = 2;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbe) {
                    selectedTarget = 3;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xbf) {
                    selectedTarget = 4;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xc0) {
                    selectedTarget = 5;
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0xc1) {
                    selectedTarget = 6;
                }

                boolean remapCharacter;

                // Targets 1 and 5 keep the current selectedIndex; every other target rereads it
                // from the sheet of the current player type.
                switch (selectedTarget) {
                    case 1:
                    case 5:
                    remapCharacter = false;
                    break;
                    default:
                    remapCharacter = true;
                }

                if (!remapCharacter) {
                    hintStage = 1;
                    animFrame2 = 15;
                    phase = 1;
                } else {
                    hintStage = 1;
                    animFrame2 = 15;
                    phase = 1;

                    if (Actor.playerType == 0) {
                        selectedIndex = activeItem.currentIndex();
                    } else if (Actor.playerType == 1) {
                        selectedIndex = characterSheetB.currentIndex();
                    }

                    new StringBuffer("-----------s_game_main_char_mmapping: ").append(selectedIndex);
                }
            } else {
                if (key == 19) {
                    hintStage = 4;
                    animFrame2 = 6;
                }
            }
            advanceTurnTimer();
        }
        if (step == 2) {
            dirtyFlag2 = true;
            sprites[9].paintFrame(GameCanvas.graphics, 80, 0, 0, 0);
            if (!active2) {
                beginDialog(160);
                drawString(3, 0, formatTitle(getString(186)), 120, getCenterX() + 160, 3);
                GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getDialogHeight());
                drawCursorRow(getCenterY() + 0xa0);
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
            }

            dirtyFlag2 = false;
        }
        if (step == 4) {
            exitScreen();
        }

    }


    /**
     * Eleven-page text viewer: fontStyle is the page index 0 to 10, shown as "n/11" and read from
     * strings 913 to 923.
     */
    private static void runPageScreen(int step) {
        if (step == 0) {
            setPendingTarget(-4, -1, false);
            setRowHeight(-1, 0);
            fontStyle = 0;
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (step == 1) {
            int key = GameCanvas.getPressedKey();

            if (key == 19) {
                hintStage = 4;
                animFrame2 = cursorX;
                setVisible(14, false);
            } else if (key == 12 || key == 4) {
                // Clamped at 10. setVisible runs only when the page actually changed, not when
                // pressing past either end.
                ++fontStyle;
                if (fontStyle >= 11) {
                    fontStyle = 10;
                } else {
                    setVisible(12, false);
                }
                dirtyFlag2 = true;
            } else if (key == 10 || key == 3) {
                --fontStyle;
                if (fontStyle < 0) {
                    fontStyle = 0;
                } else {
                    setVisible(12, false);
                }
                dirtyFlag2 = true;
            }

            advanceTurnTimer();
        }
        if (step == 2) {
            dirtyFlag2 = true;

            // With cursorX 12 the game scene is redrawn under a translucent overlay instead of the
            // sprite backdrop.
            if (cursorX != 12) {
                sprites[9].paintFrame(GameCanvas.graphics, 80, 0, 0, 0);
            } else {
                updateAndDraw2();
                GameCanvas.setFillColor(-2144851936);
                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            }

            if (!active2) {
                beginDialog(160);
                drawString(3, 0, formatTitle(getString(69)), 120, getCenterX() + 160, 3);
                drawText = getString(fontStyle + 913);
                drawText = formatText(sprites[2], drawText, 175);
                GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getDialogHeight());
                drawString(2, 0, drawText, 33, getCenterY() + 160 - 0x3c, 20);
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 0xa0);
                // Counter and arrows appear only while idle: no transition, input unlocked and not
                // closing. The left arrow is hidden on page 0, the right one on page 10.
                if (hintStage == 0 && inputLocked == 0 && !closing) {
                    drawString(2, 0, new StringBuffer().append(fontStyle + 1).append("/11").toString(), 0x78, getCenterY() + 160 + 68, 17);
                    if (fontStyle > 0) {
                        // (animFrame >> 2) % 4 moves to the next of 4 arrow frames every 4 ticks;
                        // animFrame 13 gives frame 3.
                        screens[14].source.paintAnimFrame(GameCanvas.graphics, 41, (animFrame >> 2) % 4, 33, getCenterY() + 160 + 75);
                    }
                    if (10 > fontStyle) {
                        screens[14].source.paintAnimFrame(GameCanvas.graphics, 40, (animFrame >> 2) % 4, 0xcf, getCenterY() + 160 + 75);
                    }
                }
            }

            dirtyFlag2 = false;
        }
        if (step == 4) {
            exitScreen();
        }
    }


    /**
     * Paints colour 0 over the whole 240 x 320 screen except the inside of a rotated ten-point
     * outline.
     */
    private static void drawPolygonShape(int angle, int rotation) {
        // Vertices are stored x, y interleaved: point i sits at [2i] and [2i + 1].
        int[] vertices = SpriteSheet.obtainIntBuffer((int[]) null);
        int cosV = GameCanvas.cos(rotation);
        int sinV = GameCanvas.sin(rotation);

        int idx;

        for (idx = 0; idx < 10; ++idx) {
            int offset0 = pointOffsets[idx << 1];
            int offset1 = pointOffsets[(idx << 1) + 1];
            int sphereX = GameCanvas.fixedMul(offset0, angle);
            int sphereY = GameCanvas.fixedMul(offset1, angle);
            // Each offset pair is scaled by angle, rotated by rotation and centred on (120, 160),
            // the middle of the 240 x 320 screen, then converted to whole pixels.
            vertices[idx << 1] = 120 + GameCanvas.fixedToInt(GameCanvas.fixedMul(sphereX, cosV) - GameCanvas.fixedMul(sphereY, sinV));
            vertices[(idx << 1) + 1] = 160 + GameCanvas.fixedToInt(GameCanvas.fixedMul(sphereX, sinV) + GameCanvas.fixedMul(sphereY, cosV));
        }

        vertices[20] = vertices[0];
        vertices[21] = vertices[1];

        int[] low = {0, 0, 0, 0, 0};

        // Only even points (0, 2, 4, 6, 8) can be extremes, and point 0 is the starting guess, so
        // the loop starts at 2. low holds array offsets (point * 2), not point numbers: low[0] min
        // x, low[1] min y, low[2] max x, low[3] max y.
        for (idx = 2; idx < 10; idx += 2) {
            if (vertices[idx << 1] < vertices[low[0]]) {
                low[0] = idx << 1;
            }

            if (vertices[idx << 1] > vertices[low[2]]) {
                low[2] = idx << 1;
            }

            if (vertices[(idx << 1) + 1] < vertices[low[1] + 1]) {
                low[1] = idx << 1;
            }

            if (vertices[(idx << 1) + 1] > vertices[low[3] + 1]) {
                low[3] = idx << 1;
            }
        }

        GameCanvas.graphics.setColor(0);

        // Bounding-box corners as (x offset, y offset), in the same order as the extreme pairs
        // below: top-left, top-right, bottom-right, bottom-left.
        int[][] corners = new int[][] {
            {
                low[0], low[1]
            }, {
                low[2], low[1]
            }, {
                low[2], low[3]
            }, {
                low[0], low[3]
            }
        };

        // low[4] repeats low[0] so the last pass joins the max-y point back to the min-x point.
        low[4] = low[0];

        // Fill the area between the shape and its bounding box, then everything outside the box.
        for (idx = 0; idx < 4; ++idx) {
            // Offsets advance by 2 per point, so +4 is the next even point; (16 + 4) % 20 = 0
            // wraps from point 8 to point 0. If that is already the next extreme, two triangles
            // close the gap. Otherwise four triangles cover exactly one even point between the two
            // extremes; more than one would leave a gap.
            int nextIndex = (low[idx] + 4) % 20;

            if (nextIndex == low[idx + 1]) {
                GameCanvas.fillTriangle(vertices[corners[idx][0]], vertices[1 + corners[idx][1]], vertices[low[idx]], vertices[1 + low[idx]], vertices[low[idx + 1]], vertices[1 + low[idx + 1]]);
                GameCanvas.fillTriangle(vertices[2 + low[idx]], vertices[3 + low[idx]], vertices[low[idx]], vertices[1 + low[idx]], vertices[low[idx + 1]], vertices[1 + low[idx + 1]]);
            } else {
                GameCanvas.fillTriangle(vertices[corners[idx][0]], vertices[1 + corners[idx][1]], vertices[low[idx]], vertices[1 + low[idx]], vertices[nextIndex], vertices[1 + nextIndex]);
                GameCanvas.fillTriangle(vertices[2 + low[idx]], vertices[3 + low[idx]], vertices[low[idx]], vertices[1 + low[idx]], vertices[nextIndex], vertices[1 + nextIndex]);
                GameCanvas.fillTriangle(vertices[corners[idx][0]], vertices[1 + corners[idx][1]], vertices[low[idx + 1]], vertices[1 + low[idx + 1]], vertices[nextIndex], vertices[1 + nextIndex]);
                GameCanvas.fillTriangle(vertices[2 + nextIndex], vertices[3 + nextIndex], vertices[low[idx + 1]], vertices[1 + low[idx + 1]], vertices[nextIndex], vertices[1 + nextIndex]);
            }
        }

        // The four strips cover everything outside the bounding box: left of min x, above min y,
        // right of max x, below max y.
        GameCanvas.fillRect(0, 0, vertices[low[0]], 320);
        GameCanvas.fillRect(vertices[low[0]], 0, vertices[low[2]] - vertices[low[0]], vertices[1 + low[1]]);
        GameCanvas.fillRect(vertices[low[2]], 0, 240 - vertices[low[2]], 320);
        GameCanvas.fillRect(vertices[low[0]], vertices[1 + low[3]], vertices[low[2]] - vertices[low[0]], 320 - vertices[1 + low[3]]);
    }

    private static void runMenuScreen(int step) {
        int key;

        if (step == 0) {
            if (menuType == 6) {
                stageStepTable[25] = 0;
            } else {
                stageStepTable[25] = 6;
            }

            levelStarts[8] = 1;
            fillArray(8, mapPositions, 9);

            if (menuType == 1) {
                setPendingTarget(-1, -3, false);
            } else {
                setPendingTarget(-4, -3, false);
            }

            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (step == 1) {
            // lastKey 0x59 is only set by the menuType 5 branch below, so the back event after
            // that branch goes to screen 8.
            if (backPressed) {
                backPressed = false;
                elapsedTime = 0L;
                inputLocked = 1;

                if (lastKey == 0x59) {
                    setNextScreen(8);
                    return;
                }
            } else {
                clearMenu();

                key = GameCanvas.getPressedKey();

                // Keys are ignored while a transition (hintStage) is running.
                if (hintStage != 0) {
                    key = 0;
                }

                if (key == 18 || key == 5 || key == 11) {
                    // Entry code 6 runs the action for menuType; code 7 only leaves, to animFrame2
                    // 3 for menuType 1 and to cursorX otherwise.
                    if (( itemFlags[selectedIndex2] & 0xfffffff) != 0x6) {
                        if (( itemFlags[selectedIndex2] & 0xfffffff) == 0x7) {
                            hintStage = 4;
                            animFrame2 = cursorX;

                            if (menuType == 1) {
                                animFrame2 = 3;
                            }
                        }
                    } else {
                        switch (menuType) {
                            case 1:
                                hintStage = 4;
                                animFrame2 = 3;
                                audioEnabled = true;
                                setTickState(0, true);
                                break;
                            case 2:
                                // Cases 2 and 3 return before advanceTurnTimer runs this frame;
                                // case 4 does the same after setNextScreen.
                                GameCanvas.requestedState = -1;
                                return;
                            case 3:
                                // Saves only when nothing is pending: no events, header style 0,
                                // no active tasks, flagN clear and no pending animation. Otherwise
                                // the menu exits without saving.
                                if ((pendingEvents == 0) && ((headerStyle == 0) && ((activeTaskCount() == 0) && ((!flagN) && (pendingAnim == 0))))) {
                                    sessionFlag = false;
                                    busy2 = false;
                                    bonusUnlocked2 = false;
                                    applyOption();
                                    saveRecords();
                                }

                                GameCanvas.requestedState = -1;
                                return;
                            case 4:
                                if ((pendingEvents == 0) && ((headerStyle == 0) && ((activeTaskCount() == 0) && ((!flagN) && (pendingAnim == 0))))) {
                                    sessionFlag = false;
                                    busy2 = false;
                                    bonusUnlocked2 = false;
                                    applyOption();
                                    saveRecords();
                                }

                                phase = 2;
                                animFrame2 = 6;
                                setNextScreen(4);
                                return;
                            // Wipes progress in memory and stores the cleared options, then shows
                            // the confirmation text; lastKey 0x59 routes the next back event to
                            // screen 8.
                            case 5:
                                chapterId = 11;
                                characterId = 0;
                                hasSave = false;
                                freshStart = true;
                                collectedMask = 0;
                                playerName = "";
                                applyOption();
                                hintStage = 2;
                                lastKey = 0x59;
                                titleText = getString(89);
                                drawText = formatText(sprites[3], titleText, 150);
                                sprites[3].setText(drawText);
                                dirtyFlag2 = true;
                                break;
                            case 6:
                                hintStage = 4;
                                animFrame2 = 7;
                                // dirtyFlag3 is true only while readSave runs; runCharacterScreen
                                // passes it to setupMenu.
                                dirtyFlag3 = true;
                                readSave();
                                dirtyFlag3 = false;
                                chapterId = 11;
                                bonusCount2 = 0;
                                Actor.clearPlayerSlots();
                                break;
                        }
                    }
                } else {
                    // Back does nothing on menuType 1.
                    if (key == 19 && menuType != 1) {
                        hintStage = 4;
                        animFrame2 = cursorX;
                    }
                }
            }

            advanceTurnTimer();
        }
        if (step == 2) {
            dirtyFlag2 = true;

            // menuType 1 draws a full-screen image, 3 and 4 dim the live game, the rest use the
            // sprite backdrop.
            if (menuType == 1) {
                GameCanvas.drawImage(imageSet[0], 0, 0, 20);
            } else if (menuType != 4 && menuType != 3) {
                sprites[9].paintFrame(GameCanvas.graphics, 80, 0, 0, 0);
            } else {
                updateAndDraw2();
                GameCanvas.setFillColor(-2144851936);
                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            }

            if (!active2) {
                String body = "";
                String title = "";

                beginDialog(160);

                // While closing, only the frame and footer are drawn.
                if (!closing) {
                    switch (menuType) {
                        case 1:
                            title = getString(29);
                            body = getString(28);
                            break;
                        case 2:
                            title = getString(73);
                            body = getString(39);
                            break;
                        case 3:
                            title = getString(73);
                            body = getString(39);
                            break;
                        case 4:
                            title = getString(60);
                            body = getString(97);
                            break;
                        case 5:
                            title = getString(85);
                            body = getString(88);
                            break;
                        case 6:
                            title = getString(62);
                            body = getString(42);
                            break;
                    }

                    drawString(3, 0, formatTitle(title), 120, getCenterX() + 160, 3);
                    GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getDialogHeight());
                    int dy1 = -29;
                    int dy2 = 24;

                    if (menuType == 6) {
                        dy1 = -45;
                        dy2 = 38;
                    } else if (menuType == 5) {
                        dy1 = -43;
                    }

                    drawString(2, 0, formatText(sprites[2], body, 175), 120, getCenterY() + 160 + dy1, 17);
                    drawCursorRow(getCenterY() + 160 + dy2);
                }

                GameCanvas.setClip(0, 0, 120, 160);
                drawFooter(getCenterX() + 0xa0);
            }

            dirtyFlag2 = false;
        }
        if (step == 4) {
            exitScreen();
            selectedIndex2 = 1;
        }

    }


    /**
     * Skipped only for mode 1 while hints are disabled and the game is not finished. Text is drawn
     * only while screens[0] shows id 0xe.
     */
    private static void drawMessageBox(int id, int mode) {
        if (!hintDisabled || finished || mode != 1) {
            GameCanvas.setFillColor(-2144851936);
            GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
            screens[0].paint();

            if (screens[0].currentId == 0xe) {
                // Once finished, every id except 960 shows the summary with deathCount, killCount
                // and hitCount3 instead of its own text.
                if (finished && id != 960) {
                    drawString(2, 0, getString(1711), 120, 121, 3);
                    drawString(2, 0, new StringBuffer().append(getString(1712)).append(" ").append(deathCount).toString(), 23, 166, 20);
                    drawString(2, 0, new StringBuffer().append(getString(1713)).append(" ").append(killCount).toString(), 23, 180, 20);
                    drawString(2, 0, new StringBuffer().append(getString(1714)).append(" ").append(hitCount3).toString(), 23, 194, 20);

                    screens[19].source.setAnimation(currentActor.state[1]);
                    screens[19].paint();
                } else if (id == 913) {
                    String message = formatMessage(getLocalizedText(id));
                    drawString(2, 0, formatText(sprites[2], message, 195), 120, getCenterX() + 160 + 15, 17);
                } else {
                    String message = formatMessage(getLocalizedText(id));
                    drawString(2, 0, formatText(sprites[2], message, 195), 120, 152, 17);
                }

                // Bit 8 of the clock flips every 256 ms, so frames 40 and 41 alternate on a 512 ms
                // cycle.
                int blinkFrame = ((System.currentTimeMillis() & 0x100L) != 0L) ? 40 : 41;
                sprites[9].paintFrame(GameCanvas.graphics, blinkFrame, 215, 255, 0);
            }
        }
    }

    /**
     * 4 and 5 map to 8, 8 to 9, 12 and 13 to 1, and anything else, negatives included, to 0.
     */
    private static byte mapTypeCode(int type) {
        byte code;

        switch (type) {
            case 4:

            case 5:
                code = 8;
                break;
            case 8:
                code = 9;
                break;
            case 12:

            case 13:
                code = 1;
                break;
            default:
                code = 0;
        }

        return code;
    }

    private static void runOptionsScreen(int step) {
        if (step == 0) {
            switch (menuType) {
                case 1:
                    // levelStarts[3] preselects entry 0 when the feature is on; for menuType 4
                    // "on" means hints enabled, hence the inverted test.
                    levelStarts[3] = audioEnabled ? 0 : 1;
                    break;
                case 2:
                    levelStarts[3] = debugLogging ? 0 : 1;
                    break;
                case 4:
                    levelStarts[3] = hintDisabled ? 1 : 0;
                    break;
            }

            fillArray(3, menuCommandsC, 9);
            setPendingTarget(-4, -3, false);
            inputLocked = 1;
            elapsedTime = 0L;
            dirtyFlag2 = true;
        }
        if (step == 1) {
            int key = GameCanvas.getPressedKey();

            if (key == 18 || key == 5 || key == 11) {
                // Entry code 0x22 switches the option on, 0x23 off; for menuType 4 "on" clears
                // hintDisabled. Any other code still leaves through hintStage 4.
                if (( itemFlags[selectedIndex2] & 0xfffffff) == 0x22) {
                    switch (menuType) {
                        case 1:
                            audioEnabled = true;
                            setVisible(13, false);
                            applyOption();
                            break;
                        case 2:
                            debugLogging = true;
                            applyOption();
                            maybeFlushLog(300);
                            break;
                        case 4:
                            hintDisabled = false;
                            applyOption();
                            break;
                    }
                } else if (( itemFlags[selectedIndex2] & 0xfffffff) == 0x23) {
                    switch (menuType) {
                        case 1:
                            // reset2 runs while audioEnabled is still true.
                            reset2();
                            audioEnabled = false;
                            applyOption();
                            break;
                        case 2:
                            debugLogging = false;
                            applyOption();
                            break;
                        case 4:
                            hintDisabled = true;
                            applyOption();
                            break;
                    }
                }

                hintStage = 4;
                animFrame2 = 13;
            } else {
                if (key == 19) {
                    hintStage = 4;
                    animFrame2 = 13;
                }
            }

            clearMenu();
            advanceTurnTimer();
        }
        if (step == 2) {
            // Redraws every frame until screens[11] finishes; after that only when dirty or a
            // repaint is forced.
            if (!screens[11].isFinished()) {
                dirtyFlag2 = true;
            }

            if (dirtyFlag2 || GameCanvas.forceRepaint) {
                updateAndDraw2();
                GameCanvas.setFillColor(-2144851936);
                GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 240, 320);
                beginDialog(160);
                String title = "";

                switch (menuType) {
                    case 1:
                        title = getString(29);
                        break;
                    case 2:
                        title = getString(86);
                        break;
                    case 4:
                        title = getString(205);
                        break;
                }

                drawString(3, 0, formatTitle(title), 120, getCenterX() + 160, 3);
                GameCanvas.setClip(0x17, getMenuCenterX() + 160, 195, getDialogHeight());
                drawCursorRow(getCenterY() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
                drawFooter(getCenterX() + 160);
                GameCanvas.setClip(0, 0, 240, 320);
                dirtyFlag2 = false;
            }
        }
        if (step == 4) {
            exitScreen();

            // Only menuType 4 resets the selection and fixedPointShift on exit.
            switch (menuType) {
                case 4:
                    selectedIndex2 = 0;
                    fixedPointShift = 0;
            }

        }
    }

    /**
     * With cinematicLooping off, ids are folded: below 2000 keep id % 1000, otherwise 213 + id %
     * 1000. For example 913 stays 913, 1711 becomes 711, 2050 becomes 263.
     */
    public static final String getLocalizedText(int id) {
        return Config.cinematicLooping ? getString(id) : getString((id < 2000 ? 0 : 213) + id % 1000);
    }

    /**
     * Multiplies by 16 (5 gives 80); inputs above 2^27 - 1 overflow int.
     */
    public static final int scaleUp(int value) {
        return value << 4;
    }

    /**
     * Only records the target and sets closing. While closing, menu dialogs skip their text and
     * the page viewer hides its arrows.
     */
    public static void setNextScreen(int screen) {
        nextScreen = screen;
        closing = true;
    }

}
