/*
 * Runs a season of staged competitions for the human's team, Assets.settings[29]: groups are
 * copied into rows of Assets.channelTable, each round is paired by rotation, matches are simulated
 * or take the human's score, and the ranking decides elimination, a playoff or a 32-slot layout of
 * eight groups of four. The top two of those groups then fill a 16-entry knockout bracket in
 * Assets.nameTable, which can be drawn and scrolled. All state is static: loadResources must run
 * first, pairings and Assets.undoArray are shared scratch buffers, and settings[31], [30], [32],
 * [1], [7] and [8] pick the branch each method takes.
 */
package unnamed;

public class TournamentBoard
{
	/**
	 * Each array lists layout indices for one competition. Together with indices 0, 2 and 22, the
	 * six sets cover each of the 32 layout indices exactly once. buildLayout writes roundSeeds
	 * into them and placePlayerSlot uses their first entry. The names do not follow competition
	 * numbers: competition 3 uses slotsRoundFive, competition 4 uses slotsRoundFour, and
	 * slotsRoundThree takes competition 2's playoff winners.
	 */
	public static final int[] slotsRoundZero  = {5,10,15,19,26};
	public static final int[] slotsRoundOne   = {6,13,18,25};
	public static final int[] slotsRoundTwo   = {8,12,14,16,17,20,23,28,29};
	public static final int[] slotsRoundFour  = {1,9,30};
	public static final int[] slotsRoundFive  = {4,21,24,31};
	public static final int[] slotsRoundThree = {3,7,11,27};

	/**
	 * Camera state for the bracket view. updateCamera moves curX/curY 8 pixels per call toward
	 * targetX/targetY, and drawBracket draws everything offset by curX/curY. zoomLevel picks a
	 * column and selectedRow picks a box within it.
	 */
	public static int      selectedRow;
	public static int      targetX;
	public static int      targetY;
	public static int      curX;
	public static int      curY;
	public static int      zoomLevel;
	/**
	 * Up to five [home seat, away seat] pairs for the current round, filled by
	 * buildPairingSchedule or setFixedPairings; only the first Assets.pairingCount rows are valid.
	 */
	public static byte[][] pairings;

	/**
	 * Team-id tables loaded by loadResources. Each *Groups table holds consecutive blocks of
	 * groupSize ids, one block per group, in the sizes loadRoundTable sets.
	 */
	public static int[] seedOrder;
	public static int[] finalsGroups;
	public static int[] roundSixGroups;
	public static int[] roundFourGroups;
	public static int[] roundOneGroups;
	public static int[] roundTwoGroups;
	public static int[] roundThreeGroups;
	public static int[] defaultLayout;
	/**
	 * 32 team ids that startRoundOne reads as eight groups of four, with layout[4g..4g+3] being
	 * group g.
	 */
	public static int[] layout;
	/**
	 * Up to five playoff pairs of team ids, of which matchCount are valid; groupWinners[m] is the
	 * winner of matches[m].
	 */
	public static int[][] matches;
	/**
	 * pairOutcomes is indexed by group*6+round*2+pairing in selectCurrentMatch, and pairLabels by
	 * knockout match number in setupNotificationState.
	 */
	public static byte[] pairOutcomes;
	public static byte[] pairLabels;
	public static int[] groupWinners;
	/**
	 * Up to nine qualified team ids, in the order buildLayout writes them into the slot arrays.
	 */
	public static int[] roundSeeds;
	public static int matchCount;
	/**
	 * Teams per group for splitIntoGroups; it must be set together with settings[32] before each
	 * call.
	 */
	private static int groupSize;
	/**
	 * Group whose runner-up ranks last in computeBestSeed; loadRoundMatchups skips it when pairing
	 * runners-up.
	 */
	public static int byeGroup;


	/**
	 * Allocates the scratch arrays and loads the tables. Every other method reads these fields, so
	 * this must run first, and again after releaseResources. layout gets 32 entries to match the
	 * indices 0..31 used by the slot arrays.
	 */
	public static void loadResources()
	{
	  pairings = new byte[5][2];
	  matches = new int[5][2];
	  seedOrder = Resources.loadInts("/ad32.bin",true);
	  roundOneGroups = Resources.loadInts("/ad25.bin",true);
	  roundTwoGroups = Resources.loadInts("/ad26.bin",true);
	  roundThreeGroups = Resources.loadInts("/ad27.bin",true);
	  defaultLayout = Resources.loadInts("/ad31.bin",true);
	  finalsGroups = Resources.loadInts("/ad28.bin",true);
	  roundSixGroups = Resources.loadInts("/ad29.bin",true);
	  roundFourGroups = Resources.loadInts("/ad30.bin",true);
	  layout = new int[31+1];
	  pairOutcomes = Resources.loadBytes("/ad33.bin");
	  pairLabels = Resources.loadBytes("/ad34.bin");
	  groupWinners = new int[4];
	  roundSeeds = new int[9];
  }

	/**
	 * Drops every table and buffer. Afterwards any method that reads them throws
	 * NullPointerException until loadResources runs again. matchCount, byeGroup and the camera
	 * fields keep their values.
	 */
	public static void releaseResources()
	{
	  pairings = null;
	  matches = null;
	  seedOrder = null;
	  roundOneGroups = null;
	  roundTwoGroups = null;
	  roundThreeGroups = null;
	  finalsGroups = null;
	  roundSixGroups = null;
	  roundFourGroups = null;
	  defaultLayout = null;
	  layout = null;
	  pairOutcomes = null;
	  pairLabels = null;
	  groupWinners = null;
	  roundSeeds = null;
  }

	/**
	 * Sorts the group, then, only when Assets.turnCount is 1, writes a six-row standings window
	 * into colorPalette, starting at rank Assets.keyOffset. Each row i takes seven cells from
	 * 9+i*7: played count, seat index, points, wins, draws, losses and goal difference.
	 * colorPalette[177+i] is 5 for the human's row and 0 otherwise. Example: i=2 fills cells
	 * 23..29.
	 */
	public static void fillPlayerRows(int[] group)
	{
	  sortSeatOrder(group);
	  if (Assets.turnCount == 1) {
	     for (int i = 0; i < 6; i++) {
	        byte seat = Assets.undoArray[i+Assets.keyOffset];
	        Assets.colorPalette[10+i*7] = seat;
	        Assets.colorPalette[9+i*7] = group[21+seat];
	        Assets.colorPalette[11+i*7] = group[31+seat*7];
	        Assets.colorPalette[12+i*7] = group[32+seat*7];
	        Assets.colorPalette[13+i*7] = group[33+seat*7];
	        Assets.colorPalette[14+i*7] = group[34+seat*7];
	        Assets.colorPalette[15+i*7] = group[37+seat*7];
	        Assets.colorPalette[177+i] = 0;
	        if (group[0+seat] == Assets.settings[29])
	           Assets.colorPalette[177+i] = 5;
	     }
	  }
  }

	/**
	 * Team 86 starts in competition 0, group 0: the groups are copied from roundOneGroups and
	 * channelTable[0][0] is then overwritten with 86, so the human sits at seat 0 of group 0, as
	 * settings[30] says. Any other team is first located in the group tables and its competition
	 * is then loaded.
	 */
	public static void startNewSeason()
	{
	  if (Assets.settings[29] == 86) {
	     Assets.settings[31] = 0;
	     Assets.settings[30] = 0;
	     Assets.settings[32] = 5;
	     groupSize = 4;
	     splitIntoGroups(roundOneGroups);
	     Assets.channelTable[0][0] = 86;
		} else {
	     locateGroupRound();
	     loadRoundTable();
	  }
  }

	/**
	 * Sets the group count (settings[32]) and groupSize for competition settings[31] and copies
	 * its table. Competition 0 is 5 groups of 4, 1 is 2 of 5, 2 is 9 of 6, 3 is 1 of 10, 4 is 1 of
	 * 6 and 5 is 1 of 4. These pairs must match the ones in locateGroupRound, or settings[30]
	 * names a different group. Other values of settings[31] change nothing.
	 */
	public static void loadRoundTable()
	{
	  switch (Assets.settings[31]) {
	     case 0:
	        Assets.settings[32] = 5;
	        groupSize = 4;
	        splitIntoGroups(roundOneGroups);
	        break;
	     case 1:
	        Assets.settings[32] = 2;
	        groupSize = 5;
	        splitIntoGroups(roundTwoGroups);
	        break;
	     case 2:
	        Assets.settings[32] = 9;
	        groupSize = 6;
	        splitIntoGroups(roundThreeGroups);
	        break;
	     case 3:
	        Assets.settings[32] = 1;
	        groupSize = 10;
	        splitIntoGroups(finalsGroups);
	        break;
	     case 4:
	        Assets.settings[32] = 1;
	        groupSize = 6;
	        splitIntoGroups(roundSixGroups);
	        break;
	     case 5:
	        Assets.settings[32] = 1;
	        groupSize = 4;
	        splitIntoGroups(roundFourGroups);
	        break;
	  }
  }

	/**
	 * Sets settings[31] to the first competition whose group list holds the human's team and
	 * settings[30] to its group; if none matches, [30] is left at -1 and [31] unchanged.
	 */
	public static void locateGroupRound()
	{
	  // The tables are tried in competition order and the first hit wins, so a team listed in two
	  // tables is placed in the earlier competition. settings[30] is overwritten by each failed
	  // search.
	  Assets.settings[30] = findGroupIndex(roundOneGroups, 5, 4);
	  if (Assets.settings[30] != -1) {
	     Assets.settings[31] = 0;
	     return;
	  }
	  Assets.settings[30] = findGroupIndex(roundTwoGroups, 2, 5);
	  if (Assets.settings[30] != -1) {
	     Assets.settings[31] = 1;
	     return;
	  }
	  Assets.settings[30] = findGroupIndex(roundThreeGroups, 9, 6);
	  if (Assets.settings[30] != -1) {
	     Assets.settings[31] = 2;
	     return;
	  }
	  Assets.settings[30] = findGroupIndex(finalsGroups, 1, 10);
	  if (Assets.settings[30] != -1) {
	     Assets.settings[31] = 3;
	     return;
	  }
	  Assets.settings[30] = findGroupIndex(roundSixGroups, 1, 6);
	  if (Assets.settings[30] != -1) {
	     Assets.settings[31] = 4;
	     return;
	  }
	  Assets.settings[30] = findGroupIndex(roundFourGroups, 1, 4);
	  if (Assets.settings[30] != -1) {
	     Assets.settings[31] = 5;
	     return;
	  }
  }

	/**
	 * Scans blocks of groupSize entries and returns the first block index that contains
	 * settings[29], or -1 after n blocks. The groupSize parameter hides the static field, which
	 * stays unchanged. Example: with size 4 and the team at index 9, the result is block 2.
	 */
	public static int findGroupIndex(int[] groups,int n, int groupSize)
	{
	  int g = 0;
	  do {
	     if (g >= n)
	        return -1;
	     for (int i = g * groupSize; i < (g * groupSize+groupSize); i++) {
	        if (groups[0+i] == Assets.settings[29])
	           return g;
	     }
	     g++;
	  } while(true);
  }

