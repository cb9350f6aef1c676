/*
 * Renders, measures and wraps text in a system, image or rectangle font, loads localized string
 * tables and char maps from jar resources, picks a language, and packs small byte records into one
 * record store, all through static state. A font becomes current through restoreFontState, which
 * copies a state object built by createFontState or saveFontState into the static font fields that
 * the draw, width and wrap methods read, so a font and setGraphics2 must be set before drawing.
 * loadTextHeader must run after setMidlet and before loadStringsChunk, getString2 or
 * setCurrentLanguage, because it sizes every chunk and group table they index. Chunks sharing a
 * group share one buffer, and a language change reloads loaded language-dependent chunks and, for
 * encodings above 1, the char map.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Every member is static and the constructor is private, so the class is never instantiated; all
 * methods share the font, text and record fields below, and none of them is synchronized.
 */
public class Log {

  //anchor values, matching the javax.microedition.lcdui.Graphics anchors
  static int ANCHOR_TOP = Graphics.TOP;
  static int ANCHOR_BOTTOM = Graphics.BOTTOM;
  private static int ANCHOR_BASELINE = Graphics.BASELINE;

  static int ANCHOR_HCENTER = Graphics.HCENTER;
  static int ANCHOR_VCENTER = Graphics.VCENTER;
  static int ANCHOR_LEFT = Graphics.LEFT;
  static int ANCHOR_RIGHT = Graphics.RIGHT;

  /**
   * Stays null outside debug builds; it is only ever printed through logMessage, which prints
   * nothing unless Config.isDebug() holds.
   */
  private static String logPrefix = null;

  static {
    if (Config.isDebug()) {
      logPrefix = "SDKUtils::";
    }
  }
  
  private static Object _fontState;
  private static Object _fontImage;
  private static int _fontType;
  private static byte[] _fontMetrics;//textDir, lineDir, leading, ascent, descent, spaceSpace, charSpace, transform, realTextDir, realLineDir, flags, encoding
  /**
   * 256 entries indexed by a one-byte char code, each an index into _glyphIds; entries 0-127 are
   * filled when the font is parsed and 128-255 by refreshISOOffsets for the active encoding. A
   * code the font lacks maps to _charCodes.length, which lands on the -1 sentinel at the end of
   * _glyphIds.
   */
  private static short[] _upperGlyphIndex;
  private static short[] _charCodes;//num chars
  private static short[] _glyphIds;//num chars + 1. last index of _glyphIds[] is _glyphIds[_glyphIds.length - 1] == -1
  /**
   * For each mapped char: a width byte, a part-count byte, then per part 6 bytes for an image font
   * (srcX, srcY, offX, offY, w, h) or 5 bytes for a rectangle font (color index, offX, offY, w,
   * h), or 4 when w and h share one byte.
   */
  private static byte[] _glyphData;
  private static int[] _glyphColors;//0xAARRGGBB
  /**
   * 128 Unicode values for codes 128-255 of the active encoding, read from the charmap resource;
   * isoToUnicode indexes it directly and unicodeToIso binary-searches it, which relies on
   * ascending order.
   */
  private static short[] _charMap;
  /**
   * Scratch buffer used by wrapSubString when the caller passes no array; it starts at 50 entries,
   * grows by 50 and is never shrunk, and callers only ever receive a trimmed copy of it.
   */
  private static short[] _wrapOffsets;
  /**
   * One byte buffer per storage group; index 0 holds the header strings of every language back to
   * back, the others hold whichever chunk _groupChunk names.
   */
  private static byte[][] _stringData;
  /**
   * Per group, numStrings+1 byte offsets into the matching _stringData buffer, string k spanning
   * [k] to [k+1]; group 0 holds the header offsets of all languages, one block of
   * numHeaderStrings+1 per language.
   */
  private static short[][] _chunkStringOffsets;
  private static byte[] _groupMap;//group index for each text chunk
  /**
   * The top two bits of each chunk's header byte; 0x40 means the chunk is read from language 0's
   * resource and is not reloaded on a language change, and either bit makes getString2 treat the
   * chunk's strings as encoding 0.
   */
  private static byte[] _chunkFlags;
  /**
   * 0 means every chunk of a language is concatenated in one resource, 1 means one resource per
   * chunk; loadStringsChunk reads nothing for any other value.
   */
  private static byte _chunkConfig;
  private static short[][] _chunkSizes;//language, chunkID
  private static short[] _numStringsPerChunk;//chunkID
  private static short[] _groupMaxSize;//groupID
  private static short[] _groupMaxNumOffsets;//groupID
  private static byte[] _groupChunk;//chunk currently stored in each group
  private static byte[] _languageEncodings;//language ID
  /**
   * 24 bits from the text header; bit n set means encoding n has a 256-byte block in the charmap
   * resource, and loadCharMap counts the set bits below an encoding to find that block.
   */
  private static int _bitfieldEncoding;
  static String[] _languageISOCodes;
  private static byte[] _languageFontDifferentiator; //not used yet
  /**
   * Index into all per-language arrays; it starts at 0 and only changes through setCurrentLanguage
   * with an index in range.
   */
  private static byte _activeLangIndex = 0;
  /**
   * Pen position shared by drawSubString and moveDrawPos, advanced along the real text direction
   * after each char.
   */
  private static int[] _pos = new int[2];
  /**
   * Four candidate offsets from the pen to the top-left of a drawn glyph; drawSubString picks the
   * x and y entries according to text and line direction.
   */
  private static int[] _corrMatrix = new int[4];
  /**
   * Holds two stream bytes so readShort can join them big-endian.
   */
  private static byte[] _tempBuff = new byte[2];
  private static Canvas2 graphics;
  private static StringBuffer _stringBuff;
  /**
   * True only while setCurrentLanguage reloads chunks, which makes loadStringsChunk reread a chunk
   * it would otherwise skip as already loaded.
   */
  private static boolean _languageChanged = false;
  static MIDlet midlet;
  
  public static final int RECORD_CAPACITY = 256 * Constants.ten();
  private static RecordStore _sdkDb = null;
  /**
   * _currentRecord, _recOffset, _recNumber, _recID and _foundRec hold the result of the latest
   * locateRecord and are consumed straight after by saveRecord or loadRecord; another call in
   * between overwrites them.
   */
  private static byte[] _currentRecord = null;
  private static int _recOffset = -1;
  private static int _recNumber = -1;
  private static int _recID = -1;
  private static boolean _foundRec = false;
  /**
   * Zero-length data used to append empty physical records when locateRecord pads the store.
   */
  private static final byte[] emptyBytes = new byte[0];

  private static StringBuffer _sb;

  /**
   * Inserted after the leading "/" of every resource path read here, both the t_ string tables and
   * the charmap.
   */
  static String resourcePrefix = "";

  /**
   * Parses the chunk and packs it in the same eight-slot layout saveFontState produces and
   * restoreFontState reads: image, metrics, char codes, upper index, glyph offsets, glyph data,
   * colors and an Integer type of -1. The result is not made current; pass it to restoreFontState.
   */
  public static Object createFontState(RasterImage rasterImage, byte[] fontChunk) {
    Object[] result = loadFontChunk(fontChunk);

    return new Object[] {rasterImage,result[0],result[1],result[2],result[3],result[4], result[5], new Integer(-1)};
  }
  
  /**
   * InputStream.skip may skip fewer than n bytes (a jar's compressed entries often do), so it skips
   * on, a read byte standing for a skip that moves nothing, until n bytes or the end of the
   * stream. The count actually skipped is returned.
   */
  public static long skipStream(InputStream stream, long n)
		throws IOException
	{
		long skipped = 0;
		while (skipped < n) {
			long step = stream.skip(n - skipped);
			if (step <= 0) {
				if (stream.read() == -1) break;
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}

  /**
   * Bundles the currently loaded font arrays with a different image into a new state object and
   * makes that object _fontState; metrics, including the flag byte, carry over unchanged, so it
   * must follow a restoreFontState of an image or rectangle font.
   */
  public static Object saveFontState(RasterImage curImage) {
    Object fontStateObject = null;

    _fontState = null;
    _fontImage = null;

    _fontImage = curImage;
    _fontType = -1;

    //The arrays are stored by reference, not copied
    fontStateObject = new Object[] { _fontImage, _fontMetrics, _charCodes, _upperGlyphIndex, _glyphIds, _glyphData, _glyphColors, new Integer(_fontType) };

    _fontState = fontStateObject;

    return fontStateObject;
  }

  /**
   * Every font field is cleared first so nothing from the previous font survives; a null state
   * leaves them all null and _fontState null.
   */
  public static void restoreFontState(Object fontState) {
    _fontState = null;
    _fontMetrics = null;
    _fontImage = null;
    _charCodes = null;
    _upperGlyphIndex = null;
    _glyphIds = null;
    _glyphData = null;
    _glyphColors = null;
  
    if (fontState != null) {
      if ((fontState instanceof Font) && Config.isSystemFontEnabled()) {
        // Synthesised metrics for a platform Font: text dir 1 steps x up, line dir 2 steps y up,
        // transform 0, and flag 4 sends drawing, width and wrapping to the Font API instead of
        // glyph tables.
        _fontMetrics = new byte[12];
        _fontMetrics[0] = 1;
        _fontMetrics[1] = 2;
        _fontMetrics[7] = 0;
        _fontMetrics[8] = 1;
        _fontMetrics[9] = 2;
        _fontMetrics[10] = 4;
        //_fontMetrics[11] is not filled because it's not used by system fonts

        if (graphics != null) {
          // Without graphics the font is applied later, when setGraphics2 sees flag 4 in the
          // current metrics.
          applyFont(graphics, fontState);
        }
      } else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()){
        // Any other state is taken as the Object[] layout built by createFontState or
        // saveFontState, slot by slot.
        _fontMetrics = (byte[]) ((Object[]) fontState)[1];
        _fontImage = ((Object[]) fontState)[0];
        _fontType = ((Integer) ((Object[]) fontState)[7]).intValue();
        _charCodes = (short[]) ((Object[]) fontState)[2];
        _upperGlyphIndex = (short[]) ((Object[]) fontState)[3];
        _glyphIds = (short[]) ((Object[]) fontState)[4];
        _glyphData = (byte[]) ((Object[]) fontState)[5];
        _glyphColors = (int[]) ((Object[]) fontState)[6];

        // The restored font may have been mapped for a different encoding than the current language's
        if (_languageEncodings != null && _fontMetrics[11] != _languageEncodings[_activeLangIndex]) {
          if (_languageEncodings[_activeLangIndex] > 1) {
            refreshISOOffsets();
          }
        }
      }
    }
    _fontState = fontState;
  }

  public static Object getFontState() {
    return _fontState;
  }


  /**
   * Sets the transform used when drawing the current font.
   *
   * @param transformIndex : the transform value, 0 to 7, 0 being no transform
   **/
  public static void setTransform(int transformIndex) {
    if (Config.isDebug()) {
      logMessage(logPrefix + "setTransform::setting Font transform: " + transformIndex, 1);
    }

    // Directions are one-bit flags in a nibble (1 right, 2 down, 4 left, 8 up, as moveDrawPos
    // steps), so a transform rotates each by shifting its bit left and wrapping bits past 8.
    // Transform 2 gives shifts 2 and 0, turning text dir 1 into 4 while lines still go down: a
    // horizontal mirror. Transform 1 gives shifts 0 and 2, turning line dir 2 into 8: a vertical
    // flip.
    byte realTextDirShiftAmount = (byte)((transformIndex&0x2) + ((transformIndex>>0x2)&0x1));
    byte realLineDirShiftAmount = (byte)((((transformIndex>>2)^(transformIndex&0x1))<<0x1) + ((transformIndex>>0x2)&0x1));

    byte realTextDir = (byte)(_fontMetrics[0]<<realTextDirShiftAmount);
    // Wraps the shifted bit back into the low nibble; for example transform 5 gives a text shift
    // of 1, so text dir 8 becomes 16, whose low nibble is 0 and whose high part 16>>4 is 1, giving
    // real text dir 1.
    _fontMetrics[8] = (byte)((realTextDir&0x0F) | (realTextDir>>4));

    byte realLineDir = (byte)(_fontMetrics[1]<<realLineDirShiftAmount);
    _fontMetrics[9] = (byte)((realLineDir&0x0F) | (realLineDir>>4));

    // Kept so drawSubString can hand it to drawRegion as the region transform.
    _fontMetrics[7] = (byte)transformIndex;

    if (Config.isDebug()) {
      logMessage(logPrefix + "setTransform::transformed text dir: " + _fontMetrics[0] + " to text dir: " + _fontMetrics[8], 1);
      logMessage(logPrefix + "setTransform::transformed line dir: " + _fontMetrics[1] + " to line dir: " + _fontMetrics[9], 1);
    }

  }


  public static int getLeadingSpacing() {
    if (_fontState == null && Config.isDebug()) {
      logMessage(logPrefix+"getLeadingSpacing::no font loaded, use setFont(Object)", 4);
    }

    // Leading is read as a signed byte, unlike ascent and descent, so a negative value tightens
    // lines here and in getLineSize.
    return _fontMetrics[2];
  }


  public static int getLineSize() {
    if (_fontState == null && Config.isDebug()) {
      logMessage(logPrefix+"getLineSize::no font loaded, use setFont(Object)", 4);
    }

    // Flag 4 marks a system font, whose own height is used; glyph fonts add ascent, descent and
    // leading, so ascent 10, descent 3, leading 2 gives 15. With no font kind enabled the result
    // is -1.
    if (((_fontMetrics[10]&0x4) != 0) && Config.isSystemFontEnabled()) {
      return ((Font)_fontState).getHeight();
    } else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
      return (((_fontMetrics[3] & 0xFF) + (_fontMetrics[4] & 0xFF)) + _fontMetrics[2]);
    } else {
      return -1;
    }
  }

