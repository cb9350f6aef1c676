/*
 * Builds, animates and draws a menu screen described by byte data. handleInput remaps the cancel
 * and 0x10 key bits, advances the point-sharing animation and text entry, then passes the buttons
 * to processButtons. render reads a script header from dataBlock at scriptStart, runs command 0
 * and draws the soft keys. Layout elements in compressedData are commands that start with a type
 * byte, which measureWidth, measureHeight and drawGrid walk with commandSize. Fonts are found
 * through a 6-byte-per-font table in dataBlock; lastAtlas and lastFrame cache the loaded font and
 * style, and any measuring call sets lastAtlas to -1 so the next draw loads the style again.
 */
package unnamed;

final class AnimationScript {
    private static int[] auxPair = new int[2];
    private static int renderState;
    private static boolean initialized = true;
    public static int[] scriptValues;
    public static int scriptIndex;
    private static GraphicsContext[] graphicsLayers;
    // Number of frames that still have to be redrawn
    public static int activeState;
    public static int screenId;
    private static StringBuffer textBuffer;
    private static StringBuffer textBuffer2;
    private static byte[] dataBlock;
    /**
     * Cursor into dataBlock used by readUnsignedByte and readString; render sets it to scriptStart
     * before reading the header.
     */
    private static int hitLeft;
    /**
     * Separate cursor for readAltByte, so a second stream in dataBlock can be read without moving
     * hitLeft.
     */
    private static int altReadPos;
    // Offset of the font table inside dataBlock (6 bytes per font)
    private static int fontTableOffset;
    private static int scriptStart;
    private static byte[] compressedData;
    // Text ids of the left and right soft key labels
    private static int[] softKeyLabels = new int[2];
    private static GraphicsContext graphics;
    public static Sprite[] sprites;
    /**
     * Per-slot state for the six slots handled in state 35; slot s goes with stats[s + 33] (level,
     * capped at 100) and stats[s + 39] (bonus added to progress).
     */
    private static int[] pendingPoints = new int[6];
    private static int[] pointProgress = new int[6];
    private static int[] levelUps = new int[6];
    private static boolean overlayVisible = false;
    // Line break table filled by FontRenderer.wrapText; entry 0 holds the line count
    private static short[] shortBuffer;
    private static int lineCount;
    private static int scrollLine;
    private static int visibleLines;
    public static int[] stats;
    public static int[] flags;
    private static int scriptMode;
    public static int state;
    private static int[] layoutLimits = new int[8];
    public static int lastAtlas = -1;  // last loaded font
    private static int lastFrame = -1;  // last loaded font style
    public static TextBuffer[][] labels;
    private static int pointsRemaining;
    public static TextBuffer tempText = new TextBuffer();
    private static byte[] inputBuffer = new byte[17];

