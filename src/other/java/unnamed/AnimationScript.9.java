/*
 * Builds the two sides of a match from packed team records in dataBlob, and keeps the shared
 * per-slot tables that screens read. A team's records start 30 bytes past getTeamOffset. Each
 * record is one header byte whose low nibble is the name length (0 means 16), then the name bytes,
 * then a 4-byte int that packs ten 3-bit stats, then two more bytes. loadEntries and
 * loadCharacterData walk these records, decode the names with a UTF-8-like decoder, and fill
 * Board.players cells, counterTable and labels. setupTurn picks the teams from config and drives
 * loadEntries once per side. resetTables and clearStates reset flagsTable, adjust and the player
 * cells. scratchText and tempText are shared buffers, so every stored result is copied first.
 */
package unnamed;

final class AnimationScript {
    private static int storedIndex;
    private static boolean initialized = true;
    public static int[][] itemIds;
    private static int storedCount;
    public static int mode;
    public static int[] statValues;
    public static boolean paused = false;
    public static int screenType;
    private static int selectedIndex = -1;
    private static StringBuffer textBuffer2;
    private static byte[] dataBlock;
    private static int headerA;
    private static int baseOffset;
    private static byte[] compressedData;
    public static Sprite[] sprites;
    private static TextBuffer cachedText;
    /**
     * Not used by the methods below; the same holds for secondaryValues.
     */
    private static int[] primaryValues = new int[6];
    private static int[] secondaryValues = new int[6];
    public static int[] colorTable2 = new int[18];
    private static short[] shortTable;
    private static int counterK;
    private static int counterL;
    private static int counterM;
    public static int[] config;
    /**
     * Shared int table addressed by fixed slots. Slots 11-21 hold positions, 33-87 per-row stats,
     * 100-109 match percentages and totals, 110-142 per-row values, 146-156 per-row nibbles, and
     * 251-254 the pairs of 0/1 flags set by updateFlags.
     */
    public static int[] counterTable;
    private static int cursorIndex;
    private static int endTick;
    public static int stageId;
    private static int[] counts = new int[10];
    private static Resource resource;
    /**
     * Shared 500-char buffer; bytesToText and updateStatLabels overwrite it, so callers keep only
     * copies.
     */
    public static TextBuffer scratchText = new TextBuffer(500, 0);
    public static TextBuffer[][] labels;
    public static TextBuffer[] headers = new TextBuffer[2];
    public static TextBuffer[] buttons = new TextBuffer[2];
    /**
     * 256 persisted ints. Slots 0-17 and 20-37 are per-slot bit fields, 40+ are per-slot flags, 60
     * is a packed pick/team value, and 73 is the random highlight slot.
     */
    public static int[] flagsTable;
    public static TextBuffer tempText = new TextBuffer();
    static byte[] dataBlob;
    private static int[][] colorTable;
    public static int difficulty;
    public static int leftCell;
    public static int pageWidth;
    public static int pageCountA;
    public static int colCount;
    public static int extraCount;
    public static boolean inMatch = false;
    public static TextBuffer[][] playerNames;
    public static boolean dirty;
    /**
     * Per-slot value copied into cell 79 for the user's side; resetTables resets all 18 entries to
     * 25600, the same neutral value clearStates puts in cell 79.
     */
    public static int[] adjust;
    private static int animTick;
    static int animStep;
    /**
     * Only the first 12 bytes are read, as the replacement name for slot config[22] in mode 3.
     */
    private static byte[] inputBuffer = new byte[17];
    static byte[] byteValues = new byte[46];
    /**
     * Row 0 maps a display row or slot to the record number inside a team's data and to the
     * flagsTable slots for that record.
     */
    public static int[][] layoutTable;

    /**
     * Text id 335 is rendered into the shared tempText, so the result is overwritten by the next
     * call; setupTurn copies it before storing.
     */
    static TextBuffer getLabelFor(int index) {
        writeText(tempText, 335, index);
        return tempText;
    }

    private static int computeOffset(boolean flag) {
        // When flag equals dirty the record block of config[200] is used, otherwise that of
        // config[201]. The +30 gives the same record start that setupTurn passes to loadEntries as
        // dataPos.
        return getTeamOffset((flag == dirty ? 1 : 0) != 0 ? config[200] : config[201]) + 30;
    }

