package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** The player career's end of a match and the records, played through the game's own classes. */
public class CareerTest extends GameTest
{
	/**
	 * A new career's first match, from the main menu: full time goes to the player's rating, the
	 * match report, the player's development (whose confirm is taken once the rating's points are
	 * shared out), and then the next match. Each next match names its two sides.
	 */
	@Test(timeout = 120000)
	public void careerMatchGoesOnFromFullTime() throws InterruptedException
	{
		newCareer();
		assertTwoSides();
		int matches = Assets.settings2[45];
		kickOff();
		fullTime();
		toTheNextMatch();
		assertEquals(matches + 1, Assets.settings2[45]);
		assertTwoSides();
	}

	/**
	 * The career player's goal is counted for him, and at full time it goes to the career record's
	 * goals that the next match shows.
	 */
	@Test(timeout = 120000)
	public void careerPlayersGoalReachesTheRecord() throws InterruptedException
	{
		newCareer();
		int goals = Assets.settings2[46];
		kickOff();
		int team = MatchController.humanSide();
		int[] player = ActorMotion.playerStates[team][Assets.scrollOffset];
		ballAt(12311, ActorMotion.getTeamSide(team) == 0 ? 33015 : -1000, player); // in the net
		runUntil(13, 400); // the goal's replay
		assertEquals("his goal", 1, player[69]);
		runUntil(2, 3000);
		fullTime();
		toTheNextMatch();
		assertEquals("the record's goals", goals + 1, Assets.colorPalette[17]);
	}

	/**
	 * Development points carried from one match count once with the next match's: a skill rises
	 * when together they reach 10, so over each match the skills (tens) and the carried points
	 * (units) grow by the rating's points.
	 */
	@Test(timeout = 180000)
	public void carriedDevelopmentPointsCountOnce() throws InterruptedException
	{
		newCareer();
		for (int match = 0; match < 2; match++)
		{
			int development = development();
			kickOff();
			fullTime();
			int rating = Integer.parseInt(text(Assets.cacheRows[1][1]).replace(".", ""));
			toTheNextMatch();
			assertEquals("match " + match, development + rating, development());
		}
	}

	/** From the main menu a new career (a saved one is replaced), up to its first match. */
	private static void newCareer() throws InterruptedException
	{
		toTheMainMenu();
		press(DOWN);
		press(FIRE); // Tournaments
		press(DOWN);
		press(FIRE); // Player career
		if (Assets.cursorX == 12)
		{
			press(DOWN);
			press(FIRE); // a saved career: new game
			press(FIRE); // yes
		}
		assertEquals(30, Assets.cursorX);
		press(DOWN);
		press(DOWN);
		press(FIRE); // Continue
		press(FIRE); // the team
		press(FIRE); // the career begins
		await(34, "the first match");
	}

	/** From the career's next match to open play. */
	private static void kickOff()
	{
		press(FIRE); // Play match
		press(LEFT_SOFT); // the kits: play
		tickUntilState(6, 3000);
		runUntil(2, 3000);
	}

	/** The match played from the last minute of its second half to the rating. */
	private static void fullTime()
	{
		MatchController.difficulty = 1; // the last minute of the second half
		MatchController.pendingBonus = 44;
		MatchController.secondsLeft = 50;
		runUntil(4, 3000); // the whistle: the user's restarts are taken (his free kick waits for him)
		while (!MatchController.matchOver)
		{
			tick(1);
		}
		tick(5); // full time: the statistics
		press(FIRE);
		assertEquals("the rating", 18, Assets.cursorX);
	}

	/** From the rating through the match report and the player's development to the next match. */
	private static void toTheNextMatch()
	{
		press(FIRE);
		await(44, "the match report");
		press(FIRE);
		await(35, "the player's development");
		tick(120); // the rating is shared out, a point a frame
		press(FIRE);
		await(34, "the next match");
	}

	/** The career player's skills in tens and his carried development points in units. */
	private static int development()
	{
		int sum = 0;
		for (int i = 0; i < 6; i++)
		{
			sum += Assets.settings2[33 + i] * 10 + Assets.settings2[39 + i];
		}
		return sum;
	}

	/** The next match's screen draws its two sides' lines (y 44 and 76) unlike each other. */
	private static void assertTwoSides()
	{
		RasterImage shot = Log.createImage(180, 320);
		game.setScreen(shot.getSurface());
		int[] home = (int[]) shot.getRgb(new int[170 * 14], 0, 170, 5, 44, 170, 14);
		int[] away = (int[]) shot.getRgb(new int[170 * 14], 0, 170, 5, 76, 170, 14);
		assertFalse("the next match's two sides", Arrays.equals(home, away));
	}

	/**
	 * A competition over with a score above the best record: its name is typed by multi-tap on
	 * the new record's screen, and the records show and store it.
	 */
	@Test(timeout = 60000)
	public void newRecordIsEnteredAndStored() throws InterruptedException
	{
		toTheMainMenu();
		int best = bestStoredScore();
		MatchController.totalScore = best + 100;
		Assets.runScript(36); // the competition is over
		tick(2);
		press(FIRE);
		assertEquals("the new record", 42, Assets.cursorX);
		for (int digit : new int[] {2, 2, 5, 5, 5, 3, 3})
		{
			press(1 << 7 + digit);
		}
		press(LEFT_SOFT); // done
		assertEquals("the records", 43, Assets.cursorX);
		assertEquals("BLE", text(Assets.cacheRows[0][0]));
		assertEquals(best + 100, Assets.colorPalette[0]);
		assertEquals("BLE", new String(Resources.loadStoredBytes(20), 0, 4).trim());
		assertEquals(best + 100, bestStoredScore());
	}

	/** The score of the first stored record: a big-endian int after its 16-byte name. */
	private static int bestStoredScore()
	{
		byte[] records = Resources.loadStoredBytes(20);
		int score = 0;
		for (int i = 16; i < 20; i++)
		{
			score = score << 8 | records[i] & 255;
		}
		return score;
	}
}
