package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * Entities live in seven singly linked lists joined through next, one list per draw layer. Each
 * kind's stats slots mean different things.
 */
final class Actor implements LanguageCodes, Drawable2 {
    public static final short[][] animTable;
    static int frameCounter = 0;
    public static Actor[] activeUnits = null;
    public static int[] cooldowns;
    static Actor[] entityLists = new Actor[7];
    static int facingDirection;
    public static boolean isGameOver = false;
    static int[] linkedIds;
    public static int[] lookupTable;
    public static int[] moveRanges;
    static int[] activeIds;
    int animBase;
    boolean active;
    Sprite anim;
    public int variant;
    Sprite renderer;
    int flags;
    int frame;
    int groupId;
    int kind;
    int spriteId;
    Actor next;
    int ownerId;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int[] stats;

    // Creates the sprites and the starting state of every entity, by kind.
    static void initEntities() {
        for (int i = 0; i < 7; i++) {
            for (Actor actor = entityLists[i]; actor != null; actor = actor.next) {
                actor.prepare();
                switch (actor.kind) {
                    case -13:
                        actor.bindTo(Game.player);
                        break;
                    case 1:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.spriteId], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(animTable[actor.animBase][actor.variant], -1);
                        }
                        // Only group ids 0 to 7, excluding 2, have an overlay sprite.
                        if (actor.groupId >= 0 && actor.groupId <= 7 && actor.groupId != 2) {
                            actor.anim = new Sprite(Game.overlaySprites[actor.groupId], actor.screenX, actor.screenY);
                            actor.anim.setAnimation(0, 1);
                        }
                        actor.active = false;
                        moveToList(0, actor);
                        actor.resetBehavior();
                        break;
                    case 2:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.stats[43]], actor.screenX, actor.screenY);
                            actor.updateAppearance();
                            actor.renderer.setAnimation(animTable[actor.animBase][actor.variant], -1);
                        }
                        // Group 14 gets overlay 9 only when that sprite is loaded.
                        if (actor.anim == null && actor.groupId == 14 && Game.overlaySprites[9] != null) {
                            actor.anim = new Sprite(Game.overlaySprites[9], 0, 0);
                            actor.anim.setAnimation(0, -1);
                        } else if (actor.anim == null && actor.groupId >= 0 && actor.groupId <= 7 && actor.groupId != 2) {
                            actor.anim = new Sprite(Game.overlaySprites[actor.groupId], 0, 0);
                            actor.anim.setAnimation(0, -1);
                        }
                        // A set event id with a zero counter fires the event as soon as the entity
                        // is set up.
                        if (actor.stats[15] != -1 && actor.stats[14] == 0) {
                            triggerEvent(actor.ownerId, actor.stats[15]);
                        }
                        break;
                    case 3:
                        actor.stats[5] = 0;
                        actor.stats[6] = 0;
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.propSprites[actor.spriteId], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(actor.animBase, 1);
                            // Starts on the last frame of the animation.
                            actor.renderer.setFrame(actor.renderer.getFrameCount() - 1);
                        }
                        if (actor.stats[2] == 1) {}
                        break;
                    case 4:
                        {
                            if (actor.renderer == null) {
                                actor.renderer = new Sprite(Game.commonSprites[1], actor.screenX, actor.screenY);
                                actor.renderer.setAnimation(3, 1);
                            }
                            Actor source = findEntity(actor.stats[7]);
                            // Copies stats[0] and stats[1] from a kind 5 source and places this
                            // entity within 25 units of it, before conversion, on each axis.
                            if (source != null && source.kind == 5) {
                                actor.stats[1] = source.stats[1];
                                actor.stats[0] = source.stats[0];
                                actor.posX = source.posX + MathUtil.convertCoord(MathUtil.random(-25, 25));
                                actor.posY = source.posY + MathUtil.convertCoord(MathUtil.random(-25, 25));
                            }
                            actor.stats[2] = MathUtil.random(0, 4);
                            actor.stats[3] = 0;
                            actor.stats[4] = 0;
                            actor.stats[5] = 0;
                            actor.setMotionX(0);
                            actor.setMotionY(0);
                            break;
                        }
                    case 6:
                        if (actor.renderer == null) {
                            // With no prop sprite loaded, this leaves the switch and the entity is
                            // not registered.
                            if (Game.propSprites[actor.spriteId] == null) {
                                break;
                            }
                            actor.renderer = new Sprite(Game.propSprites[actor.spriteId], actor.screenX, actor.screenY);
                        }
                        if (!actor.active) {
                            Game.registerActor(actor);
                        }
                        break;
                    case 7:
                        if (actor.renderer == null) {
                            if (Game.propSprites[actor.spriteId] == null) {
                                break;
                            }
                            actor.renderer = new Sprite(Game.propSprites[actor.spriteId], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(actor.animBase, -1);
                        }
                        if (!actor.active) {
                            Game.registerActor(actor);
                        }
                        break;
                    case 10:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.spriteId], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(0, -1);
                        }
                        actor.anim = new Sprite(Game.overlaySprites[8], actor.screenX, actor.screenY);
                        actor.anim.setAnimation(0, 1);
                        actor.stats[23] = 1;
                        actor.stats[24] = -1;
                        actor.stats[25] = -1;
                        actor.stats[21] = 0;
                        actor.stats[26] = 0;
                        actor.stats[22] = 0;
                        actor.stats[29] = 0;
                        actor.stats[28] = 0;
                        actor.stats[30] = 0;
                        actor.stats[31] = 0;
                        actor.resetBehavior();
                        if (actor.stats[11] != -1 && actor.stats[10] == 0) {
                            triggerEvent(actor.ownerId, actor.stats[11]);
                        }
                        break;
                    case 12:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.actorSprites[actor.spriteId], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(0, -1);
                        }
                        actor.initAi();
                        if (actor.stats[11] != -1 && actor.stats[10] == 0) {
                            triggerEvent(actor.ownerId, actor.stats[11]);
                        }
                        spawnEffect(5, actor.posX, actor.posY, actor.ownerId);
                        break;
                    case 13:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.propSprites[actor.spriteId], actor.screenX, actor.screenY);
                            actor.renderer.setAnimation(actor.animBase, 1);
                        }
                        if (actor.anim == null) {
                            actor.anim = new Sprite(Game.propSprites[23], actor.screenX, actor.screenY);
                            actor.anim.setAnimation(0, -1);
                        }
                        Game.registerActor(actor);
                        break;
                    case 25:
                        if (actor.renderer == null) {
                            actor.renderer = new Sprite(Game.commonSprites[11], 0, 0);
                        }
                        if (actor.anim == null) {
                            actor.anim = new Sprite(Game.commonSprites[11], 0, 0);
                        }
                        break;
                    case 59:
                        if (actor.stats[0] == 1) {
                            Game.registerActor(actor);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void checkPlayerRange() {
        int dx = MathUtil.subtract(this.posX, Game.player.posX);
        int dy = MathUtil.subtract(this.posY, Game.player.posY);
        int distance = MathUtil.add(MathUtil.square(dx), MathUtil.square(dy));
        // Compares squared distances, so no square root is needed. stats[25] is an outer radius
        // and stats[24] an inner one, and a value of 0 or less turns that bound off. For example,
        // stats[25] = 10 tests distance < toFixed(100). Kind 10 starts with both at -1, so both
        // bounds are off.
        if ((this.stats[25] <= 0 || distance < MathUtil.toFixed(this.stats[25] * this.stats[25])) && (this.stats[24] <= 0 || distance > MathUtil.toFixed(this.stats[24] * this.stats[24]))) {
            this.setState(7);
            this.stats[26] = 0;
        }
    }

    private void startCharge() {
        this.setState(8);
        this.stats[31] = 1;
    }

    private static void resetStunned() {
        for (Actor next = Actor.entityLists[1]; next != null; next = next.next) {
            if (next.kind == 11) {
                next.stats[4] = 0;
                // Frame is the top field of sortKey, so 200 moves these entities toward the end of
                // the draw order once resort places them.
                next.frame = 200;
                resort(next);
            }
        }
    }

    static void drawAll() {
        for (int i = 0; i < 7; i++) {
            // The flag is cleared before each list, so the text box shows only when an entity in
            // this list set it while drawing.
            isGameOver = false;
            Actor next = Actor.entityLists[i];
            if (Game.preDrawPass) {
                Actor.frameCounter = 0;
                while (next != null) {
                    // Kind -10 and -11 entries act as markers: every layer of the current level is
                    // flushed before the entities after them are drawn.
                    if (next.kind == -10) {
                        for (int j = 0; j < Game.layerCounts[Game.currentLevel]; ++j) {
                            Sprite.flushLayer(j);
                        }
                    }
                    if (next.kind == 6 && next.stats[5] == 0) {
                        // Bit 0x4 is set only for this pre-draw call; the mask 0xFFFFFFFB clears
                        // it again.
                        next.flags |= 0x4;
                        next.updateAndDraw();
                        next.flags &= 0xFFFFFFFB;
                    }
                    next = next.next;
                }
            }
            for (Actor next2 = Actor.entityLists[i]; next2 != null; next2 = next2.next) {
                if (next2.kind == -11) {
                    for (int k = 0; k < Game.layerCounts[Game.currentLevel]; ++k) {
                        Sprite.flushLayer(k);
                    }
                }
                next2.updateAndDraw();
            }
            if (Actor.isGameOver) {
                Game.drawTextBox(23, 4, Game.getText(459), 120, 275, 33, 220, Game.commonSprites[23].getHeight());
            }
            Actor.isGameOver = false;
            // Indicators, speech text and drawEntities run only for list 1, after its entities, so
            // they appear on top.
            if (i == 1) {
                for (Actor next3 = Actor.entityLists[i]; next3 != null; next3 = next3.next) {
                    if (next3.kind == 2) {
                        if (Game.player.stats[8] > 0 && Game.dialogState == 0 && Game.gameMode != 1 && next3.stats[27] >= 0) {
                            Game.drawIndicator(next3.stats[27], next3.screenX + next3.stats[38], next3.screenY - 62, next3.stats[38], next3.stats[39]);
                        }
                        if (next3.stats[31] != -1 && next3.stats[33] > 0) {
                            // stats[32] counts elapsed time against the length in stats[33].
                            // Skipping dialogs ends the text at once.
                            if (Game.skipDialogs) {
                                next3.stats[33] = 0;
                                next3.stats[31] = -1;
                            } else if (next3.stats[32] < next3.stats[33]) {
                                final String string = String.valueOf(Game.getText(next3.groupId + 258)) + " ";
                                Game.drawString("\\^" + string + ":\\^\n" + Game.getText(next3.stats[31]), next3.screenX, next3.screenY - 62, false, false, 0, 1, false);
                                next3.stats[32] += MathUtil.frameTime;
                            }
                        }
                    }
                }
                drawEntities();
            }
        }
    }

    private void chooseTarget() {
        // With AI off or stats[21] at zero or below, fall back to slot 0 and do nothing else.
        if (Game.aiMode == 0 || this.stats[21] <= 0) {
            this.saveSlot(0);
            return;
        }
        // stats[24] names an entity by id. If that entity is gone, or its stats[0] is 0, the actor
        // stays on slot 0.
        if (this.stats[24] != -1) {
            final Actor byId = findEntity(this.stats[24]);
            if (byId == null) {
                this.saveSlot(0);
                return;
            }
            if (byId.stats[0] == 0) {
                this.saveSlot(0);
                return;
            }
        } else {
            this.saveSlot(0);
        }
        final int approxDistance = approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY);
        int n = 0;
        boolean b = true;
        for (Actor next = Actor.entityLists[1]; next != null; next = next.next) {
            if (next.kind == 12 && next.stats[18] != 7 && next != this) {
                if (approxDistance > approxDistance(next.posX, next.posY, Game.player.posX, Game.player.posY) && next.stats[5] != 8 && next.stats[5] != 8) {
                    b = false;
                }
                ++n;
            }
        }
        // Flanking branch: taken when other kind 12 entities exist and either one of them is
        // nearer the player or slot 1 is already held. A lone entity, or the nearest one while
        // slot 1 is free, takes slot 1 in the else branch.
        selection:
        if (n != 0 && (!b || Actor.lookupTable[1] != -1)) {
            final int n2 = this.stats[0x13];
            this.releaseSlot();
            // The holder of slot 1 is the reference point. With no holder, the player's position
            // is used.
            final Actor byId2 = findEntity(Actor.lookupTable[1]);
            int posX;
            int posY;
            if (byId2 == null) {
                posX = Game.player.posX;
                posY = Game.player.posY;
            }
            else {
                posX = byId2.posX;
                posY = byId2.posY;
            }
            boolean b2 = false;
            // Keep the previous side only while the actor is still on that side of the player.
            // Slot 2 is above, 3 is right, 4 is below and 5 is left.
            switch (n2) {
                case 2: {
                    if (this.posY < Game.player.posY) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.posX > Game.player.posX) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.posY > Game.player.posY) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (this.posX < Game.player.posX) {
                        this.saveSlot(n2);
                        b2 = true;
                        break;
                    }
                    break;
                }
            }
            if (!b2) {
                if (this.posX < Game.player.posX) {
                    if (posX < Game.player.posX || Actor.lookupTable[5] != -1) {
                        if (posY > Game.player.posX || Actor.lookupTable[4] != -1) {
                            if (Actor.lookupTable[2] == -1) {
                                this.saveSlot(2);
                            }
                        }
                        else {
                            this.saveSlot(4);
                        }
                    }
                    else {
                        this.saveSlot(5);
                    }
                }
                else if (posX >= Game.player.posX && Actor.lookupTable[3] == -1) {
                    this.saveSlot(3);
                }
                else if (posY >= Game.player.posX && Actor.lookupTable[2] == -1) {
                    this.saveSlot(2);
                }
                else if (Actor.lookupTable[4] == -1) {
                    this.saveSlot(4);
                }
                if (this.stats[0x13] == 0) {
                    if (Actor.lookupTable[2] == -1) {
                        this.saveSlot(2);
                    }
                    else if (Actor.lookupTable[3] == -1) {
                        this.saveSlot(3);
                    }
                    if (Actor.lookupTable[5] == -1) {
                        this.saveSlot(5);
                    }
                    else if (Actor.lookupTable[4] == -1) {
                        this.saveSlot(4);
                    }
                }
                if (this.stats[0x13] == 0) {
                    this.setAction(4);
                    break selection;
                }
            }
            // Targets are in converted coordinates. Slots 2 and 4 use moveRanges[2] as the
            // vertical offset, and slots 3 and 5 use moveRanges[3] as the horizontal offset.
            int targetX = MathUtil.convertCoord(Game.player.posX);
            int targetY = MathUtil.convertCoord(Game.player.posY);
            switch (this.stats[0x13]) {
                case 2: {
                    targetY -= Actor.moveRanges[2];
                    break;
                }
                case 3: {
                    targetX += Actor.moveRanges[3];
                    break;
                }
                case 4: {
                    targetY += Actor.moveRanges[2];
                    break;
                }
                case 5: {
                    targetX -= Actor.moveRanges[3];
                    break;
                }
            }
            final int n3 = Actor.moveRanges[0];
            final int n4 = Actor.moveRanges[1];
            int n5 = 0;
            // Jitter the target until it lands on a free tile; give up on this side after 20 tries.
            do {
                // After 20 blocked tries the side is set to -2 for 1000 time units. Because -2 is
                // not -1, the free-slot tests skip it until updateCooldowns frees it. The slot was
                // already released, so the retry cannot keep the same side, and each retry blocks
                // one more of slots 2 to 5.
                if (n5 > 20) {
                    final int n6 = this.stats[0x13];
                    Actor.cooldowns[n6] = 1000;
                    this.releaseSlot();
                    Actor.lookupTable[n6] = -2;
                    this.chooseTarget();
                    break selection;
                }
                targetX += MathUtil.random(0, n3) - (n3 >> 1);
                targetY += MathUtil.random(0, n4) - (n4 >> 1);
                ++n5;
            } while (Game.isBlocked(Game.toTile(targetX), Game.toTile(targetY)));
            this.stats[6] = targetX;
            this.stats[7] = targetY;
            this.stats[0x14] = Actor.moveRanges[5];
            this.stats[0x12] = 6;
        }
        else {
            this.saveSlot(1);
            this.stats[0x14] = Actor.moveRanges[6];
            this.stats[0x12] = 3;
        }
        // State 4 keeps its current action; any other state starts action 1.
        if (this.stats[5] != 4) {
            this.setAction(1);
        }
    }

    /**
     * Draw order key: frame in bits 20 and up, y in bits 10 to 19, x in bits 0 to 9. For example,
     * frame 1, y 100, x 50 gives 1048576 + 102400 + 50 = 1150026. The fields stay separate only
     * while the converted x and y are below 1024; larger values carry into the next field.
     */
    private int sortKey() {
        if (this.kind == -15) {
            // Kind -15 sorts by stats[2] instead of its y position.
            return (this.frame << 20) + (MathUtil.convertCoord(this.stats[2]) << 10) + MathUtil.convertCoord(this.posX);
        }
        if (this.kind == 3) {
            // Kind 3 counts as 42 units lower, so it sorts after other entities standing at the
            // same y.
            return (this.frame << 20) + (MathUtil.convertCoord(this.posY) + 42 << 10) + MathUtil.convertCoord(this.posX);
        }
        return (this.frame << 20) + (MathUtil.convertCoord(this.posY) << 10) + MathUtil.convertCoord(this.posX);
    }

    private static int mapVariant() {
        // Any other facing value maps to variant 0.
        int n = 0;
        switch (facingDirection) {
            case 2304: {
                n = 1;
                break;
            }
            case 8776: {
                n = 2;
                break;
            }
            case 4242: {
                n = 3;
                break;
            }
        }
        return n;
    }

    /**
     * Frees this actor's side in lookupTable and clears its own slot. If no side is held, this
     * writes -1 into lookupTable[0].
     */
    private void releaseSlot() {
        Actor.lookupTable[this.stats[0x13]] = -1;
        this.stats[0x13] = 0;
    }

    /**
     * Every element must be non-null, since each one's stats is cleared.
     */
    public static void clearPool() {
        if (Actor.activeUnits != null) {
            for (int i = 0; i < Actor.activeUnits.length; ++i) {
                Actor.activeUnits[i].stats = null;
                Actor.activeUnits[i] = null;
            }
        }
        Actor.activeUnits = null;
    }

    /**
     * Only slots 0 to 5 have cooldowns.
     */
    public static void updateCooldowns() {
        for (int i = 0; i < 6; ++i) {
            if (Actor.cooldowns[i] > 0) {
                final int[] cooldowns = Actor.cooldowns;
                final int n = i;
                cooldowns[n] -= MathUtil.frameTime;
                // Clamps overshoot to 0 and frees the side that chooseTarget had blocked with -2.
                if (Actor.cooldowns[i] <= 0) {
                    Actor.cooldowns[i] = 0;
                    Actor.lookupTable[i] = -1;
                }
            }
        }
    }

    public static void initSlotOwners8() {
        // -1 marks an empty entry.
        Actor.activeIds = new int[8];
        for (int i = 0; i < 8; ++i) {
            Actor.activeIds[i] = -1;
        }
    }

    public static void initSlotOwners3() {
        Actor.linkedIds = new int[3];
        for (int i = 0; i < 3; ++i) {
            Actor.linkedIds[i] = -1;
        }
    }
}
