package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import app.ui.bl;

public final class PursuitMiniGame extends MiniGameBase implements GameCallback {

    // Handles active cinematics outside the reserved slot range once runScriptStep
    // reports them: those flagged with bit 2 go to setCinematicLooping, the rest are stopped.
    private static void stopFinishedCinematics()
    {
        for(int i = 0; i < cinematicCount; i++)
            if(cinematicActive[i] && (i < firstSlot || i >= firstSlot + groupSize) && runScriptStep(i))
            {
                if((cinematicFlags[i] & 2) != 0)
                    setCinematicLooping(i, true);
                else
                {
                    clearActiveSprite(i);
                    new StringBuffer("Background Cinematic ").append(i).append(" Stopped");
                }
            }

    }

    // Shorthand for createSprite with both middle arguments set to 0.
    public static SpriteSheet createSimpleSprite(int resId, int paletteCount, boolean useAlpha, boolean loopAnim)
    {
        return createSprite(resId, paletteCount, 0, 0, useAlpha, loopAnim);
    }

    // Clears the given slot of the queue entry for id; once all its slots are
    // empty the lane is cleared.
    private static void markLaneHit(int id, int slot, int type)
    {
        if(activeCount > 0)
        {
            // Only the first of the three queue rows whose id matches is handled. The flash and
            // redraw happen even when type is not 1.
            for(int j = 0; j < 3; j++)
            {
                if(commandQueue[j][0] != id)
                    continue;
                int k = slot <= 0 ? 2 : (slot - 1) * 3 + 6;
                if(type == 1)
                    commandQueue[j][k] = -1;
                if(commandQueue[j][2] == -1 && commandQueue[j][6] == -1 && commandQueue[j][9] == -1 && commandQueue[j][12] == -1 && commandQueue[j][15] == -1)
                    clearLane(id, j);
                GameObject.flashTimer = 150;
                GameObject.needsRedraw = true;
                updateTargetPositions();
                return;
            }

        }
    }

    // Spawns a shot from the given object into the first free slot of hudSprites;
    // the object with id -101 also starts the fire cooldown.
    public static final void setActiveState(GameObject gameobject)
    {
        int attributes[] = SpriteSheet.allocArgs(null);
        // When all 30 slots are occupied, no shot is created.
        for(int i = 0; i < hudSprites.length; i++)
        {
            if(hudSprites[i] != null)
                continue;
            attributes[0] = 101;
            attributes[1] = -100;
            attributes[2] = gameobject.screenX;
            attributes[3] = gameobject.screenY;
            hudSprites[i] = GameObject.createActor(4, attributes);
            hudSprites[i].state[0] = 0;
            // This is (-10 - 285) << shift, i.e. -295 in fixed point. Shots from any id other than
            // -101 replace it with 285 minus the shooter's worldY.
            hudSprites[i].state[1] = (-10 << FixedMath.fixedPointShift) - (285 << FixedMath.fixedPointShift);
            hudSprites[i].state[2] = 1;
            hudSprites[i].state[3] = 1;
            hudSprites[i].state[4] = 2000;
            if(gameobject.id != -101)
            {
                hudSprites[i].loadPhase = gameobject.loadPhase;
                hudSprites[i].state[1] = (285 << FixedMath.fixedPointShift) - gameobject.worldY;
                hudSprites[i].state[2] = 0;
            }
            else
            {
                hudSprites[i].state[4] = 1000;
                fireCooldown = 800;
                setVisible(20, false);
            }
            hudSprites[i].updateLogic();
            return;
        }

    }

    // Sets bonusActive if any of entries 4..7 of the current level has both flag bits set.
    private static void checkBonusSprite()
    {
        bonusActive = false;
        // Only entries 4 to 7 are checked. The break limits bonusCount to one increase per call.
        for(int i = 0; i < 4; i++)
        {
            if((deck[currentLevel][i + 4] & 0x800000) == 0 || (deck[currentLevel][i + 4] & 0x8000000) == 0)
                continue;
            bonusActive = true;
            bonusCount++;
            break;
        }

    }

