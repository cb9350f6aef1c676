/*
 * Draws a screen from a byte-coded layout script. runCommand reads one node header at cursorRow:
 * its flags, a rectangle and child links. It moves the rectangle by its parent's origin, draws the
 * node's record through drawCommand, and recurses into its children. drawCommand looks up each
 * record in data and picks a sprite, number, text, bar, box, panel or grid by the record's first
 * byte. A branch node patches data with readBlock, runs one node from another entry, and then
 * refreshes data from dataBlob so the patch never outlives that node. readVariables moves values
 * between uiState and settings2, and setViewport fills channelLevels.
 */
package unnamed;

class Assets
{
  private static RasterImage cursor;

  /**
   * Script read position; runCommand and readVariables save it before each jump and restore it
   * afterwards.
   */
  private static int cursorRow;
  private static int dataEnd;
  private static int scrollOffset;

  /**
   * Working copy of part of dataBlob, refilled by restoreData; it begins with a table of two-byte
   * little-endian offsets indexed by record number.
   */
  private static byte[] data;
  private static byte[] dataBlob;

  private static int[][] cellGrid;
  private static byte[] counterLimits;

  private static int blockBase;
  private static int branchOffset;
  private static int entryOffset;

  private static boolean dirty2;
  private static int callFlag;

  public static int[] settings2;

  private static int[] glyphRegion = new int[3 * 2];

  /**
   * Slots 0 to 3 hold the rectangle runCommand just read (x, y, width, height), and slots 4 to 7 a
   * copy of it; nested calls overwrite the same array.
   */
  public static int[] clipBounds = new int[2 * 4];
  private static int[] clipRegion;

  private static int[] loopState = new int[10];
  private static boolean debugFlag = false;
  private static int activeCount;

  /**
   * Stack of up to eight rectangles kept for hold records until a node's children have been drawn;
   * bonusPoints2 is its depth.
   */
  private static int[][] savedPositions = new int[8][4];
  private static int bonusPoints2;
  private static int bonusAmount;

  private static int[] pairBuffer = new int[2];

  public static int[] channelLevels = new int[2];
  public static Canvas2 graphics;

  public static int selectedIndex;
  public static int focusIndex;
  public static int pageCount;