    /**
     * Fills counterTable and labels[0] for one half of the roster: 11 rows from slot 0 when
     * counterTable[144] is 0, otherwise 7 rows from slot 11.
     */
    static void loadCharacterData(boolean force) {
        int count;
        int startIndex;
        int[] stats = new int[10];
        if (counterTable[144] == 0) {
            count = 11;
            startIndex = 0;
        } else {
            count = 7;
            startIndex = 11;
        }
        for (int idx = 0; idx < count; idx++) {
            // During a match the values come from the user side's live player cells; otherwise
            // they are unpacked from bytes 0, 1 and 2 of the saved flagsTable[20 + record] word.
            if (inMatch) {
                int pos;
                // Tile state 3 redirects the row to the slot returned by indexOfLevel, taken
                // relative to startIndex so it can be added back when indexing.
                if (getTileState(startIndex + idx, Game.getUserSide()) == 3) {
                    pos = indexOfLevel(startIndex + idx) - startIndex;
                } else {
                    pos = idx;
                }
                counterTable[idx + 110] = Board.players[Game.getUserSide()][startIndex + pos][69];
                counterTable[idx + 121] = Board.players[Game.getUserSide()][startIndex + pos][61];
                if (counterTable[idx + 121] == 2) {
                    counterTable[idx + 132] = 1;
                } else {
                    counterTable[idx + 132] = 0;
                }
            } else {
                counterTable[idx + 110] = flagsTable[20 + layoutTable[0][idx + startIndex]] & 0xff;
                counterTable[idx + 121] = (flagsTable[20 + layoutTable[0][idx + startIndex]] >> 8) & 0xff;
                counterTable[idx + 132] = (flagsTable[20 + layoutTable[0][idx + startIndex]] >> 16) & 0xff;
            }
        }
        int offset = computeOffset(true);
        // base is 0 for the first half and 11 for the second, so row + base gives the same
        // layoutTable slot as idx + startIndex above.
        int base = counterTable[144] * 11;
        int rowCount;
        if (counterTable[144] == 0) {
            rowCount = 11;
        } else {
            rowCount = 7;
        }
        for (int row = 0; row < rowCount; row++) {
            int p = offset;
            // Skips whole records until p reaches record number layoutTable[0][row + base]; each
            // record takes header 1 + name len + 4 + 2 bytes.
            for (int c = 0; c < layoutTable[0][row + base]; c++) {
                int len;
                if ((len = dataBlob[p] & 0xf) == 0) {
                    len = 16;
                }
                p = p + len + 1 + 6;
            }
            // The header's high nibble is kept per row; a zero is replaced by 8 for every row
            // except row 0.
            counterTable[row + 146] = (byte) ((dataBlob[p] >> 4) & 0xf);
            if (counterTable[row + 146] == 0 && row != 0) {
                counterTable[row + 146] = 8;
            }
            int nameLen;
            if ((nameLen = dataBlob[p++] & 0xf) == 0) {
                nameLen = 16;
            }
            // In mode 3 the row at config[22] takes its name from inputBuffer; every other row
            // decodes its name from the record.
            if (mode != 3 || row != config[22]) {
                byte[] src = dataBlob;
                int n = nameLen;
                int off = p;
                byte[] bytes = src;
                char[] chars = new char[n];
                // decode UTF-8 style multi-byte sequences
                for (int ch = 0; ch < n; ch++) {
                    // A lead byte with the top bit set starts a multi-byte sequence. shift ends as
                    // the count of leading 1 bits, and shift - 1 continuation bytes of 6 bits each
                    // are folded in. Example: 0xC3 gives shift 2 and payload 3; a following 0xA9
                    // adds 41, so code = 3 << 6 | 41 = 233. Each continuation shrinks n and moves
                    // off forward, so chars stays aligned with output positions.
                    if ((bytes[ch + off] & 128) != 0) {
                        int shift;
                        for (shift = 1; (bytes[ch + off] & (1 << (7 - shift))) != 0 && shift < 7; shift++) {
                        }
                        int code = bytes[ch + off] & ((1 << (7 - shift)) - 1);
                        while (shift > 1) {
                            code = (code << 6) | (bytes[ch + off + 1] & 63);
                            n--;
                            shift--;
                            off++;
                        }
                        chars[ch] = (char) code;
                    } else {
                        chars[ch] = (char) bytes[ch + off];
                    }
                    // A zero byte ends the name early, and n is cut to the characters already
                    // written.
                    if (bytes[ch + off] == 0) {
                        n = ch;
                        break;
                    }
                }
                TextBuffer text = new TextBuffer(chars, 0, n);
                labels[0][row] = text.copy();
            } else {
                labels[0][row] = bytesToText(inputBuffer, 0, 12).copy();
            }
            int after = p + nameLen;
            int bitShift = 0;
            // Ten 3-bit fields, lowest bits first. Each value v in 0..7 maps to (v + 3) * 10,
            // because (v*7+4)/7 is v. Example: v = 5 gives 80. The result is always 30..100, so
            // the clamps to 10..100 keep it as is.
            int bits = readInt(after);
            for (int t = 0; t < 10; t++) {
                stats[t] = (bits >> bitShift) & 7;
                stats[t] = (stats[t] * 7 + 4) / 7 + 3;
                stats[t] = stats[t] * 10;
                stats[t] = MathUtil.max(stats[t], 10);
                stats[t] = MathUtil.min(stats[t], 100);
                bitShift += 3;
            }
            // after now points past the stat int at the first trailing byte, whose low 7 bits go
            // to slot 77 + row.
            after += 4;
            counterTable[row + 33] = stats[5];
            counterTable[row + 44] = stats[0];
            counterTable[row + 55] = stats[7];
            counterTable[row + 66] = stats[8];
            counterTable[row + 77] = (byte) (dataBlob[after] & 127);
        }
        // For the first half, slots 11-21 take the positions in Helpers.positionTable row
        // config[202]; for the second half they are all set to 18.
        if (base == 0) {
            int col = 11;
            int src2 = config[202];
            for (int t2 = 0; t2 < 11; t2++) {
                counterTable[col] = Helpers.positionTable[src2][t2];
                col++;
            }
            return;
        }
        int col2 = 11;
        for (int t3 = 0; t3 < 11; t3++) {
            counterTable[col2] = 18;
            col2++;
        }
    }

