package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.IntConsumer;

import org.junit.Test;

/** Matches played through the game's own classes. */
public class MatchTest extends GameTest
{
	/**
	 * A running match is left through the pause menu; a new one is played from the kick-off to
	 * the result screen, counting the goals as their scenes come; confirm goes back to the menu.
	 */
	@Test(timeout = 120000)
	public void shortMatchToTheResult() throws InterruptedException
	{
		quitTheMatch();
		playFromTheMenus();
		int[] goals = new int[2];
		boolean inScene = false;
		for (int i = 0; !(GameController.state == 7 && MatchController.matchOver) && i < 20000; i++)
		{
			takeTheUsersTurn(i);
			tick(1);
			boolean goal = MatchController.matchState == 1 && (MatchController.subState == 8 || MatchController.subState == 9);
			if (goal && !inScene)
			{
				goals[MatchController.subState == 8 ? MatchController.cellX : MatchController.cellX ^ 1]++;
			}
			inScene = goal;
		}
		assertTrue(MatchController.matchOver);
		tick(5);
		assertEquals("the result screen", 5, Assets.cursorX);
		for (int t = 0; t < 2; t++)
		{
			assertEquals(goals[t], ActorMotion.actorLinks[t][6]);
			assertEquals("" + goals[t], text(Assets.cacheRows[0][4 + t]));
		}
		press(FIRE);
		tickUntilState(4, 100);
		assertEquals(4, GameController.state);
		assertEquals(1, Assets.screenId);
	}

	/** Out over a touch line: a throw-in; over a goal line: a corner or a goal kick by last touch. */
	@Test(timeout = 120000)
	public void restartByLineAndLastTouch() throws InterruptedException
	{
		quitTheMatch(); // a new match: one left by the tests before could be at a half's end
		playFromTheMenus();
		int team = MatchController.servingSide;
		int[] p = ActorMotion.playerStates[team][5];
		ballAt(-1000, 16007, p);
		runUntil(5, 400);
		assertEquals("throw-in for the other team", team ^ 1, MatchController.servingSide);

		runUntil(2, 2000);
		int defending = ActorMotion.getTeamSide(team) == 0 ? team : team ^ 1; // defends y 0
		ballAt(3000, -1000, ActorMotion.playerStates[defending][5]);
		runUntil(6, 400);
		assertEquals("corner for the attackers", defending ^ 1, MatchController.servingSide);

		runUntil(2, 2000);
		ballAt(3000, -1000, ActorMotion.playerStates[defending ^ 1][5]);
		runUntil(17, 400);
		assertEquals("goal kick for the defenders", defending, MatchController.servingSide);
	}

	/**
	 * A throw-in played straight back to the thrower: he takes the ball on and the user's keys play
	 * on (he stood waiting on the touch line with the ball stuck at his feet, keys dead).
	 */
	@Test(timeout = 120000)
	public void throwInBackToTheThrowerIsPlayedOn() throws InterruptedException
	{
		quitTheMatch(); // a new match
		playFromTheMenus();
		int team = MatchController.humanSide();
		ballAt(-1000, 16007, ActorMotion.playerStates[team ^ 1][5]);
		runUntil(5, 400);
		int[] thrower = MatchController.activeBall;
		runUntil(2, 2000); // the throw, taken with fire
		for (int i = 0; i < 100 && thrower[28] == 23; i++)
		{
			tick(1); // his throw
		}
		ballAt(thrower[0] + 150, thrower[1], ActorMotion.playerStates[team][5]); // the ball back at his feet
		tick(5);
		assertTrue("he takes it", ActorMotion.getBallHolder() == thrower); // else the ball drifts off him, maybe out
		int x = ActorMotion.ballState[0], y = ActorMotion.ballState[1];
		game.onKeyPress(DOWN, 0); // into the pitch
		for (int i = 0; i < 26 && MatchController.matchState == 2 && Trig.distanceTo(ActorMotion.ballState, x, y) <= 500; i++)
		{
			tick(1); // until the ball is away: a turn may bring it back
		}
		game.onKeyRelease(DOWN, 0);
		assertTrue("played on", MatchController.matchState != 2 || Trig.distanceTo(ActorMotion.ballState, x, y) > 500);
	}

