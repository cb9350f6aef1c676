/*
 * Keeps static state for a two-side match screen and provides the helpers that read and change it.
 * queueMove writes a (target, length) pair into glyphSteps at the side's columnMap slot, then
 * swapUnits reads that pair back, swaps the two units and their order entries, and advances
 * columnMap; hasPendingMoves compares columnMap with doneCounts. layoutTextLines fills a per-text
 * state array that drawTextLines reads and advances on every frame to scroll text. The class also
 * computes a rating from 0 to 100 for the unit at frameCounter, splits a cost across six levels,
 * and builds per-side event log strings; the arrays it indexes, such as layoutTable, glyphSteps,
 * columnMap and flagsTable, are not allocated here.
 */
package unnamed;

final class AnimationScript
{

    /**
     * Index of the first panel sprite; refreshPanels draws slot 0 with sprites[2] and slot 1 with
     * sprites[3].
     */
    private static final int PANEL_SPRITE = 2;

    /**
     * Two counters that resetPairCounts sets back to zero.
     */
    private static int[] mirrorFlags = new int[2];
    private static boolean initialized = true;

    public static int[] statValues;

    public static int frameCounter2;

    public static Bitmap[] frames;
    private static GraphicsContext[] canvases;
    public static int drawn;
    public static int variant;

    private static StringBuffer textBuffer;
    private static StringBuffer textBuffer2;
    private static byte[] dataBlock;
    private static int hitLeft;
    private static int altScriptPos;
    private static int headerA;
    private static int colEnd;
    private static int baseOffset;
    private static int blockStart;
    private static byte[] compressedData;
    private static int phase;
    public static Sprite[] sprites;
    /**
     * Index of the own-team unit that computeScore and computeStepCosts read from Board.players.
     */
    public static int frameCounter = 0;
    private static int[] costTable = new int[7];
    private static int[] levelCounts = new int[6];
    /**
     * Per-level costs that applyLevelCosts copies into config[39..44] for levels whose
     * config[33+i] is not 100.
     */
    private static int[] baseCosts = new int[6];
    /**
     * Indexed by unit field 11; swapUnits swaps its entries when it swaps two own-team units.
     */
    public static int[] colorTable2 = new int[18];
    private static short[] shortBuffer;
    private static int counterK;
    public static int[] config;
    public static int[] counterTable;
    private static int defaultAction;

    /**
     * lastAtlas and lastFrame hold the font index and palette applied last, so setPalette runs
     * only on a change; the initial -1 makes the first call always apply one.
     */
    public static int lastAtlas = -1;
    private static int lastFrame = -1;
    public static TextBuffer[][] labels;
    private static TextBuffer headerText;
    private static TextBuffer[] eventQueue = new TextBuffer[2];
    public static TextBuffer[] buttons = new TextBuffer[2];
    private static TextBuffer activeButton;
    /**
     * For each unit index, bits 0-2 hold a hit counter, bits 3-5 a level (flagA in getTileState)
     * and bits 6-8 the flagB bits; the entry at index+20 holds hit tallies in bits 8-15 and 16-23.
     */
    public static int[] flagsTable;
    public static TextBuffer tempText = new TextBuffer();
    private static TextBuffer dialogText = new TextBuffer();
    static byte[] dataBlob;

    private static byte[][] spriteData;
    public static boolean boardActive;
    private static byte lastTile = -1;

    public static int difficulty;

    private static int bottomMargin;
    public static boolean confirming = false;

    /**
     * Labels indexed as [side][unit index], the same fields 12 and 11 that getUnitLabel reads.
     */
    public static TextBuffer[][] cellImages;
    public static int[] adjust;
    private static TextBuffer[] iconRows;

    static byte[] byteValues = new byte[46];
    /**
     * Two order rows of 18 entries each: row 0 for the own team and row 1 for the other team.
     * swapUnits permutes them and resetTileOrder restores the identity order.
     */
    public static int[][] layoutTable;
    /**
     * Six entries per side, which hold three (target, length) pairs; resetMoveCounts fills them
     * with -1.
     */
    public static int[][] glyphSteps;
    /**
     * Number of moves queued per side; it is also the slot where the next pair is written.
     */
    public static int[] columnMap;
    public static int[] doneCounts;
    private static TextBuffer[] altImages;
    private static TextBuffer[] alternateTexts;
    private static int[][] overlayIndex;
    private static boolean[] logFlags;
    private static Bitmap bgImage;
    private static Bitmap bgImage2;