	/**
	 * Copies groupSize entries per group into a cleared row of channelTable; entries equal to -1
	 * stand for empty seats and lower the count at index 10, so they must come last in a block.
	 */
	public static void splitIntoGroups(int[] groups)
	{
	  // Rows 0..settings[32]-1 are rewritten. The clear loop zeroes all 137 cells, so stats,
	  // played counts and head-to-head points from the previous competition do not carry over.
	  int t = 0;
	  do {
	     if (t >= Assets.settings[32])
	        break;
	     for (int i = 0; i < 137; i++)
	        Assets.channelTable[t][i] = 0;

	     // Rows are filled from t*groupSize, so the table's blocks must be contiguous. A block of
	     // five ending in -1 gives channelTable[t][10] = 4.
	     int start = t * groupSize;
	     // Cell 10 holds the seat count; buildPairingSchedule, sortSeatOrder and indexOfTeam all
	     // stop at it.
	     Assets.channelTable[t][10] = groupSize;
	     for (int j = 0; j < groupSize; j++) {
	        Assets.channelTable[t][0+j] = groups[start + j];
	        if (groups[start + j] == -1)
	           Assets.channelTable[t][10]--;
	     }
	     t++;
	  } while(true);
  }

	/**
	 * Fills group[11..11+count-1] with a random order of round indices, which buildPairingSchedule
	 * reads as pivots. Callers pass teams minus one, the number of rounds for an even group. The
	 * &0xffff keeps the value non-negative before the modulo. count must stay at most 10 so the
	 * order ends before index 21, where played counts begin.
	 */
	public static void shuffleSlots(int[] group,int count)
	{
	  if (Assets.settings[31] == 1)
	     count++;
	  for (int i = 0; i < count; i++) {
	     boolean duplicate;
	     do {
	        // Draws a random permutation of 0..count-1 into group[11..] by rejection; the extra
	        // slot added in competition 1 supplies an extra round for the odd-sized groups of
	        // five.
	        group[11+i] = (Trig.nextRandom() & 0xffff) % count;
	        duplicate = false;
	        for (int j = 0; j < i; j++) {
	           if (group[11+j] == group[11+i])
	              duplicate = true;
	        }

	     } while (duplicate);
	  }

  }

	/**
	 * Linear search over the group[10] filled seats; returns the seat, not the rank, or -1.
	 */
	public static int indexOfTeam(int[] group,int id)
	{
	  for (int i = 0; i < group[10]; i++) {
	     if (group[0+i] == id)
	        return i;
	  }

	  return -1;
  }

	/**
	 * Fills pairings for round `round` of a group of `count` teams and sets Assets.pairingCount.
	 * With settings[7] at 2, the fixed four-team schedule is used instead and the shuffled order
	 * is not read.
	 */
	public static void buildPairingSchedule(int[] group,int round,int count)
	{
	  int teamCount = count;
	  if (Assets.settings[7] == 2) {
	     setFixedPairings(round);
	  } else {
	     // An odd count gets a phantom seat equal to the original count. Any pair containing it
	     // becomes a bye and is dropped below.
	     if ((count & 1) != 0)
	        count++;
	     // The pivot comes from the shuffled order, so its value, not the round number, picks
	     // which rotation is played. A negative value k stands for rotation -k-1 with the sides
	     // swapped.
	     int pivot = group[11+round];
	     int offset;
	     if (pivot < 0)
	        offset = -pivot-1;
	     else
	        offset = pivot;
	     Assets.pairingCount = 0;
	     int step;
	     // Circle method: seat count-1 stays fixed while the others rotate. Example for four
	     // teams: offset 0 gives step 0 and pairs (0,3),(1,2); offset 1 gives step 2 and
	     // (3,2),(0,1); offset 2 gives step 1 and (1,3),(2,0). Over three rounds, seat 0 meets 3,
	     // 1 and 2.
	     if ((offset & 1) == 0)
	        step = offset/2;
	     else
	        step = (count-1)/2+offset/2+1;
	     // round-robin rotation; a negative pivot swaps home and away
	     for (int k = 0; k < count/2; k++) {
	        int home = (step+k)%(count-1);
	        int away;
	        // Odd offsets make the fixed seat play at home, so its home and away rounds alternate.
	        if (k == 0) {
	           if ((offset & 1) != 0) {
	              away = home;
	              home = count-1;
	           } else {
	              away = count-1;
	           }
	        } else {
	           away = (count-1-k+step)%(count-1);
	        }
	        // Seats past the real count (the phantom) become -1. The pair is still written, but
	        // pairingCount does not advance, so the next pair overwrites it or it lies beyond the
	        // valid range.
	        if (away >= teamCount)
	           away = -1;
	        if (home >= teamCount)
	           home = -1;
	        if (pivot < 0) {
	           pairings[Assets.pairingCount][0] = (byte)away;
	           pairings[Assets.pairingCount][1] = (byte)home;
	        } else {
	           pairings[Assets.pairingCount][0] = (byte)home;
	           pairings[Assets.pairingCount][1] = (byte)away;
	        }
	        if (home != -1 && away != -1)
	           Assets.pairingCount++;
	     }
	  }
  }

	/**
	 * Ranks the runners-up of the nine groups of competition 2 and returns the group whose
	 * runner-up comes last. For groups 0..7, the runner-up is taken from undoArray[1], and the
	 * seat at undoArray[5] is the one whose head-to-head points are subtracted. Group 8 copies its
	 * runner-up's figures without that subtraction.
	 */
	public static int computeBestSeed()
	{
	  int runnerUp = 0;
	  byte seat = 0;
	  // scratch is laid out like a group row so sortSeatOrder can rank it. Seat t holds group t's
	  // runner-up id at index t and its points, goal difference and goals for at 31, 37 and 35
	  // plus t*7, the only stats ranksBelow reads.
	  int scratch[] = new int[137];
	  for (int t = 0; t < 8; t++) {
	     sortSeatOrder(Assets.channelTable[t]);
	     // order aliases Assets.undoArray, so it must be read before the next sort overwrites it.
	     byte order[] = Assets.undoArray;
	     runnerUp = order[1];
	     seat = order[2+3];
	     scratch[0+t] = Assets.channelTable[t][0+runnerUp];
	     // The sort is done first so that undoArray holds this group's order; the runner-up's
	     // points are reduced by what they took against the fifth placed seat, so groups with an
	     // extra team compare fairly.
	     scratch[31+t*7] = Assets.channelTable[t][31+runnerUp*7] - Assets.channelTable[t][101+(runnerUp*6+seat)];
	     scratch[37+t*7] = Assets.channelTable[t][37+runnerUp*7];
	     scratch[35+t*7] = Assets.channelTable[t][35+runnerUp*7];
	  }
	  int ninthGroup = 8;
	  sortSeatOrder(Assets.channelTable[ninthGroup]);
	  byte order[] = Assets.undoArray;
	  seat = order[1];
	  scratch[0+ninthGroup] = Assets.channelTable[ninthGroup][0+seat];
		scratch[31+ninthGroup*7] = Assets.channelTable[ninthGroup][31+seat*7];
		scratch[37+ninthGroup*7] = Assets.channelTable[ninthGroup][37+seat*7];
		scratch[35+ninthGroup*7] = Assets.channelTable[ninthGroup][ninthGroup*7+35];
	  // Nine groups are ranked as if they were seats of one table; the returned index is the group
	  // whose runner-up ranks last, which becomes byeGroup.
	  scratch[10] = 9;
	  sortSeatOrder(scratch);
	  return Assets.undoArray[8];
  }

	/**
	 * Copies the playoff match containing settings[29] into settings2: 200 and 233 get home, 201
	 * and 234 get away. settings2[196] is set to 11 when readRating(0, home) exceeds 80, else 10.
	 * If several matches qualify, the last one wins. Then selectedEntry is set to 1 and
	 * settings[8] is copied into Assets.entryIndex.
	 */
	public static void setupPendingMatch()
	{
	  for (int m = 0; m < matchCount; m++) {
	     if (matches[m][0] == Assets.settings[29] || matches[m][1] == Assets.settings[29]) {
	        Assets.settings2[200] = Assets.settings2[233] = matches[m][0];
	        Assets.settings2[201] = Assets.settings2[234] = matches[m][1];
	        if (Assets.readRating(0, Assets.settings2[200]) > 80)
	           Assets.settings2[196] = 11;
	        else
	           Assets.settings2[196] = 10;
	     }
	  }

	  Assets.selectedEntry = 1;
	  Assets.entryIndex = Assets.settings[8];
  }

	/**
	 * Plays every playoff match. The human's match takes the given packed score; the others are
	 * simulated with draws broken. Scores are packed as away<<16 | home, so the low byte is home
	 * goals; for example 0x00020001 is 1-2. A level score, possible only through the human's
	 * score, goes to the away team. colorPalette[90+m] and [102+m] mark the human's side, and
	 * [12+m*4] and [13+m*4] show the goals.
	 */
	public static void playPlayoffMatches(int score)
	{
	  for (int m = 0; m < matchCount; m++) {
	     int result;
	     if (matches[m][0] != Assets.settings[29] && matches[m][1] != Assets.settings[29]) {
	        result = simulateMatch(matches[m][0], matches[m][1], true);
	        Assets.colorPalette[90+m] = 0;
	        Assets.colorPalette[102+m] = 0;
	     } else {
	        result = score;
	        if (matches[m][0] == Assets.settings[29]) {
	           Assets.colorPalette[90+m] = 5;
	           Assets.colorPalette[102+m] = 0;
	        } else {
	           Assets.colorPalette[90+m] = 0;
	           Assets.colorPalette[102+m] = 5;
	        }
	     }
	     int homeGoals = result&0xff;
	     int awayGoals = result>>16;
	     Assets.colorPalette[12+m*4] = homeGoals;
	     Assets.colorPalette[13+m*4] = awayGoals;
	     if (homeGoals > awayGoals)
	        groupWinners[m] = matches[m][0];
	     else
	        groupWinners[m] = matches[m][1];
	  }
  }