    /**
     * buttons is a bit mask; 0x200 is treated as cancel, and 0x20 and 0x40 are the actions it may
     * turn into before processButtons sees them.
     */
    public static void handleInput(int buttons) {
        // Translate the cancel key depending on the current screen
        if ((buttons & 0x200) != 0 && !EngineCore.isTextEntryActive()) {
            // On screen 1, states 1 to 3 handle cancel by switching to state 21, and every other
            // state turns it into the 0x20 action.
            if (screenId == 1) {
                if (state != 1 && state != 2 && state != 3)
                    buttons |= 0x20;
                else
                    enterState(21);
            } else if (screenId == 3) {
                // In game mode 6, cancel becomes 0x40, except in state 4, where it becomes 0x20;
                // mode 7 returns to state 3 from states 0, 1, 2, 6 and 7.
                if (Config.gameMode == 6) {
                    if (state != 4)
                        buttons |= 0x40;
                    else
                        buttons |= 0x20;
                } else if (Config.gameMode == 7) {
                    if (state == 0 || state == 6 || state == 2 || state == 1 || state == 7)
                        setState(3, 0);
                    else
                        buttons |= 0x20;
                }
            }
        }

        // Bit 0x10 outside text entry also sets 0x40, so both keys reach processButtons as the
        // same action.
        if ((buttons & 0x10) != 0 && !EngineCore.isTextEntryActive())
            buttons |= 0x40;

        // Read once, after any state change made by cancel handling, so both switches below test
        // the same value.
        int currentState = state;

        switch (screenId) {
            case 1:
                switch (currentState) {
                    case 35:
                        // Hand out one pending point per tick to the first slot that still has some
                        if (pointsRemaining > 0)
                            for (int slot = 0; slot < 6; slot++)
                                if (pendingPoints[slot] != 0) {
                                    pointsRemaining--;
                                    pointProgress[slot]++;
                                    pendingPoints[slot]--;
                                    // Example: progress 7 and bonus 3 reach 10, so the level rises
                                    // by one, progress restarts at 0 and the bonus is cleared.
                                    int bonus = stats[slot + 39];
                                    if (stats[slot + 33] != 100) {
                                        if (pointProgress[slot] + bonus >= 10) {
                                            stats[slot + 33] = MathUtil.min(stats[slot + 33] + 1, 100);
                                            pointProgress[slot] = 0;
                                            // Once the level hits 100, progress is pinned at 10 so
                                            // the slot shows as full.
                                            if (stats[slot + 33] == 100)
                                                pointProgress[slot] = 10;
                                            stats[slot + 39] = 0;
                                            levelUps[slot]++;
                                            labels[1][slot] = newTextBuffer(new StringBuffer().append("+").append(levelUps[slot]).toString());
                                        }
                                    } else {
                                        // A slot already at 100 still uses up its pending point
                                        // but only keeps the level and progress at their caps.
                                        stats[slot + 33] = 100;
                                        pointProgress[slot] = 10;
                                    }
                                    activeState = 1;
                                    // Leaves only the slot loop, so each call hands out at most
                                    // one point.
                                    break;
                                }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Text entry is updated first, so the active check and readTextEntry see this tick's
        // input.
        EngineCore.updateTextEntry();
        if (EngineCore.isTextEntryActive()) {
            switch (screenId) {
                case 1:
                    switch (currentState) {
                        case 30:
                            // The entered bytes fill both labels[0][0] and labels[0][15], each
                            // from its own bytesToText call limited to 12 bytes.
                            EngineCore.readTextEntry(inputBuffer, 0);
                            labels[0][0] = bytesToText(inputBuffer, 0, 12).copy();
                            labels[0][15] = bytesToText(inputBuffer, 0, 12).copy();
                            activeState = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // state is read again after processButtons, which may have changed it.
        processButtons(buttons);
        if (buttons != 0) {
            activeState = 1;
            if (screenId == 1 && state == 0)
                updateMenuStates();
        }
    }

    /**
     * Draws only when a redraw is pending, except that screen 3 draws every call; the soft keys
     * for screen 3 are always drawn unless the early return below fires.
     */
    public static void render(GraphicsContext g) {
        renderState = 0;
        graphics = g;
        FontRenderer.setGraphics(g);

        // Screen 3 state 17 is skipped unless MenuScreen.page is 13, and in game mode 6 nothing is
        // drawn until PitchScene.bannerState reaches 5.
        if ((activeState > 0 || screenId == 3) && (screenId != 3 || state != 17 || MenuScreen.page == 13) && (PitchScene.bannerState == 5 || Config.gameMode != 6)) {
            // On screen 3 this can go below zero, since that screen draws whether or not a redraw
            // is pending.
            activeState--;

            // A negative scriptStart means no script, so only the screen 3 soft keys can still
            // appear.
            if (scriptStart >= 0) {
                // Read the script header
                hitLeft = scriptStart;
                // Header layout: bytes 0 and 1 give the soft key font and style, bytes 6 and 7
                // give the layout frame and margins, byte 9 gives a length skipped along with two
                // more bytes, and then two length-prefixed blocks are skipped.
                int softKeyFont = readUnsignedByte();
                int softKeyStyle = readUnsignedByte();
                readUnsignedByte();
                readUnsignedByte();
                readUnsignedByte();
                readUnsignedByte();
                int softKeyFrame = readUnsignedByte();
                int softKeyMargins = readUnsignedByte();
                readUnsignedByte();
                int skip = readUnsignedByte();
                hitLeft += skip + 2;
                int skip2 = readUnsignedByte();
                hitLeft += skip2;
                int skip3 = readUnsignedByte();
                hitLeft += skip3;
                ensureLayoutLoaded();

                // This return leaves the whole method, so the screen 3 soft keys at the end are
                // not drawn in this case.
                if (screenId == 3 && state == 0 && Config.gameMode != 7)
                    return;

                // State 28 clears the whole 240x320 screen to color 0 before the script draws.
                if (screenId == 1 && state == 28) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                }

                runCommand(0, 0, 0, 0);

                if (screenId != 3)
                    drawSoftKeys(softKeyFont, softKeyStyle, softKeyFrame, softKeyMargins);
            }
        }

        // Margins -20 give an inset of -20 & 0xf = 12 and -20 >> 4 = -2, so the labels sit at y =
        // 322, with no frame (255).
        if (screenId == 3)
            drawSoftKeys(0, 1, 255, -20);
    }

    // margins: low nibble is the horizontal inset, the rest the distance from the bottom edge
    private static void drawSoftKeys(int font, int style, int frame, int margins) {
        // Label id 0 on both sides means no soft keys.
        if (softKeyLabels[0] == 0 && softKeyLabels[1] == 0)
            return;

        if (Config.gameMode != 3 && Config.gameMode != 5) {
            // When both labels are id 9, they are drawn only in non-lite builds outside mode 6, or
            // in mode 6 on page 1 with item 1 or 11.
            if (softKeyLabels[0] != 9 || softKeyLabels[1] != 9 || !Config.isLite() && Config.gameMode != 6 || Config.gameMode == 6 && MenuScreen.page == 1 && (MenuScreen.item == 11 || MenuScreen.item == 1)) {
                graphics.setClip(0, 0, 240, 320);
                if (frame != 255) {
                    ensureLayoutLoaded();
                    // The frame indexes a table of little-endian 16-bit offsets at the start of
                    // compressedData; frame 3 reads bytes 6 and 7.
                    int layout = compressedData[frame << 1] & 0xff | (compressedData[(frame << 1) + 1] & 0xff) << 8;
                    int height = measureHeight(layout);
                    // The bar is placed against the bottom edge using its measured height and
                    // spans the full 240-pixel width.
                    drawLayoutElement(layout, true, 0, 320 - height, 240, height, 0);
                    GraphicsContext g = graphics;
                    if (screenId == 1) {
                        // Scroll arrows
                        if (flags[253] == 1)
                            sprites[14].draw(g, 100, 310, 2, 0, 3, 0);
                        if (flags[254] == 1)
                            sprites[14].draw(g, 140, 310, 3, 0, 3, 0);
                    }
                } else {
                    // Frame 255 means no layout bar; a strip of sprites[1] frames is drawn at y =
                    // 308 instead.
                    graphics.setColor(12662042);
                    drawSpriteStrip(graphics, sprites[1], 3, 0, 308, 240);
                }

                // In mode 4, state 35 hides the labels until overlayVisible is set, though the bar
                // is already drawn.
                if (Config.gameMode == 4 && state == 35 && !overlayVisible)
                    return;

                graphics.setClip(0, 0, 240, 320);
                // Example: margins 0x34 give an inset of 4 and a bottom distance of 3, so the left
                // label is drawn at (4, 317) with anchor 36 and the right one at (236, 317) with
                // anchor 40.
                int leftLength = loadText(tempText, softKeyLabels[0], 0);
                drawStyledText(margins & 0xf, 320 - (margins >> 4), font, tempText, 0, leftLength, style, 36);
                int rightLength = loadText(tempText, softKeyLabels[1], 0);
                drawStyledText(240 - (margins & 0xf), 320 - (margins >> 4), font, tempText, 0, rightLength, style, 40);
            }
        } else if (Config.isLite())
            return;
    }

    /**
     * Reads a zero-terminated string at hitLeft, consuming the terminator; each byte becomes one
     * char from 0 to 255.
     */
    private static String readString(StringBuffer buffer) {
        buffer.setLength(0);
        int i = 0;
        char c;
        while ((c = (char) readUnsignedByte()) != '\0') {
            buffer.insert(i, c);
            i++;
        }
        return buffer.toString();
    }

    private static int readAltByte() {
        int value = dataBlock[altReadPos] & 0xff;
        altReadPos++;
        return value;
    }

    private static int readUnsignedByte() {
        int value = dataBlock[hitLeft] & 0xff;
        hitLeft++;
        return value;
    }

    /**
     * Fills text with resource id + offset and returns its length, which callers pass as the draw
     * length.
     */
    public static int loadText(TextBuffer text, int id, int offset) {
        FontRenderer.loadString(id + offset, text);
        return text.length();
    }

    // Ids with bit 0x8000 set refer to the labels table instead of the string resources
    public static TextBuffer getText(TextBuffer text, int id, int index) {
        TextBuffer result;
        if ((id & 0x8000) != 0) {
            int table = id & 0x7fff;
            int length = labels[table][index].length();
            // This branch ignores text and returns a substring of the whole label.
            result = labels[table][index].substring(0, length);
        } else {
            FontRenderer.loadString(id + index, text);
            result = text.format(labels[0]);
        }
        return result;
    }

    /**
     * Loads style 0 of the font sprite for measuring, then clears lastAtlas so the next styled
     * draw loads its own style again.
     */
    private static int measureText(int font, TextBuffer text, int length) {
        sprites[dataBlock[fontTableOffset + font * 6] & 0xff].load(0);
        lastAtlas = -1;
        return FontRenderer.textWidth(text, 0, length);
    }

    public static void drawTextAt(GraphicsContext g, int x, int y, int font, TextBuffer text, int start, int length, int style, int anchor) {
        graphics = g;
        FontRenderer.setGraphics(g);
        drawStyledText(x, y, font, text, start, length, style, anchor);
    }

    /**
     * Forced styles: font 1 in modes 5, 6 and 10 always uses style 1, and font 0 in modes 5, 6, 7
     * and 10 uses style 5 unless style 3 is asked for.
     */
    public static void drawStyledText(int x, int y, int font, TextBuffer text, int start, int length, int style, int anchor) {
        int px = x;
        int py = y;

        if (Config.gameMode != 6 && Config.gameMode != 5 && Config.gameMode != 10 || font != 1) {
            if ((Config.gameMode == 6 || Config.gameMode == 5 || Config.gameMode == 7 || Config.gameMode == 10) && font == 0) {
                if (style != 3)
                    style = 5;
                else
                    style = 3;
            }
        } else
            style = 1;

        // The sprite is loaded only when the font or style differs from the one loaded last.
        if (lastAtlas != font || lastFrame != style) {
            sprites[dataBlock[fontTableOffset + font * 6] & 0xff].load(style);
            lastFrame = style;
            lastAtlas = font;
        }

        // The slanted path always starts at character 0, whatever start is.
        if (screenId == 1 && font == 3) {
            // Draw the text along a slanted line, character by character, until it passes x = 80
            int baseX = px;
            int baseY = py;
            int distance = 0;
            int cx = baseX;
            int t = 0;
            while (t < length) {
                if (cx < 80) {
                    // cos and sin results are 16.16 fixed point, so >> 16 turns the product back
                    // into pixels; cx is updated before drawing, so the x < 80 test uses the
                    // previous character's position.
                    cx = baseX + (MathUtil.cos(68) * distance >> 16);
                    FontRenderer.drawText(text, t, 1, cx, baseY + (MathUtil.sin(68) * distance >> 16), Sprite.anchor(anchor));
                    sprites[dataBlock[fontTableOffset + font * 6] & 0xff].load(0);
                    lastAtlas = -1;
                    // Each character advances by its width plus 1 along the slant, and the
                    // distance grows by the length of that step, taken with sqrt.
                    int advance = FontRenderer.textWidth(text, t, 1) + 1;
                    int dx = MathUtil.cos(68) * advance >> 16;
                    int dy = MathUtil.sin(68) * advance >> 16;
                    distance += MathUtil.sqrt(dx * dx + dy * dy);
                    t++;
                    continue;
                }
                int restX = baseX + (MathUtil.cos(68) * distance >> 16);
                int restY = baseY + (MathUtil.sin(68) * distance >> 16);
                // The rest of the text is drawn in one call with font 0 in the requested style, 2
                // pixels lower, and the cache is set to match.
                sprites[dataBlock[fontTableOffset] & 0xff].load(style);
                lastFrame = style;
                lastAtlas = 0;
                restY += 2;
                FontRenderer.drawText(text, t, length - t, restX, restY, Sprite.anchor(anchor));
                return;
            }
            return;
        }
        FontRenderer.drawText(text, start, length, px, py, Sprite.anchor(anchor));
    }

    /**
     * Wraps the text into shortBuffer at the given width and returns the total height (lines times
     * line height); lineCount and visibleLines must be set here before drawScrolledText runs.
     */
    private static int measureWrapped(int font, TextBuffer text, int length, int width, int height) {
        sprites[dataBlock[fontTableOffset + font * 6] & 0xff].load(0);
        lastAtlas = -1;
        FontRenderer.wrapText(text, 0, length, shortBuffer, width, (short) 92);
        int cellH = FontRenderer.lineHeight();
        visibleLines = height / cellH;
        lineCount = shortBuffer[0];
        // Example: 10 lines, 4 visible, scrollLine 6 gives 6 + 4 >= 10, so the down arrow turns
        // off and the up arrow stays on.
        if (scrollLine <= 0)
            flags[253] = 0;
        else
            flags[253] = 1;
        if (scrollLine + visibleLines >= lineCount)
            flags[254] = 0;
        else
            flags[254] = 1;
        return lineCount * cellH;
    }

    /**
     * Same pattern as measureText: measures with style 0 and clears lastAtlas.
     */
    public static int fontLineHeight(int font) {
        sprites[dataBlock[fontTableOffset + font * 6] & 0xff].load(0);
        lastAtlas = -1;
        return FontRenderer.lineHeight();
    }

    /**
     * Uses the line table from the last measureWrapped; it forces the same styles as
     * drawStyledText, but only in modes 5 and 6.
     */
    public static void drawScrolledText(GraphicsContext g, int firstLine, int x, int y, int font, TextBuffer text, int style, int anchor) {
        FontRenderer.setGraphics(g);

        if (Config.gameMode != 6 && Config.gameMode != 5 || font != 1) {
            if ((Config.gameMode == 6 || Config.gameMode == 5) && font == 0) {
                if (style != 3)
                    style = 5;
                else
                    style = 3;
            }
        } else
            style = 1;

        if (lastAtlas != font || lastFrame != style) {
            sprites[dataBlock[fontTableOffset + font * 6] & 0xff].load(style);
            lastFrame = style;
            lastAtlas = font;
        }

        int visible = visibleLines;
        // visible is clipped before firstLine is adjusted. Example: lineCount 10, visibleLines 4,
        // firstLine 3 keeps 4 lines and starts from entry 4; any firstLine other than 1 is moved
        // up by one.
        if (lineCount - firstLine <= visible)
            visible = lineCount - firstLine;
        if (firstLine < 1)
            firstLine = 1;
        if (firstLine != 1)
            firstLine++;
        // A start beyond the last line falls back to showing all lines from the first.
        if (firstLine > lineCount) {
            firstLine = 1;
            visible = lineCount;
        }
        FontRenderer.drawWrapped(text, shortBuffer, firstLine, visible, x, y, Sprite.anchor(anchor));
    }

    // Draws a grid of up to 3x3 layout elements; the middle row and column are repeated to fill the area
    private static void drawGrid(int index, int x, int y, int width, int height, int cols, int rows) {
        int cellHeight = 0;
        int[] colWidths = {0, 0, 0};
        int[] rowHeights = {0, 0, 0};
        // Skips the grid command's 2-byte header to reach its first child.
        index += 2;
        int start = index;
        // Column widths come from the first row and row heights from the first column; commandSize
        // steps over each child.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0)
                    colWidths[col] = measureWidth(index);
                if (col == 0)
                    rowHeights[row] = measureHeight(index);
                index += commandSize(index);
            }
        }

        int element = start;
        int cy = y;
        for (int row = 0; row < rows; row++) {
            int repeatRows = 1;
            if (row == 1)
                repeatRows = (height - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
            int rowStart = element;
            for (; repeatRows > 0; repeatRows--) {
                int cx = x;
                // Each repeated row runs over the same children of the middle row again.
                element = rowStart;
                for (int col = 0; col < cols; col++) {
                    int repeatCols = 1;
                    if (col == 1)
                        repeatCols = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                    int cellWidth = colWidths[col];
                    // layoutLimits[7] caps every cell's height.
                    if (row == 1 && cy + rowHeights[row] > y + height - rowHeights[2])
                        cellHeight = MathUtil.min(y + height - rowHeights[2] - cy, layoutLimits[7]);
                    else
                        cellHeight = MathUtil.min(rowHeights[row], layoutLimits[7]);
                    for (; repeatCols > 0; repeatCols--) {
                        if (col == 1 && cx + colWidths[col] >= x + width - colWidths[2])
                            cellWidth = x + width - colWidths[2] - cx;
                        drawLayoutElement(element, false, cx, cy, cellWidth, cellHeight, 0);
                        cx += colWidths[col];
                    }
                    if (col == 1)
                        cx = x + width - colWidths[2];
                    element += commandSize(element);
                }
                cy += cellHeight;
            }
            // Likewise cy snaps so the bottom row ends exactly at y + height.
            if (row == 1)
                cy = y + height - rowHeights[2];
        }
    }

    /**
     * y is an offset into compressedData: the type byte is at y and arguments start at y + 2.
     * Types 4 and 10 sum three consecutive children, which is one row, and type 11 takes its first
     * child; unknown types measure 0.
     */
    private static int measureWidth(int y) {
        int w = 0;
        switch (compressedData[y] & 0xff) {
            case 1:
                w = sprites[compressedData[y + 2] & 0xff].frameWidth(compressedData[y + 3] & 0xff);
                break;
            case 3:
                w = sprites[compressedData[y + 2] & 0xff].frameWidth(0);
                break;
            case 4:
            case 10:
                y += 2;
                for (int i = 0; i < 3; i++) {
                    w += measureWidth(y);
                    y += commandSize(y);
                }
                break;
            case 5:
                w = compressedData[y + 2] & 0xff;
                break;
            case 6:
                // Type 6 is a sprite's frame 0 repeated a count held in byte y + 3.
                w = sprites[compressedData[y + 2] & 0xff].frameWidth(0) * (compressedData[y + 3] & 0xff);
                break;
            case 7:
            case 8:
            case 12:
                w = compressedData[y + 2] & 0xff;
                break;
            case 11:
                y += 2;
                w = measureWidth(y);
                break;
            case 16:
                w = compressedData[y + 2] & 0xff;
                break;
            default:
                break;
        }
        return w;
    }

    /**
     * Mirrors measureWidth: type 4 sums the first child of each of its three rows, type 11 stacks
     * three children, and type 10 takes its first child; fixed-size types keep their height one
     * byte after the width.
     */
    private static int measureHeight(int y) {
        int h = 0;
        switch (compressedData[y] & 0xff) {
            case 1:
                h = sprites[compressedData[y + 2] & 0xff].frameHeight(compressedData[y + 3] & 0xff);
                break;
            case 3:
                h = sprites[compressedData[y + 2] & 0xff].frameHeight(0);
                break;
            case 4:
                y += 2;
                for (int i = 0; i < 3; i++) {
                    h += measureHeight(y);
                    // skip the remaining elements of this row
                    for (int u = 0; u < 3; u++)
                        y += commandSize(y);
                }
                break;
            case 5:
                h = compressedData[y + 3] & 0xff;
                break;
            case 6:
                h = sprites[compressedData[y + 2] & 0xff].frameHeight(0);
                break;
            case 7:
            case 8:
            case 12:
                h = compressedData[y + 3] & 0xff;
                break;
            case 10:
                y += 2;
                h = measureHeight(y);
                break;
            case 11:
                y += 2;
                for (int i = 0; i < 3; i++) {
                    h += measureHeight(y);
                    y += commandSize(y);
                }
                break;
            case 16:
                h = compressedData[y + 3] & 0xff;
                break;
            default:
                break;
        }
        return h;
    }

}
