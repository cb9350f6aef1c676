/*
 * Prepares the data a menu or in-match screen needs before it is shown. A single dispatcher, keyed
 * by an action group and an opcode, fills the shared screenValues array, the cacheStrings text
 * slots and assorted static fields that drawing code reads afterwards. This state stays live
 * between calls, so one opcode's results are used by a later one: playerRating from the stats
 * screen sets the message band, and keyName feeds name entry and saved names. Scores come from
 * ActorMotion.actorLinks, cup and league bookkeeping goes through TournamentBoard, and saveData
 * stores settings after results are recorded.
 */
package unnamed;

class Assets {
    /**
     * One palette per side, indexed 0 and 1; case 37 rebuilds both from the kit choices held in
     * screenValues.
     */
    private static int[][] kitPalettes;
    /**
     * Two scroll positions, one per side; both are reset to zero whenever team selection opens
     * without resuming a previous selection.
     */
    private static int[] teamScroll = new int[2];
    /**
     * Flat table of 10 name rows, 20 bytes each, so row r starts at offset r * 20; case 42 shifts
     * rows inside it.
     */
    private static byte[] highScoreNames;
    /**
     * Row a new score takes in the high-score table, or -1 when findScoreRank placed it nowhere;
     * nothing is shifted or marked for -1.
     */
    private static int newScoreRank;
    private static int frameCounter;
    public static int[][] channelTable;
    public static int currentTeam;
    public static int difficulty;
    public static int[] settings;
    public static int competitionType;
    public static int competitionTeam;
    public static int competitionStage;
    public static int currentRound;
    public static boolean escapePressed = false;
    /**
     * Static painter shared by every screen this class prepares.
     */
    private static ScreenPainter painter;
    /**
     * -1 means no team is pending; case 1 of action 2 copies this value into settings2[2] as it
     * is, so -1 can be stored there.
     */
    public static int pendingTeam = -1;
    public static int pendingPlayer = -1;
    public static int stage;
    private static StringBuffer textBuffer;
    private static int scrollStep;
    public static Sprite[] sprites;
    private static int highlightedSlot;
    public static int activePlayer = 0;
    private static int[] slotHandles = new int[6];
    private static int[] slotIndex = new int[6];
    private static int animFrame = 0;
    private static short[] frameDurations;
    public static int stateTimer;
    public static int stateCounter;
    public static int[] settings2;
    /**
     * Main output array for the current screen; each opcode writes its own index layout (for
     * example 177 to 186 for high-score entry markers), so an index means different things on
     * different screens.
     */
    public static int[] screenValues;
    private static byte[] commandBytes;
    private static int menuSelection;
    private static int menuItemCount;
    private static int nextState;
    public static int inputDelay;
    /**
     * Ten scroll positions; index 7 is moved back by case 26 and case 27 to centre tables that
     * have fewer rows than the maximum.
     */
    private static int[] scrollPositions = new int[10];
    private static int keyRepeat;
    private static int menuTop;
    private static int menuBottom;
    private static int menuScroll;
    public static int popupState;
    public static int popupResult = -1;
    /**
     * Reusable scratch builder; every use starts with setLength(0) so text from an earlier opcode
     * never leaks into the next one.
     */
    public static SdkString keyBuilder = new SdkString(500, 0);
    /**
     * Text slots grouped by row, then position; copyBuffer, setText and getText return the slot to
     * store back, so each call's result is assigned to the same cell.
     */
    public static SdkString[][] cacheStrings;
    public static SdkString[] teamNames = new SdkString[2];
    private static SdkString background;
    /**
     * Rating set on the player stats screen (action 3, opcode 18); case 35 applies it and case 44
     * uses it to pick a message band, so the stats screen must run before those.
     */
    private static int playerRating;
    public static int[] flags;
    public static SdkString scratchText = new SdkString();
    private static int[][] colorPalette;
    private static byte[][] nameTable;
    private static byte[] shirtData;
    private static int[][] formationGrid;
    public static boolean replayActive;
    /**
     * Three version parts formatted as "a.b.c" by case 6.
     */
    private static int[] versionParts = {0, 0, 0};
    public static int layoutMode;
    public static int subMode;
    public static int cursorX;
    public static int cursorY;
    public static int blinkTimer;
    public static int fadeLevel;
    private static int cursorColumn;
    private static int cursorRow;
    private static int cursorPage;
    private static int pendingFlags;
    public static int transitionTimer;
    public static boolean resumeTeamSelect = false;
    protected static int highlightIndex;
    public static int transitionStep;
    public static boolean homeSelected;
    public static int[] penaltyBuffer;
    private static boolean lightShirt = false;
    private static int rowCount;
    private static int columnChoices = 0;
    private static int rowChoices = 0;
    static int scrollOffset;
    private static int bankSize;
    private static int lastKey = -1;
    /**
     * Case 0 uses this only in game mode 5, where the menu selection starts one past it; with the
     * initial value 2, that start is 3.
     */
    private static int lastSelection = 2;
    /**
     * Name-entry buffer of 17 bytes; at most 16 are read back as a C string, and case 30 clears
     * bytes 0 to 11.
     */
    private static byte[] keyName = new byte[17];
    private static int nameLength = 0;
    private static int[] highlightColors = {16766881, 9002575, 12884600, 10859450};
    private static int lastAnimTime = 0;
    /**
     * One row per entrant (16), eight byte columns; case 27 reads column 3 + config[25].
     */
    static byte[][] glyphTable = new byte[16][8];
    /**
     * Competition bytes; config[29] is the entrant count that the pairing code halves, and
     * config[25] offsets the glyphTable column and the round label number.
     */
    static byte[] config = new byte[46];
    static SdkString[] pageLabels;
    /**
     * Two entries per pairing, holding the first and second entrant index; cleared to 0 before
     * each new round is filled.
     */
    private static int[] iconIndex = new int[16];
    public static int[][] slotTable;
    /**
     * Indexed by side, 0 or 1, using MatchController.humanSide().
     */
    public static int[] selectedSlot;

