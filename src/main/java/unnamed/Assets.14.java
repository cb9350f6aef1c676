/*
 * Keeps the static state behind the match-setup menus: per-team player order, substitution
 * bookkeeping, random per-slot jitter and scrolling text boxes. Player order lives in slotTable
 * (team 0 human, 1 cpu) as a map from displayed slot to player, set to identity by initSlotOrder,
 * where slots below 11 are on the pitch and 11 and up on the bench. swapSlots and
 * commitSubstitution keep slotTable, attrBuffer, countTable and ActorMotion.playerStates in step.
 * A swap starts in applySlotChange and is vetted by findSwapKind. If it moves a player between
 * pitch and bench during a match, it is queued in benchOrder and later applied by
 * commitSubstitution, which advances subsMade. Scrolling text is set up by drawSlotEntry and then
 * advanced one step per call to drawScrollingText through the shared state array v.
 */
package unnamed;

/**
 * Menu and match-setup state: team ratings, per-team player ordering
 * (playing XI followed by the bench), substitutions and scrolling menu text.
 */
class Assets {
    private static int[][] cellGrid;
    /**
     * Per-side value that is either 0 or 4: initStartingSlots picks the starting pair and
     * toggleSlotState flips one entry.
     */
    private static int[] pairBuffer = new int[2];
    private static int scrollOffset;
    public static int turnCount;
    public static int[] settings;
    public static int cursorCounter;
    public static int frameCounter;
    public static int selectedIndex;
    public static int level;
    public static RasterImage[] heroes;
    private static Canvas2[] canvases;
    public static int lastSelection = -1;
    public static int redrawPending;
    public static int stage;
    private static StringBuffer debugLog;
    private static byte[] dataBlob;
    private static int touchY;
    private static int dataEnd;
    public static int[] channelLevels = new int[2];
    public static Sprite[] sprites;
    /**
     * One random offset per slot, written by randomizeJitter and swapped along with the players it
     * belongs to.
     */
    public static int[] attrBuffer = new int[18];
    private static short[] frameWidths;
    public static int bonusPoints;
    public static int[] settings2;
    public static int[] uiState;
    private static int defaultMode;
    private static RasterImage overlay;
    public static boolean isEnabled = false;
    private static int cursorX;
    private static int cursorY;
    public static boolean exitFlag;
    public static int pendingAction;
    /**
     * Image index last loaded by drawSlotEntry or drawScrollingText; -1 makes the first call load.
     */
    public static int frameCount = -1;
    private static int pendingIndex = -1;
    public static SdkString codeBuilder = new SdkString(500, 0);
    public static SdkString[][] cacheRows;
    private static SdkString background;
    private static SdkString[] dialogLines = new SdkString[2];
    private static SdkString hintText;
    private static int activeSlot;
    public static int[] flags;
    private static int pageOffset;
    public static SdkString titleText = new SdkString();
    private static SdkString detailText = new SdkString();
    static byte[] rawData;
    static int dirtyFlag;
    private static byte[][] glyphData;
    public static boolean isLoading;
    public static int layoutMode;
    public static int availableMenus;
    public static boolean isDemo = false;
    public static SdkString[][] labelTable;
    /**
     * Per-slot copy of field 79 of the human side's player states, filled by refreshTrackedSlots.
     */
    public static int[] countTable;
    private static int columnCount = 0;
    static byte[] config = new byte[46];
    /**
     * Per team (0 human, 1 cpu), a map from displayed slot to player index; after initSlotOrder
     * the methods here only swap entries, so it stays a permutation of 0..17.
     */
    public static int[][] slotTable;
    // per side: pairs of (order slot, bench slot), one pair per substitution
    public static int[][] benchOrder;
    public static int[] subsMade;      // substitutions made, per team
    /**
     * Compared with subsMade by hasPendingSubs; resetSubCounters is the only method here that
     * writes it.
     */
    public static int[] prevSubsMade;

