/*
 * Holds the static state behind screen drawing and input handling, and reads screen headers,
 * layout commands and font entries out of byte arrays. processInputFlags turns raw input bits into
 * added bits, script runs, menu actions or match-player flags, then passes the result to
 * applyControls. render reads a header at entryOffset through the cursorRow reader, runs the
 * command pass, then draws overlays and labels through drawClipped. Every text helper picks a font
 * entry from a 6-byte table at dataEnd, and the frameCount/imgCache pair lets drawing skip a
 * repeat selection. measureSize, measureHeight and layoutGrid walk the layout commands held in
 * data.
 */
package unnamed;

class Assets
{
    private static int[][] cellTable;
    private static int[] pairBuffer = new int[2];
    private static byte[] resourceData;
    private static int resourceOffset;
    private static int renderStep;
    private static boolean firstFrame = true;
    private static byte[] layoutData;

    public static int cursorX;
    public static int[] itemValues;
    public static int colorData;
    public static int selectedIndex;
    public static int itemCount;

    private static Image2 cursor;

    private static Graphics2 currentScreen;

    public static int redrawPending;

    public static int stage;

    private static byte[] dataBlob;
    /**
     * Read position used by nextByte, nextShort, nextInt and readString. render sets it to
     * entryOffset before reading a header.
     */
    private static int cursorRow;
    /**
     * Separate read position used by readByte, readShort and readInt, so those reads never move
     * cursorRow.
     */
    private static int byteCounter;
    private static int scrollOffset;
    /**
     * Start in dataBlob of the font table. Entry n is 6 bytes at dataEnd + n * 6, and its first
     * byte is an index into sprites.
     */
    private static int dataEnd;
    /**
     * Offset of the screen header in dataBlob. A negative value makes render skip the header and
     * the command pass.
     */
    private static int entryOffset;
    private static byte[] data;

    /**
     * Two string indices that drawClipped loads into titleText for its left and right labels. When
     * both are zero, drawClipped draws nothing.
     */
    public static int[] channelLevels = new int[2];

    public static Graphics2 graphics;

    public static Sprite[] sprites;

    private static byte[] extraData;

    private static int[] glyphRegion = new int[6];

    private static boolean dirty = false;

    /**
     * Filled by Log.wrapSubString in layoutItems. Element 0 is read as the total number of wrapped
     * lines.
     */
    private static short[] frameWidths;

    /**
     * Total wrapped line count from the last layoutItems call. bankSize is the number of lines
     * that fit in the visible height, and credit is compared with both as a line offset.
     */
    public static int bonusPoints;

    public static int credit;
    public static int bankSize;

    public static int[] uiState;

    public static int currentOpcode;

    public static int[] clipBounds = new int[8];

    /**
     * Holds x,y pairs, one pair per slot at index slot * 2. Both values become -1 while the
     * pointer is up.
     */
    private static int[] cursorTrail;

    private static int touchX;
    private static int touchY;
    private static int activeSlot;

    /**
     * Together with imgCache, records the last font entry and colors selected. The value -1 forces
     * the next draw to select the entry again.
     */
    public static int frameCount = -1;
    private static int imgCache = -1;

    public static SdkString[][] cacheRows;

    public static int[] optionValues;

    private static int actionPending;

    public static SdkString titleText = new SdkString();

    static int dirtyFlag;

    public static int layoutMode;

    private static int fillMask;

    private static int cursorIndex;

    private static int pendingFrame = 0;