    // Resets the stage state and creates its background objects, the player and the boss.
    private static void initStage()
    {
        state = 0;
        lastInput = 0;
        fireCooldown = 0;
        shotCooldown = 0;
        formationIndex = 0;
        shotCount = 0;
        bossDelay = 0;
        enemyCount = 0;
        lives = 2;
        comboCount = 0;
        // powerLevel is fixed point, so 1 << shift is a multiplier of 1.
        powerLevel = 1 << FixedMath.fixedPointShift;
        shotPending = false;
        retryChosen = false;
        restarted = false;
        setTickState(6, true);
        int attributes[] = SpriteSheet.allocArgs(null);
        attributes[0] = 102;
        bannerSprites = new GameObject[10];
        for(int i = 0; i < 10; i++)
        {
            attributes[1] = -100;
            // Background objects are scattered over the 240 by 320 area cleared in renderStage.
            attributes[2] = randomRange(1, 240);
            attributes[3] = randomRange(1, 320);
            bannerSprites[i] = GameObject.createActor(4, attributes);
            bannerSprites[i].updateLogic();
            bannerSprites[i].state[0] = 0;
            bannerSprites[i].state[1] = 1;
        }

        bonusItems = new GameObject[5];
        for(int i = 0; i < 5; i++)
        {
            attributes[1] = -100;
            attributes[2] = randomRange(1, 240);
            attributes[3] = randomRange(1, 320);
            bonusItems[i] = GameObject.createActor(4, attributes);
            bonusItems[i].updateLogic();
            bonusItems[i].state[0] = 1;
            bonusItems[i].state[1] = 1;
        }

        visitedFlags = new boolean[7];
        enemies = new GameObject[21];
        attributes[0] = 100;
        attributes[1] = -101;
        attributes[2] = formationPositions[formationIndex << 1];
        // The cursor starts 205 pixels below formation point 0. formationIndex is then advanced so
        // the boss's first target is point 1.
        attributes[3] = formationPositions[(formationIndex << 1) + 1] + 205;
        cursorSprite = GameObject.createActor(4, attributes);
        cursorSprite.updateLogic();
        cursorSprite.state[2] = 1;
        cursorSprite.state[9] = 1;
        cursorSprite.state[10] = 0;
        attributes[1] = -102;
        attributes[2] = formationPositions[formationIndex << 1];
        attributes[3] = formationPositions[(formationIndex << 1) + 1];
        formationIndex++;
        boss = GameObject.createActor(4, attributes);
        boss.updateLogic();
        boss.state[2] = 0;
        boss.state[3] = formationPositions[formationIndex << 1] << FixedMath.fixedPointShift;
        boss.state[4] = formationPositions[(formationIndex << 1) + 1] << FixedMath.fixedPointShift;
        boss.state[5] = 30;
        boss.state[7] = 0;
        boss.state[9] = 1;
        boss.state[10] = 0;
        // Up to 30 shots can be alive at once.
        hudSprites = new GameObject[30];
    }