    /**
     * Builds six averages for a team from its packed record at readOffset(idx). Only rows 1..10 of
     * the player list are read. Each average covers ten values, except [1] and [3], which count
     * only the rows FormationLayout classes as defender or midfielder.
     */
    private static int[] computeTeamRatings(int side, int idx) {
        int baseOff = readOffset(idx);
        // The high nibble of byte 27 of the record is the first argument given to FormationLayout
        // for every row.
        int teamS = rawData[baseOff + 27] >> 4 & 0xF;
        // Player records start 30 bytes into the team record.
        baseOff += 30;
        int[] teamR = new int[12];
        int[] teamAvg = new int[6];
        int[] typeC = new int[6];   // number of values summed per average
        for (int row = 1; row < 11; row++) {
            int off = baseOff;
            // Each record is one header byte whose low nibble is the name length (0 meaning 16),
            // then the name, then 6 data bytes; this walks past the first row records to reach
            // record number row.
            for (int c = 0; c < row; ++c) {
                int count = (rawData[off] & 15);
                if (count == 0) {
                    count = 16;
                }
                off += count + 1 + 6;   // name plus bytes of the current player
            }
            int count = (rawData[off] & 15);
            if (count == 0) {
                count = 16;
            }
            off += count + 1;
            // The packed ratings are read from the start of the six data bytes that follow the
            // header and name.
            int packTeam = readInt32(off);
            off += 6;
            int typeC10 = 0;
            // Ten 3-bit fields; field column sits at bit 3*column.
            for (int column = 0; column < 10; column++) {
                teamR[column] = (packTeam >> typeC10) & 0x7; // 3bit
                // For v in 0..7, (7v+4)/7 is v, so this gives v+3 and, after the *10, a value in
                // 30..100; the clamps to 10..100 leave that range unchanged. Example: v=4 gives
                // 70.
                teamR[column] = (teamR[column] * 7 + 4) / 7 + 3; // [3,10]
                teamR[column] *= 10;
                teamR[column] = Trig.max(teamR[column], 10);
                teamR[column] = Trig.min(teamR[column], 100);
                // Column 5 is scaled by 2.1 and column 6 by 0.4, so 70 becomes 147 or 28.
                if (column == 5) {
                    teamR[column] = teamR[column] * 210 / 100;
                } else if (column == 6) {
                    teamR[column] = teamR[column] * 40 / 100;
                }
                typeC10 += 3;
            }

            // The two checks are exclusive: midfielder rows add column 8 to [3], defender rows add
            // column 1 to [1].
            if (FormationLayout.isMidfielder(teamS, row)) {
                teamAvg[3] += teamR[8];
                typeC[3]++;
            } else if (FormationLayout.isDefender(teamS, row)) {
                teamAvg[1] += teamR[1];
                typeC[1]++;
            }

            // The other four averages take every row: [4] from column 7, [0] from column 5, [2]
            // from column 9 and [5] from column 2.
            teamAvg[4] += teamR[7];
            typeC[4]++;
            teamAvg[0] += teamR[5];
            typeC[0]++;
            teamAvg[2] += teamR[9];
            typeC[2]++;
            teamAvg[5] += teamR[2];
            typeC[5]++;
        }
        // Integer division truncates each sum by its own count.
        for (int i = 0; i < 6; i++) {
            teamAvg[i] /= typeC[i];
        }
        // An average of 147 for the scaled column 5 becomes 73 here.
        teamAvg[0] >>= 1;
        return teamAvg;
    }

    /**
     * Recreates all 39 entries of cacheRows[0] as empty strings, then passes entries 24..38 to
     * drawText with text ids; entries 0..23 stay empty, and entries 26 and 27 get the same id 311.
     */
    private static void initLabels() {
        for (int i = 0; i < 39; i++) {
            cacheRows[0][i] = null;
            cacheRows[0][i] = new SdkString("");
        }
        drawText(cacheRows[0][24], 0, 297, 0);
        drawText(cacheRows[0][25], 0, 298, 0);

        drawText(cacheRows[0][26], 0, 311, 0);
        drawText(cacheRows[0][27], 0, 311, 0);
        drawText(cacheRows[0][28], 0, 312, 0);

        drawText(cacheRows[0][29], 0, 299, 0);
        drawText(cacheRows[0][30], 0, 300, 0);
        drawText(cacheRows[0][31], 0, 301, 0);
        drawText(cacheRows[0][32], 0, 302, 0);
        drawText(cacheRows[0][33], 0, 303, 0);
        drawText(cacheRows[0][34], 0, 304, 0);
        drawText(cacheRows[0][35], 0, 305, 0);
        drawText(cacheRows[0][36], 0, 306, 0);
        drawText(cacheRows[0][37], 0, 307, 0);
        drawText(cacheRows[0][38], 0, 308, 0);
    }