  /**
   * Byte what+1 of every record gates drawing, so a zero there skips the record. Anchor 1 moves x
   * to the right edge and sets bit 8, anchor 2 moves it to the centre and sets bit 1, and anything
   * else sets bit 4; those bits go to every sprite and text call.
   */
  private static void drawCommand(int what, boolean z, int left, int top, int width, int height, int anchor) {
    graphics.setClip(0, 0, 180, 320);
    int actual_anchor = 0;
    switch (anchor) {
      case 1:
        left += width;
        actual_anchor |= 8;
        break;
      case 2:
        left += width / 2;
        actual_anchor |= 1;
        break;
      default:
        actual_anchor |= 4;
        break;
    }
    switch (data[what] & 0xff) {
      case 1: {
        // SPRITE
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }
        Sprite.setClipRect(graphics, left, top, width, height);
        if (data[what + 1] != 0) {
          if (sprites[data[what + 2] & 0xff] != null)
            sprites[data[what + 2] & 0xff].drawCell(
                    graphics,
                    left,
                    top,
                    data[what + 3] & 0xff,
                    data[what + 4] & 0xff,
                    actual_anchor,
                    0);
        }
        break;
      }
      case 3: {
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (data[what + 1] != 0) {
          if (sprites[data[what + 2] & 0xff] != null)
            sprites[data[what + 2] & 0xff].drawCell(
                    graphics,
                    left,
                    top,
                    0,
                    data[what + 3] & 0xff,
                    actual_anchor,
                    0);
        }
        break;
      }
      case 12: {
        // NUMBER
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (data[what + 1] != 0) {
          // Four big-endian bytes form a signed 32-bit value.
          int v8 = ((data[what + 6] & 0xff) << 24) | ((data[what + 7] & 0xff) << 16) | ((data[what + 8] & 0xff) << 8) | (data[what + 9] & 0xff);

          // Values below 1000 are spelled into hintText by hand. For -42: signlen is 1 and '-' is
          // written, v8 becomes 42, the two-digit branch writes '4' and '2', and offs is 3.
          if (v8 < 1000) {
            int offs = 0, signlen = 0;
            if (v8 < 0) {
              offs = signlen = 1;
              hintText.setCharAt(0, '-');
              v8 = v8 * -1;
            }
            if (v8 < 10) {
              offs = signlen + 1;
              hintText.setCharAt(signlen + 0, (char) ('0' + (v8 % 10)));
            } else if (v8 < 100) {
              offs = signlen + 2;
              hintText.setCharAt(signlen + 0, (char) ('0' + (v8 / 10)));
              hintText.setCharAt(signlen + 1, (char) ('0' + (v8 % 10)));
            } else {
              offs = signlen + 3;
              int v8b = v8 % 100;
              hintText.setCharAt(signlen + 0, (char) ('0' + (v8 / 100)));
              hintText.setCharAt(signlen + 1, (char) ('0' + (v8b / 10)));
              hintText.setCharAt(signlen + 2, (char) ('0' + (v8 % 10)));
            }
            drawSpriteAt(left, top, data[what + 4] & 0xff, hintText, 0, offs, data[what + 5] & 0xff, 255, 0x10 | actual_anchor);
          } else {
            // Larger values are formatted by writeDecimal into paletteBytes using bytes 2 and 3,
            // then copied into dialogBuffer for drawing.
            int len = writeDecimal(paletteBytes, 0, v8, data[what + 2], data[what + 3]);
            dialogBuffer = copyBuffer(dialogBuffer, readCString(paletteBytes, 0, len));
            drawSpriteAt(left, top, data[what + 4] & 0xff, dialogBuffer, 0, len, data[what + 5] & 0xff, 255, 0x10 | actual_anchor);
          }
        }
        break;
      }
      case 7: {
        // STRING
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (data[what + 1] != 0) {
          // Text id is the big-endian word at bytes 4 and 5 plus the offset byte 6.
          int translationIndex = (((data[what + 4] & 0xff) << 8) | (data[what + 5] & 0xff)),     // WORD
                  translationOffset = data[what + 6] & 0xff;
          titleText = Assets.getText(titleText, 0, translationIndex, translationOffset);
          if (stage == 1 &&
                  (translationIndex + translationOffset == 336 ||
                          translationIndex + translationOffset == 0xb3 ||
                          translationIndex + translationOffset == 99 ||
                          (titleText.compareTo(detailText) == 0))) {
            // Scrolling is tried only in stage 1, for these id sums or when the text matches
            // detailText; otherwise the text is drawn once below.
            int currentEntry = length(data[what + 7] & 0xff, titleText, 0, titleText.length() - 0);
            if (currentEntry > width) {
              // text wider than the area is drawn scrolling
              if ((data[what + 7] & 0xff) != 3) {
                // A centred anchor moved left to the middle, so half the width is taken back to
                // reach the box's left edge.
                if (actual_anchor == 1)
                  left = left - (width / 2);
                // Scroller setup runs only when the row stored in clipRegion[1] differs from top.
                if (clipRegion[1] != top)
                  drawSlotEntry(clipRegion, 3, left, top, width, height, titleText, data[what + 7] & 0xff, false, 1, 0, true);
                drawScrollingText(graphics, left, top, width, height, titleText, data[what + 7] & 0xff, data[what + 8] & 0xff, clipRegion, 1, 0);
              }
              // This break leaves the whole switch, so text that is too wide with font 3 is not
              // drawn at all.
              break;
            }
          }

          drawSpriteAt(left, top, data[what + 7] & 0xff, titleText, 0, titleText.length(), data[what + 8] & 0xff, 255, 0x10 | actual_anchor);
        }
        break;
      }
      case 8: {
        // TEXT
        if (Sprite.mirrorMode != 0) {
          left += 70;
          top = top - 70;
        }

        if (data[what + 1] != 0) {
          int translationIndex = (((data[what + 4] & 0xff) << 8) | (data[what + 5] & 0xff)),     // WORD
                  translationOffset = data[what + 6] & 0xff;
          titleText = Assets.getText(titleText, 0, translationIndex, translationOffset);

          // layoutItems returns the height the wrapped text needs inside width.
          int h = layoutItems(data[what + 7] & 0xff, titleText, 0, titleText.length(), width, height);

          // A zero in byte 9 asks for a filled backing box behind the text.
          if (data[what + 9] == 0) {
            if (h < height) {
              top += ((height - h) / 2);  // push text down, so its centered
              height = h;
            }

            graphics.setClip(0, 0, 180, 320);
            graphics.setColor((((data[what + 10] & 0xff) << 16) | ((data[what + 11] & 0xff) << 8) | ((data[what + 12] & 0xff) << 0)));
            // The colour 0xfffffe skips the fill, so the text keeps what is already drawn behind
            // it.
            if ((((data[what + 10] & 0xff) << 16) | ((data[what + 11] & 0xff) << 8) | ((data[what + 12] & 0xff) << 0)) != 0xfffffe)
              Sprite.fillRect(graphics, left - 1, top, width + 4, height);
          }

          drawScrolled(graphics, credit, left, top, data[what + 7] & 0xff, titleText, 0, h, data[what + 8] & 0xff, 255, 0x10 | actual_anchor, false);

        }
        break;
      }
      case 6: {
        if (data[what + 1] != 0) {
          // Bar value, big-endian at bytes 5 to 8; byte 4 is the full-scale value.
          int left2 = ((data[what + 5] & 0xff) << 24) | ((data[what + 6] & 0xff) << 16) | ((data[what + 7] & 0xff) << 8) | ((data[what + 8] & 0xff) << 0);

          // shorten the area in proportion to the value
          if (left2 < data[what + 4])
            width = width * left2 / data[what + 4];

          // For example, width 60, value 5 and full scale 10 clip the bar to 30 pixels. The cells
          // below still run their full count and are cut by this clip.
          Sprite.setClipRect(graphics, left, top, width, height);

          int v4 = (data[what + 3] & 0xff);
          // Byte 3 cells of frame byte 9 are laid side by side, each advancing by the width of
          // cell 0.
          for (; v4 > 0; --v4) {
            sprites[data[what + 2] & 0xff].drawCell(graphics, left, top, 0, data[what + 9] & 0xff, actual_anchor, 0);
            left += sprites[data[what + 2] & 0xff].getCellWidth(0);
          }
        }
        break;
      }
      case 10: {
        if (data[what + 1] != 0) {
          // Grid records: types 10, 11 and 4 pass 3x1, 1x3 and 3x3 to layoutGrid.
          layoutGrid(what, left, top, width, height, 3, 1);
        }
        break;
      }
      case 11: {
        if (data[what + 1] != 0) {
          layoutGrid(what, left, top, width, height, 1, 3);
        }
        break;
      }
      case 4: {
        if (data[what + 1] != 0) {
          layoutGrid(what, left, top, width, height, 3, 3);
        }
        break;
      }
      case 5: {
        if (Sprite.mirrorMode != 0) {
          // When mirrored, a full 180-wide box is widened to 320 instead of being shifted.
          if (width == 180) {
            width = 320;
          } else {
            left += 70;
            top = top - 70;
          }
        }

        if (data[what + 1] != 0) {
          // z is false only for mode-2 nodes; the box then takes its size from bytes 2 and 3
          // instead of the node rectangle.
          if (!z) {
            width = data[what + 2] & 0xff;
            height = data[what + 3] & 0xff;
          }
          graphics.setClip(0, 0, 180, 320);
          // shadow
          if (data[what + 13] < 0) {
            graphics.setColor(data[what + 10] & 0xff0000 | data[what + 11] & 0xff00 | data[what + 12] & 0xff);
            Sprite.fillRect(graphics, left + 1, top + 1, width, height);
          }
          // Whenever byte 14 is not 255, both of these branches draw the background and stop,
          // whatever debugFlag holds.
          if (debugFlag && (data[what + 14] & 0xff) != 255) {
            drawBackground(graphics, left, top, width, height);
            break;
          }
          if (!debugFlag && (data[what + 14] & 0xff) != 255) {
            drawBackground(graphics, left, top, width, height);
            break;
          }
          graphics.setColor(((data[what + 4] & 0xff) << 16) | ((data[what + 5] & 0xff) << 8) | ((data[what + 6] & 0xff) << 0));
          Sprite.fillRect(graphics, left, top, width, height);
          graphics.setColor(((data[what + 7] & 0xff) << 16) | ((data[what + 8] & 0xff) << 8) | ((data[what + 9] & 0xff) << 0));
          // The outline uses width-1 and height-1, so it stays inside the filled area.
          Sprite.drawRect(graphics, left, top, width - 1, height - 1);
        }
        break;
      }
      case 16: {
        if (data[what + 1] != 0) {
          // In these two stage and opcode pairs the caller's width is kept; otherwise byte 2 gives
          // it.
          if ((stage != 3 || currentOpcode != 15) && (stage != 1 || currentOpcode != 35))
            width = (data[what + 2] & 0xff);
          int arrowOffset = (data[what + 3] & 0xff);

          drawPanel(data[what + 4] & 0xff, left, top, width, arrowOffset, (((data[what + 5] & 0xff) << 24) | ((data[what + 6] & 0xff) << 16) | ((data[what + 7] & 0xff) << 8) | ((data[what + 8] & 0xff) << 0))
              , (((data[what + 9] & 0xff) << 24) | ((data[what + 10] & 0xff) << 16) | ((data[what + 11] & 0xff) << 8) | ((data[what + 12] & 0xff) << 0))
              , (((data[what + 13] & 0xff) << 24) | ((data[what + 14] & 0xff) << 16) | ((data[what + 15] & 0xff) << 8) | ((data[what + 16] & 0xff) << 0))
              , (((data[what + 17] & 0xff) << 24) | ((data[what + 18] & 0xff) << 16) | ((data[what + 19] & 0xff) << 8) | ((data[what + 20] & 0xff) << 0))
          );
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Returns a record's length in bytes; unknown types and type 12 give 0. Grid types count their
   * 2-byte header plus three or nine times the size of the record that follows it.
   */
  private static int commandSize(int what) {
    int v1 = 0;
    int j;
    switch (data[what] & 0xff) {
      case 1:
        v1 = 5;
        break;
      case 3:
        v1 = 4;
        break;
      case 12:
        break;
      case 7:
        v1 = 9;
        break;
      case 16:
        v1 = 21;
        break;
      case 8:
        v1 = 13;
        break;
      case 6:
        v1 = 10;
        break;
      case 5:
        v1 = 15;
        break;
      case 10:
      case 11:
        v1 += 2;
        what += 2;
        for (j = 0; j < 3; j++) {
          v1 += commandSize(what);
        }
        break;
      case 4:
        v1 += 2;
        what += 2;
        for (j = 0; j < 9; j++) {
          v1 += commandSize(what);
        }
        break;
      default:
    }
    return v1;
  }

  /**
   * Copies dataBlob from scrollOffset up to dataEnd into data, undoing any patches made by
   * readBlock.
   */
  private static void restoreData() {
    int len = dataEnd - scrollOffset;
    System.arraycopy(dataBlob, scrollOffset, data, 0, len);
  }

  /**
   * Each entry names a record index and a byte offset past that record's start, then a mode byte
   * whose low three bits give the byte count. Bit 64 writes 1 or 0 from the loopState and bonus
   * test, bit 128 writes bytes of uiState[from] most significant first, and a clear mode reads
   * literal bytes. With write false the stream is still read, so the cursor moves past the block
   * unchanged.
   */
  private static void readBlock(boolean write) {
    int count = nextByte();
    for (int i = 0; i < count; i++) {
      int idx = nextByte();
      int to = (nextByte() + 1) + ((((data[(idx << 1) + 0]) & 0xff) | ((data[(idx << 1) + 1]) & 0xff) << 8));
      int j = 0;
      int mode = nextByte();
      int from;
      if ((mode & 192) != 0)
        from = nextByte();
      else
        from = 0;
      for (j = 0; j < (mode & 7); ++j, ++to) {
        int nr2;
        if ((mode & 64) != 0)
          nr2 = ((loopState[7] > 0 || bonusPoints > bankSize) ? 1 : 0);
        else if ((mode & 128) != 0)
          nr2 = ((uiState[from] >> ((((mode & 7) - 1) - j) << 3))) & 0xFF;
        else
          nr2 = nextByte();
        if (write) {
          data[to] = (byte) nr2;
        }
      }
    }
  }

  /**
   * Returns a0, the number of branch entries met so far, which callFlag and activeCount compare
   * against. Bits 0 and 1 of a1 are both tested: bit 0 makes the rectangle relative to loopState's
   * scroll position, and bit 1 hides the node's records.
   */
  private static int runCommand(int a0, int a1, int proceedX, int proceedY) {
    int hold = 255;
    int[] pos = clipBounds;
    int flags = nextByte();
    for (int i = 0; i < 4; i++)
      pos[i] = nextShort();
    if ((a1 & 1) != 0) {
      a1 = 0;
      pos[0] -= loopState[1];
      pos[1] -= loopState[6];
      if (loopState[7] > 0) {
        // Rows outside 0 to loopState[8] are hidden but still read, keeping the cursor in step.
        if (pos[1] < 0 || pos[1] >= loopState[8])
          a1 = 2;
      }
    }
    pos[0] += proceedX;
    pos[1] += proceedY;
    // var_14 and var_18 become the origin passed to this node's children.
    int var_14 = pos[0];
    int var_18 = pos[1];
    int var_C;
    int var_10;
    int mode;
    // Flag types 0 and 1 are ordinary nodes: a child count, then optional record bytes chosen by
    // bits 128, 64 and 8.
    if ((flags & 3) < 2) {
      int nr1 = 255;
      var_C = 255;
      var_10 = nextByte();
      if ((flags & 128) != 0)
        var_C = nextByte();
      if ((flags & 64) != 0)
        nr1 = nextByte();

      // The alternate record from bit 64 replaces the normal one only while a branch has been
      // selected.
      if (dirty2) {
        if (nr1 != 255)
          var_C = nr1;
      }

      if ((flags & 32) != 0) {
        nextByte();
        a1 = 1;
      }
      if ((flags & 16) != 0)
        var_14 -= loopState[1];
      if ((flags & 8) != 0)
        hold = nextByte();

      System.arraycopy(pos, 0, pos, 4, 4);    // mirror old values

      mode = 0;
    } else {
      // Type 3 is a branch. The data is patched, the entry at blockBase + 2*var_4 is run as a
      // single node, and then data and the cursor are restored. It returns before any drawing, so
      // the branch itself has no record.
      if ((flags & 3) == 3) {
        int var_4 = nextByte();
        restoreData();
        readBlock(true);
        if ((flags & 128) != 0) {
          // The selected branch is the first one when callFlag is 0, or the one whose position
          // equals activeCount; that branch's patch in the target entry is applied.
          if (callFlag == 0 || activeCount == a0) {
            dirty2 = true;
            branchOffset = cursorRow;
          }
          // Skips the four bytes, the length byte and the body that follows it, so the cursor
          // lands past the branch's extra bytes.
          cursorRow += 4;
          int size = nextByte();
          cursorRow += size;
          a0++;
        }
        int nr5 = cursorRow;
        cursorRow = blockBase;
        cursorRow += var_4 * 2;
        cursorRow = ((((dataBlob[cursorRow + 0]) & 0xff) | ((dataBlob[cursorRow + 1]) & 0xff) << 8));
        nextByte();
        readBlock(dirty2);
        runCommand(a0, a1, var_14, var_18);
        dirty2 = false;
        restoreData();
        cursorRow = nr5;
        return a0;
      }
      // Type 2 carries a record and a mode byte but no children; mode bits 0 and 1 give the anchor
      // and the rest go to paintItem.
      var_C = nextByte();
      mode = nextByte();
      var_10 = 0;
    }

    if ((a1 & 2) != 0) {
      var_C = 255;
      hold = 255;
    }

    if (var_C != 255 && (a1 & 2) == 0) {
      int v4 = ((data[(var_C << 1) + 0] & 0xff) | (data[(var_C << 1) + 1] & 0xff) << 8);
      if (paintItem(stage, pos, mode >> 2)) {
        drawCommand(v4,
                mode != 2,
                pos[0], pos[1], pos[2], pos[3], mode & 3);
      }
    }

    // Hold records beyond the eighth are dropped, so the stack never grows past savedPositions.
    if (hold != 255 && bonusPoints2 < 8) {
      System.arraycopy(pos, 0, savedPositions[bonusPoints2++], 0, 4);
    } else
      hold = 255;

    for (int i = 0; i < var_10; i++)
      a0 = runCommand(a0, a1, var_14, var_18);
    // The hold record is drawn after the children, over them, at the saved rectangle with
    // bonusAmount taken off its height.
    if (hold != 255) {
      int[] old = savedPositions[--bonusPoints2];
      int v4 = ((data[(hold << 1) + 0] & 0xff) | (data[(hold << 1) + 1] & 0xff) << 8);
      drawCommand(v4,
              mode != 2,
              old[0], old[1], old[2], old[3] - bonusAmount, mode & 3);
    }
    return a0;
  }

  /**
   * Works on the entry at entryOffset; a negative offset does nothing. The length byte after nine
   * header bytes, divided by 6, gives the number of entries. Each entry gives a uiState slot, a
   * flags byte whose low six bits, with the top bit set, go into counterLimits, and an int. Bit
   * 0x40 links the slot to settings2[idx] in the direction set by write; otherwise reading loads
   * idx itself.
   */
  private static void readVariables(boolean write) {
    if (entryOffset >= 0) {
      int var_8 = cursorRow;
      cursorRow = entryOffset;
      cursorRow += 9;
      int po = nextByte() / 6;
      for (int j = 0; j < po; j++) {
        int i = nextByte();
        int var_4 = nextByte();
        counterLimits[i] = (byte) ((var_4 & 0x3F) | 0x80);
        int idx = nextInt();
        if ((var_4 & 0x40) != 0) {
          if (write)
            settings2[idx] = uiState[i];
          else
            uiState[i] = settings2[idx];
        } else if (!write)
          uiState[i] = idx;
      }
      cursorRow = var_8;
    }
  }

  /**
   * Only event 0x23 in stage 1 has an effect.
   */
  private static void handleEvent(int event) {
    switch (stage) {
      case 1:
        switch (event) {
          case 0x23:
            advanceTraining();
            break;
        }
    }
  }

  /**
   * In state 6 a zero size becomes 9. For example, w=0 and h=0 with matchState 1 and subState 0xb
   * give {9, 9} without touching markerEnabled; any other case stores the values and enables the
   * marker.
   */
  public static void setViewport(int w, int h) {
    int finalW = w;
    int finalH = h;
    if (GameController.state == 6) {
      if (w == 0)
        finalW = 9;
      if (h == 0)
        finalH = 9;
    }
    if (GameController.state == 6 && MatchController.matchState == 1 &&
        (MatchController.subState == 0xb || MatchController.subState == 0x1) && finalW == 9 && finalH == 9) {
      channelLevels[0] = channelLevels[1] = 9;
    } else {
      channelLevels[0] = finalW;
      channelLevels[1] = finalH;

      HudRenderer.markerEnabled = true;
    }
  }

  public static int animFrame;
  public static int stage;

  public static SdkString dialogBuffer;

  public static SdkString titleText = new SdkString();
  private static SdkString detailText = new SdkString();

  public static int[] uiState;

  public static int currentOpcode;

  public static Sprite[] sprites;

  /**
   * Scratch text for numbers below 1000; drawCommand overwrites its first characters and draws
   * only offs of them.
   */
  private static SdkString hintText;

  public static int bonusPoints;
  public static int credit;
  private static byte[] bitmapBytes;
  private static byte[] paletteBytes;
  private static boolean canAdvance = true;
  public static int bankSize;
}
