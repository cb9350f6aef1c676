package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The front end's jobs, from the main menu through the game's own classes. Assets.cursorX is the
 * menu state on the screen (MAIN_MENU the main menu), Assets.colorPalette holds its registers.
 */
public class FrontEndTest extends GameTest
{
	static final int LEFT = 4, RIGHT = 8;

	@Before
	public void fromTheMainMenu() throws InterruptedException
	{
		toTheMainMenu();
	}

	/** Sound and vibration changed with left are stored at Back, as the game reads bank 1 back. */
	@Test(timeout = 60000)
	public void optionsAreStoredAtBack()
	{
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals("options", 9, Assets.cursorX);
		boolean sound = GameController.isSoundActive();
		press(LEFT);
		assertEquals(!sound, GameController.isSoundActive());
		press(DOWN);
		int vibration = Assets.colorPalette[1];
		press(LEFT);
		press(RIGHT_SOFT);
		assertEquals(MAIN_MENU, Assets.cursorX);
		int[] stored = new int[256];
		assertEquals(0, Assets.loadIntArray(stored, 256, 21 + 1, true)); // bank 1, read as loadBank(1)
		assertEquals("sound, 0 = on", sound ? 1 : 0, stored[0]);
		assertEquals("vibration", vibration ^ 1, stored[1]);
	}

	/**
	 * The teams, difficulty, half length, kick-off, formation and kits (by taps at the screen's
	 * edges) chosen on the friendly's screens are the match's.
	 */
	@Test(timeout = 60000)
	public void friendlyStartsAsSetUp() throws InterruptedException
	{
		press(FIRE);
		assertEquals("choose the teams", 16, Assets.cursorX);
		String[] teams = {text(Assets.cacheRows[0][0]), text(Assets.cacheRows[0][1])};
		press(DOWN);
		press(RIGHT);
		press(DOWN);
		press(DOWN);
		press(RIGHT);
		assertNotEquals(teams[0], text(Assets.cacheRows[0][0]));
		assertNotEquals(teams[1], text(Assets.cacheRows[0][1]));
		teams = new String[] {text(Assets.cacheRows[0][0]), text(Assets.cacheRows[0][1])};
		press(FIRE);
		assertEquals("match settings", 19, Assets.cursorX);
		int[] stored = {Assets.colorPalette[0], Assets.colorPalette[1], Assets.colorPalette[2]};
		press(RIGHT);
		press(DOWN);
		press(RIGHT);
		press(DOWN);
		press(LEFT);
		if (Assets.colorPalette[2] == 2)
		{
			press(LEFT); // home or away, not at random
		}
		int difficulty = (stored[0] + 1) % 3, length = (stored[1] + 1) % 5, kickoff = Assets.colorPalette[2];
		press(DOWN);
		press(FIRE);
		assertEquals("line-up", 0, Assets.cursorX);
		int formation = (Assets.colorPalette[1] + 1) % 13;
		press(RIGHT);
		press(LEFT_SOFT);
		assertEquals("kits", 37, Assets.cursorX);
		int[] kits = {Assets.colorPairs[0], Assets.colorPairs[2]};
		tap(10, 150); // at the left edge: the left kit
		tap(170, 150); // at the right edge: the right kit
		assertNotEquals(kits[0], Assets.colorPairs[0]);
		assertNotEquals(kits[1], Assets.colorPairs[2]);
		kits = new int[] {Assets.colorPairs[0], Assets.colorPairs[2]};
		press(LEFT_SOFT);
		runUntil(2, 3000);
		assertEquals(teams[0], text(Assets.bufferPair[0]));
		assertEquals(teams[1], text(Assets.bufferPair[1]));
		assertEquals(new int[] {2, 3, 5}[difficulty], MatchController.skillLevel);
		assertEquals(length, MatchController.matchOption);
		assertEquals("kick-off", kickoff, MatchController.servingSide);
		assertEquals(formation, ActorMotion.actorLinks[MatchController.humanSide()][4]);
		assertArrayEquals(kits, new int[] {Assets.colorPairs[0], Assets.colorPairs[2]});

		// The match settings are kept: the other tests' matches get them back as they were.
		toTheMainMenu();
		press(FIRE);
		press(FIRE);
		for (int i = 0; i < 3; i++)
		{
			while (Assets.colorPalette[i] != stored[i])
			{
				press(RIGHT);
			}
			press(DOWN);
		}
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(MAIN_MENU, Assets.cursorX);
	}

