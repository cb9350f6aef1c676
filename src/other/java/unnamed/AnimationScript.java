/*
 * Holds the static state of the menu screens and drives their life cycle: loading menu data and
 * the save slot, staged per-screen setup, and teardown. loadMenuData must run first, because it
 * creates the text buffers and tables that changeMode and drawTitleBar use. changeMode then runs
 * one stage per call, selected by its step argument. Later stages read what earlier ones stored,
 * such as screenType from step 0 and dataBlock from step 2. unloadMenu writes settings back and
 * frees the per-screen data, and destroy drops everything loadMenuData built. No instance is ever
 * created, so every piece of state is shared through static fields.
 */
package unnamed;

final class AnimationScript {
   private static int[][] angleTable;
   private static int[] mirrorFlags = new int[2];
   private static int[] sixBuffer = new int[6];
   private static int drawState;
   private static boolean initialized = true;
   public static int[][] itemIds;
   private static int selectedIndex;
   public static int mode;
   public static int[] statValues;
   public static int cursorCol;
   public static int frameCounter2;
   public static int cursorX;
   public static int cursorY;
   public static int pendingAction;
   public static boolean paused = false;
   public static TextString[] frames;
   private static Graphics[] canvases;
   private static int frameOffset = -1;
   private static int currentSlot = -1;
   private static int headerByte1 = 0;
   public static int activeState;
   public static int screenType;
   private static int hoverIndex = -1;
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
   private static int[][] slotTable = new int[8][4];
   private static int phase;
   private static int[] counters = new int[2];
   private static Graphics canvas;
   public static Sprite[] sprites;
   private static byte[] digitBuffer;
   private static TextBuilder cachedText;
   public static int frameCounter = 0;
   private static int[] costTable = new int[7];
   private static int[] levelCounts = new int[6];
   private static int[] baseCosts = new int[6];
   private static int[] counters2 = new int[6];
   private static boolean cleared = false;
   public static int[] colorTable2 = new int[18];
   private static short[] shortBuffer;
   private static int counterK;
   private static int counterL;
   private static int counterM;
   public static int[] config;
   public static int[] counterTable;
   private static byte[] flagBytes;
   private static int cursorIndex;
   private static int endTick;
   private static boolean changed;
   private static int dragX;
   private static int defaultAction;
   public static int pageIndex;
   public static int panelY;
   private static int[] counts = new int[10];
   private static int[] clipSizes = new int[8];
   private static TextString activeMenu;
   private static int progressOffset;
   public static int lastPlayer;
   public static int lastAtlas = -1;
   private static int lastFrame = -1;
   /**
    * Shared scratch builder of capacity 500, reused by buildLabels for each name and each summary
    * line, so its contents are only valid until the next use.
    */
   public static TextBuilder scratchText = new TextBuilder(500, 0);
   public static TextBuilder[][] labels;
   private static TextBuilder headerText;
   private static TextBuilder[] eventQueue = new TextBuilder[2];
   public static TextBuilder[] headers = new TextBuilder[2];
   public static TextBuilder[] buttons = new TextBuilder[2];
   private static TextBuilder activeButton;
   public static int barValue;
   public static int[] flagsTable;
   public static TextBuilder tempText = new TextBuilder();
   private static TextBuilder dialogText = new TextBuilder();
   static byte[] dataBlob;
   static int bufferDirty;
   private static int[][] colorTable;
   public static int[] colorIndex;
   private static byte[][] spriteData;
   private static byte[] scratchBytes;
   private static int[][] frameImages;
   public static boolean boardActive;
   private static byte lastTile = -1;
   private static int[] versionParts = new int[]{0, 0, 0};
   private static int[] pageCounts = new int[2];
   public static int difficulty;
   public static int hasExtra;
   private static int lastLevel;
   public static int leftCell;
   public static int pageWidth;
   public static int dateSlots;
   public static int counterA;
   private static int columnIndex;
   private static int rangeEnd;
   private static int limitA;
   private static int bottomMargin;
   public static int pageCountA;
   public static int colCount;
   public static int extraCount;
   public static boolean confirming = false;
   protected static int activeRow;
   protected static int scrollSpeedB;
   public static int hoverX;
   public static int hoverY;
   protected static int hoverIndex2;
   public static boolean[] activeFlags = new boolean[13];
   private static final int[] stepLimits = new int[]{2, 2, 3, 2, 2, 2};
   public static TextBuilder[][] cellImages;
   public static boolean dirty;
   private static byte[] dirSteps = new byte[]{2, 3, 5};
   public static int[] adjust;
   private static int rowStart;
   private static boolean animating = false;
   static byte[] indexMap = new byte[10];
   private static int animTick;
   private static int[] cellWidths;
   private static TextBuilder emptyText = new TextBuilder();
   private static int[] indexTable;
   private static TextBuilder[] summaryLines;
   private static int columnCount = 0;
   private static int columnCount2 = 0;
   /**
    * Number of accent pairs in accentTable (51 pairs, 102 chars), not the array length; lookups
    * use index k << 1 for the accented char and (k << 1) + 1 for its replacement.
    */
   private static int charTableLength = 51;
   // pairs of accented character and its plain replacement
   private static final char[] accentTable = new char[]{'À', 'A', 'Á', 'A', 'Â', 'A', 'Ã', 'A', 'Ä', 'A', 'Ç', 'C', 'È', 'E', 'É', 'E', 'Ê', 'E', 'Ë', 'E', 'Ì', 'I', 'Í', 'I', 'Î', 'I', 'Ï', 'I', 'Ñ', 'N', 'Ò', 'O', 'Ó', 'O', 'Ô', 'O', 'Õ', 'O', 'Ö', 'O', 'Ù', 'U', 'Ú', 'U', 'Û', 'U', 'Ü', 'U', 'à', 'a', 'á', 'a', 'â', 'a', 'ã', 'a', 'ä', 'a', 'å', 'a', 'ç', 'c', 'è', 'e', 'é', 'e', 'ê', 'e', 'ë', 'e', 'ì', 'i', 'í', 'i', 'î', 'i', 'ï', 'i', 'ò', 'o', 'ó', 'o', 'ô', 'o', 'õ', 'o', 'ö', 'o', 'ù', 'u', 'ú', 'u', 'û', 'u', 'ü', 'u', 'ý', 'y', 'ÿ', 'y', 'ñ', 'n'};
   static int animStep;
   private static int bonusValue;
   private static int noSelection = -1;
   private static int boxHeight = 2;
   private static int boxWidth = 12;
   private static int boxRadius = 8;
   private static int boxTop;
   private static byte[] inputBuffer = new byte[17];
   private static int inputPos = 0;
   private static int animOffset;
   private static int[] spriteColorsA = new int[]{16766881, 9002575, 12884600, 10859450};
   private static int[] spriteColorsB = new int[]{15654246, 7820353, 2236962, 12679976};
   private static Sprite[] animSprites;
   private static int animFrame;
   private static int lastFrameTime = 0;
   private static int frameDelay = 10;
   private static int frameCount = 8;
   /**
    * Number of palette variants loaded for the _pg04 sprite, matching the four variants built in
    * changeMode step 4.
    */
   private static int spriteFrames = 4;
   static byte[][] codeTable = new byte[16][8];
   static byte[] byteValues = new byte[46];
   public static int glyphCount;
   static TextBuilder[] glyphImages;
   static int[] glyphWidths = new int[16];
   private static int[] glyphHeights = new int[16];
   public static int[][] layoutTable;
   public static int[][] glyphSteps;
   public static int[] columnMap;
   public static int[] doneCounts;
   public static int glyphBase;
   private static TextBuilder[] altImages;
   private static TextBuilder[] alternateTexts;
   private static int[][] overlayIndex;
   private static boolean[] logFlags;
   private static TextString bgImage;
   private static TextString bgImage2;
   private static boolean bgLoaded;
   private static boolean bgDirty;

