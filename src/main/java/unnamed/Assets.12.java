/*
 * Supports the menu and match-setup screens. It turns touch input into soft-key hits, swipe
 * directions and keypresses on an on-screen keyboard, and walks a layout byte stream to record the
 * bounds of each control. It also loads and draws a layered player sprite, and prepares a match
 * from config and saved arrays. All state is static. readSwipe and updateKeyboard read pointerX
 * and pointerY, pressedKey links updateKeyboard to drawKeyboard, and parseControls advances the
 * shared readPos cursor. keyWidth and keyHeight must be set before the keyboard methods run, and
 * loadPlayerSprites must run before drawPlayer.
 */
package unnamed;

class Assets {
	private static int[][] dataTable;
	private static int[] positions = new int[2];
	private static byte[] rawData;
	private static int nameSlot;
	private static int auxValue;
	public static int[][] formations;
	public static int menu;
	public static int[] config;
	public static int subMenu;
	public static int index;
	public static int embed = -1;
	public static int refreshed;
	public static int gameMode;
	/**
	 * Cursor into the layout stream; parseControls skips unused fields by adding to it directly,
	 * so it must point at a node header when parseControls starts.
	 */
	private static int readPos;
	private static int stateValue;
	public static int[] softKeys = new int[2];
	public static Canvas2 graphics;
	public static SdkString eventText;
	public static int total = 0;
	public static int[] reserves = new int[18];
	private static int counter = 0;
	public static int[] matchData;
	public static int[] teamData;
	public static int selection;
	public static int nextScript;
	/**
	 * parseControls subtracts entries 1 and 6 from positions of nodes under flag 1, and uses entry
	 * 8 as a vertical limit whenever entry 7 is positive.
	 */
	private static int[] layout = new int[10];
	/**
	 * Shared scratch rectangle: entries 0-3 hold the current node's x, y, width and height, and
	 * container nodes copy theirs into 4-7.
	 */
	public static int[] controlRect = new int[8];
	/**
	 * Each row holds a stream offset followed by x, y, width and height; parseControls fills at
	 * most 32 rows.
	 */
	private static int[][] controls;
	/**
	 * Six entries forming three pairs, where -1 marks an empty entry.
	 */
	private static int[] slots;
	private static int pointerX;
	private static int pointerY;
	private static int slotCycle;
	public static SdkString codeBuilder = new SdkString(500, 0);
	public static SdkString[][] texts;
	public static int[] playerFlags;
	public static SdkString tempText = new SdkString();
	public static int[] extraData;
	private static byte prevKey = -1;
	private static int[] triple = { 0, 0, 0 };
	private static int[] pair = new int[2];
	public static int teamCount;
	private static int frame;
	public static int playerKey;
	public static int squadKey;
	public static int reserveKey;
	private static final int[] gridSteps = { 2, 2, 3, 2, 2, 2 };
	public static boolean setupDone;
	public static int[] squad;
	private static int[] scratchArray;
	private static boolean dragging = false;
	/**
	 * dragX and dragY accumulate pointer movement since the press; they are zeroed on a new press
	 * or when an axis crosses dragThreshold.
	 */
	private static int dragX = 0;
	private static int dragY = 0;
	private static int lastX = 0;
	private static int lastY = 0;
	private static int dragThreshold = 18;
	/**
	 * Index into the 28-character key string, or -1 when no key is held.
	 */
	private static int pressedKey = -1;
	private static int keyWidth;
	private static int keyHeight;
	private static byte[] nameBytes = new byte[17];
	private static int spriteWidth;
	private static int spriteHeight;
	private static int[] skinColors = { 16766881, 9002575, 12884600, 10859450 };
	private static int[] hairColors = { 15654246, 7820353, 2236962, 12679976 };
	private static SpriteSheet[] playerLayers;
	private static int bodyPaletteCount = 4;
	static int[] scratch = new int[16];
	/**
	 * Row 0 holds 18 player ids; the first 11 are starters and 11-17 the bench.
	 */
	public static int[][] lineups;

