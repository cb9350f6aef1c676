/*
 * Holds shared lineup, sync and display state, and dispatches grouped response codes that update
 * it. handleResponse switches on a group and a command, writes results into the shared arrays
 * data, uiState, outValues and outBytes, and calls out to the loaders, game state and screen code.
 * Most group 1 commands set nextState to 10 unless they leave the switch through the labelled
 * break. cacheFirstCell fills row 0 of cacheRows for the active side, reading per-player values
 * through getCellValue.
 */
package unnamed;

class Assets {
    private static int[][] table;
    private static int[] pairBuffer = new int[2];
    private static byte[] byteBuffer;
    public static int cursor;
    public static int linkState;
    public static int[] outValues;
    public static int width;
    public static int height;
    private static Resource resource;
    /**
     * Holds -1 until a group 1 command 9 response stores an id, so the first such response always
     * counts as a change.
     */
    public static int currentId = -1;
    public static int savedId = -1;
    public static int bankIndex;
    private static int[] slotFlags = new int[6];
    public static int[] extraTable = new int[18];
    private static int ticks = 0;
    public static int scrollOffset;
    public static int selection;
    public static int[] data;
    public static int[] uiState;
    private static int nextState;
    private static boolean busy = false;
    private static int lastCommand;
    private static int retryCount;
    public static SdkString[][] cacheRows;
    public static SdkString[] cellPair = new SdkString[2];
    private static SdkString codeText;
    private static int slotCount;
    public static int[] bigTable;
    public static SdkString sourceText = new SdkString();
    private static SdkString titleText = new SdkString();
    public static boolean localOnly;
    public static int syncMode;
    public static int syncExtra;
    public static int timer;
    public static int stage;
    private static int frame;
    public static int bigTableKey;
    public static int lineupTableKey;
    public static int extraTableKey;
    public static boolean syncDisabled = false;
    public static int animation;
    public static int[] lineupTable;
    private static int rowStart;
    private static int rowEnd;
    private static int[] counters;
    private static SdkString nameText = new SdkString();
    /**
     * A flat table read as rows of slotStride entries, indexed by row times slotStride plus
     * column.
     */
    private static int[] slotMap;
    private static int slotStride = 0;
    /**
     * Has 17 bytes, but only the first 12 are checked for content and packed into data; the
     * remaining bytes can only be filled from sourceText.
     */
    private static byte[] codeBytes = new byte[17];
    // RGB colours
    private static int[] palette = {15654246, 7820353, 2236962, 12679976};
    static byte[] outBytes = new byte[46];
    public static int[][] lineups;
    public static int activeSide;

    /**
     * Builds cells 0 to 4 of row 0: the side's cellPair entry, then values and labels taken from
     * slot 10 of the two ActorMotion id arrays, with each value paired against the other array's
     * label. It ends by recording the side in uiState[0].
     */
    public static void cacheFirstCell() {
        // When activeSide is not the home side, the away side is used whatever activeSide holds.
        boolean home = activeSide == GameState.homeSide();
        int side = home ? GameState.homeSide() : GameState.awaySide();
        cacheRows[0][0] = copyBuffer(cacheRows[0][0], cellPair[side]);
        appendCode(0, 1, getCellValue(ActorMotion.secondaryIds[10], home));
        cacheRows[0][2] = copyBuffer(cacheRows[0][2], getPlayerLabel(ActorMotion.primaryIds[10], home));
        appendCode(0, 3, getCellValue(ActorMotion.primaryIds[10], home));
        cacheRows[0][4] = copyBuffer(cacheRows[0][4], getPlayerLabel(ActorMotion.secondaryIds[10], home));
        uiState[0] = side;
    }

    public static int getCellValue(int index, boolean home) {
        int side = home ? GameState.homeSide() : GameState.awaySide();
        // Entry 13 of the player's stat row for that side.
        return ActorMotion.statTable[side][index][13];
    }