  public static void drawString(SdkString SdkStr, int x, int y, int anchorTag) {
    drawSubString(SdkStr, 0, SdkStr.length(), x, y, anchorTag);
  }


  /**
   * Steps the pen along the real text direction; any other direction value leaves the position
   * unchanged.
   */
  private static void moveDrawPos(int[] pos, int amount) {
    if (_fontMetrics[8] == 1) {
      pos[0] = pos[0] + amount;
    } else if (_fontMetrics[8] == 0x4) {
      pos[0] = pos[0] - amount;
    } else if (_fontMetrics[8] == 0x2) {
      pos[1] = pos[1] + amount;
    } else if (_fontMetrics[8] == 0x8) {
      pos[1] = pos[1] - amount;
    }
  }


  /**
   * Draws len units from offset at x,y; system fonts go straight to Graphics.drawString, while
   * image and rectangle fonts are placed one glyph at a time by _pos, with anchors resolved here
   * in the text's own frame.
   */
  public static void drawSubString(SdkString SdkStr, int offset, int len, int x, int y, int anchorTag) {
    if(Config.isDebug()) {
      if (graphics == null) {
        logMessage(logPrefix+"drawSubString::Graphics are null, use setGraphics(Graphics)", 4);
      }

      if(_fontState == null) {
        logMessage(logPrefix + "drawSubString ::Font is null, use setFont(Object)", 4);
      }

      if (!Config.isSystemFontEnabled() && !Config.isImageFontEnabled() && !Config.isRectFontEnabled()) {
        logMessage(logPrefix + "drawSubString ::no font support enabled, you must enable at least 1 type of font support in SDKConfig", 4);
      }
    }


    //-----------------------------------------
    // Draw Java system font:
    //-----------------------------------------
    if(((_fontMetrics[10]&0x4) != 0) && Config.isSystemFontEnabled()) {
      // Created once and reused for every system-font draw.
      if(_stringBuff == null ) {
        _stringBuff = new StringBuffer();
      }

      _stringBuff.setLength(0);

      char curChar;
      for (int i=offset; i<(offset + len); i++) {
        // U+00AD soft hyphens are dropped unless they are the last char of the range, so only a
        // hyphen that ends a wrapped line is shown.
        if (((curChar=SdkStr.charAt(i)) == 0xAD) && (i != offset+len-1)) continue;
        _stringBuff.append(curChar);
      }

      if(_fontMetrics[7] != 0 && Config.isDebug()) {
        logMessage(logPrefix + "drawSubString ::rendering of system fonts does not support transform: " + _fontMetrics[7], 4);
      }

      // For system fonts, draw using the j2me drawString
      ((CanvasGraphics) graphics).graphics.drawString(_stringBuff.toString(), x, y, anchorTag);
      return;
    }


    //-----------------------------------------
    // Draw Image font:
    //-----------------------------------------
    if(Config.isImageFontEnabled() || Config.isRectFontEnabled()) {

      int ascent = _fontMetrics[3] & 0xFF;
      int lineSize = getLineSize();
      byte textDir = _fontMetrics[8];
      byte lineDir = _fontMetrics[9];

      // Flag 2 marks a rectangle font and the sign bit (0x80) marks width and height packed into
      // one byte per part.
      boolean supportRectFonts = ((_fontMetrics[10]&0x2) != 0);
      boolean isTrueRectFlag = ((_fontMetrics[10]&(~0x7F)) != 0);

      int fontOffsetX = 0, fontOffsetY = 0;

      // Offsets are found in the text's own frame: RIGHT moves back by the whole width, HCENTER by
      // half, BASELINE up by the ascent and BOTTOM up by the line size; TOP and LEFT need no
      // change.
      if((anchorTag&ANCHOR_RIGHT) != 0) {
        fontOffsetX -= getSubStringWidth(SdkStr, offset, len);
      } else if ((anchorTag&ANCHOR_HCENTER) != 0) {
        fontOffsetX -= (getSubStringWidth(SdkStr, offset, len)>>1);
      }

      if((anchorTag & ANCHOR_BASELINE) != 0) {
        fontOffsetY -= ascent;
      } else if ((anchorTag & ANCHOR_BOTTOM) != 0) {
        fontOffsetY -= lineSize;
      }

      // Rotates the frame offsets onto screen axes by text direction; with text dir 2 (down) and a
      // BASELINE anchor of ascent 10, fontOffsetY is -10 so x grows by 10, because lines then
      // advance along x.
      if (textDir == 1) {
        x += fontOffsetX;
        y += fontOffsetY;
      } else if (textDir == 0x4) {
        x -= fontOffsetX;
        y -= fontOffsetY;
      } else if (textDir == 0x2) {
        x -= fontOffsetY;
        y += fontOffsetX;
      } else if (textDir == 0x8) {
        x -= fontOffsetY;
        y -= fontOffsetX;
      }

      // initial position
      _pos[0] = x;
      _pos[1] = y;

      int textEncoding = SdkStr.getEncoding();

      // A mismatch is only logged; drawing goes on, and getGlyphIndex returns -1 for any code from
      // 128 up, so those chars show as missing-glyph boxes.
      if (textEncoding != 1 && textEncoding != 0 && textEncoding != _languageEncodings[_activeLangIndex]) {
        if (Config.isDebug()) {
          logMessage(logPrefix + "drawSubString::SDKString [" + SdkStr.toString() + "] has encoding=" + SdkStr.getEncoding() + " but the currently set language has encoding: " + _languageEncodings[_activeLangIndex], 4);
        }
      }

      // indices into _corrMatrix for the x and y correction, chosen by text and line direction
      byte corrIndX = (byte)((textDir&0x5) != 0? ((textDir&0x4)>>0x1):(((lineDir&0x1)<<0x1) + (((~lineDir)&0x2)>>0x1)));
      byte corrIndY = (byte)((textDir&0xA) != 0? ((textDir&0x8)>>0x2):((lineDir&0x2)+             ((~lineDir)&0x1)));

      if(Config.isDebug()) {
        logMessage(logPrefix + "drawSubString::offset = " + offset + " len = " + len + " \"" + SdkStr.toString() + "\"", 1);

        if (supportRectFonts && Config.isRectFontEnabled() && _fontMetrics[7] != 0) {
          logMessage(logPrefix + "drawSubString ::rendering of rectangle fonts does not currently support transform: " + _fontMetrics[7], 4);
        }
      }

      int oldColor;
      // The color in force before the call is restored at the end, because glyph parts and
      // missing-glyph marks change it.
      int curColor = oldColor = graphics.getColor();

      for (int charInd = offset; charInd < (offset+len); charInd++) {
        short currentChar;

        if ((currentChar=SdkStr.unitAt(charInd)) == 0xAD && charInd != (offset + len - 1)) continue;

        // Width is taken before the -1 check because unmapped chars still advance the pen, by
        // charSpace plus spaceSpace.
        short curGlyphID = getGlyphIndex(currentChar, textEncoding);
        int charOffset = getCharWidth(curGlyphID);

        if(curGlyphID == -1) {
          //unmapped spaces are not drawn
          if(currentChar != 0x20) {
            if(Config.isDebug()) {
              logMessage(logPrefix + "drawSubString::character not in Font: \\u" + ((textEncoding != 0 && currentChar >= 128) ? ((int)isoToUnicode(currentChar)) : (int)currentChar), 4);
            }
            graphics.setColor(0x00FF00);
            graphics.fillRect(_pos[0],_pos[1],charOffset,lineSize);
            graphics.setColor(0xFF0000);
            curColor = 0xFF0000;
            graphics.drawLine(_pos[0],_pos[1],_pos[0]+charOffset,_pos[1]+lineSize);
            graphics.drawLine(_pos[0],_pos[1]+lineSize,_pos[0]+charOffset,_pos[1]);

          }
          moveDrawPos(_pos, charOffset);
          continue;
        }

        // A glyph's offset points at its width byte, the part count follows it, and the part
        // records start right after.
        short glyphDataOffset = (short)(curGlyphID + 1);
        int numParts = _glyphData[glyphDataOffset++] & 0xFF;

        for (int part = 0; part < numParts; part++) {

          if (supportRectFonts && Config.isRectFontEnabled()) {
            //get specific glyph dimensions and paint them as solid rectangle
            int colorID = _glyphData[glyphDataOffset++]&0xFF;
            byte rectOffsetX = _glyphData[glyphDataOffset++];
            byte rectOffsetY = _glyphData[glyphDataOffset++];
            int glyphW, glyphH;
            // High nibble is width and low nibble height, so each is at most 15 pixels; otherwise
            // each takes a full unsigned byte.
            if (isTrueRectFlag) {
              //width and height are packed into one byte
              glyphW = (_glyphData[glyphDataOffset] >> 4) & 0xF;
              glyphH = _glyphData[glyphDataOffset++] & 0xF;
            } else {
              glyphW = _glyphData[glyphDataOffset++]&0xFF;
              glyphH = _glyphData[glyphDataOffset++]&0xFF;
            }
            // setColor is called only when the part color differs from the last one set.
            if(_glyphColors[colorID] != curColor){
              graphics.setColor(_glyphColors[colorID]);
              curColor = _glyphColors[colorID];
            }
            // offY is measured upward from the baseline, so the top is pen y + ascent - offY; with
            // ascent 10 and offY 7 the rectangle starts 3 pixels below the line top.
            graphics.fillRect(_pos[0]+rectOffsetX,(_pos[1]+ascent-rectOffsetY),glyphW,glyphH);
          }

          if (!supportRectFonts && Config.isImageFontEnabled()){
            //get specific glyph dimensions and draw image block character
            int srcX = _glyphData[glyphDataOffset++]&0xFF;
            int srcY = _glyphData[glyphDataOffset++]&0xFF;
            byte rectOffsetX = _glyphData[glyphDataOffset++];
            byte rectOffsetY = _glyphData[glyphDataOffset++];
            int glyphW = _glyphData[glyphDataOffset++]&0xFF;
            int glyphH = _glyphData[glyphDataOffset++]&0xFF;

            // The four entries cover the glyph's left, top, right and bottom edges relative to the
            // pen, so whichever two corrIndX and corrIndY pick give the top-left of the
            // transformed region; anchor 0 in drawRegion is treated as TOP|LEFT.
            _corrMatrix[0] = rectOffsetX;
            _corrMatrix[1] = rectOffsetY - ascent;
            _corrMatrix[2] = -rectOffsetX - glyphW;
            _corrMatrix[3] = ascent - rectOffsetY - glyphH;
            int drawX = _pos[0] + _corrMatrix[corrIndX];
            int drawY = _pos[1] + _corrMatrix[corrIndY];
            graphics.drawRegion((RasterImage)_fontImage, srcX, srcY, glyphW, glyphH, _fontMetrics[7], drawX, drawY, 0);
          }
        }

        // The pen moves once per char, after every part has been drawn, by the same width used
        // when measuring.
        moveDrawPos(_pos, charOffset);

      }

      graphics.setColor(oldColor);
    }

  }