    private static void initStartingSlots() {
        int left_player[] = {
            0, 0
        };
        int right_player[] = {
            0, 0
        };

        left_player[0] = (readOffset(settings2[200]));
        left_player[1] = (readOffset(settings2[201]));

        // Tries right-side pairs in the order {0,0}, {0,4}, {4,0} and keeps the first one for
        // which hasMatchingSide returns false against the left offsets from settings2[200] and
        // [201]. If all three match, the last assignment leaves {0,4}.
        if (hasMatchingSide(left_player[0], left_player[1], right_player[0], right_player[1])) {
            right_player[1] = 4;
            if (hasMatchingSide(left_player[0], left_player[1], right_player[0], right_player[1])) {
                right_player[0] = 4;
                right_player[1] = 0;
                if (hasMatchingSide(left_player[0], left_player[1], right_player[0], right_player[1])) {
                    right_player[1] = 4;
                    right_player[0] = 0;
                }
            }
        }
        pairBuffer[0] = right_player[0];
        pairBuffer[1] = right_player[1];
    }

    private static void toggleSlotState(int slot) {  // 0: left, 1: right
        // Any non-zero value becomes 0 and 0 becomes 4, so the entry stays in {0,4}. After the
        // flip, the palette is rebuilt from uiState[0..3], and then both shirt sprites are
        // reloaded with glyphData[0] and glyphData[1].
        if (pairBuffer[slot] != 0) {
            pairBuffer[slot] = 0;
        } else {
            pairBuffer[slot] = 4;
        }
        buildPalette(uiState[0], uiState[1], uiState[2], uiState[3], true, true, false);
        sprites[0] = null;
        sprites[0] = Sprite.loadWithData("/mshirt.png",
                glyphData[0], 0, 17, 1,
                false);
        sprites[1] = null;
        sprites[1] = Sprite.loadWithData("/mshirt.png",
                glyphData[1], 0, 17, 1,
                false);
    }

    public static void randomizeJitter() {
        for (int i = 0; i < 18; i++) {
            // nextRandom() % 6 gives 0..5 for a non-negative draw, and a second draw's low bit
            // picks the sign. So 0 comes up with chance 1/6 and each of ±1..±5 with 1/12.
            int random = (Trig.nextRandom() % 6);      // 0-5
            if ((Trig.nextRandom() & 0x1) == 0) {
                random *= -1;                    // now: -5 - 5
            }
            // In demo mode, the difference between field 6 of the human and cpu actorLinks is
            // added and the sum is clamped to -5..5; e.g. 3 plus a difference of 4 gives 7,
            // clamped to 5.
            if (isDemo) {
                random = (Trig.max(Trig.min(
                        random + (ActorMotion.actorLinks[MatchController.humanSide()][6] - ActorMotion.actorLinks[MatchController.cpuSide()][6]), 5), -5));
            }
            attrBuffer[i] = random;
        }
    }

