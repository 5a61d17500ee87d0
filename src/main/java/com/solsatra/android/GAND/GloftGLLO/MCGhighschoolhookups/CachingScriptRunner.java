/*
 * Extends the script runner with 24 cache slots that dialogue functions fill through
 * executeFunction, so callers can read what a node's scripts would produce without moving through
 * the dialogue. executeFunction copies call parameters into slots. Several effects, such as
 * sounds, shakes and the score change of function 7, run only when its blocking flag is set. The
 * static activeId, when not -1, lets only the gated function with that id act. collectValues and
 * resetChildCache simulate choice links and read the slots back. loadState walks a node tree
 * depth-first, restoring values and flags between siblings and recording the lowest and highest of
 * one value, while enterBlock and reset zero every slot.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

public final class CachingScriptRunner extends ScriptRunner {
    /**
     * Recursion depth of loadState, raised on entry for a non-null node and lowered on exit.
     */
    public static int depth;
    /**
     * Indexed by cache id, which for most caching functions is the function id itself; functions 0
     * and 3 write to slots 16 and 15 instead. Slots start null and are allocated on first write.
     */
    int[][] cacheArrays = new int[24][];

    CachingScriptRunner() {
    }

    /**
     * Reallocates only when the slot is missing or its length differs, so repeated writes of the
     * same size reuse the array.
     */
    private void setCache(int cacheId, int[] values) {
        if (this.cacheArrays[cacheId] == null || this.cacheArrays[cacheId].length != values.length) {
            this.cacheArrays[cacheId] = new int[values.length];
        }

        try {
            GameCanvas.copyArray(values, this.cacheArrays[cacheId], values.length);
        } catch (Exception e) {
            new StringBuffer("SetCacheArray: ").append(e.toString());
        }
    }

    /**
     * Returns a newly allocated array of the slot's length filled through GameCanvas.copyArray, or
     * null when the slot was never written.
     */
    private int[] getCache(int cacheId) {
        int[] copy = null;

        if (this.cacheArrays[cacheId] != null) {
            copy = new int[this.cacheArrays[cacheId].length];
            try {
                GameCanvas.copyArray(this.cacheArrays[cacheId], copy, copy.length);
            } catch (Exception e) {
                new StringBuffer("GetCacheArray: ").append(e.toString());
            }
        }
        return copy;
    }

    /**
     * Zeroes every allocated slot in place rather than dropping it, so slot lengths survive, and
     * clears the activeId filter so every gated function acts again.
     */
    private void resetCache() {
        activeId = -1;
        for (int i = 0; i < this.cacheArrays.length; i++) {
            if (this.cacheArrays[i] != null) {
                for (int p = 0; p < this.cacheArrays[i].length; p++) {
                    this.cacheArrays[i][p] = 0;
                }
            }
        }
    }

    /**
     * Simulates one link of the current choice node without moving current; a null current, a
     * non-choice node or an index out of range does nothing.
     */
    final void resetChildCache(int childIndex) {
        if (this.current != null && childIndex >= 0 && childIndex < this.current.activeLinkCount && this.current.isChoice) {
            this.current.getLink(childIndex).simulate();
        }
    }

    /**
     * Returns false and leaves current unchanged when current is not a choice node or the index is
     * outside 0..activeLinkCount-1.
     */
    final boolean enterChild(int childIndex) {
        if (this.current != null && this.current.isChoice && childIndex >= 0 && childIndex < this.current.activeLinkCount) {
            this.current = this.current.getLink(childIndex);
            this.current.enter();
            return true;
        }
        return false;
    }

    /**
     * Gives one number per active link of the current choice node: for each link the slot is reset
     * to a single zero, the link is simulated and element 0 of the slot is read. A link whose
     * scripts never write that slot therefore yields 0. Returns null when current is null or not a
     * choice node.
     */
    final int[] collectValues(int cacheId) {
        int[] result = null;
        if (this.current != null && this.current.isChoice) {
            result = new int[this.current.activeLinkCount];
            int p = 0;

            for (int i = 0; i < this.current.activeLinkCount; i++) {
                // Restored to length 1 every round because setCache during the previous link may
                // have replaced the slot with an array of another length.
                if (this.cacheArrays[cacheId] == null || this.cacheArrays[cacheId].length != 1) {
                    this.cacheArrays[cacheId] = new int[1];
                }
                this.cacheArrays[cacheId][0] = 0;

                this.current.getLink(i).simulate();
                if (getCache(cacheId) != null) {
                    result[p] = getCache(cacheId)[0];
                    p++;
                } else {
                    result[p] = 0;
                    p++;
                }
            }
            ScriptNode node = this.current;
            node.simulate();
        }

        return result;
    }

    /**
     * Active link count of the current choice node, or 0 when there is no current node or it is
     * not a choice.
     */
    final int childCount() {
        if (this.current != null && this.current.isChoice) {
            return this.current.activeLinkCount;
        }
        return 0;
    }

    /**
     * Reads one element directly from the slot; a missing slot or an index at or past its length
     * gives 0.
     */
    final int getCachedValue(int cacheId, int index) {
        if (this.cacheArrays[cacheId] != null && (this.cacheArrays[cacheId]).length > index)
            return this.cacheArrays[cacheId][index];
        return 0;
    }

    /**
     * Visits every node reachable below node, running each forward (execute) or as a dry run
     * (simulate), with activeId limiting which gated functions react. The runner's values and
     * flags are captured before the children run and restored after each child returns, with links
     * recomputed, so every sibling starts from the parent's state. On the way out, values[cacheId]
     * updates minSeen and maxSeen.
     */
    public final void loadState(int cacheId, int activeId, ScriptNode node, boolean forward) {
        callCount++;

        if (node != null) {
            depth++;
            this.activeId = activeId;
            node.refreshLinks(forward);

            if (forward) {
                node.execute();
            } else {
                node.simulate();
            }

            // childCount is fixed here, before any child runs, even though refreshLinks is called
            // again inside the loop.
            int childCount = node.activeLinkCount;
            int[] values = getSaveState();
            int childIndex = 0;

            while (childIndex < childCount) {
                loadState(cacheId, activeId, node.getLink(childIndex), forward);
                try {
                    GameCanvas.copyArray(values, this.values, this.values.length);
                } catch (Exception e) {
                    new StringBuffer("LoadSaveStateArray: ").append(e.toString());
                }

                for (int j = 0; j < this.flags.length; j++) {
                    // Flags sit after the values in the snapshot; for example, with 3 values and 2
                    // flags, flag 1 is read from index 4.
                    this.flags[j] = values[this.values.length + j] == 1;
                }

                node.refreshLinks(forward);
                childIndex++;
            }

            this.activeId = -1;
            // Example: with values[cacheId] 40, minSeen 50 and maxSeen 60, minSeen becomes 40 and
            // maxSeen stays 60.
            minSeen = (this.values[cacheId] < minSeen) ? this.values[cacheId] : minSeen;
            maxSeen = (this.values[cacheId] > maxSeen) ? this.values[cacheId] : maxSeen;
            depth--;
        }
    }

    /**
     * Lowest and highest values[cacheId] seen as loadState calls finish their nodes.
     */
    static int minSeen;
    static int maxSeen;
    /**
     * Counts every loadState call, including calls with a null node.
     */
    public static int callCount;
    /**
     * Filter for executeFunction: -1 lets every gated function act, any other value lets only the
     * function with that id act; the query functions 12, 18, 19 and 22 are not gated.
     */
    static int activeId;

    /**
     * Called by DiaCondition for each function word, with blocking equal to the condition's write
     * mode and params in the order they were pushed.
     */
    @Override
    final void executeFunction(int functionId, int[] params, boolean blocking) {
        switch (functionId) {
            case 0:
                if (this.activeId == -1 || functionId == this.activeId) {
                    // With a nonzero Actor.variant the second parameter replaces the first before
                    // caching, so element 0 of slot 16 holds the variant's value.
                    if (Actor.variant != 0) {
                        params[0] = params[1];
                    }
                    setCache(16, params);
                }
                break;
            case 1:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 4:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 2:
                if (this.activeId != -1 && functionId != this.activeId) {
                    break;
                }
                if (blocking) {
                    Actor.setShake(params[0], params[1]);
                }
            case 11:
                if (this.activeId != -1 && functionId != this.activeId) {
                    break;
                }
                if (blocking) {
                    Actor.setNextScene(params[0]);
                }
            case 19:
                // Query functions answer through DiaCondition.setResult, whose tagged value
                // DiaCondition pushes as the call's result; here it is the current score.
                DiaCondition.setResult(Actor.score);
                break;
            case 3:
                if (this.activeId == -1 || functionId == this.activeId) {
                    if (Actor.variant != 0) {
                        params[0] = params[1];
                    }
                    setCache(15, params);
                }
                break;
            case 5:
                if (this.activeId == -1 || functionId == this.activeId) {
                    if (blocking)
                        GameScreen.maybeFlushLog(params[0]);
                }
                break;
            case 13:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 6:
                if (this.activeId == -1 || functionId == this.activeId) {
                    Actor.lastValue = params[0];
                }
                break;
            case 15:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 16:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 17:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 18:
                // Answers with the item count at index params[0].
                DiaCondition.setResult(GameScreen.itemCounts[params[0]]);
                break;
            case 21:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                }
                break;
            case 7:
                if (this.activeId == -1 || functionId == this.activeId) {
                    setCache(functionId, params);
                    // values[0] moves by the delta and is clamped to 0..100 even in non-blocking
                    // runs; for example 95 plus 10 gives 100.
                    this.values[0] += params[0];
                    this.values[0] = this.values[0] < 0 ? 0 : this.values[0];
                    this.values[0] = 100 < this.values[0] ? 100 : this.values[0];
                    if (blocking) {
                        // Only blocking runs change the actor score, dispatching action 17 for a
                        // positive delta and 14 otherwise (zero included), then clamping to
                        // 0..maxScore.
                        Actor.score += params[0];
                        if (params[0] > 0) {
                            GameScreen.dispatchAction(17);
                        } else {
                            GameScreen.dispatchAction(14);
                        }
                        Actor.score = (Actor.score < 0) ? 0 : Actor.score;
                        Actor.score = (Actor.score < Actor.maxScore) ? Actor.score : Actor.maxScore;
                    }
                }
                break;
            case 8:
                if (this.activeId == -1 || functionId == this.activeId) {
                    if (blocking) {
                        try {
                            // Hides element params[1] when track params[0] is not playing; media
                            // exceptions are caught so the script run continues.
                            if (!MediaLayerPlayer.isPlaying(params[0])) {
                                GameScreen.setVisible(params[1], false);
                            }
                        } catch (Exception e) {
                            new StringBuffer("ExecuteFunction[DIA_COMMANDS.PLAYSOUND]-> ")
                                    .append(e.toString());
                        }
                    }
                }
                break;
            case 9:
                if (this.activeId == -1 || functionId == this.activeId) {
                    Actor.maxScore = params[0];
                }
                break;
            case 10:
                if (this.activeId == -1 || functionId == this.activeId) {
                    // The current score and its base get the same value.
                    Actor.score = Actor.scoreBase = params[0];
                }
                break;
            case 12:
                DiaCondition.setResult(Actor.lastValue);
                break;
            case 20:
                if (this.activeId == -1 || functionId == this.activeId) {
                    GameScreen.sampleSize = params[0];
                }
                break;
            case 22:
                DiaCondition.setResult(Actor.variant);
                break;
            case 23:
                if (this.activeId == -1 || functionId == this.activeId) {
                    if (blocking) {
                        try {
                            MediaLayerPlayer.stopTrack(params[0]);
                        } catch (Exception e) {
                            new StringBuffer("ExecuteFunction[DIA_COMMANDS.STOPSOUND]-> ")
                                    .append(e.toString());
                        }
                    }
                }
                break;
            // Unknown ids change nothing.
            default:
                new StringBuffer(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(functionId);
                break;
        }
    }

    /**
     * The cache is zeroed and the filter cleared before the block's start chain is entered, so
     * values cached in the previous block are not read during the new block's start-up.
     */
    @Override
    final void enterBlock(int blockId) {
        resetCache();
        super.enterBlock(blockId);
    }

    /**
     * Base state is cleared first, then the cache slots are zeroed and the filter cleared.
     */
    @Override
    final void reset() {
        super.reset();
        resetCache();
    }
}