	// Slots are stored in pairs; even entries are the first of each pair.
	private static int nextSlotA() {
		for (int step = 1; step <= 3; step++) {
			// Tries the other two pairs before the current one; with slotCycle 1 the checked
			// entries are 4, 0, then 2.
			int slot = (slotCycle + step) % 3 * 2;
			if (slots[slot] != -1) {
				return slots[slot];
			}
		}
		return -1;
	}

	private static int nextSlotB() {
		for (int step = 1; step <= 3; step++) {
			int slot = (slotCycle + step) % 3 * 2 + 1;
			if (slots[slot] != -1) {
				return slots[slot];
			}
		}
		return -1;
	}

	public static int cycleSlots() {
		int result = 0;
		refreshed = 1;
		int slotA = nextSlotA();
		int slotB = nextSlotB();
		int activeA = getActiveSlotA();
		int activeB = getActiveSlotB();
		int deltaA = activeA - slotA;
		int deltaB = activeB - slotB;
		// Advances the cycle (range 0-2) so the next call starts one pair later; the method always
		// returns 0.
		slotCycle = (slotCycle + 1) % 3;
		return result;
	}

	private static int leftSoftKeyAction() {
		int slot = 0;
		// Any of these codes yields action 3, code 20 yields 1 and code 14 yields 4; -1 means the
		// left soft key has no action.
		if (softKeys[slot] != 7 && softKeys[slot] != 18 && softKeys[slot] != 17 && softKeys[slot] != 79
				&& softKeys[slot] != 80 && softKeys[slot] != 966 && softKeys[slot] != 644) {
			if (softKeys[slot] == 20) {
				return 1;
			}
			if (softKeys[slot] == 14) {
				return 4;
			}
			return -1;
		}
		return 3;
	}

	private static int leftSoftKeyX() {
		int screenHeight = 320;
		int screenWidth = 180;
		return 0;
	}

	private static boolean isLeftSoftKeyHit(int x, int y) {
		// A key with no action is never hit; otherwise the box is 50 by 20 starting at (0, 300).
		return leftSoftKeyAction() != -1 && Bounds.contains(x, y, leftSoftKeyX(), softKeyY(), 50, 20);
	}

	private static int rightSoftKeyAction() {
		int slot = 1;
		// Codes 8 and 643 give action 0 and 21 gives 2; in gameMode 1 with selection 39 the key
		// yields 4 whatever its code.
		if (softKeys[slot] != 8 && softKeys[slot] != 643) {
			if (softKeys[slot] == 21) {
				return 2;
			}
			if (gameMode == 1 && selection == 39) {
				return 4;
			}
			return -1;
		}
		return 0;
	}

	private static int rightSoftKeyX() {
		return 130;
	}

	private static int softKeyY() {
		int screenHeight = 320;
		int screenWidth = 180;
		// 320 - 20 = 300, the top of the soft-key strip.
		return screenHeight - 20;
	}

	private static boolean isRightSoftKeyHit(int x, int y) {
		return rightSoftKeyAction() != -1 && Bounds.contains(x, y, rightSoftKeyX(), softKeyY(), 50, 48);
	}

	// Turns a pointer drag into a direction: 1 right, 2 left, 4 down, 8 up, -1 none.
	private static int readSwipe() {
		int direction = -1;
		if (MainCanvas.pointerDown) {
			// The first pressed frame only records the origin, so it adds no movement.
			if (dragging) {
				dragX += pointerX - lastX;
				dragY += pointerY - lastY;
				lastX = pointerX;
				lastY = pointerY;
			} else {
				dragging = true;
				dragX = 0;
				dragY = 0;
				lastX = pointerX;
				lastY = pointerY;
			}
		} else {
			// Releasing stops tracking but leaves the accumulated drag; it is cleared only on the
			// next press or when a threshold is crossed.
			dragging = false;
		}
		// Checks run in order and later ones overwrite direction, so vertical wins: dragX 20 and
		// dragY -25 give 8, and both axes reset.
		if (dragX > dragThreshold) {
			direction = 1;
			dragX = 0;
		}
		if (dragX < -dragThreshold) {
			direction = 2;
			dragX = 0;
		}
		if (dragY > dragThreshold) {
			direction = 4;
			dragY = 0;
		}
		if (dragY < -dragThreshold) {
			direction = 8;
			dragY = 0;
		}
		return direction;
	}

