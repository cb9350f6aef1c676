/*
 * Loads and releases the resources of each game screen and of the team roster. init builds the
 * shared text buffers, tables and textures, after loadHeader has chosen the language from the
 * saved settings; destroy drops them again. A screen is opened by calling loadStep with steps 0 to
 * 6 in order: choose the screen id, swap the image chunks, read the /menuNN.bin packet and its
 * sprites, load the team and save data for screen 1, open the first menu, and make the off-screen
 * image. unloadScreen stores the screen's state and frees what loadStep made. buildRangeLabels
 * sorts the roster names into alphabetical ranges for paging, and all of this state is static and
 * shared.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

class Assets {
    /**
     * One palette per side, indexed 0 and 1; case 37 rebuilds both from the kit choices held in
     * colorPalette.
     *
     * Per-side stat arrays, index 0 for the first side and 1 for the second, filled by
     * computeTeamRatings and read by chart element 45.
     */
    private static int[][] teamSlots;
    /**
     * Two scroll positions, one per side; both are reset to zero whenever team selection opens
     * without resuming a previous selection.
     *
     * Per-side value that is either 0 or 4: initStartingSlots picks the starting pair and
     * toggleSlotState flips one entry.
     */
    private static int[] sidePair = new int[2];
    /**
     * Six values used instead of teamSlots by the chart on screen 0 once touchX reaches
     * gridColumns.
     */
    private static int[] slotValues = new int[6];
    // saved copy of the ad table (record 20)
    /**
     * Flat table of 10 name rows, 20 bytes each, so row r starts at offset r * 20; case 42 shifts
     * rows inside it.
     */
    // Rank records: a 16-byte name followed by a 4-byte big-endian score, 20 bytes each.
    private static byte[] recordData;
    /**
     * Row a new score takes in the high-score table, or -1 when findRank placed it nowhere;
     * nothing is shifted or marked for -1.
     */
    public static int readOffset;
    /**
     * Counts the rows of element 47 drawn this frame. Once it passes shakeAmount, firstRun turns
     * false, and kind-1 elements on screen 20 are then hidden.
     */
    public static int readLimit;
    private static boolean firstRun = true;
    // default ad table loaded from /ad36.bin
    private static byte[] adTableBytes;
    /**
     * Nine rows of 137 values, either restored by loadSave in loadSaveTables or left all
     * zero.
     *
     * Nine save slots of 137 ints each, used when settings[7] is not 3.
     *
     * Rows are indexed by currentChannel and settings[30], and each row's entry 10 is read as a
     * per-row value. Event 67 zeroes the first 137 entries of nine rows.
     */
    public static int[][] channelTable;
    /**
     * Index of the channelTable row being shown. Event 72 steps it through 0 to settings[32] - 1,
     * wrapping in both directions.
     */
    public static int currentChannel;
    /**
     * Set to 0, 1, 2 or 3 by events 61, 71, 63 and 62, and to -1 by events 2 and 65. Mode 3 sends
     * several confirmations to state 34 or 39 instead of 32.
     */
    public static int channelCount;
    /**
     * 33 values filled together with channelTable in loadSaveTables.
     *
     * 33-int save header. A nonzero entry 0 marks an existing save, and entry 7 equal to 3 selects
     * the compact byte format.
     *
     * Shared stat registers. Entry 7 selects the result path in events 64 and 104, entry 32 is the
     * number of channelTable rows in use, and entry 30 is the current row. Entries 9 to 26 are reset to
     * 0..17 by a confirm on event 28.
     */
    public static int[] settings;
    public static int selectedEntry;
    public static int playedCount;
    public static int lastEntry;
    public static int entryStep;
    public static int entryIndex;
    public static boolean entryChanged = false;
    /**
     * A 180 x 320 off-screen image, made in step 6 of loadStep only for screens 1 and 2 and
     * dropped for the same screens in unloadScreen.
     */
    private static RasterImage screenImage;
    private static Canvas2 screenGraphics;
    public static RasterImage[] heroes;
    private static Canvas2[] canvases;
    public static GameHost gameState;
    /**
     * -1 means no team is pending; case 1 of action 2 copies this value into settings2[2] as it
     * is, so -1 can be stored there.
     *
     * Holds -1 until a group 1 command 9 response stores an id, so the first such response always
     * counts as a change.
     *
     * The chart background draws frame language + 1, so the default of -1 draws frame 0 a
     * second time.
     */
    public static int language = -1;
    public static int defaultLanguage = -1;
    public static int languageOffset = 0;
    /**
     * Set to 1 by runScript both before and after handleAction, so a value that callback writes
     * is replaced.
     *
     * Set to 1 by advanceTraining and handleClick whenever a stat or the selected button changes.
     */
    public static int refreshTicks;
    public static int screenId;
    public static int pendingScreen = -1;
    // name of the menu file or of the sprite being loaded
    private static StringBuffer debugLog;
    private static StringBuffer pathBuffer;
    // the data packet of the current menu screen
    private static byte[] menuData;
    /**
     * Little-endian 16-bit value read from bytes 12 and 13 of menuData in step 2 of loadStep.
     *
     * Read position used by nextByte, nextShort, nextInt and readString. render sets it to
     * menuBottom before reading a header.
     *
     * Script read position; runCommand and readVariables save it before each jump and restore it
     * afterwards.
     */
    private static int menuBase;
    /**
     * Separate read position used by readByte, readShort and readInt, so those reads never move
     * menuBase.
     *
     * Cursor into the layout stream; parseControls skips unused fields by adding to it directly,
     * so it must point at a node header when parseControls starts.
     */
    private static int menuReadPos;
    private static int menuEnd;
    private static int menuCursor;
    /**
     * Start in menuData of the font table. Entry n is 6 bytes at menuTop + n * 6, and its first
     * byte is an index into sprites.
     */
    private static int menuTop;
    /**
     * Offset of the screen header in menuData. A negative value makes render skip the header and
     * the command pass.
     *
     * menuBottom is the start of the running script's entry, or -1 when the script number is
     * outside the table.
     *
     * Start of the record that handleClick walks with menuReadPos; while it is negative, button
     * hit-testing is skipped.
     */
    private static int menuBottom;
    /**
     * Sized in step 5 of loadStep as the difference of the 16-bit values at bytes 8-9 and 6-7 of
     * menuData.
     *
     * Working copy of part of menuData, refilled by restoreData; it begins with a table of two-byte
     * little-endian offsets indexed by record number.
     */
    private static byte[] menuBody;
    /**
     * Stack of up to eight rectangles kept for hold records until a node's children have been drawn;
     * layoutCount is its depth.
     */
    private static int[][] layoutRects = new int[8][4];
    private static int layoutCount;
    /**
     * Two string indices that drawClipped loads into titleText for its left and right labels. When
     * both are zero, drawClipped draws nothing.
     */
    public static int[] cursorPos = new int[2];
    public static Canvas2 graphics;
    // the sprites of the current menu screen
    public static Sprite[] sprites;
    private static byte[] paletteBytes;
    public static SdkString currentLabel;
    private static int labelWidth;
    /**
     * Used as the unit index into ActorMotion.playerStates when event 18 builds the result figures.
     */
    public static int scrollOffset = 0;
    /**
     * Seven per-player values filled by computeScores from playerStates; entry 3 sums two state
     * entries and entry 5 is a percentage.
     *
     * Seven values copied from one unit's fields in event 18. Entries 0 to 3 are added into
     * settings2[46] to settings2[49] when event 104 accepts a result.
     */
    private static int[] scoreParts = new int[7];
    /**
     * Six totals built by computeScores, each a weighted sum plus the same shared bonus.
     *
     * Points per stat still waiting to be spent. distributePoints fills it and advanceTraining
     * drains it one point per call.
     *
     * Six scores built in event 18. When bankSize is positive, event 104 accepts a confirm only
     * after every entry is zero.
     */
    private static int[] glyphRegion = new int[6];
    /**
     * Progress of each stat toward its next level, from the points carried in settings2[39 + i]
     * on. A stat rises when this value reaches 10, and the value is pinned at 10 once the stat
     * reaches 100.
     */
    private static int[] extraPoints = new int[6];
    /**
     * Levels gained per stat. advanceTraining shows the count as "+n" in cacheRows[1].
     */
    private static int[] levelUps = new int[6];
    /**
     * Set by event 104 to whether all glyphRegion entries are zero, or to true outright when
     * bankSize is not positive.
     */
    private static boolean scoresShown = false;
    /**
     * Sized for the same 18 slots used by the per-slot loops in resetState; it is written back
     * with activeSlotId only when difficulty is not 3.
     *
     * One random offset per slot, written by randomizeJitter and swapped along with the players it
     * belongs to.
     *
     * Eighteen per-slot values swapped in step with slotTable and adjust when two slots are
     * exchanged.
     */
    public static int[] attrBuffer = new int[18];
    private static int columnCount = 0;
    /**
     * Filled by Log.wrapSubString in layoutItems. Element 0 is read as the total number of wrapped
     * lines.
     */
    private static short[] frameWidths;
    /**
     * Total wrapped line count from the last layoutItems call. rightSlot is the number of lines
     * that fit in the visible height, and credit is compared with both as a line offset.
     */
    public static int seatCount;
    public static int leftSlot;
    public static int rightSlot;
    /**
     * 256 entries, made in loadHeader before loadBank is called; entry 2 holds the saved
     * language.
     *
     * Indices 33-38 hold six stat values capped at 100, and indices 39-44 hold a carried-over
     * bonus for each of those stats.
     *
     * Indexed settings block. Entry 194 records the setup path (set to 0, 1 or 2 here and tested
     * for 4), entries 200 to 203 hold the chosen entry and two selections, and entries 33 to 38
     * are averaged into entry 68.
     */
    public static int[] settings2;
    /**
     * Main output array for the current screen; each opcode writes its own index layout (for
     * example 177 to 186 for high-score entry markers), so an index means different things on
     * different screens.
     *
     * Entries 0 and 1 are the first side's group and team, entries 2 and 3 the second side's, and
     * entries 100 and 101 hold the resolved team ids. Entries from 33 upward feed the custom chart
     * values.
     *
     * Per-screen registers. Entries 0 to 2 hold cursor positions or chosen options. On some
     * screens entries 2 and 3 hold the confirm and back action codes for event 87. Entry 4 is a
     * 0/1 flag set here, entry 9 holds a pending slot (0xff when there is none), and entry 144
     * shifts slot numbers by 11.
     */
    public static int[] colorPalette;
    /**
     * One limit byte per colorPalette counter: the low 7 bits give the counter's range and bit 7
     * chooses wrap-around over clamping.
     *
     * Each entry holds a count with the high bit 0x80 set. Entries 0 and 2 hold the group count, 1
     * and 3 the teams per group.
     */
    private static byte[] paletteIndex;
    /**
     * Index of the selected list item, kept between 0 and touchY - 1 by the keys 4 and 8
     * branches.
     */
    // Index of the selected button.
    private static int touchX;
    private static int touchY;
    private static boolean blockInputA;
    /**
     * Start of the command block that applyControls replays; a value of zero or less skips the
     * block entirely.
     */
    private static int dragX;
    /**
     * Holds cursorX as saved by events 113 and 118. Back (0x20) in events 28, 64 and 116
     * returns to this state through runScript.
     */
    private static int dragY;
    public static int cursorX;
    /** Script startMatch runs on resuming the match; -1 (none asked for) runs script 17. */
    public static int cursorY = -1;
    /**
     * Two records of five ints at bases 0 and 5: the current index, the value looked up for it,
     * the maximum index (or -1 if the record is absent), a word read from the entry, and the
     * offset of the record's 16-bit table.
     *
     * Ten scroll positions; index 7 is moved back by case 26 and case 27 to centre tables that
     * have fewer rows than the maximum.
     *
     * parseControls subtracts entries 1 and 6 from positions of nodes under flag 1, and uses entry
     * 8 as a vertical limit whenever entry 7 is positive.
     *
     * handleClick reads index 5 as the first button index to scan, and subtracts index 7 (clamped
     * at zero) from the button count.
     */
    private static int[] loopState = new int[10];
    /**
     * Slots 0 to 3 hold the rectangle runCommand just read (x, y, width, height), and slots 4 to 7 a
     * copy of it; nested calls overwrite the same array.
     *
     * Shared scratch rectangle: entries 0-3 hold the current node's x, y, width and height, and
     * container nodes copy theirs into 4-7.
     */
    public static int[] clipBounds = new int[8];
    public static boolean debugFlag = false;
    private static int loadedCount;
    /**
     * init sets a blank 180 x 20 image here, so buildOverlay draws nothing until releaseOverlay
     * has cleared the field.
     */
    private static RasterImage overlay;
    private static int overlayHeight;
    public static boolean isEnabled = false;
    /**
     * Each row holds a stream offset followed by x, y, width and height; parseControls fills at
     * most 32 rows.
     *
     * Each row is {branch offset, x, y, width, height}. handleClick hit-tests against columns 1-4
     * and copies column 0 into dragX.
     */
    private static int[][] buttonRects;
    /**
     * Holds x,y pairs, one pair per slot at index slot * 2. Both values become -1 while the
     * pointer is up.
     *
     * Six entries forming three pairs, where -1 marks an empty entry.
     */
    private static int[] cursorTrail;
    // Last pointer position; -1 once consumed.
    public static int barKey;
    private static int spriteX;
    public static int spriteIndex;
    public static boolean wasDown;
    public static boolean pauseFlag;
    // menu to open instead of the default one, -1 if none
    public static int pendingMenu;
    /**
     * Together with previousItem, records the last font entry and colors selected. The value -1 forces
     * the next draw to select the entry again.
     *
     * Image index last loaded by drawSlotEntry or drawScrollingText; -1 makes the first call load.
     */
    public static int selectedItem = -1;
    private static int previousItem = -1;
    /**
     * Shared scratch buffer with room for 500 characters; buildRangeLabels clears it before each
     * name and each label, so its contents never last past one use.
     *
     * Reusable scratch builder; every use starts with setLength(0) so text from an earlier opcode
     * never leaks into the next one.
     *
     * Scratch buffer reused by setLabelNumber, so each call overwrites its contents.
     *
     * Reused scratch text for updateLabels; it is cleared with setLength(0) before each use, so no
     * earlier content survives into a new label.
     */
    public static SdkString codeBuilder = new SdkString(500, 0);
    /**
     * Text slots grouped by row, then position; copyBuffer, createBuffer and getText return the slot to
     * store back, so each call's result is assigned to the same cell.
     *
     * cacheRows[0][0] is rebuilt from keyBytes, and cacheRows[0][1] is filled by drawText.
     */
    public static SdkString[][] cacheRows;
    /**
     * Scratch text for numbers below 1000; drawCommand overwrites its first characters and draws
     * only offs of them.
     */
    private static SdkString hintText;
    private static SdkString[] dialogLines = new SdkString[2];
    public static SdkString timeText;
    /**
     * Index 0 holds the left team's text and index 1 the right team's; both are refilled in
     * prepareSides and startRound.
     */
    public static SdkString[] cellPair = new SdkString[2];
    public static SdkString[] bufferPair = new SdkString[2];
    private static SdkString background;
    /**
     * Rating set on the player stats screen (action 3, opcode 18); case 35 applies it and case 44
     * uses it to pick a message band, so the stats screen must run before those.
     *
     * Total of unspent points. advanceTraining takes one away for each point it spends, and isTrainingIdle
     * treats zero or less as finished.
     *
     * Gates event 104: only when this is positive must every glyphRegion entry be zero before a
     * confirm is accepted.
     */
    private static int bankSize;
    /**
     * 256 entries, all set to zero in init.
     */
    // Bit-packed per-unit counters.
    public static int[] flags;
    private static int flashTimer;
    public static SdkString titleText = new SdkString();
    private static SdkString detailText = new SdkString();
    /**
     * Raw bytes of /tdata.bin, loaded in step 4 of loadStep for screen 1 only.
     *
     * Packed bytes read at readOffset positions. The bytes at offsets 27 and 28 past that
     * position each hold two 4-bit values.
     */
    static byte[] teamBytes;
    static int pairingCount;
    public static int[][] cellGrid;
    public static int[] colorPairs;
    private static byte[][] frameTable;
    private static byte[] sfixBytes;
    /**
     * Image data reloaded for the chosen picture in event 103.
     */
    private static int[][] barValues;
    /**
     * Slot swaps that cross the 11 boundary place and release units only while this is true.
     * Leaving a battle clears it.
     */
    public static boolean teamViewKept;
    /**
     * Starts at -1, which neither branch in processState matches, so settings2[1] keeps the
     * default set just before until an icon value of 0 or 1 is stored.
     */
    private static byte activeIcon = -1;
    /**
     * Filled with the three numbers of the version string by processState mode 1, for example 2, 1
     * and 7 from "2.1.7".
     *
     * Three version parts formatted as "a.b.c" by case 6.
     */
    private static int[] dateParts = {0, 0, 0};
    /**
     * Index of the flag sheet currently loaded into sprite slots 2 and 3; loadFlagSprite reloads a
     * sheet only when this value changes.
     */
    private static int[] touchPoint = new int[2];
    /**
     * Setup path 1, 2 or 3. It decides whether chosen options are stored in settings, config or
     * statBytes.
     */
    public static int turnCount;
    /**
     * Set to 1 or 2 by the mode-select events. Event 67 returns to state 15 when it is 1 and to
     * state 30 otherwise. A value of 2 makes event 64 rebuild cacheRows[0][0] from keyBytes.
     */
    public static int currentUnit;
    /**
     * Raw vibration option last read from colorPalette.
     */
    public static int screenIndex;
    /**
     * Group ranks (1 first) of the user's team and of its opponent, set by startRound for a
     * competition's league match; HudRenderer.updateMode reads their difference.
     */
    public static int rangeEnd;
    public static int rangeStart;
    public static int layoutMode;
    public static int anchorY;
    public static int highlightTimer;
    public static int defaultMode;
    public static int resumeScreen;
    public static int currentScreen;
    /**
     * Events 81 to 84 set scrollX together with scrollY, scrollTargetX and scrollTargetY. Of these
     * four, only scrollTargetY is read here, by event 86.
     */
    public static int scrollX;
    private static int scrollY;
    private static int scrollTargetX;
    private static int scrollTargetY;
    /**
     * These three counts are always set together as 8, 12 and 16 plus the mode number. subMode is
     * passed to encodeInts when a result is accepted.
     */
    public static int selectedLine;
    public static int subMode;
    public static int activeSlotId;
    /**
     * True while a selection awaits confirmation. The slot-option events then cancel rather than
     * store, and leaving a battle clears it.
     */
    public static boolean isDemo = false;
    /**
     * Current scenario, 0 to 6; resetStage treats -1 as a first run, and only endStage sets -1.
     *
     * Set to -1 when event 65 starts a new game. Events 11 to 17 use it to choose between
     * switching screen and going to state 7.
     */
    public static int credit;
    /**
     * Step within the current scenario; updateStep ends the scenario once it reaches
     * gridSteps[credit].
     */
    public static int creditTarget;
    /**
     * Countdown in updateStep calls, set from GameController.frameRate; each updateStep call
     * decrements it and acts on timeouts once it reaches zero or below.
     */
    public static int rowCount;
    /**
     * Phase of updateStep: 0 waits to start, 1 is the active attempt, 2 shows a success, 4 fades
     * to the next step and 5 fades to a retry after abortStage.
     */
    public static int columnTotal;
    /**
     * Base index into achievementFlags for the current scenario, set by setupStageState; the
     * current step's flag is at bonusTotal + creditTarget.
     */
    protected static int bonusTotal;
    /**
     * One flag per scenario step; the bases 0, 2, 4, 7, 9 and 11 set in setupStageState plus the
     * counts in gridSteps cover indices 0 to 12 exactly, e.g. scenario 2 uses 4, 5 and 6.
     */
    public static boolean[] achievementFlags = new boolean[13];
    /**
     * Number of steps for scenarios 0 to 5; scenario 6 never reads it because updateStep returns
     * early for it.
     */
    private static final int[] gridSteps = {2, 2, 3, 2, 2, 2};
    public static SdkString[][] labelBuffers;
    public static boolean dirtyLabels;
    /**
     * Indexed by settings2[3], so that setting must be 0 to 2. The chosen value is passed to
     * MatchController.applyLevel.
     */
    private static byte[] cycleSteps = {2, 3, 5};
    /**
     * resetState resets every entry to 200 << 7, which is 25600.
     *
     * Per-slot copy of field 79 of the human side's player states, filled by refreshTrackedSlots.
     *
     * Eighteen per-slot values swapped with slotTable and attrBuffer. Every entry is refilled
     * with 25600 after a result is accepted.
     */
    public static int[] countTable;
    private static int frameCost;
    /**
     * Slide target of 0 or 10, set by elements 35 and 36. slideOffset moves up toward it by one
     * per prepareElement call.
     */
    private static int slideTarget;
    private static boolean shakeActive = false;
    static byte[] undoArray = new byte[10];
    /**
     * Set together with touchY from entry 10 of the chosen row; idleTicks is derived from it.
     */
    private static int shakeAmount;
    private static int[] clipRegion;
    private static SdkString languageName = new SdkString();
    // sorted order of the name indexes
    /**
     * A flat table read as rows of rangeSize entries, indexed by row times rangeSize plus
     * column.
     *
     * Team ids stored flat as group * rangeSize + team.
     *
     * Flattened grid read at row * rangeSize + column, with the row taken from colorPalette[0]
     * and the column from colorPalette[1].
     */
    private static int[] lineData;
    // labels of the alphabetical ranges
    private static SdkString[] entries;
    private static int rangeCount = 0;
    private static int rangeSize = 0;
    // pairs of accented character and its plain replacement
    private static final char[] accentTable = {
            'À', 'A', 'Á', 'A', 'Â', 'A', 'Ã', 'A', 'Ä', 'A', 'Ç', 'C',
            'È', 'E', 'É', 'E', 'Ê', 'E', 'Ë', 'E',
            'Ì', 'I', 'Í', 'I', 'Î', 'I', 'Ï', 'I',
            'Ñ', 'N',
            'Ò', 'O', 'Ó', 'O', 'Ô', 'O', 'Õ', 'O', 'Ö', 'O',
            'Ù', 'U', 'Ú', 'U', 'Û', 'U', 'Ü', 'U',
            'à', 'a', 'á', 'a', 'â', 'a', 'ã', 'a', 'ä', 'a', 'å', 'a', 'ç', 'c',
            'è', 'e', 'é', 'e', 'ê', 'e', 'ë', 'e',
            'ì', 'i', 'í', 'i', 'î', 'i', 'ï', 'i',
            'ò', 'o', 'ó', 'o', 'ô', 'o', 'õ', 'o', 'ö', 'o',
            'ù', 'u', 'ú', 'u', 'û', 'u', 'ü', 'u', 'ý', 'y', 'ÿ', 'y',
            'ñ', 'n'
    };
    /**
     * Number of accent pairs, so stripAccent checks every even slot of accentTable and returns the
     * slot after it.
     */
    private static int charPairCount = accentTable.length / 2;
    private static int loopCount = 0;
    static int keyOffset;
    private static int idleTicks;
    private static int hoverIndex = -1;
    /**
     * Row markers used by navigateMenu. gridColumns is the first row of the lower pages. With
     * hoverIndex at -1, the page flip only runs when the incoming row is already -1.
     *
     * Case 0 uses this only in game mode 5, where the menu selection starts one past it; with the
     * initial value 2, that start is 3.
     *
     * In menu mode, rows before gridColumns act as plain buttons, while taps at or after it
     * refresh the menu states. When colorPalette[144] is 1, the button count is capped at gridGap + 1,
     * which is 9.
     */
    private static int gridColumns = 2;
    private static int gridRows = 12;
    private static int gridGap = 8;
    private static int slideOffset;
    private static boolean swapPending = false;
    /**
     * debugX and debugY accumulate pointer movement since the press; they are zeroed on a new press
     * or when an axis crosses lineHeight.
     */
    private static int debugX = 0;
    private static int debugY = 0;
    private static int leftScore = 0;
    private static int rightScore = 0;
    private static int lineHeight = 18;
    /**
     * Index into the 28-character key string, or -1 when no key is held.
     */
    private static int pendingKey = -1;
    private static int cellWidth;
    private static int cellHeight;
    /**
     * Name-entry buffer of 17 bytes; at most 16 are read back as a C string, and case 30 clears
     * bytes 0 to 11.
     *
     * Has 17 bytes, but only the first 12 are checked for content and packed into data; the
     * remaining bytes can only be filled from titleText.
     *
     * Seventeen bytes edited in place by the MultiTapInput editor; their contents become
     * cacheRows[0][0].
     */
    private static byte[] keyBytes = new byte[17];
    /**
     * Editor cursor, read back from MultiTapInput when editing ends.
     */
    private static int nameLength = 0;
    public static int animFrame;
    private static int animFps;
    private static int[] homeColors = {16766881, 9002575, 12884600, 10859450};
    public static int[] awayColors = {15654246, 7820353, 2236962, 12679976};
    private static Sprite[] extraSprites;
    private static int frameCount;
    private static int bobOffset = 0;
    private static int barHeight = 10;
    private static int barGap = 8;
    private static int barMargin = 4;
    /**
     * Appended verbatim by encodeWithTrailer, so every record it writes ends with these 128 bytes.
     *
     * One row per entrant (16), eight byte columns; case 27 reads column 3 + statBytes[25].
     */
    static byte[][] nameTable = new byte[16][8];
    /**
     * Competition bytes; statBytes[29] is the entrant count that the pairing code halves, and
     * statBytes[25] offsets the nameTable column and the round label number.
     *
     * Compact save body of 46 bytes. Bytes 29 and 25 supply the home and away choices for match
     * type 3.
     *
     * statBytes[0] is compared against team ids when settings2[194] is 4, and statBytes[1] and statBytes[2]
     * are then copied into settings2[202] and settings2[203].
     *
     * Entry 0 becomes settings2[200], and entries 1 and 2 take the chosen options on path 3. Entry 29
     * equal to 1 sends a finished quest to state 22.
     */
    static byte[] statBytes = new byte[46];
    public static int currentWeekday;
    public static int currentWeek;
    static SdkString[] pageLabels;
    /**
     * Filled from column 1 of nameTable's sixteen rows just before a quest starts.
     */
    static int[] pageOrder = new int[16];
    /**
     * Two entries per pairing, holding the first and second entrant index; cleared to 0 before
     * each new round is filled.
     */
    private static int[] screenTable = new int[16];
    /**
     * Row 0 holds 18 player ids; the first 11 are starters and 11-17 the bench.
     *
     * Per team (0 human, 1 cpu), a map from displayed slot to player index; after initSlotOrder
     * the methods here only swap entries, so it stays a permutation of 0..17.
     *
     * Two rows of eighteen slot-order entries, one row per side. Both are reset to identity by a
     * confirm on event 28 and swapped by slot pairs.
     */
    public static int[][] slotTable;
    // per side: pairs of (order slot, bench slot), one pair per substitution
    public static int[][] benchOrder;
    /**
     * Indexed by side, 0 or 1, using MatchController.humanSide().
     *
     * Indexed by side; gives the column passed to setBenchSlot and setOrderSlot.
     */
    // substitutions made, per team
    public static int[] subsMade;
    /**
     * Compared with subsMade by hasPendingSubs; resetSubCounters is the only method here that
     * writes it.
     */
    public static int[] prevSubsMade;
    public static int totalPages;
    private static SdkString[] leftNames;
    private static SdkString[] rightNames;
    private static int[][] matchGrid;
    private static boolean[] rowFlags;
    // Stipple textures for tiled backgrounds
    private static RasterImage stippleTexture;
    private static RasterImage stippleOverlay;
    private static int[] levelStats;
    public static int activeSlot;
    /**
     * Set by event 118 together with paused. Once either flag is true, that event ignores further
     * keys.
     */
    private static boolean loaded;
    public static boolean paused;

    // sorts the names alphabetically and builds the labels of the ranges ("AB - CD")
    private static void buildRangeLabels(boolean featuredOnly) {
        // Indexed by entry id rather than by position, so it needs room for all 104 ids even when
        // only 32 featured names are used.
        SdkString[] names = new SdkString[104];
        int total;
        // Featured mode gives 4 ranges of 8 names, the full roster 8 ranges of 13; either way
        // rangeCount times rangeSize equals total, so every sorted name falls in exactly one
        // range.
        if (featuredOnly) {
            total = 32;
            rangeCount = 4;
            rangeSize = 8;
        } else {
            total = 104;
            rangeCount = 8;
            rangeSize = 13;
        }
        // lineData starts as the list of ids in their given order, and the sort below reorders
        // only this list while names stays keyed by id; lineData and entries must already exist,
        // which step 4 of loadStep for screen 1 ensures.
        for (int i = 0; i < total; i++) {
            if (featuredOnly) {
                names[TournamentBoard.defaultLayout[i]] = copyBuffer(names[TournamentBoard.defaultLayout[i]], getDescription(TournamentBoard.defaultLayout[i]));
                lineData[i] = TournamentBoard.defaultLayout[i];
            } else {
                names[i] = copyBuffer(names[i], getDescription(i));
                lineData[i] = i;
            }
        }
        for (int i = 0; i < total; i++) {
            boolean changed = false;
            codeBuilder.setLength(0);
            int index;
            if (featuredOnly) {
                index = TournamentBoard.defaultLayout[i];
            } else {
                index = i;
            }
            codeBuilder.append(names[index]);
            int length = codeBuilder.length();
            for (int pos = 0; pos < length; pos++) {
                char ch = codeBuilder.charAt(pos);
                // A character with no pair in accentTable comes back unchanged, but still marks
                // the name as changed, which only costs an extra copy.
                if (ch > '\u0080') {
                    changed = true;
                    char plain = stripAccent(ch);
                    codeBuilder.setCharAt(pos, plain);
                }
            }
            // names[index] is rewritten only when a character was replaced, so names without
            // accents keep the buffer that getDescription gave them.
            if (changed) {
                names[index] = copyBuffer(names[index], codeBuilder);
            }
        }
        boolean sorted;
        // Bubble sort over lineData: each pass swaps neighbours whose names compare out of order,
        // and the loop stops after the first pass that made no swap. With 104 names this takes at
        // most 104 passes.
        do {
            sorted = true;
            for (int i = 1; i < total; i++) {
                if (compareText(names[lineData[i - 1]], names[lineData[i]]) > 0) {
                    sorted = false;
                    int swap = lineData[i - 1];
                    lineData[i - 1] = lineData[i];
                    lineData[i] = swap;
                }
            }
        } while (!sorted);
        // Each label is the first two characters of the first and of the last name in its range.
        // With rangeSize 13, range 1 uses the sorted names at lineData[13] and lineData[25]. Every
        // name must therefore be at least two characters long, or substring throws.
        for (int range = 0; range < rangeCount; range++) {
            codeBuilder.setLength(0);
            codeBuilder.append(names[lineData[range * rangeSize]].substring(0, 2));
            codeBuilder.append(" - ");
            codeBuilder.append(names[lineData[(range + 1) * rangeSize - 1]].substring(0, 2));
            entries[range] = copyBuffer(entries[range], codeBuilder);
        }
        // Drops the references held in the local names array; the labels already copied into
        // entries are kept.
        for (int i = 0; i < 104; i++) {
            if (names[i] != null) {
                names[i] = null;
            }
        }
    }

    /**
     * Linear search over the pairs; the first match wins, so for example 'É' gives 'E' and 'ç'
     * gives 'c'.
     */
    private static char stripAccent(char c) {
        for (int i = 0; i < charPairCount; i++) {
            if (c == accentTable[i * 2]) {
                return accentTable[i * 2 + 1];
            }
        }
        return c;
    }

    public static int compareText(SdkString first, SdkString second) {
        // Delegates to SdkString.compareTo, so a negative result means first sorts before second,
        // as the bubble sort in buildRangeLabels expects.
        return first.compareTo(second);
    }

    public static void loadHeader() {
        try {
            // Reads the /hdr resource first, since resolveLanguage, setLanguage and getText below
            // all go through Log.
            Log.loadTextHeader(Resources.loadRawByName("/hdr"));
            settings2 = new int[256];
            screenId = 2;
            int requested;
            // A zero result from loadBank counts as success, and the saved language in
            // settings2[2] is requested; otherwise -1 is passed and Log chooses.
            if (loadBank(1) == 0) {
                requested = settings2[2];
            } else {
                requested = -1;
            }
            // The resume record (slot 25) brings back the running competition's score.
            loadHeader2();
            // screenId is 2 both before and after loadBank.
            screenId = 2;
            int lang = Log.chooseLanguage(requested);
            // a negative result means the requested language was not available
            if (lang < 0) {
                // The negative result is decoded as -1 - lang, so -3 gives language 2, and
                // GameController.languageFallback records that a fallback took place.
                lang = -1 - lang;
                language = lang;
                GameController.languageFallback = 1;
            }
            // The screens' language rows read settings2[2], so a language Log chose shows there.
            language = settings2[2] = lang;
            defaultLanguage = lang;
            Log.setCurrentLanguage(lang);
            // Chunk 1 is loaded here once; switchChunks unloads only chunks 2 to 4, so chunk 1
            // stays loaded across screens.
            Log.loadStringsChunk(1);
            Log.getHeaderString2(lang, 6, languageName);
        } catch (Exception e) {}
    }

    // renders the title text into the overlay image, retrying until it succeeds
    public static void buildOverlay() {
        boolean retry;
        do {
            retry = false;
            try {
                // Builds only when the image is missing; after a successful pass overlay is
                // non-null, so later calls return at once until releaseOverlay clears it.
                if (overlay == null) {
                    Log.getHeaderString2(language, 5, titleText);
                    int font = 1;
                    overlayHeight = getLineHeight(font);
                    int width = drawCellWidthSlot(font, titleText, 0, titleText.length());
                    // The image is two pixels wider and taller than the text, giving a one-pixel
                    // border around the text drawn at (1, 1).
                    overlay = Log.createImage(width + 2, overlayHeight + 2);
                    System.gc();
                    Canvas2 g = overlay.getSurface();
                    g.setClip(0, 0, width + 2, overlayHeight + 2);
                    g.setColor(12662042);
                    g.fillRect(0, 0, width + 2, overlayHeight + 2);
                    drawSprite(g, 1, 1, font, titleText, 0, titleText.length(), 1, 255, 4);
                }
            } catch (Exception e) {
                // Any exception during the build makes the loop start again, and the method
                // returns only after a pass completes without one.
                retry = true;
            }
        } while (retry);
    }

    public static void releaseOverlay() {
        overlay = null;
    }

    private static void switchChunks(int mode) {
        // The three screen chunks are unloaded first, so at most one of chunks 2, 3 and 4 is
        // loaded when the method returns.
        if (Log.isChunkLoaded(4)) {
            Log.freeStringsChunk(4);
        }
        if (Log.isChunkLoaded(3)) {
            Log.freeStringsChunk(3);
        }
        if (Log.isChunkLoaded(2)) {
            Log.freeStringsChunk(2);
        }
        // Mode 1 loads chunk 2, mode 2 chunk 3 and mode 3 chunk 4; any other mode leaves all three
        // unloaded. loadStep passes screenId as the mode.
        if (mode == 1) {
            Log.loadStringsChunk(2);
        } else if (mode == 2) {
            Log.loadStringsChunk(3);
        }
        if (mode == 3) {
            Log.loadStringsChunk(4);
        }
    }

    public static void init(GameHost host) {
        gameState = host;
        debugLog = new StringBuffer(32);
        pathBuffer = new StringBuffer(32);
        // pendingMenu and the language fields are reset before loadHeader runs, so a failing
        // header read leaves the language at -1.
        pendingMenu = -1;
        language = -1;
        defaultLanguage = -1;
        loadHeader();
        clipRegion = new int[9];
        // These buffers are created at their full length and filled with placeholder text ("0000",
        // six spaces, " 00:00").
        hintText = new SdkString(4, 1);
        hintText.append("0000");
        background = new SdkString();
        for (int i = 0; i < 2; i++) {
            dialogLines[i] = new SdkString(6, 0);
            for (int j = 0; j < 6; j++) {
                dialogLines[i].append(" ");
            }
        }
        timeText = new SdkString(6, 1);
        timeText.append(" 00:00");
        labelBuffers = new SdkString[2][18];
        flags = new int[256];
        for (int i = 0; i < 256; i++) {
            flags[i] = 0;
        }
        countTable = new int[18];
        // Every entry of countTable starts at 25600.
        for (int i = 0; i < 18; i++)
            countTable[i] = 25600;
        colorPairs = new int[4];
        slotTable = new int[2][18];
        cacheRows = new SdkString[2][39];
        for (int i = 0; i < 39; i++) {
            cacheRows[0][i] = new SdkString();
            cacheRows[1][i] = new SdkString();
        }
        prevSubsMade = new int[2];
        subsMade = new int[2];
        benchOrder = new int[2][6];
        buttonRects = new int[32][5];
        cursorTrail = new int[6];
        clearSlotPairs();
        cellWidth = 40;
        // cellHeight splits the space up to softKeyY(), less 10 pixels, into 8 rows; if
        // softKeyY() gave 330, each cell would be 40 pixels high.
        cellHeight = (softKeyY() - 10) / 8;
        loadTextures();
        heroes = new RasterImage[2];
        canvases = new Canvas2[2];
    }

    /**
     * Expects init to have run, since it walks labelBuffers and cacheRows, which only init
     * creates.
     */
    public static void destroy() {
        debugLog = null;
        pathBuffer = null;
        for (int i = 0; i < 2; i++) {
            dialogLines[i] = null;
            cellPair[i] = null;
            bufferPair[i] = null;
        }
        clipRegion = null;
        hintText = null;
        background = null;
        timeText = null;
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 18; j++) {
                labelBuffers[i][j] = null;
            }
        labelBuffers = null;
        overlay = null;
        flags = null;
        countTable = null;
        recordData = null;
        colorPairs = null;
        slotTable = null;
        lineData = null;
        for (int i = 0; i < 39; i++) {
            cacheRows[0][i] = null;
            cacheRows[1][i] = null;
        }
        cacheRows = null;
        screenTable = null;
        channelTable = null;
        settings = null;
        buttonRects = null;
        cursorTrail = null;
        // Releases what loadTextures set up in init.
        unloadTextures();
        settings2 = null;
        prevSubsMade = null;
        subsMade = null;
        benchOrder = null;
        entries = null;
        for (int i = 0; i < 2; i++)
            dialogLines[i] = null;
        dialogLines = null;
        if (heroes != null) {
            for (int i = 0; i < 2; i++)
                heroes[i] = null;
            heroes = null;
        }
        if (canvases != null) {
            // Each Canvas2 slot is set to MatchController.nullScreen before the array itself is
            // dropped.
            for (int i = 0; i < 2; i++)
                canvases[i] = (Canvas2) MatchController.nullScreen;
        }
        canvases = null;
    }

    // performs one step of loading the given screen
    public static void loadStep(int target, int step, int arg) {
        try {
            switch (step) {
                case 0:
                    // Clears the menu selection so nothing chosen on the previous screen carries
                    // over.
                    selectedItem = -1;
                    previousItem = -1;
                    screenId = target;
                    break;
                case 1:
                    switchChunks(screenId);
                    break;
                case 2:
                    {
                        paletteBytes = new byte[128];
                        frameWidths = new short[150];
                        colorPalette = new int[256];
                        paletteIndex = new byte[256];
                        // Builds "/menu00.bin" and puts the tens and units digits of screenId at
                        // positions 5 and 6, so screen 7 reads "/menu07.bin" and screen 12 reads
                        // "/menu12.bin"; ids must stay between 0 and 99 to give two digits.
                        debugLog.setLength(0);
                        debugLog.insert(0, "/menu00.bin");
                        debugLog.setCharAt(5, (char) (48 + screenId / 10));
                        debugLog.setCharAt(6, (char) (48 + screenId % 10));
                        menuData = Resources.loadBytes(debugLog.toString());
                        menuBase = menuData[12] & 0xff | (menuData[13] & 0xff) << 8;
                        int count = nextByte();
                        sprites = new Sprite[count];
                        for (int i = 0; i < count; i++) {
                            // Each sprite entry holds three strings: a name, a resource path, and
                            // a third that is read into debugLog and then overwritten. An empty
                            // name leaves that sprite slot null.
                            readString(debugLog);
                            readString(pathBuffer);
                            if (debugLog.length() > 0) {
                                if (pathBuffer.length() > 0) {
                                    byte[] data = Resources.loadBytes(pathBuffer.toString());
                                    // A sprite resource has an 8-byte header whose bytes 4 and 5
                                    // give the frame stride; a 608-byte file with stride 60 gives
                                    // (608 - 8) / 60 = 10 frames, and the data starts at offset 8.
                                    int stride = data[4] & 0xff | (data[5] & 0xff) << 8;
                                    int frames = (data.length - 8) / stride;
                                    sprites[i] = Sprite.loadWithData(debugLog.toString(), data, 8, stride / 3, frames, true);
                                    System.gc();
                                } else {
                                    // With no path, the sprite is loaded by its name alone.
                                    sprites[i] = Sprite.load(debugLog.toString());
                                }
                            }
                            readString(debugLog);
                        }
                        System.gc();
                        break;
                    }
                case 3:
                    if (screenId == 1) {
                        GameController.prepareMainMenu();
                    }
                    break;
                case 4:
                    // Team data, the save tables, the page labels and the lineData and entries
                    // arrays used by buildRangeLabels are made only when screen 1 is the target.
                    if (target == 1) {
                        teamBytes = Resources.loadBytes("/tdata.bin");
                        detailText = getText(detailText, 0, 336, 0);
                        loadSaveTables();
                        teamSlots = new int[2][6];
                        entries = new SdkString[8];
                        lineData = new int[104];
                        TournamentBoard.loadResources();
                        HudRenderer.loadAnimationSet();
                        loadPlayerSprites();
                        initLabels();
                        pageLabels = new SdkString[16];
                        for (int i = 0; i < 16; i++) {
                            pageLabels[i] = new SdkString();
                        }
                    }
                    break;
                case 5:
                    {
                        // The menu body size comes from two little-endian 16-bit values in the
                        // menu header; for example, 0x0200 at bytes 8-9 and 0x0080 at bytes 6-7
                        // give a 384-byte body.
                        menuBody = new byte[(menuData[8] & 0xff | (menuData[9] & 0xff) << 8) - (menuData[6] & 0xff | (menuData[7] & 0xff) << 8)];
                        // The first menu is chosen in order of priority: pendingMenu if set, else
                        // what processState returns, else the default id in byte 16 of menuData.
                        int menu = processState(screenId, arg);
                        if (menu < 0) {
                            menu = menuData[16] & 0xff;
                        }
                        if (pendingMenu >= 0) {
                            menu = pendingMenu;
                            // pendingMenu is used up here, so it only affects the one screen that
                            // is being loaded.
                            pendingMenu = -1;
                        }
                        runScript(menu);
                        refreshTicks = 10;
                        if (target == 3) {
                            initBuffers();
                        }
                        System.gc();
                        break;
                    }
                case 6:
                    if (screenId != 1 && screenId != 2) {
                        break;
                    }
                    screenImage = Log.createImage(180, 320);
                    screenGraphics = screenImage.getSurface();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception in any step sets GameController.stageRestart to 1 and is otherwise swallowed,
            // so the caller must check that flag.
            GameController.stageRestart = 1;
        }
    }

    private static void loadSaveTables() {
        channelTable = new int[9][137];
        settings = new int[33];
        // A false result from loadSave leaves both tables all zero.
        if (!loadSave()) {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 137; j++) {
                    channelTable[i][j] = 0;
                }
            }
            for (int i = 0; i < 33; i++) {
                settings[i] = 0;
            }
        }
        adTableBytes = Resources.loadBytes("/ad36.bin");
        // Record 20 holds the saved ad table; when it is missing, the first 200 bytes of /ad36.bin
        // are copied and written as the starting value. The resource must have at least 200 bytes;
        // a shorter one throws, and loadStep turns that into errorFlag.
        recordData = Resources.loadStoredBytes(20);
        // no saved table yet: store the default one
        if (recordData == null) {
            recordData = new byte[200];
            for (int i = 0; i < 200; i++) {
                recordData[i] = adTableBytes[i];
            }
            Resources.storeBytes(20, recordData, 200);
        }
    }

    public static void unloadScreen() {
        try {
            // The screen is marked not ready before anything is freed.
            GameController.screenReady = false;
            // State is stored only when a menu packet is loaded, so calling this twice stores it
            // once.
            if (menuData != null) {
                applyStateChange(screenId);
            }
            if (sprites != null) {
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] != null) {
                        sprites[i].release();
                        sprites[i] = null;
                    }
                }
            }
            sprites = null;
            menuData = null;
            menuBody = null;
            paletteBytes = null;
            frameWidths = null;
            colorPalette = null;
            paletteIndex = null;
            loadedCount = 0;
            // Frees screenImage for the same screen ids for which step 6 of loadStep made it.
            if (screenId == 1 || screenId == 2) {
                screenImage = null;
            }
            // The team view of screen 3 is kept when teamViewKept is set.
            if (screenId == 3 && !teamViewKept) {
                releaseBuffers();
            }
            if (extraSprites != null) {
                // Clears exactly five entries, so extraSprites must hold at least five when it
                // exists.
                for (int i = 0; i < 5; i++) {
                    extraSprites[i] = null;
                }
                extraSprites = null;
            }
            System.gc();
            HudRenderer.unloadFrames();
        } catch (Exception e) {
            GameController.stageRestart = 1;
        }
    }

    /*
     * Holds the static state behind screen drawing and input handling, and reads screen headers,
     * layout commands and font entries out of byte arrays. processInputFlags turns raw input bits into
     * added bits, script runs, menu actions or match-player flags, then passes the result to
     * applyControls. render reads a header at menuBottom through the menuBase reader, runs the
     * command pass, then draws overlays and labels through drawClipped. Every text helper picks a font
     * entry from a 6-byte table at menuTop, and the selectedItem/previousItem pair lets drawing skip a
     * repeat selection. measureSize, measureHeight and layoutGrid walk the layout commands held in
     * data.
     */

    /**
     * Bits are ORed into input step by step. The final value reaches applyControls only when
     * flashTimer is 0.
     */
    public static void processInputFlags(int input)
    {
        // Bit 0x200 has an effect only when multi-tap input is not active. Depending on stage,
        // opcode and controller state, it becomes bit 0x20 or 0x40, script 21 or menu action 3.
        if ((input & 0x200) != 0)
        {
            if (!MultiTapInput.isActive())
            {
                // The else binds to the inner if. So in stage 1, opcodes 1 to 3 run script 21 and
                // every other opcode adds 0x20.
                if (screenId == 1)
                    if (cursorX == 1 || cursorX == 2 || cursorX == 3)
                        runScript(21);
                    else
                        input |= 0x20;

                if (screenId == 3)
                {
                    if (GameController.state == 6)
                    {
                        if (cursorX == 4) input |= 0x20;
                        else input |= 0x40;

                    } else if (GameController.state == 7)
                    {
                        if (cursorX == 0 || cursorX == 6 ||
                            cursorX == 2 || cursorX == 1 || cursorX == 7)
                        {
                            handleMenuAction(3, 0);
                        } else input |= 0x20;
                    }
                }
                if (screenId == 2)
                {
                }
            }
        }

        // Outside multi-tap entry, bit 0x10 also sets bit 0x40. That lets the match cases below
        // react to it.
        if ((input & 0x10) != 0)
            if (!MultiTapInput.isActive())
            {
                input |= 0x40;
            }

        handleEvent(cursorX);
        updateKeyboard();
        // The timeout check runs before isActive is tested. A timeout that ends multi-tap in this
        // call therefore keeps handleNameInput from running.
        MultiTapInput.checkTimeout();

        if (MultiTapInput.isActive())
        {
            handleNameInput(screenId, cursorX);
        }

        // Slot entries sit at spriteIndex * 2. For example, slot 3 writes indices 6 and 7.
        if (GameController.pointerDown)
        {
            cursorTrail[spriteIndex << 1] = barKey;
            cursorTrail[(spriteIndex << 1) + 1] = spriteX;
        } else
        {
            cursorTrail[spriteIndex << 1] = -1;
            cursorTrail[(spriteIndex << 1) + 1] = -1;
        }

        int touchButtons = handleClick();
        // A result of -1 skips all touch handling. Otherwise the cycleSlots bits are always
        // merged, but the touch button bits are merged only in state 6.
        if (touchButtons != -1)
        {
            input |= cycleSlots();

            if (GameController.state == 6)
            {
                input |= touchButtons;
                switch (MatchController.matchState)
                {
                    // Each match state sets one flag on the human-side player. Case 7 accepts bit
                    // 0x40 or 0x10 (mask 0x50). Case 13 also needs frameCounter above 2. In case
                    // 16, bit 0x40 wins over 0x20.
                    case 7:
                        if ((input & 0x50) != 0)
                            MatchController.players[MatchController.humanSide()].reactFlag = true;
                        break;

                    case 13:
                        if ((input & 0x40) != 0)
                            if (GameController.frameCounter > 2)
                            {
                                MatchController.players[MatchController.humanSide()].exitRequested = true;
                            }
                        break;

                    case 16:
                        if ((input & 0x40) != 0)
                        {
                            MatchController.players[MatchController.humanSide()].shotFlag = true;
                        } else if ((input & 0x20) != 0)
                        {
                            MatchController.players[MatchController.humanSide()].passFlag = true;
                        }
                        break;

                    default:
                        break;
                }
            }
        }


        if (flashTimer == 0) applyControls(input);

        if (flashTimer == 2)
        {
            updateMenuStates();
            refreshTicks = 1;
        }

        // Any nonzero input, including bits added above, asks for a redraw.
        if (input != 0)
        {
            refreshTicks = 1;
            if (screenId == 1 && cursorX == 0) updateMenuStates();
        }
    }


    /**
     * In stages 1 and 2, all drawing goes to screenGraphics, and at the end the cursor image is
     * drawn onto surface at 0,0. Every other stage draws straight onto surface.
     */
    public static void render(Canvas2 surface)
    {
        readLimit = 0;
        screenIndex = 0;
        if (screenId == 1 || screenId == 2)
            graphics = screenGraphics;
        else
            graphics = surface;


        Log.setGraphics2(graphics);

        // Runs the header pass when a redraw is pending or in stage 3. In stage 3 with opcode 17,
        // it runs only while matchState is 13. When state is 6, it runs only if hudMode is 5. Each
        // pass decrements refreshTicks, so a value of 1 gives exactly one pass.
        if ((refreshTicks > 0 || screenId == 3)
                && (screenId != 3 || cursorX != 17 || MatchController.matchState == 13)
                && (HudRenderer.hudMode == 5 || GameController.state != 6))
        {
            refreshTicks--;

            if (menuBottom >= 0)
            {
                menuBase = menuBottom;

                // screen header: only some of the bytes are used here, the sized blocks are skipped
                int flags1 = nextByte();
                int flags2 = nextByte();
                nextByte();
                nextByte();
                nextByte();
                nextByte();
                int layer2Flip = nextByte();
                int layer1Flip = nextByte();
                nextByte();

                // The last three header bytes give sizes, and each block is skipped, with 2 extra
                // bytes after the first. Example: a header at 100 reaches 109 after nine bytes.
                // Reading size 5 gives 110, skipping gives 115, and the extra 2 give 117. The next
                // size read then starts at 117.
                int layer2Size = nextByte();
                menuBase += layer2Size;
                menuBase += 2;
                int layer1Size = nextByte();
                menuBase += layer1Size;
                int layer0Size = nextByte();
                menuBase += layer0Size;

                restoreData();

                // This return also skips the stage-3 drawClipped call and the cursor copy at the
                // end.
                if (screenId == 3 && cursorX == 0 && GameController.state != 7) return;


                runCommand(0, 0, 0, 0);


                // While multi-tap is active, the whole 180x320 area is filled black after the
                // command pass. The keyboard drawn below then sits on a blank screen.
                if (MultiTapInput.isActive())
                {
                    graphics.setClip(0, 0, 180, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 180, 320);
                }


                // The header bytes go through as they are. In drawClipped, flags1 and flags2 end
                // up as the font index and colors for the labels, and layer2Flip and layer1Flip
                // become backOffset and offsets.
                if (screenId != 3)
                    drawClipped(flags1, flags2, layer2Flip, layer1Flip);
            }
        }

        if (screenId == 3)
            drawClipped(0, 1, 255, -20);
        else if (screenId == 1 && MultiTapInput.isActive())
            drawKeyboard(graphics);

        if (screenId == 1 || screenId == 2) surface.drawImage(screenImage, 0, 0, Sprite.identity(20));
    }

    /**
     * Returns 1 or 2 when the point lies in an enabled 40x12 box along the bottom edge, and -1
     * otherwise. colorPalette[253] and colorPalette[254] are the enable flags that layoutItems sets.
     */
    private static int hitTestSoftKey(int px, int py)
    {
        if (screenId == 3) return -1;
        if (colorPalette[253] == 1 && Trig.inRect(px, py, 50, 320-12, 40, 12)) return 1;
        if (colorPalette[254] == 1 && Trig.inRect(px, py, 90, 320-12, 40, 12)) return 2;
        return -1;
    }

    private static void drawSoftKeys(Canvas2 g)
    {

        if (screenId == 1)
        {
            if (colorPalette[253] == 1) sprites[14].drawCell(g, 70, 320-10, 2, 0, 3, 0);
            if (colorPalette[254] == 1) sprites[14].drawCell(g, 110, 320-10, 3, 0, 3, 0);
        }
    }

    /**
     * The x and y arguments reach drawSpriteAt as the font entry index and the colors. A
     * backOffset of 0xff means no background command. offsets packs the label inset in its low 4
     * bits and the distance from the bottom in the bits above.
     */
    public static void drawClipped(int x, int y, int backOffset, int offsets)
    {
        if (cursorPos[0] == 0 && cursorPos[1] == 0) return;

        int clipDeltaY = 0;
        int sh = 320;
        int sw = 180;

        if (GameController.state == 3 || GameController.state == 5)
        {
            if (GameController.isStageDone()) {}
            return;
        }
        // The body is skipped only when both levels are 9, and either the stage is done or state
        // is 6, unless state 6 also has matchState 1 with subState 11 or 1.
        if (cursorPos[0] != 9 || cursorPos[1] != 9
                || !GameController.isStageDone() && GameController.state != 6
                || GameController.state == 6 && MatchController.matchState == 1
                    && (MatchController.subState == 11 || MatchController.subState == 1))
        {
            graphics.setClip(0, clipDeltaY, sw, sh);

             if (backOffset != 0xff)
             {
                 int backCommand;
                 restoreData();

                 // Reads a 16-bit little-endian command offset from entry backOffset of the table
                 // at the start of data. For example, backOffset 3 reads menuBody[6] and menuBody[7], and
                 // bytes 0x10,0x02 give 528. That command is drawn flush with the bottom edge.
                 backCommand = 0 + (((menuBody[(backOffset << 1) + 0]&0xff)) | ((menuBody[(backOffset << 1) + 1]&0xff)) << 8);
                 int cellH = measureHeight(backCommand);
                 drawCommand(backCommand, true, 0, clipDeltaY + sh - cellH, sw, cellH, 0);

                 drawSoftKeys(graphics);
             } else if (cursorX == 0 ||
                     cursorX == 7 ||
                     cursorX == 1 ||
                     cursorX == 6 ||
                     cursorX == 2 ||
                     cursorX == 3 ||
                     cursorX == 5 ||
                     cursorX == -23 || cursorX == -22 ||
                     cursorX == 14 || cursorX == 13 ||
                     MatchController.matchState == 13 ||
                     MatchController.matchState == 16 ||
                     MatchController.matchState == 7)
             {
                 // With no background command, the listed opcodes and match states get drawTiles
                 // with sprites[1], full width, starting 12 pixels above the bottom.
                 graphics.setColor(0xc1351a);
                 drawTiles(graphics, sprites[1], 3, 0, clipDeltaY + sh - 12, sw);
             }

             // In state 4 with opcode 35, the labels are drawn only while dirty is set.
             if (GameController.state == 4
                     && cursorX == 35 && !scoresShown) return;


            graphics.setClip(0, clipDeltaY, sw, sh);

            // drawText loads string cursorPos[0] into titleText and returns its length. With
            // mirrorMode off, the left label sits at x = offsets & 15 and y = sh - (offsets >> 4).
            // For stage 3's offsets of -20, that gives x 12 and y 322, and the right label gets x
            // 168.
            int llen = drawText(titleText, 0, cursorPos[0], 0);
            if (Sprite.mirrorMode != 0)
            {
                if (HudRenderer.screenTop == 1) drawSpriteAt(272, 181, x, titleText, 0, llen, y, 0xFF, 33);
                else drawSpriteAt(48, 0, x, titleText, 0, llen, y, 0xFF, 17);
            } else drawSpriteAt(offsets & 15, sh-(offsets >> 4), x, titleText, 0, llen, y, 0xFF, 36);


            int rlen = drawText(titleText, 0, cursorPos[1], 0);
            if (Sprite.mirrorMode != 0)
            {
                if (HudRenderer.screenTop == 1) drawSpriteAt(272, 0, x, titleText, 0, rlen, y, 0xFF, 17);
                else drawSpriteAt(48, sw - 13, x, titleText, 0, rlen, y, 0xFF, 17);
            } else drawSpriteAt(sw - (offsets & 15), sh - (offsets >> 4), x, titleText, 0, rlen, y, 0xFF, 36+4);

        }
    }

    /**
     * Reads bytes at menuBase until a zero byte, which is consumed but not stored. Each byte
     * becomes one char. Because inserting at the running cursor always lands at the end, this is
     * an append.
     */
    private static String readString(StringBuffer buff)
    {
        buff.setLength(0);
        char c;
        int cursor = 0;
        while ((c = (char) nextByte()) != 0)
        {
            buff.insert(cursor++, c);
        }

        return buff.toString();
    }



    /**
     * Both reader families return unsigned little-endian values. Java evaluates the operands left
     * to right, so the increments read bytes in order. For example, bytes 0x34,0x12 give 0x1234.
     * readInt comes out negative when its fourth byte is 0x80 or higher.
     */
    private static int readByte()
    {
        return menuData[menuReadPos++] & 0xff;
    }

    private static int readShort()
    {
        return (menuData[menuReadPos++] & 0xff) | (menuData[menuReadPos++] & 0xff) << 8;
    }

    private static int readInt()
    {
        return ((menuData[menuReadPos++] & 0xff) | (menuData[menuReadPos++] & 0xff) << 8 | (menuData[menuReadPos++] & 0xff) << 16 | (menuData[menuReadPos++] & 0xff) << 24);
    }

    private static int nextByte()
    {
        return menuData[menuBase++] & 0xff;
    }

    private static int nextShort()
    {
        return (menuData[menuBase++] & 0xff) | (menuData[menuBase++] & 0xff) << 8;
    }

    private static int nextInt()
    {
        return ((menuData[menuBase++] & 0xff) | (menuData[menuBase++] & 0xff) << 8 | (menuData[menuBase++] & 0xff) << 16 | (menuData[menuBase++] & 0xff) << 24);
    }


    /**
     * Only off + nx picks the string. It is loaded into out, and its length is returned.
     */
    public static int drawText(SdkString out, int mode, int off, int nx)
    {
        Log.getString2(off + nx, out);
        return out.length();
    }

    // text from fixed format string
    public static SdkString getText(SdkString out, int mode, int format, int offset)
    {
        // A format with bit 0x8000 set picks a cached row. For example, 0x8003 returns a substring
        // of cacheRows[3][offset] covering its full length. Format 6, a language's own name, is
        // header text 6 of language offset. Any other format loads string format + offset into out
        // and returns out.replaceTokens(cacheRows[0]).
        SdkString text;


        if ((format & 0x8000) != 0)
        {
            format = format & 0x7fff;
            text = cacheRows[format][offset].substring(0, cacheRows[format][offset].length());

        } else if (format == 6)
        {
            text = Log.getHeaderString2(offset, 6, out);
        } else
        {
            Log.getString2(format + offset, out);
            text = out.replace(cacheRows[0]);
        }

        return text;
    }


    public static int drawCellWidthSlot(int font, SdkString text, int start, int length)
    {

        // Selects the given font entry with colors 0 and sets selectedItem to -1, so the next
        // drawSpriteAt call always selects again. start and length go to getSubStringWidth as they
        // stand.
        int fontSprite = menuData[menuTop + font * 6 + 0] & 0xff;
        sprites[fontSprite].createImage(0);
        selectedItem = -1;

        return Log.getSubStringWidth(text, start, length);
    }


    /**
     * Sets both the shared graphics field and the Log target to g before drawing. Later helpers
     * that use graphics will then draw on g.
     */
    public static void drawSprite(
            Canvas2 g, int x, int y, int imgIndex, SdkString text, int pos, int len, int colors, int cmd, int anchor)
    {
        graphics = g;

        Log.setGraphics2(g);

        drawSpriteAt(x, y, imgIndex, text, pos, len, colors, cmd, anchor);
    }

    public static void drawSpriteAt(
            int x, int y, int imgIndex, SdkString text, int pos, int len, int colors, int cmd, int anchor)
    {
        // When mirrored, x and y are swapped first, then one axis is flipped. For example, (10,
        // 300) with debugFlag 0 becomes x 300, y 310. With debugFlag 1, x is flipped against 180
        // instead.
        if (Sprite.mirrorMode != 0)
        {
            int xt = x;
            x = y;
            y = xt;

            if (HudRenderer.screenTop == 1) x = 180-x; else y = 320-y;
        }

        // Reselects only when the font index or colors differ from the cached pair, which avoids
        // repeating createImage for the same entry.
        if (selectedItem != imgIndex || previousItem != colors)
        {
            int fontSprite = menuData[menuTop + imgIndex * 6 + 0] & 0xff;

            sprites[fontSprite].createImage(colors);

            previousItem = colors;
            selectedItem = imgIndex;
        }


        if (screenId == 1 && imgIndex == 3)
        {
            // draw the characters one by one along a slanted line; once past x = 80
            // the rest of the text is drawn in one run with the first font entry
            int x0 = x;
            int y0 = y;
            int z = 0;
            int xp = x0;

            for (int i = 0; i < len; )
            {
                // xp is tested before it is updated. So the first character placed at or past 80
                // is still drawn on its own, and only the characters after it are drawn in one
                // run.
                if (xp < 80)
                {
                    xp = x0 + (Trig.sin(66) * z >> 16);
                    Log.drawSubString(text, i, 1, xp, y0 + (Trig.cos(66) * z >> 16), Sprite.identity(anchor));

                    int advance = measureLines(text, i, 1, imgIndex) + 1;
                    int advx = (Trig.sin(66) * advance >> 16);
                    int advy = (Trig.cos(66) * advance >> 16);
                    // The next step is the distance covered by the character width plus 1,
                    // projected through Trig.sin and Trig.cos of 66 and shifted right 16 bits.
                    // measureLines here also resets selectedItem to -1.
                    z += Trig.isqrt(advx * advx + advy * advy);
                    i++;
                    continue;
                }

                int restX = x0 + (Trig.sin(66) * z >> 16);
                int restY = y0 + (Trig.cos(66) * z >> 16);
                // The remaining run uses font entry 0, is drawn 2 pixels lower, and records entry
                // 0 in the cache.
                sprites[menuData[menuTop + 0 + 0] & 0xff].createImage(colors);
                previousItem = colors;
                selectedItem = 0;
                restY += 2;

                Log.drawSubString(text, i, len - i, restX, restY, Sprite.identity(anchor));
                return;
            }
            return;
        }

        Log.drawSubString(text, pos, len, x, y, Sprite.identity(anchor));
    }

    /**
     * rightSlot is the number of whole lines that fit in boxHeight, and seatCount is the wrapped line
     * count. Example: boxHeight 100 with line size 12 gives 8 lines. With 20 lines and credit 0, key 253
     * is off and key 254 is on, because 0 + 8 < 20. With credit 12, key 254 is off. The method
     * returns 20 * 12 = 240.
     */
    public static int layoutItems(int font, SdkString text, int start, int length, int width, int boxHeight)
    {

        int fontSprite = menuData[menuTop + font * 6 + 0] & 0xff;
        sprites[fontSprite].createImage(0);
        selectedItem = -1;

        Log.wrapSubString(text, start, length, frameWidths, width, (short) 92);

        int height = Log.getLineSize();
        rightSlot = boxHeight / height;
        seatCount = frameWidths[0];

         if (leftSlot > 0) colorPalette[253] = 1; else colorPalette[253] = 0;
         if (leftSlot + rightSlot < seatCount) colorPalette[254] = 1; else colorPalette[254] = 0;

        return seatCount * height;
    }

    public static int getLineHeight(int font)
    {

        int fontSprite = menuData[menuTop + font * 6 + 0] & 0xff;
        sprites[fontSprite].createImage(0);
        selectedItem = -1;

        return Log.getLineSize();

    }

    /**
     * Returns the width of length characters starting at start in the given font entry, not a line
     * count. drawSpriteAt calls it with a count of 1 to get a single glyph width.
     */
    public static int measureLines(SdkString text, int start, int length, int font)
    {

        int fontSprite = menuData[menuTop + font * 6 + 0] & 0xff;
        sprites[fontSprite].createImage(0);
        selectedItem = -1;

        return Log.getSubStringWidth(text, start, length) ;

    }

    public static void drawScrolled(
            Canvas2 g, int firstLine, int x, int y,
            int font, SdkString text, int accent, int lineval,
            int colors, int gap, int anchor, boolean numpad_cursor)
    {
        Log.setGraphics2(g);

        if (selectedItem != font || previousItem != colors)
        {
            int fontSprite = menuData[menuTop + font * 6 + 0] & 0xff;

            sprites[fontSprite].createImage(colors);
            previousItem = colors;
            selectedItem = font;
        }

        int lines;
        if (seatCount - firstLine <= rightSlot) lines = seatCount - firstLine;
        else lines = rightSlot;


        if (firstLine < 1) firstLine = 1;
        if (firstLine != 1) firstLine++;
        if (firstLine > seatCount)
        {
            firstLine = 1;
            lines = seatCount;
        }


        Log.drawWrappedString(text, frameWidths, firstLine, lines, x, y, Sprite.identity(anchor));

    }

    public static void drawPaged(
            Canvas2 g, int firstLine, int lineCount, int x, int y, int font, SdkString text,
            int colors, int anchor, boolean numpad_cursor)
    {
        Log.setGraphics2(g);

        if (selectedItem != font || previousItem != colors)
        {
            int fontSprite = menuData[menuTop + font * 6 + 0] & 0xff;

            sprites[fontSprite].createImage(colors);
            previousItem = colors;
            selectedItem = font;
        }
        // Unlike drawScrolled, this always advances firstLine by one, including when firstLine is 0.
        firstLine++;
        Log.drawWrappedString(text, frameWidths, firstLine, lineCount, x, y, Sprite.identity(anchor));

    }

    // zeroPad != 0 keeps leading zeros
    public static int writeDecimal(byte[] buf, int start, int val, int len, int zeroPad)
    {
        // Writes at most len digits at buf[start], after a '-' if val is negative, and returns the
        // number of bytes written. Leading zeros are skipped unless zeroPad is set. The first
        // digit written turns zeroPad on, so zeros after it are kept. The last digit is always
        // written. Examples: 42 with len 4 gives "42" and returns 2. 12345 with len 3 gives "345".
        int written = 0;
        if (val < 0)
        {
            buf[start] = '-';
            val = -val;

            written = 1;
        }

        int power = 1;
        for (int i = len - 1; i > 0; i--) power *= 10;
        for (int i = len; i > 0; i--)
        {
            int v = (val / power) % 10;
            if (i == 1 || zeroPad != 0 || v != 0)
            {
                buf[start + written] = (byte) (v + '0');
                zeroPad = 1;
                written++;
            }

            power /= 10;
        }


        return written;
    }

    // 3x3 frame: corners keep their size, the middle row and column are repeated to fill w x h
    private static void layoutGrid(int start, int x, int y, int w, int h, int columns, int rows)
    {
        // At most 3 rows and columns are allowed, since the arrays hold 3 entries. The middle row
        // height and middle column width act as divisors, so they must be nonzero.
        int pieceHeight = 0;
        int[] columnWidths = {0, 0, 0};
        int[] rowHeights = {0, 0, 0};

        // Skips 2 bytes before the first sub-command. The first pass takes column widths from row
        // 0 and row heights from column 0, stepping with commandSize.
        start += 2;
        int first = start;
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                if (i == 0) columnWidths[j] = measureSize(start);
                if (j == 0) rowHeights[i] = measureHeight(start);
                start += commandSize(start);
            }
        }

        int cmd = first;
        int cy = y;
        for (int i = 0; i < rows; i++)
        {
            int rowRepeats = 1;
            // Example: h 100 with rows 10, 20, 10 gives 80 / 20 + 1 = 5 repeats. Pieces
            // overrunning the bottom band are cut to what remains, down to 0. Every piece height
            // is also capped at clipBounds[7].
            if (i == 1)
                rowRepeats = (h - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;

            int rowStart = cmd;
            while (rowRepeats > 0)
            {
                int cx = x;
                // Each repeat of the middle row rewinds to the same commands, so they are drawn
                // again at the new cy.
                cmd = rowStart;
                for (int j = 0; j < columns; j++)
                {
                    int columnRepeats = 1;
                    if (j == 1)
                        columnRepeats = (w - (columnWidths[0] + columnWidths[2])) / columnWidths[1] + 1;

                    int pieceWidth = columnWidths[j];
                    if (i == 1 && cy + rowHeights[i] > y + h - rowHeights[2])
                        pieceHeight = Trig.min(y + h - rowHeights[2] - cy, clipBounds[7]);
                    else
                        pieceHeight = Trig.min(rowHeights[i], clipBounds[7]);

                    while (columnRepeats > 0)
                    {
                        if (j == 1 && cx + columnWidths[j] >= x + w - columnWidths[2])
                            pieceWidth = x + w - columnWidths[2] - cx;

                        drawCommand(cmd, false, cx, cy, pieceWidth, pieceHeight, 0);

                        cx += columnWidths[j];
                        columnRepeats--;
                    }

                    // After the middle column, cx snaps to the right column's start, however far
                    // the repeated pieces went.
                    if (j == 1) cx = x + w - columnWidths[2];

                    cmd += commandSize(cmd);
                }
                cy += pieceHeight;

                rowRepeats--;
            }

            if (i == 1) cy = y + h - rowHeights[2];
        }
    }

    /**
     * The first byte of a command is its type. Types 5, 7, 8, 12 and 16 give literal widths. Types
     * 1 and 3 use a sprite cell width. Type 6 multiplies: a count of 4 with 16-pixel cells gives
     * 64. Types 4 and 10 sum three sub-commands side by side. Unknown types give 0.
     */
    private static int measureSize(int start)
    {
        int w = 0;
        switch (menuBody[start] & 0xff)
        {
            case 1:
                w = sprites[menuBody[start + 2] & 0xff].getCellWidth(menuBody[start + 3] & 0xff);
                break;

            case 5:
                w = menuBody[start + 2] & 0xff;
                break;

            case 3:
                w = sprites[menuBody[start + 2] & 0xff].getCellWidth(0);
                break;

            case 6:
                w = menuBody[start + 3] & 0xff;
                w = sprites[menuBody[start + 2] & 0xff].getCellWidth(0) * w;
                break;

            case 7:
            case 8:
            case 12:
                w = menuBody[start + 2] & 0xff;
                break;

            case 16:
                {
                w = (menuBody[start + 2] & 0xff) << 0;
                }
                break;

            case 4:
            case 10:
                {
                start += 2;
                for (int i = 0; i < 3; i++)
                {
                    w += measureSize(start);

                    start += commandSize(start);
                }
                }
                break;


            case 11:
                {
                // width of the first layer
                start += 2;

                w += measureSize(start);
                }
                break;

            default:
                break;
        }

        return w;
    }

    /**
     * Type 4 is a 3x3 grid. It sums the first command's height of each row and skips three
     * commands per row. Type 11 stacks three sub-commands, and type 10 uses only its first.
     * Unknown types give 0.
     */
    private static int measureHeight(int cmd)
    {
        int h = 0;

        switch (menuBody[cmd] & 0xff)
        {
            case 1:
                h = sprites[menuBody[cmd + 2] & 0xff].getCellHeight(menuBody[cmd + 3] & 0xff);
                break;

            case 5:
                h = menuBody[cmd + 3] & 0xff;
                break;

            case 3:
                h = sprites[menuBody[cmd + 2] & 0xff].getCellHeight(0);
                break;

            case 6:
                h = sprites[menuBody[cmd + 2] & 0xff].getCellHeight(0);
                break;

            case 7:
            case 8:
            case 12:
                h = menuBody[cmd + 3] & 0xff;
                break;

            case 16:
                {
                h = (menuBody[cmd + 3] & 0xff) << 0;
                }
                break;

            case 10:
                {
                // height of the first layer
                cmd += 2;

                h += measureHeight(cmd);
                }
                break;


            case 11:
                {
                cmd += 2;

                for (int i = 0; i < 3; i++)
                {

                    h += measureHeight(cmd);

                    cmd += commandSize(cmd);
                }
                }
                break;


            case 4:
                cmd += 2;
                for (int i = 0; i < 3; i++)
                {
                    h += measureHeight(cmd);

                    for (int j = 0; j < 3; j++) cmd += commandSize(cmd);
                }
                break;

            default:
                break;
        }

        return h;
    }

    /*
     * Draws a screen from a byte-coded layout script. runCommand reads one node header at menuBase:
     * its flags, a rectangle and child links. It moves the rectangle by its parent's origin, draws the
     * node's record through drawCommand, and recurses into its children. drawCommand looks up each
     * record in data and picks a sprite, number, text, bar, box, panel or grid by the record's first
     * byte. A branch node patches data with readBlock, runs one node from another entry, and then
     * refreshes data from menuData so the patch never outlives that node. readVariables moves values
     * between colorPalette and settings2, and setViewport fills cursorPos.
     */

  /**
   * Byte what+1 of every record gates drawing, so a zero there skips the record. Anchor 1 moves x
   * to the right edge and sets bit 8, anchor 2 moves it to the centre and sets bit 1, and anything
   * else sets bit 4; those bits go to every sprite and text call.
   */
  private static void drawCommand(int what, boolean useGivenSize, int left, int top, int width, int height, int anchor) {
    graphics.setClip(0, 0, 180, 320);
    int anchorBits = 0;
    switch (anchor) {
      case 1:
        left += width;
        anchorBits |= 8;
        break;
      case 2:
        left += width / 2;
        anchorBits |= 1;
        break;
      default:
        anchorBits |= 4;
        break;
    }
    switch (menuBody[what] & 0xff) {
      case 1: {
        // SPRITE
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }
        Sprite.setClipRect(graphics, left, top, width, height);
        if (menuBody[what + 1] != 0) {
          if (sprites[menuBody[what + 2] & 0xff] != null)
            sprites[menuBody[what + 2] & 0xff].drawCell(
                    graphics,
                    left,
                    top,
                    menuBody[what + 3] & 0xff,
                    menuBody[what + 4] & 0xff,
                    anchorBits,
                    0);
        }
        break;
      }
      case 3: {
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (menuBody[what + 1] != 0) {
          if (sprites[menuBody[what + 2] & 0xff] != null)
            sprites[menuBody[what + 2] & 0xff].drawCell(
                    graphics,
                    left,
                    top,
                    0,
                    menuBody[what + 3] & 0xff,
                    anchorBits,
                    0);
        }
        break;
      }
      case 12: {
        // NUMBER
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (menuBody[what + 1] != 0) {
          // Four big-endian bytes form a signed 32-bit value.
          int value = ((menuBody[what + 6] & 0xff) << 24) | ((menuBody[what + 7] & 0xff) << 16) | ((menuBody[what + 8] & 0xff) << 8) | (menuBody[what + 9] & 0xff);

          // Values between -1000 and 1000 are spelled into hintText by hand. For -42: signlen is 1
          // and '-' is written, value becomes 42, the two-digit branch writes '4' and '2', and offs is 3.
          if (value < 1000 && value > -1000) {
            int offs = 0, signlen = 0;
            if (value < 0) {
              offs = signlen = 1;
              hintText.setCharAt(0, '-');
              value = value * -1;
            }
            if (value < 10) {
              offs = signlen + 1;
              hintText.setCharAt(signlen + 0, (char) ('0' + (value % 10)));
            } else if (value < 100) {
              offs = signlen + 2;
              hintText.setCharAt(signlen + 0, (char) ('0' + (value / 10)));
              hintText.setCharAt(signlen + 1, (char) ('0' + (value % 10)));
            } else {
              offs = signlen + 3;
              int lastTwoDigits = value % 100;
              hintText.setCharAt(signlen + 0, (char) ('0' + (value / 100)));
              hintText.setCharAt(signlen + 1, (char) ('0' + (lastTwoDigits / 10)));
              hintText.setCharAt(signlen + 2, (char) ('0' + (value % 10)));
            }
            drawSpriteAt(left, top, menuBody[what + 4] & 0xff, hintText, 0, offs, menuBody[what + 5] & 0xff, 255, 0x10 | anchorBits);
          } else {
            // Larger values are formatted by writeDecimal into paletteBytes using bytes 2 and 3,
            // then copied into timeText for drawing.
            int len = writeDecimal(paletteBytes, 0, value, menuBody[what + 2], menuBody[what + 3]);
            timeText = copyBuffer(timeText, readCString(paletteBytes, 0, len));
            drawSpriteAt(left, top, menuBody[what + 4] & 0xff, timeText, 0, len, menuBody[what + 5] & 0xff, 255, 0x10 | anchorBits);
          }
        }
        break;
      }
      case 7: {
        // STRING
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (menuBody[what + 1] != 0) {
          // Text id is the big-endian word at bytes 4 and 5 plus the offset byte 6.
          int translationIndex = (((menuBody[what + 4] & 0xff) << 8) | (menuBody[what + 5] & 0xff)),     // WORD
                  translationOffset = menuBody[what + 6] & 0xff;
          titleText = Assets.getText(titleText, 0, translationIndex, translationOffset);
          if (screenId == 1 &&
                  (translationIndex + translationOffset == 336 ||
                          translationIndex + translationOffset == 0xb3 ||
                          translationIndex + translationOffset == 99 ||
                          (titleText.compareTo(detailText) == 0))) {
            // Scrolling is tried only in stage 1, for these id sums or when the text matches
            // detailText; otherwise the text is drawn once below.
            int currentEntry = drawCellWidthSlot(menuBody[what + 7] & 0xff, titleText, 0, titleText.length() - 0);
            if (currentEntry > width) {
              // text wider than the area is drawn scrolling
              if ((menuBody[what + 7] & 0xff) != 3) {
                // A centred anchor moved left to the middle, so half the width is taken back to
                // reach the box's left edge.
                if (anchorBits == 1)
                  left = left - (width / 2);
                // Scroller setup runs only when the row stored in clipRegion[1] differs from top.
                if (clipRegion[1] != top)
                  drawSlotEntry(clipRegion, 3, left, top, width, height, titleText, menuBody[what + 7] & 0xff, false, 1, 0, true);
                drawScrollingText(graphics, left, top, width, height, titleText, menuBody[what + 7] & 0xff, menuBody[what + 8] & 0xff, clipRegion, 1, 0);
              }
              // This break leaves the whole switch, so text that is too wide with font 3 is not
              // drawn at all.
              break;
            }
          }

          drawSpriteAt(left, top, menuBody[what + 7] & 0xff, titleText, 0, titleText.length(), menuBody[what + 8] & 0xff, 255, 0x10 | anchorBits);
        }
        break;
      }
      case 8: {
        // TEXT
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (menuBody[what + 1] != 0) {
          int translationIndex = (((menuBody[what + 4] & 0xff) << 8) | (menuBody[what + 5] & 0xff)),     // WORD
                  translationOffset = menuBody[what + 6] & 0xff;
          titleText = Assets.getText(titleText, 0, translationIndex, translationOffset);

          // layoutItems returns the height the wrapped text needs inside width.
          int h = layoutItems(menuBody[what + 7] & 0xff, titleText, 0, titleText.length(), width, height);

          // A zero in byte 9 asks for a filled backing box behind the text.
          if (menuBody[what + 9] == 0) {
            if (h < height) {
              top += ((height - h) / 2);  // push text down, so its centered
              height = h;
            }

            graphics.setClip(0, 0, 180, 320);
            graphics.setColor((((menuBody[what + 10] & 0xff) << 16) | ((menuBody[what + 11] & 0xff) << 8) | ((menuBody[what + 12] & 0xff) << 0)));
            // The colour 0xfffffe skips the fill, so the text keeps what is already drawn behind
            // it.
            if ((((menuBody[what + 10] & 0xff) << 16) | ((menuBody[what + 11] & 0xff) << 8) | ((menuBody[what + 12] & 0xff) << 0)) != 0xfffffe)
              Sprite.fillRect(graphics, left - 1, top, width + 4, height);
          }

          drawScrolled(graphics, leftSlot, left, top, menuBody[what + 7] & 0xff, titleText, 0, h, menuBody[what + 8] & 0xff, 255, 0x10 | anchorBits, false);

        }
        break;
      }
      case 6: {
        if (menuBody[what + 1] != 0) {
          // Bar value, big-endian at bytes 5 to 8; byte 4 is the full-scale value.
          int barValue = ((menuBody[what + 5] & 0xff) << 24) | ((menuBody[what + 6] & 0xff) << 16) | ((menuBody[what + 7] & 0xff) << 8) | ((menuBody[what + 8] & 0xff) << 0);

          // shorten the area in proportion to the value
          if (barValue < (menuBody[what + 4] & 0xff))
            width = width * barValue / (menuBody[what + 4] & 0xff);

          // For example, width 60, value 5 and full scale 10 clip the bar to 30 pixels. The cells
          // below still run their full count and are cut by this clip.
          Sprite.setClipRect(graphics, left, top, width, height);

          int cellCount = (menuBody[what + 3] & 0xff);
          // Byte 3 cells of frame byte 9 are laid side by side, each advancing by the width of
          // cell 0.
          for (; cellCount > 0; --cellCount) {
            sprites[menuBody[what + 2] & 0xff].drawCell(graphics, left, top, 0, menuBody[what + 9] & 0xff, anchorBits, 0);
            left += sprites[menuBody[what + 2] & 0xff].getCellWidth(0);
          }
        }
        break;
      }
      case 10: {
        if (menuBody[what + 1] != 0) {
          // Grid records: types 10, 11 and 4 pass 3x1, 1x3 and 3x3 to layoutGrid.
          layoutGrid(what, left, top, width, height, 3, 1);
        }
        break;
      }
      case 11: {
        if (menuBody[what + 1] != 0) {
          layoutGrid(what, left, top, width, height, 1, 3);
        }
        break;
      }
      case 4: {
        if (menuBody[what + 1] != 0) {
          layoutGrid(what, left, top, width, height, 3, 3);
        }
        break;
      }
      case 5: {
        if (Sprite.mirrorMode != 0) {
          // When mirrored, a full 180-wide box is widened to 320 instead of being shifted.
          if (width == 180) {
            width = 320;
          } else {
            left += 70;
            top = top - 70;
          }
        }

        if (menuBody[what + 1] != 0) {
          // useGivenSize is false only for mode-2 nodes; the box then takes its size from bytes 2
          // and 3 instead of the node rectangle.
          if (!useGivenSize) {
            width = menuBody[what + 2] & 0xff;
            height = menuBody[what + 3] & 0xff;
          }
          graphics.setClip(0, 0, 180, 320);
          // shadow
          if (menuBody[what + 13] < 0) {
            graphics.setColor(menuBody[what + 10] & 0xff0000 | menuBody[what + 11] & 0xff00 | menuBody[what + 12] & 0xff);
            Sprite.fillRect(graphics, left + 1, top + 1, width, height);
          }
          // Whenever byte 14 is not 255, both of these branches draw the background and stop,
          // whatever debugFlag holds.
          if (debugFlag && (menuBody[what + 14] & 0xff) != 255) {
            drawTiledBackground(graphics, left, top, width, height);
            break;
          }
          if (!debugFlag && (menuBody[what + 14] & 0xff) != 255) {
            drawTiledBackground(graphics, left, top, width, height);
            break;
          }
          graphics.setColor(((menuBody[what + 4] & 0xff) << 16) | ((menuBody[what + 5] & 0xff) << 8) | ((menuBody[what + 6] & 0xff) << 0));
          Sprite.fillRect(graphics, left, top, width, height);
          graphics.setColor(((menuBody[what + 7] & 0xff) << 16) | ((menuBody[what + 8] & 0xff) << 8) | ((menuBody[what + 9] & 0xff) << 0));
          // The outline uses width-1 and height-1, so it stays inside the filled area.
          Sprite.drawRect(graphics, left, top, width - 1, height - 1);
        }
        break;
      }
      case 16: {
        if (menuBody[what + 1] != 0) {
          // In these two stage and opcode pairs the caller's width is kept; otherwise byte 2 gives
          // it.
          if ((screenId != 3 || cursorX != 15) && (screenId != 1 || cursorX != 35))
            width = (menuBody[what + 2] & 0xff);
          int arrowOffset = (menuBody[what + 3] & 0xff);

          drawPanel(menuBody[what + 4] & 0xff, left, top, width, arrowOffset, (((menuBody[what + 5] & 0xff) << 24) | ((menuBody[what + 6] & 0xff) << 16) | ((menuBody[what + 7] & 0xff) << 8) | ((menuBody[what + 8] & 0xff) << 0))
              , (((menuBody[what + 9] & 0xff) << 24) | ((menuBody[what + 10] & 0xff) << 16) | ((menuBody[what + 11] & 0xff) << 8) | ((menuBody[what + 12] & 0xff) << 0))
              , (((menuBody[what + 13] & 0xff) << 24) | ((menuBody[what + 14] & 0xff) << 16) | ((menuBody[what + 15] & 0xff) << 8) | ((menuBody[what + 16] & 0xff) << 0))
              , (((menuBody[what + 17] & 0xff) << 24) | ((menuBody[what + 18] & 0xff) << 16) | ((menuBody[what + 19] & 0xff) << 8) | ((menuBody[what + 20] & 0xff) << 0))
          );
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Returns a record's length in bytes; unknown types and type 12 give 0. Grid types count their
   * 2-byte header plus three or nine times the size of the record that follows it.
   */
  private static int commandSize(int what) {
    int size = 0;
    int j;
    switch (menuBody[what] & 0xff) {
      case 1:
        size = 5;
        break;
      case 3:
        size = 4;
        break;
      case 12:
        break;
      case 7:
        size = 9;
        break;
      case 16:
        size = 21;
        break;
      case 8:
        size = 13;
        break;
      case 6:
        size = 10;
        break;
      case 5:
        size = 15;
        break;
      case 10:
      case 11:
        size += 2;
        what += 2;
        for (j = 0; j < 3; j++) {
          size += commandSize(what);
        }
        break;
      case 4:
        size += 2;
        what += 2;
        for (j = 0; j < 9; j++) {
          size += commandSize(what);
        }
        break;
      default:
    }
    return size;
  }

  /**
   * Copies menuData from menuCursor up to menuTop into data, undoing any patches made by
   * readBlock.
   */
  private static void restoreData() {
    int len = menuTop - menuCursor;
    System.arraycopy(menuData, menuCursor, menuBody, 0, len);
  }

  /**
   * Each entry names a record index and a byte offset past that record's start, then a mode byte
   * whose low three bits give the byte count. Bit 64 writes 1 or 0 from the loopState and bonus
   * test, bit 128 writes bytes of colorPalette[from] most significant first, and a clear mode reads
   * literal bytes. With write false the stream is still read, so the cursor moves past the block
   * unchanged.
   */
  private static void readBlock(boolean write) {
    int count = nextByte();
    for (int i = 0; i < count; i++) {
      int idx = nextByte();
      int to = (nextByte() + 1) + ((((menuBody[(idx << 1) + 0]) & 0xff) | ((menuBody[(idx << 1) + 1]) & 0xff) << 8));
      int j = 0;
      int mode = nextByte();
      int from;
      if ((mode & 192) != 0)
        from = nextByte();
      else
        from = 0;
      for (j = 0; j < (mode & 7); ++j, ++to) {
        int value;
        if ((mode & 64) != 0)
          value = ((loopState[7] > 0 || seatCount > rightSlot) ? 1 : 0);
        else if ((mode & 128) != 0)
          value = ((colorPalette[from] >> ((((mode & 7) - 1) - j) << 3))) & 0xFF;
        else
          value = nextByte();
        if (write) {
          menuBody[to] = (byte) value;
        }
      }
    }
  }

  /**
   * Returns branchIndex, the number of branch entries met so far, which touchY and touchX compare
   * against. Bits 0 and 1 of parentFlags are both tested: bit 0 makes the rectangle relative to
   * loopState's scroll position, and bit 1 hides the node's records.
   */
  private static int runCommand(int branchIndex, int parentFlags, int offsetX, int offsetY) {
    int hold = 255;
    int[] pos = clipBounds;
    int flags = nextByte();
    for (int i = 0; i < 4; i++)
      pos[i] = nextShort();
    if ((parentFlags & 1) != 0) {
      parentFlags = 0;
      pos[0] -= loopState[1];
      pos[1] -= loopState[6];
      if (loopState[7] > 0) {
        // Rows outside 0 to loopState[8] are hidden but still read, keeping the cursor in step.
        if (pos[1] < 0 || pos[1] >= loopState[8])
          parentFlags = 2;
      }
    }
    pos[0] += offsetX;
    pos[1] += offsetY;
    // childX and childY become the origin passed to this node's children.
    int childX = pos[0];
    int childY = pos[1];
    int record;
    int childCount;
    int mode;
    // Flag types 0 and 1 are ordinary nodes: a child count, then optional record bytes chosen by
    // bits 128, 64 and 8.
    if ((flags & 3) < 2) {
      int altRecord = 255;
      record = 255;
      childCount = nextByte();
      if ((flags & 128) != 0)
        record = nextByte();
      if ((flags & 64) != 0)
        altRecord = nextByte();

      // The alternate record from bit 64 replaces the normal one only while a branch has been
      // selected.
      if (blockInputA) {
        if (altRecord != 255)
          record = altRecord;
      }

      if ((flags & 32) != 0) {
        nextByte();
        parentFlags = 1;
      }
      if ((flags & 16) != 0)
        childX -= loopState[1];
      if ((flags & 8) != 0)
        hold = nextByte();

      System.arraycopy(pos, 0, pos, 4, 4);    // mirror old values

      mode = 0;
    } else {
      // Type 3 is a branch. The data is patched, the entry at menuEnd + 2*branch is run as a
      // single node, and then data and the cursor are restored. It returns before any drawing, so
      // the branch itself has no record.
      if ((flags & 3) == 3) {
        int branch = nextByte();
        restoreData();
        readBlock(true);
        if ((flags & 128) != 0) {
          // The selected branch is the first one when touchY is 0, or the one whose position
          // equals touchX; that branch's patch in the target entry is applied.
          if (touchY == 0 || touchX == branchIndex) {
            blockInputA = true;
            dragX = menuBase;
          }
          // Skips the four bytes, the length byte and the body that follows it, so the cursor
          // lands past the branch's extra bytes.
          menuBase += 4;
          int size = nextByte();
          menuBase += size;
          branchIndex++;
        }
        int savedBase = menuBase;
        menuBase = menuEnd;
        menuBase += branch * 2;
        menuBase = ((((menuData[menuBase + 0]) & 0xff) | ((menuData[menuBase + 1]) & 0xff) << 8));
        nextByte();
        readBlock(blockInputA);
        runCommand(branchIndex, parentFlags, childX, childY);
        blockInputA = false;
        restoreData();
        menuBase = savedBase;
        return branchIndex;
      }
      // Type 2 carries a record and a mode byte but no children; mode bits 0 and 1 give the anchor
      // and the rest go to prepareElement.
      record = nextByte();
      mode = nextByte();
      childCount = 0;
    }

    if ((parentFlags & 2) != 0) {
      record = 255;
      hold = 255;
    }

    if (record != 255 && (parentFlags & 2) == 0) {
      int command = ((menuBody[(record << 1) + 0] & 0xff) | (menuBody[(record << 1) + 1] & 0xff) << 8);
      if (prepareElement(screenId, pos, mode >> 2)) {
        drawCommand(command,
                mode != 2,
                pos[0], pos[1], pos[2], pos[3], mode & 3);
      }
    }

    // Hold records beyond the eighth are dropped, so the stack never grows past layoutRects.
    if (hold != 255 && layoutCount < 8) {
      System.arraycopy(pos, 0, layoutRects[layoutCount++], 0, 4);
    } else
      hold = 255;

    for (int i = 0; i < childCount; i++)
      branchIndex = runCommand(branchIndex, parentFlags, childX, childY);
    // The hold record is drawn after the children, over them, at the saved rectangle with
    // idleTicks taken off its height.
    if (hold != 255) {
      int[] old = layoutRects[--layoutCount];
      int command = ((menuBody[(hold << 1) + 0] & 0xff) | (menuBody[(hold << 1) + 1] & 0xff) << 8);
      drawCommand(command,
              mode != 2,
              old[0], old[1], old[2], old[3] - idleTicks, mode & 3);
    }
    return branchIndex;
  }

  /**
   * Works on the entry at menuBottom; a negative offset does nothing. The length byte after nine
   * header bytes, divided by 6, gives the number of entries. Each entry gives a colorPalette slot, a
   * flags byte whose low six bits, with the top bit set, go into paletteIndex, and an int. Bit
   * 0x40 links the slot to settings2[idx] in the direction set by write; otherwise reading loads
   * idx itself.
   */
  private static void readVariables(boolean write) {
    if (menuBottom >= 0) {
      int savedBase = menuBase;
      menuBase = menuBottom;
      menuBase += 9;
      int count = nextByte() / 6;
      for (int j = 0; j < count; j++) {
        int i = nextByte();
        int slotFlags = nextByte();
        paletteIndex[i] = (byte) ((slotFlags & 0x3F) | 0x80);
        int idx = nextInt();
        if ((slotFlags & 0x40) != 0) {
          if (write)
            settings2[idx] = colorPalette[i];
          else
            colorPalette[i] = settings2[idx];
        } else if (!write)
          colorPalette[i] = idx;
      }
      menuBase = savedBase;
    }
  }

  /**
   * Only event 0x23 in stage 1 has an effect.
   */
  private static void handleEvent(int event) {
    switch (screenId) {
      case 1:
        switch (event) {
          case 0x23:
            advanceTraining();
            break;
        }
    }
  }

  /**
   * In state 6 a zero label becomes 9. For example, leftLabel=0 and rightLabel=0 with matchState 1
   * and subState 0xb give {9, 9} without touching markerEnabled; any other case stores the values
   * and enables the marker.
   */
  public static void setViewport(int leftLabel, int rightLabel) {
    int left = leftLabel;
    int right = rightLabel;
    if (GameController.state == 6) {
      if (leftLabel == 0)
        left = 9;
      if (rightLabel == 0)
        right = 9;
    }
    if (GameController.state == 6 && MatchController.matchState == 1 &&
        (MatchController.subState == 0xb || MatchController.subState == 0x1) && left == 9 && right == 9) {
      cursorPos[0] = cursorPos[1] = 9;
    } else {
      cursorPos[0] = left;
      cursorPos[1] = right;

      HudRenderer.markerEnabled = true;
    }
  }

    /*
     * Runs a small data-driven screen script stored in the byte array menuData, and loads and saves
     * integer and byte records through Resources. runScript finds a script entry through the table in
     * the data header, resets the per-script counters and the two five-int loop records, and sets the
     * read cursor menuReadPos. On each input pass, applyControls replays the command block at
     * dragX against the pressed key bits, moves the list selection and the loop records, and
     * clears the keys it consumed. All of this state is static and shared, so each pass works on
     * whichever script was started last. The load methods pick a storage slot from difficulty and
     * decode big-endian ints, in the same layout the save methods write.
     */

    /**
     * Starts script number script in the current stage: it remaps some numbers, notifies the old
     * script, reads the entry's header and loop records, and clears all 256 counters before
     * handleAction runs.
     */
    public static void runScript(int script) {
        if (screenId == 1 && settings[7] == 1 && script == 17) {
            script = 31;
        }
        idleTicks = 0;
        storePair(-1, -1);
        int changed = 0;
        // pendingScreen holds the stage of the last script started, so handleResponse runs only
        // when a script was already active in this same stage.
        if (pendingScreen == screenId) {
            handleResponse(screenId, cursorX, script);
        }
        pendingScreen = screenId;
        int slotCount = 0;
        if (screenId == 1 && script == 1) {
            slotCount = 5;
            int slot = 208;
            if (GameController.menu.isEnabled()) {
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
        leftSlot = 0;
        if (screenId == 1) {
            rightSlot = 0;
        }
        touchX = 0;
        blockInputA = false;
        dragX = -1;
        cursorX = script;
        refreshTicks = 1;
        // little-endian 16-bit offsets from the data header
        menuEnd = menuData[4] & 0xff | (menuData[5] & 0xff) << 8;
        menuCursor = menuData[6] & 0xff | (menuData[7] & 0xff) << 8;
        menuTop = menuData[8] & 0xff | (menuData[9] & 0xff) << 8;
        // The script table's offset sits in header bytes 2 and 3. For example, bytes 0x10 and 0x02
        // give 0x0210, which is 528. The byte at that offset holds the number of entries.
        menuReadPos = menuData[2] & 0xff | (menuData[3] & 0xff) << 8;
        // Script numbers at or past the entry count take the else branch, which leaves the loop
        // records and touchY as the previous script set them.
        if (cursorX < (menuData[menuReadPos] & 0xff)) {
            menuReadPos++;
            // Each table slot is a little-endian 16-bit offset. Script 3 reads the two bytes at
            // table + 1 + 6.
            menuReadPos = menuBottom = menuData[menuReadPos + cursorX * 2 + 0] & 0xff
                    | (menuData[menuReadPos + cursorX * 2 + 1] & 0xff) << 8;
            menuReadPos += 8;
            // The eighth byte after the entry start gives the number of list items. The byte after
            // it is a length of data that is skipped.
            touchY = readByte();
            int skip = readByte();
            menuReadPos += skip;
            menuReadPos += 2;
            // Unlike the header offsets, the two layout dimensions are stored big-endian at entry
            // bytes 2-3 and 4-5.
            setViewport((menuData[menuBottom + 2] & 0xff) << 8 | (menuData[menuBottom + 3] & 0xff) << 0,
                    (menuData[menuBottom + 4] & 0xff) << 8 | (menuData[menuBottom + 5] & 0xff) << 0);
            int loop = 0;
            int base = 0;
            while (loop < 2) {
                loopState[base + 0] = 0;
                loopState[base + 1] = 0;
                loopState[base + 2] = -1;
                // A length of zero leaves the record absent, with index -1. Otherwise menuReadPos
                // moves past the rest of the record, treating length as covering the three bytes
                // read just before.
                int length = readByte();
                if (length > 0) {
                    loopState[base + 2] = readByte();
                    loopState[base + 3] = readShort();
                    // Remembers where this record's table of 16-bit values begins, so advanceLoop
                    // and the scrolling code can index into it later.
                    loopState[base + 4] = menuReadPos;
                    menuReadPos += length - 3;
                }
                loop++;
                base += 5;
            }
        } else {
            menuBottom = -1;
        }
        // Counters and their limits are reset for every script, so counter values never carry over
        // from one script to the next.
        for (int i = 0; i < 256; i++) {
            colorPalette[i] = 0;
            paletteIndex[i] = 0;
        }
        readVariables(false);
        // A pending stage-1 selection is applied once and then marked consumed with -1.
        if (defaultLanguage >= 0 && screenId == 1) {
            settings2[2] = language = defaultLanguage;
            defaultLanguage = -1;
        }
        handleAction(screenId, cursorX);
        refreshTicks = 1;
    }

    /**
     * Applies one pass of key bits to the running script and returns the bits that are still
     * unconsumed. The command block runs first, then list navigation, the credit adjustment, the
     * loop records, and finally updateSlotFlags.
     */
    private static int applyControls(int keys) {
        if (screenId == 3 && cursorX == 11)
            keys = keys & ~4 & ~8;
        // Key 0x40 cancels 0x20 when both are pressed together.
        if ((keys & 0x40) != 0)
            keys &= ~0x20;
        if (dragX > 0) {
            menuReadPos = dragX;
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
                // Bit 7 marks a conditional command: when counter colorPalette[condition] is zero, the
                // alternate byte replaces the argument.
                if ((command & 128) != 0) {
                    int condition = readByte();
                    extra = readByte();
                    --remaining;
                    --remaining;
                    if (colorPalette[condition] == 0)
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
                        // Opcodes 0 and 1 remember the current script in dragY and request
                        // script argument. Opcodes 2 and 3 request a return to dragY.
                        case 0:
                            readVariables(true);
                        case 1:
                            dragY = cursorX;
                            nextScript = argument;
                            MultiTapInput.commitMultiTap();
                            break;
                        case 2:
                            readVariables(true);
                        case 3:
                            nextScript = dragY;
                            MultiTapInput.commitMultiTap();
                            break;
                        // Increments a counter within its limit. With limit byte 0x83 (wrap, range
                        // 3), counter 2 becomes 0; with limit 0x03, it stays at 2.
                        case 4:
                            ++colorPalette[argument];
                            if (colorPalette[argument] >= (paletteIndex[argument] & 127)) {
                                if ((paletteIndex[argument] & 128) == 0)
                                    colorPalette[argument] = (paletteIndex[argument] & 127) - 1;
                                else
                                    colorPalette[argument] -= paletteIndex[argument] & 127;
                            }
                            break;
                        // Decrements a counter. Going below 0 clamps to 0, or wraps to range - 1
                        // when bit 7 of the limit is set.
                        case 5:
                            --colorPalette[argument];
                            if (colorPalette[argument] < 0) {
                                if ((paletteIndex[argument] & 128) == 0)
                                    colorPalette[argument] = 0;
                                else
                                    colorPalette[argument] = (paletteIndex[argument] & 127) - 1;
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
                keys = handleKeyEvent(screenId, cursorX, keys, keyFilter);
            // Consumed keys are removed before the script switch and the navigation below, so they
            // cannot also move the selection.
            keys &= ~handled;
            // Runs after the whole block has been read, so the rest of this pass uses the new
            // script's touchY and loop records.
            if (nextScript >= 0)
                runScript(nextScript);
            // A menu action ends the pass early, before list navigation, credit changes and loop
            // updates.
            if (jumpMenu != 0) {
                handleMenuAction(screenId, menuAction);
                return keys;
            }
            int previous = touchX;
            // A non-zero item count enables list navigation. For example, header bits 12 to 17 set
            // to 111111 make key 1 add -1, and bits 18 to 23 play the same role for key 2.
            if (touchY != 0) {
                // signed 6-bit steps packed into the header
                if ((keys & 1) != 0)
                    touchX += header << 14 >> 26;
                if ((keys & 2) != 0)
                    touchX += header << 8 >> 26;
                // Keys 4 and 8 step the selection by one and wrap at the ends. With 5 items,
                // pressing key 4 at 0 gives 4, and pressing key 8 at 4 gives 0.
                if ((keys & 4) != 0) {
                    if (touchX > 0)
                        --touchX;
                    else
                        touchX = touchY - 1;
                    activeSlot = 0;
                }
                if ((keys & 8) != 0) {
                    if (touchX < touchY - 1)
                        ++touchX;
                    else
                        touchX = 0;
                    activeSlot = 0;
                }
                // navigateMenu receives both the old and the new index and may replace the result,
                // so it has the last word on the selection.
                touchX = navigateMenu(screenId, cursorX, previous, touchX, keys);
                // When the second loop record exists, it acts as a scroll window: [6] is the
                // window start, [8] its span, and [9] the table of item positions.
                if (loopState[7] > 0) {
                    int position = menuData[loopState[9] + touchX * 2 + 0] & 255 | (menuData[loopState[9] + touchX * 2 + 1] & 255) << 8;
                    // Steps the window back while the selected item's position lies above its
                    // start. The second loop steps it forward while the position lies beyond start
                    // + span, and both stop at the table ends.
                    while (position < loopState[6] && loopState[5] > 0) {
                        --loopState[5];
                        loopState[6] = menuData[loopState[9] + loopState[5] * 2 + 0] & 255 | (menuData[loopState[9] + loopState[5] * 2 + 1] & 255) << 8;
                    }
                    while (position > loopState[6] + loopState[8] && loopState[5] < loopState[7]) {
                        ++loopState[5];
                        loopState[6] = menuData[loopState[9] + loopState[5] * 2 + 0] & 255 | (menuData[loopState[9] + loopState[5] * 2 + 1] & 255) << 8;
                    }
                }
            }
        } else if (screenId == 1 && cursorX == 26)
            keys = handleKeyEvent(screenId, cursorX, keys, -1);
        // With no second loop record, keys 4 and 8 move credit by rightSlot instead. Credit never
        // drops below 0 and grows only while credit + rightSlot stays below seatCount, so with a
        // bank of 10 and 35 points, 20 goes to 30 and then stays there.
        if (loopState[7] < 0) {
            if ((keys & 4) != 0) {
                if (leftSlot > 0) {
                    leftSlot -= rightSlot;
                    GameController.gameKeys = 0;
                    HudRenderer.fadeActive = true;
                }
                if (leftSlot < 0)
                    leftSlot = 0;
            }
            if ((keys & 8) != 0 && leftSlot + rightSlot < seatCount) {
                leftSlot += rightSlot;
                GameController.gameKeys = 0;
                HudRenderer.fadeActive = true;
            }
        }
        // The first record always follows keys 1 and 2. The second follows keys 4 and 8 only when
        // no list navigation uses those keys.
        advanceLoop(keys, 1, 0);
        if (touchY == 0)
            advanceLoop(keys, 4, 5);
        updateSlotFlags();
        return keys;
    }

    /**
     * Scans the command block for the first command bound to key bit 0, without running it. The
     * result is true only when that command is a counter step (opcode 4 or 5), and false when
     * there is no such command. It moves menuReadPos as a side effect.
     */
    private static boolean hasPendingExit() {
        int keyMask = 1;
        if (dragX > 0) {
            menuReadPos = dragX;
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
                    if (colorPalette[condition] == 0) {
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
            loopState[base + 1] = menuData[loopState[base + 4] + loopState[base + 0] * 2 + 0] & 255 | (menuData[loopState[base + 4] + loopState[base + 0] * 2 + 1] & 255) << 8;
        }
    }

    /**
     * Decodes count big-endian ints from stored slot slot into values. It returns 0 on success and
     * 1 when the slot is empty or any exception occurs, for example data that is too short.
     */
    public static int loadIntArray(int[] values, int count, int slot, boolean withHeader) {
        int offset = 0;
        byte failed = 0;
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                // The two-byte header is expected only outside stage 3, so saving and loading must
                // happen under the same stage rule. Both bytes are sign-extended, so a stored byte
                // of 200 comes back as -56.
                if (withHeader && screenId != 3) {
                    language = data[offset++];
                    languageOffset = data[offset++];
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
        switch (channelCount) {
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
        System.gc();
        return failed;
    }

    /**
     * Copies count raw bytes into target and then the next 128 bytes into the 16 by 8 nameTable,
     * so the slot needs at least count + 128 bytes.
     */
    public static int loadBytes(byte[] target, int count) {
        byte slot = 0;
        switch (channelCount) {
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
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                for (int i = 0; i < count; ++i)
                    target[i] = data[i];
                int offset = count;
                for (int row = 0; row < 16; ++row) {
                    for (int column = 0; column < 8; ++column)
                        nameTable[row][column] = data[column + offset];
                    offset += 8;
                }
            } else
                failed = 1;
        } catch (Exception ex) {
            failed = 1;
        }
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
        switch (channelCount) {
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
        try {
            byte[] data = Resources.loadStoredBytes(slot);
            if (data != null) {
                if (withHeader && screenId != 3) {
                    language = data[offset++];
                    languageOffset = data[offset++];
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
        switch (channelCount) {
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
        if (withHeader && screenId != 3) {
            data[offset++] = (byte) language;
            data[offset++] = (byte) languageOffset;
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

    /*
     * Static state and helpers shared by the menu, loading screen and storage code. Three encoders
     * flatten pixel grids, raw bytes plus the glyph table, or int arrays into byte arrays and pass
     * them to Resources.storeBytes. They return 0 on success and 1 on failure. drawProgress paints the
     * loading screen and its bar. processState fills settings2 from the banks when a mode starts, and
     * applyStateChange copies those values back and releases buffers when it ends. navigateMenu turns
     * key bits and the current row into the next selected row, updating colorPalette flags and the viewport
     * as it goes.
     */

    /**
     * Packs each pixel most significant byte first, so 0x11223344 becomes 11 22 33 44, row by row
     * into rows*cols*4 bytes. The storage slot comes from difficulty.
     */
    public static int encodePixels(int[][] pixels, int rows, int cols)
    {
        int offset = 0, index = 0, result = 0;
        // Only difficulties 0 to 3 pick a slot. Any other value leaves index at 0.
        switch (Assets.channelCount)
        {
        case 0:
            index = 0;
            break;
        case 1:
            index = 1;
            break;
        case 2:
            index = 2;
            break;
        case 3:
            index = 3;
            break;
        }

        int totalBytes = rows * cols * 4;
        // Requests a collection before the buffer allocation, which may be large.
        System.gc();
        byte[] data = new byte[totalBytes];

        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                data[offset + 0] = (byte) ((pixels[i][j] >> 24) & 0xff);
                data[offset + 1] = (byte) ((pixels[i][j] >> 16) & 0xff);
                data[offset + 2] = (byte) ((pixels[i][j] >> 8) & 0xff);
                data[offset + 3] = (byte) ((pixels[i][j] >> 0) & 0xff);
                offset += 4;
            }
        }

        boolean success = Resources.storeBytes(index, data, totalBytes);
        // Dropping the reference lets the buffer be reclaimed as soon as the call returns.
        data = null;
        if (!success)
            result = 1;
        return result;
    }

    /**
     * Stores the first length bytes of input followed by the 16x8 glyph table, in the slot picked
     * from difficulty as in encodePixels. For example, a length of 10 gives 138 bytes, and input
     * must hold at least length entries.
     */
    public static int encodeWithTrailer(byte[] input, int length)
    {
        int index = 0, result = 0, selection = 0;

        switch (Assets.channelCount)
        {
        case 0:
            selection = 0;
            break;
        case 1:
            selection = 1;
            break;
        case 2:
            selection = 2;
            break;
        case 3:
            selection = 3;
            break;
        }

        int total = 16 * 8;
        int totalBytes = length + total;

        System.gc();
        byte[] data = new byte[totalBytes];

        int offset2 = 0;
        for (int i = 0; i < length; i++)
        {
            data[offset2] = input[i];
            offset2++;
        }

        // Append the 16x8 glyph table after the input bytes
        for (int i = 0; i < 16; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                data[offset2] = nameTable[i][j];
                offset2++;
            }
        }
        boolean success = Resources.storeBytes(selection, data, totalBytes);
        data = null;
        if (!success)
        {
            result = 1;
        }

        return result;
    }

    /**
     * Big-endian int encoder like encodePixels, but the caller chooses the slot. With useTrailer,
     * two extra bytes are reserved, normally at the front for language and languageOffset.
     */
    public static int encodeInts(int[] input, int count, int index, boolean useTrailer)
    {
        int offset = 0, result = 0;
        int length = count * 4;
        if (useTrailer)
            length += 2;
        System.gc();
        byte[] data = new byte[length];
        // When stage is 3 the header is skipped, so the ints start at offset 0 and the two
        // reserved bytes stay zero at the end. Each header value keeps only its low 8 bits, so -1
        // is written as 0xFF.
        if (useTrailer && Assets.screenId != 3)
        {
            data[offset++] = (byte) Assets.language;
            data[offset++] = (byte) Assets.languageOffset;
        }

        for (int i = 0; i < count; i++)
        {
            data[offset + 0] = (byte) ((input[i] >> 24) & 0xff);
            data[offset + 1] = (byte) ((input[i] >> 16) & 0xff);
            data[offset + 2] = (byte) ((input[i] >> 8) & 0xff);
            data[offset + 3] = (byte) ((input[i] >> 0) & 0xff);
            offset += 4;
        }

        boolean success = Resources.storeBytes(index, data, length);
        data = null;
        if (!success)
            result = 1;
        return result;
    }

    /**
     * Draws on a fixed 180x320 area: the splash centred, or a solid fill when there is none. Only
     * states 3 and 5 also get the bar and overlay.
     */
    public static void drawProgress(Canvas2 graphics, int current, int total)
    {
        graphics.setColor(0xc1351a);
        graphics.setClip(0, 0, 180, 320);

        if (GameController.splash != null)
            graphics.drawImage(GameController.splash, 90, 160, Sprite.identity(3));

        else
            graphics.fillRect(0, 0, 180, 320);

        if (GameController.state == 3 || GameController.state == 5)
        {
            if (GameController.state == 5)
                setViewport(9, 9);
            int y = 310;
            int x = 44;
            y += 2;
            int width = 93;
            int height = 5;
            graphics.setColor(0x911f08);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(0x000000);
            graphics.drawRect(x, y, width, height);
            // Fill width is 90*current/total inside a 93x5 frame at (44, 312); for example, 5 of
            // 10 gives 45 pixels.
            if (current > 0)
            {
                if (current > total)
                    current = total;
                if (GameController.splash != null)
                    graphics.setColor(0xf8cf1d);
                else
                    graphics.setColor(0xf8cf1d);
                graphics.setClip(x + 1, y + 1, width - 1, height - 1);
                // On completion, current is pushed past total, so the width becomes far larger
                // than the bar. For example, 10 of 10 gives 90*138/10 = 1242, which the clip above
                // trims to the full 92-pixel interior.
                if (current == total)
                    current += 128;
                graphics.fillRect(x + 1, y + 1, 90 * current / total, height - 1);
            }

            // The clip is reset to the whole area before the overlay is drawn, because the bar
            // clip would cut it off.
            graphics.setClip(0, 0, 180, 320);
            // The overlay sits overlayHeight + 2 pixels above the bar and is hidden when debugFlag
            // is 1 or 2.
            if (overlay != null && HudRenderer.screenTop != 1 && HudRenderer.screenTop != 2)
                graphics.drawImage(overlay, 90, y - overlayHeight - 2, Sprite.identity(17));
        }
    }

    /**
     * Mode 1 parses the version, allocates work buffers, writes defaults into settings2 and stores
     * the sound and icon state through bank 1. Mode 3 loads bank 3 and records the same state in
     * its own encoding. Any exception or error, including OutOfMemoryError, sets stageRestart to
     * 1, and result is returned unchanged.
     */
    private static int processState(int mode, int result)
    {

        try
        {
            switch (mode)
            {
            case 1:
                try
                {
                    // Split the MIDlet version into its three dot-separated numbers
                    int last = 0;
                    // A value with fewer than two dots throws inside this try. The exception is
                    // swallowed, and the dateParts entries already parsed are kept.
                    String version = SDKMIDlet.getProperty("MIDlet-Version");

                    if (version != null)
                    {
                        int next = version.indexOf('.', last);
                        dateParts[0] = Integer.parseInt(version.substring(last, next));
                        last = next + 1;
                        next = version.indexOf('.', last);
                        dateParts[1] = Integer.parseInt(version.substring(last, next));
                        last = next + 1;
                        dateParts[2] = Integer.parseInt(version.substring(last, version.length()));
                    }
                }
                catch (Exception e)
                {
                }
                try
                {
                    cellGrid = new int[2][10];
                    frameTable = new byte[2][51];
                    sfixBytes = new byte[39];
                    barValues = new int[11][2];
                }
                catch (Exception e)
                {
                }
                for (int i = 0; i < 2; i++)
                    touchPoint[i] = -1;
                // settings2 must already exist with at least 196 entries, since index 195 is
                // written.
                settings2[0] = 0;
                settings2[1] = 0;
                settings2[3] = 1;
                settings2[195] = 2;
                settings2[4] = 1;
                settings2[2] = language;
                settings2[10] = 1;
                Assets.loadBank(1);
                // In bank 1, 0 means sound is active; applyStateChange mode 1 reads it back with
                // the same meaning.
                if (GameController.isSoundActive())
                    settings2[0] = 0;
                else
                    settings2[0] = 1;
                if (activeIcon == 1)
                    settings2[1] = 0;
                else if (activeIcon == 0)
                    settings2[1] = 1;
                Assets.restoreBank(1);
                break;
            case 2:
                Assets.loadBank(1);
                break;
            case 3:
                Assets.loadBank(3);
                // Bank 3 uses the opposite encoding, where 1 means sound is active, matching
                // applyStateChange mode 3.
                if (GameController.isSoundActive())
                    settings2[0] = 1;
                else
                    settings2[0] = 0;
                if (activeIcon == 0)
                    settings2[16] = 1;
                else
                    settings2[16] = 0;
                break;
            }

        }
        catch (Exception e)
        {
            GameController.stageRestart = 1;
        }
        catch (OutOfMemoryError e)
        {
            GameController.stageRestart = 1;
        }
        catch (Error e)
        {
            GameController.stageRestart = 1;
        }
        return result;
    }

    /**
     * Mode 1 applies the stored sound flag and icon, then frees everything processState and the
     * tables hold. Mode 3 only restores bank 3 and applies its values. Other modes do nothing.
     */
    private static void applyStateChange(int mode)
    {

        int i = mode;

        switch (i)
        {
        case 1:
            if (settings2 != null)
            {
                GameController.setSoundActive(settings2[0] == 0);
                languageOffset = settings2[0];
                activeIcon = (byte) settings2[1];
            }
            // In state 3 the bank is not written back.
            if (settings2 != null && GameController.state != 3)
                Assets.restoreBank(1);
            // pageLabels and entries are indexed without a null check, so mode 1 expects both to
            // be allocated with at least 16 and 8 slots.
            for (i = 0; i < 16; i++)
                pageLabels[i] = null;
            pageLabels = null;
            teamBytes = null;
            clearTables();

            teamSlots = null;
            lineData = null;
            for (i = 0; i < 8; i++)
                entries[i] = null;
            entries = null;
            if (cellGrid != null)
            {
                cellGrid[0] = null;
                cellGrid[1] = null;
            }
            cellGrid = null;
            frameTable = null;
            sfixBytes = null;
            barValues = null;
            TournamentBoard.releaseResources();
            // Collects once, after every reference above has been cleared.
            System.gc();
            break;
        case 3:
            if (settings2 != null)
            {
                Assets.restoreBank(3);
                GameController.setSoundActive(settings2[0] == 1);
                activeIcon = (byte) settings2[16];
            }
            break;
        }
    }

    /**
     * Drops the channel, settings and byte tables so they can be reclaimed.
     */
    private static void clearTables()
    {
        channelTable = null;
        settings = null;
        adTableBytes = null;
        recordData = null;
    }

    /**
     * Only section 1 is handled, and any other section returns newRow unchanged. Bits 0x4 and 0x8 of
     * key move between rows. colorPalette[144] and colorPalette[145] hold opposite values and mark which
     * page is shown. colorPalette[143] records whether the result lies in the option rows.
     */
    private static int navigateMenu(int section, int script, int oldRow, int newRow, int key)
    {
        int result = newRow;

        switch (section)
        {
        case 1:
            switch (script)
            {
            case 0:
                if ((key & 0x4) != 0)
                {
                    if (oldRow == 0)
                    {
                        result = 0;
                        colorPalette[143] = 0;
                    }
                    else if (oldRow == gridColumns + 1 && MatchController.gameMode == 5)
                    {
                        if (colorPalette[144] == 1)
                        {
                            colorPalette[144] = 0;
                            result = gridRows;
                            colorPalette[145] = 1;
                            Assets.loadUnitSlots(false);
                        }
                        else
                            result = gridColumns + 1;
                    }
                    if (result == hoverIndex)
                        result--;
                }
                if ((key & 0x8) != 0 && colorPalette[144] == 0)
                {
                    // Bit 0x8 on gridRows flips to the page with flag 144 set and lands on its
                    // first option row.
                    if (oldRow == gridRows)
                    {
                        colorPalette[143] = 1;
                        colorPalette[144] = 1;
                        colorPalette[145] = 0;
                        if (MatchController.gameMode == 5)
                            result = gridColumns + 1;
                        else
                            result = gridColumns;
                        Assets.loadUnitSlots(false);
                    }
                    if (result == hoverIndex)
                        result++;
                }
                if ((key & 0x4) != 0 && colorPalette[144] == 1)
                {
                    if (oldRow == gridColumns)
                    {
                        colorPalette[145] = 1;
                        colorPalette[143] = 1;
                        colorPalette[144] = 0;
                        result = gridRows;
                        Assets.loadUnitSlots(false);
                    }
                }
                if ((key & 0x8) != 0 && colorPalette[144] == 1)
                {
                    if (oldRow == gridGap)
                    {
                        colorPalette[143] = 1;
                        result = gridGap;
                    }
                }
                // Flipping the page sets touchX to the new row. It then rebuilds unit slots
                // and menu states so the new page shows at once.
                if (result == hoverIndex)
                {
                    if (MatchController.gameMode == 5)
                        result = gridColumns + 1;
                    else
                        result = gridColumns;
                    if (colorPalette[144] == 1)
                    {
                        colorPalette[144] = 0;
                        colorPalette[145] = 1;
                    }
                    else
                    {
                        colorPalette[144] = 1;
                        colorPalette[145] = 0;
                    }
                    touchX = result;
                    Assets.loadUnitSlots(false);
                    Assets.updateMenuStates();
                }
                // The viewport follows the row. Option rows use (7, 8). Upper rows use (18, 8)
                // only when not in demo and turnCount is 2, and (9, 8) otherwise.
                if (result >= gridColumns)
                {
                    Assets.setViewport(7, 8);
                    colorPalette[143] = 1;
                }
                else
                {
                    if (isDemo || turnCount != 2)
                        Assets.setViewport(9, 8);
                    else
                        Assets.setViewport(18, 8);
                    colorPalette[143] = 0;
                }
                break;
            // A scrolled list with keyOffset as the scroll position. Bit 0x4 on row 1 scrolls back
            // one entry when keyOffset is above 0 and refreshes the rows from
            // channelTable[currentChannel].
            case 20:
                if ((key & 0x4) != 0)
                {
                    if (oldRow == 1)
                        result = 1;
                    if (oldRow == 1 && Assets.keyOffset != 0)
                    {
                        Assets.keyOffset--;
                        TournamentBoard.recordFormattedNames(channelTable[currentChannel]);
                        TournamentBoard.fillPlayerRows(channelTable[currentChannel]);
                    }
                }
                else if ((key & 0x8) != 0 && (shakeAmount == oldRow + Assets.keyOffset || oldRow == 6))
                {
                    result = oldRow;
                    if (shakeAmount != oldRow + Assets.keyOffset)
                    {
                        Assets.keyOffset++;
                        TournamentBoard.recordFormattedNames(channelTable[currentChannel]);
                        TournamentBoard.fillPlayerRows(channelTable[currentChannel]);
                    }
                }
                break;
            // Only changes the viewport. The returned row stays newRow.
            case 30:
                if (newRow == 0)
                {
                    if (MultiTapInput.isActive())
                        Assets.setViewport(18, 9);
                    else
                        Assets.setViewport(79, 8);
                }
                else
                    Assets.setViewport(80, 8);
                break;
            }
            break;
        }
        return result;
    }

    /*
     * Draws the contents of one on-screen panel into the shared `graphics` canvas, with panelX,
     * panelY, panelW and panelH used as the panel's x, y, width and height, and row and slotIndex
     * as row or slot indices. It branches
     * first on the static `stage` and then on `panelType`. The values it shows come from the shared
     * static tables (colorPalette, attrBuffer, countTable, settings2 and others). Every number is built
     * in the single reusable `codeBuilder` and copied into `cacheRows[1][0]` before it is drawn. Some
     * branches also change shared state: the animation frame and timer, `refreshTicks`, `rowFlags`
     * and `matchGrid`.
     */

	private static void drawPanel(int panelType, int panelX, int panelY, int panelW, int panelH, int row, int slotIndex,
								   int queryNumMaxLen, int update) {

		// Computed before the layout shift below, so the centred text in the row == 0 branch uses
		// the unshifted x.
		final int screenCenterX = panelX + panelW / 2;

		// offset of the current team inside the per-player tables
		int teamOffset = colorPalette[144] * 11;

		if (Sprite.mirrorMode != 0) {
			panelX += 70;
			panelY -= 70;
		}

		switch (screenId) {
		case 1:
			switch (panelType) {
			case 1:
				switch (row) {
				case 0: {
					// The slot's number from `pickColorForSlot` is drawn centred one pixel above
					// the panel, in the per-slot colour at colorPalette[88 + slotIndex].
					int value = pickColorForSlot(slotIndex, colorPalette[1]);
					int color = colorPalette[88 + slotIndex];
					codeBuilder.setLength(0);
					codeBuilder.append(value);
					// The result of `copyBuffer` is stored back because it may hand back a
					// different buffer than the one passed in.
					cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
					drawSpriteAt(screenCenterX, panelY - 1, 1, cacheRows[1][0], 0, codeBuilder.length(), color, 255, 17);
					break;
				}

				case 1: {
					int i = panelX + (panelW - sprites[10].getCellWidth(0)) / 2;
					int y = panelY + (panelH - sprites[10].getCellHeight(0)) / 2;
					sprites[10].drawCell(graphics, i, y, 0, 0, 20, 0);
					// Stepping 2 px inside the frame matches the 4 px taken off the width and
					// height, leaving a 2 px border on each side.
					y += 2;
					i += 2;
					// A stamina of 25600 fills the inner width. Example: with a 44 px cell and a
					// value of 12800, the bar is 12800 * 40 / 25600 = 20 px.
					int fillWidth = countTable[slotIndex + teamOffset] * (sprites[10].getCellWidth(0) - 4) / 25600;
					int height = sprites[10].getCellHeight(0) - 4;
					graphics.setColor(0x3EB545);
					graphics.fillRect(i, y, fillWidth, height);
					break;
				}

				case 2: {
					int value = attrBuffer[slotIndex + teamOffset];

					int cellWidth = sprites[9].getCellWidth(0);
					int i = panelX + (panelW - sprites[9].getCellWidth(0)) / 2;
					int barTop = panelY + (panelH - sprites[9].getCellHeight(0)) / 2;
					sprites[9].drawCell(graphics, i, barTop, 0, 0, 20, 0);

					int startOffset;
					int blockColor;
					int separatorColor;

					// positive values grow to the right, negative ones to the left
					if (value > 0) {
						// Each unit takes 4 px (a 3 px block plus a 1 px separator). Positive runs
						// start just right of centre, with the separator drawn first. Negative
						// runs start 4 px per unit further left, with the separator drawn last, so
						// they end at centre. Example: -3 starts at w/2 - 13 and ends at w/2 - 1.
						startOffset = cellWidth / 2 + 2 - 1;
						blockColor = 4109637;
						separatorColor = 2054690;
					} else {
						startOffset = cellWidth / 2 - 2 + 1 - 4 * Trig.abs(value);
						blockColor = 14492455;
						separatorColor = 7213331;
					}
					int step = 0;
					// A value of zero draws only the frame.
					for (int unit = 0; unit < Trig.abs(value); unit++) {
						if (value > 0) {
							graphics.setColor(separatorColor);
							graphics.fillRect(i + startOffset + step, barTop + 2, 1, 5);
							step++;
						}
						graphics.setColor(blockColor);
						graphics.fillRect(i + startOffset + step, barTop + 2, 3, 5);

						step += 3;

						if (value < 0) {
							graphics.setColor(separatorColor);
							graphics.fillRect(i + startOffset + step, barTop + 2, 1, 5);
							step++;
						}
					}
					break;
				}

				case 3: {
					// The width left over after four icons is split into the three gaps between
					// them.
					int gap = (panelW - sprites[8].getCellWidth(0) - sprites[8].getCellWidth(1)
							- sprites[8].getCellWidth(2) - sprites[8].getCellWidth(7)) / 3;
					int i = 0;
					final int color = colorPalette[88 + slotIndex];
					int anim;
					int i6;

					// For each of the three counters, zero picks an idle cell (a different one
					// when slotIndex is the selected row, touchX - gridColumns) and hides the
					// number. A non-zero count picks the active cell and prints the count beside
					// it.
					if (colorPalette[121 + slotIndex] == 0) {
						if (slotIndex == touchX - gridColumns)
							anim = 5;
						else
							anim = 3;

						i6 = 0;
					} else {
						i6 = colorPalette[121 + slotIndex];
						anim = 0;
					}
					int anim5;
					int numMax2;
					if (colorPalette[132 + slotIndex] == 0) {
						if (slotIndex == touchX - gridColumns)
							anim5 = 5;
						else
							anim5 = 3;

						numMax2 = 0;
					} else {
						numMax2 = colorPalette[132 + slotIndex];
						anim5 = 1;
					}
					int anim4;
					int numMax3;
					if (colorPalette[110 + slotIndex] == 0) {
						if (slotIndex == touchX - gridColumns)
							anim4 = 9;
						else
							anim4 = 8;
						numMax3 = 0;
					} else {
						numMax3 = colorPalette[110 + slotIndex];
						anim4 = 7;
					}
					int anim3;
					// If any bit in the 0x1c0 mask is set in the player's condition flags, the
					// fourth icon uses cell 2.
					if ((flags[slotTable[0][slotIndex + teamOffset]] & 0x1c0) == 0)
						if (slotIndex == touchX - gridColumns)
							anim3 = 6;
						else
							anim3 = 4;
					else
						anim3 = 2;

					// All four icons share one top edge, centred using the height of cell 0.
					int top = panelY + (panelH - sprites[8].getCellHeight(0)) / 2;

					sprites[8].drawCell(graphics, panelX + i, top, anim4, 0, 20, 0);
					if (numMax3 != 0) {
						codeBuilder.setLength(0);
						codeBuilder.append(numMax3);
						cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
						drawSpriteAt(panelX + i + sprites[8].getCellWidth(anim4) + 2, top, 1, cacheRows[1][0], 0,
								codeBuilder.length(), color, 255, 20);
					}
					i += sprites[8].getCellWidth(anim4) + gap;
					sprites[8].drawCell(graphics, panelX + i, top, anim, 0, 20, 0);

					if (i6 != 0) {
						codeBuilder.setLength(0);
						codeBuilder.append(i6);
						cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
						drawSpriteAt(panelX + i + sprites[8].getCellWidth(0) + 2, top, 1, cacheRows[1][0], 0,
								codeBuilder.length(), color, 255, 20);
					}
					i += sprites[8].getCellWidth(0) + gap;

					sprites[8].drawCell(graphics, panelX + i, top, anim5, 0, 20, 0);
					if (numMax2 != 0) {
						codeBuilder.setLength(0);
						codeBuilder.append(numMax2);
						cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
						drawSpriteAt(panelX + i + sprites[8].getCellWidth(0) + 2, top, 1, cacheRows[1][0], 0,
								codeBuilder.length(), color, 255, 20);
					}
					i += sprites[8].getCellWidth(1) + gap;

					sprites[8].drawCell(graphics, panelX + i, top, anim3, 0, 20, 0);

					break;
				}

				default:
					break;
				}

				break;

			case 2: {
				// This value is used as the height of each text row below.
				int rowHeight = getLineHeight(1) + 0;

				// With fewer than two entries, the hero image replaces the numbered badge and the
				// text rows are skipped.
				if (touchX < 2) {
					panelY += 6;

					int i = panelX + (panelW - sprites[2].getCellWidth(0)) / 2;
					int y = panelY + (panelH - sprites[2].getCellHeight(0) - rowHeight * 2 - 2) / 2;

					int heroIndex = MatchController.selectedImageIndex();
					Sprite.drawImage(graphics, heroes[heroIndex], i, y);
					break;
				}

				int i = panelX + (panelW - sprites[11].getCellWidth(0)) / 2;
				int y = panelY + (panelH - sprites[11].getCellHeight(0) - rowHeight * 2 - 2) / 2;
				sprites[11].drawCell(graphics, i, y, 0, 0, 20, 0);

				// The badge, value and label all describe the currently selected slot.
				int slot = touchX - gridColumns;
				int number = colorPalette[77 + slot];
				int cellRow = shakeActive ? 1 : 0;
				int centerY = y + sprites[11].getCellHeight(0) / 2;

				// One-digit numbers are centred on the badge. Larger ones are split with /10 and
				// %10, so 12 draws cells 1 and 2. The cell row is 1 when `shakeActive` is set.
				if (number < 10) {
					sprites[12].drawCell(graphics, i + sprites[11].getCellWidth(0) / 2, centerY, number, cellRow, 3, 0);
				} else {
					// two digits centered inside the badge
					int digitGap = sprites[11].getCellWidth(0) - (sprites[12].getCellWidth(number / 10) + sprites[12]
							.getCellWidth(number % 10));
					sprites[12].drawCell(graphics, i + digitGap / 2 - 1, centerY, number / 10, cellRow, 6, 0);
					sprites[12].drawCell(graphics, i + sprites[12].getCellWidth(number / 10) + digitGap / 2, centerY, number % 10, cellRow, 6, 0);
				}

				int base = pickColorForSlot(slot, colorPalette[1]);
				int categoryColor = colorPalette[157];

				codeBuilder.setLength(0);
				// Shows current/base, where current is the base plus the attrBuffer modifier.
				// Example: base 60 with modifier -2 gives "58/60".
				codeBuilder.append(base + attrBuffer[slot + teamOffset]);
				codeBuilder.append("/");
				codeBuilder.append(base);
				cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);

				// The colour index is 2 for a positive modifier, 3 for a negative one and 0 for
				// none.
				int textColor = (attrBuffer[slot + teamOffset] > 0) ? 2 : (attrBuffer[slot + teamOffset] < 0) ? 3 : 0;

				// The rows stack up from the panel's bottom edge: the label row sits at the bottom
				// and the value row sits 2 px above it.
				int rowY = panelY + panelH - rowHeight;

				// The fill rectangles now start one pixel further left and still end at the same
				// right edge. rowY was fixed before this, so the panelY and panelH changes do not move
				// the rows.
				panelX -= 1;
				panelY -= 1;
				panelW += 1;
				panelH += 1;

				graphics.setColor(categoryColor);
				graphics.fillRect(panelX, rowY, panelW, rowHeight);
				drawText(cacheRows[1][1], 0, 33, colorPalette[146 + slot]);

				drawSpriteAt(panelX + panelW / 2, rowY + 0, 1, cacheRows[1][1], 0, cacheRows[1][1].length(), 1, 255, 17);

				rowY -= rowHeight + 2;
				graphics.setColor(0xD1D0E0);
				graphics.fillRect(panelX, rowY, panelW, rowHeight);

				drawSpriteAt(panelX + panelW / 2, rowY + 0, 1, cacheRows[1][0], 0, cacheRows[1][0].length(), textColor, 255, 17);
				break;
			}

			case 3:
				// The slot entry is set up only while statusValues[4] is zero, but the text
				// scrolls on every call.
				if (MatchController.statusValues[4] == 0) {
					drawSlotEntry(MatchController.statusValues, 3, panelX, panelY, panelW, panelH, MatchController.statusText, 1, false, 1, 0, false);
				}
				drawScrollingText(graphics, panelX, panelY, panelW, panelH, MatchController.statusText, 1, 0, MatchController.statusValues, 1, 0);
				break;

			case 4: {
				// The value is multiplied by 4 and capped at 40. Example: 7 gives 28, and 12 gives
				// 48, which is clamped to 40. row indexes the six-entry extraPoints array.
				int fillWidth = extraPoints[row];
				fillWidth = fillWidth * 40 / 10;
				if (fillWidth > 40)
					fillWidth = 40;

				graphics.setClip(0, 0, 180, 320);
				sprites[27].drawCell(graphics, panelX, panelY, 2, 0, 20, 0);

				drawTiles(graphics, sprites[27], 3, panelX + 5, panelY + 2, fillWidth);
				break;
			}

			case 5: {
				drawTiledBackground(graphics, panelX, panelY, panelW, panelH);

				// packed sprite parameters
				int i = (colorPalette[2] & 3) << 9;
				i |= (colorPalette[0] & 3) << 3;
				i |= (colorPalette[1] & 3) << 1;

				drawPlayer(graphics, panelX + (panelW >> 1) + 0, panelY + (panelH >> 1) + (slideOffset >> 1) + 0, frameCount, i);
				// The frame advances once more than 1000 / barHeight ms (100 ms at 10 fps) has
				// passed and wraps at barGap. `refreshTicks` is set on every pass through
				// this branch.
				int now = (int) GameController.host.getElapsedMillis();
				if ((now - bobOffset) > 1000 / barHeight) {
					frameCount++;

					if (frameCount == barGap)
						frameCount = 0;

					bobOffset = now;
				}
				refreshTicks = 1;
				break;
			}

			case 6: {
				// Formation panel draw

				graphics.setClip(panelX, panelY, panelW, panelH);

				sprites[23].drawCell(graphics, panelX, panelY, 0, 0, 20, 0);

				// Each of the 11 rows holds x, y and a kind. Kinds 0–3 select cells 8, 10, 12 and
				// 14. Any other kind keeps the cell chosen for the previous marker.
				final int[][] coords = FormationLayout.buildFormation(colorPalette[1], colorPalette[2], panelW, panelH, 10, 1);

				int cell = 0;

				for (int i = 0; i < 11; i++) {

					switch (coords[i][2]) {
					case 0:
						cell = 8;
						break;
					case 1:
						cell = 10;
						break;
					case 2:
						cell = 12;
						break;
					case 3:
						cell = 14;
						break;
					default:
						break;
					}

					// The next odd cell marks the selected slot, but only while viewing team 0.
					if (touchX >= gridColumns
							&& colorPalette[144] == 0
							&& i == touchX - gridColumns)
						cell++;

					// Markers in the top half of the panel are moved up by one pixel.
					if (coords[i][1] <= panelH / 2)
						coords[i][1] -= 1;
					sprites[26].drawCell(graphics, panelX + coords[i][0], panelY + coords[i][1], cell, 0, 3, 0);
				}
				break;
			}

			case 7: {
				graphics.setClip(panelX, panelY, panelW, panelH);

				int x = panelX;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, panelY, 1, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}

				// Five cell-1 tiles form the empty track. The clip is then narrowed to the morale
				// percentage, never less than one tile, and cell 0 is drawn over it. Example:
				// width 100 with morale 37 gives 37 px.
				int fillWidth = Trig.max(panelW * readRating(row, slotIndex) / 100, sprites[13].getCellWidth(0));

				graphics.setClip(panelX, panelY, fillWidth, panelH);

				x = panelX;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, panelY, 0, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}
				break;
			}

			case 8: {

				graphics.setClip(panelX, panelY, panelW, panelH);

				int x = panelX;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, panelY, 1, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}

				// Maps settings2[68] from 50–90 onto the panel width. Example: 70 gives panelW * 20 /
				// 40, which is half.
				int fillWidth = Trig.max(panelW * (settings2[68] - 50) / 40, sprites[13].getCellWidth(0));

				graphics.setClip(panelX, panelY, fillWidth, panelH);

				x = panelX;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, panelY, 0, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}
				break;
			}

			case 10: {
				// Scales a 0–100 percentage up to 125 for drawTiles. Example: 40 gives 50.
				int fillWidth = bankSize * 125 / 100;

				sprites[27].drawCell(graphics, panelX, panelY, 0, 0, 20, 0);
				drawTiles(graphics, sprites[27], 1, panelX + 5, panelY + 2, fillWidth);
				break;
			}

			case 11: {
				// Dividing by the larger of the value and the limit keeps the result at or below
				// 125. Example: 30 against a limit of 60 gives 62.
				int value = Trig.max(colorPalette[6], MatchController.balanceLimit());
				value = colorPalette[6] * 125 / value;

				sprites[27].drawCell(graphics, panelX, panelY, 0, 0, 20, 0);
				drawTiles(graphics, sprites[27], 1, panelX + 5, panelY + 2, value);
				break;
			}

			case 17: {
				// In mode 1 the id comes straight from the match table. Otherwise it is looked up
				// in channelTable row settings[30] through the pairing. This case reads the second
				// side; case 16 reads the first.
				int teamId;
				if (settings[7] == 1)
					teamId = TournamentBoard.matches[row][1];
				else
					teamId = channelTable[settings[30]][0 + TournamentBoard.pairings[row][1]];

				loadFlagSprite(0, teamId);
				sprites[2].drawCell(graphics, panelX, panelY - 1, colorPalette[5], 0, 20, 0);

				break;
			}

			case 13:
				// The channel column is found by going through undoArray, offset by keyOffset.
				loadFlagSprite(0, channelTable[currentChannel][0 + undoArray[row + keyOffset]]);
				sprites[2].drawCell(graphics, panelX, panelY - 1, colorPalette[5], 0, 20, 0);
				break;

			case 15:
				loadFlagSprite(0, settings[29]);
				sprites[2].drawCell(graphics, panelX, panelY - 1, colorPalette[5], 0, 20, 0);
				break;

			case 18:
			case 19: {
				// screenTable maps the row to a nameTable entry, and byte 1 of that entry is passed
				// on as the id.
				int entry = screenTable[row];

				loadFlagSprite(0, nameTable[entry][1]);
				sprites[2].drawCell(graphics, panelX, panelY - 1, colorPalette[5], 0, 20, 0);
				break;
			}

			case 16: {
				int teamId;
				if (settings[7] == 1)
					teamId = TournamentBoard.matches[row][0];
				else
					teamId = channelTable[settings[30]][0 + TournamentBoard.pairings[row][0]];

				loadFlagSprite(0, teamId);
				sprites[2].drawCell(graphics, panelX, panelY - 1, colorPalette[5], 0, 20, 0);
				break;
			}

			default:
				break;
			}
			break;

		case 3:
			switch (panelType) {
			case 1:
				// panelY - -1 is panelY + 1, so the image is drawn one pixel lower.
				Sprite.drawImage(graphics, heroes[row], panelX, panelY - -1);
				break;

			case 2:
				// A row marked dirty has its entry set up again from the label set for the current
				// phase. Its flag is then cleared and matchGrid[row][2] is reset to 0, while
				// scrolling runs on every call.
				if (rowFlags[row]) {
					if (MatchController.textVariant == 0) {
						drawSlotEntry(matchGrid[row], 3, panelX, panelY, panelW, panelH, leftNames[row], 1, false, 1, 0, false);
						rowFlags[row] = false;
						matchGrid[row][2] = 0;
					} else {
						drawSlotEntry(matchGrid[row], 3, panelX, panelY, panelW, panelH, rightNames[row], 1, false, 1, 0, false);
						rowFlags[row] = false;
						matchGrid[row][2] = 0;
					}
				}
				if (MatchController.textVariant == 0) {
					drawScrollingText(graphics, panelX, panelY, panelW, panelH, leftNames[row], 1, 1, matchGrid[row], 1, 0);
					break;
				}
				drawScrollingText(graphics, panelX, panelY, panelW, panelH, rightNames[row], 1, 1, matchGrid[row], 1, 0);
				break;

			case 3: {
				// Same percentage scaling as stage 1, panel 10, but drawn with sprites[7].
				int fillWidth = bankSize * 125 / 100;

				sprites[7].drawCell(graphics, panelX, panelY, 0, 0, 20, 0);
				drawTiles(graphics, sprites[7], 1, panelX + 5, panelY + 2, fillWidth);
				break;
			}

			default:
				break;
			}
			break;

		default:
			break;
		}

		Logger.log("");
	}

    /*
     * Prepares the data a menu or in-match screen needs before it is shown. A single dispatcher, keyed
     * by an action group and an opcode, fills the shared colorPalette array, the cacheRows text
     * slots and assorted static fields that drawing code reads afterwards. This state stays live
     * between calls, so one opcode's results are used by a later one: bankSize from the stats
     * screen sets the message band, and keyBytes feeds name entry and saved names. Scores come from
     * ActorMotion.actorLinks, cup and league bookkeeping goes through TournamentBoard, and writeSave
     * stores settings after results are recorded.
     */

    /**
     * Dispatches on action (1, 2 or 3) and then on opcode. Each branch writes colorPalette and
     * cacheRows, and some also save, restart or load. Unknown action or opcode values do
     * nothing beyond the saveHeader call that always comes first.
     */
    private static void handleAction(int action, int opcode) {
        saveHeader();
        switch (action) {
            case 1:
                switch (opcode) {
                    case 0:
                        // Seeds colorPalette[1] and [2] from whichever settings source matches
                        // turnCount; a resumed team selection overwrites them just below with
                        // settings2[202] and [203].
                        switch (turnCount) {
                            case 1:
                                colorPalette[1] = settings[5];
                                colorPalette[2] = settings[6];
                                break;
                            case 2:
                                colorPalette[1] = settings2[202];
                                colorPalette[2] = settings2[203];
                                break;
                            case 3:
                                colorPalette[1] = statBytes[1];
                                colorPalette[2] = statBytes[2];
                                break;
                            default:
                                break;
                        }
                        // A resumed selection keeps the opponent only when the human is side 1, in
                        // which case side 1's team and stadium settings (201, 232) are used.
                        // Otherwise stadium 230 is used and colorPalette[4] keeps its previous
                        // value.
                        if (isDemo) {
                            colorPalette[1] = settings2[202];
                            colorPalette[2] = settings2[203];
                            int stadium;
                            if (MatchController.humanSide() == 1) {
                                colorPalette[4] = settings2[201];
                                stadium = settings2[232];
                            } else {
                                stadium = settings2[230];
                            }
                            loadFlagSprite(0, settings2[200]);
                            colorPalette[3] = 104;
                            processRoster(stadium, colorPalette[4], -1, -1, false, true, true);
                            // The old shirt sprite stops being referenced before the replacement
                            // is loaded with sfixBytes.
                            sprites[11] = null;
                            sprites[11] = Sprite.loadWithData("/teamselshirt.png", sfixBytes, 0, 13, 1, false);
                        } else {
                            startRound();
                            int stadium = dirtyLabels ? settings2[230] : settings2[232];
                            // dirtyLabels chooses the home settings pair (230, 200) or the away
                            // pair (232, 201) for both stadium and team.
                            int team = dirtyLabels ? settings2[200] : settings2[201];
                            colorPalette[4] = team;
                            loadFlagSprite(0, settings2[200]);
                            colorPalette[3] = 96;
                            colorPalette[9] = 255;
                            if (MatchController.gameMode == 5) {
                                touchX = gridColumns + 1;
                            }
                            sidePair[1] = 0;
                            sidePair[0] = 0;
                            processRoster(stadium, colorPalette[4], -1, -1, false, true, true);
                            sprites[11] = null;
                            sprites[11] = Sprite.loadWithData("/teamselshirt.png", sfixBytes, 0, 13, 1, false);
                        }
                        // Brightness of the first shirt colour picks the light-shirt variant
                        if (blendColor(cellGrid[0][0] >> 16 & 0xff, cellGrid[0][0] >> 8 & 0xff,
                                cellGrid[0][0] >> 0 & 0xff) >= 190) {
                            shakeActive = true;
                        } else {
                            shakeActive = false;
                        }
                        colorPalette[10] = 0;
                        colorPalette[158] = 0;
                        colorPalette[159] = 1;
                        colorPalette[145] = 1;
                        colorPalette[143] = 0;
                        updateMenuStates();
                        loadUnitSlots(false);
                        // A saved match takes priority over the values set above: its
                        // colorPalette[9] is restored and [10] becomes 3 instead of 0.
                        if (isMatchActive() && ActorMotion.bufferU != null) {
                            colorPalette[9] = ActorMotion.bufferU[9];
                            colorPalette[10] = 3;
                        }
                        break;
                    case 6:
                        {
                            codeBuilder.setLength(0);
                            // Formats the version as dotted text; for parts 1, 2 and 0 the slot
                            // receives "1.2.0".
                            codeBuilder.append(new StringBuffer().append(dateParts[0]).append(".")
                                    .append(dateParts[1]).append(".").append(dateParts[2]).toString());
                            cacheRows[0][0] = copyBuffer(cacheRows[0][0], codeBuilder);
                            break;
                        }
                    case 7:
                        colorPalette[0] = scrollX;
                        colorPalette[1] = scrollY;
                        colorPalette[2] = 0;
                        // The top bit is forced on, so the stored command byte has bit 0x80 set
                        // even when scrollTargetY is 0.
                        paletteIndex[2] = (byte) (scrollTargetY | 0x80);
                        colorPalette[3] = scrollTargetX;
                        break;
                    case 8:
                        colorPalette[0] = scrollX;
                        colorPalette[3] = scrollTargetX;
                        // scrollTargetY is cleared here, so a later case 7 writes only the 0x80 bit
                        // unless the flags are set again in between.
                        scrollTargetY = 0;
                        break;
                    case 10:
                        currentUnit = 0;
                        colorPalette[1] = 0;
                        break;
                    case 12:
                    case 13:
                        // Masking to 16 bits keeps the value non-negative, so the remainder is
                        // always 0, 1 or 2; many screens use this as a random variant index.
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // Game mode 5 always uses the 323 text for both lines, ignoring turnCount
                        // and currentUnit.
                        if (MatchController.gameMode == 5) {
                            getText(cacheRows[0][0], 0, 323, 0);
                            getText(cacheRows[0][1], 0, 323, 0);
                            break;
                        }
                        switch (turnCount) {
                            case 1:
                                {
                                    if (currentUnit == 1) {
                                        getText(cacheRows[0][0], 0, 16, 0);
                                        getText(cacheRows[0][1], 0, 99, 0);
                                        break;
                                    }
                                    getText(cacheRows[0][0], 0, 62, 0);
                                    getText(cacheRows[0][1], 0, 100, 0);
                                    break;
                                }
                            case 3:
                                {
                                    getText(cacheRows[0][0], 0, 9, 0);
                                    getText(cacheRows[0][1], 0, 100, 0);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 14:
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // Both lines describe the human side's selected slot: the first comes from
                        // its player slot, the second from its order slot.
                        cacheRows[0][0] = copyBuffer(cacheRows[0][0], getPlayerLabel(getBenchSlot(
                                MatchController.humanSide(), subsMade[MatchController.humanSide()]), true));
                        cacheRows[0][1] = copyBuffer(cacheRows[0][1], getPlayerLabel(getOrderSlot(
                                MatchController.humanSide(), subsMade[MatchController.humanSide()]), true));
                        break;
                    case 15:
                    case 16:
                        // The compact layout is used only in layout 1 at difficulty 1 or 3.
                        if (turnCount == 1 && (channelCount == 1 || channelCount == 3)) {
                            buildRangeLabels(true);
                        } else {
                            buildRangeLabels(false);
                        }
                        // rangeCount and rangeSize start at 0 and must be non-zero here, or
                        // the remainder throws ArithmeticException; a masked value of 200 with 3
                        // choices gives 200 % 3 = 2.
                        colorPalette[0] = Trig.abs(Trig.nextRandom() & 0xff) % rangeCount;
                        colorPalette[1] = Trig.abs(Trig.nextRandom() & 0xff) % rangeSize;
                        colorPalette[2] = Trig.abs(Trig.nextRandom() & 0xff) % rangeCount;
                        colorPalette[3] = Trig.abs(Trig.nextRandom() & 0xff) % rangeSize;
                        // Fills all 18 penalty entries with the same starting value before the
                        // scenario loads.
                        for (int index = 0; index < 18; index++) {
                            countTable[index] = 25600;
                        }
                        try {
                            // opcode 16 loads the alternate scenario; any exception is caught, the
                            // screen keeps the values set above and the switch exits.
                            applyTeamSelection(opcode == 16);
                            break;
                        } catch (Exception ignored) {
                            break;
                        }
                    case 17:
                        // Fills name slot 5 with a fixed placeholder before the match objects are
                        // created.
                        cacheRows[0][5] = createBuffer(cacheRows[0][5], "***");
                        turnCount = 1;
                        setupMatch();
                        startRound();
                        break;
                    case 18:
                        colorPalette[5] = 0;
                        colorPalette[6] = 1;
                        // Records the team names of the selected competition group before reading
                        // the flag values.
                        TournamentBoard.recordTeamNames(channelTable[settings[30]]);
                        colorPalette[0] = flags[61];
                        colorPalette[2] = flags[63];
                        colorPalette[4] = flags[65];
                        colorPalette[5] = flags[66];
                        colorPalette[6] = flags[67];
                        colorPalette[8] = flags[69];
                        colorPalette[9] = flags[70];
                        colorPalette[10] = flags[71];
                        // The odd indices come from indexOfTeam rather than straight from flags, so
                        // these four shown values depend on the team data recorded just above.
                        colorPalette[11] = TournamentBoard.indexOfTeam(channelTable[settings[30]], flags[72]);
                        colorPalette[7] = TournamentBoard.indexOfTeam(channelTable[settings[30]], flags[68]);
                        colorPalette[3] = TournamentBoard.indexOfTeam(channelTable[settings[30]], flags[64]);
                        colorPalette[1] = TournamentBoard.indexOfTeam(channelTable[settings[30]], flags[62]);
                        // Indices 12 to 15 are shown or hidden flags derived from the values
                        // above. Indices 0 and 2 count only when positive, indices 4 and 8 only
                        // when at least -100; for example colorPalette[4] = -150 gives
                        // colorPalette[14] = 0.
                        if (colorPalette[2] <= 0) {
                            colorPalette[13] = 0;
                        } else {
                            colorPalette[13] = 1;
                        }
                        if (colorPalette[0] <= 0) {
                            colorPalette[12] = 0;
                        } else {
                            colorPalette[12] = 1;
                        }
                        if (colorPalette[4] < -100) {
                            colorPalette[14] = 0;
                        } else {
                            colorPalette[14] = 1;
                        }
                        if (colorPalette[8] < -100) {
                            colorPalette[15] = 0;
                            break;
                        }
                        colorPalette[15] = 1;
                        break;
                    case 20:
                        clearEvent(0);
                        keyOffset = 0;
                        TournamentBoard.recordFormattedNames(channelTable[settings[30]]);
                        TournamentBoard.fillPlayerRows(channelTable[settings[30]]);
                        currentChannel = settings[30];
                        shakeAmount = channelTable[currentChannel][10];
                        // One menu item more than there are rows, with the selection starting at
                        // 1.
                        touchY = shakeAmount + 1;
                        touchX = 1;
                        TournamentBoard.formatRowLabel(settings[7], currentChannel, settings[31], 10);
                        // When fewer than six rows exist, idleTicks is the height the missing rows
                        // would take up: with 4 rows and a cell height of 20 it is 2 * 20 = 40.
                        // With six or more rows, idleTicks keeps its earlier value.
                        if (shakeAmount < 6) {
                            idleTicks = sprites[17].getCellHeight(0) * (6 - shakeAmount);
                        }
                        break;
                    case 22:
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // settings[0] is reset to 0 before writeSave, so the reset value is what
                        // gets saved; cases 23, 27 and 36 do the same.
                        settings[0] = 0;
                        writeSave();
                        // Reads up to 16 bytes of the name buffer as a zero-terminated string into
                        // slot 0.
                        cacheRows[0][0] = copyBuffer(cacheRows[0][0], readCString(keyBytes, 0, 16));
                        colorPalette[5] = settings[29];
                        // colorPalette[0] = 1 marks that TournamentBoard still has a pending match
                        // for statBytes[0].
                        if (TournamentBoard.hasPendingMatch(statBytes[0], 0)) {
                            colorPalette[0] = 1;
                            break;
                        }
                        colorPalette[0] = 0;
                        break;
                    case 23:
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        // Flags the screen only when settings[7] is 2.
                        if (settings[7] == 2) {
                            colorPalette[0] = 1;
                        } else {
                            colorPalette[0] = 0;
                        }
                        settings[0] = 0;
                        writeSave();
                        break;
                    case 24:
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        if (settings[7] == 1) {
                            colorPalette[0] = 1;
                            // Picks the text for the competition stage in settings[31]. Stage 1
                            // uses 345 only when settings[8] is 1 and otherwise shares 347 with
                            // stage 5; stages 3 and 4 share 346; any other stage leaves slot 0
                            // unchanged.
                            switch (settings[31]) {
                                case 1:
                                    {
                                        if (settings[8] == 1) {
                                            getText(cacheRows[0][0], 0, 345, 0);
                                            break;
                                        }
                                        getText(cacheRows[0][0], 0, 347, 0);
                                        break;
                                    }
                                case 2:
                                    {
                                        getText(cacheRows[0][0], 0, 344, 0);
                                        break;
                                    }
                                case 3:
                                case 4:
                                    {
                                        getText(cacheRows[0][0], 0, 346, 0);
                                        break;
                                    }
                                case 5:
                                    {
                                        getText(cacheRows[0][0], 0, 347, 0);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        }
                        colorPalette[0] = 0;
                        break;
                    case 25:
                    case 28:
                    case 41:
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        break;
                    case 26:
                        colorPalette[5] = 0;
                        colorPalette[6] = 1;
                        // settings[7] equal to 1 takes the bracket path; every other value takes
                        // the league path below.
                        if (settings[7] == 1) {
                            TournamentBoard.assignRoundSlots();
                            TournamentBoard.loadRoundMatchups();
                            TournamentBoard.copyPlayerNames();
                            // The score is packed with side 0 in the low 16 bits and side 1
                            // shifted into the high 16; 2 to 1 becomes 1 << 16 | 2 = 65538. Side
                            // 0's score must fit in 16 bits and not be negative for the halves to
                            // stay separate.
                            TournamentBoard.playPlayoffMatches(ActorMotion.actorLinks[0][6] | ActorMotion.actorLinks[1][6] << 16);
                            // Scrolls back by the number of unused match rows out of five; with 3
                            // matches the position drops by 2.
                            loopState[7] -= 5 - TournamentBoard.matchCount;
                            entryChanged = true;
                            break;
                        }
                        // Standings are built for the current round, the result is applied and
                        // saved, then rebuilt with round settings[1] - 1. The save happens between
                        // the two builds, so what is stored reflects the updated standings.
                        TournamentBoard.buildPairingSchedule(channelTable[settings[30]], settings[1],
                                channelTable[settings[30]][10]);
                        // Centres a ten-row table: a group of 8 teams moves the scroll back by (10
                        // - 8) / 2 = 1.
                        loopState[7] -= (10 - channelTable[settings[30]][10]) / 2;
                        entryChanged = true;
                        TournamentBoard.recordPairings(channelTable[settings[30]]);
                        TournamentBoard.updateRoundScores(ActorMotion.actorLinks[0][6] | ActorMotion.actorLinks[1][6] << 16);
                        writeSave();
                        TournamentBoard.buildPairingSchedule(channelTable[settings[30]], settings[1] - 1,
                                channelTable[settings[30]][10]);
                        colorPalette[0] = 0;
                        // Marks the last round once settings[1] reaches the team count of the user's
                        // group minus one; with 8 teams that is round 7 or later.
                        if (settings[1] >= channelTable[settings[30]][10] - 1) {
                            colorPalette[0] = 1;
                        }
                        break;
                    case 27:
                        {
                            int entrant = 0;
                            // The knockout result uses the same packed two-sided score as the
                            // league path, and is recorded before the next round is prepared.
                            TournamentBoard.assignRoundScores(ActorMotion.actorLinks[0][6] | ActorMotion.actorLinks[1][6] << 16);
                            TournamentBoard.copyBracketNames();
                            for (int index = 0; index < 16; index++) {
                                screenTable[index] = 0;
                            }
                            int pair;
                            // Pairs entrants two at a time. nextUnplayed returns the next index at
                            // or after its argument, and entrant moves past the second, so no
                            // entrant is used twice. With statBytes[29] = 8 there are 4 pairings and
                            // screen flags 74 to 77 become 1.
                            for (pair = 0; pair < statBytes[29] >> 1; pair++) {
                                int first = TournamentBoard.nextUnplayed(entrant);
                                int second = TournamentBoard.nextUnplayed(first + 1);
                                entrant = second + 1;
                                screenTable[pair * 2] = first;
                                screenTable[pair * 2 + 1] = second;
                                cacheRows[0][pair] = copyBuffer(cacheRows[0][pair], pageLabels[first]);
                                cacheRows[1][pair] = copyBuffer(cacheRows[1][pair], pageLabels[second]);
                                // Each pairing takes four colorPalette starting at 12; only the
                                // first two, the glyph bytes of the two entrants, are written
                                // here.
                                colorPalette[pair * 4 + 12] = nameTable[first][3 + statBytes[25]];
                                colorPalette[pair * 4 + 13] = nameTable[second][3 + statBytes[25]];
                                colorPalette[74 + pair] = 1;
                            }
                            // Hides the remaining pairing rows up to eight, so a round with 4
                            // pairings clears flags 78 to 81.
                            for (; pair < 8; pair++) {
                                colorPalette[74 + pair] = 0;
                            }
                            // Scrolls back by half the missing entrants: for 8 entrants, (16 - 8)
                            // / 2 = 4.
                            loopState[7] -= (16 - statBytes[29]) / 2;
                            entryChanged = true;
                            TournamentBoard.halveBracket();
                            // The round is marked and saved when a match is still pending or when
                            // statBytes[29] is 1; otherwise the switch exits with colorPalette[0]
                            // unchanged.
                            if (!TournamentBoard.hasPendingMatch(statBytes[0], 0) && statBytes[29] != 1) {
                                break;
                            }
                            colorPalette[0] = 1;
                            settings[0] = 0;
                            writeSave();
                            break;
                        }
                    case 30:
                        {
                            // Starts name entry from an empty name before the prompt text is
                            // built.
                            nameLength = 0;
                            for (int index = 0; index < 12; index++) {
                                keyBytes[index] = 0;
                            }
                            cacheRows[0][0] = createBuffer(cacheRows[0][0], "");
                            // Elapsed time is narrowed to int and stored as the base time for
                            // later animation timing.
                            bobOffset = (int) GameController.host.getElapsedMillis();
                            getText(cacheRows[0][1], 0, 33, colorPalette[3] + 1);
                            barValues = null;
                            // The grid is rebuilt from the hold times chosen by colorPalette[3],
                            // the same index that selected the prompt text above (shown as
                            // colorPalette[3] + 1), and sized from sprite 25's first cell.
                            barValues = FormationLayout.buildFormation(FormationLayout.holdTimes[colorPalette[3]], 1,
                                    sprites[25].getCellWidth(0), sprites[25].getCellHeight(0), 0, 0);
                            break;
                        }
                    case 31:
                        turnCount = 1;
                        setupMatch();
                        startRound();
                        break;
                    case 32:
                        setupLayout();
                        break;
                    case 33:
                        TournamentBoard.zoomLevel = 0;
                        TournamentBoard.selectedRow = 0;
                        TournamentBoard.updateCamera(0);
                        break;
                    case 34:
                        labelWidth = -1;
                        initSlots();
                        startRound();
                        // Copies settings2[45] to [49] into colorPalette[16] to [20]; entries 48
                        // and 49 go in swapped order, so [19] holds settings2[49] and [20] holds
                        // settings2[48].
                        colorPalette[16] = settings2[45];
                        colorPalette[17] = settings2[46];
                        colorPalette[18] = settings2[47];
                        colorPalette[19] = settings2[49];
                        colorPalette[20] = settings2[48];
                        break;
                    case 35:
                        // Applies the rating stored earlier by action 3, opcode 18, before the
                        // lineup is loaded.
                        distributePoints(bankSize);
                        colorPalette[200] = ActorMotion.actorLinks[0][6];
                        colorPalette[201] = ActorMotion.actorLinks[1][6];
                        refreshSlots();
                        // For six slots, handles come from settings2[39..44] and label numbers
                        // from settings2[33..38], written to row 1 positions 6 to 11. Each slot's
                        // index is reset to 0.
                        for (int slot = 0; slot < 6; slot++) {
                            extraPoints[slot] = settings2[39 + slot];
                            getText(cacheRows[1][0 + slot], 0, 9, 0);
                            setLabelNumber(1, 6 + slot, settings2[33 + slot]);
                            levelUps[slot] = 0;
                        }
                        break;
                    case 36:
                        {
                            getText(cacheRows[0][16], 0, 9, 0);
                            getText(cacheRows[0][17], 0, 9, 0);
                            settings[0] = 0;
                            writeSave();
                            break;
                        }
                    case 37:
                        initStartingSlots();
                        // The stadium is built for both sides at once, using the home settings
                        // pair (230, 200) and the away pair (232, 201).
                        processRoster(settings2[230], settings2[200], settings2[232], settings2[201], true, true, false);
                        buildLayerSprites();
                        // Side 0's palette uses colorPalette[0] and [1], side 1's uses [2] and
                        // [3].
                        for (int side = 0; side < 2; side++) {
                            teamSlots[side] = null;
                            teamSlots[side] = computeTeamRatings(colorPalette[side * 2], colorPalette[side * 2 + 1]);
                        }
                        break;
                    case 39:
                        {
                            // The controller is restarted and the next screen set before the match
                            // is left.
                            MatchController.restart();
                            MatchController.nextScreen = 1;
                            doNothing();
                            break;
                        }
                    case 42:
                        loadRankRecords();
                        // findRank returns the row the final score reaches, or -1 when it is
                        // not high enough.
                        readOffset = findRank(MatchController.finalScore());
                        // Clears all ten entry markers, so only the new row, if any, is marked
                        // below.
                        for (int index = 0; index < 10; index++) {
                            colorPalette[177 + index] = 0;
                        }
                        if (readOffset > -1) {
                            // Shift the lower entries down to make room for the new score
                            for (int row = 9; row > readOffset; row--) {
                                for (int column = 0; column < 20; column++) {
                                    recordData[row * 20 + column] = recordData[(row - 1) * 20 + column];
                                }
                            }
                            loadRankRecords();
                            // The table is reloaded before the new score is written, so the new
                            // score is not replaced by the stored list.
                            colorPalette[readOffset] = MatchController.finalScore();
                            // Name entry is set up over the 16 editable bytes of keyBytes.
                            MultiTapInput.beginInput(0, 16, keyBytes, 0);
                            // Marker value 5 flags the row that is taking a name.
                            colorPalette[177 + readOffset] = 5;
                        }
                        break;
                    case 43:
                        loadRankRecords();
                        break;
                    case 44:
                        {
                            cacheRows[0][0] = copyBuffer(cacheRows[0][0], background);
                            cacheRows[0][1] = copyBuffer(cacheRows[0][1], getDescription(settings[29]));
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
                                if (bankSize > 70) {
                                    firstMessage = 0;
                                    messageCount = 5;
                                } else if (bankSize > 50) {
                                    firstMessage = 5;
                                    messageCount = 4;
                                } else {
                                    firstMessage = 9;
                                    messageCount = 3;
                                }
                            } else if (ActorMotion.actorLinks[MatchController.humanSide()][6]
                                    == ActorMotion.actorLinks[MatchController.humanSide() ^ 1][6]) {
                                if (bankSize > 70) {
                                    firstMessage = 12;
                                    messageCount = 3;
                                } else if (bankSize > 50) {
                                    firstMessage = 15;
                                    messageCount = 4;
                                } else {
                                    firstMessage = 19;
                                    messageCount = 3;
                                }
                            } else if (bankSize > 70) {
                                firstMessage = 22;
                                messageCount = 4;
                            } else if (bankSize > 50) {
                                firstMessage = 26;
                                messageCount = 3;
                            } else {
                                firstMessage = 29;
                                messageCount = 3;
                            }
                            // Picks a message at random within the band: a win with rating 60
                            // starts at 5 with 4 choices, so the message is 5 to 8.
                            int message = firstMessage + (Trig.nextRandom() & 0xff) % messageCount;
                            cacheRows[1][0] = getText(cacheRows[1][0], 0, 559, message);
                            break;
                        }
                    case 45:
                        cacheRows[0][0] = copyBuffer(cacheRows[0][0], background);
                        cacheRows[0][1] = copyBuffer(cacheRows[0][1], getDescription(settings[29]));
                        cacheRows[1][1] = createBuffer(cacheRows[1][1], "1 JUNE 2010");
                        // Fills two text-reference pairs that the screen reads; they share the
                        // first number and differ in the second.
                        colorPalette[0] = 559;
                        colorPalette[1] = 32;
                        colorPalette[2] = 559;
                        colorPalette[3] = 33;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (opcode) {
                    case 0:
                        // A random variant of 0, 1 or 2, the same masking as in action 1.
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        break;
                    case 1:
                        settings2[2] = language;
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
                        cacheRows[0][10] = copyBuffer(cacheRows[0][10], bufferPair[0]);
                        cacheRows[0][11] = copyBuffer(cacheRows[0][11], bufferPair[1]);
                        colorPalette[0] = ActorMotion.actorLinks[0][6];
                        colorPalette[1] = ActorMotion.actorLinks[1][6];
                        markAllDirty();
                        break;
                    case -23:
                    case -22:
                    case 5:
                        // Players are reset before the viewport is set; both branches set the same
                        // viewport.
                        updateLabels();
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
                        dragY = 17;
                        break;
                    case 8:
                    case 9:
                        colorPalette[0] = 677;
                        // Draws again until the value is not 1, so colorPalette[1] ends up as 0 or
                        // 2 to 7.
                        do {
                            colorPalette[1] = (Trig.nextRandom() & 0xffff) % 8;
                        } while (colorPalette[1] == 1);
                        colorPalette[2] = (Trig.nextRandom() & 0xffff) % 3;
                        setViewport(9, 9);
                        break;
                    case 10:
                        // The hint and sound are queued only when the HUD is in mode 5; otherwise
                        // the opcode does nothing.
                        if (HudRenderer.hudMode == 5) {
                            HudRenderer.queueSound(6);
                            HudRenderer.showHint(0, HudRenderer.tickValue, 3, settings2[2], settings2[3], 1, 1, false);
                        }
                        break;
                    case 11:
                        cacheFirstCell();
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
                            codeBuilder.setLength(0);
                            codeBuilder.append(new StringBuffer().append(getCellValue(rank, true)).append(". ").toString());
                            // Row details are appended only when the player was found; the rank
                            // text itself is written even for -1.
                            if (rank != -1) {
                                codeBuilder.append(getPlayerLabel(rank, true));
                            }
                            cacheRows[0][0] = copyBuffer(cacheRows[0][0], codeBuilder);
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
                        colorPalette[0] = MatchController.controlMode;
                        colorPalette[1] = MatchController.shotAngleLevel;
                        colorPalette[2] = ActorMotion.attackSteps[1] - 1;
                        // The player state at index +1 is checked, so candidate 0 means slot 1.
                        // Players whose entry 52 is 2 are skipped and the index wraps modulo 10;
                        // at least one of the ten must have a different value, or the loop does
                        // not end.
                        while (ActorMotion.playerStates[MatchController.humanSide()][colorPalette[2] + 1][52] == 2) {
                            colorPalette[2] = (colorPalette[2] + 1) % 10;
                        }
                        if (MatchController.controlMode == 1) {
                            colorPalette[3] = 975;
                        } else {
                            colorPalette[3] = 979;
                        }
                        // Labels for the human side's ten slots, stored in row 1 positions 0 to 9,
                        // taken from state slots 1 to 10.
                        for (int player = 0; player < 10; player++) {
                            int[] state = ActorMotion.playerStates[MatchController.humanSide()][player + 1];
                            cacheRows[1][player] = copyBuffer(cacheRows[1][player], getSlotLabel(state));
                        }
                        setViewport(7, 9);
                        break;
                    case 14:
                        if (credit != -1) {
                            // Highlight positions 0 to 5 map to menu items 1 to 6, and position 6
                            // maps to 0; -1 leaves the selection unchanged.
                            touchX = (new int[]{1, 2, 3, 4, 5, 6, 0})[credit];
                        }
                        break;
                    case 16:
                        {
                            setViewport(9, 9);
                            int line = 0;
                            switch (turnCount) {
                                case 1:
                                    if (channelCount == 3) {
                                        getText(cacheRows[0][0], 0, 62, 0);
                                        break;
                                    }
                                    TournamentBoard.formatRowLabel(selectedEntry, lastEntry, entryStep, 0);
                                    break;
                                case 2:
                                    {
                                        getText(cacheRows[0][0], 0, 15, 0);
                                        break;
                                    }
                                case 3:
                                    {
                                        if (channelCount == 3) {
                                            getText(cacheRows[0][0], 0, 62, 0);
                                            break;
                                        }
                                        int roundText = 0;
                                        // Round label from the entrant count: 8 gives 1, 4 gives
                                        // 2, 2 gives 3, and more than 8 or any other count gives
                                        // 0.
                                        if (statBytes[29] > 8) {
                                            roundText = 0;
                                        } else {
                                            switch (statBytes[29]) {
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
                                        // Label number 19 shows statBytes[25] + 1, one more than the
                                        // stored value.
                                        setLabelNumber(0, 19, statBytes[25] + 1);
                                        cacheRows[0][0] = getText(cacheRows[0][0], 0, 63, roundText);
                                        cacheRows[0][0] = getText(cacheRows[0][0], 0, screenId == 1 ? 63 : 63, roundText);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            // Whatever label the layout chose, slots 1 and 2 always take the two
                            // team names.
                            cacheRows[0][1] = copyBuffer(cacheRows[0][1], bufferPair[0]);
                            cacheRows[0][2] = copyBuffer(cacheRows[0][2], bufferPair[1]);
                            break;
                        }
                    case 18:
                        {
                            cacheRows[0][0] = copyBuffer(cacheRows[0][0], background);
                            int[] player = ActorMotion.playerStates[MatchController.humanSide()][scrollOffset];
                            int percent = 0;
                            colorPalette[0] = player[69];
                            // Entries 67 and 68 are added into one value shown as colorPalette[1].
                            colorPalette[1] = player[68] + player[67];
                            colorPalette[2] = player[65];
                            colorPalette[3] = player[70];
                            // The percentage is this player's entry 76 as a share of the side's
                            // total in actorLinks entry 7, computed only when that total is
                            // positive, so no division by zero occurs. For example, 12 of 40 gives
                            // 30%.
                            if (ActorMotion.actorLinks[MatchController.humanSide()][7] > 0) {
                                percent = ActorMotion.playerStates[MatchController.humanSide()][scrollOffset][76] * 100
                                        / ActorMotion.actorLinks[MatchController.humanSide()][7];
                            }
                            cacheRows[1][0] = createBuffer(cacheRows[1][0],
                                    new StringBuffer().append(percent).append("%").toString());
                            // The rating is kept in tenths and shown with one decimal: 73 becomes
                            // "7.3". It is also stored for cases 35 and 44.
                            bankSize = computeRating();
                            cacheRows[1][1] = createBuffer(cacheRows[1][1],
                                    new StringBuffer().append(bankSize / 10).append(".").append(bankSize % 10).toString());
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

    /*
     * Holds shared lineup, sync and display state, and dispatches grouped response codes that update
     * it. handleResponse switches on a group and a command, writes results into the shared arrays
     * data, colorPalette, settings and statBytes, and calls out to the loaders, game state and screen code.
     * Most group 1 commands set dragY to 10 unless they leave the switch through the labelled
     * break. cacheFirstCell fills row 0 of cacheRows for the active side, reading per-player values
     * through getCellValue.
     */

    /**
     * Builds cells 0 to 4 of row 0: the side's cellPair entry, then values and labels taken from
     * slot 10 of the two ActorMotion id arrays, with each value paired against the other array's
     * label. It ends by recording the side in colorPalette[0].
     */
    public static void cacheFirstCell() {
        // When totalPages is not the home side, the away side is used whatever totalPages holds.
        boolean home = totalPages == MatchController.humanSide();
        int side = home ? MatchController.humanSide() : MatchController.cpuSide();
        cacheRows[0][0] = copyBuffer(cacheRows[0][0], cellPair[side]);
        setLabelNumber(0, 1, getCellValue(ActorMotion.secondaryIds[10], home));
        cacheRows[0][2] = copyBuffer(cacheRows[0][2], getPlayerLabel(ActorMotion.primaryIds[10], home));
        setLabelNumber(0, 3, getCellValue(ActorMotion.primaryIds[10], home));
        cacheRows[0][4] = copyBuffer(cacheRows[0][4], getPlayerLabel(ActorMotion.secondaryIds[10], home));
        colorPalette[0] = side;
    }

    public static int getCellValue(int index, boolean home) {
        int side = home ? MatchController.humanSide() : MatchController.cpuSide();
        // Entry 13 of the player's stat row for that side.
        return ActorMotion.playerStates[side][index][13];
    }

    // Position of the value in the first lineup, or -1 when absent.
    public static int findLineupIndex(int value, boolean home) {
        int[] lineup = slotTable[0];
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
     * dragY = 10 below.
     */
    private static void handleResponse(int group, int command, int arg) {
        // Since && binds tighter than ||, seatCount is reset for every group 1 response, but
        // for group 3 only when linkType is 5.
        if (group == 1 || group == 3 && HudRenderer.hudMode == 5) {
            seatCount = 0;
        }
        leftSlot = 0;
        done: switch (group) {
            case 1:
                switch (command) {
                    case 0:
                        {
                            // Outside teamViewKept mode, the lineup and settings2[202..203] go either into
                            // the int output, at settings[9..26] and [5..6], or into the byte
                            // output, at statBytes[4..21] and [1..2], depending on settings2[194].
                            if (settings2[194] == 2 && !teamViewKept) {
                                for (int i = 0; i < 18; i++) {
                                    settings[9 + i] = slotTable[0][i];
                                }
                                settings[5] = settings2[202];
                                settings[6] = settings2[203];
                            } else if (settings2[194] == 4 && !teamViewKept) {
                                for (int i = 0; i < 18; i++) {
                                    // The cast keeps only the low 8 bits of each lineup value.
                                    statBytes[4 + i] = (byte) slotTable[0][i];
                                }
                                statBytes[1] = (byte) settings2[202];
                                statBytes[2] = (byte) settings2[203];
                            }
                            // Encoding runs only for turnCount 1 or 3 and only while isDemo
                            // is false. The extra table is added only when currentUnit is 1.
                            if (turnCount != 1 && turnCount != 3 || isDemo) {
                                break done;
                            }
                            encodeInts(flags, 256, selectedLine, false);
                            encodeInts(countTable, 18, subMode, false);
                            if (currentUnit == 1) {
                                encodeInts(attrBuffer, 18, activeSlotId, false);
                            }
                            break done;
                        }
                    case 9:
                        {
                            // The text, labels, view and the nine counters are reset only when the
                            // id changes. stage and the bank restore happen on every command 9.
                            if (language != settings2[2]) {
                                language = settings2[2];
                                Log.setCurrentLanguage(Log.chooseLanguage(language));
                                Log.getHeaderString2(language, 6, languageName);
                                initLabels();
                                releaseOverlay();
                                resetPending();
                                detailText = getText(detailText, 0, 336, 0);
                                for (int i = 0; i < 9; i++) {
                                    clipRegion[i] = 0;
                                }
                            }
                            defaultMode = settings2[10];
                            restoreBank(1);
                            break done;
                        }
                    case 10:
                        break;
                    case 11:
                        dragY = 11;
                        break done;
                    case 13:
                        if (MatchController.gameMode == 5) {
                            break;
                        }
                        if (channelCount != 3) {
                            dragY = 11;
                            break done;
                        }
                        dragY = 10;
                        break;
                    case 14:
                        dragY = 0;
                        break done;
                    case 16:
                        {
                            // Each chained assignment stores one lineData entry in data and in
                            // colorPalette. For example, with colorPalette[0] = 1, colorPalette[1] = 2 and
                            // rangeSize 6, lineData[8] is read. The lookups must run before
                            // colorPalette[0] and colorPalette[2] are zeroed on the next lines.
                            colorPalette[1] = settings2[233] = settings2[200] = lineData[colorPalette[0] * rangeSize + colorPalette[1]];
                            colorPalette[3] = settings2[234] = settings2[201] = lineData[colorPalette[2] * rangeSize + colorPalette[3]];
                            colorPalette[0] = settings2[230] = 0;
                            colorPalette[2] = settings2[232] = 0;
                            // Stores the remainder of Trig.nextRandomPositive() divided by 10.
                            settings2[196] = Trig.nextRandomPositive() % 10;
                            resetState(false, false);
                            initSlotOrder();
                            startRound();
                            if (MatchController.gameMode == 3) {
                                turnCount = 2;
                                // In match mode 3 the handler switches to sync mode 2 and
                                // repositions the viewport before returning.
                                setViewport(screenId, 0);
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
                            fillEmptyName(12);
                            background = copyBuffer(background, readCString(keyBytes, 0, 12));
                            // Pack the code bytes big-endian into three ints
                            for (int i = 0; i < 12; i += 4) {
                                // The & 0xff masks stop negative bytes from sign-extending over
                                // the higher bytes. For example, bytes 0x41, 0x42, 0x43, 0x44 pack
                                // to 0x41424344. The three words land in settings2[18..20].
                                settings2[18 + word] = (keyBytes[i] & 0xff) << 24 | (keyBytes[i + 1] & 0xff) << 16
                                        | (keyBytes[i + 2] & 0xff) << 8 | (keyBytes[i + 3] & 0xff) << 0;
                                word++;
                            }
                            // colorPalette[3] holds a team slot whose id and kit select the slot index
                            // stored in settings2[22].
                            int slot = findSlotIndex(FormationLayout.holdTimes[colorPalette[3]], FormationLayout.unitIds[colorPalette[3]]);
                            settings2[22] = slot;
                            settings[5] = FormationLayout.holdTimes[colorPalette[3]];
                            for (int i = 0; i < 6; i++) {
                                settings2[39 + i] = 0;
                            }
                            // Each known kit style writes its own fixed set into settings2[33..38]. Any
                            // other style leaves those entries holding their earlier values.
                            switch (FormationLayout.categorize(FormationLayout.unitIds[colorPalette[3]])) {
                                case 1:
                                    settings2[33] = 62;
                                    settings2[34] = 80;
                                    settings2[38] = 79;
                                    settings2[37] = 80;
                                    settings2[36] = 79;
                                    settings2[35] = 75;
                                    break;
                                case 2:
                                    settings2[33] = 74;
                                    settings2[34] = 70;
                                    settings2[38] = 79;
                                    settings2[37] = 78;
                                    settings2[36] = 79;
                                    settings2[35] = 75;
                                    break;
                                case 3:
                                    settings2[33] = 83;
                                    settings2[34] = 60;
                                    settings2[38] = 78;
                                    settings2[37] = 75;
                                    settings2[36] = 84;
                                    settings2[35] = 75;
                                    break;
                                default:
                                    break;
                            }
                            restoreBank(screenId);
                            break done;
                        }
                    case 35:
                        updateSkillStats();
                        break done;
                    case 36:
                        settings[0] = 0;
                        writeSave();
                        break done;
                    case 42:
                        // Leaving the new record's screen: its row takes the name entered (the
                        // entry's cursor mark dropped, an empty name filled as the career's is)
                        // and the score, and the table is stored.
                        if (readOffset > -1) {
                            if (keyBytes[MultiTapInput.getCursor()] == 45) {
                                keyBytes[MultiTapInput.getCursor()] = 0;
                            }
                            fillEmptyName(16);
                            int score = MatchController.finalScore();
                            for (int i = 0; i < 20; i++) {
                                recordData[readOffset * 20 + i] = i < 16 ? keyBytes[i] : (byte) (score >> (19 - i) * 8);
                            }
                            Resources.storeBytes(20, recordData, 200);
                        }
                        break done;
                    case 38:
                        dragY = 38;
                        break done;
                    default:
                        break done;
                }
                dragY = 10;
                break;
            case 2:
                switch (command) {
                    case 1:
                        {
                            // The id is saved before restoreBank and loadBank run, then written
                            // back to both language and settings2[2]. Any value those calls store
                            // there is replaced before the text is selected.
                            defaultLanguage = language = settings2[2];
                            restoreBank(2);
                            loadBank(1);
                            language = settings2[2] = defaultLanguage;
                            GameController.fontReloaded = 1;
                            Log.setCurrentLanguage(Log.chooseLanguage(language));
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 3:
                switch (command) {
                    case 13:
                        // The comparison uses the old attackSteps[1], so it must run before the
                        // new slot, colorPalette[2] + 1, is stored.
                        MatchController.selectionChanged = ActorMotion.attackSteps[1] != colorPalette[2] + 1;
                        ActorMotion.attackSteps[1] = colorPalette[2] + 1;
                        // On a changed selection, an open screen 9 sub-screen 26 or 27 is closed
                        // and reopened as 25. The highlight is cleared if it pointed at the newly
                        // selected slot.
                        if (MatchController.selectionChanged && MatchController.matchState == 9 && (MatchController.subState == 26 || MatchController.subState == 27)) {
                            MatchController.closeDialog();
                            if (MatchController.highlighted == ActorMotion.attackSteps[1]) {
                                MatchController.highlighted = -1;
                            }
                            MatchController.changeState(9, 25, -1, -1);
                            break;
                        }
                        // Checked only when the screen 9 branch did not apply, since that branch
                        // breaks out first.
                        if (MatchController.selectionChanged && MatchController.matchState == 6 && MatchController.subState == 17) {
                            MatchController.closeDialog();
                            if (MatchController.highlighted == ActorMotion.attackSteps[1]) {
                                MatchController.highlighted = -1;
                            }
                            MatchController.changeState(6, 16, -1, -1);
                        }
                        break;
                    default:
                        // Every group 3 command other than 13 triggers the same menu action with
                        // arguments 9 and 9.
                        handleMenuAction(9, 9);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /*
     * Routes one key mask through the game's menu and battle-setup screens and rewrites shared static
     * state as it goes. Handling keyed by an id runs first, then handling keyed by an event number,
     * and both are split by a kind value. Each handler tests bits of the mask, writes the config,
     * settings, colorPalette and slot arrays, and then moves on through runScript, handleMenuAction or
     * TournamentBoard calls. Many handlers read values that other screens stored in colorPalette or config,
     * so those registers must be filled before a key arrives. The mask is returned, possibly reduced,
     * so callers see which keys a handler consumed.
     */

    /**
     * Applies one key mask to the screen given by kind, id and event, and returns the mask with
     * any bits a handler consumed cleared. The id switch runs first and may change the mask before
     * the event switch sees it. Bits 0x1 and 0x2 are tested as two separate directions, 0x20 on
     * its own, and 0x50 as either of its two bits. Recursive calls reuse the mask but drop their
     * return value.
     */
    private static int handleKeyEvent(int kind, int id, int input, int event) {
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
                            TournamentBoard.advanceTurn();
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
                            // Setup path 2 sets mode to -1 and settings2[194] to 1. The default entry
                            // settings2[200] then supplies the nibble values stored below.
                            channelCount = -1;
                            settings2[194] = 1;
                            MatchController.gameMode = 1;
                            turnCount = 2;
                            randomizeJitter();
                            final int offset = readOffset(settings2[200]);
                            // Each byte splits into a high and a low 4-bit value, and masking
                            // after the shift removes the byte's sign bits. For byte 0xA3 (-93),
                            // (-93 >> 4) & 0xf gives 10 and -93 & 0xf gives 3.
                            settings2[202] = teamBytes[offset + 27] >> 4 & 0xf;
                            // settings2[202] is passed through Trig.min with 12 before
                            // settings2[203] is set.
                            settings2[202] = Trig.min(settings2[202], 12);
                            settings2[203] = 1;
                            settings2[5] = teamBytes[offset + 28] & 0xf;
                            settings2[6] = teamBytes[offset + 28] >> 4 & 0xf;
                            settings2[7] = teamBytes[offset + 27] & 0xf;
                        }
                        break;
                    case(27):
                        if((input & 0x50) != 0) {
                            channelCount = 0;
                            turnCount = 2;
                            settings2[194] = 0;
                            MatchController.gameMode = 3;
                            initSlotOrder();
                        }
                        break;
                    case(28):
                        // Direction keys refresh slot 1 and back returns to the saved state.
                        // Confirm is ignored only when gameMode is 5 and turnCount is 2 at the
                        // same time.
                        if((input & 0x3) != 0) changeTeam(input, 1);
                        if((input & 0x20) != 0) runScript(dragY);
                        if((input & 0x50) != 0 && (MatchController.gameMode != 5 || turnCount != 2)) {
                            // The grid index is row * rangeSize + column. With 4 columns, row 2
                            // and column 3 read lineData[11].
                            settings[29] = lineData[colorPalette[0] * rangeSize + colorPalette[1]];
                            settings2[194] = 2;
                            final int offset = readOffset(settings[29]);
                            // In mode 3, settings[5] keeps its earlier value; other modes take
                            // the high nibble of byte 27.
                            if(channelCount != 3) settings[5] = teamBytes[offset + 27] >> 4 & 0xf;
                            settings[6] = 1;
                            settings[2] = teamBytes[offset + 28] & 0xf;
                            settings[3] = teamBytes[offset + 28] >> 4 & 0xf;
                            settings[4] = teamBytes[offset + 27] & 0xf;

                            // Resets entries 9 to 26 and both slotTable rows to the identity
                            // order 0..17 before the mode-specific setup runs. This undoes any
                            // earlier slot swaps.
                            for(int ix = 0; ix < 18; ++ix) {
                                settings[ix + 9] = ix;
                            }
                            for(int ix = 0; ix < 2; ++ix) {
                                for(int iy = 0; iy < 18; ++iy) {
                                    slotTable[ix][iy] = iy;
                                }
                            }
                            switch(channelCount) {
                                case(0):
                                    TournamentBoard.startNewSeason();
                                    // Registers each of the settings[32] rows, passing row 0's
                                    // entry 10 minus 1 for every row.
                                    for(int ix = 0; ix < settings[32]; ++ix) {
                                        TournamentBoard.shuffleSlots(channelTable[ix], channelTable[0][10] - 1);
                                    }
                                    // A current row whose entry 10 is 5 triggers the special rule
                                    // and records a free score of 0.
                                    if(channelTable[settings[30]][10] == 5) {
                                        TournamentBoard.movePlayerByeFirst();
                                        TournamentBoard.updateRoundScores(0);
                                    }
                                    // settings[7] is set to 0 and settings[0] to 1 before
                                    // writeSave runs, so the save includes this start.
                                    settings[7] = 0;
                                    settings[0] = 1;
                                    writeSave();
                                    break;
                                case(1):
                                case(3):
                                    // Modes 1 and 3 copy 32 default setting values into the
                                    // current settings before applying them, while mode 2 loads
                                    // its preset instead.
                                    System.arraycopy(TournamentBoard.defaultLayout, 0, TournamentBoard.layout, 0, 32);
                                    TournamentBoard.startRoundOne();
                                    break;
                                case(2):
                                    TournamentBoard.generateLayout();
                                    TournamentBoard.startRoundOne();
                                    break;
                                default:break;
                            }
                            // Mode 3 goes to state 45, the career's start (39 in the other build,
                            // whose handler this is); all other modes go to the state returned by
                            // rowSpacing.
                            if(channelCount == 3) {
                                runScript(45);
                            } else {
                                runScript(rowSpacing());
                            }
                        }
                        break;
                    case(29):
                        // Here back sets gameMode to 0 directly instead of returning to
                        // dragY, and confirm only updates settings2[202].
                        if((input & 0x3) != 0) changeTeam(input, 2);
                        else if((input & 0x20) != 0) MatchController.gameMode = 0;
                        else if((input & 0x50) != 0) {
                            final int offset = readOffset(lineData[colorPalette[0] * rangeSize + colorPalette[1]]);
                            settings2[202] = teamBytes[offset + 27] >> 4 & 0xf;
                            settings2[202] = Trig.min(settings2[202], 12);
                        }
                        break;
                    case(33):
                        if((input & 0x3) != 0) {
                            final boolean musicOn;
                            // Music is on when option 0 is chosen. playMusic gets 0 when
                            // GameController.useAltTrack returns true and 1 otherwise. Kind 3's event 1
                            // uses the opposite encoding, with 1 meaning on.
                            GameController.setSoundActive(musicOn = colorPalette[0] == 0);
                            if(musicOn) {
                                if(GameController.useAltTrack()) {
                                    MatchController.playMusic(0);
                                } else {
                                    MatchController.playMusic(1);
                                }
                            } else {
                                GameController.stopMusic();
                            }
                        }
                        break;
                    case(35):
                        if((input & 0x3) != 0) {
                            // Option 0 turns vibration on and gives GameController.vibrate(200) as
                            // feedback. screenIndex keeps the raw choice.
                            GameController.setVibration((screenIndex = colorPalette[1]) == 0);
                            if(screenIndex == 0) {
                                GameController.vibrate(200);
                            }
                        }
                        break;
                    case(61):
                        if((input & 0x50) != 0) {
                            // The four mode-select events set selectedLine, subMode and activeSlotId
                            // to 8, 12 and 16 plus the mode. So mode 0 gives 8, 12 and 16, and
                            // mode 3 gives 11, 15 and 19. Only mode 3 sets currentUnit to 2.
                            channelCount = 0;
                            selectedLine = 8;
                            subMode = 12;
                            activeSlotId = 16;
                            turnCount = 1;
                            currentUnit = 1;
                            loadOrCreateSave();
                        }
                        break;
                    case(62):
                        if((input & 0x50) != 0) {
                            channelCount = 3;
                            turnCount = 1;
                            currentUnit = 2;
                            selectedLine = 11;
                            subMode = 15;
                            activeSlotId = 19;
                            loadOrCreateSave();
                        }
                        break;
                    case(63):
                        if((input & 0x50) != 0) {
                            channelCount = 2;
                            selectedLine = 10;
                            subMode = 14;
                            activeSlotId = 18;
                            turnCount = 1;
                            currentUnit = 1;
                            loadOrCreateSave();
                        }
                        break;
                    case(64):
                        if((input & 0x20) != 0) runScript(dragY);
                        if((input & 0x50) != 0) {
                            // In gameMode 5 the confirm is dispatched again as event 69, with
                            // the same kind, id and input.
                            if(MatchController.gameMode == 5) {
                                handleKeyEvent(kind, id, input, 69);
                            } else if(settings2[194] == 4) {
                                settings2[230] = 0;
                                settings2[200] = statBytes[0];
                                packNameBytes();
                                if(channelCount == 3) {
                                    cacheRows[0][0] = readCString(keyBytes, 0, 12).copy();
                                    background = cacheRows[0][0].copy();
                                    runScript(34);
                                } else {
                                    runScript(32);
                                }
                            } else {
                                initSlotOrder();
                                turnCount = 1;
                                // With currentUnit 2, label text is written first, and cacheRows[0][0]
                                // is then rebuilt from the first 12 input bytes.
                                if(currentUnit == 2) {
                                    drawText(cacheRows[0][1], 0, 9, 0);
                                    packNameBytes();
                                    cacheRows[0][0] = readCString(keyBytes, 0, 12).copy();
                                    background = cacheRows[0][0].copy();
                                }

                                // settings[7] picks what happens next. A value of 3 starts a
                                // quest with difficulty 3, 1 starts a strike, and anything else
                                // finishes the battle.
                                if(settings[7] == 3) {
                                    for(int ix = 0; ix < 16; ++ix) {
                                        pageOrder[ix] = nameTable[ix][1];
                                    }
                                    TournamentBoard.copyBracketNames();
                                    turnCount = 3;
                                    settings2[200] = statBytes[0];
                                    if(channelCount == 3) {
                                        runScript(34);
                                    } else {
                                        runScript(32);
                                    }
                                } else if(settings[7] == 1) {
                                    TournamentBoard.loadRoundMatchups();
                                    TournamentBoard.setupPendingMatch();
                                    setupMatch();
                                    startRound();
                                    runScript(rowSpacing());
                                } else {
                                    TournamentBoard.advanceTurn();
                                }
                            }
                        }
                        break;
                    case(65):
                    case(69):
                        if((input & 0x50) != 0) {
                            // Starts training (65) or the free-kick challenge (69) from defaults;
                            // the challenge goes on to the kits (its line-up is locked in mode 5).
                            // The chained assignment zeroes settings2[200], [230] and [232], and
                            // entries 233 and 234 then copy 200 and 201, giving 0 and 1. credit -1
                            // marks the fresh start for events 11 to 17.
                            settings2[200] = settings2[230] = settings2[232] = 0;
                            settings2[201] = 1;
                            settings2[233] = settings2[200];
                            settings2[234] = settings2[201];
                            MatchController.gameMode = event == 65 ? 2 : 5;
                            channelCount = -1;
                            turnCount = 2;
                            settings2[194] = 0;
                            resetState(false, false);
                            initSlotOrder();
                            startRound();
                            credit = -1;
                            if(event == 69) runScript(37);
                        }
                        break;
                    case(67):
                        // Wipes all progress. settings 0 to 32 and the first 137 entries of nine
                        // channelTable rows are zeroed and saved, then state 15 or 30 follows depending
                        // on currentUnit.
                        if((input & 0x50) != 0 && MatchController.gameMode != 5) {
                            resetState(true, false);
                            for(int ix = 0; ix < 33; ++ix)
                                settings[ix] = 0;
                            for(int ix = 0; ix < 9; ++ix) {
                                for(int iy = 0; iy < 137; ++iy) {
                                    channelTable[ix][iy] = 0;
                                }
                            }
                            settings[0] = 0;
                            writeSave();
                            runScript(currentUnit == 1 ? 15 : 30);
                        }
                        break;
                    case(71):
                        if((input & 0x50) != 0) {
                            channelCount = 1;
                            selectedLine = 9;
                            subMode = 13;
                            activeSlotId = 17;
                            turnCount = 1;
                            currentUnit = 1;
                            loadOrCreateSave();
                        }
                        break;
                    case(72):
                        // Cycling needs at least two rows. 0x1 steps back and 0x2 steps forward,
                        // with wrap-around. With three rows, stepping back from 0 gives 2 and
                        // stepping forward from 2 gives 0.
                        if((input & 0x3) != 0 && settings[32] > 1) {
                            if((input & 0x1) != 0) {
                                if(currentChannel == 0) {
                                    currentChannel = settings[32] - 1;
                                } else {
                                    currentChannel--;
                                }
                            } else {
                                if(currentChannel == settings[32] - 1)
                                    currentChannel = 0;
                                else {
                                    currentChannel++;
                                }
                            }
                            touchX = 1;
                            // touchY ends up one past shakeAmount; both come from the row's
                            // entry 10.
                            shakeAmount = touchY = channelTable[currentChannel][10];
                            touchY++;

                            TournamentBoard.recordFormattedNames(channelTable[currentChannel]);
                            TournamentBoard.fillPlayerRows(channelTable[currentChannel]);
                            TournamentBoard.formatRowLabel(settings[7], currentChannel, settings[31], 10);
                            // The offset grows as entry 10 falls below 6. With sprite 17 at height
                            // 10 and an entry of 4, idleTicks is 10 * 2 = 20.
                            idleTicks = sprites[17].getCellHeight(0) * (6 - shakeAmount);
                        }
                        break;
                    case(78):
                        if((input & 0x50) != 0) {
                            if(channelCount == 3) {
                                runScript(34);
                            } else {
                                runScript(32);
                            }
                        }
                        break;
                    case(79):
                        if((input & 0x50) != 0) {
                            commitSubstitution(0, true);
                        }
                        break;
                    case(81):
                        scrollX = 77;
                        scrollY = 177;
                        scrollTargetX = 183;
                        // Evaluates to 5, since scrollY is 177.
                        scrollTargetY = 181 - scrollY + 1;
                        break;
                    case(82):
                        scrollX = 78;
                        scrollY = 189;
                        scrollTargetX = 204;
                        scrollTargetY = 15;
                        break;
                    case(83):
                        scrollX = 76;
                        scrollTargetX = 156;
                        break;
                    case(84):
                        scrollX = 13;
                        scrollTargetX = 157;
                        break;
                    case(86):
                        // When scrollTargetY is non-zero, a direction key resets leftSlot and is
                        // swallowed: both the returned mask and GameController.gameKeys are cleared.
                        if((input & 0x3) != 0 && scrollTargetY != 0) {
                            leftSlot = 0;
                            input = 0;
                            GameController.gameKeys = 0;
                        }
                        break;
                    case(87):
                        if((input & 0x50) != 0) {
                            // colorPalette[2] and [3] are action codes, with -1 meaning none. A
                            // top byte of 2 dispatches the low 24 bits again as an event, and any
                            // other non-zero top byte passes them to handleMenuAction. For example,
                            // 0x02000010 dispatches event 16. On confirm, a zero top byte goes to
                            // state settings2[253].
                            if(colorPalette[2] != -1) {
                                if((colorPalette[2] >> 24) != 0) {
                                    if((colorPalette[2] >> 24) == 2) {
                                        handleKeyEvent(screenId, cursorX, input, colorPalette[2] & 0xffffff);
                                    } else {
                                        handleMenuAction(screenId, colorPalette[2] & 0xffffff);
                                    }
                                } else {
                                    runScript(settings2[253]);
                                }
                            }
                        }
                        if((input & 0x20) != 0) {
                            if(colorPalette[3] != -1) {
                                if((colorPalette[3] >> 24) != 0) {
                                    if((colorPalette[3] >> 24) == 2) {
                                        handleKeyEvent(screenId, cursorX, input, colorPalette[3] & 0xffffff);
                                    } else {
                                        handleMenuAction(screenId, colorPalette[3] & 0xffffff);
                                    }
                                } else {
                                    // On back, a zero top byte means the whole code is used as the
                                    // state number.
                                    runScript(colorPalette[3]);
                                }
                            }
                        }
                        break;
                    case(99):
                        if((input & 0x50) != 0) {
                            // While editing, only bit 0x40 ends the edit. The editor closes and
                            // the cursor is read back. If the byte at the cursor is 45, it becomes
                            // 0, and the label is rebuilt from the bytes before the cursor.
                            if(MultiTapInput.isActive()) {
                                if((input & 0x40) != 0) {
                                    touchX++;
                                    MultiTapInput.commitMultiTap();
                                    nameLength = MultiTapInput.getCursor();
                                    if(keyBytes[nameLength] == 45) {
                                        keyBytes[nameLength] = 0;
                                        cacheRows[0][0] =
                                                readCString(keyBytes, 0, nameLength).copy();
                                    }
                                }
                            } else {
                                // Opening the editor swallows this key, so the caller does not act
                                // on it as well.
                                MultiTapInput.beginInput(0, 16, keyBytes, nameLength);
                                input = 0;
                                GameController.gameKeys = 0;
                            }
                        } else if((input & 0x20) != 0) {
                            MultiTapInput.commitMultiTap();
                            runScript(10);
                        }

                        // While the editor stays open, any mask without 0x40 is returned as 0.
                        if(MultiTapInput.isActive() && (input & 0x40) == 0) input = 0;
                        break;
                    case(102):
                        TournamentBoard.updateCamera(input);
                        break;
                    case(103):
                        if((input & 0x3) != 0) {
                            // The picture number is written one-based, as colorPalette[3] + 1. The
                            // image is reloaded at the size of sprite 24's frame 0.
                            drawText(cacheRows[0][1], 0, 33, colorPalette[3] + 1);
                            barValues = null;
                            barValues = FormationLayout.buildFormation(FormationLayout.holdTimes[colorPalette[3]], 1,
                                    sprites[25].getCellWidth(0), sprites[25].getCellHeight(0), 0, 0);
                        }
                        break;
                    case(104):
                        // With bankSize at or below zero the check is skipped, so cleared stays
                        // true and the result is accepted.
                        scoresShown = true;
                        if(bankSize > 0) {
                            for(int ix = 0; ix < 6; ++ix) {
                                if(glyphRegion[ix] != 0) {
                                    scoresShown = false;
                                    break;
                                }
                            }
                        }
                        if((input & 0x50) != 0 && scoresShown) {
                            // field 6 of both teams packed into the low and high halves
                            if(settings[7] == 1) {
                                TournamentBoard.loadRoundMatchups();
                                // Team values of 3 and 1 pack to 3 | 1 << 16 = 65539, because the
                                // shift binds tighter than the or.
                                TournamentBoard.playPlayoffMatches(ActorMotion.actorLinks[0][6] |
                                        ActorMotion.actorLinks[1][6] << 16);
                            } else if(settings[7] == 3) {
                                TournamentBoard.assignRoundScores(ActorMotion.actorLinks[0][6] |
                                        ActorMotion.actorLinks[1][6] << 16);
                                TournamentBoard.halveBracket();
                            } else {
                                TournamentBoard.buildPairingSchedule(channelTable[settings[30]],
                                        settings[1], channelTable[settings[30]][10]);
                                TournamentBoard.updateRoundScores(ActorMotion.actorLinks[0][6] |
                                        ActorMotion.actorLinks[1][6] << 16);
                                writeSave();
                            }
                            // Counts one more accepted result and adds the unit figures from
                            // scoreParts entries 0 to 3 into settings2[46] to settings2[49].
                            settings2[45]++;
                            settings2[46] += scoreParts[2];
                            settings2[47] += scoreParts[0];
                            settings2[49] += scoreParts[3];
                            settings2[48] += scoreParts[1];

                            updateSkillStats();
                            // settings2[68] becomes the integer mean of settings2[33] to settings2[38]; a
                            // sum of 100 gives 16.
                            int total = 0;
                            for(int ix = 0; ix < 6; ++ix) {
                                total += settings2[ix + 33];
                            }
                            settings2[68] = total / 6;
                            restoreBank(screenId);
                            // All eighteen adjust entries are reset to 25600 and then written out
                            // with subMode.
                            for(int ix = 0; ix < 18; ++ix)
                                countTable[ix] = 25600;
                            encodeInts(countTable, 18, subMode, false);

                            // Paths other than 3 finish the battle. A quest goes to state 22 when
                            // it is cleared or statBytes[29] is 1, and to state 34 otherwise.
                            if(settings[7] != 3) {
                                TournamentBoard.advanceTurn();
                            } else if(TournamentBoard.hasPendingMatch(statBytes[0], 0) ||
                                    statBytes[29] == 1) {
                                runScript(22);
                            } else {
                                runScript(34);
                            }
                        }
                        break;
                    case(111):
                        if((input & 0x1) != 0) {
                            // 0x1 toggles shirt 0 and 0x2 toggles shirt 1, while confirm switches
                            // to screen 0 of screenId.
                            toggleSlotState(0);
                        } else if((input & 0x2) != 0) {
                            toggleSlotState(1);
                        } else if((input & 0x50) != 0) {
                            handleMenuAction(screenId, 0);
                        }
                        break;
                    case(112):
                        // This case has no break. A preset copied into entries 11 to 21 is
                        // therefore followed by event 113's handling with the same mask.
                        if((input & 0x3) != 0) {
                            for(int ix = 0; ix < 11; ++ix) {
                                colorPalette[ix + 11] = FormationLayout.unitKinds[colorPalette[1]][ix];
                            }
                        }
                    case(113):
                        // && binds tighter than ||, so back always enters. Confirm enters only
                        // when nothing is pending and difficulty is 2.
                        if((input & 0x20) != 0 || (input & 0x50) != 0 && !isDemo && turnCount == 2) {
                            // When confirming, only back can reach here, and it cancels. Otherwise
                            // cursorX is saved as the return state and the registers are
                            // transferred before the chosen values are stored.
                            if(isDemo) {
                                handleSubstitution();
                            } else {
                                dragY = cursorX;
                                readVariables(true);

                                switch(turnCount) {
                                    case(1):
                                        settings[5] = colorPalette[1];
                                        settings[6] = colorPalette[2];
                                        // a career's line-up goes back to the career's next match
                                        runScript(channelCount == 3 ? 34 : 17);
                                        break;
                                    case(2):
                                        // On path 2, back without a pending confirmation cancels
                                        // instead of storing.
                                        if(!isDemo && (input & 0x20) != 0) {
                                            handleSubstitution();
                                            break;
                                        }
                                        settings2[202] = colorPalette[1];
                                        settings2[203] = colorPalette[2];
                                        runScript(37);
                                        break;
                                    case(3):
                                        statBytes[1] = (byte) colorPalette[1];
                                        statBytes[2] = (byte) colorPalette[2];
                                        runScript(32);
                                        break;
                                    default:break;
                                }
                            }
                        }
                        break;
                    case(116):
                        if((input & 0x20) != 0) runScript(dragY);
                        if((input & 0x50) != 0) {
                            runScript(13);
                        }
                        break;
                    case(118):
                        // Only the first direction key counts: 0x1 sets paused and 0x2 sets
                        // loaded.
                        if(!loaded && !paused) {
                            if((input & 0x3) != 0) {
                                if((input & 0x1) != 0) {
                                    paused = true;
                                } else {
                                    loaded = true;
                                }
                            } else if((input & 0x50) != 0) {
                                dragY = cursorX;
                                switch(((int[]) null)[0]) {
                                    case(0): runScript(10); break;
                                    case(1): GameController.setState(8); break;
                                    case(2): runScript(9); break;
                                    case(3): runScript(6); break;
                                    case(4): runScript(5); break;
                                    case(5): runScript(21); break;
                                    default:break;
                                }
                            }
                        }
                        break;
                    case(138):
                    case(139):
                        if((input & 0x50) != 0) {
                            final int index;
                            // Events 138 and 139 check settings2[208] and settings2[209] respectively; a
                            // value of 162 changes to screen 8.
                            if(event == 138) {
                                index = 208;
                            } else {
                                index = 209;
                            }
                            if(settings2[index] == 162) {
                                GameController.setState(8);
                            }
                        }
                        break;
                    default:break;
                }

                // slot buttons
                if(event >= 5 && event <= 24) {
                    // Events 5 to 24 are slot buttons. The slot is event - 5, plus 11 when
                    // colorPalette[144] is 1, so event 7 picks slot 2 or slot 13. In gameMode 5
                    // the confirm is ignored.
                    if((input & 0x50) != 0) {
                        if(MatchController.gameMode == 5) break;
                        applySlotChange(event - 5);
                    } else if((input & 0x20) != 0) {
                        // Back on a slot button cancels the pending selection.
                        handleSubstitution();
                    }
                }
                break;
            case(2):
                switch(event) {
                    case(7):
                        // Kind 2's event 7 transfers the registers before switching to screen
                        // settings2[0].
                        if((input & 0x40) != 0) {
                            readVariables(true);
                            handleMenuAction(kind, settings2[0]);
                        }
                        break;
                    default:break;
                }
                break;
            case(3):
                switch(event) {
                    case(1):
                        if((input & 0x40) != 0) {
                            GameController.setSoundActive(colorPalette[0] == 1);
                            MatchController.playMusic(1);
                        }
                        break;
                    case(4):
                        if((input & 0x40) != 0) {
                            GameController.setVibration((screenIndex = colorPalette[2]) == 1);
                            if(screenIndex == 1) {
                                GameController.vibrate(200);
                            }
                        }
                        break;
                    case(8):
                        // Outside gameMode 5, a direction key flips colorPalette[0] between 0
                        // and 1 by XOR. In gameMode 5 the key changes nothing and entry 4 is
                        // cleared.
                        if(MatchController.gameMode != 5) {
                            if((input & 0x3) != 0) {
                                colorPalette[0] ^= 1;
                            }
                        } else {
                            colorPalette[4] = 0;
                        }
                        final boolean inScene6 = MatchController.matchState == 6;
                        final boolean manualAllowed = MatchController.isManualAllowed();
                        MatchController.controlMode = colorPalette[0];
                        // Control mode 0 is kept only when manual control is allowed and the scene
                        // is not 6. Otherwise the mode, colorPalette[0] and refreshTicks all become
                        // 1.
                        if(MatchController.controlMode == 0 && (!manualAllowed || inScene6)) {
                            MatchController.controlMode = 1;
                            colorPalette[0] = 1;
                            refreshTicks = 1;
                        }
                        if(manualAllowed && !inScene6 && MatchController.gameMode != 5)
                            colorPalette[4] = 1;
                        else {
                            colorPalette[4] = 0;
                        }
                        // colorPalette[3] becomes the back action code for event 87, with one
                        // value for each control mode.
                        if(MatchController.controlMode == 1)
                            colorPalette[3] = 0x3b4;
                        else {
                            colorPalette[3] = 0x3b8;
                        }
                        // Scene 9 moves between sub-scenes 26 and 27 to match the control mode:
                        // mode 1 uses 26 and mode 0 uses 27.
                        if(MatchController.controlMode == 1 && MatchController.matchState == 9 && MatchController.subState == 27) {
                            MatchController.changeState(9, 26, -1, -1);
                            break;
                        }
                        if(MatchController.controlMode == 0 && MatchController.matchState == 9 && MatchController.subState == 26) {
                            MatchController.changeState(9, 27, -1, -1);
                        }
                        break;
                    case(9):
                        if(MatchController.gameMode == 5) {
                            colorPalette[4] = 0;
                        } else {
                            colorPalette[4] = 1;
                        }
                        // Advances colorPalette[2] while the next unit's entry 52 is 2, wrapping
                        // modulo 10. Starting from 3, with unit 4 marked and unit 5 not, it stops
                        // at 4.
                        while(ActorMotion.playerStates[MatchController.humanSide()][colorPalette[2] + 1][52] == 2) {
                            colorPalette[2] = (colorPalette[2] + 1) % 10;
                        }
                        break;
                    case(10):
                        // In control mode 1, when the active side differs from the current side or
                        // the current team is locked, the option level is forced to 3 and entry 4
                        // is cleared. Otherwise the chosen level is applied.
                        if((MatchController.controlMode == 1) && ((MatchController.activeSide != MatchController.humanSide()) || MatchController.isLocked(MatchController.currentTeam()))) {
                            colorPalette[4] = 0;
                            MatchController.shotAngleLevel = colorPalette[1] = 3;
                        } else {
                            colorPalette[4] = 1;
                            MatchController.shotAngleLevel = colorPalette[1];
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
                            // credit is read before resetStage runs, so the choice uses its
                            // value on entry. Events 11 to 17 pass indices 0 to 6.
                            final boolean freshStart = credit == -1;
                            resetStage(event - 11);
                            if(!freshStart)
                                runScript(7);
                            break;
                        } else if((input & 0x20) != 0) {
                            // After a new game, back switches to screen 1. Otherwise it makes sure
                            // menuState is 7 and goes to state 7.
                            if(credit == -1) {
                                handleMenuAction(screenId, 1);
                            } else {
                                if(GameController.pauseState != 7) {
                                    GameController.pauseState = 7;
                                }
                                runScript(7);
                            }
                            break;
                        }
                        break;
                    case(18):
                        // Outside scene 7, confirm picks a state from the mode and battleType.
                        // Inside scene 7 the result path below runs.
                        if(MatchController.matchState != 7) {
                            if((input & 0x50) != 0) {
                                if(channelCount == 3) {
                                    runScript(6);
                                } else if(MatchController.battleType == 3) {
                                    runScript(2);
                                } else {
                                    runScript(0);
                                }
                            }
                        } else if((input & 0x50) != 0) {
                            // Path 1 with currentUnit 1, or path 3 outside mode 3, goes to state 12.
                            if((turnCount == 1 && currentUnit == 1) || (turnCount == 3 && channelCount != 3)) {
                                runScript(12);
                            } else if(channelCount == 3) {
                                computeScores();
                                runScript(18);
                            } else if(TournamentBoard.isHumanLeading()) {
                                runScript(17);
                                MatchController.changeState(19, -1, -1, -1);
                            } else {
                                // Leaving the battle resets move counts, sets pendingMenu to -1,
                                // marks the board inactive, changes to screen 3 and clears any
                                // pending confirmation. Events 20 and 21 repeat the same steps.
                                resetSubCounters();
                                MatchController.leaveBattle();
                                pendingMenu = -1;
                                teamViewKept = false;
                                GameController.setState(3);
                                isDemo = false;
                            }
                        }
                        break;
                    case(20):
                        if((input & 0x50) != 0) {
                            // A pending TournamentBoard event goes to scene 19 and state 17 instead of
                            // leaving the battle.
                            if(TournamentBoard.isHumanLeading()) {
                                MatchController.changeState(19, -1, -1, -1);
                                runScript(17);
                            } else {
                                resetSubCounters();
                                MatchController.leaveBattle();
                                pendingMenu = -1;
                                teamViewKept = false;
                                GameController.setState(3);
                                isDemo = false;
                            }
                        }
                        break;
                    case(21):
                        if((input & 0x50) != 0) {
                            if(TournamentBoard.isHumanLeading()) {
                                MatchController.changeState(19, -1, -1, -1);
                                runScript(17);
                            } else {
                                resetSubCounters();
                                MatchController.leaveBattle();
                                pendingMenu = -1;
                                teamViewKept = false;
                                GameController.setState(3);
                                isDemo = false;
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

    /*
     * Holds the static state shared by the menus, team selection, layout drawing and save handling,
     * and turns menu choices into match setup, pause screens and state changes. handleMenuAction is
     * the dispatcher: menu 1 starts a match, exits or leaves the match, menu 2 reopens front-end
     * screens, and menu 3 handles pause options and then picks which menu to show. prepareElement runs
     * once per layout element while a screen draws. It draws custom pieces such as the stats hexagons,
     * tactic markers and the player figure, repositions element rects, and moves a slide offset that
     * carries over between calls. loadSave and writeSave read and write a header first, and its entry
     * 7 picks either a 46-byte compact body or a 9x137 slot table. applyTeamSelection and changeTeam
     * rebuild labels, kit colors, shirt sprites and per-side stats from the indices in colorPalette.
     */

    /**
     * Forwards Match's pending action and its parameter to handleResponse, with 0 as the third
     * argument.
     */
    private static void runPending() {
        handleResponse(MatchController.pendingAction, MatchController.pendingParam, 0);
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
                                HudRenderer.elapsed = 0;
                                // The round setting is copied from settings2[10] before the match
                                // state is reset and the match is prepared.
                                defaultMode = settings2[10];
                                resetSubCounters();
                                teamViewKept = false;
                                // Match option 3 is forced when settings2[194] is 4 or selectedEntry is
                                // 1. Otherwise the option comes from settings2[9].
                                if (settings2[194] != 4 && selectedEntry != 1) {
                                    MatchController.matchOption = settings2[9];
                                } else {
                                    MatchController.matchOption = 3;
                                }
                                // For match type 3 the team choices come from the compact save, so
                                // statBytes must already hold loaded data.
                                if (turnCount == 3) {
                                    currentWeekday = statBytes[29];
                                    currentWeek = statBytes[25];
                                }
                                clearSlotStats();
                                MatchController.init();
                                // pick which side starts
                                switch (turnCount) {
                                    case 1:
                                    case 3:
                                    case 4:
                                        // random() & 1 yields 0 or 1, giving either side the
                                        // kickoff.
                                        HudRenderer.kickoffSide = Trig.nextRandom() & 1;
                                        break;
                                    case 2:
                                        // A value of 2 in settings2[195] means pick at random. A
                                        // value of 0 or 1 names the side directly.
                                        if (settings2[195] == 2) {
                                            HudRenderer.kickoffSide = Trig.nextRandom() & 1;
                                            break;
                                        }
                                        HudRenderer.kickoffSide = settings2[195];
                                        break;
                                    default:
                                        break;
                                }
                                if (HudRenderer.kickoffSide == 0) {
                                    MatchController.startCounter = 245;
                                } else {
                                    MatchController.startCounter = 245;
                                }
                                // updateSpriteViews and beginMatch receive the same four kit settings
                                // but in different orders. setOption(12) is set between the two
                                // calls.
                                updateSpriteViews(settings2[230], settings2[200], settings2[232], settings2[201]);
                                MatchController.setOption(12, true);
                                beginMatch(settings2[200], settings2[230], settings2[201], settings2[232], 2, 0);
                                // For example, settings2[3] = 1 gives cycleSteps[1] = 3.
                                MatchController.applyLevel(cycleSteps[settings2[3]]);
                                break;
                            }
                        case 1:
                            // Settings are saved only when they have been loaded, and then the
                            // MIDlet exits.
                            if (settings2 != null) {
                                restoreBank(1);
                            }
                            SDKMIDlet.exit();
                            break outer;
                        case 2:
                            break;
                        case 3:
                            // Leaves the match for screen 3, sub-screen 1, clears any unsaved menu
                            // change and moves to state 1.
                            wasDown = false;
                            teamViewKept = false;
                            GameController.selectedItem = 1;
                            GameController.setState(3);
                            isDemo = false;
                            runScript(1);
                            break outer;
                        case 4:
                            // While paused from a match, option 4 acts as option 2 by recursion
                            // and returns, so the lineup code runs once, inside the recursive
                            // call.
                            if (teamViewKept) {
                                handleMenuAction(menu, 2);
                                return;
                            }
                            runScript(1);
                            break outer;
                        case 5:
                            if (settings2 != null) {
                                restoreBank(1);
                            }
                            break outer;
                        default:
                            break outer;
                    }
                    int limit = 100;
                    // Reached only by options 0 and 2. It records screenIndex, opens screen 5
                    // and sets lineup bytes to settings 5 to 7 plus one, so a setting of 0 becomes
                    // 1.
                    screenIndex = settings2[1];
                    GameController.setState(5);
                    ActorMotion.lineup[0] = (byte) (settings2[5] + 1);
                    ActorMotion.lineup[1] = (byte) (settings2[6] + 1);
                    ActorMotion.lineup[2] = (byte) (settings2[7] + 1);
                    break;
                }
            case 2:
                // Sub-screen -1 shows the screen's top level. prepare gets true only for option 0,
                // and the option is kept in languageOffset.
                GameController.selectedItem = -1;
                GameController.setSoundActive(option == 0);
                languageOffset = option;
                buildOverlay();
                GameController.setState(2);
                break;
            case 3:
                // Option 0 resets the view and the menu scroll. Option 1 rereads options and
                // extras from storage at offsets 256 and 18, discarding menu edits. Options 2 and
                // 3 pause into sub-screen 0 or 4. Option 4 resets every cursor and shows entry 13,
                // 33.
                switch (option) {
                    case 0:
                        MatchController.resetView();
                        startMatch();
                        GameController.scrollOffset = 0;
                        GameController.pageIndex = 0;
                        GameController.selection = 0;
                        break;
                    case 1:
                        {
                            teamViewKept = false;
                            loadIntArray(flags, 256, selectedLine, false);
                            loadIntArray(countTable, 18, subMode, false);
                            GameController.selectedItem = -1;
                            GameController.setState(3);
                            isDemo = false;
                            break;
                        }
                    case 2:
                        openPauseMenu(0);
                        break;
                    case 3:
                        openPauseMenu(4);
                        break;
                    case 4:
                        startMatch();
                        GameController.scrollOffset = 0;
                        GameController.pageIndex = 0;
                        GameController.selection = 0;
                        GameController.columnIndex = 0;
                        GameController.rowIndex = 0;
                        MatchController.changeState(13, 33, MatchController.matchState, MatchController.subState);
                        break;
                    default:
                        break;
                }
                // Runs after every option. In special mode, menu 644 opens and the held direction
                // flags are cleared so no stale key state carries into it.
                if (HudRenderer.crowdVisible) {
                    setViewport(644, 9);
                    HudRenderer.showRain = false;
                    HudRenderer.fogVisible = false;
                    HudRenderer.showMarkers = false;
                    HudRenderer.showShadows = false;
                    break;
                }
                if (MatchController.matchState == 1 && (MatchController.subState == 11 || MatchController.subState == 1)) {
                    setViewport(9, 9);
                    break;
                }
                // Section 6, entry 18 is the only case given 8 as the second argument. Every other
                // case uses 9.
                if (MatchController.matchState == 6 && MatchController.subState == 18) {
                    setViewport(9, 8);
                    break;
                }
                setViewport(9, 9);
                break;
            default:
                break;
        }
    }

    /**
     * Pauses first, then sets teamViewKept so a later menu 1, option 4 resumes the match instead
     * of changing state.
     */
    public static void openPauseMenu(int subScreen) {
        refreshTrackedSlots();
        GameController.selectedItem = subScreen;
        teamViewKept = true;
        isDemo = true;
        GameController.setState(3);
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
        if (kind == 1 && cursorX == 20 && !firstRun) {
            visible = false;
        }
        switch (kind) {
            case 1:
                // Elements 35 and 36 start or stop the slide. Element 35 has effect only when
                // blockInputA is set.
                if (elementId == 35) {
                    if (blockInputA) {
                        slideTarget = 10;
                    }
                } else if (elementId == 36) {
                    slideTarget = 0;
                } else if (elementId == 40) {
                    TournamentBoard.drawBracket(graphics);
                } else if (elementId == 41) {
                    graphics.setClip(x, y, width, height);
                    sprites[25].drawCell(graphics, x, y, 0, 0, 20, 0);
                    int count = 0;
                    int bottom = y + height;
                    int right = x + width;
                    // Draws tactic markers 1 to 10, each at an offset from the right and bottom
                    // edges. The marker whose style value equals the selected style uses frame
                    // barValues[m][2] * 2 + 1, and the others use the even frame.
                    for (int marker = 1; marker < 11; marker++) {
                        int frameOffset = 0;
                        if (FormationLayout.unitIds[colorPalette[3]] == FormationLayout.unitKinds[FormationLayout.holdTimes[colorPalette[3]]][marker]) {
                            frameOffset = 1;
                        }
                        sprites[26].drawCell(graphics, right - barValues[marker][0], bottom - barValues[marker][1], barValues[marker][2] * 2 + frameOffset, 0, 3, 0);
                    }
                } else if (elementId == 47) {
                    // render resets the counter each frame, so element 47 shows at most
                    // shakeAmount rows a frame. For example, a limit of 6 shows six rows.
                    readLimit++;
                    firstRun = true;
                    if (readLimit > shakeAmount) {
                        firstRun = false;
                        visible = false;
                    }
                } else if (elementId == 48) {
                    firstRun = true;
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
                    sprites[20].drawCell(graphics, x, y, 0, 0, 20, 0);
                    sprites[20].drawCell(graphics, x, y, language + 1, 0, 20, 0);
                    if (elementId == 44) {
                        graphics.setColor(16763955);
                        int axis = 0;
                        for (int line = 0; line < 3; line++) {
                            for (int end = 0; end < 2; end++) {
                                int pointIndex = axisOrder[axis];
                                // Settings are clamped to 55 to 100 and scaled to a radius of 0 to
                                // 20. For example, 100 gives 20, 77 gives 22 * 20 / 45 = 9, and 40
                                // gives 0.
                                int radius = (Trig.max(Trig.min(settings2[33 + pointIndex], 100), 55) - 55) * 20 / 45;
                                int sign = end == 0 ? 1 : -1;
                                // The shift by 16 keeps the integer part of radius times the 16.16
                                // fixed-point cosine or sine.
                                points[pointIndex * 2 + 0] = centerX + sign * (radius * Trig.cos(line * 42) >> 16);
                                points[pointIndex * 2 + 1] = centerY + sign * (radius * Trig.sin(line * 42) >> 16);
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
                        if (cursorX != 16 && cursorX != 37) {
                            chartCount = 1;
                        } else {
                            chartCount = 2;
                        }
                        int[] stats = teamSlots[0];
                        // On screen 0 from the custom stages on, the values come from colorPalette
                        // at offsets 33, 44, 55 and 66 plus (touchX - 2), and all charts use
                        // them.
                        if (cursorX == 0 && touchX >= gridColumns) {
                            slotValues[0] = colorPalette[33 + (touchX - 2)];
                            slotValues[1] = colorPalette[44 + (touchX - 2)];
                            slotValues[2] = colorPalette[55 + (touchX - 2)];
                            slotValues[3] = colorPalette[66 + (touchX - 2)];
                            slotValues[4] = colorPalette[55 + (touchX - 2)];
                            slotValues[5] = colorPalette[55 + (touchX - 2)];
                            stats = slotValues;
                        }
                        for (int chart = 0; chart < chartCount; chart++) {
                            if (cursorX != 0 || touchX < gridColumns) {
                                stats = teamSlots[chart];
                            }
                            // colorPairs holds 0xRRGGBB pairs. If blue exceeds red and green
                            // exceeds blue, the second color is used. For example, 0x20A040 meets
                            // both tests, because 0x40 > 0x20 and 0xA0 > 0x40.
                            if ((colorPairs[chart * 2] & 0xff) > colorPairs[chart * 2] >> 16
                                    && (colorPairs[chart * 2] >> 8 & 0xff) > (colorPairs[chart * 2] & 0xff)) {
                                graphics.setColor(colorPairs[chart * 2 + 1]);
                            } else {
                                graphics.setColor(colorPairs[chart * 2]);
                            }
                            int axis = 0;
                            for (int line = 0; line < 3; line++) {
                                for (int end = 0; end < 2; end++) {
                                    int pointIndex = axisOrder[axis];
                                    // Stats from 0 to 90 map to a radius of 0 to 20. For example,
                                    // 45 gives 10.
                                    int radius = (stats[axis] - 0) * 20 / 90;
                                    int sign = end == 0 ? 1 : -1;
                                    points[pointIndex * 2 + 0] = centerX + sign * (radius * Trig.cos(line * 42) >> 16);
                                    points[pointIndex * 2 + 1] = centerY + sign * (radius * Trig.sin(line * 42) >> 16);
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
                                int fromShiftX = Trig.cos(corner * 42) >> 16;
                                int fromShiftY = Trig.sin(corner * 42) >> 16;
                                int toShiftX;
                                int toShiftY;
                                if (corner == 5) {
                                    toShiftX = Trig.cos(0) >> 16;
                                    toShiftY = Trig.sin(0) >> 16;
                                } else {
                                    toShiftX = Trig.cos(corner * 42) >> 16;
                                    toShiftY = Trig.sin(corner * 42) >> 16;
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
                    int lineCount = FormationLayout.ringSizes[colorPalette[1]][0];
                    int line = 0;
                    elementId--;
                    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                        if (elementId <= FormationLayout.ringSizes[colorPalette[1]][lineIndex + 1]) {
                            row = elementId;
                            rowSize = FormationLayout.ringSizes[colorPalette[1]][lineIndex + 1];
                            break;
                        }
                        elementId -= FormationLayout.ringSizes[colorPalette[1]][lineIndex + 1];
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
                    // bottom quarter and right quarter. Values 3 and 4 of colorPalette[1] nudge
                    // them, and value 1 shifts all three left by an eighth.
                    rect[0] = (short) (rect[4] + (rect[6] - rect[2]) / 2);
                    rect[1] = (short) (rect[5] + (rect[7] - rect[3]) / 4);
                    if (colorPalette[1] == 4) {
                        rect[1] -= (short) ((rect[7] - rect[3]) / 6);
                    }
                    if (colorPalette[1] == 3) {
                        rect[1] -= (short) ((rect[7] - rect[3]) / 8);
                    }
                } else if (elementId == 31) {
                    rect[0] = (short) (rect[4] + (rect[6] - rect[2]) / 2);
                    rect[1] = (short) (rect[5] + (rect[7] - rect[3]) * 3 / 4);
                    if (colorPalette[1] == 4) {
                        rect[1] += (short) ((rect[7] - rect[3]) / 4);
                    }
                    if (colorPalette[1] == 3) {
                        rect[1] += (short) ((rect[7] - rect[3]) / 8);
                    }
                } else if (elementId == 32) {
                    rect[0] = (short) (rect[4] + (rect[6] - rect[2]) * 3 / 4);
                    rect[1] = (short) (rect[5] + (rect[7] - rect[3]) / 2);
                    if (colorPalette[1] == 3) {
                        rect[0] -= (short) ((rect[6] - rect[2]) / 8);
                    }
                }
                if (colorPalette[1] == 1 && elementId >= 30 && elementId <= 32) {
                    rect[0] -= (short) ((rect[6] - rect[2]) / 8);
                }
                break;
            case 3:
                // Kind 3 handles the same slide toggles. Element 10 draws the active side's
                // current player figure, centred across the rect's width.
                if (elementId == 35) {
                    if (blockInputA) {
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
                    int[] player = ActorMotion.playerStates[MatchController.activeSide()][ActorMotion.playerIndex];
                    // pack the player's look bits together with the side
                    int look = (player[53] >> 5 & 3) << 9 | MatchController.activeSide() << 8 | 0 | 0 | (player[53] >> 3 & 3) << 3
                            | (player[53] >> 1 & 3) << 1 | player[53] & 1;
                    HudRenderer.drawPlayerFigure(graphics, x - HudRenderer.figureOffsetX + width / 2, y, 131, look, false);
                }
                break;
            default:
                break;
        }
        // Every element shifts by the current offset while the target is positive. Each step
        // toward the target sets refreshTicks to 3 so the animation keeps redrawing. The offset is
        // not reduced here when the target returns to 0.
        if (slideTarget > 0) {
            rect[0] += slideOffset;
        }
        if (slideOffset < slideTarget) {
            slideOffset++;
            refreshTicks = 3;
        }
        return visible;
    }

    /**
     * Starts session mode 1 with settings2[194] set to 2. An existing save leads to state 12.
     * Otherwise slots and header are zeroed, a new save is initialised, and the state becomes 15
     * or 30 by currentUnit, matching defaultMenu.
     */
    private static void loadOrCreateSave() {
        MatchController.gameMode = 1;
        settings2[194] = 2;
        if (loadSave() && settings[0] != 0) {
            runScript(12);
        } else {
            for (int slot = 0; slot < 9; slot++) {
                for (int entry = 0; entry < 137; entry++) {
                    channelTable[slot][entry] = 0;
                }
            }
            for (int entry = 0; entry < 33; entry++) {
                settings[entry] = 0;
            }
            resetState(true, false);
            if (currentUnit == 1) {
                runScript(15);
            } else {
                runScript(30);
            }
        }
    }

    /**
     * True when MatchController.currentStatus reports 0.
     */
    private static boolean isIdle() {
        return MatchController.currentStatus() == 0;
    }

    /**
     * The header must be read first, because its entry 7 decides whether the body is the compact
     * bytes or the slot table. Success requires the body read to return 0.
     */
    private static boolean loadSave() {
        loadIntArrayChecked(settings, 33, false);
        int result;
        if (settings[7] == 3) {
            result = loadBytes(statBytes, 46);
        } else {
            result = loadMatrix(channelTable, 9, 137);
        }
        return result == 0;
    }

    /**
     * Display mode 3 doubles the row spacing from 17 to 34.
     */
    static int rowSpacing() {
        if (channelCount == 3) {
            return 34;
        }
        return 17;
    }

    private static int defaultMenu() {
        if (currentUnit == 1) {
            return 15;
        }
        return 30;
    }

    /**
     * Writes in the same order and format that loadSave reads, so a save reads back through the
     * same branch.
     */
    public static void writeSave() {
        saveIntArray(settings, 33, false);
        if (settings[7] == 3) {
            encodeWithTrailer(statBytes, 46);
        } else {
            encodePixels(channelTable, 9, 137);
        }
    }

    /**
     * Writes the decimal text of value into the shared codeBuilder, then stores it in
     * cacheRows[row][column] through copyBuffer.
     */
    public static void setLabelNumber(int row, int column, int value) {
        codeBuilder.setLength(0);
        codeBuilder.append(value);
        cacheRows[row][column] = copyBuffer(cacheRows[row][column], codeBuilder);
    }

    /**
     * Refreshes group and team labels, palette counts, resolved ids, kit and team colors and
     * per-side stats, then reloads shirt sprites so the new palettes take effect. Second-side
     * labels, colors and sprites are refreshed only when twoTeams is set.
     */
    private static void applyTeamSelection(boolean twoTeams) {
        int firstGroup = colorPalette[0];
        int firstTeam = colorPalette[1];
        int labelRow = 0;
        int labelColumn = 0;
        // For example, 5 groups store 0x85, which as a byte is -123.
        paletteIndex[0] = paletteIndex[2] = (byte) (rangeCount | 0x80);
        for (int group = 0; group < rangeCount; group++) {
            cacheRows[1][group] = copyBuffer(cacheRows[1][group], entries[group]);
        }
        cacheRows[0][0] = copyBuffer(cacheRows[0][0], getDescription(lineData[colorPalette[0] * rangeSize + firstTeam]));
        paletteIndex[1] = (byte) (rangeSize | 0x80);
        if (twoTeams) {
            int secondGroup = colorPalette[2];
            int secondTeam = colorPalette[3];
            cacheRows[0][1] = copyBuffer(cacheRows[0][1], getDescription(lineData[colorPalette[2] * rangeSize + secondTeam]));
            paletteIndex[3] = (byte) (rangeSize | 0x80);
        }
        // For example, group 2, team 3 with 8 teams per group resolves to lineData[19].
        colorPalette[100] = lineData[colorPalette[0] * rangeSize + colorPalette[1]];
        colorPalette[101] = lineData[colorPalette[2] * rangeSize + colorPalette[3]];
        // Kit colors load twice with the same arguments, differing only in the last flag, false
        // and then true.
        processRoster(0, colorPalette[100], 0, colorPalette[101], twoTeams, true, false);
        processRoster(0, colorPalette[100], 0, colorPalette[101], twoTeams, true, true);
        loadFlagSprite(0, lineData[colorPalette[0] * rangeSize + colorPalette[1]]);
        if (twoTeams) {
            loadFlagSprite(1, lineData[colorPalette[2] * rangeSize + colorPalette[3]]);
        }
        for (int side = 0; side < 2; side++) {
            teamSlots[side] = null;
            teamSlots[side] = computeTeamRatings(0, colorPalette[100 + side]);
        }
        // Each sheet reference is cleared before its replacement loads, so the old sheet is no
        // longer held during the load.
        sprites[0] = null;
        sprites[11] = null;
        sprites[0] = Sprite.loadWithData("/mshirt.png", frameTable[0], 0, 17, 1, false);
        sprites[11] = Sprite.loadWithData("/teamselshirt.png", sfixBytes, 0, 13, 1, false);
        if (twoTeams) {
            sprites[1] = null;
            sprites[1] = Sprite.loadWithData("/mshirt.png", frameTable[1], 0, 17, 1, false);
        }
    }

    /**
     * touchX counts two stages per side. touchX / 2 is the side, and slot is that side's
     * team index. An even stage restarts the team at 0.
     */
    private static void changeTeam(int key, int sideCount) {
        int slot = touchX / 2 * 2 + 1;
        byte teamsInGroup = teamBytes[readPointer(0)];
        if ((touchX & 1) == 0) {
            colorPalette[slot] = 0;
        }
        cacheRows[0][touchX / 2] = copyBuffer(cacheRows[0][touchX / 2], getDescription(lineData[colorPalette[slot - 1] * rangeSize + colorPalette[slot]]));
        // wrap the team index within its group
        if (colorPalette[slot] < 0) {
            colorPalette[slot] = teamsInGroup - 1;
        }
        if (colorPalette[slot] >= teamsInGroup) {
            colorPalette[slot] = 0;
        }
        colorPalette[100] = lineData[colorPalette[0] * rangeSize + colorPalette[1]];
        colorPalette[101] = lineData[colorPalette[2] * rangeSize + colorPalette[3]];
        processRoster(0, colorPalette[100], 0, colorPalette[101], sideCount == 2, true, false);
        processRoster(0, colorPalette[100], 0, colorPalette[101], sideCount == 2, true, true);
        sprites[0] = null;
        sprites[0] = Sprite.loadWithData("/mshirt.png", frameTable[0], 0, 17, 1, false);
        sprites[11] = null;
        sprites[11] = Sprite.loadWithData("/teamselshirt.png", sfixBytes, 0, 13, 1, false);
        loadFlagSprite(0, lineData[colorPalette[0] * rangeSize + colorPalette[1]]);
        if (sideCount == 2) {
            loadFlagSprite(1, lineData[colorPalette[2] * rangeSize + colorPalette[3]]);
        }
        if (sideCount == 2) {
            sprites[1] = null;
            sprites[1] = Sprite.loadWithData("/mshirt.png", frameTable[1], 0, 17, 1, false);
        }
        // Stats are rebuilt only for sideCount sides, passing group 0 and the resolved id from
        // colorPalette[100 + side].
        for (int side = 0; side < sideCount; side++) {
            teamSlots[side] = null;
            teamSlots[side] = computeTeamRatings(0, colorPalette[100 + side]);
        }
    }

    

   /**
    * Builds five kit colours per side from the team records, then expands them into shaded RGB
    * palettes. A record's kit bytes are at +19..+22 from its start, shifted by that side's
    * sidePair entry. The low 6 bits of a kit byte index a table of 4-byte colour entries, and
    * each entry is masked to 24 bits.
    */
   private static void processRoster(int homeSlot, int homeTeam, int awaySlot, int awayTeam, boolean useHumanSlot, boolean callInitMatch, boolean previewOnly) {
      int[] recordOffsets = new int[]{0, 0};
      int[] kitShifts = new int[]{0, 0};
      recordOffsets[0] = readOffset(homeTeam);
      if (useHumanSlot) {
         recordOffsets[1] = readOffset(awayTeam);
      }

      // Byte 0 holds the number of 4-byte pointer entries that start at byte 1, so the colour
      // table follows them. For example, teamBytes[0] = 3 gives 3 * 4 + 1 = 13.
      int paletteBase = teamBytes[0] * 4 + 1;

      for(int side = 0; side < 2; ++side) {
         kitShifts[side] = sidePair[side];
         // When matchType is 2 and callInitMatch is false, fixed colours replace the colours read
         // from the record.
         if (!callInitMatch && MatchController.gameMode == 2) {
            if (side == 0) {
               cellGrid[side][0] = 15369786;
               cellGrid[side][1] = 15369786;
               cellGrid[side][3] = 15856373;
               cellGrid[side][2] = 15856373;
               cellGrid[side][4] = 15856373;
            } else {
               cellGrid[side][0] = 12971621;
               cellGrid[side][1] = 12971621;
               cellGrid[side][3] = 2631720;
               cellGrid[side][2] = 2631720;
               cellGrid[side][4] = 2631720;
            }
         } else {
            // the top two bits of the kit byte select which colours take the secondary colour
            int kitMode = teamBytes[recordOffsets[side] + 20 + kitShifts[side]] >> 6 & 3;
            // Indices 0, 1 and 3 all start as the primary colour from byte +20; index 4 comes from
            // +22 and index 2 from +19.
            cellGrid[side][0] = readInt32(paletteBase + (teamBytes[recordOffsets[side] + 20 + kitShifts[side]] & 63) * 4) & 16777215;
            cellGrid[side][3] = readInt32(paletteBase + (teamBytes[recordOffsets[side] + 20 + kitShifts[side]] & 63) * 4) & 16777215;
            cellGrid[side][1] = readInt32(paletteBase + (teamBytes[recordOffsets[side] + 20 + kitShifts[side]] & 63) * 4) & 16777215;
            cellGrid[side][4] = readInt32(paletteBase + (teamBytes[recordOffsets[side] + 22 + kitShifts[side]] & 63) * 4) & 16777215;
            cellGrid[side][2] = readInt32(paletteBase + (teamBytes[recordOffsets[side] + 19 + kitShifts[side]] & 63) * 4) & 16777215;
            // colorPairs keeps, for each side, the primary colour at side*2 and the secondary
            // colour from byte +21 at side*2+1.
            colorPairs[side * 2] = cellGrid[side][0];
            colorPairs[side * 2 + 1] = readInt32(paletteBase + (teamBytes[recordOffsets[side] + 21 + kitShifts[side]] & 63) * 4) & 16777215;
            // Mode 2 moves only index 3 to the secondary colour, and mode 1 moves both 3 and 1.
            // Modes 0 and 3 keep the primary colour everywhere.
            if (kitMode == 2) {
               cellGrid[side][3] = colorPairs[side * 2 + 1];
            } else if (kitMode == 1) {
               cellGrid[side][3] = colorPairs[side * 2 + 1];
               cellGrid[side][1] = colorPairs[side * 2 + 1];
            }
         }
      }

      int rows;
      int shades;
      int paletteCount;
      // A preview writes one palette of 4 colours x 3 shades into sfixBytes, which is 3 + 36
      // = 39 bytes. Otherwise two palettes of 4 x 4 are written, 51 bytes each, and palette n uses
      // cellGrid[n].
      if (previewOnly) {
         rows = 4;
         shades = 3;
         paletteCount = 1;
      } else {
         rows = 4;
         shades = 4;
         paletteCount = 2;
      }

      for(int n = 0; n < paletteCount; ++n) {
         byte[] palette;
         if (previewOnly) {
            palette = sfixBytes;
         } else {
            palette = frameTable[n];
         }

         int pos;
         // The first three bytes are zeroed as a black entry, and pos carries on from 3 into the
         // colour loop.
         for(pos = 0; pos < 3; ++pos) {
            palette[pos] = 0;
         }

         // each colour is written as RGB bytes, darkened further for each shade
         for(int row = 0; row < rows; ++row) {
            for(int shade = 0; shade < shades; ++shade) {
               for(int channel = 0; channel < 3; ++channel) {
                  // The shift is (channel - 2) * -1 * 8, so channel 0 takes bits 16-23 (red),
                  // channel 1 bits 8-15 and channel 2 bits 0-7.
                  palette[pos] = (byte)(cellGrid[n][row] >> (channel - 2) * -1 * 8 & 255);
                  // Shade s subtracts (50 - 5s) * s, which is 0, 45, 80 and 105 for s = 0..3, and
                  // a negative result is clamped to 0. For example, a byte of 100 at shade 3 gives
                  // 100 - 105 < 0, so 0.
                  if ((palette[pos] & 255) - (50 - 5 * shade) * shade < 0) {
                     palette[pos] = 0;
                  } else {
                     palette[pos] -= (50 - 5 * shade) * shade;
                  }

                  ++pos;
               }
            }
         }
      }

   }

   /**
    * Recomputes the per-row display codes of the formation list in colorPalette. Rows 22+ get colours,
    * 88+ get marker states and 99+ get role kinds. The code uses colorPalette[144] as the page,
    * colorPalette[9] as the selected slot and touchX as the cursor.
    */
   static void updateMenuStates() {
      int side = colorPalette[1];
      int count;
      boolean firstPage;
      // Page 0 shows slots 0..10 as 11 rows. Page 1 shows slots 11..17 as 7 rows.
      if (colorPalette[144] == 0) {
         count = 11;
         firstPage = true;
      } else {
         count = 7;
         firstPage = false;
      }

      for(int slot = 0; slot < count; ++slot) {
         pickColorForSlot(slot, side);
         // Every visible row takes the colour in colorPalette[157], and its marker is reset to 0 before
         // the marks below are applied.
         colorPalette[22 + slot] = colorPalette[157];
         colorPalette[88 + slot] = 0;
      }

      // The role kind is 7, 5, 6 or 4, with 4 added on the cursor row of page 0. For example, a
      // melee slot under the cursor gets 9.
      for(int slot = 0; slot < 11; ++slot) {
         int kind;
         if (FormationLayout.isSiege(side, slot)) {
            kind = 7;
         } else if (FormationLayout.isMelee(side, slot)) {
            kind = 5;
         } else if (FormationLayout.isRanged(side, slot)) {
            kind = 6;
         } else {
            kind = 4;
         }

         if (touchX - gridColumns == slot && colorPalette[144] == 0) {
            kind += 4;
         }

         colorPalette[99 + slot] = kind;
      }

      // A slot with a swap kind other than -1 gets marker 6 on its page; page 1 maps slots 11..17
      // to rows 0..6. In matchType 5, slots 0 and 11 are always marked.
      for(int slot = 0; slot < 18; ++slot) {
         int swapKind = findSwapKind(slot, MatchController.humanSide());
         if (MatchController.gameMode == 5 && (slot == 0 || slot == 11)) {
            swapKind = 6;
         }

         if (swapKind != -1) {
            if (firstPage) {
               if (slot < 11) {
                  colorPalette[88 + slot] = 6;
               }
            } else if (slot >= 11) {
               colorPalette[88 + (slot - 11)] = 6;
            }
         }
      }

      int selected = colorPalette[9];
      int row = touchX - gridColumns;
      boolean inList = false;
      // The selection counts only when it lies on the current page and is not 255. On page 1 it
      // becomes a row index, so selection 13 becomes row 2.
      if ((selected >= 11 && colorPalette[144] == 1 || selected < 11 && colorPalette[144] == 0) && selected != 255) {
         inList = true;
         if (colorPalette[144] == 1) {
            selected -= 11;
         }
      }

      // The row is negative when the cursor is above the list, and then nothing is marked. The
      // cursor row gets 5 if it is also the selection. Otherwise it gets 1 unless it already has
      // 6, and the selection's row gets 5.
      if (row >= 0) {
         if (selected == row && inList) {
            colorPalette[88 + row] = 5;
         } else {
            if (colorPalette[88 + row] != 6) {
               colorPalette[88 + row] = 1;
            }

            if (selected != 255 && inList) {
               colorPalette[88 + selected] = 5;
            }
         }
      }

   }

   // little-endian 16-bit value
   private static int readUint16(int offset) {
      return teamBytes[offset + 0] & 255 | (teamBytes[offset + 1] & 255) << 8;
   }

   // little-endian 32-bit value
   private static int readInt32(int offset) {
      return teamBytes[offset + 0] & 255 | (teamBytes[offset + 1] & 255) << 8 | (teamBytes[offset + 2] & 255) << 16 | (teamBytes[offset + 3] & 255) << 24;
   }

   /**
    * The rating is (byte +29 of the team record - 50) * 3, capped at 100. A byte of 80 gives 90,
    * and a byte of 90 gives 120, capped to 100.
    */
   static int readRating(int side, int team) {
      int offset = readOffset(team);
      return Trig.min((teamBytes[offset + 29] - 50) * 3, 100);
   }

   /**
    * Reads the given entry of the 4-byte pointer table that starts after byte 0.
    */
   private static int readPointer(int entry) {
      return readInt32(entry * 4 + 1);
   }

   /**
    * Pointer 0 locates a table of 16-bit record offsets, one byte past the pointed position. Team
    * 5 reads readUint16(10 + pointer0 + 1).
    */
   public static int readOffset(int team) {
      return readUint16(team * 2 + readPointer(0) + 1);
   }

   /**
    * getText and getDescription both render into the shared titleText and return it, so the next
    * call to either overwrites the earlier result.
    */
   static SdkString getText(int index) {
      drawText(titleText, 0, 453, index);
      return titleText;
   }

   static SdkString getDescription(int index) {
      drawText(titleText, 0, 349, index);
      return titleText;
   }

   /**
    * Team settings2[200] is used when useCustom equals dirtyLabels, and settings2[201] otherwise.
    * Adding 30 skips the team header to reach the first unit record.
    */
   private static int getDataOffset(boolean useCustom) {
      return readOffset((useCustom == dirtyLabels ? 1 : 0) != 0 ? settings2[200] : settings2[201]) + 30;
   }

   /**
    * Fills the rows of the current page: names go into cacheRows[0], stats into colorPalette 33..87 and
    * the formation into 11..21. With calcPower set, the lookup into slotTable[0] is shifted by
    * one entry.
    */
   static void loadUnitSlots(boolean calcPower) {
      int[] stats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      fillChoiceStats();
      int base = getDataOffset(true);
      int lookupShift;
      if (calcPower) {
         lookupShift = 1;
      } else {
         lookupShift = 0;
      }

      int firstSlot = colorPalette[144] * 11;
      int count;
      if (colorPalette[144] == 0) {
         count = 11;
      } else {
         count = 7;
      }

      for(int i = 0; i < count; ++i) {
         int pos = base;

         // skip the records before this unit: length byte, name and six data bytes each
         for(int j = 0; j < slotTable[0][lookupShift + i + firstSlot]; ++j) {
            // The low nibble is the name length, with 0 meaning 16. A nibble of 5 therefore skips
            // 5 + 1 + 6 = 12 bytes.
            int skipLen = teamBytes[pos] & 15;
            if (skipLen == 0) {
               skipLen = 16;
            }

            pos += skipLen + 1 + 6;
         }

         // The high nibble of the length byte is stored per row, and a zero on any row except the
         // first becomes 8.
         colorPalette[146 + i] = teamBytes[pos] >> 4 & 15;
         if (colorPalette[146 + i] == 0 && i != 0) {
            colorPalette[146 + i] = 8;
         }

         int nameLen = teamBytes[pos++] & 15;
         if (nameLen == 0) {
            nameLen = 16;
         }

         // On difficulty 3, the row equal to settings2[22] takes up to 12 bytes of keyBytes as its
         // name and the position chosen for the career (its place in formation settings[5]).
         // readCString returns the shared codeBuilder, so the name is copied with copyBuffer.
         if (channelCount == 3 && i + firstSlot == settings2[22]) {
            cacheRows[0][i] = copyBuffer(cacheRows[0][i], readCString(keyBytes, 0, 12));
            colorPalette[146 + i] = FormationLayout.unitKinds[settings[5]][settings2[22]];
         } else {
            SdkString name = decodeUtf8(teamBytes, pos, nameLen);
            cacheRows[0][i] = copyBuffer(cacheRows[0][i], name);
         }

         int statsPos = pos + nameLen;
         int shift = 0;
         int unusedShift = 0;
         int packed = readInt32(statsPos);

         // ten 3-bit stats packed into one int, scaled to 10..100
         for(int k = 0; k < 10; ++k) {
            stats[k] = packed >> shift & 7;
            // A 3-bit value v gives (7v + 4) / 7 = v, then (v + 3) * 10, so 0..7 maps to 30..100.
            // For example, v = 5 gives 80.
            stats[k] = (stats[k] * 7 + 4) / 7 + 3;
            stats[k] *= 10;
            stats[k] = Trig.max(stats[k], 10);
            stats[k] = Trig.min(stats[k], 100);
            shift += 3;
         }

         // The byte after the packed int holds a value in its low 7 bits, which goes to colorPalette[77
         // + i].
         statsPos += 4;
         int flags = 0;
         int unitId = slotTable[0][i];
         if (Assets.flags[73] == unitId) {
            flags |= 2;
         }

         // Only stats 5, 0, 7 and 8 are shown, each in an 11-entry block per row.
         colorPalette[33 + i] = stats[5];
         colorPalette[44 + i] = stats[0];
         colorPalette[55 + i] = stats[7];
         colorPalette[66 + i] = stats[8];
         colorPalette[77 + i] = teamBytes[statsPos] & 127;
      }

      // Page 0 copies formation preset settings2[202] into colorPalette[11..21]. Page 1 fills those
      // entries with 18.
      if (firstSlot == 0) {
         int target = 11;
         int preset = settings2[202];

         for(int k = 0; k < 11; ++k) {
            colorPalette[target] = FormationLayout.unitKinds[preset][k];
            ++target;
         }
      } else {
         int target = 11;

         for(int k = 0; k < 11; ++k) {
            colorPalette[target] = 18;
            ++target;
         }
      }

   }

   /**
    * Walks 18 consecutive unit records from base. For each it stores the decoded name in
    * labelBuffers[side] and, unless calcPower is set, fills that unit's ActorMotion state. Each pass
    * advances base by the length byte, the name and 6 data bytes.
    */
   private static void loadLabels(int side, int base, int[] stats, boolean ownedByHuman, boolean calcPower) {
      char[] nameChars = new char[17];

      for(int i = 0; i < 18; ++i) {
         // For the human side, findLineupIndex picks which state entry the record fills.
         int variant = ownedByHuman ? findLineupIndex(i, true) : i;
         int[] unitState = ActorMotion.playerStates[side][variant];
         int[] unitStats = readUnitStats(i, ownedByHuman);
         int nameLen = teamBytes[base++] & 15;
         if (nameLen == 0) {
            nameLen = 16;
         }

         // The custom name is the 12 bytes of keyBytes. base still skips the stored name so the
         // next record stays aligned.
         if (ownedByHuman && channelCount == 3 && variant == settings2[22]) {
            int k;
            for(k = 0; k < 12; ++k) {
               nameChars[k] = (char)(keyBytes[k] & 255);
            }

            base += nameLen;
            nameLen = k;
         } else {
            for(int k = 0; k < nameLen; ++k) {
               nameChars[k] = (char)(teamBytes[base++] & 255);
            }
         }

         SdkString name = decodeUtf8Chars(nameChars, 0, nameLen);
         labelBuffers[side][i] = copyBuffer(labelBuffers[side][i], name);
         if (!calcPower) {
            // On the human side, the unit whose index equals flags[73] is filled with the
            // isBoss bonus.
            fillUnitStats(unitState, i, variant, side, unitStats, ownedByHuman && flags[73] == i);
         }

         base += 6;
      }

   }

   /**
    * Copies the 12-value array from readUnitStats into fixed indices of a unit's state array, then
    * applies derived values, the boss bonus and the per-mode value at index 79.
    */
   private static void fillUnitStats(int[] unitState, int index, int variant, int side, int[] stats, boolean isBoss) {
      unitState[9] = variant;
      unitState[10] = variant;
      unitState[11] = index;
      unitState[12] = side;
      unitState[13] = stats[11];
      unitState[52] = 0;
      unitState[61] = 0;
      // Index 14 is 128 when getTeamSide returns 1 for this side, and 0 otherwise.
      unitState[14] = ActorMotion.getTeamSide(side) == 1 ? 128 : 0;
      unitState[7] = 217;
      unitState[8] = 486;
      unitState[32] = -1;
      unitState[33] = -1;
      unitState[38] = stats[0];
      unitState[39] = stats[1];
      unitState[40] = stats[2];
      unitState[42] = stats[3];
      unitState[43] = stats[4];
      // stats[5] is scaled by 100/256 and added to 150. For example, 210 gives 150 + 82 = 232.
      unitState[49] = 150 + (stats[5] * 100 >> 8);
      unitState[44] = stats[6];
      unitState[45] = stats[7];
      unitState[46] = stats[8];
      unitState[47] = stats[9];
      unitState[53] = stats[10];
      // Index 54 keeps the value of index 38 from before the boss bonus.
      unitState[54] = unitState[38];
      // A boss gets bit 524288 and +10 on indices 46, 38, 45 and 39; afterwards index 46 is capped
      // at 255.
      if (isBoss) {
         unitState[6] |= 524288;
         unitState[46] += 10;
         unitState[38] += 10;
         unitState[45] += 10;
         unitState[39] += 10;
      }

      unitState[46] = Trig.min(unitState[46], 255);
      unitState[51] = unitState[42];
      unitState[41] = unitState[40];
      // The human side in turnCount 1 or 3 takes countTable[variant]; every other case gets 25600.
      unitState[79] = MatchController.humanSide() == side && (turnCount == 3 || turnCount == 1) ? countTable[variant] : 25600;
   }

   /**
    * Clears the slot buffers first. With initSummons set, it sets bits on each of the human side's
    * 18 state arrays: 262144 if any of bits 6-8 (mask 448) are set in the unit's flags
    * entry, and 524288 if flags[40 + id] is nonzero.
    */
   public static void applyFlags(boolean initSummons) {
      clearSlotBuffers();
      if (initSummons) {
         for(int i = 0; i < 18; ++i) {
            int flags = Assets.flags[slotTable[0][i]];
            if ((flags & 448) != 0) {
               ActorMotion.playerStates[MatchController.humanSide()][i][6] |= 262144;
            }

            if (Assets.flags[40 + slotTable[0][i]] != 0) {
               ActorMotion.playerStates[MatchController.humanSide()][i][6] |= 524288;
            }
         }
      }

   }

   /**
    * Returns 12 values for record unitIndex: ten scaled stats, one packed type byte at [10] and a
    * scale byte at [11]. The record is found by skipping earlier records the same way
    * loadUnitSlots does.
    */
   private static int[] readUnitStats(int unitIndex, boolean calcPower) {
      int[] result = new int[12];
      int base = getDataOffset(calcPower);
      short checkByteSize = ActorMotion.actorLinks[calcPower ? MatchController.humanSide() : MatchController.cpuSide()][14];

      for(int j = 0; j < unitIndex; ++j) {
         int skipLen = teamBytes[base] & 15;
         if (skipLen == 0) {
            skipLen = 16;
         }

         base += skipLen + 1 + 6;
      }

      int nameLen = teamBytes[base] & 15;
      if (nameLen == 0) {
         nameLen = 16;
      }

      int pos = base + (nameLen + 1);
      int xp = 0;
      int packed = readInt32(pos);
      pos += 4;
      int shift = 0;

      for(int stat = 0; stat < 10; ++stat) {
         result[stat] = packed >> shift & 7;
         result[stat] = (result[stat] * 7 + 4) / 7 + 3;
         result[stat] *= 10;
         result[stat] = Trig.max(result[stat], 10);
         result[stat] = Trig.min(result[stat], 100);
         // Stat 5 is scaled by 2.1 and stat 6 by 0.4, so a raw 80 becomes 168 or 32.
         if (stat == 5) {
            result[stat] = result[stat] * 210 / 100;
         } else if (stat == 6) {
            result[stat] = result[stat] * 40 / 100;
         }

         shift += 3;
      }

      // After the ten 3-bit stats the shift is 30, so bits 30-31 of the packed int give texForm.
      byte texForm = (byte)(packed >> shift & 3);
      byte scaleFactor = (byte)(teamBytes[pos++] & 127);
      // The second byte after the packed int holds bits 0-2, bit 4 and bits 6-7 as separate
      // fields.
      byte BattleTypes = (byte)(teamBytes[pos] & 7);
      byte flagBit = (byte)(teamBytes[pos] >> 4 & 1);
      byte attackRange = (byte)(teamBytes[pos] >> 6 & 3);
      if (calcPower && channelCount == 3 && findLineupIndex(unitIndex, true) == settings2[22]) {
         // result[10] packs range into bits 5-6, type into bits 3-4, form into bits 1-2 and a flag
         // into bit 0. For example, 2, 1, 3, 1 gives 64 + 8 + 6 + 1 = 79. The custom unit takes
         // these values from settings2 with the flag cleared.
         result[10] = (settings2[14] & 3) << 5 | (settings2[12] & 3) << 3 | (settings2[13] & 3) << 1 | 0;
      } else {
         result[10] = (attackRange & 3) << 5 | (BattleTypes & 3) << 3 | (texForm & 3) << 1 | flagBit & 1;
      }

      result[11] = scaleFactor;
      return result;
   }

   /**
    * For each record it uses the kit byte at +20, or at +21 when the mode bits are 1. It reads the
    * fourth byte of the colour entry that byte selects (paletteBase includes +3), a byte that
    * processRoster masks away. Value 8 is treated as 1. The result is true when the two values are
    * equal, or when one is 9 and the other is 2 or 9.
    */
   private static boolean hasMatchingSide(int aBase, int bBase, int aOffset, int bOffset) {
      byte[] sides = new byte[2];
      int paletteBase = teamBytes[0] * 4 + 1 + 3;
      int aMode = teamBytes[aBase + 20 + aOffset] >> 6 & 3;
      int bMode = teamBytes[bBase + 20 + bOffset] >> 6 & 3;
      int aColumn;
      if (aMode == 1) {
         aColumn = 21;
      } else {
         aColumn = 20;
      }

      int bColumn;
      if (bMode == 1) {
         bColumn = 21;
      } else {
         bColumn = 20;
      }

      sides[0] = teamBytes[paletteBase + (teamBytes[aBase + aColumn + aOffset] & 63) * 4];
      sides[1] = teamBytes[paletteBase + (teamBytes[bBase + bColumn + bOffset] & 63) * 4];

      for(int k = 0; k < 2; ++k) {
         if (sides[k] == 8) {
            sides[k] = 1;
         }
      }

      if (sides[0] == sides[1]) {
         return true;
      }

      for(int k = 0; k < 2; ++k) {
         if (sides[k] == 9 && (sides[k ^ 1] == 2 || sides[k ^ 1] == 9)) {
            return true;
         }
      }

      return false;
   }

   // decodes UTF-8 sequences stored one byte per char; a length of -1 reads up to the terminating zero
   public static SdkString decodeUtf8Chars(char[] chars, int start, int length) {
      if (length == -1) {
         length = 0;
         for(int i = 0; chars[i + start] != 0; ++i) {
            length = i + 1;
         }
      }

      char[] res = new char[length];

      for(int i = 0; i < length; ++i) {
         // The count of leading one bits becomes key, and the remaining low bits start cur. Each
         // following byte adds 6 bits; start moves past it and length shrinks by one, so later
         // indices skip the consumed bytes. For example, 0xC3 0xA9 gives key 2, cur 3, then 0xE9.
         if ((chars[i + start] & 128) != 0) {
            int key;
            for(key = 1; (chars[i + start] & 1 << 7 - key) != 0 && key < 7; ++key) {
            }

            int cur = chars[i + start] & (1 << 7 - key) - 1;

            while(key > 1) {
               cur = cur << 6 | chars[i + start + 1] & 63;
               --length;
               --key;
               ++start;
            }

            res[i] = (char)cur;
         } else {
            res[i] = chars[i + start];
         }

         // A zero char ends the text early, and length becomes the number of chars already
         // produced.
         if (chars[i + start] == 0) {
            length = i;
            break;
         }
      }

      return new SdkString(res, 0, length);
   }

   /**
    * Uses the same decoding as decodeUtf8Chars, but over bytes of a fixed length with no -1 form.
    * Multi-byte sequences shrink length, so the result holds at most length chars.
    */
   public static SdkString decodeUtf8(byte[] bytes, int offset, int length) {
      char[] res = new char[length];

      for(int i = 0; i < length; ++i) {
         if ((bytes[i + offset] & 128) != 0) {
            int key;
            for(key = 1; (bytes[i + offset] & 1 << 7 - key) != 0 && key < 7; ++key) {
            }

            int cur = bytes[i + offset] & (1 << 7 - key) - 1;

            while(key > 1) {
               cur = cur << 6 | bytes[i + offset + 1] & 63;
               --length;
               --key;
               ++offset;
            }

            res[i] = (char)cur;
         } else {
            // This branch runs only for bytes below 128, so the signed byte converts to a char
            // without sign extension.
            res[i] = (char)bytes[i + offset];
         }

         if (bytes[i + offset] == 0) {
            length = i;
            break;
         }
      }

      return new SdkString(res, 0, length);
   }

   /**
    * Stops at the first zero within length and copies each byte as a char 0..255 without UTF-8
    * decoding. The text is written into the shared codeBuilder and that instance is returned, so a
    * caller must copy it before the next call.
    */
   public static SdkString readCString(byte[] buf, int start, int length) {
      int i;
      for(i = 0; i < length; ++i) {
         if (buf[i + start] == 0) {
            length = i;
            break;
         }
      }

      codeBuilder.setLength(length);

      for(i = 0; i < length; ++i) {
         codeBuilder.setCharAt(i, (char)(buf[i + start] & 255));
      }

      return codeBuilder;
   }

    /*
     * Holds the shared static state for setting up and running a match, and the routines that fill it
     * from a raw byte table and the settings arrays. startRound and prepareSides each work out both
     * teams, build a 12-int parameter array per side and pass it to MatchController.loadPlayerStats
     * and loadLabels. beginMatch resets each side's actor link fields, numbers players by formation
     * ring and then calls prepareSides. resetState clears the 256-entry flags array, optionally
     * keeping two per-slot bitfields, and re-encodes it. updateSlotFlags derives four UI enable flags
     * from loopState, credit and the current opcode, and updateLabels formats side statistics into
     * cacheRows.
     */

	/**
	 * One params array is reused for both sides: [0] is 1 for side 0 and 0 for side 1, [1] and [2]
	 * come from settings2[202]/[203] or the team record, [3] is the side index, [5..9] are five
	 * values from cellGrid[side] and [10] is the morale. Every entry written for side 0 is
	 * overwritten for side 1 except params[11], which stays 0.
	 */
	private static void prepareSides() {
		int[] params = new int[12];
		// True when the human plays side 0; outside tournament mode it decides which side gets the
		// stored settings values, and it is passed unchanged for side 0 and negated for side 1.
		dirtyLabels = (MatchController.humanSide() == 0);

		int seatId1 = settings2[230];
		int seatId2 = settings2[232];
		int firstTeam = settings2[200];
		int secondTeam = settings2[201];

		processRoster(seatId1, firstTeam, seatId2, secondTeam, true, false, false);

		int recordOffset = readOffset(firstTeam);
		int side = 0;
		// High nibble of the record byte at 0x1B; the mask is needed because bytes are signed,
		// e.g. 0xA3 is -93, -93 >> 4 is -6, and -6 & 0x0F is 10.
		int formation = (teamBytes[recordOffset + 0x1B] >> 4) & 0x0F;
		int ratingSeat = seatId1;
		int ratingTeam = firstTeam;

		cellPair[0] = copyBuffer(cellPair[0], getText(firstTeam));
		bufferPair[0] = copyBuffer(bufferPair[0], getDescription(firstTeam));

		params[0] = 1;

		// In tournament mode only the team equal to settings[29] gets the stored values; any other
		// team gets its record nibble and 1.
		if (settings2[194] == 2) {
			if (firstTeam == settings[29]) {
				// The byte cast keeps only the low 8 bits as a signed value, so a stored 200
				// becomes -56.
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (teamBytes[recordOffset + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else if (dirtyLabels) {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		} else {
			params[1] = formation;
			params[2] = (byte) settings2[203];
		}
		params[3] = 0;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = cellGrid[side][k];
		}
		params[10] = readRating(ratingSeat, ratingTeam);
		MatchController.loadPlayerStats(side, params);
		// loadLabels receives the offset 30 bytes past the start of the team record.
		recordOffset += 30;

		loadLabels(side, recordOffset, params, dirtyLabels, true);

		recordOffset = readOffset(secondTeam);
		side = 1;
		formation = (teamBytes[recordOffset + 0x1B] >> 4) & 0x0F;
		ratingSeat = seatId2;
		ratingTeam = secondTeam;

		params[0] = 0;
		if (settings2[194] == 2) {
			if (secondTeam == settings[29]) {
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (teamBytes[recordOffset + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else if (dirtyLabels) {
			params[1] = formation;
			params[2] = (byte) settings2[203];
		} else {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		}

		bufferPair[1] = copyBuffer(bufferPair[1], getDescription(secondTeam));
		cellPair[1] = copyBuffer(cellPair[1], getText(secondTeam));

		params[3] = 1;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = cellGrid[side][k];
		}
		params[10] = readRating(ratingSeat, ratingTeam);
		MatchController.loadPlayerStats(side, params);
		recordOffset += 30;

		loadLabels(side, recordOffset, params, !dirtyLabels, true);
		params = null;
	}

	/**
	 * Follows the same per-side sequence as prepareSides but first clears ActorMotion's arrays,
	 * picks the teams by turnCount and tournament state, and outside tournament mode gives both
	 * sides the stored settings values. It ends by setting the human side and refreshing the
	 * sprite views.
	 */
	static void startRound() {
		// Starts true and is cleared when the left team is not statBytes[0] in layout 3, or is not
		// settings[29] in a tournament.
		dirtyLabels = true;
		ActorMotion.clearArrays();

		int seatId1 = settings2[230];
		int seatId2 = settings2[232];
		int firstTeam = settings2[200];
		int secondTeam = settings2[201];

		if (turnCount == 3) {
			firstTeam = settings2[233];
			secondTeam = settings2[234];
			if (firstTeam != statBytes[0]) {
				dirtyLabels = false;
			}
		}

		if (settings2[194] == 2) {

			// Tournament mode always forces turnCount 1, even when layout 3 chose the teams
			// above.
			turnCount = 1;

			if (settings[7] == 0 || settings[7] == 2) {

				// The same channelTable row is used for every lookup; the user's team always ends
				// up in rangeEnd and layoutMode, whichever side it is on.
				TournamentBoard.selectCurrentMatch(channelTable[settings[30]]);

				firstTeam = settings2[233];
				secondTeam = settings2[234];
				int firstIndex = TournamentBoard.indexOfTeam(channelTable[settings[30]], firstTeam);
				int secondIndex = TournamentBoard.indexOfTeam(channelTable[settings[30]], secondTeam);

				TournamentBoard.fillPlayerRows(channelTable[settings[30]]);

				if (settings[29] == firstTeam) {
					rangeEnd = TournamentBoard.findRank(channelTable[settings[30]], firstTeam);
					rangeStart = TournamentBoard.findRank(channelTable[settings[30]], secondTeam);
					layoutMode = TournamentBoard.getRating(firstIndex, channelTable[settings[30]]);
					anchorY = TournamentBoard.getRating(secondIndex, channelTable[settings[30]]);
					// Packs the opponent as team id in the low 8 bits and seat id above them, e.g.
					// team 5 with seat 3 gives 5 | 768 = 773.
					flags[60] = secondTeam | (seatId2 << 8);

				} else {
					dirtyLabels = false;
					rangeEnd = TournamentBoard.findRank(channelTable[settings[30]], secondTeam);
					rangeStart = TournamentBoard.findRank(channelTable[settings[30]], firstTeam);
					layoutMode = TournamentBoard.getRating(secondIndex, channelTable[settings[30]]);
					anchorY = TournamentBoard.getRating(firstIndex, channelTable[settings[30]]);
					flags[60] = firstTeam | (seatId1 << 8);
				}

			} else if (settings[7] == 1) {
				// With settings[7] equal to 1 the teams stay as settings2[200] and settings2[201],
				// and only dirtyLabels is recomputed.
				TournamentBoard.setupPendingMatch();
				if (settings2[200] == settings[29]) {
					dirtyLabels = true;
				} else {
					dirtyLabels = false;
				}
			}
		}

		int[] params = new int[12];

		processRoster(seatId1, firstTeam, seatId2, secondTeam, true, false, false);

		int side = 0;

		int recordOffset = readOffset(firstTeam);
		side = 0;
		int ratingSeat = seatId1;
		int ratingTeam = firstTeam;

		cellPair[0] = copyBuffer(cellPair[0], getText(firstTeam));
		bufferPair[0] = copyBuffer(bufferPair[0], getDescription(firstTeam));
		params[0] = 1;

		if (settings2[194] == 2) {
			if (firstTeam == settings[29]) {
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (teamBytes[recordOffset + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		}
		params[3] = 0;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = cellGrid[side][k];
		}
		params[10] = readRating(ratingSeat, ratingTeam);
		MatchController.loadPlayerStats(side, params);
		recordOffset += 30;

		loadLabels(side, recordOffset, params, dirtyLabels, false);

		recordOffset = readOffset(secondTeam);
		side = 1;
		ratingSeat = seatId2;
		ratingTeam = secondTeam;

		bufferPair[1] = copyBuffer(bufferPair[1], getDescription(secondTeam));
		cellPair[1] = copyBuffer(cellPair[1], getText(secondTeam));

		side = 0;
		params[0] = 0;
		if (settings2[194] == 2) {
			if (secondTeam == settings[29]) {
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (teamBytes[recordOffset + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		}
		side = 1;
		params[3] = 1;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = cellGrid[side][k];
		}
		params[10] = readRating(ratingSeat, ratingTeam);
		MatchController.loadPlayerStats(side, params);
		recordOffset += 30;

		loadLabels(side, recordOffset, params, !dirtyLabels, false);

		// Takes the teams from settings2[200] and settings2[201], not from the layout or
		// tournament choice made above.
		notifySlots(settings2[200], settings2[230], settings2[201], settings2[232], 2, 0);
		updateSpriteViews(settings2[230], settings2[200], settings2[232], settings2[201]);
		params = null;
	}

	/**
	 * resetState is called with reload false, so the flags array is encoded here explicitly
	 * afterwards.
	 */
	public static void resetGame() {
		resetState(false, true);
		encodeInts(flags, 256, selectedLine, false);
	}

	/**
	 * With keepFlags the first 18 entries keep bits 3 to 5 and entries 20 to 37 keep their low
	 * byte, while everything else is zeroed. applyFlags(false) always runs last.
	 */
	public static void resetState(boolean reload, boolean keepFlags) {
		clearSlotBuffers();

		if (keepFlags) {
			int[] keptBits = new int[18];
			int[] keptLowBytes = new int[18];

			for (int i = 0; i < 18; i++) {
				// Values must be saved before the clearing loop below, e.g. flags[2] = 0x7F keeps
				// (0x7F & 0x38) >> 3 = 7 and is restored as 7 << 3 = 0x38.
				keptBits[i] = (flags[i] & 0x38) >> 0x3;
				keptLowBytes[i] = flags[0x14 + i] & 0xFF;
			}

			for (int i = 0; i < 256; i++) {
				flags[i] = 0;
			}

			for (int i = 0; i < 18; i++) {
				flags[i] |= (keptBits[i] << 0x3);
				flags[0x14 + i] |= keptLowBytes[i];
			}

		} else {
			for (int i = 0; i < 256; i++) {
				flags[i] = 0;
			}
		}
		for (int i = 0; i < 18; i++) {
			// The same 25600 that clearSlotBuffers writes into each player's entry 0x4F.
			countTable[i] = 200 << 7;
		}

		flags[0x3d] = 0;
		flags[0x3f] = 0;
		flags[0x41] = -101;
		flags[0x45] = -101;

		// These five settings2 entries are cleared only on a full reset at difficulty 3.
		if (channelCount == 3 && !keepFlags) {
			settings2[0x2d] = 0;
			settings2[0x2e] = 0;
			settings2[0x2f] = 0;
			settings2[0x31] = 0;
			settings2[0x30] = 0;
		}

		rollRandomFlag();
		randomizeJitter();

		// Only a reload writes the cleared tables back; attrBuffer is skipped at difficulty 3.
		if (reload) {
			encodeInts(flags, 256, selectedLine, false);
			encodeInts(countTable, 18, subMode, false);
			if (channelCount != 3) {
				encodeInts(attrBuffer, 18, activeSlotId, false);
			}
		}
		// A new competition's save (a reload that keeps no flags) starts its score at 0.
		if (reload && !keepFlags) {
			MatchController.totalScore = 0;
		}
		applyFlags(false);
	}

	/**
	 * Fills three parallel rows at colorPalette 110, 121 and 132: eleven entries from slot 0 when
	 * colorPalette[144] is 0, otherwise seven entries for slots 11 to 17. Outside demo mode the three
	 * bytes of flags[20 + slot] are unpacked, e.g. 0x030201 gives 1, 2 and 3.
	 */
	private static void fillChoiceStats() {
		int count;
		int firstSlot;
		if (colorPalette[144] == 0) {
			count = 11;
			firstSlot = 0;
		} else {
			count = 7;
			firstSlot = 11;
		}
		for (int row = 0; row < count; row++) {
			if (isDemo) {
				int relativeSlot;
				// swapped-in players are looked up at their new slot
				if (findSwapKind(firstSlot + row, MatchController.humanSide()) == 3) {
					// findLineupIndex gives an absolute slot, so firstSlot is subtracted to get back a
					// relative index.
					relativeSlot = findLineupIndex(firstSlot + row, false) - firstSlot;
				} else {
					relativeSlot = row;
				}

				colorPalette[110 + row] = ActorMotion.playerStates[MatchController.humanSide()][firstSlot + relativeSlot][0x45];

				colorPalette[121 + row] = ActorMotion.playerStates[MatchController.humanSide()][firstSlot + relativeSlot][0x3D];
				if (colorPalette[121 + row] == 2)
					colorPalette[132 + row] = 1;
				else
					colorPalette[132 + row] = 0;
			} else {
				colorPalette[110 + row] = (flags[0x14 + slotTable[0][row + firstSlot]] & 0xFF) >> 0x0;
				colorPalette[121 + row] = (flags[0x14 + slotTable[0][row + firstSlot]] & 0xFF00) >> 0x8;
				colorPalette[132 + row] = (flags[0x14 + slotTable[0][row + firstSlot]] & 0xFF0000) >> 0x10;
			}
		}
	}

	/**
	 * Sets flags colorPalette[0xFB..0xFE] in stages, and later rules overwrite earlier ones, so the
	 * last matching rule wins. 0xFD/0xFE come from loopState[5..7], credit or MultiTapInput
	 * depending on touchY, and 0xFB/0xFC come from loopState[0..2] except for opcode 20.
	 */
	private static void updateSlotFlags() {
		if (touchY == 0) {
			// A negative loopState[7] turns both off, a zero loopState[6] leaves only 0xFE on, and
			// reaching the limit leaves only 0xFD on, e.g. loopState[5] = 3 and loopState[7] = 3
			// give 0xFD = 1 and 0xFE = 0.
			if (loopState[7] < 0) {
				colorPalette[0xFD] = 0;
				colorPalette[0xFE] = 0;
			} else if (loopState[6] == 0) {
				colorPalette[0xFD] = 0;
				colorPalette[0xFE] = 1;
			} else if (loopState[5] >= loopState[7]) {
				colorPalette[0xFD] = 1;
				colorPalette[0xFE] = 0;
			} else {
				colorPalette[0xFD] = 1;
				colorPalette[0xFE] = 1;
			}
			// Opcodes 26 and 27 keep their values only while escape is pressed and loopState[7] is
			// positive.
			if (screenId == 1 && (cursorX == 26 || cursorX == 27)) {
				if (entryChanged && loopState[7] > 0)
					;
				else {
					colorPalette[0xFD] = 0;
					colorPalette[0xFE] = 0;
				}
			}
		} else if (touchY == 1) {
			if (leftSlot <= 0) {
				colorPalette[0xFD] = 0;
			} else {
				colorPalette[0xFD] = 1;
			}

			// e.g. credit 4, rightSlot 6 and seatCount 10 reach the total, so 0xFE becomes 0.
			if (leftSlot + rightSlot >= seatCount) {
				colorPalette[0xFE] = 0;
			} else {
				colorPalette[0xFE] = 1;
			}
		} else {
			if (MultiTapInput.isActive()) {
				colorPalette[0xFD] = 0;
				colorPalette[0xFE] = 0;
			} else {
				colorPalette[0xFD] = 1;
				colorPalette[0xFE] = 1;
			}
		}
		if (screenId == 1 && cursorX == 20) {
			if (settings[32] > 1) {
				colorPalette[0xFB] = 1;
				colorPalette[0xFC] = 1;
			} else {
				colorPalette[0xFB] = 0;
				colorPalette[0xFC] = 0;
			}
			// With a keyOffset only 0xFE can be cleared; otherwise the else-if clears at most one
			// of 0xFE and 0xFD.
			if (keyOffset > 0) {
				if (shakeAmount == touchX + keyOffset) {
					colorPalette[0xFE] = 0;
				}

			} else {
				if (touchX >= touchY - 1) {
					colorPalette[0xFE] = 0;
				} else if (touchX <= 1) {
					colorPalette[0xFD] = 0;
				}
			}
		} else {
			if (loopState[2] < 0) {
				colorPalette[0xFB] = 0;
				colorPalette[0xFC] = 0;
			} else if (loopState[1] == 0) {
				colorPalette[0xFB] = 0;
				colorPalette[0xFC] = 1;
			} else if (loopState[0] >= loopState[2]) {
				colorPalette[0xFB] = 1;
				colorPalette[0xFC] = 0;
			} else {
				colorPalette[0xFB] = 1;
				colorPalette[0xFC] = 1;
			}
		}
		// Opcodes 42 and 43 turn both off, overriding every rule above.
		if (screenId == 1 && (cursorX == 42 || cursorX == 43)) {
			colorPalette[0xFD] = 0;
			colorPalette[0xFE] = 0;
		}
		if (screenId == 1 && (cursorX == 0)) {
			if (colorPalette[144] == 0) {
				colorPalette[0xFD] = 0;
				colorPalette[0xFE] = 1;
			} else {
				colorPalette[0xFD] = 1;
				colorPalette[0xFE] = 0;
			}
		}
	}

	/**
	 * Clears only the first 11 players per side, while clearSlotBuffers covers all 18 and two more
	 * fields.
	 */
	private static void clearSlotStats() {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				ActorMotion.playerStates[i][j][0x34] = 0;
				ActorMotion.playerStates[i][j][0x3D] = 0;
			}
		}
		MatchController.playerBallB = null;
	}

	/**
	 * The four leading arguments form two pairs read as (team, table index), the first pair for
	 * side 0 and the second for side 1; mode1 and mode2 are OR'ed into side[0] according to which
	 * side is the human.
	 */
	public static void beginMatch(int stX, int stY, int seatId1, int seatId2, int mode1, int mode2) {
		int[] pairs = new int[] { stX, stY, seatId1, seatId2 };
		int slot;
		// e.g. settings2[4] = 1 gives highlightTimer = 2 and counterL = 40.
		highlightTimer = 3 - settings2[4];
		ActorMotion.counterL = 20 * highlightTimer;
		ActorMotion.resetState();
		if (channelCount == 3) {
			scrollOffset = settings2[22];
		}
		if (turnCount == 2) {
			if (mode1 == 2) {
				MatchController.setHumanSide(0);
			} else {
				MatchController.setHumanSide(1);
			}
		}

		for (int i = 0; i < 2; i++) {
			short[] side = ActorMotion.actorLinks[i];
			// readIndexedWord gives the start of the team record, and its byte 0x1D is copied into
			// side[14].
			int record = readIndexedWord(pairs[i * 2], pairs[i * 2 + 1]);
			side[14] = (short) (teamBytes[record + 0x1D] & 0xFF);
			side[2] = 3;
			side[1] = 0;
			side[10] = 0;
			side[7] = 0;
			side[11] = 0;
			side[9] = 0;
			side[16] = 0;
			side[17] = 0;
			side[8] = 0;
			side[12] = 0;
			side[6] = 0;
			if (settings2[194] == 2) {
				if (pairs[i * 2] == settings[29]) {
					// side[0] is not zeroed in this loop, so the mode bits are OR'ed onto whatever
					// it already holds.
					side[0] = (short) (side[0] | mode1);
					MatchController.setHumanSide(i);
				} else {
					side[0] = (short) (side[0] | mode2);
				}
			} else if (settings2[194] == 4) {
				if (pairs[i * 2] == statBytes[0]) {
					side[0] = (short) (side[0] | mode1);
					MatchController.setHumanSide(i);
				} else {
					side[0] = (short) (side[0] | mode2);
				}
			} else {
				side[0] = (short) (side[0] | ((i == 0) ? mode1 : mode2));
			}

			ActorMotion.playerStates[i][0][50] = 0;
			int player = 1;
			// ringSizes row 0 holds the ring count and rows 1 onward the ring sizes; players from
			// index 1 get their ring number in order, e.g. {3, 4, 4, 2} gives players 1-4 ring 1,
			// 5-8 ring 2 and 9-10 ring 3.
			for (int ring = 1; ring < FormationLayout.ringSizes[side[4]][0] + 1; ring++) {
				for (int n = 0; n < FormationLayout.ringSizes[side[4]][ring]; n++) {
					ActorMotion.playerStates[i][player++][0x32] = ring;
				}
			}
			// At difficulty 3 the human side's slots 11 to 17 are categorized from
			// colorPalette[146..152] after loadUnitSlots refills them.
			if (i == MatchController.humanSide() && channelCount == 3) {
				colorPalette[144] = 1;
				loadUnitSlots(false);
				slot = 11;
				for (int row = 0; slot < 18; row++) {
					ActorMotion.playerStates[i][slot][0x32] = FormationLayout.categorize(colorPalette[146 + row]);
					slot++;
				}
			}
			record = record + 30;
		}

		prepareSides();

		// Runs after prepareSides, so the stored values are updated only after this match's
		// parameters have been built.
		if (settings2[194] == 2 && seatId2 == settings[29]) {
			settings2[200] = seatId2;
			settings2[202] = settings[5];
			settings2[203] = settings[6];
		} else if (settings2[194] == 4 && seatId2 == statBytes[0]) {
			settings2[200] = seatId2;
			settings2[202] = statBytes[1];
			settings2[203] = statBytes[2];
		}
		GameController.gk = 0;

		FormationLayout.noop();

	}

	/**
	 * Only the team entries at even positions are compared; if both sides match, side 1 wins
	 * because it is set last, and if neither matches the human side stays unchanged.
	 */
	private static void notifySlots(int slot0, int b0, int slot1, int b1, int mode1, int mode2) {
		int[] pairs = new int[] { slot0, b0, slot1, b1 };
		if (turnCount == 2) {
			if (mode1 == 2) {
				MatchController.setHumanSide(0);
			} else {
				MatchController.setHumanSide(1);
			}
		} else {
			for (int side = 0; side < 2; side++) {
				if (settings2[194] == 2) {
					if (pairs[2 * side] == settings[29]) {
						MatchController.setHumanSide(side);
					}
				} else if (settings2[194] == 4) {
					if (pairs[2 * side] == statBytes[0]) {
						MatchController.setHumanSide(side);
					}
				}
			}
		}
	}

	// two-level little-endian word table lookup in the raw data
	private static int readIndexedWord(int index, int table) {
		// The first word, at 1 + 2 * table, gives a table base, and the second is read at base + 1
		// + 2 * index; e.g. bytes 0x10 and 0x02 give 0x0210 = 528. Each byte is masked because Java bytes
		// are signed.
		int offset = teamBytes[1 + (table << 1)] & 0xFF | ((teamBytes[1 + (table << 1) + 1] & 0xFF) << 8);
		offset = teamBytes[offset + 1 + (index << 1)] & 0xFF | ((teamBytes[offset + 1 + (index << 1) + 1] & 0xFF) << 8);
		return offset;
	}

	/**
	 * Always reports with side 0 on the left; ten values are staged in colorPalette[100..109] and sent
	 * through setLabelNumber.
	 */
	public static void updateLabels() {
		int side = 0;
		cacheRows[0][0] = copyBuffer(cacheRows[0][0], cellPair[side]);
		cacheRows[0][1] = copyBuffer(cacheRows[0][1], cellPair[1 - side]);

		int index = 100;
		if (ActorMotion.actorLinks[side][7] > 0) {
			// The left share as a percentage of both, e.g. 30 and 10 give 75, leaving 25 for the
			// right; when the left value is 0 the split is 0 and 100.
			colorPalette[index++] = ActorMotion.actorLinks[side][7] * 100
					/ (ActorMotion.actorLinks[side][7] + ActorMotion.actorLinks[side ^ 1][7]);
		} else {
			colorPalette[index++] = 0;
		}
		colorPalette[index++] = 100 - colorPalette[100];
		colorPalette[index++] = ActorMotion.actorLinks[side][6];
		colorPalette[index++] = ActorMotion.actorLinks[1 - side][6];
		colorPalette[index++] = ActorMotion.actorLinks[side][8];
		colorPalette[index++] = ActorMotion.actorLinks[1 - side][8];
		colorPalette[index++] = ActorMotion.actorLinks[side][9];
		colorPalette[index++] = ActorMotion.actorLinks[1 - side][9];
		colorPalette[index++] = ActorMotion.actorLinks[side][10];
		colorPalette[index++] = ActorMotion.actorLinks[1 - side][10];
		index = 100;
		for (int i = 0; i < 10; i++) {
			setLabelNumber(0, 2 + i, colorPalette[index++]);
		}

		codeBuilder.setLength(0);
		codeBuilder.append(cellPair[0]);
		codeBuilder.append(" ");
		drawText(titleText, 0, 54, 0);
		codeBuilder.append(titleText);
		codeBuilder.append(" ");
		codeBuilder.append(cellPair[1]);
		// Overwrites the right team name stored in this cell at the start with the combined header
		// line.
		cacheRows[0][1] = copyBuffer(cacheRows[0][1], codeBuilder);

		for (int i = 0; i < 2; i++) {
			codeBuilder.setLength(0);
			codeBuilder.append(colorPalette[100 + i]);
			codeBuilder.append("%");
			cacheRows[0][10 + i] = copyBuffer(cacheRows[0][10 + i], codeBuilder);
		}
	}

	// stores a random value from 1 to 10
	private static void rollRandomFlag() {
		// 0..255 modulo 10 yields 0..5 twenty-six times each and 6..9 twenty-five times each, so
		// low results are slightly more likely.
		flags[73] = (Trig.nextRandom() & 0xFF) % 10 + 1;
	}

	public static void clearSlotBuffers() {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 18; j++) {
				ActorMotion.playerStates[i][j][6] = 0;
				ActorMotion.playerStates[i][j][0x34] = 0;
				ActorMotion.playerStates[i][j][0x3D] = 0;
				ActorMotion.playerStates[i][j][0x4F] = 200 << 7;
			}
		}
		MatchController.playerBallB = null;
	}

	/**
	 * A little-endian word at menuData bytes 8 and 9 gives the block offset, which is also kept in
	 * menuTop; the bytes at that offset and offset + 6 select the sprites for five images.
	 */
	public static Object[] buildDisplayRows() {
		Object[] sprItem;
		int offset = (menuData[8] & 0xFF) | ((menuData[9] & 0xFF) << 8);
		menuTop = offset;
		sprItem = new Object[5];
		sprItem[0] = sprites[menuData[offset + 0 + 0] & 0xFF].createImage(3);
		sprItem[1] = sprites[menuData[offset + 6 + 0] & 0xFF].createImage(8);
		sprItem[2] = sprites[menuData[offset + 6 + 0] & 0xFF].createImage(4);
		sprItem[3] = sprites[menuData[offset + 0 + 0] & 0xFF].createImage(3);
		sprItem[4] = sprites[menuData[offset + 0 + 0] & 0xFF].createImage(5);
		return sprItem;
	}

	public static void configureMatch(int h1, int t1, int h2, int t2, int kt, int mt, int seatId1, int seatId2, int seatId3) {
		settings2[206] = h1;
		settings2[207] = t1;
		settings2[253] = kt;
		if (mt > 0) {
			// mt is packed above bit 24, e.g. kt 7 and mt 2 give 0x02000007; a zero or negative mt
			// leaves kt alone.
			settings2[253] |= mt << 24;
		}
		// Runs between the settings2 writes and the colorPalette writes, so the script sees the new
		// settings but the old colorPalette.
		runScript(28);
		colorPalette[4] = seatId3;
		colorPalette[3] = seatId1;
		if (seatId2 > 0) {
			colorPalette[3] |= seatId2 << 24;
		}
		setViewport(h2, t2);
	}

	public static void storePair(int first, int second) {
		barKey = first;
		spriteX = second;
	}

	/**
	 * Six entries hold three pairs, and -1 marks an empty entry.
	 */
	public static void clearSlotPairs() {
		for (int i = 0; i < 6; i++) {
			cursorTrail[i] = -1;
		}
	}

	private static int getActiveSlotA() {
		// spriteIndex selects a pair, e.g. 2 reads entries 4 and 5, so it must stay between 0 and 2.
		return cursorTrail[spriteIndex << 1];
	}

	private static int getActiveSlotB() {
		return cursorTrail[(spriteIndex << 1) + 1];
	}

    /*
     * Supports the menu and match-setup screens. It turns touch input into soft-key hits, swipe
     * directions and keypresses on an on-screen keyboard, and walks a layout byte stream to record the
     * bounds of each control. It also loads and draws a layered player sprite, and prepares a match
     * from config and saved arrays. All state is static. readSwipe and updateKeyboard read barKey
     * and spriteX, pendingKey links updateKeyboard to drawKeyboard, and parseControls advances the
     * shared menuReadPos cursor. cellWidth and cellHeight must be set before the keyboard methods run, and
     * loadPlayerSprites must run before drawPlayer.
     */

	// Slots are stored in pairs; even entries are the first of each pair.
	private static int nextSlotA() {
		for (int step = 1; step <= 3; step++) {
			// Tries the other two pairs before the current one; with spriteIndex 1 the checked
			// entries are 4, 0, then 2.
			int slot = (spriteIndex + step) % 3 * 2;
			if (cursorTrail[slot] != -1) {
				return cursorTrail[slot];
			}
		}
		return -1;
	}

	private static int nextSlotB() {
		for (int step = 1; step <= 3; step++) {
			int slot = (spriteIndex + step) % 3 * 2 + 1;
			if (cursorTrail[slot] != -1) {
				return cursorTrail[slot];
			}
		}
		return -1;
	}

	public static int cycleSlots() {
		int result = 0;
		refreshTicks = 1;
		int slotA = nextSlotA();
		int slotB = nextSlotB();
		int activeA = getActiveSlotA();
		int activeB = getActiveSlotB();
		int deltaA = activeA - slotA;
		int deltaB = activeB - slotB;
		// Advances the cycle (range 0-2) so the next call starts one pair later; the method always
		// returns 0.
		spriteIndex = (spriteIndex + 1) % 3;
		return result;
	}

	private static int leftSoftKeyAction() {
		int slot = 0;
		// Any of these codes yields action 3, code 20 yields 1 and code 14 yields 4; -1 means the
		// left soft key has no action.
		if (cursorPos[slot] != 7 && cursorPos[slot] != 18 && cursorPos[slot] != 17 && cursorPos[slot] != 79
				&& cursorPos[slot] != 80 && cursorPos[slot] != 966 && cursorPos[slot] != 644) {
			if (cursorPos[slot] == 20) {
				return 1;
			}
			if (cursorPos[slot] == 14) {
				return 4;
			}
			return -1;
		}
		return 3;
	}

	private static int leftSoftKeyX() {
		return 0;
	}

	private static boolean isLeftSoftKeyHit(int x, int y) {
		// A key with no action is never hit; otherwise the box is 50 by 20 starting at (0, 300).
		return leftSoftKeyAction() != -1 && Trig.inRect(x, y, leftSoftKeyX(), softKeyY(), 50, 20);
	}

	private static int rightSoftKeyAction() {
		int slot = 1;
		// Codes 8 and 643 give action 0 and 21 gives 2; in screenId 1 with selection 39 the key
		// yields 4 whatever its code.
		if (cursorPos[slot] != 8 && cursorPos[slot] != 643) {
			if (cursorPos[slot] == 21) {
				return 2;
			}
			if (screenId == 1 && cursorX == 39) {
				return 4;
			}
			return -1;
		}
		return 0;
	}

	private static int rightSoftKeyX() {
		return 130;
	}

	private static int softKeyY() {
		int screenHeight = 320;
		// 320 - 20 = 300, the top of the soft-key strip.
		return screenHeight - 20;
	}

	private static boolean isRightSoftKeyHit(int x, int y) {
		return rightSoftKeyAction() != -1 && Trig.inRect(x, y, rightSoftKeyX(), softKeyY(), 50, 48);
	}

	// Turns a pointer drag into a direction: 1 right, 2 left, 4 down, 8 up, -1 none.
	private static int readSwipe() {
		int direction = -1;
		if (GameController.pointerDown) {
			// The first pressed frame only records the origin, so it adds no movement.
			if (swapPending) {
				debugX += barKey - leftScore;
				debugY += spriteX - rightScore;
				leftScore = barKey;
				rightScore = spriteX;
			} else {
				swapPending = true;
				debugX = 0;
				debugY = 0;
				leftScore = barKey;
				rightScore = spriteX;
			}
		} else {
			// Releasing stops tracking but leaves the accumulated drag; it is cleared only on the
			// next press or when a threshold is crossed.
			swapPending = false;
		}
		// Checks run in order and later ones overwrite direction, so vertical wins: debugX 20 and
		// debugY -25 give 8, and both axes reset.
		if (debugX > lineHeight) {
			direction = 1;
			debugX = 0;
		}
		if (debugX < -lineHeight) {
			direction = 2;
			debugX = 0;
		}
		if (debugY > lineHeight) {
			direction = 4;
			debugY = 0;
		}
		if (debugY < -lineHeight) {
			direction = 8;
			debugY = 0;
		}
		return direction;
	}

	// Tracks the pressed on-screen key and types it on release; '$' finishes the entry.
	private static void updateKeyboard() {
		if (MultiTapInput.isActive()) {
			int column = -1;
			int row = -1;
			// Finds the column under the pointer; -1 if it lies outside all four keys.
			for (int col = 0; col < 4; col++) {
				int left = keyX(col);
				if (barKey >= left && barKey < left + cellWidth) {
					column = col;
					break;
				}
			}
			// Starts at row 1 because row 0 is the title bar, so keyboard row 0 is screen row 1.
			for (int line = 1; line < 8; line++) {
				int top = keyY(line);
				if (spriteX >= top && spriteX < top + cellHeight) {
					row = line - 1;
					break;
				}
			}
			if (GameController.pointerDown && row >= 0 && column >= 0) {
				// While held, only the key index is stored: pointer in column 2 of screen row 4
				// gives 3 * 4 + 2 = 14, the letter 'O'.
				pendingKey = row * 4 + column;
				return;
			}
			// On release the last key held is typed even if the pointer has since left the grid; 7
			// rows of 4 cover all 28 characters.
			if (pendingKey != -1) {
				char key = "ABCDEFGHIJKLMNOPQRSTUVWXYZ $".charAt(pendingKey);
				if (key == '$') {
					// '$' (OK) ends entry the way the Done soft key does, which it presses; every
					// other key, including space, is typed followed by a '-' put with false.
					GameController.keysPressed |= 0x20;
				} else {
					MultiTapInput.insertChar(key, true);
					MultiTapInput.insertChar('-', false);
				}
				pendingKey = -1;
			}
			return;
		}
	}

	private static void drawKeyboard(Canvas2 g) {
		g.setClip(0, 0, 180, 320);
		int left = keyX(0);
		int top = keyY(0);
		// Offsets text by half the difference between cellHeight and getLineHeight(0).
		int titleY = top + (cellHeight - getLineHeight(0)) / 2;
		g.setColor(0);
		g.fillRect(left, top, cellWidth * 4, cellHeight);
		g.setColor(3947339);
		g.drawRect(left, top, cellWidth * 4, cellHeight);
		// The title row shows cacheRows[0][15], which handleNameInput fills with the entered name,
		// centred at x 90.
		drawSpriteAt(90, titleY, 0, cacheRows[0][15], 0, cacheRows[0][15].length(), 5, 255, 17);
		int keyIndex = 0;
		for (int row = 1; row < 8; row++) {
			int rowTop = keyY(row);
			int textY = rowTop + (cellHeight - getLineHeight(0)) / 2;
			for (int col = 0; col < 4; col++) {
				boolean selected = keyIndex == pendingKey;
				int keyLeft = keyX(col);
				// The held key is drawn with the other fill colour and text style 3 instead of 5.
				g.setColor(selected ? 16777215 : 0);
				g.fillRect(keyLeft, rowTop, cellWidth, cellHeight);
				g.setColor(3947339);
				g.drawRect(keyLeft, rowTop, cellWidth, cellHeight);
				char key = "ABCDEFGHIJKLMNOPQRSTUVWXYZ $".charAt(keyIndex);
				if (key == '$') {
					// The '$' key shows text fetched by getText instead of its character.
					titleText = getText(titleText, 0, 628, 0);
					drawSpriteAt(keyLeft + cellWidth / 2, textY, 0, titleText, 0, titleText.length(), selected ? 3 : 5,
							255, 17);
				} else {
					// Reuses codeBuilder as a one-character buffer for each letter.
					codeBuilder.setLength(1);
					codeBuilder.setCharAt(0, key);
					drawSpriteAt(keyLeft + cellWidth / 2, textY, 0, codeBuilder, 0, 1, selected ? 3 : 5, 255, 17);
				}
				keyIndex++;
			}
		}
	}

	private static final int keyX(int column) {
		// Centres the four columns: with cellWidth 40 the left edges are 10, 50, 90 and 130.
		return cellWidth * column + (180 - cellWidth * 4) / 2;
	}

	private static final int keyY(int row) {
		// Row 8 would start at softKeyY, so row 7 ends exactly on the soft-key strip; with
		// cellHeight 30, row 0 starts at 60.
		return softKeyY() - cellHeight * (8 - row);
	}

	// Walks a layout node tree from the data stream and records the bounds of each control.
	private static int parseControls(int controlIndex, int flags, int offsetX, int offsetY) {
		int[] rect = clipBounds;
		// The low two bits give the node type: below 2 is a container with children, 3 a leaf with
		// attributes, 2 a node with two skipped bytes and no children.
		int header = readByte();
		for (int i = 0; i < 4; i++) {
			rect[i] = readShort();
		}
		// Flag 1 from the parent shifts this node by layout offsets; leaving the vertical limit
		// sets flag 2, which stops controls below from being recorded.
		if ((flags & 1) != 0) {
			flags = 0;
			rect[0] -= loopState[1];
			rect[1] -= loopState[6];
			if (loopState[7] > 0 && (rect[1] < 0 || rect[1] >= loopState[8])) {
				flags = 2;
			}
		}
		// Positions are relative to the parent's origin, passed in as offsetX and offsetY.
		rect[0] += offsetX;
		rect[1] += offsetY;
		int x = rect[0];
		int y = rect[1];
		int childCount;
		if ((header & 3) < 2) {
			childCount = readByte();
			if ((header & 0x80) != 0) {
				menuReadPos++;
			}
			if ((header & 0x40) != 0) {
				menuReadPos++;
			}
			if ((header & 0x20) != 0) {
				menuReadPos++;
				// Bit 0x20 makes this container's children subject to the layout shift.
				flags = 1;
			}
			if ((header & 0x10) != 0) {
				// Shifts only the origin passed to children, not this node's own rect.
				x -= loopState[1];
			}
			if ((header & 8) != 0) {
				menuReadPos++;
			}
			// Saves the container rect in entries 4-7, since child parsing overwrites entries 0-3
			// of the same array.
			System.arraycopy(rect, 0, rect, 4, 4);
		} else {
			if ((header & 3) == 3) {
				menuReadPos++;
				int attrCount = readByte();
				// Each attribute skips two bytes, then reads a byte: with the high bit set, one
				// more byte is skipped; otherwise its low three bits give the count, so 0x05 skips
				// five.
				for (int i = 0; i < attrCount; i++) {
					menuReadPos += 2;
					int attr = readByte();
					if ((attr & 0x80) != 0) {
						menuReadPos++;
					} else if ((attr & 0x80) == 0) {
						menuReadPos += attr & 7;
					}
				}
				// Only leaves with bit 0x80 count as controls.
				if ((header & 0x80) != 0) {
					if ((flags & 2) == 0 && controlIndex < 32) {
						buttonRects[controlIndex][0] = menuReadPos;
						// Rotated layouts in screenId 3 map the rect onto the turned screen and
						// swap width and height. Rect (10, 100, 40, 20) becomes (80, 30) after the
						// shift, then x 130, y 80, w 20, h 40 when rotation is 1.
						if (HudRenderer.screenTop != 0 && screenId == 3) {
							rect[0] += 70;
							rect[1] -= 70;
							if (HudRenderer.screenTop == 1) {
								buttonRects[controlIndex][1] = 180 - rect[1] - rect[3];
								buttonRects[controlIndex][2] = rect[0];
								buttonRects[controlIndex][3] = rect[3];
								buttonRects[controlIndex][4] = rect[2];
							} else {
								buttonRects[controlIndex][1] = rect[1];
								buttonRects[controlIndex][2] = 320 - rect[0] - rect[2];
								buttonRects[controlIndex][3] = rect[3];
								buttonRects[controlIndex][4] = rect[2];
							}
						} else {
							buttonRects[controlIndex][1] = rect[0];
							buttonRects[controlIndex][2] = rect[1];
							buttonRects[controlIndex][3] = rect[2];
							buttonRects[controlIndex][4] = rect[3];
						}
						// Logs every recorded control's bounds to standard output.
						System.out.println(new StringBuffer().append("CONTROL AT X:").append(buttonRects[controlIndex][1])
								.append(" Y:").append(buttonRects[controlIndex][2]).append(" W:")
								.append(buttonRects[controlIndex][3]).append(" H:").append(buttonRects[controlIndex][4])
								.toString());
					}
					// The control's data is skipped even when not recorded; this keeps the stream
					// aligned, and controlIndex still increments so numbering stays consistent.
					menuReadPos += 4;
					int length = readByte();
					menuReadPos += length;
					controlIndex++;
				}
				return controlIndex;
			}
			menuReadPos += 2;
			childCount = 0;
		}
		// Each child returns the running index, so the final value counts every control seen in
		// the subtree.
		for (int i = 0; i < childCount; i++) {
			controlIndex = parseControls(controlIndex, flags, x, y);
		}
		return controlIndex;
	}

	public static void startMatch() {
		// Clears both sides' ready flags, resets the frame counter and stops any active side
		// effects before the match starts.
		MatchController.players[0].ready = MatchController.players[1].ready = false;
		GameController.frameCounter = 0;
		for (int i = 0; i < 2; i++) {
			if (MatchController.players[i].tracker.isActive()) {
				MatchController.players[i].tracker.cancel();
			}
		}
		// A positive settings2[1] increments the round, then is cleared so the increment happens
		// once.
		if (settings2[1] > 0) {
			MatchController.setRound(++MatchController.round);
			settings2[1] = 0;
		}
		if (MatchController.gameMode == 5) {
			// Mode 5 seeds the match from the elapsed timer value.
			MatchController.seed = (int) GameController.host.getElapsedMillis();
		}
		FormationLayout.setFormation(MatchController.humanSide(), ActorMotion.actorLinks[MatchController.humanSide()][4]);
		// The state changes before the script runs; a negative cursorY falls back to script 17.
		GameController.setState(6);
		if (cursorY >= 0) {
			runScript(cursorY);
		} else {
			runScript(17);
		}
		refreshTicks = 0;
	}

	private static void handleNameInput(int screen, int action) {
		switch (screen) {
			case 1:
				switch (action) {
					case 30:
						{
							// Action 30 keeps at most 12 bytes of the entry, and the keyboard
							// title copy in cacheRows[0][15] is updated too.
							MultiTapInput.copyBuffer(keyBytes, 0);
							cacheRows[0][0] = copyBuffer(cacheRows[0][0], readCString(keyBytes, 0, 12));
							cacheRows[0][15] = copyBuffer(cacheRows[0][15], readCString(keyBytes, 0, 12));
							refreshTicks = 1;
							return;
						}
					case 42:
						{
							MultiTapInput.copyBuffer(keyBytes, 0);
							// Action 42 keeps up to 16 bytes and writes to the slot chosen by
							// readOffset.
							cacheRows[0][readOffset] = copyBuffer(cacheRows[0][readOffset], readCString(keyBytes, 0, 16));
							cacheRows[0][15] = copyBuffer(cacheRows[0][15], readCString(keyBytes, 0, 16));
							refreshTicks = 1;
							return;
						}
					default:
						return;
				}
			default:
				break;
		}
	}

	// Loads the layered player sprites, each layer with its own set of recoloured palettes.
	private static void loadPlayerSprites() {
		extraSprites = new Sprite[5];
		int[] paletteSpec = new int[9];
		paletteSpec[7] = 0;
		paletteSpec[0] = 14428714;
		paletteSpec[1] = 14428714;
		paletteSpec[2] = 2631720;
		paletteSpec[3] = 14428714;
		paletteSpec[4] = 15856373;
		String basePath = "/menuplayer";
		byte[] palettes = new byte[372];
		// Each 93-byte palette fills one of four slots in the 372-byte buffer; layer 0 takes two
		// palettes.
		System.arraycopy(HudRenderer.expandPalette(paletteSpec), 0, palettes, 0, 93);
		extraSprites[0] = Sprite.loadWithData(new StringBuffer().append(basePath).append("_pg00.spr").toString(),
				palettes, 0, 31, 2, false);
		// Layer 1 varies spec entry 5 over the first three skin colours; the third palette is
		// copied into slot 2 first.
		paletteSpec[5] = homeColors[0];
		byte[] skin0 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[5] = homeColors[1];
		byte[] skin1 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[5] = homeColors[2];
		System.arraycopy(HudRenderer.expandPalette(paletteSpec), 0, palettes, 186, 93);
		System.arraycopy(skin0, 0, palettes, 0, 93);
		System.arraycopy(skin1, 0, palettes, 93, 93);
		extraSprites[1] = Sprite.loadWithData(new StringBuffer().append(basePath).append("_pg01.spr").toString(),
				palettes, 0, 31, 3, false);
		// Entry 5 stays at homeColors[2] from here on, because each later palette builds on the
		// same spec.
		paletteSpec[6] = homeColors[0];
		byte[] tone0 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[6] = homeColors[1];
		byte[] tone1 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[6] = homeColors[2];
		byte[] tone2 = HudRenderer.expandPalette(paletteSpec);
		System.arraycopy(tone0, 0, palettes, 0, 93);
		System.arraycopy(tone1, 0, palettes, 93, 93);
		System.arraycopy(tone2, 0, palettes, 186, 93);
		extraSprites[2] = Sprite.loadWithData(new StringBuffer().append(basePath).append("_pg02.spr").toString(),
				palettes, 0, 31, 3, false);
		// Layer 3 varies entry 8 over all four hair colours.
		paletteSpec[8] = awayColors[0];
		byte[] hair0 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[8] = awayColors[1];
		byte[] hair1 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[8] = awayColors[2];
		byte[] hair2 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[8] = awayColors[3];
		byte[] hair3 = HudRenderer.expandPalette(paletteSpec);
		System.arraycopy(hair0, 0, palettes, 0, 93);
		System.arraycopy(hair1, 0, palettes, 93, 93);
		System.arraycopy(hair2, 0, palettes, 186, 93);
		System.arraycopy(hair3, 0, palettes, 279, 93);
		extraSprites[3] = Sprite.loadWithData(new StringBuffer().append(basePath).append("_pg03.spr").toString(),
				palettes, 0, 31, 4, false);
		// Frame 0 of layer 0 sets the sprite size for every layer.
		nameLength = extraSprites[0].getCellWidth(0);
		animFrame = extraSprites[0].getCellHeight(0);
		// Layer 4 varies entry 7 from 0 to 3, keeping entries 5, 6 and 8 at their last values.
		paletteSpec[7] = 0;
		byte[] kit0 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[7] = 1;
		byte[] kit1 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[7] = 2;
		byte[] kit2 = HudRenderer.expandPalette(paletteSpec);
		paletteSpec[7] = 3;
		byte[] kit3 = HudRenderer.expandPalette(paletteSpec);
		System.arraycopy(kit0, 0, palettes, 0, 93);
		System.arraycopy(kit1, 0, palettes, 93, 93);
		System.arraycopy(kit2, 0, palettes, 186, 93);
		System.arraycopy(kit3, 0, palettes, 279, 93);
		extraSprites[4] = Sprite.loadWithData(new StringBuffer().append(basePath).append("_pg04.spr").toString(),
				palettes, 0, 31, barMargin, false);
	}

	// The look value packs the palette index of each sprite layer into bit fields.
	private static void drawPlayer(Canvas2 g, int x, int y, int frameIndex, int look) {
		// Bits 9-10 choose layer 4, bit 8 layer 0, bits 3-4 layer 3 and bits 1-2 layers 1 and 2.
		// For example, 1306 gives layer 4 palette 2, layer 0 palette 1, layer 3 palette 3 and
		// layers 1 and 2 palette 1.
		int layer4Palette = look >> 9 & 3;
		int layer0Palette = look >> 8 & 1;
		int extra6 = look >> 6 & 3;
		int extra5 = look >> 5 & 1;
		int layer3Palette = look >> 3 & 3;
		int toneIndex = look >> 1 & 3;
		int extra0 = look & 1;
		int layer1Palette = toneIndex;
		// Layers are drawn in order 0 to 4 at the same anchor, so later layers cover earlier ones.
		extraSprites[0].drawCell(g, x, y, frameIndex, layer0Palette, 20, 0);
		extraSprites[1].drawCell(g, x, y, frameIndex, layer1Palette, 20, 0);
		extraSprites[2].drawCell(g, x, y, frameIndex, toneIndex, 20, 0);
		extraSprites[3].drawCell(g, x, y, frameIndex, layer3Palette, 20, 0);
		extraSprites[4].drawCell(g, x, y, frameIndex, layer4Palette, 20, 0);
	}

	// Packs three ints of match data into the name byte buffer, big-endian.
	private static void packNameBytes() {
		int word = 0;
		for (int offset = 0; offset < 12; offset += 4) {
			// settings2[18] to settings2[20] fill bytes 0-11, most significant byte first;
			// 0x01020304 gives 1, 2, 3, 4.
			keyBytes[offset] = (byte) (settings2[18 + word] >> 24 & 0xff);
			keyBytes[offset + 1] = (byte) (settings2[18 + word] >> 16 & 0xff);
			keyBytes[offset + 2] = (byte) (settings2[18 + word] >> 8 & 0xff);
			keyBytes[offset + 3] = (byte) (settings2[18 + word] >> 0 & 0xff);
			word++;
		}
	}

	static void setupMatch() {
		dirtyLabels = true;
		settings2[200] = settings[29];
		settings2[194] = 2;
		settings[0] = 1;
		// With one team the reserves array is loaded as well.
		if (currentUnit == 1) {
			loadIntArray(flags, 256, selectedLine, false);
			loadIntArray(countTable, 18, subMode, false);
			loadIntArray(attrBuffer, 18, activeSlotId, false);
		} else {
			loadIntArray(flags, 256, selectedLine, false);
			loadIntArray(countTable, 18, subMode, false);
		}
		for (int i = 0; i < 18; i++) {
			slotTable[0][i] = settings[9 + i];
		}
		// Swap flagged starters with a suitable substitute.
		for (int i = 0; i < 18; i++) {
			// A starter counts as flagged when any of bits 3 to 8 (mask 0x1f8) is set.
			if (i < 11 && (flags[slotTable[0][i]] & 0x1f8) > 0) {
				// colorPalette[144] is switched between loadUnitSlots calls, so the starter's role
				// comes from one slot set and the candidates' roles from the other.
				colorPalette[144] = 0;
				loadUnitSlots(false);
				int role = FormationLayout.categorize(colorPalette[11 + i]);
				colorPalette[144] = 1;
				loadUnitSlots(false);
				// Bench candidates run from 11 to 17. A candidate is passed over if it matches a
				// starter's id, is flagged, or isAllowed refuses its role for the current pass.
				int candidate = 11;
				int pass = 0;
				while (true) {
					boolean rejected = false;
					for (int j = 0; j < 11; j++) {
						if (slotTable[0][j] == candidate || (flags[slotTable[0][candidate]] & 0x1f8) > 0
								|| !isAllowed(role, FormationLayout.categorize(colorPalette[146 + (candidate - 11)]), pass)) {
							rejected = true;
							candidate++;
							break;
						}
					}
					// After the bench is exhausted on passes 0 and 1, the search restarts at 11
					// with the next pass.
					if (candidate == 18 && pass != 2) {
						candidate = 11;
						pass++;
					}
					if (candidate >= 18)
						break;
					if (!rejected) {
						int swap = slotTable[0][i];
						slotTable[0][i] = slotTable[0][candidate];
						slotTable[0][candidate] = swap;
						// The swap is written back into config so the saved lineup matches.
						settings[9 + i] = slotTable[0][i];
						settings[9 + candidate] = slotTable[0][candidate];
						break;
					}
				}
			}
		}
		// Runs once the whole lineup has been settled.
		applyFlags(true);
		settings2[202] = settings[5];
		settings2[203] = settings[6];
		settings2[5] = settings[2];
		settings2[6] = settings[3];
		settings2[7] = settings[4];
		// settings[7] equal to 1 selects the default formation; otherwise settings[30] picks one from
		// formations.
		if (settings[7] == 1) {
			TournamentBoard.setupPendingMatch();
		} else {
			TournamentBoard.selectCurrentMatch(channelTable[settings[30]]);
		}
		// Saves the adjusted config and match data.
		writeSave();
	}

    /*
     * Keeps shared static state for the match setup screens and for a staged sequence of scenarios,
     * and runs both through static methods. The setup paths (setupLayout, initSlots, refreshSlots,
     * buildLayerSprites) copy values between config, settings2 and colorPalette, fill text rows in
     * cacheRows and load flag sprites, while computeScores turns player stats into six weighted
     * totals. resetStage stores the chosen scenario in credit, then setupStageState places
     * actors for that scenario and its current step creditTarget. updateStep is then called repeatedly and
     * moves columnTotal along a countdown kept in rowCount. onButtonEvent sets achievementFlags, and the
     * flag at bonusTotal + creditTarget decides whether a step succeeded.
     */

    
    /**
     * Prepares a match from the saved config: writes fixed and config-derived values into
     * settings2, loads the flag and count tables, rebuilds the slot order, then starts the round
     * and saves. Called from initSlots when settings[7] is 3.
     */
    private static void setupLayout()
    {
      settings2[194] = 4;
      
      settings2[230] = 0;
      
      settings2[200] = statBytes[0];
      dirtyLabels = true;
      
      statBytes[24] = 1;
      
      // load the correct attributes
      loadIntArray(flags, 256, selectedLine, false);
      loadIntArray(countTable, 18, subMode, false);
      // attrBuffer is reloaded only in currentUnit 1; other modes keep its current contents.
      if (currentUnit == 1) {
        loadIntArray(attrBuffer, 18, activeSlotId, false);
      }
      // slotTable[0] mirrors config bytes 4 to 21, one entry per slot 0 to 17.
      for (int i = 0; i < 18; i++) {
        slotTable[0][i] = statBytes[(4 + i)];
      }
      for (int i = 0; i < 18; i++) {
        // Only the first 11 slots are checked; a slot whose id has any of bits 3 to 8 set in flags
        // (mask 0x1F8) is swapped with one taken from slots 11 to 17.
        if ((i < 11) && ((flags[slotTable[0][i]] & 0x1F8) > 0)) {
          colorPalette[144] = 0;
          loadUnitSlots(false);
          
          // The category of slot i is read after the load with colorPalette[144] set to 0, and the
          // candidates' categories at colorPalette[146..152] after the reload with 1, so each read
          // follows the load it belongs to.
          int role = FormationLayout.categorize(colorPalette[(11 + i)]);
          
          colorPalette[144] = 1;
          loadUnitSlots(false);
          int candidate = 11;
          int pass = 0;
          // look through slots 11..17 for a swap candidate, relaxing the match level after each full pass
          while (true) {
            boolean rejected = false;
            for (int j = 0; j < 11; j++) {
              // A candidate is rejected if one of the first 11 slots already holds the value
              // candidate, if its own slot is flagged, or if isAllowed refuses the two categories at
              // level pass; the last two tests do not depend on j, so they reject on the first
              // pass of the inner loop.
              if ((slotTable[0][j] == candidate) || 
                ((flags[slotTable[0][candidate]] & 0x1F8) > 0) ||
                (!isAllowed(role, FormationLayout.categorize(colorPalette[(146 + (candidate - 11))]), pass))) {
                rejected = true;
                candidate++;
                break;
              }
            }
            // After candidate 17 fails, the search restarts at 11 with the next level, up to level
            // 2; e.g. no match among 11 to 17 at level 0 retries all seven at level 1.
            if ((candidate == 18) && 
              (pass != 2)) {
              candidate = 11;
              pass++;
            }
            
            // Swaps on the first accepted candidate; e.g. slot 3 flagged, 11 rejected and 12
            // accepted at level 0, so entries 3 and 12 trade places and statBytes[7] and statBytes[16]
            // are rewritten.
            if (candidate >= 18)
              break;
            if (!rejected) {
              int swap = slotTable[0][i];
              slotTable[0][i] = slotTable[0][candidate];
              slotTable[0][candidate] = swap;
              
              // Writes both changed entries back so statBytes[4 + n] keeps matching slotTable[0][n].
              statBytes[(4 + i)] = ((byte)slotTable[0][i]);
              statBytes[(4 + candidate)] = ((byte)slotTable[0][candidate]);
              break;
            }
          }
        }
      }
      applyFlags(true);
      
      settings2[202] = statBytes[1];
      settings2[203] = statBytes[2];
      
      settings2[5] = statBytes[26];
      settings2[6] = statBytes[27];
      settings2[7] = statBytes[28];
      
      TournamentBoard.setupNotificationState();
      
      startRound();
      
      // writeSave runs last, after statBytes[4..21] holds the swapped slot order.
      writeSave();
    }
    
    /**
     * Collects the human side's stats for scrollOffset into scoreParts and builds the six
     * glyphRegion totals from them and from team totals in actorLinks; team ^ 1 selects the
     * opposing side.
     */
    public static void computeScores()
    {
      int team = MatchController.humanSide();
      
      scoreParts[2] = ActorMotion.playerStates[team][scrollOffset][69];
      scoreParts[0] = ActorMotion.playerStates[team][scrollOffset][65];
      scoreParts[4] = ActorMotion.playerStates[team][scrollOffset][77];
      scoreParts[3] = 
        (ActorMotion.playerStates[team][scrollOffset][67] + 
        ActorMotion.playerStates[team][scrollOffset][68]);
      scoreParts[1] = ActorMotion.playerStates[team][scrollOffset][70];
      scoreParts[6] = ActorMotion.playerStates[team][scrollOffset][78];
      // Player's share of the team total in actorLinks[team][7] as a whole percentage, 0 when that
      // total is zero; e.g. 3 of 12 gives 3 * 100 / 12 = 25.
      scoreParts[5] = 
        (ActorMotion.actorLinks[team][7] == 0 ? 
        0 : 
        ActorMotion.playerStates[team][scrollOffset][76] * 100 / ActorMotion.actorLinks[team][7]);
      
      int total = 0;
      
      total += scoreParts[3] * 5;
      total += ActorMotion.actorLinks[team][9] * 3;
      total += ActorMotion.actorLinks[team][6] * 5;
      
      glyphRegion[0] = total;
      
      total = 0;
      total += ActorMotion.actorLinks[team][16] * 3;
      total += scoreParts[0] * 5;
      
      glyphRegion[5] = total;
      
      total = 0;
      // Team share of both sides' [7] totals, cut to tens and scaled by 5: 12 against 8 gives 1200
      // / 20 = 60, then 6, then 30; 0 when the team's total is zero.
      total += ActorMotion.actorLinks[team][7] == 0 ? 0 : ActorMotion.actorLinks[team][7] * 100 / (ActorMotion.actorLinks[team][7] + 
        ActorMotion.actorLinks[(team ^ 0x1)][7]) / 10 * 5;
      // The player's share is added only when the team total is positive; 3 of 12 adds 25 / 10 * 5
      // = 10, so entry 4 becomes 40 before the bonus.
      if (ActorMotion.actorLinks[team][7] > 0) {
        total += ActorMotion.playerStates[team][scrollOffset][76] * 100 / ActorMotion.actorLinks[team][7] / 10 * 5;
      }
      glyphRegion[4] = total;
      
      total = 0;
      total += ActorMotion.actorLinks[team][18] * 5;
      total += ActorMotion.playerStates[team][scrollOffset][77] * 5;
      
      glyphRegion[2] = total;
      
      total = 0;
      total += ActorMotion.actorLinks[team][17] * 3;
      total += scoreParts[1] * 5;
      
      glyphRegion[1] = total;
      
      total = 0;
      total += ActorMotion.playerStates[team][scrollOffset][78] * 5;
      
      glyphRegion[3] = total;
      

      // Shared bonus added to all six totals: 5 for leading on entry 6, 3 for a tie, 2 more when
      // the opponent has 0, plus 10 per scoreParts[2]; e.g. 2 against 0 with scoreParts[2] = 1
      // gives 5 + 2 + 10 = 17.
      total = 0;
      if (ActorMotion.actorLinks[team][6] > ActorMotion.actorLinks[(team ^ 0x1)][6]) {
        total += 5;
      } else if (ActorMotion.actorLinks[team][6] == ActorMotion.actorLinks[(team ^ 0x1)][6]) {
        total += 3;
      }
      if (ActorMotion.actorLinks[(team ^ 0x1)][6] == 0) {
        total += 2;
      }
      total += scoreParts[2] * 10;
      
      for (int i = 0; i < 6; i++) {
        glyphRegion[i] += total;
      }
    }
    
    /**
     * Refreshes text rows and sprites for the current turnCount: modes 1 to 3 each fill
     * cacheRows[0][16] and [0][17] differently, then both sides get a flag sprite and a
     * description row, and sprites 0 and 1 are reloaded from the same image with each side's
     * frameTable.
     */
    private static void buildLayerSprites()
    {
      colorPalette[20] = settings2[196];
      
      drawText(cacheRows[1][30], 
        0, 605, settings2[196]);
      
      if (turnCount == 2) {
        drawText(cacheRows[0][16], 0, 15, 0);
        drawText(cacheRows[0][17], 0, 9, 0);
      } else if (turnCount == 1) {
        TournamentBoard.formatRowLabel(settings[7], settings[30], settings[31], 16);
        setLabelNumber(0, 20, settings[1] + 1);
        cacheRows[0][17] = getText(cacheRows[0][17], 0, 159, 0);
      }
      else if (turnCount == 3)
      {
        drawText(cacheRows[0][16], 0, 9, 0);
        
        int variant = 0;
        
        if (statBytes[29] > 8)
        {
          variant = 0;
        }
        else {
          // Maps statBytes[29] to a text variant: 2 gives 3, 4 gives 2, 8 gives 1, and any other
          // value, including those above 8, keeps 0.
          switch (statBytes[29]) {
          case 2:			  
            variant = 3;
            break;
          case 4:			  
            variant = 2;
            break;
          case 8:			  
            variant = 1;
          }
          
        }
        

        setLabelNumber(0, 19, 1 + statBytes[25]);
        
        cacheRows[0][17] = getText(cacheRows[0][17], 0, 63, variant);
      }
      
      // Side i writes row 1 - i, column 14 + i: side 0 fills cacheRows[1][14] and side 1 fills
      // cacheRows[0][15], each from colorPalette[2i + 1].
      for (int i = 0; i < 2; i++)
      {
        loadFlagSprite(i, settings2[(200 + i)]);
        
        cacheRows[(1 - i)][(14 + i)] = Assets.copyBuffer(cacheRows[(1 - i)][(14 + i)], Assets.getDescription(colorPalette[(i * 2 + 1)]));
      }
      // Row [1][31] shows the description of colorPalette[1] only in turnCount 1 when settings[7] is
      // not 2; otherwise it is drawn with text 617.
      if ((turnCount == 1) && (settings[7] != 2)) {
        cacheRows[1][31] = Assets.copyBuffer(cacheRows[1][31], Assets.getDescription(colorPalette[1]));
      } else {
        drawText(cacheRows[1][31], 0, 617, settings2[196]);
      }
      sprites[0] = null;
      sprites[0] = Sprite.loadWithData("/mshirt.png", frameTable[0], 0, 17, 1, false);
      
      sprites[1] = null;
      sprites[1] = Sprite.loadWithData("/mshirt.png", frameTable[1], 0, 17, 1, false);
    }
    	  
	/**
	 * Starts a match screen: settings[7] equal to 3 takes the setupLayout path, other values
	 * setupMatch; then side 0 takes settings2[233] and side 1 settings2[234] into colorPalette, mirrored
	 * into settings2[200], [201], [230] and [232] before text rows and flag sprites are filled.
	 */
	private static void initSlots()
	{	
		if (Assets.settings[7] == 3) {
		  TournamentBoard.copyPlayerNames();
		  setupLayout();
		}
		else {
		  setupMatch();
		}
	  
		Assets.colorPalette[0] = 0;
	    Assets.colorPalette[1] = Assets.settings2[233];
	    Assets.colorPalette[2] = 0;
	    Assets.colorPalette[3] = Assets.settings2[234];
	    Assets.setLabelNumber(0, 20, Assets.settings[1] + 1);
	    Assets.setLabelNumber(0, 16, Assets.settings[1] + 1);
	    

	    Assets.settings2[200] = Assets.colorPalette[1];
	    Assets.settings2[230] = Assets.colorPalette[0];
	    Assets.settings2[201] = Assets.colorPalette[3];
	    Assets.settings2[232] = Assets.colorPalette[2];
	    for (int i = 0; i < 2; i++)
	    {
	      Assets.cacheRows[(1 - i)][(14 + i)] = Assets.copyBuffer(Assets.cacheRows[(1 - i)][(14 + i)], Assets.getDescription(Assets.colorPalette[(i * 2 + 1)]));
	      

	      loadFlagSprite(i, Assets.settings2[(200 + i)]);
	    }
	    // Row [1][0] gets the background kept from the previous call, because background is
	    // replaced only further down, after row [0][0] is read from keyBytes.
	    Assets.cacheRows[1][0] = Assets.copyBuffer(Assets.cacheRows[1][0], background);
	    

	    Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], Assets.getDescription(Assets.settings[29]));
	    

	    Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.readCString(Assets.keyBytes, 0, 12));
	    
	    background = Assets.copyBuffer(background, Assets.cacheRows[0][0]);
	    

	    Assets.cacheRows[0][15] = Assets.copyBuffer(Assets.cacheRows[0][15], Assets.getDescription(Assets.colorPalette[3]));
	    
	    if (Assets.settings[7] == 3)
	    {
	      int variant = 0;
	      
	      // Same statBytes[29] mapping as in buildLayerSprites.
	      if (statBytes[29] > 8)
	      {
	        variant = 0;
	      }
	      else {
	        switch (statBytes[29]) {
	        case 2:		  
	          variant = 3;
	          break;
	        case 4:		  
	          variant = 2;
	          break;
	        case 8:		  
	          variant = 1;
	        }
	        
	      }
	      

	      Assets.setLabelNumber(0, 19, 1 + statBytes[25]);
	      
	      Assets.cacheRows[0][16] = 
	        Assets.getText(Assets.cacheRows[0][16], 0, 63, variant);
	      
	      Assets.cacheRows[0][17] = 
	        Assets.getText(Assets.cacheRows[0][17], 0, 251, 0);
	    } else {
	      TournamentBoard.formatRowLabel(Assets.settings[7], Assets.settings[30], Assets.settings[31], 16);
	      

	      Assets.cacheRows[0][17] = 
	        Assets.getText(Assets.cacheRows[0][17], 0, 159, 0);
	    }
	  }
	  
	  /**
	   * Reloads the four colorPalette entries from settings2, where initSlots stored them, and rebuilds
	   * the description rows [0][18] and [0][19], both flag sprites and row [0][17]; it writes no
	   * settings.
	   */
	  private static void refreshSlots() {
	    Assets.colorPalette[0] = Assets.settings2[230];
	    Assets.colorPalette[1] = Assets.settings2[233];
	    Assets.colorPalette[2] = Assets.settings2[232];
	    Assets.colorPalette[3] = Assets.settings2[234];
	    
	    Assets.cacheRows[0][18] = Assets.copyBuffer(Assets.cacheRows[0][18], Assets.getDescription(Assets.colorPalette[1]));
	    Assets.cacheRows[0][19] = Assets.copyBuffer(Assets.cacheRows[0][19], Assets.getDescription(Assets.colorPalette[3]));
	    
	    loadFlagSprite(0, Assets.settings2[233]);
	    loadFlagSprite(1, Assets.settings2[234]);
	    

	    Assets.setLabelNumber(0, 20, Assets.settings[1] + 1);
	    

	    Assets.cacheRows[0][17] = 
	      Assets.getText(Assets.cacheRows[0][17], 0, 159, 0);
	  }

	  /**
	   * Splits value into sheet = value / 26 and frame = value % 26, kept in colorPalette[5 + index];
	   * e.g. 30 gives sheet 1, file "/flags02.spr", frame 4.
	   */
	  private static void loadFlagSprite(int index, int value)
	  {
	    int sheet = value / 26;
	    

	    StringBuffer pathBuilder = new StringBuffer();
	    pathBuilder.append("/flags0");
	    pathBuilder.append("" + (sheet + 1));
	    pathBuilder.append(".spr");
	    String path = pathBuilder.toString();
	    
	    colorPalette[5 + index] = (value - sheet * 26);
	    
	    // Loads sprite 2 + index only when the sheet differs from the one recorded in touchPoint,
	    // so repeated calls for the same sheet only update the frame.
	    if (Assets.touchPoint[index] != sheet)
	    {
	      Assets.touchPoint[index] = sheet;
	      sprites[(2 + index)] = null;
	      sprites[(2 + index)] = Sprite.load(path);
	    }
	    path = null;
	    
	    pathBuilder = null;
	  }
	  
	  /**
	   * Restarts scenario position: clears player and ball state, marks actors per case, stores
	   * position in credit and then calls setupStageState, which reads it, so the store
	   * must come first.
	   */
	  private static void resetStage(int position)
	  {
		// Captured before credit is overwritten below.
		boolean freshStart = credit == -1;
		  
	    MatchController.players[0].targetSet = null;	   
	    MatchController.players[0].resetFlagsFull();
	    MatchController.servingSide = 0;
	    MatchController.shotType = 0;
	    MatchController.shotTimer = 0;
	    
	    HudRenderer.hideHint();
	    HudRenderer.cameraX = 0;
	    // Entry 52 is set to 2 for all 36 actors of both sides; each case below sets it back to 0
	    // only for the actors it lists.
	    for (int side = 0; side < 2; side++)			
	    { for (int slot = 0; slot < 18; slot++)
	      {
	        ActorMotion.playerStates[side][slot][52] = 2;
	        ActorMotion.playerStates[side][slot][28] = 0;	      
	      }
	    }
	    
	    clearAchievementFlags();
	    if (Trajectories.isAirborne()) { Trajectories.clearMoving(ActorMotion.ballState, 0);
	    }
		ActorMotion.clearVelocity(ActorMotion.ballState);
	    
	    ActorMotion.ballState[6] = 0;
	    
	    switch (position)
	    {
	    // Cases 0 and 4 share one body; case 6 repeats it and also clears side 1 actor 0.
	    case 0: 
	    case 4:   
	      for (int i = 0; i < 18; i++)
	      {
	        ActorMotion.applyAction(ActorMotion.playerStates[0][i], 0, 0, 0);
	        ActorMotion.playerStates[0][i][52] = 0;
	      }
	      break;
	    case 1:   
	      ActorMotion.playerStates[0][2][52] = 0;
	      ActorMotion.playerStates[0][3][52] = 0;
	      ActorMotion.playerStates[1][9][52] = 0;
	      break;
	    case 2:   
	      ActorMotion.playerStates[0][9][52] = 0;
	      break;
	    case 3:   
	      for (int i = 0; i < 11; i++)
	      {
	        ActorMotion.applyAction(ActorMotion.playerStates[0][(i + 1)], 0, 0, 0);
	        ActorMotion.playerStates[0][(i + 1)][52] = 0;
	      }
	      break;
	    case 5:   
	      for (int i = 0; i < 11; i++)
	      {
	        ActorMotion.playerStates[0][i][52] = 0;
	        ActorMotion.applyAction(ActorMotion.playerStates[0][i], 0, 0, 0);
	      }
	      ActorMotion.playerStates[1][0][52] = 0;
	      ActorMotion.applyAction(ActorMotion.playerStates[1][0], 0, 0, 0);
	      break;
	    case 6:   
	      for (int i = 0; i < 18; i++)
	      {
	        ActorMotion.applyAction(ActorMotion.playerStates[0][i], 0, 0, 0);
	        ActorMotion.playerStates[0][i][52] = 0;
	      }
	      ActorMotion.playerStates[1][0][52] = 0;
	    }
	    
	    credit = position;
	    // creditTarget survives only a retry started by abortStage (columnTotal 5); any other reset
	    // starts again at step 0.
	    if (columnTotal != 5) {
	      creditTarget = 0;
	    }
	    columnTotal = 0;
	    
	    // Countdown of frameRate * 20 updateStep calls, e.g. 600 at a rate of 30.
	    rowCount = (GameController.frameRate * 20);
	    
	    MatchController.changeState(2, -1, -1, -1);
	    
	    setupStageState();
	    HudRenderer.setFadeOut(true);
	    
	    // Only the first run after endStage switches GameController to state 6 and runs script 17.
	    if (freshStart) {
	      GameController.setState(6);
	      runScript(17);
	    }
	  }
	  
	  /**
	   * Places actors for scenario credit and step creditTarget and sets bonusTotal to that
	   * scenario's base in achievementFlags; called by resetStage and by updateStep during the
	   * fade to the next step.
	   */
	  private static void setupStageState()
	  {
	    MatchController.players[0].targetSet = null;
	    MatchController.players[0].resetFlagsFull();
	    ActorMotion.ballTarget = MatchController.nullRef;
	    
	    // Side 0 actors 0 to 10 return to the positions stored in their entries 25 and 26.
	    for (int i = 0; i < 11; i++)
	    {
	      int[] playerRef = ActorMotion.playerStates[0][i];
	      ActorMotion.setPositionAndHeight(playerRef, playerRef[25], playerRef[26], 0);
	      playerRef[28] = 0;
	    }
	    ActorMotion.clearVelocity(ActorMotion.ballState);
	    ActorMotion.ballState[6] = 0;
	    ActorMotion.ballState[2] = 0;
	    
	    int i;
	    switch (credit)
	    {
	    case 0: 
	      FormationLayout.clampAndRelink();
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][7], ActorMotion.actorLinks[0], 0);
	      
	      bonusTotal = 0;
	      break;
	    case 1: 
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][3], 14359, 8003, 0);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][2], 14359, 16007, 0);
	      ActorMotion.applyAction(ActorMotion.playerStates[0][2], 0, 0, 13);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[1][9], 12311, 21127, 0);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[1][9], ActorMotion.actorLinks[1], 1);
	      ActorMotion.applyAction(ActorMotion.playerStates[1][9], 0, 0, 9);
	      
	      bonusTotal = 2;
	      columnTotal = 0;
	      HudRenderer.hideHint();
	      break;
	    case 2: 
	      MatchController.changeState(2, -1, -1, -1);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][9], 12311, 27126, 0);
	      
	      ActorMotion.ballState[11] = 0;
	      ActorMotion.playerStates[0][9][22] = 0;
	      ActorMotion.applyAction(ActorMotion.playerStates[0][9], 0, 0, 13);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][9], ActorMotion.actorLinks[0], 0);
	      
	      ActorMotion.playerStates[0][9][22] = 0;
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[1][0], 12311, 31247, 0);
	      ActorMotion.playerStates[0][9][32] = -1;
	      ActorMotion.playerStates[0][9][33] = -1;
	      

	      bonusTotal = 4;
	      break;
	    case 3: 
	      FormationLayout.layoutTargets();
	      FormationLayout.clampAndRelink();
	      MatchController.changeState(2, -1, -1, -1);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][2], 12311, 7193, 0);
	      
	      ActorMotion.ballState[11] = 0;
	      ActorMotion.applyAction(ActorMotion.playerStates[0][2], 0, 0, 13);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][2], ActorMotion.actorLinks[0], 0);
	      ActorMotion.playerStates[0][2][22] = 0;
	      bonusTotal = 7;
	      break;
	    case 4: 
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][7], 6155, 24012, 0);
	      
	      ActorMotion.applyAction(ActorMotion.playerStates[0][7], 0, 0, 13);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][7], ActorMotion.actorLinks[0], 0);
	      
	      bonusTotal = 9;
	      break;
	    case 5: 
	      bonusTotal = 11;
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[1][0], 12311, 32015, 0);
	      

	      ActorMotion.applyAction(ActorMotion.playerStates[1][0], 0, 0, 0);
	      
	      MatchController.servingSide = 0;
	      
	      ActorMotion.attackSteps[1] = 5;
	      
	      MatchController.activeBall = ActorMotion.playerStates[0][5];
	      
	      MatchController.serveLock = 0;
	      

	      MatchController.playerBallB = ActorMotion.playerStates[0][5];
	      

	      MatchController.playerBallA = ActorMotion.playerStates[1][5];
	      
	      // Scenario 5 has two steps with different placements; gridSteps[5] is 2, so updateStep
	      // ends the stage before creditTarget could exceed 1.
	      switch (creditTarget)
	      {
	      case 0: 
	        ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][5], 12311, 6723, 0);
	        
	        ActorMotion.ballState[0] = 12311;
	        
	        MatchController.targetX = 12311;
	        
	        ActorMotion.ballState[1] = 8003;
	        
	        MatchController.targetY = 8003;
	        

	        break;
	      case 1: 
	        ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][5], 12311, 22732, 0);
	        
	        ActorMotion.ballState[0] = 12311;
	        
	        MatchController.targetX = 12311;
	        
	        ActorMotion.ballState[1] = 24012;
	        
	        MatchController.targetY = 24012;
	        

	        // Step 1 also sets entry 52 of actors 7 and 8 to 2.
	        for (i = 2; i < 4; i++) {
	          ActorMotion.playerStates[0][(5 + i)][52] = 2;
	        }
	        break;
	      }
	      
	      MatchController.changeState(9, 25, -1, -1);
			
	      break;
	    case 6: 
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][9], 14359, 16007, 0);
	      
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][9], ActorMotion.actorLinks[0], 0);
	    }
	    
	    
	  }
	    
	  /**
	   * Forces a retry: columnTotal 5 with rowCount 0 sends the next updateStep into the timeout
	   * branch, which calls resetStage during the fade and keeps creditTarget.
	   */
	  public static void abortStage()
	  {
	    rowCount = 0;
	    columnTotal = 5;
	    
	    HudRenderer.hudMode = 3;
	    HudRenderer.setFadeOut(false);
	  }
	  
	  /**
	   * Clears the countdown and moves the HUD from mode 2 to 3; other modes are left alone.
	   */
	  public static void resumeFromWait() {
	    rowCount = 0;
	    if (HudRenderer.hudMode == 2) {
	      HudRenderer.hudMode = 3;
	    }
	  }
	  
	  /**
	   * Turns an action event into achievementFlags: type selects the action family, action the
	   * event, and team supplies the state flags tested; some failures call abortStage instead.
	   */
	  public static void onButtonEvent(int type, int action, AbstractPlayerAi team)
	  { 
	    switch (type)
	    {
	    case 0: 
	    case 1: 
	    case 2: 
	    case 3: 
	    case 4: 
	    case 5: 
	    case 6: 
	    case 7: 
	      // For types 0 to 7, action 2 sets flag 0 while a target is set, the tackle is
	      // unfinished and the tracker is busy or touched.
	      if ((action == 2) && (team.targetSet != null) && 
	        (!team.tackleFinished) && ((!team.tracker.isActive()) || (team.tracker.type != 0))) {
	        achievementFlags[0] = true;
	      }
	      break;
	    }
	    
	    
	    switch (type)
	    {
	    case 0: 
	    case 1: 
	    case 2: 
	    case 3: 
	    case 4: 
	    case 5: 
	    case 6: 
	    case 7: 
	    case 8: 
	      switch (action)
	      {
	      case 3: 
	        // Three cases for action 3, tested in order: receiver with a cross pending, pass
	        // done with a cross pending, receiver without a cross.
	        if ((team.receiverSet) && (team.crossPending))
	        {
	          // With a tracker type other than 2 the break leaves the switch and sets nothing.
	          if (team.tracker.type != 2)

	          {
	            break;
	          }
	          // In match state 9, status 2 also sets flag 11 and any other status aborts; flag 8
	          // is set either way.
	          if (MatchController.matchState == 9)
	          {
	            if (team.tracker.getHitResult() == 2) {
	              Assets.achievementFlags[11] = true;
	            }
	            else
	            {
	              abortStage();
	            }
	          }
	          Assets.achievementFlags[8] = true;
	        }
	        else if ((team.passDone) && (team.crossPending))
	        {
	          // Counts only in scenario 4; statuses other than 2 and 3 abort it.
	          if (Assets.credit != 4)
	          {
	            break;
	          }
	          if ((team.tracker.getHitResult() != 2) && (team.tracker.getHitResult() != 3))
	          {
	            abortStage();
	            break;
	          }
	          Assets.achievementFlags[9] = true;
	        }
	        else if ((team.receiverSet) && (!team.crossPending))
	        {
	          if (MatchController.gameMode == 2) {
	            Assets.achievementFlags[7] = true;
	          }
	          if ((MatchController.matchState == 9) && (MatchController.subState == 28))
	          {
	            if (MatchController.isCourtClear(MatchController.currentCell())) {
	              Assets.achievementFlags[11] = true;
	            }
	          }
	        }
	        break;
	      }
	      break;
	    case 9: 
	      switch (action)
	      {
	      case 3: 
	        if (team.chipPending)
	        {
	          // counterK 0 or 3 needs tracker status 2 to set flags 12 and 4; values 2 and 1 set
	          // flags 5 and 6 without a status check.
	          if ((ActorMotion.counterK == 0) || (ActorMotion.counterK == 3))
	          {
	            if (team.tracker.getHitResult() == 2)
	            {
	              Assets.achievementFlags[12] = true;
	              Assets.achievementFlags[4] = true;
	            }
	          }
	          else if (ActorMotion.counterK == 2) {
	            Assets.achievementFlags[5] = true;
	          }
	          else if (ActorMotion.counterK == 1) {
	            Assets.achievementFlags[6] = true;
	          }
	          // When shielded, sets flag 10 and restarts the countdown at 4 * frameRate.
	          if (ActorMotion.isShielded())
	          {
	            Assets.achievementFlags[10] = true;
	            Assets.rowCount = (4 * GameController.frameRate);
	          }
	        }
	        break;
	      }
	      break;
	    }
	  }
	  
	  public static void checkAbort()
	  {
	    // Aborts any scenario except 6.
	    if (Assets.credit != 6) {
	      abortStage();
	    }
	  }
	  
	  public static void idleHook() {}
	  
	  public static void onBuffersReady(int[] first, int[] second) {}
	  
	  public static void checkDefeat(int[] first, int[] second)
	  {
	    // In game mode 2 during scenario 1, aborts when the current step's flag is still clear.
	    if ((MatchController.gameMode == 2) && (Assets.credit == 1) && (!isAchievementSet())) {
	      abortStage();
	    }
	  }
	  
	  public static void endStage()
	  {
	    // Resetting credit to -1 makes the next resetStage a first run.
	    Assets.credit = -1;
	    GameController.setState(7);
	  }
	  
	  public static boolean isAchievementSet()
	  {
	    // Index is the scenario base plus the step, e.g. scenario 3 step 1 reads flag 7 + 1 = 8.
	    return achievementFlags[(bonusTotal + creditTarget)];
	  }
	  
	  /**
	   * Advances the scenario by one call and returns the step's flag index bonusTotal + creditTarget on
	   * the start and success transitions, otherwise -1. Most phase changes wait for hudMode 5;
	   * timeouts act once rowCount reaches 0 or below, and phases 4 and 5 follow
	   * HudRenderer.fadeState, 1 to reposition and 2 to restart the countdown.
	   */
	  public static int updateStep()
	  {
	    // Scenario 6 never advances here.
	    if (credit == 6) return -1;
	    rowCount -= 1;
	    

	    // Success is checked before the start case and skips phases 0, 2 and 5, so a flag set
	    // during phase 0 is seen only after the move to phase 1.
	    if ((isAchievementSet()) && 
	      (columnTotal != 2) && (columnTotal != 5) && 
	      (columnTotal != 0) && (HudRenderer.hudMode == 5))
	    {
	      columnTotal = 2;
	      // Holds the success phase for 3 * frameRate calls before moving to the next step.
	      rowCount = (3 * GameController.frameRate);
	      return bonusTotal + creditTarget;
	    }
	    if ((columnTotal == 0) && (HudRenderer.hudMode == 5))
	    {
	      HudRenderer.resetCache();
	      columnTotal = 1;
	      return bonusTotal + creditTarget;
	    }
	    if (rowCount <= 0)
	    {
	      if ((columnTotal == 2) && 
	        (HudRenderer.hudMode == 5))
	      {
	        clearAchievementFlags();
	        creditTarget += 1;
	        // Ends after the last step; e.g. scenario 2 has 3 steps, so the third success raises
	        // creditTarget to 3 and calls endStage.
	        if (creditTarget >= gridSteps[credit])
	        {
        		endStage();
	        } else if ((credit == 0) || (credit == 3)) {
	          columnTotal = 0;
	          rowCount = (GameController.frameRate * 20);
	        } else {
		      resumeFromWait();
	          columnTotal = 4;
	          HudRenderer.setFadeOut(false);
	        }
	      } else if ((columnTotal != 4) && (columnTotal != 5) && 
	        (HudRenderer.hudMode == 5))
	      {
	      // Timeout without success: scenario 5 fades to a fresh placement of the same step, the
	      // others restart the countdown in phase 0.
	      if (credit == 5)
	        {
	          columnTotal = 4;
	          HudRenderer.setFadeOut(false);
	        }
	        else
	        {
	          columnTotal = 0;
	          rowCount = (GameController.frameRate * 20);
	        }
	        
	      } else if (columnTotal == 4)
	      {
	        // Phase 4 waits for fadeState 1 to reposition and fade back in, then for fadeState 2
	        // to restart the countdown.
	        if (HudRenderer.fadeState == 1)
	        {
	          setupStageState();
	          HudRenderer.setFadeOut(true);
	        }
	        if (HudRenderer.fadeState == 2)
	        {
	          columnTotal = 0;
	          rowCount = (GameController.frameRate * 20);
	        }
	      } else if (columnTotal == 5)
	      {
	        // Same pattern as phase 4, but resetStage rebuilds the whole scenario and keeps
	        // creditTarget because columnTotal is still 5 when it runs.
	        if (HudRenderer.fadeState == 1)
	        {
	          resetStage(credit);
	          HudRenderer.setFadeOut(true);
	        }
	        if (HudRenderer.fadeState == 2)
	        {
	          columnTotal = 0;
	          rowCount = (GameController.frameRate * 20);
	        }
	      }
	    }
	    return -1;
	  }
	  
	  private static void clearAchievementFlags() {
	    for (int i = 0; i < 13; i++) {
	      achievementFlags[i] = false;
	    }
	  }
	  
	  /**
	   * Returns the first of side team's 11 slots whose unit kind equals targetType, or -1 when
	   * none does.
	   */
	  private static int findSlotIndex(int team, int targetType)
	  {
	    for (int i = 0; i < 11; i++) {
	      if (targetType == FormationLayout.unitKinds[team][i]) {
	        return i;
	      }
	    }
	    return -1;
	  }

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

    /**
     * Builds six averages for a team from its packed record at readOffset(idx). Only rows 1..10 of
     * the player list are read. Each average covers ten values, except [1] and [3], which count
     * only the rows FormationLayout classes as defender or midfielder.
     */
    private static int[] computeTeamRatings(int side, int idx) {
        int baseOff = readOffset(idx);
        // The high nibble of byte 27 of the record is the first argument given to FormationLayout
        // for every row.
        int formation = teamBytes[baseOff + 27] >> 4 & 0xF;
        // Player records start 30 bytes into the team record.
        baseOff += 30;
        int[] ratings = new int[12];
        int[] teamAvg = new int[6];
        int[] counts = new int[6];   // number of values summed per average
        for (int row = 1; row < 11; row++) {
            int off = baseOff;
            // Each record is one header byte whose low nibble is the name length (0 meaning 16),
            // then the name, then 6 data bytes; this walks past the first row records to reach
            // record number row.
            for (int c = 0; c < row; ++c) {
                int count = (teamBytes[off] & 15);
                if (count == 0) {
                    count = 16;
                }
                off += count + 1 + 6;   // name plus bytes of the current player
            }
            int count = (teamBytes[off] & 15);
            if (count == 0) {
                count = 16;
            }
            off += count + 1;
            // The packed ratings are read from the start of the six data bytes that follow the
            // header and name.
            int packed = readInt32(off);
            off += 6;
            int shift = 0;
            // Ten 3-bit fields; field column sits at bit 3*column.
            for (int column = 0; column < 10; column++) {
                ratings[column] = (packed >> shift) & 0x7; // 3bit
                // For v in 0..7, (7v+4)/7 is v, so this gives v+3 and, after the *10, a value in
                // 30..100; the clamps to 10..100 leave that range unchanged. Example: v=4 gives
                // 70.
                ratings[column] = (ratings[column] * 7 + 4) / 7 + 3; // [3,10]
                ratings[column] *= 10;
                ratings[column] = Trig.max(ratings[column], 10);
                ratings[column] = Trig.min(ratings[column], 100);
                // Column 5 is scaled by 2.1 and column 6 by 0.4, so 70 becomes 147 or 28.
                if (column == 5) {
                    ratings[column] = ratings[column] * 210 / 100;
                } else if (column == 6) {
                    ratings[column] = ratings[column] * 40 / 100;
                }
                shift += 3;
            }

            // The two checks are exclusive: midfielder rows add column 8 to [3], defender rows add
            // column 1 to [1].
            if (FormationLayout.isRanged(formation, row)) {
                teamAvg[3] += ratings[8];
                counts[3]++;
            } else if (FormationLayout.isMelee(formation, row)) {
                teamAvg[1] += ratings[1];
                counts[1]++;
            }

            // The other four averages take every row: [4] from column 7, [0] from column 5, [2]
            // from column 9 and [5] from column 2.
            teamAvg[4] += ratings[7];
            counts[4]++;
            teamAvg[0] += ratings[5];
            counts[0]++;
            teamAvg[2] += ratings[9];
            counts[2]++;
            teamAvg[5] += ratings[2];
            counts[5]++;
        }
        // Integer division truncates each sum by its own count.
        for (int i = 0; i < 6; i++) {
            teamAvg[i] /= counts[i];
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
        int recordOffsets[] = {
            0, 0
        };
        int kitShifts[] = {
            0, 0
        };

        recordOffsets[0] = (readOffset(settings2[200]));
        recordOffsets[1] = (readOffset(settings2[201]));

        // Tries kit shift pairs in the order {0,0}, {0,4}, {4,0} and keeps the first one for
        // which hasMatchingSide returns false against the record offsets from settings2[200] and
        // [201]. If all three match, the last assignment leaves {0,4}.
        if (hasMatchingSide(recordOffsets[0], recordOffsets[1], kitShifts[0], kitShifts[1])) {
            kitShifts[1] = 4;
            if (hasMatchingSide(recordOffsets[0], recordOffsets[1], kitShifts[0], kitShifts[1])) {
                kitShifts[0] = 4;
                kitShifts[1] = 0;
                if (hasMatchingSide(recordOffsets[0], recordOffsets[1], kitShifts[0], kitShifts[1])) {
                    kitShifts[1] = 4;
                    kitShifts[0] = 0;
                }
            }
        }
        sidePair[0] = kitShifts[0];
        sidePair[1] = kitShifts[1];
    }

    private static void toggleSlotState(int slot) {  // 0: left, 1: right
        // Any non-zero value becomes 0 and 0 becomes 4, so the entry stays in {0,4}. After the
        // flip, the palette is rebuilt from colorPalette[0..3], and then both shirt sprites are
        // reloaded with frameTable[0] and frameTable[1].
        if (sidePair[slot] != 0) {
            sidePair[slot] = 0;
        } else {
            sidePair[slot] = 4;
        }
        processRoster(colorPalette[0], colorPalette[1], colorPalette[2], colorPalette[3], true, true, false);
        sprites[0] = null;
        sprites[0] = Sprite.loadWithData("/mshirt.png",
                frameTable[0], 0, 17, 1,
                false);
        sprites[1] = null;
        sprites[1] = Sprite.loadWithData("/mshirt.png",
                frameTable[1], 0, 17, 1,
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
     * Returns a slot value and, as a side effect, sets colorPalette[157] to one of four constants, one
     * per category. With colorPalette[144]==0 the category comes from FormationLayout; otherwise it
     * comes from the code in colorPalette[146+slot]. Three categories average colorPalette[33+slot] with the
     * entry at 44, 66 or 55 past the slot, e.g. (80+61)/2 = 70; the last takes colorPalette[55+slot]
     * alone. A code outside 0..17 returns 0 and leaves colorPalette[157] as it was.
     */
    private static int pickColorForSlot(int slot, int side) {
        int result = 0;

        if (colorPalette[144] == 0) {
            if (FormationLayout.isMelee(side, slot)) {
                result = (colorPalette[33 + slot] + colorPalette[44 + slot]) / 2;
                colorPalette[157] = 15478582;
            } else if (FormationLayout.isRanged(side, slot)) {
                result = (colorPalette[33 + slot] + colorPalette[66 + slot]) / 2;
                colorPalette[157] = 1094478;
            } else if (FormationLayout.isSiege(side, slot)) {
                result = (colorPalette[33 + slot] + colorPalette[55 + slot]) / 2;
                colorPalette[157] = 2663930;
            } else {
                result = colorPalette[55 + slot];
                colorPalette[157] = 12355349;
            }
        } else {
            switch (colorPalette[146 + slot]) {
                case 0:
                    result = colorPalette[55 + slot];
                    colorPalette[157] = 12355349;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    result = (colorPalette[33 + slot] + colorPalette[66 + slot]) / 2;
                    colorPalette[157] = 1094478;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                    result = (colorPalette[33 + slot] + colorPalette[55 + slot]) / 2;
                    colorPalette[157] = 2663930;
                    break;
                case 11:
                case 12:
                case 13:
                case 15:
                case 16:
                case 17:
                    result = (colorPalette[33 + slot] + colorPalette[44 + slot]) / 2;
                    colorPalette[157] = 15478582;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    // set up big flag sprites for screen based on the slot values
    private static void updateSpriteViews(int homeSlot, int homeTeam, int awaySlot, int awayTeam) {
        int spriteWidth = sprites[2].getCellWidth(0);
        int spriteHeight = sprites[2].getCellHeight(0);
        for (int s = 0; s < 2; s++) {
            if (heroes[s] != null) {
                heroes[s] = null;
            }
            heroes[s] = Log.createImage(spriteWidth, spriteHeight);
            canvases[s] = heroes[s].getSurface();
            loadFlagSprite(s, (s == 0) ? homeTeam : awayTeam);
            int flagFrame = colorPalette[5 + s]; // loadFlagSprite keeps the frame in [5], [6]
            sprites[2 + s].drawCell(canvases[s], 0, 0, flagFrame, 0, 20, 0);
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
     * Indexes labelBuffers by element 12 and then element 11 of a player state; swapSlots and
     * commitSubstitution move neither field, so the label stays with the player array.
     */
    public static SdkString getSlotLabel(int slot[]) {
        return labelBuffers[slot[12]][slot[11]];
    }

    /**
     * The order table is chosen by team (0 human, 1 cpu), but labelBuffers is indexed by match side;
     * idx is a displayed slot mapped through the order table.
     */
    public static SdkString getPlayerLabel(int idx, boolean human) {
        int order[] = (human) ? slotTable[0] : slotTable[1];
        int side = (human) ? MatchController.humanSide() : MatchController.cpuSide();
        return labelBuffers[side][order[idx]];
    }

    public static SdkString getLabelAt(int slot, boolean human) {
        int side = (human) ? MatchController.humanSide() : MatchController.cpuSide();
        return labelBuffers[side][slot];
    }

    /**
     * Menu strings are read from text ids starting at 33.
     */
    public static SdkString getMenuText(int idx) {
        return Log.getString2(33 + idx, null);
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
        // runs, and control passes either to handleMenuAction or to a script.
        if (isMatchActive() && ((ActorMotion.activeSprite[6] & 0x700000) == 0)) {
            configureMatch(231, 0, 18, 9, 0, 0, -1, 0, 222);
        } else {
            readVariables(true);
            // Stores colorPalette[1] and [2] for layouts 1 and 3 only, copies settings2[202] into human
            // actorLinks entry 4, and returns before any script runs.
            if (isDemo) {                   // replay demo mode
                switch (turnCount) {
                    case 1:
                        settings[5] = colorPalette[1];
                        settings[6] = colorPalette[2];
                        break;
                    case 3:
                        statBytes[1] = (byte) colorPalette[1];
                        statBytes[2] = (byte) colorPalette[2];
                        break;
                    default:
                        break;
                }
                ActorMotion.actorLinks[MatchController.humanSide()][4] = (short) settings2[202];
                handleMenuAction(screenId, 2);
                return;
            }
            // gameMode 5 is checked first, so it wins over any turnCount.
            if (MatchController.gameMode == 5) {
                runScript(15);
            } else if (turnCount == 2) {
                runScript(19);
            } else if (turnCount == 3) {
                runScript(32);
            } else if (turnCount == 1) {
                runScript(channelCount == 3 ? 34 : 17);
            } else {
                runScript(dragY);
            }
        }
    }

    /**
     * Two-tap swap: colorPalette[9] holds the first pick, and 255 means none. Each tap is vetted by
     * findSwapKind, and a rejected tap leaves any pending pick as it is.
     */
    private static void applySlotChange(int slot) {

        int pickedSlot = slot;     // keep the original slot
        // On the bench page (colorPalette[144]==1), tapped indices are shifted by 11 so bench players
        // are 11 and up.
        if (colorPalette[144] == 1) {
            pickedSlot += 11;    // switching on the bench
        }
        int firstPick = colorPalette[9];
        int side = MatchController.humanSide();
        int rejection = findSwapKind(pickedSlot, side);

        if (rejection == -1) {
            if (firstPick == 255) {
                // picked a player, now pick another player to swap
                colorPalette[9] = pickedSlot;
            } else {
                boolean reload = true;
                colorPalette[9] = 255;
                // Tapping the same slot twice only clears the pick, since colorPalette[9] was reset
                // just above.
                if (pickedSlot != firstPick) {
                    // one of the two players is on the bench and the other is not
                    if (teamViewKept && ((pickedSlot >= 11) || (firstPick >= 11)) && ((pickedSlot < 11) || (firstPick < 11))) {
                        if (pickedSlot > firstPick) {      // pickedSlot is at the bench
                            setBenchSlot(subsMade[MatchController.humanSide()], pickedSlot, MatchController.humanSide());
                            setOrderSlot(subsMade[MatchController.humanSide()], firstPick, MatchController.humanSide());
                        } else {                            // firstPick is at the bench
                            setBenchSlot(subsMade[MatchController.humanSide()], firstPick, MatchController.humanSide());
                            setOrderSlot(subsMade[MatchController.humanSide()], pickedSlot, MatchController.humanSide());
                        }
                        switch (turnCount) {
                            case 1:
                                settings[5] = colorPalette[1];
                                settings[6] = colorPalette[2];
                                break;
                            case 2:
                                settings2[202] = colorPalette[1];
                                settings2[203] = colorPalette[2];
                                break;
                            case 3:
                                statBytes[1] = (byte) colorPalette[1];
                                statBytes[2] = (byte) colorPalette[2];
                                break;
                            default:
                                break;
                        }
                        // settings2[202] and [203] always get colorPalette[1] and [2], in addition to
                        // the layout-specific copy above.
                        settings2[202] = colorPalette[1];
                        settings2[203] = colorPalette[2];
                        runScript(14);
                        reload = false;
                    } else {
                        swapSlots(pickedSlot, firstPick, side);
                    }
                }
                // Only direct swaps and cancelled picks reach loadUnitSlots; the queued case hands
                // over to script 14.
                if (reload) {
                    loadUnitSlots(false);
                }
            }
        } else { // can't swap, show a message
            switch (turnCount) {
                case 1:
                    settings[5] = colorPalette[1];
                    settings[6] = colorPalette[2];
                    break;
                case 2:
                    settings2[202] = colorPalette[1];
                    settings2[203] = colorPalette[2];
                    break;
                case 3:
                    statBytes[1] = (byte) colorPalette[1];
                    statBytes[2] = (byte) colorPalette[2];
                    break;
                default:
                    break;
            }
            settings2[202] = colorPalette[1];
            settings2[203] = colorPalette[2];
            // The rejection code from findSwapKind is passed to configureMatch with id 223.
            configureMatch(223, rejection, 18, 9, 0, 0, -1, 0, 222);
        }
    }

    // returns why the slot can't be swapped, or -1 if it can
    private static int findSwapKind(int slot, int side) {
        // Codes used: 2 or 3 for a player already marked by a substitution, 7 for the bufferU bit,
        // 6 for the slot-0 rule, 4 when three substitutions are made, 1 when field 61 is 2, 5 for
        // bench bits, and 0 for injury bits or state bit 0x40000.
        int playerState[] = ActorMotion.playerStates[side][slot];
        int injuryBits, benchBits;
        // flags is indexed through the human order table slotTable[0] whatever side is passed;
        // bits 3..5 give benchBits and bits 6..8 give injuryBits.
        benchBits = flags[0 + slotTable[0][slot]] & 0x38;
        injuryBits = flags[0 + slotTable[0][slot]] & 0x1C0;

        if (teamViewKept) {
            int stateFlags = playerState[6];
            int fl = playerState[61];
            // commitSubstitution sets 0x200000 on the incoming player and 0x100000 on the outgoing
            // one, so both then return 3 here; 0x400000 is tested first and returns 2.
            if ((stateFlags & 0x700000) != 0) {
                if ((stateFlags & 0x400000) != 0) {
                    return 2;
                }
                return 3;
            }
            if (slot < 11) {
                if (colorPalette[9] != 255 && ActorMotion.bufferU != null &&
                        (ActorMotion.bufferU[6] & 0x40000) != 0) {
                    return 7;
                }
                // Slot 0 can pair only with a bench player: after a first pick of 0 every other
                // pitch slot is blocked, and picking 0 after another pitch slot is blocked.
                if (((colorPalette[9] == 0) && (slot != 0))
                        || (slot == 0 && colorPalette[9] != 255 && colorPalette[9] != slot && colorPalette[9] < 11)) {
                    return 6;
                }
                // The cap of three keeps a side's substitution pairs within the six benchOrder
                // entries, num*2+1 reaching at most 5.
                if ((subsMade[side] >= 3) && (colorPalette[9] != 255 && colorPalette[9] >= 11)) {
                    // 3 subs have already been made, trying to make a 4th sub
                    return 4;
                }
                if (fl == 2) {
                    return 1;
                }
            } else {
                if (benchBits != 0) {
                    return 5;
                }
                if (injuryBits != 0 || (stateFlags & 0x00040000) != 0) {
                    return 0;
                }
                if ((subsMade[side] >= 3) && (colorPalette[9] != 255 && colorPalette[9] < 11)) {
                    return 4;
                }
            }

        } else {
            // Outside a match, injury bits are checked before bench bits, the reverse of the
            // in-match order for bench slots.
            if (injuryBits != 0) {
                return 0;
            }
            if (benchBits != 0) {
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
        int savedOrder, savedCount, savedAttr;
        int temp = 0;

        if (slot1 > slot2) {
            temp = slot1;
            slot1 = slot2;
            slot2 = temp;
        }
        if (teamViewKept) { // on the pitch: update who holds the ball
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
        savedOrder = slotTable[team][slot1];
        slotTable[team][slot1] = slotTable[team][slot2];
        slotTable[team][slot2] = savedOrder;

        savedAttr = attrBuffer[slot1];
        attrBuffer[slot1] = attrBuffer[slot2];
        attrBuffer[slot2] = savedAttr;

        savedCount = countTable[slot1];
        countTable[slot1] = countTable[slot2];
        countTable[slot2] = savedCount;

        int player1[] = ActorMotion.playerStates[side][slot1];
        int player2[] = ActorMotion.playerStates[side][slot2];
        // Fields 9, 10 and 55 stay with the position, while the rest of each array moves with the
        // player.
        swapField(player1, player2, 9);
        swapField(player1, player2, 10);
        swapField(player1, player2, 55);

        // put the players back at their new slot indices
        ActorMotion.playerStates[side][player1[9]] = player1;
        ActorMotion.playerStates[side][player2[9]] = player2;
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
            for (int entry = 0; entry < 6; entry++) {
                benchOrder[t][entry] = -1;
            }
        }
    }

    public static boolean hasPendingSubs() {
        // True when either side's count differs from its prevSubsMade value.
        boolean pending = false;
        for (int t = 0; t < 2; t++) {
            if (prevSubsMade[t] != subsMade[t]) {
                pending = true;
            }
        }
        return pending;
    }

    private static boolean isMatchActive() {
        return ((teamViewKept) && (ActorMotion.activeSprite != null));
    }

    /**
     * Applies the pair stored at index subsMade[side], so setBenchSlot and setOrderSlot must write
     * that pair first. The count goes up at the end, so the next pair goes to the next index.
     * currTeam 0 is the human.
     */
    private static void commitSubstitution(int currTeam, boolean inHalfTime) {
        boolean isHuman = currTeam == 0;
        int side = (isHuman) ? MatchController.humanSide() : MatchController.cpuSide();

        int benchSlot = getBenchSlot(side, subsMade[side]);
        int orderSlot = getOrderSlot(side, subsMade[side]);
        int benchState[] = ActorMotion.playerStates[side][benchSlot];
        int curState[] = ActorMotion.playerStates[side][orderSlot];
        // These marker bits make findSwapKind reject both players afterwards.
        benchState[6] |= 0x200000;
        curState[6] |= 0x100000;
        // Unlike swapSlots, only field 10 moves and both arrays keep their indices.
        swapField(benchState, curState, 10);

        int savedOrder = slotTable[currTeam][benchSlot];
        slotTable[currTeam][benchSlot] = slotTable[currTeam][orderSlot];
        slotTable[currTeam][orderSlot] = savedOrder;

        if (isHuman) {
            // attrBuffer and countTable are swapped at the players' field 11 values rather than at
            // benchSlot and orderSlot.
            int savedAttr = attrBuffer[benchState[11]];
            attrBuffer[benchState[11]] = attrBuffer[curState[11]];
            attrBuffer[curState[11]] = savedAttr;
            int savedCount = countTable[benchState[11]];
            countTable[benchState[11]] = countTable[curState[11]];
            countTable[curState[11]] = savedCount;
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
        int side = (currTeam == 0) ? MatchController.humanSide() : MatchController.cpuSide();

        setBenchSlot(subsMade[side], pBench, side);
        setOrderSlot(subsMade[side], pOrder, side);
        commitSubstitution(currTeam, false);
    }

    // v: [0] x, [1] y, [2] visible count, [3] start offset, [4] layout,
    // [5] scroll rate, [6] start delay, [7] done flag, [8] text id
    public static void drawSlotEntry(int[] v, int layout, int x, int y, int w,
                                     int h, SdkString out, int img, boolean id,
                                     int scrollRate, int startDelay, boolean centered) {
        // Resets the state in v for the given layout and sets its starting position and visible count;
        // drawScrollingText then moves it on.
        int linesHeight = 0;

        v[8] = id ? 1 : 0;
        v[7] = 0;
        v[4] = layout;
        v[5] = scrollRate;
        v[6] = startDelay;
        v[2] = 0;

        // The sprite named by the byte img*6 past menuTop in menuData is loaded only when img
        // differs from the last one loaded.
        if (selectedItem != img) {
            sprites[menuData[menuTop + img * 6 + 0] & 0xFF].createImage(0);
            previousItem = 0;
            selectedItem = img;
        }

        // Layout 2 scrolls lines upward from (x, y). v[2] counts lines, each step
        // getLineHeight(img), until their total reaches h+40 or the count reaches seatCount.
        // Example: step 10 and h 60 stop after 10 lines, since 100 is not below 100.
        switch (layout) {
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
                    linesHeight += getLineHeight(img);
                } while (linesHeight < (h + 40) && v[2] < seatCount);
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
    public static void drawScrollingText(Canvas2 g, int x, int y, int w, int h, SdkString out, int img, int colors, int[] v, int scrollRate, int startDelay) {
        if (out.length() == 0) {
            return;
        }
        // v[8] picks 20 or 17 as the last argument to drawPaged.
        int anchor = (v[8] == 0) ? 20 : 17;
        Sprite.setClipRect(g, x, y, w, h);

        if (selectedItem != img) {
            sprites[menuData[menuTop + img * 6 + 0] & 0xFF].createImage(colors);
            previousItem = colors;
            selectedItem = img;
        }
        switch (v[4]) {
            case 2: {
                boolean advance = false;
                // v[6] is a start delay counted in calls. After it, text with more lines than fit
                // (v[2] > h/step + 1) moves only on ticks divisible by v[5], and never while
                // GameController.state is 7. Text that fits sets the done flag v[7] and stays
                // still.
                if (v[6] <= 0) {
                    if (v[2] > h / getLineHeight(img) + 1) {
                        if ((HudRenderer.frameTick % v[5]) == 0) {
                            advance = true;
                        }
                        if (GameController.state == 7) {
                            advance = false;
                        }
                    } else {
                        v[7] = 1;
                    }
                } else {
                    --v[6];
                }
                if (advance) {
                    // Once the top line is more than 20 pixels above y, v[1] moves down one step
                    // and v[3] skips that line. v[2] keeps its count while more lines remain, else
                    // it shrinks. Example: with y 100 and step 10, 79 becomes 89 and v[3] goes up
                    // by one.
                    if (v[1] < y - 20
                            && v[3] + v[2] < seatCount) {
                        v[1] += getLineHeight(img);
                        ++v[3];
                    } else if (v[1] < y - 20) {
                        v[1] += getLineHeight(img);
                        ++v[3];
                        --v[2];
                    }
                }
                drawPaged(g, v[3], v[2],
                        v[0], v[1], img, out,
                        colors, anchor, false);
                // The 1-pixel upward move comes after drawing, so each frame shows the position
                // from before the step.
                if (advance) {
                    --v[1];
                }
                break;
            }
            case 3:
                // When every character has scrolled out, v[2] reaches 0 and drawSlotEntry restarts
                // the ticker from the right; it passes false, so v[8] becomes 0.
                if (v[2] == 0) {
                    drawSlotEntry(v, v[4], x, y, w, h, out,
                            img, false, scrollRate, startDelay, false);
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
                        v[3], v[2], colors,
                        0xFF, 20);
                --v[0];
                break;
            default:
                break;
        }
        // Set on every call with non-empty text, in either layout.
        refreshTicks = 1;
    }

    /*
     * Holds shared static UI and match state, plus helpers for clipped tiled and nine-slice drawing,
     * per-team status labels, bit-packed unit counters, ten rank records read from a byte array, a
     * clamped match rating and a training loop that spends points across six stats. handleClick
     * resolves a pointer tap: it skips over the fields of a record to find the button count, hit-tests
     * buttonRects and then the soft keys, and sends key codes to applyControls. initBuffers must run
     * before buildStatusLabels or markAllDirty, and loadTextures before drawTiledBackground, because
     * the arrays and images they read start out null. After a tap is handled, the touch position is
     * reset to -1.
     */

    // Tiles one sprite frame horizontally across a strip.
    public static void drawTiles(Canvas2 g, Sprite spr, int frame, int x, int y, int w) {
        int tileW = spr.getCellWidth(frame);
        int tileH = spr.getCellHeight(frame);
        int clipY = g.getClipY();
        // The clip runs from the current clip top down to y = 320 and spans exactly w
        // horizontally. The last tile may overrun x + w (for example, w = 50 with tileW = 16 draws
        // at x, x+16, x+32 and x+48), and the clip trims the excess.
        int clipH = 320 - clipY;
        Sprite.setClipRect(g, x, clipY, w, clipH);
        
        for (int i = x; i < x + w; i += tileW) {
            spr.drawCell(g, i, y, frame, 0, 20, 0);
        }
    }

    // Draws a nine-slice frame: corners once, edges and centre tiled.
    public static void drawTileGrid(Canvas2 g, Sprite spr, int x, int y, int w, int h, int cols, int rows) {
        // cols and rows must be 3 or less, because the size arrays hold three entries. When either
        // is 2, the missing far edge counts as size zero. A middle cell of width or height zero
        // makes the division below throw ArithmeticException.
        int cellW = 0, cellH = 0;
        
        int[] colWidths = { 0, 0, 0 };
        int[] rowHeights = { 0, 0, 0 };
        int[] srcFrames = { 0, 1, 2, 3, -1, 4, 5, 6, 7 };
        int clipTop = Sprite.getClipTop(g);
        for (int c = 0; c < cols; c++) {
            colWidths[c] = spr.getCellWidth(c);
        }
        for (int r = 0; r < rows; r++) {
            rowHeights[r] = spr.getCellHeight(r);
        }
        int ry = y;
        for (int ri = 0; ri < rows; ri++) {
            int rcount = 1;
            if (ri == 1)
                rcount = ((h - (rowHeights[0] + rowHeights[2])) / rowHeights[1]) + 1;
            for (int rowRepeat = 0; rowRepeat < rcount; rowRepeat++) {
                int cx = x;
                for (int ci = 0; ci < cols; ci++) {
                    int ccount = 1;
                    if (ci == 1)
                        ccount = ((w - (colWidths[0] + colWidths[2])) / colWidths[1]) + 1;
                    cellW = colWidths[ci];
                    // Shortens the last middle repeat so that it stops exactly where the bottom
                    // edge begins.
                    cellH = ri == 1 && ry + rowHeights[ri] > y + (h - rowHeights[2]) ? ((y + h) - rowHeights[2]) - ry
                            : rowHeights[ri];
                    for (int colRepeat = 0; colRepeat < ccount; colRepeat++) {
                        // Does the same horizontally, so the last middle column ends where the
                        // right edge column starts.
                        if (ci == 1 && cx + colWidths[ci] >= ((x + w) - colWidths[2]))
                            cellW = (x + w) - colWidths[2] - cx;
                        int top = ry;
                        int height = cellH;
                        // Trims any part of the cell above the clip top read at entry, so the
                        // frame never draws over the area above it.
                        if (top < clipTop) {
                            height -= clipTop - top;
                            top = clipTop;
                        }
                        Sprite.setClipRect(g, cx, top, cellW, height);
                        spr.drawCell(g, cx, ry, srcFrames[ri * 3 + ci], 0, 20, 0);
                        cx += colWidths[ci];
                    }
                    // Snaps cx to the start of the right edge column, whatever width the final
                    // middle repeat was clipped to.
                    if (ci == 1)
                        cx = (x + w) - colWidths[2];
                }
                // ry advances by the clipped height, so the middle band ends exactly at y + h
                // minus the bottom edge height.
                ry += cellH;
            }
            if (ri == 1)
                ry = (y + h) - rowHeights[2];
        }
    }

    public static void renderEmpty(int x, int y, int width, int height) {
        // No-op
    }

    // Weighted luminance of three colour components.
    private static int blendColor(int a, int b, int c) {
        // The three weights sum to 255, so pure white (255, 255, 255) gives 65025 >> 8 = 254.
        return (a * 54 + b * 183 + c * 18) >> 8;
    }

    public static void resetCounts() {
        sidePair[0] = 0;
        sidePair[1] = 0;
    }

    public static void initBuffers() {
        // Two buffers are kept per team, and each starts empty so that buildStatusLabels can use
        // drawCellWidthSlot() to decide whether a separator is needed.
        leftNames = new SdkString[2];
        rightNames = new SdkString[2];
        matchGrid = new int[2][9];
        rowFlags = new boolean[2];
        for (int i = 0; i < 2; i++) {
            leftNames[i] = new SdkString(1024, 0);
            leftNames[i].setLength(0);
            rowFlags[i] = false;
            rightNames[i] = new SdkString(1024, 0);
            rightNames[i].setLength(0);
        }
    }

    public static void releaseBuffers() {
        // After this call, buildStatusLabels and markAllDirty would dereference null arrays until
        // initBuffers runs again.
        if (leftNames != null) {
            for (int i = 0; i < 2; i++) {
                leftNames[i] = null;
            }
            leftNames = null;
        }
        matchGrid = null;
        rowFlags = null;
        if (rightNames != null) {
            for (int i = 0; i < 2; i++) {
                rightNames[i] = null;
            }
            rightNames = null;
        }
    }

    public static void buildStatusLabels() {
        if (ActorMotion.activeTeamBuffer != null) {
            // The unit's team index comes from element 12; in view state 9 it is flipped, so the
            // label goes to the other team's buffers.
            int team = ActorMotion.activeTeamBuffer[12];
            if (MatchController.viewState == 9) {
                team ^= 1;
            }
            // leftNames keep a growing list joined by ",  ". The alt buffers are rebuilt on
            // every call, so they hold only the latest entry for that team, and the other team's
            // alt buffer is left empty.
            if (leftNames[team].length() > 0) {
                leftNames[team].append(",  ");
            }
            leftNames[team].append(getSlotLabel(ActorMotion.activeTeamBuffer));
            for (int i = 0; i < 2; i++) {
                rightNames[i] = new SdkString(500, 0);
                rightNames[i].setLength(0);
                if (i == team) {
                    rightNames[i].append(getSlotLabel(ActorMotion.activeTeamBuffer));
                }
            }
            if (MatchController.viewState == 9) {
                leftNames[team].append(" (");
                // titleText is passed to drawText and then appended in parentheses to both of the
                // team's buffers.
                drawText(titleText, 0, 646, 15);
                leftNames[team].append(titleText);
                leftNames[team].append(")");
                rightNames[team].append(" (");
                drawText(titleText, 0, 646, 15);
                rightNames[team].append(titleText);
                rightNames[team].append(")");
            }
            leftNames[team].append(" ");
            leftNames[team].append(HudRenderer.textFont);
            rightNames[team].append(" ");
            rightNames[team].append(HudRenderer.textFont);
        }
    }

    public static void markAllDirty() {
        for (int i = 0; i < 2; i++) {
            rowFlags[i] = true;
        }
    }

    public static boolean isAllowed(int owner, int other, int kind) {
        // kind 2 always passes. kind 0 passes only when owner equals other or owner is 0. kind 1
        // depends on owner: for 1 and 3, other must equal owner or be 2; for 2, other must be
        // non-zero. For example, (2, 0, 1) fails and (1, 2, 1) passes. Any other kind passes only
        // for owner 0.
        if (kind == 2) {
            return true;
        }
        if (kind == 0 && owner == other) {
            return true;
        }
        switch (owner) {
        case 0:
            return true;
        case 1:
            if (kind == 1 && (owner == other || other == 2)) {
                return true;
            }
            break;
        case 2:
            if (kind == 1 && other != 0) {
                return true;
            }
            break;
        case 3:
            if (kind == 1 && (owner == other || other == 2)) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    private static void updateSkillStats() {
        for (int i = 0; i < 6; i++) {
            // A stat at the 100 cap is given a full bonus of 10; every other stat carries its
            // current extraPoints forward as its bonus.
            if (settings2[33 + i] == 100) {
                settings2[33 + i] = 100;
                settings2[39 + i] = 10;
            } else {
                settings2[39 + i] = extraPoints[i];
            }
        }
    }

    // Low 3 bits count up to 2, then bump the level held in bits 3-5.
    public static void advanceUnitState(int[] unitState) {
        // Element 61 counts every call. The flag changes apply only to units on the current side;
        // flags[unit] packs the phase and level, and flags[20 + unit] packs the hit and miss
        // bytes.
        int unit = unitState[11];
        unitState[61]++;
        if (unitState[12] == MatchController.humanSide()) {
            int phase = (flags[unit] & 7) >> 0;
            phase++;
            flags[unit] &= -8;
            if (phase >= 2) {
                int level = (flags[unit] & 56) >> 3;
                flags[unit] &= -57;
                // A level of 0 is treated as 1 before the increment, so the first bump goes from 0
                // straight to 2. Starting from flags 0, the first call stores phase 1, and the
                // second call stores level 2 (value 16) with phase 0.
                if (level == 0) {
                    level++;
                }
                flags[unit] |= (level + 1) << 3;
                phase = 0;
            }
            flags[unit] |= phase << 0;
            int hits = (flags[20 + unit] & 65280) >> 8;
            hits++;
            flags[20 + unit] &= -65281;
            flags[20 + unit] |= hits << 8;
            // On the unit's second call, the level is bumped again and the miss byte in bits 16-23
            // is incremented.
            if (unitState[61] == 2) {
                int level2 = (flags[unit] & 56) >> 3;
                flags[unit] &= -57;
                if (level2 == 0) {
                    level2++;
                }
                flags[unit] |= (level2 + 1) << 3;
                int misses = (flags[20 + unit] & 16711680) >> 16;
                misses++;
                flags[20 + unit] &= -16711681;
                flags[20 + unit] |= misses << 16;
            }
        }
    }

    public static void loadTextures() {
        stippleTexture = Resources.loadSprite("/stippleblock.png");
        stippleOverlay = Resources.loadSprite("/stippleblock2.png");
    }

    public static void unloadTextures() {
        stippleTexture = null;
        stippleOverlay = null;
    }

    public static void drawTiledBackground(Canvas2 g, int x, int y, int w, int h) {
        Sprite.setClipRect(g, x, y, w, h);
        int tileOffsetX = 0;
        int tileOffsetY = 0;
        int tileW = 24; // Block size (24x24)
        int tileH = 24;
        // The loops run to w + tileW and h + tileH inclusive, so blocks overrun the region and the
        // clip set above trims them. For example, w = 50 draws columns at offsets 0, 24, 48 and
        // 72.
        for (int px = 0; px <= w + tileW; px += tileW) {
            for (int py = 0; py <= h + tileH; py += tileH) {
                drawBlock(g, (x + px) - tileOffsetX, (y + py) - tileOffsetY);
            }
        }
    }

    public static void drawBlock(Canvas2 g, int x, int y) {
        // Stage 1 uses the second texture, and every other stage uses the first.
        if (screenId == 1) {
            Sprite.drawImage(g, stippleOverlay, x, y);
        } else {
            Sprite.drawImage(g, stippleTexture, x, y);
        }
    }

    public static void drawEmpty(Canvas2 g, int x, int y) {
        // No-op
    }

    /**
     * An existing non-zero name in the first length bytes of keyBytes is kept. Only an all-zero
     * name is refilled from text 627.
     */
    private static void fillEmptyName(int length) {
        for (int i = 0; i < length; i++) {
            if (keyBytes[i] != 0) {
                return;
            }
        }
        int textLength = drawText(titleText, 0, 627, 0);
        // Copies at most keyBytes.length characters, each narrowed to a byte.
        for (int i = 0; i < textLength && i < keyBytes.length; i++) {
            keyBytes[i] = (byte) titleText.charAt(i);
        }
    }

    private static void loadRankRecords() {
        // Reads ten records, so recordData must hold at least 200 bytes. Scores go to
        // colorPalette[0..9], which findRank scans. For example, score bytes 0, 0, 1, 44 give 300.
        for (int i = 0; i < 10; i++) {
            cacheRows[0][i] = copyBuffer(cacheRows[0][i], readCString(recordData, 20 * i, 16));
            colorPalette[i] = (((recordData[20 * i + 16] & 255) << 24) | ((recordData[(20 * i + 16) + 1] & 255) << 16)
                    | ((recordData[(20 * i + 16) + 2] & 255) << 8) | ((recordData[(20 * i + 16) + 3] & 255) << 0));
        }
    }

    private static int findRank(int value) {
        // Returns the first slot whose score is strictly below value, which assumes colorPalette is in
        // descending order. A tie places the new value below the existing entry: with scores {500,
        // 300, 200}, a value of 300 gets rank 2. The method returns -1 when no entry is lower.
        for (int rank = 0; rank < 10; rank++) {
            if (value > colorPalette[rank]) {
                return rank;
            }
        }
        return -1;
    }

    // Rates the active player's match stats, clamped to 0..100.
    private static int computeRating() {
        int total = 0;
        int bonus = 0;
        int side = MatchController.humanSide();
        int[] stats = ActorMotion.playerStates[MatchController.humanSide()][scrollOffset];
        int category = FormationLayout.categorize(stats[55]);
        int sumA = stats[68] + stats[67];
        // category must be 1-3, and it selects one row of six weights; any other value indexes
        // outside the weights array and throws. For example, category 2 gives offset 6 and weights
        // 10, 3, 7, 10, 4, -20.
        int tierOffset = (category - 1) * 6;
        int[] weights = { 10, 3, 5, 15, 3, -20, 10, 3, 7, 10, 4, -20, 15, 6, 5, 6, 2, -20 };
        int score = total + (stats[69] * weights[0 + tierOffset])
                + (sumA * weights[1 + tierOffset])
                + (stats[65] * weights[2 + tierOffset])
                + (stats[70] * weights[3 + tierOffset]);
        // bonus is element 76 as a percentage of actorLinks[side][7], and it is left at 0 when
        // that divisor is not positive. For example, 3 against 6 gives 50.
        if (ActorMotion.actorLinks[MatchController.humanSide()][7] > 0) {
            bonus = (ActorMotion.playerStates[MatchController.humanSide()][scrollOffset][76] * 100) / ActorMotion.actorLinks[MatchController.humanSide()][7];
        }
        int scoreB = score + (bonus * weights[4 + tierOffset])
                + (stats[73] * weights[5 + tierOffset]);
        // Adds 15 when this side's actorLinks[6] is greater than the opponent's and 8 when they
        // are equal. A further 10 goes to category 1 when the opponent's value is 0.
        if (ActorMotion.actorLinks[side][6] > ActorMotion.actorLinks[side ^ 1][6]) {
            scoreB += 15;
        } else if (ActorMotion.actorLinks[side][6] == ActorMotion.actorLinks[side ^ 1][6]) {
            scoreB += 8;
        }
        if (ActorMotion.actorLinks[side ^ 1][6] == 0 && category == 1) {
            scoreB += 10;
        }
        return Trig.min(Trig.max(scoreB, 0), 100);
    }

    // Splits points across the six stats according to the player's category.
    private static void distributePoints(int points) {
        // Each case hands out points / 10 in shares that add up to 10 and gives the remainder to
        // the favoured stat, so the total always equals points. For example, 47 in category 1
        // gives stat 1 12 + 7 = 19, stats 3 and 5 8 each, and the other three 4 each. When the
        // favoured stat is already 100, it gets 0 and the shares shift to the others. Any other
        // category leaves glyphRegion unchanged.
        switch (FormationLayout.categorize(ActorMotion.playerStates[MatchController.humanSide()][scrollOffset][55])) {
        case 1:
            if (settings2[34] != 100) {
                glyphRegion[1] = (points / 10) * 3;
                glyphRegion[5] = (points / 10) * 2;
                glyphRegion[3] = (points / 10) * 2;
                glyphRegion[0] = (points / 10) * 1;
                glyphRegion[2] = (points / 10) * 1;
                glyphRegion[4] = (points / 10) * 1;
                glyphRegion[1] += points % 10;
                return;
            }
            glyphRegion[1] = 0;
            glyphRegion[5] = (points / 10) * 3;
            glyphRegion[3] = (points / 10) * 3;
            glyphRegion[0] = (points / 10) * 2;
            glyphRegion[2] = (points / 10) * 1;
            glyphRegion[4] = (points / 10) * 1;
            glyphRegion[5] += points % 10;
            return;
        case 2:
            if (settings2[38] != 100) {
                glyphRegion[5] = (points / 10) * 3;
                glyphRegion[3] = (points / 10) * 2;
                glyphRegion[0] = (points / 10) * 2;
                glyphRegion[2] = (points / 10) * 1;
                glyphRegion[1] = (points / 10) * 1;
                glyphRegion[4] = (points / 10) * 1;
                glyphRegion[5] += points % 10;
                return;
            }
            glyphRegion[5] = 0;
            glyphRegion[3] = (points / 10) * 3;
            glyphRegion[0] = (points / 10) * 3;
            glyphRegion[2] = (points / 10) * 2;
            glyphRegion[1] = (points / 10) * 1;
            glyphRegion[4] = (points / 10) * 1;
            glyphRegion[0] += points % 10;
            return;
        case 3:
            if (settings2[33] != 100) {
                glyphRegion[0] = (points / 10) * 3;
                glyphRegion[3] = (points / 10) * 2;
                glyphRegion[2] = (points / 10) * 2;
                glyphRegion[5] = (points / 10) * 1;
                glyphRegion[1] = (points / 10) * 1;
                glyphRegion[4] = (points / 10) * 1;
                glyphRegion[0] += points % 10;
                return;
            }
            glyphRegion[0] = 0;
            glyphRegion[3] = (points / 10) * 3;
            glyphRegion[2] = (points / 10) * 3;
            glyphRegion[5] = (points / 10) * 2;
            glyphRegion[1] = (points / 10) * 1;
            glyphRegion[4] = (points / 10) * 1;
            glyphRegion[3] += points % 10;
            return;
        default:
            return;
        }
    }

    public static SdkString createBuffer(SdkString buffer, String text) {
        // Returns a new SdkString built from text and leaves the passed buffer untouched, so
        // callers must store the returned value.
        return new SdkString(text);
    }

    public static SdkString copyBuffer(SdkString target, SdkString source) {
        // Returns source.copy() without touching target; loadRankRecords stores the returned value
        // in cacheRows.
        return source.copy();
    }

    private static boolean isTrainingIdle() {
        // True when no points are left, or when every stat's pending allocation is already zero.
        if (bankSize <= 0) {
            return true;
        }
        for (int i = 0; i < 6; i++) {
            if (glyphRegion[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private static void advanceTraining() {
        // Spends one point per call on the lowest-indexed stat that still has points pending, then
        // returns; repeated calls drain glyphRegion in index order.
        if (bankSize > 0) {
            for (int i = 0; i < 6; i++) {
                if (glyphRegion[i] != 0) {
                    bankSize--;
                    extraPoints[i]++;
                    glyphRegion[i]--;
                    if (settings2[33 + i] != 100) {
                        // extraPoints started from the carried points. For example, 3 carried
                        // and 7 new points give 10, so the stat rises by one, the carried points
                        // are cleared and levelUps increases.
                        if (extraPoints[i] >= 10) {
                            settings2[33 + i] = Trig.min((settings2[33 + i]) + 1, 100);
                            extraPoints[i] = 0;
                            if (settings2[33 + i] == 100) {
                                extraPoints[i] = 10;
                            }
                            settings2[39 + i] = 0;
                            levelUps[i]++;
                            setLabelNumber(1, 6 + i, settings2[33 + i]);
                            cacheRows[1][i] = createBuffer(cacheRows[1][i], new StringBuffer().append("+").append(levelUps[i]).toString());
                        }
                    } else {
                        settings2[33 + i] = 100;
                        extraPoints[i] = 10;
                    }
                    refreshTicks = 1;
                    return;
                }
            }
        }
    }

    private static void doNothing() {
    }

    private static boolean isButtonTapAllowed() {
        // Stage 1 blocks the listed opcodes, stage 3 blocks only opcode 3, and every other stage
        // allows all opcodes. handleClick uses this to decide whether to hit-test the buttons at
        // all.
        switch (screenId) {
        case 1:
            switch (cursorX) {
            case 13:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 34:
            case 35:
            case 36:
            case 44:
            case 45:
                return false;
            default:
                return true;
            }
        case 3:
            switch (cursorX) {
            case 3:
                return false;
            default:
                return true;
            }
        }
        return true;
    }

    // Handles a pointer tap; returns the soft-key code, or -1 when the tap was used otherwise.
    private static int handleClick() {
    	int result = 0;
    	int menuMode = 0;
    	int hit = 0;
    	int previousIndex = 0, keyResult = 0;
        // While MultiTapInput is active, only the two soft buttons are checked. The left button
        // acts only on release, while the right button acts whether or not the pointer is down.
        if (!MultiTapInput.isActive()) {
            // In stage 1 with opcode 33, the drag direction is read first and any result is
            // forwarded before the tap is tested.
            if (screenId == 1 && cursorX == 33) {
                int direction = readSwipe();
                if (direction != -1) {
                    applyControls(direction);
                }
            }
            // Buttons are tested only on release and only for an x position above 0, so a tap
            // already reset to -1 is skipped.
            if (isButtonTapAllowed() && menuBottom >= 0 && barKey > 0 && !GameController.pointerDown) {
                // In stage 3 with match state 19, a tap sets ballHeld on both players and is
                // consumed without any hit test.
                if (screenId == 3 && MatchController.matchState == 19) {
                    MatchController.players[0].ballHeld = true;
                    MatchController.players[1].ballHeld = true;
                    barKey = -1;
                    spriteX = -1;
                    return -1;
                }
                // Skips fixed and length-prefixed fields from menuBottom (one byte, then 8 more,
                // a sized field, 2 more, then two more sized fields) before calling
                // parseControls, whose result is used as the button count.
                menuReadPos = menuBottom;
                readByte();
                menuReadPos += 8;
                int sizeA = readByte();
                menuReadPos += sizeA;
                menuReadPos += 2;
                sizeA = readByte();
                menuReadPos += sizeA;
                sizeA = readByte();
                menuReadPos += sizeA;
                int buttonCount = parseControls(0, 0, 0, 0);
                // Stage 1 with opcode 0 is menu mode (menuMode = 1).
                if (screenId == 1 && 0 == cursorX) {
                    menuMode = 1;
                    if (colorPalette[144] == 1) {
                        buttonCount = gridGap + 1;
                    }
                }
                int startIdx = 0;
                int endIdx = 0;
                // Menu mode scans buttons from index 0. Otherwise a window is scanned; for
                // example, loopState[5] = 3 with a count of 6 and loopState[7] = 2 scans indices 3
                // to 6.
                if (screenId == 1 && cursorX == 0) {
                    startIdx = 0;
                    endIdx = buttonCount;
                } else {
                    startIdx = loopState[5];
                    endIdx = startIdx + (buttonCount - Trig.max(loopState[7], 0));
                }
                // In stage 1 with opcode 20, scanning stops after index shakeAmount.
                for (int idx = startIdx; idx < endIdx && (screenId != 1 || cursorX != 20 || idx <= shakeAmount); idx++) {
                    if (barKey >= buttonRects[idx][1] && barKey < buttonRects[idx][1] + buttonRects[idx][3]
                            && spriteX >= buttonRects[idx][2]
                            && spriteX < buttonRects[idx][2] + buttonRects[idx][4]) {
                        // In stage 1 with opcode 20, button 0 is split in half: its left half
                        // sends 1 and its right half sends 2, and the tap is consumed.
                        if (screenId != 1 || cursorX != 20 || idx != 0) {
                            // A tap on the already-selected button while an exit is pending goes
                            // to the else branch below; every other hit moves the selection.
                            if (idx != touchX || GameController.pointerDown || !hasPendingExit()) {
                                // In game mode 5, menu mode ignores releases on the first two
                                // rows.
                                if (MatchController.gameMode == 5 && !GameController.pointerDown && menuMode != 0 && idx < 2) {
                                    return -1;
                                }
                                previousIndex = touchX;
                                touchX = idx;
                                refreshTicks = 1;
                                dragX = buttonRects[idx][0];
                                hit = 1;
                                if (!GameController.pointerDown) {
                                    // In stage 1 with opcode 37, taps at the screen edges (x below
                                    // 22 or above 158) send 1 or 2 instead.
                                    if (screenId == 1 && cursorX == 37) {
                                        if (barKey < 22) {
                                            applyControls(1);
                                            break;
                                        } else if (barKey > 158) {
                                            applyControls(2);
                                            break;
                                        }
                                    }
                                    // The first tap on a button only selects it; a second tap on
                                    // the same button sends 64. In stage 3 with opcode 13 it sends
                                    // 1 instead, and in stage 1 with opcode 37 it sends nothing.
                                    if ((menuMode == 0 || touchX < gridColumns) && !hasPendingExit()) {
                                        if (touchX == previousIndex) {
                                            if (screenId == 3 && cursorX == 13) {
                                                applyControls(1);
                                            } else if (screenId != 1 || cursorX != 37) {
                                                applyControls(64);
                                            }
                                        }
                                        result = 1;
                                        break;
                                    } else if (menuMode != 0) {
                                        updateMenuStates();
                                    }
                                }
                            } else {
                                // Here the selected button was tapped while an exit was pending.
                                // With opcode 0, an option row sends 64 and refreshes the menu;
                                // otherwise the half of the button tapped decides between 1 and 2.
                                if (cursorX == 0 && idx >= gridColumns) {
                                    applyControls(64);
                                    updateMenuStates();
                                } else if (barKey < buttonRects[idx][1] + (buttonRects[idx][3] >> 1)) {
                                    applyControls(1);
                                } else {
                                    applyControls(2);
                                }
                                result = 1;
                                break;
                            }
                        } else if (barKey < buttonRects[idx][1] + (buttonRects[idx][3] >> 1)) {
                            applyControls(1);
                            barKey = -1;
                            spriteX = -1;
                            return -1;
                        } else {
                            applyControls(2);
                            barKey = -1;
                            spriteX = -1;
                            return -1;
                        }
                    }
                }
            }
            // When no button was hit, a release is tested against the soft buttons. Left sends 64
            // and right sends 32, and that code is returned because result stays 0.
            if (hit == 0 && !GameController.pointerDown) {
            	int softKey = hitTestSoftKey(barKey, spriteX);
                if (isLeftSoftKeyHit(barKey, spriteX)) {
                    applyControls(64);
                    keyResult = 64;
                    if (menuMode != 0 && touchX >= gridColumns) {
                        updateMenuStates();
                    }
                    result = 0;
                } else if (isRightSoftKeyHit(barKey, spriteX)) {
                    applyControls(32);
                    keyResult = 32;
                    if (menuMode != 0 && touchX >= gridColumns) {
                        updateMenuStates();
                    }
                    result = 0;
                } else if (softKey >= 0) {
                    result = 1;
                    switch (softKey) {
                    case 1:
                        if (menuMode != 0) {
                            if (colorPalette[144] == 1) {
                                colorPalette[144] = 0;
                                colorPalette[145] = 1;
                                touchX = gridColumns;
                                loadUnitSlots(false);
                                updateMenuStates();
                            }
                        } else {
                            applyControls(4);
                        }
                        break;
                    case 2:
                        if (menuMode != 0) {
                            if (colorPalette[144] != 1) {
                                colorPalette[144] = 1;
                                colorPalette[145] = 0;
                                touchX = gridColumns;
                                loadUnitSlots(false);
                                updateMenuStates();
                            }
                        } else {
                            applyControls(8);
                        }
                        break;
                    }
                    if (menuMode != 0) {
                        updateMenuStates();
                    }
                } else if (menuMode != 0 && spriteX > 80 && touchX > 1) {
                    if (barKey < 11) {
                        applyControls(1);
                    } else if (barKey > 169) {
                        applyControls(2);
                    }
                }
            }
            barKey = -1;
            spriteX = -1;
        } else {
            if (isLeftSoftKeyHit(barKey, spriteX)) {
                if (!GameController.pointerDown) {
                    applyControls(64);
                    result = 0;
                    keyResult = 64;
                }
            } else if (isRightSoftKeyHit(barKey, spriteX)) {
                applyControls(32);
                result = 0;
                keyResult = 32;
            }
            barKey = -1;
            spriteX = -1;
        }
        // keyResult is 0, 32 or 64 and is returned only while result is 0. Any path that sets
        // result to 1, such as a button hit or a soft key, returns -1.
        if (result == 0) {
        	return keyResult;
        } else {
        	return -1;
        }
    }
}
