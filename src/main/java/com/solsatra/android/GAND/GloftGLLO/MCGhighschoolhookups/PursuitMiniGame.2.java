package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Script records in dataBytes are laid out as an opcode byte, an argument count byte, then two
 * bytes per argument. parseScriptRecords writes them this way and processKeyAction steps over them
 * by the same rule.
 */
public final class PursuitMiniGame extends MiniGameBase implements GameEventListener {

    static int queueHead;
    static int queueTail;
    public static int flagMask;
    public static int columnCount;
    static byte[] dataBytes;
    public static int currentMode;
    public static int chapterId;
    public static int animTimer;
    public static SpriteSheet[] sprites;
    public static int quadCount;
    static int[] pendingSpawns;
    static int spawnRecordCount;
    public static int hintStep;
    public static String playerName;
    static byte[] gameData;
    public static int lastFocusIndex;
    public static int gameMode;
    public static int coinTotal;
    static int scriptPos;
    static int[] recordOffsets;

    public static void dispatchAction(int actionId) {
        setVisible(actionId, false);
    }

    // Advances the dialog pages on key press; plays animId on the actor when the dialog ends
    private static boolean processKeyAction(int actorId, int animId) {
        // -2 stands for the car actor, so a script can address it without knowing its id.
        if (actorId == -2)
            actorId = carLogic.id;
        if (actorId == -2)
            actorId = carLogic.id;

        // Keys 5 and 11 both advance the dialog. A press while the page is still being revealed
        // only moves animTimer to the end of the page.
        if (MiniGameBase.isKeyPressed(5) || MiniGameBase.isKeyPressed(11)) {
            if (animTimer < lastFocusIndex) {
                animTimer = lastFocusIndex;
            } else if (columnCount != pageCount - 1) {
                // Moving to another page resets the reveal and bar counters so the new page starts
                // empty.
                columnCount++;
                lastFocusIndex = -1;
                animTimer = 0;
                hintStep = 0;
                barWidth = 0;
                barHeight = 0;
                cursorX3 = 0;
            } else {
                if (repeatCount - 1 > 0) {
                    // The next record starts 2 + 2*argCount bytes on. For example, a record at 40
                    // with 3 arguments is followed by one at 48.
                    int nextDefOff = scriptPos + ((dataBytes[scriptPos + 1] << 1) + 2);
                    int nextCmd = dataBytes[nextDefOff] & 0xFF;
                    // If more records follow and the next one is 151, 160 or 164, the box stays up
                    // and true is returned so that record runs at once.
                    if ((nextCmd == 151 || nextCmd == 160 || nextCmd == 164) && menuMode2 == 2) {
                        if (animId != -1)
                            Actor.findActorById(actorId).view.play(animId, -1);
                        return true;
                    }
                }
                // Otherwise the dialog ends: element 24 is hidden, menuMode2 drops to 1 and false
                // is returned.
                if (menuMode2 == 2) {
                    setVisible(24, false);
                    menuMode2 = 1;
                    if (animId != -1)
                        Actor.findActorById(actorId).view.play(animId, -1);
                    return false;
                }
            }
        } else if (menuMode2 == 0) {
            if (animId != -1)
                Actor.findActorById(actorId).view.play(animId, -1);
            return true;
        } else if (menuMode2 == 2) {
            updateScroll();
        }

        return false;
    }

    public static final int toTileIndex(int pixels) {
        // Tiles are 16 pixels wide. Division truncates toward zero, so -1 to -15 pixels also give
        // tile 0.
        return pixels / 16;
    }