   /**
    * Builds summaryLines, one range label per column of alphabetically sorted names. The subset
    * case takes 32 ids from Monsters.subsetIds laid out as 4 columns of 8, otherwise all 104 ids
    * as 8 columns of 13, so count always equals columnCount * columnCount2. It needs indexTable
    * (104 entries) and summaryLines (8 entries), which changeMode step 4 allocates for screen 1.
    */
   private static void buildLabels(boolean subset) {
      TextBuilder[] names = new TextBuilder[104];
      int count;
      if (subset) {
         count = 32;
         columnCount = 4;
         columnCount2 = 8;
      } else {
         count = 104;
         columnCount = 8;
         columnCount2 = 13;
      }

      for(int i = 0; i < count; ++i) {
         if (subset) {
            // Names are stored under their id, not their position, so the later lookups through
            // indexTable values find them directly.
            names[Monsters.subsetIds[i]] = getLabelFor(Monsters.subsetIds[i]).copy();
            indexTable[i] = Monsters.subsetIds[i];
         } else {
            names[i] = getLabelFor(i).copy();
            indexTable[i] = i;
         }
      }

      // replace accented characters by their plain letters
      for(int i = 0; i < count; ++i) {
         // Set once any char above 128 is met, even if the table has no plain form for it; only
         // then is the normalized copy written back into names.
         int replaced = 0;
         scratchText.setLength(0);
         int id;
         if (subset) {
            id = Monsters.subsetIds[i];
         } else {
            id = i;
         }

         scratchText.append(names[id]);
         int length = scratchText.length();

         for(int pos = 0; pos < length; ++pos) {
            char ch;
            if ((ch = scratchText.charAt(pos)) > 128) {
               replaced = 1;
               char plain = ch;

               // Linear search of the pair table; an accented char with no entry keeps its own
               // value. Example: 'É' matches at k = 7 (accentTable[14]) and becomes
               // accentTable[15], 'E'.
               for(int k = 0; k < charTableLength; ++k) {
                  if (ch == accentTable[k << 1]) {
                     plain = accentTable[(k << 1) + 1];
                     break;
                  }
               }

               scratchText.setCharAt(pos, plain);
            }
         }

         if (replaced != 0) {
            names[id] = scratchText.copy();
         }
      }

      // bubble sort of the ids by name
      int sorted;
      // Each pass swaps neighbours whose names compare greater, and passes repeat until one makes
      // no swap. Equal names are never swapped, so ids with the same name keep their input order.
      do {
         sorted = 1;

         for(int i = 1; i < count; ++i) {
            if (names[indexTable[i - 1]].compareTo(names[indexTable[i]]) > 0) {
               sorted = 0;
               int swap = indexTable[i - 1];
               indexTable[i - 1] = indexTable[i];
               indexTable[i] = swap;
            }
         }
      } while(sorted == 0);

      // Each label joins the first two chars of the first and last name in a column. Example, full
      // list: column 1 spans sorted positions 1 * 13 = 13 to 2 * 13 - 1 = 25, giving a label such
      // as "Ba - Ch".
      for(int column = 0; column < columnCount; ++column) {
         scratchText.setLength(0);
         scratchText.append(names[indexTable[column * columnCount2]].substring(0, 2));
         scratchText.append(" - ");
         scratchText.append(names[indexTable[(column + 1) * columnCount2 - 1]].substring(0, 2));
         summaryLines[column] = scratchText.copy();
      }

      // Releases the name copies; the array is local, so this only drops the references early.
      for(int i = 0; i < 104; ++i) {
         if (names[i] != null) {
            names[i] = null;
         }
      }

   }

