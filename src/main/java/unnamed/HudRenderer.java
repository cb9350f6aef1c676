package unnamed;

public class HudRenderer implements InputListener {
    private static int clipHeight;
    public static int frameTick;
    public static boolean isVisible;
    public static boolean adVisible;
    public static int viewX;
    public static int viewY;
    private static Image2 ballShadow;
    private static Graphics2 background;
    private static int lastCameraX;
    private static int lastCameraY;
    private static Image2 pitchImage;
    private static short[] pitchTiles;
    private static Sprite pitchLayer;
    private static byte[] tileOffsets = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
    private static int grassMode;
    private static int bottomTileRow;
    private static int grassRows;
    private static Image2 shadowImage;
    private static int[] colorPair;
    public static int pitchKind;
    private static int charYOffset;
    private static int[] drawOrder = {0, 2, 1, 3};
    private static int grassLevels;
    private static short[] grassHeights;
    private static byte[] grassDepths;
    private static byte[] grassCodes;
    public static boolean grassReady;
    private static Image2 overlayImage;
    private static Image2 panelImage;
    private static int panelX;
    private static int panelY;
    private static int panelState = 0;
    public static int screenTop;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] lineXs;
    private static int[] lineYs;
    private static int[] lineWidths;
    private static int[] lineBottoms;
    private static int[] lineLengths;
    private static int[] lineTops;
    private static int[] lineSteps;
    private static int[] lineKinds;
    private static int[] lineFlags;
    private static boolean worldAssetLoaded;
    private static String[] spriteNames = {"/line_goal.spr", "/line_6yd.spr", "/line_18yd.spr", "/line_horiz.spr", "/line_vert.spr", "/corner_top.spr", "/corner_bot.spr", "/p_arc.spr", "/c_circle_top.spr", "/c_circle_bot.spr", "/c_spot.spr", "/p_spot.spr", "/i_goal_horiz.spr", "/i_6yd_horiz_top.spr", "/i_6yd_horiz_bot.spr", "/i_18yd_horiz_top.spr", "/i_18yd_horiz_bot.spr", "/i_vert_horiz.spr"};
    private static Sprite cornerFlagSprite;
    private static int cornerFlagX;
    private static int cornerFlagY;
    private static Sprite cornerShadowSprite;
    private static int[][] cornerPositions;
    private static int buttonRangeX;
    private static int buttonRangeY;
    private static int netTopY;
    private static int netOffsetX;
    private static int[] markKinds = {0, 2, 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 3, 3};
    private static int scrollOffset;
    private static int frameIndex;
    private static int arcX;
    private static int arcY;
    private static int[][] cornerOffsets = {{10948, 0}, {13674, 0}, {10948, 32015}, {13674, 32015}};
    private static Sprite multiboxSprite;
    private static int battleBoxLength;
    private static int marginX;
    private static int[] multiboxPositions;
    private static int[] spotKinds = {1, 2, 3, 2, 1, 0, 1, 1, 1, 2, 3, 2, 1, 0};
    private static int goalLeft;
    private static int goalRight;
    private static int goalTop;
    private static int easeSteps;
    private static int boxLeft;
    private static int boxRight;
    private static boolean boxVisible;
    private static int boxTop;
    private static int boxBottom;
    private static int sixYardLeft;
    private static int sixYardRight;
    private static int sixYardTop;
    private static int sixYardBottom;
    private static int cornerX;
    private static int cornerY;
    public static int cameraX;
    private static int[] cameraOffsets;
    private static int cameraMinY;
    private static int cameraMaxY;
    private static boolean cameraLocked;
    private static boolean cameraFlip;
    private static boolean cameraSmooth;
    public static boolean cameraActive;
    private static int playerX;
    private static int aimX;
    private static int playerY;
    private static int cooldown;
    private static int[] adPositions;
    public static int[] screenPos = new int[2];
    public static int grassStyle;
    private static int[] bounceZ;
    private static int[] bounceX;
    private static int[] bounceY;
    private static int[] ringSizes = {2, 4, 8};
    private static int[] ringSteps = {4, 8, 16};
    private static int[][] teamPalettes = {{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050},
            {9678409, 11058539, 12767896, 14608071}};
    private static int paletteIndex;
    private static Sprite activeSprite;
    private static Sprite overlaySprite;
    private static int[] barPixels = new int[700];
    private static Sprite pointerSprites;
    private static short[] pointerPositions;
    private static boolean[] flagTable;
    private static int aimDirection;
    private static Sprite ballGlowSprite;
    private static int[] ballPosition = new int[2];
    private static Sprite keeperSprite;
    private static int[] groundPixels;
    public static TextBuffer textFont;
    private static TextBuffer labelText;
    private static TextBuffer infoText;
    private static TextBuffer titleText;
    private static Sprite scoreboard;
    private static Sprite sideSprite;
    private static Sprite labelSprite;
    private static Sprite bottomPanel;
    private static int hudThreshold;
    public static boolean markerEnabled;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    private static int hudHeight;
    private static int hudAlpha;
    private static int hudPhase;
    private static int hudTimer;
    private static Sprite goalSprite;
    private static int barY;
    private static int[][] pitchPoints = {{0, 32, 62, 96, 120}, {0, 34, 73, 97, 110}, {0, 32, 64, 88}, {0, 26, 59, 91},
            {0, 20, 52, 84, 108}};
    private static int[] pitchWidths = {148, 125, 116, 119, 136};
    private static int[] pitchOffsets = {0, 0, 0, 0, 9};
    public static int scrollX;
    public static int scrollY;
    public static int scrollZ;
    private static Sprite crowdSprite;
    private static Sprite[] crowdParts;
    private static int crowdCount;
    private static int[][][] crowdFrames;
    private static int crowdX;
    private static int crowdY;
    public static boolean crowdVisible;
    private static int lightX;
    private static int lightY;
    private static int lightZ;
    private static int lightPhase;
    private static int lightSpeed;
    private static int lightRadius;
    private static int lightCount;
    private static short[] lightTable;
    private static int lightIndex;
    private static boolean lightOn;
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeTarget;
    private static short[] fadeTable;
    private static int zoomLevel;
    private static int zoomStep;
    private static int zoomMin;
    private static int zoomMax;
    private static int tiltAngle;
    private static int tiltStep;
    private static int tiltMax;
    public static boolean markerShown;
    private static int rainX;
    private static int rainY;
    public static boolean showRain;
    public static boolean fogVisible;
    public static boolean showMarkers;
    public static boolean showShadows;
    private static Sprite ballSprite;
    private static Sprite glowSprite;
    private static boolean clockRunning;
    private static boolean fadeActive;
    private static int[] glowX;
    private static int[] glowY;
    private static short[][] glowTable;
    private static int flashLevel;
    public static int flashStep;
    private static Sprite[] ballSprites;
    private static Sprite[][] buttonSprites;
    private static Sprite[] driverSprites;
    public static int keeperAnchorX;
    public static int keeperAnchorY;
    private static int frameCount;
    public static byte[][] frameData;
    public static short[][][] frameTiles;
    private static short[][] colorMap;
    private static Sprite adBoardSprite;
    private static int[] kitColors = {16766881, 9002575, 12884600, 10859450};
    private static int[] legColors = {15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
    public static int[][] paletteIndices = new int[3][5];
    public static int hudMode;
    private static Image2[] iconImages;
    private static int sideX;
    private static int iconIndex;
    private static int sideWidth;
    public static int sideCount;
    private static int sideIndex;
    private static int sideStep;
    private static int fillLevel;
    private static int fillDirection;
    public static int clockValue;
    private static TextBuffer clockText;
    private static int clockX;
    private static int clockY;
    private static int clockStep;
    private static int[] clockDigits;
    private static int cachedWidth;
    private static int cachedHeight;
    private static boolean clockVisible;
    private static int scoreHome;
    public static boolean scoreChanged;
    private static int hintDelay;
    private static boolean hintShown;
    private static int goalScore;
    private static int pendingEffect;
    private static int soundId;
    private static int goalPlayer;
    public static int hintHeight;
    public static int[] cachedTable;
    public static int menuCount;
    private static boolean firstFrame = true;
    private static Sprite arrowSprite;
    public static int animIndex;
    private static int animStep;
    private static int[] animLengths = {12, 6, 3, 8, 6, 6};
    public static int inputKey;
    private static int inputX;
    private static int inputY;
    public static int inputState;
    private static int[][] gridRows;
    private static int[][] barTable;
    private static int drawCount;
    private static byte[] gridBytes;
    private static int gridCursor;
    private static int[] gridCounts;
    private static boolean[][] drawnFlags;
    private static int lastMarker = -99999;
    static int tickCount = 0;
    private static int tickPhase = 0;
    private static int tickLimit = 0;
    public static int tickValue;
    private static Sprite boardSprite;
    private static int boardX;
    private static int boardY;
    public static int labelX;
    public static int labelY;
    private static boolean boardVisible;
    private static Image2 cardBase;
    private static Image2[] cardIcons = new Image2[4];
    public static int markerSize = 48;
    private static byte[] adData;
    private static boolean cardShown;
    public static Sprite gridSprite;
    private static int[] slotBuffer = new int[9];
    private static int[] slotTargets = new int[9];
    private static int animFrame = 0;
    private static int fadeCounter;
    public static int fadeState;
    private static boolean fadeOut;
    private static int refereeFrame;
    private static int refereeTimer;
    public static int refereeFrameDelay;
    protected static int[] runOffsets = {0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
    protected static int[] turnOffsets = {0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
    private static int[] colorTable;
    public static int lineSpacing = 20;
    public static int lineHeight = 27;
    private static int colorIndex;
    private static int gapY;
    private static int gapZ;
    private static Sprite leftGoalSprite;
    private static Sprite refereeCardSprite;
    private static int anchorX;
    private static int anchorY;
    public static boolean goalVisible;
    private static Sprite goalShootoutSprite;
    private static Sprite ballShootoutSprite;
    private static Sprite flameSprite;
    private static Sprite crossbarSprite;
    private static Sprite bannerBoardSprite;
    private static Sprite aimSprite;
    private static Sprite dugoutSprite;
    private static Sprite netSprite;
    public static int pitchScale;
    private static Image2 crowdImage;
    private static Graphics2 crowdGraphics;
    private static int baselineY;
    private static Sprite gloveSprite;
    private static int gloveFrame;
    public static boolean gloveVisible;
    private static int[] leftColors;
    private static int[] rightColors;
    private static Sprite bannerSprite;
    private static Sprite badgeSprite;
    private static Sprite cornerSprite;

    public static void clearAdFlag() { adVisible = false; }

    /**
     * Loads the assets of one loading stage; a failure sets the error flag.
     */
    public static void renderStage(int stage) {
        try {
            // Any exception from a stage is swallowed here and reported only through the error
            // flag, so the caller must check the flag after each stage.
            loadStage(stage);
        } catch (Exception e) {
            GameConfig.errorFlag = 1;
        }
    }

    /**
     * Releases the assets loaded by the loading stages.
     */
    public static void restoreDisplay() {
        // The argument is true only when the canvas is not paused; it is passed on to
        // resetCrowdBuffers.
        loadAssets(GameCanvas.paused == false);
    }

    /**
     * Updates one frame of the match view.
     */
    public static void paintAll() {
        paintPitch();
    }

    /**
     * Draws the match view into the given buffer and counts the frame.
     */
    public static void paintLayers(Graphics2 buf) {
        drawPitch(buf);
        // Counted only after the whole frame has been drawn, so frameTick is the number of
        // completed frames.
        frameTick++;
    }

    private static void loadStage(int stage) {
        // The view is fixed at 180 by 320 pixels; drawPitch clips to the same rectangle, so both
        // must change together.
        screenWidth = 180;
        screenHeight = 320;
        clipHeight = screenHeight;
        isVisible = true;

        // runPhase gets the stage number before any of that stage's loads run.
        runPhase(stage);

        // Stages must run in order from 0 to 6; later stages use the kit colors, grass table and
        // images created by earlier ones.
        switch (stage) {
        case 0: {
            loadResources();
            if (!GameCanvas.introShown) {
                resetFade();
            }
            loadAnimationSet();
            loadPlayerSprites();
            System.gc();
            allocBuffers();
            break;
        }
        case 1: {
            loadCharSprites();
            loadShootoutSprites();
            break;
        }
        case 2: {
            loadMultibox();
            System.gc();
            loadBallImages();
            loadBallSprites();
            loadKitColors();
            loadFadeColors();
            loadResults(true);
            break;
        }
        case 3: {
            loadGoalSprites();
            loadPitchTiles();
            loadManagerSprite(false);
            loadRefereeSprites();
            loadSetPiece();
            loadDefaults();
            break;
        }
        case 4: {
            loadCornerSprites();
            loadStadium();
            loadAdBoards();
            loadCrowd();
            loadGrassTiles();
            loadTrail();
            loadLightTable();
            break;
        }
        case 5: {
            loadPenaltyArea();
            loadBanners();
            loadFlags();
            loadCards();
            loadScoreFonts();
            loadIcons();
            loadStopwatch();
            loadSparks();
            loadAnimatedBits();
            loadGoals();
            loadKeeper();
            break;
        }
        case 6: {
            loadGloves();
            computeBaseSize();
            initView();
            idleStageA();
            unusedHook();
            loadCornerImages();
            isVisible = true;
            adVisible = true;
            break;
        }
        }

        // Collecting after every stage keeps memory at its lowest before the next stage allocates.
        System.gc();
    }

    /**
     * Releases every asset of the match view; a failure sets the error flag.
     */
    private static void loadAssets(boolean forward) {
        try {
            if (!GameCanvas.introShown) {
                onFadeHook();
            }

            // Images and tables are dropped first; the reset calls that follow only clear state.
            unloadAll();
            unloadPlayerSprites();
            unloadManagerSprite();
            unloadRefereeSprites();
            freeBuffers();
            releaseCornerSprites();
            releaseMarginCache();
            releaseAdPositions();
            releaseAll();
            resetBallState();
            resetPlayers();
            resetPitchState();
            resetScoreState();
            resetGrass();
            unloadBallSprites();
            resetMarkers();
            resetLights();
            resetFade2();
            resetHud();
            resetClock();
            resetSides();
            resetRain();
            resetFlags();
            resetCrowd();
            resetZoom();
            resetGridCells();
            resetPitchCache();
            unloadGoals();
            unloadKeeper();
            releaseMultibox(false);
            unloadSetPiece();
            resetTimers();
            releaseResources();
            unloadShootoutSprites();
            unloadGloves();
            unloadFrames();

            // The crowd buffers are reset only after the frames are unloaded.
            resetCrowdBuffers(forward);

            releaseFadeColors();
            unloadResults();
            clearCache();
            clearBuffers();
            System.gc();
        } catch (Exception e) {
            GameConfig.errorFlag = 1;
        }
    }

    private static void paintPitch() {
        // State 7 skips both game updates and camera movement for this frame.
        if (GameConfig.state == 7) {
            return;
        }

        // With the crowd view showing, game logic is frozen, but the animation, frame counters,
        // tick check and camera below still advance.
        if (!crowdVisible) {
            initFlags();
            updateBallDirection();
            updateSpriteState();
            rebuildSpriteLayout();
            updatePitchState();
            resetLightState();
            updateBannerState();
            idleStageB();
            flushPendingEffect();
            advanceAnimFrame();
            advanceRefereeFrame();
            updateHint();
            onHudReset();
            updateFade();
            updateWinnerPose();
        }

        advanceAnimation();
        updateFrame();
        tickCheck();
        updateCamera();
    }

    private static void drawPitch(Graphics2 g) {
        // Draw order is back to front. Later calls paint over earlier ones, so moving a call
        // changes what covers what.
        g.setClip(0, 0, 180, 320);
        if (!GameState.isMenuShown()) {
            drawBackground(g);
            drawStands(g);
            drawPitchLines(g);
            // The goal net is drawn twice: the back part here, behind the players, and the front
            // part near the end.
            drawGoalNet(g, true);
            drawShadows(g, 1);
            drawPlayers(g, false);
            drawSpriteLayer(g, 0);
            drawBallShadow(g);
            drawShadows(g, 0);
            drawObjectLayer(g, 0);
            drawBall(g);
            drawEffectLayer(g, 2);
            drawKeeper(g, false);
            drawReferee(g, false);
            drawCornerFlags(g);
            drawSpriteLayer(g, 1);
            // Players are drawn in two passes so that some appear in front of the keeper, referee
            // and corner flags and some behind.
            drawPlayers(g, true);
            drawSpriteLayer(g, 2);
            drawMarkers(g);
            drawTrail(g);
            drawHighlights(g);
            drawCrowd(g);
            drawAdBoards(g);
            drawBanners(g);
            drawScore(g);
            drawClock(g);
            drawIcons(g);
            drawReferee(g, true);
            drawHint(g);
            drawObjectLayer(g, 1);
            drawEffectLayer(g, 1);
            drawRadar(g);
            drawOverlay(g, true);
            drawCards(g);
            drawGoalNet(g, false);
            drawFlash(g);
            drawArrows(g);
            drawEffectLayer(g, 0);
            drawOverlay(g, false);
            drawSparks(g);
            drawStopwatch(g);
            drawInfoBox(g);
            drawLabels(g);
            drawPointer(g);
            drawButtons(g);
            drawPrompt(g);
        } else {
            drawMenuBackground(g);
        }
        // The first fade pass covers the game or menu, but not the border and soft keys; the
        // second pass after the foreground covers everything.
        drawFade(g, false);
        drawBorder(g);
        drawSoftKeys(g);
        drawForeground(g);
        drawFade(g, true);
    }

    private static void loadCharSprites() {
        colorPair = new int[4];
        // Copy the canvas palette so the contrast adjustment below never changes
        // GameCanvas.palette.
        for (int i = 0; i < 4; i++) colorPair[i] = GameCanvas.palette[i];
        // A kit whose two colors match gets a dark or light second color, whichever contrasts
        for (int i = 0; i < 2; i++) {
            if (colorPair[i << 1] == colorPair[(i << 1) + 1]) {
                // A sum of the three channels above 384 means an average brightness above 128.
                // Pure white, with a sum of 765, gets the dark 0x444444. Pure red, with a sum of
                // 255, gets the light 0xF7F7F7.
                if (((colorPair[i << 1] >> 0) & 0xFF)
                        + ((colorPair[i << 1] >> 8) & 0xFF)
                        + ((colorPair[i << 1] >> 16) & 0xFF) > 384)
                    colorPair[(i << 1) + 1] = 0x444444;
                else
                    colorPair[(i << 1) + 1] = 0xF7F7F7;
            }
        }

        String charFile = "";
        charYOffset = 0;
        switch (pitchKind) {
            case 0: case 2: charFile = "/pitch_char_no_sides.chr"; break;
            case 1: charFile = "/track_char.chr"; charYOffset = -64; break;
        }

        String charName = "/pitch_char_no_sides";
        byte[] charData = ResourceLoader.loadBytes(charName + ".png");
        Image2 charImage = createImage(charData,
                ResourceLoader.getResourceLength(charName + ".png"),
                colorPair, false);

        short[] tileData;
        if (GameState.gameMode == 2) {
            // Random grass tiles instead of the stored pitch layout
            tileData = new short[1221];
            for (int tile = 0; tile < 111; tile++) {
                for (int row = 0; row < 11; row++) {
                    // abs keeps the value in 0..3 even when the random number is negative.
                    short base = (short)(MathUtil.abs(MathUtil.nextRandom() % 4));
                    if (row < 12) base = (short)(base + 0);
                    else if (row < 13) base = (short)(base + 4);
                    else if (row < 13) base = (short)(base + 12);
                    else base = (short)(base + 8);
                    tileData[row * 111 + tile] = base;
                }
            }
        } else {
            short[] cPixelData = ResourceLoader.loadShorts(charFile, false);
            tileData = cPixelData;
        }

        byte[] grassPalData = ResourceLoader.loadBytes("/grasspal.bin");
        // Bytes 4 and 5 of the palette file hold its size as a little-endian 16-bit value, and
        // palette data starts at byte 8.
        int palSizeE2E = ((int) (grassPalData[4] & 0xFF))
                | (((int) (grassPalData[5] & 0xFF)) << 8);
        int offE2E = 8;
        // Grass style 0 skips the first palette block and uses the second one.
        if (grassStyle == 0) offE2E += palSizeE2E;
        // Three bytes per color, so the color count is the size divided by 3.
        Sprite grassSprite = Sprite.loadWithData("/grass.png", grassPalData, offE2E, palSizeE2E / 3, 2, true);

        if (grassStyle == 0) {
            bottomTileRow = 1;
            grassMode = 0;
        } else {
            bottomTileRow = 0;
            grassMode = 1;
        }

        // The grass tables must be built before drawCrowdChunk stores the grass sprite and sets
        // grassRows to 112.
        buildGrassTable(false);

        shadowImage = ResourceLoader.loadSprite("/stand_shadow.png");

        drawCrowdChunk(charImage, tileData, grassSprite);
    }

    /** Releases the pitch view's images, tiles and grass buffers. */
    private static void unloadAll() {
        colorPair = null;
        // Drawing is redirected back to the screen surface so nothing keeps drawing into the
        // released offscreen image.
        background = (Graphics2) GameState.screenGraphics;
        ballShadow = null;
        pitchImage = null;
        pitchTiles = null;
        pitchLayer = null;
        freeGrassBuffers();
        shadowImage = null;
    }

    /**
     * Fills the grass stripe tables (53 rows of 112 cells) for the normal or the wide stripe layout.
     */
    public static void buildGrassTable(boolean bottomHalf) {
        // The grass grid is 53 rows by 112 cells of 16 pixels, which is 1792 pixels across and
        // 5936 cells. This matches allocGrassBuffers.
        int halfStep, stepAcross, rowCount;

        if (bottomHalf) {
            halfStep = 85; stepAcross = 550;
            rowCount = 12; grassLevels = 28; grassReady = true;
            GameState.enterMode(12, false);
        } else {
            halfStep = 31; stepAcross = 57;
            rowCount = 60; grassLevels = 28;
            grassReady = false;
        }

        int[] levelX = new int[grassLevels + 1];
        int[] rowX = new int[rowCount];
        int[] rowY = new int[rowCount];
        int pitchCenterX = 888;

        if (bottomHalf) {
            levelX[0]  = 0;   levelX[1]  = 10;  levelX[2]  = 22;  levelX[3]  = 40;
            levelX[4]  = 58;  levelX[5]  = 84;  levelX[6]  = 120; levelX[7]  = 168;
            levelX[8]  = 261; levelX[9]  = 297; levelX[10] = 270; levelX[11] = 270;
            levelX[12]  = 270; levelX[13] = 327; levelX[14] = 358; levelX[15] = 391;
            levelX[16] = 427; levelX[17] = 463; levelX[18] = 502; levelX[19] = 541;
            levelX[20] = 583; levelX[21] = 627; levelX[22] = 672; levelX[23] = 718;
            levelX[24] = 766; levelX[25] = 816; levelX[26] = 867; levelX[27] = 925;
        } else {
            levelX[0]  = 0;   levelX[1]  = 14;  levelX[2]  = 31;  levelX[3]  = 47;
            levelX[4]  = 64;  levelX[5]  = 82;  levelX[6]  = 100; levelX[7]  = 118;
            levelX[8]  = 137; levelX[9]  = 156; levelX[10] = 177; levelX[11] = 198;
            levelX[12] = 219; levelX[13] = 244; levelX[14] = 267; levelX[15] = 292;
            levelX[16] = 319; levelX[17] = 346; levelX[18] = 375; levelX[19] = 404;
            levelX[20] = 435; levelX[21] = 468; levelX[22] = 501; levelX[23] = 536;
            levelX[24] = 572; levelX[25] = 609; levelX[26] = 647; levelX[27] = 691;
            levelX[28] = 731;
        }

        allocGrassBuffers();

        // The first half of the stripe edges lies left of x = 888, and the second half mirrors it
        // to the right. For example, with halfStep 31, edge 0 is at 888 - 15 = 873 and its mirror
        // is at 903.
        for (int i = 0; i < rowCount / 2; i++) {
            rowX[i] = pitchCenterX - i * halfStep - halfStep / 2;
            rowY[i] = pitchCenterX - i * stepAcross - stepAcross / 2;
        }
        for (int i = 0; i < rowCount / 2; i++) {
            rowX[i + rowCount / 2] = pitchCenterX + (pitchCenterX - rowX[i]);
            rowY[i + rowCount / 2] = pitchCenterX + (pitchCenterX - rowY[i]);
        }

        // 0x7FFF marks a cell that no stripe edge has reached yet.
        for (int i = 0; i < 53 * 112; i++) grassHeights[i] = 0x7FFF;

        for (int g = 0; g < rowCount; g++) {
            // Positions are 16.16 fixed point. Each edge runs in a straight line from rowX at the
            // top to rowY at the bottom, over 53 rows.
            int slope32 = (rowY[g] - rowX[g] << 16) / 53;
            int ox32 = rowX[g] << 16;
            for (int s = 0; s < 54; s++) {
                int laneParity = (g < rowCount / 2) ? (g & 1) : ((g & 1) ^ 1);
                // Edges left of 0 or beyond 1792 pixels still step on, so later rows stay on the
                // line.
                if (ox32 < 0 || (ox32 >> 16) >= 1792) { ox32 += slope32; continue; }

                int idx = s * 112 + (ox32 >> 16) / 16;
                if (s < 53) {
                    // This is the edge's position inside its 16-pixel cell. The 16.16 value mod
                    // 2^20 is the offset mod 16 pixels, and >> 9 scales it to 0..2047. For
                    // example, an offset of 8.0 pixels gives 1024.
                    grassHeights[idx] = (short)(((ox32 % 1048576) >> 9) << 0);
                    // Depth is the horizontal travel of the edge over the whole pitch, scaled by
                    // 128 / 848. Edges on the right half have a positive depth and edges on the
                    // left a negative one.
                    grassDepths[idx] = (byte)(((rowY[g] - rowX[g] << 7) / 848));
                    // + binds before <<, so bits 6 and 7 hold the lane parity plus twice the level
                    // parity. The low bits hold a run length of at most 16.
                    grassCodes[idx] = (byte)(laneParity + computeCrowdOffset(s, levelX) * 2 << 6
                            | grassRunLength(s, levelX));
                }
                // If the row above is still empty at this column, it takes the same edge, moved
                // back by one row's worth of depth (depth * 16).
                if (s > 0 && grassHeights[idx - 112] == 0x7FFF) {
                    grassHeights[idx - 112] = (short)(((ox32 % 1048576) >> 9) << 0);
                    grassDepths[idx - 112] = (byte)(((rowY[g] - rowX[g] << 7) / 848));
                    grassHeights[idx - 112] -= (short)(grassDepths[idx - 112] * 16);
                    grassCodes[idx - 112] = (byte)(laneParity + computeCrowdOffset(s - 1, levelX) * 2 << 6
                            | grassRunLength(s - 1, levelX));
                }
                ox32 += slope32;
            }
        }

        // Fill the first empty cell after a stripe edge in each row
        for (int s = 0; s < 53; s++) {
            // Column 0 has no left neighbor, so it copies from column 1 with the flip condition
            // reversed.
            if (grassHeights[s * 112 + 0] == 0x7FFF && grassHeights[s * 112 + 1] != 0x7FFF) {
                grassHeights[s * 112 + 0] = (short)2048;
                grassDepths[s * 112 + 0] = (byte)0;
                if (grassDepths[s * 112 + 1] == 0) {
                    grassCodes[s * 112 + 0] = (byte)(grassCodes[s * 112 + 1] ^ 64);
                } else {
                    grassCodes[s * 112 + 0] = grassCodes[s * 112 + 1];
                }
            }
            for (int k = 1; k < 112; k++) {
                if (grassHeights[s * 112 + k] == 0x7FFF && grassHeights[s * 112 + k - 1] != 0x7FFF) {
                    grassHeights[s * 112 + k] = (short)2048;
                    grassDepths[s * 112 + k] = (byte)0;
                    if (grassDepths[s * 112 + k - 1] == 0) {
                        grassCodes[s * 112 + k] = grassCodes[s * 112 + k - 1];
                    } else {
                        grassCodes[s * 112 + k] = (byte)(grassCodes[s * 112 + k - 1] ^ 64);
                    }
                }
            }
        }
    }

    private static void allocGrassBuffers() {
        // Existing buffers are reused, so rebuilding the table allocates nothing; every entry is
        // overwritten because the height table is first filled with 0x7FFF.
        if (grassHeights == null) grassHeights = new short[5936];
        if (grassDepths == null) grassDepths = new byte[5936];
        if (grassCodes == null) grassCodes = new byte[5936];
    }

    private static void freeGrassBuffers() {
        grassHeights = null;
        grassDepths = null;
        grassCodes = null;
    }

    private static int computeCrowdOffset(int strip, int[] levelX) {
        // The strip's start in pixels is compared with the level starts, from the highest level
        // down. The parity of the first level at or below it is returned, or 0 when it lies before
        // every level.
        int col = strip * 16;
        for (int l = grassLevels; l > 0; l--) {
            if (col >= levelX[l - 1]) return l & 1;
        }
        return 0;
    }

    private static int grassRunLength(int strip, int[] levelX) {
        int col = strip * 16;
        for (int l = grassLevels; l > 0; l--) {
            // This is the distance in pixels to a level boundary that falls strictly inside the
            // strip's 16 pixels, or 16 when there is none. For example, a strip starting at 48
            // with a boundary at 58 returns 10.
            if (levelX[l - 1] - col > 0 && levelX[l - 1] - col < 16)
                return levelX[l - 1] - col;
        }
        return 16;
    }

    private static void drawCrowdChunk(Image2 charPalImg, short[] tileData, Sprite grassSpr) {
        // The buffer is 208 by 336, which is the 180 by 320 view plus 28 and 16 pixels of margin.
        ballShadow = ImageFactory.createImage(208, 336);
        background = ballShadow.getSurface();
        // MAX_VALUE cannot equal any real camera position, so the first comparison with the camera
        // always sees a change.
        lastCameraX = Integer.MAX_VALUE;
        lastCameraY = Integer.MAX_VALUE;
        pitchImage = charPalImg;
        pitchTiles = tileData;
        pitchLayer = grassSpr;
        grassRows = 112;
    }

}
