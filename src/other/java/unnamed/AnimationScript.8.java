/*
 * Builds and tears down match and menu state for an SDKMIDlet game, keeping it in static fields
 * shared with Game, Board, Config and PitchScene. handleState is the dispatcher for a (group,
 * action) pair: group 1 action 0 reads both teams from config and the packed dataBlob, fills Board
 * and Game, and then moves to the match screen, while other actions exit, go back to menus or
 * resume play. Team records are found through little-endian offset tables (readInt,
 * getTeamOffset), and buildPalette turns each kit's colour indices into colorTable and into shaded
 * RGB bytes that the Sprite.load calls take in. saveGame writes statValues plus either
 * byteValues/codeTable or the itemIds grid to records chosen by mode, and restoreGame reads them
 * back through verifyChecksum. config and dataBlob must be loaded before any of the setup or
 * palette code runs.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

final class AnimationScript {

    /**
     * Per-side byte offsets that buildPalette adds to each kit byte offset; they start as zeros
     * and the code here only reads them.
     */
    private static int[] baseOffsets = new int[2];

    private static int selectedIndex;

    public static boolean paused = false;

    /**
     * Holds the action last passed to handleState group 2, so 0 for the first-page case.
     */
    private static int headerByte1 = 0;

    /**
     * Number of icon rows copied into labels[1] by refreshTeamView; it is also stored with the
     * high bit set in flagBytes[0] and flagBytes[2].
     */
    private static int columnCount = 0;

    /**
     * Row stride of indexTable: the team at group g and position p is indexTable[g * columnCount2
     * + p].
     */
    private static int columnCount2 = 0;

    /**
     * Number of cursor positions above the first player row in updateMenuStates, where the player
     * row is cursorIndex - boxHeight.
     */
    private static int boxHeight = 2;

    /**
     * Indexed by config[3] and passed to Game.setStepSize, so config[3] has to lie in 0..2.
     */
    private static byte[] dirSteps = {2, 3, 5};

    private static int hitLeft;

    /**
     * Packed settings array read by index throughout, for example [194] for the play variant,
     * [200]/[201] for the two teams and [202]/[203] for kit choices.
     */
    public static int[] config;

    public static TextBuffer[] headers = new TextBuffer[2];

    public static TextBuffer[] buttons = new TextBuffer[2];

    /**
     * Five 24-bit RGB colours per side, [side][part], filled by buildPalette; handleState copies
     * parts 0..4 into setup[5..9].
     */
    private static int[][] colorTable;
    /**
     * Menu cursor; in refreshSlot, cursorIndex / 2 picks the team column (0 or 1) and its parity
     * marks a group move.
     */
    private static int cursorIndex;

    private static int counterK;

    private static int headerA;

    private static int boxTop;

    private static int colEnd;

    private static int lastLevel;

    private static StringBuffer textBuffer2;

    /**
     * Shared menu scratch: [0..3] hold group/position pairs for two teams, [100]/[101] the
     * resolved team ids, [144] the squad/reserve view flag, [9] the selected player, [88..98] and
     * [99..109] per-row states, and [146..152] reserve ids.
     */
    public static int[] counterTable;

    public static Sprite[] sprites;

    /**
     * Packed team database: byte 0 sizes the region before the colour palette, readInt(1) locates
     * the team offset table, and each team record holds kit bytes at 0x13..0x16 and 27, a rating
     * at 29, and entries from 30 onward.
     */
    static byte[] dataBlob;

    private static byte[] compressedData;

    /**
     * One per-side array from computeStats, replaced whenever the selected team changes.
     */
    private static int[][] angleTable;

    /**
     * Shaded palette bytes for the single selection shirt, written by buildPalette with
     * selectionShirt set and passed to Sprite.load for sprites[11].
     */
    private static byte[] scratchBytes;

    private static byte[] digitBuffer;

    /**
     * The 33 ints kept in the stat record; [7] == 3 chooses the tile record over the grid record,
     * and [29] holds a team id compared against in handleState.
     */
    public static int[] statValues;

    /**
     * 9 x 137 grid saved as 4932 bytes when statValues[7] is not 3.
     */
    public static int[][] itemIds;

    /**
     * Per-side shaded shirt palette bytes written by buildPalette and handed to Sprite.load for
     * sprites[0] and sprites[1].
     */
    private static byte [][] spriteData;

    /**
     * Entries 0..3 hold a column count with bit 0x80 set, written by refreshTeamView.
     */
    private static byte[] flagBytes;

    private static GraphicsContext[] canvases;

    private static Sprite[] animSprites;
    private static boolean initialized = true;

    public static int[] adjust;

    public static int[] colorIndex;
    /**
     * Selects the save record slots in saveGame and the row count in getRowCount; mode 3 also
     * loads reserve positions in handleState.
     */
    public static int mode;

    public static int stage;

    public static int frameCounter2;

    public static int glyphCount;

    public static int difficulty;

    public static int counterA;

    public static int pageCountA;

    public static int colCount;

    public static int frameCounter = 0;

    /**
     * True when the player controls side 0; during match setup it decides which side gets the
     * configured kit and which loadEntries call receives true.
     */
    public static boolean dirty;

    private static int[] baseCosts = new int[6];

    private static int[] counters2 = new int[6];

    private static TextBuffer[] iconRows;

    public static int hasExtra;

    /**
     * Set while a board-style menu screen is up; handleState group 1 action 4 uses it to choose
     * between the level tail and a plain return.
     */
    public static boolean boardActive;

    public static int[] flagsTable;
    /**
     * Flattened row-major table of team ids with columnCount2 columns.
     */
    private static int[] indexTable;

    /**
     * Shared scratch text that setLabel clears and refills on every call.
     */
    public static TextBuffer scratchText = new TextBuffer(500, 0);

    public static TextBuffer tempText = new TextBuffer();

    public static TextBuffer[][] labels;

    public static TextBuffer[][] cellImages;

    public static boolean confirming = false;

    public static int levelSetting;

    /**
     * 16 rows of 8 bytes, written after byteValues in the 174-byte tile record.
     */
    static byte[][] codeTable = new byte[16][8];

    /**
     * 46 bytes that start the tile record; [0] is a team id and [1]/[2] are kit values in the
     * config[194] == 4 variant, and [29] feeds glyphCount when difficulty is 3.
     */
    static byte[] byteValues = new byte[46];

    /**
     * Runs one (group, action) request; the while loop exists only so group 1 action 4 can retry
     * as action 2 through continue, and every other path reaches a return.
     */
    private static void handleState(int group, int action) {
        while (true) {
            switch (group) {
                case 1:
                    switch (action) {
                        case 0: {
                            // Action 0 sets up a full match: counters, match setting, player
                            // fields, kickoff side, team state and formation lines, then the kit
                            // setups for both sides.
                            counterA = config[10];
                            resetMoveCounts();
                            boardActive = false;
                            // Variant 4 and stage 1 force match setting 3; every other case takes
                            // config[9].
                            if (config[194] == 4 || stage == 1) {
                                Game.matchSetting = 3;
                            }
                            else {
                                Game.matchSetting = config[9];
                            }
                            if (difficulty == 3) {
                                glyphCount = byteValues[29];
                            }
                            // Clears fields 52 and 61 for the 11 starting slots of both sides, so
                            // nothing carries over from an earlier match.
                            for (int side = 0; side < 2; side++) {
                                for (int slot = 0; slot < 11; slot++) {
                                    Board.players[side][slot][52] = 0;
                                    Board.players[side][slot][61] = 0;
                                }
                            }

                            Game.cachedData = null;
                            Game.init();
                            switch (difficulty) {
                                case 1:
                                case 3:
                                case 4: {
                                    // Takes the lowest random bit, so the kickoff side is 0 or 1
                                    // with equal odds.
                                    PitchScene.kickoffTeam = MathUtil.nextRandom() & 1;
                                    break;
                                }
                                case 2: {
                                    // A config[195] value of 2 means pick at random; otherwise 0
                                    // or 1 is used directly as the kickoff side.
                                    if (config[195] == 2) {
                                        PitchScene.kickoffTeam = MathUtil.nextRandom() & 1;
                                    }
                                    else {
                                        PitchScene.kickoffTeam = config[195];
                                    }

                                    break;
                                }
                                default:
                                    break;
                            }

                            Game.startDelay = 245;
                            refreshPanels(config[200], config[201]);
                            Game.setFlag(12, true);
                            int homeTeam = config[200];
                            int homeGroup = config[230];
                            int awayTeam = config[201];
                            int awayGroup = config[232];
                            int[] teamKits = new int[]{homeTeam, homeGroup, awayTeam, awayGroup};
                            // Turns config[4] into an inverted level; for example, config[4] = 1
                            // gives levelSetting 2.
                            levelSetting = 3 - config[4];
                            Board.resetBoard();
                            if (mode == 3) {
                                frameCounter = config[22];
                            }

                            if (difficulty == 2) {
                                Game.setControlledTeam(0);
                            }

                            for (int side = 0; side < 2; side++) {
                                short[] state = Board.teamState[side];
                                int team = teamKits[side << 1];
                                int teamGroup = teamKits[(side << 1) + 1];
                                // two little-endian lookups: group table, then the team's entry within it
                                int groupOffset = dataBlob[1 + (teamGroup << 1)] & 255 | (dataBlob[1 + (teamGroup << 1) + 1] & 255) << 8;
                                int entry = dataBlob[groupOffset + 1 + (team << 1)] & 255
                                        | (dataBlob[groupOffset + 1 + (team << 1) + 1] & 255) << 8;
                                // Byte 29 of the team entry, the same field getTeamRating scales,
                                // seeds state[14]; the fields below reset to fixed starting
                                // values.
                                state[14] = ((short)(dataBlob[entry + 29] & 255));
                                state[2] = 3;
                                state[1] = 0;
                                state[10] = 0;
                                state[7] = 0;
                                state[11] = 0;
                                state[9] = 0;
                                state[16] = 0;
                                state[17] = 0;
                                state[8] = 0;
                                state[12] = 0;
                                state[6] = 0;
                                // Chooses the human side: variant 2 matches against
                                // statValues[29], variant 4 against byteValues[0], and any other
                                // variant sets bit value 2 on side 0 only.
                                if (config[194] == 2) {
                                    if (teamKits[side << 1] == statValues[29]) {
                                        state[0] |= 2;
                                        Game.setControlledTeam(side);
                                    }
                                    else {
                                        state[0] = ((short)state[0]);
                                    }
                                }
                                else if (config[194] == 4) {
                                    if (teamKits[side << 1] == byteValues[0]) {
                                        state[0] |= 2;
                                        Game.setControlledTeam(side);
                                    }
                                    else {
                                        state[0] = ((short)state[0]);
                                    }
                                }
                                else {
                                    state[0] |= ((short)(side == 0 ? 2 : 0));
                                }

                                Board.players[side][0][50] = 0;
                                int slot = 1;
                                for (int line = 1; line < Helpers.formations[state[4]][0] + 1; line++) {
                                    for (int count = 0; count < Helpers.formations[state[4]][line]; count++) {
                                        Board.players[side][slot++][50] = line;
                                    }
                                }

                                // In mode 3 the human side also gets positions for reserve slots
                                // 11..17 from the ids in counterTable[146..152], after
                                // loadCharacterData has run with counterTable[144] set to 1.
                                if (side == Game.getControlledTeam() && mode == 3) {
                                    counterTable[144] = 1;
                                    loadCharacterData(false);
                                    int reserve = 11;
                                    int index = 0;
                                    while (reserve < 18) {
                                        Board.players[side][reserve][50] = Helpers.positionOf(counterTable[index + 146]);
                                        ++reserve;
                                        ++index;
                                    }
                                }
                            }

                            dirty = Game.getControlledTeam() == 0;
                            int firstTeam = config[200];
                            int secondTeam = config[201];
                            // Reused for both sides: [0] first-side flag, [1]/[2] kit values, [3]
                            // side, [4] zero, [5..9] colorTable colours, [10] rating.
                            int[] setup = new int[12];
                            // Has to run before the setup arrays are filled, because setup[5..9]
                            // copy colorTable for each side.
                            buildPalette(firstTeam, secondTeam, true, false, false);
                            int firstOffset = getTeamOffset(firstTeam);
                            // Upper nibble of team byte 27; for example, 0x35 gives kit 3.
                            int firstKit = dataBlob[firstOffset + 27] >> 4 & 15;
                            // getTeamText and getLabelFor hand back shared buffers, so each result
                            // is copied before the next lookup writes over it.
                            headers[0] = getTeamText(firstTeam).copy();
                            buttons[0] = getLabelFor(firstTeam).copy();
                            setup[0] = 1;
                            // In variant 2 the tracked team uses the configured kit from
                            // config[202]/[203], and the other team uses its own nibble with 1.
                            if (config[194] == 2) {
                                if (firstTeam == statValues[29]) {
                                    setup[1] = ((byte)config[202]);
                                    setup[2] = ((byte)config[203]);
                                }
                                else {
                                    setup[1] = (dataBlob[firstOffset + 27] >> 4 & 15);
                                    setup[2] = 1;
                                }
                            }
                            else if (dirty) {
                                setup[1] = ((byte)config[202]);
                                setup[2] = ((byte)config[203]);
                            }
                            else {
                                setup[1] = firstKit;
                                setup[2] = ((byte)config[203]);
                            }

                            setup[3] = 0;
                            setup[4] = 0;
                            for (int color = 0; color < 5; color++) {
                                setup[color + 5] = colorTable[0][color];
                            }

                            setup[10] = getTeamRating(firstTeam);
                            Game.setupTeam(0, setup);
                            // Skips the 30-byte team header so that loadEntries starts at the
                            // team's entries.
                            firstOffset += 30;
                            loadEntries(0, firstOffset, dirty, true);
                            int secondOffset = getTeamOffset(secondTeam);
                            int secondKit = dataBlob[secondOffset + 27] >> 4 & 15;
                            setup[0] = 0;
                            if (config[194] == 2) {
                                if (secondTeam != statValues[29]) {
                                    setup[1] = (dataBlob[secondOffset + 27] >> 4 & 15);
                                    setup[2] = 1;
                                }
                                else {
                                    setup[1] = ((byte)config[202]);
                                    setup[2] = ((byte)config[203]);
                                }
                            }
                            else if (dirty) {
                                setup[1] = secondKit;
                                setup[2] = ((byte)config[203]);
                            }
                            else {
                                setup[1] = ((byte)config[202]);
                                setup[2] = ((byte)config[203]);
                            }

                            buttons[1] = getLabelFor(secondTeam).copy();
                            headers[1] = getTeamText(secondTeam).copy();
                            setup[3] = 1;
                            setup[4] = 0;
                            for (int color = 0; color < 5; color++) {
                                setup[color + 5] = colorTable[1][color];
                            }

                            setup[10] = getTeamRating(secondTeam);
                            Game.setupTeam(1, setup);
                            secondOffset += 30;
                            // Passes !dirty, so exactly one of the two loadEntries calls gets
                            // true.
                            loadEntries(1, secondOffset, !dirty, true);
                            // When the away team is the tracked team, config[200] and the kit
                            // choices are overwritten with that team's saved values.
                            if ((config[194] == 2) && (awayTeam == statValues[29])) {
                                config[200] = awayTeam;
                                config[202] = statValues[5];
                                config[203] = statValues[6];
                            }
                            else if ((config[194] == 4) && (awayTeam == byteValues[0])) {
                                config[200] = awayTeam;
                                config[202] = byteValues[1];
                                config[203] = byteValues[2];
                            }

                            Game.setStepSize(dirSteps[config[3]]);
                            break;
                        }
                        case 1:
                            if (config != null) {
                                // Writes flag bank 1 only when config is loaded, then exits the
                                // MIDlet.
                                readFlagBank(1);
                            }

                            SDKMIDlet.exit();
                            return;
                        case 2:
                            break;
                        case 3:
                            boardActive = false;
                            Config.menuMode = 1;
                            Config.setScreen(3);
                            confirming = false;
                            enterState(1);
                            return;
                        case 4:
                            if (boardActive) {
                                // Reruns the switch as action 2, which breaks out to the level
                                // tail below.
                                action = 2;
                                continue;
                            }

                            enterState(1);
                            return;
                        case 5:
                            if (config != null) {
                                readFlagBank(1);
                                return;
                            }

                            return;
                        default:
                            return;
                    }

                    // Reached after actions 0 and 2: records config[1], shows screen 5 and stores
                    // config[5..7] shifted up by one, so a setting of 0 becomes level 1.
                    lastLevel = config[1];
                    Config.setScreen(5);
                    Board.levels[0] = ((byte)(config[5] + 1));
                    Board.levels[1] = ((byte)(config[6] + 1));
                    Board.levels[2] = ((byte)(config[7] + 1));
                    return;
                case 2:
                    Config.menuMode = -1;
                    // Action 0 is the first page; the action is also kept in headerByte1 before
                    // the title bar is drawn.
                    Config.setFirstPage(action == 0);
                    headerByte1 = action;
                    drawTitleBar();
                    Config.setScreen(2);
                    return;
                case 3:
                    switch (action) {
                        case 0: {
                            Game.resumeGame();
                            refreshView();
                            Config.cursorY = 0;
                            Config.cursorX = 0;
                            break;
                        }
                        case 1: {
                            boardActive = false;
                            loadOffsets(flagsTable, 256, pageCountA, false);
                            loadOffsets(adjust, 18, colCount, false);
                            Config.menuMode = -1;
                            Config.setScreen(3);
                            confirming = false;
                            break;
                        }
                        case 2: {
                            switchScreen(0);
                            break;
                        }
                        case 3: {
                            switchScreen(4);
                            break;
                        }
                        case 4: {
                            refreshView();
                            Config.cursorY = 0;
                            Config.cursorX = 0;
                            Game.openMenu(13, 33, Game.menuGroup, Game.menuItem);
                            break;
                        }
                        default:
                            break;
                    }

                    // After any group 3 action, the size override for id 9 depends on the open
                    // menu: 619 for group 1 items 1 or 11, 8 for group 6 item 18, and 9 otherwise.
                    if ((Game.menuGroup == 1) && ((Game.menuItem == 11) || (Game.menuItem == 1))) {
                        setSizeOverride(9, 619);
                        return;
                    }

                    if ((Game.menuGroup == 6) && (Game.menuItem == 18)) {
                        setSizeOverride(9, 8);
                        return;
                    }

                    setSizeOverride(9, 9);
                    break;
                default:
                    break;
            }

            return;
        }
    }


    /**
     * Prepares the unit order before showing screen 3 in the given menu mode with the board marked
     * active.
     */
    public static void switchScreen(int newMode) {
        loadUnitOrder();
        Config.menuMode = newMode;
        boardActive = true;
        Config.setScreen(3);
    }

    /**
     * Loads saved progress for variant 2; when the records load and statValues[0] is nonzero it
     * goes to state 12, and otherwise it zeroes the grid and stats, resets tables and picks state
     * 15 or 30 by hasExtra.
     */
    private static void restoreGame() {
        Game.playMode = 1;
        config[194] = 2;
        if ((verifyChecksum()) && (statValues[0] != 0)) {
            enterState(12);
            return;
        }

        int row = 0;
        while (row < 9) {
            int column = 0;
            while (column < 137) {
                itemIds[row][column] = 0;
                ++column;
            }

            ++row;
        }

        int index = 0;
        while (index < 33) {
            statValues[index] = 0;
            ++index;
        }

        resetTables(true, false);
        if (hasExtra == 1) {
            enterState(15);
        }
        else {
            enterState(30);
        }

    }

    /**
     * Returns true only when the second load reports 0: the tile record if statValues[7] is 3,
     * otherwise the grid record. The result of loadStats itself is not checked.
     */
    private static boolean verifyChecksum() {
        loadStats(statValues, 33, false);
        int result = statValues[7] == 3 ? loadTiles(byteValues, 46) : loadGrid(itemIds, 9, 137);
        if (result != 0) {
            return false;
        }

        return true;
    }

    /**
     * Mode 3 doubles the row count from 17 to 34.
     */
    static int getRowCount() {
        if (mode == 3) {
            return 34;
        }

        return 17;
    }

    /**
     * Saves the stat record to slot 4..7 by mode, then either the tile record or the grid record
     * to slot 0..3; a mode outside 0..3 leaves every slot at 0.
     */
    public static void saveGame() {
        int[] values = statValues;
        int position = 0;
        int statSlot = 0;
        switch (mode) {
            case 0: {
                statSlot = 4;
                break;
            }
            case 1: {
                statSlot = 5;
                break;
            }
            case 2: {
                statSlot = 6;
                break;
            }
            case 3: {
                statSlot = 7;
                break;
            }
            default:
                break;
        }

        // Collection is requested before each large buffer is allocated.
        System.gc();
        // each int is stored as four big-endian bytes
        byte[] statData = new byte[264];
        int index = 0;
        while (index < 33) {
            // A value of 300 is written as 0, 0, 1, 44; 33 ints take exactly 264 bytes.
            statData[position] = ((byte)(values[index] >> 24));
            statData[position + 1] = ((byte)(values[index] >> 16));
            statData[position + 2] = ((byte)(values[index] >> 8));
            statData[position + 3] = ((byte)values[index]);
            ++index;
            position += 4;
        }

        FontRenderer.saveRecord(statSlot, statData);
        if (statValues[7] == 3) {
            byte[] tiles = byteValues;
            int tileSlot = 0;
            switch (mode) {
                case 0: {
                    tileSlot = 0;
                    break;
                }
                case 1: {
                    tileSlot = 1;
                    break;
                }
                case 2: {
                    tileSlot = 2;
                    break;
                }
                case 3: {
                    tileSlot = 3;
                    break;
                }
                default:
                    break;
            }

            System.gc();
            // 46 bytes of byteValues followed by 16 rows of 8 codeTable bytes make 174.
            byte[] tileData = new byte[174];
            for (int n = 0; n < 46; n++) {
                tileData[n] = tiles[n];
            }

            int tilePosition = 46;
            int row = 0;
            while (row < 16) {
                for (int column = 0; column < 8; column++) {
                    tileData[column + tilePosition] = codeTable[row][column];
                }

                ++row;
                tilePosition += 8;
            }

            FontRenderer.saveRecord(tileSlot, tileData);
            // The tile record replaces the grid record: only one of the two is written per save.
            return;
        }

        int[][] grid = itemIds;
        int gridPosition = 0;
        int gridSlot = 0;
        switch (mode) {
            case 0: {
                gridSlot = 0;
                break;
            }
            case 1: {
                gridSlot = 1;
                break;
            }
            case 2: {
                gridSlot = 2;
                break;
            }
            case 3: {
                gridSlot = 3;
                break;
            }
            default:
                break;
        }

        System.gc();
        // 9 rows x 137 columns x 4 bytes = 4932.
        byte[] gridData = new byte[4932];
        for (int row = 0; row < 9; row++) {
            int column = 0;
            while (column < 137) {
                gridData[gridPosition] = ((byte)(grid[row][column] >> 24));
                gridData[gridPosition + 1] = ((byte)(grid[row][column] >> 16));
                gridData[gridPosition + 2] = ((byte)(grid[row][column] >> 8));
                gridData[gridPosition + 3] = ((byte)grid[row][column]);
                ++column;
                gridPosition += 4;
            }
        }

        FontRenderer.saveRecord(gridSlot, gridData);
    }

    /**
     * Formats value as decimal in the shared scratchText and stores its copy() in the label cell,
     * because scratchText is cleared on the next call.
     */
    public static void setLabel(int row, int column, int value) {
        scratchText.setLength(0);
        scratchText.appendInt(value);
        labels[row][column] = scratchText.copy();
    }

    /**
     * Rebuilds the team select view: the header labels, the resolved team ids in
     * counterTable[100]/[101], both palettes, flags, stats and shirt sprites; the second team is
     * done only when bothTeams is set.
     */
    private static void refreshTeamView(boolean bothTeams) {
        int firstIndex = counterTable[1];
        flagBytes[0] = (flagBytes[2] = ((byte)(columnCount | 0x80)));
        int n = 0;
        while (n < columnCount) {
            labels[1][n] = iconRows[n].copy();
            ++n;
        }

        labels[0][0] = getLabelFor(indexTable[counterTable[0] * columnCount2 + firstIndex]).copy();
        flagBytes[1] = ((byte)(columnCount2 | 0x80));
        if (bothTeams) {
            int secondIndex = counterTable[3];
            labels[0][1] = getLabelFor(indexTable[counterTable[2] * columnCount2 + secondIndex]).copy();
            flagBytes[3] = ((byte)(columnCount2 | 0x80));
        }

        counterTable[100] = indexTable[counterTable[0] * columnCount2 + counterTable[1]];
        counterTable[101] = indexTable[counterTable[2] * columnCount2 + counterTable[3]];
        // The first call builds the per-side 4-shade palettes in spriteData and the second builds
        // the 3-shade selection palette in scratchBytes; both must come before the Sprite.load
        // calls that read those bytes.
        buildPalette(counterTable[100], counterTable[101], bothTeams, true, false);
        buildPalette(counterTable[100], counterTable[101], bothTeams, true, true);
        loadFlagSprite(0, indexTable[counterTable[0] * columnCount2 + counterTable[1]]);
        if (bothTeams) {
            loadFlagSprite(1, indexTable[counterTable[2] * columnCount2 + counterTable[3]]);
        }

        n = 0;
        while (n < 2) {
            angleTable[n] = null;
            // Takes counterTable[100] and counterTable[101], the resolved team ids, as the
            // computeStats argument.
            angleTable[n] = computeStats(counterTable[n + 100]);
            ++n;
        }

        sprites[0] = null;
        sprites[11] = null;
        // The colour counts 17 and 13 equal the RGB triples buildPalette writes: 1 + 4 x 4 for the
        // full palette and 1 + 4 x 3 for the selection shirt.
        sprites[0] = Sprite.load("/mshirt.png", spriteData[0], 0, 17, 1, false);
        sprites[11] = Sprite.load("/teamselshirt.png", scratchBytes, 0, 13, 1, false);
        if (bothTeams) {
            sprites[1] = null;
            sprites[1] = Sprite.load("/mshirt.png", spriteData[1], 0, 17, 1, false);
        }
    }

    /**
     * Applies a cursor step to one team: even cursor positions reset that team's position to 0,
     * the position wraps within the team count, and then the ids, palettes, sprites, flags and
     * stats are rebuilt.
     */
    private static void refreshSlot(int teamCount) {
        // Position index for the cursor's team: cursorIndex 0 or 1 gives 1, and 2 or 3 gives 3;
        // the group index sits just before it.
        int cursorSlot = (cursorIndex / 2 << 1) + 1;
        // The first byte of the team offset table is taken as the number of teams to wrap within.
        byte teamLimit = dataBlob[readInt(1)];
        if ((cursorIndex & 1) == 0) {
            counterTable[cursorSlot] = 0;
        }

        // Wraps both ways; with a limit of 20, -1 becomes 19 and 20 becomes 0.
        if (counterTable[cursorSlot] < 0) {
            counterTable[cursorSlot] = teamLimit - 1;
        }

        if (counterTable[cursorSlot] >= teamLimit) {
            counterTable[cursorSlot] = 0;
        }

        labels[0][cursorIndex / 2] = getLabelFor(indexTable[counterTable[cursorSlot - 1] * columnCount2 + counterTable[cursorSlot]]).copy();

        counterTable[100] = indexTable[counterTable[0] * columnCount2 + counterTable[1]];
        counterTable[101] = indexTable[counterTable[2] * columnCount2 + counterTable[3]];
        buildPalette(counterTable[100], counterTable[101], teamCount == 2, true, false);
        buildPalette(counterTable[100], counterTable[101], teamCount == 2, true, true);
        sprites[0] = null;
        sprites[0] = Sprite.load("/mshirt.png", spriteData[0], 0, 17, 1, false);
        sprites[11] = null;
        sprites[11] = Sprite.load("/teamselshirt.png", scratchBytes, 0, 13, 1, false);
        loadFlagSprite(0, indexTable[counterTable[0] * columnCount2 + counterTable[1]]);
        if (teamCount == 2) {
            loadFlagSprite(1, indexTable[counterTable[2] * columnCount2 + counterTable[3]]);
        }

        if (teamCount == 2) {
            sprites[1] = null;
            sprites[1] = Sprite.load("/mshirt.png", spriteData[1], 0, 17, 1, false);
        }

        int n = 0;
        while (n < teamCount) {
            angleTable[n] = null;
            angleTable[n] = computeStats(counterTable[n + 100]);
            ++n;
        }

    }

    /**
     * Reads each side's kit colours into colorTable, or fixed colours when teamColours is false in
     * play mode 2, then writes shaded RGB bytes to spriteData for both sides or to scratchBytes
     * for side 0 only.
     */
    private static void buildPalette(int firstTeam, int secondTeam, boolean bothTeams, boolean teamColours, boolean selectionShirt) {
        int[] offsets = new int[]{0, 0};
        int[] kitOffsets = new int[]{0, 0};
        offsets[0] = getTeamOffset(firstTeam);
        if (bothTeams) {
            offsets[1] = getTeamOffset(secondTeam);
        }

        // The palette of 4-byte colours starts after byte 0 and dataBlob[0] four-byte words; a kit
        // byte's low 6 bits pick one of 64 entries.
        int paletteStart = (dataBlob[0] << 2) + 1;
        for (int side = 0; side < 2; side++) {
            kitOffsets[side] = baseOffsets[side];
            if ((teamColours) || (Game.playMode != 2)) {
                // The top two bits of kit byte 0x14 choose a pattern: 1 replaces parts 1 and 3
                // with the secondary colour from byte 0x15, 2 replaces only part 3, and 0 or 3
                // keep the primary colour.
                int pattern = dataBlob[offsets[side] + 0x14 + kitOffsets[side]] >> 6 & 3;
                colorTable[side][0] = readInt(paletteStart + ((dataBlob[offsets[side] + 0x14 + kitOffsets[side]] & 0x3F) << 2)) & 0xFFFFFF;
                colorTable[side][3] = readInt(paletteStart + ((dataBlob[offsets[side] + 0x14 + kitOffsets[side]] & 0x3F) << 2)) & 0xFFFFFF;
                colorTable[side][1] = readInt(paletteStart + ((dataBlob[offsets[side] + 0x14 + kitOffsets[side]] & 0x3F) << 2)) & 0xFFFFFF;
                colorTable[side][4] = readInt(paletteStart + ((dataBlob[offsets[side] + 0x16 + kitOffsets[side]] & 0x3F) << 2)) & 0xFFFFFF;
                colorTable[side][2] = readInt(paletteStart + ((dataBlob[offsets[side] + 0x13 + kitOffsets[side]] & 0x3F) << 2)) & 0xFFFFFF;
                colorIndex[side << 1] = colorTable[side][0];
                colorIndex[(side << 1) + 1] = readInt(paletteStart + ((dataBlob[offsets[side] + 0x15 + kitOffsets[side]] & 0x3F) << 2)) & 0xFFFFFF;
                if (pattern == 2) {
                    colorTable[side][3] = colorIndex[(side << 1) + 1];
                }
                else if (pattern == 1) {
                    colorTable[side][3] = colorIndex[(side << 1) + 1];
                    colorTable[side][1] = colorIndex[(side << 1) + 1];
                }

            }
            else if (side == 0) {
                colorTable[side][0] = 0xEA863A;
                colorTable[side][1] = 0xEA863A;
                colorTable[side][3] = 0xF1F2F5;
                colorTable[side][2] = 0xF1F2F5;
                colorTable[side][4] = 0xF1F2F5;
            }
            else {
                colorTable[side][0] = 0xC5EE65;
                colorTable[side][1] = 0xC5EE65;
                colorTable[side][3] = 0x282828;
                colorTable[side][2] = 0x282828;
                colorTable[side][4] = 0x282828;
            }
        }

        int shades;
        int count;
        // The selection shirt needs 3 shades for one side; the match shirts need 4 shades for
        // both.
        if (selectionShirt) {
            shades = 3;
            count = 1;
        }
        else {
            shades = 4;
            count = 2;
        }

        // write RGB triples for each colour, each shade darker than the last
        for (int side = 0; side < count; side++) {
            byte[] target;
            if (selectionShirt) {
                target = scratchBytes;
            }
            else {
                target = spriteData[side];
            }

            int position;
            // Each palette starts with a zero triple before the shaded colours; colorTable part 4
            // is never written here.
            for (position = 0; position < 3; position++) {
                target[position] = 0;
            }

            for (int part = 0; part < 4; part++) {
                for (int shade = 0; shade < shades; shade++) {
                    for (int channel = 0; channel < 3; channel++) {
                        // Shifts of 16, 8 and 0 give the red, green and blue bytes in that order.
                        target[position] = ((byte)(colorTable[side][part] >> (-(channel - 2) << 3)));
                        // Shade s darkens by (50 - 5s) * s, clamped at 0: 0, 45, 80 and 105; a
                        // channel of 100 becomes 20 at shade 2 and 0 at shade 3.
                        if ((target[position] & 255) - (0x32 - shade * 5) * shade < 0) {
                            target[position] = 0;
                        }
                        else {
                            target[position] -= (0x32 - shade * 5) * shade;
                        }

                        ++position;
                    }
                }
            }
        }
    }

    /**
     * Fills the squad screen's row states: colours, position types, the rows marked 6 from
     * getTileState, and cursor/selection marks; counterTable[144] switches between the 11 starters
     * and the 7 reserves.
     */
    private static void updateMenuStates() {
        int team = counterTable[1];
        int count;
        int fullSquad;
        if (counterTable[144] == 0) {
            count = 11;
            fullSquad = 1;
        }
        else {
            count = 7;
            fullSquad = 0;
        }

        for (int n = 0; n < count; n++) {
            pickColor(n, team);
            counterTable[n + 22] = counterTable[157];
            counterTable[n + 88] = 0;
        }

        for (int n = 0; n < 11; n++) {
            int state;
            // Position type 7, 5, 6 or 4, with 4 added to the cursor row in the starters view.
            if (Helpers.isGoalkeeper(team, n)) {
                state = 7;
            }
            else if (Helpers.isDefender(team, n)) {
                state = 5;
            }
            else if (Helpers.isMidfielder(team, n)) {
                state = 6;
            }
            else {
                state = 4;
            }

            if ((cursorIndex - boxHeight == n) && (counterTable[144] == 0)) {
                state += 4;
            }

            counterTable[n + 99] = state;
        }

        for (int n = 0; n < 18; n++) {
            int tileState = getTileState(n, Game.getControlledTeam());
            // In play mode 5, slots 0 and 11 are always marked.
            if ((Game.playMode == 5) && ((n == 0) || (n == 11))) {
                tileState = 6;
            }

            if (tileState != -1) {
                // The starters view marks rows from slots 0..10; the reserves view maps slots
                // 11..17 onto rows 0..6.
                if (fullSquad != 0) {
                    if (n < 11) {
                        counterTable[n + 88] = 6;
                    }
                }
                else if (n >= 11) {
                    counterTable[88 + (n - 11)] = 6;
                }
            }
        }

        int selected = counterTable[9];
        int cursorRow = cursorIndex - boxHeight;
        int inSquad = 0;
        // 0xFF means nothing is selected; the selection counts only if it belongs to the current
        // view, and reserves move down by 11, so 13 becomes row 2.
        if ((selected >= 11 && counterTable[144] == 1 || selected < 11 && counterTable[144] == 0) && selected != 0xFF) {
            inSquad = 1;
            if (counterTable[144] == 1) {
                selected -= 11;
            }
        }

        if (cursorRow >= 0) {
            // A cursor on the selected row marks it 5 and stops; otherwise the cursor row becomes
            // 1 unless it is marked 6, and the selected row becomes 5.
            if ((selected == cursorRow) && (inSquad != 0)) {
                counterTable[cursorRow + 88] = 5;
                return;
            }

            if (counterTable[cursorRow + 88] != 6) {
                counterTable[cursorRow + 88] = 1;
            }

            if ((selected != 0xFF) && (inSquad != 0)) {
                counterTable[selected + 88] = 5;
            }
        }
    }

    // little-endian int from the data blob
    private static int readInt(int offset) {
        return (dataBlob[offset] & 255) | (dataBlob[offset + 1] & 255) << 8 | (dataBlob[offset + 2] & 255) << 16 | (dataBlob[offset + 3] & 255) << 24;
    }

    /**
     * Scales byte 29 as (b - 50) x 3 capped at 100: 80 gives 90 and 90 gives 120, capped to 100;
     * values below 50 go negative.
     */
    static int getTeamRating(int team) {
        int offset = getTeamOffset(team);
        return MathUtil.min((dataBlob[offset + 29] - 50) * 3, 100);
    }

    /**
     * The offset table starts one byte past readInt(1) and holds two little-endian bytes per team,
     * so team 3 is read at readInt(1) + 7.
     */
    public static int getTeamOffset(int team) {
        int position = (team << 1) + readInt(1) + 1;
        return (dataBlob[position] & 255) | (dataBlob[position + 1] & 255) << 8;
    }

    /**
     * Returns the shared tempText, so callers have to copy it before the next lookup, as
     * handleState does.
     */
    static TextBuffer getTeamText(int team) {
        fillText(tempText, 0x1B7, team);
        return tempText;
    }
}
