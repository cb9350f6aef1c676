/*
 * Holds the shared static state for setting up and running a match, and the routines that fill it
 * from a raw byte table and the settings arrays. startRound and prepareSides each work out both
 * teams, build a 12-int parameter array per side and pass it to MatchController.loadPlayerStats
 * and loadLabels. beginMatch resets each side's actor link fields, numbers players by formation
 * ring and then calls prepareSides. resetState clears the 256-entry flags array, optionally
 * keeping two per-slot bitfields, and re-encodes it. updateSlotFlags derives four UI enable flags
 * from loopState, credit and the current opcode, and updateLabels formats side statistics into
 * cacheRows.
 */
package unnamed;

import unnamed.MatchController;
import unnamed.ActorMotion;
import unnamed.TournamentBoard;
import unnamed.FormationLayout;
import unnamed.MultiTapInput;
import unnamed.RasterImage;
import unnamed.SdkString;
import unnamed.Sprite;
import unnamed.Trig;

/**
 * Every member is static, so all callers share one copy of each buffer; the methods communicate
 * through these fields rather than return values, which makes the order of calls matter.
 */
class Assets {
	private static int[][] grid;
	private static int[] pairBuffer = new int[2];
	private static byte[] bitmapBytes;
	public static int[][] channelTable;
	public static int colSeed;
	public static int difficulty;
	public static int[] settings;
	public static int fastForward;
	public static int difficulty2;
	public static boolean escapePressed = false;
	private static RasterImage cursor;
	public static RasterImage[] heroes;
	public static int selectedIndex = -1;
	public static int stage;
	public static int lastInput = -1;
	private static StringBuffer pathBuffer;
	private static byte[] dataBlob;
	private static int cursorX;
	private static int cursorRow;
	private static int dataEnd;
	private static int touchX;
	private static int touchY;
	public static int[] channelLevels = new int[2];
	public static Sprite[] sprites;
	public static int presetValue = 0;
	private static boolean dirty = false;
	/**
	 * Sized for the same 18 slots used by the per-slot loops in resetState; it is written back
	 * with bonusPoints2 only when difficulty is not 3.
	 */
	public static int[] bonusTable = new int[18];
	public static int bonusPoints;
	public static int credit;
	public static int bankSize;
	public static int[] settings2;
	public static int[] uiState;
	private static int activeSlot;
	private static int callFlag;
	private static boolean dirty2;
	public static int currentOpcode;
	public static int currentParam;
	private static int[] loopState = new int[10];
	private static RasterImage overlay;
	private static int[] cursorTrail;
	private static int storedFirst;
	private static int storedSecond;
	private static int pairIndex;
	public static int frameCount;
	/**
	 * Reused scratch text for updateLabels; it is cleared with setLength(0) before each use, so no
	 * earlier content survives into a new label.
	 */
	public static SdkString codeBuilder = new SdkString(500, 0);
	public static SdkString[][] cacheRows;
	/**
	 * Index 0 holds the left team's text and index 1 the right team's; both are refilled in
	 * prepareSides and startRound.
	 */
	public static SdkString[] cellPair = new SdkString[2];
	public static SdkString[] bufferPair = new SdkString[2];
	public static int[] flags;
	public static SdkString titleText = new SdkString();
	private static SdkString detailText = new SdkString();
	static byte[] rawData;
	private static int[][] colorBuffer2;
	public static int layoutMode;
	public static int leftSlot;
	public static int rightSlot;
	public static int turnCount;
	public static int rightScore;
	public static int activeSlot2;
	public static int attrBuffer;
	public static int barKey;
	public static int bonusPoints2;
	public static boolean isDemo = false;
	public static boolean dirty3;
	/**
	 * resetState resets every entry to 200 << 7, which is 25600.
	 */
	public static int[] countTable;
	private static int activeCount;
	static int keyOffset;
	// packed RGB colours
	private static int[] colors = { 15654246, 7820353, 2236962, 12679976 };
	/**
	 * config[0] is compared against team ids when settings2[194] is 4, and config[1] and config[2]
	 * are then copied into settings2[202] and settings2[203].
	 */
	static byte[] config = new byte[46];
	public static int[][] slotTable;

