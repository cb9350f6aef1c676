package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Competitions played through the front end's screens and short matches. */
public class CompetitionTest extends GameTest
{
	/**
	 * A qualifying campaign's match goes on from full time to the round's results and the next
	 * match, whose team statistics show the match just played.
	 */
	@Test(timeout = 120000)
	public void qualifyingMatchGoesOnToTheRoundsResults() throws InterruptedException
	{
		newCompetition(0);
		await(17, "the next match");
		int own = Assets.settings[29];
		int opponent = Assets.settings2[200] == own ? Assets.settings2[201] : Assets.settings2[200];
		playMatch(2, 1);
		await(26, "the round's results");
		int match = 0;
		while (Assets.colorPalette[90 + match] != 5 && Assets.colorPalette[102 + match] != 5)
		{
			match++;
		}
		assertEquals(ActorMotion.actorLinks[0][6], Assets.colorPalette[12 + match * 4]);
		assertEquals(ActorMotion.actorLinks[1][6], Assets.colorPalette[13 + match * 4]);
		press(FIRE);
		await(17, "the next match");
		choose(3); // team statistics
		await(18, "the team statistics");
		assertEquals("biggest win", 1, Assets.colorPalette[0]);
		assertEquals(text(Assets.getDescription(opponent)), text(Assets.cacheRows[0][Assets.colorPalette[1]]));
		assertEquals("highest score", 2, Assets.colorPalette[4]);
		assertEquals(1, Assets.colorPalette[6]);
	}

	/** The World finals' last group match goes on to the last 16, the bracket filled. */
	@Test(timeout = 120000)
	public void worldFinalsGroupStageGoesOnToTheBracket() throws InterruptedException
	{
		newCompetition(1);
		playTheGroupStage();
		assertEquals(16, Assets.statBytes[29]);
		assertFalse("the user's team in the last 16", TournamentBoard.hasPendingMatch(Assets.statBytes[0], 0));
	}

	/** A won knock-out match of the finals with an open draw goes on to the next round. */
	@Test(timeout = 120000)
	public void openDrawKnockOutWinGoesOnToTheNextRound() throws InterruptedException
	{
		newCompetition(2);
		playTheGroupStage();
		playMatch(1, 0);
		confirm(27, "the knock-out results");
		confirm(38, "the next round");
		await(32, "the quarter-final");
		assertEquals(8, Assets.statBytes[29]);
		assertFalse(TournamentBoard.hasPendingMatch(Assets.statBytes[0], 0));
	}

	/** A knock-out tie of the bracket level after 90 minutes goes to extra time and penalties. */
	@Test(timeout = 120000)
	public void levelKnockOutTieGoesToPenalties() throws InterruptedException
	{
		newCompetition(1);
		playTheGroupStage();
		startMatch();
		endPeriod(1, 1, 1);
		runUntil(2, 3000);
		assertEquals("extra time", 2, MatchController.difficulty);
		endPeriod(3, 1, 1);
		runUntil(8, 1000);
		assertEquals("penalties", 4, MatchController.difficulty);
	}

	/**
	 * A starter who can't play (injured or banned) with nobody fit on the bench keeps his place,
	 * and the match is played (the search for a substitute ran past the bench and failed).
	 */
	@Test(timeout = 120000)
	public void unfitStarterWithNobodyFitOnTheBenchKeepsHisPlace() throws InterruptedException
	{
		newCompetition(0);
		await(17, "the next match");
		for (int i = 0; i < 18; i++)
		{
			Assets.flags[Assets.slotTable[0][i]] |= 8;
		}
		Assets.encodeInts(Assets.flags, 256, Assets.selectedLine, false);
		int starter = Assets.slotTable[0][0];
		choose(3); // team statistics
		await(18, "the team statistics");
		press(RIGHT_SOFT);
		await(17, "the next match");
		assertEquals(starter, Assets.slotTable[0][0]);
		startMatch();
		assertEquals(2, MatchController.matchState);
	}

	/** A new competition of the kind (the item of the competitions' list), at its team choice. */
	private static void newCompetition(int kind) throws InterruptedException
	{
		toTheMainMenu();
		choose(1); // Tournaments
		await(10, "the game modes");
		choose(0); // Competitions
		await(11, "the competitions");
		choose(kind);
		tick(5);
		if (Assets.cursorX == 12)
		{
			choose(1); // a saved one: new game
			choose(0); // yes
		}
		await(15, "the team choice");
		press(FIRE);
	}

	/** Three group matches won, through the round's results, to the first knock-out match. */
	private static void playTheGroupStage() throws InterruptedException
	{
		for (int match = 0; match < 3; match++)
		{
			await(17, "the next match");
			playMatch(3, 0);
			confirm(26, "the round's results");
		}
		confirm(25, "the group stage over");
		await(32, "the knock-out match");
	}

	/** Plays the next match from its screen, the last minute only, to the given score. */
	private static void playMatch(int own, int other)
	{
		startMatch();
		endPeriod(1, own, other);
		for (int i = 0; i < 3000 && !(GameController.state == 4 && Assets.screenId == 1); i++)
		{
			if (i % 10 == 0 && GameController.state == 7 && MatchController.matchOver)
			{
				press(FIRE); // the statistics, the star player
			}
			tick(1);
		}
	}

	private static void startMatch()
	{
		choose(0); // Play match
		await(37, "the kits");
		press(LEFT_SOFT);
		tickUntilState(6, 3000);
		runUntil(2, 3000);
	}

	/**
	 * The last minute of the period (1 the second half, 3 the second of extra time), to its
	 * whistle, the score then the given one.
	 */
	private static void endPeriod(int period, int own, int other)
	{
		MatchController.difficulty = period;
		MatchController.pendingBonus = period == 1 ? 44 : 14;
		MatchController.secondsLeft = 50;
		runUntil(4, 3000);
		int human = MatchController.humanSide();
		ActorMotion.actorLinks[human][6] = (short) own;
		ActorMotion.actorLinks[human ^ 1][6] = (short) other;
	}

	private static void choose(int item)
	{
		for (int i = 0; i < item; i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	/** Runs until the front end's menu state is open, then confirms it. */
	private static void confirm(int menuState, String name)
	{
		await(menuState, name);
		press(FIRE);
	}
}
