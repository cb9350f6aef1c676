package unnamed;

class Assets {
   private static int[][] intTable;
   private static int[] colorVariants = new int[2];
   public static int difficulty;
   public static int currentState;
   public static int previousState;
   public static int cursorIndex;
   public static int cursorOffset;
   public static RasterImage[] heroes;
   private static Sprite[] sprites;
   public static Screen currentScreen;
   public static int lastSelection = -1;
   public static int activeSlot = -1;
   private static StringBuffer debugLog;
   private static StringBuffer pathBuffer;
   private static int loadStep;
   private static int loadTotal;
   private static int loadOffset;
   public static int status = 0;
   private static boolean dirty = false;
   public static int[] settings2;
   public static int[] uiState;
   private static int selectedRow;
   public static boolean busy = false;
   public static SdkString codeBuilder = new SdkString(500, 0);
   public static SdkString[][] cacheRows;
   public static int[] rosterFlags;
   public static SdkString textBuffer = new SdkString();
   private static SdkString detailText = new SdkString();
   static byte[] rawData;
   private static int[][] kitColors;
   public static int[] colorPairs;
   private static byte[][] paletteBuffers;
   private static byte[] previewPalette;
   public static int gameMode;
   public static int selectionCount;
   public static SdkString[][] labelTable;
   public static boolean homeSelected;
   public static int[] unitValues;
   private static int firstOptionRow = 2;
   private static byte[] keyBytes = new byte[17];
   public static int[][] rosterOrder;

