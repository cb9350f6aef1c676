package unnamed;

public class HudRenderer implements Tables {
    private static int clipHeight;
    public static int frameTick;
    public static boolean isVisible;
    public static boolean adVisible;
    public static int viewX;
    public static int viewY;
    private static RasterImage ballShadow;
    private static Canvas2 background;
    private static int lastCameraX;
    private static int lastCameraY;
    private static RasterImage pitchImage;
    private static short[] pitchTiles;
    private static Sprite pitchLayer;
    private static byte[] tileOffsets = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
    private static int grassMode;
    private static int bottomTileRow;
    private static int grassRows;
    private static RasterImage shadowImage;
    private static int[] colorPair;
    public static int pitchKind;
    private static int charYOffset;
    private static int[] drawOrder = {0, 2, 1, 3};
    private static int grassLevels;
    private static short[] grassHeights;
    private static byte[] grassDepths;
    private static byte[] grassCodes;
    public static boolean grassReady;
    private static RasterImage overlayImage;
    private static RasterImage panelImage;
    private static int panelX;
    private static int panelY;
    private static int panelState = 0;
    public static int screenTop;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] lineXs; // ad05
    private static int[] lineYs; // ad06
    private static int[] lineWidths; // ad07
    private static int[] lineBottoms; // ad08
    private static int[] lineLengths; // ad09
    private static int[] lineTops; // ad10
    private static int[] lineSteps; // ad11
    private static int[] lineKinds; // ad12
    private static int[] lineFlags; // ad13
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
    public static SdkString textFont;
    private static SdkString labelText;
    private static SdkString infoText;
    private static SdkString titleText;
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
    static boolean fadeActive;
    private static int[] glowX;
    private static int[] glowY;
    private static short[][] glowTable;
    private static int flashLevel;
    public static int flashStep;
    // Set by the menu (kickoff side, match clock reset) and by ActorMotion (formation step
    // counter, clamped to 25); the menu centres drawPlayerFigure figures with figureOffsetX.
    public static int kickoffSide;
    public static int elapsed;
    public static int formationOffset;
    public static int figureOffsetX;
    private static Sprite[] ballSprites;
    private static Sprite[][] buttonSprites;
    private static Sprite[] legSprites;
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
    /** Box-icon images indexed 0..3 for a hint icon */
    private static RasterImage[] iconImages;
    private static int sideX;
    private static int iconIndex;
    private static int sideWidth;
    public static int sideCount;
    private static int sideIndex;
    private static int sideStep;
    private static int fillLevel;
    private static int fillDirection;
    public static int clockValue;
    private static SdkString clockText;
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
    private static RasterImage cardBase;
    private static RasterImage[] cardIcons = new RasterImage[4];
    public static int markerSize = 48;
    private static byte[] adData;
    private static boolean cardShown;
    public static Sprite gridSprite;
    private static int[] slotBuffer = new int[9];
    private static int[] slotTargets = new int[9];
    private static int animFrame = 0;
    private static int fadeCounter;
    // 2 when the screen is fully shown, 1 when it is fully covered, 0 while fading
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
    private static Sprite refereeSprite;
    private static Sprite refereeCardSprite;
    private static int anchorX;
    private static int anchorY;
    public static boolean goalVisible;
    private static Sprite goalShootoutSprite;
    private static Sprite ballShootoutSprite;
    private static Sprite shootoutTakerSprite;
    private static Sprite shootoutKeeperSprite;
    private static Sprite bannerBoardSprite;
    private static Sprite aimSprite;
    private static Sprite dugoutSprite;
    private static Sprite netSprite;
    public static int pitchScale;
    private static RasterImage crowdImage;
    private static Canvas2 crowdGraphics;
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
            GameController.stageRestart = 1;
        }
    }

    /**
     * Releases the assets loaded by the loading stages.
     */
    public static void restoreDisplay() {
        // The argument is true only when the canvas is not paused; it is passed on to
        // releaseReplay.
        loadAssets(Assets.paused == false);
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
    public static void paintLayers(Canvas2 buf) {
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
            if (!Assets.teamViewKept) {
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
            loadFadeColors();
            loadResults(true);
            break;
        }
        case 3: {
            loadGoal();
            initAdData();
            loadManagerSprite(false);
            loadRefereeSprites();
            loadSetPiece();
            break;
        }
        case 4: {
            loadCornerSprites();
            loadStands();
            loadAdPic();
            initCrowdSprites();
            loadTrailImages();
            initReplay();
            break;
        }
        case 5: {
            loadFlags();
            loadIcons();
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
            if (!Assets.teamViewKept) {
                onFadeHook();
            }

            // Images and tables are dropped first; the sprites and buffers of the HUD, the
            // shoot-out and the replay follow.
            unloadAll();
            unloadPlayerSprites();
            unloadManagerSprite();
            unloadRefereeSprites();
            freeBuffers();
            releaseCornerSprites();
            releaseAdPositions();
            releaseAll();
            unloadBallSprites();
            releaseFlags();
            releaseGoal();
            releaseMultibox(false);
            unloadSetPiece();
            releaseResources();
            unloadShootoutSprites();
            unloadGloves();
            unloadFrames();

            // The replay buffers are released only after the frames are unloaded.
            releaseReplay(forward);

            releaseFadeColors();
            unloadResults();
            clearCache();
            clearBuffers();
            System.gc();
        } catch (Exception e) {
            GameController.stageRestart = 1;
        }
    }

    private static void paintPitch() {
        // State 7 skips both game updates and camera movement for this frame.
        if (GameController.state == 7) {
            return;
        }

        // With the replay showing, game logic and the camera are frozen (each replay frame brings
        // its own camera position), but the animation, the replay and the tick check below still
        // advance.
        if (!crowdVisible) {
            updateBallDirection();
            chooseState();
            applyTarget();
            clampTarget();
            updateCamera();
            moveCamera();
            clampCamera();
            rebuildSpriteLayout();
            updateBadgeFade();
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
        updateReplay();
        tickCheck();
    }

    private static void drawPitch(Canvas2 g) {
        // Draw order is back to front. Later calls paint over earlier ones, so moving a call
        // changes what covers what.
        g.setClip(0, 0, 180, 320);
        if (!MatchController.isMenuShown()) {
            if (MatchController.updateReplayFlag()) {
                // The fixed shoot-out view draws its own pitch, crowd, goal and players.
                drawScene(g);
            } else {
                drawTiles(g);
                drawBackground(g);
                drawCornerShadows(g);
                // Players are drawn in two passes so that some appear in front of the keeper,
                // referee and corner flags and some behind.
                drawGoalBanner(g, true);
                drawSprite(g, false);
                drawWinnerBanner(g);
                drawTrajectory(g, true);
                drawGoalBanner(g, false);
                drawGloves(g);
                drawTrajectory(g, false);
                drawWinner(g);
                drawFade(g);
                drawTrail(g);
                drawReplay(g);
            }
            // The first fade pass covers the pitch but not the HUD; the second pass at the end
            // covers everything. Only one of the two draws in any match state.
            drawFadeIfNeeded(g, false);
            render(g);
            drawHint(g);
            drawFormation(g);
            drawControls(g);
        }
        drawFadeIfNeeded(g, true);
    }

    private static void loadCharSprites() {
        colorPair = new int[4];
        // Copy the canvas palette so the contrast adjustment below never changes
        // Assets.colorPairs.
        for (int i = 0; i < 4; i++) colorPair[i] = Assets.colorPairs[i];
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
        byte[] charData = Resources.loadBytes(charName + ".png");
        RasterImage charImage = createImage(charData,
                Resources.getResourceLength(charName + ".png"),
                colorPair, false);

        short[] tileData;
        if (MatchController.gameMode == 2) {
            // Random grass tiles instead of the stored pitch layout
            tileData = new short[1221];
            for (int tile = 0; tile < 111; tile++) {
                for (int row = 0; row < 11; row++) {
                    // abs keeps the value in 0..3 even when the random number is negative.
                    short base = (short)(Trig.abs(Trig.nextRandom() % 4));
                    if (row < 12) base = (short)(base + 0);
                    else if (row < 13) base = (short)(base + 4);
                    else if (row < 13) base = (short)(base + 12);
                    else base = (short)(base + 8);
                    tileData[row * 111 + tile] = base;
                }
            }
        } else {
            short[] cPixelData = Resources.loadShorts(charFile, false);
            tileData = cPixelData;
        }

        byte[] grassPalData = Resources.loadBytes("/grasspal.bin");
        // Bytes 4 and 5 of the palette file hold its size as a little-endian 16-bit value, and
        // palette data starts at byte 8.
        int palSizeE2E = (grassPalData[4] & 0xFF)
                | ((grassPalData[5] & 0xFF) << 8);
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

        shadowImage = Resources.loadSprite("/stand_shadow.png");

        drawCrowdChunk(charImage, tileData, grassSprite);
    }

    /** Releases the pitch view's images, tiles and grass buffers. */
    private static void unloadAll() {
        colorPair = null;
        // Drawing is redirected back to the screen surface so nothing keeps drawing into the
        // released offscreen image.
        background = (Canvas2) MatchController.screenGraphics;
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
            MatchController.setOption(12, false);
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
                grassHeights[s * 112 + 0] = 2048;
                grassDepths[s * 112 + 0] = 0;
                if (grassDepths[s * 112 + 1] == 0) {
                    grassCodes[s * 112 + 0] = (byte)(grassCodes[s * 112 + 1] ^ 64);
                } else {
                    grassCodes[s * 112 + 0] = grassCodes[s * 112 + 1];
                }
            }
            for (int k = 1; k < 112; k++) {
                if (grassHeights[s * 112 + k] == 0x7FFF && grassHeights[s * 112 + k - 1] != 0x7FFF) {
                    grassHeights[s * 112 + k] = 2048;
                    grassDepths[s * 112 + k] = 0;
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

    private static void drawCrowdChunk(RasterImage charPalImg, short[] tileData, Sprite grassSpr) {
        // The buffer is 208 by 336, which is the 180 by 320 view plus 28 and 16 pixels of margin.
        ballShadow = Log.createImage(208, 336);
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

    private static final int MAX_CORNER_FLAGS = 4;

    private static SdkString textLabel;

    private static Sprite ballSprite3;

    private static void drawTiles(Canvas2 canvas) {
        int mapViewW = 192;
        int mapViewH = 320;
        int mapW = 208;
        int mapH = 336;
        int cameraPixelX;
        int cameraPixelY;
        if (MatchController.updateReplayFlag()) {
            cameraPixelX = 1072;
            cameraPixelY = -97;
        } else {
            cameraPixelX = viewX;
            cameraPixelY = viewY;
        }

        // The camera Y is offset by 176 before any wrap or index is taken, so the replay Y of -97
        // becomes 79 and the modulo below stays non-negative for it.
        cameraPixelY += 176;
        // The back buffer wraps every 208 by 336 pixels; e.g. camera X 1072 gives a scroll of 1072
        // % 208 = 32.
        int cameraScrollX = cameraPixelX % mapW;
        int cameraScrollY = cameraPixelY % mapH;
        // Tile deltas are counted in whole 16-pixel cells, so motion inside one cell redraws
        // nothing and only the four blits below shift the view.
        int dx = (cameraPixelX >> 4) - (lastCameraX >> 4);
        int dy = (cameraPixelY >> 4) - (lastCameraY >> 4);
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // A jump of more than 8 cells on either axis is treated as a full refresh: every column of
        // the 208-pixel buffer (13 columns) is redrawn and the row pass is skipped.
        if (dx > 8 || dy > 8) {
            dy = 0;
            dx = mapW >> 4;
        }
        background.setClip(0, 0, ballShadow.getWidth(), ballShadow.getHeight());
        if (dx > 0) {
            int t = 16;
            int tileX = (cameraScrollX >> 4) * t;
            int tileY = cameraScrollY & ~(t - 1);
            // The pitch tile map is 111 cells wide, so a cell index is row * 111 + column; the
            // grass map uses grassRows as its row stride instead.
            int pitchIndex = (cameraPixelY >> 4) * 111 + (cameraPixelX >> 4);
            int grassIndex = (cameraPixelY >> 4) * grassRows + (cameraPixelX >> 4);
            // When moving right, the freshly exposed columns sit on the far side of the 192-pixel
            // view, so drawing starts dx - 1 columns before its right edge and wraps inside the
            // buffer.
            if (cameraPixelX > lastCameraX) {
                tileX += mapViewW - (dx - 1) * t;
                if (tileX >= mapW) {
                    tileX -= mapW;
                }
                pitchIndex += (mapViewW / 16) - (dx - 1);
                grassIndex += (mapViewW / 16) - (dx - 1);
            }
            // The grass index is lifted 12 rows above the pitch index; the inner loop adds one row
            // stride before its first draw, so drawing begins 11 rows up.
            int grassStart = grassIndex - 12 * grassRows;
            int pitchColumn = pitchIndex;
            int grassColumn = grassStart;
            int grassAbove = grassStart - grassRows;
            for (int i = 0; i < dx; i++) {
                int pitchCell = pitchColumn;
                int grassCell = grassColumn;
                for (int j = mapH >> 4; j > 0; j--) {
                    grassCell += grassRows;
                    drawBallShadow(background, tileX, tileY, grassCell);
                    // Cells at 1221 and beyond are outside the pitch tile map, so only the grass
                    // layer is drawn there.
                    if (pitchCell < 1221) {
                        int tileCode = pitchTiles[pitchCell] & 0xFFFF;
                        // A tile code keeps a 2-bit rotation in bits 14-15 and a 14-bit cell
                        // number below, which is multiplied by 16 to give its source X (high byte,
                        // divided by 16) and source Y (low byte) in the pitch image.
                        int rotation = (tileCode & '\uc000') >> 14;
                        int tileOffset = (tileCode & 16383) << 4;
                        int srcX = (tileOffset & '\uff00') >> 4;
                        int srcY = tileOffset & 255;
                        int transform = drawOrder[rotation];
                        // Each tile is clipped to its own 16-pixel cell, so the rotated draw
                        // cannot bleed into its neighbours in the buffer.
                        background.setClip(tileX, tileY, t, t);
                        background.drawRegion(pitchImage, srcX, srcY, t, t, transform, tileX,
                                             tileY, Sprite.identity(20));
                    }
                    pitchCell += 111;
                    tileY += t;
                    if (tileY >= mapH) {
                        tileY = 0;
                    }
                }
                tileX += t;
                if (tileX >= mapW) {
                    tileX = 0;
                }
                pitchColumn++;
                grassColumn++;
            }
        }
        if (dy > 0) {
            int t = 16;
            int tileX = (cameraScrollX >> 4) * t;
            int tileY = cameraScrollY & ~(t - 1);
            int pitchIndex = (cameraPixelY >> 4) * 111 + (cameraPixelX >> 4);
            int grassIndex = (cameraPixelY >> 4) * grassRows + (cameraPixelX >> 4);
            if (cameraPixelY > lastCameraY) {
                tileY += mapViewH - (dy - 1) * t;
                if (tileY >= mapH) {
                    tileY -= mapH;
                }
                pitchIndex += ((mapViewH / 16) - (dy - 1)) * 111;
                grassIndex += ((mapViewH / 16) - (dy - 1)) * grassRows;
            }
            // The row pass starts 11 rows up directly, because its inner loop steps grass one
            // column at a time instead of one row.
            int grassStart = grassIndex - 11 * grassRows;
            int pitchRow = pitchIndex;
            int grassRow = grassStart;
            for (int i = 0; i < dy; i++) {
                int pitchCell = pitchRow;
                // One is taken off here because the loop increments before drawing, so the first
                // draw lands on grassRow itself.
                int grassCell = grassRow - 1;
                for (int j = mapW >> 4; j > 0; j--) {
                    grassCell++;
                    drawBallShadow(background, tileX, tileY, grassCell);
                    if (pitchCell < 1221) {
                        int tileCode = pitchTiles[pitchCell] & 0xFFFF;
                        int rotation = (tileCode & '\uc000') >> 14;
                        int tileOffset = (tileCode & 16383) << 4;
                        int srcX = (tileOffset & '\uff00') >> 4;
                        int srcY = tileOffset & 255;
                        int transform = drawOrder[rotation];
                        background.setClip(tileX, tileY, t, t);
                        background.drawRegion(pitchImage, srcX, srcY, t, t, transform, tileX,
                                             tileY, Sprite.identity(20));
                    }
                    pitchCell++;
                    tileX += t;
                    if (tileX >= mapW) {
                        tileX = 0;
                    }
                }
                tileY += t;
                if (tileY >= mapH) {
                    tileY = 0;
                }
                pitchRow += 111;
                grassRow += grassRows;
            }
        }
        // The wrapped buffer is blitted four times, shifted by 208 and 336, so the view is covered
        // whatever the scroll offsets are.
        canvas.drawImage(ballShadow, -cameraScrollX, -cameraScrollY, Sprite.identity(20));
        canvas.drawImage(ballShadow, -cameraScrollX + mapW, -cameraScrollY, Sprite.identity(20));
        canvas.drawImage(ballShadow, -cameraScrollX, -cameraScrollY + mapH, Sprite.identity(20));
        canvas.drawImage(ballShadow, -cameraScrollX + mapW, -cameraScrollY + mapH, Sprite.identity(20));
        // The last positions are stored only after both passes, since both passes compare against
        // the previous frame.
        lastCameraX = cameraPixelX;
        lastCameraY = cameraPixelY;
    }

    private static void drawBallShadow(Canvas2 canvas, int x, int y, int tileIndex) {
        // Indices outside the 32-row grass map get a flat magenta square instead of a lookup,
        // which keeps the grass arrays from being read out of range.
        if (tileIndex < 0 || tileIndex >= (grassRows * 32)) {
            canvas.setColor(16711935);
            canvas.fillRect(x, y, 16, 16);
            return;
        }
        if (pitchKind == 1) {
            // This layout uses a 112-column grid, so index 113 is column 1 of row 1, at pixel (16,
            // 16).
            int rowY = (tileIndex / 112) * 16;
            int columnX = (tileIndex % 112) * 16;
            // outside the two slanted pitch edges a plain filler tile is drawn
            if (columnX < (((-rowY + 560) << 8) / 456) ||
                columnX >= (((-rowY - 2581) << 8) / -455)) {
                canvas.setClip(x, y, 16, 16);
                canvas.drawRegion(pitchImage, 0, 192 + 16 * (tileIndex & 1), 16, 16,
                                 0, x, y, Sprite.identity(20));
                return;
            }
        }
        RasterImage tileSprite;
        // In game mode 1, the first four grass rows take their image from the grassMode frame, and
        // every other row takes it from the bottomTileRow frame.
        if (MatchController.gameMode == 1 && tileIndex < (grassRows * 4)) {
            tileSprite = pitchLayer.frames[grassMode][0];
        } else {
            tileSprite = pitchLayer.frames[bottomTileRow][0];
        }

        // In game mode 1, the fifth grass row also gets the shadow strip drawn over it after the
        // grass.
        int heightShiftTable = 0;
        if (MatchController.gameMode == 1 &&
            tileIndex >= (grassRows * 4) &&
            tileIndex < (grassRows * 5)) {
            heightShiftTable = 1;
        }

        int tileHeight = grassHeights[tileIndex];
        int tileSlope = grassDepths[tileIndex];
        // Adding the low 7 bits to bit 7 gives the unsigned byte, 0-255: bits 6-7 choose an even
        // offset into the key table, and bits 0-5 give the row where the split happens.
        int terrainId = (grassCodes[tileIndex] & 127) +
            (grassCodes[tileIndex] & 0x80);
        int keyIndex = (terrainId >> 5) & 6;
        int splitRow = terrainId & 63;
        // A height of 32767 marks a cell with no grass data, and it is painted flat green.
        if (tileHeight == 32767) {
            canvas.setColor(65280);
            canvas.fillRect(x, y, 16, 16);
            return;
        }
        // Flat cells are drawn in one blit from the second half of the offset table; sloped cells
        // are drawn as eight 2-pixel strips.
        if (tileSlope == 0) {
            canvas.setClip(x, y, 16, 16);
            canvas.drawImage(tileSprite, x - tileOffsets[keyIndex + 8 + 0],
                             y - (tileOffsets[keyIndex + 8 + 1] - splitRow),
                             Sprite.identity(20));
        } else {
            int tileSize = 16;
            for (int row = 0; row < tileSize; row += 2) {
                // At the split row, the table offset toggles by 4, switching to the other offset
                // pair for the remaining strips.
                if ((row == splitRow) || (row + 1) == splitRow) {
                    keyIndex = keyIndex ^ 4;
                }
                canvas.setClip(x, y + row, tileSize, 2);
                canvas.drawImage(tileSprite,
                                 x - (tileOffsets[keyIndex + 0] - (tileHeight >> 7)),
                                 y - tileOffsets[keyIndex + 1],
                                 Sprite.identity(20));
                // Height grows by twice the slope per strip because each strip covers two pixel
                // rows; the draw uses the height divided by 128 as its horizontal shift.
                tileHeight += tileSlope << 1;
            }
        }
        if (heightShiftTable != 0) {
            int tileWidth = 16;
            // The shadow strip repeats across its own width, so the column within it is the tile
            // column modulo its width in tiles.
            int tileOffset = (x / tileWidth) % (shadowImage.getWidth() / tileWidth);
            canvas.setClip(x, y, tileWidth, tileWidth);
            canvas.drawImage(shadowImage, x - tileOffset * tileWidth, y,
                             Sprite.identity(20));
        }
    }

    private static void loadBallImages() {
        panelImage = Resources.loadSprite("/ball.png");
        overlayImage = Resources.loadSprite("/bouncespot.png");
    }

    private static void releaseBallImages() {
        panelImage = null;
        overlayImage = null;
    }

    private static void updateBallDirection() {
        int oldDirection = 0;
        int deltaX = ActorMotion.ballState[0] - panelX;
        int deltaY = ActorMotion.ballState[1] - panelY;
        // A ball that has not moved since last frame keeps its spin frame.
        if ((deltaY) == 0 && (deltaX) == 0) {
            oldDirection = ActorMotion.ballState[9];
        } else if (ActorMotion.ballState[2] >= 50) {
            // At ball state index 2 of 50 or more, a random frame from 0 to 7 is drawn again and
            // again until it differs from last frame's.
            do {
                ActorMotion.ballState[9] =
                    Trig.abs(Trig.nextRandom() & 7);
                oldDirection = panelState;
            } while (oldDirection == ActorMotion.ballState[9]);
            oldDirection = panelState;
        } else {
            oldDirection = ActorMotion.ballState[9];
            int ballDistance;
            // Speed thresholds are scaled by frame rate so the spin looks the same at any rate;
            // e.g. at 20 fps fast is 256 and slow is 128.
            int fastSpeed = (int) (5120.0 / GameController.frameRate);
            int slowSpeed = (int) (2560.0 / GameController.frameRate);
            int moveDeltaX;
            int moveDeltaY;
            int moveDeltaZ;
            if (!MatchController.canShoot() &&
                (ActorMotion.ballState[6] & 12) == 0) {
                // Index 10 packs which player is used: bit 0 is the first index, and the higher
                // bits are the second.
                moveDeltaX = ActorMotion.ballState[10] & 1;
                moveDeltaY = ActorMotion.ballState[10] >> 1;
                int playerDirection =
                    ActorMotion.playerStates[moveDeltaX][moveDeltaY]
                    [23];
                if (playerDirection < 180) {
                    ballDistance = slowSpeed >> 1;
                } else if (playerDirection <= 256) {
                    ballDistance = slowSpeed + 1;
                } else {
                    ballDistance = fastSpeed + 1;
                }
            } else {
                moveDeltaX = ActorMotion.ballState[3];
                moveDeltaY = ActorMotion.ballState[4];
                moveDeltaZ = ActorMotion.ballState[5];
                // Otherwise the speed is the length of the 3D velocity vector in state indices 3
                // to 5.
                ballDistance = Trig.isqrt(moveDeltaX * moveDeltaX +
                                          moveDeltaY * moveDeltaY +
                                          moveDeltaZ * moveDeltaZ);
            }

            // Faster balls step the 8-frame spin by 3 or 2 frames, and slow ones by 1, all
            // wrapping modulo 8.
            if (ballDistance > fastSpeed) {
                ActorMotion.ballState[9] = (ActorMotion.ballState[9] + 3) & 7;
            } else if (ballDistance > slowSpeed) {
                ActorMotion.ballState[9] = (ActorMotion.ballState[9] + 2) & 7;
            } else {
                ActorMotion.ballState[9] = (oldDirection + 1) & 7;
            }

        }
        panelX = ActorMotion.ballState[0];
        panelY = ActorMotion.ballState[1];
        panelState = ActorMotion.ballState[9];
    }

    private static void drawTarget(Canvas2 canvas) {
    }

    public static void computeScreenOffset(int[] outPos) {
    }

    private static void drawPitchMarkers(Canvas2 canvas) {
    }

    private static void loadTrailImages() {
    }

    private static void releaseTrailImages() {
    }

    private static void drawTrail(Canvas2 canvas) {
    }

    private static void updateTrail() {
    }

    private static void loadCar() {
    }

    private static void releaseCar() {
    }

    private static void drawPackedCar(Canvas2 canvas, int packedPos) {
    }

    private static void releasePlayerSprites() {
    }

    private static void drawPlayer(Canvas2 canvas, int packedPos) {
    }

    private static void loadArrowSprites() {
    }

    private static void releaseArrowSprites() {
    }

    private static void drawArrowSprites(Canvas2 canvas) {
    }

    private static void loadBoardGrids() {
    }

    private static void releaseBoardGrids() {
    }

    private static void drawBoard(Canvas2 canvas, boolean paused) {
    }

    private static void loadContentImages() {
    }

    private static void releaseContentImages() {
    }

    private static void drawIntroPanel(Canvas2 canvas, int state) {
    }

    public static void drawPlayerFigure(Canvas2 canvas, int x, int y,
                                       int frame, int state, boolean showBall) {
        // The state word packs, from the top down: bits 9-10, bit 8, bits 6-7, bit 5, bits 3-4 and
        // bits 1-2; bit 0 replaces the bits 3-4 value with 4 plus the bits 1-2 value.
        int bootPalette = (state >> 9) & 3;
        int sidePalette = (state >> 8) & 1;
        int kitSet = (state >> 6) & 3;
        int keeper = (state >> 5) & 1;
        int hairPalette = (state >> 3) & 3;
        int skinPalette = (state >> 1) & 3;
        if ((state & 1) != 0) {
            hairPalette = 4 + skinPalette;
        }
        int layer1Palette = skinPalette;
        // When bit 5 is set, the first two layers take fixed cells: 0 and 0 if the bits 6-7 value
        // is 2, and 2 and 3 otherwise.
        if (keeper != 0) {
            if (kitSet == 2) {
                sidePalette = 0;
                layer1Palette = 0;
            } else {
                sidePalette = 2;
                layer1Palette = 3;
            }
        }
        if (MatchController.matchState == 1 &&
            MatchController.subState == 1) {
            if (screenTop != 0) {
            }

            int attackRectX = 857;
            int attackRectY = -72;
            int attackRectHeight = 320;
            int attackRectWidth = 60;
            // In match state 1, substate 1, drawing is clipped to a fixed world strip 60 pixels
            // wide at (857, -72), converted to screen space.
            Sprite.setClipRect(canvas, attackRectX - viewX,
                               attackRectY - viewY + charYOffset,
                               attackRectWidth,
                               attackRectHeight -
                               (attackRectY - viewY + charYOffset));
        }
        int zero = 0;
        buttonSprites[kitSet][0].drawCell(canvas, x + zero, y, frame,
                                                sidePalette, 0, 0);
        buttonSprites[kitSet][1].drawCell(canvas, x + zero, y, frame,
                                                layer1Palette, 0, 0);
        buttonSprites[kitSet][2].drawCell(canvas, x + zero, y, frame,
                                                skinPalette, 0, 0);
        buttonSprites[kitSet][3].drawCell(canvas, x + zero, y, frame,
                                                hairPalette, 0, 0);
        buttonSprites[kitSet][4].drawCell(canvas, x + zero, y, frame,
                                                bootPalette, 0, 0);
        // The leg overlay is drawn only when the mapped cell is less than the length of its
        // colorMap row; larger values skip it.
        if (colorMap[kitSet][frame] < colorMap[kitSet].length) {
            legSprites[0].drawCell(canvas, x - 17, y - 40,
                                      colorMap[kitSet][frame], sidePalette,
                                      0, 0);
            legSprites[1].drawCell(canvas, x - 17, y - 40,
                                      colorMap[kitSet][frame], skinPalette,
                                      0, 0);
            legSprites[2].drawCell(canvas, x - 17, y - 40,
                                      colorMap[kitSet][frame], bootPalette, 0, 0);
        }
        if (showBall) {
            ballSprites[kitSet].drawCell(canvas, x, y, frame, 0, 0, 0);
        }
    }

    private static int countBits(int v) {
        int result;
        // Each step clears the lowest set bit, so the loop runs once per set bit; e.g. 0b1011
        // gives 3.
        for (result = 0; v != 0; result++) {
            v = v & (v - 1);
        }
        return result;
    }

    private static void initAdData() {
        loadAdData();
    }

    private static void loadAdData() {
        // This guard makes repeated calls cheap: the nine tables are read only once.
        if (!worldAssetLoaded) {
            lineXs = Resources.loadInts("/ad05.bin", true);
            lineYs = Resources.loadInts("/ad06.bin", true);
            lineWidths = Resources.loadInts("/ad07.bin", true);
            lineBottoms = Resources.loadInts("/ad08.bin", true);
            lineLengths = Resources.loadInts("/ad09.bin", true);
            lineTops = Resources.loadInts("/ad10.bin", true);
            lineSteps = Resources.loadInts("/ad11.bin", true);
            lineKinds = Resources.loadInts("/ad12.bin", true);
            lineFlags = Resources.loadInts("/ad13.bin", true);
            worldAssetLoaded = true;
        }

    }

    private static void releaseAdData() {
    }

    private static void drawBackground(Canvas2 canvas) {
        canvas.setClip(0, 0, 180, clipHeight);
        drawMapObjects(canvas);
    }

    private static void drawMapObjects(Canvas2 canvas) {
        canvas.setClip(0, 0, 180, 320);
        canvas.setColor(12249238); // FLAT COLOR
        drawCrowdRow(canvas, lineTops, 0, 14);
        if (grassStyle == 0) {
            canvas.setColor(12249238); // FLAT COLOR
        } else {
            canvas.setColor(12249238); // FLAT COLOR
        }
        drawCrowdRow(canvas, lineXs, 0, 14);
        drawCrowdRow(canvas, lineYs, 0, 8);
        drawCrowdRow(canvas, lineWidths, 0, 8);
        drawCrowdRow(canvas, lineBottoms, 0, 8);
        drawCrowdRow(canvas, lineLengths, 0, 8);
        canvas.setColor(12249238); // FLAT COLOR
        for (int i = 0; i < 10; i++) {
            if (i == 2) {
                if (grassStyle == 0) {
                    canvas.setColor(12249238); // FLAT COLOR
                } else {
                    canvas.setColor(12249238); // FLAT COLOR
                }
            }

            // Values are read in pairs: an (x, y) centre from lineKinds and a (w, h) size from
            // lineSteps, with the top-left being the centre minus half the size.
            int x = lineKinds[i << 1] - (lineSteps[i << 1] >> 1);
            int y = lineKinds[(i << 1) + 1] -
                (lineSteps[(i << 1) + 1] >> 1);
            int w = lineSteps[i << 1];
            int h = lineSteps[(i << 1) + 1];
            int startAngle = lineFlags[i << 1];
            int endAngle = lineFlags[(i << 1) + 1];
            // Shapes outside the camera rectangle are skipped.
            if ((x + w < viewX) || x > (viewX + screenWidth) ||
                (y + h < viewY) || y > (viewY + clipHeight)) {
            } else {
                // The first seven shapes are outlined, and the remaining three are filled.
                if (i < 7) {
                    Sprite.drawArc(canvas, x - viewX, y - viewY, w, h,
                                   startAngle, endAngle);
                } else {
                    Sprite.fillArc(canvas, x - viewX, y - viewY, w, h,
                                   startAngle, endAngle);
                }
            }
        }
    }

    private static void drawCrowdRow(Canvas2 canvas, int[] values, int start,
                                     int length) {
        // The values are a polyline of (x, y) pairs, and each segment joins point k to point k+1;
        // length counts ints, so 14 gives 6 segments.
        for (int index = start; index < (start + length) - 2; index += 2) {
            int xFirst = values[index] - viewX;
            int yFirst = values[index + 1] - viewY;
            int xSecond = values[index + 2] - viewX;
            int ySecond = values[index + 2 + 1] - viewY;
            // A segment is drawn unless both of its ends lie beyond the same edge of the
            // 180-pixel-wide view.
            if (((xFirst >= 0) || (xSecond >= 0)) &&
                ((xFirst <= 180) || (xSecond <= 180)) &&
                ((yFirst >= 0) || (ySecond >= 0)) &&
                ((yFirst <= clipHeight) || (ySecond <= clipHeight))) {
                canvas.drawLine(xFirst, yFirst, xSecond, ySecond);
            }
        }
    }

    private static void loadCornerSprites() {
        cornerFlagSprite = Sprite.load("/corner_flag.spr");
        cornerFlagX = cornerFlagSprite.getCellWidth(0);
        cornerFlagY = cornerFlagSprite.getCellHeight(0);
        cornerShadowSprite = Sprite.load("/corner_shad.spr");
        cornerPositions = new int[MAX_CORNER_FLAGS][2];
        // Each corner's screen position comes from projecting a world corner into screenPos, which
        // is then read right after the call.
        setBallPosition(0, 0, 0);
        cornerPositions[0][0] = screenPos[0];
        cornerPositions[0][1] = screenPos[1];
        setBallPosition(0, 32015, 0);
        cornerPositions[1][0] = screenPos[0];
        cornerPositions[1][1] = screenPos[1];
        setBallPosition(24622, 0, 0);
        cornerPositions[2][0] = screenPos[0];
        cornerPositions[2][1] = screenPos[1];
        setBallPosition(24622, 32015, 0);
        cornerPositions[3][0] = screenPos[0];
        cornerPositions[3][1] = screenPos[1];
    }

    private static void releaseCornerSprites() {
        cornerFlagSprite = null;
        cornerShadowSprite = null;
        cornerPositions = null;
    }

    private static void drawCornerFlag(Canvas2 canvas, int cornerIdx) {
        canvas.setClip(0, 0, 180, clipHeight);
        cornerFlagSprite.drawCell(canvas, cornerPositions[cornerIdx][0] -
                                  viewX,
                                  cornerPositions[cornerIdx][1] - viewY,
                                  cornerIdx, 0, 20, 0);
    }

    private static void drawCornerShadows(Canvas2 canvas) {
        int width = cornerShadowSprite.getCellWidth(0);
        canvas.setClip(0, 0, 180, 320);
        for (int i = 0; i < MAX_CORNER_FLAGS; i++) {
            int spriteX = cornerPositions[i][0] - viewX;
            if (spriteX + cornerShadowSprite.getCellWidth(0) < 0 ||
                spriteX > 180) {
                continue;
            }
            int spriteY = cornerPositions[i][1] - viewY;
            if (spriteY + cornerShadowSprite.getCellHeight(0) < 0 ||
                spriteY > 320) {
                continue;
            }
            // The shadow is drawn shifted right by one cell width from the flag position.
            cornerShadowSprite.drawCell(canvas, cornerPositions[i][0] -
                                        viewX + width,
                                        cornerPositions[i][1] - viewY,
                                        i, 0, 24, 0);
        }
    }

    private static void loadLinePic() {
    }

    private static void releaseLinePic() {
    }

    private static void drawLinePic(Canvas2 canvas, int state) {
    }

    private static void loadAdPic() {
    }

    private static void releaseAdPic() {
    }

    private static void drawAdPic(Canvas2 canvas, int state) {
    }

    private static void loadStands() {
    }

    private static void releaseStands() {
    }

    private static void updateStands() {
    }

    private static void drawStandsTop(Canvas2 canvas) {
    }

    private static void drawStandsBottom(Canvas2 canvas) {
    }

    private static void drawStandsLeft(Canvas2 canvas) {
    }

    private static void drawStandsRight(Canvas2 canvas) {
    }

    private static void loadFlags() {
    }

    private static void releaseFlags() {
    }

    private static void drawFlags(Canvas2 canvas) {
    }

    private static void loadMultiboxes() {
    }

    private static void releaseMultiboxes() {
    }

    private static void drawMultiboxes(Canvas2 canvas, boolean flag) {
    }

    private static void loadGoal() {
    }

    private static void releaseGoal() {
    }

    private static void drawGoal(Canvas2 canvas) {
    }

    private static void loadContentSprites() {
    }

    private static void releaseContentSprites() {
    }

    private static void drawPivotSprites(Canvas2 canvas) {
    }

    private static void loadHalfContent() {
    }

    private static void releaseHalfContent() {
    }

    private static void drawHalfContent(Canvas2 canvas) {
    }

    private static void loadBoardSprite() {
    }

    private static void releaseBoardSprite() {
    }

    private static void drawBoardSprite(Canvas2 canvas, int flag) {
    }

    private static void initQuarterTransition(Canvas2 canvas) {
    }

    private static void runQuarterTransition(Canvas2 canvas) {
    }

    private static void releasePointerSprites() {
    }

    private static void drawPointerSprites(Canvas2 canvas) {
    }

    // Writes each base colour in progressively darker shades as RGB bytes.
    private static byte[] buildPalette(int[] inputPalette, int colorsPerRow,
                                       int paletteCount, boolean isSourcePacked) {
        int inputPaletteIndex = 0;
        int outputIndex = 0;
        if (isSourcePacked) {
            // In packed mode, writing starts at byte 3, so the first RGB slot is left at zero.
            outputIndex = 3;
        }
        byte[] paletteBytes = new byte[colorsPerRow * 3];
        // Only two base colours are read, whatever the value of colorsPerRow.
        for (int colorIndex = 0; colorIndex < 2; colorIndex++) {
            for (int shade = 0; shade < paletteCount; shade++) {
                for (int channel = 0; channel < 3; channel++) {
                    // The darkening per shade is (45 - 3s) * s * 5/6: 0, 35, 65, 90 for shades
                    // 0-3, with results held at 0.
                    int value = (inputPalette[inputPaletteIndex] >> (2 - channel) * 8 & 0xff) -
                        (45 - 3 * shade) * shade * 1000 / 1200;
                    if (value < 0) {
                        value = 0;
                    }
                    paletteBytes[outputIndex + channel] = (byte) (value & 0xff);
                }
                outputIndex += 3;
            }
            inputPaletteIndex++;
        }
        return paletteBytes;
    }

    private static Sprite loadSprite(int paletteCount, String path, int mode) {
        byte[] paletteBytes;
        byte[] secondRow = null;
        byte[] firstRow;
        int[] pair;
        Sprite sprite;
        pair = new int[2];
        // Modes 0 and 2 use the first colour pair; mode 2 also adds a second palette row built
        // from the other pair.
        if (mode == 0 || mode == 2) {
            pair[0] = colorPair[0];
            pair[1] = colorPair[1];
        } else {
            pair[0] = colorPair[2];
            pair[1] = colorPair[3];
        }
        firstRow = buildPalette(pair, paletteCount, 4, true);
        if (mode == 2) {
            pair[0] = colorPair[2];
            pair[1] = colorPair[3];
            secondRow = buildPalette(pair, paletteCount, 4, true);
        }
        if (mode == 2) {
            paletteBytes = new byte[(paletteCount + paletteCount) * 3];
        } else {
            paletteBytes = new byte[paletteCount * 3];
        }
        System.arraycopy(firstRow, 0, paletteBytes, 0, paletteCount * 3);
        if (mode == 2) {
            System.arraycopy(secondRow, 0, paletteBytes, paletteCount * 3,
                             paletteCount * 3);
            secondRow = null;
        }
        firstRow = null;
        if (mode == 2) {
            sprite = Sprite.loadWithData(path,
                                            paletteBytes, 0,
                                            paletteCount, 2, false);
        } else {
            sprite = Sprite.loadWithData(path,
                                            paletteBytes, 0,
                                            paletteCount, 1, false);
        }
        paletteBytes = null;
        return sprite;
    }

    private static void loadMultibox() {
        multiboxSprite = Sprite.load("/net_multibox_new_lowheap.spr");
        multiboxPositions = Resources.loadInts("/ad21.bin", true);
        battleBoxLength = multiboxSprite.getCellWidth(0);
        marginX = multiboxSprite.getCellHeight(0);
    }

    private static void releaseMultibox(boolean b) {
        multiboxSprite = null;
        multiboxPositions = null;
    }

    private static void drawHeaderPortraits() {
    }

    private static void drawMultibox(Canvas2 canvas, int x, boolean y) {
        canvas.setClip(0, 0, 180, 320);
        multiboxSprite.drawCell(canvas, multiboxPositions[x << 1] -
                                viewX,
                                multiboxPositions[(x << 1) + 1] - viewY,
                                x, 0, 20, 0);
    }

    private static void drawStripPanel(Canvas2 canvas) {
    }

    private static void initView() {
        if (MatchController.gameMode == 2) {
            cameraMinY = 12311;
            cameraMaxY = 16007;
            setBallPosition(cameraMinY, cameraMaxY, 0);
            viewX = screenPos[0] - (screenWidth >> 1);
            viewY = screenPos[1] - (screenHeight >> 1);
        }
        easeSteps = GameController.frameRate;
        // For example, a width of 180 gives goalLeft 51, goalRight -18 and goalTop 18.
        goalLeft = screenWidth * 1000 / 350 / 10;
        goalRight = -(screenWidth / 10);
        goalTop = screenWidth / 10;
        adPositions = Resources.loadInts("/ad22.bin", true);
    }

    private static void releaseAdPositions() {
        adPositions = null;
    }

    private static void releaseAll() {
        releaseAdData();
        releaseCrowdSprites();
        releasePlayerSprites();
        initAll();
        unloadIcons();
        releaseBallImages();
    }

    private static RasterImage arcImage;

    private static void chooseState() {
        cooldown--;
        cameraFlip = false;
        cameraSmooth = false;
        cornerY = 7;
        boxVisible = false;
        switch (MatchController.matchState) {
        case 1:
            switch (MatchController.subState) {
            case 2:
                if (MatchController.difficulty == 0) {
                    cameraX = 3;
                    cameraMinY = 12311;
                    switch (MatchController.variant) {
                    case 1:
                        cameraMaxY = 24009;
                        break;
                    case 2:
                        cameraX = 0;
                        break;
                    case 0:
                        if (ActorMotion.playerStates[0][5][0] < 12311) {
                            cameraX = 2;
                            cameraOffsets = ActorMotion.playerStates[0][5];
                            cameraActive = false;
                        } else {
                            cameraX = 3;
                            cameraMinY = 12311;
                        }
                        break;
                    }
                } else {
                    cameraX = 0;
                }
                return;

            case 5:
                if (MatchController.playerBallA != null) {
                    cameraX = 2;
                    cameraOffsets = MatchController.playerBallA;
                    cameraActive = false;
                }
                break;

            case 8:
                if (cameraX != 12) {
                    cameraX = 12;
                    cameraOffsets = ActorMotion.playerStates[MatchController.cellX][MatchController.cellY];
                    cameraLocked = false;
                }
                break;

            case 20:
                cameraX = 0;
                cameraLocked = false;
                break;

            case 1:
            case 55:
                cameraX = 3;
                cameraMinY = ActorMotion.playerStates[0][0][0] - 100;
                cameraMaxY = ActorMotion.playerStates[0][0][1];
                break;

            case 54:
                cameraX = 3;
                cameraMinY = ActorMotion.playerStates[1][0][0] - 100;
                cameraMaxY = ActorMotion.playerStates[1][0][1];
                break;

            case 31:
                if (MatchController.playerBallB != null) {
                    cameraX = 2;
                    cameraOffsets = MatchController.playerBallA;
                    cameraActive = false;
                }
                break;

            case 11:
                if (cameraX != 5 &&
                    cameraX != 6 &&
                    cameraX != 7 &&
                    cameraX != 8 &&
                    cameraX != 9)
                {
                    cornerY = 4;
                    cameraActive = true;
                    cameraLocked = false;
                    cameraMinY = adPositions[2];
                    cameraFlip = false;
                    cameraSmooth = false;
                    if (MatchController.humanSide() == 0) {
                        cameraMaxY = adPositions[1];
                    } else {
                        cameraMaxY = adPositions[0];
                    }
                    cameraX = 5;
                }
                shiftTargetForSide();
                shiftTargetForLift();
                return;

            case 3:
            case 4:
                cameraX = 0;
                break;
            }

            break;

        case 2:
            if (MatchController.gameMode == 2) {
                if (MatchController.canShoot()
                    || ActorMotion.isPassing()
                    || ActorMotion.isHeld())
                {
                    cameraX = 0;
                    cameraLocked = true;
                    break;
                }
                cameraOffsets = ActorMotion.getBallHolder();
                if (cameraOffsets != null) {
                    break;
                }
                cameraX = 0;
                break;
            }

            if (MatchController.canShoot()
                || ActorMotion.isPassing()
                || ActorMotion.isHeld())
            {
                if (MatchController.canShoot()) {
                    cameraX = 0;
                    cameraLocked = true;
                    break;
                }
            } else {
                cameraOffsets = ActorMotion.getBallHolder();
                if (cameraOffsets != null
                        && Trig.distanceSquared(cameraOffsets, ActorMotion.ballState) >> 8 < 512) {
                    cameraX = 2;
                } else {
                    cameraX = 0;
                }
                break;
            }
            cameraX = 1;
            cameraLocked = true;
            break;

        case 6:
        case 9:
            if (ActorMotion.getTeamFlag(MatchController.servingSide)
                    != 2) {
                break;
            }
            if (MatchController.subState == 27
                && cooldown <= 0)
            {
                if (MatchController.players[MatchController.servingSide].jumpState != 0) {
                    cameraX = 13;
                    break;
                }
                if (MatchController.ballTarget != null) {
                    cameraX = 10;
                    break;
                }
                break;
            }
            if (MatchController.subState == 25) {
                cooldown = 24;
                cameraActive = true;
                cameraX = 0;
                break;
            }
            switch (MatchController.subState) {
            default:
                cameraX = 0;
                return;

            case 28:
            case 18:
            case 19:
                cameraX = 2;
                cameraOffsets = MatchController.activeBall;
                return;

            case 26:
            case 17:
                break;
            }

            if (MatchController.players[MatchController.servingSide].jumpState != 0) {
                cameraX = 13;
                break;
            }
            cameraX = 2;
            cameraOffsets = ActorMotion.getPrimaryTarget(MatchController.activeBall);
            if (cameraOffsets == null) {
                cameraX = 0;
                break;
            }
            break;

        case 5:
            if (MatchController.activeBall == null
                    || MatchController.activeBall[28] != 11) {
                if (ActorMotion.getTeamFlag(MatchController.servingSide) == 2
                    && !MatchController.players[MatchController.servingSide].halted)
                {
                    cameraX = 2;
                    cameraOffsets = ActorMotion.getPrimaryTarget(MatchController.activeBall);
                    if (cameraOffsets == null) {
                        cameraX = 0;
                        break;
                    }
                } else cameraX = 0;
                break;
            }
            cameraX = 2;
            cameraOffsets = MatchController.activeBall;
            break;

        case 8:
            if (frameTick == 1) {
                cameraX = 3;
                cameraActive = true;
                cameraMinY = 12311;
                cameraMaxY = 16007;
                break;
            }
            if (frameTick > 22) {
                switch (MatchController.subState) {
                default:
                    cameraX = 0;
                    break;

                case 12:
                case 13:
                    if (MatchController.activeBall == null) {
                        cameraX = 0;
                        break;
                    }
                    if (MatchController.activeBall[28] == 12) {
                        if (MatchController.ballTarget != null) {
                            if (MatchController.players[MatchController.servingSide].jumpState != 0) {
                                cameraX = 13;
                                break;
                            }
                            cameraX = 10;
                        }
                        break;
                    }

                    if (MatchController.goalCount == 0
                            && MatchController.ballTarget != null)
                    {
                        cameraX = 2;
                        cameraOffsets = MatchController.activeBall;
                    }

                    break;
                }
            }
            break;

        case 18:
            cameraX = 3;
            cameraActive = true;
            switch (MatchController.subState) {
            case 49:
                break;

            case 53:
                cameraX = 0;
                break;

            case 48:
                cameraX = 2;
                cameraOffsets = MatchController.playerBallB;
                break;

            default:
                cameraMinY = 0;
                cameraMaxY = 16007;
                cameraLocked = false;
                break;
            }
            break;

        case 7:
        case 16:
            if (cameraX != 11) {
                cameraX = 11;
            }
            break;

        case 19:
            int side = MatchController.humanSide();
            cameraX = 3;
            cameraLocked = false;
            cameraMinY = ActorMotion.playerStates[side][0][0] - 1792;
            cameraMaxY = 16007;
            ActorMotion.ballState[6] &= ~0x20;
            break;

        default:
            cameraX = 0;
            break;
        }
    }

    private static void setEaseMode(int mode) {
        if (mode == 6) {
            boxLeft = easeSteps;
            boxRight = 6;
            return;
        }
        if (boxLeft < easeSteps) {
            boxLeft++;
        }
        if (mode != boxRight) {
            boxLeft = 0;
            boxRight = mode;
            return;
        }
    }

    private static void applyTarget() {
        switch (cameraX) {
        case 0:
            if (ActorMotion.ballState[1] > -768 &&
                    ActorMotion.ballState[1] < 32783) {
                    cameraMinY = ActorMotion.ballState[0];
                    cameraMaxY = ActorMotion.ballState[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            }
            break;

        case 1:
            if (ActorMotion.isShooting() && ActorMotion.targetBuffer != null &&
                    MatchController.players[MatchController.servingSide].targetSet != null &&
                    ActorMotion.targetBuffer == MatchController.players[MatchController.servingSide].targetSet) {
                    cameraMinY = MatchController.players[MatchController.servingSide].targetSet[0];
                    cameraMaxY = MatchController.players[MatchController.servingSide].targetSet[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            } else if (ActorMotion.targetBuffer != null && ActorMotion.isShooting()) {
                    cameraMinY = ActorMotion.targetBuffer[0];
                    cameraMaxY = ActorMotion.targetBuffer[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            } else if (ActorMotion.ballState[1] > -768 &&
                    ActorMotion.ballState[1] < 32783) {
                    cameraMinY = ActorMotion.ballState[0];
                    cameraMaxY = ActorMotion.ballState[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            }
            break;

        case 2:
            cameraMinY = cameraOffsets[0];
            cameraMaxY = cameraOffsets[1];
            cameraFlip = false;
            cameraSmooth = false;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (cameraActive) break;

            switch (cameraX) {
            case 8:
                cornerY = 5;
                cameraMaxY = adPositions[10];
                cameraFlip = true;
                cameraMinY = -176;
                break;

            case 7:
                cornerY = 4;
                if (MatchController.humanSide() == 0) {
                    cameraMaxY = adPositions[7];
                } else
                    cameraMaxY = adPositions[6];
                cameraMinY = adPositions[8];
                shiftTargetForSide();
                shiftTargetForLift();
                break;

            case 6:
                cornerY = 4;
                if (MatchController.humanSide() == 0) {
                    cameraMaxY = adPositions[4];
                } else
                    cameraMaxY = adPositions[3];
                cameraMinY = adPositions[5];
                shiftTargetForSide();
                shiftTargetForLift();
                break;

            case 9:
            default:
                break;
            }

            boxVisible = true;
            if (hasArrived()) {
                if (cameraX == 9) {
                    isVisible = true;
                } else {
                    cameraX++;
                }
            }
            break;

        case 12:
            cameraMinY = cameraOffsets[0] - 768;
            cameraMaxY = cameraOffsets[1];
            cameraFlip = false;
            cameraSmooth = false;
            break;

        case 13:
            cameraMinY = MatchController.players[MatchController.servingSide].positionX;
            cameraMaxY = MatchController.players[MatchController.servingSide].positionY;
            break;

        case 10:
            cameraMinY = MatchController.ballTarget[0];
            cameraMaxY = MatchController.ballTarget[1];
            break;
        }
    }

    private static void clampTarget() {

        if (cameraLocked) {
            if (cameraMinY < 1536) cameraMinY = 1536;
            if (cameraMinY > 21806) cameraMinY = 21806;
            if (cameraMaxY < 0) cameraMaxY = 0;
            if (cameraMaxY > 32015) cameraMaxY = 32015;
        }
    }

    private static void clampCamera() {
        if (viewX < 0) viewX = 0;
        if (viewX > 1776 - screenWidth) {
            viewX = 1776 - screenWidth;
        }
        if (viewY < -176) viewY = -176;
        if (viewY > 512 - clipHeight)
            viewY = 512 - clipHeight;
    }

    private static void updateCamera() {
        setBallPosition(cameraMinY, cameraMaxY, 0);

        if ((cameraX == 1 || cameraX == 2) &&
                (ActorMotion.ballState[6] & 0x20) != 0 &&
                ActorMotion.targetBuffer != null &&
                ActorMotion.getTeamFlag(MatchController.servingSide) == 2) {

            int LEFT    = 0;
            int RIGHT   = 1;
            int SAME = 4;

            int heading = 0;

            boolean leftFlag = false;
            boolean rightFlag = false;

            heading = ActorMotion.targetBuffer[22];

            // Headings strictly inside (64, 192) lean one way, headings outside [64, 192] the other
            if (heading <= 192 && heading >= 64) {
                if (heading < 192 && heading > 64)
                    leftFlag = true;
            } else {
                rightFlag = true;
            }

            if (ActorMotion.getTeamSide(MatchController.servingSide) == 1) {
                if (leftFlag) {
                    setEaseMode(LEFT);
                    screenPos[0] -= goalLeft;
                } else if (rightFlag) {
                    setEaseMode(RIGHT);
                    screenPos[0] -= goalRight;
                } else {
                    setEaseMode(SAME);
                }
            } else {
                if (leftFlag) {
                    setEaseMode(RIGHT);
                    screenPos[0] += goalRight;
                } else if (rightFlag) {
                    setEaseMode(LEFT);
                    screenPos[0] += goalLeft;
                } else {
                    setEaseMode(SAME);
                }
            }

            if (!cameraSmooth) {
                viewX = screenPos[0] - (screenWidth >> 1);
            } else {
                viewX = cameraMaxY - (screenWidth >> 1);
            }

            if (!cameraFlip) {
                viewY = screenPos[1] - (clipHeight >> 1);
            } else {
                viewY = cameraMinY - (clipHeight >> 1);
            }

        } else if ((ActorMotion.ballState[6] & 0x20) != 0 &&
                ActorMotion.getTeamFlag(MatchController.servingSide) == 0 && ActorMotion.targetBuffer != null) {

            int heading = ActorMotion.targetBuffer[22];

            if (heading > 192 || heading < 64) {
                setEaseMode(2);
                screenPos[0] += goalTop;
            } else if (heading >= 192 || heading <= 64) {
                setEaseMode(5);
            } else {
                setEaseMode(3);
                screenPos[0] -= goalTop;
            }

            if (!cameraSmooth) {
                viewX = screenPos[0] - (screenWidth >> 1);
            } else {
                viewX = cameraMaxY - (screenWidth >> 1);
            }

            if (!cameraFlip) {
                viewY = screenPos[1] - (clipHeight >> 1);
            } else {
                viewY = cameraMinY - (clipHeight >> 1);
            }

        } else {
            setEaseMode(6);

            if (!cameraSmooth) {
                viewX = screenPos[0] - (screenWidth >> 1);
            } else {
                viewX = cameraMaxY - (screenWidth >> 1);
            }

            if (!cameraFlip) {
                viewY = screenPos[1] - (clipHeight >> 1);
            } else {
                viewY = cameraMinY - (clipHeight >> 1);
            }
        }
    }

    private static void moveCamera() {

        if (!cameraActive) {

            int delta_x = viewX - playerX;
            int delta_y = viewY - playerY;

            if (!boxVisible) {

                delta_x <<= 8;
                delta_y <<= 8;

                if ((ActorMotion.ballState[6] & 4) != 0 && (ActorMotion.ballState[6] & 0x100) == 0 ||
                        ((ActorMotion.ballState[6] & 0x10) != 0 | (ActorMotion.ballState[6] & 8) != 0)) {

                    aimX = 4;
                } else if (MatchController.matchState == 9 &&
                        MatchController.subState == 27 &&
                        MatchController.prevSubState == 25) {
                    aimX = 20;
                } else {
                    aimX = 6;
                }

                if (GameController.frameRate == 12)
                    aimX /= 2;

                delta_x /= aimX;
                delta_y /= aimX;

                if (boxLeft < easeSteps) {
                    delta_x = delta_x * ((boxLeft << 8) / easeSteps) >> 8;
                    delta_y = delta_y * ((boxLeft << 8) / easeSteps) >> 8;
                }

                cornerY *= 16;

                if (MatchController.matchState == 1 &&
                    (MatchController.subState == 54 || MatchController.subState == 55))
                {
                    cornerY = 4;
                }

                if (delta_x > cornerY << 8)
                    delta_x = cornerY << 8;
                if (delta_y > cornerY << 8)
                    delta_y = cornerY << 8;

                if (delta_x < -cornerY << 8)
                    delta_x = -cornerY << 8;
                if (delta_y < -cornerY << 8)
                    delta_y = -cornerY << 8;

                playerX = viewX = playerX + (delta_x >> 8);
                playerY = viewY = playerY + (delta_y >> 8);

            } else {

                if (cornerX != cameraX) {

                    int dist = Trig.isqrt(delta_x * delta_x + delta_y * delta_y);

                    if (dist > cornerY) {
                        delta_x /= (dist / cornerY);
                        delta_y /= (dist / cornerY);
                    }

                    sixYardLeft = delta_x;
                    sixYardRight = delta_y;

                    boxTop = playerX;
                    boxBottom = playerY;

                    sixYardTop = 0;
                    sixYardBottom = dist / cornerY;

                    cornerX = cameraX;
                }

                playerX = viewX = boxTop + sixYardLeft * sixYardTop;
                playerY = viewY = boxBottom + sixYardRight * sixYardTop;

                sixYardTop += 1;
            }

        } else {
            cameraActive = false;
            playerX = viewX;
            playerY = viewY;
        }
    }

    public static boolean hasArrived() {

        if (!boxVisible) {
            int screen_x0 = 0;
            int screen_y0 = 0;

            setBallPosition(cameraMinY, cameraMaxY, 0);

            if (!cameraFlip) {
                screen_y0 = screenPos[1] - (screenHeight >> 1);
            } else {
                screen_y0 = cameraMinY - (screenHeight >> 1);
            }

            if (!cameraSmooth)
                screen_x0 = screenPos[0] - (screenWidth >> 1);
            else
                screen_x0 = cameraMaxY - (screenWidth >> 1);

            if (viewX < screen_x0 - aimX)
                return false;
            if (viewX > screen_x0 + aimX)
                return false;

            if (!(viewY >= screen_y0 - aimX && viewY <= screen_y0 + aimX))
                return false;

            return true;

        } else {
            if (sixYardTop >= sixYardBottom)
                return true;
            else
                return false;
        }
    }

    public static void shiftTargetForSide() {
        int offset = 0;

        switch (cameraX) {
        case 5:
            offset = 0;
            break;

        case 6:
        case 7:
            offset = 64;
            break;
        }

        if (MatchController.humanSide() == 0) {
            cameraMaxY += offset;
        } else {
            cameraMaxY -= offset;
        }
    }

    public static void shiftTargetForLift() {

        if (pitchKind == 1) {
            int offset = 0;

            switch (cameraX) {
            case 5:
                offset = 16;
                break;

            case 6:
            case 7:
                offset = 128;
                break;
            }

            if (MatchController.humanSide() == 0) {
                cameraMaxY += offset;
            } else {
                cameraMaxY -= offset;
            }
        }
    }

    // Projects a pitch position (x, y, height) to screen coordinates, stored in screenPos.
    public static void setBallPosition(int in_x, int in_y, int in_z) {
        if (MatchController.isReplayAllowed() && MatchController.updateReplayFlag()) {
            in_x -= 6641;
            // Mirror the far half of the pitch onto the near half
            if (in_y > 16007) {
                in_y = 32015 - in_y;
                in_x = 11340 - in_x;
            }
            int depth = in_y * 2150 >> 8;
            int screen_y = (1024 - (38912 - depth << 10) / 61610) * depth >> 10;
            int screen_x = ((5670 - in_x) * (224768 - ((38912 - screen_y) * 767 >> 8) >> 4) / 5670 << 4) + 224768;
            screenPos[0] = (screen_x >> 8) - 758;
            // The view is projected about x 120, a 240-px-wide screen's centre; it is moved to this
            // screen's centre, where the goal and the crowd are drawn.
            screenPos[0] += screenWidth - 240 >> 1;
            screenPos[1] = (screen_y >> 8) + 24;
            screenPos[1] += in_z * -4726 >> 16;
        } else {
            int ball_y = 32015 - in_y;
            int depth = in_x * 1038 >> 8;
            int screen_y = (1024 - (99840 - depth << 10) / 294981) * depth >> 10;
            int screen_x = ((16007 - ball_y) * (164736 - ((99840 - screen_y) * 129 >> 8) >> 4) / 16007 << 4) + 164736;
            screenPos[0] = (screen_x >> 8) + 147;
            screenPos[1] = (screen_y >> 8) + 16;
            screenPos[0] = screenPos[0] * 1125 / 1000;
            screenPos[1] = screenPos[1] * 1125 / 1000;
            screenPos[1] += in_z * -3780 >> 16;
        }
    }

    private static void unusedHook() {
    }

    private static void clearBuffers() {
        bounceX = null;
        bounceY = null;
        bounceZ = null;
    }

    private static void tickCheck() {
        if (paletteIndex >= 0)
            ;
        else
            ;
    }

    private static void renderPlaceholder(Canvas2 g) {
    }

    private static void render(Canvas2 g) {
        if (!crowdVisible) {
            if (GameController.state != 7
                && MatchController.matchState != 7
                && MatchController.matchState != 16
                && MatchController.matchState != 19
                && MatchController.gameMode != 2)
            {
                drawHudExtras(g);
                drawPenScores(g);
                drawOverlay(g);
            }
            drawPlayerBar(g);
            drawPointers(g);
            renderPlaceholder(g);
            drawHud(g);
            Assets.render(g);
        } else {
            Assets.render(g);
        }
    }

    private static void loadSprites() {
        activeSprite            = Sprite.load("/skill_bar.spr");
        overlaySprite          = Sprite.load("/shootbar.spr");
    }

    private static void unloadSprites() {
        activeSprite = null;
        overlaySprite = null;
    }

    private static void drawPlayerBar(Canvas2 g) {

        if (MatchController.players[MatchController.humanSide()].tracker.isActive() &&
                MatchController.players[MatchController.humanSide()].tracker.state != 4) {

            int screen_x = 0;
            int screen_y = 0;
            int y_offset = 0;

            int b_width = 6;

            int x_to_bar1 = 6;
            int x_to_bar2 = 70;

            if (MatchController.players[MatchController.humanSide()].targetSet == null) {
                Logger.log("ERROR: m_controlPlayer not set up properly. ");
                return;
            }

            if (MatchController.updateReplayFlag()) {
                screen_x = 37;
                screen_y = 199;
            }
            else {
                setBallPosition(MatchController.players[MatchController.humanSide()].targetSet[0],
                                MatchController.players[MatchController.humanSide()].targetSet[1],
                                MatchController.players[MatchController.humanSide()].targetSet[2]);

                screenPos[0] -= viewX;
                screenPos[0] -= 35;
                screenPos[1] -= viewY;
                screen_x = screenPos[0];
                screen_y = screenPos[1];
            }

            x_to_bar1 = screen_x + x_to_bar1;
            x_to_bar2 = screen_x + x_to_bar2 - b_width;

            int total_ratio = 58;
            int offset = 0;

            g.setClip(0, 0, 180, clipHeight);

            overlaySprite.drawCell(g, screen_x, 
                    screen_y - 35, 0, 0, 0, 0);

            for (int zone = 0; zone < MatchController.players[MatchController.humanSide()].tracker.zoneCount; zone++) {
                fillBar(MatchController.players[MatchController.humanSide()].tracker.zones[zone * 3 + 0],
                        MatchController.players[MatchController.humanSide()].tracker.zones[zone * 3 + 1],
                        MatchController.players[MatchController.humanSide()].tracker.zones[zone * 3 + 2],
                        total_ratio, 10);
            }
            // Blend the colours across each boundary between segments
            for (int zone = 0; zone < MatchController.players[MatchController.humanSide()].tracker.zoneCount - 1; zone++) {

                int pixel_x = Trig.max(MatchController.players[MatchController.humanSide()].tracker.zones[zone * 3 + 1] * total_ratio * 10 / 1000, 5);

                drawGradientSpan(pixel_x - 5, pixel_x + 5);
            }
            Sprite.setClipRect(g, x_to_bar1, screen_y - 35 + 3, total_ratio, 4);
            Sprite.drawRgb(g, barPixels, x_to_bar1, screen_y - 35, 70, 10, false);

            g.setClip(0, 0, 180, clipHeight);

            if (MatchController.players[MatchController.humanSide()].tracker.difficulty != 0) {
                offset = MatchController.players[MatchController.humanSide()].tracker.getZoneCenter() * (total_ratio * 10) / 1000;
                overlaySprite.drawCell(g, screen_x + offset + b_width, 
                        screen_y - 35, 1, 0, 0, 0);
            }

            offset = MatchController.players[MatchController.humanSide()].tracker.position * (total_ratio * 10) / 1000;
            overlaySprite.drawCell(g, screen_x + offset + b_width, 
                    screen_y - 35, 1, 0, 0, 0);
        }
    }

    public static final void fillBar(int start, int end, int scale, int bar_ratio, int barWidth) {

        int startX = start * bar_ratio * 10 / 1000;
        int endX = Trig.min(1 + end * bar_ratio * 10 / 1000, 70);
        int width = endX - startX;
        int colour = 0;
        int colour2 = 0;
        int colour3 = 0;
        int colour4 = 0;

        int pixel = 0;

        int loop_x = 0;
        int loop_y = 0;

        int alpha = 0xFF;
        
        switch (scale) {

        case 2:
            colour = 0xFFAD01;
            colour2 = 0x792800;
            colour3 = 0xCF6A00;
            colour4 = 0xF58F00;
            break;

        case 0:
            colour = 0xFD0000;
            colour2 = 0x980000;
            colour3 = 0xDC0000;
            colour4 = 0xE20000;
            break;

        case 3:
            colour = 0xFDFF49;
            colour2 = 0x989A00;
            colour3 = 0xDCDF03;
            colour4 = 0xE2E501;
            break;

        default:
            colour = 0x9DFC00;
            colour2 = 0x315000;
            colour3 = 0x6AB100;
            colour4 = 0x84D100;
        }

        for (loop_x = startX; loop_x < endX; loop_x++) {
            for (loop_y = 0; loop_y < barWidth; loop_y++) {

                // Rows shade from the edges towards the base colour in the middle
                if (loop_y == 0 || loop_y == 9) {
                    pixel = colour2;
                } else if (loop_y == 1 || loop_y == 8) {
                    pixel = colour3;
                } else if (loop_y == 2 || loop_y == 7) {
                    pixel = colour4;
                } else {
                    pixel = colour;
                }

                barPixels[loop_x + (loop_y * 70)] = (alpha << 24) | pixel;
            }
        }
    }

    public static final void drawGradientSpan(int p1, int p2) {
        int colour1 = 0;
        int colour2 = 0;

        int r = 0;
        int g = 0;
        int b = 0;

        int r2 = 0;
        int g2 = 0;
        int b2 = 0;

        for (int i = 0; i < 10; i++) {

            colour1 = getGridCell(Trig.max(p1 - 1, 0), i);

            r = (colour1 >> 16) & 0xFF;
            g = (colour1 >> 8 ) & 0xFF;
            b = (colour1 >> 0 ) & 0xFF;

            colour2 = getGridCell(p2 + 1, i);

            r2 = (colour2 >> 16) & 0xFF;
            g2 = (colour2 >> 8 ) & 0xFF;
            b2 = (colour2 >> 0 ) & 0xFF;


            int percent_re = 0;

            for (int j = p1 + 1; j < p2 - 1; j++) {

                setGridCell(j, i, 0xFF000000 | ((((100 - percent_re) * r + ((percent_re) * r2)) / 100) & 0xFF) << 16 |
                        ((((100 - percent_re) * g + ((percent_re) * g2)) / 100) & 0xFF) << 8 |
                            ((((100 - percent_re) * b + ((percent_re) * b2)) / 100) & 0xFF) << 0);
                percent_re += 10;
            }

        }
    }


    // The grid is stored row by row, 70 cells per row.
    public static void setGridCell(int x, int y, int value) {
        int stride = 70;
        int rows = 5;
        // Cell (x, y) maps to index x + y*70; with 700 cells this covers rows 0..9, e.g. (3, 2) ->
        // 143. Out-of-range x silently lands in a neighbouring row.
        barPixels[x + y * 70] = value;
    }

    public static int getGridCell(int x, int y) {
        int stride = 70;
        int rows = 5;
        // Same row-major indexing as setGridCell, so a value stored at (x, y) is read back from
        // the same index.
        return barPixels[x + y * 70];
    }

    private static void loadPointerSprites() {
        byte[] palette = Resources.loadBytes("/pointers_newpal.bin");
        // Bytes 4 and 5 of the palette file form a little-endian 16-bit width, e.g. 0x2C, 0x01 ->
        // 300.
        int frameW = palette[4] & 0xff | (palette[5] & 0xff) << 8;
        // The 8-byte header is skipped, and each frame takes frameW bytes; a trailing partial
        // frame is dropped by integer division.
        int frameCount = (palette.length - 8) / frameW;
        // Palette data starts at offset 8, past the header; each entry is counted as three bytes,
        // so frameW / 3 entries per frame.
        pointerSprites = Sprite.loadWithData("/pointers_new.spr", palette, 8, frameW / 3, frameCount, true);
        ballGlowSprite = Sprite.load("/offside.png");
        Object placeholder = null;
        // Two shorts per pointer slot, x then y, for up to four slots; -999 in both means the slot
        // has no position.
        pointerPositions = new short[8];
        // One toggle per pointer kind 0..3, flipped on each blinking frame in drawPointer.
        flagTable = new boolean[4];
    }

    /**
     * Nulls every field loadPointerSprites set; drawPointers must not run after this, or it will
     * throw on the null arrays.
     */
    private static void unloadPointerSprites() {
        pointerSprites = null;
        ballGlowSprite = null;
        pointerPositions = null;
        flagTable = null;
    }

    private static void drawPointers(Canvas2 g) {
        // Pointers are hidden during set-up sub-states of match state 1; any other state draws
        // them.
        if (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2 && MatchController.subState != 4 && MatchController.subState != 3) {
            g.setClip(0, 0, 180, clipHeight);
            int count;
            // The fourth slot (kind 3) is only drawn in view mode 3; otherwise slots 0..2.
            if (Assets.channelCount == 3) {
                count = 4;
            } else {
                count = 3;
            }
            for (int slot = 0; slot < count; slot++) {
                // A slot is skipped only when both coordinates are -999, so a position with one
                // valid axis is still drawn.
                if ((pointerPositions[slot << 1] != -999 || pointerPositions[(slot << 1) + 1] != -999) && GameController.state != 7) {
                    drawPointer(g, slot);
                }
            }
        }
    }

    /**
     * Draws pointer slot `kind`; the kind can be promoted to 3 below when the target equals the
     * selected slot, which changes the cell size and clamping used.
     */
    private static void drawPointer(Canvas2 g, int kind) {
        // ballPosition is shared scratch state, overwritten for each pointer drawn.
        ballPosition[0] = pointerPositions[kind << 1];
        ballPosition[1] = pointerPositions[(kind << 1) + 1];
        int frame = 0;
        switch (kind) {
            case 0:
                if (!MatchController.players[MatchController.humanSide()].tracker.isActive() && (MatchController.matchState != 17 || MatchController.subState != 40)) {
                    if (MatchController.players[MatchController.humanSide()].targetSet != null) {
                        // In view mode 3 the kind-3 style wins over the usual pointer for the
                        // selected slot, and the serving-side frame below is not applied.
                        if (Assets.channelCount == 3 && MatchController.players[MatchController.humanSide()].targetSet[9] == Assets.scrollOffset) {
                            kind = 3;
                            break;
                        }
                        if (MatchController.servingSide == MatchController.players[MatchController.humanSide()].targetSet[12]) {
                            frame = 6;
                        }
                    }
                    break;
                }
                // Reached when the human tracker is suspended or in state 17/sub-state 40: no
                // pointer is drawn.
                return;
            case 1:
                if (ActorMotion.getTeamFlag(MatchController.servingSide) != 0 && MatchController.servingSide == MatchController.humanSide() && (ActorMotion.getPrimaryTarget(MatchController.players[MatchController.servingSide].targetSet) != null || ActorMotion.getPrimaryTarget(MatchController.activeBall) != null)) {
                    if (Assets.channelCount == 3 && MatchController.players[MatchController.humanSide()].targetSet != null && MatchController.players[MatchController.humanSide()].targetSet[32] == Assets.scrollOffset) {
                        kind = 3;
                    }
                    frame = 3;
                    break;
                }
                // Kind 1 is drawn only for the human serving side with a target present, in either
                // the target set or the active ball.
                return;
            case 2:
                if (Assets.channelCount == 3 && MatchController.players[MatchController.humanSide()].targetSet != null && MatchController.players[MatchController.humanSide()].targetSet[33] == Assets.scrollOffset) {
                    kind = 3;
                }
                frame = 2;
                break;
            case 3:
                if (MatchController.players[MatchController.humanSide()].tracker.isActive()) {
                    return;
                }
                // Kind 3 takes its frame from aimDirection rather than a fixed cell.
                frame = aimDirection;
                break;
            default:
                break;
        }
        int flagged = 0;
        // These modes and sub-states hide all pointers, after the kind/frame decision above.
        if (MatchController.gameMode == 3 || MatchController.gameMode == 1 && MatchController.difficulty == 4 || MatchController.matchState == 1 && (MatchController.subState == 10 || MatchController.subState == 12 || MatchController.subState == 13 || MatchController.subState == 14 || MatchController.subState == 15 || MatchController.subState == 8)) {
            return;
        }
        if (ActorMotion.getTeamFlag(MatchController.servingSide) == 2 && MatchController.servingSide == MatchController.humanSide()) {
            // Bit 4 of ball state flag 6 hides the pointer for a team flag of 2.
            if ((ActorMotion.ballState[6] & 4) != 0) {
                return;
            }
            if (MatchController.isSideAttacking(ActorMotion.getTeamSide(MatchController.servingSide)) && (kind == 1 || kind == 2)) {
                flagged = 1;
            }
            if (MatchController.matchState != 17) {
                if (MatchController.players[MatchController.servingSide].candidatesA != null && MatchController.players[MatchController.servingSide].candidatesA == ActorMotion.getPrimaryTarget(MatchController.players[MatchController.servingSide].targetSet) && kind == 1) {
                    flagged = 1;
                }
                if (MatchController.players[MatchController.servingSide].candidatesB != null && MatchController.players[MatchController.servingSide].candidatesB == ActorMotion.getSecondaryTarget(MatchController.players[MatchController.servingSide].targetSet) && kind == 2) {
                    flagged = 1;
                }
            }
        }
        // Flagged pointers blink on odd ticks by alternating frames 1 and 4 per kind; even ticks
        // keep the frame chosen above.
        if (flagged != 0 && (frameTick & 1) != 0) {
            if (flagTable[kind]) {
                frame = 1;
                flagTable[kind] = false;
            } else {
                frame = 4;
                flagTable[kind] = true;
            }
        }
        if ((kind == 1 || kind == 2 || kind == 3) && MatchController.servingSide == MatchController.humanSide()) {
            int[] targets;
            if (kind == 3) {
                targets = ActorMotion.playerStates[MatchController.humanSide()][Assets.scrollOffset];
            } else if (kind == 1) {
                targets = ActorMotion.getPrimaryTarget(MatchController.players[MatchController.humanSide()].targetSet);
                // With no own target outside state 2, kind 1 falls back to the active ball's
                // target and repositions the pointer at its projected screen point.
                if (targets == null && MatchController.matchState != 2 && MatchController.activeBall != null) {
                    targets = ActorMotion.getPrimaryTarget(MatchController.activeBall);
                    if (targets != null) {
                        frame = MatchController.isCourtClear(MatchController.selectedPlayer()) ? 3 : 2;
                        setBallPosition(targets[0], targets[1], targets[2]);
                        // setBallPosition fills screenPos; subtracting the camera offset gives
                        // screen coordinates.
                        ballPosition[0] = screenPos[0] - viewX;
                        ballPosition[1] = screenPos[1] - viewY;
                    }
                }
            } else {
                targets = ActorMotion.getSecondaryTarget(MatchController.players[MatchController.servingSide].targetSet);
            }
            if (targets == null) {
                // No target for kinds 1 to 3 on the serving human side means nothing is drawn.
                return;
            }
            // Frame 7 selects the separate offside sprite when the target is past the opponent's
            // side limit and not on its own side, except in game mode 2 and match state 5.
            if ((ActorMotion.getTeamSide(MatchController.humanSide()) == 1 && targets[1] < MatchController.sideLimits[MatchController.cpuSide()] || ActorMotion.getTeamSide(MatchController.humanSide()) == 0 && targets[1] > MatchController.sideLimits[MatchController.cpuSide()]) && !MatchController.isOnOwnSide(targets[12], targets) && MatchController.gameMode != 2 && MatchController.matchState != 5) {
                frame = 7;
            }
        }
        // Shifts the anchor so the pointer tip sits above the target; e.g. a target at (50, 100)
        // draws from (40, 57).
        ballPosition[0] -= 10;
        ballPosition[1] -= 43;
        int screenH = screenHeight;
        // Kinds 0 to 2 share cell 0's size; kind 3 uses its own cell.
        int spriteW = kind == 3 ? pointerSprites.getCellWidth(kind) : pointerSprites.getCellWidth(0);
        int spriteH = kind == 3 ? pointerSprites.getCellHeight(kind) : pointerSprites.getCellHeight(0);
        int pad = 0;
        int pose;
        // Non-aim pointers are clamped to the screen edges and pose picks the cell that points
        // back toward the off-screen target.
        if (kind != 3) {
            if (ballPosition[0] < 0) {
                ballPosition[0] = 0;
                if (ballPosition[1] < 0) {
                    ballPosition[1] = 0;
                    pose = 0;
                } else if (ballPosition[1] > screenH - spriteW) {
                    ballPosition[1] = screenH - spriteW;
                    pose = 2;
                } else {
                    pose = 1;
                }
            } else if (ballPosition[0] > screenWidth - spriteH) {
                ballPosition[0] = screenWidth - spriteH - spriteH;
                if (ballPosition[1] < 0) {
                    ballPosition[1] = 0;
                    pose = 0;
                } else if (ballPosition[1] > screenH - spriteW) {
                    ballPosition[1] = screenH - spriteW;
                    pose = 2;
                } else {
                    pose = 3;
                }
            } else if (ballPosition[1] < 0) {
                pose = 2;
                ballPosition[1] = 0;
            } else if (ballPosition[1] > screenH - spriteH) {
                pose = 0;
                ballPosition[1] = screenH - spriteH - spriteH;
            } else {
                pose = 0;
            }
        } else {
            // Kind 3 always uses pose 5, and is only nudged at the edges rather than turned.
            pose = 5;
            if (ballPosition[0] < 0) {
                ballPosition[0] = -5;
            } else if (ballPosition[0] > screenWidth - 5) {
                ballPosition[0] = screenWidth - spriteW - 5;
            }
            if (ballPosition[1] < 0) {
                ballPosition[1] = 0;
            } else if (ballPosition[1] > screenHeight + spriteH) {
                ballPosition[1] = screenHeight - spriteH;
            }
        }
        // The target is looked up again per kind for the boost check below, independent of the
        // earlier lookup.
        int[] targets = null;
        switch (kind) {
            case 0:
                targets = MatchController.players[MatchController.humanSide()].targetSet;
                break;
            case 1:
                targets = ActorMotion.getPrimaryTarget(MatchController.players[MatchController.humanSide()].targetSet);
                break;
            case 2:
                targets = ActorMotion.getSecondaryTarget(MatchController.players[MatchController.humanSide()].targetSet);
                break;
            case 3:
                targets = ActorMotion.playerStates[MatchController.humanSide()][Assets.scrollOffset];
                break;
            default:
                break;
        }
        // Without a target, only state 9 with sub-mode 1 may fall back to the selected player.
        if (targets == null) {
            if (MatchController.matchState != 9) {
                return;
            }
            if (MatchController.subMode != 1) {
                return;
            }
            targets = MatchController.selectedPlayer();
            if (targets == null) {
                return;
            }
        }
        // Bit 0x80000 of flag 6 with turnCount and currentUnit both 1 switches to the boosted pose 4.
        if ((targets[6] & 0x80000) != 0 && Assets.turnCount == 1 && Assets.currentUnit == 1) {
            pose = 4;
        }
        if (frame == 7) {
            ballGlowSprite.drawCell(g, ballPosition[0], ballPosition[1], 0, 0, 0, 0);
        } else {
            if (pose == 5) {
                // Pose 5 is drawn upward from its anchor by one cell height.
                ballPosition[1] -= pointerSprites.getCellHeight(5);
            }
            pointerSprites.drawCell(g, ballPosition[0], ballPosition[1], pose, frame, 0, 0);
        }
    }


    private static void loadPenScores() {
        keeperSprite = Sprite.load("/penscores.spr");
    }

    private static void unloadPenScores() {
        keeperSprite = null;
    }

    private static void drawPenScores(Canvas2 g) {
        // Shown in game mode 3 or difficulty 4: two rows of five kick markers.
        if (MatchController.gameMode == 3 || MatchController.difficulty == 4) {
            g.setClip(0, 0, 180, clipHeight);
            for (int side = 0; side < 2; side++) {
                int baseX = side == 0 ? 4 : 84;
                keeperSprite.drawCell(g, baseX, 24, 0, 0, 20, 0);
                for (int dot = 0; dot < 5; dot++) {
                    // Lit count: the home side gets (goalCount%10+1)>>1, away (goalCount%10)>>1;
                    // e.g. goalCount 7 gives 4 and 3. Because + binds tighter than >>, the shift
                    // applies to the whole sum.
                    int lit = dot < MatchController.goalCount % 10 + (1 - side) >> 1 ? 1 : 0;
                    // At state 15 with goalCount 10, every marker is lit since 10 % 10 would light
                    // none.
                    if (MatchController.matchState == 15 && MatchController.goalCount == 10) {
                        lit = 1;
                    }
                    if (lit != 0) {
                        // Cell 1 marks a slot flagged true, cell 2 one flagged false.
                        if (MatchController.slotFlags[side][dot]) {
                            keeperSprite.drawCell(g, 4 + baseX + (keeperSprite.getCellWidth(1) + 3) * dot, 27, 1, 0, 20, 0);
                        } else {
                            keeperSprite.drawCell(g, 4 + baseX + (keeperSprite.getCellWidth(1) + 3) * dot, 27, 2, 0, 20, 0);
                        }
                    }
                }
            }
        }
    }

    private static void initHud() {
        // hudPhase, hudY and hudWidth chain: 12, 12 and 13. Text rows are drawn at hudWidth, one
        // below the label sprite.
        hudPhase = 12;
        hudY = hudPhase;
        hudWidth = hudY + 1;
        hudHeight = 10;
        hudAlpha = 137;
        // Buffers are preallocated with placeholder text so the draw code can use setCharAt on
        // fixed positions; textFont needs six characters.
        textFont = new SdkString(6, 1);
        textFont.append(" 00:00");
        labelText = new SdkString(2, 1);
        labelText.append("00");
        infoText = new SdkString(3, 1);
        infoText.append("00:");
        titleText = new SdkString(2, 1);
        titleText.append("00");
        labelSprite = Sprite.load("/mcards.spr");
        bottomPanel = Sprite.load("/plr_bar.png");
        scoreboard = Sprite.load("/score.png");
        sideSprite = Sprite.load("/plrname.png");
        // The name panel sits 13 pixels above the bottom edge; the bar is 12 pixels below its top.
        hudX = screenHeight - sideSprite.getCellHeight(0) - 13;
        hudTimer = hudX;
        barY = hudX + 12;
        // The stopwatch sprite only exists in game mode 5; drawStopwatch must not run in other
        // modes.
        if (MatchController.gameMode == 5) {
            goalSprite = Sprite.load("/stopwatch.png");
        }
        onHudLoaded();
    }

    private static void releaseHud() {
        textFont = null;
        labelText = null;
        infoText = null;
        titleText = null;
        goalSprite = null;
        scoreboard = null;
        sideSprite = null;
        labelSprite = null;
        bottomPanel = null;
        onHudReleased();
    }

    private static void drawHud(Canvas2 g) {
        if (MatchController.gameMode == 5) {
            drawStopwatch(g);
        }
        if (GameController.state != 7 && MatchController.matchState != 7 && MatchController.matchState != 16 && MatchController.matchState != 15 && MatchController.matchState != 19 && MatchController.matchState != 4) {
            // Score and time are hidden in modes 2 and 5, and in state 1 sub-state 8 when the
            // human is the side in ball state flag 10.
            if (MatchController.gameMode != 2 && MatchController.gameMode != 5 && (MatchController.matchState != 1 || MatchController.subState != 8 || MatchController.humanSide() != (ActorMotion.ballState[10] & 1))) {
                drawScore(g);
                drawTime(g);
            }
            drawPlayerName(g);
        }
        if (GameController.state != 7 && (MatchController.gameMode == 2 && Assets.credit == 6 || MatchController.gameMode == 2 && Assets.credit != 6 && MatchController.matchState == 3 && MatchController.prevSubState == 31 || MatchController.gameMode != 2 && MatchController.gameMode != 5)) {
            drawStatusIcon(g);
        }
    }

    private static void drawStopwatch(Canvas2 g) {
        // Remaining time is clamped at 0 ms; e.g. 60 s limit and 47 250 ms elapsed gives 12 750 ->
        // ":12" and "75".
        int remaining = Trig.max(MatchController.getTimeLimit() * 1000 - MatchController.rallyTime, 0);
        int secs = remaining / 1000;
        int hund = remaining % 1000 / 10;
        // The minutes buffer is rewritten to ":SS", and titleText is reused for hundredths, so
        // drawScore overwrites its content later.
        infoText.setLength(0);
        infoText.append(":");
        infoText.append(secs / 10);
        infoText.append(secs % 10);
        titleText.setLength(0);
        titleText.append(hund / 10);
        titleText.append(hund % 10);
        Assets.titleText = Assets.copyBuffer(Assets.titleText, infoText);
        // Centres the stopwatch horizontally.
        int textX = screenWidth - goalSprite.getCellWidth(0) >> 1;
        goalSprite.drawCell(g, textX, 14, 0, 0, 20, 0);
        Assets.drawSprite(g, textX + 10, 23, 4, Assets.titleText, 0, Assets.titleText.length(), 0, 0, 20);
        Assets.titleText = Assets.copyBuffer(Assets.titleText, titleText);
        Assets.drawSprite(g, textX + 38, 28, 3, Assets.titleText, 0, Assets.titleText.length(), 0, 0, 20);
    }


    private static void drawHudExtras(Canvas2 g) {
    }

    private static void drawScore(Canvas2 g) {
        if (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2) {
            g.setClip(0, 0, 180, 320);
            scoreboard.drawCell(g, 9, hudPhase, 0, 0, 0, 0);
            Assets.drawSprite(g, 16, hudWidth, 1, Assets.cellPair[0], 0, Assets.cellPair[0].length(), 1, 0, 20);
            Assets.drawSprite(g, 98, hudWidth, 1, Assets.cellPair[1], 0, Assets.cellPair[1].length(), 1, 0, 20);
            short homeGoals = ActorMotion.actorLinks[0][6];
            // Goals above 99 would produce a non-digit; up to 99 render as two digits, with a
            // leading space below 10.
            if (homeGoals >= 10) {
                labelText.setCharAt(0, (char) (homeGoals / 10 + 48));
                labelText.setCharAt(1, (char) (homeGoals % 10 + 48));
            } else {
                labelText.setCharAt(0, ' ');
                labelText.setCharAt(1, (char) (homeGoals + 48));
            }
            Assets.drawSprite(g, 37, hudWidth, 1, labelText, 0, 2, 1, 0, 20);
            short awayGoals = ActorMotion.actorLinks[1][6];
            if (awayGoals >= 10) {
                labelText.setCharAt(0, (char) (awayGoals / 10 + 48));
                labelText.setCharAt(1, (char) (awayGoals % 10 + 48));
            } else {
                labelText.setCharAt(0, ' ');
                labelText.setCharAt(1, (char) (awayGoals + 48));
            }
            Assets.drawSprite(g, 119, hudWidth, 1, labelText, 0, 2, 1, 0, 20);
        }
    }

    private static void drawTime(Canvas2 g) {
        if ((MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2) && MatchController.gameMode != 3 && MatchController.difficulty != 4) {
            // While the bonus is within range the clock shows score:seconds; past range it shows
            // "+" and extraDigit.
            int score = MatchController.ballSpeedCurve[MatchController.difficulty] + MatchController.pendingBonus;
            if (MatchController.pendingBonus - MatchController.ballSpeedRange[MatchController.difficulty] <= 0) {
                if (score >= 100) {
                    textFont.setCharAt(0, (char) (score / 100 + 48));
                    // Subtracting 100 gives the tens digit only for scores 100 to 199.
                    textFont.setCharAt(1, (char) ((score - 100) / 10 + 48));
                } else {
                    // Below 100, position 0 keeps whatever was written before, such as the initial
                    // space.
                    textFont.setCharAt(1, (char) (score / 10 + 48));
                }
                textFont.setCharAt(2, (char) (score % 10 + 48));
                textFont.setCharAt(3, ':');
                textFont.setCharAt(4, (char) (MatchController.secondsLeft / 10 + 48));
                textFont.setCharAt(5, (char) (MatchController.secondsLeft % 10 + 48));
            } else {
                textFont.setCharAt(0, ' ');
                textFont.setCharAt(1, ' ');
                textFont.setCharAt(2, '+');
                textFont.setCharAt(3, (char) (MatchController.addedTime + 48));
                textFont.setCharAt(4, ' ');
                textFont.setCharAt(5, ' ');
            }
            Assets.drawSprite(g, 55, hudWidth, 1, textFont, 0, 6, 1, 0, 20);
        }
    }

    private static void drawPlayerName(Canvas2 g) {
        if (hudMode == HINTMODE_HIDDEN && MatchController.matchState != 4 && MatchController.matchState != 15 && MatchController.matchState != 18 && (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2 && MatchController.subState != 3 && MatchController.subState != 4)) {
            g.setClip(0, 0, 180, 320);
            sideSprite.drawCell(g, 9, hudX, 0, 0, 0, 0);
            int[] source = null;
            int humanIdx = MatchController.humanSide();
            if (MatchController.gameMode != 3 && MatchController.matchState != 8) {
                if (MatchController.players[humanIdx].targetSet != null) {
                    source = MatchController.players[humanIdx].targetSet;
                } else if (MatchController.activeBall != null && MatchController.servingSide == MatchController.humanSide()) {
                    source = MatchController.activeBall;
                }
            } else {
                source = MatchController.activeBall;
                if (source != null) {
                    int ownerSide = MatchController.activeBall[12];
                }
            }
            if ((MatchController.matchState == 5 && MatchController.subState == 45 || MatchController.matchState == 6 && MatchController.subState == 17 || MatchController.matchState == 9 && MatchController.subState == 26) && MatchController.servingSide == MatchController.humanSide()) {
                source = ActorMotion.getPrimaryTarget(MatchController.activeBall);
            }
            int useDefault = 0;
            if (source == null) {
                if (MatchController.matchState != 10 && MatchController.matchState != 11 && MatchController.matchState != 14 && MatchController.matchState != 17 && (MatchController.matchState != 1 || MatchController.subState != 6) || ActorMotion.getTeamFlag(MatchController.servingSide) != 2) {
                    useDefault = 1;
                } else {
                    source = ActorMotion.playerStates[MatchController.humanSide()][0];
                }
            }
            if (MatchController.matchState == 12 || MatchController.matchState == 1 && MatchController.subState == 5) {
                source = MatchController.playerBallA;
                useDefault = 0;
            }
            if (ActorMotion.isPassing() || MatchController.matchState == 1 && (MatchController.subState == 20 || MatchController.subState == 8 || MatchController.subState == 9)) {
                if (MatchController.overrideTarget != null && MatchController.humanSide() == MatchController.overrideTarget[12]) {
                    source = MatchController.overrideTarget;
                } else {
                    source = ActorMotion.getBallHolder();
                }
                useDefault = 0;
            }
            if (MatchController.matchState != 4 && MatchController.matchState != 15 && (source != null || ActorMotion.getTeamFlag(MatchController.servingSide) == 2 && MatchController.subState == 17 || MatchController.gameMode == 3 || MatchController.matchState == 8)
                    && (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 2) && useDefault == 0) {
                // If source is still null here, in mode 3 or state 8 or with flag 2 and sub-state
                // 17, source[9] will throw.
                int team = source[9];
                Assets.titleText = Assets.copyBuffer(Assets.titleText, Assets.getSlotLabel(source));
                Assets.drawSprite(g, 32, hudTimer, 1, Assets.titleText, 0, Assets.titleText.length(), 1, 0, 20);
                int uniform = FormationLayout.unitKinds[ActorMotion.actorLinks[MatchController.humanSide()][4]][source[9]];
                Assets.titleText = null;
                Assets.titleText = Assets.getMenuText(uniform);
                Assets.drawSprite(g, 19, hudTimer, 1, Assets.titleText, 0, Assets.titleText.length(), 1, 0, 1);
                g.setClip(0, 0, 180, 320);
                hudThreshold = 3;
                int nameW = sideSprite.getCellWidth(0);
                if (source[52] == 1) {
                    labelSprite.drawCell(g, 9 + nameW - hudThreshold, hudTimer + 3, 1, 0, 24, 0);
                }
                // Status icons are laid out right to left from the panel's right edge, each cell
                // width plus 2 apart.
                hudThreshold += labelSprite.getCellWidth(1) + 2;
                // The booking icon blinks, shown for 6 of every 12 ticks.
                if (MatchController.matchState == 1 && MatchController.subState == 5 && frameTick % 12 < 6) {
                    labelSprite.drawCell(g, 9 + nameW - hudThreshold, hudTimer + 3, 1, 0, 24, 0);
                }
                hudThreshold += labelSprite.getCellWidth(1) + 2;
                if (MatchController.subState != 3 && MatchController.subState != 4 && (source[6] & 0x80000) != 0 && Assets.channelCount != 3) {
                    labelSprite.drawCell(g, 9 + nameW - hudThreshold, hudTimer + 3, 6, 0, 24, 0);
                }
            }
            int barStep;
            if (useDefault != 0) {
                barStep = 0;
            } else {
                // source[79] scaled to bar width: 25600 -> 65, 0 -> 1 pixel.
                barStep = source[79] * 64 / 25600 + 1;
            }
            // The clip limits the bar sprite to barStep pixels wide and 2 pixels high.
            Sprite.setClipRect(g, 10, barY, barStep, 2);
            bottomPanel.drawCell(g, 10, barY, 0, 0, 20, 0);
        }
    }

    private static void drawStatusIcon(Canvas2 g) {
        int icon = -1;
        int offsetY = 0;
        if (MatchController.matchState == 3) {
            switch (MatchController.prevState) {
                case 1:
                    if (MatchController.gameMode == 2 && MatchController.prevSubState == 31) {
                        icon = 21;
                    }
                    break;
                case 5:
                    icon = 0;
                    break;
                case 6:
                    icon = 1;
                    break;
                case 9:
                    if (MatchController.shotType == 6) {
                        icon = 19;
                        break;
                    }
                    icon = 3;
                    break;
                case 17:
                    icon = 2;
                    break;
                default:
                    break;
            }
        } else if (MatchController.matchState == 1) {
            if (MatchController.subState == 4) {
                // The message sits a quarter screen above centre, raised 40 more pixels when
                // screenTop is 0, otherwise 10.
                offsetY = -screenHeight / 4;
                if (screenTop == 0) {
                    offsetY -= 40;
                } else {
                    offsetY -= 10;
                }
                switch (MatchController.difficulty) {
                    case 0:
                        if (MatchController.pendingBonus < 1) {
                            icon = 4;
                        }
                        break;
                    case 1:
                        if (MatchController.pendingBonus < 1) {
                            icon = 5;
                        }
                        break;
                    case 2:
                    case 3:
                        if (MatchController.pendingBonus < 1) {
                            icon = 6;
                        }
                        break;
                    default:
                        break;
                }
            } else if (MatchController.subState == 8) {
                icon = 16;
            } else if (MatchController.subState == 9) {
                icon = 15;
            }
        } else if (MatchController.matchState == 4) {
            switch (MatchController.difficulty) {
                case 0:
                    icon = 8;
                    break;
                case 1:
                case 3:
                    icon = 20;
                    break;
                case 2:
                    icon = 18;
                    break;
                default:
                    break;
            }
        } else if (MatchController.matchState == 15) {
            // Win, draw or loss banner compares the human side's goals with the CPU side's.
            short leftScore = ActorMotion.actorLinks[MatchController.humanSide()][6];
            short rightScore = ActorMotion.actorLinks[MatchController.cpuSide()][6];
            if (leftScore > rightScore) {
                icon = 9;
            } else if (leftScore == rightScore) {
                icon = 10;
            } else {
                icon = 11;
            }
        } else if (MatchController.subState == 12 && MatchController.difficulty != 4) {
            icon = 17;
        }
        if (icon >= 0) {
            int anchor = 2;
            int fontId = 0;
            g.setClip(0, 0, 180, 320);
            // Looks up message `icon` in text block 646.
            int textLen = Assets.drawText(Assets.titleText, 0, 646, icon);
            Assets.drawSprite(g, screenWidth >> 1, (screenHeight >> 1) + offsetY, anchor, Assets.titleText, 0, textLen, fontId, 0, 1);
        }
    }

    private static void onHudLoaded() {
    }

    private static void onHudReleased() {
    }

    private static void onHudReset() {
    }

    private static void drawOverlay(Canvas2 g) {
    }

    private static int trackedY;
    private static int trackedX;
    private static int replayTrackedY;
    private static int replayTrackedX;
    private static int replayStep;
    private static Sprite panelSprite;
    private static int panelBottom;
    private static Sprite hudSprite;
    public static int playbackMode;
    private static Sprite iconSprite;

    private static void initCrowdSprites() {
        crowdCount = 83;
        panelBottom = screenHeight;
        crowdParts = new Sprite[2];
        int[] tmpPal = new int[9];

        for (int i = 0; i < 2; i++) {
            tmpPal[0] = Assets.colorPairs[i << 1];
            tmpPal[1] = Assets.colorPairs[i << 1];
            tmpPal[2] = Assets.colorPairs[(i << 1) + 1];
            byte[] newPal = expandPalette(tmpPal);
            crowdParts[i] = Sprite.loadWithData("/formation.spr", newPal, 0, 10, 1, false);
            newPal = null;
        }

        int panelTop = getMarkerBottomLimit() + 10 + 5 + boardSprite.getCellHeight(PowerMeterMode.getQuaternaryAction() * 3) + 16;
        crowdFrames = new int[2][11][3];
        getCrowdFrame(0);
        getCrowdFrame(1);
        crowdSprite = Sprite.load("/formation_lines.spr");
        tmpPal = null;
    }

    private static void getCrowdFrame(int team) {
        int[][] slots = FormationLayout.buildFormation(ActorMotion.actorLinks[team][4], 1, 153, crowdCount - 2 - 16 + 0, 0, 0);

        for (int i = 0; i < 11; ++i) {
            crowdFrames[team][i][2] = ActorMotion.playerStates[team][i][10];
            crowdFrames[team][i][0] = slots[i][0];
            crowdFrames[team][i][1] = slots[i][1];
            // In formation 6, slots 6 and 7 are raised by 5 pixels.
            if (ActorMotion.actorLinks[team][4] == 6 && (i == 6 || i == 7)) {
                crowdFrames[team][i][1] -= 5;
            }
        }

        slots = null;
    }

    private static void releaseCrowdSprites() {
        crowdSprite = null;

        if (crowdParts != null) {
            for (int i = 0; i < 2; i++) {
                crowdParts[i] = null;
            }
        }

        crowdParts = null;
        crowdFrames = (int[][][]) null;
    }

    private static void drawFormation(Canvas2 g) {
        if (MatchController.matchState == 1 && MatchController.subState == 2) {
            if (MatchController.formationSide < 2 && MatchController.focusCategory != 7 && MatchController.focusCategory != -1) {
                if (MatchController.difficulty == 0) {
                    int x = 14;
                    int y = getPanelTop() + boardSprite.getCellHeight(PowerMeterMode.getQuaternaryAction() * 3) + 16 + 0;
                    crowdCount = Trig.min(crowdCount, panelBottom - y);
                    Assets.drawTiledBackground(g, x, y, 153, crowdCount);
                    g.setClip(0, 0, 180, 320);
                    Assets.drawTiles(g, Assets.sprites[2], 2, x, y - 16, 153);
                    Assets.drawTileGrid(g, Assets.sprites[0], x - 1 + 1, y - 16 - 1 + 1, 153, crowdCount + 16 + 2 - 2, 3, 3);
                    int side = Trig.min(MatchController.formationSide, 1);
                    g.setClip(0, 0, 180, 320);
                    Assets.drawSprite(g, screenWidth >> 1, y - 16 + 2, 1, Assets.bufferPair[side], 0, Assets.bufferPair[side].length(), 1, 0, 3);
                    Assets.renderEmpty(x - 1 + 1, y - 16 - 1 + 1, 153, crowdCount + 16 + 2 - 2);

                    for (int i = 0; i < 11; ++i) {
                        int px = x + crowdFrames[side][i][0];
                        // Slot positions are offset by half a cell height so the sprite is centred
                        // on the slot.
                        int py = y + crowdFrames[side][i][1] + crowdParts[0].getCellHeight(0) / 2;
                        g.setClip(0, 0, 180, 320);

                        // the player of the highlighted category is drawn with the second cell
                        if (FormationLayout.categorize(FormationLayout.unitKinds[ActorMotion.actorLinks[side][4]][i]) == MatchController.focusCategory) {
                            crowdParts[side].drawCell(g, px, py, 1, 0, 3, 0);
                        } else {
                            crowdParts[side].drawCell(g, px, py, 0, 0, 3, 0);
                        }

                        // The label is built fresh for each of the 11 slots and uses the human
                        // side to choose how the player is labelled.
                        SdkString label = new SdkString("" + Assets.getCellValue(i, side == MatchController.humanSide()));
                        Assets.drawSprite(g, px, py - crowdParts[0].getCellHeight(0) / 2 + 1, 1, label, 0, label.length(), 1, 255, 3);
                        label = null;
                    }
                }
            }
        }
    }

    // Top of the formation panel: below the fourth touch marker, as initCrowdSprites measures it.
    private static int getPanelTop() {
        return getMarkerBottomLimit() + 10 + 5;
    }

    private static void initReplay() {
        if (!Assets.teamViewKept) {
            // Nine units of sixty frames each, scaled by the frame rate; at 24 fps this is 60 * 24
            // * 9 = 12960 shorts.
            lightCount = 60 * GameController.frameRate * 9;
            ballSprite = Sprite.load("/replay_icons.spr");
            glowSprite = Sprite.load("/replay_buttons.spr");
            lightTable = new short[lightCount];
            glowTable = new short[6][];
            glowY = new int[6];
            glowX = new int[6];
            resetReplay();
            lightZ = 120;
            lightPhase = 48;
            lightX = 72;
            lightY = 48;
            lightSpeed = 72;
            lightRadius = 24;
            // Frame counts are tuned for 24 frames per second; at any other rate they are halved,
            // for example lightZ 120 becomes 60.
            if (GameController.frameRate != 24) {
                lightZ /= 2;
                lightPhase /= 2;
                lightX /= 2;
                lightY /= 2;
                lightSpeed /= 2;
                lightRadius /= 2;
            }
        }
    }

    public static void resetReplay() {
        for (int i = 0; i < 6; ++i) {
            glowY[i] = -1;
            glowX[i] = 0;
        }

        flashLevel = -1;
        flashStep = 0;
        fadeStep = -1;
        tiltStep = 0;
        tiltMax = 0;
        clearRecordBuffer();
        markerShown = true;
    }

    public static void clearRecordBuffer() {
        if (lightTable != null) {
            lightIndex = 0;

            for (int i = 0; i < lightCount; ++i) {
                lightTable[i] = 0;
            }
        }
    }

    private static void releaseReplay(boolean all) {
        if (!Assets.teamViewKept) {
            ballSprite = null;
            glowSprite = null;
            if (all) {
                fadeTable = null;
                lightTable = null;
                glowTable = (short[][]) null;
                glowY = null;
                glowX = null;
            }
        }
    }

    private static void updateReplay() {
        saveHighlight(false);
        updateRecordingFlag();
        handleReplayInput();
        processFrameHeader();
    }

    private static void drawReplay(Canvas2 g) {
        drawReplayFrame(g);
        drawReplayHud(g);
    }

    // Cuts the frames around the last pushed marker out of the recording and stores them as a highlight.
    private static void saveHighlight(boolean force) {
        // The countdown started by pushCommand reaches zero after the "after" frames have been
        // recorded; force saves at once, and the countdown is then parked at 0.
        if (force || --fadeStep == 0) {
            fadeStep = 0;
            snapshotRecording();
            int firstFrame = 0;

            // Scanning starts at index 4, so the header at 0 is never taken as the first frame;
            // firstFrame is the second header in the buffer, which bounds the backward search
            // below.
            do {
                firstFrame += 4;
            } while (fadeTable[firstFrame] != Short.MAX_VALUE);

            int lastFrame = zoomMin;
            int marker = 0;
            int before = 0;
            int after = 0;

            // Each marker command picks how many frames before and after it are kept; unknown
            // kinds leave marker 0, and the search below then stops at the first 0-valued record.
            switch (fadeLevel) {
                case 0:
                    marker = 32766;
                    before = lightZ;
                    after = lightPhase;
                    break;
                case 1:
                    marker = 32765;
                    before = lightZ;
                    after = lightPhase;
                    break;
                case 2:
                    marker = 32763;
                    before = lightSpeed;
                    after = lightRadius;
                    break;
                case 3:
                    marker = 32764;
                    before = lightX;
                    after = lightY;
                    break;
                default:
                    break;
            }

            int markerPos = 0;

            // Only the first occurrence of the marker after index 0 is used, so with two markers
            // of the same kind in the buffer the older one wins.
            do {
                markerPos += 4;
            } while (fadeTable[markerPos] != marker);

            int start = markerPos;

            // Each outer step moves back one whole frame by skipping to the previous header; the
            // walk stops early at firstFrame when fewer than before frames exist.
            for (int i = 0; i < before; ++i) {
                do {
                    start -= 4;
                } while (fadeTable[start] != Short.MAX_VALUE && start != firstFrame);

                if (start == firstFrame) {
                    break;
                }
            }

            // A save forced right after the marker finds it in the last frame: the walk then
            // starts on that frame's header.
            int end = Trig.min(markerPos, lastFrame);

            // Likewise each step moves forward one frame, stopping at zoomMin when fewer
            // than after frames exist.
            for (int i = 0; i < after && end != lastFrame; ++i) {
                do {
                    end += 4;
                } while (fadeTable[end] != Short.MAX_VALUE && end != lastFrame);

                if (end == lastFrame) {
                    break;
                }
            }

            int tail = 0;

            // tail is the size of the frame starting at end, so the copied segment includes that
            // frame in full; the loop also stops at fadeTarget when end is the last frame.
            do {
                tail += 4;
            } while (end + tail != fadeTarget && fadeTable[end + tail] != Short.MAX_VALUE);

            short[] segment = copySegment(fadeTable, fadeTarget, start, end + tail);
            fadeTable = null;
            fadeTable = segment;
            // After the copy, offsets are relative to start, so the last frame header sits at end
            // - start and the length adds that frame's tail.
            zoomMin = end - start;
            fadeTarget = zoomMin + tail;
            crowdY = fadeLevel;
            storeHighlight();
            return;
        }
    }

    private static void updateRecordingFlag() {
        if (!MatchController.updateReplayFlag()) {
            lightOn = true;
        } else {
            lightOn = false;
        }
    }

    // Reads the header of the next replay frame, or writes the header of the current frame while recording.
    private static void processFrameHeader() {
        if (crowdVisible) {
            if (MatchController.matchState != 16 && MatchController.matchState != 7) {
                // At the end of the buffer a running replay restarts from 0, while a paused one is
                // held on its last frame; either way playback stops and keys are cleared.
                if (zoomLevel == fadeTarget) {
                    if (crowdX == 1) {
                        // the goal replay hands back to the match at its end
                        MatchController.leaveReplay();
                        return;
                    }
                    if (!markerShown) {
                        zoomLevel = 0;
                    } else {
                        zoomLevel = zoomMin;
                    }

                    markerShown = true;
                    replayStep = 0;
                    GameController.gameKeys = 0;
                }
            } else {
                if (playbackMode != 2 && zoomLevel != fadeTarget) {
                    markerShown = true;
                    if (playbackMode == 1) {
                        seekNextBuffer();
                        setReplayFlag(true);
                    }
                } else {
                    markerShown = false;
                }

                // In the other states the replay is held on its last frame and, in playbackMode 1,
                // moves on to the next stored highlight.
                if (zoomLevel == fadeTarget) {
                    zoomLevel = zoomMin;
                    setReplayFlag(false);
                    if (playbackMode == 1) {
                        seekNextBuffer();
                        setReplayFlag(true);
                    }
                }
            }

            // A frame must start with a Short.MAX_VALUE header; when it does not, the position
            // skips 8 shorts (one header and one tracking record) and the frame is not read.
            if (fadeTable[zoomLevel + 0] != Short.MAX_VALUE) {
                Logger.log("ZZ   Action replay - replayReadOrWriteBufferHeader - read error");
                zoomLevel += 8;
                return;
            }

            zoomStep = zoomLevel;
            viewX = fadeTable[zoomLevel + 1];
            viewY = fadeTable[zoomLevel + 2];
            // Seconds come from the low byte and minutes from the high byte, the reverse of the
            // packing done while recording.
            tiltMax = fadeTable[zoomLevel + 3] & 255;
            tiltStep = fadeTable[zoomLevel + 3] >> 8;
            // The second 4-short record of the frame carries the tracked position; only its slots
            // 1 and 2 are read.
            zoomLevel += 4;
            replayTrackedX = fadeTable[zoomLevel + 1];
            replayTrackedY = fadeTable[zoomLevel + 2];
            zoomLevel += 4;
        } else if (lightOn && GameController.state != 7) {
            // Each recorded frame is two 4-short records: a header with Short.MAX_VALUE, camera
            // and packed clock, then a 0x7ffa record with the tracked position; lightIndex always
            // advances by 4 modulo lightCount so a record never straddles the wrap.
            lightTable[lightIndex + 0] = Short.MAX_VALUE;
            lightTable[lightIndex + 1] = (short) viewX;
            lightTable[lightIndex + 2] = (short) viewY;
            // Minutes go in the high byte and seconds in the low byte, so 12:34 is stored as 12 <<
            // 8 | 34 = 3106; the reader splits it back with >> 8 and & 255.
            lightTable[lightIndex + 3] = (short) (MatchController.pendingBonus << 8 | MatchController.secondsLeft & 255);
            lightIndex = (lightIndex + 4) % lightCount;
            lightTable[lightIndex + 0] = 0x7ffa;
            lightTable[lightIndex + 1] = (short) trackedX;
            lightTable[lightIndex + 2] = (short) trackedY;
            lightTable[lightIndex + 3] = 0;
            lightIndex = (lightIndex + 4) % lightCount;
        }
    }

    // Playing a stored highlight sets playbackMode 2; finishing one sets 1, which moves on to the
    // next stored highlight.
    private static void setReplayFlag(boolean playing) {
        playbackMode = playing ? 2 : 1;
    }

    public static void seekNextBuffer() {
        // The search begins after the current highlight and wraps from the last slot back to the
        // first.
        if (flashLevel + 1 == 6) {
            flashLevel = -1;
        }

        int i = flashLevel + 1;
        while (i < 6) {
            if (glowY[i] == -1) {
                // an empty slot sends the search back to the first slot
                i = -1;
                i++;
                continue;
            }

            flashLevel = i;
            fadeTable = glowTable[i];
            fadeTarget = glowX[i];
            zoomLevel = 0;
            zoomMin = fadeTarget;

            // zoomMin ends on the last header in the highlight, found by walking back from
            // its end.
            do {
                zoomMin -= 4;
            } while (fadeTable[zoomMin] != Short.MAX_VALUE);

            break;
        }
    }

    private static void handleReplayInput() {
        if (crowdVisible) {
            if (GameController.secondCounter < 2) {
                return;
            }

            clockRunning = false;
            fadeActive = false;
            if (MatchController.matchState == 13) {
                if (!showRain && !showMarkers) {
                    if (!fogVisible && !showShadows) {
                        // Key bit 0x10 toggles pause; the new paused state sets the step to 0 or 1
                        // and all key states are cleared so one press toggles once.
                        if ((GameController.gameKeys & 0x10) == 0 && (PowerMeterMode.lastFlags & 0x10) == 0) {
                            if (GameController.gameKeys == 0) {
                                GameController.secondCounter = 0;
                                rainX = 3;
                                rainY = 0;
                                if (markerShown) {
                                    replayStep = 0;
                                } else {
                                    replayStep = 1;
                                }
                            }
                        } else {
                            GameController.secondCounter = 0;
                            markerShown = !markerShown;
                            replayStep = markerShown ? 0 : 1;
                            GameController.gameKeys = 0;
                            GameController.keysPressed = 0;
                            GameController.keysHeld = 0;
                        }
                    } else {
                        GameController.secondCounter = 0;
                        fogVisible = false;
                        markerShown = true;
                        fadeActive = true;
                        replayStep = 0;

                        // Seeking forward moves rainX whole frames; reaching the last frame
                        // sets rainX to 0, so the remaining iterations do not step and the next
                        // frame scan is not entered past the end; at the end of the replay
                        // (past the last frame's header) there is nothing to seek to.
                        if (zoomLevel < zoomMin) {
                            for (int i = 0; i < rainX; ++i) {
                                do {
                                    zoomLevel += 4;
                                } while (fadeTable[zoomLevel] != Short.MAX_VALUE);

                                if (zoomLevel == zoomMin) {
                                    rainX = 0;
                                }
                            }

                            replayStep = rainX;
                        }

                        zoomStep = zoomLevel;
                    }
                } else {
                    GameController.secondCounter = 0;
                    showRain = false;
                    markerShown = true;
                    clockRunning = true;
                    replayStep = 0;

                    // Seeking back mirrors seeking forward and stops at frame 0.
                    if (zoomLevel != 0) {
                        for (int i = 0; i < rainX; ++i) {
                            do {
                                zoomLevel -= 4;
                            } while (fadeTable[zoomLevel] != Short.MAX_VALUE);

                            if (zoomLevel == 0) {
                                rainX = 0;
                            }
                        }

                        replayStep = -rainX;
                    }

                    zoomStep = zoomLevel;
                }

                // holding a direction key speeds up the seek
                if (((GameController.gameKeys & 2) != 0 || (GameController.gameKeys & 1) != 0) && ++rainY > 4 && rainX < 3) {
                    rainX++;
                    rainY = 0;
                }
            }
        }
    }

    public static void clearPressFlags() {
        showRain = false;
        fogVisible = false;
        showMarkers = false;
        showShadows = false;
        clockRunning = false;
        fadeActive = false;
    }

    // Copies the part of a ring buffer from start up to end, wrapping around at length.
    private static short[] copySegment(short[] src, int length, int start, int end) {
        short[] result;
        // When start is not below end the segment wraps: the tail from start to length comes
        // first, then the head from 0 to end. start == end yields a full-length copy, not an empty
        // one.
        if (start < end) {
            result = new short[end - start];
            System.arraycopy(src, start, result, 0, (end - start));
        } else {
            result = new short[length - start + end];
            System.arraycopy(src, start, result, 0, (length - start));
            System.arraycopy(src, 0, result, (length - start), end);
        }

        return result;
    }

    // Copies the recording ring buffer, oldest frame first, into the replay buffer.
    private static void snapshotRecording() {
        // The first pass walks back to the header of the newest frame (lastStart), the second to
        // the header of the frame before it (lastEnd); the newest frame may still be incomplete,
        // so it is left out of the copy.
        int lastEnd = 0;
        int lastStart = 0;

        int c = lightIndex;
        for (int pass = 0; pass < 2; ++pass) {
            c -= 4;
            if (c < 0) {
                c += lightCount;
            }

            // Every step back wraps below zero to the end of the ring, so this loop relies on the
            // buffer holding at least one header; on an all-zero buffer it would never stop.
            while (lightTable[c + 0] != Short.MAX_VALUE) {
                c -= 4;
                if (c < 0) {
                    c += lightCount;
                }
            }

            if (pass == 0) {
                lastStart = c;
            } else {
                lastEnd = c;
            }
        }

        // The oldest complete frame is the first header found after the write position, since
        // everything just after lightIndex is the oldest data.
        for (c = (lightIndex + 4) % lightCount; lightTable[c + 0] != Short.MAX_VALUE; c = (c + 4) % lightCount) {
        }

        int start = c;
        fadeTable = null;
        fadeTable = copySegment(lightTable, lightCount, start, lastStart);

        // Lengths are measured along the ring from start; for example with capacity 1000, start
        // 900 and lastStart 100 the copy holds 1000 - 900 + 100 = 200 shorts.
        if (start < lastStart) {
            fadeTarget = lastStart - start;
        } else {
            fadeTarget = lightCount - start + lastStart;
        }

        if (start < lastEnd) {
            zoomMin = lastEnd - start;
        } else {
            zoomMin = lightCount - start + lastEnd;
        }
    }

    public static void pushCommand(int command) {
        lightTable[lightIndex] = (short) command;
        lightIndex = (lightIndex + 4) % lightCount;

        // The command itself takes one 4-short record in the ring; only the four marker values
        // start a highlight countdown, others are stored as plain records.
        switch (command) {
            case 32763:
                fadeLevel = 2;
                fadeStep = lightRadius;
                break;
            case 32764:
                fadeLevel = 3;
                fadeStep = lightY;
                break;
            case 32765:
                fadeLevel = 1;
                fadeStep = lightPhase;
                break;
            case 32766:
                fadeLevel = 0;
                fadeStep = lightPhase;
                break;
            default:
                break;
        }
    }

    public static void setReplayMode(boolean enabled, int mode, int type) {
        crowdVisible = enabled;
        crowdX = mode;
        crowdY = type;
        switch (crowdX) {
            case 0:
                snapshotRecording();
                break;
            case 1:
                if (fadeStep > 0) {
                    saveHighlight(true);
                }
                break;
            case 2:
                seekNextBuffer();
                break;
            default:
                break;
        }

        if (enabled) {
            zoomMax = -1;
            tiltAngle = -1;
            zoomLevel = 0;
            zoomStep = 0;
            rainX = 1;
            rainY = 0;
            GameController.gameKeys = 0;
            Assets.setViewport(644, 9);
        } else if (GameController.state == 6) {
            Assets.setViewport(9, 9);
        }
    }

    // Puts the replay buffer into a free highlight slot, or over one of a lower or equal type.
    private static void storeHighlight() {
        int found = 0;
        int slot;
        // A free slot (type -1) is preferred; only when all six are taken does the search pick the
        // first slot whose type is above the new one, and if none is, the highlight is dropped.
        for (slot = 0; slot < 6; slot++) {
            if (glowY[slot] == -1) {
                found = 1;
                break;
            }
        }

        if (found == 0) {
            for (slot = 0; slot < 6 && glowY[slot] <= crowdY; slot++) {
            }
        }

        if (slot < 6) {
            glowTable[slot] = null;
            glowTable[slot] = copySegment(fadeTable, fadeTarget, 0, fadeTarget);
            glowY[slot] = crowdY;
            glowX[slot] = fadeTarget;
            // The count is capped at 6 because overwriting a slot does not add a highlight.
            flashStep = Trig.min(++flashStep, 6);
        }
    }

    private static void drawReplayFrame(Canvas2 g) {
        if (crowdVisible) {
            while (zoomLevel < fadeTarget && fadeTable[zoomLevel + 0] != Short.MAX_VALUE) {
                // Bits 9..15 of the first short give the record kind; kinds 0 and 12 are actors
                // whose index is in the low 9 bits.
                int kind = fadeTable[zoomLevel + 0] >> 9 & 127;
                if (kind == 1) {
                    short x = fadeTable[zoomLevel + 1];
                    short y = fadeTable[zoomLevel + 2];
                    short cell = fadeTable[zoomLevel + 3];
                    adBoardSprite.drawCell(g, x - 18, y - 39, cell, 0, 20, 0);
                } else if (kind != 0 && kind != 12) {
                    if (kind == 2) {
                        short x = fadeTable[zoomLevel + 1];
                        short y = fadeTable[zoomLevel + 2];
                        // For kind 2 the third short packs a frame in bits 7..11, a player index
                        // in bits 1..6 and a side in bit 0; the next record holds the ball.
                        int frame = fadeTable[zoomLevel + 3] >> 7 & 31;
                        tiltAngle = fadeTable[zoomLevel + 3] >> 1 & 63;
                        zoomMax = fadeTable[zoomLevel + 3] & 1;
                        adBoardSprite.drawCell(g, x - (adBoardSprite.getCellWidth(64) >> 1) - 14, y - (adBoardSprite.getCellHeight(64) >> 2) - 38, 64 + frame, 0, 20, 0);
                        zoomLevel += 4;
                        short ballX = fadeTable[zoomLevel + 1];
                        short ballY = fadeTable[zoomLevel + 2];
                        short ballFrame = fadeTable[zoomLevel + 3];
                        // the ball frames are laid out in two columns of 5x5 pixels
                        int srcX = ballFrame * 5 >= panelImage.getHeight() ? 5 : 0;
                        int srcY = ballFrame * 5 >= panelImage.getHeight() ? ballFrame * 5 - panelImage.getHeight() : ballFrame * 5;
                        Sprite.drawImageRegion(g, panelImage, ballX, ballY, 5, 5, srcX, srcY, 0);
                    } else if (kind >= 8 && kind <= 11) {
                        drawMultibox(g, kind - 8, true);
                    } else if (kind >= 14 && kind <= 17) {
                        drawCornerFlag(g, kind - 14);
                    } else if (kind == 18) {
                        drawCardSlot(g, fadeTable[zoomLevel + 1]);
                    } else if (kind == 19) {
                        drawRefereeCards(g, fadeTable[zoomLevel + 1], fadeTable[zoomLevel + 2], fadeTable[zoomLevel + 3]);
                    } else if (kind == 20) {
                        drawBanner(g, fadeTable[zoomLevel + 1]);
                    }
                } else {
                    try {
                        int actor = fadeTable[zoomLevel + 0] & 511;
                        short x = fadeTable[zoomLevel + 1];
                        short y = fadeTable[zoomLevel + 2];
                        // The third short packs the frame in bits 2 and up, a show-ball flag in
                        // bit 1 and a hidden flag in bit 0.
                        int frame = fadeTable[zoomLevel + 3] >> 2;
                        boolean showBall = (fadeTable[zoomLevel + 3] >> 1 & 1) == 1;
                        int hidden = (fadeTable[zoomLevel + 3] & 1) == 1 ? 1 : 0;
                        int boardCell = 0;

                        // Frames inside the range starting at frameTiles[16][7][0] also pick a
                        // board cell by their offset into that range.
                        if (frame >= frameTiles[16][7][0] && frame < frameTiles[16][7][0] + 8 * frameLength(16)) {
                            boardCell = frame - frameTiles[16][7][0];
                        }

                        if (viewY < 0 && viewY + y < -30) {
                            if (screenTop != 0) {
                                ;
                            }

                            Sprite.setClipRect(g, 857 - viewX, -72 - viewY + charYOffset, 60, 320 - (-72 - viewY + charYOffset));
                        } else {
                            g.setClip(0, 0, 180, 320);
                        }

                        if (viewY < 0 && y + 0 > Trig.abs(viewY) && hidden == 0) {
                            adBoardSprite.drawCell(g, x - 18, y - 39, boardCell, 0, 20, 0);
                        }

                        drawPlayerFigure(g, x + 0, y + 0, frame, actor, showBall);
                    } catch (Exception e) {
                    }
                }

                zoomLevel += 4;
            }

            // While paused the read position goes back to the start of the frame, so the same
            // frame is drawn again each tick.
            if (markerShown) {
                zoomLevel = zoomStep;
            }
        }
    }

    private static void drawReplayHud(Canvas2 g) {
        if (MatchController.matchState == 7) {
            return;
        }

        if (crowdVisible) {
            g.setClip(0, 0, 180, 320);
            int iconY = 3;
            if (frameTick % 10 < 5) {
                int cell;
                if (MatchController.matchState != 16 && MatchController.matchState != 7) {
                    cell = 1;
                } else {
                    cell = 0;
                }

                ballSprite.drawCell(g, 3, iconY, cell, 0, 0, 0);
            }

            if (MatchController.matchState == 16) {
                return;
            }

            g.setColor(14150087);
            int top = getScreenCenterY() - 2;
            int bottom = screenHeight - 12;
            int left = 0;
            Assets.drawTiledBackground(g, left, top, screenWidth - left, bottom - top);
            SdkString label = new SdkString("0");
            int textId = 0;
            switch (crowdX) {
                case 0:
                    textId = 641;
                    break;
                case 1:
                    textId = 642;
                    break;
                case 2:
                    textId = 643;
                    break;
                default:
                    break;
            }

            Assets.getText(label, 0, textId, 0);
            Assets.drawSprite(g, 9, screenHeight - 13 - 1 - 39 + 0, 1, label, 0, label.length(), 1, 0, 20);
            if (zoomMax >= 0 && tiltAngle >= 0) {
                SdkString name = Assets.getPlayerLabel(tiltAngle, zoomMax == MatchController.humanSide());
                Assets.drawSprite(g, 9, screenHeight - 13 - 1 - 13 + 0, 1, name, 0, name.length(), 1, 0, 20);
            }

            // match clock of the replayed frame, or the added time once the period is over
            textFont.setCharAt(0, ' ');
            // Within the regular period the clock shows minutes plus an offset, with a hundreds
            // digit once that sum reaches 100; beyond it only "+" and the added time are shown.
            if (tiltStep - MatchController.ballSpeedRange[MatchController.difficulty] <= 0) {
                if (tiltStep + MatchController.ballSpeedCurve[MatchController.difficulty] >= 100) {
                    textFont.setCharAt(0, (char) ((tiltStep + MatchController.ballSpeedCurve[MatchController.difficulty]) / 100 + 48));
                    textFont.setCharAt(1, (char) ((tiltStep + MatchController.ballSpeedCurve[MatchController.difficulty] - 100) / 10 + 48));
                } else {
                    textFont.setCharAt(1, (char) ((tiltStep + MatchController.ballSpeedCurve[MatchController.difficulty]) / 10 + 48));
                }

                textFont.setCharAt(2, (char) ((tiltStep + MatchController.ballSpeedCurve[MatchController.difficulty]) % 10 + 48));
                textFont.setCharAt(3, ':');
                textFont.setCharAt(4, (char) (tiltMax / 10 + 48));
                textFont.setCharAt(5, (char) (tiltMax % 10 + 48));
            } else {
                textFont.setCharAt(0, ' ');
                textFont.setCharAt(1, ' ');
                textFont.setCharAt(2, '+');
                textFont.setCharAt(3, (char) (MatchController.addedTime + 48));
                textFont.setCharAt(4, ' ');
                textFont.setCharAt(5, ' ');
            }

            Assets.drawSprite(g, screenWidth - 9, screenHeight - 13 - 1 - 13 + 0, 1, textFont, 0, textFont.length(), 1, 0, 24);
            int barY = screenHeight - 13 - 1 - 26 + 0;
            int barWidth = screenWidth - 67;
            g.setColor(16777215);
            g.drawRect(5, barY, barWidth, 8);
            int lastFrame = zoomMin;
            // The bar position is scaled through a factor of 10000 to keep integer precision; it
            // divides by zoomMin, which must not be 0.
            int markX = 5 + zoomLevel * (barWidth * 10000 / lastFrame) / 10000;
            if (markX - 5 < barWidth) {
                g.fillRect(markX, barY, 1, 8);
            }
        }
    }

    private static final int getScreenCenterY() {
        return screenHeight - 13 - 2 - 39;
    }

    private static final int HINTMODE_BOX_OUT = 0;
    private static final int HINTMODE_ICON_FILL = 1;
    private static final int HINTMODE_DISPLAY = 2;
    private static final int HINTMODE_ICON_FALL = 3;
    private static final int HINTMODE_BOX_IN = 4;
    private static final int HINTMODE_HIDDEN = 5;

    private static void loadBallSprites() {
        ballSprites = new Sprite[3];
        // Each ball type has its own sprite resource
        ballSprites[2] = Sprite.load("/ball_goalkeeper.spr");
        ballSprites[0] = Sprite.load("/ball_common.spr");
        ballSprites[1] = Sprite.load("/ball_outfield.spr");
    }

    private static void unloadBallSprites() {
        // Entries are cleared before the array is dropped; calling this again is harmless because
        // of the null check.
        if (ballSprites != null) {
            for (int i = 0; i < 3; i++) {
                ballSprites[i] = null;
            }
            ballSprites = null;
        }
    }

    private static void loadPlayerSprites() {
        buttonSprites = new Sprite[3][5];
        legSprites = new Sprite[3];

        byte[] rawData;

        int[] sixColors = new int[9];
        sixColors[7] = 0;
        sixColors[0] = paletteIndices[1][0];
        sixColors[1] = paletteIndices[1][1];
        sixColors[2] = paletteIndices[1][2];
        sixColors[3] = paletteIndices[1][3];
        sixColors[4] = paletteIndices[1][4];
        // The staging buffer is 14 palette blocks of 93 bytes (14*93 = 1302). Each sprite below
        // reads as many consecutive blocks as its count argument.
        rawData = new byte[1302];

        sixColors[0] = paletteIndices[0][0];
        sixColors[1] = paletteIndices[0][1];
        sixColors[2] = paletteIndices[0][2];
        sixColors[3] = paletteIndices[0][3];
        sixColors[4] = paletteIndices[0][4];
        byte[] imgData1 = expandPalette(sixColors);


        sixColors[0] = paletteIndices[1][0];
        sixColors[1] = paletteIndices[1][1];
        sixColors[2] = paletteIndices[1][2];
        sixColors[3] = paletteIndices[1][3];
        sixColors[4] = paletteIndices[1][4];
        byte[] imgData2 = expandPalette(sixColors);

        sixColors[0] = kitColors[3];
        sixColors[1] = kitColors[3];
        sixColors[2] = kitColors[3];
        sixColors[3] = kitColors[3];
        sixColors[4] = kitColors[3];
        byte[] imgData4 = expandPalette(sixColors);

        // Blocks are packed at multiples of 93. Each copy must happen before its source is
        // dropped, and before the sprite that reads the buffer is loaded.
        System.arraycopy(imgData1, 0, rawData, 0, 93);
        System.arraycopy(imgData2, 0, rawData, 93, 93);

        imgData1 = null;
        imgData2 = null;

        System.arraycopy(imgData4, 0, rawData, 186, 93);

        // The keeper page reads its single palette straight from imgData4, not from the shared
        // buffer.
        buttonSprites[2][0] = Sprite.loadWithData("/keeper_pg00.spr", imgData4, 0, 31, 1, false);
        imgData4 = null;
        buttonSprites[1][0] = Sprite.loadWithData("/outfield_pg00.spr", rawData, 0, 31, 2, false);
        buttonSprites[0][0] = Sprite.loadWithData("/default_pg00.spr", rawData, 0, 31, 3, false);
        legSprites[0] = Sprite.loadWithData("/legs_pg00.spr", rawData, 0, 31, 3, false);

        // From here only slot 5 varies between the expanded palettes; slots 0..4 keep the kit
        // colours of the second palette row set above.
        sixColors[5] = kitColors[0];
        byte[] bImgData = expandPalette(sixColors);

        sixColors[5] = kitColors[1];
        byte[] bImgData2 = expandPalette(sixColors);

        sixColors[5] = kitColors[2];
        byte[] bImgData4 = expandPalette(sixColors);

        // Slots 0..2 of the buffer are overwritten here; slot 3 follows below, giving four blocks
        // for the count of 4.
        System.arraycopy(bImgData4, 0, rawData, 186, 93);
        System.arraycopy(bImgData, 0, rawData, 0, 93);

        bImgData = null;

        System.arraycopy(bImgData2, 0, rawData, 93, 93);

        bImgData2 = null;
        bImgData4 = null;

        sixColors[5] = kitColors[3];
        byte[] bImgData5 = expandPalette(sixColors);

        System.arraycopy(bImgData5, 0, rawData, 279, 93);

        // The keeper uses only the fourth variant, taken directly from bImgData5.
        buttonSprites[2][1] = Sprite.loadWithData("/keeper_pg01.spr", bImgData5, 0, 31, 1, false);

        bImgData5 = null;
        buttonSprites[1][1] = Sprite.loadWithData("/outfield_pg01.spr", rawData, 0, 31, 3, false);
        buttonSprites[0][1] = Sprite.loadWithData("/default_pg01.spr", rawData, 0, 31, 4, false);
        sixColors[6] = kitColors[0];
        byte[] cImgData = expandPalette(sixColors);

        sixColors[6] = kitColors[1];
        byte[] cImgData2 = expandPalette(sixColors);

        sixColors[6] = kitColors[2];
        byte[] cImgData4 = expandPalette(sixColors);

        System.arraycopy(cImgData, 0, rawData, 0, 93);

        cImgData = null;

        System.arraycopy(cImgData2, 0, rawData, 93, 93);

        cImgData2 = null;

        System.arraycopy(cImgData4, 0, rawData, 186, 93);

        cImgData4 = null;
        buttonSprites[2][2] = Sprite.loadWithData("/keeper_pg02.spr", rawData, 0, 31, 3, false);
        buttonSprites[1][2] = Sprite.loadWithData("/outfield_pg02.spr", rawData, 0, 31, 3, false);
        buttonSprites[0][2] = Sprite.loadWithData("/default_pg02.spr", rawData, 0, 31, 3, false);
        legSprites[1] = Sprite.loadWithData("/legskin.spr", rawData, 0, 31, 3, false);

        // Seven leg colours fill blocks 0..6 (up to byte 651) for the pages loaded with a count of
        // 7.
        sixColors[8] = legColors[0];
        byte[] eImgData0 = expandPalette(sixColors);

        sixColors[8] = legColors[1];
        byte[] eImgData1 = expandPalette(sixColors);

        sixColors[8] = legColors[2];
        byte[] eImgData2 = expandPalette(sixColors);

        sixColors[8] = legColors[3];
        byte[] eImgData3 = expandPalette(sixColors);

        sixColors[8] = legColors[4];
        byte[] eImgData4 = expandPalette(sixColors);

        sixColors[8] = legColors[5];
        byte[] eImgData5 = expandPalette(sixColors);

        sixColors[8] = legColors[6];
        byte[] eImgData6 = expandPalette(sixColors);

        System.arraycopy(eImgData0, 0, rawData, 0, 93);

        eImgData0 = null;

        System.arraycopy(eImgData1, 0, rawData, 93, 93);
        System.arraycopy(eImgData2, 0, rawData, 186, 93);
        System.arraycopy(eImgData3, 0, rawData, 279, 93);

        eImgData1 = null;
        eImgData2 = null;
        eImgData3 = null;

        System.arraycopy(eImgData4, 0, rawData, 372, 93);
        System.arraycopy(eImgData5, 0, rawData, 465, 93);
        System.arraycopy(eImgData6, 0, rawData, 558, 93);

        eImgData4 = null;
        eImgData5 = null;
        eImgData6 = null;
        buttonSprites[2][3] = Sprite.loadWithData("/keeper_pg03.spr", rawData, 0, 31, 7, false);
        buttonSprites[1][3] = Sprite.loadWithData("/outfield_pg03.spr", rawData, 0, 31, 7, false);
        buttonSprites[0][3] = Sprite.loadWithData("/default_pg03.spr", rawData, 0, 31, 7, false);
        // Slot 7 picks table entries 0..3 in expandPalette, giving four variants for the pages
        // loaded with a count of 4.
        sixColors[7] = 0;
        byte[] dImgData0 = expandPalette(sixColors);

        sixColors[7] = 1;
        byte[] dImgData1 = expandPalette(sixColors);

        sixColors[7] = 2;
        byte[] dImgData2 = expandPalette(sixColors);

        sixColors[7] = 3;
        byte[] dImgData3 = expandPalette(sixColors);

        System.arraycopy(dImgData0, 0, rawData, 0, 93);

        dImgData0 = null;

        System.arraycopy(dImgData1, 0, rawData, 93, 93);
        System.arraycopy(dImgData2, 0, rawData, 186, 93);
        System.arraycopy(dImgData3, 0, rawData, 279, 93);

        dImgData1 = null;
        dImgData2 = null;
        dImgData3 = null;

        buttonSprites[2][4] = Sprite.loadWithData("/keeper_pg04.spr", rawData, 0, 31, 4, false);
        buttonSprites[1][4] = Sprite.loadWithData("/outfield_pg04.spr", rawData, 0, 31, 4, false);
        buttonSprites[0][4] = Sprite.loadWithData("/default_pg04.spr", rawData, 0, 31, 4, false);

        legSprites[2] = Sprite.loadWithData("/legs_pg01.spr", rawData, 0, 31, 4, false);

        colorMap = new short[3][];
        colorMap[2] = Resources.loadShorts("/keeper_lookup", false);
        colorMap[1] = Resources.loadShorts("/outfield_lookup", false);
        colorMap[0] = Resources.loadShorts("/default_lookup", false);

        // Cache the keeper sprites' first cell size
        keeperAnchorX = buttonSprites[2][2].getCellWidth(0);
        keeperAnchorY = buttonSprites[2][0].getCellHeight(0);

        rawData = null;

        adBoardSprite = Sprite.load("/shadows.spr");
    }

    private static void unloadPlayerSprites() {
        if (buttonSprites != null) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    buttonSprites[i][j] = null;
                }
            }
            // Each table is released only if it was loaded, so unloading twice or before loading
            // is harmless.
            buttonSprites = (Sprite[][]) null;
        }
        if (legSprites != null) {
            for (int i = 0; i < 3; i++) {
                legSprites[i] = null;
            }
            legSprites = null;
        }
        adBoardSprite = null;
        if (colorMap != null) {
            for (int i = 0; i < 3; i++) {
                if (colorMap[i] != null) {
                    colorMap[i] = null;
                }
            }
            colorMap = (short[][]) null;
        }
    }

    /**
     * Load the player animation set for the current game state.
     */
    public static void loadAnimationSet() {
        String source;
        if (GameController.state == 3) {
            source = "/menuplayer.anim";

        } else {
            source = "/playergfx.anim";
        }

        loadAnimation(source);

        if (MatchController.isReplayAllowed()) {
        }
    }

    /**
     * Parse an .anim resource into per-animation frame data and tile lists.
     *
     * @param filename resource name of the packed .anim container
     */
    public static void loadAnimation(String filename) {
        short maxIndex = 0;
        int tilesInFrame = 0;
        int tilesInBank = 0;

        int offset = 0;

        byte[] br = Resources.loadData(filename, Resources.getResourceLength(filename));

        // Header: four bytes, the last one selecting whether a flags byte follows
        int version = br[offset++] & 0xff;
        int imgCount = br[offset++] & 0xff;
        int loopCount = br[offset++] & 0xff;
        int loopWords = br[offset++] & 0xff;
        boolean hasBytesPerPixelRaw = false;
        boolean hasNpos = true;
        boolean hasTilesInFrame = false;

        // Only containers whose fourth header byte is 2 or more carry the flags byte. Older ones
        // keep the defaults: two-byte tile indices, a position block present, and a per-direction
        // tile count.
        if (loopWords >= 2) {
            int flags = br[offset++] & 0xff;
            hasBytesPerPixelRaw = (flags & 0x1) != 0;
            hasNpos = (flags & 0x2) != 0;
            hasTilesInFrame = (flags & 0x4) != 0;
        }
        int framesInLayer = br[offset++] & 0xff;
        framesInLayer |= (br[offset++] & 0xff) << 8;
        frameCount = framesInLayer;
        // Per-animation frame description buffers
        frameData = new byte[framesInLayer][7];
        // The second index is the direction (0..7), so every scaleId read from the data must be
        // below 8.
        frameTiles = new short[framesInLayer][8][];

        // Skip the 16-bit entry stored for each animation
        int loopTotal = br[offset++] & 0xff;
        loopTotal |= (br[offset++] & 0xff) << 8;
        // Two bytes per animation are skipped; the loop reads nothing but the offset.
        for (int idx = 0; idx < framesInLayer; idx++) {

            offset += 2;
        }

        int bank = br[offset++] & 0xff;
        bank |= (br[offset++] & 0xff) << 8;
        for (int r = 0; r < framesInLayer; r++) {

            // Six header bytes; slot 6 receives the frame count
            for (int i = 0; i < 7; i++) {
                if (i != 6) {
                    frameData[r][i] = br[offset++];
                }
            }
            if (hasTilesInFrame) {
                tilesInFrame = br[offset++] & 0xff;
                tilesInFrame |= (br[offset++] & 0xff) << 8;
                frameData[r][6] = (byte) tilesInFrame;
            }
            // Byte 0 is a bitmask with one bit per direction present, so its bit count is the
            // number of direction blocks that follow.
            int bitsSet = countBits(frameData[r][0] & 0xff);
            for (int s = 0; s < bitsSet; s++) {

                int scaleId = br[offset++] & 0xff;
                if (!hasTilesInFrame) {
                    tilesInFrame = br[offset++] & 0xff;
                    tilesInFrame |= (br[offset++] & 0xff) << 8;
                    // Without a shared count, each direction carries its own, and only the first
                    // one sets the frame length.
                    if (s == 0) frameData[r][6] = (byte) tilesInFrame;
                }

                if (hasNpos) {
                    tilesInBank = br[offset++] & 0xff;
                    tilesInBank |= (br[offset++] & 0xff) << 8;
                }

                frameTiles[r][scaleId] = new short[tilesInFrame];
                for (int i = 0; i < tilesInFrame; i++) {
                    int low = br[offset++] & 0xff;
                    int high;
                    // With this flag each tile index is one byte, so indices stay within 0..255.
                    if (hasBytesPerPixelRaw) {
                        high = 0;
                    } else {
                        high = br[offset++] & 0xff;
                    }
                    frameTiles[r][scaleId][i] = (short) (high << 8 | low);
                    if (maxIndex < frameTiles[r][scaleId][i]) {
                        maxIndex = frameTiles[r][scaleId][i];
                    }
                }

                // The position entries are one byte each and are skipped unread.
                if (hasNpos) {
                    for (int i = 0; i < tilesInBank; i++) {
                        offset++;
                    }
                }

            }
        }
        // Store slot 3 as its distance back from slot 4
        for (int f = 0; f < framesInLayer; f++) {
            // Only positive values are converted: a stored 3 with slot 4 at 10 becomes 7, while 0
            // is left as 0.
            if (frameData[f][3] > 0)
                frameData[f][3] = (byte) (frameData[f][4] - frameData[f][3]);
        }
    }

    /**
     * Finished with the animation data. Free it up.
     */
    public static void unloadFrames() {
        frameData = (byte[][]) null;
        frameTiles = (short[][][]) null;
    }

    /**
     * Look up the tile for the current animation frame, falling back to the
     * nearest direction that has data.
     *
     * @param anim animation state block
     * @return tile value for the current frame
     */
    private static int frameValue(int[] anim) {
        int animation = anim[63];
        // The angle byte is rounded to the nearest of 8 sectors of 32 units each: adding 16
        // centres the sectors. For example 20 gives (36 >> 5) = 1, and 250 wraps to 266 & 0xFF =
        // 10, which gives 0.
        int mirrorId = (anim[22] + 16 & 0xFF) >> 5;
        // A negative tick is clamped before the division so that step is never negative.
        if (anim[62] < 0) {
            anim[62] = 0;
        }
        // The tick counter runs at the game frame rate; dividing by the scaled stride gives the
        // frame index.
        int step = anim[62] / (scaledStride(anim[63]));
        short val = -1;
        int i = 0;

        // Directions are searched outward from the wanted one: first the direction i steps one
        // way, then i steps the other way, both masked to 0..7.
        do {
            try {
                if (frameTiles[animation][mirrorId + i & 0x07] != null) {
                    if (step > frameTiles[animation][mirrorId + i & 0x07].length)
                        Logger.log("ERROR   animation:" + animation + " tried to use frame" + step + " but only " + frameTiles[animation][mirrorId + i & 0x07].length + " frames exist");
                    val = frameTiles[animation][mirrorId + i & 0x07][step];
                } else if (frameTiles[animation][mirrorId - i & 0x07] != null) {

                    val = frameTiles[animation][mirrorId - i & 0x07][step];
                } else {
                    i++;
                }
            } catch (Exception e) {
                return val;
            }
        } while (val == -1);
        return val;
    }

    /**
     * Move the animation state to its next frame, wrapping or clamping when
     * the end of the sequence is reached.
     *
     * @param anim animation state block
     */
    public static void advanceFrame(int[] anim) {
        int animation = anim[63];
        anim[62]++;
        // Loop type 1 wraps to tick 0. Any other type holds on the last tick of the last frame
        // (length * stride - 1).
        if (anim[62] / (scaledStride(animation)) >= frameLength(animation)) {
            if (loopType(animation) == 1) {
                anim[62] = 0;
            } else {
                anim[62] = (frameLength(animation) * (scaledStride(animation)) - 1);
            }
        }
    }

    public static int scaledStartTime(int animation) {
        return scaledEndTime(animation) - scaledSpan(animation);
    }

    public static int scaledSpan(int animation) {
        // The stored timings are in units of 1/12 second. frameRate / 12 is integer division, so
        // 24 fps doubles them and 12 fps leaves them unchanged.
        return frameData[animation][3] * (GameController.frameRate / 12);
    }

    public static int scaledStride(int animation) {
        return frameData[animation][5] * (GameController.frameRate / 12);
    }

    public static int frameLength(int animation) {
        // This is slot 6, set from the tile count in loadAnimation, so it shares that byte range.
        return frameData[animation][6];
    }

    public static int loopType(int animation) {
        return frameData[animation][2];
    }

    public static int scaledEndTime(int animation) {
        return frameData[animation][4] * (GameController.frameRate / 12);
    }

    /**
     * Build a 93-byte palette block from the given colours.
     *
     * @param colour source colours, one per palette group
     * @return palette bytes
     */
    public static byte[] expandPalette(int[] colour) {
        int rowIndex = 0;
        int c;
        int cOff = 3;
        // The block is 93 bytes: three leading bytes left zero, then 30 RGB shades. Rows 0..8 give
        // three shades each, except row 6, which gives six (8*3 + 6 = 30 shades, 90 bytes). The
        // last shade lands at bytes 90..92.
        byte[] rawData = new byte[93];

        for (int r = 0; r < 9; r++) {
            int numIts = 3;
            if (r == 6) numIts = 6;
            // Each colour yields progressively darker shades; group 7 reads a fixed table instead
            for (int pIndex = 0; pIndex < numIts; pIndex++) {
                for (c = 0; c < 3; c++) {
                    int index;
                    if (r == 7) {
                        // Row 7 treats its colour as a table entry number, not an RGB value. Each
                        // entry is 9 bytes (three shades of three channels), so entry n starts at
                        // n*9; loadPlayerSprites passes 0..3 here.
                        index = (Tables.ENCODED_BYTES[colour[rowIndex] * 9 + (pIndex * 3) + c] & 0xFF);
                    } else {
                        // c = 0, 1, 2 take bits 16-23, 8-15 and 0-7, so channels are written in R,
                        // G, B order.
                        index = ((colour[rowIndex] >> (((2 - c) * 8))) & 0xFF);
                        if (r == 6) {
                            // Row 6 darkens in steps of 25 per shade for bright channels (above
                            // 80) and 15 for dark ones. For example 200 gives 200, 175, 150, 125,
                            // 100, 75.
                            if (index > 80) index += (-25 * pIndex);
                            else
                                index += (-15 * pIndex);
                        } else {
                            // Shade offsets are 0, 40 and 60 for pIndex 0, 1, 2, so a channel of
                            // 200 gives 200, 160, 140.
                            index -= (50 - 10 * pIndex) * pIndex;
                        }
                        // The clamp keeps dark channels from wrapping to bright values when masked
                        // to a byte.
                        if (index < 0) index = 0;

                    }
                    if (cOff < rawData.length) {
                        rawData[cOff + c] = (byte) (index & 0xFF);
                    }
                }
                cOff += 3;
            }
            rowIndex++;
        }

        return rawData;
    }

    private static RasterImage createImage(byte[] data, int byteCount, int[] colors, boolean is8bit) {
        int startAt = 0;

        int cOff = 0;
        int rowIndex;

        int iterations;
        int pIndex;

        if (is8bit)
            iterations = 2;
        else
            iterations = 4;

        // Write four darkening shades per colour into the palette at offset 41
        for (int r = 0; r < iterations; r++) {
            for (pIndex = 0; pIndex < 4; pIndex++) {
                for (int c = 0; c < 3; c++) {
                    rowIndex = ((colors[startAt] >> (((2 - c) * 8))) & 0xFF);

                    // The darkening per shade is 0, 35, 65 and 90 for pIndex 0..3; for example
                    // (45-6)*2*1000/1200 = 65.
                    rowIndex -= (45 - 3 * pIndex) * pIndex * 1000 / 1200;
                    if (rowIndex < 0) rowIndex = 0;

                    // Shades are written from byte 41 on: 2 colours * 4 shades * 3 bytes = 24
                    // bytes in 8-bit mode, 48 bytes otherwise. The caller's colors array must hold
                    // that many entries.
                    data[41 + cOff + c] = (byte) (rowIndex & 0xFF);
                }
                cOff += 3;
            }
            startAt++;
        }
        // The checksum must be recomputed after the palette bytes change and before the image is
        // built from the buffer.
        Sprite.writeCrc(data, 41);

        return Log.createImage(data, 0, byteCount);
    }

    /**
     * Load the HUD icons shown inside the in-game status boxes.
     */
    private static void loadIcons() {
        iconImages = new RasterImage[4];
        for (int b = 0; b < 4; b++) {
            iconImages[b] = Resources.loadSprite("/box_icon" + b + ".png");
        }

        clockText = new SdkString();
        clockDigits = new int[9];

        // The slide step is 10 pixels at 24 fps and 5 at 12 fps. sideCount is how many steps span
        // the screen, used as the per-frame slide distance: a 240-pixel width gives 24 pixels per
        // frame at 24 fps.
        sideWidth = (10 * GameController.frameRate / 24);
        sideCount = screenWidth / sideWidth;

        // Starting hidden lets the first showHint with BOX_OUT begin the slide-in.
        hudMode = HINTMODE_HIDDEN;
        // -1 forces the next showHint to pass the duplicate check.
        cachedWidth = -1;
    }

    /**
     * Discard the icon images and the text buffers.
     */
    private static void unloadIcons() {
        if (iconImages != null) {
            for (int i = 0; i < 4; ++i) iconImages[i] = null;
            iconImages = null;
        }
        clockText = null;
        clockDigits = null;
    }


    /**
     * Force the next hint to redraw, bypassing the duplicate-frame cache.
     */
    public static void resetCache() {
        cachedWidth = -1;
        cachedHeight = -1;
    }

    /**
     * Show an in-game hint, animating the slide-in container.
     *
     * @param type      hint mode to start with
     * @param time      frames the hint stays on screen
     * @param iconIndex icon index for the side bar
     * @param textA     primary text node id
     * @param textB     secondary text node id
     * @param strA      primary string
     * @param strB      secondary string
     * @param flipped   whether the icon is flipped
     */
    public static void showHint(int type, int time, int iconIndex, int textA, int textB, int strA, int strB, boolean flipped) {
        // A repeat with the same two text ids is ignored completely, including the timer, until
        // resetCache clears the pair.
        if (cachedWidth == textA && cachedHeight == textB) return; // No need to update
        cachedWidth = textA;
        cachedHeight = textB;
        clockVisible = flipped;
        // The slide-in starts only from hidden with BOX_OUT. Otherwise the box in progress keeps
        // its animation, and only its text and timer are replaced.
        if (hudMode == HINTMODE_HIDDEN && type == HINTMODE_BOX_OUT) {
            hudMode = type;

            // The panel starts just past the right edge and sits 48 pixels (36 panel + 12) above
            // the bottom.
            sideIndex = (screenWidth + 18);
            sideStep = screenHeight - 36 - 12;
            sideX = iconIndex;
            // The panel starts on icon 0 and changes to the requested one once the wipe reaches
            // zero width.
            HudRenderer.iconIndex = 0;
            fillLevel = 100;
            fillDirection = -1;

        }
        if (textA > 0) setHintText(textA, textB, strA, strB, clockVisible);
        scoreHome = time;

    }

    /**
     * Advance the hint animation one frame (slide in/out, icon wipe).
     */
    private static void updateHint() {
        if (Assets.cursorX == 13) return;

        switch (hudMode) {
            case HINTMODE_BOX_OUT:
                // The panel moves left by sideCount per frame and stops with its left edge at x =
                // 18, leaving room for the icon drawn 18 pixels to its left.
                sideIndex -= sideCount;
                if (sideIndex < 18) {
                    sideIndex = 18;
                    hudMode = HINTMODE_ICON_FILL;
                }
                break;
            case HINTMODE_ICON_FILL:
                // The icon width percentage drops by clockValue per frame to 0, where the icon
                // changes and the direction flips. It then grows back to 100, which moves on to
                // display.
                fillLevel += (clockValue * fillDirection);
                if (fillLevel >= 100) {
                    fillDirection = -1;
                    hudMode = HINTMODE_DISPLAY;
                } else if (fillLevel <= 0) {
                    iconIndex = sideX;
                    fillDirection = 1;
                }
                break;
            case HINTMODE_DISPLAY:
                // The timer counts frames after the box is fully open. When it expires the box
                // only closes under the listed text-mode conditions; otherwise it stays on
                // display.
                if ((--scoreHome) < 0) {
                    if ((clockDigits[7] == 1 && clockY != 2) || (clockY == 2)) {

                        hudMode = HINTMODE_ICON_FALL;
                    } else if (clockY == 0) {
                    }
                }
                break;
            case HINTMODE_ICON_FALL:
                // The closing wipe needs fillDirection to be -1 on entry, as left by ICON_FILL. It
                // reaches 0, switches to icon 0, then returns to 100 before the box slides out.
                fillLevel += (clockValue * fillDirection);
                if (fillLevel >= 100) {

                    hudMode = HINTMODE_BOX_IN;
                } else if (fillLevel <= 0) {
                    iconIndex = 0;
                    fillDirection = 1;
                }
                break;
            case HINTMODE_BOX_IN:
                sideIndex += sideCount;
                // The box is hidden once its left edge passes the same off-screen start used by
                // showHint.
                if (sideIndex > screenWidth + 18) hudMode = HINTMODE_HIDDEN;
                break;
        }
    }

    /**
     * Wrap the hint text into the line buffer and lay it out in the panel.
     */
    private static void setHintText(int textOffset, int textLength, int strA, int strB, boolean dim) {
        clockY = strA;
        clockStep = strB;

        clockText = Assets.getText(clockText, 0, textOffset, textLength);

        clockX = clockText.length();
        for (int d = 0; d < 9; d++) {
            clockDigits[d] = 0;
        }

        // With the flag set, text starts at the middle of the screen plus 18; otherwise at 36.
        int addUpdateIndent = dim ? (screenWidth >> 1) + 18 : 36;

        Assets.drawSlotEntry(clockDigits, 2, addUpdateIndent, sideStep + 0, screenWidth - 36 - 0, 36, clockText, clockY, dim, 2, 48, false);
    }

    /**
     * Draw the current hint box, its text and the side icon at the current
     * animation frame.
     *
     * @param g graphics context
     */
    private static void drawHint(Canvas2 g) {
        if (GameController.state == 7) return;
        if (Assets.cursorX == 13) return;
        if (hudMode == HINTMODE_HIDDEN || crowdVisible) return;

        Assets.drawTiledBackground(g, sideIndex, sideStep, screenWidth - sideIndex, 36);

        // Draw the buffered text inside the panel
        Sprite.setClipRect(g, sideIndex, sideStep, screenWidth - sideIndex, 36);
        if (clockY != 2) {
            Assets.drawScrollingText(g, sideIndex, sideStep + 0, screenWidth - sideIndex, 36, clockText, clockY, clockStep, clockDigits, 2, 48);
        } else {
            Assets.drawScrolled(g, 0, (screenWidth + 18) / 2, sideStep, clockY, clockText, 0, clockX, clockStep, 0, 17, false);
        }
        // Both the graphics clip and the sprite clip are reset, so later drawing is not limited to
        // the panel.
        g.setClip(0, 0, screenWidth, screenHeight);
        Sprite.setClipRect(g, 0, 0, screenWidth, screenHeight);

        // Finally the side icon, squeezed while it is being wiped
        if (fillLevel >= 100) {
            g.setClip(0, 0, 180, 320);
            Sprite.drawImage(g, iconImages[iconIndex], sideIndex - 18, sideStep);
        } else {
            drawScaledBar(g, iconImages[iconIndex], sideIndex - 18, sideStep, fillLevel);
        }
    }

    /**
     * Draw an image squeezed horizontally to the given width, centred on its
     * original width.
     */
    private static void drawScaledImage(Canvas2 g, RasterImage image, int xPos, int yPos, int newWidth) {
        // The squeezed image stays centred: a 36-pixel image drawn at 18 is shifted right by 9.
        int xOffset = (image.getWidth() >> 1) - (newWidth >> 1);

        // Fixed-point scale in which the resized width corresponds to 1000.
        int scale = image.getWidth() * 1000 / (newWidth);
        g.setClip(0, 0, 180, 320);

        // Nearest-pixel scaling, one source column per drawn column
        for (int x = 0; x < newWidth; x++) {
            int x1 = (scale * x) / (1000);
            Sprite.drawImageRegion(g, image, xPos + x + xOffset, yPos, 1, image.getHeight(), x1, 0, 0);
        }
    }

    private static void drawScaledBar(Canvas2 g, RasterImage image, int xPos, int yPos, int perc) {
        // Draw the image at "perc" percent of its width

        int percentage = Trig.max(perc, 1);
        int newW = Trig.max((image.getWidth() * 1000 * percentage) / (100000), 1);
        drawScaledImage(g, image, xPos, yPos, newW);
    }

    /**
     * Hide the hint bar immediately.
     */
    public static void hideHint() {
        hudMode = HINTMODE_HIDDEN;
    }

    /**
     * Compute the hint dismiss delay and bar height, scaled to the frame rate.
     */
    private static void initHintLayout() {
        hintDelay = (120);
        // At 12 fps the frame-counted delay is halved so that it lasts the same time as at 24 fps.
        if (GameController.frameRate == 12) hintDelay /= 2;

        hintHeight = 48;
        // The bar height is halved at 12 fps along with the delay.
        if (GameController.frameRate == 12) hintHeight /= 2;
    }

    public static void updateMode(boolean enabled, int mode) {
        short homeGoals = ActorMotion.actorLinks[0][6];
        short awayGoals = ActorMotion.actorLinks[1][6];
        int goalDiff = 0;
        // goalDiff is human score minus CPU score, so a positive value means the human side leads.
        // In game mode 3 it stays 0, and every branch keyed on the lead takes its "level" path.
        if (MatchController.gameMode != 3) {
            goalDiff = ActorMotion.actorLinks[MatchController.humanSide()][6] - ActorMotion.actorLinks[MatchController.cpuSide()][6];
        }

        int rangeDiff = 0;
        int countDiff = 0;
        // Count and range differences exist only in Assets mode 1 and are 0 in every other mode.
        // rangeDiff is computed but not read further in this method.
        if (Assets.turnCount == 1) {
            countDiff = Assets.layoutMode - Assets.anchorY;
            rangeDiff = Assets.rangeEnd - Assets.rangeStart;
        }

        int textBase = -1;
        int textCount = -1;
        // The display timer is rearmed on every call, including the call that disables the HUD.
        // flushPendingEffect counts it down and calls updateMode(false, -1) when it reaches zero.
        goalScore = hintDelay;
        goalPlayer = mode;
        boolean lowSpeed = false;
        // A kick-off state (10 or 11) is remapped before any text is chosen. The first goal of the
        // match (home plus away equals 1) with a ball speed outside 10..80 becomes state 12 or 13.
        // Otherwise a queued shot type takes precedence. The switch below sees only the remapped
        // value.
        if (goalPlayer == 11 || goalPlayer == 10) {
            // Speed is the difficulty curve entry plus the live offset. For example, a curve value
            // of 5 with offset 3 gives 8, which is below 10, so lowSpeed is set.
            int speed = MatchController.ballSpeedCurve[MatchController.difficulty] + MatchController.pendingBonus;
            if (homeGoals + awayGoals == 1 && (speed < 10 || speed > 80)) {
                if (goalPlayer == 10) {
                    goalPlayer = 12;
                } else {
                    goalPlayer = 13;
                }

                // lowSpeed is recorded separately because states 12 and 13 later split their text
                // on it, while the state number alone only tells that the speed was out of range.
                if (speed < 10) {
                    lowSpeed = true;
                }
            } else if (MatchController.pendingShot > 0) {
                switch (MatchController.pendingShot) {
                    case 1:  goalPlayer = 19; break;
                    case 2:  goalPlayer = 20; break;
                    case 3:  goalPlayer = 18; break;
                    case 4:  goalPlayer = 23; break;
                    case 5:  goalPlayer = 21; break;
                    case 6:  goalPlayer = 28; break;
                    case 7:  goalPlayer = 24; break;
                    case 8:  goalPlayer = 22; break;
                    case 9:  goalPlayer = 26; break;
                    case 10: goalPlayer = 27; break;
                }

                // The queued shot is consumed here so it changes only this one update and not
                // every later one.
                MatchController.pendingShot = 0;
            }
        }

        soundId = -1;
        // In game modes 2 and 4 the HUD is turned off and no text or sound is prepared. soundId
        // has already been reset to -1 above.
        if (MatchController.gameMode != 4 && MatchController.gameMode != 2) {
            hintShown = enabled;
            // HUD text slots are filled before the enabled check. A disabled call still rewrites
            // the team names and score strings for the current state.
            drawGoalPoint(goalPlayer, goalDiff, countDiff, homeGoals, awayGoals);
            if (!hintShown) {
                pendingEffect = -1;
            } else {
                pendingEffect = -1;
                // A negative mode, as passed when the timer expires, skips all text selection and
                // leaves pendingEffect at -1.
                if (goalPlayer >= 0) {

                    switch(goalPlayer) {
                        case 0:
                            // 691 is the fallback sound for state 0. The Assets mode and sub-mode
                            // cases below may replace it.
                            soundId = 691;
                            switch(Assets.turnCount) {
                                case 1:
                                    switch(Assets.selectedEntry) {
                                        case 0:
                                            soundId = 876;
                                            textBase = 0;
                                            textCount = 2;
                                            // A count difference beyond ±3 narrows the choice to a
                                            // single dedicated line in place of the two general
                                            // ones.
                                            if (countDiff < -3) {
                                                textBase = 2;
                                                textCount = 1;
                                            } else if (countDiff > 3) {
                                                textBase = 3;
                                                textCount = 1;
                                            }
                                            break;
                                        case 1:
                                            soundId = 919;
                                            textBase = 0;
                                            textCount = 1;
                                            break;
                                        case 2:
                                            soundId = 880;
                                            // When the tournament board has no score yet, the two
                                            // general lines are used. Otherwise one of six lines
                                            // is picked, or one extreme line when the count
                                            // difference exceeds ±3.
                                            if (TournamentBoard.hasNoScore()) {
                                                textBase = 0;
                                                textCount = 2;
                                            } else {
                                                textBase = 2;
                                                textCount = 6;
                                                if (countDiff < -3) {
                                                    textBase = 9;
                                                    textCount = 1;
                                                } else if (countDiff > 3) {
                                                    textBase = 8;
                                                    textCount = 1;
                                                }
                                            }
                                        default:
                                    }
                                    break;
                                case 2:
                                    textBase = 0;
                                    textCount = 2;
                                    break;
                                case 3:
                                    soundId = 880;
                                    switch(Assets.currentWeekday) {
                                        case 2:
                                            textBase = 15;
                                            textCount = 3;
                                            break;
                                        case 4:
                                            textBase = 13;
                                            textCount = 2;
                                            break;
                                        case 8:
                                            textBase = 12;
                                            textCount = 1;
                                            break;
                                        case 16:
                                            textBase = 10;
                                            textCount = 2;
                                            break;
                                        default:
                                    }
                                default:
                            }

                            // Picks one line from the block that starts at textBase and holds
                            // textCount entries. The random value is masked to 0..255 before the
                            // modulo, so the result is never negative. For example, textBase 2,
                            // textCount 6 and a random low byte of 200 give 200 % 6 = 2, so line
                            // 4.
                            pendingEffect = textBase + (Trig.nextRandom() & 255) % textCount;
                            // Resetting textBase to -1 stops the shared pick after the switch from
                            // drawing a second random line and overwriting the one just chosen.
                            textBase = -1;
                            break;
                        case 1: {
                            soundId = 704;
                            int base = 0;
                            textCount = 1;
                            pendingEffect = base + (Trig.nextRandom() & 255) % textCount;
                            textBase = -1;
                            break;
                        }
                        case 2:
                            soundId = 705;
                            // Text blocks are chosen by the size and sign of the lead. A level
                            // score then splits on whether the home side has more than one goal.
                            if (goalDiff <= -2) {
                                textBase = 5;
                                textCount = 4;
                            } else if (goalDiff == -1) {
                                textBase = 0;
                                textCount = 5;
                            } else if (goalDiff == 1) {
                                textBase = 14;
                                textCount = 6;
                            } else if (goalDiff >= 2) {
                                textBase = 9;
                                textCount = 5;
                            } else if (goalDiff == 0) {
                                if (ActorMotion.actorLinks[0][6] > 1) {
                                    textBase = 25;
                                    textCount = 4;
                                } else {
                                    textBase = 20;
                                    textCount = 5;
                                }
                            }
                            break;
                        case 3:
                            // Assets mode 3 uses its own sound, and the text there depends on the
                            // live cup entry count. Mode 1 depends on the sub-mode. Every other mode uses
                            // the general lead-based table.
                            if (Assets.turnCount != 3) {
                                if (Assets.turnCount == 1) {
                                    switch(Assets.selectedEntry) {
                                        case 0:
                                        case 2:
                                            soundId = 898;
                                            if (goalDiff < 0) {
                                                if (goalDiff < -2) {
                                                    textBase = 7;
                                                    textCount = 1;
                                                } else {
                                                    textBase = 6;
                                                    textCount = 1;
                                                }
                                            } else if (goalDiff == 0) {
                                                if (ActorMotion.actorLinks[0][6] == 0) {
                                                    textBase = 3;
                                                    textCount = 2;
                                                } else {
                                                    textBase = 5;
                                                    textCount = 1;
                                                }
                                            } else if (goalDiff >= 2) {
                                                textBase = 0;
                                                textCount = 2;
                                            } else {
                                                textBase = 2;
                                                textCount = 1;
                                            }
                                            break;
                                        case 1:
                                            if (goalDiff < 0) {
                                                soundId = 920;
                                            } else if (goalDiff == 0) {
                                                soundId = 759;
                                            } else {
                                                // When the human side is ahead, entryIndex chooses
                                                // between the two winning sounds.
                                                if (Assets.entryIndex == 1) {
                                                    soundId = 922;
                                                } else {
                                                    soundId = 921;
                                                }

                                            }

                                            textBase = 0;
                                            textCount = 1;
                                            break;
                                        default:
                                    }
                                } else {
                                    soundId = 736;
                                    if (goalDiff < -2) {
                                        textBase = 21;
                                        textCount = 2;
                                    } else if (goalDiff == -2) {
                                        textBase = 20;
                                        textCount = 1;
                                    } else if (goalDiff == -1) {
                                        textBase = 19;
                                        textCount = 1;
                                    } else if (goalDiff == 1) {
                                        textBase = 0;
                                        textCount = 4;
                                    } else if (goalDiff == 2) {
                                        textBase = 4;
                                        textCount = 3;
                                    } else if (goalDiff > 2) {
                                        textBase = 7;
                                        textCount = 3;
                                    } else if (goalDiff == 0) {
                                        // With the scores level, the text depends on the home goal
                                        // count: 0, 1, or more.
                                        if (ActorMotion.actorLinks[0][6] == 0) {
                                            textBase = 10;
                                            textCount = 4;
                                        } else if (ActorMotion.actorLinks[0][6] == 1) {
                                            textBase = 14;
                                            textCount = 3;
                                        } else {
                                            textBase = 17;
                                            textCount = 2;
                                        }
                                    }
                                }
                            } else {
                                soundId = 906;
                                if (goalDiff < 0) {
                                    // currentWeekday values outside 2, 4, 8 and 16 leave textBase at
                                    // -1, so no text is queued for this state.
                                    switch(Assets.currentWeekday) {
                                        case 2:
                                            textBase = 11;
                                            textCount = 2;
                                            break;
                                        case 4:
                                        case 8:
                                        case 16:
                                            textBase = 7;
                                            textCount = 4;
                                    }
                                } else if (goalDiff > 0) {
                                    switch(Assets.currentWeekday) {
                                        case 2:
                                            textBase = 5;
                                            textCount = 2;
                                            break;
                                        case 4:
                                            textBase = 4;
                                            textCount = 1;
                                            break;
                                        case 8:
                                            textBase = 2;
                                            textCount = 2;
                                            break;
                                        case 16:
                                            textBase = 0;
                                            textCount = 2;
                                    }
                                }
                            }
                            break;
                        case 4:
                            soundId = 759;
                            textBase = 0;
                            textCount = 1;
                            break;
                        case 5: {
                            soundId = 765;
                            int base = 0;
                            textCount = 2;
                            pendingEffect = base + (Trig.nextRandom() & 255) % textCount;
                            textBase = -1;
                            break;
                        }
                        case 6:
                            soundId = 760;
                            textBase = 0;
                            textCount = 1;
                            break;
                        case 7:
                            soundId = 763;
                            textBase = 0;
                            textCount = 2;
                            break;
                        case 8:
                            soundId = 761;
                            // Compares entry 15 of the human and CPU side records. The second line
                            // is used only when the human value is strictly smaller, so a tie
                            // takes the first line.
                            if (ActorMotion.actorLinks[MatchController.humanSide()][15] < ActorMotion.actorLinks[MatchController.cpuSide()][15]) {
                                textBase = 1;
                                textCount = 1;
                            } else {
                                textBase = 0;
                                textCount = 1;

                            }
                            break;
                        case 10:
                            soundId = 819;
                            // animIndex is set together with the text. It chooses the frame pair
                            // and frame delay that drawSprite and advanceAnimFrame use.
                            if (goalDiff < -2) {
                                animIndex = 5;
                                textBase = 20;
                                textCount = 2;
                            } else if (goalDiff == -2) {
                                animIndex = 5;
                                textBase = 20;
                                textCount = 2;
                            } else if (goalDiff == -1) {
                                animIndex = 4;
                                textBase = 10;
                                textCount = 1;
                            } else if (goalDiff == 0) {
                                animIndex = 3;
                                textBase = 0;
                                textCount = 4;
                            } else if (goalDiff == 1) {
                                animIndex = 2;
                                textBase = 6;
                                textCount = 2;
                            } else if (goalDiff == 2) {
                                animIndex = 2;
                                textBase = 15;
                                textCount = 1;
                            } else if (goalDiff > 2) {
                                animIndex = 2;
                                textBase = 17;
                                textCount = 2;
                            }
                            break;
                        case 11:
                            soundId = 819;
                            // Every lead band here ends up with the same sound and the same single
                            // line. Only animIndex differs by the lead.
                            if (goalDiff < -2) {
                                animIndex = 5;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == -2) {
                                animIndex = 5;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == -1) {
                                animIndex = 4;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == 0) {
                                animIndex = 3;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == 1) {
                                animIndex = 2;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == 2) {
                                animIndex = 2;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff > 2) {
                                animIndex = 2;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            }
                            break;
                        case 12:
                            soundId = 842;
                            animIndex = 2;
                            // lowSpeed comes from the remap at the top of the method. It takes
                            // priority over the lead-based choice.
                            if (lowSpeed) {
                                textBase = 0;
                                textCount = 1;
                            } else if (goalDiff < 0) {
                                textBase = 5;
                                textCount = 2;
                            } else if (goalDiff == 0) {
                                textBase = 7;
                                textCount = 2;
                            } else {
                                textBase = 3;
                                textCount = 2;

                            }
                            break;
                        case 13:
                            soundId = 842;
                            animIndex = 3;
                            if (lowSpeed) {
                                textBase = 1;
                                textCount = 2;
                            } else {
                                textBase = 9;
                                textCount = 1;
                            }
                            break;
                        case 16:
                            soundId = 767;
                            textBase = 8;
                            textCount = 3;
                            break;
                        case 17:
                            soundId = 767;
                            textBase = 20;
                            textCount = 4;
                            break;
                        case 18:
                            soundId = 767;
                            textBase = 12;
                            textCount = 3;
                            break;
                        case 19:
                            soundId = 767;
                            textBase = 41;
                            textCount = 3;
                            break;
                        case 20:
                            soundId = 767;
                            textBase = 44;
                            textCount = 2;
                            break;
                        case 24:
                            soundId = 767;
                            textBase = 32;
                            textCount = 3;
                            break;
                        case 25:
                            soundId = 767;
                            textBase = 46;
                            textCount = 2;
                            break;
                        case 26:
                            soundId = 767;
                            textBase = 35;
                            textCount = 6;
                            break;
                        case 27:
                            soundId = 767;
                            textBase = 0;
                            textCount = 5;
                            break;
                        case 28:
                            soundId = 767;
                            textBase = 15;
                            textCount = 4;
                            break;
                        case 29:
                            soundId = 767;
                            textBase = 11;
                            textCount = 1;
                    }

                    // This is the one shared pick for the cases that only set textBase and
                    // textCount. States that set neither, or whose inner switch matched nothing,
                    // leave textBase at -1, so no effect is queued and pendingEffect stays -1.
                    if (textBase >= 0) {
                        pendingEffect = textBase + (Trig.nextRandom() & 255) % textCount;
                    }
                }

            }
        } else {
            hintShown = false;
        }
    }

    /**
     * Fills the HUD text slots that the hint for the given state reads: team colours, the score as
     * "human-cpu", and the absolute lead or count difference. States with no case here leave the
     * slots untouched.
     */
    private static void drawGoalPoint(int state, int goalDiff, int countDiff, int homeGoals, int awayGoals) {
        int[] holderState = null;
        switch(state) {
            case 0:
                if (Assets.turnCount == 3) {
                    Assets.cacheRows[0][2] = Assets.copyBuffer(Assets.cacheRows[0][2], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][3] = Assets.copyBuffer(Assets.cacheRows[0][3], Assets.bufferPair[MatchController.cpuSide()]);
                } else if (Assets.turnCount == 1) {
                    TournamentBoard.formatRowLabel(Assets.selectedEntry, Assets.lastEntry, Assets.entryStep, 0);
                    // The score is always written as human score first, then CPU score, whichever
                    // side is home.
                    Assets.cacheRows[0][1] = Assets.createBuffer(Assets.cacheRows[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                    Assets.cacheRows[0][2] = Assets.copyBuffer(Assets.cacheRows[0][2], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][3] = Assets.copyBuffer(Assets.cacheRows[0][3], Assets.bufferPair[MatchController.cpuSide()]);
                } else {
                    Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][2] = Assets.copyBuffer(Assets.cacheRows[0][2], Assets.bufferPair[MatchController.cpuSide()]);
                    // The counter receives the magnitude only. The sign of the count difference is
                    // shown by which text line was picked in updateMode.
                    Assets.setLabelNumber(0, 1, Trig.abs(countDiff));
                }
                break;
            case 1:
                Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
                Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], Assets.bufferPair[MatchController.cpuSide()]);
                Assets.cacheRows[0][2] = Assets.createBuffer(Assets.cacheRows[0][2], "" + ActorMotion.actorLinks[MatchController.humanSide()][6]);
                Assets.cacheRows[0][3] = Assets.createBuffer(Assets.cacheRows[0][3], "" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                break;
            case 2:
                Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
                Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], Assets.bufferPair[MatchController.cpuSide()]);
                Assets.cacheRows[0][5] = Assets.createBuffer(Assets.cacheRows[0][5], "" + Trig.abs(goalDiff));
                break;
            case 3:
                if (Assets.turnCount == 3) {
                    Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][1] = Assets.createBuffer(Assets.cacheRows[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                    Assets.cacheRows[0][2] = Assets.copyBuffer(Assets.cacheRows[0][2], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][3] = Assets.copyBuffer(Assets.cacheRows[0][3], Assets.bufferPair[MatchController.cpuSide()]);
                } else {
                    Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][1] = Assets.createBuffer(Assets.cacheRows[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                    Assets.cacheRows[0][2] = Assets.copyBuffer(Assets.cacheRows[0][2], Assets.bufferPair[MatchController.humanSide()]);
                    Assets.cacheRows[0][3] = Assets.copyBuffer(Assets.cacheRows[0][3], Assets.bufferPair[MatchController.cpuSide()]);
                    Assets.cacheRows[0][5] = Assets.createBuffer(Assets.cacheRows[0][5], "" + Trig.abs(goalDiff));
                }
                break;
            case 4:
            case 6:
            case 7:
            case 9:
            case 14:
            case 15:
            default:
                break;
            case 5:
                Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.getSlotLabel(MatchController.playerBallB));
                break;
            case 8:
                Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
                Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], Assets.bufferPair[MatchController.cpuSide()]);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                // The active team buffer names the player by default. States 11 and 13, or a null
                // buffer, fall back to the current ball holder.
                holderState = ActorMotion.activeTeamBuffer;
                if (holderState == null || state == 11 || state == 13) {
                    holderState = ActorMotion.getBallHolder();
                }

                Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.getSlotLabel(holderState));
                Assets.cacheRows[0][1] = Assets.createBuffer(Assets.cacheRows[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                Assets.cacheRows[0][2] = Assets.copyBuffer(Assets.cacheRows[0][2], Assets.bufferPair[MatchController.humanSide()]);
                Assets.cacheRows[0][3] = Assets.copyBuffer(Assets.cacheRows[0][3], Assets.bufferPair[MatchController.cpuSide()]);
                Assets.cacheRows[0][4] = Assets.createBuffer(Assets.cacheRows[0][4], "" + Trig.abs(goalDiff));
        }

    }

    /**
     * Called once per frame. It shows the queued line once, then counts the display timer down and
     * closes the HUD when the timer expires.
     */
    private static void flushPendingEffect() {
        if (hintShown) {
            int effect = -1;
            // State 9 never shows a queued line, although the line is still kept in pendingEffect.
            if (goalPlayer != 9) {
                effect = pendingEffect;
            }

            // While the game controller is in state 7, the queued line is held and not cleared. It
            // is shown on the first later call outside that state.
            if ((GameController.state != 7) && effect >= 0) {
                showHint(HINTMODE_BOX_OUT, hintDelay, 1, soundId, pendingEffect, 1, 1, false);
                pendingEffect = -1;
            }
        }

        if (hintShown) {
            --goalScore;
            // The test is for exactly zero. The timer starts from hintDelay and drops by one per
            // call.
            if (goalScore == 0) {
                updateMode(false, -1);
            }
        }

    }

    /**
     * Lists, on one line, the names of the side's 11 players whose unit kind falls in the given
     * category, each name followed by two spaces. It then shows that line with the side's team
     * colour.
     */
    public static void showMatchingEntries(int side, int category) {
        SdkString line = new SdkString(95, 0);

        for(int i = 0; i < 11; ++i) {
            // The formation index comes from entry 4 of the side record. It selects which
            // unit-kind row classifies each of the 11 slots.
            if (FormationLayout.categorize(FormationLayout.unitKinds[ActorMotion.actorLinks[side][4]][i]) == category) {
                line.append(Assets.getSlotLabel(ActorMotion.playerStates[side][i]));
                line.append("  ");
            }
        }

        Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[side]);
        Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], line);
        int duration;
        // Only category 3 for side 1 is limited to the match's maximum time. Every other list
        // stays up for 32767 frames, the largest short value.
        if (side == 1 && category == 3) {
            duration = MatchController.maxTime;
        } else {
            duration = 32767;
        }

        showHint(HINTMODE_BOX_OUT, duration, 1, 686, category, 1, 1, false);
    }

    /**
     * Loads one group of resources per phase. Any exception ends the current phase silently, so
     * the loaders listed after the failing one in that phase do not run.
     */
    private static void runPhase(int phase) {
        try {
            switch(phase) {
                case 0:
                    loadPointerSprites();
                    initHud();
                    initHintLayout();
                    break;
                case 1:
                    loadPenScores();
                    loadIcons();
                    break;
                case 2:
                    loadSprites();
                    loadBoardSprite();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Releases every loaded group, in the reverse direction of loading: sprites, pointer sprites,
     * board sprites, HUD, then penalty scores.
     */
    private static void initAll() {
        unloadSprites();
        unloadPointerSprites();
        releaseBoardSprite();
        releaseHud();
        unloadPenScores();
    }

    private static void idleStageA() {
    }

    private static void clearCache() {
        cachedTable = null;
    }

    private static void idleStageB() {
    }

    private static void onSpriteUnload(Canvas2 canvas) {
    }

    private static void loadManagerSprite(boolean flag) {
        arrowSprite = loadSprite(9, "/manager.spr", 0);
        // 120 frames at the normal rate. This is halved to 60 at a frame rate of 12.
        inputState = 120;
        if (GameController.frameRate == 12) {
            inputState /= 2;
        }

    }

    private static void unloadManagerSprite() {
        arrowSprite = null;
    }

    /**
     * Sets the team colour and, except for event 5, the ball holder's name. It then picks the
     * animation for the event. Only events 8 and 9 also show a hint, keyed by the current input
     * key.
     */
    public static void queueSound(int event) {
        int tipValue = -1;
        Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.bufferPair[MatchController.humanSide()]);
        int holder = ActorMotion.ballState[10];
        // The holder value packs the side into bit 0 and the player slot into the remaining bits.
        // For example, 7 gives side 1, slot 3.
        int[] holderState = ActorMotion.playerStates[holder & 1][holder >> 1];
        if (event != 5) {
            Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], Assets.getSlotLabel(holderState));
        }

        // The default duration is 120 frames. Event 9 uses 30. Both are halved at a frame rate of
        // 12.
        int duration = 120;
        switch(event) {
            case 5:
                animIndex = 2;
                break;
            case 6:
                animIndex = 0;
                break;
            case 7:
                animIndex = 1;
                break;
            case 8:
                animIndex = 0;
                tipValue = inputKey;
                break;
            case 9:
                animIndex = 2;
                tipValue = inputKey;
                duration = 30;
        }

        // A negative input key, or any event other than 8 or 9, leaves tipValue at -1, so no hint
        // is shown.
        if (tipValue >= 0) {
            if (event == 8) {
                inputX = 925;
            } else {
                inputX = 941;
            }

            inputY = tipValue;
            if (GameController.frameRate == 12) {
                duration /= 2;
            }

            showHint(HINTMODE_BOX_OUT, duration, 3, inputX, inputY, 1, 1, false);
        }

    }

    /**
     * Steps the animation counter. Each frame of the current animation lasts
     * animLengths[animIndex] ticks, and the counter wraps after two frames. For example, a delay
     * of 12 cycles through ticks 0..23 and shows frame 0, then frame 1.
     */
    private static void advanceAnimFrame() {
        ++animStep;
        if (animStep / animLengths[animIndex] >= 2) {
            animStep = 0;
        }

    }

    /**
     * Draws the active sprite at its world position minus the camera. The frame index comes from
     * the animation counter, and the cell is looked up in INDEX_TABLE at animIndex * 2 + frame.
     */
    private static void drawSprite(Canvas2 canvas, boolean flag) {
        int offsetX = 0;
        int offsetY = 0;
        int baseX;
        int baseY;
        // The base position is 0,0 in every match state, so only the camera offset moves the
        // sprite.
        if (MatchController.matchState == 18) {
            baseX = 0;
            baseY = 0;
        } else if (MatchController.matchState == 19) {
            baseX = 0;
            baseY = 0;
        } else {
            baseX = 0;
            baseY = 0;
        }

        int x = baseX - viewX;
        int y = baseY - viewY;
        // skip drawing when the 32x48 sprite lies fully off screen
        if (x + 32 >= 0 && x <= screenWidth && y + 48 >= 0 && y <= screenHeight) {
            int frame = animStep / animLengths[animIndex];
            // The row index assumes animIndex lies in 0..5, which matches the six entries of
            // animLengths. The frame value here is always 0 or 1.
            arrowSprite.drawCell(canvas, x, y, INDEX_TABLE[animIndex * 2 + frame], 0, 20, 0);
        }

    }

    /**
     * Allocates the per-screen work buffers. The grid byte buffer and gridCursor depend on
     * screenHeight, so screenHeight must be set before this is called.
     */
    private static void allocBuffers() {
        gridRows = new int[128][2];
        barTable = new int[128][4];
        // The height is rounded up to an even number, 40 is added, and the total is halved. For
        // example, a height of 175 gives 176 + 40 = 216, so gridCursor is 108 and the byte buffer
        // holds 108 entries.
        int paddedHeight = (screenHeight + 1 & -2) + 40;
        gridCursor = paddedHeight >> 1;
        gridBytes = new byte[gridCursor];
        gridCounts = new int[128];
        drawnFlags = new boolean[2][18];
    }

    /**
     * Drops every buffer that allocBuffers created. The sprites and cached table are released
     * elsewhere.
     */
    private static void freeBuffers() {
        gridRows = null;
        barTable = null;
        gridBytes = null;
        gridCounts = null;
        drawnFlags = null;
    }

    public static boolean hintVisible;
    private static Sprite frameSprite;

    /**
     * Fills gridRows/gridCounts, one row per drawable. Slots 0-21 are players (side*11+slot) and
     * 22-43 their ground shadows. 44 is the ball on the ground and 45 the ball at height. 46-49
     * are markers, 50-53 the cornerOffsets points and 54 angleBuffer. 55-58 are cornerPositions,
     * 59-74 card slots, 75 the anchor and 76-127 banners. gridCounts holds the ground-level screen
     * row used as sort depth.
     */
    private static void rebuildSpriteLayout() {
        int visible;
        // During matchState 1 / subState 11 the player, ball and marker slots are not refreshed
        // and keep last frame's values.
        if (MatchController.matchState != 1 || (MatchController.subState != 11)) {
            // Markers start as lastMarker so the camera shift skips them, and the visibility test
            // drops them unless a player below claims them this frame.
            gridRows[46][0] = lastMarker;
            gridRows[47][0] = lastMarker;
            gridRows[48][0] = lastMarker;
            gridRows[49][0] = lastMarker;
            for (int i = 0; i < 22; i++) {
                // Shadows default off-screen and are only filled when the player is airborne
                // (player[2] > 0).
                gridRows[i + 22][0] = -999;
                gridRows[i + 22][1] = -999;
                gridRows[i][0] = -999;
                gridRows[i][1] = -999;
            }
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < 11; slot++) {
                    int[] player = ActorMotion.playerStates[side][slot];
                    if (player[52] != 2 || player[28] == 75) {
                        setBallPosition(player[0], player[1], player[2]);
                        gridRows[(side * 11) + slot][0] = screenPos[0];
                        gridRows[(side * 11) + slot][1] = screenPos[1];
                        // The depth row is taken at z = 0 so jumping players sort by where they
                        // stand, not where they are drawn.
                        setBallPosition(player[0], player[1], 0);
                        gridCounts[(side * 11) + slot] = screenPos[1];
                        if (player[2] > 0) {
                            setBallPosition(player[0], player[1], 0);
                            gridRows[22 + (side * 11) + slot][0] = screenPos[0];
                            gridRows[22 + (side * 11) + slot][1] = screenPos[1];
                            gridCounts[22 + (side * 11) + slot] = screenPos[1];
                        }
                        if (side == MatchController.humanSide()) {
                            // The main marker (46) follows the controlled target. In matchStates
                            // 17 and 10 it follows the keeper (slot 0), and in state 9 it follows
                            // activeBall.
                            if (player == MatchController.players[MatchController.humanSide()].targetSet || ((MatchController.matchState == 17 || MatchController.matchState == 10) && slot == 0) || (player == MatchController.activeBall && MatchController.matchState == 9)) {
                                setBallPosition(player[0], player[1], player[2]);
                                gridRows[46][0] = screenPos[0];
                                gridRows[46][1] = screenPos[1];
                                gridCounts[46] = screenPos[1];
                            } else {
                                if (MatchController.players[MatchController.humanSide()].targetSet != null) {
                                    if (player[9] == MatchController.players[MatchController.humanSide()].targetSet[32]) {
                                        setBallPosition(player[0], player[1], player[2]);
                                        gridRows[47][0] = screenPos[0];
                                        gridRows[47][1] = screenPos[1];
                                        gridCounts[47] = screenPos[1];
                                    } else if (player[9] == MatchController.players[MatchController.humanSide()].targetSet[33]) {
                                        setBallPosition(player[0], player[1], player[2]);
                                        gridRows[48][0] = screenPos[0];
                                        gridRows[48][1] = screenPos[1];
                                        gridCounts[48] = screenPos[1];
                                    }
                                }
                            }
                            // Marker 49 is used only in channelCount 3 for a selected player who is
                            // neither of the two slots held in targetSet[32]/[33]. aimDirection
                            // picks its arrow variant.
                            if (Assets.channelCount == 3 && MatchController.players[MatchController.humanSide()].targetSet != null && slot == Assets.scrollOffset && Assets.scrollOffset != MatchController.players[MatchController.humanSide()].targetSet[32] && Assets.scrollOffset != MatchController.players[MatchController.humanSide()].targetSet[33]) {
                                setBallPosition(player[0], player[1], player[2]);
                                gridRows[49][0] = screenPos[0];
                                gridRows[49][1] = screenPos[1];
                                gridCounts[49] = screenPos[1];
                                if (slot == MatchController.players[MatchController.humanSide()].targetSet[33]) {
                                    aimDirection = 2;
                                } else if (slot == MatchController.players[MatchController.humanSide()].targetSet[32]) {
                                    aimDirection = 3;
                                } else if (slot == MatchController.players[MatchController.humanSide()].targetSet[9]) {
                                    aimDirection = 0;
                                } else {
                                    aimDirection = 5;
                                }
                            }
                        }
                    }
                }
            }
            setBallPosition(ActorMotion.ballState[0], ActorMotion.ballState[1], 0);
            gridRows[44][0] = screenPos[0];
            gridRows[44][1] = screenPos[1];
            gridCounts[44] = screenPos[1];
            // This is true when z*3780/65536 > 36, roughly z above 624. The ground ball's depth is
            // then pushed past screenHeight, and the clamp in the sort moves it to the back so it
            // draws after the players.
            if (-(ActorMotion.ballState[2] * -3780 >> 16) > 36) {
                int[] depths = gridCounts;
                depths[44] = depths[44] + (screenHeight);
            }
            setBallPosition(ActorMotion.ballState[0], ActorMotion.ballState[1], ActorMotion.ballState[2]);
            gridRows[45][0] = screenPos[0];
            gridRows[45][1] = screenPos[1];
            setBallPosition(ActorMotion.ballState[0], ActorMotion.ballState[1], 0);
            gridCounts[45] = screenPos[1];
        }
        for (int i = 0; i < 4; i++) {
            setBallPosition(cornerOffsets[i][0], cornerOffsets[i][1], 0);
            gridRows[50 + i][0] = screenPos[0];
            gridRows[50 + i][1] = screenPos[1];
            gridCounts[50 + i] = screenPos[1];
        }
        if (ActorMotion.angleBuffer != null && ActorMotion.angleBuffer[28] != 0) {
            setBallPosition(ActorMotion.angleBuffer[0], ActorMotion.angleBuffer[1], ActorMotion.angleBuffer[2]);
            gridRows[54][0] = screenPos[0];
            gridRows[54][1] = screenPos[1];
            gridCounts[54] = screenPos[1];
        }
        // cornerPositions are used as they are, with no projection, so they must already be in the
        // same world-to-screen space as setBallPosition output.
        for (int i = 0; i < MAX_CORNER_FLAGS; i++) {
            gridRows[55 + i][0] = cornerPositions[i][0];
            gridRows[55 + i][1] = cornerPositions[i][1];
            gridCounts[55 + i] = cornerPositions[i][1];
        }
        if (MatchController.gameMode != 2) {
            setBallPosition(anchorX, anchorY, 0);
            gridRows[75][0] = screenPos[0];
            gridRows[75][1] = screenPos[1];
            gridCounts[75] = screenPos[1];
        }
        // Convert to camera space. Rows still holding the lastMarker sentinel are left untouched
        // so the sentinel test below keeps working.
        for (int i = 0; i < 128; i++) {
            if (gridRows[i][0] != lastMarker) {
                gridRows[i][0] = gridRows[i][0] - (viewX);
                gridRows[i][1] = gridRows[i][1] - (viewY);
                gridCounts[i] = gridCounts[i] - (viewY);
            }
        }
        drawCount = 0;
        for (int i = 0; i < 128; i++) {
            // Players and angleBuffer (54) use the keeper margins. Any other row that is inside
            // -2*keeperAnchorX on both axes and is a 22-43 shadow becomes visible through the
            // final else.
            if ((i < 22 || i == 54) && (gridRows[i][0]) > (-keeperAnchorX) && gridRows[i][0] < screenWidth + keeperAnchorX && gridRows[i][1] > (-(keeperAnchorY)) && gridRows[i][1] < clipHeight + keeperAnchorY) {
                visible = 1;
            } else if (i < 22 || i >= 44 || gridRows[i][0] <= (-keeperAnchorX << 1) || gridRows[i][1] <= (-keeperAnchorX << 1)) {
                visible = 0;
                // The corner-offset points use doubled margins: the comparison is against
                // (margin)<<1 on each side.
                if (i >= 50 && i < 54 && gridRows[i][0] > (-(battleBoxLength) << 1) && gridRows[i][0] < (screenWidth + battleBoxLength) << 1 && gridRows[i][1] > (-(marginX) << 1) && (gridRows[i][1]) < (clipHeight + marginX) << 1) {
                    visible = 1;
                }
                if (i >= 55 && i < 59 && gridRows[i][0] > (-cornerFlagX) && (gridRows[i][0]) < screenWidth + cornerFlagX && gridRows[i][1] > (-cornerFlagY) && gridRows[i][1] < clipHeight + cornerFlagY) {
                    visible = 1;
                }
                if (i >= 59 && i < 75 && gridRows[i][0] > (-netOffsetX) && (gridRows[i][0]) < screenWidth + netOffsetX && gridRows[i][1] > (-netTopY) && (gridRows[i][1]) < clipHeight + netTopY) {
                    visible = 1;
                }
                if (i >= 76 && i < 128 && gridRows[i][0] > (-buttonRangeX) && (gridRows[i][0]) < screenWidth + buttonRangeX && gridRows[i][1] > (-buttonRangeY) && (gridRows[i][1]) < clipHeight + buttonRangeY) {
                    visible = 1;
                }
                if (i == 75 && MatchController.matchState == 1 && MatchController.subState == 5) {
                    visible = 1;
                }
                // Both ball rows are always kept so the ball entry and its light record are always
                // emitted.
                if (i >= 44 && i < 46) {
                    visible = 1;
                }
                if (i >= 46 && i < 50 && gridRows[i][0] != lastMarker) {
                    visible = 1;
                }
            } else {
                visible = 1;
            }
            if (visible != 0) {
                // barTable columns: [0] draw type, [1] side or sub-index, [2] slot, [3] source
                // gridRows row.
                if (i < 22) {
                    barTable[drawCount][0] = 0;
                    barTable[drawCount][1] = i / 11;
                    // This reduces to i % 11. For example, i = 14 gives side 1, slot 3.
                    barTable[drawCount][2] = (i - ((i / 11) * 11)) % 11;
                    // advanceFrame is called only for players that pass the visibility test, so
                    // off-screen players do not animate here.
                    advanceFrame(ActorMotion.playerStates[barTable[drawCount][1]][barTable[drawCount][2]]);
                } else if (i < 44) {
                    int offset = i - 22;
                    barTable[drawCount][0] = 1;
                    barTable[drawCount][1] = offset / 11;
                    barTable[drawCount][2] = (offset - ((offset / 11) * 11)) % 11;
                } else if (i == 44) {
                    barTable[drawCount][0] = 2;
                } else if (i == 45) {
                    barTable[drawCount][0] = 3;
                } else if (i == 46) {
                    barTable[drawCount][0] = 4;
                } else if (i == 47) {
                    barTable[drawCount][0] = 5;
                } else if (i == 48) {
                    barTable[drawCount][0] = 6;
                } else if (i == 49) {
                    barTable[drawCount][0] = 7;
                } else if (i < 54) {
                    barTable[drawCount][0] = (i - 50) + 8;
                } else if (i == 54) {
                    // If angleBuffer becomes inactive between projection and here, this row keeps
                    // whatever type the previous frame left in barTable.
                    if (ActorMotion.angleBuffer != null && ActorMotion.angleBuffer[28] != 0) {
                        barTable[drawCount][0] = 13;
                        barTable[drawCount][1] = ActorMotion.angleBuffer[12];
                        barTable[drawCount][2] = ActorMotion.angleBuffer[9];
                    }
                } else if (i < 59) {
                    barTable[drawCount][0] = (i - 55) + 14;
                } else if (i < 75) {
                    barTable[drawCount][0] = 18;
                    barTable[drawCount][1] = i - 59;
                } else if (i == 75) {
                    barTable[drawCount][0] = 19;
                } else if (i >= 76 && i < 128) {
                    barTable[drawCount][0] = 20;
                    barTable[drawCount][1] = i - 76;
                }
                barTable[drawCount][3] = i;
                drawCount++;
            }
        }
        // Clear every bucket. -1 marks an empty bucket, which is why draw order indices must stay
        // below 128 to fit a byte.
        for (int i = 0; i < gridCursor; i++) {
            gridBytes[i] = -1;
        }
        // Depth-sort the visible entries into gridBytes by their screen row
        for (byte order = 0; order < drawCount; order = (byte) (order + 1)) {
            int depth = gridCounts[barTable[order][3]];
            // The clamp keeps the pushed ball (row 44) and anything below the view at the last
            // regular bucket.
            if (depth > screenHeight) {
                depth = screenHeight;
            }
            // Marker types 4-7 are forced past every clamped depth so they sort after everything
            // else. 4 is the last, then 5, 6 and 7.
            if (barTable[order][0] == 4) {
                depth = screenHeight + 39;
            } else if (barTable[order][0] == 5) {
                depth = screenHeight + 38;
            } else if (barTable[order][0] == 6) {
                depth = screenHeight + 37;
            } else if (barTable[order][0] == 7) {
                depth = screenHeight + 36;
            }
            int row = depth >> 1;
            if (row < 0) {
                row = 0;
            }
            // Entries whose bucket is past gridCursor are dropped, not drawn.
            if (row < gridCursor) {
                while (gridBytes[row] >= 0) {
                    // On a collision, entries in the lower three quarters of the screen probe
                    // upward (earlier) and those near the top probe downward. This keeps the probe
                    // away from the array edge it is nearest. The loop ends only when an empty
                    // bucket is found.
                    if (depth >= screenHeight >> 2) {
                        row--;
                    } else {
                        row++;
                    }
                }
                gridBytes[row] = order;
            }
        }
    }

    /**
     * Walks the depth-sorted buckets in three passes. Pass 1 draws shadows (type 1) and flags
     * their player. Pass 2 draws a shadow for any player or angleBuffer entry without one. Pass 3
     * draws everything else in order, so shadows always lie under bodies.
     */
    private static void drawGoalBanner(Canvas2 canvas, boolean overlayPass) {
        int direction;
        for (int i = 0; i < 8; i++) {
            // Pointer slots for types 4-7 are reset each call. An unset pair stays at -999 for
            // callers that test for a missing marker.
            pointerPositions[i] = -999;
        }
        if (gridRows == null) {
            return;
        }
        if (overlayPass && (MatchController.matchState == 1 && MatchController.subState != 1 && MatchController.subState != 55 || MatchController.matchState != 1)
                || !overlayPass && MatchController.matchState == 1 && (MatchController.subState == 1 || MatchController.subState == 55)) {
            return;
        }
        if (!crowdVisible) {
            int heightLevel = 0;
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < 18; slot++) {
                    drawnFlags[side][slot] = false;
                }
            }
            for (int i = 0; i < gridCursor; i++) {
                byte entry = gridBytes[i];
                if (entry >= 0 && barTable[entry][0] == 1) {
                    int[] player = ActorMotion.playerStates[barTable[entry][1]][barTable[entry][2]];
                    frameValue(player);
                    int frame = 0;
                    // The shadow cell combines an 8-way facing sector with a 0-7 step. For
                    // example, player[22] = 40 and player[62] = 6 give (56>>5)*8 + 3 = 11. Here
                    // only states 16 and 27 animate.
                    if (player[63] == 16 || player[63] == 27) {
                        frame = ((player[22] + 16) >> 5) * 8;
                        frame += (player[62] >> 1) & 7;
                    }
                    canvas.setClip(0, 0, 180, clipHeight);
                    if (MatchController.matchState == 1 && MatchController.subState == 1) {
                        if (screenTop != 0) {
                        }
                        Sprite.setClipRect(canvas, 857 - viewX, (-72 - viewY) + charYOffset, 60, 320 - ((-72 - viewY) + charYOffset));
                    }
                    adBoardSprite.drawCell(canvas, gridRows[barTable[entry][3]][0] - 18, gridRows[barTable[entry][3]][1] - 39, frame, 0, 20, 0);
                    drawnFlags[barTable[entry][1]][barTable[entry][2]] = true;
                    if (lightOn && GameController.state != 7) {
                        lightTable[lightIndex + 0] = 512;
                        lightTable[lightIndex + 1] = (short) gridRows[barTable[entry][3]][0];
                        lightTable[lightIndex + 2] = (short) gridRows[barTable[entry][3]][1];
                        lightTable[lightIndex + 3] = (short) frame;
                        // lightTable is a ring of 4-short records. Each writer advances by 4
                        // modulo lightCount, so lightCount has to be a multiple of 4 for records
                        // to stay aligned.
                        lightIndex = (lightIndex + 4) % lightCount;
                    }
                }
            }
            for (int i = 0; i < gridCursor; i++) {
                byte entry = gridBytes[i];
                if (entry >= 0 && ((barTable[entry][0] == 0 || barTable[entry][0] == 13) && !drawnFlags[barTable[entry][1]][barTable[entry][2]])) {
                    int[] player = ActorMotion.playerStates[barTable[entry][1]][barTable[entry][2]];
                    frameValue(player);
                    int frame = 0;
                    // This pass also animates state 33, and masks the sector with &7 where pass 1
                    // does not.
                    if (player[63] == 16 || player[63] == 33 || player[63] == 27) {
                        frame = ((player[22] + 16) >> 5) & 7;
                        frame = (frame * 8) + ((player[62] >> 1) & 7);
                    }
                    canvas.setClip(0, 0, 180, clipHeight);
                    // A negative x marks a player taken off the pitch, so no fallback shadow is
                    // drawn for it.
                    if (player[0] >= 0) {
                        adBoardSprite.drawCell(canvas, gridRows[barTable[entry][3]][0] - 18, gridRows[barTable[entry][3]][1] - 39, frame, 0, 20, 0);
                    }
                }
            }
            for (int i = 0; i < gridCursor; i++) {
                byte entry = gridBytes[i];
                if (entry >= 0) {
                    if (barTable[entry][0] == 0 || barTable[entry][0] == 13) {
                        int[] player = barTable[entry][0] == 0 ? ActorMotion.playerStates[barTable[entry][1]][barTable[entry][2]] : ActorMotion.angleBuffer;
                        int animFrame = frameValue(player);
                        int spinFrame = 0;
                        if (player[63] == 16 || player[63] == 27) {
                            spinFrame = 1 + (7 + ((player[22] + 16) >> 5) & 7) * 8 + player[62] & 7;
                        }
                        boolean isKeeper = false;
                        if (barTable[entry][2] == 0) {
                            isKeeper = true;
                        } else if (barTable[entry][0] == 13 && ActorMotion.animOffsets != null && ActorMotion.animOffsets[9] == 0) {
                            isKeeper = true;
                        }
                        // drawFlags packing: bits 9-10 come from player[53] bits 5-6, bit 8 is
                        // side parity, bits 6-7 are kit bits from frameData, bit 5 is keeper, bits
                        // 3-4 come from player[53] bits 3-4, bits 1-2 from bits 1-2, and bit 0
                        // from bit 0.
                        int attrHigh = ((player[53] >> 5) & 3) << 9;
                        int sideBit = (barTable[entry][1] & 1) << 8;
                        int kitBits = (frameData[player[63]][1] & 3) << 6;
                        int keeperBit = (isKeeper ? 1 : 0) << 5;
                        int attrMid = ((player[53] >> 3) & 3) << 3;
                        int attrLow = ((player[53] >> 1) & 3) << 1;
                        int drawFlags = attrHigh | sideBit | kitBits | keeperBit | attrMid | attrLow | (player[53] & 1);
                        canvas.setClip(0, 0, 180, clipHeight);
                        boolean showBall = (player[6] & 256) != 0;
                        drawPlayerFigure(canvas, 0 + gridRows[barTable[entry][3]][0], 0 + gridRows[barTable[entry][3]][1], animFrame, drawFlags, showBall);
                        if (lightOn && GameController.state != 7) {
                            if (barTable[entry][2] == 0) {
                                // The &511 keeps only bits 0-8, dropping the two attrHigh bits.
                                // 6144 sets bits 11 and 12 to tag slot 0 in the light record.
                                lightTable[lightIndex + 0] = (short) (6144 | (drawFlags & 511));
                            } else {
                                lightTable[lightIndex + 0] = (short) (0 | (drawFlags & 511));
                            }
                            lightTable[lightIndex + 1] = (short) gridRows[barTable[entry][3]][0];
                            lightTable[lightIndex + 2] = (short) gridRows[barTable[entry][3]][1];
                            // Light word 3 packs the animation frame above bit 2, the flip flag at
                            // bit 1 and whether a shadow was drawn at bit 0.
                            lightTable[lightIndex + 3] = (short) ((animFrame << 2) | (((player[6] & 256) != 0 ? 1 : 0) << 1) | (drawnFlags[barTable[entry][1]][barTable[entry][2]] ? 1 : 0));
                            lightIndex = (lightIndex + 4) % lightCount;
                        }
                    } else if (barTable[entry][0] == 2) {
                        canvas.setClip(0, 0, 180, clipHeight);
                        // The bounce spot is shown only while the ball is above 192 and its target
                        // lies within a 768-unit margin around the pitch bounds. The image is
                        // centred on that point.
                        if (!ActorMotion.isShooting() && MatchController.matchState != 5 && ActorMotion.ballState[2] > 192 && MatchController.ballX > -768 && (MatchController.ballX) < 25390 && MatchController.ballY > -768 && (MatchController.ballY) < 32783) {
                            setBallPosition(MatchController.ballX, MatchController.ballY, 0);
                            screenPos[0] = screenPos[0] - (viewX);
                            screenPos[1] = screenPos[1] - (viewY);
                            screenPos[0] = screenPos[0] - (overlayImage.getWidth() >> 1);
                            screenPos[1] = screenPos[1] - (overlayImage.getHeight() >> 1);
                            Sprite.drawImageRegion(canvas, overlayImage, screenPos[0], screenPos[1], overlayImage.getWidth(), overlayImage.getHeight(), 0, 0, 0);
                        }
                        if ((ActorMotion.ballState[6] & 8192) == 0) {
                            // The height bands 512, 1280 and 2048 select shadow cells 64-67.
                            if (ActorMotion.ballState[2] < 512) {
                                heightLevel = 0;
                            } else if (ActorMotion.ballState[2] < 1280) {
                                heightLevel = 1;
                            } else if (ActorMotion.ballState[2] < 2048) {
                                heightLevel = 2;
                            } else {
                                heightLevel = 3;
                            }
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                lightTable[lightIndex + 1] = (short) gridRows[barTable[entry][3]][0];
                                lightTable[lightIndex + 2] = (short) gridRows[barTable[entry][3]][1];
                                int shirtColor = Assets.slotTable[(ActorMotion.ballState[10] & 1) == MatchController.humanSide() ? 0 : 1][ActorMotion.playerStates[ActorMotion.ballState[10] & 1][ActorMotion.ballState[10] >> 1][10]];
                                int ownerSide = ActorMotion.ballState[10] & 1;
                                lightTable[lightIndex + 3] = (short) ((heightLevel << 7) | (shirtColor << 1) | (ownerSide << 0));
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                            adBoardSprite.drawCell(canvas, (gridRows[barTable[entry][3]][0] - (adBoardSprite.getCellWidth(64) >> 1)) - 14, (gridRows[barTable[entry][3]][1] - (adBoardSprite.getCellHeight(64) >> 2)) - 38, 64 + heightLevel, 0, 20, 0);
                            setBallPosition(ActorMotion.ballState[0], ActorMotion.ballState[1], ActorMotion.ballState[2]);
                            screenPos[0] = screenPos[0] - (viewX);
                            screenPos[1] = screenPos[1] - (viewY);
                            screenPos[0] = screenPos[0] - 2;
                            screenPos[1] = screenPos[1] - 2;
                            if (!MatchController.canShoot()) {
                                if ((ActorMotion.ballState[6] & 12) != 0) {
                                    // This maps the 0-255 angle to eight sectors offset by 32. For
                                    // example, angle 0 gives sector 1 and 224 gives 0.
                                    direction = (((Trig.atanLookup(ActorMotion.ballState[3], ActorMotion.ballState[4]) + 32) & 255) / 32);
                                } else {
                                    int owner = ActorMotion.ballState[10];
                                    direction = (((ActorMotion.playerStates[owner & 1][owner >> 1][22] + 32) & 255) / 32);
                                }
                            } else if (ActorMotion.ballState[3] == 0 && ActorMotion.ballState[4] == 0) {
                                direction = 0;
                            } else {
                                direction = (((Trig.atanLookup(ActorMotion.ballState[3], ActorMotion.ballState[4]) + 32) & 255) / 32);
                            }
                            // Four spin frames per direction, taken from ballState[9]/2.
                            int ballFrame = (direction * 4) + (ActorMotion.ballState[9] >> 1);
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                lightTable[lightIndex + 1] = (short) screenPos[0];
                                lightTable[lightIndex + 2] = (short) screenPos[1];
                                lightTable[lightIndex + 3] = (short) ballFrame;
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                            // Ball frames are 5x5 cells stacked in two columns. Once frame*5
                            // passes the image height, the next column is used. For example, with
                            // height 80, frame 20 maps to (5, 20).
                            int cellX = (ballFrame * 5) >= panelImage.getHeight() ? 5 : 0;
                            int cellY = (ballFrame * 5) >= panelImage.getHeight() ? (ballFrame * 5) - panelImage.getHeight() : ballFrame * 5;
                            // This condition is constant false, so the smoothed position branch
                            // never runs and the ball is drawn at the raw projected point.
                            if (0 != 0) {
                                tickCount = (tickCount + screenPos[0]) >> 1;
                                tickPhase = (tickPhase + screenPos[1]) >> 1;
                            } else {
                                tickCount = screenPos[0];
                                tickPhase = screenPos[1];
                            }
                            Sprite.drawImageRegion(canvas, panelImage, tickCount, tickPhase - 1, 5, 5, cellX, cellY, 0);
                        }
                    } else if (barTable[entry][0] != 4 && barTable[entry][0] != 5 && barTable[entry][0] != 6 && barTable[entry][0] != 7) {
                        if (barTable[entry][0] >= 8 && barTable[entry][0] <= 11) {
                            drawMultibox(canvas, barTable[entry][0] - 8, false);
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                // Only the type word is written for these records. Words 1-3 keep
                                // whatever an earlier pass left in that slot.
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] >= 14 && barTable[entry][0] <= 17) {
                            drawCornerFlag(canvas, barTable[entry][0] - 14);
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] == 18) {
                            drawCardSlot(canvas, barTable[entry][1]);
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = 9216;
                                lightTable[lightIndex + 1] = (short) barTable[entry][1];
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] == 19) {
                            drawRefereeCards(canvas, gridRows[barTable[entry][3]][0], gridRows[barTable[entry][3]][1], colorTable[colorIndex]);
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = 9728;
                                lightTable[lightIndex + 1] = (short) gridRows[barTable[entry][3]][0];
                                lightTable[lightIndex + 2] = (short) gridRows[barTable[entry][3]][1];
                                lightTable[lightIndex + 3] = (short) colorTable[colorIndex];
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] == 20) {
                            drawBanner(canvas, barTable[entry][1]);
                            if (lightOn && GameController.state != 7) {
                                lightTable[lightIndex + 0] = 10240;
                                lightTable[lightIndex + 1] = (short) barTable[entry][1];
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        }
                    } else {
                        // Types 4-7 are not drawn here. Their screen point is stored as an (x, y)
                        // pair at index (type-4)*2 for the overlay.
                        pointerPositions[((barTable[entry][0] - 4) * 2) + 0] = (short) gridRows[barTable[entry][3]][0];
                        pointerPositions[((barTable[entry][0] - 4) * 2) + 1] = (short) gridRows[barTable[entry][3]][1];
                    }
                }
            }
        }
    }

    // Card slots (rows 59-74) and banners (rows 76-127) draw nothing; the 240-px build skips
    // both kinds in its entity pass as well.
    private static void drawCardSlot(Canvas2 canvas, int slot) {
    }

    private static void drawBanner(Canvas2 canvas, int index) {
    }

    /**
     * 84 by default. It is halved to 42 when the engine runs at frame rate 12.
     */
    private static void computeBaseSize() {
        int size = 84;
        tickValue = size;
        if (GameController.frameRate == 12) {
            tickValue = size / 2;
        }
    }

    public static void drawIcon(int x, int y) {
        showHint(HINTMODE_BOX_OUT, tickValue, 3, x, y, 1, 1, false);
    }

    /**
     * scoreboard, hudPhase, hudX and screenHeight must be set before this runs. labels are placed
     * at least 10 pixels from the edges.
     */
    private static void loadResources() {
        boardSprite = Sprite.load("/touchcontrols.spr");
        // Leaves a 20-pixel gap after the first cell's width.
        boardX = boardSprite.getCellWidth(0) + 20;
        boardY = boardSprite.getCellWidth(18);
        // Mode 3 or difficulty 4 forces PowerMeterMode.category back to 0 each time resources load.
        if (MatchController.gameMode == 3 || MatchController.difficulty == 4) {
            PowerMeterMode.category = 0;
        }
        labelX = Trig.max(10, hudPhase + scoreboard.getCellHeight(0));
        labelY = Trig.max(10, screenHeight - hudX);
        boardVisible = true;
        cardBase = Resources.loadSprite("/circle.png");
        adData = Resources.loadBytes("/ad35.bin");
    }

    /**
     * Drops the references so the images and ad bytes can be collected. The corner icons are
     * cleared too, so loadCornerImages must run again before they are drawn.
     */
    private static void releaseResources() {
        boardSprite = null;
        cardBase = null;
        adData = null;
        for (int i = 0; i < 4; i++) {
            cardIcons[i] = null;
        }
    }

    /**
     * Index order is left, right, top, bottom, matching the cardIcons slots used elsewhere.
     */
    private static void loadCornerImages() {
        cardIcons[0] = Resources.loadSprite("/c_l.png");
        cardIcons[1] = Resources.loadSprite("/c_r.png");
        cardIcons[2] = Resources.loadSprite("/c_t.png");
        cardIcons[3] = Resources.loadSprite("/c_b.png");
    }

	private static RasterImage   hudImage;
	private static RasterImage   frameImage;
	private static SdkString     textRenderer;
	private static Sprite        scoreSprite;
	public static boolean        showScore;
	public static boolean        showClock;
	public static boolean        showRadar;
	public static boolean        showNames;
	public static boolean        showCards;
	public static boolean        showSubs;
	private static Sprite        clockSprite;
	private static boolean       blinkOn;
	private static Sprite        radarSprite;

	// Draws the control markers and the power meter card over the pitch
	private static void drawControls( Canvas2 g )
	{
		g.setClip( 0, 0, 180, 320 );
		// Markers are hidden while any fade covers part of the screen; the touch tests below use
		// the same rule so nothing hidden can be pressed.
		if ( fadeState != 2 )
		{
			return;
		}
		if ( GameController.state != 7 && GameController.state != 10
				&& MatchController.matchState != 7 && MatchController.matchState != 19
				&& ( MatchController.gameMode != 5
						|| !MatchController.markerOverride
								&& ( MatchController.markerLock
										|| !isReady()
												&& ( MatchController.matchState != 1
														|| MatchController.subState != 5 ) ) ) )
		{
			drawPlayerMarkers( g );
		}

		if ( GameController.state == 6
				&& ( ( MatchController.matchState == 2 && MatchController.gameMode != 5 )
						|| ( MatchController.servingSide == MatchController.humanSide()
								&& ( ( MatchController.matchState == 9 && ( MatchController.subState == 26 || MatchController.subState == 27 ) )
										|| ( MatchController.matchState == 6 && MatchController.subState == 17 )
										|| ( MatchController.matchState == 5 && MatchController.subState == 45 )
										|| ( MatchController.matchState == 8 && MatchController.subState == 13 ) ) )
						|| ( MatchController.servingSide != MatchController.humanSide()
								&& MatchController.matchState == 8 && MatchController.subState == 13 ) )
				&& ( MatchController.matchState != 2 || MatchController.matchState != 18 ) )
		{
			drawCardIcon( g, PowerMeterMode.originX, PowerMeterMode.originY );
		}
	}


	private static void drawCardIcon( Canvas2 g, final int x, final int y )
	{
		if ( PowerMeterMode.mode == 1
				|| PowerMeterMode.category == 2
				|| PowerMeterMode.category == 3 || PowerMeterMode.category == 6 )
		{
			g.drawImage( cardBase, x - markerSize,
					y - markerSize, 20 );
			if ( PowerMeterMode.mode == 1 )
			{
				cardShown = true;
			}
			else if ( PowerMeterMode.mode == 6 )
			{
				switch ( PowerMeterMode.subState )
				{
					case 1 :
						g.drawImage( cardIcons[0], x + adData[0] - markerSize, y
								+ adData[1] - markerSize, 20 );
						break;
					case 2 :
						g.drawImage( cardIcons[1], x + adData[2] - markerSize, y
								+ adData[3] - markerSize, 20 );
						break;
					case 4 :
						g.drawImage( cardIcons[2], x + adData[4] - markerSize, y
								+ adData[5] - markerSize, 20 );
						break;
					case 8 :
						g.drawImage( cardIcons[3], x + adData[6] - markerSize, y
								+ adData[7] - markerSize, 20 );
						break;
					default :
						break;
				}
			}
		}
	}


	private static void drawPlayerMarkers( Canvas2 g )
	{
		if ( PowerMeterMode.getPrimaryAction() != -1
				&& MatchController.gameMode != 3 && MatchController.difficulty != 4 )
		{
			// Each action owns three frames in the marker sheet, and the status value picks one of
			// them as an offset from action * 3.
			boardSprite.drawCell( g, getMarkerLeftOffset(), getMarkerTopY(),
					PowerMeterMode.getPrimaryAction() * 3
							+ PowerMeterMode.getMode2Status(), 0, 20, 0 );
		}
		if ( PowerMeterMode.getSecondaryAction() != -1
				&& ( MatchController.gameMode != 3 || PowerMeterMode
						.getSecondaryAction() != 3 )
				&& ( MatchController.gameMode != 3
						|| MatchController.matchState == 8 ) )
		{
			boardSprite.drawCell( g, getMarkerYPosition(), getMarkerBottomY(),
					PowerMeterMode.getSecondaryAction() * 3
							+ PowerMeterMode.getMode3Status(), 0, 20, 0 );
		}

		if ( PowerMeterMode.getTertiaryAction() != -1 )
		{
			boardSprite.drawCell( g, getMarkerRightX(), getMarkerTopLimit(),
					PowerMeterMode.getTertiaryAction() * 3
							+ PowerMeterMode.getMode4Status(), 0, 20, 0 );
		}

		if ( MatchController.matchState != 15
				&& MatchController.matchState != 7
				&& MatchController.matchState != 16 )
		{
			boardSprite.drawCell( g, getMarkerLeftX(), getMarkerBottomLimit(),
					PowerMeterMode.getQuaternaryAction() * 3
							+ PowerMeterMode.getMode5Status(), 0, 20, 0 );
		}
		if ( PowerMeterMode.category == 4 )
		{
			boardSprite.drawCell( g, getLeftHalfX() + 10, getLeftHalfY() + 10,
					PowerMeterMode.getActionCode9() * 3
							+ PowerMeterMode.getMode9Status(), 0, 20, 0 );
			boardSprite.drawCell( g, getCenterX() + 10, getBottomY() + 10,
					PowerMeterMode.getActionCode7() * 3
							+ PowerMeterMode.getMode7Status(), 0, 20, 0 );
			boardSprite.drawCell( g, getRightCenterX() + 10, getRightBottomY() + 10,
					PowerMeterMode.getActionCode8() * 3
							+ PowerMeterMode.getMode8Status(), 0, 20, 0 );
		}
	}


	private static int getMarkerLeftOffset()
	{
		return 10;
	}


	private static int getMarkerBottomLimit()
	{
		if ( MatchController.matchState != 15
				&& MatchController.matchState != 7
				&& MatchController.matchState != 16 )
		{
			if ( MatchController.gameMode != 3
					&& MatchController.difficulty != 4 )
			{
				return labelX;
			}
			return screenHeight
					- boardSprite.getCellHeight( 18 ) - 10 - 36 - 10;
		}
		// An off-screen value of -100 keeps the fourth marker's hit box out of reach in phases
		// where it is not drawn.
		return -100;
	}


	public static boolean isTouchingMarkerA( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerLeftOffset();
		int j = getMarkerTopY();
		return PowerMeterMode.getPrimaryAction() != -1
				&& Trig.inRect( px, py, i, j, boardX, boardX );
	}


	private static int getMarkerYPosition()
	{
		return screenWidth
				- boardSprite
						.getCellWidth( PowerMeterMode.getSecondaryAction() * 3 ) - 10;
	}


	private static int getMarkerTopLimit()
	{
		return labelX;
	}


	public static boolean isTouchingMarkerB( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerYPosition();
		int j = getMarkerBottomY();
		return PowerMeterMode.getSecondaryAction() != -1
				&& Trig.inRect( px, py, i, j, boardX, boardX );
	}


	private static int getMarkerRightX()
	{
		return screenWidth
				- boardSprite
						.getCellWidth( PowerMeterMode.getTertiaryAction() * 3 ) - 10;
	}


	private static int getMarkerBottomY()
	{
		return screenHeight
				- boardSprite
						.getCellHeight( PowerMeterMode.getSecondaryAction() * 3 ) - 10 - 36 - 10;
	}


	public static boolean isTouchingMarkerC( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerRightX();
		int j = getMarkerTopLimit();
		return PowerMeterMode.getTertiaryAction() != -1
				&& Trig.inRect( px, py, i, j, boardY, boardY );
	}


	private static int getMarkerLeftX()
	{
		return 10;
	}


	private static int getMarkerTopY()
	{
		return screenHeight
				- boardSprite
						.getCellHeight( PowerMeterMode.getPrimaryAction() * 3 ) - 10 - 36 - 10;
	}


	public static boolean isTouchingMarkerD( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerLeftX();
		int j = getMarkerBottomLimit();
		return PowerMeterMode.getQuaternaryAction() != -1
				&& Trig.inRect( px, py, i, j, boardY, boardY );
	}


	private static int getCenterX()
	{
		return ( screenWidth - boardX ) / 2;
	}


	private static int getBottomY()
	{
		return getScreenCenterY() - boardX;
	}


	public static boolean isTouchingCenterMarker( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getCenterX();
		int j = getBottomY();
		return PowerMeterMode.getActionCode7() != -1
				&& Trig.inRect( px, py, i, j, boardX, boardX );
	}


	private static int getRightCenterX()
	{
		return ( screenWidth + boardX ) / 2;
	}


	private static int getRightBottomY()
	{
		return getBottomY();
	}


	public static boolean isTouchingRightMarker( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getRightCenterX();
		int j = getRightBottomY();
		return PowerMeterMode.getActionCode8() != -1
				&& Trig.inRect( px, py, i, j, boardX, boardX );
	}


	private static int getLeftHalfX()
	{
		return ( screenWidth - boardX * 3 ) / 2;
	}


	private static int getLeftHalfY()
	{
		return getBottomY();
	}


	public static boolean isTouchingLeftHalf( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getLeftHalfX();
		int j = getLeftHalfY();
		return PowerMeterMode.getActionCode9() != -1
				&& Trig.inRect( px, py, i, j, boardX, boardX );
	}


	public static final void clampBallPosition( final int px, final int py )
	{
		if ( MatchController.gameMode != 5
				&& MatchController.matchState != 3
				&& MatchController.matchState != 9
				&& MatchController.matchState != 5
				&& MatchController.matchState != 6
				&& MatchController.matchState != 8 )
		{
			// The range 68 .. screenWidth-68 keeps a 58-pixel card plus a 10-pixel margin on
			// screen on both sides.
			PowerMeterMode.originX = Trig.clamp( px, 68,
					screenWidth - 10 - 58 );
			PowerMeterMode.originY = Trig.clamp( py, labelX + 58,
					getMarkerLimitY() );
			// The top edge is taken before the bottom clamp below, so the overlap test uses the
			// position from the first clamp.
			int i = PowerMeterMode.originY - 58;
			if ( PowerMeterMode.originY + 58 > screenHeight )
			{
				PowerMeterMode.originY = screenHeight - 58;
			}
			// This runs after the bottom-edge clamp and wins over it, keeping the card below the
			// fourth marker even if it then reaches past the screen bottom.
			if ( i < getMarkerBottomLimit() + boardX )
			{
				PowerMeterMode.originY = getMarkerBottomLimit() + boardX + 58;
			}
		}
	}


	public static int getMarkerLimitY()
	{
		if ( boardVisible )
		{
			// With boardVisible set the card may go down to 4 pixels above the screen bottom
			// instead of stopping above the fourth marker.
			return screenHeight - 58 - 4;
		}
		return getMarkerBottomLimit() - 58;
	}


	public static void loadSetPiece()
	{
		gridSprite = Sprite.load( "/setpiece.spr" );
	}


	public static void unloadSetPiece()
	{
		gridSprite = null;
	}


	public static void advanceAnimation()
	{
		MatchController.moveCursor();
		// animFrame runs 0..12 and, combined with the /12 steps below, slides each dot from one
		// sample towards the next, so the dotted line appears to move.
		animFrame++;
		if ( animFrame > 12 )
		{
			animFrame = 0;
		}
	}


	public static void drawTrajectory( Canvas2 g, boolean shadow )
	{
		if ( ( MatchController.matchState == 9 || MatchController.matchState == 8 || MatchController.matchState == 6 )
				&& MatchController.servingSide == MatchController.humanSide()
				&& ( MatchController.subState == 26
						|| MatchController.subState == 27
						|| MatchController.subState == 13
						|| MatchController.subState == 17 ) )
		{
			try
			{
				if ( MatchController.kickMode == 1 )
				{
					int ball[] = ActorMotion.ballState;
					int target[] = MatchController.getAimTarget();
					if ( ball != null && target != null )
					{
						int angle = Trig.angleBetween( ball, target );
						int distanceSq = Trig.distanceSquared( ball, target );
						int dotX = ball[0];
						int dotY = ball[1];
						int dotZ = 0;
						int along = 1;
						// The whole nine-slot ball state is copied because Trajectories.initTrajectory
						// fills slotBuffer starting from its first three slots.
						for ( int slot = 0; slot < 9; slot++ )
						{
							slotBuffer[slot] = ActorMotion.ballState[slot];
						}
						if ( shadow )
						{
							g.setColor( 0x409944 );
						}
						else
						{
							g.setColor( 0x60fe );
						}
						g.setClip( 0, 0, 180, 320 );
						switch ( MatchController.aimMode )
						{
							case 0 :
							case 1 :
							case 2 :
							{
								int distance = Trig.isqrt( distanceSq );
								// At least 10 samples are used, so short passes still show a line
								// of dots.
								int samples = Trig.max( 10, distance / ActorMotion.passSpeed( distance, 4 ) );
								ActorMotion.computeHomeVector( ball, target, MatchController.aimMode );
								ActorMotion.computeEvadeVector( ball, target, MatchController.aimMode );
								Trajectories.initTrajectory( slotBuffer, 0, samples, slotBuffer[0], slotBuffer[1],
										slotBuffer[2], target[0], target[1], 486, ActorMotion.counterR, ActorMotion.counterS );
								int dotCell = MatchController.isTargetValid( MatchController.getAimTarget() ) ? 0 : 2;
								for ( int sample = 1; sample < samples - 1; sample++ )
								{
									Trajectories.computePosition( slotBuffer, 0, sample );
									Trajectories.computePosition( slotTargets, 0, sample + 1 );
									// A twelfth of the gap to the next sample, times animFrame,
									// places the dot between sample and sample+1.
									int stepX = ( slotTargets[0] - slotBuffer[0] )
											/ 12;
									int stepY = ( slotTargets[1] - slotBuffer[1] )
											/ 12;
									int stepZ = ( slotTargets[2] - slotBuffer[2] )
											/ 12;
									int x = slotBuffer[0] + stepX * animFrame;
									int y = slotBuffer[1] + stepY * animFrame;
									int z = slotBuffer[2] + stepZ * animFrame;
									int cell = dotCell;
									if ( shadow )
									{
										// With shadow set the dots are flattened to the ground and
										// use frame 3, as a shadow of the path.
										z = 0;
										cell = 3;
									}
									setBallPosition( x, y, z );
									gridSprite.drawCell( g, HudRenderer.screenPos[0] - HudRenderer.viewX, HudRenderer.screenPos[1] - HudRenderer.viewY, cell, 0, 3, 0 );
								}
								break;
							}
							case 3 :
								// Dots are laid along the aim angle every 640 units in 16.16
								// fixed-point sin/cos until the squared distance reaches that of
								// the target; the first pass only takes the first step, and no
								// dot is drawn at the ball itself.
								do
								{
									if ( shadow )
									{
										dotZ = 0;
									}
									if ( along > 1 )
									{
										setBallPosition( dotX, dotY, dotZ );
										gridSprite.drawCell( g, HudRenderer.screenPos[0] - HudRenderer.viewX, HudRenderer.screenPos[1] - HudRenderer.viewY, 0, 0, 3, 0 );
									}
									along += 640;
									dotX = ball[0]
											+ ( Trig.sin( angle ) * along >> 16 );
									dotY = ball[1]
											+ ( Trig.cos( angle ) * along >> 16 );
									dotZ = 0;
								} while ( Trig.distanceSquaredTo( ball, dotX, dotY ) < distanceSq );
								break;
							default :
								break;
						}
					}
				}
				else if ( MatchController.kickMode == 0 )
				{
					int taker[] = MatchController.activeBall;
					int distance = Trig.distance(
							MatchController.ballTarget, ActorMotion.ballState );
					int speed = ActorMotion.calcKickSpeed( taker, distance, 0, false, 70 );
					int samples = Trig.max(
							10, distance / speed );
					ActorMotion.computeSeekVector( ActorMotion.ballState, MatchController.ballTarget, MatchController.aimMode );
					Trajectories.initTrajectory( slotBuffer, 0, samples, ActorMotion.ballState[0],
							ActorMotion.ballState[1], ActorMotion.ballState[2], MatchController.ballTarget[0],
							MatchController.ballTarget[1], MatchController.ballTarget[2], ActorMotion.counterR, ActorMotion.counterS );
					int dotCell = 1;
					if ( shadow )
					{
						g.setColor( 0x409944 );
					}
					else
					{
						g.setColor( 0x60fe );
					}
					for ( int sample = 1; sample <= samples - 1; sample++ )
					{
						Trajectories.computePosition( slotBuffer, 0, sample );
						Trajectories.computePosition( slotTargets, 0, sample + 1 );
						int stepX = ( slotTargets[0] - slotBuffer[0] ) / 12;
						int stepY = ( slotTargets[1] - slotBuffer[1] ) / 12;
						int stepZ = ( slotTargets[2] - slotBuffer[2] ) / 12;
						int x = slotBuffer[0] + stepX * animFrame;
						int y = slotBuffer[1] + stepY * animFrame;
						int z = slotBuffer[2] + stepZ * animFrame;
						int cell = dotCell;
						if ( shadow )
						{
							z = 0;
							cell = 3;
						}
						setBallPosition( x, y, z );
						int screenX, screenY;
						if ( MatchController.isShootout()
								&& MatchController.isFixedCamera() )
						{
							screenX = HudRenderer.screenPos[0];
							screenY = HudRenderer.screenPos[1];
						}
						else
						{
							screenX = HudRenderer.screenPos[0] - HudRenderer.viewX;
							screenY = HudRenderer.screenPos[1] - HudRenderer.viewY;
						}
						gridSprite.drawCell( g, screenX, screenY, cell, 0, 3, 0 );
					}
				}
			}
			catch ( Exception _ex )
			{}
		}
	}


	public static void drawExtras( Canvas2 g )
	{
	}


	private static void setFadeLevel( boolean full )
	{
		if ( full )
		{
			fadeCounter = 0x00FF;
		}
		else
		{
			fadeCounter = 0;
		}
	}


	private static void resetFade()
	{
		setFadeLevel( true );
		setFadeOut( true );
	}


	private static void onFadeHook()
	{
	}


	public static void setFadeOut( boolean fadeInOut )
	{
		fadeOut = fadeInOut;
		updateFade();
	}


	private static void updateFade()
	{
		if ( fadeOut )
		{
			// Steps of 16 take 16 calls to go from 255 down to 0, because the clamp stops at 0;
			// the upward clamp to 255 keeps the full-cover test reachable, since 16 steps would
			// otherwise land on 256.
			fadeCounter -= 0x0010;
			fadeCounter = Trig.max( fadeCounter, 0 );
		}
		else
		{
			fadeCounter += 0x0010;
			fadeCounter = Trig.min( fadeCounter, 0x00FF );
		}
		// Level 0 means nothing covers the screen, so 2 is the only state in which the markers are
		// drawn and can be touched.
		if ( fadeCounter == 0 )
		{
			fadeState = 2;
			return;
		}
		if ( fadeCounter == 0x00FF )
		{
			fadeState = 1;
		}
		else
		{
			fadeState = 0;
		}
	}


	private static void drawFadeIfNeeded( Canvas2 g, boolean finalPass )
	{
		if ( ( !finalPass && ( MatchController.matchState == 16 || MatchController.matchState == 7 )
				|| finalPass && MatchController.matchState != 16 && MatchController.matchState != 7 )
				&& MatchController.matchState != 13
				&& GameController.state != 7 )
		{
			drawFadeTiles( g );
		}
	}


	// Covers the screen with black squares whose size follows the fade level
	private static void drawFadeTiles( Canvas2 g )
	{
		if ( fadeCounter == 0 )
		{
			fadeState = 2;
			return;
		}
		// The fade level 0..255 is scaled to a square side of 0..20 pixels in 8.8 fixed point; at
		// 128 the side is (128<<8)/255 = 128, times 20 is 2560, shifted down gives 10.
		int i = ( fadeCounter << 8 ) / 0x00FF * 20 >> 8;
		int j = ( fadeCounter << 8 ) / 0x00FF * 20 >> 8;
		g.setClip( 0, 0, 180, 320 );
		g.setColor( 0 );
		for ( int k = 0; k < 320; k += 20 )
		{
			for ( int l = 0; l < 180; l += 20 )
			{
				// Each square is centred in its 20x20 cell, so the screen is fully black only when
				// the level reaches 255 and the side reaches 20.
				g.fillRect( l + ( ( 20 - i ) >> 1 ), k + ( ( 20 - j ) >> 1 ), i, j );
			}
		}

		if ( fadeCounter == 0x00FF )
		{
			fadeState = 1;
		}
		else
		{
			fadeState = 0;
		}
	}


	private static void loadRefereeSprites()
	{
		byte palette[] = Resources.loadBytes( "/refereepal.bin" );
		refereeSprite = Sprite
				.loadWithData( "/referee.spr", palette, 8, ( palette[4] & 0xff | ( palette[5] & 0xff ) << 8 ) / 3, 1, true );
		palette = Resources
				.loadBytes( "/ref_cardpal.bin" );
		refereeCardSprite = Sprite.loadWithData(
				"/ref_card.spr", palette, 8,
				( palette[4] & 0xff | ( palette[5] & 0xff ) << 8 ) / 3, 2, true );
		palette = null;
	}


	private static void unloadRefereeSprites()
	{
		refereeSprite = null;
		refereeCardSprite = null;
	}


	public static void startRefereeSequence( int framea, int frameb, int frames[] )
	{
		// The referee is anchored 1280 units left of the incident position.
		anchorX = MatchController.playerBallA[0] - 1280;
		anchorY = MatchController.playerBallA[1];
		gapY = frames.length;
		colorIndex = 0;
		gapZ = refereeFrameDelay;
		goalVisible = false;
		refereeFrame = framea;
		refereeTimer = frameb;
		colorTable = frames;
	}


	private static void advanceRefereeFrame()
	{
		// gapZ counts frames down from refereeFrameDelay; each time it hits zero the sequence
		// moves to its next entry.
		if ( !goalVisible && --gapZ == 0 )
		{
			gapZ = refereeFrameDelay;
			// On reaching the end the index steps back to the last entry and goalVisible stops
			// further advancing.
			if ( ++colorIndex == gapY )
			{
				goalVisible = true;
				colorIndex--;
			}
			// An entry of -1 switches the card frame to 1 and is skipped over.
			if ( colorTable[colorIndex] == -1 )
			{
				colorIndex++;
				refereeTimer = 1;
			}
		}
	}


	private static void drawRefereeCards( Canvas2 g, final int x, final int y, final int clut )
	{
		int i = x - ( refereeSprite.getCellWidth( 0 ) >> 1 );
		int j = y - refereeSprite.getCellHeight( 0 );
		refereeSprite.drawCell( g, i, j, clut, refereeFrame, 20, 0 );
		// The card sprite is drawn one pixel left and two up from the referee's top-left corner.
		i--;
		j -= 2;
		refereeCardSprite.drawCell( g, i, j, clut, refereeTimer, 20, 0 );
	}


	/** A match that goes to penalties loads the shoot-out's art, which its loading skipped. */
	public static void loadShootout()
	{
		loadShootoutSprites();
		loadGloves();
	}


	private static void loadShootoutSprites()
	{
		if ( MatchController.isShootout() )
		{
			ballShootoutSprite = Sprite.load( "/shootout_ball.spr" );
			goalShootoutSprite = Sprite
					.load( "/shootout_goal.spr" );
			bannerBoardSprite = Sprite.load( "/shootout_adboards.spr" );
			netSprite = Sprite.load( "/shootout_lines.spr" );
			aimSprite = Sprite
					.load( "/shootout_gk_shadow.spr" );
			dugoutSprite = Sprite
					.load( "/shootout_player_shadow.spr" );

			groundPixels = Sprite.loadPixels( "/shadow.png", true );
			buildCrowd();
		}
	}


	private static void unloadShootoutSprites()
	{
		if ( MatchController.isShootout() )
		{
			ballShootoutSprite = null;
			goalShootoutSprite = null;
			bannerBoardSprite = null;
			netSprite = null;
			aimSprite = null;
			dugoutSprite = null;
			crowdImage = null;
			if ( !Assets.teamViewKept )
			{
				shootoutKeeperSprite = null;
				shootoutTakerSprite = null;
			}
			groundPixels = null;
			// After the off-screen image is dropped, crowd drawing is pointed back at the screen
			// graphics.
			crowdGraphics = (Canvas2) MatchController.screenGraphics;
		}
	}


	// Renders the crowd tiles once into an off-screen 320x80 image
	private static void buildCrowd()
	{
		if ( MatchController.isShootout() )
		{
			// The crowd stands from one pixel above the screen's top, its boards below it
			// (drawScene, drawStripes).
			baselineY = -1;
			crowdImage = Log.createImage( 320, 80 );
			crowdGraphics = crowdImage.getSurface();
			RasterImage ig = createImage(
					Resources.loadBytes( "/shootout_crowd.png" ),
					Resources.getResourceLength( "/shootout_crowd.png" ),
					colorPair, true );
			short sdata[] = Resources.loadShorts(
					"/shootout_crowd.chr", false );
			int x = 0;
			int y = 0;
			// 100 tiles of 16x16 fill 20 columns by 5 rows, which is exactly the 320x80 image.
			for ( int k = 0; k < 100; k++ )
			{
				int tile = sdata[k] & 0xffff;
				// top two bits select the tile transform, the rest the tile index
				int transformBits = ( ( tile & 0xc000 ) >> 14 );
				// Shifting the index left by 4 makes the upper bits the source row and the low
				// byte the source column, both in pixels.
				int source = ( tile & 0x3fff ) << 4;
				// drawOrder maps the two transform bits to the transform value passed to
				// drawRegion.
				int transform = drawOrder[transformBits];
				crowdGraphics.setClip( x, y, 16, 16 );
				crowdGraphics.drawRegion( ig, ( source & 0xff00 ) >> 4, source & 0xff, 16, 16, transform, x,
						y, Sprite.identity( 20 ) );
				x += 16;
				if ( x >= 320 )
				{
					x = 0;
					y += 16;
				}
			}

			ig = null;
			sdata = null;
		}
	}


	public static void loadPlayerSprites( int team, int taker[], int keeper[] )
	{
		if ( MatchController.isShootout() )
		{
			// Bits of entry 53 are split into kit fields; only the leg field (bits 1-2) and the
			// accent switch (bit 0) pick colours here.
			int accentIndex = taker[53] >> 3 & 3;
			int legIndex = taker[53] >> 1 & 3;
			int accentSwitch = taker[53] & 1;
			int colors[] = new int[9];
			colors[7] = 0;
			colors[0] = paletteIndices[team][0];
			colors[1] = paletteIndices[team][1];
			colors[2] = paletteIndices[team][2];
			colors[3] = paletteIndices[team][3];
			colors[4] = paletteIndices[team][4];
			colors[5] = kitColors[legIndex];
			colors[6] = kitColors[legIndex];
			if ( accentSwitch == 1 )
			{
				// With bit 0 set the accent slot repeats the leg colour; otherwise it takes one of
				// seven accent colours by bits 3-4.
				colors[8] = kitColors[legIndex];
			}
			else
			{
				colors[8] = legColors[accentIndex];
			}
			byte palette[] = expandPalette( colors );
			// The old sprite is released before loading so both copies are not held at once.
			shootoutTakerSprite = null;
			shootoutTakerSprite = Sprite.loadWithData(
					"/shootout_player.spr", palette, 0, 31, 1, false );
			pitchScale = 0;
			int keeperAccentIndex = keeper[53] >> 3 & 3;
			int keeperLegIndex = keeper[53] >> 1 & 3;
			int keeperAccentSwitch = keeper[53] & 1;
			colors[7] = 0;
			// The goalkeeper's first six slots all take the fourth leg colour, whatever his team's
			// palette is.
			colors[0] = kitColors[3];
			colors[1] = kitColors[3];
			colors[2] = kitColors[3];
			colors[3] = kitColors[3];
			colors[4] = kitColors[3];
			colors[5] = kitColors[3];
			colors[6] = kitColors[keeperLegIndex];
			if ( keeperAccentSwitch == 1 )
			{
				colors[8] = kitColors[keeperLegIndex];
			}
			else
			{
				colors[8] = legColors[keeperAccentIndex];
			}
			palette = expandPalette( colors );
			shootoutKeeperSprite = null;
			shootoutKeeperSprite = Sprite.loadWithData(
					"/shootout_goalkeeper.spr", palette, 0, 31,
					1, false );

			colors = null;
			palette = null;
		}
	}

    private static Sprite sceneSprite;
    private static Sprite fieldSprite;

    private static void drawScene(Canvas2 g) {
        if (!MatchController.isShootout()) return;

        // The kicker stands as far off this screen's centre as he does in a 240-px-wide view.
        int clipX = screenWidth - 240 >> 1;
        int clipY = 0;

        drawTiles(g);
        drawCrowd(g);
        drawSkyline(g);
        drawStripes(g);

        Sprite.setClipRect(g, 0, 0, screenWidth, screenHeight);
        if (screenTop == 0) {
            g.drawImage(crowdImage, screenWidth >> 1, baselineY, Sprite.identity(17));
        } else {
            for (int x = 0; x < screenWidth; x += crowdImage.getWidth()) {
                Sprite.drawImage(g, crowdImage, x, 0);
            }
        }
        for (int x = 0; x < screenWidth; x += 32) {
            Sprite.drawRgb(g, groundPixels, x, 0, 32, 55, true);
        }
        goalShootoutSprite.drawCell(g, ((screenWidth - 181) >> 1) - 23, -51, 0, 0, 20, 0);
        goalShootoutSprite.drawCell(g, ((screenWidth - 181) >> 1) - 23, -51, 1, 0, 20, 0);

        int i = 1;
        boolean groupDepth = ActorMotion.ballState[i] > 16007;
        // Depths past the 16007 midpoint are mirrored as 32015 minus the value, so both ends of
        // the pitch measure distance from the same end; for example 20000 becomes 12015.
        int trajZ = groupDepth ? 32015 - ActorMotion.ballState[i] : ActorMotion.ballState[i];
        int[] isShoot = ActorMotion.playerStates[MatchController.servingSide ^ 1][0];
        // The opposing player's depth is mirrored by the same rule as the ball, so the comparison
        // below is made in one frame of reference.
        int nearBallZ = groupDepth ? 32015 - isShoot[i] : isShoot[i];
        int fieldX = isShoot[63];
        int fieldY = isShoot[62];

        // Draw order follows the depth of the ball relative to the opposing player
        if (trajZ < nearBallZ) {
            drawRankMedal(g, false);
            drawHills(g);
            drawMarker(g, false);
            drawSparks(g, clipX, clipY);
        } else if (trajZ == nearBallZ) {
            drawMarker(g, false);
            drawRankMedal(g, false);
            drawHills(g);
            drawSparks(g, clipX, clipY);
        } else if (trajZ < 3090) {
            drawHills(g);
            drawMarker(g, false);
            drawRankMedal(g, false);
            drawSparks(g, clipX, clipY);
        } else {
            drawHills(g);
            drawMarker(g, false);
            drawSparks(g, clipX, clipY);
            drawRankMedal(g, false);
        }
        drawTrajectory(g, false);
        drawGloves(g);
    }

    private static void drawSkyline(Canvas2 g) {
        if (!MatchController.isShootout()) return;
    }

    private static void drawStripes(Canvas2 g) {
        if (!MatchController.isShootout()) return;
        int i = 0;
        int dy = Trig.max(scrollOffset, -12);
        int h = 180;
        final int startY = baselineY + 80;
        Sprite.setClipRect(g, 0, startY, screenWidth, 12);
        for (int y = -24; y < screenWidth; y = y + 96) {
            bannerBoardSprite.drawCell(g, y, startY + dy, (frameIndex + i) % 5, 0, 20, 0);
            if (dy < 0) {
                bannerBoardSprite.drawCell(g, y, startY + dy + h / 15, (frameIndex + i + 1) % 5, 0, 20, 0);
            }
            ++i;
        }
        // The boards roll to their next ads, one pixel a frame, and then stand for two seconds
        // (scrollOffset runs on below -12).
        if (--scrollOffset < -12 - 2 * GameController.frameRate) {
            scrollOffset = 0;
            frameIndex = (frameIndex + 1) % 5;
        }
    }

    private static void drawSparks(Canvas2 g, int clipX, int clipY) {
        if (!MatchController.isShootout()) return;
        int bm = 0;
        dugoutSprite.drawCell(g, 78 + clipX + bm, 233 + clipY, pitchScale, 0, 0, 0);
        shootoutTakerSprite.drawCell(g, 78 + clipX + bm, 233 + clipY, pitchScale, 0, 0, 0);
    }


    private static void drawRankMedal(Canvas2 g, boolean asOverlay) {
        if (!MatchController.isShootout() || asOverlay) return;
        int ballX = ActorMotion.ballState[0];
        int ballZ = ActorMotion.ballState[1];
        // The mirrored depth is mapped to a size frame from 0 to 5, one step per 773 units
        // measured back from 3864. For example a depth of 2318 gives (3864 - 2318) / 773 = 2, and
        // any depth past 3864 clamps to 0.
        final int trajDepth = Trig.min(Trig.max((3864 - (ballZ > 16007 ? 32015 - ballZ : ballZ)) / 773, 0), 5);
        // The first pass projects the ball at height 0 and draws its shadow with frame depth + 6.
        // The second pass draws the ball itself at its real height, on top of the shadow.
        setBallPosition(ballX, ballZ, 0);
        ballShootoutSprite.drawCell(g, screenPos[0], screenPos[1], trajDepth + 6, 0, 0, 0);
        setBallPosition(ballX, ballZ, ActorMotion.ballState[2]);
        ballShootoutSprite.drawCell(g, screenPos[0], screenPos[1], trajDepth, 0, 0, 0);
    }

    private static void drawMarker(Canvas2 g, boolean asOverlay) {
        if (!MatchController.isShootout()) return;

        int frame = 0;
        final int[] isShoot = ActorMotion.playerStates[MatchController.activeBall[12] ^ 1][0];
        // The animation slot is the player's frame counter (index 62) divided by the tick length
        // of its current action (index 63). Actions that have no case below reset the slot to 0.
        int slot = isShoot[62] / scaledStride(isShoot[63]);
        switch(isShoot[63]) {
            case 0:
                frame = 0;
                break;
            case 6:
                frame = 1;
                // A value above 128 at index 22 selects the mirrored set of frames, which starts
                // six frames later.
                if (isShoot[22] > 128) {
                    frame += 6;
                }
                break;
            case 7:
                frame = 25;
                break;
            case 10:
                frame = 13;
                if (isShoot[22] > 128) {
                    frame += 6;
                }
                break;
            case 14:
                frame = 29;
                break;
            default:
                slot = 0;
                frame = 0;
                break;
        }
        // The marker always sits on the 32015 depth line, at the player's x position, whatever
        // depth the player is at.
        setBallPosition(isShoot[0], 32015, 0);

        aimSprite.drawCell(g, screenPos[0] + 0, screenPos[1] + 0, frame + slot, 0, 0, 0);
        shootoutKeeperSprite.drawCell(g, screenPos[0] + 0, screenPos[1] + 0, frame + slot, 0, 0, 0);
    }

    private static void drawHills(Canvas2 g) {
        if (!MatchController.isShootout()) return;

        int clipX = 0;
        int clipY = 0;

        goalShootoutSprite.drawCell(g, ((screenWidth - 181) >> 1) - 23, -51, 2, 0, 20, 0);
    }

    private static void drawCrowd(Canvas2 g) {
        if (!MatchController.isShootout()) return;

        // These are the depths of the three crowd rows. Each row is tiled across the screen using
        // the cell width of its own frame.
        int[] spacing = {0, 1543, 4633};
        for (int i = 0; i < 3; ++i) {
            setBallPosition(0, spacing[i], 0);
            int screenY = screenPos[1];
            int width = netSprite.getCellWidth(i);
            for (int x = 0; x < screenWidth; x += width) {
                netSprite.drawCell(g, x, screenY, i, 0, 20, 0);
            }
        }

        setBallPosition(12311, 3089, 0);
        netSprite.drawCell(g, screenPos[0], screenPos[1], 3, 0, 3, 0);
    }

    public static boolean isReady() {
        // Both conditions must hold: the camera has arrived and the cooldown has run out.
        return hasArrived() && cooldown <= 0;
    }

    private static void loadGloves() {
        if (MatchController.isShootout()) {
            gloveSprite = Sprite.load("/gloves.png");
        } else {
            gloveSprite = Sprite.load("/glove.spr");
        }
    }

    private static void unloadGloves() {
        gloveSprite = null;
    }

    private static void drawGloves(Canvas2 g) {
        // Gloves are drawn only in state 8, substate 13, while the non-human side is serving.
        if (MatchController.matchState != 8 || MatchController.subState != 13 || MatchController.servingSide == MatchController.humanSide()) return;
        if (!MatchController.updateReplayFlag()) {
            int i = 1;
            // Outside replay the shadow (cell 1) is drawn first at ground level and the glove
            // (cell 0) after it at the ball's height. Both are centred on the projected point and
            // offset by the camera.
            setBallPosition(MatchController.ballPos[0], MatchController.ballPos[1], 0);
            int gloveX = screenPos[0] - (gloveSprite.getCellWidth(i) >> 1);
            int gloveY = screenPos[1] - (gloveSprite.getCellHeight(i) >> 1);
            gloveSprite.drawCell(g, gloveX - viewX, gloveY - viewY, i, 0, 20, 0);

            i = 0;
            setBallPosition(MatchController.ballPos[0], MatchController.ballPos[1], MatchController.ballPos[2]);
            gloveX = screenPos[0] - (gloveSprite.getCellWidth(i) >> 1);
            gloveY = screenPos[1] - (gloveSprite.getCellHeight(i) >> 1);
            gloveSprite.drawCell(g, gloveX - viewX, gloveY - viewY, i, 0, 20, 0);
        } else {
            int i = 0;
            setBallPosition(MatchController.ballPos[0], MatchController.ballPos[1], MatchController.ballPos[2]);
            final int gloveX = screenPos[0] - (gloveSprite.getCellWidth(i) >> 1);
            final int gloveY = screenPos[1] - (gloveSprite.getCellHeight(i) >> 1);
            gloveSprite.drawCell(g, gloveX, gloveY, i, 0, 20, 0);
        }
    }

    public static void startFade() {
        // The fade runs from step 7 down to 0. updateBadgeFade takes one step every second frame.
        gloveFrame = 7;
        gloveVisible = true;
    }

    private static void loadFadeColors() {
        // Each buffer holds 60 * 6 = 360 pixels. This size matches the indexing in drawFade, which
        // covers 15 rows of 24 pixels.
        leftColors = new int[60 * 6];
        rightColors = new int[60 * 6];
        Assets.heroes[0].getRgb(leftColors, 0, Assets.heroes[0].getWidth(), 0, 0, Assets.heroes[0].getWidth(), Assets.heroes[0].getHeight());
        Assets.heroes[1].getRgb(rightColors, 0, Assets.heroes[1].getWidth(), 0, 0, Assets.heroes[1].getWidth(), Assets.heroes[1].getHeight());
    }

    private static void updateBadgeFade() {
        // The fade advances only in state 1 with substate 2, or in state 2, and only on even
        // frames, so it takes 14 frames in all.
        if (gloveVisible && (((MatchController.matchState == 1) && (MatchController.subState == 2)) || (MatchController.matchState == 2)) && ((MatchController.frameCounter & 1) == 0)) {
            --gloveFrame;
            if (gloveFrame <= 0) {
                gloveVisible = false;
            }
        }
    }

    private static void drawFade(Canvas2 g) {
        // This converts the step to a percentage in 8-bit fixed point. For example step 7 gives
        // 100, and step 3 gives (768 / 7) * 100 >> 8 = 42.
        final int i = (gloveFrame << 8) / 7 * 100 >> 8;
        if (!gloveVisible) {
            return;
        }
        g.setClip(0, 0, 180, 320);

        int d = 7;
        int sy = 2;

        for (int y = 0; y < 15; ++y) {
            // Each row of squares moves up by the 9-pixel pitch (7-pixel square plus 2-pixel gap).
            // Rows above -120 on screen are moved a further 18 pixels up unless pitchKind is 1.
            int py = -45 - viewY - (sy + d) * (y + 1) + charYOffset;
            int rx = 925 - viewX;
            int lx = 850 - viewX - d;

            if (py + viewY < -120 && pitchKind != 1) {
                py = py - 18;
            }
            for (int x = 0; x < 24; ++x) {
                // The left image is read right-to-left starting from its top, and the right image
                // left-to-right starting from its bottom. lp and rp both stay within 0..359 for
                // these loop bounds.
                int lp = (360 - y * 24) - (x + 1);
                int rp = (360 - (y + 1) * 24) + x;
                // Columns that lie wholly off-screen are skipped.
                if (rx + d >= 0 && rx <= screenWidth) {
                    if (py + gloveFrame > 0) {
                        g.setColor(tintColor(rightColors[rp], i));
                        // Each square shrinks in height to gloveFrame as the fade runs, and stays
                        // vertically centred within its 7-pixel cell.
                        Sprite.fillRect(g, rx, py + (d - gloveFrame >> 1), d, gloveFrame);
                    }
                }
                if (lx + d >= 0 && lx <= screenWidth) {
                    if (py + gloveFrame > 0) {
                        g.setColor(tintColor(leftColors[lp], i));
                        Sprite.fillRect(g, lx, py + (d - gloveFrame >> 1), d, gloveFrame);
                    }
                }
                // The right column moves right and the left column moves left, so the two images
                // spread outward.
                rx = rx + sy + d;
                lx = lx + (0 - sy) + (0 - d);
            }
        }
    }

    private static void releaseFadeColors() {
        leftColors = null;
        rightColors = null;
    }


    public static void loadResults(boolean pa) {
        if (pa) {
            // This inner branch can never run, because pa is already true here.
            if (!pa) {
                releaseMultibox(true);
            }
            bannerSprite = Sprite.load("/trophy.spr");
            badgeSprite = Sprite.load("/winners_ad.png");
            cornerSprite = Sprite.load("/podium.png");
        }
    }

    private static void updateWinnerPose() {
        if (MatchController.matchState == 19) {
            final int i = MatchController.humanSide();
            // Index 30 counts down while it is positive, and the frame counter at index 62 is held
            // at 0 until the count reaches 0.
            if (ActorMotion.playerStates[i][0][30] > 0) {
                ActorMotion.playerStates[i][0][62] = 0;
                --ActorMotion.playerStates[i][0][30];
            }
        }
    }

    private static void drawWinnerBanner(Canvas2 g) {
        if (MatchController.matchState != 19) return;
        int i = MatchController.humanSide();
        g.setClip(0, 0, 180, 320);
        // Both sprites are placed on the 16007 midpoint depth and centred horizontally on their
        // projected x.
        setBallPosition(2077, 16007, 0);
        int x = screenPos[0] - viewX;
        int y = screenPos[1] - viewY;
        x = x - (cornerSprite.getCellWidth(0) >> 1);
        cornerSprite.drawCell(g, x, y, 0, 0, 20, 0);
        setBallPosition(4877, 16007, 0);
        int trigX = screenPos[0] - viewX;
        int trigY = screenPos[1] - viewY;
        int finalX = trigX - (badgeSprite.getCellWidth(0) >> 1);
        badgeSprite.drawCell(g, finalX, trigY, 0, 0, 20, 0);
        // The text sits one and a half name-image heights above the bottom edge. The two name
        // images are inset by one eighth of the screen width from each side.
        int h = Assets.heroes[i].getHeight() + (Assets.heroes[i].getHeight() >> 1);
        if (MatchController.finalShot) {
            Assets.drawSprite(g, screenWidth >> 1, screenHeight - h, 0, Assets.bufferPair[i], 0, Assets.bufferPair[i].length(), 5, 0, 17);
            Sprite.drawImage(g, Assets.heroes[i], screenWidth >> 3, screenHeight - h);
            Sprite.drawImage(g, Assets.heroes[i], screenWidth - (screenWidth >> 3) - Assets.heroes[i].getWidth(), screenHeight - h);
        }
    }

    private static void drawWinner(Canvas2 g) {
        if (MatchController.matchState != 19) return;
        int i = MatchController.humanSide();
        setBallPosition(ActorMotion.playerStates[i][0][0], ActorMotion.playerStates[i][0][1], 0);
        int x = screenPos[0] - viewX;
        int y = screenPos[1] - viewY;
        // The pose index is clamped to 0..2. Reaching pose 2 sets finalShot, and that enables the
        // winner text in drawWinnerBanner.
        int l = ActorMotion.playerStates[i][0][62] / scaledStride(93);

        l = l > 2 ? 2 : l;
        l = l < 0 ? 0 : l;
        switch (l) {
            case 0: {
                x = x - 3;
                y = y - 20;
                break;
            }
            case 1: {
                x = x - 2;
                y = y - 31;
                break;
            }
            case 2: {
                x = x - 2;
                y = y - 38;
                MatchController.finalShot = true;
                break;
            }
        }
        bannerSprite.drawCell(g, x, y, l, 0, 20, 0);
    }

    private static void unloadResults() {
        bannerSprite = null;
        badgeSprite = null;
        cornerSprite = null;
    }


    // Scales each RGB channel of the colour by a percentage clamped to 0..100
    private static int tintColor(int color, int level0) {
        // The level is shifted left by 8 bits so that the division by 100 keeps fractional
        // precision. For example 50% with red 200 gives 200*54*12800/100/54 >> 8 = 100.
        int level = Trig.max(0, Trig.min(100, level0)) << 8;
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color >> 0 & 255;
        // Each channel is multiplied by a weight and divided by the same weight again, so the
        // weight has no effect on the result beyond integer rounding.
        int lr = (red & 0xFF) * 54;
        int lg = (green & 0xFF) * 183;
        int lb = (blue & 0xFF) * 18;
        int tr = lr * level / 100;
        int tg = lg * level / 100;
        int tb = lb * level / 100;
        return (tr / 54 >> 8 & 0xFF) << 16 | (tg / 183 >> 8 & 0xFF) << 8 | (tb / 18 >> 8 & 0xFF) << 0;
    }
}
