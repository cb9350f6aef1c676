package unnamed;

/**
 * Central match state and logic. One match runs at a time, so every member is static.
 * <p>
 * The match is a state machine: {@link #matchState} (1..19) with a sub-state {@link #subState}
 * (1..55). {@link #changeState} switches both at once and runs the entry work of the new state
 * (placing players and ball, choosing the kicker and aim, setting timers); callers read the new
 * values in the same frame. {@link #updateState} runs one frame: the two controllers, the clock,
 * the state logic, the players (ActorMotion.updatePlayers), the formation, the ball, and the
 * detection of goals, balls out of play, fouls, offside and the end of a period.
 * <pre>
 *  1  dead-ball scenes: 11 fly-over, 1/55 and 54 line-ups, 2 formation panels, 3 and 4 before
 *     the kick-off (4 shows the period text), 5 booking, 6 keeper carries the ball out,
 *     8 goal, 9 own goal
 *  2  open play
 *  3  whistle, fade and restart message (the message follows prevState)
 *  4  end of a period
 *  5  throw-in: 45 aim, 47 thrown
 *  6  corner: 16 set-up, 17 aim, 18 ready, 19 taken
 *  8  penalty: 12 set-up, 13 aim, 14 run-up, 15 taken
 *  9  free kick: 25 set-up, 26 pass aim, 27 shot aim, 28 ready, 29 passed, 30 shot
 * 13  overlay over the match; args 3 and 4 of changeState are the state to return to
 * 14  keeper ready to release the ball
 * 15  penalty shoot-out result
 * 17  goal kick / keeper release: 40 ready, 43 taken
 * 19  trophy and winner scene
 * </pre>
 * Pitch units: x 0..24622 across (centre 12311), y 0..32015 along (halfway line 16007). A team
 * on pitch side 0 defends the goal at y 0 and attacks towards y 32015. Speeds given "per tick"
 * below are for 12 ticks a second and are scaled to GameController.frameRate.
 */
public class MatchController {

	// ------------------------------------------------------------------------------------------
	// entry points of the main class

	/** Set to ask the main class for the in-match menu (GameController state 7). */
	public static boolean restartRequested = false;
	/** True once the match has ended; the in-match menu then shows the result. */
	public static boolean matchOver = false;

	// ------------------------------------------------------------------------------------------
	// state

	public static int matchState = 0;
	public static int subState = 0;
	public static int prevState = 0;
	public static int prevSubState = 0;
	public static int stateTimer = 0;
	/** State queued for later (applied through changeState), -1 for none. */
	public static int pendingEvent = -1;
	/** 1 match, 2 training, 3 penalty shoot-out, 4 match without HUD, 5 timed free-kick challenge. */
	public static int gameMode = 1;
	/** Match period: 0 and 1 halves, 2 and 3 extra time, 4 penalty shoot-out. */
	public static int difficulty = 0;
	/** Clock minute at which each period starts. */
	public static int[] ballSpeedCurve = {0, 45, 90, 105, 120};
	/** Length of each period in minutes. */
	public static int[] ballSpeedRange = {45, 45, 15, 15, 0};
	/** Minutes played in the current period. */
	public static int pendingBonus = 0;
	/** Seconds of the clock. */
	public static int secondsLeft = 0;
	/** Added minutes of the current period. */
	public static int addedTime = 0;
	/** Milliseconds played in the timed challenge (gameMode 5). */
	public static int rallyTime = 0;
	/** Match frame counter; starts at 1 because 0 means "not set" to the key decoder. */
	public static int frameCounter = 1;
	/** Ticks of the gameMode 4 pause after a change of possession. */
	public static int pauseTimer = 0;
	/** Restart kind: 0 throw-in, 1 corner, 2 goal kick, 3 foul, 4 foul with card, 5 penalty, 6 offside. */
	public static int shotType = 0;
	public static int shotTimer = 0;
	/** Curve level 0..3 of free-kick shots. */
	public static int shotAngleLevel = 0;
	/** Set-piece kind at free kicks: 0 shot, 1 pass. */
	public static int setPieceType = 0;
	/** Free-kick aim: 1 pass aim (9/26), 0 shot aim in the goal mouth (9/27). */
	public static int aimMode = 1;
	/** Free-kick aim chosen in the in-match menu (0 shot, 1 pass). */
	public static int controlMode = 0;
	/** Aim path drawn: 0 shot, 1 pass or cross. */
	public static int kickMode = 1;
	/** Same value as kickMode, read by the player-pointer code. */
	public static int subMode = 1;
	public static int variant = 0;
	/** Team whose formation is shown before the kick-off, 2 when done. */
	public static int formationSide = 2;
	/** Category of players picked out in the formation panel, -1 none. */
	public static int focusCategory = -1;
	/** Frames a formation hint stays up. */
	public static int maxTime = 48;

	// ------------------------------------------------------------------------------------------
	// sides and controllers

	private static int humanTeam = 0;
	/** Team in possession (written by ActorMotion.setBallOwner). */
	public static int servingSide = 0;
	/** Copy of servingSide for the in-match menu. */
	public static int activeSide = 0;
	public static int controlledTeam = 0;
	/** One controller per team: PlayerAi for the CPU, PlayerSwitcher or PowerMeterMode for a human. */
	public static AbstractPlayerAi[] players = new AbstractPlayerAi[2];

	// ------------------------------------------------------------------------------------------
	// players and points of the current restart

	/** Player taking the current restart. */
	public static int[] activeBall = null;
	/** Offender of the last foul (booking scene). */
	public static int[] playerBallA = null;
	/** Fouled player. */
	public static int[] playerBallB = null;
	/** Team of the fouled player. */
	public static int ballHolderSlot = 0;
	/** Team and slot the camera follows after a goal. */
	public static int cellX = 0;
	public static int cellY = 0;
	/** Last player to touch the ball. */
	public static int[] overrideTarget = null;
	/** Human controlled player (no automatic re-targeting while it has targets). */
	public static int[] humanPlayer = null;
	/** Player control falls back to (the kicker or keeper in a shoot-out). */
	public static int[] defaultPlayer = null;
	public static int[] kickPlayer = null;
	public static int[] lockedPlayer = null;
	public static int[] keeperActor = null;
	public static int[] activePlayer = null;
	public static int[] selectedTarget = null;
	public static int[] passRecord = null;
	public static int[] meterPlayerInfo = null;
	public static int nearestPlayer = 0;

	/** Aim target x, y, z of set pieces (also the shooter's cursor). */
	public static int[] ballTarget = new int[80];
	public static int[] shooterAim = ballTarget;
	/** Keeper's save target at penalties (the defender's cursor). */
	public static int[] ballPos = new int[3];
	public static int[] keeperAim = ballPos;
	/** Pass aim point of throw-ins, corners and free kicks. */
	private static int[] aimPoint = new int[3];
	public static int[] allPlayers = aimPoint;
	private static int[] aimedPlayer = null;
	public static int[] altTargetPoint = new int[3];
	public static boolean aimOverride = false;
	/** Centre of the goal the team in possession attacks. */
	public static int[] goalTarget = new int[3];
	private static int[] goalPoint = new int[3];
	public static int goalX = 12311;
	public static int goalY = 0;
	/** Goal of the last setActiveSide call and its penalty area. */
	public static int ballTargetX = 12311;
	public static int ballTargetY = 0;
	public static int pitchMinX = 5011;
	public static int pitchMinY = 0;
	public static int pitchMaxX = 19611;
	public static int pitchMaxY = 4889;
	public static int[] altRef = ballTarget;
	public static int refMode = 1;

	/** Aim cursor step per direction zone (x across the goal, and height). */
	public static int[] aimStepX = new int[8];
	public static int[] aimStepY = new int[8];
	public static int aimSpeedX = 0;
	public static int aimSpeedY = 0;

	/** The keeper guessed the side of the shot: the dive follows the aim third. */
	public static boolean mirrored = false;
	public static boolean useLaneSplit = false;

	// ------------------------------------------------------------------------------------------
	// offside lines, predictions and searches

	/** Offside line of each team (y of its second-last player, not past the ball or halfway). */
	public static int[] sideLimits = new int[2];
	/** Ball after predictBallTo(n) ticks. */
	public static int[] ballTrack = new int[3];
	public static int predictedX = 0;
	public static int predictedY = 0;
	/** Landing spot of the ball in the air (bounce marker). */
	public static int ballX = 0;
	public static int ballY = 0;
	public static int nearestDistSq = 0;
	private static int[] scratchBall = new int[14];
	/** Players that came near the ball this frame (registerPlayer), for touchBall. */
	private static int[][] nearBall = new int[22][];
	private static int nearBallCount = 0;
	private static int[] courtPoint = new int[3];

	// ------------------------------------------------------------------------------------------
	// shoot-out

	/** Shoot-out kicks taken. */
	public static int goalCount = 0;
	/** Shoot-out results per team and kick. */
	public static boolean[][] slotFlags = new boolean[2][5];
	/** Winner text of the trophy scene is up. */
	public static boolean finalShot = false;
	private static int[] shootoutGoals = new int[2];
	private static boolean kickLive = false;
	private static int kickTimer = 0;
	private static int[] kickSpot = new int[2];
	/** Shoot-out kick number, keeps the keeper's end in FormationLayout. */
	public static int restartCount = 0;

	// ------------------------------------------------------------------------------------------
	// free-kick wall

	public static int wallStartX = 0;
	public static int wallStartY = 0;
	public static int wallEndX = 0;
	public static int wallEndY = 0;
	private static int wallCount = 4;

	// ------------------------------------------------------------------------------------------
	// events and flags read or written by the players' code

	public static int pendingShot = 0;
	public static int cueId = 0;
	public static int eventSide = 0;
	public static int eventKind = 0;
	public static int logSide = 1;
	public static boolean kickTaken = false;
	public static boolean passRequested = false;
	public static boolean switchPending = false;
	public static boolean scriptedMove = false;
	public static boolean replayReady = false;
	public static boolean replayPending = false;
	public static int autoPlay = 0;
	/** Free kicks and corners still planned by the CPU; 0 lets it take the quick option. */
	public static int pendingEvents = 0;
	public static int idleTimer = 0;
	public static int menuDepth = 0;
	public static boolean inputBlocked = false;
	public static boolean inputReady = true;
	public static boolean markerOverride = false;
	public static boolean markerLock = true;
	public static boolean kickStarted = false;
	public static boolean saveStarted = false;
	public static int[] nullRef = null;
	public static Object nullScreen = null;
	public static Object screenGraphics = null;

	// ------------------------------------------------------------------------------------------
	// match setup and front-end values

	/** Match length option: 0..4 gives 1..5 real minutes a half. */
	public static int matchOption = 3;
	/** Ticks left of the pre-match scenes. */
	public static int startCounter = 245;
	public static int round = 0;
	public static int seed = 0;
	public static int skillLevel = 3;
	/** A drawn match goes to extra time and penalties (cup ties). */
	public static boolean knockout = false;
	private static boolean[] options = new boolean[32];
	private static int level = 3;
	public static int rallyIndex = 0;
	public static int roundNumber = 0;
	public static int matchPoints = 0;
	public static int matchTicks = 0;
	public static int totalScore = 0;
	public static int viewState = 0;
	public static int serveLock = 0;
	public static int targetX = 12311;
	public static int targetY = 16007;
	public static int nextScreen = 0;
	public static int pendingAction = -1;
	public static int pendingParam = 0;
	public static int highlighted = -1;
	public static boolean selectionChanged = false;
	public static int optionLevel = 0;
	public static int battleType = 0;

	// values of front-end panels that the menu code reads through this class
	public static int textVariant = 0;
	public static int[] statusValues = new int[9];
	public static SdkString statusText = new SdkString("");
	private static int heroIndex = 0;

	// ------------------------------------------------------------------------------------------
	// tuning (set by computeTuning and applyLevel)

	public static int goalWidth = 2726;
	public static int gravity = 22;
	public static int ballDecay = 238;
	public static int ballReleaseSpeed = 120;
	public static int kickSpeed = 1200;
	public static int idleSpeed = 128;
	public static int baseSpeed = 400;
	public static int speedFactor = 232;
	public static int passWaitTicks = 6;
	public static int restTimer = 12;
	public static int frameDefault = 6;
	public static int frameFast = 4;
	public static int frameModerate = 8;
	public static int frameMedium = 6;
	public static int minShortSpeed = 360;
	public static int maxShortSpeed = 480;
	public static int minMidSpeed = 440;
	public static int maxMidSpeed = 600;
	public static int minLongSpeed = 520;
	public static int maxLongSpeed = 720;
	public static int maxPassFrames = 36;
	public static int softKickSpeed = 420;
	public static int shortKickSpeed = 320;
	public static int midKickSpeed = 420;
	public static int longKickSpeed = 560;
	public static int rollStep = 400;
	public static int rollSpeed = 400;
	public static int ownerRollStep = 330;
	public static int ownerRollSpeed = 330;
	public static int shotRollSpeed = 640;
	public static int speedDamping = 256;
	public static int baseHeight = 486;
	public static int velpasohm0 = 200;
	public static int velpasohm1 = 300;
	public static int velpasohm2 = 400;
	public static int velpasohm3 = 500;
	public static int velpasohm4 = 250;
	public static int velpasohm6 = 450;
	public static int shotBonus = 11;
	public static int passDelay = 24;
	public static int minSpeed = 512;
	public static int targetCooldown = 6;
	public static int hudShift = 128;
	public static int homeSkill = 100;
	public static int awaySkill = 80;
	public static int interceptSpeed = 256;
	public static int targetSpeed = 115;
	public static int speedCap = 5120;
	public static int spawnDelay = 12;
	public static int animDefault = 12;
	public static int animFast = 6;
	public static int animMid = 9;
	public static int animSlow = 18;
	public static int baseDelay = 24;
	public static int fieldScale = 10;
	public static int spinDecay = 10;
	public static int lookaheadTicks = 12;
	public static int reachHeightBonus = 128;
	public static int closeRange = 24;
	public static int nearRange = 12;
	public static int mediumRange = 24;
	public static int farthestRange = 36;
	public static int outerRange = 48;
	public static int grappleLimit = 24;
	public static int passChance = 30;
	public static int passChanceMargin = 15;
	public static int threatLimit = 3840;
	public static int pauseShort = 6;
	public static int pauseBase = 12;
	public static int pauseSlope = 12;
	public static int pauseMedium = 12;
	public static int pauseLong = 24;
	public static int speedStep = 170;
	public static int staminaReset = 6;
	public static int difficultyPercent = 100;

