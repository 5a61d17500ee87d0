package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class Actor implements LanguageCodes, Drawable2
{
    static int comboCount;
    static int cooldownD;
    int kind;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    Actor next;
    Sprite renderer;
    int ownerId;
    static int frameCount = 0;
    int[] stats;
    static boolean highlight = false;
    static Actor[] entityLists = new Actor[7];
    public static int hitCount;
    public static int actionPoints;
    public static int targetX;
    public static int targetY;
    public static boolean alerted;
    public int variant;
    private static short[][] animTable2;
    public static int difficulty;
    private int pathIndex;
    private int mapFlag;
    private int viewX;
    private int viewY;
    private int partE;
    private int partF;
    private int pathLength;
    private short[] glyphWidths;
    private byte[] glyphData;
    private int[] lastCell;
    private int[] colOffsets;
    public static int bonusX;
    public static int bonusY;
    static int cacheX;
    static int cacheY;
    static int cacheTargetX;
    static int cacheTargetY;
    
    // Per-frame update of the actor's current behaviour state (stats[5])
    private void updateBehavior() {
        // stats[34] 14 skips the whole update, including the transition reset and range check
        // below.
        if (this.stats[34] == 14) {
            return;
        }
        switch (this.stats[5]) {
            case 1:
            case 2: {
                if (this.stats[17] == 1 || this.stats[17] == 2) {
                    // stats[17] switches between 1 and 2 with hysteresis. It leaves 1 only 35 past
                    // the outer box and returns only 5 inside the inner box, so an actor near the
                    // edge does not flip every frame. While it is 2 the actor does not move.
                    if (this.stats[17] == 1 && (this.screenY < -35 || this.screenX < -35 || this.screenY > 415 || this.screenX > 275)) {
                        this.stats[17] = 2;
                    }
                    if (this.stats[17] == 2 && this.screenY > 5 && this.screenY < 315 && this.screenX > 5 && this.screenX < 235) {
                        this.stats[17] = 1;
                    }
                    if (this.stats[17] == 2) {
                        break;
                    }
                }
                else if (this.stats[17] == 3) {
                    // Chasing pauses during a transition or when endState is 1.
                    if (Game.transitionState != 0 || Game.endState == 1) {
                        break;
                    }
                    // Chase the player: the goal follows the player's cell
                    this.stats[6] = MathUtil.toCell(Game.player.posX);
                    this.stats[7] = MathUtil.toCell(Game.player.posY);
                }
                int boneStartX = Game.tileFlag(MathUtil.toCell(this.posX));
                int boneStartY = Game.tileFlag(MathUtil.toCell(this.posY));
                int playerCellX = Game.tileFlag(MathUtil.toCell(Game.player.posX));
                int playerCellY = Game.tileFlag(MathUtil.toCell(Game.player.posY));
                int goalCellX = Game.tileFlag(this.stats[6]);
                int goalCellY = Game.tileFlag(this.stats[7]);
                final int cols = Sprite.getCols();
                final int rows = Sprite.getRows();
                // The path is used only when stats[14] is 1, a target exists, the player is at
                // least toPixel(50) away, both cells are inside the grid and the grid exists.
                // Otherwise the actor heads straight for the goal cell.
                int usePath = this.stats[14];
                if (!Game.hasTarget) {
                    usePath = 0;
                }
                if (Actor.approxDistance(this.posX, this.posY, Game.player.posX, Game.player.posY) < MathUtil.toPixel(50)) {
                    usePath = 0;
                }
                if (boneStartX < 0 || boneStartY < 0 || boneStartX >= cols || boneStartY >= rows || goalCellX < 0 || goalCellY < 0 || goalCellX >= cols || goalCellY >= rows || Game.grid == null) {
                    usePath = 0;
                }
                // Recompute the path when the goal cell changed, throttled by stats[20]
                if (usePath == 1 && Game.grid != null && (this.colOffsets[0] == -1 || goalCellX != this.colOffsets[0] || goalCellY != this.colOffsets[1])) {
                    if (this.stats[20] > 0) {
                        this.stats[20] -= MathUtil.frameStep;
                    }
                    else {
                        // The start cell is saved because the path entries are stored relative to
                        // it.
                        this.lastCell[0] = boneStartX;
                        this.lastCell[1] = boneStartY;
                        this.colOffsets[0] = goalCellX;
                        this.colOffsets[1] = goalCellY;
                        Actor.cacheX = boneStartX;
                        Actor.cacheY = boneStartY;
                        Actor.cacheTargetX = goalCellX;
                        Actor.cacheTargetY = goalCellY;
                        final byte[] extractTileWindow = extractTileWindow(this.glyphData, Actor.cacheX, Actor.cacheY, Actor.cacheTargetX, Actor.cacheTargetY);
                        Game.grid.extractTileWindow(100, 100, extractTileWindow, this.viewX, this.viewY, this.partE, this.partF);
                        Game.grid.insertIntoBucket(Actor.cacheX, Actor.cacheY, this.mapFlag, Actor.cacheTargetX, Actor.cacheTargetY);
                        this.pathLength = Game.grid.cellCount + 1;
                        this.glyphWidths = Game.grid.pathData;
                        // The path is read from its last entry toward index 0.
                        this.pathIndex = this.pathLength - 1;
                        this.stats[20] = 1000;
                    }
                }
                int nextCellX;
                int nextCellY;
                if (usePath == 1) {
                    nextCellX = -1;
                    nextCellY = -1;
                    try {
                        // Path entries are packed as x + y * 100, relative to the start cell minus 50
                        nextCellX = this.lastCell[0] - 50 + this.glyphWidths[this.pathIndex] % 100;
                        nextCellY = this.lastCell[1] - 50 + this.glyphWidths[this.pathIndex] / 100;
                    }
                    catch (Exception ex) {
                        nextCellY = -1;
                    }
                }
                else {
                    nextCellX = goalCellX;
                    nextCellY = goalCellY;
                }
                // Reaching the goal ends the walk except in chase mode (stats[17] 3), which keeps
                // following the player. The stats[15] action fires once and is then cleared to -1.
                if (boneStartX == goalCellX && boneStartY == goalCellY) {
                    if (this.stats[17] != 3) {
                        if (this.stats[15] > 0) {
                            Game.setAction(this.stats[15]);
                            this.stats[15] = -1;
                        }
                        if (Game.canHit && this.ownerId == Actor.difficulty) {
                            Actor.highlight = true;
                        }
                        if (this.stats[11] > 0) {
                            if (Actor.findActor(this.stats[11], 1) == null) {
                                this.setState(0);
                            }
                            this.setState(3);
                        }
                        else {
                            this.setState(0);
                        }
                    }
                }
                else {
                    int step = -1;
                    if (this.stats[5] == 1) {
                        // The speed is in 1/1024 units per frameStep unit. For example, frameStep
                        // 50 in state 1 gives 50 * 64 >> 10 = 3. State 2 uses stats[16] in place
                        // of 64.
                        step = MathUtil.frameStep * 64 >> 10;
                    }
                    else if (this.stats[5] == 2) {
                        step = this.stats[16] * MathUtil.frameStep >> 10;
                    }
                    Game.insertIntoBucket(this, 1);
                    this.flags |= 0x1;
                    // The index advances when the actor already stands on the next cell. It never
                    // goes below 0, so the last entry is held.
                    if (usePath == 1 && boneStartX == nextCellX && boneStartY == nextCellY && this.pathIndex > 0) {
                        --this.pathIndex;
                    }
                    // The horizontal and vertical steps can both apply in one frame, which gives
                    // diagonal moves. Before each step, a player within one cell ahead switches
                    // the actor to state 6, unless canHit is set and ownerId equals difficulty.
                    if (nextCellX < boneStartX) {
                        if (((playerCellY - boneStartY < 0) ? (-(playerCellY - boneStartY)) : (playerCellY - boneStartY)) <= 1 && playerCellX <= boneStartX && boneStartX - playerCellX <= 1 && (!Game.canHit || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posX -= MathUtil.toPixel(step);
                        // stats[8] is the facing: 0 up, 1 down, 2 right, 3 left. It is also the
                        // row offset into animTable2.
                        this.stats[8] = 3;
                    }
                    else if (nextCellX > boneStartX) {
                        if (((playerCellY - boneStartY < 0) ? (-(playerCellY - boneStartY)) : (playerCellY - boneStartY)) <= 1 && playerCellX >= boneStartX && playerCellX - boneStartX <= 1 && (!Game.canHit || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posX += MathUtil.toPixel(step);
                        this.stats[8] = 2;
                    }
                    if (nextCellY < boneStartY) {
                        // Vertically the player must be in the same column, while horizontally one
                        // row of offset is allowed.
                        if (((playerCellX - boneStartX < 0) ? (-(playerCellX - boneStartX)) : (playerCellX - boneStartX)) <= 0 && playerCellY < boneStartY && boneStartY - playerCellY <= 1 && (!Game.canHit || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posY -= MathUtil.toPixel(step);
                        this.stats[8] = 0;
                    }
                    else if (nextCellY > boneStartY) {
                        if (((playerCellX - boneStartX < 0) ? (-(playerCellX - boneStartX)) : (playerCellX - boneStartX)) <= 0 && playerCellY > boneStartY && playerCellY - boneStartY <= 1 && (!Game.canHit || Actor.difficulty != this.ownerId)) {
                            this.setState(6);
                            break;
                        }
                        this.posY += MathUtil.toPixel(step);
                        this.stats[8] = 1;
                    }
                    // This second check lets the path advance on the same frame the actor enters
                    // the next cell.
                    if (usePath == 1) {
                        final int tileFlag = Game.tileFlag(MathUtil.toCell(this.posX));
                        final int tileFlag2 = Game.tileFlag(MathUtil.toCell(this.posY));
                        if (tileFlag == nextCellX && tileFlag2 == nextCellY && this.pathIndex > 0) {
                            --this.pathIndex;
                        }
                    }
                    if (this.stats[5] == 1) {
                        // The walk animation is restarted only when it differs, so a looping
                        // animation is not reset every frame.
                        if (this.renderer.animId != Actor.animTable2[this.stats[8] + 0][this.variant]) {
                            this.playAnim(Actor.animTable2[this.stats[8] + 0][this.variant], -1);
                        }
                    }
                    else if (this.stats[5] == 2 && this.renderer.animId != Actor.animTable2[this.stats[8] + 0][this.variant]) {
                        this.playAnim(Actor.animTable2[this.stats[8] + 0][this.variant], -1);
                    }
                }
                break;
            }
            case 6: {
                // State 6 acts only while its facing animation (row stats[8] + 6) plays. When that
                // animation finishes, the actor goes to state 4.
                if (this.renderer.animId == Actor.animTable2[this.stats[8] + 6][this.variant]) {
                    if (this.renderer.isFinished()) {
                        this.setState(4);
                        break;
                    }
                    final int boneStartX3 = Game.tileFlag(MathUtil.toCell(this.posX));
                    final int boneStartY3 = Game.tileFlag(MathUtil.toCell(this.posY));
                    final int playerCellX = Game.tileFlag(MathUtil.toCell(Game.player.posX));
                    final int playerCellY = Game.tileFlag(MathUtil.toCell(Game.player.posY));
                    // The player counts as near when within one cell on both axes, diagonals
                    // included.
                    if (((boneStartX3 - playerCellX < 0) ? (-(boneStartX3 - playerCellX)) : (boneStartX3 - playerCellX)) <= 1 && ((boneStartY3 - playerCellY < 0) ? (-(boneStartY3 - playerCellY)) : (boneStartY3 - playerCellY)) <= 1) {
                        if (checkBonusPickup()) {
                            Actor.targetX = MathUtil.toPixel(Actor.bonusX);
                            Actor.targetY = MathUtil.toPixel(Actor.bonusY);
                        }
                        else {
                            Actor.targetX = Game.player.posX;
                            Actor.targetY = Game.player.posY;
                            switch (this.stats[8]) {
                                case 0:
                                    // The target is placed 36 pixels from the player on the side
                                    // the actor faces.
                                    Actor.targetY -= MathUtil.toPixel(36);
                                    break;
                                case 1:
                                    Actor.targetY += MathUtil.toPixel(36);
                                    break;
                                case 2:
                                    Actor.targetX += MathUtil.toPixel(36);
                                    break;
                                case 3:
                                    Actor.targetX -= MathUtil.toPixel(36);
                                    break;
                            }
                        }
                        // The player is alerted and put into state 7 only once actionPoints is
                        // used up.
                        if (Actor.actionPoints <= 0) {
                            Actor.alerted = true;
                            applyState(7, Game.player);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                // State 4 is a wait on stats[19]. The wait is clamped to 0, and walking resumes
                // only for modes 1 to 3.
                this.stats[19] -= MathUtil.frameStep;
                if (this.stats[19] <= 0) {
                    if (this.stats[17] == 1 || this.stats[17] == 2 || this.stats[17] == 3) {
                        this.setState(1);
                    }
                    this.stats[19] = 0;
                    break;
                }
                break;
            }
            case 7: {
                if (Game.transitionState != 0 || Game.endState == 1) {
                    break;
                }
                // State 7 builds up stats[21] past 3000 before attacking. The counter is reset to
                // 0 during transitions.
                if (this.stats[21] > 3000) {
                    this.setState(8);
                    break;
                }
                this.stats[21] += MathUtil.frameStep;
                break;
            }
            case 8: {
                if (Game.transitionState != 0 || Game.endState == 1) {
                    break;
                }
                boolean shouldFire = false;
                // stats[30] counts shots in the current attack. The first shot comes at combo 3.
                // Kinds 10 to 12 add a shot at combo 5, and a third at combo 7 only while hitCount
                // is 1.
                if (this.renderer.comboCount >= 3 && this.stats[30] == 0) {
                    shouldFire = true;
                }
                else if (this.stats[34] == 10 || this.stats[34] == 11 || this.stats[34] == 12) {
                    if (this.renderer.comboCount >= 5 && this.stats[30] == 1) {
                        shouldFire = true;
                    }
                    else if (Actor.hitCount == 1 && this.renderer.comboCount >= 7 && this.stats[30] == 2) {
                        shouldFire = true;
                    }
                }
                if (shouldFire) {
                    if (this.stats[30] != 0) {
                        // Shots after the first spawn nothing. They bump stats[13] on the first
                        // kind 42 actor in list 1.
                        for (Actor other = Actor.entityLists[1]; other != null; other = other.next) {
                            if (other.kind == 42) {
                                ++other.stats[13];
                                break;
                            }
                        }
                    }
                    else {
                        initPool();
                        final Actor spawned = takeFreeActor();
                        if (spawned != null) {
                            int direction = -1;
                            // The spawned unit numbers directions differently from stats[8], so
                            // this maps 0 to 2, 1 to 3, 2 to 0 and 3 to 1.
                            switch (this.stats[8]) {
                                case 0: {
                                    direction = 2;
                                    break;
                                }
                                case 1: {
                                    direction = 3;
                                    break;
                                }
                                case 2: {
                                    direction = 0;
                                    break;
                                }
                                case 3: {
                                    direction = 1;
                                    break;
                                }
                            }
                            // The faster speed of 300 is one-shot, because stats[31] is cleared
                            // after use. The shot starts 15 pixels above the actor.
                            final int speed = (this.stats[31] == 1) ? 300 : 200;
                            spawned.initUnit(this.posX, this.posY - MathUtil.toPixel(15), MathUtil.toPixel(speed), direction, Game.player.posX, Game.player.posY, true);
                            if (this.stats[31] == 1) {
                                spawned.stats[8] = 1;
                                this.stats[31] = 0;
                            }
                        }
                    }
                    ++this.stats[30];
                }
                // Each finished attack animation bumps hitCount, and from the second one the
                // kind-specific follow-up starts. Resetting stats[30] makes the next attack count
                // its shots from 0.
                if (this.renderer.isFinished()) {
                    ++Actor.hitCount;
                    if (this.stats[34] == 8 && Actor.hitCount >= 2) {
                        Game.setAction(this.stats[32]);
                    }
                    else if ((this.stats[34] == 10 || this.stats[34] == 11 || this.stats[34] == 12) && Actor.hitCount >= 2) {
                        this.setState(9);
                        this.stats[35] = 15000;
                    }
                    else {
                        this.setState(4);
                    }
                    this.stats[23] = 1;
                    this.stats[30] = 0;
                    break;
                }
                break;
            }
            case 9: {
                if (Game.transitionState != 0 || Game.endState != 0) {
                    break;
                }
                // wasAbove is taken before the decrement, so stats[32] fires only on the one frame
                // the timer crosses below 12000, about 3000 units after entering state 9.
                // stats[33] fires when it runs out.
                final boolean wasAbove = this.stats[35] > 12000;
                this.stats[35] -= MathUtil.frameStep;
                if (this.stats[35] < 12000 && wasAbove) {
                    Game.setAction(this.stats[32]);
                }
                if (this.stats[35] <= 0) {
                    Game.setAction(this.stats[33]);
                    this.setState(4);
                    break;
                }
                break;
            }
            case 5: {
                // State 5 waits while the player is within 2 cells ahead in the direction of the
                // goal and less than 2 cells to the side. Otherwise it resumes walking.
                final int boneStartX2 = Game.tileFlag(MathUtil.toCell(this.posX));
                final int boneStartY2 = Game.tileFlag(MathUtil.toCell(this.posY));
                final int playerCellX = Game.tileFlag(MathUtil.toCell(Game.player.posX));
                final int playerCellY = Game.tileFlag(MathUtil.toCell(Game.player.posY));
                final int tileFlag3 = Game.tileFlag(this.stats[6]);
                final int tileFlag4 = Game.tileFlag(this.stats[7]);
                // Stay put while the player is close ahead in the walking direction
                if (boneStartX2 != tileFlag3) {
                    if (tileFlag3 < boneStartX2) {
                        if (((playerCellY - boneStartY2 < 0) ? (-(playerCellY - boneStartY2)) : (playerCellY - boneStartY2)) < 2 && playerCellX < boneStartX2 && boneStartX2 - playerCellX <= 2) {
                            break;
                        }
                    }
                    else if (tileFlag3 > boneStartX2) {
                        if (((playerCellY - boneStartY2 < 0) ? (-(playerCellY - boneStartY2)) : (playerCellY - boneStartY2)) < 2 && playerCellX > boneStartX2 && playerCellX - boneStartX2 <= 2) {
                            break;
                        }
                    }
                }
                else if (tileFlag4 < boneStartY2) {
                    if (((playerCellX - boneStartX2 < 0) ? (-(playerCellX - boneStartX2)) : (playerCellX - boneStartX2)) < 2 && playerCellY < boneStartY2 && boneStartY2 - playerCellY <= 2) {
                        break;
                    }
                }
                else if (((playerCellX - boneStartX2 < 0) ? (-(playerCellX - boneStartX2)) : (playerCellX - boneStartX2)) < 2 && playerCellY > boneStartY2 && playerCellY - boneStartY2 <= 2) {
                    break;
                }
                this.setState(1);
                break;
            }
        }
        // During a transition or when endState is 1, the attack counters reset and states 7 and 8
        // fall back to stats[22]. The range check is skipped.
        if (Game.transitionState != 0 || Game.endState == 1) {
            this.stats[21] = 0;
            this.stats[26] = 0;
            this.stats[23] = 1;
            if (this.stats[5] == 7 || this.stats[5] == 8) {
                this.setState(this.stats[22]);
            }
            return;
        }
        // stats[28] acts as a phase timer. A positive value is a delay counting down. At exactly 0
        // the range check runs once and the value goes negative. While negative, stats[26]
        // accumulates up to stats[27] and then the check runs every frame.
        if (this.stats[29] == 1 && this.stats[23] == 1 && this.stats[5] != 9) {
            if (this.stats[28] == 0) {
                this.checkPlayerRange();
                this.stats[28] -= MathUtil.frameStep;
            }
            else if (this.stats[28] < 0) {
                if (this.stats[26] < this.stats[27]) {
                    this.stats[26] += MathUtil.frameStep;
                }
                else {
                    this.checkPlayerRange();
                }
            }
            else {
                this.stats[28] -= MathUtil.frameStep;
            }
        }
    }
}
