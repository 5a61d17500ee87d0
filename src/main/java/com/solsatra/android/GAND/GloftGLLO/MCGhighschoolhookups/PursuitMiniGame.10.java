package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.Graphics;

public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
    public static Actor activeLogic;
    public static SpriteSheet[] sprites;
    static Actor opponentObj;
    static MediaLayerPlayer animator;
    public static int animFrame;
    public static int fontStyle;
    public static int animFrame3;
    public static int fadeTimer;
    public static boolean confirmPending;
    public static boolean bonusActive;
    public static int comboCount;
    public static int moves;
    public static int elapsedMs;
    public static int gaugeValue;
    public static boolean dragging;
    public static boolean alive;
    public static int scoreValue;
    public static boolean canRetry;
    public static int phase3;
    public static int bestTimeMs;
    public static int comboCount2;
    public static int levelNo;
    public static int spawnTimerB;
    public static int cooldown;
    static boolean roundActive;
    static boolean introPlaying;
    public static boolean bonusRound;
    public static int pickResult;
    public static int currentLevel;
    public static int levelIndex;
    public static int bonusCount;
    public static int magicSeed;
    public static int choice;
    static int phase4;
    public static int[] cursorPos;
    static int fadeAmount;
    static int cursorX2;
    static int cursorY2;
    static int labelX;
    static int streakCount;
    static int hitCount;
    static int bestStreak;
    static int cursorWorldY;
    static int dragX;
    static int dragY;
    static int spawnWait;
    public static String rankText;
    public static int stageState;
    public static int stageScroll;
    public static int nextState;
    public static int fillColor;
    static int earnedMs;
    static int introTimer;
    static int introStep;
    public static boolean paused;
    public static int menuMode2;
    public static boolean bonusShown;
    public static boolean bonusUnlocked;
    public static int currencyMode;
    public static int delayTicks;
    public static boolean flagC;
    public static boolean endingDone;
    public static short[] fontWidths;
    public static int[] activeSlots;
    public static int pendingAnim;
    public static int frameDelay;
    public static int finalStage;
    public static int slotFrame;
    public static int actionCount2;
    public static boolean loading;
    public static int fadeLevel;
    public static int labelOffset;
    public static int streamPosition;
    public static String drawText;
    public static boolean cheatFlag;
    public static boolean blackFade;
    public static int z;
    /**
     * One row per intro step, indexed by introStep, so introStep must stay in 0 to 6. Columns 0, 1
     * and 4 are passed to drawEntry as ints, and columns 2 and 3 as flags where 1 means true.
     */
    private static int[][] stageConfig = {
        {120, 200, 0, 0, -1},
        {120, 205, 1, 0, 120},
        {150, 105, 1, 1, 150},
        {90, 115, 1, 1, 90},
        {120, 200, 0, 0, -1},
        {29, 210, 1, 0, 20},
        {120, 200, 0, 0, -1}
    };
    public static MediaLayerPlayer[] screens;
    public static int cellCount;
    static Actor carLogic;
    public static boolean showDrag;
    public static int screenState;
    public static int whiteFlash;
    public static boolean flashToggle;

    // Draws the current screen, then the fades and flashes over it.
    // Digit sprites: frame 92 is a zero, digits 1 to 9 use frames 83 to 91.
    private static void paintScreen() {
        int frame;
        // While delayTicks is positive the whole frame is skipped, overlays included, and one tick
        // is used up per call.
        if (delayTicks > 0) {
            delayTicks--;
        } else {
            // Every screen below starts from the full 240x320 clip.
            MiniGameBase.setClip(0, 0, 240, 320);
            switch (screenState) {
                case 0:
                    Actor.tickAllLayers();
                    if (!paused) {
                        // Pausing stops both the update and the timer. flagC stops only the
                        // update.
                        if (!flagC) {
                            PursuitMiniGame.updateAndDraw();
                        }
                        if (Actor.audioEnabled || Actor.debugLogging) {
                            Actor.tickTimer();
                        }
                    }
                    if (bonusUnlocked) {
                        // Whole seconds of actionCount2 after the first 1000 ms, never below 0.
                        // For example, 75500 gives 74 s, shown as minutes 0 and 1 and seconds 1
                        // and 4. Frame 93 is the separator. Each part has exactly two digit slots.
                        int i3 = Math.max(0, (actionCount2 - 1000) / 1000);
                        int i4 = i3 / 60;
                        int i5 = i3 % 60;
                        int i6 = i4 / 10;
                        int i7 = i4 % 10;
                        int i8 = i5 / 10;
                        int i9 = i5 % 10;
                        screens[23].setOrigin(200, 50);
                        screens[23].paint();
                        SpriteSheet spriteSheet = sprites[9];
                        Graphics graphics = MiniGameBase.graphics;
                        if (i6 == 0) {
                            frame = 92;
                        } else {
                            frame = i6 + 83 - 1;
                        }
                        spriteSheet.drawFrame(graphics, frame, 200, 50, 0);
                        sprites[9].drawFrame(MiniGameBase.graphics, i7 == 0 ? 92 : i7 + 83 - 1, 207, 50, 0);
                        sprites[9].drawFrame(MiniGameBase.graphics, 93, 214, 52, 0);
                        sprites[9].drawFrame(MiniGameBase.graphics, i8 == 0 ? 92 : i8 + 83 - 1, 218, 50, 0);
                        sprites[9].drawFrame(MiniGameBase.graphics, i9 == 0 ? 92 : i9 + 83 - 1, 225, 50, 0);
                    }
                    if (cheatFlag) {
                        if (activeSlots != null) {
                            sprites[18].drawFrame(MiniGameBase.graphics, slotFrame, 0, 0, 0);
                            sprites[18].drawFrame(MiniGameBase.graphics, 3, labelOffset + 25, 74, 0);
                            break;
                        }
                    }
                    break;
                case 1:
                    Actor.tickAllLayers();
                    if (menuMode2 != 2) {
                        PursuitMiniGame.updateAndDraw();
                    }
                    // States 1 and 2 read activeLogic directly, so it must be set before either is
                    // shown.
                    PursuitMiniGame.drawPanel(PursuitMiniGame.activeLogic.cycleCount, PursuitMiniGame.activeLogic.itemCount, PursuitMiniGame.activeLogic.pendingValue, PursuitMiniGame.activeLogic.type, PursuitMiniGame.activeLogic.getFacingValue());
                    break;
                case 2:
                    Actor.tickAllLayers();
                    if (loading) {
                        PursuitMiniGame.drawPanel(PursuitMiniGame.activeLogic.cycleCount, PursuitMiniGame.activeLogic.itemCount, PursuitMiniGame.activeLogic.pendingValue, PursuitMiniGame.activeLogic.type, PursuitMiniGame.activeLogic.getFacingValue());
                        break;
                    }
                    break;
                case 3:
                    Actor.tickAllLayers();
                    break;
                case 5:
                    Actor.tickAllLayers();
                    MiniGameBase.setClip(0, 0, 240, 320);
                    Actor.spriteTypes[2].setFrame(2);
                    Actor.spriteTypes[2].drawFrame(MiniGameBase.graphics, 0, 120, 120, 0);
                    break;
                case 6:
                    Actor.tickAllLayers();
                    break;
                case 7:
                    Actor.tickAllLayers();
                    MiniGameBase.setFillColor(-2144325584);
                    MiniGameBase.fillRect(MiniGameBase.graphics, 0, 0, 240, 320);
                    drawMenu();
                    break;
                case 8:
                    Actor.tickAllLayers();
                    // The first argument is -1 once the score has reached bannerPhase, and 960
                    // before that.
                    drawMessageBox(Actor.score >= Actor.bannerPhase ? -1 : 960, 1);
                    break;
                case 9:
                    // Sequences 0 and 2 tick the layers before painting. Sequence 1 draws the
                    // result card without ticking them.
                    if (screens[18].sequence == 0) {
                        Actor.tickAllLayers();
                        screens[18].paint();
                        MiniGameBase.flush();
                        break;
                    } else {
                        if (screens[18].sequence == 1) {
                            screens[18].paint();
                            screens[19].source.setFrame(carLogic.state[1]);
                            screens[19].setOrigin(120, 190);
                            screens[19].paint();
                            drawString(3, 1, localizeText(getString(170)), 120, 90, 3);
                            sprites[3].setText(localizeText(getString(170)));
                            // Half the width reported after setText, plus 12, puts the two
                            // frame-74 sprites symmetrically on either side of the title centred
                            // at x = 120. A width of 100 gives i13 = 62, so they land at 58 and
                            // 182.
                            int i13 = (SpriteSheet.getWidth() >> 1) + 12;
                            sprites[9].drawFrame(MiniGameBase.graphics, 74, 120 - i13, 90, 0);
                            sprites[9].drawFrame(MiniGameBase.graphics, 74, i13 + 120, 90, 0);
                            sprites[9].drawFrame(MiniGameBase.graphics, 55, 120, 166, 0);
                            sprites[9].drawFrame(MiniGameBase.graphics, 55, 120, 146, 3);
                            drawString(2, 4, new StringBuffer().append(getString(169)).append(" ").append(Actor.groupAction + 1).toString(), 120, 220, 3);
                            drawString(2, 4, formatMessage(getString(Actor.groupAction + 1684)), 120, sprites[2].getHeight() + 220 + sprites[2].getOffsetY(), 3);
                            // frameDelay is clamped to 2000 on the first frame it passes that
                            // value. The prompt only blinks after that.
                            if (frameDelay > 2000) {
                                frameDelay = 2000;
                                // Bit 8 of the clock flips every 256 ms, so the prompt shows for
                                // 256 ms and hides for 256 ms.
                                if ((System.currentTimeMillis() & 256) != 0) {
                                    drawString(3, 0, localizeText(getString(38)), 120, 320, 33);
                                }
                            }
                        } else if (screens[18].sequence == 2) {
                            Actor.tickAllLayers();
                            screens[18].paint();
                            MiniGameBase.flush();
                        }
                        break;
                    }
                case 20:
                case 26:
                    sprites[32].drawFrame(MiniGameBase.graphics, 11, 0, 0, 0);
                    sprites[32].drawFrame(MiniGameBase.graphics, 12, 0, 0, 0);
                    sprites[32].drawFrame(MiniGameBase.graphics, 13, 0, 0, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, 150, 120, 160, 0);
                    sprites[32].drawFrame(MiniGameBase.graphics, 9, 18, 41, 0);
                    // Time left in whole seconds, counting down from 60 and stored back in ms.
                    // With elapsedMs = 12345: 60 - 12 = 48, so i14 = 48000 and the text reads
                    // "0:48". With 55000 it reads "0:05". i14 is reused for the bonus below.
                    int i14 = (60 - elapsedMs / 1000) * 1000;
                    int i15 = i14 / 60000;
                    int i16 = (i14 - (i15 * 60000)) / 1000;
                    drawString(3, 0, i16 < 10 ? new String(new StringBuffer().append(i15).append(":0").append(i16).toString()) : new String(new StringBuffer().append(i15).append(":").append(i16).toString()), 26, 42, 3);
                    drawString(3, 0, getString(178), 216, 51, 10);
                    // Layer 10 fades in only while gaugeValue is below 500, in proportion to
                    // gaugeValue / 500. From 500 up, no layer is begun.
                    if (gaugeValue < 500) {
                        int alpha = MiniGameBase.toAlpha(MiniGameBase.ratio(gaugeValue, 500) * 255);
                        MiniGameBase.beginLayer(10);
                        MiniGameBase.setLayerAlpha(10, 1, alpha);
                    }
                    if (moves != 0) {
                        if (moves == 1) {
                            if (magicSeed <= 1485 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                drawString(3, 0, localizeText(getString(38)), 120, 282, 3);
                            }
                            MiniGameBase.flush();
                            drawLabel(magicSeed, 180, 65, false, true, 120, true);
                        } else if (moves == 2) {
                            int pickedValue = getSelectedValue();
                            if (choice >= 0) {
                                MiniGameBase.flush();
                            }
                            sprites[32].drawFrame(MiniGameBase.graphics, 5, 94, 269, 0);
                            drawString(2, choice == 0 ? 3 : 0, getString(177), 94, 253, 6);
                            drawString(2, choice == 1 ? 3 : 0, getString(176), 94, 269, 6);
                            drawString(2, choice == 2 ? 3 : 0, getString(175), 94, 285, 6);
                            if (choice == 0) {
                                sprites[32].drawFrame(MiniGameBase.graphics, 16, 65, 250, 0);
                                sprites[32].drawFrame(MiniGameBase.graphics, 17, 65, 288, 0);
                            } else if (choice == 1) {
                                sprites[32].drawFrame(MiniGameBase.graphics, 6, 65, 269, 0);
                            } else if (choice == 2) {
                                sprites[32].drawFrame(MiniGameBase.graphics, 14, 48, 269, 0);
                                sprites[32].drawFrame(MiniGameBase.graphics, 15, 82, 269, 0);
                            }
                            MiniGameBase.flush();
                            // Gives a window from 10 s left down to 7 s left on the countdown
                            // above.
                            if (elapsedMs >= 50000 && elapsedMs <= 53000) {
                                drawLabel(magicSeed, 180, 65, false, true, 120, true);
                            }
                            // The value from getSelectedValue carries two positions. Its low 8
                            // bits are used as y here, and bits 8 and up as y for frame 76 in the
                            // moves == 4 branch. For example, 0x5A78 gives 120 here and 90 there.
                            screens[31].setOrigin(130, pickedValue & 255);
                            screens[31].paint();
                            if (currentLevel > 0) {
                                sprites[32].drawFrame(MiniGameBase.graphics, 7, 23, 235, 0);
                            }
                            sprites[32].drawFrame(MiniGameBase.graphics, 8, 216, 235, 0);
                        } else if (moves == 3) {
                            drawString(3, pickResult == 0 ? 1 : 0, localizeText(getString(174)), 120, 143, 3);
                            drawString(3, pickResult == 1 ? 1 : 0, localizeText(getString(173)), 120, 163, 3);
                            MiniGameBase.flush();
                            if (elapsedMs >= 50000 && elapsedMs <= 53000) {
                                drawLabel(magicSeed, 180, 65, false, true, 120, true);
                            }
                            sprites[32].drawFrame(MiniGameBase.graphics, 7, 23, 235, 0);
                        } else if (moves == 4) {
                            // A negative currentLevel never calls getSelectedValue and uses 0
                            // instead.
                            int pickedValue2 = currentLevel >= 0 ? getSelectedValue() : 0;
                            int frame2 = 4;
                            // Footer frame 0 applies only while the gauge is below 500 and
                            // currentLevel is 0 or less. Otherwise 5 or 2 while a confirm is
                            // pending, and 4 by default.
                            if (gaugeValue < 500 && currentLevel <= 0) {
                                frame2 = 0;
                            } else if (confirmPending && bonusActive) {
                                frame2 = 5;
                            } else if (confirmPending && !bonusActive) {
                                frame2 = 2;
                            }
                            // The footer is drawn before the flush and label when currentLevel is
                            // 0, and after them (on top) when currentLevel is above 0. A negative
                            // currentLevel gets no footer. An animFrame2 value other than 0 or 1
                            // also draws none.
                            if (Actor.animFrame2 == 0 && currentLevel == 0) {
                                Actor.spritePalettes[7].drawFrame(MiniGameBase.graphics, frame2, 0, 320, 0);
                            } else if (Actor.animFrame2 == 1 && currentLevel == 0) {
                                Actor.spritePalettes[0].drawFrame(MiniGameBase.graphics, frame2, 0, 320, 1);
                            }
                            MiniGameBase.flush();
                            if (currentLevel == -1) {
                                drawLabel(1489, 180, 65, false, true, 120, true);
                            } else if (confirmPending) {
                                sprites[9].drawFrame(MiniGameBase.graphics, bonusActive ? 151 : 152, 52, 95, 0);
                                if (!bonusActive) {
                                    sprites[9].drawFrame(MiniGameBase.graphics, 76, 130, pickedValue2 >> 8, 0);
                                }
                            }
                            if (Actor.animFrame2 == 0 && currentLevel > 0) {
                                Actor.spritePalettes[7].drawFrame(MiniGameBase.graphics, frame2, 0, 320, 0);
                            } else if (Actor.animFrame2 == 1 && currentLevel > 0) {
                                Actor.spritePalettes[0].drawFrame(MiniGameBase.graphics, frame2, 0, 320, 1);
                            }
                        } else if (moves == 5) {
                            // scoreValue works as a reveal clock for this screen. The grade
                            // appears at 750 and the reward lines at 1650, 2150 and 2650. The
                            // blinking prompt starts at 3850. Layer 11's alpha ramps between 750
                            // and 1150.
                            if (scoreValue >= 750 && scoreValue <= 1150) {
                                int alpha2 = MiniGameBase.toAlpha(MiniGameBase.ratio(1150 - scoreValue, 400) * 300);
                                MiniGameBase.beginLayer(11);
                                MiniGameBase.setLayerAlpha(11, 1, alpha2 + 100);
                            }
                            int ratio = MiniGameBase.ratio(bonusCount, 10) * 100;
                            // grade picks the letter frame at 195,119. frame picks the matching
                            // footer frame for each grade: 5, 1, 0, 2, 3.
                            int grade;
                            // The ratio is in the same fixed-point scale as the shifted
                            // thresholds. With bonusCount out of 10: 9 or 10 gives grade 0, 8
                            // gives 1, 7 gives 2, 6 gives 3, and anything lower gives 4. Each
                            // threshold sits one below the round figure, so a truncated 8/10 that
                            // comes out just under 80 still counts as 8.
                            if (ratio > 89 << FixedMath.fixedPointShift) {
                                grade = 0;
                                frame = 5;
                            } else if (ratio > 79 << FixedMath.fixedPointShift) {
                                grade = 1;
                                frame = 1;
                            } else if (ratio > 69 << FixedMath.fixedPointShift) {
                                grade = 2;
                                frame = 0;
                            } else if (ratio > 59 << FixedMath.fixedPointShift) {
                                grade = 3;
                                frame = 2;
                            } else {
                                grade = 4;
                                frame = 3;
                            }
                            if (scoreValue >= 750) {
                                sprites[32].drawFrame(MiniGameBase.graphics, grade, 195, 119, 0);
                                // bonusShown limits the tick-state change to the first frame the
                                // grade is visible. Grades 0 and 1 use state 9, grades 2 to 4 use
                                // state 7.
                                if (!bonusShown) {
                                    bonusShown = true;
                                    if (grade > 1) {
                                        setTickState(7, false);
                                    } else {
                                        setTickState(9, false);
                                    }
                                }
                            }
                            MiniGameBase.endLayer(11);
                            drawString(3, 0, localizeText(getString(172)), 58, 87, 6);
                            rankText = new StringBuffer().append(levelIndex).append("/10").toString();
                            drawString(3, 0, rankText, 210, 87, 10);
                            MiniGameBase.flush();
                            if (scoreValue >= 750) {
                                drawString(3, 0, localizeText(getString(1718)), 58, 119, 6);
                            }
                            if (scoreValue >= 1650) {
                                drawString(3, 0, localizeText(getString(181)), 58, 151, 6);
                                drawString(3, 0, MiniGameBase.formatCurrency(levelIndex * 1000, currencyMode), 210, 151, 10);
                            }
                            // Evaluated left to right as (i14 / 10) * (levelIndex * 10) / 100.
                            // With 30 s left (i14 = 30000) and levelIndex 7: 3000 * 70 / 100 =
                            // 2100. The total line then shows 7000 + 2100 = 9100.
                            int bonusValue = i14 / 10 * (levelIndex * 10) / 100;
                            if (scoreValue >= 2150) {
                                drawString(3, 0, localizeText(getString(1719)), 58, 183, 6);
                                drawString(3, 0, MiniGameBase.formatCurrency(bonusValue, currencyMode), 210, 183, 10);
                            }
                            if (scoreValue >= 2650) {
                                drawString(3, 0, localizeText(getString(1720)), 78, 215, 6);
                                String formatCurrency = MiniGameBase.formatCurrency((levelIndex * 1000) + bonusValue, currencyMode);
                                // Strings longer than 5 characters are drawn with x moved from 210
                                // to 217.
                                if (formatCurrency.length() > 5) {
                                    drawString(3, 0, formatCurrency, 217, 215, 10);
                                } else {
                                    drawString(3, 0, formatCurrency, 210, 215, 10);
                                }
                            }
                            if (Actor.animFrame2 == 0) {
                                Actor.spritePalettes[7].drawFrame(MiniGameBase.graphics, frame, 0, 320, 0);
                            } else if (Actor.animFrame2 == 1) {
                                Actor.spritePalettes[0].drawFrame(MiniGameBase.graphics, frame, 0, 320, 1);
                            }
                            if (scoreValue >= 3850 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                drawString(3, 0, localizeText(getString(38)), 120, 300, 3);
                            }
                        }
                    }
                    MiniGameBase.flush();
                    break;
                case 21:
                    renderStage();
                    break;
                case 22:
                    Actor.tickAllLayers();
                    switch (phase3) {
                        case 2:
                            finishTurn();
                            break;
                        case 3:
                            if (canRetry) {
                                handleRetry();
                            }
                            finishTurn();
                            break;
                        case 4:
                            // Records whether the opponent was already painted above. This local
                            // hides the static field z inside this case.
                            boolean z = false;
                            // The opponent is painted here, before the drag shadow and the car, in
                            // four cases. With comboCount2 0 or 99, whenever the car's worldY is
                            // greater. With 1 or 98, when the car's worldY is greater and alive is
                            // false. With 2, under the same condition. With 1, when alive is true
                            // and the car's worldY is smaller. Otherwise it is painted further
                            // down, so it is always painted exactly once unless comboCount2 is 2
                            // and alive is true.
                            if (((comboCount2 == 1 || comboCount2 == 98) && carLogic.worldY > opponentObj.worldY && !alive) || ((comboCount2 == 1 && carLogic.worldY < opponentObj.worldY && alive) || (((comboCount2 == 0 || comboCount2 == 99) && carLogic.worldY > opponentObj.worldY) || (comboCount2 == 2 && carLogic.worldY > opponentObj.worldY && !alive)))) {
                                opponentObj.view.setOrigin(opponentObj.screenX, opponentObj.screenY);
                                opponentObj.view.paint();
                                z = true;
                            } else if (comboCount2 == 2 && alive) {
                                lockTarget();
                            }
                            if (dragging) {
                                // Shadow alpha is 100 plus 70 for every 200 px that dragY lies
                                // below cursorWorldY. A gap of 100 px gives 135, and a drag above
                                // cursorWorldY gives less than 100.
                                int i19 = ((((dragY - cursorWorldY) * 70) / 200) + 100);
                                MiniGameBase.beginLayer(11);
                                MiniGameBase.setLayerAlpha(11, 1, i19);
                                sprites[10].drawFrameTransformed(MiniGameBase.graphics, 1, dragX, cursorWorldY, 0, 0, 0);
                                MiniGameBase.endLayer(11);
                                // Cycles frames 0, 1, 2, advancing one step every 4 animFrame
                                // counts. It holds frame 0 while paused.
                                carLogic.view.source.drawAt(MiniGameBase.graphics, 57, !paused ? (animFrame >> 2) % 3 : 0, dragX, dragY);
                            }
                            // When comboCount2 is 2 and alive is true, dropTarget pairs with the
                            // lockTarget call above instead of a second opponent paint.
                            if (comboCount2 == 2 && alive) {
                                dropTarget();
                            } else if (!z) {
                                opponentObj.view.setOrigin(opponentObj.screenX, opponentObj.screenY);
                                opponentObj.view.paint();
                            }
                            // The car is rendered here only when it lies lower on screen than the
                            // opponent, so it ends up drawn over the opponent.
                            if (carLogic.worldY > opponentObj.worldY) {
                                carLogic.render();
                            }
                            if (showDrag && carLogic.worldY > opponentObj.worldY) {
                                carLogic.view.source.drawQuad(Actor.tileBuffer, 175, dragX, dragY);
                                Actor.addSpriteRect(Actor.tileBuffer);
                                // Entries 0, 2 and 3 of the buffer filled by drawQuad are widened
                                // by 15 before actor 10012 renders with it.
                                Actor.tileBuffer[0] -= 15;
                                Actor.tileBuffer[2] += 15;
                                Actor.tileBuffer[3] += 15;
                                Actor.findActorById(10012).render();
                            }
                            finishTurn();
                            break;
                        case 5:
                            finishTurn();
                            break;
                        case 6:
                            sprites[9].drawFrame(MiniGameBase.graphics, 22, 120, 160, 0);
                            drawString(2, 0, new StringBuffer().append(getString(184)).append(" ").append(levelNo).append(" ").append(getString(185)).append(" 45").toString(), 120, 229, 17);
                            if (!paused) {
                                sprites[9].drawFrame(MiniGameBase.graphics, (System.currentTimeMillis() & 256) != 0 ? 40 : 41, 205, 280, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    Actor.sprites[8].drawFrame(MiniGameBase.graphics, 17, 200, 80, 0);
                    // Two digits for levelNo, so 7 shows as 0,7 and 23 as 2,3.
                    int i20 = levelNo / 10;
                    int i21 = levelNo % 10;
                    SpriteSheet spriteSheet2 = sprites[9];
                    Graphics graphics2 = MiniGameBase.graphics;
                    if (i20 == 0) {
                        frame = 92;
                    } else {
                        frame = i20 + 83 - 1;
                    }
                    spriteSheet2.drawFrame(graphics2, frame, 210, 84, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, i21 == 0 ? 92 : i21 + 83 - 1, 218, 84, 0);
                    int i22 = spawnTimerB / 10;
                    int i23 = spawnTimerB % 10;
                    // The tens digit of spawnTimerB is drawn only when it is non-zero, so 5 shows
                    // a single digit at x = 175.
                    if (i22 != 0) {
                        SpriteSheet spriteSheet3 = sprites[9];
                        Graphics graphics3 = MiniGameBase.graphics;
                        if (i22 == 0) {
                            frame = 92;
                        } else {
                            frame = i22 + 83 - 1;
                        }
                        spriteSheet3.drawFrame(graphics3, frame, 171, 84, 0);
                    }
                    sprites[9].drawFrame(MiniGameBase.graphics, i23 == 0 ? 92 : i23 + 83 - 1, 175, 84, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, 169, 182, 84, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, 83, 187, 84, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, 87, 192, 84, 0);
                    // Shown as m:ss with a single minute digit. For example, 125000 ms is 125 s,
                    // which reads 2:05.
                    int i24 = bestTimeMs / 1000;
                    int i25 = i24 / 60;
                    int i26 = (i24 % 60) / 10;
                    int i27 = i24 % 10;
                    SpriteSheet spriteSheet4 = sprites[9];
                    Graphics graphics4 = MiniGameBase.graphics;
                    if (i25 == 0) {
                        frame = 92;
                    } else {
                        frame = i25 + 83 - 1;
                    }
                    spriteSheet4.drawFrame(graphics4, frame, 186, 62, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, 93, 194, 63, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, i26 == 0 ? 92 : i26 + 83 - 1, 199, 62, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, i27 == 0 ? 92 : i27 + 83 - 1, 207, 62, 0);
                    if (cooldown > 0) {
                        drawAnimations();
                        break;
                    }
                    break;
                case 23:
                    Actor.tickAllLayers();
                    drawBackground();
                    Actor.tickLayer(4);
                    screens[34].paint();
                    drawGrid();
                    drawScene();
                    sprites[34].drawFrame(MiniGameBase.graphics, 38, 0, 230, 0);
                    // Whole seconds of spawnWait as two digits. For example, 17500 shows 1 and 7.
                    int i28 = spawnWait / 1000;
                    int i29 = i28 / 10;
                    int i30 = i28 % 10;
                    sprites[9].drawFrame(MiniGameBase.graphics, 93, 19, 238, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, i29 == 0 ? 92 : i29 + 83 - 1, 24, 237, 0);
                    sprites[9].drawFrame(MiniGameBase.graphics, i30 == 0 ? 92 : i30 + 83 - 1, 32, 237, 0);
                    if (!animator.isFinished()) {
                        animator.paint();
                    }
                    if (introPlaying) {
                        drawEntry(introStep + 961, stageConfig[introStep][0], stageConfig[introStep][1], stageConfig[introStep][2] == 1, stageConfig[introStep][3] == 1, stageConfig[introStep][4]);
                        if (introTimer > 1000 && (System.currentTimeMillis() & 256) != 0) {
                            // Steps 2 and 3 place their entry higher (y 105 and 115), so the
                            // prompt goes low at 210. The other steps sit near y 200, so it goes
                            // high at 65.
                            drawString(3, 0, localizeText(getString(38)), 120, (introStep == 2 || introStep == 3) ? 210 : 65, 3);
                        }
                    }
                    if (roundActive) {
                        // earnedMs as seconds with one decimal. For example, 12345 gives 12 and 3,
                        // shown as "12.3" for currencyMode 0, 7 or 8, and "12,3" for any other
                        // mode.
                        int i31 = earnedMs / 1000;
                        int i32 = (earnedMs % 1000) / 100;
                        switch (phase4) {
                            case 0:
                                // fadeAmount becomes the alpha byte over the same blue that phases
                                // 1 to 6 draw opaque (3430795 is 0x34598B). Only its low 8 bits
                                // survive the shift, so it must stay in 0 to 255.
                                MiniGameBase.setFillColor((fadeAmount << 24) | 0x34598b);
                                MiniGameBase.fillRect(MiniGameBase.graphics, 0, 0, 240, 320);
                                carLogic.view.setOrigin(carLogic.screenX, carLogic.screenY);
                                break;
                            case 1:
                                MiniGameBase.graphics.setColor(3430795);
                                MiniGameBase.drawFilledRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 2:
                                MiniGameBase.graphics.setColor(3430795);
                                MiniGameBase.drawFilledRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                // Only the newest line is drawn at labelX. Lines revealed in
                                // earlier phases stay fixed at x = 120.
                                drawString(3, 0, localizeText(getString(976)), labelX, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), labelX, 109, 3);
                                break;
                            case 3:
                                MiniGameBase.graphics.setColor(3430795);
                                MiniGameBase.drawFilledRect(0, 0, 240, 320);
                                drawString(3, 0, localizeText(getString(976)), 120, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), 120, 109, 3);
                                drawString(3, 0, localizeText(getString(977)), labelX, 140, 3);
                                drawString(3, 1, new StringBuffer().append(hitCount).toString(), labelX, 159, 3);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 4:
                                MiniGameBase.graphics.setColor(3430795);
                                MiniGameBase.drawFilledRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                drawString(3, 0, localizeText(getString(976)), 120, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), 120, 109, 3);
                                drawString(3, 0, localizeText(getString(977)), 120, 140, 3);
                                drawString(3, 1, new StringBuffer().append(hitCount).toString(), 120, 159, 3);
                                drawString(3, 0, localizeText(getString(978)), labelX, 190, 3);
                                drawString(3, 1, localizeText(new StringBuffer().append((currencyMode == 0 || currencyMode == 7 || currencyMode == 8) ? new StringBuffer().append(i31).append(".").append(i32).toString() : new StringBuffer().append(i31).append(",").append(i32).toString()).append(" ").append(getString(980)).toString()), labelX, 209, 3);
                                break;
                            case 5:
                                MiniGameBase.graphics.setColor(3430795);
                                MiniGameBase.drawFilledRect(0, 0, 240, 320);
                                drawString(3, 0, localizeText(getString(976)), 120, 90, 3);
                                drawString(3, 1, new StringBuffer().append(streakCount).toString(), 120, 109, 3);
                                drawString(3, 0, localizeText(getString(977)), 120, 140, 3);
                                drawString(3, 1, new StringBuffer().append(hitCount).toString(), 120, 159, 3);
                                drawString(3, 0, localizeText(getString(978)), 120, 190, 3);
                                drawString(3, 1, localizeText(new StringBuffer().append((currencyMode == 0 || currencyMode == 7 || currencyMode == 8) ? new StringBuffer().append(i31).append(".").append(i32).toString() : new StringBuffer().append(i31).append(",").append(i32).toString()).append(" ").append(getString(980)).toString()), 120, 209, 3);
                                drawString(3, 0, localizeText(getString(979)), labelX, 240, 3);
                                drawString(3, 1, new StringBuffer().append(bestStreak).toString(), labelX, 259, 3);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                // The prompt starts once the last line has reached x = 120.
                                if (labelX <= 120 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                    drawString(3, 0, localizeText(getString(38)), 120, 315, 33);
                                }
                                break;
                            case 6:
                                MiniGameBase.graphics.setColor(3430795);
                                MiniGameBase.drawFilledRect(0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 7:
                                MiniGameBase.setFillColor((fadeAmount << 24) | 0x34598b);
                                MiniGameBase.fillRect(MiniGameBase.graphics, 0, 0, 240, 320);
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                            case 8:
                                carLogic.view.setOrigin(cursorX2, cursorY2);
                                break;
                        }
                        // Every phase paints the car at the origin set above. Phase 8 draws no
                        // background under it.
                        carLogic.view.source.setFrame(carLogic.state[1]);
                        carLogic.view.paint();
                        break;
                    }
                    break;
                case 24:
                    Actor.tickAllLayers();
                    renderStage2();
                    break;
                case 25:
                    sprites[32].drawFrame(MiniGameBase.graphics, 11, 0, 0, 0);
                    sprites[32].drawFrame(MiniGameBase.graphics, 12, 0, 0, 0);
                    sprites[32].drawFrame(MiniGameBase.graphics, 13, 0, 0, 0);
                    sprites[32].drawFrame(MiniGameBase.graphics, 9, 18, 41, 0);
                    int i33 = (60 - stageScroll / 1000) * 1000;
                    int i34 = i33 / 60000;
                    int i35 = (i33 - (i34 * 60000)) / 1000;
                    drawString(3, 0, i35 < 10 ? new String(new StringBuffer().append(i34).append(":0").append(i35).toString()) : new String(new StringBuffer().append(i34).append(":").append(i35).toString()), 26, 42, 3);
                    drawGrid2();
                    // Cell size is 186 / cellCount in whole pixels, so cellCount must be positive.
                    // With cellCount 6 a cell is 31 px, and cursor (2,3) lands at x 89, y 178.
                    int i36 = ((186 / cellCount) * cursorPos[0]) + 27;
                    int i37 = ((186 / cellCount) * cursorPos[1]) + 85;
                    int i38 = 186 / cellCount;
                    // |fillColor - 255| goes into both red and blue, with green kept full.
                    // fillColor 255 gives pure green, and 0 or 510 gives white. fillColor must
                    // stay in 0 to 510, or the value spills out of its byte.
                    int i39 = fillColor - 255 < 0 ? -(fillColor - 255) : fillColor - 255;
                    int i40 = (i39 << 16) | 65280 | i39;
                    MiniGameBase.graphics.setColor(i40);
                    MiniGameBase.drawOutline(i36, i37, i38, i38);
                    int i41 = i38 + 2;
                    int i42 = i38 + 2;
                    // A second outline 1 px outside the first makes the cursor border 2 px thick.
                    MiniGameBase.drawOutline(i36 - 1, i37 - 1, i41, i42);
                    addDefaultEntries();
                    switch (stageState) {
                        case 1:
                            if (nextState <= 1495 && nextState != 1487 && (System.currentTimeMillis() & 256) != 0 && !paused) {
                                drawString(3, 0, localizeText(getString(38)), 120, 282, 3);
                            }
                            MiniGameBase.flush();
                            drawLabel(nextState, 180, 65, false, true, 120, true);
                            break;
                        case 2:
                            MiniGameBase.flush();
                            // Shows the label only with 10 to 7 s left on this countdown, and
                            // never in the bonus round.
                            if (stageScroll >= 50000 && stageScroll <= 53000 && !bonusRound) {
                                drawLabel(nextState, 180, 65, false, true, 120, true);
                                break;
                            }
                            break;
                        case 5:
                            sprites[9].drawFrame(MiniGameBase.graphics, 22, 120, 160, 0);
                            drawString(2, 0, bonusRound ? getString(1709) : getString(1710), 120, 229, 17);
                            if (!paused) {
                                sprites[9].drawFrame(MiniGameBase.graphics, (System.currentTimeMillis() & 256) != 0 ? 40 : 41, 205, 280, 0);
                            }
                            break;
                        case 6:
                            // This state draws nothing. It only sets comboCount from bonusRound
                            // while painting.
                            comboCount = bonusRound ? 1 : 0;
                            break;
                    }
                    MiniGameBase.flush();
                    break;
                case 27:
                    sprites[9].drawFrame(MiniGameBase.graphics, 80, 0, 0, 0);
                    if (!endingDone) {
                        sprites[2].setAnimState(0);
                        sprites[24].drawFrame(MiniGameBase.graphics, 0, 120, 160, 0);
                        sprites[2].drawWrappedText(MiniGameBase.graphics, drawText, fontWidths, fontStyle);
                        break;
                    } else {
                        sprites[9].drawFrame(MiniGameBase.graphics, 256, fadeLevel, 0, 0);
                        if (finalStage > 0) {
                            screens[20].setOrigin(120, 255);
                            screens[20].paint();
                            if (screens[20].isFinished()) {
                                // The same text is drawn twice at the same spot, style 5 first and
                                // then style 4 over it.
                                drawString(2, 5, new StringBuffer().append(getString(207)).append(" ").append(Actor.groupAction).toString(), 120, 255, 3);
                                drawString(2, 4, new StringBuffer().append(getString(207)).append(" ").append(Actor.groupAction).toString(), 120, 255, 3);
                            }
                        }
                        sprites[2].setAnimState(4);
                        // fadeLevel slides the background and all six grade letters sideways
                        // together. Each letter steps about 40 px right and 25 px down from the
                        // one before.
                        sprites[2].drawString(MiniGameBase.graphics, "A+", fadeLevel + 34, 94, 40);
                        sprites[2].drawString(MiniGameBase.graphics, "A", fadeLevel + 71, 119, 40);
                        sprites[2].drawString(MiniGameBase.graphics, "B", fadeLevel + 111, 144, 40);
                        sprites[2].drawString(MiniGameBase.graphics, "C", fadeLevel + 150, 169, 40);
                        sprites[2].drawString(MiniGameBase.graphics, "D", fadeLevel + 190, 194, 40);
                        sprites[2].drawString(MiniGameBase.graphics, "F", fadeLevel + 230, 219, 40);
                        carLogic.view.setOrigin(carLogic.screenX, carLogic.screenY);
                        carLogic.view.paint();
                        if (finalStage >= 4) {
                            drawString(1, 0, getString(208), 120, 42, 3);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // The overlays below are drawn after the screen and in a fixed order: fade, white
            // flash, animations, screens[22], black cover. Each one covers the ones before it.
            drawGame();
            if (pendingAnim != 0) {
                switch (pendingAnim) {
                    case 1:
                    case 3:
                    case 7:
                        // fadeTimer runs over 1200. Modes 1, 3 and 7 grow with it, and 2, 4 and 8
                        // shrink. At fadeTimer 600 both stand at half. The polygon fades scale the
                        // ratio by 5000 rather than 255.
                        int alpha2 = MiniGameBase.toAlpha(MiniGameBase.ratio(fadeTimer, 1200) * 5000);
                        // The clip is reset so the fade covers the whole screen whatever clip the
                        // drawing above left.
                        MiniGameBase.setClip(0, 0, 240, 320);
                        drawPolygonShape(alpha2, animFrame3);
                        break;
                    case 2:
                    case 4:
                    case 8:
                        int alpha3 = MiniGameBase.toAlpha(MiniGameBase.ratio(1200 - fadeTimer, 1200) * 5000);
                        MiniGameBase.setClip(0, 0, 240, 320);
                        drawPolygonShape(alpha3, animFrame3);
                        break;
                    case 5:
                        // Alpha only with no colour bits, so this is black. Mode 5 fades it out as
                        // fadeTimer rises and mode 6 fades it in.
                        MiniGameBase.setFillColor(MiniGameBase.toAlpha(MiniGameBase.ratio(1200 - fadeTimer, 1200) * 255) << 24);
                        MiniGameBase.fillRect(MiniGameBase.graphics, 0, 0, 240, 320);
                        break;
                    case 6:
                        MiniGameBase.setFillColor(MiniGameBase.toAlpha(MiniGameBase.ratio(fadeTimer, 1200) * 255) << 24);
                        MiniGameBase.fillRect(MiniGameBase.graphics, 0, 0, 240, 320);
                        break;
                    default:
                        break;
                }
            }
            // White is drawn only on every other painted frame, and whiteFlash drops only on those
            // frames. So whiteFlash = 3 spans 6 frames with 3 white ones.
            if (whiteFlash > 0) {
                flashToggle = !flashToggle;
                if (flashToggle) {
                    MiniGameBase.graphics.setColor(16777215);
                    MiniGameBase.drawFilledRect(0, 0, 240, 320);
                    whiteFlash--;
                }
            }
            if (streamPosition > 0) {
                drawAnimations();
            }
            // This layer is drawn only on screen 0 and only when it has a source.
            if (screenState == 0 && screens[22].source != null) {
                screens[22].paint();
            }
            // An opaque black fill drawn last, hiding everything painted in this call.
            if (blackFade) {
                MiniGameBase.graphics.setColor(0);
                MiniGameBase.drawFilledRect(0, 0, 240, 320);
            }
        }
    }
}
