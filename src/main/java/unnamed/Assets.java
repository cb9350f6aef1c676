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

class Assets {
    private static int[][] teamSlots;
    private static int[] sidePair = new int[2];
    private static int[] slotValues = new int[6];
    // saved copy of the ad table (record 20)
    private static byte[] recordData;
    private static int readOffset;
    private static int readLimit;
    private static boolean firstRun = true;
    // default ad table loaded from /ad36.bin
    private static byte[] adTableBytes;
    /**
     * Nine rows of 137 values, either restored by restoreTables in loadSaveTables or left all
     * zero.
     */
    public static int[][] channelTable;
    public static int currentChannel;
    public static int channelCount;
    /**
     * 33 values filled together with channelTable in loadSaveTables.
     */
    public static int[] settings;
    public static int selectedEntry;
    public static int firstEntry;
    public static int lastEntry;
    public static int entryStep;
    public static int entryIndex;
    public static boolean entryChanged = false;
    /**
     * A 180 x 320 off-screen image, made in step 6 of loadStep only for screens 1 and 2 and
     * dropped for the same screens in unloadScreen.
     */
    private static Image2 screenImage;
    private static Graphics2 screenGraphics;
    public static Image2[] heroes;
    private static Graphics2[] canvases;
    private static GameHost gameState;
    public static int language = -1;
    public static int defaultLanguage = -1;
    public static int languageOffset = 0;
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
     */
    private static int menuBase;
    private static int menuReadPos;
    private static int menuEnd;
    private static int menuCursor;
    private static int menuTop;
    private static int menuBottom;
    /**
     * Sized in step 5 of loadStep as the difference of the 16-bit values at bytes 8-9 and 6-7 of
     * menuData.
     */
    private static byte[] menuBody;
    private static int[][] layoutRects = new int[8][4];
    private static int layoutCount;
    public static int[] cursorPos = new int[2];
    public static Graphics2 graphics;
    // the sprites of the current menu screen
    public static Sprite[] sprites;
    private static byte[] paletteBytes;
    public static TextBuffer currentLabel;
    private static int labelWidth;
    public static int scrollOffset = 0;
    private static int[] scoreParts = new int[7];
    private static int[] glyphRegion = new int[6];
    private static int[] extraPoints = new int[6];
    private static int[] levelUps = new int[6];
    private static boolean scoresShown = false;
    public static int[] attrBuffer = new int[18];
    private static int columnCount = 0;
    private static short[] frameWidths;
    public static int seatCount;
    public static int leftSlot;
    public static int rightSlot;
    /**
     * 256 entries, made in loadHeader before readSettings is called; entry 2 holds the saved
     * language.
     */
    public static int[] settings2;
    public static int[] colorPalette;
    private static byte[] paletteIndex;
    private static int touchX;
    private static int touchY;
    private static boolean blockInputA;
    private static int dragX;
    private static int dragY;
    public static int cursorX;
    public static int cursorY;
    private static int[] loopState = new int[10];
    public static int[] clipBounds = new int[8];
    private static boolean debugFlag = false;
    private static int loadedCount;
    /**
     * init sets a blank 180 x 20 image here, so buildOverlay draws nothing until releaseOverlay
     * has cleared the field.
     */
    private static Image2 overlay;
    private static int overlayHeight;
    public static boolean isEnabled = false;
    private static int[][] buttonRects;
    private static int[] cursorTrail;
    private static int barKey;
    private static int spriteX;
    private static int spriteIndex;
    public static boolean wasDown;
    public static boolean pauseFlag;
    // menu to open instead of the default one, -1 if none
    public static int pendingMenu;
    public static int selectedItem = -1;
    private static int previousItem = -1;
    /**
     * Shared scratch buffer with room for 500 characters; buildRangeLabels clears it before each
     * name and each label, so its contents never last past one use.
     */
    public static TextBuffer codeBuilder = new TextBuffer(500, 0);
    public static TextBuffer[][] cacheRows;
    private static TextBuffer hintText;
    private static TextBuffer[] dialogLines = new TextBuffer[2];
    public static TextBuffer timeText;
    public static TextBuffer[] cellPair = new TextBuffer[2];
    public static TextBuffer[] bufferPair = new TextBuffer[2];
    private static TextBuffer background;
    private static int bankSize;
    /**
     * 256 entries, all set to zero in init.
     */
    public static int[] flags;
    private static int flashTimer;
    public static TextBuffer titleText = new TextBuffer();
    private static TextBuffer detailText = new TextBuffer();
    /**
     * Raw bytes of /tdata.bin, loaded in step 4 of loadStep for screen 1 only.
     */
    static byte[] teamBytes;
    static int teamOffset;
    private static int[][] cellGrid;
    public static int[] colorPairs;
    private static byte[][] frameTable;
    private static byte[] sfixBytes;
    private static int[][] barValues;
    public static boolean teamViewKept;
    private static byte activeIcon = -1;
    private static int[] dateParts = {0, 0, 0};
    private static int[] touchPoint = new int[2];
    public static int turnCount;
    public static int currentUnit;
    public static int screenIndex;
    public static int layoutMode;
    public static int anchorY;
    public static int highlightTimer;
    public static int defaultMode;
    public static int lastScreenIndex;
    public static int nextScreenIndex;
    private static int scrollX;
    private static int scrollY;
    private static int scrollTargetX;
    private static int scrollTargetY;
    public static int selectedLine;
    public static int subMode;
    public static int activeSlotId;
    public static boolean isDemo = false;
    protected static int credit;
    protected static int creditTarget;
    public static int rowCount;
    public static int columnTotal;
    protected static int bonusTotal;
    public static boolean[] achievementFlags = new boolean[13];
    private static final int[] gridSteps = {2, 2, 3, 2, 2, 2};
    public static TextBuffer[][] labelBuffers;
    public static boolean dirtyLabels;
    private static byte[] cycleSteps = {2, 3, 5};
    public static int[] countTable;
    private static int frameCost;
    private static int extraResources;
    private static boolean shakeActive = false;
    static byte[] undoArray = new byte[10];
    private static int shakeAmount;
    private static int[] clipRegion;
    private static TextBuffer languageName = new TextBuffer();
    // sorted order of the name indexes
    private static int[] lineData;
    // labels of the alphabetical ranges
    private static TextBuffer[] entries;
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
    private static int gridColumns = 2;
    private static int gridRows = 12;
    private static int gridGap = 8;
    private static int dragThreshold;
    private static boolean swapPending = false;
    private static int debugX = 0;
    private static int debugY = 0;
    private static int leftScore = 0;
    private static int rightScore = 0;
    private static int lineHeight = 18;
    private static int pendingKey = -1;
    private static int cellWidth;
    private static int cellHeight;
    private static byte[] keyBytes = new byte[17];
    private static int nameLength = 0;
    private static int animFrame;
    private static int animFps;
    private static int[] homeColors = {16766881, 9002575, 12884600, 10859450};
    private static int[] awayColors = {15654246, 7820353, 2236962, 12679976};
    private static Sprite[] extraSprites;
    private static int frameCount;
    private static int bobOffset = 0;
    private static int barHeight = 10;
    private static int barGap = 8;
    private static int barMargin = 4;
    static byte[][] nameTable = new byte[16][8];
    static byte[] statBytes = new byte[46];
    public static int currentWeekday;
    public static int currentWeek;
    static TextBuffer[] pageLabels;
    static int[] pageOrder = new int[16];
    private static int[] screenTable = new int[16];
    public static int[][] slotTable;
    public static int[][] benchOrder;
    public static int[] subsMade;
    public static int[] prevSubsMade;
    public static int totalPages;
    private static TextBuffer[] leftNames;
    private static TextBuffer[] rightNames;
    private static int[][] matchGrid;
    private static boolean[] rowFlags;
    private static Image2 stippleTexture;
    private static Image2 stippleOverlay;
    private static int[] levelStats;
    private static int activeSlot;
    private static boolean loaded;
    private static boolean paused;