    // Advances the stage by one frame: state transitions, shot collisions, player
    // movement and enemy spawning.
    private static void updateStage()
    {
        int attributes[] = SpriteSheet.allocArgs(null);
        int elapsed = frameTime;
        if(state == 0)
        {
            // Any pending animation keeps resetting the 600 ms intro wait.
            if(pendingAnim != 0)
                lastInput = 0;
            if(lastInput >= 600)
            {
                state = 1;
                lastInput = 0;
                elapsed = 0;
            }
        } else
        if(state == 1)
        {
            // Pressing 5 or 11 skips the intro by jumping to the last formation point with the
            // move marked done. The next frame then pushes formationIndex to 6 and ends the intro.
            if(isPressed(5) || isPressed(11))
            {
                formationIndex = 5;
                boss.state[2] = 1;
                boss.worldX = formationPositions[formationIndex << 1] << FixedMath.fixedPointShift;
                boss.worldY = formationPositions[(formationIndex << 1) + 1] << FixedMath.fixedPointShift;
            } else
            if(boss.state[2] == 1)
            {
                formationIndex++;
                // Points 0 to 5 are used, so formationPositions must hold at least 12 values.
                if(formationIndex >= 6)
                {
                    // After a retry, state 2 is skipped and play resumes directly in state 3.
                    if(restarted)
                    {
                        setVisible(12, false);
                        state = 3;
                        lastInput = 0;
                        for(int k = 0; k < 7; k++)
                            visitedFlags[k] = true;

                        elapsed = 0;
                    } else
                    {
                        state = 2;
                        lastInput = 0;
                        elapsed = 0;
                    }
                } else
                {
                    boss.state[2] = 0;
                    boss.state[3] = formationPositions[formationIndex << 1] << FixedMath.fixedPointShift;
                    boss.state[4] = formationPositions[(formationIndex << 1) + 1] << FixedMath.fixedPointShift;
                }
            }
            cursorSprite.worldX = boss.worldX;
            cursorSprite.worldY = boss.worldY + (205 << FixedMath.fixedPointShift);
            // The cursor follows 205 pixels below the boss but never above y 285.
            if(cursorSprite.worldY < 285 << FixedMath.fixedPointShift)
                cursorSprite.worldY = 285 << FixedMath.fixedPointShift;
        } else
        if(state == 2)
        {
            if(lastInput >= 0 && (isPressed(5) || isPressed(11)))
            {
                setVisible(12, false);
                state = 3;
                lastInput = 0;
                for(int k = 0; k < 7; k++)
                    visitedFlags[k] = true;

                elapsed = 0;
            }
        } else
        if(state == 3)
        {
            // In state 3 the player can move for 3000 ms, but firing is only allowed in state 4.
            if(lastInput >= 3000)
            {
                state = 4;
                lastInput = 0;
                elapsed = 0;
            }
        } else
        if(state == 4)
        {
            for(int j = 0; j < hudSprites.length; j++)
            {
                if(hudSprites[j] == null)
                    continue;
                if(hudSprites[j].state[3] == 0)
                {
                    // A player shot (state[2] == 1) that reaches state[3] == 0 without hitting
                    // anything resets the power multiplier to 1.
                    if(hudSprites[j].state[2] == 1)
                        powerLevel = 1 << FixedMath.fixedPointShift;
                    hudSprites[j].unlinkFromLayer();
                    hudSprites[j] = null;
                } else
                if(hudSprites[j].state[2] == 0)
                {
                    // The player can be hit only after the 4000 ms respawn cooldown has run out,
                    // while no respawn is pending, and while the cursor's state[9] is 1.
                    if(shotCooldown <= 0 && !shotPending && cursorSprite != null && cursorSprite.state[9] == 1 && cursorSprite.overlapsActor(hudSprites[j]))
                    {
                        hudSprites[j].unlinkFromLayer();
                        hudSprites[j] = null;
                        setVisible(27, false);
                        lives--;
                        shotPending = true;
                        shotCount = 0;
                        powerLevel = 1 << FixedMath.fixedPointShift;
                        cursorSprite.state[2] = 0;
                        cursorSprite.state[3] = cursorSprite.worldX;
                        cursorSprite.state[4] = formationPositions[1] << FixedMath.fixedPointShift;
                        // lives starts at 2 and the game ends only below 0, so the third hit ends
                        // it. The HUD then draws no life icons.
                        if(lives < 0)
                        {
                            state = 5;
                            lastInput = 0;
                            elapsed = 0;
                        }
                    }
                } else
                {
                    for(int k = 0; k < enemies.length; k++)
                    {
                        if(enemies[k] == null || !enemies[k].overlapsActor(hudSprites[j]))
                            continue;
                        setVisible(27, false);
                        hudSprites[j].unlinkFromLayer();
                        hudSprites[j] = null;
                        enemies[k].state[5]--;
                        if(enemies[k].state[5] <= 0)
                        {
                            enemies[k].state[9] = 0;
                            // Each kill scores 5 times the integer power level, e.g. 15 at power
                            // 3, and then raises the power by powerStep, capped at powerMax.
                            comboCount += 5 * fixedToInt(powerLevel);
                            powerLevel += Animator.powerStep;
                            if(powerLevel > Animator.powerMax)
                                powerLevel = Animator.powerMax;
                        }
                        break;
                    }

                    if(comboCount >= 3500 && hudSprites[j] != null && boss.overlapsActor(hudSprites[j]))
                    {
                        setVisible(27, false);
                        // Only the first boss hit in phase -1 drops a ball. Moving to -2 keeps
                        // later hits from spawning another.
                        if(enemyCount == -1)
                        {
                            enemyCount = -2;
                            boss.view.play(0, -1);
                            attributes[0] = 100;
                            attributes[1] = -103;
                            attributes[2] = fixedToInt(boss.worldX);
                            attributes[3] = fixedToInt(boss.worldY);
                            ballSprite = GameObject.createActor(4, attributes);
                            ballSprite.updateLogic();
                            ballSprite.state[2] = 0;
                            ballSprite.state[9] = 1;
                            ballSprite.state[10] = 0;
                            ballSprite.state[3] = ballSprite.worldX;
                            ballSprite.state[4] = 370 << FixedMath.fixedPointShift;
                        }
                        hudSprites[j].unlinkFromLayer();
                        hudSprites[j] = null;
                        boss.state[5]--;
                        if(boss.state[5] <= 0)
                        {
                            bossDelay = 0;
                            boss.state[9] = 0;
                            setVisible(26, false);
                            comboCount += 700;
                        }
                        break;
                    }
                }
            }

            // The respawn happens once the cursor has finished its move down after the hit. It
            // reappears at formation point 0, heads to y 285 and gets 4000 ms of hit immunity.
            if(shotPending && cursorSprite.state[2] == 1)
            {
                shotPending = false;
                shotCooldown = 4000;
                cursorSprite.state[2] = 0;
                cursorSprite.worldX = formationPositions[0] << FixedMath.fixedPointShift;
                cursorSprite.worldY = formationPositions[1] << FixedMath.fixedPointShift;
                cursorSprite.state[3] = cursorSprite.worldX;
                cursorSprite.state[4] = 285 << FixedMath.fixedPointShift;
            }
            // boss is nulled only together with the switch to state 5. The state-4 code that
            // dereferences boss therefore never runs with it null.
            if(comboCount >= 3500)
                if(boss.state[10] == -1)
                {
                    boss.unlinkFromLayer();
                    boss = null;
                    state = 5;
                    lastInput = 0;
                    elapsed = 0;
                } else
                if(enemyCount == 0)
                {
                    // The boss phase starts only once the combo has reached 3500 and every spawned
                    // enemy has been removed, bringing the count back to 0. From then on
                    // enemyCount is -1, then -2, and is no longer a count.
                    enemyCount = -1;
                    boss.state[1] = 2;
                    boss.state[2] = 0;
                    boss.state[3] = boss.worldX;
                    // (55 << shift) + (26 << shift << 1) is 107 in fixed point.
                    boss.state[4] = (55 << FixedMath.fixedPointShift) + (26 << FixedMath.fixedPointShift << 1);
                    boss.state[6] = randomRange(750, 3000);
                } else
                if(enemyCount < 0)
                {
                    boss.state[6] -= frameTime;
                    if(boss.state[2] == 1)
                    {
                        boss.state[2] = 0;
                        // The boss alternates between x 45 and x 195 each time it arrives. Its
                        // fire timer runs down meanwhile and is re-rolled between 750 and 3000
                        // after each shot.
                        if(boss.worldX != 45 << FixedMath.fixedPointShift)
                            boss.state[3] = 45 << FixedMath.fixedPointShift;
                        else
                            boss.state[3] = 195 << FixedMath.fixedPointShift;
                    } else
                    if(boss.state[6] <= 0)
                    {
                        boss.state[6] = randomRange(750, 3000);
                        setActiveState(boss);
                    }
                }
            if(ballSprite != null)
                if(ballSprite.state[9] == -1)
                {
                    ballSprite.unlinkFromLayer();
                    ballSprite = null;
                } else
                if(cursorSprite.overlapsActor(ballSprite) && ballSprite.state[9] == 1)
                {
                    comboCount += 400;
                    ballSprite.state[9] = 0;
                }
            if(shotCooldown < 0)
                shotCooldown = 0;
        } else
        if(state == 5)
        {
            if(shotPending && cursorSprite.state[2] == 1)
            {
                shotPending = false;
                cursorSprite.state[9] = 0;
                cursorSprite.unlinkFromLayer();
                cursorSprite = null;
            }
            // Menu input is ignored for the first 1200 ms of state 5.
            if(lastInput >= 1200)
            {
                if(menuReset)
                    retryChosen = false;
                if(isPressed(1) || isPressed(2) || isPressed(8) || isPressed(14))
                    retryChosen = !retryChosen;
                else
                if(isPressed(5) || isPressed(11))
                    if(retryChosen)
                    {
                        // Everything is dropped and layer 4 cleared before initStage rebuilds it.
                        // restarted is set only afterwards because initStage resets it to false.
                        bannerSprites = null;
                        bonusItems = null;
                        hudSprites = null;
                        boss = null;
                        cursorSprite = null;
                        ballSprite = null;
                        visitedFlags = null;
                        enemies = null;
                        GameObject.clearLayers(4);
                        state = 0;
                        initStage();
                        restarted = true;
                    } else
                    {
                        resetTransition(0);
                        if(selectedTarget != -1)
                            setState(0);
                        else
                            setLayerPos(0, 4);
                        state = 6;
                        lastInput = 0;
                        elapsed = 0;
                    }
            }
        }
        if(state == 3 || state == 4)
        {
            if(cursorSprite.state[2] == 1 && !shotPending)
            {
                if(state == 4)
                {
                    // fireCooldown goes negative through the per-frame subtraction. It is clamped
                    // so the == 0 test can pass.
                    if(fireCooldown < 0)
                        fireCooldown = 0;
                    if(fireCooldown == 0 && (isHeld(5) || isHeld(11)))
                        setActiveState(cursorSprite);
                }
                if(isHeld(3) || isHeld(10))
                {
                    // The step is elapsed*32/300 in fixed point, e.g. 30 ms gives 3.2 pixels. The
                    // division truncates before the shift by 5, so up to 31 fixed-point units per
                    // frame are lost.
                    int step = (elapsed << FixedMath.fixedPointShift) / 300;
                    step <<= 5;
                    cursorSprite.worldX -= step;
                    // Movement is clamped to x 16 to 224. Hitting either edge plays sequence 5
                    // instead of the walking sequence.
                    if(cursorSprite.worldX < 16 << FixedMath.fixedPointShift)
                    {
                        cursorSprite.worldX = 16 << FixedMath.fixedPointShift;
                        if(cursorSprite.view.sequence != 5)
                            cursorSprite.view.play(5, -1);
                    } else
                    if(cursorSprite.view.sequence != 4)
                        cursorSprite.view.play(4, -1);
                } else
                if(isHeld(4) || isHeld(12))
                {
                    int step = (elapsed << FixedMath.fixedPointShift) / 300;
                    step <<= 5;
                    cursorSprite.worldX += step;
                    if(cursorSprite.worldX > 224 << FixedMath.fixedPointShift)
                    {
                        cursorSprite.worldX = 224 << FixedMath.fixedPointShift;
                        if(cursorSprite.view.sequence != 5)
                            cursorSprite.view.play(5, -1);
                    } else
                    if(cursorSprite.view.sequence != 6)
                        cursorSprite.view.play(6, -1);
                } else
                if(cursorSprite.view.sequence != 5)
                    cursorSprite.view.play(5, -1);
            } else
            if(cursorSprite.view.sequence != 5)
                cursorSprite.view.play(5, -1);
            // enemies are kept in columns of three slots; row counts down 2, 1, 0 within each column
            int occupied = 0;
            int row = 0;
            int column = 0;
            for(int slot = 0; slot < enemies.length; slot++)
            {
                if(slot % 3 == 0)
                {
                    column = slot / 3;
                    occupied = 0;
                    row = 2;
                }
                if(enemies[slot] != null)
                {
                    occupied++;
                    if(enemies[slot].state[9] == -1)
                    {
                        enemies[slot].unlinkFromLayer();
                        enemies[slot] = null;
                        enemyCount--;
                    } else
                    if(row < 2)
                    {
                        // row < 2 means slot % 3 is not 0, so slot-1 is in the same column. An
                        // enemy moves one slot toward the column start once its previous move is
                        // done (state[2] == 1), aiming 26 pixels lower.
                        if(enemies[slot - 1] == null && enemies[slot].state[2] == 1)
                        {
                            enemies[slot].state[1]++;
                            enemies[slot].state[2] = 0;
                            enemies[slot].state[3] = enemies[slot].worldX;
                            enemies[slot].state[4] = enemies[slot].worldY + (26 << FixedMath.fixedPointShift);
                            enemies[slot - 1] = enemies[slot];
                            enemies[slot] = null;
                        }
                        if(row == 0 && occupied == 3)
                            visitedFlags[column] = false;
                    }
                } else
                if(row == 0)
                {
                    if(occupied == 0)
                        visitedFlags[column] = true;
                    if(visitedFlags[column] && comboCount < 3500)
                    {
                        attributes[0] = 100;
                        attributes[1] = -100;
                        // Column 0 spawns at x 24 and column 6 at x 216, 32 pixels apart. The 21
                        // slots give 7 columns, matching visitedFlags.
                        attributes[2] = (column << 5) + 24;
                        attributes[3] = 3;
                        enemies[slot] = GameObject.createActor(4, attributes);
                        enemies[slot].updateLogic();
                        enemies[slot].state[0] = column;
                        enemies[slot].state[1] = row;
                        enemies[slot].state[2] = 0;
                        enemies[slot].state[3] = enemies[slot].worldX;
                        enemies[slot].state[4] = 55 << FixedMath.fixedPointShift;
                        enemies[slot].state[5] = 1;
                        enemies[slot].state[6] = randomRange(750, 3000);
                        enemies[slot].state[7] = 0;
                        enemies[slot].state[8] = 0;
                        enemies[slot].state[9] = 1;
                        enemies[slot].state[10] = 0;
                        enemyCount++;
                    }
                }
                row--;
            }

        }
        // The timers advance after all state logic. Any transition zeroes elapsed, so a new state
        // starts its timers at exactly 0 rather than counting the frame that entered it.
        shotCooldown -= elapsed;
        fireCooldown -= elapsed;
        lastInput += elapsed;
        tick(frameTime);
    }

