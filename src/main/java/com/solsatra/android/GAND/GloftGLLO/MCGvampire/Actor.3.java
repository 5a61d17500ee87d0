package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

// Game actor: linked actor buckets, clip rectangles, spawning, the movement
// state machine of homing objects and the gauge helpers.
final class Actor implements LanguageCodes, Drawable2 {
  static int frameCounter;
  static int activeSlot;
  public static int hitCount;
  public static int curSlot;
  static int lastTriggeredId;
  public static int targetX;
  public static int targetY;
  public static boolean vibrateOn;
  public static boolean alerted;
  public static int gaugeTarget;
  public static int gauge2;
  static int updateTick = 0;
  static Actor[] actors = new Actor[7];
  static int[][] clipRects;
  static int aiState;
  static int lastEventId;
  public static Actor[] activeUnits;
  public static int lastSpawnTick;
  public Actor[] childUnits;
  Sprite renderer;
  Actor next;
  int kind;
  int posX;
  int ownerId;
  public int variant;
  int posY;
  int frame;
  boolean active;
  int screenX;
  int[] stats;
  int screenY;
  private int moveSpeed;

  public static void updateGauge() {
    if (gauge2 < gaugeTarget) {
      // The step is deltaTime * 40 / 1024, so deltaTime 64 moves the gauge by 2. Below 26 the step
      // rounds to 0. Both branches clamp, so the gauge never overshoots.
      gauge2 += (MathUtil.deltaTime * 40) >> 10;
      if (gauge2 > gaugeTarget) {
        gauge2 = gaugeTarget;
      }
    } else if (gauge2 > gaugeTarget) {
      gauge2 -= (MathUtil.deltaTime * 40) >> 10;
      if (gauge2 < gaugeTarget) {
        gauge2 = gaugeTarget;
      }
    }

  }

  public static void resetPlayerState() {
    if (Game.player != null) {
      if (Game.playerStateTimer <= 0) {
        applyState(0, Game.player);
      }
      Game.playerBusy = false;
    }
  }

  // id -2 always stands for the player
  static Actor findActor(int id, int t) {
    // Returns the first match in bucket t, or null if none matches.
    if (id != -2) {
      for (Actor a = actors[t]; a != null; a = a.next) {
        if (a.ownerId == id) {
          return a;
        }
      }
      return null;
    }
    return Game.player;
  }

  public static void spawnLightningSprite(int x, int y, boolean flip) {
    Actor a = new Actor();
    a.active = false;
    a.frame = 100;
    a.posX = x;
    a.posY = y;
    a.kind = 43;
    // Screen offsets must be set before the Sprite is built from them.
    a.updateScreenOffset();
    a.variant = 10000;
    a.renderer = new Sprite(Game.spriteSets[16],a.screenX,a.screenY);
    if (flip){
    	a.renderer.setAnimation(2, 1);
    }
    else{
    	a.renderer.setAnimation(0, 1);
    }
    a.ownerId = -2222;
    insertIntoBucket(a, 1);
    Game.playSound(24);
  }