	/**
	 * The user's throw-in flies as a throw, to the man it was thrown to, while play goes on and the
	 * thrower comes back in (it rose over 5,000 for 3.5 s, every man standing still, the thrower
	 * left on the touch line).
	 */
	@Test(timeout = 120000)
	public void throwInFliesAsAThrowAndPlayGoesOn() throws InterruptedException
	{
		quitTheMatch(); // a new match: the half's end comes only in open play
		playFromTheMenus();
		ballAt(-1000, 16007, ActorMotion.playerStates[MatchController.humanSide() ^ 1][5]);
		runUntil(5, 400);
		for (int i = 0; i < 400 && !(MatchController.matchState == 5 && MatchController.prevState == 5); i++)
		{
			tick(1); // the stoppage and the message, then the aim
		}
		int[] thrower = MatchController.activeBall, receiver = MatchController.currentReceiver();
		int x = thrower[0], y = thrower[1], top = 0, frames = 0;
		press(FIRE);
		for (int i = 0; i < 100 && !Trajectories.isAirborne(); i++)
		{
			tick(1);
		}
		for (; frames < 100 && Trajectories.isAirborne(); frames++)
		{
			tick(1);
			top = Math.max(top, ActorMotion.ballState[2]);
		}
		assertTrue("no higher than a throw: " + top, top < 3000);
		assertTrue("down within 3 s: " + frames, frames < 3 * GameController.frameRate);
		assertTrue("at its man", Trig.distanceTo(ActorMotion.ballState, receiver[0], receiver[1]) < 768);
		assertEquals("play goes on", 2, MatchController.matchState);
		assertTrue("the thrower comes in", Trig.distanceTo(thrower, x, y) > 500);
	}

	/**
	 * A ball that got away from the man on it (a missed touch or kick) and lies still while he goes
	 * back to his place is fetched and played on (nobody went to it and play stood still).
	 */
	@Test(timeout = 120000)
	public void ballLeftLyingByItsOwnerIsPlayedOn() throws InterruptedException
	{
		openPlay();
		int team = MatchController.humanSide() ^ 1;
		int[] owner = ActorMotion.playerStates[team][5];
		ballAt(owner[0], owner[1], owner);
		ActorMotion.handleBallAction(owner, ActorMotion.actorLinks[team], team);
		ActorMotion.ballState[0] += 1500; // his touch missed it
		ActorMotion.applyAction(owner, 0, 0, 71);
		assertPlayedOn(120);
	}

	/**
	 * A ball that got away from the man on it rolling towards the low end of the pitch comes to
	 * rest and is fetched (a speed of -1 to -15 a tick never fell, so it crept on, still his while
	 * he went back to his place, and nobody went to it).
	 */
	@Test(timeout = 120000)
	public void ballRollingAwayTowardsTheLowEndIsPlayedOn() throws InterruptedException
	{
		openPlay();
		int[] spot = {3000, 12000};
		for (int[] p = new int[2]; p[0] < 24000; p[0] += 9000)
		{
			for (p[1] = 12000; p[1] < 30000; p[1] += 8000)
			{
				if (MatchController.findNearestPlayer(p, 0, 0) != null && MatchController.nearestDistSq > 4000 * 4000
						&& MatchController.findNearestPlayer(p, 1, 0) != null && MatchController.nearestDistSq > 4000 * 4000)
				{
					spot = p.clone(); // nobody near
				}
			}
		}
		int team = MatchController.humanSide() ^ 1;
		int[] owner = ActorMotion.playerStates[team][5];
		ballAt(owner[0], owner[1], owner);
		ActorMotion.handleBallAction(owner, ActorMotion.actorLinks[team], team);
		ActorMotion.ballState[0] = spot[0]; // his touch sent it off slowly towards y 0
		ActorMotion.ballState[1] = spot[1];
		ActorMotion.ballState[3] = 0;
		ActorMotion.ballState[4] = -30;
		ActorMotion.applyAction(owner, 0, 0, 71);
		for (int i = 0; i < 240 && MatchController.matchState == 2 && ActorMotion.isShooting() && ActorMotion.getBallHolder() == owner && owner[36] > 2; i++)
		{
			tick(1);
		}
		assertFalse("left lying his", ActorMotion.isShooting() && ActorMotion.getBallHolder() == owner && owner[36] > 2);
	}

