package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game modes chosen from the menu of game modes and played to their results. */
public class ModesTest extends GameTest
{
	/** From the main menu to item n of the game modes. */
	static void chooseMode(int n) throws InterruptedException
	{
		toTheMainMenu();
		press(DOWN);
		press(FIRE);
		for (int i = 0; i < n; i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * Plays the match to its end: the human's kicks with the shoot key, the rest with fire, until
	 * the given time (ms of the challenge's stopwatch); then no key.
	 */
	static void playToTheEnd(int keysUntil)
	{
		for (int i = 0; !(GameController.state == 7 && MatchController.matchOver) && i < 5000; i++)
		{
			if (MatchController.rallyTime > keysUntil)
			{
				tick(1);
				continue;
			}
			takeTheUsersTurn(i);
			tick(1);
		}
		tick(5);
		assertEquals("the result screen", 5, Assets.cursorX);
		press(FIRE);
		tickUntilState(4, 200);
	}

	/**
	 * Training opens its drill list over the pitch; the tackling drill is played, paused and
	 * resumed, and its two steps are done by winning the ball from the opponent, who runs at the
	 * user's defenders; the list comes back, and back from it leaves to the main menu.
	 */
	@Test(timeout = 120000)
	public void trainingDrills() throws InterruptedException
	{
		chooseMode(2);
		tickUntilState(7, 500);
		assertEquals(2, MatchController.gameMode);
		assertEquals("the drill list", 14, Assets.cursorX);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(6, GameController.state);
		assertEquals("the tackling drill", 1, Assets.credit);
		press(LEFT_SOFT);
		assertEquals("the training pause", 7, Assets.cursorX);
		press(FIRE);
		assertEquals(6, GameController.state);
		for (int i = 0; i < 3000 && Assets.credit == 1; i++)
		{
			int[] me = MatchController.players[0].targetSet;
			int[] holder = ActorMotion.getBallHolder();
			if (me == null || holder[12] == 0)
			{
				tick(1);
				continue;
			}
			int dx = holder[0] - me[0];
			int dy = holder[1] - me[1];
			if (dx * dx + dy * dy < 700 * 700)
			{
				press(FIRE);
			}
			else
			{
				// the arrow keys as the training's view turns them: 1 and 2 along x, 4 and 8 along y
				hold((dx > 300 ? 2 : dx < -300 ? 1 : 0) | (dy > 300 ? 8 : dy < -300 ? 4 : 0), 3);
			}
		}
		tick(5);
		assertEquals(7, GameController.state);
		assertEquals("the drill list again", 14, Assets.cursorX);
		press(RIGHT_SOFT);
		tick(40);
		assertEquals(4, GameController.state);
		assertEquals("the main menu", MAIN_MENU, Assets.cursorX);
	}

	/**
	 * Free practice plays on after a shot into the net, wide of the post or over the touch line,
	 * and after the other keeper takes the ball: the ball comes back into play.
	 */
	@Test(timeout = 120000)
	public void freePracticePlaysOn() throws InterruptedException
	{
		chooseMode(2);
		tickUntilState(7, 500);
		press(FIRE); // free practice
		int end = ActorMotion.getTeamSide(0) == 0 ? 33015 : -1000;
		int[] keeper = ActorMotion.playerStates[1][0];
		int[][] spots = {{12311, end}, {3000, end}, {25622, 16000}, keeper};
		for (int[] spot : spots)
		{
			for (int i = 1; i < 3000 && (MatchController.matchState != 2 || ActorMotion.isShooting()); i++)
			{
				takeTheUsersTurn(i);
				tick(1); // until nobody keeps the ball at his feet
			}
			ballAt(spot[0], spot[1], ActorMotion.playerStates[0][9]);
			for (int i = 0; i < 200 && MatchController.matchState == 2; i++)
			{
				tick(1);
			}
			assertTrue("the play stops", MatchController.matchState != 2);
			for (int i = 1; i < 3000 && MatchController.matchState != 2; i++)
			{
				if (MatchController.matchState == 5)
				{
					takeTheUsersTurn(i); // the user's throw-in; the rest goes on by itself
				}
				tick(1);
			}
			assertEquals("and goes on", 2, MatchController.matchState);
		}
	}

	/** A penalty shoot-out through the friendly's screens, kicked to its winner and the result. */
	@Test(timeout = 120000)
	public void penaltyShootOut() throws InterruptedException
	{
		chooseMode(3);
		for (int i = 0; GameController.state != 6 && i < 2000; i++)
		{
			if (GameController.state == 4 && i % 10 == 0)
			{
				int menuState = Assets.cursorX;
				press(FIRE);
				if (menuState == Assets.cursorX)
				{
					press(UP); // the match settings go on from their last item
					press(FIRE);
				}
			}
			tick(1);
		}
		assertEquals(3, MatchController.gameMode);
		assertEquals("penalties", 8, MatchController.matchState);
		playToTheEnd(Integer.MAX_VALUE);
		int[] goals = {ActorMotion.actorLinks[0][6], ActorMotion.actorLinks[1][6]};
		assertEquals("the winner has one goal more", 1, Math.abs(goals[0] - goals[1]));
		assertEquals("the main menu", MAIN_MENU, Assets.cursorX);
	}

	/**
	 * The free-kick challenge: its saved-game screen (Continue), the kits, then kicks until its
	 * time is up, also while a kick is lined up; its result leads back to the main menu.
	 */
	@Test(timeout = 120000)
	public void freeKickChallenge() throws InterruptedException
	{
		chooseMode(4);
		assertEquals(5, MatchController.gameMode);
		assertEquals("continue?", 12, Assets.cursorX);
		press(FIRE);
		assertEquals("the kits", 37, Assets.cursorX);
		press(FIRE);
		for (int i = 0; GameController.state != 6 && i < 500; i++)
		{
			tick(1);
		}
		assertEquals("a free kick", 9, MatchController.matchState);
		playToTheEnd(MatchController.getTimeLimit() * 500);
		assertTrue("time up", MatchController.rallyTime >= MatchController.getTimeLimit() * 1000);
		assertEquals("the main menu", MAIN_MENU, Assets.cursorX);
	}

	/**
	 * A challenge kick that the wall or the keeper wins is over at once and the next one is lined
	 * up (the defenders stood on the ball and the user's men could not move or shoot until the
	 * kick's eight seconds ran out).
	 */
	@Test(timeout = 120000)
	public void challengeKickWonByTheDefendersIsOver() throws InterruptedException
	{
		chooseMode(4);
		press(FIRE);
		press(FIRE);
		int[] ball = ActorMotion.ballState;
		for (int i = 1; !(MatchController.subState >= 29 || MatchController.matchState == 2) || ball[3] == 0 && ball[4] == 0; i++)
		{
			takeTheUsersTurn(i);
			tick(1); // the kick is struck
		}
		int cpu = MatchController.humanSide() ^ 1;
		int[] defender = MatchController.findNearestPlayer(ball, cpu, 0);
		ballAt(defender[0], defender[1], defender);
		ActorMotion.handleBallAction(defender, ActorMotion.actorLinks[cpu], cpu); // and won
		for (int i = 0; i < GameController.frameRate * 3 && MatchController.matchState != 9; i++)
		{
			tick(1);
		}
		assertEquals("the next kick", 9, MatchController.matchState);
	}
}
