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
package unnamed;

/**
 * Every member is static, so all callers share one copy of this state and no instance is ever
 * needed.
 */
class Assets {
    private static int[][] cellGrid;
    private static int[] pairBuffer = new int[2];
    // Rank records: a 16-byte name followed by a 4-byte big-endian score, 20 bytes each.
    private static byte[] bitmapBytes;
    public static int selectedValue;
    public static int eventValue;
    private static Canvas2 offscreenGraphics;
    /**
     * Set to 1 by advanceTraining and handleClick whenever a stat or the selected button changes.
     */
    public static int redrawPending;
    public static int stage;
    private static int byteCounter;
    private static int scrollOffset;
    private static int scrollTarget;
    /**
     * Start of the record that handleClick walks with byteCounter; while it is negative, button
     * hit-testing is skipped.
     */
    private static int entryOffset;
    public static Canvas2 bufferGraphics;
    public static SdkString messageText;
    public static int activePlayer = 0;
    /**
     * Points per stat still waiting to be spent. distributePoints fills it and advanceTraining
     * drains it one point per call.
     */
    private static int[] glyphRegion = new int[6];
    /**
     * Progress of each stat toward its next level. A stat rises when this value plus the bonus in
     * settings2[39 + i] reaches 10, and the value is pinned at 10 once the stat reaches 100.
     */
    private static int[] extraPoints = new int[6];
    /**
     * Levels gained per stat. advanceTraining shows the count as "+n" in cacheRows[1].
     */
    private static int[] levelUps = new int[6];
    /**
     * Indices 33-38 hold six stat values capped at 100, and indices 39-44 hold a carried-over
     * bonus for each of those stats.
     */
    public static int[] settings2;
    public static int[] uiState;
    // Index of the selected button.
    private static int activeCount;
    private static int branchOffset;
    public static int currentOpcode;
    /**
     * handleClick reads index 5 as the first button index to scan, and subtracts index 7 (clamped
     * at zero) from the button count.
     */
    private static int[] loopState = new int[10];
    /**
     * Each row is {branch offset, x, y, width, height}. handleClick hit-tests against columns 1-4
     * and copies column 0 into branchOffset.
     */
    private static int[][] buttonRects;
    // Last pointer position; -1 once consumed.
    private static int touchX;
    private static int touchY;
    public static int animFrame;
    public static int frameCount = -1;
    public static SdkString[][] cacheRows;
    public static SdkString bufferPair[] = new SdkString[2];
    /**
     * Total of unspent points. advanceTraining takes one away for each point it spends, and isIdle
     * treats zero or less as finished.
     */
    private static int pointsToSpend;
    // Bit-packed per-unit counters.
    public static int[] flags;
    public static SdkString titleText = new SdkString();
    static byte[] rawData;
    private static byte[][] glyphData;
    private static byte[] imageBytes;
    private static byte activeIcon = -1;
    public static int layoutMode;
    public static int subMode;
    public static int turnCount;
    public static int menuRow;
    public static int menuColumn;
    public static int displayMode;
    public static int pendingAction;
    private static int animPhase;
    public static int selectionIndex;
    public static boolean[] achievementFlags = new boolean[13];
    public static boolean needsUpdate;
    private static int colSeed;
    private static int[] clipRegion;
    /**
     * In menu mode, rows before firstOptionRow act as plain buttons, while taps at or after it
     * refresh the menu states. When uiState[144] is 1, the button count is capped at lastRow + 1,
     * which is 9.
     */
    private static int firstOptionRow = 2;
    private static int lastRow = 8;
    private static int tickCounter = 0;
    private static int[] colorPalette = { 16766881, 9002575, 12884600, 10859450 };
    private static SdkString[] labelBuffers;
    private static SdkString[] altLabelBuffers;
    private static int[][] barValues;
    private static boolean[] dirtyRows;

    // Stipple textures for tiled backgrounds
    private static RasterImage stippleTexture;
    private static RasterImage stippleTexture2;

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
        int clipX = 0, clipY = 0;
        