    /**
     * Each slot gets a new bitmap sized to frame 0 of the panel sprite. Its canvas is stored
     * before renderPanel runs with the slot's value. The panel sprite frame chosen by
     * counterTable[5] or counterTable[6] is drawn afterwards, so it lands on top of whatever
     * renderPanel put on that canvas.
     */
    private static void refreshPanels(int topValue, int bottomValue)
    {
        int x = sprites[PANEL_SPRITE].getFrameWidth(0);
        int y = sprites[PANEL_SPRITE].getFrameHeight(0);

        for(int slot=0; slot<2; slot++)
        {
            if(frames[slot] != null)
            {
                frames[slot]  = null;
            }
            frames[slot] = FontRenderer.createImage(x, y);
            canvases[slot] = frames[slot].getGraphics();
            renderPanel(slot, (slot==0) ? topValue : bottomValue);

            int offset = counterTable[slot+5];
            sprites[PANEL_SPRITE+slot].drawFrame(canvases[slot], 0, 0, offset, 0, 20, 0);
        }
    }

    /**
     * Copies field 79 of each of the own team's 18 units into adjust, using the unit slot as the
     * index.
     */
    public static void loadUnitOrder(){
        int queue = Game.ownTeam();
        for(int i = 0; i<18; i++)
        {
            adjust[i] = Board.players[queue][i][79];
        }
    }

    /**
     * Looks the label up by field 12 (the side, which recordHit compares with Game.ownTeam) and by
     * field 11.
     */
    public static TextBuffer getUnitLabel(int []unit){
        return cellImages[unit[12]][unit[11]];
    }

    /**
     * Maps a board position through the side's order row, so once swapUnits has permuted the row,
     * the label shown at a position follows the unit that moved there.
     */
    private static TextBuffer getTileLabel(int index, boolean first)
    {
        int[] order = first ? layoutTable[0] : layoutTable[1];
        int side = first ? Game.ownTeam() : Game.otherTeam();
        return cellImages[side][order[index]];
    }

    /**
     * Text ids for names start 33 after the index.
     */
    public static TextBuffer getNameLabel(int index)
    {
        return FontRenderer.loadText(index+33, null);
    }

    private static void resetTileOrder()
    {
        for(int side = 0; side < 2; side++)
        {
            for(int i = 0; i < 18; i++)
            {
                layoutTable[side][i] = i;
            }
        }
    }

    private static void redrawBoard()
    {
        // The 0x700000 bits are the swap marks that swapUnits sets and that getTileState reports.
        // setSlots runs only when the active player carries none of them.
        if(isInteractive() && (Board.activePlayer[6] & 0x700000) == 0)
        {
            setSlots(230, 0);
        }
        else
        {
            transferRegisters(true);
            if(confirming){
                // On confirm, counterTable[1] and counterTable[2] go to statValues for difficulty
                // 1, or to byteValues for difficulty 3. The byte cast keeps the low 8 bits, so 300
                // is stored as 44.
                switch(difficulty){
                    case 1:
                        statValues[5] = counterTable[1];
                        statValues[6] = counterTable[2];
                        break;
                    case 3:
                        byteValues[1] = (byte)counterTable[1];
                        byteValues[2] = (byte)counterTable[2];
                        break;
                    default:
                        break;
                }
                // config[202] is narrowed to short before it is stored in the own team's
                // teamStats[4].
                Board.teamStats[Game.ownTeam()][4] = (short)config[202];
                switchState(variant, 2);
            } else if (Game.screenMode == 5){
                handleState(15);
            } else if (difficulty == 2){
                handleState(19);
            } else if (difficulty == 3) {
                handleState(32);
            } else if (difficulty == 1){
                handleState(17);
            } else {
                handleState(defaultAction);
            }
        }

        // Every Throwable from saveGame is swallowed, so a failed save never stops the redraw
        // path.
        try
        {
            saveGame();
        }
        catch(Throwable e1)
        {
        }
    }