	/**
	 * A keeper whose ball lies still a step from him, out of his reach, has it played on (only a
	 * ball three steps off counted as left, so it stayed his and nobody went to it).
	 */
	@Test(timeout = 120000)
	public void keepersBallAStepAwayIsPlayedOn() throws InterruptedException
	{
		openPlay();
		int team = MatchController.humanSide();
		int[] keeper = ActorMotion.playerStates[team][0];
		ballAt(keeper[0], keeper[1], keeper);
		ActorMotion.handleBallAction(keeper, ActorMotion.actorLinks[team], team);
		ActorMotion.ballState[1] = keeper[1] + (keeper[1] < 16007 ? 600 : -600);
		assertPlayedOn(240);
	}

	/** The ball lying still where it is now is played on (moved 500 or more) within the frames, or play stops. */
	private static void assertPlayedOn(int frames)
	{
		int x = ActorMotion.ballState[0], y = ActorMotion.ballState[1];
		for (int i = 0; i < frames && MatchController.matchState == 2 && Trig.distanceTo(ActorMotion.ballState, x, y) < 500; i++)
		{
			tick(1);
		}
		assertTrue("played on", MatchController.matchState != 2 || Trig.distanceTo(ActorMotion.ballState, x, y) >= 500);
	}

	/**
	 * A keeper who takes the ball while a restart is being played (the throw-in to him) carries it
	 * out and plays it once play is open (he held it for the rest of the half).
	 */
	@Test(timeout = 120000)
	public void keeperWhoTakesARestartPlaysItOut() throws InterruptedException
	{
		openPlay();
		int team = MatchController.humanSide();
		int[] keeper = ActorMotion.playerStates[team][0];
		ballAt(-1000, keeper[1], ActorMotion.playerStates[team ^ 1][5]);
		runUntil(5, 400); // the user's throw-in beside his goal
		for (int i = 0; i < 2000 && (MatchController.subState != 47 || (ActorMotion.ballState[6] & 0x2000) != 0); i++)
		{
			takeTheUsersTurn(i);
			tick(1);
		}
		ballAt(keeper[0], keeper[1], ActorMotion.playerStates[team][5]); // thrown to the keeper
		runUntil(14, 400);
		assertEquals("the keeper's ball", 14, MatchController.matchState);
	}

	/**
	 * A ball that a catch or a turn took to a man's hands or feet but that he did not get (the
	 * start of the action pins it to him, ActorMotion.endPlay) is free again: it lay frozen, and
	 * the men sent to it could not take it.
	 */
	@Test(timeout = 120000)
	public void ballPinnedToAManWhoMissedItIsPlayedOn() throws InterruptedException
	{
		openPlay();
		int team = MatchController.humanSide();
		int[] keeper = ActorMotion.playerStates[team][0];
		ballAt(keeper[0], keeper[1] + (keeper[1] < 16007 ? 5000 : -5000), ActorMotion.playerStates[team ^ 1][5]);
		ActorMotion.setDribbling(keeper, true); // his catch's start, the ball passing him
		assertPlayedOn(240);
	}

	/** A teammate beyond the second-last defender and the ball when the ball is played is offside. */
	@Test(timeout = 120000)
	public void offside() throws InterruptedException
	{
		openPlay();
		int team = MatchController.servingSide;
		int forward = ActorMotion.getTeamSide(team) == 0 ? 1 : -1;
		for (int i = 0; i < 11; i++)
		{
			int[] d = ActorMotion.playerStates[team ^ 1][i];
			d[1] = 16007 + forward * (i == 0 ? 15000 : 6000);
		}
		int[] passer = ActorMotion.playerStates[team][5];
		int[] receiver = ActorMotion.playerStates[team][9];
		passer[1] = 16007;
		receiver[1] = 16007 + forward * 9000;
		ballAt(passer[0], passer[1], passer);
		MatchController.registerPlayer(receiver);
		tick(1);
		assertEquals(6, MatchController.shotType);
		runUntil(9, 400);
		assertEquals("free kick for the defenders", team ^ 1, MatchController.servingSide);
	}

