package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The front end from the program's start: the language, About and More Games. */
public class StartTest extends GameTest
{
	static final int LEFT = 4, RIGHT = 8;

	/**
	 * French chosen at the start question and English again in Options: each choice reloads the
	 * strings, and the language row names the language it holds.
	 */
	@Test(timeout = 60000)
	public void languageChosenAtTheStartAndInOptions() throws InterruptedException
	{
		GameController.setState(0);
		tickUntilState(1, 100);
		for (int i = 0; i < 2 && Assets.colorPalette[0] != 1; i++)
		{
			press(RIGHT); // from the language saved by an earlier run to French
		}
		assertEquals("Français", text(Assets.getText(new SdkString(), 0, 6, Assets.colorPalette[0])));
		press(FIRE);
		assertEquals("Voulez-vous jouer avec le son\u00a0?", text(Log.getString2(630, null)));
		toTheMainMenu();
		assertEquals("Jouer", text(Log.getString2(101, null)));
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals("options", 9, Assets.cursorX);
		press(DOWN);
		press(DOWN);
		press(LEFT);
		assertEquals("English", text(Assets.getText(new SdkString(), 0, 6, Assets.colorPalette[2])));
		press(RIGHT_SOFT);
		assertEquals("Play", text(Log.getString2(101, null)));
	}

	/** About shows the version the descriptor gives the emulator. */
	@Test(timeout = 60000)
	public void aboutShowsTheDescriptorsVersion() throws InterruptedException
	{
		toTheMainMenu();
		for (int i = 0; i < 5; i++)
		{
			press(DOWN);
		}
		press(FIRE);
		assertEquals("about", 6, Assets.cursorX);
		assertEquals("1.0.0", text(Assets.cacheRows[0][0]));
		press(RIGHT_SOFT);
	}

	/**
	 * The main menu offers More Games; its overlay draws every entry, the chosen one in the
	 * menu font's marked colour, Up and Down move, and the right soft key closes it.
	 */
	@Test(timeout = 60000)
	public void moreGamesListsItsEntries() throws InterruptedException
	{
		toTheMainMenu();
		assertEquals("the main menu with More Games", MAIN_MENU, Assets.cursorX);
		for (int i = 0; i < 6; i++)
		{
			press(DOWN);
		}
		press(FIRE);
		assertEquals(8, GameController.state);
		assertEquals("the first entry is marked", 0, markedEntry());
		press(DOWN);
		press(DOWN);
		assertEquals(2, markedEntry());
		press(UP);
		assertEquals(1, markedEntry());
		press(RIGHT_SOFT);
		assertEquals(4, GameController.state);
	}

	/** Draws the overlay; of the three entries' lines, the one in yellow, after checking each is drawn. */
	static int markedEntry()
	{
		RasterImage image = Log.createImage(180, 320);
		Canvas2 surface = image.getSurface();
		Log.setGraphics2(surface); // as the canvas paints
		game.setScreen(surface);
		int[] line = new int[180 * 14];
		int marked = -1;
		for (int entry = 0; entry < 3; entry++)
		{
			image.getRgb(line, 0, 180, 0, 64 * (entry + 1), 180, 14);
			int inked = 0;
			for (int rgb : line)
			{
				inked += (rgb & 0xffffff) != 0 ? 1 : 0;
				if ((rgb >> 16 & 0xff) > 0xc0 && (rgb & 0xff) < 0x80)
				{
					marked = entry;
				}
			}
			assertTrue("entry " + entry + " is drawn", inked > 0);
		}
		return marked;
	}
}