    /**
     * Dispatches on action (1, 2 or 3) and then on opcode. Each branch writes screenValues and
     * cacheStrings, and some also save, restart or load. Unknown action or opcode values do
     * nothing beyond the saveHeader call that always comes first.
     */
    private static void handleAction(int action, int opcode) {
        saveHeader();
        switch (action) {
            case 1:
                switch (opcode) {
                    case 0:
                        // Seeds screenValues[1] and [2] from whichever settings source matches
                        // layoutMode; a resumed team selection overwrites them just below with
                        // settings2[202] and [203].
                        switch (layoutMode) {
                            case 1:
                                screenValues[1] = settings[5];
                                screenValues[2] = settings[6];
                                break;
                            case 2:
                                screenValues[1] = settings2[202];
                                screenValues[2] = settings2[203];
                                break;
                            case 3:
                                screenValues[1] = config[1];
                                screenValues[2] = config[2];
                                break;
                            default:
                                break;
                        }
                        // A resumed selection keeps the opponent only when the human is side 1, in
                        // which case side 1's team and stadium settings (201, 232) are used.
                        // Otherwise stadium 230 is used and screenValues[4] keeps its previous
                        // value.
                        if (resumeTeamSelect) {
                            screenValues[1] = settings2[202];
                            screenValues[2] = settings2[203];
                            int stadium;
                            if (MatchController.humanSide() == 1) {
                                screenValues[4] = settings2[201];
                                stadium = settings2[232];
                            } else {
                                stadium = settings2[230];
                            }
                            selectTeam(0, settings2[200]);
                            screenValues[3] = 104;
                            createStadium(stadium, screenValues[4], -1, -1, false, true, true);
                            // The old shirt sprite stops being referenced before the replacement
                            // is loaded with shirtData.
                            sprites[11] = null;
                            sprites[11] = Sprite.loadWithData("/teamselshirt.png", shirtData, 0, 13, 1, false);
                        } else {
                            startMatchObjects();
                            int stadium = homeSelected ? settings2[230] : settings2[232];
                            // homeSelected chooses the home settings pair (230, 200) or the away
                            // pair (232, 201) for both stadium and team.
                            int team = homeSelected ? settings2[200] : settings2[201];
                            screenValues[4] = team;
                            selectTeam(0, settings2[200]);
                            screenValues[3] = 96;
                            screenValues[9] = 255;
                            if (MatchController.gameMode == 5) {
                                menuSelection = lastSelection + 1;
                            }
                            // scroll and teamScroll are the same array, so both assignments reset
                            // teamScroll to zero.
                            int[] scroll = teamScroll;
                            teamScroll[1] = 0;
                            scroll[0] = 0;
                            createStadium(stadium, screenValues[4], -1, -1, false, true, true);
                            sprites[11] = null;
                            sprites[11] = Sprite.loadWithData("/teamselshirt.png", shirtData, 0, 13, 1, false);
                        }
                        // Brightness of the first shirt colour picks the light-shirt variant
                        if (blendColor(colorPalette[0][0] >> 16 & 0xff, colorPalette[0][0] >> 8 & 0xff,
                                colorPalette[0][0] >> 0 & 0xff) >= 190) {
                            lightShirt = true;
                        } else {
                            lightShirt = false;
                        }
                        screenValues[10] = 0;
                        screenValues[158] = 0;
                        screenValues[159] = 1;
                        screenValues[145] = 1;
                        screenValues[143] = 0;
                        updateGameInterface();
                        refreshLayout(false);
                        // A saved match takes priority over the values set above: its
                        // screenValues[9] is restored and [10] becomes 3 instead of 0.
                        if (hasSavedMatch() && ActorMotion.savedSettings != null) {
                            screenValues[9] = ActorMotion.savedSettings[9];
                            screenValues[10] = 3;
                        }
                        break;
                    case 6:
                        {
                            keyBuilder.setLength(0);
                            // Formats the version as dotted text; for parts 1, 2 and 0 the slot
                            // receives "1.2.0".
                            keyBuilder.appendString(new StringBuffer().append(versionParts[0]).append(".")
                                    .append(versionParts[1]).append(".").append(versionParts[2]).toString());
                            cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], keyBuilder);
                            break;
                        }
                    case 7:
                        screenValues[0] = cursorColumn;
                        screenValues[1] = cursorRow;
                        screenValues[2] = 0;
                        // The top bit is forced on, so the stored command byte has bit 0x80 set
                        // even when pendingFlags is 0.
                        commandBytes[2] = (byte) (pendingFlags | 0x80);
                        screenValues[3] = cursorPage;
                        break;
                    case 8:
                        screenValues[0] = cursorColumn;
                        screenValues[3] = cursorPage;
                        // pendingFlags is cleared here, so a later case 7 writes only the 0x80 bit
                        // unless the flags are set again in between.
                        pendingFlags = 0;
                        break;
                    case 10:
                        subMode = 0;
                        screenValues[1] = 0;
                        break;
                    case 12:
                    case 13:
                        // Masking to 16 bits keeps the value non-negative, so the remainder is
                        // always 0, 1 or 2; many screens use this as a random variant index.
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // Game mode 5 always uses the 323 text for both lines, ignoring layoutMode
                        // and subMode.
                        if (MatchController.gameMode == 5) {
                            applyOpcodeCommand(cacheStrings[0][0], 0, 323, 0);
                            applyOpcodeCommand(cacheStrings[0][1], 0, 323, 0);
                            break;
                        }
                        switch (layoutMode) {
                            case 1:
                                {
                                    if (subMode == 1) {
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 16, 0);
                                        applyOpcodeCommand(cacheStrings[0][1], 0, 99, 0);
                                        break;
                                    }
                                    applyOpcodeCommand(cacheStrings[0][0], 0, 62, 0);
                                    applyOpcodeCommand(cacheStrings[0][1], 0, 62, 0);
                                    break;
                                }
                            case 3:
                                {
                                    applyOpcodeCommand(cacheStrings[0][0], 0, 9, 0);
                                    applyOpcodeCommand(cacheStrings[0][1], 0, 100, 0);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 14:
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // Both lines describe the human side's selected slot: the first comes from
                        // its player slot, the second from its order slot.
                        cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], fillRow(getPlayerSlot(
                                MatchController.humanSide(), selectedSlot[MatchController.humanSide()]), true));
                        cacheStrings[0][1] = copyBuffer(cacheStrings[0][1], fillRow(getOrderSlot(
                                MatchController.humanSide(), selectedSlot[MatchController.humanSide()]), true));
                        break;
                    case 15:
                    case 16:
                        // The compact layout is used only in layout 1 at difficulty 1 or 3.
                        if (layoutMode == 1 && (difficulty == 1 || difficulty == 3)) {
                            setCompactLayout(true);
                        } else {
                            setCompactLayout(false);
                        }
                        // columnChoices and rowChoices start at 0 and must be non-zero here, or
                        // the remainder throws ArithmeticException; a masked value of 200 with 3
                        // choices gives 200 % 3 = 2.
                        screenValues[0] = Trig.abs(Trig.nextRandom() & 0xff) % columnChoices;
                        screenValues[1] = Trig.abs(Trig.nextRandom() & 0xff) % rowChoices;
                        screenValues[2] = Trig.abs(Trig.nextRandom() & 0xff) % columnChoices;
                        screenValues[3] = Trig.abs(Trig.nextRandom() & 0xff) % rowChoices;
                        // Fills all 18 penalty entries with the same starting value before the
                        // scenario loads.
                        for (int index = 0; index < 18; index++) {
                            penaltyBuffer[index] = 25600;
                        }
                        try {
                            // opcode 16 loads the alternate scenario; any exception is caught, the
                            // screen keeps the values set above and the switch exits.
                            loadScenario(opcode == 16);
                            break;
                        } catch (Exception ignored) {
                            break;
                        }
                    case 17:
                        // Fills name slot 5 with a fixed placeholder before the match objects are
                        // created.
                        cacheStrings[0][5] = setText(cacheStrings[0][5], "***");
                        layoutMode = 1;
                        initMatch();
                        startMatchObjects();
                        break;
                    case 18:
                        screenValues[5] = 0;
                        screenValues[6] = 1;
                        // Records the team names of the selected competition group before reading
                        // the flag values.
                        TournamentBoard.recordTeamNames(channelTable[settings[30]]);
                        screenValues[0] = flags[61];
                        screenValues[2] = flags[63];
                        screenValues[4] = flags[65];
                        screenValues[5] = flags[66];
                        screenValues[6] = flags[67];
                        screenValues[8] = flags[69];
                        screenValues[9] = flags[70];
                        screenValues[10] = flags[71];
                        // The odd indices come from teamStat rather than straight from flags, so
                        // these four shown values depend on the team data recorded just above.
                        screenValues[11] = TournamentBoard.teamStat(channelTable[settings[30]], flags[72]);
                        screenValues[7] = TournamentBoard.teamStat(channelTable[settings[30]], flags[68]);
                        screenValues[3] = TournamentBoard.teamStat(channelTable[settings[30]], flags[64]);
                        screenValues[1] = TournamentBoard.teamStat(channelTable[settings[30]], flags[62]);
                        // Indices 12 to 15 are shown or hidden flags derived from the values
                        // above. Indices 0 and 2 count only when positive, indices 4 and 8 only
                        // when at least -100; for example screenValues[4] = -150 gives
                        // screenValues[14] = 0.
                        if (screenValues[2] <= 0) {
                            screenValues[13] = 0;
                        } else {
                            screenValues[13] = 1;
                        }
                        if (screenValues[0] <= 0) {
                            screenValues[12] = 0;
                        } else {
                            screenValues[12] = 1;
                        }
                        if (screenValues[4] < -100) {
                            screenValues[14] = 0;
                        } else {
                            screenValues[14] = 1;
                        }
                        if (screenValues[8] < -100) {
                            screenValues[15] = 0;
                            break;
                        }
                        screenValues[15] = 1;
                        break;
                    case 20:
                        initPageLabels(0);
                        scrollOffset = 0;
                        TournamentBoard.recordFormattedNames(channelTable[settings[30]]);
                        TournamentBoard.fillPlayerRows(channelTable[settings[30]]);
                        currentTeam = settings[30];
                        rowCount = channelTable[currentTeam][10];
                        // One menu item more than there are rows, with the selection starting at
                        // 1.
                        menuItemCount = rowCount + 1;
                        menuSelection = 1;
                        TournamentBoard.formatRowLabel(settings[7], currentTeam, settings[31], 10);
                        // When fewer than six rows exist, bankSize is the height the missing rows
                        // would take up: with 4 rows and a cell height of 20 it is 2 * 20 = 40.
                        // With six or more rows, bankSize keeps its earlier value.
                        if (rowCount < 6) {
                            bankSize = sprites[17].getCellHeight(0) * (6 - rowCount);
                        }
                        break;
                    case 22:
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // settings[0] is reset to 0 before saveData, so the reset value is what
                        // gets saved; cases 23, 27 and 36 do the same.
                        settings[0] = 0;
                        saveData();
                        // Reads up to 16 bytes of the name buffer as a zero-terminated string into
                        // slot 0.
                        cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], readCString(keyName, 0, 16));
                        screenValues[5] = settings[29];
                        // screenValues[0] = 1 marks that TournamentBoard still has a pending match
                        // for config[0].
                        if (TournamentBoard.hasPendingMatch(config[0], 0)) {
                            screenValues[0] = 1;
                            break;
                        }
                        screenValues[0] = 0;
                        break;
                    case 23:
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // Flags the screen only when settings[7] is 2.
                        if (settings[7] == 2) {
                            screenValues[0] = 1;
                        } else {
                            screenValues[0] = 0;
                        }
                        settings[0] = 0;
                        saveData();
                        break;
                    case 24:
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        if (settings[7] == 1) {
                            screenValues[0] = 1;
                            // Picks the text for the competition stage in settings[31]. Stage 1
                            // uses 345 only when settings[8] is 1 and otherwise shares 347 with
                            // stage 5; stages 3 and 4 share 346; any other stage leaves slot 0
                            // unchanged.
                            switch (settings[31]) {
                                case 1:
                                    {
                                        if (settings[8] == 1) {
                                            applyOpcodeCommand(cacheStrings[0][0], 0, 345, 0);
                                            break;
                                        }
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 347, 0);
                                        break;
                                    }
                                case 2:
                                    {
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 344, 0);
                                        break;
                                    }
                                case 3:
                                case 4:
                                    {
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 346, 0);
                                        break;
                                    }
                                case 5:
                                    {
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 347, 0);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        }
                        screenValues[0] = 0;
                        break;
                    case 25:
                    case 28:
                    case 41:
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        break;
                    case 26:
                        screenValues[5] = 0;
                        screenValues[6] = 1;
                        // settings[7] equal to 1 takes the bracket path; every other value takes
                        // the league path below.
                        if (settings[7] == 1) {
                            TournamentBoard.clearBracket();
                            TournamentBoard.seedBracket();
                            TournamentBoard.drawBracket();
                            // The score is packed with side 0 in the low 16 bits and side 1
                            // shifted into the high 16; 2 to 1 becomes 1 << 16 | 2 = 65538. Side
                            // 0's score must fit in 16 bits and not be negative for the halves to
                            // stay separate.
                            TournamentBoard.recordResult(ActorMotion.actorLinks[0][6] | ActorMotion.actorLinks[1][6] << 16);
                            // Scrolls back by the number of unused match rows out of five; with 3
                            // matches the position drops by 2.
                            scrollPositions[7] -= 5 - TournamentBoard.matchCount;
                            escapePressed = true;
                            break;
                        }
                        // Standings are built for the current round, the result is applied and
                        // saved, then rebuilt with round settings[1] - 1. The save happens between
                        // the two builds, so what is stored reflects the updated standings.
                        TournamentBoard.buildStandings(channelTable[settings[30]], settings[1],
                                channelTable[settings[30]][10]);
                        // Centres a ten-row table: a group of 8 teams moves the scroll back by (10
                        // - 8) / 2 = 1.
                        scrollPositions[7] -= (10 - channelTable[settings[30]][10]) / 2;
                        escapePressed = true;
                        TournamentBoard.updateStandings(channelTable[settings[30]]);
                        TournamentBoard.recordLeagueResult(ActorMotion.actorLinks[0][6] | ActorMotion.actorLinks[1][6] << 16);
                        saveData();
                        TournamentBoard.buildStandings(channelTable[settings[30]], settings[1] - 1,
                                channelTable[settings[30]][10]);
                        screenValues[0] = 0;
                        // Marks the last round once settings[1] reaches the team count of group 0
                        // minus one; with 8 teams that is round 7 or later.
                        if (settings[1] >= channelTable[0][10] - 1) {
                            screenValues[0] = 1;
                        }
                        break;
                    case 27:
                        {
                            int entrant = 0;
                            // The knockout result uses the same packed two-sided score as the
                            // league path, and is recorded before the next round is prepared.
                            TournamentBoard.recordKnockoutResult(ActorMotion.actorLinks[0][6] | ActorMotion.actorLinks[1][6] << 16);
                            TournamentBoard.prepareRound();
                            for (int index = 0; index < 16; index++) {
                                iconIndex[index] = 0;
                            }
                            int pair;
                            // Pairs entrants two at a time. nextEntrant returns the next index at
                            // or after its argument, and entrant moves past the second, so no
                            // entrant is used twice. With config[29] = 8 there are 4 pairings and
                            // screen flags 74 to 77 become 1.
                            for (pair = 0; pair < config[29] >> 1; pair++) {
                                int first = TournamentBoard.nextEntrant(entrant);
                                int second = TournamentBoard.nextEntrant(first + 1);
                                entrant = second + 1;
                                iconIndex[pair * 2] = first;
                                iconIndex[pair * 2 + 1] = second;
                                cacheStrings[0][pair] = copyBuffer(cacheStrings[0][pair], pageLabels[first]);
                                cacheStrings[1][pair] = copyBuffer(cacheStrings[1][pair], pageLabels[second]);
                                // Each pairing takes four screenValues starting at 12; only the
                                // first two, the glyph bytes of the two entrants, are written
                                // here.
                                screenValues[pair * 4 + 12] = glyphTable[first][3 + config[25]];
                                screenValues[pair * 4 + 13] = glyphTable[second][3 + config[25]];
                                screenValues[74 + pair] = 1;
                            }
                            // Hides the remaining pairing rows up to eight, so a round with 4
                            // pairings clears flags 78 to 81.
                            for (; pair < 8; pair++) {
                                screenValues[74 + pair] = 0;
                            }
                            // Scrolls back by half the missing entrants: for 8 entrants, (16 - 8)
                            // / 2 = 4.
                            scrollPositions[7] -= (16 - config[29]) / 2;
                            escapePressed = true;
                            TournamentBoard.finishRound();
                            // The round is marked and saved when a match is still pending or when
                            // config[29] is 1; otherwise the switch exits with screenValues[0]
                            // unchanged.
                            if (!TournamentBoard.hasPendingMatch(config[0], 0) && config[29] != 1) {
                                break;
                            }
                            screenValues[0] = 1;
                            settings[0] = 0;
                            saveData();
                            break;
                        }
                    case 30:
                        {
                            // Starts name entry from an empty name before the prompt text is
                            // built.
                            nameLength = 0;
                            for (int index = 0; index < 12; index++) {
                                keyName[index] = 0;
                            }
                            cacheStrings[0][0] = setText(cacheStrings[0][0], "");
                            // Elapsed time is narrowed to int and stored as the base time for
                            // later animation timing.
                            lastAnimTime = (int) GameController.active.getElapsedMillis();
                            applyOpcodeCommand(cacheStrings[0][1], 0, 33, screenValues[3] + 1);
                            formationGrid = (int[][]) null;
                            // The grid is rebuilt from the hold times chosen by screenValues[3],
                            // the same index that selected the prompt text above (shown as
                            // screenValues[3] + 1), and sized from sprite 25's first cell.
                            formationGrid = FormationLayout.buildFormation(FormationLayout.holdTimes[screenValues[3]], 1,
                                    sprites[25].getCellWidth(0), sprites[25].getCellHeight(0), 0, 0);
                            break;
                        }
                    case 31:
                        layoutMode = 1;
                        initMatch();
                        startMatchObjects();
                        break;
                    case 32:
                        prepareControls();
                        break;
                    case 33:
                        TournamentBoard.currentMatch = 0;
                        TournamentBoard.selectedRow = 0;
                        TournamentBoard.updateCamera(0);
                        break;
                    case 34:
                        highlightedSlot = -1;
                        initSlots();
                        startMatchObjects();
                        // Copies settings2[45] to [49] into screenValues[16] to [20]; entries 48
                        // and 49 go in swapped order, so [19] holds settings2[49] and [20] holds
                        // settings2[48].
                        screenValues[16] = settings2[45];
                        screenValues[17] = settings2[46];
                        screenValues[18] = settings2[47];
                        screenValues[19] = settings2[49];
                        screenValues[20] = settings2[48];
                        break;
                    case 35:
                        // Applies the rating stored earlier by action 3, opcode 18, before the
                        // lineup is loaded.
                        applyRating(playerRating);
                        screenValues[200] = ActorMotion.actorLinks[0][6];
                        screenValues[201] = ActorMotion.actorLinks[1][6];
                        loadLineup();
                        // For six slots, handles come from settings2[39..44] and label numbers
                        // from settings2[33..38], written to row 1 positions 6 to 11. Each slot's
                        // index is reset to 0.
                        for (int slot = 0; slot < 6; slot++) {
                            slotHandles[slot] = settings2[39 + slot];
                            applyOpcodeCommand(cacheStrings[1][0 + slot], 0, 9, 0);
                            setLabelNumber(1, 6 + slot, settings2[33 + slot]);
                            slotIndex[slot] = 0;
                        }
                        break;
                    case 36:
                        {
                            getText(cacheStrings[0][16], 0, 9, 0);
                            getText(cacheStrings[0][17], 0, 9, 0);
                            settings[0] = 0;
                            saveData();
                            break;
                        }
                    case 37:
                        saveKitSelection();
                        // The stadium is built for both sides at once, using the home settings
                        // pair (230, 200) and the away pair (232, 201).
                        createStadium(settings2[230], settings2[200], settings2[232], settings2[201], true, true, false);
                        applyKits();
                        // Side 0's palette uses screenValues[0] and [1], side 1's uses [2] and
                        // [3].
                        for (int side = 0; side < 2; side++) {
                            kitPalettes[side] = null;
                            kitPalettes[side] = buildKitPalette(screenValues[side * 2], screenValues[side * 2 + 1]);
                        }
                        break;
                    case 39:
                        {
                            // The controller is restarted and the next screen set before the match
                            // is left.
                            MatchController.restart();
                            MatchController.nextScreen = 1;
                            leaveMatch();
                            break;
                        }
                    case 42:
                        loadHighScores();
                        // findScoreRank returns the row the final score reaches, or -1 when it is
                        // not high enough.
                        newScoreRank = findScoreRank(MatchController.finalScore());
                        // Clears all ten entry markers, so only the new row, if any, is marked
                        // below.
                        for (int index = 0; index < 10; index++) {
                            screenValues[177 + index] = 0;
                        }
                        if (newScoreRank > -1) {
                            // Shift the lower entries down to make room for the new score
                            for (int row = 9; row > newScoreRank; row--) {
                                for (int column = 0; column < 20; column++) {
                                    highScoreNames[row * 20 + column] = highScoreNames[(row - 1) * 20 + column];
                                }
                            }
                            loadHighScores();
                            // The table is reloaded before the new score is written, so the new
                            // score is not replaced by the stored list.
                            screenValues[newScoreRank] = MatchController.finalScore();
                            // Name entry is set up over the 16 editable bytes of keyName.
                            MultiTapInput.init(0, 16, keyName, 0);
                            // Marker value 5 flags the row that is taking a name.
                            screenValues[177 + newScoreRank] = 5;
                        }
                        break;
                    case 43:
                        loadHighScores();
                        break;
                    case 44:
                        {
                            cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], background);
                            cacheStrings[0][1] = copyBuffer(cacheStrings[0][1], modeName(settings[29]));
                            int firstMessage;
                            int messageCount;
                            // The human side is compared with the other side, found by humanSide()
                            // ^ 1, which swaps 0 and 1; win, draw and loss each select a band of
                            // messages.
                            if (ActorMotion.actorLinks[MatchController.humanSide()][6]
                                    > ActorMotion.actorLinks[MatchController.humanSide() ^ 1][6]) {
                                // Within each result, a rating above 70, above 50, or otherwise
                                // picks a sub-band. The bands together cover messages 0 to 31
                                // without overlap.
                                if (playerRating > 70) {
                                    firstMessage = 0;
                                    messageCount = 5;
                                } else if (playerRating > 50) {
                                    firstMessage = 5;
                                    messageCount = 4;
                                } else {
                                    firstMessage = 9;
                                    messageCount = 3;
                                }
                            } else if (ActorMotion.actorLinks[MatchController.humanSide()][6]
                                    == ActorMotion.actorLinks[MatchController.humanSide() ^ 1][6]) {
                                if (playerRating > 70) {
                                    firstMessage = 12;
                                    messageCount = 3;
                                } else if (playerRating > 50) {
                                    firstMessage = 15;
                                    messageCount = 4;
                                } else {
                                    firstMessage = 19;
                                    messageCount = 3;
                                }
                            } else if (playerRating > 70) {
                                firstMessage = 22;
                                messageCount = 4;
                            } else if (playerRating > 50) {
                                firstMessage = 26;
                                messageCount = 3;
                            } else {
                                firstMessage = 29;
                                messageCount = 3;
                            }
                            // Picks a message at random within the band: a win with rating 60
                            // starts at 5 with 4 choices, so the message is 5 to 8.
                            int message = firstMessage + (Trig.nextRandom() & 0xff) % messageCount;
                            cacheStrings[1][0] = getText(cacheStrings[1][0], 0, 559, message);
                            break;
                        }
                    case 45:
                        cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], background);
                        cacheStrings[0][1] = copyBuffer(cacheStrings[0][1], modeName(settings[29]));
                        cacheStrings[1][1] = setText(cacheStrings[1][1], "1 JUNE 2010");
                        // Fills two text-reference pairs that the screen reads; they share the
                        // first number and differ in the second.
                        screenValues[0] = 559;
                        screenValues[1] = 32;
                        screenValues[2] = 559;
                        screenValues[3] = 33;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (opcode) {
                    case 0:
                        // A random variant of 0, 1 or 2, the same masking as in action 1.
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        break;
                    case 1:
                        settings2[2] = pendingTeam;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (opcode) {
                    case -24:
                    case 15:
                        setViewport(9, 9);
                        // The final score screen shows both team names and each side's score,
                        // taken from actorLinks entry 6.
                        cacheStrings[0][10] = copyBuffer(cacheStrings[0][10], teamNames[0]);
                        cacheStrings[0][11] = copyBuffer(cacheStrings[0][11], teamNames[1]);
                        screenValues[0] = ActorMotion.actorLinks[0][6];
                        screenValues[1] = ActorMotion.actorLinks[1][6];
                        showFinalScore();
                        break;
                    case -23:
                    case -22:
                    case 5:
                        // Players are reset before the viewport is set; both branches set the same
                        // viewport.
                        resetPlayers();
                        if (MatchController.matchState == 7) {
                            setViewport(18, 9);
                            break;
                        }
                        setViewport(18, 9);
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        // These opcodes clear pauseState before setting the viewport.
                        GameController.pauseState = 0;
                        setViewport(7, 9);
                        break;
                    case 3:
                        setViewport(20, 21);
                        break;
                    case 7:
                        nextState = 17;
                        break;
                    case 8:
                    case 9:
                        screenValues[0] = 677;
                        // Draws again until the value is not 1, so screenValues[1] ends up as 0 or
                        // 2 to 7.
                        do {
                            screenValues[1] = (Trig.nextRandom() & 0xffff) % 8;
                        } while (screenValues[1] == 1);
                        screenValues[2] = (Trig.nextRandom() & 0xffff) % 3;
                        setViewport(9, 9);
                        break;
                    case 10:
                        // The hint and sound are queued only when the HUD is in mode 5; otherwise
                        // the opcode does nothing.
                        if (HudRenderer.hudMode == 5) {
                            HudRenderer.queueSound(6);
                            HudRenderer.showHint(0, HudRenderer.hintSlot, 3, settings2[2], settings2[3], 1, 1, false);
                        }
                        break;
                    case 11:
                        refreshCellPair();
                        break;
                    case 12:
                        {
                            int rank = -1;
                            // Searches the 18 entries of slotTable[0] for the current player and
                            // keeps the first match; rank stays -1 when none is found.
                            for (int slot = 0; slot < 18; slot++) {
                                if (slotTable[0][slot] == ActorMotion.playerIndex) {
                                    rank = slot;
                                    break;
                                }
                            }
                            keyBuilder.setLength(0);
                            keyBuilder.appendString(new StringBuffer().append(positionText(rank, true)).append(". ").toString());
                            // Row details are appended only when the player was found; the rank
                            // text itself is written even for -1.
                            if (rank != -1) {
                                keyBuilder.append(fillRow(rank, true));
                            }
                            cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], keyBuilder);
                            ActorMotion.loadPlayerFrame();
                            setViewport(18, 9);
                            break;
                        }
                    case 13:
                        if (MatchController.gameMode == 5) {
                            // In game mode 5 the attack step is forced to 1, so the first
                            // candidate checked below is index 0.
                            ActorMotion.attackSteps[1] = 1;
                        }
                        screenValues[0] = MatchController.shotType;
                        screenValues[1] = MatchController.shotAngleLevel;
                        screenValues[2] = ActorMotion.attackSteps[1] - 1;
                        // The player state at index +1 is checked, so candidate 0 means slot 1.
                        // Players whose entry 52 is 2 are skipped and the index wraps modulo 10;
                        // at least one of the ten must have a different value, or the loop does
                        // not end.
                        while (ActorMotion.playerStates[MatchController.humanSide()][screenValues[2] + 1][52] == 2) {
                            screenValues[2] = (screenValues[2] + 1) % 10;
                        }
                        if (MatchController.shotType == 1) {
                            screenValues[3] = 975;
                        } else {
                            screenValues[3] = 979;
                        }
                        // Labels for the human side's ten slots, stored in row 1 positions 0 to 9,
                        // taken from state slots 1 to 10.
                        for (int player = 0; player < 10; player++) {
                            int[] state = ActorMotion.playerStates[MatchController.humanSide()][player + 1];
                            cacheStrings[1][player] = copyBuffer(cacheStrings[1][player], getSlotLabel(state));
                        }
                        setViewport(7, 9);
                        break;
                    case 14:
                        if (highlightIndex != -1) {
                            // Highlight positions 0 to 5 map to menu items 1 to 6, and position 6
                            // maps to 0; -1 leaves the selection unchanged.
                            menuSelection = (new int[]{1, 2, 3, 4, 5, 6, 0})[highlightIndex];
                        }
                        break;
                    case 16:
                        {
                            setViewport(9, 9);
                            int line = 0;
                            switch (layoutMode) {
                                case 1:
                                    if (difficulty == 3) {
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 62, 0);
                                        break;
                                    }
                                    TournamentBoard.formatRowLabel(competitionType, competitionTeam, competitionStage, 0);
                                    break;
                                case 2:
                                    {
                                        applyOpcodeCommand(cacheStrings[0][0], 0, 15, 0);
                                        break;
                                    }
                                case 3:
                                    {
                                        if (difficulty == 3) {
                                            applyOpcodeCommand(cacheStrings[0][0], 0, 62, 0);
                                            break;
                                        }
                                        int roundText = 0;
                                        // Round label from the entrant count: 8 gives 1, 4 gives
                                        // 2, 2 gives 3, and more than 8 or any other count gives
                                        // 0.
                                        if (config[29] > 8) {
                                            roundText = 0;
                                        } else {
                                            switch (config[29]) {
                                                case 2:
                                                    roundText = 3;
                                                    break;
                                                case 4:
                                                    roundText = 2;
                                                    break;
                                                case 8:
                                                    roundText = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // Label number 19 shows config[25] + 1, one more than the
                                        // stored value.
                                        setLabelNumber(0, 19, config[25] + 1);
                                        cacheStrings[0][0] = getText(cacheStrings[0][0], 0, 63, roundText);
                                        cacheStrings[0][0] = getText(cacheStrings[0][0], 0, stage == 1 ? 63 : 63, roundText);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            // Whatever label the layout chose, slots 1 and 2 always take the two
                            // team names.
                            cacheStrings[0][1] = copyBuffer(cacheStrings[0][1], teamNames[0]);
                            cacheStrings[0][2] = copyBuffer(cacheStrings[0][2], teamNames[1]);
                            break;
                        }
                    case 18:
                        {
                            cacheStrings[0][0] = copyBuffer(cacheStrings[0][0], background);
                            int[] player = ActorMotion.playerStates[MatchController.humanSide()][activePlayer];
                            int percent = 0;
                            screenValues[0] = player[69];
                            // Entries 67 and 68 are added into one value shown as screenValues[1].
                            screenValues[1] = player[68] + player[67];
                            screenValues[2] = player[65];
                            screenValues[3] = player[70];
                            // The percentage is this player's entry 76 as a share of the side's
                            // total in actorLinks entry 7, computed only when that total is
                            // positive, so no division by zero occurs. For example, 12 of 40 gives
                            // 30%.
                            if (ActorMotion.actorLinks[MatchController.humanSide()][7] > 0) {
                                percent = ActorMotion.playerStates[MatchController.humanSide()][activePlayer][76] * 100
                                        / ActorMotion.actorLinks[MatchController.humanSide()][7];
                            }
                            cacheStrings[1][0] = setText(cacheStrings[1][0],
                                    new StringBuffer().append(percent).append("%").toString());
                            // The rating is kept in tenths and shown with one decimal: 73 becomes
                            // "7.3". It is also stored for cases 35 and 44.
                            playerRating = computeRating();
                            cacheStrings[1][1] = setText(cacheStrings[1][1],
                                    new StringBuffer().append(playerRating / 10).append(".").append(playerRating % 10).toString());
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
