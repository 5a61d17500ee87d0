package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import app.ui.gfx.TileImage;

public final class GameScreen extends GameCanvas implements GameCallback
{
    public static int fixedPointShift;
    public static int hintStage;
    public static int[] argValues;

    public static short[] shortValues;


    public static TileImage gridTile;
    public static TileImage borderTile;
    public static SpriteSheet[] sprites;



    public static MediaLayerPlayer[] screens;

    public static boolean finished;

    public static int animState;
    public static int frameIndex;
    public static int flagMask;
    public static int layerActive;
    static byte[] dataBytes;


    static int scriptPos;

    public static boolean active2;


    public static boolean dirtyFlag2;
    public static boolean dirtyFlag;
    public static boolean hintDisabled;
    public static boolean hudRefreshFlag;


    public static boolean cameraOnTarget;

    static int[] frameDataOffsets;
    static int[] frameSlots;
    static int[] frameEnds;
    static int[] frameStarts;
    static int[] frameSizes;
    static int[] entryKeys;
    static byte[] entryTypes;
    static byte[] dataBlob;
    static short[] frameOffsets;
    static byte[] entryFrameCounts;

    static int cinematicCount;
    static short[] cinematicIds;

    static byte[] cinematicFlags;

    static int[][] animations;

    public static int gameMode;
    public static int[] stageStepTable = {0, 0, 0, 6, 6, 0, 0, 6, 0, 3, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0};

    public static boolean overflowing;

    public static long elapsedTime;

    public static int animFrame2;

    static Actor[] activeSprites;
    static Actor[] activeSpriteOwners;
    public static Actor playerUnit;
    public static int selectedIndex;
    public static int chapter;
    public static int lastSpriteType;
    public static int posX;
    public static int posY;
    public static boolean redrawNeeded;

    static MediaLayerPlayer animator;
    static Actor battleTarget;


    public static int promptX;

    public static int promptY;

    public static int halfWidth;
    public static int halfHeight;

    public static int inputLocked;
    public static int layoutMode;

    public static final int[] layerCounts;

    // Advances the screen transition; returns true on the tick it completes.
    private static boolean advanceTurnTimer() {

        // A pending hintStage starts the closing phase: inputLocked goes negative and the mode's
        // closing animation plays once.
        if(hintStage != 0) {
            if(inputLocked == 0) {
                inputLocked = -1;
                // stageStepTable[gameMode] shifts the animation ids. Base 9 plays on closing, 8
                // loops after opening, and 7 follows a stage-4 screen change. gameMode must be
                // below 26, the table length.
                screens[0].play(stageStepTable[gameMode] + 9, 1);
                if(hintStage == 3)
                    screens[0].play(15, 1);
            }
        }

        if(screens[0].currentAnim != 8 && screens[0].currentAnim != 14 )
            dirtyFlag2 = true;

        if(inputLocked > 0) {
            elapsedTime += frameDelta;
            dirtyFlag2 = true;
            screens[0].update(frameDelta);
            if(screens[0].isFinished())
            {
                // elapsedTime counts up while opening and is pinned to 300 when that ends. The
                // closing phase counts it down and pins it to 0.
                elapsedTime = 300;
                inputLocked = 0;
                screens[0].play(stageStepTable[gameMode] + 8, -1);
                if(active2)
                    screens[0].play(14, -1);
                return true;
            }

        }else if(inputLocked < 0) {
            elapsedTime -= frameDelta;
            dirtyFlag2 = true;
            screens[0].update(frameDelta);
            // dirtyFlag cuts the closing animation short and is consumed here.
            if(screens[0].isFinished() || dirtyFlag) {
                elapsedTime = 0;
                inputLocked = 0;
                dirtyFlag = false;

                if(hintStage == 4) {
                    setNextScreen(animFrame2);
                    screens[0].play(stageStepTable[gameMode] + 7, 1);
                } else if(hintStage == 1) {
                    setNextScreen(4);
                } else if(hintStage == 2) {
                    // Stages 2 and 3 chain straight into an opening phase (inputLocked = 1), so
                    // returning true here ends only the closing half.
                    active2 = true;
                    inputLocked = 1;
                    screens[0].play(13, 1);
                } else if(hintStage == 3) {
                    active2 = false;
                    inputLocked = 1;
                }
                hintStage = 0;
                return true;
            }
        }

        return false;
    }

    static int getSelectedIndex() {
        // Masked to unsigned, so the result is 0 to 255.
        return dataBytes[scriptPos] & 255;
    }

