/*
 * Loads and draws sprites of three kinds: a chunked cell file ending in .spr, a font image ending
 * in font.png or fft.png paired with an .rff file, and any other single image. load and
 * loadWithData run loadFromPath, which fills the chunk tables through parseHeader and parseTables
 * and then decodes image pages through loadFrames, once per palette when palette bytes are passed,
 * so each row of frames is the same picture recoloured. drawCell and the two size methods read
 * part records straight from the raw bytes through chunkOffsets, chunkStrides and cellStarts; when
 * data is null or renderData is set they use the first decoded image instead. The static
 * mirrorMode and HudRenderer.screenTop are read at draw time and rotate the output, and several
 * static methods are thin Canvas2 wrappers.
 */
package unnamed;

class Sprite {

	/**
	 * Decoded images indexed [row][column]: row is the palette variant and column is the image
	 * page that a part's low width and height bits select. Only row 0 is filled unless palette
	 * data was given.
	 */
	public RasterImage[][] frames = null;
	/**
	 * Raw bytes of the .spr file, or of the .rff file for fonts; null for a plain image, which
	 * makes the size and draw methods use frames[0][0].
	 */
	private byte[] data = null;
	/**
	 * For each cell, the index of its first part entry in chunks 4, 5 and 6; an alias cell holds
	 * the start of the cell it reuses.
	 */
	private short[] cellStarts = null;
	/**
	 * Offset of each chunk's data, in chunkTags order, or -1 when findChunk finds no such chunk;
	 * the readers treat any value above 0 as present.
	 */
	private int[] chunkOffsets = null;
	/**
	 * Bytes per entry for each chunk: 2 for byte pairs, or 4 when the 's' variant of a 'b' tag was
	 * looked up and entries are 16-bit little-endian pairs.
	 */
	private byte[] chunkStrides = null;
	/**
	 * Cached cell widths, built by parseTables only when chunk 7 exists; otherwise widths are
	 * recomputed from the part records on each call.
	 */
	private short[] cellWidths = null;
	/**
	 * Number of image pages, read from header byte 4 for .spr files and 1 otherwise; with more
	 * than one, pages load from files suffixed _0, _1 and so on.
	 */
	public int columns = 0;
	private int cellCount = 0;
	public int rowCount = 0;
	/**
	 * Font state from Log.createFontState; a non-null value marks a font sprite and is what
	 * createImage needs.
	 */
	private Object renderData = null;
	/**
	 * When non-zero, drawCell and createImage draw rotated, with transform 4 to 7 chosen by
	 * HudRenderer.screenTop, and drawCell swaps x and y.
	 */
	public static int mirrorMode = 0;
	/**
	 * Second tag letter tried when the 'b' form of a chunk is missing; the 's' form has 4-byte
	 * entries.
	 */
	private static final char TAG_LEN32 = 's';
	private static final char TAG_LEN16 = 'b';
	/**
	 * Two-letter tags of the ten chunks; the position in this table is the index into chunkOffsets
	 * and chunkStrides, so reordering it changes what every reader sees.
	 */
	private static final char[][] chunkTags = {
		{'H', 'D'},
		{'F', 'R'},
		{'F', 'M'},
		{'F', 'b'},
		{'S', 'b'},
		{'D', 'b'},
		{'O', 'b'},
		{'f', 'H'},
		{'f', 'A'},
		{'f', 'U'}
	};
	/**
	 * Used by loadFromPath and loadFrames to build derived file names; it is static and rewritten
	 * by each load, so loads must not overlap.
	 */
	private static StringBuffer pathBuffer = new StringBuffer(32);
    /**
     * Height shifted left 12 bits, ORed with width, set by loadPixels; a 240 by 320 image gives
     * 1310960, and a width of 4096 or more would spill into the height bits.
     */
    public static int packedSize;