    // Position of the value in the first lineup, or -1 when absent.
    public static int findLineupIndex(int value, boolean home) {
        int[] lineup = lineups[0];
        // Scans a fixed 18 entries, so the first match wins when a value repeats.
        for (int i = 0; i < 18; i++) {
            if (lineup[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called with a response group, a command code and an argument. The labelled break leaves both
     * switches at once; a plain break inside the group 1 switch falls through to the shared
     * nextState = 10 below.
     */
    private static void handleResponse(int group, int command, int arg) {
        // Since && binds tighter than ||, scrollOffset is reset for every group 1 response, but
        // for group 3 only when linkType is 5.
        if (group == 1 || group == 3 && Settings.linkType == 5) {
            scrollOffset = 0;
        }
        selection = 0;
        done: switch (group) {
            case 1:
                switch (command) {
                    case 0:
                        {
                            // Outside localOnly mode, the lineup and data[202..203] go either into
                            // the int output, at outValues[9..26] and [5..6], or into the byte
                            // output, at outBytes[4..21] and [1..2], depending on data[194].
                            if (data[194] == 2 && !localOnly) {
                                for (int i = 0; i < 18; i++) {
                                    outValues[9 + i] = lineups[0][i];
                                }
                                outValues[5] = data[202];
                                outValues[6] = data[203];
                            } else if (data[194] == 4 && !localOnly) {
                                for (int i = 0; i < 18; i++) {
                                    // The cast keeps only the low 8 bits of each lineup value.
                                    outBytes[4 + i] = (byte) lineups[0][i];
                                }
                                outBytes[1] = (byte) data[202];
                                outBytes[2] = (byte) data[203];
                            }
                            // Encoding runs only for syncMode 1 or 3 and only while syncDisabled
                            // is false. The extra table is added only when syncExtra is 1.
                            if (syncMode != 1 && syncMode != 3 || syncDisabled) {
                                break done;
                            }
                            encodeInts(bigTable, 256, bigTableKey, false);
                            encodeInts(lineupTable, 18, lineupTableKey, false);
                            if (syncExtra == 1) {
                                encodeInts(extraTable, 18, extraTableKey, false);
                            }
                            break done;
                        }
                    case 9:
                        {
                            // The text, labels, view and the nine counters are reset only when the
                            // id changes. stage and the bank restore happen on every command 9.
                            if (currentId != data[2]) {
                                currentId = data[2];
                                TextLoader.select(TextLoader.resolve(currentId));
                                TextLoader.load(currentId, 6, nameText);
                                initLabels();
                                releaseLoadingBar();
                                resetView();
                                titleText = getText(titleText, 0, 336, 0);
                                for (int i = 0; i < 9; i++) {
                                    counters[i] = 0;
                                }
                            }
                            stage = data[10];
                            restoreBank(1);
                            break done;
                        }
                    case 10:
                        break;
                    case 11:
                        nextState = 11;
                        break done;
                    case 13:
                        if (GameState.matchMode == 5) {
                            break;
                        }
                        if (linkState != 3) {
                            nextState = 11;
                            break;
                        }
                        nextState = 10;
                        break;
                    case 14:
                        nextState = 0;
                        break done;
                    case 16:
                        {
                            // Each chained assignment stores one slotMap entry in data and in
                            // uiState. For example, with uiState[0] = 1, uiState[1] = 2 and
                            // slotStride 6, slotMap[8] is read. The lookups must run before
                            // uiState[0] and uiState[2] are zeroed on the next lines.
                            uiState[1] = data[233] = data[200] = slotMap[uiState[0] * slotStride + uiState[1]];
                            uiState[3] = data[234] = data[201] = slotMap[uiState[2] * slotStride + uiState[3]];
                            uiState[0] = data[230] = 0;
                            uiState[2] = data[232] = 0;
                            // Stores the remainder of Trig.rand() divided by 10.
                            data[196] = Trig.rand() % 10;
                            resetState(false, false);
                            initSlotOrder();
                            startRound();
                            if (GameState.matchMode == 3) {
                                syncMode = 2;
                                // In match mode 3 the handler switches to sync mode 2 and
                                // repositions the viewport before returning.
                                setViewport(bankIndex, 0);
                                return;
                            }
                            break done;
                        }
                    case 19:
                        {
                            restoreBank(1);
                            break done;
                        }
                    case 30:
                        {
                            int word = 0;
                            int found = 0;
                            // An existing non-zero code in the first 12 bytes is kept. Only an
                            // all-zero code is refilled from text 627.
                            for (int i = 0; i < 12; i++) {
                                if (codeBytes[i] != 0) {
                                    found = 1;
                                    break;
                                }
                            }
                            if (found == 0) {
                                int length = readText(sourceText, 0, 627, 0);
                                // Copies at most codeBytes.length characters, each narrowed to a
                                // byte.
                                for (int i = 0; i < length && i < codeBytes.length; i++) {
                                    codeBytes[i] = (byte) sourceText.charAt(i);
                                }
                            }
                            codeText = copyBuffer(codeText, readCString(codeBytes, 0, 12));
                            // Pack the code bytes big-endian into three ints
                            for (int i = 0; i < 12; i += 4) {
                                // The & 0xff masks stop negative bytes from sign-extending over
                                // the higher bytes. For example, bytes 0x41, 0x42, 0x43, 0x44 pack
                                // to 0x41424344. The three words land in data[18..20].
                                data[18 + word] = (codeBytes[i] & 0xff) << 24 | (codeBytes[i + 1] & 0xff) << 16
                                        | (codeBytes[i + 2] & 0xff) << 8 | (codeBytes[i + 3] & 0xff) << 0;
                                word++;
                            }
                            // uiState[3] holds a team slot whose id and kit select the slot index
                            // stored in data[22].
                            int slot = findSlotIndex(Teams.teamIds[uiState[3]], Teams.kitIds[uiState[3]]);
                            data[22] = slot;
                            outValues[5] = Teams.teamIds[uiState[3]];
                            for (int i = 0; i < 6; i++) {
                                data[39 + i] = 0;
                            }
                            // Each known kit style writes its own fixed set into data[33..38]. Any
                            // other style leaves those entries holding their earlier values.
                            switch (Teams.kitStyle(Teams.kitIds[uiState[3]])) {
                                case 1:
                                    data[33] = 62;
                                    data[34] = 80;
                                    data[38] = 79;
                                    data[37] = 80;
                                    data[36] = 79;
                                    data[35] = 75;
                                    break;
                                case 2:
                                    data[33] = 74;
                                    data[34] = 70;
                                    data[38] = 79;
                                    data[37] = 78;
                                    data[36] = 79;
                                    data[35] = 75;
                                    break;
                                case 3:
                                    data[33] = 83;
                                    data[34] = 60;
                                    data[38] = 78;
                                    data[37] = 75;
                                    data[36] = 84;
                                    data[35] = 75;
                                    break;
                                default:
                                    break;
                            }
                            restoreBank(bankIndex);
                            break done;
                        }
                    case 35:
                        updateSkillStats();
                        break done;
                    case 36:
                        outValues[0] = 0;
                        saveData();
                        break done;
                    case 38:
                        nextState = 38;
                        break done;
                    default:
                        break done;
                }
                nextState = 10;
                break;
            case 2:
                switch (command) {
                    case 1:
                        {
                            // The id is saved before restoreBank and loadBank run, then written
                            // back to both currentId and data[2]. Any value those calls store
                            // there is replaced before the text is selected.
                            savedId = currentId = data[2];
                            restoreBank(2);
                            loadBank(1);
                            currentId = data[2] = savedId;
                            Display.dirty = 1;
                            TextLoader.select(TextLoader.resolve(currentId));
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 3:
                switch (command) {
                    case 13:
                        // The comparison uses the old selectedSlots[1], so it must run before the
                        // new slot, uiState[2] + 1, is stored.
                        GameState.selectionChanged = ActorMotion.selectedSlots[1] != uiState[2] + 1;
                        ActorMotion.selectedSlots[1] = uiState[2] + 1;
                        // On a changed selection, an open screen 9 sub-screen 26 or 27 is closed
                        // and reopened as 25. The highlight is cleared if it pointed at the newly
                        // selected slot.
                        if (GameState.selectionChanged && GameState.screen == 9 && (GameState.subScreen == 26 || GameState.subScreen == 27)) {
                            GameState.closeDialog();
                            if (GameState.highlighted == ActorMotion.selectedSlots[1]) {
                                GameState.highlighted = -1;
                            }
                            GameState.openScreen(9, 25, -1, -1);
                            break;
                        }
                        // Checked only when the screen 9 branch did not apply, since that branch
                        // breaks out first.
                        if (GameState.selectionChanged && GameState.screen == 6 && GameState.subScreen == 17) {
                            GameState.closeDialog();
                            if (GameState.highlighted == ActorMotion.selectedSlots[1]) {
                                GameState.highlighted = -1;
                            }
                            GameState.openScreen(6, 16, -1, -1);
                        }
                        break;
                    default:
                        // Every group 3 command other than 13 triggers the same menu action with
                        // arguments 9 and 9.
                        onMenuAction(9, 9);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