    static boolean isKnownId(int id) {
        boolean found = false;
        // Linear search. knownIds must be set before the first call.
        for (int i = 0; i < knownIds.length; i++) {
            if (id == knownIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    static int[] knownIds;

    // Reads script records from data starting at pos and returns the position after them.
    // When flag is set the records are copied into dataBytes; opcode 129 also fills pendingSpawns,
    // opcode 154 the dialog tables and opcode 156 flagMask.
    private static int parseScriptRecords(byte[] data, int pos, int[] pkt, boolean flag) {
        // Reading stops at the first byte below 101. A null buffer reads nothing and returns pos
        // unchanged.
        if (data == null)
            return pos;

        boolean running = true;
        while (running && pos < data.length) {
            int opcode = data[pos] & 0xFF;
            pos++;

            // pos is stepped back so the caller sees the ending byte as the next thing to read.
            if (opcode < 101) {
                pos--;
                running = false;
            } else {
                int eventId = 0;
                // Only opcode 101 carries a two-byte event id before its argument count. With
                // extendedIds the id moves into the 10000+ range, so 25 becomes 10025.
                if (opcode == 101) {
                    eventId = MiniGameBase.readShort(data, pos) & 0xFFFF;
                    if (extendedIds) {
                        eventId += 10000;
                    }
                    pos += 2;
                }

                int argCount = data[pos] & 0xFF;
                pos++;

                switch (opcode) {
                    default:
                        if (opcode >= 102) {
                            // Every non-101 record is counted against the latest event. With flag
                            // set, a 101 record must therefore come first, or queueHead - 1 is -1.
                            if (flag) {
                                gameData[queueHead - 1]++;
                                dataBytes[queueTail++] = (byte)opcode;
                                dataBytes[queueTail++] = (byte)argCount;
                            }

                            for (int i = 0; i < argCount * 2; i++) {
                                if (flag) {
                                    dataBytes[queueTail++] = data[pos];
                                }
                                pos++;
                            }
                        } else {
                            running = false;
                        }
                        break;

                    case 101: {
                        if (flag) {
                            // Opens a new event with its id, the offset in dataBytes where its
                            // records begin, and a record count that later records increase.
                            pkt[queueHead] = eventId;
                            recordOffsets[queueHead] = queueTail;
                            gameData[queueHead] = 0;
                            queueHead++;
                        }

                        // A 101 record's bytes are skipped one per argument, not two, and are
                        // never copied.
                        pos += argCount;
                        break;
                    }

                    case 129: {
                        int head2 = 0;
                        if (flag) {
                            gameData[queueHead - 1]++;
                            head2 = queueTail;
                            dataBytes[queueTail++] = (byte)opcode;
                            dataBytes[queueTail++] = (byte)argCount;
                        }

                        for (int i = 0; i < argCount * 2; i++) {
                            if (flag) {
                                dataBytes[queueTail++] = data[pos];
                            }
                            pos++;
                        }

                        if (flag) {
                            // Each spawn record fills eight ints, so spawn n fills
                            // pendingSpawns[8n..8n+7]; the third spawn fills 16..23. The record
                            // must carry at least eight arguments.
                            int base = spawnRecordCount << 3;
                            spawnRecordCount++;
                            pendingSpawns[base] = MiniGameBase.readShort(dataBytes, head2 + 2);
                            pendingSpawns[base + 1] = MiniGameBase.readShort(dataBytes, head2 + 2 + 2);
                            pendingSpawns[base + 2] = MiniGameBase.readShort(dataBytes, head2 + 2 + 4);
                            pendingSpawns[base + 3] = MiniGameBase.readShort(dataBytes, head2 + 2 + 6);
                            pendingSpawns[base + 4] = MiniGameBase.readShort(dataBytes, head2 + 2 + 8);
                            pendingSpawns[base + 5] = MiniGameBase.readShort(dataBytes, head2 + 2 + 10);
                            pendingSpawns[base + 6] = MiniGameBase.readShort(dataBytes, head2 + 2 + 12);
                            pendingSpawns[base + 7] = MiniGameBase.readShort(dataBytes, head2 + 2 + 14);
                        }
                        break;
                    }

                    case 154: {
                        int head3 = 0;
                        if (flag) {
                            gameData[queueHead - 1]++;
                            head3 = queueTail;
                            dataBytes[queueTail++] = (byte)opcode;
                            dataBytes[queueTail++] = (byte)argCount;
                        }

                        for (int i = 0; i < argCount * 2; i++) {
                            if (flag) {
                                dataBytes[queueTail++] = data[pos];
                            }
                            pos++;
                        }

                        if (flag) {
                            dialogBoxes[dialogCount] = new CachingScriptRunner();
                            // In the copy only, the first argument is replaced by the dialog slot
                            // number. Its original value is kept in dialogIndices under that slot.
                            dialogIndices[dialogCount] = MiniGameBase.readShort(dataBytes, head3 + 2);
                            MiniGameBase.writeShort(dataBytes, head3 + 2, (short)dialogCount);
                            dialogCount++;
                        }
                        break;
                    }

                    case 156: {
                        int head4 = 0;
                        if (flag) {
                            gameData[queueHead - 1]++;
                            head4 = queueTail;
                            dataBytes[queueTail++] = (byte)opcode;
                            dataBytes[queueTail++] = (byte)argCount;
                        }

                        for (int i = 0; i < argCount * 2; i++) {
                            if (flag) {
                                dataBytes[queueTail++] = data[pos];
                            }
                            pos++;
                        }

                        if (flag) {
                            // The first argument is a bit number, so a value of 3 sets 0x8 in
                            // flagMask. The shift uses only the low five bits of the value.
                            flagMask |= 1 << MiniGameBase.readShort(dataBytes, head4 + 2);
                        }
                        break;
                    }
                }
            }
        }

        return pos;
    }

    static MediaLayerPlayer animator;
    static int cinematicCount;
    static byte[] entryFrameCounts;
    static short[] cinematicIds;
    static boolean[] cinematicActive;
    static int firstSlot;
    static int groupSize;

    private static int findEntryIndex(int tag, int token) {
        int idx = -1;
        for (int i = 0; i < cellCount; i++) {
            // Entries with 0 in column 0 are skipped. The first match wins, and -1 means none.
            if (cellGrid[i][1] == tag && cellGrid[i][2] == token && cellGrid[i][0] != 0) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    public static boolean fadeEnabled;

    private static SpriteSheet createSprite(int bmpIndex, int mask, int ctrlMode, int ctrlValue, boolean paletteApply, boolean paletteFix) {
        SpriteSheet sprite = new SpriteSheet();

        sprite.load(MiniGameBase.loadResource(bmpIndex));

        // Bit c of mask selects palette c, so mask 5 processes palettes 0 and 2. The loop ends
        // once no higher bits remain.
        for (int c = 0; (mask >> c) != 0; c++) {
            if (((mask >> c) & 1) != 0) {
                if (ctrlMode != 0) {
                    if (ctrlMode == 1) {
                        boolean colorKeyMode = sprite.hasColorKey;
                        boolean alphaKeyMode = sprite.hasAlpha;

                        int nPixels = sprite.palettes[c].length;

                        // Scales the existing alpha by ctrlValue/256 and keeps RGB. Alpha 0xFF
                        // with ctrlValue 128 becomes 0x7F.
                        if (alphaKeyMode) {
                            for (int i = nPixels - 1; i >= 0; i--)
                                sprite.palettes[c][i] = (((sprite.palettes[c][i] >>> 24) * ctrlValue) >> 8 & 0xff) << 24 | sprite.palettes[c][i] & 0xFFFFFF;
                        }
                        else if (colorKeyMode) {
                            // Magenta 0xFF00FF and fully transparent entries keep their alpha so
                            // keyed pixels stay invisible. All other entries get ctrlValue as
                            // alpha.
                            int alpha = (ctrlValue & 0xff) << 24;
                            for (int i = nPixels - 1; i >= 0; i--)
                                if ((sprite.palettes[c][i] & 0xFFFFFF) != 0xFF00FF && sprite.palettes[c][i] >> 24 != 0)
                                    sprite.palettes[c][i] = (sprite.palettes[c][i] & 0xFFFFFF) | alpha;
                        }
                        else {
                            // Without keying, every entry gets ctrlValue as alpha, including
                            // entries that were transparent.
                            int alpha = (ctrlValue & 0xff) << 24;
                            for (int i = nPixels - 1; i >= 0; i--)
                                sprite.palettes[c][i] = (sprite.palettes[c][i] & 0xFFFFFF) | alpha;
                        }
                    }
                    else if (ctrlMode == 2) {
                        // Alpha is taken from the red channel of the last palette
                        int blendMax = sprite.paletteCount - 1;
                        // Alpha comes from the red channel of the entry at the same index in the
                        // last palette, so that palette must be at least as long as palette c.
                        // Magenta and transparent entries are left alone.
                        sprite.hasColorKey = true;
                        sprite.hasAlpha = true;
                        for (int i = 0; i < sprite.palettes[c].length; i++) {
                            if ((sprite.palettes[c][i] & 0xFFFFFF) == 0xFF00FF || sprite.palettes[c][i] >> 24 == 0)
                                continue;
                            sprite.palettes[c][i] = (sprite.palettes[c][i] & 0xFFFFFF);
                            sprite.palettes[c][i] = (sprite.palettes[c][i] & 0x00FFFFFF) | ((sprite.palettes[blendMax][i] & 0x00FF0000) << 8);
                        }
                    }
                }
                if (paletteApply) sprite.buildPalette(c, 0, -1);
            }
        }
        // With paletteApply false the source stays loaded whatever paletteFix says.
        if (paletteApply && paletteFix) sprite.releaseSource();
        return sprite;
    }

    private static String formatMessage(String original) {
        // A null input is returned as null and an empty one unchanged.
        String s = original;
        // Format token: \%<cmd>
        if (original != null && !s.equals("")) {
            int off = s.indexOf("\\%");
            if (off != -1) {
                int value = -1;
                while (off != -1) {
                    // \%A to \%G, in either case, insert itemCounts[0] to [6], so "x\%b" with
                    // itemCounts[1] = 4 gives "x4". The token is always three characters. Any
                    // other letter repeats the previous token's value, or -1 for the first token.
                    switch (s.charAt(off + 2)) {
                        case 'A':
                        case 'a':
                            value = itemCounts[0];
                            break;
                        case 'B':
                        case 'b':
                            value = itemCounts[1];
                            break;
                        case 'C':
                        case 'c':
                            value = itemCounts[2];
                            break;
                        case 'D':
                        case 'd':
                            value = itemCounts[3];
                            break;
                        case 'E':
                        case 'e':
                            value = itemCounts[4];
                            break;
                        case 'F':
                        case 'f':
                            value = itemCounts[5];
                            break;
                        case 'G':
                        case 'g':
                            value = itemCounts[6];
                            break;
                    }
                    s = new StringBuffer().append(s.substring(0, off)).append(value).append(s.substring(off + 3)).toString();
                    off = s.indexOf("\\%");
                }
            }
        }

        // Format token: \{first|second}
        if (s != null && !s.equals("")) {
            int off = s.indexOf("\\{");
            while (off != -1) {
                int off1 = s.indexOf('|', off + 2);
                int off2 = s.indexOf('}', off1 + 1);
                // Variant 0 keeps the text before '|'; any other variant keeps the text after it.
                if (Actor.textVariant == 0) {
                    s = new StringBuffer().append(s.substring(0, off)).append(s.substring(off + 2, off1)).append(s.substring(off2 + 1)).toString();
                } else {
                    s = new StringBuffer().append(s.substring(0, off)).append(s.substring(off1 + 1, off2)).append(s.substring(off2 + 1)).toString();
                }
                off = s.indexOf("\\{");
            }

            // Token: %b / %l
            off = s.indexOf("%");
            if (off != -1) {
                while (off != -1) {
                    // %l and %b swap with textVariant. Variant 0 gives the player name for %l and
                    // string 559 for %b. Other variants give string 560 for %l and the player name
                    // for %b. Other % sequences are left as they are.
                    if (s.charAt(off + 1) == 'l') {
                        if (Actor.textVariant == 0) {
                            s = new StringBuffer().append(s.substring(0, off)).append(playerName).append(s.substring(off + 2)).toString();
                        } else {
                            s = new StringBuffer().append(s.substring(0, off)).append(getString(560)).append(s.substring(off + 2)).toString();
                        }
                    } else if (s.charAt(off + 1) == 'b') {
                        if (Actor.textVariant == 0) {
                            s = new StringBuffer().append(s.substring(0, off)).append(getString(559)).append(s.substring(off + 2)).toString();
                        } else {
                            s = new StringBuffer().append(s.substring(0, off)).append(playerName).append(s.substring(off + 2)).toString();
                        }
                    }
                    off++;
                    off = s.indexOf("%", off);
                }
            }
        }

        return s;
    }

    private static String stripAccents(String text) {
        int max = text.length();
        // Each replacement swaps one char for one, so the length and max stay valid. Only the
        // lowercase accented letters listed are mapped before the final uppercase.
        for (int i = 0; i < max; i++) {
            switch (text.charAt(i)) {
                case '\u00E8': case '\u00E9': case '\u00EA':
                case '\u00EB':
                    text = new StringBuffer().append(text.substring(0, i)).append('E').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00E0': case '\u00E2':
                    text = new StringBuffer().append(text.substring(0, i)).append('A').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00E7':
                    text = new StringBuffer().append(text.substring(0, i)).append('C').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00EE': case '\u00EF':
                    text = new StringBuffer().append(text.substring(0, i)).append('I').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00F4':
                    text = new StringBuffer().append(text.substring(0, i)).append('O').append(text.substring(i + 1, max)).toString();
                    break;
                case '\u00F9': case '\u00FB':
                    text = new StringBuffer().append(text.substring(0, i)).append('U').append(text.substring(i + 1, max)).toString();
                    break;
            }
        }
        return text.toUpperCase();
    }

    private static String padTextToWidth(SpriteSheet sheet, String text) {
        String s = text;
        if (text == null || text.equals(""))
            return s;

        // A token \[bmp|x|frame] becomes middle dots as wide as the frame's first module. The
        // middle field must parse as an integer but is not used.
        int offset = s.indexOf("\\[");
        int targetWidth = sheet.getSpaceWidth() << FixedPoint.shift;
        // With no token or a zero space width, the text is returned unchanged.
        if (offset != -1 && targetWidth > 0) {
            while (offset != -1) {
                int pipe1 = s.indexOf('|', offset + 2);
                int pipe2 = s.indexOf('|', pipe1 + 1);
                int closeBracket = s.indexOf(']', pipe2 + 1);
                int bmp = Integer.parseInt(s.substring(offset + 2, pipe1));
                Integer.parseInt(s.substring(pipe1 + 1, pipe2));

                int itemCount = Integer.parseInt(s.substring(pipe2 + 1, closeBracket));
                int itemIdx = sprites[animIndexMap[bmp]].getFrameModule(itemCount, 0);
                int itemPx = sprites[animIndexMap[bmp]].getModuleWidth(itemIdx);
                // The dot count is module width divided by space width, so a 24 px module with 6
                // px spaces gives 4 dots.
                int nPads = MiniGameBase.fixedToInt(MiniGameBase.fixedDiv(itemPx << FixedPoint.shift, targetWidth));

                // The first dot replaces the whole \[..] token, the others are inserted after it
                for (int i = 0; i < nPads; i++) {
                    closeBracket++;
                    s = new StringBuffer().append(s.substring(0, offset + i)).append('\u00B7').append(s.substring(closeBracket + i)).toString();
                    closeBracket = offset - 1;
                }

                offset = s.indexOf("\\[");
            }
        }

        return s;
    }

    public static boolean counterRunning;
    public static boolean busy;
    static int repeatCount;
    public static int[] itemCounts;
    public static int[] argValues;
    public static int flagBits;
    static int dialogCount;
    static CachingScriptRunner[] dialogBoxes;
    static int[] dialogIndices;
    public static MediaLayerPlayer[] screens;
    public static int[] activeSlots;
    private static int[][] difficultyTable;
    public static boolean extendedIds;
    public static int[] valueTable;
    public static int barWidth;
    public static int barHeight;
    public static int activeItem2;
    public static int cursorX3;
    public static int promptX;
    public static int promptY;

    private static void updateActiveSlot(int id, int idx) {
        // idx 1 adds id to the first empty slot. Because 0 marks an empty slot, id 0 cannot be
        // stored. A full table drops the id, and duplicates are allowed.
        if (idx == 1) {
            if (activeSlots == null)
                activeSlots = new int[10];
            for (int i = 0; i < 10; i++) {
                if (activeSlots[i] == 0) {
                    activeSlots[i] = id;
                    break;
                }
            }
        } else {
            // Any other idx removes the first slot holding id. activeSlots must already exist.
            for (int i = 0; i < 10; i++) {
                if (activeSlots[i] == id) {
                    activeSlots[i] = 0;
                    break;
                }
            }
        }
    }

    public static int lastKey;

    public static Actor activeLogic;
    static Actor carLogic;
    private static int[] animIndexMap;
    public static int menuMode2;
    static int groupAction;
    public static int pageCount;
    public static String currentName;
    public static boolean pendingFlag;
    public static int pendingValue;
    public static int coinIndex;
    public static boolean hudRefreshFlag;
    public static int cellCount;
    public static int[][] cellGrid;

    static void drawPanel(int capabilityIdx, int targetId, int arg1, int arg2, int arg3) {
        // The loop lets case 116 chain to the next target by looping instead of recursing. Every
        // other path ends at the break after the switch.
        while (true) {
            searchAgain : switch (capabilityIdx) {
                default:
                    break;

                case 123:
                    Actor.setCameraFlags(targetId, arg1);
                    break;

                case 124:
                    Actor.setFlagOwner(targetId);
                    break;

                case 10:
                case 11:
                case 12:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    moveCursor(targetId, capabilityIdx, -1);
                    break;

                case 121: {
                    // 10000 is added to reach the extended id range that parseScriptRecords uses
                    // with extendedIds.
                    Actor actor = Actor.findActorById(targetId + 10000);
                    if (actor != null) {
                        // state[6] is 1 while chasing and 0 while fleeing. Fleeing also clears
                        // state[5].
                        actor.state[6] = arg1 == 0 ? 1 : 0;
                        if (arg1 == 0) {
                            actor.startChase();
                        } else {
                            actor.startFlee();
                            actor.state[5] = 0;
                            markTouchedRegion(actor);
                        }
                    }
                    break;
                }

                case 116:
                    if (isBlocked(targetId, false))
                        break;
                    Actor actor;
                    actor = Actor.findActorById(targetId);
                    if (actor == null) {
                        isFlagSet(targetId, false);
                    } else if (actor.type == 3) {
                        actor.triggerRandomAction();
                    } else if (actor.type == 5) {
                        // Conditional jump: goes on with state[3], or with state[4] when the test holds
                        int mode = actor.state[1];
                        int param = actor.state[2];
                        targetId = actor.state[3];
                        int target2 = actor.state[4];
                        int ix = 0;
                        // state[0] picks the value to test: 0 a roll from randomInt(0, 100), 1
                        // coinTotal, 2 textVariant, 10 bit state[5] of flagBits, 19 chapterId -
                        // 10, 20 zero. Other values pick an itemCounts entry.
                        switch (actor.state[0]) {
                            case 0:
                                ix = MiniGameBase.randomInt(0, 100);
                                break;
                            case 1:
                                ix = coinTotal;
                                break;
                            case 2:
                                ix = Actor.textVariant;
                                break;
                            case 3:
                                ix = itemCounts[0];
                                break;
                            case 4:
                                ix = itemCounts[1];
                                break;
                            case 5:
                                ix = itemCounts[2];
                                break;
                            case 6:
                                ix = itemCounts[3];
                                break;
                            case 7:
                                ix = itemCounts[4];
                                break;
                            case 8:
                                ix = itemCounts[5];
                                break;
                            case 9:
                                ix = itemCounts[6];
                                break;
                            case 10:
                                ix = actor.state[5];
                                ix = flagBits >> ix & 1;
                                break;
                            case 11:
                                ix = itemCounts[7];
                                break;
                            case 12:
                                ix = itemCounts[8];
                                break;
                            case 13:
                                ix = itemCounts[9];
                                break;
                            case 14:
                                ix = itemCounts[10];
                                break;
                            case 15:
                                ix = itemCounts[11];
                                break;
                            case 16:
                                ix = itemCounts[12];
                                break;
                            case 17:
                                ix = itemCounts[13];
                                break;
                            case 18:
                                ix = itemCounts[14];
                                break;
                            case 19:
                                ix = chapterId - 11 + 1;
                                break;
                            case 20:
                                ix = 0;
                                break;
                            case 21:
                                ix = itemCounts[15];
                                break;
                            case 22:
                                ix = itemCounts[16];
                                break;
                        }

                        // Mode 0 jumps when the value differs, 1 when equal, 2 when at least
                        // param, and 3 when at most param. An unknown mode sets the target to 0,
                        // which ends the chain.
                        switch (mode) {
                            case 0:
                                if (ix != param)
                                    targetId = target2;
                                break;
                            case 1:
                                if (ix == param)
                                    targetId = target2;
                                break;
                            case 2:
                                if (ix >= param)
                                    targetId = target2;
                                break;
                            case 3:
                                if (ix <= param)
                                    targetId = target2;
                                break;
                            default:
                                targetId = 0;
                                break;
                        }

                        if (targetId != 0) {
                            capabilityIdx = 116;
                            // The arguments are reset so the chained step does not receive this
                            // step's values.
                            arg3 = -1;
                            arg2 = -1;
                            arg1 = -1;
                            continue;
                        }
                    }
                    break;

                case 100:
                    if (targetId == 0) {
                        isFlagSet(arg1, false);
                    } else if (targetId == 1) {
                        setEntryState(arg1, false);
                    } else if (targetId == 2) {
                        setEntryState(arg1, true);
                    } else if (targetId >= 1000) {
                        // Ids of 1000 and above carry a group action in their last three digits,
                        // so 1003 sets groupAction to 3.
                        groupAction = targetId % 1000;
                        isFlagSet(arg1, true);
                    }
                    break;

                case 103:
                    busy = false;
                    // -1 blanks the speaker name and -2 keeps the current one. Any other id is
                    // formatted and the prompt is placed at 6, 212.
                    if (targetId == -1) {
                        currentName = " ";
                    } else if (targetId != -2) {
                        currentName = formatMessage(getLocalizedText(targetId));
                        promptX = 6;
                        promptY = 212;
                    }

                    // 0 means the last speaker, defaulting to 0. The stored speaker is then set to
                    // -1 so the next call does not reuse it.
                    if (arg1 == 0) {
                        if (Actor.lastSpeakerId == -1) {
                            Actor.lastSpeakerId = 0;
                        }
                        arg1 = Actor.lastSpeakerId;
                        Actor.lastSpeakerId = -1;
                    }

                    if (arg1 == -2) {
                        activeItem2 = carLogic.id;
                    } else {
                        activeItem2 = arg1;
                    }

                    activeLogic = null;
                    Actor actor2 = Actor.lookupActor(arg1, 1);
                    if (actor2 != null) {
                        activeLogic = actor2;
                        setState(1);
                        screens[4].play(difficultyTable[menuMode2][activeLogic.getFacingValue()], 1);
                        if (arg2 != -1) {
                            if (activeLogic.route != null) {
                                activeLogic.routeIndex = arg2;
                            }
                        }
                        if (arg3 != -1) {
                            activeLogic.view.play(arg3, -1);
                        }
                    }
                    break;

                case 125:
                    if (targetId == 0) {
                        Actor.sceneFlag = true;
                    } else {
                        Actor.sceneFlag = false;
                    }
                    break;

                case 118:
                    Actor.addEquipped(targetId);
                    break;

                case 119:
                    Actor.removeEquipped(targetId);
                    break;

                case 120:
                    // This only starts while currentValue is below maxValues[19]; the target
                    // itself is not capped.
                    if (Actor.currentValue < Actor.maxValues[19]) {
                        counterRunning = true;
                        Actor.targetValue = Actor.currentValue + targetId;
                    }
                    break;

                case 102:
                    clearFlagById(targetId);
                    break;

                case 117:
                    raiseMinDepth(targetId);
                    break;

                case 115: {
                    int actorId = targetId;
                    Actor current = Actor.lookupActor(actorId, 1);
                    if (current != null && current.type == 4) {
                        current.state[10] = arg1;
                        current.state[11] = arg2;
                        if (arg3 == 0) {
                            current.setAnimMode(1);
                        } else {
                            current.setAnimMode(2);
                        }
                        // -1 drops any interactor link set by case 122.
                        current.state[15] = -1;
                    } else if (current != null && current.type == 15) {
                        current.state[5] = arg1;
                        current.state[6] = arg2;
                        Actor.applyState(6, current);
                    }
                    break;
                }

                case 122: {
                    Actor actor3 = Actor.lookupActor(targetId, 1);
                    Actor interactor = Actor.lookupActor(arg1, 1);
                    if (actor3 != null && actor3.type == 4 && interactor != null && interactor.type == 20) {
                        // state[15] holds the interactor id, and state[10] and state[11] take the
                        // interactor's state[0] and state[1] as the target.
                        actor3.state[15] = arg1;
                        actor3.state[14] = 0;
                        actor3.state[10] = interactor.state[0];
                        actor3.state[11] = interactor.state[1];
                        actor3.setAnimMode(1);
                    }
                    break;
                }

                case 101:
                    for (int i = 0; i < cinematicCount; i++) {
                        if (cinematicIds[i] != targetId)
                            continue;

                        int baseId = 0;
                        // Slots for track i start after the frame counts of all earlier tracks.
                        // Counts 3, 2, 4 give track 2 slots 5 to 8.
                        for (int p = 0; p < i; p++)
                            baseId += entryFrameCounts[p];

                        firstSlot = baseId;
                        groupSize = entryFrameCounts[i];
                        for (int k = 0; k < groupSize; k++) {
                            switch (arg1) {
                                case 0:
                                    clearActiveSprite(firstSlot + k);
                                    break;
                                case 1:
                                    cinematicActive[firstSlot + k] = false;
                                    break;
                                case 2:
                                    cinematicActive[firstSlot + k] = true;
                                    break;
                            }
                        }

                        StringBuffer sb = new StringBuffer("Stop Cinematic Track ");
                        sb.append(i);

                        // Only the first track with a matching id is handled.
                        break searchAgain;
                    }
                    break;

                case 108:
                    if (arg1 == 1) {
                        setTickState(targetId, false);
                    } else {
                        setVisible(targetId, false);
                    }
                    break;
            }
            break;
        }
    }

};