    // Draws the stage background, its objects, the state messages and the score panel.
    private static void renderStage()
    {
        graphics.setColor(0x100b31);
        fillRect(0, 0, 240, 320);
        GameObject.tickLayer(4);
        if(state == 0 || state == 1)
            ;
        else
        if(state == 2)
        {
            drawString(2, 4, getString(179), 120, 160, 3);
            // Bit 0x100 of the clock toggles every 256 ms, so the prompt blinks. It is hidden
            // while paused.
            if(lastInput >= 0 && (System.currentTimeMillis() & 0x100L) != 0L && !paused)
                drawString(2, 4, getString(182), 120, 240, 3);
            if(lastInput >= 0 && !paused)
            {
                drawString(2, 4, getString(210), 120, 80, 3);
                drawString(2, 4, getString(211), 120, 100, 3);
            }
        } else
        if(state == 3 || state == 4)
            ;
        else
        if(state == 5)
        {
            drawString(2, 4, getString(40), 120, 160, 3);
            if(!paused)
            {
                drawString(2, 4, getString(98), 120, 220, 3);
                drawString(2, retryChosen ? 4 : 3, getString(6), 120, 235, 3);
                drawString(2, retryChosen ? 3 : 4, getString(7), 120, 250, 3);
                graphics.setColor(0x2144b4);
                // The bars sit at y 233 or 248, beside whichever of the two lines at 235 and 250
                // is selected.
                fillRect(62, 233 + (retryChosen ? 0 : 15), 40, 4);
                fillRect(138, 233 + (retryChosen ? 0 : 15), 40, 4);
                graphics.setColor(0xcccccc);
                fillRect(98, 233 + (retryChosen ? 0 : 15), 4, 4);
                fillRect(138, 233 + (retryChosen ? 0 : 15), 4, 4);
            }
        }
        // The score, lives and power panel is skipped in game mode 12.
        if(gameMode != 12)
        {
            setFormattedText(sprites[2], getString(181));
            drawString(2, 4, getString(181), SpriteSheet.getLeftMargin() + 10, 5, 24);
            drawString(2, 4, MiniGameBase.formatCurrency(comboCount, currencyMode), SpriteSheet.getLeftMargin() + 10, sprites[2].getY() + 5 + sprites[2].getHeight(), 24);
            setFormattedText(sprites[2], getString(1708));
            drawString(2, 4, getString(1708), 230 - SpriteSheet.getLeftMargin(), 5, 20);
            for(int i = 0; i < lives; i++)
                sprites[30].draw(graphics, 11, (230 - SpriteSheet.getLeftMargin()) + i * 14 + 7, sprites[2].getY() + 5 + sprites[2].getHeight() + 7, 0);

            drawString(2, 4, (new StringBuffer()).append(getString(180)).append(fixedToInt(powerLevel)).toString(), 10, 315, 36);
        }
        endFrame();
    }

