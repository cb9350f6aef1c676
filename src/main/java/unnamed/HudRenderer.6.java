package unnamed;

public class HudRenderer implements InputListener {

    private static Image2 shadowImage;

    private static Image2 bounceSpotImage;

    public static int screenWidth;
    public static int screenHeight;

    private static Sprite activeSprite;
    public static boolean crowdVisible;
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
    /** Box-icon images indexed 0..3 for a hint icon */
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
    private static TextBuffer clockSprite;
    private static int clockX;
    private static int clockY;
    private static int clockStep;
    private static int[] clockDigits;
    private static int cachedA;
    private static int cachedB;
    private static boolean clockRunning;
    private static int scoreHome;
    private static int hintDelay;

    public static int hintHeight;

    private static Sprite arrowSprite;
    private static Sprite ballSprite;
    private static Sprite aimSprite;
    private static Sprite dugoutSprite;
    private static Sprite gloveSprite;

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
        driverSprites = new Sprite[3];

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
        driverSprites[0] = Sprite.loadWithData("/legs_pg00.spr", rawData, 0, 31, 3, false);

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
        driverSprites[1] = Sprite.loadWithData("/legskin.spr", rawData, 0, 31, 3, false);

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

        driverSprites[2] = Sprite.loadWithData("/legs_pg01.spr", rawData, 0, 31, 4, false);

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
        if (driverSprites != null) {
            for (int i = 0; i < 3; i++) {
                driverSprites[i] = null;
            }
            driverSprites = null;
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
                        index = (InputListener.ENCODED_BYTES[colour[rowIndex] * 9 + (pIndex * 3) + c] & 0xFF);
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

    private static Image2 createImage(byte[] data, int byteCount, int[] colors, boolean is8bit) {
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

        return ImageFactory.createFromBytes(data, 0, byteCount);
    }

    /**
     * Load the HUD icons shown inside the in-game status boxes.
     */
    private static void loadIcons() {
        iconImages = new Image2[4];
        for (int b = 0; b < 4; b++) {
            iconImages[b] = Resources.loadSprite("/box_icon" + b + ".png");
        }

        clockSprite = new TextBuffer();
        clockDigits = new int[9];

        // The slide step is 10 pixels at 24 fps and 5 at 12 fps. sideCount is how many steps span
        // the screen, used as the per-frame slide distance: a 240-pixel width gives 24 pixels per
        // frame at 24 fps.
        sideWidth = (10 * GameController.frameRate / 24);
        sideCount = screenWidth / sideWidth;

        // Starting hidden lets the first showHint with BOX_OUT begin the slide-in.
        hudMode = HINTMODE_HIDDEN;
        // -1 forces the next showHint to pass the duplicate check.
        cachedA = -1;
    }

    /**
     * Discard the icon images and the text buffers.
     */
    private static void unloadIcons() {
        if (iconImages != null) {
            for (int i = 0; i < 4; ++i) iconImages[i] = null;
            iconImages = null;
        }
        clockSprite = null;
        clockDigits = null;
    }


    /**
     * Force the next hint to redraw, bypassing the duplicate-frame cache.
     */
    public static void resetCache() {
        cachedA = -1;
        cachedB = -1;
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
        if (cachedA == textA && cachedB == textB) return; // No need to update
        cachedA = textA;
        cachedB = textB;
        clockRunning = flipped;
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
        if (textA > 0) setHintText(textA, textB, strA, strB, clockRunning);
        scoreHome = time;

    }

    /**
     * Advance the hint animation one frame (slide in/out, icon wipe).
     */
    private static void updateHint() {
        if (GameCanvas.mode == 13) return;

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

        clockSprite = GameCanvas.wrapText(clockSprite, 0, textOffset, textLength);

        clockX = clockSprite.length();
        for (int d = 0; d < 9; d++) {
            clockDigits[d] = 0;
        }

        // With the flag set, text starts at the middle of the screen plus 18; otherwise at 36.
        int addUpdateIndent = dim ? (screenWidth >> 1) + 18 : 36;

        GameCanvas.layoutHint(clockDigits, 2, addUpdateIndent, sideStep + 0, screenWidth - 36 - 0, 36, clockSprite, clockY, dim, 2, 48, false);
    }

    /**
     * Draw the current hint box, its text and the side icon at the current
     * animation frame.
     *
     * @param g graphics context
     */
    private static void drawHint(Graphics2 g) {
        if (GameController.state == 7) return;
        if (GameCanvas.mode == 13) return;
        if (hudMode == HINTMODE_HIDDEN || crowdVisible) return;

        GameCanvas.drawPanelFrame(g, sideIndex, sideStep, screenWidth - sideIndex, 36);

        // Draw the buffered text inside the panel
        Sprite.setClipRect(g, sideIndex, sideStep, screenWidth - sideIndex, 36);
        if (clockY != 2) {
            GameCanvas.drawPanelText(g, sideIndex, sideStep + 0, screenWidth - sideIndex, 36, clockSprite, clockY, clockStep, clockDigits, 2, 48);
        } else {
            GameCanvas.drawText(g, 0, (screenWidth + 18) / 2, sideStep, clockY, clockSprite, 0, clockX, clockStep, 0, 17, false);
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
    private static void drawScaledImage(Graphics2 g, Image2 image, int xPos, int yPos, int newWidth) {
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

    private static void drawScaledBar(Graphics2 g, Image2 image, int xPos, int yPos, int perc) {
        // Draw the image at "perc" percent of its width

        int percentage = MathUtil.max(perc, 1);
        int newW = MathUtil.max((image.getWidth() * 1000 * percentage) / (100000), 1);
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
}
