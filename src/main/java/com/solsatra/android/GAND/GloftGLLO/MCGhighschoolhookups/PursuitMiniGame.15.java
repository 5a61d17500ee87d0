package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Shooting stage run by phase5: 0 slides the view in, 1 arms spawning, 2 plays, 5 shows results, 3
 * slides back, and 4 returns to state 0.
 */
public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {

    public static SpriteSheet currentSheet;
    static MediaLayerPlayer animator;
    public static SpriteSheet[] sprites;
    public static int selectedIndex;

    private static GameObject[] cardSprites;
    private static GameObject[] auxSprites;
    public static GameObject goalSprite;
    static GameObject carLogic;
    static GameObject battleTarget;
    public static int fixedPointShift, cursorY, controlScheme;
    public static int cursorX, animState, phase, bufferHeight;
    public static int[] argValues;
    public static int comboCount, phaseTime2, prevLane, activeEnemies;
    public static int leftSpawnTimer, rightSpawnTimer, aimAngle;
    public static int hits, bonusStep, bonusTimer, comboTimer;
    public static boolean bonusActive2;
    public static int hitCount2, laneIndex, aimSpeed;
    public static int colorB, colorR, selectedSlot;
    public static boolean paused;
    public static int[] tileBuffer;
    public static int fadeAlpha, textX;
    public static int offsetX, offsetY;

    public static int holdCount;
    public static int cellCount;
    public static int phase5;
    public static int selectedTarget;

    static int[] entryKeys;

    public static int screenState;
    /**
     * Indexed by bonusStep 0..7. Columns go to drawEntry as two ints, two flags compared with 1,
     * and a last int.
     */
    private static int[][] shotTable = {
        {120, 205, 0, 0, -1},
        {120, 205, 0, 0, -1},
        {120, 205, 0, 0, -1},
        {120, 225, 1, 0, 120},
        {120, 185, 1, 0, 120},
        {120, 205, 0, 0, -1},
        {120, 200, 0, 0, -1},
        {120, 200, 0, 0, -1},
    };
    private static int[][] frameTableB;

    private static void updateStage2() {
        if (phase5 == 0) {
            phaseTime2 += MiniGameBase.frameTime;
            // Slides in over 2000 ms as the fixed-point fraction t / 2000 times the distance. At
            // 1000 ms the offsets are 21 and -155.
            battleTarget.offsetX = MiniGameBase.fromFixed((phaseTime2 << FixedMath.scrollIndex) / 2000 * 42);
            battleTarget.offsetY = MiniGameBase.fromFixed((phaseTime2 << FixedMath.scrollIndex) / 2000 * -310);
            if (MiniGameBase.isKeyPressed(5) || MiniGameBase.isKeyPressed(11)) phaseTime2 = 2000;
            // Snaps to the exact end values so truncation in the fixed-point steps leaves no gap.
            if (phaseTime2 >= 2000 || (battleTarget.offsetX < 0 ? -battleTarget.offsetX : battleTarget.offsetX) >= 42 || (battleTarget.offsetY < 0 ? -battleTarget.offsetY : battleTarget.offsetY) >= 310) {
                phase5 = 1;
                battleTarget.offsetX = 42;
                battleTarget.offsetY = -310;
                phaseTime2 = 0;
            }
        } else if (phase5 == 1) {
            // One-frame setup: places the turret with the final offsets and arms both spawn
            // timers.
            phase5 = 2;
            positionTurret();
            // The delay grows with the targets on screen: 750..1350 with none, 2250..4050 with
            // two.
            leftSpawnTimer = MiniGameBase.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
            rightSpawnTimer = MiniGameBase.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
        } else if (phase5 == 2) {
            leftSpawnTimer -= MiniGameBase.frameTime;
            rightSpawnTimer -= MiniGameBase.frameTime;

            phaseTime2 += MiniGameBase.frameTime;

            // Interpolate lane change
            if (prevLane != laneIndex) {
                selectedSlot -= MiniGameBase.frameTime;
                if (selectedSlot < 0) {
                    selectedSlot = -1;
                    prevLane = laneIndex;
                    colorB = frameTableB[laneIndex][0];
                    colorR = frameTableB[laneIndex][1];
                } else {
                    int oldR = frameTableB[prevLane][0];
                    int oldG = frameTableB[prevLane][1];
                    // These locals shadow the static selectedIndex and cursorY; the fields are not
                    // changed here.
                    int selectedIndex = frameTableB[laneIndex][0];
                    int cursorY = frameTableB[laneIndex][1];
                    // Blends from the old lane's entry to the new one as selectedSlot counts 250
                    // down to 0: value = new - (new - old) * slot / 250. Example: old 10, new 30,
                    // slot 125 gives 20.
                    colorB = selectedIndex - MiniGameBase.fromFixed((selectedIndex - oldR) * ((selectedSlot << FixedMath.scrollIndex) / 250));
                    colorR = cursorY - MiniGameBase.fromFixed((selectedSlot << FixedMath.scrollIndex) / 250 * (cursorY - oldG));
                }
                positionTurret();
            }

            if (!bonusActive2) {
                for (int i = 0; i < 20; ++i) {
                    // spawn a target from the side whose timer ran out
                    if (holdCount < 16 && (leftSpawnTimer < 0 || rightSpawnTimer < 0)) {
                        if (cardSprites[i].state[19] == 100) {
                            ++activeEnemies;

                            ++holdCount;

                            cardSprites[i].state[19] = 101;
                            if (leftSpawnTimer < 0) {
                                // Shift binds looser than minus: this is 192 << scrollIndex left
                                // of the car and +340 in y. The goal x in state[10] lies 312 px to
                                // the right of the start. Right spawns mirror this at 108 right
                                // and +385, with the goal 312 px to the left.
                                cardSprites[i].selectedIndex = carLogic.selectedIndex - (255 - 63 << FixedMath.scrollIndex);
                                cardSprites[i].bufferHeight = carLogic.bufferHeight - (-300 - 40 << FixedMath.scrollIndex);
                                cardSprites[i].state[10] = MiniGameBase.fromFixed(cardSprites[i].selectedIndex) + 240 + 42 + 30;
                                cardSprites[i].state[11] = MiniGameBase.fromFixed(cardSprites[i].bufferHeight);
                            } else if (rightSpawnTimer < 0) {
                                cardSprites[i].selectedIndex = carLogic.selectedIndex + (171 - 63 << FixedMath.scrollIndex);
                                cardSprites[i].bufferHeight = carLogic.bufferHeight - (-345 - 40 << FixedMath.scrollIndex);
                                cardSprites[i].state[10] = MiniGameBase.fromFixed(cardSprites[i].selectedIndex) - 240 - 42 - 30;
                                cardSprites[i].state[11] = MiniGameBase.fromFixed(cardSprites[i].bufferHeight);
                            }

                            cardSprites[i].setAnimMode(1);
                            break;
                        }
                    } else if (cardSprites[i].state[19] != 100 && cardSprites[i].state[19] != 103 && cardSprites[i].state[9] == 0) {
                        // Releases a card that is neither free nor in its hit animation once its
                        // state[9] is 0. Phase 2 ends only after all 16 are spawned and released.
                        --activeEnemies;
                        cardSprites[i].state[19] = 100;
                    }
                }
            }

            // comboTimer counts normal shots fired (bonus shots add nothing). Subtracting hits
            // turns it into the miss count shown on the results screen.
            if (holdCount >= 16 && activeEnemies == 0) {
                phaseTime2 = 0;
                phase5 = 5;
                comboTimer -= hits;
            } else {
                // Only one timer is re-armed per frame. If both expired, left goes first and right
                // spawns next frame. A timer is re-armed even when no free card was found, so that
                // spawn waits a full new delay.
                if (leftSpawnTimer < 0) {
                    leftSpawnTimer = MiniGameBase.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
                } else if (rightSpawnTimer < 0) {
                    rightSpawnTimer = MiniGameBase.randomRange(750 * (activeEnemies + 1), 1350 * (activeEnemies + 1));
                }

                if (bonusActive2) {
                    bonusTimer += MiniGameBase.frameTime;

                    if (MiniGameBase.isKeyPressed(5) || MiniGameBase.isKeyPressed(11)) {
                        bonusTimer = 0;
                        ++bonusStep;
                        int previousLane;
                        // Bonus walkthrough: each press advances one step. Steps 3 and 4 move
                        // lanes, step 6 fires an uncounted shot, and step 8 ends it. Spawning and
                        // normal controls are off meanwhile.
                        switch (bonusStep) {
                        case 3:
                            previousLane = laneIndex;
                            ++laneIndex;
                            if (laneIndex > 1) {
                                laneIndex = 1;
                            }

                            if (previousLane != laneIndex) {
                                // Mirrors the remaining time so a reversal continues from the
                                // current point. Example: A to B with 100 left (60% toward B)
                                // becomes 150 left toward A, still 60% toward B. From rest,
                                // selectedSlot is -1, which gives 251.
                                selectedSlot = 250 - selectedSlot;
                                prevLane = previousLane;
                            }

                            aimSpeed = frameTableB[laneIndex][2];
                            positionTurret();
                            break;
                        case 4:
                            previousLane = laneIndex;
                            --laneIndex;
                            if (laneIndex < 0) {
                                laneIndex = 0;
                            }

                            if (previousLane != laneIndex) {
                                selectedSlot = 250 - selectedSlot;
                                prevLane = previousLane;
                            }

                            aimSpeed = frameTableB[laneIndex][2];
                            positionTurret();
                            break;
                        case 6: {
                            int[] params = SpriteSheet.allocBuffer((int[]) null);
                            for (int slot = 0; slot < 10; ++slot) {
                                if (auxSprites[slot] == null) {
                                    params[0] = 201;
                                    params[1] = -100;
                                    params[2] = carLogic.screenX;
                                    params[3] = carLogic.screenY;
                                    auxSprites[slot] = GameObject.createActor(1, params);
                                    auxSprites[slot].updateLogic();
                                    auxSprites[slot].state[2] = carLogic.selectedIndex;
                                    auxSprites[slot].state[3] = carLogic.bufferHeight;
                                    auxSprites[slot].state[4] = goalSprite.screenX - carLogic.screenX;
                                    auxSprites[slot].state[5] = goalSprite.screenY - carLogic.screenY;
                                    auxSprites[slot].state[6] = 0;
                                    auxSprites[slot].state[7] = computeAngle(Input.selectionX, auxSprites[slot].state[5]);
                                    auxSprites[slot].state[11] = laneIndex;
                                    auxSprites[slot].state[10] = 1;
                                    auxSprites[slot].selectedIndex = carLogic.selectedIndex + (auxSprites[slot].state[4] << FixedMath.scrollIndex);
                                    auxSprites[slot].bufferHeight = carLogic.bufferHeight + (auxSprites[slot].state[5] << FixedMath.scrollIndex);
                                    auxSprites[slot].state[0] = auxSprites[slot].state[2];
                                    auxSprites[slot].state[1] = auxSprites[slot].state[3];
                                    break;
                                }
                            }
                            break;
                        }
                        case 8:
                            // Clearing here in the same press keeps bonusStep within shotTable's 8
                            // rows when rendered.
                            bonusActive2 = false;
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    // aim up
                    if (MiniGameBase.isKeyDown(3) || MiniGameBase.isKeyDown(10)) {
                        // Aim turns at 2 * aimSpeed per second. The frame time is capped at 200,
                        // so a long frame moves it at most 0.4 * aimSpeed. Example: aimSpeed 30
                        // gives 60 per second within 60..120.
                        aimAngle += MiniGameBase.fromFixed(((MiniGameBase.frameTime < 200 ? MiniGameBase.frameTime : 200) << FixedMath.scrollIndex) / 1000 * (aimSpeed << 1));
                        if (aimAngle > 90 + aimSpeed) {
                            aimAngle = 90 + aimSpeed;
                        }

                        positionTurret();
                    }

                    //down
                    if (MiniGameBase.isKeyDown(4) || MiniGameBase.isKeyDown(12)) {
                        aimAngle -= MiniGameBase.fromFixed(((MiniGameBase.frameTime < 200 ? MiniGameBase.frameTime : 200) << FixedMath.scrollIndex) / 1000 * (aimSpeed << 1));
                        if (aimAngle < 90 - aimSpeed) {
                            aimAngle = 90 - aimSpeed;
                        }

                        positionTurret();
                    }

                    //left
                    if (MiniGameBase.isKeyDown(1) || MiniGameBase.isKeyDown(8)) {
                        int previousLane = laneIndex;
                        --laneIndex;
                        if (laneIndex < 0) {
                            laneIndex = 0;
                        }

                        if (previousLane != laneIndex) {
                            selectedSlot = 250 - selectedSlot;
                            prevLane = previousLane;
                        }

                        aimSpeed = frameTableB[laneIndex][2];
                        positionTurret();
                    }

                    //right
                    if (MiniGameBase.isKeyDown(2) || MiniGameBase.isKeyDown(14)) {
                        int previousLane = laneIndex;
                        ++laneIndex;
                        if (laneIndex > 1) {
                            laneIndex = 1;
                        }

                        if (previousLane != laneIndex) {
                            selectedSlot = 250 - selectedSlot;
                            prevLane = previousLane;
                        }

                        aimSpeed = frameTableB[laneIndex][2];
                        positionTurret();
                    }

                    // fire, only when no lane change is in progress
                    if ((MiniGameBase.isKeyPressed(5) || MiniGameBase.isKeyPressed(11)) && laneIndex == prevLane) {
                        int[] params = SpriteSheet.allocBuffer((int[]) null);

                        // Uses the first empty of 10 slots. With all ten in use, the press does
                        // nothing and is not counted as a shot.
                        for (int slot = 0; slot < 10; ++slot) {
                            if (auxSprites[slot] == null) {
                                ++comboTimer;
                                params[0] = 201;
                                params[1] = -100;
                                params[2] = carLogic.screenX;
                                params[3] = carLogic.screenY;
                                auxSprites[slot] = GameObject.createActor(1, params);
                                auxSprites[slot].updateLogic();
                                auxSprites[slot].state[2] = carLogic.selectedIndex;
                                auxSprites[slot].state[3] = carLogic.bufferHeight;
                                auxSprites[slot].state[4] = goalSprite.screenX - carLogic.screenX;
                                auxSprites[slot].state[5] = goalSprite.screenY - carLogic.screenY;
                                auxSprites[slot].state[6] = 0;
                                auxSprites[slot].state[7] = computeAngle(Input.selectionX, auxSprites[slot].state[5]);
                                auxSprites[slot].state[11] = laneIndex;
                                auxSprites[slot].state[10] = 1;
                                auxSprites[slot].selectedIndex = carLogic.selectedIndex + (auxSprites[slot].state[4] << FixedMath.scrollIndex);
                                auxSprites[slot].bufferHeight = carLogic.bufferHeight + (auxSprites[slot].state[5] << FixedMath.scrollIndex);
                                auxSprites[slot].state[0] = auxSprites[slot].state[2];
                                auxSprites[slot].state[1] = auxSprites[slot].state[3];
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < 20; ++i) {
                    cardSprites[i].computeScreenPos();
                    // A card whose hit animation (state 103) has finished moves to animation mode
                    // 2 and state 102.
                    if (cardSprites[i].state[19] == 103 && cardSprites[i].animator.isFinished()) {
                        cardSprites[i].setAnimMode(2);
                        cardSprites[i].state[19] = 102;
                    }
                }

                for (int i = 0; i < 10; ++i) {
                    if (auxSprites[i] != null) {
                        // A shot is freed once it is no longer flying (state[10] 0) and state[6]
                        // has reached state[7].
                        if (auxSprites[i].state[10] == 0 && auxSprites[i].state[6] >= auxSprites[i].state[7]) {
                            auxSprites[i].unlinkFromLayer();
                            auxSprites[i] = null;
                        } else {
                            auxSprites[i].computeScreenPos();
                            auxSprites[i].animator.source.drawAt(GameObject.scriptPc, 3, auxSprites[i].screenX, auxSprites[i].screenY);

                            for (int j = 0; j < 20; ++j) {
                                if (cardSprites[j].state[19] == 101) {
                                    boolean facing;
                                    // Lane 0 shots ignore targets right of their state[10] x, and
                                    // lane 1 shots ignore those left of it. With the spawn points
                                    // below, a left-spawned target moving right can be hit only
                                    // from lane 0, and a right-spawned one only from lane 1.
                                    if ((MiniGameBase.fromFixed(cardSprites[j].selectedIndex) < cardSprites[j].state[10] && auxSprites[i].state[11] == 1) || (MiniGameBase.fromFixed(cardSprites[j].selectedIndex) > cardSprites[j].state[10] && auxSprites[i].state[11] == 0)) {
                                        facing = false;
                                    } else {
                                        facing = true;
                                    }

                                    cardSprites[j].animator.source.setFrame(cardSprites[j].state[1]);
                                    cardSprites[j].animator.source.placeAt(GameObject.scriptWaitTicks, cardSprites[j].animator.sequence, cardSprites[j].animator.frame, cardSprites[j].screenX, cardSprites[j].screenY);
                                    // The comparisons treat indexes 0 and 2 of each box as left
                                    // and right and 1 and 3 as top and bottom, so a hit needs
                                    // strict overlap of the shot's box (from drawAt) and the
                                    // target's box (from placeAt). A shot stops at its first hit,
                                    // then lingers as an explosion until state[6] reaches 800, and
                                    // it can no longer hit.
                                    if (facing && auxSprites[i].state[10] == 1 && GameObject.scriptPc[0] < GameObject.scriptWaitTicks[2] && GameObject.scriptPc[2] > GameObject.scriptWaitTicks[0] && GameObject.scriptPc[1] < GameObject.scriptWaitTicks[3] && GameObject.scriptPc[3] > GameObject.scriptWaitTicks[1]) {
                                        ++comboCount;
                                        ++hits;
                                        cardSprites[j].setAnimMode(0);
                                        cardSprites[j].state[19] = 103;
                                        cardSprites[j].animator.play(87 - auxSprites[i].state[11], 1);
                                        auxSprites[i].state[9] = 1;
                                        auxSprites[i].state[10] = 0;
                                        auxSprites[i].state[6] = 0;
                                        auxSprites[i].state[7] = 800;
                                        auxSprites[i].animator.play(3, 1);
                                        break;
                                    } else if (auxSprites[i].state[10] == 0 && auxSprites[i].state[9] == 1 && (GameObject.scriptPc[2] < GameObject.scriptWaitTicks[0] && GameObject.scriptWaitTicks[0] - GameObject.scriptPc[2] < 20 || GameObject.scriptPc[0] > GameObject.scriptWaitTicks[2] && GameObject.scriptPc[0] - GameObject.scriptWaitTicks[2] < 20) && (facing || MiniGameBase.randomRange(0, 3) == 0)) {
                                        cardSprites[j].setAnimMode(2);
                                        cardSprites[j].state[19] = 102;
                                    }
                                }

                                if (j == 19) {
                                    auxSprites[i].state[9] = 0;
                                }
                            }
                        }
                    }
                }
            }
        } else if (phase5 == 5) {
            switch (hitCount2) {
            case 0:
                // Fades in at 255 per 1024 ms.
                fadeAlpha += MiniGameBase.frameTime * 255 >> 10;
                if (fadeAlpha > 255) {
                    ++hitCount2;
                    sprites[3].setText(localize(getString(1730)));
                    textX = (SpriteSheet.screenWidth() >> 1) + 240;
                    ++hitCount2;
                }
                break;
            case 1:
                // Slides left at 250 px per 1024 ms from half the screen + 240. On a 240 px
                // screen, 360 to 120 takes about 983 ms.
                textX -= MiniGameBase.frameTime * 250 >> 10;
                if (textX <= 120) {
                    sprites[3].setText(localize(getString(1731)));
                    textX = (SpriteSheet.screenWidth() >> 1) + 240;
                    ++hitCount2;
                }
                break;
            case 2:
                textX -= MiniGameBase.frameTime * 250 >> 10;
                if (textX <= 120) {
                    sprites[3].setText(localize(getString(1732)));
                    textX = (SpriteSheet.screenWidth() >> 1) + 240;
                    ++hitCount2;
                }
                break;
            case 3: {
                textX -= MiniGameBase.frameTime * 250 >> 10;
                if (textX <= 120) {
                    textX = 120;
                    if (MiniGameBase.isKeyPressed(11) || MiniGameBase.isKeyPressed(5)) {
                        // With selectedTarget set, a press leaves at once via screenState 0 with
                        // no fade. Otherwise it fades out, then goes to phase 3.
                        if (selectedTarget != -1)
                        { 
                            screenState = 0;
                            return;
                        }
                        fadeAlpha = 255;
                        ++hitCount2;
                    }
                }
                break;
            }
            case 4:
                fadeAlpha -= MiniGameBase.frameTime * 255 >> 10;
                if (fadeAlpha <= 0) {
                    ++hitCount2;
                }
                break;
            case 5:
                phase5 = 3;
                break;
            default:
                break;
            }
        } else if (phase5 == 3) {
            phaseTime2 += MiniGameBase.frameTime;
            // Mirror of the slide-in: 385 - 343 = 42 and -620 - -310 = -310, so the offsets return
            // from (42, -310) to zero over 2000 ms.
            battleTarget.offsetX = MiniGameBase.fromFixed(((2000 - phaseTime2) << FixedMath.scrollIndex) / 2000 * (385 - 343));
            battleTarget.offsetY = MiniGameBase.fromFixed(((2000 - phaseTime2) << FixedMath.scrollIndex) / 2000 * (-620 - -310));
            if (MiniGameBase.isKeyPressed(5) || MiniGameBase.isKeyPressed(11)) phaseTime2 = 2000;
            if (phaseTime2 >= 2000) {
                phase5 = 4;
                battleTarget.offsetX = 0;
                battleTarget.offsetY = 0;
                phaseTime2 = 0;
            }
        } else if (phase5 == 4) {
            battleTarget.offsetX = 0;
            battleTarget.offsetY = 0;
            setState(0);
        }
    }

    private static void renderStage2() {
        if (phase5 != 0 && phase5 != 1 && phase5 != 2) {
            if (phase5 == 5) {
                // comboTimer now holds misses, so this is hits / shots: 12 hits and 8 misses give
                // 60. The hits == 0 check avoids dividing by zero when nothing was fired.
                int percent = hits == 0 ? 0 : hits * 100 / (hits + comboTimer);
                switch (hitCount2) {
                case 0:
                    // Alpha goes in the top byte over 0x773c. Update moves on as soon as fadeAlpha
                    // passes 255 or reaches 0, so the fade cases draw only with 1..255 and the
                    // shift cannot wrap.
                    MiniGameBase.setARGBColor(0x773c + (fadeAlpha << 24));
                    MiniGameBase.fillARGBRect(MiniGameBase.graphics, 0, 0, 240, 320);
                    break;
                case 1:
                    MiniGameBase.graphics.setColor(0x773C);
                    MiniGameBase.fillRect(0, 0, 240, 320);
                    drawString(3, 0, localize(getString(976)), textX, 100, 3);
                    drawString(3, 1, (new StringBuffer()).append(hits).toString(), textX, 119, 3);
                    break;
                case 2:
                    MiniGameBase.graphics.setColor(0x773C);
                    MiniGameBase.fillRect(0, 0, 240, 320);
                    drawString(3, 0, localize(getString(976)), 120, 100, 3);
                    drawString(3, 1, (new StringBuffer()).append(hits).toString(), 120, 119, 3);
                    drawString(3, 0, localize(getString(977)), textX, 170, 3);
                    drawString(3, 1, (new StringBuffer()).append(comboTimer).toString(), textX, 189, 3);
                    break;
                case 3:
                    MiniGameBase.graphics.setColor(0x773C);
                    MiniGameBase.fillRect(0, 0, 240, 320);
                    drawString(3, 0, localize(getString(976)), 120, 100, 3);
                    drawString(3, 1, (new StringBuffer()).append(hits).toString(), 120, 119, 3);
                    drawString(3, 0, localize(getString(977)), 120, 170, 3);
                    drawString(3, 1, (new StringBuffer()).append(comboTimer).toString(), 120, 189, 3);
                    drawString(3, 0, localize(getString(981)), textX, 240, 3);
                    drawString(3, 1, (new StringBuffer()).append(percent).append("%").toString(), textX, 259, 3);
                    // Bit 8 of the clock toggles every 256 ms. The prompt is hidden while paused
                    // and until the last line has arrived.
                    if (textX <= 120 && (System.currentTimeMillis() & 256L) != 0L && !paused) {
                        drawString(3, 0, localize(getString(38)), 120, 315, 33);
                    }
                    break;
                case 4:
                    MiniGameBase.setARGBColor(0x773c + (fadeAlpha << 24));
                    MiniGameBase.fillARGBRect(MiniGameBase.graphics, 0, 0, 240, 320);
                    break;
                default:
                    break;
                }
            }
        }

        // one marker per target, eight per row, filled in for each hit
        if (phase5 != 0) {
            int x = 206;
            int y = 50;

            // 16 markers, one per target, drawn 8 per row from x 206 leftward in 25 px steps:
            // 206..31 at y 50, then at y 75. comboCount fills them from the right.
            for (int slot = 0; slot < 16; ++slot) {
                if (slot % 8 == 0 && slot != 0) {
                    x = 206;
                    y += 25;
                }

                sprites[9].drawFrame(MiniGameBase.graphics, 73, x, y, 0);
                if (comboCount > slot) {
                    sprites[9].drawFrame(MiniGameBase.graphics, 74, x, y, 0);
                }

                x -= 25;
            }
        }

        if (bonusActive2) {
            // bonusStep is 0..7 whenever bonusActive2 holds, matching shotTable's rows.
            drawEntry(968 + bonusStep, shotTable[bonusStep][0], shotTable[bonusStep][1], shotTable[bonusStep][2] == 1, shotTable[bonusStep][3] == 1, shotTable[bonusStep][4]);
            if (bonusTimer > 1000 && (System.currentTimeMillis() & 256L) != 0L) {
                drawString(3, 0, localize(getString(38)), 120, 285, 3);
            }
        }
    }

    private static void positionTurret() {
        int angle = MiniGameBase.toAngle(aimAngle);
        int cos = MiniGameBase.cos(angle);
        int sin = MiniGameBase.sin(angle);
        goalSprite.selectedIndex = carLogic.selectedIndex - (battleTarget.offsetX << FixedMath.scrollIndex);
        // colorB and colorR both add to the pivot's y. colorR is also the aim radius, scaled by
        // cos and sin of aimAngle.
        goalSprite.bufferHeight = carLogic.bufferHeight + (battleTarget.offsetY + colorB + colorR << FixedMath.scrollIndex);
        goalSprite.selectedIndex += cos * colorR;
        goalSprite.bufferHeight += sin * colorR;
    }

    private static void drawGrid2() {
        MiniGameBase.graphics.setColor(0);
        MiniGameBase.fillRect(25, 83, 190, 190);
        // cellCount must be positive. With 8, cells are 23 px, and 2 px more of the black frame
        // stays visible on the right and bottom edges.
        int cellSize = 186 / cellCount;
        boolean rowStartsDark = true;
        int y = 85;

        for (int row = 0; row < cellCount; ++row) {
            boolean dark;
            // Each row flips its starting colour to form a checkerboard whose top-left cell is
            // black.
            if (!rowStartsDark) {
                dark = false;
                MiniGameBase.graphics.setColor(16777215);
            } else {
                dark = true;
                MiniGameBase.graphics.setColor(0);
            }

            rowStartsDark = !rowStartsDark;
            int x = 27;

            for (int column = 0; column < cellCount; ++column) {
                MiniGameBase.fillRect(x, y, cellSize, cellSize);
                if (dark) {
                    MiniGameBase.graphics.setColor(16777215);
                } else {
                    MiniGameBase.graphics.setColor(0);
                }

                dark = !dark;
                x += cellSize;
            }

            y += cellSize;
        }

    }
}
