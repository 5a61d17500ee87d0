package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import app.ui.gfx.Picture;

public final class PursuitMiniGame extends GameCanvas
        implements GameCallback {

    static Actor carLogic;

    static int[]         cellStates;
    static int[]         cellCounters;
    static int[]         trackX;
    static int           spawnTimer;
    static int           eventTimer;
    static int           countdownA;
    public static int    spawnTimerB;
    public static int    spawnTimerC;
    static int           bestStreak;
    public static int    comboCount;
    public static int    comboCount2;
    static int           comboCount3;
    static int           collectedCount;
    static int           earnedMs;
    static int           elapsedTime;
    static int           livesLeft;
    static int           pendingScore;
    static int           totalScore;
    static int           timeStackTop;
    static int           timeRemainder;
    static int           timeSlot;
    static int           timeFlags;
    static int           effectB;
    static int           effectC;
    static int           selectedSlot;
    static int           spawnWait;
    static int           lifeSpacing;
    public static int    hitCountA;
    public static int    hitCountB;
    public static int    hitCountC;
    public static int    hitCountD;
    public static int    hitCountE;
    public static int    hitCountF;
    static boolean       hitPending;
    static boolean       movingRight;

    public static int    phase3;
    static int           cameraFocusX;
    static int           cameraFocusY;
    public static boolean cinematicRequested;

    static boolean        introPlaying;
    static int           introStep;

    public static SpriteSheet[] sprites;
    static Picture[]     glowImages;
    public static boolean dragging;
    static int           cycleTimer;
    static int           stunTimer;

    public static int    sliderValue; // 0..110

    static Actor         opponentObj;
    static Actor         targetActor;

    static Actor[]       enemies2;
    static MediaLayerPlayer   animator;
    public static int    cooldown;

    static int           phase4;
    static boolean       roundActive;

    public static int    currentLevelId;

    public static int    levelNo;

    public static int    bestTimeMs;

    public static int    resultTimer;

    public static int    quarterTurn;
    public static int    halfTurn;
    public static int    threeQuarterTurn;

    public static MediaLayerPlayer[] screens;

    public static boolean alive;
    public static boolean skipRequested;
    public static Actor  entityE;

    /**
     * This runs one step of the aiming round per frame. phase3 selects the step: 0 pick target, 1
     * face nearest target, 2 wait, 3 aim, 4 throw, 5 result, 6 end.
     */
    private static void runSequence() {
        switch (phase3) {
        case 0: {
            targetActor = null;
            Actor c = Actor.layerHeads[1];
            while (c != null) {
                if (c.type == 24
                    && c.state[1] == 0
                    && c.state[0] == 1) {
                    targetActor = c;
                    // Setting state[1] claims this actor, so a later pass through state 0 moves on
                    // to another one.
                    c.state[1] = 1;
                    break;
                }
                c = c.nextInLayer;
            }
            moveActorTo(carLogic.id,
                        GameCanvas.toPixelSize(c.worldX),
                        GameCanvas.toPixelSize(c.worldY),
                        0);
            phase3 = 1;
            break;
        }
        case 1:
            if (isAnimDone(carLogic.id)) {
                targetActor = null;
                Actor c = Actor.layerHeads[1];
                Actor bestPed = null;
                int bestDist = 99999999;
                while (c != null) {
                    if (c.type == 24
                        && c.state[0] == 0) {
                        int d = Actor.manhattanDistance(c.worldX, c.worldY,
                                                        carLogic.worldX,
                                                        carLogic.worldY);
                        if (d < bestDist) {
                            bestDist = d;
                            bestPed = c;
                        }
                    }
                    c = c.nextInLayer;
                }
                if (bestPed != null) {
                    Actor.facingDirection = 4242;
                    Actor.enterAttack(carLogic);
                    int dx = carLogic.worldX - bestPed.worldX;
                    int dy = carLogic.worldY - bestPed.worldY;
                    int scaledSpeed;
                    // The angle is a fixed-point fraction of a full turn for the vector from the
                    // target to the car, since dx and dy are car minus target.
                    if (Config.useAtanTable) {
                        // lazily built arctangent table for one octant
                        if (GameCanvas.atanTable == null) {
                            GameCanvas.atanTable = new int[GameCanvas.atanSteps + 1];
                            // One octant is enough. Each branch divides the smaller absolute
                            // component by the larger, so the index atanSteps * minor / major
                            // stays in 0..atanSteps and the table needs atanSteps + 1 entries.
                            for (int k = 0; k < GameCanvas.atanSteps + 1; k++) {
                                GameCanvas.atanTable[k] = GameCanvas.scaleSpeed(GameCanvas.atanSteps, k);
                            }
                        }
                        // The octant value is mirrored into its quadrant with the
                        // angle90/180/270/360 offsets. dx == dy == 0 gives angle 0.
                        if (dx == 0) {
                            scaledSpeed = dy > 0 ? GameCanvas.angle90 : dy == 0 ? 0 : GameCanvas.angle270;
                        } else if (dx > 0) {
                            if (dy >= 0) {
                                if (dx >= dy) {
                                    scaledSpeed = GameCanvas.atanTable[GameCanvas.atanSteps * dy / dx];
                                } else {
                                    scaledSpeed = GameCanvas.angle90
                                                  - GameCanvas.atanTable[GameCanvas.atanSteps * dx / dy];
                                }
                            } else {
                                int ady = -dy;
                                if (dx >= ady) {
                                    scaledSpeed = GameCanvas.angle360
                                                  - GameCanvas.atanTable[ady * GameCanvas.atanSteps / dx];
                                } else {
                                    scaledSpeed = GameCanvas.atanTable[dx * GameCanvas.atanSteps / ady]
                                                  + GameCanvas.angle270;
                                }
                            }
                        } else {
                            int adx = -dx;
                            if (dy >= 0) {
                                if (adx >= dy) {
                                    scaledSpeed = GameCanvas.angle180
                                                  - GameCanvas.atanTable[GameCanvas.atanSteps * dy / adx];
                                } else {
                                    scaledSpeed = GameCanvas.atanTable[adx * GameCanvas.atanSteps / dy]
                                                  + GameCanvas.angle90;
                                }
                            } else {
                                int ady = -dy;
                                if (adx >= ady) {
                                    scaledSpeed = GameCanvas.atanTable[ady * GameCanvas.atanSteps / adx]
                                                  + GameCanvas.angle180;
                                } else {
                                    scaledSpeed = GameCanvas.angle270
                                                  - GameCanvas.atanTable[adx * GameCanvas.atanSteps / ady];
                                }
                            }
                        }
                    } else {
                        scaledSpeed = GameCanvas.scaleSpeed(dx, dy);
                    }
                    int hitR_ = 360 * scaledSpeed >> Config.fixedPointShift; // direction angle in degrees

                    // Each 90-degree sector maps to a facing index, and the animations step by 4
                    // per facing. For example, hitCountA 3 plays sequences 54, 55 and 56 instead
                    // of 42, 43 and 44.
                    if (hitR_ > 45 && hitR_ <= 135)
                        hitCountA = 0;
                    else if (hitR_ > 135 && hitR_ <= 225)
                        hitCountA = 3;
                    else if (hitR_ > 225 && hitR_ <= 315)
                        hitCountA = 1;
                    else
                        hitCountA = 2;

                    carLogic.computeScreenPos();
                    bestPed.computeScreenPos();
                    // midpoint between the car and the target
                    hitCountB = carLogic.screenX + (bestPed.screenX - carLogic.screenX >> 1);
                    // The >> 1 rounds toward negative infinity while / 2 rounds toward zero, so
                    // negative offsets can differ by one pixel between the two points.
                    hitCountC = carLogic.screenY + (bestPed.screenY - carLogic.screenY >> 1);
                    // point beyond the target, half the distance further out
                    hitCountD = bestPed.screenX + (bestPed.screenX - carLogic.screenX) / 2;
                    hitCountE = bestPed.screenY + (bestPed.screenY - carLogic.screenY) / 2;
                    // These two points are the ends of the aim slide. For example, a car at x 100
                    // and a target at 160 give 130 and 190.
                    opponentObj = bestPed;
                } else {
                    setState(0);
                }
                // This runs whether or not a target was found, so the aim cycle starts even after
                // setState(0).
                startCycle();
            }
            break;

        case 2:
            // startCycle leaves cinematicRequested true and livesLeft 0, so this state normally
            // sums frameDelta until livesLeft passes 250 before the aim animation starts. The key
            // branch runs only if the flag was cleared.
            if (cinematicRequested && livesLeft > 250) {
                carLogic.animator.play(42 + hitCountA * 4, -1);
                phase3 = 3;
                currentLevelId = 0;
                // Clearing the flag makes state 3 run its one-time setup on the next frame.
                cinematicRequested = false;
            } else if (!cinematicRequested) {
                if (GameCanvas.getPressedKey() != 11
                    && GameCanvas.getPressedKey() != 5) {
                   break;
                }
                MediaLayerPlayer dobj_c = carLogic.animator;
                dobj_c.play(0, -1);
                cinematicRequested = true;
                livesLeft = 0;
            } else if (cinematicRequested) {
                livesLeft += GameCanvas.frameDelta;
            }
            break;

        case 3:
            // sliderValue is written by drawSlider, so this reads the value from the last drawn
            // frame.
            if (sliderValue < 25) {
                carLogic.animator.play(42 + hitCountA * 4, 1);
            } else {
                carLogic.animator.play(44 + hitCountA * 4, -1);
            }
            // On the first frame of state 3, the slide starts rising and an 8999 countdown in
            // frameDelta units is armed.
            if (!cinematicRequested) {
                effectC = 0;
                cinematicRequested = true;
                chooseComboState();
                updateSlide();
                bestTimeMs = 8999;
            } else {

                // A held confirm key releases the throw. chooseComboState runs once more so
                // comboCount2 reflects the slider at release.
                if ((GameCanvas.getHeldKey() == 11
                        || GameCanvas.getHeldKey() == 5)
                     && cinematicRequested) {
                    setVisible(29, false);
                    alive = false;
                    cooldown = 0;
                    spawnTimerC = 0;
                    phase3 = 4;
                    carLogic.animator.play(43 + hitCountA * 4, 1);
                    livesLeft = 0;
                    chooseComboState();
                } else if (bestTimeMs <= 0 && cinematicRequested) {
                    resultTimer = 400;
                    spawnTimerB++;
                    carLogic.animator.play(hitCountA + 0, -1);
                    comboCount2 = -1;
                    phase3 = 5;
                } else if (cinematicRequested) {
                    // The countdown is clamped at 0 so the timeout branch fires on the next frame.
                    if ((bestTimeMs > 0)
                            && (bestTimeMs -= GameCanvas.frameDelta) < 0) {
                        bestTimeMs = 0;
                    }
                    chooseComboState();
                    updateSlide();
                } else {
                    if (currentLevelId < 4000) {
                        carLogic.animator.play(42 + hitCountA * 4, 1);
                        currentLevelId += GameCanvas.frameDelta;
                    } else {
                        carLogic.animator.play(41 + hitCountA * 4, 1);
                        currentLevelId += GameCanvas.frameDelta;
                        if (currentLevelId > 5500) {
                            currentLevelId = 0;
                        }
                    }
                }
            }
            break;

        case 4:
            // dragging turns on from frame 2 of this facing's throw animation and stays on until
            // the zoom camera finishes.
            if (carLogic.animator.sequence == 43 + hitCountA * 4
                && carLogic.animator.frame >= 2) {
                dragging = true;
            }
            if (carLogic.animator.isFinished()) {
                carLogic.animator.play(hitCountA + 0, -1);
            }
            if (updateZoomCamera()) {
                dragging = false;
                phase3 = 5;
                spawnTimerB++;
            }
            break;

        case 5:
            if (resultTimer <= 0) {
                clearQueueSlots();
                opponentObj.animator.play(opponentObj.state[2] == 14 ? 7 : 5, -1);
                // A round has fifteen attempts. After every third attempt (3, 6, 9, 12) state 0
                // picks a new target; otherwise the same target is aimed at again.
                if (spawnTimerB < 15) {
                    if (spawnTimerB % 3 == 0) {
                        phase3 = 0;
                    } else {
                        phase3 = 3;
                        startCycle();
                    }
                } else {
                    phase3 = 6;
                }
            }
            break;

        case 6:
            if ((GameCanvas.getPressedKey() == 11
                    || GameCanvas.getPressedKey() == 5)) {
                comboCount = levelNo;
                carLogic.animator.play(hitCountA + 0, -1);
                clearQueueSlots();
                setState(0);
            }
            break;
        }
        // While cooldown is above 2050, three particles are added every frame. Meanwhile cooldown
        // runs down by frameDelta each frame.
        if (cooldown > 2050) {
            for (int i = 0; i < 3; i++) {
                addParticle(14, 11, 218, 84, GameCanvas.randomRange(-70, 20),
                            GameCanvas.randomRange(-70, -20), 2000, 40);
            }
        }
        if (cooldown > 0) {
            updateParticles();
            cooldown -= GameCanvas.frameDelta;
        }
    }
    
    // draws the dotted throw arc, layering the target's two halves around it
    private static void drawTrack() {
        boolean rightDrawn;
        boolean leftDrawn;
        int fx = cameraFocusX;
        int fy = cameraFocusY;
        // The target is drawn as two frame layers, 0 and 1. A car at or below the target puts both
        // layers behind the whole arc; otherwise comboCount2 decides which layers go over the
        // dots.
        if (carLogic.worldY >= opponentObj.worldY) {
            drawLeftMarker();
            drawRightMarker();
            rightDrawn = true;
            leftDrawn = true;
        } else {
            rightDrawn = false;
            leftDrawn = false;
        }
        int i = 0;
        // This draws 33 dots, for t = 70..390 of a 400-step path from the camera focus to the aim
        // point.
        for (int t = 70; t < 400; t += 10) {
            int px = fx + ((selectedSlot - fx) * t) / 400;
            int py = ((effectB - fy) * t) / 400;
            // The height is a parabola peaking at t = 200: 40000 - (200 - t)^2 world units,
            // converted to pixels. For example, t = 70 gives 23100 and t = 200 gives 40000.
            py += fy
                  - GameCanvas
                     .toPixelSize(40000 - (200 - t) * (200 - t));
            int alpha;
            // Alpha rises over the first 16 dots and falls over the rest: i = 0 gives 0, i = 16
            // gives 19 and i = 32 gives 1. The clamp keeps the glowImages index at most 19.
            if (i < 16) {
                alpha = i * 19 / 16;
                // With comboCount2 == 1, layer 1 goes in after the first dot, so that dot sits
                // under it.
                if (leftDrawn && !rightDrawn && comboCount2 == 1
                    && carLogic.worldY <= opponentObj.worldY) {
                    drawRightMarker();
                    rightDrawn = true;
                }
                if (!leftDrawn && carLogic.worldY <= opponentObj.worldY) {
                    drawLeftMarker();
                    // For 97 and 98, both layers go in before the first dot, so the whole arc is
                    // drawn over the target.
                    if (comboCount2 == 98 || comboCount2 == 97) {
                        drawRightMarker();
                        leftDrawn = true;
                        rightDrawn = true;
                    } else {
                        leftDrawn = true;
                    }
                }
            } else {
                alpha = (33 - i) * 19 / 16;
            }
            alpha = alpha < 19 ? alpha : 19;
            GameCanvas.graphics.drawImage(glowImages[alpha], px, py, 3);
            i++;
        }
        // For 2, 0 and 99, layer 1 is drawn after all dots and covers the arc.
        if (comboCount2 == 2 && carLogic.worldY <= opponentObj.worldY) {
            drawRightMarker();
        }
        if (carLogic.worldY <= opponentObj.worldY && (comboCount2 == 0 || comboCount2 == 99)) {
            drawRightMarker();
        }
    }

    /**
     * The aim point moves from (hitCountB, hitCountC) to (hitCountD, hitCountE) by hitCountF/1000.
     * hitCountF ping-pongs between 0 and 1000 by frameDelta, with effectC as the direction (0
     * rising, 1 falling).
     */
    private static void updateSlide() {
        selectedSlot = hitCountB + ((hitCountD - hitCountB) * hitCountF) / 1000;
        effectB = hitCountC + ((hitCountE - hitCountC) * hitCountF) / 1000;
        if (effectC == 0) {
            hitCountF += GameCanvas.frameDelta;
            if (hitCountF > 1000) {
                hitCountF = 1000;
                effectC = 1;
            }
        } else {
            hitCountF -= GameCanvas.frameDelta;
            if (hitCountF < 0) {
                hitCountF = 0;
                effectC = 0;
            }
        }
    }

    private static void drawSlider() { // sliderValue 0..110
        // The knob y runs from 175 at hitCountF 0 to 65 at 1000. sliderValue tracks the same
        // fraction on 0..110, so 550 gives 60.
        int y = 175 - (hitCountF * 110) / 1000;
        sprites[9].drawAt(GameCanvas.graphics, 133, 120, 300, 0);
        sprites[9].drawAt(GameCanvas.graphics, 134, y, 300, 0);
        sliderValue = 110 * hitCountF / 1000;
    }

    private static void drawLeftMarker() {
        opponentObj.animator.source.drawFrame(GameCanvas.graphics,
                                              opponentObj.animator.getFrameIndex(),
                                              0,
                                              opponentObj.screenX,
                                              opponentObj.screenY,
                                              opponentObj.animator.source.getFrameSize(opponentObj.animator.getFrameIndex(),
                                                                                       0));
    }

    private static void drawRightMarker() {
        opponentObj.animator.source.drawFrame(GameCanvas.graphics,
                                              opponentObj.animator.getFrameIndex(),
                                              1,
                                              opponentObj.screenX,
                                              opponentObj.screenY,
                                              opponentObj.animator.source.getFrameSize(opponentObj.animator.getFrameIndex(),
                                                                                       1));
    }

    /**
     * This maps the slider to a result band. Up to 60 gives 0, 61..69 gives 99 and 70..85 gives 2.
     * Above 85, facings 2 and 3 give 97 for 86..96 and 98 for 97 and up; other facings give 1.
     */
    private static void chooseComboState() {
        if (sliderValue < 70) {
            if (sliderValue > 60) {
                comboCount2 = 99;
            } else {
                comboCount2 = 0;
            }
        } else if (sliderValue > 85) {
            if (sliderValue < 120 && (hitCountA ==3 || hitCountA ==2)) {
                if (sliderValue < 97) {
                    comboCount2 = 97;
                } else {
                    comboCount2 = 98;
                }
            } else {
                comboCount2 = 1;
            }
        } else {
            comboCount2 = 2;
            // Band 2 also pins the aim point at 70% of the slide.
            selectedSlot = hitCountB + ((hitCountD - hitCountB) * 700) / 1000;
            effectB =hitCountC + ((hitCountE - hitCountC) * 700) / 1000;
        }
    }

    /**
     * This resets the slide and takes the car's current screen position as the arc origin. It ends
     * in the state-2 wait (flag set, livesLeft 0), and the sequence 0 call replaces the first
     * animation choice.
     */
    private static void startCycle() {
        effectC  = 0;
        phase3   = 2;
        carLogic.animator.play(hitCountA + 0, -1);
        cinematicRequested = false;
        cameraFocusX = carLogic.screenX;
        cameraFocusY = carLogic.screenY;
        hitCountF = 0;

        MediaLayerPlayer dobj_c = carLogic.animator;
        dobj_c.play(0, -1);
        cinematicRequested = true;
        livesLeft = 0;
    }


    private static void initGame() {
        prepareRound();
        phase4 = 0;
        timeStackTop = 0;
        timeRemainder = 480;
        timeSlot = 0;
        timeFlags = 0;
        bestStreak = 0;
        earnedMs = 0;
        comboCount3 = 0;
        pendingScore = 0;
        totalScore = 0;
        hitPending = false;
        roundActive = false;
        cellStates = new int[10];
        cellCounters = new int[10];
        cycleTimer = 0;
        collectedCount = -1;
        stunTimer = 400;
        lifeSpacing = -1;
        carLogic.animator.play(1, -1);
        elapsedTime = 76 << Config.fixedPointShift;
        screens[34] = new MediaLayerPlayer(sprites[34], 120, 320);
        screens[34].play(16, -1);
        spawnWait = 30000;
        eventTimer = 0;
        movingRight = true;
        trackX = new int[8];
        countdownA = 0;

        animator = new MediaLayerPlayer(sprites[34], 0, 0);
        for (int k = 0; k < 8; k++) {
            // These are eight lanes at x = 47, 65, ..., 173 pixels, stored in fixed point.
            trackX[k] = (47 + k * 18) << Config.fixedPointShift;
        }
        clearQueueSlots();
        int[] params = new int[26];
        params[0] = 4;
        params[1] = -100;
        params[2] = GameCanvas.toPixelSize(carLogic.worldX);
        params[3] = GameCanvas.toPixelSize(carLogic.worldY) + 320;
        params[7] = 9002;
        params[12] = 9002;
        params[19] = -1;
        params[14] = -1;
        params[15] = -1;
        params[16] = 0;
        params[17] = -1;
        params[18] = 0;
        enemies2 = new Actor[4];
        Actor c = Actor.layerHeads[1];
        // The first pass counts eligible type-4 actors. Its skip rules must match the second pass
        // exactly, or idx would not line up with the same set.
        int count = 0;
        while (c != null) {
            if (c.type == 4
                && (c.animGroup == 3
                    || c.animGroup == 2)) {
                if (Actor.animFrame2 == 0 && c.animGroup == 3
                    && (c.state[1] == 12
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (Actor.animFrame2 == 1
                    && c.animGroup == 2
                    && (c.state[1] == 11
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                count++;
            }
            c = c.nextInLayer;
        }
        for (int k = 0; k < 4; k++) {
            // Picks may repeat. If no eligible actor reaches idx, enemies2[k] stays null.
            int idx = GameCanvas.randomRange(0, count);
            c = Actor.layerHeads[1];
            int seen = 0;
            while (c != null) {
                if (c.type != 4
                    || (c.animGroup != 3
                        && c.animGroup != 2)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (Actor.animFrame2 == 0 && c.animGroup == 3
                    && (c.state[1] == 12
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (Actor.animFrame2 == 1
                    && c.animGroup == 2
                    && (c.state[1] == 11
                        || c.state[1] == 0)) {
                    c = c.nextInLayer;
                    continue;
                }
                if (seen != idx) {
                    seen++;
                    c = c.nextInLayer;
                } else {
                    // The group and state are each written to two param slots, 4/9 and 6/11.
                    params[9] = c.animGroup;
                    params[4] = c.animGroup;
                    params[11] = c.state[1];
                    params[6] = c.state[1];
                    enemies2[k] = Actor.createActor(4, params);
                    enemies2[k].updateLogic();
                    enemies2[k].state[19] = 100;
                    break;
                }
            }
        }
        spawnTimer = 2000;
        if (entityE != null) {
            entityE.unlinkFromLayer();
            Actor.insertInLayer(entityE, 4);
        }
        // introPlaying follows skipRequested. When it is off, the tick state is set directly.
        if (skipRequested) {
            introPlaying = true;
        } else {
            introPlaying = false;
        }
        if (introPlaying) {
            introStep = 0;
        } else {
            setTickState(10, true);
        }
    }

    public static int    streamPosition;
}