    /**
     * Returns the largest frame time among the frames of every entry whose id is i, or 0 when no
     * entry matches. A negative time never replaces the starting 0.
     */
    private static int findMinTimeout(int i) {
        short timeout = 0;
        int j = 0;
        for(int k = 0; k < cinematicCount; k++)
        {
            if(cinematicIds[k] != i)
            {
                // Frames of all entries are stored back to back, so j is the first frame index of
                // entry k: the sum of the frame counts before it.
                j += entryFrameCounts[k];
                continue;
            }
            int l = j + entryFrameCounts[k];
            for(int i1 = j; i1 < l; i1++)
            {
                int j1 = frameOffsets[i1] + 2;
                byte type = entryTypes[i1];
                if(type == 3 || type == 2)
                    j1 += 2;
                short value = (short)((dataBlob[j1 + 1] & 255) << 8 | dataBlob[j1] & 255);
                if(timeout < value)
                    timeout = value;
            }

        }

        return timeout;
    }

    public static final void clearQueueSlots()
    {
        // animations must have at least 50 rows, each with at least 10 entries.
        for(int i = 0; i < 50; i++)
            animations[i][9] = -1;

    }

    // Runs one tick of cinematic track i; returns true once the track has ended.
    // Values in the script data are little-endian.
    private static boolean runScriptStep(int i){
        boolean flag = false;
        if(frameDataOffsets[i] == -1)
            flag = true;
        else
        {
            entryKeys[i]++;
            // The tick counter is bumped before the compare, and a frame fires only on an exact
            // match. Frame times in a track must therefore strictly increase: a next frame whose
            // time is not above the current count never fires.
            short frameTime = (short)((dataBlob[frameDataOffsets[i] + 1] & 255) << 8 | dataBlob[frameDataOffsets[i]] & 255);
            if(entryKeys[i] == frameTime)
            {
                // A frame is a 2-byte time, a 1-byte command count, then that many commands. Each
                // command is a 1-byte opcode followed by its operands, and j steps past every
                // operand byte.
                int j = frameDataOffsets[i] + 2;
                int k = dataBlob[j++] & 255;
                for(int l = 0; l < k; l++)
                {
                    // An opcode with no case here consumes no operand bytes, so the data may use
                    // only the opcodes listed, or the rest of the frame is read from the wrong
                    // offset.
                    switch(dataBlob[j++] & 255)
                    {
                        case 13: // '\r'
                            int k1 = dataBlob[j++] & 255;
                            battleTarget.setTarget(activeSprites[k1]);
                            cameraOnTarget = true;
                            j += 4;
                            break;

                        case 12: // '\f'
                            cameraOnTarget = false;
                            j += 4;
                            break;

                        case 11: // '\013'
                            cameraOnTarget = false;
                            short arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            for(int i2 = 0; i2 < layerCounts[chapter]; i2++)
                                MediaLayerPlayer.setOffset(i2, arg1, arg2);

                            // Swapping in a fresh actor with id -1 detaches the camera from the
                            // actor it followed, so the position written below never moves that
                            // actor.
                            if(battleTarget.targetActor.id != -1)
                            {
                                Actor emptyTarget = new Actor();
                                emptyTarget.id = -1;
                                battleTarget.setTarget(emptyTarget);
                            }
                            // Addition binds tighter than the shift, so this is (arg1 + 120) <<
                            // shift; with arg1 = 10 and a shift of 8 that is 130 << 8 = 33280. The
                            // same 120/160 offset is used by the per-tick camera motion below.
                            battleTarget.targetActor.worldX = arg1 + 120 << FixedMath.shift;
                            battleTarget.targetActor.worldY = arg2 + 160 << FixedMath.shift;
                            Actor.updateAllLayer0();
                            redrawNeeded = true;
                            break;

                        case 24: // '\030'
                            int i1 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            // Bit 0x800000 (8388608) also controls visibility. Here it unhides,
                            // and every set bit is cleared from flags.
                            if((i1 & 8388608) != 0)
                                activeSprites[i].hidden = false;
                            Actor actor = activeSprites[i];
                            actor.flags = actor.flags & ~i1;
                            break;

                        case 23: // '\027'
                            i1 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            if((i1 & 8388608) != 0)
                                activeSprites[i].hidden = true;
                            // Unlike case 24, this replaces the whole flag word rather than
                            // clearing bits.
                            activeSprites[i].flags = i1;
                            break;

                        case 22: // '\026'
                            int j2 = dataBlob[j++] & 255;
                            // Type 4 actors get state[13] zeroed before the new animation starts.
                            if(activeSprites[i].type == 4)
                                activeSprites[i].state[13] = 0;
                            activeSprites[i].view.play(j2, -1);
                            activeSprites[i].animId = j2;
                            break;

                        case 21: // '\025'
                            // These types hold a collision tile. It is cleared at the old position
                            // and marked again at the new one, so the old cell does not stay
                            // occupied.
                            if(activeSprites[i].type == 16 || activeSprites[i].type == 17 || activeSprites[i].type == 25 || activeSprites[i].type == 6)
                                clearCollisionTile(activeSprites[i]);
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            activeSprites[i].worldX = arg1 << FixedMath.shift;
                            activeSprites[i].worldY = arg2 << FixedMath.shift;
                            // Re-sorting after the move keeps the layer's order in step with the
                            // new position.
                            Actor.resortInLayer(activeSprites[i]);
                            if(activeSprites[i].type == 16 || activeSprites[i].type == 17 || activeSprites[i].type == 25 || activeSprites[i].type == 6)
                                markTouchedRegion(activeSprites[i]);
                            break;

                        case 50: // '2'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(100, arg1, arg2, -1, -1);
                            break;

                        case 35: // '#'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short len = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            moveCursor(arg1, arg2, len);
                            break;

                        case 39: // '\''
                            short n = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short val2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(n, val2, arg2, -1, -1);
                            break;

                        case 66: // 'B'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(111, arg1, arg2, arg3, -1);
                            break;

                        case 65: // 'A'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(110, arg1, arg2, arg3, -1);
                            break;

                        case 64: // '@'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(108, arg1, -1, -1, -1);
                            break;

                        case 63: // '?'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            short arg4 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(arg1, arg2, arg3, arg4, -1);
                            break;

                        case 62: // '>'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(105, arg1, -1, -1, -1);
                            break;

                        case 61: // '='
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(104, arg1, arg2, arg3, -1);
                            break;

                        case 60: // '<'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            layoutMode = 3;
                            promptX = 6;
                            promptY = 212;
                            overflowing = false;
                            drawPanel(103, arg1, arg2, arg3, -1);
                            break;

                        case 44: // ','
                            int k2 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            // For owners, a set visibility bit changes only hidden and leaves
                            // flags untouched; otherwise the given bits are cleared. Case 43 is
                            // the same with hide and OR.
                            if((k2 & 8388608) != 0)
                                activeSpriteOwners[i].hidden = false;
                            else
                                activeSpriteOwners[i].flags = activeSpriteOwners[i].flags & ~k2;
                            break;

                        case 43: // '+'
                            k2 = dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8 | (dataBlob[j++] & 255) << 16 | (dataBlob[j++] & 255) << 24;
                            if((k2 & 8388608) != 0)
                                activeSpriteOwners[i].hidden = true;
                            else
                                activeSpriteOwners[i].flags = activeSpriteOwners[i].flags | k2;
                            break;

                        case 42: // '*'
                            int i3 = dataBlob[j++] & 255;
                            activeSpriteOwners[i].view.play(i3, -1);
                            activeSpriteOwners[i].animId = i3;
                            break;

                        case 41: // ')'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            activeSpriteOwners[i].worldX = arg1 << FixedMath.shift;
                            activeSpriteOwners[i].worldY = arg2 << FixedMath.shift;
                            break;

                        case 37: // '%'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(arg1, -1, -1, -1, -1);
                            break;

                        case 36: // '$'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg3 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            moveCursor(arg1, arg2, arg3);
                            // Two trailing operand bytes are skipped unread.
                            j += 2;
                            break;

                        case 38: // '&'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            drawPanel(arg1, arg2, -1, -1, -1);
                            break;

                        case 34: // '"'
                            arg1 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            arg2 = (short)(dataBlob[j++] & 255 | (dataBlob[j++] & 255) << 8);
                            moveCursor(arg1, arg2, -1);
                            break;

                        case 32: // ' '
                            // The operands of opcodes 32 and 31 are skipped unread.
                            j += 2;
                            break;

                        case 31: // '\037'
                            j += 4;
                            break;
                    }
                }

                frameEnds[i] = 0;
                frameSlots[i] = 0;
                // frameSizes keeps the offset of the frame just run. The per-tick steps are zeroed
                // so that a track with no following move stops moving.
                frameSizes[i] = frameDataOffsets[i];
                // frameStarts[i] is the end of this track's data. Reaching it marks the track
                // done, but this call still returns false; true comes on the next call.
                if(j >= frameStarts[i])
                {
                    frameDataOffsets[i] = -1;
                } else
                {
                    frameDataOffsets[i] = j;
                    int l1 = entryKeys[i];
                    // This peeks at the next frame: j and j+1 hold its time, j+2 its command
                    // count, j+3 its first opcode, and j+4 onward that opcode's operands. Only the
                    // first command is checked when setting up motion.
                    short nextTime = (short)((dataBlob[j + 1] & 255) << 8 | dataBlob[j] & 255);
                    switch(entryTypes[i])
                    {
                        default:
                            break;

                        case 1: // '\001'
                            if(dataBlob[j + 3] == 11)
                            {
                                short targetX = (short)((dataBlob[j + 4 + 1] & 255) << 8 | dataBlob[j + 4] & 255);
                                short targetY = (short)((dataBlob[j + 6 + 1] & 255) << 8 | dataBlob[j + 6] & 255);
                                // Both distance and tick count are shifted into fixed point. The
                                // step is the remaining distance over the ticks left until the
                                // next frame; a 100-pixel pan with the next frame 20 ticks away
                                // gives 5 pixels per tick. A next frame time equal to the current
                                // count makes the divisor zero.
                                frameEnds[i] = fixedDiv(targetX - MediaLayerPlayer.getOffsetX() << FixedMath.shift, nextTime - l1 << FixedMath.shift);
                                frameSlots[i] = fixedDiv(targetY - MediaLayerPlayer.getOffsetY() << FixedMath.shift, nextTime - l1 << FixedMath.shift);
                            } else
                            if(dataBlob[j + 3] == 12)
                            {
                                // centerX minus the offset reduces to halfWidth / 2, so this step
                                // depends only on halfWidth, not on the current offset.
                                int centerX = MediaLayerPlayer.getOffsetX() + halfWidth / 2;
                                int centerY = MediaLayerPlayer.getOffsetY() + halfHeight / 2;
                                frameEnds[i] = fixedDiv(centerX - MediaLayerPlayer.getOffsetX() << FixedMath.shift, nextTime - l1 << FixedMath.shift);
                                frameSlots[i] = fixedDiv(centerY - MediaLayerPlayer.getOffsetY() << FixedMath.shift, nextTime - l1 << FixedMath.shift);
                            }
                            break;

                        case 2: // '\002'
                            if(dataBlob[j + 3] == 21)
                            {
                                short targetX = (short)((dataBlob[j + 4 + 1] & 255) << 8 | dataBlob[j + 4] & 255);
                                short targetY = (short)((dataBlob[j + 6 + 1] & 255) << 8 | dataBlob[j + 6] & 255);
                                frameEnds[i] = fixedDiv((targetX << FixedMath.shift) - activeSprites[i].worldX, nextTime - l1 << FixedMath.shift);
                                frameSlots[i] = fixedDiv((targetY << FixedMath.shift) - activeSprites[i].worldY, nextTime - l1 << FixedMath.shift);
                            }
                            break;

                        case 3: // '\003'
                            if(dataBlob[j + 3] == 41)
                            {
                                short targetX = (short)((dataBlob[j + 4 + 1] & 255) << 8 | dataBlob[j + 4] & 255);
                                short targetY = (short)((dataBlob[j + 6 + 1] & 255) << 8 | dataBlob[j + 6] & 255);
                                frameEnds[i] = fixedDiv((targetX << FixedMath.shift) - activeSpriteOwners[i].worldX, nextTime - l1 << FixedMath.shift);
                                frameSlots[i] = fixedDiv((targetY << FixedMath.shift) - activeSpriteOwners[i].worldY, nextTime - l1 << FixedMath.shift);
                            }
                            break;
                    }
                }
            } else
            if((cinematicFlags[i] & 1) != 0)
                switch(entryTypes[i])
                {
                    default:
                        break;

                    case 1: // '\001'
                        if(!cameraOnTarget)
                        {
                            // The camera position is rebuilt each tick from the current layer
                            // offset plus one step, not accumulated. It is left alone while the
                            // camera follows a target.
                            battleTarget.targetActor.worldX = (MediaLayerPlayer.getOffsetX() << FixedMath.shift) + (120 << FixedMath.shift) + frameEnds[i];
                            battleTarget.targetActor.worldY = (MediaLayerPlayer.getOffsetY() << FixedMath.shift) + (160 << FixedMath.shift) + frameSlots[i];
                        }
                        Actor.updateAllLayer0();
                        redrawNeeded = true;
                        break;

                    case 2: // '\002'
                        // Only type 16 clears and re-marks its collision tile here, a narrower set
                        // than in case 21.
                        if(activeSprites[i].type == 16)
                            clearCollisionTile(activeSprites[i]);
                        activeSprites[i].worldX += frameEnds[i];
                        activeSprites[i].worldY += frameSlots[i];
                        activeSprites[i].computeScreenPos();
                        if(activeSprites[i].type == 16)
                            markTouchedRegion(activeSprites[i]);
                        break;

                    case 3: // '\003'
                        // Owners are moved without recomputing a screen position.
                        activeSpriteOwners[i].worldX += frameEnds[i];
                        activeSpriteOwners[i].worldY += frameSlots[i];
                        break;
                }
        }

        return flag;
    }