    // Resets this mode's counters and builds 20 round 9x9 glow images, each group
    // of ten blending in steps between two colours.
    private static void initResources()
    {
        hitCountA = 0;
        hitCountB = 0;
        hitCountC = 0;
        hitCountD = 0;
        hitCountE = 0;
        hitCountF = 0;
        canRetry = false;
        dragging = false;
        comboCount2 = 0;
        alive = false;
        levelNo = 0;
        spawnTimerB = 0;
        spawnTimerC = 0;
        spawnTimerD = 0;
        cooldown = 0;
        cameraFocusX = 0;
        cameraFocusY = 0;
        effectA = 0;
        effectB = 0;
        effectC = 0;
        effectD = 0;
        effectE = 0;
        cursorWorldY = 0;
        dragY = 0;
        cooldown = 0;
        spawnTimerB = 0;
        phase3 = 0;
        bestTimeMs = 0;
        // The state[1] of every type-24 object in layer 1 is reset along with the counters.
        for(GameObject gameobject = GameObject.layerHeads[1]; gameobject != null; gameobject = gameobject.nextInLayer)
            if(gameobject.type == 24)
                gameobject.state[1] = 0;

        glowImages = new bl[20];
        glowPixels = new int[20][81];
        for(int i = 0; i < 20; i++)
        {
            int startColor;
            int endColor;
            if(i < 10)
            {
                startColor = 0x90ffffff;
                endColor = 0x90ffff00;
            } else
            {
                endColor = 0x90ff9912;
                startColor = 0x90ffff00;
            }
            int startRed = startColor >> 16 & 0xff;
            int endRed = endColor >> 16 & 0xff;
            int startGreen = startColor >> 8 & 0xff;
            int endGreen = endColor >> 8 & 0xff;
            int startBlue = startColor & 0xff;
            int endBlue = endColor & 0xff;
            // Within each group of ten the blend runs 0 to 90 percent. For example, i = 3 and i =
            // 13 both give 30, a mix of 70 percent start colour and 30 percent end colour.
            int blendPercent = i * 100 / 10 % 100;
            int inversePercent = 100 - blendPercent;
            // The top byte comes from this constant. The alpha bytes of the start and end colours
            // are dropped by the 0xff masks.
            int color = -1610612736 + ((startRed * inversePercent / 100 + endRed * blendPercent / 100 & 0xff) << 16) + ((startGreen * inversePercent / 100 + endGreen * blendPercent / 100 & 0xff) << 8) + (startBlue * inversePercent / 100 + endBlue * blendPercent / 100 & 0xff);
            int pixel = 0;
            for(int y = 0; y < 9; y++)
            {
                int dy = y - 4;
                for(int x = 0; x < 9; x++)
                {
                    int dx = x - 4;
                    // Pixels strictly inside radius 4 of the centre (4,4) get the colour. Corners
                    // and the rim get 0xffffff, whose top byte is zero.
                    if(dx * dx + dy * dy < 16)
                        glowPixels[i][pixel] = color;
                    else
                        glowPixels[i][pixel] = 0xffffff;
                    pixel++;
                }

            }

            glowImages[i] = bl.b(glowPixels[i], 9, 9, true);
        }

        levelNo = 0;
    }