	/**
	 * Builds the current round's pairings for the human's group and copies the human's pairing
	 * into settings2, as setupPendingMatch does. With fixed pairings, settings2[196] comes from
	 * pairOutcomes[group*6+round*2+k]: six entries per group for three rounds of two pairings.
	 * Example: group 3, round 1, pairing 1 reads entry 21. Otherwise the rating test against 80
	 * decides it. It also saves stage, group and competition, plus the played count at index 21,
	 * which is seat 0's.
	 */
	public static void selectCurrentMatch(int[] group)
	{
	  buildPairingSchedule(group, Assets.settings[1], group[10]);
	  for (int k = 0; k < Assets.pairingCount; k++) {
	     if (group[0+pairings[k][0]] == Assets.settings[29] || group[0+pairings[k][1]] == Assets.settings[29]) {
	        Assets.settings2[200] = Assets.settings2[233] = group[0+pairings[k][0]];
	        Assets.settings2[201] = Assets.settings2[234] = group[0+pairings[k][1]];
	        if (Assets.settings[7] == 2) {
	           int outcome = Assets.settings[30]*6+Assets.settings[1]*2+k;
	           Assets.settings2[196] = pairOutcomes[outcome];
	        } else if (Assets.readRating(0, Assets.settings2[200]) > 80) {
	           Assets.settings2[196] = 11;
	        } else {
	           Assets.settings2[196] = 10;
	        }
	        Assets.selectedEntry = Assets.settings[7];
	        Assets.lastEntry = Assets.settings[30];
	        Assets.entryStep = Assets.settings[31];
	        Assets.playedCount = Assets.channelTable[Assets.settings[30]][21];
	     }
	  }
  }

	/**
	 * Writes the two team descriptions of each valid pairing into consecutive cacheRows[0] cells.
	 * colorPalette[74+k] is set to 1 for those rows and to 0 for the rest of the five.
	 */
	public static void recordPairings(int[] group)
	{
	  int pos = 0;
	  int k;
	  for (k = 0; k < Assets.pairingCount; k++) {
	     Assets.cacheRows[0][pos] = Assets.copyBuffer(Assets.cacheRows[0][pos],Assets.getDescription(group[0+pairings[k][0]]));
	     Assets.cacheRows[0][pos+1] = Assets.copyBuffer(Assets.cacheRows[0][pos+1],Assets.getDescription(group[0+pairings[k][1]]));
	     pos += 2;
	     Assets.colorPalette[74+k]= 1;
	  }
	  for (; k < 5; k++)
	     Assets.colorPalette[74+k] = 0;

  }

	/**
	 * Maps 0 to 'A', 1 to 'B' and so on by ASCII offset.
	 */
	public static char toLetter(int teamId)
	{
	  return (char)(65+teamId);
  }

	/**
	 * Builds a random layout. Every cell starts at -1 and layout[0] is 86; each slot set is then
	 * filled with distinct ids drawn from the front of a table, and single picks go to layout[22]
	 * and layout[2]. The human's team is placed last, so it overwrites its competition's first
	 * slot if the draw did not include it. While a target slot is still -1, isSlotTaken(-1) is
	 * true, so empty-seat entries are never drawn into slot sets.
	 */
	public static void generateLayout()
	{
	  for (int i = 0; i < 32; i++)
	     layout[i] = -1;

	  layout[0] = 86;
	  fillRandomSlots(5,20,roundOneGroups,slotsRoundZero);
	  fillRandomSlots(4,10,roundTwoGroups,slotsRoundOne);
	  fillRandomSlots(9,53,roundThreeGroups,slotsRoundTwo);
	  fillRandomSlots(4,53,roundThreeGroups,slotsRoundThree);
	  fillRandomSlots(3,6,roundSixGroups,slotsRoundFour);
	  int idx = (Trig.nextRandom() & 0xff) % 4;
	  layout[22] = roundFourGroups[idx];
	  idx = (Trig.nextRandom() & 0xff) % 10;
	  layout[2] = finalsGroups[idx];
	  fillRandomSlots(4,10,finalsGroups,slotsRoundFive);
	  placePlayerSlot();
  }

	/**
	 * Fills slots[0..n-1] with ids picked uniformly from table[0..count-1], redrawing any id
	 * already in layout. It loops until a free id turns up, so the first count entries must hold
	 * at least n ids not yet placed.
	 */
	public static void fillRandomSlots(int n, int count, int table[], int slots[])
	{
	  for (int j = 0; j < n; j++) {
	     boolean filled = false;
	     do {
	        if (filled)
	           break;
	        int index = (Trig.nextRandom() & 0xff) % count;
	        int teamId = table[index];
	        if (!isSlotTaken(teamId)) {
	           layout[ slots[j]] = teamId;
	           filled = true;
	        }
	     } while (true);
	  }

  }

	/**
	 * Linear scan of all 32 cells; -1 counts as taken while any cell is still empty.
	 */
	public static boolean isSlotTaken(int teamId)
	{
	  for (int i = 0; i < 32; i++) {
	     if (layout[i] == teamId)
	        return true;
	  }

	  return false;
  }

	/**
	 * Does nothing when the human's id is already in layout. Otherwise it finds the human's
	 * competition, which also rewrites settings[30] and settings[31], and writes the id over that
	 * competition's first slot, or over layout[22] for competition 5. If no table holds the id,
	 * settings[31] keeps its earlier value and that case is used.
	 */
	public static void placePlayerSlot()
	{
	  if (isSlotTaken(Assets.settings[29]))
	     return;
	  locateGroupRound();
	  switch (Assets.settings[31]) {
	     case 0:
	        layout[slotsRoundZero[0]] = Assets.settings[29];
	        break;
	     case 1:
	        layout[slotsRoundOne[0]] = Assets.settings[29];
	        break;
	     case 2:
	        layout[slotsRoundTwo[0]] = Assets.settings[29];
	        break;
	     case 3:
	        layout[slotsRoundFive[0]] = Assets.settings[29];
	        break;
	     case 4:
	        layout[slotsRoundFour[0]] = Assets.settings[29];
	        break;
	     case 5:
	        layout[22] = Assets.settings[29];
	        break;
	  }
  }

	/**
	 * The layout is read as eight groups of four; channelTable is created again with nine rows so
	 * that the ninth row used by computeBestSeed stays empty.
	 */
	public static void startRoundOne()
	{
	  // settings[30] becomes the human's group in this layout. The human's id must be in layout,
	  // since settings[30] is used as a row index further down.
	  Assets.settings[30] = findGroupIndex(layout, 8, 4);
	  Assets.settings[32] = 8;
	  groupSize = 4;
	  Assets.channelTable = null;
	  Assets.channelTable = new int[9][137];
	  splitIntoGroups(layout);
	  // Stage 2 selects the fixed four-team schedule in buildPairingSchedule, and the round
	  // counter settings[1] restarts at 0.
	  Assets.settings[7] = 2;
	  Assets.settings[0] = 1;
	  Assets.settings[1] = 0;
	  // Each group gets a new random order using group 0's count minus one (3 for groups of four).
	  // buildPairingSchedule does not read it while stage 2 is set.
	  for (int t = 0; t < Assets.settings[32]; t++)
	     shuffleSlots(Assets.channelTable[t], Assets.channelTable[0][10]-1);

	  selectCurrentMatch(Assets.channelTable[Assets.settings[30]]);
	  Assets.writeSave();
  }

	/**
	 * Builds the playoff pairs of competition settings[31] from the final tables. Competition 1
	 * pairs the third-placed teams of its two groups, or the human against 67 for any other
	 * settings[8]. Competition 2 pairs the runners-up of consecutive groups. Competitions 3, 4 and
	 * 5 set the fifth, fourth and first of their single group against 20, 98 and 8. Competition 0
	 * leaves matches and matchCount as they were.
	 */
	public static void loadRoundMatchups()
	{
	  switch (Assets.settings[31]) {
	     case 0:
	        break;
	     case 1:
	        matchCount = 1;
	        if (Assets.settings[8] == 1 || Assets.settings[8] == 0) {
	           sortSeatOrder(Assets.channelTable[0]);
	           // order aliases undoArray, so after the second sort it holds group 1's ranking,
	           // which is what the second read uses.
	           byte order[] = Assets.undoArray;
	           matches[0][0] = Assets.channelTable[0][0+order[2]];
	           sortSeatOrder(Assets.channelTable[1]);
	           matches[0][1] = Assets.channelTable[1][0+order[2]];
	        } else {
	           matches[0][0] = Assets.settings[29];
	           matches[0][1] = 67;
	        }
	        break;
	     case 2:
	     {
		     matchCount = 4;
		     int group = 0;
		     // Groups are taken two at a time and byeGroup is stepped over, leaving eight of the
		     // nine. Example: with byeGroup 3, the pairs are groups (0,1), (2,4), (5,6) and (7,8).
		     for (int i = 0; i < matchCount; i++) {
		        if (group == byeGroup)
		           group++;
		        sortSeatOrder(Assets.channelTable[group]);
		        byte order[] = Assets.undoArray;
		        matches[i][0] = Assets.channelTable[group][0+order[1]];
		        if (++group == byeGroup)
		           group++;
		        sortSeatOrder(Assets.channelTable[group]);
		        matches[i][1] = Assets.channelTable[group][0+order[1]];
		        group++;
		     }
		  }
	     break;
	     case 3:
	     {
	        matchCount = 1;
	        sortSeatOrder(Assets.channelTable[0]);
	        byte order[] = Assets.undoArray;
	        matches[0][0] = Assets.channelTable[0][0+order[4]];
	        matches[0][1] = 20;
	     }
	        break;
	     case 4:
	     {
	        matchCount = 1;
	        sortSeatOrder(Assets.channelTable[0]);
	        byte order[] = Assets.undoArray;
	        matches[0][0] = Assets.channelTable[0][0+order[3]];
	        matches[0][1] = 98;
	     }
	        break;
	     case 5:
	     {
	        matchCount = 1;
	        sortSeatOrder(Assets.channelTable[0]);
	        byte order[] = Assets.undoArray;
	        matches[0][0] = Assets.channelTable[0][0+order[0]];
	        matches[0][1] = 8;
	     }
	        break;
	  }
  }

	/**
	 * Copies qualifiers into roundSeeds: the winners of the five groups of competition 0, the top
	 * two of each group of competition 1 (entries 0..3), the nine winners of competition 2, and
	 * the top four or top three of competitions 3 and 4. Competition 5 adds none.
	 */
	public static void assignRoundSlots()
	{
	  switch (Assets.settings[31]) {
	     case 0:
	        for (int i = 0; i < 5; i++) {
	           loadShuffledRow(Assets.channelTable[i],1,i);
	           // Team 86 in a seed slot means that group's runner-up takes the place; undoArray
	           // still holds that group's order from loadShuffledRow.
	           if (roundSeeds[i] == 86)
	              roundSeeds[i] = Assets.channelTable[i][0+Assets.undoArray[1]];
	        }
	        break;
	     case 1:
	        for (int i = 0; i < 2; i++)
	           loadShuffledRow(Assets.channelTable[i],2,i*2);
	        break;
	     case 2:
	        for (int i = 0; i < 9; i++)
	           loadShuffledRow(Assets.channelTable[i],1,i);
	        break;
	     case 3:
	        loadShuffledRow(Assets.channelTable[0],4,0);
	        break;
	     case 4:
	        loadShuffledRow(Assets.channelTable[0],3,0);
	        break;
	  }
  }

