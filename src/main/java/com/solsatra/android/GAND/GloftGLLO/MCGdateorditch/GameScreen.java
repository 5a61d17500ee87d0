package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import java.util.Random;

/**
 * The game's main class. This first part holds its static state and the math helpers that need no
 * runtime.
 */
class GameScreen {

    /**
     * Below 0 until GloftDoD2's first setup has run, and again after onDestroy.
     */
    static int errorCode = -1;
    static int flagCount;
    static byte[] configBytes;
    static byte[] slotValues;
    static Random random;
    /** Non-null means the screen is handed to ClassicControlManager as the pending runnable. */
    static Object host;
    static int screenWidth;
    static int screenHeight;
    static ActorData graphics;

    /** Milliseconds since the last frame. Bit 0 of updateFlags means the world is active. */
    static int frameDelta, updateFlags;
    static int scriptCount, focusedActorId, lastItemId, revealedMask, blockTimer;
    static int shakeRange, shakeTimer, shakeX, shakeY;
    /** -1 means no hotspot is selected. */
    static int selectedHotspot = -1;
    static boolean autoWalk, scriptBlocked, itemCollected, blockFlag, altIdRange;
    static GameActor[] specialActors;
    static short[][] wallPolygons;
    static int wallPolygonCount;
    static String[] pathNames;
    static int[] pathCounts;

    /** Angles run from 0 to angleFull, a full turn of 360. */
    static int angleBase, angleQuarter = 90, angleHalf = 180, angleFull = 360;