	// pitch geometry
	private static final int CENTRE_X = 12311;
	private static final int HALFWAY = 16007;
	private static final int LENGTH = 32015;
	private static final int WIDTH = 24622;
	private static final int BOX_HALF_WIDTH = 7300;
	private static final int BOX_DEPTH = 4889;
	private static final int PENALTY_SPOT = 3355;
	private static final int CROSSBAR = 740;

	// ------------------------------------------------------------------------------------------
	// private match data

	private static boolean trophyDone = false;
	private static boolean matchStarted = false;
	private static int firstKickoff = 0;
	private static int kickoffTeam = 0;
	private static int[] kickoffPlayer = null;
	private static int clockAcc = 0;
	private static int halfSeconds = 240;
	private static boolean periodOver = false;
	private static int lastTouchTeam = -1;

	private static int returnState = 2;
	private static int returnSub = -1;

	// stoppage and restart
	private static int stopPhase = 0;
	private static int restartState = 2;
	private static int restartTeam = 0;
	private static int restartX = CENTRE_X;
	private static int restartY = HALFWAY;
	private static boolean messagePending = false;
	private static int messageWait = 0;
	private static int cardPending = 0;
	/** Referee cells of the booking scene; -1 switches to the red card. */
	private static final int[] YELLOW_CARD = {0, 1, 2, 3};
	private static final int[] RED_CARD = {0, 1, 2, -1, 3};
	private static int[] restartSpot = new int[2];

	// fade tasks
	private static final int TASK_NONE = 0;
	private static final int TASK_RESTART = 1;
	private static final int TASK_KICKOFF = 2;
	private static final int TASK_NEXT_PERIOD = 3;
	private static final int TASK_SHOOTOUT_KICK = 4;
	private static final int TASK_CHALLENGE_KICK = 5;
	private static int fadeTask = TASK_NONE;
	private static int fadeWait = 0;

	// fouls
	private static boolean[][] tackleJudged = new boolean[2][11];
	private static boolean foulPending = false;
	private static int foulTimer = 0;
	private static int[] foulOffender = null;
	private static int[] foulVictim = null;
	private static int foulCard = 0;
	private static int foulScale = 100;

	// offside
	private static boolean offsideLive = false;
	private static int offsideTeam = 0;
	private static int[] offsidePasser = null;
	private static boolean[] offsideFlags = new boolean[18];
	private static int[] offsidePending = null;

	// set piece CPU timing
	private static int cpuWait = 18;
	private static int loseBallFrames = 0;

	// timed challenge
	private static int timeLimit = 60;

	private MatchController() {
	}

	// ==========================================================================================
	// entry points

	/**
	 * Once at program start: allocates the tables the match needs (ball flights, formations, the
	 * controllers), before ActorMotion.resetState runs.
	 */
	public static void initState() {
		Trajectories.allocate();
		FormationLayout.allocate();
		players[0] = new PlayerAi(0);
		players[1] = new PlayerAi(1);
		computeTuning();
		applyLevel(3);
		matchState = 0;
		subState = 0;
		pendingEvent = -1;
	}

	/**
	 * On entering the front-end menu: no match is running any more, unless the in-match menu
	 * opened the line-up there (Assets.teamViewKept) and the match goes on after it.
	 */
	public static void startLevel(int levelIndex) {
		if (Assets.teamViewKept) {
			return;
		}
		matchState = 0;
		subState = 0;
		prevState = 0;
		prevSubState = 0;
		pendingEvent = -1;
		restartRequested = false;
		matchOver = false;
		fadeTask = TASK_NONE;
		foulPending = false;
		offsidePending = null;
		cardPending = 0;
	}