	/**
	 * Starts from defaultLayout, writes this competition's seeds into its slot set, then adds its
	 * playoff winners. groupWinners[0] goes to layout[22] for competitions 1 and 5 and to
	 * layout[2] for 3 and 4; competition 2 writes matchCount winners to slotsRoundThree. The
	 * counts match assignRoundSlots and loadRoundMatchups, so those must run first.
	 */
	public static void buildLayout()
	{
	  System.arraycopy(defaultLayout, 0, layout, 0, 32);
	  switch (Assets.settings[31]) {
	     case 0:
	        for (int i = 0; i < 5; i++)
	           layout[slotsRoundZero[i]] = roundSeeds[i];

	        break;
	     case 1:
	        for (int i = 0; i < 4; i++)
	           layout[slotsRoundOne[i]] = roundSeeds[i];

	        layout[22] = groupWinners[0];
	        break;
	     case 2:
	        for (int i = 0; i < 9; i++)
	           layout[slotsRoundTwo[i]] = roundSeeds[i];

	        for (int i = 0; i < matchCount; i++)
	           layout[slotsRoundThree[i]] = groupWinners[i];

	        break;
	     case 3:
	        for (int i = 0; i < 4; i++)
	           layout[slotsRoundFive[i]] = roundSeeds[i];

	        layout[2] = groupWinners[0];
	        break;
	     case 4:
	        for (int i = 0; i < 3; i++)
	           layout[slotsRoundFour[i]] = roundSeeds[i];

	        layout[2] = groupWinners[0];
	        break;
	     case 5:
	        layout[22] = groupWinners[0];
	        break;
	  }
  }

	/**
	 * Settles playoffs the human does not play by coin flip instead of simulation. Competition 1
	 * first keeps one of its two third-placed teams at random against 67, then picks that match's
	 * winner at random. Other competitions pick one side of each of the matchCount matches.
	 */
	public static void choosePairs()
	{
	  if (Assets.settings[31] == 1) {
	     int i = (Trig.nextRandom() & 0xff) % 2;
	     matches[0][0] = matches[0][i];
	     matches[0][1] = 67;
	     i = (Trig.nextRandom() & 0xff) % 2;
	     groupWinners[0] = matches[0][i];
	     return;
	  }
	  int m = 0;
	  do {
	     if (m >= matchCount)
	        break;
	     int i = (Trig.nextRandom() & 0xff) % 2;
	     groupWinners[m] = matches[m][i];
	     m++;
	  } while (true);
  }

	/**
	 * Finds the human's seat and the first round among 0..4 in which no pairing contains it, then
	 * swaps that round's order entry with the entry at 11 so the bye comes first. If the first
	 * round is already a bye, or the human plays in all five, nothing moves; in the second case
	 * entry 11 is swapped with itself.
	 */
	public static void movePlayerByeFirst()
	{
	  int byeRound = 0;
	  int seat = indexOfTeam(Assets.channelTable[Assets.settings[30]], Assets.settings[29]);
	  int round = 0;
	  // find the first round in which the player's team has no opponent
	  while (round < 5) {
	     boolean playing = false;
	     buildPairingSchedule(Assets.channelTable[Assets.settings[30]], round, Assets.channelTable[Assets.settings[30]][10]);
	     for (int k = 0; k < Assets.pairingCount; k++) {
	        if (pairings[k][0] == seat || pairings[k][1] == seat) {
	           playing = true;
	           break;
	        }
	     }
	     if (playing) {
	        round++;
	        continue;
	     }
	     if (round == 0)
	        return;
	     byeRound = round;
	     break;
	  }
	  int first = Assets.channelTable[Assets.settings[30]][11];
	  Assets.channelTable[Assets.settings[30]][11] = Assets.channelTable[Assets.settings[30]][11+byeRound];
	  Assets.channelTable[Assets.settings[30]][11+byeRound] = first;
  }

	/**
	 * Handles one camera step. Input bits in kind are read only once the camera has reached its
	 * target: 1 zooms out, 2 zooms in, and 4 and 8 move the selection up and down. The target is
	 * then worked out from zoomLevel and selectedRow. curX/curY move 8 pixels per call toward it,
	 * snapping when closer than 8, and refreshTicks is set to ask for a redraw.
	 */
	public static void updateCamera(int kind)
	{
	  int scaledHeight = Assets.sprites[17].getCellHeight(0)*2;
	  int focusColumn = 0;
	  int marginX = 30;
	  int offsetX = 0;
	  // sideRounds, log2 of the teams per side, is the number of bracket columns per side; zoom
	  // runs from 0 to 2 * sideRounds, moving out through one side and back along the other, which
	  // is why the row shift turns round above sideRounds.
	  int sideRounds = Trig.log2Ceil(Assets.statBytes[3]>>1);
	  int centreY = 320-scaledHeight>>1;
	  if (curX == targetX && curY == targetY) {
	     if ((kind & 1) != 0) {
	        zoomLevel--;
	        if (zoomLevel > sideRounds)
	           selectedRow >>= 1;
	        else
	           selectedRow <<= 1;
	     } else {
	        if ((kind & 2) != 0) {
	           zoomLevel++;
	           // Example on the first side: zooming from column 0 to column 1 turns selectedRow 3
	           // into 1, the box that pair feeds.
	           if (zoomLevel > sideRounds)
	              selectedRow <<= 1;
	           else
	              selectedRow >>= 1;
	        } else {
		        if ((kind & 4) != 0)
		           selectedRow--;
		        else
		        if ((kind & 8) != 0)
		           selectedRow++;
		     }
		  }
	  }
	  zoomLevel = Trig.max(zoomLevel, 0);
	  zoomLevel = Trig.min(zoomLevel,sideRounds<<1);
	  // For a 16-entry bracket, sideRounds is 3 and zoomLevel runs 0..6; levels 4, 5 and 6 map
	  // back to columns 2, 1 and 0 of the other side.
	  if (zoomLevel > sideRounds)
	     focusColumn = Trig.abs((sideRounds<<1)-zoomLevel);
	  else
	     focusColumn = zoomLevel;
	  // columnRows is the number of rows in the focused column; at the final it is 0, and the
	  // selection is forced to 0.
	  int columnRows = Assets.statBytes[3]>>focusColumn+1>>1;
	  // The shifts above parse as (statBytes[3] >> (focusColumn+1)) >> 1. With 16 entries, columns
	  // 0..3 give 4, 2, 1 and 0 rows, so in column 0 the row is clamped to 0..3.
	  selectedRow = Trig.max(selectedRow,0);
	  selectedRow = Trig.min(selectedRow,columnRows-1);
	  if (zoomLevel > sideRounds)
	     marginX += offsetX;
	  if (columnRows == 0) {
	     focusColumn--;
	     selectedRow = 0;
	     offsetX += 0;
	  }
	  // 195 is the column pitch, the same amount drawBracket advances columnX by, so each zoom
	  // step slides one column. targetX works out to 30 - zoomLevel*195, as offsetX stays 0.
	  targetX = marginX+-zoomLevel*195-offsetX;
	  int columnTop = 0;
	  int columnMid = 0;
	  int gap = 40;
	  // fullHeight is the first column's height. For 16 entries that is four boxes with three
	  // 40-pixel gaps, the same value drawBracket records as fullHeight after its first column.
	  int rows = (Assets.statBytes[3]>>2)-1;
	  int fullHeight = rows*(scaledHeight+40)+scaledHeight;
	  // Replays drawBracket's column spacing up to the focused column. Each inner column starts
	  // half a box-plus-gap below the previous one, and the gap is recomputed so the remaining
	  // boxes spread over the first column's height.
	  if (focusColumn > 0) {
		  for (int column = 0; column < focusColumn; column++) {
		     if (column == 0) {
		        columnTop = 0;
		        gap = 40;
		     } else {
		        columnTop = columnMid;
		     }
		     int pairs = Assets.statBytes[3]>>2>>column+1;
		     columnMid = columnTop+(scaledHeight+gap>>1);
		     if (pairs-2 >= 0 && column != focusColumn) {
		        gap = (fullHeight-(columnMid+scaledHeight)*2-(pairs-2)*scaledHeight)/(pairs-1);
		     }
		     columnTop = columnMid;
		  }
	  }
	  // Places the selected box's top at centreY, which is (320 - box height) / 2 by operator
	  // precedence.
	  targetY = centreY+-(columnTop+(scaledHeight+gap)*selectedRow);
	  if (curX != targetX || curY != targetY) {
	     if (curX != targetX) {
	        if (curX > targetX)
	           curX -= 8;
	        else
	        if (curX < targetX)
	           curX += 8;
	     }
	     if (curY != targetY) {
	        if (curY > targetY)
	           curY -= 8;
	        else
	        if (curY < targetY)
	           curY += 8;
	     }
	     if (Trig.abs(curY-targetY) < 8)
	        curY = targetY;
	     if (Trig.abs(curX-targetX) < 8)
	        curX = targetX;
	     Assets.refreshTicks = 1;
	  }
  }