  private static void processActions(Actor processAction) {
    boolean handled = false;
    // Reads ten slots, so childUnits must hold at least 10 entries.
    for (int i = 0; i < 10; i++) {
      if (processAction.childUnits[i] != null) {
        int type = typeToSpriteIndex(i);
        Actor child = processAction.childUnits[i];
        switch (type) {
          case 2:
            // The break only leaves the switch, so the scan moves on to the next slot. Every
            // handled case returns, so at most one child of type 2, 6 or 7 is acted on.
            if (i < activeSlot && typeToSpriteIndex(activeSlot) != 55 && !canInteract(processAction, child)) {
              break;
            }
            faceTowards(processAction, child);
            lastTriggeredId = -1;
            applyState(0, processAction);
            // Events from stats[29] and stats[28] need stats[8] on the acting unit and no
            // stats[26] on the child. stats[6] and stats[5] are the fallbacks.
            if (processAction.stats[8] > 0 && child.stats[26] <= 0) {
              if (child.stats[29] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                lastTriggeredId = child.ownerId;
                int eventId = child.stats[29];
                // the same event is not started twice in a row while flag 5 or 11 is set
                if ((MathUtil.isFlagSet(5) || MathUtil.isFlagSet(11)) && lastEventId == eventId) {
                  // Resetting to -1 means a third attempt at the same event goes through, so
                  // repeats alternate between blocked and started.
                  lastEventId = -1;
                  return;
                }
                lastEventId = eventId;
                Game.startEvent(eventId);
                handled = true;
              } else if (child.stats[28] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                Game.startEventFor(child.stats[28], child.ownerId);
                handled = true;
              }
            }
            if (!handled) {
              if (child.stats[6] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                lastTriggeredId = child.ownerId;
                int eventId = child.stats[6];
                if (!MathUtil.isFlagSet(5) && !MathUtil.isFlagSet(11) || lastEventId != eventId) {
                  lastEventId = eventId;
                  Game.startEvent(eventId);
                  return;
                }
                lastEventId = -1;
                return;
              }
              if (child.stats[5] > 0) {
                child.stats[13] = 1;
                child.faceTarget();
                Game.startEventFor(child.stats[5], child.ownerId);
                return;
              }
            }
            return;
          case 6:
            if (i < activeSlot && typeToSpriteIndex(activeSlot) != 55 && !canInteract(processAction, child)) {
              break;
            }
            faceTowards(processAction, child);
            // Owners at 10000 or above need an event id above 10000. Otherwise stats[3] fires for
            // the acting unit's owner.
            if ((child.stats[2] > 0 && child.ownerId < 10000) || (child.stats[2] > 10000 && child.ownerId >= 10000)) {
              Game.startEvent(child.stats[2]);
              return;
            }
            if (child.stats[3] > 0) {
              Game.startEventFor(child.stats[3], processAction.ownerId);
            }
            return;
          case 7:
            if (i < activeSlot && typeToSpriteIndex(activeSlot) != 55 && !canInteract(processAction, child)) {
              break;
            }
            faceTowards(processAction, child);
            if ((child.stats[2] > 0 && child.ownerId < 10000) || (child.stats[2] > 10000 && child.ownerId >= 10000)) {
              Game.startEvent(child.stats[2]);
              return;
            }
            if (child.stats[3] > 0) {
              Game.startEventFor(child.stats[3], processAction.ownerId);
            }
            return;
          case 13:
            // toggles the switch once its animation is done
            if (child.renderer != null && child.renderer.isAnimationDone()) {
              Game.playSound(47);
              if (child.stats[0] == 1) {
                child.renderer.setAnimation(5, 1);
                child.stats[0] = 0;
                break;
              }
              child.renderer.setAnimation(3, 1);
              child.stats[0] = 1;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  private static void addClipRect(int[] rc) {
    // Rectangles are {x1, y1, x2, y2} on a 240 by 320 screen. Fully off-screen ones are dropped,
    // and the rest are clamped in place in the caller's array. For example, {-10, 300, 250, 400}
    // becomes {0, 300, 240, 320}.
    if (rc[0] > 240 || rc[2] < 0 || rc[1] > 320 || rc[3] < 0) {
      return;
    }
    if (rc[0] < 0) {
      rc[0] = 0;
    }
    if (rc[2] > 240) {
      rc[2] = 240;
    }
    if (rc[1] < 0) {
      rc[1] = 0;
    }
    if (rc[3] > 320) {
      rc[3] = 320;
    }
    for (int r = 0; r < 4; r++) {
      // frameCounter is not bounded here, so clipRects must have a row for every rectangle added.
      clipRects[frameCounter][r] = rc[r];
    }
    frameCounter++;
  }

  private static void initPool() {
    if (activeUnits == null) {
      activeUnits = new Actor[20];
      // The pool is built only once, with 20 units, and hands out index 19 first.
      lastSpawnTick = activeUnits.length - 1;
      // Filled from the last index down. Each unit is in bucket 1 before the next findFreeSlot
      // call.
      for (int y = activeUnits.length - 1; y >= 0; y--) {
        activeUnits[y] = new Actor();
        activeUnits[y].stats = new int[16];
        activeUnits[y].active = true;
        activeUnits[y].setActionState(0);
        activeUnits[y].ownerId = findFreeSlot();
        insertIntoBucket(activeUnits[y], 1);
      }
    }
  }

  private static boolean isSpecialStage() {
    // Covers states 11 to 16 and 18, but not 17.
    return aiState == 11 || aiState == 12 || aiState == 15 || aiState == 16
        || aiState == 18   || aiState == 13  || aiState == 14;
  }

  private static boolean isStage15() {
    boolean c = false;
    if (aiState == 15) {
      c = true;
    }
    return c;
  }

  private void updateState() {
    int newDirX = 0;
    int speed = MathUtil.scale(75, MathUtil.deltaTime);

    switch (stats[3]) {
      case 1:
        // Leaves waiting at once when homing on the player, otherwise after more than 1000 of
        // accumulated time.
        if (stats[7] == 1 || stats[4] > 1000) {
          if (renderer == null) {
            renderer = new Sprite(Game.spriteSets[15], 0, 0);
          } else {
            renderer.setSpriteSet(Game.spriteSets[15]);
          }
          setActionState(2);
        }
        break;
      case 2:
        boolean animFinished;
        int t_s = moveSpeed / 1000;
        stats[5] += (t_s
            * speed)
            / 1000;
        int prevPosX = posX;
        int prevPosY = this.posY;

        Actor targetUnitAlert;

        if (stats[7] > 0) {
          // homing: 1 follows the player, 2 follows the ball
          targetUnitAlert = Game.player;
          if (stats[7] == 2) {
            for (targetUnitAlert = actors[1]; targetUnitAlert != null && targetUnitAlert.kind != 10;
                targetUnitAlert = targetUnitAlert.next) {
            }
          }

          if (stats[8] == 0
              && (stats[1] != targetUnitAlert.posX
                  || stats[2] != targetUnitAlert.posY)) {
            // Re-aims when the target has moved. The time already spent is taken off the total,
            // the clock restarts at one step, and the current position becomes the new start.
            stats[11] -= stats[12];
            stats[12] = speed;
            stats[1] = targetUnitAlert.posX;
            stats[2] = targetUnitAlert.posY;

            stats[9] = posX;
            stats[10] = posY;
          }
          // Progress in thousandths is elapsed over total: with stats[12] = 250 and stats[11] =
          // 1000 the unit is a quarter of the way. A zero total gives 0, and anything outside
          // 0..1000 snaps to the end point.
          int transPerc = (stats[11] == 0 ? 0
              : (stats[12] * 1000)
                  / stats[11]);
          if (transPerc < 0 || transPerc > 1000) {
            transPerc = 1000;

          }
          int[] newPos = new int[2];
          // Interpolates in whole pixels, so any sub-pixel part of the position is dropped on
          // every homing step.
          Game.interpolate(newPos,
              MathUtil.fromFixed(stats[9]), MathUtil.fromFixed(stats[10]),
              MathUtil.fromFixed(stats[1]), MathUtil.fromFixed(stats[2]),
              transPerc);
          posX = MathUtil.toFixed(newPos[0]);
          this.posY
              = MathUtil.toFixed(newPos[1]);

          stats[12] += speed;

          animFinished = true;

        } else {
          switch (stats[0]) {
            case 0://left
              posX -= t_s * speed;
              // Straight movers may stop after more than 15 accumulated steps, if they stand on a
              // free tile inside the map.
              animFinished = stats[5] > 15;
              break;
            case 1://right
              posX += t_s * speed;
              animFinished = stats[5] > 15;
              break;
            case 2://down
              this.posY
                  += t_s
                  * speed;
              animFinished = stats[5] > 15;
              break;
            case 3://up
              this.posY
                  -= t_s
                  * speed;
              animFinished = stats[5] > 15;
              break;
            default:
              animFinished = false;
              break;
          }
        }

        checkHit: {
          if (aiState != 7) {
            boolean bballHasScored;
            if (aiState == 9) {
              bballHasScored = false;
            } else {
              targetUnitAlert = Game.player;
              if (stats[7] == 2) {
                for (targetUnitAlert = actors[1]; targetUnitAlert != null && targetUnitAlert.kind != 10;
                    targetUnitAlert = targetUnitAlert.next) {
                }
                if (targetUnitAlert == null) {
                  targetUnitAlert = Game.player;
                }
              }

              // A hit is when the target is within 16 px horizontally and 6 px vertically. In
              // state 9 nothing hits, and in state 7 the check is skipped.
              if (MathUtil.fromFixed(targetUnitAlert.posX) + 16 < MathUtil.fromFixed(posX)
                  || MathUtil.fromFixed(targetUnitAlert.posX) > MathUtil.fromFixed(posX) + 16
                  || MathUtil.fromFixed(targetUnitAlert.posY) + 6 < MathUtil.fromFixed(this.posY)
                  || MathUtil.fromFixed(targetUnitAlert.posY) > MathUtil.fromFixed(this.posY) + 6) {
                bballHasScored = false;
              } else {
                bballHasScored = true;
              }
            }
            if (bballHasScored) {
              if (stats[7] == 2) {
                if (vibrateOn && curSlot != -1 && hitCount >= 2) {
                  vibrateOn = false;
                  Game.startEvent(curSlot);

                }
              } else {
                if (aiState == 19) {
                  if (Game.player.renderer.currentAnimation != 241
                      && Game.player.renderer.currentAnimation != 242) {
                    Game.player.renderer.setAnimation(243, 1);
                    stats[0] = 1;
                    // Sends the object 300 px past the player, on the side opposite the player's
                    // current facing animation.
                    stats[1] = Game.player.posX + MathUtil.toFixed(300);
                  } else {
                    Game.player.renderer.setAnimation(244, 1);
                    stats[0] = 0;
                    stats[1] = Game.player.posX - MathUtil.toFixed(300);
                  }

                  for (targetUnitAlert = actors[1]; targetUnitAlert != null && targetUnitAlert.kind != 10;
                      targetUnitAlert = targetUnitAlert.next) {
                  }
                  if (targetUnitAlert != null && targetUnitAlert.stats[34] == 13) {
                    // bounce towards the ball
                    stats[1] = targetUnitAlert.posX;
                    stats[2] = targetUnitAlert.posY;
                    stats[7] = 2;
                    stats[5] = 0;
                    stats[9] = posX;
                    stats[10] = posY;
                    stats[11] = 0;
                    stats[12] = 0;
                    stats[4] = 0;

                    int diffX = MathUtil.sub(targetUnitAlert.posX, stats[9]);
                    int diffY = MathUtil.sub(targetUnitAlert.posY, stats[10]);
                    // Travel time is the Manhattan distance over |moveSpeed|, times 1000 and then
                    // converted from fixed point. The clock starts at 50 rather than 0.
                    int distance = MathUtil.div(MathUtil.add(MathUtil.abs(diffX), MathUtil.abs(diffY)), MathUtil.abs(moveSpeed)) * 1000;
                    stats[11] = MathUtil.fromFixed(distance);
                    stats[12] = 50;
                  } else {
                    stats[7] = 0;
                  }

                  vibrateOn = true;
                  // This break leaves the whole stats[3] switch, so the direction update and
                  // resetFollowers are skipped for this update, but stats[4] still advances.
                  break;
                }

                alerted = true;
                targetX = Game.player.posX;
                targetY = Game.player.posY;
                // Pushes the alert target 36 px along the object's direction of travel, on each
                // axis where it came from the side.
                if (prevPosX > Game.player.posX + 16) {
                  targetX -= MathUtil.toFixed(36);
                } else if (prevPosX < Game.player.posX - 16) {
                  targetX += MathUtil.toFixed(36);
                }
                if (prevPosY > Game.player.posY + 6) {
                  targetY -= MathUtil.toFixed(36);
                } else if (prevPosY < Game.player.posY - 6) {
                  targetY += MathUtil.toFixed(36);
                }
                Game.playSound(25);
                applyState(7, Game.player);
              }
              resetFollowers();
              break checkHit;
            }
          }

          boolean collision;
          if (stats[7] == 1) {
            // Homing on the player ends within 8 px of the target, but only when stats[8] is set.
            // Straight movers end once they pass the target coordinate.
            collision = stats[8] != 0 && posX < stats[1] + MathUtil.toFixed(8)
                && posX > stats[1] - MathUtil.toFixed(8) && this.posY > stats[2] - MathUtil.toFixed(8)
                && this.posY < stats[2] + MathUtil.toFixed(8);
          } else {
            switch (stats[0]) {
              case 0://left
                collision = posX < stats[1];
                break;
              case 1://right
                collision = posX > stats[1];
                break;
              case 2://down
                collision = this.posY > stats[2];
                break;
              case 3://up
                collision = this.posY < stats[2];
                break;
              default:
                collision = false;
                break;
            }

          }

          if (collision) {
            if (vibrateOn && curSlot != -1 && hitCount >= 2) {
              vibrateOn = false;
              Game.startEvent(curSlot);
            }
            resetFollowers();

          } else if (animFinished
              && Game.isInsideMap(Game.toTile(MathUtil.fromFixed(posX)), Game.toTile(MathUtil.fromFixed(this.posY)))
              && !Game.isBlocked(Game.toTile(MathUtil.fromFixed(posX)), Game
                  .toTile(MathUtil.fromFixed(this.posY)))) {
            if (vibrateOn && curSlot != -1 && hitCount >= 2) {
              vibrateOn = false;
              Game.startEvent(curSlot);
            }
            resetFollowers();
          }
        }

        int mv1X = posX - prevPosX;
        int mv1Y = this.posY - prevPosY;

        int mv1Len = (mv1X < 0 ? -mv1X : mv1X) + (mv1Y < 0 ? -mv1Y : mv1Y);

        int speedLen = mv1Len != 0 ? ((mv1X < 0 ? -mv1X : mv1X) + (mv1Y < 0 ? -mv1Y : mv1Y)) : 1;
        int newDirY = 0;
        // Scales the step so |x| + |y| is about 60. For example, a move of (3, 1) gives (45, 15).
        // speedLen is never 0 because of the fallback to 1.
        newDirX = speedLen == 0 ? 0 : (mv1X * 60) / speedLen;
        newDirY = speedLen == 0 ? 0 : (mv1Y * 60) / speedLen;

        stats[14] = newDirX;
        stats[15] = newDirY;

        // A move of zero ends the flight.
        if (newDirX == 0 && newDirY == 0) {
          resetFollowers();
        }
        break;
      case 3:
        if (stats[7] == 1) {
          Game.pendingTarget = null;
          if (Game.focusActor != null) {
            Game.focusActor.release();
            Game.focusActor = null;
          }
        }
        // hand the pooled unit back
        if (activeUnits != null && this != null) {
          int cnt = stats[6];
          // Frees the pool entry this unit took and sets stats[6] to -1, so a second pass through
          // state 3 cannot free it twice.
          if (cnt >= 0 && cnt < 20) {
            // In the pool, active == true marks an entry as free, as initPool also sets it.
            activeUnits[cnt].active = true;
            lastSpawnTick = cnt;
            stats[6] = -1;
          }
        }
        setActionState(0);
        break;
      default:
        // Only states 1 to 3 advance the stats[4] clock.
        return;
    }
    stats[4] += speed;
  }

  private static void resetFollowers() {
    for (Actor a = actors[1]; a != null; a = a.next) {
      if (a.kind != 42) {
        continue;
      }
      if (a.stats[3] != 3) {
        // Puts every follower (kind 42) into state 3, so its next update releases its pool entry.
        a.setActionState(3);
      }
    }
    if (aiState == 19) {
      applyState(0, Game.player);
    }
  }
}