	/**
	 * The last three ticks of the match loading screen: 0 creates the controllers, 1 sets up
	 * the clock and the tuning, 2 places the teams and enters the first state.
	 */
	public static void runIntro(int step) {
		if (Assets.teamViewKept) {
			// back from the line-up of the in-match menu (Assets.openPauseMenu): the match goes on
			return;
		}
		switch (step) {
		case 0:
			createControllers();
			for (int team = 0; team < 2; ++team) {
				for (int i = 0; i < 18; ++i) {
					ActorMotion.playerStates[team][i][14] = ActorMotion.getTeamSide(team) == 1 ? 128 : 0;
				}
			}
			break;
		case 1:
			computeTuning();
			applyLevel(level);
			halfSeconds = (Trig.clamp(matchOption, 0, 4) + 1) * 60;
			difficulty = 0;
			pendingBonus = 0;
			secondsLeft = 0;
			addedTime = 0;
			clockAcc = 0;
			periodOver = false;
			rallyTime = 0;
			matchOver = false;
			restartRequested = false;
			goalCount = 0;
			clearShootout();
			ActorMotion.ballState[0] = CENTRE_X;
			ActorMotion.ballState[1] = HALFWAY;
			break;
		case 2:
			frameCounter = 1;
			matchStarted = false;
			firstKickoff = HudRenderer.kickoffSide & 1;
			kickoffTeam = firstKickoff;
			if (gameMode == 2) {
				// training: the scenario code of Assets places the players and drives the play,
				// once a drill is chosen from the list the menu opens over the pitch; its set-ups
				// (Assets.setupStageState) have the user's team attack the other end
				changeEnds();
				changeState(2, -1, -1, -1);
				restartRequested = true;
			} else if (gameMode == 3) {
				startShootout(false);
			} else if (gameMode == 5) {
				timeLimit = 60 + level * 10;
				wallCount = Trig.min(1 + level / 2, 4);
				humanTeam = humanTeam & 1;
				startChallengeKick(false);
			} else {
				ActorMotion.applyTeamEvent(0, 4);
				ActorMotion.applyTeamEvent(1, 4);
				changeState(1, 11, -1, -1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One frame of the match (GameController state 6).
	 */
	public static void updateState() {
		if (matchState == 0 || players[0] == null) {
			return;
		}
		++frameCounter;
		if (gameMode == 5 && !matchOver && matchState != 13) {
			rallyTime += 1000 / fps();
		}
		inputReady = gameMode != 5 || isActive();
		inputBlocked = gameMode == 5 && !isActive();
		markerLock = inputReady;
		markerOverride = inputBlocked;
		controlledTeam = humanTeam;
		activeSide = servingSide;
		humanPlayer = players[humanTeam].targetSet;
		updateDefaultPlayer();

		for (int team = 0; team < 2; ++team) {
			runController(team);
		}
		handleControllerRequests();
		if (matchState == 13 || matchState == 0) {
			return;
		}
		if (pauseTimer > 0) {
			--pauseTimer;
			return;
		}

		runClock();
		if (fadeTask != TASK_NONE) {
			runFadeTask();
		} else if (!matchOver || matchState == 19) {
			updateLogic();
		}
		if (matchState == 13 || matchState == 0) {
			return;
		}
		if (gameMode == 2) {
			// a drill's step that starts shows its instruction (texts 1000 + the step's flag)
			int step = Assets.updateStep();
			if (step != -1) {
				HudRenderer.drawIcon(1000, step);
			}
		}

		updateSideLimits();
		if (matchState == 2) {
			FormationLayout.layoutTargets();
		}
		ActorMotion.updatePlayers();
		if (matchState == 2) {
			FormationLayout.updateTargets();
		}
		stepBall();
		touchBall();
		updateBounceSpot();
		if (!matchOver && fadeTask == TASK_NONE) {
			detectEvents();
		}
	}

	// ==========================================================================================
	// state changes

	/**
	 * Enters (state, sub) at once and runs the entry work of the new state. For state 13 the
	 * arguments a and b are the state to return to; for 3 a is the stoppage phase; otherwise a
	 * positive a is a wait in seconds before the CPU acts.
	 */
	public static void changeState(int state, int sub, int a, int b) {
		if (state == matchState && sub == subState && state != 3) {
			return;
		}
		if (state == pendingEvent) {
			pendingEvent = -1;
		}
		prevState = matchState;
		prevSubState = subState;
		matchState = state;
		subState = sub;
		stateTimer = 0;
		if (state != 2) {
			offsideLive = false;
		}
		enterState(state, sub, a, b);
	}

	/** One-argument form: enters state s with no sub-state. */
	public static void changePhase(int state) {
		changeState(state, -1, -1, -1);
	}

	/** Applies the state queued in pendingEvent. */
	public static void handlePending() {
		if (pendingEvent != -1) {
			changeState(pendingEvent, -1, -1, -1);
		}
	}

	private static void enterState(int state, int sub, int a, int b) {
		int f = fps();
		switch (state) {
		case 1:
			enterScene(sub);
			break;
		case 2:
			enterOpenPlay();
			break;
		case 3:
			stopPhase = a >= 0 ? a : 0;
			if (stopPhase == 0) {
				stateTimer = f;
				offsidePending = null;
				foulPending = false;
				ActorMotion.ballState[6] &= 2;
				for (int team = 0; team < 2; ++team) {
					players[team].resetFlagsFull();
					players[team].tracker.cancel();
				}
			} else if (stopPhase == 1) {
				startFade(TASK_RESTART);
			} else {
				stateTimer = f * 3 / 2;
			}
			break;
		case 4:
			stateTimer = f * 3;
			ActorMotion.clearVelocity(ActorMotion.ballState);
			ActorMotion.ballState[6] &= 2;
			ActorMotion.applyTeamEvent(0, 7);
			ActorMotion.applyTeamEvent(1, 7);
			players[0].setTarget(null);
			players[1].setTarget(null);
			break;
		case 5:
			if (sub == 45) {
				kickMode = 1;
				subMode = 1;
				stateTimer = messagePending ? 9999 : f;
				startPassAim();
			} else if (sub == 47) {
				enterRelease();
			}
			break;
		case 6:
			if (sub == 16) {
				placeCorner();
				stateTimer = 9999;
				PlayerAi.stateTimer = f * 4;
				messagePending = true;
				messageWait = 0;
			} else if (sub == 17) {
				kickMode = 1;
				subMode = 1;
				PlayerAi.stateTimer = cpuWait;
				startPassAim();
			} else if (sub == 19) {
				enterRelease();
			}
			break;
		case 8:
			enterPenalty(sub, a);
			break;
		case 9:
			enterFreeKick(sub);
			break;
		case 13:
			returnState = a >= 0 ? a : prevState;
			returnSub = a >= 0 ? b : prevSubState;
			if (!HudRenderer.crowdVisible) {
				// from the pause menu: the replay of the play recorded so far
				HudRenderer.setReplayMode(true, 0, 0);
			}
			// it plays at once: no direction flag left from play, no key still held seeks or pauses it
			HudRenderer.markerShown = false;
			HudRenderer.clearPressFlags();
			GameController.releaseHeldKeys();
			GameController.secondCounter = 0;
			break;
		case 14:
			stateTimer = a >= 0 ? a * f : cpuWait;
			loseBallFrames = 0;
			chooseReleaseTargets(activeBall);
			if (activeBall != null) {
				// the keeper with the ball takes the restart like every taker (action 12)
				ActorMotion.applyAction(activeBall, activeBall[0], activeBall[1], 12);
			}
			break;
		case 15:
			stateTimer = f * 2;
			break;
		case 17:
			if (sub == 40) {
				stateTimer = messagePending ? 9999 : cpuWait;
				chooseReleaseTargets(activeBall);
			} else if (sub == 43) {
				enterRelease();
			}
			break;
		case 19:
			finalShot = false;
			trophyDone = false;
			stateTimer = f * 8;
			// the menu's events enter it from the paused match: the scene plays in GameController state 6
			GameController.setState(6);
			break;
		default:
			break;
		}
	}

	/** Entry of the dead-ball scenes of state 1. */
	private static void enterScene(int sub) {
		int f = fps();
		switch (sub) {
		case 11:
			stateTimer = f * 4;
			break;
		case 1:
		case 55:
			ActorMotion.applyTeamEvent(0, 6);
			ActorMotion.applyTeamEvent(1, 6);
			stateTimer = f * 3;
			break;
		case 54:
			stateTimer = f * 2;
			break;
		case 2:
			setupKickoff(kickoffTeam);
			HudRenderer.startFade();
			variant = 0;
			formationSide = 0;
			focusCategory = 0;
			menuDepth = 0;
			stateTimer = f * 5 / 2;
			break;
		case 3:
			stateTimer = f * 3 / 2;
			break;
		case 4:
			formationSide = 2;
			focusCategory = -1;
			stateTimer = f * 2;
			break;
		case 5:
			// the referee by the offender shows the card: a second yellow turns red
			HudRenderer.startRefereeSequence(0, 0, cardPending == 2 || playerBallA[52] == 1 ? RED_CARD : YELLOW_CARD);
			applyCard();
			stateTimer = f * 5 / 2;
			break;
		case 6:
			// the keeper has caught the ball and carries it out of the area
			stateTimer = f * 6;
			ActorMotion.applyTeamEvent(0, 8);
			ActorMotion.applyTeamEvent(1, 8);
			break;
		case 8:
		case 9:
			stateTimer = f * 3;
			break;
		default:
			stateTimer = f * 2;
			break;
		}
	}

	private static void enterOpenPlay() {
		shotType = 0;
		kickLive = (isShootout() || gameMode == 5) && kickLive;
		eventSide = 0;
		eventKind = 0;
		mirrored = false;
		useLaneSplit = false;
		aimOverride = false;
		messagePending = false;
		loseBallFrames = 0;
		for (int team = 0; team < 2; ++team) {
			for (int i = 0; i < 11; ++i) {
				tackleJudged[team][i] = false;
			}
		}
		if (prevState == 1 && prevSubState == 4 && kickoffPlayer != null) {
			matchStarted = true;
			// kick-off: the kicker on the centre spot takes the ball
			ActorMotion.handleBallAction(kickoffPlayer, ActorMotion.actorLinks[kickoffTeam], kickoffTeam);
			players[kickoffTeam].setTarget(kickoffPlayer);
			kickoffPlayer = null;
		}
		FormationLayout.layoutTargets();
	}

	/** Entry of a "taken" sub-state: the kick has left or is leaving the kicker. */
	private static void enterRelease() {
		kickTaken = true;
		stateTimer = fps() * 4;
		restartSpot[0] = ActorMotion.ballState[0];
		restartSpot[1] = ActorMotion.ballState[1];
		shotType = 0;
	}

	// ==========================================================================================
	// per-frame logic of the states

	private static void updateLogic() {
		int f = fps();
		switch (matchState) {
		case 1:
			updateScene();
			break;
		case 2:
			// a keeper who took the ball while a restart was played (ActorMotion.respawnOnEdge)
			// carries it out now that play is open
			if (shotTimer > 0) {
				shotTimer = 0;
				if (ActorMotion.getBallHolder()[28] == 29) {
					changeState(1, 6, -1, -1);
				}
			}
			break;
		case 3:
			if (stopPhase == 0) {
				if (--stateTimer <= 0) {
					if (cardPending != 0 && playerBallA != null) {
						changeState(1, 5, -1, -1);
					} else {
						stopPhase = 1;
						startFade(TASK_RESTART);
					}
				}
			} else if (stopPhase == 2) {
				if (--stateTimer <= 0) {
					enterAim();
				}
			}
			break;
		case 4:
			if (--stateTimer <= 0) {
				endOfPeriod();
			}
			break;
		case 5:
			if (subState == 45) {
				waitForMessage();
				keepReleaseTargets();
			} else {
				updateRelease();
			}
			break;
		case 6:
			if (subState == 16) {
				waitForMessage();
			} else if (subState == 19) {
				updateRelease();
			}
			break;
		case 8:
			updatePenalty();
			break;
		case 9:
			if (subState == 25) {
				waitForMessage();
			} else if (subState == 29 || subState == 30) {
				updateRelease();
			} else if (subState == 28 && isHuman(servingSide)) {
				setPieceType = aimMode == 0 ? 0 : 1;
			}
			break;
		case 14:
			keepReleaseTargets();
			if (isHuman(servingSide) && activeBall != null && ++loseBallFrames > f * 8) {
				players[servingSide].receiverSet = true;
			}
			break;
		case 15:
			if (--stateTimer <= 0) {
				if (shootoutDecided()) {
					// the winner goes through with one goal more, as a drawn cup match
					// that TournamentBoard simulates
					ActorMotion.actorLinks[shootoutGoals[0] > shootoutGoals[1] ? 0 : 1][6]++;
					finishMatch();
				} else {
					startFade(TASK_SHOOTOUT_KICK);
				}
			}
			break;
		case 17:
			if (subState == 40) {
				waitForMessage();
				keepReleaseTargets();
			} else {
				updateRelease();
			}
			break;
		case 19:
			// the trophy scene ends the match, once: out to the front end as Assets' events 18, 20
			// and 21 leave it (the menu's events would only bring the trophy back)
			if ((--stateTimer <= 0 || players[0].ballHeld || players[1].ballHeld) && !trophyDone) {
				players[0].ballHeld = false;
				players[1].ballHeld = false;
				trophyDone = true;
				Assets.resetSubCounters();
				leaveBattle();
				Assets.teamViewKept = false;
				GameController.setState(3);
				Assets.isDemo = false;
			}
			break;
		default:
			break;
		}
	}

	private static void updateScene() {
		int f = fps();
		boolean skip = takeSkip();
		switch (subState) {
		case 11:
			if (skip) {
				changeState(1, 4, -1, -1);
				setupKickoff(kickoffTeam);
			} else if (--stateTimer <= 0) {
				changeState(1, 1, -1, -1);
			}
			break;
		case 1:
		case 55:
			if (skip) {
				changeState(1, 4, -1, -1);
				setupKickoff(kickoffTeam);
			} else if (--stateTimer <= 0) {
				changeState(1, 54, -1, -1);
			}
			break;
		case 54:
			if (matchStarted) {
				// only the line-up before the first kick-off leads to a kick-off
				if (--stateTimer <= 0) {
					changeState(2, -1, -1, -1);
				}
			} else if (skip) {
				changeState(1, 4, -1, -1);
				setupKickoff(kickoffTeam);
			} else if (--stateTimer <= 0) {
				changeState(1, difficulty == 0 ? 2 : 3, -1, -1);
			}
			break;
		case 2:
			if (--stateTimer <= 0 || skip) {
				++formationSide;
				menuDepth = formationSide;
				focusCategory = 0;
				stateTimer = f * 5 / 2;
				if (formationSide >= 2 || skip) {
					changeState(1, 4, -1, -1);
				}
			} else if (stateTimer % (f * 5 / 8 + 1) == 0) {
				focusCategory = (focusCategory + 1) & 3;
			}
			break;
		case 3:
			if (--stateTimer <= 0 || skip) {
				changeState(1, 4, -1, -1);
			}
			break;
		case 4:
			if (--stateTimer <= 0) {
				changeState(2, -1, -1, -1);
			}
			break;
		case 5:
			if (--stateTimer <= 0 || skip) {
				changeState(3, -1, 1, -1);
			}
			break;
		case 6:
			// the keeper carries the ball out; ActorMotion moves on to state 14
			if (--stateTimer <= 0) {
				changeState(14, -1, 2, -1);
			}
			break;
		case 8:
		case 9:
			if (--stateTimer <= 0 || skip) {
				if (gameMode == 5) {
					startFade(TASK_CHALLENGE_KICK);
				} else {
					// the goal replay, then the kick-off
					setupKickoff(kickoffTeam);
					HudRenderer.setReplayMode(true, 1, 0);
					changeState(13, 33, 1, 3);
				}
			}
			break;
		default:
			if (--stateTimer <= 0) {
				changeState(2, -1, -1, -1);
			}
			break;
		}
	}

	/** Shows the restart message once the fade-in is done, then returns to the aim sub-state. */
	private static void waitForMessage() {
		if (!messagePending) {
			return;
		}
		if (HudRenderer.fadeState == 2 || ++messageWait > fps()) {
			messagePending = false;
			if (matchState == 8 || gameMode == 5) {
				enterAim();
			} else {
				changeState(3, -1, 2, -1);
			}
		}
	}

	/** Goes from the restart message to the aim sub-state of the restart. */
	private static void enterAim() {
		int state = restartState;
		int setup = setupSubOf(state);
		int aim;
		switch (state) {
		case 5:
			aim = 45;
			break;
		case 6:
			aim = 17;
			break;
		case 8:
			aim = 13;
			break;
		case 9:
			aim = aimMode == 1 ? 26 : 27;
			break;
		case 17:
			aim = 40;
			break;
		default:
			changeState(2, -1, -1, -1);
			return;
		}
		changeState(state, aim, -1, -1);
		prevState = state;
		prevSubState = setup;
	}

	private static int setupSubOf(int state) {
		switch (state) {
		case 5:
			return 45;
		case 6:
			return 16;
		case 8:
			return 12;
		case 9:
			return 25;
		case 17:
			return 40;
		default:
			return -1;
		}
	}

	/**
	 * After a restart kick: play goes on once somebody else has the ball or it has left the taker
	 * and the spot (its flight goes on in open play, where the men move), or after four seconds.
	 */
	private static void updateRelease() {
		int[] ball = ActorMotion.ballState;
		boolean moved = Trig.distanceSquaredTo(ball, restartSpot[0], restartSpot[1]) > 800 * 800;
		if (ActorMotion.isShooting() && ActorMotion.getBallHolder() != activeBall && moved) {
			changeState(2, -1, -1, -1);
		} else if (moved && !ActorMotion.isShooting()) {
			changeState(2, -1, -1, -1);
		} else if (--stateTimer <= 0) {
			changeState(2, -1, -1, -1);
		}
	}

	/** Keeps a short and a long target on the restart taker for the release. */
	private static void keepReleaseTargets() {
		if (activeBall != null && activeBall[32] == -1 && activeBall[33] == -1) {
			chooseReleaseTargets(activeBall);
		}
	}

	private static void chooseReleaseTargets(int[] taker) {
		if (taker == null) {
			return;
		}
		// in training the other side has only its keeper, who plays the ball to the user's side
		// (ActorMotion.handleLongPass)
		int team = gameMode == 2 ? humanTeam : taker[12];
		if (taker[32] == -1) {
			int[] near = findNearestPlayer(taker, team, 0, taker, ActorMotion.playerStates[team][0]);
			ActorMotion.setPrimaryTarget(taker, near);
		}
		if (taker[33] == -1) {
			// the long target is the teammate furthest up the pitch
			int best = -1;
			int bestDepth = Integer.MIN_VALUE;
			int side = ActorMotion.getTeamSide(team);
			for (int i = 1; i < 11; ++i) {
				int[] p = ActorMotion.playerStates[team][i];
				if (p == taker || p[52] == 2) {
					continue;
				}
				int depth = side == 0 ? p[1] : LENGTH - p[1];
				if (depth > bestDepth) {
					bestDepth = depth;
					best = i;
				}
			}
			if (best != -1) {
				ActorMotion.setSecondaryTarget(taker, ActorMotion.playerStates[team][best]);
			}
		}
	}

	// ==========================================================================================
	// controllers

	private static boolean isHuman(int team) {
		return ActorMotion.getTeamFlag(team) == 2;
	}

	private static boolean isCpu(int team) {
		return ActorMotion.getTeamFlag(team) == 0;
	}

	/** Creates the controller of each team from its human flag. */
	private static void createControllers() {
		boolean anyHuman = isHuman(0) || isHuman(1);
		if (!anyHuman) {
			ActorMotion.actorLinks[humanTeam][0] |= 2;
		}
		boolean touch = GameController.host != null && GameController.host.hasPointerEvents();
		for (int team = 0; team < 2; ++team) {
			AbstractPlayerAi controller;
			if (isHuman(team)) {
				if (touch) {
					controller = new PowerMeterMode(team);
				} else {
					controller = new PlayerSwitcher(team);
				}
				controller.setState(0);
			} else {
				controller = new PlayerAi(team);
			}
			players[team] = controller;
		}
	}

	private static void runController(int team) {
		AbstractPlayerAi controller = players[team];
		if (controller == null) {
			return;
		}
		if (controller instanceof PlayerSwitcher) {
			if (!(controller instanceof PowerMeterMode)) {
				controller.setHeldKeys(GameController.gameKeys);
			}
			controller.update();
			// in open play control goes to the best placed player whenever the controller allows
			// a switch (no player yet, a switch asked for, the player busy)
			if (matchState == 2 && ((PlayerSwitcher) controller).switchCooldown <= 0 && controller.isReady()) {
				controller.setActive(false);
			}
		} else if (matchState != 13) {
			controller.update();
		}
	}

	/** Pause, menu, skip and overlay-exit requests of the human controllers. */
	private static void handleControllerRequests() {
		for (int team = 0; team < 2; ++team) {
			AbstractPlayerAi controller = players[team];
			if (!(controller instanceof PlayerSwitcher)) {
				continue;
			}
			PlayerSwitcher human = (PlayerSwitcher) controller;
			if (human.pauseRequested) {
				human.pauseRequested = false;
				restartRequested = true;
			}
			if (human.menuRequested) {
				human.menuRequested = false;
				restartRequested = true;
			}
			if (human.exitRequested) {
				human.exitRequested = false;
				if (matchState == 13) {
					leaveReplay();
				}
			}
		}
	}

	/** The replay (state 13) ends or is left: back to the state it was entered from. */
	public static void leaveReplay() {
		HudRenderer.setReplayMode(false, -1, 0);
		matchState = returnState;
		subState = returnSub;
	}

	/** True once when a human asked to skip the current scene. */
	private static boolean takeSkip() {
		boolean skip = false;
		for (int team = 0; team < 2; ++team) {
			AbstractPlayerAi controller = players[team];
			if (controller instanceof PlayerSwitcher) {
				PlayerSwitcher human = (PlayerSwitcher) controller;
				if (human.skipRequested) {
					human.skipRequested = false;
					skip = true;
				}
				if (human.ballHeld && subState != 6) {
					human.ballHeld = false;
					skip = true;
				}
			}
		}
		return skip;
	}

	private static void updateDefaultPlayer() {
		if (isShootout() && matchState == 8) {
			if (servingSide == humanTeam) {
				defaultPlayer = activeBall;
			} else {
				defaultPlayer = ActorMotion.playerStates[humanTeam][0];
			}
		} else {
			int[] near = findNearestPlayer(ActorMotion.ballState, humanTeam, 0, ActorMotion.playerStates[humanTeam][0], null);
			defaultPlayer = near;
		}
	}

	// ==========================================================================================
	// clock

	private static boolean clockRunning() {
		if (gameMode != 1 && gameMode != 4 || difficulty >= 4 || matchOver) {
			return false;
		}
		switch (matchState) {
		case 2:
		case 3:
		case 10:
		case 14:
			return true;
		case 5:
		case 6:
		case 8:
		case 9:
		case 17:
			return !restartWaitsForUser();
		case 1:
			return subState == 6;
		default:
			return false;
		}
	}

	/**
	 * The user's side takes the restart and it waits for his key (the aim, or the ready kick) with
	 * the taker not yet sent: the clock waits with it, as the pause screens keep it.
	 */
	private static boolean restartWaitsForUser() {
		if (!isHuman(servingSide) || messagePending || players[servingSide].receiverSet) {
			return false;
		}
		switch (subState) {
		case 13:
		case 14:
		case 17:
		case 18:
		case 26:
		case 27:
		case 28:
		case 40:
		case 45:
			return true;
		default:
			return false;
		}
	}

	private static void runClock() {
		if (!clockRunning()) {
			return;
		}
		int length = ballSpeedRange[difficulty];
		int realSeconds = difficulty < 2 ? halfSeconds : Trig.max(halfSeconds / 3, 20);
		// game seconds per frame in 8.8 fixed point
		clockAcc += length * 60 * 256 / (realSeconds * fps());
		while (clockAcc >= 256) {
			clockAcc -= 256;
			if (matchState == 2 || matchState == 14) {
				ActorMotion.actorLinks[servingSide][7]++;
				// and his, whose ball it is: his share of play
				if (ActorMotion.getBallTeamIndex() == servingSide) {
					ActorMotion.getBallHolder()[76]++;
				}
			}
			if (++secondsLeft >= 60) {
				secondsLeft = 0;
				++pendingBonus;
				if (pendingBonus == length && addedTime == 0) {
					addedTime = difficulty < 2 ? 1 + Trig.nextRandomPositive() % (difficulty == 0 ? 2 : 4) : 1;
				}
			}
		}
		if (pendingBonus >= length + addedTime && addedTime > 0) {
			periodOver = true;
		}
	}

	/** Stopwatch limit of the timed challenge in seconds. */
	public static int getTimeLimit() {
		return timeLimit;
	}

	/** The timed challenge is still running. */
	public static boolean isActive() {
		return gameMode != 5 || !matchOver && rallyTime < timeLimit * 1000;
	}

	// ==========================================================================================
	// sides

	public static int humanSide() {
		return humanTeam;
	}

	public static int cpuSide() {
		return humanTeam ^ 1;
	}

	public static void setHumanSide(int side) {
		humanTeam = side & 1;
	}

	public static int currentTeam() {
		return humanTeam;
	}

	/** Team whose squad the lineup screen shows. */
	public static int activeSide() {
		return humanTeam;
	}

	public static int attackingSide() {
		return servingSide;
	}

	public static int defendingSide() {
		return servingSide ^ 1;
	}

	public static boolean controlsBothTeams() {
		return isHuman(0) && isHuman(1);
	}

	/** Team playing on pitch side s (side bit of actorLinks[team][0]). */
	private static int teamOnSide(int side) {
		return ActorMotion.getTeamSide(0) == side ? 0 : 1;
	}

	/** y of the goal line of pitch side s. */
	private static int goalLineY(int side) {
		return side == 0 ? 0 : LENGTH;
	}

	/** y of the goal line the team attacks. */
	private static int attackGoalY(int team) {
		return goalLineY(ActorMotion.getTeamSide(team) ^ 1);
	}

	/**
	 * Makes pitch side s the reference goal: its centre goes to ballTargetX/Y and its penalty
	 * area to pitchMinX..pitchMaxX, pitchMinY..pitchMaxY.
	 */
	public static void setActiveSide(int side) {
		ballTargetX = CENTRE_X;
		ballTargetY = goalLineY(side);
		pitchMinX = CENTRE_X - BOX_HALF_WIDTH;
		pitchMaxX = CENTRE_X + BOX_HALF_WIDTH;
		if (side == 0) {
			pitchMinY = 0;
			pitchMaxY = BOX_DEPTH;
		} else {
			pitchMinY = LENGTH - BOX_DEPTH;
			pitchMaxY = LENGTH;
		}
	}

	/** Sets goalX/goalY to the centre of the goal of pitch side s. */
	public static void updateGoalTarget(int side) {
		goalX = CENTRE_X;
		goalY = goalLineY(side);
	}

	/** Centre of the goal the last shooter (activePlayer) aims at. */
	public static int[] getGoal() {
		int team = activePlayer != null ? activePlayer[12] : servingSide;
		goalPoint[0] = CENTRE_X;
		goalPoint[1] = attackGoalY(team);
		goalPoint[2] = 0;
		return goalPoint;
	}

	/** The ball is in the half defended by pitch side s. */
	public static boolean isCpuSide(int side) {
		return isBallInHalf(ActorMotion.ballState, side);
	}

	/** The ball is in the half defended by pitch side s. */
	public static boolean isSideBlocked(int side) {
		return isBallInHalf(ActorMotion.ballState, side);
	}

	/** The ball is in the attacking third of a team playing on pitch side s. */
	public static boolean isSideValid(int side) {
		int y = ActorMotion.ballState[1];
		return side == 0 ? y > LENGTH * 2 / 3 : y < LENGTH / 3;
	}

	/** The team on pitch side s has the ball. */
	public static boolean isSideAttacking(int side) {
		return ActorMotion.isShooting() && ActorMotion.getTeamSide(servingSide) == side;
	}

	/** Point p lies in the half defended by pitch side s. */
	public static boolean isBallInHalf(int[] p, int side) {
		return side == 0 ? p[1] < HALFWAY : p[1] > HALFWAY;
	}

	/** Point (x, y) lies in the attacking half of a team on pitch side s. */
	public static boolean isOnNetSide(int x, int y, int side) {
		return side == 0 ? y > HALFWAY : y < HALFWAY;
	}

	/** Player p stands in the own half of the team. */
	public static boolean isOnOwnSide(int team, int[] p) {
		return isBallInHalf(p, ActorMotion.getTeamSide(team));
	}

	/** The CPU may shoot towards the goal attacked by a team on pitch side s. */
	public static boolean canShootTowards(int side) {
		return isInScoringZone(ActorMotion.ballState, side ^ 1);
	}

	/** Point p is within shooting range of the goal of pitch side s. */
	public static boolean isInScoringZone(int[] p, int side) {
		int depth = side == 0 ? p[1] : LENGTH - p[1];
		int across = Trig.abs(p[0] - CENTRE_X);
		return depth < 9600 && across < 8200 && depth + (across >> 1) < 11000;
	}

	/** Point p lies towards the goal of pitch side s (in front of the goal mouth). */
	public static boolean isTowardGoal(int[] p, int side) {
		int depth = side == 0 ? p[1] : LENGTH - p[1];
		return depth < 6000 && Trig.abs(p[0] - CENTRE_X) < goalWidth;
	}

	// ==========================================================================================
	// possession, touches, offside

	/** A player touched or took the ball. */
	public static void registerPlayer(int[] player) {
		if (player == null) {
			return;
		}
		// the tackling drill's step is done when the user's side wins the ball (before
		// Assets.checkDefeat sees the change of possession)
		if (gameMode == 2 && Assets.credit == 1 && player[12] == humanTeam && ActorMotion.getBallHolder()[12] != humanTeam) {
			Assets.achievementFlags[Assets.bonusTotal + Assets.creditTarget] = true;
		}
		overrideTarget = player;
		lastTouchTeam = player[12];
		if (offsideLive && player != offsidePasser) {
			if (player[12] == offsideTeam && offsideFlags[player[9] % 18]) {
				offsidePending = player;
			}
			offsideLive = false;
		}
		if (matchState == 2 && offsidePending == null) {
			takeOffsideSnapshot(player);
		}
	}

	/** A player came near the ball (code = slot << 1 | team). */
	public static void registerPlayer(int[] player, int code) {
		nearestPlayer = code >> 1;
		// kept for the touch test once the ball has moved (touchBall)
		if (nearBallCount < nearBall.length) {
			nearBall[nearBallCount++] = player;
		}
	}

	/**
	 * Each player near the ball that the ball touches gets the touch request (player[6] bit 0x20)
	 * that his action handler and ActorMotion.updatePlayers act on in the next frame: the
	 * dribbler keeps the ball at his feet, a receiver or a keeper takes it, a set-piece taker
	 * plays it.
	 */
	private static void touchBall() {
		for (int i = 0; i < nearBallCount; ++i) {
			if (ActorMotion.canReceiveBall(nearBall[i])) {
				nearBall[i][6] |= 0x20;
			}
			nearBall[i] = null;
		}
		nearBallCount = 0;
	}

	/** Called after kicks (false: the ball leaves its owner) and on a change of possession (true). */
	public static void updateHoldFlags(boolean held) {
		if (!held) {
			ActorMotion.ballState[6] &= ~0x20;
		}
	}

	/** Records who is offside when the player on the ball plays it. */
	private static void takeOffsideSnapshot(int[] passer) {
		if (gameMode == 2 || gameMode == 5 || isShootout()) {
			return;
		}
		updateSideLimits();
		int team = passer[12];
		int side = ActorMotion.getTeamSide(team);
		int line = sideLimits[team ^ 1];
		for (int i = 0; i < 18; ++i) {
			int[] p = ActorMotion.playerStates[team][i];
			boolean off = false;
			if (i < 11 && p != passer && p[52] != 2) {
				if (side == 0) {
					off = p[1] > line && p[1] > passer[1];
				} else {
					off = p[1] < line && p[1] < passer[1];
				}
			}
			offsideFlags[i] = off;
		}
		offsideTeam = team;
		offsidePasser = passer;
		offsideLive = true;
	}

	/** Recomputes the offside line of both teams. */
	public static void updateSideLimits() {
		int ballY = ActorMotion.ballState[1];
		for (int team = 0; team < 2; ++team) {
			int side = ActorMotion.getTeamSide(team);
			int first = side == 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
			int second = first;
			for (int i = 0; i < 11; ++i) {
				int[] p = ActorMotion.playerStates[team][i];
				if (p[52] == 2) {
					continue;
				}
				int y = p[1];
				if (side == 0) {
					if (y < first) {
						second = first;
						first = y;
					} else if (y < second) {
						second = y;
					}
				} else if (y > first) {
					second = first;
					first = y;
				} else if (y > second) {
					second = y;
				}
			}
			int line;
			if (side == 0) {
				line = Trig.min(Trig.min(second, HALFWAY), ballY);
			} else {
				line = Trig.max(Trig.max(second, HALFWAY), ballY);
			}
			sideLimits[team] = line;
		}
	}

	/** The keeper's target lies beyond the offside line of the other team. */
	public static boolean isOutsideLimits(int[] keeper) {
		int team = keeper[12];
		if (ActorMotion.getTeamSide(team) == 0) {
			return keeper[16] > sideLimits[team ^ 1] - 640;
		}
		return keeper[16] < sideLimits[team ^ 1] + 640;
	}

	/** The player is far from its formation spot. */
	public static boolean isOutOfPosition(int[] p) {
		return Trig.distanceSquaredTo(p, p[25], p[26]) > 6400 * 6400;
	}

	/** An opponent stands within 1024 of the player. */
	public static boolean isBlocked(int[] p) {
		int[] opponent = findNearestPlayer(p, p[12] ^ 1, 0);
		return opponent != null && nearestDistSq < 1024 * 1024;
	}

	/** Two points lie within 512 of each other. */
	public static boolean isClose(int[] a, int[] b) {
		return Trig.distanceSquared(a, b) < 512 * 512;
	}

	/** The ball has no owner: loose, or in flight. */
	public static boolean canShoot() {
		return !ActorMotion.isShooting();
	}

	/** The ball has no owner and is not in flight. */
	public static boolean isPlayStopped() {
		return !ActorMotion.isShooting() && !Trajectories.isAirborne();
	}

	/** Ends (false) the current shoot-out kick when the ball lies dead. */
	public static void setPlayActive(boolean active) {
		if (!active && isShootout()) {
			recordShootout(false);
		}
	}

	/** Entry handlers may start a hand-off at any time. */
	public static boolean canStartHandoff() {
		return true;
	}

	/** The player's position held 512 inside the touch and goal lines. */
	public static int[] clampToCourt(int[] p) {
		courtPoint[0] = Trig.clamp(p[0], 512, WIDTH - 512);
		courtPoint[1] = Trig.clamp(p[1], 512, LENGTH - 512);
		courtPoint[2] = 0;
		return courtPoint;
	}

	/** Records an event of a player (kind 3 injury). */
	public static void logEvent(int team, int slot, int side, int kind) {
		eventSide = side;
		eventKind = kind;
		ballHolderSlot = team;
	}

	/** Reaction time of a tackle window in milliseconds for a player stat. */
	public static int reactionDelay(int kind, int stat) {
		return Trig.clamp(900 - stat * 4, 350, 900) * 100 / difficultyPercent;
	}

	/** Tackle window in milliseconds (same scale as reactionDelay). */
	public static int scaledPower(int kind, int stat) {
		return reactionDelay(kind, stat);
	}

	/** Extra pass flags of restart passes. */
	public static int getSpeedBonus() {
		return 0;
	}

	// ==========================================================================================
	// searches

	/** Nearest player of the team to point "from" (flags 4: only players ahead of from[22]). */
	public static int[] findNearestPlayer(int[] from, int team, int flags) {
		return findNearestPlayer(from, team, flags, null, null);
	}

	/** As findNearestPlayer, leaving out two players. */
	public static int[] findNearestPlayer(int[] from, int team, int flags, int[] skipA, int[] skipB) {
		int[] best = null;
		int bestDist = Integer.MAX_VALUE;
		boolean ahead = (flags & 4) != 0 && from.length > 22;
		for (int i = 0; i < 11; ++i) {
			int[] p = ActorMotion.playerStates[team][i];
			if (p == from || p == skipA || p == skipB || p[52] == 2) {
				continue;
			}
			int dx = p[0] - from[0];
			int dy = p[1] - from[1];
			if (ahead && Trig.angleDelta(Trig.atanLookup(dx, dy), from[22]) > 64) {
				continue;
			}
			int dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = p;
			}
		}
		nearestDistSq = bestDist;
		return best;
	}

	/** Receiver picked with the aim of a throw-in, corner or free kick. */
	public static int[] currentReceiver() {
		if (aimedPlayer != null && activeBall != null && aimedPlayer[12] == activeBall[12] && aimedPlayer[52] != 2) {
			return aimedPlayer;
		}
		return null;
	}

	/** Player the aim cursor is on. */
	public static int[] selectedPlayer() {
		return aimedPlayer;
	}

	public static int[] getAimTarget() {
		return aimedPlayer;
	}

	public static int[] currentTarget() {
		return aimedPlayer;
	}

	/** Pass aim point of the current restart. */
	public static int[] getAimPoint() {
		return aimPoint;
	}

	/** The aimed player can take the pass: a teammate of the kicker still on the pitch. */
	public static boolean isTargetValid(int[] p) {
		return p != null && activeBall != null && p != activeBall && p[12] == activeBall[12] && p[52] != 2;
	}

	/** No opponent within 1280 of the player. */
	public static boolean isCourtClear(int[] p) {
		if (p == null) {
			return false;
		}
		findNearestPlayer(p, p[12] ^ 1, 0);
		return nearestDistSq > 1280 * 1280;
	}

	/** No opponent stands between the ball and the goal of the other pitch side. */
	public static boolean isCourtClear(int side) {
		int[] ball = ActorMotion.ballState;
		int gy = goalLineY(side ^ 1);
		int team = teamOnSide(side ^ 1);
		int toGoal = Trig.atanLookup(CENTRE_X - ball[0], gy - ball[1]);
		int length = Trig.distanceTo(ball, CENTRE_X, gy);
		for (int i = 1; i < 11; ++i) {
			int[] p = ActorMotion.playerStates[team][i];
			if (p[52] == 2) {
				continue;
			}
			int dist = Trig.distance(ball, p);
			if (dist < length && dist > 256 && Trig.angleDelta(Trig.angleBetween(ball, p), toGoal) < 12) {
				return false;
			}
		}
		return true;
	}

	/** Pitch side the team in possession attacks from (for isCourtClear). */
	public static int currentCell() {
		return ActorMotion.getTeamSide(servingSide);
	}

	/** Match status: 0 when no match runs. */
	public static int currentStatus() {
		return matchState;
	}

	// ==========================================================================================
	// ball physics and prediction

	/** One tick of the ball: flight along its trajectory, or rolling and bouncing. */
	private static void stepBall() {
		int[] ball = ActorMotion.ballState;
		if (Trajectories.isAirborne()) {
			Trajectories.stepTrajectory(ball, 0);
			return;
		}
		if ((ball[6] & 0x2000) != 0) {
			if (matchState != 2 || ActorMotion.isShooting()) {
				// carried: the holder's handlers place the ball
				return;
			}
			// pinned to a man who did not get it (a catch or a turn that missed): free again
			ball[6] &= ~0x2080;
		}
		moveBall(ball);
		// a ball come to rest away from its owner (his touch or kick missed it), 512 or more, out
		// of his reach (ActorMotion.canReceiveBall), is nobody's: the nearest player goes for it
		// (ActorMotion.updatePlayers, isPlayStopped)
		if (matchState == 2 && ActorMotion.isShooting() && ball[3] == 0 && ball[4] == 0 && ActorMotion.getBallHolder()[36] > 1) {
			ball[6] &= ~0x20;
		}
	}

	private static void moveBall(int[] ball) {
		ball[0] += ball[3];
		ball[1] += ball[4];
		ball[2] += ball[5];
		if (ball[2] > 0) {
			ball[5] -= gravity;
		} else {
			ball[2] = 0;
			if (ball[5] < -gravity * 3) {
				// bounce
				ball[5] = -ball[5] * 45 / 100;
			} else {
				ball[5] = 0;
			}
			// rounded towards 0 (a shift rounds a speed towards the low end down, so one of -1 to
			// -15 never fell and the ball crept on for good)
			ball[3] = ball[3] * ballDecay / 256;
			ball[4] = ball[4] * ballDecay / 256;
			if (ball[3] * ball[3] + ball[4] * ball[4] < 16) {
				ball[3] = 0;
				ball[4] = 0;
			}
		}
	}

	/** Ball position after the given ticks, in ballTrack. */
	public static void predictBallTo(int ticks) {
		int[] ball = ActorMotion.ballState;
		ticks = Trig.max(ticks, 0);
		if (Trajectories.isAirborne()) {
			int step = Trajectories.trajectories[0][7] + ticks;
			Trajectories.computePosition(ballTrack, 0, step);
			return;
		}
		for (int i = 0; i < 6; ++i) {
			scratchBall[i] = ball[i];
		}
		int steps = Trig.min(ticks, fps() * 8);
		for (int i = 0; i < steps; ++i) {
			moveBall(scratchBall);
			if (scratchBall[3] == 0 && scratchBall[4] == 0 && scratchBall[5] == 0) {
				break;
			}
		}
		ballTrack[0] = scratchBall[0];
		ballTrack[1] = scratchBall[1];
		ballTrack[2] = scratchBall[2];
	}

	/** Where the ball comes down or stops, in predictedX/predictedY. */
	public static void predictBall() {
		int[] ball = ActorMotion.ballState;
		if (Trajectories.isAirborne()) {
			int[] t = Trajectories.trajectories[0];
			Trajectories.computePosition(ballTrack, 0, t[8]);
			predictedX = ballTrack[0];
			predictedY = ballTrack[1];
			return;
		}
		for (int i = 0; i < 6; ++i) {
			scratchBall[i] = ball[i];
		}
		int limit = fps() * 4;
		for (int i = 0; i < limit; ++i) {
			moveBall(scratchBall);
			if (scratchBall[2] == 0 && scratchBall[5] == 0 && scratchBall[3] * scratchBall[3] + scratchBall[4] * scratchBall[4] < 4096) {
				break;
			}
		}
		predictedX = scratchBall[0];
		predictedY = scratchBall[1];
	}

	/** Landing spot of a ball in the air for the bounce marker. */
	private static void updateBounceSpot() {
		int[] ball = ActorMotion.ballState;
		if (ball[2] > 192) {
			predictBall();
			ballX = predictedX;
			ballY = predictedY;
		} else {
			ballX = ball[0];
			ballY = ball[1];
		}
	}

	private static void stopBall() {
		int[] ball = ActorMotion.ballState;
		if (Trajectories.isAirborne()) {
			Trajectories.clearMoving(ball, 0);
		}
		ActorMotion.clearVelocity(ball);
		ball[6] = 0;
	}

	private static void placeBall(int x, int y) {
		stopBall();
		int[] ball = ActorMotion.ballState;
		ball[0] = x;
		ball[1] = y;
		ball[2] = 0;
	}

	// ==========================================================================================
	// detection: goals, ball out of play, fouls, offside, end of period

	private static boolean ballLive() {
		switch (matchState) {
		case 2:
			return true;
		case 5:
			return subState == 47;
		case 6:
			return subState == 19;
		case 8:
			return subState == 15;
		case 9:
			return subState == 29 || subState == 30;
		case 17:
			return subState == 43;
		default:
			return false;
		}
	}

	private static void detectEvents() {
		int[] ball = ActorMotion.ballState;
		boolean overGoalLine = ball[1] < -64 || ball[1] > LENGTH + 64;
		boolean overTouchLine = ball[0] < -64 || ball[0] > WIDTH + 64;
		if (gameMode == 2) {
			// a drill's attempt that puts the ball over a line without doing the step is tried
			// again
			if ((overGoalLine || overTouchLine) && Assets.columnTotal == 1 && !Assets.isAchievementSet()) {
				Assets.checkAbort();
			}
			// free practice (scenario 6, which checkAbort leaves) restarts as a match does
			if (Assets.credit != 6 || !overGoalLine && !overTouchLine) {
				return;
			}
		}
		// the challenge's time running out ends the kick being lined up too
		if (!ballLive() && isActive()) {
			return;
		}
		if (overGoalLine) {
			ballOverGoalLine();
			return;
		}
		// a thrown-in ball starts behind the touch line, over the thrower's head
		boolean thrown = matchState == 5 && Trig.distanceSquaredTo(ball, restartSpot[0], restartSpot[1]) < 1024 * 1024;
		if (overTouchLine && !thrown) {
			ballOverTouchLine();
			return;
		}
		if (isShootout() || gameMode == 5) {
			checkDeadKick();
			return;
		}
		if (matchState != 2) {
			return;
		}
		if (offsidePending != null) {
			int[] p = offsidePending;
			offsidePending = null;
			stopPlay(6, p[12] ^ 1, p[0], p[1]);
			return;
		}
		if (foulPending) {
			if (--foulTimer <= 0) {
				awardFoul();
			}
			return;
		}
		checkTackles();
		if (periodOver) {
			periodOver = false;
			changeState(4, -1, -1, -1);
		}
	}

	private static void ballOverGoalLine() {
		int[] ball = ActorMotion.ballState;
		int side = ball[1] < 0 ? 0 : 1;
		int defending = teamOnSide(side);
		boolean inGoal = Trig.abs(ball[0] - CENTRE_X) < goalWidth / 2 && ball[2] < CROSSBAR;
		if (isShootout()) {
			ballIntoNet(side, inGoal);
			recordShootout(inGoal);
			return;
		}
		if (gameMode == 5) {
			ballIntoNet(side, inGoal);
			challengeResult(inGoal);
			return;
		}
		if (inGoal) {
			ballIntoNet(side, true);
			goalScored(defending ^ 1, lastTouchTeam == defending);
			return;
		}
		if (lastTouchTeam == defending) {
			int x = ball[0] < CENTRE_X ? 200 : WIDTH - 200;
			int y = side == 0 ? 200 : LENGTH - 200;
			stopPlay(1, defending ^ 1, x, y);
		} else {
			int x = ball[0] < CENTRE_X ? CENTRE_X - 1800 : CENTRE_X + 1800;
			int y = side == 0 ? 1700 : LENGTH - 1700;
			stopPlay(2, defending, x, y);
		}
	}

	private static void ballOverTouchLine() {
		int[] ball = ActorMotion.ballState;
		if (isShootout()) {
			recordShootout(false);
			return;
		}
		if (gameMode == 5) {
			challengeResult(false);
			return;
		}
		int team = gameMode == 2 ? humanTeam : lastTouchTeam >= 0 ? lastTouchTeam ^ 1 : servingSide ^ 1;
		int x = ball[0] < 0 ? 0 : WIDTH;
		int y = Trig.clamp(ball[1], 300, LENGTH - 300);
		stopPlay(0, team, x, y);
	}

	/** Holds the ball in the net (or behind the line) after it crossed. */
	private static void ballIntoNet(int side, boolean inGoal) {
		int[] ball = ActorMotion.ballState;
		int x = ball[0];
		int z = inGoal ? Trig.min(ball[2], CROSSBAR - 100) : 0;
		stopBall();
		ball[0] = x;
		ball[1] = side == 0 ? -400 : LENGTH + 400;
		ball[2] = z;
	}

	/**
	 * A shoot-out or challenge kick that lies dead, is won by the defending team or runs too long
	 * counts as missed.
	 */
	private static void checkDeadKick() {
		if (!kickLive) {
			return;
		}
		int[] ball = ActorMotion.ballState;
		boolean away = Trig.distanceSquaredTo(ball, kickSpot[0], kickSpot[1]) > 600 * 600;
		boolean missed = --kickTimer <= 0 || gameMode == 5 && !isActive();
		if (away && isPlayStopped() && ball[3] == 0 && ball[4] == 0) {
			if (++loseBallFrames > fps() * 3 / 2) {
				missed = true;
			}
		} else {
			loseBallFrames = 0;
			// the kicking team is restartTeam (servingSide follows the ball's owner)
			if (away && ActorMotion.isShooting() && ActorMotion.getBallTeamIndex() != restartTeam) {
				missed = true;
			}
		}
		if (missed) {
			if (gameMode == 5) {
				challengeResult(false);
			} else {
				recordShootout(false);
			}
		}
	}

	/** Stops play for a restart of the given kind awarded to the team at (x, y). */
	private static void stopPlay(int kind, int team, int x, int y) {
		shotType = kind;
		restartTeam = team;
		restartX = x;
		restartY = y;
		switch (kind) {
		case 0:
			restartState = 5;
			break;
		case 1:
			restartState = 6;
			break;
		case 2:
			restartState = 17;
			break;
		case 5:
			restartState = 8;
			break;
		default:
			restartState = 9;
			break;
		}
		changeState(3, -1, 0, -1);
	}

	/** Judges tackles on the ball carrier and records fouls. */
	private static void checkTackles() {
		if (!ActorMotion.isShooting() || isShootout()) {
			return;
		}
		int[] holder = ActorMotion.getBallHolder();
		int team = holder[12] ^ 1;
		for (int i = 0; i < 11; ++i) {
			int[] p = ActorMotion.playerStates[team][i];
			int action = p[28];
			if (action != 59 && action != 91 && action != 139 || p[52] == 2) {
				tackleJudged[team][i] = false;
				continue;
			}
			if (tackleJudged[team][i] || Trig.distanceSquared(p, holder) > 420 * 420) {
				continue;
			}
			tackleJudged[team][i] = true;
			int chance = action == 59 ? 22 : action == 139 ? 10 : 6;
			boolean behind = Trig.angleDelta(Trig.angleBetween(holder, p), holder[22]) > 96;
			if (behind) {
				chance += 35;
			}
			if (isHuman(team) && players[team].tracker.type == 0) {
				int hit = players[team].tracker.getHitResult();
				if (hit == 1) {
					chance /= 3;
				} else if (hit == 3) {
					chance += 25;
				}
			} else {
				chance = chance * foulScale / 100;
			}
			int roll = Trig.nextRandomPositive() % 100;
			if (roll < chance) {
				int card = 0;
				if (roll < chance / 3) {
					card = 1;
				}
				if (behind && action == 59 && roll < 8) {
					card = 2;
				}
				recordFoul(p, holder, card);
				return;
			}
		}
	}

	/** A foul of the offender on the victim, with card 0 none, 1 yellow, 2 red. */
	private static void recordFoul(int[] offender, int[] victim, int card) {
		if (foulPending || matchState != 2) {
			return;
		}
		foulPending = true;
		foulOffender = offender;
		foulVictim = victim;
		foulCard = card;
		foulTimer = fps() / 2;
		offender[6] |= card == 2 ? 0x2000000 : 0x1000000;
		ActorMotion.applyAction(victim, 0, 0, 14);
	}

	/** Recorded by the tackle handler when a tackle brings the ball carrier down. */
	public static void loadPlayerStats(int[] offender, int team, int[] victim) {
		if (offender != null && victim != null) {
			recordFoul(offender, victim, 1);
		}
	}

	private static void awardFoul() {
		foulPending = false;
		int[] offender = foulOffender;
		int[] victim = foulVictim;
		offender[6] &= ~(0x1000000 | 0x2000000);
		playerBallA = offender;
		playerBallB = victim;
		ballHolderSlot = victim[12];
		cardPending = foulCard;
		int side = ActorMotion.getTeamSide(offender[12]);
		int x = Trig.clamp(victim[0], 400, WIDTH - 400);
		int y = Trig.clamp(victim[1], 400, LENGTH - 400);
		boolean inBox = Trig.abs(x - CENTRE_X) < BOX_HALF_WIDTH && (side == 0 ? y < BOX_DEPTH : y > LENGTH - BOX_DEPTH);
		if (inBox) {
			stopPlay(5, victim[12], x, y);
		} else {
			stopPlay(cardPending != 0 ? 4 : 3, victim[12], x, y);
		}
	}

	/** Gives the booked player (playerBallA) its card: a second yellow or a red sends him off. */
	private static void applyCard() {
		int[] offender = playerBallA;
		if (offender == null || cardPending == 0) {
			return;
		}
		if (offender[9] != 0 && (cardPending == 2 || offender[52] == 1)) {
			offender[52] = 2;
			int team = offender[12];
			if (players[team].targetSet == offender) {
				players[team].setTarget(null);
			}
			ActorMotion.applyAction(offender, offender[0] < CENTRE_X ? -1024 : WIDTH + 1024, offender[1], 75);
		} else {
			offender[52] = 1;
		}
		cardPending = 0;
	}

	// ==========================================================================================
	// goals and periods

	private static void goalScored(int team, boolean ownGoal) {
		ActorMotion.actorLinks[team][6]++;
		// the goal marker in the replay recording: the goal replay is cut around it
		HudRenderer.pushCommand(32766);
		HudRenderer.updateMode(true, team == humanTeam ? 10 : 11);
		int[] scorer = overrideTarget != null ? overrideTarget : ActorMotion.playerStates[team][9];
		cellX = scorer[12];
		cellY = scorer[9];
		if (!ownGoal) {
			scorer[69]++;
		}
		ActorMotion.applyTeamEvent(team, 7);
		players[0].setTarget(null);
		players[1].setTarget(null);
		kickoffTeam = gameMode == 2 ? humanTeam : team ^ 1;
		changeState(1, ownGoal ? 9 : 8, -1, -1);
	}

	/** The whistle of state 4 is over: next period, extra time, shoot-out or the end. */
	private static void endOfPeriod() {
		int home = ActorMotion.actorLinks[0][6];
		int away = ActorMotion.actorLinks[1][6];
		boolean drawn = home == away;
		switch (difficulty) {
		case 0:
		case 2:
			startFade(TASK_NEXT_PERIOD);
			break;
		case 1:
			if (drawn && knockout) {
				startFade(TASK_NEXT_PERIOD);
			} else {
				finishMatch();
			}
			break;
		case 3:
			if (drawn) {
				startShootout(true);
			} else {
				finishMatch();
			}
			break;
		default:
			finishMatch();
			break;
		}
	}

	private static void nextPeriod() {
		++difficulty;
		pendingBonus = 0;
		secondsLeft = 0;
		addedTime = 0;
		clockAcc = 0;
		periodOver = false;
		changeEnds();
		kickoffTeam = firstKickoff ^ (difficulty & 1);
		setupKickoff(kickoffTeam);
		changeState(1, 3, -1, -1);
	}

	/** The teams change ends. */
	private static void changeEnds() {
		for (int team = 0; team < 2; ++team) {
			ActorMotion.actorLinks[team][0] ^= 1;
			for (int i = 0; i < 18; ++i) {
				ActorMotion.playerStates[team][i][14] = ActorMotion.getTeamSide(team) == 1 ? 128 : 0;
			}
		}
	}

	private static void finishMatch() {
		matchOver = true;
		restartRequested = true;
		// the star player of the result screens (Assets' state 12 of screen 3)
		ActorMotion.playerIndex = ActorMotion.findTopRatedPlayer(humanTeam);
		if (Assets.turnCount == 1 || Assets.turnCount == 3) {
			// a competition's match: its records are saved as the line-up's exit saves them
			// (Assets.handleResponse 1/0), before the next match reloads them (Assets.setupMatch)
			recordTeamRecords();
			Assets.encodeInts(Assets.flags, 256, Assets.selectedLine, false);
			// its points go to the competition's score: 100 a goal, and 300 a win or 100 a draw
			int own = ActorMotion.actorLinks[humanTeam][6];
			int other = ActorMotion.actorLinks[humanTeam ^ 1][6];
			matchPoints = 100 * own + (own > other ? 300 : own == other ? 100 : 0);
			totalScore += matchPoints;
		}
		players[0].setTarget(null);
		players[1].setTarget(null);
		// full time: the result screen's confirm (Assets event 18) acts on match state 7
		changeState(7, -1, -1, -1);
	}

	/**
	 * The competition's records of the user's team, which its team statistics show (Assets.flags,
	 * saved with the competition): 61 biggest win and 63 heaviest defeat, each with the opponent
	 * after it; 65 highest score and 69 most conceded, each with the score and the opponent after
	 * it. A record is kept until a match beats it.
	 */
	private static void recordTeamRecords() {
		int[] records = Assets.flags;
		int own = ActorMotion.actorLinks[humanTeam][6];
		int other = ActorMotion.actorLinks[humanTeam ^ 1][6];
		// the opponent as Assets.startRound packs it (settings2 holds the in-match bank meanwhile)
		int opponent = records[60] & 0xff;
		int[] values = {own - other, other - own, own, other};
		int[] slots = {61, 63, 65, 69};
		for (int i = 0; i < 4; ++i) {
			int slot = slots[i];
			if (values[i] > records[slot]) {
				records[slot] = values[i];
				if (i >= 2) {
					records[++slot] = own;
					records[++slot] = other;
				}
				records[slot + 1] = opponent;
			}
		}
	}

	/**
	 * The competition's score, which the records screen ranks when the competition is over: the
	 * points of its matches, kept in the resume record (Assets.saveHeader, loadHeader2).
	 */
	public static int finalScore() {
		return totalScore;
	}

	/** The match is left: no match runs and no menu request is pending. */
	public static void restart() {
		startLevel(0);
	}

	/**
	 * Leaves the match once it is over (Assets events 18, 20, 21; the trophy scene's end). The
	 * front end then opens at
	 * the sub-screen GameController.selectedItem names (Assets.loadStep, as after openPauseMenu):
	 * a career's match report (44), the knock-out results (27) or a round's results (26), whose
	 * entry work records the result; a friendly returns to the main menu (-1).
	 */
	public static void leaveBattle() {
		startLevel(0);
		GameController.selectedItem = Assets.channelCount == 3 ? 44 : Assets.turnCount == 3 ? 27 : Assets.turnCount == 1 ? 26 : -1;
	}

	/** Resume from the in-match menu: no request or held key carries over. */
	public static void resetView() {
		restartRequested = false;
		for (int team = 0; team < 2; ++team) {
			if (players[team] != null) {
				players[team].clearKeys();
			}
		}
	}

	/** Starts a music track (looped). */
	public static void playMusic(int track) {
		GameController.playSound(track, 8);
	}

	public static boolean isLocked(int team) {
		return false;
	}

	public static boolean isMenuShown() {
		return matchState == 13 && !HudRenderer.crowdVisible;
	}

	// ==========================================================================================
	// fades

	private static void startFade(int task) {
		fadeTask = task;
		fadeWait = fps() * 3 / 2;
		HudRenderer.setFadeOut(false);
	}

	/** Runs the queued task once the screen is covered, then fades back in. */
	private static void runFadeTask() {
		if (HudRenderer.fadeState != 1 && --fadeWait > 0) {
			return;
		}
		int task = fadeTask;
		fadeTask = TASK_NONE;
		switch (task) {
		case TASK_RESTART:
			beginRestart();
			break;
		case TASK_KICKOFF:
			setupKickoff(kickoffTeam);
			changeState(1, 4, -1, -1);
			break;
		case TASK_NEXT_PERIOD:
			nextPeriod();
			break;
		case TASK_SHOOTOUT_KICK:
			placeShootoutKick();
			changeState(8, 12, -1, -1);
			break;
		case TASK_CHALLENGE_KICK:
			startChallengeKick(true);
			break;
		default:
			break;
		}
		HudRenderer.setFadeOut(true);
	}

	// ==========================================================================================
	// restarts

	/** Places everything for the restart behind the fade and enters its set-up sub-state. */
	private static void beginRestart() {
		messagePending = true;
		messageWait = 0;
		switch (restartState) {
		case 5:
			placeThrowIn();
			changeState(5, 45, -1, -1);
			break;
		case 6:
			changeState(6, 16, -1, -1);
			break;
		case 8:
			changeState(8, 12, -1, -1);
			break;
		case 9:
			changeState(9, 25, -1, -1);
			break;
		case 17:
			placeGoalKick();
			changeState(17, 40, -1, -1);
			break;
		default:
			messagePending = false;
			changeState(2, -1, -1, -1);
			break;
		}
	}

	/** Formation targets for the given state, every player snapped onto them. */
	private static void layoutFor(int state, int sub) {
		int savedState = matchState;
		int savedSub = subState;
		matchState = state;
		subState = sub;
		FormationLayout.layoutTargets();
		matchState = savedState;
		subState = savedSub;
		ActorMotion.applyTeamEvent(0, 5);
		ActorMotion.applyTeamEvent(1, 5);
		FormationLayout.initHomeRow();
		for (int team = 0; team < 2; ++team) {
			AbstractPlayerAi controller = players[team];
			controller.setTarget(null);
			controller.resetFlagsFull();
			controller.tracker.cancel();
			controller.clearCandidates();
			for (int i = 0; i < 18; ++i) {
				int[] p = ActorMotion.playerStates[team][i];
				p[32] = -1;
				p[33] = -1;
				p[3] = 0;
				p[4] = 0;
			}
		}
		kickStarted = false;
		saveStarted = false;
		aimSpeedX = 0;
		aimSpeedY = 0;
		aimedPlayer = null;
	}

	/** Puts the taker behind the ball, facing the given angle, ready with action 12. */
	private static void placeTaker(int[] taker, int angle, int distance) {
		int[] ball = ActorMotion.ballState;
		taker[0] = ball[0] - (Trig.sin(angle) * distance >> 16);
		taker[1] = ball[1] - (Trig.cos(angle) * distance >> 16);
		taker[15] = taker[0];
		taker[16] = taker[1];
		taker[25] = taker[0];
		taker[26] = taker[1];
		taker[21] = angle;
		taker[22] = angle;
		taker[3] = 0;
		taker[4] = 0;
		ActorMotion.applyAction(taker, taker[0], taker[1], 12);
		activeBall = taker;
		servingSide = taker[12];
		ActorMotion.ballState[10] = taker[9] << 1 | taker[12];
		overrideTarget = taker;
		lastTouchTeam = taker[12];
		players[taker[12]].setTarget(taker);
	}

	/** Outfield player of the team nearest to the point, not sent off. */
	private static int[] nearestOutfield(int team, int x, int y) {
		courtPoint[0] = x;
		courtPoint[1] = y;
		return findNearestPlayer(courtPoint, team, 0, ActorMotion.playerStates[team][0], null);
	}

	/** Set-piece taker chosen in the menu for the human team, otherwise the nearest player. */
	private static int[] setPieceTaker(int team, int x, int y) {
		if (isHuman(team)) {
			int slot = Trig.clamp(ActorMotion.attackSteps[1], 1, 10);
			int[] chosen = ActorMotion.playerStates[team][slot];
			if (chosen[52] != 2) {
				return chosen;
			}
		}
		return nearestOutfield(team, x, y);
	}

	private static void placeThrowIn() {
		placeBall(restartX, restartY);
		layoutFor(5, 45);
		int[] taker = nearestOutfield(restartTeam, restartX, restartY);
		int angle = restartX <= 0 ? 64 : 192;
		placeTaker(taker, angle, 150);
		ActorMotion.ballState[0] = restartX;
	}

	private static void placeGoalKick() {
		placeBall(restartX, restartY);
		layoutFor(17, 40);
		int[] keeper = ActorMotion.playerStates[restartTeam][0];
		int angle = Trig.atanLookup(CENTRE_X - restartX, HALFWAY - restartY);
		placeTaker(keeper, angle, 300);
	}

	private static void placeCorner() {
		placeBall(restartX, restartY);
		layoutFor(6, 16);
		int[] taker = setPieceTaker(restartTeam, restartX, restartY);
		int angle = Trig.atanLookup(CENTRE_X - restartX, (restartY < HALFWAY ? 4000 : LENGTH - 4000) - restartY);
		placeTaker(taker, angle, 250);
		FormationLayout.placeUnits();
		snapToTargets();
	}

	/** Players sent to a set-piece spot (actions 1 and 20) are put on it at once. */
	private static void snapToTargets() {
		for (int team = 0; team < 2; ++team) {
			for (int i = 1; i < 11; ++i) {
				int[] p = ActorMotion.playerStates[team][i];
				if (p == activeBall || p[28] != 1 && p[28] != 20) {
					continue;
				}
				if (p[15] > 0 && p[15] < WIDTH && p[16] > 0 && p[16] < LENGTH) {
					p[0] = p[15];
					p[1] = p[16];
				}
			}
		}
	}

	/** Entry of the free-kick sub-states. */
	private static void enterFreeKick(int sub) {
		switch (sub) {
		case 25:
			placeFreeKick();
			stateTimer = 9999;
			messageWait = 0;
			messagePending = true;
			break;
		case 26:
			kickMode = 1;
			subMode = 1;
			setPieceType = 1;
			aimMode = 1;
			stateTimer = cpuWait;
			startPassAim();
			break;
		case 27:
			kickMode = 0;
			subMode = 0;
			setPieceType = 0;
			aimMode = 0;
			stateTimer = cpuWait;
			aimAtGoal(servingSide);
			break;
		case 28:
			if (isCpu(servingSide)) {
				setPieceType = autoPlay == 0 ? 0 : 1;
			} else {
				setPieceType = aimMode == 0 ? 0 : 1;
			}
			break;
		case 29:
		case 30:
			enterRelease();
			kickTimer = fps() * 8;
			kickSpot[0] = ActorMotion.ballState[0];
			kickSpot[1] = ActorMotion.ballState[1];
			if (sub == 30) {
				shotAtGoal();
			}
			break;
		default:
			break;
		}
	}

	private static void placeFreeKick() {
		if (gameMode == 2) {
			// training: the scenario has placed the taker and the ball already
			int[] ball = ActorMotion.ballState;
			int[] taker = activeBall != null ? activeBall : ActorMotion.playerStates[0][5];
			restartState = 9;
			restartTeam = taker[12];
			restartX = ball[0];
			restartY = ball[1];
			placeTaker(taker, Trig.atanLookup(CENTRE_X - ball[0], attackGoalY(restartTeam) - ball[1]), 300);
			aimMode = isManualAllowed() && controlMode == 0 ? 0 : 1;
			setPieceType = aimMode == 0 ? 0 : 1;
			aimAtGoal(restartTeam);
			return;
		}
		int x = Trig.clamp(restartX, 400, WIDTH - 400);
		int y = Trig.clamp(restartY, 400, LENGTH - 400);
		placeBall(x, y);
		restartX = x;
		restartY = y;
		layoutFor(9, 25);
		int team = restartTeam;
		int gy = attackGoalY(team);
		int[] taker = setPieceTaker(team, x, y);
		int angle = Trig.atanLookup(CENTRE_X - x, gy - y);
		placeTaker(taker, angle, 300);
		// near the goal the defenders build a wall and both teams fill the box
		if (needsWall()) {
			FormationLayout.placeUnits();
			snapToTargets();
		}
		boolean shootingRange = isManualAllowed();
		if (isCpu(team)) {
			autoPlay = shootingRange && Trig.nextRandomPositive() % 100 < 70 ? 0 : 1;
			aimMode = autoPlay == 0 ? 0 : 1;
			pendingEvents = autoPlay;
		} else {
			aimMode = shootingRange && controlMode == 0 ? 0 : 1;
		}
		setPieceType = aimMode == 0 ? 0 : 1;
		aimAtGoal(team);
	}

	/** Free kick close enough for a direct shot. */
	public static boolean isManualAllowed() {
		if (matchState == 6) {
			return false;
		}
		int[] ball = ActorMotion.ballState;
		int gy = attackGoalY(servingSide);
		return Trig.distanceTo(ball, CENTRE_X, gy) < 10500;
	}

	/** The defending team builds a wall for this free kick. */
	public static boolean needsWall() {
		if (matchState != 9 && (restartState != 9 || matchState != 3)) {
			return false;
		}
		if (gameMode == 5) {
			return wallCount > 0;
		}
		if (gameMode == 2) {
			return false;
		}
		int gy = attackGoalY(servingSide);
		return Trig.distanceTo(ActorMotion.ballState, CENTRE_X, gy) < 11500;
	}

	/** Players in the wall (fixed only in the timed challenge). */
	public static int getWallCount() {
		return wallCount;
	}

	/** The wall covers the goal of pitch side s, a little wider than the posts. */
	public static void updateWallLine(int side) {
		int gy = goalLineY(side);
		wallStartX = CENTRE_X - goalWidth / 2 - 256;
		wallEndX = CENTRE_X + goalWidth / 2 + 256;
		wallStartY = gy;
		wallEndY = gy;
	}

	/** Aim target in the middle of the goal the team attacks. */
	private static void aimAtGoal(int team) {
		ballTarget[0] = CENTRE_X;
		ballTarget[1] = attackGoalY(team);
		ballTarget[2] = 312;
		goalTarget[0] = CENTRE_X;
		goalTarget[1] = ballTarget[1];
		goalTarget[2] = 0;
		updateGoalTarget(ActorMotion.getTeamSide(team) ^ 1);
	}

	/** A human shot aimed with the cursor overrides the third chosen by the shot code. */
	private static void shotAtGoal() {
		if (isHuman(servingSide) && aimMode == 0) {
			aimOverride = true;
			altTargetPoint[0] = ballTarget[0];
			altTargetPoint[1] = ballTarget[1];
			altTargetPoint[2] = ballTarget[2];
		}
		keeperGuess(Trig.nextRandomPositive() % 100 < 40);
	}

	/** Pass aim starts on the nearest teammate in front of the taker. */
	private static void startPassAim() {
		if (activeBall == null) {
			return;
		}
		int[] taker = activeBall;
		int[] target = findNearestPlayer(taker, taker[12], 4, taker, null);
		if (target == null) {
			target = findNearestPlayer(taker, taker[12], 0, taker, ActorMotion.playerStates[taker[12]][0]);
		}
		setAimedPlayer(target);
	}

	private static void setAimedPlayer(int[] target) {
		aimedPlayer = target;
		if (target != null) {
			aimPoint[0] = target[0];
			aimPoint[1] = target[1];
			aimPoint[2] = 0;
			if (activeBall != null) {
				ActorMotion.setPrimaryTarget(activeBall, target);
			}
		}
	}

	/**
	 * Moves the pass aim one step in the direction of key zone 0..7: the nearest teammate of the
	 * taker lying that way from the current aim becomes the target.
	 */
	public static void moveAim(int zone) {
		if (activeBall == null) {
			return;
		}
		int angle = zone << 5 & 255;
		int team = activeBall[12];
		int[] best = null;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 1; i < 11; ++i) {
			int[] p = ActorMotion.playerStates[team][i];
			if (p == activeBall || p == aimedPlayer || p[52] == 2) {
				continue;
			}
			int dx = p[0] - aimPoint[0];
			int dy = p[1] - aimPoint[1];
			if (Trig.angleDelta(Trig.atanLookup(dx, dy), angle) > 48) {
				continue;
			}
			int dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = p;
			}
		}
		if (best != null) {
			setAimedPlayer(best);
		}
	}

	/** Applies a held aim key to the human's goal-mouth cursor (each frame). */
	public static void moveCursor() {
		if (aimSpeedX == 0 && aimSpeedY == 0) {
			return;
		}
		if (!(matchState == 9 && subState == 27) && !(matchState == 8 && subState == 13)) {
			return;
		}
		int[] cursor = humanTeam == servingSide ? shooterAim : keeperAim;
		cursor[0] += aimSpeedX >> 1;
		cursor[2] += aimSpeedY >> 1;
		cursor[0] = Trig.clamp(cursor[0], CENTRE_X - goalWidth / 2, CENTRE_X + goalWidth / 2);
		cursor[2] = Trig.clamp(cursor[2], 0, 624);
	}

	/** Back from "ready" to the aim: the kick already being charged is dropped. */
	public static void prepareSetPiece() {
		AbstractPlayerAi controller = players[servingSide];
		controller.tracker.cancel();
		controller.receiverSet = false;
		controller.chipPending = false;
		controller.scoreChanged = false;
		controller.waitingKick = false;
		kickStarted = false;
		aimSpeedX = 0;
		aimSpeedY = 0;
	}

	/** Closes the set-piece aim before a substitution re-opens the set piece. */
	public static void closeDialog() {
		prepareSetPiece();
		aimedPlayer = null;
	}

	// ==========================================================================================
	// penalties and the shoot-out

	public static boolean isShootout() {
		return gameMode == 3 || gameMode != 2 && gameMode != 5 && difficulty == 4;
	}

	/** The dedicated shoot-out view is used. */
	public static boolean isReplayAllowed() {
		return isShootout();
	}

	public static boolean updateReplayFlag() {
		return isShootout() && (matchState == 8 || matchState == 15);
	}

	public static boolean isFixedCamera() {
		return updateReplayFlag();
	}

	private static void enterPenalty(int sub, int a) {
		int f = fps();
		switch (sub) {
		case 12:
			if (!isShootout()) {
				placePenalty();
			}
			stateTimer = f * 3 / 2;
			messagePending = false;
			break;
		case 13:
			kickMode = 0;
			subMode = 0;
			saveStarted = false;
			kickStarted = false;
			stateTimer = f * 2;
			aimAtGoal(servingSide);
			if (isShootout()) {
				ballTarget[1] = LENGTH;
			}
			ballPos[0] = CENTRE_X;
			ballPos[1] = ballTarget[1];
			ballPos[2] = 200;
			if (isCpu(servingSide ^ 1)) {
				ballPos[0] = CENTRE_X + Trig.nextRandom() % (goalWidth / 2);
				ballPos[2] = Trig.nextRandomPositive() % 500;
			}
			break;
		case 14:
			stateTimer = a >= 0 ? a * f : f;
			if (isCpu(servingSide)) {
				stateTimer = f;
			}
			break;
		case 15:
			enterRelease();
			// the taker's run-up (action 63, ActorMotion.tickAndFire) strikes the ball on its
			// 16th frame
			HudRenderer.formationOffset = 0;
			switchPending = true;
			kickLive = isShootout();
			kickTimer = f * 8;
			kickSpot[0] = ActorMotion.ballState[0];
			kickSpot[1] = ActorMotion.ballState[1];
			loseBallFrames = 0;
			if (isHuman(servingSide)) {
				aimOverride = true;
				altTargetPoint[0] = ballTarget[0];
				altTargetPoint[1] = ballTarget[1];
				altTargetPoint[2] = ballTarget[2];
			}
			keeperGuess(third(ballPos[0]) == third(ballTarget[0]));
			int[] keeper = ActorMotion.playerStates[servingSide ^ 1][0];
			int lineY = ballTarget[1] == 0 ? 128 : LENGTH - 128;
			ActorMotion.applyAction(keeper, ballPos[0], lineY, 102);
			break;
		default:
			break;
		}
	}

	private static int third(int x) {
		return Trig.min(Trig.abs((x - (CENTRE_X - goalWidth / 2)) / (goalWidth / 3)), 2);
	}

	/** The keeper dives towards the third of the aim when he guessed it. */
	private static void keeperGuess(boolean right) {
		mirrored = right;
		useLaneSplit = right;
	}

	private static void updatePenalty() {
		switch (subState) {
		case 12:
			if (--stateTimer <= 0) {
				changeState(8, 13, -1, -1);
			}
			break;
		case 13:
			if (isCpu(servingSide)) {
				// the CPU waits for a human keeper to pick a side, then starts the run-up
				if (--stateTimer <= 0 && (saveStarted || !isHuman(servingSide ^ 1) || stateTimer < -fps() * 3)) {
					ballTarget[0] = CENTRE_X + Trig.nextRandom() % (goalWidth / 2 - 128);
					ballTarget[2] = 100 + Trig.nextRandomPositive() % 450;
					changeState(8, 14, 1, -1);
				}
			}
			break;
		case 14:
			if (isCpu(servingSide) && --stateTimer == 0) {
				players[servingSide].chipPending = true;
				ActorMotion.counterK = 3;
			}
			break;
		case 15:
			if (!isShootout()) {
				if (ActorMotion.isShooting() && Trig.distanceSquaredTo(ActorMotion.ballState, kickSpot[0], kickSpot[1]) > 600 * 600) {
					changeState(2, -1, -1, -1);
				} else {
					updateRelease();
				}
			}
			break;
		default:
			break;
		}
	}

	private static void placePenalty() {
		int team = restartTeam;
		int gy = attackGoalY(team);
		int spotY = gy == 0 ? PENALTY_SPOT : LENGTH - PENALTY_SPOT;
		placeBall(CENTRE_X, spotY);
		layoutFor(8, 12);
		int[] taker = setPieceTaker(team, CENTRE_X, spotY);
		placeTaker(taker, gy == 0 ? 128 : 0, 300);
		int[] keeper = ActorMotion.playerStates[team ^ 1][0];
		keeper[0] = CENTRE_X;
		keeper[1] = gy == 0 ? 128 : LENGTH - 128;
		keeper[22] = gy == 0 ? 0 : 128;
		keeper[21] = keeper[22];
		ActorMotion.applyAction(keeper, keeper[0], keeper[1], 0);
		players[team ^ 1].setTarget(keeper);
		kickSpot[0] = CENTRE_X;
		kickSpot[1] = spotY;
	}

	private static void clearShootout() {
		for (int team = 0; team < 2; ++team) {
			shootoutGoals[team] = 0;
			for (int k = 0; k < 5; ++k) {
				slotFlags[team][k] = false;
			}
		}
		kickLive = false;
	}

	/** Starts the penalty shoot-out (period 4). */
	private static void startShootout(boolean fade) {
		difficulty = 4;
		if (fade) {
			// a match gone to penalties: its loading left the shoot-out's art out
			HudRenderer.loadShootout();
		}
		goalCount = 0;
		clearShootout();
		for (int team = 0; team < 2; ++team) {
			AbstractPlayerAi controller = players[team];
			if (controller instanceof PlayerSwitcher) {
				controller.setState(2);
			}
		}
		if (fade) {
			startFade(TASK_SHOOTOUT_KICK);
		} else {
			placeShootoutKick();
			changeState(8, 12, -1, -1);
		}
	}

	/** Places the kicker of kick goalCount; all kicks go to the goal at y 32015. */
	private static void placeShootoutKick() {
		int team = goalCount & 1;
		int keeperTeam = team ^ 1;
		restartTeam = team;
		restartCount = goalCount;
		servingSide = team;
		int spotY = LENGTH - PENALTY_SPOT;
		placeBall(CENTRE_X, spotY);
		kickSpot[0] = CENTRE_X;
		kickSpot[1] = spotY;
		for (int t = 0; t < 2; ++t) {
			players[t].setTarget(null);
			players[t].resetFlagsFull();
			players[t].tracker.cancel();
			int slot = 0;
			for (int i = 0; i < 11; ++i) {
				int[] p = ActorMotion.playerStates[t][i];
				p[0] = 4000 + slot * 1500 + t * 700;
				p[1] = HALFWAY + (t == 0 ? -400 : 400);
				p[15] = p[0];
				p[16] = p[1];
				p[21] = 0;
				p[22] = 0;
				p[32] = -1;
				p[33] = -1;
				ActorMotion.applyAction(p, p[0], p[1], 0);
				++slot;
			}
		}
		int[] keeper = ActorMotion.playerStates[keeperTeam][0];
		keeper[0] = CENTRE_X;
		keeper[1] = LENGTH - 128;
		keeper[21] = 128;
		keeper[22] = 128;
		ActorMotion.applyAction(keeper, keeper[0], keeper[1], 0);
		players[keeperTeam].setTarget(keeper);
		int[] taker = shootoutKicker(team, (goalCount >> 1) % 10);
		placeTaker(taker, 0, 300);
		// the shoot-out view draws the kicker and the keeper in their kits
		HudRenderer.loadPlayerSprites(team, taker, keeper);
		kickStarted = false;
		saveStarted = false;
	}

	/** The k-th kicker of the team: slots 10 down to 1, skipping players sent off. */
	private static int[] shootoutKicker(int team, int k) {
		int slot = 10 - k % 10;
		for (int tries = 0; tries < 10; ++tries) {
			int[] p = ActorMotion.playerStates[team][slot];
			if (p[52] != 2) {
				return p;
			}
			if (--slot < 1) {
				slot = 10;
			}
		}
		return ActorMotion.playerStates[team][10];
	}

	/** Result of the current shoot-out kick. */
	public static void recordShootout(boolean scored) {
		if (!kickLive || !isShootout()) {
			return;
		}
		if (!scored && Trig.distanceSquaredTo(ActorMotion.ballState, kickSpot[0], kickSpot[1]) < 600 * 600) {
			// the kicker's own touch on the spot
			return;
		}
		kickLive = false;
		int team = goalCount & 1;
		int kick = (goalCount % 10) >> 1;
		if (goalCount > 0 && goalCount % 10 == 0) {
			for (int t = 0; t < 2; ++t) {
				for (int k = 0; k < 5; ++k) {
					slotFlags[t][k] = false;
				}
			}
		}
		slotFlags[team][kick] = scored;
		if (scored) {
			shootoutGoals[team]++;
			HudRenderer.updateMode(true, team == humanTeam ? 10 : 11);
		}
		++goalCount;
		changeState(15, -1, -1, -1);
	}

	private static boolean shootoutDecided() {
		int taken0 = goalCount + 1 >> 1;
		int taken1 = goalCount >> 1;
		int goals0 = shootoutGoals[0];
		int goals1 = shootoutGoals[1];
		if (goalCount < 10) {
			int left0 = 5 - taken0;
			int left1 = 5 - taken1;
			return goals0 + left0 < goals1 || goals1 + left1 < goals0;
		}
		return (goalCount & 1) == 0 && goals0 != goals1;
	}

	// ==========================================================================================
	// kick-off

	/** Everybody in the own half and out of the centre circle, the kicker on the centre spot. */
	private static void setupKickoff(int team) {
		kickoffTeam = team;
		servingSide = team;
		placeBall(CENTRE_X, HALFWAY);
		layoutFor(1, 4);
		int side = ActorMotion.getTeamSide(team);
		int back = side == 0 ? -1 : 1;
		int[] kicker = nearestOutfield(team, CENTRE_X, HALFWAY);
		kicker[0] = CENTRE_X;
		kicker[1] = HALFWAY + back * 220;
		kicker[21] = kicker[14];
		kicker[22] = kicker[14];
		kicker[25] = kicker[0];
		kicker[26] = kicker[1];
		ActorMotion.applyAction(kicker, kicker[0], kicker[1], 0);
		int[] partner = findNearestPlayer(ActorMotion.ballState, team, 0, kicker, ActorMotion.playerStates[team][0]);
		if (partner != null) {
			partner[0] = CENTRE_X + 900;
			partner[1] = HALFWAY + back * 300;
			partner[21] = partner[14];
			partner[22] = partner[14];
			partner[25] = partner[0];
			partner[26] = partner[1];
			ActorMotion.applyAction(partner, partner[0], partner[1], 0);
		}
		ActorMotion.ballState[10] = kicker[9] << 1 | team;
		kickoffPlayer = kicker;
		activeBall = kicker;
		overrideTarget = null;
		lastTouchTeam = -1;
		foulPending = false;
		offsidePending = null;
		cardPending = 0;
	}

	// ==========================================================================================
	// timed free-kick challenge (gameMode 5)

	/** Next free kick of the challenge from a random spot in front of the goal. */
	private static void startChallengeKick(boolean fromFade) {
		if (!isActive()) {
			finishMatch();
			return;
		}
		restartTeam = humanTeam;
		servingSide = humanTeam;
		int gy = attackGoalY(humanTeam);
		int depth = 6500 + Trig.nextRandomPositive() % 3500;
		restartX = CENTRE_X + Trig.nextRandom() % 5000;
		restartY = gy == 0 ? depth : LENGTH - depth;
		restartState = 9;
		shotType = 3;
		kickLive = true;
		changeState(9, 25, -1, -1);
		kickSpot[0] = restartX;
		kickSpot[1] = restartY;
	}

	private static void challengeResult(boolean scored) {
		if (!kickLive) {
			return;
		}
		kickLive = false;
		if (scored) {
			ActorMotion.actorLinks[humanTeam][6]++;
			changeState(1, 8, -1, -1);
		} else {
			startFade(TASK_CHALLENGE_KICK);
		}
	}

	// ==========================================================================================
	// setup from the menu

	/** Resets the match before it is loaded (the menu calls it before GameController state 5). */
	public static void init() {
		matchState = 0;
		subState = 0;
		prevState = 0;
		prevSubState = 0;
		pendingEvent = -1;
		difficulty = 0;
		pendingBonus = 0;
		secondsLeft = 0;
		addedTime = 0;
		clockAcc = 0;
		periodOver = false;
		// a knock-out cup's match (Assets.turnCount 3) goes to extra time and penalties when level
		knockout = Assets.turnCount == 3;
		rallyTime = 0;
		goalCount = 0;
		restartCount = 0;
		finalShot = false;
		matchOver = false;
		restartRequested = false;
		foulPending = false;
		offsidePending = null;
		offsideLive = false;
		cardPending = 0;
		playerBallA = null;
		playerBallB = null;
		overrideTarget = null;
		activeBall = null;
		aimedPlayer = null;
		lastTouchTeam = -1;
		pendingShot = 0;
		fadeTask = TASK_NONE;
		shotType = 0;
		shotTimer = 0;
		pauseTimer = 0;
		kickStarted = false;
		saveStarted = false;
		clearShootout();
	}

	/**
	 * Fills a team from its 12-value parameter block: [0] pitch side, [1] formation, [2] tactic,
	 * [3] home (0) or away (1), [5..9] kit colours, [10] morale.
	 */
	public static void loadPlayerStats(int team, int[] params) {
		short[] links = ActorMotion.actorLinks[team];
		links[0] = (short) (links[0] & ~1 | params[0] & 1);
		links[3] = (short) params[10];
		links[5] = (short) Trig.clamp(params[2], 0, 7);
		FormationLayout.setFormation(team, Trig.clamp(params[1], 0, FormationLayout.ringSizes.length - 1));
		for (int i = 0; i < 18; ++i) {
			ActorMotion.playerStates[team][i][14] = ActorMotion.getTeamSide(team) == 1 ? 128 : 0;
		}
	}

	/** Option flags of the match set-up. */
	public static void setOption(int index, boolean on) {
		if (index >= 0 && index < options.length) {
			options[index] = on;
		}
	}

	public static void setRound(int value) {
		round = value;
	}

	/**
	 * Difficulty level (2 easy, 3 normal, 5 hard): meter widths, CPU shooting, passing and
	 * reactions, and how often CPU tackles are fouls.
	 */
	public static void applyLevel(int value) {
		int f = fps();
		level = Trig.clamp(value, 1, 6);
		skillLevel = level;
		difficultyPercent = 160 - level * 20;
		int cpuSkill = 50 + level * 10;
		homeSkill = cpuSkill;
		awaySkill = cpuSkill;
		if (ActorMotion.actorLinks != null) {
			// the human side's own shots are not held back
			homeSkill = isCpu(0) ? cpuSkill : 100;
			awaySkill = isCpu(1) ? cpuSkill : 100;
		}
		passChance = 15 + level * 5;
		passChanceMargin = 15;
		threatLimit = 2560 + level * 256;
		pauseShort = Trig.max(f * 3 / (2 + level), 1);
		pauseBase = Trig.max(f * 4 / (2 + level), 1);
		pauseSlope = pauseBase;
		pauseMedium = pauseBase;
		pauseLong = pauseBase * 2;
		cpuWait = f * 5 / 2 - level * f / 4;
		foulScale = 140 - level * 15;
	}

	/** Values in pitch units per tick and in ticks, for the current frame rate. */
	private static void computeTuning() {
		int f = fps();
		gravity = Trig.max(3278 / (f * f), 1);
		ballDecay = 256 - 215 / f;
		ballReleaseSpeed = perTick(120);
		kickSpeed = perTick(1200);
		idleSpeed = 128;
		baseSpeed = perTick(400);
		speedFactor = 232;
		passWaitTicks = Trig.max(f / 2, 1);
		restTimer = f;
		frameDefault = Trig.max(f / 2, 1);
		frameFast = Trig.max(f / 3, 1);
		frameModerate = Trig.max(f * 2 / 3, 1);
		frameMedium = Trig.max(f / 2, 1);
		minShortSpeed = perTick(360);
		maxShortSpeed = perTick(480);
		minMidSpeed = perTick(440);
		maxMidSpeed = perTick(600);
		minLongSpeed = perTick(520);
		maxLongSpeed = perTick(720);
		maxPassFrames = f * 3;
		softKickSpeed = perTick(420);
		shortKickSpeed = perTick(320);
		midKickSpeed = perTick(420);
		longKickSpeed = perTick(560);
		rollStep = perTick(400);
		rollSpeed = perTick(400);
		ownerRollStep = perTick(330);
		ownerRollSpeed = perTick(330);
		shotRollSpeed = perTick(640);
		speedDamping = 256;
		velpasohm0 = perTick(200);
		velpasohm1 = perTick(300);
		velpasohm2 = perTick(400);
		velpasohm3 = perTick(500);
		velpasohm4 = perTick(250);
		velpasohm6 = perTick(450);
		shotBonus = Trig.max(gravity / 2, 1);
		passDelay = f * 2;
		targetCooldown = Trig.max(f / 2, 1);
		interceptSpeed = perTick(256);
		targetSpeed = Trig.isqrt(2 * gravity * 300);
		spawnDelay = f;
		animDefault = f;
		animFast = Trig.max(f / 2, 1);
		animMid = Trig.max(f * 3 / 4, 1);
		animSlow = f * 3 / 2;
		baseDelay = f * 2;
		spinDecay = Trig.max(10 * 12 / f, 1);
		lookaheadTicks = f;
		closeRange = f * 2;
		nearRange = f;
		mediumRange = f * 2;
		farthestRange = f * 3;
		outerRange = f * 4;
		grappleLimit = f * 2;
		speedStep = 2048 / f;
		staminaReset = Trig.max(f / 2, 1);
		maxTime = f * 4;
		// aim cursor: across the goal mouth or up to the bar in about a second
		int across = goalWidth * 2 / f;
		int up = 624 * 2 / f;
		int[] dirX = {1, 1, 0, -1, -1, -1, 0, 1};
		int[] dirY = {0, -1, -1, -1, 0, 1, 1, 1};
		for (int zone = 0; zone < 8; ++zone) {
			aimStepX[zone] = dirX[zone] * across;
			aimStepY[zone] = dirY[zone] * up;
		}
	}

	private static int fps() {
		return Trig.max(GameController.frameRate, 1);
	}

	/** A speed given per tick at 12 ticks a second, for the current frame rate. */
	private static int perTick(int value) {
		return value * 12 / fps();
	}

	/** Picture shown for a single-entry panel of the menu. */
	public static int selectedImageIndex() {
		return heroIndex;
	}

	/** Scale of the menu's balance bar (a value at the limit fills the bar). */
	public static int balanceLimit() {
		return 100;
	}

	/** Position the power-meter bar slides from (the ball). */
	public static int[] getPlayerPosition() {
		return ActorMotion.ballState;
	}
}