	/**
	 * Draws both halves of the knockout bracket as mirrored columns, then the final box and the
	 * title. Each column draws pairs boxes per side, with connectors from even-numbered boxes to
	 * the next column, then fills names from nameTable in entry order, left side first. Round 0
	 * lists every entry with its earlier scores. The current round lists live entries without
	 * scores. Earlier rounds list the entries that have a score for that round, and later rounds
	 * stay empty.
	 */
	public static void drawBracket(Canvas2 canvas)
	{
	  int round = 0;
	  int fullHeight = 0;
	  int depth = 0;
	  int rowY = 0;
	  SdkString scoreText = new SdkString();
	  int textMargin = Assets.sprites[17].getCellHeight(0)-Assets.getLineHeight(1)>>1;
	  int boxHeight = Assets.sprites[17].getCellHeight(0)*2;
	  int columnX = 0;
	  int columnY = 0;
	  canvas.setClip(0, 0, 180, 320);
	  int gap = 40;
	  // depth is log2 of the entries per side, 3 for 16, and it falls by one per column. So the
	  // right side's offset sideX shrinks by 390 while columnX grows by 195: right boxes sit at
	  // 1170, 975 and 780, against left boxes at 0, 195 and 390.
	  for (int n = Assets.statBytes[3]>>1; n > 1; n >>= 1)
	     depth++;
	  int teams = Assets.statBytes[3]>>1;
	  while (teams > 0) {
	     int pairs = teams>>1;
	     if (pairs > 0) {
	        int columnTop = columnY;
	        int entry = 0;
	        for (int m = 0; m < pairs; m++) {
	           canvas.setColor(0);
	           for (int side = 0; side < 2; side++) {
	              int sideX = side*((depth-1)*2*195+120+120+150);
	              Assets.drawTiles(canvas, Assets.sprites[17], 0, curX+sideX+columnX, curY+columnY, 120);
	              Assets.drawTiles(canvas, Assets.sprites[17], 0, curX+sideX+columnX, curY+columnY+(boxHeight>>1), 120);
	              Assets.drawTileGrid(canvas, Assets.sprites[7], curX+sideX+columnX-1, curY+columnY-1, 122, boxHeight+2, 3, 3);
	              canvas.setClip(0, 0, 180, 320);
	              if (side == 0) {
	                 if (pairs > 1) {
	                    if ((m & 1) == 0)
	                       drawBracketLine(canvas, curX+columnX+120, curY+columnY+(boxHeight>>1), curX+columnX+120+75+60, curY+columnY+(boxHeight>>1)+boxHeight+gap, curX+columnX+120, curY+columnY+(boxHeight>>1)+boxHeight+gap);
	                 } else {
		               drawBracketLine(canvas, curX+columnX+120, curY+columnY+(boxHeight>>1), curX+columnX+120+75+60, curY+columnY+(boxHeight>>1), curX+columnX+120+75+60, curY+columnY+(boxHeight>>1));
		            }
	              } else if (pairs > 1) {
	                 if ((m & 1) == 0)
	                    drawBracketLine(canvas, curX+sideX+columnX, curY+columnY+(boxHeight>>1), curX+sideX+columnX-75-60, curY+columnY+(boxHeight>>1), curX+sideX+columnX, curY+columnY+(boxHeight>>1)+boxHeight+gap);
	              } else {
	                 drawBracketLine(canvas, curX+sideX+columnX-75-60, curY+columnY+(boxHeight>>1), curX+sideX+columnX-2, curY+columnY+(boxHeight>>1), curX+sideX+columnX-2, curY+columnY+(boxHeight>>1));
	              }
	           }
	           columnY += boxHeight+gap;
	        }
	        // Entries are consumed in nameTable order: m below pairs is the left side, the rest
	        // the right side. rowY restarts at the column top when each side begins.
	        for (int m = 0; m < pairs<<1; m++) {
	           int sideX;
		        if (m >= pairs)
		           sideX = (depth-1)*2*195+120+120+150;
		        else
		           sideX = 0;
	           if (m == 0 || m == pairs)
	              rowY = columnTop;
	           if (round <= Assets.statBytes[25]) {
	              if (round == 0) {
		              for (int line = 0; line < 2; line++) {
		                 int textY = line*(boxHeight-Assets.getLineHeight(1)-textMargin*2)+textMargin;
		                 int colour = 0;
		                 if (Assets.nameTable[entry][1] == Assets.statBytes[0])
		                    colour = 5;
		                 Assets.drawSpriteAt(curX+sideX+columnX+5, curY+textY+rowY, 1, Assets.pageLabels[entry], 0, Assets.pageLabels[entry].length(), colour, 255, 20);
		                 if (round < Assets.statBytes[25]) {
			                 Assets.codeBuilder.setLength(0);
			                 Assets.codeBuilder.append(Assets.nameTable[entry][3+round]);
			                 scoreText = Assets.copyBuffer(scoreText, Assets.codeBuilder);
			                 Assets.drawSpriteAt(curX+120-10+sideX+columnX-5, curY+textY+rowY, 1, scoreText, 0, scoreText.length(), colour, 255, 20);
		                 }
		                 entry++;
	                 }
	              } else if (round == Assets.statBytes[25]) {
	                 for (int line = 0; line < 2; line++) {
	                    int textY = line*(boxHeight-Assets.getLineHeight(1)-textMargin*2)+textMargin;
	                    // nextUnplayed skips knocked-out entries, so the current round shows the
	                    // survivors in bracket order.
	                    entry = nextUnplayed(entry);
	                    System.out.println((new StringBuffer()).append("draw team id 2").append(entry).toString());
	                    int colour = 0;
	                    if (Assets.nameTable[entry][1] == Assets.statBytes[0])
	                       colour = 5;
	                    Assets.drawSpriteAt(curX+sideX+columnX+5, curY+textY+rowY, 1, Assets.pageLabels[entry], 0, Assets.pageLabels[entry].length(), colour, 255, 20);
	                    entry++;
	                 }

	        	  } else {
	        		  for (int line = 0; line < 2; line++) {
		                 int textY = line*(boxHeight-Assets.getLineHeight(1)-textMargin*2)+textMargin;
		                 // nextWithSlot finds entries with a score in column 3+round, that is,
		                 // those that played that round, since assignRoundScores sets that column
		                 // to -1 for every entry before scoring.
		                 entry = nextWithSlot(round, entry);
		                 int colour = 0;
		                 if (Assets.nameTable[entry][1] == Assets.statBytes[0])
		                    colour = 5;
		                 System.out.println((new StringBuffer()).append("draw team id3 ").append(entry).toString());
		                 Assets.drawSpriteAt(curX+sideX+columnX+5, curY+textY+rowY, 1, Assets.pageLabels[entry], 0, Assets.pageLabels[entry].length(), colour, 255, 20);
		                 Assets.codeBuilder.setLength(0);
		                 Assets.codeBuilder.append(Assets.nameTable[entry][3+round]);
		                 scoreText = Assets.copyBuffer(scoreText, Assets.codeBuilder);
		                 Assets.drawSpriteAt(curX+120-10+sideX+columnX-5, curY+textY+rowY, 1, scoreText, 0, scoreText.length(), colour, 255, 20);
		                 entry++;
	                 }
	        	  }
	           }
	           rowY += boxHeight+gap;
	        }
	        columnX += 195;
	        // After the first column, its bottom becomes fullHeight, and the next column starts
	        // half a box-plus-gap lower. The gap formula spreads the next column's boxes between
	        // that top and its mirror at the bottom.
	        int columnBottom = columnY-gap;
	        if (round == 0)
	           fullHeight = columnBottom;
	        columnY = columnTop+(boxHeight+gap>>1);
	        int nextPairs = pairs>>1;
	        if (nextPairs-2 >= 0)
	           gap = (fullHeight-(columnY+boxHeight)*2-(nextPairs-2)*boxHeight)/(nextPairs-1);
	     } else {
	        // With no pairs left this is the final. It is centred on fullHeight and shows the two
	        // live entries only when statBytes[29] is 2.
	        int finalY = curY+(fullHeight-boxHeight>>1);
	        Assets.drawTiles(canvas, Assets.sprites[17], 0, curX+columnX-1, finalY, 121);
	        Assets.drawTiles(canvas, Assets.sprites[17], 0, curX+columnX-1, finalY+(boxHeight>>1), 121);
	        Assets.drawTileGrid(canvas, Assets.sprites[7], curX+columnX-1-1, finalY-1, 122, boxHeight+2, 3, 3);
	        canvas.setClip(0, 0, 180, 320);
	        if (Assets.statBytes[29] == 2) {
	           int entry = 0;
	           for (int line = 0; line < 2; line++) {
	              entry = nextUnplayed(entry);
	              int colour = 0;
	              if (Assets.nameTable[entry][1] == Assets.statBytes[0])
	                 colour = 5;
	              int textY = line*(boxHeight-Assets.getLineHeight(1)-textMargin*2)+textMargin;
	              Assets.drawSpriteAt(curX+columnX+60, finalY+textY, 1, Assets.pageLabels[entry], 0, Assets.pageLabels[entry].length(), colour, 255, 17);
	              entry++;
	           }

	        }
	     }
	   depth--;
	   teams >>= 1;
	   round++;
	  }
	  Assets.sprites[5].drawCell(canvas, 0, 0, 0, 0, 20, 0);
	  Assets.drawText(Assets.titleText, 0, 250, 0);
	  Assets.drawSpriteAt(4, 12, 3, Assets.titleText, 0, Assets.titleText.length(), 0, 255, 20);
  }

	/**
	 * Draws a two-pixel-thick connector in one colour. It draws a horizontal run from x1 to x2 at
	 * y1 and, when y3 differs from y1, a vertical run at x2 down to y3 and a horizontal run back
	 * to x3. With y1 equal to y3, only the first run is drawn.
	 */
	public static void drawBracketLine(Canvas2 canvas, int x1, int y1, int x2, int y2, int x3,
			int y3)
	{
	  canvas.setColor(0xf0b929);
	  canvas.drawLine(x1, y1, x2, y1);
	  canvas.setColor(0xf0b929);
	  canvas.drawLine(x1, y1-1, x2+1, y1-1);
	  if (y1 != y3) {
	     canvas.setColor(0xf0b929);
	     canvas.drawLine(x2, y1, x2, y3);
	     canvas.drawLine(x2, y3, x3, y3);
	     canvas.setColor(0xf0b929);
	     canvas.drawLine(x2+1, y1-1, x2+1, y3+1);
	     canvas.drawLine(x2+1, y3+1, x3, y3+1);
	  }
  }

	/**
	 * Same as recordPairings, but takes the names from the playoff matches.
	 */
	public static void copyPlayerNames()
	{
	  int pos = 0;
	  int k;
	  for (k = 0; k < matchCount; k++) {
	     Assets.cacheRows[0][pos] = Assets.copyBuffer(Assets.cacheRows[0][pos],Assets.getDescription(matches[k][0]));
	     Assets.cacheRows[0][pos+1] = Assets.copyBuffer(Assets.cacheRows[0][pos+1],Assets.getDescription(matches[k][1]));
	     pos += 2;
	     Assets.colorPalette[74+k]= 1;
	  }
	  for (; k < 5; k++)
	     Assets.colorPalette[74+k] = 0;

  }

	/**
	 * Names are stored in seat order k, not ranking order; the sort only leaves this group's
	 * ranking in undoArray.
	 */
	public static void recordTeamNames(int[] group)
	{
	  sortSeatOrder(group);
	  for (int k = 0; k < group[10]; k++)
	     Assets.cacheRows[0][k] = Assets.copyBuffer(Assets.cacheRows[0][k], Assets.getDescription(group[0+k]));

  }

	/**
	 * Writes six rows from the ranking window starting at Assets.keyOffset, using getText of each
	 * team id.
	 */
	public static void recordFormattedNames(int[] group)
	{
	  sortSeatOrder(group);
	  int k;
	  for (k = 0; k < 6; k++)
	     Assets.cacheRows[0][k] = Assets.copyBuffer(Assets.cacheRows[0][k], Assets.getText(group[0+Assets.undoArray[k+Assets.keyOffset]]));

	  for (; k < 6; k++) {
	     Assets.cacheRows[0][k] = null;
	     Assets.cacheRows[0][k] = new SdkString();
	  }

  }

