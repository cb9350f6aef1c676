/*
 * Draws the contents of one on-screen panel into the shared `graphics` canvas, with p, p2, p3 and
 * p4 used as the panel's x, y, width and height, and p5 and p6 as row or slot indices. It branches
 * first on the static `stage` and then on `panelType`. The values it shows come from the shared
 * static tables (uiState, attrBuffer, staminaValues, settings2 and others). Every number is built
 * in the single reusable `codeBuilder` and copied into `cacheRows[1][0]` before it is drawn. Some
 * branches also change shared state: the animation frame and timer, `redrawPending`, `dirtyRows`
 * and `barValues`.
 */
package unnamed;

class Assets {
	private static int[][] cellGrid;
	private static int animPhase;
	private static int pendingCount;
	public static int[][] channelTable;
	public static int cursorX;
	public static int[] settings;
	public static int turnCount;
	public static int selectedIndex;
	public static RasterImage[] heroes;
	public static int redrawPending;
	public static int stage;
	public static Canvas2 graphics;
	public static Sprite[] sprites;
	private static int extraPoints[] = new int[6];
	private static boolean dirty = false;
	public static int[] attrBuffer = new int[18];
	public static int activeCount;
	public static int[] settings2;
	public static int[] uiState;
	private static int teamSize;
	public static boolean isEnabled = false;
	public static int bankSize;
	public static int frameCount = -1;
	public static SdkString codeBuilder = new SdkString(500, 0);
	public static SdkString[][] cacheRows;
	private static int progressValue;
	public static int[] conditionFlags;
	public static int leftSlot;
	public static int rowCount;
	private static int pendingIndex;
	public static int[] staminaValues;
	private static boolean hasTeamColor = false;
	static byte[] keyMap = new byte[10];
	static int keyOffset;
	private static int firstOptionRow = 2;
	private static int bobOffset;
	private static int animFrame2;
	private static int lastAnimTime = 0;
	private static int animFps = 10;
	private static int animFrameCount = 8;
	static byte[][] glyphTable = new byte[16][8];
	private static int[] iconIndex = new int[16];
	public static int[][] squadTable;
	private static SdkString[] labelBuffers;
	private static SdkString[] altLabelBuffers;
	private static int[][] barValues;
	private static boolean[] dirtyRows;