  /*
   * startLine: starting line to print given a wrap array. Must start from 1 not from 0 because _offsets[0] stores number of lines!
   */
  public static void drawWrappedString(SdkString SdkStr, short[] wrapOffsets, int startLine, int numLines, int x, int y, int anchorTag) {
    // startLine counts from 1 because wrapOffsets[0] holds the line count and line i runs from
    // wrapOffsets[i] to wrapOffsets[i+1].
    if (Config.isDebug()) {
      if (startLine < 1) logMessage(logPrefix + "drawWrappedString: WARNING: startLine should be 1 based!", 3);
    }

    if(Config.isDebug()) {
      if (graphics == null) {
        logMessage(logPrefix + "drawWrappedString::Graphics are null, use setGraphics(Graphics)", 4);
      }

      if (_fontState == null) {
        logMessage(logPrefix + "drawWrappedString::Font is null, use setFont(Object)", 4);
      }
    }

    int lineSize = getLineSize();

    //we can shift on first line relative to anchor
    //only for VCENTER or BOTTOM
    int linesShift = 0;

    //find how much we shift for dynamic wrapping
    if((anchorTag&ANCHOR_VCENTER) != 0) {
      //align middle
      linesShift = (wrapOffsets[0] * lineSize - _fontMetrics[2])>>1;
      // The vertical anchor bit is swapped for TOP so each drawSubString places its line by the
      // line's top, the block shift having been applied once.
      anchorTag ^= ANCHOR_VCENTER;
    } else if ((anchorTag&ANCHOR_BOTTOM) != 0) {
      //align all first lines to bottom
      linesShift = wrapOffsets[0] * lineSize - _fontMetrics[2];
      anchorTag ^= ANCHOR_BOTTOM;
    }

    //for line drawing forced to be always top
    anchorTag |= ANCHOR_TOP;
    int dx = 0, dy = 0;

    //initial line positions
    if (_fontMetrics[9] == 1) {
      x -= linesShift;
      dx = lineSize;
    } else if (_fontMetrics[9] == 0x4) {
      x += linesShift;
      dx = -lineSize;
    } else if (_fontMetrics[9] == 0x2) {
      y -= linesShift;
      dy = lineSize;
    } else {
      y += linesShift;
      dy = -lineSize;
    }

    // The entry after the final offset holds the end-of-line char code that wrapSubString was
    // called with.
    short strEnd = wrapOffsets[(wrapOffsets[0] & 0xFFFF) + 2];
    for (int i = startLine; i < (startLine + numLines); i++) {
      int offset = wrapOffsets[i] & 0xFFFF;
      int len = (wrapOffsets[i+1] & 0xFFFF) - offset;
      short endingChar = SdkStr.unitAt((wrapOffsets[i+1] & 0xFFFF) - 1);

      //no chars at terminating char of string or line
      if(endingChar == strEnd || endingChar == 0x20) len--;

      drawSubString(SdkStr, offset, len, x, y, anchorTag);

      //moving to next line
      x += dx;
      y += dy;
    }

  }

  /**
   * Adds charSpace to the glyph's width byte, or to spaceSpace when the glyph index is -1; with
   * charSpace 1 and width 6 the advance is 7.
   */
  private static int getCharWidth(short glyphIndex) {
    //spacing added after every char
    int charWidth = _fontMetrics[6] & 0xFF;

    if (glyphIndex == -1) {
      charWidth +=  _fontMetrics[5] & 0xFF;
    } else {
      charWidth += _glyphData[glyphIndex & 0xFFFF] & 0xFF;
    }

    return charWidth;
  }
  /**
   * Encoding 0 carries full 16-bit codes, found by binary search in _charCodes; a miss returns
   * _charCodes.length, which reads the -1 sentinel. One-byte encodings index _upperGlyphIndex
   * directly.
   */
  private static short getGlyphIndex(short codePoint, int textEncoding) {
    if (textEncoding == 0) {
      return _glyphIds[binarySearch(_charCodes, codePoint & 0xFFFF, 0, _charCodes.length-1)];
    }

    // Upper codes of an encoding other than the active language's have no valid mapping in
    // _upperGlyphIndex, so they count as unmapped.
    if ((codePoint >=128) && (textEncoding != _languageEncodings[_activeLangIndex])) {
      return -1;
    }

    return _glyphIds[_upperGlyphIndex[codePoint]&0xFFFF];
  }

  /******************************************************************************************/
  /*** TEXT WRAPPING								                                                        **/
  /******************************************************************************************/

  public static short[] wrapString(SdkString SdkStr, short[] offsets, int wrapW, short endOfLineCharCode) {
    return wrapSubString(SdkStr, 0, SdkStr.length(), offsets, wrapW, endOfLineCharCode);
  }


  /**
   * Greedy wrap into lines no wider than wrapW, breaking after the last space or soft hyphen, or
   * mid-word when a line has none, and always after endOfLineCharCode.
   */
  public static short[] wrapSubString(SdkString SdkStr, int offset, int len, short[] offsets, int wrapW, short endOfLineCharCode) {
    if(_fontState == null && Config.isDebug()) {
      logMessage(logPrefix+"wrapSubString ::Font is null, use setFont(Object)", 4);
    }

    /*
     * The returned array marks the line breaks of the wrapped string:
     * offsets[0] is the number of lines, line i runs from offsets[i] to offsets[i+1],
     * and the entry after the last offset holds the end of line char.
     */
    int stringLen, wordLen, lastBreakPoint, newOffset = 0;
    boolean offArrExt = false;

    // With no array given, the internal buffer is used and grown as needed; a caller's array is
    // never grown, so it must hold at least the line count plus 3 entries.
    if(offsets == null) {

      if (_wrapOffsets == null) {
        if (Config.isDebug()) {
          logMessage(logPrefix + "wrapSubString ::allocating initial _wrapOffsets[] with size: " + 50, 1);
        }
        _wrapOffsets = new short[50];
      }

      offsets = _wrapOffsets;
      offArrExt = true;

    }

    stringLen = wordLen = 0;
    lastBreakPoint = -1;
    int textEncoding = SdkStr.getEncoding();

    //Make sure you store 1st Offset!
    offsets[1] = (short)offset;
    int offArrPos = 2;

    for (int i=offset; i<(offset+len); i++) {
      short currentChar = SdkStr.unitAt(i);

      //grow the internal offsets array when needed
      if (offArrPos+3 >= offsets.length && offArrExt == true) {
        if(Config.isDebug()) {
          logMessage(logPrefix+"wrapSubString ::_wrapOffsets[] is growing to size: "+(offsets.length+50), 1);
        }
        _wrapOffsets = new short[offsets.length+50];

        System.arraycopy(offsets, 0, _wrapOffsets, 0, offsets.length);
        offsets = _wrapOffsets;
      }

      // An explicit end-of-line starts the next line after itself; its width is not counted and
      // break tracking resets.
      if (currentChar == endOfLineCharCode) {
        offsets[offArrPos++] = (short)(i+1);//next line starts after the end of line char
        stringLen = wordLen = 0;
        lastBreakPoint = -1;
      } else {
        newOffset = 0;

        if(((_fontMetrics[10]&0x4) != 0) && Config.isSystemFontEnabled()) {
          newOffset = ((Font)_fontState).charWidth(SdkStr.charAt(i));
        } else if(Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
          newOffset = getCharWidth(getGlyphIndex(currentChar, textEncoding));
        }

        stringLen += newOffset;
        wordLen += newOffset;

        // With wrapW 20, each char 5 wide and text "ab cd", the space sets lastBreakPoint 2, and
        // at "d" the width 25 exceeds 20, so a line starts at 3 and the new line's width becomes
        // wordLen, the 10 of "cd".
        if (stringLen > wrapW) {
          if (lastBreakPoint == -1) {

            // No space or soft hyphen on this line yet, so the word is split and the current char
            // starts the next line with its own width.
            offsets[offArrPos++] = (short)i;
            stringLen = newOffset;
            wordLen = 0;

          } else {

            offsets[offArrPos++] = (short)(lastBreakPoint+1);

            // If the overflowing char is itself a space or soft hyphen it becomes the new line's
            // first break point.
            if(currentChar == 0x20 || currentChar == 0xAD) {
              lastBreakPoint = i;
            } else {
              lastBreakPoint = -1;
            }

            stringLen = wordLen;
            wordLen = 0;

          }
        } else if(currentChar == 0x20 || currentChar == 0xAD) {
          lastBreakPoint = i;
          wordLen = 0;
        }
      }
    }

    // Layout: [0] line count, [1..n] line starts, [n+1] end offset, [n+2] the end-of-line code;
    // "ab cd" above yields {2, 0, 3, 5, code}.
    offsets[0]   = (short)(offArrPos-1);//num of lines
    offsets[offArrPos] = (short)(offset+len);
    offsets[offArrPos+1] = endOfLineCharCode;//declare the type of wrapping

    if (Config.isDebug()) {
      for (int i=0; i<=offArrPos+1; i++) {
        logMessage(logPrefix+"wrapSubString::offsets["+i+"] = " + (offsets[i] & 0xFFFF) , 1);
      }
    }

    // The internal buffer is copied to its exact length, offArrPos+2, so later calls can reuse the
    // buffer without changing returned arrays.
    if (offArrExt) {
      short[] exactOff = new short[offArrPos+2];
      System.arraycopy(offsets, 0, exactOff, 0, exactOff.length);
      offsets = exactOff;
    }

    return offsets;
  }



