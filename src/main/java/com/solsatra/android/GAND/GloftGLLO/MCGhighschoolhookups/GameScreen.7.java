package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.render.GraphicsContext;
import java.lang.reflect.Array;

public final class GameScreen extends GameCanvas implements GameCallback {
    public static SpriteSheet[] sprites;
    public static Actor playerUnit;
    public static Actor lastSelected;
    public static int tickCounter;
    public static int flashTimer;
    static int[][] commandQueue;
    public static int cursorX;
    public static int gameMode;
    public static int fontStyle;
    public static String message;
    public static boolean cinematicRunning;
    public static int actionCount;
    public static boolean confirmPending;
    public static int bannerPhase;
    public static int bannerTimer;
    public static int blinkTimer;
    public static String label;
    public static int panelPos;
    public static int phaseTime;
    public static int panelSpeed;
    public static int panelTarget;
    public static int comboCount;
    public static int moves;
    public static int pickCount;
    public static int elapsedMs;
    public static int gaugeValue;
    public static int phase2;
    public static int scoreValue;
    public static int pickA;
    public static int pickB;
    public static int bannerX;
    public static int bannerStart;
    public static int barValue;
    public static int progressMax;
    public static int barX;
    public static int barScale;
    public static int pickType;
    public static boolean randomMode;
    public static int[][] cameraOffsets;
    public static int pickResult;
    public static int currentLevel;
    public static int levelIndex;
    public static int bonusCount;
    public static int listCount;
    public static int magicSeed;
    public static int choice;
    public static boolean exiting;
    public static boolean paused;
    public static boolean bonusShown;
    static int headerStyle;
    static int activeIndex;
    public static int resultTimer;
    public static boolean showBar;
    public static String caption;
    public static boolean hintDisabled;
    public static String footer;
    public static int barColor;
    public static boolean loading;
    private static byte[] walkMap;
    private static byte[] flagsB;
    private static byte[] flagsMap;
    private static byte[] collisionMap;
    public static String bannerText;
    public static int chapter;
    private static int[][] pickRanges;
    private static int[][] pickLimits;
    public static MediaLayerPlayer[] screens;
    static int[][] animations;
    public static int[][] deck;
    static Actor carLogic;
    public static byte[] decodedBytes;
    public static byte[] nibbleBuffer;
    public static int screenState;
    public static final int[] laneY;

