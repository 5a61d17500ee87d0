package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * One type serves every entity kind. Actors are chained through next into the 7 lists of
 * entityLists. posX and posY hold fixed-point values converted with MathUtil.toFixed and toInt,
 * while stats holds pixel coordinates, timers and ids whose meaning depends on kind. stats[9] is
 * the movement state that updateAI switches on.
 */
final class Actor implements LanguageCodes, Drawable2 {
    int posX;
    int posY;
    public int variant;
    int kind;
    boolean active;
    Sprite renderer;
    int[] stats;
    int ownerId;
    int screenX;
    int screenY;
    int flags;
    Actor next;
    private int viewX;
    private int viewY;
    private int partE;
    private int partF;
    private int mapFlag;

    private int pathLength;

    private byte[] glyphData;

    private int mode2;
    private short[] glyphWidths;
    private int[] lastCell;
    private int[] colOffsets;
    private int pathIndex;
    static int cooldownD = 0;
    static int frameCount;
    static boolean highlight = false;
    static boolean frozen;
    public static int difficulty;
    static Actor[] entityLists = new Actor[7];
    public static int attackPower;
    static int facingDirection;
    public static int[] keyBuffer;
    static int[] counters;
    public static final short[][] animTable;
    static int cacheX;
    static int cacheY;
    static int cacheTargetX;
    static int cacheTargetY;

    /**
     * Walks a chain of kind-13 actors starting here, releasing each finished actor's handle once.
     * stats[0] picks which slot holds the handle (4 or 3) and which holds the next id (2 or 1). A
     * slot set to -1 is never released again. The walk stops at the first actor whose animation is
     * still running, at a -1 link, or at a link that is missing or not kind 13.
     */
    private void releaseHandles() {
        Actor actor = this;
        while(actor.renderer != null && actor.renderer.isAnimationDone()) {
            if(actor.stats[0] == 1 && actor.stats[4] != -1) {
                Game.releaseHandle(actor.stats[4]);
                actor.stats[4] = -1;
            }
            else if(actor.stats[0] == 0 && actor.stats[3] != -1) {
                Game.releaseHandle(actor.stats[3]);
                actor.stats[3] = -1;
            }

            int nextId;
            if(actor.stats[0] == 1) {
                nextId = actor.stats[2];
            }
            else if(actor.stats[0] == 0) {
                nextId = actor.stats[1];
            }
            else {
                nextId = -1;
            }

            actor = null;
            if(nextId != -1) {
                actor = Actor.findEntity(nextId);
            }

            if(actor == null || actor.kind != 13) {
                break;
            }
        }
    }

    /**
     * Clears stats[6] on every kind-13 actor in list 1, then sets it along the chain that starts
     * at the last actor with stats[5] == 1. The marking stops after the first actor whose
     * animation has not finished.
     */
    private static void updateTargetChain() {
        Actor actor = Actor.entityLists[1];
        Actor marked = null;
        while(actor != null) {
            if(actor.kind != 13) {
                actor = actor.next;
                continue;
            }

            if(actor.stats[5] == 1) {
                marked = actor;
            }

            actor.stats[6] = 0;
            actor = actor.next;
        }

        if(marked != null) {
            while(marked != null) {
                marked.stats[6] = 1;
                if(!marked.renderer.isAnimationDone()) {
                    return;
                }

                int nextId;
                if(marked.stats[0] == 1) {
                    nextId = marked.stats[2];
                }
                else if(marked.stats[0] == 0) {
                    nextId = marked.stats[1];
                }
                else {
                    nextId = -1;
                }

                marked = Actor.findEntity(nextId);
                if(marked.kind == 13 && nextId != -1) {
                    continue;
                }

                marked = null;
            }
        }
    }

    private static void clearTargets() {
        Actor.chooseFacing(-1, -1, -1);
    }