    /**
     * Loads all 18 players of one side. The stats are read by rescanning from the start of the
     * record block that computeOffset(useAlt) selects. The names are read from a separate cursor,
     * dataPos, which moves exactly one record per slot: header byte, name bytes, then 6.
     */
    private static void loadEntries(int side, int dataPos, boolean useAlt, boolean skipDetails) {
        int[] cell;
        int boardPos;
        int slot;
        int pos;
        char[] chars = new char[17];
        for (slot = 0; slot < 18; slot++) {
            // With useAlt the slot is mapped through indexOfLevel, so the player cell written can
            // differ from the slot whose record is read.
            boardPos = useAlt ? indexOfLevel(slot) : slot;
            cell = Board.players[side][boardPos];
            int idx = slot;
            int[] vals = new int[12];
            int p = computeOffset(useAlt);
            for (int k = 0; k < idx; k++) {
                int len;
                if ((len = dataBlob[p] & 0xf) == 0) {
                    len = 16;
                }
                p = p + len + 1 + 6;
            }
            int nameLen;
            if ((nameLen = dataBlob[p] & 0xf) == 0) {
                nameLen = 16;
            }
            int after;
            // The stat int starts one byte after the header plus the name, and the two bytes after
            // it hold field2 and the packed field3/4/5.
            int bits = readInt(after = p + (nameLen + 1));
            after += 4;
            int bitShift = 0;
            for (int t = 0; t < 10; t++) {
                vals[t] = (bits >> bitShift) & 7;
                vals[t] = (vals[t] * 7 + 4) / 7 + 3;
                vals[t] = vals[t] * 10;
                vals[t] = MathUtil.max(vals[t], 10);
                vals[t] = MathUtil.min(vals[t], 100);
                // Stat 5 is scaled by 2.1 and stat 6 by 0.4. Example: 80 becomes 168 and 32.
                if (t == 5) {
                    vals[t] = (vals[t] * 210) / 100;
                } else if (t == 6) {
                    vals[t] = (vals[t] * 40) / 100;
                }
                bitShift += 3;
            }
            // After the loop bitShift is 30, so field1 is the top two bits of the stat int.
            byte field1 = (byte) ((bits >> bitShift) & 3);
            byte field2 = (byte) (dataBlob[after++] & 127);
            byte field3 = (byte) (dataBlob[after] & 7);
            byte field4 = (byte) ((dataBlob[after] >> 4) & 1);
            byte field5 = (byte) ((dataBlob[after] >> 6) & 3);
            if (useAlt && mode == 3 && boardPos == config[22]) {
                // vals[10] packs field5 into bits 5-6, field3 into bits 3-4, field1 into bits 1-2
                // and field4 into bit 0. For the user's config[22] slot in mode 3 the top three
                // fields come from config[14], config[12] and config[13], and bit 0 stays 0.
                vals[10] = ((config[14] & 3) << 5) | ((config[12] & 3) << 3) | ((config[13] & 3) << 1);
            } else {
                vals[10] = ((field5 & 3) << 5) | ((field3 & 3) << 3) | ((field1 & 3) << 1) | (field4 & 1);
            }
            vals[11] = field2;
            int[] vals2 = vals;
            if ((pos = dataBlob[dataPos++] & 0xf) == 0) {
                pos = 16;
            }
            int n = pos;
            // For the mode 3 replacement name, dataPos still skips the n record bytes so the
            // cursor stays on record boundaries, and then 12 bytes from inputBuffer are used.
            if (useAlt && mode == 3 && boardPos == config[22]) {
                for (pos = 0; pos < 12; pos++) {
                    chars[pos] = (char) (inputBuffer[pos] & 255);
                }
                dataPos += n;
                n = pos;
            } else {
                for (pos = 0; pos < n; pos++) {
                    chars[pos] = (char) (dataBlob[dataPos++] & 255);
                }
            }
            int c = n;
            int off = 0;
            char[] src = chars;
            if (c == -1) {
                for (int ci = 0; src[ci] != 0; ci++) {
                    c = ci + 1;
                }
            }
            char[] dst = new char[c];
            // decode UTF-8 style multi-byte sequences
            for (int m = 0; m < c; m++) {
                if ((src[m + off] & 128) != 0) {
                    int shift2;
                    for (shift2 = 1; (src[m + off] & (1 << (7 - shift2))) != 0 && shift2 < 7; shift2++) {
                    }
                    int code = src[m + off] & ((1 << (7 - shift2)) - 1);
                    while (shift2 > 1) {
                        code = (code << 6) | (src[m + off + 1] & 63);
                        c--;
                        shift2--;
                        off++;
                    }
                    dst[m] = (char) code;
                } else {
                    dst[m] = src[m + off];
                }
                if (src[m + off] == 0) {
                    c = m;
                    break;
                }
            }
            // The decoding above is the same multi-byte scheme as in loadCharacterData, applied to
            // the chars copied from the record.
            TextBuffer text = new TextBuffer(dst, 0, c);
            playerNames[side][slot] = text.copy();
            // With skipDetails only the names are refreshed and the player cells are left as they
            // are.
            if (!skipDetails) {
                // Only the useAlt side can be highlighted, and only at the slot stored in
                // flagsTable[73], which resetTables sets to 1..10.
                int hl = useAlt && flagsTable[73] == slot ? 1 : 0;
                int[] vals3 = vals2;
                int pos2 = boardPos;
                int slot2 = slot;
                cell[9] = pos2;
                cell[10] = pos2;
                cell[11] = slot2;
                cell[12] = side;
                cell[13] = vals3[11];
                cell[52] = 0;
                cell[61] = 0;
                cell[14] = Board.getDirection(side) == 1 ? 128 : 0;
                cell[7] = 217;
                cell[8] = 486;
                cell[32] = -1;
                cell[33] = -1;
                cell[38] = vals3[0];
                cell[39] = vals3[1];
                cell[40] = vals3[2];
                cell[42] = vals3[3];
                cell[43] = vals3[4];
                // The scaled stat 5 adds vals * 100 / 256. Example: 168 gives 16800 >> 8 = 65, so
                // the cell holds 215.
                cell[49] = 150 + ((vals3[5] * 100) >> 8);
                cell[44] = vals3[6];
                cell[45] = vals3[7];
                cell[46] = vals3[8];
                cell[47] = vals3[9];
                cell[53] = vals3[10];
                cell[54] = cell[38];
                if (hl != 0) {
                    // A highlighted player gets bit 19 of the flag word and +10 on four stats;
                    // cell 46 is then capped at 255.
                    cell[6] = cell[6] | 524288;
                    cell[46] = cell[46] + 10;
                    cell[38] = cell[38] + 10;
                    cell[45] = cell[45] + 10;
                    cell[39] = cell[39] + 10;
                }
                cell[46] = MathUtil.min(cell[46], 255);
                cell[51] = cell[42];
                cell[41] = cell[40];
                // Only the user's side on difficulty 1 or 3 uses the per-slot adjust value; every
                // other player gets 25600.
                cell[79] = ((Game.getUserSide() == side) && (difficulty == 3 || difficulty == 1) ? 1 : 0) != 0 ? adjust[pos2] : 25600;
            }
            // Moves dataPos past the 4-byte stat int and the two trailing bytes, onto the next
            // record's header.
            dataPos += 6;
        }
    }

