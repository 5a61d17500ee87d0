package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import com.solsatra.android.GAND.GloftGLLO.MCGdateorditch.ActorData;
import com.solsatra.android.GAND.GloftGLLO.MCGdateorditch.HitResult;

final class GameActor implements GameEventListener {
    public static boolean frozen;
    static int[] candidateIds;
    static int[] pixelBuffer;
    public static int targetRotation;
    static int[] spriteFlags;
    static int[] weaponFlags;
    static int lastInteractedId;
    static int interactCooldown;
    static int spareX;
    static int spareY;
    static int variant;
    static int candidateCount;
    static int clipCount;
    static int lastTargetId;
    public static int[] collectedItems;
    static HitResult scratchImage;
    static boolean[] spriteLoaded;
    static int[][] spriteMapping;
    static Sprite[] sprites;
    static Sprite[] uiSprites;
    public static int rotation;
    static GameActor controllerActor;
    static boolean[] spriteReady;
    static boolean[] mappingUsed;
    static boolean[][] mappingFlags;
    static Sprite[] effectSprites;
    static boolean[] effectUsed;
    static boolean[] effectReady;
    public static int rotationMax;
    public static int rotationMin;
    public static int rotationDelta;
    static GameActor[] actorLists = new GameActor[3];
    static int[][] clipRects;
    static boolean twoPass;
    static int[] cameraMargins;
    public static int selectedId;
    public static int speedPercent;
    public static int[] boundsRect;
    private int moveDuration;
    int type;
    int uniqueId;
    int spriteId;
    int animation;
    int effectSlot;
    int fixedY;
    int fixedX;
    int screenX;
    int screenY;
    int flags;
    boolean inactive;
    private int camOffsetX;
    private int camOffsetY;
    private int elapsed;
    private int startX;
    private int startY;
    private int depthLayer;
    private int prevFixedX;
    private int prevFixedY;
    int[] params;
    private int moveState;
    GameActor nextActor;
    Widget spriteWidget;
    Widget effectWidget;
    GameActor prevActor;
    public GameActor target;
    int listIndex;

    static {
        clipRects = new int[50][4];
        twoPass = true;
        cameraMargins = null;
        selectedId = -1;
        speedPercent = 100;
        boundsRect = new int[4];
    }

    public GameActor() {
        target = null;
        listIndex = -1;
    }

    /**
     * Fills uiSprites 8 and 9 once from GameScreen's sprites. Lower indexes are left to other
     * code.
     */
    static void ensureUiSprite(int idx) {
        if (idx >= 8 && uiSprites[idx] == null) {
            if (idx == 8) {
                uiSprites[idx] = GameScreen.iconSetB;
            } else if (idx == 9) {
                uiSprites[idx] = GameScreen.body;
            }
            uiSprites[idx].configure(0, 0xFF000000, 204, false, true);
            uiSprites[idx].configure(1, 0xFF000000, 0, false, true);
            uiSprites[idx].scale(204);
        }
    }

    private static int findPolygon(int x, int y, short[][] tileData, int tileCount) {
        return findPolygonFrom(x, y, tileData, 0, tileCount);
    }

    private static int findPolygonFrom(int x, int y, short[][] tileData, int startIdx, int tileCount) {
        return findPolygonIn(x, y, tileData, startIdx, tileCount, false);
    }