    private static void updateGame() {
        boolean nowOn = false;
        if (tickCounter != 0) {
            if (tickCounter == 1) {
                barValue = fontStyle;
                progressMax = flashTimer;
            } else if (tickCounter == 2) {
                if (carLogic != null) {
                    // While inputMode is 2 or screenState is non-zero, an active panel is forced
                    // into its slide-out state.
                    if ((Actor.inputMode == 2 || screenState != 0) && actionCount != 0) {
                        actionCount = 1;
                    }
                    // playerUnit is cleared before the scan, so it stays null if no candidate
                    // qualifies. lastSelected keeps the previous selection so the scan can tell
                    // when it is unchanged.
                    lastSelected = playerUnit;
                    playerUnit = null;
                    // Candidates are tried in slot order, and the first one that qualifies ends
                    // the scan.
                    scan: for (int i = 0; i < 8; i++) {
                        if (carLogic.nearbyByType[i] != null) {
                            int actorType = Actor.typeForIndex(i);
                            Actor actor = carLogic.nearbyByType[i];
                            switch (actorType) {
                                case 4:
                                    {
                                        if (actionCount == 3 && playerUnit != null && playerUnit.type == 4
                                                || i < Actor.focusSlot && Actor.typeForIndex(Actor.focusSlot) != 56 && !Actor.canReach(carLogic, actor)) {
                                            break;
                                        }
                                        playerUnit = actor;
                                        // When the same actor is still selected, the popup
                                        // animation and text are not restarted every tick.
                                        if (lastSelected != null && lastSelected.id == playerUnit.id && actionCount == 2) {
                                            break scan;
                                        }
                                        screens[2].play(25, -1);
                                        screens[2].setOrigin(playerUnit.screenX, playerUnit.screenY - 62);
                                        int textId = playerUnit.characterId + 563;
                                        // The text id is characterId + 563. For characters 14 to
                                        // 33 with state[3] equal to 1, it uses the entry 36
                                        // further on. Character 20 gives 583, or 619 in that case.
                                        message = formatMessage(getString(playerUnit.characterId > 13 && playerUnit.characterId < 34 && playerUnit.state[3] == 1 ? textId + 36 : textId));
                                        sprites[2].showText(message);
                                        // updatePanel uses panelSpeed as the panel's open width:
                                        // the panel rests at 240 - panelSpeed.
                                        panelSpeed = SpriteSheet.currentTime() + 2;
                                        phaseTime = 0;
                                        if (actionCount == 1) {
                                            // The panel was already open or closing, so its
                                            // current width becomes panelTarget. State 2 then
                                            // resizes from that width to the new one instead of
                                            // sliding in again.
                                            panelTarget = 240 - panelPos;
                                            actionCount = 2;
                                        }
                                        if (actionCount == 0) {
                                            actionCount = 3;
                                            // From hidden, the panel starts at x = 240 and slides
                                            // left.
                                            panelTarget = panelSpeed;
                                            panelPos = 240;
                                        }
                                        break scan;
                                    }
                                case 16:
                                    if (i < Actor.focusSlot && Actor.typeForIndex(Actor.focusSlot) != 56 && !Actor.canReach(carLogic, actor)) {
                                        break;
                                    }
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 17:
                                    if (i < Actor.focusSlot && Actor.typeForIndex(Actor.focusSlot) != 56 && !Actor.canReach(carLogic, actor)) {
                                        break;
                                    }
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 22:
                                    {
                                        playerUnit = actor;
                                        if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                            break scan;
                                        }
                                        screens[3].play(43, -1);
                                        initSlots();
                                        int bit = 1;
                                        int slot = 0;
                                        // Bits 1 to 9 of state[1] are checked, and each set bit
                                        // fills the next free slot in order. For state[1] = 5
                                        // (binary 101), bits 1 and 3 fill slots 0 and 1. The bit
                                        // number is passed as the slot's id.
                                        while (bit < 10) {
                                            int nextSlot;
                                            if ((playerUnit.state[1] >> bit - 1 & 1) != 0) {
                                                int[] offset = getTargetOffset(playerUnit.worldX, playerUnit.worldY, bit);
                                                nextSlot = slot + 1;
                                                int slotX = playerUnit.screenX + offset[0];
                                                int slotY = playerUnit.screenY;
                                                initSlot(slot, slotX, offset[1] + slotY, bit, true);
                                            } else {
                                                nextSlot = slot;
                                            }
                                            bit++;
                                            slot = nextSlot;
                                        }
                                        break scan;
                                    }
                                case 26:
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break;
                                case 55:
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    screens[2].play(27, -1);
                                    if (actionCount == 2) {
                                        actionCount = 1;
                                    }
                                    break scan;
                                case 56:
                                    playerUnit = actor;
                                    if (lastSelected != null && lastSelected.id == playerUnit.id) {
                                        break scan;
                                    }
                                    initSlots();
                                    initSlot(0, playerUnit.screenX + (playerUnit.state[1] >> 1) + playerUnit.state[6], playerUnit.screenY + playerUnit.state[7], playerUnit.state[3], false);
                                    screens[3].play(43, -1);
                                    break scan;
                                default:
                                    break;
                            }
                        }
                    }
                }
                updatePanel();
                // Without a type 22 or 56 selection, every slot that is not already closed or
                // closing starts closing.
                if (playerUnit == null || playerUnit.type != 56 && playerUnit.type != 22) {
                    for (int i = 0; i < 8; i++) {
                        if (cameraOffsets[i][3] != 0 && cameraOffsets[i][3] != 1) {
                            cameraOffsets[i][3] = 1;
                        }
                    }
                }
                for (int i = 0; i < 8; i++) {
                    if (cameraOffsets[i][2] != -1) {
                        if (playerUnit != null) {
                            if (playerUnit.type == 56) {
                                // Slot positions are recomputed every frame, so the slots follow
                                // the selected unit as it moves.
                                cameraOffsets[i][0] = playerUnit.screenX + (playerUnit.state[1] >> 1) + (cameraOffsets[i][4] >> 1) + playerUnit.state[6];
                                cameraOffsets[i][1] = playerUnit.screenY + playerUnit.state[7];
                            } else if (playerUnit.type == 22) {
                                int[] offset = getTargetOffset(playerUnit.worldX, playerUnit.worldY, cameraOffsets[i][2]);
                                cameraOffsets[i][0] = playerUnit.screenX + offset[0] + (cameraOffsets[i][4] >> 1);
                                int[] cameraOffset = cameraOffsets[i];
                                int baseY = playerUnit.screenY;
                                cameraOffset[1] = offset[1] + baseY - 40;
                            }
                        }
                        // Slot states in column 3: 0 closed, 1 shrinking, 3 growing, 2 fully open.
                        // Column 5 is the current width and column 4 the full width.
                        if (cameraOffsets[i][3] == 0) {
                            resetSlot(i);
                        } else if (cameraOffsets[i][3] == 1) {
                            // frameTime * 350 >> 10 is about 0.34 px per ms: a 50 ms frame moves
                            // 17 px. A slot at 24 px or less counts as closed.
                            if (cameraOffsets[i][5] > 24) {
                                cameraOffsets[i][5] -= GameCanvas.frameTime * 350 >> 10;
                            } else {
                                cameraOffsets[i][3] = 0;
                            }
                        } else if (cameraOffsets[i][3] != 2 && cameraOffsets[i][3] == 3) {
                            screens[3].play(43, -1);
                            if (cameraOffsets[i][5] >= cameraOffsets[i][4]) {
                                cameraOffsets[i][5] = cameraOffsets[i][4];
                                cameraOffsets[i][3] = 2;
                            } else {
                                cameraOffsets[i][5] += GameCanvas.frameTime * 350 >> 10;
                            }
                        }
                    }
                }
                bannerTimer -= GameCanvas.frameTime;
                // Banner phases: 0 waits for bannerTimer, 3 plays the opening animation, 2 scrolls
                // the text, 1 plays the closing animation, and then the banner is turned off.
                if (bannerPhase == 0) {
                    if (bannerTimer <= 0 && activeIndex >= 0) {
                        bannerPhase = 3;
                        screens[20].play(63, 1);
                        if (!hintDisabled && headerStyle == 0) {
                            setVisible(21, false);
                        }
                        String text = formatLabel(formatMessage(getLocalizedText(commandQueue[activeIndex][0])));
                        sprites[2].showText(text);
                        bannerStart = SpriteSheet.currentTime();
                    }
                } else if (bannerPhase == 1 && screens[20].isFinished()) {
                    setBannerActive(false);
                } else if (bannerPhase == 2) {
                    // The banner closes once the scrolled text has moved far enough left, or when
                    // there is no active command.
                    if (activeIndex < 0 || bannerX + bannerStart < 120) {
                        bannerPhase = 1;
                        screens[20].play(61, 1);
                    }
                } else if (bannerPhase == 3 && screens[20].isFinished()) {
                    bannerPhase = 2;
                }
                if (bannerPhase != 0) {
                    // The text scrolls at about 88 px per second: a 40 ms frame moves 3 px.
                    bannerX -= GameCanvas.frameTime * 90 >> 10;
                    screens[20].advance(GameCanvas.frameTime);
                }
                if (playerUnit != null) {
                    screens[2].advance(GameCanvas.frameTime);
                }
                if (actionCount != 0) {
                    screens[3].advance(GameCanvas.frameTime);
                }
                int base;
                if (Actor.thresholdIndex == 0) {
                    base = 0;
                } else {
                    base = Actor.levelThresholds[Actor.thresholdIndex - 1];
                }
                // The bar shows progress within the current level band. With thresholds 100 and
                // 250, thresholdIndex 1 and 180 points, this gives 80 of 150. thresholdIndex must
                // be a valid index into levelThresholds.
                barValue = Actor.points - base;
                progressMax = Actor.levelThresholds[Actor.thresholdIndex] - base;
                screens[10].advance(GameCanvas.frameTime);
                if (bannerText != null && !paused && !exiting) {
                    updateBanner();
                }
            } else if (tickCounter == 3) {
                updatePanel();
                if (playerUnit != null) {
                    screens[2].advance(GameCanvas.frameTime);
                }
                if (actionCount != 0) {
                    screens[3].advance(GameCanvas.frameTime);
                }
                int base;
                if (Actor.thresholdIndex == 0) {
                    base = 0;
                } else {
                    base = Actor.levelThresholds[Actor.thresholdIndex - 1];
                }
                barValue = Actor.points - base;
                progressMax = Actor.levelThresholds[Actor.thresholdIndex] - base;
                if (bannerText != null && !paused) {
                    updateBanner();
                }
            } else if (tickCounter == 4 || tickCounter == 5) {
                barValue = Actor.meterValue;
                progressMax = Actor.meterMax;
                if (showBar) {
                    screens[25].advance(GameCanvas.frameTime);
                }
                Actor.updateMeter();
            }
        }
        if (tickCounter != 0) {
            // toggle the blink flag: on for one second, then off for three to five seconds
            int delta = GameCanvas.frameTime;
            // One long frame is counted as at most 200 ms, so a stall cannot use up a whole blink
            // period at once.
            int clamped = delta > 200 ? 200 : delta;
            if ((blinkTimer -= clamped) < 0) {
                if (!cinematicRunning) {
                    nowOn = true;
                }
                cinematicRunning = nowOn;
                if (nowOn) {
                    blinkTimer = 1000;
                } else {
                    blinkTimer = GameCanvas.randomInt(3000, 5000);
                }
            }
        }
    }

    private static void drawGame() {
        if (tickCounter != 0 || loading) {
            if (tickCounter == 1) {
                drawColorBar();
            } else if (tickCounter == 2) {
                if (!paused) {
                    if (playerUnit != null) {
                        if (playerUnit.type == 4) {
                            // Units in sequence 63 or 64 get their popup drawn lower, at 35 px
                            // above instead of 62.
                            int offsetY = playerUnit.view.sequence == 63 || playerUnit.view.sequence == 64 ? 35 : 62;
                            screens[2].setOrigin(playerUnit.screenX, playerUnit.screenY - offsetY);
                            if (playerUnit.state[9] != 6) {
                                screens[2].paint();
                            }
                        } else if (playerUnit.type == 55) {
                            // Type 55 places its popup from world coordinates converted to pixels
                            // and shifted by the layer offset, not from screenX.
                            screens[2].setOrigin(GameCanvas.toPixelSize(playerUnit.worldX) - MediaLayerPlayer.getOffsetX() + (playerUnit.state[3] >> 1), GameCanvas.toPixelSize(playerUnit.worldY) - MediaLayerPlayer.getOffsetY() - 20);
                            screens[2].paint();
                        } else if (playerUnit.type == 16 || playerUnit.type == 17 || playerUnit.type == 26) {
                            screens[2].setOrigin(playerUnit.screenX, playerUnit.screenY - 20);
                            screens[2].paint();
                        }
                    }
                    if (actionCount != 0) {
                        sprites[9].draw(GameCanvas.graphics, 226, panelPos, 294, 0);
                        GameCanvas.graphics.setColor(0);
                        // The black 20 px bar with a white 18 px bar inside leaves a 1 px border.
                        // It runs from panelPos to the right edge at 240.
                        GameCanvas.fillRect(panelPos, 284, 240 - panelPos, 20);
                        GameCanvas.graphics.setColor(16777215);
                        GameCanvas.fillRect(panelPos, 285, 240 - panelPos, 18);
                        drawString(2, 0, message, panelPos, 294, 6);
                    }
                    if (screenState == 0) {
                        for (int i = 0; i < 8; i++) {
                            if (cameraOffsets[i][3] != 0) {
                                sprites[9].draw(GameCanvas.graphics, 226, cameraOffsets[i][0] - cameraOffsets[i][5], cameraOffsets[i][1], 0);
                                GameCanvas.graphics.setColor(0);
                                // A slot's box extends left from its x by the current width, and
                                // sprite 247 caps the right end.
                                GameCanvas.fillRect(cameraOffsets[i][0] - cameraOffsets[i][5], cameraOffsets[i][1] - 10, cameraOffsets[i][5], 20);
                                GameCanvas.graphics.setColor(16777215);
                                GameCanvas.fillRect(cameraOffsets[i][0] - cameraOffsets[i][5], cameraOffsets[i][1] - 9, cameraOffsets[i][5], 18);
                                sprites[9].draw(GameCanvas.graphics, 247, cameraOffsets[i][0], cameraOffsets[i][1], 0);
                            }
                            // Text appears only once a slot is fully open. The string id is the
                            // slot id + 1108.
                            if (cameraOffsets[i][3] == 2) {
                                drawString(2, 0, getString(cameraOffsets[i][2] + 1109 - 1), cameraOffsets[i][0] - 4, cameraOffsets[i][1], 10);
                            }
                        }
                    }
                    if (activeIndex >= 0 && bannerPhase != 0 && !hintDisabled && headerStyle == 0) {
                        if (bannerPhase != 0) {
                            screens[20].paint();
                        }
                        if (bannerPhase == 1 || bannerPhase == 3 || bannerPhase == 2) {
                            String text = formatMessage(getLocalizedText(commandQueue[activeIndex][0]));
                            // The same text is drawn twice, one pixel apart vertically, in styles
                            // 5 and 4.
                            drawString(2, 5, text, bannerX, 256, 6);
                            drawString(2, 4, text, bannerX, 255, 6);
                        }
                    }
                    if (bannerText != null) {
                        drawBanner();
                    }
                }
                int originX = screens[5].originX;
                int originY = screens[5].originY;
                screens[5].source.draw(GameCanvas.graphics, 96, originX, originY, 0);
                drawMenu(drawColorBar(), originY);
                Actor car = carLogic;
                if (Actor.selectedIndex >= 0) {
                    // Actor.selectedIndex serves as a countdown in milliseconds here. The label
                    // shows above the car until it goes negative.
                    Actor.selectedIndex -= GameCanvas.frameTime;
                    if (activeIndex >= 0) {
                        drawLabel(commandQueue[activeIndex][0] + 1, car.screenX, car.screenY - 70, false, false, 0, true);
                    }
                }
            } else if (tickCounter == 3) {
                int originX = screens[5].originX;
                int originY = screens[5].originY;
                screens[5].source.draw(GameCanvas.graphics, 96, originX, originY, 0);
                drawMenu(drawColorBar(), originY);
                if (bannerText != null && !paused) {
                    drawBanner();
                }
            } else if (tickCounter == 4 || tickCounter == 5) {
                int originX = screens[7].originX;
                int originY = screens[7].originY;
                // Fixed-point scaling: the marker's share of progressMax times barScale, converted
                // to pixels. A marker at half of progressMax lands at half of barScale.
                // progressMax must be non-zero.
                int scaledPx = GameCanvas.toPixelSize((Actor.meterMarker << Config.fixedShift) / progressMax * barScale);
                screens[7].source.draw(GameCanvas.graphics, 153, originX, originY, 0);
                screens[7].source.draw(GameCanvas.graphics, 154, originX, originY, 0);
                screens[7].source.draw(GameCanvas.graphics, 156, barX + scaledPx, originY, 0);
                drawColorBar();
                int scaledBar = GameCanvas.toPixelSize((barValue << Config.fixedShift) / progressMax * barScale);
                screens[7].source.draw(GameCanvas.graphics, 155, barX + scaledPx, originY, 0);
                if (showBar) {
                    GameCanvas.beginEffect(11);
                    GameCanvas.setEffect(11, 1, barColor);
                    screens[25].setOrigin(barX + scaledBar - 1, 29);
                    screens[25].paint();
                    GameCanvas.endEffect(11);
                }
                SpriteSheet sprite = screens[6].source;
                GraphicsContext gfx = GameCanvas.graphics;
                int x = barX + scaledBar;
                originY += 10;
                sprite.draw(gfx, 97, x, originY + 4, 0);
                drawAnimations();
                if (caption != null) {
                    drawString(1, 0, caption, 120, 13, 3);
                }
                if (resultTimer > 0) {
                    // Over 1500 ms the result text fades from alpha 255 to 0 and moves down from y
                    // 40 to y 95. At 750 ms it has alpha 127 and y 68. The timer counts down here,
                    // once per draw.
                    int alpha = resultTimer * 255 / 1500;
                    GameCanvas.beginEffect(10);
                    GameCanvas.setEffect(10, 1, alpha);
                    int textY = 95 - resultTimer * 55 / 1500;
                    drawString(3, 0, footer, 120, textY, 17);
                    GameCanvas.clearEffect();
                    resultTimer -= GameCanvas.frameTime;
                }
            }
        }
    }

    /**
     * Panel states in actionCount: 0 hidden, 3 sliding in, 2 open (may resize), 1 sliding out. The
     * panel is open when panelPos equals 240 - panelSpeed and hidden at 240.
     */
    private static void updatePanel() {
        if (actionCount == 0) {
            message = null;
        } else if (actionCount == 1) {
            phaseTime += GameCanvas.frameTime;
            panelPos += GameCanvas.toPixelSize((phaseTime << Config.fixedShift) / 400 * panelSpeed);
            if (phaseTime > 400 || panelPos > 240) {
                panelPos = 240;
                actionCount = 0;
            }
        } else if (actionCount == 2) {
            if (playerUnit == null) {
                actionCount = 1;
                phaseTime = 0;
            }
            if (panelSpeed == panelTarget && panelPos != 240 - panelSpeed) {
                panelTarget = 240 - panelSpeed;
            } else if (panelSpeed != panelTarget) {
                // Resizing runs over 100 ms. The step grows with the gap between panelSpeed and
                // panelTarget. Finishing snaps the panel to its rest position and sets the target
                // to panelSpeed, which marks the resize as done.
                int t = ((phaseTime += GameCanvas.frameTime) << Config.fixedShift) / 100;
                int step = GameCanvas.toPixelSize((panelSpeed - panelTarget < 0 ? -(panelSpeed - panelTarget) : panelSpeed - panelTarget) * t);
                if (panelPos > 240 - panelSpeed) {
                    panelPos -= step;
                    if (phaseTime > 100 || panelPos < 240 - panelSpeed) {
                        panelPos = 240 - panelSpeed;
                        panelTarget = panelSpeed;
                    }
                } else if (panelPos < 240 - panelSpeed) {
                    panelPos = step + panelPos;
                    if (phaseTime > 100 || panelPos > 240 - panelSpeed) {
                        panelPos = 240 - panelSpeed;
                        panelTarget = panelSpeed;
                    }
                }
            } else if (playerUnit == null || playerUnit.type != 4) {
                actionCount = 1;
                phaseTime = 0;
            }
        } else if (actionCount == 3) {
            phaseTime += GameCanvas.frameTime;
            panelPos -= GameCanvas.toPixelSize((phaseTime << Config.fixedShift) / 400 * panelSpeed);
            if (phaseTime > 400 || panelPos < 240 - panelSpeed) {
                panelPos = 240 - panelSpeed;
                actionCount = 2;
            }
        }
    }

    /**
     * The 8 by 6 slot table is created on first use and reused after that. Every call resets all 8
     * slots.
     */
    private static void initSlots() {
        if (cameraOffsets == null) {
            int[] dims = {8, 6};
            cameraOffsets = (int[][]) Array.newInstance(int.class, dims);
        }
        for (int i = 0; i < 8; i++) {
            resetSlot(i);
        }
    }

    private static void buildCollisionMap() {
        int cols = MediaLayerPlayer.getTileCols();
        int rows = MediaLayerPlayer.getTileRows();
        // Cells are indexed row-major as j * cols + i: with 20 columns, tile (3, 2) is index 43.
        // The arrays have one spare row and column beyond that.
        GameScreen.walkMap = new byte[(rows + 1) * (cols + 1)];
        flagsMap = new byte[(rows + 1) * (cols + 1)];
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                int tileId = MediaLayerPlayer.sampleAt(0, i, j);
                byte[] walk;
                int idx;
                byte value;
                if (tileId >= 255) {
                    walk = GameScreen.walkMap;
                    idx = j * cols + i;
                    value = 0;
                } else {
                    walk = GameScreen.walkMap;
                    idx = j * cols + i;
                    value = tileId >= 65535 ? (byte) 0 : mapTypeCode(decodedBytes[tileId]);
                }
                walk[idx] = value;
                // The second layer is read only when laneY for the chapter is 2. Kind 9 sets both
                // bit 1 in walkMap and bit 8 in flagsMap.
                if (laneY[chapter] == 2) {
                    int flagId = MediaLayerPlayer.sampleAt(1, i, j);
                    if (flagId < 255) {
                        if (flagId >= 65535) {
                            GameScreen.walkMap[j * cols + i] = 0;
                            flagsMap[j * cols + i] = 0;
                        } else {
                            byte kind = mapTypeCode(nibbleBuffer[flagId]);
                            if (kind == 1 || kind == 9) {
                                GameScreen.walkMap[j * cols + i] |= 1;
                            }
                            if (kind == 8 || kind == 9) {
                                flagsMap[j * cols + i] |= 8;
                            }
                        }
                    }
                }
            }
        }
        collisionMap = GameScreen.walkMap;
        flagsB = flagsMap;
    }

    private static void drawAnimations() {
        for (int i = 0; i < 50; i++) {
            int[] anim = animations[i];
            if (anim[9] > 0) {
                // Slot fields: column 9 above zero marks the slot active, 0 is the sheet, 1 the
                // animation, 2 a frame counter wrapped by the frame count, and 3 and 4 the
                // position before pixel conversion.
                sprites[anim[0]].drawFrame(GameCanvas.graphics, anim[1], anim[2] % sprites[anim[0]].getFrameCount(anim[1]), GameCanvas.toPixelSize(anim[3]), GameCanvas.toPixelSize(anim[4]));
                if (!GameCanvas.globalPause && !paused) {
                    // Frames advance once per draw call rather than by elapsed time, and they stop
                    // while either pause flag is set.
                    anim[2]++;
                }
            }
        }
    }

    private static void initLevel() {
        setTickState(6, true);
        bonusShown = false;
        screens[31] = new MediaLayerPlayer(sprites[32], 0, 0);
        screens[31].play(0, -1);
        if (deck == null) {
            int[] dims = {10, 8};
            deck = (int[][]) Array.newInstance(int.class, dims);
        }
        int pickIndex = 0;
        int usedMask = 0;
        // This builds 10 question rows of 8 ints each. Column 0 is operand A, 1 the type or pick,
        // 2 operand B, 3 the answer, and 4 to 7 the four choices.
        for (int slot = 0; slot < 10; slot++) {
            if (randomMode) {
                pickIndex = GameCanvas.randomInt(0, 10);
                // Each pickIndex is used at most once, tracked as one bit of usedMask. A repeat
                // draw steps slot back and retries, so the loop can take more than 10 passes.
                if ((1 << pickIndex & usedMask) != 0) {
                    slot--;
                    continue;
                }
                usedMask |= 1 << pickIndex;
                pickType = pickIndex;
                GameScreen.pickResult = pickIndex * 5 + 1296;
                deck[slot][1] = pickType;
                deck[slot][3] = GameScreen.pickResult;
            } else {
                pickType = GameCanvas.randomInt(0, 4);
                // Two rows in a row never have the same operation type.
                if (slot > 0 && pickType == deck[slot - 1][1]) {
                    slot--;
                    continue;
                }
                GameScreen.pickA = GameCanvas.randomInt(0, pickRanges[pickType][1] - pickRanges[pickType][0]) + pickRanges[pickType][0];
                pickB = -1;
                if (pickType == 0) {
                    // b is bounded by pickLimits[0][1] - pickA, so the sum pickA + b stays within
                    // that limit.
                    pickB = GameCanvas.randomInt(0, pickLimits[pickType][1] - GameScreen.pickA - pickLimits[pickType][0]) + pickLimits[pickType][0];
                    GameScreen.pickResult = GameScreen.pickA + pickB;
                    if (GameCanvas.randomInt(0, 2) == 0) {
                        int swap = GameScreen.pickA;
                        GameScreen.pickA = pickB;
                        pickB = swap;
                    }
                } else if (pickType == 1) {
                    // b is drawn no larger than pickA, so the difference is not negative as long
                    // as pickLimits[1][0] is not above pickA.
                    pickB = GameCanvas.randomInt(0, GameScreen.pickA - pickLimits[pickType][0]) + pickLimits[pickType][0];
                    GameScreen.pickResult = GameScreen.pickA - pickB;
                } else if (pickType == 2) {
                    // Dividing the limit by pickA bounds b, so the product stays within
                    // pickLimits[2][1]. This needs pickA to be non-zero.
                    pickB = GameCanvas.randomInt(0, pickLimits[pickType][1] / GameScreen.pickA - pickLimits[pickType][0]) + pickLimits[pickType][0];
                    GameScreen.pickResult = GameScreen.pickA * pickB;
                    if (GameCanvas.randomInt(0, 2) == 0) {
                        int swap = GameScreen.pickA;
                        GameScreen.pickA = pickB;
                        pickB = swap;
                    }
                } else if (pickType == 3) {
                    int[] divisors = SpriteSheet.newBuffer((int[]) null);
                    listCount = 0;
                    // Only exact divisors of pickA are collected, so the division has no
                    // remainder. For pickA 12 the list is 1, 2, 3, 4, 6, 12. The list is never
                    // empty because 1 always divides. pickA must be at least 1 and fit the buffer.
                    for (int divisor = 1; divisor <= GameScreen.pickA; divisor++) {
                        if (GameScreen.pickA % divisor == 0) {
                            divisors[listCount++] = divisor;
                        }
                    }
                    pickB = divisors[GameCanvas.randomInt(0, listCount)];
                    GameScreen.pickResult = GameScreen.pickA / pickB;
                }
                deck[slot][0] = GameScreen.pickA;
                deck[slot][1] = pickType;
                deck[slot][2] = pickB;
                deck[slot][3] = GameScreen.pickResult;
            }
            // If two rows in a row have the same answer, the row is rebuilt by stepping slot back.
            // The loop's slot++ then redoes the same row.
            if (slot > 0 && deck[slot][3] == deck[slot - 1][3]) {
                slot--;
            } else {
                // put the answer into a random choice slot; the other choice slots get distinct decoys
                deck[slot][4] = 0;
                deck[slot][5] = 0;
                deck[slot][6] = 0;
                deck[slot][7] = 0;
                int value = GameScreen.pickResult;
                // The high bit on column 3 marks the row as built. The correct choice keeps its
                // value in the low bits plus bit 27 (0x8000000), so only the answer carries that
                // flag.
                deck[slot][3] |= 0x80000000;
                int tag = GameCanvas.randomInt(4, 8);
                deck[slot][tag] = 0x8000000 | value;
                int sub = 4;
                while (sub < 8) {
                    if (sub == tag) {
                        sub++;
                        continue;
                    }
                    if (randomMode) {
                        // In random mode the choices are ids next to the answer: pickIndex 3 gives
                        // the answer 1311 and decoys from 1312 upward.
                        deck[slot][sub] = pickIndex * 5 + 1297 + GameCanvas.randomInt(0, 3);
                    } else {
                        // A decoy keeps the answer's tens and gets a random units digit. For an
                        // answer of 47 that gives 41 to 49, so it looks close to the answer.
                        deck[slot][sub] = value / 10 * 10 + GameCanvas.randomInt(1, 10);
                    }
                    // Values are compared under the 0xfffff mask, so the flagged answer counts by
                    // its value. A decoy that matches the answer or another filled column is
                    // redrawn in the same column; the loop ends only when enough distinct values
                    // exist.
                    if (deck[slot][sub] == (deck[slot][4] & 0xfffff) && sub != 4 || deck[slot][sub] == (deck[slot][5] & 0xfffff) && sub != 5
                            || deck[slot][sub] == (deck[slot][6] & 0xfffff) && sub != 6
                            || deck[slot][sub] == (deck[slot][7] & 0xfffff) && sub != 7) {
                        continue;
                    }
                    sub++;
                }
            }
        }
        // The per-level counters are reset only after the deck is built. pickResult is cleared
        // because the loop above used it as scratch.
        moves = 0;
        currentLevel = 0;
        GameScreen.pickResult = 0;
        levelIndex = 0;
        bonusCount = 0;
        pickCount = 0;
        elapsedMs = 0;
        gaugeValue = 0;
        phase2 = 0;
        scoreValue = 0;
        choice = -1;
        magicSeed = 1481;
        label = "";
        confirmPending = false;
        comboCount = 0;
    }
}