   /**
    * Builds five kit colours per side from the team records, then expands them into shaded RGB
    * palettes. A record's kit bytes are at +19..+22 from its start, shifted by that side's
    * colorVariants entry. The low 6 bits of a kit byte index a table of 4-byte colour entries, and
    * each entry is masked to 24 bits.
    */
   private static void processRoster(int homeSlot, int homeTeam, int awaySlot, int awayTeam, boolean useHumanSlot, boolean callInitMatch, boolean previewOnly) {
      int[] rosterPositions = new int[]{0, 0};
      int[] humanHeroes = new int[]{0, 0};
      rosterPositions[0] = readOffset(homeTeam);
      if (useHumanSlot) {
         rosterPositions[1] = readOffset(awayTeam);
      }

      // Byte 0 holds the number of 4-byte pointer entries that start at byte 1, so the colour
      // table follows them. For example, rawData[0] = 3 gives 3 * 4 + 1 = 13.
      int paletteBase = rawData[0] * 4 + 1;

      for(int side = 0; side < 2; ++side) {
         humanHeroes[side] = colorVariants[side];
         // When matchType is 2 and callInitMatch is false, fixed colours replace the colours read
         // from the record.
         if (!callInitMatch && MatchController.matchType == 2) {
            if (side == 0) {
               kitColors[side][0] = 15369786;
               kitColors[side][1] = 15369786;
               kitColors[side][3] = 15856373;
               kitColors[side][2] = 15856373;
               kitColors[side][4] = 15856373;
            } else {
               kitColors[side][0] = 12971621;
               kitColors[side][1] = 12971621;
               kitColors[side][3] = 2631720;
               kitColors[side][2] = 2631720;
               kitColors[side][4] = 2631720;
            }
         } else {
            // the top two bits of the kit byte select which colours take the secondary colour
            int kitMode = rawData[rosterPositions[side] + 20 + humanHeroes[side]] >> 6 & 3;
            // Indices 0, 1 and 3 all start as the primary colour from byte +20; index 4 comes from
            // +22 and index 2 from +19.
            kitColors[side][0] = readInt32(paletteBase + (rawData[rosterPositions[side] + 20 + humanHeroes[side]] & 63) * 4) & 16777215;
            kitColors[side][3] = readInt32(paletteBase + (rawData[rosterPositions[side] + 20 + humanHeroes[side]] & 63) * 4) & 16777215;
            kitColors[side][1] = readInt32(paletteBase + (rawData[rosterPositions[side] + 20 + humanHeroes[side]] & 63) * 4) & 16777215;
            kitColors[side][4] = readInt32(paletteBase + (rawData[rosterPositions[side] + 22 + humanHeroes[side]] & 63) * 4) & 16777215;
            kitColors[side][2] = readInt32(paletteBase + (rawData[rosterPositions[side] + 19 + humanHeroes[side]] & 63) * 4) & 16777215;
            // colorPairs keeps, for each side, the primary colour at side*2 and the secondary
            // colour from byte +21 at side*2+1.
            colorPairs[side * 2] = kitColors[side][0];
            colorPairs[side * 2 + 1] = readInt32(paletteBase + (rawData[rosterPositions[side] + 21 + humanHeroes[side]] & 63) * 4) & 16777215;
            // Mode 2 moves only index 3 to the secondary colour, and mode 1 moves both 3 and 1.
            // Modes 0 and 3 keep the primary colour everywhere.
            if (kitMode == 2) {
               kitColors[side][3] = colorPairs[side * 2 + 1];
            } else if (kitMode == 1) {
               kitColors[side][3] = colorPairs[side * 2 + 1];
               kitColors[side][1] = colorPairs[side * 2 + 1];
            }
         }
      }

      int rows;
      int shades;
      int paletteCount;
      // A preview writes one palette of 4 colours x 3 shades into previewPalette, which is 3 + 36
      // = 39 bytes. Otherwise two palettes of 4 x 4 are written, 51 bytes each, and palette n uses
      // kitColors[n].
      if (previewOnly) {
         rows = 4;
         shades = 3;
         paletteCount = 1;
      } else {
         rows = 4;
         shades = 4;
         paletteCount = 2;
      }

      for(int paletteIndex = 0; paletteIndex < paletteCount; ++paletteIndex) {
         byte[] palette;
         if (previewOnly) {
            palette = previewPalette;
         } else {
            palette = paletteBuffers[paletteIndex];
         }

         int pos;
         // The first three bytes are zeroed as a black entry, and pos carries on from 3 into the
         // colour loop.
         for(pos = 0; pos < 3; ++pos) {
            palette[pos] = 0;
         }

         // each colour is written as RGB bytes, darkened further for each shade
         for(int row = 0; row < rows; ++row) {
            for(int shade = 0; shade < shades; ++shade) {
               for(int channel = 0; channel < 3; ++channel) {
                  // The shift is (channel - 2) * -1 * 8, so channel 0 takes bits 16-23 (red),
                  // channel 1 bits 8-15 and channel 2 bits 0-7.
                  palette[pos] = (byte)(kitColors[paletteIndex][row] >> (channel - 2) * -1 * 8 & 255);
                  // Shade s subtracts (50 - 5s) * s, which is 0, 45, 80 and 105 for s = 0..3, and
                  // a negative result is clamped to 0. For example, a byte of 100 at shade 3 gives
                  // 100 - 105 < 0, so 0.
                  if ((palette[pos] & 255) - (50 - 5 * shade) * shade < 0) {
                     palette[pos] = 0;
                  } else {
                     palette[pos] -= (50 - 5 * shade) * shade;
                  }

                  ++pos;
               }
            }
         }
      }

   }

