/*
 * Runs a small data-driven screen script stored in the byte array dataBlob, and loads and saves
 * integer and byte records through Resources. runScript finds a script entry through the table in
 * the data header, resets the per-script counters and the two five-int loop records, and sets the
 * read cursor byteCounter. On each input pass, applyControls replays the command block at
 * branchOffset against the pressed key bits, moves the list selection and the loop records, and
 * clears the keys it consumed. All of this state is static and shared, so each pass works on
 * whichever script was started last. The load methods pick a storage slot from difficulty and
 * decode big-endian ints, in the same layout the save methods write.
 */
package unnamed;

/**
 * Holds only static state and methods, so every caller shares one script cursor, one set of
 * counters and one list selection.
 */
class Assets {

    public static int[] settings;
    public static int[] settings2;
    public static int[] uiState;
    public static int stage;
    public static int pendingIndex = -1;
    public static int currentOpcode;
    /**
     * Set to 1 by runScript both before and after onScriptEnter, so a value that callback writes
     * is replaced.
     */
    public static int scriptState;
    /**
     * Read cursor into dataBlob, used by the read helpers; runScript, applyControls and
     * hasPendingExit all reposition it.
     */
    private static int bitBuffer;
    /**
     * entryOffset is the start of the running script's entry, or -1 when the script number is
     * outside the table.
     */
    private static int byteCounter, blockBase, scrollOffset, dataEnd, entryOffset;
    private static byte dataBlob[];

    public static int difficulty;
    public static int[][] channelTable;
    private static int dirtyFlags = 0;
    public static int bonusPoints;
    private static int redrawPending;
    private static int callFlag;
    /**
     * Start of the command block that applyControls replays; a value of zero or less skips the
     * block entirely.
     */
    private static int branchOffset;
    /**
     * Index of the selected list item, kept between 0 and callFlag - 1 by the keys 4 and 8
     * branches.
     */
    private static int activeCount;
    private static boolean dirty2;
    private static int defaultMode;
    private static int loopCycles;
    private static int[] pairBuffer = new int[2];
    private static int[][] cellGrid;
    /**
     * One limit byte per uiState counter: the low 7 bits give the counter's range and bit 7
     * chooses wrap-around over clamping.
     */
    private static byte[] counterLimits;
    /**
     * Two records of five ints at bases 0 and 5: the current index, the value looked up for it,
     * the maximum index (or -1 if the record is absent), a word read from the entry, and the
     * offset of the record's 16-bit table.
     */
    private static int[] loopState = new int[10];
    static byte[][] glyphTable = new byte[16][8];
    private static RasterImage cursor;
    private static Canvas2 currentScreen;
    public static int bonusAmount, selectedIndex, bankSize, credit;
    public static int frameCount, holdCount;
    public static int lastSelection2 = -1, activeSlot2 = -1, flagsByte = 0;

    public static int[] channelLevels = new int[2];

