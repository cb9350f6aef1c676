/*
 * Holds the static state for two jobs: setting up a match lineup with its labels, and running a
 * staged sequence of pitch scenarios. setupLayout picks one of two setup routines by
 * statValues[7]; both fill layoutTable[0], swap flagged starters for substitutes, copy settings
 * into config and save. It then builds the team labels and flag sprites. In the staged sequence,
 * resetGame and resetOverlay place players for the current row (activeRow) and stage
 * (scrollSpeedB), and updateStageFlags records events in activeFlags. tickStage runs once per
 * frame, counting hoverX down and moving the hoverY phase along with PitchScene's banner and fade
 * states.
 */
package unnamed;

final class AnimationScript
{
    /**
     * One entry per side; toggleShirt flips it between 0 and 4.
     */
    private static int[] mirrorFlags = new int[2];
    private static boolean initPending = true;
    public static int[][] itemIds;
    public static int[] statValues;
    public static int cursorX;
    public static int cursorY;
    public static int screenType;
    private static Entry[] entries;
    private static int hoverIndex = -1;
    private static int lastLevel = -1;
    public static int activeState;
    public static int selectedItem;
    private static int frameOffset = -1;
    private static StringBuffer textBuffer2;
    private static byte[] compressedData;
    private static int[][] slotGrid = new int[8][4];
    private static int[] sideIndices = new int[2];
    public static Sprite sprites[];
    private static int[] rowValues = new int[6];
    public static int[] colorTable2 = new int[18];
    public static int[] config;
    public static int[] counterTable;
    public static int panelY;
    public static TextBuffer mainText = new TextBuffer(500, 0);
    public static TextBuffer[][] labels;
    public static TextBuffer[] headers = new TextBuffer[2];
    private static TextBuffer activeButton;
    public static int[] flagsTable;
    public static TextBuffer scratchText = new TextBuffer();
    static byte[] dataBlob;
    private static byte[][] spriteData;
    /**
     * Sheet index last loaded into sprites[i + 2] for each side, so loadFlagSprite reloads only
     * when the sheet changes.
     */
    private static int pageCounts[] = new int[2];
    public static int hasExtra;
    private static int currentSlot;
    public static int pageCountA;
    public static int colCount;
    public static int extraCount;
    public static boolean confirming = false;
    /**
     * Current row of stages; -1 means none, which tickStage sets once a row's last stage is done
     * and resetGame treats as a full reset.
     */
    protected static int activeRow;
    /**
     * Stage index within activeRow, kept below gridSizes[activeRow] by tickStage.
     */
    protected static int scrollSpeedB;
    /**
     * Frame countdown that tickStage decrements; the phase in hoverY changes when it reaches zero.
     */
    public static int hoverX;
    /**
     * Stage phase read by tickStage: 0 waits for the banner, 1 is running, 2 shows a success, 4
     * fades and repositions for the next stage, 5 fades and fully resets the row.
     */
    public static int hoverY;
    /**
     * Base index into activeFlags for the current row, set by resetOverlay; the current stage's
     * flag is activeFlags[hoverIndex2 + scrollSpeedB].
     */
    protected static int hoverIndex2;
    public static boolean[] activeFlags = new boolean[13];
    // number of stages for each tutorial row
    private final static int gridSizes[] = {
        2, 2, 3, 2, 2, 2
    };
    public static TextBuffer[][] pageTexts;
    public static boolean dirty;
    public static int[] adjust;
    /**
     * Its first 12 bytes are filled by packIndexBytes and turned into label text in setupLayout.
     */
    private static byte inputBuffer[] = new byte[17];
    private static Sprite animSprites[];
    static byte[] byteValues = new byte[46];
    public static int[][] layoutTable;

    /**
     * Leaves the current view: deselects both actors, releases human controllers, applies the
     * first team's stats, then switches to screen 6.
     */
    private static void refreshView() {
        Actor actorA;
        (actorA = Game.actors[0]).selected = Game.actors[0 + 1].selected = false;
        Config.menuState = 0;
        for (int i = 0; i < 2; i++) {
            if (Game.actors[i].controller.isHuman()) Game.actors[i].controller.release();
        }
        // config[1] works as a one-shot flag: the match count goes up once and the flag is
        // cleared, so a repeat call does not count again.
        if (config[1] > 0) {
            Game.updateMatchCount(++Game.matchCount);
            config[1] = 0;
        }
        Helpers.applyTeam(Game.firstTeam(), Board.teamStats[Game.firstTeam()][4]);
        Config.setScreen(6);
        // A negative panelY falls back to state 17.
        if (panelY >= 0) {
            handleState(panelY);
        } else {
            handleState(17);
        }
        activeState = 0;
    }