    // Returns the status icon index for a tile, or -1 when it shows none.
    private static int getTileState(int index, int side)
    {
        final int[] unit = Board.players[side][index];
        // Both flags are read through row 0 of the order table. flagA is the level field that
        // recordHit raises, and flagB covers bits 6-8.
        final int flagA = flagsTable[0+layoutTable[0][index]] & 0x38;
        final int flagB = flagsTable[0+layoutTable[0][index]] & 0x1c0;

        if(boardActive)
        {
            final int status = unit[6];
            int kind = unit[61];

            // Swap marks take precedence over everything else: 0x400000 gives icon 2, and 0x100000
            // or 0x200000 alone give icon 3.
            if((status & 0x700000) != 0)
            {
                return ((status & 0x400000) != 0) ? 2 : 3;
            }
            // The first eleven slots and the rest use different rules. A counterTable[9] value of
            // 255 turns off every test that reads it.
            if(index < 11)
            {
                if(counterTable[9] != 255 && Board.targetPlayer != null && (Board.targetPlayer[6] & 0x40000) != 0)
                {
                    return 7;
                }
                else if((counterTable[9] == 0 && index != 0)
                        || (index == 0 && counterTable[9] != 255 && counterTable[9] != index && counterTable[9] < 11))
                {
                    return 6;
                }
                else if(columnMap[side] >= 3
                        && counterTable[9] != 255
                        && counterTable[9] >= 11)
                {
                    return 4;
                }
                else if(kind == 2)
                {
                    return 1;
                }
            }
            else
            {
                if(flagA != 0)
                {
                    return 5;
                }
                else if(flagB != 0 || (status & 0x40000) != 0)
                {
                    return 0;
                }
                else if( columnMap[side] >= 3
                        && counterTable[9] != 255
                        && counterTable[9] < 11)
                {
                    return 4;
                }
            }
        }
        else
        {
            // When the board is inactive, flagB is checked before flagA, which is the reverse of
            // the active-board order for slots 11 and above.
            if(flagB != 0)
            {
                return 0;
            }
            else if(flagA != 0)
            {
                return 5;
            }
        }

        return -1;
    }

    /**
     * Swaps only the element at index; the other elements of the two arrays are left as they are.
     */
    public static void swapTileEntries(int[] tiles, int[] other, int index){
        final int tmp = tiles[index];
        tiles[index] = other[index];
        other[index] = tmp;
    }

    /**
     * Clears the queued and done counts, then marks every (target, length) slot of both sides as
     * -1.
     */
    public static void resetMoveCounts()
    {
        for(int side = 0; side < 2; side++)
        {
            doneCounts[side] = 0;
            columnMap[side] = 0;
        }
        for(int side = 0; side < 2; side++)
        {
            for(int j = 0; j < 6; j++)
            {
                glyphSteps[side][j] = -1;
            }
        }
    }

    /**
     * Returns true when either side has queued moves that doneCounts has not caught up with;
     * doneCounts is advanced outside this class.
     */
    public static boolean hasPendingMoves()
    {
        boolean pending = false;
        for(int side = 0; side < 2; side++)
        {
            if(doneCounts[side] != columnMap[side])
            {
                pending = true;
            }
        }
        return pending;
    }

    private static boolean isInteractive()
    {
        return boardActive && Board.activePlayer != null;
    }

    private static void swapUnits(int action, boolean flag)
    {
        // Action 0 selects the own team and any other value selects the other team, matching the
        // order rows layoutTable[0] and layoutTable[1].
        int side = (action == 0) ? 1 : 0;
        int adjustedSide = (side != 0) ? Game.ownTeam() : Game.otherTeam();

        // Reads the pair at the current columnMap slot before columnMap is incremented below, so
        // the pair must already be written there, as queueMove does. The stored length serves as
        // the first unit index.
        final int first = getMoveLength(adjustedSide, columnMap[adjustedSide]);
        final int second = getMoveTarget(adjustedSide, columnMap[adjustedSide]);
        final int[] unitA = Board.players[adjustedSide][first];
        final int[] unitB = Board.players[adjustedSide][second];

        // These marks make getTileState report icon 3 and stop redrawBoard's setSlots branch.
        unitA[6] |= 0x200000;
        unitB[6] |= 0x100000;

        //swap field 10 of the two units
        swapTileEntries(unitA, unitB, 10);

        // Swapping the same two positions in the order row makes getTileLabel show each unit's
        // label at the other's position.
        int tmpOrder = layoutTable[action][first];
        layoutTable[action][first] = layoutTable[action][second];
        layoutTable[action][second] = tmpOrder;

        // Only own-team swaps also exchange the colorTable2 and adjust entries keyed by each
        // unit's field 11.
        if(side != 0)
        {
            int tmpColor = colorTable2[unitA[11]];
            colorTable2[unitA[11]] = colorTable2[unitB[11]];
            colorTable2[unitB[11]] = tmpColor;
            int tmpAdjust = adjust[unitA[11]];
            adjust[unitA[11]] = adjust[unitB[11]];
            adjust[unitB[11]] = tmpAdjust;
        }

        if(isInteractive())
        {
            Board.targetPlayer = null;
        }

        // Incremented last, so the next move writes the next pair. hasPendingMoves now reports
        // work until doneCounts catches up.
        columnMap[adjustedSide]++;
    }

    // Each side stores a (target, length) pair per move: target at index*2, length at index*2+1.
    private static void setMoveLength(int index, int length, int side)
    {
        glyphSteps[side][(index<<1)+1] = length;
    }