    /**
     * Starts script number script in the current stage: it remaps some numbers, notifies the old
     * script, reads the entry's header and loop records, and clears all 256 counters before
     * onScriptEnter runs.
     */
    public static void runScript(int script) {
        if (stage == 1 && settings[7] == 1 && script == 17) {
            script = 31;
        }
        redrawPending = 0;
        setSelection(-1, -1);
        int changed = 0;
        // pendingIndex holds the stage of the last script started, so onScriptChange runs only
        // when a script was already active in this same stage.
        if (pendingIndex == stage) {
            onScriptChange(stage, currentOpcode, script);
        }
        pendingIndex = stage;
        int slotCount = 0;
        if (stage == 1 && script == 1) {
            slotCount = 5;
            int slot = 208;
            if (GameController.options.isEnabled()) {
                settings2[slot] = 162;
                slot++;
                slotCount++;
                settings2[198] = 1;
                int nextSlot = 209;
            }
        }
        // slotCount reaches 6 only when stage 1 starts script 1 with the option enabled, and that
        // swaps the request for script 2.
        switch (slotCount) {
            case 6:
                script = 2;
                break;
            case 7:
                script = 3;
                break;
            default:
                break;
        }
        credit = 0;
        if (stage == 1) {
            bankSize = 0;
        }
        activeCount = 0;
        dirty2 = false;
        branchOffset = -1;
        currentOpcode = script;
        scriptState = 1;
        // little-endian 16-bit offsets from the data header
        blockBase = dataBlob[4] & 0xff | (dataBlob[5] & 0xff) << 8;
        scrollOffset = dataBlob[6] & 0xff | (dataBlob[7] & 0xff) << 8;
        dataEnd = dataBlob[8] & 0xff | (dataBlob[9] & 0xff) << 8;
        // The script table's offset sits in header bytes 2 and 3. For example, bytes 0x10 and 0x02
        // give 0x0210, which is 528. The byte at that offset holds the number of entries.
        byteCounter = dataBlob[2] & 0xff | (dataBlob[3] & 0xff) << 8;
        // Script numbers at or past the entry count take the else branch, which leaves the loop
        // records and callFlag as the previous script set them.
        if (currentOpcode < (dataBlob[byteCounter] & 0xff)) {
            byteCounter++;
            // Each table slot is a little-endian 16-bit offset. Script 3 reads the two bytes at
            // table + 1 + 6.
            byteCounter = entryOffset = dataBlob[byteCounter + currentOpcode * 2 + 0] & 0xff
                    | (dataBlob[byteCounter + currentOpcode * 2 + 1] & 0xff) << 8;
            byteCounter += 8;
            // The eighth byte after the entry start gives the number of list items. The byte after
            // it is a length of data that is skipped.
            callFlag = readByte();
            int skip = readByte();
            byteCounter += skip;
            byteCounter += 2;
            // Unlike the header offsets, the two layout dimensions are stored big-endian at entry
            // bytes 2-3 and 4-5.
            setLayoutSize((dataBlob[entryOffset + 2] & 0xff) << 8 | (dataBlob[entryOffset + 3] & 0xff) << 0,
                    (dataBlob[entryOffset + 4] & 0xff) << 8 | (dataBlob[entryOffset + 5] & 0xff) << 0);
            int loop = 0;
            int base = 0;
            while (loop < 2) {
                loopState[base + 0] = 0;
                loopState[base + 1] = 0;
                loopState[base + 2] = -1;
                // A length of zero leaves the record absent, with index -1. Otherwise byteCounter
                // moves past the rest of the record, treating length as covering the three bytes
                // read just before.
                int length = readByte();
                if (length > 0) {
                    loopState[base + 2] = readByte();
                    loopState[base + 3] = readWord();
                    // Remembers where this record's table of 16-bit values begins, so advanceLoop
                    // and the scrolling code can index into it later.
                    loopState[base + 4] = byteCounter;
                    byteCounter += length - 3;
                }
                loop++;
                base += 5;
            }
        } else {
            entryOffset = -1;
        }
        // Counters and their limits are reset for every script, so counter values never carry over
        // from one script to the next.
        for (int i = 0; i < 256; i++) {
            uiState[i] = 0;
            counterLimits[i] = 0;
        }
        readVariables(false);
        // A pending stage-1 selection is applied once and then marked consumed with -1.
        if (activeSlot2 >= 0 && stage == 1) {
            settings2[2] = lastSelection2 = activeSlot2;
            activeSlot2 = -1;
        }
        onScriptEnter(stage, currentOpcode);
        scriptState = 1;
    }

