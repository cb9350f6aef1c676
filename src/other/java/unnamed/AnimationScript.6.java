/*
 * Drives scripted menu screens and persists their state. processKeys takes a bitmask of pressed
 * keys and runs the key script found at data[dragX]. The script can change counters and config
 * flags, switch state and move a wrapped selection and a scroll window whose slots are kept in
 * sequenceData. The load and write helpers move big-endian int arrays, grids and tile tables to
 * and from FontRenderer records, returning 1 on a missing record or a read error. initPhase seeds
 * and saves the config bank, drawProgress paints the loading screen, and refreshSprites fills the
 * first labels row from Roster data.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

final class AnimationScript
{
  public static int[] counterTable;
  public static int frameCounter2;
  public static int[] statValues;
  public static int[] config;
  private static int[] counters2 = new int[6];
  private static int counterK;
  private static int counterL;
  private static int counterM;
  private static int frameCounter;
  public static int screenType;
  /**
   * Per-counter limit bytes read by script actions 4 and 5: the low 7 bits give the count of
   * allowed values, and the high bit chooses wrapping over clamping.
   */
  private static byte[] flagBytes;
  /**
   * Slots 0 to 4 and 5 to 9 form two groups with the same layout, as updateCounter uses them:
   * index, current 16-bit value, maximum index, (unused by updateCounter), and the data offset of
   * a little-endian 16-bit table.
   */
  private static int[] sequenceData = new int[10];
  private static int animTick;
  static int animStep;
  private static int cursorIndex;
  private static int endTick;
  private static int dragX;
  private static int defaultAction;
  private static int profileState = -1;
  /**
   * The two header bytes that loadIntArray reads and writeIntArray writes in front of the config
   * bank, except on screen type 3.
   */
  private static int headerByte0 = -1;
  private static int headerByte1 = 0;
  public static TextBuffer[] headers = new TextBuffer[2];
  private static GraphicsContext canvas;
  private static Bitmap activeMenu;
  private static int progressOffset;
  public static TextBuffer[][] labels;
  private static byte[] data;
  private static int baseOffset;
  private static int[] versionParts = new int[3];
  private static int[][] colorTable;
  private static byte[][] spriteData;
  private static byte[] scratchBytes;
  private static int[][] frameImages;
  private static int[] pageCounts = new int[2];
  private static int altScriptPos;
  private static boolean initialized = true;
  public static int[][] itemIds;
  private static byte lastTile = -1;
  private static int selectedIndex;
  public static int glyphBase;
  public static int mode;
  public static int subType;
  public static boolean paused = false;
  public static boolean confirming = false;
  public static int difficulty;
  private static StringBuffer messageBuffer;
  private static byte[] auxBytes;
  private static int noSelection = -1;
  private static int boxHeight = 2;
  private static int boxWidth = 12;
  private static int boxRadius = 8;
  private static int yOffset;
  /**
   * Filled by loadTiles from bytes 46 to 173 of the tile record, one 8-byte row per entry.
   */
  static byte[][] codeTable = new byte[16][8];
  public static int[][] layoutTable;

  /**
   * Returns the key mask with every key consumed by the script cleared, so callers only see the
   * keys that are still unhandled.
   */
  private static int processKeys(int pressed)
  {
    if ((screenType != 3) || (subType != 11))
    {
    }
    else
    {
      // On screen 3, sub type 11, keys 0x4 and 0x8 are masked out before anything reads them.
      pressed &= -5;
      pressed &= -9;
    }
    if ((pressed & 0x40) != 0)
    {
      pressed &= -33;
    }
    if (dragX > 0)
    {
      altScriptPos = dragX;
      int altState = 0;
      int altStateArg = 0;
      int modeState = -1;
      int done = 0;
      // 32-bit little-endian header: low bits hold the cursor steps, the top byte the input handler id
      int extraDataA = (data[(altScriptPos++)] & 0xFF | (data[(altScriptPos++)] & 0xFF) << 8 | (data[(altScriptPos++)] & 0xFF) << 16 | (data[(altScriptPos++)] & 0xFF) << 24) >>> 0;
      int extraData = extraDataA >>> 24;
      // Byte count of the records that follow; it drops by the number of bytes each record reads,
      // so the loop stops after the last record.
      int altState2 = readAltByte();
      while (altState2 > 0)
      {
        int cmd = readAltByte();
        int next = readAltByte();
        altState2 -= 2;
        int state = 0;
        // A set high bit adds a config index and an alternate target, and the alternate is used
        // whenever that config entry is zero.
        if ((cmd & 0x80) != 0)
        {
          int checkArg = readAltByte();
          state = readAltByte();
          altState2 -= 2;
          if (config[checkArg] == 0)
          {
            next = state;
          }
        }
        int action = cmd & 0xF;
        int key = cmd >> 4 & 0x7;
        // Actions 7 to 9 carry an extra byte naming the config slot that receives next.
        if ((action == 7) || (action == 9) || (action == 8))
        {
          state = readAltByte();
          altState2--;
        }
        if ((pressed & 1 << key) != 0)
        {
          switch (action)
          {
            // Case 0 falls through into case 1 after saving registers, and case 2 does the same
            // into case 3.
            case 0:
              transferRegisters(true);
            case 1:
              defaultAction = subType;
              modeState = next;
              Menus.onNavigate();
              break;
            case 2:
              transferRegisters(true);
            case 3:
              modeState = defaultAction;
              Menus.onNavigate();
              break;
            case 4:
              counterTable[next] += 1;
              // With limit byte 0x85 (wrap, 5 values) a counter at 4 goes to 0; with 0x05 it stays
              // at 4.
              if (counterTable[next] >= (flagBytes[next] & 0x7F))
              {
                if ((flagBytes[next] & 0x80) == 0)
                {
                  counterTable[next] = ((flagBytes[next] & 0x7F) - 1);
                }
                else
                {
                  counterTable[next] -= (flagBytes[next] & 0x7F);
                }
              }
              break;
            case 5:
              counterTable[next] -= 1;
              if (counterTable[next] < 0)
              {
                if ((flagBytes[next] & 0x80) == 0)
                {
                  counterTable[next] = 0;
                }
                else
                {
                  counterTable[next] = ((flagBytes[next] & 0x7F) - 1);
                }
              }
              break;
            case 6:
              altState = 1;
              altStateArg = next;
              transferRegisters(true);
              break;
            case 9:
            case 8:
            case 7:
              config[state] = next;
          }

          // Marks this record's key as handled so it is stripped from the returned mask, even
          // though dispatchInput still sees it first.
          done |= 1 << key;
        }
      }
      if (extraData != 255)
      {
        pressed = dispatchInput(screenType, subType, pressed, extraData);
      }
      pressed &= (done ^ 0xFFFFFFFF);
      if (modeState >= 0)
      {
        enterState(modeState);
      }
      // A case 6 action ends processing here, so selection, scrolling and counter updates are
      // skipped for this call.
      if (altState != 0)
      {
        handleState(screenType, altStateArg);
        return pressed;
      }
      int oldSel = selectedIndex;
      // endTick is the number of selectable entries; zero means no list and the up and down keys
      // go to the second sequenceData group instead.
      if (endTick != 0)
      {
        if ((pressed & 0x1) != 0)
        {
          // Sign-extends header bits 12 to 17 (a field of 111111 adds -1); the next step uses bits
          // 18 to 23 the same way.
          selectedIndex += (extraDataA << 14 >> 26);
        }
        if ((pressed & 0x2) != 0)
        {
          selectedIndex += (extraDataA << 8 >> 26);
        }
        // Up and down wrap around: with 5 entries, up from 0 selects 4 and down from 4 selects 0.
        if ((pressed & 0x4) != 0)
        {
          if (selectedIndex > 0)
          {
            selectedIndex -= 1;
          }
          else
          {
            selectedIndex = (endTick - 1);
          }
          yOffset = 0;
        }
        if ((pressed & 0x8) != 0)
        {
          if (selectedIndex < endTick - 1)
          {
            selectedIndex += 1;
          }
          else
          {
            selectedIndex = 0;
          }
          yOffset = 0;
        }
        // screen specific handling works on a copy that is stored back afterwards
        int sel = selectedIndex;
        switch (screenType)
        {
          case 1:
            switch (subType)
            {
              case 20:
                if ((pressed & 0x4) != 0)
                {
                  if (oldSel == 1)
                  {
                    sel = 1;
                  }
                  if ((oldSel == 1) && (animStep != 0))
                  {
                    animStep -= 1;
                    MonthlyEvent.refreshItems(itemIds[cursorIndex]);
                    MonthlyEvent.applyItems(itemIds[cursorIndex]);
                  }
                }
                else if ((pressed & 0x8) != 0)
                {
                  // Moving down on sub screen 20 holds the selection in place and advances
                  // animStep instead, while the visible row plus the step has not reached
                  // animTick.
                  if ((animTick == oldSel + animStep) || (oldSel == 6))
                  {
                    sel = oldSel;
                    if (animTick != oldSel + animStep)
                    {
                      animStep += 1;
                      MonthlyEvent.refreshItems(itemIds[cursorIndex]);
                      MonthlyEvent.applyItems(itemIds[cursorIndex]);
                    }
                  }
                }
                break;
              case 0:
                if ((pressed & 0x4) != 0)
                {
                  if (oldSel == 0)
                  {
                    sel = 0;
                    counterTable[143] = 0;
                  }
                  // noSelection is -1, so this test is false unless sel already holds -1.
                  if (sel == noSelection)
                  {
                    sel -= 1;
                  }
                }
                if (((pressed & 0x8) != 0) && (counterTable[144] == 0))
                {
                  if (oldSel == boxWidth)
                  {
                    counterTable[143] = 1;
                    counterTable[144] = 1;
                    counterTable[145] = 0;
                    if (Match.variant != 5)
                    {
                      sel = boxHeight;
                    }
                    loadCharacterData(false);
                  }
                  if (sel == noSelection)
                  {
                    sel++;
                  }
                }
                if (((pressed & 0x4) != 0) && (counterTable[144] == 1))
                {
                  if (oldSel == boxHeight)
                  {
                    counterTable[145] = 1;
                    counterTable[143] = 1;
                    counterTable[144] = 0;
                    sel = boxWidth;
                    loadCharacterData(false);
                  }
                }
                if (((pressed & 0x8) != 0) && (counterTable[144] == 1) && (oldSel == boxRadius))
                {
                  counterTable[143] = 1;
                  sel = boxRadius;
                }
                // A selection of -1 toggles counterTable[144] and [145] between the two halves and
                // jumps to the first row of the second half.
                if (sel == noSelection)
                {
                  if (Match.variant == 5)
                  {
                    sel = (boxHeight + 1);
                  }
                  else
                  {
                    sel = boxHeight;
                  }
                  if (counterTable[144] == 1)
                  {
                    counterTable[144] = 0;
                    counterTable[145] = 1;
                  }
                  else
                  {
                    counterTable[144] = 1;
                    counterTable[145] = 0;
                  }
                  selectedIndex = sel;
                  loadCharacterData(false);
                  updateMenuStates();
                }
                // Rows from boxHeight up belong to the second half and get size override 7;
                // earlier rows get 9 or 18, depending on confirming and difficulty.
                if (sel >= boxHeight)
                {
                  setSizeOverride(7, 8);
                  counterTable[143] = 1;
                }
                else
                {
                  if ((confirming) || (difficulty != 2))
                  {
                    setSizeOverride(9, 8);
                  }
                  else
                  {
                    setSizeOverride(18, 8);
                  }
                  counterTable[143] = 0;
                }
                break;
              case 30:
                if (sel == 0)
                {
                  if (Menus.isAvailable())
                  {
                    setSizeOverride(18, 8);
                  }
                  else
                  {
                    setSizeOverride(79, 8);
                  }
                }
                else
                {
                  setSizeOverride(80, 8);
                }
                break;
            }
        }
        selectedIndex = sel;
        // keep the selected entry inside the visible scroll window
        if (sequenceData[7] > 0)
        {
          // Reads the selected entry's 16-bit position from the table at sequenceData[9], low byte
          // first.
          int value = data[sequenceData[9] + (selectedIndex << 1)] & 0xFF | (data[(sequenceData[9] + (selectedIndex << 1) + 1)] & 0xFF) << 8;
          // The two loops step the first visible row until the entry lies between sequenceData[6]
          // and sequenceData[6] + sequenceData[8], stopping at row 0 or row sequenceData[7].
          while ((value < sequenceData[6]) && (sequenceData[5] > 0))
          {
            sequenceData[5] -= 1;
            sequenceData[6] = (data[(sequenceData[9] + (sequenceData[5] << 1))] & 0xFF | (data[(sequenceData[9] + (sequenceData[5] << 1) + 1)] & 0xFF) << 8);
          }
          while ((value > sequenceData[6] + sequenceData[8]) && (sequenceData[5] < sequenceData[7]))
          {
            sequenceData[5] += 1;
            sequenceData[6] = (data[(sequenceData[9] + (sequenceData[5] << 1))] & 0xFF | (data[(sequenceData[9] + (sequenceData[5] << 1) + 1)] & 0xFF) << 8);
          }
        }
      }
    }
    else if ((screenType == 1) && (subType == 26))
    {
      pressed = dispatchInput(screenType, subType, pressed, -1);
    }
    // A negative sequenceData[7] selects paged scrolling: up and down move counterL by counterM,
    // kept between 0 and counterK, and reset Engine.scrollTimer.
    if (sequenceData[7] < 0)
    {
      if ((pressed & 0x4) != 0)
      {
        if (counterL > 0)
        {
          counterL -= counterM;
          Engine.scrollTimer = 0;
        }
        if (counterL < 0)
        {
          counterL = 0;
        }
      }
      // The page only advances while a full page still fits, so with counterK 10 and counterM 4,
      // counterL stops at 4.
      if (((pressed & 0x8) != 0) && (counterL + counterM < counterK))
      {
        counterL += counterM;
        Engine.scrollTimer = 0;
      }
    }
    updateCounter(pressed, 1, 0);
    if (endTick == 0)
    {
      updateCounter(pressed, 4, 5);
    }
    updateFlags();
    return pressed;
  }

  /**
   * Bit value lowers the index and bit value+value raises it, both clamped to 0 and
   * sequenceData[offset + 2]; the current value is then reloaded from the 16-bit table. The whole
   * call does nothing while that maximum is 0 or less.
   */
  private static void updateCounter(int pressed, int value, int offset)
  {
    if (sequenceData[(offset + 2)] > 0)
    {
      if ((pressed & value) != 0)
      {
        sequenceData[offset] -= 1;
        if (sequenceData[offset] < 0)
        {
          sequenceData[offset] = 0;
        }
      }
      if ((pressed & value + value) != 0)
      {
        sequenceData[offset] += 1;
        if (sequenceData[offset] > sequenceData[(offset + 2)])
        {
          sequenceData[offset] = sequenceData[(offset + 2)];
        }
      }
      sequenceData[(offset + 1)] = (data[(sequenceData[(offset + 4)] + (sequenceData[offset] << 1))] & 0xFF | (data[(sequenceData[(offset + 4)] + (sequenceData[offset] << 1) + 1)] & 0xFF) << 8);
    }
  }

  /**
   * Fills arr[0..length-1] with big-endian ints from record baseId, after two header bytes when
   * prepend is set. Returns 0 on success and 1 when the record is absent or too short; a short
   * record can leave arr partly overwritten.
   */
  private static int loadIntArray(int[] arr, int length, int baseId, boolean prepend)
  {
    int offset = 0;
    int read = 0;
    int total = length;
    byte[] raw;
    try
    {
      if ((raw = FontRenderer.readRecord(baseId)) != null)
      {
        if ((prepend) && (screenType != 3))
        {
          offset++;
          headerByte0 = raw[0];
          offset++;
          headerByte1 = raw[1];
        }
        int i = 0;
        for (int n = total; i < n; i++)
        {
          // Bytes 0x00,0x00,0x01,0x02 give 258.
          arr[i] = ((raw[offset] & 0xFF) << 24 | (raw[(offset + 1)] & 0xFF) << 16 | (raw[(offset + 2)] & 0xFF) << 8 | raw[(offset + 3)] & 0xFF);
          offset += 4;
        }
      }
      else
      {
        read = 1;
      }
    }
    catch (Exception localException1)
    {
      read = 1;
    }
    System.gc();
    return read;
  }

  /**
   * The record id equals mode, so modes 0 to 3 use records 0 to 3 and any other mode uses record
   * 0. It always reads 9 rows of 137 big-endian ints (4932 bytes), so grid must be at least that
   * size.
   */
  private static int loadGrid(int[][] grid, int w, int h)
  {
    int offset = 0;
    int read = 0;
    switch (mode)
    {
      case 0:
        read = 0;
        break;
      case 1:
        read = 1;
        break;
      case 2:
        read = 2;
        break;
      case 3:
        read = 3;
    }

    int result = 0;
    try
    {
      byte[] raw;
      if ((raw = FontRenderer.readRecord(read)) != null)
      {
        int y = 0;
        for (int n = 9; y < n; y++)
        {
          int x = 0;
          for (int m = 137; x < m; x++)
          {
            grid[y][x] = ((raw[offset] & 0xFF) << 24 | (raw[(offset + 1)] & 0xFF) << 16 | (raw[(offset + 2)] & 0xFF) << 8 | raw[(offset + 3)] & 0xFF);
            offset += 4;
          }
        }
      }
      else
      {
        result = 1;
      }
    }
    catch (Exception localException1)
    {
      result = 1;
    }
    System.gc();
    return result;
  }

  /**
   * Reads the record whose id equals mode: 46 bytes go into tiles, then 128 bytes fill the 16x8
   * codeTable, 174 bytes in all.
   */
  private static int loadTiles(byte[] tiles, int w)
  {
    int type = 0;
    switch (mode)
    {
      case 0:
        type = 0;
        break;
      case 1:
        type = 1;
        break;
      case 2:
        type = 2;
        break;
      case 3:
        type = 3;
    }

    int result = 0;
    try
    {
      byte[] raw;
      if ((raw = FontRenderer.readRecord(type)) != null)
      {
        int i = 0;
        for (int n = 46; i < n; i++)
        {
          tiles[i] = raw[i];
        }
        int j = 46;
        int k = 0;
        for (int m = 16; k < m; k++)
        {
          for (int n = 0; n < 8; n++)
          {
            codeTable[k][n] = raw[(n + j)];
          }
          j += 8;
        }
      }
      else
      {
        result = 1;
      }
    }
    catch (Exception localException1)
    {
      result = 1;
    }
    System.gc();
    return result;
  }

  /**
   * Uses records 4 to 7, picked by mode, and always reads 33 big-endian ints (132 bytes) into arr.
   */
  private static int loadOffsets(int[] arr, int length, boolean useConfig)
  {
    int offset = 0;
    int read = 0;
    switch (mode)
    {
      case 0:
        read = 4;
        break;
      case 1:
        read = 5;
        break;
      case 2:
        read = 6;
        break;
      case 3:
        read = 7;
    }

    int result = 0;
    try
    {
      byte[] raw;
      if ((raw = FontRenderer.readRecord(read)) != null)
      {
        int i = 0;
        for (int n = 33; i < n; i++)
        {
          arr[i] = ((raw[offset] & 0xFF) << 24 | (raw[(offset + 1)] & 0xFF) << 16 | (raw[(offset + 2)] & 0xFF) << 8 | raw[(offset + 3)] & 0xFF);
          offset += 4;
        }
      }
      else
      {
        result = 1;
      }
    }
    catch (Exception localException1)
    {
      result = 1;
    }
    System.gc();
    return result;
  }

  // stores the config bank in record id + 21
  private static int readFlagBank(int id)
  {
    // 256 ints plus the two header bytes make a 1026-byte record.
    return writeIntArray(config, 256, id + 21, true);
  }

  // loads the config bank from record id + 21
  private static int readFlagBankAlt(int id)
  {
    return loadIntArray(config, 256, id + 21, true);
  }

  /**
   * Writes arr as big-endian ints, the inverse of loadIntArray's layout. When useConfig is set, 2
   * extra bytes are allocated; on screen type 3 they are not filled first, so the ints start at
   * byte 0 and the record ends with two zero bytes. The return value is 0 in every case.
   */
  public static int writeIntArray(int[] arr, int length, int pos, boolean useConfig)
  {
    int offset = 0;
    int written = 0;
    int total = length;
    int byteLength = length << 2;
    byte[] data;
    if (useConfig)
    {
      byteLength += 2;
    }
    System.gc();
    data = new byte[byteLength];
    if ((useConfig) && (screenType != 3))
    {
      offset++;
      data[0] = (byte)headerByte0;
      offset++;
      data[1] = (byte)headerByte1;
    }
    int i = 0;
    for (int n = total; i < n; i++)
    {
      data[offset] = (byte)(arr[i] >> 24);
      data[(offset + 1)] = (byte)(arr[i] >> 16);
      data[(offset + 2)] = (byte)(arr[i] >> 8);
      data[(offset + 3)] = (byte)arr[i];
      offset += 4;
    }
    FontRenderer.writeRecord(pos, data);
    return written;
  }

  /**
   * Paints the 240x320 loading screen; the progress bar only appears during load stages 3 and 5.
   */
  public static void drawProgress(GraphicsContext canvas, int current, int total)
  {
    canvas.setColor(12662042);
    canvas.setClip(0, 0, 240, 320);
    if (Engine.splashImage != null)
    {
      canvas.drawImage(Engine.splashImage, 120, 160, Anchors.convert(3));
    }
    else
    {
      canvas.fillRect(0, 0, 240, 320);
    }
    if ((Engine.loadStage == 3) || (Engine.loadStage == 5))
    {
      if (Engine.loadStage == 5)
      {
        setSizeOverride(9, 9);
      }
      canvas.setColor(9510664);
      canvas.fillRect(59, 312, 123, 5);
      canvas.setColor(0);
      canvas.drawRect(59, 312, 123, 5);
      if (current > 0)
      {
        if (current > total)
        {
          current = total;
        }
        canvas.setColor(16305949);
        canvas.setClip(60, 313, 122, 4);
        // A complete load adds 128, so the width exceeds 120 and the clip limits the fill to its
        // full 122 pixels: total 10 gives 1656, drawn as 122. Halfway (5 of 10) gives 60. total
        // must be nonzero whenever current is positive.
        if (current == total)
        {
          current += 128;
        }
        canvas.fillRect(60, 313, current * 120 / total, 4);
      }
      canvas.setClip(0, 0, 240, 320);
      if (activeMenu != null)
      {
        canvas.drawImage(activeMenu, 120, 310 - progressOffset, Anchors.convert(17));
      }
    }
  }

  /**
   * Runs one start-up phase and hands result back unchanged; any exception or error only sets
   * Engine.loadFailed to 1.
   */
  private static int initPhase(int mode, int result) {
    try {
      switch (mode) {
        case 1:
          try {
            String version;
            // Expects a three-part version such as 2.1.0; a missing or malformed value leaves
            // versionParts untouched.
            if ((version = SDKMIDlet.a("MIDlet-Version")) != null) {
              int verStart;
              int verEnd;
              versionParts[0] = Integer.parseInt(version.substring(0, verStart = version.indexOf('.', 0)));
              versionParts[1] = Integer.parseInt(version.substring(verStart + 1, verEnd = version.indexOf('.', verStart + 1)));
              versionParts[2] = Integer.parseInt(version.substring(verEnd + 1, version.length()));
            }
          } catch (Exception exception1) {
          }
          try {
            colorTable = new int[2][10];
            spriteData = new byte[2][51];
            scratchBytes = new byte[39];
            frameImages = new int[11][2];
          } catch (Exception exception2) {
          }
          for (int i = 0; i < 2; i++) {
            pageCounts[i] = -1;
          }
          // These defaults survive only if record 22 is absent, because the load that follows
          // overwrites the whole bank.
          config[0] = 0;
          config[1] = 0;
          config[3] = 1;
          config[195] = 2;
          config[4] = 1;
          config[2] = headerByte0;
          config[10] = 1;
          readFlagBankAlt(1);
          // After loading, entries 0 and 1 are set from the current option and lastTile, and the
          // bank is written back to record 22.
          if (Engine.isOptionEnabled()) {
            config[0] = 0;
          } else {
            config[0] = 1;
          }
          if (lastTile == 1) {
            config[1] = 0;
          } else if (lastTile == 0) {
            config[1] = 1;
          }
          readFlagBank(1);
          break;
        case 2:
          readFlagBankAlt(1);
          break;
        case 3:
          readFlagBankAlt(3);
          // Phase 3 loads record 24 and sets config[0] to 1 when the option is on, the opposite of
          // phase 1.
          if (Engine.isOptionEnabled()) {
            config[0] = 1;
          } else {
            config[0] = 0;
          }
          if (lastTile == 1) {
            config[16] = 1;
          } else {
            config[16] = 0;
          }
      }
    } catch (Exception | OutOfMemoryError e) {
      Engine.loadFailed = 1;
    } catch (Error error) {
      Engine.loadFailed = 1;
    }
    
    return result;
  }

  /**
   * The side that is filled is the home side when glyphBase matches it and the away side
   * otherwise. Its header and the stats and tile labels for both roster ids at index 10 go into
   * labels[0][0..4], and the side is stored in counterTable[0].
   */
  public static void refreshSprites()
  {
    boolean doreset = glyphBase == Match.homeSide();
    int player = doreset ? Match.homeSide() : Match.awaySide();
    labels[0][0] = headers[player].copy();
    setLabel(0, 1, getStatValue(Roster.secondIds[10], doreset));
    labels[0][2] = getTileLabel(Roster.firstIds[10], doreset).copy();
    setLabel(0, 3, getStatValue(Roster.firstIds[10], doreset));
    labels[0][4] = getTileLabel(Roster.secondIds[10], doreset).copy();
    counterTable[0] = player;
  }

  private static int getStatValue(int stat, boolean active)
  {
    int player = active ? Match.homeSide() : Match.awaySide();
    // Stat values are read from column 13 of the side's stats table.
    return Roster.stats[player][stat][13];
  }

  /**
   * Returns the first index among the first 18 entries of layoutTable[0] that equals level, or -1
   * when none does.
   */
  private static int indexOfLevel(int level)
  {
    int[] lvls = layoutTable[0];
    int i = 0;
    for (int n = 18; i < n; i++)
    {
      if (lvls[i] == level)
      {
        return i;
      }
    }
    return -1;
  }
}
