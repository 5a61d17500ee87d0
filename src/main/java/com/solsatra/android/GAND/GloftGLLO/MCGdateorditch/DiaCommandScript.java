package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

/**
 * Command handlers for dialogue scripts. Each handled id can keep its last arguments in
 * slotValues[id]; commands 0 and 2 use slots 17 and 16.
 */
public final class DiaCommandScript extends DiaScript {

    int[][] slotValues;

    /**
     * A value of -1 lets every command act; any other value lets only that id act. This is shared
     * by all instances, and queries 8, 9, 10 and 19 ignore it.
     */
    static int commandFilter;

    DiaCommandScript() {
        slotValues = new int[23][];
    }

    /** Returns the stored value at the given index of a slot, or 0 if absent. */
    final int getSlotValue(int slot, int childIdx) {
        int result;
        if ((slotValues[slot] != null) && (slotValues[slot].length > childIdx)) {
            result = slotValues[slot][childIdx];
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Only a terminal node offers choices, and idx counts enabled targets only. Moving refreshes
     * the new node, which re-evaluates its conditions and runs its actions.
     */
    final boolean enterChild(int idx) {
        if ((this.current == null) || !this.current.isTerminal
                || idx < 0 || idx >= this.current.enabledCount) {
            return false;
        }
        this.current = this.current.getTarget(idx);
        this.current.refresh();
        return true;
    }

    /**
     * Evaluates the chosen target's actions quietly without moving to it.
     */
    final void clearChild(int idx) {
        if ((this.current == null) || (idx < 0) || (idx >= this.current.enabledCount)) {
            return;
        }
        if (this.current.isTerminal) {
            this.current.getTarget(idx).clearActions();
        }
    }

    final int childCount() {
        return ((this.current == null) || !this.current.isTerminal)
                ? 0 : this.current.enabledCount;
    }

    @Override
    final void seekNode(int id) {
        // Slots are cleared before seeking, so actions run during the seek start from zeroes.
        clearSlots();
        super.seekNode(id);
    }
    @Override
    final void reset() {
        super.reset();
        clearSlots();
    }

    private void clearSlots() {
        // Arrays keep their lengths; only their contents are set to 0.
        commandFilter = -1;

        for (int i = 0; i < slotValues.length; i++) {
            if (slotValues[i] != null) {
                for (int j = 0; j < slotValues[i].length; j++) {
                    slotValues[i][j] = 0;
                }
            }
        }
    }

    private void storeSlot(int type, int[] values) {
        // Copies rather than keeping args, so later changes to the caller's array do not reach the
        // slot.
        if ((this.slotValues[type] == null) || (this.slotValues[type].length != values.length)) {
            this.slotValues[type] = new int[values.length];
        }
        System.arraycopy(values, 0, this.slotValues[type], 0, values.length);
    }

    private int[] loadSlot(int type) {
        int[] result;
        if (this.slotValues[type] == null) {
            result = null;
        } else {
            result = new int[this.slotValues[type].length];
            System.arraycopy(this.slotValues[type], 0, result, 0, result.length);
        }
        return result;
    }

    /**
     * Leaves the slot as a single zero, so a child that never stores it reads 0.
     */
    final void initSlot(int type) {
        if ((slotValues[type] == null) || (slotValues[type].length != 1)) {
            slotValues[type] = new int[1];
        }
        slotValues[type][0] = 0;
    }

    /**
     * For each enabled target of a terminal node, runs its actions quietly and collects what it
     * stored in slot[0]. storeSlot ignores the executing flag, so quiet runs still fill slots.
     * Returns null for a non-terminal node.
     */
    final int[] collectChildValues(int slotType) {
        int[] result;
        int resultIdx;
        int childIdx;

        result = null;
        if ((this.current != null) && (this.current.isTerminal)) {
            result = new int[this.current.enabledCount];
            resultIdx = 0;
            for (childIdx = 0; childIdx < this.current.enabledCount; childIdx++) {
                initSlot(slotType);
                this.current.getTarget(childIdx).clearActions();

                if (loadSlot(slotType) != null) {
                    result[resultIdx++] = loadSlot(slotType)[0];
                } else {
                    result[resultIdx++] = 0;
                }

            }
            // The current node's actions are then evaluated quietly as well.
            this.current.clearActions();
        }

        return result;
    }

    @Override
    final void executeCommand(int commandIdx, int[] args, boolean flag) {
        switch (commandIdx) {

            case 6:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(commandIdx, args);
                    // values[0] changes even in quiet runs and is clamped to 0..100. For example,
                    // 95 plus 10 gives 100.
                    values[0] = values[0] + args[0];
                    values[0] = ((values[0] < 0) ? 0 : values[0]);
                    values[0] = ((100 < values[0]) ? 100 : values[0]);

                    if (flag) {
                        // Adds 5 more when the change is positive and GameScreen.busy is set, then
                        // clamps to 0..rotationMax. For example, 10 plus 3 while busy gives 18.
                        GameActor.targetRotation += args[0] + (((args[0] > 0) && GameScreen.busy)
                                ? 5 : 0);
                        GameActor.targetRotation = ((GameActor.targetRotation >= 0) ? GameActor.targetRotation : 0);
                        GameActor.targetRotation = ((GameActor.targetRotation < GameActor.rotationMax) ? GameActor.targetRotation : GameActor.rotationMax);
                        // The first matching test wins and the rest are skipped, so reaching 0
                        // from a positive rotation takes precedence.
                        if ((GameActor.rotation > 0) && (GameActor.targetRotation == 0)) {
                            GameScreen.fadeTimer = 600;
                            GameScreen.pauseTarget = 22;
                            break;
                        }
                        if (GameActor.targetRotation < GameActor.rotation) {
                            GameScreen.fadeTimer = 600;
                            GameScreen.pauseTarget = 21;
                            break;
                        }
                        if ((GameActor.rotation < GameActor.rotationMax) && (GameActor.targetRotation == GameActor.rotationMax)) {
                            GameScreen.fadeTimer = 600;
                            GameScreen.pauseTarget = 23;
                            break;
                        }
                        if (GameActor.targetRotation > GameActor.rotation) {
                            GameScreen.fadeTimer = 600;
                            GameScreen.pauseTarget = 24;
                            break;
                        }
                    }
                }
                break;

            case 7:
                if ((commandFilter == -1 || commandIdx == commandFilter) && flag) {
                    try {
                        if (!Widget.soundCommand(args[0])) {
                            StringBuffer message = new StringBuffer("playSound : ");
                             message.append(args[1]);
                        }
                    } catch (Exception exception) {
                        StringBuffer message = new StringBuffer("ExecuteFunction[DIA_COMMANDS.PLAYSOUND]-> ");
                         message.append(exception.toString());
                    }

                }
                break;

            case 22:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    if (flag) {
                        try {
                             Widget.soundCommand(args[0]);
                        } catch (Exception exception) {
                            StringBuffer message = new StringBuffer("ExecuteFunction[DIA_COMMANDS.STOPSOUND]-> ");
                             message.append(exception.toString());
                        }
                    }
                }
                break;

            case 20:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    // Applies even in quiet runs, as cases 5 and 12 do; flag is not checked.
                    GameScreen.baseSeed = args[0];
                }
                break;

            case 1:
                if ((commandFilter != -1) && (commandIdx != commandFilter)) {
                    break;
                }
                // Command 1 falls through: it also sets the level state from its own args[0] and
                // then returns targetRotation. A filtered-out command breaks before setResult and
                // yields 1.
                if (flag) {
                    GameActor.setShake(args[0], args[1]);
                }
                // falls through

            case 11:
                if ((commandFilter != -1) && (commandIdx != commandFilter)) {
                    break;
                }
                if (flag) {
                    GameActor.setLevelState(args[0]);
                }
                // falls through

            case 19:
                DiaExpression.setResult(GameActor.targetRotation);
                break;

            case 4:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    if (flag) {
                        GameScreen.flushCache(args[0]);
                    }
                }
                break;