    /**
     * Applies one pass of key bits to the running script and returns the bits that are still
     * unconsumed. The command block runs first, then list navigation, the credit adjustment, the
     * loop records, and finally updateSlotFlags.
     */
    private static int applyControls(int keys) {
        if (stage == 3 && currentOpcode == 11)
            keys = keys & ~4 & ~8;
        // Key 0x40 cancels 0x20 when both are pressed together.
        if ((keys & 0x40) != 0)
            keys &= ~0x20;
        if (branchOffset > 0) {
            byteCounter = branchOffset;
            int jumpMenu = 0;
            int menuAction = 0;
            int nextScript = -1;
            int handled = 0;
            int header = readInt();
            // The header's top byte is a key filter, where 255 means handleKeyEvent is not called.
            // Bits 12 to 23 hold the two step sizes used further down.
            int keyFilter = header >> 24 & 0xff;
            // remaining counts block bytes. A plain command takes 2 bytes, a conditional one 2
            // more, and opcodes 7 to 9 one more again.
            for (int remaining = readByte(); remaining > 0; remaining -= 2) {
                int command = readByte();
                int argument = readByte();
                int extra = 0;
                // Bit 7 marks a conditional command: when counter uiState[condition] is zero, the
                // alternate byte replaces the argument.
                if ((command & 128) != 0) {
                    int condition = readByte();
                    extra = readByte();
                    --remaining;
                    --remaining;
                    if (uiState[condition] == 0)
                        argument = extra;
                }
                int opcode = command & 15;
                // Bits 4 to 6 pick which key bit triggers the command, so command 0x34 is opcode 4
                // bound to key bit 3, which is value 8.
                int keyBit = command >> 4 & 7;
                if (opcode == 7 || opcode == 9 || opcode == 8) {
                    extra = readByte();
                    --remaining;
                }
                if ((keys & 1 << keyBit) != 0) {
                    // cases 0 and 2 fall through on purpose
                    switch (opcode) {
                        // Opcodes 0 and 1 remember the current script in defaultMode and request
                        // script argument. Opcodes 2 and 3 request a return to defaultMode.
                        case 0:
                            readVariables(true);
                        case 1:
                            defaultMode = currentOpcode;
                            nextScript = argument;
                            MultiTapInput.commitMultiTap();
                            break;
                        case 2:
                            readVariables(true);
                        case 3:
                            nextScript = defaultMode;
                            MultiTapInput.commitMultiTap();
                            break;
                        // Increments a counter within its limit. With limit byte 0x83 (wrap, range
                        // 3), counter 2 becomes 0; with limit 0x03, it stays at 2.
                        case 4:
                            ++uiState[argument];
                            if (uiState[argument] >= (counterLimits[argument] & 127)) {
                                if ((counterLimits[argument] & 128) == 0)
                                    uiState[argument] = (counterLimits[argument] & 127) - 1;
                                else
                                    uiState[argument] -= counterLimits[argument] & 127;
                            }
                            break;
                        // Decrements a counter. Going below 0 clamps to 0, or wraps to range - 1
                        // when bit 7 of the limit is set.
                        case 5:
                            --uiState[argument];
                            if (uiState[argument] < 0) {
                                if ((counterLimits[argument] & 128) == 0)
                                    uiState[argument] = 0;
                                else
                                    uiState[argument] = (counterLimits[argument] & 127) - 1;
                            }
                            break;
                        case 6:
                            jumpMenu = 1;
                            menuAction = argument;
                            readVariables(true);
                            break;
                        // Opcodes 7, 8 and 9 store the argument into settings2 at the extra byte's
                        // index.
                        case 7:
                        case 9:
                        case 8:
                            settings2[extra] = argument;
                            break;
                        default:
                            break;
                    }
                    // Every key that matched a command is collected here, even when that opcode
                    // does nothing.
                    handled |= 1 << keyBit;
                }
            }
            if (keyFilter != 255)
                keys = handleKeyEvent(stage, currentOpcode, keys, keyFilter);
            // Consumed keys are removed before the script switch and the navigation below, so they
            // cannot also move the selection.
            keys &= ~handled;
            // Runs after the whole block has been read, so the rest of this pass uses the new
            // script's callFlag and loop records.
            if (nextScript >= 0)
                runScript(nextScript);
            // A menu action ends the pass early, before list navigation, credit changes and loop
            // updates.
            if (jumpMenu != 0) {
                onMenuAction(stage, menuAction);
                return keys;
            }
            int previous = activeCount;
            // A non-zero item count enables list navigation. For example, header bits 12 to 17 set
            // to 111111 make key 1 add -1, and bits 18 to 23 play the same role for key 2.
            if (callFlag != 0) {
                // signed 6-bit steps packed into the header
                if ((keys & 1) != 0)
                    activeCount += header << 14 >> 26;
                if ((keys & 2) != 0)
                    activeCount += header << 8 >> 26;
                // Keys 4 and 8 step the selection by one and wrap at the ends. With 5 items,
                // pressing key 4 at 0 gives 4, and pressing key 8 at 4 gives 0.
                if ((keys & 4) != 0) {
                    if (activeCount > 0)
                        --activeCount;
                    else
                        activeCount = callFlag - 1;
                    loopCycles = 0;
                }
                if ((keys & 8) != 0) {
                    if (activeCount < callFlag - 1)
                        ++activeCount;
                    else
                        activeCount = 0;
                    loopCycles = 0;
                }
                // navigateMenu receives both the old and the new index and may replace the result,
                // so it has the last word on the selection.
                activeCount = navigateMenu(stage, currentOpcode, previous, activeCount, keys);
                // When the second loop record exists, it acts as a scroll window: [6] is the
                // window start, [8] its span, and [9] the table of item positions.
                if (loopState[7] > 0) {
                    int position = dataBlob[loopState[9] + activeCount * 2 + 0] & 255 | (dataBlob[loopState[9] + activeCount * 2 + 1] & 255) << 8;
                    // Steps the window back while the selected item's position lies above its
                    // start. The second loop steps it forward while the position lies beyond start
                    // + span, and both stop at the table ends.
                    while (position < loopState[6] && loopState[5] > 0) {
                        --loopState[5];
                        loopState[6] = dataBlob[loopState[9] + loopState[5] * 2 + 0] & 255 | (dataBlob[loopState[9] + loopState[5] * 2 + 1] & 255) << 8;
                    }
                    while (position > loopState[6] + loopState[8] && loopState[5] < loopState[7]) {
                        ++loopState[5];
                        loopState[6] = dataBlob[loopState[9] + loopState[5] * 2 + 0] & 255 | (dataBlob[loopState[9] + loopState[5] * 2 + 1] & 255) << 8;
                    }
                }
            }
        } else if (stage == 1 && currentOpcode == 26)
            keys = handleKeyEvent(stage, currentOpcode, keys, -1);
        // With no second loop record, keys 4 and 8 move credit by bankSize instead. Credit never
        // drops below 0 and grows only while credit + bankSize stays below bonusPoints, so with a
        // bank of 10 and 35 points, 20 goes to 30 and then stays there.
        if (loopState[7] < 0) {
            if ((keys & 4) != 0) {
                if (credit > 0) {
                    credit -= bankSize;
                    GameController.gameKeys = 0;
                    HudRenderer.fadeActive = true;
                }
                if (credit < 0)
                    credit = 0;
            }
            if ((keys & 8) != 0 && credit + bankSize < bonusPoints) {
                credit += bankSize;
                GameController.gameKeys = 0;
                HudRenderer.fadeActive = true;
            }
        }
        // The first record always follows keys 1 and 2. The second follows keys 4 and 8 only when
        // no list navigation uses those keys.
        advanceLoop(keys, 1, 0);
        if (callFlag == 0)
            advanceLoop(keys, 4, 5);
        updateSlotFlags();
        return keys;
    }

