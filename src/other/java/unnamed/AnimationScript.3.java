/*
 * Draws one screen element whose description is a byte record in the shared script array, onto the
 * shared graphics context on a 240 by 320 area. drawElement reads a type byte at the record start,
 * then type-specific bytes after it, and hands off to sprite, grid, text and number helpers. Type
 * 16 records are widgets whose meaning depends on screenId and a kind byte, and they read shared
 * game state such as gameValues, config, meterValues, attributeChanges and the cursor fields. The
 * many static fields are shared state: text buffers reused between calls, layout arrays cached
 * between frames, and timing values for a looping figure animation.
 */
package unnamed;

final class AnimationScript {

   public static int[][] flagTable;
   private static int flagSet;
   public static int[] statValues;
   public static int selection;
   public static Picture[] frames;
   private static GraphicsContext[] contexts;
   public static int repaintRequest;
   public static int screenId;
   private static StringBuffer lineBuffer;
   private static StringBuffer wordBuffer;
   private static byte[] script;
   private static GraphicsContext graphics;
   public static Sprite[] sprites;
   private static byte[] digitBytes;
   private static TextBuffer cachedText;
   /**
    * Per-variant amounts added to config[variant + 39] when the kind 4 level bar on screen 1 is
    * sized.
    */
   private static int[] baseCosts = new int[6];
   private static int[] auxValues = new int[6];
   /**
    * Per-row changes read as attributeChanges[param + rowBase], where rowBase is gameValues[144] *
    * 11; the sign picks the pip direction and the text style on screen 1.
    */
   public static int[] attributeChanges = new int[18];
   /**
    * Passed to drawScrolledText for type 8 text records; nothing in the shown code changes it.
    */
   private static int scrollOffset;
   public static int[] config;
   public static int[] gameValues;
   /**
    * Cursor position; subtracting firstSelectable turns it into the param or player index of the
    * highlighted row, and values below firstSelectable select no row.
    */
   private static int cursorIndex;
   public static int stateCode;
   /**
    * Shared scratch buffer for building number strings; each use clears it and stores a copy in
    * textSlots[1][0], so it can't keep text across widgets.
    */
   public static TextBuffer scratchText = new TextBuffer(500, 0);
   public static TextBuffer[][] textSlots;
   private static TextBuffer numberBuffer;
   /**
    * Scales the progress bars of screen 1 kind 10 and screen 3 kind 3 as progress * 125 / 100, so
    * 100 gives a level of 125.
    */
   private static int progress;
   public static int[] statusBits;
   public static TextBuffer currentText = new TextBuffer();
   private static TextBuffer emptyText = new TextBuffer();
   public static int[] meterValues;
   private static boolean highlighted = false;
   /**
    * Indexed as flagOffsets[variant + flagBase] to pick a column of flagTable for the kind 13 flag
    * widget.
    */
   static byte[] flagOffsets = new byte[10];
   /**
    * Layout state for wrapped type 7 text; entry 1 holds the y it was last laid out at, so the
    * layout is rebuilt only when the element moves vertically.
    */
   private static int[] textLayout;
   static int flagBase;
   private static int firstSelectable = 2;
   private static int layerHeight;
   private static Sprite[] layerSprites;
   private static int animFrame;
   /**
    * Time of the last figure animation step, compared against Level.now() so frames advance at
    * frameRate per second whatever the repaint rate.
    */
   private static int lastFrameTime = 0;
   private static int frameRate = 10;
   private static int frameCount = 8;
   /**
    * Sixteen records of eight bytes; byte 1 of a record is the flag id used by the kind 18 and 19
    * widgets, chosen through recordIndices[variant].
    */
   static byte[][] teamRecords = new byte[16][8];
   private static int[] recordIndices = new int[16];
   public static int[][] playerIds;
   private static TextBuffer[] primaryTexts;
   private static TextBuffer[] secondaryTexts;
   private static int[][] textLayouts;
   /**
    * One flag per screen 3 text variant; true means textLayouts[variant] must be rebuilt before
    * the text is drawn.
    */
   private static boolean[] layoutDirty;


