package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * A world object kept in one of seven singly linked layer lists. The static fields hold the state
 * of the player's controls, movement and targeting, which is shared across frames.
 */
final class Actor implements LanguageCodes, Drawable2
{
    static boolean runBlocked;
    public static boolean exitArrowFlag;
    static int walkTime;
    static int walkDirTime;
    static int runHoldTime;
    static int maxTargetSlot;
    static boolean arrowFading;
    static int arrowFade;
    static int inputDirections;
    static boolean keepWalkTime;
    public static int glideCooldown;
    static boolean approachFlag;
    public static int targetX;
    public static int targetY;
    static boolean followUpPending;
    public static boolean gliding;
    static boolean dashBlocked;
    public static int controlledId;
    static int actionStep;
    public static int momentum;
    static int playerTimer = 0;
    static int turnHoldTime = 0;
    static boolean reachedTile = false;
    /**
     * -1 means no target is locked, and the nearest candidate is chosen instead.
     */
    public static int lockedTargetId = -1;
    /**
     * There is one list head per layer, 7 in all. updateAll walks them from 0 to 6.
     */
    static Actor[] actorLists = new Actor[7];
    static int playerState;
    static int playerDirection;
    static int allowedDirections;
    static int moveStep;
    static int speedPercent;
    public static final short[][] animTable;
    private static int skipCount;
    public static int playerSpeed;
    public Actor[] targets;
    Sprite overlaySprite;
    Sprite renderer;
    Actor next;
    int type;
    int worldX;
    int id;
    public int variant;
    int worldY;
    boolean hidden;
    int screenX;
    boolean frozen;
    int[] stats;
    int screenY;
    int dirtyFlags;
    private int lastX;
    private int lastY;
    /**
     * The layer this actor is linked into. The quest arrow compares it before relinking, so a move
     * happens only when the layer changes.
     */
    int listIndex = -1;