   /**
    * Recomputes the per-row display codes of the formation list in uiState. Rows 22+ get colours,
    * 88+ get marker states and 99+ get role kinds. The code uses uiState[144] as the page,
    * uiState[9] as the selected slot and selectedRow as the cursor.
    */
   private static void updateMenuStates() {
      int side = uiState[1];
      int count;
      boolean selItemInRange;
      // Page 0 shows slots 0..10 as 11 rows. Page 1 shows slots 11..17 as 7 rows.
      if (uiState[144] == 0) {
         count = 11;
         selItemInRange = true;
      } else {
         count = 7;
         selItemInRange = false;
      }

      for(int slot = 0; slot < count; ++slot) {
         pickColorForSlot(slot, side);
         // Every visible row takes the colour in uiState[157], and its marker is reset to 0 before
         // the marks below are applied.
         uiState[22 + slot] = uiState[157];
         uiState[88 + slot] = 0;
      }

      // The role kind is 7, 5, 6 or 4, with 4 added on the cursor row of page 0. For example, a
      // melee slot under the cursor gets 9.
      for(int slot = 0; slot < 11; ++slot) {
         int kind;
         if (FormationLayout.isSiege(side, slot)) {
            kind = 7;
         } else if (FormationLayout.isMelee(side, slot)) {
            kind = 5;
         } else if (FormationLayout.isRanged(side, slot)) {
            kind = 6;
         } else {
            kind = 4;
         }

         if (selectedRow - firstOptionRow == slot && uiState[144] == 0) {
            kind += 4;
         }

         uiState[99 + slot] = kind;
      }

      // A slot with a swap kind other than -1 gets marker 6 on its page; page 1 maps slots 11..17
      // to rows 0..6. In matchType 5, slots 0 and 11 are always marked.
      for(int slot = 0; slot < 18; ++slot) {
         int swapKind = findSwapKind(slot, MatchController.humanSide());
         if (MatchController.matchType == 5 && (slot == 0 || slot == 11)) {
            swapKind = 6;
         }

         if (swapKind != -1) {
            if (selItemInRange) {
               if (slot < 11) {
                  uiState[88 + slot] = 6;
               }
            } else if (slot >= 11) {
               uiState[88 + (slot - 11)] = 6;
            }
         }
      }

      int selected = uiState[9];
      int row = selectedRow - firstOptionRow;
      boolean inList = false;
      // The selection counts only when it lies on the current page and is not 255. On page 1 it
      // becomes a row index, so selection 13 becomes row 2.
      if ((selected >= 11 && uiState[144] == 1 || selected < 11 && uiState[144] == 0) && selected != 255) {
         inList = true;
         if (uiState[144] == 1) {
            selected -= 11;
         }
      }

      // The row is negative when the cursor is above the list, and then nothing is marked. The
      // cursor row gets 5 if it is also the selection. Otherwise it gets 1 unless it already has
      // 6, and the selection's row gets 5.
      if (row >= 0) {
         if (selected == row && inList) {
            uiState[88 + row] = 5;
         } else {
            if (uiState[88 + row] != 6) {
               uiState[88 + row] = 1;
            }

            if (selected != 255 && inList) {
               uiState[88 + selected] = 5;
            }
         }
      }

   }

   // little-endian 16-bit value
   private static int readUint16(int fieldX) {
      return rawData[fieldX + 0] & 255 | (rawData[fieldX + 1] & 255) << 8;
   }

   // little-endian 32-bit value
   private static int readInt32(int fieldX) {
      return rawData[fieldX + 0] & 255 | (rawData[fieldX + 1] & 255) << 8 | (rawData[fieldX + 2] & 255) << 16 | (rawData[fieldX + 3] & 255) << 24;
   }

   /**
    * The rating is (byte +29 of the team record - 50) * 3, capped at 100. A byte of 80 gives 90,
    * and a byte of 90 gives 120, capped to 100.
    */
   static int readRating(int side, int team) {
      int offset = readOffset(team);
      return Trig.min((rawData[offset + 29] - 50) * 3, 100);
   }

   /**
    * Reads entry fieldX of the 4-byte pointer table that starts after byte 0.
    */
   private static int readPointer(int fieldX) {
      return readInt32(fieldX * 4 + 1);
   }

   /**
    * Pointer 0 locates a table of 16-bit record offsets, one byte past the pointed position. Team
    * 5 reads readUint16(10 + pointer0 + 1).
    */
   public static int readOffset(int fieldX) {
      return readUint16(fieldX * 2 + readPointer(0) + 1);
   }

   /**
    * getText and getDescription both render into the shared textBuffer and return it, so the next
    * call to either overwrites the earlier result.
    */
   static SdkString getText(int index) {
      drawText(textBuffer, 0, 453, index);
      return textBuffer;
   }

   static SdkString getDescription(int index) {
      drawText(textBuffer, 0, 349, index);
      return textBuffer;
   }

   /**
    * Team settings2[200] is used when useCustom equals homeSelected, and settings2[201] otherwise.
    * Adding 30 skips the team header to reach the first unit record.
    */
   private static int getDataOffset(boolean useCustom) {
      return readOffset((useCustom == homeSelected ? 1 : 0) != 0 ? settings2[200] : settings2[201]) + 30;
   }