    /**
     * Bits are ORed into input step by step. The final value reaches applyControls only when
     * actionPending is 0.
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
                if (stage == 1)
                    if (currentOpcode == 1 || currentOpcode == 2 || currentOpcode == 3)
                        runScript(21);
                    else
                        input |= 0x20;

                if (stage == 3)
                {
                    if (GameController.state == 6)
                    {
                        if (currentOpcode == 4) input |= 0x20;
                        else input |= 0x40;

                    } else if (GameController.state == 7)
                    {
                        if (currentOpcode == 0 || currentOpcode == 6 ||
                            currentOpcode == 2 || currentOpcode == 1 || currentOpcode == 7)
                        {
                            onMenuAction(3, 0);
                        } else input |= 0x20;
                    }
                }
                if (stage == 2)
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

        handleEvent(currentOpcode);
        handleCharTouch();
        // The timeout check runs before isActive is tested. A timeout that ends multi-tap in this
        // call therefore keeps handleCommand from running.
        MultiTapInput.checkTimeout();

        if (MultiTapInput.isActive())
        {
            handleCommand(stage, currentOpcode);
        }

        // Slot entries sit at activeSlot * 2. For example, slot 3 writes indices 6 and 7.
        if (GameController.pointerDown)
        {
            cursorTrail[activeSlot << 1] = touchX;
            cursorTrail[(activeSlot << 1) + 1] = touchY;
        } else
        {
            cursorTrail[activeSlot << 1] = -1;
            cursorTrail[(activeSlot << 1) + 1] = -1;
        }

        int touchButtons = handleClick();
        // A result of -1 skips all touch handling. Otherwise the advanceTrail bits are always
        // merged, but the touch button bits are merged only in state 6.
        if (touchButtons != -1)
        {
            input |= advanceTrail();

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
                                MatchController.players[MatchController.humanSide()].pressFlag = true;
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


        if (actionPending == 0) applyControls(input);

        if (actionPending == 2)
        {
            resetRound();
            redrawPending = 1;
        }

        // Any nonzero input, including bits added above, asks for a redraw.
        if (input != 0)
        {
            redrawPending = 1;
            if (stage == 1 && currentOpcode == 0) updateMenuStates();
        }
    }


    /**
     * In stages 1 and 2, all drawing goes to currentScreen, and at the end the cursor image is
     * drawn onto surface at 0,0. Every other stage draws straight onto surface.
     */
    public static void render(Graphics2 surface)
    {
        renderStep = 0;
        cursorIndex = 0;
        if (stage == 1 || stage == 2)
            graphics = currentScreen;
        else
            graphics = surface;


        Log.setGraphics2(graphics);

        // Runs the header pass when a redraw is pending or in stage 3. In stage 3 with opcode 17,
        // it runs only while matchState is 13. When state is 6, it runs only if hudMode is 5. Each
        // pass decrements redrawPending, so a value of 1 gives exactly one pass.
        if ((redrawPending > 0 || stage == 3)
                && (stage != 3 || currentOpcode != 17 || MatchController.matchState == 13)
                && (HudRenderer.hudMode == 5 || GameController.state != 6))
        {
            redrawPending--;

            if (entryOffset >= 0)
            {
                cursorRow = entryOffset;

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
                cursorRow += layer2Size;
                cursorRow += 2;
                int layer1Size = nextByte();
                cursorRow += layer1Size;
                int layer0Size = nextByte();
                cursorRow += layer0Size;

                restoreData();

                // This return also skips the stage-3 drawClipped call and the cursor copy at the
                // end.
                if (stage == 3 && currentOpcode == 0 && GameController.state != 7) return;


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
                if (stage != 3)
                    drawClipped(flags1, flags2, layer2Flip, layer1Flip);
            }
        }

        if (stage == 3)
            drawClipped(0, 1, 255, -20);
        else if (stage == 1 && MultiTapInput.isActive())
            drawKeyboard(graphics);

        if (stage == 1 || stage == 2) surface.drawImage(cursor, 0, 0, Sprite.identity(20));
    }

    /**
     * Returns 1 or 2 when the point lies in an enabled 40x12 box along the bottom edge, and -1
     * otherwise. uiState[253] and uiState[254] are the enable flags that layoutItems sets.
     */
    private static int hitTestSoftKey(int px, int py)
    {
        if (stage == 3) return -1;
        if (uiState[253] == 1 && Trig.inRect(px, py, 50, 320-12, 40, 12)) return 1;
        if (uiState[254] == 1 && Trig.inRect(px, py, 90, 320-12, 40, 12)) return 2;
        return -1;
    }

    private static void drawSoftKeys(Graphics2 g)
    {

        if (stage == 1)
        {
            if (uiState[253] == 1) sprites[14].drawCell(g, 70, 320-10, 2, 0, 3, 0);
            if (uiState[254] == 1) sprites[14].drawCell(g, 110, 320-10, 3, 0, 3, 0);
        }
    }