    // Loads or frees the sprites of layer i to match flagMask; returns true when nothing is left to load.
    private static boolean toggleLayer(int i) {
        if(i == 0 || i == 5 || i == 6)
            if((flagMask & 97) == 0 && (layerActive & 97) != 0)
            {
                sprites[32] = null;
                sprites[33] = null;
                layerActive = layerActive & -2 << i;
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 97) == 0)
            {
                sprites[32] = createSprite(34, 1, true, true);
                sprites[33] = createSprite(36, 1, false, false);
                // Sprite 33 gets the data from resource 35 applied right after it is created.
                short[] tileData = (short[])loadResource(35);
                sprites[33].applyData(tileData);
                layerActive |= 1 << i;
                return false;
            }
        if(i == 1)
            if((flagMask & 1 << i) == 0 && (layerActive & 1 << i) != 0)
            {
                sprites[30] = null;
                sprites[31] = null;
                layerActive = layerActive & -2 << i;
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 1 << i) == 0)
            {
                sprites[30] = createSprite(37, 1, true, false);
                // Caches are built at load time for index 0 of sprite 30 and indices 0 to 3 of
                // sprite 31.
                sprites[30].buildCache(0, -1, true);
                sprites[31] = createSprite(38, 1, true, false);
                sprites[31].buildCache(0, -1, true);
                sprites[31].buildCache(1, -1, true);
                sprites[31].buildCache(2, -1, true);
                sprites[31].buildCache(3, -1, true);
                layerActive |= 1 << i;
                return false;
            }
        if(i == 3)
            if((flagMask & 1 << i) == 0 && (layerActive & 1 << i) != 0)
            {
                sprites[34] = null;
                // The tile images go with sprite 34 and are dropped together with it.
                gridTile = null;
                borderTile = null;
                layerActive = layerActive & -2 << i;
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 1 << i) == 0)
            {
                sprites[34] = createSprite(39, 1, true, true);
                buildTileImages();
                layerActive |= 1 << i;
                return false;
            }
        if(i == 4)
            if((flagMask & 1 << i) == 0 && (layerActive & 1 << i) != 0)
            {
                sprites[35] = null;
                layerActive = layerActive & -2 << i;
                return true;
            }
            else
            if((flagMask & 1 << i) != 0 && (layerActive & 1 << i) == 0)
            {
                sprites[35] = createSprite(40, 1, true, true);
                layerActive |= 1 << i;
                return false;
            }
        // Layer 2, and any layer already in the requested state, falls through to true.
        return true;
    }

    private static boolean checkTurnEnd(int i){
        boolean flag = true;
        // With hints disabled and nothing finished, call 1 ends at once without animating.
        if(hintDisabled && !finished && i == 1)
            return true;
        // The animation id is read before any play() below, so a confirm press counts only if 14
        // was already running when this tick began.
        int j = screens[0].currentAnim;
        // While hudRefreshFlag stays set, animation 13 restarts every tick. Once it finishes, the
        // looping 14 takes over.
        if(hudRefreshFlag)
            screens[0].play(13, 1);
        else
        if(j == 13 && screens[0].isFinished())
            screens[0].play(14, -1);
        if(finished)
            screens[19].update(frameDelta);
        screens[0].update(frameDelta);
        // Keys 5 and 11 both confirm, and only a confirm returns true.
        if((isKeyPressed(5) || isKeyPressed(11)) && j == 14)
        {
            if(finished)
            {
                // On a confirm after a finish, screen 19 is released and transition 0 is reset.
                screens[19] = null;
                resetTransition(0);
            }
            finished = false;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