   /**
    * Fills the rows of the current page: names go into cacheRows[0], stats into uiState 33..87 and
    * the formation into 11..21. With calcPower set, the lookup into rosterOrder[0] is shifted by
    * one entry.
    */
   static void loadUnitSlots(boolean calcPower) {
      int[] tempStats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      fillChoiceStats();
      int base = getDataOffset(true);
      int calcStoredOffset2;
      if (calcPower) {
         calcStoredOffset2 = 1;
      } else {
         calcStoredOffset2 = 0;
      }

      int listIndex1 = uiState[144] * 11;
      int count;
      if (uiState[144] == 0) {
         count = 11;
      } else {
         count = 7;
      }

      for(int i = 0; i < count; ++i) {
         int pos = base;

         // skip the records before this unit: length byte, name and six data bytes each
         for(int j = 0; j < rosterOrder[0][calcStoredOffset2 + i + listIndex1]; ++j) {
            // The low nibble is the name length, with 0 meaning 16. A nibble of 5 therefore skips
            // 5 + 1 + 6 = 12 bytes.
            int skipLen = rawData[pos] & 15;
            if (skipLen == 0) {
               skipLen = 16;
            }

            pos += skipLen + 1 + 6;
         }

         // The high nibble of the length byte is stored per row, and a zero on any row except the
         // first becomes 8.
         uiState[146 + i] = (byte)(rawData[pos] >> 4 & 15);
         if (uiState[146 + i] == 0 && i != 0) {
            uiState[146 + i] = 8;
         }

         int nameLen = rawData[pos++] & 15;
         if (nameLen == 0) {
            nameLen = 16;
         }

         // On difficulty 3, the row equal to settings2[22] takes up to 12 bytes of keyBytes as its
         // name. readCString returns the shared codeBuilder, so the name is copied with
         // copyBuffer.
         if (difficulty == 3 && i == settings2[22]) {
            cacheRows[0][i] = copyBuffer(cacheRows[0][i], readCString(keyBytes, 0, 12));
         } else {
            SdkString name = decodeUtf8(rawData, pos, nameLen);
            cacheRows[0][i] = copyBuffer(cacheRows[0][i], name);
         }

         int statsPos = pos + nameLen;
         int shift = 0;
         int unusedShift = 0;
         int packed = readInt32(statsPos);

         // ten 3-bit stats packed into one int, scaled to 10..100
         for(int k = 0; k < 10; ++k) {
            tempStats[k] = packed >> shift & 7;
            // A 3-bit value v gives (7v + 4) / 7 = v, then (v + 3) * 10, so 0..7 maps to 30..100.
            // For example, v = 5 gives 80.
            tempStats[k] = (tempStats[k] * 7 + 4) / 7 + 3;
            tempStats[k] *= 10;
            tempStats[k] = Trig.max(tempStats[k], 10);
            tempStats[k] = Trig.min(tempStats[k], 100);
            shift += 3;
         }

         // The byte after the packed int holds a value in its low 7 bits, which goes to uiState[77
         // + i].
         statsPos += 4;
         int flags = 0;
         int unitId = rosterOrder[0][i];
         if (rosterFlags[73] == unitId) {
            flags |= 2;
         }

         // Only stats 5, 0, 7 and 8 are shown, each in an 11-entry block per row.
         uiState[33 + i] = tempStats[5];
         uiState[44 + i] = tempStats[0];
         uiState[55 + i] = tempStats[7];
         uiState[66 + i] = tempStats[8];
         uiState[77 + i] = (byte)(rawData[statsPos] & 127);
      }

      // Page 0 copies formation preset settings2[202] into uiState[11..21]. Page 1 fills those
      // entries with 18.
      if (listIndex1 == 0) {
         int target = 11;
         int preset = settings2[202];

         for(int k = 0; k < 11; ++k) {
            uiState[target] = FormationLayout.presets[preset][k];
            ++target;
         }
      } else {
         int target = 11;

         for(int k = 0; k < 11; ++k) {
            uiState[target] = 18;
            ++target;
         }
      }

   }