   /**
    * Builds the title bar image from slot text (field 5 of the slot at frameOffset), but only
    * while activeMenu is null. If anything in the build throws, the call returns without repeating
    * the attempt; while activeMenu is still null, a later call tries again.
    */
   public static void drawTitleBar() {
      // build the title image once; a failed build is left for a later call
      do {
         boolean retry = false;

         try {
            if (activeMenu == null) {
               Engine.readSlotText(frameOffset, 5, tempText);
               // The value from measureSpriteWidth(1) is used as the text height for the image and
               // clip.
               progressOffset = measureSpriteWidth(1);
               int width;
               // The image is one pixel larger than the text on every side (width + 2 by height +
               // 2), and the text is drawn at (1, 1) inside that border.
               activeMenu = Engine.createImage(1 + (width = loadSpriteText(1, tempText, tempText.length())) + 1, 1 + progressOffset + 1);
               System.gc();
               Graphics graphics = activeMenu.getGraphics();
               graphics.setClip(0, 0, width + 2, progressOffset + 2);
               graphics.setColor(12662042);
               graphics.fillRect(0, 0, width + 2, progressOffset + 2);
               drawTextAt(graphics, 1, 1, 1, tempText, 0, tempText.length(), 1, 4);
            }
         } catch (Exception e) {
            return;
         }

         if (!retry) {
            return;
         }
      } while(true);
   }

   /**
    * Clearing activeMenu makes the next drawTitleBar call rebuild the title image.
    */
   public static void clearBackBuffer() {
      activeMenu = null;
   }