    /**
     * The target occupies the even slot of the pair.
     */
    private static void setMoveTarget(int index, int target, int side)
    {
        glyphSteps[side][index<<1] = target;
    }

    public static int getMoveLength(int side, int index)
    {
        return glyphSteps[side][(index<<1)+1];
    }

    public static int getMoveTarget(int side, int index)
    {
        return glyphSteps[side][index<<1];
    }

    /**
     * Side 0 means the own team. For example, when the own team has one queued move, the target
     * goes to glyphSteps[own][2] and the length to [3]; swapUnits then swaps the units at those
     * two indices and sets columnMap to 2.
     */
    public static void queueMove(int target, int length, int side)
    {
        int actual = (side==0) ? Game.ownTeam() : Game.otherTeam();
        setMoveLength(columnMap[actual], length, actual);
        setMoveTarget(columnMap[actual], target, actual);
        swapUnits(side, false);
    }

    /**
     * Fills the state array that drawTextLines uses. Slot 0 is x, 1 is y, 2 the visible count, 3
     * the first index, 4 the mode, 5 the scroll delay, 6 the hold time, 7 a no-scroll flag and 8
     * the anchor choice. Only modes 2 and 3 set a position; other modes leave slots 0, 1 and 3 as
     * they were.
     */
    public static void layoutTextLines(int[] candidates, int mode, int x, int y, int width, int height, TextBuffer text, int fontIndex, boolean flip, int scrollDelay, int holdTime, boolean done)
    {
        int usedHeight = 0;
        candidates[8] = 0;
        candidates[7] = 0;
        candidates[4] = mode;
        candidates[5] = scrollDelay;
        candidates[6] = holdTime;
        candidates[2] = 0;

        // A font change resets the palette to 0 and records it in lastFrame. drawTextLines then
        // re-applies its palette, because lastFrame differs.
        if(lastAtlas != fontIndex)
        {
            // The font data holds six bytes per font, and the first byte, read unsigned, selects
            // the sprite.
            sprites[dataBlock[baseOffset + fontIndex * 6] & 0xff].setPalette(0);
            lastFrame = 0;
            lastAtlas = fontIndex;
        }

        switch(mode)
        {
            case 2: //wrapped lines
                measureWrapped(fontIndex, text, text.length(), width, height);
                candidates[0] = x;
                candidates[1] = y;
                candidates[3] = 0;

                if(text.length() == 0)
                {
                    return;
                }

                // Counts lines until their summed height reaches height+40 or counterK lines. The
                // do-while always counts at least one line. With a line height of 12 and a height
                // of 100, the sum reaches 144 at the twelfth line, so 12 lines are counted if
                // counterK allows.
                do
                {
                    candidates[2]++;
                }
                while( ( usedHeight+=measureSpriteWidth(fontIndex)) < height+40
                        && candidates[2] < counterK);
                return;
            case 3: //single line scrolling sideways
                candidates[1] = y;
                // The text starts 20 pixels past the right edge, or 20 pixels past the middle when
                // done is set.
                if(done)
                {
                    candidates[0] = x + 20 + (width / 2);
                }
                else
                {
                    candidates[0] = x + width + 20;
                }
                candidates[3] = 0;
                if(text.length() == 0)
                {
                    return;
                }
                // Counts characters from index 0 until their width reaches width+40 or the text
                // ends.
                do
                {
                    candidates[2]++;
                    if( FontRenderer.substringWidth(text, candidates[3], candidates[2] ) >= width+40)
                    {
                        return;
                    }
                }
                while(candidates[2] < text.length());
                return;
            case 4:
                return;
            default:
                return;
        }
    }