    /**
     * Returns a slot value and, as a side effect, sets uiState[157] to one of four constants, one
     * per category. With uiState[144]==0 the category comes from FormationLayout; otherwise it
     * comes from the code in uiState[146+slot]. Three categories average uiState[33+slot] with the
     * entry at 44, 66 or 55 past the slot, e.g. (80+61)/2 = 70; the last takes uiState[55+slot]
     * alone. A code outside 0..17 returns 0 and leaves uiState[157] as it was.
     */
    private static int pickColorForSlot(int slot, int side) {
        int result = 0;

        if (uiState[144] == 0) {
            if (FormationLayout.isDefender(side, slot)) {
                result = (uiState[33 + slot] + uiState[44 + slot]) / 2;
                uiState[157] = 15478582;
            } else if (FormationLayout.isMidfielder(side, slot)) {
                result = (uiState[33 + slot] + uiState[66 + slot]) / 2;
                uiState[157] = 1094478;
            } else if (FormationLayout.isForward(side, slot)) {
                result = (uiState[33 + slot] + uiState[55 + slot]) / 2;
                uiState[157] = 2663930;
            } else {
                result = uiState[55 + slot];
                uiState[157] = 12355349;
            }
        } else {
            switch (uiState[146 + slot]) {
                case 0:
                    result = uiState[55 + slot];
                    uiState[157] = 12355349;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    result = (uiState[33 + slot] + uiState[66 + slot]) / 2;
                    uiState[157] = 1094478;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                    result = (uiState[33 + slot] + uiState[55 + slot]) / 2;
                    uiState[157] = 2663930;
                    break;
                case 11:
                case 12:
                case 13:
                case 15:
                case 16:
                case 17:
                    result = (uiState[33 + slot] + uiState[44 + slot]) / 2;
                    uiState[157] = 15478582;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    // set up big flag sprites for screen based on the slot values
    private static void updateSpriteViews(int slot, int originalSlot2, int slot2, int originalSlot3) {
        int spriteWidth = sprites[2].tileWidth(0);
        int spriteHeight = sprites[2].tileHeight(0);
        for (int s = 0; s < 2; s++) {
            if (heroes[s] != null) {
                heroes[s] = null;
            }
            heroes[s] = Log.createImage(spriteWidth, spriteHeight);
            canvases[s] = heroes[s].getSurface();
            loadFlagSprite(s, (s == 0) ? originalSlot2 : originalSlot3);
            int colorIndex = uiState[5 + s]; // team color index is kept in [5], [6]
            sprites[2 + s].drawCell(canvases[s], 0, 0, colorIndex, 0, 20, 0);
        }
    }

    /**
     * Copies field 79 of each of the human side's 18 player states into countTable, index for
     * index; swapSlots and commitSubstitution then move entries to keep them aligned.
     */
    public static void refreshTrackedSlots() {
        int side = MatchController.humanSide();
        for (int i = 0; i < 18; i++) {
            countTable[i] = ActorMotion.playerStates[side][i][79];
        }
    }

    private static void resetPending() {
    }

    private static void clearEvent(int event) {
    }

    /**
     * Indexes labelTable by element 12 and then element 11 of a player state; swapSlots and
     * commitSubstitution move neither field, so the label stays with the player array.
     */
    public static SdkString getSlotLabel(int slot[]) {
        return labelTable[slot[12]][slot[11]];
    }

    /**
     * The order table is chosen by team (0 human, 1 cpu), but labelTable is indexed by match side;
     * idx is a displayed slot mapped through the order table.
     */
    public static SdkString getPlayerLabel(int idx, boolean hm) {
        int order[] = (hm) ? slotTable[0] : slotTable[1];
        int side = (hm) ? MatchController.humanSide() : MatchController.cpuSide();
        return labelTable[side][order[idx]];
    }

    public static SdkString getLabelAt(int slot, boolean hm) {
        int side = (hm) ? MatchController.humanSide() : MatchController.cpuSide();
        return labelTable[side][slot];
    }

    /**
     * Menu strings are read from text ids starting at 33.
     */
    public static SdkString getMenuText(int idx) {
        return Log.getString2(33 + idx, (SdkString) null);
    }

    /**
     * Identity order: slot i shows player i on both teams until a swap.
     */
    private static void initSlotOrder() {
        for (int side = 0; side < 2; ++side) {
            for (int i = 0; i < 18; ++i) {
                slotTable[side][i] = i;
            }
        }
    }

    private static void handleSubstitution() {
        // During an active match, if field 6 of activeSprite has none of the 0x700000 bits that
        // findSwapKind blocks on, configureMatch runs with id 231. Otherwise readVariables(true)
        // runs, and control passes either to onMenuAction or to a script.
        if (isMatchActive() && ((ActorMotion.activeSprite[6] & 0x700000) == 0)) {
            configureMatch(231, 0, 18, 9, 0, 0, -1, 0, 222);
        } else {
            readVariables(true);
            // Stores uiState[1] and [2] for layouts 1 and 3 only, copies settings2[202] into human
            // actorLinks entry 4, and returns before any script runs.
            if (isDemo) {                   // replay demo mode
                switch (layoutMode) {
                    case 1:
                        settings[5] = uiState[1];
                        settings[6] = uiState[2];
                        break;
                    case 3:
                        config[1] = (byte) uiState[1];
                        config[2] = (byte) uiState[2];
                        break;
                    default:
                        break;
                }
                ActorMotion.actorLinks[MatchController.humanSide()][4] = (short) settings2[202];
                onMenuAction(stage, 2);
                return;
            }
            // matchPhase 5 is checked first, so it wins over any layoutMode.
            if (MatchController.matchPhase == 5) {
                runScript(15);
            } else if (layoutMode == 2) {
                runScript(19);
            } else if (layoutMode == 3) {
                runScript(32);
            } else if (layoutMode == 1) {
                runScript(17);
            } else {
                runScript(defaultMode);
            }
        }
    }

    /**
     * Two-tap swap: uiState[9] holds the first pick, and 255 means none. Each tap is vetted by
     * findSwapKind, and a rejected tap leaves any pending pick as it is.
     */
    private static void applySlotChange(int slot) {

        int slot_bu = slot;     // keep the original slot
        // On the bench page (uiState[144]==1), tapped indices are shifted by 11 so bench players
        // are 11 and up.
        if (uiState[144] == 1) {
            slot_bu += 11;    // switching on the bench
        }
        int changing_slot = uiState[9];
        int side = MatchController.humanSide();
        int adjusted_slot = findSwapKind(slot_bu, side);

        if (adjusted_slot == -1) {
            if (changing_slot == 255) {
                // picked a player, now pick another player to swap
                uiState[9] = slot_bu;
            } else {
                boolean order = true;
                uiState[9] = 255;
                // Tapping the same slot twice only clears the pick, since uiState[9] was reset
                // just above.
                if (slot_bu != changing_slot) {
                    // one of the two players is on the bench and the other is not
                    if (isLoading && ((slot_bu >= 11) || (changing_slot >= 11)) && ((slot_bu < 11) || (changing_slot < 11))) {
                        if (slot_bu > changing_slot) {      // slot_bu is at the bench
                            setBenchSlot(subsMade[MatchController.humanSide()], slot_bu, MatchController.humanSide());
                            setOrderSlot(subsMade[MatchController.humanSide()], changing_slot, MatchController.humanSide());
                        } else {                            // changing_slot is at the bench
                            setBenchSlot(subsMade[MatchController.humanSide()], changing_slot, MatchController.humanSide());
                            setOrderSlot(subsMade[MatchController.humanSide()], slot_bu, MatchController.humanSide());
                        }
                        switch (layoutMode) {
                            case 1:
                                settings[5] = uiState[1];
                                settings[6] = uiState[2];
                                break;
                            case 2:
                                settings2[202] = uiState[1];
                                settings2[203] = uiState[2];
                                break;
                            case 3:
                                config[1] = (byte) uiState[1];
                                config[2] = (byte) uiState[2];
                                break;
                            default:
                                break;
                        }
                        // settings2[202] and [203] always get uiState[1] and [2], in addition to
                        // the layout-specific copy above.
                        settings2[202] = uiState[1];
                        settings2[203] = uiState[2];
                        runScript(14);
                        order = false;
                    } else {
                        swapSlots(slot_bu, changing_slot, side);
                    }
                }
                // Only direct swaps and cancelled picks reach loadUnitSlots; the queued case hands
                // over to script 14.
                if (order) {
                    loadUnitSlots(false);
                }
            }
        } else { // can't swap, show a message
            switch (layoutMode) {
                case 1:
                    settings[5] = uiState[1];
                    settings[6] = uiState[2];
                    break;
                case 2:
                    settings2[202] = uiState[1];
                    settings2[203] = uiState[2];
                    break;
                case 3:
                    config[1] = (byte) uiState[1];
                    config[2] = (byte) uiState[2];
                    break;
                default:
                    break;
            }
            settings2[202] = uiState[1];
            settings2[203] = uiState[2];
            // The rejection code from findSwapKind is passed to configureMatch with id 223.
            configureMatch(223, adjusted_slot, 18, 9, 0, 0, -1, 0, 222);
        }
    }

    // returns why the slot can't be swapped, or -1 if it can
    private static int findSwapKind(int slot, int side) {
        // Codes used: 2 or 3 for a player already marked by a substitution, 7 for the bufferU bit,
        // 6 for the slot-0 rule, 4 when three substitutions are made, 1 when field 61 is 2, 5 for
        // bench bits, and 0 for injury bits or state bit 0x40000.
        int slotCpy[] = ActorMotion.playerStates[side][slot];
        int injS, benchS;
        // flags is indexed through the human order table slotTable[0] whatever side is passed;
        // bits 3..5 give benchS and bits 6..8 give injS.
        benchS = flags[0 + slotTable[0][slot]] & 0x38;
        injS = flags[0 + slotTable[0][slot]] & 0x1C0;

        if (isLoading) {
            int fMode = slotCpy[6];
            int fl = slotCpy[61];
            // commitSubstitution sets 0x200000 on the incoming player and 0x100000 on the outgoing
            // one, so both then return 3 here; 0x400000 is tested first and returns 2.
            if ((fMode & 0x700000) != 0) {
                if ((fMode & 0x400000) != 0) {
                    return 2;
                }
                return 3;
            }
            if (slot < 11) {
                if (uiState[9] != 255 && ActorMotion.bufferU != null &&
                        (ActorMotion.bufferU[6] & 0x40000) != 0) {
                    return 7;
                }
                // Slot 0 can pair only with a bench player: after a first pick of 0 every other
                // pitch slot is blocked, and picking 0 after another pitch slot is blocked.
                if (((uiState[9] == 0) && (slot != 0))
                        || (slot == 0 && uiState[9] != 255 && uiState[9] != slot && uiState[9] < 11)) {
                    return 6;
                }
                // The cap of three keeps a side's substitution pairs within the six benchOrder
                // entries, num*2+1 reaching at most 5.
                if ((subsMade[side] >= 3) && (uiState[9] != 255 && uiState[9] >= 11)) {
                    // 3 subs have already been made, trying to make a 4th sub
                    return 4;
                }
                if (fl == 2) {
                    return 1;
                }
            } else {
                if (benchS != 0) {
                    return 5;
                }
                if (injS != 0 || (fMode & 0x00040000) != 0) {
                    return 0;
                }
                if ((subsMade[side] >= 3) && (uiState[9] != 255 && uiState[9] < 11)) {
                    return 4;
                }
            }

        } else {
            // Outside a match, injury bits are checked before bench bits, the reverse of the
            // in-match order for bench slots.
            if (injS != 0) {
                return 0;
            }
            if (benchS != 0) {
                return 5;
            }
        }
        return -1;
    }

    /**
     * Exchanges two slots on one side; slot1 is made the smaller first, so the order of the
     * arguments does not matter.
     */
    private static void swapSlots(int slot1, int slot2, int side) {
        int team = side == MatchController.humanSide() ? 0 : 1;     // 0: human, 1: cpu
        int slotOrderS, countTableS, attrSendS;
        int temp = 0;

        if (slot1 > slot2) {
            temp = slot1;
            slot1 = slot2;
            slot2 = temp;
        }
        if (isLoading) { // on the pitch: update who holds the ball
            // The ball owner is moved to the other array because the arrays trade places below, so
            // possession stays with the slot position.
            if (ActorMotion.getBallHolder() == ActorMotion.playerStates[side][slot1]) {
                ActorMotion.setBallOwner(ActorMotion.playerStates[side][slot2]);
            } else if (ActorMotion.getBallHolder() == ActorMotion.playerStates[side][slot2]) {
                ActorMotion.setBallOwner(ActorMotion.playerStates[side][slot1]);
            }
        }
        // slotTable is indexed by team, while attrBuffer and countTable are indexed by slot
        // directly.
        slotOrderS = slotTable[team][slot1];
        slotTable[team][slot1] = slotTable[team][slot2];
        slotTable[team][slot2] = slotOrderS;

        attrSendS = attrBuffer[slot1];
        attrBuffer[slot1] = attrBuffer[slot2];
        attrBuffer[slot2] = attrSendS;

        countTableS = countTable[slot1];
        countTable[slot1] = countTable[slot2];
        countTable[slot2] = countTableS;

        int playerCopy1[] = ActorMotion.playerStates[side][slot1];
        int playerCopy2[] = ActorMotion.playerStates[side][slot2];
        // Fields 9, 10 and 55 stay with the position, while the rest of each array moves with the
        // player.
        swapField(playerCopy1, playerCopy2, 9);
        swapField(playerCopy1, playerCopy2, 10);
        swapField(playerCopy1, playerCopy2, 55);

        // put the players back at their new slot indices
        ActorMotion.playerStates[side][playerCopy1[9]] = playerCopy1;
        ActorMotion.playerStates[side][playerCopy2[9]] = playerCopy2;
    }

    public static void swapField(int[] p1, int[] p2, int field) {
        int tmp = p1[field];
        p1[field] = p2[field];
        p2[field] = tmp;
    }

    public static void resetSubCounters() {
        // Clears both counters and marks all three pairs of each side empty with -1; equal
        // counters make hasPendingSubs false.
        for (int t = 0; t < 2; t++) {
            prevSubsMade[t] = 0;
            subsMade[t] = 0;
        }
        for (int t = 0; t < 2; t++) {
            for (int sublabs = 0; sublabs < 6; sublabs++) {
                benchOrder[t][sublabs] = -1;
            }
        }
    }

    public static boolean hasPendingSubs() {
        // True when either side's count differs from its prevSubsMade value.
        boolean half_bench = false;
        for (int t = 0; t < 2; t++) {
            if (prevSubsMade[t] != subsMade[t]) {
                half_bench = true;
            }
        }
        return half_bench;
    }

    private static boolean isMatchActive() {
        return ((isLoading) && (ActorMotion.activeSprite != null));
    }

    /**
     * Applies the pair stored at index subsMade[side], so setBenchSlot and setOrderSlot must write
     * that pair first. The count goes up at the end, so the next pair goes to the next index.
     * currTeam 0 is the human.
     */
    private static void commitSubstitution(int currTeam, boolean inHalfTime) {
        boolean isHuman = currTeam == 0;
        int side = (isHuman) ? MatchController.humanSide() : MatchController.cpuSide();

        int benchS = getBenchSlot(side, subsMade[side]);
        int orderS = getOrderSlot(side, subsMade[side]);
        int benchState[] = ActorMotion.playerStates[side][benchS];
        int curState[] = ActorMotion.playerStates[side][orderS];
        // These marker bits make findSwapKind reject both players afterwards.
        benchState[6] |= 0x200000;
        curState[6] |= 0x100000;
        // Unlike swapSlots, only field 10 moves and both arrays keep their indices.
        swapField(benchState, curState, 10);

        int slotOrderS = slotTable[currTeam][benchS];
        slotTable[currTeam][benchS] = slotTable[currTeam][orderS];
        slotTable[currTeam][orderS] = slotOrderS;

        if (isHuman) {
            // attrBuffer and countTable are swapped at the players' field 11 values rather than at
            // benchS and orderS.
            int attrSendS = attrBuffer[benchState[11]];
            attrBuffer[benchState[11]] = attrBuffer[curState[11]];
            attrBuffer[curState[11]] = attrSendS;
            int countTableS = countTable[benchState[11]];
            countTable[benchState[11]] = countTable[curState[11]];
            countTable[curState[11]] = countTableS;
        }
        if (isMatchActive()) {
            ActorMotion.bufferU = null;
        }

        subsMade[side]++;
    }

    /**
     * Pair num occupies entry 2*num (order slot) and entry 2*num+1 (bench slot); e.g. num 1 uses
     * entries 2 and 3.
     */
    private static void setBenchSlot(int num, int slot, int side) {
        benchOrder[side][num * 2 + 1] = slot;
    }

    private static void setOrderSlot(int num, int slot, int side) {
        benchOrder[side][num * 2 + 0] = slot;
    }

    public static int getBenchSlot(int side, int num) {
        return benchOrder[side][num * 2 + 1];
    }

    public static int getOrderSlot(int side, int num) {
        return benchOrder[side][num * 2 + 0];
    }

    public static void queueSubstitution(int pOrder, int pBench, int currTeam) {
        // Writes the pair for the side's next substitution and commits it at once, so
        // subsMade[side] grows by one per call.
        int dir = currTeam;
        int side = (dir == 0) ? MatchController.humanSide() : MatchController.cpuSide();

        setBenchSlot(subsMade[side], pBench, side);
        setOrderSlot(subsMade[side], pOrder, side);
        commitSubstitution(dir, false);
    }

    // v: [0] x, [1] y, [2] visible count, [3] start offset, [4] layout,
    // [5] scroll rate, [6] start delay, [7] done flag, [8] text id
    public static void drawSlotEntry(int[] v, int lay, int x, int y, int w,
                                     int h, SdkString out, int img, boolean id,
                                     int acw, int ach, boolean centered) {
        // Resets the state in v for layout lay and sets its starting position and visible count;
        // drawScrollingText then moves it on.
        int ofw = 0;
        int wStride = 0;

        v[8] = id ? 1 : 0;
        v[7] = 0;
        v[4] = lay;
        v[5] = acw;
        v[6] = ach;
        v[2] = 0;

        // The sprite named by the byte img*6 past dataEnd in dataBlob is loaded only when img
        // differs from the last one loaded.
        if (frameCount != img) {
            sprites[dataBlob[dataEnd + img * 6 + 0] & 0xFF].createImage(0);
            pendingIndex = 0;
            frameCount = img;
        }

        // Layout 2 scrolls lines upward from (x, y). v[2] counts lines, each step
        // getStringWidth(img), until their total reaches h+40 or the count reaches bonusPoints.
        // Example: step 10 and h 60 stop after 10 lines, since 100 is not below 100.
        switch (lay) {
            case 2: {
                layoutItems(img, out, 0, out.length(), w, h);
                v[0] = x; // x start
                v[1] = y; // y start
                v[3] = 0; // offset
                // Empty text returns with v[2] still 0 once the start position is set.
                if (out.length() == 0) {
                    return;
                }
                // The do-while always counts at least one line.
                do {
                    v[2]++;
                    ofw += getStringWidth(img);
                } while (ofw < (h + 40) && v[2] < bonusPoints);
                break;
            }
            // Layout 3 is a ticker that starts 20 pixels past the right edge, or at mid-width plus
            // 20 when centered. It counts characters until their width reaches w+40 or the text
            // ends.
            case 3:
                v[1] = y;
                if (centered) {
                    v[0] = x + 20 + w / 2;
                } else {
                    v[0] = x + w + 20;
                }
                v[3] = 0;
                if (out.length() == 0) {
                    return;
                }
                do {
                    v[2]++;
                } while (Log.getSubStringWidth(out, v[3], v[2]) < (w + 40) && v[2] < out.length());
                break;
            default:
                break;
        }
    }

    /**
     * Advances a box set up by drawSlotEntry by one step and draws it clipped to (x, y, w, h). For
     * layout 2, v[5] must be non-zero, since ticks are taken modulo it.
     */
    public static void drawScrollingText(Canvas2 g, int x, int y, int w, int h, SdkString out, int img, int f2, int[] v, int acw, int ach) {
        if (out.length() == 0) {
            return;
        }
        // v[8] picks 20 or 17 as the last argument to drawPaged.
        int width16 = (v[8] == 0) ? 20 : 17;
        Sprite.setClipRect(g, x, y, w, h);

        if (frameCount != img) {
            sprites[dataBlob[dataEnd + img * 6 + 0] & 0xFF].createImage(f2);
            pendingIndex = f2;
            frameCount = img;
        }
        switch (v[4]) {
            case 2: {
                boolean wait = false;
                // v[6] is a start delay counted in calls. After it, text with more lines than fit
                // (v[2] > h/step + 1) moves only on ticks divisible by v[5], and never while
                // GameController.state is 7. Text that fits sets the done flag v[7] and stays
                // still.
                if (v[6] <= 0) {
                    if (v[2] > h / getStringWidth(img) + 1) {
                        if ((FrameClock.ticks % v[5]) == 0) {
                            wait = true;
                        }
                        if (GameController.state == 7) {
                            wait = false;
                        }
                    } else {
                        v[7] = 1;
                    }
                } else {
                    --v[6];
                }
                if (wait) {
                    // Once the top line is more than 20 pixels above y, v[1] moves down one step
                    // and v[3] skips that line. v[2] keeps its count while more lines remain, else
                    // it shrinks. Example: with y 100 and step 10, 79 becomes 89 and v[3] goes up
                    // by one.
                    if (v[1] < y - 20
                            && v[3] + v[2] < bonusPoints) {
                        v[1] += getStringWidth(img);
                        ++v[3];
                    } else if (v[1] < y - 20) {
                        v[1] += getStringWidth(img);
                        ++v[3];
                        --v[2];
                    }
                }
                drawPaged(g, v[3], v[2],
                        v[0], v[1], img, out,
                        f2, width16, false);
                // The 1-pixel upward move comes after drawing, so each frame shows the position
                // from before the step.
                if (wait) {
                    --v[1];
                }
                break;
            }
            case 3:
                // When every character has scrolled out, v[2] reaches 0 and drawSlotEntry restarts
                // the ticker from the right; it passes false, so v[8] becomes 0.
                if (v[2] == 0) {
                    drawSlotEntry(v, v[4], x, y, w, h, out,
                            img, false, acw, ach, false);
                }
                // The ticker moves 1 pixel left on every call. Once v[0] is more than 20 pixels
                // left of x, the first visible character's width is added back and that character
                // drops out of the window.
                if (v[0] < x - 20
                        && v[3] + v[2] < out.length()) {
                    v[0] += Log.getSubStringWidth(out, v[3], 1);
                    ++v[3];
                } else if (v[0] < x - 20) {
                    v[0] += Log.getSubStringWidth(out, v[3], 1);
                    ++v[3];
                    --v[2];
                }
                drawSprite(g, v[0], y, img, out,
                        v[3], v[2], f2,
                        0xFF, 20);
                --v[0];
                break;
            default:
                break;
        }
        // Set on every call with non-empty text, in either layout.
        redrawPending = 1;
    }
}