	/** The clock runs to the end of the half (plus added time), then the second half kicks off. */
	@Test(timeout = 120000)
	public void clockAndPeriods() throws InterruptedException
	{
		openPlay();
		int side = ActorMotion.getTeamSide(0);
		MatchController.pendingBonus = 44;
		MatchController.secondsLeft = 50;
		runUntil(4, 3000);
		assertEquals(0, MatchController.difficulty);
		assertTrue(MatchController.pendingBonus >= 45 + MatchController.addedTime);
		runUntil(2, 1000);
		assertEquals(1, MatchController.difficulty);
		assertEquals("ends changed", side ^ 1, ActorMotion.getTeamSide(0));
		assertEquals("the HUD clock starts at 45", 45, MatchController.ballSpeedCurve[1] + MatchController.pendingBonus);
	}

	/** The user's throw-in waits for his key and the clock with it; fire throws and it runs again. */
	@Test(timeout = 120000)
	public void clockWaitsWithTheUsersRestart() throws InterruptedException
	{
		openPlay();
		for (int i = 0; i < 400 && !(MatchController.matchState == 5 && MatchController.prevState == 5); i++)
		{
			if (MatchController.matchState == 2)
			{
				// out over the touch line (again while a man, the kick-off's taker, keeps it at his feet)
				ballAt(-1000, 16007, ActorMotion.playerStates[MatchController.humanSide() ^ 1][5]);
			}
			tick(1); // nothing pressed: the stoppage, the throw-in's message, then its aim
		}
		int clock = MatchController.pendingBonus * 60 + MatchController.secondsLeft;
		tick(10 * GameController.frameRate);
		assertEquals(45, MatchController.subState);
		assertEquals("the clock waits", clock, MatchController.pendingBonus * 60 + MatchController.secondsLeft);
		press(FIRE);
		tick(2 * GameController.frameRate);
		assertTrue("runs again", MatchController.pendingBonus * 60 + MatchController.secondsLeft > clock);
	}

	/** A level cup tie goes to extra time after 90 minutes and to penalties after 120. */
	@Test(timeout = 120000)
	public void levelCupTieGoesToExtraTimeAndPenalties() throws InterruptedException
	{
		openPlay();
		MatchController.knockout = true;
		for (int period = 1; period <= 3; period += 2)
		{
			MatchController.difficulty = period;
			MatchController.pendingBonus = period == 1 ? 44 : 14;
			MatchController.secondsLeft = 50;
			for (int i = 1; MatchController.matchState != 4 && i < 3000; i++)
			{
				ActorMotion.actorLinks[0][6] = ActorMotion.actorLinks[1][6] = 1; // level to the whistle
				takeTheUsersTurn(i);
				tick(1);
			}
			for (int i = 0; i < 1000 && MatchController.difficulty == period; i++)
			{
				tick(1);
			}
			assertFalse(MatchController.matchOver);
			assertEquals(period + 1, MatchController.difficulty);
		}
		runUntil(8, 400); // the first kick
		HudRenderer.paintLayers(screen); // the shoot-out's view: its art is loaded for it
	}