	private static void drawPanel(int panelType, int p, int p2, int p3, int p4, int p5, int p6,
								   int queryNumMaxLen, int update) {

		// Computed before the layout shift below, so the centred text in the p5 == 0 branch uses
		// the unshifted x.
		final int screenCenterX = p + p3 / 2;

		// offset of the current team inside the per-player tables
		int div2 = uiState[144] * 11;

		if (Sprite.layoutMode != 0) {
			p += 70;
			p2 -= 70;
		}

		switch (stage) {
		case 1:
			switch (panelType) {
			case 1:
				switch (p5) {
				case 0: {
					// The slot's number from `pickColorForSlot` is drawn centred one pixel above
					// the panel, in the per-slot colour at uiState[88 + p6].
					int get = pickColorForSlot(p6, uiState[1]);
					int color = uiState[88 + p6];
					codeBuilder.setLength(0);
					codeBuilder.appendInt(get);
					// The result of `copyBuffer` is stored back because it may hand back a
					// different buffer than the one passed in.
					cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
					drawSpriteAt(screenCenterX, p2 - 1, 1, cacheRows[1][0], 0, codeBuilder.length(), color, 255, 17);
					break;
				}

				case 1: {
					int i = p + (p3 - sprites[10].getCellWidth(0)) / 2;
					int y = p2 + (p4 - sprites[10].getCellHeight(0)) / 2;
					sprites[10].drawCell(graphics, i, y, 0, 0, 20, 0);
					// Stepping 2 px inside the frame matches the 4 px taken off the width and
					// height, leaving a 2 px border on each side.
					y += 2;
					i += 2;
					// A stamina of 25600 fills the inner width. Example: with a 44 px cell and a
					// value of 12800, the bar is 12800 * 40 / 25600 = 20 px.
					int get = staminaValues[p6 + div2] * (sprites[10].getCellWidth(0) - 4) / 25600;
					int height = sprites[10].getCellHeight(0) - 4;
					graphics.setColor(0x3EB545);
					graphics.fillRect(i, y, get, height);
					break;
				}

				case 2: {
					int get = attrBuffer[p6 + div2];

					int cellWidth = sprites[9].getCellWidth(0);
					int i = p + (p3 - sprites[9].getCellWidth(0)) / 2;
					int i7 = p2 + (p4 - sprites[9].getCellHeight(0)) / 2;
					sprites[9].drawCell(graphics, i, i7, 0, 0, 20, 0);

					int i8;
					int i9;
					int const1;

					// positive values grow to the right, negative ones to the left
					if (get > 0) {
						// Each unit takes 4 px (a 3 px block plus a 1 px separator). Positive runs
						// start just right of centre, with the separator drawn first. Negative
						// runs start 4 px per unit further left, with the separator drawn last, so
						// they end at centre. Example: -3 starts at w/2 - 13 and ends at w/2 - 1.
						i8 = cellWidth / 2 + 2 - 1;
						i9 = 4109637;
						const1 = 2054690;
					} else {
						i8 = cellWidth / 2 - 2 + 1 - 4 * Trig.abs(get);
						i9 = 14492455;
						const1 = 7213331;
					}
					int step = 0;
					// A value of zero draws only the frame.
					for (int i12 = 0; i12 < Trig.abs(get); i12++) {
						if (get > 0) {
							graphics.setColor(const1);
							graphics.fillRect(i + i8 + step, i7 + 2, 1, 5);
							step++;
						}
						graphics.setColor(i9);
						graphics.fillRect(i + i8 + step, i7 + 2, 3, 5);

						step += 3;

						if (get < 0) {
							graphics.setColor(const1);
							graphics.fillRect(i + i8 + step, i7 + 2, 1, 5);
							step++;
						}
					}
					break;
				}

				case 3: {
					// The width left over after four icons is split into the three gaps between
					// them.
					int i16 = (p3 - sprites[8].getCellWidth(0) - sprites[8].getCellWidth(1)
							- sprites[8].getCellWidth(2) - sprites[8].getCellWidth(7)) / 3;
					int i = 0;
					final int color = uiState[88 + p6];
					int anim;
					int i6;

					// For each of the three counters, zero picks an idle cell (a different one
					// when p6 is the selected row, teamSize - firstOptionRow) and hides the
					// number. A non-zero count picks the active cell and prints the count beside
					// it.
					if (uiState[121 + p6] == 0) {
						if (p6 == teamSize - firstOptionRow)
							anim = 5;
						else
							anim = 3;

						i6 = 0;
					} else {
						i6 = uiState[121 + p6];
						anim = 0;
					}
					int anim5;
					int numMax2;
					if (uiState[132 + p6] == 0) {
						if (p6 == teamSize - firstOptionRow)
							anim5 = 5;
						else
							anim5 = 3;

						numMax2 = 0;
					} else {
						numMax2 = uiState[132 + p6];
						anim5 = 1;
					}
					int anim4;
					int numMax3;
					if (uiState[110 + p6] == 0) {
						if (p6 == teamSize - firstOptionRow)
							anim4 = 9;
						else
							anim4 = 8;
						numMax3 = 0;
					} else {
						numMax3 = uiState[110 + p6];
						anim4 = 7;
					}
					int anim3;
					// If any bit in the 0x1c0 mask is set in the player's condition flags, the
					// fourth icon uses cell 2.
					if ((conditionFlags[squadTable[0][p6 + div2]] & 0x1c0) == 0)
						if (p6 == teamSize - firstOptionRow)
							anim3 = 6;
						else
							anim3 = 4;
					else
						anim3 = 2;

					// All four icons share one top edge, centred using the height of cell 0.
					int top = p2 + (p4 - sprites[8].getCellHeight(0)) / 2;

					sprites[8].drawCell(graphics, p + i, top, anim4, 0, 20, 0);
					if (numMax3 != 0) {
						codeBuilder.setLength(0);
						codeBuilder.appendInt(numMax3);
						cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
						drawSpriteAt(p + i + sprites[8].getCellWidth(anim4) + 2, top, 1, cacheRows[1][0], 0,
								codeBuilder.length(), color, 255, 20);
					}
					i += sprites[8].getCellWidth(anim4) + i16;
					sprites[8].drawCell(graphics, p + i, top, anim, 0, 20, 0);

					if (i6 != 0) {
						codeBuilder.setLength(0);
						codeBuilder.appendInt(i6);
						cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
						drawSpriteAt(p + i + sprites[8].getCellWidth(0) + 2, top, 1, cacheRows[1][0], 0,
								codeBuilder.length(), color, 255, 20);
					}
					i += sprites[8].getCellWidth(0) + i16;

					sprites[8].drawCell(graphics, p + i, top, anim5, 0, 20, 0);
					if (numMax2 != 0) {
						codeBuilder.setLength(0);
						codeBuilder.appendInt(numMax2);
						cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);
						drawSpriteAt(p + i + sprites[8].getCellWidth(0) + 2, top, 1, cacheRows[1][0], 0,
								codeBuilder.length(), color, 255, 20);
					}
					i += sprites[8].getCellWidth(1) + i16;

					sprites[8].drawCell(graphics, p + i, top, anim3, 0, 20, 0);

					break;
				}

				default:
					break;
				}

				break;

			case 2: {
				// This value is used as the height of each text row below.
				int get = getStringWidth(1) + 0;

				// With fewer than two entries, the hero image replaces the numbered badge and the
				// text rows are skipped.
				if (teamSize < 2) {
					p2 += 6;

					int i = p + (p3 - sprites[2].getCellWidth(0)) / 2;
					int i6 = p2 + (p4 - sprites[2].getCellWidth(0) - get * 2 - 2) / 2;

					int heroIndex = FormationLayout.selectedImageIndex();
					Sprite.drawImage(graphics, heroes[heroIndex], i, i6);
					break;
				}

				int i = p + (p3 - sprites[11].getCellWidth(0)) / 2;
				int i6 = p2 + (p4 - sprites[11].getCellHeight(0) - get * 2 - 2) / 2;
				sprites[11].drawCell(graphics, i, i6, 0, 0, 20, 0);

				// The badge, value and label all describe the currently selected slot.
				int slot = teamSize - firstOptionRow;
				int numMax2 = uiState[77 + slot];
				int numMax3 = hasTeamColor ? 1 : 0;
				int centerY = i6 + sprites[11].getCellHeight(0) / 2;

				// One-digit numbers are centred on the badge. Larger ones are split with /10 and
				// %10, so 12 draws cells 1 and 2. The cell row is 1 when `hasTeamColor` is set.
				if (numMax2 < 10) {
					sprites[12].drawCell(graphics, i + sprites[11].getCellWidth(0) / 2, centerY, numMax2, numMax3, 3, 0);
				} else {
					// two digits centered inside the badge
					int digitGap = sprites[11].getCellWidth(0) - (sprites[12].getCellWidth(numMax2 / 10) + sprites[12]
							.getCellWidth(numMax2 % 10));
					sprites[12].drawCell(graphics, i + digitGap / 2 - 1, centerY, numMax2 / 10, numMax3, 6, 0);
					sprites[12].drawCell(graphics, i + sprites[12].getCellWidth(numMax2 / 10) + digitGap / 2, centerY, numMax2 % 10, numMax3, 6, 0);
				}

				int i8 = pickColorForSlot(slot, uiState[1]);
				int i16 = uiState[157];

				codeBuilder.setLength(0);
				// Shows current/base, where current is the base plus the attrBuffer modifier.
				// Example: base 60 with modifier -2 gives "58/60".
				codeBuilder.appendInt(i8 + attrBuffer[slot + div2]);
				codeBuilder.appendString("/");
				codeBuilder.appendInt(i8);
				cacheRows[1][0] = copyBuffer(cacheRows[1][0], codeBuilder);

				// The colour index is 2 for a positive modifier, 3 for a negative one and 0 for
				// none.
				int textColor = (attrBuffer[slot + div2] > 0) ? 2 : (attrBuffer[slot + div2] < 0) ? 3 : 0;

				// The rows stack up from the panel's bottom edge: the label row sits at the bottom
				// and the value row sits 2 px above it.
				int rowY = p2 + p4 - get;

				// The fill rectangles now start one pixel further left and still end at the same
				// right edge. rowY was fixed before this, so the p2 and p4 changes do not move the
				// rows.
				p -= 1;
				p2 -= 1;
				p3 += 1;
				p4 += 1;

				graphics.setColor(i16);
				graphics.fillRect(p, rowY, p3, get);
				drawText(cacheRows[1][1], 0, 33, uiState[146 + slot]);

				drawSpriteAt(p + p3 / 2, rowY + 0, 1, cacheRows[1][1], 0, cacheRows[1][1].length(), 1, 255, 17);

				rowY -= get + 2;
				graphics.setColor(0xD1D0E0);
				graphics.fillRect(p, rowY, p3, get);

				drawSpriteAt(p + p3 / 2, rowY + 0, 1, cacheRows[1][0], 0, cacheRows[1][0].length(), textColor, 255, 17);
				break;
			}

			case 3:
				// The slot entry is set up only while statusValues[4] is zero, but the text
				// scrolls on every call.
				if (FormationLayout.statusValues[4] == 0) {
					drawSlotEntry(FormationLayout.statusValues, 3, p, p2, p3, p4, FormationLayout.statusText, 1, false, 1, 0, false);
				}
				drawScrollingText(graphics, p, p2, p3, p4, FormationLayout.statusText, 1, 0, FormationLayout.statusValues, 1, 0);
				break;

			case 4: {
				// The value is multiplied by 4 and capped at 40. Example: 7 gives 28, and 12 gives
				// 48, which is clamped to 40. p5 indexes the six-entry extraPoints array.
				int get = settings2[39 + p5] + extraPoints[p5];
				get = get * 40 / 10;
				if (get > 40)
					get = 40;

				graphics.setClip(0, 0, 180, 320);
				sprites[27].drawCell(graphics, p, p2, 2, 0, 20, 0);

				drawTiles(graphics, sprites[27], 3, p + 5, p2 + 2, get);
				break;
			}

			case 5: {
				drawTiledBackground(graphics, p, p2, p3, p4);

				// packed sprite parameters
				int i = (uiState[2] & 3) << 9;
				i |= (uiState[0] & 3) << 3;
				i |= (uiState[1] & 3) << 1;

				drawSprites(graphics, p + (p3 >> 1) + 0, p2 + (p4 >> 1) + (bobOffset >> 1) + 0, animFrame2, i);
				// The frame advances once more than 1000 / animFps ms (100 ms at 10 fps) has
				// passed and wraps at animFrameCount. `redrawPending` is set on every pass through
				// this branch.
				int now = (int) Main.host.getElapsedMillis();
				if ((now - lastAnimTime) > 1000 / animFps) {
					animFrame2++;

					if (animFrame2 == animFrameCount)
						animFrame2 = 0;

					lastAnimTime = now;
				}
				redrawPending = 1;
				break;
			}

			case 6: {
				// Formation panel draw

				graphics.setClip(p, p2, p3, p4);

				sprites[23].drawCell(graphics, p, p2, 0, 0, 20, 0);

				// Each of the 11 rows holds x, y and a kind. Kinds 0–3 select cells 8, 10, 12 and
				// 14. Any other kind keeps the cell chosen for the previous marker.
				final int[][] coords = ObjectTypes.buildGrid(uiState[1], uiState[2], p3, p4, 10, 1);

				int numMax2 = 0;

				for (int i6 = 0; i6 < 11; i6++) {

					switch (coords[i6][2]) {
					case 0:
						numMax2 = 8;
						break;
					case 1:
						numMax2 = 10;
						break;
					case 2:
						numMax2 = 12;
						break;
					case 3:
						numMax2 = 14;
						break;
					default:
						break;
					}

					// The next odd cell marks the selected slot, but only while viewing team 0.
					if (teamSize >= firstOptionRow
							&& uiState[144] == 0
							&& i6 == teamSize - firstOptionRow)
						numMax2++;

					// Markers in the top half of the panel are moved up by one pixel.
					if (coords[i6][1] <= p4 / 2)
						coords[i6][1] -= 1;
					sprites[26].drawCell(graphics, p + coords[i6][0], p2 + coords[i6][1], numMax2, 0, 3, 0);
				}
				break;
			}

			case 7: {
				graphics.setClip(p, p2, p3, p4);

				int x = p;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, p2, 1, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}

				// Five cell-1 tiles form the empty track. The clip is then narrowed to the morale
				// percentage, never less than one tile, and cell 0 is drawn over it. Example:
				// width 100 with morale 37 gives 37 px.
				int get = Trig.max(p3 * getMorale(p5, p6) / 100, sprites[13].getCellWidth(0));

				graphics.setClip(p, p2, get, p4);

				x = p;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, p2, 0, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}
				break;
			}

