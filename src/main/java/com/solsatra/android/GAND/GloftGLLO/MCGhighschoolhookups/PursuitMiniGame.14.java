package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {
    public static GameObject entityE;
    public static KeyEventSink[] sprites;
    static MediaLayerPlayer animator;
    static GameObject[] enemies;
    private static GameObject[] cardSprites;
    public static int baseWorldX;
    public static int baseScreenX;
    public static int baseScreenY;
    public static int levelIndex;
    public static int baseWorldY;
    public static int[] argValues;
    public static int comboCount;
    static boolean hitPending;
    static boolean roundActive;
    static boolean movingRight;
    static boolean introPlaying;
    static int countdownA;
    static int spawnTimer;
    static int phase4;
    static int[] cellStates;
    static int[] cellCounters;
    static int[] trackX;
    static int fadeAmount;
    static int cursorX2;
    static int cursorY2;
    static int labelX;
    static int comboCount3;
    static int hitCount;
    static int bestStreak;
    static int cycleTimer;
    static int lastCell;
    static int flashTimer2;
    static int stunTimer;
    static int spawnWait;
    static int eventTimer;
    static int energy;
    static int streakCount;
    static int earnedMs;
    static int pendingScore;
    static int totalScore;
    static int introTimer;
    static int introStep;
    public static boolean paused;
    public static MediaLayerPlayer[] screens;
    static GameObject carLogic;
    public static int selectedTarget;

    private static void updateGame2() {
        if (introPlaying) {
            introTimer += MiniGameBase.frameDelta;
            if (MiniGameBase.wasKeyPressed(5) || MiniGameBase.wasKeyPressed(11)) {
                introTimer = 0;
                // Each press of key 5 or 11 advances one intro step and restarts the intro timer.
                switch (++introStep) {
                    case 1:
                        cellStates[4] = 2;
                        break;
                    case 2:
                        cellStates[4] = 0;
                        movingRight = true;
                        // Energy amounts are scaled by << Config.scrollIndex. The intro adds 25,
                        // removes 50 and adds 25 again, so it leaves energy unchanged. Steps 4 to
                        // 6 change nothing, and step 7 ends the intro.
                        energy += 25 << Config.scrollIndex;
                        break;
                    case 3:
                        movingRight = false;
                        energy -= 50 << Config.scrollIndex;
                        break;
                    case 7:
                        energy += 25 << Config.scrollIndex;
                        movingRight = true;
                        introPlaying = false;
                        setTickState(10, true);
                        break;
                    default:
                        break;
                }
            }
        } else if (roundActive) {
            switch (phase4) {
                case 0:
                    // The fade rises 255 per 1024 of frameDelta. At frameDelta 32 that is 7 per
                    // frame, about 37 frames to pass 255.
                    if ((fadeAmount += MiniGameBase.frameDelta * 255 >> 10) > 255) {
                        phase4++;
                        cursorX2 = carLogic.screenX;
                        cursorY2 = carLogic.screenY;
                    }
                    return;
                case 1:
                    {
                        // Slide the cursor toward the result panel
                        int dy = 78 - cursorY2;
                        int dx = 40 - cursorX2;
                        // The distance is Manhattan, and each speed component is that axis's share
                        // of 200. For example, dx 30 and dy -10 give distance 40, so speedX is 150
                        // and speedY is -50. The zero check avoids dividing by zero when the
                        // cursor is already on target.
                        int distance = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
                        int speedX = distance == 0 ? 0 : dx * 200 / distance;
                        int speedY = distance != 0 ? dy * 200 / distance : 0;
                        // Per-frame movement is speed * frameDelta / 1024. At speed 200 and
                        // frameDelta 32 that is 6 pixels.
                        cursorX2 += speedX * MiniGameBase.frameDelta >> 10;
                        cursorY2 += MiniGameBase.frameDelta * speedY >> 10;
                        // The cursor keeps sliding only while it is right of and below (40, 78).
                        // In any other position it snaps to the target at once, including when it
                        // started left of or above it.
                        if (cursorX2 > 40 && cursorY2 > 78) {
                            return;
                        }
                        cursorX2 = 40;
                        cursorY2 = 78;
                        sprites[3].setText(resolveText(getString(976)));
                        // The label starts centred at 240 plus half its width, just past the right
                        // edge of the 240-wide screen. It scrolls left at 250 per 1024 of
                        // frameDelta until its centre reaches 120.
                        labelX = (KeyEventSink.getTextWidth() >> 1) + 240;
                        phase4++;
                        return;
                    }
                case 2:
                    if ((labelX -= MiniGameBase.frameDelta * 250 >> 10) <= 120) {
                        sprites[3].setText(resolveText(getString(977)));
                        labelX = (KeyEventSink.getTextWidth() >> 1) + 240;
                        phase4++;
                    }
                    return;
                case 3:
                    if ((labelX -= MiniGameBase.frameDelta * 250 >> 10) <= 120) {
                        sprites[3].setText(resolveText(getString(978)));
                        labelX = (KeyEventSink.getTextWidth() >> 1) + 240;
                        phase4++;
                    }
                    return;
                case 4:
                    if ((labelX -= MiniGameBase.frameDelta * 250 >> 10) <= 120) {
                        sprites[3].setText(resolveText(getString(979)));
                        labelX = (KeyEventSink.getTextWidth() >> 1) + 240;
                        phase4++;
                    }
                    return;
                case 5:
                    if ((labelX -= MiniGameBase.frameDelta * 250 >> 10) <= 120) {
                        labelX = 120;
                        // Phase 5 waits for key 5 or 11 once the last label has arrived. With no
                        // target selected it slides the cursor back and fades. Otherwise the break
                        // jumps straight to teardown, skipping phases 6 and 7.
                        if (!MiniGameBase.wasKeyPressed(11) && !MiniGameBase.wasKeyPressed(5)) {
                            return;
                        }
                        if (selectedTarget == -1) {
                            phase4++;
                            return;
                        }
                        break;
                    }
                    return;
                case 6:
                    {
                        // Slide the cursor back to the car
                        int dy = carLogic.screenY - cursorY2;
                        int dx = carLogic.screenX - cursorX2;
                        int distance = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
                        int speedX = distance == 0 ? 0 : dx * 200 / distance;
                        int speedY = distance != 0 ? dy * 200 / distance : 0;
                        cursorX2 += speedX * MiniGameBase.frameDelta >> 10;
                        cursorY2 += MiniGameBase.frameDelta * speedY >> 10;
                        // This mirrors the outbound slide. Movement continues only while both
                        // coordinates are below the car's, otherwise the cursor snaps onto the
                        // car.
                        if (cursorX2 < carLogic.screenX && cursorY2 < carLogic.screenY) {
                            return;
                        }
                        cursorX2 = carLogic.screenX;
                        cursorY2 = carLogic.screenY;
                        sprites[3].setText(resolveText(getString(976)));
                        labelX = (KeyEventSink.getTextWidth() >> 1) + 240;
                        phase4++;
                        // Starting from 255 lets phase 7 fade all the way down to zero.
                        fadeAmount = 255;
                        return;
                    }
                case 7:
                    if ((fadeAmount -= MiniGameBase.frameDelta * 255 >> 10) <= 0) {
                        phase4++;
                    }
                    return;
                case 8:
                    break;
                default:
                    return;
            }

            // Teardown copies the final energy into comboCount before the arrays and animator are
            // dropped and the state changes. The play branch must not run again after this, since
            // it reads cellStates, trackX and enemies.
            if (entityE != null) {
                entityE.dispose();
                GameObject.unlink(entityE, 1);
            }
            cellStates = null;
            cellCounters = null;
            GameObject.clearLayer(4);
            enemies = null;
            trackX = null;
            comboCount = MiniGameBase.fromFixed(energy);
            animator = null;
            setState(0);
        } else {
            // After the 3000 countdown, earnedMs is the mean time-to-hit, because totalScore sums
            // pendingScore across comboCount3 hits. For example, 1500 over 3 hits gives 500. With
            // no hits, the zero check keeps the raw total and avoids dividing by zero.
            if (countdownA > 0) {
                if ((countdownA -= MiniGameBase.frameDelta) <= 0) {
                    if (comboCount3 == 0) {
                        earnedMs = totalScore;
                    } else {
                        earnedMs = totalScore / comboCount3;
                    }
                    resetTransition(0);
                    setTickState(9, false);
                    roundActive = true;
                    return;
                }
            } else {
                if (stunTimer > 0) {
                    if ((stunTimer -= MiniGameBase.frameDelta) <= 0) {
                        // Pick a new free cell to light up
                        while (true) {
                            int cell = MiniGameBase.randomInt(0, 9);
                            if (cell != lastCell && cellStates[cell] == 0) {
                                int eligible;
                                switch (cell) {
                                    case 0:
                                    case 2:
                                    case 6:
                                    case 8:
                                        eligible = 1;
                                        break;
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 7:
                                        eligible = 1;
                                        break;
                                    default:
                                        eligible = 0;
                                        break;
                                }
                                if (eligible != 0) {
                                    setCellState(cell, 2);
                                    // A lit cell shows solid for 3000. After that, drawGrid blinks
                                    // it.
                                    flashTimer2 = 3000;
                                    // pendingScore accumulates frame time while this flag is set,
                                    // giving the time until the lit cell is hit.
                                    hitPending = true;
                                    lastCell = cell;
                                    break;
                                }
                            }
                        }
                    }
                } else if (flashTimer2 > 0) {
                    flashTimer2 -= MiniGameBase.frameDelta;
                }

                // Map the pressed key to a grid cell
                int pressedCell;
                // Keys 1/8, 2/14, 3/10 and 4/12 share a cell. Key 6 and any unlisted code select
                // no cell (-1). Cell index is row * 3 + column, as in drawGrid.
                switch (MiniGameBase.getKeyCode()) {
                    case 1:
                    case 8:
                        pressedCell = 1;
                        break;
                    case 2:
                    case 14:
                        pressedCell = 7;
                        break;
                    case 3:
                    case 10:
                        pressedCell = 3;
                        break;
                    case 4:
                    case 12:
                        pressedCell = 5;
                        break;
                    case 6:
                        pressedCell = -1;
                        break;
                    case 7:
                        pressedCell = 0;
                        break;
                    case 9:
                        pressedCell = 2;
                        break;
                    case 11:
                        pressedCell = 4;
                        break;
                    case 13:
                        pressedCell = 6;
                        break;
                    case 15:
                        pressedCell = 8;
                        break;
                    default:
                        pressedCell = -1;
                        break;
                }

                // Cell states: 0 idle, 2 lit, 4 wrong press, 5 correct press, 1 and 3 play-out
                // animations. States 4 and 5 are held while that cell's key stays reported, then
                // drop to 1. Releasing a correct press (5) also starts the 400 stun delay before
                // the next cell lights.
                for (int cellIndex = 0; cellIndex < 9; cellIndex++) {
                    switch (cellStates[cellIndex]) {
                        case 0:
                            if (pressedCell == cellIndex) {
                                setCellState(cellIndex, 4);
                                hitCount++;
                                streakCount = 0;
                                // A press on an idle cell costs 10 scaled units, clamped at zero,
                                // and resets the current streak. hitCount counts these misses.
                                if ((energy -= 10 << Config.scrollIndex) < 0) {
                                    energy = 0;
                                }
                                setDisplayMode(false);
                                setVisible(14, false);
                                movingRight = false;
                            }
                            break;
                        case 1:
                            {
                                int resetCell;
                                if (cellStates[cellIndex] != 4 && cellStates[cellIndex] != 5) {
                                    int loops;
                                    int animation;
                                    switch (cellStates[cellIndex]) {
                                        case 0:
                                            loops = 1;
                                            animation = 0;
                                            break;
                                        case 1:
                                            loops = 0;
                                            animation = 1;
                                            break;
                                        case 2:
                                            animation = 2;
                                            loops = 1;
                                            break;
                                        case 3:
                                            loops = 0;
                                            animation = 3;
                                            break;
                                        default:
                                            loops = 0;
                                            animation = -1;
                                            break;
                                    }
                                    int totalDuration = 0;
                                    for (int frame = 0; frame < sprites[34].getFrameCount(animation); frame++) {
                                        totalDuration += sprites[34].getFrameDuration(animation, frame);
                                    }
                                    // A cell in state 1 goes back to idle once its counter reaches
                                    // the last tick of the animation, which is the sum of its
                                    // frame durations minus one. For example, durations 2, 2 and 3
                                    // give a total of 7, so the reset happens at counter 6. This
                                    // matches the cap applied at the counter update below.
                                    resetCell = cellCounters[cellIndex] == totalDuration - 1 && loops == 0 ? 1 : 0;
                                } else {
                                    resetCell = 1;
                                }
                                if (resetCell != 0) {
                                    setCellState(cellIndex, 0);
                                }
                                break;
                            }
                        case 2:
                            if (pressedCell == cellIndex) {
                                energy += 6 << Config.scrollIndex;
                                setVisible(30, false);
                                streakCount++;
                                comboCount3++;
                                totalScore += pendingScore;
                                pendingScore = 0;
                                hitPending = false;
                                if (streakCount > bestStreak) {
                                    bestStreak = streakCount;
                                }
                                // Energy is capped at (152 + 19) scaled units, that is 171. The
                                // bar fill and the animator position both derive from this value.
                                if (energy > (152 << Config.scrollIndex) + (19 << Config.scrollIndex)) {
                                    energy = (152 << Config.scrollIndex) + (19 << Config.scrollIndex);
                                }
                                setDisplayMode(true);
                                movingRight = true;
                                // x 44 is the left edge of the energy bar's clip, so the effect
                                // appears at the end of the fill.
                                animator.setPosition(MiniGameBase.fromFixed(energy) + 44, 20);
                                animator.play(17, 1);
                                setVisible(13, false);
                                setCellState(cellIndex, 5);
                            }
                            break;
                        case 4:
                            if (pressedCell != cellIndex) {
                                setCellState(cellIndex, 1);
                            }
                            break;
                        case 5:
                            if (pressedCell != cellIndex) {
                                stunTimer = 400;
                                setCellState(cellIndex, 1);
                            }
                            break;
                        default:
                            break;
                    }
                }

                cycleTimer += MiniGameBase.frameDelta;
                // Cell counters advance one tick per elapsed 66 of frameDelta, not once per frame,
                // so animation speed does not depend on frame rate.
                if (cycleTimer > 66) {
                    cycleTimer = 0;
                    int animation = 0;
                    int loops = 0;
                    // This walks ten entries while the grid uses nine, so cellStates and
                    // cellCounters must both hold at least ten elements. For states 4 and 5,
                    // animation and loops keep the previous cell's values, but those states skip
                    // the frame sum anyway.
                    for (int cell = 0; cell < 10; cell++) {
                        switch (cellStates[cell]) {
                            case 0:
                                animation = 0;
                                loops = 1;
                                break;
                            case 1:
                                animation = 1;
                                loops = 0;
                                break;
                            case 2:
                                animation = 2;
                                loops = 1;
                                break;
                            case 3:
                                animation = 3;
                                loops = 0;
                                break;
                            default:
                                break;
                        }
                        if (cellStates[cell] != 4 && cellStates[cell] != 5) {
                            int lastTick = 0;
                            for (int frame = 0; frame < sprites[34].getFrameCount(animation); frame++) {
                                lastTick += sprites[34].getFrameDuration(animation, frame);
                            }
                            // The pre-decrement makes the cap the total duration minus one.
                            // Non-looping animations stop on their last tick. Looping ones (states
                            // 0 and 2) wrap to 0.
                            if (cellCounters[cell] < --lastTick) {
                                cellCounters[cell]++;
                            } else if (loops != 0) {
                                cellCounters[cell] = 0;
                            }
                        } else {
                            cellCounters[cell] = 0;
                        }
                    }
                }

                // Energy drains 3 scaled units per 1024 of frameDelta and never goes below zero.
                energy -= (3 << Config.scrollIndex) * MiniGameBase.frameDelta >> 10;
                if (energy < 0) {
                    energy = 0;
                }

                if (entityE != null) {
                    // Thresholds step by 38 (38, 76, 114, 152) and pick animations 4 to 8. Exactly
                    // zero energy uses animation 9.
                    if (energy > 152 << Config.scrollIndex) {
                        entityE.animPlayer.play(8, -1);
                    } else if (energy > 114 << Config.scrollIndex) {
                        entityE.animPlayer.play(7, -1);
                    } else if (energy > 76 << Config.scrollIndex) {
                        entityE.animPlayer.play(6, -1);
                    } else if (energy > 38 << Config.scrollIndex) {
                        entityE.animPlayer.play(5, -1);
                    } else if (energy > 0) {
                        entityE.animPlayer.play(4, -1);
                    } else {
                        entityE.animPlayer.play(9, -1);
                    }
                }

                // Frame time is capped at 200 before scaling so one long frame cannot jump the
                // track far. The sign follows movingRight.
                int step = ((MiniGameBase.frameDelta < 200 ? MiniGameBase.frameDelta : 200) << Config.scrollIndex) / 10000 * 147 * (movingRight ? 1 : -1);
                for (int i = 0; i < 8; i++) {
                    trackX[i] += step;
                    // The track window spans x 47 to 194, which is 147 wide and matches the clip
                    // in drawScene. A segment leaving one end is moved back by exactly one window
                    // width.
                    if (movingRight && MiniGameBase.fromFixed(trackX[i]) > 194) {
                        trackX[i] -= 147 << Config.scrollIndex;
                    } else if (!movingRight && MiniGameBase.fromFixed(trackX[i]) + 18 < 47) {
                        trackX[i] += 147 << Config.scrollIndex;
                    }
                }

                // Enemy numbers are reconsidered every 2000 of frameDelta, and only while a target
                // is selected.
                if ((spawnTimer -= MiniGameBase.frameDelta) <= 0) {
                    spawnTimer = 2000;
                    if (selectedTarget != -1) {
                        // Enemy state 100 is idle, 101 is approaching
                        int activeCount = 0;
                        for (int slot = 0; slot < 4; slot++) {
                            if (enemies[slot].state[19] == 101) {
                                activeCount++;
                            }
                        }
                        // The number of approaching enemies tracks energy in quarters of the 152
                        // mark. With energy at 100 scaled units, (100*4)/152 gives 2. At the 171
                        // cap it gives 4, which never exceeds the four slots.
                        int wanted = (energy << 2) / (152 << Config.scrollIndex);
                        if (wanted > activeCount) {
                            // Each pass claims the first idle slot (state 100). When none is idle
                            // the pass changes nothing, so fewer enemies than wanted may end up
                            // approaching.
                            for (int added = 0; added < wanted - activeCount; added++) {
                                for (int slot = 0; slot < 4; slot++) {
                                    if (enemies[slot].state[19] != 100) {
                                        continue;
                                    }
                                    enemies[slot].state[19] = 101;
                                    int[] target = new int[2];
                                    // These are fixed screen targets, one per slot. The layer
                                    // offset turns them into positions in the scrolled layer.
                                    switch (slot) {
                                        case 0:
                                            target[0] = 70;
                                            target[1] = 160;
                                            break;
                                        case 1:
                                            target[0] = 170;
                                            target[1] = 160;
                                            break;
                                        case 2:
                                            target[0] = 40;
                                            target[1] = 210;
                                            break;
                                        case 3:
                                            target[0] = 200;
                                            target[1] = 210;
                                            break;
                                        default:
                                            break;
                                    }
                                    target[0] += MediaLayerPlayer.getOffsetX();
                                    target[1] += MediaLayerPlayer.getOffsetY();
                                    enemies[slot].state[10] = target[0];
                                    enemies[slot].state[11] = target[1];
                                    enemies[slot].setAnimMode(1);
                                    break;
                                }
                            }
                        } else if (wanted < activeCount) {
                            // Each pass sends back the first approaching slot. The enemy always
                            // retreats 320 down, and on some draws it also moves 100 sideways,
                            // away from the screen centre at x 120.
                            for (int removed = 0; removed < activeCount - wanted; removed++) {
                                for (int slot = 0; slot < 4; slot++) {
                                    if (enemies[slot].state[19] != 101) {
                                        continue;
                                    }
                                    enemies[slot].state[19] = 100;
                                    if (MiniGameBase.randomInt(0, 4) < 2) {
                                        if (enemies[slot].screenX < 120) {
                                            enemies[slot].state[10] = MiniGameBase.fromFixed(enemies[slot].worldX) - 100;
                                        } else {
                                            enemies[slot].state[10] = MiniGameBase.fromFixed(enemies[slot].worldX) + 100;
                                        }
                                    }
                                    enemies[slot].state[11] = MiniGameBase.fromFixed(enemies[slot].worldY) + 320;
                                    enemies[slot].setAnimMode(1);
                                    break;
                                }
                            }
                        }
                    }
                }

                screens[34].advance(MiniGameBase.frameDelta);
                spawnWait -= MiniGameBase.frameDelta;
                if ((eventTimer -= MiniGameBase.frameDelta) <= 0) {
                    eventTimer = 50;
                    addParticle(34, MiniGameBase.randomInt(10, 16), carLogic.screenX + MiniGameBase.randomInt(-65, 65), carLogic.screenY - MiniGameBase.randomInt(25, 125), 0, MiniGameBase.randomInt(-2, 0), 950, 0);
                }

                // When spawnWait runs out, the round moves to the 3000 countdown and every
                // approaching enemy is sent back. Four passes are enough for the four slots.
                // Setting countdownA stops this branch from the next frame on.
                if (spawnWait < 0) {
                    carLogic.animPlayer.play(1, -1);
                    countdownA = 3000;
                    for (int removed = 0; removed < 4; removed++) {
                        for (int slot = 0; slot < 4; slot++) {
                            if (enemies[slot].state[19] != 101) {
                                continue;
                            }
                            enemies[slot].state[19] = 100;
                            if (MiniGameBase.randomInt(0, 4) < 2) {
                                if (enemies[slot].screenX < 120) {
                                    enemies[slot].state[10] = MiniGameBase.fromFixed(enemies[slot].worldX) - 100;
                                } else {
                                    enemies[slot].state[10] = MiniGameBase.fromFixed(enemies[slot].worldX) + 100;
                                }
                            }
                            enemies[slot].state[11] = MiniGameBase.fromFixed(enemies[slot].worldY) + 320;
                            enemies[slot].setAnimMode(1);
                            break;
                        }
                    }
                }

                if (hitPending) {
                    pendingScore += MiniGameBase.frameDelta;
                }
            }
            // These updates run during the countdown as well as in play.
            GameObject.updateFlaggedInLayer(4);
            updateParticles();
            animator.advance(MiniGameBase.frameDelta);
        }
    }

    /**
     * The grid is 3x3 with cells 30 apart. Columns start at x 90 and rows at y 240, and cells are
     * numbered row by row.
     */
    private static void drawGrid() {
        int cell = 0;
        int overlayY = 0;
        int rowY = 240;
        int animation = 0;
        for (int row = 0; row < 3; row++) {
            int x = 90;
            for (int column = 0; column < 3; column++) {
                switch (cellStates[cell]) {
                    case 0:
                        animation = 0;
                        break;
                    case 1:
                        animation = 1;
                        break;
                    case 2:
                        // Blink once the highlight time has run out
                        if (flashTimer2 <= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused) {
                            animation = 0;
                            break;
                        }
                        animation = 2;
                        break;
                    case 3:
                        animation = 3;
                        break;
                    case 4:
                        animation = 1;
                        break;
                    case 5:
                        animation = 3;
                        break;
                    default:
                        break;
                }
                int elapsed = 0;
                int frame = 0;
                // The frame shown is the first one whose cumulative end lies past the counter. If
                // the counter is beyond all of them, frame 0 is drawn.
                for (int i = 0; i < sprites[34].getFrameCount(animation); i++) {
                    elapsed += sprites[34].getFrameDuration(animation, i);
                    if (cellCounters[cell] < elapsed) {
                        frame = i;
                        break;
                    }
                }
                sprites[34].drawAnimFrame(MiniGameBase.graphics, animation, frame, x, rowY);
                int frameIndex = sprites[34].getAnimFrame(animation, frame);
                KeyEventSink sprite = sprites[34];
                // Collect the positions of the marker modules (type 5) in the frame
                int[] markers;
                // Markers are found in two passes over the same filter: one counts type-5 modules
                // to size the array, the other fills x, y pairs. The two filters must stay
                // identical or the fill overruns or leaves gaps.
                if (Config.hasFrameMarkers) {
                    int markerCount;
                    if (Config.hasFrameMarkers) {
                        int moduleCount = sprite.getModuleCount(frameIndex);
                        markerCount = 0;
                        for (int module = 0; module < moduleCount; module++) {
                            int entry = sprite.frameModuleStart[frameIndex] + module;
                            int flags = sprite.frameModuleFlags[entry] & 0xff;
                            int moduleId = sprite.frameModuleIds[entry] & 0xff;
                            if (Config.useExtendedModuleIds) {
                                // With extended ids, flag bits 0xc0 become id bits 8 and 9. For
                                // example, flags 0x40 adds 0x100 to the id.
                                moduleId |= (flags & 0xc0) << 2;
                            }
                            if ((flags & 0x10) == 0 && sprite.moduleTypes[moduleId] == 5) {
                                markerCount++;
                            }
                        }
                    } else {
                        markerCount = 0;
                    }
                    if (markerCount > 0) {
                        markers = new int[markerCount << 1];
                        int moduleCount = sprite.getModuleCount(frameIndex);
                        int position = 0;
                        for (int module = 0; module < moduleCount; module++) {
                            int entry = sprite.frameModuleStart[frameIndex] + module;
                            int flags = sprite.frameModuleFlags[entry] & 0xff;
                            int moduleId = sprite.frameModuleIds[entry] & 0xff;
                            if (Config.useExtendedModuleIds) {
                                moduleId |= (flags & 0xc0) << 2;
                            }
                            if ((flags & 0x10) == 0 && sprite.moduleTypes[moduleId] == 5) {
                                markers[position] = sprite.getModuleX(frameIndex, module);
                                markers[position + 1] = sprite.getModuleY(frameIndex, module);
                                position += 2;
                            }
                        }
                    } else {
                        markers = null;
                    }
                } else {
                    markers = null;
                }
                // Without markers, overlayY keeps the previous cell's value and starts at 0.
                if (markers != null) {
                    overlayY = rowY + markers[1];
                }
                // Each cell draws its own overlay frame, 6 to 14.
                sprites[34].drawFrame(MiniGameBase.graphics, cell + 6, x, overlayY, 0);
                x += 30;
                cell++;
            }
            rowY += 30;
        }
    }

    private static void drawScene() {
        sprites[34].drawFrame(MiniGameBase.graphics, 36, 120, 10, 0);
        sprites[34].drawFrame(MiniGameBase.graphics, movingRight ? 40 : 41, 120, 10, 0);
        sprites[34].drawFrame(MiniGameBase.graphics, movingRight ? 40 : 41, 120, 10, 0);
        sprites[34].prepareFrame(42);
        // The bar fill is clipped to a width equal to the energy in whole units, starting at x 44.
        MiniGameBase.setClip(44, 0, MiniGameBase.fromFixed(energy), 320);
        sprites[34].drawFrame(MiniGameBase.graphics, 37, 120, 10, 0);
        MiniGameBase.setClip(47, 0, 147, 320);
        for (int i = 0; i < 8; i++) {
            int x = MiniGameBase.fromFixed(trackX[i]) + 9;
            sprites[34].drawFrame(MiniGameBase.graphics, movingRight ? 42 : 43, x, 10, 0);
            // Draw the wrapped copy at the other end of the track
            if (movingRight && MiniGameBase.fromFixed(trackX[i]) + 18 > 194) {
                x -= 147;
                sprites[34].drawFrame(MiniGameBase.graphics, 42, x, 10, 0);
            } else if (!movingRight && MiniGameBase.fromFixed(trackX[i]) < 47) {
                x += 147;
                sprites[34].drawFrame(MiniGameBase.graphics, 43, x, 10, 0);
            }
        }
        // The full 240x320 clip is restored for the drawing that follows.
        MiniGameBase.setClip(0, 0, 240, 320);
    }

    /**
     * Actors are picked in two passes using the same filter: one counts eligible actors in layer
     * 1, the other walks to a random index for each of the 20 slots. Changing one filter without
     * the other shifts the picks.
     */
    private static void initSprites() {
        int[] params = new int[26];
        params[0] = 4;
        params[1] = -100;
        params[2] = 0;
        params[3] = 0;
        params[7] = 9002;
        params[12] = 9002;
        params[19] = -1;
        params[14] = -1;
        params[15] = -1;
        params[16] = 0;
        params[17] = -1;
        params[18] = 0;
        cardSprites = new GameObject[20];
        int candidates = 0;
        for (GameObject actor = GameObject.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
            // Only type 4 actors in group 2 or 3 qualify. Depending on currentVariant, one group
            // is skipped when state[1] is 0 or the variant's excluded value.
            if (actor.type != 4 || actor.animGroup != 3 && actor.animGroup != 2) {
                continue;
            }
            if (GameObject.currentVariant == 0 && actor.animGroup == 3 && (actor.state[1] == 12 || actor.state[1] == 0)) {
                continue;
            }
            if (GameObject.currentVariant == 1 && actor.animGroup == 2 && (actor.state[1] == 11 || actor.state[1] == 0)) {
                continue;
            }
            candidates++;
        }
        for (int slot = 0; slot < 20; slot++) {
            int pick = MiniGameBase.randomInt(0, candidates);
            int index = 0;
            for (GameObject actor = GameObject.layerHeads[1]; actor != null; actor = actor.nextInLayer) {
                if (actor.type != 4 || actor.animGroup != 3 && actor.animGroup != 2) {
                    continue;
                }
                if (GameObject.currentVariant == 0 && actor.animGroup == 3 && (actor.state[1] == 12 || actor.state[1] == 0)) {
                    continue;
                }
                if (GameObject.currentVariant == 1 && actor.animGroup == 2 && (actor.state[1] == 11 || actor.state[1] == 0)) {
                    continue;
                }
                if (index != pick) {
                    index++;
                    continue;
                }
                params[4] = actor.animGroup;
                params[9] = actor.animGroup;
                params[6] = actor.state[1];
                params[11] = actor.state[1];
                cardSprites[slot] = GameObject.createActor(1, params);
                cardSprites[slot].updateLogic();
                // Each copy starts in state 100.
                cardSprites[slot].state[19] = 100;
                break;
            }
        }
    }
}