	/**
	 * One params array is reused for both sides: [0] is 1 for side 0 and 0 for side 1, [1] and [2]
	 * come from settings2[202]/[203] or the team record, [3] is the side index, [5..9] are five
	 * values from colorBuffer2[side] and [10] is the morale. Every entry written for side 0 is
	 * overwritten for side 1 except params[11], which stays 0.
	 */
	private static void prepareSides() {
		int[] params = new int[12];
		// True when the human plays side 0; outside tournament mode it decides which side gets the
		// stored settings values, and it is passed unchanged for side 0 and negated for side 1.
		dirty3 = (MatchController.humanSide() == 0);

		int seatId1 = settings2[230];
		int seatId2 = settings2[232];
		int unk1 = settings2[200];
		int unk2 = settings2[201];

		buildPalette(seatId1, unk1, seatId2, unk2, true, false, false);

		int ofs = readOffset(unk1);
		int side = 0;
		// High nibble of the record byte at 0x1B; the mask is needed because bytes are signed,
		// e.g. 0xA3 is -93, -93 >> 4 is -6, and -6 & 0x0F is 10.
		int side2 = (rawData[ofs + 0x1B] >> 4) & 0x0F;
		int bar1 = seatId1;
		int bar1b = unk1;

		cellPair[0] = copyBuffer(cellPair[0], getText(unk1));
		bufferPair[0] = copyBuffer(bufferPair[0], getDescription(unk1));

		params[0] = 1;

		// In tournament mode only the team equal to settings[29] gets the stored values; any other
		// team gets its record nibble and 1.
		if (settings2[194] == 2) {
			if (unk1 == settings[29]) {
				// The byte cast keeps only the low 8 bits as a signed value, so a stored 200
				// becomes -56.
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (rawData[ofs + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else if (dirty3) {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		} else {
			params[1] = side2;
			params[2] = (byte) settings2[203];
		}
		params[3] = 0;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = colorBuffer2[side][k];
		}
		params[10] = getMorale(bar1, bar1b);
		MatchController.loadPlayerStats(side, params);
		// loadLabels receives the offset 30 bytes past the start of the team record.
		ofs += 30;

		loadLabels(side, ofs, params, dirty3, true);

		ofs = readOffset(unk2);
		side = 1;
		side2 = (rawData[ofs + 0x1B] >> 4) & 0x0F;
		bar1 = seatId2;
		bar1b = unk2;

		params[0] = 0;
		if (settings2[194] == 2) {
			if (unk2 == settings[29]) {
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (rawData[ofs + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else if (dirty3) {
			params[1] = side2;
			params[2] = (byte) settings2[203];
		} else {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		}

		bufferPair[1] = copyBuffer(bufferPair[1], getDescription(unk2));
		cellPair[1] = copyBuffer(cellPair[1], getText(unk2));

		params[3] = 1;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = colorBuffer2[side][k];
		}
		params[10] = getMorale(bar1, bar1b);
		MatchController.loadPlayerStats(side, params);
		ofs += 30;

		loadLabels(side, ofs, params, !dirty3, true);
		params = null;
	}

	/**
	 * Follows the same per-side sequence as prepareSides but first clears ActorMotion's arrays,
	 * picks the teams by layoutMode and tournament state, and outside tournament mode gives both
	 * sides the stored settings values. It ends by setting the human side and refreshing the
	 * sprite views.
	 */
	static void startRound() {
		// Starts true and is cleared when the left team is not config[0] in layout 3, or is not
		// settings[29] in a tournament.
		dirty3 = true;
		ActorMotion.clearArrays();

		int seatId1 = settings2[230];
		int seatId2 = settings2[232];
		int unk1b = settings2[200];
		int unk2b = settings2[201];
		int unk3b = 0;
		int unk4b = 0;

		if (layoutMode == 3) {
			unk1b = settings2[233];
			unk2b = settings2[234];
			if (unk1b != config[0]) {
				dirty3 = false;
			}
		}

		if (settings2[194] == 2) {

			// Tournament mode always forces layoutMode 1, even when layout 3 chose the teams
			// above.
			layoutMode = 1;

			if (settings[7] == 0 || settings[7] == 2) {

				// The same channelTable row is used for every lookup; the user's team always ends
				// up in leftSlot and turnCount, whichever side it is on.
				TournamentBoard.selectCurrentMatch(channelTable[settings[30]]);

				unk1b = settings2[233];
				unk2b = settings2[234];
				int unkd1 = TournamentBoard.indexOfTeam(channelTable[settings[30]], unk1b);
				int unkd2 = TournamentBoard.indexOfTeam(channelTable[settings[30]], unk2b);

				TournamentBoard.fillPlayerRows(channelTable[settings[30]]);

				if (settings[29] == unk1b) {
					leftSlot = TournamentBoard.findRank(channelTable[settings[30]], unk1b);
					rightSlot = TournamentBoard.findRank(channelTable[settings[30]], unk2b);
					turnCount = TournamentBoard.getRating(unkd1, channelTable[settings[30]]);
					rightScore = TournamentBoard.getRating(unkd2, channelTable[settings[30]]);
					// Packs the opponent as team id in the low 8 bits and seat id above them, e.g.
					// team 5 with seat 3 gives 5 | 768 = 773.
					flags[60] = unk2b | (seatId2 << 8);

				} else {
					dirty3 = false;
					leftSlot = TournamentBoard.findRank(channelTable[settings[30]], unk2b);
					rightSlot = TournamentBoard.findRank(channelTable[settings[30]], unk1b);
					turnCount = TournamentBoard.getRating(unkd2, channelTable[settings[30]]);
					rightScore = TournamentBoard.getRating(unkd1, channelTable[settings[30]]);
					flags[60] = unk1b | (seatId1 << 8);
				}

			} else if (settings[7] == 1) {
				// With settings[7] equal to 1 the teams stay as settings2[200] and settings2[201],
				// and only dirty3 is recomputed.
				TournamentBoard.setupPendingMatch();
				if (settings2[200] == settings[29]) {
					dirty3 = true;
				} else {
					dirty3 = false;
				}
			}
		}

		int[] params = new int[12];

		buildPalette(seatId1, unk1b, seatId2, unk2b, true, false, false);

		int side = 0;

		int ofs = readOffset(unk1b);
		side = 0;
		int bar1 = seatId1;
		int bar1b = unk1b;

		cellPair[0] = copyBuffer(cellPair[0], getText(unk1b));
		bufferPair[0] = copyBuffer(bufferPair[0], getDescription(unk1b));
		params[0] = 1;

		if (settings2[194] == 2) {
			if (unk1b == settings[29]) {
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (rawData[ofs + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		}
		params[3] = 0;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = colorBuffer2[side][k];
		}
		params[10] = getMorale(bar1, bar1b);
		MatchController.loadPlayerStats(side, params);
		ofs += 30;

		loadLabels(side, ofs, params, dirty3, false);

		ofs = readOffset(unk2b);
		side = 1;
		bar1 = seatId2;
		bar1b = unk2b;

		bufferPair[1] = copyBuffer(bufferPair[1], getDescription(unk2b));
		cellPair[1] = copyBuffer(cellPair[1], getText(unk2b));

		side = 0;
		params[0] = 0;
		if (settings2[194] == 2) {
			if (unk2b == settings[29]) {
				params[1] = (byte) settings2[202];
				params[2] = (byte) settings2[203];
			} else {
				params[1] = (rawData[ofs + 0x1B] >> 4) & 0x0F;
				params[2] = 1;
			}
		} else {
			params[1] = (byte) settings2[202];
			params[2] = (byte) settings2[203];
		}
		side = 1;
		params[3] = 1;
		params[4] = 0;
		for (int k = 0; k < 5; k++) {
			params[5 + k] = colorBuffer2[side][k];
		}
		params[10] = getMorale(bar1, bar1b);
		MatchController.loadPlayerStats(side, params);
		ofs += 30;

		loadLabels(side, ofs, params, !dirty3, false);

		// Takes the teams from settings2[200] and settings2[201], not from the layout or
		// tournament choice made above.
		notifySlots(settings2[200], settings2[230], settings2[201], settings2[232], 2, 0);
		updateSpriteViews(settings2[230], settings2[200], settings2[232], settings2[201]);
		params = null;
	}

	/**
	 * resetState is called with reload false, so the flags array is encoded here explicitly
	 * afterwards.
	 */
	public static void resetGame() {
		resetState(false, true);
		encodeInts(flags, 256, attrBuffer, false);
	}

	/**
	 * With keepFlags the first 18 entries keep bits 3 to 5 and entries 20 to 37 keep their low
	 * byte, while everything else is zeroed. applyFlags(false) always runs last.
	 */
	public static void resetState(boolean reload, boolean keepFlags) {
		clearSlotBuffers();

		if (keepFlags) {
			int[] field_58 = new int[18];
			int[] field_6A = new int[18];

			for (int i = 0; i < 18; i++) {
				// Values must be saved before the clearing loop below, e.g. flags[2] = 0x7F keeps
				// (0x7F & 0x38) >> 3 = 7 and is restored as 7 << 3 = 0x38.
				field_58[i] = (flags[0 + i] & 0x38) >> 0x3;
				field_6A[i] = (flags[0x14 + i] & 0xFF) >> 0x0;
			}

			for (int i = 0; i < 256; i++) {
				flags[i] = 0;
			}

			for (int i = 0; i < 18; i++) {
				flags[0 + i] |= (field_58[i] << 0x3);
				flags[0x14 + i] |= (field_6A[i] << 0x0);
			}

		} else {
			for (int i = 0; i < 256; i++) {
				flags[i] = 0;
			}
		}
		for (int i = 0; i < 18; i++) {
			// The same 25600 that clearSlotBuffers writes into each player's entry 0x4F.
			countTable[i] = 200 << 7;
		}

		flags[0x3d] = 0;
		flags[0x3f] = 0;
		flags[0x41] = -101;
		flags[0x45] = -101;

		// These five settings2 entries are cleared only on a full reset at difficulty 3.
		if (difficulty == 3 && !keepFlags) {
			settings2[0x2d] = 0;
			settings2[0x2e] = 0;
			settings2[0x2f] = 0;
			settings2[0x31] = 0;
			settings2[0x30] = 0;
		}

		rollRandomFlag();
		randomizeJitter();

		// Only a reload writes the cleared tables back; bonusTable is skipped at difficulty 3.
		if (reload) {
			encodeInts(flags, 256, attrBuffer, false);
			encodeInts(countTable, 18, barKey, false);
			if (difficulty != 3) {
				encodeInts(bonusTable, 18, bonusPoints2, false);
			}
		}
		applyFlags(false);
	}

	/**
	 * Fills three parallel rows at uiState 110, 121 and 132: eleven entries from slot 0 when
	 * uiState[144] is 0, otherwise seven entries for slots 11 to 17. Outside demo mode the three
	 * bytes of flags[20 + slot] are unpacked, e.g. 0x030201 gives 1, 2 and 3.
	 */
	private static void fillChoiceStats() {
		int j4;
		int j3;
		if (uiState[144] == 0) {
			j4 = 11;
			j3 = 0;
		} else {
			j4 = 7;
			j3 = 11;
		}
		for (int i2 = 0; i2 < j4; i2++) {
			if (isDemo) {
				int i6;
				// swapped-in players are looked up at their new slot
				if (findSwapKind(j3 + i2, MatchController.humanSide()) == 3) {
					// encodeMatchEntry gives an absolute slot, so j3 is subtracted to get back a
					// relative index.
					i6 = encodeMatchEntry(j3 + i2, false) - j3;
				} else {
					i6 = i2;
				}

				uiState[110 + i2] = ActorMotion.playerStates[MatchController.humanSide()][j3 + i6][0x45];

				uiState[121 + i2] = ActorMotion.playerStates[MatchController.humanSide()][j3 + i6][0x3D];
				if (uiState[121 + i2] == 2)
					uiState[132 + i2] = 1;
				else
					uiState[132 + i2] = 0;
			} else {
				uiState[110 + i2] = (flags[0x14 + slotTable[0][i2 + j3]] & 0xFF) >> 0x0;
				uiState[121 + i2] = (flags[0x14 + slotTable[0][i2 + j3]] & 0xFF00) >> 0x8;
				uiState[132 + i2] = (flags[0x14 + slotTable[0][i2 + j3]] & 0xFF0000) >> 0x10;
			}
		}
	}

	/**
	 * Sets flags uiState[0xFB..0xFE] in stages, and later rules overwrite earlier ones, so the
	 * last matching rule wins. 0xFD/0xFE come from loopState[5..7], credit or MultiTapInput
	 * depending on callFlag, and 0xFB/0xFC come from loopState[0..2] except for opcode 20.
	 */
	private static void updateSlotFlags() {
		if (callFlag == 0) {
			// A negative loopState[7] turns both off, a zero loopState[6] leaves only 0xFE on, and
			// reaching the limit leaves only 0xFD on, e.g. loopState[5] = 3 and loopState[7] = 3
			// give 0xFD = 1 and 0xFE = 0.
			if (loopState[7] < 0) {
				uiState[0xFD] = 0;
				uiState[0xFE] = 0;
			} else if (loopState[6] == 0) {
				uiState[0xFD] = 0;
				uiState[0xFE] = 1;
			} else if (loopState[5] >= loopState[7]) {
				uiState[0xFD] = 1;
				uiState[0xFE] = 0;
			} else {
				uiState[0xFD] = 1;
				uiState[0xFE] = 1;
			}
			// Opcodes 26 and 27 keep their values only while escape is pressed and loopState[7] is
			// positive.
			if (stage == 1 && (currentOpcode == 26 || currentOpcode == 27)) {
				if (escapePressed && loopState[7] > 0)
					;
				else {
					uiState[0xFD] = 0;
					uiState[0xFE] = 0;
				}
			}
		} else if (callFlag == 1) {
			if (credit <= 0) {
				uiState[0xFD] = 0;
			} else {
				uiState[0xFD] = 1;
			}

			// e.g. credit 4, bankSize 6 and bonusPoints 10 reach the total, so 0xFE becomes 0.
			if (credit + bankSize >= bonusPoints) {
				uiState[0xFE] = 0;
			} else {
				uiState[0xFE] = 1;
			}
		} else {
			if (MultiTapInput.isActive()) {
				uiState[0xFD] = 0;
				uiState[0xFE] = 0;
			} else {
				uiState[0xFD] = 1;
				uiState[0xFE] = 1;
			}
		}
		if (stage == 1 && currentOpcode == 20) {
			if (settings[32] > 1) {
				uiState[0xFB] = 1;
				uiState[0xFC] = 1;
			} else {
				uiState[0xFB] = 0;
				uiState[0xFC] = 0;
			}
			// With a keyOffset only 0xFE can be cleared; otherwise the else-if clears at most one
			// of 0xFE and 0xFD.
			if (keyOffset > 0) {
				if (activeCount == activeSlot + keyOffset) {
					uiState[0xFE] = 0;
				}

			} else {
				if (activeSlot >= callFlag - 1) {
					uiState[0xFE] = 0;
				} else if (activeSlot <= 1) {
					uiState[0xFD] = 0;
				}
			}
		} else {
			if (loopState[2] < 0) {
				uiState[0xFB] = 0;
				uiState[0xFC] = 0;
			} else if (loopState[1] == 0) {
				uiState[0xFB] = 0;
				uiState[0xFC] = 1;
			} else if (loopState[0] >= loopState[2]) {
				uiState[0xFB] = 1;
				uiState[0xFC] = 0;
			} else {
				uiState[0xFB] = 1;
				uiState[0xFC] = 1;
			}
		}
		// Opcodes 42 and 43 turn both off, overriding every rule above.
		if (stage == 1 && (currentOpcode == 42 || currentOpcode == 43)) {
			uiState[0xFD] = 0;
			uiState[0xFE] = 0;
		}
		if (stage == 1 && (currentOpcode == 0)) {
			if (uiState[144] == 0) {
				uiState[0xFD] = 0;
				uiState[0xFE] = 1;
			} else {
				uiState[0xFD] = 1;
				uiState[0xFE] = 0;
			}
		}
	}

	/**
	 * Clears only the first 11 players per side, while clearSlotBuffers covers all 18 and two more
	 * fields.
	 */
	private static void clearSlotStats() {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				ActorMotion.playerStates[i][j][0x34] = 0;
				ActorMotion.playerStates[i][j][0x3D] = 0;
			}
		}
		MatchController.playerBallB = null;
	}

	/**
	 * The four leading arguments form two pairs read as (team, table index), the first pair for
	 * side 0 and the second for side 1; mode1 and mode2 are OR'ed into side[0] according to which
	 * side is the human.
	 */
	public static void beginMatch(int stX, int stY, int seatId1, int seatId2, int mode1, int mode2) {
		int[] beginMatchStack = new int[] { stX, stY, seatId1, seatId2 };
		int dBarId;
		// e.g. settings2[4] = 1 gives activeSlot2 = 2 and counterL = 40.
		activeSlot2 = 3 - settings2[4];
		ActorMotion.counterL = 20 * activeSlot2;
		ActorMotion.resetState();
		if (difficulty == 3) {
			presetValue = settings2[22];
		}
		if (layoutMode == 2) {
			if (mode1 == 2) {
				MatchController.setHumanSide(0);
			} else {
				MatchController.setHumanSide(1);
			}
		}

		for (int i = 0; i < 2; i++) {
			short[] side = ActorMotion.actorLinks[i];
			// readIndexedWord gives the start of the team record, and its byte 0x1D is copied into
			// side[14].
			int j = readIndexedWord(beginMatchStack[i * 2], beginMatchStack[i * 2 + 1]);
			side[14] = (short) (rawData[j + 0x1D] & 0xFF);
			side[2] = 3;
			side[1] = 0;
			side[10] = 0;
			side[7] = 0;
			side[11] = 0;
			side[9] = 0;
			side[16] = 0;
			side[17] = 0;
			side[8] = 0;
			side[12] = 0;
			side[6] = 0;
			if (settings2[194] == 2) {
				if (beginMatchStack[i * 2] == settings[29]) {
					// side[0] is not zeroed in this loop, so the mode bits are OR'ed onto whatever
					// it already holds.
					side[0] = (short) (side[0] | mode1);
					MatchController.setHumanSide(i);
				} else {
					side[0] = (short) (side[0] | mode2);
				}
			} else if (settings2[194] == 4) {
				if (beginMatchStack[i * 2] == config[0]) {
					side[0] = (short) (side[0] | mode1);
					MatchController.setHumanSide(i);
				} else {
					side[0] = (short) (side[0] | mode2);
				}
			} else {
				side[0] = (short) (side[0] | ((i == 0) ? mode1 : mode2));
			}

			ActorMotion.playerStates[i][0][50] = 0;
			int k1 = 1;
			// ringSizes row 0 holds the ring count and rows 1 onward the ring sizes; players from
			// index 1 get their ring number in order, e.g. {3, 4, 4, 2} gives players 1-4 ring 1,
			// 5-8 ring 2 and 9-10 ring 3.
			for (int j1 = 1; j1 < FormationLayout.ringSizes[side[4]][0] + 1; j1++) {
				for (int k4 = 0; k4 < FormationLayout.ringSizes[side[4]][j1]; k4++) {
					ActorMotion.playerStates[i][k1++][0x32] = j1;
				}
			}
			// At difficulty 3 the human side's slots 11 to 17 are categorized from
			// uiState[146..152] after loadUnitSlots refills them.
			if (i == MatchController.humanSide() && difficulty == 3) {
				uiState[144] = 1;
				loadUnitSlots(false);
				dBarId = 11;
				for (int j4 = 0; dBarId < 18; j4++) {
					ActorMotion.playerStates[i][dBarId][0x32] = FormationLayout.categorize(uiState[146 + j4]);
					dBarId++;
				}
			}
			j = j + 30;
		}

		prepareSides();

		// Runs after prepareSides, so the stored values are updated only after this match's
		// parameters have been built.
		if (settings2[194] == 2 && seatId2 == settings[29]) {
			settings2[200] = seatId2;
			settings2[202] = settings[5];
			settings2[203] = settings[6];
		} else if (settings2[194] == 4 && seatId2 == config[0]) {
			settings2[200] = seatId2;
			settings2[202] = config[1];
			settings2[203] = config[2];
		}
		GameWorldMap.gk = 0;

		FormationLayout.noop();

	}

	/**
	 * Only the team entries at even positions are compared; if both sides match, side 1 wins
	 * because it is set last, and if neither matches the human side stays unchanged.
	 */
	private static void notifySlots(int slot0, int b0, int slot1, int b1, int mode1, int mode2) {
		int[] beginMatchStack = new int[] { slot0, b0, slot1, b1 };
		if (layoutMode == 2) {
			if (mode1 == 2) {
				MatchController.setHumanSide(0);
			} else {
				MatchController.setHumanSide(1);
			}
		} else {
			for (int TAB0 = 0; TAB0 < 2; TAB0++) {
				if (settings2[194] == 2) {
					if (beginMatchStack[2 * TAB0] == settings[29]) {
						MatchController.setHumanSide(TAB0);
					}
				} else if (settings2[194] == 4) {
					if (beginMatchStack[2 * TAB0] == config[0]) {
						MatchController.setHumanSide(TAB0);
					}
				}
			}
		}
	}

	// two-level little-endian word table lookup in the raw data
	private static int readIndexedWord(int midx, int N) {
		// The first word, at 1 + 2N, gives a table base, and the second is read at base + 1 + 2 *
		// midx; e.g. bytes 0x10 and 0x02 give 0x0210 = 528. Each byte is masked because Java bytes
		// are signed.
		int rt = rawData[1 + (N << 1)] & 0xFF | ((rawData[1 + (N << 1) + 1] & 0xFF) << 8);
		rt = rawData[rt + 1 + (midx << 1)] & 0xFF | ((rawData[rt + 1 + (midx << 1) + 1] & 0xFF) << 8);
		return rt;
	}

	/**
	 * Always reports with side 0 on the left; ten values are staged in uiState[100..109] and sent
	 * through appendCode.
	 */
	public static void updateLabels() {
		int side = 0;
		cacheRows[0][0] = copyBuffer(cacheRows[0][0], cellPair[side]);
		cacheRows[0][1] = copyBuffer(cacheRows[0][1], cellPair[1 - side]);

		int TAB1 = 100;
		if (ActorMotion.actorLinks[side][7] > 0) {
			// The left share as a percentage of both, e.g. 30 and 10 give 75, leaving 25 for the
			// right; when the left value is 0 the split is 0 and 100.
			uiState[TAB1++] = ActorMotion.actorLinks[side][7] * 100
					/ (ActorMotion.actorLinks[side][7] + ActorMotion.actorLinks[side ^ 1][7]);
		} else {
			uiState[TAB1++] = 0;
		}
		uiState[TAB1++] = 100 - uiState[100];
		uiState[TAB1++] = ActorMotion.actorLinks[side][6];
		uiState[TAB1++] = ActorMotion.actorLinks[1 - side][6];
		uiState[TAB1++] = ActorMotion.actorLinks[side][8];
		uiState[TAB1++] = ActorMotion.actorLinks[1 - side][8];
		uiState[TAB1++] = ActorMotion.actorLinks[side][9];
		uiState[TAB1++] = ActorMotion.actorLinks[1 - side][9];
		uiState[TAB1++] = ActorMotion.actorLinks[side][10];
		uiState[TAB1++] = ActorMotion.actorLinks[1 - side][10];
		TAB1 = 100;
		for (int j1 = 0; j1 < 10; j1++) {
			appendCode(0, 2 + j1, uiState[TAB1++]);
		}

		codeBuilder.setLength(0);
		codeBuilder.append2(cellPair[0]);
		codeBuilder.appendString(" ");
		drawText(titleText, 0, 54, 0);
		codeBuilder.append2(titleText);
		codeBuilder.appendString(" ");
		codeBuilder.append2(cellPair[1]);
		// Overwrites the right team name stored in this cell at the start with the combined header
		// line.
		cacheRows[0][1] = copyBuffer(cacheRows[0][1], codeBuilder);

		for (int j1 = 0; j1 < 2; j1++) {
			codeBuilder.setLength(0);
			codeBuilder.appendInt(uiState[100 + j1]);
			codeBuilder.appendString("%");
			cacheRows[0][10 + j1] = copyBuffer(cacheRows[0][10 + j1], codeBuilder);
		}
	}

	// stores a random value from 1 to 10
	private static void rollRandomFlag() {
		// 0..255 modulo 10 yields 0..5 twenty-six times each and 6..9 twenty-five times each, so
		// low results are slightly more likely.
		int E = (Trig.nextRandom() & 0xFF) % 10 + 1;
		flags[73] = E;
	}

	public static void clearSlotBuffers() {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 18; j++) {
				ActorMotion.playerStates[i][j][6] = 0;
				ActorMotion.playerStates[i][j][0x34] = 0;
				ActorMotion.playerStates[i][j][0x3D] = 0;
				ActorMotion.playerStates[i][j][0x4F] = 200 << 7;
			}
		}
		MatchController.playerBallB = null;
	}

	/**
	 * A little-endian word at dataBlob bytes 8 and 9 gives the block offset, which is also kept in
	 * dataEnd; the bytes at that offset and offset + 6 select the sprites for five images.
	 */
	public static Object[] buildDisplayRows() {
		Object[] sprItem;
		int offset = (dataBlob[8] & 0xFF) | ((dataBlob[9] & 0xFF) << 8);
		dataEnd = offset;
		sprItem = new Object[5];
		sprItem[0] = sprites[dataBlob[offset + 0 + 0] & 0xFF].createImage(3);
		sprItem[1] = sprites[dataBlob[offset + 6 + 0] & 0xFF].createImage(8);
		sprItem[2] = sprites[dataBlob[offset + 6 + 0] & 0xFF].createImage(4);
		sprItem[3] = sprites[dataBlob[offset + 0 + 0] & 0xFF].createImage(3);
		sprItem[4] = sprites[dataBlob[offset + 0 + 0] & 0xFF].createImage(5);
		return sprItem;
	}

	public static void configureMatch(int h1, int t1, int h2, int t2, int kt, int mt, int seatId1, int seatId2, int seatId3) {
		settings2[206] = h1;
		settings2[207] = t1;
		settings2[253] = kt;
		if (mt > 0) {
			// mt is packed above bit 24, e.g. kt 7 and mt 2 give 0x02000007; a zero or negative mt
			// leaves kt alone.
			settings2[253] |= mt << 24;
		}
		// Runs between the settings2 writes and the uiState writes, so the script sees the new
		// settings but the old uiState.
		runScript(28);
		uiState[4] = seatId3;
		uiState[3] = seatId1;
		if (seatId2 > 0) {
			uiState[3] |= seatId2 << 24;
		}
		setViewport(h2, t2);
	}

	public static void storePair(int first, int second) {
		storedFirst = first;
		storedSecond = second;
	}

	/**
	 * Six entries hold three pairs, and -1 marks an empty entry.
	 */
	public static void clearSlotPairs() {
		for (int i = 0; i < 6; i++) {
			cursorTrail[i] = -1;
		}
	}

	private static int getActiveSlotA() {
		// pairIndex selects a pair, e.g. 2 reads entries 4 and 5, so it must stay between 0 and 2.
		return cursorTrail[pairIndex << 1];
	}

	private static int getActiveSlotB() {
		return cursorTrail[(pairIndex << 1) + 1];
	}

}
