/*
 * Holds the static state shared by the menus, team selection, layout drawing and save handling,
 * and turns menu choices into match setup, pause screens and state changes. handleMenuAction is
 * the dispatcher: menu 1 starts a match, exits or leaves the match, menu 2 reopens front-end
 * screens, and menu 3 handles pause options and then picks which menu to show. prepareElement runs
 * once per layout element while a screen draws. It draws custom pieces such as the stats hexagons,
 * tactic markers and the player figure, repositions element rects, and moves a slide offset that
 * carries over between calls. loadSave and writeSave read and write a header first, and its entry
 * 7 picks either a 46-byte compact body or a 9x137 slot table. applyTeamSelection and changeTeam
 * rebuild labels, kit colors, shirt sprites and per-side stats from the indices in teamSelect.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

class Assets {
    /**
     * Per-side stat arrays, index 0 for the first side and 1 for the second, filled by
     * teamStatsFor and read by chart element 45.
     */
    private static int[][] teamStats;
    private static int[] pairBuffer = new int[2];
    /**
     * Six values used instead of teamStats by the chart on screen 0 once selectStage reaches
     * firstCustomStage.
     */
    private static int[] customStats = new int[6];
    /**
     * Counts calls for element 47. Once it passes visibleLimit, itemVisible turns false, and
     * kind-1 elements on screen 20 are then hidden.
     */
    private static int visibleTicks;
    private static boolean itemVisible = true;
    /**
     * Nine save slots of 137 ints each, used when saveHeader[7] is not 3.
     */
    public static int[][] saveSlots;
    public static int current;
    public static int displayMode;
    /**
     * 33-int save header. A nonzero entry 0 marks an existing save, and entry 7 equal to 3 selects
     * the compact byte format.
     */
    public static int[] saveHeader;
    public static int gameMode;
    public static int stage;
    public static int index;
    public static boolean busy = false;
    private static Resource primaryResource;
    /**
     * The chart background draws frame highlightFrame + 1, so the default of -1 draws frame 0 a
     * second time.
     */
    public static int highlightFrame = -1;
    public static int pendingSelection = -1;
    public static int startOption = 0;
    public static int redrawTicks;
    private static StringBuffer textBuilder;
    private static int scrollPos;
    private static int scrollMax;
    private static int[][] rects = new int[8][4];
    public static int[] cursorPair = new int[2];
    public static GraphicsContext graphics;
    public static SpriteSheet[] sprites;
    public static int[] menuValues = new int[18];
    private static short[] shortTable;
    public static int[] settings;
    /**
     * Entries 0 and 1 are the first side's group and team, entries 2 and 3 the second side's, and
     * entries 100 and 101 hold the resolved team ids. Entries from 33 upward feed the custom chart
     * values.
     */
    public static int[] teamSelect;
    /**
     * Each entry holds a count with the high bit 0x80 set. Entries 0 and 2 hold the group count, 1
     * and 3 the teams per group.
     */
    private static byte[] paletteFlags;
    private static int selectStage;
    private static boolean slideEnabled;
    public static int screenId;
    private static Resource secondaryResource;
    public static boolean inMatch;
    public static int queuedState = -1;
    /**
     * Scratch buffer reused by setLabelNumber, so each call overwrites its contents.
     */
    public static TextBuffer numberText = new TextBuffer(500, 0);
    public static TextBuffer[][] labels;
    public static int[] optionsData;
    private static int timer;
    static byte[] groupSizes;
    static int updateCount;
    public static int[] chartColors;
    private static byte[][] shirtPalettes;
    private static byte[] selectPalette;
    private static int[][] markerOffsets;
    public static boolean returnToMatch;
    public static int matchType;
    public static int entryMode;
    public static int chosenSetting;
    public static int auxValue;
    public static int roundSetting;
    public static int optionsCount;
    public static int extrasCount;
    public static boolean menuDirty = false;
    protected static int layoutTop;
    public static int layoutLeft;
    protected static int layoutBottom;
    /**
     * Indexed by settings[3], so that setting must be 0 to 2. The chosen value is passed to
     * Match.applyLevel.
     */
    private static byte[] levelSteps = {2, 3, 5};
    public static int[] extrasData;
    private static int tick;
    /**
     * Slide target of 0 or 10, set by elements 35 and 36. slideOffset moves up toward it by one
     * per prepareElement call.
     */
    private static int slideTarget;
    private static int visibleLimit;
    /**
     * Team ids stored flat as group * teamsPerGroup + team.
     */
    private static int[] teamIds;
    private static TextBuffer[] groupNames;
    private static int groupCount = 0;
    private static int teamsPerGroup = 0;
    private static int firstCustomStage = 2;
    private static int slideOffset;
    private static int[] palette = {15654246, 7820353, 2236962, 12679976};
    /**
     * Compact save body of 46 bytes. Bytes 29 and 25 supply the home and away choices for match
     * type 3.
     */
    static byte[] compactSave = new byte[46];
    public static int homeChoice;
    public static int awayChoice;

    /**
     * Forwards Match's pending action and its parameter to dispatchAction, with 0 as the third
     * argument.
     */
    private static void runPending() {
        dispatchAction(Match.pendingAction, Match.pendingParam, 0);
    }

    /**
     * Routes a menu choice. Options 0 and 2 of menu 1 leave the inner switch and fall through to
     * the lineup code after it. The other menu 1 options leave the whole switch through the
     * labelled breaks.
     */
    private static void handleMenuAction(int menu, int option) {
        outer: switch (menu) {
            case 1:
                {
                    switch (option) {
                        case 0:
                            {
                                int step = 0;
                                Pitch.elapsed = 0;
                                // The round setting is copied from settings[10] before the match
                                // state is reset and the match is prepared.
                                roundSetting = settings[10];
                                resetMatchState();
                                returnToMatch = false;
                                // Match option 3 is forced when settings[194] is 4 or gameMode is
                                // 1. Otherwise the option comes from settings[9].
                                if (settings[194] != 4 && gameMode != 1) {
                                    Match.matchOption = settings[9];
                                } else {
                                    Match.matchOption = 3;
                                }
                                // For match type 3 the team choices come from the compact save, so
                                // compactSave must already hold loaded data.
                                if (matchType == 3) {
                                    homeChoice = compactSave[29];
                                    awayChoice = compactSave[25];
                                }
                                prepareMatch();
                                Match.init();
                                // pick which side starts
                                switch (matchType) {
                                    case 1:
                                    case 3:
                                    case 4:
                                        // random() & 1 yields 0 or 1, giving either side the
                                        // kickoff.
                                        Pitch.kickoffSide = MathUtil.random() & 1;
                                        break;
                                    case 2:
                                        // A value of 2 in settings[195] means pick at random. A
                                        // value of 0 or 1 names the side directly.
                                        if (settings[195] == 2) {
                                            Pitch.kickoffSide = MathUtil.random() & 1;
                                            break;
                                        }
                                        Pitch.kickoffSide = settings[195];
                                        break;
                                    default:
                                        break;
                                }
                                if (Pitch.kickoffSide == 0) {
                                    Match.startCounter = 245;
                                } else {
                                    Match.startCounter = 245;
                                }
                                // setupKits and configureKits receive the same four kit settings
                                // but in different orders. setOption(12) is set between the two
                                // calls.
                                setupKits(settings[230], settings[200], settings[232], settings[201]);
                                Match.setOption(12, true);
                                configureKits(settings[200], settings[230], settings[201], settings[232], 2, 0);
                                // For example, settings[3] = 1 gives levelSteps[1] = 3.
                                Match.applyLevel(levelSteps[settings[3]]);
                                break;
                            }
                        case 1:
                            // Settings are saved only when they have been loaded, and then the
                            // MIDlet exits.
                            if (settings != null) {
                                saveSettings(1);
                            }
                            SDKMIDlet.exit();
                            break outer;
                        case 2:
                            break;
                        case 3:
                            // Leaves the match for screen 3, sub-screen 1, clears any unsaved menu
                            // change and moves to state 1.
                            inMatch = false;
                            returnToMatch = false;
                            MenuScreens.subScreen = 1;
                            MenuScreens.setScreen(3);
                            menuDirty = false;
                            changeState(1);
                            break outer;
                        case 4:
                            // While paused from a match, option 4 acts as option 2 by recursion
                            // and returns, so the lineup code runs once, inside the recursive
                            // call.
                            if (returnToMatch) {
                                handleMenuAction(menu, 2);
                                return;
                            }
                            changeState(1);
                            break outer;
                        case 5:
                            if (settings != null) {
                                saveSettings(1);
                            }
                            break outer;
                        default:
                            break outer;
                    }
                    int limit = 100;
                    // Reached only by options 0 and 2. It records chosenSetting, opens screen 5
                    // and sets lineup bytes to settings 5 to 7 plus one, so a setting of 0 becomes
                    // 1.
                    chosenSetting = settings[1];
                    MenuScreens.setScreen(5);
                    Teams.lineup[0] = (byte) (settings[5] + 1);
                    Teams.lineup[1] = (byte) (settings[6] + 1);
                    Teams.lineup[2] = (byte) (settings[7] + 1);
                    break;
                }
            case 2:
                // Sub-screen -1 shows the screen's top level. prepare gets true only for option 0,
                // and the option is kept in startOption.
                MenuScreens.subScreen = -1;
                MenuScreens.prepare(option == 0);
                startOption = option;
                resetMenus();
                MenuScreens.setScreen(2);
                break;
            case 3:
                // Option 0 resets the view and the menu scroll. Option 1 rereads options and
                // extras from storage at offsets 256 and 18, discarding menu edits. Options 2 and
                // 3 pause into sub-screen 0 or 4. Option 4 resets every cursor and shows entry 13,
                // 33.
                switch (option) {
                    case 0:
                        Match.resetView();
                        clearMenu();
                        MenuScreens.scrollOffset = 0;
                        MenuScreens.pageIndex = 0;
                        MenuScreens.selection = 0;
                        break;
                    case 1:
                        {
                            returnToMatch = false;
                            readIntsAt(optionsData, 256, optionsCount, false);
                            readIntsAt(extrasData, 18, extrasCount, false);
                            MenuScreens.subScreen = -1;
                            MenuScreens.setScreen(3);
                            menuDirty = false;
                            break;
                        }
                    case 2:
                        openPauseMenu(0);
                        break;
                    case 3:
                        openPauseMenu(4);
                        break;
                    case 4:
                        clearMenu();
                        MenuScreens.scrollOffset = 0;
                        MenuScreens.pageIndex = 0;
                        MenuScreens.selection = 0;
                        MenuScreens.columnIndex = 0;
                        MenuScreens.rowIndex = 0;
                        Match.showEntry(13, 33, Match.sectionId, Match.entryId);
                        break;
                    default:
                        break;
                }
                // Runs after every option. In special mode, menu 644 opens and the held direction
                // flags are cleared so no stale key state carries into it.
                if (Pitch.specialMode) {
                    showMenu(644, 9);
                    Pitch.upHeld = false;
                    Pitch.downHeld = false;
                    Pitch.leftHeld = false;
                    Pitch.rightHeld = false;
                    break;
                }
                if (Match.sectionId == 1 && (Match.entryId == 11 || Match.entryId == 1)) {
                    showMenu(9, 9);
                    break;
                }
                // Section 6, entry 18 is the only case given 8 as the second argument. Every other
                // case uses 9.
                if (Match.sectionId == 6 && Match.entryId == 18) {
                    showMenu(9, 8);
                    break;
                }
                showMenu(9, 9);
                break;
            default:
                break;
        }
    }

    /**
     * Pauses first, then sets returnToMatch so a later menu 1, option 4 resumes the match instead
     * of changing state.
     */
    public static void openPauseMenu(int subScreen) {
        pauseMatch();
        MenuScreens.subScreen = subScreen;
        returnToMatch = true;
        MenuScreens.setScreen(3);
    }

    /**
     * Called per element before it is drawn and returns whether to draw it. rect[0..3] are the
     * element's x, y, width and height and may be rewritten. rect[4..7] are the area's x, y, width
     * and height used for placement.
     */
    private static boolean prepareElement(int kind, int[] rect, int elementId) {
        int x = rect[0];
        int y = rect[1];
        int width = rect[2];
        int height = rect[3];
        boolean visible = true;
        if (kind == 1 && screenId == 20 && !itemVisible) {
            visible = false;
        }
        switch (kind) {
            case 1:
                // Elements 35 and 36 start or stop the slide. Element 35 has effect only when
                // slideEnabled is set.
                if (elementId == 35) {
                    if (slideEnabled) {
                        slideTarget = 10;
                    }
                } else if (elementId == 36) {
                    slideTarget = 0;
                } else if (elementId == 40) {
                    Hud.draw(graphics);
                } else if (elementId == 41) {
                    graphics.setClip(x, y, width, height);
                    sprites[25].draw(graphics, x, y, 0, 0, 20, 0);
                    int count = 0;
                    int bottom = y + height;
                    int right = x + width;
                    // Draws tactic markers 1 to 10, each at an offset from the right and bottom
                    // edges. The marker whose style value equals the selected style uses frame
                    // markerOffsets[m][2] * 2 + 1, and the others use the even frame.
                    for (int marker = 1; marker < 11; marker++) {
                        int frameOffset = 0;
                        if (Tactics.selectedStyle[teamSelect[3]] == Tactics.styleValues[Tactics.styleSet[teamSelect[3]]][marker]) {
                            frameOffset = 1;
                        }
                        sprites[26].draw(graphics, right - markerOffsets[marker][0], bottom - markerOffsets[marker][1], markerOffsets[marker][2] * 2 + frameOffset, 0, 3, 0);
                    }
                } else if (elementId == 47) {
                    // The counter is not reset here, so element 47 stays hidden after visibleLimit
                    // calls. For example, a limit of 30 shows it for 30 calls.
                    visibleTicks++;
                    itemVisible = true;
                    if (visibleTicks > visibleLimit) {
                        itemVisible = false;
                        visible = false;
                    }
                } else if (elementId == 48) {
                    itemVisible = true;
                } else if (elementId == 44 || elementId == 45) {
                    // six-axis stats chart: 44 draws the settings, 45 the team stats
                    int[] points = new int[12];
                    // The center sits one pixel up and to the left of the midpoint. For example, x
                    // 10 and width 60 give centerX 39.
                    int centerX = x + (width >> 1) - 1;
                    int centerY = y + (height >> 1) - 1;
                    // Each line pass produces two opposite endpoints, one with sign +1 and one
                    // with sign -1. axisOrder files the k-th endpoint into its corner slot so the
                    // six slots run around the hexagon.
                    int[] axisOrder = {3, 0, 4, 1, 5, 2};
                    int start = 0;
                    graphics.setClip(0, 0, 180, 320);
                    sprites[20].draw(graphics, x, y, 0, 0, 20, 0);
                    sprites[20].draw(graphics, x, y, highlightFrame + 1, 0, 20, 0);
                    if (elementId == 44) {
                        graphics.setColor(16763955);
                        int axis = 0;
                        for (int line = 0; line < 3; line++) {
                            for (int end = 0; end < 2; end++) {
                                int pointIndex = axisOrder[axis];
                                // Settings are clamped to 55 to 100 and scaled to a radius of 0 to
                                // 20. For example, 100 gives 20, 77 gives 22 * 20 / 45 = 9, and 40
                                // gives 0.
                                int radius = (MathUtil.max(MathUtil.min(settings[33 + pointIndex], 100), 55) - 55) * 20 / 45;
                                int sign = end == 0 ? 1 : -1;
                                // The shift by 16 keeps the integer part of radius times the 16.16
                                // fixed-point cosine or sine.
                                points[pointIndex * 2 + 0] = centerX + sign * (radius * MathUtil.cos(line * 42) >> 16);
                                points[pointIndex * 2 + 1] = centerY + sign * (radius * MathUtil.sin(line * 42) >> 16);
                                axis++;
                            }
                        }
                        // Joins corners in slot order, and corner 5 closes back to corner 0.
                        for (int corner = 0; corner < 6; corner++) {
                            int fromX = points[corner * 2];
                            int fromY = points[corner * 2 + 1];
                            int toX;
                            int toY;
                            if (corner == 5) {
                                toX = points[0];
                                toY = points[1];
                            } else {
                                toX = points[(corner + 1) * 2];
                                toY = points[(corner + 1) * 2 + 1];
                            }
                            graphics.drawLine(fromX, fromY, toX, toY);
                        }
                    } else {
                        int chartCount;
                        // Screens 16 and 37 overlay two charts, one per side. Other screens draw
                        // only the first side's chart.
                        if (screenId != 16 && screenId != 37) {
                            chartCount = 1;
                        } else {
                            chartCount = 2;
                        }
                        int[] stats = teamStats[0];
                        // On screen 0 from the custom stages on, the values come from teamSelect
                        // at offsets 33, 44, 55 and 66 plus (selectStage - 2), and all charts use
                        // them.
                        if (screenId == 0 && selectStage >= firstCustomStage) {
                            customStats[0] = teamSelect[33 + (selectStage - 2)];
                            customStats[1] = teamSelect[44 + (selectStage - 2)];
                            customStats[2] = teamSelect[55 + (selectStage - 2)];
                            customStats[3] = teamSelect[66 + (selectStage - 2)];
                            customStats[4] = teamSelect[55 + (selectStage - 2)];
                            customStats[5] = teamSelect[55 + (selectStage - 2)];
                            stats = customStats;
                        }
                        for (int chart = 0; chart < chartCount; chart++) {
                            if (screenId != 0 || selectStage < firstCustomStage) {
                                stats = teamStats[chart];
                            }
                            // chartColors holds 0xRRGGBB pairs. If blue exceeds red and green
                            // exceeds blue, the second color is used. For example, 0x20A040 meets
                            // both tests, because 0x40 > 0x20 and 0xA0 > 0x40.
                            if ((chartColors[chart * 2] & 0xff) > chartColors[chart * 2] >> 16
                                    && (chartColors[chart * 2] >> 8 & 0xff) > (chartColors[chart * 2] & 0xff)) {
                                graphics.setColor(chartColors[chart * 2 + 1]);
                            } else {
                                graphics.setColor(chartColors[chart * 2]);
                            }
                            int axis = 0;
                            for (int line = 0; line < 3; line++) {
                                for (int end = 0; end < 2; end++) {
                                    int pointIndex = axisOrder[axis];
                                    // Stats from 0 to 90 map to a radius of 0 to 20. For example,
                                    // 45 gives 10.
                                    int radius = (stats[axis] - 0) * 20 / 90;
                                    int sign = end == 0 ? 1 : -1;
                                    points[pointIndex * 2 + 0] = centerX + sign * (radius * MathUtil.cos(line * 42) >> 16);
                                    points[pointIndex * 2 + 1] = centerY + sign * (radius * MathUtil.sin(line * 42) >> 16);
                                    axis++;
                                }
                            }
                            for (int corner = 0; corner < 6; corner++) {
                                int fromX = points[corner * 2];
                                int fromY = points[corner * 2 + 1];
                                int toX;
                                int toY;
                                if (corner == 5) {
                                    toX = points[0];
                                    toY = points[1];
                                } else {
                                    toX = points[(corner + 1) * 2];
                                    toY = points[(corner + 1) * 2 + 1];
                                }
                                int fromShiftX = MathUtil.cos(corner * 42) >> 16;
                                int fromShiftY = MathUtil.sin(corner * 42) >> 16;
                                int toShiftX;
                                int toShiftY;
                                if (corner == 5) {
                                    toShiftX = MathUtil.cos(0) >> 16;
                                    toShiftY = MathUtil.sin(0) >> 16;
                                } else {
                                    toShiftX = MathUtil.cos(corner * 42) >> 16;
                                    toShiftY = MathUtil.sin(corner * 42) >> 16;
                                }
                                graphics.drawLine(fromX, fromY, toX, toY);
                                // Each edge is drawn again, offset by the integer part of the
                                // cosine and sine, to thicken it.
                                graphics.drawLine(fromX + fromShiftX, fromY + fromShiftY, toX + toShiftX, toY + toShiftY);
                            }
                        }
                    }
                    Object marker = null;
                }
                // Element 1 goes to the area's left edge, centred vertically. For example, an area
                // y of 100, area height of 40 and height of 10 give y 115.
                if (elementId == 1) {
                    rect[0] = (short) rect[4];
                    rect[1] = (short) (rect[5] + rect[7] / 2 - rect[3] / 2);
                }
                if (elementId >= 2 && elementId <= 11) {
                    // place a player marker on its formation line
                    int row = 0;
                    int rowSize = 0;
                    int lineCount = Tactics.formationLines[teamSelect[1]][0];
                    int line = 0;
                    elementId--;
                    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                        if (elementId <= Tactics.formationLines[teamSelect[1]][lineIndex + 1]) {
                            row = elementId;
                            rowSize = Tactics.formationLines[teamSelect[1]][lineIndex + 1];
                            break;
                        }
                        elementId -= Tactics.formationLines[teamSelect[1]][lineIndex + 1];
                        line++;
                    }
                    rect[0] = (short) (rect[4] + 32015 * (line + 1) / (lineCount + 1) * rect[6] / 32015);
                    // y works the same way with row / (rowSize + 1). For example, row 2 of 4 in
                    // height 100 gives 9848 * 100 / 24622 = 39.
                    rect[1] = (short) (rect[5] + 24622 * row / (rowSize + 1) * rect[7] / 24622);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16711680);
                    graphics.drawRect(rect[0], rect[1], 1, 1);
                    // After drawing the red dot, the element is raised so it sits vertically
                    // centred on the dot.
                    rect[1] -= rect[3] / 2 - 1;
                }
                if (elementId == 30) {
                    // Elements 30 to 32 sit at fixed fractions of the free space: top quarter,
                    // bottom quarter and right quarter. Values 3 and 4 of teamSelect[1] nudge
                    // them, and value 1 shifts all three left by an eighth.
                    rect[0] = (short) (rect[4] + (rect[6] - rect[2]) / 2);
                    rect[1] = (short) (rect[5] + (rect[7] - rect[3]) / 4);
                    if (teamSelect[1] == 4) {
                        rect[1] -= (short) ((rect[7] - rect[3]) / 6);
                    }
                    if (teamSelect[1] == 3) {
                        rect[1] -= (short) ((rect[7] - rect[3]) / 8);
                    }
                } else if (elementId == 31) {
                    rect[0] = (short) (rect[4] + (rect[6] - rect[2]) / 2);
                    rect[1] = (short) (rect[5] + (rect[7] - rect[3]) * 3 / 4);
                    if (teamSelect[1] == 4) {
                        rect[1] += (short) ((rect[7] - rect[3]) / 4);
                    }
                    if (teamSelect[1] == 3) {
                        rect[1] += (short) ((rect[7] - rect[3]) / 8);
                    }
                } else if (elementId == 32) {
                    rect[0] = (short) (rect[4] + (rect[6] - rect[2]) * 3 / 4);
                    rect[1] = (short) (rect[5] + (rect[7] - rect[3]) / 2);
                    if (teamSelect[1] == 3) {
                        rect[0] -= (short) ((rect[6] - rect[2]) / 8);
                    }
                }
                if (teamSelect[1] == 1 && elementId >= 30 && elementId <= 32) {
                    rect[0] -= (short) ((rect[6] - rect[2]) / 8);
                }
                break;
            case 3:
                // Kind 3 handles the same slide toggles. Element 10 draws the active side's
                // current player figure, centred across the rect's width.
                if (elementId == 35) {
                    if (slideEnabled) {
                        slideTarget = 10;
                    }
                    break;
                }
                if (elementId == 36) {
                    slideTarget = 0;
                    break;
                }
                if (elementId == 10) {
                    // Entry 53 holds look bits. Bits 5 and 6 move up to bits 9 and 10, the active
                    // side goes into bit 8, and bits 0 to 4 keep their positions.
                    int[] player = Teams.teamData[Match.activeSide()][Teams.currentPlayer];
                    // pack the player's look bits together with the side
                    int look = (player[53] >> 5 & 3) << 9 | Match.activeSide() << 8 | 0 | 0 | (player[53] >> 3 & 3) << 3
                            | (player[53] >> 1 & 3) << 1 | player[53] & 1;
                    Pitch.drawFigure(graphics, x - Pitch.figureOffsetX + width / 2, y, 131, look, false);
                }
                break;
            default:
                break;
        }
        // Every element shifts by the current offset while the target is positive. Each step
        // toward the target sets redrawTicks to 3 so the animation keeps redrawing. The offset is
        // not reduced here when the target returns to 0.
        if (slideTarget > 0) {
            rect[0] += slideOffset;
        }
        if (slideOffset < slideTarget) {
            slideOffset++;
            redrawTicks = 3;
        }
        return visible;
    }

    /**
     * Starts session mode 1 with settings[194] set to 2. An existing save leads to state 12.
     * Otherwise slots and header are zeroed, a new save is initialised, and the state becomes 15
     * or 30 by entryMode, matching defaultMenu.
     */
    private static void loadOrCreateSave() {
        Match.sessionMode = 1;
        settings[194] = 2;
        if (loadSave() && saveHeader[0] != 0) {
            changeState(12);
        } else {
            for (int slot = 0; slot < 9; slot++) {
                for (int entry = 0; entry < 137; entry++) {
                    saveSlots[slot][entry] = 0;
                }
            }
            for (int entry = 0; entry < 33; entry++) {
                saveHeader[entry] = 0;
            }
            initSave(true, false);
            if (entryMode == 1) {
                changeState(15);
            } else {
                changeState(30);
            }
        }
    }

    /**
     * True when currentStatus reports 0.
     */
    private static boolean isIdle() {
        return currentStatus() == 0;
    }

    /**
     * The header must be read first, because its entry 7 decides whether the body is the compact
     * bytes or the slot table. Success requires the body read to return 0.
     */
    private static boolean loadSave() {
        readInts(saveHeader, 33, false);
        int result;
        if (saveHeader[7] == 3) {
            result = readBytes(compactSave, 46);
        } else {
            result = readTable(saveSlots, 9, 137);
        }
        return result == 0;
    }

    /**
     * Display mode 3 doubles the row spacing from 17 to 34.
     */
    static int rowSpacing() {
        if (displayMode == 3) {
            return 34;
        }
        return 17;
    }

    private static int defaultMenu() {
        if (entryMode == 1) {
            return 15;
        }
        return 30;
    }

    /**
     * Writes in the same order and format that loadSave reads, so a save reads back through the
     * same branch.
     */
    public static void writeSave() {
        writeInts(saveHeader, 33, false);
        if (saveHeader[7] == 3) {
            writeBytes(compactSave, 46);
        } else {
            writeTable(saveSlots, 9, 137);
        }
    }

    /**
     * Writes the decimal text of value into the shared numberText, then stores it in
     * labels[row][column] through replaceText.
     */
    public static void setLabelNumber(int row, int column, int value) {
        numberText.setLength(0);
        numberText.append(value);
        labels[row][column] = replaceText(labels[row][column], numberText);
    }

    /**
     * Refreshes group and team labels, palette counts, resolved ids, kit and team colors and
     * per-side stats, then reloads shirt sprites so the new palettes take effect. Second-side
     * labels, colors and sprites are refreshed only when twoTeams is set.
     */
    private static void applyTeamSelection(boolean twoTeams) {
        int firstGroup = teamSelect[0];
        int firstTeam = teamSelect[1];
        int labelRow = 0;
        int labelColumn = 0;
        // For example, 5 groups store 0x85, which as a byte is -123.
        paletteFlags[0] = paletteFlags[2] = (byte) (groupCount | 0x80);
        for (int group = 0; group < groupCount; group++) {
            labels[1][group] = replaceText(labels[1][group], groupNames[group]);
        }
        labels[0][0] = replaceText(labels[0][0], teamName(teamIds[teamSelect[0] * teamsPerGroup + firstTeam]));
        paletteFlags[1] = (byte) (teamsPerGroup | 0x80);
        if (twoTeams) {
            int secondGroup = teamSelect[2];
            int secondTeam = teamSelect[3];
            labels[0][1] = replaceText(labels[0][1], teamName(teamIds[teamSelect[2] * teamsPerGroup + secondTeam]));
            paletteFlags[3] = (byte) (teamsPerGroup | 0x80);
        }
        // For example, group 2, team 3 with 8 teams per group resolves to teamIds[19].
        teamSelect[100] = teamIds[teamSelect[0] * teamsPerGroup + teamSelect[1]];
        teamSelect[101] = teamIds[teamSelect[2] * teamsPerGroup + teamSelect[3]];
        // Kit colors load twice with the same arguments, differing only in the last flag, false
        // and then true.
        loadKitColors(0, teamSelect[100], 0, teamSelect[101], twoTeams, true, false);
        loadKitColors(0, teamSelect[100], 0, teamSelect[101], twoTeams, true, true);
        loadTeamColors(0, teamIds[teamSelect[0] * teamsPerGroup + teamSelect[1]]);
        if (twoTeams) {
            loadTeamColors(1, teamIds[teamSelect[2] * teamsPerGroup + teamSelect[3]]);
        }
        for (int side = 0; side < 2; side++) {
            teamStats[side] = null;
            teamStats[side] = teamStatsFor(teamSelect[side * 2], teamSelect[side * 2 + 1]);
        }
        // Each sheet reference is cleared before its replacement loads, so the old sheet is no
        // longer held during the load.
        sprites[0] = null;
        sprites[11] = null;
        sprites[0] = SpriteSheet.load("/mshirt.png", shirtPalettes[0], 0, 17, 1, false);
        sprites[11] = SpriteSheet.load("/teamselshirt.png", selectPalette, 0, 13, 1, false);
        if (twoTeams) {
            sprites[1] = null;
            sprites[1] = SpriteSheet.load("/mshirt.png", shirtPalettes[1], 0, 17, 1, false);
        }
    }

    /**
     * selectStage counts two stages per side. selectStage / 2 is the side, and slot is that side's
     * team index. An even stage restarts the team at 0.
     */
    private static void changeTeam(int key, int sideCount) {
        int slot = selectStage / 2 * 2 + 1;
        byte teamsInGroup = groupSizes[groupIndex(0)];
        if ((selectStage & 1) == 0) {
            teamSelect[slot] = 0;
        }
        labels[0][selectStage / 2] = replaceText(labels[0][selectStage / 2], teamName(teamIds[teamSelect[slot - 1] * teamsPerGroup + teamSelect[slot]]));
        // wrap the team index within its group
        if (teamSelect[slot] < 0) {
            teamSelect[slot] = teamsInGroup - 1;
        }
        if (teamSelect[slot] >= teamsInGroup) {
            teamSelect[slot] = 0;
        }
        teamSelect[100] = teamIds[teamSelect[0] * teamsPerGroup + teamSelect[1]];
        teamSelect[101] = teamIds[teamSelect[2] * teamsPerGroup + teamSelect[3]];
        loadKitColors(0, teamSelect[100], 0, teamSelect[101], sideCount == 2, true, false);
        loadKitColors(0, teamSelect[100], 0, teamSelect[101], sideCount == 2, true, true);
        sprites[0] = null;
        sprites[0] = SpriteSheet.load("/mshirt.png", shirtPalettes[0], 0, 17, 1, false);
        sprites[11] = null;
        sprites[11] = SpriteSheet.load("/teamselshirt.png", selectPalette, 0, 13, 1, false);
        loadTeamColors(0, teamIds[teamSelect[0] * teamsPerGroup + teamSelect[1]]);
        if (sideCount == 2) {
            loadTeamColors(1, teamIds[teamSelect[2] * teamsPerGroup + teamSelect[3]]);
        }
        if (sideCount == 2) {
            sprites[1] = null;
            sprites[1] = SpriteSheet.load("/mshirt.png", shirtPalettes[1], 0, 17, 1, false);
        }
        // Stats are rebuilt only for sideCount sides, passing group 0 and the resolved id from
        // teamSelect[100 + side].
        for (int side = 0; side < sideCount; side++) {
            teamStats[side] = null;
            teamStats[side] = teamStatsFor(0, teamSelect[100 + side]);
        }
    }
}