    private static void movePlayer() {
        Actor target = Actor.findEntity(Game.player.stats[11]);
        int playerX = MathUtil.toInt(Game.player.posX);
        int playerY = MathUtil.toInt(Game.player.posY);
        int targetX = MathUtil.toInt(target.posX);
        int targetY = MathUtil.toInt(target.posY);
        int distance = Actor.approxDistance(playerX, playerY, targetX, targetY);
        int dx = targetX - playerX;
        int dy = targetY - playerY;
        if(distance == 0) {
            distance = 1;
        }

        // Direction is scaled to hundredths of the distance, and the step is 60% of that. Example:
        // dx 30, dy 40 at distance 50 gives dir (60, 80) and step (36, 48). The step is multiplied
        // by frameTime and shifted right by 10, dividing by 1024. The guard above avoids a divide
        // by zero when the player is on the target.
        int dirX = dx * 100 / distance;
        int dirY = dy * 100 / distance;
        int stepX = dirX * 60 / 100;
        int stepY = dirY * 60 / 100;
        int oldX = Game.player.posX;
        int oldY = Game.player.posY;
        Game.player.posX += MathUtil.toFixed(MathUtil.frameTime * stepX) >> 10;
        Game.player.posY += MathUtil.toFixed(MathUtil.frameTime * stepY) >> 10;
        Game.player.updateScreenOffset();
        // undo the step when it hits a blocked tile or pushes the player towards the screen edge
        if((Game.isBlocked(Game.toTile(MathUtil.toInt(Game.player.posX)), Game.toTile(MathUtil.toInt(Game.player.posY)))) || (Game.player.screenX < 50 && stepX < 0) || Game.player.screenX > 190 && stepX > 0 || Game.player.screenY < 50 && stepY < 0 || Game.player.screenY > 270 && stepY > 0) {
            Actor.frozen = true;
            Game.player.posX = oldX;
            Game.player.posY = oldY;
            Game.player.updateScreenOffset();
        }
    }

    private void initPathfinder() {
        // Does nothing when pathfinding is off. updateAI then falls back to direct movement.
        if(!Game.pathfindingEnabled) {
            return;
        }

        this.glyphData = Game.collisionMap;
        if(Game.pathfinder == null) {
            Game.pathfinder = new Pathfinder();
        }

        this.lastCell = new int[2];
        this.colOffsets = new int[2];
        // -1 in the cached cells forces a path to be computed on the first update.
        this.lastCell[0] = -1;
        this.lastCell[1] = -1;
        this.colOffsets[0] = -1;
        this.colOffsets[1] = -1;
        this.pathIndex = -1;
        this.mapFlag = 3;
        this.viewX = 10;
        this.viewY = 14;
        this.partE = 5;
        this.partF = 8;
        this.pathLength = -1;
        Game.pathfinder.init(Sprite.mapWidth(), Sprite.mapHeight(), this.glyphData, this.viewX, this.viewY, this.partE, this.partF);
    }