    // sorts the names alphabetically and builds the labels of the ranges ("AB - CD")
    private static void buildRangeLabels(boolean featuredOnly) {
        // Indexed by entry id rather than by position, so it needs room for all 104 ids even when
        // only 32 featured names are used.
        TextBuffer[] names = new TextBuffer[104];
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
                names[TeamData.featuredIds[i]] = assignText(names[TeamData.featuredIds[i]], getEntryName(TeamData.featuredIds[i]));
                lineData[i] = TeamData.featuredIds[i];
            } else {
                names[i] = assignText(names[i], getEntryName(i));
                lineData[i] = i;
            }
        }
        for (int i = 0; i < total; i++) {
            boolean changed = false;
            codeBuilder.setLength(0);
            int index;
            if (featuredOnly) {
                index = TeamData.featuredIds[i];
            } else {
                index = i;
            }
            codeBuilder.appendText(names[index]);
            int length = codeBuilder.length();
            for (int pos = 0; pos < length; pos++) {
                char charAt = codeBuilder.charAt(pos);
                // A character with no pair in accentTable comes back unchanged, but still marks
                // the name as changed, which only costs an extra copy.
                if (charAt > '\u0080') {
                    changed = true;
                    char plain = stripAccent(charAt);
                    codeBuilder.setCharAt(pos, plain);
                }
            }
            // names[index] is rewritten only when a character was replaced, so names without
            // accents keep the buffer that getEntryName gave them.
            if (changed) {
                names[index] = assignText(names[index], codeBuilder);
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
            codeBuilder.appendString(names[lineData[range * rangeSize]].substring(0, 2));
            codeBuilder.appendString(" - ");
            codeBuilder.appendString(names[lineData[(range + 1) * rangeSize - 1]].substring(0, 2));
            entries[range] = assignText(entries[range], codeBuilder);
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

    public static int compareText(TextBuffer first, TextBuffer second) {
        // Delegates to TextBuffer.compareTo, so a negative result means first sorts before second,
        // as the bubble sort in buildRangeLabels expects.
        return first.compareTo(second);
    }

    public static void loadHeader() {
        try {
            // Reads the /hdr resource first, since resolveLanguage, setLanguage and getText below
            // all go through ImageFactory.
            ImageFactory.loadHeader(ResourceLoader.openResource("/hdr"));
            settings2 = new int[256];
            screenId = 2;
            int requested;
            // A zero result from readSettings counts as success, and the saved language in
            // settings2[2] is requested; otherwise -1 is passed and ImageFactory chooses.
            if (readSettings(1) == 0) {
                requested = settings2[2];
            } else {
                requested = -1;
            }
            // screenId is 2 both before and after readSettings.
            screenId = 2;
            int lang = ImageFactory.resolveLanguage(requested);
            // a negative result means the requested language was not available
            if (lang < 0) {
                // The negative result is decoded as -1 - lang, so -3 gives language 2, and
                // GameEngine.languageFallback records that a fallback took place.
                lang = -1 - lang;
                language = lang;
                GameEngine.languageFallback = 1;
            }
            language = lang;
            defaultLanguage = lang;
            ImageFactory.setLanguage(lang);
            // Chunk 1 is loaded here once; switchChunks unloads only chunks 2 to 4, so chunk 1
            // stays loaded across screens.
            ImageFactory.loadChunk(1);
            ImageFactory.getText(lang, 6, languageName);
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
                    ImageFactory.getText(language, 5, titleText);
                    int font = 1;
                    overlayHeight = getFontHeight(font);
                    int width = textWidth(font, titleText, 0, titleText.length());
                    // The image is two pixels wider and taller than the text, giving a one-pixel
                    // border around the text drawn at (1, 1).
                    overlay = ImageFactory.createImage(width + 2, overlayHeight + 2);
                    System.gc();
                    Graphics2 g = overlay.getGraphics();
                    g.setClip(0, 0, width + 2, overlayHeight + 2);
                    g.setColor(12662042);
                    g.fillRect(0, 0, width + 2, overlayHeight + 2);
                    drawText(g, 1, 1, font, titleText, 0, titleText.length(), 1, 255, 4);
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
        if (ImageFactory.isChunkLoaded(4)) {
            ImageFactory.unloadChunk(4);
        }
        if (ImageFactory.isChunkLoaded(3)) {
            ImageFactory.unloadChunk(3);
        }
        if (ImageFactory.isChunkLoaded(2)) {
            ImageFactory.unloadChunk(2);
        }
        // Mode 1 loads chunk 2, mode 2 chunk 3 and mode 3 chunk 4; any other mode leaves all three
        // unloaded. loadStep passes screenId as the mode.
        if (mode == 1) {
            ImageFactory.loadChunk(2);
        } else if (mode == 2) {
            ImageFactory.loadChunk(3);
        }
        if (mode == 3) {
            ImageFactory.loadChunk(4);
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
        // These buffers are created at their full length and filled with placeholder text ("000",
        // six spaces, " 00:00").
        hintText = new TextBuffer(3, 1);
        hintText.appendString("000");
        background = new TextBuffer();
        for (int i = 0; i < 2; i++) {
            dialogLines[i] = new TextBuffer(6, 0);
            for (int i2 = 0; i2 < 6; i2++) {
                dialogLines[i].appendString(" ");
            }
        }
        timeText = new TextBuffer(6, 1);
        timeText.appendString(" 00:00");
        labelBuffers = new TextBuffer[2][18];
        overlay = ImageFactory.createImage(180, 20);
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
        cacheRows = new TextBuffer[2][39];
        for (int i = 0; i < 39; i++) {
            cacheRows[0][i] = new TextBuffer();
            cacheRows[1][i] = new TextBuffer();
        }
        prevSubsMade = new int[2];
        subsMade = new int[2];
        benchOrder = new int[2][6];
        buttonRects = new int[32][5];
        cursorTrail = new int[6];
        clearSlotPairs();
        cellWidth = 40;
        // cellHeight splits the space up to rightBound(), less 10 pixels, into 8 rows; if
        // rightBound() gave 330, each cell would be 40 pixels high.
        cellHeight = (rightBound() - 10) / 8;
        loadTextures();
        heroes = new Image2[2];
        canvases = new Graphics2[2];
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
            for (int i2 = 0; i2 < 18; i2++) {
                labelBuffers[i][i2] = null;
            }
        labelBuffers = (TextBuffer[][]) null;
        overlay = null;
        flags = null;
        countTable = null;
        recordData = null;
        colorPairs = null;
        slotTable = (int[][]) null;
        lineData = null;
        for (int i = 0; i < 39; i++) {
            cacheRows[0][i] = null;
            cacheRows[1][i] = null;
        }
        cacheRows = (TextBuffer[][]) null;
        screenTable = null;
        channelTable = (int[][]) null;
        settings = null;
        buttonRects = (int[][]) null;
        cursorTrail = null;
        // Releases what loadTextures set up in init.
        unloadTextures();
        settings2 = null;
        prevSubsMade = null;
        subsMade = null;
        benchOrder = (int[][]) null;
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
            // Each Graphics2 slot is set to GameState.nullScreen before the array itself is
            // dropped.
            for (int i = 0; i < 2; i++)
                canvases[i] = (Graphics2) GameState.nullScreen;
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
                        menuData = ResourceLoader.loadBytes(debugLog.toString());
                        menuBase = menuData[12] & 0xff | (menuData[13] & 0xff) << 8;
                        int count = readEntryCount();
                        sprites = new Sprite[count];
                        for (int i = 0; i < count; i++) {
                            // Each sprite entry holds three strings: a name, a resource path, and
                            // a third that is read into debugLog and then overwritten. An empty
                            // name leaves that sprite slot null.
                            readString(debugLog);
                            readString(pathBuffer);
                            if (debugLog.length() > 0) {
                                if (pathBuffer.length() > 0) {
                                    byte[] bs = ResourceLoader.loadBytes(pathBuffer.toString());
                                    // A sprite resource has an 8-byte header whose bytes 4 and 5
                                    // give the frame stride; a 608-byte file with stride 60 gives
                                    // (608 - 8) / 60 = 10 frames, and the data starts at offset 8.
                                    int stride = bs[4] & 0xff | (bs[5] & 0xff) << 8;
                                    int frames = (bs.length - 8) / stride;
                                    sprites[i] = Sprite.create(debugLog.toString(), bs, 8, stride / 3, frames, true);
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
                        GameEngine.prepareMainMenu();
                    }
                    break;
                case 4:
                    // Team data, the save tables, the page labels and the lineData and entries
                    // arrays used by buildRangeLabels are made only when screen 1 is the target.
                    if (target == 1) {
                        teamBytes = ResourceLoader.loadBytes("/tdata.bin");
                        detailText = loadText(detailText, 0, 336, 0);
                        loadSaveTables();
                        teamSlots = new int[2][6];
                        entries = new TextBuffer[8];
                        lineData = new int[104];
                        TeamData.init();
                        Tournament.load();
                        resetTeams();
                        resetNames();
                        pageLabels = new TextBuffer[16];
                        for (int i = 0; i < 16; i++) {
                            pageLabels[i] = new TextBuffer();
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
                        // what initialMenu returns, else the default id in byte 16 of menuData.
                        int menu = initialMenu(screenId, arg);
                        if (menu < 0) {
                            menu = menuData[16] & 0xff;
                        }
                        if (pendingMenu >= 0) {
                            menu = pendingMenu;
                            // pendingMenu is used up here, so it only affects the one screen that
                            // is being loaded.
                            pendingMenu = -1;
                        }
                        openMenu(menu);
                        refreshTicks = 10;
                        if (target == 3) {
                            setupTeamView();
                        }
                        System.gc();
                        break;
                    }
                case 6:
                    if (screenId != 1 && screenId != 2) {
                        break;
                    }
                    screenImage = ImageFactory.createImage(180, 320);
                    screenGraphics = screenImage.getGraphics();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception in any step sets GameEngine.errorFlag to 1 and is otherwise swallowed,
            // so the caller must check that flag.
            GameEngine.errorFlag = 1;
        }
    }

    private static void loadSaveTables() {
        channelTable = new int[9][137];
        settings = new int[33];
        // A false result from restoreTables leaves both tables all zero.
        if (!restoreTables()) {
            for (int i = 0; i < 9; i++) {
                for (int i2 = 0; i2 < 137; i2++) {
                    channelTable[i][i2] = 0;
                }
            }
            for (int i = 0; i < 33; i++) {
                settings[i] = 0;
            }
        }
        adTableBytes = ResourceLoader.loadBytes("/ad36.bin");
        // Record 20 holds the saved ad table; when it is missing, the first 200 bytes of /ad36.bin
        // are copied and written as the starting value. The resource must have at least 200 bytes;
        // a shorter one throws, and loadStep turns that into errorFlag.
        recordData = ResourceLoader.readRecord(20);
        // no saved table yet: store the default one
        if (recordData == null) {
            recordData = new byte[200];
            for (int i = 0; i < 200; i++) {
                recordData[i] = adTableBytes[i];
            }
            ResourceLoader.writeRecord(20, recordData, 200);
        }
    }

    public static void unloadScreen() {
        try {
            // The screen is marked not ready before anything is freed.
            GameEngine.screenReady = false;
            // State is stored only when a menu packet is loaded, so calling this twice stores it
            // once.
            if (menuData != null) {
                storeScreenState(screenId);
            }
            if (sprites != null) {
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] != null) {
                        sprites[i].dispose();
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
                releaseTeamView();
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
            Tournament.unload();
        } catch (Exception e) {
            GameEngine.errorFlag = 1;
        }
    }
}