   /**
    * Draws the element whose record starts at script[offset] inside the box x, y, width, height.
    * align 1 anchors at the right edge, 2 at the centre and anything else at the left, and x is
    * moved to match. Every type draws only when the record byte at offset + 1 is nonzero. keepSize
    * matters only for type 5, where false replaces the box size with the size stored in the
    * record.
    */
   private static void drawElement(int offset, boolean keepSize, int x, int y, int width, int height, int align) {
      // Resets the clip to the whole 240 by 320 area, because earlier draws and several cases
      // below narrow the clip.
      graphics.setClip(0, 0, 240, 320);
      int anchor;
      // Moves x to the anchor point: with width 60 at x 10, right alignment draws from 70 and
      // centring draws from 40.
      if(align == 1) {
         x += width;
         anchor = 8;
      } else if(align == 2) {
         x += width / 2;
         anchor = 1;
      } else {
         anchor = 4;
      }

      switch(script[offset] & 255) {
      case 1:
         // Type 1 clips to the box and draws the sprite chosen by byte 2, using bytes 3 and 4 as
         // its two frame indexes; a null sprite slot draws nothing.
         Sprite.clip(graphics, x, y, width, height);
         if(script[offset + 1] != 0 && sprites[script[offset + 2] & 255] != null) {
            sprites[script[offset + 2] & 255].drawFrame(graphics, x, y, script[offset + 3] & 255, script[offset + 4] & 255, anchor, 0);
            return;
         }
         break;
      case 3:
         // Type 3 draws frame 0 of the sprite chosen by byte 2, with byte 3 as the second frame
         // index.
         if(script[offset + 1] != 0 && sprites[script[offset + 2] & 255] != null) {
            sprites[script[offset + 2] & 255].drawFrame(graphics, x, y, 0, script[offset + 3] & 255, anchor, 0);
            return;
         }
         break;
      case 4:
         if(script[offset + 1] != 0) {
            // Types 4, 10 and 11 share drawGrid and differ only in the last two arguments: 3 and
            // 3, 3 and 1, or 1 and 3.
            drawGrid(offset, x, y, width, height, 3, 3);
            return;
         }
         break;
      case 5:
         if(script[offset + 1] != 0) {
            // Type 5 is a panel. Bytes 2 and 3 give its size unless keepSize is set, and a
            // negative byte 13 first fills a copy one pixel down and right in the byte 10 to 12
            // colour, giving an offset shadow.
            if(!keepSize) {
               width = script[offset + 2] & 255;
               height = script[offset + 3] & 255;
            }

            graphics.setClip(0, 0, 240, 320);
            if(script[offset + 13] < 0) {
               graphics.setColor((script[offset + 10] & 255) << 16 | (script[offset + 11] & 255) << 8 | script[offset + 12] & 255);
               Sprite.fillBox(graphics, x + 1, y + 1, width, height);
            }

            // Any byte 14 other than 255 swaps the solid panel for the tiled background; only 255
            // gives the fill in the byte 4 to 6 colour and the border in the byte 7 to 9 colour.
            if((script[offset + 14] & 255) != 255) {
               drawTiledBackground(graphics, x, y, width, height);
               return;
            }

            graphics.setColor((script[offset + 4] & 255) << 16 | (script[offset + 5] & 255) << 8 | script[offset + 6] & 255);
            Sprite.fillBox(graphics, x, y, width, height);
            graphics.setColor((script[offset + 7] & 255) << 16 | (script[offset + 8] & 255) << 8 | script[offset + 9] & 255);
            Sprite.drawBox(graphics, x, y, width - 1, height - 1);
            return;
         }
         break;
      case 6:
         if(script[offset + 1] != 0) {
            int value;
            // Type 6 is a bar made of repeated sprite frames. The big-endian value in bytes 5 to 8
            // is compared with the maximum in byte 4, and when it is smaller the clip width is
            // scaled down: maximum 10, value 4 and width 100 give a 40 pixel clip.
            if((value = (script[offset + 5] & 255) << 24 | (script[offset + 6] & 255) << 16 | (script[offset + 7] & 255) << 8 | script[offset + 8] & 255) < (script[offset + 4] & 255)) {
               width = width * value / (script[offset + 4] & 255);
            }

            Sprite.clip(graphics, x, y, width, height);

            // Draws byte 3 copies of the sprite side by side, each shifted by the width of frame
            // 0, and the clip set above hides whatever lies past the scaled width.
            for(int count = script[offset + 3] & 255; count > 0; --count) {
               sprites[script[offset + 2] & 255].drawFrame(graphics, x, y, 0, script[offset + 9] & 255, anchor, 0);
               x += sprites[script[offset + 2] & 255].frameWidth(0);
            }
         }
         break;
      case 7:
         if(script[offset + 1] != 0) {
            // Type 7 is single text. The text id is the 16-bit value in bytes 4 and 5, and byte 6
            // is passed with it to getText; byte 7 is the font and byte 8 the colour.
            currentText = getText(currentText, (script[offset + 4] & 255) << 8 | script[offset + 5] & 255, script[offset + 6] & 255);
            // On screen 1 only, three particular id-plus-byte-6 sums, or text equal to emptyText,
            // switch to wrapped layout when the text is wider than the box. All other text goes to
            // the single drawStyledText call below.
            if(screenId == 1 && (((script[offset + 4] & 255) << 8 | script[offset + 5] & 255) + (script[offset + 6] & 255) == 322
                  || ((script[offset + 4] & 255) << 8 | script[offset + 5] & 255) + (script[offset + 6] & 255) == 179
                  || ((script[offset + 4] & 255) << 8 | script[offset + 5] & 255) + (script[offset + 6] & 255) == 99
                  || currentText.compareTo(emptyText) == 0) && measureTextWidth(script[offset + 7] & 255, currentText, currentText.length()) > width) {
               // With font 3 this wrapped path leaves the switch without drawing anything.
               if((script[offset + 7] & 255) != 3) {
                  // layoutTextLines and drawTextLines take the box's left edge, so the centring
                  // shift applied above is undone first.
                  if(anchor == 1) {
                     x -= width / 2;
                  }

                  if(textLayout[1] != y) {
                     layoutTextLines(textLayout, 3, x, y, width, height, currentText, script[offset + 7] & 255, false, 1, 0, true);
                  }

                  drawTextLines(graphics, x, y, width, height, currentText, script[offset + 7] & 255, script[offset + 8] & 255, textLayout, 1, 0);
                  return;
               }
               break;
            }

            drawStyledText(x, y, script[offset + 7] & 255, currentText, 0, currentText.length(), script[offset + 8] & 255, 16 | anchor);
            return;
         }
         break;
      case 8:
         if(script[offset + 1] != 0) {
            // Type 8 is scrolled text, offset by scrollOffset. When byte 9 is zero the box is
            // first centred on the measured text height: a 30 pixel text in a 50 pixel box moves
            // down 10 and shrinks to 30.
            currentText = getText(currentText, (script[offset + 4] & 255) << 8 | script[offset + 5] & 255, script[offset + 6] & 255);
            int textHeight = measureTextHeight(script[offset + 7] & 255, currentText, currentText.length(), width, height);
            if(script[offset + 9] == 0) {
               if(textHeight < height) {
                  y += (height - textHeight) / 2;
                  height = textHeight;
               }

               graphics.setClip(0, 0, 240, 320);
               graphics.setColor((script[offset + 10] & 255) << 16 | (script[offset + 11] & 255) << 8 | script[offset + 12] & 255);
               // The background fill is skipped for one particular colour value, so that value
               // lets the text draw over what is already there.
               if(((script[offset + 10] & 255) << 16 | (script[offset + 11] & 255) << 8 | script[offset + 12] & 255) != 16777214) {
                  Sprite.fillBox(graphics, x - 1, y, width + 4, height);
               }
            }

            drawScrolledText(graphics, scrollOffset, x, y, script[offset + 7] & 255, currentText, script[offset + 8] & 255, 16 | anchor);
            return;
         }
         break;
      case 10:
         if(script[offset + 1] != 0) {
            drawGrid(offset, x, y, width, height, 3, 1);
            return;
         }
         break;
      case 11:
         if(script[offset + 1] != 0) {
            drawGrid(offset, x, y, width, height, 1, 3);
            return;
         }
         break;
      case 12:
         if(script[offset + 1] != 0) {
            int number;
            // Type 12 draws the big-endian number in bytes 6 to 9. Values between -1000 and 1000
            // are written straight into numberBuffer, with a leading minus when negative: -57
            // becomes "-57" with end 3.
            if((number = (script[offset + 6] & 255) << 24 | (script[offset + 7] & 255) << 16 | (script[offset + 8] & 255) << 8 | script[offset + 9] & 255) < 1000 && number > -1000) {
               int start;
               if(number < 0) {
                  start = 1;
                  numberBuffer.setCharAt(0, '-');
                  number = -number;
               } else {
                  start = 0;
               }

               int end;
               if(number < 10) {
                  end = start + 1;
                  numberBuffer.setCharAt(start, (char)(number + 48));
               } else if(number < 100) {
                  end = start + 2;
                  numberBuffer.setCharAt(start, (char)(number / 10 + 48));
                  numberBuffer.setCharAt(start + 1, (char)(number % 10 + 48));
               } else {
                  end = start + 3;
                  // For three digits 507 gives '5', then rest 7 / 10 = '0', then 507 % 10 = '7'.
                  int rest = number % 100;
                  numberBuffer.setCharAt(start, (char)(number / 100 + 48));
                  numberBuffer.setCharAt(start + 1, (char)(rest / 10 + 48));
                  numberBuffer.setCharAt(start + 2, (char)(number % 10 + 48));
               }

               drawStyledText(x, y, script[offset + 4] & 255, numberBuffer, 0, end, script[offset + 5] & 255, 16 | anchor);
               return;
            }

            // write a fixed number of digits, skipping leading zeros unless padding is requested
            byte[] digits = digitBytes;
            // Byte 2 is the digit count and byte 3 forces zero padding. The divisor starts at 10
            // to the power of digitCount - 1, so four digits start at 1000.
            byte digitCount = script[offset + 2];
            byte started = script[offset + 3];
            int value = number;
            int length = 0;
            if(value < 0) {
               digits[0] = 45;
               value = -value;
               length = 1;
            }

            int divisor = 1;
            for(int place = digitCount - 1; place > 0; --place) {
               divisor *= 10;
            }

            // Leading zeros are dropped until the first nonzero digit or the last place, and after
            // that every digit is written. For 42 over four places this gives "42", or "0042" with
            // padding set.
            for(int place = digitCount; place > 0; --place) {
               int digit = value / divisor % 10;
               if(place == 1 || started != 0 || digit != 0) {
                  digits[length] = (byte)(digit + 48);
                  started = 1;
                  ++length;
               }

               divisor /= 10;
            }

            // Copies the digits into a TextBuffer because digitBytes is overwritten by the next
            // call.
            cachedText = bytesToText(digitBytes, 0, length).copy();
            drawStyledText(x, y, script[offset + 4] & 255, cachedText, 0, length, script[offset + 5] & 255, 16 | anchor);
            return;
         }
         break;
      case 16:
         if(script[offset + 1] != 0) {
            // Type 16 widgets take their width from byte 2, except on screen 3 in state 15 and
            // screen 1 in state 35, where the caller's width is kept.
            if((screenId != 3 || stateCode != 15) && (screenId != 1 || stateCode != 35)) {
               width = script[offset + 2] & 255;
            }

            int boxHeight = script[offset + 3] & 255;
            int kind = script[offset + 4] & 255;
            // variant and param are big-endian 32-bit values from bytes 5 to 8 and 9 to 12.
            // rowBase selects a block of 11 entries in the per-row tables using gameValues[144].
            int variant = (script[offset + 5] & 255) << 24 | (script[offset + 6] & 255) << 16 | (script[offset + 7] & 255) << 8 | script[offset + 8] & 255;
            int param = (script[offset + 9] & 255) << 24 | (script[offset + 10] & 255) << 16 | (script[offset + 11] & 255) << 8 | script[offset + 12] & 255;
            int centerX = x + width / 2;
            int rowBase = gameValues[144] * 11;
            switch(screenId) {
            case 1:
               switch(kind) {
               case 1:
                  switch(variant) {
                  case 0: {
                     // Draws the value from pickColor, centred and in the colour stored at
                     // gameValues[param + 88]; textSlots[1][0] keeps a copy so the shared scratch
                     // buffer can be reused.
                     int total = pickColor(param, gameValues[1]);
                     int color = gameValues[param + 88];
                     scratchText.setLength(0);
                     scratchText.appendInt(total);
                     textSlots[1][0] = scratchText.copy();
                     drawStyledText(centerX, y - 1, 1, textSlots[1][0], 0, scratchText.length(), color, 17);
                     return;
                  }
                  case 1: {
                     int barX = x + (width - sprites[10].frameWidth(0)) / 2;
                     int barY = y + (boxHeight - sprites[10].frameHeight(0)) / 2;
                     sprites[10].drawFrame(graphics, barX, barY, 0, 0, 20, 0);
                     barY += 2;
                     barX += 2;
                     // Fills the meter inside a 2 pixel inset of the frame, so the usable width is
                     // the frame width minus 4 and 25600 means full. A value of 12800 on a 54
                     // pixel frame fills 25 pixels.
                     int fill = meterValues[param + rowBase] * (sprites[10].frameWidth(0) - 4) / 25600;
                     int barHeight = sprites[10].frameHeight(0) - 4;
                     graphics.setColor(4109637);
                     graphics.fillRect(barX, barY, fill, barHeight);
                     return;
                  }
                  case 2: {
                     int change = attributeChanges[param + rowBase];
                     int iconWidth = sprites[9].frameWidth(0);
                     int iconX = x + (width - sprites[9].frameWidth(0)) / 2;
                     int iconY = y + (boxHeight - sprites[9].frameHeight(0)) / 2;
                     sprites[9].drawFrame(graphics, iconX, iconY, 0, 0, 20, 0);
                     int start;
                     int fillColor;
                     int edgeColor;
                     // Each unit of change is a 3 pixel block plus a 1 pixel edge, 4 pixels in
                     // all. Gains start just right of the icon centre and grow rightwards with the
                     // edge on the left. Losses start far enough left that they end at the centre:
                     // icon width 40 and change -2 give start 11 and blocks up to x 19.
                     if(change > 0) {
                        start = iconWidth / 2 + 2 - 1;
                        fillColor = 4109637;
                        edgeColor = 2054690;
                     } else {
                        start = iconWidth / 2 - 2 + 1 - 4 * MathUtil.abs(change);
                        fillColor = 14492455;
                        edgeColor = 7213331;
                     }

                     int pos = 0;

                     for(int step = 0; step < MathUtil.abs(change); ++step) {
                        if(change > 0) {
                           graphics.setColor(edgeColor);
                           graphics.fillRect(iconX + start + pos, iconY + 2, 1, 5);
                           ++pos;
                        }

                        graphics.setColor(fillColor);
                        graphics.fillRect(iconX + start + pos, iconY + 2, 3, 5);
                        pos += 3;
                        if(change < 0) {
                           graphics.setColor(edgeColor);
                           graphics.fillRect(iconX + start + pos, iconY + 2, 1, 5);
                           ++pos;
                        }
                     }

                     return;
                  }
                  case 3: {
                     // Shows four icons in a row (lead, first, second, last) and splits the width
                     // left after the four icon frames into three equal gaps. A zero count shows a
                     // placeholder frame, which changes to its highlighted frame when this row is
                     // under the cursor.
                     int gap = (width - sprites[8].frameWidth(0) - sprites[8].frameWidth(1) - sprites[8].frameWidth(2) - sprites[8].frameWidth(7)) / 3;
                     int color = gameValues[param + 88];
                     int firstFrame;
                     int firstCount;
                     if(gameValues[param + 121] == 0) {
                        if(param == cursorIndex - firstSelectable) {
                           firstFrame = 5;
                        } else {
                           firstFrame = 3;
                        }

                        firstCount = 0;
                     } else {
                        firstCount = gameValues[param + 121];
                        firstFrame = 0;
                     }

                     int secondFrame;
                     int secondCount;
                     if(gameValues[param + 132] == 0) {
                        if(param == cursorIndex - firstSelectable) {
                           secondFrame = 5;
                        } else {
                           secondFrame = 3;
                        }

                        secondCount = 0;
                     } else {
                        secondCount = gameValues[param + 132];
                        secondFrame = 1;
                     }

                     int leadFrame;
                     int leadCount;
                     if(gameValues[param + 110] == 0) {
                        if(param == cursorIndex - firstSelectable) {
                           leadFrame = 9;
                        } else {
                           leadFrame = 8;
                        }

                        leadCount = 0;
                     } else {
                        leadCount = gameValues[param + 110];
                        leadFrame = 7;
                     }

                     int lastFrame;
                     // The last icon shows frame 2 when the player's status has any of the bits in
                     // mask 448 set; otherwise it shows a placeholder frame that depends on the
                     // cursor.
                     if((statusBits[playerIds[0][param + rowBase]] & 448) == 0) {
                        if(param == cursorIndex - firstSelectable) {
                           lastFrame = 6;
                        } else {
                           lastFrame = 4;
                        }
                     } else {
                        lastFrame = 2;
                     }

                     int rowY = y + (boxHeight - sprites[8].frameHeight(0)) / 2;
                     sprites[8].drawFrame(graphics, x, rowY, leadFrame, 0, 20, 0);
                     if(leadCount != 0) {
                        scratchText.setLength(0);
                        scratchText.appendInt(leadCount);
                        textSlots[1][0] = scratchText.copy();
                        // A nonzero count is printed 2 pixels right of its icon in the row colour.
                        // textSlots[1][0] is overwritten by each count, so each one is drawn
                        // before the next is built.
                        drawStyledText(x + sprites[8].frameWidth(leadFrame) + 2, rowY, 1, textSlots[1][0], 0, scratchText.length(), color, 20);
                     }

                     int column = 0 + (sprites[8].frameWidth(leadFrame) + gap);
                     sprites[8].drawFrame(graphics, x + column, rowY, firstFrame, 0, 20, 0);
                     if(firstCount != 0) {
                        scratchText.setLength(0);
                        scratchText.appendInt(firstCount);
                        textSlots[1][0] = scratchText.copy();
                        drawStyledText(x + column + sprites[8].frameWidth(0) + 2, rowY, 1, textSlots[1][0], 0, scratchText.length(), color, 20);
                     }

                     column += sprites[8].frameWidth(0) + gap;
                     sprites[8].drawFrame(graphics, x + column, rowY, secondFrame, 0, 20, 0);
                     if(secondCount != 0) {
                        scratchText.setLength(0);
                        scratchText.appendInt(secondCount);
                        textSlots[1][0] = scratchText.copy();
                        drawStyledText(x + column + sprites[8].frameWidth(0) + 2, rowY, 1, textSlots[1][0], 0, scratchText.length(), color, 20);
                     }

                     column += sprites[8].frameWidth(1) + gap;
                     sprites[8].drawFrame(graphics, x + column, rowY, lastFrame, 0, 20, 0);
                     return;
                  }
                  default:
                     return;
                  }
               case 2: {
                  int lineHeight = measureSpriteWidth(1);
                  // Cursor positions below 2 show the current picture from frames. The other
                  // positions show the selected player's badge, number and two text lines.
                  if(cursorIndex < 2) {
                     y += 6;
                     int pictureX = x + (width - sprites[2].frameWidth(0)) / 2;
                     int pictureY = y + (boxHeight - sprites[2].frameHeight(0) - (lineHeight << 1) - 2) / 2;
                     int pictureIndex = Game.currentPictureIndex();
                     Sprite.drawPicture(graphics, frames[pictureIndex], pictureX, pictureY);
                     return;
                  }

                  int badgeX = x + (width - sprites[11].frameWidth(0)) / 2;
                  int badgeY = y + (boxHeight - sprites[11].frameHeight(0) - (lineHeight << 1) - 2) / 2;
                  sprites[11].drawFrame(graphics, badgeX, badgeY, 0, 0, 20, 0);
                  int player = cursorIndex - firstSelectable;
                  int number = gameValues[player + 77];
                  int digitRow = highlighted ? 1 : 0;
                  int digitY = badgeY + sprites[11].frameHeight(0) / 2;
                  // A one-digit number is drawn centred on the badge. For two digits, the spare
                  // width left after both digit frames is split evenly on each side.
                  if(number < 10) {
                     sprites[12].drawFrame(graphics, badgeX + sprites[11].frameWidth(0) / 2, digitY, number, digitRow, 3, 0);
                  } else {
                     int spare = sprites[11].frameWidth(0) - (sprites[12].frameWidth(number / 10) + sprites[12].frameWidth(number % 10));
                     sprites[12].drawFrame(graphics, badgeX + spare / 2 - 1, digitY, number / 10, digitRow, 6, 0);
                     sprites[12].drawFrame(graphics, badgeX + sprites[12].frameWidth(number / 10) + spare / 2, digitY, number % 10, digitRow, 6, 0);
                  }

                  // The upper line reads "current/total", with current being total plus the row's
                  // change. Style 2 is used for a gain, 3 for a loss and 0 for no change: total 80
                  // and change -3 give "77/80" in style 3.
                  int total = pickColor(player, gameValues[1]);
                  int background = gameValues[157];
                  scratchText.setLength(0);
                  scratchText.appendInt(total + attributeChanges[player + rowBase]);
                  scratchText.appendString("/");
                  scratchText.appendInt(total);
                  textSlots[1][0] = scratchText.copy();
                  int textColor;
                  if(attributeChanges[player + rowBase] > 0) {
                     textColor = 2;
                  } else if(attributeChanges[player + rowBase] < 0) {
                     textColor = 3;
                  } else {
                     textColor = 0;
                  }

                  // The bottom line sits on the gameValues[157] background. The second line goes
                  // lineHeight + 2 pixels above it, and the box is widened by one pixel on each
                  // side of x.
                  int lineY = y + boxHeight - lineHeight;
                  --x;
                  ++width;
                  graphics.setColor(background);
                  graphics.fillRect(x, lineY, width, lineHeight);
                  writeText(textSlots[1][1], 33, gameValues[player + 146]);
                  drawStyledText(x + width / 2, lineY, 1, textSlots[1][1], 0, textSlots[1][1].length(), 1, 17);
                  lineY -= lineHeight + 2;
                  graphics.setColor(13750496);
                  graphics.fillRect(x, lineY, width, lineHeight);
                  drawStyledText(x + width / 2, lineY, 1, textSlots[1][0], 0, textSlots[1][0].length(), textColor, 17);
                  return;
               }
               case 3:
                  // The info text is laid out only while Game.infoLayout[4] is zero, and the
                  // stored layout is reused on every later draw.
                  if(Game.infoLayout[4] == 0) {
                     layoutTextLines(Game.infoLayout, 3, x, y, width, boxHeight, Game.infoText, 1, false, 1, 0, false);
                  }

                  drawTextLines(graphics, x, y, width, boxHeight, Game.infoText, 1, 0, Game.infoLayout, 1, 0);
                  return;
               case 4: {
                  int level;
                  // Level is (config[variant + 39] + baseCosts[variant]) * 4, capped at 40: a sum
                  // of 7 gives 28, and 12 would give 48 but is cut to 40.
                  if((level = (config[variant + 39] + baseCosts[variant]) * 40 / 10) > 40) {
                     level = 40;
                  }

                  graphics.setClip(0, 0, 240, 320);
                  sprites[26].drawFrame(graphics, x, y, 2, 0, 20, 0);
                  drawSpriteRow(graphics, sprites[26], 3, x + 5, y + 2, level);
                  return;
               }
               case 5: {
                  drawTiledBackground(graphics, x, y, width, boxHeight);
                  // Packs the style bits of gameValues[2], [0] and [1] into one word and unpacks
                  // them into per-layer styles. The five layers are drawn in order at the same
                  // anchor point, so later layers cover earlier ones.
                  int look = (gameValues[2] & 3) << 9 | (gameValues[0] & 3) << 3 | (gameValues[1] & 3) << 1;
                  int figureY = y + (boxHeight >> 1) + (layerHeight >> 1);
                  int figureX = x + (width >> 1);
                  int outerStyle = look >> 9 & 3;
                  int baseStyle = look >> 8 & 1;
                  int lowerStyle = look >> 3 & 3;
                  int middleStyle = look >> 1 & 3;
                  layerSprites[0].drawFrame(graphics, figureX, figureY, animFrame, baseStyle, 20, 0);
                  layerSprites[1].drawFrame(graphics, figureX, figureY, animFrame, middleStyle, 20, 0);
                  layerSprites[2].drawFrame(graphics, figureX, figureY, animFrame, middleStyle, 20, 0);
                  layerSprites[3].drawFrame(graphics, figureX, figureY, animFrame, lowerStyle, 20, 0);
                  layerSprites[4].drawFrame(graphics, figureX, figureY, animFrame, outerStyle, 20, 0);
                  // advance the layered figure animation at frameRate frames per second
                  int time;
                  // Steps the frame once more than 1000 / frameRate milliseconds have passed (100
                  // at 10 frames per second) and wraps after frameCount frames. repaintRequest is
                  // set on every draw.
                  if((time = (int)Level.now()) - lastFrameTime > 1000 / frameRate) {
                     if(++animFrame == frameCount) {
                        animFrame = 0;
                     }

                     lastFrameTime = time;
                  }

                  repaintRequest = 1;
                  return;
               }
               case 6: {
                  graphics.setClip(x, y, width, boxHeight);
                  sprites[22].drawFrame(graphics, x, y, 0, 0, 20, 0);
                  // Positions for 11 markers come from Helpers.layoutMarkers. Entry 2 picks the
                  // base frame, and an unknown type keeps the frame of the previous marker.
                  int[][] markers = Helpers.layoutMarkers(gameValues[1], gameValues[2], width, boxHeight, 10, 1);
                  int markerFrame = 0;

                  for(int index = 0; index < 11; ++index) {
                     switch(markers[index][2]) {
                     case 0:
                        markerFrame = 8;
                        break;
                     case 1:
                        markerFrame = 10;
                        break;
                     case 2:
                        markerFrame = 12;
                        break;
                     case 3:
                        markerFrame = 14;
                        break;
                     default:
                        break;
                     }

                     // The marker under the cursor uses the next frame, but only when
                     // gameValues[144] is zero, which is the first row block.
                     if(cursorIndex >= firstSelectable && gameValues[144] == 0 && index == cursorIndex - firstSelectable) {
                        ++markerFrame;
                     }

                     // Markers in the upper half are moved up one pixel. This changes the array
                     // returned by layoutMarkers.
                     if(markers[index][1] <= boxHeight / 2) {
                        --markers[index][1];
                     }

                     sprites[25].drawFrame(graphics, x + markers[index][0], y + markers[index][1], markerFrame, 0, 3, 0);
                  }

                  return;
               }
               case 7: {
                  graphics.setClip(x, y, width, boxHeight);
                  int emptyX = x;

                  // Draws five empty stars (frame 1), then narrows the clip to the filled width
                  // and draws five full stars (frame 0) over them. Width 100 and rating 45 show 45
                  // pixels of full stars, and at least one star is always full.
                  for(int star = 0; star < 5; ++star) {
                     sprites[13].drawFrame(graphics, emptyX, y, 1, 0, 20, 0);
                     emptyX += sprites[13].frameWidth(0);
                  }

                  int filled = MathUtil.max(width * getTeamRating(param) / 100, sprites[13].frameWidth(0));
                  graphics.setClip(x, y, filled, boxHeight);
                  int fullX = x;

                  for(int star = 0; star < 5; ++star) {
                     sprites[13].drawFrame(graphics, fullX, y, 0, 0, 20, 0);
                     fullX += sprites[13].frameWidth(0);
                  }

                  break;
               }
               case 8: {
                  graphics.setClip(x, y, width, boxHeight);
                  int emptyX = x;

                  for(int star = 0; star < 5; ++star) {
                     sprites[13].drawFrame(graphics, emptyX, y, 1, 0, 20, 0);
                     emptyX += sprites[13].frameWidth(0);
                  }

                  // The same star bar scaled by config[68] - 50 over 40: a value of 70 fills half
                  // the width. The one-star minimum still applies.
                  int filled = MathUtil.max(width * (config[68] - 50) / 40, sprites[13].frameWidth(0));
                  graphics.setClip(x, y, filled, boxHeight);
                  int fullX = x;

                  for(int star = 0; star < 5; ++star) {
                     sprites[13].drawFrame(graphics, fullX, y, 0, 0, 20, 0);
                     fullX += sprites[13].frameWidth(0);
                  }

                  break;
               }
               case 9:
                  return;
               case 10: {
                  // Progress bar: level is progress * 125 / 100, drawn as a sprite row 5 pixels
                  // right of and 2 pixels below the frame.
                  int level = progress * 125 / 100;
                  sprites[26].drawFrame(graphics, x, y, 0, 0, 20, 0);
                  drawSpriteRow(graphics, sprites[26], 1, x + 5, y + 2, level);
                  return;
               }
               case 11: {
                  int limit = MathUtil.max(gameValues[6], MatchController.balanceLimit());
                  int level = gameValues[6] * 125 / limit;
                  sprites[26].drawFrame(graphics, x, y, 0, 0, 20, 0);
                  drawSpriteRow(graphics, sprites[26], 1, x + 5, y + 2, level);
                  return;
               }
               case 12:
                  return;
               case 13:
                  // The flag id is picked from flagTable row flagSet, at the column given by
                  // flagOffsets[variant + flagBase], and passed to loadFlagSprite. Frame
                  // gameValues[5] of sprites[2] is then drawn one pixel above y.
                  loadFlagSprite(0, flagTable[flagSet][0 + flagOffsets[variant + flagBase]]);
                  sprites[2].drawFrame(graphics, x, y - 1, gameValues[5], 0, 20, 0);
                  return;
               case 14:
                  return;
               case 15:
                  loadFlagSprite(0, statValues[29]);
                  sprites[2].drawFrame(graphics, x, y - 1, gameValues[5], 0, 20, 0);
                  return;
               case 16: {
                  int flag;
                  // When statValues[7] is 1 the first side of the pair comes from
                  // TeamTables.customPairs; otherwise it is looked up in flagTable row
                  // statValues[30] through TeamTables.pairIndices.
                  if(statValues[7] == 1) {
                     flag = TeamTables.customPairs[variant][0];
                  } else {
                     flag = flagTable[statValues[30]][0 + TeamTables.pairIndices[variant][0]];
                  }

                  loadFlagSprite(0, flag);
                  sprites[2].drawFrame(graphics, x, y - 1, gameValues[5], 0, 20, 0);
                  return;
               }
               case 17: {
                  int flag;
                  // Same lookup as the kind 16 widget, but for the second side of the pair, at
                  // index 1.
                  if(statValues[7] == 1) {
                     flag = TeamTables.customPairs[variant][1];
                  } else {
                     flag = flagTable[statValues[30]][0 + TeamTables.pairIndices[variant][1]];
                  }

                  loadFlagSprite(0, flag);
                  sprites[2].drawFrame(graphics, x, y - 1, gameValues[5], 0, 20, 0);
                  return;
               }
               case 18:
               case 19: {
                  // Kinds 18 and 19 both map variant to a team record through recordIndices and
                  // show that record's byte 1 flag.
                  int record = recordIndices[variant];
                  loadFlagSprite(0, teamRecords[record][1]);
                  sprites[2].drawFrame(graphics, x, y - 1, gameValues[5], 0, 20, 0);
                  return;
               }
               default:
                  break;
               }

               return;
            case 3:
               switch(kind) {
               case 1:
                  // On screen 3, kind 1 draws the picture frames[variant] one pixel below y.
                  Sprite.drawPicture(graphics, frames[variant], x, y + 1);
                  return;
               case 2:
                  // The text layout for each variant is rebuilt only when its dirty flag is set.
                  // Game.textVariant chooses between the primary and secondary text, and entry 2
                  // of the fresh layout is reset to 0.
                  if(layoutDirty[variant]) {
                     if(Game.textVariant == 0) {
                        layoutTextLines(textLayouts[variant], 3, x, y, width, boxHeight, primaryTexts[variant], 1, false, 1, 0, false);
                        layoutDirty[variant] = false;
                        textLayouts[variant][2] = 0;
                     } else {
                        layoutTextLines(textLayouts[variant], 3, x, y, width, boxHeight, secondaryTexts[variant], 1, false, 1, 0, false);
                        layoutDirty[variant] = false;
                        textLayouts[variant][2] = 0;
                     }
                  }

                  if(Game.textVariant == 0) {
                     drawTextLines(graphics, x, y, width, boxHeight, primaryTexts[variant], 1, 1, textLayouts[variant], 1, 0);
                     return;
                  }

                  drawTextLines(graphics, x, y, width, boxHeight, secondaryTexts[variant], 1, 1, textLayouts[variant], 1, 0);
                  return;
               case 3: {
                  // Same progress bar as screen 1 kind 10, drawn with sprites[6] in place of
                  // sprites[26].
                  int level = progress * 125 / 100;
                  sprites[6].drawFrame(graphics, x, y, 0, 0, 20, 0);
                  drawSpriteRow(graphics, sprites[6], 1, x + 5, y + 2, level);
                  return;
               }
               case 4:
                  return;
               case 5:
                  return;
               default:
                  return;
               }
            default:
               break;
            }
         }
         break;
      default:
         break;
      }

   }

}