   /**
    * Resets the menu state and opens the save slot, then allocates the buffers and tables the menu
    * screens share. Failures while reading the header or slot are swallowed, so frameOffset and
    * currentSlot can stay at -1. textBuffer and textBuffer2 must exist before changeMode step 2
    * runs.
    */
   public static void loadMenuData(Clock clock) {
      textBuffer = new StringBuffer(32);
      textBuffer2 = new StringBuffer(32);
      lastPlayer = -1;
      frameOffset = -1;
      currentSlot = -1;

      try {
         byte[] header = Storage.read("/hdr", null, 0);
         Engine.setHeader(header);
         config = new int[256];
         screenType = 2;
         // readFlagBankAlt returning 0 means config was filled, and config[2] holds the slot to
         // reuse; otherwise -1 asks findSlot for any slot.
         boolean loaded = readFlagBankAlt(1) == 0;
         int savedSlot = loaded ? config[2] : -1;
         screenType = 2;
         int slot;
         if ((slot = Engine.findSlot(savedSlot)) < 0) {
            // a negative result marks a newly created slot
            slot = -1 - slot;
            frameOffset = slot;
            Game.newSaveFlag = 1;
         } else {
            frameOffset = slot;
         }

         currentSlot = slot;
         Engine.selectSlot(slot);
         Engine.playTrack(1);
         Engine.readSlotText(slot, 6, emptyText);
      } catch (Exception e) {
      }

      cellWidths = new int[9];
      (headerText = new TextBuilder(4, 1)).append("0000");
      activeButton = new TextBuilder();

      int i;
      for(i = 0; i < 2; ++i) {
         eventQueue[i] = new TextBuilder(6, 0);

         for(int j = 0; j < 6; ++j) {
            eventQueue[i].append(" ");
         }
      }

      new TextBuilder(6, 1).append(" 00:00");
      cellImages = new TextBuilder[2][18];
      // Creating this image here means drawTitleBar finds activeMenu set and skips its rebuild
      // until clearBackBuffer runs.
      activeMenu = Engine.createImage(240, 20);
      flagsTable = new int[256];

      for(i = 0; i < 256; ++i) {
         flagsTable[i] = 0;
      }

      adjust = new int[18];

      for(i = 0; i < 18; ++i) {
         // Every entry starts at the same value, 25600.
         adjust[i] = 25600;
      }

      colorIndex = new int[4];
      layoutTable = new int[2][18];
      labels = new TextBuilder[2][39];

      for(i = 0; i < 39; ++i) {
         labels[0][i] = new TextBuilder();
         labels[1][i] = new TextBuilder();
      }

      doneCounts = new int[2];
      columnMap = new int[2];
      glyphSteps = new int[2][6];
      bgImage = Loader.loadImage("/stippleblock.png");
      bgImage2 = Loader.loadImage("/stippleblock2.png");
      frames = new TextString[2];
      canvases = new Graphics[2];
   }

   /**
    * Drops every reference made by loadMenuData and several made by changeMode so they can be
    * collected. The loops over cellImages and labels index those arrays directly, so they must
    * still be allocated when this runs. glyphHeights is created only at class initialization, so
    * after this call it stays null.
    */
   public static void destroy() {
      textBuffer = null;
      textBuffer2 = null;

      int i;
      for(i = 0; i < 2; ++i) {
         eventQueue[i] = null;
         headers[i] = null;
         buttons[i] = null;
      }

      cellWidths = null;
      headerText = null;
      activeButton = null;

      int j;
      for(i = 0; i < 2; ++i) {
         for(j = 0; j < 18; ++j) {
            cellImages[i][j] = null;
         }
      }

      cellImages = null;
      activeMenu = null;
      flagsTable = null;
      adjust = null;
      colorIndex = null;
      layoutTable = null;
      indexTable = null;

      for(i = 0; i < 39; ++i) {
         labels[0][i] = null;
         labels[1][i] = null;
      }

      labels = null;
      glyphHeights = null;
      itemIds = null;
      statValues = null;
      bgImage = null;
      bgImage2 = null;
      config = null;
      doneCounts = null;
      columnMap = null;
      glyphSteps = null;
      summaryLines = null;

      for(i = 0; i < 2; ++i) {
         eventQueue[i] = null;
      }

      eventQueue = null;
      if (frames != null) {
         for(i = 0; i < 2; ++i) {
            frames[i] = null;
         }

         frames = null;
      }

      if (canvases != null) {
         for(i = 0; i < 2; ++i) {
            canvases[i] = null;
         }
      }

      canvases = null;
   }