	// Tracks the pressed on-screen key and types it on release; '$' finishes the entry.
	private static void updateKeyboard() {
		if (TextEntry.isOpen()) {
			int column = -1;
			int row = -1;
			// Finds the column under the pointer; -1 if it lies outside all four keys.
			for (int col = 0; col < 4; col++) {
				int left = keyX(col);
				if (pointerX >= left && pointerX < left + keyWidth) {
					column = col;
					break;
				}
			}
			// Starts at row 1 because row 0 is the title bar, so keyboard row 0 is screen row 1.
			for (int line = 1; line < 8; line++) {
				int top = keyY(line);
				if (pointerY >= top && pointerY < top + keyHeight) {
					row = line - 1;
					break;
				}
			}
			if (MainCanvas.pointerDown && row >= 0 && column >= 0) {
				// While held, only the key index is stored: pointer in column 2 of screen row 4
				// gives 3 * 4 + 2 = 14, the letter 'O'.
				pressedKey = row * 4 + column;
				return;
			}
			// On release the last key held is typed even if the pointer has since left the grid; 7
			// rows of 4 cover all 28 characters.
			if (pressedKey != -1) {
				char key = "ABCDEFGHIJKLMNOPQRSTUVWXYZ $".charAt(pressedKey);
				if (key == '$') {
					// '$' ends entry; every other key, including space, is typed followed by a '-'
					// put with false.
					TextEntry.finish();
				} else {
					TextEntry.put(key, true);
					TextEntry.put('-', false);
				}
				pressedKey = -1;
			}
			return;
		}
	}

	private static void drawKeyboard(Canvas2 g) {
		g.setClip(0, 0, 180, 320);
		int left = keyX(0);
		int top = keyY(0);
		// Offsets text by half the difference between keyHeight and getStringWidth(0).
		int titleY = top + (keyHeight - getStringWidth(0)) / 2;
		g.setColor(0);
		g.fillRect(left, top, keyWidth * 4, keyHeight);
		g.setColor(3947339);
		g.drawRect(left, top, keyWidth * 4, keyHeight);
		// The title row shows texts[0][15], which handleNameInput fills with the entered name,
		// centred at x 90.
		drawSpriteAt(90, titleY, 0, texts[0][15], 0, texts[0][15].length(), 5, 255, 17);
		int keyIndex = 0;
		for (int row = 1; row < 8; row++) {
			int rowTop = keyY(row);
			int textY = rowTop + (keyHeight - getStringWidth(0)) / 2;
			for (int col = 0; col < 4; col++) {
				boolean selected = keyIndex == pressedKey;
				int keyLeft = keyX(col);
				// The held key is drawn with the other fill colour and text style 3 instead of 5.
				g.setColor(selected ? 16777215 : 0);
				g.fillRect(keyLeft, rowTop, keyWidth, keyHeight);
				g.setColor(3947339);
				g.drawRect(keyLeft, rowTop, keyWidth, keyHeight);
				char key = "ABCDEFGHIJKLMNOPQRSTUVWXYZ $".charAt(keyIndex);
				if (key == '$') {
					// The '$' key shows text fetched by getText instead of its character.
					tempText = getText(tempText, 0, 628, 0);
					drawSpriteAt(keyLeft + keyWidth / 2, textY, 0, tempText, 0, tempText.length(), selected ? 3 : 5,
							255, 17);
				} else {
					// Reuses codeBuilder as a one-character buffer for each letter.
					codeBuilder.setLength(1);
					codeBuilder.setCharAt(0, key);
					drawSpriteAt(keyLeft + keyWidth / 2, textY, 0, codeBuilder, 0, 1, selected ? 3 : 5, 255, 17);
				}
				keyIndex++;
			}
		}
	}

	private static final int keyX(int column) {
		// Centres the four columns: with keyWidth 40 the left edges are 10, 50, 90 and 130.
		return keyWidth * column + (180 - keyWidth * 4) / 2;
	}