    /**
     * Walks chunks after a 4-byte file header; each chunk is two tag bytes, a 16-bit little-endian
     * data length and the data, so the next tag sits length plus 4 bytes later. Returns the offset
     * of the matching chunk's data, not of its tag, or -1. Example: a chunk at 4 with length 10
     * puts the next tag at 18.
     */
    private static int findChunk(byte[] data, char tag0, char tag1) {
		for (int i = 4; i < data.length; i = i + ((data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8) + 4) {
			if ((data[i] == (byte) tag0) && (data[i + 1] == (byte) tag1)) {
				return i + 4;
			}
        }
		return -1;
    }

	/**
	 * Unsigned 16-bit little-endian value at off in the sprite's data, 0 to 65535.
	 */
	private static int readShort(Sprite sprite, int off) {
		return (sprite.data[off + 0] & 0xFF) | ((sprite.data[off + 1] & 0xFF) << 8);
    }

    /**
     * Picks the loader by file name and sets columns, cellCount and rowCount before calling
     * loadFrames, which sizes frames from rowCount and columns; a .spr whose bytes cannot be
     * loaded returns false without loading any image.
     */
    private static boolean loadFromPath(String filename, Sprite sprite, byte[] frameData, int offset, int paletteCount, int totalFrames, boolean hasPadding) {
		boolean result = false;
		if ((!filename.endsWith("font.png")) && (!filename.endsWith("fft.png"))) {
			if (filename.endsWith(".spr")) {
				if (parseHeader(filename, sprite)) {
					parseTables(sprite);
					result = true;
				}
            } else {
				sprite.columns = 1;
                sprite.cellCount = 1;
                result = true;
            }
        } else {
			// The font's render data comes from the .rff file of the same base name: the last four
			// characters, ".png", are cut and ".rff" appended.
			pathBuffer.setLength(0);
			pathBuffer.append(filename);
			pathBuffer.setLength(filename.length() - 4);
			pathBuffer.append(".rff");
			sprite.data = Resources.loadBytes(pathBuffer.toString());
			sprite.renderData = Log.createFontState(null, sprite.data);
			sprite.columns = 1;
			sprite.cellCount = 1;
			result = true;
        }
		sprite.rowCount = 1;
		// With palette data, each of the totalFrames rows is the same image decoded with another
		// palette.
		if (frameData != null) {
			sprite.rowCount = totalFrames;
        }
		if (result) {
			// sourceData is null here, so loadFrames builds the image file name from filename.
			result = loadFrames(filename, sprite, null, frameData, offset, paletteCount, totalFrames, hasPadding);
        }
		return result;
    }

    /**
     * Clears each image slot before the arrays themselves, then requests garbage collection;
     * columns, cellCount and rowCount keep their values.
     */
    public void release() {
		if (frames != null) {
			for (int i = 0; i < rowCount; ++i) {
				for (int j = 0; j < columns; ++j) {
					frames[i][j] = null;
                }
				frames[i] = null;
            }
        }
		frames = null;
		data = null;
		cellStarts = null;
		chunkOffsets = null;
		chunkStrides = null;
		cellWidths = null;
		renderData = null;
		System.gc();
    }

    /**
     * Height of the box bounding all parts of a cell, from the lowest top offset to the highest
     * top plus height. Example: parts with top -4, height 10 and top 2, height 8 give -4 and 10,
     * so 14. A cell with no parts gives 0; an index outside 0..cellCount or zero columns gives -1.
     */
    public int getCellHeight(int cell) {
		int height = -1;
		if ((cell >= 0) && (cell <= cellCount) && (columns > 0)) {
			if ((data == null) || (renderData != null)) {
				height = frames[0][0].getHeight();
            } else {
				// The low five bits of the cell's config byte count its parts, so a cell has at
				// most 31.
				int parts = data[chunkOffsets[1] + cell] & 31;
				int pos5 = chunkOffsets[5] + cellStarts[cell] * chunkStrides[5];
				int pos6 = chunkOffsets[6] + cellStarts[cell] * chunkStrides[6];
				int maxY = 0;
				int minY = 0;
				int h = 0;
				int top = 0;
				for (int i = 0; i < parts; ++i) {
					// The layout follows chunk 4's stride; the 4-byte form keeps height in bytes 2
					// and 3. The stored size is doubled plus a page bit, hence the shift.
					if (chunkStrides[4] == 4) {
						h = ((data[pos5 + 2] & 0xFF) | (data[pos5 + 3] & 0xFF) << 8) >> 1;
						if (chunkOffsets[6] > 0) {
							// The high byte is not masked, so the offset is signed 16-bit; the
							// 1-byte form reads a signed byte. Without chunk 6 every top stays 0.
							top = (data[pos6 + 2] & 0xFF) | (data[pos6 + 3] << 8);
                        }
                    } else {
						h = (data[pos5 + 1] & 0xFF) >> 1;
						if (chunkOffsets[6] > 0) {
							top = data[pos6 + 1];
                        }
                    }
					// The first part seeds both bounds, so a cell whose parts all sit below 0 does
					// not stretch back to 0.
					if ((i == 0) || (top < minY)) {
						minY = top;
                    }
					if ((i == 0) || (top + h > maxY)) {
						maxY = top + h;
                    }
					pos5 += chunkStrides[5];
					pos6 += chunkStrides[6];
                }
				height = maxY - minY;
            }
        }
		return height;
    }

    public static Sprite load(String filename) {
		Sprite spr = new Sprite();
		if (!loadFromPath(filename, spr, null, 0, 0, 0, false)) {
			spr = null;
			System.gc();
        }
		return spr;
    }

    public static Sprite loadWithData(String filename, byte[] frameData, int offset, int paletteCount, int totalFrames, boolean hasPadding) {
		Sprite spr = new Sprite();
		if (!loadFromPath(filename, spr, frameData, offset, paletteCount, totalFrames, hasPadding)) {
			spr = null;
			System.gc();
        }
		return spr;
    }

    /**
     * Same bounding rule as getCellHeight along x: the largest left plus width minus the smallest
     * left, from bytes 0 and 1 of each record, with the layout chosen by chunk 5's stride. A value
     * cached in cellWidths wins when present.
     */
    public int getCellWidth(int cell) {
		int width = -1;
		if ((cell >= 0) && (cell <= cellCount) && (columns > 0)) {
			if ((data == null) || (renderData != null)) {
				width = frames[0][0].getWidth();
            } else if (cellWidths != null) {
				width = cellWidths[cell];
            } else {
				int parts = data[chunkOffsets[1] + cell] & 31;
				int pos5 = chunkOffsets[5] + cellStarts[cell] * chunkStrides[5];
				int pos6 = chunkOffsets[6] + cellStarts[cell] * chunkStrides[6];
				int maxX = 0;
				int minX = 0;
				int w = 0;
				int left = 0;
				for (int i = 0; i < parts; ++i) {
					if (chunkStrides[5] == 4) {
						w = ((data[pos5 + 0] & 0xFF) | (data[pos5 + 1] & 0xFF) << 8) >> 1;
						if (chunkOffsets[6] > 0) {
							left = (data[pos6 + 0] & 0xFF) | (data[pos6 + 1] << 8);
                        }
                    } else {
						w = (data[pos5 + 0] & 0xFF) >> 1;
						if (chunkOffsets[6] > 0) {
							left = data[pos6 + 0];
                        }
                    }
					if ((i == 0) || (left < minX)) {
						minX = left;
                    }
					if ((i == 0) || (left + w > maxX)) {
						maxX = left + w;
                    }
					pos5 += chunkStrides[5];
					pos6 += chunkStrides[6];
                }
				width = maxX - minX;
            }
        }
		return width;
    }

    /**
     * Draws one cell by blitting each of its parts from the image page in frames[row] that the
     * part selects. A plain image or font sprite ignores cell, row and anchor and draws
     * frames[0][0] at x, y. The caller's transform survives only for unflipped cells with
     * mirrorMode 0; otherwise the cell's flip bit and mirrorMode choose it.
     */
    public void drawCell(Canvas2 g, int x, int y, int cell, int row, int anchor, int transform) {
		if ((data == null) || (renderData != null)) {
			if ((frames != null) && (frames[0] != null)) {
				if (transform == 0) {
					g.drawImage(frames[0][0], x, y, 20);
                } else {
					g.drawRegion(frames[0][0], 0, 0, frames[0][0].getWidth(), frames[0][0].getHeight(), transform, x, y, 20);
                }
            }
        } else {
			if ((cell < 0) || (cell >= cellCount) || (row < 0) || (row >= rowCount)) {
				return;
            }
			// Anchor bit 1 centres horizontally, otherwise bit 8 aligns the right edge; bits 2 and
			// 32 do the same vertically. Example: width 40 with bit 1 moves x left by 20.
			if ((anchor & 1) != 0) {
				x -= getCellWidth(cell) >> 1;
            } else {
				if ((anchor & 8) != 0) {
					x -= getCellWidth(cell);
                }
            }
			if ((anchor & 2) != 0) {
				y -= getCellHeight(cell) >> 1;
            } else {
				if ((anchor & 32) != 0) {
					y -= getCellHeight(cell);
                }
            }
			// Config byte: the low five bits are the part count and bit 7 mirrors the cell
			// horizontally.
			byte cfg = data[chunkOffsets[1] + cell];
			int parts = cfg & 31;
			boolean flipH = ((cfg >> 7) & 1) == 1;
			boolean flipV = ((cfg >> 6) & 1) == 1;
			if (flipH) {
				if (mirrorMode != 0) {
					transform = HudRenderer.screenTop == 1 ? 7 : 4;
                } else {
					transform = 2;
                }
            } else {
				if (mirrorMode != 0) {
					transform = HudRenderer.screenTop == 1 ? 5 : 6;
                }
            }
			int refX = 0;
			int refY = 0;
			// Chunk 3 gives each cell an unsigned reference point subtracted from the part
			// offsets; without that chunk it stays 0, 0.
			if (chunkOffsets[3] > 0) {
				int refPos = chunkOffsets[3] + cell * chunkStrides[3];
				if (chunkStrides[3] == 4) {
					refX = (data[refPos + 0] & 0xFF) | ((data[refPos + 1] & 0xFF) << 8);
					refY = (data[refPos + 2] & 0xFF) | ((data[refPos + 3] & 0xFF) << 8);
                } else {
					refX = data[refPos + 0] & 0xFF;
					refY = data[refPos + 1] & 0xFF;
                }
            }
			// Alias cells share the start index of the cell they reuse but read their own config
			// byte for flip and part count.
			short startIndex = cellStarts[cell];
			int pos4 = chunkOffsets[4] + startIndex * chunkStrides[4];
			int pos5 = chunkOffsets[5] + startIndex * chunkStrides[5];
			int pos6 = chunkOffsets[6] + startIndex * chunkStrides[6];
			int dx = 0;
			int dy = 0;
			// Wide entries: unsigned 16-bit source position and size, and signed 16-bit offsets
			// because their high byte is not masked.
			if (chunkStrides[4] == 4) {
				for (int i = 0; i < parts; ++i) {
					int srcX = (data[pos4 + 0] & 0xFF) | ((data[pos4 + 1] & 0xFF) << 8);
					int srcY = (data[pos4 + 2] & 0xFF) | ((data[pos4 + 3] & 0xFF) << 8);
					int rawW = (data[pos5 + 0] & 0xFF) | ((data[pos5 + 1] & 0xFF) << 8);
					int rawH = (data[pos5 + 2] & 0xFF) | ((data[pos5 + 3] & 0xFF) << 8);
					if (chunkOffsets[6] > 0) {
						dx = (data[pos6 + 0] & 0xFF) | (data[pos6 + 1] << 8);
						dy = (data[pos6 + 2] & 0xFF) | (data[pos6 + 3] << 8);
                    }
					// the lowest bits of the packed width and height select the source image
					int page = ((rawW & 1) << 1) | (rawH & 1);
					// Example: rawW 21 and rawH 16 give page 2, w 10 and h 8.
					int w = rawW >> 1;
					int h = rawH >> 1;
					int drawX;
					int drawY;
					// Unflipped and unrotated, x 100, y 50, reference 8, 16 and offset -4, 2 give
					// 88, 36. A flipped part is placed left of x by its width and offset, so with
					// w 10 the same values give 102, 52.
					if (flipH) {
						if (mirrorMode != 0) {
							if (HudRenderer.screenTop == 1) {
								// In mirror mode the destination is rotated: x and y swap, and one
								// axis is measured back from 180 or 320, depending on
								// HudRenderer.screenTop.
								drawX = 180 - (y + dy) - h;
								drawY = x - w - dx + refX;
                            } else {
								drawX = y + dy;
								drawY = 320 - (x - w - dx + refX) - w;
                            }
                        } else {
							drawX = x - w - dx + refX;
							drawY = y + dy;
                        }
                    } else {
						if (mirrorMode != 0) {
							// Rotated example: x 50, y 20, offset 2, 3, no reference point and h 8
							// give drawX 180 - 23 - 8 = 149 and drawY 52.
							if (HudRenderer.screenTop == 1) {
								drawX = 180 - (y + dy - refY) - h;
								drawY = x + dx - refX;
                            } else {
								drawX = y + dy - refY;
								drawY = 320 - (x + dx - refX) - w;
                            }
                        } else {
							drawX = x + dx - refX;
							drawY = y + dy - refY;
                        }
                    }
					g.drawRegion(frames[row][page], srcX, srcY, w, h, transform, drawX, drawY, 20);
					// The three record cursors advance together, so chunks 4, 5 and 6 must hold
					// one entry per part in the same order.
					pos4 += chunkStrides[4];
					pos5 += chunkStrides[5];
					pos6 += chunkStrides[6];
                }
            } else {
				// Narrow entries: unsigned bytes for source position and size and signed bytes for
				// offsets; placement follows the same rules as the wide branch.
				for (int i = 0; i < parts; ++i) {
					int srcX = data[pos4 + 0] & 0xFF;
					int srcY = data[pos4 + 1] & 0xFF;
					int rawW = data[pos5 + 0] & 0xFF;
					int rawH = data[pos5 + 1] & 0xFF;
					if (chunkOffsets[6] > 0) {
						dx = data[pos6 + 0];
						dy = data[pos6 + 1];
                    }
					int page = ((rawW & 1) << 1) | (rawH & 1);
					int w = rawW >> 1;
					int h = rawH >> 1;
					int drawX;
					int drawY;
					if (flipH) {
						if (mirrorMode != 0) {
							if (HudRenderer.screenTop == 1) {
								drawX = 180 - (y + dy) - h;
								drawY = x - w - dx + refX;
                            } else {
								drawX = y + dy;
								drawY = 320 - (x - w - dx + refX) - w;
                            }
                        } else {
							drawX = x - w - dx + refX;
							drawY = y + dy;
                        }
                    } else {
						if (mirrorMode != 0) {
							if (HudRenderer.screenTop == 1) {
								drawX = 180 - (y + dy - refY) - h;
								drawY = x + dx - refX;
                            } else {
								drawX = y + dy - refY;
								drawY = 320 - (x + dx - refX) - w;
                            }
                        } else {
							drawX = x + dx - refX;
							drawY = y + dy - refY;
                        }
                    }
					g.drawRegion(frames[row][page], srcX, srcY, w, h, transform, drawX, drawY, 20);
					pos4 += chunkStrides[4];
					pos5 += chunkStrides[5];
					pos6 += chunkStrides[6];
                }
            }
        }
    }

    /**
     * Works only for font sprites: restores the font state kept in renderData, hands the image of
     * the given row to Log.saveFontState, sets the same mirror-mode rotation drawCell uses, and
     * returns Log's current state; otherwise it returns null.
     */
    public Object createImage(int frame) {
		if ((frame >= 0) && (frame < rowCount) && (renderData != null)) {
			Log.restoreFontState(renderData);
			Log.saveFontState(frames[frame][0]);
			if (mirrorMode != 0) {
				Log.setTransform(HudRenderer.screenTop == 1 ? 5 : 6);
            } else {
				Log.setTransform(0);
            }
			return Log.getFontState();
        }
		return null;
    }

    public static int identity(int value) {
		return value;
    }

    /**
     * Loads the file and records, for each of the ten tags, where its data starts and its entry
     * width. A missing 'b' chunk is retried with 's' and stride 4, so a chunk absent in both forms
     * ends with offset -1 and stride 4. Returns true whenever the bytes loaded; without a header
     * chunk columns stays 0.
     */
    private static boolean parseHeader(String filename, Sprite sprite) {
		boolean result = false;
		sprite.data = Resources.loadBytes(filename);
		if (sprite.data != null) {
			sprite.chunkOffsets = new int[10];
			sprite.chunkStrides = new byte[10];
			for (int i = 0; i < 10; ++i) {
				sprite.chunkOffsets[i] = findChunk(sprite.data, chunkTags[i][0], chunkTags[i][1]);
				sprite.chunkStrides[i] = 2;
				if ((chunkTags[i][1] == TAG_LEN16) && (sprite.chunkOffsets[i] == -1)) {
					sprite.chunkOffsets[i] = findChunk(sprite.data, chunkTags[i][0], TAG_LEN32);
					sprite.chunkStrides[i] = 4;
                }
            }
			result = true;
			if (sprite.chunkOffsets[0] > 0) {
				// Header layout read here and in parseTables: cell count at 0, alias count at 2,
				// page count at 4.
				sprite.columns = sprite.data[sprite.chunkOffsets[0] + 4] & 255;
            }
        }
		return result;
    }

    /**
     * Gives each cell the index of its first part by summing part counts of earlier non-alias
     * cells, then points each alias at its source. Alias entries are 4 bytes, cell then source,
     * and must be sorted by cell for the first pass to skip them. Example: cell 0 with 3 parts,
     * cell 1 aliasing 0 and cell 2 with 2 parts give starts 0, 0, 3.
     */
    private static void parseTables(Sprite sprite) {
		int numCells = readShort(sprite, sprite.chunkOffsets[0] + 0);
		int numAliases = readShort(sprite, sprite.chunkOffsets[0] + 2);
		sprite.cellCount = numCells;
		sprite.cellStarts = new short[numCells];
		int count = 0;
		int configPos = sprite.chunkOffsets[1];
		int nextAliasPos = sprite.chunkOffsets[2];
		for (int i = 0; i < numCells; ++i) {
			if ((numAliases > 0) && (readShort(sprite, nextAliasPos + 0) == i)) {
				nextAliasPos += 4;
            } else {
				// The short cast keeps start indexes correct only up to 32767.
				sprite.cellStarts[i] = (short) count;
				count += sprite.data[configPos + 0] & 31;
            }
			++configPos;
        }
		// each entry of chunk 2 maps a cell to the cell whose parts it reuses
		int aliasPos = sprite.chunkOffsets[2];
		for (int i = 0; i < numAliases; ++i) {
			// Runs after the first pass, so the source's start is already set; a source that is
			// itself an alias has its final start only if its own entry came earlier.
			sprite.cellStarts[readShort(sprite, aliasPos + 0)] = sprite.cellStarts[readShort(sprite, aliasPos + 2)];
			aliasPos += 4;
        }
		// cellWidths is assigned after the loop, so getCellWidth still computes each width from
		// the part records instead of reading the cache.
		if (sprite.chunkOffsets[7] > 0) {
			short[] values = new short[numCells];
			for (int i = 0; i < numCells; ++i) {
				values[i] = (short) sprite.getCellWidth(i);
            }
			sprite.cellWidths = values;
        }
    }

    public static void drawArc(Canvas2 g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public static void fillArc(Canvas2 g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * Decodes an image file into row-major pixel values, width times height long, sets packedSize
     * as a side effect, and passes the array through applyOrientation before returning it.
     */
    public static int[] loadPixels(String filename, boolean flip) {
		byte[] data = Resources.loadBytes(filename);
		RasterImage image = Log.createImage(data, 0, Resources.getResourceLength(filename));
		int width = image.getWidth();
		int height = image.getHeight();
		packedSize = (height << 12) | (width << 0);
		int[] pixels = new int[width * height];
		image.getRgb(pixels, 0, width, 0, 0, width, height);
		pixels = applyOrientation(pixels, width, height, flip);
		return pixels;
    }

    /**
     * Returns the array it is given, unchanged, for either flip value.
     */
    public static int[] applyOrientation(int[] pixels, int width, int height, boolean flip) {
		int mode = Sprite.mirrorMode;
		if (flip) {
			int skip = HudRenderer.screenTop;
		}
		return pixels;
    }

	/**
	 * Fills frames for every column in one of three ways: loading the page file directly, decoding
	 * sourceData when given, or, with frameData, decoding a copy of the page once per row with its
	 * PNG palette replaced. Any exception, including a failed decode, makes it return false,
	 * possibly with some slots already filled.
	 */
	private static boolean loadFrames(String filename, Sprite target, byte[] sourceData, byte[] frameData, int offset, int paletteCount, int totalFrames, boolean hasPadding) {
		boolean ok = true;
		int colIndexPos = 0;
		int entryStride;
		if (sourceData == null) {
			pathBuffer.setLength(0);
			pathBuffer.append(filename);
			pathBuffer.setLength(filename.length() - 4);
			// With several pages the name gets a _0 suffix whose digit is rewritten per column,
			// e.g. hero.spr gives hero_0.png and hero_1.png; only columns below 10 give digits.
			if (target.columns > 1) {
				pathBuffer.append("_0");
				colIndexPos = pathBuffer.length() - 1;
            }
			pathBuffer.append(".png");
        } else {
			pathBuffer.setLength(0);
			pathBuffer.append(filename);
        }
		target.frames = new RasterImage[target.rowCount][target.columns];
		try {
			for (int c = 0; c < target.columns; ++c) {
				if ((target.columns > 1) && (sourceData == null)) {
					pathBuffer.setCharAt(colIndexPos, (char) (48 + c));
                }
				if ((frameData == null) && (sourceData == null)) {
					target.frames[0][c] = Resources.loadSprite(pathBuffer.toString());
                } else if ((sourceData != null) && (frameData == null)) {
					target.frames[0][c] = Log.createImage(sourceData, 0, Resources.getResourceLength(filename));
					System.gc();
                } else {
					// The decode length is the resource length of the page file, while the copies
					// span the whole loaded array.
					int pngLen = Resources.getResourceLength(pathBuffer.toString());
					byte[] pngData = sourceData != null ? sourceData : Resources.loadBytes(pathBuffer.toString());
					if (pngData != null) {
						int palettePos = findPaletteChunk(pngData, pngLen);
						// buffer keeps the original bytes and each row edits a fresh copy, so one
						// row's palette never carries into the next.
						byte[] buffer = new byte[pngData.length];
						System.arraycopy(pngData, 0, buffer, 0, pngData.length);
						// Each frame's palette block is paletteCount RGB triples, e.g. 16 colours
						// take 48 bytes, so frame 2 starts at offset + 96; with hasPadding the
						// step is instead the little-endian value in frameData bytes 4 and 5.
						entryStride = paletteCount * 3;
						if (hasPadding) {
							entryStride = (frameData[4] & 255) | ((frameData[5] & 255) << 8);
                        }
						int f = 0;
						int srcOff = offset;
						while (f < totalFrames) {
							pngData = null;
							System.gc();
							byte[] frameBuf = new byte[buffer.length];
							System.arraycopy(buffer, 0, frameBuf, 0, buffer.length);
							// Without a PLTE chunk each row decodes the unmodified page. Only
							// paletteCount*3 bytes are replaced, later entries keep the page's
							// colours, and the CRC is recomputed over the whole chunk so the
							// decoder accepts the edit.
							if (palettePos > 0) {
								for (int i = 0; i < paletteCount * 3; ++i) {
									frameBuf[palettePos + i] = frameData[srcOff + i];
                                }
								writeCrc(frameBuf, palettePos);
                            }
							target.frames[f][c] = Log.createImage(frameBuf, 0, pngLen);
							target.frames[f][c].getWidth();
							++f;
							srcOff += entryStride;
                        }
						pngData = null;
						System.gc();
                    }
                }
			}
		} catch (Exception e) {
			ok = false;
        }
		return ok;
	}

	/**
	 * loadFrames treats only results above 0 as found; the walk stops once the next chunk would
	 * start at or past len, which may be smaller than data.length.
	 */
	public static int findPaletteChunk(byte[] data, int len) {
		// 在PNG数据中查找PLTE调色板块
		// 参数: data-PNG字节数组, len-数据长度
		// 返回: 调色板数据偏移量, 未找到返回-1

		//==========================================================================
		// 第一步: 跳过PNG文件头 (Skip PNG header)
		// PNG文件前8字节是固定签名: 89 50 4E 47 0D 0A 1A 0A
		//==========================================================================
		int pos = 8;

		//==========================================================================
		// 第二步: 遍历所有PNG块 (Iterate through PNG chunks)
		//==========================================================================
		while (pos < len) {
			//------------------------------------------------------------------
			// 2.1 读取块长度 (Read chunk data length)
			// PNG块格式: [4字节长度] [4字节类型] [数据] [4字节CRC]
			// 长度字段为大端序 (big-endian)
			//------------------------------------------------------------------
			int chunkLength = ((data[pos + 0] & 0xFF) << 24)
					| ((data[pos + 1] & 0xFF) << 16)
					| ((data[pos + 2] & 0xFF) << 8)
					| ((data[pos + 3] & 0xFF) << 0);

			//------------------------------------------------------------------
			// 2.2 检查是否为PLTE块 (Check if PLTE chunk, 80=P, 76=L, 84=T, 69=E)
			// PLTE: Palette chunk, 包含RGB调色板数据
			//------------------------------------------------------------------
			if (data[pos + 4] == 80 && data[pos + 5] == 76 && data[pos + 6] == 84 && data[pos + 7] == 69) {
				// 返回调色板数据起始位置 (跳过长度和类型各4字节)
				return pos + 8;
            }

			//------------------------------------------------------------------
			// 2.3 移动到下一个块 (Move to next chunk)
			// 下一个块位置 = 当前位置 + 长度字段(4) + 类型字段(4) + 数据长度 + CRC(4)
			//------------------------------------------------------------------
			pos += chunkLength + 4 + 4 + 4;
        }

		//==========================================================================
		// 第三步: 未找到PLTE块返回-1 (Return -1 if not found)
		//==========================================================================
		return -1;
    }

	/**
	 * Expects base to be a chunk's first data byte, as findPaletteChunk returns, and overwrites
	 * the four bytes after the chunk data with the PNG CRC-32 of the type and data. It must run
	 * after the data is edited, since it reads the chunk's current bytes.
	 */
	public static int writeCrc(byte[] data, int base) {
		//==========================================================================
		// 第一步: base指向块数据起始位置, 回退4字节到块类型字段,
		// 再从其前4字节读取块长度 (大端序)
		//==========================================================================
		base -= 4;
		int len = ((data[base - 4] & 0xFF) << 24) |
				((data[base - 3] & 0xFF) << 16) |
				((data[base - 2] & 0xFF) << 8) |
				((data[base - 1] & 0xFF) << 0);

		//==========================================================================
		// 第二步: 在(长度 + 4)字节范围内计算CRC校验和
		// CRC计算范围包括: 块类型(4字节)和数据部分
		//==========================================================================
		len += 4;

		//==========================================================================
		// 第三步: 初始化CRC为全1 (0xFFFFFFFF)
		//==========================================================================
        int crc = 0xFFFFFFFF;

		//==========================================================================
		// 第四步: 遍历每个字节进行CRC计算
		//==========================================================================
		for (int i = 0; i < len; ++i) {
			//------------------------------------------------------------------
			// 4.1 提取当前字节, 位异或到CRC的低8位
			//------------------------------------------------------------------
            byte currentByte = data[base + i];
            int crcLower = crc ^ currentByte;
            // The byte was sign-extended when widened, so values above 127 set high bits; keeping
            // only the low 8 bits leaves the part the bit loop needs.
            crcLower = crcLower & 0xFF;

			//------------------------------------------------------------------
			// 4.2 对每个字节的8个bit进行循环移位异或
			// 使用多项式 CRC-32: 0xEDB88320
			//------------------------------------------------------------------
            for (int bit = 0; bit < 8; ++bit) {
                if ((crcLower & 1) != 0) {
					crcLower = (crcLower >>> 1) ^ 0xEDB88320;
                } else {
					crcLower = crcLower >>> 1;
                }
            }

			//------------------------------------------------------------------
			// 4.3 更新CRC
			//------------------------------------------------------------------
			crc = crcLower ^ (crc >>> 8);
        }

		//==========================================================================
		// 第五步: CRC取反得到最终值
		//==========================================================================
		int finalCrc = ~crc;

		//==========================================================================
		// 第六步: 将CRC写入块数据之后 (大端序存储)
		//==========================================================================
        data[base + len + 0] = (byte) ((finalCrc >> 24) & 0xFF);
        data[base + len + 1] = (byte) ((finalCrc >> 16) & 0xFF);
        data[base + len + 2] = (byte) ((finalCrc >> 8) & 0xFF);
		data[base + len + 3] = (byte) ((finalCrc >> 0) & 0xFF);

		//==========================================================================
		// 第七步: 返回CRC值
		//==========================================================================
		return finalCrc;
    }

    public static void setClipRect(Canvas2 g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
    }

    public static void drawRgb(Canvas2 g, int[] pixels, int x, int y, int width, int height, boolean processAlpha) {
		g.drawPixels(pixels, 0, width, x, y, width, height, processAlpha);
    }

    public static void drawImage(Canvas2 g, RasterImage image, int x, int y) {
		g.drawImage(image, x, y, 20);
    }

    /**
     * Draws nothing when the source rectangle's right or bottom edge passes the image; the
     * arguments put the destination first and the source last, the reverse of drawRegion.
     */
    public static void drawImageRegion(Canvas2 g, RasterImage image, int dx, int dy, int w, int h, int sx, int sy, int transform) {
		if (sx + w <= image.getWidth() && sy + h <= image.getHeight()) {
			g.drawRegion(image, sx, sy, w, h, transform, dx, dy, 20);
        }
    }

    public static int getClipTop(Canvas2 g) {
		return g.getClipY();
    }

    public static void fillRect(Canvas2 g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
    }

    public static void drawRect(Canvas2 g, int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
    }

}
