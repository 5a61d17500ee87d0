package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * A drawable game entity whose behaviour is selected by kind. Static fields are shared across all
 * actors. boundsRect in particular is one scratch rectangle held as left, top, right, bottom, and
 * each actor overwrites it while drawing.
 */
final class Actor
implements LanguageCodes, Drawable2 {

    public static boolean debugMode;
    static int frameCounter;
    static int comboCount;
    public static int actionPoints;
    static boolean soundOn;
    public static boolean hitDetected;
    public static int defensePower;
    public static int experience;
    public static int countdown;
    public static int countdownTotal;
    static int cooldownB = 0;
    static int cooldownD = 0;
    public static int lastTarget = -1;
    public static boolean isGameOver = false;
    static int[][] clipRects;
    public static final short[][] animTable;
    public static int[] boundsRect;
    Sprite anim;
    Sprite renderer;
    int kind;
    int posX;
    int ownerId;
    public int variant;
    int posY;
    int animBase;
    int mode2;
    boolean active;
    int screenX;
    int[] stats;
    int screenY;
    int flags;

    /**
     * Draws this actor for one frame according to its kind. Along the way it may create its
     * renderer on first use, record a dirty rectangle, and advance the shared fade between the two
     * actors named by defensePower and experience.
     */
    private void updateAndDraw() {
        if (defensePower == this.ownerId || experience == this.ownerId) {
            // Fade between the two linked actors while the countdown runs
            MathUtil.beginEffect(10);
            int alpha;
            // Countdown bands: above 200000 it fades alpha up towards 255, between 100000 and
            // 200000 it fades down towards 0, and -1 means no fade. A value at or below 100000
            // that is not -1 holds alpha at 255 and is never decremented here.
            if (countdown != -1) {
                if (countdown > 200000) {
                    if ((countdown -= MathUtil.frameTime) > 200000) {
                        // Alpha rises as the countdown falls. With countdownTotal 1000 and
                        // countdown 200500, alpha is 255 - 500*255/1000 = 128.
                        alpha = 255 - (countdown - 200000) * 255 / countdownTotal;
                    } else {
                        // Crossing 200000 ends the fade-in and unlinks both actors by clearing
                        // both ids to -1.
                        countdown = -1;
                        defensePower = -1;
                        experience = -1;
                        alpha = 255;
                    }
                } else if (countdown > 100000) {
                    if ((countdown -= MathUtil.frameTime) <= 100000) {
                        // Crossing 100000 ends the fade-out. Both linked actors are reactivated
                        // before their ids are cleared, because after clearing they can no longer
                        // be looked up.
                        countdown = -1;
                        Actor.findEntity(defensePower).active = true;
                        Actor other = Actor.findEntity(experience);
                        if (other != null) {
                            other.active = true;
                        }
                        defensePower = -1;
                        experience = -1;
                        alpha = 0;
                    } else {
                        // Alpha falls with the countdown. With countdownTotal 1000 and countdown
                        // 100250, alpha is 250*255/1000 = 63.
                        alpha = (countdown - 100000) * 255 / countdownTotal;
                    }
                } else {
                    alpha = 255;
                }
            } else {
                alpha = 255;
            }
            MathUtil.setEffect(10, 1, alpha);
        }
        // These kinds never draw, but any fade set up above still applies to them.
        if (this.kind == 58 || this.kind == -13 || this.kind == 21) {
            return;
        }
        // Kind 25 refreshes its screen offset inside its own case, after its renderer has drawn.
        if (this.kind != 25) {
            this.updateScreenOffset();
        }
        // Kinds -10, -11 and -12 and the two fading actors always draw. The "!this.active" test
        // binds only to the bracketed group, so kinds 11, 25 and -15 and on-screen actors draw
        // only while inactive.
        if (defensePower == this.ownerId || experience == this.ownerId || this.kind == -10 || this.kind == -11 || this.kind == -12
                || (this.kind == 11 || this.kind == 25 || this.kind == -15 || this.isOnScreen()) && !this.active) {
            // The label lets a nested switch in kind 11 leave the whole drawing switch, not just
            // its own switch.
            draw:
            switch (this.kind) {
                case -11: {
                    Sprite.drawLayer(MathUtil.graphics, 1);
                    break;
                }
                case -10: {
                    Game.drawScene();
                    Sprite.drawLayer(MathUtil.graphics, 0);
                    break;
                }
                case 1: {
                    if (this.renderer == null) {
                        // The renderer is created once, on the first frame this actor draws.
                        this.renderer = new Sprite(Game.characterSprites[this.mode2], this.screenX, this.screenY);
                        this.updateAnimSet();
                        this.renderer.setAnim(Actor.animTable[this.animBase][this.variant], -1);
                    }
                    if (this.renderer == null) break;
                    int drawMode = this.stats[1];
                    MathUtil.setClip(0, 0, 240, 320);
                    if (this.mode2 == 0 || this.mode2 == 1) {
                        // Character sets 0 and 1 take their palette from getCategory, and set 6
                        // takes it from stats[19].
                        this.renderer.data.setPalette(Actor.getCategory(this.mode2, this.stats[1]));
                    }
                    if (this.mode2 == 6) {
                        this.renderer.data.setPalette(this.stats[19]);
                    }
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    // The bottom edge is trimmed by one pixel before the hit tests. hitDetected is
                    // cleared first so that only this test can set it.
                    Actor.boundsRect[3]--;
                    Actor.hitDetected = false;
                    Game.hitTest(Actor.boundsRect, false);
                    if (!Actor.hitDetected && Game.highlightEnabled) {
                        this.drawFrame(true);
                    }
                    this.renderer.data.setDrawMode(drawMode);
                    // While actionPoints is positive, the sprite is drawn on even frames only,
                    // which makes it blink.
                    if (Actor.actionPoints <= 0 || Game.frameCount % 2 != 0) {
                        this.renderer.draw();
                    }
                    boolean touched = Game.hitTest(Actor.boundsRect, false);
                    // A hit in either test grows the rectangle by 21 px on every side before it is
                    // recorded.
                    if (Game.hitTest(Actor.boundsRect, true) || touched) {
                        Actor.boundsRect[0] -= 21;
                        Actor.boundsRect[1] -= 21;
                        Actor.boundsRect[2] += 21;
                        Actor.boundsRect[3] += 21;
                    }
                    if (!Game.trackDirtyRects) break;
                    // The bottom edge gets 5 more pixels before being recorded as a dirty
                    // rectangle.
                    Actor.boundsRect[3] += 5;
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 2: {
                    // Any exception in this case silently ends drawing for this actor for the
                    // current frame.
                    try {
                        if (this.renderer != null) {
                            MathUtil.setClip(0, 0, 240, 320);
                            // mode2 is reloaded from stats[43] every frame, so a value written to
                            // mode2 elsewhere does not last for this kind.
                            this.mode2 = this.stats[43];
                            if (this.mode2 == 0 || this.mode2 == 1 || this.mode2 == 6) {
                                // An explicit palette in stats[40] takes precedence over the
                                // category palette. A value of -1 means none is set.
                                if (this.stats[40] != -1) {
                                    this.renderer.data.setPalette(this.stats[40]);
                                } else {
                                    this.renderer.data.setPalette(Actor.getCategory(this.mode2, this.stats[1]));
                                }
                            }
                            if (this.stats[34] != -1) {
                                // While the actor named by stats[34] exists, this sprite is raised
                                // by stats[37] pixels.
                                if (Actor.findEntity(this.stats[34]) != null) {
                                    this.renderer.setPosition(this.screenX, this.screenY - this.stats[37]);
                                } else {
                                    this.renderer.setPosition(this.screenX, this.screenY);
                                }
                            } else {
                                this.renderer.setPosition(this.screenX, this.screenY);
                            }
                            this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                            Actor.boundsRect[3]--;
                            Actor.hitDetected = false;
                            Game.hitTest(Actor.boundsRect, false);
                            int drawMode = this.stats[1];
                            if (!Actor.hitDetected) {
                                if (this.renderer.currentAnim != 82) {
                                    this.drawFrame(false);
                                }
                                // The bottom edge is extended by 16 px to cover the frame drawn by
                                // drawFrame.
                                Actor.boundsRect[3] += 16;
                            }
                            if (this.mode2 != 2 && this.mode2 != 5) {
                                this.renderer.data.setDrawMode(drawMode);
                            }
                            if (this.mode2 == 2) {
                                Game.effectSprites[5].paintFrame(MathUtil.graphics, 0, this.screenX, this.screenY, 0);
                            }
                            if (Game.player.stats[8] > 0 && Game.subState == 0 && Game.overlayState != 1 && this.stats[27] >= 0) {
                                if (Actor.lastTarget == this.ownerId) {
                                    Game.hudSprites[29].data.setPalette(2);
                                } else {
                                    Game.hudSprites[29].data.setPalette(1);
                                }
                                Game.hudSprites[29].setPosition(this.screenX, this.screenY);
                                Game.hudSprites[29].draw();
                            }
                            // State 8 shows the fixed frame 382 in place of the current animation.
                            if (this.stats[2] == 8) {
                                this.renderer.data.paintFrame(MathUtil.graphics, 382, this.screenX, this.screenY, 0);
                            } else {
                                this.renderer.draw();
                            }
                            if (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true)) {
                                Actor.boundsRect[0] -= 15;
                                Actor.boundsRect[1] -= 15;
                                Actor.boundsRect[2] += 15;
                                Actor.boundsRect[3] += 15;
                            }
                            if (Game.trackDirtyRects) {
                                if (this.mode2 == 2) {
                                    // mode2 2 also paints an effect sprite, so its dirty rectangle
                                    // reaches 30 px further left and up and 60 px further right
                                    // and down.
                                    Actor.boundsRect[0] -= 30;
                                    Actor.boundsRect[1] -= 30;
                                    Actor.boundsRect[2] += 60;
                                    Actor.boundsRect[3] += 60;
                                }
                                this.addClipRect(Actor.boundsRect);
                            }
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                case 3: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.setDrawMode(this.stats[7]);
                    this.renderer.draw();
                    break;
                }
                case 4: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY - MathUtil.fromFixed(this.stats[0]));
                    this.renderer.draw();
                    if (this.stats[0] > 0 && this.stats[0] < MathUtil.toFixed(125)) {
                        // The shadow fades as height h rises, where h = fromFixed(stats[0]). For h
                        // = 0 the value is 75, for h = 40 it is 85 - (35 + 10) = 40, and from h =
                        // 85 up it is clamped to 1. Heights of 125 or more draw no shadow.
                        int fade = MathUtil.max(1, 85 - (MathUtil.fromFixed(this.stats[0]) * 75 / 85 + 10));
                        MathUtil.beginEffect(11);
                        MathUtil.setEffect(11, 1, fade);
                        this.drawFrame(false);
                        MathUtil.endEffect(11);
                    }
                    if (!Game.trackDirtyRects) break;
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 6: {
                    // With dirty-rectangle tracking on, a static object (stats[5] == 0) is
                    // repainted only where it is needed. Flag 4 means it is drawn once at its
                    // fixed-point world position.
                    if (Game.trackDirtyRects && this.stats[5] == 0) {
                        if ((this.flags & 4) != 0) {
                            this.renderer.data.setDrawMode(0);
                            this.renderer.data.setPalette(this.stats[6]);
                            Sprite.paintFrame(this.renderer.data, this.stats[0], MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY) - this.stats[4]);
                        } else {
                            this.renderer.data.getFrameRect(Actor.boundsRect, this.stats[0], this.screenX, this.screenY - this.stats[4]);
                            // The rectangle is widened one pixel to the left before testing
                            // intersections.
                            Actor.boundsRect[0]--;
                            // Redraw only inside the dirty rectangles this frame touches
                            for (int i = 0; i < frameCounter; i++) {
                                // Only the first frameCounter entries of clipRects are checked.
                                // After each repaint the clip and draw mode are restored to full
                                // screen and mode 0.
                                if (MathUtil.intersects(clipRects[i], Actor.boundsRect)) {
                                    MathUtil.setClip(clipRects[i][0], clipRects[i][1], clipRects[i][2] - clipRects[i][0], clipRects[i][3] - clipRects[i][1]);
                                    this.renderer.data.setDrawMode(1);
                                    this.renderer.data.setPalette(this.stats[6]);
                                    this.renderer.data.paintFrame(MathUtil.graphics, this.stats[0], this.screenX, this.screenY - this.stats[4], 0);
                                    MathUtil.setClip(0, 0, 240, 320);
                                    this.renderer.data.setDrawMode(0);
                                }
                            }
                        }
                    } else {
                        if (this.renderer == null) {
                            this.renderer = new Sprite(Game.objectSprites[this.mode2], this.screenX, this.screenY);
                        }
                        if (this.renderer != null) {
                            this.renderer.data.setPalette(this.stats[6]);
                            this.renderer.data.paintFrame(MathUtil.graphics, this.stats[0], this.screenX, this.screenY - this.stats[4], 0);
                        }
                    }
                    // The rectangle is grown for hits only when stats[7] is 1.
                    if (this.stats[7] == 1 && (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true))) {
                        Actor.boundsRect[0] -= 15;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 15;
                        Actor.boundsRect[3] += 15;
                    }
                    // A dirty rectangle is recorded only when stats[5] or stats[7] is 1.
                    if (!Game.trackDirtyRects || this.stats[5] != 1 && this.stats[7] != 1) break;
                    this.renderer.data.getFrameRect(Actor.boundsRect, this.stats[0], this.screenX, this.screenY);
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 7: {
                    MathUtil.setClip(0, 0, 240, 320);
                    if (this.renderer == null) {
                        this.renderer = new Sprite(Game.objectSprites[this.mode2], this.screenX, this.screenY);
                        this.renderer.setAnim(this.animBase, -1);
                    }
                    if (this.renderer != null) {
                        this.renderer.data.setPalette(this.stats[6]);
                        this.renderer.setPosition(this.screenX, this.screenY - this.stats[4]);
                        this.renderer.draw();
                    }
                    break;
                }
                case 10: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    Actor.boundsRect[3]--;
                    Actor.hitDetected = false;
                    Game.hitTest(Actor.boundsRect, false);
                    this.renderer.draw();
                    if (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true)) {
                        Actor.boundsRect[0] -= 15;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 15;
                        Actor.boundsRect[3] += 15;
                    }
                    if (!Game.trackDirtyRects) break;
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 11: {
                    // The icon is hidden while subState is 1 or overlayState is 1. Type 5 is also
                    // hidden while stats[4] is 0.
                    if (Game.subState == 1 || Game.overlayState == 1) break;
                    if (this.stats[0] == 5 && this.stats[4] == 0) break;
                    int x = this.screenX;
                    // Type 5 sits 84 px above the actor, or 21 px below it if that would go past
                    // the top of the screen. Types 3, 2 and 4 use offsets of 0, -13 and -12, and
                    // all other types use -15.
                    int y = this.stats[0] == 5 && this.stats[4] == 1 ? (this.screenY - 84 < 0 ? this.screenY + 21 : this.screenY - 84) : (this.stats[0] == 3 ? this.screenY : (this.stats[0] == 2 ? this.screenY - 13 : (this.stats[0] == 4 ? this.screenY - 12 : this.screenY - 15)));
                    this.anim.setPosition(x, y);
                    int kills;
                    // stats[2] selects which of the two animation sets the icon uses.
                    if (this.stats[2] == 0) {
                        switch (this.stats[0]) {
                            case 0: {
                                if (this.anim.currentAnim != 5) {
                                    this.anim.setAnim(5, -1);
                                }
                                if (Game.player != null && Game.player.stats[8] == 1) {
                                    // Bit 8 of the clock toggles about every 256 ms, giving the
                                    // blink. In this branch kills is 0, so the prompt replaces the
                                    // icon instead of accompanying it.
                                    if ((System.currentTimeMillis() & 0x100L) != 0L) {
                                        // Outlined text: four offset shadows, then the text itself
                                        Game.drawString(23, 0, Game.getString(439), 119, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 121, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 279, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 281, 17);
                                        Game.drawString(23, 4, Game.getString(439), 120, 280, 17);
                                    }
                                    kills = 0;
                                    break;
                                }
                                kills = 1;
                                break;
                            }
                            case 1:
                            case 6: {
                                if (this.anim.currentAnim != 1) {
                                    this.anim.setAnim(1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 2: {
                                if (this.anim.currentAnim != this.stats[3]) {
                                    this.anim.setAnim(this.stats[3], -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 3: {
                                Actor target = Actor.findEntity(this.stats[1]);
                                // If the referenced actor is missing or active, all drawing for
                                // this actor ends.
                                if (target == null || target.active) break draw;
                                if (this.anim.currentAnim != 3) {
                                    this.anim.setAnim(3, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 4: {
                                if (Game.subState == 0 && Game.overlayState != 1 && this.anim.currentAnim != 1) {
                                    this.anim.setAnim(1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 5: {
                                if (Actor.soundOn) {
                                    if (this.anim.currentAnim != 38) {
                                        this.anim.setAnim(38, -1);
                                    }
                                } else if (this.anim.currentAnim != 0) {
                                    this.anim.setAnim(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 7: {
                                if (Game.subState == 0 && Game.overlayState != 1 && this.anim.currentAnim != 1) {
                                    this.anim.setAnim(1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            default: {
                                kills = 1;
                                break;
                            }
                        }
                    } else {
                        switch (this.stats[0]) {
                            case 0: {
                                if (this.anim.currentAnim != 4) {
                                    this.anim.setAnim(4, -1);
                                }
                                if (Game.player != null && Game.player.stats[8] == 1) {
                                    if ((System.currentTimeMillis() & 0x100L) != 0L) {
                                        Game.drawString(23, 0, Game.getString(439), 119, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 121, 280, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 279, 17);
                                        Game.drawString(23, 0, Game.getString(439), 120, 281, 17);
                                        Game.drawString(23, 4, Game.getString(439), 120, 280, 17);
                                    }
                                    kills = 0;
                                    break;
                                }
                                kills = 1;
                                break;
                            }
                            case 1:
                            case 6: {
                                if (this.anim.currentAnim != 0) {
                                    this.anim.setAnim(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 2: {
                                if (this.anim.currentAnim != this.stats[3] - 1) {
                                    this.anim.setAnim(this.stats[3] - 1, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 3: {
                                if (this.anim.currentAnim != 2) {
                                    this.anim.setAnim(2, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 4: {
                                if (this.anim.currentAnim != 0) {
                                    this.anim.setAnim(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 5: {
                                if (Actor.soundOn) {
                                    if (this.anim.currentAnim != 38) {
                                        this.anim.setAnim(38, -1);
                                    }
                                } else if (this.anim.currentAnim != 0) {
                                    this.anim.setAnim(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            case 7: {
                                if (this.anim.currentAnim != 0) {
                                    this.anim.setAnim(0, -1);
                                }
                                kills = 1;
                                break;
                            }
                            default: {
                                kills = 1;
                                break;
                            }
                        }
                    }
                    if (kills == 1) {
                        this.anim.draw();
                        // This prompt blinks at half the rate of the one above, using bit 9,
                        // roughly every 512 ms.
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            Game.drawString(23, 0, Game.getString(439), 119, 280, 17);
                            Game.drawString(23, 0, Game.getString(439), 121, 280, 17);
                            Game.drawString(23, 0, Game.getString(439), 120, 279, 17);
                            Game.drawString(23, 0, Game.getString(439), 120, 281, 17);
                            Game.drawString(23, 4, Game.getString(439), 120, 280, 17);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.renderer == null) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    Actor.boundsRect[3]--;
                    Actor.hitDetected = false;
                    Game.hitTest(Actor.boundsRect, false);
                    int drawMode = this.stats[1];
                    this.renderer.data.setPalette(this.stats[26]);
                    this.renderer.data.setDrawMode(drawMode);
                    // State 9 draws without the extra frame.
                    if (this.stats[5] != 9) {
                        this.drawFrame(false);
                    }
                    if (Game.subState == 0 && !Game.hudHidden && Game.overlayState == 0 && this.stats[21] > 0) {
                        if (Game.player.stats[11] == this.ownerId && Actor.isSpecialStage()) {
                            Game.hudSprites[29].data.setPalette(3);
                        } else {
                            Game.hudSprites[29].data.setPalette(0);
                            if (Game.targetIndex(this.ownerId) >= 0) {
                                // targetIndex values 0 to 3 map to strings 460, 462, 463 and 461.
                                // Any other index leaves the previous labelText in place.
                                if (Game.targetIndex(this.ownerId) * 2 + 2 == 2) {
                                    Game.labelText = Game.getString(460);
                                } else if (Game.targetIndex(this.ownerId) * 2 + 2 == 4) {
                                    Game.labelText = Game.getString(462);
                                } else if (Game.targetIndex(this.ownerId) * 2 + 2 == 6) {
                                    Game.labelText = Game.getString(463);
                                } else if (Game.targetIndex(this.ownerId) * 2 + 2 == 8) {
                                    Game.labelText = Game.getString(461);
                                }
                                if ((System.currentTimeMillis() & 0x200L) != 0L) {
                                    Game.drawString(23, 0, Game.labelText, this.screenX, this.screenY + 18, 17);
                                    // The label is drawn a second time, one pixel lower, as a
                                    // shadow.
                                    Game.drawString(23, 4, Game.labelText, this.screenX, this.screenY + 18 + 1, 17);
                                }
                            } else if (this.screenX > 0 && this.screenY > 0) {
                                // A marked actor that is not in the target list and has positive
                                // screen coordinates sets isGameOver.
                                Actor.isGameOver = true;
                            }
                        }
                        Game.hudSprites[29].setPosition(this.screenX, this.screenY);
                        Game.hudSprites[29].draw();
                    }
                    this.renderer.draw();
                    if (Game.hitTest(Actor.boundsRect, false) || Game.hitTest(Actor.boundsRect, true)) {
                        Actor.boundsRect[0] -= 15;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 15;
                        Actor.boundsRect[3] += 15;
                    }
                    // When the marker is shown, the dirty rectangle grows a further 20 px
                    // horizontally and 15 px vertically to cover it.
                    if (Game.subState == 0 && !Game.hudHidden && Game.overlayState == 0 && this.stats[21] > 0) {
                        Actor.boundsRect[0] -= 20;
                        Actor.boundsRect[1] -= 15;
                        Actor.boundsRect[2] += 20;
                        Actor.boundsRect[3] += 15;
                    }
                    if (!Game.trackDirtyRects) break;
                    this.addClipRect(Actor.boundsRect);
                    break;
                }
                case 13: {
                    if (this.renderer == null) {
                        this.renderer = new Sprite(Game.objectSprites[this.mode2], this.screenX, this.screenY);
                        this.renderer.setAnim(this.animBase, -1);
                    }
                    int anchorDrawn;
                    // When anchorDrawn is set, the anchor has already been drawn beneath the
                    // renderer. The check at the end then keeps it from being drawn a second time
                    // on top.
                    if (this.renderer != null) {
                        if (this.anim != null && this.anim.currentAnim == 2 && this.stats[6] == 1 && this.renderer.isAnimDone()) {
                            this.anim.setPosition(this.screenX, this.screenY - 40);
                            this.anim.draw();
                            anchorDrawn = 1;
                        } else {
                            anchorDrawn = 0;
                        }
                        this.renderer.setPosition(this.screenX, this.screenY);
                        this.renderer.draw();
                    } else {
                        anchorDrawn = 0;
                    }
                    // Walk the chain starting at this segment. Segments with stats[0] == 1 link
                    // through stats[2], and segments with stats[0] == 0 link through stats[1]. Any
                    // other value ends the chain.
                    if (this.stats[5] == 1) {
                        // Walk the linked chain and orient each segment towards its predecessor
                        Actor prevActor = null;
                        Actor currActor = this;
                        while (true) {
                            int nextId;
                            if (currActor.stats[0] == 1) {
                                nextId = currActor.stats[2];
                            } else if (currActor.stats[0] == 0) {
                                nextId = currActor.stats[1];
                            } else {
                                nextId = -1;
                            }
                            Actor nextActor = null;
                            if (nextId != -1) {
                                nextActor = Actor.findEntity(nextId);
                            }
                            int prevNotLeft;
                            int prevNotAbove;
                            if (prevActor != null) {
                                prevNotLeft = prevActor.posX < currActor.posX ? 0 : 1;
                                prevNotAbove = prevActor.posY < currActor.posY ? 0 : 1;
                            } else {
                                prevNotAbove = 1;
                                prevNotLeft = 1;
                            }
                            // A segment with stats[0] == 0 uses animation 2 when its predecessor
                            // is above it, otherwise 3. Other segments use animation 1 when the
                            // predecessor is to the left, otherwise 0. The first segment has no
                            // predecessor, so it always gets 3 or 0.
                            int segmentAnim = currActor.stats[0] == 0 ? (prevNotAbove != 0 ? 3 : 2) : (prevNotLeft != 0 ? 0 : 1);
                            currActor.anim.setAnim(segmentAnim, -1);
                            // The walk moves on only past segments whose own animation has
                            // finished. It stops at the first unfinished segment or at a link that
                            // does not lead to another kind-13 actor.
                            if (currActor.renderer == null || !currActor.renderer.isAnimDone() || nextActor == null || nextActor.kind != 13) {
                                break;
                            }
                            prevActor = currActor;
                            currActor = nextActor;
                        }
                    }
                    if (this.anim == null || this.stats[6] != 1 || !this.renderer.isAnimDone() || anchorDrawn != 0) break;
                    this.anim.setPosition(this.screenX, this.screenY - 40);
                    this.anim.draw();
                    break;
                }
                case 25: {
                    // This returns rather than breaks, so the closing effect check at the end of
                    // the method is skipped as well.
                    if (Game.state != 14 || this.active || Game.selectedId == -1 || Actor.debugMode) {
                        return;
                    }
                    // Nothing is drawn on the first two frames.
                    if (this.renderer == null || Game.frameCount <= 1) break;
                    this.renderer.draw();
                    if (this.renderer.currentAnim == 21 || this.anim == null) break;
                    this.updateScreenOffset();
                    this.renderer.setPosition(this.screenX, this.screenY);
                    // The overlay is drawn only while the actor lies within 165 px of the visible
                    // area. A renderer already on animation 21 gets no overlay.
                    if (this.screenY + 165 <= 0 || this.screenY - 165 >= Game.viewHeight || this.screenX + 165 <= 0 || this.screenX - 165 >= Game.viewWidth) break;
                    this.anim.setAnim(21, -1);
                    this.anim.setPosition(this.screenX, this.screenY);
                    this.anim.draw();
                    break;
                }
                case 42: {
                    if (this.renderer == null) break;
                    int lift = 80;
                    if (this.stats[7] == 1) {
                        int ratio;
                        if (this.stats[11] == 0) {
                            ratio = 0;
                        } else {
                            ratio = this.stats[12] * 1000 / this.stats[11];
                        }
                        // stats[12] / stats[11] is taken in thousandths, and any result outside 0
                        // to 1000 is treated as 1000. For 30 / 60 the ratio is 500 and the lift is
                        // 80 - 25 = 55. A zero divisor gives ratio 0 and the full lift of 80.
                        lift = 80 - (ratio < 0 || ratio > 1000 ? 1000 : ratio) * 50 / 1000;
                    }
                    this.renderer.setPosition(this.screenX, this.screenY - lift);
                    this.renderer.draw();
                    // stats[13] copies are drawn, up to three, each one shifted by (stats[14],
                    // stats[15]) from the previous.
                    if (this.stats[13] > 1) {
                        this.renderer.setPosition(this.screenX + this.stats[14], this.screenY - lift + this.stats[15]);
                        this.renderer.draw();
                        if (this.stats[13] > 2) {
                            this.renderer.setPosition(this.screenX + (this.stats[14] << 1), this.screenY - lift + (this.stats[15] << 1));
                            this.renderer.draw();
                        }
                    }
                    this.drawFrame(false);
                    break;
                }
                case 43: {
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.data.getAnimRect(Actor.boundsRect, this.renderer.currentAnim, this.renderer.currentFrame, this.screenX, this.screenY);
                    // Animation 0 draws frame 9 separately unless it is covered. Its rectangle is
                    // then widened 50 px each side, and its top and bottom are moved down by 30
                    // and 170 px.
                    if (this.renderer.currentAnim == 0) {
                        int[] partRect = new int[4];
                        this.renderer.data.getFrameRect(partRect, 9, this.screenX, this.screenY);
                        if (!Game.isCovered(partRect)) {
                            this.renderer.data.paintFrame(MathUtil.graphics, 9, this.screenX, this.screenY, 0);
                        }
                        Actor.boundsRect[0] -= 50;
                        Actor.boundsRect[1] += 30;
                        Actor.boundsRect[2] += 50;
                        Actor.boundsRect[3] += 170;
                    }
                    // Animation 1 draws and records a dirty rectangle only when not covered.
                    if (this.renderer.currentAnim == 1) {
                        if (!Game.isCovered(Actor.boundsRect)) {
                            this.renderer.draw();
                            if (Game.trackDirtyRects) {
                                this.addClipRect(Actor.boundsRect);
                            }
                        }
                        break;
                    }
                    this.renderer.draw();
                    // Both hit tests run only for their side effects, and their results are
                    // ignored.
                    Game.hitTest(Actor.boundsRect, false);
                    Game.hitTest(Actor.boundsRect, true);
                    if (Game.trackDirtyRects) {
                        this.addClipRect(Actor.boundsRect);
                    }
                    break;
                }
                case 51: {
                    if (this.stats[4] != 1) break;
                    this.renderer.setPosition(this.screenX, this.screenY);
                    this.renderer.draw();
                    break;
                }
                case 59: {
                    // Nothing is drawn unless stats[0] is 1 and stats[3] is not 0.
                    if (this.stats[0] != 1 || this.stats[3] == 0) break;
                    if (this.renderer != null) {
                        // Tile the sprite over the area
                        for (int i = this.screenX + 10; i < this.screenX + this.stats[1]; i += 20) {
                            for (int j = this.screenY + 12; j < this.screenY + this.stats[2]; j += 25) {
                                this.renderer.setPosition(i, j);
                                this.renderer.draw();
                            }
                        }
                        Actor.boundsRect[0] = this.screenX - 10;
                        Actor.boundsRect[1] = this.screenY - 25;
                        Actor.boundsRect[2] = this.screenX + 20 + this.stats[1];
                        Actor.boundsRect[3] = this.screenY + 50 + this.stats[2];
                        Game.hitTest(Actor.boundsRect, false);
                        Game.hitTest(Actor.boundsRect, true);
                        break;
                    }
                    // On the first frame only the renderer is created, so the tiles appear from
                    // the next frame. stats[3] == 1 selects effect sprite 17, and any other value
                    // selects 16.
                    if (this.stats[3] == 1) {
                        this.renderer = new Sprite(Game.effectSprites[17], this.screenX, this.screenY);
                        this.renderer.setAnim(0, -1);
                        break;
                    }
                    this.renderer = new Sprite(Game.effectSprites[16], this.screenX, this.screenY);
                    this.renderer.setAnim(0, -1);
                    break;
                }
                default: {
                    break;
                }
            }
            // The effect is ended only while this actor is still one of the linked pair.
            if (defensePower == this.ownerId || experience == this.ownerId) {
                MathUtil.endEffects();
            }
        }
    }
}
