package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.ea.sdk.SDKMIDlet;

/**
 * The game played through its own classes: keys fed to the main class as the canvas feeds
 * them, frames ticked as fast as they run (the MIDlet's own frame loop is parked meanwhile), each
 * frame painted into an image as the canvas paints it. The test classes of the game extend it.
 */
public abstract class GameTest
{
	static final int UP = 1, DOWN = 2, FIRE = 0x10, LEFT_SOFT = 0x20, RIGHT_SOFT = 0x40, SHOOT = 0x80;
	static GameHost game;
	static Canvas2 screen;
	/** The thread that ticks the game (a test with a timeout runs in a thread of its own), and one told to stop. */
	private static volatile Thread ticker, stopped;

	@BeforeClass
	public static void parkTheFrameLoop() throws InterruptedException
	{
		Emulator.startMidlet();
		while (GameController.state == 0 || GameController.frameCounter < 20)
		{
			Thread.sleep(50);
		}
		SDKMIDlet.instance.pauseGame();
		Thread.sleep(600);
		game = GameController.host.game;
		game.resume();
		screen = Log.createImage(180, 320).getSurface();
	}

	/** Back to the first-run screen, with the MIDlet's frame loop running again. */
	@AfterClass
	public static void restartTheFrameLoop()
	{
		quitTheMatch();
		GameController.setState(0);
		tickUntilState(1, 100);
		SDKMIDlet.instance.resumeGame();
	}

	/**
	 * A test whose time is up goes on in its own thread: it stops at its next frame, and the next
	 * test waits for that (both would tick one game, one loading what the other unloads).
	 */
	@After
	public void awaitTheTicker() throws InterruptedException
	{
		Thread t = ticker;
		if (t != null && t != Thread.currentThread())
		{
			stopped = t;
			t.join(60000);
			assertFalse("the test's ticks end", t.isAlive());
		}
	}

	static void tick(int frames)
	{
		for (int i = 0; i < frames; i++)
		{
			if (Thread.currentThread() == stopped)
			{
				throw new IllegalStateException("the test's time is up");
			}
			ticker = Thread.currentThread();
			game.tick(0);
			game.setScreen(screen);
		}
	}

	/** Ticks until the game's state is reached, at most the given frames. */
	static void tickUntilState(int state, int frames)
	{
		for (int i = 0; i < frames && GameController.state != state; i++)
		{
			tick(1);
		}
	}

	static void hold(int key, int frames)
	{
		game.onKeyPress(key, 0);
		tick(frames);
		game.onKeyRelease(key, 0);
		tick(2);
	}

	/**
	 * Every 24th frame the user's key: fire (passes, takes the restarts); at a penalty or a free
	 * kick that waits for the user, in turn fire tapped (a pass to the marked man), fire held (a
	 * kick with no man marked is charged) and the shoot key held.
	 */
	static void takeTheUsersTurn(int frame)
	{
		if (frame % 24 == 0)
		{
			int turn = frame / 24 % 3;
			if (turn > 0 && MatchController.servingSide == MatchController.humanSide()
					&& (MatchController.matchState == 8 && MatchController.subState == 14
							|| MatchController.matchState == 9 && MatchController.subState == 28))
			{
				hold(turn == 1 ? FIRE : SHOOT, 12);
			}
			else
			{
				press(FIRE);
			}
		}
	}

	static void press(int key)
	{
		game.onKeyPress(key, 0);
		tick(1);
		game.onKeyRelease(key, 0);
		tick(3);
	}

	/** The front end's menu state of the main menu (the one that offers More Games). */
	static final int MAIN_MENU = 2;