  public static int getStringWidth(SdkString SdkStr) {
    return getSubStringWidth(SdkStr, 0, SdkStr.length());
  }


  public static int getSubStringWidth(SdkString SdkStr, int offset, int len) {
    if(_fontState == null && Config.isDebug()) {
      logMessage(logPrefix+"getSubStringSize::no font loaded, use setFont(Object)", 4);
    }

    int textWidth = 0;

    if(((_fontMetrics[10]&0x4) != 0) && Config.isSystemFontEnabled()) {
      // The platform measures a substring of SdkStr.toString(), so offset and len count chars of
      // that string.
      textWidth = ((Font)_fontState).substringWidth(SdkStr.toString(), offset, len);
    } else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
      int textEncoding = SdkStr.getEncoding();
      for (int charInd=offset;charInd<(offset+len);charInd++) {
        textWidth += getCharWidth(getGlyphIndex(SdkStr.unitAt(charInd), textEncoding));
      }
    }

    return textWidth;
  }


  /******************************************************************************************/
  /*** STRING CHUNK LOADING METHODS							                                          **/
  /******************************************************************************************/

  public static boolean isChunkLoaded(int chunkID) {
    // Loaded only when the group's buffer exists and last held this chunk; loading another chunk
    // of the same group makes this false.
    byte groupID = _groupMap[chunkID];

    if( _stringData[groupID] != null && _groupChunk[groupID] == chunkID) {
      return true;
    }

    return false;
  }

  /**
   * Reads a chunk's offsets and strings into its group's buffers, evicting the group's previous
   * chunk, and returns the chunk's string count; a chunk already in place is skipped unless a
   * language change is under way.
   */
  public static int loadStringsChunk(int chunkID) {
    if (Config.isDebug()) {
      if (_activeLangIndex == -1) {
        logMessage(logPrefix + "loadStringsChunk::language must be selected first!", 4);
      }
      if (chunkID < 1 || chunkID >= _groupMap.length) {
        logMessage(logPrefix + "loadStringsChunk::chunkID '" + chunkID + "' is out of bounds, valid range is [1," + _groupMap.length + "] inclusive", 4);
      }
      if (midlet == null) {
        logMessage(logPrefix + "loadStringsChunk::midlet is null, use setMidlet(MIDlet)", 4);
      }
    }

    if (isChunkLoaded(chunkID)==true && _languageChanged == false) {
      if (Config.isDebug()) {
        logMessage(logPrefix + "loadStringsChunk::chunkID: " + chunkID + " already loaded, it won't be loaded again", 3);
      }
      return _numStringsPerChunk[chunkID];
    }

    InputStream ins = null;
    byte langIndex;
    byte groupID;

    try {
      // Language-independent chunks (flag 0x40) are always read from language 0's resource.
      if ((_chunkFlags[chunkID] & 0x40) == 0) {
        langIndex = _activeLangIndex;
      } else {
        langIndex = 0;
      }

      if (_chunkConfig == 0) {
        if (Config.isDebug()) {
          logMessage(logPrefix + "loadStringsChunk::chunkID: " + chunkID + " is being loaded using CHUNK_CONFIG_CONCAT for resIndex: " + langIndex, 1);
        }
        // The concatenated file holds, per chunk, (strings+1) two-byte offsets then the string
        // bytes; a chunk with 3 strings and 40 bytes is skipped as (4 << 1) + 40 = 48 bytes.
        ins = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + _languageISOCodes[langIndex]);
        for (int i=1; i<chunkID; i++) {
          // Files of other languages do not contain language-independent chunks, so those are
          // skipped only in language 0's file.
          if((_chunkFlags[i] & 0x40) == 0 || langIndex == 0) {
            skipStream(ins, ((_numStringsPerChunk[i] + 1) << 1) + (_chunkSizes[langIndex][i] & 0xFFFF));
          }
        }
      } else if(_chunkConfig == 1) {
        if (Config.isDebug()) {
          logMessage(logPrefix + "loadStringsChunk::chunkID: " + chunkID + " is being loaded using CHUNK_CONFIG_SEPARATE for resIndex: " + langIndex, 1);
        }
        ins = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + _languageISOCodes[langIndex] + chunkID);
      } else if(Config.isDebug()) {
        logMessage(logPrefix + "loadStringsChunk::illegal value of chunk config: " + _chunkConfig, 4);
      }

      // read fresh offsets
      groupID = _groupMap[chunkID];
      // Allocated once per group at the group's largest offset count, so any chunk of the group
      // fits without reallocating.
      if (_chunkStringOffsets[groupID] == null) {
        _chunkStringOffsets[groupID] = new short[_groupMaxNumOffsets[groupID]];
        if(Config.isDebug()) {
          logMessage(logPrefix + "loadStringsChunk::allocating _chunkStringOffsets[" + groupID + "] to be of size: " + _groupMaxNumOffsets[groupID], 1);
        }
      }

      // Offsets are big-endian shorts read one byte pair at a time.
      for (int i=0; i< _numStringsPerChunk[chunkID]+1; i++) {
        _tempBuff[0] = (byte)ins.read();
        _tempBuff[1] = (byte)ins.read();
        _chunkStringOffsets[groupID][i] = readShort(_tempBuff, 0);
        if (Config.isDebug()) {
          logMessage(logPrefix + "loadStringsChunk::_chunkStringOffsets[" + groupID + "][" + i + "]: " + (_chunkStringOffsets[groupID][i] & 0xFFFF), 1);
        }
      }

      // read fresh strings
      if (_stringData[groupID] == null) {
        _stringData[groupID] = new byte[_groupMaxSize[groupID] & 0xFFFF];
        if(Config.isDebug()) {
          logMessage(logPrefix + "loadStringsChunk::allocating _chunkStringData[" + groupID + "] to be of size: " + (_groupMaxSize[groupID]&0xFFFF), 1);
        }
      }
      // The read length is this language's chunk size, which never exceeds the group maximum
      // computed over all languages.
      readBytes(ins, _stringData[groupID], 0, _chunkSizes[langIndex][chunkID]&0xFFFF);
      // Records the occupant so isChunkLoaded and getString2 see the right chunk.
      _groupChunk[groupID] = (byte)chunkID;//just mark groupID with the currentChunkID
      if (Config.isDebug()) {
        logMessage(logPrefix + "loadStringsChunk::_groupMap[" + groupID + "]: " + chunkID, 1);
      }

      ins.close();
    } catch (IOException e) {
      if (Config.isDebug()) {
        logMessage(logPrefix + "loadStringsChunk::IOException, e.msg: " + e.getMessage(), 4);
      }
    }
    // The count is returned even when an IOException stopped the load, so it does not prove the
    // strings were read.
    return _numStringsPerChunk[chunkID];
  }

  public static void freeStringsChunk(int chunkID) {
    if(Config.isDebug()) {
      logMessage(logPrefix + "freeStringsChunk::freeing chunkID: " + chunkID, 1);
    }
    if (chunkID > 0) {
      // Frees the whole group, so any other chunk of the same group that was loaded goes too;
      // chunk 0 holds header strings and is refused.
      _stringData[_groupMap[chunkID]] = null;
      _chunkStringOffsets[_groupMap[chunkID]] = null;
    } else if (Config.isDebug()) {
      logMessage(logPrefix + "freeStringsChunk::you are not allowed to free chunkID: " + chunkID, 3);
    }
  }

  /**
   * Parses the text header: version byte 1, chunk config, 24-bit encoding bitfield, header string
   * count (short), language, group and chunk counts; then per language a 5-byte ISO code,
   * encoding, differentiator and header offsets; then header string bytes; then per chunk a
   * flag/group byte, string count and one size per language. Returns the language count, or 0 when
   * the midlet is unset or the version differs.
   */
  public static int loadTextHeader(byte[] textHeader) {
    int i, j;
    i = 0;
    if (midlet == null) {
      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::the MIDlet must be set first, use setMidlet(MIDlet)", 4);
      }
      return 0;
    }
    i++;
    if(textHeader[0] != 1) {
      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::unsupported text header format:" + textHeader[0], 4);
      }
      return 0;
    }
    i++;
    _chunkConfig = textHeader[1]; // store _chunkConfig globally
    i++;
    // The three bitfield bytes are joined big-endian into one int.
    _bitfieldEncoding = (textHeader[2] & 0xFF) << 16;
    i++;
    _bitfieldEncoding |= (textHeader[3] & 0xFF) << 8;
    i++;
    _bitfieldEncoding |= (textHeader[4] & 0xFF); // store _bitfieldEncoding globally
    short numHeaderStrings = readShort(textHeader, 5);
    i += 2;
    i++;
    int numLangs = textHeader[7];
    i++;
    int numGroups = textHeader[8];
    i++;
    int numChunks = textHeader[9];
    // Both counts add 1 because index 0 is reserved for the header strings chunk.
    int numStorageChunks = numGroups + 1;
    int numActualChunks = numChunks + 1;

    if (Config.isDebug()) {
      logMessage(logPrefix + "loadTextHeader::_chunkConfig = "+_chunkConfig, 1);
      logMessage(logPrefix + "loadTextHeader::_textEncodings = "+_bitfieldEncoding, 1);
      logMessage(logPrefix + "loadTextHeader::numHeaderStrings = "+numHeaderStrings, 1);
      logMessage(logPrefix + "loadTextHeader::numLangs = " + numLangs, 1);
      logMessage(logPrefix + "loadTextHeader::numGroups = " + numGroups, 1);
      logMessage(logPrefix + "loadTextHeader::numChunks = " + numChunks, 1);
      logMessage(logPrefix + "loadTextHeader::numStorageChunks = " + numStorageChunks, 1);
      logMessage(logPrefix + "loadTextHeader::numActualChunks = " + numActualChunks, 1);
    }

    // Allocating memory for chunk metadata

    _languageEncodings = new byte[numLangs];
    _languageISOCodes = new String[numLangs];
    _languageFontDifferentiator = new byte[numLangs];
    _numStringsPerChunk = new short[numActualChunks];
    _chunkFlags = new byte[numActualChunks];
    _groupMap = new byte[numActualChunks];
    _chunkSizes = new short[numLangs][numActualChunks];
    _groupMaxSize = new short[numActualChunks];
    _groupMaxNumOffsets = new short[numActualChunks];
    _groupChunk = new byte[numActualChunks];
    _stringData = new byte[numStorageChunks][];
    _chunkStringOffsets = new short[numStorageChunks][];

    _numStringsPerChunk[0] = numHeaderStrings;

    int lang, chunk;
    int lastOffsetPos, offsetsPerLang, headerChunkLen;
    offsetsPerLang = numHeaderStrings + 1;//+1 is the terminating offset

    for (lang=0; lang<numLangs; lang++) {

      // Store ISO string code, store encoding, store Font encoding differentiator
      _languageISOCodes[lang] = (new String(textHeader, i, 5)).trim();
      i += 5;

      _languageEncodings[lang] = textHeader[i++];
      _languageFontDifferentiator[lang] = textHeader[i++]; //not used yet

      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::_languageISOCodes[" + lang + "]: " + _languageISOCodes[lang], 1);
        logMessage(logPrefix + "loadTextHeader::_languageEncodings[" + lang + "]: " + _languageEncodings[lang], 1);
        logMessage(logPrefix + "loadTextHeader::_languageFontDifferentiator[" + lang + "]: " + _languageFontDifferentiator[lang], 1);
      }

      // Store header chunk rel offsets (if any)
      if (numHeaderStrings > 0) {
        if(Config.isDebug()) {
          logMessage(logPrefix + "loadTextHeader::reading header string offsets for lang: " + lang, 1);
        }
        //The terminating offset of the last language is the total size of chunk 0
        if (_chunkStringOffsets[0] == null) {
          _chunkStringOffsets[0] = new short[offsetsPerLang * numLangs];
        }
        for (j=0; j< offsetsPerLang; j++) {
          _chunkStringOffsets[0][(lang*(offsetsPerLang))+j] = readShort(textHeader, i);

          if (Config.isDebug()) {
            logMessage(logPrefix + "loadTextHeader::_chunkStringOffsets[HEADER_CHUNK_INDEX][" + ((lang*(offsetsPerLang))+j) + "]: " + (_chunkStringOffsets[0][(lang*(offsetsPerLang))+j]&0xFFFF), 1);
          }
          i += 2;
        }
      }

    }

    if (numHeaderStrings > 0) {
      // collect whole chunk 0 byte array
      lastOffsetPos = (offsetsPerLang)*numLangs - 1;//terminating offset of the last language
      headerChunkLen = _chunkStringOffsets[0][lastOffsetPos];

      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::headerChunkLen = "+headerChunkLen, 1);
      }

      _stringData[0] = new byte[headerChunkLen];
      System.arraycopy(textHeader, i, _stringData[0], 0, headerChunkLen);

      i += headerChunkLen;
    } else {
      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::skipping allocation and reading of header string offsets and data because numHeaderStrings == 0", 1);
      }
    }

    // Read rest of chunk meta-data
    for (chunk = 1; chunk < numActualChunks; chunk++) { //chunk 0 is the header chunk handled above

      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::reading data for chunk: " + chunk, 1);
      }

      // The top two bits are chunk flags and the low six select the storage group, so at most 64
      // groups are addressable.
      _chunkFlags[chunk] = (byte)(textHeader[i] & 0xC0);
      _groupMap[chunk] = (byte)(textHeader[i] & 0x3F);//choose group for each chunk
      i++;

      _numStringsPerChunk[chunk] = readShort(textHeader, i);

      i += 2;
      // Each group's offset array must fit the largest chunk mapped to it, plus its terminating
      // offset.
      if ((_numStringsPerChunk[chunk] + 1) > _groupMaxNumOffsets[_groupMap[chunk]]) {
        _groupMaxNumOffsets[_groupMap[chunk]] = (short)(_numStringsPerChunk[chunk] + 1);

        if (Config.isDebug()) {
          logMessage(logPrefix + "loadTextHeader::setting _groupMaxNumOffsets[" + _groupMap[chunk] + "]: " + _groupMaxNumOffsets[_groupMap[chunk]], 1);
        }
      }

      if (Config.isDebug()) {
        logMessage(logPrefix + "loadTextHeader::_chunkFlags[" + chunk + "]: " + _chunkFlags[chunk], 1);
        logMessage(logPrefix + "loadTextHeader::_chunkGroup[" + chunk + "]: " + _groupMap[chunk], 1);
        logMessage(logPrefix + "loadTextHeader:: _numStringsPerChunk[" + chunk + "]: " + _numStringsPerChunk[chunk], 1);
      }

      for (lang = 0; lang<numLangs; lang++) {
        _chunkSizes[lang][chunk] = readShort(textHeader, i);

        if (Config.isDebug()) {
          logMessage(logPrefix + "loadTextHeader::chunkSize[" + lang + "][" + chunk + "]: " + (_chunkSizes[lang][chunk] & 0xFFFF), 1);
        }

        // Sizes are compared unsigned so chunks up to 65535 bytes set the group buffer size
        // correctly.
        if ((_chunkSizes[lang][chunk] & 0xFFFF) > (_groupMaxSize[_groupMap[chunk]] & 0xFFFF)) {
          _groupMaxSize[_groupMap[chunk]] = _chunkSizes[lang][chunk];

          if (Config.isDebug()) {
            logMessage(logPrefix + "loadTextHeader::setting _groupMaxSize[" + _groupMap[chunk] + "]: " + (_groupMaxSize[_groupMap[chunk]] & 0xFFFF), 1);
          }
        }

        i += 2;
      }

    }

    // At the end load the CHARMAP binary for encodings above 1
    if (_languageEncodings[_activeLangIndex] > 1) {
      loadCharMap(_languageEncodings[_activeLangIndex]);
    }

    return numLangs;
  }

  public static SdkString getHeaderString2(int langIndex, int stringId, SdkString SdkStr) {
    if (Config.isDebug()) {
      logMessage(logPrefix+"getHeaderString::getting stringID: " + stringId + " for language: " + langIndex, 1);
      if (stringId >= _numStringsPerChunk[0]) {
        logMessage(logPrefix+"getHeaderString::stringID: " + stringId + " is not in the header strings chunk, use getString(int,SDKString)", 4);
      }
    }

    // Header offsets are stored one block of numHeaderStrings+1 per language, so with 3 header
    // strings, language 1's string 2 sits at 2 + 1*4 = 6.
    int chunkOffset = stringId + (langIndex * (_numStringsPerChunk[0] + 1));

    if(SdkStr == null) SdkStr = new SdkString();

    SdkStr.data = _stringData[0];
    SdkStr.offset = _chunkStringOffsets[0][chunkOffset];//region dependent offset
    // Header strings are two bytes per char, so the byte span is halved to get the char count.
    SdkStr.charCount = (short)((_chunkStringOffsets[0][chunkOffset+1] - _chunkStringOffsets[0][chunkOffset]) >> 1);
    //Every header string is encoded using encoding 0
    SdkStr.flags = 0;

    if (Config.isDebug()) {
      logMessage(logPrefix+"getHeaderString::string.toString(): " + SdkStr.toString(), 1);
      logMessage(logPrefix+"getHeaderString::string.off: " + SdkStr.offset, 1);
      logMessage(logPrefix+"getHeaderString::string.len: " + SdkStr.charCount, 1);
      logMessage(logPrefix+"getHeaderString::string.encoding: " + SdkStr.flags, 1);
    }

    return SdkStr;
  }

  public static SdkString getString2(int stringId, SdkString SdkStr) {
    if (Config.isDebug()) {
      logMessage(logPrefix+"getString::getting stringID: " + stringId, 1);
      if (_activeLangIndex == -1) {
        logMessage(logPrefix+"getString::language must be selected first!", 4);
      }
    }

    int chunkStartID, numStringsTotal=0, chunkOffset, i;
    // find chunkID(stringIndex) and get firstNumber of the numStringsPerChunk
    chunkStartID = -1;

    // String IDs run across chunks in order, header strings first; with counts {2,3,4}, ID 4
    // passes chunk 0 (total 2) and stops at chunk 1 (total 5).
    for(i = 0; i < _numStringsPerChunk.length; i++) {
      numStringsTotal += _numStringsPerChunk[i];

      if(stringId >= numStringsTotal) continue;

      //found the appropriate chunkID as "i"
      chunkStartID = i;

      if (Config.isDebug()) {
        logMessage(logPrefix+"getString::found stringID: " + stringId + " in chunkID: " + chunkStartID, 1);
      }

      break;//found chunkID where the stringID is
    }

    if (Config.isDebug()) {
      if (chunkStartID == -1) {
        logMessage(logPrefix+"getString::failed to get the chunkID for stringID: " + stringId, 4);
      } else if (chunkStartID == 0) {
        logMessage(logPrefix+"getString::use getHeaderString(int,int,SDKString) to load stringID: " + stringId, 4);
      }
    }

    // Subtracts the IDs before this chunk; for ID 4 above that is 4 - (5 - 3) = 2.
    chunkOffset = stringId - (numStringsTotal-_numStringsPerChunk[chunkStartID]);//keep chunkRelative entry
    byte groupID = _groupMap[chunkStartID];

    if (Config.isDebug()) {
      logMessage(logPrefix+"getString::calculated first stringID for this chunk as: " + (numStringsTotal-_numStringsPerChunk[chunkStartID]), 1);
      logMessage(logPrefix+"getString::chunkOffset: " + chunkOffset, 1);
      logMessage(logPrefix+"getString::groupID: " + groupID, 1);
      if(_stringData[groupID] == null) {
        logMessage(logPrefix+"getString::first load chunkID: "+chunkStartID+" before you can get stringID: " + stringId, 4);
      }
    }

    if(SdkStr == null) SdkStr = new SdkString();

    // The group buffer is used as it stands, so the chunk must have been loaded with
    // loadStringsChunk first.
    SdkStr.data = _stringData[groupID];
    SdkStr.offset = _chunkStringOffsets[groupID][chunkOffset]&0xFFFF;//region dependent offset
    SdkStr.charCount = (short)((_chunkStringOffsets[groupID][chunkOffset+1]&0xFFFF) - (_chunkStringOffsets[groupID][chunkOffset]&0xFFFF));
    byte useEnc = _languageEncodings[_activeLangIndex];
    // Either flag bit forces encoding 0 for strings of this chunk, whatever the active language
    // uses.
    if((_chunkFlags[chunkStartID] & ~0x3F) != 0) {
      useEnc = 0;
    }

    if(useEnc == 0) {
      // Encoding 0 uses two bytes per char, so the byte span is halved.
      SdkStr.charCount = (short)(SdkStr.charCount >> 1);
    }

    SdkStr.flags = useEnc;

    if (Config.isDebug()) {
      logMessage(logPrefix+"getString::string.toString(): " + SdkStr.toString(), 1);
      logMessage(logPrefix+"getString::string.off: " + SdkStr.offset, 1);
      logMessage(logPrefix+"getString::string.len: " + SdkStr.charCount, 1);
      logMessage(logPrefix+"getString::string.encoding: " + SdkStr.flags, 1);
    }

    return SdkStr;
  }

  public static int getCurrentLanguage() {
    return _activeLangIndex;
  }

  /**
   * Sets the active language. Returns true if the language with the given index is active afterwards.
   * An invalid index leaves the previously active language in place and returns false.
   * In order to check which language is now active use getCurrentLanguage().
   **/
  public static boolean setCurrentLanguage(int langIndex) {
    // Changing language reloads loaded language-dependent chunks and, when the encoding differs
    // and is above 1, the char map; an invalid index changes nothing and returns false.
    int oldLangIndex = _activeLangIndex;
    if (_languageISOCodes == null || langIndex < 0 || langIndex >= _languageISOCodes.length) {
      if (Config.isDebug()) logMessage(logPrefix + "setCurrentLanguage::invalid index: " + langIndex, 4);
    } else {
      if (Config.isDebug()) {
        logMessage(logPrefix + "setCurrentLanguage::setting _langIndex: " + langIndex, 1);
      }
      _activeLangIndex = (byte)langIndex;
    }

    if (_activeLangIndex != oldLangIndex) {
      _languageChanged = true;
      // _activeLangIndex is already updated, so each reload reads the new language's resource into
      // the same group.
      for(int i = 1; i < _groupMap.length; i++) {
        if (Config.isDebug()) {
          logMessage(logPrefix+"setCurrentLanguage::checking storage for chunkID: "+i+" ,groupID: "+_groupMap[i], 1);
        }
        if(isChunkLoaded(i) && (_chunkFlags[i] & 0x40) == 0){
          loadStringsChunk(i);
        }
      }
      _languageChanged = false;
      if ((_languageEncodings[_activeLangIndex] != _languageEncodings[oldLangIndex]) && _languageEncodings[_activeLangIndex] > 1) {
        //encodings above 1 need the charmap
        loadCharMap(_languageEncodings[_activeLangIndex]);
      }
    }

    if (_activeLangIndex == langIndex) {
      return true;
    } else {
      return false;
    }
  }

  public static void setMidlet(MIDlet m) {
    midlet = m;
  }

  /**
   * Returns currentChoice unchanged unless it is -1 and there are several languages; otherwise
   * picks from the Force-Locale app property and the device locale, returning a language index, -1
   * for none, or in menu mode a found index i as -1-i.
   */
  public static int chooseLanguage(int currentChoice) {
    if (midlet == null && Config.isDebug()) {
      logMessage(logPrefix + "chooseLanguage::midlet instance not set. Call setMidlet() first!", 4);
    }

    // With one language the result is 0 whatever was passed in.
    if(_languageISOCodes.length == 1) {
      //Don't bother choosing a languageID when there's only 1 lang.
      currentChoice = 0;
    } else {//find preferred language ID
      String launchModeStr = midlet.getAppProperty("Force-Locale");
      // launch modes: 1 = menu, 2 = manual (default), 3 = auto, 4 = forced locale
      byte launchMode = -1;
      String matchStr;
      String[] languageMatchStrings = new String[_languageISOCodes.length];
      System.arraycopy(_languageISOCodes, 0, languageMatchStrings, 0, languageMatchStrings.length);

      if(currentChoice == -1) {

        if(launchModeStr == null) {
          launchMode = 2;
        } else {
          // "menu" selects mode 1, "auto-xx" mode 3 with "xx" kept as the locale, anything else of
          // length 2 or more mode 4 with the value itself as the locale; shorter or absent values
          // give mode 2.
          launchModeStr = launchModeStr.toLowerCase().trim();
          if(launchModeStr.length() < 2) {
            launchMode = 2;// Default
          } else if (launchModeStr.equals("menu")) {
            launchMode = 1;
          } else if (launchModeStr.startsWith("auto-")) {
            launchMode = 3;
            launchModeStr = launchModeStr.substring(5);//remove the auto- prefix
          } else {
            launchMode = 4;
          }
        }

        //shorten languageMatchStrings to length 2 where that prefix is unique
        for (int i = 0; i < languageMatchStrings.length; i++) {
          if (languageMatchStrings[i].length() > 2) {
            matchStr = languageMatchStrings[i].substring(0, 2);
            boolean uniqueStr = true;
            for (int j = 0; j < languageMatchStrings.length; j++) {
              if (i != j) {
                if (languageMatchStrings[j].startsWith(matchStr)) {
                  uniqueStr = false;
                  break;
                }
              }
            }
            if (uniqueStr) languageMatchStrings[i] = matchStr;
          }
        }

        if (launchMode == 2 || launchMode == 3 || launchMode == 1) {
          currentChoice = findLocaleIndex(languageMatchStrings);

          //in menu mode a found match is returned as a negative number
          if(launchMode == 1 && currentChoice > -1) {
            currentChoice = -1 - currentChoice;
          }
        }

        // The property's locale is matched when forced, or in auto mode when the device locale
        // found nothing; "de-de" matches the code "de".
        if (launchMode == 4 || (launchMode == 3 && currentChoice == -1)) {

          for (int i = 0; i < languageMatchStrings.length; i++) {
            if (!launchModeStr.startsWith(languageMatchStrings[i])) continue;
            currentChoice = i;
            break;
          }
        }

        // A forced locale that matches no language falls back to the device locale.
        if (launchMode == 4 && currentChoice == -1) {
          currentChoice = findLocaleIndex(languageMatchStrings);
        }

      }
    }
    return currentChoice;
  }

  public static void setGraphics2(Canvas2 g) {
    graphics = null;
    graphics = g;
    // The current system font is reapplied because applyFont sets it on the wrapped Graphics,
    // which changes with each adapter.
    if ((_fontState != null) && ((_fontMetrics[10]&0x4) != 0) && Config.isSystemFontEnabled()) {//if System font, then apply to graphics
      applyFont(graphics, _fontState);
    }
  }


  /******************************************************************************************/
  /*** RECORD STORE I/O RELATED METHODS						                                        **/
  /******************************************************************************************/

  public static void saveRecord(int ID, byte[] data) {
    // Writes data as virtual record ID: locateRecord(ID, true) makes sure the physical record
    // exists, then the entry is created, overwritten, shrunk or grown, and the whole physical
    // record is written back.
    if (Config.isDebug()) {
      logMessage(logPrefix+"saveRecord::saving '"+data.length+"' bytes to virtualId: " + ID, 1);
    }
    int recSize;
    byte[] oldRecord;
    try {
      // Cleared first so the catch block closes only a store opened during this call.
      _sdkDb = null;
      locateRecord(ID, true);

      if (_currentRecord == null) {
        if (Config.isDebug()) {
          if ((data.length+3) > _sdkDb.getSizeAvailable()) {
            logMessage(logPrefix+"saveRecord::Not enough free space to create the new record!", 4);
          } else {
            logMessage(logPrefix+"saveRecord::creating physical record " + _recNumber, 1);
          }
        }
			  //physical record is empty, create new byte[]
			  oldRecord = new byte[data.length+3];
			  // Each virtual entry is its id byte, a big-endian two-byte size, then the data.
			  oldRecord[0] = (byte)_recID;
        oldRecord[1] = (byte)(data.length >> 8);
        oldRecord[2] = (byte)data.length;
			  _currentRecord = oldRecord;

        System.arraycopy(data, 0, _currentRecord, 3, data.length);
        writePhysicalRecord(_recNumber, _currentRecord, 0, _currentRecord.length);

      } else {
        //physical record exists!
        //it holds virtual records, each stored as: byte 0 virtual id, bytes 1-2 size, then the data
        recSize = 0;

        // When the id was not found, _recOffset equals the record length and recSize stays 0.
        if(_recOffset < _currentRecord.length) {
          recSize = ((_currentRecord[_recOffset+1]&0xFF)<<8) | (_currentRecord[_recOffset+2]&0xFF);
        }

        if (recSize == data.length) {
          //same length, just override

          if (Config.isDebug()) {
            logMessage(logPrefix+"saveRecord::old record has the same size as new record. Overwriting...", 1);
          }
          // Same size: the data is copied over the old bytes past the 3-byte entry header.
          _recOffset += 3;
          System.arraycopy(data, 0, _currentRecord, _recOffset, data.length);//copy new data past id and size
          writePhysicalRecord(_recNumber, _currentRecord, 0, _currentRecord.length);

        } else if(recSize > data.length) {
          //new records is smaller than old record! shifting left

          if (Config.isDebug()) {
            logMessage(logPrefix+"saveRecord::new records is smaller than old record.", 1);
          }

          // Shrinking example: an entry at 4 of size 10 in a 30-byte record, replaced by 6 bytes,
          // gets its size rewritten, data at 7, the tail from 17 moved to 13, and 26 bytes
          // written. The data is copied before the tail moves, which works because the new data
          // ends before the old tail starts.
          _recOffset++;
          _currentRecord[_recOffset++] = (byte)(data.length >> 8);
          _currentRecord[_recOffset++] = (byte)data.length;

          System.arraycopy(data, 0, _currentRecord, _recOffset, data.length);
          //realign array behind added data
          System.arraycopy(_currentRecord, _recOffset+recSize, _currentRecord, _recOffset+data.length, _currentRecord.length-_recOffset-recSize);

          writePhysicalRecord(_recNumber, _currentRecord, 0, _currentRecord.length-recSize+data.length);

        } else {
          //physical records exists but virtual doesn't! OR,
          //overwriting virtual record but growing size

          if (Config.isDebug()) {
            if (recSize == 0) {
              logMessage(logPrefix+"saveRecord::The physical records exists, but the virtual record does not. Creating...", 1);
            } else {
              logMessage(logPrefix+"saveRecord::The virtual record exists but it's smaller than the new one. Growing the record...", 1);
            }
          }

          // Appending 5 bytes to a 20-byte record gives 20 + 5 + 3 = 28; growing an entry at 0
          // from 4 to 8 bytes in a 20-byte record gives 24, the tail moving from 7 to 11.
          int newSize = _currentRecord.length + data.length - recSize;
          if (recSize == 0) newSize += 3;

          if (Config.isDebug() && newSize - _currentRecord.length > _sdkDb.getSizeAvailable()) {
            logMessage(logPrefix+"saveRecord::Not enough free space to create the new record!", 4);
          }

          oldRecord = new byte[newSize];

          System.arraycopy(_currentRecord, 0, oldRecord, 0, _recOffset);
          oldRecord[_recOffset++] = (byte)_recID;
          oldRecord[_recOffset++] = (byte)(data.length >> 8);
          oldRecord[_recOffset++] = (byte)data.length;
          System.arraycopy(data, 0, oldRecord, _recOffset, data.length);
          if(recSize != 0) {
            //copy what followed the old virtual record
            System.arraycopy(_currentRecord, _recOffset+recSize, oldRecord, _recOffset+data.length, _currentRecord.length-(_recOffset+recSize));
          }
          writePhysicalRecord(_recNumber, oldRecord, 0, oldRecord.length);

        }
      }
       _sdkDb.closeRecordStore();
    } catch (Exception e) {
      if (Config.isDebug()) {
        logMessage(logPrefix+"saveRecord::Exception, e.msg: " + e.getMessage(), 4);
      }
      if (_sdkDb != null) {
        try {
          _sdkDb.closeRecordStore();
        } catch (Exception ce) {
        }
      }

    }
  }

  public static byte[] loadRecord(int ID) {
    if (Config.isDebug()) {
      logMessage(logPrefix+"loadRecord::loading virtualId: " + ID, 1);
    }
    try {
      locateRecord(ID, false);
      if (_foundRec) {
        if (Config.isDebug()) {
          logMessage(logPrefix+"loadRecord::record found at physical ID: "+_recNumber, 1);
        }
        // Size is read big-endian from the two bytes after the id, and a copy of that many data
        // bytes is returned; null means not found or failure.
        int byteLen = ((_currentRecord[_recOffset+1]&0xFF)<<8)|(_currentRecord[_recOffset+2]&0xFF);
        byte[] returnRecord = new byte[byteLen];

        System.arraycopy(_currentRecord, _recOffset+3, returnRecord, 0, returnRecord.length);
        _sdkDb.closeRecordStore();
        return returnRecord;
      }

      _sdkDb.closeRecordStore();
      if (Config.isDebug()) {
        logMessage(logPrefix+"loadRecord::record not found.", 1);
      }
    } catch (Exception e) {
      if (Config.isDebug()) {
        logMessage(logPrefix+"loadRecord::Exception, e.msg: " + e.getMessage(), 4);
      }
    }
    return null;
  }

  /**
   * Splits the ID into a physical record number and a one-byte virtual id, opens the "sdk" store,
   * and scans that record's entries, leaving _recOffset at the matching entry or at the record's
   * end.
   */
  private static void locateRecord(int id, boolean createIfNotCreated) throws RecordStoreException {
    _foundRec = true;
    // The remainder by Constants.ten() chooses the physical record, +1 because record IDs start at
    // 1, and the quotient becomes the virtual id byte.
    _recNumber = (id % Constants.ten()) + 1;// record IDs start at 1
    _recID = (byte)(id / Constants.ten());

    _sdkDb = RecordStore.openRecordStore("sdk", true);
    int i;
    _recOffset = 0;
    if (createIfNotCreated == true) {
      // When creating, empty records are appended until record _recNumber exists, so lower numbers
      // are created too.
      for (i=(_sdkDb.getNumRecords()+1); i<= _recNumber; i++) {
        _sdkDb.addRecord(emptyBytes, 0, 0);
      }
    } else {
      if (_sdkDb.getNumRecords() < _recNumber) {//not enough records to read from
        _foundRec = false;
        return;
      }
    }

    // MIDP getRecord returns null for a record with no data, which saveRecord takes as a record to
    // create from scratch.
    _currentRecord = _sdkDb.getRecord(_recNumber);

    if (_currentRecord == null) {
      _foundRec = false;
      return;
    }

    // Hops over each entry by its size plus 3 header bytes until the id byte matches or the data
    // ends.
    while(_recOffset < _currentRecord.length) {
      if (_currentRecord[_recOffset] == (byte)_recID) break;
      _recOffset += (((_currentRecord[_recOffset+1]&0xFF)<<8) | (_currentRecord[_recOffset+2]&0xFF)) + 3;
    }

    _foundRec = _recOffset < _currentRecord.length;
  }

  private static void writePhysicalRecord(int recID, byte[] data, int off, int len) throws RecordStoreException {
    // Replaces the whole physical record with the first len bytes of data; every caller passes 0
    // as off.
    _sdkDb.setRecord(recID, data, 0, len);
  }

  /******************************************************************************************/
  /*** MISC METHODS									                                                      **/
  /******************************************************************************************/

  public static void logMessage(String message, int logLevel) {

    // Runs only in debug builds, at levels from Config.minLogLevel() up. Levels 3 and 4 also replace
    // the screen with a modal alert, which needs midlet to be set.
    if(logLevel >= Config.minLogLevel() && Config.isDebug()) {

      // Levels 1 to 4 print with I:, S:, W: or E:; other levels print without a prefix.
      if (_sb == null) _sb = new StringBuffer();
      _sb.setLength(0);

      switch (logLevel) {
        case 1: _sb.append("I:"); break;
        case 2: _sb.append("S:"); break;
        case 3: _sb.append("W:"); break;
        case 4: _sb.append("E:"); break;
      }

      if (logLevel >= 3) {
        Alert alert = new Alert("", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(Log.midlet).setCurrent(alert);
      }

      _sb.append(message);

      System.out.println(_sb.toString());
    }
  }

  static short readShort(byte[] input, int offset) {
    // Big-endian: bytes 0x01 and 0x2C give 300.
    return (short)(((input[offset] & 0xFF) << 8) | (input[offset+1] & 0xFF));
  }

  static short unicodeToIso(short code) {
    int retAdd;
    // The code's position in _charMap plus 128 is its one-byte code, so position 5 gives 133.
    if((retAdd = binarySearch(_charMap, code, 0, _charMap.length-1)) == _charMap.length && Config.isDebug()) {
      logMessage(logPrefix+"utf2iso::character code: "+ code + " is not defined in encoding: " + _languageEncodings[_activeLangIndex], 3);
    }

    return (short)(128 + retAdd);
  }

  static short isoToUnicode(short code) {

    if ((code < 128 || code > 255) && Config.isDebug()) {
      logMessage(logPrefix+"iso2utf::character code: "+ code + " is out of bounds for this method (must be in the range 128-255)", 4);
    }

    // Only codes 128 to 255 have entries; code 128 reads _charMap[0].
    return _charMap[code - 128];
  }


  private static byte findLocaleIndex(String[] languageISOCodes) {
    byte returnLangId = -1;
    // Returns the first language whose code prefixes the lowercased device locale, or -1; "en-us"
    // against {"fr", "en"} gives 1.
    String locale = System.getProperty("microedition.locale");
    if (locale != null) {
      locale = locale.toLowerCase().trim();
      int localeLen = locale.length();
      if (localeLen < 2) return returnLangId;
      for (int i=0; i<languageISOCodes.length; i++) {
        //a longer code starting with the locale makes the match ambiguous
        if (languageISOCodes[i].length() > localeLen && languageISOCodes[i].startsWith(locale)) return returnLangId;
        if (locale.startsWith(languageISOCodes[i])) return (byte)i;
      }
    }
    return returnLangId;
  }

  /******************************************************************************************/
  /*** PRIVATE METHODS									                                                      **/
  /******************************************************************************************/
  protected static void drawTransformedImage(Graphics g, Image img, int area_x, int area_y, int area_w, int area_h, int transform, int x_dest, int y_dest, int anchor){

    // Draws a region of img with one of eight transforms through the Nokia UI DirectGraphics API
    // by clipping to the destination area and drawing the whole transformed image shifted so the
    // region lands there; the caller's clip is restored afterwards.
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    // Anchors shift the destination by the unrotated region size.
    if((anchor & ANCHOR_VCENTER) != 0) y_dest -= (area_h >> 1);
    if((anchor & ANCHOR_BOTTOM) != 0) y_dest -= area_h;
    if((anchor & ANCHOR_HCENTER) != 0) x_dest -= (area_w >> 1);
    if((anchor & ANCHOR_RIGHT) != 0) x_dest -= area_w;

    switch(transform) {
      case 0	:{
        g.clipRect(x_dest, y_dest, area_w, area_h);
        dg.drawImage(img, x_dest-area_x, y_dest-area_y,0,0);
        break;
      }
      case 1	:{
        g.clipRect(x_dest, y_dest, area_w, area_h);
        // After a vertical flip the region sits at image height - area_y - area_h from the top;
        // with height 100, area_y 10 and area_h 20 that is 70, so the image is drawn 70 pixels
        // above y_dest.
        dg.drawImage(img, x_dest-area_x, y_dest-(img.getHeight()-area_y-area_h),0, DirectGraphics.FLIP_VERTICAL);
        break;
      }
      case 2	:{
        g.clipRect(x_dest, y_dest, area_w, area_h);
        dg.drawImage(img, x_dest-(img.getWidth()-area_x-area_w), y_dest-area_y,0,DirectGraphics.FLIP_HORIZONTAL	);
        break;
      }
      case 3	:{
        g.clipRect(x_dest, y_dest, area_w , area_h);
        dg.drawImage(img, x_dest-(img.getWidth()-area_x-area_w), y_dest-(img.getHeight()-area_y-area_h),0,DirectGraphics.ROTATE_180 );
        break;
      }
      case 4	:{
        // Transforms 4 to 7 turn the region a quarter turn, so the clip swaps width and height and
        // the source coordinates swap axes.
        g.clipRect(x_dest, y_dest, area_h, area_w);
        dg.drawImage(img, x_dest-area_y, y_dest-area_x,0,
                DirectGraphics.FLIP_HORIZONTAL |
        DirectGraphics.ROTATE_270 );
        break;
      }
      case 5	:{
        g.clipRect(x_dest, y_dest, area_h , area_w);
        dg.drawImage(img, x_dest-(img.getHeight()-area_y-area_h), y_dest-area_x,0,DirectGraphics.ROTATE_270 );
        break;
      }
      case 6	:{
        g.clipRect(x_dest, y_dest, area_h, area_w);
        dg.drawImage(img, x_dest-area_y, y_dest-(img.getWidth()-area_x-area_w),0,DirectGraphics.ROTATE_90 );
        break;
      }
      case 7	:{
        g.clipRect(x_dest, y_dest, area_h, area_w );
        dg.drawImage(img, x_dest-(img.getHeight()-area_y-area_h), y_dest-(img.getWidth()-area_x-area_w),0,
                DirectGraphics.FLIP_HORIZONTAL |
        DirectGraphics.ROTATE_90 );
        break;
      }
      default:
        g.clipRect(x_dest, y_dest, area_w, area_h);
        dg.drawImage(img, x_dest-area_x, y_dest-area_y,0,0);
    }
    // Restores the clip saved on entry, since each case narrows it.
    g.setClip(clipX, clipY, clipW, clipH);
  }


  //recursive binary search over unsigned values; returns array.length when not found
  private static int binarySearch(short[] array, int target, int low, int high) {
    // Compares unsigned 16-bit values, so the array must be ascending unsigned; a miss returns
    // array.length. In {32, 65, 97}, 65 gives 1 and 66 gives 3.
    if (low > high) return array.length;

    int middle = (low + high) >> 1;
    int value = array[middle]&0xFFFF;

    if (target == value) {

      return middle;

    } else if (target < value) {

      return binarySearch(array, target, low, middle-1);

    }

    return binarySearch(array, target, middle+1, high);

  }


  private static void loadCharMap(byte encoding) {
    //find the charmap chunk index by counting the supported encodings below this one
    int chunkInd = 0;
    if (Config.isDebug()) {
      if (encoding < 2) {
          logMessage(logPrefix+"loadCharMap::encoding: " + encoding + " should not be searched in the charmap binary!", 4);
      } else {
          logMessage(logPrefix+"loadCharMap::loading charmap for encoding: " + encoding, 1);
      }
    }
    // The char map block is found by counting supported encodings below this one; with bits 1, 2
    // and 4 set, encoding 4 counts 2 and skips 512 bytes.
    for (byte ind = 1; ind < encoding; ind++) {
      if ((_bitfieldEncoding&(1<<ind)) != 0) chunkInd++;
    }
    // Allocated once and overwritten on each load.
    if(_charMap == null) {
      _charMap = new short[128];
    }

    InputStream ins = null;
    try {
      ins = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "charmap");
      skipStream(ins, chunkInd<<8);//<<8 is *256 for this chunk

      for (int i = 0; i < 128; i++) {
        _tempBuff[0] = (byte)ins.read();
        _tempBuff[1] = (byte)ins.read();
        _charMap[i] = readShort(_tempBuff, 0);
      }
      ins.close();
    } catch (IOException e) {
      if (Config.isDebug()) {
        logMessage(logPrefix+"loadCharMap::IOException, e.msg: " + e.getMessage(), 4);
      }
    }

    //if a font was loaded and it is not a system font, remap its upper glyph indices
    if(_fontState != null && (_fontMetrics[10]&0x4) == 0 && (Config.isImageFontEnabled() || Config.isRectFontEnabled())) {
      refreshISOOffsets();
    }
  }


  private static void refreshISOOffsets() {
    if (Config.isDebug()) {
      logMessage(logPrefix+"refreshISOOffsets::mapping offsets for encoding: " + _languageEncodings[_activeLangIndex], 1);

    }
    for (short i=128; i<256; i++) {
      // Each one-byte code 128-255 becomes the index of its Unicode value in _charCodes, or
      // _charCodes.length when the font lacks it.
      _upperGlyphIndex[i] = (short)binarySearch(_charCodes, isoToUnicode(i), 0, _charCodes.length-1);
    }

    // Marks which encoding the mapping was built for, which restoreFontState compares on later
    // restores.
    _fontMetrics[11] = _languageEncodings[_activeLangIndex];
  }

  /**
   * Parses a font chunk: version byte, 7 metric bytes, char count and part count, sorted char
   * codes, glyph offsets, glyph data, and for rectangle fonts a color count and ARGB colors. The
   * low 6 bits of the version must be 33.
   */
  private static Object[] loadFontChunk(byte[] fontData) {//just populate payload Font data structure
    int i;
    byte actualFontVer = fontData[0];

    //figure out font version
    if (Config.isDebug() && ((actualFontVer & 0x3F) != 33)) {
      logMessage(logPrefix+"loadFontChunk::unsupported font version:" + actualFontVer, 4);
    }

    //figure out font type (rectangular, image)
    boolean isRectFontFlag = (actualFontVer & 0x80) != 0;
    boolean isQuadRectFlag = (actualFontVer & 0x40) != 0;

    if (isRectFontFlag && !Config.isRectFontEnabled()) {
      logMessage(logPrefix+"loadFontChunk::detected rectangle font but support disabled, use SDKConfig to enable", 4);
    }

    //init the font struct
    byte[] fontMetrics = new byte[12];
    i = 0;
    // Copies text dir, line dir, leading, ascent, descent, spaceSpace and charSpace, the first 7
    // metric slots.
    System.arraycopy(fontData, ++i, fontMetrics, 0, 7);
    i+=7;
    fontMetrics[7] = 0;//default transform mode = 0
    fontMetrics[8] = fontMetrics[0];//RealTextDirection
    fontMetrics[9] = fontMetrics[1];//RealLineDirection
    fontMetrics[10] = (byte)(isRectFontFlag?0x02:0x01);//font flags
    // The byte cast of ~0x7F is 0x80, the packed-size flag drawSubString tests.
    if(isQuadRectFlag) fontMetrics[10] |= (~0x7F);

    short numGlyphs, totalCharCodes;

    totalCharCodes = readShort(fontData, i);
    i+=2;

    numGlyphs = readShort(fontData, i);
    i+=2;

    if(Config.isDebug()) {
      logMessage(logPrefix+"loadFontChunk::fontVersion = " + actualFontVer, 1);
      logMessage(logPrefix+"loadFontChunk::textDirection = " + fontMetrics[0], 1);
      logMessage(logPrefix+"loadFontChunk::lineDirection = " + fontMetrics[1], 1);
      logMessage(logPrefix+"loadFontChunk::leading = " + fontMetrics[2], 1);
      logMessage(logPrefix+"loadFontChunk::ascent = " + fontMetrics[3], 1);
      logMessage(logPrefix+"loadFontChunk::descent = " + fontMetrics[4], 1);
      logMessage(logPrefix+"loadFontChunk::space space= " + fontMetrics[5], 1);
      logMessage(logPrefix+"loadFontChunk::char space= " + fontMetrics[6], 1);
      logMessage(logPrefix+"loadFontChunk::numChars = " + totalCharCodes, 1);
      logMessage(logPrefix+"loadFontChunk::numTotalGlyphs = " + numGlyphs, 1);
    }

    short[] cmap = new short[totalCharCodes];

    short j;

    //read the Font charcodes
    for (j=0; j<totalCharCodes; j++) {
      cmap[j] = readShort(fontData, i);
      i+=2;
    }

    //read the Font offsets
    short[] offsetMap = new short[totalCharCodes+1];
    for (j=0; j<totalCharCodes; j++) {
      offsetMap[j] = readShort(fontData, i);
      i+=2;
    }
    // Sentinel read whenever a char-code search misses and returns totalCharCodes.
    offsetMap[totalCharCodes] = -1;

    int BYTES_PER_GLYPH = 6;
    if(isRectFontFlag && Config.isRectFontEnabled()) {
      BYTES_PER_GLYPH = isQuadRectFlag?4:5;
    }

    //read the Font data
    byte[] glyphDataBytes = new byte[(totalCharCodes<<1) + numGlyphs*BYTES_PER_GLYPH];
    System.arraycopy(fontData, i, glyphDataBytes, 0, glyphDataBytes.length);
    i+=glyphDataBytes.length;

    int numColors;
    int[] colors = null;
    if(isRectFontFlag && Config.isRectFontEnabled()) {
      //read the Font colors
      numColors = fontData[i++];
      colors = new int[numColors];
      for(j=0;j<numColors;j++) {
        // Each color is four big-endian bytes giving 0xAARRGGBB.
        colors[j] = (((fontData[i]&0xFF)<<24)|((fontData[i+1]&0xFF)<<16)|((fontData[i+2]&0xFF)<<8)|(fontData[i+3]&0xFF));
        i+=4;//load the color
      }
    }

    //map char codes 0-127 to their index in cmap
    short[] upperGlyphIndex = new short[256];
    // Only codes 0-127 are mapped here; entries 128-255 stay 0 until refreshISOOffsets fills them
    // for an encoding above 1.
    for (j=0; j<128; j++) {
      upperGlyphIndex[j] = (short)binarySearch(cmap, j, 0, totalCharCodes-1);
    }

    // Marks the upper index as mapped for encoding 1.
    fontMetrics[11] = 1;

    return new Object[]{fontMetrics, cmap, upperGlyphIndex, offsetMap, glyphDataBytes, colors};
  }

  public static RasterImage createImage(int width, int height) {
    LcdImage img = new LcdImage();
    // Wraps a blank mutable MIDP image of the given size.
    img.setImage(Image.createImage(width, height));
    return img;
  }

  public static RasterImage createImage(byte[] imageData, int imageOffset, int imageLength) {
    LcdImage img = new LcdImage();
    img.setImage(Image.createImage(imageData, imageOffset, imageLength));
    return img;
  }

  public static RasterImage createImage(String imageName) throws IOException {
    LcdImage img = new LcdImage();
    img.setImage(Image.createImage(imageName));
    return img;
  }

  public static RasterImage createImage(InputStream imageData) throws IOException {
    LcdImage img = new LcdImage();
    img.setImage(Image.createImage(imageData));
    return img;
  }

  static Canvas2 createGraphicsAdapter() {
    // The adapter is a CanvasGraphics, the type drawSubString and applyFont cast graphics to.
    return new CanvasGraphics();
  }

  private static void applyFont(Canvas2 g, Object font) {
    ((CanvasGraphics)g).graphics.setFont((Font)font);
  }

  /**
   * InputStream.read may fill fewer than len bytes, so it reads on until len bytes or the end of
   * the stream. It returns the count, or -1 when the stream ended before any byte.
   */
  public static int readBytes(InputStream ins, byte[] dest, int off, int len)
		throws IOException
  {
    int done = 0;
    while (done < len) {
      int count = ins.read(dest, off + done, len - done);
      if (count < 0) return done > 0 ? done : -1;
      done += count;
    }
    return done;
  }

  private Log() {

  }

  public static void platformRequest(String url) {
    if(Config.isDebug() && midlet == null) {
      logMessage(logPrefix+"platformRequestImpl::called without setting the midlet first", 4);
    }

    try {
      // A failed request is logged in debug builds and the exit steps below still run.
      midlet.platformRequest(url);
    } catch(Exception e) {
      if(Config.isDebug()) {
        logMessage(logPrefix+"platformRequestImpl::'" + e.getMessage() + "' received while doing native platformRequest", 4);
      }
    }

    try {
      // The application is shut down after every request, whether or not it succeeded.
      SDKMIDlet.exit();
      midlet.notifyDestroyed();
    } catch(Exception e) {
      if(Config.isDebug()) {
        logMessage(logPrefix+"platformRequestImpl::'" + e.getMessage() + "' received while doing native platformRequest", 4);
      }
    }

  }
}