   /**
    * Walks 18 consecutive unit records from base. For each it stores the decoded name in
    * labelTable[side] and, unless calcPower is set, fills that unit's ActorMotion state. Each pass
    * advances base by the length byte, the name and 6 data bytes.
    */
   private static void loadLabels(int side, int base, int[] stats, boolean ownedByHuman, boolean calcPower) {
      char[] tempName = new char[17];

      for(int i = 0; i < 18; ++i) {
         // For the human side, humanSlotIndex picks which state entry the record fills.
         int variant = ownedByHuman ? humanSlotIndex(i, true) : i;
         int[] unitState = ActorMotion.playerStates[side][variant];
         int[] unitStats = readUnitStats(i, ownedByHuman);
         int nameLen = rawData[base++] & 15;
         if (nameLen == 0) {
            nameLen = 16;
         }

         // The custom name is the 12 bytes of keyBytes. base still skips the stored name so the
         // next record stays aligned.
         if (ownedByHuman && difficulty == 3 && variant == settings2[22]) {
            int k;
            for(k = 0; k < 12; ++k) {
               tempName[k] = (char)(keyBytes[k] & 255);
            }

            base += nameLen;
            nameLen = k;
         } else {
            for(int k = 0; k < nameLen; ++k) {
               tempName[k] = (char)(rawData[base++] & 255);
            }
         }

         SdkString name = decodeUtf8Chars(tempName, 0, nameLen);
         labelTable[side][i] = copyBuffer(labelTable[side][i], name);
         if (!calcPower) {
            // On the human side, the unit whose index equals rosterFlags[73] is filled with the
            // isBoss bonus.
            fillUnitStats(unitState, i, variant, side, unitStats, ownedByHuman && rosterFlags[73] == i);
         }

         base += 6;
      }

   }

   /**
    * Copies the 12-value array from readUnitStats into fixed indices of a unit's state array, then
    * applies derived values, the boss bonus and the per-mode value at index 79.
    */
   private static void fillUnitStats(int[] unitState, int index, int variant, int side, int[] stats, boolean isBoss) {
      unitState[9] = variant;
      unitState[10] = variant;
      unitState[11] = index;
      unitState[12] = side;
      unitState[13] = stats[11];
      unitState[52] = 0;
      unitState[61] = 0;
      // Index 14 is 128 when getTeamSide returns 1 for this side, and 0 otherwise.
      unitState[14] = ActorMotion.getTeamSide(side) == 1 ? 128 : 0;
      unitState[7] = 217;
      unitState[8] = 486;
      unitState[32] = -1;
      unitState[33] = -1;
      unitState[38] = stats[0];
      unitState[39] = stats[1];
      unitState[40] = stats[2];
      unitState[42] = stats[3];
      unitState[43] = stats[4];
      // stats[5] is scaled by 100/256 and added to 150. For example, 210 gives 150 + 82 = 232.
      unitState[49] = 150 + (stats[5] * 100 >> 8);
      unitState[44] = stats[6];
      unitState[45] = stats[7];
      unitState[46] = stats[8];
      unitState[47] = stats[9];
      unitState[53] = stats[10];
      // Index 54 keeps the value of index 38 from before the boss bonus.
      unitState[54] = unitState[38];
      // A boss gets bit 524288 and +10 on indices 46, 38, 45 and 39; afterwards index 46 is capped
      // at 255.
      if (isBoss) {
         unitState[6] |= 524288;
         unitState[46] += 10;
         unitState[38] += 10;
         unitState[45] += 10;
         unitState[39] += 10;
      }

      unitState[46] = Trig.min(unitState[46], 255);
      unitState[51] = unitState[42];
      unitState[41] = unitState[40];
      // The human side in gameMode 1 or 3 takes unitValues[variant]; every other case gets 25600.
      unitState[79] = MatchController.humanSide() == side && (gameMode == 3 || gameMode == 1) ? unitValues[variant] : 25600;
   }