    // packs config[18..20] big-endian into the first 12 bytes of inputBuffer
    private static void packIndexBytes() {
        // i moves 4 bytes per int and j walks config[18..20]; for example config[18] = 0x01020304
        // fills bytes 0..3 with 1, 2, 3, 4.
        for (int i = 0, j = 0; i < 12; i += 4) {
            inputBuffer[i] = (byte) (config[j + 18] >> 24);
            inputBuffer[i + 1] = (byte) (config[j + 18] >> 16);
            inputBuffer[i + 2] = (byte) (config[j + 18] >> 8);
            inputBuffer[i + 3] = (byte) config[j + 18];
            j++;
        }
    }

    /**
     * Builds the lineup from statValues: loads tables, swaps unavailable starters, copies settings
     * into config, applies a lineup and saves.
     */
    static void setupLayoutA() {
        int k, i, j;
        boolean blocked;
        one:
        {
            two:
            {
                // config[194] is set to 2 on this path; setupLayoutB writes 4.
                dirty = true;
                config[200] = statValues[29];
                config[194] = 2;
                statValues[0] = 1;
                // colorTable2 is loaded only when hasExtra is 1; otherwise it keeps whatever it
                // held, for example from randomizeOffsets.
                if (hasExtra == 1) {
                    loadIntArray(flagsTable, 256, pageCountA, false);
                    loadIntArray(adjust, 18, colCount, false);
                    loadIntArray(colorTable2, 18, extraCount, false);
                } else {
                    loadIntArray(flagsTable, 256, pageCountA, false);
                    loadIntArray(adjust, 18, colCount, false);
                }
                // statValues[9..26] becomes layoutTable[0]; slots 0..10 are checked as starters
                // and 11..17 are searched as replacements.
                for (i = 0; i < 18; i++) {
                    layoutTable[0][i] = statValues[i + 9];
                }
                // swap each flagged starter with the first fitting substitute
                for (i = 0; i < 18; i++) {
                    // A starter counts as flagged when its flagsTable entry has any of the bits in
                    // 0x1f8 set.
                    if (i < 11 && (flagsTable[layoutTable[0][i]] & 0x1f8) > 0) {
                        // counterTable[144] is set to 0 for this load, so the starter's role is
                        // read from counterTable[i + 11]. It is then set to 1, so candidate roles
                        // come from counterTable[146..].
                        counterTable[144] = 0;
                        loadCharacterData(false);
                        k = Helpers.roleOf(counterTable[i + 11]);
                        counterTable[144] = 1;
                        loadCharacterData(false);
                        j = 11;
                        int l = 0;
                        // j scans candidates 11..17 and l is the level passed to canAct. A
                        // candidate is skipped if a starter slot holds the value j, if its own
                        // entry is flagged, or if canAct refuses the role pair at level l.
                        // Example: starter 3 is flagged, candidate 11 fails and 12 passes, so
                        // slots 3 and 12 swap and statValues[12] and [21] are updated.
                        while (true) {
                            blocked = false;
                            for (int i1 = 0; i1 < 11; i1++) {
                                if (layoutTable[0][i1] == j || (flagsTable[layoutTable[0][j]] & 0x1f8) > 0
                                        || !canAct(k, Helpers.roleOf(counterTable[146 + (j - 11)]), l)) {
                                    blocked = true;
                                    j++;
                                    break;
                                }
                            }
                            // After running past 17, the scan restarts at 11 with a higher level,
                            // up to level 2.
                            if (j == 18 && l != 2) {
                                j = 11;
                                l++;
                            }
                            // The search stops at the first candidate that passes, or once j
                            // reaches 18, in which case the starter stays in place.
                            if (j >= 18) break;
                            if (!blocked || j >= 18) {
                                int l1 = layoutTable[0][i];
                                layoutTable[0][i] = layoutTable[0][j];
                                layoutTable[0][j] = l1;
                                statValues[i + 9] = layoutTable[0][i];
                                statValues[j + 9] = layoutTable[0][j];
                                break;
                            }
                        }
                    }
                }
                // Runs after all swaps, so the flags reflect the final lineup.
                applyLayoutFlags(true);
                config[202] = statValues[5];
                config[203] = statValues[6];
                config[5] = statValues[2];
                config[6] = statValues[3];
                config[7] = statValues[4];
                // statValues[7] == 1 uses the default lineup and skips applyLineup. Both paths
                // reach saveGame.
                if (statValues[7] == 1) {
                    Animator.applyDefaultLineup();
                    break two;
                }
                Animator.applyLineup(itemIds[statValues[30]]);
            }
            break one;
        }
        saveGame();
    }