	private static final int keyY(int row) {
		// Row 8 would start at softKeyY, so row 7 ends exactly on the soft-key strip; with
		// keyHeight 30, row 0 starts at 60.
		return softKeyY() - keyHeight * (8 - row);
	}

	// Walks a layout node tree from the data stream and records the bounds of each control.
	private static int parseControls(int controlIndex, int flags, int offsetX, int offsetY) {
		int[] rect = controlRect;
		// The low two bits give the node type: below 2 is a container with children, 3 a leaf with
		// attributes, 2 a node with two skipped bytes and no children.
		int header = readByte();
		for (int i = 0; i < 4; i++) {
			rect[i] = readShort();
		}
		// Flag 1 from the parent shifts this node by layout offsets; leaving the vertical limit
		// sets flag 2, which stops controls below from being recorded.
		if ((flags & 1) != 0) {
			flags = 0;
			rect[0] -= layout[1];
			rect[1] -= layout[6];
			if (layout[7] > 0 && (rect[1] < 0 || rect[1] >= layout[8])) {
				flags = 2;
			}
		}
		// Positions are relative to the parent's origin, passed in as offsetX and offsetY.
		rect[0] += offsetX;
		rect[1] += offsetY;
		int x = rect[0];
		int y = rect[1];
		int childCount;
		if ((header & 3) < 2) {
			childCount = readByte();
			if ((header & 0x80) != 0) {
				readPos++;
			}
			if ((header & 0x40) != 0) {
				readPos++;
			}
			if ((header & 0x20) != 0) {
				readPos++;
				// Bit 0x20 makes this container's children subject to the layout shift.
				flags = 1;
			}
			if ((header & 0x10) != 0) {
				// Shifts only the origin passed to children, not this node's own rect.
				x -= layout[1];
			}
			if ((header & 8) != 0) {
				readPos++;
			}
			// Saves the container rect in entries 4-7, since child parsing overwrites entries 0-3
			// of the same array.
			System.arraycopy(rect, 0, rect, 4, 4);
		} else {
			if ((header & 3) == 3) {
				readPos++;
				int attrCount = readByte();
				// Each attribute skips two bytes, then reads a byte: with the high bit set, one
				// more byte is skipped; otherwise its low three bits give the count, so 0x05 skips
				// five.
				for (int i = 0; i < attrCount; i++) {
					readPos += 2;
					int attr = readByte();
					if ((attr & 0x80) != 0) {
						readPos++;
					} else if ((attr & 0x80) == 0) {
						readPos += attr & 7;
					}
				}
				// Only leaves with bit 0x80 count as controls.
				if ((header & 0x80) != 0) {
					if ((flags & 2) == 0 && controlIndex < 32) {
						controls[controlIndex][0] = readPos;
						// Rotated layouts in gameMode 3 map the rect onto the turned screen and
						// swap width and height. Rect (10, 100, 40, 20) becomes (80, 30) after the
						// shift, then x 130, y 80, w 20, h 40 when rotation is 1.
						if (Renderer.rotation != 0 && gameMode == 3) {
							rect[0] += 70;
							rect[1] -= 70;
							if (Renderer.rotation == 1) {
								controls[controlIndex][1] = 180 - rect[1] - rect[3];
								controls[controlIndex][2] = rect[0];
								controls[controlIndex][3] = rect[3];
								controls[controlIndex][4] = rect[2];
							} else {
								controls[controlIndex][1] = rect[1];
								controls[controlIndex][2] = 320 - rect[0] - rect[2];
								controls[controlIndex][3] = rect[3];
								controls[controlIndex][4] = rect[2];
							}
						} else {
							controls[controlIndex][1] = rect[0];
							controls[controlIndex][2] = rect[1];
							controls[controlIndex][3] = rect[2];
							controls[controlIndex][4] = rect[3];
						}
						// Logs every recorded control's bounds to standard output.
						System.out.println(new StringBuffer().append("CONTROL AT X:").append(controls[controlIndex][1])
								.append(" Y:").append(controls[controlIndex][2]).append(" W:")
								.append(controls[controlIndex][3]).append(" H:").append(controls[controlIndex][4])
								.toString());
					}
					// The control's data is skipped even when not recorded; this keeps the stream
					// aligned, and controlIndex still increments so numbering stays consistent.
					readPos += 4;
					int length = readByte();
					readPos += length;
					controlIndex++;
				}
				return controlIndex;
			}
			readPos += 2;
			childCount = 0;
		}
		// Each child returns the running index, so the final value counts every control seen in
		// the subtree.
		for (int i = 0; i < childCount; i++) {
			controlIndex = parseControls(controlIndex, flags, x, y);
		}
		return controlIndex;
	}

