package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * All engine state sits in static fields, so the process holds one game state. Scripts live in
 * scriptData as a stream of commands. Each command is an opcode byte, then a byte giving the
 * argument count in 16-bit words, then the arguments, which are read with EngineBase.readShort.
 */
public final class GameEngine extends EngineBase implements GameConstants {
    public static Sprite[] sprites;
    public static Actor interlocutor;
    static AnimPlayer sharedAnim;
    public static int cursorX;
    static int[][] taskTable;
    public static int selectedItem;
    public static int selectedCategory;
    public static boolean messageShowing;
    public static int frameCounter;
    public static int transitionArg;
    public static int pendingTransition;
    public static int pendingState;
    public static int walkStep;
    public static int musicTrack;
    public static int cursorY;
    static int savedState;
    static int previousState;
    public static int[] settings;
    public static int loadStep;
    public static boolean soundEnabled;
    public static int pendingGoal;
    public static int goalThreshold;
    public static int goalPassScript;
    public static int goalFailScript;
    public static int goalsDoneMask;
    public static int goalScore;
    public static boolean listVisible;
    static boolean forceRefresh;
    public static int markedCount;
    static long[] callStack;
    static int[] scriptOffsets;
    static int callStackTop;
    static int scriptPos;
    public static int listX;
    public static int listY;
    public static int dialogActorId;
    static int currentScriptId;
    static int scriptCmdsLeft;
    static int scriptBlocking;
    static int currentTask;
    public static boolean timerActive;
    public static boolean timerPaused;
    public static int listOffset;
    public static int listSelection;
    public static boolean varSevenOn;
    public static boolean focusMode;
    public static boolean targetMarkerOn;
    public static int dialogIndex;
    public static boolean sceneStarted;
    public static boolean scriptRunning;
    public static int[] scriptVars;
    public static int targetMarkerX;
    public static int targetMarkerY;
    public static int choiceCounter;
    public static boolean fadeActive;
    public static boolean sceneIntro;
    public static int walkTarget;
    static byte[] scriptCmdCounts;
    public static boolean cinematicBars;
    public static int timerMillis;
    public static int timerEndAction;
    public static boolean walkActive;
    public static int pendingMessages;
    static byte[] scriptData;
    public static int scriptSetting;
    public static int fadeStep;
    public static int dialogLine;
    public static boolean playerAnimWait;
    public static boolean scriptDone;
    public static boolean scriptSwitchFlag;
    public static boolean walkDone;
    public static boolean skipAllowed;
    public static int gameState;
    public static AnimPlayer[] uiAnims;
    public static int[][] slotTable;
    static Actor[] objectActors;
    static Actor[] switchActors;
    static Actor player;
    public static int overrideState;
    public static int sceneTimer;
    public static int gameMode;