    /**
     * Same setup as setupLayoutA, but it reads from byteValues (slots at offsets 4..21) and also
     * calls setupTurn.
     */
    private static void setupLayoutB() {
        boolean blocked;
        config[194] = 4;
        config[230] = 0;
        config[200] = byteValues[0];
        dirty = true;
        byteValues[24] = 1;
        loadIntArray(flagsTable, 256, pageCountA, false);
        loadIntArray(adjust, 18, colCount, false);
        // colorTable2 is loaded only when hasExtra is 1, as in setupLayoutA.
        if (hasExtra == 1) loadIntArray(colorTable2, 18, extraCount, false);
        for (int k = 0; k < 18; k++) {
            layoutTable[0][k] = byteValues[k + 4];
        }
        // swap each flagged starter with the first fitting substitute
        for (int k = 0; k < 18; k++) {
            if (k < 11 && (flagsTable[layoutTable[0][k]] & 0x1f8) > 0) {
                counterTable[144] = 0;
                loadCharacterData(false);
                int i = Helpers.roleOf(counterTable[k + 11]);
                counterTable[144] = 1;
                loadCharacterData(false);
                int j = 11;
                int l = 0;
                while (true) {
                    blocked = false;
                    for (int i1 = 0; i1 < 11; i1++) {
                        if (layoutTable[0][i1] == j || (flagsTable[layoutTable[0][j]] & 0x1f8) > 0
                                || !canAct(i, Helpers.roleOf(counterTable[146 + (j - 11)]), l)) {
                            blocked = true;
                            j++;
                            break;
                        }
                    }
                    if (j == 18 && l != 2) {
                        j = 11;
                        l++;
                    }
                    if (j >= 18) break;
                    if (!blocked || j >= 18) {
                        int l1 = layoutTable[0][k];
                        layoutTable[0][k] = layoutTable[0][j];
                        layoutTable[0][j] = l1;
                        // Swapped slots are written back into byteValues as bytes.
                        byteValues[k + 4] = (byte) layoutTable[0][k];
                        byteValues[j + 4] = (byte) layoutTable[0][j];
                        break;
                    }
                }
            }
        }

        applyLayoutFlags(true);
        config[202] = byteValues[1];
        config[203] = byteValues[2];
        config[5] = byteValues[26];
        config[6] = byteValues[27];
        config[7] = byteValues[28];
        // The saved lineup is applied and the turn set up before saveGame, so the save reflects
        // both.
        Animator.applySavedLineup();
        setupTurn();
        saveGame();
    }

    /**
     * Runs the setup that statValues[7] selects, then fills team ids, labels and flag sprites.
     */
    private static void setupLayout() {
        // On the statValues[7] == 3 path, loadSavedLineup is called before setupLayoutB.
        if (statValues[7] == 3) {
            Animator.loadSavedLineup();
            setupLayoutB();
        } else {
            setupLayoutA();
        }

        // Team ids come from config[233] and config[234] and land in counterTable[1] and [3]. The
        // copy into config[200] replaces the value the setup routines wrote.
        counterTable[0] = 0;
        counterTable[1] = config[233];
        counterTable[2] = 0;
        counterTable[3] = config[234];
        setLabel(0, 20, statValues[1] + 1);
        setLabel(0, 16, statValues[1] + 1);
        config[200] = counterTable[1];
        config[230] = counterTable[0];
        config[201] = counterTable[3];
        config[232] = counterTable[2];
        // (i << 1) + 1 gives 1 then 3. Side 0 takes its label and flag sprite from counterTable[1]
        // and config[200]; side 1 from counterTable[3] and config[201].
        for (int i = 0; i < 2; i++) {
            labels[1 - i][i + 14] = getLabelFor(counterTable[(i << 1) + 1]).copy();
            loadFlagSprite(i, config[i + 200]);
        }

        // The old activeButton text is copied into labels[1][0] before activeButton is replaced.
        // In the other order, both would get the new text.
        labels[1][0] = activeButton.copy();
        labels[0][1] = getLabelFor(statValues[29]).copy();
        // Converts the 12 bytes that packIndexBytes fills in inputBuffer.
        labels[0][0] = bytesToText(inputBuffer, 0, 12).copy();
        activeButton = labels[0][0].copy();
        labels[0][15] = getLabelFor(counterTable[3]).copy();

        if (statValues[7] == 3) {
            int j = 0;
            // Maps byteValues[29] to a text variant: 2 gives 3, 4 gives 2, 8 gives 1, and any
            // other value gives 0. For example, 4 selects variant 2 of text 63.
            if (byteValues[29] > 8) {
                j = 0;
            } else {
                switch (byteValues[29]) {
                    case 2: // '\002'
                        j = 3;
                        break;

                    case 4: // '\004'
                        j = 2;
                        break;

                    case 8: // '\b'
                        j = 1;
                        break;
                }
            }
            setLabel(0, 19, byteValues[25] + 1);
            labels[0][16] = getText(labels[0][16], 63, j);
            labels[0][17] = getText(labels[0][17], 250, 0);
        } else {
            // Other modes fill label 16 through showMatchInfo and use text 159 instead of 250 for
            // label 17.
            Animator.showMatchInfo(statValues[7], statValues[30], statValues[31], 16);
            labels[0][17] = getText(labels[0][17], 159, 0);
        }
    }