   /**
    * Performs one stage of screen setup chosen by step. Step 0 records the screen and forgets the
    * last atlas and frame, step 1 picks the music, and step 2 loads the screen's data file and
    * sprites. Step 3 enters the main menu for screen type 1, step 4 loads screen 1's data and
    * player sprites, and step 5 sets the starting state. Any exception in a stage sets
    * Game.errorFlag to 1 rather than propagating.
    */
   public static void changeMode(int screen, int step, int phaseArg) {
      try {
         switch(step) {
         case 0:
            lastAtlas = -1;
            lastFrame = -1;
            screenType = screen;
            return;
         case 1: {
            // All three menu tracks are stopped first so only one plays. Then screen type 1 maps
            // to track 2, 2 to track 3 and 3 to track 4, and any other type leaves music off.
            int current = screenType;
            if (Engine.isTrackPlaying(4)) {
               Engine.stopTrack(4);
            }

            if (Engine.isTrackPlaying(3)) {
               Engine.stopTrack(3);
            }

            if (Engine.isTrackPlaying(2)) {
               Engine.stopTrack(2);
            }

            if (current == 1) {
               Engine.playTrack(2);
            } else if (current == 2) {
               Engine.playTrack(3);
            }

            if (current == 3) {
               Engine.playTrack(4);
            }

            return;
         }
         case 2: {
            digitBuffer = new byte[128];
            shortBuffer = new short[150];
            counterTable = new int[256];
            flagBytes = new byte[256];
            textBuffer.setLength(0);
            // Chars 5 and 6 of "/menu00.bin" are replaced by the two decimal digits of screenType,
            // so type 3 loads "/menu03.bin"; this only forms valid names for 0 to 99.
            textBuffer.insert(0, "/menu00.bin");
            textBuffer.setCharAt(5, (char)(48 + screenType / 10));
            textBuffer.setCharAt(6, (char)(48 + screenType % 10));
            dataBlock = Loader.loadBytes(textBuffer.toString());
            // Little-endian 16-bit value from bytes 12 and 13, for example 0x34, 0x12 gives
            // 0x1234.
            hitLeft = (dataBlock[12] & 255) | (dataBlock[13] & 255) << 8;
            int count;
            // The entry count is read as an unsigned byte, then each entry holds three strings:
            // sprite file, palette file and one more that is read and skipped. An empty sprite
            // name leaves that slot null.
            sprites = new Sprite[count = readUnsignedByte()];

            for(int i = 0; i < count; ++i) {
               readString(textBuffer);
               readString(textBuffer2);
               if (textBuffer.length() > 0) {
                  if (textBuffer2.length() > 0) {
                     byte[] paletteData = Loader.loadBytes(textBuffer2.toString());
                     // Palette files have an 8-byte header with the per-palette size in bytes 4
                     // and 5; size / 3 is the colour count. Example: a 200-byte file with size 96
                     // holds (200 - 8) / 96 = 2 palettes of 32 colours.
                     int paletteSize = ((paletteData)[4] & 255) | ((paletteData)[5] & 255) << 8;
                     int paletteCount = (paletteData.length - 8) / paletteSize;
                     sprites[i] = Sprite.load(textBuffer.toString(), paletteData, 8, paletteSize / 3, paletteCount, true);
                     System.gc();
                  } else {
                     sprites[i] = Sprite.load(textBuffer.toString());
                  }
               }

               readString(textBuffer);
            }

            System.gc();
            return;
         }
         case 3:
            if (screenType == 1) {
               Game.enterMainMenu();
               return;
            }
            break;
         case 4:
            if (screen == 1) {
               dataBlob = Loader.loadBytes("/tdata.bin");
               dialogText = loadString(dialogText, 322, 0);
               itemIds = new int[9][137];
               statValues = new int[33];
               if (!verifyChecksum()) {
                  for(int i = 0; i < 9; ++i) {
                     for(int j = 0; j < 137; ++j) {
                        itemIds[i][j] = 0;
                     }
                  }

                  for(int i = 0; i < 33; ++i) {
                     statValues[i] = 0;
                  }
               }

               angleTable = new int[2][6];
               summaryLines = new TextBuilder[8];
               indexTable = new int[104];
               Monsters.load();
               Palette.open();
               animSprites = new Sprite[5];
               int[] colors;
               (colors = new int[9])[7] = 0;
               colors[0] = 14428714;
               colors[1] = 14428714;
               colors[2] = 2631720;
               colors[3] = 14428714;
               colors[4] = 15856373;
               // Each palette block is 93 bytes (31 colours of 3 bytes) and the 372-byte buffer
               // holds up to four blocks. colors is never reset between sprites, so each later
               // sprite inherits the colour changes made for the earlier ones.
               String prefix = "/menuplayer";
               byte[] palettes = new byte[372];
               System.arraycopy(Palette.build(colors), 0, palettes, 0, 93);
               animSprites[0] = Sprite.load(prefix + "_pg00.spr", palettes, 0, 31, 2, false);
               // The three variants for _pg01 differ only in colors[5] (spriteColorsA 0 to 2); the
               // third is copied in first, and the first two then fill blocks 0 and 1.
               colors[5] = spriteColorsA[0];
               byte[] first = Palette.build(colors);
               colors[5] = spriteColorsA[1];
               byte[] second = Palette.build(colors);
               colors[5] = spriteColorsA[2];
               System.arraycopy(Palette.build(colors), 0, palettes, 186, 93);
               System.arraycopy(first, 0, palettes, 0, 93);
               System.arraycopy(second, 0, palettes, 93, 93);
               animSprites[1] = Sprite.load(prefix + "_pg01.spr", palettes, 0, 31, 3, false);
               // _pg02 varies colors[6] over the same three values while colors[5] stays at
               // spriteColorsA[2].
               colors[6] = spriteColorsA[0];
               byte[] firstB = Palette.build(colors);
               colors[6] = spriteColorsA[1];
               second = Palette.build(colors);
               colors[6] = spriteColorsA[2];
               byte[] third = Palette.build(colors);
               System.arraycopy(firstB, 0, palettes, 0, 93);
               System.arraycopy(second, 0, palettes, 93, 93);
               System.arraycopy(third, 0, palettes, 186, 93);
               animSprites[2] = Sprite.load(prefix + "_pg02.spr", palettes, 0, 31, 3, false);
               // _pg03 uses four variants, varying colors[8] over all of spriteColorsB.
               colors[8] = spriteColorsB[0];
               firstB = Palette.build(colors);
               colors[8] = spriteColorsB[1];
               second = Palette.build(colors);
               colors[8] = spriteColorsB[2];
               third = Palette.build(colors);
               colors[8] = spriteColorsB[3];
               byte[] fourth = Palette.build(colors);
               System.arraycopy(firstB, 0, palettes, 0, 93);
               System.arraycopy(second, 0, palettes, 93, 93);
               System.arraycopy(third, 0, palettes, 186, 93);
               System.arraycopy(fourth, 0, palettes, 279, 93);
               animSprites[3] = Sprite.load(prefix + "_pg03.spr", palettes, 0, 31, 4, false);
               animSprites[0].setFrame(0);
               // The width of frame 0 of the _pg00 sprite is kept as animOffset.
               animOffset = animSprites[0].getFrameWidth(0);
               // _pg04 variants differ only by colors[7] set to 0 through 3, giving spriteFrames
               // blocks.
               colors[7] = 0;
               byte[] variant0 = Palette.build(colors);
               colors[7] = 1;
               byte[] variant1 = Palette.build(colors);
               colors[7] = 2;
               byte[] variant2 = Palette.build(colors);
               colors[7] = 3;
               byte[] variant3 = Palette.build(colors);
               System.arraycopy(variant0, 0, palettes, 0, 93);
               System.arraycopy(variant1, 0, palettes, 93, 93);
               System.arraycopy(variant2, 0, palettes, 186, 93);
               System.arraycopy(variant3, 0, palettes, 279, 93);
               animSprites[4] = Sprite.load(prefix + "_pg04.spr", palettes, 0, 31, spriteFrames, false);
               initTextTable();
               glyphImages = new TextBuilder[16];

               for(int i = 0; i < 16; ++i) {
                  glyphImages[i] = new TextBuilder();
               }
            }

            if (screen != 1) {
               if (screen == 2) {
                  return;
               }
            }
            break;
         case 5: {
            // Buffer size is the 16-bit value at bytes 8-9 minus the one at 6-7, both
            // little-endian; for example 0x0400 - 0x0100 gives 768 bytes. dataBlock from step 2
            // must already be loaded.
            compressedData = new byte[(dataBlock[8] & 255 | (dataBlock[9] & 255) << 8) - (dataBlock[6] & 255 | (dataBlock[7] & 255) << 8)];
            int state;
            // A negative result from initPhase falls back to the default state stored at byte 16
            // of the data file.
            if ((state = initPhase(screenType, phaseArg)) < 0) {
               state = dataBlock[16] & 255;
            }

            // A pending lastPlayer overrides either choice and is reset to -1, so it applies to
            // one setup only.
            if (lastPlayer >= 0) {
               state = lastPlayer;
               lastPlayer = -1;
            }

            handleState(state);
            activeState = 10;
            if (screen == 3) {
               initLogBuffers();
            }

            System.gc();
            break;
         }
         default:
            break;
         }
      } catch (Exception e) {
         Game.errorFlag = 1;
      }

   }