	/** A tap on the screen, pressed and released between two frames. */
	static void tap(int x, int y)
	{
		game.onPointerDown(x, y, 0);
		game.onPointerUp(x, y, 0);
		tick(4);
	}

	/** Main menu > Tournaments > Competitions > Qualifying campaign. */
	static void qualifyingCampaign()
	{
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(FIRE);
	}

	/** New game over a saved one, and yes. */
	static void newGameYes()
	{
		press(DOWN);
		press(FIRE);
		press(FIRE);
	}

	/**
	 * A competition saved and left with "Save and exit" is offered as Continue and reads back the
	 * same team, table and next match once the front end is loaded again; New game asks first, and
	 * with no save the new-game path opens.
	 */
	@Test(timeout = 60000)
	public void competitionIsSavedAndContinued() throws InterruptedException
	{
		qualifyingCampaign();
		if (Assets.cursorX == 12) // a save of an earlier run
		{
			newGameYes();
		}
		assertEquals("choose your team", 15, Assets.cursorX);
		press(DOWN);
		press(RIGHT);
		press(FIRE);
		assertEquals("next match", 17, Assets.cursorX);
		int team = Assets.settings[29], group = Assets.settings[30];
		int[] table = Assets.channelTable[group].clone();
		int[] next = {Assets.settings2[200], Assets.settings2[201]};
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE); // save and exit
		GameController.setState(3); // the front end loads again, as after a match: its tables are dropped
		toTheMainMenu();

		qualifyingCampaign();
		assertEquals("continue or new game", 12, Assets.cursorX);
		press(FIRE);
		assertEquals("next match", 17, Assets.cursorX);
		assertEquals(team, Assets.settings[29]);
		assertArrayEquals(table, Assets.channelTable[group]);
		assertArrayEquals(next, new int[] {Assets.settings2[200], Assets.settings2[201]});

		press(RIGHT_SOFT);
		qualifyingCampaign();
		press(DOWN);
		press(FIRE);
		assertEquals("new game: sure?", 13, Assets.cursorX);
		press(RIGHT_SOFT);
		assertEquals("no: the saved game", 12, Assets.cursorX);
		newGameYes();
		assertEquals("yes: choose your team", 15, Assets.cursorX);
		press(RIGHT_SOFT);
		assertEquals("back: the competitions", 11, Assets.cursorX);
		press(FIRE);
		assertEquals("no save: choose your team", 15, Assets.cursorX);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
	}

	/** Each help topic opens its page; left and right turn the pages of a paged one. */
	@Test(timeout = 60000)
	public void helpTopicsOpenAndPage()
	{
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		int[] pages = {7, 7, 8, 8, 41};
		for (int topic = 0; topic < pages.length; topic++)
		{
			assertEquals("help topics", 4, Assets.cursorX);
			for (int i = 0; i < topic; i++)
			{
				press(DOWN);
			}
			press(FIRE);
			assertEquals(pages[topic], Assets.cursorX);
			press(RIGHT_SOFT);
		}
		press(FIRE);
		int firstPage = Assets.colorPalette[1];
		assertEquals(0, Assets.colorPalette[2]);
		press(RIGHT);
		press(RIGHT);
		press(LEFT);
		assertEquals("second page", 1, Assets.colorPalette[2]);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertNotEquals("another topic's pages", firstPage, Assets.colorPalette[1]);
		assertEquals(0, Assets.colorPalette[2]);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(MAIN_MENU, Assets.cursorX);
	}
}