    /**
     * clearStates always runs first. With flag set, the user side's flag words are rebuilt: bit 18
     * when bits 6-8 of the slot's flagsTable entry are set, and bit 19 when its flagsTable[40 +
     * record] entry is nonzero.
     */
    public static void applyLayoutFlags(boolean flag) {
        clearStates();
        if (flag) {
            for (int slot = 0; slot < 18; slot++) {
                if ((flagsTable[layoutTable[0][slot]] & 448) != 0) {
                    Board.players[Game.getUserSide()][slot][6] = Board.players[Game.getUserSide()][slot][6] | 262144;
                }
                if (flagsTable[40 + layoutTable[0][slot]] != 0) {
                    Board.players[Game.getUserSide()][slot][6] = Board.players[Game.getUserSide()][slot][6] | 524288;
                }
            }
        }
    }

    /**
     * Compares two class codes. The table starts at dataBlob[0] * 4 + 4 and has 4-byte entries
     * indexed by the low 6 bits of byte 20 or 21 of each slot. The top bits of byte 20 choose
     * which one: kind 1 selects byte 21.
     */
    private static boolean sharesClass(int slotA, int slotB, int offA, int offB) {
        byte[] types = new byte[2];
        int tableBase = (dataBlob[0] << 2) + 1 + 3;
        int kindA = (dataBlob[slotA + 20 + offA] >> 6) & 3;
        int kindB = (dataBlob[slotB + 20 + offB] >> 6) & 3;
        int idxA;
        if (kindA == 1) {
            idxA = 21;
        } else {
            idxA = 20;
        }
        int idxB;
        if (kindB == 1) {
            idxB = 21;
        } else {
            idxB = 20;
        }
        types[0] = dataBlob[tableBase + (((dataBlob[slotA + idxA + offA] & 63) << 2))];
        types[1] = dataBlob[tableBase + (((dataBlob[slotB + idxB + offB] & 63) << 2))];
        for (int x = 0; x < 2; x++) {
            // Code 8 counts as code 1. Equal codes match, and code 9 also matches code 2 or
            // another 9.
            if (types[x] == 8) {
                types[x] = 1;
            }
        }
        if (types[0] == types[1]) {
            return true;
        }
        for (int x = 0; x < 2; x++) {
            if (types[x] == 9 && (types[x ^ 1] == 2 || types[x ^ 1] == 9)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans for a zero terminator to shorten length, then writes the bytes as chars 0..255 into
     * the shared scratchText, which callers must copy.
     */
    private static TextBuffer bytesToText(byte[] bytes, int start, int length) {
        for (int ci = 0; ci < length; ci++) {
            if (bytes[ci] == 0) {
                length = ci;
                break;
            }
        }
        scratchText.setLength(length);
        for (int ci = 0; ci < length; ci++) {
            scratchText.setCharAt(ci, (char) (bytes[ci] & 255));
        }
        return scratchText;
    }

    /**
     * Sets the order of a turn's setup: pick the teams and dirty, build the palette, set up side
     * 0, then side 1, then mark the human sides and refresh the panels. dirty decides which side
     * loadEntries treats as the alternate one.
     */
    static void setupTurn() {
        dirty = true;
        Board.prepare();
        int pickA = config[230];
        int pickB = config[232];
        int firstTeam = config[200];
        int secondTeam = config[201];
        // On difficulty 3 the teams come from config[233]/[234], and dirty is cleared when the
        // first team is not byteValues[0].
        if (difficulty == 3) {
            firstTeam = config[233];
            secondTeam = config[234];
            if (firstTeam != byteValues[0]) {
                dirty = false;
            }
        }
        // In config mode 2 the difficulty is forced to 1. When statValues[7] is 0 or 2 the group
        // is rebuilt so that team statValues[29] comes first; leftCell and pageWidth get the
        // remapped indices. flagsTable[60] packs the other team's pick above its id. Example: pick
        // 3 and team 12 give 3 << 8 | 12 = 780.
        if (config[194] == 2) {
            difficulty = 1;
            if (statValues[7] == 0 || statValues[7] == 2) {
                Animator.sortGroup(itemIds[statValues[30]]);
                firstTeam = config[233];
                secondTeam = config[234];
                // The indices are taken while the group is still sorted, before clearGroup empties
                // it.
                int ca = Animator.indexOf(itemIds[statValues[30]], firstTeam);
                int cb = Animator.indexOf(itemIds[statValues[30]], secondTeam);
                Animator.clearGroup(itemIds[statValues[30]]);
                if (statValues[29] == firstTeam) {
                    Animator.addToGroup(itemIds[statValues[30]], firstTeam);
                    Animator.addToGroup(itemIds[statValues[30]], secondTeam);
                    leftCell = Animator.remapIndex(ca, itemIds[statValues[30]]);
                    pageWidth = Animator.remapIndex(cb, itemIds[statValues[30]]);
                    flagsTable[60] = (pickB << 8) | secondTeam;
                } else {
                    dirty = false;
                    Animator.addToGroup(itemIds[statValues[30]], secondTeam);
                    Animator.addToGroup(itemIds[statValues[30]], firstTeam);
                    leftCell = Animator.remapIndex(cb, itemIds[statValues[30]]);
                    pageWidth = Animator.remapIndex(ca, itemIds[statValues[30]]);
                    flagsTable[60] = (pickA << 8) | firstTeam;
                }
            } else if (statValues[7] == 1) {
                Animator.advanceRound();
                if (config[200] == statValues[29]) {
                    dirty = true;
                } else {
                    dirty = false;
                }
            }
        }
        int[] args = new int[12];
        buildPalette(firstTeam, secondTeam, true, false, false);
        int off1 = getTeamOffset(firstTeam);
        int firstCopy = firstTeam;
        // getTeamText and getLabelFor return shared buffers, so each result is copied before the
        // next call overwrites it.
        headers[0] = getTeamText(firstTeam).copy();
        buttons[0] = getLabelFor(firstTeam).copy();
        args[0] = 1;
        // In mode 2, a team that is not statValues[29] takes args[1] from the high nibble of its
        // data byte 27 and sets args[2] to 1; otherwise both come from config[202]/[203].
        if (config[194] != 2 || firstTeam == statValues[29]) {
            args[1] = (byte) config[202];
            args[2] = (byte) config[203];
        } else {
            args[1] = (dataBlob[off1 + 27] >> 4) & 15;
            args[2] = 1;
        }
        args[3] = 0;
        args[4] = 0;
        for (int x = 0; x < 5; x++) {
            args[x + 5] = colorTable[0][x];
        }
        args[10] = getTeamRating(firstCopy);
        Game.setupSide(0, args);
        off1 = off1 + 30;
        // Side 0 uses the alternate mapping when dirty is set and side 1 when it is not, so
        // exactly one side gets the user's remapping and highlight.
        loadEntries(0, off1, dirty, false);
        int off2 = getTeamOffset(secondTeam);
        int secondCopy = secondTeam;
        buttons[1] = getLabelFor(secondTeam).copy();
        headers[1] = getTeamText(secondTeam).copy();
        args[0] = 0;
        if (config[194] != 2 || secondTeam == statValues[29]) {
            args[1] = (byte) config[202];
            args[2] = (byte) config[203];
        } else {
            args[1] = (dataBlob[off2 + 27] >> 4) & 15;
            args[2] = 1;
        }
        args[3] = 1;
        args[4] = 0;
        for (int x = 0; x < 5; x++) {
            args[x + 5] = colorTable[1][x];
        }
        args[10] = getTeamRating(secondCopy);
        Game.setupSide(1, args);
        int off22 = off2 + 30;
        loadEntries(1, off22, !dirty, false);
        int vA = config[200];
        int vB = config[230];
        int vC = config[201];
        int vD = config[232];
        // pick[s << 1] picks config[200] for side 0 and config[201] for side 1.
        int[] pick = {vA, vB, vC, vD};
        if (difficulty == 2) {
            Game.markHumanSide(0);
        } else {
            for (int s = 0; s < 2; s++) {
                if (config[194] == 2) {
                    if (pick[s << 1] == statValues[29]) {
                        Game.markHumanSide(s);
                    }
                } else if (config[194] == 4 && pick[s << 1] == byteValues[0]) {
                    Game.markHumanSide(s);
                }
            }
        }
        refreshPanels(config[200], config[201]);
    }

    /**
     * Keeps the preserved bits, resets the rest, and writes only flagsTable back; adjust and
     * colorTable2 are not written here.
     */
    public static void reloadDefaults() {
        resetTables(false, true);
        writeIntArray(flagsTable, 256, pageCountA, false);
    }

    public static void resetTables(boolean reload, boolean keep) {
        clearStates();
        // With keep, bits 3-5 of slots 0-17 and the low byte of slots 20-37 survive the wipe.
        // Example: 0x2F in slot 4 keeps (47 & 56) = 40, so 40 is restored.
        if (keep) {
            int[] kept = new int[18];
            int[] keptAlt = new int[18];
            for (int i = 0; i < 18; i++) {
                kept[i] = (flagsTable[i] & 56) >> 3;
                keptAlt[i] = flagsTable[i + 20] & 255;
            }
            for (int i2 = 0; i2 < 256; i2++) {
                flagsTable[i2] = 0;
            }
            for (int i3 = 0; i3 < 18; i3++) {
                flagsTable[i3] = flagsTable[i3] | (kept[i3] << 3);
                flagsTable[i3 + 20] = flagsTable[i3 + 20] | keptAlt[i3];
            }
        } else {
            for (int i4 = 0; i4 < 256; i4++) {
                flagsTable[i4] = 0;
            }
        }
        for (int i5 = 0; i5 < 18; i5++) {
            adjust[i5] = 25600;
        }
        flagsTable[61] = 0;
        flagsTable[63] = 0;
        flagsTable[65] = -101;
        flagsTable[69] = -101;
        if (mode == 3 && !keep) {
            config[45] = 0;
            config[46] = 0;
            config[47] = 0;
            config[49] = 0;
            config[48] = 0;
        }
        // The highlight slot ends up in 1..10 from the low byte of the random value, modulo 10,
        // plus 1.
        int rnd = ((MathUtil.nextRandom() & 255) % 10) + 1;
        flagsTable[73] = rnd;
        randomizeOffsets();
        // With reload, flagsTable, adjust and, outside mode 3, colorTable2 are written back after
        // the random values are set.
        if (reload) {
            writeIntArray(flagsTable, 256, pageCountA, false);
            writeIntArray(adjust, 18, colCount, false);
            if (mode != 3) {
                writeIntArray(colorTable2, 18, extraCount, false);
            }
        }
        applyLayoutFlags(false);
    }

    /**
     * Sets two pairs of 0/1 flags: 253/254 and 251/252. The checks run in a fixed order and the
     * later stage-specific ones overwrite the earlier ones, so the order must be kept.
     */
    private static void updateFlags() {
        // endTick 0 uses counts 5-7, endTick 1 uses counterK/L/M, and any other value sets both
        // flags to 1.
        if (endTick == 0) {
            if (counts[7] < 0) {
                counterTable[253] = 0;
                counterTable[254] = 0;
            } else if (counts[6] == 0) {
                counterTable[253] = 0;
                counterTable[254] = 1;
            } else if (counts[5] >= counts[7]) {
                counterTable[253] = 1;
                counterTable[254] = 0;
            } else {
                counterTable[253] = 1;
                counterTable[254] = 1;
            }
            if (screenType == 1 && (stageId == 26 || stageId == 27)) {
                if (!paused || counts[7] <= 0) {
                    counterTable[253] = 0;
                    counterTable[254] = 0;
                }
            }
        } else if (endTick == 1) {
            if (counterL <= 0) {
                counterTable[253] = 0;
            } else {
                counterTable[253] = 1;
            }
            if (counterL + counterM >= counterK) {
                counterTable[254] = 0;
            } else {
                counterTable[254] = 1;
            }
        } else {
            counterTable[253] = 1;
            counterTable[254] = 1;
        }
        // On stage 20 of screen type 1, 251/252 follow statValues[32]. 254 is cleared at the last
        // step or cursor position, and 253 at a cursor of 1 or less when animStep is not positive.
        if (screenType == 1 && stageId == 20) {
            if (statValues[32] > 1) {
                counterTable[251] = 1;
                counterTable[252] = 1;
            } else {
                counterTable[251] = 0;
                counterTable[252] = 0;
            }
            if (animStep > 0) {
                if (animTick == cursorIndex + animStep) {
                    counterTable[254] = 0;
                }
            } else if (cursorIndex >= endTick - 1) {
                counterTable[254] = 0;
            } else if (cursorIndex <= 1) {
                counterTable[253] = 0;
            }
        } else if (counts[2] < 0) {
            counterTable[251] = 0;
            counterTable[252] = 0;
        } else if (counts[1] == 0) {
            counterTable[251] = 0;
            counterTable[252] = 1;
        } else if (counts[0] >= counts[2]) {
            counterTable[251] = 1;
            counterTable[252] = 0;
        } else {
            counterTable[251] = 1;
            counterTable[252] = 1;
        }
        if (screenType == 1 && (stageId == -63 || stageId == -64)) {
            counterTable[253] = 0;
            counterTable[254] = 0;
        }
        if (screenType == 1 && stageId == 0) {
            if (counterTable[144] == 0) {
                counterTable[253] = 0;
                counterTable[254] = 1;
            } else {
                counterTable[253] = 1;
                counterTable[254] = 0;
            }
        }
    }

    private static void updateStatLabels() {
        labels[0][0] = headers[0].copy();
        labels[0][1] = headers[1].copy();
        if (Board.teamStats[0][7] > 0) {
            // Side 0's share of stat 7 in whole percent. Example: 30 and 10 give 3000 / 40 = 75,
            // so slot 101 holds 25. When side 0 has zero the shares are 0 and 100.
            counterTable[100] = (Board.teamStats[0][7] * 100) / (Board.teamStats[0][7] + Board.teamStats[1][7]);
        } else {
            counterTable[100] = 0;
        }
        counterTable[101] = 100 - counterTable[100];
        counterTable[102] = Board.teamStats[0][6];
        counterTable[103] = Board.teamStats[1][6];
        counterTable[104] = Board.teamStats[0][8];
        counterTable[105] = Board.teamStats[1][8];
        counterTable[106] = Board.teamStats[0][9];
        counterTable[107] = Board.teamStats[1][9];
        counterTable[108] = Board.teamStats[0][10];
        counterTable[109] = Board.teamStats[1][10];
        int idx = 100;
        // Writes slots 100-109 into labels 2-11; labels 1, 10 and 11 are then replaced below, so
        // these writes must come first.
        for (int i = 0; i < 10; i++) {
            setLabel(0, i + 2, counterTable[idx]);
            idx++;
        }
        scratchText.setLength(0);
        scratchText.append(headers[0]);
        scratchText.appendString(" ");
        writeText(tempText, 54, 0);
        scratchText.append(tempText);
        scratchText.appendString(" ");
        scratchText.append(headers[1]);
        labels[0][1] = scratchText.copy();
        for (int i2 = 0; i2 < 2; i2++) {
            scratchText.setLength(0);
            scratchText.appendInt(counterTable[i2 + 100]);
            scratchText.appendString("%");
            labels[0][i2 + 10] = scratchText.copy();
        }
    }

    /**
     * Resets the flag word, cells 52 and 61 and cell 79 of all 36 players, and drops
     * Game.cachedState.
     */
    private static void clearStates() {
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 18; slot++) {
                Board.players[side][slot][6] = 0;
                Board.players[side][slot][52] = 0;
                Board.players[side][slot][61] = 0;
                Board.players[side][slot][79] = 25600;
            }
        }
        Game.cachedState = null;
    }

    public static Object[] buildRowData() {
        // baseOffset is read little-endian from bytes 8-9. Example: 0x34, 0x12 gives 0x1234.
        baseOffset = (dataBlock[8] & 255) | ((dataBlock[9] & 255) << 8);
        Object[] rows = new Object[5];
        // Byte baseOffset selects the sprite for rows 0, 3 and 4 and byte baseOffset + 6 the
        // sprite for rows 1 and 2; rows 0 and 3 take the same part.
        rows[0] = sprites[dataBlock[baseOffset] & 255].getPart(3);
        rows[1] = sprites[dataBlock[baseOffset + 6] & 255].getPart(8);
        rows[2] = sprites[dataBlock[baseOffset + 6] & 255].getPart(4);
        rows[3] = sprites[dataBlock[baseOffset] & 255].getPart(3);
        rows[4] = sprites[dataBlock[baseOffset] & 255].getPart(5);
        return rows;
    }

    /**
     * Stores the two values in config 206/207 and clears config 253 before handleState(28) runs;
     * the counter slots and size override are set after it.
     */
    private static void setSlots(int first, int second) {
        config[206] = first;
        config[207] = second;
        config[253] = 0;
        handleState(28);
        counterTable[4] = 221;
        counterTable[3] = -1;
        setSizeOverride(18, 9);
    }
}
