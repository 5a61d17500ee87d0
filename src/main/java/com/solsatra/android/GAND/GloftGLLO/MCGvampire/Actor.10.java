package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class Actor implements Drawable2, Interactive {

    static boolean isActive;
    static int[] linkedIds;
    static int comboCount;
    static boolean frozen;
    static boolean[][] blockedGrid = null;
    static Actor[] entityLists = new Actor[7];
    static int aiState;
    static int[] counters;
    public static int[] moveRanges;
    public Actor[] childUnits;
    Animator renderer;
    Actor next;
    int kind;
    int posX;
    int ownerId;
    int groupId;
    int posY;
    int frame;
    int animBase;
    int mode2;
    boolean active;
    int speed;
    int screenX;
    int[] stats;
    int screenY;
    int flags;
    private int offsetX;
    private int offsetY;

	/**
	 * Only a kind 10 actor is changed; any other kind, or an id not found, is ignored. A d of zero
	 * or less falls back to a maximum distance of 8000, and stats[26] restarts at 0.
	 */
	public static void setProjectileData(int id, int a, int b, int c, int d, int e) {
        Actor entity = findEntity(id);
        if (entity == null || entity.kind != 10) return;
        int maxDist = d <= 0 ? 8000 : d;
        entity.stats[24] = b;
        entity.stats[25] = c;
        entity.stats[29] = a;
        entity.stats[27] = maxDist;
        entity.stats[26] = 0;
        entity.stats[28] = e;
    }

	/**
	 * The id -2 always means the player. Otherwise the seven lists are searched from index 0
	 * upward and the first match wins, so an id present in two lists resolves to the lower one;
	 * null when no list holds it.
	 */
	static Actor findEntity(int id) {
        if (id == -2) return GameState.player;
        Actor result = null;
        for (int ownerIndex = 0; ownerIndex < 7; ownerIndex++) {
            result = findActor(id, ownerIndex);
            if (result != null) {
                break;
            }
        }
        return result;
    }

	/**
	 * Searches list 1 only, matching kind 2 actors by stats[2] rather than by list id; returns
	 * null at the end of the chain.
	 */
	static Actor findObjectById(int id) {
        Actor current = entityLists[1];
        while (true) {
            if (current != null) {
                if (current.kind != 2 || current.stats[2] != id) {
                    current = current.next;
                } else {
                    return current;
                }
            } else {
                return null;
            }
        }
    }

	/**
	 * Returns 0 while frozen and for any aiState not listed.
	 */
	private static int nextAnimFrame(Actor entity) {
        if (frozen) return 0;
        switch (aiState) {
            case 0:
            case 1:
            case 2:
            case 11:
                if (entity.stats[12] > 0) {
                    switch (entity.stats[13]) {
                        case 0:
                            return 12;
                        case 1:
                            return 13;
                        case 2:
                            return 14;
                        case 3:
                            // A stats[13] of 3 is rewritten to 1 here, so this call changes the
                            // actor as well as choosing frame 12.
                            entity.stats[13] = 1;
                            return 12;
                        default:
                            return 0;
                    }
                }
                return 12;
            case 12:
                return 13;
            case 13:
                return 14;
            case 14:
            case 18:
                return 12;
            default:
                return 0;
        }
    }

	/**
	 * Maps a type and subtype to a category from 0 to 7; a type other than 0 or 1, or an unlisted
	 * subtype, gives 0.
	 */
	private static int getCategory(int type, int subtype) {
        if (type == 0) {
            switch (subtype) {
                case 5:
                    return 2;
                case 7:
                case 8:
                case 13:
                    return 3;
                case 6:
                case 11:
                case 12:
                case 14:
                    return 1;
                case 15:
                case 2:
                    return 5;
                case 9:
                case 10:
                    return 4;
                case 17:
                    return 6;
                case 18:
                    return 7;
                default:
                    return 0;
            }
        } else if (type == 1) {
            switch (subtype) {
                case 3:
                    return 2;
                case 19:
                case 20:
                    return 7;
                case 6:
                case 4:
                    return 3;
                case 7:
                case 8:
                    return 4;
                case 15:
                    return 5;
                case 2:
                case 5:
                    return 1;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

	/**
	 * Advances the player's timed move toward target; stats[14] is the remaining time, counted
	 * down by the frame time.
	 */
	private static void updatePlayerPhysics(Actor target) {
        GameState.player.stats[14] -= FixedMath.frameTime;
        // Offsets are per 250 time units: with offsetX 500 and frameTime 50, posX grows by 500 *
        // 50 / 250 = 100. Multiplying before dividing keeps small steps from rounding to zero.
        GameState.player.posX += (GameState.player.offsetX * FixedMath.frameTime) / 250;
        GameState.player.posY += (GameState.player.offsetY * FixedMath.frameTime) / 250;
        // The hit lands only while stats[17] is 0; setting it to 1 keeps it from repeating on
        // later frames of the same move.
        if (GameState.player.renderer.getCurrentFrame() >= 2 && GameState.player.stats[17] == 0) {
            GameState.player.stats[17] = 1;
            // The effect sits 41 pixels above the target's screen position.
            GameState.effects[28].setPosition(target.screenX, target.screenY - 41);
            GameState.effects[28].setAnimation(FixedMath.random(0, 4), 1);
            target.takeDamage(10);
        }
        // When the time runs out the position snaps to the end point kept in stats[15] and
        // stats[16], so the move ends there whatever the step rounding did; the grid cells are
        // then recomputed from it.
        if (GameState.player.stats[14] <= 0) {
            GameState.player.posX = GameState.player.stats[15];
            GameState.player.posY = GameState.player.stats[16];
            GameState.player.stats[5] = GameState.toCell(FixedMath.fromFixed(GameState.player.posX));
            GameState.player.stats[6] = GameState.toCell(FixedMath.fromFixed(GameState.player.posY));
            GameState.player.stats[13] = 1;
        }
    }

	/**
	 * Both ids are looked up in list 1 only. A missing target with a present source clears the
	 * source's link and returns it to state 0; a link is only made from kind 2, 10 or 12 to a kind
	 * 21 actor.
	 */
	public static void linkEntities(int fromId, int toId) {
        Actor source = findActor(fromId, 1);
        Actor target = findActor(toId, 1);
        if (source != null && target == null) {
            if (source.kind == 10) {
                source.stats[11] = 0;
                source.setState(0);
            } else if (source.kind == 12) {
                source.stats[11] = 0;
                source.setAction(0);
            } else {
                source.stats[15] = 0;
                source.setMoveState(0);
            }
        }
        // Kinds 10 and 12 keep the link id in stats[11], a counter in stats[10] and the target's
        // stats[0] and stats[1] in slots 6 and 7; kind 2 uses slots 15, 14, 10 and 11 for the same
        // values.
        if (source != null && (source.kind == 2 || source.kind == 10 || source.kind == 12) && target != null && target.kind == 21) {
            if (source.kind == 10) {
                source.stats[11] = toId;
                source.stats[10] = 0;
                source.stats[6] = target.stats[0];
                source.stats[7] = target.stats[1];
            } else if (source.kind == 12) {
                source.stats[11] = toId;
                source.stats[10] = 0;
                source.stats[6] = target.stats[0];
                source.stats[7] = target.stats[1];
            } else {
                source.stats[15] = toId;
                source.stats[14] = 0;
                source.stats[10] = target.stats[0];
                source.stats[11] = target.stats[1];
            }
            // When the target's stats[17] is 1 the source gets a count of 120 in stats[16],
            // stats[15] or stats[23] by kind, and state 2 instead of 1.
            if (target.stats[17] != 1) {
                if (source.kind == 10) {
                    source.setState(1);
                } else if (source.kind == 12) {
                    source.setAction(1);
                } else {
                    source.setMoveState(1);
                }
            } else {
                if (source.kind == 10) {
                    source.stats[16] = 120;
                    source.setState(2);
                } else if (source.kind == 12) {
                    source.stats[15] = 120;
                    source.setAction(2);
                } else {
                    source.stats[23] = 120;
                    source.setMoveState(2);
                }
            }
            // Path setup runs after the state change, and only when the source's own flag is 1:
            // stats[21] for kind 2, stats[14] for kinds 10 and 12.
            if (source.kind == 2 && source.stats[21] == 1) {
                source.initPathfinder();
            } else if (source.kind == 10 && source.stats[14] == 1) {
                source.initPathfinder();
            } else if (source.kind == 12 && source.stats[14] == 1) {
                source.initPathing();
            }
        }
    }

	// Builds an actor from a level data record; data[0] holds its kind.
	public static Actor createEntity(int object_id, int[] data) {
        // linkedIds, moveRanges and blockedGrid must be allocated before records that use them
        // arrive; blockedGrid starts out null.
        Actor v = new Actor();

        // This scales data[11] inside the caller's array, so a record passed twice is scaled
        // twice. At difficulty 2 or 4 it becomes four fifths (100 gives 80), otherwise three
        // fifths (100 gives 60); kind 6 then copies it to stats[4], its vertical offset.
        if(data[0] == 6)
        {
            if(GameState.difficulty == 2 || GameState.difficulty == 4)
            {
                // Shifting left by 2 multiplies by 4 before the division, so the fraction is not
                // lost to integer truncation.
                data[11] = (data[11] << 2) / 5;
            }
            else
            {
                data[11] = (data[11] * 3) / 5;
            }
        }

        v.kind = data[0];
        v.ownerId = data[1];
        // Positions become fixed point here; kinds -10 to -12 and 51 overwrite them with the raw
        // record values.
        v.posX = FixedMath.toFixed(data[2]);
        v.posY = FixedMath.toFixed(data[3]);
        // A mode2 of -1 means nothing is marked as used at the end; only kinds that set it take
        // part.
        v.mode2 = -1;
        v.groupId = -1;
        switch (v.kind) {

            case -12: {

                v.posX = data[2];
                v.posY = data[3];
                v.frame = data[4];
                Animator.addPoint(2, v.posX, v.posY);
            }
            break;
            case -11: {

                v.posX = data[2];
                v.posY = data[3];
                v.frame = data[4];
                Animator.addPoint(1, v.posX, v.posY);
            }
            break;
            case -10: {

                v.posX = data[2];
                v.posY = data[3];
                v.frame = data[4];
                Animator.addPoint(0, v.posX, v.posY);
            }
            break;
            case -14:
                break;
            case -13: {
                // Each kind -13 record replaces the shared counters with a fresh zeroed array.
                counters = new int[4];
            }
            break;
            case 6: {
                // Subtype 25 is treated as 13, and the record is changed in place too.
                if (data[5] == 25) {
                    data[5] = 13;
                }
                v.mode2 = data[5];
                v.frame = data[8];
                v.active = data[4] == 0;
                v.stats = new int[8];
                v.stats[0] = data[6];
                v.stats[1] = data[7];
                // Owner ids above 10000 shift stats[2] up by 10000.
                v.stats[2] = data[9] + (v.ownerId > 10000 ? 10000 : 0);
                v.stats[3] = data[10];
                v.stats[4] = data[11];
                v.stats[5] = data[13];
                v.stats[7] = data[15];
                // Either stats[7] being 1 or a frame above 100 forces stats[5] to 1, overriding
                // data[13].
                if (v.stats[7] == 1) {
                    v.stats[5] = 1;
                }
                if (v.frame > 100) {
                    v.stats[5] = 1;
                }
                v.posY += FixedMath.toFixed(v.stats[4]);
                v.stats[6] = data[14];
                // These overrides run after data[14] is copied, so they can only set stats[6] to
                // 1, never clear it.
                if ((v.mode2 == 5 || v.mode2 == 6) && (GameState.difficulty == 3 || GameState.difficulty == 4)) {
                    v.stats[6] = 1;
                }
                if ((v.mode2 == 17 || v.mode2 == 20) && GameState.levelIndex == 27) {
                    v.stats[6] = 1;
                }
                if (!GameState.eventFlag && v.mode2 == 13) {
                    v.stats[6] = 1;
                }
            }
            break;
            case 7: {
                if (data[5] == 25) {
                    data[5] = 13;
                }
                v.frame = data[8];
                v.mode2 = data[5];
                v.animBase = data[6];
                v.active = data[4] == 0;
                v.stats = new int[8];
                v.stats[0] = data[7];
                v.stats[2] = data[10] + (v.ownerId > 10000 ? 10000 : 0);
                v.stats[3] = data[11];
                // For kind 7, stats[1] is always offset by 10000.
                v.stats[1] = data[9] + 10000;
                v.stats[4] = data[12];
                v.stats[6] = data[14];
                if ((v.mode2 == 5 || v.mode2 == 6) && (GameState.difficulty == 3 || GameState.difficulty == 4)) {
                    v.stats[6] = 1;
                }
                if (!GameState.eventFlag && v.mode2 == 13) {
                    v.stats[6] = 1;
                }
                v.posY += FixedMath.toFixed(v.stats[4]);
            }
            break;
            case 1: {
                v.stats = new int[20];
                v.frame = 100;
                v.animBase = 1;
                v.speed = 0;
                v.active = false;
                v.stats[1] = data[5];
                v.stats[4] = data[7];
                v.stats[2] = data[6];
                v.groupId = data[6];
                v.mode2 = data[4];
                v.updateAnimSet();
                v.stats[19] = 0;
                v.stats[8] = 0;
                v.stats[9] = 0;
                v.stats[18] = -1;
                v.childUnits = new Actor[10];
            }
            break;
            case 2: {
                v.stats = new int[44];
                v.stats[13] = 0;
                v.stats[1] = data[6];
                v.stats[2] = data[7];
                v.stats[3] = data[8];
                v.stats[0] = data[5];
                v.stats[4] = data[13];
                v.stats[43] = data[4];
                v.mode2 = data[4];
                v.updateAnimSet();
                v.stats[5] = data[12];
                v.stats[6] = data[9];
                v.stats[8] = data[10];
                v.stats[15] = data[11];
                v.stats[21] = data[14];
                v.stats[25] = data[15];
                v.stats[26] = data[16];
                v.stats[27] = data[17];
                v.stats[28] = data[18];
                v.stats[29] = data[19];
                v.stats[38] = data[20];
                v.stats[39] = data[21];
                v.stats[23] = 120;
                v.stats[40] = data[22];
                v.stats[41] = -1;

                // A link id is registered for mode 1 and kept in linkedIds for mode 6.
                if (v.stats[40] != -1 && v.mode2 == 1) {
                    registerId(v.stats[40]);
                }
                // linkedIds is searched over three slots; if none holds -1 the id is not stored.
                if (v.stats[40] != -1 && v.mode2 == 6) {
                    int id = v.stats[40];
                    // store the id in the first free slot
                    for (int i = 0; i < 3; i++) {
                        if (linkedIds[i] == -1) {
                            linkedIds[i] = id;
                            break;
                        }
                    }
                }
                v.stats[34] = -1;
                v.stats[31] = -1;
                v.stats[32] = -1;
                v.stats[33] = -1;
                v.animBase = v.stats[0];
                v.groupId = v.stats[2];
                // stats[12] is stats[0] modulo 4, so 6 gives 2.
                v.stats[12] = v.stats[0] % 4;
                v.frame = 100;
                // The actor starts active only when stats[25] is positive.
                if (v.stats[25] > 0) {
                    v.active = true;
                } else {
                    v.active = false;
                }
                v.stats[18] = -1;
            }
            break;
            case 9: {
                v.stats = new int[1];
                v.stats[0] = data[4];
                v.frame = 0;
            }
            break;
            case 3: {
                v.frame = 100;
                v.mode2 = data[4];
                v.active = false;
                v.stats = new int[8];
                v.stats[0] = data[5];
                v.stats[1] = data[6];
                v.stats[2] = data[7];
                v.stats[3] = data[8];
                v.stats[4] = data[9];
                v.stats[5] = 0;
                v.stats[7] = data[10];
                v.animBase = v.stats[1];
            }
            break;
            case 4: {
                v.frame = 100;
                v.stats = new int[8];
                v.stats[7] = data[4];
                v.mode2 = 1;
            }
            break;

            case 20: {
                v.stats = new int[2];
                v.stats[1] = data[5];
                v.stats[0] = data[4];
            }
            break;
            case 21: {
                v.stats = new int[21];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                v.stats[6] = data[10];
                v.stats[7] = data[11];
                v.stats[8] = data[12];
                v.stats[9] = data[13];
                v.stats[10] = data[14];
                v.stats[11] = data[15];
                v.stats[12] = data[16];
                v.stats[13] = data[17];
                v.stats[14] = data[18];
                v.stats[15] = data[19];
                v.stats[16] = data[20];
                v.stats[17] = data[21];
                v.stats[18] = data[22];
                v.stats[19] = data[23];
                v.stats[20] = data[24];
            }
            break;
            case 5: {
                v.stats = new int[2];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
            }
            break;
            case 24: {
                v.stats = new int[5];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
            }
            break;
            case 10: {
                v.stats = new int[36];
                v.stats[9] = 0;
                v.stats[1] = data[6];
                v.stats[2] = data[7];
                v.animBase = data[5];
                v.mode2 = data[4];
                v.updateAnimSet();
                v.stats[3] = data[8];
                v.stats[11] = data[9];
                v.stats[16] = 120;
                v.animBase = v.stats[0];
                v.stats[14] = 1;
                v.stats[8] = v.stats[0] % 4;
                v.frame = 100;
            }
            break;
            case 12: {
                v.stats = new int[29];
                v.stats[9] = 0;
                // Any data[6] other than 18 becomes 16.
                v.stats[1] = data[6] == 18 ? 18 : 16;
                v.stats[2] = data[7];
                v.animBase = data[5];
                v.mode2 = 1;
                v.updateAnimSet();
                v.stats[3] = data[8];
                v.stats[11] = data[9];
                v.stats[15] = 120;
                v.stats[21] = data[10];
                v.animBase = v.stats[0];
                v.stats[24] = data[11];
                v.stats[14] = 1;
                v.stats[25] = 0;
                v.stats[26] = data[12];
                v.stats[8] = v.stats[0] % 4;
                v.frame = 100;
            }
            break;
            case 13: {
                v.stats = new int[7];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                // stats[6] starts as a copy of stats[5].
                v.stats[6] = v.stats[5];
                // A mode2 of 22 makes the final step mark both object types 22 and 23.
                v.mode2 = 22;
                // animBase is 2 only when stats[0] is 0, otherwise 4.
                v.animBase = v.stats[0] == 0 ? 2 : 4;
                v.frame = 100;
                v.active = false;
            }
            break;
            case 55: {
                v.stats = new int[10];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
                v.stats[6] = data[9];
                v.stats[7] = data[10];
                v.stats[8] = data[11];
                v.stats[9] = data[12];
            }
            break;
            case 23: {
                v.stats = new int[13];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                v.stats[6] = data[10];
                v.stats[7] = data[11];
                v.stats[8] = data[12];
                v.stats[9] = data[13];
                v.stats[10] = data[14];
                v.stats[11] = data[15];
                v.stats[12] = data[16];

            }
            break;
            case 56: {
                v.stats = new int[5];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
            }
            break;
            case 57: {
                v.stats = new int[13];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
                v.stats[6] = data[9];
                v.stats[7] = data[10];
                v.stats[8] = data[11];
            }
            break;
            case 58: {
                v.stats = new int[11];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.stats[4] = data[8];
                v.stats[5] = data[9];
                v.stats[6] = data[10];
                v.stats[7] = data[11];
                v.stats[8] = data[12];
                v.stats[9] = data[13];
                v.stats[10] = data[14];
            }
            break;
            case 61: {
                v.stats = new int[7];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
                v.stats[6] = data[9];
            }
            break;
            case 62: {
                v.stats = new int[6];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
            }
            break;
            case 52:
            case 53: {
                v.stats = new int[5];
                v.stats[0] = data[4];

                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
            }
            break;
            case 44: {
                // Kind 44 fills the shared moveRanges table; the returned actor gets no stats
                // array.
                moveRanges[0] = data[4];
                moveRanges[1] = data[5];
                moveRanges[2] = data[6];
                moveRanges[3] = data[7];
                moveRanges[4] = data[8];
                moveRanges[5] = data[9];
                moveRanges[6] = data[10];
                moveRanges[7] = data[11];
            }
            break;
            case 60: {
                v.stats = new int[2];
                v.stats[0] = data[4];
                v.stats[1] = data[5];

            }
            break;
            case 65: {
                v.stats = new int[3];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
            }
            break;
            case 63: {
                v.stats = new int[6];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[4] = data[7];
                v.stats[5] = data[8];
            }
            break;
            case 64: {
                v.stats = new int[5];
                v.stats[2] = data[5];
                v.stats[1] = data[4];
                v.stats[3] = data[6];
                v.stats[0] = 0;
            }
            break;
            case 59: {
                v.stats = new int[4];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
            }
            break;

            case 25: {

                v.frame = 100;
                v.stats = new int[6];
                v.stats[0] = data[4];
                v.stats[1] = data[5];
                v.stats[2] = data[6];
                v.stats[3] = data[7];
                v.active = false;
                // A kind 25 record also sets the global comboCount to 150 and isActive to true.
                comboCount = 150;
                isActive = true;
            }
            break;
            case 51: {
                // The record array itself becomes stats rather than a copy, so later changes
                // through either are seen by both, and posX and posY keep the raw record values,
                // not fixed point.
                v.stats = data;
                v.posX = v.stats[2];
                v.posY = v.stats[3];
            }
            break;
            default:
                // Unknown kinds are still built and inserted, with kind -1.
                v.kind = -1;
                break;
        }
        // mark the resources this actor needs as used
        if (v.mode2 >= 0) {
            // blockedGrid is indexed by mode2 and stats[1], so both must lie within its
            // dimensions.
            if (v.kind == 1 || v.kind == 2 || v.kind == 10 || v.kind == 12) {
                GameState.unitTypeUsed[v.mode2] = true;
                if (v.kind == 2) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                } else if (v.kind == 1) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                } else if (v.kind == 10) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                } else if (v.kind == 12) {
                    blockedGrid[v.mode2][v.stats[1]] = true;
                    // Kind 12 also registers the id held in stats[26].
                    registerId(v.stats[26]);
                }
                // Kind 10 always marks class 8; kind 2 marks only classes 0 to 9.
                if (v.kind == 10) {
                    GameState.unitClassUsed[8] = true;
                } else if (v.kind == 2 && v.stats[2] < 10 && v.stats[2] >= 0) {
                    GameState.unitClassUsed[v.stats[2]] = true;
                } else if (v.kind == 1 && v.stats[2] < 10) {
                    GameState.unitClassUsed[v.stats[2]] = true;
                }
            } else if (v.kind == 6 || v.kind == 7 || v.kind == 3 || v.kind == 13) {
                GameState.objectTypeUsed[v.mode2] = true;
                if (v.mode2 == 22) {
                    GameState.objectTypeUsed[23] = true;
                }
            }
        }
        // Flag bit 1 is set on every created actor before it is inserted under object_id.
        v.flags |= 1;
        insertIntoBucket(v, object_id);
        return v;
    }
}