    /**
     * Runs one frame for every actor, layer by layer from 0 to 6, in list order. Nothing happens
     * while Stage.gamePaused is set, including the movement tracking.
     */
    static void updateAll() {
        for (int layer = 0; layer < 7; layer++) {
            Actor following;
            for (Actor actor = actorLists[layer]; actor != null; actor = following) {
                // The next actor is read before any handling, because unlink() on this actor
                // (types -1, 11, 43, 70) or relinking (type 25) can change its next pointer during
                // this pass.
                following = actor.next;
                if (!Stage.gamePaused) {
                    // Types 1 and 2 call renderer.update without a null check, so actors of those
                    // types must always have a renderer. Other types are animated only when they
                    // have one. Hidden type 7 actors and frozen actors are not animated at all.
                    if ((actor.type != 7 || !actor.hidden) && !actor.frozen) {
                        if (actor.type != 1 && actor.type != 2) {
                            if (actor.renderer != null) {
                                actor.renderer.update(MathUtil.frameTime);
                            }
                        } else {
                            actor.renderer.update(MathUtil.frameTime);
                        }
                    }
                    // Moved since the last frame: mark as dirty.
                    if (actor.lastX != actor.worldX || actor.lastY != actor.worldY) {
                        actor.dirtyFlags |= 1;
                    }
                    // The last position is stored only after the comparison above, so the dirty
                    // bit reflects movement made since the previous frame. The bit is only ever
                    // set here, never cleared.
                    actor.lastX = actor.worldX;
                    actor.lastY = actor.worldY;
                    switch (actor.type) {
                        case -13:
                            if (!Stage.cutsceneSkipped) {
                                updateCutscene();
                            }
                            break;
                        case -1:
                            actor.unlink();
                            break;
                        case 1:
                            if (glideCooldown > 0) {
                                glideCooldown -= MathUtil.frameTime;
                            }
                            // The compound assignment decrements first, and the ternary then
                            // clamps the result at 0, so the timer never goes negative.
                            playerTimer = (playerTimer -= MathUtil.frameTime) > 0 ? playerTimer : 0;
                            // Player control runs only with no dialog, menu or transition active,
                            // and with input mode 0 or a scripted scene. In a scripted scene, only
                            // the actor whose id matches controlledId is driven, or any actor when
                            // controlledId is -2.
                            if (!Stage.dialogOpen && (Stage.inputMode == 0 || Stage.scripted) && Stage.menuState == 0 && Stage.transitionState == 0
                                    && (!Stage.scripted || controlledId == actor.id || controlledId == -2)) {
                                // Pick the nearest candidate of each kind into its target slot.
                                maxTargetSlot = 0;
                                // All ten slots are cleared every frame, so targets must hold at
                                // least 10 entries, and a target lasts only as long as it keeps
                                // qualifying.
                                for (int slot = 0; slot < 10; slot++) {
                                    actor.targets[slot] = null;
                                }
                                // Candidates come from layer 1 only. Types 6 and 55 share slot 6,
                                // so a later qualifying type 55 replaces whatever type 6 put
                                // there.
                                Actor other = actorLists[1];
                                while (other != null) {
                                    int slot;
                                    switch (other.type) {
                                        case 2:
                                            slot = 3;
                                            break;
                                        case 3:
                                            slot = 7;
                                            break;
                                        case 6:
                                        case 55:
                                            slot = 6;
                                            break;
                                        case 7:
                                            slot = 4;
                                            break;
                                        case 9:
                                            slot = 9;
                                            break;
                                        case 13:
                                            slot = 8;
                                            break;
                                        default:
                                            slot = -1;
                                            break;
                                    }
                                    if (slot >= 0 && !other.hidden) {
                                        switch (other.type) {
                                            case 2:
                                                {
                                                    if (other.stats[29] <= 0 && other.stats[28] <= 0 && other.stats[5] <= 0
                                                            && other.stats[6] <= 0) {
                                                        break;
                                                    }
                                                    int dx = actor.worldX - other.worldX < 0 ? -(actor.worldX - other.worldX) : actor.worldX - other.worldX;
                                                    int dy = actor.worldY - other.worldY < 0 ? -(actor.worldY - other.worldY) : actor.worldY - other.worldY;
                                                    // The box is 45 units on each axis. The facing test
                                                    // uses Stage.player rather than this actor.
                                                    if (dx <= MathUtil.toFixed(45) && dy <= MathUtil.toFixed(45) && isAhead(Stage.player, other)) {
                                                        // A locked target always takes its slot. While a
                                                        // lock is set, every other candidate of this type is
                                                        // ignored.
                                                        if (other.id == lockedTargetId) {
                                                            actor.targets[slot] = other;
                                                            break;
                                                        }
                                                        if (lockedTargetId == -1) {
                                                            int distance = approxDistance(actor.worldX, actor.worldY, other.worldX, other.worldY);
                                                            // Because the comparison is >=, a tie in distance
                                                            // goes to the candidate that comes later in layer 1.
                                                            if (actor.targets[slot] == null
                                                                    || approxDistance(actor.worldX, actor.worldY, actor.targets[slot].worldX, actor.targets[slot].worldY) >= distance) {
                                                                actor.targets[slot] = other;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                            case 6:
                                                {
                                                    // Types 6 and 7 are skipped only when stats[3] <= 0
                                                    // and stats[2] is below the bar for the id range.
                                                    // For ids under 10000 the bar is stats[2] > 0. For
                                                    // ids of 10000 and up it is stats[2] > 10000.
                                                    if (other.stats[3] <= 0 && (other.stats[2] <= 0 && other.id < 10000
                                                            || other.stats[2] <= 10000 && other.id >= 10000)) {
                                                        break;
                                                    }
                                                    int distance = approxDistance(actor.worldX, actor.worldY, other.worldX, other.worldY);
                                                    if (distance <= MathUtil.toFixed(45) && (actor.targets[slot] == null
                                                            || approxDistance(actor.worldX, actor.worldY, actor.targets[slot].worldX, actor.targets[slot].worldY) >= distance)) {
                                                        actor.targets[slot] = other;
                                                    }
                                                    break;
                                                }
                                            // There is no nearest-candidate comparison for type 7,
                                            // so the last qualifying one in the list wins.
                                            case 7:
                                                if (other.stats[3] <= 0 && (other.stats[2] <= 0 && other.id < 10000
                                                        || other.stats[2] <= 10000 && other.id >= 10000)
                                                        || approxDistance(actor.worldX, actor.worldY, other.worldX, other.worldY) > MathUtil.toFixed(45)) {
                                                    break;
                                                }
                                                actor.targets[slot] = other;
                                                break;
                                            case 9:
                                                // The distance is measured to a point 40 units below
                                                // the candidate, meaning its worldY plus
                                                // toFixed(40), and not to its own position.
                                                if (approxDistance(actor.worldX, actor.worldY, other.worldX, other.worldY + MathUtil.toFixed(40)) <= MathUtil.toFixed(45)) {
                                                    actor.targets[slot] = other;
                                                }
                                                break;
                                            case 13:
                                                {
                                                    int distance = approxDistance(actor.worldX, actor.worldY, other.worldX, other.worldY);
                                                    // The radius is 30 units here rather than 45, and
                                                    // only candidates with a renderer count.
                                                    if (distance <= MathUtil.toFixed(30) && (actor.targets[slot] == null
                                                            || approxDistance(actor.worldX, actor.worldY, actor.targets[slot].worldX, actor.targets[slot].worldY) >= distance)
                                                            && other.renderer != null) {
                                                        actor.targets[slot] = other;
                                                    }
                                                    break;
                                                }
                                            case 55:
                                                // Type 55 has no distance limit. Since the type is
                                                // already 55 here, the test reduces to being alive
                                                // with stats[4] not equal to -1.
                                                if (other.isAlive() && (other.type != 55 || other.stats[4] != -1)) {
                                                    actor.targets[slot] = other;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // maxTargetSlot is raised for every visible candidate
                                        // whose type maps to a slot, including candidates rejected
                                        // by the distance or stat checks. So it is the highest
                                        // slot that had a candidate, not always a filled slot.
                                        if (maxTargetSlot < slot) {
                                            maxTargetSlot = slot;
                                        }
                                        other = other.next;
                                        continue;
                                    }
                                    other = other.next;
                                }
                                // The base speed is restored every frame before the state machine
                                // runs, so the speedPercent scaling below never compounds.
                                playerSpeed = 110;
                                Sprite sprite = actor.renderer;
                                if (MathUtil.currentKey() != -1) {
                                    inputDirections = keyToDirections(MathUtil.currentKey());
                                } else {
                                    inputDirections = 0;
                                }
                                // Only the bits in 0x3fde take part. If the current heading shares
                                // a bit with the input, only the shared bits are kept, so pressing
                                // an extra key does not turn the player. Otherwise the first
                                // matching group wins, in the order 0x404, 0x900, 0x1092, 0x2248.
                                // Each group's value equals its mask: 0x404 = 1028, 0x900 = 2304,
                                // 0x1092 = 4242, 0x2248 = 8776. State 6 below sets 1028 when
                                // worldY decreases, 2304 when it increases, 4242 when worldX
                                // decreases and 8776 when it increases.
                                int direction = inputDirections & 0x3fde;
                                if ((Actor.playerDirection & direction) != 0) {
                                    direction &= Actor.playerDirection;
                                } else if ((direction & 0x404) != 0) {
                                    direction = 1028;
                                } else if ((direction & 0x900) != 0) {
                                    direction = 2304;
                                } else if ((direction & 0x1092) != 0) {
                                    direction = 4242;
                                } else if ((direction & 0x2248) != 0) {
                                    direction = 8776;
                                }
                                if (actor.stats[12] > 0) {
                                    actor.stats[12] -= MathUtil.frameTime;
                                    // The combo resets only when the timer goes below zero. A
                                    // decrement that lands exactly on 0 stops the countdown
                                    // without calling resetCombo().
                                    if (actor.stats[12] < 0) {
                                        actor.stats[12] = 0;
                                        resetCombo();
                                    }
                                }
                                if (Stage.inputMode != 1) {
                                    // While key 5 or 11 is held, only the first type 11 marker
                                    // that qualifies gets stats[2] set. Kind 5 markers that are
                                    // hidden or blocked are passed over.
                                    if (MathUtil.isKeyDown(5) || MathUtil.isKeyDown(11)) {
                                        Actor marker = actorLists[1];
                                        while (marker != null) {
                                            if (marker.type != 11) {
                                                marker = marker.next;
                                                continue;
                                            }
                                            switch (marker.stats[0]) {
                                                case 5:
                                                    if (marker.hidden) {
                                                        marker = marker.next;
                                                        continue;
                                                    }
                                                    if (isInteractionBlocked()) {
                                                        marker = marker.next;
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            marker.stats[2] = 1;
                                            break;
                                        }
                                    } else if (MathUtil.isKeyPressed(5) || MathUtil.isKeyPressed(11) || MathUtil.isKeyPressed(8) || MathUtil.isKeyPressed(10) || MathUtil.isKeyPressed(12) || MathUtil.isKeyPressed(14)) {
                                        Actor marker = actorLists[1];
                                        // The choice list is rebuilt on every press. Only kind 5
                                        // markers with positive world coordinates on both axes are
                                        // added.
                                        Stage.selectedChoice = -1;
                                        while (marker != null) {
                                            if (marker.type != 11) {
                                                marker = marker.next;
                                                continue;
                                            }
                                            if (marker.stats[0] == 5 && marker.worldX > 0 && marker.worldY > 0) {
                                                Stage.addChoice(marker.stats[1]);
                                            }
                                            marker = marker.next;
                                        }
                                        Actor trigger = actorLists[1];
                                        // At most one trigger acts per press. After the first
                                        // trigger that reaches the end of the switch, the input is
                                        // consumed and the scan stops.
                                        triggers: while (trigger != null) {
                                            if (trigger.type != 11) {
                                                trigger = trigger.next;
                                                continue;
                                            }
                                            switch (trigger.stats[0]) {
                                                case 5:
                                                    // Hidden or blocked kind 5 triggers have their
                                                    // stats[2] flag cleared as they are skipped.
                                                    if (trigger.hidden) {
                                                        trigger.stats[2] = 0;
                                                        trigger = trigger.next;
                                                        continue;
                                                    }
                                                    if (isInteractionBlocked()) {
                                                        trigger.stats[2] = 0;
                                                        trigger = trigger.next;
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            switch (trigger.stats[0]) {
                                                case 0:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    interact(Stage.player);
                                                    trigger.unlink();
                                                    break;
                                                case 1:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    Stage.playSound(39);
                                                    interact(Stage.player);
                                                    trigger.unlink();
                                                    break;
                                                case 2:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    Stage.playSound(39);
                                                    Stage.startDialog(findById(trigger.stats[1]).stats[4]);
                                                    trigger.unlink();
                                                    break;
                                                case 3:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    // While skipCount is above zero, each press only
                                                    // decrements it, and the shop opens on the press
                                                    // made after it reaches 0.
                                                    if (skipCount == 0) {
                                                        Actor owner = findById(trigger.stats[1]);
                                                        if (owner != null && !owner.hidden) {
                                                            Stage.openShop(owner.stats[4], owner.stats[5], owner.stats[6], owner.stats[9]);
                                                        }
                                                        break;
                                                    }
                                                    skipCount--;
                                                    break;
                                                case 4:
                                                    {
                                                        if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                            break;
                                                        }
                                                        Actor owner = findById(trigger.stats[1]);
                                                        if (owner != null) {
                                                            if (Stage.companion == null) {
                                                                owner.beginEscort();
                                                            } else {
                                                                Stage.companion.stats[8] = 1;
                                                            }
                                                            // The push follows the dominant axis between the
                                                            // player and the owner. Equal magnitudes take the
                                                            // horizontal branch. A zero offset on the chosen
                                                            // axis calls stopPush().
                                                            int dy = Stage.player.worldY - owner.worldY;
                                                            int dx = Stage.player.worldX - owner.worldX;
                                                            if (((dy < 0 ? -dy : dy) > (dx < 0 ? -dx : dx) ? 1 : 0) == 1) {
                                                                if (dy > 0) {
                                                                    pushPlayer(1, 2, 0);
                                                                    break;
                                                                }
                                                                if (dy < 0) {
                                                                    pushPlayer(1, 3, 0);
                                                                    break;
                                                                }
                                                                stopPush();
                                                                break;
                                                            }
                                                            if (dx > 0) {
                                                                pushPlayer(3, 2, 0);
                                                                break;
                                                            }
                                                            if (dx < 0) {
                                                                pushPlayer(2, 3, 1);
                                                                break;
                                                            }
                                                            stopPush();
                                                        }
                                                        break;
                                                    }
                                                case 5:
                                                    if (playerState != 6) {
                                                        // Keys 8, 10, 12 and 14 pick selection slots 0 to 3.
                                                        // Any other key keeps the previous
                                                        // Stage.selectedSlot.
                                                        int key = MathUtil.lastPressedKey();
                                                        switch (key) {
                                                            case 8:
                                                                Stage.selectedSlot = 0;
                                                                break;
                                                            case 10:
                                                                Stage.selectedSlot = 1;
                                                                break;
                                                            case 12:
                                                                Stage.selectedSlot = 2;
                                                                break;
                                                            case 14:
                                                                Stage.selectedSlot = 3;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        // A kind 5 trigger is passed over, with input left
                                                        // unconsumed, when it is more than 240 units away,
                                                        // when no slot is selected, or when the selected
                                                        // slot does not point at its id.
                                                        int distance = approxDistance(Stage.player.worldX, Stage.player.worldY, trigger.worldX, trigger.worldY);
                                                        if (distance > MathUtil.toFixed(240)) {
                                                            trigger = trigger.next;
                                                            continue;
                                                        }
                                                        if (Stage.selectedSlot == -1) {
                                                            trigger = trigger.next;
                                                            continue;
                                                        }
                                                        if (Stage.slotTargets[Stage.selectedSlot] != trigger.stats[1]) {
                                                            trigger = trigger.next;
                                                            continue;
                                                        }
                                                        if (key != 5 && key != 11 || trigger.stats[4] != 1) {
                                                            if (playerState != 11 && playerState != 12 && playerState != 13 && playerState != 14 && playerState != 15
                                                                    && playerState != 16 || Stage.player.stats[11] != trigger.stats[1]) {
                                                                if (Stage.player.stats[11] != trigger.stats[1]) {
                                                                    resetCombo();
                                                                }
                                                                Stage.player.stats[11] = trigger.stats[1];
                                                                // Beyond 60 units the player approaches first (state
                                                                // 11). Within 60, the combat state for the player
                                                                // starts directly.
                                                                if (distance > MathUtil.toFixed(60)) {
                                                                    approachFlag = false;
                                                                    setPlayerState(11, Stage.player);
                                                                } else {
                                                                    approachFlag = false;
                                                                    setPlayerState(combatStateFor(Stage.player), Stage.player);
                                                                }
                                                                Stage.player.stats[11] = trigger.stats[1];
                                                                break;
                                                            }
                                                            // Leaving through the label skips
                                                            // Stage.consumeInput(80). This happens when an
                                                            // attack on the same target is already running
                                                            // (states 11 to 16), or when a follow-up is queued,
                                                            // so the key press stays unconsumed.
                                                            break triggers;
                                                        }
                                                        // The confirm key on a trigger with stats[4] == 1
                                                        // only queues a follow-up, which states 12 to 14
                                                        // turn into state 15 once their animation ends.
                                                        followUpPending = true;
                                                        break triggers;
                                                    }
                                                    break;
                                                case 6:
                                                    if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                        break;
                                                    }
                                                    interact(Stage.player);
                                                    break;
                                                case 7:
                                                    {
                                                        if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                                            break;
                                                        }
                                                        Actor owner = findById(trigger.stats[1]);
                                                        if (owner != null) {
                                                            if (Stage.companion == null) {
                                                                owner.beginEscort();
                                                            } else {
                                                                Stage.companion.stats[8] = 1;
                                                            }
                                                            setPlayerState(19, Stage.player);
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            Stage.consumeInput(80);
                                            break;
                                        }
                                    }
                                }
                                int moving;
                                stateSwitch: switch (playerState) {
                                    case 0:
                                        if (direction != 0) {
                                            if ((Actor.playerDirection & direction) == 0) {
                                                setHeading(direction);
                                            }
                                            // walkTime restarts on a fresh walk unless stats[8] is
                                            // nonzero or keepWalkTime is set.
                                            if (actor.stats[8] == 0 && !keepWalkTime) {
                                                walkTime = 0;
                                            }
                                            setPlayerState(1, actor);
                                        } else if (MathUtil.isKeyDown(16)) {
                                            if (actor.stats[8] == 0 && !runBlocked) {
                                                int slot = 0;
                                                while (true) {
                                                    int found;
                                                    if (slot < 10) {
                                                        if (actor.targets[slot] == null) {
                                                            slot++;
                                                            continue;
                                                        }
                                                        int targetType = slotType(slot);
                                                        Actor target = actor.targets[slot];
                                                        switch (targetType) {
                                                            case 2:
                                                                if (isAhead(actor, target)) {
                                                                    found = 1;
                                                                    break;
                                                                }
                                                                slot++;
                                                                continue;
                                                            case 6:
                                                                if (isAhead(actor, target) && (target.stats[2] > 0 || target.stats[3] > 0)) {
                                                                    found = 1;
                                                                    break;
                                                                }
                                                                slot++;
                                                                continue;
                                                            case 7:
                                                                if (isAhead(actor, target) && (target.stats[2] > 0 || target.stats[3] > 0)) {
                                                                    found = 1;
                                                                    break;
                                                                }
                                                                slot++;
                                                                continue;
                                                            case 55:
                                                                found = 1;
                                                                break;
                                                            default:
                                                                slot++;
                                                                continue;
                                                        }
                                                    } else {
                                                        found = 0;
                                                    }
                                                    // With key 16 held in idle, running is held back
                                                    // while some filled slot has a valid target (ahead,
                                                    // or any type 55) and runHoldTime is still at most
                                                    // 300. With no such target, state 2 starts at once.
                                                    if (found != 0 && runHoldTime <= 300) {
                                                        break;
                                                    }
                                                    setPlayerState(2, actor);
                                                    break;
                                                }
                                            }
                                            // runHoldTime grows for as long as key 16 is held and
                                            // goes back to 0 on release or on an interaction.
                                            runHoldTime += MathUtil.frameTime;
                                        } else {
                                            runHoldTime = 0;
                                        }
                                        if (!MathUtil.isKeyPressed(5) && !MathUtil.isKeyPressed(11)) {
                                            moving = 0;
                                            break;
                                        }
                                        interact(actor);
                                        runHoldTime = 0;
                                        moving = 0;
                                        break;
                                    case 1:
                                        if (direction == 0) {
                                            walkDirTime = 0;
                                            momentum = 0;
                                            setPlayerState(0, actor);
                                            moving = 1;
                                            break;
                                        }
                                        if ((Actor.playerDirection & direction) == 0) {
                                            setHeading(direction);
                                            walkDirTime = 0;
                                        } else {
                                            walkTime += MathUtil.frameTime;
                                            walkDirTime += MathUtil.frameTime;
                                        }
                                        if (walkDirTime >= 100) {
                                            setPlayerState(1, actor);
                                            moving = 1;
                                            break;
                                        }
                                        setPlayerState(1, actor);
                                        moving = 1;
                                        break;
                                    case 2:
                                        // A successful flip towards the current heading starts
                                        // state 4, unless dashBlocked is set.
                                        if (flipToDirection(actor, Actor.playerDirection, true, true) && !dashBlocked) {
                                            setPlayerState(4, actor);
                                            moving = 1;
                                            break;
                                        }
                                        if (MathUtil.isKeyDown(16)) {
                                            if (!runBlocked) {
                                                setPlayerState(2, actor);
                                                runHoldTime += MathUtil.frameTime;
                                                moving = 1;
                                                break;
                                            }
                                            moving = 1;
                                            break;
                                        }
                                        // Releasing key 16 clears momentum and turnHoldTime along
                                        // with the return to idle.
                                        momentum = 0;
                                        setPlayerState(0, actor);
                                        turnHoldTime = 0;
                                        moving = 1;
                                        break;
                                    case 3:
                                        walkDirTime = 0;
                                        if (direction != 0 && (Actor.playerDirection & allowedDirections) != 0) {
                                            if ((Actor.playerDirection & direction) == 0) {
                                                // 0xd04 is 1028 | 2304 and 0x32da is 4242 | 8776. In
                                                // this state, a press in the opposite direction on
                                                // the same axis gives one of these unions, and the
                                                // heading is left unchanged.
                                                if (((Actor.playerDirection | direction) ^ 0xd04) != 0 && ((Actor.playerDirection | direction) ^ 0x32da) != 0) {
                                                    setHeading(direction);
                                                    moving = 1;
                                                    break;
                                                }
                                            } else if ((direction & Actor.playerDirection) != 0) {
                                                // Holding the current heading for more than 150 of
                                                // accumulated frameTime switches to running.
                                                if (turnHoldTime > 150) {
                                                    setPlayerState(2, actor);
                                                    turnHoldTime = 0;
                                                    moving = 1;
                                                    break;
                                                }
                                                turnHoldTime += MathUtil.frameTime;
                                            }
                                        } else if (MathUtil.isKeyDown(16) && !runBlocked) {
                                            if (runHoldTime > 300) {
                                                setPlayerState(2, actor);
                                            }
                                            runHoldTime += MathUtil.frameTime;
                                        }
                                        if (playerState == 3) {
                                            setPlayerState(3, actor);
                                        }
                                        // A moveStep of 0 ends this state and returns to idle.
                                        if (moveStep == 0) {
                                            setPlayerState(0, actor);
                                            moving = 1;
                                            break;
                                        }
                                        moving = 1;
                                        break;
                                    case 4:
                                        {
                                            int anim = sprite.currentAnim();
                                            // State 4 lasts only while one of the animations in
                                            // rows 71 to 74 for this variant plays. Once it
                                            // finishes, walkTime is set to 1000.
                                            if (anim != animTable[71][actor.variant] && anim != animTable[72][actor.variant] && anim != animTable[73][actor.variant]
                                                    && anim != animTable[74][actor.variant]) {
                                                setPlayerState(0, actor);
                                            }
                                            if (sprite.isAnimDone()) {
                                                walkTime = 1000;
                                                setPlayerState(0, actor);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(4, actor);
                                            moving = 0;
                                            break;
                                        }
                                    case 6:
                                        {
                                            // Walk towards the destination tile, one cell axis at a time.
                                            Stage.autoMove = false;
                                            int cellX = Stage.toCell(MathUtil.fromFixed(actor.worldX));
                                            int cellY = Stage.toCell(MathUtil.fromFixed(actor.worldY));
                                            int destCellX = Stage.toCell(actor.stats[5]);
                                            int destCellY = Stage.toCell(actor.stats[6]);
                                            // A moveStep of 0 or less falls back to 64. With 64,
                                            // the step is one sixteenth of scaleByTime(75,
                                            // frameTime).
                                            if (moveStep <= 0) {
                                                moveStep = 64;
                                            }
                                            int step = moveStep * MathUtil.scaleByTime(75, MathUtil.frameTime) >> 10;
                                            int arrived;
                                            // stats[5] and stats[6] are in whole units, not fixed
                                            // point. Inside the destination cell, X is settled
                                            // before Y, and each move is clamped so it cannot
                                            // overshoot.
                                            if (cellX == destCellX && cellY == destCellY) {
                                                int tileX = MathUtil.fromFixed(actor.worldX);
                                                int tileY = MathUtil.fromFixed(actor.worldY);
                                                int destX = actor.stats[5];
                                                int destY = actor.stats[6];
                                                if (tileX != destX) {
                                                    if (tileX > destX) {
                                                        actor.worldX -= MathUtil.toFixed(step);
                                                        if (actor.worldX < MathUtil.toFixed(destX)) {
                                                            actor.worldX = MathUtil.toFixed(destX);
                                                        }
                                                        Actor.playerDirection = 4242;
                                                    } else if (tileX < destX) {
                                                        actor.worldX += MathUtil.toFixed(step);
                                                        if (actor.worldX > MathUtil.toFixed(destX)) {
                                                            actor.worldX = MathUtil.toFixed(destX);
                                                        }
                                                        Actor.playerDirection = 8776;
                                                    }
                                                } else if (tileY != destY) {
                                                    if (tileY > destY) {
                                                        actor.worldY -= MathUtil.toFixed(step);
                                                        if (actor.worldY < MathUtil.toFixed(destY)) {
                                                            actor.worldY = MathUtil.toFixed(destY);
                                                        }
                                                        Actor.playerDirection = 1028;
                                                    } else if (tileY < destY) {
                                                        actor.worldY += MathUtil.toFixed(step);
                                                        if (actor.worldY > MathUtil.toFixed(destY)) {
                                                            actor.worldY = MathUtil.toFixed(destY);
                                                        }
                                                        Actor.playerDirection = 2304;
                                                    }
                                                }
                                                if (MathUtil.fromFixed(actor.worldX) == destX && MathUtil.fromFixed(actor.worldY) == destY) {
                                                    setPlayerState(0, actor);
                                                    reachedTile = true;
                                                    arrived = 1;
                                                } else {
                                                    refreshAnimation(actor.renderer);
                                                    arrived = 0;
                                                }
                                            } else {
                                                // Outside the destination cell, X is moved first and
                                                // no clamp is applied. The cell change ends this
                                                // branch.
                                                if (cellX != destCellX) {
                                                    if (destCellX < cellX) {
                                                        actor.worldX -= MathUtil.toFixed(step);
                                                        Actor.playerDirection = 4242;
                                                    } else {
                                                        actor.worldX += MathUtil.toFixed(step);
                                                        Actor.playerDirection = 8776;
                                                    }
                                                } else if (destCellY < cellY) {
                                                    actor.worldY -= MathUtil.toFixed(step);
                                                    Actor.playerDirection = 1028;
                                                } else {
                                                    actor.worldY += MathUtil.toFixed(step);
                                                    Actor.playerDirection = 2304;
                                                }
                                                refreshAnimation(actor.renderer);
                                                arrived = 0;
                                            }
                                            if (arrived != 0) {
                                                // This continue goes to the next actor in the layer
                                                // loop. On the frame the tile is reached, the speed
                                                // scaling, moveActor and the confinement clamp below
                                                // are all skipped.
                                                continue;
                                            }
                                            moving = 0;
                                            break;
                                        }
                                    case 7:
                                        {
                                            int anim = sprite.currentAnim();
                                            if (anim != animTable[24][actor.variant] && anim != animTable[25][actor.variant] && anim != animTable[26][actor.variant]
                                                    && anim != animTable[27][actor.variant]) {
                                                setPlayerState(0, actor);
                                            }
                                            // While gliding is set, the glide continues even after
                                            // the animation ends. On finishing, glideCooldown is
                                            // set to 1000, and the type 1 update counts it down.
                                            if (sprite.isAnimDone() && !gliding) {
                                                glideCooldown = 1000;
                                                setPlayerState(0, actor);
                                                moving = 0;
                                                break;
                                            }
                                            int startX = actor.worldX;
                                            int startY = actor.worldY;
                                            if (gliding) {
                                                if (targetX < actor.worldX) {
                                                    // Each axis moves by toFixed(73) per 1024 of
                                                    // frameTime, clamped at the target. With a frameTime
                                                    // of 64, that is about 4.6 units.
                                                    actor.worldX -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.worldX < targetX) {
                                                        actor.worldX = targetX;
                                                    }
                                                } else if (targetX > actor.worldX) {
                                                    actor.worldX += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.worldX > targetX) {
                                                        actor.worldX = targetX;
                                                    }
                                                }
                                                if (targetY < actor.worldY) {
                                                    actor.worldY -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.worldY < targetY) {
                                                        actor.worldY = targetY;
                                                    }
                                                } else if (targetY > actor.worldY) {
                                                    actor.worldY += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                    if (actor.worldY > targetY) {
                                                        actor.worldY = targetY;
                                                    }
                                                }
                                                if (actor.worldX == targetX && actor.worldY == targetY) {
                                                    gliding = false;
                                                }
                                            }
                                            // A step into a blocked cell is undone and ends the
                                            // glide.
                                            if (Stage.isBlocked(Stage.toCell(MathUtil.fromFixed(actor.worldX)), Stage.toCell(MathUtil.fromFixed(actor.worldY)))) {
                                                actor.worldX = startX;
                                                actor.worldY = startY;
                                                gliding = false;
                                            }
                                            // The screen position must be refreshed from the new
                                            // world position before the bounds test below.
                                            actor.updateScreenPosition();
                                            // Keep the player inside the visible screen area.
                                            if (actor.screenX > 230 || actor.screenY > 310 || actor.screenX < 10 || actor.screenY < 10) {
                                                actor.worldX = startX;
                                                actor.worldY = startY;
                                                gliding = false;
                                            }
                                            setPlayerState(7, actor);
                                            moving = 0;
                                            break;
                                        }
                                    case 8:
                                        switch (actionStep) {
                                            case 1:
                                                // Step 1 moves on to step 2 once its animation ends.
                                                // Step 2 holds until actionStep is changed
                                                // elsewhere. Step 3 returns to idle when its
                                                // animation ends and clears moveStep.
                                                if (sprite.isAnimDone()) {
                                                    actionStep = 2;
                                                    refreshAnimation(actor.renderer);
                                                }
                                                setPlayerState(8, actor);
                                                moving = 0;
                                                break stateSwitch;
                                            case 2:
                                                setPlayerState(8, actor);
                                                moving = 0;
                                                break stateSwitch;
                                            case 3:
                                                if (sprite.isAnimDone()) {
                                                    actionStep = 0;
                                                    moveStep = 0;
                                                    setPlayerState(0, actor);
                                                    moving = 0;
                                                    break stateSwitch;
                                                }
                                                setPlayerState(8, actor);
                                                break;
                                            default:
                                                break;
                                        }
                                        moving = 0;
                                        break;
                                    case 9:
                                        {
                                            int anim = sprite.currentAnim();
                                            if (anim != animTable[143][actor.variant] && anim != animTable[144][actor.variant] && anim != animTable[145][actor.variant]
                                                    && anim != animTable[146][actor.variant]) {
                                                setPlayerState(0, actor);
                                            }
                                            if (sprite.isAnimDone()) {
                                                setPlayerState(0, actor);
                                                moving = 0;
                                                break;
                                            }
                                            // This moves like the glide in state 7, but with no
                                            // screen-bounds test and no gliding flag. It ends when
                                            // the animation in rows 143 to 146 finishes or stops
                                            // playing.
                                            int startX = actor.worldX;
                                            int startY = actor.worldY;
                                            if (targetX < actor.worldX) {
                                                actor.worldX -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.worldX < targetX) {
                                                    actor.worldX = targetX;
                                                }
                                            } else if (targetX > actor.worldX) {
                                                actor.worldX += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.worldX > targetX) {
                                                    actor.worldX = targetX;
                                                }
                                            }
                                            if (targetY < actor.worldY) {
                                                actor.worldY -= MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.worldY < targetY) {
                                                    actor.worldY = targetY;
                                                }
                                            } else if (targetY > actor.worldY) {
                                                actor.worldY += MathUtil.toFixed(73) * MathUtil.frameTime >> 10;
                                                if (actor.worldY > targetY) {
                                                    actor.worldY = targetY;
                                                }
                                            }
                                            if (Stage.isBlocked(Stage.toCell(MathUtil.fromFixed(actor.worldX)), Stage.toCell(MathUtil.fromFixed(actor.worldY)))) {
                                                actor.worldX = startX;
                                                actor.worldY = startY;
                                            }
                                            setPlayerState(9, actor);
                                            moving = 0;
                                            break;
                                        }
                                    case 10:
                                        moving = 0;
                                        break;
                                    case 11:
                                        // The target is looked up again after the animation, and
                                        // combat starts only if it still has stats[21] above 0.
                                        faceTarget(findById(actor.stats[11]));
                                        if (actor.renderer.isAnimDone()) {
                                            Actor target = findById(actor.stats[11]);
                                            if (target != null && target.stats[21] > 0) {
                                                setPlayerState(combatStateFor(actor), actor);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        moving = 0;
                                        break;
                                    case 12:
                                    case 13:
                                    case 14:
                                        if (actor.renderer.isAnimDone()) {
                                            if (followUpPending) {
                                                setPlayerState(15, actor);
                                                followUpPending = false;
                                                moving = 0;
                                                break;
                                            }
                                            Actor target = findById(actor.stats[11]);
                                            if (target != null && target.stats[21] > 0) {
                                                setPlayerState(combatStateFor(actor), actor);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        advanceAttack();
                                        moving = 0;
                                        break;
                                    case 15:
                                        if (actor.renderer.isAnimDone()) {
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        moving = 0;
                                        break;
                                    case 16:
                                        moving = 0;
                                        break;
                                    case 17:
                                        {
                                            int anim = sprite.currentAnim();
                                            // The animations chain in pairs: 167 to 169 to 171,
                                            // and 168 to 170 to 172. Each step starts when the
                                            // previous one finishes, and idle follows 171 or 172.
                                            if (anim != animTable[167][actor.variant] && anim != animTable[168][actor.variant]) {
                                                if (anim != animTable[169][actor.variant] && anim != animTable[170][actor.variant]) {
                                                    if ((anim == animTable[171][actor.variant] || anim == animTable[172][actor.variant]) && sprite.isAnimDone()) {
                                                        setPlayerState(0, actor);
                                                    }
                                                } else if (sprite.isAnimDone()) {
                                                    if (anim == animTable[169][actor.variant]) {
                                                        sprite.setAnim(animTable[171][actor.variant], 1);
                                                        moving = 0;
                                                        break;
                                                    }
                                                    sprite.setAnim(animTable[172][actor.variant], 1);
                                                    moving = 0;
                                                    break;
                                                }
                                            } else if (sprite.isAnimDone()) {
                                                if (anim == animTable[167][actor.variant]) {
                                                    sprite.setAnim(animTable[169][actor.variant], 1);
                                                    moving = 0;
                                                    break;
                                                }
                                                sprite.setAnim(animTable[170][actor.variant], 1);
                                                moving = 0;
                                                break;
                                            }
                                            moving = 0;
                                            break;
                                        }
                                    case 18:
                                        {
                                            // This state reads Stage.player, not the actor being
                                            // updated. It waits until the target's stats[27] is 0,
                                            // then approaches it if it is more than 60 units away,
                                            // or attacks it otherwise.
                                            if (Stage.player.renderer.isAnimDone()) {
                                                refreshAnimation(Stage.player.renderer);
                                            }
                                            Actor target = findById(Stage.player.stats[11]);
                                            if (target == null) {
                                                setPlayerState(0, Stage.player);
                                                moving = 0;
                                                break;
                                            }
                                            if (target.stats[27] == 0) {
                                                if (approxDistance(Stage.player.worldX, Stage.player.worldY, target.worldX, target.worldY) > MathUtil.toFixed(60)) {
                                                    setPlayerState(11, Stage.player);
                                                    moving = 0;
                                                    break;
                                                }
                                                setPlayerState(combatStateFor(Stage.player), Stage.player);
                                            }
                                            moving = 0;
                                            break;
                                        }
                                    case 19:
                                        if (sprite.isAnimDone()) {
                                            // Animation 241 hands over to 242, and 239 hands over
                                            // to 240, both set with -1. Any other finished
                                            // animation returns to idle.
                                            if (sprite.currentAnim() == 241) {
                                                sprite.setAnim(242, -1);
                                                moving = 0;
                                                break;
                                            }
                                            if (sprite.currentAnim() == 239) {
                                                sprite.setAnim(240, -1);
                                                moving = 0;
                                                break;
                                            }
                                            setPlayerState(0, actor);
                                            moving = 0;
                                            break;
                                        }
                                        moving = 0;
                                        break;
                                    default:
                                        moving = 0;
                                        break;
                                }
                                // The scaling applies only to states that set moving. For example,
                                // 110 at 50 percent gives 55. A negative speedPercent leaves 110
                                // unchanged.
                                if (moving == 1 && speedPercent >= 0) {
                                    playerSpeed = playerSpeed * speedPercent / 100;
                                }
                                int heading = Actor.playerDirection;
                                // In a scripted scene the state machine still runs, but moveActor
                                // is not called.
                                if (!Stage.scripted) {
                                    moveActor(actor, heading, moveStep);
                                }
                                // Keep the player inside the confining area.
                                if (Stage.confineTimer > 0) {
                                    Actor area = findById(Stage.confineAreaId);
                                    if (area != null && area.type == 64) {
                                        int areaX = area.worldX;
                                        int areaY = area.worldY;
                                        int areaRight = MathUtil.toFixed(area.stats[1]) + areaX;
                                        int areaBottom = MathUtil.toFixed(area.stats[2]) + areaY;
                                        // The margins are 50 units at the left and right. At the
                                        // top the margin is 100 units inside the area. At the
                                        // bottom the player may go up to 50 units past the area.
                                        // Every clamp also resets targetX and targetY to the
                                        // clamped position and stops auto-move, so nothing pushes
                                        // the player straight back out.
                                        if (Stage.player.worldX < MathUtil.toFixed(50) + areaX) {
                                            Stage.player.worldX = areaX + MathUtil.toFixed(50);
                                            targetX = Stage.player.worldX;
                                            targetY = Stage.player.worldY;
                                            Stage.autoMove = false;
                                        } else if (Stage.player.worldX > areaRight - MathUtil.toFixed(50)) {
                                            Stage.player.worldX = areaRight - MathUtil.toFixed(50);
                                            targetX = Stage.player.worldX;
                                            targetY = Stage.player.worldY;
                                            Stage.autoMove = false;
                                        }
                                        if (Stage.player.worldY < MathUtil.toFixed(100) + areaY) {
                                            Stage.player.worldY = MathUtil.toFixed(100) + areaY;
                                            targetX = Stage.player.worldX;
                                            targetY = Stage.player.worldY;
                                            Stage.autoMove = false;
                                            // This break leaves the type switch for the actor, not
                                            // the state switch. Skipping the bottom check costs
                                            // nothing, because both vertical clamps cannot apply
                                            // in the same frame.
                                            break;
                                        }
                                        if (Stage.player.worldY > MathUtil.toFixed(50) + areaBottom) {
                                            Stage.player.worldY = areaBottom + MathUtil.toFixed(50);
                                            targetX = Stage.player.worldX;
                                            targetY = Stage.player.worldY;
                                            Stage.autoMove = false;
                                        }
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (Stage.menuState == 0) {
                                // The occupancy call with 1 comes before the NPC update and the
                                // call with 0 comes after it, both only in menu state 0. Keep that
                                // order around updateNpc().
                                Stage.markOccupancy(actor, 1);
                            }
                            // An actor attached through stats[34] follows its parent, offset by
                            // stats[35] on X and by stats[36] + stats[37] on Y. It skips its own
                            // update and the second occupancy call.
                            if (actor.stats[34] != -1) {
                                Actor parent = findById(actor.stats[34]);
                                if (parent != null) {
                                    actor.worldX = parent.worldX + MathUtil.toFixed(actor.stats[35]);
                                    actor.worldY = parent.worldY + MathUtil.toFixed(actor.stats[36]) + MathUtil.toFixed(actor.stats[37]);
                                }
                                break;
                            }
                            // An actor controlled in menu state 1 is not updated here.
                            if (Stage.menuState != 1 || Stage.controlledActorId != actor.id) {
                                actor.updateNpc();
                            }
                            if (Stage.menuState == 0 && !actor.hidden && actor.stats[24] != 3) {
                                Stage.markOccupancy(actor, 0);
                            }
                            break;
                        case 3:
                            switch (actor.stats[5]) {
                                case 0:
                                    // Mode 0 activates once the player is inside, unless stats[2]
                                    // is already 1. Mode 1 deactivates when the player has left
                                    // and stats[6] is 0. Mode 2 cycles every frame.
                                    if (actor.isPlayerInside() && actor.stats[2] != 1) {
                                        actor.activate();
                                    }
                                    // Inside the type switch, continue moves on to the next actor.
                                    // Nothing follows the switch in the loop body, so it acts the
                                    // same as break.
                                    continue;
                                case 1:
                                    if (actor.stats[6] == 0 && !actor.isPlayerInside()) {
                                        actor.deactivate();
                                    }
                                    continue;
                                case 2:
                                    actor.updateCycle();
                                    continue;
                                default:
                                    continue;
                            }
                        case 4:
                            actor.updateProjectile();
                            break;
                        case 10:
                            if (Stage.menuState == 0) {
                                Stage.markOccupancy(actor, 1);
                            }
                            if (Stage.menuState != 1 || Stage.controlledActorId != actor.id) {
                                actor.updateEnemy();
                            }
                            // An enemy whose stats[5] is 4 is not marked again after its update.
                            if (Stage.menuState == 0 && !actor.hidden && actor.stats[5] != 4) {
                                Stage.markOccupancy(actor, 0);
                            }
                            break;
                        case 11:
                            if (Stage.menuState != 1 && Stage.inputMode != 1) {
                                if (actor.overlaySprite != null) {
                                    actor.overlaySprite.update(MathUtil.frameTime);
                                }
                                switch (actor.stats[0]) {
                                    case 0:
                                    case 1:
                                    case 6:
                                        // Kinds 0, 1 and 6 ride 84 units above the carried actor.
                                        // They remove themselves as soon as that actor is no
                                        // longer the one being carried.
                                        if (Stage.carriedActor != null && Stage.carriedActor.id == actor.stats[1]) {
                                            actor.worldX = Stage.carriedActor.worldX;
                                            actor.worldY = Stage.carriedActor.worldY - MathUtil.toFixed(84);
                                            break;
                                        }
                                        actor.unlink();
                                        break;
                                    case 2:
                                        {
                                            Actor owner = findById(actor.stats[1]);
                                            // Kind 2 follows the player at 65 units up only while
                                            // its owner's stats[3] is 0.
                                            if (owner != null && owner.stats[3] == 0) {
                                                actor.worldX = Stage.player.worldX;
                                                actor.worldY = Stage.player.worldY - MathUtil.toFixed(65);
                                                break;
                                            }
                                            actor.unlink();
                                            break;
                                        }
                                    case 3:
                                        {
                                            Actor owner = findById(actor.stats[1]);
                                            if (owner != null && owner.isAlive()) {
                                                break;
                                            }
                                            actor.unlink();
                                            break;
                                        }
                                    case 4:
                                        {
                                            Actor owner = findById(actor.stats[1]);
                                            // Kinds 4 and 7 end, and clear Stage.activeMarker,
                                            // when the player enters state 9 (kind 4) or state 19
                                            // (kind 7). They also end when the owner is gone or
                                            // the menu or input mode changes.
                                            if (playerState != 9 && owner != null && Stage.menuState == 0 && Stage.inputMode != 1) {
                                                actor.worldX = Stage.player.worldX;
                                                actor.worldY = Stage.player.worldY - MathUtil.toFixed(65);
                                                break;
                                            }
                                            actor.unlink();
                                            Stage.activeMarker = null;
                                            break;
                                        }
                                    case 5:
                                        {
                                            Actor owner = findById(actor.stats[1]);
                                            // Kind 5 is removed when its owner is gone or the
                                            // owner's stats[5] is 8 or 9. Otherwise it mirrors the
                                            // owner's hidden flag, then moves to the player if
                                            // stats[4] is 1, or to the owner if not.
                                            if (owner != null && owner.stats[5] != 9 && owner.stats[5] != 8) {
                                                if (owner.hidden) {
                                                    actor.hidden = true;
                                                    actor.worldX = -1000;
                                                    actor.worldY = -1000;
                                                    actor.screenX = -1000;
                                                    actor.screenY = -1000;
                                                } else {
                                                    actor.hidden = false;
                                                }
                                                if (actor.stats[4] == 1) {
                                                    actor.worldX = Stage.player.worldX;
                                                    actor.worldY = Stage.player.worldY;
                                                    break;
                                                }
                                                actor.worldX = owner.worldX;
                                                actor.worldY = owner.worldY;
                                                break;
                                            }
                                            actor.unlink();
                                            break;
                                        }
                                    case 7:
                                        {
                                            Actor owner = findById(actor.stats[1]);
                                            if (playerState != 19 && owner != null && Stage.menuState == 0 && Stage.inputMode != 1) {
                                                actor.worldX = Stage.player.worldX;
                                                actor.worldY = Stage.player.worldY - MathUtil.toFixed(65);
                                                break;
                                            }
                                            actor.unlink();
                                            Stage.activeMarker = null;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 12:
                            if (Stage.menuState == 0) {
                                Stage.markOccupancy(actor, 1);
                            }
                            // A boss is not updated while hidden or while stats[18] is 7.
                            if ((Stage.menuState != 1 || Stage.controlledActorId != actor.id) && actor.stats[18] != 7 && !actor.hidden) {
                                actor.updateBoss();
                            }
                            if (Stage.menuState == 0 && !actor.hidden) {
                                Stage.markOccupancy(actor, 0);
                            }
                            break;
                        case 13:
                            // An item is updated only when stats[5] is 1, and the inventory
                            // display is refreshed with it.
                            if (actor.stats[5] == 1) {
                                actor.updateItem();
                                refreshInventory();
                            }
                            break;
                        case 25:
                            // The quest arrow is hidden in any menu, when there is no current
                            // quest, or when the quest row has 1 in column 5.
                            if (Stage.menuState != 0) {
                                actor.hidden = true;
                            } else if (Stage.questIndex < 0) {
                                actor.hidden = true;
                            } else if (Stage.questTable[Stage.questIndex][5] == 1) {
                                actor.hidden = true;
                            } else {
                                actor.hidden = false;
                            }
                            if (!actor.hidden) {
                                if (actor.overlaySprite != null) {
                                    actor.overlaySprite.update(MathUtil.frameTime);
                                }
                                // Fade in and out while the player stands near the arrow.
                                if ((actor.screenX - Stage.player.screenX < 0 ? -(actor.screenX - Stage.player.screenX) : actor.screenX - Stage.player.screenX) < 40
                                        && (actor.screenY - Stage.player.screenY < 0 ? -(actor.screenY - Stage.player.screenY) : actor.screenY - Stage.player.screenY) < 40) {
                                    // Within 40 pixels of the player on both axes, arrowFade
                                    // swings back and forth between 0 and 150. Farther away, it is
                                    // held at 150.
                                    if (arrowFading) {
                                        if ((arrowFade -= MathUtil.frameTime) < 0) {
                                            arrowFade = 0;
                                            arrowFading = false;
                                        }
                                    } else if ((arrowFade += MathUtil.frameTime) > 150) {
                                        arrowFade = 150;
                                        arrowFading = true;
                                    }
                                } else {
                                    arrowFade = 150;
                                    arrowFading = true;
                                }
                                for (int goal = 0; goal < 5; goal++) {
                                    // Each quest row has a status column per goal: column 2 for
                                    // goal 0, then 6, 9, 12 and 15 for goals 1 to 4. The
                                    // coordinates for goal g sit at columns 18 + 2g and 19 + 2g;
                                    // goal 4 uses 26 and 27. The first goal with a status of at
                                    // least 0 positions the arrow. If no goal qualifies, the arrow
                                    // keeps last frame's position.
                                    int column = goal > 0 ? (goal - 1) * 3 + 6 : 2;
                                    if (Stage.questTable[Stage.questIndex][column] >= 0) {
                                        actor.worldX = MathUtil.toFixed(Stage.questTable[Stage.questIndex][(goal << 1) + 18]);
                                        actor.worldY = MathUtil.toFixed(Stage.questTable[Stage.questIndex][(goal << 1) + 18 + 1]);
                                        break;
                                    }
                                }
                                actor.updateScreenPosition();
                                if (actor.screenX > 75 && actor.screenX < 165 && actor.screenY > 50 && actor.screenY < 270
                                        || approxDistance(Stage.player.worldX, Stage.player.worldY, actor.worldX, actor.worldY) <= 150) {
                                    // Near the middle of the screen or close to the player, the
                                    // arrow uses animation 21 in layer 1. It is relinked only when
                                    // it is not already there.
                                    actor.renderer.setAnim(21, -1);
                                    if (actor.listIndex != 1) {
                                        actor.unlink();
                                        link(actor, 1);
                                    }
                                } else if (Stage.player != null) {
                                    // Goal off screen: point towards it from the screen edge.
                                    if (actor.screenX > 5 && actor.screenX < 235) {
                                        if (actor.screenY < Stage.player.screenY) {
                                            actor.renderer.setAnim(22, -1);
                                        } else {
                                            actor.renderer.setAnim(26, -1);
                                        }
                                    } else if (actor.screenY > 35 && actor.screenY < 295) {
                                        if (actor.screenX > Stage.player.screenX) {
                                            actor.renderer.setAnim(24, -1);
                                        } else {
                                            actor.renderer.setAnim(28, -1);
                                        }
                                    } else if (actor.screenX > Stage.player.screenX) {
                                        if (actor.screenY < Stage.player.screenY) {
                                            actor.renderer.setAnim(23, -1);
                                        } else {
                                            actor.renderer.setAnim(25, -1);
                                        }
                                    } else if (actor.screenY < Stage.player.screenY) {
                                        actor.renderer.setAnim(29, -1);
                                    } else {
                                        actor.renderer.setAnim(27, -1);
                                    }
                                    // The arrow is clamped to X 5 to 235 and Y 35 to 295. Near the
                                    // left edge, Y is capped at 294. The arrow is then kept in
                                    // layer 2.
                                    if (actor.screenX < 5) {
                                        actor.screenX = 5;
                                    } else if (actor.screenX > 235) {
                                        actor.screenX = 235;
                                    }
                                    if (actor.screenY < 35) {
                                        actor.screenY = 35;
                                    } else if (actor.screenY > 295) {
                                        actor.screenY = 295;
                                    }
                                    if (actor.screenX < 27 && actor.screenY > 294) {
                                        actor.screenY = 294;
                                    }
                                    if (actor.listIndex != 2) {
                                        actor.unlink();
                                        link(actor, 2);
                                    }
                                }
                                // The flag is cleared on every frame the arrow is shown.
                                exitArrowFlag = false;
                                actor.renderer.setPosition(actor.screenX, actor.screenY);
                            }
                            break;
                        case 42:
                            actor.updateEffect();
                            break;
                        case 43:
                            // stats are not used here; variant serves as a countdown that is
                            // reduced by frameTime every frame, and the actor is removed once it
                            // drops below 0. A finished animation lifts the actor 24 units,
                            // switches to animation 1 and re-sorts it.
                            if (actor.renderer.isAnimDone()) {
                                actor.worldY -= MathUtil.toFixed(24);
                                actor.renderer.setAnim(1, -1);
                                actor.dirtyFlags |= 1;
                                resort(actor);
                            }
                            actor.variant -= MathUtil.frameTime;
                            if (actor.variant < 0) {
                                actor.unlink();
                            }
                            break;
                        case 70:
                            {
                                // Slide the referenced actor towards its destination over time.
                                Actor moved = findById(actor.stats[0]);
                                if (moved != null) {
                                    // The moved actor is taken off the map before it is
                                    // repositioned and put back afterwards, so the map only ever
                                    // sees its final position.
                                    Stage.setOnMap(moved, false);
                                    if (actor.stats[4] == 0) {
                                        moved.worldX = actor.stats[1];
                                        moved.worldY = actor.stats[2];
                                    }
                                    int[] position = new int[2];
                                    // Progress is in thousandths of the duration. With stats[3] =
                                    // 300 elapsed and stats[4] = 1200, progress is 250.
                                    int progress = actor.stats[3] * 1000 / actor.stats[4];
                                    // The position is set before the end check, so the frame that
                                    // ends the move still places the actor. The mover is removed
                                    // once the elapsed stats[3] passes the duration in stats[4].
                                    Stage.interpolate(position, actor.worldX, actor.worldY, actor.stats[1], actor.stats[2], progress);
                                    moved.worldX = position[0];
                                    moved.worldY = position[1];
                                    Stage.setOnMap(moved, true);
                                    if (actor.stats[3] > actor.stats[4]) {
                                        actor.unlink();
                                        break;
                                    }
                                    actor.stats[3] += MathUtil.frameTime;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