    public static void drawTextLines(GraphicsContext gc, int x, int y, int width, int height, TextBuffer text, int fontIndex, int palette, int[] candidates, int scrollDelay, int holdTime)
    {
        // Empty text returns before the clip is set, so drawn is not set either.
        if(text.length() == 0)
        {
            return;
        }

        // candidates[8] chooses which of the two values is passed to Sprite.mapAnchor.
        int margin = (candidates[8] == 0) ? 20 : 17;
        Sprite.setClip(gc, x, y, width, height);

        if(lastAtlas != fontIndex)
        {
            sprites[dataBlock[baseOffset + fontIndex * 6] & 0xff].setPalette(palette);
            lastFrame = palette;
            lastAtlas = fontIndex;
        }

        switch(candidates[4])
        {
            case 2:
                boolean vScroll = false;
                // The hold time counts down by one per call, and vertical scrolling cannot start
                // until it reaches zero.
                if(candidates[6] <= 0)
                {
                    // Scrolling is needed only when there are more lines than fit. For a height of
                    // 100 and a line height of 12, that is more than 100/12+1 = 9 lines.
                    if(candidates[2] > (height / measureSpriteWidth(fontIndex)) + 1)
                    {
                        // Scrolls on every candidates[5]-th frame; that value is a modulus divisor
                        // here, so it must be nonzero.
                        if(PitchScene.frameCount % candidates[5] == 0)
                        {
                            vScroll = true;
                        }

                        if(MainCanvas.screenId == 7)
                        {
                            vScroll = false;
                        }
                    }
                    else
                    {
                        candidates[7] = 1; //no scrolling necessary
                    }
                }
                else
                {
                    candidates[6]--;
                }

                if(vScroll == true)
                {
                    //advance by one line
                    if(candidates[1] < y-20 && candidates[3]+candidates[2] < counterK)
                    {
                        candidates[1] += measureSpriteWidth(fontIndex);
                        candidates[3]++;
                    }
                    else if(candidates[1] < y-20)
                    {
                        candidates[1] += measureSpriteWidth(fontIndex);
                        candidates[3]++;
                        candidates[2]--;
                    }
                }
                FontRenderer.prepare(gc);
                // The check above compares only the font, so the palette is re-checked here before
                // drawing.
                if(lastAtlas != fontIndex || lastFrame != palette)
                {
                    sprites[dataBlock[baseOffset + fontIndex * 6] & 0xff].setPalette(palette);
                    lastFrame = palette;
                    lastAtlas = fontIndex;
                }
                // Passes the first line index plus one, the visible count and the current
                // position.
                FontRenderer.drawLines(text, shortBuffer, candidates[3] + 1, candidates[2], candidates[0], candidates[1], Sprite.mapAnchor(margin));
                if(vScroll == true)
                {
                    // Moving up one pixel on each scrolling frame produces the smooth upward
                    // scroll.
                    candidates[1]--;
                }
                break;
            case 3:
                // A count of zero means the line has not been laid out, so it is laid out again
                // from the right edge.
                if(candidates[2] == 0)
                {
                    layoutTextLines(candidates, candidates[4], x, y, width, height, text, fontIndex, false, scrollDelay, holdTime, false);
                }
                //scroll text to the left across the screen
                if(candidates[0] < x-20 && candidates[3]+candidates[2] < text.length())
                {
                    candidates[0] += FontRenderer.substringWidth(text, candidates[3], 1);
                    candidates[3]++;
                }
                else if(candidates[0] < x - 20)
                {
                    candidates[0] += FontRenderer.substringWidth(text, candidates[3], 1);
                    candidates[3]++;
                    candidates[2]--;
                }
                drawScrolledTextLine(gc, candidates[0], y, fontIndex, text, candidates[3], candidates[2], palette, 20);
                // Moving left one pixel on each call scrolls the line across the screen.
                candidates[0]--;
                break;
            default:
                break;
        }

        drawn = 1;
    }

    /**
     * The parameters are used as follows: x selects the frame, y is the starting horizontal
     * position, width is the vertical position and step is the total span. The clip runs from the
     * current clip top to 320. With a frame width of 24 and a step of 60, copies are drawn at y,
     * y+24 and y+48, and the last one is clipped.
     */
    public static void drawSpriteRow(GraphicsContext gc, Sprite sprite, int x, int y, int width, int step)
    {
        final int span = sprite.getFrameWidth(x);
        sprite.getFrameHeight(x);
        final int clipY = gc.getClipY();
        Sprite.setClip(gc, y, clipY, step, 320 - clipY);

        for(int i = y; i < y + step; i += span)
        {
            sprite.drawFrame(gc, i, width, x, 0, 20, 0);
        }
    }