    // flags are stored 26 per sprite sheet
    private static void loadFlagSprite(int i, int j) {
        // Example: j = 30 gives sheet k = 1, file "/flags02.spr", and frame 4 stored in
        // counterTable[5 + i].
        int k = j / 26;
        StringBuffer s;
        String s1 = ((s = new StringBuffer()).append("/flags0").toString() +
                     (new StringBuffer()).append("").append(k + 1).toString()) + ".spr";
        counterTable[i + 5] = j - k * 26;
        // The sheet is loaded only when it differs from the one cached for this side. The old
        // reference is dropped first.
        if (pageCounts[i] != k) {
            pageCounts[i] = k;
            sprites[i + 2] = null;
            sprites[i + 2] = Sprite.load(s1);
        }
    }

    /**
     * Resets the ball, timers and every player's state, then re-enables only the players the given
     * row uses before repositioning them.
     */
    private static void resetGame(int unit) {
        // Read before activeRow is overwritten below, because -1 means the sequence ended and this
        // becomes a full reset.
        boolean fullReset = activeRow == -1;
        Game.actors[0].target = null;
        Game.actors[0].reset();
        Game.phaseTimer = 0;
        Game.passTimer = 0;
        Game.shotTimer = 0;
        PitchScene.forceBanner();
        PitchScene.cameraMode = 0;
        // Field 52 is set to 2 for all 36 players, and the switch below sets it back to 0 only for
        // the players the row uses.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 18; j++) {
                Board.players[i][j][52] = 2;
                Board.players[i][j][28] = 0;
            }

        }

        clearFlags();
        if (InputHandler.isActive()) InputHandler.release(Board.ball, 0);
        Board.stopBall(Board.ball);
        Board.ball[6] = 0;
        switch (unit) {
            case 0: // '\0'
            case 4: // '\004'
                for (int k = 0; k < 18; k++) {
                    Board.setAnimation(Board.players[0][k], 0, 0, 0);
                    Board.players[0][k][52] = 0;
                }

                break;

            case 1: // '\001'
                Board.players[0][2][52] = 0;
                Board.players[0][3][52] = 0;
                Board.players[1][9][52] = 0;
                break;

            case 2: // '\002'
                Board.players[0][9][52] = 0;
                break;

            case 3: // '\003'
                for (int l = 0; l < 11; l++) {
                    Board.setAnimation(Board.players[0][l + 1], 0, 0, 0);
                    Board.players[0][l + 1][52] = 0;
                }

                break;

            case 5: // '\005'
                for (int i1 = 0; i1 < 11; i1++) {
                    Board.players[0][i1][52] = 0;
                    Board.setAnimation(Board.players[0][i1], 0, 0, 0);
                }

                Board.players[1][0][52] = 0;
                Board.setAnimation(Board.players[1][0], 0, 0, 0);
                break;

            case 6: // '\006'
                for (int j1 = 0; j1 < 18; j1++) {
                    Board.setAnimation(Board.players[0][j1], 0, 0, 0);
                    Board.players[0][j1][52] = 0;
                }

                Board.players[1][0][52] = 0;
                break;
        }
        activeRow = unit;
        // When the reset comes from enterNextStage (hoverY 5), the current stage is kept;
        // otherwise the row starts over at stage 0.
        if (hoverY != 5) scrollSpeedB = 0;
        hoverY = 0;
        // Config.fps * 20 frames, for example 600 at 30 fps.
        hoverX = Config.fps * 20;
        Game.startAction(2, -1, -1, -1);
        resetOverlay();
        PitchScene.setFade(true);
        if (fullReset) {
            Config.setScreen(6);
            handleState(17);
        }
    }

    /**
     * Puts the first 11 home players back at the positions in their fields 25 and 26, then sets up
     * the scenario for activeRow and its flag base.
     */
    private static void resetOverlay() {
        Game.actors[0].target = null;
        Game.actors[0].reset();
        Board.highlight = null;
        for (int i = 0; i < 11; i++) {
            int ai[] = Board.players[0][i];
            Board.placeAt(ai, ai[25],
ai[26]);
            ai[28] = 0;
        }

        Board.stopBall(Board.ball);
        Board.ball[6] = 0;
        Board.ball[2] = 0;
        // Flag bases 0, 2, 4, 7, 9 and 11 combined with gridSizes {2,2,3,2,2,2} give each row its
        // own block of activeFlags: row 2 uses 4..6, and row 5 uses 11..12. Row 6 leaves
        // hoverIndex2 unchanged.
        switch (activeRow) {
            case 0: // '\0'
                Helpers.resetBall();
                Board.setFacing(Board.players[0][7], 0);
                hoverIndex2 = 0;
                break;

            case 1: // '\001'
                Board.placeAt(Board.players[0][3], 14359, 8003);
                Board.placeAt(Board.players[0][2], 14359, 16007);
                Board.setAnimation(Board.players[0][2], 0, 0, 13);
                Board.placeAt(Board.players[1][9], 12311, 21127);
                Board.setFacing(Board.players[1][9], 1);
                Board.setAnimation(Board.players[1][9], 0, 0, 9);
                hoverIndex2 = 2;
                hoverY = 0;
                PitchScene.forceBanner();
                break;

            case 2: // '\002'
                Game.startAction(2, -1, -1, -1);
                Board.placeAt(Board.players[0][9], 12311, 27126);
                Board.ball[11] = 0;
                Board.players[0][9][22] = 0;
                Board.setAnimation(Board.players[0][9], 0, 0, 13);
                Board.setFacing(Board.players[0][9], 0);
                Board.players[0][9][22] = 0;
                Board.placeAt(Board.players[1][0], 12311, 31247);
                Board.players[0][9][32] = -1;
                Board.players[0][9][33] = -1;
                hoverIndex2 = 4;
                break;

            case 3: // '\003'
                Helpers.resetPlayers();
                Helpers.resetBall();
                Game.startAction(2, -1, -1, -1);
                Board.placeAt(Board.players[0][2], 12311, 7193);
                Board.ball[11] = 0;
                Board.setAnimation(Board.players[0][2], 0, 0, 13);
                Board.setFacing(Board.players[0][2], 0);
                Board.players[0][2][22] = 0;
                hoverIndex2 = 7;
                break;

            case 4: // '\004'
                Board.placeAt(Board.players[0][7], 6155, 24012);
                Board.setAnimation(Board.players[0][7], 0, 0, 13);
                Board.setFacing(Board.players[0][7], 0);
                hoverIndex2 = 9;
                break;

            case 5: // '\005'
                hoverIndex2 = 11;
                Board.placeAt(Board.players[1][0], 12311, 32015);
                Board.setAnimation(Board.players[1][0], 0, 0, 0);
                Game.phaseTimer = 0;
                Board.cameraFocus[1] = 5;
                Game.selectedPlayer = Board.players[0][5];
                Game.selectedIndex = 0;
                Game.attacker = Board.players[0][5];
                Game.defender = Board.players[1][5];
                // The placement depends on the stage. The ball and the target are always given the
                // same coordinates.
                switch (scrollSpeedB) {
                    case 0: // '\0'
                        Board.placeAt(Board.players[0][5], 12311, 6723);
                        Board.ball[0] = 12311;
                        Game.targetX = 12311;
                        Board.ball[1] = 8003;
                        Game.targetY = 8003;
                        break;

                    case 1: // '\001'
                        Board.placeAt(Board.players[0][5], 12311, 22732);
                        Board.ball[0] = 12311;
                        Game.targetX = 12311;
                        Board.ball[1] = 24012;
                        Game.targetY = 24012;
                        // Stage 1 sets field 52 to 2 for players 7 and 8.
                        for (int k1 = 2; k1 < 4; k1++) {
                            Board.players[0][k1 + 5][52] = 2;
                        }

                        break;

                    default:
                        break;
                }
                Game.startAction(9, 25, -1, -1);
                break;

            case 6: // '\006'
                Board.placeAt(Board.players[0][9], 14359, 16007);
                Board.setFacing(Board.players[0][9], 0);
                break;
        }
    }

    /**
     * Asks for the current row to be reset. On the next tick, tickStage waits for fadeState 1,
     * then calls resetGame(activeRow) with the stage kept.
     */
    public static void enterNextStage() {
        hoverX = 0;
        hoverY = 5;
        PitchScene.bannerState = 3;
        PitchScene.setFade(false);
    }

    /**
     * Zeroes the countdown and moves a banner in state 2 on to state 3.
     */
    public static void cancelWait() {
        hoverX = 0;
        if (PitchScene.bannerState == 2) PitchScene.bannerState = 3;
    }

    /**
     * Sets activeFlags from a game event. Level 9 is handled alone. Levels 0..8 also go through
     * the action switch below. Other levels do nothing.
     */
    public static void updateStageFlags(int level, int action, Actor actor) {
        one:
        {
            switch (level) {
                case 9: // '\t'
                    switch (action) {
                        case 3:
                            if (!actor.hasBall) break;
                            // Which flag is set depends on Board.lastTouch. A goal also sets flag
                            // 10 and gives 4 seconds of frames before the timeout.
                            if (Board.lastTouch == 0 || Board.lastTouch == 3) {
                                if (actor.controller.state() == 2) {
                                    activeFlags[12] = true;
                                    activeFlags[4] = true;
                                }
                            } else if (Board.lastTouch == 2) {
                                activeFlags[5] = true;
                            } else if (Board.lastTouch == 1) {
                                activeFlags[6] = true;
                            }
                            if (Board.ballInGoal()) {
                                activeFlags[10] = true;
                                hoverX = 4 * Config.fps;
                            }
                            break;
                    }
                    break one;

                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                    // && binds tighter than ||, so a human controller in mode 0 is one blocking
                    // case. Any of the four cases leaves flag 0 unset.
                    if (action != 2 || actor.target == null || actor.busy ||
                        actor.controller.isHuman() &&
                        actor.controller.mode == 0) break;
                    activeFlags[0] = true;
                    break;

                case 8: // '\b'
                    break;

                default:
                    break one;
            }
            switch (action) {
                case 3:
                    // Three cases for action 3: kicked on target, headed on target, and kicked off
                    // target.
                    if (!actor.kicked || !actor.onTarget) {
                        if (!actor.headed || !actor.onTarget) {
                            if (actor.kicked && !actor.onTarget) {
                                if (Game.phase == 2) {
                                    activeFlags[7] = true;
                                }
                                if (Game.actionType == 9 && Game.actionStep == 28 && Game.isControlled(Game.currentPlayer()))
                                    activeFlags[11] = true;
                            }
                            break;
                        }
                        // In row 4, a header sets flag 9 when the controller state is 2 or 3;
                        // otherwise the row is reset.
                        if (activeRow == 4) {
                            if (actor.controller.state() != 2 && actor.controller.state() != 3) {
                                enterNextStage();
                            } else {
                                activeFlags[9] = true;
                            }
                        }
                        break;
                    }
                    // A kick on target counts only in controller mode 2. Flag 8 is then always
                    // set.
                    if (actor.controller.mode != 2) break;
                    if (Game.actionType == 9) {
                        if (actor.controller.state() == 2) {
                            activeFlags[11] = true;
                        } else {
                            enterNextStage();
                        }
                    }
                    activeFlags[8] = true;
                    break;
            }
        }
    }

    /**
     * Resets the current row in every row except 6.
     */
    public static void retryIfNotDone() {
        if (activeRow != 6) enterNextStage();
    }

    /**
     * Resets only in phase 2 of row 1, and only while the stage's flag is still unset.
     */
    public static void retryIfIdle() {
        if (Game.phase == 2 && activeRow == 1 && !isFlagSet())
            enterNextStage();
    }

    /**
     * Example: row 2 (base 4) at stage 1 reads activeFlags[5].
     */
    public static boolean isFlagSet() {
        return activeFlags[hoverIndex2 + scrollSpeedB];
    }

    /**
     * Runs once per frame. It returns the current flag index when a stage starts or succeeds, and
     * -1 otherwise. Row 6 returns -1 without counting down.
     */
    public static int tickStage() {
        if (activeRow == 6) return -1;
        hoverX--;
        // Excluding phases 0, 2 and 5 makes a success fire once, then hold for 3 seconds of frames
        // in phase 2.
        if (isFlagSet() && hoverY != 2 && hoverY != 5 && hoverY != 0 && PitchScene.bannerState == 5) {
            hoverY = 2;
            hoverX = 3 * Config.fps;
            return hoverIndex2 + scrollSpeedB;
        }
        // When the banner reaches state 5, the waiting stage starts running.
        if (hoverY == 0 && PitchScene.bannerState == 5) {
            PitchScene.resetAnimState();
            hoverY = 1;
            return hoverIndex2 + scrollSpeedB;
        }
        if (hoverX <= 0) {
            if (hoverY == 2 && PitchScene.bannerState == 5) {
                clearFlags();
                // The row ends when the stage index reaches gridSizes[activeRow]. Example: row 2
                // has 3 stages, so succeeding at stage 2 makes it 3, clears activeRow and switches
                // to screen 7. Rows 0 and 3 start their next stage without a fade.
                if (++scrollSpeedB >= gridSizes[activeRow]) {
                    activeRow = -1;
                    Config.setScreen(7);
                } else if (activeRow == 3 || activeRow == 0) {
                    hoverY = 0;
                    hoverX = Config.fps * 20;
                } else {
                    cancelWait();
                    hoverY = 4;
                    PitchScene.setFade(false);
                }
            } else if (hoverY == 4 || hoverY == 5 || PitchScene.bannerState != 5) {
                if (hoverY == 4) {
                    if (PitchScene.fadeState == 1) {
                        resetOverlay();
                        PitchScene.setFade(true);
                    }
                    if (PitchScene.fadeState == 2) {
                        hoverY = 0;
                        hoverX = Config.fps * 20;
                    }
                } else if (hoverY == 5) {
                    if (PitchScene.fadeState == 1) {
                        resetGame(activeRow);
                        PitchScene.setFade(true);
                    }
                    if (PitchScene.fadeState == 2) {
                        hoverY = 0;
                        hoverX = Config.fps * 20;
                    }
                }
            } else if (activeRow == 5) {
                hoverY = 4;
                PitchScene.setFade(false);
            } else {
                hoverY = 0;
                hoverX = Config.fps * 20;
            }
        }
        return -1;
    }

    private static void clearFlags() {
        for (int i = 0; i < 13; i++) {
            activeFlags[i] = false;
        }
    }

    // averages six skill values over players 1..10 of the given team record
    private static int[] computeStats(int i) {
        // k is the high nibble of record byte 27 and is passed to the role tests. Player records
        // start 30 bytes in.
        int j = teamOffset(i);
        int k = dataBlob[j + 27] >> 4 & 0xf;
        j += 30;
        int as[] = new int[12];
        int ai[] = new int[6];
        int ai1[] = new int[6];
        for (int i1 = 1; i1 < 11; i1++) {
            int k1 = j;
            // skip the variable-length records of the preceding players
            for (int j1 = 0; j1 < i1; j1++) {
                // Each record takes its low-nibble length (0 means 16) plus 7 bytes.
                int len = dataBlob[k1] & 0xf;
                if (len == 0) len = 16;
                k1 += len + 1 + 6;
            }
            int l1 = dataBlob[k1] & 0xf;
            if (l1 == 0) l1 = 16;
            // ten 3-bit skill values
            int j2 = readInt(k1 + (l1 + 1));
            for (int k2 = 0, l2 = 0; k2 < 10; k2++) {
                as[k2] = j2 >> l2 & 7;
                // Integer division maps a 3-bit value v to v + 3, so the scores run from 30 to
                // 100. Example: v = 5 gives (35 + 4) / 7 = 5, then 8, then 80. The clamp does not
                // change values in this range.
                as[k2] = (as[k2] * 7 + 4) / 7 + 3;
                as[k2] *= 10;
                as[k2] = MathUtil.max(as[k2], 10);
                as[k2] = MathUtil.min(as[k2], 100);
                if (k2 == 5) {
                    // Value 5 is scaled by 2.1 and value 6 by 0.4. For example, 80 becomes 168 and
                    // 32.
                    as[k2] = as[k2] * 210 / 100;
                } else if (k2 == 6) {
                    as[k2] = as[k2] * 40 / 100;
                }
                l2 += 3;
            }

            // Averages 1 and 3 include only keepers and forwards, so each needs at least one such
            // player among 1..10. A zero count makes the division below throw ArithmeticException.
            if (Helpers.isForward(k, i1)) {
                ai[3] += as[8];
                ai1[3]++;
            } else if (Helpers.isKeeper(k, i1)) {
                ai[1] += as[1];
                ai1[1]++;
            }
            ai[4] += as[7];
            ai1[4]++;
            ai[0] += as[5];
            ai1[0]++;
            ai[2] += as[9];
            ai1[2]++;
            ai[5] += as[2];
            ai1[5]++;
        }

        for (int l = 0; l < 6; l++) {
            ai[l] /= ai1[l];
        }
        // Average 0 comes from the scaled value 5 and is halved; an average of 168 returns as 84.
        ai[0] >>= 1;
        return ai;
    }

    private static void initTextTable() {
        // Replaces all 39 row-0 labels with new empty buffers before filling 24..38 with fixed
        // texts. Slot 29 gets "#" instead.
        for (int i = 0; i < 39; ++i) {
            labels[0][i] = null;
            labels[0][i] = new TextBuffer(
"");
        }

        writeText(labels[0][24], 296, 0);
        writeText(labels[0][25], 297, 0);
        writeText(labels[0][26], 308, 0);
        writeText(labels[0][27], 308, 0);
        writeText(labels[0][28], 309, 0);
        labels[0][29] = newTextBuffer("#");
        writeText(labels[0][30], 299, 0);
        writeText(labels[0][31], 300, 0);
        writeText(labels[0][32], 301, 0);
        writeText(labels[0][33], 302, 0);
        writeText(labels[0][34], 303, 0);
        writeText(labels[0][35], 304, 0);
        writeText(labels[0][36], 305, 0);
        writeText(labels[0][37], 306, 0);
        writeText(labels[0][38], 307, 0);
    }

    /**
     * Flips this side's mirror flag, rebuilds the palette from both team ids, then recolors both
     * shirt sprites from spriteData.
     */
    private static void toggleShirt(int i) {
        if (mirrorFlags[i] != 0) mirrorFlags[i] = 0;
        else mirrorFlags[i] = 4;
        buildPalette(counterTable[1], counterTable[3], true, true, false);
        sprites[0] = null;
        sprites[0] = Sprite.loadRecolored("/mshirt.png", spriteData[0], 0, 17, 1, false);
        sprites[1] = null;
        sprites[1] = Sprite.loadRecolored("/mshirt.png", spriteData[1], 0, 17, 1, false);
    }

    public static void randomizeOffsets() {
        for (int i = 0; i < 18; i++) {
            // Each value is random() % 6 with a random sign.
            int j = MathUtil.random() % 6;
            if ((MathUtil.random() & 1) == 0) j = -j;
            // While confirming, the difference in the two teams' stat 6 is added and the sum
            // clamped to -5..5. Example: 3 + 4 = 7 becomes 5.
            if (confirming) {
                j += Board.teamStats[Game.firstTeam()][6] -
                     Board.teamStats[Game.secondTeam()][6];
                j = MathUtil.min(j, 5);
                j = MathUtil.max(j, -5);
            }
            colorTable2[i] = j;
        }
    }

    /**
     * Returns a rating for player i and, as a side effect, writes the matching colour constant
     * into counterTable[157].
     */
    private static int pickColor(int i, int j) {
        int k = 0;
        // Mode 0 (counterTable[144]) tests the role with Helpers using j. Mode 1 reads a role code
        // from counterTable[146 + i].
        if (counterTable[144] == 0)
        {
            if (Helpers.isKeeper(j, i))
            {
                // Example: counterTable[35] = 60 and [46] = 80 give 70 for i = 2.
                k = (counterTable[33 + i] + counterTable[44 + i]) / 2;
                counterTable[157] = 15478582;
            } else if (Helpers.isForward(j, i))
            {
                k = (counterTable[33 + i] + counterTable[66 + i]) / 2;
                counterTable[157] = 1094478;
            } else if (Helpers.isDefender(j, i))
            {
                k = (counterTable[33 + i] + counterTable[55 + i]) / 2;
                counterTable[157] = 2663930;
            } else {
                k = counterTable[55 + i];
                counterTable[157] = 12355349;
            }
        } else {
            // The codes map onto the same four cases as mode 0: 0 uses column 55 alone; 1..5
            // average with column 66; 6..10 and 14 with column 55; 11..13 and 15..17 with column
            // 44. Any other code returns 0 and leaves counterTable[157] unchanged.
            switch (counterTable[146 + i]) {
                case 0:
                    k = counterTable[55 + i];
                    counterTable[157] = 12355349;
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    k = (counterTable[33 + i] + counterTable[66 + i]) / 2;
                    counterTable[157] = 1094478;
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                    k = (counterTable[33 + i] + counterTable[55 + i]) / 2;
                    counterTable[157] = 2663930;
                    break;

                case 11:
                case 12:
                case 13:
                case 15:
                case 16:
                case 17:
                    k = (counterTable[33 + i] + counterTable[44 + i]) / 2;
                    counterTable[157] = 15478582;
                    break;
            }
        }
        return k;
    }

}