	public static void startMatch() {
		// Clears both sides' ready flags, resets the frame counter and stops any active side
		// effects before the match starts.
		Match.sides[0].ready = Match.sides[1].ready = false;
		MainCanvas.frameCounter = 0;
		for (int i = 0; i < 2; i++) {
			if (Match.sides[i].effect.isActive()) {
				Match.sides[i].effect.stop();
			}
		}
		// A positive matchData[1] increments the round, then is cleared so the increment happens
		// once.
		if (matchData[1] > 0) {
			Match.setRound(++Match.round);
			matchData[1] = 0;
		}
		if (Match.mode == 5) {
			// Mode 5 seeds the match from the elapsed timer value.
			Match.seed = (int) MainCanvas.timer.elapsed();
		}
		Teams.prepare(Match.teamIndex(), TeamInfo.entries[Match.teamIndex()][4]);
		// The state changes before the script runs; a negative nextScript falls back to script 17.
		MainCanvas.changeState(6);
		if (nextScript >= 0) {
			runScript(nextScript);
		} else {
			runScript(17);
		}
		refreshed = 0;
	}

	private static void handleNameInput(int screen, int action) {
		switch (screen) {
			case 1:
				switch (action) {
					case 30:
						{
							// Action 30 keeps at most 12 bytes of the entry, and the keyboard
							// title copy in texts[0][15] is updated too.
							TextEntry.copyTo(nameBytes, 0);
							texts[0][0] = copyBuffer(texts[0][0], readCString(nameBytes, 0, 12));
							texts[0][15] = copyBuffer(texts[0][15], readCString(nameBytes, 0, 12));
							refreshed = 1;
							return;
						}
					case 42:
						{
							TextEntry.copyTo(nameBytes, 0);
							// Action 42 keeps up to 16 bytes and writes to the slot chosen by
							// nameSlot.
							texts[0][nameSlot] = copyBuffer(texts[0][nameSlot], readCString(nameBytes, 0, 16));
							texts[0][15] = copyBuffer(texts[0][15], readCString(nameBytes, 0, 16));
							refreshed = 1;
							return;
						}
					default:
						return;
				}
			default:
				break;
		}
	}