    /**
     * Scans the command block for the first command bound to key bit 0, without running it. The
     * result is true only when that command is a counter step (opcode 4 or 5), and false when
     * there is no such command. It moves byteCounter as a side effect.
     */
    private static boolean hasPendingExit() {
        int keyMask = 1;
        if (branchOffset > 0) {
            byteCounter = branchOffset;
            int jumpMenu = 0;
            int menuAction = 0;
            int nextScript = -1;
            int handled = 0;
            int keyFilter = readInt() >> 24 & 0xff;
            for (int remaining = readByte(); remaining > 0; remaining -= 2) {
                int command = readByte();
                readByte();
                int extra = 0;
                if ((command & 128) != 0) {
                    int condition = readByte();
                    int alternate = readByte();
                    --remaining;
                    --remaining;
                    if (uiState[condition] == 0) {
                        int chosen = alternate;
                    }
                }
                int opcode = command & 15;
                int keyBit = command >> 4 & 7;
                // Extra bytes are read and discarded here just to keep the cursor in step with the
                // command layout.
                if (opcode == 7 || opcode == 9 || opcode == 8) {
                    readByte();
                    --remaining;
                }
                if ((keyMask & 1 << keyBit) != 0) {
                    switch (opcode) {
                        case 4:
                        case 5:
                            return true;
                        default:
                            return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves one loop record: key keyBit lowers its index and key keyBit * 2 raises it, clamped to
     * 0 through the record's maximum. The record's value is then refreshed from its table as a
     * little-endian 16-bit entry. Records with a maximum of 0 or less are left untouched.
     */
    private static void advanceLoop(int keys, int keyBit, int base) {
        if (loopState[base + 2] > 0) {
            if ((keys & keyBit) != 0) {
                --loopState[base + 0];
                if (loopState[base + 0] < 0)
                    loopState[base + 0] = 0;
            }
            if ((keys & keyBit + keyBit) != 0) {
                ++loopState[base + 0];
                if (loopState[base + 0] > loopState[base + 2])
                    loopState[base + 0] = loopState[base + 2];
            }
            loopState[base + 1] = dataBlob[loopState[base + 4] + loopState[base + 0] * 2 + 0] & 255 | (dataBlob[loopState[base + 4] + loopState[base + 0] * 2 + 1] & 255) << 8;
        }
    }

    /**
     * Decodes count big-endian ints from stored slot slot into values. It returns 0 on success and
     * 1 when the slot is empty or any exception occurs, for example data that is too short.
     */
    public static int loadIntArray(int[] values, int count, int slot, boolean withHeader) {
        int offset = 0;
        byte failed = 0;
        byte[] released = null;
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                // The two-byte header is expected only outside stage 3, so saving and loading must
                // happen under the same stage rule. Both bytes are sign-extended, so a stored byte
                // of 200 comes back as -56.
                if (withHeader && stage != 3) {
                    lastSelection2 = data[offset++];
                    flagsByte = data[offset++];
                }
                for (int i = 0; i < count; ++i) {
                    values[i] = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                    offset += 4;
                }
            } else
                failed = 1;
        } catch (Exception ex) {
            failed = 1;
        }
        released = null;
        System.gc();
        return failed;
    }

    /**
     * Reads the 24-byte record in slot 25 as six big-endian ints, in exactly the order saveHeader
     * writes them. It returns 1 when the slot is missing or too short.
     */
    public static int loadHeader2() {
        int offset = 0;
        byte failed = 0;
        byte[] released = null;
        try {
            byte[] data = Resources.loadStoredBytes(25);
            if (data != null) {
                MatchController.rallyIndex = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                offset += 4;
                settings2[200] = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                offset += 4;
                MatchController.roundNumber = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                offset += 4;
                MatchController.matchPoints = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                offset += 4;
                MatchController.matchTicks = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                offset += 4;
                MatchController.totalScore = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
            } else
                failed = 1;
        } catch (Exception ex) {
            failed = 1;
        }
        released = null;
        System.gc();
        return failed;
    }

    /**
     * Fills values row by row with big-endian ints from the slot chosen by difficulty: slot 0 to 3
     * for difficulty 0 to 3, and 0 for any other value. It returns 1 on failure.
     */
    public static int loadMatrix(int[][] values, int rows, int columns) {
        byte slot = 0;
        int offset = 0;
        switch (difficulty) {
            case 0:
                slot = 0;
                break;
            case 1:
                slot = 1;
                break;
            case 2:
                slot = 2;
                break;
            case 3:
                slot = 3;
        }
        byte failed = 0;
        byte[] released = null;
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                for (int row = 0; row < rows; ++row) {
                    for (int column = 0; column < columns; ++column) {
                        values[row][column] = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                        offset += 4;
                    }
                }
            } else
                failed = 1;
        } catch (Exception ex) {
            failed = 1;
        }
        released = null;
        System.gc();
        return failed;
    }

    /**
     * Copies count raw bytes into target and then the next 128 bytes into the 16 by 8 glyphTable,
     * so the slot needs at least count + 128 bytes.
     */
    public static int loadBytes(byte[] target, int count) {
        byte slot = 0;
        switch (difficulty) {
            case 0:
                slot = 0;
                break;
            case 1:
                slot = 1;
                break;
            case 2:
                slot = 2;
                break;
            case 3:
                slot = 3;
        }
        byte failed = 0;
        byte[] released = null;
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                for (int i = 0; i < count; ++i)
                    target[i] = data[i];
                int offset = count;
                for (int row = 0; row < 16; ++row) {
                    for (int column = 0; column < 8; ++column)
                        glyphTable[row][column] = data[column + offset];
                    offset += 8;
                }
            } else
                failed = 1;
        } catch (Exception ex) {
            failed = 1;
        }
        released = null;
        System.gc();
        return failed;
    }

    /**
     * Reads the record that saveIntArray writes, from slot 4 to 7 by difficulty; any other
     * difficulty falls back to slot 0. The header rule and return codes are the same as in
     * loadIntArray.
     */
    public static int loadIntArrayChecked(int[] values, int count, boolean withHeader) {
        int offset = 0;
        byte slot = 0;
        switch (difficulty) {
            case 0:
                slot = 4;
                break;
            case 1:
                slot = 5;
                break;
            case 2:
                slot = 6;
                break;
            case 3:
                slot = 7;
        }
        byte failed = 0;
        byte[] released = null;
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                if (withHeader && stage != 3) {
                    lastSelection2 = data[offset++];
                    flagsByte = data[offset++];
                }
                for (int i = 0; i < count; ++i) {
                    values[i] = (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
                    offset += 4;
                }
            } else
                failed = 1;
        } catch (Exception ex) {
            failed = 1;
        }
        released = null;
        System.gc();
        return failed;
    }

    /**
     * Bank n uses storage slot 21 + n for all 256 settings2 values, with the header; bank 0 is
     * slot 21.
     */
    private static int restoreBank(int bank) {
        return encodeInts(settings2, 256, 21 + bank, true);
    }

    private static int loadBank(int bank) {
        return loadIntArray(settings2, 256, 21 + bank, true);
    }

    /**
     * Encodes count ints big-endian, after the optional two header bytes, into slot 4 to 7 by
     * difficulty. It returns 1 when storeBytes reports failure and 0 otherwise.
     */
    public static int saveIntArray(int[] values, int count, boolean withHeader) {
        int offset = 0;
        byte slot = 0;
        switch (difficulty) {
            case 0:
                slot = 4;
                break;
            case 1:
                slot = 5;
                break;
            case 2:
                slot = 6;
                break;
            case 3:
                slot = 7;
        }
        // The buffer is count * 4 bytes (plus 2 with the header) plus another count * 4. For
        // example, 256 ints with the header give 2050 bytes, and loaders read only the leading
        // part.
        int size = (withHeader ? count * 4 + 2 : count * 4) + count * 4;
        byte failed = 0;
        System.gc();
        byte[] data = new byte[size];
        if (withHeader && stage != 3) {
            data[offset++] = (byte) lastSelection2;
            data[offset++] = (byte) flagsByte;
        }
        for (int i = 0; i < count; ++i) {
            data[offset + 0] = (byte) (values[i] >> 24 & 255);
            data[offset + 1] = (byte) (values[i] >> 16 & 255);
            data[offset + 2] = (byte) (values[i] >> 8 & 255);
            data[offset + 3] = (byte) (values[i] >> 0 & 255);
            offset += 4;
        }
        boolean stored = Resources.storeBytes(slot, data, size);
        data = null;
        return !stored ? 1 : failed;
    }

    /**
     * Writes six ints big-endian into a 24-byte record in slot 25, in the order loadHeader2 reads
     * them, so changing the order on one side requires the same change on the other. It returns 1
     * when storeBytes fails.
     */
    public static int saveHeader() {
        int offset = 0;
        int unusedSlot = 0;
        int size = 24;
        byte failed = 0;
        System.gc();
        byte[] data = new byte[size];
        data[offset + 0] = (byte) (MatchController.rallyIndex >> 24 & 255);
        data[offset + 1] = (byte) (MatchController.rallyIndex >> 16 & 255);
        data[offset + 2] = (byte) (MatchController.rallyIndex >> 8 & 255);
        data[offset + 3] = (byte) (MatchController.rallyIndex >> 0 & 255);
        offset += 4;
        data[offset + 0] = (byte) (settings2[200] >> 24 & 255);
        data[offset + 1] = (byte) (settings2[200] >> 16 & 255);
        data[offset + 2] = (byte) (settings2[200] >> 8 & 255);
        data[offset + 3] = (byte) (settings2[200] >> 0 & 255);
        offset += 4;
        data[offset + 0] = (byte) (MatchController.roundNumber >> 24 & 255);
        data[offset + 1] = (byte) (MatchController.roundNumber >> 16 & 255);
        data[offset + 2] = (byte) (MatchController.roundNumber >> 8 & 255);
        data[offset + 3] = (byte) (MatchController.roundNumber >> 0 & 255);
        offset += 4;
        data[offset + 0] = (byte) (MatchController.matchPoints >> 24 & 255);
        data[offset + 1] = (byte) (MatchController.matchPoints >> 16 & 255);
        data[offset + 2] = (byte) (MatchController.matchPoints >> 8 & 255);
        data[offset + 3] = (byte) (MatchController.matchPoints >> 0 & 255);
        offset += 4;
        data[offset + 0] = (byte) (MatchController.matchTicks >> 24 & 255);
        data[offset + 1] = (byte) (MatchController.matchTicks >> 16 & 255);
        data[offset + 2] = (byte) (MatchController.matchTicks >> 8 & 255);
        data[offset + 3] = (byte) (MatchController.matchTicks >> 0 & 255);
        offset += 4;
        data[offset + 0] = (byte) (MatchController.totalScore >> 24 & 255);
        data[offset + 1] = (byte) (MatchController.totalScore >> 16 & 255);
        data[offset + 2] = (byte) (MatchController.totalScore >> 8 & 255);
        data[offset + 3] = (byte) (MatchController.totalScore >> 0 & 255);
        boolean stored = Resources.storeBytes(25, data, size);
        data = null;
        return !stored ? 1 : failed;
    }
}
