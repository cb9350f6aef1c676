/*
 * Routes one key mask through the game's menu and battle-setup screens and rewrites shared static
 * state as it goes. Handling keyed by an id runs first, then handling keyed by an event number,
 * and both are split by a kind value. Each handler tests bits of the mask, writes the config,
 * statValues, counterTable and slot arrays, and then moves on through handleState, switchScreen or
 * Monsters calls. Many handlers read values that other screens stored in counterTable or config,
 * so those registers must be filled before a key arrives. The mask is returned, possibly reduced,
 * so callers see which keys a handler consumed.
 */
package unnamed;

final class AnimationScript {

    private static boolean initialized = true;
    /**
     * Rows are indexed by selectedIndex and statValues[30], and each row's entry 10 is read as a
     * per-row value. Event 67 zeroes the first 137 entries of nine rows.
     */
    public static int[][] itemIds;
    /**
     * Index of the itemIds row being shown. Event 72 steps it through 0 to statValues[32] - 1,
     * wrapping in both directions.
     */
    private static int selectedIndex;
    /**
     * Set to 0, 1, 2 or 3 by events 61, 71, 63 and 62, and to -1 by events 2 and 65. Mode 3 sends
     * several confirmations to state 34 or 39 instead of 32.
     */
    public static int mode;
    /**
     * Shared stat registers. Entry 7 selects the result path in events 64 and 104, entry 32 is the
     * number of itemIds rows in use, and entry 30 is the current row. Entries 9 to 26 are reset to
     * 0..17 by a confirm on event 28.
     */
    public static int[] statValues;
    public static int cursorX;
    public static int cursorY;
    public static boolean paused = false;
    private static GraphicsContext[] canvases;
    public static int activeState;
    public static int levelIndex;
    private static int lastCursorY = -1;
    private static StringBuffer textBuffer2;
    private static int hitLeft;
    private static int hitTop;
    private static int billboardTop;
    private static int colEnd;
    private static int baseOffset;
    private static byte[] compressedData;
    private static int[][] slotTable = new int[8][4];
    private static int[] counters = new int[2];
    public static Sprite[] sprites;
    /**
     * Used as the unit index into Board.units when event 18 builds the result figures.
     */
    public static int frameCounter = 0;
    /**
     * Seven values copied from one unit's fields in event 18. Entries 0 to 3 are added into
     * config[46] to config[49] when event 104 accepts a result.
     */
    private static int costTable[] = new int[7];
    /**
     * Six scores built in event 18. When barValue is positive, event 104 accepts a confirm only
     * after every entry is zero.
     */
    private static int levelCounts[] = new int[6];
    private static int baseCosts[] = new int[6];
    private static int counters2[] = new int[6];
    /**
     * Set by event 104 to whether all levelCounts entries are zero, or to true outright when
     * barValue is not positive.
     */
    private static boolean cleared = false;
    /**
     * Eighteen per-slot values swapped in step with layoutTable and adjust when two slots are
     * exchanged.
     */
    public static int[] colorTable2 = new int[18];
    private static int activeAnimIndex;
    private static int counterL;
    private static int counterM;
    /**
     * Indexed settings block. Entry 194 records the setup path (set to 0, 1 or 2 here and tested
     * for 4), entries 200 to 203 hold the chosen entry and two selections, and entries 33 to 38
     * are averaged into entry 68.
     */
    public static int[] config;
    /**
     * Per-screen registers. Entries 0 to 2 hold cursor positions or chosen options. On some
     * screens entries 2 and 3 hold the confirm and back action codes for event 87. Entry 4 is a
     * 0/1 flag set here, entry 9 holds a pending slot (0xff when there is none), and entry 144
     * shifts slot numbers by 11.
     */
    public static int[] counterTable;
    private static byte[] flagBytes;
    private static int frameCounter2;
    private static int endTick;
    private static boolean changed;
    private static int dragX;
    /**
     * Holds currentAction as saved by events 113 and 118. Back (0x20) in events 28, 64 and 116
     * returns to this state through handleState.
     */
    private static int defaultAction;
    public static int currentAction;
    public static int lastPlayer;
    private static int lastFrame = -1;
    /**
     * labels[0][0] is rebuilt from inputBuffer, and labels[0][1] is filled by writeText.
     */
    public static TextBuffer[][] labels;
    private static TextBuffer[] eventQueue = new TextBuffer[2];
    public static TextBuffer[] buttons = new TextBuffer[2];
    private static TextBuffer activeButton;
    /**
     * Gates event 104: only when this is positive must every levelCounts entry be zero before a
     * confirm is accepted.
     */
    private static int barValue;
    public static int[] flagsTable;
    /**
     * Packed bytes read at getTeamOffset positions. The bytes at offsets 27 and 28 past that
     * position each hold two 4-bit values.
     */
    static byte[] dataBlob;
    /**
     * Image data reloaded for the chosen picture in event 103.
     */
    private static int[][] frameImages;
    /**
     * Slot swaps that cross the 11 boundary place and release units only while this is true.
     * Leaving a battle clears it.
     */
    public static boolean boardActive;
    /**
     * Setup path 1, 2 or 3. It decides whether chosen options are stored in statValues, config or
     * byteValues.
     */
    public static int difficulty;
    /**
     * Set to 1 or 2 by the mode-select events. Event 67 returns to state 15 when it is 1 and to
     * state 30 otherwise. A value of 2 makes event 64 rebuild labels[0][0] from inputBuffer.
     */
    public static int hasExtra;
    /**
     * Raw vibration option last read from counterTable.
     */
    private static int optionValue;
    /**
     * Events 81 to 84 set columnIndex together with rangeEnd, limitA and bottomMargin. Of these
     * four, only bottomMargin is read here, by event 86.
     */
    private static int columnIndex;
    private static int rangeEnd;
    private static int limitA;
    private static int bottomMargin;
    /**
     * These three counts are always set together as 8, 12 and 16 plus the mode number. colCount is
     * passed to writeIntArray when a result is accepted.
     */
    public static int pageCountA;
    public static int colCount;
    public static int extraCount;
    /**
     * True while a selection awaits confirmation. The slot-option events then cancel rather than
     * store, and leaving a battle clears it.
     */
    public static boolean confirming = false;
    /**
     * Set to -1 when event 65 starts a new game. Events 11 to 17 use it to choose between
     * switching screen and going to state 7.
     */
    protected static int activeRow;
    /**
     * Eighteen per-slot values swapped with layoutTable and colorTable2. Every entry is refilled
     * with 25600 after a result is accepted.
     */
    public static int[] adjust;
    /**
     * Set together with endTick from entry 10 of the chosen row; bonusValue is derived from it.
     */
    private static int altScriptPos;
    /**
     * Flattened grid read at row * columnCount2 + column, with the row taken from counterTable[0]
     * and the column from counterTable[1].
     */
    private static int[] indexTable;
    private static int columnCount2 = 0;
    private static int bonusValue;
    /**
     * Seventeen bytes edited in place by the EngineCore editor; their contents become
     * labels[0][0].
     */
    private static byte[] inputBuffer = new byte[17];
    /**
     * Editor cursor, read back from EngineCore when editing ends.
     */
    private static int inputPos = 0;
    static byte[][] codeTable = new byte[16][8];
    /**
     * Entry 0 becomes config[200], and entries 1 and 2 take the chosen options on path 3. Entry 29
     * equal to 1 sends a finished quest to state 22.
     */
    static byte[] byteValues = new byte[46];
    /**
     * Filled from column 1 of codeTable's sixteen rows just before a quest starts.
     */
    static int[] glyphWidths = new int[16];
    /**
     * Two rows of eighteen slot-order entries, one row per side. Both are reset to identity by a
     * confirm on event 28 and swapped by slot pairs.
     */
    public static int[][] layoutTable;
    /**
     * Indexed by side; gives the column passed to placeUnit and releaseUnit.
     */
    public static int[] columnMap;
    /**
     * Set by event 118 together with bgDirty. Once either flag is true, that event ignores further
     * keys.
     */
    private static boolean bgLoaded;
    private static boolean bgDirty;