        int[] colWidths = { 0, 0, 0 };
        int[] rowHeights = { 0, 0, 0 };
        int[] srcFrames = { 0, 1, 2, 3, -1, 4, 5, 6, 7 };
        int clipH = Sprite.getClipTop(g);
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
            for (int j1 = 0; j1 < rcount; j1++) {
                int cx = x;
                for (int ci = 0; ci < cols; ci++) {
                    int ccount = 1;
                    if (ci == 1)
                        ccount = ((w - (colWidths[0] + colWidths[2])) / colWidths[1]) + 1;
                    clipX = colWidths[ci];
                    // Shortens the last middle repeat so that it stops exactly where the bottom
                    // edge begins.
                    clipY = ri == 1 && ry + rowHeights[ri] > y + (h - rowHeights[2]) ? ((y + h) - rowHeights[2]) - ry
                            : rowHeights[ri];
                    for (int j2 = 0; j2 < ccount; j2++) {
                        // Does the same horizontally, so the last middle column ends where the
                        // right edge column starts.
                        if (ci == 1 && cx + colWidths[ci] >= ((x + w) - colWidths[2]))
                            clipX = (x + w) - colWidths[2] - cx;
                        int ty2 = ry;
                        int th = clipY;
                        // Trims any part of the cell above the clip top read at entry, so the
                        // frame never draws over the area above it.
                        if (ty2 < clipH) {
                            th -= clipH - ty2;
                            ty2 = clipH;
                        }
                        Sprite.setClipRect(g, cx, ty2, clipX, th);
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
                ry += clipY;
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
        pairBuffer[0] = 0;
        pairBuffer[1] = 0;
    }

    public static void initBuffers() {
        // Two buffers are kept per team, and each starts empty so that buildStatusLabels can use
        // length() to decide whether a separator is needed.
        labelBuffers = new SdkString[2];
        altLabelBuffers = new SdkString[2];
        barValues = new int[2][9];
        dirtyRows = new boolean[2];
        for (int i = 0; i < 2; i++) {
            labelBuffers[i] = new SdkString(1024, 0);
            labelBuffers[i].setLength(0);
            dirtyRows[i] = false;
            altLabelBuffers[i] = new SdkString(1024, 0);
            altLabelBuffers[i].setLength(0);
        }
    }

    public static void releaseBuffers() {
        // After this call, buildStatusLabels and markAllDirty would dereference null arrays until
        // initBuffers runs again.
        if (labelBuffers != null) {
            for (int i = 0; i < 2; i++) {
                labelBuffers[i] = null;
            }
            labelBuffers = null;
        }
        barValues = (int[][]) null;
        dirtyRows = null;
        if (altLabelBuffers != null) {
            for (int i = 0; i < 2; i++) {
                altLabelBuffers[i] = null;
            }
            altLabelBuffers = null;
        }
    }

    public static void buildStatusLabels() {
        if (Battlefield.activeUnit != null) {
            // The unit's team index comes from element 12; in view state 9 it is flipped, so the
            // label goes to the other team's buffers.
            int team = Battlefield.activeUnit[12];
            if (MatchController.viewState == 9) {
                team ^= 1;
            }
            // labelBuffers keep a growing list joined by ",  ". The alt buffers are rebuilt on
            // every call, so they hold only the latest entry for that team, and the other team's
            // alt buffer is left empty.
            if (labelBuffers[team].length() > 0) {
                labelBuffers[team].appendString(",  ");
            }
            labelBuffers[team].append2(getSlotLabel(Battlefield.activeUnit));
            for (int i = 0; i < 2; i++) {
                altLabelBuffers[i] = new SdkString(500, 0);
                altLabelBuffers[i].setLength(0);
                if (i == team) {
                    altLabelBuffers[i].append2(getSlotLabel(Battlefield.activeUnit));
                }
            }
            if (MatchController.viewState == 9) {
                labelBuffers[team].appendString(" (");
                // titleText is passed to drawText and then appended in parentheses to both of the
                // team's buffers.
                drawText(titleText, 0, 646, 15);
                labelBuffers[team].append2(titleText);
                labelBuffers[team].appendString(")");
                altLabelBuffers[team].appendString(" (");
                drawText(titleText, 0, 646, 15);
                altLabelBuffers[team].append2(titleText);
                altLabelBuffers[team].appendString(")");
            }
            labelBuffers[team].appendString(" ");
            labelBuffers[team].append2(HudRenderer.textFont);
            altLabelBuffers[team].appendString(" ");
            altLabelBuffers[team].append2(HudRenderer.textFont);
        }
    }

    public static void markAllDirty() {
        for (int i = 0; i < 2; i++) {
            dirtyRows[i] = true;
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
        if (unitState[12] == MatchController.currentSide()) {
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
        stippleTexture2 = Resources.loadSprite("/stippleblock2.png");
    }

    public static void unloadTextures() {
        stippleTexture = null;
        stippleTexture2 = null;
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
        if (stage == 1) {
            Sprite.drawImage(g, stippleTexture2, x, y);
        } else {
            Sprite.drawImage(g, stippleTexture, x, y);
        }
    }

    public static void drawEmpty(Canvas2 g, int x, int y) {
        // No-op
    }

    private static void loadRankRecords() {
        // Reads ten records, so bitmapBytes must hold at least 200 bytes. Scores go to
        // uiState[0..9], which findRank scans. For example, score bytes 0, 0, 1, 44 give 300.
        for (int i = 0; i < 10; i++) {
            cacheRows[0][i] = copyBuffer(cacheRows[0][i], readCString(bitmapBytes, 20 * i, 16));
            uiState[i] = (((bitmapBytes[20 * i + 16] & 255) << 24) | ((bitmapBytes[(20 * i + 16) + 1] & 255) << 16)
                    | ((bitmapBytes[(20 * i + 16) + 2] & 255) << 8) | ((bitmapBytes[(20 * i + 16) + 3] & 255) << 0));
        }
    }

    private static int findRank(int value) {
        // Returns the first slot whose score is strictly below value, which assumes uiState is in
        // descending order. A tie places the new value below the existing entry: with scores {500,
        // 300, 200}, a value of 300 gets rank 2. The method returns -1 when no entry is lower.
        for (int rank = 0; rank < 10; rank++) {
            if (value > uiState[rank]) {
                return rank;
            }
        }
        return -1;
    }

    // Rates the active player's match stats, clamped to 0..100.
    private static int computeRating() {
        int total = 0;
        int bonus = 0;
        int side = MatchController.currentSide();
        int[] stats = Battlefield.playerStates[MatchController.currentSide()][activePlayer];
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
        if (Battlefield.actorLinks[MatchController.currentSide()][7] > 0) {
            bonus = (Battlefield.playerStates[MatchController.currentSide()][activePlayer][76] * 100) / Battlefield.actorLinks[MatchController.currentSide()][7];
        }
        int scoreB = score + (bonus * weights[4 + tierOffset])
                + (stats[73] * weights[5 + tierOffset]);
        // Adds 15 when this side's actorLinks[6] is greater than the opponent's and 8 when they
        // are equal. A further 10 goes to category 1 when the opponent's value is 0.
        if (Battlefield.actorLinks[side][6] > Battlefield.actorLinks[side ^ 1][6]) {
            scoreB += 15;
        } else if (Battlefield.actorLinks[side][6] == Battlefield.actorLinks[side ^ 1][6]) {
            scoreB += 8;
        }
        if (Battlefield.actorLinks[side ^ 1][6] == 0 && category == 1) {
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
        switch (FormationLayout.categorize(Battlefield.playerStates[MatchController.currentSide()][activePlayer][55])) {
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
        Object unused = null;
        return new SdkString(text);
    }

    public static SdkString copyBuffer(SdkString target, SdkString source) {
        // Returns source.copy() without touching target; loadRankRecords stores the returned value
        // in cacheRows.
        Object unused = null;
        return source.copy();
    }

    private static boolean isIdle() {
        // True when no points are left, or when every stat's pending allocation is already zero.
        if (pointsToSpend <= 0) {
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
        if (pointsToSpend > 0) {
            for (int i = 0; i < 6; i++) {
                if (glyphRegion[i] != 0) {
                    pointsToSpend--;
                    extraPoints[i]++;
                    glyphRegion[i]--;
                    int bonus = settings2[39 + i];
                    if (settings2[33 + i] != 100) {
                        // The stored bonus counts toward the threshold. For example, a bonus of 3
                        // with extraPoints rising from 6 to 7 gives 10, so the stat rises by one,
                        // the bonus is cleared and levelUps increases.
                        if (extraPoints[i] + bonus >= 10) {
                            settings2[33 + i] = Trig.min((settings2[33 + i]) + 1, 100);
                            extraPoints[i] = 0;
                            if (settings2[33 + i] == 100) {
                                extraPoints[i] = 10;
                            }
                            settings2[39 + i] = 0;
                            levelUps[i]++;
                            cacheRows[1][i] = createBuffer(cacheRows[1][i], new StringBuffer().append("+").append(levelUps[i]).toString());
                        }
                    } else {
                        settings2[33 + i] = 100;
                        extraPoints[i] = 10;
                    }
                    redrawPending = 1;
                    return;
                }
            }
        }
    }

    private static void doNothing() {
    }

    private static boolean isSpawnAllowed() {
        // Stage 1 blocks the listed opcodes, stage 3 blocks only opcode 3, and every other stage
        // allows all opcodes. handleClick uses this to decide whether to hit-test the buttons at
        // all.
        switch (stage) {
        case 1:
            switch (currentOpcode) {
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
            switch (currentOpcode) {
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
    	int result2 = 0;
    	int hit = 0;
    	int previousIndex = 0, keyResult = 0;
        // While MultiTapInput is active, only the two soft buttons are checked. The left button
        // acts only on release, while the right button acts whether or not the pointer is down.
        if (!MultiTapInput.isActive()) {
            // In stage 1 with opcode 33, the drag direction is read first and any result is
            // forwarded before the tap is tested.
            if (stage == 1 && currentOpcode == 33) {
                int unitIndex = pollDragDirection();
                if (unitIndex != -1) {
                    applyControls(unitIndex);
                }
            }
            // Buttons are tested only on release and only for an x position above 0, so a tap
            // already reset to -1 is skipped.
            if (isSpawnAllowed() && entryOffset >= 0 && touchX > 0 && !GameController.pointerDown) {
                // In stage 3 with match state 19, a tap sets ballHeld on both players and is
                // consumed without any hit test.
                if (stage == 3 && MatchController.matchState == 19) {
                    MatchController.players[0].ballHeld = true;
                    MatchController.players[1].ballHeld = true;
                    touchX = -1;
                    touchY = -1;
                    return -1;
                }
                // Skips fixed and length-prefixed fields from entryOffset (one byte, then 8 more,
                // a sized field, 2 more, then two more sized fields) before calling
                // decodeControls, whose result is used as the button count.
                byteCounter = entryOffset;
                readByte();
                byteCounter += 8;
                int sizeA = readByte();
                byteCounter += sizeA;
                byteCounter += 2;
                sizeA = readByte();
                byteCounter += sizeA;
                sizeA = readByte();
                byteCounter += sizeA;
                int cellCount = decodeControls(0, 0, 0, 0);
                // Stage 1 with opcode 0 is menu mode (result2 = 1).
                if (stage == 1 && 0 == currentOpcode) {
                    result2 = 1;
                    if (uiState[144] == 1) {
                        cellCount = lastRow + 1;
                    }
                }
                int startIdx = 0;
                int endIdx = 0;
                // Menu mode scans buttons from index 0. Otherwise a window is scanned; for
                // example, loopState[5] = 3 with a count of 6 and loopState[7] = 2 scans indices 3
                // to 6.
                if (stage == 1 && currentOpcode == 0) {
                    startIdx = 0;
                    endIdx = cellCount;
                } else {
                    startIdx = loopState[5];
                    endIdx = startIdx + (cellCount - Trig.max(loopState[7], 0));
                }
                // In stage 1 with opcode 20, scanning stops after index colSeed.
                for (int idx = startIdx; idx < endIdx && (stage != 1 || currentOpcode != 20 || idx <= colSeed); idx++) {
                    if (touchX >= buttonRects[idx][1] && touchX < buttonRects[idx][1] + buttonRects[idx][3]
                            && touchY >= buttonRects[idx][2]
                            && touchY < buttonRects[idx][2] + buttonRects[idx][4]) {
                        // In stage 1 with opcode 20, button 0 is split in half: its left half
                        // sends 1 and its right half sends 2, and the tap is consumed.
                        if (stage != 1 || currentOpcode != 20 || idx != 0) {
                            // A tap on the already-selected button while an exit is pending goes
                            // to the else branch below; every other hit moves the selection.
                            if (idx != activeCount || GameController.pointerDown || !hasPendingExit()) {
                                // In game mode 5, menu mode ignores releases on the first two
                                // rows.
                                if (MatchController.gameMode == 5 && !GameController.pointerDown && result2 != 0 && idx < 2) {
                                    return -1;
                                }
                                previousIndex = activeCount;
                                activeCount = idx;
                                redrawPending = 1;
                                branchOffset = buttonRects[idx][0];
                                hit = 1;
                                if (!GameController.pointerDown) {
                                    // In stage 1 with opcode 37, taps at the screen edges (x below
                                    // 22 or above 158) send 1 or 2 instead.
                                    if (stage == 1 && currentOpcode == 37) {
                                        if (touchX < 22) {
                                            applyControls(1);
                                            break;
                                        } else if (touchX > 158) {
                                            applyControls(2);
                                            break;
                                        }
                                    }
                                    // The first tap on a button only selects it; a second tap on
                                    // the same button sends 64. In stage 3 with opcode 13 it sends
                                    // 1 instead, and in stage 1 with opcode 37 it sends nothing.
                                    if ((result2 == 0 || activeCount < firstOptionRow) && !hasPendingExit()) {
                                        if (activeCount == previousIndex) {
                                            if (stage == 3 && currentOpcode == 13) {
                                                applyControls(1);
                                            } else if (stage != 1 || currentOpcode != 37) {
                                                applyControls(64);
                                            }
                                        }
                                        result = 1;
                                        break;
                                    } else if (result2 != 0) {
                                        updateMenuStates();
                                    }
                                }
                            } else {
                                // Here the selected button was tapped while an exit was pending.
                                // With opcode 0, an option row sends 64 and refreshes the menu;
                                // otherwise the half of the button tapped decides between 1 and 2.
                                if (currentOpcode == 0 && idx >= firstOptionRow) {
                                    applyControls(64);
                                    updateMenuStates();
                                } else if (touchX < buttonRects[idx][1] + (buttonRects[idx][3] >> 1)) {
                                    applyControls(1);
                                } else {
                                    applyControls(2);
                                }
                                result = 1;
                                break;
                            }
                        } else if (touchX < buttonRects[idx][1] + (buttonRects[idx][3] >> 1)) {
                            applyControls(1);
                            touchX = -1;
                            touchY = -1;
                            return -1;
                        } else {
                            applyControls(2);
                            touchX = -1;
                            touchY = -1;
                            return -1;
                        }
                    }
                }
            }
            // When no button was hit, a release is tested against the soft buttons. Left sends 64
            // and right sends 32, and that code is returned because result stays 0.
            if (hit == 0 && !GameController.pointerDown) {
            	int softKey = hitTestSoftKey(touchX, touchY);
                if (hitsLeftButton(touchX, touchY)) {
                    applyControls(64);
                    keyResult = 64;
                    if (result2 != 0 && activeCount >= firstOptionRow) {
                        updateMenuStates();
                    }
                    result = 0;
                } else if (hitsRightButton(touchX, touchY)) {
                    applyControls(32);
                    keyResult = 32;
                    if (result2 != 0 && activeCount >= firstOptionRow) {
                        updateMenuStates();
                    }
                    result = 0;
                } else if (softKey >= 0) {
                    result = 1;
                    switch (softKey) {
                    case 1:
                        if (result2 != 0) {
                            if (uiState[144] == 1) {
                                uiState[144] = 0;
                                uiState[145] = 1;
                                activeCount = firstOptionRow;
                                loadUnitSlots(false);
                                updateMenuStates();
                            }
                        } else {
                            applyControls(4);
                        }
                        break;
                    case 2:
                        if (result2 != 0) {
                            if (uiState[144] != 1) {
                                uiState[144] = 1;
                                uiState[145] = 0;
                                activeCount = firstOptionRow;
                                loadUnitSlots(false);
                                updateMenuStates();
                            }
                        } else {
                            applyControls(8);
                        }
                        break;
                    }
                    if (result2 != 0) {
                        updateMenuStates();
                    }
                } else if (result2 != 0 && touchY > 80 && activeCount > 1) {
                    if (touchX < 11) {
                        applyControls(1);
                    } else if (touchX > 169) {
                        applyControls(2);
                    }
                }
            }
            touchX = -1;
            touchY = -1;
        } else {
            if (hitsLeftButton(touchX, touchY)) {
                if (!GameController.pointerDown) {
                    applyControls(64);
                    result = 0;
                    keyResult = 64;
                }
            } else if (hitsRightButton(touchX, touchY)) {
                applyControls(32);
                result = 0;
                keyResult = 32;
            }
            touchX = -1;
            touchY = -1;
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
