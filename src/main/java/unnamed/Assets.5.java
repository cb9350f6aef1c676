/*
 * Static state and helpers shared by the menu, loading screen and storage code. Three encoders
 * flatten pixel grids, raw bytes plus the glyph table, or int arrays into byte arrays and pass
 * them to Resources.storeBytes. They return 0 on success and 1 on failure. drawProgress paints the
 * loading screen and its bar. processState fills settings2 from the banks when a mode starts, and
 * applyStateChange copies those values back and releases buffers when it ends. navigateMenu turns
 * key bits and the current row into the next selected row, updating uiState flags and the viewport
 * as it goes.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

class Assets
{
    private static int[][] cellGrid;
    private static byte[] bitmapBytes, adTableBytes;
    public static int[][] channelTable;
    public static int cursorX;
    public static int difficulty;
    public static int selectedIndex, frameCounter;
    private static RasterImage auxImage;
    public static int lastSelection2 = -1;
    public static int flagsByte = 0;
    public static int stage;
    private static int scrollOffset;
    private static int[] scoreParts = new int[7];
    private static int[] extraPoints = new int[6];
    public static int[] settings, settings2;
    public static int[] uiState;
    private static int activeCount;
    public static int currentOpcode;
    private static RasterImage overlay;
    private static int bannerOffset, touchY, activeSlot;
    static byte[] rawData;
    private static int[][] colorBuffer2;
    private static byte[][] glyphData;
    private static byte[] imageBytes;
    private static int[][] lineData;

    /**
     * Starts at -1, which neither branch in processState matches, so settings2[1] keeps the
     * default set just before until an icon value of 0 or 1 is stored.
     */
    private static byte activeIcon = -1;

    /**
     * Filled with the three numbers of the version string by processState mode 1, for example 2, 1
     * and 7 from "2.1.7".
     */
    private static int[] dateParts = { 0, 0, 0 };
    private static int[] clipCoords = new int[2];
    public static int layoutMode;
    public static boolean isDemo = false;
    private static int colSeed;
    private static int[] indexMap;
    private static SdkString[] entries;
    static int keyOffset;
    /**
     * Row markers used by navigateMenu. firstOptionRow is the first row of the lower pages. With
     * toggleRow at -1, the page flip only runs when the incoming row is already -1.
     */
    private static int toggleRow = -1, firstOptionRow = 2, resumeRow = 12, lastRow = 8;
    /**
     * Appended verbatim by encodeWithTrailer, so every record it writes ends with these 128 bytes.
     */
    static byte[][] glyphTable = new byte[16][8];
    static SdkString[] pageLabels;

    /**
     * Packs each pixel most significant byte first, so 0x11223344 becomes 11 22 33 44, row by row
     * into rows*cols*4 bytes. The storage slot comes from difficulty.
     */
    public static int encodePixels(int[][] pixels, int rows, int cols)
    {
        int offset = 0, index = 0, result = 0;
        // Only difficulties 0 to 3 pick a slot. Any other value leaves index at 0.
        switch (Assets.difficulty)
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

        switch (Assets.difficulty)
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
                data[offset2] = glyphTable[i][j];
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
     * two extra bytes are reserved, normally at the front for lastSelection2 and flagsByte.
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
        if (useTrailer && Assets.stage != 3)
        {
            data[offset++] = (byte) Assets.lastSelection2;
            data[offset++] = (byte) Assets.flagsByte;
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
    public static void drawProgress(Graphics2 graphics, int current, int total)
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
            // The overlay sits bannerOffset + 2 pixels above the bar and is hidden when debugFlag
            // is 1 or 2.
            if (overlay != null && HudRenderer.debugFlag != 1 && HudRenderer.debugFlag != 2)
                graphics.drawImage(overlay, 90, y - bannerOffset - 2, Sprite.identity(17));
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
                    String version = SDKMIDlet.a("MIDlet-Version");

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
                catch (Exception _ex)
                {
                }
                try
                {
                    colorBuffer2 = new int[2][10];
                    glyphData = new byte[2][51];
                    imageBytes = new byte[39];
                    lineData = new int[11][2];
                }
                catch (Exception _ex)
                {
                }
                for (int i = 0; i < 2; i++)
                    clipCoords[i] = -1;
                // settings2 must already exist with at least 196 entries, since index 195 is
                // written.
                settings2[0] = 0;
                settings2[1] = 0;
                settings2[3] = 1;
                settings2[195] = 2;
                settings2[4] = 1;
                settings2[2] = lastSelection2;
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
        catch (Exception _ex)
        {
            GameController.stageRestart = 1;
        }
        catch (OutOfMemoryError _ex)
        {
            GameController.stageRestart = 1;
        }
        catch (Error _ex)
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
                flagsByte = settings2[0];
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
            rawData = null;
            clearTables();

            cellGrid = null;
            indexMap = null;
            for (i = 0; i < 8; i++)
                entries[i] = null;
            entries = null;
            if (colorBuffer2 != null)
            {
                colorBuffer2[0] = null;
                colorBuffer2[1] = null;
            }
            colorBuffer2 = null;
            glyphData = null;
            imageBytes = null;
            lineData = null;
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
        bitmapBytes = null;
    }

    /**
     * Only section 1 is handled, and any other section returns prev unchanged. Bits 0x4 and 0x8 of
     * key move between rows. uiState[144] and uiState[145] hold opposite values and mark which
     * page is shown. uiState[143] records whether the result lies in the option rows.
     */
    private static int navigateMenu(int section, int i, int arrowSlot, int prev, int key)
    {
        int result = prev;

        switch (section)
        {
        case 1:
            switch (i)
            {
            case 0:
                if ((key & 0x4) != 0)
                {
                    if (arrowSlot == 0)
                    {
                        result = 0;
                        uiState[143] = 0;
                    }
                    else if (arrowSlot == firstOptionRow + 1 && MatchController.gameMode == 5)
                    {
                        if (uiState[144] == 1)
                        {
                            uiState[144] = 0;
                            result = resumeRow;
                            uiState[145] = 1;
                            Assets.loadUnitSlots(false);
                        }
                        else
                            result = firstOptionRow + 1;
                    }
                    if (result == toggleRow)
                        result--;
                }
                if ((key & 0x8) != 0 && uiState[144] == 0)
                {
                    // Bit 0x8 on resumeRow flips to the page with flag 144 set and lands on its
                    // first option row.
                    if (arrowSlot == resumeRow)
                    {
                        uiState[143] = 1;
                        uiState[144] = 1;
                        uiState[145] = 0;
                        if (MatchController.gameMode == 5)
                            result = firstOptionRow + 1;
                        else
                            result = firstOptionRow;
                        Assets.loadUnitSlots(false);
                    }
                    if (result == toggleRow)
                        result++;
                }
                if ((key & 0x4) != 0 && uiState[144] == 1)
                {
                    if (arrowSlot == firstOptionRow)
                    {
                        uiState[145] = 1;
                        uiState[143] = 1;
                        uiState[144] = 0;
                        result = resumeRow;
                        Assets.loadUnitSlots(false);
                    }
                }
                if ((key & 0x8) != 0 && uiState[144] == 1)
                {
                    if (arrowSlot == lastRow)
                    {
                        uiState[143] = 1;
                        result = lastRow;
                    }
                }
                // Flipping the page sets activeCount to the new row. It then rebuilds unit slots
                // and menu states so the new page shows at once.
                if (result == toggleRow)
                {
                    if (MatchController.gameMode == 5)
                        result = firstOptionRow + 1;
                    else
                        result = firstOptionRow;
                    if (uiState[144] == 1)
                    {
                        uiState[144] = 0;
                        uiState[145] = 1;
                    }
                    else
                    {
                        uiState[144] = 1;
                        uiState[145] = 0;
                    }
                    activeCount = result;
                    Assets.loadUnitSlots(false);
                    Assets.updateMenuStates();
                }
                // The viewport follows the row. Option rows use (7, 8). Upper rows use (18, 8)
                // only when not in demo and layoutMode is 2, and (9, 8) otherwise.
                if (result >= firstOptionRow)
                {
                    Assets.setViewport(7, 8);
                    uiState[143] = 1;
                }
                else
                {
                    if (isDemo || layoutMode != 2)
                        Assets.setViewport(9, 8);
                    else
                        Assets.setViewport(18, 8);
                    uiState[143] = 0;
                }
                break;
            // A scrolled list with keyOffset as the scroll position. Bit 0x4 on row 1 scrolls back
            // one entry when keyOffset is above 0 and refreshes the rows from
            // channelTable[cursorX].
            case 20:
                if ((key & 0x4) != 0)
                {
                    if (arrowSlot == 1)
                        result = 1;
                    if (arrowSlot == 1 && Assets.keyOffset != 0)
                    {
                        Assets.keyOffset--;
                        TournamentBoard.recordFormattedNames(channelTable[cursorX]);
                        TournamentBoard.fillPlayerRows(channelTable[cursorX]);
                    }
                }
                else if ((key & 0x8) != 0 && (colSeed == arrowSlot + Assets.keyOffset || arrowSlot == 6))
                {
                    result = arrowSlot;
                    if (colSeed != arrowSlot + Assets.keyOffset)
                    {
                        Assets.keyOffset++;
                        TournamentBoard.recordFormattedNames(channelTable[cursorX]);
                        TournamentBoard.fillPlayerRows(channelTable[cursorX]);
                    }
                }
                break;
            // Only changes the viewport. The returned row stays prev.
            case 30:
                if (prev == 0)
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
}