	/** The line-up of the in-match menu (the front end's screen) goes back to the same match. */
	@Test(timeout = 120000)
	public void lineUpInTheMatchGoesBackToTheMatch() throws InterruptedException
	{
		openPlay();
		MatchController.pendingBonus = 30;
		press(LEFT_SOFT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		tickUntilState(4, 500);
		press(RIGHT_SOFT);
		tickUntilState(6, 500);
		tick(100);
		assertTrue(MatchController.matchState != 0);
		assertTrue(MatchController.pendingBonus >= 30);
	}

	/**
	 * By touch: a drag runs the user's man the way the finger goes from where it came down, and a
	 * tap on the pass frame whose press and release come between two frames passes.
	 */
	@Test(timeout = 120000)
	public void touchDragRunsAndTapPasses() throws InterruptedException
	{
		quitTheMatch(); // a new match: in one left by the tests before the ball could lie off his feet
		playFromTheMenus();
		int team = MatchController.humanSide();
		int[] p = ActorMotion.playerStates[team][1];
		ballAt(p[0], p[1], p);
		tick(1);
		ActorMotion.handleBallAction(p, ActorMotion.actorLinks[team], team);
		int x = p[0], y = p[1];
		game.onPointerDown(90, 150, 0);
		tick(2);
		game.onPointerDrag(150, 150, 0); // right: along the pitch's y
		tick(6);
		assertTrue("ran right", p[1] - y > 4 * Math.abs(p[0] - x));
		game.onPointerDrag(92, 150, 0); // back to the card's centre: he stops
		tick(1);
		game.onPointerUp(92, 150, 0);
		tick(5);
		game.onPointerDown(26, 247, 0); // the pass frame
		game.onPointerUp(26, 247, 0);
		for (int i = 0; i < 40 && Trig.distance(ActorMotion.ballState, p) < 2000; i++)
		{
			tick(1);
		}
		assertTrue("passed", Trig.distance(ActorMotion.ballState, p) >= 2000);
		quitTheMatch();
	}

	/** The match's line-up swaps two rows picked with fire, and the match keeps the swap. */
	@Test(timeout = 120000)
	public void lineUpInTheMatchSwapsTwoRows() throws InterruptedException
	{
		openPlay();
		int side = MatchController.humanSide();
		int[] man = ActorMotion.playerStates[side][5];
		press(LEFT_SOFT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE); // line-up
		await(0, "the line-up");
		for (int i = 0; i < 7; i++)
		{
			press(DOWN); // past the formation and style to row 5
		}
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue("swapped", ActorMotion.playerStates[side][6] == man);
		press(RIGHT_SOFT);
		tickUntilState(6, 500);
		tick(50);
		assertTrue("kept", ActorMotion.playerStates[side][6] == man);
		quitTheMatch();
	}

	/**
	 * At either end (before and after half time) the user's man who gets the ball facing his own
	 * goal keeps it there while no key is held, and the shoot key ('0') held clears it up the pitch.
	 */
	@Test(timeout = 120000)
	public void theUsersManClearsAwayFromHisOwnGoalAtEitherEnd() throws InterruptedException
	{
		atEitherEnd(half ->
		{
			int team = MatchController.humanSide();
			int goalY = ActorMotion.getTeamSide(team) == 0 ? 0 : 32015;
			int[] p = ActorMotion.playerStates[team][2];
			p[1] = (goalY + 16007) / 2;
			ballAt(p[0], p[1] + (goalY - p[1]) / 40, p); // between him and his goal
			tick(1);
			ActorMotion.handleBallAction(p, ActorMotion.actorLinks[team], team);
			int distance = Math.abs(ActorMotion.ballState[1] - goalY);
			tick(GameController.frameRate);
			assertTrue("no key, half " + half, Math.abs(ActorMotion.ballState[1] - goalY) > distance - 800);
			game.onKeyPress(SHOOT, 0); // held
			tick(8);
			game.onKeyRelease(SHOOT, 0);
			tick(GameController.frameRate);
			assertTrue("cleared, half " + half, Math.abs(ActorMotion.ballState[1] - goalY) > distance + 2000);
		});
	}

	/**
	 * At either end (before and after half time) the user's man who runs with the ball in the
	 * opponent's box holding the shoot key ('0') and lets it go shoots at that goal: a shot is
	 * counted (the ball ran on out of his reach while he stood to strike).
	 */
	@Test(timeout = 120000)
	public void theUsersManShootsAtTheOpponentsGoalAtEitherEnd() throws InterruptedException
	{
		shootsAtEitherEnd(6400, toGoal ->
		{
			game.onKeyPress(toGoal, 0);
			game.onKeyPress(SHOOT, 0); // held
			tick(8);
			game.onKeyRelease(SHOOT, 0);
			game.onKeyRelease(toGoal, 0);
		});
	}

	/**
	 * At either end the user's man with the ball in the opponent's box who taps the shoot key
	 * shoots at that goal (the other men going back to their places turned him and the ball
	 * towards his own half).
	 */
	@Test(timeout = 120000)
	public void theUsersManTapsAShotAtTheOpponentsGoalAtEitherEnd() throws InterruptedException
	{
		shootsAtEitherEnd(4800, toGoal ->
		{
			ActorMotion.setFormationTarget(ActorMotion.getBallHolder()[14]); // facing the goal he attacks
			press(SHOOT); // tapped
		});
	}

	/**
	 * At either end, the kick-off taken, the user's man has the ball before him at the given
	 * distance from the goal he attacks and uses the shoot key as given (with the key along the
	 * pitch towards that goal): the ball, kept before him up to the strike, goes towards that goal
	 * and a shot is counted.
	 */
	private static void shootsAtEitherEnd(int fromGoal, IntConsumer shootKey) throws InterruptedException
	{
		atEitherEnd(half ->
		{
			tick(6); // the kick-off taken: the user's fire that took it is played out
			int team = MatchController.humanSide();
			int goalY = ActorMotion.getTeamSide(team) == 0 ? 32015 : 0;
			int[] p = ActorMotion.playerStates[team][9];
			p[0] = 12311;
			p[1] = goalY == 0 ? fromGoal : 32015 - fromGoal;
			ballAt(p[0], p[1] + (goalY - p[1]) / 40, p); // between him and the goal
			tick(1);
			ActorMotion.handleBallAction(p, ActorMotion.actorLinks[team], team);
			int shots = ActorMotion.actorLinks[team][8];
			shootKey.accept(goalY == 0 ? 4 : 8); // left, right: along the pitch's y
			int distance = 0;
			for (int i = 0; i < GameController.frameRate && ActorMotion.actorLinks[team][8] == shots; i++)
			{
				distance = Math.abs(ActorMotion.ballState[1] - goalY);
				assertTrue("kept before him, half " + half, distance < Math.abs(p[1] - goalY));
				tick(1);
			}
			assertTrue("shot, half " + half, ActorMotion.actorLinks[team][8] > shots);
			assertTrue("at his goal, half " + half, Math.abs(ActorMotion.ballState[1] - goalY) < distance);
		});
	}

	/** The check is made in a new match's first half, then (the ends changed) in its second half. */
	private static void atEitherEnd(IntConsumer check) throws InterruptedException
	{
		quitTheMatch(); // a new match: the first half
		playFromTheMenus();
		for (int half = 0; half < 2; half++)
		{
			check.accept(half);
			if (half == 0)
			{
				MatchController.pendingBonus = 44; // the ends change at half time
				MatchController.secondsLeft = 50;
				runUntil(4, 3000);
				runUntil(2, 1000);
			}
		}
		quitTheMatch(); // the second half is left
	}

	/**
	 * A pass the user asked for with nobody to pass to (fire) plays the ball on into space once:
	 * his man who has the ball again keeps it (the request stayed, so every touch of his team played
	 * the ball on again, and the shoot key, whose shot comes after it, never shot).
	 */
	@Test(timeout = 120000)
	public void ballPlayedIntoSpaceIsPlayedOnce() throws InterruptedException
	{
		quitTheMatch(); // a new match
		playFromTheMenus();
		int team = MatchController.humanSide();
		int[] p = ActorMotion.playerStates[team][9];
		p[0] = 6000;
		p[1] = ActorMotion.getTeamSide(team) == 0 ? 8000 : 32015 - 8000; // in his half, nobody near
		ballAt(p[0], p[1], p);
		tick(1);
		ActorMotion.handleBallAction(p, ActorMotion.actorLinks[team], team);
		MatchController.players[team].pendingPenalty = true; // fire with nobody to pass to (onPassInit)
		tick(2); // played on
		ballAt(p[0], p[1], p); // he has caught up with it
		tick(1);
		ActorMotion.handleBallAction(p, ActorMotion.actorLinks[team], team);
		for (int i = 0; i < GameController.frameRate / 2; i++)
		{
			tick(1);
			assertTrue("kept", ActorMotion.getBallHolder() == p && ActorMotion.isShooting());
		}
	}

	/**
	 * A tackle that wins the ball is counted once for the tackler, also when the tackled man
	 * touches the ball again in the same frame and the tackle takes it straight back (the ball
	 * never left the tackler on the screen, but the tackle counted twice).
	 */
	@Test(timeout = 120000)
	public void tackleThatWinsTheBallCountsOnce() throws InterruptedException
	{
		openPlay();
		// the user's man (the home side, which moves first in a frame) has the ball
		int[] man = ActorMotion.playerStates[0][5], tackler = ActorMotion.playerStates[1][5];
		man[0] = 8000;
		man[1] = 12000;
		ballAt(man[0], man[1] + 200, man);
		ActorMotion.handleBallAction(man, ActorMotion.actorLinks[0], 0);
		tackler[0] = man[0] + 300;
		tackler[1] = man[1] + 200;
		int tackles = tackler[70];
		ActorMotion.applyAction(tackler, 0, 0, 59); // a tackle by the ball
		tackler[6] |= 0x20;
		tick(1);
		assertTrue("won", ActorMotion.getBallHolder() == tackler && tackler[70] == tackles + 1);
		ballAt(man[0] + 150, man[1] + 200, tackler); // between them
		ActorMotion.applyAction(man, 0, 0, 71); // back to his place, by the ball
		MatchController.players[0].setTarget(man); // still the user's man
		man[6] |= 0x20;
		tackler[6] |= 0x20; // both touch it
		tick(1);
		assertTrue("kept", ActorMotion.getBallHolder() == tackler);
		assertEquals("one tackle", tackles + 1, tackler[70]);
	}

	/**
	 * The seconds a man has the ball are his share of his side's possession (the career's rating
	 * shows his share of play: it read 0% whatever he did).
	 */
	@Test(timeout = 120000)
	public void possessionCountsForTheManWithTheBall() throws InterruptedException
	{
		openPlay();
		int team = MatchController.humanSide();
		int[] p = ActorMotion.playerStates[team][9];
		int side = ActorMotion.actorLinks[team][7], his = p[76];
		ballAt(p[0], p[1], p);
		ActorMotion.handleBallAction(p, ActorMotion.actorLinks[team], team);
		for (int i = 0; i < GameController.frameRate && ActorMotion.getBallHolder() == p; i++)
		{
			tick(1);
		}
		assertTrue("seconds", ActorMotion.actorLinks[team][7] > side);
		assertEquals("his", ActorMotion.actorLinks[team][7] - side, p[76] - his);
	}

	/**
	 * Resumed, the match shows no pause menu; in the pause menu and in its options, statistics,
	 * set-piece and hint screens the clock stands still.
	 */
	@Test(timeout = 120000)
	public void pauseScreensKeepTheMatchStopped() throws InterruptedException
	{
		openPlay();
		press(LEFT_SOFT);
		press(FIRE); // resume
		assertEquals(6, GameController.state);
		assertTrue("no pause menu over the running match", Assets.cursorX != 0);
		int[] screens = {1, 4, 5, 6}; // options, statistics, set piece, hints
		int[] leave = {RIGHT_SOFT, FIRE, RIGHT_SOFT, FIRE};
		for (int k = 0; k < screens.length; k++)
		{
			press(LEFT_SOFT);
			int clock = MatchController.pendingBonus * 60 + MatchController.secondsLeft;
			for (int i = 0; i < screens[k]; i++)
			{
				press(DOWN);
			}
			press(FIRE);
			tick(50);
			press(leave[k]);
			tick(10);
			assertEquals(7, GameController.state);
			assertEquals("the pause menu again", 0, Assets.cursorX);
			assertEquals(clock, MatchController.pendingBonus * 60 + MatchController.secondsLeft);
			press(RIGHT_SOFT); // back: resume
		}
	}

	/**
	 * A goal plays its replay (match state 13) at once, whatever was pressed in play or is still
	 * held from "GOAL!", and the replay then hands back to the kick-off.
	 */
	@Test(timeout = 120000)
	public void goalReplayPlaysAndHandsBack() throws InterruptedException
	{
		quitTheMatch(); // a new match
		playFromTheMenus();
		for (int i = 1; i < 3000 && (MatchController.matchState != 2 || ActorMotion.isShooting()); i++)
		{
			takeTheUsersTurn(i);
			tick(1); // until nobody keeps the ball at his feet
		}
		press(8); // a direction key tapped in play (right)
		int team = MatchController.humanSide();
		int netY = ActorMotion.getTeamSide(team) == 0 ? 33015 : -1000;
		ballAt(12311, netY, ActorMotion.playerStates[team][9]);
		runUntil(1, 50); // "GOAL!"
		game.onKeyPress(FIRE, 0); // fire pressed while "GOAL!" shows, still down as the replay starts
		for (int i = 0; i < 400 && MatchController.matchState != 13; i++)
		{
			tick(1);
		}
		tick(5);
		game.onKeyRelease(FIRE, 0);
		assertTrue(HudRenderer.crowdVisible);
		for (int i = 0; i < 1000 && MatchController.matchState == 13; i++)
		{
			tick(1);
		}
		assertFalse(HudRenderer.crowdVisible);
		assertEquals(1, MatchController.matchState);
		runUntil(2, 400);
	}
}