	/**
	 * From a menu or a match the program starts again; fire on the first-run screens (the
	 * language, then sound on), then the logos and the loading, up to the main menu.
	 */
	static void toTheMainMenu() throws InterruptedException
	{
		quitTheMatch();
		if (GameController.state > 3 && !(GameController.state == 4 && Assets.screenId == 1 && Assets.cursorX == MAIN_MENU))
		{
			GameController.setState(0);
		}
		for (int i = 0; i < 5000 && !(GameController.state == 4 && Assets.screenId == 1 && Assets.cursorX == MAIN_MENU); i++)
		{
			if (GameController.state == 2)
			{
				Thread.sleep(20); // the logos are timed by the clock
			}
			if (GameController.state == 1 && i % 10 == 0)
			{
				press(FIRE);
			}
			tick(1);
		}
		assertEquals("the main menu", MAIN_MENU, Assets.cursorX);
		tick(5);
	}

	/** A running match is left as the user leaves it: the pause menu's quit, then yes. */
	static void quitTheMatch()
	{
		if (GameController.state == 6)
		{
			for (int i = 0; i < 50 && GameController.state == 6; i++)
			{
				press(LEFT_SOFT); // not taken in every scene of the match: again a little later
				tick(GameController.state == 6 ? 10 : 0);
			}
			assertEquals(7, GameController.state);
			press(DOWN);
			press(DOWN);
			press(FIRE); // quit
			press(FIRE); // yes
			tick(30);
		}
	}

	/** Runs until the front end's menu state is open and takes keys. */
	static void await(int menuState, String name)
	{
		for (int i = 0; i < 3000 && !(GameController.state == 4 && Assets.screenId == 1 && Assets.cursorX == menuState); i++)
		{
			tick(1);
		}
		assertEquals(name, menuState, Assets.cursorX);
		tick(5);
	}

	/** From wherever the front end is, through the menus to open play of a new match. */
	static void playFromTheMenus() throws InterruptedException
	{
		for (int i = 0; GameController.state != 6 && i < 5000; i++)
		{
			if (GameController.state == 2)
			{
				Thread.sleep(20); // the logos are timed by the clock
			}
			if ((GameController.state == 1 || GameController.state == 4) && i % 10 == 0)
			{
				int menuState = Assets.cursorX;
				press(FIRE);
				if (menuState == Assets.cursorX && GameController.state == 4)
				{
					press(UP); // the last item of a settings list goes on
					press(FIRE);
				}
			}
			tick(1);
		}
		runUntil(2, 2000);
	}

	/** A match in open play: the running one, or a new one. */
	static void openPlay() throws InterruptedException
	{
		if (GameController.state != 6 || MatchController.matchOver)
		{
			playFromTheMenus();
		}
		runUntil(2, 3000);
	}

	/** Runs until the match state is reached, taking the user's turns. */
	static void runUntil(int matchState, int frames)
	{
		for (int i = 1; MatchController.matchState != matchState && i < frames; i++)
		{
			takeTheUsersTurn(i);
			tick(1);
		}
		assertEquals(matchState, MatchController.matchState);
	}

	static String text(SdkString s)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			b.append(s.charAt(i));
		}
		return b.toString();
	}

	/** The ball lies still at (x, y), out of everybody's reach, last touched by player p. */
	static void ballAt(int x, int y, int[] p)
	{
		Trajectories.reset();
		// the owner's action with the ball (a dribble, a pass lined up) keeps it at his feet wherever
		// it lies: it ends as a change of possession ends it (ActorMotion.handleBallAction)
		int[] owner = ActorMotion.getBallHolder();
		int action = owner[28];
		if (action == 9 || action == 38 || action == 190 || action == 191)
		{
			ActorMotion.applyAction(owner, 0, 0, 0);
		}
		for (int t = 0; t < 2; t++)
		{
			for (int i = 0; i < 11; i++)
			{
				ActorMotion.playerStates[t][i][6] &= ~0x20;
			}
		}
		int[] ball = ActorMotion.ballState;
		ball[0] = x;
		ball[1] = y;
		for (int i = 2; i < 7; i++)
		{
			ball[i] = 0;
		}
		MatchController.registerPlayer(p);
	}
}