	/**
	 * Rebuilds cacheRows[0][row] as the text from drawText followed by a suffix. For slotType 0,
	 * teamId chooses between a letter from teamIndex (0), the number teamIndex+1 (1 or 2) or " 1"
	 * (3 to 5). slotType 1 gives " 2" and slotType 2 a letter. A space is added unless the text
	 * already ends in one. Example: slotType 2 with teamIndex 2 appends "C".
	 */
	public static void formatRowLabel(int slotType,int teamIndex,int teamId,int row)
	{
	  String s = null;
	  Assets.codeBuilder.setLength(0);
	  switch (slotType) {
	     case 0:
	        switch (teamId) {
	           case 0:
	              Assets.drawText(Assets.cacheRows[0][row], 0, Assets.language == 1 ? 68 : 68, 0);
	              s = (new StringBuffer()).append("").append(toLetter(teamIndex)).toString();
	              break;

	           case 1:
	           case 2:
	              Assets.drawText(Assets.cacheRows[0][row], 0, Assets.language == 1 ? 68 : 68, 0);
	              s = (new StringBuffer()).append("").append(teamIndex+1).toString();
	              break;

	           case 3:
	           case 4:
	           case 5:
	              Assets.drawText(Assets.cacheRows[0][row], 0, Assets.language == 1 ? 67 : 67, 0);
	              s = " 1";
	              break;
	        }
	        break;

	     case 1:
	        Assets.drawText(Assets.cacheRows[0][row], 0, Assets.language == 1 ? 67 : 67, 0);
	        s = " 2";
	        break;

	     case 2:
	        Assets.drawText(Assets.cacheRows[0][row], 0, Assets.language == 1 ? 68 : 68, 0);
	        s = (new StringBuffer()).append("").append(toLetter(teamIndex)).toString();
	        break;
	  }
	  Assets.codeBuilder.append(Assets.cacheRows[0][row]);
	  if (Assets.codeBuilder.charAt(Assets.codeBuilder.length()-1) != ' ')
	     Assets.codeBuilder.append(" ");
	  Assets.codeBuilder.append(s);
	  Assets.cacheRows[0][row] = Assets.copyBuffer(Assets.cacheRows[0][row], Assets.codeBuilder);

  }

	/**
	 * A fixed schedule for four seats in which each pair meets once over rounds 0..2. Other round
	 * values keep the previous pairs but still report two.
	 */
	public static void setFixedPairings(int round)
	{
	  Assets.pairingCount = 2;
	  switch (round) {
	     case 0:
	        pairings[0][0] = 0;
	        pairings[0][1] = 1;
	        pairings[1][0] = 2;
	        pairings[1][1] = 3;
	        break;
	     case 1:
	        pairings[0][0] = 0;
	        pairings[0][1] = 2;
	        pairings[1][0] = 3;
	        pairings[1][1] = 1;
	        break;
	     case 2:
	        pairings[0][0] = 1;
	        pairings[0][1] = 2;
	        pairings[1][0] = 3;
	        pairings[1][1] = 0;
	        break;
	  }
  }

	/**
	 * Plays one match by a duel model and returns away<<16 | home goals. Each side gets five
	 * position ratings from teamBytes[offset+29] plus noise of -6..9 for home and -7..8 for away,
	 * so home is one point stronger on average. Two passes of 7..14 steps follow, the first
	 * starting with home in possession. With noDraw, a level score gets one extra goal: to home
	 * when a byte draw exceeds 64 (191 of 256 values), otherwise to away.
	 */
	public static int simulateMatch(int home,int away,boolean noDraw)
	{
	  int goals[] = new int[2];
	  int ratings[][] = new int[2][5];
	  goals[0] = 0;
	  goals[1] = 0;
	  int offset = Assets.readOffset(home);
	  int otherOffset = Assets.readOffset(away);
	  for (int pos = 0; pos < 5; pos++) {
	     ratings[0][pos] = Assets.teamBytes[offset+29] + ((Trig.nextRandom() & 0xf) -6);
		  ratings[1][pos] = Assets.teamBytes[otherOffset+29] + ((Trig.nextRandom() & 0xf) -7);
	  }

	  int attacks = 7+(Trig.nextRandom() & 7);
	  for (int side = 0; side < 2; side++) {
	     int attacker = side;
	     int pos = 2;
	     for (int n = 0; n < attacks; n++) {
	        // A duel compares the attacker's rating at pos plus 2..9 with the defender's rating at
	        // the mirrored pos 4-pos plus 0..7. Winning moves the ball up and keeps possession. At
	        // pos 5 a shot scores on a draw above 64, counted for goals[side] of this pass, and
	        // play restarts at 2; a miss restarts at 1; either way possession changes. Losing
	        // mirrors pos, at least 1, and hands possession over.
	        if (ratings[attacker][pos]+(Trig.nextRandom() >> 7 & 7)+2 >= ratings[attacker^1][4-pos]+(Trig.nextRandom() & 7)) {
	           pos++;
	           if (pos != 5)
	              continue;
	           if ((Trig.nextRandom() >> 9 & 0xff) > 64) {
	              goals[side]++;
	              pos = 2;
	           } else {
	              pos = 1;
	           }
	        } else {
	           pos = 4-pos;
	           if (pos <= 0)
	              pos = 1;
	        }
	        attacker ^= 1;
	     }

	  }

	  if (noDraw && goals[1] == goals[0])
	     if ((Trig.nextRandom() >> 9 & 0xff) > 64)
	        goals[0]++;
	     else
	        goals[1]++;
	  int packed = (goals[1] << 16) | goals[0] ;
	  ratings = null;
	  goals = null;
	  System.gc();
	  return packed;
  }

	/**
	 * True when the played count saved by selectCurrentMatch is 0.
	 */
	public static boolean hasNoScore()
	{
	  if (Assets.playedCount == 0)
	     return true;
	  else
	     return false;
  }

	/**
	 * Copies the descriptions of the 16 bracket team ids in pageOrder into pageLabels.
	 */
	public static void copyBracketNames()
	{
	  for (int k = 0; k < 16; k++)
	     Assets.pageLabels[k] = Assets.copyBuffer(Assets.pageLabels[k], Assets.getDescription(Assets.pageOrder[k]));

  }

	/**
	 * Walks live entries two at a time, numbering the matches, until it reaches the one with the
	 * human's team. It then copies both entries' high and low id bytes into settings2 and their
	 * labels into cacheRows[1]. settings2[196] comes from pairLabels[labelBase+match], where
	 * labelBase 0, 8, 12 or 14 counts the matches of earlier rounds of a 16-entry bracket.
	 * Example: round 2, second match reads entry 13. The walk stops only on the human's match.
	 */
	public static void setupNotificationState()
	{
	  int pos = 0;
	  boolean found = false;
	  int match = 0;
	  int labelBase = 0;
	  do {
	     int first = nextUnplayed(pos);
	     int second = nextUnplayed(first+1);
	     pos = second+1;
	     if (Assets.nameTable[first][1] == Assets.statBytes[0] || Assets.nameTable[second][1] == Assets.statBytes[0]) {
	        found = true;
	        Assets.settings2[230] = Assets.nameTable[first][0];
	        Assets.settings2[200] = Assets.settings2[233] = Assets.nameTable[first][1];
	        Assets.settings2[232] = Assets.nameTable[second][0];
	        Assets.settings2[201] = Assets.settings2[234] = Assets.nameTable[second][1];
	        Assets.cacheRows[1][0] = Assets.copyBuffer(Assets.cacheRows[1][0], Assets.pageLabels[first]);
			Assets.cacheRows[1][1] = Assets.copyBuffer(Assets.cacheRows[1][1], Assets.pageLabels[second]);
	        switch (Assets.statBytes[25]) {
	           case 0:
	              labelBase = 0;
	              break;
	           case 1:
	              labelBase = 8;
	              break;
	           case 2:
	              labelBase = 12;
	              break;
	           case 3:
	              labelBase = 14;
	              break;
	        }
	        Assets.settings2[196] = pairLabels[labelBase+match];
	     }
	     match++;
	  } while (!found);
	  Assets.selectedEntry = Assets.settings[7];
  }

	/**
	 * Ranks row and copies the top numTeams team ids into roundSeeds from rowIndex. undoArray
	 * keeps this row's ranking afterwards, which assignRoundSlots relies on.
	 */
	public static void loadShuffledRow(int row[],int numTeams,int rowIndex)
	{
	  sortSeatOrder(row);
	  for (int i = 0; i < numTeams; i++)
	     roundSeeds[i+rowIndex] = row[0+Assets.undoArray[i]];

  }

	/**
	 * Bubble sort of seat indices 0..group[10]-1 into Assets.undoArray, best first. undoArray is
	 * shared, so every other call to sortSeatOrder overwrites a result that has not been read yet.
	 */
	public static void sortSeatOrder(int[] group)
	{
	  // Seats are swapped only when ranksBelow is true, so equal seats keep seat order, and passes
	  // repeat until one makes no swap. undoArray needs room for group[10] entries.
	  int count = group[10];
	  for (int k = 0; k < count; k++)
	     Assets.undoArray[k] = (byte)k;

	  boolean changed = true;
	  while (changed)  {
	     changed = false;
	     for (int j = 0; j < count-1; j++) {
	        byte seat = Assets.undoArray[j];
	        byte nextSeat = Assets.undoArray[j+1];
	        if (ranksBelow(group, seat, nextSeat)) {
	           Assets.undoArray[j] = nextSeat;
	           Assets.undoArray[j+1] = seat;
	           changed = true;
	        }
	     }

	  }

  }

	/**
	 * True when seat p1 must come after p2: fewer points; or equal points and lower goal
	 * difference; or both equal and fewer goals for; or all three equal and p2 holds the human's
	 * team, so the human wins complete ties. Example: 7 points and +2 against 7 points and +3
	 * returns true.
	 */
	public static boolean ranksBelow(int[] group,int p1,int p2)
	{
	  if (group[31+p1*7] < group[31+p2*7])
	     return true;
	  if (group[31+p1*7] == group[31+p2*7]) {
	     if (group[37+p1*7] < group[37+p2*7])
	        return true;
	     if (group[37+p1*7] == group[37+p2*7])
	        if (group[35+p1*7] < group[35+p2*7])
	           return true;
	        else
	        if (group[35+p1*7] == group[35+p2*7] && group[0+p2] == Assets.settings[29])
	           return true;
	  }
	  return false;
  }