			case 8: {

				graphics.setClip(p, p2, p3, p4);

				int x = p;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, p2, 1, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}

				// Maps settings2[68] from 50–90 onto the panel width. Example: 70 gives p3 * 20 /
				// 40, which is half.
				int get = Trig.max(p3 * (settings2[68] - 50) / 40, sprites[13].getCellWidth(0));

				graphics.setClip(p, p2, get, p4);

				x = p;

				for (int i = 0; i < 5; i++) {
					sprites[13].drawCell(graphics, x, p2, 0, 0, 20, 0);
					x += sprites[13].getCellWidth(0);
				}
				break;
			}

			case 10: {
				// Scales a 0–100 percentage up to 125 for drawTiles. Example: 40 gives 50.
				int get = progressValue * 125 / 100;

				sprites[27].drawCell(graphics, p, p2, 0, 0, 20, 0);
				drawTiles(graphics, sprites[27], 1, p + 5, p2 + 2, get);
				break;
			}

			case 11: {
				// Dividing by the larger of the value and the limit keeps the result at or below
				// 125. Example: 30 against a limit of 60 gives 62.
				int get = Trig.max(uiState[6], FormationLayout.balanceLimit());
				get = uiState[6] * 125 / get;

				sprites[27].drawCell(graphics, p, p2, 0, 0, 20, 0);
				drawTiles(graphics, sprites[27], 1, p + 5, p2 + 2, get);
				break;
			}

			case 17: {
				// In mode 1 the id comes straight from the match table. Otherwise it is looked up
				// in channelTable row settings[30] through the pairing. This case reads the second
				// side; case 16 reads the first.
				int get;
				if (settings[7] == 1)
					get = TournamentBoard.matches[p5][1];
				else
					get = channelTable[settings[30]][0 + TournamentBoard.pairings[p5][1]];

				loadFlagSprite(0, get);
				sprites[2].drawCell(graphics, p, p2 - 1, uiState[5], 0, 20, 0);

				break;
			}

			case 13:
				// The channel column is found by going through keyMap, offset by keyOffset.
				loadFlagSprite(0, channelTable[cursorX][0 + keyMap[p5 + keyOffset]]);
				sprites[2].drawCell(graphics, p, p2 - 1, uiState[5], 0, 20, 0);
				break;

			case 15:
				loadFlagSprite(0, settings[29]);
				sprites[2].drawCell(graphics, p, p2 - 1, uiState[5], 0, 20, 0);
				break;

			case 18:
			case 19: {
				// iconIndex maps the row to a glyphTable entry, and byte 1 of that entry is passed
				// on as the id.
				int get = iconIndex[p5];

				loadFlagSprite(0, glyphTable[get][1]);
				sprites[2].drawCell(graphics, p, p2 - 1, uiState[5], 0, 20, 0);
				break;
			}

			case 16: {
				int get;
				if (settings[7] == 1)
					get = TournamentBoard.matches[p5][0];
				else
					get = channelTable[settings[30]][0 + TournamentBoard.pairings[p5][0]];

				loadFlagSprite(0, get);
				sprites[2].drawCell(graphics, p, p2 - 1, uiState[5], 0, 20, 0);
				break;
			}

			default:
				break;
			}
			break;

		case 3:
			switch (panelType) {
			case 1:
				// p2 - -1 is p2 + 1, so the image is drawn one pixel lower.
				Sprite.drawImage(graphics, heroes[p5], p, p2 - -1);
				break;

			case 2:
				// A row marked dirty has its entry set up again from the label set for the current
				// phase. Its flag is then cleared and barValues[p5][2] is reset to 0, while
				// scrolling runs on every call.
				if (dirtyRows[p5]) {
					if (FormationLayout.phase == 0) {
						drawSlotEntry(barValues[p5], 3, p, p2, p3, p4, labelBuffers[p5], 1, false, 1, 0, false);
						dirtyRows[p5] = false;
						barValues[p5][2] = 0;
					} else {
						drawSlotEntry(barValues[p5], 3, p, p2, p3, p4, altLabelBuffers[p5], 1, false, 1, 0, false);
						dirtyRows[p5] = false;
						barValues[p5][2] = 0;
					}
				}
				if (FormationLayout.phase == 0) {
					drawScrollingText(graphics, p, p2, p3, p4, labelBuffers[p5], 1, 1, barValues[p5], 1, 0);
					break;
				}
				drawScrollingText(graphics, p, p2, p3, p4, altLabelBuffers[p5], 1, 1, barValues[p5], 1, 0);
				break;

			case 3: {
				// Same percentage scaling as stage 1, panel 10, but drawn with sprites[7].
				int get = progressValue * 125 / 100;

				sprites[7].drawCell(graphics, p, p2, 0, 0, 20, 0);
				drawTiles(graphics, sprites[7], 1, p + 5, p2 + 2, get);
				break;
			}

			default:
				break;
			}
			break;

		default:
			break;
		}

		Logger.log("");
	}
}