    /**
     * Draws a nine-piece frame whose width is fixed at 122 pixels and whose height is given by
     * height. The corner and edge pieces use frames 0-3 and 4-7, and the middle cell passes -1.
     * Middle pieces repeat to fill the space between the corners, and the last copy is clipped so
     * it does not overlap the far corner.
     */
    public static void drawSpriteGrid(GraphicsContext gc, Sprite sprite, int x, int y, int width, int height, int cols, int rows)
    {
        int[] sizeA = {0,0,0};
        int[] sizeB = {0,0,0};
        int[] order = {0,1,2,3,-1,4,5,6,7};
        int clipCount = 0;
        int clip = Sprite.getClipTop(gc);

        for(int i = 0; i < 3; i++)
        {
            sizeA[i] = sprite.getFrameWidth(i);
        }

        for(int i = 0; i < 3; i++)
        {
            sizeB[i] = sprite.getFrameHeight(i);
        }

        int cy = y;

        for(int row = 0; row < 3; row++)
        {
            int repeat = 1;

            if(row == 1){
                // For example, with row heights {10, 8, 10} and a height of 100, this gives 80/8+1
                // = 11 repeats. The eleventh starts at y+90 and receives a clip height of 0.
                repeat = ((height-(sizeB[0]+sizeB[2]))/sizeB[1])+1;
            }

            while (repeat > 0)
            {
                int cx = x;

                for(int col = 0; col < 3; col++)
                {
                    int count = 1;
                    if(col == 1)
                    {
                        count = ((122 - (int)(sizeA[0]+sizeA[2]))/ (int)(sizeA[1]))+1;
                    }

                    int w = sizeA[col];

                    if ((row == 1) && (cy + sizeB[row] > (y + height) - sizeB[2])) {
                        clipCount = ((y + height) - sizeB[2]) - cy;
                    } else {
                        clipCount = sizeB[row];

                    }
                    while (count > 0)
                    {
                        if(col == 1 && cx + sizeA[col] >= x + 122 - sizeA[2])
                        {
                            w = (x + 122 - sizeA[2]) - cx;
                        }

                        int clipTop = cy;
                        int clipH = clipCount;

                        // Pieces that start above the original clip top are trimmed down to it, so
                        // nothing is drawn above that line.
                        if (cy < clip) {
                            clipH -= clip - cy;
                            clipTop = clip;
                        }

                        Sprite.setClip(gc, cx, clipTop, w, clipH);
                        sprite.drawFrame(gc, cx, cy, order[row*3+col], 0, 20, 0);
                        cx += sizeA[col];
                        count--;
                    }
                    if(col == 1)
                    {
                        // The right column always starts at x+122 minus its width, whatever the
                        // middle pieces covered.
                        cx = (x + 122 - sizeA[2]);
                    }
                }
                cy += clipCount;
                repeat--;
            }
            if(row == 1)
            {
                // The bottom row is placed flush with y+height, whatever the middle rows covered.
                cy = (y + height) - sizeB[2];
            }
        }
    }

    public static void resetPairCounts()
    {
        mirrorFlags[0] = 0;
        mirrorFlags[1] = 0;
    }

    /**
     * Must run before updateLogText, which indexes these arrays without checking them.
     */
    private static void initLogBuffers()
    {
        altImages = new TextBuffer[2];
        alternateTexts = new TextBuffer[2];
        overlayIndex = new int[2][9];
        logFlags = new boolean[2];
        for(int i = 0; i < 2; i++)
        {
            altImages[i] = new TextBuffer(1024, 0);
            altImages[i].setLength(0);
            logFlags[i] = false;
            alternateTexts[i] = new TextBuffer(1024, 0);
            alternateTexts[i].setLength(0);
        }
    }

    /**
     * The side comes from field 12 of the event unit and is flipped when matchType is 9. altImages
     * keeps a running log separated by commas. alternateTexts is rebuilt on every call and holds
     * only the latest entry, on that side. For example, two events give "A suffix,  B suffix" in
     * the log but only "B suffix" in the latest entry.
     */
    public static void updateLogText()
    {
        if(Board.eventPlayer != null)
        {
            int side = Board.eventPlayer[12];

            if(Game.matchType == 9)
            {
                side ^= 1;
            }

            if(altImages[side].length() > 0)
            {
                altImages[side].append(",  ");
            }

            altImages[side].append(getUnitLabel(Board.eventPlayer));

            for(int i = 0; i < 2; i++)
            {
                alternateTexts[i] = new TextBuffer(500, 0);
                alternateTexts[i].setLength(0);

                if(i == side)
                {
                    alternateTexts[i].append(getUnitLabel(Board.eventPlayer));
                }
            }

            // For match type 9, the name text from drawNameAt(tempText, 620, 15) is added in
            // parentheses to both texts.
            if(Game.matchType == 9)
            {
                altImages[side].append(" (");
                drawNameAt(tempText, 620, 15);
                altImages[side].append(tempText);
                altImages[side].append(")");

                alternateTexts[side].append(" (");
                drawNameAt(tempText, 620, 15);
                alternateTexts[side].append(tempText);
                alternateTexts[side].append(")");
            }

            altImages[side].append(" ");
            altImages[side].append(PitchScene.suffixText);

            alternateTexts[side].append(" ");
            alternateTexts[side].append(PitchScene.suffixText);
        }
    }

    private static void markLogsReady()
    {
        for(int i = 0; i < 2; i++)
        {
            logFlags[i] = true;
        }
    }