    public static SpriteSheet sprites[];
    private static GameObject enemies[];
    private static GameObject hudSprites[];
    private static GameObject bannerSprites[];
    private static GameObject bonusItems[];
    public static GameObject cursorSprite;
    public static GameObject boss;
    public static GameObject ballSprite;
    static MenuOverlay animator;
    public static int selectedIndex;
    public static int currentMode;
    public static int cursorY;
    static int cinematicCount;
    public static int flashTimer;
    static int commandQueue[][];
    public static int fixedPointShift;
    public static int cursorX;
    public static int gameMode;
    public static boolean entering;
    public static int animState;
    public static int bufferHeight;
    static int groupSize;
    static int firstSlot;
    public static boolean bonusActive;
    public static boolean shotPending;
    public static boolean retryChosen;
    public static int argValues[];
    public static int lastSpriteType;
    public static int comboCount;
    public static boolean dragging;
    public static boolean alive;
    public static boolean restarted;
    static boolean cinematicActive[];
    public static boolean canRetry;
    public static int bossDelay;
    public static int enemyCount;
    public static int phase3;
    public static int bestTimeMs;
    public static int hitCountA;
    public static int hitCountB;
    public static int hitCountC;
    public static int hitCountD;
    public static int hitCountE;
    public static int hitCountF;
    public static int comboCount2;
    public static int levelNo;
    public static int spawnTimerB;
    public static int spawnTimerC;
    public static int spawnTimerD;
    public static int cooldown;
    static int cameraFocusX;
    static int cameraFocusY;
    public static int currentLevel;
    public static int bonusCount;
    public static int state;
    public static int lastInput;
    public static int fireCooldown;
    public static int shotCooldown;
    public static int powerLevel;
    public static int formationIndex;
    public static int lives;
    public static int shotCount;
    static int effectA;
    static int effectB;
    static int effectC;
    static int effectD;
    static int effectE;
    static int cursorWorldY;
    static int dragY;
    public static boolean paused;
    static int activeCount;
    public static int currencyMode;
    static bl glowImages[];
    public static int pendingAnim;
    static byte cinematicFlags[];
    static int glowPixels[][];
    private static boolean visitedFlags[];
    private static int formationPositions[];
    public static int deck[][];
    public static int selectedTarget;
}