	/**
	 * Plays round settings[1] in every group, adds the results to the tables, then advances the
	 * round. Only the human's group updates the on-screen rows (colorPalette, by pairing k) and
	 * uses the given score for the human's match; other matches are simulated with draws allowed.
	 * pairings is rebuilt per group, so each group's pairs must be used before the next group is
	 * built.
	 */
	public static void updateRoundScores(int score)
	{
	  int roundNum = Assets.settings[1];
	  for (int t = 0; t < Assets.settings[32]; t++) {
	     buildPairingSchedule(Assets.channelTable[t], roundNum, Assets.channelTable[t][10]);
	     for (int k = 0; k < Assets.pairingCount; k++) {
	        int homeGoals;
	        int awayGoals;
	        if (t == Assets.settings[30]) {
	           int result;
	           if (Assets.channelTable[t][0+pairings[k][0]] == Assets.settings[29] || Assets.channelTable[t][0+pairings[k][1]] == Assets.settings[29]) {
	              result = score;
	              if (Assets.channelTable[t][0+pairings[k][0]] == Assets.settings[29]) {
	                 Assets.colorPalette[90+k] = 5;
	                 Assets.colorPalette[102+k] = 0;
	              } else {
	                 Assets.colorPalette[90+k] = 0;
	                 Assets.colorPalette[102+k] = 5;
	              }
	           } else {
	              result = simulateMatch(Assets.channelTable[t][0+pairings[k][0]], Assets.channelTable[t][0+pairings[k][1]],false);
	              Assets.colorPalette[90+k] = 0;
	              Assets.colorPalette[102+k] = 0;
	           }
	           homeGoals = result&0xff;
	           awayGoals = result>>16;
	           Assets.colorPalette[12+k*4] = homeGoals;
	           Assets.colorPalette[13+k*4] = awayGoals;
	        } else {
	           int result = simulateMatch(Assets.channelTable[t][0+pairings[k][0]], Assets.channelTable[t][0+pairings[k][1]],false);
	           homeGoals = result&0xff;
	           awayGoals = result>>16;
	        }
	        // Per match, both played counts rise. A draw gives each side one point and one draw; a
	        // win gives three points and a win, and the other side a loss. Goals for, goals
	        // against and goal difference follow. Head-to-head points (what a took from b) go to
	        // 101+a*6+b, only in competition 2 at stage 0. With six seats the largest index is
	        // 101+35 = 136, inside the 137-cell row.
	        Assets.channelTable[t][21+pairings[k][0]]++;
	        Assets.channelTable[t][21+pairings[k][1]]++;
	        int homeBase = pairings[k][0]*7;
	        int awayBase = pairings[k][1]*7;
	        if (homeGoals == awayGoals) {
	           Assets.channelTable[t][31+homeBase]++;
	           Assets.channelTable[t][31+awayBase]++;
	           Assets.channelTable[t][33+homeBase]++;
	           Assets.channelTable[t][33+awayBase]++;
	           if (Assets.settings[7] == 0 && Assets.settings[31] == 2) {
	              int headToHead = 101+(pairings[k][0]*6+pairings[k][1]);
	              Assets.channelTable[t][headToHead]++;
	              headToHead = 101+(pairings[k][1]*6+pairings[k][0]);
	              Assets.channelTable[t][headToHead]++;
	           }
	        } else
	        if (homeGoals > awayGoals) {
	           Assets.channelTable[t][31+homeBase] += 3;
	           Assets.channelTable[t][32+homeBase]++;
	           Assets.channelTable[t][34+awayBase]++;
	           if (Assets.settings[7] == 0 && Assets.settings[31] == 2) {
	              int headToHead = 101+(pairings[k][0]*6+pairings[k][1]);
	              Assets.channelTable[t][headToHead] += 3;
	           }
	        } else {
	           Assets.channelTable[t][31+awayBase] += 3;
	           Assets.channelTable[t][34+homeBase]++;
	           Assets.channelTable[t][32+awayBase]++;
	           if (Assets.settings[7] == 0 && Assets.settings[31] == 2) {
	              int headToHead = 101+(pairings[k][1]*6+pairings[k][0]);
	              Assets.channelTable[t][headToHead] += 3;
	           }
	        }
	        Assets.channelTable[t][35+homeBase] += homeGoals;
	        Assets.channelTable[t][35+awayBase] += awayGoals;
	        Assets.channelTable[t][36+homeBase] += awayGoals;
	        Assets.channelTable[t][36+awayBase] += homeGoals;
	        Assets.channelTable[t][37+homeBase] += homeGoals-awayGoals;
	        Assets.channelTable[t][37+awayBase] += awayGoals-homeGoals;
	     }

	  }

	  Assets.settings[1]++;
  }

	/**
	 * Returns true when the human's finishing place eliminates them; otherwise settings[8] is
	 * set: 0 qualifies directly, 1 or 2 goes to a playoff.
	 */
	public static boolean checkRoundEnd()
	{
	  // Cut-offs per competition: in 0 only the winner advances; in 1 the top two go through
	  // directly and third goes to playoff kind 1; in 2 the winner goes through and the runner-up
	  // goes to a playoff unless its group is byeGroup; in 3 the top four go through and fifth
	  // goes to a playoff; in 4 the top three go through and fourth goes to a playoff; in 5 the
	  // winner goes to a playoff. byeGroup is computed for both qualifying places in competition 2
	  // because loadRoundMatchups needs it.
	  int roundPosition = findRank(Assets.channelTable[Assets.settings[30]], Assets.settings[29]);
	  switch (Assets.settings[31]) {
	     case 0:
	        if (roundPosition > 1)
	           return true;
	        Assets.settings[8] = 0;
	        return false;

	     case 1:
	        if (roundPosition > 3)
	           return true;
	        if (roundPosition == 3)
	           Assets.settings[8] = 1;
	        else
	           Assets.settings[8] = 0;
	        return false;

	     case 5:
	        if (roundPosition > 1)
	           return true;
	        if (roundPosition == 1)
	           Assets.settings[8] = 2;
	        return false;

		  case 4:
	        if (roundPosition > 4)
	           return true;
	        if (roundPosition == 4)
	           Assets.settings[8] = 2;
	        else
	           Assets.settings[8] = 0;
	        return false;

	     case 2:
	        if (roundPosition > 2)
	           return true;
	        if (roundPosition == 2) {
	           byeGroup = computeBestSeed();
	           if (byeGroup == Assets.settings[30])
	              return true;
	           Assets.settings[8] = 2;
	        } else {
	           byeGroup = computeBestSeed();
	           Assets.settings[8] = 0;
	        }
	        return false;

	     case 3:
	        if (roundPosition > 5)
	           return true;
	        if (roundPosition == 5)
	           Assets.settings[8] = 2;
	        else
	           Assets.settings[8] = 0;
	        return false;
	  }
	  return true;
  }

	/**
	 * Returns the team's 1-based place after ranking the group, or -1 if it is absent; undoArray
	 * keeps the ranking.
	 */
	public static int findRank(int group[],int teamId)
	{
	  sortSeatOrder(group);
	  for (int p = 0; p < group[10]; p++) {
	     if (group[0+Assets.undoArray[p]] == teamId)
	        return p+1;
	  }

	  return -1;
  }

	/**
	 * Returns false as soon as the human's team is one of the playoff winners, true otherwise.
	 */
	public static boolean noTeamEliminated()
	{
	  for (int k = 0; k < matchCount; k++) {
	     if (groupWinners[k] == Assets.settings[29])
	        return false;
	  }

	  return true;
  }

	/**
	 * Moves from the eight-group stage to the knockout. It sets stage 3, copies settings into
	 * statBytes, sets 16 entries, and takes the winner and runner-up of group g as seeds 2g and
	 * 2g+1, placed at bracket position p by seedOrder[p]. Then the bracket is initialised, flagged
	 * starters are replaced from the bench, menus are updated, the human's first knockout match is
	 * prepared and the save is written. setupNotificationState needs the nameTable that
	 * initBracket fills.
	 */
	public static void finishSetup()
	{
	  Assets.turnCount = 3;
	  Assets.settings[7] = 3;
	  Assets.statBytes[0] = (byte)Assets.settings[29];
	  Assets.statBytes[1] = (byte)Assets.settings[5];
	  Assets.statBytes[2] = (byte)Assets.settings[6];
	  Assets.statBytes[26] = (byte)Assets.settings[2];
	  Assets.statBytes[27] = (byte)Assets.settings[3];
	  Assets.statBytes[28] = (byte)Assets.settings[4];
	  Assets.settings2[194] = 4;
	  Assets.settings2[230] = 0;
	  Assets.settings2[200] = Assets.statBytes[0];
	  Assets.dirtyLabels = true;
	  Assets.statBytes[24] = 1;
	  Assets.statBytes[3] = 16;
	  for (int k = 0; k < 18; k++)
			Assets.statBytes[4+k] = (byte)Assets.settings[9+k];

	  int count = 0;
	  int seeds[] = new int[16];
	  for (int group = 0; group < 8; group++) {
	     sortSeatOrder(Assets.channelTable[group]);
			  seeds[count++] = Assets.channelTable[group][0+Assets.undoArray[0]];
	     seeds[count++] = Assets.channelTable[group][0+Assets.undoArray[1]];
	  }

	  for (int position = 0; position < 16; position++)
	     Assets.pageOrder[position] = seeds[seedOrder[position]];

	  copyBracketNames();
	  initBracket(Assets.pageOrder, Assets.statBytes[3]);
	  for (int slot = 0; slot < 18; slot++) {
	     // A starter in slots 0..10 with any of flag bits 0x1f8 set is swapped with a bench entry
	     // 11..17. The starter's category is read after loading with colorPalette[144] at 0, and
	     // the bench categories after reloading with 1. Candidates are tried in order at tolerance
	     // 0, then 1, then 2; if the bench runs out at tolerance 2, the starter stays. A swap
	     // updates slotTable and its copy in statBytes[4..21].
	     if (slot < 11 && (Assets.flags[Assets.slotTable[0][slot]]&0x1f8) > 0) {
	        Assets.colorPalette[144] = 0;
	        Assets.loadUnitSlots(false);
	        int category = FormationLayout.categorize(Assets.colorPalette[11+slot]);
	        Assets.colorPalette[144] = 1;
	        Assets.loadUnitSlots(false);
	        int candidate = 11;
	        int tolerance = 0;
	        // swap an unavailable starter for a substitute, relaxing the position match on each pass
	        while (true) {
	           boolean rejected = false;
	           for (int i = 0; i < 11; i++) {
	              if (Assets.slotTable[0][i] == candidate || (Assets.flags[Assets.slotTable[0][candidate]]&0x1f8) > 0 ||
	                  !Assets.isAllowed(category, FormationLayout.categorize(Assets.colorPalette[146+(candidate-11)]), tolerance)) {
	                 rejected = true;
	                 candidate++;
	                 break;
	              }
	           }

	           if (candidate == 18 && tolerance != 2) {
	              candidate = 11;
	              tolerance++;
	           }
	           if (candidate >= 18)
	              break;
	           if (!rejected) {
	              int swap = Assets.slotTable[0][slot];
	              Assets.slotTable[0][slot] = Assets.slotTable[0][candidate];
	              Assets.slotTable[0][candidate] = swap;
	              Assets.statBytes[4+slot] = (byte)Assets.slotTable[0][slot];
	              Assets.statBytes[4+candidate] = (byte)Assets.slotTable[0][candidate];
	              break;
	           }
	        }
	     }
	  }
	  Assets.applyFlags(true);
	  Assets.settings2[202] = Assets.statBytes[1];
	  Assets.settings2[203] = Assets.statBytes[2];
	  Assets.settings2[5] = Assets.statBytes[26];
	  Assets.settings2[6] = Assets.statBytes[27];
	  Assets.settings2[7] = Assets.statBytes[28];
	  Assets.updateMenuStates();
	  setupNotificationState();
	  Assets.writeSave();
  	}