    /**
     * Kind 2 always passes, kind 0 passes when state equals other, and state 0 passes for any
     * kind. For kind 1, states 1 and 3 pass when other equals state or is 2, and state 2 passes
     * when other is nonzero. For example, (2, 1, 1) is true and (1, 3, 1) is false.
     */
    public static boolean canAct(int state, int other, int kind)
    {
        if(kind == 2 || (kind == 0 && state == other))
        {
            return true;
        }

        switch(state)
        {
            case 0:
                return true;
            case 1:
                if(kind == 1 && (state == other || other == 2))
                {
                    return true;
                }
                break;
            case 2:
                if(kind == 1 && other != 0)
                {
                    return true;
                }
                break;
            case 3:
                if(kind == 1  && (state == other || other == 2))
                {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * For each level i from 0 to 5, a config[33+i] value of 100 sets its cost config[39+i] to 10;
     * otherwise the cost comes from baseCosts.
     */
    private static void applyLevelCosts()
    {
        for(int i = 0; i < 6; i++)
        {
            if(config[i+33] == 100)
            {
                config[i+33] = 100;
                config[i+39] = 10;
            }
            else
            {
                config[i+39] = baseCosts[i];
            }
        }
    }

    /**
     * Field 61 always increments. Only own-team units update flagsTable.
     */
    public static void recordHit(int[] unit)
    {
        final int index = unit[11];
        unit[61]++;

        if(unit[12] == Game.ownTeam())
        {
            int hits = flagsTable[index] & 7;
            hits++;

            flagsTable[index] &= ~7;

            // Every second hit resets the counter and raises the level, and level 0 jumps directly
            // to 2. For example, a level of 1 with 1 hit becomes a level of 2 with 0 hits, which
            // is flags value 16.
            if(hits >= 2)
            {
                int level = (flagsTable[index] & 56) >> 3;
                flagsTable[index] &= ~56;

                if(level == 0){
                    level++;
                }

                flagsTable[index] |= ((level+1) << 3);
                hits = 0;
            }
            flagsTable[index] |= hits;

            // Bits 8-15 of the entry at index+20 count every hit by this unit.
            int countA = (flagsTable[index+20] >> 8) & 255;
            countA++;

            flagsTable[index+20] &= ~65280;
            flagsTable[index+20] |= (countA << 8);

            // When field 61 reaches exactly 2, the level is raised once more and bits 16-23 of the
            // entry at index+20 are incremented.
            if(unit[61] == 2)
            {
                int level2 = (flagsTable[index] & 56) >> 3;
                flagsTable[index] &= ~56;
                if(level2 == 0){
                    level2++;
                }
                flagsTable[index] |= ((level2+1) << 3);

                int countB = (flagsTable[index+20] >> 16) & 255;
                countB++;

                flagsTable[index+20] &= ~16711680;
                flagsTable[index+20] |= (countB << 16);
            }
        }
    }

    /**
     * Tiles 24-pixel images beyond width and height so that partial tiles fill the clipped edges;
     * variant 1 uses the second image.
     */
    public static void drawTiledBackground(GraphicsContext gc, int x, int y, int width, int height)
    {
        Sprite.setClip(gc, x, y, width, height);
        for(int dx = 0; dx <= width+24; dx += 24)
        {
            for(int dy = 0; dy <= height+24; dy += 24)
            {
                int py = y+dy;
                int px = x+dx;
                GraphicsContext target = gc;
                if(variant == 1)
                {
                    Sprite.drawImage(target, bgImage2,px, py);
                }
                else
                {
                    Sprite.drawImage(target, bgImage, px, py);
                }
            }
        }
    }

    private static int computeScore()
    {
        int bonus = 0;
        int side = Game.ownTeam();
        final int[] stats;
        // positionGroup must return 1 to 3, because the weight table holds three rows of six
        // weights.
        int rank = Helpers.positionGroup((stats = Board.players[Game.ownTeam()][frameCounter])[55]);
        final int sumA = stats[68] + stats[67];
        final int weightBase = (rank-1)*6;

        final int[] weights =
        {
            /*1st*/ 10,  3,  5,  15, 3, -20,
            /*2nd*/ 10,  3,  7,  10, 4, -20,
            /*3rd*/ 15,  6,  5,  6,  2,-20
        };

        int total = 0;

        total += (stats[69])*weights[weightBase];
        total += (sumA)*weights[weightBase+1];
        total += (stats[65])*weights[weightBase+2];
        total += (stats[70])*weights[weightBase+3];

        // The bonus is the unit's field 76 as a percentage of teamStats[7]. It stays 0 when that
        // total is not positive, which also avoids dividing by zero.
        if(Board.teamStats[Game.ownTeam()][7] > 0){
            bonus = (Board.players[Game.ownTeam()][frameCounter][76]*100)/Board.teamStats[Game.ownTeam()][7];
        }

        total += (bonus)*weights[weightBase+4];
        total += (stats[73])*weights[weightBase+5];

        // Adds 15 when the own team's teamStats[6] is higher, 8 when it is equal, and 10 more for
        // rank 1 when the opponent's value is 0.
        if(Board.teamStats[side][6] > Board.teamStats[side^1][6]){
            total += 15;
        } else if(Board.teamStats[side][6] == Board.teamStats[side^1][6]){
            total += 8;
        }

        if(Board.teamStats[side^1][6] == 0 && rank == 1){
            total += 10;
        }

        // The result is clamped to 0-100. For example, at rank 1 with stats 69=2, 67+68=3, 65=1,
        // 70=0, a bonus of 0, 73=1 and equal values, the sum is 20+9+5-20+8 = 22.
        total = MathUtil.min(MathUtil.max(total, 0), 100);

        return total;
    }

    /**
     * Splits cost across the six levels so that they always sum to cost: cost/10 is multiplied by
     * weights that total 10, and cost%10 goes to one level. For cost 47 in group 1, the levels are
     * {4, 19, 4, 8, 4, 8}. When the group's level has config[33+i] at 100, that level gets 0 and
     * the weights shift. Groups other than 1-3 leave levelCounts unchanged.
     */
    private static void computeStepCosts(int cost)
    {
        switch(Helpers.positionGroup(Board.players[Game.ownTeam()][frameCounter][55]))
        {
            case 1:
                if(config[34] != 100)
                {
                    levelCounts[1] = ((int)(cost/10))*3;
                    levelCounts[5] = ((int)(cost/10))<<1;
                    levelCounts[3] = ((int)(cost/10))<<1;
                    levelCounts[0] = ((int)(cost/10));
                    levelCounts[2] = ((int)(cost/10));
                    levelCounts[4] = ((int)(cost/10));
                    levelCounts[1] += cost % 10;
                }
                else
                {
                    levelCounts[1] = 0;
                    levelCounts[5] = ((int)(cost/10))*3;
                    levelCounts[3] = ((int)(cost/10))*3;
                    levelCounts[0] = ((int)(cost/10))<<1;
                    levelCounts[2] = ((int)(cost/10));
                    levelCounts[4] = ((int)(cost/10));
                    levelCounts[5] += cost % 10;
                    // This break leaves the switch just as the return below does.
                    break;
                }
                return;
            case 2:
                if(config[38] != 100)
                {
                    levelCounts[5] = ((int)(cost/10))*3;
                    levelCounts[3] = ((int)(cost/10))<<1;
                    levelCounts[0] = ((int)(cost/10))<<1;
                    levelCounts[2] = ((int)(cost/10));
                    levelCounts[1] = ((int)(cost/10));
                    levelCounts[4] = ((int)(cost/10));
                    levelCounts[5] += cost % 10;
                }
                else
                {
                    levelCounts[5] = 0;
                    levelCounts[3] = ((int)(cost/10))*3;
                    levelCounts[0] = ((int)(cost/10))*3;
                    levelCounts[2] = ((int)(cost/10))<<1;
                    levelCounts[1] = ((int)(cost/10));
                    levelCounts[4] = ((int)(cost/10));
                    levelCounts[0] += cost % 10;
                    break;
                }
                return;
            case 3:
                if(config[33] != 100)
                {
                    levelCounts[0] = ((int)(cost/10))*3;
                    levelCounts[3] = ((int)(cost/10))<<1;
                    levelCounts[2] = ((int)(cost/10))<<1;
                    levelCounts[5] = ((int)(cost/10));
                    levelCounts[1] = ((int)(cost/10));
                    levelCounts[4] = ((int)(cost/10));
                    levelCounts[0] += cost % 10;
                }
                else
                {
                    levelCounts[0] = 0;
                    levelCounts[3] = ((int)(cost/10))*3;
                    levelCounts[2] = ((int)(cost/10))*3;
                    levelCounts[5] = ((int)(cost/10))<<1;
                    levelCounts[1] = ((int)(cost/10));
                    levelCounts[4] = ((int)(cost/10));
                    levelCounts[3] += cost % 10;
                    break;
                }
                return;
        }
    }

    public static TextBuffer newTextBuffer(String text) {
        return new TextBuffer(text);
    }

    /**
     * A null source throws NullPointerException.
     */
    public static TextBuffer copyTextBuffer(TextBuffer source) {
        return source.copy();
    }
}