	// Loads the layered player sprites, each layer with its own set of recoloured palettes.
	private static void loadPlayerSprites() {
		playerLayers = new SpriteSheet[5];
		int[] paletteSpec = new int[9];
		paletteSpec[7] = 0;
		paletteSpec[0] = 14428714;
		paletteSpec[1] = 14428714;
		paletteSpec[2] = 2631720;
		paletteSpec[3] = 14428714;
		paletteSpec[4] = 15856373;
		String basePath = "/menuplayer";
		byte[] palettes = new byte[372];
		// Each 93-byte palette fills one of four slots in the 372-byte buffer; layer 0 takes two
		// palettes.
		System.arraycopy(Renderer.buildPalette(paletteSpec), 0, palettes, 0, 93);
		playerLayers[0] = SpriteSheet.load(new StringBuffer().append(basePath).append("_pg00.spr").toString(),
				palettes, 0, 31, 2, false);
		// Layer 1 varies spec entry 5 over the first three skin colours; the third palette is
		// copied into slot 2 first.
		paletteSpec[5] = skinColors[0];
		byte[] skin0 = Renderer.buildPalette(paletteSpec);
		paletteSpec[5] = skinColors[1];
		byte[] skin1 = Renderer.buildPalette(paletteSpec);
		paletteSpec[5] = skinColors[2];
		System.arraycopy(Renderer.buildPalette(paletteSpec), 0, palettes, 186, 93);
		System.arraycopy(skin0, 0, palettes, 0, 93);
		System.arraycopy(skin1, 0, palettes, 93, 93);
		playerLayers[1] = SpriteSheet.load(new StringBuffer().append(basePath).append("_pg01.spr").toString(),
				palettes, 0, 31, 3, false);
		// Entry 5 stays at skinColors[2] from here on, because each later palette builds on the
		// same spec.
		paletteSpec[6] = skinColors[0];
		byte[] tone0 = Renderer.buildPalette(paletteSpec);
		paletteSpec[6] = skinColors[1];
		byte[] tone1 = Renderer.buildPalette(paletteSpec);
		paletteSpec[6] = skinColors[2];
		byte[] tone2 = Renderer.buildPalette(paletteSpec);
		System.arraycopy(tone0, 0, palettes, 0, 93);
		System.arraycopy(tone1, 0, palettes, 93, 93);
		System.arraycopy(tone2, 0, palettes, 186, 93);
		playerLayers[2] = SpriteSheet.load(new StringBuffer().append(basePath).append("_pg02.spr").toString(),
				palettes, 0, 31, 3, false);
		// Layer 3 varies entry 8 over all four hair colours.
		paletteSpec[8] = hairColors[0];
		byte[] hair0 = Renderer.buildPalette(paletteSpec);
		paletteSpec[8] = hairColors[1];
		byte[] hair1 = Renderer.buildPalette(paletteSpec);
		paletteSpec[8] = hairColors[2];
		byte[] hair2 = Renderer.buildPalette(paletteSpec);
		paletteSpec[8] = hairColors[3];
		byte[] hair3 = Renderer.buildPalette(paletteSpec);
		System.arraycopy(hair0, 0, palettes, 0, 93);
		System.arraycopy(hair1, 0, palettes, 93, 93);
		System.arraycopy(hair2, 0, palettes, 186, 93);
		System.arraycopy(hair3, 0, palettes, 279, 93);
		playerLayers[3] = SpriteSheet.load(new StringBuffer().append(basePath).append("_pg03.spr").toString(),
				palettes, 0, 31, 4, false);
		// Frame 0 of layer 0 sets the sprite size for every layer.
		spriteWidth = playerLayers[0].frameWidth(0);
		spriteHeight = playerLayers[0].frameHeight(0);
		// Layer 4 varies entry 7 from 0 to 3, keeping entries 5, 6 and 8 at their last values.
		paletteSpec[7] = 0;
		byte[] kit0 = Renderer.buildPalette(paletteSpec);
		paletteSpec[7] = 1;
		byte[] kit1 = Renderer.buildPalette(paletteSpec);
		paletteSpec[7] = 2;
		byte[] kit2 = Renderer.buildPalette(paletteSpec);
		paletteSpec[7] = 3;
		byte[] kit3 = Renderer.buildPalette(paletteSpec);
		System.arraycopy(kit0, 0, palettes, 0, 93);
		System.arraycopy(kit1, 0, palettes, 93, 93);
		System.arraycopy(kit2, 0, palettes, 186, 93);
		System.arraycopy(kit3, 0, palettes, 279, 93);
		playerLayers[4] = SpriteSheet.load(new StringBuffer().append(basePath).append("_pg04.spr").toString(),
				palettes, 0, 31, bodyPaletteCount, false);
	}

	// The look value packs the palette index of each sprite layer into bit fields.
	private static void drawPlayer(Canvas2 g, int x, int y, int frameIndex, int look) {
		// Bits 9-10 choose layer 4, bit 8 layer 0, bits 3-4 layer 3 and bits 1-2 layers 1 and 2.
		// For example, 1306 gives layer 4 palette 2, layer 0 palette 1, layer 3 palette 3 and
		// layers 1 and 2 palette 1.
		int layer4Palette = look >> 9 & 3;
		int layer0Palette = look >> 8 & 1;
		int extra6 = look >> 6 & 3;
		int extra5 = look >> 5 & 1;
		int layer3Palette = look >> 3 & 3;
		int toneIndex = look >> 1 & 3;
		int extra0 = look & 1;
		int layer1Palette = toneIndex;
		// Layers are drawn in order 0 to 4 at the same anchor, so later layers cover earlier ones.
		playerLayers[0].draw(g, x, y, frameIndex, layer0Palette, 20, 0);
		playerLayers[1].draw(g, x, y, frameIndex, layer1Palette, 20, 0);
		playerLayers[2].draw(g, x, y, frameIndex, toneIndex, 20, 0);
		playerLayers[3].draw(g, x, y, frameIndex, layer3Palette, 20, 0);
		playerLayers[4].draw(g, x, y, frameIndex, layer4Palette, 20, 0);
	}