	/**
	 * Runs after each match. In the playoff stage (settings[7] 1), a human who won nothing gets
	 * script 23, a third place in competition 1 gets a second playoff against 67, and any other
	 * winner gets a new layout and the eight-group stage. Otherwise, once settings[1] reaches the
	 * round count, stage 2 sends the top two to finishSetup and the knockout. Other stages check
	 * the table: elimination runs script 23, direct qualification settles playoffs by coin flip
	 * and starts the eight-group stage, and a playoff place switches to stage 1.
	 */
	public static void advanceTurn() {
	  if (Assets.settings[7] == 1) {
	     if (noTeamEliminated()) {
	        Assets.colorPalette[0] = 0;
	        Assets.runScript(23);
	     } else {
	        if (Assets.settings[8] == 1) {
	           matchCount = 1;
	           matches[0][0] = Assets.settings[29];
	           matches[0][1] = 67;
	           Assets.settings[8] = 2;
	           copyPlayerNames();
	           setupPendingMatch();
	           Assets.runScript(24);
	        } else {
	           buildLayout();
	           startRoundOne();
	           Assets.loadIntArray(Assets.flags, 256, Assets.selectedLine, false);
	           Assets.resetState(true, true);
	           Assets.runScript(24);
	        }
	        Assets.writeSave();
	     }
	  } else {
			int limit;
	  	  // Competition 1 at stage 0 plays as many rounds as group 0 has teams, since an odd group
	  	  // needs a phantom seat and one extra rotation. Other cases play teams minus one rounds.
	  	  if (Assets.settings[7] == 0 && Assets.settings[31] == 1)
	          limit = Assets.channelTable[0][10];
		    else
		      limit = Assets.channelTable[0][10]-1;

	     if (Assets.settings[1] >= limit) {
	        fillPlayerRows(Assets.channelTable[Assets.settings[30]]);
	        if (Assets.settings[7] == 2) {
	           if (findRank(Assets.channelTable[Assets.settings[30]], Assets.settings[29]) > 2) {
	              Assets.runScript(23);
	           } else {
	              Assets.loadIntArray(Assets.flags, 256, Assets.selectedLine, false);
	              Assets.resetGame();
	              finishSetup();
	              Assets.runScript(25);
	           }
	        } else
	        if (checkRoundEnd()) {
	           Assets.runScript(23);
	        } else {
	           if (Assets.settings[8] == 0) {
	              assignRoundSlots();
	              loadRoundMatchups();
	              choosePairs();
	              buildLayout();
	              startRoundOne();
	              Assets.resetState(true, true);
	           } else {
	              assignRoundSlots();
	              loadRoundMatchups();
	              Assets.settings[7] = 1;
	              Assets.resetCounts();
	              Assets.updateMenuStates();
	           }
	           Assets.runScript(24);
	        }
	     } else {
	        Assets.runScript(Assets.rowSpacing());
	     }
	  }
  }

	/**
	 * Returns false when a live entry carries both teamId (low byte) and seedCode (high byte),
	 * because nextUnplayed returns only entries marked 1 in column 2. Returns true when none
	 * matches.
	 */
	public static boolean hasPendingMatch(int teamId, int seedCode)
	{
	  int pos = 0;
	  int entry = 0;
	  while ((entry = nextUnplayed(pos)) != -1 )
	  {
			pos = entry + 1;
	     if (Assets.nameTable[entry][1] == teamId && Assets.nameTable[entry][0] == seedCode) {
	        return Assets.nameTable[entry][2] != 1;
	     }
	  }
	  return true;
  }

	/**
	 * Resets the knockout to round 0 with bracketSize live entries, marks each entry live (column
	 * 2 is 1) and saves. Entry j takes teamOrder[j], so bracket pairs are consecutive live
	 * entries.
	 */
	public static void initBracket(int teamOrder[],int bracketSize)
	{
	  int k = 0;
	  Assets.settings2[200] = Assets.statBytes[0];
	  Assets.statBytes[24] = 1;
	  Assets.statBytes[25] = 0;
	  Assets.statBytes[29] = (byte)bracketSize;
	  Assets.statBytes[3] = (byte)bracketSize;
	  for (int j = 0; j < bracketSize; j++) {
	     // Each team id is stored as a high and a low byte; only the low byte ([1]) is compared
	     // with statBytes[0] and used as the team.
	     byte high = (byte)((teamOrder[j]&0xff00)>>8);
	     byte low = (byte)(teamOrder[j]&0xff);
	     Assets.nameTable[j][0] = high;
	     Assets.nameTable[j][1] = low;
	     Assets.nameTable[j][2] = 1;
	     k += 2;
	  }

	  Assets.writeSave();
  }

	/**
	 * Sets score column 3+statBytes[25] to -1 for every entry, so nextWithSlot later finds only
	 * entries that played this round. It then scores each pair of consecutive live entries. The
	 * human's pair takes the given score, and colorPalette[90+k]/[105+k] mark the human's side;
	 * other pairs are simulated with draws broken. Example: live entries 0, 2, 3 and 6 form pairs
	 * (0,2) and (3,6).
	 */
	public static void assignRoundScores(int score)
	{
	  int pos = 0;
	  int first = 0;
	  int second = 0;
	  for (int k = 0; k < Assets.statBytes[3]; k++)
	     Assets.nameTable[k][3+Assets.statBytes[25]] = -1;

	  for (int k = 0; k < Assets.statBytes[29]>>1; k++) {
	     first = nextUnplayed(pos);
	     second = nextUnplayed(first+1);
	     pos = second+1;
	     int result = 0;
	     if (Assets.nameTable[first][1] == Assets.statBytes[0] || Assets.nameTable[second][1] == Assets.statBytes[0]) {
	        result = score;
	        if (Assets.nameTable[first][1] == Assets.statBytes[0]) {
	           Assets.colorPalette[90+k] = 5;
	           Assets.colorPalette[105+k] = 0;
	        } else {
	           Assets.colorPalette[90+k] = 0;
	           Assets.colorPalette[105+k] = 5;
	        }
	     } else {
	        result = simulateSeededMatch(Assets.nameTable[first][1], Assets.nameTable[first][0], Assets.nameTable[second][1], Assets.nameTable[second][0],true);
	        Assets.colorPalette[90+k] = 0;
	        Assets.colorPalette[105+k] = 0;
	     }
	     // Scores are stored as bytes: home goals from the low byte, away goals from bits 16 up.
	     Assets.nameTable[first][3+Assets.statBytes[25]] = (byte)(result&0xff);
	     Assets.nameTable[second][3+Assets.statBytes[25]] = (byte)(result>>16);
	  }

  }

	/**
	 * Uses the same duel model and score packing as simulateMatch.
	 */
	public static int simulateSeededMatch(int home,int homeIdHigh,int away,int awayIdHigh,boolean noDraw)
	{
	  int goals[] = new int[2];
	  int ratings[][] = new int[2][5];
	  goals[0] = 0;
	  goals[1] = 0;
	  int offset = Assets.readOffset(home);
	  int otherOffset = Assets.readOffset(away);
	  for (int pos = 0; pos < 5; pos++) {
	     ratings[0][pos] = Assets.teamBytes[offset+29] + ((Trig.nextRandom() & 0xf) -6);
		  ratings[1][pos] = Assets.teamBytes[otherOffset+29] + ((Trig.nextRandom() & 0xf) -7);
	  }

	  int attacks = 7+(Trig.nextRandom() & 7);
	  for (int side = 0; side < 2; side++) {
	     int attacker = side;
	     int pos = 2;
	     for (int n = 0; n < attacks; n++) {
	        // Unlike simulateMatch, possession passes to the other side after every shot or lost
	        // duel, and goals[side] is credited to the loop side rather than to the current
	        // attacker.
	        if (ratings[attacker][pos]+(Trig.nextRandom() >> 7 & 7)+2 >= ratings[attacker^1][4-pos]+(Trig.nextRandom() & 7)) {
	           pos++;
	           if (pos == 5) {
	              if ((Trig.nextRandom() >> 9 & 0xff) > 64) {
	                 goals[side]++;
	                 pos = 2;
	              } else {
	                 pos = 1;
	              }
	              attacker ^= 1;
	           }
	        } else {
	           attacker ^= 1;
	           pos = 4-pos;
	           if (pos <= 0)
	              pos = 1;
	        }
	     }

	  }

	  if (noDraw && goals[1] == goals[0])
	     if ((Trig.nextRandom() >> 9 & 0xff) > 64)
	        goals[0]++;
	     else
	        goals[1]++;
	  int packed = goals[1] << 16 | goals[0];
	  ratings = null;
	  goals = null;
	  System.gc();
	  return packed;
  }

	/**
	 * First live entry at or after pos among statBytes[3] entries, or -1.
	 */
	public static int nextUnplayed(int pos)
	{
	  for (int k = pos; k < Assets.statBytes[3]; k++) {
	     if (Assets.nameTable[k][2] == 1)
	        return k;
	  }

	  return -1;
  }

	/**
	 * First entry at or after pos with a score in column 3+round, or -1.
	 */
	public static int nextWithSlot(int round,int pos)
	{
	  for (int k = pos; k < Assets.statBytes[3]; k++) {
	     if (Assets.nameTable[k][3+round] != -1)
	        return k;
	  }

	  return -1;
  }

	/**
	 * Of each pair of live entries, the one with fewer goals this round is marked out; a tie
	 * eliminates the first. Assumes an even live count matching statBytes[29].
	 */
	public static void halveBracket()
	{
	  // assignRoundScores must already have filled column 3+statBytes[25]. Raising statBytes[25]
	  // afterwards moves the next round to the next column, so a 16-entry bracket uses columns 3
	  // to 6.
	  int pos = 0;
	  for (int pair = 0; pair < Assets.statBytes[29]>>1; pair++) {
	     int first = nextUnplayed(pos);
	     int second = nextUnplayed(first+1);
	     pos = second+1;
	     if (Assets.nameTable[first][3+Assets.statBytes[25]] > Assets.nameTable[second][3+Assets.statBytes[25]])
	        Assets.nameTable[second][2] = 0;
	     else
	        Assets.nameTable[first][2] = 0;
	  }
	  Assets.statBytes[29] >>= 1;
	  Assets.statBytes[25]++;
	  Assets.writeSave();
  }

	/**
	 * True only in the knockout final, with two live entries and selectedEntry 3 as copied from
	 * settings[7] by setupNotificationState, when the human side's actorLinks value at index 6
	 * exceeds the CPU side's.
	 */
	public static boolean isHumanLeading()
	{
	  if (ActorMotion.actorLinks[MatchController.humanSide()][6] > ActorMotion.actorLinks[MatchController.cpuSide()][6] &&
	      Assets.selectedEntry == 3 && Assets.statBytes[29] == 2)
	     return true;
	  else
	     return false;
  }

	/**
	 * Returns a seat's points, the first cell of its stats block at 31+seat*7.
	 */
	public static int getRating(int seat, int[] group)
	{
		return group[31+seat*7];
	}
}