   /**
    * Tears down the current screen. It first writes settings back for screen types 1 and 3, then
    * frees sprites and data, and finally closes the Palette opened in changeMode step 4. Any
    * exception sets Game.errorFlag to 1.
    */
   public static void unloadMenu() {
      try {
         Game.menuActive = false;
         if (dataBlock != null) {
            switch(screenType) {
            case 1:
               if (config != null) {
                  // On screen type 1, config[0] == 0 means sound is on. config[1] maps 0 to
                  // lastTile 1 and 1 to lastTile 0; any other value leaves lastTile as it was.
                  // Vibration follows lastTile == 1.
                  Game.setSoundEnabled(config[0] == 0);
                  headerByte1 = config[0];
                  if (config[1] == 0) {
                     lastTile = 1;
                  } else if (config[1] == 1) {
                     lastTile = 0;
                  }

                  Game.setVibrationEnabled(lastTile == 1);
               }

               // The flag bank is not read back when Game.gameMode is 3.
               if (config != null && Game.gameMode != 3) {
                  readFlagBank(1);
               }

               for(int i = 0; i < 16; ++i) {
                  glyphImages[i] = null;
               }

               glyphImages = null;
               dataBlob = null;
               itemIds = null;
               statValues = null;
               angleTable = null;
               indexTable = null;

               for(int i = 0; i < 8; ++i) {
                  summaryLines[i] = null;
               }

               summaryLines = null;
               if (colorTable != null) {
                  colorTable[0] = null;
                  colorTable[1] = null;
               }

               colorTable = null;
               spriteData = null;
               scratchBytes = null;
               frameImages = null;
               Monsters.unload();
               System.gc();
               break;
            case 3:
               if (config != null) {
                  // Screen type 3 uses a different encoding: sound is on when config[0] is 1, and
                  // config[16] stored into lastTile decides vibration.
                  readFlagBank(3);
                  Game.setSoundEnabled(config[0] == 1);
                  Game.setVibrationEnabled((lastTile = (byte)config[16]) == 1);
               }
               break;
            default:
               break;
            }
         }

         // Sprites are released before being dropped, and null slots from empty entries are
         // skipped.
         if (sprites != null) {
            for(int i = 0; i < sprites.length; ++i) {
               if (sprites[i] != null) {
                  sprites[i].release();
                  sprites[i] = null;
               }
            }
         }

         sprites = null;
         dataBlock = null;
         compressedData = null;
         digitBuffer = null;
         shortBuffer = null;
         counterTable = null;
         flagBytes = null;
         // Screen 3's extra buffers are kept while boardActive is set and freed only once it is
         // false.
         if (screenType == 3 && !boardActive) {
            if (altImages != null) {
               for(int i = 0; i < 2; ++i) {
                  altImages[i] = null;
               }

               altImages = null;
            }

            overlayIndex = null;
            logFlags = null;
            if (alternateTexts != null) {
               for(int i = 0; i < 2; ++i) {
                  alternateTexts[i] = null;
               }

               alternateTexts = null;
            }
         }

         if (animSprites != null) {
            for(int i = 0; i < 5; ++i) {
               animSprites[i] = null;
            }

            animSprites = null;
         }

         System.gc();
         Palette.close();
      } catch (Exception e) {
         Game.errorFlag = 1;
      }

   }
}