    /**
     * The x and y arguments reach drawSpriteAt as the font entry index and the colors. A
     * backOffset of 0xff means no background command. offsets packs the label inset in its low 4
     * bits and the distance from the bottom in the bits above.
     */
    public static void drawClipped(int x, int y, int backOffset, int offsets)
    {
        if (channelLevels[0] == 0 && channelLevels[1] == 0) return;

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
        if (channelLevels[0] != 9 || channelLevels[1] != 9
                || !GameController.isStageDone() && GameController.state != 6
                || GameController.state == 6 && MatchController.matchState == 1
                    && (MatchController.subState == 11 || MatchController.subState == 1))
        {
            graphics.setClip(0, clipDeltaY, sw, sh);

             if (backOffset != 0xff)
             {
                 int bgCache;
                 restoreData();

                 // Reads a 16-bit little-endian command offset from entry backOffset of the table
                 // at the start of data. For example, backOffset 3 reads data[6] and data[7], and
                 // bytes 0x10,0x02 give 528. That command is drawn flush with the bottom edge.
                 bgCache = 0 + (((data[(backOffset << 1) + 0]&0xff)) | ((data[(backOffset << 1) + 1]&0xff)) << 8);
                 int cellH = measureHeight(bgCache);
                 drawCommand(bgCache, true, 0, clipDeltaY + sh - cellH, sw, cellH, 0);

                 drawSoftKeys(graphics);
             } else if (currentOpcode == 0 ||
                     currentOpcode == 7 ||
                     currentOpcode == 1 ||
                     currentOpcode == 6 ||
                     currentOpcode == 2 ||
                     currentOpcode == 3 ||
                     currentOpcode == 5 ||
                     currentOpcode == -23 || currentOpcode == -22 ||
                     currentOpcode == 14 || currentOpcode == 13 ||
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
                     && currentOpcode == 35 && !dirty) return;


            graphics.setClip(0, clipDeltaY, sw, sh);

            // drawText loads string channelLevels[0] into titleText and returns its length. With
            // mirrorMode off, the left label sits at x = offsets & 15 and y = sh - (offsets >> 4).
            // For stage 3's offsets of -20, that gives x 12 and y 322, and the right label gets x
            // 168.
            int llen = drawText(titleText, 0, channelLevels[0], 0);
            if (Sprite.mirrorMode != 0)
            {
                if (HudRenderer.debugFlag == 1) drawSpriteAt(272, 181, x, titleText, 0, llen, y, 0xFF, 33);
                else drawSpriteAt(48, 0, x, titleText, 0, llen, y, 0xFF, 17);
            } else drawSpriteAt(offsets & 15, sh-(offsets >> 4), x, titleText, 0, llen, y, 0xFF, 36);


            int rlen = drawText(titleText, 0, channelLevels[1], 0);
            if (Sprite.mirrorMode != 0)
            {
                if (HudRenderer.debugFlag == 1) drawSpriteAt(272, 0, x, titleText, 0, rlen, y, 0xFF, 17);
                else drawSpriteAt(48, sw - 13, x, titleText, 0, rlen, y, 0xFF, 17);
            } else drawSpriteAt(sw - (offsets & 15), sh - (offsets >> 4), x, titleText, 0, rlen, y, 0xFF, 36+4);

        }
    }

    /**
     * Reads bytes at cursorRow until a zero byte, which is consumed but not stored. Each byte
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
        int tmp = (dataBlob[byteCounter++] & 0xff);
        return tmp;
    }

    private static int readShort()
    {
        return (dataBlob[byteCounter++] & 0xff) | (dataBlob[byteCounter++] & 0xff) << 8;
    }

    private static int readInt()
    {
        return ((dataBlob[byteCounter++] & 0xff) | (dataBlob[byteCounter++] & 0xff) << 8 | (dataBlob[byteCounter++] & 0xff) << 16 | (dataBlob[byteCounter++] & 0xff) << 24);
    }

    private static int nextByte()
    {
        int tmp = (dataBlob[cursorRow++] & 0xff);
        return tmp;
    }

    private static int nextShort()
    {
        return (dataBlob[cursorRow++] & 0xff) | (dataBlob[cursorRow++] & 0xff) << 8;
    }

    private static int nextInt()
    {
        return ((dataBlob[cursorRow++] & 0xff) | (dataBlob[cursorRow++] & 0xff) << 8 | (dataBlob[cursorRow++] & 0xff) << 16 | (dataBlob[cursorRow++] & 0xff) << 24);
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
        // of cacheRows[3][offset] covering its full length. Any other format loads string format +
        // offset into out and returns out.replaceTokens(cacheRows[0]).
        SdkString tt;


        if ((format & 0x8000) != 0)
        {
            format = format & 0x7fff;
            int l1 = cacheRows[format][offset].length();

            tt = cacheRows[format][offset].substring(0, l1);

        } else
        {
            Log.getString2(format + offset, out);
            tt = out.replaceTokens(cacheRows[0]);
        }

        return tt;
    }


    public static int drawCellWidthSlot(int off, SdkString tmp, int x0, int y0)
    {

        // Selects font entry off with colors 0 and sets frameCount to -1, so the next drawSpriteAt
        // call always selects again. x0 and y0 go to getSubStringWidth as they stand.
        int imgi = dataBlob[dataEnd + off * 6 + 0] & 0xff;
        sprites[imgi].createImage(0);
        frameCount = -1;

        return Log.getSubStringWidth(tmp, x0, y0);
    }


    /**
     * Sets both the shared graphics field and the Log target to g before drawing. Later helpers
     * that use graphics will then draw on g.
     */
    public static void drawSprite(
            Graphics2 g, int x, int y, int imgIndex, SdkString tmp, int pos, int len, int colors, int cmd, int data0)
    {
        graphics = g;

        Log.setGraphics2(g);

        drawSpriteAt(x, y, imgIndex, tmp, pos, len, colors, cmd, data0);
    }