    // Returns the index of the first convex polygon containing the point, or -1.
    private static int findPolygonIn(int x, int y, short[][] tileData, int startIdx, int tileCount, boolean flag) {
        // Test point in whole units. The polygons are in the same units, and callers pass 8-bit
        // fixed-point coordinates.
        int px = GameScreen.roundToUnit(x);
        int py = GameScreen.roundToUnit(y);

        for (int i = startIdx; i < tileCount; ++i) {
            // Unless flag is set, a polygon only counts while cueMap[i][1] is non-zero.
            if (flag || GameScreen.cueMap[i][1] != 0) {
                // Rounds the coordinate count down to even; 9 entries become 4 vertices. A polygon
                // with fewer than two entries has no edges and matches every point.
                int vertCount = (tileData[i].length >> 1) << 1;
                int j;
                for (j = 0; j < vertCount; j += 2) {
                    short x0 = tileData[i][j];
                    short y0 = tileData[i][j + 1];
                    short x1 = tileData[i][(j + 2) % vertCount];
                    short y1 = tileData[i][(j + 3) % vertCount];
                    // A non-positive cross product puts the point outside this edge. A point lying
                    // exactly on an edge therefore counts as outside.
                    if ((x1 - x0) * (py - y1) - (y1 - y0) * (px - x1) <= 0) {
                        break;
                    }
                }

                if (j >= vertCount) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Re-sorts one actor by on-screen depth. Only types 15 and 4 get the neighbour-aware pass. It
     * needs a.listIndex to name a list; -1 would index actorLists out of range. One pass may move
     * a more than once, and the last matching neighbour decides the final place.
     */
    static void reorderActor(GameActor a) {
        boolean reordered = false;
        if (a.type == 15 || a.type == 4) {
            int listId = a.listIndex;
            GameActor curr = actorLists[listId];
            GameActor insertNext = null;
            boolean found = false;
            GameActor actorPrev = null;

            while (curr != null) {
                boolean inserted = false;
                if (curr.uniqueId == a.uniqueId) {
                    curr = curr.nextActor;
                    found = true;
                    continue;
                }

                // Neighbours that count here are other characters (15 or 4), type 16 with
                // params[1] == 1 and type 17 with params[0] == 1. Anything else is passed over and
                // never moves a.
                if (curr.type == 16 && curr.params[1] == 1 || curr.type == 17 && curr.params[0] == 1
                        || curr.type == 15 || curr.type == 4) {
                    int frame = 0;
                    if (curr.type == 16) {
                        frame = curr.params[0];
                    } else if (curr.type != 15 && curr.type != 4) {
                        int curW = curr.spriteWidget.selectionWidth;
                        int curH = curr.spriteWidget.selectionHeight;
                        frame = curr.spriteWidget.spriteData.getFrame(curW, curH);
                    } else {
                        // found turns true once a itself has been passed or placed. If a stands
                        // higher than curr but still sorts after it, a goes in front of curr. If a
                        // stands at or below curr but sorts before it, a goes behind curr.
                        if (GameScreen.roundToUnit(a.fixedY) < GameScreen.roundToUnit(curr.fixedY) &&
                                (a.computeSortKey() > curr.computeSortKey() || !found)) {
                            a.unlink();
                            a.listIndex = listId;
                            actorPrev = curr.prevActor;
                            inserted = true;
                            insertNext = curr;
                        } else if (GameScreen.roundToUnit(a.fixedY) >= GameScreen.roundToUnit(curr.fixedY)
                                && (a.computeSortKey() < curr.computeSortKey() || found)) {
                            a.unlink();
                            a.listIndex = listId;
                            insertNext = curr.nextActor;
                            inserted = true;
                            actorPrev = curr;
                        }

                        // After a move, curr.nextActor may now be a itself. The uniqueId check at
                        // the top of the loop then skips it.
                        if (inserted) {
                            a.prevActor = actorPrev;
                            a.nextActor = insertNext;
                            if (actorPrev == null) {
                                actorLists[listId] = a;
                            } else {
                                actorPrev.nextActor = a;
                            }

                            if (insertNext != null) {
                                insertNext.prevActor = a;
                            }
                            reordered = true;
                            found = true;
                            curr = curr.nextActor;
                            continue;
                        }
                    }

                    // The neighbour's frame box in whole units. Characters reach this point with
                    // frame 0 when neither branch above moved them.
                    int boxLeft = curr.spriteWidget.spriteData.boxLeft(frame) +
                            GameScreen.roundToUnit(curr.fixedX);
                    int boxRight = curr.spriteWidget.spriteData.boxWidth(frame) + boxLeft;
                    int boxTop = curr.spriteWidget.spriteData.boxTop(frame) +
                            GameScreen.roundToUnit(curr.fixedY);
                    int boxBottom = curr.spriteWidget.spriteData.boxHeight(frame) + boxTop;

                    if (GameScreen.roundToUnit(a.fixedX) > boxLeft &&
                            GameScreen.roundToUnit(a.fixedX) < boxRight &&
                            GameScreen.roundToUnit(a.fixedY) > boxTop &&
                            GameScreen.roundToUnit(a.fixedY) < boxBottom) {
                        // Only an actor whose point lies strictly inside the box is tested against
                        // the prop's depth line. Points on the box border keep the current order.
                        int[] tileData = curr.spriteWidget.spriteData.getCollisionBoxes(frame);
                        if (tileData != null && tileData[0] > 2) {
                            int[] minPt = new int[2];
                            int[] maxPt = new int[2];
                            int pointCount = 0;

                            // Collision data is a count in [0] followed by groups of four from
                            // index 1. The first two entries of a group are an offset. With more
                            // than 4 in the count, only groups whose fourth entry is at least 2
                            // are used. The leftmost and rightmost chosen points define the line.
                            for (int i = 1; i < tileData.length; i += 4) {
                                if (tileData[0] <= 4 || tileData[i + 3] >= 2) {
                                    if (pointCount == 0 || minPt[0] > (short) (tileData[i] +
                                            GameScreen.roundToUnit(curr.fixedX))) {
                                        minPt[0] = (short) (tileData[i] +
                                                GameScreen.roundToUnit(curr.fixedX));
                                        minPt[1] = (short) (tileData[i + 1] +
                                                GameScreen.roundToUnit(curr.fixedY));
                                    }
                                    if (pointCount == 0 || maxPt[0] < (short) (tileData[i] +
                                            GameScreen.roundToUnit(curr.fixedX))) {
                                        maxPt[0] = (short) (tileData[i] +
                                                GameScreen.roundToUnit(curr.fixedX));
                                        maxPt[1] = (short) (tileData[i + 1] +
                                                GameScreen.roundToUnit(curr.fixedY));
                                    }
                                    pointCount++;
                                }
                            }

                            // Y of the line through the leftmost and rightmost points at the actor's X
                            int deltaX = maxPt[0] - minPt[0];
                            int deltaY = maxPt[1] - minPt[1];
                            // Worked numbers: left (10,50), right (30,60), actor x 20. deltaX is
                            // 20 and deltaY is 10. interpX is 20 * 2560 / 20 = 2560, which
                            // roundToUnit turns into 10. interpY is 50 - 10*10/20 + 10 = 55. The
                            // line needs two points with different X, because deltaX is a divisor.
                            int interpX = GameScreen.roundToUnit(a.fixedX) * (deltaY << 8) / deltaX;
                            int interpY = minPt[1] - deltaY * minPt[0] / deltaX +
                                    GameScreen.roundToUnit(interpX);

                            // Same before/after rule as the character branch, but the actor's Y is
                            // compared with the depth line instead of the neighbour's Y.
                            if (GameScreen.roundToUnit(a.fixedY) < interpY &&
                                    (a.computeSortKey() > curr.computeSortKey() || !found)) {
                                a.unlink();
                                a.listIndex = listId;
                                actorPrev = curr.prevActor;
                                inserted = true;
                                insertNext = curr;
                            } else if (GameScreen.roundToUnit(a.fixedY) >= interpY
                                    && (a.computeSortKey() < curr.computeSortKey() || found)) {
                                a.unlink();
                                a.listIndex = listId;
                                insertNext = curr.nextActor;
                                inserted = true;
                                actorPrev = curr;
                            }

                            if (inserted) {
                                a.prevActor = actorPrev;
                                a.nextActor = insertNext;
                                if (actorPrev == null) {
                                    actorLists[listId] = a;
                                } else {
                                    actorPrev.nextActor = a;
                                }

                                if (insertNext != null) {
                                    insertNext.prevActor = a;
                                }
                                found = true;
                                reordered = true;
                            }
                        }
                    }
                }

                curr = curr.nextActor;
            }
        }

        // Fallback for every other type, and for a 15/4 that no neighbour moved. If either
        // neighbour is now out of key order, a is pulled out and re-inserted by key.
        if (!reordered && (a.nextActor != null &&
                a.computeSortKey() > a.nextActor.computeSortKey()
                || a.prevActor != null &&
                a.computeSortKey() < a.prevActor.computeSortKey())) {
            int listId = a.listIndex;
            a.unlink();
            insertIntoList(a, listId);
        }
    }

    /**
     * Inserts a into list listId in ascending computeSortKey order. a has to be unlinked first,
     * because its old neighbours are not touched here. On equal keys the new actor goes in front
     * of the existing one.
     */
    static void insertIntoList(GameActor a, int listId) {
        a.listIndex = listId;
        GameActor curr = actorLists[listId];
        GameActor prev = null;

        // Stops at the first actor whose key is not smaller, so prev is the last smaller one. An
        // empty list makes a the head.
        for (; curr != null && a.computeSortKey() > curr.computeSortKey(); curr = curr.nextActor) {
            prev = curr;
        }

        a.prevActor = prev;
        a.nextActor = curr;
        if (prev == null) {
            actorLists[listId] = a;
        } else {
            prev.nextActor = a;
        }

        if (curr != null) {
            curr.prevActor = a;
        }
    }

    /**
     * Turns a towards b and, if b is standing (animation 0 or 1), b back towards a. Flag 1 means
     * facing left and flag 2 facing up.
     */
    private static void updateFacing(GameActor a, GameActor b) {
        int deltaX;
        int deltaY;
        if (a.fixedX <= b.fixedX) {
            if (a.fixedY <= b.fixedY) {
                deltaY = 1;
                deltaX = 1;
            } else {
                deltaY = -1;
                deltaX = 1;
            }
        } else if (a.fixedY <= b.fixedY) {
            deltaY = 1;
            deltaX = -1;
        } else {
            deltaY = -1;
            deltaX = -1;
        }

        // deltaX is reused as b's mirror bit: 0 when a faces left, so b faces right, and 1
        // otherwise. Only bit 0 is read below.
        if (deltaX < 0) {
            a.flags |= 1;
            deltaX = 0;
        } else {
            deltaX = 1;
            a.flags &= -2;
        }

        if (deltaY < 0) {
            a.flags |= 2;
        } else {
            deltaX |= 2;
            a.flags &= -3;
        }

        a.spriteWidget.setAnim(1, -1);
        if ((a.flags & 1) != 0) {
            a.spriteWidget.setDirection(2);
        } else {
            a.spriteWidget.setDirection(0);
        }

        int curW = b.spriteWidget.selectionWidth;
        if (curW == 0 || curW == 1) {
            b.spriteWidget.setAnim(1, -1);
            if ((deltaX & 1) != 0) {
                b.spriteWidget.setDirection(2);
            } else {
                b.spriteWidget.setDirection(0);
            }
        }
    }

    /**
     * Loads a world sprite once, only when marked by buildActorOfKind and not yet ready.
     */
    static void loadSprite(int idx) {
        if (spriteLoaded[idx] && !spriteReady[idx]) {
            new StringBuffer("*Loading Object Sprite ").append(idx);
            sprites[idx] = GameScreen.createSprite(idx, 0, false, false);
            sprites[idx].setFrame(0);
            switch (idx) {
                case 0:
                case 12:
                case 19:
                    sprites[idx].remapColor(0, 0, -1);
                    break;
                case 9:
                    if (GameScreen.alternateTable == 9) {
                        sprites[idx].setSlot(1, 0);
                    } else if (GameScreen.alternateTable == 10) {
                        sprites[idx].setSlot(2, 0);
                    }

                    sprites[idx].frameIndex = 1;
                // Sprite 9 picks a slot from alternateTable and falls through into the shared
                // setup below.
                case 1:
                case 2:
                case 7:
                case 8:
                case 11:
                case 13:
                case 14:
                case 15:
                case 18:
                    sprites[idx].reset();
                    sprites[idx].setSlot(0, 1);
                    ((int[]) sprites[idx].getSlot(1))[1] = 0;
                    sprites[idx].configure(1, 0xFF000000, 204, false, true);
                    break;
                default:
                    sprites[idx].configure(0, 0xFF000000, 204, false, true);
                    break;
            }

            spriteReady[idx] = true;
        }
    }

    /**
     * Draws one actor list. clipCount restarts per list, so dirty rectangles never carry over
     * between lists.
     */
    static void drawList(int idx) {
        clipCount = 0;
        GameActor curr = actorLists[idx];
        // First pass: only types 10 and 16 run, with flag 64 set, which sends them into the layer
        // buffers. The second pass then draws every actor in key order.
        if (twoPass) {
            while (curr != null) {
                if (curr.type == 10 || curr.type == 16) {
                    curr.flags |= 64;
                    curr.draw();
                    curr.flags &= -65;
                }
                curr = curr.nextActor;
            }
        }

        for (curr = actorLists[idx]; curr != null; curr = curr.nextActor) {
            curr.draw();
        }

        // List 0 only: shades every room rectangle except the hovered one. The rectangles are
        // clipped to the 240 by 320 screen, and ones fully off screen are skipped.
        if (idx == 0) {
            GameScreen.setClipColor(-2144851936);

            for (int i = 0; i < GameScreen.spriteList.length; ++i) {
                if (i != GameScreen.hoveredIndex) {
                    int screenX = GameScreen.roundToUnit(GameScreen.spriteList[i].fixedX) +
                            GameScreen.spriteList[i].params[6] -
                            Widget.cameraOffsets[0][13];
                    int screenY = GameScreen.roundToUnit(GameScreen.spriteList[i].fixedY) +
                            GameScreen.spriteList[i].params[7] -
                            Widget.getCameraOffsetY(0);
                    int width = GameScreen.spriteList[i].params[8];
                    int height = GameScreen.spriteList[i].params[9];
                    int endX = screenX + width;
                    int endY = screenY + height;
                    if (screenX + width >= 0 && screenX <= 240 &&
                            screenY + height >= 0 && screenY <= 320) {
                        if (screenX < 0) {
                            screenX = 0;
                        }

                        if (240 < endX) {
                            endX = 240;
                        }

                        if (screenY < 0) {
                            screenY = 0;
                        }

                        if (320 < endY) {
                            endY = 320;
                        }

                        GameScreen.drawTiles(screenX, screenY, endX - screenX, endY - screenY);
                    }
                }
            }
        }
    }

    static void startFlash(int state) {
        GameScreen.flashOn = false;
        GameScreen.flashCount = state;
    }

    static void loadEffect(int idx) {
        effectSprites[idx] = new Sprite();
        effectSprites[idx].load(GameScreen.imageName(idx));
        GameScreen.registerEffect(effectSprites[idx]);
        effectReady[idx] = true;
    }

    /**
     * Builds an actor from a record: data[0] type, data[1] id, data[2] and data[3] position in
     * whole units. Later columns depend on the type. The result is always linked into listId, even
     * when rejected as type -1.
     */
    public static GameActor buildActorOfKind(int listId, int[] data) {
        GameActor a = new GameActor();
        a.type = data[0];
        int id = data[1];
        // IDs from the alternate range are offset by 10000, keeping them apart from the normal
        // range.
        a.uniqueId = (GameScreen.altIdRange ? 10000 : 0) + id;
        // Positions are stored as 8-bit fixed point: 5 units becomes 1280.
        a.fixedX = data[2] << 8;
        a.fixedY = data[3] << 8;
        a.spriteId = -1;
        a.effectSlot = -1;
        int mapping;
        int mask;
        switch (a.type) {
            case 1:
                mapping = -1;
                mask = 1;
                break;
            case 3:
                a.params = new int[13];
                a.params[0] = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                a.params[3] = data[7];
                a.params[4] = data[8];
                a.params[5] = data[9];
                a.params[6] = data[10];
                a.params[7] = data[11];
                a.params[8] = data[12];
                a.params[9] = data[13];
                a.params[10] = data[14];
                a.params[11] = data[15];
                a.params[12] = data[16];
                mapping = -1;
                mask = 1;
                break;
            case 4:
                a.params = new int[20];
                a.params[13] = 0;
                // variant 0 reads columns 4..9 and variant 1 reads 10..15. -1 in a column keeps
                // the zero default.
                if (variant == 0 && data[6] != -1) {
                    a.params[1] = data[6];
                    // Mapping indexes 49 and above reset to 0. spriteMapping and mappingFlags hold
                    // 50 per sprite.
                    if (a.params[1] >= 49) {
                        a.params[1] = 0;
                    }
                } else if (variant == 1 && data[12] != -1) {
                    a.params[1] = data[12];
                    if (a.params[1] >= 49) {
                        a.params[1] = 0;
                    }
                }
                if (variant == 0 && data[7] != -1) {
                    a.params[2] = data[7];
                } else if (variant == 1 && data[13] != -1) {
                    a.params[2] = data[13];
                }
                if (variant == 0 && data[8] != -1) {
                    a.params[3] = data[8];
                } else if (variant == 1 && data[14] != -1) {
                    a.params[3] = data[14];
                }
                if (variant == 0 && data[9] != -1) {
                    a.params[4] = data[9];
                } else if (variant == 1 && data[15] != -1) {
                    a.params[4] = data[15];
                }
                if (variant == 0 && data[4] != -1) {
                    a.spriteId = data[4];
                } else if (variant == 1 && data[10] != -1) {
                    a.spriteId = data[10];
                }
                if (variant == 0 && data[5] != -1) {
                    a.params[0] = data[5];
                } else if (variant == 1 && data[11] != -1) {
                    a.params[0] = data[11];
                }
                // Character sprites live at uiSprites 8 and 9, so any lower id falls back to 8
                // with mapping and params[2] zeroed.
                if (a.spriteId < 8) {
                    a.spriteId = 8;
                    a.params[1] = 0;
                    a.params[2] = 0;
                }
                // Clamped so that mask = 1 << params[2] is 1 or 2.
                if (a.params[2] > 1) {
                    a.params[2] = 1;
                }
                a.animation = a.params[0];
                a.params[5] = data[21];
                a.params[6] = data[16];
                a.params[7] = data[17];
                a.params[8] = data[18];
                a.params[15] = data[19];
                a.params[17] = data[20];
                mapping = a.params[1];
                if (a.params[7] > 0) {
                    int candidateId = a.uniqueId;
                    // candidateIds must exist (resetCandidates) and holds 50; extra candidates are
                    // dropped.
                    if (candidateCount < 50) {
                        candidateIds[candidateCount++] = candidateId;
                    }
                }
                a.params[18] = 0;
                a.effectSlot = a.params[3];
                // Example: params[0] of 6 gives 2.
                a.params[12] = a.params[0] % 4;
                a.depthLayer = data[22];
                a.inactive = false;
                mask = 1 << a.params[2];
                break;
            case 5:
                a.params = new int[5];
                a.params[0] = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                a.params[3] = data[7];
                a.params[4] = data[8];
                mapping = -1;
                mask = 1;
                break;
            case 10:
                a.depthLayer = 0;
                controllerActor = a;
                a.params = new int[1];
                a.params[0] = data[4];
                // params[0] is a bitmask over the three layers. Every enabled layer's camera
                // starts at this actor's position. updateScreenPos and the draws read
                // controllerActor, so one type-10 actor must exist before those run.
                for (int layer = 0; layer < 3; layer++) {
                    if ((a.params[0] & 1 << layer) != 0) {
                        Widget.setCameraPos(layer, GameScreen.roundToUnit(a.fixedX),
                                GameScreen.roundToUnit(a.fixedY));
                    }
                }
                mapping = -1;
                mask = 1;
                break;
            case 13:
                a.depthLayer = 0;
                lastTargetId = -1;
                cameraMargins = new int[4];
                // setTarget ignores null, so the player actor (type 15) must already be built for
                // the camera to follow it.
                a.setTarget(GameScreen.bossObject);
                mapping = -1;
                mask = 1;
                break;
            case 15:
                a.params = new int[6];
                a.spriteId = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                a.params[3] = data[7];
                a.effectSlot = a.params[2];
                a.depthLayer = 100;
                a.animation = 0;
                a.inactive = false;
                // variants 0 and 1 replace the data columns completely; other variants keep them.
                if (variant == 0) {
                    a.spriteId = 9;
                    a.params[1] = 2;
                    a.params[2] = 4;
                    a.params[3] = 1;
                    a.effectSlot = 4;
                } else if (variant == 1) {
                    a.spriteId = 8;
                    a.params[1] = 2;
                    a.params[2] = 0;
                    a.params[3] = 0;
                    a.effectSlot = 0;
                }
                if (a.spriteId < 8) {
                    a.spriteId = 8;
                    a.params[1] = 0;
                }
                // Only the first player becomes bossObject. A second clears the first's flags and
                // turns itself into type -1.
                if (GameScreen.bossObject == null) {
                    GameScreen.bossObject = a;
                } else {
                    GameScreen.bossObject.flags = 0;
                    a.type = -1;
                }
                mapping = a.params[1];
                mask = 1;
                break;
            case 16:
                a.spriteId = data[5];
                a.depthLayer = data[8];
                a.inactive = data[4] == 0;
                a.params = new int[8];
                a.params[0] = data[6];
                a.params[1] = data[7];
                a.params[2] = data[9];
                a.params[3] = data[10];
                a.params[4] = data[11];
                a.params[5] = data[12];
                a.params[6] = data[13];
                a.params[7] = data[14];
                mapping = -1;
                mask = 1;
                break;
            case 17:
                a.depthLayer = data[8];
                a.spriteId = data[5];
                a.animation = data[6];
                a.inactive = data[4] == 0;
                a.params = new int[8];
                a.params[0] = data[7];
                a.params[2] = data[10];
                a.params[3] = data[11];
                a.params[1] = data[9];
                a.params[4] = data[12];
                a.params[5] = data[13];
                mapping = -1;
                mask = 1;
                break;
            case 18:
                a.depthLayer = 100;
                a.params = new int[3];
                a.params[0] = 1;
                a.params[1] = -1;
                a.params[2] = 0;
                a.inactive = true;
                mapping = -1;
                mask = 1;
                break;
            case 19:
                a.params = new int[2];
                a.params[1] = data[5];
                a.params[0] = data[4];
                mapping = -1;
                mask = 1;
                break;
            case 20:
                a.params = new int[17];
                a.params[0] = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                a.params[3] = data[7];
                a.params[4] = data[8];
                a.params[5] = data[9];
                a.params[6] = data[10];
                a.params[7] = data[11];
                a.params[8] = data[12];
                a.params[9] = data[13];
                a.params[10] = data[14];
                a.params[11] = data[15];
                a.params[12] = data[16];
                a.params[13] = data[17];
                a.params[14] = data[18];
                a.params[15] = data[19];
                a.params[16] = data[20];
                mapping = -1;
                mask = 1;
                break;
            case 21:
                mapping = -1;
                mask = 1;
                break;
            case 52:
                a.params = new int[10];
                a.params[0] = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                a.params[3] = data[7];
                a.params[4] = data[8];
                a.params[5] = data[9];
                a.params[6] = data[10];
                a.params[7] = data[11];
                a.params[8] = data[12];
                a.params[9] = data[13];
                mapping = -1;
                mask = 1;
                break;
            case 53:
                a.params = new int[6];
                a.params[0] = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                a.params[3] = data[7];
                a.params[5] = data[8];
                mapping = -1;
                mask = 1;
                break;
            case 54:
                a.params = new int[4];
                a.params[0] = data[4];
                // params[1] keeps the index of the 4-vertex polygon (8 shorts) stored for this
                // trigger in tempBuffers.
                a.params[1] = GameScreen.tempBufferCount;
                GameScreen.tempBuffers[GameScreen.tempBufferCount] = new short[8];
                for (int i = 0; i < 8; i++) {
                    GameScreen.tempBuffers[GameScreen.tempBufferCount][i] = (short) data[i + 5];
                }
                GameScreen.tempBufferCount++;
                a.params[2] = data[13];
                a.params[3] = data[14];
                mapping = -1;
                mask = 1;
                break;
            case 55:
                a.params = new int[3];
                a.params[0] = data[4];
                a.params[1] = data[5];
                a.params[2] = data[6];
                mapping = -1;
                mask = 1;
                break;
            default:
                a.type = -1;
                mapping = -1;
                mask = 1;
                break;
        }
        if (a.type != -1) {
            if (a.spriteId >= 0) {
                // Characters mark the mapping tables, which hold 10 sprites; all other types mark
                // sprites, which holds 20. Ids of 20 and above are not marked.
                if (a.type != 15 && a.type != 4) {
                    if (a.spriteId < 20) {
                        spriteLoaded[a.spriteId] = true;
                        spriteFlags[a.spriteId] = mask;
                    }
                } else {
                    mappingUsed[a.spriteId] = true;
                    if (mapping != -1) {
                        new StringBuffer("****************************MARKING SPRITE ").append(a.spriteId)
                                .append(" MMAPPING ").append(mapping);
                        spriteMapping[a.spriteId][mapping] |= mask;
                        mappingFlags[a.spriteId][mapping] = true;
                    }
                }
            }
            // Only characters claim an effect slot, and only slots 0..7.
            if (a.effectSlot >= 0 && a.effectSlot < 8 && (a.type == 15 || a.type == 4)) {
                effectUsed[a.effectSlot] = true;
                weaponFlags[a.effectSlot] = mask;
            }
        }
        insertIntoList(a, listId);
        return a;
    }

    /**
     * Reads screenX and screenY as last computed. Types 16 and 17 use their frame box grown by 16
     * and 8; markers use ±27; others a 120-unit margin. Leaves the box in the shared boundsRect.
     */
    private boolean isOnScreen() {
        if (type != 16 && type != 17) {
            if (type != 18) {
                return screenY + 120 >= 0 && screenY - 120 <= GameScreen.screenHeight
                        && screenX + 120 >= 0 && screenX - 120 <= GameScreen.screenWidth;
            }
            boundsRect[0] = screenX - 27;
            boundsRect[1] = screenY - 27;
            boundsRect[2] = screenX + 27;
            boundsRect[3] = screenY + 27;
        } else {
            int frame;
            if (type == 16) {
                frame = params[0];
            } else {
                int curW = spriteWidget.selectionWidth;
                int curH = spriteWidget.selectionHeight;
                frame = spriteWidget.spriteData.getFrame(curW, curH);
            }
            spriteWidget.spriteData.computeRect(boundsRect, frame, screenX, screenY);
            boundsRect[0] -= 16;
            boundsRect[1] -= 8;
            boundsRect[2] += 16;
            boundsRect[3] += 8;
        }
        return boundsRect[3] >= 0 && boundsRect[1] <= GameScreen.screenHeight
                && boundsRect[2] >= 0 && boundsRect[0] <= GameScreen.screenWidth;
    }

    /**
     * uiSprites survives reallocation because slots 8 and 9 point at sprites owned by GameScreen.
     */
    static void allocateTables() {
        mappingFlags = new boolean[10][50];
        sprites = new Sprite[20];
        spriteLoaded = new boolean[20];
        spriteReady = new boolean[20];
        spriteFlags = new int[20];
        if (uiSprites == null) {
            uiSprites = new Sprite[10];
        }
        mappingUsed = new boolean[10];
        spriteMapping = new int[10][50];
        effectSprites = new Sprite[8];
        effectUsed = new boolean[8];
        effectReady = new boolean[8];
        weaponFlags = new int[8];
        scratchImage = HitResult.create(59, 4);
        // 236 = 59 by 4, one scratchImage strip.
        pixelBuffer = new int[236];
    }

    static void updateActors() {
        int passes = 3;
        // After the updates, markers in list 1 overlapping within 40 units on both axes are pushed
        // 40 apart. This runs at most 3 passes and stops early once nothing moved.
        for (int i = 0; i < 3; i++) {
            updateList(i);
        }
        // Push overlapping type-18 markers apart, a few passes at most
        boolean moved = true;
        while (moved && passes > 0) {
            passes--;
            GameActor a = actorLists[1];
            moved = false;
            for (; a != null; a = a.nextActor) {
                if (a.type == 18) {
                    // b only runs up to a, so each pair is checked once per pass.
                    for (GameActor b = actorLists[1]; b != null && b != a; b = b.nextActor) {
                        if (b.type == 18) {
                            int dx = a.screenX - b.screenX;
                            int dy = a.screenY - b.screenY;
                            if ((dx < 0 ? -dx : dx) < 40 && (dy < 0 ? -dy : dy) < 40) {
                                int anim = a.spriteWidget.selectionWidth;
                                // Markers on the top or bottom edge (anim 10 or 14) spread along
                                // X; all others along Y. In both cases the spread goes towards the
                                // screen centre (x 120, y 160).
                                if (anim != 10 && anim != 14) {
                                    if (a.screenY < 160) {
                                        if (dy > 0) {
                                            a.screenY = b.screenY + 40;
                                            a.spriteWidget.selectionX = a.screenX;
                                            a.spriteWidget.selectionY = a.screenY;
                                            moved = true;
                                        } else {
                                            b.screenY = a.screenY + 40;
                                            b.spriteWidget.selectionX = b.screenX;
                                            b.spriteWidget.selectionY = b.screenY;
                                            moved = true;
                                        }
                                    } else if (dy < 0) {
                                        a.screenY = b.screenY - 40;
                                        a.spriteWidget.selectionX = a.screenX;
                                        a.spriteWidget.selectionY = a.screenY;
                                        moved = true;
                                    } else {
                                        b.screenY = a.screenY - 40;
                                        b.spriteWidget.selectionX = b.screenX;
                                        b.spriteWidget.selectionY = b.screenY;
                                        moved = true;
                                    }
                                } else if (a.screenX < 120) {
                                    if (dx > 0) {
                                        a.screenX = b.screenX + 40;
                                        a.spriteWidget.selectionX = a.screenX;
                                        a.spriteWidget.selectionY = a.screenY;
                                        moved = true;
                                    } else {
                                        b.screenX = a.screenX + 40;
                                        b.spriteWidget.selectionX = b.screenX;
                                        b.spriteWidget.selectionY = b.screenY;
                                        moved = true;
                                    }
                                } else if (dx < 0) {
                                    a.screenX = b.screenX - 40;
                                    a.spriteWidget.selectionX = a.screenX;
                                    a.spriteWidget.selectionY = a.screenY;
                                    moved = true;
                                } else {
                                    b.screenX = a.screenX - 40;
                                    b.spriteWidget.selectionX = b.screenX;
                                    b.spriteWidget.selectionY = b.screenY;
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    static void drawLists() {
        if ((GameScreen.updateFlags & 1) != 0) {
            for (int i = 0; i < 3; i++) {
                drawList(i);
            }
        }
    }

    /**
     * Moves every character out of the current list into list 1 and then back, re-sorting each
     * one. State 22 uses list 2, all others list 0.
     */
    static void swapPlayerLayer() {
        int listId = 0;
        if (GameScreen.currentState == 22) {
            listId = 2;
        }
        GameActor next;
        for (GameActor a = actorLists[listId]; a != null; a = next) {
            // next is taken before the move, because unlink clears nextActor.
            next = a.nextActor;
            if (a.type == 15 || a.type == 4) {
                a.unlink();
                insertIntoList(a, 1);
            }
        }
        GameActor nextInLayer;
        for (GameActor a = actorLists[1]; a != null; a = nextInLayer) {
            nextInLayer = a.nextActor;
            if (a.type == 15 || a.type == 4) {
                a.unlink();
                insertIntoList(a, listId);
                reorderActor(a);
                a.flags |= 0x10;
            }
        }
    }

    static void ensureAllSprites() {
        for (int i = 0; i < 3; i++) {
            for (GameActor a = actorLists[i]; a != null; a = a.nextActor) {
                a.ensureSprites();
            }
        }
    }

    public static void resetCollected() {
        collectedItems = new int[18];
        for (int i = 0; i < 18; i++) {
            collectedItems[i] = -1;
        }
    }

    public static void resetRotation() {
        targetRotation = 90;
        rotation = 90;
        rotationDelta = 0;
        rotationMax = 180;
        rotationMin = 0;
    }

    /**
     * Turns rotation towards targetRotation once the matching menu animation has switched (30 to
     * 31 or 32 to 33). frameDelta 50 gives 2000 >> 10 = 1 step; below 26 the step is 0. The value
     * stops at the target.
     */
    public static void updateRotation() {
        rotationDelta = 0;
        if (rotation < targetRotation) {
            if (GameScreen.menuItems[5].selectionWidth == 30 && GameScreen.menuItems[5].isAnimDone()) {
                GameScreen.menuItems[5].setAnim(31, 1);
            } else if (GameScreen.menuItems[5].selectionWidth == 31
                    && (GameScreen.currentState != 7 || GameScreen.blockTimer <= 0)) {
                int before = rotation;
                if (GameScreen.currentState != 7 || !GameScreen.blockFlag || GameScreen.blockCount <= 0) {
                    rotation += GameScreen.frameDelta * 40 >> 10;
                }
                if (rotation > targetRotation) {
                    rotation = targetRotation;
                }
                rotationDelta = rotation - before;
            }
        } else if (rotation > targetRotation) {
            if (GameScreen.menuItems[4].selectionWidth == 32 && GameScreen.menuItems[4].isAnimDone()) {
                GameScreen.menuItems[4].setAnim(33, 1);
            } else if (GameScreen.menuItems[4].selectionWidth == 33
                    && (GameScreen.currentState != 7 || GameScreen.blockTimer <= 0)) {
                int before = rotation;
                if ((rotation -= GameScreen.frameDelta * 40 >> 10) < targetRotation) {
                    rotation = targetRotation;
                }
                rotationDelta = rotation - before;
            }
        } else {
            if (GameScreen.menuItems[4].isAnimDone()) {
                GameScreen.menuItems[4].setAnim(26, -1);
            }
            if (GameScreen.menuItems[5].isAnimDone()) {
                GameScreen.menuItems[5].setAnim(27, -1);
            }
        }
    }

    public static void resetCandidates() {
        if (candidateIds == null) {
            candidateIds = new int[50];
        }
        for (int i = 0; i < 50; i++) {
            candidateIds[i] = 0;
        }
        candidateCount = 0;
    }

    /**
     * Marks a fifth of the candidates, rounded down: 12 candidates give 2. candidateIds is
     * released afterwards, so resetCandidates must run before another type-4 with params[7] > 0 is
     * built.
     */
    public static void pickCandidates() {
        int picks = candidateCount / 5;
        for (int i = 0; i < picks; i++) {
            GameActor a = findById(candidateIds[GameScreen.randomInRange(0, candidateCount)]);
            if (a != null) {
                if (a.type != 4) {
                    i--;
                } else if (a.params[18] == 1) {
                    i--;
                } else {
                    a.params[18] = 1;
                    a.params[17] = 1;
                }
            }
        }
        candidateIds = null;
        candidateCount = 0;
    }

    static void updateList(int listId) {
        GameActor next;
        for (GameActor a = actorLists[listId]; a != null; a = next) {
            // next is read first because unlink and insertIntoList below clear or replace
            // nextActor.
            next = a.nextActor;
            if (a.spriteWidget != null) {
                // Only the player's animation follows speedPercent; 50 plays it at half rate.
                if (a.type == 15) {
                    a.spriteWidget.scale(GameScreen.frameDelta * speedPercent / 100);
                } else {
                    a.spriteWidget.scale(GameScreen.frameDelta);
                }
            }
            a.prevFixedX = a.fixedX;
            a.prevFixedY = a.fixedY;
            Sprite sprite = null;
            if (a.spriteWidget != null) {
                sprite = a.spriteWidget.spriteData;
            }
            switch (a.type) {
                // Type -1 actors, whether rejected at build time or killed by applyAction, are
                // removed here on their next update.
                case -1:
                    a.unlink();
                    break;
                case 4:
                    a.flags |= 0x10;
                    // The NPC in focus does not move while state 1 is shown.
                    if (GameScreen.currentState == 1 && GameScreen.focusedActorId == a.uniqueId) {
                        break;
                    }
                    // NPC state, kept in params[9] by setState: 0 idle, 1 walking to (params[10],
                    // params[11]), 2 waiting at a path waypoint, 3 held back by the player, 4
                    // stopped while another NPC of its group is held.
                    switch (a.params[9]) {
                        case 0:
                            // params[13] is set to 1 when the player interacts. Once the player is
                            // more than 30 units away (7680 fixed), the base animation comes back
                            // and the flag is cleared.
                            if (a.params[13] == 1 && distance(a.fixedX, a.fixedY,
                                    GameScreen.bossObject.fixedX, GameScreen.bossObject.fixedY) > 7680) {
                                a.spriteWidget.setAnim(a.animation, -1);
                                a.params[13] = 0;
                                if ((a.flags & 1) != 0) {
                                    a.spriteWidget.setDirection(2);
                                } else {
                                    a.spriteWidget.setDirection(0);
                                }
                            }
                            break;
                        case 1: {
                            if (a.isSelected()) {
                                a.setState(4);
                                break;
                            }
                            // Grid walking uses cells 16 units wide and 8 high. Arrival means
                            // reaching the goal's cell, not its exact point.
                            int cellX = GameScreen.roundToUnit(a.fixedX) / 16;
                            int cellY = GameScreen.roundToUnit(a.fixedY) / 8;
                            int bossCellX = GameScreen.roundToUnit(GameScreen.bossObject.fixedX) / 16;
                            int bossCellY = GameScreen.roundToUnit(GameScreen.bossObject.fixedY) / 8;
                            int goalCellX = a.params[10] / 16;
                            int goalCellY = a.params[11] / 8;
                            // State 22 walks in a straight line at 75 units per 1024 frameDelta.
                            // dist is non-zero whenever dx or dy is, so the divisions below only
                            // run when it is.
                            if (GameScreen.currentState == 22) {
                                int curX = GameScreen.roundToUnit(a.fixedX);
                                int curY = GameScreen.roundToUnit(a.fixedY);
                                int goalX = a.params[10];
                                int goalY = a.params[11];
                                int dx = goalX - curX;
                                int dy = goalY - curY;
                                int signX = dx < 0 ? -1 : 1;
                                int signY = dy < 0 ? -1 : 1;
                                int dist = GameScreen.sqrt(dx * dx + dy * dy);
                                if (dx != 0) {
                                    a.flags |= 0x10;
                                    if (dx < 0) {
                                        a.flags |= 1;
                                    } else {
                                        a.flags &= ~1;
                                    }
                                    a.fixedX = (GameScreen.roundToUnit((dx << 8) / dist * 75)
                                            * GameScreen.frameDelta >> 10 << 8) + a.fixedX;
                                    // If the remaining distance changes sign, the step overshot,
                                    // and the axis snaps to the goal. The NPC idles only when both
                                    // axes land exactly on it.
                                    if ((goalX - GameScreen.roundToUnit(a.fixedX) < 0 ? -1 : 1) != signX) {
                                        a.fixedX = goalX << 8;
                                    }
                                }
                                if (dy != 0) {
                                    a.flags |= 0x10;
                                    if (dy < 0) {
                                        a.flags |= 2;
                                    } else {
                                        a.flags &= ~2;
                                    }
                                    a.fixedY = (GameScreen.roundToUnit((dy << 8) / dist * 75)
                                            * GameScreen.frameDelta >> 10 << 8) + a.fixedY;
                                    if ((goalY - GameScreen.roundToUnit(a.fixedY) < 0 ? -1 : 1) != signY) {
                                        a.fixedY = goalY << 8;
                                    }
                                }
                                int newX = GameScreen.roundToUnit(a.fixedX);
                                int newY = GameScreen.roundToUnit(a.fixedY);
                                if ((a.flags & 2) != 0) {
                                    a.spriteWidget.setAnim(2, -1);
                                } else {
                                    a.spriteWidget.setAnim(3, -1);
                                }
                                if ((a.flags & 1) != 0) {
                                    a.spriteWidget.setDirection(2);
                                } else {
                                    a.spriteWidget.setDirection(0);
                                }
                                if (newX == goalX && newY == goalY) {
                                    a.setState(0);
                                }
                                break;
                            }
                            // At the goal cell, an NPC with a path actor in params[15] that is
                            // present in list 0 goes on to wait at the waypoint. Otherwise it
                            // idles.
                            if (cellX == goalCellX && cellY == goalCellY) {
                                if (a.params[15] > 0) {
                                    if (findActor(a.params[15], 0) == null) {
                                        a.setState(0);
                                    } else {
                                        a.setState(2);
                                    }
                                    break;
                                }
                                a.setState(0);
                                break;
                            }
                            // Whole units per frame; frameDelta 50 gives 3750 >> 10 = 3. X is
                            // walked until the column matches, then Y.
                            int step = GameScreen.frameDelta * 75 >> 10;
                            a.flags |= 0x10;
                            if (cellX != goalCellX) {
                                if (goalCellX < cellX) {
                                    // The player less than two rows off and one or two columns
                                    // ahead in the walking direction holds the NPC.
                                    if ((bossCellY - cellY < 0 ? -(bossCellY - cellY) : bossCellY - cellY) < 2
                                            && bossCellX < cellX && cellX - bossCellX <= 2) {
                                        // setState(3) publishes params[15] as selectedId. Every
                                        // other NPC with the same params[15] then sees
                                        // isSelected() and drops into state 4 until state 3 clears
                                        // it.
                                        a.setState(3);
                                        break;
                                    }
                                    a.fixedX -= step << 8;
                                    a.flags |= 1;
                                } else {
                                    if ((bossCellY - cellY < 0 ? -(bossCellY - cellY) : bossCellY - cellY) < 2
                                            && bossCellX > cellX && bossCellX - cellX <= 2) {
                                        a.setState(3);
                                        break;
                                    }
                                    a.fixedX += step << 8;
                                    a.flags &= ~1;
                                }
                            } else if (goalCellY < cellY) {
                                if ((bossCellX - cellX < 0 ? -(bossCellX - cellX) : bossCellX - cellX) < 2
                                        && bossCellY < cellY && cellY - bossCellY <= 2) {
                                    a.setState(3);
                                    break;
                                }
                                a.fixedY -= step << 8;
                                a.flags |= 2;
                            } else {
                                if ((bossCellX - cellX < 0 ? -(bossCellX - cellX) : bossCellX - cellX) < 2
                                        && bossCellY > cellY && bossCellY - cellY <= 2) {
                                    a.setState(3);
                                    break;
                                }
                                a.fixedY += step << 8;
                                a.flags &= ~2;
                            }
                            if ((a.flags & 2) != 0) {
                                a.spriteWidget.setAnim(2, -1);
                            } else {
                                a.spriteWidget.setAnim(3, -1);
                            }
                            if ((a.flags & 1) != 0) {
                                a.spriteWidget.setDirection(2);
                                break;
                            }
                            a.spriteWidget.setDirection(0);
                            break;
                        }
                        case 2:
                            // params[16] is the waypoint wait timer. It counts down by frameDelta.
                            if (a.params[16] <= 0) {
                                a.params[16] = 0;
                                GameActor path = findActor(a.params[15], 0);
                                a.params[14]++;
                                // The path actor stores 4 waypoints of 4 ints each: x, y,
                                // animation, wait. A negative x ends the path early. Past the end,
                                // a non-zero path.params[16] wraps to waypoint 0; otherwise the
                                // NPC idles.
                                if (path == null || a.params[14] >= 4 || path.params[a.params[14] * 4 + 0] < 0) {
                                    if (path == null || path.params[16] == 0) {
                                        a.setState(0);
                                        break;
                                    }
                                    a.params[14] = 0;
                                }
                                a.params[10] = path.params[a.params[14] * 4 + 0];
                                a.params[11] = path.params[a.params[14] * 4 + 1];
                                a.setState(1);
                            }
                            a.params[16] -= GameScreen.frameDelta;
                            break;
                        case 3: {
                            int cellX = GameScreen.roundToUnit(a.fixedX) / 16;
                            int cellY = GameScreen.roundToUnit(a.fixedY) / 8;
                            int bossCellX = GameScreen.roundToUnit(GameScreen.bossObject.fixedX) / 16;
                            int bossCellY = GameScreen.roundToUnit(GameScreen.bossObject.fixedY) / 8;
                            int goalCellX = a.params[10] / 16;
                            int goalCellY = a.params[11] / 8;
                            // Stay put while the player still blocks the way
                            boolean playerNear;
                            if (cellX != goalCellX) {
                                if (goalCellX < cellX) {
                                    playerNear = (bossCellY - cellY < 0 ? -(bossCellY - cellY) : bossCellY - cellY) < 2
                                            && bossCellX < cellX && cellX - bossCellX <= 2;
                                } else {
                                    playerNear = (bossCellY - cellY < 0 ? -(bossCellY - cellY) : bossCellY - cellY) < 2
                                            && bossCellX > cellX && bossCellX - cellX <= 2;
                                }
                            } else if (goalCellY < cellY) {
                                playerNear = (bossCellX - cellX < 0 ? -(bossCellX - cellX) : bossCellX - cellX) < 2
                                        && bossCellY < cellY && cellY - bossCellY <= 2;
                            } else {
                                playerNear = (bossCellX - cellX < 0 ? -(bossCellX - cellX) : bossCellX - cellX) < 2
                                        && bossCellY > cellY && bossCellY - cellY <= 2;
                            }
                            // The NPC waits until the player leaves the blocking cells, then walks
                            // on and clears selectedId, releasing the group.
                            if (playerNear) {
                                break;
                            }
                            a.setState(1);
                            selectedId = -1;
                            break;
                        }
                        case 4:
                            if (!a.isSelected()) {
                                a.setState(1);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 13:
                    reorderActor(a);
                    break;
                case 15:
                    a.flags |= 0x10;
                    // Cooldown counts down by frameDelta and stops at 0.
                    interactCooldown = (interactCooldown -= GameScreen.frameDelta) > 0 ? interactCooldown : 0;
                    if (GameScreen.currentState == 0 && (GameScreen.scriptCount == 0 || GameScreen.autoWalk)
                            && GameScreen.cueValue == 0 && (GameScreen.updateFlags & 1) != 0) {
                        // updateTrigger sets this flag when it starts a script. The player then
                        // skips one whole update, and the continue also skips the movement check
                        // at the bottom.
                        if (GameScreen.pendingAction) {
                            GameScreen.pendingAction = false;
                            continue;
                        }
                        if (GameScreen.currentState == 0 && GameScreen.messageCount() <= 0) {
                            if ((GameScreen.isNegativeFlag(5) || GameScreen.isNegativeFlag(11))
                                    && GameScreen.currentState == 0 && GameScreen.messageCount() <= 0) {
                                // Items (16, 17) in list 0 are checked first, in list order. NPCs
                                // are only checked when no item fired. At most one script starts
                                // per frame.
                                GameActor other = actorLists[0];
                                while (true) {
                                    if (other == null) {
                                        GameActor npc = actorLists[0];
                                        while (npc != null) {
                                            // An NPC needs a talk script (params[6]) or an
                                            // alternative (params[5]) and must be within 30 units.
                                            // params[6] wins when both are set.
                                            if (!npc.inactive && npc.type == 4
                                                    && (npc.params[6] > 0 || npc.params[5] > 0)
                                                    && distance(a.fixedX, a.fixedY, npc.fixedX, npc.fixedY) <= 7680) {
                                                if (npc.params[6] > 0) {
                                                    npc.params[13] = 1;
                                                    updateFacing(a, npc);
                                                    if (npc.effectSlot >= 0 && npc.effectSlot < 8) {
                                                        GameScreen.revealedMask |= 1 << npc.effectSlot;
                                                    }
                                                    lastInteractedId = npc.uniqueId;
                                                    int script = npc.params[6];
                                                    // NPCs marked by pickCandidates (params[18] == 1)
                                                    // run params[7] instead of params[6].
                                                    if (npc.params[18] == 1) {
                                                        script = npc.params[7];
                                                    }
                                                    GameScreen.runScriptOp(116, script, -1, -1, -1);
                                                    break;
                                                }
                                                if (npc.params[5] > 0) {
                                                    npc.params[13] = 1;
                                                    updateFacing(a, npc);
                                                    if (npc.effectSlot >= 0 && npc.effectSlot < 8) {
                                                        GameScreen.revealedMask |= 1 << npc.effectSlot;
                                                    }
                                                    GameScreen.runScriptOp(103, npc.params[5], npc.uniqueId, -1, -1);
                                                    break;
                                                }
                                                npc = npc.nextActor;
                                            } else {
                                                npc = npc.nextActor;
                                            }
                                        }
                                        break;
                                    }
                                    if (other.type == 16) {
                                        int frame = other.params[0];
                                        int[] boxes = sprites[other.spriteId].getCollisionBoxes(frame);
                                        // hasAnchor holds when there is collision data with a
                                        // non-zero count and the first group's fourth entry is 0.
                                        // Reach is then measured from that group's offset instead
                                        // of the actor's origin, so the plain 30-unit check above
                                        // is waived.
                                        boolean hasAnchor = boxes != null && boxes[0] != 0 && boxes[4] == 0;
                                        if (other.inactive || other.params[2] <= 0 && other.params[3] <= 0
                                                || other.params[7] != 1
                                                || distance(a.fixedX, a.fixedY, other.fixedX, other.fixedY) > 7680
                                                && !hasAnchor) {
                                            other = other.nextActor;
                                            continue;
                                        }
                                        if (hasAnchor) {
                                            int anchorX = (boxes[1] << 8) + other.fixedX;
                                            int anchorY = (boxes[2] << 8) + other.fixedY;
                                            if (distance(a.fixedX, a.fixedY, anchorX, anchorY) > 7680) {
                                                other = other.nextActor;
                                                continue;
                                            }
                                        }
                                        // Clearing the armed flag makes an item fire only once.
                                        // Type 17 keeps that flag in params[5].
                                        other.params[7] = 0;
                                        if (other.params[5] != -1) {
                                            other.inactive = true;
                                            other.unlink();
                                            // params[5] indexes collectedItems, which holds 18
                                            // entries and is created by resetCollected.
                                            collectedItems[other.params[5]] = 1;
                                            GameScreen.lastItemId = other.params[5];
                                            GameScreen.hideObject(other.uniqueId, 0);
                                            for (int layer = 0; layer < 3; layer++) {
                                                if ((controllerActor.params[0] & 1 << layer) != 0) {
                                                    Widget.refreshLayer(layer);
                                                }
                                            }
                                            GameScreen.playEffect(15);
                                            GameScreen.itemCollected = true;
                                        }
                                    } else {
                                        if (other.type != 17) {
                                            other = other.nextActor;
                                            continue;
                                        }
                                        int anim = other.spriteWidget.selectionWidth;
                                        int frame = sprites[other.spriteId].getFrame(anim, 0);
                                        int[] boxes = sprites[other.spriteId].getCollisionBoxes(frame);
                                        boolean hasAnchor = boxes != null && boxes[0] != 0 && boxes[4] == 0;
                                        if (other.inactive || other.params[2] <= 0 && other.params[3] <= 0
                                                || other.params[5] != 1
                                                || distance(a.fixedX, a.fixedY, other.fixedX, other.fixedY) > 7680
                                                && !hasAnchor) {
                                            other = other.nextActor;
                                            continue;
                                        }
                                        if (hasAnchor) {
                                            int anchorX = (boxes[1] << 8) + other.fixedX;
                                            int anchorY = (boxes[2] << 8) + other.fixedY;
                                            if (distance(a.fixedX, a.fixedY, anchorX, anchorY) > 7680) {
                                                other = other.nextActor;
                                                continue;
                                            }
                                        }
                                        other.params[5] = 0;
                                    }
                                    if (other.params[2] > 0) {
                                        GameScreen.runScriptOp(116, other.params[2], -1, -1, -1);
                                        break;
                                    }
                                    if (other.params[3] > 0) {
                                        GameScreen.runScriptOp(125, -1, other.params[3], -1, -1);
                                        break;
                                    }
                                    other = other.nextActor;
                                }
                            }
                            int dirY = 0;
                            // frameDelta is capped at 100, so speed tops out at 2304 fixed (9
                            // units). frameDelta 40 gives 40 * 23040 / 1000 = 921, about 3.6
                            // units.
                            int speed = (GameScreen.frameDelta < 100 ? GameScreen.frameDelta : 100) * 23040 / 1000;
                            int dirX;
                            int stepY;
                            // A scripted destination of (0,0) means none, and keys drive the
                            // player. Codes 7, 9, 13 and 15 count for both axes, so each gives a
                            // diagonal.
                            if (a.params[4] == 0 && a.params[5] == 0) {
                                if (!GameScreen.isKeyHeld(10) && !GameScreen.isKeyHeld(3)
                                        && !GameScreen.isKeyHeld(7) && !GameScreen.isKeyHeld(13)) {
                                    if (!GameScreen.isKeyHeld(12) && !GameScreen.isKeyHeld(4)
                                            && !GameScreen.isKeyHeld(9) && !GameScreen.isKeyHeld(15)) {
                                        dirX = 0;
                                    } else {
                                        dirX = 1;
                                    }
                                } else {
                                    dirX = -1;
                                }
                                if (!GameScreen.isKeyHeld(8) && !GameScreen.isKeyHeld(1)
                                        && !GameScreen.isKeyHeld(7) && !GameScreen.isKeyHeld(9)) {
                                    if (GameScreen.isKeyHeld(14) || GameScreen.isKeyHeld(2)
                                            || GameScreen.isKeyHeld(13) || GameScreen.isKeyHeld(15)) {
                                        dirY = 1;
                                    }
                                } else {
                                    dirY = -1;
                                }
                                // A diagonal halves only the vertical step; X still moves at full
                                // speed.
                                if (dirX != 0 && dirY != 0) {
                                    stepY = speed >> 1;
                                } else {
                                    stepY = speed;
                                }
                            } else {
                                // Walk towards the scripted destination
                                int dx = (a.params[4] << 8) - a.fixedX;
                                int dy = (a.params[5] << 8) - a.fixedY;
                                dirX = dx < 0 ? -1 : 1;
                                dirY = dy < 0 ? -1 : 1;
                                int stepX;
                                if ((dx < 0 ? -dx : dx) < speed) {
                                    stepX = dx < 0 ? -dx : dx;
                                } else {
                                    stepX = speed;
                                }
                                if ((dy < 0 ? -dy : dy) < speed) {
                                    if (dy < 0) {
                                        stepY = -dy;
                                    } else {
                                        stepY = dy;
                                    }
                                } else {
                                    stepY = speed;
                                }
                                if (dx < 0) {
                                    dx = -dx;
                                }
                                // Arrival: both remaining distances fit within one step. The
                                // destination is then cleared and autoWalk switched off.
                                if (stepX == dx) {
                                    if (dy < 0) {
                                        dy = -dy;
                                    }
                                    if (stepY == dy) {
                                        a.params[4] = 0;
                                        a.params[5] = 0;
                                        GameScreen.autoWalk = false;
                                    }
                                }
                                // The X step is limited to the remaining distance, so the scripted
                                // walk never overshoots on X.
                                speed = stepX;
                            }
                            if (dirX < 0) {
                                a.flags |= 1;
                            } else if (dirX > 0) {
                                a.flags &= ~1;
                            }
                            if (dirY < 0) {
                                a.flags |= 2;
                            } else if (dirY > 0 || dirX != 0) {
                                a.flags &= ~2;
                            }
                            int newX = a.fixedX + dirX * speed;
                            int newY = a.fixedY + stepY * dirY;
                            // The proposed position is checked against every wall polygon and
                            // every active type-4 actor. The walls decide between a plain move and
                            // a slide.
                            int wall = findPolygon(newX, newY, GameScreen.wallPolygons, GameScreen.wallPolygonCount);
                            GameActor blocker = actorLists[0];
                            while (blocker != null) {
                                // An active NPC within 10 units (2560 fixed) of the new position
                                // blocks the step. Unlike a wall, it gives no slide; the player
                                // just stays put.
                                if (!blocker.inactive && blocker.type == 4
                                        && distance(newX, newY, blocker.fixedX, blocker.fixedY) <= 2560) {
                                    break;
                                }
                                blocker = blocker.nextActor;
                            }
                            if (dirX != 0 || dirY != 0) {
                                if (wall == -1 && blocker == null) {
                                    a.fixedX = newX;
                                    a.fixedY = newY;
                                } else if (wall != -1) {
                                    // Slide along the blocking wall edge
                                    short[][] walls = GameScreen.wallPolygons;
                                    int targetX = GameScreen.roundToUnit(a.fixedX + dirX * speed);
                                    int targetY = GameScreen.roundToUnit(a.fixedY + dirY * speed);
                                    int curX = GameScreen.roundToUnit(a.fixedX);
                                    int curY = GameScreen.roundToUnit(a.fixedY);
                                    int vertCount = walls[wall].length >> 1 << 1;
                                    short edgeY1 = 0;
                                    short edgeY0 = 0;
                                    short edgeX0 = 0;
                                    short edgeX1 = 0;
                                    // Finds the first edge the current position lies outside of.
                                    // It is used as the slide line. If no edge breaks the loop,
                                    // the last edge read is used.
                                    for (int j = 0; j < vertCount; j += 2) {
                                        edgeX0 = walls[wall][j];
                                        edgeY0 = walls[wall][j + 1];
                                        edgeX1 = walls[wall][(j + 2) % vertCount];
                                        edgeY1 = walls[wall][(j + 3) % vertCount];
                                        if ((edgeX1 - edgeX0) * (curY - edgeY1) - (edgeY1 - edgeY0) * (curX - edgeX1) <= 0) {
                                            break;
                                        }
                                    }
                                    int moveX = targetX - curX;
                                    int moveY = targetY - curY;
                                    int edgeDX = edgeX1 - edgeX0;
                                    int edgeDY = edgeY1 - edgeY0;
                                    int edgeAngle = GameScreen.angle(edgeDX, edgeDY);
                                    int moveAngle = GameScreen.angle(moveX, moveY);
                                    int angleDiff;
                                    if (moveAngle - edgeAngle < 0) {
                                        angleDiff = -(moveAngle - edgeAngle);
                                    } else {
                                        angleDiff = moveAngle - edgeAngle;
                                    }
                                    // Folds the move/edge angle difference into the range
                                    // 0..angleHalf. angleFull minus a difference above half gives
                                    // the shorter way round.
                                    if (angleDiff > GameScreen.angleHalf) {
                                        angleDiff = GameScreen.angleFull - angleDiff;
                                    }
                                    // Slide vector of length speed along the edge direction. The
                                    // cosine values are divided by 256.
                                    int slideX = GameScreen.cosine(edgeAngle) * speed / 256;
                                    int slideY = speed * GameScreen.cosine(GameScreen.angleQuarter - edgeAngle) / 256;
                                    // A move pointing more than a quarter turn away from the edge
                                    // direction slides the other way along it.
                                    if (angleDiff > GameScreen.angleQuarter) {
                                        slideX = -slideX;
                                        slideY = -slideY;
                                    }
                                    int offRight = angleDiff - GameScreen.angleQuarter < 0
                                            ? -(angleDiff - GameScreen.angleQuarter) : angleDiff - GameScreen.angleQuarter;
                                    int angleBase = GameScreen.angleBase;
                                    // Within 2 angle units of perpendicular, the slide is zeroed,
                                    // so pushing straight into a wall does not drift sideways.
                                    if (offRight < 2) {
                                        slideX = 0;
                                        slideY = 0;
                                    }
                                    int slideWall = findPolygon(a.fixedX + slideX, a.fixedY + slideY,
                                            GameScreen.wallPolygons, GameScreen.wallPolygonCount);
                                    boolean overlapping = false;
                                    // If the slide target also lies in a polygon after slideWall,
                                    // the slide is dropped entirely, so corners where walls meet
                                    // hold the player still.
                                    if (slideWall != -1) {
                                        for (int k = 0; k < GameScreen.wallPolygonCount; k++) {
                                            if (k != wall && findPolygonFrom(a.fixedX + slideX, a.fixedY + slideY,
                                                    GameScreen.wallPolygons, slideWall + 1,
                                                    GameScreen.wallPolygonCount) != -1) {
                                                overlapping = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!overlapping) {
                                        if (slideWall == -1) {
                                            a.fixedX += slideX;
                                            a.fixedY += slideY;
                                        } else if (slideWall == wall) {
                                            short lineStartY;
                                            short lineStartX;
                                            short lineEndY;
                                            short lineEndX;
                                            // Orients the edge along its main axis, left to right
                                            // or top to bottom, so the side test below gives the
                                            // same sign whatever the polygon's winding.
                                            if ((edgeDX < 0 ? -edgeDX : edgeDX) > (edgeDY < 0 ? -edgeDY : edgeDY)
                                                    && edgeX1 < edgeX0
                                                    || (edgeDY < 0 ? -edgeDY : edgeDY) > (edgeDX < 0 ? -edgeDX : edgeDX)
                                                    && edgeY1 < edgeY0) {
                                                lineStartY = edgeY1;
                                                lineStartX = edgeX1;
                                                lineEndY = edgeY0;
                                                lineEndX = edgeX0;
                                            } else {
                                                lineStartY = edgeY0;
                                                lineStartX = edgeX0;
                                                lineEndY = edgeY1;
                                                lineEndX = edgeX1;
                                            }
                                            if ((edgeDX < 0 ? -edgeDX : edgeDX) > (edgeDY < 0 ? -edgeDY : edgeDY)) {
                                                if ((lineEndX - lineStartX) * (GameScreen.roundToUnit(a.fixedY + slideY) - lineEndY)
                                                        - (lineEndY - lineStartY) * (GameScreen.roundToUnit(a.fixedX + slideX) - lineEndX) <= 0) {
                                                    slideY += 512;
                                                } else {
                                                    slideY -= 512;
                                                }
                                            } else if ((lineEndX - lineStartX) * (GameScreen.roundToUnit(a.fixedY + slideY) - lineEndY)
                                                    - (lineEndY - lineStartY) * (GameScreen.roundToUnit(a.fixedX + slideX) - lineEndX) <= 0) {
                                                slideX -= 512;
                                            } else {
                                                slideX += 512;
                                            }
                                            if (findPolygon(a.fixedX + slideX, a.fixedY + slideY, GameScreen.wallPolygons,
                                                    GameScreen.wallPolygonCount) == -1 && slideX != 0 && slideY != 0) {
                                                a.fixedX += slideX;
                                                a.fixedY += slideY;
                                            }
                                        }
                                    }
                                    if (slideX < 0) {
                                        a.flags |= 1;
                                    } else if (slideX > 0) {
                                        a.flags &= ~1;
                                    }
                                }
                            }
                            int anim = 0;
                            if (dirX != 0 || dirY != 0) {
                                anim = 2;
                            }
                            // Animations 0/1 are standing and 2/3 walking. Facing up (flag 2)
                            // takes the even one.
                            if ((a.flags & 2) != 0) {
                                a.spriteWidget.setAnim(anim, -1);
                            } else {
                                anim++;
                                a.spriteWidget.setAnim(anim, -1);
                            }
                            if ((a.flags & 1) != 0) {
                                a.spriteWidget.setDirection(2);
                            } else {
                                a.spriteWidget.setDirection(0);
                            }
                        }
                        break;
                    }
                    // The player always skips the position check below; flag 0x10 was already set
                    // at the top of this case.
                    continue;
                case 16:
                    // A prop whose current frame has no modules is removed from its list.
                    if (sprite.frameModuleCount(a.params[0]) == 0) {
                        a.unlink();
                        continue;
                    }
                    break;
                case 17:
                    // This sprite drives specialActors[5], which the type-18 branch also checks.
                    // Its params[0] = 1 keeps that marker inactive; otherwise it takes this
                    // actor's position.
                    if (a.spriteId == 16 && a.animation == 0 && GameScreen.specialActors != null) {
                        if (a.inactive) {
                            GameScreen.specialActors[5].params[0] = 1;
                        } else {
                            GameScreen.specialActors[5].fixedX = a.fixedX;
                            GameScreen.specialActors[5].fixedY = a.fixedY;
                            GameScreen.specialActors[5].params[0] = 0;
                            GameScreen.specialActors[5].params[1] = -1;
                            GameScreen.specialActors[5].params[2] = 1;
                        }
                    }
                    if (sprite.frameModuleCount(sprite.getFrame(a.spriteWidget.selectionWidth, 0)) == 0) {
                        a.unlink();
                        continue;
                    }
                    break;
                case 18:
                    // Markers are active only in state 0, game mode 2, with no cue and no
                    // cooldown. A hotspot must be selected, or this marker is specialActors[5].
                    // params[0] == 1 keeps it off.
                    if (GameScreen.currentState == 0 && GameScreen.gameMode == 2 && GameScreen.cueValue == 0
                            && GameScreen.actionCooldown == 0
                            && (GameScreen.selectedHotspot >= 0 || a == GameScreen.specialActors[5])
                            && a.params[0] != 1) {
                        if (a.params[0] == 0) {
                            a.inactive = false;
                        }
                    } else {
                        a.inactive = true;
                    }
                    if (!a.inactive) {
                        a.updateScreenPos();
                        // params[1] records the marker's list: 0 while on screen, 1 while pinned
                        // to the edge. The relink happens only on a change.
                        if (a.isOnScreen()) {
                            if (a.params[1] != 0) {
                                a.unlink();
                                insertIntoList(a, 0);
                                a.params[1] = 0;
                            }
                            a.spriteWidget.setAnim(9, -1);
                        } else if (GameScreen.bossObject != null) {
                            // Off-screen: show an edge arrow pointing towards the target
                            if (a.screenX > 10 && a.screenX < 230) {
                                if (a.screenY < GameScreen.bossObject.screenY) {
                                    a.spriteWidget.setAnim(10, -1);
                                } else {
                                    a.spriteWidget.setAnim(14, -1);
                                }
                            } else if (a.screenY > 40 && a.screenY < 280) {
                                if (a.screenX > GameScreen.bossObject.screenX) {
                                    a.spriteWidget.setAnim(12, -1);
                                } else {
                                    a.spriteWidget.setAnim(16, -1);
                                }
                            } else if (a.screenX > GameScreen.bossObject.screenX) {
                                if (a.screenY < GameScreen.bossObject.screenY) {
                                    a.spriteWidget.setAnim(11, -1);
                                } else {
                                    a.spriteWidget.setAnim(13, -1);
                                }
                            } else if (a.screenY < GameScreen.bossObject.screenY) {
                                a.spriteWidget.setAnim(17, -1);
                            } else {
                                a.spriteWidget.setAnim(15, -1);
                            }
                            // Edge arrows are pinned inside x 10..230 and y 40..280.
                            if (a.screenX < 10) {
                                a.screenX = 10;
                            } else if (a.screenX > 230) {
                                a.screenX = 230;
                            }
                            if (a.screenY < 40) {
                                a.screenY = 40;
                            } else if (a.screenY > 280) {
                                a.screenY = 280;
                            }
                            if (a.params[1] != 1) {
                                a.unlink();
                                insertIntoList(a, 1);
                                a.params[1] = 1;
                            }
                        }
                        a.spriteWidget.selectionX = a.screenX;
                        a.spriteWidget.selectionY = a.screenY;
                        break;
                    }
                    // An inactive marker skips the position check.
                    continue;
                default:
                    break;
            }
            // Flag 0x10 marks an actor whose position changed this frame.
            if (a.prevFixedX != a.fixedX || a.prevFixedY != a.fixedY) {
                a.flags |= 0x10;
            }
        }
    }

    /**
     * Sprite sets 8 and up reload the images their mappings used, plus 2, 7, 10 and 13 in every
     * case.
     */
    static void reloadSprites(int idx) {
        if (idx >= 8) {
            GameScreen.closeData();
            GameScreen.openResource(GameScreen.pathNames[idx]);

            for (int i = 0; i < GameScreen.pathCounts[idx]; ++i) {
                if (mappingFlags[idx][i] || i == 2 || i == 7 || i == 10 || i == 13) {
                    uiSprites[idx].setImageAt(i, GameScreen.imageName(i));
                }
            }
        }
    }

    /**
     * -2 stands for the player; other IDs are searched in lists 0, 1 and 2, in that order.
     */
    static GameActor findById(int id) {
        GameActor result;
        if (id != -2) {
            for (int i = 0; i < 3; ++i) {
                result = findActor(id, i);
                if (result != null) {
                    return result;
                }
            }

            result = null;
        } else {
            result = GameScreen.bossObject;
        }

        return result;
    }

    static GameActor findByParam(int value) {
        GameActor curr = actorLists[0];

        while (curr != null) {
            if (curr.type == 4 && curr.params[3] == value) {
                return curr;
            }
            curr = curr.nextActor;
        }
        return null;
    }

    /**
     * Swaps a walking animation (2 or 3) for the matching standing one (0 or 1) and keeps the
     * facing.
     */
    static void flipSprite(GameActor a) {
        if (a.spriteWidget.selectionWidth == 2 || a.spriteWidget.selectionWidth == 3) {
            if (a.spriteWidget.selectionWidth == 2) {
                a.spriteWidget.setAnim(0, -1);
            } else {
                a.spriteWidget.setAnim(1, -1);
            }

            if ((a.flags & 1) != 0) {
                a.spriteWidget.setDirection(2);
            } else {
                a.spriteWidget.setDirection(0);
            }
        }
    }

    /**
     * Clamps clip to the 240 by 320 screen in place and appends it to clipRects. Rectangles fully
     * off screen are dropped. clipRects holds 50 entries and clipCount is not bounded here, so a
     * list can register at most 50.
     */
    private static void addClipRect(int[] clip) {
        if (clip[0] <= 240 && clip[2] >= 0 && clip[1] <= 320 && clip[3] >= 0) {
            if (clip[0] < 0) {
                clip[0] = 0;
            }

            if (clip[2] > 240) {
                clip[2] = 240;
            }

            if (clip[1] < 0) {
                clip[1] = 0;
            }

            if (clip[3] > 320) {
                clip[3] = 320;
            }

            for (int i = 0; i < 4; ++i) {
                clipRects[clipCount][i] = clip[i];
            }
            clipCount++;
        }
    }

    /**
     * Ordering key: depth layer, then Y, then X, each in whole units. Example: layer 1, y 100, x
     * 50 gives 1048576 + 102400 + 50 = 1151026. The order only holds while x and y stay below
     * 1024; larger values spill into the next field.
     */
    private int computeSortKey() {
        return (this.depthLayer << 20) +
                (GameScreen.roundToUnit(fixedY) << 10) +
                GameScreen.roundToUnit(fixedX);
    }

    /**
     * params[15] of -1 means no group, and then the NPC is never selected.
     */
    private boolean isSelected() {
        return params[15] != -1 && selectedId == params[15];
    }

    static void releaseSprites() {
        sprites = null;
        spriteLoaded = null;
        spriteReady = null;
        spriteFlags = null;
        mappingUsed = null;
        spriteMapping = null;
        mappingFlags = null;
        effectSprites = null;
        effectUsed = null;
        effectReady = null;
        weaponFlags = null;
    }

    /**
     * Frees sprites that are still loaded but were not marked by this level's actors.
     */
    static void unloadUnusedSprites() {
        for (int i = 0; i < 20; ++i) {
            if (!spriteLoaded[i] && spriteReady[i]) {
                sprites[i] = null;
                spriteReady[i] = false;
            }
        }
    }

    static void clearEffects() {
        if (effectSprites != null) {
            for (int i = 0; i < 8; ++i) {
                effectSprites[i] = null;
                effectReady[i] = false;
            }
        }
    }

    /**
     * Types 52, 13, 53, 54, 55, 5, 3, 20, 1 and -1 draw nothing here. Flag 64 makes types 10 and
     * 16 draw into layers, not the screen.
     */
    private void draw() {
        if (type != 52 && type != 13 && type != 53
                && type != 54 && type != 55
                && type != 5 && type != 3
                && type != 20 && type != 1 && type != -1) {
            // Markers keep the edge-clamped screen position set in updateList, so it is not
            // recomputed here.
            if (type != 18) {
                updateScreenPos();
            }

            // Types 10 and 18 are drawn even when off screen; all others need isOnScreen.
            if (!inactive && (type == 10 || type == 18 || isOnScreen())) {
                Sprite sprite1 = null;
                if (spriteWidget != null) {
                    sprite1 = spriteWidget.spriteData;
                }

                switch (type) {
                    case 4:
                        if (spriteWidget != null) {
                            sprite1.animSpeed = params[1];
                            sprite1.setFrame(params[2]);
                            if (GameScreen.currentState == 1 && GameScreen.gridY == 1) {
                                sprite1.setFrame(params[2] + 2);
                            }

                            drawHighlight();
                            spriteWidget.selectionX = screenX;
                            spriteWidget.selectionY = screenY;
                            spriteWidget.updateSprite();
                            sprite1.computeBounds(boundsRect, spriteWidget.selectionWidth,
                                    spriteWidget.selectionHeight, screenX, screenY);
                            // A 5-unit margin around the character becomes a dirty rectangle.
                            // Props later in the list redraw inside it.
                            boundsRect[0] -= 5;
                            boundsRect[1] -= 5;
                            boundsRect[2] += 5;
                            boundsRect[3] += 5;
                            addClipRect(boundsRect);
                        }
                        break;
                    case 10:
                        for (int slot = 0; slot < 3; ++slot) {
                            if ((params[0] & 1 << slot) != 0) {
                                if ((flags & 64) != 0) {
                                    Widget.drawLayer(null, 0, 0, slot);
                                } else {
                                    Widget.drawLayer(GameScreen.graphics, 0, 0, slot);
                                }
                            }
                        }

                        if (GameScreen.currentState == 1 && GameScreen.gridY == 1) {
                            GameScreen.setClipColor(-872415232);
                            GameScreen.drawTiles(0, 0, 240, 320);
                        }
                        break;
                    case 15:
                        // The player widget is created on first draw if ensureSprites has not run.
                        if (spriteWidget == null) {
                            spriteWidget = new Widget(uiSprites[spriteId], screenX, screenY);
                        }

                        if (spriteWidget != null) {
                            spriteWidget.spriteData.animSpeed = params[1];
                            spriteWidget.spriteData.setFrame(0);
                            drawHighlight();
                            spriteWidget.selectionX = screenX;
                            spriteWidget.selectionY = screenY;
                            spriteWidget.updateSprite();
                            spriteWidget.spriteData.computeBounds(boundsRect, spriteWidget.selectionWidth,
                                    spriteWidget.selectionHeight, screenX, screenY);
                            boundsRect[0] -= 5;
                            boundsRect[1] -= 5;
                            boundsRect[2] += 5;
                            boundsRect[3] += 5;
                            addClipRect(boundsRect);
                        }
                        break;
                    case 16:
                        if (spriteWidget != null) {
                            int activeSlot = 0;
                            sprite1.setFrame(0);
                            // params[6] chooses how a prop appears. 0 means it is baked into the
                            // first enabled layer during the flagged first pass. 1 means it is
                            // drawn directly in the second pass. Any other value means it is
                            // redrawn only inside the dirty rectangles of actors drawn before it,
                            // so it covers characters behind it.
                            if (twoPass) {
                                if ((flags & 64) != 0) {
                                    if (params[6] == 0) {
                                        for (int i = 0; i < 3; ++i) {
                                            if ((controllerActor.params[0] & 1 << i) != 0) {
                                                Widget.setLayerSprite(i, sprite1,
                                                        params[0], GameScreen.roundToUnit(fixedX),
                                                        GameScreen.roundToUnit(fixedY) - params[4]);
                                                // Only the first layer in the controller's mask gets
                                                // the prop.
                                                break;
                                            }
                                        }

                                        if (params[5] != -1 && GameScreen.activeObject != null &&
                                                GameScreen.currentState == 0 && GameScreen.actionCooldown == 0) {
                                            Widget hud = GameScreen.menuItems[19];
                                            hud.selectionX = screenX;
                                            hud.selectionY = screenY;
                                            GameScreen.menuItems[19].spriteData.computeBounds(boundsRect,
                                                    GameScreen.menuItems[19].selectionWidth,
                                                    GameScreen.menuItems[19].selectionHeight, screenX, screenY);
                                            addClipRect(boundsRect);
                                        }
                                    }
                                } else if (params[6] == 1) {
                                    if (GameScreen.currentState == 1 && GameScreen.gridY == 1) {
                                        break;
                                    }
                                    sprite1.drawFrame(GameScreen.graphics, params[0],
                                            screenX, screenY - params[4], 0, 0, 0);
                                } else {
                                    switch (spriteId) {
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 10:
                                        case 16:
                                        case 17:
                                            if (GameScreen.currentState == 1 && GameScreen.gridY == 1) {
                                                activeSlot = 1;
                                            }
                                            break;
                                        default:
                                            activeSlot = 1;
                                            if (GameScreen.currentState == 1 && GameScreen.gridY == 1) {
                                                activeSlot = 2;
                                            }
                                            break;
                                    }

                                    // State 22 always uses frame 2, whatever activeSlot says.
                                    int frame = GameScreen.currentState == 22 ? 2 : activeSlot;
                                    sprite1.computeRect(boundsRect, params[0], screenX, screenY);

                                    // Redraw the object only inside the dirty rectangles it overlaps
                                    for (int i = 0; i < clipCount; ++i) {
                                        // Each redraw saves and restores the current clip, so one
                                        // dirty rectangle never limits the next.
                                        if (GameScreen.intersects(clipRects[i], boundsRect)) {
                                            int saveX = GameScreen.clipX(GameScreen.graphics);
                                            int saveY = GameScreen.clipY(GameScreen.graphics);
                                            int saveW = GameScreen.clipW(GameScreen.graphics);
                                            int saveH = GameScreen.clipH(GameScreen.graphics);
                                            GameScreen.graphics.setClip(clipRects[i][0], clipRects[i][1],
                                                    clipRects[i][2] - clipRects[i][0],
                                                    clipRects[i][3] - clipRects[i][1]);
                                            sprite1.setFrame(frame);
                                            sprite1.drawFrame(GameScreen.graphics, params[0],
                                                    screenX, screenY - params[4], 0, 0, 0);
                                            if (params[5] != -1 && GameScreen.activeObject != null &&
                                                    GameScreen.currentState == 0 && GameScreen.actionCooldown == 0) {
                                                GameScreen.menuItems[19].spriteData.setFrame(0);
                                                GameScreen.menuItems[19].updateSprite();
                                            }

                                            GameScreen.graphics.setClip(saveX, saveY, saveW, saveH);
                                        }
                                    }
                                }
                            } else {
                                sprite1.drawFrame(GameScreen.graphics, params[0],
                                        screenX, screenY - params[4], 0, 0, 0);
                            }

                            sprite1.setFrame(0);
                        }
                        break;
                    case 17:
                        if (params[1] != 0 && params[1] != 10000) {
                            GameActor segment = findById(params[1]);
                            boolean outside;
                            // A type-17 linked to a type-52 region is drawn only while the player
                            // is inside that region's box: x up to params[0] units across, y up to
                            // params[1] units down. A missing or differently typed link always
                            // draws.
                            if (segment != null && segment.type == 52) {
                                if (GameScreen.bossObject.fixedX >= segment.fixedX
                                        && GameScreen.bossObject.fixedX <= segment.fixedX + (segment.params[0] << 8)
                                        && GameScreen.bossObject.fixedY >= segment.fixedY) {
                                    int bossY = GameScreen.bossObject.fixedY;
                                    int segmentY = segment.fixedY;
                                    outside = bossY > (segment.params[1] << 8) + segmentY;
                                } else {
                                    outside = true;
                                }
                            } else {
                                outside = false;
                            }

                            if (outside) {
                                break;
                            }
                        }

                        if (spriteWidget != null) {
                            // The page index is restored at the end, because state 1 with gridY 1
                            // temporarily steps the frame back by one.
                            int savePageIndex = spriteWidget.spriteData.pageIndex;
                            if (GameScreen.currentState == 1 && GameScreen.gridY == 1) {
                                spriteWidget.spriteData.setFrame(spriteWidget.spriteData.frameIndex - 1);
                            }

                            if (spriteId == 17 && distance(fixedX, fixedY,
                                    GameScreen.bossObject.fixedX, GameScreen.bossObject.fixedY) <= 12800) {
                                // Draw the sprite half-transparent, strip by strip, through an offscreen buffer
                                int[] collisionData = new int[4];
                                Sprite sprite2 = spriteWidget.spriteData;
                                Widget widget = spriteWidget;
                                sprite2.computeRect(collisionData,
                                        widget.spriteData != null && widget.selectionWidth != Widget.noFrame
                                                ? widget.spriteData.getFrame(widget.selectionWidth, widget.selectionHeight)
                                                : -1,
                                        screenX, screenY - params[4]);
                                collisionData[2] -= collisionData[0];
                                collisionData[3] -= collisionData[1];
                                ActorData screenGraphics = GameScreen.graphics;
                                GameScreen.setTargetImage(scratchImage);
                                // The strip width must not exceed 59, the row stride of
                                // scratchImage and pixelBuffer (59 by 4 = 236).
                                int width = collisionData[2];
                                GameScreen.fillRegion(GameScreen.graphics, 0, 0, width, 4);

                                // 102 rows are drawn 4 at a time; the last chunk covers rows 100
                                // and 101 with chunkH 2.
                                for (int i = 0; i < 102; i += 4) {
                                    GameScreen.graphics.setColor(16711935);
                                    int chunkH = 4;
                                    if (i + 4 > 102) {
                                        chunkH = 102 - i;
                                        int fillW = collisionData[2];
                                        GameScreen.fillRegion(GameScreen.graphics, 0, 0, fillW, chunkH);
                                    }

                                    int blitW = collisionData[2];
                                    GameScreen.blitRegion(GameScreen.graphics, 0, 0, blitW, chunkH);
                                    Widget strip = spriteWidget;
                                    strip.selectionX = collisionData[2] - 18;
                                    // Shifts the sprite up by i so that its rows i..i+3 land in
                                    // the 4-row scratch image.
                                    strip.selectionY = 94 - i;
                                    spriteWidget.updateSprite();
                                    GameScreen.drawImageRegion(scratchImage, pixelBuffer, 0, 59, 0, 0, 59, chunkH);

                                    for (int y = 0; y < chunkH; ++y) {
                                        for (int x = 0; x < collisionData[2]; ++x) {
                                            int pixel = y * 59 + x;
                                            // Pixels still equal to the fill colour keep it. All
                                            // others keep their RGB with alpha 0x7F.
                                            if ((pixelBuffer[pixel] & 0xffffff) == 16711935) {
                                                pixelBuffer[pixel] = 16711935;
                                            } else {
                                                pixelBuffer[pixel] = 2130706432 + (pixelBuffer[pixel] & 0xffffff);
                                            }
                                        }
                                    }

                                    GameScreen.drawPixels(screenGraphics, pixelBuffer, 0, 59, collisionData[0],
                                            collisionData[1] + i, collisionData[2], chunkH, true, 0);
                                }

                                GameScreen.flushGraphics(screenGraphics);
                            } else {
                                int drawY = screenY - params[4];
                                spriteWidget.selectionX = screenX;
                                spriteWidget.selectionY = drawY;
                                if (spriteId != 16 || animation != 0) {
                                    spriteWidget.updateSprite();
                                }
                            }

                            spriteWidget.spriteData.computeBounds(boundsRect,
                                    spriteWidget.selectionWidth, spriteWidget.selectionHeight,
                                    screenX, screenY);
                            addClipRect(boundsRect);
                            spriteWidget.spriteData.setFrame(savePageIndex);
                        }
                        break;
                    case 18:
                        if (spriteWidget != null) {
                            if (params[2] == 1) {
                                sprite1.setFrame(1);
                            }

                            spriteWidget.updateSprite();
                            sprite1.setFrame(0);
                            spriteWidget.spriteData.computeBounds(boundsRect,
                                    spriteWidget.selectionWidth, spriteWidget.selectionHeight,
                                    screenX, screenY);
                            addClipRect(boundsRect);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Keeps the view inside the hovered room: params[2] and [3] are its offset, [0] and [1] its
     * size. cameraMargins[1] extends the room upward; [2] and [3] shrink the view. Nothing happens
     * when no room is hovered.
     */
    private void clampCamera() {
        if (GameScreen.hoveredIndex != -1) {
            int targetX = GameScreen.roundToUnit(GameScreen.spriteList[GameScreen.hoveredIndex].fixedX) +
                    GameScreen.spriteList[GameScreen.hoveredIndex].params[2];
            int targetY = GameScreen.roundToUnit(GameScreen.spriteList[GameScreen.hoveredIndex].fixedY) +
                    GameScreen.spriteList[GameScreen.hoveredIndex].params[3] -
                    cameraMargins[1];
            int targetW = GameScreen.spriteList[GameScreen.hoveredIndex].params[0];
            int targetH = GameScreen.spriteList[GameScreen.hoveredIndex].params[1] +
                    cameraMargins[1];
            int visibleW = 240 - cameraMargins[2];
            int visibleH = 320 - cameraMargins[3];
            // A room no taller than the view is centred. Room 200 high with a 320 view gives
            // targetY + (200 - 320) / 2, which is targetY - 60.
            if (visibleH >= targetH) {
                fixedY = targetY + (targetH - visibleH >> 1) << 8;
            } else if (fixedY < targetY << 8) {
                fixedY = targetY << 8;
            } else if (fixedY + (visibleH << 8) > targetY + targetH << 8) {
                fixedY = targetY + targetH - visibleH << 8;
            }

            if (visibleW >= targetW) {
                fixedX = targetX + (targetW - visibleW >> 1) << 8;
            } else if (fixedX < targetX << 8) {
                fixedX = targetX << 8;
            } else if (fixedX + (visibleW << 8) > targetX + targetW << 8) {
                fixedX = targetX + targetW - visibleW << 8;
            }
        }
    }

    public static GameActor create(int[] data) {
        return buildActorOfKind(0, data);
    }

    /**
     * The widget starts at -100, -100, off screen. A type 53 starts with params[4] = 1, so a
     * player already inside fires at the first check.
     */
    static void attachShadow(GameActor a) {
        if (a != null) {
            a.spriteWidget = new Widget(GameScreen.sprites[11], -100, -100);
            a.spriteWidget.setAnim(28, -1);
            switch (a.type) {
                case 53:
                    if (a != null) {
                        a.params[4] = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the level markings. Only sprite 9 is forced to reload, because its slot depends on
     * alternateTable.
     */
    static void resetTables() {
        mappingFlags = new boolean[10][50];

        for (int i = 0; i < 20; ++i) {
            spriteLoaded[i] = false;
            if (i == 9) {
                spriteReady[i] = false;
            }
        }

        spriteFlags = new int[20];
        effectUsed = new boolean[8];
        weaponFlags = new int[8];
    }

    /**
     * unlink moves the head along, so this loop ends with the list empty.
     */
    static void clearSecondList() {
        while (actorLists[2] != null) {
            actorLists[2].unlink();
        }

        actorLists[2] = null;
    }

    public static void resetCameraMargins() {
        cameraMargins[0] = 0;
        cameraMargins[1] = 0;
        cameraMargins[2] = 0;
        cameraMargins[3] = 0;
    }

    private void drawHighlight() {
        GameScreen.sprites[5].drawFrame(GameScreen.graphics, 0, screenX, screenY, 0, 0, 0);
    }

    // Approximate distance without a square root
    public static int distance(int x1, int y1, int x2, int y2) {
        // Estimate: larger delta plus smaller squared times 110/256 over larger. dx 768, dy 1024
        // (3 and 4 units) gives 1024 + 247 = 1271, against the exact 1280. Both deltas 0 give 0.
        int approx = 0;
        int deltaX = x1 - x2;
        int deltaY = y1 - y2;
        if (deltaX < 0) {
            deltaX = -deltaX;
        }

        if (deltaY < 0) {
            deltaY = -deltaY;
        }

        if (deltaY >= deltaX) {
            if (deltaY != 0) {
                approx = (deltaX * deltaX * 110 / deltaY >> 8) + deltaY;
            }
        } else if (deltaX != 0) {
            approx = (deltaY * deltaY * 110 / deltaX >> 8) + deltaX;
        }

        return approx;
    }

    /**
     * Area triggers; nothing runs in state 2.
     */
    static void updateTrigger(GameActor a) {
        if (a != null && GameScreen.currentState != 2) {
            switch (a.type) {
                case 53:
                    if (a != null && (GameScreen.cueValue == 0 || GameScreen.cueValue == 9) &&
                            a.type == 53 && a.params[0] == 1) {
                        int w = a.params[1];
                        int h = a.params[2];
                        int prevFlag = a.params[4];
                        int px = GameScreen.roundToUnit(GameScreen.bossObject.fixedX);
                        int py = GameScreen.roundToUnit(GameScreen.bossObject.fixedY);
                        int tx = GameScreen.roundToUnit(a.fixedX);
                        int ty = GameScreen.roundToUnit(a.fixedY);
                        boolean inside = py >= ty && ty + h > py && px >= tx && tx + w > px;
                        // Type 53 fires only on entry: params[4] is 1 while the player was outside
                        // last time and 0 while inside.
                        if (prevFlag == 1 && inside) {
                            if ((GameScreen.bossObject.flags & 2) != 0) {
                                GameScreen.bossObject.spriteWidget.setAnim(0, -1);
                            } else {
                                GameScreen.bossObject.spriteWidget.setAnim(1, -1);
                            }

                            if ((GameScreen.bossObject.flags & 1) != 0) {
                                GameScreen.bossObject.spriteWidget.setDirection(2);
                            } else {
                                GameScreen.bossObject.spriteWidget.setDirection(0);
                            }

                            if (a.params[3] >= 0) {
                                // Makes the player skip its next update after the script starts.
                                GameScreen.pendingAction = true;
                                GameScreen.runScriptOp(116, a.params[3], -1, -1, -1);
                            }
                        }

                        a.params[4] = inside ? 0 : 1;
                        Widget w2 = a.spriteWidget;
                        int x2 = a.screenX + (a.params[1] >> 1);
                        int y2 = a.screenY + (a.params[2] >> 1);
                        w2.selectionX = x2;
                        w2.selectionY = y2;
                        a.spriteWidget.scale(GameScreen.frameDelta);
                    }
                    break;
                case 54:
                    if (a != null && a.params[0] == 1) {
                        // Type 54 fires on every call while the player is inside its polygon;
                        // nothing here disarms it.
                        if (findPolygonIn(GameScreen.bossObject.fixedX, GameScreen.bossObject.fixedY,
                                GameScreen.tempBuffers, a.params[1], a.params[1] + 1, true) != -1
                                && a.params[2] >= 0) {
                            if ((GameScreen.bossObject.flags & 2) != 0) {
                                GameScreen.bossObject.spriteWidget.setAnim(0, -1);
                            } else {
                                GameScreen.bossObject.spriteWidget.setAnim(1, -1);
                            }

                            if ((GameScreen.bossObject.flags & 1) != 0) {
                                GameScreen.bossObject.spriteWidget.setDirection(2);
                            } else {
                                GameScreen.bossObject.spriteWidget.setDirection(0);
                            }

                            if (a.params[2] >= 0) {
                                GameScreen.pendingAction = true;
                                GameScreen.runScriptOp(116, a.params[2], -1, -1, -1);
                            }
                        }

                        int idx = a.params[1];
                        int camX = Widget.cameraOffsets[0][13];
                        int camY = Widget.getCameraOffsetY(0);
                        int minX = GameScreen.tempBuffers[idx][0] - camX;
                        int maxY = GameScreen.tempBuffers[idx][1] - camY;
                        int minY = maxY;
                        int maxX = minX;

                        // Bounding box of the 4 vertices, in screen units; the widget goes to its
                        // centre.
                        for (int i = 2; i < 8; i += 2) {
                            if (minX > GameScreen.tempBuffers[idx][i] - camX) {
                                minX = GameScreen.tempBuffers[idx][i] - camX;
                            }

                            if (maxX < GameScreen.tempBuffers[idx][i] - camX) {
                                maxX = GameScreen.tempBuffers[idx][i] - camX;
                            }

                            if (minY > GameScreen.tempBuffers[idx][i + 1] - camY) {
                                minY = GameScreen.tempBuffers[idx][i + 1] - camY;
                            }

                            if (maxY < GameScreen.tempBuffers[idx][i + 1] - camY) {
                                maxY = GameScreen.tempBuffers[idx][i + 1] - camY;
                            }
                        }

                        int centerX = (minX + maxX) / 2;
                        int centerY = (minY + maxY) / 2;
                        Widget w2 = a.spriteWidget;
                        w2.selectionX = centerX;
                        w2.selectionY = centerY;
                        a.spriteWidget.scale(GameScreen.frameDelta);
                    }
                    break;
                case 55:
                    if (a != null && (GameScreen.cueValue == 0 || GameScreen.cueValue == 9) &&
                            a.params[0] == 1 && GameScreen.currentState == 0) {
                        int key;
                        switch (a.params[1]) {
                            case 0:
                                key = 18;
                                GameScreen.setScroll(-1, -6);
                                break;
                            case 1:
                                key = 19;
                                GameScreen.setScroll(-6, -1);
                                break;
                            default:
                                key = -1;
                                break;
                        }

                        // menuState counts down from 1600. It is passed to flushCache once at or
                        // below 950 and restarts at 0.
                        if ((GameScreen.menuState -= GameScreen.frameDelta) <= 0) {
                            GameScreen.menuState = 1600;
                            GameScreen.flushCache(0);
                        }

                        if (GameScreen.menuState <= 950) {
                            GameScreen.flushCache(GameScreen.menuState);
                        }

                        if (GameScreen.isNegativeFlag(key)) {
                            if (a.params[2] >= 0) {
                                GameScreen.runScriptOp(116, a.params[2], -1, -1, -1);
                            }

                            GameScreen.flushCache(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Redraws shadows of armed triggers: type 53 with params[5] == 1 and type 54 with params[3] ==
     * 1.
     */
    static void updateSwitch(GameActor a) {
        if (a != null) {
            switch (a.type) {
                case 53:
                    if (a != null && a.params[0] == 1) {
                        a.updateScreenPos();
                        if (a.params[5] == 1) {
                            a.spriteWidget.updateSprite();
                        }
                    }
                    break;
                case 54:
                    if (a != null && a.params[0] == 1 && a.params[3] == 1) {
                        a.spriteWidget.updateSprite();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static void clearAllLists(boolean keepWidgets) {
        for (int i = 0; i < 3; ++i) {
            clearList(i, keepWidgets);
        }

        actorLists[0] = null;
    }

    /**
     * Removes every actor from the list; true also drops the widgets of types 4, 15, 16, 17 and
     * 18.
     */
    static void clearList(int listIdx, boolean destroyWidgets) {
        while (actorLists[listIdx] != null) {
            if (destroyWidgets) {
                GameActor sprite = actorLists[listIdx];
                switch (sprite.type) {
                    case 4:
                        sprite.spriteWidget = null;
                        sprite.effectWidget = null;
                        break;
                    case 15:
                        sprite.spriteWidget = null;
                        sprite.effectWidget = null;
                        break;
                    case 16:
                        sprite.spriteWidget = null;
                        break;
                    case 17:
                        sprite.spriteWidget = null;
                        break;
                    case 18:
                        sprite.spriteWidget = null;
                        break;
                    default:
                        break;
                }
            }

            actorLists[listIdx].unlink();
        }
    }

    static void setShake(int range, int duration) {
        GameScreen.shakeRange = range;
        GameScreen.shakeTimer = duration;
    }

    /**
     * Sets the meter's level for updateRotation to reach, clamped to 0..rotationMax as script
     * command 6 clamps it.
     */
    static void setLevelState(int level) {
        targetRotation = level < 0 ? 0 : (level < rotationMax ? level : rotationMax);
    }

    /**
     * -2 stands for the player; otherwise a linear search of one list by uniqueId.
     */
    static GameActor findActor(int id, int listIdx) {
        GameActor result;
        if (id != -2) {
            for (result = actorLists[listIdx]; result != null; result = result.nextActor) {
                if (result.uniqueId == id) {
                    return result;
                }
            }

            result = null;
        } else {
            result = GameScreen.bossObject;
        }

        return result;
    }

    /**
     * Stores the NPC state in params[9] after applying its animation.
     */
    public final void setState(int state) {
        switch (state) {
            case 3:
                // Falls through on purpose so state 3 also restores the base animation.
                selectedId = params[15];
            case 0:
            case 4:
                spriteWidget.setAnim(animation, -1);
                if ((flags & 1) != 0) {
                    spriteWidget.setDirection(2);
                } else {
                    spriteWidget.setDirection(0);
                }
                break;
            case 2:
                // The path actor must be in list 0; its record at params[14] gives the wait time
                // and animation.
                if (params[15] > 0) {
                    GameActor path = findActor(params[15], 0);
                    params[16] = path.params[params[14] * 4 + 3];
                    spriteWidget.setAnim(path.params[params[14] * 4 + 2], -1);
                }
                break;
            default:
                break;
        }
        params[9] = state;
    }

    /**
     * null is ignored and keeps the current target. A new target starts in steady follow, with no
     * pan.
     */
    public final void setTarget(GameActor actor) {
        if (actor != null) {
            target = actor;
            moveState = 1;
        }
    }

    /**
     * The player uses params[3], falling back to params[4] when that is -1. Values above 1 become
     * 1.
     */
    public final int getPriority() {
        int priority = type == 15 ? params[3] : -1;
        if (priority == -1) {
            priority = params[4];
            if (priority > 1) {
                priority = 1;
            }
        }
        return priority;
    }

    public final void ensureSprites() {
        updateScreenPos();
        switch (type) {
            case 4:
                if (spriteWidget == null) {
                    new StringBuffer("m_uniqueID; ").append(uniqueId).append(" m_sprite; ").append(spriteId);
                    spriteWidget = new Widget(uiSprites[spriteId], screenX, screenY);
                    spriteWidget.setAnim(animation, -1);
                }

                spriteWidget.spriteData.animSpeed = params[1];
                if (effectWidget == null && effectSlot >= 0 && effectSlot < 8) {
                    effectWidget = new Widget(effectSprites[effectSlot], 0, 0);
                    effectWidget.setAnim(0, -1);
                }

                // The path link is reported each time ensureSprites runs for this NPC.
                if (params[15] > 0) {
                    GameScreen.runScriptOp(120, uniqueId, params[15], -1, -1);
                }
                break;
            case 15:
                if (spriteWidget == null) {
                    spriteWidget = new Widget(uiSprites[spriteId], screenX, screenY);
                    spriteWidget.setAnim(animation, -1);
                }

                spriteWidget.spriteData.animSpeed = params[1];
                if (effectWidget == null && effectSlot >= 0 && effectSlot < 8) {
                    effectWidget = new Widget(effectSprites[effectSlot], 0, 0);
                    effectWidget.setAnim(0, -1);
                }
                break;
            case 16:
                if (spriteWidget == null && spriteId >= 0) {
                    spriteWidget = new Widget(sprites[spriteId], screenX, screenY);
                    GameScreen.registerActor(this);
                }
                break;
            case 17:
                if (spriteWidget == null && spriteId >= 0) {
                    spriteWidget = new Widget(sprites[spriteId], screenX, screenY);
                    spriteWidget.setAnim(animation, -1);
                    GameScreen.registerActor(this);
                }
                break;
            case 18:
                if (spriteWidget == null) {
                    spriteWidget = new Widget(GameScreen.sprites[11], 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes this actor from its list. On a head actor, listIndex names the list to update.
     * Calling it again on an unlinked actor changes nothing.
     */
    final void unlink() {
        if (prevActor != null) {
            prevActor.nextActor = nextActor;
        } else if (listIndex != -1) {
            actorLists[listIndex] = nextActor;
        }

        if (nextActor != null) {
            nextActor.prevActor = prevActor;
        }

        listIndex = -1;
        nextActor = null;
        prevActor = null;
    }

    /**
     * Screen position comes from the first layer in the controller's mask; with no layer set it
     * stays unchanged.
     */
    final void updateScreenPos() {
        for (int i = 0; i < 3; ++i) {
            if ((controllerActor.params[0] & 1 << i) != 0) {
                screenX = GameScreen.roundToUnit(fixedX) - Widget.cameraOffsets[i][13];
                screenY = GameScreen.roundToUnit(fixedY) - Widget.getCameraOffsetY(i);
                break;
            }
        }
    }

    /**
     * Camera follow; this actor's fixed position is the top-left of the view. frozen stops all
     * camera movement, including the layer update at the end.
     */
    public final void updateMovement() {
        if (!frozen) {
            if (this.target != null) {
                // In state 2 the camera snaps with no pan or clamp. It only moves the layers when
                // both coordinates are non-negative.
                if (GameScreen.currentState == 2) {
                    if (!GameScreen.scriptBlocked && this.target.uniqueId == -1) {
                        // 30720 and 40960 are 120 and 160 units, half of the 240 by 320 screen, so
                        // the target sits at the centre.
                        fixedX = this.target.fixedX - 30720;
                        fixedY = this.target.fixedY - 40960;
                    } else {
                        fixedX = this.target.fixedX - 30720;
                        fixedY = this.target.fixedY - 40960;
                    }

                    if (fixedX >= 0 && fixedY >= 0) {
                        for (int i = 0; i < 3; ++i) {
                            if ((controllerActor.params[0] & 1 << i) != 0) {
                                Widget.setCameraPos(i, GameScreen.roundToUnit(fixedX),
                                        GameScreen.roundToUnit(fixedY));
                            }
                        }
                    }
                    return;
                }

                // A room change starts a timed pan towards the new camera position
                if (lastTargetId != GameScreen.hoveredIndex) {
                    // A new room restarts the pan: 1000 of time, starting from the current view.
                    GameActor current = this.target;
                    if (current != null) {
                        this.target = current;
                        moveDuration = 1000;
                        elapsed = 0;
                        startX = GameScreen.roundToUnit(fixedX);
                        startY = GameScreen.roundToUnit(fixedY);
                        moveState = 0;
                    }
                    lastTargetId = GameScreen.hoveredIndex;
                }

                int oldX = GameScreen.roundToUnit(fixedX) + this.camOffsetX;
                int oldY = GameScreen.roundToUnit(fixedY) + camOffsetY;
                fixedX = this.target.fixedX - 30720;
                fixedY = this.target.fixedY - 40960;
                // The view moves 40 more units up for the player, so the player sits below centre.
                if (this.target == GameScreen.bossObject) {
                    fixedY -= 10240;
                }
                // Clamps to the room before the pan offset is applied. The offset then holds the
                // view where it was and shrinks towards zero.
                clampCamera();
                int delta = GameScreen.frameDelta;
                int stepY;
                int stepX;
                switch (moveState) {
                    // Pan: the offset first absorbs this frame's jump. Each step is the remaining
                    // distance spread over the remaining time; a 200-unit jump with 1000 left and
                    // delta 50 moves 10 units.
                    case 0: {
                        int offX = this.camOffsetX;
                        this.camOffsetX = GameScreen.roundToUnit(fixedX) - oldX + offX;
                        camOffsetY += GameScreen.roundToUnit(fixedY) - oldY;
                        if (elapsed >= 0 && elapsed < moveDuration) {
                            int remaining;
                            // Guards the division, although the enclosing check already keeps
                            // remaining above 0.
                            if (moveDuration - elapsed > 0) {
                                remaining = moveDuration - elapsed;
                            } else {
                                remaining = 1;
                            }
                            stepX = Math.abs(startX - GameScreen.roundToUnit(fixedX)) * delta / remaining;
                            stepY = Math.abs(startY - GameScreen.roundToUnit(fixedY)) * delta / remaining;
                        } else {
                            stepX = Math.abs(this.camOffsetX);
                            stepY = Math.abs(camOffsetY);
                        }
                        elapsed = delta + elapsed;
                        if (this.camOffsetX == 0 && camOffsetY == 0 || elapsed >= moveDuration) {
                            moveState = 1;
                        }
                        break;
                    }
                    case 1:
                        // Steady follow easing. Delta 70 gives 5 units on X and 6 on Y per frame.
                        stepX = delta * 5 / 70;
                        stepY = delta * 6 / 70;
                        break;
                    default:
                        stepY = 0;
                        stepX = 0;
                        break;
                }

                // Each axis offset moves towards zero by its step and never crosses it.
                if (camOffsetY > 0) {
                    camOffsetY = camOffsetY - stepY > 0 ? camOffsetY - stepY : 0;
                }

                if (camOffsetY < 0) {
                    camOffsetY = camOffsetY + stepY < 0 ? stepY + camOffsetY : 0;
                }

                if (this.camOffsetX > 0) {
                    this.camOffsetX = this.camOffsetX - stepX > 0 ? this.camOffsetX - stepX : 0;
                }

                if (this.camOffsetX < 0) {
                    this.camOffsetX = this.camOffsetX + stepX < 0 ? this.camOffsetX + stepX : 0;
                }

                fixedX -= this.camOffsetX << 8;
                fixedY -= camOffsetY << 8;
                // Shake adds a random offset spread around zero by shakeRange units while
                // shakeTimer counts down, one per call.
                if (GameScreen.shakeTimer > 0) {
                    GameScreen.shakeTimer--;
                    GameScreen.shakeX = GameScreen.randomInRange(0, GameScreen.shakeRange << 1)
                            - GameScreen.shakeRange << 8;
                    GameScreen.shakeY = GameScreen.randomInRange(0, GameScreen.shakeRange << 1)
                            - GameScreen.shakeRange << 8;
                } else {
                    GameScreen.shakeX = 0;
                    GameScreen.shakeY = 0;
                }

                fixedX += GameScreen.shakeX;
                fixedY += GameScreen.shakeY;
                // The room clamp is applied again only after the pan, so the view may leave the
                // room while panning.
                if (moveState == 1) {
                    clampCamera();
                }

                if (fixedX < 0) {
                    fixedX = 0;
                }

                // Clamp to layer 0's extents in cameraOffsets[0][5] and [6]. If the layer is
                // smaller than the screen, the second clamp wins and the position goes negative.
                if (fixedX + 61440 > Widget.cameraOffsets[0][5] << 8) {
                    fixedX = Widget.cameraOffsets[0][5] - 240 << 8;
                }

                if (fixedY < 0) {
                    fixedY = 0;
                }

                if (fixedY + 81920 > Widget.cameraOffsets[0][6] << 8) {
                    fixedY = Widget.cameraOffsets[0][6] - 320 << 8;
                }
            }

            for (int i = 0; i < 3; ++i) {
                if ((controllerActor.params[0] & 1 << i) != 0) {
                    Widget.setCameraPos(i, GameScreen.roundToUnit(fixedX),
                            GameScreen.roundToUnit(fixedY));
                }
            }
        }
    }

    /**
     * 20 and 21 toggle visibility. 24 removes the actor on its next update. 25 sets the depth
     * layer and marks it changed, without re-sorting.
     */
    final void applyAction(int param, int value) {
        switch (param) {
            case 20:
                inactive = false;
                break;
            case 21:
                inactive = true;
                break;
            case 24:
                type = -1;
                break;
            case 25:
                depthLayer = value;
                flags |= 16;
                break;
            default:
                break;
        }
    }
}