            case 8:
                DiaExpression.setResult(GameActor.variant);
                break;

            case 9:
                DiaExpression.setResult(GameActor.rotationMin);
                break;

            case 10:
                DiaExpression.setResult(GameScreen.selectedOffset);
                break;

            case 5:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    GameActor.rotationMin = args[0];
                }
                break;

            case 12:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    GameActor.rotationMax = args[0];
                }
                break;

            case 0:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    // A nonzero variant replaces the first argument with the second before
                    // storing in slot 17, which command 17 also uses. args is a fresh array on
                    // each call.
                    if (GameActor.variant != 0) {
                        args[0] = args[1];
                    }
                    storeSlot(17, args);
                }
                break;

            case 2:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    if (GameActor.variant != 0) {
                        args[0] = args[1];
                    }
                    storeSlot(16, args);
                }
                break;

            case 3:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(3, args);
                }
                break;

            case 13:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(13, args);
                }
                break;

            case 14:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(14, args);
                }
                break;

            case 15:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(15, args);
                }
                break;

            case 16:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(16, args);
                }
                break;

            case 17:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(17, args);
                }
                break;

            case 18:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(18, args);
                }
                break;

            case 21:
                if ((commandFilter == -1) || (commandIdx == commandFilter)) {
                    storeSlot(21, args);
                }
                break;

            default:
                // Unknown ids do nothing and yield 1.
                StringBuffer missingMessage = new StringBuffer(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ");
                 missingMessage.append(commandIdx);
        }
    }
}