    // GloftDoD2 restores the fields below to these start values after a destroy.
    static int animOffset, centerY, animState, animationStep, difficulty, menuState2,
            defaultCommand, scrollOffset2, scrollLimit, actorGroup, keyLayout, selectedIndex,
            lastSelectedIndex, scrollOffset, itemCount, listVisible, nextMode, screenY, actorFlags,
            defaultChoice, drawCount, totalFrames, focusRow, focusCol, lastResult, menuWidth,
            menuHeight, focusX, lastTrack, moveDirection, fadeStep, centerX, centerY2, stateElapsed,
            menuIndex, gameMode, pendingState, flagCounter, cooldownA, unlockedMask, collectedMask,
            activeVar, menuState, resetFlag, actionCooldown, moneyTotal, nextEventTimer, entryCount,
            totalEntries, blockCount, blockStart, retryIndex, laneCount, cameraPhase, counterD,
            hudPhase, hudTimer, hudOffset, hudStartY, cameraOffsetX, cameraOffsetY, currentLevel,
            progress, maxSpeed, panelY, rowStartX, gaugeY, gaugeStep, bonusCount, bonusLimit,
            fadeLevel, panX, phaseTime, panTarget, panFrom, minigameId, minigameArg1, minigameArg2,
            minigameArg3, minigameArg4, doneMask, flagR, flagBits, flagT, gameState, elapsedTime,
            scoreC, subTimer, animPhase, animVariant, pauseTimer, distance, bonusTimer, stateTimer,
            bonusBase, bonusLimitHigh, bonusStep, bonusLimitLow, bonusCap, bonusTimer2, heatLevel,
            meterB, meterDelta, meterMax, meterRoll, hitCount, panelTop, panelX, catchRange,
            selectedLane, savedSound, savedMusicA, savedMusicB, stageCount, comboTimer, spawnTimer,
            spawnInterval, spawnSpeed, scoreValue, scoreGoal, scoreAccumulator, extraPw,
            bonusTimer3, bonusDuration, timeLeft, chargeRate, minDelay, alertThreshold, lastEntry,
            countA, dataSize, scriptPos, currentLabel, opsRemaining, entityCount, frameCount,
            tempBufferCount, scriptMode, currentSlot, slotCounter, staticCount, dynamicCount,
            pageCount, pageIndex, lineHeight, currentMap, frameTicks, gridY, cursorIndex, glowRows,
            glowCols, cinTimer, cinOffset, cinPosX, cinPosY, scrollPos, scrollTarget, timeLeft2,
            totalWidth, itemIndex, levelNumber, baseSeed, selectedIndex2, phase, scrollTimer, bonus,
            allowScore, drawIndex, lastHit, comboA, comboB, comboC, flashTimer, lastBest, lastScore,
            bonusTimer4, fadeTimer, pauseTarget, bonusDelay, leftOffsetX, leftOffsetY, leftAlpha,
            rightOffsetX, rightOffsetY, rightAlpha, labelId, selectedOffset, spareRE, spareRF,
            targetSpeed, savedHudX, savedHudY, savedSpawnX, savedSpawnY, savedGaugeX, savedGaugeY,
            savedGaugeStep, savedBonusCount, savedBonusLimit, savedTimerMs, savedLaneCount,
            cooldown, cardCount, bannerId, stateFlags, cardIndex, parameterA, currentSlot2,
            pendingMessageId, messageArg, currentState, previousState, cueValue, cueTimer,
            stateTicks, cueStart, cueEnd, cueStep, cueDelay, flashCount, bonusPhase, bonusIndex,
            bonusTimer5, portraitFrame, portraitIndex, titleId, cursorState, cinematicCount,
            frameCounter, highlightIndex, dialogState, difficulty2, alternateTable, parameterB,
            entryType, forcedTileset, achievementFlags, blinkTimer, inputLength, currentChar;
    static boolean paused, actorToggled, flipped, actionPressed, inMatch, hasPendingItem,
            gameRunning, backPressed, altControl, colorKeyed, symbolMode, firstUnlocked,
            cacheEnabled, confirmFlag, activeVarFlag, compactMode, attackHeld, flagW, inCutscene,
            needsRedraw, hasSaveData, bounceEnabled, clipEnabled, deviceK800, deviceNotTm506,
            deviceTm506, flagOf, flagOg, deviceSpecialCase, flagOi, flagOj, canAttack, isRetreating,
            spawnPending, isJumping, isDanger, isLeaping, isDiving, attackQueued, stepDone, active,
            overflow, flagRc, finished, busy, cheatEnabled, isPlural, autoFireLatched, hasSound,
            bgLoaded, canPause, dataMissing, defaultsApplied, canResume, flagSg, cutsceneFlag,
            pendingAction, exitRequested, restoring, busyA, hardMode, inCutscene2, pendingCutscene,
            cueQueued, flashOn, dialogPending, hasChanges, needsRedraw2, bossAlive, hintFlag,
            bonusMode, hiResMode, bonusMode2;
    static int pendingKeyA = -1, actorType = -1, keyState = -1, hoveredIndex = -1, forcedState = -1,
            cueTrackId = -1;
    static Object labelOffsets, barSprite, buttonSprite, animTable, gameObjects, actorParams,
            pageName, currentText, entryIds2, blockSizes, entryOffsets, bytecode, entryFlags,
            entryValues, entryTypes, entryFlags2, entryRefA, entryRefB, entryRefC, entryRefD,
            entryRefE, entryActors, entryTargets, focusActor, activeObject, messageText,
            backgroundImage, grid, laneAlerts, cursorSprite, goalSprite, frameSprite, playerSprites,
            enemySprites, backgroundTile, foregroundTile, hudSprite, coordsX, coordsY, laneCharge,
            laneRow, laneFrame, codeBuffer, activeIds, spriteIds, entryOffsets2, entryCounts,
            callStack, actors, entities, entityFlags, backgroundItem, cueList, actorList, slotIds,
            activeSlots, currentText2, glowBitmapA, glowBitmapB, levelData, currentEntity,
            optionIds, order, feedbackText, activeWidget, firstItem, activePlayer, itemIds,
            itemValues, cardSprites, backgroundSprite, backgroundImages, currentText3, textWidths,
            ints, animSprites, spriteFrames, spriteTiles, spriteAnimFrames, configTable,
            currentCounts, scores, bonusCounts, counterTable, playerName, inputText;
    static Sprite body, iconSetB;
    static int soundCueA = 100, soundCueB = 100;
    static Widget[] menuItems;
    static GameActor[] spriteList;
    static int[][] cueMap;
    static short[][] tempBuffers;
    static GameActor bossObject;
    static Sprite[] sprites;
    static long elapsedTime2;
    static int[] cellValues = {2, 1, 6, 3, 99, 0, 4, 5};
    static int[] laneTable = {99, 0, 4, 5, 2, 1, 6, 3};
    static int[] cursorHistory = new int[9];
    static int[] eventList = new int[50];
    static int[] offsetTable = new int[58];
    static Object lock = new Object();
    static short[] shortTable = new short[500];
    static int defaultWidth = 240;
    static int defaultHeight = 320;
    static boolean toggleFlag = true;

    /** 24.8 fixed point to whole units. */
    static int roundToUnit(int value) {
        return value >> 8;
    }

    /** a / b in 24.8 fixed point; 1 / 3 gives 85. */
    static int divideFixed(int a, int b) {
        return (a << 8) / b;
    }

    static int sqrt(int value) {
        return (int) Math.sqrt(value);
    }

    /** The direction of (dx, dy) in 0..angleFull, 0 along +x and angleQuarter along +y. */
    static int angle(int dx, int dy) {
        int a = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        return a < 0 ? a + angleFull : a;
    }

    /** The cosine times 256. */
    static int cosine(int angle) {
        return (int) Math.round(Math.cos(Math.toRadians(angle)) * 256);
    }

    /** A value in lo..hi-1; lo when the range is empty. */
    static int randomInRange(int lo, int hi) {
        return hi > lo ? lo + random.nextInt(hi - lo) : lo;
    }

    /** Whether two {left, top, right, bottom} rectangles overlap. */
    static boolean intersects(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