    public static void drawSpriteAt(
            int x, int y, int imgIndex, SdkString tmp, int pos, int len, int colors, int cmd, int data0)
    {
        // When mirrored, x and y are swapped first, then one axis is flipped. For example, (10,
        // 300) with debugFlag 0 becomes x 300, y 310. With debugFlag 1, x is flipped against 180
        // instead.
        if (Sprite.mirrorMode != 0)
        {
            int xt = x;
            x = y;
            y = xt;

            if (HudRenderer.debugFlag == 1) x = 180-x; else y = 320-y;
        }

        // Reselects only when the font index or colors differ from the cached pair, which avoids
        // repeating createImage for the same entry.
        if (frameCount != imgIndex || imgCache != colors)
        {
            int imgi = dataBlob[dataEnd + imgIndex * 6 + 0] & 0xff;

            sprites[imgi].createImage(colors);

            imgCache = colors;
            frameCount = imgIndex;
        }


        if (stage == 1 && imgIndex == 3)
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
                    Log.drawSubString(tmp, i, 1, xp, y0 + (Trig.cos(66) * z >> 16), Sprite.identity(data0));

                    int advance = measureLines(tmp, i, 1, imgIndex) + 1;
                    int advx = (Trig.sin(66) * advance >> 16);
                    int advy = (Trig.cos(66) * advance >> 16);
                    // The next step is the distance covered by the character width plus 1,
                    // projected through Trig.sin and Trig.cos of 66 and shifted right 16 bits.
                    // measureLines here also resets frameCount to -1.
                    z += Trig.isqrt(advx * advx + advy * advy);
                    i++;
                    continue;
                }

                int restX = x0 + (Trig.sin(66) * z >> 16);
                int restY = y0 + (Trig.cos(66) * z >> 16);
                // The remaining run uses font entry 0, is drawn 2 pixels lower, and records entry
                // 0 in the cache.
                sprites[dataBlob[dataEnd + 0 + 0] & 0xff].createImage(colors);
                imgCache = colors;
                frameCount = 0;
                restY += 2;