   /**
    * Clears the slot buffers first. With initSummons set, it sets bits on each of the human side's
    * 18 state arrays: 262144 if any of bits 6-8 (mask 448) are set in the unit's rosterFlags
    * entry, and 524288 if rosterFlags[40 + id] is nonzero.
    */
   public static void applyFlags(boolean initSummons) {
      clearSlotBuffers();
      if (initSummons) {
         for(int i = 0; i < 18; ++i) {
            int flags = rosterFlags[rosterOrder[0][i]];
            if ((flags & 448) != 0) {
               ActorMotion.playerStates[MatchController.humanSide()][i][6] |= 262144;
            }

            if (rosterFlags[40 + rosterOrder[0][i]] != 0) {
               ActorMotion.playerStates[MatchController.humanSide()][i][6] |= 524288;
            }
         }
      }

   }

   /**
    * Returns 12 values for record unitIndex: ten scaled stats, one packed type byte at [10] and a
    * scale byte at [11]. The record is found by skipping earlier records the same way
    * loadUnitSlots does.
    */
   private static int[] readUnitStats(int unitIndex, boolean calcPower) {
      int[] result = new int[12];
      int base = getDataOffset(calcPower);
      short checkByteSize = ActorMotion.actorLinks[calcPower ? MatchController.humanSide() : MatchController.cpuSide()][14];

      for(int j = 0; j < unitIndex; ++j) {
         int skipLen = rawData[base] & 15;
         if (skipLen == 0) {
            skipLen = 16;
         }

         base += skipLen + 1 + 6;
      }

      int nameLen = rawData[base] & 15;
      if (nameLen == 0) {
         nameLen = 16;
      }

      int pos = base + (nameLen + 1);
      int xp = 0;
      int packed = readInt32(pos);
      pos += 4;
      int shift = 0;

      for(int filtered = 0; filtered < 10; ++filtered) {
         result[filtered] = packed >> shift & 7;
         result[filtered] = (result[filtered] * 7 + 4) / 7 + 3;
         result[filtered] *= 10;
         result[filtered] = Trig.max(result[filtered], 10);
         result[filtered] = Trig.min(result[filtered], 100);
         // Stat 5 is scaled by 2.1 and stat 6 by 0.4, so a raw 80 becomes 168 or 32.
         if (filtered == 5) {
            result[filtered] = result[filtered] * 210 / 100;
         } else if (filtered == 6) {
            result[filtered] = result[filtered] * 40 / 100;
         }

         shift += 3;
      }

      // After the ten 3-bit stats the shift is 30, so bits 30-31 of the packed int give texForm.
      byte texForm = (byte)(packed >> shift & 3);
      byte scaleFactor = (byte)(rawData[pos++] & 127);
      // The second byte after the packed int holds bits 0-2, bit 4 and bits 6-7 as separate
      // fields.
      byte BattleTypes = (byte)(rawData[pos] & 7);
      byte flagBit = (byte)(rawData[pos] >> 4 & 1);
      byte attackRange = (byte)(rawData[pos] >> 6 & 3);
      if (calcPower && difficulty == 3 && unitIndex == settings2[22]) {
         // result[10] packs range into bits 5-6, type into bits 3-4, form into bits 1-2 and a flag
         // into bit 0. For example, 2, 1, 3, 1 gives 64 + 8 + 6 + 1 = 79. The custom unit takes
         // these values from settings2 with the flag cleared.
         result[10] = (settings2[14] & 3) << 5 | (settings2[12] & 3) << 3 | (settings2[13] & 3) << 1 | 0;
      } else {
         result[10] = (attackRange & 3) << 5 | (BattleTypes & 3) << 3 | (texForm & 3) << 1 | flagBit & 1;
      }

      result[11] = scaleFactor;
      return result;
   }

