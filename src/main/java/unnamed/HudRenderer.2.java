package unnamed;

public class HudRenderer implements Tables {
    private static int easeSteps;
    private static int cameraMinY;
    private static int cameraMaxY;
    private static int clipHeight;

    public static int cameraX2;

    public static int cameraY;

    private static RasterImage ballShadow;

    private static Canvas2 background;

    private static int lastCameraX;

    private static int lastCameraY;

    private static RasterImage pitchImage;

    private static short[] pitchTiles;

    private static byte[] MARKER_PALETTE_KEYS = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};

    private static int grassMode;

    private static Sprite pitchLayer;

    private static int bottomTileRow;

    private static int grassRows;

    private static RasterImage shadowImage;

    private static int[] colorPair;

    public static int pitchKind;

    private static int charYOffset;

    private static int[] cornerOrder = {0, 2, 1, 3};

    private static short[] grassHeights;

    private static byte[] grassDepths;

    private static byte[] grassCodes;

    private static RasterImage bounceSpotImage;

    private static RasterImage ballImage;

    private static int lastPlayerX;

    private static int lastPlayerY;

    private static int lastDirection = 0;

    public static int debugFlag;

    public static int screenWidth;

    public static int screenHeight;

    private static int[] lineXs; // ad05
    private static int[] lineYs; // ad06
    private static int[] lineWidths; // ad07
    private static int[] lineLengths; // ad08
    private static int[] lineTops; // ad09
    private static int[] lineBottoms; // ad10
    private static int[] lineSteps; // ad11
    private static int[] lineColors; // ad12
    private static int[] lineAlphas; // ad13

    private static boolean adDataLoaded;

    private static final int MAX_CORNER_FLAGS = 4;

    private static Sprite cornerFlagSprite;

    private static int markX;

    private static int markY;

    private static Sprite cornerShadowSprite;

    private static int[][] cornerPositions;

    private static Sprite multiboxSprite;

    private static int marginX;

    private static int marginY;

    private static int[] multiboxPositions;

    private static int goalLeft;

    private static int goalRight;

    private static int goalTop;

    private static int[] adPositions;

    public static int[] screenPos = new int[2];

    public static int grassStyle;

    private static SdkString textLabel;

    private static Sprite activeSprite;

    private static Sprite goalSprite;

    static {
        pitchPoints = new int[][] {{0, 32, 62, 96, 120},
                {0, 34, 73, 97, 110}, {0, 32, 64, 88}, {0, 26, 59, 91},
                {0, 20, 52, 84, 108}};
    }

    private static int[][] pitchPoints;

    private static Sprite ballSprite3;

    private static Sprite[] ballSprites;

    private static Sprite[][] buttonSprites;

    private static Sprite[] driverSprites;

    private static short[][] colorMap;

    private static Sprite adBoardSprite;

    private static Sprite arrowSprite;

    private static int[][] gridA;

    private static Sprite boardSprite;

    public static Sprite gridSprite;

    private static Sprite ballSprite;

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
            cameraPixelX = cameraX2;
            cameraPixelY = cameraY;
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
                        int transform = cornerOrder[rotation];
                        // Each tile is clipped to its own 16-pixel cell, so the rotated draw
                        // cannot bleed into its neighbours in the buffer.
                        background.setClip(tileX, tileY, t, t);
                        background.drawImage(pitchImage, srcX, srcY, t, t, transform, tileX,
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
                        int transform = cornerOrder[rotation];
                        background.setClip(tileX, tileY, t, t);
                        background.drawImage(pitchImage, srcX, srcY, t, t, transform, tileX,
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
                canvas.drawImage(pitchImage, 0, 192 + 16 * (tileIndex & 1), 16, 16,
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
            canvas.drawImage(tileSprite, x - MARKER_PALETTE_KEYS[keyIndex + 8 + 0],
                             y - (MARKER_PALETTE_KEYS[keyIndex + 8 + 1] - splitRow),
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
                                 x - (MARKER_PALETTE_KEYS[keyIndex + 0] - (tileHeight >> 7)),
                                 y - MARKER_PALETTE_KEYS[keyIndex + 1],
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
        ballImage = Resources.loadSprite("/ball.png");
        bounceSpotImage = Resources.loadSprite("/bouncespot.png");
    }

    private static void releaseBallImages() {
        ballImage = null;
        bounceSpotImage = null;
    }

    private static void updateBallDirection() {
        int oldDirection = 0;
        int deltaX = ActorMotion.ballState[0] - lastPlayerX;
        int deltaY = ActorMotion.ballState[1] - lastPlayerY;
        // A ball that has not moved since last frame keeps its spin frame.
        if ((deltaY) == 0 && (deltaX) == 0) {
            oldDirection = ActorMotion.ballState[9];
        } else if (ActorMotion.ballState[2] >= 50) {
            // At ball state index 2 of 50 or more, a random frame from 0 to 7 is drawn again and
            // again until it differs from last frame's.
            do {
                ActorMotion.ballState[9] =
                    Trig.abs(Trig.nextRandom() & 7);
                oldDirection = lastDirection;
            } while (oldDirection == ActorMotion.ballState[9]);
            oldDirection = lastDirection;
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
        lastPlayerX = ActorMotion.ballState[0];
        lastPlayerY = ActorMotion.ballState[1];
        lastDirection = ActorMotion.ballState[9];
    }

    private static void chooseState() {
    }

    private static void applyTarget() {
    }

    private static void drawTarget(Canvas2 canvas) {
    }

    private static void clampTarget() {
    }

    private static void updateCamera() {
    }

    private static void moveCamera() {
    }

    public static void computeScreenOffset(int[] outPos) {
    }

    private static void drawPitchMarkers(Canvas2 canvas) {
    }

    private static void clampCamera() {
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

    private static void loadPlayerSprites() {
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

    public static void drawCar(Canvas2 canvas, int x, int y,
                               int car, int state, boolean showBall) {
        // The state word packs, from the top down: bits 9-10, bit 8, bits 6-7, bit 5, bits 3-4 and
        // bits 1-2; bit 0 replaces the bits 3-4 value with 4 plus the bits 1-2 value.
        int carState = (state >> 9) & 3;
        int shadowMirror = (state >> 8) & 1;
        int carDirection = (state >> 6) & 3;
        int mirror = (state >> 5) & 1;
        int animState = (state >> 3) & 3;
        int carStateValue = (state >> 1) & 3;
        if ((state & 1) != 0) {
            animState = 4 + carStateValue;
        }
        int shadowState = carStateValue;
        // When bit 5 is set, the first two layers take fixed cells: 0 and 0 if the bits 6-7 value
        // is 2, and 2 and 3 otherwise.
        if (mirror != 0) {
            if (carDirection == 2) {
                shadowMirror = 0;
                shadowState = 0;
            } else {
                shadowMirror = 2;
                shadowState = 3;
            }
        }
        if (MatchController.matchState == 1 &&
            MatchController.subState == 1) {
            if (debugFlag != 0) {
            }

            int attackRectX = 857;
            int attackRectY = -72;
            int attackRectHeight = 320;
            int attackRectWidth = 60;
            // In match state 1, substate 1, drawing is clipped to a fixed world strip 60 pixels
            // wide at (857, -72), converted to screen space.
            Sprite.setClipRect(canvas, attackRectX - cameraX2,
                               attackRectY - cameraY + charYOffset,
                               attackRectWidth,
                               attackRectHeight -
                               (attackRectY - cameraY + charYOffset));
        }
        int zero = 0;
        buttonSprites[carDirection][0].drawCell(canvas, x + zero, y, car,
                                                shadowMirror, 0, 0);
        buttonSprites[carDirection][1].drawCell(canvas, x + zero, y, car,
                                                shadowState, 0, 0);
        buttonSprites[carDirection][2].drawCell(canvas, x + zero, y, car,
                                                carStateValue, 0, 0);
        buttonSprites[carDirection][3].drawCell(canvas, x + zero, y, car,
                                                animState, 0, 0);
        buttonSprites[carDirection][4].drawCell(canvas, x + zero, y, car,
                                                carState, 0, 0);
        // The driver overlay is drawn only when the mapped cell is less than the length of its
        // colorMap row; larger values skip it.
        if (colorMap[carDirection][car] < colorMap[carDirection].length) {
            driverSprites[0].drawCell(canvas, x - 17, y - 40,
                                      colorMap[carDirection][car], shadowMirror,
                                      0, 0);
            driverSprites[1].drawCell(canvas, x - 17, y - 40,
                                      colorMap[carDirection][car], carStateValue,
                                      0, 0);
            driverSprites[2].drawCell(canvas, x - 17, y - 40,
                                      colorMap[carDirection][car], carState, 0, 0);
        }
        if (showBall) {
            ballSprites[carDirection].drawCell(canvas, x, y, car, 0, 0, 0);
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
        if (!adDataLoaded) {
            lineXs = Resources.loadInts("/ad05.bin", true);
            lineYs = Resources.loadInts("/ad06.bin", true);
            lineWidths = Resources.loadInts("/ad07.bin", true);
            lineLengths = Resources.loadInts("/ad08.bin", true);
            lineTops = Resources.loadInts("/ad09.bin", true);
            lineBottoms = Resources.loadInts("/ad10.bin", true);
            lineSteps = Resources.loadInts("/ad11.bin", true);
            lineColors = Resources.loadInts("/ad12.bin", true);
            lineAlphas = Resources.loadInts("/ad13.bin", true);
            adDataLoaded = true;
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
        drawCrowdRow(canvas, lineBottoms, 0, 14);
        if (grassStyle == 0) {
            canvas.setColor(12249238); // FLAT COLOR
        } else {
            canvas.setColor(12249238); // FLAT COLOR
        }
        drawCrowdRow(canvas, lineXs, 0, 14);
        drawCrowdRow(canvas, lineYs, 0, 8);
        drawCrowdRow(canvas, lineWidths, 0, 8);
        drawCrowdRow(canvas, lineLengths, 0, 8);
        drawCrowdRow(canvas, lineTops, 0, 8);
        canvas.setColor(12249238); // FLAT COLOR
        for (int i = 0; i < 10; i++) {
            if (i == 2) {
                if (grassStyle == 0) {
                    canvas.setColor(12249238); // FLAT COLOR
                } else {
                    canvas.setColor(12249238); // FLAT COLOR
                }
            }

            // Values are read in pairs: an (x, y) centre from lineColors and a (w, h) size from
            // lineSteps, with the top-left being the centre minus half the size.
            int x = lineColors[i << 1] - (lineSteps[i << 1] >> 1);
            int y = lineColors[(i << 1) + 1] -
                (lineSteps[(i << 1) + 1] >> 1);
            int w = lineSteps[i << 1];
            int h = lineSteps[(i << 1) + 1];
            int startAngle = lineAlphas[i << 1];
            int endAngle = lineAlphas[(i << 1) + 1];
            // Shapes outside the camera rectangle are skipped; the vertical test uses w, not h.
            if ((x + w < cameraX2) || x > (cameraX2 + screenWidth) ||
                (y + w < cameraY) || y > (cameraY + clipHeight)) {
            } else {
                // The first seven shapes are outlined, and the remaining three are filled.
                if (i < 7) {
                    Sprite.drawArc(canvas, x - cameraX2, y - cameraY, w, h,
                                   startAngle, endAngle);
                } else {
                    Sprite.fillArc(canvas, x - cameraX2, y - cameraY, w, h,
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
            int xFirst = values[index] - cameraX2;
            int yFirst = values[index + 1] - cameraY;
            int xSecond = values[index + 2] - cameraX2;
            int ySecond = values[index + 2 + 1] - cameraY;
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
        markX = cornerFlagSprite.getCellWidth(0);
        markY = cornerFlagSprite.getCellHeight(0);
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
                                  cameraX2,
                                  cornerPositions[cornerIdx][1] - cameraY,
                                  cornerIdx, 0, 20, 0);
    }

    private static void drawCornerShadows(Canvas2 canvas) {
        int width = cornerShadowSprite.getCellWidth(0);
        canvas.setClip(0, 0, 180, 320);
        for (int i = 0; i < MAX_CORNER_FLAGS; i++) {
            int spriteX = cornerPositions[i][0] - cameraX2;
            if (spriteX + cornerShadowSprite.getCellWidth(0) < 0 ||
                spriteX > 180) {
                continue;
            }
            int spriteY = cornerPositions[i][1] - cameraY;
            if (spriteY + cornerShadowSprite.getCellHeight(0) < 0 ||
                spriteY > 320) {
                continue;
            }
            // The shadow is drawn shifted right by one cell width from the flag position.
            cornerShadowSprite.drawCell(canvas, cornerPositions[i][0] -
                                        cameraX2 + width,
                                        cornerPositions[i][1] - cameraY,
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

    private static void loadPointerSprites() {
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

    private static Sprite loadSprite(int paletteCount, String paletteIndices, int arg1) {
        byte[] paletteBytes;
        byte[] paletteBytes2 = null;
        int i2 = arg1;
        byte[] paletteBytes3;
        int[] paletteInts2;
        Sprite spritePal;
        paletteInts2 = new int[2];
        // Modes 0 and 2 use the first colour pair; mode 2 also adds a second palette row built
        // from the other pair.
        if (i2 == 0 || i2 == 2) {
            paletteInts2[0] = colorPair[0];
            paletteInts2[1] = colorPair[1];
        } else {
            paletteInts2[0] = colorPair[2];
            paletteInts2[1] = colorPair[3];
        }
        paletteBytes3 = buildPalette(paletteInts2, paletteCount, 4, true);
        if (i2 == 2) {
            paletteInts2[0] = colorPair[2];
            paletteInts2[1] = colorPair[3];
            paletteBytes2 = buildPalette(paletteInts2, paletteCount, 4, true);
        }
        if (i2 == 2) {
            paletteBytes = new byte[(1 * paletteCount + paletteCount * 1) * 3];
        } else {
            paletteBytes = new byte[1 * paletteCount * 3];
        }
        System.arraycopy(paletteBytes3, 0, paletteBytes, 0, paletteCount * 3);
        if (i2 == 2) {
            System.arraycopy(paletteBytes2, 0, paletteBytes, paletteCount * 3,
                             paletteCount * 3);
            paletteBytes2 = null;
        }
        paletteBytes3 = null;
        if (i2 == 2) {
            spritePal = Sprite.loadWithData(paletteIndices,
                                            paletteBytes, 0,
                                            paletteCount, 2, false);
        } else {
            spritePal = Sprite.loadWithData(paletteIndices,
                                            paletteBytes, 0,
                                            paletteCount, 1, false);
        }
        paletteBytes = null;
        return spritePal;
    }

    private static void loadMultibox() {
        multiboxSprite = Sprite.load("/net_multibox_new_lowheap.spr");
        multiboxPositions = Resources.loadInts("/ad21.bin", true);
        marginX = multiboxSprite.getCellWidth(0);
        marginY = multiboxSprite.getCellHeight(0);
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
                                cameraX2,
                                multiboxPositions[(x << 1) + 1] - cameraY,
                                x, 0, 20, 0);
    }

    private static void drawStripPanel(Canvas2 canvas) {
    }

    private static void initView() {
        if (MatchController.gameMode == 2) {
            cameraMinY = 12311;
            cameraMaxY = 16007;
            setBallPosition(cameraMinY, cameraMaxY, 0);
            cameraX2 = screenPos[0] - (screenWidth >> 1);
            cameraY = screenPos[1] - (screenHeight >> 1);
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
        releaseTileData();
        releaseCrowdData();
        releasePlayerData();
        releaseHudData();
        releaseEffectData();
        releaseBallData();
    }

}