	// Packs three ints of match data into the name byte buffer, big-endian.
	private static void packNameBytes() {
		int word = 0;
		for (int offset = 0; offset < 12; offset += 4) {
			// matchData[18] to matchData[20] fill bytes 0-11, most significant byte first;
			// 0x01020304 gives 1, 2, 3, 4.
			nameBytes[offset] = (byte) (matchData[18 + word] >> 24 & 0xff);
			nameBytes[offset + 1] = (byte) (matchData[18 + word] >> 16 & 0xff);
			nameBytes[offset + 2] = (byte) (matchData[18 + word] >> 8 & 0xff);
			nameBytes[offset + 3] = (byte) (matchData[18 + word] >> 0 & 0xff);
			word++;
		}
	}

	static void setupMatch() {
		setupDone = true;
		matchData[200] = config[29];
		matchData[194] = 2;
		config[0] = 1;
		// With one team the reserves array is loaded as well.
		if (teamCount == 1) {
			loadIntArray(playerFlags, 256, playerKey, false);
			loadIntArray(squad, 18, squadKey, false);
			loadIntArray(reserves, 18, reserveKey, false);
		} else {
			loadIntArray(playerFlags, 256, playerKey, false);
			loadIntArray(squad, 18, squadKey, false);
		}
		for (int i = 0; i < 18; i++) {
			lineups[0][i] = config[9 + i];
		}
		// Swap flagged starters with a suitable substitute.
		for (int i = 0; i < 18; i++) {
			// A starter counts as flagged when any of bits 3 to 8 (mask 0x1f8) is set.
			if (i < 11 && (playerFlags[lineups[0][i]] & 0x1f8) > 0) {
				// teamData[144] is switched between loadUnitSlots calls, so the starter's role
				// comes from one slot set and the candidates' roles from the other.
				teamData[144] = 0;
				loadUnitSlots(false);
				int role = Teams.roleOf(teamData[11 + i]);
				teamData[144] = 1;
				loadUnitSlots(false);
				// Bench candidates run from 11 to 17. A candidate is passed over if it matches a
				// starter's id, is flagged, or isAllowed refuses its role for the current pass.
				int candidate = 11;
				int pass = 0;
				while (true) {
					boolean rejected = false;
					for (int j = 0; j < 11; j++) {
						if (lineups[0][j] == candidate || (playerFlags[lineups[0][candidate]] & 0x1f8) > 0
								|| !isAllowed(role, Teams.roleOf(teamData[146 + (candidate - 11)]), pass)) {
							rejected = true;
							candidate++;
							break;
						}
					}
					// After the bench is exhausted on passes 0 and 1, the search restarts at 11
					// with the next pass.
					if (candidate == 18 && pass != 2) {
						candidate = 11;
						pass++;
					}
					if (!rejected || candidate >= 18) {
						int swap = lineups[0][i];
						lineups[0][i] = lineups[0][candidate];
						lineups[0][candidate] = swap;
						// The swap is written back into config so the saved lineup matches.
						config[9 + i] = lineups[0][i];
						config[9 + candidate] = lineups[0][candidate];
						break;
					}
				}
			}
		}
		// Runs once the whole lineup has been settled.
		applyFlags(true);
		matchData[202] = config[5];
		matchData[203] = config[6];
		matchData[5] = config[2];
		matchData[6] = config[3];
		matchData[7] = config[4];
		// config[7] equal to 1 selects the default formation; otherwise config[30] picks one from
		// formations.
		if (config[7] == 1) {
			Formation.applyDefault();
		} else {
			Formation.apply(formations[config[30]]);
		}
		// Saves the adjusted config and match data.
		saveData();
	}
}