    private static boolean runScriptCommands() {
        int opcode = scriptData[scriptPos] & 0xff;
        // Opcodes 153 and 119 take a counter from their first argument. At 1 or below, the command
        // runs as 119 with forceRefresh set, loading the room and rebuilding layers, actors and
        // camera at once. Above 1, 153 stays a blocking command and 119 loads without the refresh.
        if (scriptCmdsLeft > 0 && (opcode == 153 || opcode == 119)) {
            forceRefresh = false;
            int count = 2;
            if (opcode == 153) {
                count = getCounter(EngineBase.readShort(scriptData, scriptPos + 2));
            } else if (opcode == 119) {
                count = getCounter(EngineBase.readShort(scriptData, scriptPos + 2));
            }
            if (count <= 1) {
                opcode = 119;
                forceRefresh = true;
            }
        }
        dispatch: while (true) {
            // Opcodes below 150 run one after another within this call
            while (scriptCmdsLeft > 0 && opcode < 150) {
                switch (opcode) {
                    case 110:
                        {
                            short actorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            short animId = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            Actor actor = Actor.findById(actorId);
                            // An unknown actor id skips the command. The message is built but not
                            // shown.
                            if (actor == null) {
                                new StringBuffer("Script_ActionSF_SetAnim: No actor with id (").append(actorId).append(")");
                                break;
                            }
                            if (actor.anim != null) {
                                if (actor.type == 15) {
                                    Actor.resetAnim(0, actor);
                                }
                                if (actor.type == 17) {
                                    actor.animId = animId;
                                }
                                actor.anim.setAnim(animId, -1);
                            }
                            break;
                        }
                    case 111:
                        {
                            short index = EngineBase.readShort(scriptData, scriptPos + 2);
                            short value = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            if (index >= 0) {
                                switchActors[index].params[0] = value;
                            }
                            break;
                        }
                    case 112:
                        {
                            short index = EngineBase.readShort(scriptData, scriptPos + 2);
                            short value = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            // Opcode 112 also skips negative values.
                            if (index >= 0 && value >= 0) {
                                // Which parameter slot receives the value depends on the type: 53
                                // uses params[3], 54 and 55 use params[2], and other types ignore
                                // it.
                                switch (objectActors[index].type) {
                                    case 53:
                                        objectActors[index].params[3] = value;
                                        break;
                                    case 54:
                                        objectActors[index].params[2] = value;
                                        break;
                                    case 55:
                                        objectActors[index].params[2] = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 113:
                        {
                            short index = EngineBase.readShort(scriptData, scriptPos + 2);
                            short value = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            if (index >= 0) {
                                switch (objectActors[index].type) {
                                    case 53:
                                        objectActors[index].params[0] = value;
                                        break;
                                    case 54:
                                        // For type 54, a value of 1 breaks the object instead of
                                        // storing the value.
                                        if (value == 1) {
                                            Actor.breakObject(objectActors[index]);
                                            break;
                                        }
                                        objectActors[index].params[0] = value;
                                        break;
                                    case 55:
                                        objectActors[index].params[0] = value;
                                        break;
                                    case 56:
                                        objectActors[index].params[0] = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 115:
                        {
                            short actorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            short x = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            short y = EngineBase.readShort(scriptData, scriptPos + 2 + 4);
                            short extra = EngineBase.readShort(scriptData, scriptPos + 2 + 6);
                            // When the fifth argument is 1, the actor moves now. Any other value
                            // queues the move as event 115 instead.
                            if (EngineBase.readShort(scriptData, scriptPos + 2 + 8) == 1) {
                                Actor actor = Actor.findById(actorId);
                                // Type 4 actors are locked around the move, and others are
                                // detached and reattached. The position change falls between the
                                // two steps.
                                if (actor.type == 4) {
                                    setActorLocked(actor, 1);
                                } else {
                                    detachActor(actor);
                                }
                                // Script coordinates are whole units and are shifted into fixed
                                // point here.
                                actor.posX = x << MathUtil.fixedShift;
                                actor.posY = y << MathUtil.fixedShift;
                                if (actor.type == 4) {
                                    setActorLocked(actor, 0);
                                } else {
                                    attachActor(actor);
                                }
                                Actor.refresh(actor);
                                break;
                            }
                            queueEvent(115, actorId, x, y, extra);
                            break;
                        }
                    case 118:
                        playMusic(EngineBase.readShort(scriptData, scriptPos + 2));
                        break;
                    case 119:
                        {
                            loadRoom(EngineBase.readShort(scriptData, scriptPos + 2), false);
                            if (forceRefresh) {
                                refreshLayers();
                                refreshActors();
                                refreshCamera();
                                forceRefresh = false;
                            }
                            break;
                        }
                    case 120:
                        {
                            short mode = EngineBase.readShort(scriptData, scriptPos + 2);
                            // Arguments 0, 2, 3 and 5 are read, and arguments 1 and 4 are skipped.
                            short first = EngineBase.readShort(scriptData, scriptPos + 2 + 4);
                            short second = EngineBase.readShort(scriptData, scriptPos + 2 + 6);
                            short third = EngineBase.readShort(scriptData, scriptPos + 2 + 10);
                            // Mode 1 fills task fields 2, 3 and 5 and then updates tasks. Any
                            // other mode only sets field 5 to 1.
                            if (mode == 1) {
                                taskTable[currentTask][2] = first;
                                taskTable[currentTask][3] = second;
                                taskTable[currentTask][5] = third;
                                updateTasks();
                                break;
                            }
                            taskTable[currentTask][5] = 1;
                            break;
                        }
                    case 121:
                        queueEvent(108, EngineBase.readShort(scriptData, scriptPos + 2) + 11, 0, -1, -1);
                        break;
                    case 122:
                        {
                            Actor actor = Actor.findById(EngineBase.readShort(scriptData, scriptPos + 2));
                            if (actor != null) {
                                // Only a second argument of 1 hides the actor. Any other value
                                // shows it. For type 16 actors, attachment follows visibility.
                                actor.visible = EngineBase.readShort(scriptData, scriptPos + 2 + 2) != 1;
                                if (actor.type == 16) {
                                    if (actor.visible) {
                                        attachActor(actor);
                                        break;
                                    }
                                    detachActor(actor);
                                }
                            }
                            break;
                        }
                    case 123:
                        queueEvent(120, EngineBase.readShort(scriptData, scriptPos + 2), -1, -1, -1);
                        break;
                    case 124:
                        pendingTransition = 2;
                        pendingState = 6;
                        requestTransition(4);
                        break;
                    case 125:
                        queueEvent(122, EngineBase.readShort(scriptData, scriptPos + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 2), -1, -1);
                        break;
                    case 126:
                        setupScene(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 4), EngineBase.readShort(scriptData, scriptPos + 2 + 6),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 8), EngineBase.readShort(scriptData, scriptPos + 2 + 10),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 12), EngineBase.readShort(scriptData, scriptPos + 2 + 14),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 16), EngineBase.readShort(scriptData, scriptPos + 2 + 18),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 20), EngineBase.readShort(scriptData, scriptPos + 2 + 22),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 24), EngineBase.readShort(scriptData, scriptPos + 2 + 26),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 28), EngineBase.readShort(scriptData, scriptPos + 2 + 30),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 32), EngineBase.readShort(scriptData, scriptPos + 2 + 34));
                        break;
                    case 127:
                        showText(EngineBase.readShort(scriptData, scriptPos + 2), -1);
                        break;
                    case 128:
                        moveCamera(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 4), EngineBase.readShort(scriptData, scriptPos + 2 + 6),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 8), EngineBase.readShort(scriptData, scriptPos + 2 + 10));
                        break;
                    case 129:
                        // Player variant 0 uses arguments 0 to 3 and variant 1 uses arguments 4 to
                        // 7. Any other variant starts no dialog.
                        if (Actor.playerVariant == 0) {
                            startDialog(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                    EngineBase.readShort(scriptData, scriptPos + 2 + 4), EngineBase.readShort(scriptData, scriptPos + 2 + 6),
                                    false);
                            break;
                        }
                        if (Actor.playerVariant == 1) {
                            startDialog(EngineBase.readShort(scriptData, scriptPos + 2 + 8), EngineBase.readShort(scriptData, scriptPos + 2 + 10),
                                    EngineBase.readShort(scriptData, scriptPos + 2 + 12), EngineBase.readShort(scriptData, scriptPos + 2 + 14),
                                    false);
                        }
                        break;
                    case 130:
                        Actor.setActorState(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2));
                        break;
                    case 131:
                        Actor.removeById(EngineBase.readShort(scriptData, scriptPos + 2));
                        break;
                    case 132:
                        queueEvent(116, EngineBase.readShort(scriptData, scriptPos + 2), -1, -1, -1);
                        break;
                    case 133:
                        {
                            short varIndex = EngineBase.readShort(scriptData, scriptPos + 2);
                            short operation = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            short operand = EngineBase.readShort(scriptData, scriptPos + 2 + 4);
                            int value = scriptVars[varIndex];
                            // Operation 0 assigns, 1 adds and 2 subtracts. Any other operation
                            // writes the value back unchanged.
                            switch (operation) {
                                case 0:
                                    value = operand;
                                    break;
                                case 1:
                                    value += operand;
                                    break;
                                case 2:
                                    value -= operand;
                                    break;
                                default:
                                    break;
                            }
                            scriptVars[varIndex] = value;
                            // varSevenOn follows variable 7 only when it is assigned exactly 0 or
                            // 1. Adding or subtracting leaves the flag as it was.
                            if (varIndex == 7 && operation == 0) {
                                if (operand == 1) {
                                    varSevenOn = true;
                                    break;
                                }
                                if (operand == 0) {
                                    varSevenOn = false;
                                }
                            }
                            break;
                        }
                    case 134:
                        queueEvent(125, EngineBase.readShort(scriptData, scriptPos + 2), -1, -1, -1);
                        break;
                    case 135:
                        {
                            short doorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            short doorState = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            Actor door = Actor.findById(doorId);
                            if (door == null) {
                                new StringBuffer("Script_ActionSF_SetDoorState: No door with id (").append(doorId)
                                        .append(")");
                                break;
                            }
                            door.params[2] = doorState;
                            break;
                        }
                    case 136:
                        setActorFacing(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 4));
                        break;
                    case 137:
                        Actor.spawnById(EngineBase.readShort(scriptData, scriptPos + 2));
                        break;
                    case 138:
                        resetScriptState();
                        break;
                    case 139:
                        playSoundEffect(EngineBase.readShort(scriptData, scriptPos + 2));
                        break;
                    case 140:
                        {
                            Actor actor = Actor.findById(EngineBase.readShort(scriptData, scriptPos + 2));
                            if (actor != null && actor.type == 26) {
                                activateActor(actor);
                            }
                            break;
                        }
                    case 141:
                        {
                            short mode = EngineBase.readShort(scriptData, scriptPos + 2);
                            short seconds = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            short endAction = EngineBase.readShort(scriptData, scriptPos + 2 + 4);
                            switch (mode) {
                                case 0:
                                    // One second is added before converting. For example, 5
                                    // seconds gives 6000 ms.
                                    timerMillis = (seconds + 1) * 1000;
                                    timerActive = true;
                                    timerPaused = false;
                                    timerEndAction = endAction;
                                    uiAnims[23].setAnim(67, -1);
                                    break;
                                case 1:
                                    timerPaused = false;
                                    break;
                                // Mode 2 shows the timer paused without resetting timerMillis.
                                // Mode 4 activates it without touching the pause state or the time
                                // left.
                                case 2:
                                    timerActive = true;
                                    timerPaused = true;
                                    uiAnims[23].setAnim(67, -1);
                                    break;
                                case 3:
                                    timerPaused = false;
                                    timerActive = false;
                                    timerMillis = 0;
                                    break;
                                case 4:
                                    timerActive = true;
                                    uiAnims[23].setAnim(67, -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 142:
                        // Opcode 142 restores the previous Actor mode and leaves the script at
                        // once. It returns before the count is decremented.
                        Actor.currentMode = Actor.previousMode;
                        resetScriptState();
                        return false;
                    case 143:
                        adjustRelationship(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2));
                        break;
                    case 144:
                        queueEvent(108, EngineBase.readShort(scriptData, scriptPos + 2), 1, -1, -1);
                        break;
                    case 145:
                        // Only an argument of exactly 1 sets the flag. Any other value clears it.
                        if (EngineBase.readShort(scriptData, scriptPos + 2) == 1) {
                            scriptSwitchFlag = true;
                            break;
                        }
                        scriptSwitchFlag = false;
                        break;
                    case 146:
                        giveItem(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2));
                        break;
                    case 147:
                        changeState(27);
                        break;
                    case 148:
                        {
                            short x = EngineBase.readShort(scriptData, scriptPos + 2);
                            short y = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            // A third argument of 1 hides the marker. Otherwise it is shown at x
                            // and y, converted to fixed point.
                            if (EngineBase.readShort(scriptData, scriptPos + 2 + 4) == 1) {
                                targetMarkerOn = false;
                                break;
                            }
                            targetMarkerOn = true;
                            targetMarkerX = x << MathUtil.fixedShift;
                            targetMarkerY = y << MathUtil.fixedShift;
                            break;
                        }
                    case 149:
                        scriptSetting = EngineBase.readShort(scriptData, scriptPos + 2);
                        break;
                    default:
                        break;
                }
                scriptCmdsLeft--;
                // Opcode 114 has no case in the switch above and does nothing there. Its call is
                // carried out below, after the count is taken.
                int isCall;
                if (opcode == 114) {
                    isCall = 1;
                } else {
                    isCall = 0;
                }
                // Once the last command has run and it was not a call, control returns to the
                // calling script if a frame is held. Otherwise scriptCmdsLeft stays at zero and
                // the loop ends.
                if (scriptCmdsLeft <= 0 && isCall == 0) {
                    if (callStackTop >= 0) {
                        popScript();
                    }
                } else {
                    int prevPos = scriptPos;
                    // The position moves past a command only while commands remain. A call that
                    // was the script's last command leaves scriptPos on itself, so its frame saves
                    // that spot with a count of 0.
                    if (scriptCmdsLeft > 0) {
                        // Command length is 2 header bytes plus 2 bytes per argument. For example,
                        // 115 with five arguments spans 12 bytes.
                        scriptPos += ((scriptData[scriptPos + 1] & 0xff) << 1) + 2;
                    }
                    if (isCall != 0) {
                        // Save return position, remaining count and script id, then jump into the called script
                        if (callStackTop < 9) {
                            // Frames go in slots 0 to 9, and callStackTop starts below 0 when no
                            // caller is held. With all ten slots used, the call still jumps but
                            // saves no frame.
                            callStackTop++;
                            // Frame layout: script position in the high 32 bits, remaining command
                            // count in bits 16 to 31, script id in bits 0 to 15. For example,
                            // position 0x120, 3 commands left and script 7 pack to
                            // 0x0000012000030007. The count comes from an unsigned byte, so it
                            // never reaches bit 31 and cannot sign-extend into the position.
                            callStack[callStackTop] = (long) scriptPos << 32 | (scriptCmdsLeft & 0xffff) << 16 | currentScriptId & 0xffff;
                        }
                        byte[] data = scriptData;
                        // prevPos still points at the call command itself, so adding 2 reaches its
                        // first argument, the id of the script to enter.
                        prevPos += 2;
                        short scriptId = EngineBase.readShort(data, prevPos);
                        currentScriptId = scriptId;
                        scriptPos = scriptOffsets[scriptId];
                        // A script holds at most 255 commands, because its count is stored as an
                        // unsigned byte.
                        scriptCmdsLeft = scriptCmdCounts[scriptId] & 0xff;
                    }
                }
                // The next command goes through the same counter test as at entry. Any other
                // opcode restarts the dispatch loop directly.
                if (scriptCmdsLeft > 0) {
                    opcode = scriptData[scriptPos] & 0xff;
                    if (opcode != 153 && opcode != 119) {
                        continue dispatch;
                    }
                    forceRefresh = false;
                    int count = 2;
                    if (opcode == 153) {
                        count = getCounter(EngineBase.readShort(scriptData, scriptPos + 2));
                    } else if (opcode == 119) {
                        count = getCounter(EngineBase.readShort(scriptData, scriptPos + 2));
                    }
                    if (count <= 1) {
                        opcode = 119;
                        forceRefresh = true;
                    }
                }
            }
            boolean finished;
            // Reaching here with commands left means the opcode is 150 or above. Only one such
            // command runs per call, and scriptPos and scriptCmdsLeft stay on it.
            if (scriptCmdsLeft > 0) {
                switch (opcode) {
                    case 150:
                        {
                            short actorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            short animId = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            Actor actor = Actor.findById(actorId);
                            if (actor != null && actor.anim != null) {
                                AnimPlayer anim = actor.anim;
                                anim.setAnim(AnimPlayer.resetAnimId, 1);
                                anim.setAnim(animId, 1);
                                // Waiting on the animation is flagged for the player and for type
                                // 17 actors only.
                                if (actor == player) {
                                    playerAnimWait = true;
                                    break;
                                }
                                if (actor.type == 17) {
                                    playerAnimWait = true;
                                }
                            }
                            break;
                        }
                    case 151:
                        showChoice(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 4), EngineBase.readShort(scriptData, scriptPos + 2 + 6));
                        break;
                    case 152:
                        {
                            short actorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            setChannelState(11, false);
                            Actor.placePlayer(actorId);
                            Actor.resetAnim(0, player);
                            Actor.waitTimer = 500;
                            sceneTimer = 0;
                            sceneStarted = true;
                            sceneIntro = true;
                            uiAnims[0].setAnim(13, 1);
                            uiAnims[0].setPosition(120, 112);
                            startMinigame();
                            break;
                        }
                    case 153:
                        queueEvent(100, 0, EngineBase.readShort(scriptData, scriptPos + 2), -1, -1);
                        break;
                    case 154:
                        {
                            short actorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            short index = EngineBase.readShort(scriptData, scriptPos + 2 + 2);
                            dialogActorId = actorId;
                            dialogIndex = index;
                            changeState(7);
                            break;
                        }
                    case 155:
                        // Only the second argument is used. The first is skipped.
                        showHint(EngineBase.readShort(scriptData, scriptPos + 2 + 2));
                        break;
                    case 156:
                        setupChallenge(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 4), EngineBase.readShort(scriptData, scriptPos + 2 + 6),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 8));
                        break;
                    case 157:
                        setCameraBounds(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2),
                                EngineBase.readShort(scriptData, scriptPos + 2 + 4), EngineBase.readShort(scriptData, scriptPos + 2 + 6));
                        break;
                    case 158:
                        {
                            int optionCount = 0;
                            for (int option = 0; option < 6; option++) {
                                // The options are arguments 4 to 9, at byte offset 2 plus (option
                                // + 4) * 2, so option 0 sits at offset 10. Only positive ids are
                                // counted. The count matches the slots picked below only when the
                                // filled options come first.
                                if (EngineBase.readShort(scriptData, scriptPos + 2 + (option + 4 << 1)) > 0) {
                                    optionCount++;
                                }
                            }
                            int choice = EngineBase.randomRange(0, optionCount);
                            // For a type 4 interlocutor, options are picked in turn by
                            // choiceCounter instead of at random.
                            if (interlocutor != null && interlocutor.type == 4) {
                                choice = choiceCounter % optionCount;
                                choiceCounter++;
                            }
                            byte[] data = scriptData;
                            int base = scriptPos + 2;
                            choice += 4;
                            // The chosen option id goes first, then arguments 0 to 2 follow
                            // unchanged.
                            showChoice(EngineBase.readShort(data, (choice << 1) + base), EngineBase.readShort(scriptData, scriptPos + 2),
                                    EngineBase.readShort(scriptData, scriptPos + 2 + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 4));
                            break;
                        }
                    case 159:
                        {
                            int choice = EngineBase.randomRange(0, 2);
                            if (interlocutor != null && interlocutor.type == 4) {
                                // For a type 4 interlocutor, the choice between arguments 4 and 5
                                // follows the parity of variant plus choiceCounter. This case
                                // leaves the counter as it is.
                                choice = (interlocutor.variant + choiceCounter) % 2;
                            }
                            byte[] data = scriptData;
                            int base = scriptPos + 2;
                            choice += 4;
                            showChoice(EngineBase.readShort(data, (choice << 1) + base), EngineBase.readShort(scriptData, scriptPos + 2),
                                    EngineBase.readShort(scriptData, scriptPos + 2 + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 4));
                            break;
                        }
                    case 160:
                        {
                            short first = EngineBase.readShort(scriptData, scriptPos + 2);
                            // The second value is argument 5, at byte offset 10.
                            short second = EngineBase.readShort(scriptData, scriptPos + 2 + 10);
                            Actor.resetAnim(0, player);
                            listOffset = 0;
                            listX = 6;
                            listY = 212;
                            listVisible = false;
                            listSelection = 0;
                            queueEvent(103, first, second, 0, -1);
                            break;
                        }
                    case 161:
                        fadeActive = true;
                        fadeStep = 0;
                        break;
                    case 162:
                        queueEvent(120, EngineBase.readShort(scriptData, scriptPos + 2), -1, -1, -1);
                        break;
                    case 163:
                        showPortrait(EngineBase.readShort(scriptData, scriptPos + 2), EngineBase.readShort(scriptData, scriptPos + 2 + 2), false);
                        break;
                    case 164:
                        {
                            short first = EngineBase.readShort(scriptData, scriptPos + 2);
                            short second = EngineBase.readShort(scriptData, scriptPos + 2 + 10);
                            Actor.resetAnim(0, player);
                            listOffset = 0;
                            listX = 6;
                            listY = 212;
                            listVisible = false;
                            listSelection = 0;
                            queueEvent(103, first, second, 0, -1);
                            break;
                        }
                    case 165:
                        {
                            short actorId = EngineBase.readShort(scriptData, scriptPos + 2);
                            focusMode = true;
                            Actor.focusId = actorId;
                            attachActor(Actor.findById(actorId));
                            break;
                        }
                    case 166:
                        {
                            short target = EngineBase.readShort(scriptData, scriptPos + 2);
                            // The walk start is kept in whole units, converted from the player's
                            // fixed-point position.
                            Actor.walkStartX = EngineBase.fromFixed(player.posX);
                            Actor.walkStartY = EngineBase.fromFixed(player.posY);
                            walkActive = true;
                            walkDone = false;
                            walkTarget = target;
                            walkStep = 0;
                            break;
                        }
                    case 167:
                        clearAnims(0);
                        loadSpritePack(9, false);
                        // Animation slot 18 is rebuilt from sprite 17 at 120,160 after pack 9
                        // loads. Slots 26 and 27 are repositioned only when both exist.
                        uiAnims[18] = new AnimPlayer(sprites[17], 120, 160);
                        uiAnims[18].setAnim(3, 1);
                        if (uiAnims[26] != null && uiAnims[27] != null) {
                            uiAnims[26].setPosition(EngineBase.randomRange(30, 210), EngineBase.randomRange(50, 270));
                            uiAnims[26].setAnim(17, 1);
                            uiAnims[27].setPosition(EngineBase.randomRange(5, 235), EngineBase.randomRange(15, 305));
                            uiAnims[27].setAnim(17, 1);
                            uiAnims[27].setSpeed(3);
                        }
                        break;
                    default:
                        break;
                }
                // A false result together with scriptBlocking 1 marks the script as waiting on
                // this command.
                scriptBlocking = 1;
                finished = false;
            } else {
                scriptBlocking = 0;
                // The script ends only when nothing it started is still pending: no queued state,
                // message, walk, dialog or queued messages. Until then scriptCmdsLeft stays at
                // zero, so each later call comes straight back here and returns true without
                // resetting.
                if (pendingState == -1 && !messageShowing && walkTarget == 0 && pendingDialogs() == 0 && pendingMessages <= 0) {
                    scriptDone = true;
                    cinematicBars = false;
                    skipAllowed = false;
                    scriptRunning = false;
                    resetScriptState();
                    resumeGame();
                }
                finished = true;
            }
            return finished;
        }
    }

    /**
     * Returns true when the pending goal completes and false while it must still wait. The labeled
     * blocks form a cascade: each goal enters at its own level and must then pass every check
     * below it.
     */
    private static boolean checkGoal() {
        boolean handled = false;
        complete: {
            checkMode24: {
                checkMode25: {
                    checkMode23: {
                        checkMode22: {
                            checkMode21: {
                                // Goals 0 and 6 wait out mode 26, a walk, then modes 21, 22, 23,
                                // 25 and 24, and goal 0 also waits out mode 20. Goal 1 waits on
                                // mode 21 or a walk, then 22, 23, 25 and 24. Goal 2 waits on 22,
                                // 23, 25 and 24. Goal 3 waits on 23, 25 and 24. Goal 5 waits on 25
                                // and 24. Goal 4 waits on 24 only.
                                switch (pendingGoal) {
                                    case 0:
                                        if (gameMode != 20 && walkTarget == 0) {
                                            break;
                                        }
                                        return handled;
                                    case 1:
                                        break checkMode21;
                                    case 2:
                                        break checkMode22;
                                    case 3:
                                        break checkMode23;
                                    case 4:
                                        break checkMode24;
                                    case 5:
                                        break checkMode25;
                                    case 6:
                                        break;
                                    // Any other value, -1 included, skips every check and
                                    // completes at once.
                                    default:
                                        break complete;
                                }
                                if (gameMode == 26 || walkTarget != 0) {
                                    return handled;
                                }
                            }
                            if (gameMode == 21 || walkTarget != 0) {
                                return handled;
                            }
                        }
                        if (gameMode == 22) {
                            return handled;
                        }
                    }
                    if (gameMode == 23) {
                        return handled;
                    }
                }
                if (gameMode == 25) {
                    return handled;
                }
            }
            if (gameMode == 24) {
                return handled;
            }
        }
        // With overrideState set, completion moves toward pendingState 6 instead of running a
        // result script, and the goal's bit stays clear.
        if (overrideState != -1) {
            pendingTransition = 2;
            pendingState = 6;
            requestTransition(4);
        } else {
            // Goal n sets bit n. For example, goal 3 adds 8 to the mask.
            goalsDoneMask |= 1 << pendingGoal;
            // A score equal to the threshold counts as a pass.
            queueEvent(116, goalScore >= goalThreshold ? goalPassScript : goalFailScript, -1, -1, -1);
        }
        pendingGoal = -1;
        return true;
    }

    /**
     * Counts the slots among the first 10 in which any of columns 4 to 7 has bit 0x800000 set. A
     * slot with several flagged columns counts once. slotTable needs at least 10 rows of at least
     * 8 columns.
     */
    private static void countMarkedSlots() {
        int i = 0;
        markedCount = 0;
        for (; i < 10; i++) {
            if ((slotTable[i][4] & 0x800000) != 0 || (slotTable[i][5] & 0x800000) != 0 || (slotTable[i][6] & 0x800000) != 0
                    || (slotTable[i][7] & 0x800000) != 0) {
                markedCount++;
            }
        }
    }
}