    private void updateAI() {
        // When stats[25] is set, the actor is inactive whenever the player's stats[8] is positive.
        if(this.stats[25] > 0) {
            if(Game.player.stats[8] > 0) {
                this.active = false;
            }
            else {
                this.active = true;
            }
        }

        switch(this.stats[9]) {
            case 0: {
                if(this.stats[24] == 4) {
                    if(this.renderer.currentAnimation == Actor.animTable[131][this.variant] && this.renderer.isAnimationDone()) {
                        this.changeAnimation(Actor.animTable[this.stats[12] + 0][this.variant], -1);
                    }

                    if(this.renderer.currentAnimation == Actor.animTable[132][this.variant] && this.renderer.isAnimationDone()) {
                        this.stats[24] = 0;
                        this.active = true;
                        break;
                    }

                    // A change of facingDirection plays row 132 once. Its end returns the actor to
                    // state 0 and makes it active again.
                    if(this.stats[30] != Actor.facingDirection) {
                        this.changeAnimation(Actor.animTable[132][this.variant], 1);
                        break;
                    }
                }

                if(this.stats[13] == 1) {
                    this.renderer.setAnimation(Actor.animTable[this.stats[0]][this.variant], -1);
                    this.stats[13] = 0;
                }

                break;
            }

            case 1:
            case 2:
            {
                if(Game.refreshPending) {
                    this.refreshState();
                }

                if((this.stats[24] != 1) && (this.stats[24] != 2)) {
                    if(this.stats[24] == 3) {
                        if(this.mode2 == 2) {
                            if(this.renderer.currentAnimation == Actor.animTable[131][this.variant] && !this.renderer.isAnimationDone()) {
                                break;
                            }

                            if(this.renderer.currentAnimation == Actor.animTable[132][this.variant] && this.renderer.isAnimationDone()) {
                                this.stats[24] = 0;
                                this.active = true;
                                break;
                            }

                            if(this.stats[30] != Actor.facingDirection) {
                                this.changeAnimation(Actor.animTable[132][this.variant], 1);
                                break;
                            }
                        }

                        this.stats[42] -= MathUtil.frameTime;
                        // Chase mode picks a new goal about once per 1000 units of frameTime: the
                        // player's pixel position pushed 50 or 60 px along the facing code in
                        // stats[30]. Unknown facing codes aim at the player exactly.
                        if(this.stats[42] <= 0) {
                            this.stats[42] = 1000;
                            this.stats[10] = MathUtil.toInt(Game.player.posX);
                            this.stats[11] = MathUtil.toInt(Game.player.posY);
                            switch(this.stats[30]) {
                                case 1028: {
                                    this.stats[11] += 50;
                                    break;
                                }
                                case 2304: {
                                    this.stats[11] -= 50;
                                    break;
                                }
                                case 4242: {
                                    this.stats[10] += 60;
                                    break;
                                }
                                case 8776: {
                                    this.stats[10] -= 60;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                else {
                    // Hysteresis: state 1 drops to 2 only beyond -35..275 x -35..415, and goes
                    // back to 1 only inside 5..235 x 5..315. The gap stops an actor at the screen
                    // border from switching every frame. In state 2 the actor does not move.
                    if((this.stats[24] == 1) && ((this.screenY < -35) || (this.screenX < -35) || (this.screenY > 415) || (this.screenX > 275))) {
                        this.stats[24] = 2;
                    }

                    if((this.stats[24] == 2) && ((this.screenY > 5) && (this.screenY < 315) && (this.screenX > 5) && (this.screenX < 235))) {
                        this.stats[24] = 1;
                    }

                    if(this.stats[24] == 2) {
                        break;
                    }
                }

                int tileX = Game.toTile(MathUtil.toInt(this.posX));
                int tileY = Game.toTile(MathUtil.toInt(this.posY));
                int playerTileX = Game.toTile(MathUtil.toInt(Game.player.posX));
                int playerTileY = Game.toTile(MathUtil.toInt(Game.player.posY));
                int targetTileX = Game.toTile(this.stats[10]);
                int targetTileY = Game.toTile(this.stats[11]);
                int mapWidth = Sprite.mapWidth();
                int mapHeight = Sprite.mapHeight();
                int wasLeft = 0;
                int wasRight = 0;
                int wasAbove = 0;
                int wasBelow = 0;
                // Records which side of the target the guided actor starts on, so the step below
                // can detect crossing it and snap back.
                if((Game.guidedMode) && (this.ownerId == Actor.difficulty)) {
                    if(tileX < targetTileX) {
                        wasLeft = 1;
                    }

                    if(tileX > targetTileX) {
                        wasRight = 1;
                    }

                    if(tileY < targetTileY) {
                        wasAbove = 1;
                    }

                    if(tileY > targetTileY) {
                        wasBelow = 1;
                    }
                }

                int usePath = this.stats[21];
                if(!Game.pathfindingEnabled) {
                    usePath = 0;
                }

                // Chase mode always uses the pathfinder, creating its state on first use, unless
                // the checks below turn it off.
                if(this.stats[24] == 3) {
                    if((Game.pathfinder == null) || (this.lastCell == null) || (this.colOffsets == null) || (this.glyphData == null)) {
                        this.initPathfinder();
                    }

                    usePath = 1;
                }

                // Tiles outside the map turn off pathing, and the actor heads straight for the
                // target instead.
                if((tileX < 0) || (tileY < 0) || tileX >= mapWidth || tileY >= mapHeight || targetTileX < 0 || targetTileY < 0 || targetTileX >= mapWidth || targetTileY >= mapHeight || Game.pathfinder == null) {
                    usePath = 0;
                }

                // recompute the path only when the target cell has changed
                if((usePath == 1) && (Game.pathfinder != null) && ((this.colOffsets[0] == -1) || (targetTileX != this.colOffsets[0]) || (targetTileY != this.colOffsets[1]))) {
                    this.lastCell[0] = tileX;
                    this.lastCell[1] = tileY;
                    this.colOffsets[0] = targetTileX;
                    this.colOffsets[1] = targetTileY;
                    Actor.cacheX = tileX;
                    Actor.cacheY = tileY;
                    Actor.cacheTargetX = targetTileX;
                    Actor.cacheTargetY = targetTileY;
                    byte[] tileWindow = Actor.extractTileWindow(this.glyphData, Actor.cacheX, Actor.cacheY, Actor.cacheTargetX, Actor.cacheTargetY);
                    // The shared pathfinder is first set up for the whole map by initPathfinder
                    // and then re-initialised here on a 100 x 100 window. Its path and lastIndex
                    // must be read straight after findPath, before any other actor reuses it.
                    Game.pathfinder.init(100, 100, tileWindow, this.viewX, this.viewY, this.partE, this.partF);
                    Game.pathfinder.findPath(Actor.cacheX, Actor.cacheY, this.mapFlag, Actor.cacheTargetX, Actor.cacheTargetY);
                    this.pathLength = Game.pathfinder.lastIndex + 1;
                    this.glyphWidths = Game.pathfinder.path;
                    this.pathIndex = this.pathLength - 1;
                }

                int nextX;
                int nextY;
                if(usePath == 1) {
                    // path nodes are stored as y * 100 + x, relative to a window centred on the start cell
                    try {
                        int originX = this.lastCell[0] - 50;
                        nextX = this.glyphWidths[this.pathIndex] % 100 + originX;
                        nextY = this.lastCell[1] - 50 + this.glyphWidths[this.pathIndex] / 100;
                    }
                    catch(Exception ex) {
                        this.faceTarget();
                        this.setMoveState(7);
                        break;
                    }
                }
                else {
                    nextY = targetTileY;
                    nextX = targetTileX;
                }

                if(this.hasTargetType()) {
                    this.setMoveState(5);
                    break;
                }

                int speed;
                if(this.stats[9] == 1) {
                    // Speed 64 per 1024 units of frameTime in state 1. State 2 uses the speed
                    // stored in stats[23].
                    speed = MathUtil.frameTime * 64 >> 10;
                }
                else if(this.stats[9] == 2) {
                    speed = this.stats[23] * MathUtil.frameTime >> 10;
                }
                else {
                    speed = -1;
                }

                if((tileX == targetTileX) && (tileY == targetTileY)) {
                    // Zeroing the timer on arrival makes the next frame pick a fresh goal at once.
                    this.stats[42] = 0;
                    int pixelX = MathUtil.toInt(this.posX);
                    int pixelY = MathUtil.toInt(this.posY);
                    int destX = this.stats[10];
                    int destY = this.stats[11];
                    // Inside the target tile, movement switches to pixels: x first, then y, each
                    // clamped so the step cannot pass the destination. stats[12] records the
                    // direction (3 for -x, 2 for +x, 0 for -y, 1 for +y) and offsets the animation
                    // rows.
                    if(pixelX != destX) {
                        if(pixelX > destX) {
                            this.posX -= MathUtil.toFixed(speed);
                            if(this.posX < MathUtil.toFixed(destX)) {
                                this.posX = MathUtil.toFixed(destX);
                            }

                            this.stats[12] = 3;
                        }
                        else if(pixelX < destX) {
                            this.posX += MathUtil.toFixed(speed);
                            if(this.posX > MathUtil.toFixed(destX)) {
                                this.posX = MathUtil.toFixed(destX);
                            }

                            this.stats[12] = 2;
                        }
                    }
                    else if(pixelY != destY) {
                        if(pixelY > destY) {
                            this.posY -= MathUtil.toFixed(speed);
                            if(this.posY < MathUtil.toFixed(destY)) {
                                this.posY = MathUtil.toFixed(destY);
                            }

                            this.stats[12] = 0;
                        }
                        else if(pixelY < destY) {
                            this.posY += MathUtil.toFixed(speed);
                            if(this.posY > MathUtil.toFixed(destY)) {
                                this.posY = MathUtil.toFixed(destY);
                            }

                            this.stats[12] = 1;
                        }
                    }

                    if((MathUtil.toInt(this.posX) == destX) && (MathUtil.toInt(this.posY) == destY)) {
                        if(this.stats[24] != 3) {
                            if(this.stats[22] > 0) {
                                Game.releaseHandle(this.stats[22]);
                                this.stats[22] = -1;
                                this.stats[41] = -1;
                            }

                            if((Game.guidedMode) && (this.ownerId == Actor.difficulty)) {
                                Actor.highlight = true;
                            }

                            if(this.stats[15] > 0) {
                                if(Actor.findActor(this.stats[15], 1) == null) {
                                    this.setMoveState(0);
                                }

                                this.setMoveState(3);
                                break;
                            }

                            this.setMoveState(0);
                        }

                        break;
                    }

                    this.updateAnimation();
                    break;
                }

                Game.notifyMoved(this, 1);
                this.flags |= 1;
                // Step to the next node before moving if the actor already stands on the current
                // one. Otherwise it would hold its tile for a frame.
                if((usePath == 1) && (tileX == nextX) && (tileY == nextY) && (this.pathIndex > 0)) {
                    --this.pathIndex;
                }

                if(tileX != nextX) {
                    if(nextX < tileX) {
                        // The actor waits in state 4 when the player is within 2 tiles ahead on
                        // the moving axis and less than 2 tiles off it. The actor steered in
                        // guided mode is never held up this way.
                        if((playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX < tileX && tileX - playerTileX <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posX -= MathUtil.toFixed(speed);
                        this.stats[12] = 3;
                    }
                    else {
                        if((playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX > tileX && playerTileX - tileX <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posX += MathUtil.toFixed(speed);
                        this.stats[12] = 2;
                    }
                }

                // With direct movement, y changes only once x matches the target, giving an
                // L-shaped route. A path may move both axes in the same frame.
                if((tileY != nextY) && ((usePath == 1) || (tileX == nextX))) {
                    if(nextY < tileY) {
                        if((playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY < tileY && tileY - playerTileY <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posY -= MathUtil.toFixed(speed);
                        this.stats[12] = 0;
                    }
                    else {
                        if((playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY > tileY && playerTileY - tileY <= 2 && ((!Game.guidedMode) || (Actor.difficulty != this.ownerId))) {
                            this.setMoveState(4);
                            break;
                        }

                        this.posY += MathUtil.toFixed(speed);
                        this.stats[12] = 1;
                    }
                }

                // snap to the target when the step overshot it
                if(Game.guidedMode && (this.ownerId == Actor.difficulty)) {
                    int newTileX = Game.toTile(MathUtil.toInt(this.posX));
                    int newTileY = Game.toTile(MathUtil.toInt(this.posY));
                    if(((newTileX < targetTileX) && (wasRight != 0)) || ((newTileX > targetTileX) && (wasLeft != 0))) {
                        this.posX = MathUtil.toFixed(this.stats[10]);
                    }

                    if(((newTileY < targetTileY) && (wasBelow != 0)) || ((newTileY > targetTileY) && (wasAbove != 0))) {
                        this.posY = MathUtil.toFixed(this.stats[11]);
                    }
                }

                if(usePath == 1) {
                    int newTileX = Game.toTile(MathUtil.toInt(this.posX));
                    int newTileY = Game.toTile(MathUtil.toInt(this.posY));
                    if((newTileX == nextX) && (newTileY == nextY) && (this.pathIndex > 0)) {
                        --this.pathIndex;
                    }
                }

                this.updateAnimation();
                break;
            }

            case 3: {
                if(this.stats[16] <= 0) {
                    this.stats[16] = 0;
                    Actor route = Actor.findActor(this.stats[15], 1);
                    this.stats[14]++;
                    // stats[14] indexes up to 4 waypoints of the route actor, stored as (x, y) at
                    // stats[i * 4] and stats[i * 4 + 1], with -1 ending the list early. Past the
                    // end, a route whose stats[16] is 0 sends the actor idle; any other value
                    // wraps back to waypoint 0. Example: index 3 plus 1 gives 4, which wraps.
                    if(route == null || this.stats[14] >= 4 || route.stats[this.stats[14] * 4 + 0] == -1) {
                        if(route == null || route.stats[16] == 0) {
                            this.setMoveState(0);
                            break;
                        }

                        this.stats[14] = 0;
                    }

                    this.stats[10] = route.stats[this.stats[14] * 4 + 0];
                    this.stats[11] = route.stats[this.stats[14] * 4 + 1];
                    // route.stats[17 + i] == 1 marks waypoint i as a run leg. It moves at speed
                    // 120 in state 2, which also selects the run animation rows.
                    if(route.stats[this.stats[14] + 17] == 1) {
                        this.stats[23] = 120;
                        this.setMoveState(2);
                    }
                    else {
                        this.setMoveState(1);
                    }
                }

                // The wait timer runs down in the same frame a waypoint is taken, so the next
                // leg's wait starts from 0 minus frameTime.
                this.stats[16] -= MathUtil.frameTime;
                break;
            }

            case 4: {
                int tileX = Game.toTile(MathUtil.toInt(this.posX));
                int tileY = Game.toTile(MathUtil.toInt(this.posY));
                int playerTileX = Game.toTile(MathUtil.toInt(Game.player.posX));
                int playerTileY = Game.toTile(MathUtil.toInt(Game.player.posY));
                int targetTileX = Game.toTile(this.stats[10]);
                int targetTileY = Game.toTile(this.stats[11]);
                // stay put while the player still blocks the next step
                if(tileX != targetTileX
                        ? targetTileX < tileX ? (playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX < tileX && tileX - playerTileX <= 2
                        : (playerTileY - tileY < 0 ? -(playerTileY - tileY) : playerTileY - tileY) < 2 && playerTileX > tileX && playerTileX - tileX <= 2
                        : targetTileY < tileY ? (playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY < tileY && tileY - playerTileY <= 2
                        : (playerTileX - tileX < 0 ? -(playerTileX - tileX) : playerTileX - tileX) < 2 && playerTileY > tileY && playerTileY - tileY <= 2) {
                    break;
                }

                this.setMoveState(1);
                // Once the way is clear, walking resumes and this actor's id (stats[15]) is
                // removed from the first 5 keyBuffer slots, so keyBuffer must hold at least 5
                // entries.
                for(int i = 0; i < 5; i++) {
                    if(Actor.keyBuffer[i] == this.stats[15]) {
                        Actor.keyBuffer[i] = -1;
                    }
                }

                break;
            }

            case 5: {
                if(this.hasTargetType()) {
                    break;
                }

                this.setMoveState(1);
                break;
            }

            case 7: {
                // attackPower is static, so every actor in state 7 drains the same countdown each
                // frame. Several such actors end the wait sooner.
                Actor.attackPower -= MathUtil.frameTime;
                if(Actor.attackPower <= 0) {
                    this.setMoveState(1);
                }

                break;
            }

            default:
                break;
        }
    }

    private void updateAnimation() {
        if((this.stats[9] == 1) && (this.renderer.currentAnimation != Actor.animTable[this.stats[12] + 12][this.variant])) {
            this.changeAnimation(Actor.animTable[this.stats[12] + 12][this.variant], -1);
        }
        else if((this.stats[9] == 2) && (this.renderer.currentAnimation != Actor.animTable[this.stats[12] + 44][this.variant])) {
            // In state 2, speeds below 120 use the walk rows (+12) and 120 or more use the run
            // rows (+44).
            if(this.stats[23] < 120) {
                this.changeAnimation(Actor.animTable[this.stats[12] + 12][this.variant], -1);
            }
            else {
                this.changeAnimation(Actor.animTable[this.stats[12] + 44][this.variant], -1);
            }
        }
    }

    private void faceTarget() {
        // Row 0 is used when the vertical gap is larger and the actor is below the player. Every
        // other case, including a player below the actor, picks row 2 or 3 by horizontal side.
        short animation = (this.posY - Game.player.posY < 0 ? -(this.posY - Game.player.posY) : this.posY - Game.player.posY) > (this.posX - Game.player.posX < 0 ? -(this.posX - Game.player.posX) : this.posX - Game.player.posX)
                && this.posY > Game.player.posY ? Actor.animTable[0][this.variant] : this.posX < Game.player.posX ? Actor.animTable[2][this.variant] : Actor.animTable[3][this.variant];
        this.renderer.setAnimation(animation, -1);
    }

    private void clampCamera() {
        int viewHeight = 0;
        // A camera target overrides the current room. Its size comes from stats[1] and stats[2].
        // The view is 240 x 320 less the counters[2] and counters[3] margins.
        if(Game.currentRoom != -1 || Game.cameraTargetId != -1) {
            Actor target = null;
            if(Game.cameraTargetId != -1) {
                target = Actor.findEntity(Game.cameraTargetId);
            }

            int areaX;
            int areaY;
            int areaWidth;
            int areaHeight;
            int viewWidth;
            if(target != null) {
                areaX = MathUtil.toInt(target.posX);
                areaY = MathUtil.toInt(target.posY);
                areaWidth = target.stats[1];
                areaHeight = target.stats[2];
                viewWidth = 240 - Actor.counters[2];
                viewHeight = 320 - Actor.counters[3];
            }
            else if(Game.areas[Game.currentRoom].stats[10] == 0) {
                // A room whose stats[10] is 0 switches to fallbackRoom, returning when there is
                // none. Otherwise all sizes stay 0 and both axes snap the camera to 0 this frame.
                if((Game.currentRoom = Game.fallbackRoom) == -1) {
                    return;
                }

                viewWidth = 0;
                areaHeight = 0;
                areaWidth = 0;
                areaY = 0;
                areaX = 0;
            }
            else {
                areaX = MathUtil.toInt(Game.areas[Game.currentRoom].posX) + Game.areas[Game.currentRoom].stats[2];
                // counters[1] extends the room upwards by that many pixels.
                areaY = MathUtil.toInt(Game.areas[Game.currentRoom].posY) + Game.areas[Game.currentRoom].stats[3] - Actor.counters[1];
                areaWidth = Game.areas[Game.currentRoom].stats[0];
                areaHeight = Game.areas[Game.currentRoom].stats[1] + Actor.counters[1];
                viewWidth = 240 - Actor.counters[2];
                viewHeight = 320 - Actor.counters[3];
            }

            // centre the view on areas smaller than the screen, otherwise keep it inside the area
            if(viewHeight >= areaHeight) {
                this.posY = MathUtil.toFixed((areaHeight - viewHeight >> 1) + areaY);
            }
            else if(this.posY < MathUtil.toFixed(areaY)) {
                this.posY = MathUtil.toFixed(areaY);
            }
            else if(this.posY + MathUtil.toFixed(viewHeight) > MathUtil.toFixed(areaY + areaHeight)) {
                this.posY = MathUtil.toFixed(areaHeight + areaY - viewHeight);
            }

            if(viewWidth >= areaWidth) {
                this.posX = MathUtil.toFixed((areaWidth - viewWidth >> 1) + areaX);
            }
            else if(this.posX < MathUtil.toFixed(areaX)) {
                this.posX = MathUtil.toFixed(areaX);
            }
            else if(this.posX + MathUtil.toFixed(viewWidth) > MathUtil.toFixed(areaX + areaWidth)) {
                this.posX = MathUtil.toFixed(areaX + areaWidth - viewWidth);
            }
        }
    }

    private static void drawEntities() {
        if((Game.gameState == 2) || (Game.gameState == 4)) {
            // The fill colour alternates on odd and even frame ticks, so the overlay blinks.
            MathUtil.setColor((Game.frameTick & 1) != 0 ? 0xFF000000 : -2144851936);
            for(int i = 0; i < Game.areas.length; i++) {
                // Shades every other area with stats[10] == 0 unless the player is strictly inside
                // it. A player exactly on an edge still counts as outside.
                if(i != Game.currentRoom && Game.areas[i].stats[10] == 0 && (Game.player.posX <= Game.areas[i].posX
                        || Game.player.posX >= Game.areas[i].posX + MathUtil.toFixed(Game.areas[i].stats[0]) || Game.player.posY <= Game.areas[i].posY
                        || Game.player.posY >= Game.areas[i].posY + MathUtil.toFixed(Game.areas[i].stats[1]))) {
                    int left = MathUtil.toInt(Game.areas[i].posX) + Game.areas[i].stats[6] - Sprite.cameraX();
                    int top = MathUtil.toInt(Game.areas[i].posY) + Game.areas[i].stats[7] - Sprite.cameraY();
                    int width = Game.areas[i].stats[8];
                    int height = Game.areas[i].stats[9];
                    int right = left + width;
                    int bottom = top + height;
                    // Skip areas wholly off the 240 x 320 screen. Clipping the rest keeps width
                    // and height non-negative.
                    if(width + left >= 0 && left <= 240 && top + height >= 0 && top <= 320) {
                        if(left < 0) {
                            left = 0;
                        }

                        if(240 < right) {
                            right = 240;
                        }

                        if(top < 0) {
                            top = 0;
                        }

                        if(320 < bottom) {
                            bottom = 320;
                        }

                        MathUtil.fillRect(MathUtil.graphics, left, top, right - left, bottom - top);
                    }
                }
            }
        }
    }
}