                Log.drawSubString(tmp, i, len - i, restX, restY, Sprite.identity(data0));
                return;
            }
            return;
        }

        Log.drawSubString(tmp, pos, len, x, y, Sprite.identity(data0));
    }

    /**
     * bankSize is the number of whole lines that fit in y1, and bonusPoints is the wrapped line
     * count. Example: y1 100 with line size 12 gives 8 lines. With 20 lines and credit 0, key 253
     * is off and key 254 is on, because 0 + 8 < 20. With credit 12, key 254 is off. The method
     * returns 20 * 12 = 240.
     */
    public static int layoutItems(int off, SdkString tmp, int x0, int y0, int x1, int y1)
    {

        int imgi = dataBlob[dataEnd + off * 6 + 0] & 0xff;
        sprites[imgi].createImage(0);
        frameCount = -1;

        Log.wrapSubString(tmp, x0, y0, frameWidths, x1, (short) 92);

        int height = Log.getLineSize();
        bankSize = y1 / height;
        bonusPoints = frameWidths[0];

         if (credit > 0) uiState[253] = 1; else uiState[253] = 0;
         if (credit + bankSize < bonusPoints) uiState[254] = 1; else uiState[254] = 0;

        return bonusPoints * height;
    }

    public static int getLineHeight(int off)
    {

        int imgi = dataBlob[dataEnd + off * 6 + 0] & 0xff;
        sprites[imgi].createImage(0);
        frameCount = -1;

        return Log.getLineSize();

    }

    /**
     * Returns the width of sub1 characters starting at sub0 in the font entry off, not a line
     * count. drawSpriteAt calls it with a count of 1 to get a single glyph width.
     */
    public static int measureLines(SdkString tmp, int sub0, int sub1, int off)
    {

        int imgi = dataBlob[dataEnd + off * 6 + 0] & 0xff;
        sprites[imgi].createImage(0);
        frameCount = -1;

        return Log.getSubStringWidth(tmp, sub0, sub1) ;

    }

    public static void drawScrolled(
            Graphics2 gx, int linei, int x, int y,
            int off, SdkString symbol, int accent, int lineval,
            int colors, int gap, int anchor, boolean numpad_cursor)
    {
        Log.setGraphics2(gx);

        if (frameCount != off || imgCache != colors)
        {
            int imgi = dataBlob[dataEnd + off * 6 + 0] & 0xff;

            sprites[imgi].createImage(colors);
            imgCache = colors;
            frameCount = off;
        }

        int lines;
        if (bonusPoints - linei <= bankSize) lines = bonusPoints - linei;
        else lines = bankSize;


        if (linei < 1) linei = 1;
        if (linei != 1) linei++;
        if (linei > bonusPoints)
        {
            linei = 1;
            lines = bonusPoints;
        }


        Log.drawWrappedString(symbol, frameWidths, linei, lines, x, y, Sprite.identity(anchor));

    }

    public static void drawPaged(
            Graphics2 gx, int linei, int x, int y, int accent, int off, SdkString symbol,
            int colors, int anchor, boolean numpad_cursor)
    {
        Log.setGraphics2(gx);

        if (frameCount != off || imgCache != colors)
        {
            int imgi = dataBlob[dataEnd + off * 6 + 0] & 0xff;

            sprites[imgi].createImage(colors);
            imgCache = colors;
            frameCount = off;
        }
        // Unlike drawScrolled, this always advances linei by one, including when linei is 0.
        linei++;
        Log.drawWrappedString(symbol, frameWidths, linei, x, y, accent, Sprite.identity(anchor));

    }

    // zeroPad != 0 keeps leading zeros
    public static int writeDecimal(byte[] buf, int be, int val, int len, int zeroPad)
    {
        // Writes at most len digits at buf[be], after a '-' if val is negative, and returns the
        // number of bytes written. Leading zeros are skipped unless zeroPad is set. The first
        // digit written turns zeroPad on, so zeros after it are kept. The last digit is always
        // written. Examples: 42 with len 4 gives "42" and returns 2. 12345 with len 3 gives "345".
        int l = 0;
        if (val < 0)
        {
            buf[be] = '-';
            val = -val;

            l = 1;
        }

        int power = 1;
        for (int i = len - 1; i > 0; i--) power *= 10;
        for (int i = len; i > 0; i--)
        {
            int v = (val / power) % 10;
            if (i == 1 || zeroPad != 0 || v != 0)
            {
                buf[be + l] = (byte) (v + '0');
                zeroPad = 1;
                l++;
            }

            power /= 10;
        }


        return l;
    }

    // 3x3 frame: corners keep their size, the middle row and column are repeated to fill w x h
    private static void layoutGrid(int start, int x, int y, int w, int h, int columns, int rows)
    {
        // At most 3 rows and columns are allowed, since the arrays hold 3 entries. The middle row
        // height and middle column width act as divisors, so they must be nonzero.
        int dh = 0;
        int[] cols = {0, 0, 0};
        int[] rows_h = {0, 0, 0};

        // Skips 2 bytes before the first sub-command. The first pass takes column widths from row
        // 0 and row heights from column 0, stepping with commandSize.
        start += 2;
        int first = start;
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                if (i == 0) cols[j] = measureSize(start);
                if (j == 0) rows_h[i] = measureHeight(start);
                start += commandSize(start);
            }
        }

        int cmd = first;
        int cy = y;
        for (int i = 0; i < rows; i++)
        {
            int nr = 1;
            // Example: h 100 with rows 10, 20, 10 gives 80 / 20 + 1 = 5 repeats. Pieces
            // overrunning the bottom band are cut to what remains, down to 0. Every piece height
            // is also capped at clipBounds[7].
            if (i == 1)
                nr = (h - (rows_h[0] + rows_h[2])) / rows_h[1] + 1;

            int rowStart = cmd;
            while (nr > 0)
            {
                int cx = x;
                // Each repeat of the middle row rewinds to the same commands, so they are drawn
                // again at the new cy.
                cmd = rowStart;
                for (int j = 0; j < columns; j++)
                {
                    int nc = 1;
                    if (j == 1)
                        nc = (w - (cols[0] + cols[2])) / cols[1] + 1;

                    int iw = cols[j];
                    if (i == 1 && cy + rows_h[i] > y + h - rows_h[2])
                        dh = Trig.min(y + h - rows_h[2] - cy, clipBounds[7]);
                    else
                        dh = Trig.min(rows_h[i], clipBounds[7]);

                    while (nc > 0)
                    {
                        if (j == 1 && cx + cols[j] >= x + w - cols[2])
                            iw = x + w - cols[2] - cx;

                        drawCommand(cmd, false, cx, cy, iw, dh, 0);

                        cx += cols[j];
                        nc--;
                    }

                    // After the middle column, cx snaps to the right column's start, however far
                    // the repeated pieces went.
                    if (j == 1) cx = x + w - cols[2];

                    cmd += commandSize(cmd);
                }
                cy += dh;

                nr--;
            }

            if (i == 1) cy = y + h - rows_h[2];
        }
    }

    /**
     * The first byte of a command is its type. Types 5, 7, 8, 12 and 16 give literal widths. Types
     * 1 and 3 use a sprite cell width. Type 6 multiplies: a count of 4 with 16-pixel cells gives
     * 64. Types 4 and 10 sum three sub-commands side by side. Unknown types give 0.
     */
    private static int measureSize(int start)
    {
        int w = 0, w2 = 0;
        switch (data[start] & 0xff)
        {
            case 1:
                w = sprites[data[start + 2] & 0xff].getCellWidth(data[start + 3] & 0xff);
                break;

            case 5:
                w = data[start + 2] & 0xff;
                break;

            case 3:
                w = sprites[data[start + 2] & 0xff].getCellWidth(0);
                break;

            case 6:
                w = data[start + 3] & 0xff;
                w2 = sprites[data[start + 2] & 0xff].getCellWidth(0);
                w = w2 * w;
                break;

            case 7:
            case 8:
            case 12:
                w = data[start + 2] & 0xff;
                break;

            case 16:
                {
                w = (data[start + 3] & 0xff) << 0;
                }
                break;

            case 4:
            case 10:
                {
                start += 2;
                for (int i = 0; i < 3; i++)
                {
                    w2 = measureSize(start);
                    w += w2;

                    start += commandSize(start);
                }
                }
                break;


            case 11:
                {
                // width of the first layer
                start += 2;

                w2 = measureSize(start);
                w += w2;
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
        int h2 = 0;
        int h = 0;

        switch (data[cmd] & 0xff)
        {
            case 1:
                h = sprites[data[cmd + 2] & 0xff].getCellHeight(data[cmd + 3] & 0xff);
                break;

            case 5:
                h = data[cmd + 3] & 0xff;
                break;

            case 3:
                h = sprites[data[cmd + 2] & 0xff].getCellHeight(0);
                break;

            case 6:
                h2 = sprites[data[cmd + 2] & 0xff].getCellHeight(0);
                h = h2;
                break;

            case 7:
            case 8:
            case 12:
                h = data[cmd + 3] & 0xff;
                break;

            case 16:
                {
                h = (data[cmd + 5] & 0xff) << 0;
                }
                break;

            case 10:
                {
                // height of the first layer
                cmd += 2;

                h2 = measureHeight(cmd);
                h += h2;
                }
                break;


            case 11:
                {
                cmd += 2;

                for (int i = 0; i < 3; i++)
                {

                    h2 = measureHeight(cmd);
                    h += h2;

                    cmd += commandSize(cmd);
                }
                }
                break;


            case 4:
                cmd += 2;
                for (int i = 0; i < 3; i++)
                {
                    h2 = measureHeight(cmd);
                    h += h2;

                    for (int j = 0; j < 3; j++) cmd += commandSize(cmd);
                }
                break;

            default:
                break;
        }

        return h;
    }


}