   /**
    * For each record it uses the kit byte at +20, or at +21 when the mode bits are 1. It reads the
    * fourth byte of the colour entry that byte selects (paletteBase includes +3), a byte that
    * processRoster masks away. Value 8 is treated as 1. The result is true when the two values are
    * equal, or when one is 9 and the other is 2 or 9.
    */
   private static boolean hasMatchingSide(int aBase, int bBase, int aOffset, int bOffset) {
      byte[] sides = new byte[2];
      int paletteBase = rawData[0] * 4 + 1 + 3;
      int aMode = rawData[aBase + 20 + aOffset] >> 6 & 3;
      int bMode = rawData[bBase + 20 + bOffset] >> 6 & 3;
      int aColumn;
      if (aMode == 1) {
         aColumn = 21;
      } else {
         aColumn = 20;
      }

      int bColumn;
      if (bMode == 1) {
         bColumn = 21;
      } else {
         bColumn = 20;
      }

      sides[0] = rawData[paletteBase + (rawData[aBase + aColumn + aOffset] & 63) * 4];
      sides[1] = rawData[paletteBase + (rawData[bBase + bColumn + bOffset] & 63) * 4];

      for(int k = 0; k < 2; ++k) {
         if (sides[k] == 8) {
            sides[k] = 1;
         }
      }

      if (sides[0] == sides[1]) {
         return true;
      }

      for(int k = 0; k < 2; ++k) {
         if (sides[k] == 9 && (sides[k ^ 1] == 2 || sides[k ^ 1] == 9)) {
            return true;
         }
      }

      return false;
   }

   // decodes UTF-8 sequences stored one byte per char; a length of -1 reads up to the terminating zero
   public static SdkString decodeUtf8Chars(char[] chars, int start, int length) {
      if (length == -1) {
         length = 0;
         for(int i = 0; chars[i + start] != 0; ++i) {
            length = i + 1;
         }
      }

      char[] res = new char[length];

      for(int i = 0; i < length; ++i) {
         // The count of leading one bits becomes key, and the remaining low bits start cur. Each
         // following byte adds 6 bits; start moves past it and length shrinks by one, so later
         // indices skip the consumed bytes. For example, 0xC3 0xA9 gives key 2, cur 3, then 0xE9.
         if ((chars[i + start] & 128) != 0) {
            int key;
            for(key = 1; (chars[i + start] & 1 << 7 - key) != 0 && key < 7; ++key) {
            }

            int cur = chars[i + start] & (1 << 7 - key) - 1;

            while(key > 1) {
               cur = cur << 6 | chars[i + start + 1] & 63;
               --length;
               --key;
               ++start;
            }

            res[i] = (char)cur;
         } else {
            res[i] = chars[i + start];
         }

         // A zero char ends the text early, and length becomes the number of chars already
         // produced.
         if (chars[i + start] == 0) {
            length = i;
            break;
         }
      }

      SdkString result = new SdkString(res, 0, length);
      return result;
   }

   /**
    * Uses the same decoding as decodeUtf8Chars, but over bytes of a fixed length with no -1 form.
    * Multi-byte sequences shrink length, so the result holds at most length chars.
    */
   public static SdkString decodeUtf8(byte[] bytes, int offset, int length) {
      char[] res = new char[length];

      for(int i = 0; i < length; ++i) {
         if ((bytes[i + offset] & 128) != 0) {
            int key;
            for(key = 1; (bytes[i + offset] & 1 << 7 - key) != 0 && key < 7; ++key) {
            }

            int cur = bytes[i + offset] & (1 << 7 - key) - 1;

            while(key > 1) {
               cur = cur << 6 | bytes[i + offset + 1] & 63;
               --length;
               --key;
               ++offset;
            }

            res[i] = (char)cur;
         } else {
            // This branch runs only for bytes below 128, so the signed byte converts to a char
            // without sign extension.
            res[i] = (char)bytes[i + offset];
         }

         if (bytes[i + offset] == 0) {
            length = i;
            break;
         }
      }

      SdkString result = new SdkString(res, 0, length);
      return result;
   }

   /**
    * Stops at the first zero within length and copies each byte as a char 0..255 without UTF-8
    * decoding. The text is written into the shared codeBuilder and that instance is returned, so a
    * caller must copy it before the next call.
    */
   public static SdkString readCString(byte[] buf, int start, int length) {
      int i;
      for(i = 0; i < length; ++i) {
         if (buf[i + start] == 0) {
            length = i;
            break;
         }
      }

      codeBuilder.setLength(length);

      for(i = 0; i < length; ++i) {
         codeBuilder.setCharAt(i, (char)(buf[i + start] & 255));
      }

      return codeBuilder;
   }
}