    /**
     * Applies one key mask to the screen given by kind, id and event, and returns the mask with
     * any bits a handler consumed cleared. The id switch runs first and may change the mask before
     * the event switch sees it. Bits 0x1 and 0x2 are tested as two separate directions, 0x20 on
     * its own, and 0x50 as either of its two bits. Recursive calls reuse the mask but drop their
     * return value.
     */
    private static int dispatchInput(int kind, int id, int input, int event) {
        switch(kind) {
            case(1):
                switch(id) {
                    case(6):
                        // When either direction bit is set, exactly one is cleared: 0x1 if
                        // present, otherwise 0x2. So 0x3 becomes 0x2, and a lone 0x1 or 0x2
                        // becomes 0. The event switch and the caller therefore see at most one
                        // direction.
                        if((input & 0x3) != 0) {
                            if((input & 0x1) != 0) {
                                input &= ~0x1;
                            } else {
                                input &= ~0x2;
                            }
                        }
                        break;
                    case(26):
                        if((input & 0x50) != 0) {
                            // On id 26 a confirm finishes the battle before the event switch runs.
                            Monsters.finishBattle();
                        }
                        break;
                    default:break;
                }
                break;
            default:break;
        }

        // The event switch sees the mask as the id switch above left it.
        switch(kind) {
            case(1):
                switch(event) {
                    case(2):
                        if((input & 0x50) != 0) {
                            // Setup path 2 sets mode to -1 and config[194] to 1. The default entry
                            // config[200] then supplies the nibble values stored below.
                            mode = -1;
                            config[194] = 1;
                            GameState.screenMode = 1;
                            difficulty = 2;
                            randomizeOffsets();
                            final int offset = getTeamOffset(config[200]);
                            // Each byte splits into a high and a low 4-bit value, and masking
                            // after the shift removes the byte's sign bits. For byte 0xA3 (-93),
                            // (-93 >> 4) & 0xf gives 10 and -93 & 0xf gives 3.
                            config[202] = dataBlob[offset + 27] >> 4 & 0xf;
                            // config[202] is passed through MathUtil.min with 12 before
                            // config[203] is set.
                            config[202] = MathUtil.min(config[202], 12);
                            config[203] = 1;
                            config[5] = dataBlob[offset + 28] & 0xf;
                            config[6] = dataBlob[offset + 28] >> 4 & 0xf;
                            config[7] = dataBlob[offset + 27] & 0xf;
                        }
                        break;
                    case(27):
                        if((input & 0x50) != 0) {
                            mode = 0;
                            difficulty = 2;
                            config[194] = 0;
                            GameState.screenMode = 3;
                            resetTileOrder();
                        }
                        break;
                    case(28):
                        // Direction keys refresh slot 1 and back returns to the saved state.
                        // Confirm is ignored only when screenMode is 5 and difficulty is 2 at the
                        // same time.
                        if((input & 0x3) != 0) refreshSlot(1);
                        if((input & 0x20) != 0) handleState(defaultAction);
                        if((input & 0x50) != 0 && (GameState.screenMode != 5 || difficulty != 2)) {
                            // The grid index is row * columnCount2 + column. With 4 columns, row 2
                            // and column 3 read indexTable[11].
                            statValues[29] = indexTable[counterTable[0] * columnCount2 + counterTable[1]];
                            config[194] = 2;
                            final int offset = getTeamOffset(statValues[29]);
                            // In mode 3, statValues[5] keeps its earlier value; other modes take
                            // the high nibble of byte 27.
                            if(mode != 3) statValues[5] = dataBlob[offset + 27] >> 4 & 0xf;
                            statValues[6] = 1;
                            statValues[2] = dataBlob[offset + 28] & 0xf;
                            statValues[3] = dataBlob[offset + 28] >> 4 & 0xf;
                            statValues[4] = dataBlob[offset + 27] & 0xf;

                            // Resets entries 9 to 26 and both layoutTable rows to the identity
                            // order 0..17 before the mode-specific setup runs. This undoes any
                            // earlier slot swaps.
                            for(int ix = 0; ix < 18; ++ix) {
                                statValues[ix + 9] = ix;
                            }
                            for(int ix = 0; ix < 2; ++ix) {
                                for(int iy = 0; iy < 18; ++iy) {
                                    layoutTable[ix][iy] = iy;
                                }
                            }
                            switch(mode) {
                                case(0):
                                    Monsters.setupFreeBattle();
                                    // Registers each of the statValues[32] rows, passing row 0's
                                    // entry 10 minus 1 for every row.
                                    for(int ix = 0; ix < statValues[32]; ++ix) {
                                        Monsters.registerUnit(itemIds[ix], itemIds[0][10] - 1);
                                    }
                                    // A current row whose entry 10 is 5 triggers the special rule
                                    // and records a free score of 0.
                                    if(itemIds[statValues[30]][10] == 5) {
                                        Monsters.applySpecialRule();
                                        Monsters.recordFreeScore(0);
                                    }
                                    // statValues[7] is set to 0 and statValues[0] to 1 before
                                    // saveGame runs, so the save includes this start.
                                    statValues[7] = 0;
                                    statValues[0] = 1;
                                    saveGame();
                                    break;
                                case(1):
                                case(3):
                                    // Modes 1 and 3 copy 32 default setting values into the
                                    // current settings before applying them, while mode 2 loads
                                    // its preset instead.
                                    System.arraycopy(Monsters.defaultSettings, 0, Monsters.currentSettings, 0, 32);
                                    Monsters.applySettings();
                                    break;
                                case(2):
                                    Monsters.loadPresetSettings();
                                    Monsters.applySettings();
                                    break;
                                default:break;
                            }
                            // Mode 3 goes to state 39; all other modes go to the state returned by
                            // getRowCount.
                            if(mode == 3) {
                                handleState(39);
                            } else {
                                handleState(getRowCount());
                            }
                        }
                        break;
                    case(29):
                        // Here back sets screenMode to 0 directly instead of returning to
                        // defaultAction, and confirm only updates config[202].
                        if((input & 0x3) != 0) refreshSlot(2);
                        else if((input & 0x20) != 0) GameState.screenMode = 0;
                        else if((input & 0x50) != 0) {
                            final int offset = getTeamOffset(indexTable[counterTable[0] * columnCount2 + counterTable[1]]);
                            config[202] = dataBlob[offset + 27] >> 4 & 0xf;
                            config[202] = MathUtil.min(config[202], 12);
                        }
                        break;
                    case(33):
                        if((input & 0x3) != 0) {
                            final boolean musicOn;
                            // Music is on when option 0 is chosen. playMusic gets 0 when
                            // Config.useAltTrack returns true and 1 otherwise. Kind 3's event 1
                            // uses the opposite encoding, with 1 meaning on.
                            Config.setMusicOn(musicOn = counterTable[0] == 0);
                            if(musicOn) {
                                if(Config.useAltTrack()) {
                                    GameState.playMusic(0);
                                } else {
                                    GameState.playMusic(1);
                                }
                            } else {
                                Config.stopMusic();
                            }
                        }
                        break;
                    case(35):
                        if((input & 0x3) != 0) {
                            // Option 0 turns vibration on and gives Config.vibrate(200) as
                            // feedback. optionValue keeps the raw choice.
                            Config.setVibration((optionValue = counterTable[1]) == 0);
                            if(optionValue == 0) {
                                Config.vibrate(200);
                            }
                        }
                        break;
                    case(61):
                        if((input & 0x50) != 0) {
                            // The four mode-select events set pageCountA, colCount and extraCount
                            // to 8, 12 and 16 plus the mode. So mode 0 gives 8, 12 and 16, and
                            // mode 3 gives 11, 15 and 19. Only mode 3 sets hasExtra to 2.
                            mode = 0;
                            pageCountA = 8;
                            colCount = 12;
                            extraCount = 16;
                            difficulty = 1;
                            hasExtra = 1;
                            restoreConfig();
                        }
                        break;
                    case(62):
                        if((input & 0x50) != 0) {
                            mode = 3;
                            difficulty = 1;
                            hasExtra = 2;
                            pageCountA = 11;
                            colCount = 15;
                            extraCount = 19;
                            restoreConfig();
                        }
                        break;
                    case(63):
                        if((input & 0x50) != 0) {
                            mode = 2;
                            pageCountA = 10;
                            colCount = 14;
                            extraCount = 18;
                            difficulty = 1;
                            hasExtra = 1;
                            restoreConfig();
                        }
                        break;
                    case(64):
                        if((input & 0x20) != 0) handleState(defaultAction);
                        if((input & 0x50) != 0) {
                            // In screenMode 5 the confirm is dispatched again as event 69, with
                            // the same kind, id and input.
                            if(GameState.screenMode == 5) {
                                dispatchInput(kind, id, input, 69);
                            } else if(config[194] == 4) {
                                config[230] = 0;
                                config[200] = byteValues[0];
                                packIndexBytes();
                                if(mode == 3) {
                                    labels[0][0] = bytesToText(inputBuffer, 0, 12).build();
                                    activeButton = labels[0][0].build();
                                    handleState(34);
                                } else {
                                    handleState(32);
                                }
                            } else {
                                resetTileOrder();
                                difficulty = 1;
                                // With hasExtra 2, label text is written first, and labels[0][0]
                                // is then rebuilt from the first 12 input bytes.
                                if(hasExtra == 2) {
                                    writeText(labels[0][1], 9, 0);
                                    packIndexBytes();
                                    labels[0][0] = bytesToText(inputBuffer, 0, 12).build();
                                    activeButton = labels[0][0].build();
                                }

                                // statValues[7] picks what happens next. A value of 3 starts a
                                // quest with difficulty 3, 1 starts a strike, and anything else
                                // finishes the battle.
                                if(statValues[7] == 3) {
                                    for(int ix = 0; ix < 16; ++ix) {
                                        glyphWidths[ix] = codeTable[ix][1];
                                    }
                                    Monsters.startQuest();
                                    difficulty = 3;
                                    config[200] = byteValues[0];
                                    if(mode == 3) {
                                        handleState(34);
                                    } else {
                                        handleState(32);
                                    }
                                } else if(statValues[7] == 1) {
                                    Monsters.prepareStrike();
                                    Monsters.startStrike();
                                    setupLayoutA();
                                    setupTurn();
                                    handleState(getRowCount());
                                } else {
                                    Monsters.finishBattle();
                                }
                            }
                        }
                        break;
                    case(65):
                        if((input & 0x50) != 0) {
                            // Starts a new game from defaults. The chained assignment zeroes
                            // config[200], [230] and [232], and entries 233 and 234 then copy 200
                            // and 201, giving 0 and 1. activeRow -1 marks the fresh start for
                            // events 11 to 17.
                            config[200] = config[230] = config[232] = 0;
                            config[201] = 1;
                            config[233] = config[200];
                            config[234] = config[201];
                            GameState.screenMode = 2;
                            mode = -1;
                            difficulty = 2;
                            config[194] = 0;
                            resetTables(false, false);
                            resetTileOrder();
                            setupTurn();
                            activeRow = -1;
                        }
                        break;
                    case(67):
                        // Wipes all progress. statValues 0 to 32 and the first 137 entries of nine
                        // itemIds rows are zeroed and saved, then state 15 or 30 follows depending
                        // on hasExtra.
                        if((input & 0x50) != 0 && GameState.screenMode != 5) {
                            resetTables(true, false);
                            for(int ix = 0; ix < 33; ++ix)
                                statValues[ix] = 0;
                            for(int ix = 0; ix < 9; ++ix) {
                                for(int iy = 0; iy < 137; ++iy) {
                                    itemIds[ix][iy] = 0;
                                }
                            }
                            statValues[0] = 0;
                            saveGame();
                            handleState(hasExtra == 1 ? 15 : 30);
                        }
                        break;
                    case(71):
                        if((input & 0x50) != 0) {
                            mode = 1;
                            pageCountA = 9;
                            colCount = 13;
                            extraCount = 17;
                            difficulty = 1;
                            hasExtra = 1;
                            restoreConfig();
                        }
                        break;
                    case(72):
                        // Cycling needs at least two rows. 0x1 steps back and 0x2 steps forward,
                        // with wrap-around. With three rows, stepping back from 0 gives 2 and
                        // stepping forward from 2 gives 0.
                        if((input & 0x3) != 0 && statValues[32] > 1) {
                            if((input & 0x1) != 0) {
                                if(selectedIndex == 0) {
                                    selectedIndex = statValues[32] - 1;
                                } else {
                                    selectedIndex--;
                                }
                            } else {
                                if(selectedIndex == statValues[32] - 1)
                                    selectedIndex = 0;
                                else {
                                    selectedIndex++;
                                }
                            }
                            frameCounter2 = 1;
                            // endTick ends up one past altScriptPos; both come from the row's
                            // entry 10.
                            altScriptPos = endTick = itemIds[selectedIndex][10];
                            endTick++;

                            Monsters.loadUnit(itemIds[selectedIndex]);
                            Monsters.loadUnitStats(itemIds[selectedIndex]);
                            Monsters.showPage(statValues[7], selectedIndex, statValues[31], 10);
                            // The offset grows as entry 10 falls below 6. With sprite 17 at height
                            // 10 and an entry of 4, bonusValue is 10 * 2 = 20.
                            bonusValue = sprites[17].getHeight(0) * (6 - altScriptPos);
                        }
                        break;
                    case(78):
                        if((input & 0x50) != 0) {
                            if(mode == 3) {
                                handleState(34);
                            } else {
                                handleState(32);
                            }
                        }
                        break;
                    case(79):
                        if((input & 0x50) != 0) {
                            openDialog(0, true);
                        }
                        break;
                    case(81):
                        columnIndex = 77;
                        rangeEnd = 177;
                        limitA = 183;
                        // Evaluates to 5, since rangeEnd is 177.
                        bottomMargin = 181 - rangeEnd + 1;
                        break;
                    case(82):
                        columnIndex = 78;
                        rangeEnd = 189;
                        limitA = 204;
                        bottomMargin = 15;
                        break;
                    case(83):
                        columnIndex = 76;
                        limitA = 156;
                        break;
                    case(84):
                        columnIndex = 13;
                        limitA = 157;
                        break;
                    case(86):
                        // When bottomMargin is non-zero, a direction key resets counterL and is
                        // swallowed: both the returned mask and Config.heldKeys are cleared.
                        if((input & 0x3) != 0 && bottomMargin != 0) {
                            counterL = 0;
                            input = 0;
                            Config.heldKeys = 0;
                        }
                        break;
                    case(87):
                        if((input & 0x50) != 0) {
                            // counterTable[2] and [3] are action codes, with -1 meaning none. A
                            // top byte of 2 dispatches the low 24 bits again as an event, and any
                            // other non-zero top byte passes them to switchScreen. For example,
                            // 0x02000010 dispatches event 16. On confirm, a zero top byte goes to
                            // state config[253].
                            if(counterTable[2] != -1) {
                                if((counterTable[2] >> 24) != 0) {
                                    if((counterTable[2] >> 24) == 2) {
                                        dispatchInput(levelIndex, currentAction, input, counterTable[2] & 0xffffff);
                                    } else {
                                        switchScreen(levelIndex, counterTable[2] & 0xffffff);
                                    }
                                } else {
                                    handleState(config[253]);
                                }
                            }
                        }
                        if((input & 0x20) != 0) {
                            if(counterTable[3] != -1) {
                                if((counterTable[3] >> 24) != 0) {
                                    if((counterTable[3] >> 24) == 2) {
                                        dispatchInput(levelIndex, currentAction, input, counterTable[3] & 0xffffff);
                                    } else {
                                        switchScreen(levelIndex, counterTable[3] & 0xffffff);
                                    }
                                } else {
                                    // On back, a zero top byte means the whole code is used as the
                                    // state number.
                                    handleState(counterTable[3]);
                                }
                            }
                        }
                        break;
                    case(99):
                        if((input & 0x50) != 0) {
                            // While editing, only bit 0x40 ends the edit. The editor closes and
                            // the cursor is read back. If the byte at the cursor is 45, it becomes
                            // 0, and the label is rebuilt from the bytes before the cursor.
                            if(EngineCore.isEditing()) {
                                if((input & 0x40) != 0) {
                                    frameCounter2++;
                                    EngineCore.closeEditor();
                                    inputPos = EngineCore.cursorPosition();
                                    if(inputBuffer[inputPos] == 45) {
                                        inputBuffer[inputPos] = 0;
                                        labels[0][0] =
                                                bytesToText(inputBuffer, 0, inputPos).build();
                                    }
                                }
                            } else {
                                // Opening the editor swallows this key, so the caller does not act
                                // on it as well.
                                EngineCore.openEditor(0, inputBuffer, inputPos);
                                input = 0;
                                Config.heldKeys = 0;
                            }
                        } else if((input & 0x20) != 0) {
                            EngineCore.closeEditor();
                            handleState(10);
                        }

                        // While the editor stays open, any mask without 0x40 is returned as 0.
                        if(EngineCore.isEditing() && (input & 0x40) == 0) input = 0;
                        break;
                    case(102):
                        Monsters.handleMove(input);
                        break;
                    case(103):
                        if((input & 0x3) != 0) {
                            // The picture number is written one-based, as counterTable[3] + 1. The
                            // image is reloaded at the size of sprite 24's frame 0.
                            writeText(labels[0][1], 33, counterTable[3] + 1);
                            frameImages = null;
                            frameImages = Layout.loadImage(Layout.pictures[counterTable[3]], 1,
                                    sprites[24].getWidth(0), sprites[24].getHeight(0), 0, 0);
                        }
                        break;
                    case(104):
                        // With barValue at or below zero the check is skipped, so cleared stays
                        // true and the result is accepted.
                        cleared = true;
                        if(barValue > 0) {
                            for(int ix = 0; ix < 6; ++ix) {
                                if(levelCounts[ix] != 0) {
                                    cleared = false;
                                    break;
                                }
                            }
                        }
                        if((input & 0x50) != 0 && cleared) {
                            // field 6 of both teams packed into the low and high halves
                            if(statValues[7] == 1) {
                                Monsters.prepareStrike();
                                // Team values of 3 and 1 pack to 3 | 1 << 16 = 65539, because the
                                // shift binds tighter than the or.
                                Monsters.recordStrikeScore(Board.teamStats[0][6] |
                                        Board.teamStats[1][6] << 16);
                            } else if(statValues[7] == 3) {
                                Monsters.recordQuestScore(Board.teamStats[0][6] |
                                        Board.teamStats[1][6] << 16);
                                Monsters.finishQuest();
                            } else {
                                Monsters.recordUnitResult(itemIds[statValues[30]],
                                        statValues[1], itemIds[statValues[30]][10]);
                                Monsters.recordFreeScore(Board.teamStats[0][6] |
                                        Board.teamStats[1][6] << 16);
                                saveGame();
                            }
                            // Counts one more accepted result and adds the unit figures from
                            // costTable entries 0 to 3 into config[46] to config[49].
                            config[45]++;
                            config[46] += costTable[2];
                            config[47] += costTable[0];
                            config[49] += costTable[3];
                            config[48] += costTable[1];

                            applyLevelCosts();
                            // config[68] becomes the integer mean of config[33] to config[38]; a
                            // sum of 100 gives 16.
                            int total = 0;
                            for(int ix = 0; ix < 6; ++ix) {
                                total += config[ix + 33];
                            }
                            config[68] = total / 6;
                            readFlagBank(levelIndex);
                            // All eighteen adjust entries are reset to 25600 and then written out
                            // with colCount.
                            for(int ix = 0; ix < 18; ++ix)
                                adjust[ix] = 25600;
                            writeIntArray(adjust, 18, colCount, false);

                            // Paths other than 3 finish the battle. A quest goes to state 22 when
                            // it is cleared or byteValues[29] is 1, and to state 34 otherwise.
                            if(statValues[7] != 3) {
                                Monsters.finishBattle();
                            } else if(Monsters.isCleared(byteValues[0], 0) ||
                                    byteValues[29] == 1) {
                                handleState(22);
                            } else {
                                handleState(34);
                            }
                        }
                        break;
                    case(111):
                        if((input & 0x1) != 0) {
                            // 0x1 toggles shirt 0 and 0x2 toggles shirt 1, while confirm switches
                            // to screen 0 of levelIndex.
                            toggleShirt(0);
                        } else if((input & 0x2) != 0) {
                            toggleShirt(1);
                        } else if((input & 0x50) != 0) {
                            switchScreen(levelIndex, 0);
                        }
                        break;
                    case(112):
                        // This case has no break. A preset copied into entries 11 to 21 is
                        // therefore followed by event 113's handling with the same mask.
                        if((input & 0x3) != 0) {
                            for(int ix = 0; ix < 11; ++ix) {
                                counterTable[ix + 11] = Layout.presets[counterTable[1]][ix];
                            }
                        }
                    case(113):
                        // && binds tighter than ||, so back always enters. Confirm enters only
                        // when nothing is pending and difficulty is 2.
                        if((input & 0x20) != 0 || (input & 0x50) != 0 && !confirming && difficulty == 2) {
                            // When confirming, only back can reach here, and it cancels. Otherwise
                            // currentAction is saved as the return state and the registers are
                            // transferred before the chosen values are stored.
                            if(confirming) {
                                cancelSelection();
                            } else {
                                defaultAction = currentAction;
                                transferRegisters(true);

                                switch(difficulty) {
                                    case(1):
                                        statValues[5] = counterTable[1];
                                        statValues[6] = counterTable[2];
                                        handleState(17);
                                        break;
                                    case(2):
                                        // On path 2, back without a pending confirmation cancels
                                        // instead of storing.
                                        if(!confirming && (input & 0x20) != 0) {
                                            cancelSelection();
                                            break;
                                        }
                                        config[202] = counterTable[1];
                                        config[203] = counterTable[2];
                                        handleState(37);
                                        break;
                                    case(3):
                                        byteValues[1] = (byte) counterTable[1];
                                        byteValues[2] = (byte) counterTable[2];
                                        handleState(32);
                                        break;
                                    default:break;
                                }
                            }
                        }
                        break;
                    case(116):
                        if((input & 0x20) != 0) handleState(defaultAction);
                        if((input & 0x50) != 0) {
                            handleState(13);
                        }
                        break;
                    case(118):
                        // Only the first direction key counts: 0x1 sets bgDirty and 0x2 sets
                        // bgLoaded.
                        if(!bgLoaded && !bgDirty) {
                            if((input & 0x3) != 0) {
                                if((input & 0x1) != 0) {
                                    bgDirty = true;
                                } else {
                                    bgLoaded = true;
                                }
                            } else if((input & 0x50) != 0) {
                                defaultAction = currentAction;
                                switch(((int[]) null)[0]) {
                                    case(0): handleState(10); break;
                                    case(1): Config.changeScreen(8); break;
                                    case(2): handleState(9); break;
                                    case(3): handleState(6); break;
                                    case(4): handleState(5); break;
                                    case(5): handleState(21); break;
                                    default:break;
                                }
                            }
                        }
                        break;
                    case(138):
                    case(139):
                        if((input & 0x50) != 0) {
                            final int index;
                            // Events 138 and 139 check config[208] and config[209] respectively; a
                            // value of 162 changes to screen 8.
                            if(event == 138) {
                                index = 208;
                            } else {
                                index = 209;
                            }
                            if(config[index] == 162) {
                                Config.changeScreen(8);
                            }
                        }
                        break;
                    default:break;
                }

                // slot buttons
                if(event >= 5 && event <= 24) {
                    // Events 5 to 24 are slot buttons. The slot is event - 5, plus 11 when
                    // counterTable[144] is 1, so event 7 picks slot 2 or slot 13. In screenMode 5
                    // the confirm is ignored.
                    if((input & 0x50) != 0) {
                        if(GameState.screenMode == 5) break;
                        int slot = event - 5;
                        if(counterTable[144] == 1) {
                            slot += 11;
                        }
                        // counterTable[9] holds the first slot of a pair, or 0xff when none is
                        // pending. A slot with tile state -1 and nothing pending is stored and
                        // handling ends. A second pick clears the pending slot and acts on the
                        // pair.
                        int previous = counterTable[9];
                        final int side = GameState.currentSide();
                        final int tileState;
                        if((tileState = getTileState(slot, side)) == -1) {
                            if(previous == 0xff) {
                                counterTable[9] = slot;
                                break;
                            }
                            boolean refresh = true;
                            counterTable[9] = 0xff;
                            if(slot != previous) {
                                // one slot below 11 and the other at 11 or above
                                if(boardActive && (slot >= 11 || previous >= 11) && (slot < 11 || previous < 11)) {
                                    // Whichever order the slots were picked in, the higher one
                                    // goes to placeUnit and the lower one to releaseUnit. The
                                    // chosen options are then stored and state 14 follows without
                                    // a reload.
                                    if(slot > previous) {
                                        placeUnit(columnMap[GameState.currentSide()], slot, GameState.currentSide());
                                        releaseUnit(columnMap[GameState.currentSide()], previous, GameState.currentSide());
                                    } else {
                                        placeUnit(columnMap[GameState.currentSide()], previous, GameState.currentSide());
                                        releaseUnit(columnMap[GameState.currentSide()], slot, GameState.currentSide());
                                    }
                                    switch(difficulty) {
                                        case(1):
                                            statValues[5] = counterTable[1];
                                            statValues[6] = counterTable[2];
                                            break;
                                        case(2):
                                            config[202] = counterTable[1];
                                            config[203] = counterTable[2];
                                            break;
                                        case(3):
                                            byteValues[1] = (byte) counterTable[1];
                                            byteValues[2] = (byte) counterTable[2];
                                            break;
                                        default:break;
                                    }
                                    config[202] = counterTable[1];
                                    config[203] = counterTable[2];
                                    handleState(14);
                                    refresh = false;
                                } else {
                                    // Any other pair is swapped in place. low and previous are
                                    // first ordered so low is the smaller, and the board selection
                                    // moves with the unit it pointed at.
                                    int low = slot;
                                    final int row = side == GameState.currentSide() ? 0 : 1;
                                    if(low > previous) {
                                        int tmp = low;
                                        low = previous;
                                        previous = tmp;
                                    }
                                    if(boardActive) {
                                        if(Board.selectedUnit() == Board.units[side][low]) {
                                            Board.selectUnit(Board.units[side][previous]);
                                        } else if(Board.selectedUnit() == Board.units[side][previous]) {
                                            Board.selectUnit(Board.units[side][low]);
                                        }
                                    }
                                    // The layoutTable row, colorTable2 and adjust are swapped at
                                    // the same two indices, so the per-slot arrays stay aligned.
                                    int tmp = layoutTable[row][low];
                                    layoutTable[row][low] = layoutTable[row][previous];
                                    layoutTable[row][previous] = tmp;
                                    tmp = colorTable2[low];
                                    colorTable2[low] = colorTable2[previous];
                                    colorTable2[previous] = tmp;
                                    tmp = adjust[low];
                                    adjust[low] = adjust[previous];
                                    adjust[previous] = tmp;

                                    int[] lowUnit = Board.units[side][low];
                                    int[] highUnit = Board.units[side][previous];
                                    swapTileEntries(lowUnit, highUnit, 9);
                                    swapTileEntries(lowUnit, highUnit, 10);
                                    swapTileEntries(lowUnit, highUnit, 55);
                                    // After swapTileEntries runs on entries 9, 10 and 55, each
                                    // unit array is stored back at the index held in its own entry
                                    // 9.
                                    Board.units[side][lowUnit[9]] = lowUnit;
                                    Board.units[side][highUnit[9]] = highUnit;
                                }
                            }
                            // Every pair except the cross-boundary move reloads character data,
                            // including when the same slot is picked twice.
                            if(refresh)
                                loadCharacterData(false);
                            break;
                        }
                        // An occupied slot stores the chosen options for the current path. It also
                        // copies them to config[202] and config[203] and passes tileState to
                        // setSlots.
                        switch(difficulty) {
                            case(1):
                                statValues[5] = counterTable[1];
                                statValues[6] = counterTable[2];
                                break;
                            case(2):
                                config[202] = counterTable[1];
                                config[203] = counterTable[2];
                                break;
                            case(3):
                                byteValues[1] = (byte) counterTable[1];
                                byteValues[2] = (byte) counterTable[2];
                                break;
                            default:break;
                        }
                        config[202] = counterTable[1];
                        config[203] = counterTable[2];
                        setSlots(222, tileState);
                    } else if((input & 0x20) != 0) {
                        // Back on a slot button cancels the pending selection.
                        cancelSelection();
                    }
                }
                break;
            case(2):
                switch(event) {
                    case(7):
                        // Kind 2's event 7 transfers the registers before switching to screen
                        // config[0].
                        if((input & 0x40) != 0) {
                            transferRegisters(true);
                            switchScreen(kind, config[0]);
                        }
                        break;
                    default:break;
                }
                break;
            case(3):
                switch(event) {
                    case(1):
                        if((input & 0x40) != 0) {
                            Config.setMusicOn(counterTable[0] == 1);
                            GameState.playMusic(1);
                        }
                        break;
                    case(4):
                        if((input & 0x40) != 0) {
                            Config.setVibration((optionValue = counterTable[2]) == 1);
                            if(optionValue == 1) {
                                Config.vibrate(200);
                            }
                        }
                        break;
                    case(8):
                        // Outside screenMode 5, a direction key flips counterTable[0] between 0
                        // and 1 by XOR. In screenMode 5 the key changes nothing and entry 4 is
                        // cleared.
                        if(GameState.screenMode != 5) {
                            if((input & 0x3) != 0) {
                                counterTable[0] ^= 1;
                            }
                        } else {
                            counterTable[4] = 0;
                        }
                        final boolean inScene6 = GameState.scene == 6;
                        final boolean manualAllowed = GameState.isManualAllowed();
                        GameState.controlMode = counterTable[0];
                        // Control mode 0 is kept only when manual control is allowed and the scene
                        // is not 6. Otherwise the mode, counterTable[0] and activeState all become
                        // 1.
                        if(GameState.controlMode == 0 && (!manualAllowed || inScene6)) {
                            GameState.controlMode = 1;
                            counterTable[0] = 1;
                            activeState = 1;
                        }
                        if(manualAllowed && !inScene6 && GameState.screenMode != 5)
                            counterTable[4] = 1;
                        else {
                            counterTable[4] = 0;
                        }
                        // counterTable[3] becomes the back action code for event 87, with one
                        // value for each control mode.
                        if(GameState.controlMode == 1)
                            counterTable[3] = 0x3b4;
                        else {
                            counterTable[3] = 0x3b8;
                        }
                        // Scene 9 moves between sub-scenes 26 and 27 to match the control mode:
                        // mode 1 uses 26 and mode 0 uses 27.
                        if(GameState.controlMode == 1 && GameState.scene == 9 && GameState.subScene == 27) {
                            GameState.changeScene(9, 26, -1, -1);
                            break;
                        }
                        if(GameState.controlMode == 0 && GameState.scene == 9 && GameState.subScene == 26) {
                            GameState.changeScene(9, 27, -1, -1);
                        }
                        break;
                    case(9):
                        if(GameState.screenMode == 5) {
                            counterTable[4] = 0;
                        } else {
                            counterTable[4] = 1;
                        }
                        // Advances counterTable[2] while the next unit's entry 52 is 2, wrapping
                        // modulo 10. Starting from 3, with unit 4 marked and unit 5 not, it stops
                        // at 4.
                        while(Board.units[GameState.currentSide()][counterTable[2] + 1][52] == 2) {
                            counterTable[2] = (counterTable[2] + 1) % 10;
                        }
                        break;
                    case(10):
                        // In control mode 1, when the active side differs from the current side or
                        // the current team is locked, the option level is forced to 3 and entry 4
                        // is cleared. Otherwise the chosen level is applied.
                        if((GameState.controlMode == 1) && ((GameState.activeSide != GameState.currentSide()) || GameState.isLocked(GameState.currentTeam()))) {
                            counterTable[4] = 0;
                            GameState.optionLevel = counterTable[1] = 3;
                        } else {
                            counterTable[4] = 1;
                            GameState.optionLevel = counterTable[1];
                        }
                        break;
                    case(11):
                    case(12):
                    case(13):
                    case(14):
                    case(15):
                    case(16):
                    case(17):
                        if((input & 0x50) != 0) {
                            // activeRow is read before resetGame runs, so the choice uses its
                            // value on entry. Events 11 to 17 pass indices 0 to 6.
                            final boolean flag = activeRow == -1;
                            resetGame(event - 11);
                            if(!flag)
                                handleState(7);
                            break;
                        } else if((input & 0x20) != 0) {
                            // After a new game, back switches to screen 1. Otherwise it makes sure
                            // menuState is 7 and goes to state 7.
                            if(activeRow == -1) {
                                switchScreen(levelIndex, 1);
                            } else {
                                if(Config.menuState != 7) {
                                    Config.menuState = 7;
                                }
                                handleState(7);
                            }
                            break;
                        }
                        break;
                    case(18):
                        // Outside scene 7, confirm picks a state from the mode and battleType.
                        // Inside scene 7 the result path below runs.
                        if(GameState.scene != 7) {
                            if((input & 0x50) != 0) {
                                if(mode == 3) {
                                    handleState(6);
                                } else if(GameState.battleType == 3) {
                                    handleState(2);
                                } else {
                                    handleState(0);
                                }
                            }
                        } else if((input & 0x50) != 0) {
                            // Path 1 with hasExtra 1, or path 3 outside mode 3, goes to state 12.
                            if((difficulty == 1 && hasExtra == 1) || (difficulty == 3 && mode != 3)) {
                                handleState(12);
                            } else if(mode == 3) {
                                final int side = GameState.currentSide();
                                // costTable takes the fields of the current side's unit at index
                                // frameCounter.
                                costTable[2] = Board.units[side][frameCounter][69];
                                costTable[0] = Board.units[side][frameCounter][65];
                                costTable[4] = Board.units[side][frameCounter][77];
                                costTable[3] = Board.units[side][frameCounter][67] +
                                        Board.units[side][frameCounter][68];
                                costTable[1] = Board.units[side][frameCounter][70];
                                costTable[6] = Board.units[side][frameCounter][78];

                                // costTable[5] is the unit's share of team field 7 in percent, and
                                // 0 when the team total is 0. A unit value of 3 out of 12 gives
                                // 25.
                                costTable[5] = Board.teamStats[side][7] == 0 ? 0 : (Board.units[side][frameCounter][76] * 100) / Board.teamStats[side][7];

                                // Each levelCounts entry weights team and unit figures by 3 or 5,
                                // before the shared bonus below is added.
                                int res1_1 = 0;
                                res1_1 += costTable[3] * 5;
                                res1_1 += Board.teamStats[side][9] * 3;
                                res1_1 += Board.teamStats[side][6] * 5;
                                levelCounts[0] = res1_1;

                                res1_1 = 0;
                                res1_1 += Board.teamStats[side][16] * 3;
                                res1_1 += costTable[0] * 5;
                                levelCounts[5] = res1_1;

                                res1_1 = 0;
                                // levelCounts[4] rounds each percentage down to tens before
                                // weighting. A share of 30 out of 40 gives 30 * 100 / 40 = 75,
                                // then /10 = 7, then *5 = 35. Both divisors are checked for zero
                                // first.
                                final int bothTeams = Board.teamStats[side][7] + Board.teamStats[side ^ 1][7];
                                if(bothTeams != 0) {
                                    res1_1 += Board.teamStats[side][7] * 100 / bothTeams / 10 * 5;
                                }
                                if(Board.teamStats[side][7] > 0) {
                                    res1_1 += Board.units[side][frameCounter][76] * 100 / Board.teamStats[side][7] / 10 * 5;
                                }
                                levelCounts[4] = res1_1;

                                res1_1 = 0;
                                res1_1 += Board.teamStats[side][18] * 5;
                                res1_1 += Board.units[side][frameCounter][77] * 5;
                                levelCounts[2] = res1_1;

                                res1_1 = 0;
                                res1_1 += Board.teamStats[side][17] * 3;
                                res1_1 += costTable[1] * 5;
                                levelCounts[1] = res1_1;

                                res1_1 = 0;
                                res1_1 += Board.units[side][frameCounter][78] * 5;
                                levelCounts[3] = res1_1;

                                res1_1 = 0;
                                // Shared bonus: 5 for a higher field 6 than the other side, or 3
                                // for equal, plus 2 when the other side's is 0, plus ten times
                                // costTable[2]. A 2 to 0 result gives 7 before that last term, and
                                // the total is added to all six entries.
                                if(Board.teamStats[side][6] > Board.teamStats[side ^ 1][6]) {
                                    res1_1 += 5;
                                } else if(Board.teamStats[side][6] == Board.teamStats[side ^ 1][6]) {
                                    res1_1 += 3;
                                }

                                if(Board.teamStats[side ^ 1][6] == 0) {
                                    res1_1 += 2;
                                }

                                res1_1 += costTable[2] * 10;

                                for(int ix = 0; ix < 6; ++ix) {
                                    levelCounts[ix] += res1_1;
                                }
                                handleState(18);
                            } else if(Monsters.hasPendingEvent()) {
                                handleState(17);
                                GameState.changeScene(19, -1, -1, -1);
                            } else {
                                // Leaving the battle resets move counts, sets lastPlayer to -1,
                                // marks the board inactive, changes to screen 3 and clears any
                                // pending confirmation. Events 20 and 21 repeat the same steps.
                                resetMoveCounts();
                                GameState.leaveBattle();
                                lastPlayer = -1;
                                boardActive = false;
                                Config.changeScreen(3);
                                confirming = false;
                            }
                        }
                        break;
                    case(20):
                        if((input & 0x50) != 0) {
                            // A pending Monsters event goes to scene 19 and state 17 instead of
                            // leaving the battle.
                            if(Monsters.hasPendingEvent()) {
                                GameState.changeScene(19, -1, -1, -1);
                                handleState(17);
                            } else {
                                resetMoveCounts();
                                GameState.leaveBattle();
                                lastPlayer = -1;
                                boardActive = false;
                                Config.changeScreen(3);
                                confirming = false;
                            }
                        }
                        break;
                    case(21):
                        if((input & 0x50) != 0) {
                            if(Monsters.hasPendingEvent()) {
                                GameState.changeScene(19, -1, -1, -1);
                                handleState(17);
                            } else {
                                resetMoveCounts();
                                GameState.leaveBattle();
                                lastPlayer = -1;
                                boardActive = false;
                                Config.changeScreen(3);
                                confirming = false;
                            }
                        }
                        break;
                    default:break;
                }
                break;
            default:break;
        }
        // Returns the mask with any bits the handlers cleared.
        return input;
    }
}
